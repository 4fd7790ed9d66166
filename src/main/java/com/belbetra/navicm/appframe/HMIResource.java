/*
 * Defines integer image ids for a navigation map display. They are public static final int
 * constants, grouped into static nested classes that act only as namespaces for screen areas.
 * There are no methods, no mutable state and no required call order. Every value is a compile-time
 * constant, so callers compiled against this class keep their own copy of each number and must be
 * rebuilt when one changes. Many families rise in fixed steps, so an index or state can be turned
 * into an id by arithmetic, while some names in a group share one value.
 */
package com.belbetra.navicm.appframe;

/*
* 常用显示图标
*/
public class HMIResource {
	
	/**
	 * Sits outside every nested group, so callers refer to it as HMIResource.IMG_ID_USER_DEFAULT.
	 * Its value 41520 is not reused by any other constant in this class, so it is unambiguous when
	 * compared against ids from the nested groups.
	 */
	public static final int IMG_ID_USER_DEFAULT = 41520; // 默认图标
	
	// 常用UI
	public static final class CommonResourceId {
		/**
		 * Each zoom button has a second id two above its first: 40610 goes with 40612, and 40630
		 * goes with 40632. Code holding the first id of a button reaches its partner by adding 2.
		 * The two buttons sit 20 apart, so zoom in and zoom out never collide.
		 */
		public static final int IMG_ID_MAPZOOIN_NORMAL = 40610; //地图缩放+
		public static final int IMG_ID_MAPZOOIN_UNENABLE = 40612;
		public static final int IMG_ID_MAPZOOOUT_NORMAL = 40630; //地图缩放-
		public static final int IMG_ID_MAPZOOOUT_UNENABLE = 40632;
	}

	// 方向箭头
	public final static class HMIDirectionId {
		/**
		 * The seven ids of this first arrow set rise by 10 from 9660 to 9720 in declaration order.
		 * Arrow index i, from 0 to 6, therefore maps to 9660 + 10 × i; for example index 4 gives
		 * 9700, the JUSTRIGHT id. Indexes outside 0..6 land on numbers this group does not
		 * declare.
		 */
		public static final int IMG_BLK_DIRECTION_STRIGHT = 9660;//直行 
		public static final int IMG_BLK_DIRECTION_HALFLEFT = 9670;//偏左
		public static final int IMG_BLK_DIRECTION_HALFRIGHT = 9680;//偏右
		public static final int IMG_BLK_DIRECTION_JUSTLEFT = 9690;//左转
		public static final int IMG_BLK_DIRECTION_JUSTRIGHT = 9700;//右转
		public static final int IMG_BLK_DIRECTION_UTURN = 9710;//掉头
		public static final int IMG_BLK_DIRECTION_MUCHRIGHT = 9720;//靠右
		
		/**
		 * The second set repeats the seven suffixes of the first set in the same order, starting
		 * at 49970, also in steps of 10. Each id here equals its first-set counterpart plus 40310;
		 * for example 9700 + 40310 = 50010 for JUSTRIGHT. One index formula, 49970 + 10 × i,
		 * serves both sets once the base is chosen.
		 */
		public static final int IMG_BLK_JVDIRECTION_STRIGHT = 49970;//直行
		public static final int IMG_BLK_JVDIRECTION_HALFLEFT = 49980;//偏左 
		public static final int IMG_BLK_JVDIRECTION_HALFRIGHT = 49990;//偏右
		public static final int IMG_BLK_JVDIRECTION_JUSTLEFT = 50000;//左转
		public static final int IMG_BLK_JVDIRECTION_JUSTRIGHT = 50010;//右转  
		public static final int IMG_BLK_JVDIRECTION_UTURN = 50020;//掉头  
		public static final int IMG_BLK_JVDIRECTION_MUCHRIGHT = 50030;//靠右  
	}
 
