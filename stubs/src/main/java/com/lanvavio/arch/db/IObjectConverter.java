package com.lanvavio.arch.db;

/** The callbacks of an object converter ({@link ObjectConverter}). */
public interface IObjectConverter {

    /** Makes the new object of a one-to-one field from the old entity. */
    interface OneToOneConverter<T> {
        s convertObjectRelation(IConversionManager conversion, FieldDescription field, Object oldEntity);
    }

    /** Sets a field of the new entity from the old entity. */
    interface FieldConverter<T> {
        void convertField(EntityDescription entity, T newEntity, FieldDescription field, Object oldEntity);
    }
}
