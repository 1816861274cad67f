package dratalix.phoenix6_00_1096.api;

/**
 * Options for parsing date and time text of a column: the column's formatting, one of the
 * formatting names of TypeInfo or a SimpleDateFormat pattern, or null for none.
 */
public class FormatOptions {

	private final String formatting;

	public FormatOptions(String formatting) {
		this.formatting = formatting;
	}

	public String getFormatting() {
		return formatting;
	}
}
