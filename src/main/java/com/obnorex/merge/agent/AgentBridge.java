/*
 * Static maps keyed by network name, in config order, route every load and show to the adapters.
 * Loads skip adapters carrying the try-cache mark. Banner and splash shows skip adapters carrying
 * the try-show mark, and a failing adapter hands the job back through cacheAd(network, type),
 * showBanner or showSplash. Interstitial and reward shows ignore the marks and take the first
 * adapter holding a cache. init must run first, because every other method reads the maps it
 * fills.
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.oppo.CacheOppoNativeUtil;
import com.obnorex.merge.agent.oppo.CacheOppoUtil;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The mediation core: one adapter per network of the config, in priority order. An ad goes to the
 * first network that has its type. A network that fails to load hands the job back here and is
 * marked, so the next unmarked network is tried; when none is left the marks are cleared and the
 * job stops.
 */
public class AgentBridge {
    /**
     * These names are both the keys of each network's config object and the type strings passed
     * back to cacheAd and adClose.
     */
    private static final String INTERSTITIAL = "Interstitial";
    private static final String REWARD_VIDEO = "RVideo";
    private static final String BANNER = "Banner";
    private static final String SPLASH = "Splash";

    /**
     * Insertion order is the priority order; a repeated name replaces the entry but keeps its
     * first position.
     */
    private static final Map<String, JSONObject> sConfigs = new LinkedHashMap<>();
    private static final Map<String, CacheAdUtil> sAdapters = new LinkedHashMap<>();
    private static CacheAdUtil sBannerAdapter;
    private static FrameLayout sWrapBanner;

