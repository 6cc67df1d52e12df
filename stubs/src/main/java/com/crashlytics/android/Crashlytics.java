// Stand-in for the crash reporter class com.crashlytics.android.Crashlytics; only setString, which this library calls. It keeps the strings set.
package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    public static final Map<String, String> strings = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        strings.put(key, value);
    }
}
