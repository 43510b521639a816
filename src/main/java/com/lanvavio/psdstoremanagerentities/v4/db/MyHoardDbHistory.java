/*
 * Records the known schema versions of the store manager database. One map gives the conversion
 * description for versions 4 and 3, the other the database description for versions 1 to 4. Both
 * maps are static, filled once by double-brace initialisation, and shared by every instance.
 * LinkedHashMap keeps the keys in insertion order, newest first.
 */
package com.lanvavio.psdstoremanagerentities.v4.db;

import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.v2.db.DBDescription;
import com.lanvavio.psdstoremanagerentities.v3.db.V3DbConversionDescription;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyHoardDbHistory implements IDbHistory {
    private final static Map<Integer, IDbConversionDescription> versionToConversionDesc = new LinkedHashMap<Integer, IDbConversionDescription>(){{
        put(4, new V4DbConversionDescription());
        put(3, new V3DbConversionDescription());
    }};
    private final static Map<Integer, IDbDescription> versionToDbDesc = new LinkedHashMap<Integer, IDbDescription>(){{
        put(4, new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription());
        put(3, new com.lanvavio.psdstoremanagerentities.v3.db.MyHoardDBDescription());
        put(2, new DBDescription());
        put(1, new com.lanvavio.psdstoremanagerentities.v1.db.DBDescription());
    }};

    @Override
    public Map<Integer, IDbConversionDescription> getDbConversions() {
        return versionToConversionDesc;
    }

    @Override
    public IDbDescription getDbDescription(int version, int instance) {
        // An unknown version, such as 5 or 0, throws UnknownDbVersionException naming both the
        // version and the instance, rather than returning null.
        if (!versionToDbDesc.containsKey(version)) {
            throw new UnknownDbVersionException(
                String.format("Unable to find a DbDescription V%d I%d", version, instance)
            );
        }

        // The stored object serves as a prototype, and createInstance is asked for a description
        // bound to the requested instance number.
        return versionToDbDesc.get(version).createInstance(instance);
    }

    /**
     * Returns the static map itself, not a copy.
     */
    public Map<Integer, IDbDescription> getDbDescriptionHistory() {
        return versionToDbDesc;
    }
}
