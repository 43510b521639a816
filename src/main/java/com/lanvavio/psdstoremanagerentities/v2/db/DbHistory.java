/*
 * Holds the database's version history: which description belongs to each known version and which
 * conversion produces version 2. Both maps are filled once, in the static initializer, and every
 * DbHistory object shares them.
 */
package com.lanvavio.psdstoremanagerentities.v2.db;

import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbHistory implements IDbHistory {
    private static final Map<Integer, IDbConversionDescription> versionToConversionDesc;
    private static final Map<Integer, IDbDescription> versionToDbDesc;

    static {
        versionToConversionDesc = new LinkedHashMap<>();
        // Only key 2 has a conversion entry; there is none for version 1.
        versionToConversionDesc.put(2, new V2DbConversionDescription());

        versionToDbDesc = new LinkedHashMap<>();
        versionToDbDesc.put(2, new DBDescription());
        // LinkedHashMap keeps insertion order, so iterating yields version 2 before version 1.
        versionToDbDesc.put(1, new com.lanvavio.psdstoremanagerentities.v1.db.DBDescription());
    }

    @Override
    public Map<Integer, IDbConversionDescription> getDbConversions() {
        // Returns the shared map itself, so a change made by one caller is seen by all.
        return versionToConversionDesc;
    }

    @Override
    public IDbDescription getDbDescription(int version, int instance) {
        // Example: version 3 with instance 0 fails with the message "Unable to find a
        // DbDescription V3 I0".
        if (!versionToDbDesc.containsKey(version))
            throw new UnknownDbVersionException(String.format("Unable to find a DbDescription V%d I%d", version, instance));

        // The stored entry was built with the default instance; createInstance is asked for one
        // bound to the requested instance.
        return versionToDbDesc.get(version).createInstance(instance);
    }

    public Map<Integer, IDbDescription> getDbDescriptionHistory() {
        return versionToDbDesc;
    }

}
