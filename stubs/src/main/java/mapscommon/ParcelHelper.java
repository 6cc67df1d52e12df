// Stand-in for a third copy of the Play services parcel helpers; only the members this library calls.
package mapscommon;

import android.os.Parcel;

import mapscore.ParcelUtil;

public class ParcelHelper {

    public static void enforceNoDataAvail(Parcel parcel) {
        ParcelUtil.checkNoMoreData(parcel);
    }
}
