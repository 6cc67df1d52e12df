// Stand-in for the Play services interface com.google.android.gms.dynamic.IObjectWrapper (an object passed by binder); only the members this library calls.
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {

    final class Stub {

        /**
         * The local wrapper when the binder lives in this process, otherwise a handle around the
         * binder.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return local instanceof ObjectWrapper ? (ObjectWrapper) local : () -> binder;
        }
    }
}
