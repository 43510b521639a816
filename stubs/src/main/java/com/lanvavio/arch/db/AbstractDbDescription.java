package com.lanvavio.arch.db;

/** Base of the database descriptions. */
public abstract class AbstractDbDescription implements IDbDescription {

    /** Makes a description for an instance number. */
    public interface PrototypeFactory<T> {
        T create(Integer instance);
    }

    private final PrototypeFactory<IDbDescription> prototypeFactory;

    protected AbstractDbDescription(PrototypeFactory<IDbDescription> prototypeFactory) {
        this.prototypeFactory = prototypeFactory;
    }

    protected String createPrefixedBasename(String prefix, String base) {
        return prefix + "_" + base;
    }

    @Override
    public IDbDescription createInstance(int instance) {
        return prototypeFactory.create(instance);
    }

    /** The versions share one file, which holds its version (opening it upgrades an older one). */
    @Override
    public String getName() {
        int instance = getInstance();
        return getBaseName() + (instance != 0 ? "_" + instance : "") + ".db";
    }
}
