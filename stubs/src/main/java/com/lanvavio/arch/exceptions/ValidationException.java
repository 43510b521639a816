package com.lanvavio.arch.exceptions;

/** Thrown for an invalid argument or state. */
public class ValidationException extends RuntimeException {
    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
