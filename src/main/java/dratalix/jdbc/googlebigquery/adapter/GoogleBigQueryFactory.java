/*
 * Plugs the GoogleBigQuery driver into the driver framework by supplying sessions, schema
 * metadata, a meta map builder, a version string and the type list. Each session or metadata
 * object is built fresh per call from the given adapter, property sets and context. The type
 * factory is a single static instance shared by every caller.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaMapBuilder;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.zephyr.ZephyrTypeFactory;
import dratalix.phoenix6_00_1096.sql.SqlException;

public class GoogleBigQueryFactory extends AbstractApiDriver 
{
	static final String USER_AGENT         = "Acme Data GoogleBigQuery Driver (gzip)";
    /**
     * Built once at class load from the connection context found under "GoogleBigQuery", and
     * returned by getTypes.
     */
    public static final ZephyrTypeFactory TYPE_FACTORY = new ZephyrTypeFactory(MetaContext.findConnectionContext("GoogleBigQuery"));
    
    public GoogleBigQueryFactory() 
    {
        super("GoogleBigQuery");
    }
    
    @Override
    public RestSession newStatement(Adapter adapter, ConnectionProperties connProps, ConnectionProperties driverProps, MetaContext metaContext) throws ConversionException
    {
        return new GoogleBigQuerySession(this, adapter, connProps, driverProps, metaContext);
    }

    @Override
    public NativeMetaDatabase describeSchema(MetaContext metaContext, ConnectionProperties connProps) throws ConversionException
    {
        return new GoogleBigQueryMetaData(metaContext, this, connProps);
    }

    @Override
    public MetaMapBuilder getDatabaseInfo() {
		return new GoogleBigQueryMetaMapBuilder(this);
	}

	@Override
    public String getVersion() {
        // Fixed version string that does not depend on the connection.
        return "1";
    }

    @Override
    public TypeInfoList<?> getTypes() {
        return TYPE_FACTORY;
    }

	@Override
	public AbstractConnection openSession(Adapter adapter, ConnectionProperties connProps, ConnectionProperties driverProps,
			MetaContext metaContext) throws SqlException {
        // Delegates to newStatement, so opening a session and creating a statement both yield a
        // new GoogleBigQuerySession.
        return newStatement(adapter, connProps, driverProps, metaContext);
	}
}
