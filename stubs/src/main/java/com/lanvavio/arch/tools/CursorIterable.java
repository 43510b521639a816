package com.lanvavio.arch.tools;

import android.database.Cursor;

import com.lanvavio.arch.db.ObjectPersister;
import com.lanvavio.arch.db.PersistenceManager;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The rows of a cursor as objects of one class, each loaded through the persistence manager when
 * the iteration reaches it. The cursor stays open: its owner closes it.
 */
public final class CursorIterable<T> implements Iterable<T> {

    private final PersistenceManager pm;
    private final Cursor cursor;
    private final Class<T> type;

    private CursorIterable(PersistenceManager pm, Cursor cursor, Class<T> type) {
        this.pm = pm;
        this.cursor = cursor;
        this.type = type;
    }

    public static <T> Iterable<T> of(PersistenceManager pm, Cursor cursor, Class<T> type) {
        return new CursorIterable<>(pm, cursor, type);
    }

    @Override
    public Iterator<T> iterator() {
        final ObjectPersister persister = pm.getPersister(type);

        return new Iterator<T>() {
            private int position = 0;

            @Override
            public boolean hasNext() {
                return position < cursor.getCount();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return type.cast(pm.load(persister, cursor, position++));
            }
        };
    }
}
