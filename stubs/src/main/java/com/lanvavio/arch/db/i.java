package com.lanvavio.arch.db;

/**
 * The database id of a persisted object: its class and row id. A dirty id tells save to write
 * the object's row.
 */
public class i<T> implements Persistable {

    private final Class<?> type;
    private final long id;
    private boolean dirty;

    public i(Class<?> type, long id) {
        this.type = type;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /** The object's class. */
    public Class<?> getType() {
        return type;
    }

    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    void clearDirty() {
        dirty = false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof i)) {
            return false;
        }
        i<?> other = (i<?>) o;
        return type == other.type && id == other.id;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + Long.hashCode(id);
    }

    @Override
    public String toString() {
        return type.getSimpleName() + "#" + id;
    }
}
