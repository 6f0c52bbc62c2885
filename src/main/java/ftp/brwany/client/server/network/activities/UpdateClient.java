/*
 * Edits a saved FTP client entry. The four fields are prefilled from the Intent extras. On Update,
 * if none of the trimmed fields is empty, the row with the passed id is updated in the
 * "Live_cameraDB" Room database and Clientlist is started.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.roomDb.Mydatabase;

public class UpdateClient extends AppCompatActivity {
    private static final String TAG = "UpdateClient";
    EditText editTextIP;
    EditText editTextName;
    EditText etaddClientUser;
    EditText etaddClientpass;
    public int position;
    Button update;
    Mydatabase mydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_update_client);

        editTextIP = findViewById(R.id.etadd_clientip);
        editTextName = findViewById(R.id.etadd_clientname);
        etaddClientUser = findViewById(R.id.etadd_clientuser);
        etaddClientpass = findViewById(R.id.etadd_clientpass);
        update = findViewById(R.id.btnupdate);
        // The id extra arrives as a string; a missing or non-numeric value makes parseInt throw
        // NumberFormatException before any listener is set.
        int id = Integer.parseInt(getIntent().getStringExtra("id"));
        editTextName.setText(getIntent().getStringExtra("name"));
        // The extra key is "iP" with this exact casing, so the sender must use the same key.
        editTextIP.setText(getIntent().getStringExtra("iP"));
        etaddClientUser.setText(getIntent().getStringExtra("username"));
        etaddClientpass.setText(getIntent().getStringExtra("password"));

        Log.d(TAG, "onCreate:  get ip "+getIntent().getStringExtra("iP"));

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextName.getText().toString().trim();
                String ip = editTextIP.getText().toString().trim();
                String user = etaddClientUser.getText().toString().trim();
                String pass = etaddClientpass.getText().toString().trim();


                // The values are trimmed first, so a whitespace-only field counts as empty and
                // only the toast is shown.
                if (!name.equals("") && !ip.equals("") && !user.equals("") && !pass.equals("")) {
                    // The database is built for each click with main-thread queries allowed and
                    // closed right after the single update.
                    mydatabase = Room.databaseBuilder(UpdateClient.this, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build();
                    mydatabase.dao().updateData(name, ip,user,pass,id);
                    mydatabase.close();
                    editTextName.setText("");
                    editTextIP.setText("");
                    etaddClientUser.setText("");
                    etaddClientpass.setText("");

                    // Starts Clientlist without finishing this activity, so it stays on the back
                    // stack.
                    Intent intent = new Intent(UpdateClient.this,Clientlist.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(UpdateClient.this, "All fields are required", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
