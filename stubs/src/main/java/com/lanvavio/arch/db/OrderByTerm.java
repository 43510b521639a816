package com.lanvavio.arch.db;

/** An ORDER BY term on a field of a joined class. */
public class OrderByTerm {

    final Class<?> joined;
    final String field;
    final boolean ascending;

    public OrderByTerm(Class<?> joined, String field) {
        this(joined, field, true);
    }

    public OrderByTerm(Class<?> joined, String field, boolean ascending) {
        this.joined = joined;
        this.field = field;
        this.ascending = ascending;
    }

    public Class<?> getJoined() {
        return joined;
    }

    public String getField() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }
}
