package com.lanvavio.arch.mvvm.vm;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single value (text, number, date, flag). It keeps its own copy: set() changes the view model,
 * commit() writes the value into the model field it stands for, reload() reads it again.
 * Read filters (a_2) change what get() returns; validators (b) may refuse a set().
 */
public class SimpleValueVM<T> extends GenericVM<T> {

    /** Read filter. */
    public interface a_2<T> {
        T filter(T value);
    }

    /** Validator: false refuses the new value. */
    public interface b<T> {
        boolean validate(T lastValid, T newValue);
    }

    private final Class<T> type;
    private final List<a_2<T>> filters = new CopyOnWriteArrayList<>();
    private final List<b<T>> validators = new CopyOnWriteArrayList<>();

    public SimpleValueVM(T initial) {
        this(null, initial);
    }

    public SimpleValueVM(Class<T> type, T initial) {
        this.type = type;
        super.setModel(initial);
    }

    public Class<T> getType() {
        return type;
    }

    public T get() {
        T value = currentValue();
        for (a_2<T> filter : filters) {
            value = filter.filter(value);
        }
        return value;
    }

    /** The value before the read filters; derived values compute it here. */
    protected T currentValue() {
        return getModel();
    }

    public void set(T value) {
        T last = getModel();
        for (b<T> validator : validators) {
            if (!validator.validate(last, value)) {
                return;
            }
        }
        if (Objects.equals(last, value)) {
            return;
        }
        super.setModel(value);
        setDirty(true);
        notifyViewModelDirty();
    }

    @Override
    public void setModel(T model) {
        set(model);
    }

    public void a(a_2<T> filter) {
        filters.add(filter);
        notifyViewModelDirty();
    }

    public void a(b<T> validator) {
        validators.add(validator);
    }

    @Override
    protected void writeBack() {
        writeField(getModel());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void reload() {
        super.setModel((T) readField(getModel()));
        setDirty(false);
        notifyViewModelDirty();
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }
}
