package dratalix.phoenix6_00_1096.api.metadata;

import java.util.HashMap;

import dratalix.phoenix6_00_1096.api.Column;

/**
 * Represents the metadata information for the operation, 
 * its parameters and returns.
 */
public class Operation extends MetadataBase {
    static String footprint = "$Revision$";
    
    /**
     * The description as defined by the metadata, or <code>null</code> if no description is defined.
     */
    protected String description;
    private Parameter[] parameters;
    private Column[] columns;
    private HashMap<String, Parameter> parametersByName;
    protected HashMap<String, Column> columnsByName;
    private Entity entity;

    /**
     * Sets the schema that this operation belongs to.
     */
    void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Retrieves the schema that this operation belongs to.
     * @return  the Entity that this operation is a member of.
     */
    public Entity getEntity() {
        return entity;
    }
    
    /**
     * Gets the description of this operation as defined by the metadata provider.
     * @return  the description text, or <code>null</code> if no 
     * text was provided by the metadata provider.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description for this operation.
     * @param newValue The new description text.
     */
    public void setDescription(String newValue) {
        this.description = newValue;
    }

    /**
     * Indicates if the operation has parameters.
     * @return <code>true</code> if the operation has parameters; otherwise, <code>false</code>.
     */
    public boolean hasParameters() {
        // The null check must come first, because getParameterCount dereferences the array before
        // setParameters has run.
        return parameters != null && getParameterCount() > 0;
    }

    /**
     * Gets the number of parameters for the operation.
     * @return  the number of parameters for this operation.
     */
    public int getParameterCount() {
        // Throws NullPointerException until setParameters has been called.
        return parameters.length;
    }

    /**
     * Indicates that the result columns of the operation are known.
     * @return <code>true</code> once the columns have been set.
     */
    public boolean isResolved() {
        return columns != null;
    }

    /**
     * Gets the number of result columns of the operation.
     * @return  the number of columns.
     */
    public int getColumnCount() {
        // Throws NullPointerException until setColumns has been called.
        return columns.length;
    }

    /**
     * Gets the parameter that is defined at the given index.
     * @return the Parameter object at the given index.
     */
    public Parameter getParameter(int idx) {
        return parameters[idx];
    }

    /**
     * Gets the result column that is defined at the given index.
     * @return the Column object at the given index.
     */
    public Column getColumn(int idx) {
        return columns[idx];
    }

    /**
     * Gets the parameter by the given name.
     * @return the Parameter object, if found; otherwise, <code>null</code>
     */
    public Parameter getParameterByName(String name) {
        // Throws NullPointerException until setParameters has been called.
        return parametersByName.get(name);
    }

    /**
     * Sets the parameters and indexes them by name.
     *
     * @see #getParameterByName
     * @see #getParameterCount
     * @see #getParameter
     */
    public void setParameters(Parameter[] parameters) {
        this.parameters = parameters;
        // The index is rebuilt on every call. With duplicate names the last parameter wins in the
        // map, while the array keeps all of them.
        parametersByName = new HashMap<String, Parameter>();
        for (Parameter parameter : parameters) {
            parametersByName.put(parameter.getName(), parameter);
        }
    }

    /**
     * Sets the result columns and indexes them by name.
     */
    public void setColumns(Column[] columns) {
        this.columns = columns;
        // The index is rebuilt on every call. With duplicate names the last column wins in the
        // map, while the array keeps all of them.
        columnsByName = new HashMap<String, Column>();
        for (Column column : columns) {
            columnsByName.put(column.getName(), column);
        }
    }
}
