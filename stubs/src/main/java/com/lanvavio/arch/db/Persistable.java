package com.lanvavio.arch.db;

/** What list view models hand out for a row: the row's database id ({@link i}). */
public interface Persistable {
}
