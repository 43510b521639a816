/*
 * Describes version 1 of the storemanager database to the framework base class: its version
 * number, its instance number, its base name, one create statement for the version table, and the
 * arrays of persistent, query-builder and persister classes. The base class receives a factory
 * that builds a new description for a given instance number, and DbHistory relies on it to hand
 * out per-instance copies. The prefixed constructor first runs the plain int constructor and only
 * then rewrites the base name.
 */
package com.lanvavio.psdstoremanagerentities.v1.db;

import com.lanvavio.arch.db.AbstractDbDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.db.StockItemTypeByDetailsQueryBuilder;
import com.lanvavio.psdstoremanagerentities.v1.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v1.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.v2.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.Container;
import com.lanvavio.psdstoremanagerentities.v2.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v2.StockItem;
import com.lanvavio.psdstoremanagerentities.v2.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.v2.StockItemType;

public class DBDescription extends AbstractDbDescription
{
    private String DB_NAME = "storemanager";
    /**
     * Starts as DB_NAME and is the only name field changed after construction, by the prefixed
     * constructor; getBaseName returns it.
     */
    private String _dbName = DB_NAME;
    private int DB_VERSION = 1;
    private final static String STOREMANAGERDB_CREATE = "CREATE TABLE storemanagerDb (version INTEGER)";

    private final static Class<?>[] persistentClasses =
            {
                    Container.class,
                    StockDefinition.class,
                    StockItem.class,
                    StockItemType.class,
                    StockItemDetails.class,
                    StoreManagerConfiguration.class,
                    FoodStockItemDetails.class,
                    BeverageStockItemDetails.class,
                    NonFoodStockItemDetails.class
            };

    private final static Class<?>[] queryBuilderClasses =
            {
                    StockItemTypeByDetailsQueryBuilder.class
            };
    private final static Class<?>[] persisterClasses = {};

    /**
     * -1 is only the field initializer; every constructor path ends in the int constructor, which
     * overwrites it.
     */
    private int instance = -1;

    /**
     * Instance 0 with the plain name; DbHistory registers one of these as its version 1 prototype.
     */
    public DBDescription()
    {
        this(0);
    }

    public DBDescription(int instn)
    {
        // Factory handed to the base class; each call returns a fresh description of the requested
        // instance, with the unprefixed name.
        super(new AbstractDbDescription.PrototypeFactory<IDbDescription>() {
            @Override
            public IDbDescription create(Integer i) {
                return new DBDescription(i);
            }
        });
        instance = instn;
    }

    public DBDescription(String prefix, int instn)
    {
        this(instn);
        // This runs after this(instn) has already set the instance, so the prefix is applied to
        // the plain DB_NAME value.
        _dbName = createPrefixedBasename(prefix, _dbName);
    }

    @Override
    public Integer getVersion()
    {
        return DB_VERSION;
    }

    @Override
    public Integer getInstance()
    {
        return instance;
    }


    @Override
    public String[] getCreateStatements()
    {
        // A new one-element array is built on each call, holding only the statement that creates
        // the version table.
        return new String[] { STOREMANAGERDB_CREATE };
    }

    @Override
    public Class<?>[] getPersistentTypes()
    {
        // Returns the shared static array itself, so every instance hands out the same array
        // object.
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
    public IDbHistory getDbHistory()
    {
        return new com.lanvavio.psdstoremanagerentities.v2.db.DbHistory();
    }

    @Override
    public String getBaseName()
    {
        return _dbName;
    }



}
