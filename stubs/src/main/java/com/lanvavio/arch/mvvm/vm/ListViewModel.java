package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.mvvm.MVVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import io.reactivex.ObservableTransformer;

/**
 * A list of models with their row view models, made when first asked for. The list keeps its own
 * copy: add/remove change the view model; commit() writes the rows into the owner's list field and
 * saves the owner (or, without an owner, saves the rows itself when it has a persistence manager),
 * then deletes the removed rows that no other list took in the meantime. remove(int) takes a row
 * out at the next commit, notifyModelChanged() or sort, so that callers removing several rows by
 * position in a loop keep addressing the rows by the positions they saw.
 */
public class ListViewModel<M> extends GenericVM<List<M>> implements Iterable<M> {

    /** Sort order of the rows: getSorter().sortBy(key) adds a key and sorts the rows. */
    public class Sorter {
        private final List<OrderBy> keys = new ArrayList<>();

        public void sortBy(OrderBy key) {
            keys.add(key);
            sort();
        }

        void sort() {
            applyRemovals();
            if (keys.isEmpty()) {
                return;
            }
            List<Object[]> rows = new ArrayList<>();
            for (int pos = 0; pos < items.size(); pos++) {
                rows.add(new Object[]{items.get(pos), vms.get(pos)});
            }
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] x, Object[] y) {
                    for (OrderBy key : keys) {
                        int r = key.compare(x[0], y[0]);
                        if (r != 0) {
                            return r;
                        }
                    }
                    return 0;
                }
            });
            for (int pos = 0; pos < rows.size(); pos++) {
                items.set(pos, castModel(rows.get(pos)[0]));
                vms.set(pos, (IViewModel<?>) rows.get(pos)[1]);
            }
        }
    }

    /** Sorts the rows by these keys from now on (none: the order stays as it is). */
    public void setSortOrder(OrderBy... order) {
        synchronized (this) {
            sorter.keys.clear();
            if (order != null) {
                for (OrderBy key : order) {
                    sorter.keys.add(key);
                }
            }
            sorter.sort();
        }
        takeRows(false);
    }

    private final Class<?> modelClass;
    private final Class<?> vmClass;
    protected final List<M> items = new ArrayList<>();
    protected final List<IViewModel<?>> vms = new ArrayList<>();
    private final List<M> removed = new ArrayList<>();
    /** Positions removed by remove(int), still in the list until {@link #applyRemovals()}. */
    private final java.util.TreeSet<Integer> pendingRemovals = new java.util.TreeSet<>();
    private final Sorter sorter = new Sorter();

    public ListViewModel(MVVM mvvm, Class<M> modelClass, Class<?> vmClass, List<M> initial) {
        this(mvvm, modelClass, vmClass);
        setModel(initial);
    }

    public ListViewModel(MVVM mvvm, IViewModel<?> parent, Class<M> modelClass, Class<?> vmClass, List<M> initial) {
        this(mvvm, modelClass, vmClass, initial);
        setParentViewModel(parent);
    }

    public ListViewModel(MVVM mvvm, Class<?> modelClass, Class<?> vmClass) {
        super(mvvm);
        this.modelClass = modelClass;
        this.vmClass = vmClass;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }

    public void init(List<M> initial) {
        setModel(initial);
    }

    /** Takes the rows of the given list (a copy); the row view models are made again. */
    @Override
    public synchronized void setModel(List<M> list) {
        pendingRemovals.clear();
        items.clear();
        vms.clear();
        if (list != null) {
            for (M m : list) {
                items.add(m);
                vms.add(null);
            }
        }
        super.setModel(items);
        sorter.sort();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized M get(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The row's view model, made on first use; null beyond the end of the list. */
    @SuppressWarnings("unchecked")
    public synchronized <V extends IViewModel> V getViewModel(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        IViewModel<?> vm = vms.get(position);
        if (vm == null && items.get(position) != null) {
            vm = getMVVM().createVM(items.get(position), vmClass, null);
            if (vm instanceof GenericVM) {
                if (vm.getParentViewModel() == null) {
                    ((GenericVM<?>) vm).setParentViewModel(this);
                }
            }
            vms.set(position, vm);
        }
        return (V) vm;
    }

    public synchronized boolean hasViewModel(int position) {
        return position >= 0 && position < items.size() && items.get(position) != null;
    }

    /** The row's database id (a db.i), or null for a row that is not saved. */
    @SuppressWarnings("unchecked")
    public synchronized <P> P getPersistable(int position) {
        M m = get(position);
        if (m instanceof com.lanvavio.arch.db.s) {
            return (P) ((com.lanvavio.arch.db.s) m).getDbId();
        }
        return null;
    }

    /** The position of a model (same instance, else same database id), or -1. */
    public synchronized int indexOf(Object model) {
        for (int pos = 0; pos < items.size(); pos++) {
            if (items.get(pos) == model) {
                return pos;
            }
        }
        if (model instanceof com.lanvavio.arch.db.s && ((com.lanvavio.arch.db.s) model).getDbId() != null) {
            Object id = ((com.lanvavio.arch.db.s) model).getDbId();
            for (int pos = 0; pos < items.size(); pos++) {
                M m = items.get(pos);
                if (m instanceof com.lanvavio.arch.db.s && id.equals(((com.lanvavio.arch.db.s) m).getDbId())) {
                    return pos;
                }
            }
        }
        return -1;
    }

    /** Adds a model or a view model (its model becomes the row). */
    @SuppressWarnings("unchecked")
    public void add(Object modelOrVM) {
        synchronized (this) {
            IViewModel<?> vm = null;
            Object model = modelOrVM;
            if (modelOrVM instanceof IViewModel) {
                vm = (IViewModel<?>) modelOrVM;
                model = vm.getModel();
                if (vm instanceof GenericVM) {
                    ((GenericVM<?>) vm).setParentViewModel(this);
                }
            }
            items.add((M) model);
            vms.add(vm);
            for (int n = removed.size() - 1; n >= 0; n--) {
                if (removed.get(n) == model) {
                    removed.remove(n);
                }
            }
            getMVVM().keep(model);
        }
        changed();
    }

    /** Marks the row at this position as removed; it leaves the list at the next commit, notify or sort. */
    public M remove(int position) {
        M model;
        synchronized (this) {
            if (position < 0 || position >= items.size() || !pendingRemovals.add(position)) {
                return null;
            }
            model = items.get(position);
            if (model instanceof com.lanvavio.arch.db.s && ((com.lanvavio.arch.db.s) model).getDbId() != null) {
                removed.add(model);
                getMVVM().markRemoved(model);
            }
        }
        changed();
        return model;
    }

    /** Removes a model or the model of a view model; false when it is not in the list. */
    public boolean remove(Object modelOrVM) {
        Object model = modelOrVM instanceof IViewModel ? ((IViewModel<?>) modelOrVM).getModel() : modelOrVM;
        int position = indexOf(model);
        if (position < 0) {
            return false;
        }
        remove(position);
        return true;
    }

    /** Takes the rows marked by remove(int) out of the list; the listeners then see its new size. */
    protected synchronized void applyRemovals() {
        if (pendingRemovals.isEmpty()) {
            return;
        }
        for (int position : pendingRemovals.descendingSet()) {
            items.remove(position);
            vms.remove(position);
        }
        pendingRemovals.clear();
        fireViewModelDirty(this, null);
    }

    private void changed() {
        setDirty(true);
        fireViewModelDirty(this, null);
        fireModelChanged(this, this);
    }

    /**
     * The rows changed outside this view model: a list of an entity field without edits of its own
     * takes the field's rows again (keeping the view models of rows that stay); then the listeners
     * are told. When neither the list nor a row has edits and the owner is saved, the rows are read
     * from the database (into the owner's field too), so that changes saved through other objects
     * of the same rows (e.g. a move) show.
     */
    public void notifyModelChanged() {
        takeRows(true);
    }

    @SuppressWarnings("unchecked")
    private void takeRows(boolean fromStore) {
        applyRemovals();
        if (getModelField() != null && !super.isDirty()) {
            List<M> rows = fromStore && !isDirty() ? storedRows() : null;
            if (rows != null) {
                writeField(rows);
            } else {
                rows = (List<M>) readField(null);
            }
            synchronized (this) {
                java.util.Map<Object, IViewModel<?>> kept = new java.util.IdentityHashMap<>();
                for (int pos = 0; pos < items.size(); pos++) {
                    kept.put(items.get(pos), vms.get(pos));
                }
                setModel(rows);
                for (int pos = 0; pos < items.size(); pos++) {
                    vms.set(pos, kept.get(items.get(pos)));
                }
            }
        }
        fireViewModelDirty(this, null);
        fireModelChanged(this, this);
    }

    /** The rows the database holds for the saved owner of a foreign-key list field (else null). */
    private List<M> storedRows() {
        Object owner = getOwnerModel();
        DbThisToMany children = getModelField().getAnnotation(DbThisToMany.class);
        PersistenceManager pm = getMVVM().getPM();
        if (pm == null || children == null || !children.queryId().isEmpty()
                || !(owner instanceof com.lanvavio.arch.db.s) || ((com.lanvavio.arch.db.s) owner).getDbId() == null) {
            return null;
        }
        return (List<M>) pm.loadAll(children.referencedType(),
                pm.getChildCursor(((com.lanvavio.arch.db.s) owner).getDbId(), owner.getClass(), children.referencedType()));
    }

    public Sorter getSorter() {
        return sorter;
    }

    @Override
    public boolean isDirty() {
        if (super.isDirty()) {
            return true;
        }
        for (IViewModel<?> vm : new ArrayList<>(vms)) {
            if (vm != null && vm.isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected synchronized void writeBack() {
        applyRemovals();
        for (IViewModel<?> vm : vms) {
            if (vm instanceof GenericVM) {
                // an edited row that is already saved is written again with its owner
                if (vm.isDirty() && vm.getModel() instanceof com.lanvavio.arch.db.s
                        && ((com.lanvavio.arch.db.s) vm.getModel()).getDbId() != null) {
                    ((com.lanvavio.arch.db.s) vm.getModel()).getDbId().setDirty();
                }
                ((GenericVM<?>) vm).writeBack();
            }
        }
        if (getModelField() != null && getOwnerModel() != null) {
            // A list without edits of its own or of its rows does not write its copy back: the rows
            // may have been moved to another owner since the copy was taken (a commit of an old view
            // model would point them back); the saved owner takes the rows that the database holds.
            List<M> stored = isDirty() ? null : storedRows();
            if (stored != null) {
                setModel(stored);
            }
            @SuppressWarnings("unchecked")
            List<M> target = (List<M>) readField(null);
            if (target == null) {
                writeField(new ArrayList<>(items));
            } else if (target != items) {
                target.clear();
                target.addAll(items);
            }
        }
    }

    /**
     * Writes the rows back and saves: the owner, when this list stands for an entity's list field;
     * else every row that is an entity (only when a persistence manager is known). Then the removed
     * rows that no list took back are deleted.
     */
    @Override
    public void commit() {
        writeBack();
        PersistenceManager pm = getMVVM().getPM();
        if (pm != null && persistsRows()) {
            Object owner = getOwnerModel();
            if (getModelField() != null && owner instanceof com.lanvavio.arch.db.s) {
                pm.save((com.lanvavio.arch.db.s) owner);
            } else if (getModelField() == null) {
                for (M m : new ArrayList<>(items)) {
                    if (m instanceof com.lanvavio.arch.db.s) {
                        pm.save((com.lanvavio.arch.db.s) m);
                    }
                }
            }
        }
        deleteRemoved();
        clearDirty();
        fireModelChanged(this, this);
    }

    /** Whether commit() saves: lists of an entity field and lists read from the database do. */
    protected boolean persistsRows() {
        return getModelField() != null;
    }

    protected void clearDirty() {
        setDirty(false);
        for (IViewModel<?> vm : new ArrayList<>(vms)) {
            if (vm instanceof ComplexViewModel) {
                ((ComplexViewModel<?>) vm).clearDirty();
            } else if (vm instanceof GenericVM) {
                ((GenericVM<?>) vm).setDirty(false);
            }
        }
    }

    void deleteRemoved() {
        List<M> gone;
        synchronized (this) {
            gone = new ArrayList<>(removed);
            removed.clear();
        }
        PersistenceManager pm = getMVVM().getPM();
        for (M m : gone) {
            if (getMVVM().takeRemoved(m) && pm != null && persistsRows()) {
                pm.delete((com.lanvavio.arch.db.s) m);
            }
        }
    }

    /** An Rx step that passes the items on and commits this list when the stream completes. */
    public <U> ObservableTransformer<U, U> applyCommit() {
        return upstream -> upstream.doOnComplete(this::commit);
    }

    /** Reads the rows again (the owner's list field); the edits are dropped. */
    @SuppressWarnings("unchecked")
    @Override
    public void reload() {
        synchronized (this) {
            pendingRemovals.clear();
            for (M m : removed) {
                getMVVM().keep(m);
            }
            removed.clear();
        }
        if (getModelField() != null) {
            setModel((List<M>) readField(null));
        }
        setDirty(false);
        takeRows(false);
    }

    @Override
    public synchronized Iterator<M> iterator() {
        return new ArrayList<>(items).iterator();
    }

    @SuppressWarnings("unchecked")
    private M castModel(Object o) {
        return (M) o;
    }
}
