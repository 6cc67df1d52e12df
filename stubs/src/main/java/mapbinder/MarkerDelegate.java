// Stand-in for the Play services handle of a map object (com.google.android.gms.maps.model.internal.IMarkerDelegate); no member of it is called.
package mapbinder;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
}
