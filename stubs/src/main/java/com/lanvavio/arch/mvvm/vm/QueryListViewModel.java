package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.db.CursorProvider;
import com.lanvavio.arch.db.ItemLoader;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.mvvm.MVVM;

import java.util.List;

/**
 * A list read from the database: by a query, by a cursor provider (every row of the class) or by
 * an item loader. commit() saves the rows and deletes the removed ones; reload() reads again.
 * Rows deleted from the database meanwhile leave the list.
 */
public class QueryListViewModel<M, VM> extends ListViewModel<M> {

    private final PersistenceManager pm;
    private final Query query;
    private final CursorProvider<?, ?> provider;
    private final ItemLoader<?> loader;

    private final PersistenceManager.DbEventListener<Object> deleteListener = new PersistenceManager.DbEventListener<Object>() {
        @Override
        public PersistenceManager.EventType getEventType() {
            return PersistenceManager.EventType.DELETE;
        }

        @Override
        public void onEvent(PersistenceManager db, Object entity) {
            dropDeleted(entity);
        }
    };

    public QueryListViewModel(PersistenceManager pm, Query query, Class<M> modelClass, Class<VM> vmClass) {
        this(pm, modelClass, vmClass, query, null, null);
    }

    public QueryListViewModel(PersistenceManager pm, Class<M> modelClass, Class<VM> vmClass, CursorProvider<?, ?> provider) {
        this(pm, modelClass, vmClass, null, provider, null);
    }

    public QueryListViewModel(PersistenceManager pm, Class<?> modelClass, Class<?> vmClass, ItemLoader<?> loader) {
        this(pm, modelClass, vmClass, null, null, loader);
    }

    @SuppressWarnings("unchecked")
    private QueryListViewModel(PersistenceManager pm, Class<?> modelClass, Class<?> vmClass, Query query,
                               CursorProvider<?, ?> provider, ItemLoader<?> loader) {
        super(MVVM.getMVVM(pm), modelClass, vmClass);
        this.pm = pm;
        this.query = query;
        this.provider = provider;
        this.loader = loader;
        setModel(load());
        pm.registerListener((Class<Object>) modelClass, deleteListener);
    }

    /** Lets go of the database's delete events too, so a disposed list is not kept by the persistence manager. */
    @Override
    public void dispose() {
        super.dispose();
        pm.unregisterListener(deleteListener);
    }

    /** A row deleted from the database leaves the list (it is not deleted again at commit). */
    private void dropDeleted(Object entity) {
        int position;
        synchronized (this) {
            applyRemovals();
            position = indexOf(entity);
            if (position >= 0) {
                items.remove(position);
                vms.remove(position);
            }
        }
        if (position >= 0) {
            notifyModelChanged();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<M> load() {
        Class type = getModelClass();
        if (query != null) {
            return pm.query(type, query);
        } else if (provider != null) {
            return pm.loadAll(type, ((CursorProvider) provider).getCursor(type));
        } else {
            return ((ItemLoader) loader).load(type);
        }
    }

    @Override
    protected boolean persistsRows() {
        return true;
    }

    @Override
    public void reload() {
        super.reload();
        setModel(load());
        notifyModelChanged();
    }
}
