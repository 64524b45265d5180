// Stand-in for Umeng's analytics agent: it records every call with android.util.Log (tag
// "MobclickAgent") instead of sending it to Umeng; timed events and sessions get their duration.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One static session start serves every context, so onPause measures from the latest onResume of
 * any activity, or from boot if none came; each event key holds one start.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> eventStarts = new HashMap<String, Long>();
    private static long sessionStart;

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void onEvent(Context context, String key) {
        Log.i(TAG, "event " + key);
    }

    public static void onEvent(Context context, String key, Map<String, String> parameters) {
        Log.i(TAG, "event " + key + " " + parameters);
    }

    public static void onEventBegin(Context context, String key) {
        eventStarts.put(key, SystemClock.elapsedRealtime());
        Log.i(TAG, "event " + key + " begins");
    }

    public static void onEventEnd(Context context, String key) {
        Long start = eventStarts.remove(key);
        if (start == null) {
            Log.w(TAG, "event " + key + " ends without a begin");
        } else {
            Log.i(TAG, "timed event " + key + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session start " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        long duration = SystemClock.elapsedRealtime() - sessionStart;
        Log.i(TAG, "session end " + context.getClass().getName() + " " + duration + " ms");
    }
}
