// Stand-in for the Google Maps SDK class TileOverlayOptions, passed to the map delegate; no option is read by this library, so it carries none.
package mapoptions;

import android.os.Parcel;
import android.os.Parcelable;

public class TileOverlayOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
