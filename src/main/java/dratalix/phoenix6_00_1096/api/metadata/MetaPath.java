package dratalix.phoenix6_00_1096.api.metadata;

import java.util.Iterator;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Immutable class that represents the path within a table to the various "nest"
 * levels of a list, map, or other complex type; if the field is simple, contains a single element name.
 */
public class MetaPath implements Cloneable, Comparable
{
	/**
	 * Encoded path. It begins with a length-prefixed name and holds varint type codes, optional
	 * varint indexes and further names. A path parsed by parse() always ends with a type. Every
	 * method reads this layout, and the cached hash depends on it, so it must not change after
	 * construction.
	 */
	private final byte[] bytes;
	private final int _hash;
	/**
	 * Not final because the byte-array constructor fills levels and type from computeLevels().
	 */
	private short levels;
	private short type;
	
    /**
     * Construct a new path that represents a top-level field, a direct
     * column of a Table.
     * @param name The name of the simple-typed column or the outer
     * list, map, or other complex type. Must not be null or empty.
     * @param dt The Phoenix data type of this top-level field.
     */
    public MetaPath(final String name, final int dt)
    {
        if(name == null || name.length() == 0) {
            throw new IllegalArgumentException("Cannot have null or empty path element");
        }
        // Layout: varint name length, the name bytes, then the varint type code.
        this.bytes = encodeAppend(appendString(null, name), dt);
        this._hash = this.computeHash();
        // A map counts as two levels here and in computeLevels().
        this.levels = (short)(dt == DataType2.mapOrdinal ? 2 : 1);
        this.type = (short)dt;
    }

    /**
     * Construct a new path that extends another by a named element.
     * @param parent The the parent path, such as the path of a list field.
     * @param name The name of this field; must not be null or empty.
     * @param dt The Phoenix data type code for this field as represented in
     * the parent MetaPath.
     */
    public MetaPath(final MetaPath parent, final String name, final int dt)
    {
        if(name == null || name.length() == 0) {
            throw new IllegalArgumentException("Cannot have null or empty path element");
        }
        this.bytes = encodeAppend(appendString(parent.bytes, name), dt);
        this._hash = this.computeHash();
        this.levels = (short)(parent.levels + (dt == DataType2.mapOrdinal ? 2 : 1));
        this.type = (short)dt;
    }

    /**
     * Construct a new path that extends another by an optional index and a type.
     * @param parent The parent path (such as the path of a list field).
     * @param index If zero or positive, the index of this item in a list field;
     * if negative, no index is stored.
     * @param dt The Phoenix data type code for this field as represented in
     * the parent MetaPath.
     */
    public MetaPath(final MetaPath parent, final int index, final int dt)
    {
        byte[] rest = parent.bytes;
        // A negative index appends nothing, so only the type follows the parent bytes.
        if(index >= 0) {
            rest = encodeAppend(parent.bytes, index);
        }
        this.bytes = encodeAppend(rest, dt);
        this._hash = this.computeHash();
        this.levels = (short)(parent.levels + (dt == DataType2.mapOrdinal ? 2 : 1));
        this.type = (short)dt;
    }

    /**
     * Construct a new path by replacing the prefix oldp of tp with newp.
     * @param oldp The old prefix that is being replaced, not null.
     * @param newp The new prefix being substituted for that old prefix, not null.
     * @param tp The MetaPath containing oldp, not null.
     */
    public MetaPath(final MetaPath oldp, final MetaPath newp, final MetaPath tp)
    {
        // Assumes tp begins with oldp; this is not checked. Example: tp 10 bytes, oldp 4, newp 6
        // gives 6 + (10 - 4) = 12 bytes.
        int nn = tp.bytes.length - oldp.bytes.length + newp.bytes.length;
        this.bytes = new byte[nn];
        System.arraycopy(newp.bytes, 0, this.bytes, 0, newp.bytes.length);
        System.arraycopy(tp.bytes, oldp.bytes.length, this.bytes, newp.bytes.length, tp.bytes.length - oldp.bytes.length);
        this._hash = this.computeHash();
        // Levels and type are recomputed from the new bytes.
        this.computeLevels();
    }
    
    /**
     * Used by parse(); levels and type are derived from the bytes.
     */
    private MetaPath(final byte[] bytes)
    {
        this.bytes = bytes;
        this._hash = this.computeHash();
        this.computeLevels();
    }
    
