package com.obnorex.merge;

/**
 * Handed in by the game for a message ad. The OPPO adapters show no message ads.
 */
public interface MessageCallback {
}
