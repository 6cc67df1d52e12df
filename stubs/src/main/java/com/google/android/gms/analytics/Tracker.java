// Stand-in for the Google Analytics class com.google.android.gms.analytics.Tracker; only send, which this library calls. It keeps every hit it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();

    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
