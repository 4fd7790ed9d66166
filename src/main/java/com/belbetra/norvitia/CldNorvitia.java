package com.belbetra.norvitia;

/** Native access to the norvitia data of the map: camera points and car parks. */
public class CldNorvitia {

	/**
	 * Fills the array with the points; num receives how many were filled.
	 *
	 * @return 0 on success
	 */
	public static native int getNorvitiaInfo(CldNorvitiaInfo[] infos, Integer num);

	/** Fills the array with the car parks inside the rectangle and returns how many. */
	public static native int getCarPark(int left, int top, int right, int bottom, CldSzCarPark[] parks);
}
