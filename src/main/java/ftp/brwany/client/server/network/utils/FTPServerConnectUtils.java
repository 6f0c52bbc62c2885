package ftp.brwany.client.server.network.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import in.shrinathbhosale.preffy.Preffy;

import java.util.Collections;
import java.util.Locale;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Runs this device's FTP server, one for the app, with the one user that the server screen sets.
 */
public class FTPServerConnectUtils {
    private static final String TAG = "FTPServerConnectUtils";
    public static final int PORT = 2020;
    private static final int REQUEST_STORAGE = 2020;
    private static FTPServerConnectUtils instance;

    // the screen that called last; let go of in onDestroy
    private Context context;
    private FtpServer server;
    private UserManager userManager;
    private String serverUser;
    private String pendingUser, pendingPassword;

    public static synchronized FTPServerConnectUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FTPServerConnectUtils();
        }
        instance.context = context;
        return instance;
    }

    public String getusername() {
        return Preffy.getInstance(context).getString("userName");
    }

    public String getpassword() {
        return Preffy.getInstance(context).getString("password");
    }

    public int getPort() {
        return PORT;
    }

    /**
     * Starts the server with this user, whose home is the root of the file system; the running server
     * takes this user in place of its previous one. Below Android 13 it first asks for the storage
     * permission when it is missing.
     */
    public void createServer(String user, String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingUser = user;
            pendingPassword = password;
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory("/");
        ftpUser.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            if (server != null && !server.isStopped()) {
                // the running server keeps its listener on the port and takes the new user in place of the old
                userManager.delete(serverUser);
                userManager.save(ftpUser);
            } else {
                FtpServerFactory serverFactory = new FtpServerFactory();
                ListenerFactory listenerFactory = new ListenerFactory();
                listenerFactory.setPort(PORT);
                serverFactory.addListener("default", listenerFactory.createListener());
                userManager = serverFactory.getUserManager();
                userManager.save(ftpUser);
                server = serverFactory.createServer();
                server.start();
            }
            serverUser = user;
        } catch (FtpException e) {
            Log.e(TAG, "createServer: ", e);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingUser != null) {
            createServer(pendingUser, pendingPassword);
        }
    }

    /** This device's Wi-Fi IPv4 address, e.g. "192.168.1.5". */
    public String wifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    /** The server goes on running (the QR screen shows how to reach it); the screen is let go. */
    public void onDestroy() {
        context = null;
    }
}
