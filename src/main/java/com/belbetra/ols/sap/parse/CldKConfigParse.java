package com.belbetra.ols.sap.parse;

import com.belbetra.ols.env.config.CldSapKConfigParse;

/** The older layer's config replies. */
public class CldKConfigParse extends CldSapKConfigParse {
}
