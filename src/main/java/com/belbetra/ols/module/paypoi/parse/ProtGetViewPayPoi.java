/*
 * Holds the markers of a view query and hands them out without gaps.
 */
package com.belbetra.ols.module.paypoi.parse;

import com.belbetra.ols.module.paypoi.bean.CldPayPoi;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

/** 范围内的付费标注 reply */
public class ProtGetViewPayPoi extends ProtBase {
	public List<CldPayPoi> data;

	/** Never null. */
	public List<CldPayPoi> protParse() {
		// Copies into a new list and drops null entries. Data [a, null, b] gives [a, b], and null
		// data gives an empty list.
		List<CldPayPoi> list = new ArrayList<CldPayPoi>();
		if (data != null) {
			for (CldPayPoi poi : data) {
				if (poi != null) {
					list.add(poi);
				}
			}
		}
		return list;
	}
}
