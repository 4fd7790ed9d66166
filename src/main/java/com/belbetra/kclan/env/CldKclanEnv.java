package com.belbetra.kclan.env;

/**
 * <p>
 * Title: CldKclanEnv.java
 * </p>
 * <p>
 * Description: KCLAN环境管理类(单例),负责KCLAN系统环境相关功能初始化
 * </p>
 */
public class CldKclanEnv {
	/**
	 * Created on the first getInstanc call. Every method hands off to the CldKclanEnvJni
	 * singleton, so this class keeps no state of its own and all callers share one native
	 * environment.
	 */
	private static CldKclanEnv mInstance;

	/**
	 * 默认构造方法
	 */
	private CldKclanEnv() {

	}

	/**
	 * 获取单例CldKclanEnv对象
	 * 
	 * @return CldKclanEnv
	 */
	public static CldKclanEnv getInstanc() {
		// The check without the lock skips locking once the instance exists. SyncInit checks again
		// under the class lock, so callers racing on the first call still build only one instance.
		if (mInstance == null) {
			SyncInit();
		}
		return mInstance;
	}

	private static synchronized void SyncInit() {
		if (mInstance == null) {
			mInstance = new CldKclanEnv();
		}
	}

	/**
	 * 设置回调接口,主要是C层回调到调用层的接口
	 * 
	 * @param callBack 回调接口
	 */
	public void setCallBack(ICldKclanCallBack callBack) {
		// The callback is stored in the JNI singleton and replaces any earlier one. Until it is
		// set, path, network, device and SMS queries get fixed fallbacks: a default path, null, 0
		// or -1.
		CldKclanEnvJni.getInstance().setCallBack(callBack);
	}

	/**
	 * 初始化Kclan基础环境
	 * 
	 * @return 错误码
	 */
	public int initBaseEnv() {
		return CldKclanEnvJni.getInstance().initKclanBaseEnv();
	}

	/**
	 * 初始化公共协议库
	 * 
	 * @param cfg 底层协议库配置
	 * @return 错误码
	 */
	public int initProtocol(CldProtocolCfg cfg) {
		return CldKclanEnvJni.getInstance().initProtocol(cfg);
	}

	/**
	 * 反初始化Kclan基础环境
	 * 
	 * @return 错误码
	 */
	public int uninitBaseEnv() {
		return CldKclanEnvJni.getInstance().uninitBaseEnv();
	}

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
	public int getDataFlow(int type, CldDataFlow flow) {
		return CldKclanEnvJni.getInstance().getDataFlow(type, flow);
	}

	/**
	 * 底层日志模块
	 * 
	 * @param level 日志级别
	 * @param log 日志内容
	 * @return 错误码
	 */
	public int log(int level, String log) {
		return CldKclanEnvJni.getInstance().log(level, log);
	}

	/**
	 * 触发上传Log日志
	 * 
	 * @return 错误码
	 */
	public int reportLogData() {
		return CldKclanEnvJni.getInstance().reportLogData();
	}

	/**
	 * 上报独立上线统计
	 * 
	 * @return 错误码
	 */
	public int reportOnlineStats(CldOnlineStatItem[] retmC2JStatItems) {
		return CldKclanEnvJni.getInstance().reportOnlineStats(retmC2JStatItems);
	}

	/**
	 * 获取服务器当前时间
	 * 
	 * @return 当前UTC
	 */
	public long getSvrUTC() {
		return CldKclanEnvJni.getInstance().getSvrUTC();
	}

	/**
	 * 设置当前UTC
	 * 
	 * @param lTime UTC时间
	 * @return 错误码
	 */
	public int setCurUTC(long lTime) {
		return CldKclanEnvJni.getInstance().setCurUTC(lTime);
	}

	/**
	 * 按指定类型下载地图文件
	 * 
	 * @param type 下载类型
	 * @param filePath 本地文件路径
	 * @return 错误码
	 */
	public int downloadMapFile(int type, String filePath) {
		return CldKclanEnvJni.getInstance().downloadMapFile(type, filePath);
	}

