/*
 * Runs the local FTP server screen. The server is started through the FTPServerConnectUtils
 * singleton with its stored user name and password, or with "admin"/"admin" when either one is
 * null, and the screen shows an ftp URL built from the Wi-Fi IP and the port. Two dialogs built
 * from one layout change the user name or the password: each one saves its value with Preffy,
 * calls createServer again with the singleton's credentials and refreshes the labels. The QR
 * button opens QrGenerateActivity only while location is on, and otherwise shows GPSChecker's
 * alert. Permission results and onDestroy are passed on to the singleton.
 */
package ftp.brwany.client.server.network.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.qrcode.QrGenerateActivity;
import ftp.brwany.client.server.network.utils.FTPServerConnectUtils;

import in.shrinathbhosale.preffy.Preffy;

import java.io.File;
import java.security.SecureRandom;

public class FtpGenerateActivity extends BaseActvity {


    ImageView editName, editPassword;
    String strusername, strpassword;
    Button login_generate, qr_generate;
    TextView txpassword, textusername;
    String strpass, strlogin;
    TextView txlogin;
    Intent myFileChooserIntent;


    boolean justStarted = true;
    TextView ed_shared_path;
    ImageView startBtn, stopBtn, image_shared_path;
    TextView serverStatus, iptext, textport, textpassword, textpath;
    /**
     * Holds "no_path" until a directory chooser result replaces it in onActivityResult.
     */
    String path = "no_path";
    Button dirChooser_btn;
    boolean stop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_ftp_generate);


        editName = findViewById(R.id.edit_name);
        editPassword = findViewById(R.id.edit_password);

        // The password dialog reuses custom_login_dialoge with the user-name field hidden.
        // setCancelable(false) means back or an outside touch won't close it, so only OK or Cancel
        // can dismiss it.
        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(FtpGenerateActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_login_dialoge);
                txlogin = dialog.findViewById(R.id.txtusername);
                txpassword = dialog.findViewById(R.id.txtpassword);
                txlogin.setVisibility(View.GONE);
                Button okButton = dialog.findViewById(R.id.btn_ok_login_dialog);
                Button cancelButton = dialog.findViewById(R.id.btn_cancel_login_dialog);
                TextView textView = dialog.findViewById(R.id.generatePass);
                // The generatePass label fills the password field with a value from random(),
                // which the user can still edit before pressing OK.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        txpassword.setText(random());
                    }
                });


                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strpass = txpassword.getText().toString().trim();


                        // The input is trimmed first, so a password made only of spaces counts as
                        // empty: a toast is shown and the dialog stays open.
                        if (TextUtils.isEmpty(strpass)) {
                            Toast.makeText(FtpGenerateActivity.this, "Please fill out detail", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The new password is stored under the "password" key before the
                            // singleton's getters are read and createServer is called.
                            Preffy.getInstance(FtpGenerateActivity.this).putString("password", strpass);
                            // If either credential from the singleton is null, the server is
                            // created with "admin"/"admin" and the labels are not refreshed,
                            // because updateUI runs only in the non-null branch.
                            if (FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername() != null && FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword() != null) {
                                FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer(FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername(), FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword());
                                updateUI();
                            } else {
                                FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer("admin", "admin");
                            }

                        }
                    }
                });
                cancelButton.setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        });


        // The user-name dialog uses the same layout with the password field hidden. On OK it
        // stores the trimmed user name under the "userName" key and then follows the same server
        // and label steps as the password dialog.
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(FtpGenerateActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.custom_login_dialoge);
                txlogin = dialog.findViewById(R.id.txtusername);
                txpassword = dialog.findViewById(R.id.txtpassword);
                txpassword.setVisibility(View.GONE);
                Button okButton = dialog.findViewById(R.id.btn_ok_login_dialog);
                Button cancelButton = dialog.findViewById(R.id.btn_cancel_login_dialog);
                TextView textView = dialog.findViewById(R.id.generatePass);


                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        txpassword.setText(random());
                    }
                });


                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same trimming rule applies as for the password, so a blank or
                        // all-space name keeps the dialog open.
                        strusername = txlogin.getText().toString().trim();


                        if (TextUtils.isEmpty(strusername)) {
                            Toast.makeText(FtpGenerateActivity.this, "Please fill out detail", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            Preffy.getInstance(FtpGenerateActivity.this).putString("userName", strusername);
                            if (FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername() != null && FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword() != null) {
                                FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer(FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername(), FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword());
                                updateUI();
                            } else {
                                FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer("admin", "admin");
                            }
                        }
                    }
                });
                cancelButton.setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        });


        login_generate = findViewById(R.id.login_btn);
        qr_generate = findViewById(R.id.qr_generate_btn);

        // getExtras() returns null when the intent carries no extras. The exception that follows
        // is caught and printed, and the QR button keeps the visibility set in its layout. With
        // the "pcConnect" key present, the QR button is hidden.
        try {
            if (getIntent().getExtras().containsKey("pcConnect")) {
                qr_generate.setVisibility(View.GONE);
            } else {
                qr_generate.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Notification channels exist only from API 26 on. Creating "My Notification" again on a
        // later launch keeps the channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "My Notification";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        image_shared_path = findViewById(R.id.iv_shared_path_home);


        // The checker is built once, with this activity as its context, so its dialog and the
        // settings screen it opens attach to this screen.
        GPSChecker checker = new GPSChecker(FtpGenerateActivity.this);
        qr_generate.setOnClickListener(view -> {
            // Location must be on before the QR screen opens. Because redirectActivityWithAds is
            // passed true, this activity finishes once the QR screen is started.
            if (isLocationEnabled(this)) {
                redirectActivityWithAds(new Intent(FtpGenerateActivity.this, QrGenerateActivity.class), true);
            } else {
                checker.showGpsAlert();
            }
        });

        // An interstitial is preloaded here so that the later redirectActivityWithAds call has an
        // ad ready to show.
        loadAdmobInters();


        iptext = findViewById(R.id.txt_IP);


        iptext.setText(String.format("URL:ftp://%s:" + FTPServerConnectUtils
                .getInstance(FtpGenerateActivity.this).getPort(), FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).wifiIpAddress(this)));

        textusername = findViewById(R.id.txtadd_client_username);
        textpassword = findViewById(R.id.txtadd_client_password);


        textpath = findViewById(R.id.txt_shared_path);
        // Tapping the path label opens the fixed folder /storage/emulated/0/FTPDownload/ as a
        // content URI from the app's FileProvider authority, which is the package name plus
        // ".provider".
        textpath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(Intent.ACTION_VIEW);


                Uri selectedUri = FileProvider.getUriForFile(FtpGenerateActivity.this,
                        getApplicationContext().getPackageName() + ".provider", new File("/storage/emulated/0/FTPDownload/"));


                // The read grant lets the receiving app open the content URI. NEW_TASK is added to
                // the flags set just before it, so the grant is kept.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setDataAndType(selectedUri, "vnd.android.document/directory");
                } else {
                    intent.setDataAndType(selectedUri, "*/*");
                }

                // Verify that intent will resolve to an activity
                if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    // The activity starts only when some app resolves the intent; if none does,
                    // the tap does nothing.
                    startActivity(intent);


                }


            }
        });


        // Every onCreate creates the server once, with the stored credentials or the "admin" pair,
        // before any dialog is used.
        if (FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername() != null && FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword() != null) {
            FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer(FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername(), FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword());
        } else {
            FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).createServer("admin", "admin");
        }
    }


    /**
     * From API 28 on, LocationManager is asked directly. Earlier versions read LOCATION_MODE from
     * the secure settings and treat a missing value as LOCATION_MODE_OFF, so location counts as
     * disabled.
     */
    public static Boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);

        }
    }


    // letters and digits only: a comma would split the QR code's "ip,user,password,ssid"
    private static final String PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The length is 8 plus nextInt(6), which gives 8 to 13 characters, and each character is drawn
     * uniformly from the 62 in PASSWORD_CHARS. For example, if nextInt(6) returns 3, the password
     * has 11 characters.
     */
    private static String random() {
        SecureRandom generator = new SecureRandom();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 8 + generator.nextInt(6);
        char tempChar;
        for (int i = 0; i < randomLength; i++) {
            tempChar = PASSWORD_CHARS.charAt(generator.nextInt(PASSWORD_CHARS.length()));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }


    /**
     * Rebuilds the URL label and shows the user name and password read back from the singleton, so
     * the labels match whatever createServer was just given.
     */
    private void updateUI() {
        iptext.setText(String.format("URL:ftp://%s:" + FTPServerConnectUtils
                .getInstance(FtpGenerateActivity.this).getPort(), FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).wifiIpAddress(this)));

        textusername.setText("User name: " + FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getusername());


        textpassword.setText("Password :  " + FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).getpassword());


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the permission result first, and the same arguments are then
        // passed on to the singleton.
        FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Finishes directly without calling super, so no ad or other back handling runs.
     */
    public void onBackPressed() {
        finish();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The destroy event reaches the singleton after the activity's own onDestroy has run.
        FTPServerConnectUtils.getInstance(FtpGenerateActivity.this).onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: directory chooser request
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                // On success, the path of the returned URI becomes the shared path, replacing
                // "no_path", and is shown in ed_shared_path.
                path = data.getData().getPath();
                ed_shared_path.setText(path);
            }
        }
    }
}
