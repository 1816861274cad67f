package dratalix.phoenix6_00_1096.api;

/**
 * A table whose rows are read from a file or a fixed endpoint rather than paged from a service.
 */
public class FileTable extends Table {

	public FileTable(Database parent) {
		super(parent);
	}
}
