/*
 * Collects a new remote client's name, IP, user name and password, saves them as a ClientData row
 * in the Room database "Live_cameraDB", then opens RemoteClientList with the same four values as
 * intent extras and closes itself. IP, user name and password must be non-empty before anything is
 * saved, but the name may be left empty. Main-thread queries are allowed on the database, so the
 * insert runs synchronously inside the click handler before the next screen starts.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.room.Room;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.roomDb.ClientData;
import ftp.brwany.client.server.network.roomDb.Mydatabase;

import org.apache.commons.net.ftp.FTPClient;

public class AddClient extends BaseActvity {


    EditText editTextName, editTextIP, editTextPass, txtaddClientuser;
    Mydatabase mydatabase;
    TextView savetxt;
    ImageView imageViewsave;
    CardView clientCardView;
    private MyFTPClientFunctions ftpclient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_add_client);
        ftpclient = new MyFTPClientFunctions(new FTPClient());

        txtaddClientuser = findViewById(R.id.txtaddClient_user);
        editTextPass = findViewById(R.id.text_addClient_pass);
        editTextIP = findViewById(R.id.etadd_clientip);
        editTextName = findViewById(R.id.etadd_clientname);
        // Clientlist opens the same database name, so a client saved here appears in that list
        // when it reloads.
        mydatabase = Room.databaseBuilder(this, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build();
        savetxt = findViewById(R.id.save_client_list);
        editTextIP = findViewById(R.id.etadd_clientip);
        imageViewsave = findViewById(R.id.ftp_save_iv_add);
        clientCardView = findViewById(R.id.card_view_add_client2);


        imageViewsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The checks run in the order IP, user name, password, and only the first empty
                // field gets the error and focus. For example, with both IP and password blank,
                // only the IP field is flagged, and the password error shows on the next tap.
                if (TextUtils.isEmpty(editTextIP.getText())) {
                    editTextIP.setError("Ip required");
                    editTextIP.requestFocus();
                } else if (TextUtils.isEmpty(txtaddClientuser.getText())) {
                    txtaddClientuser.setError("UserNmae required");
                    txtaddClientuser.requestFocus();
                } else if (TextUtils.isEmpty(editTextPass.getText())) {
                    editTextPass.setError("password required");
                    editTextPass.requestFocus();
                } else {
                    // The row is written before RemoteClientList starts, so any list loaded
                    // afterwards already contains it. An empty name is stored and passed on as an
                    // empty string.
                    mydatabase.dao().insert(new ClientData(editTextName.getText().toString(), editTextIP.getText().toString(),
                            txtaddClientuser.getText().toString(), editTextPass.getText().toString()));
                    Intent in = new Intent(AddClient.this, RemoteClientList.class);
                    in.putExtra("name", editTextName.getText().toString());
                    in.putExtra("ip", editTextIP.getText().toString());
                    in.putExtra("username", txtaddClientuser.getText().toString());
                    in.putExtra("password", editTextPass.getText().toString());
                    startActivity(in);
                    // finish() only marks the activity to close, so the rest of the handler still
                    // runs and clearUI empties the fields afterwards.
                    finish();
                    clearUI();
                }


            }
        });


    }

    /**
     * Sets all four input fields back to empty text.
     */
    void clearUI() {
        editTextName.setText("");
        editTextIP.setText("");
        txtaddClientuser.setText("");
        editTextPass.setText("");
    }

    public void onBackPressed() {
        super.onBackPressed();


    }

}
