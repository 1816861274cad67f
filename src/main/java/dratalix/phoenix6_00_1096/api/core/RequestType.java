package dratalix.phoenix6_00_1096.api.core;

/**
 * Kind of a REST request; the action rules of a driver are chosen by it and the HTTP status.
 */
public enum RequestType {
    API('a'),
    LOGIN('l'),
    GOODBYE('g'),
    SELECT('s'),
    INSERT('i'),
    UPDATE('u'),
    DELETE('d');

    private static final String CODES;

    static {
        StringBuilder sb = new StringBuilder();
        for (RequestType type : values())
            sb.append(type.code);
        CODES = sb.toString();
    }

    private final char code;

    RequestType(char code) {
        this.code = code;
    }

    /**
     * One letter per constant in ordinal order, so a letter's position is the ordinal. The
     * letters name the types in "*http.&lt;code&gt;^&lt;letters&gt;" rule keys.
     */
    public static String codes() {
        return CODES;
    }
}
