/*
 * Holds the integer codes of the head-unit link protocol, each group in its own nested class:
 * packet types, guidance states, turn directions, guidance-type flags, camera and safety-warning
 * codes, lane codes and road-description kinds. There are no methods or state; callers compare or
 * combine these constants directly. GuideType values are distinct powers of two, so several can be
 * OR-ed into one field. All members are compile-time constants, the only static fields non-static
 * nested classes may declare. javac copies their values into the code that uses them, so changing
 * one means rebuilding every user.
 */
package com.belbetra.cm.misc.hud;

/***
 * 车机通信协议
 */
public class HudProtocol {
	/**
	 * 数据包类型
	 */
	public class DataPakType {
		// 心跳包
		public static final int EHEART_BEAT = 0x00;
		// 请求连接
		public final static int EREQ_CONN = 0x01;
		// 应答请求连接
		public final static int ERES_CONN = 0x02;
		// 应答通知；对一些需要给中控回执的，通过例如：将回调类型加1的方式处理即可（即EREQ_CONN回应ERES_CONN处理）；
		// 中控回调通知；通知类的通信，中控会给一个统一回调；例如设置功能，设置EREQ_CONN发送给中控，中控会回个统一回调ERES_CONN处理重新下发EREQ_CONN的功能通知；
		public final static int ERES_SET = 0x03;
		// 请求GPS坐标
		public final static int ECMD_GPS = 0x04;
		// 发送文件
		public final static int ECMD_SEND = 0x05;
		// 获取文件
		public final static int ECMD_FILE = 0x06;
		// 获取状态酒店等
		public final static int ECMD_STATUS = 0x07;
		// 获取Wifi信息
		public final static int ECMD_WIFI = 0x08;
		// 还回Wifi信息
		public final static int EREC_WIFI = 0x09;
		// 还回Wifi更新信息
		public final static int EREC_JVUP = 0x0A;
		// 向中控通知导航状况
		public final static int ECMD_GUIDE = 0x0B;

		// 数据包结束标识
		public static final int EDATAPAK_END = 0XFF;
	}

	/**
	 * 导航状态
	 */
	public class GuideStatus {
		// 无GPS ， 未知
		public static final int GUIDE_NO_GPS = -1;
		// 导航启动
		public static final int GUIDE_START = 1;
		// 算路开始
		public static final int GUIDE_YAWING_START = 2;
		// 导航取消
		public static final int GUIDE_CANCEL = 3;
		// 导航到达
		public static final int GUIDE_ARRIVE = 4;
		// 算路成功
		public static final int GUIDE_YAWING_SUCCESS = 5;
		// 算路失败
		public static final int GUIDE_YAWING_FAIL = 6;
	}

	/**
	 * 导航方向
	 */
	public class Direction {
		// 直行或者终点
		public static final int STRAIGHT_DIRECTION = 0x00;
		// 右前
		public static final int RIGHT_FRONT_DIRECTION = 0x01;
		// 右转
		public static final int RIGHT_DIRECTION = 0x02;
		// 右后
		public static final int RIGHT_BACK_DIRECTION = 0x03;
		// 左后
		public static final int LEFT_BACK_DIRECTION = 0x04;
		// 左转
		public static final int LEFT_DIRECTION = 0x05;
		// 左前
		public static final int LEFT_FRONT_DIRECTION = 0x06;
	}

	/**
	 * 导航类型
	 */
	public class GuideType {
		// 导航
		public static final int GUIDE_NAVI = 0x01;
		// 电子眼
		public static final int GUIDE_CAMERA = 0x02;
		// 车道
		public static final int GUIDE_LANE = 0x04;
		// 转向
		public static final int GUIDE_JV = 0x08;
		// 语音
		public static final int GUIDE_TTS = 0x10;
		// 服务区等设施
		public static final int GUIDE_SA = 0x20;
	}

