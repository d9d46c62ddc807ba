/*
 * Loads native ads from the OPPO ad SDK for three slots (interstitial, banner and splash) and
 * hands them to display code or back to AgentBridge. Interstitial and splash items are kept in
 * static fields, and their static getters return each item once and clear it. A banner runs as a
 * cycle: showBanner stores the slot config, loadBannerAD fetches an ad, showBannerAD draws it and
 * schedules a reload on bannerHandler 30 seconds later, and destroyBanner or the close button ends
 * the cycle. mAdSid and mPositionName are shared by all three slots, so each cache or show call
 * overwrites the values the others count against.
 */
package com.obnorex.merge.agent.oppo;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.androidquery.AQuery;
import com.minigame.lib_oppo.R;
import com.oppo.mobad.api.InitParams;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.agent.oppo.activityo.NativeInterstitialActivity;
import com.obnorex.merge.agent.oppo.activityo.NativeSplashActivity;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Any load failure or empty result is passed to AgentBridge for the same slot, so another source
 * can take over.
 */
public class CacheOppoNativeUtil implements CacheAdUtil {

    /**
     * Static so the interstitial screen can reach it through getInterstitialCallback; each
     * showInterstitial call replaces it.
     */
    static InterstitialCallback interstitialCallback;
    static INativeAdData mInterstitialINativeAdData;
    private boolean mTryCache;
    private boolean mTryShow;
    /**
     * Overwritten by cacheInterstitialAd, showBanner and showSplash, and read later by the
     * counters and intent extras, so the most recent call decides which sid is counted.
     */
    String mAdSid;
    String mPositionName;
    FrameLayout mWrapBanner;
    ViewGroup mFrameLayout;
    /**
     * Null whenever no banner cycle is running; it carries only a message with what = 1, which
     * means "reload the banner".
     */
    Handler bannerHandler;
    String mBannerCodeId;
    NativeAd mBannerNativeAd;
    private static INativeAdData mSplashAdItem;
    private NativeAd mSplashNativeAd;
    private JSONObject mSplashConfig;

    /**
     * Hand-off read: a second call returns null until another interstitial loads, and
     * hasInterstitialCache turns false right after the first.
     */
    public static INativeAdData getAdInterstitialItem() {
        INativeAdData item = mInterstitialINativeAdData;
        mInterstitialINativeAdData = null;
        return item;
    }

    public static InterstitialCallback getInterstitialCallback() {
        return interstitialCallback;
    }

    /**
     * Same one-shot hand-off as getAdInterstitialItem, for the item stored by the splash listener.
     */
    public static INativeAdData getSplashAdItem() {
        INativeAdData item = mSplashAdItem;
        mSplashAdItem = null;
        return item;
    }

    @Override
    public void cacheBanner(JSONObject config) {

    }

