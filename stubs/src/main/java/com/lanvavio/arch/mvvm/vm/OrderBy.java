package com.lanvavio.arch.mvvm.vm;

import java.lang.reflect.Field;

/**
 * A sort key of a list: a field of the rows ("usedByDate"), a field of a composition
 * ("weight_val" = field weight, then its val), or a field of the row's reference of a given type
 * (StockItemType.class, "name"). Ascending unless descending; empty values sort last.
 */
public class OrderBy {

    private final Class<?> refType;
    private final String field;
    private final boolean descending;

    public OrderBy(Class<?> refType, String field) {
        this(refType, field, false);
    }

    public OrderBy(String field) {
        this(null, field, false);
    }

    public OrderBy(String field, boolean descending) {
        this(null, field, descending);
    }

    private OrderBy(Class<?> refType, String field, boolean descending) {
        this.refType = refType;
        this.field = field;
        this.descending = descending;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(Object x, Object y) {
        Object vx = value(x);
        Object vy = value(y);
        if (vx == null || vy == null) {
            return vx == vy ? 0 : (vx == null ? 1 : -1);
        }
        int r = vx instanceof String ? ((String) vx).compareToIgnoreCase((String) vy) : ((Comparable) vx).compareTo(vy);
        return descending ? -r : r;
    }

    private Object value(Object row) {
        if (row == null) {
            return null;
        }
        if (refType != null) {
            return fieldValue(fieldOfType(row, refType), field);
        }
        Field direct = find(row.getClass(), field);
        if (direct != null || field.indexOf('_') < 0) {
            return fieldValue(row, field);
        }
        int cut = field.indexOf('_');
        return fieldValue(fieldValue(row, field.substring(0, cut)), field.substring(cut + 1));
    }

    private static Object fieldOfType(Object row, Class<?> type) {
        if (type.isInstance(row)) {
            return row;
        }
        for (Class<?> cls = row.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    return get(f, row);
                }
            }
        }
        return null;
    }

    private static Object fieldValue(Object o, String name) {
        if (o == null) {
            return null;
        }
        Field f = find(o.getClass(), name);
        return f != null ? get(f, o) : null;
    }

    private static Field find(Class<?> type, String name) {
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object get(Field f, Object o) {
        try {
            f.setAccessible(true);
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
