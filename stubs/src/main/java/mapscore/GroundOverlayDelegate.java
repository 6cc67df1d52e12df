// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IGroundOverlayDelegate); no member of it is called.
package mapscore;

import android.os.IInterface;

public interface GroundOverlayDelegate extends IInterface {
}
