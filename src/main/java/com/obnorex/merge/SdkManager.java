/*
 * Entry point for the game: it stores the game's activity, then builds the mediation from the
 * config's "networks" array, and hideBanner removes any banner on screen.
 */
package com.obnorex.merge;

import android.app.Activity;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * The game's entry: init with its activity and the network config, then AgentBridge's show calls.
 */
public class SdkManager {

    public static void init(Activity activity, JSONObject config) {
        // The activity is stored first because adapters read it through SdkInfo while
        // AgentBridge.init runs; a config without a "networks" array gives no adapters.
        SdkInfo.setActivity(activity);
        AgentBridge.init(config.optJSONArray("networks"));
    }

    public static void hideBanner() {
        AgentBridge.clearBanner();
    }
}
