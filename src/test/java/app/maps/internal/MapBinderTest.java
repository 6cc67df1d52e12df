/*
 * Checks the maps binder glue inside one process, with plain Binders standing in for the far side.
 * The first test builds call parcels by hand and transacts them on listener stubs. It then
 * compares the listener calls recorded through got, the reply values, and how the stub handles
 * unknown codes and trailing data. The second test invokes each public method of a proxy by
 * reflection against a Remote binder, which checks the token, records the code and the values it
 * reads, and answers according to the return type. Both tests share one wire format defined by
 * write, read, norm and flat.
 */
package app.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.session.FreshSandboxRunner;
import mapscore.CircleDelegate;
import mapscore.GroundOverlayDelegate;
import mapscore.IndoorBuildingDelegate;
import mapscore.MapCapabilitiesDelegate;
import mapscore.PolygonDelegate;
import mapscore.PolylineDelegate;
import mapsmodel.PointOfInterest;
import mapsmodel.ProjectionRegion;

/** The binder glue through local Binders: stubs decode calls into listener calls, proxies encode them. */
@RunWith(FreshSandboxRunner.class)
public class MapBinderTest {
    /**
     * Remote appends the proxied interface's simple name to this prefix, so MapFragmentDelegate
     * gives the token com.google.android.gms.maps.internal.IMapFragmentDelegate.
     */
    private static final String PKG = "com.google.android.gms.maps.internal.I";
    /** A remote handle: a binder without a local interface. */
    private static final IBinder H = new Binder();
    /**
     * LL is the shared sample point. Rows, answers and LLW all use latitude 1.5 and longitude 2.5.
     */
    private static final LatLng LL = new LatLng(1.5, 2.5);
    /**
     * LL as read off the wire: the int 1 that write puts before a parcelable, then latitude and
     * longitude as doubles.
     */
    private static final Object[] LLW = {1, 1.5, 2.5};
    /**
     * Target LL with zoom 3, tilt 4 and bearing 5. sample sends it as LLW followed by those three
     * floats, and the camera-change row expects bearing 5f back.
     */
    private static final CameraPosition CP = new CameraPosition(LL, 3f, 4f, 5f);
    /**
     * Both tests share LOC. Wherever it is compared, both sides derive from this same object, so
     * the latitude set below does not make the outcome depend on test order.
     */
    private static final Location LOC = new Location("gps");

    /**
     * Listener calls flattened by got. Each stub row clears the list before transacting and
     * compares it whole afterwards.
     */
    private final List<Object> calls = new ArrayList<>();

