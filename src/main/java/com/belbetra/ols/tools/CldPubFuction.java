package com.belbetra.ols.tools;

/** The older layer's name of the request helpers. */
public class CldPubFuction extends com.belbetra.olsbase.CldPubFuction {
}
