package dratalix.jdbcx.base6_00_000569;

/**
 * An object handed out on behalf of an owner and closed with it; kept in a DependentRegistry.
 */
public interface BaseDependent {

    /**
     * Closes this object without notifying its owner.
     */
    void doClose();

    Object getOwner();
}