    @Override
    public void cacheInterstitialAd(final JSONObject config) {
        LogInfo.info("cache oppo native interstitial");
        // org.json's optString returns an empty string for a missing key, so a config without
        // codeId still reaches the SDK.
        final String codeId = config.optString("codeId");
        mAdSid = config.optString("adSid");
        // The ad object is built and loaded on the UI thread, where the request is counted.
        SdkInfo.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NativeAd nativeAd = new NativeAd(SdkInfo.getActivity(), codeId, new INativeAdListener() {
                    @Override
                    public void onAdSuccess(List<INativeAdData> list) {
                        // Only the first item of the result is kept. An empty or null list is
                        // treated as a failure and goes back to AgentBridge for another cache
                        // attempt.
                        if (list != null && list.size() > 0) {
                            mInterstitialINativeAdData = list.get(0);
                            LogInfo.info("oppo native interstitial load success");
                            AdOperateManager.getInstance().countFill(mAdSid);
                            AgentBridge.resetTryCache("oppoNative", "Interstitial");
                        } else {
                            LogInfo.error("oppo native interstitial ad is null");
                            AgentBridge.cacheAd("oppoNative", "Interstitial");
                        }
                    }

                    @Override
                    public void onAdFailed(NativeAdError nativeAdError) {
                        LogInfo.error("oppo native interstitial ad fail:" + nativeAdError.code + " " + nativeAdError.msg);
                        AgentBridge.cacheAd("oppoNative", "Interstitial");
                    }

                    // Only logs here: neither a retry nor a fallback starts from this callback.
                    @Override
                    public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                        LogInfo.error("oppo native interstitial ad error:" + nativeAdError.code + " " + nativeAdError.msg);
                    }
                });
                // The request is counted before loadAd, so a load that throws is still counted.
                AdOperateManager.getInstance().countRequest(mAdSid);
                nativeAd.loadAd();
            }
        });
    }

    @Override
    public void cacheMessageAd(JSONObject config) {

    }

    @Override
    public void cacheRewardVideo(JSONObject config) {

    }

    @Override
    public void destroyBanner() {
        // Drops the pending reload. Clearing the field also stops showBannerAD from scheduling
        // another one.
        if (bannerHandler != null) {
            bannerHandler.removeMessages(1);
        }
        bannerHandler = null;
    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public boolean hasBannerCache() {
        // Always true: banners are fetched at show time, not cached ahead.
        return true;
    }

    @Override
    public boolean hasInterstitialCache() {
        return mInterstitialINativeAdData != null;
    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public boolean hasRewardVideoCache() {
        return false;
    }

    @Override
    public void init(JSONObject config) {
        // The init flag is shared with CacheOppoUtil, so the SDK is initialised once for both. It
        // is set before the UI-thread task runs, so a second call returns even if that first init
        // has not executed yet.
        if (!CacheOppoUtil.mHasInit) {
            CacheOppoUtil.mHasInit = true;
            final String appId = config.optString("appId");
            SdkInfo.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    InitParams initParams = new InitParams.Builder().build();
                    MobAdManager.getInstance().init(SdkInfo.getActivity(), appId, initParams);
                }
            });
        }
    }

    /**
     * The NativeAd is created with the first codeId passed in. Later calls, including each
     * 30-second reload, call loadAd again on that same object.
     */
    public void loadBannerAD(String codeId) {
        if (mBannerNativeAd == null) {
            mBannerNativeAd = new NativeAd(SdkInfo.getActivity(), codeId, new INativeAdListener() {
                @Override
                public void onAdError(NativeAdError adError, INativeAdData data) {
                    LogInfo.error("oppo native banner error:" + adError.code + " " + adError.msg);
                }

                @Override
                public void onAdFailed(NativeAdError adError) {
                    LogInfo.error("oppo native banner load fail:" + adError.code + " " + adError.msg);
                    // Passes the banner slot back to AgentBridge with the position and container
                    // saved by showBanner.
                    AgentBridge.showBanner(mPositionName, mFrameLayout);
                }

                @Override
                public void onAdSuccess(List<INativeAdData> data) {
                    if (data != null && data.size() > 0) {
                        AdOperateManager.getInstance().countFill(mAdSid);
                        AgentBridge.resetTryShow("oppoNative", "Banner");
                        // Success is counted as a fill before drawing, so an item that
                        // showBannerAD rejects as invalid is still counted as filled.
                        showBannerAD(data.get(0));
                    } else {
                        LogInfo.error("oppo native banner ad is null");
                        AgentBridge.showBanner(mPositionName, mFrameLayout);
                    }
                }
            });
        }
        mBannerNativeAd.loadAd();
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public void setTryShow(boolean tryShow) {
        mTryShow = tryShow;
    }

    @Override
    public void showBanner(JSONObject config, ViewGroup frameLayout, FrameLayout wrapBanner) {
        mFrameLayout = frameLayout;
        mWrapBanner = wrapBanner;
        mBannerCodeId = config.optString("codeId");
        mPositionName = config.optString("positionName");
        mAdSid = config.optString("adSid");
        // A new handler is made on every showBanner, after destroyBanner cancels the old one's
        // pending reload. Any message it receives triggers updateBanner, which loads a new banner.
        destroyBanner();
        // Built on the main looper, so updateBanner and the SDK load it starts run on the UI
        // thread.
        bannerHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                updateBanner();
            }
        };
        AdOperateManager.getInstance().countRequest(mAdSid);
        loadBannerAD(mBannerCodeId);
    }

    public void showBannerAD(final INativeAdData data) {
        // Returning here skips the reload below, so an invalid ad stops the banner cycle until
        // showBanner is called again.
        if (data == null || !data.isAdValid()) {
            return;
        }
        LogInfo.info("oppo native banner show type:" + data.getTitle() + " " + data.getDesc());
        if (SdkInfo.getActivity() == null) {
            return;
        }
        if (bannerHandler != null) {
            // Schedules the next reload 30 000 ms (30 s) ahead. The handler then calls
            // updateBanner, and its success path comes back here, repeating every 30 s until
            // destroyBanner or close.
            bannerHandler.sendEmptyMessageDelayed(1, 30000);
        }
        View bannerLayout = SdkInfo.getActivity().getLayoutInflater().inflate(R.layout.activity_native_text_icon_512_512_banner, null);
        // Clearing the wrapper first leaves only one banner view inside it after each reload.
        mWrapBanner.removeAllViews();
        mWrapBanner.addView(bannerLayout);
        AQuery aq = new AQuery(bannerLayout);
        View view = bannerLayout.findViewById(R.id.native_ad_container);
        view.setVisibility(View.VISIBLE);
        //原生广告中广告相关信息
        if (data.getIconFiles() != null && data.getIconFiles().size() > 0) {
            INativeAdFile file = data.getIconFiles().get(0);
            // AQuery's image(url, memCache, fileCache): this loads the icon with the file cache
            // only.
            aq.id(R.id.icon_iv).image(file.getUrl(), false, true);
        }
        if (data.getLogoFile() != null) {
            aq.id(R.id.logo_iv).image(data.getLogoFile().getUrl(), false, true);
        }

        // Null texts from the SDK become empty strings, so old text from an earlier banner is not
        // left showing.
        aq.id(R.id.title_tv).text(data.getTitle() != null ? data.getTitle() : "");
        aq.id(R.id.desc_tv).text(data.getDesc() != null ? data.getDesc() : "");
        aq.id(R.id.action_bn).text(data.getClickBnText() != null ? data.getClickBnText() : "").clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and the whole container both report the click to the SDK and count it
                // against the current position and sid.
                data.onAdClick(v);
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
            }
        });
        aq.id(R.id.native_ad_container).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                data.onAdClick(v);
                AdOperateManager.getInstance().countClick(mPositionName,mAdSid);
            }
        });
        aq.id(R.id.close_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending reload so a hidden banner is not reloaded. The handler
                // itself stays set, so a later showBannerAD would schedule again.
                if (bannerHandler != null) {
                    bannerHandler.removeMessages(1);
                }
                SdkManager.hideBanner();
            }
        });

        //广告展示曝光
        LogInfo.info("bannerLayout isShown:" + bannerLayout.findViewById(R.id.native_ad_container).isShown());
        // The impression is reported on the container view after it is attached to the wrapper.
        data.onAdShow(bannerLayout.findViewById(R.id.native_ad_container));
        AdOperateManager.getInstance().countShow(mPositionName,mAdSid);
    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        LogInfo.info("show oppo native interstitial");
        // No cache check is done here, and the adSid sent is whatever the last cache or show call
        // stored.
        mPositionName = positionName;
        interstitialCallback = callback;
        Intent intent = new Intent(SdkInfo.getActivity(),NativeInterstitialActivity.class);
        intent.putExtra("positionName",mPositionName);
        intent.putExtra("adSid",mAdSid);
        SdkInfo.getActivity().startActivity(intent);

    }

    @Override
    public void showMessageAd(JSONObject config, FrameLayout wrapMessage, MessageCallback messageCallback) {

    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {

    }

    @Override
    public void showSplash(final JSONObject config) {
        // codeId only matters on the first call, when the NativeAd is created.
        String codeId = config.optString("codeId");
        mAdSid = config.optString("adSid");
        mPositionName = config.optString("positionName");
        mSplashConfig = config;
        AdOperateManager.getInstance().countRequest(mAdSid);
        if (mSplashNativeAd == null) {
            // The ad is built with the first call's codeId. Later showSplash calls reload it, and
            // on success the listener reads the latest call's config from mSplashConfig.
            mSplashNativeAd = new NativeAd(SdkInfo.getActivity(), codeId, new INativeAdListener() {
                @Override
                public void onAdSuccess(List<INativeAdData> list) {
                    if (list != null && list.size() > 0) {
                        mSplashAdItem = list.get(0);
                        mPositionName = mSplashConfig.optString("positionName");
                        mAdSid = mSplashConfig.optString("adSid");
                        String appId = mSplashConfig.optString("appId");
                        String codeId = mSplashConfig.optString("codeId");
                        AdOperateManager.getInstance().countFill(mAdSid);

                        LogInfo.info("show oppo native splash");
                        Intent intent = new Intent(SdkInfo.getActivity(), NativeSplashActivity.class);
                        intent.putExtra("app_id", appId);
                        intent.putExtra("pos_id", codeId);
                        intent.putExtra("positionName", mPositionName);
                        intent.putExtra("adSid", mAdSid);
                        SdkInfo.getActivity().startActivity(intent);

                    } else {
                        LogInfo.error("oppo native splash ad is null");
                        // Empty result: the splash slot goes back to AgentBridge under the current
                        // position name.
                        AgentBridge.showSplash(mPositionName);
                    }

                }

                @Override
                public void onAdFailed(NativeAdError nativeAdError) {
                    LogInfo.error("oppo native splash ad fail:" + nativeAdError.code + " " + nativeAdError.msg);
                    AgentBridge.showSplash(mPositionName);
                }

                @Override
                public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                    LogInfo.error("oppo native splash ad error:" + nativeAdError.code + " " + nativeAdError.msg);
                }
            });
        }
        mSplashNativeAd.loadAd();
    }

    /**
     * Run by bannerHandler for each reload, reusing the code id and sid stored by the last
     * showBanner.
     */
    public void updateBanner() {
        LogInfo.info("updateBanner");
        AdOperateManager.getInstance().countRequest(mAdSid);
        loadBannerAD(mBannerCodeId);
    }
}
