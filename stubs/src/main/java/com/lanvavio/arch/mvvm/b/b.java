package com.lanvavio.arch.mvvm.b;

import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A list field of an entity: a = owner class, b = element class, c = element view model class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
    Class<?> a();

    Class<?> b();

    Class<? extends IViewModel> c();
}
