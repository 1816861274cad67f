package dratalix.phoenix6_00_1096.api.metadata;

/**
 * An interface to get identifier mapping settings.
 */
public interface MapSettings {
	/**
	 * Read-only accessors for the identifier-mapping options.
	 */
	public abstract int getSpecialCharBehavior();
	public abstract boolean isUppercaseIdentifiers();
	public abstract String getKeywordConflictSuffix();
}
