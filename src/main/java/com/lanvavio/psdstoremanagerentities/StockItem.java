/*
 * Models one physical stock item of a given type with purchase and use-by dates, a price and a
 * measured amount stored as a MeasurementValue. getMetricValue converts that amount to grams for
 * weights or to milliliters for anything else, picking a US-to-metric or metric-to-metric
 * converter from the value's system. The converters are static and shared by all instances, built
 * once when the class loads. isUnTouched reports whether the dates and the price still hold their
 * unset defaults.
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
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.arch.tools.unitconversion.AbstractMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MeasurementSysFactory;
import com.lanvavio.arch.tools.unitconversion.MeasurementValue;
import com.lanvavio.arch.tools.unitconversion.MetricLiquidVolumeMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.MetricWeightMeasurementSystem;
import com.lanvavio.arch.tools.unitconversion.UnitConverter;
import com.lanvavio.arch.tools.vm.MeasurementValueVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.Calendar;
import java.util.Date;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockItem.DbFactory.class)
@DbForeignKeyField(foreignType=StockDefinition.class)
@a_2(
		a=StockItemVM.class,
		b=StockItemVM.VmFactory.class
)
public class StockItem implements s {

	public static class DbFactory implements t<StockItem> {

		@Override
		public StockItem create() {
			return new StockItem( );
		}
		
	}

	public static final String QUERY_STOCKITEMBYUSEDBYDATE = "query_stockitem_expiry";
	public static final String QUERY_STOCKITEMEXPIRY = "query_stockitem_expiry";
	
	public static final String FLD_TYPE = "type";
	public static final String FLD_USEDBYDATE = "usedByDate";
	public static final String FLD_WEIGHT="weight";
	
	@DbThisToOne(
			deleteChildren = false,
			isMandatory = true
			)
	@a_2(
   			a = StockItemTypeVM.class,
   			b = StockItemTypeVM.VmFactory.class
	)
	private StockItemType type;
	
	private i<StockItem> dbId;
	
	@DbField(
			id="dateOfPurchase"
	)
	@ViewModelValue
	private Date dateOfPurchase;
	
	@DbField(
			id="usedByDate"
	)
	@ViewModelValue
	private Date usedByDate;
	
	/**
	 * Defaults to -1; isUnTouched treats any negative price as not set, so 0 counts as a real
	 * price.
	 */
	@DbField(
			id="price"
	)
	@ViewModelValue
	private double price = -1;
	
	/**
	 * Starts as a fresh MeasurementValue so setWeight(double) works on a new item; passing null to
	 * setWeight(MeasurementValue) would make that overload throw.
	 */
	@DbThisToOne(
			isComposition = true
			)
	@a_2(
  			a = MeasurementValueVM.class,
  			b = MeasurementValueVM.VmFactory.class
	)
	
	private MeasurementValue weight = new MeasurementValue( );

	/**
	 * Needed for the factory
	 */
	public StockItem( ) {
		
	}
	
	/**
	 * Static initializers run in textual order, so each converter below must stay declared after
	 * the measurement systems it is built from.
	 */
	private static AbstractMeasurementSystem usWeight = MeasurementSysFactory.create( MeasurementSysFactory.System.US,
			MeasurementSysFactory.Type.WEIGHT );

	private static AbstractMeasurementSystem metricWeight = MeasurementSysFactory.create( MeasurementSysFactory.System.METRIC,
			MeasurementSysFactory.Type.WEIGHT );

	private static UnitConverter usToMetricWeight = 
			new UnitConverter( usWeight, metricWeight );

	/**
	 * Used by getMetricValue for values whose system is not US.
	 */
	private static UnitConverter metricToMetricWeight = 
			new UnitConverter( metricWeight );
	
	private static AbstractMeasurementSystem usVolume = MeasurementSysFactory.create( MeasurementSysFactory.System.US,
			MeasurementSysFactory.Type.LIQUIDVOLUME );

	private static AbstractMeasurementSystem metricVolume = MeasurementSysFactory.create( MeasurementSysFactory.System.METRIC,
			MeasurementSysFactory.Type.LIQUIDVOLUME );

	private static UnitConverter usToMetricVolume = 
			new UnitConverter( usVolume, metricVolume );

	private static UnitConverter metricToMetricVolume = 
			new UnitConverter( metricVolume );
	
	/**
	 * Type can only be set through these constructors, because setType is private.
	 */
	public StockItem( StockItemType pType ) {
		this( );
		setType( pType );
	}
	
	public StockItem( StockItemType pType, MeasurementValue pWeight ) {
		this( pType );
		setWeight( pWeight );
	}
	
	public Date getDateOfPurchase( ) {
		return dateOfPurchase;
	}
	
	public void setDateOfPurchase( Date pDateOfPurchase ) {
		dateOfPurchase = pDateOfPurchase;
	}
	
	@Override
	public i<StockItem> getDbId() {
		return dbId;
	}

	@Override
	public <T extends s> void setDbId(i<T> pDbId) {
		dbId = (i<StockItem>) pDbId;
	}

	public Date getUsedByDate( ) {
		return usedByDate;
	}
	
	public void setUsedByDate( Date pUsedByDate ) {
		usedByDate = pUsedByDate;
	}
	
	/**
	 * Copies the calendar's time into a Date, so later changes to the Calendar do not affect this
	 * item; a null calendar throws NullPointerException.
	 */
	public void setUsedByDate( Calendar pUsedByDate ) {
		usedByDate = pUsedByDate.getTime();
	}

	public void setPrice(double pPrice) {
		this.price = pPrice;
	}

	public double getPrice() {
		return price;
	}
	
	public void setWeight( MeasurementValue pWeight ) {
		weight = pWeight;		
	}
	
	/**
	 * Changes the value inside the current MeasurementValue object instead of replacing it; if
	 * that object is shared, for example with a StockDefinition's unit of account, the change
	 * shows there too.
	 */
	public void setWeight( double pWeight ) {
		weight.setVal( pWeight );		
	}
	
	public MeasurementValue getWeight( ) {
		return weight;
	}
	
	public boolean equals( Object pObject ) {
		if( pObject == this ) {
			return true;
		}
		else {
			if( pObject instanceof StockItem ) {
				StockItem item = (StockItem) pObject;
				// Compares type, both dates, price and weight by value; hashCode uses the same
				// five fields.
				return com.google.common.base.Objects.equal( type, item.type ) &&
						com.google.common.base.Objects.equal( dateOfPurchase, item.dateOfPurchase )
						&&
						com.google.common.base.Objects.equal( usedByDate, item.usedByDate )
						&&
						com.google.common.base.Objects.equal( price, item.price )
						&&
						com.google.common.base.Objects.equal( weight, item.weight );
			}
			return false;
		}
	}
	
	public int hashCode( ) {
		return com.google.common.base.Objects.hashCode( dateOfPurchase, usedByDate, price, weight, type );
	}
	
	public String toString( ) {
		return MoreObjects.toStringHelper( this ).add( "type", type != null ? type.getName( ) : "null" )
				.add( "price", price )
				.add( "weight", weight )
				.toString( );
	}

	private void setType( StockItemType pType ) {
		type = pType;		
	}

	public StockItemType getType( ) {
		return type;
	}
	
	/**
	 * A negative value counts as unset and gives 0, so a weight of -1.0 grams returns 0.0.
	 */
	public double getMetricValue( ) {
		if( weight.getVal( ) < 0 ) {
			return 0;
		}
		// Any type other than WEIGHT is converted as a liquid volume, and any system other than US
		// is treated as metric.
		if( weight.getType( ) == MeasurementSysFactory.Type.WEIGHT ) {
			// Converts from the value's own unit to grams.
			return ( weight.getSys( ) == MeasurementSysFactory.System.US ) ?
					usToMetricWeight.convertDouble(
						weight.getUnitVal( ),
						MetricWeightMeasurementSystem.Units.GRAMM.val( ),
						weight.getVal( )
					)
					:
					metricToMetricWeight.convertDouble(
							weight.getUnitVal( ),
							MetricWeightMeasurementSystem.Units.GRAMM.val( ),
							weight.getVal( )
					);
		}
		else {
			// Same as above, with milliliters as the target unit.
			return ( weight.getSys( ) == MeasurementSysFactory.System.US ) ?
					usToMetricVolume.convertDouble(
						weight.getUnitVal( ),
						MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val( ),
						weight.getVal( )
					)
					:
					metricToMetricVolume.convertDouble(
							weight.getUnitVal( ),
							MetricLiquidVolumeMeasurementSystem.Units.MILLILITER.val( ),
							weight.getVal( )
					);
		}
	}

	/**
	 * True only while neither date is set and the price is negative; weight and type are not
	 * checked. Example: a new item gives true, and setPrice(0) makes it false.
	 */
	public boolean isUnTouched( ) {
		return usedByDate == null && dateOfPurchase == null && price < 0;
	}
}
