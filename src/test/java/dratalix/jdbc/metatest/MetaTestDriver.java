package dratalix.jdbc.metatest;

/**
 * Stands for the JDBC driver class of the test driver key "MetaTest", which MetaContext finds by
 * the naming convention; its metatest.properties lies beside it.
 */
public class MetaTestDriver {
}
