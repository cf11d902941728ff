// Stand-in for the Zhuge analytics SDK, which no registry serves. It sends nothing anywhere:
// once initWithParam has run, track keeps each event with its properties, and flush writes the
// kept events to the Android log (tag ZhugeSDK) and clears them.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private final List<String> mEvents = new ArrayList<>();
    private final Map<String, Long> mStartTimes = new HashMap<>();
    private ZhugeParam mParam;
    private boolean mLogOpened;

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, whereas the Zhuge SDK switches into its debug mode.
     */
    public void openDebug() {
    }

    public void openLog() {
        mLogOpened = true;
    }

    /**
     * Does nothing in this stub, whereas the Zhuge SDK then records uncaught exceptions.
     */
    public void openExceptionTrack() {
    }

    public void enabelDurationOnPage() {
    }

    public void initWithParam(Context context, ZhugeParam param) {
        mParam = param;
    }

    /**
     * Before initWithParam nothing is kept.
     */
    public void track(Context context, String eventName, Map<String, Object> properties) {
        if (mParam != null) {
            mEvents.add(eventName + " " + new JSONObject(properties));
        }
    }

    public void track(Context context, String eventName) {
        track(context, eventName, new HashMap<String, Object>());
    }

    public void flush(Context context) {
        if (mLogOpened) {
            for (String event : mEvents) {
                Log.i(TAG, event);
            }
        }
        mEvents.clear();
    }

    public void startTrack(String eventName) {
        mStartTimes.put(eventName, System.currentTimeMillis());
    }

    /**
     * Keeps the event with the time since startTrack(eventName) as its duration.
     */
    public void endTrack(String eventName, JSONObject properties) {
        Long start = mStartTimes.remove(eventName);
        if (mParam != null && start != null) {
            mEvents.add(eventName + " duration=" + (System.currentTimeMillis() - start) + "ms " + properties);
        }
    }
}
