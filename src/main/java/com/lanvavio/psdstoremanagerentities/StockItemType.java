/*
 * Names a kind of stock item with a description and a details object whose class marks it as food,
 * beverage or non-food for ShoppingList.addItem. Instances compare by name, description and
 * details, with the details compared by type name through StockItemDetails.equals.
 */
package com.lanvavio.psdstoremanagerentities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbThisToOne;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.StockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType=StockItemType.DbFactory.class)
@a_2(
		a = StockItemTypeVM.class,
		b = StockItemTypeVM.VmFactory.class
)
public class StockItemType implements s {
	public static final String FLD_NAME = "name";
	public static final String FLD_DESC = "desc";
	public static final String FLD_DETAILS = "details";
	
	public static final String QUERY_STOCKITEMTYPE_BY_DETAIL = "stockitemtype_by_detail";

	public static class DbFactory implements t<StockItemType> {

		@Override
		public StockItemType create() {
			return new StockItemType( );
		}
		
	}
	private i<StockItemType> dbId;
	
	@DbField(
			id = FLD_NAME
	)
	@ViewModelValue
	private String name;
	
	@DbField(
			id = FLD_DESC
	)
	@ViewModelValue
	private String description;

	@DbThisToOne
	@a_2(
			a = StockItemDetailsVM.class,
			c = false
	)
	private StockItemDetails details;
	
	/**
	 * Starts with food details, so a type built without explicit details is routed to the food
	 * list.
	 */
	public StockItemType( ) {
		details = new FoodStockItemDetails();
	}

	/**
	 * Does not call the no-argument constructor, so details is exactly pDetails and may be null.
	 */
	public StockItemType( String pName, StockItemDetails pDetails ) {
		setName( pName );
		setDetails( pDetails );
	}

	/**
	 * Goes through the no-argument constructor and so keeps the food details.
	 */
	public StockItemType( String pName, String pDesc ) {
		this( );
		setName( pName );
		setDescription( pDesc );
	}

	@Override
	public i<StockItemType> getDbId() {
		return dbId;
	}

	@Override
	public <T extends s> void setDbId(i<T> pDbId) {
		dbId = (i<StockItemType>) pDbId;
	}

	public String getDescription( ) {
		return description;
	}
	
	public void setDescription(String pDescription) {
		description = pDescription;
	}

	public StockItemDetails getDetails() {
		return details;
	}

	public void setDetails( StockItemDetails pDetails) {
		this.details = pDetails;
	}
	
	public String getName( ) {
		return name;
	}
	
	public void setName( String pName ) {
		name = pName;
	}
	
	public String toString( ) {
		// Shows only the name; description and details are left out.
		return MoreObjects.toStringHelper( this ).add( FLD_NAME, name ).toString( );
	}
	
	public boolean equals( Object pObject ) {
		if( pObject == this ) {
			return true;
		}
		else {
			if( pObject instanceof StockItemType ) {
				StockItemType type = (StockItemType) pObject;
				// Details are compared with StockItemDetails.equals, so two types with the same
				// name and description and different details instances of one class are equal.
				return com.google.common.base.Objects.equal( name, type.name ) &&
						com.google.common.base.Objects.equal( description, type.description ) &&
						com.google.common.base.Objects.equal( details, type.details );
			}
			return false;
		}
	}
	
	public int hashCode( ) {
		// Null details hash as null instead of throwing.
		return com.google.common.base.Objects.hashCode( name, description, details != null ? details.hashCode() : null );
	}

}
