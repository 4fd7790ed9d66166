package com.belbetra.kclan.env;

import android.util.Log;

import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmcJni;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;

/**
 * Java side of the KCLAN native bridge. OnCLayerNotify, onDataFlowChanged, CreateObject and the
 * callback getters are entry points for the C layer, so keep their names and parameter types
 * stable.
 */
public class CldKclanEnvJni {
	/** Notify事件定义开始  */
	/** Client返回升级检查结果 */
	public final static int C_NOTIFY_CHECKUPGRADE_RESULT = 0x01;
	/** Client返回地图报错结果 */
	public final static int C_NOTIFY_REPORTMAPERROR_RESULT = 0x02;
	/** Client返回用户反馈结果 */
	public final static int C_NOTIFY_USERFEEDBACK_RESULT = 0x03;
	/** Client返回优惠券提示结果 */
	public final static int C_NOTIFY_GETCOUPONTIP_RESULT = 0x04;
	/** Client返回KTMC数据变化 */
	public final static int C_NOTIFY_KTMCDATA_CHANGED = 0x05;
	/** Client返回活动码验证结果 */
	public final static int C_NOTIFY_VERIFYACTIVITYCODE_RESULT = 0x06;
	/** Client返回漫游通告通知 */
	public final static int C_NOTIFY_ONROAMBROADCAST = 0x07;
	/** Client返回云端同步通知 */
	public final static int C_NOTIFY_ONKCLOUDSYNC_RESULT = 0x08;
	/** Client返回漫游通告查询结果 */
	public final static int C_NOTIFY_UPDATEROAMBROADCAST_RESULT = 0x09;
	/** Client返回用户获取验证码信息 */
	public final static int C_NAVI_KUC_NOTIFY_GETVERFITYCODE_RESULT = 0x0a;
	/** Client返回用户验证码注册信息 */
	public final static int C_NAVI_KUC_NOTIFY_REGISTERBYVERFITYCODE_RESULT = 0x0b;
	/** Client返回用户登录状态改变通知 */
	public final static int C_NOTIFY_KUC_LOGINSTATUSCHANGED = 0x0c;
	/** Client返回用户验证码重置密码结果 */
	public final static int C_NOTIFY_KUC_RESETPWDBYVERFITYCODE_RESULT = 0x0d;
	/** Client返回用户密码修改结果 */
	public final static int C_NOTIFY_KUC_MODIFYPASSWORD_RESULT = 0x0e;
	/** Client返回用户接受到系统通知 */
	public final static int C_NOTIFY_KUC_RECVSYSMSG_RESULT = 0x0f;	
	/** Client返回用户登录失效通知 */
	public final static int C_NOTIFY_KUC_INVALIDSESSION = 0x10;
	/** Client返回限行数据内容*/
	public final static int C_NOTIFY_ON_LIMITDATA = 0x11;
	

	private static CldKclanEnvJni mInstance;
	private ICldKclanCallBack mCallBack = null;
	private ICldDataFlowListener mDataFlowlistener = null;
	/**
	 * Public because CldKclanEnv.getLimitData writes it directly. It is read only when
	 * C_NOTIFY_ON_LIMITDATA arrives, and null means limit results are discarded.
	 */
	public  ICldLimitDataListener	LimitDataListener ;

	/**
	 * 默认构造方法
	 */
	private CldKclanEnvJni() {
		// The native binding runs while the singleton is being built. The native library must
		// therefore be loaded before the first getInstance call, or this call throws
		// UnsatisfiedLinkError.
		initMethodAndField();
	}

	/**
	 * 同步创建单例
	 */
	private static synchronized void SyncInit() {
		if (mInstance == null) {
			mInstance = new CldKclanEnvJni();
		}
	}

	public static CldKclanEnvJni getInstance() {
		if (mInstance == null) {
			SyncInit();
		}
		return mInstance;
	}

