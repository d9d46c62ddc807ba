// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.listener;

import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.List;

public interface INativeAdListener {
    void onAdSuccess(List<INativeAdData> list);

    void onAdFailed(NativeAdError nativeAdError);

    void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData);
}
