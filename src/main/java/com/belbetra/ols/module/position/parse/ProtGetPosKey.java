package com.belbetra.ols.module.position.parse;

import com.belbetra.ols.module.position.CldSapKPositionParse;

/** 位置模块密钥 reply under the name the modules import. */
public class ProtGetPosKey extends CldSapKPositionParse.ProtPosKey {
}
