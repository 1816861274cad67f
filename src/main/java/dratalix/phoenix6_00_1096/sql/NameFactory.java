/*
 * Creates SQL identifiers and generates system names. Each Identifier takes a serial from its
 * factory's counter under the factory's lock, and equality, hashing and ordering use that serial
 * rather than the text. Static creators share INSTANCE, whose counter starts at Integer.MIN_VALUE,
 * while session factories start at 1. Names set through setOption are length-checked when
 * validating, and the numeric tail of a SYS_ name raises systemNameSeq, which createIndex and
 * createSystemName increment. getStatementText qualifies a name with its schema and table
 * according to its type.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.parser.Identifiers;
import dratalix.phoenix6_00_1096.api.parser.Statement;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.lib.IdentifierQuoter;
import dratalix.phoenix6_00_1096.sql.rights.PrivilegeSet;

public final class NameFactory {
	private static final NameFactory INSTANCE = new NameFactory();
	static {
		// Runs after INSTANCE's constructor, so the field initializer value 1 is overwritten and
		// statically created identifiers count up from Integer.MIN_VALUE.
		INSTANCE.idCounter = Integer.MIN_VALUE;
	}
	public static final class Identifier extends Name2 implements Statement {

		static Identifier[] EMPTY = new Identifier[0];

		NameFactory factory;

		public String statementName;
		public String alias;

		public Identifier schema;
		public Identifier table;
		public PrivilegeSet privileges;
		public final int type;

		private final int serial;



		/**
		 * Every other constructor chains here, so each identifier takes exactly one serial,
		 * incremented under the factory's monitor.
		 */
		private Identifier(NameFactory factory, int type) {
			this.factory = factory;
			this.type = type;
			synchronized (this.factory) {
				serial = this.factory.idCounter++;
			}
		}

		/**
		 * Goes through setOption, so the name is length-checked and a SYS_ number updates
		 * systemNameSeq. The overload below, with type before the flag, assigns the fields
		 * directly and skips both.
		 */
		private Identifier(NameFactory factory, String s, boolean isQuoted, int type) {
			this(factory, type);
			this.setOption(s, isQuoted);
		}

		private Identifier(NameFactory factory, String s, int type, boolean isQuoted) {
			this(factory, type);
			name = s;
			statementName = s;
			quoted = isQuoted;
			if (quoted)
				statementName = IdentifierQuoter.quote(s, '"', true);
		}

		@Override
		public String getStatementName() {
			return statementName;
		}

		@Override
		public String getStatementText() {
			// Type 9, used by createColumn and createColumnOf, renders schema.table.name with the
			// schema optional, but a missing table or the SYSTEM_SUBQUERY table gives the bare
			// name. Types 22 and 23 are never qualified, and other types are prefixed only when a
			// schema is set.
			switch (type) {
			case 9:
				if (table == null || "SYSTEM_SUBQUERY".equals(table.name))
					return statementName;
				StringBuilder b = new StringBuilder();
				if (schema != null)
					b.append(schema.getStatementName()).append('.');
				b.append(table.getStatementName()).append('.');
				b.append(statementName);
				return b.toString();
			case 22:
			case 23:
				return statementName;
			default:
				if (schema == null)
					return statementName;
				b = new StringBuilder();
				if (schema != null)
					b.append(schema.getStatementName()).append('.');
				b.append(statementName);
				return b.toString();
			}
		}

		@Override
		public void addChild(Statement child) {
			// Copies only the name and quoting from the child, which must be an Identifier; its
			// qualifiers are not taken.
			setOption(((Identifier) child).name, ((Identifier) child).quoted);
		}

		@Override
		public void setOption(String n, boolean isQuoted) {
			if (factory.validating && n.length() > 1024)
				throw SqlErrors.create(5501, n);
			name = new String(n);
			statementName = name;
			quoted = isQuoted;
			if (quoted)
				statementName = IdentifierQuoter.quote(n, '"', true);
			// "SYS_IDX_10057" raises systemNameSeq to 10057, so the next generated number is 10058
			// and does not clash; a non-numeric tail such as "SYS_FK_ORDERS" is ignored.
			if (n.startsWith("SYS_")) {
				int start = n.lastIndexOf('_') + 1;
				try {
					int id = Integer.parseInt(n.substring(start));
					if (id > factory.systemNameSeq)
						factory.systemNameSeq = id;
				} catch (NumberFormatException e) {
					// Safe to ignore
				}
			}
		}

		/**
		 * Prefix ORDERS and suffix IDX give ORDERS_IDX, which is then validated like any other
		 * setOption name.
		 */
		void setCompositeName(String prefix, String suffix, boolean quoted) {
			StringBuilder b = new StringBuilder(prefix);
			b.append('_').append(suffix);
			setOption(b.toString(), quoted);
		}

		@Override
		public void removeChild(Statement child) {
			// Sets the schema qualifier only when none is present; an existing schema is left
			// untouched.
			if (schema == null)
				schema = (Identifier) child;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Identifier) {
				// Equal only on equal serials, so the same text created twice gives two unequal
				// identifiers, unlike Name2's comparison of text and quoting.
				return serial == ((Identifier) obj).serial;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return serial;
		}

		final static String[] systemPrefixes = new String[] { "SYS_IDX_", "PK_", "SYS_REF_", "SYS_CT_", "SYS_FK_" };

		static int systemPrefixLength(String name) {
			// Returns the length of the first listed prefix that matches, e.g. 8 for "SYS_IDX_A1"
			// and 3 for "PK_ORDERS", or 0 when none matches.
			for (String prefix : systemPrefixes) {
				if (name.startsWith(prefix))
					return prefix.length();
			}
			return 0;
		}

		static boolean hasSystemPrefix(String name) {
			return systemPrefixLength(name) > 0;
		}

		boolean isSystemName() {
			return hasSystemPrefix(name);
		}

		@Override
		public String toString() {
			return this.getClass().getName() + super.hashCode() + "[this.hashCode()=" + serial + ", name=" + name
					+ ", name.hashCode()=" + name.hashCode() + ", isNameQuoted=" + quoted + "]";
		}

		/**
		 * Compares with the other object's hashCode, which for an Identifier is its serial.
		 */
		public int compareTo(Object o) {
			return Integer.compare(serial, o.hashCode());
		}

		static boolean isPlainIdentifier(final String s) {
			final int len = s.length();
			for (int i = 0; i < len; i++) {
				final char c = s.charAt(i);
				// Uppercase letters and digits are allowed anywhere and underscores only after the
				// first character, so "ORDER_1" passes the scan while "_A" and "order" fail. A
				// keyword is rejected even when the scan passes.
				if (!((c >= 'A' && c <= 'Z') || (c == '_' && i > 0) || (c >= '0' && c <= '9')))
					return false;
			}
			return !(Identifiers.isKeyword(s));
		}
	}
	public static class Name2 {
		public String name;
		public boolean quoted;



		private Name2() {
		}

		private Name2(String name, boolean isNameQuoted) {
			this.name = new String(name);
			this.quoted = isNameQuoted;
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public boolean equals(Object other) {
			if (other instanceof Name2) {
				return ((Name2) other).quoted == quoted && ((Name2) other).name.equals(name);
			}
			return false;
		}

		public String getStatementName() {
			return quoted ? IdentifierQuoter.quote(name, '"', true) : name;
		}

		public String getNameString() {
			return name;
		}
	}
	/**
	 * Used for INSTANCE: validation is on, but no public schema or subquery name is made, so
	 * getPublicSchema and getSystemSubquery return null on it.
	 */
	public NameFactory() {
		validating = true;
	}

	/**
	 * Session factories take validation from the options. Type 9 identifiers whose table is the
	 * subquery name render bare in getStatementText.
	 */
	public NameFactory(final SessionOptions options) {
		publicSchema = new Identifier(this, "PUBLIC", 1, false);
		validating = options.validating;
		systemSubqueryName = new Identifier(this, "SYSTEM_SUBQUERY", false, 3);
		systemSubqueryName.schema = IdentifierKind.SUBQUERY_SCHEMA;
	}

	private Identifier publicSchema;
	public Identifier getPublicSchema() {
		return publicSchema;
	}

	private int idCounter = 1;
	private boolean validating;
	public void setValidating(boolean value) {
		validating = value;
	}

	/**
	 * Static creators draw serials from INSTANCE. createName skips setOption, while createColumn
	 * goes through it and so is length-checked, since INSTANCE validates.
	 */
	public static Identifier createName(String name, int type) {
		return new Identifier(INSTANCE, name, type, false);
	}

	public static Identifier createColumn(String columnName, Identifier table) {
		Identifier column = new Identifier(INSTANCE, columnName, false, 9);
		column.schema = IdentifierKind.SYSTEM_SCHEMA;
		column.table = table;
		return column;
	}

	public static Identifier createNamespace(String name) {
		Identifier column = new Identifier(INSTANCE, name, 3, false);
		column.schema = IdentifierKind.SYSTEM_SCHEMA;
		return column;
	}

	public static Identifier createFunctionName(String name) {
		Identifier column = new Identifier(INSTANCE, name, 3, false);
		column.schema = IdentifierKind.FUNCTION_SCHEMA;
		return column;
	}

	public static Identifier createQuotable(String name, boolean quoted, int nameType) {
		Identifier column = new Identifier(INSTANCE, name, nameType, quoted);
		column.schema = IdentifierKind.SYSTEM_SCHEMA;
		return column;
	}

	public Identifier createChild(final Identifier tmpQualifier, String tmpName, int type) {
		final Identifier result = new Identifier(this, tmpName, type, false);
		result.schema = tmpQualifier;
		return result;
	}

	public Identifier newName(String name, boolean nameQuoted, int type) {
		return new Identifier(this, name, nameQuoted, type);
	}

	public Identifier createChildQuotable(final Identifier tmpQualifier, String tmpName, boolean nameQuoted, int type) {
		final Identifier result = new Identifier(this, tmpName, nameQuoted, type);
		result.schema = tmpQualifier;
		return result;
	}

	public Identifier createCompositeName(final Identifier tmpQualifier, String tmpName, boolean nameQuoted, int type,
			Identifier middle) {
		final Identifier result = new Identifier(this, tmpName, nameQuoted, type);
		result.schema = tmpQualifier;
		result.table = middle;
		return result;
	}

	public Identifier createFromName(Identifier qualifier, Name2 original) {
		return createColumnOf(qualifier, original.name, original.quoted);
	}

	/**
	 * The column inherits the qualifier's schema and uses the qualifier as its table, so column ID
	 * of PUBLIC.ORDERS renders as PUBLIC.ORDERS.ID.
	 */
	public Identifier createColumnOf(Identifier qualifier, String name, boolean nameQuoted) {
		Identifier column = new Identifier(this, name, nameQuoted, 9);
		column.schema = qualifier.schema;
		column.table = qualifier;
		return column;
	}

	Identifier systemSubqueryName;
	public Identifier getSystemSubquery() {
		return systemSubqueryName;
	}
	public Identifier createConstraint(final String name, Identifier schema, Identifier table, int type) {
		return createSystemName(name, null, schema, table, type);
	}

	private int systemNameSeq = 10000;

	public Identifier createIndex(Identifier t) {
		final StringBuilder result = new StringBuilder();
		// The sequence is pre-incremented, so table ORDERS with systemNameSeq at 10000 yields
		// ORDERS_10001. The index copies the table's quoting.
		result.append(t.name).append('_').append(++systemNameSeq);
		final Identifier idx = new Identifier(this, result.toString(), 24, t.quoted);
		idx.table = t;
		idx.schema = t.schema;
		return idx;
	}

	public static Identifier fromName(Name2 name) {
		return new Identifier(INSTANCE, name.name, name.quoted, 9);
	}

	private static final Identifier[] predefinedNames;
	private static final String[] predefinedIndexTexts;

	static {
		predefinedNames = new Identifier[32];
		predefinedIndexTexts = new String[32];

		// Caches C1 to C32 for indexes 0 to 31, together with the index texts "0" to "31".
		for (int i = 0; i < predefinedNames.length; ++i) {
			predefinedNames[i] = new Identifier(INSTANCE, "C" + (i + 1), 0, false);
			predefinedIndexTexts[i] = String.valueOf(i);
		}

	}

	public static Identifier predefinedName(int no) {
		if (no < predefinedNames.length)
			return predefinedNames[no];
		// Past the cache, each call creates a new identifier of the same form: 32 gives "C33".
		return new Identifier(INSTANCE, "C" + (no + 1), 0, false);
	}

	public static String predefinedNameText(int no) {
		if (no < predefinedNames.length)
			return predefinedNames[no].name;
		return "C" + (no + 1);
	}

	public static String predefinedIndexText(int no) {
		if (no < predefinedNames.length)
			return predefinedIndexTexts[no];
		return String.valueOf(no);
	}

	/**
	 * Timestamp 123456 and session 7 give S123456_7.
	 */
	public static String createSnapshotName(long timestamp, int sessionId) {
		final StringBuilder r = new StringBuilder("S");
		r.append(timestamp).append('_').append(sessionId);
		return r.toString();
	}

	/**
	 * Other prefixes build SYS_<prefix>_[<middle>_]<seq> with a fresh number, e.g. FK gives
	 * SYS_FK_10001 when the sequence stood at 10000. PK instead gives
	 * PK_[<middle>_][<schema>_]<table>, e.g. PK_PUBLIC_ORDERS, with the table name abbreviated
	 * once the total would pass 128 characters. An empty prefix gives an empty name and a null
	 * prefix uses middle alone. The result bypasses setOption.
	 */
	public Identifier createSystemName(String prefix, String middle, Identifier schema, Identifier table, int type) {
		final StringBuilder result = new StringBuilder();
		if (prefix != null) {
			if (prefix.length() != 0) {
				if (!prefix.equals("PK"))
					result.append("SYS_");
				result.append(prefix);
				result.append('_');
				if (middle != null) {
					result.append(middle);
					result.append('_');
				}
				// primary key names carry schema and table instead of a sequence number
				if (prefix.equals("PK")) {
					if (schema != null) {
						result.append(schema.getNameString());
						result.append('_');
					}
					if (table != null) {
						final String tableName = table.getNameString();
						if (result.length() + tableName.length() > 128)
							result.append(StringUtils.abbreviate(tableName));
						else
							result.append(tableName);
					}
				} else
					result.append(++systemNameSeq);
			}
		} else {
			result.append(middle);
		}
		final Identifier result2 = new Identifier(this, result.toString(), type, false);
		result2.schema = schema;
		result2.table = table;
		return result2;
	}

	public static Name2 newBaseName(String name, boolean quoted) {
		return new Name2(name, quoted);
	}

}
