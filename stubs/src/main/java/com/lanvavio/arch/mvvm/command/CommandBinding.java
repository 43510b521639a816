package com.lanvavio.arch.mvvm.command;

import com.lanvavio.arch.mvvm.VMGetter;

/** A command's view is enabled while the flag the getter picks is true. */
public class CommandBinding {

    private final VMGetter<Boolean> getter;

    public CommandBinding(VMGetter<Boolean> getter) {
        this.getter = getter;
    }

    public VMGetter<Boolean> getGetter() {
        return getter;
    }
}
