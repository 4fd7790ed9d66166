package com.norvitia.traffic.logic;

import java.util.Timer;

public class MainManager {
	/** Watches the time limit of every request. */
	public static Timer timer = new Timer("norvitia-timeout", true);
}
