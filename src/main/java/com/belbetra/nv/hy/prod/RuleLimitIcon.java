/*
 * Picks an icon resource id from the vehicle code and tag alone; strutf8Icon and inhpType are
 * never read. Several vehicle codes share one icon set, for example 4, 5, 9 and 10, or 6 and 7.
 */
package com.belbetra.nv.hy.prod;

import com.belbetra.nv.hy.listener.ItfSets;

/**
 * 计算出 左侧/中间的限行icon资源
 */
public class RuleLimitIcon implements ItfSets.IGetIconListener {

	@Override
	public int getIcon(int vehicle, int tag, String strutf8Icon, int inhpType) {
		// 按限行类型和标记(tag 为 0、1、3)取图标，没有对应图标时返回 0
		int resId = 0;
		if (vehicle == 1) {
			if (tag == 0)
				resId = 49630;
			else if (tag == 1)
				resId = 49810;
			else if (tag == 3)
				resId = 49990;
		} else if (vehicle == 2) {
			if (tag == 0)
				resId = 49620;
			else if (tag == 1)
				resId = 49800;
			else if (tag == 3)
				resId = 49980;
		} else if (vehicle == 3 || vehicle == 8) {
			if (tag == 0)
				resId = 49650;
			else if (tag == 1)
				resId = 49830;
			else if (tag == 3)
				resId = 50010;
		} else if (vehicle == 4 || vehicle == 5
				|| vehicle == 9 || vehicle == 10) {
			if (tag == 0)
				resId = 49610;
			else if (tag == 1)
				resId = 49790;
			else if (tag == 3)
				resId = 49970;
		} else if (vehicle == 6 || vehicle == 7) {
			if (tag == 0)
				resId = 49640;
			else if (tag == 1)
				resId = 49820;
			else if (tag == 3)
				resId = 50000;
		} else if (vehicle == 11 || vehicle == 17) {
			// For vehicles 11 to 18, handled by these ternaries, any tag other than 0 or 3 gets
			// the tag-1 icon. So an unlisted tag such as 2 still returns a nonzero id, unlike the
			// if chains, which return 0 for it.
			resId = tag == 0 ? 49600 : tag == 3 ? 49960 : 49780;
		} else if (vehicle == 12) {
			resId = tag == 0 ? 49590 : tag == 3 ? 49950 : 49770;
		} else if (vehicle == 13) {
			resId = tag == 0 ? 49570 : tag == 3 ? 49930 : 49750;
		} else if (vehicle == 14) {
			resId = tag == 0 ? 49560 : tag == 3 ? 49920 : 49740;
		} else if (vehicle == 15) {
			resId = tag == 0 ? 49580 : tag == 3 ? 49940 : 49760;
		} else if (vehicle == 16) {
			resId = tag == 0 ? 49690 : tag == 3 ? 50040 : 49870;
		} else if (vehicle == 18) {
			resId = tag == 0 ? 49720 : tag == 3 ? 50060 : 49900;
		} else if (vehicle == 19) {
			if (tag == 0)
				resId = 49710;
			else if (tag == 1)
				resId = 49890;
			else if (tag == 3)
				resId = 50050;
		} else if (vehicle == 22) {
			if (tag == 0)
				resId = 49660;
			else if (tag == 1)
				resId = 49840;
			else if (tag == 3)
				resId = 50020;
		} else if (vehicle == 101) {
			// Codes from 101 onward have no tag-3 icon, so tag 3 returns 0 for them; for 104, tags
			// 0 and 1 share one id.
			if (tag == 1)
				resId = 49850;
			else if (tag == 0)
				resId = 49670;
		} else if (vehicle == 103) {
			if (tag == 1)
				resId = 50110;
			else if (tag == 0)
				resId = 50100;
		} else if (vehicle == 104) {
			if (tag == 1 || tag == 0)
				resId = 50090;
		} else if (vehicle == 102) {
			if (tag == 1)
				resId = 50130;
			else if (tag == 0)
				resId = 50120;
		} 
		// Unlisted vehicle codes, such as 20, 21 or anything negative, return 0.
		return resId;
	}

}
