package com.lanvavio.arch.mvvm.d;

import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.SimpleValueVM;

/** The class of a view model (which kind of details a type has), e.g. to pick an image. */
@SuppressWarnings("rawtypes")
public class q extends SimpleValueVM<Class> {

    private final ComplexViewModel<?> vm;

    public q(ComplexViewModel<?> vm) {
        super(Class.class, null);
        this.vm = vm;
    }

    @Override
    protected Class currentValue() {
        return vm != null ? vm.getClass() : null;
    }
}
