package dratalix.jdbc.base6_00_000569;

/**
 * The licence checks a driver may run. A driver's licence class decides whether each is done.
 */
public class BaseLicense {

    /** Whether the licensed CPU count is checked. */
    public boolean doCPUCheck() {
        return true;
    }

    /** Whether the licence term is checked. */
    public boolean doLicenseTermCheck() {
        return true;
    }
}
