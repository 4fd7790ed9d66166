package cld.hmi.webmap;

/**
 * District lookups of the web map, answered by the engine.
 */
public class webMapActivity {

	/** @return the id of the province that holds the city */
	public static native long getProvinceIDByCityID(long cityID);
}
