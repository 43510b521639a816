package com.lanvavio.arch.mvvm.binding;

import android.view.View;

import com.lanvavio.arch.mvvm.VMGetter;

/** Binds a value to a view through an updater called with every new value. */
public class CustomBinding<T> {

    public interface ViewUpdater<T> {
        void update(View view, T value);
    }

    private final Class<T> type;
    private final VMGetter<T> getter;
    private final ViewUpdater<T> updater;

    public CustomBinding(Class<T> type, VMGetter<T> getter, ViewUpdater<T> updater) {
        this.type = type;
        this.getter = getter;
        this.updater = updater;
    }

    public Class<T> getType() {
        return type;
    }

    public VMGetter<T> getGetter() {
        return getter;
    }

    public ViewUpdater<T> getUpdater() {
        return updater;
    }
}
