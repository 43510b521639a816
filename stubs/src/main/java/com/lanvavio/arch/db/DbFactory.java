package com.lanvavio.arch.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Opens databases: one open persistence manager per database file and version. */
public class DbFactory {

    private static final DbFactory INSTANCE = new DbFactory();

    private final Map<String, PersistenceManager> open = new HashMap<>();

    public static DbFactory getInstance() {
        return INSTANCE;
    }

    public PersistenceManager getDb(Context context, IDbDescription description) {
        return getDb(context, description, null);
    }

    /** status receives the steps of opening (OPERATIONAL also when the database was open already). */
    public synchronized PersistenceManager getDb(Context context, IDbDescription description,
                                                 io.reactivex.Observer<? super StatusInfo> status) {
        String key = description.getName() + "#" + description.getVersion();
        PersistenceManager pm = open.get(key);
        if (pm != null && pm.isOpen()) {
            PersistenceManager.report(status, new StatusInfo(PersistenceManager.Status.OPERATIONAL));
            return pm;
        }
        Context application = context.getApplicationContext();
        pm = new PersistenceManager(application != null ? application : context, description, status);
        open.put(key, pm);
        return pm;
    }
}