    /**
     * Creates and initialises one adapter per known network, then caches the full-screen ads.
     */
    public static void init(JSONArray networks) {
        // Clearing both maps lets a second init start over with new adapters.
        sConfigs.clear();
        sAdapters.clear();
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            String name = network.optString("name");
            CacheAdUtil adapter = "oppo".equals(name) ? new CacheOppoUtil()
                    : "oppoNative".equals(name) ? new CacheOppoNativeUtil() : null;
            if (adapter == null) {
                LogInfo.error("unknown network:" + name);
                continue;
            }
            sConfigs.put(name, network);
            sAdapters.put(name, adapter);
            // The adapter is initialised before cacheAd below asks it to load anything.
            adapter.init(network);
        }
        cacheAd();
    }

    /**
     * The network's object for the type, plus its appId and the position name.
     */
    private static JSONObject params(String network, String type, String positionName) {
        try {
            // The stored object is copied through its text, so adding keys never changes the
            // config. Example: oppo's {codeId:'ob', adSid:'oppo-ob'} with appId 'app' and position
            // 'banner' gains appId:'app' and positionName:'banner'; putOpt leaves positionName out
            // when it is null. A type entry that is not an object ends in IllegalStateException.
            JSONObject params = new JSONObject(sConfigs.get(network).getJSONObject(type).toString());
            params.put("appId", sConfigs.get(network).optString("appId"));
            params.putOpt("positionName", positionName);
            return params;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first network that has the type and is not marked, or null.
     */
    private static String next(String type, boolean forShow) {
        for (Map.Entry<String, CacheAdUtil> entry : sAdapters.entrySet()) {
            CacheAdUtil adapter = entry.getValue();
            // forShow chooses which mark is read, so load retries and show retries are tracked
            // apart.
            if (sConfigs.get(entry.getKey()).has(type)
                    && !(forShow ? adapter.getTryShow() : adapter.getTryCache())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Caches the type on the next unmarked network that has it; false when none is left.
     */
    private static boolean cacheNext(String type) {
        String network = next(type, false);
        if (network == null) {
            return false;
        }
        if (INTERSTITIAL.equals(type)) {
            sAdapters.get(network).cacheInterstitialAd(params(network, type, null));
        } else {
            sAdapters.get(network).cacheRewardVideo(params(network, type, null));
        }
        return true;
    }

    /**
     * Caches each full-screen type that no adapter holds.
     */
    public static void cacheAd() {
        boolean interstitial = false;
        boolean rewardVideo = false;
        // One adapter holding a cache is enough, so each call starts at most one load per type.
        for (CacheAdUtil adapter : sAdapters.values()) {
            interstitial |= adapter.hasInterstitialCache();
            rewardVideo |= adapter.hasRewardVideoCache();
        }
        if (!interstitial) {
            cacheNext(INTERSTITIAL);
        }
        if (!rewardVideo) {
            cacheNext(REWARD_VIDEO);
        }
    }

    /**
     * The network failed to load the type: the next unmarked network that has it loads it.
     */
    public static void cacheAd(String network, String type) {
        LogInfo.info(network + " failed to cache " + type);
        CacheAdUtil failed = sAdapters.get(network);
        // The mark belongs to the adapter, not to the type, so until it is cleared it also keeps
        // this adapter out of loads of the other full-screen type.
        if (failed != null) {
            failed.setTryCache(true);
        }
        // Example with networks A then B: A fails and is marked, so B loads; B fails and is
        // marked, none is left, every mark is cleared, and loading stops until the next cacheAd().
        if (!cacheNext(type)) {
            resetTryCache(network, type);
        }
    }

    /**
     * Clears the load mark on every adapter, whatever the arguments.
     */
    public static void resetTryCache(String network, String type) {
        for (CacheAdUtil adapter : sAdapters.values()) {
            adapter.setTryCache(false);
        }
    }

    /**
     * Clears the show mark on every adapter, whatever the arguments.
     */
    public static void resetTryShow(String network, String type) {
        for (CacheAdUtil adapter : sAdapters.values()) {
            adapter.setTryShow(false);
        }
    }

    /**
     * Marks and returns the next network to show the type; clears the marks when none is left.
     */
    private static String nextToShow(String type) {
        // Because the mark is set before the show, a network that fails and calls showBanner or
        // showSplash again is skipped on that retry.
        String network = next(type, true);
        if (network == null) {
            LogInfo.error("no network left to show " + type);
            resetTryShow(null, type);
        } else {
            sAdapters.get(network).setTryShow(true);
        }
        return network;
    }

    public static void showInterstitial(String positionName, InterstitialCallback callback) {
        // Takes the first adapter in config order that holds a cache.
        for (CacheAdUtil adapter : sAdapters.values()) {
            if (adapter.hasInterstitialCache()) {
                adapter.showInterstitial(positionName, callback);
                return;
            }
        }
        // With nothing cached, the game is told at once and a load is started for the next call.
        if (callback != null) {
            callback.onFail("no interstitial cached");
        }
        cacheAd();
    }

    public static void showRewardVideo(String positionName, RewardVideoCallback callback) {
        for (CacheAdUtil adapter : sAdapters.values()) {
            if (adapter.hasRewardVideoCache()) {
                adapter.showRewardVideo(positionName, callback);
                return;
            }
        }
        if (callback != null) {
            callback.onFail("no reward video cached");
        }
        cacheAd();
    }

    /**
     * Replaces any shown banner with the next network's, in a wrap added to the container.
     */
    public static void showBanner(String positionName, ViewGroup container) {
        String network = nextToShow(BANNER);
        // With no network left, nothing is shown and a banner already on screen stays.
        if (network != null) {
            // Only one banner is kept: the old adapter is destroyed and its wrap is removed before
            // the new one is set up.
            clearBanner();
            sBannerAdapter = sAdapters.get(network);
            sWrapBanner = new FrameLayout(container.getContext());
            // The wrap is already in the container when the adapter gets it, so clearBanner can
            // remove just that view.
            container.addView(sWrapBanner);
            sBannerAdapter.showBanner(params(network, BANNER, positionName), container, sWrapBanner);
        }
    }

    public static void clearBanner() {
        // A second call finds both fields null and does nothing.
        if (sBannerAdapter != null) {
            sBannerAdapter.destroyBanner();
        }
        if (sWrapBanner != null && sWrapBanner.getParent() != null) {
            ((ViewGroup) sWrapBanner.getParent()).removeView(sWrapBanner);
        }
        sBannerAdapter = null;
        sWrapBanner = null;
    }

    public static void showSplash(String positionName) {
        String network = nextToShow(SPLASH);
        if (network != null) {
            // A splash that fails calls showSplash again, and the show marks move that call on to
            // the next network.
            sAdapters.get(network).showSplash(params(network, SPLASH, positionName));
        }
    }

    /**
     * A full-screen ad closed: the next show starts from the first network again.
     */
    public static void adClose(String type) {
        LogInfo.info("adClose " + type);
        resetTryShow(null, type);
    }
}
