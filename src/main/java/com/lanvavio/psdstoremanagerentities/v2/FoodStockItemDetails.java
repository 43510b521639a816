/*
 * Food stock-item details: calories, four nutrient amounts and an expiration date kept at day
 * precision. Every constructor routes through the six-argument one, which applies each value
 * through its setter. As a result, the Date setter truncates the expiry to midnight of its day in
 * the default time zone, and a null date stays null. Equality compares all six values while the
 * hash uses five of them, and the nested DbFactory builds instances through the no-arg
 * constructor.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbExtends;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.FoodStockItemDetailsVM;

import java.util.Calendar;
import java.util.Date;

@DbExtends(extendedType = StockItemDetails.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType = FoodStockItemDetails.DbFactory.class)
@a_2(a=FoodStockItemDetailsVM.class, b=FoodStockItemDetailsVM.VmFactory.class)
public class FoodStockItemDetails extends StockItemDetails<FoodStockItemDetails>
{
    @DbField(id = "cal")
    @ViewModelValue
    protected int calories;
    @DbField(id = "carbs")
    @ViewModelValue
    protected double carbs;
    @DbField(id = "proteins")
    @ViewModelValue
    protected double proteins;
    @DbField(id = "fat")
    @ViewModelValue
    protected double fat;
    @DbField(id = "salt")
    @ViewModelValue
    protected double salt;
    @DbField(id = "expirationDate")
    @ViewModelValue
    protected Date expirationDate;

    /**
     * The no-arg form sets every amount to zero and the expiry to today at midnight; the
     * five-argument form passes null, leaving no expiry.
     */
    public FoodStockItemDetails()                                                           { this(0, 0, 0, 0, 0, new Date()); }
    public FoodStockItemDetails(int cal, double crbs, double fat, double prot, double salt) { this(cal, crbs, fat, prot, salt, null); }

    public FoodStockItemDetails(int cal, double crbs, double fat, double prot, double salt, Date expDate)
    {
        setCalories(cal);
        setCarbs(crbs);
        setFat(fat);
        setProteins(prot);
        setSalt(salt);
        // Resolves to the Date overload, so the stored date is already truncated.
        setExpirationDate(expDate);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof FoodStockItemDetails))
        {
            return false;
        }
        FoodStockItemDetails rhs = (FoodStockItemDetails) obj;

        // Objects.equal boxes the primitives, so the doubles compare by Double.equals: NaN equals
        // NaN, while 0.0 and -0.0 differ.
        return (Objects.equal(calories,      rhs.calories)      &&
                Objects.equal(carbs,         rhs.carbs)         &&
                Objects.equal(fat,           rhs.fat)           &&
                Objects.equal(proteins,      rhs.proteins)      &&
                Objects.equal(salt,          rhs.salt)          &&
                Objects.equal(expirationDate, rhs.expirationDate) );
    }

    @Override
    public int hashCode()
    {
        // Salt is left out of the hash; every hashed field is also compared by equals, so equal
        // details still hash alike.
        return Objects.hashCode(calories, carbs, fat, proteins, expirationDate);
    }

    public String toString()
    {
        // A missing expiry prints as the text null instead of throwing.
        return MoreObjects.toStringHelper(this)
                .add("Calories", calories)
                .add("Carbs", carbs)
                .add("Fat", fat)
                .add("Proteins", proteins)
                .add("Salt", salt)
                .add("Expires", expirationDate != null ? expirationDate.toString() : "null")
                .toString();
    }

    public int getCalories()                               { return calories; }
    public double getCarbs()                               { return carbs;    }
    public double getFat()                                 { return fat;      }
    public double getProteins()                            { return proteins; }
    public double getSalt()                                { return salt;     }
    public Date getExpirationDate()                        { return expirationDate; }
    public void setCalories(int calories)                  { this.calories = calories; }
    public void setCarbs(double carbs)                     { this.carbs = carbs; }
    public void setFat(double fat)                         { this.fat = fat; }
    public void setProteins(double proteins)               { this.proteins = proteins; }
    public void setSalt(double salt)                       { this.salt = salt; }
    /**
     * Stores the calendar's instant unchanged, with no truncation; the Date overload calls this as
     * its last step, after zeroing the time fields.
     */
    public void setExpirationDate(Calendar expirationDate) {this.expirationDate = expirationDate.getTime();}

    public void setExpirationDate(Date expirationDate)
    {
        // Null clears the expiry; the Calendar path below needs a non-null date, because setTime
        // reads its value.
        if (expirationDate == null)
        {
            this.expirationDate = expirationDate;
        }
        else
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(expirationDate);
            // Hours, minutes, seconds and milliseconds become zero in the default time zone, so a
            // date at 14:37:12.345 is stored at 00:00:00.000 of the same day.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // The six-argument Calendar.set leaves milliseconds untouched, so they are cleared
            // separately here.
            cal.set(Calendar.MILLISECOND, 0);
            setExpirationDate(cal);
        }
    }

    public static class DbFactory implements t<FoodStockItemDetails>
    {
        @Override
        public FoodStockItemDetails create()
        {
            return new FoodStockItemDetails();
        }
    }
}