	// 绘制车道线
	public final static class HMIDrawLaneId {
		/**
		 * All six names from IMG_BLK_LANE_BG_1 through IMG_BLK_LANE_MORE_G hold 42610, so as
		 * values they cannot be told apart. Java rejects duplicate constant case labels, so one
		 * switch statement can use at most one of these six names.
		 */
		public static final int IMG_BLK_LANE_BG_1 = 42610; // 车道线背景图标
		public static final int IMG_BLK_LANE_BG_2 = 42610; // 车道线背景图标
		public static final int IMG_BLK_LANE_BG_3 = 42610; // 车道线背景图标
		public static final int IMG_BLK_LANE_SPLIT_WISE = 42610; // 车道划分线
		public static final int IMG_BLK_LANE_SPLIT_THIN = 42610; // 车道划分细线
		public static final int IMG_BLK_LANE_MORE_G = 42610; // 车道线 更多车道数
		/**
		 * From here on every lane id comes as a pair in which the _G member is the _L member plus
		 * 10. For example, RIGHTAROUNDLEFTTURN is 50500 and 50510. Code holding one variant
		 * reaches the other with a step of plus or minus 10. Pairs are declared in name order, not
		 * value order, so neighbouring lines do not hold neighbouring numbers.
		 */
		public static final int IMG_BLK_LANE_RIGHTAROUNDLEFTTURN_G = 50510;
		public static final int IMG_BLK_LANE_RIGHTAROUNDLEFTTURN_L = 50500;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTAROUND_G = 50550;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTAROUND_L = 50540;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTRIGHTAROUND_G = 50610;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTRIGHTAROUND_L = 50600;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTRIGHT_G = 50530;
		public static final int IMG_BLK_LANE_STRAIGHTLEFTRIGHT_L = 50520;
		public static final int IMG_BLK_LANE_STRAIGHTLEFT_G = 50350;
		public static final int IMG_BLK_LANE_STRAIGHTLEFT_L = 50340;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHTAROUND_G = 50570;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHTAROUND_L = 50560;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHTLEFTAROUND_G = 50590;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHTLEFTAROUND_L = 50580;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHT_G = 50370;
		public static final int IMG_BLK_LANE_STRAIGHTRIGHT_L = 50360;
		public static final int IMG_BLK_LANE_STRAIGHTTURNAROUNDLEFT_G = 50390;
		public static final int IMG_BLK_LANE_STRAIGHTTURNAROUNDLEFT_L = 50380;
		public static final int IMG_BLK_LANE_STRAIGHTTURNAROUNDRIGHT_G = 50410;
		public static final int IMG_BLK_LANE_STRAIGHTTURNAROUNDRIGHT_L = 50400;
		/**
		 * The single-movement pairs form their own run: the _L values are 50240 for STRAIGHT,
		 * 50260 for TURNLEFT, 50280 for TURNRIGHT, 50300 for TURNAROUNDLEFT and 50320 for
		 * TURNAROUNDRIGHT. These are 20 apart, which leaves room for each _G partner at plus 10,
		 * for example 50250 for STRAIGHT_G.
		 */
		public static final int IMG_BLK_LANE_STRAIGHT_G = 50250;
		public static final int IMG_BLK_LANE_STRAIGHT_L = 50240;
		public static final int IMG_BLK_LANE_TURNAROUNDLEFT_G = 50310;
		public static final int IMG_BLK_LANE_TURNAROUNDLEFT_L = 50300;
		public static final int IMG_BLK_LANE_TURNAROUNDRIGHT_G = 50330;
		public static final int IMG_BLK_LANE_TURNAROUNDRIGHT_L = 50320;
		public static final int IMG_BLK_LANE_TURNLEFTAROUND_G = 50450;
		public static final int IMG_BLK_LANE_TURNLEFTAROUND_L = 50440;
		public static final int IMG_BLK_LANE_TURNLEFTRIGHT_G = 50430;
		public static final int IMG_BLK_LANE_TURNLEFTRIGHT_L = 50420;
		public static final int IMG_BLK_LANE_TURNLEFT_G = 50270;
		public static final int IMG_BLK_LANE_TURNLEFT_L = 50260;
		public static final int IMG_BLK_LANE_TURNRIGHTAROUND_G = 50470;
		public static final int IMG_BLK_LANE_TURNRIGHTAROUND_L = 50460;
		public static final int IMG_BLK_LANE_TURNRIGHTLEFTAROUND_G = 50490;
		public static final int IMG_BLK_LANE_TURNRIGHTLEFTAROUND_L = 50480;
		public static final int IMG_BLK_LANE_TURNRIGHT_G = 50290;
		public static final int IMG_BLK_LANE_TURNRIGHT_L = 50280;
		/**
		 * The VARROADWAY pair at 50760 and 50770 lies inside the span used by the BUS pairs below,
		 * between BUS_G at 50710 and BUSSTRAIGHT_L at 50800. A value range alone therefore cannot
		 * tell a BUS id from this one.
		 */
		public static final int IMG_BLK_LANE_VARROADWAY_G = 50770;
		public static final int IMG_BLK_LANE_VARROADWAY_L = 50760;
		/**
		 * The BUS pairs occupy values from 50700 up to 51250, with _G again equal to _L plus 10,
		 * for example 50860 and 50870 here. Lines are ordered by name, so the numeric order must
		 * be read from the values: BUS_L at 50700 is the lowest and
		 * BUSSTRAIGHTLEFTRIGHTRIGHTAROUND_G at 51250 the highest.
		 */
		public static final int IMG_BLK_LANE_BUSLEFTAROUND_G = 50870;
		public static final int IMG_BLK_LANE_BUSLEFTAROUND_L = 50860;
		public static final int IMG_BLK_LANE_BUSLEFTLEFTAROUND_G = 51010;
		public static final int IMG_BLK_LANE_BUSLEFTLEFTAROUND_L = 51000;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTAROUND_G = 51070;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTAROUND_L = 51060;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTLEFTAROUND_G = 51190;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTLEFTAROUND_L = 51180;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTRIGHTAROUND_G = 51210;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHTRIGHTAROUND_L = 51200;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHT_G = 50990;
		public static final int IMG_BLK_LANE_BUSLEFTRIGHT_L = 50980;
		public static final int IMG_BLK_LANE_BUSLEFT_G = 50830;
		public static final int IMG_BLK_LANE_BUSLEFT_L = 50820;
		public static final int IMG_BLK_LANE_BUSRIGHTAROUND_G = 50890;
		public static final int IMG_BLK_LANE_BUSRIGHTAROUND_L = 50880;
		public static final int IMG_BLK_LANE_BUSRIGHTLEFTAROUND_G = 51050;
		public static final int IMG_BLK_LANE_BUSRIGHTLEFTAROUND_L = 51040;
		public static final int IMG_BLK_LANE_BUSRIGHTRIGHTAROUND_G = 51030;
		public static final int IMG_BLK_LANE_BUSRIGHTRIGHTAROUND_L = 51020;
		public static final int IMG_BLK_LANE_BUSRIGHT_G = 50850;
		public static final int IMG_BLK_LANE_BUSRIGHT_L = 50840;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTAROUND_G = 50950;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTAROUND_L = 50940;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTLEFTAROUND_G = 51110;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTLEFTAROUND_L = 51100;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTAROUND_G = 51170;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTAROUND_L = 51160;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTLEFTAROUND_G = 51230;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTLEFTAROUND_L = 51220;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTRIGHTAROUND_G = 51250;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHTRIGHTAROUND_L = 51240;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHT_G = 51090;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFTRIGHT_L = 51080;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFT_G = 50910;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTLEFT_L = 50900;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTAROUND_G = 50970;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTAROUND_L = 50960;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTLEFTAROUND_G = 51150;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTLEFTAROUND_L = 51140;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTRIGHTAROUND_G = 51130;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHTRIGHTAROUND_L = 51120;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHT_G = 50930;
		public static final int IMG_BLK_LANE_BUSSTRAIGHTRIGHT_L = 50920;
		public static final int IMG_BLK_LANE_BUSSTRAIGHT_G = 50810;
		public static final int IMG_BLK_LANE_BUSSTRAIGHT_L = 50800;
		/**
		 * BUS_L and BUS_G, at 50700 and 50710, are the lowest bus pair even though they are
		 * declared near the end of the group. They sit directly above the LEFTRIGHT pairs declared
		 * after them.
		 */
		public static final int IMG_BLK_LANE_BUS_G = 50710;
		public static final int IMG_BLK_LANE_BUS_L = 50700;
		/**
		 * The four LEFTRIGHT pairs have _L values 50620, 50640, 50660 and 50680, twenty apart,
		 * with _G at plus 10 as elsewhere. Their highest id, 50690, sits just below BUS_L at
		 * 50700, so these pairs and the bus run share no value.
		 */
		public static final int IMG_BLK_LANE_LEFTRIGHTLEFTAROUNDSTRAIGHT_G = 50670;
		public static final int IMG_BLK_LANE_LEFTRIGHTLEFTAROUNDSTRAIGHT_L = 50660;
		public static final int IMG_BLK_LANE_LEFTRIGHTLEFTAROUND_G = 50630;
		public static final int IMG_BLK_LANE_LEFTRIGHTLEFTAROUND_L = 50620;
		public static final int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUNDSTRAIGHT_G = 50690;
		public static final int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUNDSTRAIGHT_L = 50680;
		public static final int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUND_G = 50650;
		public static final int IMG_BLK_LANE_LEFTRIGHTRIGHTAROUND_L = 50640;
	}

	
	// 绘制标绘对象
	public final static class HMIDrawPinId {
		/**
		 * The show and hide ids differ by 10, at 4160 and 4170. A toggle that flips between them
		 * can add or subtract 10, or compare against both names.
		 */
		public static final int IMG_BLK_SHOW_OPERATION = 4160; // 展开
		public static final int IMG_BLK_HIDE_OPERATION = 4170; // 收起
		/**
		 * The three route-point ids are spaced in thousands at 1066000, 1067000 and 1070000, with
		 * a gap before PASS. AVOID, at 6000, is on a different scale entirely. These ids do not
		 * form one arithmetic run, so each must be chosen by name.
		 */
		public static final int IMG_BLK_ROUTESYMBOL_DEST = 1066000; // 终点标绘
		public static final int IMG_BLK_ROUTESYMBOL_START = 1067000; // 起点标绘
		public static final int IMG_BLK_ROUTESYMBOL_PASS = 1070000; // 途径点标绘
		public static final int IMG_BLK_ROUTESYMBOL_AVOID = 6000; // 避让点标绘
	}

	// 交通标志
	public final static class HMISafeTipsId {
		/**
		 * The numeric suffix in these names runs from 1001 to 1020 in declaration order, but the
		 * values do not follow it. Turning a suffix into an id therefore needs this table, not a
		 * formula. The mapping is many-to-one: 1001 and 1002 both give 7930, so only one of those
		 * two names can be a case label in a switch.
		 */
		public static final int IMG_BLK_SAFETY_1001 = 7930; // 1001圆形限速
		public static final int IMG_BLK_SAFETY_1002 = 7930; // 1002三角限速
		public static final int IMG_BLK_SAFETY_1003 = 7900; // 1003圆形禁令
		public static final int IMG_BLK_SAFETY_1004 = 7910; // 1004指示
		public static final int IMG_BLK_SAFETY_1005 = 7790; // 1005警告
		public static final int IMG_BLK_SAFETY_1006 = 7970; // 1006区间测速
		public static final int IMG_BLK_SAFETY_1007 = 7920; // 1007其他圆形
		/**
		 * The values 7940, 7950, 7960 and 7970 used here for suffixes 1016, 1008, 1010 and 1006
		 * also appear in HMICameraId as TYPE9_0, TYPE11_0, TYPE12_0 and TYPE13_0. An id by itself
		 * does not reveal which of the two groups it came from.
		 */
		public static final int IMG_BLK_SAFETY_1008 = 7950; // 1008摄像头
		public static final int IMG_BLK_SAFETY_1009 = 7860; // 1009三角警限
		public static final int IMG_BLK_SAFETY_1010 = 7960; // 1010测速摄像头
		public static final int IMG_BLK_SAFETY_1011 = 7800; // 1011电子监控
		public static final int IMG_BLK_SAFETY_1012 = 7840; // 1012红绿灯
		public static final int IMG_BLK_SAFETY_1013 = 7810; // 1013测速(点)
		public static final int IMG_BLK_SAFETY_1014 = 7820; // 1014高速收费口
		public static final int IMG_BLK_SAFETY_1015 = 7830; // 1015公交车专用道
		public static final int IMG_BLK_SAFETY_1016 = 7940; // 1016三角其它
		public static final int IMG_BLK_SAFETY_1017 = 7870; // 1017禁令
		public static final int IMG_BLK_SAFETY_1018 = 7850; // 1018车位监控
		public static final int IMG_BLK_SAFETY_1019 = 7880; // 1019汽车专用车道
		public static final int IMG_BLK_SAFETY_1020 = 8000;
	}
	
