/*
 * Empty class with no fields or methods, holding no location state.
 */
package com.belbetra.cm.navi.api;

public class CldLocation {
}
