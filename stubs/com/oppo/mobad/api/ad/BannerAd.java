// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.oppo.mobad.api.StandIn;
import com.oppo.mobad.api.listener.IBannerAdListener;

/**
 * A plain banner view: a tap on the ad is a click, its close control (or destroyAd) closes it.
 */
public class BannerAd {
    private final Activity mActivity;
    private final String mPosId;
    private IBannerAdListener mListener;
    private View mAdView;

    public BannerAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
    }

    public void setAdListener(IBannerAdListener listener) {
        mListener = listener;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = StandIn.adView(mActivity, mPosId, v -> mListener.onAdClick(),
                    v -> mListener.onAdClose());
        }
        return mAdView;
    }

    public void loadAd() {
        StandIn.load(mPosId, (code, msg) -> {
            if (code == 0) {
                mListener.onAdReady();
                mListener.onAdShow();
            } else {
                mListener.onAdFailed(msg);
            }
        });
    }

    public void destroyAd() {
        mListener.onAdClose();
    }
}
