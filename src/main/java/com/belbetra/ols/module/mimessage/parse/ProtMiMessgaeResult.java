package com.belbetra.ols.module.mimessage.parse;

import com.belbetra.ols.module.mimessage.CldSapKMiMessageParse;

/** 消息列表 reply under the name the modules import. */
public class ProtMiMessgaeResult extends CldSapKMiMessageParse.ProtMiMessgaeResult {
}
