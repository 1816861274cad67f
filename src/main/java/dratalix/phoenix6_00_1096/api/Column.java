package dratalix.phoenix6_00_1096.api;

import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.FieldContainer;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetadataBase;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;

/**
 * <p>Column/parameter metadata.</p>
 * <p>This is generated as part of the descriptor for a {@link Table}.</p>
 * <p>The column's data type is described by a {@link TypeInfo}.</p>
 *
 */
public class Column extends AbstractField {
	
	protected final AbstractApiDriver context;

	protected TypeInfo dataType2;

	private String formatting = null;

	private boolean regexCompiled = false;

	private Pattern pattern = null;
	
	/** 
	 * Create a new column instance.
	 * 
	 * @param parent the owning object
	 * @param name the column name
	 * @param dataType the data type name
	 * @param length the length
	 * @param scale the scale
	 */
	public Column(FieldContainer parent, String name, 
			String dataType, long length, int scale) {
		super(parent, dataType);
		// The parent's entity must be a Table, or this cast throws ClassCastException; the column
		// uses the table's context for type lookups.
		this.context = ((Table) parent.getEntity()).getContext();
		setName(name);
		configure(dataType, length, scale);
	}
	
	/**
	 * Create a new column instance.
	 * 
	 * @param parent the owning object
	 * @param base the data type name
	 */
	public Column(FieldContainer parent, String base) {
		super(parent, base);
		this.context = ((Table) parent.getEntity()).getContext();
		// The base type fixes precision, length and scale, and length always mirrors precision
		// here.
		dataType2 = context.getTypes().getType(base);
		this.dataType = dataType2.getBaseType();
		this.precision = this.dataType.getPrecision();
		this.length = precision;
		this.scale = this.dataType.getScale();
	}
		
	/**
	 * The compiled pattern and its cached state are copied. If none was compiled yet, the copy
	 * derives its pattern lazily from the copied formatting the first time getPattern runs.
	 */
	protected Column(Table table, Column other) {
		super(table, other);
		this.context = table.getContext();
		this.dataType2 = other.dataType2;
		this.formatting = other.formatting;
		this.regexCompiled = other.regexCompiled;
		this.pattern = other.pattern;
		this.details = other.details;
	}

	protected Column copyWith(Map<MetadataBase, String> subs, boolean full, int depth) {
		return (Column) registerCopy(new Column((Table) entity, this), subs, full, depth);
	}

	public void configure(String dataType, long length, int scale) {
		// check if custom size matters
		this.dataType2 = context.getTypes().getType(dataType);
		// Only sizing kinds 1 and 2 honour the caller's length and scale; every other kind falls
		// back to the named type's own precision and scale.
		switch (this.dataType2.getSizing()) {
		case 1:
		case 2:
			this.precision = (int) length;
			this.scale = scale;
			this.length = precision;
			break;
		default:
			this.precision = this.dataType2.getPrecision();
			this.scale = this.dataType2.getScale();
			this.length = precision;
		}
		// dynamically extend if necessary
		if (this.dataType == null || this.dataType2.getPrecision() != precision || this.dataType2.getScale() != this.scale) {
			this.dataType2 = this.context.getTypes().createType(this.dataType2.getKind(),
					this.dataType2.getKind(), Long.valueOf(precision), this.scale,
					this.dataType2.getProperties());
		}
		// dataType is refreshed from the final type, so it always matches dataType2.
		this.dataType = dataType2.getBaseType();
	}

	@Override
	public boolean isEquivalentTo(AbstractField other) {
		if (!super.isEquivalentTo(other)) {
			return false;
		}
		if (!(other instanceof Column)) {
			return false;
		}
		Column that = (Column) other;
		// Beyond the inherited checks, only formatting is compared; a pattern set through setRegex
		// does not affect equivalence.
		return equalsNullSafe(formatting, that.formatting);
	}
	
	@Override
	public int getKind() {
		return dataType2.getKind();
	}
	
	/**
	 * Return the column type information.
	 * 
	 * @return the {@link TypeInfo}
	 */
	public TypeInfo getType() {
		return dataType2;
	}

	/**
	 * Return the current context.
	 * 
	 * @return the current {@link AbstractApiDriver}
	 */
	public final AbstractApiDriver getContext() {
		return context;
	}

	@Override
	protected void writeExtra(XMLStreamWriter stream) throws XMLStreamException {
		super.writeExtra(stream);
		if (isDeleteFlag()) {
			stream.writeAttribute("deleteFlag", "true");
		}
		if (isTimestamp()) {
			stream.writeAttribute("timestamp", "true");
		}
		if (isNotKey()) {
			stream.writeAttribute("notKey", "true");
		}
		if (formatting != null) {
			stream.writeAttribute("formatting", formatting);
		}
		if (pattern != null) {
			stream.writeAttribute("regex", pattern.pattern());
		}
	}

