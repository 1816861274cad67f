package dratalix.phoenix6_00_1096.api.parser;

/**
 * A clause of a parsed query, such as a filter, a grouping or an ordering, that an adapter may be
 * asked to run itself.
 *
 */
public interface Clause {

}
