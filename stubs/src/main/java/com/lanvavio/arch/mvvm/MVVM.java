package com.lanvavio.arch.mvvm;

import android.content.Context;
import android.content.res.Resources;

import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.vm.ComplexViewModel;
import com.lanvavio.arch.mvvm.vm.GenericVM;
import com.lanvavio.arch.mvvm.vm.IViewModel;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes view models for models (by the models' @a_2 annotation) and knows the persistence managers:
 * getInstance() works with the default one, getMVVM(pm) with a given one. Also keeps the
 * application context and the rows removed from lists until a commit deletes them.
 */
public class MVVM {

    private static final MVVM INSTANCE = new MVVM(null);
    private static final Map<PersistenceManager, MVVM> BY_PM = new IdentityHashMap<>();
    private static final Map<String, PersistenceManager> PMS = new ConcurrentHashMap<>();
    private static final Set<Object> REMOVED = new HashSet<>();
    private static volatile PersistenceManager defaultPM;
    private static volatile Context context;

    private final PersistenceManager pm;

    private MVVM(PersistenceManager pm) {
        this.pm = pm;
    }

    public static MVVM getInstance() {
        return INSTANCE;
    }

    public static MVVM getMVVM(PersistenceManager pm) {
        if (pm == null) {
            return INSTANCE;
        }
        synchronized (BY_PM) {
            MVVM mvvm = BY_PM.get(pm);
            if (mvvm == null) {
                mvvm = new MVVM(pm);
                BY_PM.put(pm, mvvm);
            }
            return mvvm;
        }
    }

    /** The persistence manager of this MVVM, else the default one. */
    public PersistenceManager getPM() {
        return pm != null ? pm : defaultPM;
    }

    /**
     * Keeps the application context. A context of another application (a new process start)
     * makes the persistence managers of the old one be forgotten.
     */
    public void setContext(Context ctx) {
        Context app = ctx != null ? ctx.getApplicationContext() : null;
        Context next = app != null ? app : ctx;
        if (context != null && next != null && next != context) {
            PMS.clear();
            synchronized (BY_PM) {
                BY_PM.clear();
            }
            synchronized (REMOVED) {
                REMOVED.clear();
            }
            defaultPM = null;
        }
        context = next;
    }

    /** The application context; before one is set, the persistence manager's. */
    public Context getContext() {
        if (context == null && getPM() != null) {
            return getPM().getContext();
        }
        return context;
    }

    public Resources getResources() {
        Context ctx = getContext();
        return ctx != null ? ctx.getResources() : Resources.getSystem();
    }

    /** Registers a persistence manager (the first becomes the default); returns its id. */
    public String registerPM(PersistenceManager manager) {
        for (Map.Entry<String, PersistenceManager> e : PMS.entrySet()) {
            if (e.getValue() == manager) {
                return e.getKey();
            }
        }
        String id = UUID.randomUUID().toString();
        PMS.put(id, manager);
        if (defaultPM == null) {
            defaultPM = manager;
        }
        return id;
    }

    public PersistenceManager getPM(String id) {
        return id != null ? PMS.get(id) : null;
    }

    public PersistenceManager getDefaultPM() {
        return defaultPM;
    }

    public void setDefaultPM(PersistenceManager manager) {
        defaultPM = manager;
        if (manager != null) {
            registerPM(manager);
        }
    }

    /** The view model of a model by its class's @a_2 (null model or no annotation: null). */
    public <V extends IViewModel> V createVM(Object model) {
        if (model == null) {
            return null;
        }
        a_2 ann = annotation(model.getClass());
        if (ann == null) {
            return null;
        }
        return createVM(model, ann.a(), ann.b());
    }

    /** As createVM(model); the given model class's annotation is used when the model's has none. */
    public <V extends IViewModel> V createVM(Class<?> modelClass, Object model) {
        if (model == null) {
            return null;
        }
        a_2 ann = annotation(model.getClass());
        if (ann == null && modelClass != null) {
            ann = annotation(modelClass);
        }
        return ann != null ? createVM(model, ann.a(), ann.b()) : null;
    }

    /**
     * The view model of a model: by the factory when one is given, else by the model's own
     * annotation when it names a vmClass (or a subclass), else by vmClass's (MVVM, model)
     * constructor, else by its no-argument constructor and setModel.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <V extends IViewModel> V createVM(Object model, Class<?> vmClass, Class<?> factoryClass) {
        if (model == null) {
            return null;
        }
        try {
            if (factoryClass == null || factoryClass == ComplexViewModel.ViewModelFactory.class) {
                a_2 ann = annotation(model.getClass());
                if (ann != null && ann.b() != ComplexViewModel.ViewModelFactory.class
                        && (vmClass == null || vmClass.isAssignableFrom(ann.a()))) {
                    factoryClass = ann.b();
                    vmClass = ann.a();
                }
            }
            if (factoryClass != null && factoryClass != ComplexViewModel.ViewModelFactory.class) {
                Constructor<?> fc = factoryClass.getDeclaredConstructor();
                fc.setAccessible(true);
                return (V) ((ComplexViewModel.ViewModelFactory) fc.newInstance()).create(this, model);
            }
            if (vmClass == null) {
                return null;
            }
            Constructor<?> best = null;
            for (Constructor<?> c : vmClass.getConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 2 && params[0].isAssignableFrom(MVVM.class) && params[1].isInstance(model)
                        && (best == null || best.getParameterTypes()[1].isAssignableFrom(params[1]))) {
                    best = c;
                }
            }
            if (best != null) {
                return (V) best.newInstance(this, model);
            }
            Constructor<?> c = vmClass.getDeclaredConstructor();
            c.setAccessible(true);
            V vm = (V) c.newInstance();
            if (vm instanceof GenericVM) {
                ((GenericVM) vm).setMVVM(this);
                ((GenericVM) vm).setModel(model);
            }
            return vm;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a view model for " + model.getClass().getName(), e);
        }
    }

    private static a_2 annotation(Class<?> type) {
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            a_2 ann = cls.getAnnotation(a_2.class);
            if (ann != null) {
                return ann;
            }
        }
        return null;
    }

    private static Object key(Object model) {
        if (model instanceof com.lanvavio.arch.db.s && ((com.lanvavio.arch.db.s) model).getDbId() != null) {
            return ((com.lanvavio.arch.db.s) model).getDbId();
        }
        return new IdentityKey(model);
    }

    /** A row left a list: the next commit of that list deletes it unless a list takes it back. */
    public void markRemoved(Object model) {
        synchronized (REMOVED) {
            REMOVED.add(key(model));
        }
    }

    /** A row was added to a list: it is no longer to be deleted. */
    public void keep(Object model) {
        synchronized (REMOVED) {
            REMOVED.remove(key(model));
        }
    }

    /** True (and forgotten) when the row is still to be deleted. */
    public boolean takeRemoved(Object model) {
        synchronized (REMOVED) {
            return REMOVED.remove(key(model));
        }
    }

    private static final class IdentityKey {
        private final Object o;

        IdentityKey(Object o) {
            this.o = o;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof IdentityKey && ((IdentityKey) other).o == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(o);
        }
    }
}
