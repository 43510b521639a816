/*
 * Records an expired stock item together with the container and stock definition it came from,
 * plus a copy of the container's path in its own column. The constructor reads the path from the
 * container once; later path changes reach the copy only through setContainerPath. equals and
 * hashCode read the linked container's current path rather than the copy, so identity follows the
 * container.
 */
package com.lanvavio.psdstoremanagerentities.v4;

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

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = ExpiredItem.DbFactory.class)
@a_2(a = ExpiredItemVM.class, b = ExpiredItemVM.VmFactory.class)
public class ExpiredItem implements s {

	public static final String FLD_PARENT_CONTAINER = "parentContainer";
	public static final String FLD_CONTAINER_PATH = "containerPath";
	public static final String FLD_PARENT_STOCKDEF = "parentStockDef";
	public static final String FLD_EXPIRED_STOCKITEM = "expiredStockItem";
	
	public static class DbFactory implements t<ExpiredItem> {

        @Override
        public ExpiredItem create() {
            return new ExpiredItem();
        }
    }
	
	private i id;

    @DbThisToOne(deleteChildren = false, isMandatory = true)
    @a_2(a = ContainerVM.class, c = false)
	private Container parentContainer;
	
    @DbField(id = "FLD_CONTAINER_PATH")
    @ViewModelValue
	private String containerPath;
	
    @DbThisToOne(deleteChildren = false, isMandatory = true)
    @a_2(a = StockDefinitionVM.class, c = false)
	private StockDefinition parentStockDef;
	
    @DbThisToOne(deleteChildren = false, isMandatory = true)
    @a_2(a = StockItemVM.class, c = false)
	private StockItem expiredStockItem;
	
	/**
	 * The no-argument form used by DbFactory leaves every reference null. equals, hashCode and
	 * toString throw NullPointerException on such an object until the references are set.
	 */
	public ExpiredItem () {}
	
	public ExpiredItem(
			Container parentContainer,
			StockDefinition parentStockDef,
			StockItem expiredStockItem) {
		this.parentContainer = parentContainer;
		// parentContainer must not be null, because its path is read here.
		this.containerPath = this.parentContainer.getPath();
		this.parentStockDef = parentStockDef;
		this.expiredStockItem = expiredStockItem;
	}
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof ExpiredItem)) {
            return false;
        }
        
        ExpiredItem other = (ExpiredItem) obj;
        
        // Compares the linked containers' current paths, not containerPath, so two items with the
        // same stored copy can still differ.
        return Objects.equal(parentContainer.getPath(), other.parentContainer.getPath()) &&
                Objects.equal(expiredStockItem, other.expiredStockItem) &&
                Objects.equal(parentStockDef, other.parentStockDef);
    }

	public String getContainerPath() {
		return containerPath;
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
        // Hashes the stock definition by its type and unit of account, where equals compares the
        // whole definition object.
        return Objects.hashCode(
                parentContainer.getPath(),
                parentStockDef.getType(), parentStockDef.getUnitOfAccount(),
                expiredStockItem);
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
        // Needs the stock item and its type to be set. It prints the copied path, not the
        // container's current one.
        return MoreObjects.toStringHelper(this)
                .add("containerPath", containerPath)
                .add("type", expiredStockItem.getType().getName())
                .add("usedByDate", expiredStockItem.getUsedByDate())
                .toString();
    }
}
