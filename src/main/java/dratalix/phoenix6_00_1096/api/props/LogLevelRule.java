/*
 * Property hook that checks, on reset, that the property holds a name java.util.logging.Level
 * accepts. Apply does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class LogLevelRule implements PropertyHook {

    public static final LogLevelRule INSTANCE = new LogLevelRule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        String level = props.getString(spec.getName());
        // Values that StringUtils.isEmpty accepts skip validation entirely.
        if (!StringUtils.isEmpty(level)) {

            try {
                // The parsed Level is discarded, because only a parse failure matters here.
                Level.parse(level);
            }
            catch (IllegalArgumentException exception) {
                // The IllegalArgumentException becomes the cause of the driver error thrown to the
                // caller.
                throw ErrorFactory.createError(null, exception, 9912);
            }
        }
    }
}
