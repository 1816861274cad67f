package dratalix.phoenix6_00_1096.api.data;

/**
 * Holder of the data element factory.
 */
public final class DataElements
{ public static final DataElementFactory FACTORY=DataElementFactory.INSTANCE;

  private DataElements() {}
}
