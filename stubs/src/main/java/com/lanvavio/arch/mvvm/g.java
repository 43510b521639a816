package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.IViewModel;

/** View-model listener: vm is the view model whose value or content changed. */
public interface g {
    void notifyViewModelDirty(IViewModel<?> vm, g emitter);
}
