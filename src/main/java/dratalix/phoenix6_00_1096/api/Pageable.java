package dratalix.phoenix6_00_1096.api;

/**
 * Pagination settings, implemented by {@link QueryTask}.
 * 
 *
 */
public interface Pageable {
	
	/**
	 * Return the offset base for pagination.
	 * 
	 * @return the offset base
	 */
	public int offset();
	
	/**
	 * Return the count (limit) for pagination. 
	 * 
	 * @return the maximum number of rows to return
	 */
	public int count();
	
	/**
	 * Return the total number of rows returned.
	 * 
	 * @return the total number of rows returned
	 */
	public int getRowTotal();
	
	/**
	 * Return whether this is the first page.
	 * 
	 * @return <b>true</b> if this is the first page
	 */
	public boolean first();
	
}
