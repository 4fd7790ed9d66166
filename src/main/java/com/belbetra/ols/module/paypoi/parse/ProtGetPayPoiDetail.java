/*
 * Holds the detail reply. protParse returns its data as is, which is null if the data was never
 * set.
 */
package com.belbetra.ols.module.paypoi.parse;

import com.belbetra.ols.module.paypoi.bean.CldPayPoi;
import com.belbetra.olsbase.parse.ProtBase;

/** 付费标注详情 reply */
public class ProtGetPayPoiDetail extends ProtBase {
	public CldPayPoi data;

	public CldPayPoi protParse() {
		return data;
	}
}
