package com.lanvavio.arch.mvvm.vm;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single value (text, number, date, flag). It keeps its own copy: set() changes the view model,
 * commit() writes the value into the model field it stands for, reload() reads it again.
 * Read filters change what get() returns; validators may refuse a set().
 */
public class SimpleValueVM<T> extends GenericVM<T> {

    /** Read filter. */
    public interface Filter<T> {
        T filter(T value);
    }

    /** Validator: false refuses the new value. */
    public interface Validator<T> {
        boolean validate(T lastValid, T newValue);
    }

    private final Class<T> type;
    private final List<Filter<T>> filters = new CopyOnWriteArrayList<>();
    private final List<Validator<T>> validators = new CopyOnWriteArrayList<>();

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
        for (Filter<T> filter : filters) {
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
        for (Validator<T> validator : validators) {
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

    public void addFilter(Filter<T> filter) {
        filters.add(filter);
        notifyViewModelDirty();
    }

    public void addValidator(Validator<T> validator) {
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
