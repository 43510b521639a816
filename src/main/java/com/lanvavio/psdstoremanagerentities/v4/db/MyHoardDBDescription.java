/*
 * Describes version 4 of the store manager database to the persistence layer. It gives the base
 * name, version 4, one create statement, the entity classes, an empty persister list and the query
 * builder classes. The superclass gets a prototype factory that builds a fresh description for a
 * given instance number. The two-argument constructor adds a prefix to the base name. Schema
 * history is handed off to the object that getDbHistory returns.
 */
package com.lanvavio.psdstoremanagerentities.v4.db;

import com.lanvavio.arch.db.AbstractDbDescription;
import com.lanvavio.arch.db.IDbDescription;
import com.lanvavio.arch.db.IDbHistory;
import com.lanvavio.psdstoremanagerentities.db.AllBeverageStockItemsOfShoppingListQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.AllExpiredStockItemsInCertainStockDefinitionQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.AllFoodStockItemsOfShoppingListQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.AllNonFoodStockItemsOfShoppingListQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.ExpiredStockItemsOrderedQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.SameTypeAndWeightStockDefinitionQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.StockItemExpiryQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.StockItemTypeByDetailsQueryBuilder;
import com.lanvavio.psdstoremanagerentities.db.StockItemsAfterDateOrderedQueryBuilder;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.Container;
import com.lanvavio.psdstoremanagerentities.v4.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.MissingItem;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.ShoppingList;
import com.lanvavio.psdstoremanagerentities.v4.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v4.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v4.StockItem;
import com.lanvavio.psdstoremanagerentities.v4.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;
import com.lanvavio.psdstoremanagerentities.v4.StoreManagerConfiguration;

public class MyHoardDBDescription extends AbstractDbDescription
{
    /**
     * The only table created directly, with a single integer column named version;
     * getCreateStatements returns it as its one element.
     */
    private final static String STOREMANAGERDB_CREATE =
            "CREATE TABLE storemanagerDb (version INTEGER)";


    /**
     * Empty, so getPersisterTypes reports no persister classes for this schema version.
     */
    private static final Class<?>[] persisterClasses = new Class<?>[] {
    };

    /**
     * Entity classes of this schema version. getPersistentTypes returns this same static array, so
     * any change a caller makes to it is seen by every instance.
     */
    private static final Class<?>[] persistentClasses = new Class<?>[] {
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
            MissingItem.class,
    };

    /**
     * Query builder classes for this schema, returned as-is by getQueryBuilderTypes and shared the
     * same way as the entity array.
     */
    private static final Class<?>[] queryBuilderClasses = new Class<?>[]
            {
                    AllBeverageStockItemsOfShoppingListQueryBuilder.class,
                    AllFoodStockItemsOfShoppingListQueryBuilder.class,
                    AllNonFoodStockItemsOfShoppingListQueryBuilder.class,
                    ExpiredStockItemsOrderedQueryBuilder.class,
                    StockItemsAfterDateOrderedQueryBuilder.class,
                    StockItemExpiryQueryBuilder.class,
                    StockItemTypeByDetailsQueryBuilder.class,
                    AllExpiredStockItemsInCertainStockDefinitionQueryBuilder.class,
                    SameTypeAndWeightStockDefinitionQueryBuilder.class,
            };

    private String DB_NAME = "storemanager";
    private int DB_VERSION = 4;

    /**
     * Field initialisers run in declaration order, so DB_NAME is already set when this copy is
     * taken; the prefixed constructor replaces the value afterwards.
     */
    private String _dbName = DB_NAME;
    /**
     * Holds -1 only until the int constructor assigns it, and every constructor ends up running
     * that constructor.
     */
    private int instance = -1;

    public MyHoardDBDescription()
    {
        // Instance 0 is the default when no number is given.
        this(0);
    }

    public MyHoardDBDescription(int instance)
    {
        // Every object the factory creates has the requested instance and the unprefixed base name.
        super(new AbstractDbDescription.PrototypeFactory<IDbDescription>() {

            public IDbDescription create(Integer instance) {
                return new MyHoardDBDescription(instance);
            }
        });

        this.instance = instance;
    }

    public MyHoardDBDescription(String prefix, int instance)
    {
        this(instance);
        // This runs after this(instance) has finished, so the base name is prefixed while the
        // instance number stays as passed. The combining is done by the superclass helper
        // createPrefixedBasename.
        _dbName = createPrefixedBasename(prefix, _dbName);
    }

    @Override
    public String getBaseName() {
        return _dbName;
    }

    @Override
    public Integer getVersion()
    {
        return DB_VERSION;
    }

    @Override
    public String[] getCreateStatements()
    {
        return new String[]
        {
            STOREMANAGERDB_CREATE
        };
    }

    @Override
    public Class<?>[] getPersisterTypes()
    {
        return persisterClasses;
    }

    @Override
    public Class<?>[] getPersistentTypes()
    {
        return persistentClasses;
    }

    @Override
    public Class<?>[] getQueryBuilderTypes() {
        return queryBuilderClasses;
    }

    @Override
    public Integer getInstance() {
        return instance;
    }

    @Override
    public IDbHistory getDbHistory() {
        // Builds a new history object on each call; it is the class from the db package, not the
        // v4.db class with the same simple name.
        return new com.lanvavio.psdstoremanagerentities.db.MyHoardDbHistory();
    }
}
