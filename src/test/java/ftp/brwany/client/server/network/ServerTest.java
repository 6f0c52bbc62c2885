/*
 * Robolectric tests that drive the FTP server screen and then check, through a real FTP client on
 * loopback port 2020, which logins the started server accepts. Before each test, wifi() fakes a
 * connected Wi-Fi whose address and SSID show up later in the screen's URL text and in the QR
 * payload. The tests cover editing the credentials through the pencil dialogs, the QR screen's
 * contents, the server outliving its screen, the location-off prompt, and the storage permission
 * wait below Android 13.
 */
package ftp.brwany.client.server.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.FtpGenerateActivity;
import ftp.brwany.client.server.network.qrcode.QrGenerateActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The shadowed Wi-Fi, location and activity-start state read by the tests all comes from this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * A connect failure throws before the try; once connected, finally disconnects even when login
     * returns false or throws.
     */
    static boolean logsIn(String user, String password) throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", 2020);
        try {
            return client.login(user, password);
        } finally {
            client.disconnect();
        }
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a pencil's dialog, types the value and presses OK. */
    private Dialog edit(FtpGenerateActivity screen, int pencil, int field, String value) {
        // The click must open its dialog synchronously, so that getLatestDialog returns that
        // dialog and not an older one.
        screen.findViewById(pencil).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.btn_ok_login_dialog).performClick();
        return dialog;
    }

    @Test
    public void serverStartsAsAdminAndTakesTheSavedUserAndPassword() throws Exception {
        // The folder holds one file, so the listing at the admin login shows the server serves
        // paths from the local file system.
        File folder = Files.createTempDirectory("ftpserved").toFile();
        new File(folder, "note.txt").createNewFile();
        FtpGenerateActivity screen = Robolectric.buildActivity(FtpGenerateActivity.class).setup().get();
        // The URL joins the Wi-Fi address set in wifi() with the fixed port 2020.
        assertEquals("URL:ftp://192.168.1.5:2020", text(screen, R.id.txt_IP));
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", 2020);
        // Before any edit the server takes admin/admin.
        assertTrue(client.login("admin", "admin"));
        assertTrue(Arrays.toString(client.listNames(folder.getPath())).contains("note.txt"));
        client.disconnect();

        // A name of one space counts as empty: a toast shows and the dialog stays open until
        // cancelled.
        Dialog empty = edit(screen, R.id.edit_name, R.id.txtusername, " ");
        assertEquals("Please fill out detail", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());
        empty.findViewById(R.id.btn_cancel_login_dialog).performClick();

        edit(screen, R.id.edit_name, R.id.txtusername, "alice");
        // Saving only the name leaves the running server's login unchanged.
        assertTrue("only the name is saved: still admin", logsIn("admin", "admin"));

        screen.findViewById(R.id.edit_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.txtpassword);
        // The generate button is pressed until the field holds non-blank text.
        while (field.getText().toString().trim().isEmpty()) {
            dialog.findViewById(R.id.generatePass).performClick();
        }
        String password = field.getText().toString().trim();
        // The generated password must be eight or more letters and digits.
        assertTrue(password, password.matches("[A-Za-z0-9]{8,}"));
        dialog.findViewById(R.id.btn_ok_login_dialog).performClick();

        assertTrue(logsIn("alice", password));
        // Once the password is saved, the old admin login is refused.
        assertFalse(logsIn("admin", "admin"));
        assertEquals("User name: alice", text(screen, R.id.txtadd_client_username));
        // The label has two spaces after the colon.
        assertEquals("Password :  " + password, text(screen, R.id.txtadd_client_password));
        assertEquals("URL:ftp://192.168.1.5:2020", text(screen, R.id.txt_IP));
        folder.delete();
    }

    @Test
    public void qrCodeCarriesTheAccessAndTheServerOutlivesTheServerScreen() throws Exception {
        // With location on, the QR button opens the QR screen directly instead of the prompt seen
        // in the location-off test.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ActivityController<FtpGenerateActivity> controller = Robolectric.buildActivity(FtpGenerateActivity.class).setup();
        edit(controller.get(), R.id.edit_name, R.id.txtusername, "bob");
        edit(controller.get(), R.id.edit_password, R.id.txtpassword, "pw1");

        controller.get().findViewById(R.id.qr_generate_btn).performClick();
        Intent qr = shadowOf(app).getNextStartedActivity();
        // Pressing the QR button also finishes the server screen.
        assertTrue(controller.get().isFinishing());
        QrGenerateActivity qrScreen = Robolectric.buildActivity(QrGenerateActivity.class, qr).setup().get();
        // The server screen is destroyed before the login at the end, which shows the server keeps
        // running without it.
        controller.pause().stop().destroy();

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qrScreen.findViewById(R.id.idIVQrcode)).getDrawable()).getBitmap();
        // The ImageView's bitmap is read back as ARGB pixels and decoded with ZXing to get the
        // text that was encoded.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The payload is comma-separated IP, user name, password and SSID, and the SSID keeps its
        // quotes.
        assertEquals("192.168.1.5,bob,pw1,\"HomeNet\"", payload);
        assertEquals("IP: 192.168.1.5", text(qrScreen, R.id.port));
        assertEquals("User Name :bob", text(qrScreen, R.id.username));
        assertEquals("Password :pw1", text(qrScreen, R.id.password));

        assertTrue(logsIn("bob", "pw1"));
        // Going back from the QR screen starts the server screen again.
        qrScreen.onBackPressed();
        assertEquals(FtpGenerateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a listing that fails is reported as a failure
        qrScreen.getFTPFileList();
        // The listing finishes asynchronously, so the test waits until its error toast appears.
        BrowseTest.waitFor("the error", () -> "Unable to Perform Action!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unable to Perform Action!", ShadowToast.getTextOfLatestToast());
        // After the failure, the QR screen moves on to AddClient.
        assertEquals(AddClient.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrButtonWithLocationOffAsksToTurnItOn() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        FtpGenerateActivity screen = Robolectric.buildActivity(FtpGenerateActivity.class).setup().get();
        screen.findViewById(R.id.qr_generate_btn).performClick();
        // With location off, no activity starts; only the dialog opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.enable_btn).performClick();
        // The dialog's enable button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void belowAndroid13TheServerWaitsForTheStoragePermission() throws Exception {
        // The real SDK level is saved and put back in finally, so other tests are unaffected.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // The credentials are seeded into the default preferences, where Preffy keeps them for
            // the screen to read.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userName", "carol").putString("password", "pw2").commit();
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            FtpGenerateActivity screen = Robolectric.buildActivity(FtpGenerateActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // While the permission is denied the server has not started, so the saved login fails.
            assertFalse(logsIn("carol", "pw2"));

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Granting the permission and delivering the result starts the server with the saved
            // credentials.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(logsIn("carol", "pw2"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
