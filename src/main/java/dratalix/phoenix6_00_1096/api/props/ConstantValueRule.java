/*
 * Property hook that, on apply, writes a fixed value chosen at construction into the spec's
 * property, whatever the current value is. Reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;

public class ConstantValueRule implements PropertyHook {

    /**
     * Stored without checks, so whatever was passed, including null, reaches props.set.
     */
    private final Object _value;

    public ConstantValueRule(Object value) {
        _value = value;
    }

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        props.set(spec.getName(), _value);
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) throws ConversionException {
    }
}
