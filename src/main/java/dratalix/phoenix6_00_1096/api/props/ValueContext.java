package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;

/**
 * The context a {@link ValueType} converts a property value in: the driver it belongs to and the
 * way secret values are kept.
 */
public interface ValueContext
{
    AbstractApiDriver getDriver();

    /**
     * Returns the form a secret value is stored in.
     */
    Object protect(char[] chars);
}
