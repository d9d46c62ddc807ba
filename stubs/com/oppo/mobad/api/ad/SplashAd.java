// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.oppo.mobad.api.StandIn;
import com.oppo.mobad.api.listener.ISplashAdListener;

/**
 * Loads on creation and, once filled, shows the ad over the activity; it is dismissed after five
 * seconds or by its close control.
 */
public class SplashAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ISplashAdListener mListener;
    private final Runnable mDismiss;

    public SplashAd(final Activity activity, final String posId, ISplashAdListener listener) {
        mListener = listener;
        mDismiss = () -> {
            mHandler.removeCallbacksAndMessages(null);
            mListener.onAdDismissed();
        };
        StandIn.load(posId, (code, msg) -> {
            if (code == 0) {
                activity.setContentView(StandIn.adView(activity, posId, v -> mListener.onAdClick(),
                        v -> mDismiss.run()));
                mListener.onAdShow();
                mHandler.postDelayed(mDismiss, 5000);
            } else {
                mListener.onAdFailed(msg);
            }
        });
    }

    public void destroyAd() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
