/*
 * Describes the version 5 store database to the persistence layer: its base name, instance number,
 * create statements, version history and the persistent, persister and query builder types it
 * registers. The class arrays are static and returned as they are, so every instance shares them.
 * Each constructor passes through the int constructor, which also gives the superclass a factory
 * for descriptions with other instance numbers.
 */
package com.lanvavio.psdstoremanagerentities.db;

import com.lanvavio.arch.db.AbstractDbDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.psdstoremanagerentities.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.Container;
import com.lanvavio.psdstoremanagerentities.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.MissingItem;
import com.lanvavio.psdstoremanagerentities.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.ShoppingList;
import com.lanvavio.psdstoremanagerentities.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.StockDefinition;
import com.lanvavio.psdstoremanagerentities.StockItem;
import com.lanvavio.psdstoremanagerentities.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.StockItemType;
import com.lanvavio.psdstoremanagerentities.StoreManagerConfiguration;

public class MyHoardDBDescription extends AbstractDbDescription {

    /**
     * Together with INSERT_VERSION, this forms the whole create script: a single table holding the
     * schema version number.
     */
    private static final String STOREMANAGERDB_CREATE =	"CREATE TABLE storemanagerDb (version INTEGER)";

    private static final Class<?>[] persisterClasses = new Class[0];

    private static final Class<?>[] persistentClasses = new Class[] {
            MeasurementValue.class,
            BeverageStockItemDetails.class,
            Container.class,
            ExpiredItem.class,
            FoodStockItemDetails.class,
            NonFoodStockItemDetails.class,
            ShoppingList.class,
            ShoppingListItem.class,
            StockDefinition.class,
            StockItem.class,
            StockItemType.class,
            StockItemDetails.class,
            StoreManagerConfiguration.class,
            MissingItem.class
    };

    private static final Class<?>[] queryBuilderClasses = new Class[] {
            AllBeverageStockItemsOfShoppingListQueryBuilder.class,
            AllFoodStockItemsOfShoppingListQueryBuilder.class,
            AllNonFoodStockItemsOfShoppingListQueryBuilder.class,
            ExpiredStockItemsOrderedQueryBuilder.class,
            StockItemsAfterDateOrderedQueryBuilder.class,
            StockItemExpiryQueryBuilder.class,
            StockItemTypeByDetailsQueryBuilder.class,
            AllExpiredStockItemsInCertainStockDefinitionQueryBuilder.class,
            SameTypeAndWeightStockDefinitionQueryBuilder.class
    };

    private String DB_NAME = "storemanager";

    /**
     * This starts at -1, but every constructor ends in the int constructor, which overwrites it;
     * the no-argument form gives 0.
     */
    private int instance = -1;

    private String _dbName = DB_NAME;

    /**
     * This equals the newest key, 5, in the description map of MyHoardDbHistory.
     */
    private int DB_VERSION = 5;

    /**
     * It is built during field initialization after DB_VERSION is set, giving INSERT INTO
     * storeManagerDb (version) VALUES (5);.
     */
    private final String INSERT_VERSION =	String.format("INSERT INTO storeManagerDb (version) VALUES (%d);",DB_VERSION);


    public MyHoardDBDescription() {
        this(0);
    }

    public MyHoardDBDescription(int instance) {
        // The factory builds a fresh description for a requested instance number. It goes through
        // the int constructor, so such a copy keeps the default base name.
        super(new PrototypeFactory<IDbDescription>() {
            @Override
            public IDbDescription create(Integer instance) {
                return new MyHoardDBDescription(instance);
            }
        });
        this.instance = instance;
    }

    public MyHoardDBDescription(String basename, int instance) {
        this(instance);
        // This runs after this(instance) and replaces the default name with the result of
        // createPrefixedBasename.
        _dbName = createPrefixedBasename(basename,_dbName);
    }

    @Override
    public String getBaseName() {
        return _dbName;
    }

    @Override
    public String[] getCreateStatements() {
        // Table creation comes first, so the version insert has a table to write to.
        return new String [] {STOREMANAGERDB_CREATE,INSERT_VERSION};
    }

    @Override
    public IDbHistory getDbHistory() {
        // A new history is created on each call, but its version maps are static, so every history
        // shares the same entries.
        return new MyHoardDbHistory();
    }

    @Override
    public Integer getInstance() {
        return instance;
    }

    @Override
    public Class<?>[] getPersistentTypes() {
        // The static array is returned without copying, so a caller that changes it changes it for
        // every instance.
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
