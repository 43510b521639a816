package com.lanvavio.arch.db;

/** How to convert a database of the previous version into this one. */
public interface IDbConversionDescription {
    /** Moves the data; see {@link ConversionManager}. */
    void convert(ConversionManager conversion);

    /** Rows {new class, old class}. */
    Class[][] getEntityMappings();

    /** Rows {new class, converter class (a {@link ObjectConverter})}. */
    Class[][] getObjectConverters();
}
