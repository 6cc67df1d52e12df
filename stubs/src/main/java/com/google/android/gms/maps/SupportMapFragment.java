// Stand-in for the Google Maps SDK class com.google.android.gms.maps.SupportMapFragment; only the members this library calls, plus the resume/pause that drive isResumed.
package com.google.android.gms.maps;

import android.view.View;

public class SupportMapFragment {
    private final View view;
    private boolean resumed;

    public SupportMapFragment(View view) {
        this.view = view;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    public View getView() {
        return view;
    }
}
