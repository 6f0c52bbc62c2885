/*
 * Shows a remote FTP listing with one row per entry. Each entry must be a string of the form
 * "marker name|date...", where the marker "Directory :: " or "File :: " sets the icon and is
 * stripped before display. Taps, long presses and the download icon each hand the entry, with its
 * marker removed, to one of three listeners. Those listeners are set through the setters and
 * called without null checks, so they must be set before the list can be touched. A tap is passed
 * on only when the name lacks one of the listed file extensions.
 */
package ftp.brwany.client.server.network.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ftp.brwany.client.server.network.R;
import ftp.brwany.client.server.network.activities.MyFTPClientFunctions;

import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

public class RemoteAdapter extends RecyclerView.Adapter<RemoteAdapter.MyViewHolder> {

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;
    private OnImageDownloadClick downloadListener;
    Context context;
    List<String> dataList;
    private MyFTPClientFunctions ftpclient = null;
    private static final String TEMP_FILENAME = "TAGtest.txt";

    public RemoteAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        ftpclient = new MyFTPClientFunctions(new FTPClient());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_remote, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (dataList.size() <= 0) {
            Toast.makeText(context, "not data", Toast.LENGTH_SHORT).show();
        } else {
            String dataString = dataList.get(position);
            // The type is judged by the marker text appearing anywhere in the entry.
            if (isFolder(dataString)) {
                holder.itemImage.setImageResource(R.drawable.folder);
            } else {
                holder.itemImage.setImageResource(R.drawable.file);
            }
            // The pipe is escaped because split takes a regex. "File :: a.txt|X" gives ["File ::
            // a.txt", "X"]. An entry without a pipe leaves no index 1 and throws on the next
            // lines.
            String[] nameAndDate = dataString.split("\\|");

            holder.nameText.setText(getFilteredName(nameAndDate[0]));
            holder.dateText.setText(nameAndDate[1]);

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();


    }

    private boolean isFolder(String item) {
        // Entries with neither marker count as files.
        return item.contains("Directory :: ");
    }

    /**
     * The directory marker is checked first, and every occurrence of the matched marker is
     * removed. "Directory :: docs|X" becomes "docs|X": the date part stays attached.
     */
    private String getFilteredName(String item) {
        String displayFileName = item;
        if (item.contains("Directory :: ")) {
            displayFileName = displayFileName.replace("Directory :: ", "");
        } else if (item.contains("File :: ")) {
            displayFileName = displayFileName.replace("File :: ", "");
        }
        return displayFileName;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView nameText, dateText;
        ImageView itemImage, dwnlod, imgdownload;
        LinearLayout file_layout;
        LinearLayout linear_client_list;

        /**
         * Listeners are attached once per holder and look up the entry at click time through
         * getLayoutPosition, so a recycled holder reports the row it currently shows.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.custom_remote_tv1);
            imgdownload = itemView.findViewById(R.id.dwnload_mg);
            dateText = itemView.findViewById(R.id.custom_remote_tv2);
            itemImage = itemView.findViewById(R.id.ivItemImage);
            linear_client_list = itemView.findViewById(R.id.custom_client_list);

            imgdownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentFileName = dataList.get(getLayoutPosition());
                    String tempCurrentFileName = getFilteredName(currentFileName);
                    // The listener gets the stripped entry with its "|date" tail still attached,
                    // not the bare name.
                    downloadListener.onImageDownloadClick(tempCurrentFileName);

                }
            });
            itemView.setOnClickListener(v -> {
                String currentFileName = dataList.get(getLayoutPosition());
                String tempCurrentFileName = getFilteredName(currentFileName);
                // plain files are not opened; only folders are passed on. The row is
                // "name|date|folder": the extension is tested on the name.
                String name = tempCurrentFileName.split("\\|")[0];
                // The check is case-sensitive and looks at the part before the first pipe.
                // "song.mp3|X" is ignored, while "docs|X" and "PIC.JPG|X" are forwarded.
                if (name.endsWith(".mp4") || name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".txt") || name.endsWith(".pdf") || name.endsWith(".mp3") || name.endsWith(".apk")) {
                } else {
                    listener.onItemClick(tempCurrentFileName);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String currentFileName = dataList.get(getLayoutPosition());
                    String tempCurrentFileName = getFilteredName(currentFileName);
                    longClickListener.onItemLongClicked(tempCurrentFileName);
                    // Returning true consumes the long press, so the ordinary click does not also
                    // fire.
                    return true;
                }
            });


        }
    }

    /**
     * Must be called before any row tap that reaches the forwarding branch.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Must be set before the download icon is pressed.
     */
    public void setdownloadListener(OnImageDownloadClick downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(String item);
    }

    public interface OnImageDownloadClick {
        boolean onImageDownloadClick(String item);
    }
}
