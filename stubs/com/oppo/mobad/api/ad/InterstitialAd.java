// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;

import com.oppo.mobad.api.StandIn;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Shows the ad in a plain dialog: a tap on the ad is a click, its close control closes it.
 */
public class InterstitialAd {
    private final Activity mActivity;
    private final String mPosId;
    private IInterstitialAdListener mListener;

    public InterstitialAd(Activity activity, String posId) {
        mActivity = activity;
        mPosId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        StandIn.load(mPosId, (code, msg) -> {
            if (code == 0) {
                mListener.onAdReady();
            } else {
                mListener.onAdFailed(msg);
            }
        });
    }

    public void showAd() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setCancelable(false);
        dialog.setContentView(StandIn.adView(mActivity, mPosId, v -> mListener.onAdClick(), v -> {
            dialog.dismiss();
            mListener.onAdClose();
        }));
        dialog.show();
        mListener.onAdShow();
    }
}
