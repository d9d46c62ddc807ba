/*
 * A process-wide singleton keeps running counts keyed by event and adSid, shared by every adapter
 * and activity. Each count writes one info log line, which the tests match.
 */
package com.obnorex.merge.manager;

import com.obnorex.merge.util.LogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts each ad request, fill, show and click per adSid, and logs each with its running count.
 */
public class AdOperateManager {
    private static final AdOperateManager INSTANCE = new AdOperateManager();
    private final Map<String, Integer> mCounts = new HashMap<>();

    public static AdOperateManager getInstance() {
        return INSTANCE;
    }

    public void countRequest(String adSid) {
        count("request", adSid, null);
    }

    public void countFill(String adSid) {
        count("fill", adSid, null);
    }

    public void countShow(String positionName, String adSid) {
        count("show", adSid, positionName);
    }

    public void countClick(String positionName, String adSid) {
        count("click", adSid, positionName);
    }

    /**
     * Synchronized, so calls from any thread keep each key's count exact. Example: a second show
     * of oppo-os at "splash" logs "show oppo-os: 2 at splash"; a null adSid is counted under
     * "null".
     */
    private synchronized void count(String event, String adSid, String positionName) {
        String key = event + " " + adSid;
        Integer old = mCounts.get(key);
        int count = old == null ? 1 : old + 1;
        mCounts.put(key, count);
        LogInfo.info(key + ": " + count + (positionName == null ? "" : " at " + positionName));
    }
}