    /**
     * Used by copy(); the copy shares the immutable bytes but is a distinct instance.
     */
    private MetaPath(MetaPath orig)
    {
        // The array is shared, so the copy is equal to the original but not identical to it.
        this.bytes = orig.bytes;
        this._hash = orig._hash;
        this.levels = orig.levels;
        this.type = orig.type;
    }
    
    /**
     * Returns the internal array. Callers must not modify it, or equals, ordering and the cached
     * hash go out of step.
     */
    public byte[] getBytes() {
        return this.bytes;
    }
    
    /**
     * Create a human-readable string representation of this MetaPath suitable for debugging;
     * includes the names of each type represented in the MetaPath and quotes each name.
     * Escapes "/", "\", "{", "}", the double quote, control and non-ASCII characters
     * in each name, except "\u00ab" and "\u00bb".
     * @return A string representation of this table field path; never null.
     */
    @Override
    public String toString() {
        // Legible form, with quoted names and type names. formatCompact() writes the form that
        // parse() reads.
        return MetaPath.render(new StringBuilder(), this.bytes, true);
    }
    
    public String format(StringBuilder sb) {
        if(sb == null) sb = new StringBuilder();
        return MetaPath.render(sb, this.bytes, true);
    }
    
    /**
     * Return the number of levels represented in this path; a map counts
     * as two levels.
     * @return The number of levels represented in this path.
     */
    public int getNumLevels() {
        return this.levels;
    }
    
    /**
     * Gets the Phoenix type of the last entry of this MetaPath.
     * @return The type of this MetaPath.
     */
    public int getType()
    {
        return this.type;
    }
    
    private static String render(StringBuilder sb, final byte[] bytes, boolean legibleTypes)
    {
        int i = 0;
        // State 1 is a, so rendering starts with a name.
        int state = 1;
        // b reads a type code, a reads a name, dt reads an index.
        final int b = 0, a = 1, dt = 2;
        while(i < bytes.length) {
            switch(state) {
            case a:
                String na=new String(readBytes(bytes,i),StringUtils.CHARSET);
                i+=elementSize(bytes,i);
                if(legibleTypes) sb.append('"');
                if(containsEscapable(na,legibleTypes)) {
                    appendEscaped(sb,na,legibleTypes);
                } else {
                    sb.append(na);
                }
                if(legibleTypes) sb.append('"');
                state = b;
                break;
            case b:
                sb.append('/');
                int type = readVarint(bytes,i);
                i+=varintLength(bytes,i);
                // The type code indexes DataType2.values() directly, so it must be within that
                // range.
                char typeChar = DataType2.values()[type].getTypeChar();
                if(legibleTypes) {
                    sb.append(DataType2.values()[type]);
                } else {
                    // A digit type character would be read back as a number,
                    // so write the numeric type code instead.
                    if(typeChar >= '0' && typeChar <= '9') {
                        sb.append(type);
                    } else {
                        sb.append(typeChar);
                    }
                }
                // Lists, maps and tuples are followed by an index; sets, positions
                // and variants by another type; everything else by a name.
                if(type == DataType2.listOrdinal || type == DataType2.mapOrdinal || type == DataType2.tupleOrdinal) {
                    state = dt;
                } else if(type == DataType2.setOrdinal || type == DataType2.positionOrdinal || type == DataType2.variantOrdinal) {
                    state = b;
                } else {
                    state = a;
                }
                break;
            case dt:
                // The legible form writes "(3)". The compact form writes "3", or nothing for 0,
                // which parseBytes reads back as 0.
                int index = readVarint(bytes,i);
                i+=varintLength(bytes,i);
                if(legibleTypes) sb.append('(');
                // The compact form omits a zero index.
                if(legibleTypes || index > 0) sb.append(index);
                if(legibleTypes) sb.append(')');
                state = b;
                break;
            }
        }
        return sb.toString();
    }
    
    private static boolean containsEscapable(CharSequence chars, boolean legibleTypes)
    {
        final int len = chars.length();
        for(int i = 0;i < len;++i) {
            if(MetaPath.isEscapable(chars.charAt(i), legibleTypes)) return true;
        }
        return false;
    }
    
