package dratalix.phoenix6_00_1096.api;

import dratalix.phoenix6_00_1096.api.core.PagingInfo;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexKind;
import dratalix.phoenix6_00_1096.api.metadata.FieldContainer;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.zephyr.EndpointSpec;

/**
 * <p>Expose the metadata of a table in the target system.</p>
 * 
 *
 */
public class Table extends MetaObject {
	
	protected final AbstractApiDriver context;
	
	/**
	 * Create a new Table instance.
	 * 
	 * @param parent the owning database
	 */
	public Table(Database parent) {
		super(parent);
		this.context = parent.getContext();
	}	

	/**
	 * Create a new column child.
	 * 
	 * @param parent the owning entity
	 * @param name the name of the column
	 */
	public Column newColumn(FieldContainer parent, String name) {
		// The column takes its context from parent's entity, which must be a Table.
		return new Column(parent, name);
	}

	/**
	 * Create a new array field instance.
	 * 
	 * @param parent the owning entity
	 * @param info the underlying type
	 * @param kind the array field kind
	 */
	@Override
	public ComplexField createArrayField(FieldContainer parent, ComplexKind info, int kind) {
		return new ComplexField(parent, info, kind);
	}

	/**
	 * Create a new field instance.
	 * 
	 * @param parent the owning entity
	 * @param name the name of the column
	 */
	@Override
	public AbstractField createField(FieldContainer parent, String name) {
		// Field creation goes through newColumn, so overriding newColumn alone changes which
		// fields are built.
		return newColumn(parent, name);
	}

	/**
	 * Return the current context.
	 * 
	 * @return the current {@link AbstractApiDriver}
	 */
	public AbstractApiDriver getContext() {
		return context;
	}
	
	/**
	 * Return the table name.
	 * 
	 * @return the name of the table
	 */
	public String getTableName() {
    	return getName();
    }
	
	/**
	 * Always null here, so getLevel returns 0 unless this is overridden.
	 */
	public PagingInfo getParent2() {
    	return null;
    }

	public int getLevel() {
    	// The level is the maximum page size of the paging info, or 0 when there is none.
    	return getParent2() == null ? 0 : getParent2().getMaximumPageSize();
    }

	public EndpointSpec[] getRows() {
    	// Returns null rather than an empty array; callers must handle null.
    	return null;
    }
}
