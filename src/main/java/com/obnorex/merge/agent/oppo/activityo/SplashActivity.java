/*
 * Hosts an OPPO SplashAd for the pos_id extra and reports its events under the positionName and
 * adSid extras: a show counts a fill and a show, and a click counts a click. When the ad is
 * dismissed, AgentBridge's show marks are cleared and the activity finishes. When the ad fails,
 * AgentBridge is asked for another network's splash before the activity finishes.
 */
package com.obnorex.merge.agent.oppo.activityo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.oppo.mobad.api.ad.SplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;

/**
 * Shows the OPPO splash ad for the pos_id extra, counting under the positionName and adSid extras.
 * It finishes when the ad is dismissed, or hands the splash back to AgentBridge when it fails.
 */
public class SplashActivity extends Activity implements ISplashAdListener {
  private SplashAd mSplashAd;

  String mPositionName;
  String mAdSid;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPositionName = getIntent().getStringExtra("positionName");
    mAdSid = getIntent().getStringExtra("adSid");
    // The activity is both the ad's host and its listener.
    mSplashAd = new SplashAd(this, getIntent().getStringExtra("pos_id"), this);
  }

  @Override protected void onDestroy() {
    if (mSplashAd != null) {
      // The ad is released with the activity, however the activity ends.
      mSplashAd.destroyAd();
    }
    super.onDestroy();
  }

  @Override public void onAdShow() {
    AdOperateManager.getInstance().countFill(mAdSid);
    AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
  }

  @Override public void onAdClick() {
    AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
  }

  @Override public void onAdDismissed() {
    AgentBridge.adClose("Splash");
    finish();
  }

  @Override public void onAdFailed(String msg) {
    LogInfo.error("oppo splash ad fail:" + msg);
    // This network still carries its show mark, so AgentBridge picks the next network, or clears
    // the marks when none is left.
    AgentBridge.showSplash(mPositionName);
    finish();
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {

    // Consuming the back key keeps the splash on screen until the ad is dismissed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}
