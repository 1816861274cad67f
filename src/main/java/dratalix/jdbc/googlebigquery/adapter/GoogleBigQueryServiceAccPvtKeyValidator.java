/*
 * Property hook for the service account private key setting: apply normalizes the stored value,
 * and reset checks the file type.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.props.PropertyHook;
import dratalix.phoenix6_00_1096.api.props.PropertySpec;

/**
 * The Class GoogleBigQueryServiceAccPvtKeyValidator.
 */
public class GoogleBigQueryServiceAccPvtKeyValidator implements PropertyHook {
    /**
     * An instance.
     */
    public static final GoogleBigQueryServiceAccPvtKeyValidator instance = new GoogleBigQueryServiceAccPvtKeyValidator();

    @Override
    public void apply(
            AbstractApiDriver driver,
            PropertySpec spec,
            ConnectionProperties props) {
        // A missing value is stored as an empty string, and any other value has its surrounding
        // whitespace removed.
        final String value = props.getString(spec.getName());
        props.set(
                spec.getName(),
                value == null ? "" : value.trim());
    }

    @Override
    public void reset(
            AbstractApiDriver driver,
            PropertySpec spec,
            ConnectionProperties props) {
        final String keyPath = props.getString(spec.getName());
        // The suffix test is case-sensitive, so key.JSON and an empty value both raise error 10610
        // with the path.
        if (!keyPath.endsWith(".json") && !keyPath.endsWith(".p12")) {
            throw ErrorFactory.create(10610, new Object[] {keyPath});
        }
    }
}
