package com.lanvavio.arch.db;

/** Creates the objects of a persistent class when they are loaded. */
public interface t<T> {
    T create();
}
