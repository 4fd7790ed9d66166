/*
 * Defines the reply shapes for a sharing request, which returns a code, and for other users' live
 * positions. ProtListKFellow.protParse turns the position entries into CldKFellow beans and
 * appends them to a list the caller supplies.
 */
package com.belbetra.ols.sap.parse;

import android.text.TextUtils;

import com.belbetra.ols.sap.bean.CldSapKPParm;

import java.util.List;

/**
 * 发送实时路况坐标解析用
 * 
 */
public class CldKPosParse {

    
    
    /**
    * 信息分享
    *
    */
   public static class ProtPosKey extends CldKBaseParse.ProtBase{
	   public ProtData data;
	   
	   public static class ProtData{
		    public String code;
	   }
	  
   }
    /**
     * 其他用户实时坐标解析
     *
     */
    public static class ProtListKFellow extends CldKBaseParse.ProtBase {
        public List<ProtKFellow> data;

        /**
         * This appends to lst and never clears it. It returns with lst unchanged when data is
         * null, and skips null entries. lst must be non-null as soon as one entry is non-null.
         */
        public void protParse(List<CldSapKPParm.CldKFellow> lst) {
            if (data == null) {
                return;
            }
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i) == null) {
                    continue;
                }
                CldSapKPParm.CldKFellow bean = new CldSapKPParm.CldKFellow();
                bean.setX(data.get(i).x);
                bean.setY(data.get(i).y);
                bean.setTime(data.get(i).time);
                // 速度单位换算，上限200
                if (data.get(i).speed > 200 * 1000) {
                    bean.setSpeed(200);
                } else {
                    bean.setSpeed(data.get(i).speed / 1000);
                }
                bean.setHigh(data.get(i).high);
                bean.setDirection(data.get(i).direction);
                bean.setRoaduid(data.get(i).roaduid);
                bean.setSrc(data.get(i).src);
                bean.setCartype(data.get(i).cartype);
                bean.setRemark(data.get(i).remark);
                bean.setDuid(data.get(i).duid);
                bean.setKuid(data.get(i).kuid);
                bean.setSpeedlevel(data.get(i).speedlevel);
                // The field's default is replaced when the reply sends an empty or null name, so
                // both cases fall back to the same anonymous label.
                if(!TextUtils.isEmpty(data.get(i).name))
                {
                	bean.setKuName(data.get(i).name);
                }
                else
                {
                	bean.setKuName("匿名");
                }
                lst.add(bean);
            }
        }

        public static class ProtKFellow {
            public String name = "匿名";
            public long duid;
            public long kuid;
            public int speedlevel;
            public int remark;
            public int cartype;
            public int src;
            public long speed;
            public int y;
            public long time;
            public double high;
            public int x;
            public int direction;
            public long roaduid;
        }

    }


}
