/*
 * Serves as the common base for the app's screens: onCreate forces light mode and starts the ad
 * library, and each ad helper wraps one call so that a thrown exception is printed instead of
 * crashing the screen. redirectActivityWithAds is the one helper with a fallback, because it
 * starts the target screen directly when the ad call throws.
 */
package ftp.brwany.client.server.network.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.example.allnetworkads.Ads;
import com.example.allnetworkads.admob.ENUMS;
import com.example.allnetworkads.adslib.LiveAds;

import ftp.brwany.client.server.network.R;

public abstract class BaseActvity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Night mode is forced off for every subclass before its own onCreate code sets a layout.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        try {


            LiveAds.getLiveAds(this, getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void adOnBack() {
        try {

            Ads.adOnBack(this, this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void loadAdmobInters() {

        try {
            Ads.loadInter(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If showInter throws, the intent is started directly, and the activity also finishes when
     * isFinish is true, so navigation still happens without an ad.
     */
    public void redirectActivityWithAds(Intent i, boolean isFinish) {

        try {
            Ads.showInter(this, this, i, isFinish);
        } catch (Exception e) {
            startActivity(i);
            e.printStackTrace();
            if (isFinish)
                finish();
        }

    }

    public void refreshAd() {
        try {

            Ads.loadNative(this, this, null, getString(R.string.app_name), getPackageName(), ENUMS.SMALL_ADS, ENUMS.BLACK,false);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void showEmptyADs() {

        try {
            Ads.showInterEmpty(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
