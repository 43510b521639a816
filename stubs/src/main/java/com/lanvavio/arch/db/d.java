package com.lanvavio.arch.db;

import java.util.HashMap;
import java.util.Map;

/** Converts the objects of one class during an upgrade, field by field where registered. */
public abstract class d<T> implements k {

    final Map<String, k.b<T>> oneToOne = new HashMap<>();
    final Map<String, k.a_2<T>> fields = new HashMap<>();
    private f conversion;

    protected void registerOneToOneConverter(String field, k.b<T> converter) {
        oneToOne.put(field, converter);
    }

    protected void registerFieldConverter(String field, k.a_2<T> converter) {
        fields.put(field, converter);
    }

    public f getConversionManager() {
        return conversion;
    }

    void setConversionManager(f conversion) {
        this.conversion = conversion;
    }
}
