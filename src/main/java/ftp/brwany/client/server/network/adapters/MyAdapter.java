/*
 * Lists saved client records (name, IP, username, password) with one row per record. The edit icon
 * opens UpdateClient and passes the record's fields as string extras. The delete icon asks for
 * confirmation, then removes the record from the Room database by id and from the backing list,
 * and redraws. A tap elsewhere on the row goes to the RecyclerViewClickListener given to the
 * constructor. The list passed in is the one that deletes change, so the caller sees removals too.
 */
package ftp.brwany.client.server.network.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.activities.UpdateClient;
import ftp.brwany.client.server.network.roomDb.ClientData;
import ftp.brwany.client.server.network.roomDb.Mydatabase;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.myviewholder> {

    Context context;
    /**
     * Backing list shared with the caller; a confirmed delete removes from it directly, and
     * getItemCount follows its size.
     */
    List<ClientData> dataholder;
    /**
     * Called on every row tap without a null check, so the constructor must receive a non-null
     * listener.
     */
    private RecyclerViewClickListener listener;
    public AdapterView.OnItemClickListener mListener;
    private static final String TAG = "MyAdapter";
    RecyclerView recyclerView;
    View view;
    /**
     * Each confirmed delete replaces this with a fresh database handle, and it is closed right
     * after the delete.
     */
    Mydatabase mydatabase;

    public MyAdapter(Context context, List<ClientData> datalist, RecyclerViewClickListener listener) {
        this.context = context;
        this.dataholder = datalist;
        this.listener = listener;

    }

    @NonNull
    @Override
    public myviewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_client_list, parent, false);
        return new myviewholder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final myviewholder holder, final int position) {


        holder.nameText.setText(dataholder.get(position).getName());
        holder.ipText.setText(dataholder.get(position).getIp());
        holder.usernameText.setText(dataholder.get(position).getUsername());
        holder.passwordText.setText(dataholder.get(position).getPassword());

        // The id and name go through String.valueOf, so an id of 7 arrives as "7"; the IP is sent
        // under the key "iP" with that exact casing.
        holder.editImage.setOnClickListener(v -> {
            Intent intent = new Intent(context, UpdateClient.class);
            intent.putExtra("id", String.valueOf(dataholder.get(position).getId()));
            intent.putExtra("name", String.valueOf(dataholder.get(position).getName()));
            intent.putExtra("iP", dataholder.get(position).getIp());
            intent.putExtra("username", dataholder.get(position).getUsername());
            intent.putExtra("password", dataholder.get(position).getPassword());
            Log.d(TAG, "onClick: ip" + dataholder.get(position).getIp());
            context.startActivity(intent);

        });


        Log.d(TAG, "onBindViewHolder: ");
        holder.deleteImage.setOnClickListener(v -> {
            // A new dialog is built for each tap. Its transparent window background lets the
            // layout's own shape show, and because it is not cancelable only its two buttons close
            // it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.delete_dialog);
            final Button dialogOkButton = dialog.findViewById(R.id.delete_ok_btn);
            Button dialogCancelButton = dialog.findViewById(R.id.cancel_delete_btn);
            dialogOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Main-thread queries are allowed because this click handler runs on the UI
                    // thread and the delete runs synchronously before the list is touched.
                    mydatabase = Room.databaseBuilder(context, Mydatabase.class, "Live_cameraDB").allowMainThreadQueries().build();
                    mydatabase.dao().deleteClient(dataholder.get(position).getId());
                    mydatabase.close();
                    // The in-memory row is removed only after the table delete, so list and table
                    // stay matched. A full notifyDataSetChanged rebinds every row, so each
                    // listener captures its new position.
                    dataholder.remove(position);
                     notifyDataSetChanged();
                }
            });


            dialogCancelButton.setOnClickListener(v1 -> {
                dialog.dismiss();

            });
            dialog.show();
        });

    }

    @Override
    public int getItemCount() {
        return dataholder.size();
    }

    public class myviewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText, ipText, usernameText, passwordText;
        ImageView editImage, deleteImage;
        LinearLayout linear_client_list;

        public myviewholder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_client_list1);
            ipText = itemView.findViewById(R.id.tv_client_list2);
            usernameText = itemView.findViewById(R.id.roomdbtv_user);
            passwordText = itemView.findViewById(R.id.roomdbtv_pass);

            editImage = itemView.findViewById(R.id.iv_client_list1);
            deleteImage = itemView.findViewById(R.id.iv_client_delete);
            linear_client_list = itemView.findViewById(R.id.custom_client_list);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than captured at bind time, so the record
            // matches the row's current place in the list.
            listener.onClick(view, dataholder.get(getAdapterPosition()), getAdapterPosition());
        }
    }


    /**
     * Lets the host screen react to a row tap with both the record and its adapter position.
     */
    public interface RecyclerViewClickListener {
        void onClick(View view, ClientData clientData, int position);

    }

}
