package com.lanvavio.arch.mvvm.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.db.s;

/**
 * A persistent model in a saved state: it keeps the model's class and database id under a key and
 * loads the model again from the persistence manager after the state is restored.
 */
public class ParcelableModel<M> implements Parcelable {

    private final String className;
    private final String key;
    private final long id;
    private final boolean persisted;

    public ParcelableModel(Class<M> modelClass, String key, M model) {
        this.className = modelClass.getName();
        this.key = key;
        s entity = model instanceof s ? (s) model : null;
        this.persisted = entity != null && entity.getDbId() != null;
        this.id = persisted ? entity.getDbId().getId() : 0;
    }

    private ParcelableModel(Parcel in) {
        className = in.readString();
        key = in.readString();
        persisted = in.readInt() != 0;
        id = in.readLong();
    }

    public String getKey() {
        return key;
    }

    /** The model loaded again by its id; null when it was never saved or is gone. */
    @SuppressWarnings("unchecked")
    public M getModel(PersistenceManager pm) {
        if (!persisted || pm == null) {
            return null;
        }
        try {
            return (M) pm.load(Class.forName(className), id);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(className);
        out.writeString(key);
        out.writeInt(persisted ? 1 : 0);
        out.writeLong(id);
    }

    public static final Parcelable.Creator<ParcelableModel> CREATOR = new Parcelable.Creator<ParcelableModel>() {
        @Override
        public ParcelableModel createFromParcel(Parcel in) {
            return new ParcelableModel(in);
        }

        @Override
        public ParcelableModel[] newArray(int size) {
            return new ParcelableModel[size];
        }
    };
}
