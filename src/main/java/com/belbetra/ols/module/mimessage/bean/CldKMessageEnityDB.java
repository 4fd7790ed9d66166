package com.belbetra.ols.module.mimessage.bean;

import com.belbetra.ols.module.mimessage.CldSapKMiMessageParm;

/** 消息表的一行 */
public class CldKMessageEnityDB extends CldSapKMiMessageParm.CldKMessageEnityDB {
}
