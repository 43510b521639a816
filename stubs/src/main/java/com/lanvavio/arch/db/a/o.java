package com.lanvavio.arch.db.a;

/** A query builder set up in {@link #configure()}, which also names the main class. */
public abstract class o<T> extends j<T> {

    public o() {
        super(null, null);
    }

    @Override
    public abstract Class configure();

    @Override
    public abstract String id();
}
