// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.oppo.mobad.api.StandIn;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.Collections;
import java.util.List;

/**
 * Fills one ad made from the posId; its files point at a local path, so nothing is fetched.
 */
public class NativeAd {
    private final String mPosId;
    private final INativeAdListener mListener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAd() {
        StandIn.load(mPosId, (code, msg) -> {
            if (code == 0) {
                mListener.onAdSuccess(Collections.<INativeAdData>singletonList(new Data()));
            } else {
                mListener.onAdFailed(new NativeAdError(code, msg));
            }
        });
    }

    public void destroyAd() {
    }

    private class Data implements INativeAdData {
        private final INativeAdFile mFile = () -> "/" + mPosId + ".png";

        @Override
        public boolean isAdValid() {
            return true;
        }

        @Override
        public String getTitle() {
            return StandIn.title(mPosId);
        }

        @Override
        public String getDesc() {
            return "About " + mPosId;
        }

        @Override
        public String getClickBnText() {
            return "Open " + mPosId;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.singletonList(mFile);
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.singletonList(mFile);
        }

        @Override
        public INativeAdFile getLogoFile() {
            return mFile;
        }

        @Override
        public void onAdShow(View view) {
            if (view == null) {
                mListener.onAdError(new NativeAdError(3, "no view to show the ad on"), this);
            }
        }

        @Override
        public void onAdClick(View view) {
        }
    }
}
