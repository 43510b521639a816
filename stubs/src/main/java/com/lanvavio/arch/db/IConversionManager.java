package com.lanvavio.arch.db;

/** What a one-to-one converter is handed: the running conversion. */
public interface IConversionManager {
    /** The database being converted. */
    PersistenceManager a();

    /** The database being written. */
    PersistenceManager b();
}
