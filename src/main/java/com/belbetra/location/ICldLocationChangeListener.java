/*
 * Receives raw positioning output: fixes tagged with a source type, satellite status passed as
 * per-satellite arrays, and NMEA sentences with their timestamp.
 */
package com.belbetra.location;

/**
 * 位置、卫星状态与NMEA数据的回调
 */
public interface ICldLocationChangeListener {

	/**
	 * @param locType 位置来源:1 GPS, 2 网络(基站/热点), 0 网络定位客户端
	 */
	public void onLocationChange(int locType, double latitude, double longitude, int accuracy,
			double altitude, float bearing, long time, float speed);

	public void onSatelliteStatusChange(int satelliteCount, int[] prnArray, float[] snrArray,
			float[] elevationArray, float[] azimuthArray);

	public void onOutputNmeaData(long time, String nmea);
}
