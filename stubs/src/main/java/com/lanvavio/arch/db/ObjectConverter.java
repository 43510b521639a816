package com.lanvavio.arch.db;

import java.util.HashMap;
import java.util.Map;

/** Converts the objects of one class during an upgrade, field by field where registered. */
public abstract class ObjectConverter<T> implements IObjectConverter {

    final Map<String, OneToOneConverter<T>> oneToOne = new HashMap<>();
    final Map<String, FieldConverter<T>> fields = new HashMap<>();
    private ConversionManager conversion;

    protected void registerOneToOneConverter(String field, OneToOneConverter<T> converter) {
        oneToOne.put(field, converter);
    }

    protected void registerFieldConverter(String field, FieldConverter<T> converter) {
        fields.put(field, converter);
    }

    public ConversionManager getConversionManager() {
        return conversion;
    }

    void setConversionManager(ConversionManager conversion) {
        this.conversion = conversion;
    }
}
