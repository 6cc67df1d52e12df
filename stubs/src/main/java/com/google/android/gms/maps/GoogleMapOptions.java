// Stand-in for the Google Maps SDK class com.google.android.gms.maps.GoogleMapOptions; no option is read by this library, so it carries none (it is only written to parcels).
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
