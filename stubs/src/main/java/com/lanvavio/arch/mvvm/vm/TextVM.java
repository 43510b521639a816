package com.lanvavio.arch.mvvm.vm;

/** A text value. */
public class TextVM extends SimpleValueVM<String> {

    public TextVM(String text) {
        super(String.class, text);
    }
}