	/**
	 * 安全驾驶信息
	 */
	public class CameraSafetyType {
		// 违章类
		public static final short Camera_RedLight = 1;// 闯红灯摄像头
		/**
		 * Violation camera codes run 1 to 10 in sequence, following Camera_RedLight at 1.
		 */
		public static final short Camera_Fixed = 2;// 固定测速摄像头
		public static final short Camera_Unfixed = 3;// 移动测速摄像头
		public static final short Camera_Points = 4;// 区间测速摄像头
		public static final short Camera_Violations = 5;// 其他违章摄像头(违章摄像头)
		public static final short Camera_NoPaking = 6;// 违章停车/禁止停车摄像头
		public static final short Camera_ChangeLanes = 7;// 禁止变道摄像头
		public static final short Camera_WrongDirection = 8;// 逆向行驶摄像头
		public static final short Camera_RailWay = 9;// 铁路道口
		public static final short Camera_Bus = 10;// 公交车摄像头
		// 事故类
		public static final short Camera_AccidentProne = 11;// 事故易发点
		public static final short Camera_Downhill = 12;// 连续下坡
		/**
		 * Camera_School (13) and Safety_School (26) carry the same label under different codes, so
		 * the value itself tells which category a warning belongs to.
		 */
		public static final short Camera_School = 13;// 学校
		// 安全驾驶类
		public static final short Safety_SharpedLeft = 21;// 左急弯
		public static final short Safety_SharpedRight = 22;// 右急弯
		public static final short Safety_SharpedZ = 23;// Z形弯
		public static final short Safety_Continuous = 24;// 连续弯道
		public static final short Safety_Village = 25;// 村庄
		public static final short Safety_School = 26;// 学校
		public static final short Safety_Dangerous = 27;// 危险路段
		public static final short Safety_AccidentProne = 28;// 事故多发地段
		public static final short Safety_Ascent = 29;// 陡坡
		public static final short Safety_DropOff = 30;// 驼峰路
		public static final short Safety_Rock = 31;// 落石路段
		public static final short Safety_Hill = 32;// 隧道口
		public static final short Safety_Crosswind = 33;// 侧向风
		public static final short Safety_Slippery = 34;// 易滑路
		public static final short Safety_Dam = 35;// 过水路
		public static final short Safety_NoGuardsRW = 36;// 无人看守铁道口
		public static final short Safety_GuardsRW = 37;// 有人看守铁道口
		public static final short Safety_ArchBridge = 38;// 拱桥
		/**
		 * Safety_LongDownhill (39) has the same label as Camera_Downhill (12); they remain
		 * distinct values and must not be merged.
		 */
		public static final short Safety_LongDownhill = 39;// 连续下坡
		/**
		 * Safety_Feer at 40 is the highest camera or safety code, well inside the short range.
		 */
		public static final short Safety_Feer = 40;// 渡口
	}

	/**
	 * 车道信息
	 */
	public class LaneInfo {
		/**
		 * Lane codes are single bytes and the number in a name is not its value (lane1 is 4, lane4
		 * is 1), so match on the constant, never on the index in its name.
		 */
		public static final byte lane1 = 4;
		public static final byte lane2 = 2;
		public static final byte lane3 = 8;
		public static final byte lane4 = 1;
		/**
		 * Every lane value lies between 1 and 95, inside the signed byte range, so each literal
		 * needs no cast.
		 */
		public static final byte lane5 = 65;
		public static final byte lane6 = 6;

		public static final byte lane7 = 12;
		public static final byte lane8 = 5;
		public static final byte lane9 = 69;

		/**
		 * The 48 lane values are all distinct, so a received byte maps back to at most one
		 * constant; keep it that way when adding entries.
		 */
		public static final byte lane10 = 10;
		public static final byte lane11 = 3;
		public static final byte lane12 = 73;

		public static final byte lane13 = 9;
		public static final byte lane14 = 67;
		public static final byte lane15 = 14;

		public static final byte lane16 = 7;
		public static final byte lane17 = 77;
		public static final byte lane18 = 13;

		public static final byte lane19 = 71;
		public static final byte lane20 = 11;
		public static final byte lane21 = 75;

		public static final byte lane22 = 15;
		public static final byte lane23 = 79;
		public static final byte lane24 = 16;

		public static final byte lane25 = 32;
		public static final byte lane26 = 20;
		public static final byte lane27 = 18;

		public static final byte lane28 = 24;
		public static final byte lane29 = 17;
		public static final byte lane30 = 81;

		public static final byte lane31 = 22;
		public static final byte lane32 = 28;
		public static final byte lane33 = 21;

		public static final byte lane34 = 85;
		public static final byte lane35 = 26;
		public static final byte lane36 = 19;

		public static final byte lane37 = 89;
		public static final byte lane38 = 25;
		public static final byte lane39 = 83;

		public static final byte lane40 = 30;
		public static final byte lane41 = 23;
		public static final byte lane42 = 93;
		public static final byte lane43 = 29;
		public static final byte lane44 = 87;
		public static final byte lane45 = 27;
		public static final byte lane46 = 91;
		public static final byte lane47 = 31;
		/**
		 * lane48 at 95 is the largest lane value.
		 */
		public static final byte lane48 = 95;
	}

	/**
	 * 路线描述内容类型
	 */
	public class RoadDescType {
		// 进入
		public static final byte ENTER = 0x00;
		// 沿
		public static final byte ALONG = 0x01;
		// 到达
		public static final byte TOWARD = 0x02;
	}
}
