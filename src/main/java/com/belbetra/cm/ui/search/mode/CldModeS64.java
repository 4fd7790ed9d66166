/*
 * Declares an empty class, with no fields or methods, in this package.
 */
package com.belbetra.cm.ui.search.mode;

public class CldModeS64 {
}
