/*
 * Property hook, also tagged with PropertyMarker, that fails with a missing-property error on
 * reset when the spec's property is empty. Apply does nothing, so no default is ever supplied.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;

public class MandatoryRule implements PropertyMarker, PropertyHook {

    public static final MandatoryRule INSTANCE = new MandatoryRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        if (props.isEmpty(spec.getName()))
            throw ErrorFactory.missingProperty(spec.getName());
    }
}