	// 比例尺
	public final static class HMIScaleId {
		/**
		 * IMG_BLK_SCALE_n equals 9020 + 10 × n for every n from 0 to 14, so a level index converts
		 * directly: level 7 gives 9020 + 70 = 9090. Index 15 would give 9170 and index −1 would
		 * give 9010, and neither is declared, so callers need to keep the index within 0..14.
		 */
		public static final int IMG_BLK_SCALE_0 = 9020; // 比例尺0
		public static final int IMG_BLK_SCALE_1 = 9030; // 比例尺1
		public static final int IMG_BLK_SCALE_2 = 9040; // 比例尺2
		public static final int IMG_BLK_SCALE_3 = 9050; // 比例尺3
		public static final int IMG_BLK_SCALE_4 = 9060; // 比例尺4
		public static final int IMG_BLK_SCALE_5 = 9070; // 比例尺5
		public static final int IMG_BLK_SCALE_6 = 9080; // 比例尺6
		public static final int IMG_BLK_SCALE_7 = 9090; // 比例尺7
		public static final int IMG_BLK_SCALE_8 = 9100; // 比例尺8
		public static final int IMG_BLK_SCALE_9 = 9110; // 比例尺9
		public static final int IMG_BLK_SCALE_10 = 9120; // 比例尺10
		public static final int IMG_BLK_SCALE_11 = 9130; // 比例尺11
		public static final int IMG_BLK_SCALE_12 = 9140; // 比例尺12
		public static final int IMG_BLK_SCALE_13 = 9150; // 比例尺13
		public static final int IMG_BLK_SCALE_14 = 9160; // 比例尺14
	}
	
	// 搜索
	public final static class HMISearchId {
		/**
		 * LEFT and RIGHT sit together at 5720 and 5730. The eight compass points run from 5880 in
		 * steps of 10 in the order EAST, SOUTH, WEST, NORTH, then SOUTHEAST, SOUTHWEST, NORTHEAST,
		 * NORTHWEST; for example, the fourth, NORTH, is 5880 + 30 = 5910. Declaration order
		 * differs from that value order.
		 */
		public static final int IMG_BLK_POI_DIR_LEFT = 5720; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_RIGHT = 5730; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_SOUTH = 5890; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_WEST = 5900; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_EAST = 5880; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_NORTH = 5910; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_SOUTHEAST = 5920; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_SOUTHWEST = 5930; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_NORTHEAST = 5940; // poi出行到达箭头
		public static final int IMG_BLK_POI_DIR_NORTHWEST = 5950; // poi出行到达箭头
	}
	
	// 巡航
	public final static class HMICameraId {
		
		/**
		 * Within TYPE1 the suffix k, from 0 to 160 in steps of 10 (17 members), maps to 7230 + k;
		 * for example TYPE1_110 is 7340. The members are declared in the order 0, 10, 110, 100,
		 * 120 … 160, then 20 … 90, so their positions in the source do not follow k.
		 */
		public static final int IMG_BLK_CAMERA_TYPE1_0 = 7230;//测速摄像头
		public static final int IMG_BLK_CAMERA_TYPE1_10 = 7240;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_110 = 7340;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_100 = 7330;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_120 = 7350;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_130 = 7360;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_140 = 7370;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_150 = 7380;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_160 = 7390;//测速摄像头 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE1_20 = 7250;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_30 = 7260;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_40 = 7270;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_50 = 7280;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_60 = 7290;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_70 = 7300;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_80 = 7310;//测速摄像头 
		public static final int IMG_BLK_CAMERA_TYPE1_90 = 7320;//测速摄像头 
		
		/**
		 * TYPE2 follows the same rule with base 7060, so TYPE2_k is 7060 + k and TYPE2_160 is
		 * 7220, just below TYPE1_0 at 7230. Taken together, TYPE2, TYPE1, TYPE3 and TYPE4 form one
		 * unbroken run of 68 ids from 7060 to 7730 in steps of 10.
		 */
		public static final int IMG_BLK_CAMERA_TYPE2_0 = 7060;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_10 = 7070;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_110 = 7170;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_100 = 7160;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_120 = 7180;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_130 = 7190;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_140 = 7200;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_150 = 7210;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_160 = 7220;//交通信号灯 （距离150米）
		public static final int IMG_BLK_CAMERA_TYPE2_20 = 7080;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_30 = 7090;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_40 = 7100;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_50 = 7110;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_60 = 7120;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_70 = 7130;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_80 = 7140;//交通信号灯
		public static final int IMG_BLK_CAMERA_TYPE2_90 = 7150;//交通信号灯
		
		/**
		 * TYPE3_k is 7400 + k for k from 0 to 160, so TYPE3_0 is 7400 and TYPE3_160 is 7560. This
		 * continues directly from TYPE1_160 at 7390. As in the other types, declaration order puts
		 * 110 before 100 and the single-digit tens last.
		 */
		public static final int IMG_BLK_CAMERA_TYPE3_0 = 7400;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_10 = 7410;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_110 = 7510;//闯红灯电子眼（1）（距离150米） 
		public static final int IMG_BLK_CAMERA_TYPE3_100 = 7500;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_120 = 7520;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_130 = 7530;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_140 = 7540;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_150 = 7550;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_160 = 7560;//闯红灯电子眼（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE3_20 = 7420;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_30 = 7430;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_40 = 7440;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_50 = 7450;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_60 = 7460;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_70 = 7470;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_80 = 7480;//闯红灯电子眼 
		public static final int IMG_BLK_CAMERA_TYPE3_90 = 7490;//闯红灯电子眼 
		
		/**
		 * TYPE4_k is 7570 + k, ending at 7730 for k = 160. The single-member types continue the
		 * step: TYPE10_0 at 7740, TYPE7_0 at 7750, TYPE6_0 at 7760 and TYPE8_0 at 7770, so type
		 * number and value order differ.
		 */
		public static final int IMG_BLK_CAMERA_TYPE4_0 = 7570;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_10 = 7580;//闯红灯 
		public static final int IMG_BLK_CAMERA_TYPE4_110 = 7680;//闯红灯（2）（距离150米） 
		public static final int IMG_BLK_CAMERA_TYPE4_100 = 7670;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_120 = 7690;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_130 = 7700;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_140 = 7710;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_150 = 7720;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_160 = 7730;//闯红灯（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE4_20 = 7590;//闯红灯
		public static final int IMG_BLK_CAMERA_TYPE4_30 = 7600;//闯红灯
		public static final int IMG_BLK_CAMERA_TYPE4_40 = 7610;//闯红灯 
		public static final int IMG_BLK_CAMERA_TYPE4_50 = 7620;//闯红灯 
		public static final int IMG_BLK_CAMERA_TYPE4_60 = 7630;//闯红灯 
		public static final int IMG_BLK_CAMERA_TYPE4_70 = 7640;//闯红灯  
		public static final int IMG_BLK_CAMERA_TYPE4_80 = 7650;//闯红灯  
		public static final int IMG_BLK_CAMERA_TYPE4_90 = 7660;//闯红灯 
		
		/**
		 * From TYPE5 on, each type has only a _0 member, so any k suffix formula applies to types
		 * 1 to 4 only. TYPE5_0 holds 7060, the same value as TYPE2_0, so these two names cannot
		 * both be case labels in one switch.
		 */
		public static final int IMG_BLK_CAMERA_TYPE5_0 = 7060;//单点测速
		public static final int IMG_BLK_CAMERA_TYPE6_0 = 7760;//公交  2G51
		public static final int IMG_BLK_CAMERA_TYPE7_0 = 7750;//区间测速起点  2G50
		public static final int IMG_BLK_CAMERA_TYPE8_0 = 7770;//区间测速终点  2G52
		/**
		 * TYPE9_0, TYPE11_0, TYPE12_0 and TYPE13_0 reuse the values 7940, 7950, 7960 and 7970 from
		 * HMISafeTipsId, so an id in that range may come from either group.
		 */
		public static final int IMG_BLK_CAMERA_TYPE9_0 = 7940;//多功能摄像头（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE10_0 = 7740;//收费站
		public static final int IMG_BLK_CAMERA_TYPE11_0 = 7950;//多功能摄像头（2）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE12_0 = 7960;//其他摄像头（1）（距离150米）
		public static final int IMG_BLK_CAMERA_TYPE13_0 = 7970;//其他摄像头（2）（距离150米）
	}
 
	//卡夫卡车机版动态交通图片
	public final static class KFellowID {
		/**
		 * The four list ids, in the order UNKNOWN, UNBLOCKED, AMBLE, JAM, are 52550, 52560, 52580
		 * and 52600. The gaps are uneven at 10, 20 and 20, so turning a state into an id here
		 * needs the names, not one step size.
		 */
		public static final int IMG_ID_K_FELLOW_LIST_AMBLE = 52580; // 列表缓行图标
		public static final int IMG_ID_K_FELLOW_LIST_UNBLOCKED = 52560; // 列表畅通图标
		public static final int IMG_ID_K_FELLOW_LIST_JAM = 52600; // 列表拥堵图标
		public static final int IMG_ID_K_FELLOW_LIST_UNKNOWN = 52550; // 列表未知路段图片
 
		/**
		 * The scale ids keep the same state order as the list ids with an even step of 10:
		 * UNKNOWN_ is 52190, UNBLOCKED 52200, AMBLE 52210 and JAM 52220. A state index s from 0 to
		 * 3 therefore maps to 52190 + 10 × s.
		 */
		public static final int IMG_ID_K_FELLOW_SCALE_AMBLE = 52210; // 比例尺缓行图标
		public static final int IMG_ID_K_FELLOW_SCALE_UNBLOCKED = 52200; // 比例尺畅通图标
		public static final int IMG_ID_K_FELLOW_SCALE_JAM = 52220; // 比例尺拥堵图标
		public static final int IMG_ID_K_FELLOW_SCALE_UNKNOWN_ = 52190; // 比例尺未知路段图标
 
