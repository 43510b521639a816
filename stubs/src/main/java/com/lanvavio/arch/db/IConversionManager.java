package com.lanvavio.arch.db;

/** What a one-to-one converter is handed: the running conversion. */
public interface IConversionManager {
    /** The database being converted. */
    PersistenceManager getSourcePM();

    /** The database being written. */
    PersistenceManager getTargetPM();
}
