/*
 * Runs a foreground service that dims the screen by placing a translucent, full-screen overlay
 * window and driving its alpha and the dim of the windows behind it from the "progress" extra of
 * intents whose action is "main". onCreate posts the foreground notification; each matching start
 * command builds the overlay on first use, converts the progress into alpha and dim values, and
 * then either adds the view or updates it. The overlayAdded flag is shared by updateOverlay and
 * onDestroy, so the view is only updated or removed after it was added. The notification's close
 * button sends a broadcast to MainActivity.switchButtonListener, which stops this service.
 */
package st.dimlightscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import st.dimnightmode.R;

public class ChatHeadService extends Service{
    private WindowManager windowManager;
    private View overlayView;
    /**
     * Created in setupOverlay; its alpha and dimAmount are overwritten on every update before
     * being applied.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Chooses between addView and updateViewLayout, and decides whether onDestroy has a view to
     * remove.
     */
    private boolean overlayAdded = false;
    
    /**
     * Shows foreground notification toggle button to turn off service
     */
    private void showForegroundNotification() {
        int notifIcon = R.drawable.logo_service;
        
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
        
        //sets close button listener
        Intent switchIntent = new Intent(this, MainActivity.switchButtonListener.class);
        // The close button sends a broadcast to switchButtonListener instead of opening an
        // activity.
        views.setOnClickPendingIntent(R.id.closeOnFlash, PendingIntent.getBroadcast(this, 0, switchIntent, 0));
        
        Notification notification;
        // From Oreo on, a notification needs a channel; this one has low importance and no lights,
        // vibration or sound, and it is created again on every service creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel ID is the app's name string.
            String NOTIFICATION_CHANNEL_ID = this.getString(R.string.app_name);
            
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Dim light screen", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Night mode eyes protection service");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
            
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(notifIcon)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(views)
                    .setContentIntent(pendingIntent);
            notification = notificationBuilder.build();
            
        }else{
            // Before Oreo, the custom view and content intent are set directly on the
            // notification, and FLAG_NO_CLEAR keeps the user from clearing it.
            notification = new Notification(notifIcon, null, System.currentTimeMillis());
            notification.contentView = views;
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        
        // Promoting the service to the foreground with this notification lets it keep running
        // while the app is not visible.
        startForeground(1384, notification);
    }
    
    /**
     * Set overlay window type depending on Android Oreo or not
     */
    private void setupOverlay(Intent intent){
        // width, height, type, flags, format
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From Oreo on, TYPE_APPLICATION_OVERLAY is the overlay type an app can add; older
            // releases take TYPE_SYSTEM_OVERLAY.
            layoutParams = new WindowManager.LayoutParams(
                        3038,
                        3038,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        17565695,
                        PixelFormat.TRANSLUCENT
                );
        }else{
            layoutParams = new WindowManager.LayoutParams(
                    3006,
                    3006,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,// API level is lower than 26, use this type
                    17565503,
                    PixelFormat.TRANSLUCENT
            );
        }
        
        
        
        //initial overlay opacity and dim level
        layoutParams.alpha = 0.1f;
        // Both starting values are replaced in updateOverlay before the view is first added.
        layoutParams.dimAmount = 0.8f;
        
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager, not a view group, hosts this view.
        overlayView = inflater.inflate(R.layout.blank, null);
        overlayView.setFitsSystemWindows(false);
    }
    
    /**
     * Maps the progress to alpha = progress/400 capped at 0.11 and dim = progress/100 capped at
     * 0.86; for example 40 gives 0.10 and 0.40, 90 gives 0.11 and 0.86, and a missing extra gives
     * 0 and 0.
     */
    private void updateOverlay(Intent intent){
        // Setup runs only while nothing is attached, so later updates reuse the same params and
        // view.
        if (!overlayAdded){
            setupOverlay(intent);
        }
        
        if (overlayView == null){
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            overlayView = inflater.inflate(R.layout.blank, null);
            overlayView.setFitsSystemWindows(false);
        }
        
        int blueLevel = intent.getIntExtra("progress", 0);
        //formula to get percentage for screen dimming
        float opac = 0.01f *(blueLevel/4.0f);
        if (opac > 0.11f){
            opac = 0.11f;
        }
        float dimAmount = 0.01f *blueLevel;
        if (dimAmount > 0.86f){
            dimAmount = 0.86f;
        }
        
        layoutParams.alpha = opac;
        layoutParams.dimAmount = dimAmount;
        
        // Without a window manager nothing is attached and overlayAdded stays false.
        if (windowManager != null){
            if (!overlayAdded){
                windowManager.addView(overlayView, layoutParams);
                overlayAdded = true;
            }else{
                windowManager.updateViewLayout(overlayView, layoutParams);
            }
        }
    }
    
    /**
     * The service is only started, never bound, so binding yields null.
     */
    @Override
    public IBinder onBind(Intent intent){
        // Not used
        return null;
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        // Posting the foreground notification here puts it up before the first command arrives.
        showForegroundNotification();
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The window manager is still null if no overlay was ever set up.
        if (windowManager == null){
            windowManager = (WindowManager) this.getSystemService(Service.WINDOW_SERVICE);
        }
        // Only a view that was added is removed; removeView on a view that is not attached throws.
        if (overlayAdded){
            windowManager.removeView(overlayView);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Only intents with the "main" action change the overlay; other intents just keep the
        // service started.
        if (intent != null && intent.getAction().equals("main")){
            updateOverlay(intent);
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which restores the last dim level.
        return Service.START_REDELIVER_INTENT;
    }
}
