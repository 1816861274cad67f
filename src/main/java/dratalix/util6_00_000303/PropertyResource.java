package dratalix.util6_00_000303;

/**
 * A properties file next to a class; read with {@link #getAsProperties()}.
 */
public class PropertyResource extends ClassResource {

    public PropertyResource(Class<?> owner, String name) {
        super(owner, name);
    }
}
