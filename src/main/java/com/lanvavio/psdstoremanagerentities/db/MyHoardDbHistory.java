/*
 * Records each known schema version: a description for versions 1 to 5 and a conversion
 * description for versions 3, 4 and 5. Both maps are static, filled once when the class loads and
 * shared by all instances. getDbDescription looks up the stored description for a version and
 * calls its createInstance with the requested instance number.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.exceptions.UnknownDbVersionException;
import com.lanvavio.arch.db.IDbConversionDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.v2.db.DBDescription;
import com.lanvavio.psdstoremanagerentities.v3.db.V3DbConversionDescription;
import com.lanvavio.psdstoremanagerentities.v4.db.V4DbConversionDescription;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyHoardDbHistory implements IDbHistory {
    private static final Map<Integer, IDbConversionDescription> versionToConversionDesc = new LinkedHashMap<>();
    private static final Map<Integer, IDbDescription> versionToDbDesc;


    static {
        // LinkedHashMap keeps insertion order, so iteration yields 5, 4, 3, newest first; versions
        // 1 and 2 have no entry.
        versionToConversionDesc.put(5,new V5DbConversionDescription());
        versionToConversionDesc.put(4,new V4DbConversionDescription());
        versionToConversionDesc.put(3,new V3DbConversionDescription());

        versionToDbDesc = new LinkedHashMap<>();
        // The current version's entry is built with the no-argument constructor, so its instance
        // is 0.
        versionToDbDesc.put(5, new MyHoardDBDescription());
        versionToDbDesc.put(4,new com.lanvavio.psdstoremanagerentities.v4.db.MyHoardDBDescription());
        versionToDbDesc.put(3,new com.lanvavio.psdstoremanagerentities.v3.db.MyHoardDBDescription());
        versionToDbDesc.put(2,new DBDescription());
        versionToDbDesc.put(1,new com.lanvavio.psdstoremanagerentities.v1.db.DBDescription());
    }

    @Override
    public Map<Integer, IDbConversionDescription> getDbConversions() {
        return versionToConversionDesc;
    }

    @Override
    public IDbDescription getDbDescription(int version, int instance) {
        // A version without a description, such as 0 or 6, throws UnknownDbVersionException naming both version and
        // instance rather than returning null.
        if (!versionToDbDesc.containsKey(version)) {
            throw new UnknownDbVersionException(String.format("Unable to find a DbDescription V%d I%d",version,instance));
        }
        // For example, version 4 with instance 2 returns the v4 description's createInstance(2).
        return versionToDbDesc.get(version).createInstance(instance);
    }

    public Map<Integer,IDbDescription> getDbDescriptionHistory() {
        return versionToDbDesc;
    }
}
