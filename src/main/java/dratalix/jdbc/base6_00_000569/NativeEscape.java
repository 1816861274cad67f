package dratalix.jdbc.base6_00_000569;

/**
 * Statement text after its JDBC escapes were translated, handed to the native translation.
 */
public class NativeEscape {

    private final String text;

    public NativeEscape(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
