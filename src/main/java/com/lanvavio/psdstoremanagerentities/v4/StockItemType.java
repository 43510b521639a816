/*
 * Stock item type entity: a name, a description and one attached details object, plus a database
 * id. The nested factory builds an empty instance, and each two-argument constructor fills either
 * the description or the details, leaving the other null. Equality and hashing cover name,
 * description and details but not the id, and details compare by class only.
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
import com.lanvavio.psdstoremanagerentities.vm.StockItemDetailsVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = StockItemType.DbFactory.class)
@a_2(a = StockItemTypeVM.class,
b = StockItemTypeVM.VmFactory.class)
public class StockItemType implements s {

    public final static String QUERY_STOCKITEMTYPE_BY_DETAIL = "stockitemtype_by_detail";

    public final static String FLD_NAME = "name";
    public final static String FLD_DESC = "desc";
    public final static String FLD_DETAILS = "details";

    /**
     * Left out of equals and hashCode, so a saved copy and an unsaved copy with the same values
     * are equal.
     */
    private i<StockItemType> dbId;

    @ViewModelValue
    @DbField(id= FLD_NAME)
    private String name;

    @ViewModelValue
    @DbField(id= FLD_DESC)
    private String description;

    @DbThisToOne
    @a_2(a = StockItemDetailsVM.class,
            c = false)
    private StockItemDetails details;

    public static class DbFactory implements t<StockItemType>
    {

        @Override
        public StockItemType create() {
            return new StockItemType();
        }
    }

    public StockItemType()
    {}

    public StockItemType(String name, String description)
    {
        this.setName(name);
        this.setDescription(description);
    }

    /**
     * The configuration's seeding routines use this constructor, so the description stays null on
     * every seeded type.
     */
    public StockItemType(String name, StockItemDetails details)
    {
        this.setName(name);
        this.setDetails(details);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        else if(obj instanceof  StockItemType)
        {
            StockItemType oType = (StockItemType)obj;

            // Because details compare by class, two types with the same name, both with null
            // descriptions and food details with different numbers, still compare equal.
            return Objects.equal(this.name, oType.name)
                    && Objects.equal(this.description, oType.description)
                    && Objects.equal(this.details, oType.details);
        }

        return false;
    }

    @Override
    public i<StockItemType> getDbId() {
        return this.dbId;
    }

    public String getDescription() {
        return description;
    }

    public StockItemDetails getDetails() {
        return details;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.name, this.description, details);
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Generics are erased, so this cast does no runtime check and any id passed in is stored.
        this.dbId = (i<StockItemType>) id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(StockItemDetails details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the name is printed; the description and details are left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", this.name)
                .toString();
    }

}