    @Override
    protected void writeLengthAttributes(XMLStreamWriter stream, AbstractField baseline) throws XMLStreamException {
		// Sizing 1 writes precision and sizing 2 writes length, each with scale. Only values that
		// differ from the baseline are written, and other sizing kinds write nothing.
		switch (dataType2.getSizing()) {
		case 1:
			if (this.precision != baseline.getPrecision()) {
				stream.writeAttribute("precision", Integer.toString(precision));
			}
			if (this.scale != baseline.getScale()) {
				stream.writeAttribute("scale", Integer.toString(scale));
			}
			break;
		case 2:
			if (this.length != baseline.getLength()) {
				stream.writeAttribute("length", Integer.toString(length));
			}
			if (this.scale != baseline.getScale()) {
				stream.writeAttribute("scale", Integer.toString(scale));
			}
		}
    }

	@Override
	protected void readExtra(XMLStreamReader stream) throws XMLStreamException {
		super.readExtra(stream);
		setTimestamp(getBooleanAttribute(stream, null, "timestamp", false));
		setDeleteFlag(getBooleanAttribute(stream, null, "deleteFlag", false));
		setNotKey(getBooleanAttribute(stream, null, "notKey", false));
		this.setFormatting(stream.getAttributeValue(null, "formatting"));
		// An explicit regex attribute marks the pattern as compiled, so getPattern will not derive
		// one from a "~" formatting.
		String src = stream.getAttributeValue(null, "regex");
		if (src != null) {
			regexCompiled = true;
			pattern = Pattern.compile(src);
		}
	}

	public boolean isDeleteFlag() {
		// Each flag owns a single bit of _flags. The setters clear that bit and then set it,
		// leaving all other bits untouched.
		return (_flags & 0x4000) != 0;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this._flags = (this._flags & ~0x4000) | (deleteFlag ? 0x4000 : 0);
	}

	public boolean isTimestamp() {
		return (_flags & 0x2000) != 0;
	}

	public void setTimestamp(boolean timestamp) {
		this._flags = (this._flags & ~0x2000) | (timestamp ? 0x2000 : 0);
	}

	/**
	 * Configure the column's optional formatting/conversion mask.
	 */
	public void setFormatting(String formatting) {
		// The cached pattern is not reset here. Once getPattern or setRegex has run, a new
		// formatting no longer changes the pattern.
		this.formatting = TypeInfo.normalizeFormatting(formatting);
	}

	/**
	 * Return the column's optional formatting/conversion mask.
	 */
	public String getFormatting() {
		return this.formatting;
	}

	/**
	 * Configure the input validation regular expression for the column.
	 * 
	 * @param pattern the regular expression
	 */
	public void setRegex(String pattern) {
		// Setting the compiled flag first means a "~" formatting is never consulted afterwards.
		regexCompiled = true;
		this.pattern = Pattern.compile(pattern);
	}

	/**
	 * Return the validation regular expression for the column.
	 */
	public String getRegexSource() {
		Pattern pattern = getPattern();
		return pattern == null ? null : pattern.pattern();
	}

	/**
	 * Return a cached compiled regular expression for this column or null if
	 * none exists.
	 * 
	 * @return the validation regular expression
	 */
	public Pattern getPattern() {
		// The pattern is derived once. A formatting that starts with "~" holds a regex after the
		// tilde, e.g. "~[0-9]+" yields [0-9]+. A null result is cached too.
		if (!regexCompiled) {
			if (formatting != null && formatting.startsWith("~")) {
				pattern = Pattern.compile(formatting.substring(1));
			} else {
				pattern = null;
			}
			regexCompiled = true;
		}
		return pattern;
	}

	/**
	 * Configure the column as required.
	 * 
	 * @param required <b>true</b> if value must be provided or <b>false</b> if
	 * this is optional
	 */
	public void setRequired(boolean required) {
		// Required, unique, indexed and notKey use bits 0x2000000, 0x4000000, 0x8000000 and
		// 0x400000 respectively.
		this._flags = (this._flags & ~0x2000000) | (required ? 0x2000000 : 0);
	}

	/**
	 * Return whether this column is required.
	 */
	public boolean isRequired() {
		return (_flags & 0x2000000) != 0;
	}

	/**
	 * Configure the column as unique.
	 * 
	 * @param unique <b>true</b> if value must be unique
	 */
	public void setUnique(boolean unique) {
		this._flags = (this._flags & ~0x4000000) | (unique ? 0x4000000 : 0);
	}

	/**
	 * Return whether this column is unique
	 */
	public boolean isUnique2() {
		return (_flags & 0x4000000) != 0;
	}

	/**
	 * Configure the column as indexed.
	 * 
	 * @param indexed <b>true</b> if the table is indexed on the column
	 */
	public void setIndexed(boolean indexed) {
		this._flags = (this._flags & ~0x8000000) | (indexed ? 0x8000000 : 0);
	}

	/**
	 * Return whether this column is indexed
	 */
	public boolean isIndexed() {
		return (_flags & 0x8000000) != 0;
	}

	/**
	 * Configure the column as not part of a PRIMARY KEY.
	 * 
	 * @param notKey <b>true</b> to not treat this as part of a primary key
	 */
	public void setNotKey(boolean notKey) {
		this._flags = (this._flags & ~0x400000) | (notKey ? 0x400000 : 0);
	}

	/**
	 * Return whether this column is not part of a primary key.
	 */
	public boolean isNotKey() {
		return (_flags & 0x400000) != 0;
	}

	@Override
	protected MetaField copy(Map subs, boolean full, int depth) {
		return copyWith(subs, full, depth);
	}
}
