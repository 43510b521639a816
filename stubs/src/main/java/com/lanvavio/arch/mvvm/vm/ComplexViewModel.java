package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.arch.mvvm.b.a_2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * View model of an object with children. For an entity, setModel() makes one child per annotated
 * field (@ViewModelValue: a value, @a_2: the referenced object's view model, @ViewModelList: a list) and hands them to
 * doMappings() under the field names. commit() writes the children into the model and saves an
 * entity through the persistence manager; reload() drops the edits.
 */
public class ComplexViewModel<M> extends GenericVM<M> {

    /** Makes the view model of a model; named by the entity annotation's b. */
    public interface ViewModelFactory<VM extends IViewModel, M> {
        VM create(MVVM mvvm, M model);
    }

    private final List<IViewModel<?>> children = new CopyOnWriteArrayList<>();
    private final Map<String, IViewModel<?>> mapped = new LinkedHashMap<>();
    private final Map<IViewModel<?>, Boolean> commitWithOwner = new IdentityHashMap<>();

    public ComplexViewModel() {
    }

    public ComplexViewModel(MVVM mvvm) {
        super(mvvm);
    }

    public ComplexViewModel(MVVM mvvm, M model) {
        super(mvvm);
        setModel(model);
    }

    /** Called with one entry per annotated field of the model (key = field name). */
    protected void doMappings(HashMap<String, IViewModel<?>> childVMs) {
    }

    @Override
    public void setModel(M model) {
        super.setModel(model);
        for (IViewModel<?> child : new ArrayList<>(mapped.values())) {
            if (child != null) {
                unregisterChildVM(child);
            }
        }
        mapped.clear();
        HashMap<String, IViewModel<?>> childVMs = new HashMap<>();
        if (model != null) {
            for (Field field : annotatedFields(model.getClass())) {
                IViewModel<?> child = createChild(model, field);
                childVMs.put(field.getName(), child);
                mapped.put(field.getName(), child);
                if (child != null) {
                    registerChildVM(child);
                }
            }
        }
        doMappings(childVMs);
    }

    /** Takes a new model and makes the children again. */
    @SuppressWarnings("unchecked")
    public void replaceModel(Object model) {
        setModel((M) model);
        setDirty(true);
        fireModelChanged(this, this);
        notifyViewModelDirty();
    }

    static List<Field> annotatedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            int at = 0;
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.isAnnotationPresent(ViewModelValue.class) || field.isAnnotationPresent(a_2.class)
                        || field.isAnnotationPresent(ViewModelList.class)) {
                    field.setAccessible(true);
                    fields.add(at++, field);
                }
            }
        }
        return fields;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private IViewModel<?> createChild(Object model, Field field) {
        Object value;
        try {
            value = field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        GenericVM<?> child;
        if (field.isAnnotationPresent(ViewModelValue.class)) {
            child = new SimpleValueVM(boxed(field.getType()), value);
            child.setMVVM(getMVVM());
            commitWithOwner.put(child, Boolean.TRUE);
        } else if (field.isAnnotationPresent(ViewModelList.class)) {
            ViewModelList list = field.getAnnotation(ViewModelList.class);
            child = new ListViewModel(getMVVM(), list.modelClass(), list.vmClass());
            child.bindToField(model, field);
            child.reload();
            commitWithOwner.put(child, Boolean.TRUE);
        } else {
            if (value == null) {
                return null;
            }
            a_2 ref = field.getAnnotation(a_2.class);
            IViewModel<?> vm = getMVVM().createVM(value);
            if (vm == null) {
                vm = getMVVM().createVM(value, ref.a(), ref.b());
            }
            if (!(vm instanceof GenericVM)) {
                return vm;
            }
            child = (GenericVM<?>) vm;
            commitWithOwner.put(child, ref.c());
        }
        child.bindToField(model, field);
        return child;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == float.class) {
            return Float.class;
        }
        return type;
    }

    public void registerChildVM(IViewModel child) {
        if (child == null || isChild(child)) {
            return;
        }
        children.add(child);
        if (child instanceof GenericVM && ((GenericVM<?>) child).getParentViewModel() == null) {
            ((GenericVM<?>) child).setParentViewModel(this);
        }
    }

    private boolean isChild(IViewModel<?> vm) {
        for (IViewModel<?> child : children) {
            if (child == vm) {
                return true;
            }
        }
        return false;
    }

    public void unregisterChildVM(IViewModel child) {
        for (int n = children.size() - 1; n >= 0; n--) {
            if (children.get(n) == child) {
                children.remove(n);
            }
        }
        commitWithOwner.remove(child);
        if (child instanceof GenericVM && ((GenericVM<?>) child).getParentViewModel() == this) {
            ((GenericVM<?>) child).setParentViewModel(null);
        }
    }

    /** Puts newChild where oldChild was mapped; commit() writes newChild's model into that field. */
    public <V extends IViewModel> V replaceVM(V oldChild, V newChild) {
        if (oldChild == newChild) {
            return newChild;
        }
        Field field = null;
        Object owner = null;
        Boolean withOwner = Boolean.TRUE;
        if (oldChild instanceof GenericVM) {
            field = ((GenericVM<?>) oldChild).getModelField();
            owner = ((GenericVM<?>) oldChild).getOwnerModel();
        }
        if (oldChild != null) {
            withOwner = commitWithOwner.containsKey(oldChild) ? commitWithOwner.get(oldChild) : Boolean.TRUE;
            for (Map.Entry<String, IViewModel<?>> e : mapped.entrySet()) {
                if (e.getValue() == oldChild) {
                    e.setValue(newChild);
                }
            }
            unregisterChildVM(oldChild);
        }
        if (newChild != null) {
            if (field != null && newChild instanceof GenericVM) {
                ((GenericVM<?>) newChild).bindToField(owner, field);
            }
            registerChildVM(newChild);
            commitWithOwner.put(newChild, withOwner);
        }
        setDirty(true);
        notifyViewModelDirty();
        return newChild;
    }

    @Override
    public boolean isDirty() {
        if (super.isDirty()) {
            return true;
        }
        for (IViewModel<?> child : children) {
            if (child.isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void writeBack() {
        for (IViewModel<?> child : children) {
            if (child instanceof GenericVM && ((GenericVM<?>) child).getOwnerModel() == getModel()) {
                ((GenericVM<?>) child).writeBack();
            }
        }
        writeField(getModel());
    }

    /**
     * Writes the children into the model, commits the referenced objects marked to commit with
     * their owner, saves the model when it is an entity and then lets the lists delete the rows
     * that were removed from them.
     */
    @Override
    public void commit() {
        writeBack();
        for (IViewModel<?> child : children) {
            if (child instanceof ComplexViewModel && Boolean.TRUE.equals(commitWithOwner.get(child))
                    && child.isDirty()) {
                child.commit();
            }
        }
        PersistenceManager pm = getMVVM().getPM();
        if (pm != null && getModel() instanceof com.lanvavio.arch.db.s) {
            pm.save((com.lanvavio.arch.db.s) getModel());
        }
        for (IViewModel<?> child : children) {
            if (child instanceof ListViewModel) {
                ((ListViewModel<?>) child).deleteRemoved();
            }
        }
        clearDirty();
        fireModelChanged(this, this);
    }

    protected void clearDirty() {
        setDirty(false);
        for (IViewModel<?> child : children) {
            if (child instanceof ComplexViewModel) {
                ((ComplexViewModel<?>) child).clearDirty();
            } else if (child instanceof ListViewModel) {
                ((ListViewModel<?>) child).clearDirty();
            } else if (child instanceof GenericVM) {
                ((GenericVM<?>) child).setDirty(false);
            }
        }
    }

    /** Drops the edits: every child reads its field again; a replaced reference is put back. */
    @Override
    public void reload() {
        Object original = readField(getModel());
        if (original != getModel()) {
            setModel(getModelClassSafe(original));
        } else {
            for (IViewModel<?> child : children) {
                if (child instanceof GenericVM && ((GenericVM<?>) child).getOwnerModel() == getModel()) {
                    child.reload();
                }
            }
        }
        setDirty(false);
        fireModelChanged(this, this);
        notifyViewModelDirty();
    }

    @SuppressWarnings("unchecked")
    private M getModelClassSafe(Object model) {
        return (M) model;
    }

    /** Two view models of the same class are equal when their models are equal. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Object mine = getModel();
        Object theirs = ((ComplexViewModel<?>) obj).getModel();
        if (mine == this || theirs == obj || mine == null) {
            return false;
        }
        return mine.equals(theirs);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public void dispose() {
        for (IViewModel<?> child : children) {
            if (child.getParentViewModel() == this) {
                child.dispose();
            }
        }
        super.dispose();
    }
}
