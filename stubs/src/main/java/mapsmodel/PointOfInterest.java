// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.PointOfInterest; only the members this library calls.
package mapsmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class PointOfInterest implements Parcelable {
    public final LatLng latLng;
    public final String placeId;
    public final String name;

    public PointOfInterest(LatLng latLng, String placeId, String name) {
        this.latLng = latLng;
        this.placeId = placeId;
        this.name = name;
    }

    public static final Creator<PointOfInterest> CREATOR = new Creator<PointOfInterest>() {
        @Override
        public PointOfInterest createFromParcel(Parcel in) {
            return new PointOfInterest(LatLng.CREATOR.createFromParcel(in), in.readString(), in.readString());
        }

        @Override
        public PointOfInterest[] newArray(int size) {
            return new PointOfInterest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three fields back to back with no field headers, unlike the Maps SDK class,
        // which writes SafeParcelable field headers.
        latLng.writeToParcel(dest, flags);
        dest.writeString(placeId);
        dest.writeString(name);
    }
}
