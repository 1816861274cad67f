/*
 * Turns a false condition into an error with code 201 and the given message, or an empty message
 * when it is null. check declares ConversionException, while checkRuntime throws without a throws
 * clause, so its error must be unchecked.
 */
package dratalix.phoenix6_00_1096.api;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class Checks
{
	public static void check(boolean p) throws ConversionException
	{
		check(p, (String)null);
	}

	public static void check(boolean p, String msg) throws ConversionException
	{
		if (!p)
		{
			if (msg == null)
				msg = "";
			throw ErrorFactory.create(201, msg);
		}
	}

	public static void checkRuntime(boolean p, String msg)
	{
		if (!p)
		{
			if (msg == null)
				msg = "";
			throw SqlErrors.create(201, msg);
		}
	}
}
