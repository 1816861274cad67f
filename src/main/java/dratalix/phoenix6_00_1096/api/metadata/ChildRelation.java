/*
 * Holds the child side of a parent-child relation between metadata objects, and reads and writes
 * its XML form. parse stores the child's names, an optional complex-field path and one child key
 * path per KeyPart element. It also resolves each parent key field against the owner's entity
 * straight away. resolve runs later and looks up the child package and object by name. It then
 * turns each child key path into a field in keyFields, which the key-part getters read. writeTo
 * needs child to be set, either by resolve or by setChild.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Child end of a relation.
 */
public class ChildRelation extends Relationship
{
	static String footprint = "$Revision$";

	protected boolean cascadeDelete;
	protected String childPackageName, childObjectName;
	protected MetaPath childComplexPath;
	/**
	 * One path per key part, sized by the constructor; entry i names the child field that pairs
	 * with key part i.
	 */
	protected final MetaPath [] childKeyPaths;
	/**
	 * Child fields bound from childKeyPaths by resolve; until then every slot is null, so
	 * getKeyPart and getFirstKeyPart return null.
	 */
	private final AbstractField [] keyFields;
	/**
	 * Either the child entity itself or, when childComplexPath is set, a complex field nested
	 * inside it.
	 */
	private FieldContainer child;

	public ChildRelation(FieldContainer owner, int size) {
		super(owner, size);
		this.childKeyPaths = new MetaPath[size];
		this.keyFields = new AbstractField[size];
	}

	@Override
	protected void parse(XMLStreamReader in) throws XMLStreamException {
		super.parse(in);
		this.childComplexPath = MetaPath.parse(in.getAttributeValue(null, "childComplex"));
		this.childObjectName = MetaPath.unescape(in.getAttributeValue(null, "childObject"));
		this.childPackageName = MetaPath.unescape(in.getAttributeValue(null, "childPackage"));
		this.cascadeDelete = getBooleanAttribute(in, null, "cascadeDelete", false);

		// Get list of KeyPart elements
		for (int ev = in.next(), pi=0; ev != XMLStreamConstants.END_ELEMENT; ev = in.next()) {
			// Any child element other than KeyPart makes require throw. pi counts KeyParts, so the
			// element may hold at most size of them, the length of childKeyPaths. The loop ends at
			// the first END_ELEMENT at this level, which works only because readKeyPart consumes
			// each KeyPart's own end tag.
			if (ev == XMLStreamConstants.START_ELEMENT) {
				in.require(XMLStreamConstants.START_ELEMENT, null, "KeyPart");
				readKeyPart(in, pi++);
			}
		}
	}

	protected void readKeyPart(XMLStreamReader in, int pi) throws XMLStreamException {
		MetaPath path = MetaPath.parse(in.getAttributeValue(null, "path"));
		MetaPath childPath = MetaPath.parse(in.getAttributeValue(null, "childKeyPath"));
		// The parent key field is resolved at once against the owner's entity, while the child key
		// path stays a bare path until resolve binds it.
		keyParts[pi] = (AbstractField)path.resolve(this.owner.getEntity(), false);
		childKeyPaths[pi] = childPath;

		// Advances to the KeyPart's own END_ELEMENT so the caller's loop does not take it for the
		// end of the Child element.
		int ev = in.getEventType();
		while (ev != XMLStreamConstants.END_ELEMENT) {
			ev = in.next();
		}
	}

