/*
 * Reads once, when it is built, whether the GPS or the network location provider is enabled. It
 * also shows a dialog that can't be cancelled and that sends the user to the system location
 * settings. It extends Service but is created directly with a caller's context, which both the
 * dialog and the settings intent use. onBind returns null.
 */
package ftp.brwany.client.server.network.activities;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ftp.brwany.client.server.network.R;

public class GPSChecker extends Service {

    private final Context context;

    boolean isGpsEnabled = false;

    boolean isNetworkEnabled = false;

    boolean canGetLocation = false;

    protected LocationManager locationManager;

    public GPSChecker(Context context) {

        this.context = context;

        // If the lookup throws, the exception is printed and all three flags stay false.
        try {

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            isGpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // One enabled provider, GPS or network, is enough to set the flag.
            if (isGpsEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reports the provider state from construction time, so a change made in the settings
     * afterwards is not seen until a new checker is built.
     */
    public boolean canGetLocation() {
        return this.canGetLocation;

    }


    /**
     * Shows the custom_same_wifi layout. Enable dismisses the dialog and opens the location
     * settings, and Cancel only dismisses it.
     */
    public void showGpsAlert() {

        final Dialog gpsDialog = new Dialog(context);
        gpsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gpsDialog.setTitle("GPS settings");
        gpsDialog.setCancelable(false);
        gpsDialog.setContentView(R.layout.custom_same_wifi);

        Button enableButton = gpsDialog.findViewById(R.id.enable_btn);


        Button cancel = gpsDialog.findViewById(R.id.cancel_p);

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started from the stored context. FtpGenerateActivity
                // passes itself as that context.
                context.startActivity(intent);
            }
        });
        cancel.setOnClickListener(view -> {
            gpsDialog.dismiss();
        });


        gpsDialog.show();


    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
