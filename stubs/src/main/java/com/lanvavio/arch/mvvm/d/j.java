package com.lanvavio.arch.mvvm.d;

import com.lanvavio.arch.mvvm.vm.IViewModel;

/** Model listener: the model behind a view model was replaced, reloaded or committed. */
public interface j {
    void notifyModelChanged(IViewModel<?> newModelVM, IViewModel<?> oldModelVM);
}