    @Test
    public void listenerStubsDecodeCallsIntoTheirListeners() throws Exception {
        // The location-click row expects 7.0 back from the Location the stub decodes.
        LOC.setLatitude(7);
        // Adapter result whose binder is H, so the stub's reply must carry H.
        dynamic.ObjectWrapper window = () -> H;
        // stub (null: the one above), code, listener call, reply values, call data
        Object[][] rows = {
            {new CancelableCallbackStub() { public void onFinish() { got("finish"); } public void onError() { got("error"); } }, 1, a("finish"), a()},
            {null, 2, a("error"), a()},
            {new InfoWindowAdapterStub() {
                public dynamic.ObjectWrapper getInfoWindow(mapbinder.MarkerDelegate m) { got("window", m); return window; }
                public dynamic.ObjectWrapper getInfoContents(mapbinder.MarkerDelegate m) { got("contents", m); return window; } }, 1, a("window", H), a(H), H},
            {null, 2, a("contents", H), a(H), H},
            {new LocationSourceStub() {
                public void onCreated() { got("created"); }
                // The stub wraps the incoming binder in a listener proxy. Its class name is
                // recorded, and norm reduces the proxy itself to its binder H.
                public void setCallback(OnLocationChangeListener l) { got(l.getClass().getSimpleName(), l); } }, 1, a("OnLocationChangeListenerProxy", H), a(), H},
            {null, 2, a("created"), a()},
            {new MapReadyCallbackStub() { public void onMapReady(GoogleMapDelegate d) { got(d.getClass().getSimpleName(), d); } }, 1, a("GoogleMapDelegateProxy", H), a(), H},
            {new MarkerClickListenerStub() { public boolean onMarkerClick(mapscommon.MarkerDelegate m) { got("marker", m); return true; } }, 1, a("marker", H), a(1), H},
            {new OnCameraChangeListenerStub() { public void onCameraChange(CameraPosition p) { got(p.target.longitude, p.bearing); } }, 1, a(2.5, 5f), a(), CP},
            {new OnCameraIdleListenerStub() { public void onCameraIdle() { got("idle"); } }, 1, a("idle"), a()},
            {new OnCameraMoveCanceledListenerStub() { public void onCameraMoveCanceled() { got("canceled"); } }, 1, a("canceled"), a()},
            {new OnCameraMoveListenerStub() { public void onCameraMove() { got("move"); } }, 1, a("move"), a()},
            {new OnCameraMoveStartedListenerStub() { public void onCameraMoveStarted(int r) { got("started", r); } }, 1, a("started", 3), a(), 3},
            {new OnCircleClickListenerStub() { public void onCircleClick(CircleDelegate c) { got("circle", c); } }, 1, a("circle", H), a(), H},
            {new OnGroundOverlayClickListenerStub() { public void onGroundOverlayClick(GroundOverlayDelegate g) { got("overlay", g); } }, 1, a("overlay", H), a(), H},
            {new OnIndoorStateChangeListenerStub() {
                public void onIndoorBuildingFocused() { got("focused"); }
                public void onIndoorLevelActivated(IndoorBuildingDelegate b) { got("level", b); } }, 1, a("focused"), a()},
            {null, 2, a("level", H), a(), H},
            {new OnInfoWindowClickListenerStub() { public void onInfoWindowClick(mapscore.MarkerDelegate m) { got("click", m); } }, 1, a("click", H), a(), H},
            {new OnInfoWindowCloseListenerStub() { public void onInfoWindowClose(mapscore.MarkerDelegate m) { got("close", m); } }, 1, a("close", H), a(), H},
            {new OnInfoWindowLongClickListenerStub() { public void onInfoWindowLongClick(mapscore.MarkerDelegate m) { got("long", m); } }, 1, a("long", H), a(), H},
            {new OnMapCapabilitiesChangedListenerStub() { public void onMapCapabilitiesChanged(MapCapabilitiesDelegate c) { got("caps", c); } }, 1, a("caps", H), a(), H},
            {new OnMapClickListenerStub() { public void onMapClick(LatLng p) { got(p.latitude, p.longitude); } }, 1, a(1.5, 2.5), a(), LL},
            {new OnMapLoadedCallbackStub() { public void onMapLoaded() { got("loaded"); } }, 1, a("loaded"), a()},
            {new OnMarkerDragListenerStub() {
                public void onMarkerDragStart(mapbinder.MarkerDelegate m) { got("start", m); }
                public void onMarkerDrag(mapbinder.MarkerDelegate m) { got("drag", m); }
                public void onMarkerDragEnd(mapbinder.MarkerDelegate m) { got("end", m); } }, 1, a("start", H), a(), H},
            {null, 2, a("drag", H), a(), H},
            {null, 3, a("end", H), a(), H},
            {new OnMyLocationButtonClickListenerStub() { public boolean onMyLocationButtonClick() { got("button"); return false; } }, 1, a("button"), a(0)},
            {new OnMyLocationChangeListenerStub() { public void onMyLocationChanged(wrapper.ObjectWrapper l) { got("location", l); } }, 1, a("location", H), a(), H},
            {new OnMyLocationClickListenerStub() { public void onMyLocationClick(Location l) { got(l.getLatitude()); } }, 1, a(7.0), a(), LOC},
            {new OnPoiClickListenerStub() { public void onPoiClick(PointOfInterest p) { got(p.name); } }, 1, a("cafe"), a(), new PointOfInterest(LL, "id", "cafe")},
            {new OnPolygonClickListenerStub() { public void onPolygonClick(PolygonDelegate p) { got("polygon", p); } }, 1, a("polygon", H), a(), H},
            {new OnPolylineClickListenerStub() { public void onPolylineClick(PolylineDelegate p) { got("polyline", p); } }, 1, a("polyline", H), a(), H},
            {new SnapshotReadyCallbackStub() {
                // The snapshot row sends a 3x2 bitmap and records only its width, 3.
                public void onSnapshotReady(Bitmap b) { got("bitmap", b.getWidth()); }
                public void onSnapshotReadyWrapped(wrapper.ObjectWrapper w) { got("wrapped", w); } }, 1, a("bitmap", 3), a(), Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)},
            {null, 2, a("wrapped", H), a(), H},
        };
        // A row with null in column 0 reuses the previous row's stub, so a stub with several
        // methods is tested code by code. The first row must therefore hold a stub.
        IBinder stub = null;
        for (Object[] row : rows) {
            stub = row[0] == null ? stub : ((IInterface) row[0]).asBinder();
            String at = stub.getInterfaceDescriptor() + " code " + row[1];
            // The values from column 4 on are written after the interface token as the call data.
            Object[] data = Arrays.copyOfRange(row, 4, row.length);
            Parcel reply = Parcel.obtain();
            calls.clear();
            // The stub must accept the code, write no exception, make exactly the expected
            // listener calls, and reply with exactly the expected values.
            assertTrue(at, stub.transact((Integer) row[1], parcel(stub, data), reply, 0));
            // readException throws if the stub wrote an exception instead of a result.
            reply.readException();
            assertEquals(at, Arrays.asList(norm((Object[]) row[2])), calls);
            // The reply is read with types taken from the expected values. For example, a(1) reads
            // one int for a marker click answered true, and a(0) reads one int for a button click
            // answered false.
            assertEquals(at, Arrays.asList(norm((Object[]) row[3])), Arrays.asList(norm(read(reply, (Object[]) row[3]))));
            // No bytes may remain after the expected reply values.
            assertEquals(at, 0, reply.dataAvail());
            // Unknown codes are refused; data left unread is an error for the caller.
            assertFalse(at, stub.transact(99, parcel(stub), Parcel.obtain(), 0));
            if (data.length > 0) {
                Parcel error = Parcel.obtain();
                // Resends the call data with an extra int 0 appended. The failure is expected in
                // the error parcel rather than in transact's return value.
                stub.transact((Integer) row[1], parcel(stub, data, 0), error, 0);
                try {
                    error.readException();
                    fail(at + ": trailing data accepted");
                } catch (RuntimeException expected) {
                }
            }
        }
    }

    /**
     * Each check lists a proxy's public method names together with the transaction code each one
     * must use. Every public method must be listed, and every listed name must exist.
     */
    @Test
    public void proxiesSendTheirCallsToTheBinder() throws Exception {
        check(CameraUpdateFactoryProxy.class, "zoomIn 1 zoomOut 2 scrollBy 3 zoomTo 4 zoomBy 5 zoomByWithFocus 6"
                + " newCameraPosition 7 newLatLng 8 newLatLngZoom 9 newLatLngBounds 10");
        check(ProjectionDelegateProxy.class, "fromScreenLocation 1 toScreenLocation 2 getVisibleRegion 3");
        check(MapFragmentDelegateProxy.class, "initialize 2 onCreate 3 onCreateView 4 onResume 5 onPause 6"
                + " onDestroyView 7 onDestroy 8 onLowMemory 9 onSaveInstanceState 10 getMapAsync 12 onInflate 13"
                + " onDetach 14 onStart 15 onStop 16");
        check(UiSettingsDelegateProxy.class, "setZoomControlsEnabled 1 setCompassEnabled 2 setMyLocationButtonEnabled 3"
                + " setScrollGesturesEnabled 4 setZoomGesturesEnabled 5 setTiltGesturesEnabled 6 setRotateGesturesEnabled 7"
                + " isZoomControlsEnabled 9 isCompassEnabled 10 isMyLocationButtonEnabled 11 isScrollGesturesEnabled 12"
                + " isZoomGesturesEnabled 13 isTiltGesturesEnabled 14 isRotateGesturesEnabled 15 setMapToolbarEnabled 18"
                + " isMapToolbarEnabled 19");
        check(GoogleMapDelegateProxy.class, "getCameraPosition 1 getMaxZoomLevel 2 getMinZoomLevel 3 moveCamera 4"
                + " animateCameraWithoutCallback 5 animateCameraWithCallback 6 animateCamera 7 addPolyline 9 addPolygon 10"
                + " addMarker 11 addGroundOverlay 12 addTileOverlay 13 clear 14 getMapType 15 setMapType 16"
                + " isTrafficEnabled 17 setTrafficEnabled 18 isIndoorEnabled 19 setIndoorEnabled 20 isMyLocationEnabled 21"
                + " setMyLocationEnabled 22 getMyLocation 23 setLocationSource 24 getUiSettings 25 getProjection 26"
                + " setOnCameraChangeListener 27 setOnMapClickListener 28 setOnMapLongClickListener 29"
                + " setOnMarkerClickListener 30 setOnMarkerDragListener 31 setOnInfoWindowDragListener 31"
                + " setOnInfoWindowClickListener 32 setInfoWindowAdapter 33 addCircle 35 setOnMyLocationChangeListener 36"
                + " setOnMyLocationButtonClickListener 37 snapshot 38 setPadding 39 isBuildingsEnabled 40"
                + " setBuildingsEnabled 41 setOnMapLoadedCallback 42 getIndoorBuilding 44 setOnIndoorStateChangeListener 45"
                + " onLowMemory 58 setContentDescription 61 setOnPoiClickListener 80 setOnGroundOverlayClickListener 83"
                + " setOnInfoWindowLongClickListener 84 setOnPolygonClickListener 85 setOnInfoWindowCloseListener 86"
                + " setOnPolylineClickListener 87 setOnCircleClickListener 89 setMapStyle 91 setMinZoomPreference 92"
                + " setMaxZoomPreference 93 resetMinMaxZoomPreference 94 setLatLngBoundsForCameraTarget 95"
                + " setOnCameraMoveStartedListener 96 setOnCameraMoveListener 97 setOnCameraMoveCanceledListener 98"
                + " setOnCameraIdleListener 99 setOnMyLocationClickListener 107 getMapCapabilities 109"
                + " setOnMapCapabilitiesChangedListener 110");

        // The saved state comes back into the bundle passed in.
        Bundle state = new Bundle();
        state.putString("k", "before");
        Bundle saved = new Bundle();
        saved.putString("k", "after");
        // The remote expects the int 1 flag and the bundle holding "before", and answers with a
        // bundle holding "after".
        Remote remote = new Remote("MapFragmentDelegate", a(1, state), a(saved));
        // The proxy must copy the answered bundle's contents into the caller's bundle, so
        // afterwards state reads "after".
        new MapFragmentDelegateProxy(remote).onSaveInstanceState(state);
        assertEquals(Arrays.asList(1, "bundle before"), remote.args);
        assertEquals("after", state.getString("k"));
    }

    /**
     * Calls every public method of the proxy with sample arguments and checks the code (from
     * "name code" pairs), the arguments the binder reads and the result of the binder's answer.
     */
    private static void check(Class<?> proxy, String codes) throws Exception {
        Map<String, Integer> table = new HashMap<>();
        String[] pairs = codes.split(" ");
        // codes alternates names and numbers, so "zoomIn 1 zoomOut 2" becomes zoomIn to 1 and
        // zoomOut to 2.
        for (int i = 0; i < pairs.length; i += 2) table.put(pairs[i], Integer.valueOf(pairs[i + 1]));
        // The Remote's token comes from the proxy's first implemented interface, so that interface
        // must be the one named after PKG.
        String name = proxy.getInterfaces()[0].getSimpleName();
        for (Method method : proxy.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers())) continue;
            String at = proxy.getSimpleName() + "." + method.getName();
            // remove lets each name be used once: a second public method with the same name finds
            // no code and fails. Whatever is left at the end names a listed method the proxy
            // lacks.
            Integer code = table.remove(method.getName());
            assertNotNull(at + " has no code", code);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            List<Object> wire = new ArrayList<>();
            // args collects the sample arguments, and wire collects the flattened values the
            // remote should read for them, in call order.
            for (int i = 0; i < types.length; i++) {
                Object[] sample = sample(types[i], i);
                args[i] = sample[0];
                wire.addAll(Arrays.asList(flat(Arrays.copyOfRange(sample, 1, sample.length))));
            }
            // what the binder answers; the call returns it (a flag as true)
            Class<?> r = method.getReturnType();
            // The answer is chosen by return type: nothing for void, int 1 for boolean, 7 for int
            // and 2.5f for float. The map types get the shared samples, and anything else gets H,
            // whose returned proxy norm reduces back to H.
            Object answer = r == void.class ? null : r == boolean.class ? 1 : r == int.class ? 7 : r == float.class ? 2.5f
                    : r == CameraPosition.class ? CP : r == Location.class ? LOC : r == LatLng.class ? LL
                    : r == ProjectionRegion.class ? new ProjectionRegion(LL, LL, LL, LL) : H;
            Remote remote = new Remote(name, wire.toArray(), answer == null ? a() : a(answer));
            // The proxy is built through its public IBinder constructor, so the Remote receives
            // its transaction.
            Object result = method.invoke(proxy.getConstructor(IBinder.class).newInstance(remote), args);
            assertEquals(at, (int) code, remote.code);
            assertEquals(at, Arrays.asList(norm(wire.toArray())), remote.args);
            // left being 0 proves the proxy wrote nothing beyond the expected values.
            assertEquals(at, 0, remote.left);
            // A boolean answer travels as int 1 but must come back as true. Other results are
            // compared after norm.
            assertEquals(at, norm(r == boolean.class ? true : answer)[0], norm(result)[0]);
        }
        assertTrue("no such methods: " + table, table.isEmpty());
    }

    /** A sample argument of the type, then what the binder reads for it. Argument i of a kind gets its own value. */
    private static Object[] sample(Class<?> type, int i) throws Exception {
        // Each case returns the argument first, then its wire values. A boolean travels as int 1.
        if (type == boolean.class) return a(true, 1);
        // Ints and floats depend on the position, so four int parameters send 1, 2, 3 and 4, and
        // swapped arguments change the wire and fail.
        if (type == int.class) return a(i + 1, i + 1);
        if (type == float.class) return a(i + 1.5f, i + 1.5f);
        if (type == String.class) return a("id", "id");
        // Bundle arguments are null, and the proxy must write int 0 as the absence flag.
        if (type == Bundle.class) return a(null, 0);
        if (type == LatLng.class) return a(LL, LLW);
        if (type == CameraPosition.class) return a(CP, LLW, 3f, 4f, 5f);
        // The bounds go as LL with its flag, then the second corner's two doubles, 3.0 and 4.0.
        if (type == LatLngBounds.class) return a(new LatLngBounds(LL, new LatLng(3, 4)), LLW, 3.0, 4.0);
        // Any other class is default-constructed, and the remote reads only the leading int 1.
        if (!type.isInterface()) return a(type.newInstance(), 1);
        // Interfaces get a dynamic proxy whose asBinder returns a fresh Binder and whose other
        // methods return null. The remote expects that very binder.
        IBinder binder = new Binder();
        return a(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null), binder);
    }

    /**
     * Normalizes before recording, so interface arguments compare as their binders.
     */
    private void got(Object... values) {
        calls.addAll(Arrays.asList(norm(values)));
    }

    /** The remote side: checks the token, reads values of the types of the expected ones, answers. */
    static class Remote extends Binder {
        final String descriptor;
        final Object[] expected;
        final Object[] answer;
        /**
         * code, left and args describe the last transaction for check's asserts. args stays null
         * until a call arrives.
         */
        int code;
        int left;
        List<Object> args;

        Remote(String name, Object[] expected, Object[] answer) {
            this.descriptor = PKG + name;
            this.expected = expected;
            this.answer = answer;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface rejects a token other than PKG plus the interface name, so a proxy
            // using the wrong descriptor fails the call.
            data.enforceInterface(descriptor);
            this.code = code;
            args = Arrays.asList(norm(read(data, expected)));
            // Bytes still unread after the expected values.
            left = data.dataAvail();
            // The reply starts with the no-exception header the proxy reads, then the answer
            // values in write's format.
            reply.writeNoException();
            for (Object value : answer) write(reply, value);
            return true;
        }
    }

    /**
     * Builds a call parcel: the stub's own descriptor as the token, then the values after one
     * level of flattening. The parcel is rewound to position 0 so the stub reads from the start.
     */
    private static Parcel parcel(IBinder stub, Object... values) throws Exception {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(stub.getInterfaceDescriptor());
        for (Object value : flat(values)) write(parcel, value);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Integer, Float and Double go as their primitives and binders as strong binders. Any other
     * value must be Parcelable and is preceded by int 1 as a non-null flag, so other types throw
     * ClassCastException here.
     */
    private static void write(Parcel parcel, Object value) {
        if (value instanceof Integer) parcel.writeInt((Integer) value);
        else if (value instanceof Float) parcel.writeFloat((Float) value);
        else if (value instanceof Double) parcel.writeDouble((Double) value);
        else if (value instanceof IBinder) parcel.writeStrongBinder((IBinder) value);
        else {
            parcel.writeInt(1);
            ((Parcelable) value).writeToParcel(parcel, 0);
        }
    }

    /**
     * Reads one value per expected entry, choosing the read by the entry's type, not its value.
     * Any type other than Integer, Float, Double, String or Bundle is read as a strong binder.
     */
    private static Object[] read(Parcel parcel, Object[] expected) {
        Object[] values = new Object[expected.length];
        for (int i = 0; i < expected.length; i++) {
            Object e = expected[i];
            values[i] = e instanceof Integer ? (Object) parcel.readInt() : e instanceof Float ? (Object) parcel.readFloat()
                    : e instanceof Double ? (Object) parcel.readDouble() : e instanceof String ? parcel.readString()
                    : e instanceof Bundle ? Bundle.CREATOR.createFromParcel(parcel) : parcel.readStrongBinder();
        }
        return values;
    }

    /** Values as compared: an interface as its binder, a bundle as its "k", other parcelables as their bytes. */
    private static Object[] norm(Object... values) {
        // Works on a clone, so the caller's array is left unchanged.
        Object[] out = values.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] instanceof IInterface) out[i] = ((IInterface) out[i]).asBinder();
            else if (out[i] instanceof Bundle) out[i] = "bundle " + ((Bundle) out[i]).getString("k");
            else if (out[i] instanceof Parcelable) {
                // Other parcelables become their marshalled bytes, so separately built objects
                // with equal contents compare equal.
                Parcel parcel = Parcel.obtain();
                ((Parcelable) out[i]).writeToParcel(parcel, 0);
                out[i] = Arrays.toString(parcel.marshall());
            }
        }
        return out;
    }

    /**
     * Expands values that are themselves Object[] by one level, so {LLW, 3f} becomes {1, 1.5, 2.5,
     * 3f}.
     */
    private static Object[] flat(Object[] values) {
        List<Object> out = new ArrayList<>();
        for (Object value : values) out.addAll(value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value));
        return out.toArray();
    }

    /**
     * Shorthand for building an Object[] inline in rows and expectations.
     */
    private static Object[] a(Object... values) {
        return values;
    }
}
