/*
 * Shows a native splash screen: the host app's icon, name and version, plus an ad item taken from
 * CacheOppoNativeUtil, under a five-second skip countdown. One main-thread handler drives both
 * parts: message 1 calls showAd shortly after onCreate, and message 2 ticks the countdown once per
 * second until it reaches zero and closes the screen. showAd shows either the ad's first image or,
 * failing that, its first icon, fills the text and click button through AQuery and reports the
 * show. The back key is consumed, so the skip label, jumpView or the countdown end the screen.
 */
package com.obnorex.merge.agent.oppo.activityo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.minigame.lib_oppo.R;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.oppo.CacheOppoNativeUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;

import java.util.List;

public class NativeSplashActivity extends Activity implements INativeAdListener {

  private static final String TAG = NativeSplashActivity.class.getSimpleName();
  String posId;

  private NativeAd mNativeAd;
  private INativeAdData mINativeAdData;
  private AQuery mAQuery;

  String mPositionName;
  String mAdSid;

  /**
   * Seconds shown on the skip label; starts at 5 and drops by one per message 2.
   */
  private int countdown = 5;

  /**
   * Dispatches on msg.what: 1 shows the ad, 2 advances the countdown; other values are ignored.
   */
  private Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          showAd();
          break;
        case 2:
          updateJump();
          break;
      }
    }
  };
  private TextView jumpTitle;

  /**
   * Resolves the app label resource from the package info; any exception, for example getString
   * throwing when labelRes is 0, yields null.
   */
  public static String getAppName(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      int labelRes = packageInfo.applicationInfo.labelRes;
      return context.getResources().getString(labelRes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null for a null context or when the package lookup fails.
   */
  public static String getAppVersionName(Context context) {
    String versionName = null;
    if (context == null) {
      return versionName;
    }
    PackageInfo pi = null;
    try {
      pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (pi != null) {
      versionName = pi.versionName;
    }
    return versionName;
  }

  public static synchronized Drawable getIconDrawable(Context context) {
    ApplicationInfo applicationInfo = null;
    PackageManager packageManager = null;

    try {
      packageManager = context.getApplicationContext().getPackageManager();
      applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      applicationInfo = null;
    }
    return packageManager.getApplicationIcon(applicationInfo);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_native_text_img_640_320_splash);
    posId = getIntent().getStringExtra("pos_id");
    mPositionName = getIntent().getStringExtra("positionName");
    mAdSid = getIntent().getStringExtra("adSid");
    initView();
    // Filled from the package info independently of any ad, so the app details appear even when
    // showAd finds no valid item.
    initAppInfo();
    jumpTitle = findViewById(R.id.countdown);
    jumpTitle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Tapping the label finishes without calling AgentBridge.adClose, unlike jumpView and the
        // end of the countdown.
        LogInfo.info("jump finish");
        finish();
      }
    });
    // Shows the starting count at once; the first tick arrives one second later.
    jumpTitle.setText("点击跳过(" + countdown + ")");
    // Message 1 runs showAd 10 ms later, after onCreate has returned; message 2 starts the
    // one-second countdown.
    mHandler.sendEmptyMessageDelayed(1, 10);
    mHandler.sendEmptyMessageDelayed(2, 1000);
  }

  @Override protected void onDestroy() {
    // Drops pending ticks so updateJump cannot run, and call adClose and finish again, after the
    // activity is destroyed.
    mHandler.removeCallbacksAndMessages(null);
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

  @Override public void onAdSuccess(List<INativeAdData> ads) {
    if (ads != null && ads.size() > 0) {
      mINativeAdData = ads.get(0);
      // A loaded ad triggers showAd at once, but showAd then replaces it with the cached splash
      // item.
      showAd();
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
    LogInfo.info("click ad");
    if (mINativeAdData != null) {
      mINativeAdData.onAdClick(view);
      AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
    }
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  public void initAppInfo() {
    ImageView appIcon = findViewById(R.id.app_icon);
    appIcon.setImageDrawable(getIconDrawable(this));
    TextView appName = findViewById(R.id.app_name);
    appName.setText(getAppName(this));
    TextView appVersion = findViewById(R.id.app_version);
    appVersion.setText(getAppVersionName(this));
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

    // Any earlier mINativeAdData is discarded in favour of the cached splash item.
    mINativeAdData = CacheOppoNativeUtil.getSplashAdItem();
    // 二次确认下数据有效性
    if (mINativeAdData != null && mINativeAdData.isAdValid()) {
      // The show is counted as soon as the item passes the validity check, before any view is
      // filled.
      AdOperateManager.getInstance().countShow(mPositionName, mAdSid);
      // The large image wins over the icon: the chosen view becomes visible and the other is
      // hidden; with neither, both keep their layout visibility.
      if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
        INativeAdFile iNativeAdFile = mINativeAdData.getImgFiles().get(0);
        findViewById(R.id.img_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.img_ad_icon).setVisibility(View.GONE);
        mAQuery.id(R.id.img_iv).image(iNativeAdFile.getUrl(), false, true);
        LogInfo.info("img url:" + iNativeAdFile.getUrl());
      } else if (mINativeAdData.getIconFiles() != null
          && mINativeAdData.getIconFiles().size() > 0) {
        INativeAdFile iNativeAdFile = mINativeAdData.getIconFiles().get(0);
        findViewById(R.id.img_iv).setVisibility(View.GONE);
        findViewById(R.id.img_ad_icon).setVisibility(View.VISIBLE);
        mAQuery.id(R.id.img_ad_icon).image(iNativeAdFile.getUrl(), false, true);
        LogInfo.info("icon url:" + iNativeAdFile.getUrl());
      }

      // logo
      if (mINativeAdData.getLogoFile() != null) {
        mAQuery.id(R.id.logo_iv).image(mINativeAdData.getLogoFile().getUrl(), false, true);
      }

      mAQuery.id(R.id.title_tv).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : ""); // 渲染标题
      mAQuery.id(R.id.desc_tv).text(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : ""); // 渲染描述

      // 渲染点击按钮
      mAQuery.id(R.id.click_bn).text(
          mINativeAdData.getClickBnText() != null ? mINativeAdData.getClickBnText() : "").clicked(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              mINativeAdData.onAdClick(v);
              AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }
          });

      // Reports the impression to the SDK against the ad_bg container.
      mINativeAdData.onAdShow(findViewById(R.id.ad_bg));
    }
  }

  public void jumpView(View view) {
    LogInfo.info("jump");
    // Reports the splash close to AgentBridge before finishing.
    AgentBridge.adClose("Splash");
    finish();
  }

  private void updateJump() {
    // Trace: onCreate shows 5; ticks at 1 to 5 seconds show 4, 3, 2, 1, 0, and the fifth tick, at
    // zero, closes instead of scheduling another.
    countdown--;
    jumpTitle.setText("点击跳过(" + countdown + ")");
    if (countdown > 0) {
      mHandler.sendEmptyMessageDelayed(2, 1000);
    } else {
      AgentBridge.adClose("Splash");
      finish();
    }
  }
}
