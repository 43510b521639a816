package com.lanvavio.arch.db;

import com.lanvavio.arch.db.annotations.DbFactory;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbPartialClass;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.annotations.DbThisToOne;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** How a class is stored: its table and its persisted fields, inherited ones included. */
public class EntityDescription {

    /** The kinds of persisted fields. */
    public enum FieldKind {
        VALUE, OBJECT_REFERENCE, LIST
    }

    final Class<?> type;
    final String table;
    final List<FieldDescription> fields = new ArrayList<>();
    /** The owner type named by DbForeignKeyField, or null. */
    final Class<?> foreignType;

    EntityDescription(Class<?> type) {
        this.type = type;
        table = tableOf(type);
        Class<?> owner = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            DbForeignKeyField fk = c.getAnnotation(DbForeignKeyField.class);
            if (fk != null && owner == null) {
                owner = fk.foreignType();
            }
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && (field.isAnnotationPresent(DbField.class)
                        || field.isAnnotationPresent(DbThisToOne.class) || field.isAnnotationPresent(DbThisToMany.class))) {
                    fields.add(new FieldDescription(field));
                }
            }
        }
        foreignType = owner;
    }

    /** A partial class is stored in the table of the class it reads. */
    static String tableOf(Class<?> type) {
        DbPartialClass partial = type.getAnnotation(DbPartialClass.class);
        return (partial != null ? partial.type() : type).getSimpleName();
    }

    FieldDescription field(String id) {
        for (FieldDescription field : fields) {
            if (field.id.equals(id)) {
                return field;
            }
        }
        return null;
    }

    boolean isAbstract() {
        return Modifier.isAbstract(type.getModifiers()) || type.isInterface();
    }

    /** A new object through the class's DbFactory, else its no-arg constructor. */
    Object create() {
        try {
            DbFactory factory = type.getAnnotation(DbFactory.class);
            if (factory != null) {
                return ((t<?>) factory.factoryType().getDeclaredConstructor().newInstance()).create();
            }
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
