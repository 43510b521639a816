package com.lanvavio.arch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvavio.arch.db.query.Query;
import com.lanvavio.arch.db.query.QueryBuilder;
import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.mvvm.MVVM;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the objects of the classes that a database description lists in SQLite: one table per
 * class (inherited fields included), a column per DbField, an id column (and a class-name column)
 * per reference, a foreign-key column fk_Owner in the rows of children. Opening a description
 * creates its database or upgrades an older version's file step by step.
 */
public class PersistenceManager {

    public enum EventType {
        SAVE, DELETE
    }

    public enum Status {
        UNINITIALIZED, INITIALIZINGPM, INITIALIZEDPM, CREATINGDB, CREATEDDB, UPGRADINGDB, OPERATIONAL, INFO, ERROR
    }

    public interface DbEventListener<T> {
        EventType getEventType();

        void onEvent(PersistenceManager db, T entity);
    }

    private final Context context;
    private final IDbDescription description;
    private final SQLiteDatabase db;
    private final Map<Class<?>, EntityDescription> entities = new HashMap<>();
    private final Map<String, Set<String>> tableColumns = new HashMap<>();
    private final Map<String, QueryBuilder<?>> builders = new HashMap<>();
    private final Map<Class<?>, ObjectPersister> persisters = new HashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    /** Objects read during the current load, by class and id, so shared objects are read once. */
    private final Map<String, Object> loaded = new HashMap<>();
    private int loadDepth;

    /**
     * Opens the description's database: as it is, upgraded from the older version that the file holds, or new.
     * A version that the history does not know (or a newer one) throws {@link UnknownDbVersionException}.
     */
    PersistenceManager(Context context, IDbDescription description, io.reactivex.Observer<? super StatusInfo> status) {
        this.context = context;
        this.description = description;
        report(status, new StatusInfo(Status.INITIALIZINGPM));
        try {
            File file = context.getDatabasePath(description.getName());
            if (file.exists()) {
                int from = versionOf(file);
                if (from != description.getVersion()) {
                    description.getDbHistory().getDbDescription(from, description.getInstance());
                    if (from > description.getVersion()) {
                        throw new UnknownDbVersionException("Cannot open a database of version " + from + " as version " + description.getVersion());
                    }
                    report(status, new StatusInfo(Status.UPGRADINGDB));
                    upgrade(context, description, file, from, status);
                }
            }
            else {
                report(status, new StatusInfo(Status.CREATINGDB));
                create(description, file).close();
                report(status, new StatusInfo(Status.CREATEDDB));
            }
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            registerQueryBuilders();
        } catch (RuntimeException e) {
            report(status, new StatusInfo(Status.ERROR, e));
            throw e;
        }
        report(status, new StatusInfo(Status.INITIALIZEDPM));
        report(status, new StatusInfo(Status.OPERATIONAL));
    }

    /** Opens a file as the description's database without upgrading it; creates it if asked. */
    private PersistenceManager(Context context, IDbDescription description, File file, boolean create) {
        this.context = context;
        this.description = description;
        db = create ? create(description, file)
                : SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        registerQueryBuilders();
    }

    static void report(io.reactivex.Observer<? super StatusInfo> status, StatusInfo info) {
        if (status != null) {
            status.onNext(info);
        }
    }

    private void registerQueryBuilders() {
        for (Class<?> type : description.getQueryBuilderTypes()) {
            try {
                QueryBuilder<?> builder = (QueryBuilder<?>) type.getDeclaredConstructor().newInstance();
                builders.put(builder.id(), builder);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create query builder " + type.getName(), e);
            }
        }
    }

