package com.belbetra.ols.module.logo.parse;

import com.belbetra.ols.module.logo.CldSapKLogoParse;

/** 活动列表 reply under the name the screens import. */
public class ProtActivityList extends CldSapKLogoParse.ProtActivityList {
}
