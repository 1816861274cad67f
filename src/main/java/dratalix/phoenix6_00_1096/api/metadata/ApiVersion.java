package dratalix.phoenix6_00_1096.api.metadata;

/**
 * The ApiVersion class contains the version number of the API.
 */
public class ApiVersion extends MetadataBase {
    static String footprint = "$Revision$";
    
    /**
     * The ApiVersion field represents the version of the API.
     */
    public static final int version = 2;
}
