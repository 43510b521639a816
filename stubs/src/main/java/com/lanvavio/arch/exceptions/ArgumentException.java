package com.lanvavio.arch.exceptions;

/** Thrown when an argument handed to a screen or method is missing or wrong. */
public class ArgumentException extends RuntimeException {
    public ArgumentException(String message) {
        super(message);
    }
}
