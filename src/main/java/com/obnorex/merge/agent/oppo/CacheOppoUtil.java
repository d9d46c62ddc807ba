/*
 * Adapts the ad SDK's rewarded video, interstitial, banner and splash ads to the CacheAdUtil
 * interface, while message ads are left as empty methods. Cache methods build the SDK ad object on
 * the UI thread and call loadAd. Show methods display an ad that is already loaded and pass its
 * events to the caller's callback. The SDK listeners report requests, fills, shows and clicks to
 * AdOperateManager and signal load results to AgentBridge. mPositionName and mAdSid are shared by
 * every ad type and rewritten by each call, so a listener counts under whichever values were set
 * most recently.
 */
package com.obnorex.merge.agent.oppo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.oppo.mobad.api.InitParams;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.BannerAd;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.ad.RewardVideoAd;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.agent.oppo.activityo.SplashActivity;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

public class CacheOppoUtil implements CacheAdUtil {
    /**
     * Written by showSplash, showInterstitial, showRewardVideo and showBanner, and read by
     * listeners only when an event fires.
     */
    String mPositionName;
    /**
     * Every cache and show call overwrites this, so a rewarded video event that arrives after an
     * interstitial cache call is counted under the interstitial's adSid.
     */
    String mAdSid;
    /**
     * Static, so SDK initialization runs once per process even when there are several instances.
     */
    static boolean mHasInit = false;
    /**
     * Set only by showRewardVideo, so events from a video loaded before any show call are dropped
     * by the null checks.
     */
    RewardVideoCallback rewardCallback;
    RewardVideoAd mRewardVideoAd;

    private static final String REWARD_SCENE_PLAY_COMPLETE_TIPS = "视频播放完成可以获取奖励";
    private static final String REWARD_SCENE_INSTALL_COMPLETE_TIPS = "应用安装完成可以获取奖励";
    private static final String REWARD_SCENE_LAUNCH_APP_TIPS = "应用安装完成点击打开可以获取奖励";

    /**
     * Stored for callers through getTryCache and setTryCache; nothing in this class reads it.
     */
    private boolean mTryCache;

    private boolean mTryShow;

    InterstitialCallback interstitialCallback;
    InterstitialAd mInterstitialAd;
    /**
     * True only from the SDK's onAdReady until the next showInterstitial or cacheInterstitialAd
     * call.
     */
    boolean hasInterstitialCache;

    BannerAd mBannerAd;
    ViewGroup mFrameLayout;
    FrameLayout mWrapBanner;

    /**
     * Marks a banner close caused by destroyBanner rather than by the user. Each new banner clears
     * it, so a later user close clears the banner slot again.
     */
    private boolean triggerDestroy = false;

    @Override
    public void cacheBanner(JSONObject jsonObject) {

    }

    /**
     * The flag is set before destroyAd so that a close the SDK reports during destroy does not
     * clear the banner slot in AgentBridge. The banner field is not nulled afterwards, so a second
     * call runs destroyAd again on the same object.
     */
    @Override
    public void destroyBanner() {
        LogInfo.info("destroy oppo mBanner:" + mBannerAd);
        if (mBannerAd != null) {
            triggerDestroy = true;
            LogInfo.info("triggerDestroy:" + triggerDestroy);
            mBannerAd.destroyAd();
        }
    }

