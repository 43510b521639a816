/*
 * Represents one entry of a shopping list: a required stock definition, an optional destination
 * container and a flag for whether the item has been moved. Equality and hashing use the
 * destination container's path and the stock definition's type, so quota and unit are ignored when
 * entries are compared. increaseQuota writes through to the referenced StockDefinition object, so
 * every holder of that definition sees the new quota.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ShoppingListItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ShoppingListItem.DbFactory.class)
@DbForeignKeyField(foreignType=ShoppingList.class)
@a_2(
		a=ShoppingListItemVM.class,
		b=ShoppingListItemVM.VmFactory.class
)
public class ShoppingListItem implements s {

	public static final String FLD_DESTINATION_CONTAINER = "destinationContainer";
	public static final String FLD_STOCKDEF = "stockDef";
	public static final String FLD_ITEMMOVED = "itemMoved";
	
	public static class DbFactory implements t<ShoppingListItem> {

		@Override
		public ShoppingListItem create() {
			return new ShoppingListItem();
		}
		
	}
	
	private i<ShoppingListItem> id;
	
	/**
	 * Optional and may stay null, in which case equals treats this item as unequal to every other
	 * instance.
	 */
	@DbThisToOne(
			deleteChildren = false,
			isMandatory = false
	)
	@a_2(
			a = ContainerVM.class,
			c = false
	)
	private Container destinationContainer;
	
	/**
	 * Set by the constructors or setStockDef; toString, hashCode, equals and increaseQuota
	 * dereference it without a null check.
	 */
	@DbThisToOne(
			deleteChildren = true,
			isMandatory = true
	)
	@a_2(
			a = StockDefinitionVM.class,
			c = false
	)
	private StockDefinition stockDef;
	
	@DbField(id=FLD_ITEMMOVED, isMandatory=true)
	private boolean itemMoved = false;

	public ShoppingListItem( ) {
		
	}
	
	/**
	 * Sets the stock definition first through the one-argument constructor, then the destination.
	 */
	public ShoppingListItem( Container pDestCon, StockDefinition pStockDef ) {
		this( pStockDef );
		destinationContainer = pDestCon;
	}
	
	public ShoppingListItem( StockDefinition pStockDef ) {
		stockDef = pStockDef;
	}
	
	public Container getDestinationContainer( ) {
		return destinationContainer;
	}

	public StockDefinition getStockDef( ) {
		return stockDef;
	}

	@Override
	public i<ShoppingListItem> getDbId() {
		return id;
	}

	@Override
	public <T extends s> void setDbId(i<T> pId) {
		id = (i<ShoppingListItem>) pId;
	}

	public boolean isItemMoved( ) {
		return itemMoved;
	}
	
	public void setItemMoved( boolean pItemMoved ) {
		itemMoved = pItemMoved;
	}
	
	/**
	 * Needs a stock definition with a type; a missing destination container shows as a null path.
	 */
	public String toString( ) {
		return MoreObjects.toStringHelper( this ).add( "destinationPath", getDestinationContainer( ) != null ? getDestinationContainer( ).getPath( ) : null )
				.add( "type", getStockDef( ).getType( ).getName( ) )
				.add( "unitOfAccount", getStockDef( ).getUnitOfAccount( ) )
				.add( "quota", getStockDef( ).getQuota( ) )
				.toString( );
	}
	
	/**
	 * The destination path may be null here, but stockDef must not be. Hashes what equals
	 * compares.
	 */
	public int hashCode( ) {
		return com.google.common.base.Objects.hashCode( destinationContainer != null ? destinationContainer.getPath( ) : null,
				stockDef.getType( ) );
	}
	
	public boolean equals( Object pObj ) {
		if( pObj == this ) {
			return true;
		}
		if( pObj instanceof ShoppingListItem ) {
			ShoppingListItem obj = (ShoppingListItem) pObj;
			// Two distinct items are unequal whenever either lacks a destination, even though
			// hashCode gives both a null path; only the same instance counts as equal then.
			if( destinationContainer == null || obj.destinationContainer == null ) {
				return false;
			}
			
			// Example: two items whose containers have the same path and whose stock definitions
			// have equal types are equal even when their quotas differ.
			return Objects.equal( destinationContainer.getPath( ), obj.destinationContainer.getPath( ) ) &&
				  Objects.equal( stockDef.getType( ), obj.stockDef.getType( ) );
		}
		else {
			return false;
		}
	}

	public void setStockDef(StockDefinition pStockDef) {
		stockDef = pStockDef;
	}

	/**
	 * Adds one to the stock definition's quota, so 3 becomes 4; a null stock definition throws
	 * NullPointerException.
	 */
	public void increaseQuota() {
		getStockDef().setQuota( getStockDef().getQuota( ) +1 );
	}

}
