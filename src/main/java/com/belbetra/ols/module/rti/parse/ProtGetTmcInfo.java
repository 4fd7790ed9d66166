/*
 * Json reply of the keyword traffic search: a centre point and traffic entries, on top of
 * ProtBase.
 */
package com.belbetra.ols.module.rti.parse;

import com.belbetra.ols.module.rti.bean.CldTmcInfoBean;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 按关键字查路况：中心点与路况条目 */
public class ProtGetTmcInfo extends ProtBase {
	public int x;
	public int y;
	public List<CldTmcInfoBean> tmc_data;
}