		/**
		 * The point ids step by 1 in that same state order: 52010 for UNKNOWN, 52011 for
		 * UNBLOCKED, 52012 for AMBLE and 52013 for JAM. This is the only family in the group whose
		 * members are not multiples of 10.
		 */
		public static final int IMG_ID_K_FELLOW_POINT_AMBLE = 52012; // 图点图标
		public static final int IMG_ID_K_FELLOW_POINT_UNBLOCKED = 52011; // 图点绿色图标
		public static final int IMG_ID_K_FELLOW_POINT_UNKNOWN = 52010; // 灰色图标
		public static final int IMG_ID_K_FELLOW_POINT_JAM = 52013; // 黄色图标
		
		/**
		 * The large family has a single UNKNOWN id at 51830, then two frames for each state from
		 * 51840 to 51890 in steps of 10, with _1 before _2. For example, AMBLE_LARGE_2 is 51830 +
		 * 40 = 51870.
		 */
		public static final int IMG_ID_K_FELLOW_UNKNOWN_LARGE = 51830; // 小车未知（图标）
		public static final int IMG_ID_K_FELLOW_UNBLOCKED_LARGE_1 = 51840;
		public static final int IMG_ID_K_FELLOW_UNBLOCKED_LARGE_2 = 51850;
		public static final int IMG_ID_K_FELLOW_AMBLE_LARGE_1 = 51860;
		public static final int IMG_ID_K_FELLOW_AMBLE_LARGE_2 = 51870;
		public static final int IMG_ID_K_FELLOW_JAM_LARGE_1 = 51880;
		public static final int IMG_ID_K_FELLOW_JAM_LARGE_2 = 51890;
 
		/**
		 * The small family has one id per state from 51940 to 51970 in steps of 10, in the order
		 * UNKNOWN, UNBLOCKED, AMBLE, JAM. That is the same order as the scale and point ids above.
		 */
		public static final int IMG_ID_K_FELLOW_UNKNOWN_SMALL = 51940; // 小车未知
		public static final int IMG_ID_K_FELLOW_UNBLOCKED_SMALL = 51950; // 小车畅通
		public static final int IMG_ID_K_FELLOW_AMBLE_SMALL = 51960; // 小车缓行
		public static final int IMG_ID_K_FELLOW_JAM_SMALL = 51970; // 车机版小车拥堵
	}	
	
	// TMC路况
	public final static class TMCIcon {
		public static final int IMG_ID_TMC_ARROW_JAM_1 = 44960; // 绿色拥堵标志
		/**
		 * JAM_2 and JAM_3, at 4496120 and 4496130, sit in the seven-digit 44960xx–44961xx block
		 * with the other arrow ids below. JAM_1 is not part of that block.
		 */
		public static final int IMG_ID_TMC_ARROW_JAM_2 = 4496120;//橙色拥堵
		public static final int IMG_ID_TMC_ARROW_JAM_3 = 4496130;//红色拥堵
		
		/**
		 * The arrow ids below, from 4496010 to 4496190, each carry their own value and are
		 * declared out of numeric order. For example, ACCIDEN_2 at 4496110 is lower than ACCIDEN_1
		 * at 4496170, so suffix numbers do not track value.
		 */
		public static final int IMG_ID_TMC_ARROW_CAREFUL = 4496010; // 小心标志
		public static final int IMG_ID_TMC_ARROW_ACCIDENT = 4496180; // 事故标志
		public static final int IMG_ID_TMC_ARROW_CLOSED = 4496150; // 封路标志
		public static final int IMG_ID_TMC_ARROW_POLICE = 4496190; // 交警标志
		public static final int IMG_ID_TMC_ARROW_WORK = 4496140; // 施工标志
		public static final int IMG_ID_TMC_ARROW_ACCIDEN_1 = 4496170; // 事故标志_1
		public static final int IMG_ID_TMC_ARROW_ACCIDEN_2 = 4496110; // 事故标志_2
 
		/**
		 * The five REPORT arrows hold 4496020 for JAM and 4496070 to 4496100 for ACCIDENT, POLICE,
		 * CAREFUL and OTHER. They interleave with the plain arrows, so no range separates report
		 * arrows from the others.
		 */
		public static final int IMG_ID_TMC_ARROW_JAM_REPORT = 4496020; // 拥堵标志--上报广播
		public static final int IMG_ID_TMC_ARROW_CAREFUL_REPORT = 4496090; // 小心标志--上报广播
		public static final int IMG_ID_TMC_ARROW_POLICE_REPORT = 4496080; // 交警标志--上报广播
		public static final int IMG_ID_TMC_ARROW_OTHER_REPORT = 4496100; // 其他标志--上报广播
		public static final int IMG_ID_TMC_ARROW_ACCIDENT_REPORT = 4496070; // 事故标志--上报广播
		
		/**
		 * GLINT_LARGE_n equals 4497010 + 10 × n for n from 0 to 9; for example n = 3 gives
		 * 4497040. The FILCK_REPORT_LARGE constants further down reuse these same values shifted
		 * by one suffix.
		 */
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_0 = 4497010; // 灰色播放图标
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_1 = 4497020; // 灰色小车+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_2 = 4497030; // 灰色小车+小心标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_3 = 4497040; // 灰色小车+小心标志+事故标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_4 = 4497050; // 灰色小车+小心标志+事故标志+封路标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_5 = 4497060; // 灰色小车+小心标志+交警标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_6 = 4497070; // 灰色小车+小心标志+交警标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_7 = 4497080; // 灰色小车+小心标志+交警标志+事故标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_8 = 4497090; // 灰色小车+小心标志+交警标志+事故标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_LARGE_9 = 4497100; // 灰色小车+小心标志+交警标志+事故标志+封路标志+拥堵标志
		
		/**
		 * GLINT_SMALL_n equals 4498010 + 10 × n, so each small id is exactly 1000 above the large
		 * id with the same n. For example, 4497040 + 1000 = 4498040 for n = 3.
		 */
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_0 = 4498010; // 灰色播放图标
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_1 = 4498020; // 灰色小车+小心标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_2 = 4498030; // 灰色小车+小心标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_3 = 4498040; // 灰色小车+小心标志+事故标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_4 = 4498050; // 灰色小车+小心标志+交警标志+事故标志+封路标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_5 = 4498060; // 灰色小车+小心标志+交警标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_6 = 4498070; // 灰色小车+小心标志+交警标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_7 = 4498080; // 灰色小车+小心标志+交警标志+事故标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_8 = 4498090; // 灰色小车+小心标志+交警标志+事故标志+拥堵标志
		public static final int IMG_ID_TMC_REPORT_GLINT_SMALL_9 = 4498100; // 灰色小车+小心标志+交警标志+事故标志+封路标志+拥堵标志
		
		/**
		 * Both point ids repeat values used later in this group: the LARGE value 4483240 is also
		 * FILCK_NOTALLOW_LARGE_10, and the SMALL value 4483160 is also FILCK_MAYBE_LARGE_8.
		 * Neither pair can share one switch.
		 */
		public static final int IMG_ID_TMC_POINT_GLINT_LARGE = 4483240; // 点选TMC路况大图标
		public static final int IMG_ID_TMC_POINT_GLINT_SMALL = 4483160; // 点选TMC路况小图标

		/**
		 * For suffix n from 5 to 10, BLOCK_LARGE_n is 4483020 + 10 × n, MAYBE_LARGE_n is 4483080 +
		 * 10 × n and NOTALLOW_LARGE_n is 4483140 + 10 × n. Together with SLOW_LARGE_6..10 these
		 * form one run from 4483020 to 4483240, each group 60 above the one before. For example,
		 * MAYBE_LARGE_7 is 4483150.
		 */
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_5 = 4483070; // 闪烁拥堵 + 小心标志 大
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_6 = 4483080; // 闪烁拥堵 + 施工标志 大
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_7 = 4483090; // 闪烁拥堵 + 事故标志 大
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_8 = 4483100; // 闪烁拥堵 + 封路标志 大
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_9 = 4483110; // 闪烁拥堵 + 交警标志 大
		public static final int IMG_ID_TMC_FILCK_BLOCK_LARGE_10 = 4483120; // 闪烁拥堵 大
		/**
		 * The small groups are spaced 100 apart rather than 60: BLOCK_SMALL_n is 4482100 + 10 × n,
		 * MAYBE_SMALL_n is 4482200 + 10 × n and NOTALLOW_SMALL_n is 4482300 + 10 × n. For example,
		 * BLOCK_SMALL_9 gives 4482190.
		 */
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_5 = 4482150; // 闪烁拥堵 + 小心标志 小
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_6 = 4482160; // 闪烁拥堵 + 施工标志 小
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_7 = 4482170; // 闪烁拥堵 + 事故标志 小
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_8 = 4482180; // 闪烁拥堵 + 封路标志 小
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_9 = 4482190; // 闪烁拥堵 + 交警标志 小
		public static final int IMG_ID_TMC_FILCK_BLOCK_SMALL_10 = 4482200; // 闪烁拥堵 小
		
