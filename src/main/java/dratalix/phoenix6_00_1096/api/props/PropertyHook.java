/*
 * Callback pair run against a property spec and the connection's properties; reset alone declares
 * ConversionException.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;

public interface PropertyHook
{
    void apply(AbstractApiDriver driver, PropertySpec spec,
               ConnectionProperties props);

    void reset(AbstractApiDriver driver, PropertySpec spec,
               ConnectionProperties props) throws ConversionException;
}
