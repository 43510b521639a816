/*
 * Records an expired stock item together with the container and stock definition it was found
 * under, plus a copy of the container's path taken at creation. ExpiredItemVM uses the FLD_
 * constants as keys to pick its sub-view-models. The three references are declared as mandatory
 * to-one links. equals, hashCode and toString read through the linked objects, so those links must
 * be set.
 */
package com.lanvavio.psdstoremanagerentities.v3;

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
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemVM;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType= ExpiredItem.DbFactory.class)
@a_2(
        a = ExpiredItemVM.class,
        b = ExpiredItemVM.VmFactory.class
)
public class ExpiredItem implements s {

    public static final String FLD_EXPIRED_STOCKITEM = "expiredStockItem";
    public static final String FLD_CONTAINER_PATH = "containerPath";
    public static final String FLD_PARENT_CONTAINER = "parentContainer";
    public static final String FLD_PARENT_STOCKDEF = "parentStockDef";

    @DbThisToOne(isMandatory = true, deleteChildren = false)
    @a_2(
            a = ContainerVM.class,
            c = false
    )
    private Container parentContainer;

    @DbField(id="FLD_CONTAINER_PATH")
    @ViewModelValue
    private String containerPath;

    @DbThisToOne(isMandatory = true, deleteChildren = false)
    @a_2(
            a = StockDefinitionVM.class,
            c = false
    )
    private StockDefinition parentStockDef;

    @DbThisToOne(isMandatory = true, deleteChildren = false)
    @a_2(
            a = StockItemVM.class,
            c = false
    )
    private StockItem expiredStockItem;

    /**
     * Raw type, so setDbId stores any id without a cast.
     */
    private i id;

    /**
     * Leaves every link null; DbFactory builds instances this way.
     */
    public ExpiredItem() {}

    public ExpiredItem(Container parentContainer, StockDefinition parentStockDef, StockItem expiredStockItem) {
        this.parentContainer = parentContainer;
        // The path is copied once here, so a later change to the container's path does not reach
        // containerPath. parentContainer must not be null.
        this.containerPath = this.parentContainer.getPath();
        this.parentStockDef = parentStockDef;
        this.expiredStockItem = expiredStockItem;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        }
        else if (o instanceof ExpiredItem) {
            ExpiredItem that = (ExpiredItem) o;
            // Compares the container's current path, not the stored containerPath, and compares
            // the stock definition and stock item by their own equals.
            result = Objects.equal(this.parentContainer.getPath(), that.parentContainer.getPath()) &&
                    Objects.equal(this.expiredStockItem, that.expiredStockItem) &&
                    Objects.equal(this.parentStockDef, that.parentStockDef);
        }
        return result;
    }

    public String getContainerPath() {
        return this.containerPath;
    }

    @Override
    public i<ExpiredItem> getDbId() {
        return id;
    }

    public StockItem getExpiredStockItem() {
        return expiredStockItem;
    }

    public Container getParentContainer() {
        return parentContainer;
    }

    public StockDefinition getParentStockDef() {
        return parentStockDef;
    }

    @Override
    public int hashCode() {
        // Hashes the stock definition's type and unit of account rather than the definition
        // itself. A null parentContainer or parentStockDef throws NullPointerException.
        return Objects.hashCode(parentContainer.getPath(), this.parentStockDef.getType(), this.parentStockDef.getUnitOfAccount(), expiredStockItem);
    }

    public void setContainerPath(String containerPath) {
        this.containerPath = containerPath;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Needs expiredStockItem and its type to be non-null, because it reads the type's name and
        // the used-by date.
        return MoreObjects.toStringHelper(this)
                .add(FLD_CONTAINER_PATH, containerPath)
                .add("type", expiredStockItem.getType().getName())
                .add("usedByDate", expiredStockItem.getUsedByDate())
                .toString();
    }

    public static class DbFactory implements t<ExpiredItem> {
        @Override
        public ExpiredItem create() {
            return new ExpiredItem();
        }
    }

}
