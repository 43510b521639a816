package com.lanvavio.arch.db;

/** One step of opening a database, as reported to a status observer. */
public class StatusInfo {

    private final PersistenceManager.Status status;
    private final Object info;
    private final Throwable exception;

    public StatusInfo(PersistenceManager.Status status) {
        this(status, null, null);
    }

    public StatusInfo(PersistenceManager.Status status, Throwable exception) {
        this(status, null, exception);
    }

    /** count: how many objects were converted so far. */
    public StatusInfo(PersistenceManager.Status status, int count) {
        this(status, count, null);
    }

    private StatusInfo(PersistenceManager.Status status, Object info, Throwable exception) {
        this.status = status;
        this.info = info;
        this.exception = exception;
    }

    public PersistenceManager.Status getStatus() {
        return status;
    }

    public Object getInfo() {
        return info;
    }

    public Throwable getException() {
        return exception;
    }
}
