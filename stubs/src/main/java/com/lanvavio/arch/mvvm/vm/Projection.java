package com.lanvavio.arch.mvvm.vm;

/** A field of the rows that a list adapter shows or filters on. */
public class Projection {

    private final String field;

    public Projection(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
