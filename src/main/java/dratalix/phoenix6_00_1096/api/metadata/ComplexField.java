/*
 * Models a field whose value has inner structure, keeping its members in an ordered list and a
 * name map. It allows at most one member for a SET and two for a MAP. resolveMode picks and caches
 * how the field is output: defaults come from the kind and from the enclosing containers, through
 * canUnwind and countCollections. An explicit choice is adjusted or checked, and needsJsonify
 * finally forces JSONIFY where flattening cannot work; setFlattenMode clears the cached decision.
 * Parsing, XML writing, path assignment and copying all walk the member tree recursively.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Field of a complex type (LIST, SET, MAP, TUPLE, UDT, or VARIANT).
 */
public class ComplexField extends MetaField implements FieldContainer
{
	public String nativeTypeName = null;

	/**
	 * Tuples, map and set entries, UDT members.
	 */
	private final ArrayList<MetaField> members;
	/**
	 * Kept in step with members by addMember, addMembers, setMembers and replaceMember; name
	 * lookups go through it.
	 */
	private final HashMap<String, MetaField> membersByName;

	/**
	 * A LIST with size 0 is counted as a collection by the unwind and jsonify checks, while a
	 * positive size is not.
	 */
	private int arraySize;
	public ComplexKind kind;
	private ComplexTypeAction flattenMode = null;
	private int flattenDepth = 0;
	/**
	 * True once resolveMode has cached flattenMode; setFlattenMode resets it.
	 */
	private boolean modeResolved = false;

	/**
	 * Only a complex parent is stored. For a top-level field complexParent stays null and
	 * getContainer() returns the entity.
	 */
	public ComplexField(FieldContainer parent, ComplexKind kind, int arraySize) {
		// The entity comes from the parent, so nested fields share their top-level object.
		super(parent.getEntity());
		if (parent instanceof ComplexField) {
			this.complexParent = (ComplexField)parent;
		}
		this.kind = kind;
		this.arraySize = arraySize;

		this.members = new ArrayList<MetaField>();
		this.membersByName = new HashMap<String, MetaField>();
	}

	public void setFlattenMode(ComplexTypeAction mode, int depth) {
		this.flattenMode = mode;
		this.flattenDepth = depth;
		this.modeResolved = false;
	}