	/**
	 * set CALLBACK
	 * 
	 * @param callBack
	 */
	public void setCallBack(ICldKclanCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * GET EXECUTE PATH
	 * 
	 * @return 执行文件路径
	 */
	public String getExecutePath() {
		if (null != mCallBack) {
			return mCallBack.getExecutPath();
		}
		Log.e("CldKclanEnvJni", "No Set kclan callback !!!!");
		// Fallback used when no callback has been registered. The error log makes the missing
		// setCallBack visible.
		return "/mnt/sdcard/NaviOne";
	}

	/**
	 * 获取Net类型信息
	 * 
	 * @return Net
	 */
	public CldNetworkInfo getNetworkInfo() {
		if (null != mCallBack) {
			return mCallBack.getNetworkInfo();
		}
		return null;
	}

	/**
	 * 发送短信
	 * 
	 * @param ss 短信内容
	 * @param SMS 短信号码
	 * @return 0:成功，非0 错误
	 */
	public int sendSMS(String ss,String SMS) {
		Log.d("SMS", "-----------------------ss -- " + ss + " -- SMS:" + SMS);
		if (null != mCallBack) {
			return mCallBack.sendSMS(ss,SMS);
		}
		// -1 is the failure code the C layer gets when no callback exists to send the message.
		return -1;
	}

	/**
	 * 获取手机设备信息
	 * 
	 * @return 手机设备信息
	 */
	private CldDeviceInfo getDeviceInfo() {
		if (null != mCallBack) {
			return mCallBack.getDeviceInfo();
		}
		return null;
	}

	/**
	 * 获取Map版本号
	 * 
	 * @return Map Version
	 */
	private String getMapVersion() {
		if (null != mCallBack) {
			return mCallBack.getMapVersion();
		}
		return null;
	}

	/**
	 * 获取渠道号
	 * 
	 * @return ChannelNo
	 */
	private int getChannelNo() {
		if (null != mCallBack) {
			return mCallBack.getChannelNo();
		}
		// Without a callback, the channel number goes to the C layer as 0, and the internal
		// version below does too.
		return 0;
	}

	/**
	 * 获取内部版本号
	 * 
	 * @return IntVersion
	 */
	private int getIntVersion() {
		if (null != mCallBack) {
			return mCallBack.getIntVersion();
		}
		return 0;
	}

	/**
	 * 获取外部版本号
	 * 
	 * @return ExtVersion
	 */
	private String getExtVersion() {
		if (null != mCallBack) {
			return mCallBack.getExtVersion();
		}
		return null;
	}

	/**
	 * 获取工程信息
	 * 
	 * @return 工程信息
	 */
	private String getProjectInfo() {
		if (null != mCallBack) {
			return mCallBack.getProjectInfo();
		}
		return null;
	}

	/**
	 * 测试接口
	 */
	public void Test(int notifyType, int param1, int param2, Object param3, byte[] param4) {
		Log.d("test", "------ test");
		log(4, "------ test ------ qQQQ ");
	}

	/**
	 * 底层C通知执行接口
	 * 
	 * @param notifyType 通知类型
	 * @param param1 参数一
	 * @param param2 参数二
	 * @param param3 参数三
	 * @param param4 参数四
	 */
	public void OnCLayerNotify(int notifyType, int param1, int param2, Object param3,
			byte[] param4) {
		// Only three notify types are acted on here. Every other defined type, such as upgrade or
		// user-center results, falls through to the error log.
		switch (notifyType) {
		case C_NOTIFY_KTMCDATA_CHANGED:
			CldKtmcJni.getInstance().OnTMCDataChanged();
			break;
		case C_NOTIFY_UPDATEROAMBROADCAST_RESULT:
			// param1 and param2 become the flag and the error code. The TTS flag and the count are
			// sent as 0 and the list as null, so listeners must accept a null list.
			CldKtmcJni.getInstance().OnUpdateRoamBroadcastResult(param1, param2, 0, 0, null);
			break;
		case C_NOTIFY_ON_LIMITDATA:
			if(LimitDataListener!=null)
				{
				// param3 must be a CldLimitItem array, such as the one built by CreateObject type
				// 7; any other object throws ClassCastException. param2 is passed through
				// unchanged.
				LimitDataListener.getLimitDataListener(param2,(CldLimitItem[])param3);
				}
			break;
		default:
			Log.e("CldKclanEnvJni", "Not Handle C Notify " + notifyType + " !!!!!!");
			break;
		}
	}

	/**
	 * 按C层请求的类型创建对象
	 * 
	 * @param objectType 对象类型
	 * @param param 数组长度等参数
	 * @return 创建的对象,未知类型返回null
	 */
	private Object CreateObject(int objectType, int param) {

		Object pObject = null;
		// Type codes: 1 event info, 2 log directory, 6 download task, 7 limit array, 8 roam event
		// array. Any other code returns null.
		switch (objectType) {
		case 1: {
			// TMC事件信息
			pObject = new CldEventInfo();
			break;
		}
		case 2: {
			// LOG文件路径
			if (null != mCallBack) {
				// Stays null when no callback is registered.
				pObject = mCallBack.getLog4crcDir();
			}
			break;
		}
		case 6: {
			pObject = new CnvDownloadTaskInfo();
			break;
		}
		case 7:
			// Holds param null slots. Unlike type 8, no items are created here, so whoever fills
			// the array must create each element. A negative param throws
			// NegativeArraySizeException.
			CldLimitItem[] limitData = new CldLimitItem[param];
			pObject = limitData;
			break;
		case 8: {
			// 漫游告示栏信息列表
			int BroadcaseTxtNum = param;
			CldKtmcRoamEvent[] arrayRoamBroadcast = new CldKtmcRoamEvent[BroadcaseTxtNum];
			// Each slot gets its own object so the filler can write fields into existing
			// instances. For example, param 3 yields three fresh CldKtmcRoamEvent objects.
			for (int i = 0; i < arrayRoamBroadcast.length; i++) {
				arrayRoamBroadcast[i] = new CldKtmcRoamEvent();
			}
			pObject = arrayRoamBroadcast;
			break;
		}
		default:
			break;
		}
		return pObject;
	}

	public void setOnDataFlowListener(ICldDataFlowListener l) {
		mDataFlowlistener = l;
	}

	public void onDataFlowChanged(int upPro, int upOnlineFlow, int upKFlow,
			int downOffLineFlow, int downOnlineFlow) {
		// Flow updates are dropped while no listener is set.
		if (mDataFlowlistener != null) {
			mDataFlowlistener.onDataFlowChanged(upPro, upOnlineFlow, upKFlow, downOffLineFlow,
					downOnlineFlow);
		}
	}

	/**
	 * 供JNI调用
	 * 
	 * @return 固定返回null
	 */
	@SuppressWarnings("unused")
	private CldRect getWinWorldRect() {
		// Called only from native code, hence the warning suppression. Its result is always null.
		return null;
	}

	/** ------------------------------------------ C层将透过JNI方式被调用的接口的申明 -------------- **/
	/**
	 * 底层JNI 变量初始化
	 */
	private native int initMethodAndField();

	/**
	 * 初始化kclan底层基础部分
	 * 
	 * @return 错误码
	 */
	public native int initKclanBaseEnv();

	/**
	 * 反初始化kclan底层基础部分
	 * 
	 * @return 错误码
	 */
	public native int uninitBaseEnv();

	/**
	 * 初始化底层协议库
	 * 
	 * @param cfg 协议库配置
	 * @return 错误码
	 */
	public native int initProtocol(CldProtocolCfg cfg);

	/**
	 * 获取相关流量统计
	 * 
	 * @param type 流量类型,UP_FLOW_TYPE_UNKNOWN 上行所有流量;UP_FLOW_TYPE_ONLINE在线上行
	 *            流量;UP_FLOW_TYPE_K_ONLINE K-Online上行流量;UP_FLOW_TYPE_OFFLINE
	 *            下行所有流量;类型;DOWN_FLOW_TYPE_ONLINE 在线下行流量;DOWN_FLOW_TYPE_K_ONLINE
	 *            K-Online下行流量
	 * @param flow 流量结构体
	 * @return 错误码
	 */
	public native int getDataFlow(int type, CldDataFlow flow);

	/**
	 * 底层日志模块
	 * 
	 * @param level 日志级别
	 * @param log 日志内容
	 * @return 错误码
	 */
	public native int log(int level, String log);

	/**
	 * 触发上传Log日志
	 * 
	 * @return 错误码
	 */
	public native int reportLogData();

	/**
	 * 上报独立上线统计
	 * 
	 * @return 错误码
	 */
	public native int reportOnlineStats(CldOnlineStatItem[] statItems);

	/**
	 * 获取服务器时间
	 * 
	 * @return UTC,时间
	 */
	public native long getSvrUTC();

	/**
	 * 设置C层使用的当前UTC时间
	 * 
	 * @param utcTime UTC时间
	 * @return 错误码
	 */
	public native int setCurUTC(long utcTime);

	/**
	 * 下载地图文件
	 * 
	 * @param nReserve 下载类型
	 * @param DownLoadInfo 本地文件路径
	 * @return 错误码
	 */
	public native int downloadMapFile(int nReserve, String DownLoadInfo);

	/**
	 * 获取在线版本地图数据版本
	 * 
	 * @return 版本
	 */
	public native String getOnlineMapVersion();

	/**
	 * 设置C层日志到文件
	 * 
	 * @param logFile 日志文件
	 * @param nLogLevel 日志等级
	 * @return 错误码
	 */
	public native int setLogFile(String logFile, int nLogLevel);

	/**
	 * 获取服务器地址
	 * 
	 * @param svrType 服务器地址类型
	 * @return 地址
	 */
	public native String getSvrAddr(int svrType);

	/**
	 * 检测是否需要清理Cache目录下的网络缓存数据
	 * 
	 * @param logPath 地图包Key串
	 * @param mapUsedKeyString 当前使用的地图包Key串
	 * @return 错误码
	 */
	public native int CheckClearCache(String logPath, String mapUsedKeyString);

	/**
	 * 设置服务器地址
	 * 
	 * @param cfg 服务器地址结构包
	 * @return 错误码
	 */
	public native int SetSvrAddr(CldSvrAddrCfg cfg);

	/**
	 * 设置认证Token
	 * 
	 * @param authent 认证Token
	 * @return 错误码
	 */
	public native int SetAuthentToken(String authent);

	/**
	 * 设置用户手机号码
	 * 
	 * @param userMobile 用户手机号码
	 * @return 错误码
	 */
	public native int SetUserMobileNumber(String userMobile);

	/**
	 * 获取当前设置的服务器session
	 * 
	 * @param session session信息
	 * @return 错误码
	 */
	public native int getSession(CldSession session);

	/**
	 * 设置服务器session
	 * 
	 * @param session session信息
	 * @return 错误码
	 */
	public native int setSession(CldSession session);

	/**
	 * 是否使用openApi
	 */
	public native int useOpenApi(int iOpen);

	public native int getLimitData(CldLimitParam param);
}
