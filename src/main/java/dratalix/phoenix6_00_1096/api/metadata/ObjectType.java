/*
 * Tells tables from views, each with an integer code, and parses type names leniently with TABLE
 * as the fallback.
 */
package dratalix.phoenix6_00_1096.api.metadata;

public enum ObjectType 
{
	TABLE   		(4),
	VIEW    		(8);

	private final int _type;
	
	private static final ObjectType DEFAULT_TYPE = TABLE;

	private ObjectType(int type){
		_type = type;
	}
	
	public int getType (){
		return _type;
	}
	
	public boolean isDefault(){
		return (this == DEFAULT_TYPE);
	}
	
	/**
	 * Trims and upper-cases first, so " view " gives VIEW, while null, empty or unknown text
	 * yields TABLE instead of throwing.
	 */
	public static ObjectType parse (String value) {
		try  {
			if (value != null && !value.isEmpty()){
			return ObjectType.valueOf (value.trim().toUpperCase());
			}
		} catch (IllegalArgumentException e){
			// default type
		}
		return DEFAULT_TYPE;
		
	}
}