	/**
	 * Returns false when any member at any depth is a SET, a MAP or a LIST of size 0; simple
	 * members are skipped and sized LISTs are searched, not counted.
	 */
	private boolean hasNoNestedCollections(ComplexField parent) {
		for (MetaField child : parent.getMembers()) {
			if (child.isSimple()) {
				continue;
			}
			ComplexField cp = (ComplexField)child;
			if (cp.kind == ComplexKind.SET ||
				cp.kind == ComplexKind.MAP)
			{
				return false;
			}
			if (cp.kind == ComplexKind.LIST &&
				cp.getArraySize() == 0)
			{
				return false;
			}
			if (!hasNoNestedCollections(cp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An explicit JSONIFY always stays, and TUPLE, UDT, VARIANT and sized LISTs never need it.
	 * Under NORMALIZE the answer is canJsonify. A remaining LIST, SET or MAP is jsonified only
	 * when canJsonify holds and it nests another collection.
	 */
	private boolean needsJsonify(boolean canJsonify) {
		if (this.flattenMode == ComplexTypeAction.JSONIFY) {
			return true;
		}

		// Simple and semi-complex types that can/must be pushed through
		if (this.kind == ComplexKind.TUPLE ||
			this.kind == ComplexKind.UDT ||
			this.kind == ComplexKind.VARIANT)
		{
			return false;
		}

		// XXX true for all other array types?
		if (this.kind == ComplexKind.LIST && getArraySize() > 0) {
			return false;
		}

		// Only completely NORMALIZE
		if (this.flattenMode == ComplexTypeAction.NORMALIZE) {
			return canJsonify;
		}

		// That leaves MAP, SET, and LIST.
		assert(this.kind == ComplexKind.LIST ||
			this.kind == ComplexKind.SET ||
			this.kind == ComplexKind.MAP
		): "Must be non-flattenable complex type here";

		// Example: with canJsonify, a MAP whose value is a SET gives true, while a SET of simple
		// values gives false.
		return canJsonify? !hasNoNestedCollections(this): false;
	}

	/**
	 * Resolves the action for this field once and caches it.
	 */
	protected ComplexTypeAction resolveMode(boolean canJsonify) {
		// The cached result ignores canJsonify, so a later call with the other flag gets the first
		// answer until setFlattenMode resets it.
		if (this.modeResolved) {
			return this.flattenMode;
		}
		if (this.flattenMode == null) {
			// Defaults

			switch (this.kind) {
			case LIST:
				// Could be flattenable
				if (this.flattenDepth == 0) {
					// With no depth, a LIST unwinds when it is the only collection in its
					// container and its position allows it; otherwise it is normalized.
					// setFlattenMode stores the array size as depth and also clears modeResolved.
					setFlattenMode(canUnwind(true)?
						ComplexTypeAction.UNWIND: ComplexTypeAction.NORMALIZE,
						getArraySize()
					);
				} else {
					// The specific depth is set in flattenDepth
					this.flattenMode = ComplexTypeAction.FLATTEN;
				}
				// A FLATTEN with depth 0 or less raises error 9280; for example, a depth of -1
				// takes the else branch above and fails here.
				if (this.flattenMode == ComplexTypeAction.FLATTEN &&
					this.flattenDepth <= 0)
				{
					throw ErrorFactory.create(9280, new Object[] {
						"Field '" + getQualifiedName() + "' cannot be flattened"
					});
				}
				break;

			// SET and MAP get the same unwind-or-normalize choice as an unsized LIST, but never
			// FLATTEN.
			case SET:
			case MAP:
				// Not flattenable.
				this.flattenMode = canUnwind(true)?
					ComplexTypeAction.UNWIND: ComplexTypeAction.NORMALIZE;
				break;

			case TUPLE:
			case UDT:
			case VARIANT:
				this.flattenMode = ComplexTypeAction.FLATTEN;
				break;

			default:
				this.flattenMode = ComplexTypeAction.JSONIFY;
				break;
			}
		} else if (this.kind == ComplexKind.UDT &&
			this.complexParent != null &&
			this.complexParent.flattenMode == ComplexTypeAction.NORMALIZE &&
			this.flattenMode == ComplexTypeAction.NORMALIZE)
		{
			// A UDT explicitly set to NORMALIZE, under a parent also set to NORMALIZE, is
			// flattened instead when it is a MAP's value (member 1) or a LIST's element.
			if (this.complexParent.kind == ComplexKind.MAP && this.complexParent.getMember(1) == this) {
				this.flattenMode = ComplexTypeAction.FLATTEN;
			} else if (this.complexParent.kind == ComplexKind.LIST) {
				this.flattenMode = ComplexTypeAction.FLATTEN;
			}
		} else if (this.flattenMode == ComplexTypeAction.UNWIND) {
			// An explicit UNWIND is checked only by position, since serializable is false and the
			// single-collection count is skipped.
			if (!canUnwind(false)) {
				throw ErrorFactory.create(9280, new Object[] {
					"Field [" + getQualifiedName() + "] cannot be unwound"
				});
			}
		}

		// Must be set to JSONIFY independent of defaults or user-preference
		if (needsJsonify(canJsonify)) {
			this.flattenMode = ComplexTypeAction.JSONIFY;
		}

		this.modeResolved = true;
		return this.flattenMode;
	}

	/**
	 * @return if we can unwind the given member of a VARIANT, RECORD, or
	 * TUPLE belonging to the given RECORD object.
	 */
	private boolean canUnwind(boolean serializable) {
		// With serializable set, the container must hold exactly one collection, counted through
		// nested TUPLE, UDT and VARIANT members; zero, two or more, or an uncountable container
		// (-1) all refuse.
		if (serializable && countCollections(getContainer(), 0) != 1) {
			return false;
		}

		if (getContainer() == getEntity()) {
			return true;
		}

		ComplexField vifCandidate = this, vif = this.complexParent;
		// Walks up through TUPLE, UDT, VARIANT and flattened LIST ancestors. The first other
		// ancestor decides: a LIST allows, a SET refuses, and a MAP refuses only when the path
		// came through its key (member 0). Reaching the top allows.
		while (vif != null) {
			if (vif.kind == ComplexKind.TUPLE ||
				vif.kind == ComplexKind.VARIANT ||
				vif.kind == ComplexKind.UDT ||
				vif.kind == ComplexKind.LIST && vif.flattenMode == ComplexTypeAction.FLATTEN)
			{
				vifCandidate = vif; vif = vif.complexParent;
				continue;
			} else if (vif.kind == ComplexKind.LIST) {
				return true;
			} else if (vif.kind == ComplexKind.SET) {
				return false;
			} else if (vif.kind == ComplexKind.MAP) {
				if (vif.members.get(0) == vifCandidate) {
					return false;
				}
				return true;
			} else {
				// Ignore: NORMALIZE, JSONIFY, flattenable array of non-complex
				// type
				break;
			}
		}
		return true;
	}

	/**
	 * @return The number of collections contained directly in the given VIF
	 * parent or -1 if parent not serializable anyway.
	 */
	private int countCollections(FieldContainer vifParent, int nParent) {
		// In a MAP the first member is the key and is skipped; members that already carry a
		// non-negative pathIndex are skipped too.
		boolean hasKey = vifParent instanceof ComplexField &&
			((ComplexField)vifParent).kind == ComplexKind.MAP;
		int nKey = hasKey? 1: 0;
		int nEntry = -1;

		for (MetaField child2 : vifParent.getMemberList()) {
			++nEntry;
			if (child2.pathIndex >= 0 || nEntry == 0 && nKey != 0) {
				continue;
			}

			if (child2.isSimple()) {
				// A simple member that is not skipped makes the whole container uncountable,
				// reported as -1.
				return -1;
			}
			ComplexField child = (ComplexField)child2;

			// Normalisierbare oder JSON-fizierte Arrays sind keine Collections
			if (child.getArraySize() > 0 || child.flattenMode == ComplexTypeAction.JSONIFY) {
				continue;
			}

			switch (child.kind) {
			case LIST:
			case SET:
			case MAP:
				++ nParent;
				break;

			case TUPLE:
			case UDT:
			case VARIANT:
				// Structured members are counted recursively with the running total; for example,
				// a TUPLE holding one LIST and one SET adds 2.
				nParent = countCollections(child, nParent);
				if (nParent == -1) {
					return -1;
				}
			}
			// Stops once more than one collection is found, since canUnwind only tests for exactly
			// 1.
			if (nParent > 1) {
				break;
			}
		}
		return nParent;
	}

	public int getFlattenDepth() {
		return this.flattenDepth;
	}

	/**
	 * Copy constructor. Does not copy members.
	 */
	protected ComplexField(ComplexField src) {
		super(src.entity);

		this.arraySize = src.arraySize;
		this._flags = src._flags;
		this.label = src.label;
		this.remark = src.remark;
		this.nativeTypeName = src.nativeTypeName;

		// Parent and path are shared with the source; copyInto replaces the path afterwards.
		this.complexParent = src.complexParent;
		this.path = src.path;
		this.pathIndex = src.pathIndex;
		this.kind = src.kind;
		this.members = new ArrayList<MetaField>();
		this.membersByName = new HashMap<String, MetaField>();
	}

	protected ComplexField copyWithName(Map<MetadataBase, String> binder, boolean nameOnly, int pathIndex) {
		final ComplexField sub = new ComplexField(this);
		return copyInto(sub, binder, nameOnly, pathIndex);
	}

	/**
	 * pathIndex 0 keeps the source path, while any other value builds a new path under the
	 * parent's path and so needs a complex parent. With nameOnly the copy gets an empty name
	 * before assignName, which is passed no map. Each copy is recorded in binder with its name,
	 * and members are copied recursively with index 0, their paths rebased onto the copy's path.
	 */
	protected final ComplexField copyInto(ComplexField sub, Map<MetadataBase, String> binder, boolean nameOnly, int pathIndex) {
		// Path of the copy
		sub.path = pathIndex == 0? this.path: new MetaPath(this.complexParent.getPath(), pathIndex, this.kind.getCode());

		if (nameOnly) {
			sub.name = "";
			assignName(sub, null);
		} else {
			sub.name = this.name;
		}
		binder.put(sub, sub.name);

		for (MetaField subMember: members) {
			final MetaField copy = subMember.copy(binder, false, 0);
			copy.complexParent = this;
			copy.path = new MetaPath(this.path, sub.path, copy.path);
			sub.addMember(copy);
		}
		return sub;
	}

	@Override
	public MetaObject getEntity() {
		return this.entity;
	}

	@Override
	public void addMember(MetaField field)
	{
		// Members inherit this field's sequence. validate runs after the add, so an over-full SET
		// or MAP throws error 9281.
		field.setContainer(this);
		field.setSequence(this.getSequence());
		members.add(field);
		assignName(field, this.membersByName);
		validate();
	}

	public int getArraySize()
	{
		return arraySize;
	}

	public void setMembers(ArrayList<MetaField> members)
	{
		// Both the list and the name map are cleared before re-adding, so the two stay in step.
		this.members.clear();
		this.membersByName.clear();
		addMembers(members);
	}

	@Override
	public void addMembers(ArrayList<MetaField> list)
	{
		this.members.ensureCapacity(this.members.size() + list.size());

		for (MetaField field : list) {
			field.setContainer(this);
			field.setSequence(this.getSequence());
			assignName(field, this.membersByName);
			this.members.add(field);
		}
		validate();
	}

	private void validate() {
		// Error 9281 carries the kind, the allowed count and the actual count; for example, a MAP
		// with three members gives MAP, 2, 3.
		switch (kind) {
		case SET:
			if (members.size() > 1) {
				throw ErrorFactory.create(9281, new Object[] {
					kind.toString(), 1,  members.size()
				});
			}
			break;

		case MAP:
			if (members.size() > 2) {
				throw ErrorFactory.create(9281, new Object[] {
					kind.toString(), 2, members.size()
				});
			}
			break;
		}
	}

	/**
	 * Only for VARIANTs.
	 *
	 * @param dataType
	 * @return The first member that is "compatible" with the given data-type
	 */
	public MetaField findVariantMember(int dataType) {
		// Simple members match only the simple ordinal and complex ones match their kind code; the
		// first match in member order wins, and non-VARIANTs return null.
		if (kind != ComplexKind.VARIANT) {
			return null;
		}

		for (MetaField mb : members) {
			if (mb.isSimple()) {
				// Ignore size and scale
				if (dataType == DataType2.simpleOrdinal) {
					return mb;
				}
			} else {
				// Only match on kind code
				ComplexField cb = (ComplexField) mb;
				if (dataType == cb.kind.getCode()) {
					return mb;
				}
			}
		}
		return null;
	}

	@Override
	public List<MetaField> getMemberList() {
		return this.members;
	}

	public ArrayList<MetaField> getMembers()
	{
		return this.members;
	}

	public int getMemberCount()
	{
		return members.size();
	}

	public MetaField getMember(int index)
	{
		return members.get(index);
	}

	@Override
	public MetaField getMemberAt(int index)
	{
		return members.get(index);
	}

	@Override
	public void replaceMember(MetaField prev, MetaField next) {
		for (int i=0; i < members.size(); ++i) {
			if (members.get(i) == prev) {
				members.set(i, next);
				// The old entry is removed by prev's name; when no member is identical to prev,
				// nothing changes.
				this.membersByName.remove(prev.name);
				assignName(next, this.membersByName);
				break;
			}
		}
	}

	@Override
	public MetaField getMemberByName(String name) {
		return getMemberByName2(name);
	}

	public MetaField getMemberByName2(String name)
	{
		return membersByName.get(name);
	}

	public String getNativeTypeName()
	{
		return nativeTypeName;
	}

	public void setNativeTypeName(String value)
	{
		this.nativeTypeName = value;
	}

	public ComplexKind getKind() {
		return kind;
	}

	/**
	 * The type of this field as the service spells it, with the types of its members, e.g.
	 * ARRAY[RECORD(a INTEGER,b STRING)]; null when the driver gave none.
	 */
	public String getComplexType() {
		return typeSignature;
	}

	@Override
	protected final void parse(XMLStreamReader in) throws XMLStreamException
	{
		// Bit 0x40 of the flags is cleared before reading; a missing arraySize reads as 0.
		this._flags &= ~0x40;
		this.name = in.getAttributeValue(null, "name");
		this.label = in.getAttributeValue(null, "label");
		this.remark = in.getAttributeValue(null, "remark");
		this.setNullable(getBooleanAttribute(in, null, "nullable", false));
		this.setUnique(getBooleanAttribute(in, null, "unique", false));
		setGenerated(getBooleanAttribute(in, null, "generated", false));
		setComputed(getBooleanAttribute(in, null, "computed", false));
		this.arraySize = getIntAttribute(in, null, "arraySize", 0);
		this.nativeTypeName = in.getAttributeValue(null, "nativeTypeName");

		readExtra(in);

		for (int ev = in.next(); ev != XMLStreamConstants.END_ELEMENT; ev = in.next()) {
			if (ev != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			String name = in.getLocalName();
			// Only Members children are read, with this field passed to the entity's parser as the
			// container.
			if (name.equals("Members")) {
				getEntity().parseFields(in, this);
			}
		}
	}

	protected void readExtra(XMLStreamReader stream) throws XMLStreamException { }

	@Override
	protected void writeXml(XMLStreamWriter out) throws XMLStreamException
	{
		out.writeStartElement("Field");
		out.writeAttribute("name", this.name);
		// The kind is written with a leading asterisk, for example *MAP.
		out.writeAttribute("nativeType", '*' + kind.toString());
		if (arraySize > 0) {
			out.writeAttribute("arraySize", Integer.toString(arraySize));
		}
		if (getNativeTypeName() != null) {
			out.writeAttribute("nativeTypeName", getNativeTypeName());
		}
		if (isNullable()) {
			out.writeAttribute("nullable", "true");
		}
		if (isUnique()) {
			out.writeAttribute("unique", "true");
		}
		if (isGenerated()) {
			out.writeAttribute("generated", "true");
		}
		if (isComputed()) {
			out.writeAttribute("computed", "true");
		}
		if (label != null) {
			out.writeAttribute("label", this.label);
		}
		if (remark != null) {
			out.writeAttribute("remark", this.remark);
		}
		this.writeExtra(out);

		// The Members element is always written, even when empty, and each member writes itself
		// recursively.
		out.writeStartElement("Members");
		for (MetaField child : members) {
			child.writeXml(out);
		}
		out.writeEndElement();
		out.writeEndElement();
	}

	protected void writeExtra(XMLStreamWriter out) throws XMLStreamException {}

	@Override
	protected void assignPaths(RestSession session)
	{
		// Each member without a path gets one step under this field's path: VARIANT and SET
		// members use -1, UDT members their name, and others their position x. So a MAP's key and
		// value get 0 and 1, and x counts members that already had a path.
		int x = 0;
		for (MetaField child : members) {
			int childFlags = child instanceof ComplexField?
				((ComplexField)child).kind.getCode(): DataType2.simpleOrdinal;

			if (child.path == null) {
				switch (kind) {
				case VARIANT:
				case SET:
					child.path = new MetaPath(path, -1, childFlags);
					break;

				case UDT:
					child.path = new MetaPath(path, child.name, childFlags);
					break;

				default:
					child.path = new MetaPath(path, x, childFlags);
					break;
				}
			}
			child.assignPaths(session);
			++ x;
		}
	}

	@Override
	public String toString()
	{
		return getQualifiedName() + " (" + this.kind + ")";
	}

	@Override
	public String getQualifiedName()
	{
		// Entity name, a dot, then the formatted path, or the escaped name before paths are
		// assigned; for example, object orders with name items and no path gives orders.items.
		final StringBuilder b = new StringBuilder();
		if (getEntity().name != null) {
			MetaPath.escapeInto(b, getEntity().name, true);
		}
		b.append('.');
		if (this.path == null) {
			if (this.name != null) {
				MetaPath.escapeInto(b, this.name, true);
			}
		} else {
			this.path.format(b);
		}
		return b.toString();
	}

	@Override
	protected MetaField copy(Map binder, boolean nameOnly, int pathIndex) {
		return copyWithName(binder, nameOnly, pathIndex);
	}
}
