/*
 * Converts truck width, height and weight between stored settings, the current vehicle held by
 * HyModule, numeric index codes and display labels, and limits numeric input typed into edit
 * fields. Each no-argument index getter reads the vehicle and swaps a zero value for a default. It
 * then asks isUseNewHyData whether the map version calls for the fine-grained index or the old
 * coarse one. Cached setting values and the last typed text live in static fields shared by all
 * callers.
 */
package com.belbetra.hy.truck;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.main.HyModule;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.setting.CldSetting;

public class CldTruckUtil {
      
       /**
        * Width labels, 13 entries: below 2.0 m, 2.0 to 3.0 m in 0.1 m steps, and above 3.0 m.
        */
       public static final String[] mTruckWidth = new String[]{"2.0m以下", "2.0m", "2.1m", 
        "2.2m", "2.3m", "2.4m", "2.5m", "2.6m", "2.7m", "2.8m", "2.9m", "3.0m", "3.0m以上"};
       
       /**
        * Height labels, 28 entries: below 2.4 m, 2.4 to 4.9 m in 0.1 m steps, and above 4.9 m.
        */
       public static final  String[] mTruckHeight = new String[]{"2.4m以下", "2.4m", "2.5m",
        "2.6m", "2.7m", "2.8m", "2.9m", "3.0m", "3.1m", "3.2m", "3.3m", "3.4m", "3.5m", "3.6m",
        "3.7m", "3.8m", "3.9m", "4.0m", "4.1m", "4.2m", "4.3m", "4.4m", "4.5m", "4.6m", "4.7m",
        "4.8m", "4.9m", "4.9m以上"};
       
       /**
        * Weight labels in tonnes, 24 entries: below 1.8, 1.8 to 5, 5 to 10, then 5-tonne bands up
        * to 110, and above 110.
        */
       public static final String[] mTruckWeight = new String[]{"1.8吨以下", "1.8~5吨", "5~10吨",
        "10~15吨", "15~20吨", "20~25吨", "25~30吨", "30~35吨", "35~40吨", "40~45吨", "45~50吨",
        "50~55吨", "55~60吨", "60~65吨", "65~70吨", "70~75吨", "75~80吨", "80~85吨", "85~90吨",
        "90~95吨", "95~100吨", "100~105吨", "105~110吨", "110吨以上"};
   
       /**
        * Last text seen by any watcher installed by setTextChangedListener; it is shared by all
        * such fields, so the focus check reacts to whichever field changed last.
        */
       private static String textInput = "";
       
       public static String truckParam;
       public static float flTruckParam;
       
       /**
        * The index must lie between 0 and the array length minus one, or Java throws
        * ArrayIndexOutOfBoundsException; the same holds for the width and height getters.
        */
       public static String getTruckWtText(int index) {
             return mTruckWeight[index];
       }
       
       public static String getTruckWdText(int index) {
             return mTruckWidth[index];
       }
       
       public static String getTruckHtText(int index) {
             return mTruckHeight[index];
       }
       
       /**
        * 根据传入参数获取对应的属性值，例如车体高度、宽度等。
        * @param param 设置项的键，见{@link CldSetting}
        */
       public static String getTruckParam(String param) {
    	   // A null or empty key skips the lookup and returns the previously cached value, which
    	   // is null before any lookup.
    	   if (!TextUtils.isEmpty(param)) {
    		   truckParam = CldSetting.getString(param);
    	   }
    	   return truckParam;
       }
       
       /**
        * 根据传入参数获取对应的float属性值
        */
       public static float getTruckParamTwin(String paramTwin) {
    	   // Same caching as getTruckParam; before any lookup the cached value is 0.
    	   if (!TextUtils.isEmpty(paramTwin)) {
    		   flTruckParam = CldSetting.getFloat(paramTwin);
    	   }
    	   return flTruckParam;
       }
       
       public static int getTruckWdIndex() {
    	   float width = HyModule.getIns().getVehicle().width;
    	   // A width of 0 is treated as 1.9 m.
    	   if (0 == width) {
    		   width = (float) 1.9;
    	   }
    	   if (isUseNewHyData()) {
    		   return getTruckWdIndex(width);
    	   } else {
    		   return getOldTruckWdIndex(width);
    	   }
       }
       
