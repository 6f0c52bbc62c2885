/*
 * Shows the FTP client menu. One button opens AddClient to enter a new server, and the other opens
 * Clientlist with the saved servers. Both buttons go through the base screen's
 * redirectActivityWithAds with false.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;

import ftp.brwany.client.server.network.R;

public class FtpClientActivity extends BaseActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_client);

        findViewById(R.id.btn_add_client).setOnClickListener(v ->
                redirectActivityWithAds(new Intent(this, AddClient.class), false));
        findViewById(R.id.btn_saved_clients).setOnClickListener(v ->
                redirectActivityWithAds(new Intent(this, Clientlist.class), false));
    }
}
