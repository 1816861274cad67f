package dratalix.phoenix6_00_1096.sql;

/**
 * Where an engine database keeps its files.
 */
public interface DatabaseURLType {

    /** files in the file system */
    int S_FILE = 1;
    /** a database reached through JDBC (cloud persistence info) */
    int S_JDBC = 2;
}
