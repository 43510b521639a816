/*
 * Describes version 3 of the store manager database: its base name, the one create statement, the
 * entity classes it persists, its query builders and its history. Each object is bound to an
 * instance number. The prototype factory given to the base class builds a description for any
 * requested instance, and MyHoardDbHistory uses its stored prototype to get the description for a
 * given instance. A platform identifier, when given, is passed with the base name to
 * createPrefixedBasename.
 */
package com.lanvavio.psdstoremanagerentities.v3.db;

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
import com.lanvavio.psdstoremanagerentities.v3.Container;
import com.lanvavio.psdstoremanagerentities.v3.ExpiredItem;
import com.lanvavio.psdstoremanagerentities.v3.ShoppingList;
import com.lanvavio.psdstoremanagerentities.v3.ShoppingListItem;
import com.lanvavio.psdstoremanagerentities.v3.StockDefinition;
import com.lanvavio.psdstoremanagerentities.v3.StockItem;
import com.lanvavio.psdstoremanagerentities.v3.StoreManagerConfiguration;
import com.lanvavio.psdstoremanagerentities.v4.BeverageStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.FoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.NonFoodStockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemDetails;
import com.lanvavio.psdstoremanagerentities.v4.StockItemType;

public class MyHoardDBDescription extends AbstractDbDescription {

	/**
	 * The table has only a version column, and this is the sole statement that getCreateStatements
	 * returns.
	 */
	private static final String STOREMANAGERDB_CREATE = "CREATE TABLE storemanagerDb (version INTEGER)";

	/**
	 * Mixes version-3 entities with version-4 detail and type classes. The entity mappings in
	 * V3DbConversionDescription use the same version-4 classes as conversion targets.
	 */
	private static final Class<?>[] persistentClasses = {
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
		StoreManagerConfiguration.class
	};
	

    /**
     * No persister types are registered, so getPersisterTypes returns this empty array.
     */
    private static final Class<?>[] persisterClasses = {
    
    };
    
    private static final Class<?>[] queryBuilderClasses = {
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
    
    /**
     * Reported by getVersion, and matches key 3 in MyHoardDbHistory.
     */
    private int DB_VERSION = 3;

    private String DB_NAME = "storemanager";

    private String _dbName;
    
    /**
     * Every constructor chains to the int constructor, which overwrites this, so -1 is never seen
     * after construction.
     */
    private int instance = -1;

    public MyHoardDBDescription() {
        // Defaults to instance 0. MyHoardDbHistory keeps one object made this way as its version-3
        // entry.
        this(0);
    }
    
    public MyHoardDBDescription(int instance) {
        // The factory calls the single-argument constructor. Descriptions it builds therefore
        // carry the plain base name, even when this object was built with a platform prefix.
        super(new AbstractDbDescription.PrototypeFactory<IDbDescription>() {

            @Override
            public IDbDescription create(Integer instance) {
                return new MyHoardDBDescription(instance);
            }
        });
        _dbName = DB_NAME;
        this.instance = instance;
    }
    
	public MyHoardDBDescription(String platformIdentifier, int instance) {
        this(instance);
		// Runs after the delegated constructor has set _dbName, so the prefix is applied to the
		// plain storemanager name.
		_dbName = createPrefixedBasename(platformIdentifier, _dbName);
	}

	@Override
    public String getBaseName() {
        return _dbName;
    }

	@Override
    public String[] getCreateStatements() {
        return new String[] { STOREMANAGERDB_CREATE };
    }

	@Override
    public IDbHistory getDbHistory() {
        // Returns a new history object on each call. Its maps are static, so every history object
        // shares the same version tables.
        return new MyHoardDbHistory();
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
