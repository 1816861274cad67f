/*
 * Builds a tree of mapping families that turns a metadata package, its objects and their complex
 * fields into tables and columns, then derives a unique name for each. The package constructor
 * walks the schema tables and then every remaining object. Each table family walks its columns and
 * fields, and composite families flatten, jsonify, normalize or unwind their members by creating
 * further families. All families of one build share the MetaMapBuilder context: its bindings map
 * each node to its family so later steps can climb from a node to the family of its container, and
 * pendingLists collects normalized families by depth. Names are derived only afterwards, through
 * uniqueName, which reads those bindings and the children lists built during construction and
 * caches the result in alias.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.StringCase;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * A relational schema is composed of one or more <i>families</i>: one for
 * the package, one for each {@link MetaObject} and one for each
 * <i>mappable</i> {@link ComplexField}. Each family knows its parent, its
 * position and its key role, and derives unique column names from them.
 */
class MetaFamily
{
	final MetadataBase node; // the package, object or field mapped by this family
	final KeyRole role; // "inherited" if taken from a parent's key, "appended" or "added" if part of an unwound/normalized table
	ColumnKind destiny; // content kind
	/**
	 * Null for simple columns, JSON columns and families that flatten into their parent, so only
	 * families built with a list may be passed as the parent of a new family.
	 */
	final List<MetaFamily> children; // for packages, tables, normalized and unwound collections
	private final MetaFamily parent;
	private final boolean indexed; // if flattened list element, add '[]' and the index to the name
	/**
	 * Constructor positions below zero are stored as their absolute value and set indexed, so -2
	 * becomes position 2; the package (-1) and table (-2) families set it directly without
	 * indexing.
	 */
	private final int _position; // position among the siblings
	final ColumnDef source; // null, if not defined by a schema column
	ComplexField unwound; // the unwound collection of this table, if any
	private final TraceLogger2 logger;
	private final MetaMapBuilder context;
	/**
	 * Preset from the entity name or from a schema table or column name; otherwise filled in by
	 * the first uniqueName call and returned unchanged on later calls.
	 */
	String alias; // the resolved unique name, once assigned

	/**
	 * Builds the root family for an entity's package. Schema tables are mapped before the
	 * remaining objects, so the objects they mark as no longer new are skipped when the dialect
	 * maps only new ones.
	 */
	MetaFamily(MetaMapBuilder parent, Entity entity, SchemaMapping schema)
	{
		logger = parent.logger;
		MetaPackage pkg = entity.metaPackage;
		context = parent;
		this.parent = null;
		node = pkg;
		alias = entity.name;
		children = new LinkedList<MetaFamily>();
		destiny = ColumnKind.PACKAGE;
		// Must be assigned before the schema loop, which passes role.isKey() to resolveMode.
		role = KeyRole.DONT_EVEN_TRY;
		_position = -1;
		indexed = false;
		unwound = null;
		source = null;
		// Tables whose collection neither flattens nor jsonifies; they are mapped in a third pass,
		// after every flattening table exists.
		final List<TableMetadata> deferred = new ArrayList<TableMetadata>();
		
		if (logger.isFinestLoggable())
		{
			logger.beginTrace();
			logger.addAttribute("schema", entity.name);
			logger.addAttribute("package", entity.metaPackage.name);
			if (schema != null)
			{
				logger.openElement("cxs");
				logger.writeText(schema.toString());
				logger.closeElement();
			}
			logger.log(Level.FINEST, "MetaFamily[schema]");
		}

		if (schema != null)
		{
			// collections normalized by a schema table are not new, so the table of their object
			// does not map them a second time (after a refresh every field is new)
			for (TableMetadata t : schema)
			{
				MetaObject obj = pkg.getObjectByName(t.name);
				// Only tables with a normalize path mark anything, and a table name that matches
				// no object is ignored here and in both later passes.
				if (obj != null && t.normalizePath != null)
					t.normalizePath.resolve(obj,false).setNew(false);
			}
			// tables that flatten are mapped first, the others are deferred:
			for (TableMetadata t : schema)
			{
				MetaObject obj = pkg.getObjectByName(t.name); // NOTE: valid units in the schema are for __objects__
				if (obj == null)
					continue;
				// a normalized table only flattens if its collection is jsonified or flattened
				boolean flattened = true;
				// A table without a normalize path keeps flattened true and is mapped as a whole
				// object table.
				ComplexField normal = null;
				ComplexTypeAction action;
				if (t.normalizePath != null)
				{
					normal = (ComplexField)t.normalizePath.resolve(obj,false);
					action = normal.resolveMode(role.isKey());
					flattened = action == ComplexTypeAction.JSONIFY || action == ComplexTypeAction.FLATTEN;
				}

				if (flattened)
				{
					// mapped objects are no longer new:
					obj.setNew(false);
					
					// A flattening table with a normalize path becomes a root composite family fed
					// by the TableMetadata, which then lists its schema columns; otherwise the
					// object gets a table family.
					if (normal != null)
						new MetaFamily(this, normal, 0, KeyRole.FIELD, 0, t);
					else
						new MetaFamily(this, obj,t);
				} else
					deferred.add(t);
			}
			
			// map deferred tables:
			for (TableMetadata deferredTable : deferred)
			{
				// Every deferred table has an object and a normalize path, since only such tables
				// were added to the list.
				MetaObject obj = pkg.getObjectByName(deferredTable.name); // NOTE: valid units in the schema are for __objects__
				obj.setNew(false); // mapped objects are no longer new

				ComplexField normal = (ComplexField)deferredTable.normalizePath.resolve(obj,false);
				new MetaFamily(this, normal, 0, KeyRole.FIELD, 0, deferredTable);
			}
		}
		
		// With a dialect that maps only new objects, the objects marked by the schema passes are
		// skipped; hidden objects are skipped either way.
		boolean onlyNew = context.dialect.mapsOnlyNew();
		for (MetaObject entity2 : pkg.getObjects())
		{
			// skip objects already mapped and hidden ones:
			if (onlyNew && !entity2.isNew() || context.isHidden(entity2))
				continue;
			// These tables have no schema table, so their names are derived later by uniqueName.
			new MetaFamily(this, entity2, null);
		}
		// Registering the package lets getNativeName climb from an object's family up to here.
		context.bindings.put(node, this);
	} // PACKAGE

