/*
 * Static holder of the game's activity; it stays null until SdkManager.init sets it, and a later
 * init replaces it.
 */
package com.obnorex.merge.util;

import android.app.Activity;

/**
 * The game's activity, kept by SdkManager.init for the adapters.
 */
public class SdkInfo {
    private static Activity sActivity;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
