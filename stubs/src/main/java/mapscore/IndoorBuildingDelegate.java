// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate); no member of it is called.
package mapscore;

import android.os.IInterface;

public interface IndoorBuildingDelegate extends IInterface {
}
