/*
 * Tests AgentBridge's choice of network across two adapters. A second start initialises the OPPO
 * SDK only once. Empty codeIds on the first network pass each ad type on to the second. When every
 * network fails, loading stops and a show fails at once.
 */
package com.obnorex.merge.agent.oppo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.FrameLayout;

import com.obnorex.merge.AdTest;
import com.obnorex.merge.agent.AgentBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

public class MediationTest extends AdTest {

    @Test
    public void startCreatesEachAdapterAndInitialisesTheSdkOnce() throws Exception {
        // The static flag is reset so that this test sees the SDK's single init log, whatever ran
        // before it.
        CacheOppoUtil.mHasInit = false;
        String nativeNet = net("oppoNative", "Interstitial", "s1");
        String oppoNet = net("oppo", "RVideo", "s2");
        init(nativeNet, oppoNet);
        init(nativeNet, oppoNet);
        // One "MobAdManager" log line across both starts means the SDK was initialised once.
        assertEquals(1, ShadowLog.getLogsForTag("MobAdManager").size());
        assertEquals(1, logged("fill oppoNative-s1:"));
        // The native interstitial is filled once across both starts, and the oppo reward video on
        // each start.
        assertEquals(2, logged("fill oppo-s2:"));
    }

    @Test
    public void emptyCodeIdOnFirstNetworkHandsEachJobToTheNext() throws Exception {
        init(net("oppoNative", "Interstitial", "", "Banner", "", "Splash", ""),
                net("oppo", "Interstitial", "f1", "Banner", "f2", "Splash", "f3"));
        AgentBridge.showInterstitial("inter", recorder);
        // The interstitial comes from the oppo network after the native one failed to load.
        assertEquals(asList("show"), calls);

        FrameLayout container = new FrameLayout(activity);
        AgentBridge.showBanner("banner", container);
        idle(0);
        assertEquals(1, container.getChildCount());
        assertEquals(1, logged("show oppo-f2:"));

        // The native adapter last showed "banner": the splash must hand over its own position.
        AgentBridge.showSplash("splash");
        idle(0);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obnorex.merge.agent.oppo.activityo.SplashActivity", splash.getComponent().getClassName());
        assertEquals("splash", splash.getStringExtra("positionName"));
        // The splash reaches SplashActivity with its own position and the oppo adSid, not the
        // banner's position.
        assertEquals("oppo-f3", splash.getStringExtra("adSid"));
    }

    @Test
    public void allNetworksFailingStopsAndAShowWithNothingCachedFails() throws Exception {
        init(net("oppoNative", "Interstitial", ""), net("oppo", "Interstitial", ""));
        assertEquals(1, logged("request oppoNative-:"));
        // Each network was asked once: the native failure passed the load to oppo, and oppo's
        // failure cleared the marks.
        assertEquals(1, logged("request oppo-:"));

        AgentBridge.showInterstitial("inter", recorder);
        idle(0);
        assertEquals(asList("fail"), calls);
        assertEquals(2, logged("request oppoNative-:"));
        // The failed show started a new round from the first network, so each network was asked a
        // second time.
        assertEquals(2, logged("request oppo-:"));
    }
}
