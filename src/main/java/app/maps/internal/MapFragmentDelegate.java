package app.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import dynamic.ObjectWrapper;

/**
 * Binder interface for a map fragment's lifecycle. The proxy sends each method as a fixed
 * transaction code, so the codes, not the order of methods here, must match the remote side. Only
 * onCreateView and onSaveInstanceState read a reply, and they are the only two that do not declare
 * RemoteException.
 */
public interface MapFragmentDelegate extends IInterface {
    /**
     * Creates and returns the view hierarchy associated with the fragment.
     */
    public ObjectWrapper onCreateView(ObjectWrapper inflaterWrapper, ObjectWrapper containerWrapper, Bundle savedInstanceState);

    /**
     * Initializes the fragment.
     */
    public void initialize(ObjectWrapper contextWrapper, GoogleMapOptions options, Bundle savedInstanceState) throws RemoteException;

    /**
     * Called when the fragment is being created.
     */
    public void onCreate(Bundle savedInstanceState) throws RemoteException;

    /**
     * Called when the fragment is being destroyed.
     */
    public void onDestroy() throws RemoteException;

    /**
     * Called when the system is running low on memory.
     */
    public void onLowMemory() throws RemoteException;

    /**
     * Called when the fragment is being paused.
     */
    public void onPause() throws RemoteException;

    /**
     * Called when the fragment is being resumed.
     */
    public void onResume() throws RemoteException;

    /**
     * Called when the fragment is being saved.
     */
    public void onSaveInstanceState(Bundle outState);

    /**
     * Called when the fragment is being started.
     */
    public void onStart() throws RemoteException;

    /**
     * Called when the fragment is being stopped.
     */
    public void onStop() throws RemoteException;

    /**
     * Registers a callback object, which will run when the map is ready to be used.
     */
    public void getMapAsync(MapReadyCallback callback) throws RemoteException;

    /**
     * Called when the fragment is being detached.
     */
    public void onDetach() throws RemoteException;

    /**
     * Called when the fragment is being inflated.
     */
    public void onInflate(Bundle bundle) throws RemoteException;

    /**
     * Called when the fragment's view is being destroyed.
     */
    public void onDestroyView() throws RemoteException;
}
