package com.belbetra.ols.module.metro.parse;

import com.belbetra.ols.module.metro.CldSapKMetroParse;

/** Reply of ksubway_get_file_url.php, under the name the module imports. */
public class ProtSubUrl extends CldSapKMetroParse.ProtSubUrl {
}
