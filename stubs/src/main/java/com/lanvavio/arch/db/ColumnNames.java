package com.lanvavio.arch.db;

/** The column names of the tables. */
public class ColumnNames {

    /** The column of a field of the given kind: a value field's id, a reference field's name. */
    public static String forField(String fieldId, EntityDescription.FieldKind kind) {
        if (kind == EntityDescription.FieldKind.LIST) {
            throw new IllegalArgumentException(fieldId + " is a list and has no column");
        }
        return fieldId;
    }

    /** The column that holds the simple class name of the object that a reference field points at. */
    public static String typeColumn(String field) {
        return field + "_type";
    }

    /** The column that holds the id of the owner of a row. */
    public static String foreignKeyColumn(Class<?> ownerType) {
        return "fk_" + EntityDescription.tableOf(ownerType);
    }

    public static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
