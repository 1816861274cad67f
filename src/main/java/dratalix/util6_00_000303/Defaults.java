package dratalix.util6_00_000303;

import java.io.File;

/**
 * Default settings.
 */
public class Defaults {

    /**
     * @return the default base name of schema files: "phoenix" in the temporary directory
     */
    public static String create() {
        return new File(System.getProperty("java.io.tmpdir"), "phoenix").getPath();
    }
}