	/**
	 * Builds the family of one object's table: schema columns first, in schema order, then the
	 * object's fields still to be mapped, each as a child family positioned after the previous
	 * one.
	 */
	private MetaFamily(MetaFamily parent, MetaObject obj, TableMetadata table)
	{
		context = parent.context;
		logger = context.logger;
		this.parent = parent;
		node = obj;
		alias = table == null? null: table.getName();
		children = new LinkedList<MetaFamily>();
		_position = -2;
		destiny = ColumnKind.TABLE;
		role = KeyRole.DONT_EVEN_TRY;
		indexed = false;
		unwound = null;
		source = null;
		// Schema columns and fields whose complex type neither flattens nor jsonifies. They are
		// appended after the others, so each gets a position past every flattened sibling and,
		// when normalized, finds the key columns already present in children.
		final List<ColumnDef> deferred = new ArrayList<ColumnDef>();
		final List<ComplexField> deferred2 = new ArrayList<ComplexField>();
		boolean onlyNew = context.dialect.mapsOnlyNew();
		
		if (logger.isFinestLoggable())
		{
			logger.beginTrace();
			logger.addAttribute("object", obj.name);
			if (table != null)
			{
				logger.openElement("cxt");
				logger.writeText(table.toString());
				logger.closeElement();
			}
			logger.log(Level.FINEST, "MetaFamily[table]");
		}
		
		// The table is listed in the package before any of its columns, so normalized families
		// that add themselves to the package later follow it.
		parent.addChild(this);
		// Incremented before each column or field, so the first one gets 0.
		int position = -1;
		
		boolean unwindMapped = false; // only allow one $collection to be unwound
		boolean normalizeMapped = false; // set once a $collection is normalized
	
		if (table != null)
		{
			MetaPath normalizePath = table.normalizePath;
	
			/*
			 * An unwound collection replaces the normalize path
			 */
			if (table.unwindPath != null)
			{
				destiny = ColumnKind.UNWOUND;
				// The unwound collection's path takes the place of the normalize path for the
				// key-role rule below.
				unwound = (ComplexField)table.unwindPath.resolve(obj,false);
				normalizePath = table.unwindPath;
			}
		
			for (ColumnDef c : table)
			{
				// resolve path
				MetaField leaf = c.path.resolve(obj,false);
				// Columns whose path does not resolve in the object are skipped and take no
				// position.
				if (leaf == null)
					continue;

				position++;

				// Only a column whose path matches its field's own path marks that field as
				// mapped; a field reached by another path stays new, so the field loop below can
				// still map it when only new fields are mapped.
				if (leaf.path.equals(c.path))
				{
					leaf.setNew(false); // mapped fields are no longer new
				}
				// a leaf reached by another path is copied under the column's path
				if (!leaf.path.equals(c.path))
				{
					leaf = leaf.copy(context.nameMap, true, 0);
					leaf.path = c.path;
				}
				
				// Position columns are always inherited keys and skip key-role resolution.
				if (c.isPosition())
				{
					new MetaFamily(this, leaf, position, KeyRole.INHERITED, ColumnKind.POSITION, c);
					continue;
				}
				
				if (c.isJsonify())
				{
					KeyRole keyRole = KeyRole.FIELD;
					// Key columns outside the normalize or unwind path come from the parent and
					// are INHERITED; those inside it, or any key column when there is no such
					// path, are PRIMARY. With normalize path orders, a key column id is INHERITED
					// and a key column under orders is PRIMARY.
					if (c.getKey() >= 0)
					{
						if (normalizePath != null && !c.path.startsWith(normalizePath))
							keyRole = KeyRole.INHERITED;
						else
							keyRole = KeyRole.PRIMARY;
					}
					// The column as source makes the composite constructor create a single JSON
					// family.
					new MetaFamily(this, (ComplexField)leaf, position, keyRole,0, c);
					continue;
				}
				
				// uses the path instead of leaf for $key mode:
				KeyRole keyRole = KeyRole.FIELD;
				if (c.getKey() >= 0)
				{
					if (normalizePath != null && !c.path.startsWith(normalizePath))
						keyRole = KeyRole.INHERITED;
					else
						keyRole = KeyRole.PRIMARY;
				}
				
				ComplexField cplx = null;
				boolean flattened = true;
				// A complex leaf that flattens or jsonifies is mapped as one FIELD column of its
				// variant member for the simple ordinal; any other action defers the column.
				if (leaf instanceof ComplexField)
				{
					cplx = (ComplexField)leaf;
					ComplexTypeAction action = cplx.resolveMode(keyRole.isKey());
					flattened = action == ComplexTypeAction.JSONIFY || action == ComplexTypeAction.FLATTEN;
				}

				if (flattened)
				{
					if (cplx != null)
					{
						MetaField member = cplx.findVariantMember(DataType2.simpleOrdinal);
						new MetaFamily(this, member, position, keyRole, ColumnKind.FIELD, c);
					} else
						new MetaFamily(this, leaf, position, keyRole, ColumnKind.FIELD, c);
				} else
				{	// deferred columns get their positions after the others
					// Undoes the increment so the next column takes this slot: columns a, b
					// (deferred), c get 0, 1, 2 in the order a, c, b.
					position--;
					deferred.add(c);
				}
			}
			
			for (ColumnDef c : deferred)
			{
				position++;
				// The deferred column's path is resolved again, and its simple-ordinal variant
				// member becomes a FIELD column under the same key-role rule as above.
				ComplexField variant = (ComplexField)c.path.resolve(obj,false);
				MetaField member = variant.findVariantMember(DataType2.simpleOrdinal);
				KeyRole keyRole = KeyRole.FIELD;
				if (c.getKey() >= 0)
				{
					if (normalizePath != null && !c.path.startsWith(normalizePath))
						keyRole = KeyRole.INHERITED;
					else
						keyRole = KeyRole.PRIMARY;
				}
				new MetaFamily(this, member, position, keyRole, ColumnKind.FIELD, c);
			}
		}
				
		/*
		 * Map other simple (and descendant composite) fields
		 */
		for (MetaField entry : obj.getFields())
		{
			if (onlyNew && !entry.isNew()) // skip fields already mapped
				continue;

			// Hidden fields still take a position, while already mapped fields, skipped above, do
			// not.
			position++;
			if (context.isHiddenField(entry))
				continue;

			KeyRole keyRole = KeyRole.FIELD;
			// Outside a schema, the key role comes only from the field's own primary key ordinal.
			if (entry.primaryKeyOrdinal >= 0)
				keyRole = KeyRole.PRIMARY;

			ComplexField cplx = null;
			boolean flattened = true;
			if (entry instanceof ComplexField)
			{
				cplx = (ComplexField)entry;
				ComplexTypeAction action = cplx.resolveMode(keyRole.isKey());
				flattened = action == ComplexTypeAction.JSONIFY || action == ComplexTypeAction.FLATTEN;
			}
			
			if (flattened)
			{
				if (cplx != null)
					new MetaFamily(this, cplx, position, keyRole, 0, null);
				else
					new MetaFamily(this, entry, position, keyRole, ColumnKind.FIELD, null);
			} else
			{	// deferred fields get their positions after the others
				position--;
				deferred2.add((ComplexField)entry);
			}
		}
		for (ComplexField entry: deferred2)
		{
			position++;
			KeyRole keyRole = KeyRole.FIELD;
			if (entry.primaryKeyOrdinal >= 0)
				keyRole = KeyRole.PRIMARY;
			ComplexTypeAction action = entry.resolveMode(keyRole.isKey());
			// Deferred complex fields are checked in order. Only one unwound collection is
			// allowed, and not after a normalized one, and no normalized collection may follow an
			// unwound one. Each violation raises error 9923 with the field, its kind, the rejected
			// action, its container and the conflicting action.
			switch (action)
			{
			case UNWIND:
				if (unwindMapped)
					throw ErrorFactory.create(null, null, 9923, new Object[]{entry.getQualifiedName(),entry.kind,"UNWOUND",((MetaContainer)(entry.complexParent==null?entry.entity:entry.complexParent)).getQualifiedName(),"UNWOUND"}); //$NON-NLS-1$
				else if (normalizeMapped)
					throw ErrorFactory.create(null, null, 9923, new Object[]{entry.getQualifiedName(),entry.kind,"UNWOUND",((MetaContainer)(entry.complexParent==null?entry.entity:entry.complexParent)).getQualifiedName(),"NORMALIZED"}); //$NON-NLS-1$
				unwindMapped = true;
				break;
			case NORMALIZE:
				if (unwindMapped)
					throw ErrorFactory.create(null, null, 9923, new Object[]{entry.getQualifiedName(),entry.kind,"NORMALIZED",((MetaContainer)(entry.complexParent==null?entry.entity:entry.complexParent)).getQualifiedName(),"UNWOUND"}); //$NON-NLS-1$
				normalizeMapped = true;
				break;
			default:
				break;
			}
			// The composite family does the actual normalizing or unwinding; an unwound one turns
			// this table family into the unwound table.
			new MetaFamily(this, entry, position, keyRole, 0, null);
		}
		// Registered by object, so fields directly in the object resolve their parent family here.
		context.bindings.put(this.node, this);
	} // TABLE

