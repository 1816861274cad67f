/*
 * Property hook that writes the spec's default value only when the property is missing, so a
 * supplied value stays intact. Reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;

public class MissingDefaultRule implements PropertyHook {

    public static final MissingDefaultRule INSTANCE = new MissingDefaultRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        // The spec's default, which may be null, is passed to set unchanged.
        if (props.isMissing(spec.getName()))
            props.set(spec.getName(), spec.getDefaultValue());
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) throws ConversionException {
    }
}
