package dratalix.phoenix6_00_1096.api.io;

/**
 * Value returned by QueryStatement.getCategory; null there means none of these.
 */
public enum StatementCategory
{
	/** Data Query Language. For example, <code>SELECT</code>. */
	DQL,
	/** Data Manipulation Language. For example, <code>INSERT</code>, <code>UPDATE</code>. */
	DML,
	/** Data Definition Language. For example, <code>CREATE</code>, <code>DROP</code>. */
	DDL
}
