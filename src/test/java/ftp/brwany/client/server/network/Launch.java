/*
 * Walks the app the way a user launched by Android would see it. It resolves the MAIN/LAUNCHER
 * activity, builds whichever activity was started, prints its simple name and runs the main looper
 * for 3 seconds of virtual time. It then follows the next started intent and stops when there is
 * none.
 */
package ftp.brwany.client.server.network;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does, through its MAIN/LAUNCHER intent, and prints
 * each screen it shows: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives only the activity's info; setting the class name gives the intent
        // the component that the loop reads.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(screen, intent).setup();
            System.out.println(screen.getSimpleName());
            // Three seconds covers the splash delay, which NavigationTest places between 1.9 and
            // 2.1 s, so a delayed start is caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