		/**
		 * The same suffix picks the same overlay in every FILCK group, as the notes on each line
		 * show. A caller can therefore pick the group first and then add 10 × n to that group's
		 * base.
		 */
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_5 = 4483130; // 闪烁可能拥堵 + 小心标志 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_6 = 4483140; // 闪烁可能拥堵 + 施工标志 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_7 = 4483150; // 闪烁可能拥堵 + 事故标志 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_8 = 4483160; // 闪烁可能拥堵 + 封路标志 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_9 = 4483170; // 闪烁可能拥堵 + 交警标志 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_LARGE_10 = 4483180; // 闪烁可能拥堵 大
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_5 = 4482250; // 闪烁可能拥堵 + 小心标志 小
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_6 = 4482260; // 闪烁可能拥堵 + 施工标志 小
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_7 = 4482270; // 闪烁可能拥堵 + 事故标志 小
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_8 = 4482280; // 闪烁可能拥堵 + 封路标志 小
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_9 = 4482290; // 闪烁可能拥堵 + 交警标志 小
		public static final int IMG_ID_TMC_FILCK_MAYBE_SMALL_10 = 4482300; // 闪烁可能拥堵 小
		
		/**
		 * NOTALLOW_LARGE_10 at 4483240 is the highest large FILCK id and equals
		 * IMG_ID_TMC_POINT_GLINT_LARGE. Both names refer to one picture.
		 */
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_5 = 4483190; // 闪烁封路 + 小心标志 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_6 = 4483200; // 闪烁封路 + 施工标志 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_7 = 4483210; // 闪烁封路 + 事故标志 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_8 = 4483220; // 闪烁封路 + 封路标志 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_9 = 4483230; // 闪烁封路 + 交警标志 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_LARGE_10 = 4483240; // 闪烁封路 大
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_5 = 4482350; // 闪烁封路 + 小心标志 小
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_6 = 4482360; // 闪烁封路 + 施工标志 小
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_7 = 4482370; // 闪烁封路 + 事故标志 小
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_8 = 4482380; // 闪烁封路 + 封路标志 小
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_9 = 4482390; // 闪烁封路 + 交警标志 小
		public static final int IMG_ID_TMC_FILCK_NOTALLOW_SMALL_10 = 4482400; // 闪烁封路 小
		
		/**
		 * REPORT_LARGE_n is 4497000 + 10 × n, which is the value of REPORT_GLINT_LARGE_(n−1). For
		 * example, REPORT_LARGE_5 and REPORT_GLINT_LARGE_4 are both 4497050. REPORT_SMALL_n
		 * likewise is 4498000 + 10 × n and matches REPORT_GLINT_SMALL_(n−1).
		 */
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_5 = 4497050; // 上报闪烁 + 小心标志 大
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_6 = 4497060; // 上报闪烁 + 施工标志 大
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_7 = 4497070; // 上报闪烁 + 事故标志 大
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_8 = 4497080; // 上报闪烁 + 封路标志 大
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_9 = 4497090; // 上报闪烁 + 交警标志 大
		public static final int IMG_ID_TMC_FILCK_REPORT_LARGE_10 = 4497100; // 上报闪烁 大
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_5 = 4498050; // 上报闪烁 + 小心标志 小
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_6 = 4498060; // 上报闪烁 + 施工标志 小
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_7 = 4498070; // 上报闪烁 + 事故标志 小
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_8 = 4498080; // 上报闪烁 + 封路标志 小
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_9 = 4498090; // 上报闪烁 + 交警标志 小
		public static final int IMG_ID_TMC_FILCK_REPORT_SMALL_10 = 4498100; // 上报闪烁 小
		
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_5 = 44830; // 播报缓行闪烁 + 小心标志 大
		/**
		 * For n from 6 to 10, SLOW_LARGE_n is 4482960 + 10 × n, running 4483020 to 4483060, just
		 * below BLOCK_LARGE_5 at 4483070. SLOW_LARGE_5 does not follow this rule.
		 */
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_6 = 4483020; // 播报缓行闪烁 + 施工标志 大
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_7 = 4483030; // 播报缓行闪烁 + 事故标志 大
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_8 = 4483040; // 播报缓行闪烁 + 封路标志 大
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_9 = 4483050; // 播报缓行闪烁 + 交警标志 大
		public static final int IMG_ID_TMC_FILCK_SLOW_LARGE_10 = 4483060; // 播报缓行闪烁 大
		/**
		 * SLOW_SMALL_n is 4482000 + 10 × n for n from 5 to 10, which puts SLOW at the bottom of
		 * the four small groups spaced 100 apart. For example, SLOW_SMALL_8 gives 4482080.
		 */
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_5 = 4482050; // 播报缓行闪烁 + 小心标志 小
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_6 = 4482060; // 播报缓行闪烁 + 施工标志 小
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_7 = 4482070; // 播报缓行闪烁 + 事故标志 小
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_8 = 4482080; // 播报缓行闪烁 + 封路标志 小
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_9 = 4482090; // 播报缓行闪烁 + 交警标志 小
		public static final int IMG_ID_TMC_FILCK_SLOW_SMALL_10 = 4482100; // 播报缓行闪烁 小
		
		/**
		 * These five constants use the IMG_IN_ prefix rather than IMG_ID_. The level colours sit
		 * at 52040 for YELLOW, 52050 for RED and 52060 for BLCAK, with GRAY apart at 52140, so a
		 * colour order does not give a fixed step.
		 */
		public static final int IMG_IN_TMC_EVRNT_SMALL = 52030; // 上报图标
		public static final int IMG_IN_TMC_POINT_LEVEL_BLCAK = 52060; // 上报图标黑色拥堵
		public static final int IMG_IN_TMC_POINT_LEVEL_RED = 52050; //上报图标红色拥堵
		public static final int IMG_IN_TMC_POINT_LEVEL_GRAY = 52140; //上报图标灰色拥堵
		public static final int IMG_IN_TMC_POINT_LEVEL_YELLOW = 52040; //上报图标黄色拥堵 
		
		/**
		 * The large and small names of CONGESTS_SLOW share 52620, and those of CONGESTS_CLOSE
		 * share 52630. Choosing the small variant of these two gives the same picture as the large
		 * one.
		 */
		public static final int IMG_ID_TMC_RC_CONGESTS_SLOW_LARGE = 52620; // 播报路况标志大图
		public static final int IMG_ID_TMC_RC_CONGESTS_SLOW_SMALL = 52620; // 播报路况标志小图
		
		public static final int IMG_ID_TMC_RC_CONGESTS_CLOSE_LARGE = 52630; // 播报封路大图
		public static final int IMG_ID_TMC_RC_CONGESTS_CLOSE_SMALL = 52630; // 播报封路小图
		/**
		 * For the RC incidents, the small id is the large id minus 130. The last digit keeps one
		 * order in both sizes: 0 ACCIDENT, 1 POLICE, 2 CART, 3 OBSTACLE, 4 CAROBSTACLE, 5 PONDING,
		 * 6 CAREFUL. For example, PONDING is 52645 large and 52515 small. WORK and CLOSED, at
		 * 52650 and 52660, keep the same 130 gap.
		 */
		public static final int IMG_ID_TMC_RC_POLICE_LARGE = 52641; // 播报交警大图
		public static final int IMG_ID_TMC_RC_POLICE_SMALL = 52511; // 播报交警小图
		public static final int IMG_ID_TMC_RC_CART_LARGE = 52642; // 播报车祸大图
		public static final int IMG_ID_TMC_RC_CART_SMALL = 52512; // 播报车祸小图
		public static final int IMG_ID_TMC_RC_CAROBSTACLE_LARGE = 52644; // 播报车障大图
		public static final int IMG_ID_TMC_RC_CAROBSTACLE_SMALL = 52514; // 播报车障小图
		public static final int IMG_ID_TMC_RC_PONDING_LARGE = 52645; // 播报积水大图
		public static final int IMG_ID_TMC_RC_PONDING_SMALL = 52515; // 播报积水小图
		public static final int IMG_ID_TMC_RC_OBSTACLE_LARGE = 52643; // 播报障征碍大图
		public static final int IMG_ID_TMC_RC_OBSTACLE_SMALL = 52513; // 播报障征碍小图
		public static final int IMG_ID_TMC_RC_CAREFUL_LARGE = 52646; // 播报小心大图
		public static final int IMG_ID_TMC_RC_CAREFUL_SMALL = 52516; // 播报小心小图
		public static final int IMG_ID_TMC_RC_WORK_LARGE = 52650; // 播报施工大图
		public static final int IMG_ID_TMC_RC_WORK_SMALL = 52520; // 播报施工小图
		public static final int IMG_ID_TMC_RC_CLOSED_LARGE = 52660; // 播报封路大图
		public static final int IMG_ID_TMC_RC_CLOSED_SMALL = 52530; // 播报封路小图
		public static final int IMG_ID_TMC_RC_ACCIDENT_LARGE = 52640; // 播报事故大图
		public static final int IMG_ID_TMC_RC_ACCIDENT_SMALL = 52510; // 播报事故小图
		
