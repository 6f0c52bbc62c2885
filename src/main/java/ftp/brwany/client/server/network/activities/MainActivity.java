/*
 * Works as the launch screen: it shows activity_main full screen, preloads an interstitial and,
 * after a 2000 ms delay, goes to HomeActivity through the ad redirect, finishing itself.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import ftp.brwany.client.server.network.R;

public class MainActivity extends BaseActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        loadAdmobInters();

        // The delay starts after loadAdmobInters, so the interstitial has 2000 ms to load before
        // showInter is tried. The redirect passes true, so this screen finishes and is not on the
        // back stack.
        new Handler().postDelayed(this::showInterstitial, 2000);
    }

    private void showInterstitial() {
        redirectActivityWithAds(new Intent(getApplicationContext(), HomeActivity.class), true);
    }
}
