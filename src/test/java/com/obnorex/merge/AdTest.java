/*
 * Base for the Robolectric tests: each test gets a fresh plain activity, builds network configs
 * with net and starts the SDK through SdkManager.init. Effects are checked through the recorded
 * callbacks, the log lines counted by AdOperateManager, and the activities the SDK starts. Tests
 * move looper time with idle, so tasks posted by the SDK run only when a test chooses.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.obnorex.merge.agent.oppo.CacheOppoNativeUtil;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the SDK as a game does, on a plain activity, and records the game's callbacks in calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTest {
    /**
     * Both callback interfaces write into this list, in call order.
     */
    protected final List<String> calls = new ArrayList<>();
    protected final Recorder recorder = new Recorder();
    protected Activity activity;

    @Before
    public void startGame() {
        // The native adapter's one-shot slots are static: drop what another test left there.
        CacheOppoNativeUtil.getAdInterstitialItem();
        CacheOppoNativeUtil.getSplashAdItem();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A network's config: each type with its codeId; the adSid is the name, "-" and the codeId.
     */
    protected static String net(String name, String... typesAndCodeIds) {
        // org.json accepts single quotes. Example: net("oppo", "Banner", "ob") gives
        // {'name':'oppo','appId':'app','Banner':{'codeId':'ob','adSid':'oppo-ob'}}.
        StringBuilder json = new StringBuilder("{'name':'" + name + "','appId':'app'");
        // The arguments come as type and codeId pairs; an odd count fails on the missing codeId.
        for (int i = 0; i < typesAndCodeIds.length; i += 2) {
            String codeId = typesAndCodeIds[i + 1];
            json.append(",'").append(typesAndCodeIds[i]).append("':{'codeId':'").append(codeId)
                    .append("','adSid':'").append(name).append('-').append(codeId).append("'}");
        }
        return json.append('}').toString();
    }

    protected void init(String... networks) throws JSONException {
        SdkManager.init(activity, new JSONObject("{'networks':[" + String.join(",", networks) + "]}"));
        // Runs the tasks due now, so loads started by init finish before the test goes on.
        idle(0);
    }

    /**
     * Runs the main looper's tasks, one at a time at its own time, for the given time.
     */
    protected static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each task runs at its own scheduled time, so a task posted by another task within the
        // window also runs, in order; idle(0) runs only what is due now.
        long end = SystemClock.uptimeMillis() + millis;
        Duration next;
        // A zero time means that no task is queued.
        while (!(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            looper.runOneTask();
        }
        // Then the clock moves the rest of the way to end.
        looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
    }

    /**
     * How many SDK log lines start with the text, such as "show oppo-b1:" for counted shows.
     */
    protected static int logged(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogInfo.TAG)) {
            // Ending the text with a colon, as in "request oppo-oi:", keeps "oppo-o" from also
            // matching "oppo-oi".
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    protected <T extends Activity> T started(Class<T> type) {
        // Takes the next start request off the game activity, checks its class, and then creates,
        // starts and resumes that activity with the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks and closes from both interfaces record the same words, so an expected list reads the
     * same for either ad type.
     */
    protected class Recorder implements InterstitialCallback, RewardVideoCallback {
        @Override public void onAdShow() {
            calls.add("show");
        }

        @Override public void onAdClicked() {
            calls.add("click");
        }

        @Override public void onAdClick() {
            calls.add("click");
        }

        @Override public void onAdClosed() {
            calls.add("close");
        }

        @Override public void onAdClose() {
            calls.add("close");
        }

        @Override public void onFail(String msg) {
            calls.add("fail");
        }

        @Override public void onReward(String positionName, String rewardName, int amount) {
            calls.add("reward " + positionName + " " + rewardName + " " + amount);
        }

        @Override public void onVideoComplete() {
            calls.add("complete");
        }
    }
}
