package dratalix.phoenix6_00_1096.api;

/**
 * Indicates an offset and limit used for paging the query.
 * 
 *
 */
public class Range {
	
	/**
	 * -1 means unset for both limit and offset.
	 */
	private int limit = -1;
	
	private int offset = -1;
	
	public Range() {
		
	}

	public Range(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}
	
	/**
	 * Arguments arrive as offset then count; the count is stored as the limit.
	 */
	public void setRange(int offset, int count) {
		this.limit = count;
		this.offset = offset;
	}
	
	public int getOffset() {
		return this.offset;
	}
	
	public int getLimit() {
		return this.limit;
	}
}
