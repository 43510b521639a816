package com.lanvavio.arch.mvvm.vm;

/** The class of a view model (which kind of details a type has), e.g. to pick an image. */
@SuppressWarnings("rawtypes")
public class ViewModelClassVM extends SimpleValueVM<Class> {

    private final ComplexViewModel<?> vm;

    public ViewModelClassVM(ComplexViewModel<?> vm) {
        super(Class.class, null);
        this.vm = vm;
    }

    @Override
    protected Class currentValue() {
        return vm != null ? vm.getClass() : null;
    }
}
