/*
 * Shows the listing of a remote FTP folder in a RecyclerView and lets the user browse into folders
 * and download entries to local storage under FTPDownload. showUserData reads the connection
 * details from the launching Intent and registers a callback with FTPConnectUtils. It then sets
 * the starting folder and connects. The callback builds a RemoteAdapter from the returned names
 * and attaches the tap, download-icon and long-press listeners. Moving forward and back both go
 * through getFTPFilesHierarchy, which rewrites the shared query path and asks FTPConnectUtils to
 * list it again. Downloads run on a plain Thread and report through a notification on the "App
 * Updates" channel.
 */
package ftp.brwany.client.server.network.activities;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.adapters.RemoteAdapter;
import ftp.brwany.client.server.network.utils.FTPConnectUtils;
import ftp.brwany.client.server.network.utils.FTPServerConnectUtils;
import ftp.brwany.client.server.network.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

public class RemoteClientList extends AppCompatActivity {
    ActionMode mActionMode;

    private static final String TAG = "Clientlist";
    RemoteAdapter adapter;
    /**
     * Wraps mFTPClient and performs the downloads; the folder listings come from FTPConnectUtils,
     * not from this client.
     */
    private MyFTPClientFunctions ftpclient = null;
    public RecyclerView recyclerView;
    private boolean multiSelect = false;

    LinearLayout linearLayout;
    Button btnOK,btnCancel;
    TextView tvPath;
    public FTPClient mFTPClient = null;
    List<String> copyList;

    TextView txt_storage,txt_data;
    ProgressDialog progress;
    private ProgressBar progressBar;
    boolean isDownload = false;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * One notification id is shared by every download, so a later download replaces the earlier
     * notification instead of adding a second one.
     */
    int id = 1;
    /**
     * Remote path being browsed, handed to FTPConnectUtils.setQuery before each listing; a forward
     * tap appends "/name" and a back step strips the last segment.
     */
    private String query = "/storage/emulated/0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title removal and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_remote_client_list);
        txt_storage = findViewById(R.id.txt_storage);
        // the channel that the download notifications are posted on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("App Updates", "App Updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        txt_data = findViewById(R.id.txt_data);
        progressBar = findViewById(R.id.progress_bar);


        // Lifts StrictMode's thread checks, so disk or network calls made on the main thread are
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Stays up until onConnected dismisses it; because it is not cancelable, the user cannot
        // act before the first listing arrives.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading data...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        // Starts the connection; the empty-folder text stays hidden until a listing comes back
        // with no rows.
        showUserData();
        txt_data.setVisibility(View.GONE);

        mFTPClient = new FTPClient();
        progressBar.setVisibility(View.GONE);


        ftpclient = new MyFTPClientFunctions(mFTPClient);
        linearLayout = findViewById(R.id.custom_client_list);

