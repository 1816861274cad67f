/*
 * Links a mapped table name in an Entity schema to its native MetaObject spec and, when built from
 * a ComplexField, to that field's type path. initColumns must run before the column accessors: it
 * stores the columns in order, indexes them by name and by field definition, and places key
 * columns by their sequence number. Permission flags combine each column field's abilities with
 * the spec's query, insert, update and delete abilities. The native descriptor is reached through
 * the schema's join metadata.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.sql.SqlException;

public class TableMeta extends BaseTableMeta
{

static String footprint = "$Revision$";

final MetaObject spec;
ComplexField mapping;
final Entity schema;
private ColumnMetadata[] columns;
private Map<String,ColumnMetadata> columnsByName;
private Map<AbstractField,ColumnMetadata> columnsByKey;
private ColumnMetadata[] keyColumns;
final ComplexTypeAction options;
final MetaPath baseType;
/**
 * When set, takes precedence over baseType in getType.
 */
MetaPath overrideType;

/**
 * Unmapped form: with no ComplexField, baseType stays null and isMapped returns false.
 */
public TableMeta(String name, Entity schema, MetaObject spec, ComplexTypeAction options)
{
	this.name = name;
	this.schema = schema;
	this.spec = spec;
	this.mapping = null;
	this.baseType = null;
	this.overrideType = null;
	this.options = options;
}

/**
 * mapping must not be null, since its path becomes baseType.
 */
public TableMeta(String name, Entity schema, MetaObject spec,
		         ComplexField mapping, ComplexTypeAction options)
{
	this.name = name;
	this.schema = schema;
	this.spec = spec;
	this.mapping = mapping;
	this.baseType = mapping.getPath();
	this.overrideType = null;
	this.options = options;
}

/**
 * Example: three columns with sequences -1, 1 and 0 give keyCount 2, and keyColumns becomes
 * [third, second]. Key sequences must be distinct and run from 0 to keyCount-1 for every slot to
 * be filled. A later column with the same name or definition replaces the earlier one in the
 * lookup maps.
 */
public void initColumns(ArrayList<ColumnMetadata> colList)
{
	int colCount = colList.size();
	columnsByName = new HashMap<String, ColumnMetadata>(colCount+10);
	columnsByKey = new HashMap<AbstractField, ColumnMetadata>(colCount+10);
	
	int keyCount = 0;
	columns = new ColumnMetadata[colCount];
	colList.toArray(columns);
	
	for ( int i = 0; i < colCount; i++ )
	{
		ColumnMetadata cm = columns[i];

		if ( cm.getSequence() != -1 )
			keyCount += 1;
		columnsByName.put(cm.getName(), cm);
		columnsByKey.put(cm.getDefinition(), cm);
	}
	
	// Construct key column array in index sequence
	keyColumns = new ColumnMetadata[keyCount];
	for ( int i = 0; i < colCount; i++ )
	{
		ColumnMetadata cm = columns[i];
		int offset = cm.getSequence();
		if ( offset != -1 )
		{
			keyColumns[offset] = cm;
			// With a single key column the scan stops here, since the array is already full.
			if ( keyColumns.length == 1 ) break;
		}
	}
}

public JoinMetadata getDatabase() { return schema.join; }
public Entity getSchema() { return schema; }
public int getColumnCount() { return columns.length; }
public ColumnMetadata getColumn(int index) { return columns[index]; }
public ColumnMetadata[] getColumns() { return columns; }
public ColumnMetadata findColumn(String name) { return columnsByName.get(name); }
public ColumnMetadata findColumnByKey(AbstractField cd) { return columnsByKey.get(cd); }

/**
 * Only the name map changes; the columns array and the definition map hold the same object and see
 * the new name. oldName must be present.
 */
public void renameColumn(String oldName, String newName)
{
	ColumnMetadata cm = columnsByName.remove(oldName);
	cm.name = newName;
	columnsByName.put(newName, cm);
}

/**
 * Throws error 421 for an unknown name; the index comes from the column itself, not from its
 * position in columns.
 */
@Override
public int getColumnIndex(String name) throws SqlException
{
	ColumnMetadata cm = findColumn(name);
	if (cm == null)
		throw ErrorFactory.createError(421, name);
	return cm.getIndex();
}
public ColumnMetadata[] getKeyColumns() { return keyColumns; }

// Flag bits: 1 = queryable, 2 = deletable, 4 = createable, 8 = updatable
public int getColumnFlags(int index)
{
	// Bit 2 (deletable) is never set per column, and updatable or creatable needs both the field
	// and the spec to allow it. Example: query and insert allowed, field creatable but not
	// updateable gives 1|4 = 5.
	int flags = 0;
	AbstractField cd = columns[index].getDefinition();
	if (spec.isCanQuery())
		flags |= 1;
	if (cd.isUpdateable() && spec.canUpdate())
		flags |= 8;
	if (cd.isCreateable() && spec.isCanInsert())
		flags |= 4;
	return flags;
}

/**
 * Same bit layout as getColumnFlags but taken from the spec alone, including bit 2 for delete.
 */
public int getTableFlags()
{
	int tFlags = 0;
	if (spec.isCanQuery())
		tFlags |= 1;
	if (spec.isCanDelete())
		tFlags |= 2;
	if (spec.canUpdate())
		tFlags |= 8;
	if (spec.isCanInsert())
		tFlags |= 4;
	return tFlags;
}

public MetaObject getSpec() { return spec; }


/**
 * Compares mapped name, spec name and columns pairwise by position, so the same columns in another
 * order count as different.
 */
public boolean sameAs(TableMeta other)
{
	if ( name.equals(other.name) == false ||
		spec.name.equals(other.spec.name) == false ||
		columns.length != other.columns.length )
		return false;
		
	for ( int i = 0; i < columns.length; i++ )
		if ( columns[i].sameColumn(other.columns[i]) == false )
			return false;
	return true;
}

@Override
public String getNativeName() { return spec.getName(); }
@Override
public NativeMetaDatabase getDescriptor() { return schema.join.getMetadata(); }

/**
 * The native database that serves this table; same as getDescriptor.
 */
public NativeMetaDatabase getDataSource() { return getDescriptor(); }
public boolean isMapped() { return (mapping != null); }
public ComplexField getMapping() { return mapping; }
public String getSpecName() { return spec.primaryTableName; }
public ComplexTypeAction getOptions() { return options; }

/**
 * For an unmapped table both types are null unless an override was set.
 */
public MetaPath getType() { return (overrideType==null)? baseType : overrideType; }
public MetaPath getOverrideType() { return overrideType; }

/**
 * Type and options are shown only for mapped tables. Example: schema S, table T and spec X print
 * as S.T [X] when unmapped.
 */
@Override
public String toString()
{
	StringBuilder sb = new StringBuilder();
	sb.append(schema.name).append('.').append(name).append(" [");
	sb.append(spec.name);
	if (mapping != null) { 
		if (getType() != null) 
			sb.append(' ').append(getType().formatCompact());
		if (options != null) 
			sb.append(' ').append(options.toString());
	}
	sb.append(']');
	return sb.toString();
}

}
