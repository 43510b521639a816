package com.lanvavio.arch.db;

import android.database.Cursor;

/** Reads objects of one class from the rows of a cursor. */
public class ObjectPersister {

    private final PersistenceManager pm;
    private final Class<?> type;

    ObjectPersister(PersistenceManager pm, Class<?> type) {
        this.pm = pm;
        this.type = type;
    }

    /** The object of row pos. */
    public s rowToObject(int pos, Cursor cursor) {
        return (s) pm.readRow(type, cursor, pos);
    }
}
