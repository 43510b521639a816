package com.lanvavio.arch.db;

import java.util.Map;

/** The history of a database: the description of each version and the conversion that makes each version. */
public interface IDbHistory {
    /** Keyed by the version that the conversion produces. */
    Map<Integer, IDbConversionDescription> getDbConversions();

    /** Throws {@link com.lanvavio.arch.exceptions.UnknownDbVersionException} for an unknown version. */
    IDbDescription getDbDescription(int version, int instance);
}
