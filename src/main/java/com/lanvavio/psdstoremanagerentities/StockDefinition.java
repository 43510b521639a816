/*
 * Describes how much of one stock item type should be kept: a quota, a unit of account and the
 * list of stock items actually held, whose size is the current stock. The addItem overloads create
 * or accept items and give each one this definition's unit-of-account object as its weight.
 * Equality and hashing use type, quota and unit and leave the held items out.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockDefinition.DbFactory.class)
@DbForeignKeyField(foreignType=Container.class)
@a_2(
		a=StockDefinitionVM.class,
		b=StockDefinitionVM.VmFactory.class
)
public class StockDefinition implements s {

	public static class DbFactory implements t<StockDefinition> {

		@Override
		public StockDefinition create() {
			return new StockDefinition( );
		}
		
	}
	public static final String FLD_TYPE = "type";
	public static final String FLD_UNIT_OF_ACCOUNT = "unitOfAccount";
	
	@DbThisToOne(
  				deleteChildren = false,
  				isMandatory = true)
 		@a_2(
  				a = StockItemTypeVM.class,
  				c = false
		)
	private StockItemType type;	
	
	private i<StockDefinition> dbId;
	
	@DbField(
			id="quota"
	)
	@ViewModelValue
	private long quota;
	
	@DbThisToOne( isComposition = true )
	@a_2(
			a=MeasurementValueVM.class,
			c = false
	)
	private MeasurementValue unitOfAccount;
	
	@DbThisToMany(
			referencedType = StockItem.class
	)
	@ViewModelList(
			ownerClass=StockDefinition.class,
			modelClass=StockItem.class,
			vmClass=StockItemVM.class
	)
	private List<StockItem> stockItems = new ArrayList<StockItem>( );

	/**
	 * Defaults the unit to grams with value -1.0 and creates a new StockItemType, which itself
	 * starts with food details; the negative value makes StockItem.getMetricValue return 0 for
	 * items that take this unit.
	 */
	public StockDefinition( ) {
		unitOfAccount = new MeasurementValue( MeasurementSysFactory.System.METRIC, MeasurementSysFactory.Type.WEIGHT, MetricWeightMeasurementSystem.Units.GRAMM.val( ), -1.0 );
		type = new StockItemType( );
	}
	
	/**
	 * Stores the given values as they are; the setters do not reject null.
	 */
	public StockDefinition( long pQuota, MeasurementValue pUOA, StockItemType pType ) {
		setQuota( pQuota );
		setUnitOfAccount( pUOA );
		setType( pType );
	}
	
	public void setUnitOfAccount( MeasurementValue pUnitOfAccount ) {
		unitOfAccount = pUnitOfAccount;
	}
	
	public MeasurementValue getUnitOfAccount( ) {
		return unitOfAccount;
	}

	public void setQuota( long pQuota ) {
		quota = pQuota;
	}
	
	public long getQuota( ) {
		return quota;
	}
	
	/**
	 * Counts held items, not the quota; quota 5 with 2 held items gives 2.
	 */
	public long getStock( ) {
		return stockItems.size( );
	}
	
	/**
	 * The new item gets this definition's type and the very same MeasurementValue object as its
	 * weight, not a copy, so StockItem.setWeight(double) on it also changes this unit of account.
	 * The purchase date is the current time.
	 */
	public void addItem(  ) {
		StockItem item = new StockItem( getType( ), getUnitOfAccount( ) );
		item.setDateOfPurchase( new Date( ) );
		getItems( ).add( item );
	}
	
	/**
	 * Replaces the item's own weight with this definition's unit-of-account object before adding
	 * it.
	 */
	public void addItem( StockItem pItem ) {
		pItem.setWeight( getUnitOfAccount( ) );
		stockItems.add( pItem );
	}
	
	public List<StockItem> getItems( ) {
		return stockItems;
	}
	
	/**
	 * Adds pNumber fresh items; a count of zero or less adds none.
	 */
	public void addItem( int pNumber ) {
		for( int i = 0; i < pNumber; i++ ) {
			addItem( );
		}
	}
	
	@Override
	public i<StockDefinition> getDbId() {
		return dbId;
	}

	@Override
	public <T extends s> void setDbId(i<T> pDbId) {
		dbId = (i<StockDefinition>) pDbId;		
	}
	
	@Override
	public boolean equals( Object pObj ) {
		if( pObj == this ) {
			return true;
		}
		else {
			if( pObj instanceof StockDefinition ) {
				StockDefinition stockDef = (StockDefinition) pObj;
				// Objects.equal boxes both quota longs, so the quotas are compared by value.
				return com.google.common.base.Objects.equal( type, stockDef.type ) &&
						com.google.common.base.Objects.equal( quota, stockDef.quota ) &&
							com.google.common.base.Objects.equal( unitOfAccount, stockDef.unitOfAccount );
			}
			return false;
		}
	}
	
	@Override
	public int hashCode( ) {
		// Hashes what equals compares; the held stock items are left out.
		return com.google.common.base.Objects.hashCode( quota, unitOfAccount, type );
	}
	
	public String toString( ) {
		return MoreObjects.toStringHelper( this ).add( "name", type != null ? type.getName( ) : "null" )
				.add( "stock", getStock( ) )
				.add( "quota", quota )
				.toString( );
	}

	public void setType( StockItemType pType ) {
		type = pType;		
	}

	public StockItemType getType() {
		return type;
	}

	/**
	 * Removes the first held item that is equal by StockItem.equals, which compares field values,
	 * so an equal but different instance can be the one removed; nothing happens when no item
	 * matches.
	 */
	public void removeItem( StockItem pItem ) {
		stockItems.remove( pItem );		
	}
}
