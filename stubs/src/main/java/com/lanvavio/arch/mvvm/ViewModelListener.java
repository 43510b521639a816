package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.IViewModel;

/** View-model listener: vm is the view model whose value or content changed. */
public interface ViewModelListener {
    void notifyViewModelDirty(IViewModel<?> vm, ViewModelListener emitter);
}
