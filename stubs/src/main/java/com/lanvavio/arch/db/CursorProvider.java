package com.lanvavio.arch.db;

import android.database.Cursor;

/** A cursor over the rows of P, for lists of P whose rows hold children of type C. */
public class CursorProvider<P, C> {

    private final PersistenceManager pm;

    public CursorProvider(PersistenceManager pm) {
        this.pm = pm;
    }

    public Cursor getCursor(Class<P> parentType) {
        return pm.getCursor(parentType);
    }
}
