/*
 * Shows this device's FTP server details and a QR code encoding them. On creation it reads the
 * Wi-Fi SSID, then the port, IP and credentials from FTPServerConnectUtils. It labels them, using
 * "admin" for both credentials when either is empty, and encodes "ip,user,pass,ssid" into a bitmap
 * sized from the screen. The class also carries listing plumbing: getFTPFileList works on a worker
 * thread and reports through handler codes, and handler hands results on the main thread to the
 * listener given to setListener. Back goes to FtpGenerateActivity instead of the previous screen.
 */
package ftp.brwany.client.server.network.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.BaseActvity;
import ftp.brwany.client.server.network.activities.FtpGenerateActivity;
import ftp.brwany.client.server.network.activities.MyFTPClientFunctions;
import ftp.brwany.client.server.network.utils.FTPConnectUtils;
import ftp.brwany.client.server.network.utils.FTPServerConnectUtils;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

public class QrGenerateActivity extends BaseActvity {
    private ImageView qrCodeIV;
    Bitmap bitmap;
    QRGEncoder qrgEncoder;
    TextView tv_ssid, ipText, username_, password;
    String ssid;
    String path, ip, userPassword, userName;
    int port;
    /**
     * The listing in getFTPFileList runs through this client, passing query as its argument.
     */
    private MyFTPClientFunctions ftpclient = new MyFTPClientFunctions(new FTPClient());
    private String[] fileList;
    private FTPConnectUtils.OnFTPClientConnect listener;
    /**
     * Empty by default; setQuery changes what the next listing requests.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qr_generate);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        // initializing views with their ids.
        qrCodeIV = findViewById(R.id.idIVQrcode);
        tv_ssid = findViewById(R.id.ssid);
        ipText = findViewById(R.id.port);
        username_ = findViewById(R.id.username);
        password = findViewById(R.id.password);

        // Runs after tv_ssid is found, because it writes the SSID label, and before QR generation,
        // which reads ssid.
        getcurrentSSID();
        path = getIntent().getStringExtra("path");
        Log.d("path", "onCreate:" + path);

        port = FTPServerConnectUtils.getInstance(this).getPort();
        ip = FTPServerConnectUtils.getInstance(this).wifiIpAddress(this);


        userName = FTPServerConnectUtils.getInstance(this).getusername();
        userPassword = FTPServerConnectUtils.getInstance(this).getpassword();


        refreshAd();
        ipText.setText("IP: " + ip);

        // If either credential is empty, both labels show the admin defaults.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
            username_.setText("User Name: admin");
            password.setText("Password: admin");

        } else {
            username_.setText("User Name :" + userName);
            password.setText("Password :" + userPassword);
        }

        generateQrCOde();
    }

    public void setListener(FTPConnectUtils.OnFTPClientConnect listener) {
        this.listener = listener;
    }

    /**
     * The listing is fetched off the main thread because it does network I/O. The result is posted
     * to the handler so the listener runs on the main thread. If an IOException occurs, message -1
     * reports the failure instead.
     */
    public void getFTPFileList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileList = ftpclient.ftpPrintFilesList(query);
                    // fileList is assigned before the message is sent, so the handler reads the
                    // finished array.
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper. Code 0 starts a listing, 1 delivers fileList, 2 and 3 show toasts, and any other
     * code, including -1 from a failed listing, opens AddClient and finishes this screen.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getFTPFileList();
            } else if (msg.what == 1) {
                // The listener must have been set through setListener before a code-1 message
                // arrives.
                listener.onConnected(fileList);
                Toast.makeText(QrGenerateActivity.this, "connected", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(QrGenerateActivity.this, "Uploaded Successfully!", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(QrGenerateActivity.this, "Disconnected Successfully!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(QrGenerateActivity.this, "Unable to Perform Action!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(QrGenerateActivity.this, AddClient.class));
                finish();



            }

        }
    };


    /**
     * A separate callback type from the FTPConnectUtils.OnFTPClientConnect held by the listener
     * field.
     */
    public interface OnFTPClientConnect {
        public void onConnected(String[] result);
    }

    void generateQrCOde() {
        // Unlike the labels, this also requires a non-empty ip: if any of the three is empty, the
        // code is built with admin/admin.
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPassword)) {
            generateQR(userName, userPassword, ssid);

        }
        else {
            generateQR("admin","admin",ssid);
        }

    }


        private void generateQR(String userName, String pass, String Ssid) {

            WindowManager manager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();

            // opting the coordinates to our local
            // variable of type points.
            display.getSize(point);

            // below line is to set width of our layout
            // to our height and width.
            int width = point.x;
            int height = point.y;

            // generating dimension from width and height.
            int dimen = width < height ? width : height;
            // The QR side is three quarters of the shorter screen side; a 1080×2340 screen gives
            // 1080 * 3 / 4 = 810 pixels.
            dimen = dimen * 3 / 4;

            // setting this dimensions inside our qr code encoder to generate our qr code.
            qrgEncoder = new QRGEncoder(ip + "," + userName + "," +  pass +"," + ssid, null, "TEXT_TYPE", dimen);
            try {
                // getting our qrcode in the form of bitmap.
                bitmap = qrgEncoder.encodeAsBitmap();

                // the bitmap is set inside our image view using .setimagebitmap method.
                qrCodeIV.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // this method is called for exception handling.
                Log.e("Tag", e.toString());
            }
        }

        public void getcurrentSSID () {
            WifiInfo info = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // ssid is set only once the supplicant reports COMPLETED; otherwise it stays null and
            // the label is left unchanged. Android usually returns the SSID wrapped in double
            // quotes.
            if (info.getSupplicantState() == SupplicantState.COMPLETED) {

                ssid = info.getSSID();
                tv_ssid.setText("Current wifi :" + ssid);
            }
        }

        @Override
        public void onBackPressed () {
            // Back opens FtpGenerateActivity and finishes this screen, so this screen is not kept
            // on the back stack.
            Intent intent = new Intent(this, FtpGenerateActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onResume () {
            super.onResume();
        }

        public void setQuery (String query){
            this.query = query;
        }

}