    /** The version that the database file holds. */
    private static int versionOf(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    /** A new database file (holding the description's version) with a table per persistent class and the description's own statements. */
    private static SQLiteDatabase create(IDbDescription description, File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.setVersion(description.getVersion());
        Map<String, Set<String>> tables = new LinkedHashMap<>();
        for (Class<?> type : description.getPersistentTypes()) {
            EntityDescription info = new EntityDescription(type);
            if (info.isAbstract() || !info.table.equals(type.getSimpleName())) {
                continue;
            }
            Set<String> columns = tables.computeIfAbsent(info.table, t -> new LinkedHashSet<>());
            for (FieldDescription field : info.fields) {
                if (field.kind == EntityDescription.FieldKind.VALUE) {
                    columns.add(ColumnNames.quote(field.id) + " " + field.sqlType());
                }
                else if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE) {
                    columns.add(ColumnNames.quote(field.id) + " INTEGER");
                    columns.add(ColumnNames.quote(ColumnNames.typeColumn(field.id)) + " TEXT");
                }
            }
            if (info.foreignType != null) {
                columns.add(ColumnNames.quote(ColumnNames.foreignKeyColumn(info.foreignType)) + " INTEGER");
            }
        }
        for (Class<?> type : description.getPersistentTypes()) {
            for (FieldDescription field : new EntityDescription(type).fields) {
                Set<String> columns = field.kind == EntityDescription.FieldKind.LIST ? tables.get(EntityDescription.tableOf(field.toMany.referencedType())) : null;
                if (columns != null) {
                    columns.add(ColumnNames.quote(ColumnNames.foreignKeyColumn(type)) + " INTEGER");
                }
            }
        }
        db.beginTransaction();
        try {
            for (Map.Entry<String, Set<String>> table : tables.entrySet()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(ColumnNames.quote(table.getKey()))
                        .append(" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (String column : table.getValue()) {
                    sql.append(", ").append(column);
                }
                db.execSQL(sql.append(")").toString());
            }
            for (String statement : description.getCreateStatements()) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return db;
    }

    /** Converts the file from its version, one version at a time, up to the target description's version. */
    private static void upgrade(Context context, IDbDescription target, File file, int from, io.reactivex.Observer<? super StatusInfo> status) {
        IDbHistory history = target.getDbHistory();
        int instance = target.getInstance();
        for (int version = from + 1; version <= target.getVersion(); version++) {
            IDbDescription newDescription = version == target.getVersion() ? target : history.getDbDescription(version, instance);
            IDbConversionDescription conversion = history.getDbConversions().get(version);
            if (conversion == null) {
                conversion = newDescription.getDbHistory().getDbConversions().get(version);
            }
            if (conversion == null) {
                throw new UnknownDbVersionException("No conversion to version " + version);
            }
            IDbDescription oldDescription = history.getDbDescription(version - 1, instance);
            File temporary = new File(file.getPath() + ".tmp");
            SQLiteDatabase.deleteDatabase(temporary);
            PersistenceManager source = new PersistenceManager(context, oldDescription, file, false);
            PersistenceManager destination = null;
            try {
                destination = new PersistenceManager(context, newDescription, temporary, true);
                conversion.convert(new ConversionManager(source, destination, conversion, status));
                destination.close();
                if (!temporary.renameTo(file)) {
                    throw new IllegalStateException("Cannot rename " + temporary + " to " + file);
                }
            } catch (RuntimeException e) {
                if (destination != null) {
                    destination.close();
                }
                SQLiteDatabase.deleteDatabase(temporary);
                throw e;
            } finally {
                source.close();
            }
        }
    }

    IDbDescription getDescription() {
        return description;
    }

    /** The application context. */
    public Context getContext() {
        return context;
    }

    public MVVM getMVVM() {
        return MVVM.getMVVM(this);
    }

    synchronized boolean isOpen() {
        return db.isOpen();
    }

    public synchronized void close() {
        db.close();
    }

    synchronized EntityDescription entity(Class<?> type) {
        EntityDescription info = entities.get(type);
        if (info == null) {
            info = new EntityDescription(type);
            entities.put(type, info);
        }
        return info;
    }

    private Set<String> columns(String table) {
        Set<String> columns = tableColumns.get(table);
        if (columns == null) {
            columns = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + ColumnNames.quote(table) + ")", null)) {
                while (c.moveToNext()) {
                    columns.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
            }
            tableColumns.put(table, columns);
        }
        return columns;
    }

    // ------------------------------------------------------------------ listeners

    public synchronized <T> void registerListener(Class<T> type, DbEventListener<T> listener) {
        listeners.add(new Object[]{type, listener});
    }

    public synchronized void unregisterListener(DbEventListener<?> listener) {
        listeners.removeIf(entry -> entry[1] == listener);
    }

    @SuppressWarnings("unchecked")
    private void fire(EventType event, Object entity) {
        for (Object[] entry : new ArrayList<>(listeners)) {
            DbEventListener<Object> listener = (DbEventListener<Object>) entry[1];
            if (((Class<?>) entry[0]).isInstance(entity) && listener.getEventType() == event) {
                listener.onEvent(this, entity);
            }
        }
    }

