package com.lanvavio.arch.db.query;

import com.lanvavio.arch.db.ColumnNames;
import com.lanvavio.arch.db.OrderByTerm;
import com.lanvavio.arch.db.PersistenceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a query on a main class: joins, conditions and ordering, set up once; each
 * {@link #createQuery} gives a new query with its own parameters.
 * SQL: SELECT T0.* FROM main T0 JOIN ... WHERE ... ORDER BY ...
 */
public class QueryBuilder<T> {

    private Class<?> mainType;
    private final String id;
    private boolean configured;

    /** {table, alias, holder table of the left column (null = main), left column}. */
    private final List<String[]> joins = new ArrayList<>();
    private final List<QueryCondition> conditions = new ArrayList<>();
    /** {holder table (null = main), column, "ASC"/"DESC"}. */
    private final List<String[]> orderBy = new ArrayList<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public QueryBuilder(Class<?> mainType, String id) {
        this.mainType = mainType;
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Sets the query up and returns its main class; subclasses configured in their constructors keep this one. */
    public Class configure() {
        return mainType;
    }

    private synchronized void ensureConfigured() {
        if (!configured) {
            configured = true;
            Class<?> type = configure();
            if (type != null) {
                mainType = type;
            }
        }
    }

    public Class<?> getMainType() {
        ensureConfigured();
        return mainType;
    }

    public Query createQuery(PersistenceManager db) {
        ensureConfigured();
        Query query = new Query(db, this);
        for (Map.Entry<String, Object> parameter : defaults.entrySet()) {
            query.setParameter(parameter.getKey(), parameter.getValue());
        }
        return query;
    }

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private String addJoin(Class<?> joined, String holderTable, String leftColumn) {
        String alias = "T" + (joins.size() + 1);
        joins.add(new String[]{table(joined), alias, holderTable, leftColumn});
        return alias;
    }

    /** JOIN joined ON T0.field = joined._id */
    protected void join(Class<?> joined, String field) {
        addJoin(joined, null, field);
    }

    /** JOIN joined ON via.field = joined._id (via is already joined). */
    protected void join(Class<?> joined, Class<?> via, String field) {
        addJoin(joined, table(via), field);
    }

    /** JOIN holder ON T0.fk_holder = holder._id */
    protected void joinByForeingkey(Class<?> holder) {
        addJoin(holder, null, ColumnNames.foreignKeyColumn(holder));
    }

    /** JOIN foreign ON holder.fk_foreign = foreign._id (holder is already joined). */
    protected void joinByForeingkey(Class<?> holder, Class<?> foreign) {
        addJoin(foreign, table(holder), ColumnNames.foreignKeyColumn(foreign));
    }

    protected void addCondition(QueryCondition condition) {
        conditions.add(condition);
    }

    /** T0.field = ?, the parameter keyed by field. */
    protected void addCondition(String field) {
        addCondition(new QueryCondition(field));
    }

    /** relType joined on T0.relField; relType.field = ?, the parameter keyed by field. */
    protected void addCondition(String relField, Class<?> relType, String field) {
        String alias = null;
        for (String[] join : joins) {
            if (join[0].equals(table(relType)) && join[2] == null && join[3].equals(relField)) {
                alias = join[1];
            }
        }
        if (alias == null) {
            alias = addJoin(relType, null, relField);
        }
        QueryCondition condition = new QueryCondition(field);
        condition.alias = alias;
        conditions.add(condition);
    }

    protected void addLikeCondition(String field) {
        QueryCondition condition = new QueryCondition(field);
        condition.setOperator(QueryCondition.Operator.LIKE);
        conditions.add(condition);
    }

    /** T0.field_type = ?: the class of the referenced object; the parameter is a Class keyed by field. */
    protected void addTypeCondition(String field) {
        addTypeCondition(null, field);
    }

    protected void addTypeCondition(Class<?> holder, String field) {
        QueryCondition condition = new QueryCondition(ColumnNames.typeColumn(field));
        condition.key = field;
        condition.holderTable = holder == null ? null : table(holder);
        conditions.add(condition);
    }

    /** T0.fk_foreign = ?, filled by {@link Query#setParent(com.lanvavio.arch.db.s)}. */
    protected void addForeignKeyCondition(Class<?> foreign) {
        addForeignKeyCondition(null, foreign, QueryCondition.Operator.EQUAL);
    }

    protected void addForeignKeyCondition(Class<?> foreign, QueryCondition.Operator op) {
        addForeignKeyCondition(null, foreign, op);
    }

    /** holder.fk_foreign = ?, filled by {@link Query#setParent(Class, com.lanvavio.arch.db.s)}. */
    protected void addForeignKeyCondition(Class<?> holder, Class<?> foreign) {
        addForeignKeyCondition(holder, foreign, QueryCondition.Operator.EQUAL);
    }

    protected void addForeignKeyCondition(Class<?> holder, Class<?> foreign, QueryCondition.Operator op) {
        QueryCondition condition = new QueryCondition(ColumnNames.foreignKeyColumn(foreign));
        condition.setOperator(op);
        condition.kind = QueryCondition.FOREIGN_KEY;
        condition.holderTable = holder == null ? null : table(holder);
        condition.foreignTable = table(foreign);
        conditions.add(condition);
    }

    /** T0.field = ? where the parameter is an object, filled by {@link Query#setReference(String, com.lanvavio.arch.db.s)}. */
    protected void addMatchingObjRefCondition(String field) {
        QueryCondition condition = new QueryCondition(field);
        condition.kind = QueryCondition.OBJECT_REFERENCE;
        conditions.add(condition);
    }

    protected void appendOrderByTerm(String field) {
        orderBy.add(new String[]{null, field, "ASC"});
    }

    protected void appendOrderByTerm(OrderByTerm term) {
        orderBy.add(new String[]{table(term.getJoined()), term.getField(), term.isAscending() ? "ASC" : "DESC"});
    }

    /** A parameter that every query of this builder starts with. */
    protected void setParameter(String key, Object value) {
        defaults.put(key, value);
    }

    /** The key of the parameter of a foreign-key condition (holder null = the main table). */
    public String foreignKeyKey(String holderTable, String foreignTable) {
        return (holderTable == null || holderTable.equals(table(getMainType())) ? "" : holderTable) + ">" + foreignTable;
    }

    private String alias(String holderTable) {
        if (holderTable == null || holderTable.equals(table(mainType))) {
            return "T0";
        }
        for (String[] join : joins) {
            if (join[0].equals(holderTable)) {
                return join[1];
            }
        }
        throw new IllegalStateException(holderTable + " is not joined in query " + id());
    }

    /**
     * The SQL for the given parameters; the values to bind are appended to args. A condition
     * whose parameter was never set is left out.
     */
    public String render(Map<String, Object> values, Map<String, Object> foreignKeys, Map<String, Object> references,
                         List<Object> args) {
        ensureConfigured();
        StringBuilder sql = new StringBuilder("SELECT T0.* FROM ").append(ColumnNames.quote(table(mainType))).append(" T0");
        for (String[] join : joins) {
            sql.append(" JOIN ").append(ColumnNames.quote(join[0])).append(' ').append(join[1]).append(" ON ")
                    .append(alias(join[2])).append('.').append(ColumnNames.quote(join[3])).append(" = ").append(join[1]).append("._id");
        }
        String glue = " WHERE ";
        for (QueryCondition condition : conditions) {
            Map<String, Object> source = condition.kind == QueryCondition.FOREIGN_KEY ? foreignKeys
                    : condition.kind == QueryCondition.OBJECT_REFERENCE ? references : values;
            String key = condition.kind == QueryCondition.FOREIGN_KEY ? foreignKeyKey(condition.holderTable, condition.foreignTable)
                    : condition.key;
            boolean withParameter = condition.takesParameter();
            if (withParameter && !source.containsKey(key)) {
                continue;
            }
            String alias = condition.alias != null ? condition.alias : alias(condition.holderTable);
            sql.append(glue).append(alias).append('.').append(ColumnNames.quote(condition.column)).append(' ');
            Object value = withParameter ? source.get(key) : null;
            if (withParameter && value == null) {
                sql.append("IS NULL");
            }
            else {
                sql.append(condition.op.sql);
                if (withParameter) {
                    args.add(value);
                }
            }
            glue = " AND ";
        }
        glue = " ORDER BY ";
        for (String[] term : orderBy) {
            sql.append(glue).append(alias(term[0])).append('.').append(ColumnNames.quote(term[1])).append(' ').append(term[2]);
            glue = ", ";
        }
        return sql.toString();
    }
}
