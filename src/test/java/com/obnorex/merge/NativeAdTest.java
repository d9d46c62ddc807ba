/*
 * Robolectric tests of the oppoNative adapter as a game sees it. The interstitial and the splash
 * run in their own activities, and the banner is laid out in a container made by the test. Each
 * test checks views by id, the recorded callbacks, and the loads and shows that AdOperateManager
 * logged. idle moves the clock through the refresh and countdown timers.
 */
package com.obnorex.merge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minigame.lib_oppo.R;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.oppo.activityo.NativeInterstitialActivity;
import com.obnorex.merge.agent.oppo.activityo.NativeSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NativeAdTest extends AdTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void interstitialShowsReportsTheClickAndClosesWithItsButton() throws Exception {
        init(net("oppoNative", "Interstitial", "ni"));
        // init alone starts exactly one interstitial load.
        assertEquals(1, logged("request oppoNative-ni:"));

        AgentBridge.showInterstitial("inter", recorder);
        NativeInterstitialActivity ad = started(NativeInterstitialActivity.class);
        idle(100);
        // The ad's title and button text both carry the codeId "ni".
        assertTrue(text(ad, R.id.title_tv).contains("ni"));
        assertTrue(text(ad, R.id.click_bn).contains("ni"));
        ad.findViewById(R.id.click_bn).performClick();
        ad.findViewById(R.id.close_iv).performClick();
        // The click and the close reach the game in order; closing finishes the activity and
        // starts a second load.
        assertEquals(asList("show", "click", "close"), calls);
        assertTrue(ad.isFinishing());
        assertEquals(2, logged("request oppoNative-ni:"));
    }

    @Test
    public void bannerShowsOnceRefreshesAndStopsWhenClosed() throws Exception {
        init(net("oppoNative", "Banner", "nb"));
        FrameLayout container = new FrameLayout(activity);
        AgentBridge.showBanner("banner", container);
        idle(0);
        assertTrue(text(container, R.id.title_tv).contains("nb"));
        // The first load is shown once.
        assertEquals(1, logged("show oppoNative-nb:"));

        idle(30000);
        // Thirty seconds on, the banner has loaded once more for its refresh.
        assertEquals(2, logged("request oppoNative-nb:"));
        container.findViewById(R.id.close_iv).performClick();
        // The close button removes the wrap from the container, and no refresh load follows in the
        // next minute.
        assertEquals(0, container.getChildCount());
        idle(60000);
        assertEquals(2, logged("request oppoNative-nb:"));

        // The game hides the banner: its pending refresh must not load another.
        AgentBridge.showBanner("banner", container);
        idle(0);
        SdkManager.hideBanner();
        idle(60000);
        // Only the new show's load is added: two earlier plus one.
        assertEquals(3, logged("request oppoNative-nb:"));
    }

    @Test
    public void splashShowsTheAppUnderTheAdAndClosesAfterFiveSeconds() throws Exception {
        init(net("oppoNative", "Splash", "ns"));
        AgentBridge.showSplash("splash");
        idle(0);
        NativeSplashActivity ad = started(NativeSplashActivity.class);
        idle(10);
        // The app's name shows under the ad; the countdown starts at 5 and drops by one each
        // second.
        assertEquals("Mini Game", text(ad, R.id.app_name));
        assertTrue(text(ad, R.id.title_tv).contains("ns"));
        assertTrue(text(ad, R.id.countdown).contains("5"));
        idle(1000);
        assertTrue(text(ad, R.id.countdown).contains("4"));
        idle(4100);
        // About five seconds in, the splash finishes by itself and clears the show marks once.
        assertTrue(ad.isFinishing());
        assertEquals(1, logged("adClose Splash"));

        // Skipped by its label at 1 s, the closed splash must not count down to another close.
        AgentBridge.showSplash("splash");
        idle(0);
        ActivityController<NativeSplashActivity> skipped = Robolectric.buildActivity(
                NativeSplashActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle(1000);
        skipped.get().findViewById(R.id.countdown).performClick();
        // The skipped activity is torn down before its countdown would end.
        skipped.pause().stop().destroy();
        idle(5000);
        assertEquals(1, logged("adClose Splash"));
    }
}
