package com.lanvavio.arch.db;

/** Describes one version of a database: its file, tables, create statements, queries and history. */
public interface IDbDescription {
    String getBaseName();

    String[] getCreateStatements();

    IDbHistory getDbHistory();

    Integer getInstance();

    Class<?>[] getPersistentTypes();

    Class<?>[] getPersisterTypes();

    Class<?>[] getQueryBuilderTypes();

    Integer getVersion();

    IDbDescription createInstance(int instance);

    /** The database file's name. */
    String getName();
}
