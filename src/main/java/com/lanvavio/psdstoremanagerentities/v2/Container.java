/*
 * Persistent container backed by a view model that holds either stock definitions or nested
 * sub-containers, and its add methods refuse to mix the two by throwing ValidationException.
 * Equality looks only at the name and at the stock-definition list. The nested DbFactory builds
 * empty instances through the no-arg constructor, and the dbId is assigned from outside through
 * setDbId.
 */
package com.lanvavio.psdstoremanagerentities.v2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.lanvavio.arch.db.annotations.DbField;
import com.lanvavio.arch.db.annotations.DbForeignKeyField;
import com.lanvavio.arch.db.annotations.DbThisToMany;
import com.lanvavio.arch.db.i;
import com.lanvavio.arch.db.s;
import com.lanvavio.arch.db.t;
import com.lanvavio.arch.mvvm.b.a_2;
import com.lanvavio.arch.mvvm.annotations.ViewModelList;
import com.lanvavio.arch.mvvm.annotations.ViewModelValue;
import com.lanvavio.psdstoremanagerentities.vm.ContainerVM;
import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@com.lanvavio.arch.db.annotations.DbFactory(factoryType = Container.DbFactory.class)
@DbForeignKeyField(foreignType = Container.class)
@a_2(a=ContainerVM.class, b=ContainerVM.VmFactory.class)
public class Container implements s
{
    private i<Container> dbId;

    @DbField(id = "name")
    @ViewModelValue
    private String name;

    @DbField(id = "desc")
    @ViewModelValue
    private String description;

    @DbThisToMany(referencedType = StockDefinition.class)
    @ViewModelList(ownerClass=Container.class, modelClass=StockDefinition.class, vmClass=StockDefinitionVM.class)
    private List<StockDefinition> items = new ArrayList<StockDefinition>();

    @DbThisToMany(referencedType = Container.class)
    @ViewModelList(ownerClass=Container.class, modelClass=Container.class, vmClass=ContainerVM.class)
    private List<Container> subContainers = new ArrayList<Container>();

    public Container() { }

    public Container(String inName)
    {
        setName(inName);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("name", name).toString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Adds the containers one at a time through addSubContainer; if the check throws partway, the
     * containers added before it stay added. A null collection throws NullPointerException from
     * the loop.
     */
    public void addSubContainers(Collection<Container> conts)
    {
        for(Container item : conts)
        {
            addSubContainer(item);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Container))
        {
            return false;
        }
        Container rhs = (Container) obj;

        // Only the name and the stock definitions, in list order, decide equality; description and
        // sub-containers are ignored, so two differently nested containers with the same name and
        // no items are equal.
        return (Objects.equal(name,  rhs.name) && (Objects.equal(items, rhs.items)));

    }

    @Override
    public int hashCode()
    {
        // The hash uses only the name, which equals also compares, so equal containers hash alike;
        // a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    public void addStockDefinition(StockDefinition itemdef)
    {
        // A container with sub-containers may not hold items, so the add is refused before the
        // list is touched.
        if (hasSubContainers())
        {
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add an item to a container with sub-containers!");
        }
        items.add(itemdef);
    }

    public void removeStockDefinition(StockDefinition itemdef)
    {
        if (hasSubContainers())
        {
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to remove an item from a container with sub-containers!");
        }
        items.remove(itemdef);
    }

    /**
     * Returns the list field itself, so changes made through it show up in this container.
     */
    public List<StockDefinition> getStockDefinitions()
    {
        return items;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<Container> getSubContainers()
    {
        return subContainers;
    }

    public void addSubContainer(Container subContainer)
    {
        // Refused as soon as any stock definition is present: a container with one item throws
        // here even though it has no sub-containers.
        if (items.size() != 0)
        {
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add a sub-container to a container with items!");
        }
        subContainers.add(subContainer);
    }

    public boolean hasSubContainers()
    {
        return(subContainers.size() > 0);
    }

    public boolean isEmpty()
    {
        // True only when both the item list and the sub-container list are empty.
        return !hasSubContainers() && items.size() == 0;
    }

    @Override
    public i<Container> getDbId() {
        return dbId;
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Unchecked cast: the type argument of the id is not verified at run time.
        this.dbId = (i<Container>)id;

    }

    public static class DbFactory implements t<Container> {
        @Override
        public Container create() {
            return new Container();
        }
    }

}