       public static int getTruckHtIndex() {
    	   float height = HyModule.getIns().getVehicle().height;
    	   // A height of 0 is treated as 2.4 m.
    	   if (0 == height) {
    			   height = (float) 2.4;
    	   }
    	   if (isUseNewHyData()) {
    		   return getTruckHtIndex(height);
    	   } else {
    		   return getOldTruckHtIndex(height);
    	   }
       }
       
       /**
        * 获取车辆限重的转换值 
        */
       public static int getTruckWtIndex() {
            float weight = HyModule.getIns().getVehicle().weight;
    		// A weight of 0 is treated as 1.8 tonnes.
    		if (0 == weight) {
    			weight = (float) 1.8;
    		}
    		if (isUseNewHyData()) {
    			return getTruckWtIndex(weight);
    		} else {
    			return getOldTruckWtIndex(weight);
    		}
       }
       
       /**
	 * 获取车辆单轴载重参数
	 */
       public static int getTruckAxLoad() {
    		// Integer division of the weight index by the fixed axle count of 2, e.g. index 75
    		// gives 37.
    		return getTruckWtIndex() / getTruckAxNum();
       }
       
       /**
	 * 用来判断版本，返回true，用新版地图接口，否则用老版地图接口
	 */
       public static boolean isUseNewHyData() {
    		
            String ver;
            // The online map version is read when the network is connected, otherwise the offline
            // one.
            boolean isOnline = CldPhoneNet.isNetConnected();
    
            if(isOnline) {
            	ver = CldMapLoader.getOnlineMapver();
            } else {
            	ver = CldMapLoader.getOfflineMapver();
            }
            CldLog.i("HY", "ver:" + ver);
            if(!TextUtils.isEmpty(ver) && ver.length()>10) {
                 // Combines the character codes, not the digit values, at positions 9 and 10; a
                 // null version, or one of 10 characters or fewer, always selects the old
                 // interface.
                 int num = ver.charAt(9)*36 + ver.charAt(10);
                 if(num > 1810) {
                     return true;
                 }
            }
            return false;
    }
       
       public static int getTruckWdIndex(float wd) {
    	   // Tenths of a metre rounded up, e.g. 3.25 m gives ceil(32.5) = 33.
    	   return (int) Math.ceil(10 * wd);
       }
       public static int getTruckWtIndex(float wt) {
    		// Below 10 t the index is tenths of a tonne rounded up (7.5 gives 75). From 10 t it is
    		// tonnes plus 90 rounded up (15 gives 105), so both ranges meet at 100. Negative
    		// weights give -1.
    		if (wt >= 0 && wt < 10) {
    			return (int) Math.ceil(wt*10);
    		} else if (wt >= 10) {
    			return (int) Math.ceil(wt+90);
    		}
    		return -1;
    	}
       public static int getTruckHtIndex(float ht) {
    		return (int) Math.ceil(10*ht);
       }
       
