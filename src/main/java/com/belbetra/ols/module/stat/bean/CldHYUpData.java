package com.belbetra.ols.module.stat.bean;

import com.belbetra.ols.module.stat.CldSapKStatParm;

/** 货车数据上报 under the name the modules import. */
public class CldHYUpData extends CldSapKStatParm.CldHYUpData {
}
