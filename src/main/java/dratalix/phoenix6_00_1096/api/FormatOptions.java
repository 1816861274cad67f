package dratalix.phoenix6_00_1096.api;

/**
 * Options for parsing date and time text of a column.
 */
public class FormatOptions {

}