	/**
	 * 获取在线版本地图数据版本
	 * 
	 * @return 版本
	 */
	public String getOnlineMapVersion() {
		return CldKclanEnvJni.getInstance().getOnlineMapVersion();
	}

	/**
	 * 设置C层日志到文件
	 * 
	 * @param logPath 日志文件路径
	 * @param logLevel 级别
	 * @return 错误码
	 */
	public int setLogFile(String logPath, int logLevel) {
		return CldKclanEnvJni.getInstance().setLogFile(logPath, logLevel);
	}

	/**
	 * 获取服务器地址
	 * 
	 * @param svrType 服务器地址类型
	 * @return 地址
	 */
	public String getSvrAddr(int svrType) {
		return CldKclanEnvJni.getInstance().getSvrAddr(svrType);
	}

	/**
	 * 检测是否需要清理Cache目录下的网络缓存数据
	 * 
	 * @param logPath 地图包Key串
	 * @param mapUsedKeyString 当前使用的地图包Key串
	 * @return 错误码
	 */
	public int CheckClearCache(String logPath, String mapUsedKeyString) {
		return CldKclanEnvJni.getInstance().CheckClearCache(logPath, mapUsedKeyString);
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param svrAddrCfg 服务器地址结构包
	 * @return 错误码
	 */
	public int SetSvrAddr(CldSvrAddrCfg svrAddrCfg) {
		return CldKclanEnvJni.getInstance().SetSvrAddr(svrAddrCfg);
	}

	/**
	 * 设置认证Token
	 * 
	 * @param authToken 认证Token
	 * @return 错误码
	 */
	public int SetAuthentToken(String authToken) {
		return CldKclanEnvJni.getInstance().SetAuthentToken(authToken);
	}

	/**
	 * 设置用户手机号码
	 * 
	 * @param userMobileNo 用户手机号码
	 * @return 错误码
	 */
	public int SetUserMobileNumber(String userMobileNo) {
		return CldKclanEnvJni.getInstance().SetUserMobileNumber(userMobileNo);
	}

	/**
	 * 获取当前设置的服务器session
	 * 
	 * @param session session信息
	 * @return 错误码
	 */
	public int getSession(CldSession session) {
		return CldKclanEnvJni.getInstance().getSession(session);
	}

	/**
	 * 设置服务器session
	 * 
	 * @param session session信息
	 * @return 错误码
	 */
	public int setSession(CldSession session) {
		return CldKclanEnvJni.getInstance().setSession(session);
	}

	/**
	 * 是否使用openApi
	 * 
	 * @param userOpenApi 1真0假
	 * @return 错误码
	 */
	public int useOpenApi(int userOpenApi) {
		return CldKclanEnvJni.getInstance().useOpenApi(userOpenApi);

	}

	/**
	 * 查询限行数据信息
	 * 
	 * @param param 数据请求参数
	 * @param listener 获取返回数据回调接口
	 * @return 错误码
	 */
	public int getLimitData(CldLimitParam param, ICldLimitDataListener listener) {
		// The listener is stored before the request is sent, so a C_NOTIFY_ON_LIMITDATA result
		// that comes back later finds it. There is one shared slot, so a later call replaces it
		// for all callers. With null, the result is dropped.
		CldKclanEnvJni.getInstance().LimitDataListener = listener;
		return CldKclanEnvJni.getInstance().getLimitData(param);
	}

	/**
	 * 添加数据流量改变监听
	 * 
	 * @param listener 监听回调
	 */
	public void setOnDataFlowListener(ICldDataFlowListener listener) {
		// Only one data-flow listener is kept. Setting a new one replaces the old one, and null
		// stops the change callbacks.
		CldKclanEnvJni.getInstance().setOnDataFlowListener(listener);
	}

}
