package dratalix.jdbc.base6_00_000569;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts by numeric code. The base texts come from the bundle
 * dratalix.jdbc.base6_00_000569.Messages; {0}, {1} ... in a text take the given arguments.
 */
public class BaseMessages {

    static final String PREFIX = "[dratalix][JDBC] ";

    private static final String BUNDLE = "dratalix.jdbc.base6_00_000569.Messages";

    protected ResourceBundle bundle;

    public BaseMessages() {
        try {
            bundle = ResourceBundle.getBundle(BUNDLE);
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    /**
     * The text of code with args filled in. Throws MissingResourceException when the bundle has
     * no text for code.
     */
    public String getString(int code, String[] args) {
        if (bundle == null) {
            throw new MissingResourceException("No message bundle", BUNDLE, Integer.toString(code));
        }
        String text = bundle.getString(Integer.toString(code));
        return args == null ? text : MessageFormat.format(text, (Object[]) args);
    }

    /**
     * Like getString, but never throws: an unknown code gives a text naming the code. With
     * withPrefix the driver's "[dratalix][JDBC] " prefix comes first.
     */
    public String getMessage(int code, String[] args, boolean withPrefix) {
        String text;
        try {
            text = getString(code, args);
        } catch (MissingResourceException e) {
            text = "Message " + code + " not found";
            if (args != null && args.length > 0) {
                text += ": " + String.join(", ", args);
            }
        }
        return withPrefix ? PREFIX + text : text;
    }
}
