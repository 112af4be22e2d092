/*
 * Supplies ProvidedInstance objects: get and newInstance build a new one on each call, while
 * create always returns one shared provider.
 */
package app.di;

public final class InstanceProvider implements y7.c_2<ProvidedInstance> {

    @Override
    public ProvidedInstance get() {
        return newInstance();
    }

    private static final class Holder {
        private static final InstanceProvider INSTANCE = new InstanceProvider();
    }

    public static InstanceProvider create() {
        return Holder.INSTANCE;
    }

    public static ProvidedInstance newInstance() {
        return new ProvidedInstance();
    }
}
