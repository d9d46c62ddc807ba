/*
 * The game's hooks for an interstitial's show, click, close and failure.
 */
package com.obnorex.merge;

/**
 * Handed in by the game for an interstitial show.
 */
public interface InterstitialCallback {
    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onFail(String msg);
}
