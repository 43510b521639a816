/*
 * Holds one stock item of a given StockItemType, with purchase and use-by dates, a price and a
 * weight, each marked by annotations as a stored field and a view-model value. The type is set
 * only through the constructor, because its setter is private. The nested DbFactory returns empty
 * items, which isUnTouched reports as untouched until a date or a non-negative price is set.
 * Equality and hashing use the five value fields and ignore the database id.
 */
package com.lanvavio.psdstoremanagerentities.v2;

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
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.Calendar;
import java.util.Date;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType=StockItem.DbFactory.class)
@DbForeignKeyField(foreignType = StockDefinition.class)
@a_2(a = StockItemVM.class, b=StockItemVM.VmFactory.class)
public class StockItem implements s
{
    public static final String FLD_TYPE = "type";
    /**
     * FLD_USEDBYDATE holds the same text as the DbField id on usedByDate, and FLD_WEIGHT is the id
     * on weight, so renaming a stored id means changing its constant too.
     */
    public static final String FLD_USEDBYDATE = "usedByDate";
    public static final String FLD_WEIGHT = "weight";
    public static final String QUERY_STOCKITEMBYUSEDBYDATE = "query_stockitem_expiry";
    public static final String QUERY_STOCKITEMEXPIRY = "query_stockitem_expiry";

    private i<StockItem> dbId;

    @DbThisToOne(isMandatory = true, deleteChildren = false)
    @a_2(a = StockItemTypeVM.class)
    private StockItemType type;

    public StockItem()
    {
    }

    /**
     * The only way to give an item a type; the no-argument form leaves type null, which toString
     * prints as "null".
     */
    public StockItem(StockItemType type)
    {
        setType(type);
    }

    @DbField(id = "dateOfPurchase")
    @ViewModelValue
    private Date dateOfPurchase;

    @DbField(id = "usedByDate")
    @ViewModelValue
    private Date usedByDate;

    /**
     * -1 marks a price never set: isUnTouched tests price < 0, so any negative price counts as
     * unset while 0 is a real price.
     */
    @DbField(id = "price")
    @ViewModelValue
    private double price = -1;

    @DbField(id = FLD_WEIGHT)
    @ViewModelValue
    private long weight;

    public Date getDateOfPurchase()
    {
        return dateOfPurchase;
    }

    public void setDateOfPurchase(Date dateOfPurchase)
    {
        this.dateOfPurchase = dateOfPurchase;
    }

    public Date getUsedByDate()
    {
        return usedByDate;
    }

    /**
     * Stores the Calendar's instant as a Date; a null Calendar throws NullPointerException, so
     * clear the date through the Date overload.
     */
    public void setUsedByDate(Calendar usedByDate)
    {
        this.usedByDate = usedByDate.getTime();
    }

    public void setUsedByDate(Date usedByDate)
    {
        this.usedByDate = usedByDate;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    private void setType(StockItemType type)
    {
        this.type=type;
    }

    public StockItemType getType()
    {
        return type;
    }

    public long getWeight()
    {
        return weight;
    }

    public void setWeight(long weight)
    {
        this.weight = weight;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("type", (type != null) ? type.getName() : "null")
                .add("price", price)
                .add("weight", weight)
                .toString();
    }

    /**
     * Example: new StockItem() has null, null and -1, so this is true; after setPrice(0) it is
     * false. Weight and type play no part.
     */
    public boolean isUnTouched()
    {
        return ((usedByDate == null) && (dateOfPurchase == null) && (price < 0));
    }

    public static class DbFactory implements t<StockItem>
    {
        public DbFactory()
        {
        }

        @Override
        public StockItem create()
        {
            return new StockItem();
        }
    }

    @Override
    public <T extends s> void setDbId(i<T> dbId)
    {
        this.dbId = (i<StockItem>)dbId;
    }

    @Override
    public i<StockItem> getDbId()
    {
        return this.dbId;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (this == obj)
            equals = true;
        else
        {
            if (obj instanceof StockItem)
            {
                StockItem other = (StockItem)obj;

                // Each test also stores its result in equals, so the first mismatch leaves it
                // false. price and weight are boxed for Objects.equal and compare through
                // Double.equals and Long.equals.
                if ( (equals = Objects.equal(this.type, other.type)) &&
                     (equals = Objects.equal(this.dateOfPurchase, other.dateOfPurchase)) &&
                     (equals = Objects.equal(this.usedByDate, other.usedByDate)) &&
                     (equals = Objects.equal(this.price, other.price)) &&
                     (equals = Objects.equal(this.weight, other.weight)) )
                    equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same five fields that equals compares, so equal items always hash alike.
        return Objects.hashCode(dateOfPurchase, usedByDate, price, weight, type);
    }
}
