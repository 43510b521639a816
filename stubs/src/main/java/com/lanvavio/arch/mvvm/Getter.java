package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

/** Picks a value view model out of a view model (what a binder shows). */
public interface Getter<V, T> {
    SimpleValueVM<T> getVM(V vm);
}