        // Opens the local FTPDownload folder in another app through a FileProvider content URI.
        // FileProvider throws IllegalArgumentException unless a provider with the packageName +
        // ".provider" authority covers that path.
        txt_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(RemoteClientList.this, getApplicationContext().getPackageName() + ".provider", new File("/storage/emulated/0/FTPDownload/"));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // KitKat and later get the document-directory MIME type; older versions fall back
                // to a wildcard type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setDataAndType(uri, "vnd.android.document/directory");
                } else {
                    intent.setDataAndType(uri, "*/*");
                }
                // Starts the viewer only when some app resolves the intent, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                    startActivity(intent);
                }

            }
        });



    }

    private void showUserData() {
        if (getIntent() == null) {
            return;
        }
        String name = getIntent().getStringExtra("name");
        String ip = getIntent().getStringExtra("ip");
        String username = getIntent().getStringExtra("username");
        String password = getIntent().getStringExtra("password");

        // The listener is set before the connect call at the end of this method, so it is in place
        // when the listing arrives.
        FTPConnectUtils.getInstance(this).setListener(new FTPConnectUtils.OnFTPClientConnect() {

            @Override
            public void onConnected(String[] fileListNames) {
                try {
                    // Closes the loading dialog and shows the short PleaseWaitTask indicator;
                    // every listing builds a fresh adapter from the names.
                    progress.dismiss();

                    new PleaseWaitTask(RemoteClientList.this).execute();





                    List<String> filesList = Arrays.asList(fileListNames);
                    adapter = new RemoteAdapter(RemoteClientList.this, filesList);
                    recyclerView = findViewById(R.id.recycler_view_remote);

                    recyclerView.setLayoutManager(new LinearLayoutManager(RemoteClientList.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows the empty-folder text when the listing has no rows and hides it otherwise.
                if (adapter.getItemCount() == 0) {
                    txt_data.setVisibility(View.VISIBLE);
                } else {

                    txt_data.setVisibility(View.GONE);
                }


                adapter.setListener(new RemoteAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        // A row tap moves into that entry, appending its name to query.
                        getFTPFilesHierarchy(item, true);
                    }
                });
                // The download icon and a long press run the same steps: confirm in a dialog, work
                // out a local folder under FTPDownload that mirrors the remote one, then download
                // on a background thread. Only this path also shows toasts at the start and at the
                // end.
                adapter.setdownloadListener(new RemoteAdapter.OnImageDownloadClick() {
                    @Override
                    public boolean onImageDownloadClick(String item) {

                        if (!multiSelect) {
                            multiSelect = true;
                        }
                        final Dialog dialog = new Dialog(RemoteClientList.this);
                        String[] splitVals = null;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Only the OK or Cancel button closes the dialog.
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_download);

                        btnOK = dialog.findViewById(R.id.download_ok_btn);
                        btnCancel = dialog.findViewById(R.id.cancel_download_btn);

                        // After the label prefix is removed, the item is split on "|": field 0 is
                        // the name and field 2 its directory, e.g.
                        // "a.txt|x|/storage/emulated/0/Docs" downloads
                        // "/storage/emulated/0/Docs/a.txt"; the browsed folder, query, stays.
                        String name = getFilteredName(item);
                        if (Utils.isValidString(name)) {
                            if (name.contains("|")) {
                                splitVals = name.split("\\|");
                            }

                        } else {
                            // When Utils.isValidString rejects the name, query moves up one folder
                            // instead of the item being split.
                            query = getOutwardPath(query);
                        }
                        final String[] finalSplitVals = splitVals;

                        // The trailing "/" lets the "/0/" search match when the directory is the
                        // storage root itself, e.g. "/storage/emulated/0" becomes
                        // "/storage/emulated/0/".
                        String dirPath = finalSplitVals[2] + "/";
                        // Keeps the part after the last "/0/", e.g. "/storage/emulated/0/Docs/Sub"
                        // gives "Docs/Sub/", and the top folder gives "", so its rows land in
                        // FTPDownload itself.
                        String relativePath = dirPath.substring(dirPath.lastIndexOf("/0/") + 3);


                        final File file = new File(Environment.getExternalStorageDirectory() + "/FTPDownload/" + relativePath);

                        // Both the folder and the file inside it must resolve, after
                        // canonicalisation, to a path under FTPDownload. A path whose ".."
                        // segments climb out is rejected before the dialog appears, and nothing is
                        // downloaded.
                        File downloadRoot = new File(Environment.getExternalStorageDirectory(), "FTPDownload");
                        if (!isWithinDirectory(downloadRoot, file)
                                || !isWithinDirectory(downloadRoot, new File(file, finalSplitVals[0]))) {
                            return false;
                        }

                        // mkdirs creates every missing parent in one call, e.g.
                        // FTPDownload/Docs/Sub.
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        dialog.show();
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                Toast.makeText(RemoteClientList.this, "downloading start", Toast.LENGTH_SHORT).show();

                                // The channel id must match the channel created in onCreate; on
                                // Android 8 and later, a notification posted to a channel that
                                // does not exist is not shown.
                                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                mBuilder = new NotificationCompat.Builder(RemoteClientList.this, "App Updates");
                                mBuilder.setContentTitle("File Download")
                                        .setContentText("Download in progress")
                                        .setSmallIcon(R.mipmap.download);
                                // downloadDirectory blocks, so it runs off the main thread.
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                // The remote path is the row's folder plus field 0, the
                                                // local target is the folder plus field 0, and the
                                                // port is the app's server port.
                                                ftpclient.downloadDirectory(finalSplitVals[2] + File.separator + finalSplitVals[0], file.getAbsolutePath() + "/" + finalSplitVals[0], ip, FTPServerConnectUtils.PORT, username, password);

                                                // Runs only after downloadDirectory has returned and
                                                // steps the bar through 0, 30, 60 and 90 (120 ends
                                                // the loop), sleeping one second at each step. About
                                                // four seconds therefore pass before the completed
                                                // notice appears.
                                                for (int progress = 0; progress <= 100; progress += 30) {
                                                    mBuilder.setProgress(100, progress, false);
                                                    mNotifyManager.notify(id, mBuilder.build());
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        Log.d("TAG", "sleep failure");
                                                    }
                                                }
                                                // A Toast must be shown from the main thread, so it
                                                // is posted to the main looper.
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(RemoteClientList.this,
                                                                "download completed", Toast.LENGTH_SHORT).show();

                                                    }
                                                });
                                                // getFilteredName removes any label prefix still
                                                // left on field 0 before the name is shown.
                                                mBuilder.setContentText("Download completed " + getFilteredName(finalSplitVals[0]))
                                                        // Removes the progress bar
                                                        .setProgress(0, 0, false);
                                                mNotifyManager.notify(id, mBuilder.build());
                                            }
                                        }

                                ).start();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only closes the dialog; the local folder created above stays in
                                // place.
                                dialog.dismiss();


                            }
                        });
                        return false;
                    }
                });
                // A long press runs the same confirm-and-download steps as the download icon, but
                // without the start and end toasts.
                adapter.setLongClickListener(new RemoteAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClicked(String item) {

                        if (!multiSelect) {
                            multiSelect = true;
                        }
                        final Dialog dialog = new Dialog(RemoteClientList.this);
                        String[] splitVals = null;
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.custom_download);

                        btnOK = dialog.findViewById(R.id.download_ok_btn);
                        btnCancel = dialog.findViewById(R.id.cancel_download_btn);

                        String name = getFilteredName(item);
                        if (Utils.isValidString(name)) {
                            if (name.contains("|")) {
                                splitVals = name.split("\\|");
                            }

                        } else {
                            query = getOutwardPath(query);
                        }
                        final String[] finalSplitVals = splitVals;

                        String dirPath = finalSplitVals[2] + "/";
                        String relativePath = dirPath.substring(dirPath.lastIndexOf("/0/") + 3);


                        final File file = new File(Environment.getExternalStorageDirectory() + "/FTPDownload/" + relativePath);

                        File downloadRoot = new File(Environment.getExternalStorageDirectory(), "FTPDownload");
                        if (!isWithinDirectory(downloadRoot, file)
                                || !isWithinDirectory(downloadRoot, new File(file, finalSplitVals[0]))) {
                            return false;
                        }

                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        dialog.show();
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                mBuilder = new NotificationCompat.Builder(RemoteClientList.this, "App Updates");
                                mBuilder.setContentTitle("File Download")
                                        .setContentText("Download in progress")
                                        .setSmallIcon(R.mipmap.download);
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                ftpclient.downloadDirectory(finalSplitVals[2] + File.separator + finalSplitVals[0], file.getAbsolutePath() + "/" + finalSplitVals[0], ip, FTPServerConnectUtils.PORT, username, password);

                                                for (int progress = 0; progress <= 100; progress += 30) {
                                                    mBuilder.setProgress(100, progress, false);
                                                    mNotifyManager.notify(id, mBuilder.build());
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                        Log.d("TAG", "sleep failure");
                                                    }
                                                }
                                                mBuilder.setContentText("Download completed " + getFilteredName(finalSplitVals[0]))
                                                        // Removes the progress bar
                                                        .setProgress(0, 0, false);
                                                mNotifyManager.notify(id, mBuilder.build());
                                            }
                                        }

                                ).start();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();


                            }
                        });
                        return false;
                    }
                });


                // The adapter is attached only after all of its listeners are set.
                recyclerView.setAdapter(adapter);
            }
        });

        // query is set before connecting, so the first listing is of the starting folder.
        FTPConnectUtils.getInstance(this).setQuery(query);
        FTPConnectUtils.getInstance(this).connect(name, ip, username, password);

    }

    /**
     * doInBackground does no work; the dialog is shown in onPreExecute and closed one second after
     * onPostExecute, which gives a brief wait indicator.
     */
    private class PleaseWaitTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;


        public PleaseWaitTask(RemoteClientList activity) {
            dialog = new ProgressDialog(activity);

        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("please wait...");
            dialog.show();
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();

                    }
                }, 1000);
            }
        }


        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }



    /**
     * Going forward appends the trimmed field 0: query "/storage/emulated/0" with item "Directory
     * :: Docs|..." becomes "/storage/emulated/0/Docs". Going back drops the last segment. Any
     * exception while rewriting query is logged, and the unchanged folder is listed again.
     */
    private void getFTPFilesHierarchy(String item, boolean isForward) {
        String[] splitVals = null;
        String name = getFilteredName(item);

        try {
            if (Utils.isValidString(name) && isForward) {
                if (name.contains("|")) {
                    splitVals = name.split("\\|");
                    splitVals[0] = splitVals[0].trim();
                }
                String s = "/" + splitVals[0].trim();
                query = query + s;
            } else {
                query = getOutwardPath(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        FTPConnectUtils.getInstance(this).setQuery(query);
        FTPConnectUtils.getInstance(this).getFTPFileList();

    }

    /**
     * Removes the last "/segment", e.g. "/b/c/b" gives "/b/c"; a path with no "/" throws
     * StringIndexOutOfBoundsException.
     */
    private static String getOutwardPath(String path) {
        return path.substring(0, path.lastIndexOf("/"));
    }
    /**
     * "Directory :: " is tested before "File :: ", and replace removes every occurrence of the
     * matched label, e.g. "File :: a.txt|x|/p" gives "a.txt|x|/p".
     */
    private String getFilteredName(String item) {
        if (item.contains("Directory :: ")) {
            return item.replace("Directory :: ", "");
        } else if (item.contains("File :: ")) {
            return item.replace("File :: ", "");
        }
        return item;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator suffix stops a sibling such
     * as "FTPDownload2" from passing as inside "FTPDownload". An IOException counts as outside.
     */
    private static boolean isWithinDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * At the storage root, where the last segment is "/0", a back press asks whether to
     * disconnect. Anywhere else it moves up one folder, e.g. "/storage/emulated/0/Docs" lists
     * "/storage/emulated/0". super is never called, so back never closes the screen on its own.
     */
    public void onBackPressed() {


        if (query.substring(query.lastIndexOf("/")).equals("/0")) {
            new AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage("you want to disconnect")

                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(RemoteClientList.this,FtpClientActivity.class);
                            startActivity(intent);
                            // Removes this screen after FtpClientActivity starts, so back from
                            // there does not return to it.
                            finish();

                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }else {
            getFTPFilesHierarchy("", false);
        }


    }



}
