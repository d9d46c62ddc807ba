// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api;

public class InitParams {

    public static class Builder {
        public InitParams build() {
            return new InitParams();
        }
    }
}
