// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.ad;

import android.content.Context;

import com.oppo.mobad.api.StandIn;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;
import com.oppo.mobad.api.params.RewardVideoAdParams;

/**
 * Ready after a fill until shown; a show plays no video and reports start, completion, reward and
 * close at once.
 */
public class RewardVideoAd {
    private static int sRewardScene = 1;
    private final String mPosId;
    private final IRewardVideoAdListener mListener;
    private boolean mReady;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    /**
     * For a test's own call only: the scene that getRewardScene answers (1 unless set).
     */
    public static void setRewardScene(int rewardScene) {
        sRewardScene = rewardScene;
    }

    public void loadAd(RewardVideoAdParams params) {
        StandIn.load(mPosId, (code, msg) -> {
            if (code == 0) {
                mReady = true;
                mListener.onAdSuccess();
            } else {
                mListener.onAdFailed(msg);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public int getRewardScene() {
        return sRewardScene;
    }

    public void showAd() {
        mReady = false;
        mListener.onVideoPlayStart();
        mListener.onVideoPlayComplete();
        mListener.onReward();
        mListener.onVideoPlayClose(0);
    }
}
