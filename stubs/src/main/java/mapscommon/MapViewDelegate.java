// Stand-in for the Play services map view delegate (com.google.android.gms.maps.internal.IMapViewDelegate); no member of it is called.
package mapscommon;

import android.os.IInterface;

public interface MapViewDelegate extends IInterface {
}
