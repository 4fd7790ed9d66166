package com.belbetra.ols.tools;

import com.belbetra.olsbase.CldKReturn;

/** The older layer's name of a request and its result. */
public class CldSapReturn extends CldKReturn {
}