    // ------------------------------------------------------------------ cursors and queries

    /**
     * Runs SQL with its values bound as parameters (Date as ms, Boolean as 1/0, Class as simple name, s as id; an
     * unsaved s has no row and binds an id that no row has).
     */
    public synchronized Cursor rawQuery(String sql, List<Object> args) {
        String[] bound = new String[args.size()];
        for (int n = 0; n < bound.length; n++) {
            Object value = FieldDescription.toColumn(args.get(n));
            bound[n] = value == null ? "-1" : value.toString();
        }
        return db.rawQuery(sql, bound);
    }

    public synchronized Cursor getCursor(Class<?> type) {
        return db.rawQuery("SELECT * FROM " + ColumnNames.quote(EntityDescription.tableOf(type)) + " ORDER BY _id", null);
    }

    /** The rows of childType whose owner of parentType is the object with parentId. */
    public synchronized Cursor getChildCursor(i<?> parentId, Class<?> parentType, Class<?> childType) {
        return db.rawQuery("SELECT * FROM " + ColumnNames.quote(EntityDescription.tableOf(childType)) + " WHERE "
                + ColumnNames.quote(ColumnNames.foreignKeyColumn(parentType)) + " = ? ORDER BY _id", new String[]{Long.toString(parentId.getId())});
    }

    /** The rows of childType that have no owner of parentType. */
    public synchronized Cursor getRootCursor(Class<?> parentType, Class<?> childType) {
        return db.rawQuery("SELECT * FROM " + ColumnNames.quote(EntityDescription.tableOf(childType)) + " WHERE "
                + ColumnNames.quote(ColumnNames.foreignKeyColumn(parentType)) + " IS NULL ORDER BY _id", null);
    }

    /** A new query of the builder registered under id. */
    public synchronized Query getQuery(String id) {
        QueryBuilder<?> builder = builders.get(id);
        if (builder == null) {
            throw new IllegalArgumentException("No query registered as " + id);
        }
        return builder.createQuery(this);
    }

    public synchronized ObjectPersister getPersister(Class<?> type) {
        ObjectPersister persister = persisters.get(type);
        if (persister == null) {
            persister = new ObjectPersister(this, type);
            persisters.put(type, persister);
        }
        return persister;
    }

    /** Drops the cached reader of a partial class. */
    public synchronized void releasePartialReader(Class<?> type) {
        persisters.remove(type);
        entities.remove(type);
    }

    // ------------------------------------------------------------------ loading

    private void beginLoad() {
        loadDepth++;
    }

    private void endLoad() {
        if (--loadDepth == 0) {
            loaded.clear();
        }
    }

    synchronized Object readRow(Class<?> type, Cursor cursor, int position) {
        if (!cursor.moveToPosition(position)) {
            return null;
        }
        beginLoad();
        try {
            return read(type, cursor);
        } finally {
            endLoad();
        }
    }

    public s load(ObjectPersister persister, Cursor cursor, int position) {
        return persister.rowToObject(position, cursor);
    }

