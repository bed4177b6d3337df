/*
 * Wraps android.util.Log behind a debug switch and level filter, and holds shared file and
 * directory names. The public LogD and LogE pass LEVEL_ALL to the private overloads, which log
 * under TAG only when debugOn is set and the level matches CURRENTLEVEL; with debugOn false,
 * nothing is written.
 */
package com.talvaro.ttsengine.vitts.thanhbac;

import android.util.Log;

public class clsGlobal {
    private static void LogD(String strDebug, int level) {
        if (debugOn && (CURRENTLEVEL == level))
            Log.d(TAG, strDebug);
    }

    private static void LogE(String strDebug, int level) {
        if (debugOn && (CURRENTLEVEL == level))
            Log.e(TAG, strDebug);
    }

    public static void LogD(String strDebug) {
        LogD(strDebug, LEVEL_ALL);
    }

    public static void LogE(String strDebug) {
        LogE(strDebug, LEVEL_ALL);
    }

    public static final String customFile = "custom.txt";
    public static final String wordsFile = "vi.words.txt";
    public static final String licenseFile = "licenses.txt";
    public static final String customDir = "talvaRo";
    private static final String TAG = "TALVARO";
    private static final boolean debugOn = false;

    private static final int LEVEL_ALL = 0;
    private static final int CURRENTLEVEL = LEVEL_ALL;
}
