/*
 * Turns a native metadata catalog into a JoinMetadata model. Each package becomes an Entity whose
 * objects are arranged into a MetaFamily tree, flattened into TableMeta tables with ColumnMetadata
 * columns, and finally linked by Association records between sibling tables that share a key
 * prefix. setCatalog, setMetaContext and setProperties have to be called before buildMetaMap,
 * since it reads the catalog, logger, type mapper and naming options they store. Per-package state
 * (nameMap, bindings, pendingLists and the usedNames field) lives in fields and is reset at the
 * end of each package's pass. Protected methods that return fixed defaults act as overridable
 * hooks for naming, hiding and extra objects.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Table;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.parser.Identifiers;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;

public class MetaMapBuilder implements MapSettings {

	protected MetaContext metaContext;
	protected NativeMetaDatabase catalog;
	protected ConnectionProperties properties;
	protected TypeInfoList<?> typeMapper;
	protected final AbstractApiDriver dialect;
	protected boolean uppercaseIdentifiers;
	protected String keywordConflictSuffix;
	protected boolean useIntegrationNames;
	protected boolean mapSystemColumnNames;
	/**
	 * Value of the specialcharbehavior property. At 1, makeUniqueName keeps base names unchanged
	 * apart from case; at 2 it turns each run of disallowed characters into one underscore; at any
	 * other value it drops disallowed characters.
	 */
	protected int specialCharBehavior;
	/**
	 * Base name for synthesized position columns, uppercased in buildMetaMap when
	 * uppercaseIdentifiers is set; falls back to the property definition's default when the
	 * property is empty.
	 */
	protected String positionName;
	protected JoinMetadata metaMap;
	TraceLogger2 logger;

	static final String KEY_NAME = "key";
	static final String VALUE_NAME = "value";
	/**
	 * Names for the current package's objects and fields, rebuilt by buildNameMap for each package
	 * before that package's family tree is created.
	 */
	Map<MetadataBase, String> nameMap;
	/**
	 * Families keyed by catalog object for the package in progress; read during name reservation
	 * and position assignment, and cleared after each package.
	 */
	Map<MetadataBase, MetaFamily> bindings = new HashMap<MetadataBase,MetaFamily>();
	/**
	 * Names reserved across the families of the current package. This is a different set from the
	 * local set of entity names in buildMetaMap, and it is cleared after each package.
	 */
	private final HashSet<String> usedNames = new HashSet<String>();
	/**
	 * Further families whose names are reserved, and whose positions are assigned, after those
	 * found through bindings; cleared after each package.
	 */
	ArrayList<LinkedList<MetaFamily>> pendingLists = new ArrayList<LinkedList<MetaFamily>>();
	static final char SEPARATOR = '_';
	static final char PART_SEPARATOR = '_';
	/**
	 * Matches names ending in an underscore and digits and captures the part before them, so
	 * makeUniqueName can renumber instead of stacking suffixes, e.g. ITEM_3 gives ITEM.
	 */
	static final Pattern NUMBER_SUFFIX_PATTERN = Pattern.compile("^(.*)_[0-9]+$");

	public MetaMapBuilder(AbstractApiDriver dialect) {
		this.dialect = dialect;
	}

	public MetaMapBuilder setCatalog(NativeMetaDatabase database) {
		this.catalog = database;
		// The type mapper is taken from the driver here, so createAttribute and
		// createReadAttribute need setCatalog to have run first.
		this.typeMapper = dialect.getTypes();
		return this;
	}

	public MetaMapBuilder setMetaContext(MetaContext metaContext) {
		this.metaContext = metaContext;
		this.logger = metaContext.getLogger();
		return this;
	}

	public MetaMapBuilder setProperties(ConnectionProperties properties) {
		this.properties = properties;
		this.uppercaseIdentifiers = properties.getBoolean("uppercaseidentifiers");
		this.useIntegrationNames = properties.getBoolean("useintegrationnames");
		this.mapSystemColumnNames = properties.getBoolean("mapsystemcolumnnames");
		this.specialCharBehavior = properties.getInteger("specialcharbehavior");
		final String suffix = properties.getString("keywordconflictsuffix");
		// An empty suffix is stored as null, which turns keyword suffixing off in
		// applyKeywordSuffix and makeUniqueName.
		this.keywordConflictSuffix = StringUtils.isEmpty(suffix) ? null : suffix;
		String str = properties.getString("positionname");
		if (StringUtils.isEmpty(str)) {
			// A missing or empty positionname falls back to the default declared in the property
			// definitions.
			str = (String)properties.getDefinitions().getDefinition("positionname").getDefaultValue();
		}
		this.positionName = str;
		return this;
	}

	protected String getSystemColumnName(final MetaField field) {
		return null;
	}

	protected boolean isEnabled() {
		return true;
	}

	protected boolean includeNestedTables() {
		return false;
	}

	/**
	 * Processes packages in catalog order: optional nested-table entities first, then one entity
	 * per remaining package, then relationships across the tables of each entity. Returns the new
	 * model, which is also kept in metaMap.
	 */
	public JoinMetadata buildMetaMap(final RestSession session) {
		metaMap = new JoinMetadata(metaContext, catalog, properties);
		final MapDatabase mappingSet = metaContext.mapDatabase;
		final ArrayList<Association> relationships = new ArrayList<Association>();

		// Holds entity names only and shadows the usedNames field, which holds names inside one
		// package. The three reserved schema names make makeUniqueName number a package with one
		// of those names, e.g. a package PUBLIC becomes PUBLIC_1 when no keyword suffix applies.
		final Set<String> usedNames = new HashSet<String>();
		int count = catalog.getPackageCount();
		final ArrayList<Entity> entities = new ArrayList<Entity>(count);

		/* Reserve the system schema names. */
		usedNames.add("INFORMATION_SCHEMA");
		usedNames.add("SYSTEM_LOBS");
		usedNames.add("PUBLIC");

		//create rows entities for nested tables if required
		if (includeNestedTables()) {
			// Runs before the main loop so that nested-table entities are already in the list. The
			// empty-package check below then sees them, and the core table lookup can find them.
			for (int childIndex = 0; childIndex < count; childIndex++) {
				final MetaPackage table = catalog.getPackageAt(childIndex);

				if (table.getObjectCount() > 0) {
					addNestedTables(session, table, entities);
				}
			}
		}
		
		for (int childIndex = 0; childIndex < count; childIndex++) {
			final MetaPackage table = catalog.getPackageAt(childIndex);
			final SchemaMapping mapDatabase = mappingSet == null ? null : mappingSet.getSchema(table.name);

			/* Exclude tables from model creation. */
			if (isExcludedTable(table)) {
				continue;
			}
			/* Don't use an extra empty table unless it is the only one. */
			if (!entities.isEmpty() && table.getObjectCount() == 0) {
				// A package with no objects is skipped once any entity exists, whether that entity
				// came from nested tables or from an earlier package. So when every package is
				// empty, only the first non-excluded one yields an entity.
				continue;
			}

			Entity coreData = null;
			// Looks for an earlier non-native entity whose name matches the driver's core table
			// name in uppercase; the search stops at the first match.
			final String coreTableName = dialect.getCoreTableName().toUpperCase();
			if (table.name.equals(coreTableName)) {
				for (int i = 0, size = entities.size(); i < size && coreData == null; i++) {
					final Entity entity = entities.get(i);
					if (!entity.isNative() && entity.name.equals(coreTableName)) {
						coreData = entities.get(i);
					}
				}
			}
			// create the entity
			final Entity entity = new Entity(metaMap, table, table.isDefault());
			
			// assign unique entity name in entities list for creating model
			if (mapDatabase != null && mapDatabase.getName() != null) {
				// A mapped entity name is used as given; it is not made unique but is added to
				// usedNames.
				entity.name = mapDatabase.getName();
				usedNames.add(entity.name);
			} else {
				// An unmapped package gets a sanitized name made unique against all entity names
				// so far. The true flag lets a name like ORDERS_2 fall back to ORDERS when ORDERS
				// is free.
				entity.name = makeUniqueName(this, getTableName(table), usedNames, true);
			}
			entities.add(entity);

			// Build names for the table objects.
			nameMap = buildNameMap(table);

			// build the family tree of this entity's objects
			final MetaFamily root = new MetaFamily(this, entity, mapDatabase);
			
			/* reserve primitive table names */
			for (MetaObject obj : table.getObjects()) {
				// Reserves a unique name, with index -1, first for each family bound to an object
				// of this package and then for each pending family. All of them go into the shared
				// usedNames set, so table names cannot collide within the package.
				final MetaFamily concept = bindings.get(obj);
				if (concept != null) {
					concept.uniqueName(this.usedNames, -1);
				}
			}

			/* reserve stored table names */
			for (LinkedList<MetaFamily> list : this.pendingLists) {
				for (final MetaFamily concept : list) {
					concept.uniqueName(this.usedNames, -1);
				}
			}

			/* Assign column names and indexes as needed. */
			for (final MetaObject obj : table.getObjects()) {
				final MetaFamily concept = this.bindings.get(obj);
				if (concept != null) {
					// Then names each family's children inside a fresh set per family, numbering
					// position children; see assignPositions.
					assignPositions(concept);
				}
			}

			/* Assign column names and indexes as needed. */
			for (LinkedList<MetaFamily> list : this.pendingLists) {
				for (final MetaFamily concept : list) {
					assignPositions(concept);
				}
			}

			// Build the tables of this entity
			final ArrayList<TableMeta> metaTables = new ArrayList<TableMeta>(root.children.size());
			// Each top-level family yields its table, and nested families add theirs by recursion;
			// a family with no columns adds nothing.
			for (final MetaFamily concept : root.children) {
				buildMetaClass(concept, entity, metaTables, session);
			}

			// Position columns are located by the text after the last underscore plus position
			// name, e.g. with positionName position and uppercase on, findName is _POSITION.
			String specialName = uppercaseIdentifiers ? positionName.toUpperCase() : positionName;
			final String findName = SEPARATOR + specialName;
			final HashMap<String, LinkedList<ColumnMetadata>> positions = new HashMap<String, LinkedList<ColumnMetadata>>();
			for (final TableMeta metaTable : metaTables) {

				// Search for position columns and collect them together
				for (final ColumnMetadata metaColumn : metaTable.getColumns()) {
					final boolean hasPosition = metaColumn.hasBit16();
					if (hasPosition) {
						// The prefix is everything before the last findName, so ITEMS_POSITION_1
						// gives ITEMS; a flagged column that lacks findName goes into the
						// empty-prefix group.
						final int end = metaColumn.name.lastIndexOf(findName);
						final String prefix = end < 0 ? "" : metaColumn.name.substring(0, end);
						LinkedList<ColumnMetadata> results = positions.get(prefix);
						if (results == null) {
							results = new LinkedList<ColumnMetadata>();
							positions.put(prefix, results);
						}
						results.add(metaColumn);
					}
				}

				// Rename position columns to their standard names where those names are free
				for (final Map.Entry<String, LinkedList<ColumnMetadata>> item : positions.entrySet()) {
					final LinkedList<ColumnMetadata> results = item.getValue();
					// A group with exactly one column gets the bare name, and larger groups are
					// numbered from 1. E.g. prefix ITEMS with two columns gives ITEMS_POSITION_1
					// and ITEMS_POSITION_2, while a single column gives ITEMS_POSITION.
					final boolean multiple = results.size() == 1;
					int suffix = multiple ? 0 : 1;
					int tailPoint = 0;
					final StringBuilder newNameBuffer = new StringBuilder();
					final String newNamePrefix = item.getKey();
					// The prefix is dropped when it is empty or equals the table name, which
					// leaves just the position name, e.g. POSITION or POSITION_1.
					if (!newNamePrefix.equals(metaTable.name) && !newNamePrefix.isEmpty()) {
						newNameBuffer.append(newNamePrefix).append(SEPARATOR);
					}
					newNameBuffer.append(specialName);
					if (suffix > 0) {
						newNameBuffer.append(SEPARATOR);
						tailPoint = newNameBuffer.length();
					}
					for (final ColumnMetadata metaColumn : results) {
						if (suffix > 0) {
							// tailPoint marks the end of the fixed part, so each column replaces
							// only the number.
							newNameBuffer.setLength(tailPoint);
							newNameBuffer.append(suffix++);
						}
						final String newName = newNameBuffer.toString();
						// A column keeps its name when it already has the target name or when
						// another column in the table holds it, so renaming never duplicates a
						// name. The number is still used up in that case.
						if (!metaColumn.name.equals(newName) && metaTable.findColumn(newName) == null) {
							metaTable.renameColumn(metaColumn.name, newName);
						}
					}
				}
				// The map is emptied after each table, so groups never mix columns of different
				// tables.
				positions.clear();
			}
			
			
			if (logger.isFinestLoggable()) {
				logger.beginEntry();
				logger.append(" ________________________________________________________________________________");
				logger.log(Level.FINEST, "MetaMapBuilder");
				logger.beginEntry();
				logger.append("]");
				logger.log(Level.FINEST, "MetaMapBuilder");
				logger.beginEntry();
				logger.append("] ").append(entity.toString());
				logger.log(Level.FINEST, "MetaMapBuilder");
				for (final TableMeta metaTable : metaTables) {
					logger.beginEntry();
					logger.append("]   ").append(metaTable.toString());
					logger.log(Level.FINEST, "MetaMapBuilder");
					for (final ColumnMetadata metaColumn : metaTable.getColumns()) {
						logger.beginEntry();
						logger.append("]     ").append(metaColumn.toString());
						logger.log(Level.FINEST, "MetaMapBuilder");
					}
				}
				logger.beginEntry();
				logger.append("]________________________________________________________________________________");
				logger.log(Level.FINEST, "MetaMapBuilder");
			}
			
			entity.setTables(metaTables);
			// Operations are computed on first use rather than here; a null result from
			// getExtraObjects leaves the entity's operations unset.
			entity.setLazyInit(new Runnable() {
				@Override
				public void run() {
					final List<Operation> operations = getExtraObjects(entity);
					if (operations != null) {
						entity.setOperations(operations);
					}
				}
			});

			// Per-package state is reset so that the next package starts with no reserved names,
			// bindings or pending families.
			this.usedNames.clear();
			this.bindings.clear();
			this.pendingLists.clear();
		}

		metaMap.setEntities(entities);
		
		/* Add relationships. */

		for (Entity entity : entities) {
			// Runs only after every entity has its tables, since relationships are built from each
			// entity's finished tables.
			addRelationships(entity, relationships);
		}
		metaMap.setRelationships(relationships);
		
		return metaMap;
	}

	
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param session
	 *            The session reference
	 */
	public void beforeBuild(final RestSession session) {
		// Do nothing
	}


	/**
	 * Callback to create entities for nested tables
	 * 
	 * @param session
	 * @param table
	 * @param entities
	 */
	protected void addNestedTables(final RestSession session, final MetaPackage table, final List<Entity> entities) {
		// Do nothing
	}

	/**
	 * Callback to create a new attribute
	 * 
	 * @param session The session reference
	 * @param target A field container
	 * @return an abstract field
	 */
	protected AbstractField createAttribute(final RestSession session, final FieldContainer target) {
		// Synthesized position column, typed by the mapper's position type and named after its
		// container. It is never a key, is optional and nullable, and is updatable.
		final TypeInfo var = typeMapper.getPositionType(session);
		final AbstractField concept = target.getEntity().createField(target, var.getName());
		concept.name = target.getName();
		concept.setKey(false);
		concept.setMandatory(false);
		concept.setNullable(true);
		concept.setUpdateable(true);
		return concept;
		
	}

	/**
	 * Callback to create a new read attribute
	 * 
	 * @param session The session reference
	 * @param target A field container
	 * @return an abstract field
	 */
	protected AbstractField createReadAttribute(final RestSession session, final FieldContainer target) {
		// Read-only JSON column for a complex field that is stored whole. Unlike createAttribute,
		// it is not updatable and it carries the field's complex type.
		final TypeInfo var = typeMapper.getJsonType(session);
		final AbstractField concept = target.getEntity().createField(target, var.getName());
		concept.name = target.getName();
		concept.setKey(false);
		concept.setMandatory(false);
		concept.setNullable(true);
		concept.setUpdateable(false);
		if (target instanceof ComplexField) {
			final ComplexField complexField = (ComplexField)target;
			concept.setComplexType(complexField.getComplexType());
		}
		return concept;
	}

	/**
	 * Returns the base name used for the entity of a package
	 * 
	 * @param table
	 * @return the table name
	 */
	protected String getTableName(final MetaPackage table) {
		return table.name;
	}

	/**
	 * Builds one TableMeta for a family and appends it to metaTables after any tables from nested
	 * families. Because of this recursion, child tables come before their parent in the list.
	 */
	private void buildMetaClass(final MetaFamily concept, final Entity entity, final ArrayList<TableMeta> metaTables, final RestSession session) {
		final TableMeta metaTable;
		// The node is either a catalog object or, for a nested table, a ComplexField whose owning
		// object becomes the table's spec; any other node type fails the cast.
		if (concept.node instanceof MetaObject) {
			metaTable = new TableMeta(concept.alias, entity, (MetaObject)concept.node, concept.destiny.getOptions());
		}
		else {
			final ComplexField complexField = (ComplexField)concept.node;
			metaTable = new TableMeta(concept.alias, entity, complexField.entity, complexField, concept.destiny.getOptions());
		}
		// An unwound family maps the table to that member and overrides the table's type with the
		// member's path.
		if (concept.unwound != null) {
			metaTable.mapping = concept.unwound;
			metaTable.overrideType = concept.unwound.getPath();
		}
		final ArrayList<ColumnMetadata> metaColumns = new ArrayList<ColumnMetadata>(concept.children.size());
		int keySeq = 0;
		for (final MetaFamily childFamily : concept.children) {
			final MetaField childNode = (MetaField)childFamily.node;
			final ColumnMetadata metaColumn;
			// Column ordinals are metaColumns.size() at creation, so they stay dense within the
			// table; nested families that recurse use none.
			if (childFamily.destiny == ColumnKind.POSITION) {
				final AbstractField column = createAttribute(session, childNode.getContainer());
				// The position value is addressed at ordinal positionOrdinal under the path of the
				// field's complex parent.
				column.path = new MetaPath(childNode.complexParent.path, 0, DataType2.positionOrdinal);
				column.setPositioned(true);
				metaColumn = new ColumnMetadata(childFamily.alias, metaTable, column, metaColumns.size(), childFamily.source);
			}
			else if (childFamily.destiny == ColumnKind.JSONIFIED) {
				final ComplexField complexField = (ComplexField)childNode;
				final AbstractField column = createReadAttribute(session, complexField);
				column.path = complexField.path;
				column.setJsonify(true);
				metaColumn = new ColumnMetadata(childFamily.alias, metaTable, column, complexField, metaColumns.size(), childFamily.source);
			}
			else if (childNode instanceof AbstractField) {
				metaColumn = new ColumnMetadata(childFamily.alias, metaTable, (AbstractField)childNode, metaColumns.size(), childFamily.source);
			}
			else {
				// A child that is neither a position, a JSON column nor a plain field is a nested
				// family and becomes its own table.
				buildMetaClass(childFamily, entity, metaTables, session);
				continue;
			}
			// Columns with inherited, appended or added key roles are flagged with setBit17.
			if (childFamily.role == KeyRole.INHERITED || childFamily.role == KeyRole.APPENDED || childFamily.role == KeyRole.ADDED) {
				metaColumn.setBit17(true);
			}
			// Key sequences count up from 0 in child order. addRelationships relies on this to
			// place each key column at index getSequence().
			if (childFamily.role.isKey()) {
				metaColumn.setSequence(keySeq++);
			}
			if (logger.isFineLoggable()) {
				logger.beginEntry();
				logger.appendValue("name", metaTable.name);
				final MetaPath type = metaTable.getType();
				logger.appendValue("table", type == null ? "." : type.formatCompact());
				logger.appendValue("column", metaColumn.path.formatCompact());
				logger.log(Level.FINE, "MetaMapBuilder");
			}
			metaColumns.add(metaColumn);
		}
		// A table with no columns is logged at warning level and left out of metaTables.
		if (metaColumns.isEmpty()) {
			if (logger.isWarningLoggable()) {
				logger.beginEntry();
				logger.append("Empty table is not being persisted").appendValue("table", metaTable.getName());
				logger.log(Level.WARNING, "MetaMapBuilder");
			}
		}
		else {
			metaTable.initColumns(metaColumns);
			metaTables.add(metaTable);
		}
	}

	/**
	 * Determine if one entity contains a valid relationship to another entity and should have an association added
	 * 
	 * @param parent
	 * @param relationships
	 */
	protected void addRelationships(final Entity parent, final ArrayList<Association> relationships) {
		// Tables are grouped by spec, and only groups of two or more tables can relate. Within a
		// group every ordered pair is tested, with the first table acting as parent.
		Map<Object, ArrayList<TableMeta>> siblings = new HashMap<Object, ArrayList<TableMeta>>();
		for (TableMeta table : parent.getTables()) {
			ArrayList<TableMeta> groupedTables = siblings.get(table.getSpec());
			if (groupedTables == null) {
				groupedTables = new ArrayList<TableMeta>();
				siblings.put(table.getSpec(),  groupedTables);
			}
			groupedTables.add(table);
		}
		
		for (ArrayList<TableMeta> group : siblings.values()) {
			if (group.size() == 1) {
				continue; // no relationship between one item
			}
			final ColumnMetadata[][] keys = new ColumnMetadata[group.size()][];
			int s = -1;

			for (final TableMeta child : group) {
				// keys[s] holds table s's key columns ordered by sequence; this relies on the
				// sequences being exactly 0 to n-1.
				keys[++s] = new ColumnMetadata[child.getKeyColumns().length];
				for (final ColumnMetadata metaColumn : child.getKeyColumns()) {
					keys[s][metaColumn.getSequence()] = metaColumn; 
				}
			}
			
			final int size = group.size();
			for (int s1 = 0; s1 < size; s1++) {
				final TableMeta parentTable = group.get(s1);
				for (int s2 = 0; s2 < size; s2++) {
					if (s2 == s1) {
						continue;
					}
					final TableMeta childTable = group.get(s2); 
					final MetaObject child = childTable.spec;
					// The parent's key count is the prefix the child must match. E.g. parent keys
					// [id] and child keys [id, pos] give a match of 1, not below 1, so a relation
					// is made; the reverse pair gives 0 because the child is shorter. A parent
					// without keys has prefix 0 and relates to every sibling.
					final int prefix = keys[s1].length;
					if (matchingPrefixLength(keys[s2], keys[s1]) < prefix) {
						continue;
					}
					// The relation is created on the child table's object with the prefix as its
					// key part count; parent key fields and child key parts are then paired
					// position by position.
					final ChildRelation childRel = child.createChild(prefix);
					if (childTable.getMapping() != null) {
						childRel.setChild(childTable.getMapping());
					}
					// Named parent_child_ChildRelationship from the two table names.
					childRel.setName(parentTable.getName() + '_' + childTable.getName() + "_ChildRelationship");
					childRel.setChild((FieldContainer)(childTable.mapping == null ? childTable.spec : childTable.mapping));
					for (int f = 0; f < prefix; f++) {
						childRel.setKeyField(f, (MetaField)keys[s1][f].getDefinition());
						childRel.setKeyPart(f, keys[s2][f].getDefinition());
					}
					relationships.add(new Association(metaMap, childRel, parentTable, childTable, childTable.getKeyColumns()));
				}
			}
		}
	}

	/**
	 * Returns how many leading key paths of keyColumns equal those of shorter, stopping at the
	 * first mismatch. It returns 0 when keyColumns has fewer entries than shorter, so the result
	 * equals shorter.length only on a full prefix match.
	 */
	private int matchingPrefixLength(final ColumnMetadata[] keyColumns, final ColumnMetadata[] shorter) {
		if (keyColumns.length < shorter.length) {
			return 0;
		}
		int i;
		for (i = 0; i < shorter.length; ++i) {
			if (!keyColumns[i].path.equals(shorter[i].path)) {
				return i;
			}
		}
		return shorter.length;
	}

	/**
	 * Names a family's children inside a fresh set, so sibling names are unique within one family
	 * only. The index passed is the count of position children seen so far, including the current
	 * one: children [field, POSITION, field, POSITION] get 0, 1, 1, 2.
	 */
	private void assignPositions(final MetaFamily concept) {
		int index = 0;
		final HashSet<String> names = new HashSet<String>();
		for (final MetaFamily member : concept.children) {			
			if (member.destiny == ColumnKind.POSITION) {
				++index;
			}
			member.uniqueName(names, index);
		}
	}

	protected String getColumnName(final MetaObject concept) {
		return concept.name;
	}

	/**
	 * Build a map of names for the objects and fields of a package
	 * 
	 * @param collection
	 * @return map
	 */
	private Map<MetadataBase, String> buildNameMap(final MetaPackage collection) {
		// Works in two passes. The first gives primary names from objects and matching labels; the
		// second, unless integration names are on, gives table names to Table objects and fallback
		// names to fields that are still unnamed.
		final Map<MetadataBase, String> map = new HashMap<MetadataBase, String>();
		final int count = collection.getObjectCount();
		/* Assign primary names. */
		for (int index = 0; index < count; ++index) {
			final MetaObject node = collection.getObject(index);
			// Objects that cannot be queried are left out of the map together with all their
			// fields.
			if (isHidden(node)) {
				continue;
			}
			final String baseName = getColumnName(node);
			final String tableName = node instanceof Table ? ((Table)node).getTableName() : null;
			// With integration names off, a Table object is named in this pass only when its base
			// name equals its table name ignoring case, and then in the table name's spelling;
			// otherwise the second pass names it.
			if (tableName != null && !this.useIntegrationNames) {
				if (baseName.equalsIgnoreCase(tableName)) {
					map.put(node, tableName);
				}
			}
			else {
				map.put(node, baseName);
			}
			// Fields are named even when their object was not.
			addNames(map, node);
		}
		/* Assign secondary names. */
		if (!this.useIntegrationNames) {
			for (int index = 0; index < count; ++index) {
				final MetaObject node = collection.getObject(index);
				if (isHidden(node)) {
					continue;
				}
				if (!(node instanceof Table)) {
					continue;
				}
				// Overwrites any primary name with the table name, so in this mode every Table
				// object ends up named by getTableName.
				map.put(node, ((Table)node).getTableName());
				addRemainingNames(map, node);
			}
		}
		return map;
	}

	protected String getFieldName(final MetaField field) {
		return field.name;
	}

	private void addNames(final Map<MetadataBase, String> map, final MetadataBase metaBase) {
		// Walks a ComplexField's members or an object's fields and recurses into complex members;
		// a hidden field is skipped along with its whole subtree.
		for (final MetaField node : metaBase instanceof ComplexField ? ((ComplexField)metaBase).getMembers() : ((MetaObject)metaBase).getFields()) {
			if (this.isHiddenField(node)) {
				continue;
			}
			final String baseName = getFieldName(node);
			final String traderName = node.getLabel();
			// A system column name wins only when the option is on and the hook returns one; the
			// default hook returns null.
			if (this.mapSystemColumnNames && getSystemColumnName(node) != null) {
				map.put(node, getSystemColumnName(node));
			}
			else {
				// Without a label, or with integration names on, the plain field name is used. A
				// label equal to the name ignoring case supplies the spelling, e.g. field amount
				// with label Amount is named Amount. A differing label leaves the field for
				// addRemainingNames.
				if (this.useIntegrationNames || traderName == null) {
					map.put(node, baseName);
				}
				else if (baseName.equalsIgnoreCase(traderName)) {
					map.put(node, traderName);
				}
			}
			if (node instanceof ComplexField) {
				addNames(map, node);
			}
		}
	}

	private void addRemainingNames(final Map<MetadataBase, String> map, final MetadataBase metaBase) {
		for (final MetaField node : metaBase instanceof ComplexField ? ((ComplexField)metaBase).getMembers() : ((MetaObject)metaBase).getFields()) {
			if (this.isHiddenField(node)) {
				continue;
			}
			// Only fields left unnamed by addNames get a name here; existing entries are kept.
			if (!map.containsKey(node)) {
				final String traderName = node.getLabel();
				if (this.useIntegrationNames && traderName != null) {
					map.put(node, traderName);
				}
				else {
					map.put(node, getFieldName(node));
				}
			}
			if (node instanceof ComplexField) {
				addRemainingNames(map, node);
			}
		}
	}

	/**
	 * Create any extra metadata objects for this entity
	 * 
	 * @param entity
	 * @return List<Operation>
	 */
	protected List<Operation> getExtraObjects(final Entity entity) {
		return null;
	}

	protected boolean shouldSkip(final ChildRelation relation) {
		// A relation is skipped when its child entity is hidden, or when any key field or key part
		// at the same index is hidden; with zero key parts only the entity is checked.
		if (this.isHidden(relation.getChildEntity())) {
			return true;
		}
		for (int count = relation.getKeyPartCount(), index = 0; index < count; ++index) {
			if (this.isHiddenField(relation.getKeyFieldAt(index))) {
				return true;
			}
			if (this.isHiddenField(relation.getKeyPart(index))) {
				return true;
			}
		}
		return false;
	}

	protected String getRelationshipName(final ChildRelation relation) {
		return this.applyCase(relation.getName());
	}

	/**
	 * Returns the object name of a parent relationship
	 * 
	 * @param relation
	 * @return the Object Name
	 */
	protected String getObjectName(final ParentRelationship relation) {
		return this.applyCase(relation.getName());
	}

	/**
	 * Apply uppercase identifiers if required
	 * 
	 * @param name
	 * @return name
	 */
	protected String applyCase(final String name) {
		return uppercaseIdentifiers ? name.toUpperCase() : name;
	}

	/**
	 * Apply the keyword conflict suffix if required
	 * 
	 * @param name
	 * @return name
	 */
	protected String applyKeywordSuffix(final String name) {
		if (keywordConflictSuffix != null && Identifiers.isKeyword(name)) {
			// The suffixed name is cased again so the suffix follows the uppercase setting; the
			// keyword test runs on the name as passed in.
			return applyCase(name + keywordConflictSuffix);
		}
		return name;
	}

	/**
	 * Apply the case or keyword suffix if required apply uppercase identifiers first
	 */
	protected String formatName(final String name) {
		// Case is applied before the keyword test, so the test sees the final spelling.
		return applyKeywordSuffix(applyCase(name));
	}

	/**
	 * Determine if this package should be used as the default table i.e. used for fields directly associated with the source
	 * 
	 * @param table
	 * @return boolean
	 */
	protected boolean isDefaultTable(final MetaPackage table) {
		return table.isDefault();
	}

	/**
	 * Determine if this table should be excluded
	 * 
	 * @param table
	 * @return boolean
	 */
	protected boolean isExcludedTable(final MetaPackage table) {
		return false;
	}

	/**
	 * Determine if this object should be hidden from the entity graph
	 * 
	 * @param concpt
	 * @return boolean
	 */
	protected boolean isHidden(final MetaObject concpt) {
		// Objects that cannot be queried are hidden.
		return !(concpt.isCanQuery());
	}

	/**
	 * Determine if this field should be hidden from the entity graph
	 * 
	 * @param field
	 * @return boolean
	 */
	protected boolean isHiddenField(final MetaField field) {
		return false;
	}

	/* (non-Javadoc)
	 * @see dratalix.phoenix6_00_1096.api.metadata.MapSettings#getSpecialCharBehavior()
	 */
	@Override
	public int getSpecialCharBehavior() {
		return this.specialCharBehavior;
	}

	/* (non-Javadoc)
	 * @see dratalix.phoenix6_00_1096.api.metadata.MapSettings#isUppercaseIdentifiers()
	 */
	@Override
	public boolean isUppercaseIdentifiers() {
		return this.uppercaseIdentifiers;
	}

	/* (non-Javadoc)
	 * @see dratalix.phoenix6_00_1096.api.metadata.MapSettings#getKeywordConflictSuffix()
	 */
	@Override
	public String getKeywordConflictSuffix() {
		return this.keywordConflictSuffix;
	}

	/**
	 * Create an alias
	 * 
	 * @param settings
	 * @param baseName
	 * @param names
	 * @param mayUseBase
	 * @return make a unique name
	 */
	static String makeUniqueName(final MapSettings settings, final String baseName, final Set<String> names, final boolean mayUseBase) {
		// Sanitizes baseName, avoids keywords when a suffix is configured, and returns a name not
		// yet in names, adding it there. E.g. with behavior 2 and no uppercase, order-items 2
		// becomes order_items_2. If that is taken and mayUseBase is true, order_items is tried
		// next, then order_items_1 and upward, skipping any taken numbers.
		String resultName = null;
		final boolean uppercase = settings.isUppercaseIdentifiers();
		String text;
		// Behavior 1 keeps every character and only applies case.
		if (settings.getSpecialCharBehavior() == 1) {
			text = uppercase ? baseName.toUpperCase() : baseName;
		}
		else if (baseName.isEmpty()) {
			// An empty base name becomes a single underscore.
			text = Character.toString(SEPARATOR);
		}
		else {
			final char[] chars = baseName.toCharArray();
			int chPos = 1;
			final StringBuilder builder = new StringBuilder();
			// A first character that cannot start an identifier gets a leading underscore and is
			// kept if it may appear later in one, so 9lives becomes _9lives.
			char ch = uppercase ? Character.toUpperCase(chars[0]) : chars[0];
			if (Character.isJavaIdentifierStart(ch)) {
				builder.append(ch);
			}
			else {
				builder.append('_');
				if (Character.isJavaIdentifierPart(ch)) {
					builder.append(ch);
				}
			}
			while (chPos < chars.length) {
				ch = uppercase ? Character.toUpperCase(chars[chPos]) : chars[chPos];
				if (Character.isJavaIdentifierPart(ch)) {
					builder.append(ch);
				}
				else if (settings.getSpecialCharBehavior() == 2) {
					if (builder.charAt(builder.length() - 1) != '_') {
						builder.append('_');
					}
				}
				++chPos;
			}
			text = builder.toString();
		}
		// Keywords are tested in uppercase whatever the output case.
		final String testName = uppercase ? text : text.toUpperCase();
		
		if (settings.getKeywordConflictSuffix() != null && Identifiers.isKeyword(testName)) {
			// use suffix only if identifier name is a keyword
			String suffixedName = text + settings.getKeywordConflictSuffix();
			// A keyword takes the configured suffix when that spelling is free; otherwise it falls
			// through to the plain and numbered attempts.
			if (!names.contains(suffixedName)) {
				resultName = suffixedName;
			}
		}
		if (resultName == null && !names.contains(text)) {
			resultName = text;
		}
		if (resultName == null) {
			// When the name is taken and ends in _digits, those digits are stripped first, so
			// names are renumbered rather than gaining a second suffix.
			final Matcher matcher = NUMBER_SUFFIX_PATTERN.matcher(text);
			if (matcher.matches()) {
				/* strip off the numbers and try with base or numbered suffix */
				text = matcher.group(1);
				// mayUseBase lets the stripped name itself be returned if it is free; otherwise
				// only numbered forms are tried.
				if (mayUseBase && !names.contains(text)) {
					resultName = text;
				}
			}
			// Numbers start at 1 and rise until a free name is found.
			int number = 1; /* add a number */
			while (resultName == null) {
				String numberedName = text + '_' + Integer.toString(number);
				if (!names.contains(numberedName)) {
					resultName = numberedName;
				}
				++number;
			}
		}
		// The chosen name is reserved in the caller's set, so repeated calls with the same set
		// never return the same name.
		names.add(resultName);
		return resultName;
	}
}
