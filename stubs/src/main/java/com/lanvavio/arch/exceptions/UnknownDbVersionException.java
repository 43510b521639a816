package com.lanvavio.arch.exceptions;

/** Thrown when a database history has no description of a version. */
public class UnknownDbVersionException extends RuntimeException {
    public UnknownDbVersionException(String message) {
        super(message);
    }
}
