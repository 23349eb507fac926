/*
 * Asks the package manager for this package's launch intent, loads the activity class that intent
 * names, runs it through setup and draws its decor view into a bitmap saved as PNG.
 */
package st.dimlightscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, the Android host here: the manifest's launcher activity, whose
 * window is drawn into target/screen.png. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp{
    @Test
    public void launch() throws Exception{
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Throws if the named class is not on the classpath or is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        
        View window = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is zero, so this depends on the layout that
        // setup() has done.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and opening the stream fails if target
        // does not exist.
        File picture = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)){
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its window: " + picture.getAbsolutePath());
    }
}
