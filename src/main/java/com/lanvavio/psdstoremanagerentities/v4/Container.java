/*
 * Models a version-4 storage container that holds either stock definitions or child containers,
 * with name, description and path stored as columns. The add and remove methods keep the two kinds
 * apart by throwing ValidationException. addSubContainer also sets each child's path from this
 * container's path and the child's name. equals compares name, description, path and stock
 * definitions; hashCode uses only the first three.
 */
package com.lanvavio.psdstoremanagerentities.v4;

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
@a_2(a = ContainerVM.class, b = ContainerVM.VmFactory.class)
public class Container implements s {

	/**
	 * These are the column ids. ContainerNameView reads the name and desc columns through these
	 * same constants.
	 */
	public static final String FLD_PATH = "path";
	public static final String FLD_NAME = "name";
	public static final String FLD_DESC = "desc";
	
	public static class DbFactory implements t<Container> {

		@Override
		public Container create() {
			return new Container();
		}
	}

	private i<Container> dbId;
	
	@DbField(id = FLD_PATH)
	@ViewModelValue
	private String path;
	
	@DbField(id = FLD_NAME)
	@ViewModelValue
	private String name;
	
	@DbField(id = FLD_DESC)
	@ViewModelValue
	private String description;

	@DbThisToMany(referencedType = StockDefinition.class)
	@ViewModelList(ownerClass = Container.class, modelClass = StockDefinition.class, vmClass = StockDefinitionVM.class)
	private List<StockDefinition> items = new ArrayList<StockDefinition>();
	
	@DbThisToMany(referencedType = Container.class)
	@ViewModelList(ownerClass = Container.class, modelClass = Container.class, vmClass = ContainerVM.class)
	private List<Container> subContainers = new ArrayList<Container>();
	
	public Container() {}
	
	public Container(String name) {
		setName(name);
	}

	public Container(String name, String path) {
		setName(name);
		setPath(path);
	}

	public void addStockDefinition(StockDefinition stockDefinitionToAdd) {
		// The check comes before the add, so a rejected call leaves the list unchanged.
		if (hasSubContainers()) {
			throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add an item " +
					"to a container with sub-containers!");
		}
		items.add(stockDefinitionToAdd);		
	}
	
	public void addSubContainer(Container newContainer) {
		if (items.size() != 0) {
			throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to add a sub-container " +
					"to a container with items!");
		}
        // A child of the container named "/" gets its bare name; any other child gets
        // parentPath/name. For example, "/" adds Kitchen and the path is Kitchen; Kitchen then
        // adds Fridge and the path is Kitchen/Fridge. This container's name must not be null, and
        // a non-root parent needs its path set first, because a null path is formatted as the text
        // null.
        String pathname = getName().equals("/") ? String.format("%s", newContainer.getName()) :
                String.format("%s/%s", getPath(), newContainer.getName());
        // Any path the child already had is overwritten.
        newContainer.setPath(pathname);
		subContainers.add(newContainer);
	}

	public void addSubContainers(Collection<Container> containers) {
	    // Children are added one at a time, so a failure partway leaves the earlier ones already
	    // added.
	    for(Container container : containers) {
	        addSubContainer(container);
	    }
	}
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof Container)) {
            return false;
        }
        
        final Container other = (Container) obj;
        
        // Stock definitions are compared; sub-containers and the database id are not.
        return Objects.equal(name, other.name) &&
                Objects.equal(items, other.items) &&
                Objects.equal(description, other.description) &&
                Objects.equal(path, other.path);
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
        // Leaves out the stock definitions that equals compares. Equal containers still get equal
        // hashes, because every field used here is also compared by equals.
        return Objects.hashCode(name, description, path);
    }

    public boolean isEmpty() {
        // True only when the container has no children and no stock definitions.
        return !hasSubContainers() && (items.size() == 0);
    }
    
	public void removeStockDefinition(StockDefinition stockDefinitionToRemove) {
		if (hasSubContainers()) {
			throw new com.lanvavio.arch.exceptions.ValidationException("You are trying to remove an item " +
					"from a container with sub-containers!");
		}
		// List.remove drops the first equal definition; a definition that is not in the list
		// leaves it unchanged.
		items.remove(stockDefinitionToRemove);		
	}

    @Override
    public <T extends s> void setDbId(i<T> id) {
        // This is an unchecked cast, so the id is stored whatever entity type it was made for.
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
        // Prints only the name; path and children are left out.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .toString();
    }
}
