package dratalix.phoenix6_00_1096.jdbc;

import java.util.ResourceBundle;

import dratalix.jdbc.base6_00_000569.BaseMessages;

/**
 * Message texts from a bundle that the owner chooses.
 */
public class LocalizedMessages extends BaseMessages {

    public void setResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }
}