       /**
        * Returns the leading run of digits and '.' characters, e.g. "2.5m" gives "2.5" and "m2"
        * gives an empty string; null or empty input is returned unchanged.
        */
       private static String getFirstDigitFromString(String str) {
           if (!TextUtils.isEmpty(str))
           	
           {
               int index = -1;
               for (int i = 0; i < str.length(); i++) {
                   char tmpChar = str.charAt(i);
                   if ((!Character.isDigit(tmpChar))
                           && (tmpChar != (char) 46)) {
                       index = i;
                       break;
                   }
               }

               if (index != -1) {
                   str = str.substring(0, index);
               }
           }
           return str;
       }
       
       
       /**
        * 文本格式转换，输入限制为小数点后两位
        * @param et
        */
       public static void setTextChangedListener(final EditText et) {
           et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View view, boolean arg1) {
                   // On gaining focus, warns if the shared last text is exactly "0".
                   if (arg1) {
                       if (textInput.equals("0")) {
                           CldModeUtils.showToast("请输入具体参数");
                       }
                   }
               }
           });
           et.addTextChangedListener(new TextWatcher() {
               @Override
               public void afterTextChanged(Editable s) {
               }

               @Override
               public void beforeTextChanged(CharSequence s, int start,
                       int count, int after) {
               }

               @Override
               public void onTextChanged(CharSequence s, int start,
                       int before, int count) {
            	   // Records the text before any trimming below.
            	   textInput = s.toString();
                   if (et.getText().toString().indexOf(".") >= 0) {
                       // A second '.' cuts the text back to the first '.' inclusive, e.g. "2.5."
                       // becomes "2.". setText runs this watcher again, which now finds nothing to
                       // trim, so the recursion ends.
                       if (et.getText().toString().indexOf(".",
                               et.getText().toString().indexOf(".") + 1) > 0) {
                           CldModeUtils.showToast("已经输入\".\"不能重复输入");
                           s = s.toString().subSequence(0,
                                   s.toString().indexOf(".") + 1);
                           et.setText(s);
                           et.setSelection(s.length());
                       }
                   }
                   if (s.toString().contains(".")) {
                       // More than two characters after the '.' are cut to two, e.g. "3.456"
                       // becomes "3.45".
                       if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                           s = s.toString().subSequence(0,
                                   s.toString().indexOf(".") + 3);
                           et.setText(s);
                           et.setSelection(s.length());
                       }
                   }

               }
           });
       }
       
       /**
        * Below 2.4 m gives 1 and 4.9 m or more gives 7. In between, each half metre adds one after
        * truncation, e.g. 3.0 m gives (30-23)/5+2 = 3.4, truncated to 3.
        */
       public static int getOldTruckHtIndex(float ht) {
    	   if (ht < 2.4) {
    		   return 1;
    	   } else if (ht >= 2.4 && ht < 4.9) {
    		   return (int) ((10 * ht - 23) / 5 + 2);
    	   } else {
    		   return 7;
    	   }
       }
       
       /**
        * Four bands split at 2.0, 2.5 and 3.0 m.
        */
       public static int getOldTruckWdIndex(float wd) {
    	   if (wd < 2.0) {
    		   return 1;
    	   } else if (wd >= 2.0 && wd < 2.5) {
    		   return 2;
    	   } else if (wd >= 2.5 && wd < 3.0) {
    		   return 3;
    	   } else {
    		   return 4;
    	   }
       }
       
       /**
        * Uses 5 t bands from 5 to 20 t and 10 t bands from 20 to 110 t, truncated; e.g. 12 t gives
        * 3+7/5 = 4.4, so 4, and 50 t gives 6+3 = 9. 110 t and above give 15.
        */
       public static int getOldTruckWtIndex(float wt) {
    		if (wt < 1.8) {
    			return 1;
    		} else if (wt >= 1.8 && wt < 5) {
    			return 2;
    		} else if (wt >= 5 && wt < 20) {
    			return (int)(3 + (wt - 5) / 5);
    		} else if (wt >= 20 && wt < 110) {
    			return (int)(6 + (wt-20) / 10);
    		} else {
    			return 15;
    		}
    	}
       
       public static int getTruckAxNum() {
    		return 2;
    	}
       
       public static int getTruckVhType() {
    		return 1;
    	}
       
       public static int getTruckWtTypeByParamsHY31(float wt, float wd, float ht) {
    		// Only the weight decides the class; 1.8 t is still class 1, while 4.5 t and 12 t move
    		// up a class because those bounds are exclusive.
    		if (wt <= 1.8) {
    			return 1; // MiniTruck
    		} else if (wt < 4.5) {
    			return 2; // MidTruck
    		} else if (wt < 12) {
    			return 3; // LargeTruck
    		} else {
    			return 4; // SpecialTruck
    		}
       }
       
       /**
        * 返回老数据方式的卡车类型值
        */
       public static int getTruckWtTypeByParamsOld(int wt, int wd, int ht) {
    		// Takes old-style indexes like those from the getOldTruck index methods; a class
    		// applies only if all three values are within its bounds, checked smallest first. For
    		// example, height 2, weight 2 and width 3 fails the second test and gives 3.
    		if (ht <= 1 && wt <= 2 && wd <= 1) {
    			return 1; // MiniTruck
    		} else if (ht <= 2 && wt <= 2 && wd <= 2) {
    			return 2; // MidTruck
    		} else if (ht <= 5 && wt <= 3 && wd <= 4) {
    			return 3; // LargeTruck
    		} else {
    			return 4;// SpecialTruck
    		}
    	}

}
