/*
 * Lists the saved clients from the Room database "Live_cameraDB" in a RecyclerView, and opens
 * RemoteClientList with a client's name, IP, user name and password when its row is tapped.
 * onCreate loads the list, and each onResume reloads it through getData by reopening the database,
 * so clients added in AddClient show up on return.
 */
package ftp.brwany.client.server.network.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.adapters.MyAdapter;
import ftp.brwany.client.server.network.models.Model;
import ftp.brwany.client.server.network.roomDb.Mydatabase;

import java.util.ArrayList;

public class Clientlist extends AppCompatActivity {


    public RecyclerView recyclerView;
    ArrayList<Model> dataholder;
    MyAdapter.RecyclerViewClickListener listener;

    Mydatabase mydatabase;

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_clientlist);


        dataholder = new ArrayList<>();


        mydatabase = Room.databaseBuilder(this, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build();

        recyclerView = findViewById(R.id.recycler_view);
        // One listener is shared by the adapter built here and by every adapter rebuilt in
        // getData, so a tap behaves the same after each reload.
        listener = (v, data, position) -> {

            Intent intent1 = new Intent(Clientlist.this, RemoteClientList.class);


            intent1.putExtra("name", data.getName());
            intent1.putExtra("ip", data.getIp());
            intent1.putExtra("username", data.getUsername());
            intent1.putExtra("password", data.getPassword());

            startActivity(intent1);


        };
        // onResume always follows onCreate and calls getData, so this first adapter is replaced
        // almost at once by a freshly loaded one.
        MyAdapter adapter = new MyAdapter(this, mydatabase.dao().getClients(), listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {


        getData();

        super.onResume();
    }

    public void getData() {

        // The current database instance is closed before a new one is built. The client rows are
        // then queried on the main thread and handed to a new adapter.
        mydatabase.close();
        mydatabase = Room.databaseBuilder(this, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build();
        recyclerView.setAdapter(new MyAdapter(this, mydatabase.dao().getClients(), listener));


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
