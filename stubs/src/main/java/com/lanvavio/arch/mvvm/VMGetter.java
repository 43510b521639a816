package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

/** A getter that takes any view model. */
public interface VMGetter<T> extends Getter<IViewModel<?>, T> {
    @Override
    SimpleValueVM<T> getVM(IViewModel<?> vm);
}
