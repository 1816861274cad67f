/*
 * Extends ZeroDefaultRule so that blank ENUM and STRING properties get the spec's default. Other
 * types fall through to the parent, where numeric types get the zero-or-null check.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class StringDefaultRule extends ZeroDefaultRule {

    public static final StringDefaultRule INSTANCE = new StringDefaultRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        switch (spec.getType()) {

        case ENUM:
        case STRING:

            String string = props.getString(spec.getName());
            if (StringUtils.isBlank(string))
                props.set(spec.getName(), spec.getDefaultValue());
            break;

        default:
            // Delegating keeps the numeric handling in one place and leaves the remaining types
            // untouched.
            super.apply(driver, spec, props);
            break;
        }
    }
}
