package com.belbetra.typecode;

/**
 * POI type codes of the map data, read by the native base library: names of the types and of
 * their second-level types, colors, and the version of the map symbols.
 */
public class CldTypeCode {

	/** Chooses the set of type codes: 0 car, 1 truck. */
	public static native void setType(int type);

	/** The codes (comma separated) that a type name or code string stands for. */
	public static native String getCodeName(String name);

	/** The names of the types under the type code, comma separated. */
	public static native String getTypeName(int typeCode);

	/** The names of the second-level types under the type code, comma separated. */
	public static native String getLevel2TypeName(int typeCode);

	/** The text color of the first-level type of the code. */
	public static native long getLevel1TextColor(int typeCode);

	/** The color of the metro line type. */
	public static native long getMetroColor(int typeCode);

	public static native String getSymbolVersion();
}
