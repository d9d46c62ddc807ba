/*
 * The game's hooks for one reward video: its show, click, reward, completion, failure and close.
 */
package com.obnorex.merge;

/**
 * Handed in by the game for a reward video show.
 */
public interface RewardVideoCallback {
    void onAdShow();

    void onAdClick();

    void onReward(String positionName, String rewardName, int amount);

    void onVideoComplete();

    void onFail(String msg);

    void onAdClose();
}
