package ftp.brwany.client.server.network.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.MyFTPClientFunctions;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * The app's FTP client connection: logs in to a server on the app's server port and lists its
 * folders for the screen that called last.
 */
public class FTPConnectUtils {
    private static FTPConnectUtils instance;

    private Context context;
    private MyFTPClientFunctions ftpclient;
    private String[] fileList;
    private OnFTPClientConnect listener;
    private String query = "";

    public static synchronized FTPConnectUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FTPConnectUtils();
        }
        instance.context = context;
        return instance;
    }

    public interface OnFTPClientConnect {
        void onConnected(String[] fileListNames);
    }

    public void setListener(OnFTPClientConnect listener) {
        this.listener = listener;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** Logs in off the main thread; message 0 then lists the query, any other code reports a failure. */
    public void connect(String name, String ip, String username, String password) {
        ftpclient = new MyFTPClientFunctions(new FTPClient());
        new Thread(() -> handler.sendEmptyMessage(ftpclient.ftpConnect(ip, username, password, FTPServerConnectUtils.PORT) ? 0 : -1)).start();
    }

    /** Lists the query off the main thread; an IOException is reported as a failure. */
    public void getFTPFileList() {
        new Thread(() -> {
            try {
                fileList = ftpclient.ftpPrintFilesList(query);
                handler.sendEmptyMessage(1);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(-1);
            }
        }).start();
    }

    /** Message codes: 0 fetches the list, 1 reports it; any other shows an error and returns to AddClient. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getFTPFileList();
            } else if (msg.what == 1) {
                listener.onConnected(fileList);
                Toast.makeText(context, "connected", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Unable to Perform Action!", Toast.LENGTH_LONG).show();
                context.startActivity(new Intent(context, AddClient.class));
                ((Activity) context).finish();
            }
        }
    };
}
