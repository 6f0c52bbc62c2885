/*
 * Shows the home menu with three buttons. The server and PC buttons both open FtpGenerateActivity,
 * and the client button opens FtpClientActivity. Each button goes through redirectActivityWithAds
 * with false.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;

import ftp.brwany.client.server.network.R;

public class HomeActivity extends BaseActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_ftp_server).setOnClickListener(v ->
                redirectActivityWithAds(new Intent(this, FtpGenerateActivity.class), false));
        // This is the same screen as the server button; only the pcConnect extra set to true tells
        // it apart, and NavigationTest checks that the QR button is then hidden.
        findViewById(R.id.btn_pc_connect).setOnClickListener(v ->
                redirectActivityWithAds(new Intent(this, FtpGenerateActivity.class).putExtra("pcConnect", true), false));
        findViewById(R.id.btn_ftp_client).setOnClickListener(v ->
                redirectActivityWithAds(new Intent(this, FtpClientActivity.class), false));
    }
}
