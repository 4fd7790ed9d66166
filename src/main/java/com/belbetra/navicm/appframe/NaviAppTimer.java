package com.belbetra.navicm.appframe;

/**
 * Description:
 * <ul>
 * <li>app的timer</li>
 * </ul>
 */
public class NaviAppTimer {
}
