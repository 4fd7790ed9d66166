package com.norvitia.traffic.fusion;

public class Variable {
	/** Host of the traffic-video servers: a setting (system property "norvitia.server"), this machine unless set. */
	private static final String SERVER = System.getProperty("norvitia.server", "http://localhost");

	public static String SERVER_SOFT_URL = SERVER;
	public static String SERVER_VIDEO_URL = SERVER;
	public static String SERVER_IMAGE_URL = SERVER;
}