    private static boolean isEscapable(final char ch, boolean legibleTypes)
    {
        switch(ch) {
        case '/':
        case '\\':
        case '{':
        case '}':
            return true;
        // These two characters are left as they are even though they are above 0x7e.
        case '\u00ab':
        case '\u00bb':
            return false;
        // A quote is escaped only in the legible form, where names are wrapped in quotes.
        case '"':
            return legibleTypes;
        default:
            // This covers space, control characters, DEL (0x7f) and everything outside printable
            // ASCII.
            return ch <= 0x20 || ch > 0x7e;
        }
    }
    
    /**
     * Appending escaped text to a string buffer; escape non-ASCII and other characters.
     * Returns true if and only if any character in the string had to be replaced.
     * @param sb The buffer to receive the escaped characters.
     * @param chars The characters to escape.
     * @return False if the input characters matched the output characters; true if anything
     * was escaped or replaced.
     */
    private static boolean appendEscaped(StringBuilder sb, CharSequence chars, boolean legibleTypes)
    {
        // The result lets escape() return the input unchanged when nothing was replaced.
        boolean changed = false;
        final int len = chars.length();
        for(int i = 0;i < len;++i) {
            final char ch = chars.charAt(i);
            if(MetaPath.isEscapable(ch, legibleTypes)) {
                MetaPath.appendUnicodeEscape(sb, ch);
                changed = true;
            } else {
                sb.append(ch);
            }
        }
        return changed;
    }
    
    /**
     * Uses the compact rules, so a double quote is not escaped.
     */
    public static String escape(CharSequence chars)
    {
    	StringBuilder sb = new StringBuilder();
    	if(MetaPath.appendEscaped(sb, chars, false)) {
    		return sb.toString();
    	}
    	return chars.toString();
    }
    
    public static StringBuilder escapeInto(StringBuilder sb, CharSequence chars, boolean legibleTypes)
    {
    	MetaPath.appendEscaped(sb, chars, legibleTypes);
    	return sb;
    }
    
    /**
     * Return a String after unescaping characters escaped with escape() and putting in
     * the Unicode characters. null is returned when the input is null; the empty string
     * when the input is the empty string.
     */
    public static String unescape(CharSequence chars)
    {
        // Only backslash-u escapes with four uppercase hex digits are accepted, matching
        // appendUnicodeEscape; lowercase hex throws in hexDigit.
        if(chars == null) return null;
        if(chars.length() == 0) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while(i < chars.length()) {
            char ch = chars.charAt(i++);
            if(ch == '\\') {
                ch = chars.charAt(i++);
                if(ch != 'u') {
                    throw new IllegalArgumentException("Character at offset " + (i - 1) + " in MetaPath is not 'u'");
                }
                // At this point i is just past the 'u', and four hex digits must follow.
                if(i + 4 > chars.length()) {
                    throw new IllegalArgumentException("Not enough characters at end of string to satisfy Unicode escape sequence");
                }
                // Example: hex digits 0,0,E,9 give 0x00E9.
                ch = (char)(  MetaPath.hexDigit(chars, i++)*0x1000
                			| MetaPath.hexDigit(chars, i++)*0x100
                			| MetaPath.hexDigit(chars, i++)*0x10
                			| MetaPath.hexDigit(chars, i++));
            }
            sb.append(ch);
        }
        return sb.toString();
    }
    
    /**
     * Joins the names stored in this MetaPath with the given delimiter character,
     * leaving out types and indexes. It does not escape any characters.
     * 
     * @param separ The character to use as a separator between elements.
     * @return The names of this MetaPath joined by the separator.
     */
    public String join(char separ)
    {
    	// Starts at a name; types and indexes are skipped.
    	final int b = 0, a = 1, dt = 2;
    	StringBuilder sb = new StringBuilder();
    	int i = 0, state = a;
    	while(i < this.bytes.length) {
    		switch(state) {
    		case a:
    			String na=new String(readBytes(this.bytes,i),StringUtils.CHARSET);
    			i+=elementSize(this.bytes,i);
    			if(sb.length() > 0) sb.append(separ);
    			sb.append(na);
    			state = b;
    			break;
    		case b:
    			int type = readVarint(this.bytes,i);
    			i+=varintLength(this.bytes,i);
        		if(type == DataType2.listOrdinal || type == DataType2.mapOrdinal || type == DataType2.tupleOrdinal) {
        			state = dt;
        		} else if(type == DataType2.setOrdinal || type == DataType2.positionOrdinal || type == DataType2.variantOrdinal) {
        			state = b;
        		} else {
        			state = a;
        		}
        		break;
        	case dt:
        		// The index is skipped without being read.
        		i+=varintLength(this.bytes,i);
        		state = b;
        		break;
        	}
    	}
    	return sb.toString();
    }

