package com.lanvavio.arch.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One step of an upgrade: reads objects from the old database, makes objects of the new
 * version's classes from them (through the object converters where registered, else field by
 * field with the same ids) and saves them in the new database. An old object is converted once.
 */
public class ConversionManager implements IConversionManager {

    private final PersistenceManager source;
    private final PersistenceManager target;
    private final Class[][] mappings;
    private final Map<Class<?>, ObjectConverter<?>> converters = new HashMap<>();
    private final Map<String, Object> converted = new HashMap<>();
    private final io.reactivex.Observer<? super StatusInfo> status;
    private int count;

    ConversionManager(PersistenceManager source, PersistenceManager target, IDbConversionDescription description, io.reactivex.Observer<? super StatusInfo> status) {
        this.source = source;
        this.target = target;
        this.status = status;
        mappings = description.getEntityMappings();
        for (Class[] row : description.getObjectConverters()) {
            try {
                ObjectConverter<?> converter = (ObjectConverter<?>) row[1].getDeclaredConstructor().newInstance();
                converter.setConversionManager(this);
                converters.put(row[0], converter);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create converter " + row[1].getName(), e);
            }
        }
    }

    @Override
    public PersistenceManager getSourcePM() {
        return source;
    }

    @Override
    public PersistenceManager getTargetPM() {
        return target;
    }

    /** Converts every row of a cursor of the old database into newType and saves it; closes the cursor. */
    public void convertRows(Class<?> newType, Cursor oldRows) {
        Class<?> oldType = oldClassOf(newType);
        try {
            for (int position = 0; position < oldRows.getCount(); position++) {
                convertObject(newType, source.readRow(oldType, oldRows, position));
            }
        } finally {
            oldRows.close();
        }
    }

    /** Converts an old object (with what it refers to) into newType and saves it. */
    public Object convertObject(Class<?> newType, Object oldObject) {
        if (oldObject == null) {
            return null;
        }
        Object object = convert(newType, oldObject);
        target.save((s) object);
        count++;
        PersistenceManager.report(status, new StatusInfo(PersistenceManager.Status.INFO, count));
        return object;
    }

    /** The class that the old database holds for newType: the mapped one, else the old description's class of that table. */
    private Class<?> oldClassOf(Class<?> newType) {
        for (Class[] row : mappings) {
            if (row[0] == newType) {
                return row[1];
            }
        }
        for (Class<?> type : source.getDescription().getPersistentTypes()) {
            if (type.getSimpleName().equals(newType.getSimpleName())) {
                return type;
            }
        }
        return newType;
    }

    /** The new class of an old value of a field whose declared (or listed) type is declared. */
    private Class<?> newClassOf(Class<?> declared, Object oldValue) {
        Class<?> oldType = oldValue.getClass();
        for (Class[] row : mappings) {
            if (row[1] == oldType) {
                return row[0];
            }
        }
        if (declared.isAssignableFrom(oldType)) {
            return oldType;
        }
        try {
            return Class.forName(declared.getPackage().getName() + "." + oldType.getSimpleName(), false,
                    declared.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No class of this version for " + oldType.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object convert(Class<?> newType, Object old) {
        String key = null;
        if (old instanceof s && ((s) old).getDbId() != null) {
            key = old.getClass().getName() + "#" + ((s) old).getDbId().getId();
            if (converted.containsKey(key)) {
                return converted.get(key);
            }
        }
        EntityDescription newInfo = target.entity(newType);
        EntityDescription oldInfo = source.entity(old.getClass());
        Object object = newInfo.create();
        if (key != null) {
            converted.put(key, object);
        }
        ObjectConverter<?> converter = converters.get(newType);
        for (FieldDescription field : newInfo.fields) {
            if (converter != null && converter.fields.containsKey(field.id)) {
                ((IObjectConverter.FieldConverter) converter.fields.get(field.id)).convertField(newInfo, object, field, old);
                continue;
            }
            if (converter != null && converter.oneToOne.containsKey(field.id)) {
                field.set(object, converter.oneToOne.get(field.id).convertObjectRelation(this, field, old));
                continue;
            }
            FieldDescription oldField = oldInfo.field(field.id);
            if (oldField == null || oldField.kind != field.kind) {
                continue;
            }
            Object value = oldField.get(old);
            if (field.kind == EntityDescription.FieldKind.VALUE) {
                field.setValue(object, value);
            }
            else if (field.kind == EntityDescription.FieldKind.OBJECT_REFERENCE) {
                field.set(object, value == null ? null : convert(newClassOf(field.getType(), value), value));
            }
            else if (value != null) {
                List<Object> list = new ArrayList<>();
                for (Object child : (List<?>) value) {
                    list.add(convert(newClassOf(field.toMany.referencedType(), child), child));
                }
                field.set(object, list);
            }
        }
        return object;
    }
}
