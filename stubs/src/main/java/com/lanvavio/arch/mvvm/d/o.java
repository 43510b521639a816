package com.lanvavio.arch.mvvm.d;

import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

/**
 * A value with callbacks: the get callback works the value out on every read (call
 * notifyViewModelDirty() when its inputs change), the set callback may refuse a new value.
 */
public class o<T> extends SimpleValueVM<T> {

    public interface a_2<T> {
        T getCB(T current);
    }

    public interface b<T> {
        boolean setCB(T oldVal, T newVal);
    }

    private final b<T> setCB;
    private final a_2<T> getCB;

    public o(T initial, b<T> setCB, a_2<T> getCB) {
        super(initial);
        this.setCB = setCB;
        this.getCB = getCB;
    }

    @Override
    protected T currentValue() {
        T value = super.currentValue();
        return getCB != null ? getCB.getCB(value) : value;
    }

    @Override
    public void set(T value) {
        if (setCB != null && !setCB.setCB(getModel(), value)) {
            return;
        }
        super.set(value);
    }
}
