package com.lanvavio.arch.mvvm.vm;

import com.lanvavio.arch.mvvm.MVVM;
import com.lanvavio.arch.mvvm.ModelListener;
import com.lanvavio.arch.mvvm.ViewModelListener;

/** What every view model offers: its model, its parent, dirty state, commit/reload and listeners. */
public interface IViewModel<M> {

    M getModel();

    <P extends IViewModel> P getParentViewModel();

    MVVM getMVVM();

    boolean isDirty();

    void commit();

    void reload();

    void dispose();

    void addViewModelListener(ViewModelListener listener);

    void addModelListener(ModelListener listener);

    void addListeners(ViewModelListener viewModelListener, ModelListener modelListener);

    /** Tells the listeners that this view model's value changed. */
    void notifyViewModelDirty();
}
