/*
 * Records that a stock item of a given stock definition, inside a given container, has expired,
 * linking all three as mandatory references that are not deleted with this record. The container's
 * path is also kept as its own field, copied when the record is built; it does not follow later
 * changes to the container's path. Equality and hashing identify a record by the container's
 * current path, the stock definition and the stock item, not by its stored identifier.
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
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.ExpiredItemVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

@a_2(a=ExpiredItemVM.class, b=ExpiredItemVM.VmFactory.class)
@com.lanvavio.arch.db.annotations.DbFactory(factoryType=ExpiredItem.DbFactory.class)
public class ExpiredItem implements s {


    public static class DbFactory implements t<ExpiredItem> {
        public ExpiredItem create() {
            return new ExpiredItem();
        }
    }

    @DbThisToOne(deleteChildren=false, isMandatory=true)
    @a_2(a=ContainerVM.class, c=false)
    private Container parentContainer;

    @DbField(id="FLD_CONTAINER_PATH")
    @ViewModelValue
    private String containerPath;

    @DbThisToOne(deleteChildren=false, isMandatory=true)
    @a_2(a=StockDefinitionVM.class, c=false)
    private StockDefinition parentStockDef;

    @DbThisToOne(deleteChildren=false, isMandatory=true)
    @a_2(a=StockItemVM.class, c=false)
    private StockItem expiredStockItem;

    public static final String FLD_PARENT_CONTAINER = "parentContainer";
    public static final String FLD_PARENT_STOCKDEF = "parentStockDef";
    public static final String FLD_EXPIRED_STOCKITEM = "expiredStockItem";
    public static final String FLD_CONTAINER_PATH = "containerPath";

    public ExpiredItem() {
    }

    public ExpiredItem(Container parentContainer,
                       StockDefinition parentStockDef,
                       StockItem expiredStockItem) {
        this.parentContainer = parentContainer;
        // Requires a non-null parentContainer; the path is captured now, and only setContainerPath
        // changes it afterwards.
        this.containerPath = this.parentContainer.getPath();
        this.parentStockDef = parentStockDef;
        this.expiredStockItem = expiredStockItem;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj instanceof ExpiredItem) {
            ExpiredItem other = (ExpiredItem) obj;
            // Uses each record's live parent container path, not the stored containerPath, so both
            // records need parentContainer set.
            return (Objects.equal(this.parentContainer.getPath(), other.parentContainer.getPath()) &&
                    Objects.equal(this.expiredStockItem, other.expiredStockItem) &&
                    Objects.equal(this.parentStockDef, other.parentStockDef));
        }
        return false;
    }

    public String getContainerPath() {
        return containerPath;
    }

    private i id;
    @Override
    public i<ExpiredItem> getDbId() {
        return id;
    }

    public StockItem getExpiredStockItem() {
        return expiredStockItem;
    }

    public Container getParentContainer() {
        return this.parentContainer;
    }

    public StockDefinition getParentStockDef() {
        return parentStockDef;
    }

    @Override
    public int hashCode() {
        // Hashes the container path, the stock definition's type and unit of account, and the
        // stock item; parentContainer and parentStockDef must be non-null here.
        return Objects.hashCode(this.parentContainer.getPath(),
                this.parentStockDef.getType(),
                this.parentStockDef.getUnitOfAccount(),
                this.expiredStockItem);
    }

    public void setContainerPath(String path) {
        this.containerPath = path;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Stores the identifier in a raw-typed field, so its type parameter is not checked.
        this.id = id;
    }

    @Override
    public String toString() {
        // Reads the stock item's type name, so expiredStockItem and its type must both be
        // non-null.
        return MoreObjects.toStringHelper(this)
                .add("containerPath", this.containerPath)
                .add("type", this.expiredStockItem.getType().getName())
                .add("usedByDate", this.expiredStockItem.getUsedByDate())
                .toString();
    }
}
