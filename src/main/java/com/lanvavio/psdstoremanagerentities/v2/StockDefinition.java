/*
 * Persistent stock definition: one item type with a quota and a unit of account, plus the stock
 * items currently held. addItem stamps each item with the unit of account as its weight, the stock
 * level is simply the item count, and equality ignores the items entirely. The nested DbFactory
 * builds empty definitions, and the DbForeignKeyField annotation names Container as the foreign
 * type.
 */
package com.lanvavio.psdstoremanagerentities.v2;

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
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

import java.util.ArrayList;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockDefinition.DbFactory.class)
@DbForeignKeyField(foreignType = Container.class)
@a_2(a=StockDefinitionVM.class, b=StockDefinitionVM.VmFactory.class)
public class StockDefinition implements s
{
    /**
     * Field names as strings: FLD_UNIT_OF_ACCOUNT matches the DbField id of unitOfAccount, and
     * FLD_TYPE matches the name of the type field.
     */
    public static final String FLD_TYPE = "type";
    public static final String FLD_UNIT_OF_ACCOUNT = "unitOfAccount";

    private i<StockItem> dbId;

    @DbField(id = "quota")
    @ViewModelValue
    private long quota;

    @DbField(id = "unitOfAccount")
    @ViewModelValue
    private long unitOfAccount;

    @DbThisToOne(deleteChildren = false, isMandatory = true)
    @a_2(a=StockItemTypeVM.class, c=false)
    private StockItemType type;

    @DbThisToMany(referencedType = StockItem.class)
    @ViewModelList(ownerClass=StockDefinition.class, modelClass=StockItem.class, vmClass=StockItemVM.class)
    private List<StockItem> stockItems = new ArrayList<StockItem>();

    public StockDefinition() { }

    /**
     * Each value goes through its setter, which stores it unchanged.
     */
    public StockDefinition(long quota, long unitOfAccount, StockItemType type)
    {
        setQuota(quota);
        setUnitOfAccount(unitOfAccount);
        setType(type);
    }

    @Override
    public i<StockItem> getDbId() {
        return dbId;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        this.dbId = (i<StockItem>)id;
    }

    public String toString()
    {
        // A null type prints as the text null; stock is the current item count, not the quota.
        return MoreObjects.toStringHelper(this)
                .add("name", type != null ? type.getName() : "null")
                .add("stock", getStock())
                .add("quota", quota)
                .toString();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof StockDefinition))
        {
            return false;
        }
        StockDefinition rhs = (StockDefinition) obj;

        // Type, quota and unit of account decide equality and the held items do not, so a
        // definition stays equal to another as items are added or removed.
        return (Objects.equal(type, rhs.type)                       &&
                Objects.equal(quota,  rhs.quota)                    &&
                Objects.equal(unitOfAccount,  rhs.unitOfAccount)    );
    }

    public int hashCode()
    {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(quota, unitOfAccount, type);
    }

    public void addItem(StockItem item) {
        // The item's weight is overwritten before it joins the list: with a unit of account of
        // 500, every added item gets weight 500 whatever it had before.
        item.setWeight(getUnitOfAccount());
        stockItems.add(item);
    }

    public void removeItem(StockItem item) {
        // Removes the first item that StockItem's equals matches, and does nothing if none
        // matches.
        stockItems.remove(item);
    }

    public List<StockItem> getItems()                   { return stockItems;    }

    public long getQuota()                              { return quota;   }
    public void setQuota(long q)                        { quota = q; }

    /**
     * The count of held items, independent of quota: three items against a quota of 10 gives 3.
     */
    public long getStock()                              { return stockItems.size(); }

    public long getUnitOfAccount()                      { return unitOfAccount;    }
    public void setUnitOfAccount(long unitOfAccount)    { this.unitOfAccount = unitOfAccount;  }

    public StockItemType getType()                      { return type; }
    public void setType(StockItemType typeIn)           { type = typeIn; }



    public static class DbFactory implements t<StockDefinition>
    {
        @Override
        public StockDefinition create() {
            return new StockDefinition();
        }
    }
}
