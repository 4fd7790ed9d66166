/*
 * Constant groups used by HUDPacker, HUDParser and the guide data. GuideType values are distinct
 * single bits that are combined with OR into the 4-byte section mask. The packer and parser handle
 * the six bits GUIDE_NAVI through GUIDE_SA, and neither of them handles GUIDE_IMG16 or
 * GUIDE_IMG32. DataPakType codes go in the data-pack head; of these, the packer writes and the
 * parser accepts only ECMD_GUIDE and ECMD_STATUS. CameraSafetyType uses 0x0001 to 0x000D for
 * cameras and 0x0018 to 0x0028 for safety notices, with nothing in between.
 */
package com.belbetra.cm.hud.protocol;

/**
 * HUD 协议类
 */
public class HUDProtocol {
	
	/**
	 * 一次发送多个数据点的类型
	 * */
	public static class GuideType {
		/** 导航提示 */
		public static final int GUIDE_NAVI = 0x00000001;
		/** 电子眼 */
		public static final int GUIDE_CAMERA = 0x00000002;
		/** 车道信息 */
		public static final int GUIDE_LANE = 0x00000004;
		/** 路口大图信息 */
		public static final int GUIDE_JV = 0x00000008;
		/** TTS语音提示 */
		public static final int GUIDE_TTS = 0x00000010;
		/** 安全提示 */
		public static final int GUIDE_SA = 0x00000020;
		/** 16*16 16色图片一张 */
		public static final int GUIDE_IMG16 = 0x00000040;
		/** 32*12 256色图片一张，复合图标 */
		public static final int GUIDE_IMG32 = 0x00000080;
	};
		
	/** 发送数据块类型 */
	public static class DataPakType {
		/** 心跳包，Phone主动发送给HUD，要求HUD的回应也是这个结构 */
		public static final int EHEART_BEAT       = 0;   
		
		/** 请求连接(App主动，给HUD发协议头，HUD回复结果 */
		public static final int EREQ_CONN      = 1;   
		
		/** HUD连接回应，0：成功，其他：失败，原因定义中 */
		public static final int ERES_CONN      = 2;   
		
		/** 设置HUD，0：成功，其他：失败，原因定义中 */
		public static final int ERES_SET      = 3;   
		
		/** GPS定位结果发送 */
		public static final int ECMD_GPS        = 4;   
		
		/** 网络连接成功 */
		public static final int ECMD_SEND        = 5; 
		
		/** 文件传输 */
		public static final int ECMD_FILE    = 6;  
		
		/** 状态 */
		public static final int ECMD_STATUS    = 7; 
		
		/** 配置 */
		public static final int ECMD_WIFI      = 8;
		
		/** 接收HUD Wifi信息 */
		public static final int EREC_WIFI       = 9;
		
		/** 接收Phone发送Jv文件更新回复,根据结果自动重发 */
		public static final int EREC_JVUP       = 10;
		
		/** 接收导航信息 */
		public static final int ECMD_GUIDE      = 11;
		
		/** 信息包发送完成。Phone发送完所有的数据后给HUD发送的指令 */
		public static final int EDATAPAK_END      = 255;   
	};
	
	/**
	 * 导航状态，如没有GPS信号，或者算路成功等
	 */
	public static class GuideStatus {
		/**
		 * This is the only negative status and the only one without a label; the others run from 1
		 * to 6, and none is 0. HUDPacker.pack(int) writes any status as 4 bytes at offset 24, and
		 * HUDParser delivers it as an Integer.
		 */
		public static final int GUIDE_NO_GPS = -1;
		/** 开始导航 */
		public static final int GUIDE_START = 1;
		/** 偏航中*/
		public static final int GUIDE_YAWING_START = 2;
		/** 取消导航 */
		public static final int GUIDE_CANCEL = 3;
		/** 到达目的地 */
		public static final int GUIDE_ARRIVE = 4;
		/** 偏航算路成功*/
		public static final int GUIDE_YAWING_SUCCESS = 5;
		/** 偏航算路失败*/
		public static final int GUIDE_YAWING_FAIL = 6;
	}
	
	/**
	 * RoadDescType 道路描述提示
	 */
	public static class RoadDescType {
		/**
		 * Byte codes 0 to 2. When filling the guide, HUDParser keeps only the first element of
		 * KNaviGuide.roadDescType.
		 */
		public static final byte ENTER = 0;   //进入 
		public static final byte ALONG = 1;   //沿着
		public static final byte TOWARD = 2;  //驶往
	}
	
	/**
	 * Direction 通用诱导图标
	 */
	public static class Direction {
		/**
		 * Seven codes numbered 0 to 6 with no gaps. Going by their comments, they start at
		 * straight, then take the right turns as 1 to 3 from front to back, then the left turns as
		 * 4 to 6 from back to front.
		 */
		public static final int STRAIGHT_DIRECTION = 0;  //直行
		public static final int RIGHT_FRONT_DIRECTION = 1;  //右前
		public static final int RIGHT_DIRECTION = 2;  //右
		public static final int RIGHT_BACK_DIRECTION = 3;  //右后
		public static final int LEFT_BACK_DIRECTION = 4;  //左后
		public static final int LEFT_DIRECTION = 5;  //左
		public static final int LEFT_FRONT_DIRECTION = 6;  //左前
	}
	 	
