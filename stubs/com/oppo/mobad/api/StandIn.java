// Stand-in for the OPPO ad SDK (an ad service that no registry serves): plain behaviour, no real ads.
package com.oppo.mobad.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The stand-in's own helpers: a load answered later on the main thread, and a plain ad view.
 */
public final class StandIn {

    public interface Answer {
        /** code 0 is a fill; any other code is a failure, told by msg. */
        void answer(int code, String msg);
    }

    public static void load(final String posId, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String appId = MobAdManager.getInstance().mAppId;
            if (appId == null || appId.isEmpty()) {
                answer.answer(1, "ad sdk not initialised");
            } else if (posId == null || posId.isEmpty()) {
                answer.answer(2, "empty posId");
            } else {
                answer.answer(0, "");
            }
        });
    }

    public static String title(String posId) {
        return "Ad " + posId;
    }

    /**
     * The ad's title (a tap is a click) and, where close is given, a close control.
     */
    public static View adView(Context context, String posId, View.OnClickListener click,
                              View.OnClickListener close) {
        LinearLayout layout = new LinearLayout(context);
        TextView ad = new TextView(context);
        ad.setText(title(posId));
        ad.setOnClickListener(click);
        layout.addView(ad);
        if (close != null) {
            TextView closeView = new TextView(context);
            closeView.setId(android.R.id.closeButton);
            closeView.setText("close");
            closeView.setOnClickListener(close);
            layout.addView(closeView);
        }
        return layout;
    }
}
