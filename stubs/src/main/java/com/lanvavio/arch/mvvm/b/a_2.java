package com.lanvavio.arch.mvvm.b;

import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On an entity class: the view model made for it. On a field of an entity: the field's value gets
 * a child view model (the value's own class annotation wins, this one is the fallback).
 * a = view model class, b = its factory, c = commit the child with its owner (false: only its
 * values are written into the model, which the owner's save stores).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface a_2 {
    Class<? extends IViewModel> a();

    Class<? extends ComplexViewModel.ViewModelFactory> b() default ComplexViewModel.ViewModelFactory.class;

    boolean c() default true;
}
