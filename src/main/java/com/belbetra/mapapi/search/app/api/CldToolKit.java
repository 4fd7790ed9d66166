package com.belbetra.mapapi.search.app.api;

/**
 * The same main-thread helpers as {@link com.belbetra.ols.tools.CldToolKit}, under the name the
 * search API callers import.
 */
public class CldToolKit extends com.belbetra.ols.tools.CldToolKit {
}
