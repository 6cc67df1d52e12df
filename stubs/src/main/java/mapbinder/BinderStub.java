// Stand-in for a second copy of the Play services binder stub base; same work as mapscore.BinderStub.
package mapbinder;

public abstract class BinderStub extends mapscore.BinderStub {

    protected BinderStub(String descriptor) {
        super(descriptor);
    }
}