    /**
     * The ids are read on the caller's thread, and the ad is built and loaded on the UI thread.
     * Each call replaces mRewardVideoAd and its listener.
     */
    @Override
    public void cacheRewardVideo(JSONObject jsonObject) {
        final String posId = jsonObject.optString("codeId");
        mAdSid = jsonObject.optString("adSid");
        SdkInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardVideoAd = new RewardVideoAd(SdkInfo.getActivity(), posId, new IRewardVideoAdListener() {
                    @Override
                    public void onAdSuccess() {
                        AdOperateManager.getInstance().countFill(mAdSid);
                        AgentBridge.resetTryCache("oppo", "RVideo");
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        // A failed load is passed to AgentBridge.cacheAd with this network and ad
                        // type, which are the same pair that a successful load uses for
                        // resetTryCache.
                        AgentBridge.cacheAd("oppo", "RVideo");
                    }

                    @Override
                    public void onAdClick(long time) {
                        if (rewardCallback != null) {
                            rewardCallback.onAdClick();
                        }
                    }

                    @Override
                    public void onLandingPageOpen() {

                    }

                    @Override
                    public void onLandingPageClose() {

                    }

                    @Override
                    public void onReward(Object... objects) {
                        if (rewardCallback != null) {
                            // The SDK's reward arguments are ignored, and the caller always
                            // receives the label "reward" with amount 1.
                            rewardCallback.onReward(mPositionName, "reward", 1);
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        if (rewardCallback != null) {
                            rewardCallback.onAdShow();
                        }
                        // The show is counted on video start and not on load, under the position
                        // name set by the latest show call.
                        AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        if (rewardCallback != null) {
                            rewardCallback.onVideoComplete();
                        }
                    }

                    @Override
                    public void onVideoPlayError(String msg) {
                        if (rewardCallback != null) {
                            rewardCallback.onFail(msg);
                        }
                    }

                    @Override
                    public void onVideoPlayClose(long time) {
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    }
                });
                // 3000 is passed to the SDK as the fetch timeout.
                RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                        .setFetchTimeout(3000).build();

                AdOperateManager.getInstance().countRequest(mAdSid);
                mRewardVideoAd.loadAd(params);
            }
        });
    }

    @Override
    public void cacheMessageAd(JSONObject jsonObject) {

    }

    @Override
    public void init(JSONObject jsonObject) {
        // The flag is set before the Runnable is posted, so a second init that arrives before the
        // UI thread runs it does not initialize again. If the SDK init fails, the flag still stays
        // true.
        if (!mHasInit) {
            mHasInit = true;
            final String appId = jsonObject.optString("appId");
            SdkInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InitParams initParams = new InitParams.Builder().build();
                    MobAdManager.getInstance().init(SdkInfo.getActivity(), appId, initParams);
                }
            });
        }
    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean tryShow) {
        mTryShow = tryShow;
    }

    /**
     * Nothing is loaded here: the ids travel as Intent extras to SplashActivity, and only the
     * request is counted before that activity starts.
     */
    @Override
    public void showSplash(JSONObject jsonObject) {
        mPositionName = jsonObject.optString("positionName");
        mAdSid = jsonObject.optString("adSid");
        String appId = jsonObject.optString("appId");
        String posId = jsonObject.optString("codeId");
        AdOperateManager.getInstance().countRequest(mAdSid);
        LogInfo.info("show oppo splash");
        Intent intentSplash = new Intent(SdkInfo.getActivity(), SplashActivity.class);
        intentSplash.putExtra("app_id", appId);
        intentSplash.putExtra("pos_id", posId);
        intentSplash.putExtra("positionName", mPositionName);
        intentSplash.putExtra("adSid", mAdSid);
        SdkInfo.getActivity().startActivity(intentSplash);
    }

    /**
     * With no ready ad, the callback is stored but nothing is shown and no callback fires. The
     * flag is cleared before showAd so that a repeated call cannot show the same ad twice.
     */
    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        mPositionName = positionName;
        interstitialCallback = callback;
        if (mInterstitialAd != null && hasInterstitialCache) {
            hasInterstitialCache = false;
            mInterstitialAd.showAd();
        }
    }

    @Override
    public boolean hasInterstitialCache() {
        // False before the first cache call, while a load is pending, and after the ad has been
        // shown.
        return mInterstitialAd != null && hasInterstitialCache;
    }

    @Override
    public void cacheInterstitialAd(JSONObject jsonObject) {
        final String posId = jsonObject.optString("codeId");
        mAdSid = jsonObject.optString("adSid");
        SdkInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on the UI thread immediately before the replacement object is built, so
                // the ready state of the old ad cannot carry over.
                hasInterstitialCache = false;
                mInterstitialAd = new InterstitialAd(SdkInfo.getActivity(), posId);
                mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                    @Override
                    public void onAdShow() {
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdShow();
                        }
                        AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
                    }

                    @Override
                    public void onAdClose() {
                        // On close, the no-argument AgentBridge.cacheAd is called first, then
                        // adClose, and only then the caller's onAdClosed.
                        AgentBridge.cacheAd();
                        AgentBridge.adClose("Interstitial");
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdReady() {
                        // Only onAdReady makes hasInterstitialCache true. Each new ad object
                        // starts it false, so a failed or pending load is not reported cached.
                        hasInterstitialCache = true;
                        AdOperateManager.getInstance().countFill(mAdSid);

                        AgentBridge.resetTryCache("oppo", "Interstitial");
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        // A load failure goes to the last callback passed to showInterstitial,
                        // which may belong to an earlier show.
                        if (interstitialCallback != null) {
                            interstitialCallback.onFail(msg);
                        }
                        AgentBridge.cacheAd("oppo", "Interstitial");
                    }

                    @Override
                    public void onAdClick() {
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClicked();
                        }
                        AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
                    }
                });
                AdOperateManager.getInstance().countRequest(mAdSid);
                mInterstitialAd.loadAd();
            }
        });
    }

    /**
     * Does nothing if the video is missing or not yet ready.
     */
    public void playVideo() {
        if (mRewardVideoAd != null && mRewardVideoAd.isReady()) {
            mRewardVideoAd.showAd();
        }
    }

    /**
     * Keeps its previous value when the scene is outside 1 to 3. For example, scene 4 leaves the
     * last tip, or null on first use, and because 4 is not 1 the dialog still opens with that
     * message.
     */
    private String mRewardTips;

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        if (mRewardVideoAd != null && mRewardVideoAd.isReady()) {
            // reward scene: 1 = play complete, 2 = install complete, 3 = launch app
            switch (mRewardVideoAd.getRewardScene()) {
                case 1:
                    mRewardTips = REWARD_SCENE_PLAY_COMPLETE_TIPS;
                    break;
                case 2:
                    mRewardTips = REWARD_SCENE_INSTALL_COMPLETE_TIPS;
                    break;
                case 3:
                    mRewardTips = REWARD_SCENE_LAUNCH_APP_TIPS;
                    break;
                default:
                    break;
            }
            // Scene 1 plays at once. Every other scene first asks for confirmation in a dialog
            // that cannot be cancelled by tapping outside it.
            if (mRewardVideoAd.getRewardScene() == 1) {
                playVideo();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(SdkInfo.getActivity()).setCancelable(false)
                        .setTitle("获取奖励提示").setMessage(mRewardTips).setPositiveButton("播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // playVideo checks isReady again, so the video only plays if it is
                                // still ready when the button is pressed.
                                playVideo();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog and sends nothing to the reward
                                // callback.
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }

    }

    @Override
    public boolean hasRewardVideoCache() {
        return mRewardVideoAd != null && mRewardVideoAd.isReady();
    }

    /**
     * Unlike the other types, a banner is built and loaded at show time. Its view is added to
     * wrapBanner before loadAd, and nothing is added if getAdView returns null.
     */
    @Override
    public void showBanner(JSONObject jsonObject, ViewGroup frameLayout,
                           FrameLayout wrapBanner) {
        mFrameLayout = frameLayout;
        mWrapBanner = wrapBanner;
        mPositionName = jsonObject.optString("positionName");
        mAdSid = jsonObject.optString("adSid");
        String posId = jsonObject.optString("codeId");

        AdOperateManager.getInstance().countRequest(mAdSid);

        // Cleared for each new banner so that a close of this banner that does not come from
        // destroyBanner clears the slot.
        triggerDestroy = false;
        mBannerAd = new BannerAd(SdkInfo.getActivity(), posId);
        mBannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdReady() {
                AdOperateManager.getInstance().countFill(mAdSid);
                // A banner fill resets the try-show flag through AgentBridge, whereas the rewarded
                // video and interstitial fills reset the try-cache flag.
                AgentBridge.resetTryShow("oppo", "Banner");
            }

            @Override
            public void onAdShow() {
                AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdClick() {
                AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }

            @Override
            public void onAdClose() {
                LogInfo.info("oppo banner closed");
                // Only a close that did not come from destroyBanner tells AgentBridge to clear the
                // banner.
                if (!triggerDestroy) {
                    AgentBridge.clearBanner();
                }
            }
        });
        View adView = mBannerAd.getAdView();
        if (adView != null) {
            mWrapBanner.addView(adView);
        }
        mBannerAd.loadAd();
    }

    @Override
    public boolean hasBannerCache() {
        // Always true because showBanner loads its own ad, so there is never a cache to wait for.
        return true;
    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public void showMessageAd(JSONObject jsonObject, FrameLayout wrapMessage,
                              MessageCallback messageCallback) {

    }

    @Override
    public boolean hasMessageCache() {
        // Always false, matching the empty message ad methods.
        return false;
    }
}
