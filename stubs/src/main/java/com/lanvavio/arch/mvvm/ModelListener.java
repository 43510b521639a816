package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.IViewModel;

/** Model listener: the model behind a view model was replaced, reloaded or committed. */
public interface ModelListener {
    void notifyModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM);
}
