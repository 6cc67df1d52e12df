// Stand-in for the Google Maps SDK class com.google.android.gms.maps.model.VisibleRegion; only the members this library calls.
package mapsmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The four corners of the visible part of the map.
 */
public final class ProjectionRegion implements Parcelable {
    /**
     * Only the four corners are kept and parcelled back to back, while the Maps SDK class also
     * holds latLngBounds and writes SafeParcelable headers.
     */
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public ProjectionRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }

    public static final Creator<ProjectionRegion> CREATOR = new Creator<ProjectionRegion>() {
        @Override
        public ProjectionRegion createFromParcel(Parcel in) {
            return new ProjectionRegion(LatLng.CREATOR.createFromParcel(in), LatLng.CREATOR.createFromParcel(in),
                    LatLng.CREATOR.createFromParcel(in), LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public ProjectionRegion[] newArray(int size) {
            return new ProjectionRegion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        nearLeft.writeToParcel(dest, flags);
        nearRight.writeToParcel(dest, flags);
        farLeft.writeToParcel(dest, flags);
        farRight.writeToParcel(dest, flags);
    }
}
