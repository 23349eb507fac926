/*
 * Checks the overlay service end to end under Robolectric. The night-mode slider in MainActivity
 * sends a "main" start intent whose "progress" extra is the filter level. The service turns each
 * level into the alpha and dim amount of one overlay window. The notification's close button and
 * body lead back to the activity side. The helpers read the fake window manager and keep only
 * overlay-type windows; overlayParams() reads the first of them, so it needs at least one to
 * exist.
 */
package st.dimlightscreen;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import st.dimnightmode.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest{
    /**
     * The Robolectric application used by every helper; its shadow records the started and stopped
     * services and the sent broadcasts that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    
    /**
     * Builds the intent shape the activity sends, with action "main" and the level in "progress",
     * so a test can feed levels straight to the service without the slider.
     */
    static Intent level(int level){
        return new Intent(RuntimeEnvironment.getApplication(), ChatHeadService.class).setAction("main").putExtra("progress", level);
    }
    
    /** The windows of the overlay type, leaving out the activity's and its dialogs'. */
    List<View> overlays(){
        // The cast holds only under Robolectric, whose window manager records each added view;
        // getViews lists every window, so filtering on the params type is what isolates the
        // overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().stream()
                .filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                .collect(Collectors.toList());
    }
    
    /**
     * Throws IndexOutOfBoundsException when no overlay is present, because it takes the first
     * element without checking.
     */
    WindowManager.LayoutParams overlayParams(){
        return (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
    }
    
    @Test
    public void nightModeSliderStartsTheOverlayThatLaterLevelsUpdate(){
        MainActivityTest.setPermissions(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar blue = activity.findViewById(R.id.seek_blue);
        // With the slider's maximum of 90, progress 54 must arrive as level 36; across these tests
        // the level is always 90 minus the progress.
        blue.setProgress(54);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("main", started.getAction());
        assertEquals(36, started.getIntExtra("progress", -1));
        
        // create() then startCommand runs onCreate and onStartCommand with the recorded intent;
        // afterwards the service must be in the foreground and must have added exactly one
        // overlay.
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, started).create().startCommand(0, 1);
        assertEquals(1384, shadowOf(controller.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The channel id is the app name, and that channel must already exist in the
        // NotificationManager, so the service has to create it before posting.
        assertEquals(app.getString(R.string.app_name), notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(notification.getChannelId()));
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        // For level 36 the overlay must have alpha 0.09 and a dim amount of 0.36, the level as a
        // fraction of 100.
        assertEquals(0.09f, overlayParams().alpha, 1e-6);
        assertEquals(0.36f, overlayParams().dimAmount, 1e-6);
        
        // A second start with level 10 must reuse the same overlay view instead of adding another,
        // and only its dim amount changes, to 0.1.
        controller.withIntent(level(10)).startCommand(0, 2);
        assertEquals(1, overlays().size());
        assertSame(overlay, overlays().get(0));
        assertEquals(0.1f, overlayParams().dimAmount, 1e-6);
        
        // Destroying the service must remove its overlay from the window manager.
        controller.destroy();
        assertEquals(0, overlays().size());
        // A service that is created and destroyed with no start command never added an overlay,
        // and its destroy must still not fail.
        Robolectric.buildService(ChatHeadService.class).create().destroy();
        
        // Progress 90 gives level 0, and after the release the service must have been stopped.
        blue.setProgress(90);
        shadowOf(blue).getOnSeekBarChangeListener().onStopTrackingTouch(blue);
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
    
    @Test
    public void overlayAlphaAndDimAreCapped(){
        // Level 90 gives alpha 0.11 and dim 0.86 rather than 0.9, while level 20 gives alpha 0.05
        // and dim 0.2.
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class, level(90)).create().startCommand(0, 1);
        assertEquals(0.11f, overlayParams().alpha, 1e-6);
        assertEquals(0.86f, overlayParams().dimAmount, 1e-6);
        controller.withIntent(level(20)).startCommand(0, 2);
        assertEquals(0.05f, overlayParams().alpha, 1e-6);
        assertEquals(0.2f, overlayParams().dimAmount, 1e-6);
    }
    
    @Test
    public void notificationCloseButtonStopsTheFilterAndItsBodyOpensTheScreen() throws Exception{
        // System brightness starts at 10, and the close action must raise it to 20.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, level(40)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        
        // Inflates the notification's RemoteViews into a throwaway parent so the close button can
        // be clicked like a real tap; idling the looper then lets the broadcast it sends be
        // recorded.
        View close = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.closeOnFlash);
        close.performClick();
        ShadowLooper.idleMainLooper();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        // The broadcast must resolve to exactly one receiver, the activity's switchButtonListener.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(broadcast, 0).size());
        assertEquals(MainActivity.switchButtonListener.class.getName(), broadcast.getComponent().getClassName());
        
        // The receiver is invoked directly with the recorded intent; it must stop the service, set
        // brightness 20 and save bluelight "0" and btn_mode "1".
        new MainActivity.switchButtonListener().onReceive(app, broadcast);
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(20, MainActivityTest.systemBrightness());
        SettingsDatabase settings = new SettingsDatabase(app);
        assertEquals("0", settings.getEntry("bluelight"));
        assertEquals("1", settings.getEntry("btn_mode"));
        
        // The notification body is an activity intent for MainActivity, not a broadcast.
        PendingIntent body = notification.contentIntent;
        assertTrue(shadowOf(body).isActivityIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(body).getSavedIntent().getComponent().getClassName());
    }
}
