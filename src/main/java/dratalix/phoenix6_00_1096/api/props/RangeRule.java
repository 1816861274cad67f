/*
 * Clamps DOUBLE, INTEGER and LONG properties into the spec's [min, max] on apply. Other types are
 * untouched, and reset does nothing. A null limit means 0 for the minimum and the type's largest
 * value for the maximum. A null current value is replaced by the minimum.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;

public class RangeRule implements PropertyHook {

    public static final RangeRule INSTANCE = new RangeRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        switch (spec.getType()) {

        case DOUBLE:

            applyDoubleRange(spec, props);
            break;

        case INTEGER:

            applyIntegerRange(spec, props);
            break;

        case LONG:

            applyLongRange(spec, props);
            break;

        default:

            break;
        }
    }

    private static final void applyDoubleRange(PropertySpec spec, ConnectionProperties props) {

        // A set minValue or maxValue must be a Double, or the cast throws ClassCastException. For
        // example, an Integer min on a DOUBLE property fails here.
        double min = (spec.getMinValue() == null ? 0 : (Double)spec.getMinValue());
        double max = (spec.getMaxValue() == null ? Double.MAX_VALUE : (Double)spec.getMaxValue());

        Double d = props.getDouble(spec.getName());
        // With min 1.0 and max 10.0: null becomes 1.0, 0.5 becomes 1.0, 12.0 becomes 10.0, and 5.0
        // is unchanged. With no minimum given, negatives are raised to 0.
        if (d == null || d < min)
            props.set(spec.getName(), min);
        else
            if (d > max)
                props.set(spec.getName(), max);
    }

    private static final void applyIntegerRange(PropertySpec spec, ConnectionProperties props) {

        // If min exceeds max, the result depends on the value. With min 10 and max 5, 7 becomes 10
        // but 12 becomes 5.
        int min = (spec.getMinValue() == null ? 0 : (Integer)spec.getMinValue());
        int max = (spec.getMaxValue() == null ? Integer.MAX_VALUE : (Integer)spec.getMaxValue());

        Integer v = props.getInteger(spec.getName());
        // With no limits set, -3 becomes 0, null becomes 0, and any non-negative value stays.
        if (v == null || v.intValue() < min)
            props.set(spec.getName(), min);
        else
            if (v.intValue() > max)
                props.set(spec.getName(), max);
    }

    private static final void applyLongRange(PropertySpec spec, ConnectionProperties props) {

        long min = (spec.getMinValue() == null ? 0 : (Long)spec.getMinValue());
        // With no maxValue, the ceiling is Long.MAX_VALUE, so only the floor can change a value.
        long max = (spec.getMaxValue() == null ? Long.MAX_VALUE : (Long)spec.getMaxValue());

        Long l = props.getLong(spec.getName());
        if (l == null || l < min)
            props.set(spec.getName(), min);
        else
            if (l > max)
                props.set(spec.getName(), max);
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }
}
