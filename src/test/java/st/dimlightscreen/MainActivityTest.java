package st.dimlightscreen;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import st.dimnightmode.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest{
    private Application app;
    
    @Before
    public void setUp(){
        // Gives each test the same starting slider position; 128 of 255 is shown as 50%.
        app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
    
    /** Grants or refuses the write-settings app-op and the overlay permission. */
    static void setPermissions(boolean granted){
        // The write-settings app-op and the overlay flag are separate in Robolectric, so both are
        // set to the same answer.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(granted);
    }
    
    /**
     * Throws SettingNotFoundException if brightness was never written, which setUp prevents.
     */
    static int systemBrightness() throws Exception{
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }
    
    /** The level the last start of ChatHeadService carried, after checking that it is the "main" action. */
    int lastLevel(){
        // Drains the queue of started services and keeps the last one, so earlier starts in the
        // same test don't count; if none was started, intent stays null and the next line throws.
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ){
            intent = next;
        }
        assertEquals(ChatHeadService.class.getName(), intent.getComponent().getClassName());
        assertEquals("main", intent.getAction());
        return intent.getIntExtra("progress", -1);
    }
    
    static String visibility(MainActivity activity, int... ids){
        StringBuilder shown = new StringBuilder();
        for (int id : ids){
            int visibility = activity.findViewById(id).getVisibility();
            // Any state other than visible or gone, that is INVISIBLE, reads as I.
            shown.append(visibility == View.VISIBLE ? 'V' : visibility == View.GONE ? 'G' : 'I');
        }
        return shown.toString();
    }
    
    String buttons(MainActivity activity){
        // Letters for pause, resume and stop, in that order.
        return visibility(activity, R.id.pauseService, R.id.resumeService, R.id.stopService);
    }
    
    /** The row of the views bound to magic_setting, movie_setting and show_hint. */
    static ViewGroup presetRow(MainActivity activity){
        // Depends on the layout's child order; reordering btn_layers or this row breaks every test
        // that clicks a preset by index.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.btn_layers)).getChildAt(1);
    }
    
    String text(MainActivity activity, int id){
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
    
    @Test
    public void startShowsToolbarSlidersLabelsAndFirstRunHints(){
        // The manifest's launcher must be MainActivity, and the activity is then started with that
        // same launch intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        SeekBar brightness = activity.findViewById(R.id.seekBar);
        SeekBar blue = activity.findViewById(R.id.seek_blue);
        assertEquals(255, brightness.getMax());
        assertEquals(128, brightness.getProgress());
        // 128 of 255 is about 50.2, shown as 50.
        assertEquals("Brightness (50)%", text(activity, R.id.bright_text));
        assertEquals(90, blue.getMax());
        assertEquals("Night mode (100)%", text(activity, R.id.night_mode));
        
        // The first run shows hint_msg, and accepting it shows hint_msg2 once the looper has run.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.hint_msg), shadowOf(hint).getMessage());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.hint_msg2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
    
    @Test
    public void brightnessSliderWritesSystemBrightnessOrAsksForPermission() throws Exception{
        setPermissions(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SeekBar slider = activity.findViewById(R.id.seekBar);
        // A change made to the system value while the activity is paused must be read back on
        // resume, so the slider shows 200.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        controller.pause().resume();
        assertEquals(200, slider.getProgress());
        assertEquals("VVVVV", visibility(activity, R.id.brightness_layer, R.id.blue_layer, R.id.btn_layers, R.id.app_name, R.id.toolbar));
        
        // Moving the slider writes the progress straight to the system setting, 64 shown as 25%,
        // and hides everything but the brightness layer, with the toolbar gone rather than
        // invisible.
        slider.setProgress(64);
        assertEquals(64, systemBrightness());
        assertEquals("Brightness (25)%", text(activity, R.id.bright_text));
        assertEquals("VIIIG", visibility(activity, R.id.brightness_layer, R.id.blue_layer, R.id.btn_layers, R.id.app_name, R.id.toolbar));
        slider.setProgress(255);
        assertEquals(255, systemBrightness());
        assertEquals("Brightness (100)%", text(activity, R.id.bright_text));
        
        // With permission revoked, two moves must open just one PermissionDialog, leave the system
        // value at 255 and put the slider back to 128.
        setPermissions(false);
        slider.setProgress(10);
        slider.setProgress(20);
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof PermissionDialog).count());
        assertEquals(128, slider.getProgress());
        assertEquals(255, systemBrightness());
    }
    
    @Test
    public void pauseResumeAndStopButtons() throws Exception{
        setPermissions(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seek_blue)).setProgress(36);
        // Blue progress 36 gives level 90 - 36 = 54.
        assertEquals(54, lastLevel());
        assertEquals("VGV", buttons(activity));
        
        // Pause sends level 0 rather than stopping the service, and swaps the pause button for
        // resume.
        activity.findViewById(R.id.pauseService).performClick();
        assertEquals(0, lastLevel());
        assertEquals("GVV", buttons(activity));
        
        // Resume sends the kept level 54 again.
        activity.findViewById(R.id.resumeService).performClick();
        assertEquals(54, lastLevel());
        assertEquals("VGV", buttons(activity));
        
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(10);
        // Stop, after brightness 10, leaves the system at 20, resets blue to 90 and stops the
        // service; stop becomes invisible while pause and resume are gone.
        activity.findViewById(R.id.stopService).performClick();
        assertEquals(20, systemBrightness());
        assertEquals(90, ((SeekBar) activity.findViewById(R.id.seek_blue)).getProgress());
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("GGI", buttons(activity));
    }
    
    @Test
    public void presetsSetBothSliders() throws Exception{
        setPermissions(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First preset: brightness 0 and level 54, with no controls hidden.
        presetRow(activity).getChildAt(0).performClick();
        assertEquals(0, systemBrightness());
        assertEquals(54, lastLevel());
        assertEquals("VVVVV", visibility(activity, R.id.brightness_layer, R.id.blue_layer, R.id.btn_layers, R.id.app_name, R.id.toolbar));
        
        // Second preset: brightness 14, level 64 and blue slider at 26; clicking it twice and then
        // pausing and resuming must still resume at 64.
        presetRow(activity).getChildAt(1).performClick();
        assertEquals(14, systemBrightness());
        assertEquals(64, lastLevel());
        assertEquals(26, ((SeekBar) activity.findViewById(R.id.seek_blue)).getProgress());
        presetRow(activity).getChildAt(1).performClick();
        activity.findViewById(R.id.pauseService).performClick();
        activity.findViewById(R.id.resumeService).performClick();
        assertEquals(64, lastLevel());
    }
    
    @Test
    public void permissionDialogLaterAsksNothingAllowOpensBothScreens(){
        setPermissions(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SeekBar slider = activity.findViewById(R.id.seekBar);
        
        // Any brightness move without permission opens the dialog; "Later" starts no activity and
        // only shows the allow_text toast.
        slider.setProgress(1);
        answer(activity, R.id.no);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.allow_text), ShadowToast.getTextOfLatestToast());
        
        // Cleared so the next toast check cannot pass on the earlier toast.
        ShadowToast.reset();
        slider.setProgress(1);
        // Allow opens the write-settings screen for this package and shows the same toast.
        answer(activity, R.id.yes);
        Intent writeSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:st.dimnightmode", writeSettings.getDataString());
        assertEquals(app.getString(R.string.allow_text), ShadowToast.getTextOfLatestToast());
        
        // On the next resume the overlay permission screen is requested for a result, with request
        // code 1011.
        controller.pause().resume();
        org.robolectric.shadows.ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1011, overlay.requestCode);
    }
    
    private void answer(MainActivity activity, int button){
        // Runs the pending show so the fragment tagged "Permissions" can be found; idling after
        // the click runs whatever the click posted.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Permissions");
        TextView view = dialog.getView().findViewById(button);
        if (button == R.id.no){
            assertEquals("Later", view.getText().toString());
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
    
    @Test
    public void menuAndHint(){
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so the help dialog can be told apart from the first-run one.
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        
        shadowOf(activity).clickMenuItem(R.id.action_help);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help != firstRun && help.isShowing());
        assertEquals(app.getString(R.string.hint_msg), shadowOf(help).getMessage());
        // The third child of the preset row, the hint button, opens yet another dialog.
        presetRow(activity).getChildAt(2).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != help && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The link carries st.dimnightmode, the package R is generated for, not the Java package
        // of these classes.
        assertEquals("market://details?id=st.dimnightmode", rate.getDataString());
        
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("st.dimnightmode"));
    }
    
    @Test
    public void savedSettingsComeBackWhileTheServiceRuns(){
        setPermissions(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.seek_blue)).setProgress(36);
        activity.findViewById(R.id.pauseService).performClick();
        // Pausing the activity saves brightness 100, blue 36 and btn_mode "2", the value written
        // after the pause button.
        controller.pause();
        SettingsDatabase settings = new SettingsDatabase(app);
        assertEquals("100", settings.getEntry("bright"));
        assertEquals("36", settings.getEntry("bluelight"));
        assertEquals("2", settings.getEntry("btn_mode"));
        
        // Makes ActivityManager report ChatHeadService as running, so the new activity must
        // restore the saved blue level and the paused buttons.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatHeadService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(36, ((SeekBar) again.findViewById(R.id.seek_blue)).getProgress());
        assertEquals("GVV", buttons(again));
        again.findViewById(R.id.resumeService).performClick();
        assertEquals(54, lastLevel());
    }
    
    @Test
    public void settingsDatabaseReadsFalseForAMissingKeyAndUpdatesASavedOne(){
        SettingsDatabase settings = new SettingsDatabase(app);
        // A missing key reads as the string "false", not null.
        assertEquals("false", settings.getEntry("bright"));
        settings.saveEntry("bright", "false");
        // Saving an existing key updates it in place, leaving one row titled bright in table
        // entry.
        settings.saveEntry("bright", "true");
        assertEquals("true", settings.getEntry("bright"));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(settings.getReadableDatabase(), "entry", "title = ?", new String[]{"bright"}));
        // MyDatabase must show the same update behavior through savedata and readData.
        MyDatabase twin = new MyDatabase(app);
        twin.savedata("hint", "false");
        twin.savedata("hint", "true");
        assertEquals("true", twin.readData("hint"));
    }
    
    @Test
    public void releasedSliderRestoresHiddenControlsAfter450ms(){
        setPermissions(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar blue = activity.findViewById(R.id.seek_blue);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(blue).getOnSeekBarChangeListener();
        
        // Progress 0 gives level 90.
        blue.setProgress(0);
        assertEquals(90, lastLevel());
        // The release starts the wait before the hidden controls return; at 449 ms brightness is
        // still invisible.
        listener.onStopTrackingTouch(blue);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(449));
        assertEquals("IV", visibility(activity, R.id.brightness_layer, R.id.blue_layer));
        // Moving again during the wait keeps the controls hidden past the first release's 450 ms
        // mark; only a new release followed by a full 450 ms shows both layers.
        blue.setProgress(10);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(449));
        assertEquals("IV", visibility(activity, R.id.brightness_layer, R.id.blue_layer));
        listener.onStopTrackingTouch(blue);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals("VV", visibility(activity, R.id.brightness_layer, R.id.blue_layer));
    }
}
