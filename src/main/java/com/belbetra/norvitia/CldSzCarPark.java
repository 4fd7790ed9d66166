package com.belbetra.norvitia;

/** One car park, filled by {@link CldNorvitia#getCarPark}. */
public class CldSzCarPark {
	public int x;
	public int y;
}
