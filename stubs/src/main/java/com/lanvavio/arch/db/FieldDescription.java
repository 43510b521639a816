package com.lanvavio.arch.db;

import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.annotations.DbThisToOne;

import java.lang.reflect.Field;
import java.util.Date;

/** A persisted field of an entity class. */
public class FieldDescription {

    final Field field;
    final EntityDescription.FieldKind kind;
    /** The DbField id, or the field's name for references and lists. */
    final String id;
    final DbThisToOne toOne;
    final DbThisToMany toMany;

    FieldDescription(Field field) {
        this.field = field;
        field.setAccessible(true);
        DbField value = field.getAnnotation(DbField.class);
        toOne = field.getAnnotation(DbThisToOne.class);
        toMany = field.getAnnotation(DbThisToMany.class);
        kind = value != null ? EntityDescription.FieldKind.VALUE : toOne != null ? EntityDescription.FieldKind.OBJECT_REFERENCE : EntityDescription.FieldKind.LIST;
        id = value != null ? value.id() : field.getName();
    }

    public Class<?> getType() {
        return field.getType();
    }

    boolean isComposition() {
        return toOne != null && toOne.isComposition();
    }

    Object get(Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void set(Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SQL type of a value column. */
    String sqlType() {
        Class<?> t = field.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** A value as it is stored: Date as epoch ms, boolean as 1/0. */
    static Object toColumn(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Class) {
            return ((Class<?>) value).getSimpleName();
        }
        if (value instanceof s) {
            i<?> id = ((s) value).getDbId();
            return id == null ? null : id.getId();
        }
        return value;
    }

    /** Converts a stored or old value to this field's type (numbers widen or narrow as needed). */
    Object fromColumn(Object value) {
        Class<?> t = field.getType();
        if (value == null) {
            return null;
        }
        if (t == String.class) {
            return value.toString();
        }
        if (t == Date.class) {
            return value instanceof Date ? value : new Date(((Number) value).longValue());
        }
        if (t == boolean.class || t == Boolean.class) {
            return value instanceof Boolean ? value : ((Number) value).longValue() != 0;
        }
        Number n = value instanceof Date ? ((Date) value).getTime() : value instanceof Boolean
                ? ((Boolean) value ? 1 : 0) : (Number) value;
        if (t == int.class || t == Integer.class) {
            return n.intValue();
        }
        if (t == long.class || t == Long.class) {
            return n.longValue();
        }
        if (t == double.class || t == Double.class) {
            return n.doubleValue();
        }
        if (t == float.class || t == Float.class) {
            return n.floatValue();
        }
        return value;
    }

    /** Sets a value field; a null for a primitive field keeps the field's value. */
    void setValue(Object entity, Object value) {
        Object converted = fromColumn(value);
        if (converted != null || !field.getType().isPrimitive()) {
            set(entity, converted);
        }
    }
}
