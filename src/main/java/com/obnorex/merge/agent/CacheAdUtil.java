/*
 * AgentBridge drives each ad network through this contract. It sets and reads the try-cache and
 * try-show marks to choose networks, asks for loads, checks caches and forwards shows. A failed
 * load is reported back through AgentBridge.cacheAd(network, type).
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;

import org.json.JSONObject;

/**
 * One ad network's adapter, created and driven by AgentBridge. Each JSONObject is the network's
 * entry for the ad type, plus "appId" and "positionName".
 */
public interface CacheAdUtil {
    /**
     * Receives the network's whole config entry, with its name, appId and type objects.
     */
    void init(JSONObject jsonObject);

    boolean getTryCache();

    void setTryCache(boolean tryCache);

    boolean getTryShow();

    void setTryShow(boolean tryShow);

    void cacheInterstitialAd(JSONObject jsonObject);

    boolean hasInterstitialCache();

    void showInterstitial(String positionName, InterstitialCallback callback);

    void cacheRewardVideo(JSONObject jsonObject);

    boolean hasRewardVideoCache();

    void showRewardVideo(String positionName, RewardVideoCallback callback);

    void cacheBanner(JSONObject jsonObject);

    boolean hasBannerCache();

    /**
     * wrapBanner is already a child of the container when this is called.
     */
    void showBanner(JSONObject jsonObject, ViewGroup frameLayout, FrameLayout wrapBanner);

    /**
     * clearBanner calls this before it removes the wrap.
     */
    void destroyBanner();

    void showSplash(JSONObject jsonObject);

    void cacheMessageAd(JSONObject jsonObject);

    boolean hasMessageCache();

    void showMessageAd(JSONObject jsonObject, FrameLayout wrapMessage, MessageCallback messageCallback);

    void destroyMessageAd();
}
