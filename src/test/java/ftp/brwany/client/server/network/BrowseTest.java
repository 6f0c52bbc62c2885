package ftp.brwany.client.server.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.FtpClientActivity;
import ftp.brwany.client.server.network.activities.FtpGenerateActivity;
import ftp.brwany.client.server.network.activities.RemoteClientList;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browses and downloads from the app's own server, on 127.0.0.1, in folders made under /storage/emulated/0. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The files go here because the test expects them in the first list the client fetches.
     */
    private static final File TOP = new File("/storage/emulated/0");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The nanoTime suffix keeps this run's names apart from leftovers and other files in the same
     * folder.
     */
    private final String tag = "Music" + System.nanoTime();
    private final File folder = new File(TOP, tag);
    private final File topFile = new File(TOP, tag + ".txt");
    private File made;

    @Before
    public void makeFiles() throws Exception {
        // what the test removes: its folder, or the first folder it has to make for it
        made = folder;
        // Climbs while the parent is missing. If only /storage exists, made ends at
        // /storage/emulated, so the cleanup also removes the folders that mkdirs creates.
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        // mkdirs makes the test folder and Mu in one call; it has to run before the writes,
        // because Files.write does not create parent folders.
        new File(folder, "Mu").mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(folder, "Mu/b.txt").toPath(), "beta".getBytes());
        // Mu/Mu lets the test go two levels deep under one name and check that back returns to the
        // outer Mu; v1.0 is a folder whose name looks like a file's.
        new File(folder, "Mu/Mu").mkdirs();
        new File(folder, "Mu/v1.0").mkdirs();
        Files.write(new File(folder, "Mu/v1.0/c.txt").toPath(), "gamma".getBytes());
        Files.write(topFile.toPath(), "top".getBytes());
    }

    @After
    public void removeFiles() throws Exception {
        delete(made);
        topFile.delete();
        // Removing the downloads as well lets the next run check freshly written files.
        delete(new File(Environment.getExternalStorageDirectory(), "FTPDownload"));
    }

    private static void delete(File root) throws Exception {
        if (root.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
                // In reverse order each child path comes before its parent (a/b sorts after a), so
                // files are deleted before their folders and each folder is empty when its turn
                // comes.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Polls every 20 ms for up to 20 s and fails with the given text on timeout.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Idling runs the messages that background threads posted to the main Handler, such as
            // the connect result or the next list.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RemoteClientList open(String password) {
        // The server screen is set up first so the app's server is running before the client logs
        // in.
        Robolectric.buildActivity(FtpGenerateActivity.class).setup();
        Intent intent = new Intent(app, RemoteClientList.class).putExtra("name", "me").putExtra("ip", "127.0.0.1")
                .putExtra("username", "admin").putExtra("password", password);
        return Robolectric.buildActivity(RemoteClientList.class, intent).setup().get();
    }

    /** Waits for a list other than the one shown, lays it out and returns it. */
    private RecyclerView nextList(RemoteClientList screen, RecyclerView.Adapter<?> shown) throws InterruptedException {
        // Passing null as shown waits for the first adapter; any later call waits for the one that
        // replaces the current adapter.
        RecyclerView list = screen.findViewById(R.id.recycler_view_remote);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter() != shown);
        // Robolectric does not lay views out by itself, so the view holders exist only after this.
        // The 5000 px height lets every row of these small lists be bound.
        list.measure(0, 0);
        list.layout(0, 0, 480, 5000);
        return list;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        // findViewHolderForAdapterPosition returns only rows that have been laid out, which is why
        // nextList lays out a tall list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (((TextView) holder.itemView.findViewById(R.id.custom_remote_tv1)).getText().toString().equals(name)) {
                return holder;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static int icon(RecyclerView.ViewHolder row) {
        // Gives the resource id the row's drawable was made from, for comparison with
        // R.drawable.folder or R.drawable.file.
        return shadowOf(((ImageView) row.itemView.findViewById(R.id.ivItemImage)).getDrawable()).getCreatedFromResId();
    }

    private RecyclerView tap(RemoteClientList screen, RecyclerView list, String name) throws InterruptedException {
        // Tapping a folder row is expected to load a new list, so the current adapter is passed as
        // the one to wait past.
        row(list, name).itemView.performClick();
        return nextList(screen, list.getAdapter());
    }

    private RecyclerView back(RemoteClientList screen, RecyclerView list) throws InterruptedException {
        screen.onBackPressed();
        return nextList(screen, list.getAdapter());
    }

    private void confirmDownload(File target, String content) throws Exception {
        // The OK button of the latest dialog starts the download. The length check waits while the
        // file grows, and the byte comparison then checks the finished content.
        ShadowDialog.getLatestDialog().findViewById(R.id.download_ok_btn).performClick();
        waitFor(target.getPath(), () -> target.length() == content.length());
        assertArrayEquals(content.getBytes(), Files.readAllBytes(target.toPath()));
    }

    /** Waits until a download's thread has posted its last notification, the one that ends it. */
    private void waitForNotification(String text) throws InterruptedException {
        // Matches on the notification's text extra; String.valueOf turns a missing text into
        // "null", which matches no expected text.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(text, () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    @Test
    public void browsesFoldersAndDownloadsFilesAndFolders() throws Exception {
        RemoteClientList screen = open("admin");
        RecyclerView list = nextList(screen, null);
        // The top list marks the test folder with the folder icon and the top-level .txt file with
        // the file icon.
        assertEquals(R.drawable.folder, icon(row(list, tag)));
        assertEquals(R.drawable.file, icon(row(list, tag + ".txt")));

        list = tap(screen, list, tag);
        // Tapping a file must not open it. The short sleep and idle give any background thread
        // time to post, and the adapter must remain the same one.
        row(list, "a.txt").itemView.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("a .txt file is not opened", list.getAdapter(), ((RecyclerView) screen.findViewById(R.id.recycler_view_remote)).getAdapter());
        list = tap(screen, list, "Mu");
        row(list, "b.txt");
        // Goes into Mu/Mu and back; the list must be the outer Mu again, still showing b.txt.
        list = back(screen, tap(screen, list, "Mu"));
        row(list, "b.txt");
        list = back(screen, list);
        row(list, "a.txt");

        File downloads = new File(Environment.getExternalStorageDirectory(), "FTPDownload");
        row(list, "a.txt").itemView.findViewById(R.id.dwnload_mg).performClick();
        // The download keeps the remote path below the top folder, so a.txt lands in
        // FTPDownload/<tag>/a.txt.
        confirmDownload(new File(downloads, tag + "/a.txt"), "alpha");
        waitFor("the toast", () -> "download completed".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The posted notification must use a channel that has been registered.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));

        // the download leaves the browsed folder as it was
        list = tap(screen, list, "Mu");
        row(list, "b.txt");
        list = back(screen, list);
        // A long click on a folder downloads all of it, including the dotted v1.0 folder beneath
        // it.
        row(list, "Mu").itemView.performLongClick();
        confirmDownload(new File(downloads, tag + "/Mu/b.txt"), "beta");
        File inDottedFolder = new File(downloads, tag + "/Mu/v1.0/c.txt");
        waitFor(inDottedFolder.getPath(), () -> inDottedFolder.length() == "gamma".length());
        // Waiting for the last notification keeps the folder download from overlapping the next
        // download.
        waitForNotification("Download completed Mu");

        list = back(screen, list);
        row(list, tag + ".txt").itemView.findViewById(R.id.dwnload_mg).performClick();
        confirmDownload(new File(downloads, tag + ".txt"), "top");
        waitForNotification("Download completed " + tag + ".txt");

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FtpClientActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordReturnsToAddClient() throws Exception {
        // A login failure takes FTPConnectUtils' error branch, which shows the toast, starts
        // AddClient and finishes the screen.
        RemoteClientList screen = open("wrong");
        waitFor("the error", () -> "Unable to Perform Action!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AddClient.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadFolderLinksOpenAViewerWhenOneIsInstalled() throws Exception {
        // Both the server screen and the client screen link to the downloads folder; the two must
        // produce the same view intent.
        FtpGenerateActivity server = Robolectric.buildActivity(FtpGenerateActivity.class).setup().get();
        RemoteClientList client = open("admin");
        nextList(client, null);
        server.findViewById(R.id.txt_shared_path).performClick();
        client.findViewById(R.id.txt_storage).performClick();
        // With no app able to view a folder, neither click starts anything.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a viewer for content directory URIs, so both links now resolve to it.
        ComponentName viewer = new ComponentName("org.example.files", "org.example.files.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("vnd.android.document/directory");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // The FTPDownload path is exposed through the app's provider under root, followed by the
        // absolute path.
        Uri folder = Uri.parse("content://ftp.brwany.client.server.network.provider/root/storage/emulated/0/FTPDownload");
        server.findViewById(R.id.txt_shared_path).performClick();
        assertEquals(folder, shadowOf(app).getNextStartedActivity().getData());
        client.findViewById(R.id.txt_storage).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(folder, view.getData());
        // The viewer gets read access to the content URI through the intent's grant flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
