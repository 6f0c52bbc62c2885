/*
 * Tests the saved-client screens with Robolectric. Helpers fill AddClient's fields, click save and
 * return the next started intent. Assertions read rows straight from Room, so they see what the
 * screens stored. The list's RecyclerView is laid out by hand so its rows can be inspected. The
 * second test runs one continuous flow: add, list, connect, edit and delete.
 */
package ftp.brwany.client.server.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import ftp.brwany.client.server.network.activities.AddClient;
import ftp.brwany.client.server.network.activities.Clientlist;
import ftp.brwany.client.server.network.activities.RemoteClientList;
import ftp.brwany.client.server.network.activities.UpdateClient;
import ftp.brwany.client.server.network.roomDb.ClientData;
import ftp.brwany.client.server.network.roomDb.Mydatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<ClientData> rows() {
        // Builds a Room instance on the database name Live_cameraDB and allows queries on the test
        // thread, so each assertion reads the current rows.
        return Room.databaseBuilder(app, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build().dao().getClients();
    }

    private void set(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills all four fields and clicks save; the returned intent is whatever screen the save
     * started, or null.
     */
    private Intent addClient(String name, String ip, String user, String password) {
        AddClient screen = Robolectric.buildActivity(AddClient.class).setup().get();
        set(screen, R.id.etadd_clientname, name);
        set(screen, R.id.etadd_clientip, ip);
        set(screen, R.id.txtaddClient_user, user);
        set(screen, R.id.text_addClient_pass, password);
        screen.findViewById(R.id.ftp_save_iv_add).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private RecyclerView.ViewHolder row(Clientlist list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Laying out the list makes Robolectric bind rows, without which
        // findViewHolderForAdapterPosition finds nothing.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void addClientChecksEachFieldAndSavesNothingUntilAllAreFilled() {
        AddClient screen = Robolectric.buildActivity(AddClient.class).setup().get();
        EditText ip = screen.findViewById(R.id.etadd_clientip);
        EditText user = screen.findViewById(R.id.txtaddClient_user);
        EditText password = screen.findViewById(R.id.text_addClient_pass);

        // Each click stops at the first empty field among ip, user name and password, and marks
        // only that one; the name field stays empty throughout.
        screen.findViewById(R.id.ftp_save_iv_add).performClick();
        assertEquals("Ip required", ip.getError().toString());
        ip.setText("10.0.0.2");
        screen.findViewById(R.id.ftp_save_iv_add).performClick();
        assertEquals("UserNmae required", user.getError().toString());
        user.setText("bob");
        screen.findViewById(R.id.ftp_save_iv_add).performClick();
        assertEquals("password required", password.getError().toString());

        // After three refused clicks, no screen has started and the table is still empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void savedClientsAreListedEditedOpenedAndDeleted() {
        // Saving a valid client opens RemoteClientList right away, with the typed values as
        // extras.
        Intent opened = addClient("Office", "10.0.0.2", "bob", "secret");
        assertEquals(RemoteClientList.class.getName(), opened.getComponent().getClassName());
        assertEquals("10.0.0.2", opened.getStringExtra("ip"));
        addClient("Home", "10.0.0.3", "ann", "pw");

        Clientlist list = Robolectric.buildActivity(Clientlist.class).setup().get();
        // Rows come back in insertion order: Office first, Home second, including the plain
        // password.
        RecyclerView.ViewHolder first = row(list, 0);
        assertEquals("Office", text(first, R.id.tv_client_list1));
        assertEquals("10.0.0.2", text(first, R.id.tv_client_list2));
        assertEquals("bob", text(first, R.id.roomdbtv_user));
        assertEquals("secret", text(first, R.id.roomdbtv_pass));
        assertEquals("ann", text(row(list, 1), R.id.roomdbtv_user));

        // tapping a row connects to it
        first.itemView.performClick();
        Intent connect = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoteClientList.class.getName(), connect.getComponent().getClassName());
        assertEquals("secret", connect.getStringExtra("password"));

        // the pencil opens UpdateClient filled with the row
        first.itemView.findViewById(R.id.iv_client_list1).performClick();
        UpdateClient update = Robolectric.buildActivity(UpdateClient.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText ip = update.findViewById(R.id.etadd_clientip);
        assertEquals("10.0.0.2", ip.getText().toString());
        assertEquals("Office", ((EditText) update.findViewById(R.id.etadd_clientname)).getText().toString());
        // A single space counts as empty. The update is refused with a toast, and the stored ip
        // stays 10.0.0.2.
        ip.setText(" ");
        update.findViewById(R.id.btnupdate).performClick();
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());
        assertEquals("10.0.0.2", rows().get(0).getIp());
        ip.setText("10.0.0.9");
        update.findViewById(R.id.btnupdate).performClick();
        // A valid update starts Clientlist, which is built from that intent to show the edited
        // row.
        Clientlist updated = Robolectric.buildActivity(Clientlist.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("10.0.0.9", text(row(updated, 0), R.id.tv_client_list2));

        // the bin asks first: Cancel keeps the row, OK removes it from the list and the database
        RecyclerView.ViewHolder home = row(updated, 1);
        home.itemView.findViewById(R.id.iv_client_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and both rows remain.
        confirm.findViewById(R.id.cancel_delete_btn).performClick();
        assertEquals(2, rows().size());
        home.itemView.findViewById(R.id.iv_client_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok_btn).performClick();
        // After OK the adapter shrinks at once, without reopening the list, and the table holds
        // only Office.
        assertEquals(1, ((RecyclerView) updated.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(1, rows().size());
        assertEquals("Office", rows().get(0).getName());
    }
}