	/**
	 * 车道线的类型定义
	 */
	public static class LaneInfo {
		/**
		 * There are 48 distinct codes, all between 0x01 and 0x5F, so each one is positive as a
		 * Java byte. The names are only a count and the values are not sorted, so a code cannot be
		 * computed from its lane number. HUDParser copies the received lane array without checking
		 * it against these codes.
		 */
		public static final byte lane1 = 0x04;	 
		public static final byte lane2 = 0x02;	 
		public static final byte lane3 = 0x08;	 
		public static final byte lane4 = 0x01;	 
		public static final byte lane5 = 0x41;	 
		public static final byte lane6 = 0x06;	 
		public static final byte lane7 = 0x0C;	 
		public static final byte lane8 = 0x05;	 
		public static final byte lane9 = 0x45;	 
		public static final byte lane10 = 0x0A;
		public static final byte lane11 = 0x03;
		public static final byte lane12 = 0x49;
		public static final byte lane13 = 0x09;
		public static final byte lane14 = 0x43;
		public static final byte lane15 = 0x0E;
		public static final byte lane16 = 0x07;

		/**
		 * The second block of 32 codes begins here (lane17 to lane48), after the first block of
		 * 16.
		 */
		public static final byte lane17 = 0x4D;
		public static final byte lane18 = 0x0D;
		public static final byte lane19 = 0x47;
		public static final byte lane20 = 0x0B;
		public static final byte lane21 = 0x4B;
		public static final byte lane22 = 0x0F;
		public static final byte lane23 = 0x4F;
		public static final byte lane24 = 0x10;
		public static final byte lane25 = 0x20;
		public static final byte lane26 = 0x14;
		public static final byte lane27 = 0x12;
		public static final byte lane28 = 0x18;
		public static final byte lane29 = 0x11;
		public static final byte lane30 = 0x51;
		public static final byte lane31 = 0x16;
		public static final byte lane32 = 0x1C;
		public static final byte lane33 = 0x15;	 
		public static final byte lane34 = 0x55;	 
		public static final byte lane35 = 0x1A;	 
		public static final byte lane36 = 0x13;	 
		public static final byte lane37 = 0x59;	 
		public static final byte lane38 = 0x19;	 
		public static final byte lane39 = 0x53;	 
		public static final byte lane40 = 0x1E;
		public static final byte lane41 = 0x17;
		public static final byte lane42 = 0x5D;
		public static final byte lane43 = 0x1D;
		public static final byte lane44 = 0x57;
		public static final byte lane45 = 0x1B;
		public static final byte lane46 = 0x5B;
		public static final byte lane47 = 0x1F;
		public static final byte lane48 = 0x5F;
	}
	
	/**
	 * 电子眼种类<BR>
	 * The Camera type definition
	 */
	public static class CameraSafetyType {
		/** 闯红灯 */
		public static final short Camera_RedLight = 0x0001;
		/** 固定测速 */
		public static final short Camera_Fixed = 0x0002;
		/** 移动固定测速 */
		public static final short Camera_Unfixed = 0x0003;
		/** 测速点 */
		public static final short Camera_Points = 0x0004;
		/** 违章多发地段 */
		public static final short Camera_Violations = 0x0005;
		/** 出租车禁停 */
		public static final short Camera_NoPaking = 0x0006;
		/** 变道提醒 */
		public static final short Camera_ChangeLanes = 0x0007;
		/** 逆向行驶 */
		public static final short Camera_WrongDirection = 0x0008;
		/** 铁道口提醒 */
		public static final short Camera_RailWay = 0x0009;
		/** 公交车道提醒 */
		public static final short Camera_Bus = 0x000A;
		/** 事故易发路段 */
		public static final short Camera_AccidentProne = 0x000B;
		/** 连续下坡路段 */
		public static final short Camera_Downhill = 0x000C;
		/** 学校路段 */
		public static final short Camera_School = 0x000D;
		
		// 安全提示 
		/** Safety_Continuous ,连续转弯 */
		public static final short Safety_Continuous = 0x0018;
		/** Safety_Village, 进村 */
		public static final short Safety_Village = 0x0019;
		/** Safety_School, 学校路段 */
		public static final short Safety_School = 0x001A;
		/** Safety_Dangerous,右侧危险 */
		public static final short Safety_Dangerous = 0x001B;
		/** Safety_AccidentProne, 事故易发 */
		public static final short Safety_AccidentProne = 0x001C;
		/** Safety_Ascent, 陡坡路段 */
		public static final short Safety_Ascent = 0x001D;
		/** Safety_DropOff, 路面变窄 */
		public static final short Safety_DropOff = 0x001E;
		/** Safety_Rock, 落石 */
		public static final short Safety_Rock = 0x001F;
		/** Safety_Hill, 连续上坡 */
		public static final short Safety_Hill = 0x0020;
		/** Safety_Crosswind, 横向风 */
		public static final short Safety_Crosswind = 0x0021;
		/** Safety_Slippery, 湿滑路面 */
		public static final short Safety_Slippery = 0x0022;
		/** Safety_Dam, 水库大坝 */
		public static final short Safety_Dam = 0x0023;
		/** Safety_NoGuardsRW, 无护栏水库路段 */
		public static final short Safety_NoGuardsRW = 0x0024;
		/** Safety_GuardsRW, 有护栏水库路段 */
		public static final short Safety_GuardsRW = 0x0025;
		/** Safety_ArchBridge, 拱桥路段 */
		public static final short Safety_ArchBridge = 0x0026;
		/** Safety_LongDownhill, 连续长下坡路段 */
		public static final short Safety_LongDownhill = 0x0027;
		/** Safety_Feer, 渡口路段 */
		public static final short Safety_Feer = 0x0028;
	}
}
