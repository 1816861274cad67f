package dratalix.util6_00_000303;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A resource found next to a class, by the class's resource lookup.
 */
public class ClassResource {

    private final Class<?> owner;
    private final String name;

    public ClassResource(Class<?> owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * Reads the resource as a properties file.
     *
     * @throws ResourceException if the resource is absent or cannot be read
     */
    public Properties getAsProperties() throws ResourceException {
        try (InputStream in = owner.getResourceAsStream(name)) {
            if (in == null)
                throw new ResourceException("Resource not found: " + name, null);
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (IOException e) {
            throw new ResourceException("Cannot read resource: " + name, e);
        }
    }
}
