package com.lanvavio.arch.db;

/** A persistent object: it carries its database id, null until it is saved. */
public interface s {
    i<?> getDbId();

    <T extends s> void setDbId(i<T> id);
}
