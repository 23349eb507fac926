/*
 * Main screen with two sliders: a brightness slider that writes the system SCREEN_BRIGHTNESS
 * setting and an inverted night-mode slider whose level, maxBlue minus progress, is sent to
 * ChatHeadService. Pause, resume and stop buttons and two presets act through the same start and
 * stop methods, and the button set shown is tracked in buttonMode. Slider progress, brightness and
 * button mode are saved to SettingsDatabase in onPause and read back in onCreate. While a slider
 * moves, the other controls are hidden so the effect is visible, and they return 450 ms after
 * release. Missing permissions trigger PermissionDialog and then the system settings screens one
 * after another, with permissionRequests counting the stages across onResume calls.
 */
package st.dimlightscreen;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import st.dimnightmode.R;


public class MainActivity extends AppCompatActivity implements PermissionDialog.PermissionResultListener{
    private boolean serviceRunning = false;
    /**
     * Filter level sent to the service, from 0 (off) to maxBlue; -1 until onCreate assigns it.
     */
    private int blueLevel = -1;
    private int brightness = -1;
    /**
     * Maximum of the night-mode slider; a slider progress p means filter level maxBlue - p.
     */
    private int maxBlue = 90;
    /**
     * Preset values are slider progress, so the magic preset gives level 90 - 36 = 54 with
     * brightness 0, and the movie preset gives level 64 with brightness 14.
     */
    private int magicBlue = 36;
    private int magicBrightness = 0;
    private int movieBlue = 26;
    private int movieBrightness = 14;
    /**
     * Callers pass 0 to updateButtonVisibility to let the levels decide the mode.
     */
    private int buttonMode = 0;//no buttons 1; resume and stop 2; pause and stop 3;
    /**
     * Permission stage: at 0 the write-settings screen is requested, at 1 the overlay screen.
     */
    int permissionRequests = 0;
    private boolean hintShown = false;
    private boolean permissionDialogShown = false;
    /**
     * Set when the user accepts the dialog, so each onResume moves to the next permission stage.
     */
    boolean permissionAllowed = false;
    /**
     * Keeps hideUi from hiding the controls again while they are already hidden.
     */
    private boolean uiHidden = false;
    private Button stopButton;
    private Button pauseButton;
    private Button resumeButton;
    private Handler handler;
    private Runnable restoreRunnable;
    private Toolbar toolbar;

    TextView appNameText;
    TextView brightText;
    TextView nightModeText;
    SeekBar brightnessSeekBar;
    SeekBar blueSeekBar;
    LinearLayout rootLayout;
    LinearLayout blueLayer;
    LinearLayout brightnessLayer;
    LinearLayout btnLayers;
    /**
     * Values the sliders snap back to when a change is refused for lack of permissions.
     */
    private int defaultBrightness;
    private int defaultBlue;
    private SettingsDatabase settingsDb;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        rootLayout = findViewById(R.id.LinearLayout);
        btnLayers = findViewById(R.id.btn_layers);
        blueLayer = findViewById(R.id.blue_layer);
        brightnessLayer = findViewById(R.id.brightness_layer);
        setBackgroundOpaque();
        
        resumeButton = findViewById(R.id.resumeService);
        pauseButton = findViewById(R.id.pauseService);
        stopButton = findViewById(R.id.stopService);
        
        brightText = findViewById(R.id.bright_text);
        nightModeText = findViewById(R.id.night_mode);
        appNameText = findViewById(R.id.app_name);
        
        settingsDb = new SettingsDatabase(this);
        // getEntry yields "false" when no row exists, which marks a first launch and shows the
        // hints.
        String saved_bluelight = settingsDb.getEntry("bluelight");
        if (!saved_bluelight.equals("false")){
            brightness = Integer.parseInt(settingsDb.getEntry("bright"));
            // The stored value is slider progress, so a saved 60 becomes level 30.
            blueLevel = maxBlue - Integer.parseInt(saved_bluelight);
        }else{
            blueLevel = 0;
            showHintDialog();
        }
        
