/*
 * Models the big-data response envelope, whose records sit in buf_data.data in the same
 * ProtKFellow shape that ProtGetKFellow uses. protParse converts them into CldKFellow beans with
 * the same speed cap, big-data overrides and name fallback as ProtGetKFellow.protParse.
 */
package com.belbetra.ols.module.position.parse;

import android.text.TextUtils;

import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.module.position.bean.CldKFellow;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/**
 * 查询区域好友
 * 
 */
public class ProtGetKFellowBigData {
	public String message_name;
	public int name_len;
	public int packet_len;
	/** 标识 */
	public int flag;
	public ProtKFellowBigData buf_data;
	
	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing
	 * ProtGetKFellowBigData.
	 */
	public class ProtKFellowBigData extends ProtBase {
		public List<ProtGetKFellow.ProtKFellow> data;
	}
	/**
	 * Appends the converted records to the caller's list without clearing it. A missing buf_data
	 * or data list adds nothing.
	 */
	public void protParse(List<CldKFellow> data) {
		if (this.buf_data == null){
			return;
		}
		CldKFellow kFellow;
		if (this.buf_data.data != null) {
			for (int i = 0; i < this.buf_data.data.size(); i++) {
				if (this.buf_data.data.get(i) != null) {
					kFellow = new CldKFellow();
					kFellow.setX(this.buf_data.data.get(i).x);
					kFellow.setY(this.buf_data.data.get(i).y);
					kFellow.setTime(this.buf_data.data.get(i).time);
					// 速度换算并限制上限为200
					if (this.buf_data.data.get(i).speed > 200000L) {
						// For example, a raw speed of 250000 is stored as 200, while 80000 becomes
						// 80.
						kFellow.setSpeed(200);
					} else {
						kFellow.setSpeed(this.buf_data.data.get(i).speed / 1000);
					}
					kFellow.setHigh(this.buf_data.data.get(i).high);
					kFellow.setDirection(this.buf_data.data.get(i).direction);
					kFellow.setRoaduid(this.buf_data.data.get(i).roaduid);
					kFellow.setSrc(this.buf_data.data.get(i).src);
					kFellow.setCartype(this.buf_data.data.get(i).cartype);
					kFellow.setRemark(this.buf_data.data.get(i).remark);
					kFellow.setDuid(this.buf_data.data.get(i).duid);
					kFellow.setKuid(this.buf_data.data.get(i).kuid);
					kFellow.setSpeedlevel(this.buf_data.data.get(i).speedlevel);
					// When big data is on, spdlv and uid replace the speedlevel and roaduid set
					// above.
					if (CldOlsEnv.getInstance().isUseBigData()) {
						kFellow.setSpeedlevel(this.buf_data.data.get(i).spdlv);
						kFellow.setRoaduid(this.buf_data.data.get(i).uid);
					}
					if (!TextUtils.isEmpty(this.buf_data.data.get(i).name)) {
						kFellow.setKuName(this.buf_data.data.get(i).name);
					} else {
						kFellow.setKuName("匿名");
					}
					data.add(kFellow);
				}
			}
		}
	}
	
}
