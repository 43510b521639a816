package com.lanvavio.arch.mvvm.vm;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ModelListener;
import com.lanvavio.arch.mvvm.ViewModelListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every view model: model, parent, the model field it stands for (owner object + field),
 * dirty flag and listeners. A change is reported to this view model's listeners and then to the
 * parent's, so a parent hears about every change below it.
 */
public abstract class GenericVM<M> implements IViewModel<M> {

    private MVVM mvvm;
    private M model;
    private IViewModel<?> parent;
    private Object owner;
    private Field modelField;
    private boolean dirty;
    private final List<ViewModelListener> viewModelListeners = new CopyOnWriteArrayList<>();
    private final List<ModelListener> modelListeners = new CopyOnWriteArrayList<>();

    protected GenericVM() {
    }

    protected GenericVM(MVVM mvvm) {
        this.mvvm = mvvm;
    }

    @Override
    public MVVM getMVVM() {
        return mvvm != null ? mvvm : MVVM.getInstance();
    }

    public void setMVVM(MVVM mvvm) {
        this.mvvm = mvvm;
    }

    public Context getContext() {
        return getMVVM().getContext();
    }

    public Resources getResources() {
        return getMVVM().getResources();
    }

    @Override
    public M getModel() {
        return model;
    }

    public void setModel(M model) {
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P extends IViewModel> P getParentViewModel() {
        return (P) parent;
    }

    public void setParentViewModel(IViewModel<?> parent) {
        this.parent = parent;
    }

    /** The field of the owner's model that this view model stands for, or null. */
    public Field getModelField() {
        return modelField;
    }

    /** The model object that holds {@link #getModelField()}. */
    public Object getOwnerModel() {
        return owner;
    }

    /** Makes this view model stand for a field of the owner object (commit writes it, reload reads it). */
    public void bindToField(Object owner, Field field) {
        this.owner = owner;
        this.modelField = field;
        if (field != null) {
            field.setAccessible(true);
        }
    }

    public String getName() {
        return modelField != null ? modelField.getName() : getClass().getSimpleName();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void notifyViewModelDirty() {
        fireViewModelDirty(this, null);
    }

    protected void fireViewModelDirty(IViewModel<?> vm, ViewModelListener emitter) {
        for (ViewModelListener listener : viewModelListeners) {
            listener.notifyViewModelDirty(vm, emitter);
        }
        if (parent instanceof GenericVM) {
            ((GenericVM<?>) parent).fireViewModelDirty(vm, emitter);
        }
    }

    protected void fireModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM) {
        for (ModelListener listener : modelListeners) {
            listener.notifyModelChanged(newModelVM, oldModelVM);
        }
    }

    @Override
    public void addViewModelListener(ViewModelListener listener) {
        if (listener != null) {
            viewModelListeners.add(listener);
        }
    }

    public void removeViewModelListener(ViewModelListener listener) {
        viewModelListeners.remove(listener);
    }

    @Override
    public void addModelListener(ModelListener listener) {
        if (listener != null) {
            modelListeners.add(listener);
        }
    }

    public void removeModelListener(ModelListener listener) {
        modelListeners.remove(listener);
    }

    @Override
    public void addListeners(ViewModelListener viewModelListener, ModelListener modelListener) {
        addViewModelListener(viewModelListener);
        addModelListener(modelListener);
    }

    /** Writes this view model's state into its model and into the owner's field; saves nothing. */
    protected abstract void writeBack();

    /** Reads the state again from the owner's field (or the model) and drops the edits. */
    @Override
    public abstract void reload();

    @Override
    public void commit() {
        writeBack();
        setDirty(false);
        fireModelChanged(this, this);
    }

    public Thread commitAsync() {
        return new Thread(this::commit);
    }

    @Override
    public void dispose() {
        viewModelListeners.clear();
        modelListeners.clear();
    }

    /** The owner's field value, or the given default when this view model stands for no field. */
    protected Object readField(Object otherwise) {
        if (owner == null || modelField == null) {
            return otherwise;
        }
        try {
            return modelField.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void writeField(Object value) {
        if (owner == null || modelField == null) {
            return;
        }
        Class<?> type = modelField.getType();
        if (value == null && type.isPrimitive()) {
            return;
        }
        try {
            modelField.set(owner, convert(value, type));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        return value;
    }
}
