// Stand-in for a third copy of the Play services binder stub base; same work as mapscore.BinderStub.
package mapscommon;

public abstract class BinderStub extends mapscore.BinderStub {

    protected BinderStub(String descriptor) {
        super(descriptor);
    }
}
