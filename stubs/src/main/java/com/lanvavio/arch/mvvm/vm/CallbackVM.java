package com.lanvavio.arch.mvvm.vm;

/**
 * A value with callbacks: the get callback works the value out on every read (call
 * notifyViewModelDirty() when its inputs change), the set callback may refuse a new value.
 */
public class CallbackVM<T> extends SimpleValueVM<T> {

    public interface GetCallback<T> {
        T getCB(T current);
    }

    public interface SetCallback<T> {
        boolean setCB(T oldVal, T newVal);
    }

    private final SetCallback<T> setCB;
    private final GetCallback<T> getCB;

    public CallbackVM(T initial, SetCallback<T> setCB, GetCallback<T> getCB) {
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
