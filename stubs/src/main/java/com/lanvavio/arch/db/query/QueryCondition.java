package com.lanvavio.arch.db.query;

/** One condition of a query: a column, an operator and, unless told otherwise, a parameter. */
public class QueryCondition {

    public enum Operator {
        EQUAL("= ?"), SMALLEROREQUAL("<= ?"), GREATER("> ?"),
        LIKE("LIKE ?"), NULL("IS NULL"), NOTNULL("IS NOT NULL");

        final String sql;

        Operator(String sql) {
            this.sql = sql;
        }

        boolean takesParameter() {
            return sql.endsWith("?");
        }
    }

    static final int VALUE = 0;
    static final int FOREIGN_KEY = 1;
    static final int OBJECT_REFERENCE = 2;

    final String column;
    Operator op = Operator.EQUAL;
    boolean noParameter;
    int kind = VALUE;
    /** The parameter's key. */
    String key;
    /** The table whose column is meant; null for the main table. */
    String holderTable;
    /** The owner table of a foreign-key condition. */
    String foreignTable;
    /** An alias fixed when the condition was added (implicit joins), or null. */
    String alias;

    public QueryCondition(String column) {
        this.column = column;
        this.key = column;
    }

    /** Sets the operator. */
    public void setOperator(Operator op) {
        this.op = op;
    }

    /** The condition takes no parameter. */
    public void setNoParameter() {
        noParameter = true;
    }

    boolean takesParameter() {
        return !noParameter && op.takesParameter();
    }
}
