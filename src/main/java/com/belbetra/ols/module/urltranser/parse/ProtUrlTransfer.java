package com.belbetra.ols.module.urltranser.parse;

import com.belbetra.ols.module.urltranser.CldSapKUrlTransParse;

/** 长短链转换 reply under the name the modules import. */
public class ProtUrlTransfer extends CldSapKUrlTransParse.ProtUrlTransfer {
}
