/*
 * Holds the decoded area-fellow response list and turns it into CldKFellow beans for the app.
 * protParse walks data, skips null entries and rescales speed. When big data is enabled, it also
 * lets spdlv and uid replace the regular speed level and road id.
 */
package com.belbetra.ols.module.position.parse;

import android.text.TextUtils;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.position.bean.CldKFellow;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/**
 * 查询区域好友
 */
public class ProtGetKFellow extends ProtBase {

	/**
	 * Filled from the response. It may be null, which protParse treats as an empty result.
	 */
	public List<ProtKFellow> data;

	public static class ProtKFellow {

		/**
		 * GPS点的经度
		 */
		public int x;
		/**
		 * GPS点的纬度
		 */
		public int y;
		/**
		 * 时间戳
		 */
		public long time;
		/**
		 * 速度
		 */
		public long speed;
		/**
		 * 高度
		 */
		public double high;
		/**
		 * 移动角度
		 */
		public int direction;
		/**
		 * 当前所在路段id
		 */
		public long roaduid;
		/**
		 * 数据来源
		 */
		public int src;
		/**
		 * 车型
		 */
		public int cartype;
		/**
		 * 备注
		 */
		public int remark;
		/**
		 * 应用下发的唯一设备码
		 */
		public long duid;

		/**
		 * 应用下发的kuid
		 */
		public long kuid;

		/**
		 * 大数据时的速度等级
		 */
		public int spdlv;

		/**
		 * 速度等级
		 */
		public int speedlevel;
		/**
		 * 姓名
		 */
		public String name = "匿名";
		/** 大数据时的路段id */
		public long uid;
	}

	/**
	 * Appends to the caller's list without clearing it, so calling it twice adds each record
	 * twice.
	 */
	public void protParse(List<CldKFellow> data) {
		CldKFellow kFellow;
		if (this.data != null) {
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i) != null) {
					kFellow = new CldKFellow();
					kFellow.setX(this.data.get(i).x);
					kFellow.setY(this.data.get(i).y);
					kFellow.setTime(this.data.get(i).time);
					// 速度换算并限制上限为200
					if (this.data.get(i).speed > 200000L) {
						// Raw speeds above 200000 are capped at 200. Otherwise integer division by
						// 1000 applies, so 123456 gives 123 and 999 gives 0.
						kFellow.setSpeed(200);
					} else {
						kFellow.setSpeed(this.data.get(i).speed / 1000);
					}
					kFellow.setHigh(this.data.get(i).high);
					kFellow.setDirection(this.data.get(i).direction);
					kFellow.setSrc(this.data.get(i).src);
					kFellow.setCartype(this.data.get(i).cartype);
					kFellow.setRemark(this.data.get(i).remark);
					kFellow.setDuid(this.data.get(i).duid);
					kFellow.setKuid(this.data.get(i).kuid);
					kFellow.setRoaduid(this.data.get(i).roaduid);
					kFellow.setSpeedlevel(this.data.get(i).speedlevel);
					// Big-data responses fill spdlv and uid instead, so these overwrite the values
					// set just above.
					if (CldOlsEnv.getInstance().isUseBigData()) {
						kFellow.setSpeedlevel(this.data.get(i).spdlv);
						kFellow.setRoaduid(this.data.get(i).uid);
					}
					// A null or empty name falls back to 匿名, the same default the field starts
					// with.
					if (!TextUtils.isEmpty(this.data.get(i).name)) {
						kFellow.setKuName(this.data.get(i).name);
					} else {
						kFellow.setKuName("匿名");
					}
					data.add(kFellow);
				}
			}
		}
	}

}
