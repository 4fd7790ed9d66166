/*
 * Decides whether two vehicle records match on every field listed in compare, so a caller can tell
 * whether restriction-relevant parameters changed.
 */
package com.belbetra.nv.hy.prod;

import android.text.TextUtils;

import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.utils.MxxUtil;

/**
 * 比较影响限行判断的车辆参数
 */
public class VehComparator implements ItfSets.IHyxComparator {

	@Override
	public boolean compare(VehicleBean lBean, VehicleBean rBean) {
		if (lBean == null || rBean == null) {
			// Two nulls count as equal; one null against a non-null bean counts as different.
			return lBean == rBean;
		}
		// The plate is compared as text, the fields passed to MxxUtil.floatCmp as floats, and the
		// rest with ==. The first mismatch ends the check.
		return TextUtils.equals(lBean.vehno, rBean.vehno)
				&& lBean.vehlctype == rBean.vehlctype
				&& lBean.vehtype == rBean.vehtype
				&& MxxUtil.floatCmp(lBean.weight, rBean.weight)
				&& MxxUtil.floatCmp(lBean.length, rBean.length)
				&& MxxUtil.floatCmp(lBean.width, rBean.width)
				&& MxxUtil.floatCmp(lBean.height, rBean.height)
				&& MxxUtil.floatCmp(lBean.axles, rBean.axles)
				&& lBean.xweight == rBean.xweight
				&& MxxUtil.floatCmp(lBean.aweight, rBean.aweight)
				&& MxxUtil.floatCmp(lBean.vweight, rBean.vweight)
				&& lBean.carmode == rBean.carmode
				&& lBean.avoidwt == rBean.avoidwt
				&& lBean.isplaywt == rBean.isplaywt;
	}
}
