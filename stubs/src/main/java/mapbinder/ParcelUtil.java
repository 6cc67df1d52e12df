// Stand-in for a second copy of the Play services parcel helpers; only the members this library calls.
package mapbinder;

import android.os.Parcel;

public class ParcelUtil extends mapscore.ParcelUtil {

    public static void finishReading(Parcel parcel) {
        checkNoMoreData(parcel);
    }
}
