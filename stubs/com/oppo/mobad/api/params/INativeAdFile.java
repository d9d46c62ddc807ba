// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
