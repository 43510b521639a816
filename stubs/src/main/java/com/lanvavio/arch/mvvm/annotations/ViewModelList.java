package com.lanvavio.arch.mvvm.annotations;

import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A list field of an entity: the owner class, the element class and the element view model class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewModelList {
    Class<?> ownerClass();

    Class<?> modelClass();

    Class<? extends IViewModel> vmClass();
}
