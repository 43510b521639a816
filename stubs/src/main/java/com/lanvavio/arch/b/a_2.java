package com.lanvavio.arch.b;

/** Thrown for an invalid argument or state. */
public class a_2 extends RuntimeException {
    public a_2() {
    }

    public a_2(String message) {
        super(message);
    }
}
