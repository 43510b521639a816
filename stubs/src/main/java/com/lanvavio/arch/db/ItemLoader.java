package com.lanvavio.arch.db;

import java.util.ArrayList;

/** Loads every object of a class, for lists that show them all. */
public class ItemLoader<T> {

    private final PersistenceManager pm;

    public ItemLoader(PersistenceManager pm) {
        this.pm = pm;
    }

    public ArrayList<T> load(Class<T> type) {
        return pm.loadAll(type, pm.getCursor(type));
    }
}
