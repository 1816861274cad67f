/*
 * Property hook that, on apply, overwrites the property with the spec's default value with no
 * presence check, so any supplied value is replaced. Reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;

public class AlwaysDefaultRule implements PropertyHook {

    /**
     * One shared instance, since the hook keeps no state.
     */
    public static final AlwaysDefaultRule INSTANCE = new AlwaysDefaultRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        props.set(spec.getName(), spec.getDefaultValue());
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }
}
