package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.mvvm.ViewModelListener;

/**
 * A value worked out from other values: get() passes the stored value through the get
 * transformation, set() stores the value passed through the set transformation. A change of any
 * source is reported as a change of this value.
 */
public class DependentValueVM<T> extends SimpleValueVM<T> {

    public interface Transformation<T> {
        T get(T value);
    }

    private Transformation<T> setTransformation;
    private Transformation<T> getTransformation;

    public DependentValueVM(T initial, SimpleValueVM<?>... sources) {
        super(initial);
        follow(this, sources);
    }

    static void follow(final SimpleValueVM<?> target, SimpleValueVM<?>... sources) {
        if (sources == null) {
            return;
        }
        ViewModelListener listener = (vm, emitter) -> target.notifyViewModelDirty();
        for (SimpleValueVM<?> source : sources) {
            if (source != null) {
                source.addViewModelListener(listener);
            }
        }
    }

    public void setTransformation(Transformation<T> set, Transformation<T> get) {
        this.setTransformation = set;
        this.getTransformation = get;
        notifyViewModelDirty();
    }

    @Override
    protected T currentValue() {
        T value = super.currentValue();
        return getTransformation != null ? getTransformation.get(value) : value;
    }

    @Override
    public void set(T value) {
        super.set(setTransformation != null ? setTransformation.get(value) : value);
    }
}
