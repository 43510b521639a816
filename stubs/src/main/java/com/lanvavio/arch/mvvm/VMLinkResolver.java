package com.lanvavio.arch.mvvm;

import com.lanvavio.arch.mvvm.vm.IViewModel;
import com.lanvavio.arch.mvvm.vm.ListViewModel;

/** Finds the child list of an owner view model (a container's sub-containers, a definition's items). */
public interface VMLinkResolver<M> {
    ListViewModel<M> getVM(IViewModel<?> owningVM);
}
