package com.belbetra.ols.module.position;

import android.text.TextUtils;

import com.belbetra.ols.module.position.CldSapKPositionParm.CldKFellow;
import com.belbetra.ols.tools.parse.CldKBaseParse;

import java.util.List;

/* @Doc 解析器:
 * 				主要针对解析出来的字段,生成所需类型对象
*/

public class CldSapKPositionParse {

	public static class ProtListKFellow extends CldKBaseParse.ProtBase {
		public List<ProtKFellow> data;

		/**
		 * Appends to the caller's list and never clears it. If data is null, the list is left
		 * untouched. Null entries are skipped. The list must be non-null whenever data holds an
		 * entry.
		 */
		public void protParse(List<CldKFellow> list) {
			if (null == data){
				return;
			}

			for (int i = 0; i < data.size(); i++) {
				if(data.get(i) != null){
					CldKFellow kf = new CldKFellow();
					kf.setX(data.get(i).x);
					kf.setY(data.get(i).y);
					kf.setTime(data.get(i).time);
					// The raw speed is divided by 1000 with integer division and capped at 200.
					// For example, 65432 gives 65, and 250000 gives 200. dis is not in
					// ProtKFellow, so it stays 0 here.
					if (data.get(i).speed > 200000) {
						kf.setSpeed(200);
					} else {
						kf.setSpeed(data.get(i).speed / 1000);
					}
					kf.setHigh(data.get(i).high);
					kf.setDirection(data.get(i).direction);
					kf.setRoaduid(data.get(i).roaduid);
					kf.setSrc(data.get(i).src);
					kf.setCartype(data.get(i).cartype);
					kf.setRemark(data.get(i).remark);
					kf.setDuid(data.get(i).duid);
					kf.setKuid(data.get(i).kuid);
					kf.setSpeedlevel(data.get(i).speedlevel);
					// A null or empty name is replaced by the fixed fallback name, so getKuName
					// never returns an empty value after parsing.
					if(!TextUtils.isEmpty(data.get(i).name)){
						kf.setKuName(data.get(i).name);
					}else{
						kf.setKuName("匿名");
					}
					list.add(kf);
				}
			}
		}

		public static class ProtKFellow {
			/** 经度 INT 地球坐标 */
			public int x;
			/** 纬度 INT 地球坐标 */
			public int y;
			/** 上报时间 LONG 单位：秒 */
			public long time;
			/** 速度 LONG 0～250，单位：KM/H */
			public long speed;
			/** 海拔 DOUBLE 0~10000，单位：米 */
			public double high;
			/** 方向 INT 1～360 */
			public int direction;
			/** 道路UID LONG 引擎匹配道路 */
			public long roaduid;
			/** 位置来源 0:手机定位 1：车载定位 2：手机与同行车队导航 */
			public int src;
			/** 车辆类型 */
			public int cartype;
			/** 摄像头搜索结果 当位置来源2时， 0：表示默认点 1：表示摄像头关联点 */
			public int remark;
			/** 车K3标识 */
			public long duid;
			/** 车K3标识 */
			public long kuid;
			/** 酷友昵称或公司称 */
			public String name = "匿名";
			/** 车速示意：1 低速无标识  2 慢速绿 3 限速黄 4 拥堵红 */
			public int	speedlevel;
		}
	}
	
	/** 动态密钥 */
	public static class ProtPosKey extends CldKBaseParse.ProtBase {

		public ProtData data;

		public static class ProtData {
			
			public String code;
		}
	}
}
