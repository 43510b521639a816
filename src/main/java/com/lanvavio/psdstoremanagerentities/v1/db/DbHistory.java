/*
 * Keeps static lookup tables for the storemanager database history, mapping schema version numbers
 * to conversion descriptions and to database descriptions. Both maps are filled once in static
 * blocks and are returned directly by their getters. getDbDescription checks the version against
 * the description table and then asks the stored prototype for an instance-specific description.
 */
package com.lanvavio.psdstoremanagerentities.v1.db;

import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.v2.db.V2DbConversionDescription;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbHistory implements IDbHistory
{
    /**
     * Insertion-ordered, and it holds a single entry, keyed 2.
     */
    private static final Map<Integer, IDbConversionDescription> versionToConversionDesc = new LinkedHashMap<Integer, IDbConversionDescription>();
    static
    {
        // NOTE: DO NOT add any conversion for V1
        versionToConversionDesc.put(2, new V2DbConversionDescription());
    };

    private static final Map<Integer, IDbDescription> versionToDbDesc;
    static
    {
        versionToDbDesc = new LinkedHashMap<Integer, IDbDescription>();
        versionToDbDesc.put(1, new DBDescription());
    };

    @Override
    public Map<Integer, IDbConversionDescription> getDbConversions()
    {
        return versionToConversionDesc;
    }

    @Override
    public IDbDescription getDbDescription(int version, int instance)
    {
        // Only version 1 is registered, so a request for version 2 with instance 3 throws with the
        // message "Unable to find a DbDescription V2 I3".
        if (!versionToDbDesc.containsKey(version))
        {
            throw new UnknownDbVersionException(String.format("Unable to find a DbDescription V%d I%d", version, instance));
        }

        // make sure we have a copy of the dbdescription
        return versionToDbDesc.get(version).createInstance(instance);
    }

    public Map<Integer, IDbDescription> getDbDescriptionHistory() { return versionToDbDesc; }

}