	/**
	 * Maps one complex field. A schema table or column as source fixes the mapping; otherwise the
	 * field's resolved mode decides whether it becomes a JSON column, is flattened into the
	 * parent, becomes a normalized table or is unwound into the parent. level counts the nesting
	 * depth and indexes pendingLists.
	 */
	private MetaFamily(MetaFamily parent, ComplexField field, int position, KeyRole keyRole, int level, MappingBase source)
	{
		context = parent.context;
		logger = context.logger;
		this.parent = parent;
		node = field;
		alias = source == null? null: source.getName();
		_position = position < 0
				? -position
				: position;
		role = keyRole;
		indexed = position < 0; 
		unwound = null;
		// A TableMetadata source leaves source null, while a column source is kept.
		this.source = source instanceof TableMetadata? null: (ColumnDef)source;
		final List<ComplexField> deferred = new ArrayList<ComplexField>();
		boolean onlyNew = context.dialect.mapsOnlyNew();
				
		if (logger.isFinestLoggable())
		{
			logger.beginTrace();
			logger.addAttribute("parent", parent.node.toString());
			logger.addAttribute("complex", field.name);
			logger.addAttribute("path", field.path.toString());
			logger.addValue("index",position);
			logger.addAttribute("key", keyRole.toString());
			logger.addValue("depth", level);
			if (source != null)
			{
				logger.openElement(source instanceof TableMetadata? "cxt": "cxc");
				logger.writeText(source.toString());
				logger.closeElement();
			}
			logger.log(Level.FINEST, "MetaFamily[complex]");
		}

		ComplexTypeAction action;
		// A root family created from a schema table takes the table's mode instead of resolving
		// the field's own.
		if (source instanceof TableMetadata) // root family
			action = ((TableMetadata)source).getMode();
		else
			action = field.resolveMode(role.isKey());
				
		if (source != null) // defined by a schema
		{
			if (source instanceof TableMetadata)
			{
				TableMetadata table = (TableMetadata)source;
				children = new LinkedList<MetaFamily>();
				// The table decides the result kind, and this root family is added to the package
				// family.
				destiny = table.getResultKind();
				parent.addChild(this);

				MetaObject obj = field.getEntity();
				// Column positions continue from the given position, which is 0 from the package
				// constructor, so the first column gets 1.
				int index = position;
				for (ColumnDef c : table)
				{
					// resolve path
					MetaField leaf = c.path.resolve(obj,false);
					if (leaf == null)
						continue;

					index++;
					if (leaf.path.equals(c.path))
					{
						leaf.setNew(false); // mapped fields are no longer new
					}
					if (!leaf.path.equals(c.path))
					{
						leaf = leaf.copy(context.nameMap, true, 0);
						leaf.path = c.path;
					}

					if (c.isPosition())
					{
						new MetaFamily(this, leaf, index, KeyRole.INHERITED, ColumnKind.POSITION, c);
						continue;
					}
					
					if (c.isJsonify())
					{
						// A jsonified column becomes one JSONIFIED leaf. Here a key column inside
						// the normalize path is PRIMARY and one outside is INHERITED;
						// normalizePath is non-null, because this branch is reached only for
						// tables that have one.
						new MetaFamily(this, leaf, index, c.getKey() >= 0? (c.path.startsWith(table.normalizePath)? KeyRole.PRIMARY: KeyRole.INHERITED): KeyRole.FIELD, ColumnKind.JSONIFIED, c);
						continue;
					}
					
					// uses the path instead of leaf for $key mode:
					KeyRole keyRole2 = KeyRole.FIELD;
					if (c.getKey() >= 0)
					{
						if (c.path.startsWith(table.normalizePath))
							keyRole2 = KeyRole.PRIMARY;
						else
							keyRole2 = KeyRole.INHERITED;
					}

					new MetaFamily(this, leaf, index, keyRole2, ColumnKind.FIELD, c);
				}
			} else
			{ // JSON
				// A column source means a single JSON column with no children.
				children = null;
				destiny = ColumnKind.JSONIFIED;
				parent.addChild(this);
			}
			// Schema-defined families register and return here; none of the mode-driven mapping
			// below runs for them.
			context.bindings.put(this.node, this);// to resolve parents by node
			return;
		}
		
		// Only normalized and unwound families own a list; JSON and flattened families do not.
		children = action == ComplexTypeAction.NORMALIZE||
					   action == ComplexTypeAction.UNWIND? 
								new LinkedList<MetaFamily>(): null;
		switch (action)
		{
		case JSONIFY:
			destiny = ColumnKind.JSONIFIED;
			parent.addChild(this);
			break;
		// The flattened family adds no column of its own and is not listed under the parent. Its
		// members attach to the enclosing family and take its destiny, while the binding at the
		// end lets their names climb through this field.
		case FLATTEN:
			destiny = parent.destiny;
			
			if (field.kind == ComplexKind.LIST)
			{
				/*
				 * Flattened lists are expanded into indexed members of the parent
				 */
				MetaField member1 = field.getMember(0);
				// Without an explicit depth the list expands to its array size, and to at least
				// one copy. A size of 3 gives copies 1 to 3, passed as positions -1 to -3 so each
				// column is indexed.
				int flattenDepth = field.getFlattenDepth();
				if (flattenDepth == 0)
					flattenDepth = Math.max(1, field.getArraySize());
				
				AbstractField simple;
				if (member1 instanceof AbstractField)
				{
					for (int i = 1; i <= flattenDepth; i++)
					{
						simple = (AbstractField)member1.copy(context.nameMap, true, i);
						// Copies keep the enclosing role if it is a key; otherwise they are
						// PRIMARY only when they have their own primary key ordinal.
						new MetaFamily(parent, simple, -i, role.isKey()? role: simple.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD, ColumnKind.FIELD, null);
					}
				} else
				{
					for (int i = 1; i <= flattenDepth; i++)
					{
						ComplexField cplx = (ComplexField)member1.copy(context.nameMap, true, i);
						new MetaFamily(parent, cplx, -i, role.isKey()? role: cplx.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD, level + 1, null);
					}
				}
			} else // members of other kinds are flattened into the parent
			{
				// Starts at -1 and counts every member, hidden and already mapped ones included,
				// so positions follow the member order.
				int index = -1;
				for (MetaField entry : field.getMembers())
				{
					index++;

					if (context.isHiddenField(entry))
						continue;
					
					if (onlyNew && !entry.isNew()) // skip fields already mapped
						continue;
					
					KeyRole keyRole2 = role;
					if (!keyRole2.isKey())
						keyRole2 = entry.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD;
					
					ComplexField cplx = null;
					boolean flattened = true;
					if (entry instanceof ComplexField)
					{
						cplx = (ComplexField)entry;
						ComplexTypeAction action2 = cplx.resolveMode(keyRole2.isKey());
						flattened = action2 == ComplexTypeAction.JSONIFY || action2 == ComplexTypeAction.FLATTEN;
					}
					
					if (flattened)
					{
						if (cplx != null)
							new MetaFamily(parent, cplx, index, keyRole2, level+1, null);
						else
							new MetaFamily(parent, entry, index, keyRole2, ColumnKind.FIELD, null);
					} else
					{	// deferred members get their positions after the others
						index--;
						deferred.add((ComplexField)entry);
					}
				}	
				// Deferred members are appended after the flattened ones, again to the enclosing
				// family and one level deeper.
				for (ComplexField entry: deferred)
				{
					index++;
					KeyRole keyRole2 = role;
					if (!keyRole2.isKey())
						keyRole2 = entry.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD;
					new MetaFamily(parent, entry, index, keyRole2, level + 1, null);
				}
			}
			break;
		case NORMALIZE:
			destiny = ColumnKind.NORMALIZED;

			/*
			 * The key columns of the parent come first in a normalized family.
			 */
			parent.parent.addChild(this);
			// The pending list for this depth is created on demand, filling any lower depths: at
			// level 2 with one list, it grows to three lists and this family joins the third.
			while (context.pendingLists.size() <= level)
				context.pendingLists.add(new LinkedList<MetaFamily>());
			context.pendingLists.get(level).add(this);
			// Numbers this table's own columns from 0, starting with the copied keys.
			int index = 0;
			// preserve keys/family's order
			for (MetaFamily kid : parent.children)
				if (kid.role.isKey())
				{
					// Copies reuse the parent's nodes as INHERITED columns: position columns stay
					// positions, simple fields become fields and complex keys recurse one level
					// deeper.
					if (kid.destiny == ColumnKind.POSITION)
						new MetaFamily(this, (MetaField)kid.node, index++, KeyRole.INHERITED, ColumnKind.POSITION, null);
					else if (kid.node instanceof AbstractField)
						new MetaFamily(this, (AbstractField)kid.node, index++, KeyRole.INHERITED, ColumnKind.FIELD, null);
					else
						new MetaFamily(this, (ComplexField)kid.node, index++, KeyRole.INHERITED, level + 1, null);
				}
	
			// repeat mandatory non-key fields that have a default
			for (MetaFamily kid : parent.children)
			{
				// Non-key simple fields are repeated only when they are mandatory with a non-empty
				// default; key fields were already copied above.
				if (kid.node instanceof AbstractField)
				{
					boolean notNull = false;
					AbstractField kid2 = (AbstractField)kid.node;
					if (!kid.role.isKey())
					{
						if (kid2.isMandatory() && kid2.hasDefault() && !StringUtils.isEmpty(kid2.getDefaultValue()))
							notNull = true;
					}
					if (notNull)
						new MetaFamily(this, kid2, index++, KeyRole.FIELD, ColumnKind.FIELD, null);
				}
			}

			MetaField member1 = field.getMember(0);
			// The element is a key if the collection is one, or else if its own primary key
			// ordinal is set.
			KeyRole keyRole2 = role.isKey()? role: member1.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD;
			switch (field.kind)
			{
			case LIST:
				// A list adds an ADDED position column, then the element.
				new MetaFamily(this, member1, index++, KeyRole.ADDED, ColumnKind.POSITION, null);
				if (member1 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member1;
					new MetaFamily(this, simple, index++, keyRole2, ColumnKind.FIELD, null);
				} else
				{
					ComplexField cplx = (ComplexField)member1;
					new MetaFamily(this, cplx, index++, keyRole2, level + 1, null);
				}
				break;
			case SET:
				if (member1 instanceof AbstractField)
				{
					// A set's element itself is the ADDED column, with no position.
					new MetaFamily(this, field.getMember(0), index++, KeyRole.ADDED, ColumnKind.FIELD, null);
				} else
					new MetaFamily(this, (ComplexField)field.getMember(0), index++, KeyRole.ADDED, level + 1, null);
				break;
			case MAP:
				if (member1 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member1;
					// A map adds its key as ADDED with KEY kind and its value with VALUE kind,
					// which lets uniqueName fall back to key or value.
					new MetaFamily(this, simple, index++, KeyRole.ADDED, ColumnKind.KEY, null);
				} else
				{
					ComplexField cplx = (ComplexField)member1;
					new MetaFamily(this, cplx, index++, KeyRole.ADDED, level + 1, null);
				}
				MetaField member2 = field.getMember(1);
				if (member2 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member2;
					new MetaFamily(this, simple, index++, keyRole2, ColumnKind.VALUE, null);
				} else
				{
					ComplexField cplx = (ComplexField)member2;
					new MetaFamily(this, cplx, index++, keyRole2, level + 1, null);
				}
				break;
			case UDT:
				// A normalized UDT maps each member as a FIELD column.
				for (MetaField entry : field.getMembers())
				{
					if (entry instanceof AbstractField)
					{
						AbstractField simple = (AbstractField)entry;
						new MetaFamily(this, simple, index++, KeyRole.FIELD, ColumnKind.FIELD, null);
					} else
					{
						ComplexField cplx = (ComplexField)entry;
						new MetaFamily(this, cplx, index++, KeyRole.FIELD, level + 1, null);
					}
				}
				break;
			default:
				// Other kinds cannot be normalized and raise error 9943, naming the action and the
				// field with its kind.
				throw ErrorFactory.create(9943, new Object[] {ComplexTypeAction.NORMALIZE.toString(), field.getQualifiedName()+" "+field.kind.toString()});//$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		case UNWIND:
			/*
			 * The members of an unwound collection are added to the parent
			 * family, which becomes the unwound table.
			 */
			parent.destiny = ColumnKind.UNWOUND;
			parent.unwound = field;
			destiny = ColumnKind.UNWOUND;
			// index and member1 reuse the variables declared in the NORMALIZE case, which share
			// the switch block's scope; the appended columns are numbered again from 0.
			index = 0;
			member1 = field.getMember(0);
			// The key role follows the enclosing family's role rather than this field's.
			keyRole2 = parent.role.isKey()? parent.role: member1.primaryKeyOrdinal >= 0? KeyRole.PRIMARY: KeyRole.FIELD;
			switch (field.kind)
			{
			case LIST:
				// Members go to the enclosing family as APPENDED: a list adds a position column
				// first, a set only its element, and a map its key and value columns.
				new MetaFamily(parent, member1, index++, KeyRole.APPENDED, ColumnKind.POSITION, null);
				if (member1 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member1;
					new MetaFamily(parent, simple, index++, keyRole2, ColumnKind.FIELD, null);
				} else
				{
					ComplexField cplx = (ComplexField)member1;
					new MetaFamily(parent, cplx, index++, keyRole2, level + 1, null);
				}
				break;
			case SET:
				if (member1 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member1;
					new MetaFamily(parent, simple, index++, KeyRole.APPENDED, ColumnKind.FIELD, null);
				} else
					new MetaFamily(parent, (ComplexField)member1, index++, KeyRole.APPENDED, level + 1, null);
				break;
			case MAP:
				if (member1 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member1;
					new MetaFamily(parent, simple, index++, KeyRole.APPENDED, ColumnKind.KEY, null);
				} else
				{
					ComplexField cplx = (ComplexField)member1;
					new MetaFamily(parent, cplx, index++, KeyRole.APPENDED, level + 1, null);
				}
				MetaField member2 = field.getMember(1);
				if (member2 instanceof AbstractField)
				{
					AbstractField simple = (AbstractField)member2;
					new MetaFamily(parent, simple, index++, keyRole2, ColumnKind.VALUE, null);
				} else
				{
					ComplexField cplx = (ComplexField)member2;
					new MetaFamily(parent, cplx, index++, keyRole2, level + 1, null);
				}
				break;
			default:
				// Other kinds cannot be unwound and raise error 9943 with the action and the
				// field.
				throw ErrorFactory.create(9943, new Object[] {ComplexTypeAction.UNWIND.toString(), field.getQualifiedName()+" "+field.kind.toString()});//$NON-NLS-1$ //$NON-NLS-2$
			}
			break;
		default:
			// Any other action leaves destiny null and creates no children.
			destiny = null;
			break;
		}
		
		context.bindings.put(this.node, this);// to resolve parents by node
	} // COMPOSITE


	/**
	 * Creates a leaf column of the given kind; it owns no children and is added to its parent at
	 * once.
	 */
	private MetaFamily(MetaFamily parent, MetaField field, int position, KeyRole keyRole, ColumnKind destiny, ColumnDef source)
	{
		context = parent.context;
		logger = context.logger;

		this.parent = parent;
		node = field;
		alias = source == null? null: source.getName();
		children = null;
		_position = position < 0
				? -position
				: position;
		this.destiny = destiny;
		role = keyRole;
		indexed = position < 0; 
		unwound = null;

		this.source = source;
			
		if (logger.isFinestLoggable())
		{
			logger.beginTrace();
			logger.addAttribute("parent", parent.node.toString());
			logger.addAttribute(field.isSimple()? "simple": "complex", field.name);
			logger.addAttribute("path", field.path.toString());
			logger.addValue("index",position);
			logger.addAttribute("key", keyRole.toString());
			logger.addAttribute("destiny", destiny.toString());
			if (source != null)
			{
				logger.openElement("cxc");
				logger.writeText(source.toString());
				logger.closeElement();
			}
			logger.log(Level.FINEST, "MetaFamily[simple]");
		}

		parent.addChild(this);
		context.bindings.put(this.node, this);// to resolve parents by node
	} // SIMPLE

	private boolean isIndex() { return indexed; }

	/**
	 * Throws NullPointerException when called on a family whose children are null.
	 */
	private void addChild(MetaFamily kid)
	{
		children.add(kid);
	}

	/**
	 * Resolves the name of this family's node; elements of sets and lists
	 * get an empty name unless they are named themselves.
	 */
	private String resolveName(Boolean wrapArray, boolean resolveTable)
	{
		// Return "" for names of elements in normalized collections (aka:
		// array-field and context is collection)
		if (node instanceof AbstractField)
		{
			// A simple element of a set or list is named only if it has a real name; a placeholder
			// name gives an empty string.
			ComplexField c2 = ((AbstractField)node).complexParent;
			if (c2 != null)
			{
				if (c2.kind == ComplexKind.SET || c2.kind == ComplexKind.LIST)
				{
					if (MetadataBase.isPlaceholderName(node.name))
						return "";
					else
						return node.name;
				}
			}
		} else if (node instanceof ComplexField)
		{
			// A complex field that is not normalized gets an empty name inside a set or list,
			// while normalized ones keep their names.
			ComplexField c2 = (ComplexField)node;
			if (c2.resolveMode(role.isKey()) != ComplexTypeAction.NORMALIZE)
			{
				c2 = c2.complexParent;
				if (c2 != null)
				{
					if (c2.kind == ComplexKind.SET || c2.kind == ComplexKind.LIST)
						return "";
				}
			}
		}
		
		// Without wrapping, table resolution prefers the preset alias over the mapped name.
		if (resolveTable && alias != null && wrapArray == null)
			return alias;
		
		// Names come from the shared name map. When wrapArray is set, a placeholder is replaced by
		// the alias and the result is wrapped if true or made plain if false.
		String ret = context.nameMap.get(node);
		if (wrapArray != null)
		{
			if (MetadataBase.isPlaceholderName(ret))
				ret = alias;
			ret = wrapArray.booleanValue()
					? StringCase.wrap(ret)
					: StringCase.plain(ret);
		}

		return ret;
	}

	/**
	 * @return resolved unique family/column name, registered in the given set
	 */
	public String uniqueName(Set<String> freeableNames, int hashCount)
	{
		// A preset or earlier resolved alias is reused and only registered in the set; its
		// uniqueness is not checked again.
		if (alias != null)
		{
			freeableNames.add(alias);
			return alias;
		}

		// Objects are named as tables from their alias or mapped name, made unique among the given
		// names.
		if (node instanceof MetaObject)
		{	
			String resolved = MetaMapBuilder.makeUniqueName(context, resolveName(null, true), freeableNames, true);
			alias = resolved; 

			return resolved;
		}

		StringBuilder column = new StringBuilder();

		MetaFamily family = this;
		MetaFamily parent = null;
		boolean postfix = false;

		// A normalized family takes its own name and, while that name is taken, climbs to prefix
		// its containers' names: tags under Post gives tags, or Post_tags if tags is already in
		// the set.
		if (destiny == ColumnKind.NORMALIZED)
			/*
			 	Normalized: climb the parents until the name is not taken yet
			 */
			while (family!=null)
			{
				if (!MetadataBase.isPlaceholderName(family.resolveName(null, false))) 
				{
					prefixUnderscore(column);
					column.insert(0, family.resolveName(null,true));
					postfix = true;
				} else
				{
					// unnamed tuple members and positions are numbered from 1
					if (isTuple(family.node) || family.destiny == ColumnKind.POSITION)
					{
						prefixUnderscore(column);
						column.insert(0, family._position + 1);
					}
				}
				// An indexed copy of a flattened list element prefixes its index, so copy 2 of x
				// yields 2_x.
				if (family.isIndex())
				{
					prefixUnderscore(column);
					column.insert(0, family._position);
				}
				
				if (family.node instanceof MetaField)
					parent = context.bindings.get(resolveSource(family.node));
				else if (family.node instanceof MetaObject)
					parent = null;
				
				// Stops at the first built name not in the set; unnamed steps never stop the
				// climb.
				if (postfix && !freeableNames.contains(column.toString()))
					break;
				family = parent;
			}
		else
		{
			/*
			 * Other columns: the parents' names are prefixed while climbing
			 * is allowed
			 */
			boolean climb = true;
			boolean multiCast = false; // set once a name was wrapped or a JSON family was passed
			boolean afterPosition = false;
			// A position column starts from the context's position name and hashCount, so a name P
			// and hashCount 2 give P_2, and this counts as a named part.
			boolean fauxDepth = family.destiny == ColumnKind.POSITION;
			boolean prev__ = false; // the previous family had no name
			// An inherited column that is not a position stops climbing once two name parts from
			// FIELD, NORMALIZED or UNWOUND families have been added.
			boolean wildcat = family.role == KeyRole.INHERITED && !fauxDepth;
			int cousinAge = wildcat? 2: 0;
			
			if (fauxDepth)
			{
				column.insert(0, hashCount).insert(0, '_').insert(0, context.positionName);
				postfix = true;
			}
			while (family!=null)
			{
				// Once a JSON family has been passed, no further part is wrapped.
				if (family.destiny == ColumnKind.JSONIFIED)
					multiCast = true;
				
				String name = family.resolveName(null,false);
				boolean unnamed = true;
				if (family.destiny == ColumnKind.POSITION)
				{
					afterPosition = true;
				} else if (!name.isEmpty() && !MetadataBase.isPlaceholderName(name))
				{
					unnamed = false;
					prefixUnderscore(column);
					ComplexField cplx = family.node instanceof ComplexField? (ComplexField)family.node: null;
					// A part is wrapped for an unwound ancestor, a tuple, a non-UDT, non-variant
					// complex field that follows an unnamed family, or the object. Inherited
					// columns are never wrapped, and neither are parts after a JSON family or an
					// earlier wrap, so a name has at most one wrapped part.
					boolean wrapArray = cplx != null && family.destiny == ColumnKind.UNWOUND && family != this
																|| cplx != null && cplx.kind == ComplexKind.TUPLE
																|| prev__ && cplx != null && cplx.kind != ComplexKind.UDT && cplx.kind != ComplexKind.VARIANT
																|| family.node instanceof MetaObject;
					if (multiCast || this.role == KeyRole.INHERITED)
						wrapArray = false;
					column.insert(0, family.resolveName(wrapArray? Boolean.valueOf(true): null,true));
					multiCast |= wrapArray;
					postfix = true;
					afterPosition = false;
					if (family.destiny == ColumnKind.FIELD
									|| family.destiny == ColumnKind.NORMALIZED
									|| family.destiny == ColumnKind.UNWOUND)
					{
						cousinAge--;
					}
				} else if (!isNonTuple(family.node))
				{
					// Unnamed families that are not members of a non-tuple complex field, such as
					// tuple members, are numbered from 1 by position.
					prefixUnderscore(column);
					column.insert(0, family._position + 1);
				}
				
				if (family.isIndex())
				{
					prefixUnderscore(column);
					column.insert(0, family._position);
				}
				prev__ = unnamed;
				
				parent = null;
				if (family.node instanceof MetaField)
				{
					parent = context.bindings.get(resolveSource(family.node));// update "parent"
					// Inherited position columns stop once a named family follows the position;
					// other inherited columns stop when cousinAge reaches 0.
					if (this.role == KeyRole.INHERITED)
					{
						if (fauxDepth)
						{
							if (!afterPosition)
								climb = false;
						} else if (cousinAge == 0)
							climb = false;
					} 
					else if ((this.node instanceof AbstractField
							&& ((AbstractField)this.node).label != null))
					{
						// labelled fields only climb while their name is taken
						String ret2 = column.toString();
						if (context.isUppercaseIdentifiers())
							ret2 = ret2.toUpperCase();
						if (!freeableNames.contains(ret2))
							climb = false;
					} else if (parent.role != KeyRole.ADDED)
					{
						if (parent.node instanceof MetaObject)
							parent = null;
						else if (parent.destiny == ColumnKind.UNWOUND)
							climb = false;
						else if (parent.destiny == ColumnKind.NORMALIZED)
						{
							climb = false;
							MetadataBase parentNode = parent.node;
							if (parentNode instanceof ComplexField && ((ComplexField)parentNode).resolveMode(parent.role.isKey()) == ComplexTypeAction.FLATTEN)
								climb = true;
						}
					}
				}
				// The walk ends once a part exists and climbing has stopped; key and value columns
				// end as soon as climbing stops, even with no part, and then fall back to key or
				// value below.
				if (postfix && !climb && column.length() > 0 || !climb && (destiny == ColumnKind.KEY || destiny == ColumnKind.VALUE))
					break;
				family = parent;
			}

			if (destiny == ColumnKind.KEY)
			{
				if (column.length() == 0)
					column.append("key");
			}
			else if (destiny == ColumnKind.VALUE)
			{
				if (column.length() == 0)
					column.append("value");
			}
		}

		String ret = column.toString();
		
		/*
		 * Drop leading name parts while the name is too long
		 */
		int trimLen = ret.indexOf('_');
		while (ret.length() > 128 && trimLen > -1)
		{
			ret = ret.substring(trimLen + 1);
			trimLen = ret.indexOf('_');
		}

		if (ret.length() > 128)
		{
			ret = ret.substring(0, 120); //truncate
		}

		// makeUniqueName finally enforces uniqueness against the set, with the last flag false
		// only for position columns, and the result is cached in alias.
		ret = MetaMapBuilder.makeUniqueName(context, ret, freeableNames, destiny != ColumnKind.POSITION);
		alias = ret;
		
		return ret;
	}

	private StringBuilder prefixUnderscore(StringBuilder name)
	{
		// An empty builder gets no separator, and an underscore already at the front is not
		// doubled.
		if (name.length() > 0 && name.charAt(0) != '_')
			return name.insert(0, '_');
		
		return name;
	}

	/**
	 * Describes the path of this family with type tags, its destiny and key role.
	 */
	public String getNativeName()
	{
		// Climbs from this family through the bindings to the package, prefixing each node's tag
		// and name. A field x at index 2 of object O in package P gives <P>P.<O>O.<F>x[2],
		// followed by a colon and this family's destiny and, for keys, an asterisk and the role
		// name.
		StringBuilder target = new StringBuilder();

		MetaFamily family = this;

		while (family!= null)
		{
			// A dot separates parts once the target holds more than one character, so the first
			// node adds none.
			if (target.length() > 1)
			{
				target.insert(0, '.');
			}

			if (family.isIndex())
			{
				target.insert(0, "[]").insert(1, family._position);
			}

			// Placeholder-named nodes show their 1-based position instead, unless they are members
			// of a non-tuple complex field.
			if (!MetadataBase.isPlaceholderName(family.node.name))
				target.insert(0, family.node.name);
				else if (!isNonTuple(family.node))
				{
					target.insert(0, family._position + 1);
				}

			target.insert(0, typeTag(family.node));

			// The climb ends at the package, or earlier when a lookup finds no family.
			if (family.node instanceof MetaField)
				family = context.bindings.get(resolveSource(family.node));
			else if (family.node instanceof MetaObject)
				family = context.bindings.get((((MetaObject)family.node).metaPackage));
			else if (family.node instanceof MetaPackage)
				family = null;
		}
		
		target.append(':').append(destiny);
		if (role.isKey())
			target.append('*').append(role.name());

		return target.toString();
	}
	
	/**
	 * Tags nodes by kind: P for a package, O for an object, the kind name for complex fields, F
	 * for simple fields, X for anything else and an empty tag for null.
	 */
	private static String typeTag(MetadataBase node)
	{
		if (node instanceof MetaPackage)
			return "<P>";
		if (node instanceof MetaObject)
			return "<O>";
		if (node instanceof ComplexField)
			return "<" + ((ComplexField)node).kind.toString() + ">";
		if (node instanceof AbstractField)
			return "<F>";
		if (node == null)
			return "";
		return "<X>";
	}
	
	/**
	 * Returns the complex field containing the given field, else its object.
	 */
	private MetadataBase resolveSource(MetadataBase node)
	{
		// Expects a MetaField. A field directly in an object resolves to that object, so the
		// bindings lead to its table family.
		return ((MetaField)node).complexParent == null?
				((MetaField)node).entity:
				((MetaField)node).complexParent;
	}

	/**
	 * Indicates a field contained in a tuple
	 */
	private boolean isTuple(MetadataBase field)
	{
		// Only the direct container is checked; a field directly in an object is not a tuple
		// member.
		if (field instanceof MetaField)
		{
			MetaField member = (MetaField)field;
			MetadataBase lastContainer = member.complexParent == null?
					member.entity: member.complexParent;
			if (lastContainer instanceof ComplexField)
				return ((ComplexField)lastContainer).kind == ComplexKind.TUPLE;
		}
		
		return false;
	}

	/**
	 * Indicates a field contained in a complex field other than a tuple
	 */
	private boolean isNonTuple(MetadataBase field)
	{
		// False for fields directly in an object and for anything that is not a field, so this is
		// not simply the negation of isTuple.
		if (field instanceof MetaField)
		{
			MetaField member = (MetaField)field;
			MetadataBase lastContainer = member.complexParent == null?
					member.entity: member.complexParent;
			if (lastContainer instanceof ComplexField)
				return ((ComplexField)lastContainer).kind != ComplexKind.TUPLE;
		}
		
		return false;
	}
	@Override
	public String toString()
	{
		// Returns the same text as getNativeName, so debugging output shows the full tagged path
		// with destiny and key role.
		return getNativeName();
	}
}
