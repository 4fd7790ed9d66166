/*
 * Declares no methods; implementing it adds only the type.
 */
package com.cynolor.utils;

public interface JavascriptCallback {
}
