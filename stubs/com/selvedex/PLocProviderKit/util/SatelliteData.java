/*
 * Stand-in for the satellite record of the Pioneer location provider kit; the stand-in kit has no
 * device, so none is ever made.
 */
package com.selvedex.PLocProviderKit.util;

public class SatelliteData {
}