		/**
		 * The REPORT pairs also follow small = large − 130, with last digits 0 CONGESTS, 1
		 * ACCIDENTS, 2 OTHERS, 3 CAREFULS, 4 POLICES. For example, POLICES is 52674 large and
		 * 52544 small.
		 */
		public static final int IMG_ID_TMC_REPORT_CONGESTS_LARGE = 52670; // 上报拥堵大图
		public static final int IMG_ID_TMC_REPORT_CONGESTS_SMALL = 52540; // 上报拥堵小图 
		public static final int IMG_ID_TMC_REPORT_POLICES_LARGE = 52674; // 上报交警大图
		public static final int IMG_ID_TMC_REPORT_POLICES_SMALL = 52544; //上报交警小图
		public static final int IMG_ID_TMC_REPORT_ACCIDENTS_LARGE = 52671; // 上报交事故大图
		public static final int IMG_ID_TMC_REPORT_ACCIDENTS_SMALL = 52541; //上报交事故小图
		public static final int IMG_ID_TMC_REPORT_OTHERS_LARGE = 52672; // 上报其它大图
		public static final int IMG_ID_TMC_REPORT_OTHERS_SMALL = 52542; //上报其它小图
		public static final int IMG_ID_TMC_REPORT_CAREFULS_LARGE = 52673; // 上报小心大图
		public static final int IMG_ID_TMC_REPORT_CAREFULS_SMALL = 52543; //上报小心小图
		
		/**
		 * The MAP_REPORT ids come in three sizes, where SMALL is LARGE + 110 and SMALLEST is LARGE
		 * + 200. They keep the last-digit order of the REPORT pairs above. For example, POLICES
		 * runs 51824 to 51934 to 52024.
		 */
		public static final int IMG_ID_TMC_MAP_REPORT_CONGESTS_LARGE = 51820; // 上报拥堵大图
		public static final int IMG_ID_TMC_MAP_REPORT_CONGESTS_SMALL = 51930; //上报拥堵小图
		public static final int IMG_ID_TMC_MAP_REPORT_CONGESTS_SMALLEST = 52020; //上报拥堵最小图
		public static final int IMG_ID_TMC_MAP_REPORT_POLICES_LARGE = 51824; // 上报交警大图
		public static final int IMG_ID_TMC_MAP_REPORT_POLICES_SMALL = 51934; //上报交警小图
		public static final int IMG_ID_TMC_MAP_REPORT_POLICES_SMALLEST = 52024; //上报交警最小图
		public static final int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_LARGE = 51821; // 上报交事故大图
		public static final int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_SMALL = 51931; //上报交事故小图
		public static final int IMG_ID_TMC_MAP_REPORT_ACCIDENTS_SMALLEST = 52021; //上报交事故最小图
		public static final int IMG_ID_TMC_MAP_REPORT_OTHERS_LARGE = 51822; // 上报其它大图
		public static final int IMG_ID_TMC_MAP_REPORT_OTHERS_SMALL = 51932; //上报其它小图
		public static final int IMG_ID_TMC_MAP_REPORT_OTHERS_SMALLEST = 52022; //上报其它最小图
		public static final int IMG_ID_TMC_MAP_REPORT_CAREFULS_LARGE = 51823; // 上报小心大图
		public static final int IMG_ID_TMC_MAP_REPORT_CAREFULS_SMALL = 51933; //上报小心小图
		public static final int IMG_ID_TMC_MAP_REPORT_CAREFULS_SMALLEST = 52023; //上报小心最小图
		
		/**
		 * The MAP_RC ids use SMALL = LARGE + 110 and SMALLEST = LARGE + 190, with the same
		 * last-digit order as the RC pairs above (0 ACCIDENT through 6 CAREFUL). For example,
		 * PONDING runs 51795 to 51905 to 51985.
		 */
		public static final int IMG_ID_TMC_MAP_RC_POLICE_LARGE = 51791; // 播报交警大图
		public static final int IMG_ID_TMC_MAP_RC_POLICE_SMALL = 51901; // 播报交警小图
		public static final int IMG_ID_TMC_MAP_RC_POLICE_SMALLEST = 51981; // 播报交警最小图
		public static final int IMG_ID_TMC_MAP_RC_CART_LARGE = 51792; // 播报车祸大图
		public static final int IMG_ID_TMC_MAP_RC_CART_SMALL = 51902; // 播报车祸小图
		public static final int IMG_ID_TMC_MAP_RC_CART_SMALLEST = 51982; // 播报车祸最小图
		public static final int IMG_ID_TMC_MAP_RC_CAROBSTACLE_LARGE = 51794; // 播报车障大图
		public static final int IMG_ID_TMC_MAP_RC_CAROBSTACLE_SMALL = 51904; // 播报车障小图
		public static final int IMG_ID_TMC_MAP_RC_CAROBSTACLE_SMALLEST = 51984; // 播报车障最小图
		public static final int IMG_ID_TMC_MAP_RC_PONDING_LARGE = 51795; // 播报积水大图
		public static final int IMG_ID_TMC_MAP_RC_PONDING_SMALL = 51905; // 播报积水小图
		public static final int IMG_ID_TMC_MAP_RC_PONDING_SMALLEST = 51985; // 播报积水最小图
		public static final int IMG_ID_TMC_MAP_RC_OBSTACLE_LARGE = 51793; // 播报障征碍大图
		public static final int IMG_ID_TMC_MAP_RC_OBSTACLE_SMALL = 51903; // 播报障征碍小图
		public static final int IMG_ID_TMC_MAP_RC_OBSTACLE_SMALLEST = 51983; // 播报障征碍最小图
		public static final int IMG_ID_TMC_MAP_RC_CAREFUL_LARGE = 51796; // 播报小心大图
		public static final int IMG_ID_TMC_MAP_RC_CAREFUL_SMALL = 51906; // 播报小心小图
		public static final int IMG_ID_TMC_MAP_RC_CAREFUL_SMALLEST = 51986; // 播报小心最小图
		/**
		 * WORK and CLOSED follow the same three-size offsets from 51800 and 51810, for example
		 * CLOSED_SMALLEST at 51810 + 190 = 52000. Their START and END variants are only large, at
		 * plus 1 and plus 2 over the base large id, such as 51811 and 51812.
		 */
		public static final int IMG_ID_TMC_MAP_RC_WORK_LARGE = 51800; // 播报施工大图
		public static final int IMG_ID_TMC_MAP_RC_WORK__START_LARGE = 51801; // 播报施工开始大图
		public static final int IMG_ID_TMC_MAP_RC_WORK__END_LARGE = 51802; // 播报施工结束大图
		public static final int IMG_ID_TMC_MAP_RC_WORK_SMALL = 51910; // 播报施工小图
		public static final int IMG_ID_TMC_MAP_RC_WORK_SMALLEST = 51990; // 播报施工最小图
		public static final int IMG_ID_TMC_MAP_RC_CLOSED_LARGE = 51810; // 播报封路大图
		public static final int IMG_ID_TMC_MAP_RC_CLOSED_START_LARGE = 51811; // 播报封路开始大图
		public static final int IMG_ID_TMC_MAP_RC_CLOSED_END_LARGE = 51812; // 播报封路结束大图
		public static final int IMG_ID_TMC_MAP_RC_CLOSED_SMALL = 51920; // 播报封路小图
		public static final int IMG_ID_TMC_MAP_RC_CLOSED_SMALLEST = 52000; // 播报封路最小图
		public static final int IMG_ID_TMC_MAP_RC_ACCIDENT_LARGE = 51790; // 播报事故大图
		public static final int IMG_ID_TMC_MAP_RC_ACCIDENT_SMALL = 51900; // 播报事故小图
		public static final int IMG_ID_TMC_MAP_RC_ACCIDENT_SMALLEST = 51980; // 播报事故最小图
	}
	
