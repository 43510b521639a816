package com.lanvavio.arch.db.query;

import android.database.Cursor;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A query of a builder with its parameters; {@link #run()} runs it with the values bound as parameters. */
public class Query {

    private final PersistenceManager pm;
    private final QueryBuilder<?> builder;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> foreignKeys = new HashMap<>();
    private final Map<String, Object> references = new HashMap<>();

    public Query(PersistenceManager pm, QueryBuilder<?> builder) {
        this.pm = pm;
        this.builder = builder;
    }

    /** A value of a condition, keyed by the field id. */
    public void setParameter(String key, Object value) {
        values.put(key, value);
    }

    /** Fills the foreign-key condition on the main class's owner of parent's class. */
    public void setParent(s parent) {
        foreignKeys.put(builder.foreignKeyKey(null, parent.getClass().getSimpleName()), parent);
    }

    /** Fills the foreign-key condition on holder's owner of parent's class. */
    public void setParent(Class<?> holder, s parent) {
        foreignKeys.put(builder.foreignKeyKey(holder.getSimpleName(), parent.getClass().getSimpleName()), parent);
    }

    /** Fills the object-reference condition on field. */
    public void setReference(String field, s reference) {
        references.put(field, reference);
    }

    public Query build() {
        return this;
    }

    public Cursor run() {
        List<Object> args = new ArrayList<>();
        String sql = builder.render(values, foreignKeys, references, args);
        return pm.rawQuery(sql, args);
    }
}
