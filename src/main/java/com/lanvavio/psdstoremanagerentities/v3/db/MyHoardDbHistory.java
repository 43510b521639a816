/*
 * Maps database version numbers to their descriptions and conversion steps. Versions 1, 2 and 3
 * each have a description, and only version 3 has a conversion entry. getDbDescription takes the
 * stored description for a version and calls createInstance on it with the requested instance.
 */
package com.lanvavio.psdstoremanagerentities.v3.db;

import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.v2.db.DBDescription;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyHoardDbHistory implements IDbHistory {
    
    /**
     * Static and filled once when the class loads, so every history object sees the same entries.
     */
    private final static Map<Integer, IDbConversionDescription> versionToConversionDesc = new LinkedHashMap<Integer, IDbConversionDescription>();
    static {
        versionToConversionDesc.put(3, new V3DbConversionDescription());
    }
    
    /**
     * LinkedHashMap keeps insertion order, so iteration yields versions 3, 2, 1.
     */
    private final static Map<Integer, IDbDescription> versionToDbDesc = new LinkedHashMap<Integer, IDbDescription>();
    static {
        versionToDbDesc.put(3, new MyHoardDBDescription());
        versionToDbDesc.put(2, new DBDescription());
        versionToDbDesc.put(1, new com.lanvavio.psdstoremanagerentities.v1.db.DBDescription());
    }
    
    @Override
    public Map<Integer, IDbConversionDescription> getDbConversions() {
        return versionToConversionDesc;
    }

    @Override
    public IDbDescription getDbDescription(int version, int instance) {
        // An unregistered version, such as 4, throws UnknownDbVersionException instead of
        // returning null.
        if (!versionToDbDesc.containsKey(version)) {
            throw new UnknownDbVersionException(String.format("Unable to find a DbDescription V%d I%d", version, instance));
        }
        
        return versionToDbDesc.get(version).createInstance(instance);
    }
    
    public Map<Integer, IDbDescription> getDbDescriptionHistory() {
        // Returns the shared static map itself, so a caller that changes it changes it for every
        // history object.
        return versionToDbDesc;
    }
}