    /**
     * The last name of this MetaPath, e.g. "c" for a/b/c.
     */
    public String getLeafName()
    {
    	String names = join('\0');
    	return names.substring(names.lastIndexOf('\0') + 1);
    }
    
    /**
     * Reads the compact form written by formatCompact(): unquoted names with escapes decoded, each
     * followed by "/" and a type, and an index after list, map and tuple types.
     */
    private static byte[] parseBytes(CharSequence chars)
    {
        byte[] bytes = null;
        int i = 0;
        final int b = 0, a = 1, dt = 2;
        int state = a;
        boolean afterType = false;
        StringBuilder sb = new StringBuilder(chars.length());
        while(i < chars.length()) {
            switch(state) {
            case a:
                sb.setLength(0);
                // A name ends at the first literal "/"; a slash inside a name is escaped, so it
                // never ends the name early.
                while(i < chars.length() && chars.charAt(i) != '/') {
                    char ch = chars.charAt(i++);
                    if(ch == '\\') {
                        ch = chars.charAt(i++);
                        if(ch != 'u') {
                            throw new IllegalArgumentException("Character at offset " + i + " in MetaPath is not 'u'");
                        }
                        if(i + 4 > chars.length()) {
                            throw new IllegalArgumentException("Not enough characters at end of string to satisfy Unicode escape sequence");
                        }
                        ch = (char)(  MetaPath.hexDigit(chars, i++)*0x1000
                        			| MetaPath.hexDigit(chars, i++)*0x100
                        			| MetaPath.hexDigit(chars, i++)*0x10
                        			| MetaPath.hexDigit(chars, i++));
                    }
                    sb.append(ch);
                }
                bytes = appendString(bytes, sb);
                state = b;
                afterType = false;
                break;
            case b:
                if(chars.charAt(i) != '/') {
                    throw new IllegalArgumentException("Character at offset " + i + " in MetaPath is not slash; MetaPath serialization is malformed");
                }
                ++i;
                int code = 0;
                boolean firstChar = true;
                while(i < chars.length()) {
                	char ch = chars.charAt(i);
                    // Digits build a decimal type code, for example "/12" gives 12. A letter is
                    // taken only as the first character.
                    if(ch >= '0' && ch <= '9') {
                        code *= 10;
                        code += ch - '0';
                        i++;
                        firstChar = false;
                    } else if(firstChar) {
                        switch(ch) {
                        case 'U': code = DataType2.udtOrdinal; ++i; break;
                        case 'L': code = DataType2.listOrdinal; ++i; break;
                        case 'M': code = DataType2.mapOrdinal; ++i; break;
                        case '*': code = DataType2.simpleOrdinal;  ++i; break;
                        case 'T': code = DataType2.tupleOrdinal; ++i; break;
                        case 'V': code = DataType2.variantOrdinal; ++i; break;
                        case 'S': code = DataType2.setOrdinal; ++i; break;
                        case 'P': code = DataType2.positionOrdinal; ++i; break;
                        // Any other first character is consumed and leaves the code at 0.
                        default: ++i; break;
                        }
                        // Letter codes are exactly one character long.
                        break;
                    } else {
                        break;
                    }
                }
                bytes = encodeAppend(bytes, code);
                // Lists, maps and tuples are followed by an index; sets, positions
                // and variants by another type; everything else by a name.
                if(code == DataType2.listOrdinal || code == DataType2.mapOrdinal || code == DataType2.tupleOrdinal) {
                    state = dt;
                } else if(code == DataType2.setOrdinal || code == DataType2.positionOrdinal || code == DataType2.variantOrdinal) {
                    state = b;
                } else {
                    state = a;
                }
                afterType = true;
                break;
            case dt:
                int index = 0;
                // An index with no digits is stored as 0.
                for(;i < chars.length();++i) {
                    char ch = chars.charAt(i);
                    if(ch >= '0' && ch <= '9') {
                        index *= 10;
                        index += ch - '0';
                    } else {
                        break;
                    }
                }
                bytes = encodeAppend(bytes, index);
                state = b;
                afterType = false;
                break;
            }
        }
        // Empty input, or input ending after a name or an index, leaves afterType false.
        if(!afterType) {
            throw new IllegalArgumentException("Path must end with a type");
        }
        return bytes;
    }
    
