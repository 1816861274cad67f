package dratalix.util6_00_000303;

/**
 * Resources compiled into the code. None is shipped.
 */
public class EmbeddedResources {

    public static final byte[] BYTES = new byte[0];
}
