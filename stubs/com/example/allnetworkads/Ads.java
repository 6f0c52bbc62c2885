/*
 * Stand-in for the ad library's entry point, which no registry here serves. An ad service is not
 * rebuilt: this shows no ad and lets the app go on.
 */
package com.example.allnetworkads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.allnetworkads.admob.ENUMS;

public final class Ads {

    private Ads() {
    }

    public static void adOnBack(Activity activity, Context context) {
    }

    public static void loadInter(Activity activity, Context context) {
    }

    /** With no ad to show, goes straight on: starts the intent and finishes the screen if asked. */
    public static void showInter(Activity activity, Context context, Intent intent, boolean isFinish) {
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    public static void loadNative(Activity activity, Context context, ViewGroup container, String appName,
                                  String packageName, ENUMS size, ENUMS colour, boolean isBig) {
    }

    public static void showInterEmpty(Activity activity, Context context) {
    }
}
