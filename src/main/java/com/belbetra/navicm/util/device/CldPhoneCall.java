package com.belbetra.navicm.util.device;

/**
 * Phone calls from the navicm POI detail screens: the main program's phone helper.
 */
public class CldPhoneCall extends com.belbetra.cm.util.api.CldPhoneUtil {
}
