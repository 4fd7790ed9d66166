package com.belbetra.ols.module.stat.parse;

import com.belbetra.ols.module.stat.CldSapKStatParse;

/** 统计密钥 reply under the name the modules import. */
public class ProtStatKey extends CldSapKStatParse.ProtStatKey {
}
