/*
 * Integer codes for truck categories and for weight, width, height and length bands, with lookups
 * that map a measured value to its band. Each band class uses 0 for Invalid, numbers its bands
 * upward from 1 and ends with a MAX code one past the last band. The weight, width and height
 * lookups test the value against half-open ranges in ascending order and return Invalid for
 * anything outside them; the length bands have constants only.
 */
package com.belbetra.hy.truck;

/**
 * 货运目录定义
 * 
 *
 */
public class CldTruckModel {
	
	/** 货车载重 */
	public static final class TruckWtType {
		
		/** 微型卡车 */
		public static final int MiniTruck = 1;
		
		/** 轻型卡车 */
		public static final int LightTruck = 2;
	
		/** 中型卡车 */
		public static final int MiddleTruck = 3;
		
		/** 重型卡车 */
		public static final int HeavyTruck = 4;
	}
	
	/** 货车载重约束 */
	public static final class TruckWtIndex {
		
		public static final int Invalid = 0;
		public static final int TruckWt_0_1_8 = 1;
		public static final int TruckWt_1_8_5 = 2;
		public static final int TruckWt_5_10 = 3;
		public static final int TruckWt_10_15 = 4;
		public static final int TruckWt_15_20 = 5;
		public static final int TruckWt_20_30 = 6;
		public static final int TruckWt_30_40 = 7;
		public static final int TruckWt_40_50 = 8;
		public static final int TruckWt_50_60 = 9;
		public static final int TruckWt_60_70 = 10;
		public static final int TruckWt_70_80 = 11;
		public static final int TruckWt_80_90 = 12;
		public static final int TruckWt_90_100 = 13;
		public static final int TruckWt_100_110 = 14;
		public static final int TruckWt_110_120 = 15;
		public static final int TruckWt_MAX=16;
		
		/**
		 * wt is an int, so the first band holds only 0 and 1 and the second starts at 2; e.g. 12
		 * falls in 10 to 15 and returns 4, while negatives and values of 120 or more return
		 * Invalid.
		 */
		public static int getTruckWtIndex(int wt) {
			int wtIndex = Invalid;
			if(wt>=0&& wt<1.8) wtIndex= TruckWt_0_1_8;
			else if(wt>=1.8&& wt<5) wtIndex=TruckWt_1_8_5;
			else if(wt>=5&& wt<10) wtIndex=TruckWt_5_10;
			else if(wt>=10&& wt<15) wtIndex=TruckWt_10_15;
			else if(wt>=15&& wt<20) wtIndex=TruckWt_15_20;
			else if(wt>=20&& wt<30) wtIndex=TruckWt_20_30;
			else if(wt>=30&& wt<40) wtIndex=TruckWt_30_40;
			else if(wt>=40&& wt<50) wtIndex=TruckWt_40_50;
			else if(wt>=50&& wt<60) wtIndex=TruckWt_50_60;
			else if(wt>=60&& wt<70) wtIndex=TruckWt_60_70;
			else if(wt>=70&& wt<80) wtIndex=TruckWt_70_80;
			else if(wt>=80&& wt<90) wtIndex=TruckWt_80_90;
			else if(wt>=90&& wt<100) wtIndex=TruckWt_90_100;
			else if(wt>=100&& wt<110) wtIndex=TruckWt_100_110;
			else if(wt>=110&& wt<120) wtIndex=TruckWt_110_120;
			else	wtIndex = Invalid;
			
			return wtIndex;
		}
	}
	
	
	/** 货车宽度约束 */
	public static final class TruckWdIndex {
		
		public static final int Invalid = 0;
		public static final int TruckWd_00_20 = 1;
		public static final int TruckWd_20_25 = 2;
		public static final int TruckWd_25_30 = 3;
		public static final int TruckWd_MAX=4;
		
		public static int getTruckWdIndex(double wd) {
			int wdIndex = Invalid;
			// Width is scaled by 100 and truncated toward zero before comparison, so 2.499 becomes
			// 249 and returns 2, and 2.5 becomes 250 and returns 3; 3.0 or more gives Invalid.
			int wd100 = (int) (wd*100);
			
			if(wd100>=0&& wd100<200) wdIndex = TruckWd_00_20; 
			else if(wd100>=200&& wd100<250) wdIndex = TruckWd_20_25; 
			else if(wd100>=250&& wd100<300) wdIndex = TruckWd_25_30; 
			else	wdIndex = Invalid;
			return wdIndex;
		}
	}
	
	
	/** 货车高度约束 */
	public static final class TruckHtIndex {
		
		 public static final int Invalid = 0;
	     public static final int TruckHt_15_24  = 1;
	     public static final int TruckHt_24_29 = 2;
	     public static final int TruckHt_29_34 = 3;
	     public static final int TruckHt_34_39 = 4;
	     public static final int TruckHt_39_44 = 5;
	     public static final int TruckHt_44_49 = 6;
	     public static final int TruckHt_49_99 = 7;
	     public static final int TruckHt_MAX= 8;
		
		public static int getTruckHtIndex(double ht) {
			int htIndex = Invalid;
			// Height is scaled and truncated the same way, but the lowest band starts at 150, so
			// 1.2 returns Invalid, 3.0 becomes 300 and returns 3, and 9.9 or more is Invalid.
			int ht100 = (int) (ht*100);
			
			if(ht100>=150&& ht100<240) htIndex = TruckHt_15_24; 
			else if(ht100>=240&& ht100<290) htIndex = TruckHt_24_29; 
			else if(ht100>=290&& ht100<340) htIndex = TruckHt_29_34; 
			else if(ht100>=340&& ht100<390) htIndex = TruckHt_34_39; 
			else if(ht100>=390&& ht100<440) htIndex = TruckHt_39_44; 
			else if(ht100>=440&& ht100<490) htIndex = TruckHt_44_49; 
			else if(ht100>=490&& ht100<990) htIndex = TruckHt_49_99; 
			else	htIndex = Invalid;
			
			return htIndex;
		}
	}
	
	
	/** 货车长度约束 */
	public static final class TruckLenIndex {
		
		 /**
		  * Unlike the other band classes, length has no lookup method.
		  */
		 public static final int Invalid = 0;
	     public static final int TruckLen_6  = 1;
	     public static final int TruckLen_10 = 2;
	     public static final int TruckLen_11_75 = 3;
	     public static final int TruckLen_11_75_99 = 4;
	     public static final int TruckLen_MAX = 5;
	}
	
}
