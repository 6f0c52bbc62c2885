/*
 * Checks the screen-to-screen paths. The launcher resolves to the splash screen, which starts
 * HomeActivity after its delay. The home buttons lead to the server screen, to its PC mode with
 * the QR button hidden, and to the client menu, whose two buttons open AddClient and Clientlist.
 */
package ftp.brwany.client.server.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.Clientlist;
import ftp.brwany.client.server.network.activities.FtpClientActivity;
import ftp.brwany.client.server.network.activities.FtpGenerateActivity;
import ftp.brwany.client.server.network.activities.HomeActivity;
import ftp.brwany.client.server.network.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the intent the click started, or null when nothing started.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherShowsSplashThenHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), launcher);

        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // At 1.9 s nothing has started; after another 0.2 s HomeActivity has, so the delay lies
        // between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeLeadsToServerPcAndClientScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Intent server = click(home, R.id.btn_ftp_server);
        FtpGenerateActivity serverScreen = Robolectric.buildActivity(FtpGenerateActivity.class, server).setup().get();
        // In server mode the QR button is visible; with pcConnect set, as below, it is gone.
        assertEquals(View.VISIBLE, serverScreen.findViewById(R.id.qr_generate_btn).getVisibility());

        Intent pc = click(home, R.id.btn_pc_connect);
        FtpGenerateActivity pcScreen = Robolectric.buildActivity(FtpGenerateActivity.class, pc).setup().get();
        assertEquals(View.GONE, pcScreen.findViewById(R.id.qr_generate_btn).getVisibility());

        Intent client = click(home, R.id.btn_ftp_client);
        assertEquals(FtpClientActivity.class.getName(), client.getComponent().getClassName());
        FtpClientActivity clientScreen = Robolectric.buildActivity(FtpClientActivity.class, client).setup().get();
        assertEquals(AddClient.class.getName(), click(clientScreen, R.id.btn_add_client).getComponent().getClassName());
        assertEquals(Clientlist.class.getName(), click(clientScreen, R.id.btn_saved_clients).getComponent().getClassName());
    }
}
