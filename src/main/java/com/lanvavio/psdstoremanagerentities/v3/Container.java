/*
 * Models a storage container that holds either stock definitions or sub-containers, never both.
 * When a sub-container is added, its slash-separated path is derived from the parent's. The
 * annotated fields map name, description, path and both lists for persistence and view models, and
 * the FLD_ constants name those fields. Equality looks at the container's own name, description,
 * path and items, so two containers that differ only in their sub-containers compare equal.
 */
package com.lanvavio.psdstoremanagerentities.v3;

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
@DbForeignKeyField(foreignType = Container.class)
@a_2(
        a = ContainerVM.class,
        b = ContainerVM.VmFactory.class
)
public class Container implements s {
    public static final String FLD_NAME = "name";
    public static final String FLD_DESC = "desc";
    public static final String FLD_PATH = "path";

    @DbField(id=FLD_NAME)
    @ViewModelValue
    private String name;
    @DbField(id=FLD_DESC)
    @ViewModelValue
    private String description;
    @DbField(id=FLD_PATH)
    @ViewModelValue
    private String path;
    /**
     * Holds stock definitions only while subContainers is empty; addStockDefinition and
     * removeStockDefinition enforce this.
     */
    @DbThisToMany(referencedType = StockDefinition.class)
    @ViewModelList(
            ownerClass = Container.class,
            modelClass = StockDefinition.class,
            vmClass = StockDefinitionVM.class
    )
    private List<StockDefinition> items = new ArrayList<StockDefinition>();
    /**
     * addSubContainer sets each child's path before appending it to this list.
     */
    @DbThisToMany(referencedType = Container.class)
    @ViewModelList(
            ownerClass = Container.class,
            modelClass = Container.class,
            vmClass = ContainerVM.class
    )
    private List<Container> subContainers = new ArrayList<Container>();

    private i<Container> dbId;

    public Container() {

    }

    public Container(String name) {
        this.setName(name);
    }

    public Container(String name, String path) {
        this.setName(name);
        this.setPath(path);
    }

    public void addStockDefinition(StockDefinition item) {
        // Refuses items once sub-containers exist, throwing ValidationException and leaving the
        // list unchanged.
        if (hasSubContainers()) throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add an item to a container with sub-containers!");

        items.add(item);
    }

    public void addSubContainer(Container subContainer) {
        // The reverse rule: no sub-containers once items exist. The check runs before setPath, so
        // a refused child keeps its old path. Example: a parent with path "Kitchen" and a child
        // named "Fridge" give "Kitchen/Fridge"; a null parent path would give "null/Fridge". Only
        // the child's own path is set, so its existing children keep their earlier paths.
        if (items.size() != 0) throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add a sub-container to a container with items!");

        // Sub-containers of the root container "/" get their bare name as path
        subContainer.setPath(
                getName().equals("/") ? 
                    String.format("%s", subContainer.getName()) :
                    String.format("%s/%s", this.getPath(), subContainer.getName())
            );
        
        subContainers.add(subContainer);
    }

    public void addSubContainers (Collection<Container> subs) {
        for (Container subc : subs) {
            // Each element goes through addSubContainer, so the items check and the path rule
            // apply to all of them, and a duplicate is added twice.
            addSubContainer(subc);
        }
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object == this) {
            result = true;
        }
        else if (object instanceof Container) {
            Container that = (Container) object;
            // subContainers and dbId are not compared. The lists are compared element by element,
            // in order.
            result = Objects.equal(this.name, that.name) &&
                    Objects.equal(this.items, that.items) &&
                    Objects.equal(this.description, that.description) &&
                    Objects.equal(this.path, that.path);
        }
        return result;
    }

    @Override
    public i<Container> getDbId() {
        return dbId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<StockDefinition> getStockDefinitions() {
        // Returns the live list, not a copy.
        return items;
    }

    public List<Container> getSubContainers() {
        return subContainers;
    }

    public boolean hasSubContainers() {
        return subContainers.size() > 0;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares (items are left out), so equal
        // containers get equal hashes.
        return Objects.hashCode(name, description, path);
    }

    public boolean isEmpty() {
        // True only when there are no sub-containers and no stock definitions.
        return (!hasSubContainers() && items.size()==0);
    }

    public void removeStockDefinition(StockDefinition item) {
        if (hasSubContainers()) throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to remove an item from a container with sub-containers!");

        // List.remove drops only the first equal element; an item that is not present is ignored.
        items.remove(item);
    }

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // Unchecked cast: the id is stored as given, whatever type parameter the caller used.
        this.dbId = (i<Container>)id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    @Override
    public String toString() {
        // Shows only the name, under the FLD_NAME key.
        return MoreObjects.toStringHelper(this)
                .add(FLD_NAME, name)
                .toString();
    }

    public static class DbFactory implements t<Container> {

        @Override
        public Container create() {
            // Builds an empty container with no name or path.
            return new Container();
        }
    }

}
