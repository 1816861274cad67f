/*
 * Replaces a DOUBLE, INTEGER or LONG property with the spec's default when the value is null or
 * zero. Nonzero values are kept, other types are ignored, and reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;

public class ZeroDefaultRule implements PropertyHook {

    public static final ZeroDefaultRule INSTANCE = new ZeroDefaultRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        switch (spec.getType()) {

        case DOUBLE:

            Double d = props.getDouble(spec.getName());
            // The comparison unboxes, so null or 0.0 takes the default and 2.5 stays. -0.0 also
            // counts as zero. While this rule is attached, an explicit zero can never survive.
            if (d != null && d != 0)
                break;
            props.set(spec.getName(), spec.getDefaultValue());
            break;

        case INTEGER:

            // Comparing against the int 0 unboxes, so the test is by value, not by reference.
            Integer i = props.getInteger(spec.getName());
            if (i != null && i != 0)
                break;
            props.set(spec.getName(), spec.getDefaultValue());
            break;

        case LONG:

            Long l = props.getLong(spec.getName());
            // Same rule for LONG: 0L or null takes the default, so the default should itself be a
            // Long.
            if (l != null && l != 0)
                break;
            props.set(spec.getName(), spec.getDefaultValue());
            break;

        default:
            break;
        }
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }
}
