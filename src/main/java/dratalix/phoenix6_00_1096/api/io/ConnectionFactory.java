/*
 * Declares the abstract operations a backend supplies for settings, sessions, readers, query
 * column sets and schema description. It also has overridable defaults: they report no scrolling
 * and no pooling, return null for the schema tools and the connection URL, and seed four HSQL
 * properties.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaMapBuilder;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.schematool.MappedSchema;
import dratalix.phoenix6_00_1096.api.schematool.SchemaBuilderResult;
import dratalix.phoenix6_00_1096.api.schematool.SchemaCheckResult;
import dratalix.phoenix6_00_1096.api.schematool.SchemaOptions;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

/**
 * Factory for adapter sessions, connections, query column sets, schema metadata and schema tools.
 */
public abstract class ConnectionFactory {
	static String footprint =
		"$Revision$";

	public abstract ConnectionProperties getSettings( String name ) throws SqlException;

	/**
	 * The displayName parameter is typed as ConnectionProperties, separate from props, so
	 * implementations must keep the two in this order.
	 */
	public abstract AbstractConnection openSession(Adapter adapter, ConnectionProperties displayName, ConnectionProperties props, MetaContext metaContext) throws SqlException;

	public boolean isSupportsScroll() {
		return false;
	}

	public abstract ConnectionProperties getOption( String name ) throws SqlException;

	/**
	 * Connections are not pooled unless a factory that pools them overrides this.
	 */
	public boolean isPooled() {
		return false;
	}

	public abstract NativeMetaDatabase describeSchema(MetaContext context, ConnectionProperties props) throws SqlException;

	public abstract AbstractColumnSet buildQuery( Entity fragment ) throws SqlException;

	public abstract AbstractReader openConnection() throws SqlException;

	public abstract MetaMapBuilder getDatabaseInfo();

	/**
	 * A null result means this factory offers no schema tool, so callers of the three schema
	 * methods must handle null unless a subclass overrides them.
	 */
	public MappedSchema findSchemaTool(String schema, boolean create) {
		return null;
	}

	public SchemaBuilderResult buildSchemaTool(String schemaName, MappedSchema schema, SchemaOptions options, boolean create) {
		return null;
	}

	public SchemaCheckResult buildSchemaCheck(String in, String schemaName, boolean check) throws SqlException{
		return null;
	}

	/**
	 * Writes four fixed settings into the caller's properties object. An override that does not
	 * call this method loses all four.
	 */
	public void applyDefaults(HsqlProperties props) {
		props.setProperty("hsqldb.script_format", 2);
		props.setProperty("sql.enforce_strict_size", true);
		props.setProperty("sql.avg_scale", 4);
		props.setProperty("sql.nulls_order", false);
	}

	/**
	 * Returns null unless overridden, so the base factory builds no URL from the properties.
	 */
	public String getConnectionUrl( HsqlProperties props ) throws SqlException {
		return null;
	}

}
