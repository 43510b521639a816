package com.lanvavio.arch.db.query;

/** A query builder set up in {@link #configure()}, which also names the main class. */
public abstract class AbstractQueryBuilder<T> extends QueryBuilder<T> {

    public AbstractQueryBuilder() {
        super(null, null);
    }

    @Override
    public abstract Class configure();

    @Override
    public abstract String id();
}
