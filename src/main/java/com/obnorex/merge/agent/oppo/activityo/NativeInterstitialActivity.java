/*
 * Shows a full-screen native interstitial built from an ad item taken from CacheOppoNativeUtil
 * rather than one loaded here. onCreate reads the position id, position name and ad sid from the
 * intent, then posts a message whose handler calls showAd. showAd fills the image, logo, title,
 * description and buttons through AQuery, reports the show to the ad SDK and AdOperateManager, and
 * notifies the shared InterstitialCallback. Clicks go through adClick or the click button, and
 * closing goes through close, each reporting to the same counters or callback.
 */
package com.obnorex.merge.agent.oppo.activityo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.minigame.lib_oppo.R;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.oppo.CacheOppoNativeUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;

import java.util.List;

public class NativeInterstitialActivity extends Activity implements INativeAdListener {
  private static final String TAG = NativeInterstitialActivity.class.getSimpleName();
  /**
   * Ad position id from the intent extra pos_id; it is only read when constructing mNativeAd in
   * initData.
   */
  String posId;
  private NativeAd mNativeAd;
  /**
   * The ad being displayed; showAd overwrites it with the cached interstitial item, and both click
   * paths read it.
   */
  private INativeAdData mINativeAdData;
  private AQuery mAQuery;

  String mPositionName;
  String mAdSid;

  /**
   * Built during field initialisation on the activity's main thread, so showAd runs on the UI
   * thread; any message triggers it, whatever its what value.
   */
  Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      showAd();
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_native_text_img_320_210_interstitial);
    // A touch outside the window does not finish the activity, so leaving depends on the close
    // button.
    setFinishOnTouchOutside(false);
    posId = getIntent().getStringExtra("pos_id");
    mPositionName = getIntent().getStringExtra("positionName");
    mAdSid = getIntent().getStringExtra("adSid");
    initView();
    // Delayed by 100 ms so showAd runs only after onCreate has returned.
    handler.sendEmptyMessageDelayed(1, 100);
  }

  @Override protected void onDestroy() {
    // mNativeAd is only assigned in initData, so it may still be null here.
    if (mNativeAd != null) {
      mNativeAd.destroyAd();
    }
    super.onDestroy();
  }

  private void initView() {
    mAQuery = new AQuery(this);
  }

  private void initData() {
    // 初始化广告对象
    mNativeAd = new NativeAd(this, posId, this);
  }

  /**
   * Keeps only the first returned ad; a null or empty list leaves the current item unchanged.
   */
  @Override public void onAdSuccess(List<INativeAdData> ads) {
    if (ads != null && ads.size() > 0) {
      mINativeAdData = ads.get(0);
    }
  }

  @Override public void onAdFailed(NativeAdError adError) {
    Toast.makeText(this, "加载原生广告失败," + "错误码：" + adError.toString(), Toast.LENGTH_LONG).show();
  }

  @Override public void onAdError(NativeAdError adError, INativeAdData iNativeAdData) {
    Toast.makeText(this, "调用原生广告统计方法出错," + "错误码：" + adError.toString(), Toast.LENGTH_LONG).show();
  }

  //跳转详情
  public void adClick(View view) {
    // Does nothing until an ad item is present, then reports the click to the SDK,
    // AdOperateManager and the shared callback, in that order.
    LogInfo.info("click ad");
    if (mINativeAdData != null) {
      mINativeAdData.onAdClick(view);
      AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
      InterstitialCallback callback = CacheOppoNativeUtil.getInterstitialCallback();
      if (callback != null) {
        callback.onAdClicked();
      }
    }
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {

    // Consuming the back key's release skips Activity's default back handling, so back does not
    // dismiss the ad.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * 加载原生广告
   */
  public void loadAd() {
    if (mNativeAd != null) {
      mNativeAd.loadAd();
    }
  }

  /**
   * 展示原生广告
   */
  public void showAd() {
    // Rereads the shared cache on each call; a missing or invalid item leaves the layout unfilled
    // and reports nothing.
    mINativeAdData = CacheOppoNativeUtil.getAdInterstitialItem();
    if (mINativeAdData != null && mINativeAdData.isAdValid()) {
      InterstitialCallback callback = CacheOppoNativeUtil.getInterstitialCallback();
      if (callback != null) {
        callback.onAdShow();
      }
      // Only the first image file is shown; AQuery loads it from its URL into img_iv.
      if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
        INativeAdFile iNativeAdFile = mINativeAdData.getImgFiles().get(0);
        mAQuery.id(R.id.img_iv).image(iNativeAdFile.getUrl(), false, true);
      }
      // logo
      if (mINativeAdData.getLogoFile() != null) {
        mAQuery.id(R.id.logo_iv).image(mINativeAdData.getLogoFile().getUrl(), false, true);
      }

      mAQuery.id(R.id.title_tv).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : ""); // 渲染标题
      mAQuery.id(R.id.desc_tv).text(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : ""); // 渲染描述

      // 渲染关闭按钮
      mAQuery.id(R.id.close_iv).clicked(new View.OnClickListener() {
        @Override public void onClick(View v) {
          close(v);
        }
      });

      // 渲染点击按钮
      mAQuery.id(R.id.click_bn).text(
          mINativeAdData.getClickBnText() != null ? mINativeAdData.getClickBnText() : "").clicked(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              mINativeAdData.onAdClick(v);
              AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
              InterstitialCallback callback = CacheOppoNativeUtil.getInterstitialCallback();
              if (callback != null) {
                callback.onAdClicked();
              }
            }
          });

      // The impression is reported against the ad_bg container only after every view is filled,
      // then counted in AdOperateManager.
      mINativeAdData.onAdShow(findViewById(R.id.ad_bg));
      AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
    }
  }

  public void close(View view) {
    LogInfo.info("close");
    // Caching and the close notice come before finish; finish does not end this method, so
    // onAdClosed still runs after it.
    AgentBridge.cacheAd();
    AgentBridge.adClose("Interstitial");
    finish();
    InterstitialCallback callback = CacheOppoNativeUtil.getInterstitialCallback();
    if (callback != null) {
      callback.onAdClosed();
    }
  }
}
