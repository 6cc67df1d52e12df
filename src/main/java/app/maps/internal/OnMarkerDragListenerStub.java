/*
 * Receives incoming binder calls for marker drag events and routes each one to the matching
 * abstract callback that a subclass implements. Every handled opcode reads one marker binder,
 * converts it to a marker delegate, invokes the callback, and writes an empty success reply.
 */
package app.maps.internal;

import android.os.Parcel;

import mapbinder.BinderStub;
import mapbinder.MarkerDelegate;
import mapbinder.MarkerDelegateFactory;
import mapbinder.ParcelUtil;

public abstract class OnMarkerDragListenerStub extends BinderStub implements OnMarkerDragListener {
    public OnMarkerDragListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public final boolean dispatchTransaction(int opcode, Parcel data, Parcel reply, int flags) {
        // Opcodes 1, 2 and 3 map to drag start, drag and drag end. Any other opcode returns false
        // and writes nothing.
        switch(opcode) {
            case 1: {
                MarkerDelegate marker = MarkerDelegateFactory.asInterface(data.readStrongBinder());
                ParcelUtil.finishReading(data);
                this.onMarkerDragStart(marker);
                break;
            }
            case 2: {
                MarkerDelegate marker = MarkerDelegateFactory.asInterface(data.readStrongBinder());
                ParcelUtil.finishReading(data);
                this.onMarkerDrag(marker);
                break;
            }
            case 3: {
                MarkerDelegate marker = MarkerDelegateFactory.asInterface(data.readStrongBinder());
                ParcelUtil.finishReading(data);
                this.onMarkerDragEnd(marker);
                break;
            }
            default: {
                return false;
            }
        }

        reply.writeNoException();
        return true;
    }
}
