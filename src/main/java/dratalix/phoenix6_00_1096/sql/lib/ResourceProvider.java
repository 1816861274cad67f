package dratalix.phoenix6_00_1096.sql.lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens named resources for reading.
 */
public interface ResourceProvider {

    InputStream getInputStream(String name) throws IOException;
}