    private static int hexDigit(CharSequence s,int i) {
    	char ch=s.charAt(i);
    	if(ch>='0'&&ch<='9')return ch-'0';
    	if(ch>='A'&&ch<='F')return 10+ch-'A';
    	throw new IllegalArgumentException("Character at "+i+" is not a hex character but is "+(int)ch);
    }
    
    // Hex digits for the four-digit Unicode escapes.
    private static final String HEXES = "0123456789ABCDEF";
    
    private static void appendUnicodeEscape(StringBuilder sb, final char ch)
    {
        // Writes four hex digits from bits 12 down to 0. Example: 0xE9 is written with the digits
        // 00E9.
        int shiftv = 16;
        sb.append("\\u");
        while(shiftv > 0) {
            shiftv -= 4;
            sb.append(MetaPath.HEXES.charAt((ch >> shiftv) & 0xf));
        }
    }
    
    /**
     * Walks the encoded path, counting the levels (a map counts as two) and
     * recording the type of the last entry.
     */
    private void computeLevels()
    {
        // The type ends up as the last type code read.
        this.levels = 0;
        final int b = 0, a = 1, dt = 2;
        int i = 0, state = a;
        while(i < this.bytes.length) {
            switch(state) {
            case a:
                i+=elementSize(this.bytes,i);
                state = b;
                break;
            case b:
                int type = readVarint(this.bytes,i);
                i+=varintLength(this.bytes,i);
                this.type = (short)type;
                if(type == DataType2.setOrdinal || type == DataType2.positionOrdinal || type == DataType2.variantOrdinal) {
                    state = b;
                    ++this.levels;
                } else if(type == DataType2.listOrdinal || type == DataType2.tupleOrdinal) {
                    state = dt;
                    ++this.levels;
                } else if(type == DataType2.mapOrdinal) {
                    state = dt;
                    this.levels += 2;
                } else {
                    state = a;
                    ++this.levels;
                }
                break;
            case dt:
                i+=varintLength(this.bytes,i);
                state = b;
                break;
            default:
                break;
            }
        }
    }
    
    public String formatCompact()
    {
    	StringBuilder sb = new StringBuilder();
    	MetaPath.render(sb, this.bytes, false);
    	return sb.toString();
    }
    
    /**
     * Null input gives null; malformed input throws IllegalArgumentException.
     */
    public static MetaPath parse(CharSequence chars) 
    	throws IllegalArgumentException
    {
    	if(chars == null) return null;
    	byte[] bytes = parseBytes(chars);
    	MetaPath path = new MetaPath(bytes);
    	return path;
    }
	
	/**
	 * Big-endian groups of 7 bits, with the high bit set on every byte but the last; an int takes
	 * at most 5 bytes. Example: 300 becomes 0x82 0x2C.
	 */
	private static byte[] encodeAppend(final byte[] bytes, int vv)
	{
	    if(vv < 0) {
	        throw new IllegalArgumentException("Cannot store negative integer " + vv + " as variable-length");
	    }
	    byte[] concat;
	    if(vv < 0x80) {
	        concat = concat(bytes, (byte)vv);
	    } else if(vv < 0x4000) {
	        concat = concat(bytes, (byte)(0x80 |((vv >> 7) & 0x7f)), (byte)(vv & 0x7f));
	    } else if(vv < 0x200000) {
	        concat = concat(bytes, (byte)(0x80 |((vv >> 14) & 0x7f)),
	                       (byte)(0x80 |((vv >> 7) & 0x7f)),
	                       (byte)(vv & 0x7f));
	    } else if(vv < 0x10000000) {
	        concat = concat(bytes, (byte)(0x80 |((vv >> 21) & 0x7f)),
	                       (byte)(0x80 |((vv >> 14) & 0x7f)),
	                       (byte)(0x80 |((vv >> 7) & 0x7f)),
	                       (byte)(vv & 0x7f));
	    } else {
	        concat = concat(bytes, (byte)(0x80 |((vv >> 28) & 0x7f)),
	                       (byte)(0x80 |((vv >> 21) & 0x7f)),
	                       (byte)(0x80 |((vv >> 14) & 0x7f)),
	                       (byte)(0x80 |((vv >> 7) & 0x7f)),
	                       (byte)(vv & 0x7f));
	    }
	    return concat;
	}
	
