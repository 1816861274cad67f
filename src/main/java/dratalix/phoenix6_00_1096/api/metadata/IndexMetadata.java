package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Description of an index of a table. Adapters whose service has no indexes have none.
 */
public class IndexMetadata extends MetadataBase
{
  static String footprint = "$Revision$";
}
