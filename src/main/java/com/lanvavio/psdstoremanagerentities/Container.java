/*
 * Models a storage container in a tree, where each node holds either stock definitions or child
 * containers but never both; the add and remove methods throw ValidationException to keep it that
 * way. Adding a child rewrites the child's path from this container's path, so a parent's path
 * must be set before children are attached, and grandchildren should be attached after their own
 * parent is placed. The item and sub-container lists are handed out as the live lists, so edits
 * made through them skip these checks. Annotated fields expose the name, description, path and
 * both lists to the persistence and view-model layers.
 */
package com.lanvavio.psdstoremanagerentities;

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

@com.lanvavio.arch.db.annotations.DbFactory(factoryType=Container.DbFactory.class)
@DbForeignKeyField(foreignType=Container.class)
@a_2(a=ContainerVM.class, b=ContainerVM.VmFactory.class)
public class Container implements s  {

    @DbField(id=FLD_NAME)
    @ViewModelValue
    private String name;

    @ViewModelList(ownerClass = Container.class, modelClass = StockDefinition.class, vmClass = StockDefinitionVM.class)
    @DbThisToMany(referencedType=StockDefinition.class)
    private List<StockDefinition> items = new ArrayList<StockDefinition>();

    @DbField(id=FLD_DESC)
    @ViewModelValue
    private String description;

    @ViewModelList(ownerClass = Container.class, modelClass = Container.class, vmClass = ContainerVM.class)
    @DbThisToMany(referencedType=Container.class)
    private List<Container> subContainers = new ArrayList<Container>();

    @DbField(id=FLD_PATH)
    @ViewModelValue
    private String path;

    /**
     * Field descriptions to allow external usage in queries
     */
    public static final String FLD_NAME = "name";
    public static final String FLD_DESC = "desc";
    public static final String FLD_PATH = "path";

    /**
     * Identifier stored by setDbId; it is null until that method is called.
     */
    private i<Container> dbId;

    public Container() {
    }

    public Container(String name) {
        // Only the name is set here, so path stays null until setPath or a parent's
        // addSubContainer assigns it.
        setName(name);
    }

    public Container(String name, String path) {
        setName(name);
        setPath(path);
    }

    public static class DbFactory implements t<Container> {
        public Container create() {
            return new Container();
        }
    }

    /**
     * Only if there are no children, items can be added.
     *
     * @param item, the item to be added.
     */
    public void addStockDefinition(StockDefinition item) {
        // Rejects the item as soon as any child exists, keeping items and sub-containers mutually
        // exclusive.
        if (this.hasSubContainers() == true)
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add an item to a container with sub-containers!");
        this.items.add(item);
    }

    /**
     * If this container has items, you cannot add a subcontainer.
     */
    public void addSubContainer(Container subContainer) {
        if (this.items.size() != 0) {
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add a sub-container to a container with items!");
        }
        // Builds the child's path, overwriting any earlier one: under the root named "/" it is
        // just the child name, so child "Fridge" gets "Fridge"; otherwise it is the parent path
        // plus a slash, so parent path "Kitchen" and child "Fridge" give "Kitchen/Fridge".
        subContainer.setPath(this.getName().equals("/") ? // if top level, don't insert parent
                String.format("%s", subContainer.getName()) :
                String.format("%s/%s", this.getPath(), subContainer.getName()));
        this.subContainers.add(subContainer);
    }

    /**
     * Adds all containers in the given List.
     */
    public void addSubContainers(Collection<Container> subContainers) {
        // Adds one container at a time, so if a later one is rejected, the ones before it stay
        // attached.
        for (Container subcontainer : subContainers) {
            addSubContainer(subcontainer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Container) {
            Container other = (Container) obj;
            // Compares name, items, description and path but not sub-containers; the item lists
            // are compared element by element in order.
            return Objects.equal(this.name, other.name) &&
                   Objects.equal(this.items, other.items) &&
                   Objects.equal(this.description, other.description) &&
                   Objects.equal(this.path, other.path);
        }

        return false;
    }

    @Override
    public i<Container> getDbId() {
        return dbId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return The items list. This list is *not* a copy.
     */
    public List<StockDefinition> getStockDefinitions() {
        return this.items;
    }

    /**
     * @return The subcontainers. This list is *not* a copy.
     */
    public List<Container> getSubContainers() {
        return this.subContainers;
    }

    public boolean hasSubContainers() {
        if (this.subContainers.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, leaving out the item list, so equal
        // containers still get equal hashes.
        return Objects.hashCode(this.name, this.description, path);
    }

    /**
     *
     * @Return If true, no items and no subcontainers.
     */
    public boolean isEmpty() {
        // True only when both the child list and the item list are empty.
        return !this.hasSubContainers() && (this.items.size() == 0);
    }

    /**
     * Only if there are no children, items can be removed.
     *
     * @param item, the item to be removed.
     */
    public void removeStockDefinition(StockDefinition item) {
        if (this.hasSubContainers() == true)
            throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to remove an item from a container with sub-containers!");
        // Removes the first element equal to item and does nothing if none matches.
        this.items.remove(item);
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Casts through the raw type, so an identifier of any type parameter is stored as a
        // Container identifier without a check.
        dbId = (i<Container>) (i) id;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", name).toString();
	}
}