	/**
	 * The first twelve ids follow id = 11830 + 10 × kind + 40 × size, with kind 0 to 3 in the
	 * order SA, JC, IC, TG and size 0 S, 1 M, 2 L. For example, IC at size M is 11830 + 20 + 40 =
	 * 11890. Any kind and size outside those ranges falls outside this block.
	 */
	public final static class HMIHighWayId {
		public static final int IMG_BLK_HIGHWAY_SA_L = 11910; // 服务区大图
		public static final int IMG_BLK_HIGHWAY_SA_M = 11870; // 服务区中图
		public static final int IMG_BLK_HIGHWAY_SA_S = 11830; // 服务区小图
 
		public static final int IMG_BLK_HIGHWAY_JC_L = 11920; // 枢纽大图
		public static final int IMG_BLK_HIGHWAY_JC_M = 11880; // 枢纽中图
		public static final int IMG_BLK_HIGHWAY_JC_S = 11840; // 枢纽小图
 
		public static final int IMG_BLK_HIGHWAY_IC_L = 11930; // 进出口大图
		public static final int IMG_BLK_HIGHWAY_IC_M = 11890; // 进出口中图
		public static final int IMG_BLK_HIGHWAY_IC_S = 11850; // 进出口小图
 
		public static final int IMG_BLK_HIGHWAY_TG_L = 11940; // 收费站大图
		public static final int IMG_BLK_HIGHWAY_TG_M = 11900; // 收费站中图
		public static final int IMG_BLK_HIGHWAY_TG_S = 11860; // 收费站小图
		
		/**
		 * The OPEN and CLOSE ids differ by 1, at 40730 and 40731. The F and N ids stand apart at
		 * 40790 and 40940, so those four share no common step.
		 */
		public static final int IMG_BLK_HIGHWAY_FARSA_F = 40790; // 车距服务区大图
		public static final int IMG_BLK_HIGHWAY_FARSA_OPEN = 40730; // 服务区打开
		public static final int IMG_BLK_HIGHWAY_FARSA_CLOSE = 40731; // 服务区关闭
		public static final int IMG_BLK_HIGHWAY_FARSA_N = 40940; // 车距服务区小图
	}
	
	/**
	 * NORMAL (140) and DISABLE (300) hold the same values as HMICompassId.IMG_BLK_VIEWMODE_N and
	 * IMG_BLK_VIEWMODE_T_15. Code that receives one of these numbers without its name cannot tell
	 * the two groups apart.
	 */
	public final static class HMIGpsStatusId {
		public static final int IMG_BLK_GPS_NORMAL = 140; // GPS信号状态
		public static final int IMG_BLK_GPS_DISABLE = 300; // GPS信号状态
		public static final int IMG_BLK_GPS_SIGN = 41390; // GPS信号标志
	}

	/**
	 * IMG_BLK_CARMARK_n equals 1490000 + 1000 × (n − 1) for n from 1 to 72. A zero-based index i
	 * from 0 to 71 maps to 1490000 + 1000 × i; for example i = 35 gives 1525000, CARMARK_36.
	 */
	public final static class HMICarMarkIcon {
		
		public static final int IMG_BLK_CARMARK_1 = 1490000; // 车标1/72
		public static final int IMG_BLK_CARMARK_2 = 1491000; // 车标2/72
		public static final int IMG_BLK_CARMARK_3 = 1492000; // 车标3/72
		public static final int IMG_BLK_CARMARK_4 = 1493000; // 车标4/72
		public static final int IMG_BLK_CARMARK_5 = 1494000; // 车标5/72
		public static final int IMG_BLK_CARMARK_6 = 1495000; // 车标6/72
		public static final int IMG_BLK_CARMARK_7 = 1496000; // 车标7/72
		public static final int IMG_BLK_CARMARK_8 = 1497000; // 车标8/72
		public static final int IMG_BLK_CARMARK_9 = 1498000; // 车标9/72
		public static final int IMG_BLK_CARMARK_10 = 1499000; // 车标10/72
		public static final int IMG_BLK_CARMARK_11 = 1500000; // 车标11/72
		public static final int IMG_BLK_CARMARK_12 = 1501000; // 车标12/72
		public static final int IMG_BLK_CARMARK_13 = 1502000; // 车标13/72
		public static final int IMG_BLK_CARMARK_14 = 1503000; // 车标14/72
		public static final int IMG_BLK_CARMARK_15 = 1504000; // 车标15/72
		public static final int IMG_BLK_CARMARK_16 = 1505000; // 车标16/72
		public static final int IMG_BLK_CARMARK_17 = 1506000; // 车标17/72
		public static final int IMG_BLK_CARMARK_18 = 1507000; // 车标18/72
		public static final int IMG_BLK_CARMARK_19 = 1508000; // 车标19/72
		public static final int IMG_BLK_CARMARK_20 = 1509000; // 车标20/72
		public static final int IMG_BLK_CARMARK_21 = 1510000; // 车标21/72
		public static final int IMG_BLK_CARMARK_22 = 1511000; // 车标22/72
		public static final int IMG_BLK_CARMARK_23 = 1512000; // 车标23/72
		public static final int IMG_BLK_CARMARK_24 = 1513000; // 车标24/72
		public static final int IMG_BLK_CARMARK_25 = 1514000; // 车标25/72
		public static final int IMG_BLK_CARMARK_26 = 1515000; // 车标26/72
		public static final int IMG_BLK_CARMARK_27 = 1516000; // 车标27/72
		public static final int IMG_BLK_CARMARK_28 = 1517000; // 车标28/72
		public static final int IMG_BLK_CARMARK_29 = 1518000; // 车标29/72
		public static final int IMG_BLK_CARMARK_30 = 1519000; // 车标30/72
		public static final int IMG_BLK_CARMARK_31 = 1520000; // 车标31/72
		public static final int IMG_BLK_CARMARK_32 = 1521000; // 车标32/72
		public static final int IMG_BLK_CARMARK_33 = 1522000; // 车标33/72
		public static final int IMG_BLK_CARMARK_34 = 1523000; // 车标34/72
		public static final int IMG_BLK_CARMARK_35 = 1524000; // 车标35/72
		public static final int IMG_BLK_CARMARK_36 = 1525000; // 车标36/72
		public static final int IMG_BLK_CARMARK_37 = 1526000; // 车标37/72
		public static final int IMG_BLK_CARMARK_38 = 1527000; // 车标38/72
		public static final int IMG_BLK_CARMARK_39 = 1528000; // 车标39/72
		public static final int IMG_BLK_CARMARK_40 = 1529000; // 车标40/72
		public static final int IMG_BLK_CARMARK_41 = 1530000; // 车标41/72
		public static final int IMG_BLK_CARMARK_42 = 1531000; // 车标42/72
		public static final int IMG_BLK_CARMARK_43 = 1532000; // 车标43/72
		public static final int IMG_BLK_CARMARK_44 = 1533000; // 车标44/72
		public static final int IMG_BLK_CARMARK_45 = 1534000; // 车标45/72
		public static final int IMG_BLK_CARMARK_46 = 1535000; // 车标46/72
		public static final int IMG_BLK_CARMARK_47 = 1536000; // 车标47/72
		public static final int IMG_BLK_CARMARK_48 = 1537000; // 车标48/72
		public static final int IMG_BLK_CARMARK_49 = 1538000; // 车标49/72
		public static final int IMG_BLK_CARMARK_50 = 1539000; // 车标50/72
		public static final int IMG_BLK_CARMARK_51 = 1540000; // 车标51/72
		public static final int IMG_BLK_CARMARK_52 = 1541000; // 车标52/72
		public static final int IMG_BLK_CARMARK_53 = 1542000; // 车标53/72
		public static final int IMG_BLK_CARMARK_54 = 1543000; // 车标54/72
		public static final int IMG_BLK_CARMARK_55 = 1544000; // 车标55/72
		public static final int IMG_BLK_CARMARK_56 = 1545000; // 车标56/72
		public static final int IMG_BLK_CARMARK_57 = 1546000; // 车标57/72
		public static final int IMG_BLK_CARMARK_58 = 1547000; // 车标58/72
		public static final int IMG_BLK_CARMARK_59 = 1548000; // 车标59/72
		public static final int IMG_BLK_CARMARK_60 = 1549000; // 车标60/72
		public static final int IMG_BLK_CARMARK_61 = 1550000; // 车标61/72
		public static final int IMG_BLK_CARMARK_62 = 1551000; // 车标62/72
		public static final int IMG_BLK_CARMARK_63 = 1552000; // 车标63/72
		public static final int IMG_BLK_CARMARK_64 = 1553000; // 车标64/72
		public static final int IMG_BLK_CARMARK_65 = 1554000; // 车标65/72
		public static final int IMG_BLK_CARMARK_66 = 1555000; // 车标66/72
		public static final int IMG_BLK_CARMARK_67 = 1556000; // 车标67/72
		public static final int IMG_BLK_CARMARK_68 = 1557000; // 车标68/72
		public static final int IMG_BLK_CARMARK_69 = 1558000; // 车标69/72
		public static final int IMG_BLK_CARMARK_70 = 1559000; // 车标70/72
		public static final int IMG_BLK_CARMARK_71 = 1560000; // 车标71/72
		public static final int IMG_BLK_CARMARK_72 = 1561000; // 车标72/72
		/**
		 * Equals the number of CARMARK members declared above, so a loop from 1 to
		 * NUM_OF_CAR_MARKS stays within declared ids. One step past it, index 73 would give
		 * 1562000, which is IMG_BLK_BIRDCARMARK and not a car mark frame.
		 */
		public static final int NUM_OF_CAR_MARKS = 72; // 车标数
 
