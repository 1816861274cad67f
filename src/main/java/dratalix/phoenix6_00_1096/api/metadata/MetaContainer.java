package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Anything that holds fields and can name itself in messages: an object or a complex field.
 */
public interface MetaContainer
{
  String getQualifiedName();
}