	/**
	 * Reads until a byte without the high bit. A truncated value runs past the array and throws.
	 */
	public static int readVarint(final byte[] bytes,int index) {
	    int vv=bytes[index]&0x7f;
	    while((bytes[index]&0x80)>0) {
	        ++index; vv=(vv<<7)|(bytes[index]&0x7f);
	    }
	    return vv;
	}
	
	public static int varintLength(final byte[] bytes,int index) {
	    int vlen=1;
	    while((bytes[index]&0x80)>0) {
	        ++index; ++vlen;
	    }
	    return vlen;
	}
	
	private static byte[] appendString(final byte[] bytes,CharSequence str)
	{
	    byte[] concat;
	    // An empty string is stored as a single zero length byte; readBytes and elementSize handle
	    // that case.
	    if(str.length()==0) {
	        concat = encodeAppend(bytes, 0);
	    } else {
	        byte[] raw = StringUtils.toBytes(str);
	        concat = concat(encodeAppend(bytes, raw.length),raw);
	    }
	    return concat;
	}
	
	public static byte[] readBytes(final byte[] bytes,int index) {
	    // A zero length means the element takes one byte and holds no data.
	    if(bytes[index]==0) return new byte[0];
	    int vlen=readVarint(bytes,index);
	    byte[] data=new byte[vlen];
	    System.arraycopy(bytes,index+varintLength(bytes,index),data,0,vlen);
	    return data;
	}
	
	public static int elementSize(final byte[] bytes,int index) {
	    if(bytes[index]==0) return 1;
	    return varintLength(bytes,index)+readVarint(bytes,index);
	}
	
	private static byte[] concat(final byte[] a,byte ... o)
	{
		// When there is nothing to append, the same array is returned, which may be null.
		if(o.length == 0) return a;
		// A null array is treated as empty.
		if(a == null) {
			byte[] concat = new byte[o.length];
			System.arraycopy(o, 0, concat, 0, o.length);
			return concat;
		}
	    byte[] concat=new byte[a.length+o.length];
	    System.arraycopy(a,0,concat,0,a.length);
	    System.arraycopy(o,0,concat,a.length,o.length);
	    return concat;
	}
	
    /**
     * Returns true if the this object is another MetaPath, the same length, with
     * the same value in each position.
     */
    @Override
	public boolean equals(Object o)
	{
    	// Only the bytes are compared; levels and type are not.
    	if(!(o instanceof MetaPath)) return false;
    	final byte[] a = this.bytes;
    	final byte[] b = ((MetaPath)o).bytes;
    	if(a.length != b.length) return false;
    	for(int i = 0;i < a.length;++i) {
    		if(a[i] != b[i]) return false;
    	}
    	return true;
	}
    
    /**
     * Return true if smp and tp are identical, or smp is not null and equals tp.
     * @param smp One map field path to compare.
     * @param tp Another map field path to compare.
     * @return True if equal or identical; false if unequal or exactly one is null.
     */
    public static boolean pathsEqual(final MetaPath smp,final MetaPath tp)
    {
    	return (smp == tp || (smp != null && smp.equals(tp)));
    }
    
    /**
     * Return true if the given MetaPath matches the beginning of this MetaPath.
     * @param other The path that could form a prefix of this path.
     * @return True if the bytes of the given path are identical to the first
     * bytes of this path.
     */
    public boolean startsWith(final MetaPath other)
    {
        // A null prefix is rejected rather than treated as matching everything.
        if(other == null) {
            throw new IllegalArgumentException("Table path of null matches every field");
        }
        final byte[] a = other.bytes;
        // Names carry a length prefix, so a path named "ab" is not a prefix of one named "abc".
        if(a.length > this.bytes.length) return false;
        for(int i = 0;i < a.length;++i) {
            if(a[i] != this.bytes[i]) return false;
        }
        return true;
    }
    
    /**
     * Compare this instance MetaPath byte-wise against another MetaPath.
     * @param other The MetaPath to compare against this one.
     * @return The byte-wise distance between this MetaPath and the other.
     * The value is computed as this.bytes[i] - other.bytes[i] for the
     * first difference, or simply the length of a minus the length of b
     * if the paths are otherwise the same up to the shorter length.
     */
    public int compareBytes(final MetaPath other)
    {
        final byte[] a = other.bytes;
        int s = Math.min(this.bytes.length, a.length);
        for(int i = 0;i < s;++i) {
        	final byte aa = this.bytes[i], ba = a[i];
            // Java bytes are signed, so bytes 0x80 and above sort before 0x00 to 0x7f. Example:
            // 0x82 is -126.
            if(aa != ba) return aa - ba;
        }
        return this.bytes.length - a.length;
    }
	
