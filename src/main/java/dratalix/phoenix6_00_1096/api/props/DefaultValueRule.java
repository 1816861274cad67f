/*
 * Fills a missing property with a zero-like value picked by the spec's value type rather than the
 * spec's own default. BOOLEAN gets false, DOUBLE 0.0, INTEGER 0, LONG 0L, STRING an empty string
 * and SECRET a shared char array. Present values are left alone, types without a case get nothing,
 * and reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.util6_00_000303.CharArrayUtils;

public class DefaultValueRule implements PropertyHook {

    public static final DefaultValueRule INSTANCE = new DefaultValueRule();

    static final Double DEFAULT_DOUBLE    = Double.valueOf(0);
    static final Integer DEFAULT_INTEGER  = Integer.valueOf(0);
    static final Long DEFAULT_LONG        = Long.valueOf(0);
    /**
     * The same array reference is passed for every missing SECRET property.
     */
    static final char[] DEFAULT_SECRET    = CharArrayUtils.DEFAULT_CHARS;
    static final String DEFAULT_STRING    = "";

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        // Each case writes only when isMissing reports the name absent, so an existing value, even
        // zero or false, is kept.
        switch (spec.getType()) {

        case BOOLEAN:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), Boolean.FALSE);
            break;

        case DOUBLE:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), DEFAULT_DOUBLE);
            break;

        case INTEGER:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), DEFAULT_INTEGER);
            break;

        case LONG:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), DEFAULT_LONG);
            break;

        case SECRET:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), DEFAULT_SECRET);
            break;

        case STRING:

            if (props.isMissing(spec.getName()))
                props.set(spec.getName(), DEFAULT_STRING);
            break;

        // Types without a case, such as ENUM, are left unset.
        default:
            break;
        }
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }
}
