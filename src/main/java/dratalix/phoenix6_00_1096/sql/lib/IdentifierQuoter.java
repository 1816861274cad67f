package dratalix.phoenix6_00_1096.sql.lib;

/**
 * Quotes identifiers.
 */
public final class IdentifierQuoter {

    private IdentifierQuoter() {
    }

    /**
     * Puts the quote character around the name; with doublequote, quote characters inside are
     * doubled.
     */
    public static String quote(String name, char quote, boolean doublequote) {
        StringBuilder b = new StringBuilder(name.length() + 2).append(quote);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == quote && doublequote)
                b.append(c);
            b.append(c);
        }
        return b.append(quote).toString();
    }
}
