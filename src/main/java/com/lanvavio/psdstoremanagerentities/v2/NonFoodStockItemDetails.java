/*
 * Non-food stock-item details holding four integer measures: length, width, height and weight. The
 * four-argument constructor runs the empty one and then assigns the fields directly, without
 * setters. equals and hashCode both use exactly these four values, and the nested DbFactory builds
 * an instance with all measures at zero.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.NonFoodStockItemDetailsVM;

@DbExtends(extendedType = StockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = NonFoodStockItemDetails.DbFactory.class)
@a_2(a=NonFoodStockItemDetailsVM.class, b=NonFoodStockItemDetailsVM.VmFactory.class)
public class NonFoodStockItemDetails extends StockItemDetails
{
    @DbField(id = "length")
    @ViewModelValue
    private int length;
    @DbField(id = "width")
    @ViewModelValue
    private int width;
    @DbField(id = "height")
    @ViewModelValue
    private int height;
    @DbField(id = "weight")
    @ViewModelValue
    private int weight;

    /**
     * Leaves all four measures at their default of zero.
     */
    public NonFoodStockItemDetails() { }

    public NonFoodStockItemDetails(int length, int width, int height, int weight)
    {
        this();
        this.length = length;
        this.width = width;
        this.height = height;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Uses instanceof rather than an exact class match, so a subclass instance with the same
        // four measures counts as equal.
        if (!(obj instanceof NonFoodStockItemDetails))
        {
            return false;
        }
        NonFoodStockItemDetails rhs = (NonFoodStockItemDetails) obj;

        // Boxed int comparison, the same as == on each measure: 10 by 5 by 2 weighing 300 equals
        // any other 10 by 5 by 2 weighing 300.
        return (Objects.equal(length, rhs.length) &&
                Objects.equal(width, rhs.width)   &&
                Objects.equal(height, rhs.height) &&
                Objects.equal(weight, rhs.weight)  );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal details hash alike.
        return Objects.hashCode(length, width, height, weight);
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("Length", length)
                .add("Width", width)
                .add("Height", height)
                .add("Weight", weight)
                .toString();
    }

    /**
     * The code fixes no unit for these values; they are stored and compared exactly as given.
     */
    public int getLength()                    { return length;   }
    public int getWidth()                     { return width;    }
    public int getWeight()                    { return weight;   }
    public int getHeight()                    { return height;   }
    public void setLength(int length)         { this.length = length; }
    public void setWidth(int width)           { this.width = width; }
    public void setWeight(int weight)         { this.weight = weight; }
    public void setHeight(int height)         { this.height = height; }

    public static class DbFactory implements t<NonFoodStockItemDetails>
    {
        @Override
        public NonFoodStockItemDetails create()
        {
            return new NonFoodStockItemDetails();
        }
    }

}
