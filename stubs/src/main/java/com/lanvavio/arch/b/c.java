package com.lanvavio.arch.b;

/** Thrown when a database history has no description of a version. */
public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