		/**
		 * The browse marks do not form a sequence: _2 and _3 lie below the car-mark run at 1229000
		 * and 1230000, _5 lies far above at 4284000, and _1 and _4 sit at 1563000 and 1564000 just
		 * above BIRDCARMARK. Each must be picked by name.
		 */
		public static final int IMG_BLK_BROWSEMARK_1 = 1563000; // 浏览车标1
		public static final int IMG_BLK_BROWSEMARK_2 = 1229000; // 浏览车标2
		public static final int IMG_BLK_BROWSEMARK_3 = 1230000; // 浏览车标3
		public static final int IMG_BLK_BROWSEMARK_4 = 1564000; // 浏览车标4
		public static final int IMG_BLK_BROWSEMARK_5 = 4284000; // 浏览车标5
 
		public static final int IMG_BLK_BIRDCARMARK = 1562000; // 雷达车标
 
		/**
		 * These names differ from IMG_BLK_CARMARK_1 only by trailing underscores. Their values,
		 * 4557000 and 4091000, are outside the car-mark formula, so they cannot be reached from an
		 * index.
		 */
		public static final int IMG_BLK_CARMARK_1__ = 4557000; // 简洁车标1**
		public static final int IMG_BLK_CARMARK_1_ = 4091000; // 简洁车标1*
		
	}
	
	/**
	 * IMG_BLK_VIEWMODE_T_n equals 150 + 10 × n for n from 0 to 35; for example T_12 is 270. Index
	 * 36 would give 510, which is not declared.
	 */
	public final static class HMICompassId {
		
		/**
		 * Equals the count of T_ ids declared below (T_0 to T_35). Keeping an index below this
		 * value keeps 150 + 10 × index inside the declared run.
		 */
		public static final int MAX_NUMOF_NORTH = 36;

		/**
		 * 3D_0 holds 340, the same value as T_19, and VIEWMODE_N holds 140, directly below T_0.
		 * The value of N is also IMG_BLK_GPS_NORMAL in HMIGpsStatusId, so equal numbers here can
		 * come from different names.
		 */
		public static final int IMG_BLK_VIEWMODE_3D_0 = 340; // 模式图标:3D模式
		public static final int IMG_BLK_VIEWMODE_N = 140; // 模式图标:正北朝上
		public static final int IMG_BLK_VIEWMODE_T_0 = 150; // 模式图标:0视野
		public static final int IMG_BLK_VIEWMODE_T_1 = 160; // 模式图标:1视野
		public static final int IMG_BLK_VIEWMODE_T_2 = 170; // 模式图标:2视野
		public static final int IMG_BLK_VIEWMODE_T_3 = 180; // 模式图标:3视野
		public static final int IMG_BLK_VIEWMODE_T_4 = 190; // 模式图标:4视野
		public static final int IMG_BLK_VIEWMODE_T_5 = 200; // 模式图标:5视野
		public static final int IMG_BLK_VIEWMODE_T_6 = 210; // 模式图标:6视野
		public static final int IMG_BLK_VIEWMODE_T_7 = 220; // 模式图标:7视野
		public static final int IMG_BLK_VIEWMODE_T_8 = 230; // 模式图标:8视野
		public static final int IMG_BLK_VIEWMODE_T_9 = 240; // 模式图标:9视野
		public static final int IMG_BLK_VIEWMODE_T_10 = 250; // 模式图标:10视野
		public static final int IMG_BLK_VIEWMODE_T_11 = 260; // 模式图标:11视野
		public static final int IMG_BLK_VIEWMODE_T_12 = 270; // 模式图标:12视野
		public static final int IMG_BLK_VIEWMODE_T_13 = 280; // 模式图标:13视野
		public static final int IMG_BLK_VIEWMODE_T_14 = 290; // 模式图标:14视野
		public static final int IMG_BLK_VIEWMODE_T_15 = 300; // 模式图标:15视野
		public static final int IMG_BLK_VIEWMODE_T_16 = 310; // 模式图标:16视野
		public static final int IMG_BLK_VIEWMODE_T_17 = 320; // 模式图标:17视野
		public static final int IMG_BLK_VIEWMODE_T_18 = 330; // 模式图标:18视野
		public static final int IMG_BLK_VIEWMODE_T_19 = 340; // 模式图标:19视野
		public static final int IMG_BLK_VIEWMODE_T_20 = 350; // 模式图标:20视野
		public static final int IMG_BLK_VIEWMODE_T_21 = 360; // 模式图标:21视野
		public static final int IMG_BLK_VIEWMODE_T_22 = 370; // 模式图标:22视野
		public static final int IMG_BLK_VIEWMODE_T_23 = 380; // 模式图标:23视野
		public static final int IMG_BLK_VIEWMODE_T_24 = 390; // 模式图标:24视野
		public static final int IMG_BLK_VIEWMODE_T_25 = 400; // 模式图标:25视野
		public static final int IMG_BLK_VIEWMODE_T_26 = 410; // 模式图标:26视野
		public static final int IMG_BLK_VIEWMODE_T_27 = 420; // 模式图标:27视野
		public static final int IMG_BLK_VIEWMODE_T_28 = 430; // 模式图标:28视野
		public static final int IMG_BLK_VIEWMODE_T_29 = 440; // 模式图标:29视野
		public static final int IMG_BLK_VIEWMODE_T_30 = 450; // 模式图标:30视野
		public static final int IMG_BLK_VIEWMODE_T_31 = 460; // 模式图标:31视野
		public static final int IMG_BLK_VIEWMODE_T_32 = 470; // 模式图标:32视野
		public static final int IMG_BLK_VIEWMODE_T_33 = 480; // 模式图标:33视野
		public static final int IMG_BLK_VIEWMODE_T_34 = 490; // 模式图标:34视野
		public static final int IMG_BLK_VIEWMODE_T_35 = 500; // 模式图标:35视野
	}
	
	// 模拟导航
	public final static class HMIEmulatorId {
		/**
		 * START and PAUSE are 10 apart at 42390 and 42380, while AROUND and AROUND_PAUSE differ by
		 * 1 at 42420 and 42421. The paused variant is therefore not found by the same offset in
		 * both cases.
		 */
		public static final int IMG_BLK_EMU_START = 42390; // 模拟导航开始
		public static final int IMG_BLK_EMU_PAUSE = 42380; // 模拟导航暂停
		public static final int IMG_BLK_EMU_AROUND = 42420; // 模拟导航巡航
		public static final int IMG_BLK_EMU_AROUND_PAUSE = 42421; // 模拟导航巡航暂停
		/**
		 * Every speed id with _PAUSE is its plain speed id plus 1, for example 11310 and 11311 for
		 * SLOW. The speeds form two runs: SLOWEST 11220, MIDDLE 11230 and HIGHEST 11240, then SLOW
		 * 11310 and HIGH 11320. Ranking speeds by value therefore does not follow the slow-to-fast
		 * meaning of the names.
		 */
		public static final int IMG_BLK_EMU_SPEED_SLOW = 11310; // 模拟导航行车速度-慢
		public static final int IMG_BLK_EMU_SPEED_HIGH = 11320; // 模拟导航行车速度-快
		public static final int IMG_BLK_EMU_SPEED_SLOW_PAUSE = 11311; // 模拟导航行车速度-慢（暂停）
		public static final int IMG_BLK_EMU_SPEED_HIGH_PAUSE = 11321; // 模拟导航行车速度-快（暂停）
		public static final int IMG_BLK_EMU_SPEED_MIDDLE = 11230; // 模拟导航行车速度-中
		public static final int IMG_BLK_EMU_SPEED_MIDDLE_PAUSE = 11231; // 模拟导航行车速度-中（暂停）
		public static final int IMG_BLK_EMU_SPEED_SLOWEST = 11220; // 模拟导航行车速度-最慢
		public static final int IMG_BLK_EMU_SPEED_HIGHEST = 11240; // 模拟导航行车速度-最快
		public static final int IMG_BLK_EMU_SPEED_SLOWEST_PAUSE = 11221; // 模拟导航行车速度-最慢（暂停）
		public static final int IMG_BLK_EMU_SPEED_HIGHEST_PAUSE = 11241; // 模拟导航行车速度-最快（暂停）
	}
	
}