        // When the service is not running, the level is reset to 0 so the slider and buttons show
        // the filter as off.
        if (isServiceRunning(ChatHeadService.class)){
            serviceRunning = true;
        }else{
            blueLevel = 0;
        }
        
        // Both sliders must exist before updateButtonVisibility, because it calls updateLabels,
        // which reads blueSeekBar.
        setupBrightnessSeekBar();
        setupBlueSeekBar();
        
        String saved_btn_mode = settingsDb.getEntry("btn_mode");
        if (!saved_btn_mode.equals("false")){
            buttonMode = Integer.parseInt(settingsDb.getEntry("btn_mode"));
        }
        updateButtonVisibility(blueLevel, buttonMode);
        // A stopped service always ends in mode 1, which hides the pause and resume buttons
        // whatever mode was saved.
        if (!serviceRunning){
            buttonMode = 1;
            updateButtonVisibility(blueLevel, buttonMode);
        }
    }
    
    /**
     * Shows button depends on service running or not
     */
    private void updateButtonVisibility(int blueLevel, int buttonMode) {
        // Compares the passed level with the field: pausing calls this with 0 while the field
        // still holds, say, 30, so the second branch shows resume; stopping sets the field to 0
        // first, so the first branch hides everything. If no branch matches, the visibility and
        // buttonMode stay as they were.
        if ((this.blueLevel == blueLevel && blueLevel == 0) || buttonMode == 1) {
            /***Filter off: no toggle buttons***/
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.INVISIBLE);
            this.buttonMode = 1;
        } else if (blueLevel == 0 || buttonMode == 2) {
            /*** Filter paused: show resume and stop ***/
            resumeButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            this.buttonMode = 2;
        } else if ((blueLevel > 0 && this.blueLevel > 0) || buttonMode == 3) {
            /***Filter running: show pause and stop***/
            resumeButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
            this.buttonMode = 3;
        }
        updateLabels();
    }
    
    /**
     * Restores the ui after a slider was touched
     * @param delay whether to restore after a short delay
     */
    private void scheduleRestoreUi(boolean delay){
        if (delay){
            // The handler and runnable are kept in fields so hideUi and onPause can cancel a
            // pending restore.
            handler = new Handler(Looper.getMainLooper());
            restoreRunnable = new Runnable(){
                @Override
                public void run(){
                    showUi();
                }
            };
            
            handler.postDelayed(restoreRunnable, 450);
        }else{
            showUi();
        }
    }
    
    /**
     * Checks whether the given service is running
     */
    private boolean isServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name against the services reported by the activity manager.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
            if (serviceClass.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /***Brightness change function ***/
    private void setBrightness(int brightnessLevel){
        // Without permissions nothing is written; the slider is reset to defaultBrightness, which
        // fires the listener once more, but permissionDialogShown keeps a second dialog from
        // appearing.
        if (hasSettingsPermissions()){
            this.brightness = brightnessLevel;
            // The system value and the slider share the 0 to 255 range, so the progress is written
            // as is.
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightnessLevel);
            // Mode 1 hides the night-mode controls while brightness changes.
            hideUi(1);
            updateLabels();
        }else{
            ensurePermissions();
            
            brightnessSeekBar.setProgress(defaultBrightness);
        }
    }
    
    /**
     * Setting the sliders fires their listeners, which apply brightness and filter and hide the
     * controls; the immediate restore below shows them again. A slider already at the preset value
     * fires nothing.
     */
    private void applyPreset(int blueProgress, int brightness){
        this.blueLevel = maxBlue - blueProgress;
        this.brightness = brightness;
        brightnessSeekBar.setProgress(this.brightness);
        blueSeekBar.setProgress(blueProgress);
        
        scheduleRestoreUi(false);
    }


    /*** Blue light function ***/
    private void startBlueFilter(int blueLevel){
        // Levels above maxBlue and calls made without permissions have no effect.
        if (hasSettingsPermissions()){
            if (blueLevel <= maxBlue){
                Intent blueServiceIntent = new Intent(this, ChatHeadService.class);
                blueServiceIntent.setAction("main");
                
                blueServiceIntent.putExtra("progress", blueLevel);
                startService(blueServiceIntent);
                updateButtonVisibility(blueLevel, 0);
            }
        }
    }
    
    /* stops the blue filter, raising the brightness first if it is very low */
    public void stopBlueFilter(){
        if (hasSettingsPermissions()){
            // A brightness under 15 is raised to 20 before the filter goes away.
            if (brightness < 15){
                brightness = 20;
                setBrightness(this.brightness);
                brightnessSeekBar.setProgress(this.brightness);
            }
            
            blueLevel = 0;
            // The listener answers this by sending level 0 to the service; the stopService call
            // below then ends it.
            blueSeekBar.setProgress(maxBlue);
            Intent blueServiceIntent = new Intent(this, ChatHeadService.class);
            stopService(blueServiceIntent);
            
            updateButtonVisibility(blueLevel, 0);
            
            scheduleRestoreUi(false);
        }
    }

    /*** Resume blue level ***/
    public void resumeBlueFilter(){
        // The field still holds the level from before the pause, because pausing passes 0 without
        // changing it.
        startBlueFilter(blueLevel);
        updateButtonVisibility(blueLevel, 0);
    }
    
    /*** pause button ***/
    public void pauseService_fun(View view){
        // Pausing keeps the service and overlay alive at alpha and dim 0.
        startBlueFilter(0);
        updateButtonVisibility(0, 0);
    }
    
    public void resumeService_fun(View view){
        resumeBlueFilter();
    }
    
    /*** Stop button ***/
    public void stopService_fun(View view){
        stopBlueFilter();
    }
    
    /**
     * The night-mode percentage comes from slider progress, not from blueLevel: progress 36 of 90
     * shows 40% while the filter level is 54. Brightness 128 of 255 shows 50%.
     */
    public void updateLabels(){
        float blue_progress = blueSeekBar.getProgress();
        float bright_progress = brightness;
        
        int blue_percentage_int = Math.round(((blue_progress/maxBlue)*100));
        int bright_percentage_int = Math.round(((bright_progress/255)*100));
        
        String bright_percentage_string = getString(R.string.bright_text) + " (" + bright_percentage_int + ")%";
        brightText.setText(bright_percentage_string);
        
        String blue_percentage_string = getString(R.string.night_mode) + " (" + blue_percentage_int + ")%";
        nightModeText.setText(blue_percentage_string);
    }
    
    /**
     * Two hint dialogs in sequence; the second opens from the first one's button, and neither can
     * be cancelled.
     */
    private void showHintDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.hint));
        
        // set dialog message
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getResources().getString(R.string.hint_msg));
        
        // set positive button OK
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.next),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        // set title
                        alertDialogBuilder.setTitle(getResources().getString(R.string.hint2));
                        
                        // set dialog message
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getResources().getString(R.string.hint_msg2));
                        
                        // set positive button OK
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.next), new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int id){
                                //just for close the popup
                            }
                        });
                        
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
        
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    
    /***
     * Checks the write settings and overlay permissions (needed from Android Marshmallow)
     ***/
    private boolean hasSettingsPermissions(){
        // Before Marshmallow these permissions need no runtime grant, so the count starts at 2.
        int grantedPermissions = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            grantedPermissions = 0;
            
            if (Settings.System.canWrite(this)){
                grantedPermissions++;
            }
            
            if (Settings.canDrawOverlays(this)){
                grantedPermissions++;
            }
        }
        
        // Writing settings and drawing overlays are both needed.
        if (grantedPermissions >= 2){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * *Permission get
     **/
    private boolean requestPermissions(){
        int grantedPermissions = 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            grantedPermissions = 0;
            boolean permissionsGranted = Settings.System.canWrite(this);
            
            if (!permissionsGranted && permissionRequests == 0){// Ask for permission
                Intent grantPerm = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                grantPerm.setData(Uri.parse("package:" + getPackageName())); //calling package (app)
                // Starting the settings screen in its own task.
                grantPerm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(grantPerm);
            }
            
            if (permissionsGranted){
                grantedPermissions++;
                if (permissionRequests == 0){
                    permissionRequests++;
                }
                
            }
            
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            if (!canDrawOverlays && permissionRequests == 1){
                Intent drawOverlaysSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(drawOverlaysSettings, 1011);
            }
            if (canDrawOverlays){
                grantedPermissions++;
            }
        }
        
        if (grantedPermissions >= 2){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * The dialog appears at most once until it is answered or the permissions are present.
     */
    private Boolean ensurePermissions(){
        if (hasSettingsPermissions()){
            permissionDialogShown = false;
            return true;
        }else{
            if (!permissionDialogShown){
                PermissionDialog permDialog = new PermissionDialog();
                permDialog.show(getFragmentManager(), "Permissions");
                
                permissionDialogShown = true;
            }
        }
        return false;
    }
    
    /**
     * Loads the current system brightness into the brightness seekbar.
     ***/
    private void loadBrightness(){
        // Falls back to 0 when the setting is missing.
        int brightness = 0;
        try{
            brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        }catch (Settings.SettingNotFoundException e){
            e.printStackTrace();
        }
        // After the listener is attached, as in onResume, this fires setBrightness and hides the
        // controls, so onResume restores them right after.
        brightnessSeekBar.setProgress(brightness);
        this.brightness = brightness;
    }
    
    /**
     * Setting up brightness seekbar
     ***/
    private void setupBrightnessSeekBar(){
        brightnessSeekBar = findViewById(R.id.seekBar);
        brightnessSeekBar.setMax(255); // setting max as of max brightness level
        //setting current brightness progress
        loadBrightness();
        // Captured before the listener is attached, so loading here writes nothing.
        defaultBrightness = brightnessSeekBar.getProgress();
        
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // fromUser is not checked, so programmatic setProgress calls also write
                // brightness.
                setBrightness(progress);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){
            
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                // The controls come back 450 ms after the finger lifts.
                scheduleRestoreUi(true);
            }
        });
        
    }
    
    /**
     * Setting up blue seekbar, the blue level is the seekbar max minus its progress
     ***/
    
    private void setupBlueSeekBar(){
        blueSeekBar = findViewById(R.id.seek_blue);
        blueSeekBar.setMax(maxBlue);// setting max as of max slider range
        
        // setting up with previously saved blue light value
        if (blueLevel >= 0 && serviceRunning){
            blueSeekBar.setProgress(maxBlue - blueLevel);
        }
        
        if (!serviceRunning){
            blueSeekBar.setProgress(maxBlue);
        }
        
        defaultBlue = blueSeekBar.getProgress();
        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // Remembers the last accepted progress for onStopTrackingTouch; it stays 0 until a
            // change is made with permissions.
            int progress = 0;
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                if(hasSettingsPermissions()) {
                    this.progress = progress;
                    // Equals maxBlue - progress because progress never exceeds the max; progress
                    // 30 gives level 60.
                    blueLevel = Math.abs(this.progress - maxBlue);
                    startBlueFilter(blueLevel);
                    // Mode 2 hides the brightness controls while the filter changes.
                    hideUi(2);
                } else {
                    ensurePermissions();
                    blueSeekBar.setProgress(defaultBlue);
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar){
            }
            
            public void onStopTrackingTouch(SeekBar seekBar){
                // Dragging fully to the right (level 0) stops the service rather than leaving it
                // at zero dim.
                if (progress == maxBlue){
                    stopBlueFilter();
                }
                scheduleRestoreUi(true);
            }
        });
        
    }
    
    /**
     * A pending restore from an earlier slide is cancelled first so the controls do not reappear
     * mid-drag; the layer of the slider in use stays visible.
     */
    private void hideUi(int mode){
        if(handler != null){
            handler.removeCallbacks(restoreRunnable);
        }
        
        if(!uiHidden){
            setBackgroundTransparent();
            
            if (mode == 1){
                blueLayer.setVisibility(View.INVISIBLE);
            }else{
                brightnessLayer.setVisibility(View.INVISIBLE);
            }
            
            btnLayers.setVisibility(View.INVISIBLE);
            appNameText.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.GONE);
            
            uiHidden = true;
        }
    }
    
    /**
     * The theme-aware getColor exists from Marshmallow on; older releases use the single-argument
     * form.
     */
    private void setBackgroundTransparent(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_layout_transparent, getTheme()));
        }else{
            rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_layout_transparent));
        }
    }
    
    private void setBackgroundOpaque(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_layout, getTheme()));
        }else{
            rootLayout.setBackgroundColor(getResources().getColor(R.color.bg_layout));
        }
    }
    
    private void showUi(){
        // Clearing the flag lets the next slide hide the controls again.
        uiHidden = false;
        setBackgroundOpaque();
        blueLayer.setVisibility(View.VISIBLE);
        brightnessLayer.setVisibility(View.VISIBLE);
        btnLayers.setVisibility(View.VISIBLE);
        appNameText.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    public void show_hint(View v){
        hintShown = true;
        showHintDialog();
    }
    
    /**
     * Static so it can be created without an activity instance.
     */
    public static class switchButtonListener extends BroadcastReceiver{
        @Override
        public void onReceive(Context c, Intent intent){
            // Runs when the notification's close button is clicked
            Intent blueServiceIntent = new Intent(c, ChatHeadService.class);
            c.stopService(blueServiceIntent);
            
            SettingsDatabase settingsDb = new SettingsDatabase(c);
            //set minimum brightness before it's completely dark
            try{
                // Under 15 the brightness is raised to 20, matching stopBlueFilter.
                if (Settings.System.getInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) < 15){
                    Settings.System.putInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 20);
                }
            }catch (Settings.SettingNotFoundException e){
                e.printStackTrace();
            }
            
            // "bluelight" holds slider progress, so "0" reads back as level 90; onCreate then
            // resets it to 0 because the service is no longer running.
            settingsDb.saveEntry("bluelight", "0");
            settingsDb.saveEntry("btn_mode", "1"); //hide all button
        }
    }
    
    
    /*** On resume continue the permission requests and reload brightness ***/
    @Override
    public void onResume(){
        super.onResume();
        
        // Each return from a settings screen after acceptance moves to the next stage.
        if (permissionAllowed){
            permissionRequests++;
            requestPermissions();
        }
        
        // Brightness may have changed while away; the restore after it undoes the hiding caused by
        // setProgress.
        loadBrightness();
        scheduleRestoreUi(false);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        // Slider progress is stored, not the filter level; onCreate converts it back.
        settingsDb.saveEntry("bright", Integer.toString(this.brightnessSeekBar.getProgress()));
        settingsDb.saveEntry("bluelight", Integer.toString(this.blueSeekBar.getProgress()));
        settingsDb.saveEntry("btn_mode", Integer.toString(buttonMode));
        
        if(handler != null){
            handler.removeCallbacks(restoreRunnable);
        }
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        
        MenuActions menuActions = new MenuActions();
        int id = item.getItemId();
        
        switch (id){
            
            case R.id.action_help:
                showHintDialog();
                break;
            case R.id.action_rate:
                menuActions.rateApp(this);
                break;
            case R.id.action_share:
                menuActions.shareApp(this);
                break;
            
            default:
                return super.onOptionsItemSelected(item);
        }
        
        
        return true;
    }
    
    /**
     * The answer is the pressed button's text; "later" in any case means decline and any other
     * text counts as acceptance. The stage is reset to 0 and the toast appears either way.
     */
    @Override
    public void onPermissionResult(String answer){
        permissionDialogShown = false;
        permissionRequests = 0;
        
        if (answer.toLowerCase().equals("later")){
            permissionAllowed = false;
        }else{
            permissionAllowed = true;
            requestPermissions();
        }
        
        Toast.makeText(this, getResources().getString(R.string.allow_text),
                Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }
    
    /**
     * Applies the magic preset.
     */
    public void magic_setting(View view){
        applyPreset(magicBlue, magicBrightness);
    }
    
    public void movie_setting(View view){
        applyPreset(movieBlue, movieBrightness);
    }
}
