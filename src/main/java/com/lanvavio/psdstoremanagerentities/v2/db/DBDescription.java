/*
 * Describes version 2 of the store manager database: its base name, schema version, the single
 * create statement, and the entity, persister and query-builder classes it maps. Every constructor
 * ends in the one-argument constructor. That constructor hands the superclass a factory that
 * rebuilds a description for any instance number. getDbHistory links this version to the version
 * table kept in DbHistory.
 */
package com.lanvavio.psdstoremanagerentities.v2.db;

import com.lanvavio.arch.db.AbstractDbDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.db.StockItemTypeByDetailsQueryBuilder;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.Container;
import com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v2.StockItem;
import com.lanvavio.psdstoremanagerentities.v2.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockItemType;
import com.lanvavio.psdstoremanagerentities.v2.StoreManagerConfiguration;

public class DBDescription extends AbstractDbDescription {
    private static final String STOREMANAGERDB_CREATE = "CREATE TABLE storemanagerDb (version INTEGER)";
    /**
     * Empty, so getPersisterTypes reports no persister classes for this version.
     */
    private static final Class<?>[] persisterClasses = new Class<?>[]{};
    /**
     * getPersistentTypes returns this array unchanged, so a new v2 entity must be listed here to
     * be reported.
     */
    private static final Class<?>[] persistentClasses = new Class<?>[]{Container.class, StockDefinition.class,
            StockItem.class, StockItemType.class, StockItemDetails.class, StoreManagerConfiguration.class,
            FoodStockItemDetails.class, BeverageStockItemDetails.class, NonFoodStockItemDetails.class};
    private static final Class<?>[] queryBuilderClasses = new Class<?>[]{StockItemTypeByDetailsQueryBuilder.class};

    private String DB_NAME = "storemanager";
    /**
     * Starts as the plain name and is replaced by the prefixed form only in the two-argument
     * constructor.
     */
    private String _dbName = DB_NAME;
    private int DB_VERSION = 2;

    /**
     * Holds -1 only until a constructor runs, because every constructor overwrites it; the
     * no-argument constructor reports instance 0.
     */
    private int instance = -1;


    public DBDescription() {
        this(0);
    }

    public DBDescription(int instance) {
        // The factory builds each new description for the requested instance.
        super(new PrototypeFactory<IDbDescription>() {
            @Override
            public IDbDescription create(Integer instance) {
                // Goes through the one-argument constructor, so a description made this way
                // carries the default base name even when the prototype had a prefix.
                return new DBDescription(instance);
            }
        });
        this.instance = instance;
    }

    public DBDescription(String prefix, int instance) {
        this(instance);
        // Runs after this(instance), so the prefix is applied to the default name and only this
        // object gets it.
        _dbName = createPrefixedBasename(prefix, _dbName);
    }


    @Override
    public String getBaseName() {
        return _dbName;
    }

    @Override
    public String[] getCreateStatements() {
        // Only the version table is listed here.
        return new String[]{STOREMANAGERDB_CREATE};
    }

    @Override
    public IDbHistory getDbHistory() {
        // Builds a new DbHistory on each call, but its maps are static, so every copy sees the
        // same history.
        return new DbHistory();
    }

    @Override
    public Integer getInstance() {
        return instance;
    }

    @Override
    public Class<?>[] getPersistentTypes() {
        return persistentClasses;
    }

    @Override
    public Class<?>[] getPersisterTypes() {
        return persisterClasses;
    }

    @Override
    public Class<?>[] getQueryBuilderTypes() {
        return queryBuilderClasses;
    }

    @Override
    public Integer getVersion() {
        return DB_VERSION;
    }
}
