package com.lanvavio.arch.mvvm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands objects (view models, models, lists) from one screen to another: register() returns a key
 * that goes into an intent or a saved state, lookup() finds the object again.
 */
public class ObjectRegistry {

    private static final ObjectRegistry INSTANCE = new ObjectRegistry();

    private final Map<String, Object> store = new ConcurrentHashMap<>();

    public static ObjectRegistry getInstance() {
        return INSTANCE;
    }

    public String register(Object object) {
        return registerWithTag(object, null);
    }

    public String registerWithTag(Object object, String tag) {
        String key = (tag != null ? tag + "_" : "") + UUID.randomUUID().toString();
        if (object != null) {
            store.put(key, object);
        }
        return key;
    }

    /** The object, which stays registered; null for an unknown or null key. */
    public Object lookup(String key) {
        return key != null ? store.get(key) : null;
    }

    public Object remove(String key) {
        return key != null ? store.remove(key) : null;
    }

    /** Registers each object; the keys in the same order (for a saved state). */
    public ArrayList<String> registerAll(Collection<?> objects) {
        ArrayList<String> keys = new ArrayList<>();
        for (Object object : objects) {
            keys.add(register(object));
        }
        return keys;
    }

    /** Takes the objects of these keys out of the store (none for null keys). */
    public List<Object> removeAll(List<String> keys) {
        List<Object> objects = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                objects.add(remove(key));
            }
        }
        return objects;
    }
}
