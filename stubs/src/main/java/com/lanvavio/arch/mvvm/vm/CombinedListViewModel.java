package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ModelListener;
import com.lanvavio.arch.mvvm.ViewModelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Several lists shown as one, in the given order. Row view models, removal and commit go to the
 * list a row belongs to; a change of a part is reported as a change of the whole.
 */
public class CombinedListViewModel<M> extends ListViewModel<M> {

    private final List<ListViewModel<M>> parts = new ArrayList<>();
    private final ViewModelListener partListener = (vm, emitter) -> collect();
    private final ModelListener partModelListener = (n, o) -> collect();

    @SafeVarargs
    public CombinedListViewModel(MVVM mvvm, ListViewModel<M>... lists) {
        super(mvvm, null, null);
        for (ListViewModel<M> part : lists) {
            if (part != null) {
                parts.add(part);
                part.addListeners(partListener, partModelListener);
            }
        }
        collect();
    }

    private void collect() {
        List<M> all = new ArrayList<>();
        for (ListViewModel<M> part : parts) {
            for (M m : part) {
                all.add(m);
            }
        }
        setModel(all);
        fireViewModelDirty(this, null);
        fireModelChanged(this, this);
    }

    /** The part holding a position and the position in it: {part index, local position}. */
    private int[] locate(int position) {
        int start = 0;
        for (int n = 0; n < parts.size(); n++) {
            int size = parts.get(n).size();
            if (position >= start && position < start + size) {
                return new int[]{n, position - start};
            }
            start += size;
        }
        return null;
    }

    @Override
    public synchronized <V extends IViewModel> V getViewModel(int position) {
        int[] at = locate(position);
        return at != null ? parts.get(at[0]).<V>getViewModel(at[1]) : null;
    }

    @Override
    public M remove(int position) {
        int[] at = locate(position);
        return at != null ? parts.get(at[0]).remove(at[1]) : null;
    }

    /** New rows go to the last part. */
    @Override
    public void add(Object modelOrVM) {
        if (!parts.isEmpty()) {
            parts.get(parts.size() - 1).add(modelOrVM);
        }
    }

    @Override
    public boolean isDirty() {
        for (ListViewModel<M> part : parts) {
            if (part.isDirty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void commit() {
        for (ListViewModel<M> part : parts) {
            part.commit();
        }
    }

    @Override
    public void reload() {
        for (ListViewModel<M> part : parts) {
            part.reload();
        }
    }

    /** Stops following the parts (they belong to their owner and stay). */
    @Override
    public void dispose() {
        for (ListViewModel<M> part : parts) {
            part.removeViewModelListener(partListener);
            part.removeModelListener(partModelListener);
        }
        super.dispose();
    }
}
