/*
 * Robolectric tests of the oppo adapter through AgentBridge. Interstitials appear as dialogs.
 * Reward videos play at once or after a confirm dialog, depending on RewardVideoAd's reward scene.
 * Banners go into a test container, and the splash runs in SplashActivity.
 */
package com.obnorex.merge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.FrameLayout;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.oppo.activityo.SplashActivity;
import com.oppo.mobad.api.ad.RewardVideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OppoAdTest extends AdTest {

    @Test
    public void interstitialShowsClosesAndCachesAgain() throws Exception {
        init(net("oppo", "Interstitial", "oi"));
        AgentBridge.showInterstitial("inter", recorder);
        // The dialog's close button ends the show.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        idle(0);
        assertEquals(asList("show", "close"), calls);
        // Two fills: the first load, and the one started after the close.
        assertEquals(2, logged("fill oppo-oi:"));
    }

    @Test
    public void rewardVideoPlaysAtOnceForSceneOneAndAsksFirstForSceneTwo() throws Exception {
        init(net("oppo", "RVideo", "or"));
        AgentBridge.showRewardVideo("reward", recorder);
        // Scene 1 reports show, completion, reward and close at once; the reward carries position
        // "reward", name "reward" and amount 1.
        assertEquals(asList("show", "complete", "reward reward reward 1", "close"), calls);

        RewardVideoAd.setRewardScene(2);
        try {
            // Asks for a reward video load if no adapter holds one.
            AgentBridge.cacheAd();
            idle(0);
            calls.clear();
            AgentBridge.showRewardVideo("reward", recorder);
            // Scene 2 waits for the dialog's positive button before any callback.
            assertTrue(calls.isEmpty());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(asList("show", "complete", "reward reward reward 1", "close"), calls);
        } finally {
            // The scene is static, so it is put back for later tests even when an assertion fails.
            RewardVideoAd.setRewardScene(1);
        }
    }

    @Test
    public void bannerUserCloseClearsTheSlotEvenAfterADestroy() throws Exception {
        init(net("oppo", "Banner", "ob"));
        FrameLayout container = new FrameLayout(activity);
        AgentBridge.showBanner("banner", container);
        idle(0);
        assertEquals(1, logged("show oppo-ob:"));
        container.findViewById(android.R.id.closeButton).performClick();
        assertEquals(0, container.getChildCount());

        AgentBridge.showBanner("banner", container);
        idle(0);
        // Hiding must also remove the banner's wrap.
        SdkManager.hideBanner();
        assertEquals(0, container.getChildCount());

        AgentBridge.showBanner("banner", container);
        idle(0);
        container.findViewById(android.R.id.closeButton).performClick();
        // After a destroy, the user's close still removes the new banner.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void splashShowsTheAdCountsItAndFinishesWhenDismissed() throws Exception {
        init(net("oppo", "Splash", "os"));
        AgentBridge.showSplash("splash");
        SplashActivity ad = started(SplashActivity.class);
        idle(0);
        // The show is counted once, under the "splash" position.
        assertEquals(1, logged("show oppo-os: 1 at splash"));
        idle(5000);
        // Five seconds later the ad is dismissed, the activity finishes and the show marks are
        // cleared once.
        assertTrue(ad.isFinishing());
        assertEquals(1, logged("adClose Splash"));
    }
}
