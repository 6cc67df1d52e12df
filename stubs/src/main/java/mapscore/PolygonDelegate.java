// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IPolygonDelegate); no member of it is called.
package mapscore;

import android.os.IInterface;

public interface PolygonDelegate extends IInterface {
}
