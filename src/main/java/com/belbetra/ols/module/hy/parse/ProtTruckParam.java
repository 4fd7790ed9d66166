/*
 * Parsed reply listing an account's trucks as CldTruckParam entries in data.
 */
package com.belbetra.ols.module.hy.parse;

import com.belbetra.ols.module.hy.bean.CldTruckParam;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 账号下的货车 */
public class ProtTruckParam extends ProtBase {
	public List<CldTruckParam> data;
}