    /** The object at the cursor's row (the first row if the cursor is before it), or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T load(Class<T> type, Cursor cursor) {
        if (cursor.isBeforeFirst() && !cursor.moveToFirst() || cursor.isAfterLast()) {
            return null;
        }
        beginLoad();
        try {
            return (T) read(type, cursor);
        } finally {
            endLoad();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T load(Class<T> type, long id) {
        beginLoad();
        try {
            return (T) byId(type, id);
        } finally {
            endLoad();
        }
    }

    /** Loads the object of an id. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends s> T load(i id) {
        return (T) load(id.getType(), id.getId());
    }

    /** The object with the lowest id, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T loadFirst(Class<T> type) {
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + ColumnNames.quote(EntityDescription.tableOf(type)) + " ORDER BY _id LIMIT 1", null)) {
            return load(type, cursor);
        }
    }

    /** The owner of type parentType of child, or null. */
    public synchronized <T> T loadParent(Class<T> parentType, s child) {
        String column = ColumnNames.foreignKeyColumn(parentType);
        if (child.getDbId() == null || !columns(EntityDescription.tableOf(child.getClass())).contains(column)) {
            return null;
        }
        try (Cursor cursor = db.rawQuery("SELECT " + ColumnNames.quote(column) + " FROM " + ColumnNames.quote(EntityDescription.tableOf(child.getClass()))
                + " WHERE _id = ?", new String[]{Long.toString(child.getDbId().getId())})) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return load(parentType, cursor.getLong(0));
        }
    }

    /** Every row of the cursor; closes it. */
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> loadAll(Class<T> type, Cursor cursor) {
        ArrayList<T> result = new ArrayList<>();
        beginLoad();
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                result.add((T) read(type, cursor));
            }
        } finally {
            endLoad();
            cursor.close();
        }
        return result;
    }

    public synchronized <T> ArrayList<T> query(Class<T> type, Query query) {
        return loadAll(type, query.run());
    }

    private Object byId(Class<?> type, long id) {
        Object done = loaded.get(type.getName() + "#" + id);
        if (done != null) {
            return done;
        }
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + ColumnNames.quote(EntityDescription.tableOf(type)) + " WHERE _id = ?",
                new String[]{Long.toString(id)})) {
            return cursor.moveToFirst() ? read(type, cursor) : null;
        }
    }

    /** Reads the cursor's current row as type; columns that the row lacks leave their fields as they are. */
    private Object read(Class<?> type, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String key = type.getName() + "#" + id;
        Object done = loaded.get(key);
        if (done != null) {
            return done;
        }
        EntityDescription info = entity(type);
        Object object = info.create();
        ((s) object).setDbId(new i<>(type, id));
        loaded.put(key, object);
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.VALUE) {
                int column = cursor.getColumnIndex(field.id);
                if (column >= 0) {
                    Object value = cursor.isNull(column) ? null : field.sqlType().equals("TEXT") ? cursor.getString(column)
                            : field.sqlType().equals("REAL") ? (Object) cursor.getDouble(column) : (Object) cursor.getLong(column);
                    field.setValue(object, value);
                }
            }
            else if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE) {
                int column = cursor.getColumnIndex(field.id);
                int typeColumn = cursor.getColumnIndex(ColumnNames.typeColumn(field.id));
                if (column >= 0 && typeColumn >= 0) {
                    field.set(object, cursor.isNull(column) ? null
                            : byId(referencedClass(field, cursor.getString(typeColumn)), cursor.getLong(column)));
                }
            }
            else {
                Class<?> childType = field.toMany.referencedType();
                String queryId = field.toMany.queryId();
                Cursor children;
                if (!queryId.isEmpty() && builders.containsKey(queryId)) {
                    Query query = getQuery(queryId);
                    query.setParent((s) object);
                    children = query.run();
                }
                else if (columns(EntityDescription.tableOf(childType)).contains(ColumnNames.foreignKeyColumn(type))) {
                    children = getChildCursor(((s) object).getDbId(), type, childType);
                }
                else {
                    continue;
                }
                List<Object> list = new ArrayList<>();
                try {
                    while (children.moveToNext()) {
                        list.add(read(childType, children));
                    }
                } finally {
                    children.close();
                }
                field.set(object, list);
            }
        }
        return object;
    }

    /**
     * The class of a referenced object from its stored simple name: first in the package of the
     * field's declared type, then among the description's persistent types.
     */
    private Class<?> referencedClass(FieldDescription field, String simpleName) {
        Class<?> declared = field.getType();
        if (simpleName == null || simpleName.equals(declared.getSimpleName())) {
            return declared;
        }
        try {
            Class<?> found = Class.forName(declared.getPackage().getName() + "." + simpleName, false, declared.getClassLoader());
            if (declared.isAssignableFrom(found)) {
                return found;
            }
        } catch (ClassNotFoundException e) {
            // look among the persistent types
        }
        for (Class<?> type : description.getPersistentTypes()) {
            if (type.getSimpleName().equals(simpleName) && declared.isAssignableFrom(type)) {
                return type;
            }
        }
        return declared;
    }

    // ------------------------------------------------------------------ saving

    /**
     * Inserts a new object (and its new references) or writes the row of a stored one; then its
     * listed children, each pointed at it. Nested stored objects are written when their id is
     * dirty or they are compositions. Nothing is deleted.
     */
    public synchronized void save(s object) {
        db.beginTransaction();
        try {
            write(object, null, 0, true, Collections.newSetFromMap(new IdentityHashMap<>()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void update(s object) {
        if (object.getDbId() != null) {
            object.getDbId().setDirty();
        }
        save(object);
    }

    private void write(s object, String ownerColumn, long ownerId, boolean force, Set<Object> visited) {
        if (!visited.add(object)) {
            return;
        }
        EntityDescription info = entity(object.getClass());
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE) {
                s target = (s) field.get(object);
                if (target != null && (target.getDbId() == null || field.isComposition() || target.getDbId().isDirty())) {
                    write(target, null, 0, field.isComposition(), visited);
                }
            }
        }
        Set<String> columns = columns(info.table);
        ContentValues values = new ContentValues();
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.VALUE) {
                put(values, columns, field.id, field.get(object));
            }
            else if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE) {
                Object target = field.get(object);
                put(values, columns, field.id, target);
                put(values, columns, ColumnNames.typeColumn(field.id), target == null ? null : target.getClass());
            }
        }
        if (ownerColumn != null) {
            put(values, columns, ownerColumn, ownerId);
        }
        i<?> id = object.getDbId();
        boolean written = true;
        if (id == null) {
            i<s> inserted = new i<>(object.getClass(), db.insertOrThrow(ColumnNames.quote(info.table), null, values));
            object.setDbId(inserted);
            id = inserted;
        }
        else if (force || id.isDirty()) {
            String[] row = {Long.toString(id.getId())};
            if (db.update(ColumnNames.quote(info.table), values, "_id = ?", row) == 0) {
                values.put("_id", id.getId());
                db.insertOrThrow(ColumnNames.quote(info.table), null, values);
            }
        }
        else {
            written = false;
            if (ownerColumn != null && columns.contains(ownerColumn)) {
                ContentValues owner = new ContentValues();
                owner.put(ownerColumn, ownerId);
                db.update(ColumnNames.quote(info.table), owner, "_id = ?", new String[]{Long.toString(id.getId())});
            }
        }
        id.clearDirty();
        if (written) {
            fire(EventType.SAVE, object);
        }
        String childOwnerColumn = ColumnNames.foreignKeyColumn(object.getClass());
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.LIST && field.get(object) != null) {
                for (Object child : (List<?>) field.get(object)) {
                    write((s) child, childOwnerColumn, id.getId(), false, visited);
                }
            }
        }
    }

    /** Puts a value as it is stored, if the table has the column (an older file may lack it). */
    private static void put(ContentValues values, Set<String> columns, String column, Object value) {
        Object stored = FieldDescription.toColumn(value);
        if (!columns.contains(column)) {
            return;
        }
        if (stored == null) {
            values.putNull(column);
        }
        else if (stored instanceof String) {
            values.put(column, (String) stored);
        }
        else if (stored instanceof Double || stored instanceof Float) {
            values.put(column, ((Number) stored).doubleValue());
        }
        else {
            values.put(column, ((Number) stored).longValue());
        }
    }

    // ------------------------------------------------------------------ deleting

    /**
     * Deletes the object's row, its children (recursively) and the references marked
     * deleteChildren; compositions stay, as their rows may be shared.
     */
    public synchronized void delete(s object) {
        db.beginTransaction();
        try {
            erase(object, Collections.newSetFromMap(new IdentityHashMap<>()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void erase(s object, Set<Object> visited) {
        if (object.getDbId() == null || !visited.add(object)) {
            return;
        }
        EntityDescription info = entity(object.getClass());
        Set<Class<?>> childTypes = new LinkedHashSet<>();
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.LIST) {
                childTypes.add(field.toMany.referencedType());
            }
        }
        for (Class<?> childType : childTypes) {
            if (!columns(EntityDescription.tableOf(childType)).contains(ColumnNames.foreignKeyColumn(object.getClass()))) {
                continue;
            }
            for (Object child : loadAll(childType, getChildCursor(object.getDbId(), object.getClass(), childType))) {
                erase((s) child, visited);
            }
        }
        for (FieldDescription field : info.fields) {
            if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE && field.toOne.deleteChildren() && field.get(object) != null) {
                erase((s) field.get(object), visited);
            }
        }
        db.delete(ColumnNames.quote(info.table), "_id = ?", new String[]{Long.toString(object.getDbId().getId())});
        fire(EventType.DELETE, object);
    }

    /** Deletes every row of the class; the listeners hear of each deleted object. */
    public synchronized void deleteAll(Class<?> type) {
        List<?> rows = loadAll(type, getCursor(type));
        db.delete(ColumnNames.quote(EntityDescription.tableOf(type)), null, null);
        for (Object row : rows) {
            fire(EventType.DELETE, row);
        }
    }
}