	/**
	 * Starts at 0 and treats bytes as unsigned, so the result differs from Arrays.hashCode. It is
	 * computed once because the bytes never change.
	 */
	private int computeHash() {
	    int h=0;
	    for(int i=0,len=bytes.length;i<len;++i) {
	        h=h*31+(bytes[i]&0xff);
	    }
	    return h;
	}
    
	/**
	 * Returns the hash code computed from the bytes of this path; equal
	 * paths have the same hash code.
	 */
    @Override
	public int hashCode() { return this._hash; }

    public MetaPath copy() { return new MetaPath(this); }

    /**
     * Return the field named or referenced by this path.
     * @param mt The object or complex field to interpret this path.
     * @param atList Not used.
     * @return The addressed member.
     */
    public MetaField resolve(FieldContainer mt,boolean atList)
    {
        // The first element is always a name followed by its type.
        String na=new String(readBytes(bytes,0),StringUtils.CHARSET);
        int i=elementSize(bytes,0);
        int type = readVarint(bytes,i);
        i+=varintLength(bytes,i);
        MetaField current=mt.getMemberByName(na);
        // A top-level field ends right after its type.
        if(i==bytes.length) return current;
        return this.resolveFrom(current, type, i, atList);
    }
    
    private MetaField resolveFrom(MetaField current,int type,int i,boolean atList)
    {
        // The step moves past the type code that each branch reads last.
        for(;i<bytes.length;i+=varintLength(bytes,i)) {
            // A set has no index; the member at 0 is used.
            if(type==DataType2.setOrdinal) {
                int si=0;
                current=((ComplexField)current).getMember(si);
                type = readVarint(bytes,i);
            } else if(type==DataType2.listOrdinal) {
                // The list index is skipped, and the member at 0 is always used.
                i+=varintLength(bytes,i);
                int si=0;
                current=((ComplexField)current).getMember(si);
                type = readVarint(bytes,i);
            } else if(type==DataType2.mapOrdinal||type==DataType2.tupleOrdinal) {
                // For maps and tuples the stored index selects the member.
                int si=readVarint(bytes,i);
                i+=varintLength(bytes,i);
                current=((ComplexField)current).getMember(si);
                type = readVarint(bytes,i);
            } else if(type==DataType2.udtOrdinal) {
                String na=new String(readBytes(bytes,i),StringUtils.CHARSET);
                i+=elementSize(bytes,i);
                current=((ComplexField)current).getMemberByName2(na);
                type = readVarint(bytes,i);
            } else if(type==DataType2.variantOrdinal) {
                type=readVarint(bytes,i);
                // Type codes above mapAliasOrdinal give a null kind.
                ComplexKind variantKind = (type > DataType2.mapAliasOrdinal ? null : ComplexKind.fromCode(type));
                // Keeps the current field when no member matches.
                MetaField newCurrent=current;
                for(final Iterator memberi=((ComplexField)current).getMemberList().iterator();memberi.hasNext();) {
                    MetaField m=(MetaField)memberi.next();
                    if(type==DataType2.simpleOrdinal) {
                        if(!m.isComplex()) {
                            newCurrent=m; break;
                        }
                    } else if(m.isComplex()) {
                        if(((ComplexField)m).kind==variantKind) { newCurrent=m; break; }
                    }
                }
                current=newCurrent;
            } else {
                // No other type may be followed by more path elements.
                throw new IllegalArgumentException("Path at offset "+i+" is inconsistent for "+current.getName()+'.'+toString());
            }
        }
        return current;
    }

	/**
    * Returns a copy of this path made by copy().
    */
	@Override
    public Object clone() throws CloneNotSupportedException {
    	// Does not call super.clone(); the result shares the byte array.
    	return this.copy();
    }
	
	/**
	 * Compares this MetaPath with another byte-wise for relative order.
	 * @return A negative, zero, or a positive number if this MetaPath
	 * comes respectively before, is equal to, or follows the other.
	 */
	@Override
	public int compareTo(Object o)
	{
		// Throws ClassCastException when o is not a MetaPath.
		return this.compareBytes((MetaPath)o);
	}
}
