/*
 * Normalizes a connection property by turning dots into colons, then rejects a value that ends up
 * with more than one colon.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.props.PropertySpec;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.props.PropertyHook;

public class GoogleBigQueryDatasetValidator implements PropertyHook
{
	/**
	 * Shared instance; the class keeps no fields.
	 */
	public static final GoogleBigQueryDatasetValidator INSTANCE = new GoogleBigQueryDatasetValidator();

	@Override
	public void apply(AbstractApiDriver driver, PropertySpec prop, ConnectionProperties connProps) 
	{
		String path = connProps.getString(prop.getName());
		// Null or blank becomes the empty string. Otherwise every dot is replaced, e.g.
		// "proj.data" becomes "proj:data".
		if (path != null) path = path.trim();
		if (StringUtils.isNullOrEmpty(path)) 
		{
			path = "";
		}
		else
		{
			int firstDot = path.indexOf('.');
			if (firstDot != -1) path = path.replace('.', ':');
		}
		connProps.set(prop.getName(), path);
	}

	@Override
	public void reset(AbstractApiDriver driver, PropertySpec prop, ConnectionProperties connProps) throws ConversionException 
	{
		String dataset = connProps.getString(prop.getName());
		if (dataset.isEmpty()) return;
		int firstColon = dataset.indexOf(':');
		// A second colon fails with error 10601, e.g. "a:b:c"; a value with one colon or none
		// passes.
		if (firstColon > -1 && firstColon != dataset.lastIndexOf(':')) throw ErrorFactory.newException(10601);
	}

}