	@Override
	void writeTo(XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement("Child");
		// Attributes written below follow whatever super.writeTo emits, so under StAX rules that
		// call may only add attributes, not content.
		super.writeTo(out);

		// Names are taken from the bound child, not from childObjectName or childPackageName, so
		// child must be set; childComplex is written only when the child is a complex field.
		out.writeAttribute("childObject", MetaPath.escape(this.child.getEntity().name));
		if (this.child instanceof ComplexField) {
			ComplexField cf = (ComplexField)child;
			out.writeAttribute("childComplex", cf.path.formatCompact());
		}
		out.writeAttribute("childPackage", MetaPath.escape(this.child.getEntity().getMetaPackage().name));
		if (cascadeDelete) {
			out.writeAttribute("cascadeDelete", "true");
		}
		// One empty KeyPart per key part, pairing keyParts[i] with childKeyPaths[i], the shape
		// that parse and readKeyPart read back.
		for (int i=0; i < this.keyParts.length; i++) {
			out.writeEmptyElement("KeyPart");
			out.writeAttribute("path", this.keyParts[i].path.formatCompact());
			out.writeAttribute("childKeyPath", this.childKeyPaths[i].formatCompact());
		}
		out.writeEndElement();
	}

	public ComplexField getComplexChild() {
		return this.child instanceof ComplexField? (ComplexField)this.child: null;
	}

	public MetaObject getChildEntity() {
		return this.child.getEntity();
	}

	public MetaPackage getChildObjectType() {
		return this.child.getEntity().metaPackage;
	}

	public AbstractField getFirstKeyPart() {
		return this.keyFields[0];
	}

	public AbstractField getKeyPart(int index) {
		return this.keyFields[index];
	}

	public boolean isCascadeDelete() {
		return cascadeDelete;
	}

	public void setCascadeDelete(boolean b) {
		this.cascadeDelete = b;
	}

	public void setChildRef(String name, MetaPath complex) {
		this.childComplexPath = complex;
		this.childObjectName = name;
	}

	public void setChildObjectName(String name) {
		// Clearing the complex path makes the next resolve bind the named object itself as child.
		this.childComplexPath = null;
		this.childObjectName = name;
	}

	public void setChildPackageName(String name) {
		this.childPackageName = name;
	}

	public void setChildKeyPath(int index, MetaPath path) {
		this.childKeyPaths[index] = path;
	}

	public void setChildKeyPathName(int index, String name) {
		// Builds a single-step path marked as a simple field, for a key column addressed by name.
		this.childKeyPaths[index] = new MetaPath(name, DataType2.simpleOrdinal);
	}

	public void setChild(FieldContainer child) {
		this.child = child;
	}

	public void setKeyPart(int index, AbstractField key) {
		this.keyFields[index] = key;
	}

	/**
	 * @return false on error.
	 */
	boolean resolve(AbstractConnection c) {
		NativeMetaDatabase database = this.owner.getEntity().getSchema();

		MetaPackage targetPackage;
		// Without a package name the child is looked up in the owner's own package; an unknown
		// package or child makes resolve return false.
		if (this.childPackageName == null) {
			targetPackage = this.owner.getEntity().metaPackage;
		} else {
			targetPackage = database.findPackage(this.childPackageName);
		}
		if (targetPackage == null) {
			return false;
		}
		MetaObject targetEntity;
		if (this.childComplexPath == null) {
			targetEntity = targetPackage.getObjectByName(this.childObjectName);
			this.child = targetEntity;
		} else {
			targetEntity = targetPackage.getObjectByName(this.childObjectName);
			// The complex path walks down from the child object to the nested container that acts
			// as child; a path that does not resolve leaves child null.
			this.child = (FieldContainer)this.childComplexPath.resolve(targetEntity, false);
		}
		if (this.child == null) {
			return false;
		}

		for (int i=0; i < this.childKeyPaths.length; i++) {
			// Key paths are resolved against the child object, not the complex field, even when
			// child is a nested member.
			FieldContainer parent = targetEntity;
			this.keyFields[i] = (AbstractField)this.childKeyPaths[i].resolve(parent, false);
			// A missing key field fails the whole resolve only when canNavigate is set; otherwise
			// the slot stays null and the loop goes on.
			if (this.keyFields[i] == null && canNavigate) {
				return false;
			}
		}
		return true;
	}
}
