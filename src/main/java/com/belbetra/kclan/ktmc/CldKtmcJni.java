package com.belbetra.kclan.ktmc;

import com.belbetra.kclan.jtype.JIntObject;
import com.belbetra.kclan.jtype.JLongObject;

/**
 * <p>
 * Title: CldKtmcJni.java
 * </p>
 * <p>
 * Description: KTMC调用类,负责底层C层到调用层的基本调用
 * </p>
 */
public class CldKtmcJni {

	/**
	 * The first getInstance call binds the native side. CldKclanEnvJni.OnCLayerNotify also calls
	 * getInstance, so a C notification can be what creates this object.
	 */
	private static CldKtmcJni mInstance;

	/** C层调用高层ktmc回调接口 */
	private ICldKtmcListener mListener = null;

	/**
	 * 默认构造方法
	 */
	private CldKtmcJni() {
		// The native binding runs at construction, so the native library must be loaded before the
		// first getInstance call.
		initMethodAndField();
	}

	/**
	 * 同步创建单例
	 */
	private static synchronized void SyncInit() {
		if (mInstance == null) {
			mInstance = new CldKtmcJni();
		}
	}

	/**
	 * 获取单例,KTMC数据
	 * 
	 * @return CldKtmcJni
	 */
	public static CldKtmcJni getInstance() {
		if (mInstance == null) {
			SyncInit();
		}
		return mInstance;
	}

	/**
	 * 设置监听
	 * 
	 * @param listener 回调监听
	 */
	public void setListener(ICldKtmcListener listener) {
		// One listener slot is shared by all On* callbacks. Each of them does nothing while it is
		// null.
		mListener = listener;
	}

	/**
	 * 更新结果返回
	 * 
	 * @param nUpdateFlag 更新标识
	 * @param nErrcode 错误码
	 * @param updateResult 更新结果
	 */
	public void OnUpdateResult(int nUpdateFlag, int nErrcode, int updateResult) {
		if (null != mListener) {
			mListener.OnUpdateResult(nUpdateFlag, nErrcode, updateResult);
		}
		return;
	}

	/**
	 * 事件详情获取结果
	 * 
	 * @param eventID 事件ID
	 * @param nEvtType 事件类型
	 */
	public void OnGetEventDetailResult(int eventID, int nEvtType) {
		if (null != mListener) {
			mListener.OnGetEventDetailResult(eventID, nEvtType);
		}
		return;
	}

	/**
	 * 审核结果
	 * 
	 * @param eventID 事件ID
	 * @param nErrcode 错误码
	 */
	public void OnAuditResult(int eventID, int nErrcode) {
		if (null != mListener) {
			mListener.OnAuditResult(eventID, nErrcode);
		}
		return;
	}

	/**
	 * 上报结果
	 * 
	 * @param eventID 事件ID
	 * @param nErrcode 错误码
	 */
	public void OnReportResult(int eventID, int nErrcode) {
		if (null != mListener) {
			// Forwards to the listener's OnReportEventResult, a different name, so renaming either
			// side must update both.
			mListener.OnReportEventResult(eventID, nErrcode);
		}
		return;
	}

	/**
	 * 更新状态变化
	 * 
	 * @param StatusChange 状态
	 * @param lTxtId 文本ID
	 */
	public void OnUpdateStatusChanged(int StatusChange, int lTxtId) {
		if (null != mListener) {
			mListener.OnUpdateStatusChanged(StatusChange, lTxtId);
		}
		return;
	}

	/**
	 * 事件诱导
	 * 
	 * @param s 事件标识
	 * @param nTxtId 事件信息
	 */
	public void OnEventGuidance(String s, CldEventInfo nTxtId) {
		if (null != mListener) {
			mListener.OnEventGuidance(s, nTxtId);
		}
		return;
	}

	/**
	 * 审核事件
	 * 
	 * @param eEvtType 事件类型
	 * @param lEvtID 事件信息
	 */
	public void OnAuditEvent(int eEvtType, CldEventInfo lEvtID) {
		if (null != mListener) {
			mListener.OnAuditEvent(eEvtType, lEvtID);
		}
		return;
	}

	/**
	 * Event数据变化
	 */
	public void OnTMCDataChanged() {
		if (null != mListener) {
			// Reached via CldKclanEnvJni when the C layer sends C_NOTIFY_KTMCDATA_CHANGED.
			mListener.OnTMCDataChanged();
		}
		return;
	}

	/**
	 * 漫游Broadcast更新结果返回
	 * 
	 * @param nFlag 标识
	 * @param nErrCode 错误码
	 * @param bAddTTS 添加TTS
	 * @param nEvtCount 事件个数
	 * @param nEvtList 事件信息
	 */
	public void OnUpdateRoamBroadcastResult(int nFlag, int nErrCode, int bAddTTS, int nEvtCount,
			CldKtmcRoamEvent[] nEvtList) {
		if (null != mListener) {
			// When called for C_NOTIFY_UPDATEROAMBROADCAST_RESULT, bAddTTS and nEvtCount are 0 and
			// nEvtList is null.
			mListener.OnUpdateRoamBroadcastResult(nFlag, nErrCode, bAddTTS, nEvtCount, nEvtList);
		}
		return;
	}

	/**
	 * JNI 初始化变量函数
	 * 
	 * @return 错误码
	 */
	private native int initMethodAndField();

	/**
	 * KTMC初始化
	 * 
	 * @param ktmcParam
	 * @return 错误码( KTC_ERR_SUC )
	 */
	public native int init(CldKtmcInitParam ktmcParam);

	/**
	 * KTMC反初始化
	 * 
	 * @return 错误码( KTC_ERR_SUC )
	 */
	public native int uninit();

	/**
	 * TMC事件查询
	 * 
	 * @param nmaxEvtCount 最大事件个数
	 * @param eventInfoArray 事件列表
	 * @param nEvtCount 实际事件个数
	 * @return 错误码( KTC_ERR_SUC )
	 */
	public native int getAllEventInfos(int nmaxEvtCount, CldEventInfo[] eventInfoArray,
			JIntObject nEvtCount);

	/**
	 * 根据事件ID获取事件信息
	 * 
	 * @param eventID 事件ID
	 * @param outEvtInfo 输出事件信息
	 * @return 错误码( KTC_ERR_SUC )
	 */
	public native int getEventByID(long eventID, CldEventInfo outEvtInfo);

	/**
	 * 审核事件
	 * 
	 * @param eventInfo 事件信息
	 * @return 错误码( KTC_ERR_SUC )
	 */
	public native int auditEvent(CldAuditEventInfo eventInfo);

	/**
	 * 地理瓦片查询
	 * 
	 * @param Tile 查询瓦片
	 * @return 瓦片事件个数
	 */
	public native int getTileEventCount(String Tile);

	/**
	 * 根据Tile 查询事件结构
	 * 
	 * @param qTile 瓦片
	 * @param ntmcEvtInfoArray 事件列表
	 * @param nbSize 事件库大小
	 * @param nEvtCount 事件个数的查询指定
	 * @return
	 */
	public native int getTileEventInfos(String qTile, CldEventInfo[] ntmcEvtInfoArray,
			JIntObject nbSize, JLongObject nEvtCount);

	/**
	 * 事件总数获取
	 * 
	 * @param propGet 查询属性
	 */
	public native int getEventCount(int propGet);

	/**
	 * 获取Event详细信息
	 * 
	 * @param eventID 事件ID
	 * @param outDetail 输出详细信息
	 * @return 错误码( NALIB_ERR_SUCCEEDED)
	 */
	public native int getEventDetail(long eventID, CldEventDetail outDetail);

	/**
	 * 获取事件显示层数
	 * 
	 * @return 层数
	 */
	public native int getRoadEventDepth();

	/**
	 * 获得Event多边形
	 * 
	 * @param eventID 事件ID
	 * @param eventShape 输出事件形状(多边形)
	 * @return 错误码(NALIB_ERR_SUCCEEDED NALIBE_ERR_NETWORK_NO_ENOUGH_BUFFER
	 *         )
	 */
	public native int getEventShape(long eventID, CldEventShape eventShape);

	/**
	 * 上报事件
	 * 
	 * @param reportInfo 事件上报信息
	 * @return 错误码(NALIB_ERR_SUCCEEDED)
	 */
	public native int reportEvent(CldReportEventInfo reportInfo);

	/**
	 * 路况刷新
	 * 
	 * @param nNavClient
	 * @param nConnectSvr
	 * @param nClientType
	 * @param nLocation
	 * @return 错误码()
	 */
	public native int update(int nNavClient, int nConnectSvr, int nClientType, int nLocation);

	/**
	 * 获取路况更新状态
	 * 
	 * @param ntmcStatus 现存路况状态
	 * @return 错误码()
	 */
	public native int getUpdateStatus(int ntmcStatus);

	/**
	 * 获取事件描述
	 * 
	 * @param eEvtType 事件ID
	 * @param EventDepth 输出事件描述
	 * @return 错误码()
	 */
	public native int getEventDesc(long eEvtType, CldEventDesc EventDepth);

	/**
	 * 获取当前路况数据路段状态
	 * 
	 * @param eEvtType 事件类型
	 * @param outStatus 输出状态
	 * @param nEvtCount 事件个数
	 * @return 错误码( 0 成功 )
	 */
	public native int getRDStatus(int eEvtType, CldRoadStatus[] outStatus, JIntObject nEvtCount);

	/**
	 * 获取当前路况数据 (交通事件)
	 * 
	 * @param eEvtType 事件类型
	 * @param outATCEvent 输出事件信息
	 * @param nEvtCount 事件个数
	 * @return 错误码( 0 成功 )
	 */
	public native int getRDEvents(int eEvtType, CldEventInfo[] outATCEvent, JIntObject nEvtCount);

	/**
	 * 导航状态下调用
	 * 
	 * @return 错误码( 0 成功 )
	 */
	public native int navigate();

	/**
	 * 更新漫游广播
	 * 
	 * @param nPropSet 漫游更新参数
	 * @param nGetPara 预留
	 * @return 错误码
	 */
	public native int updateRoamBroadcast(CldKtmcRoamUpdateParam nPropSet, int nGetPara);

	/**
	 * 获取漫游信息数据个数
	 * 
	 * @return 漫游信息数据个数
	 */
	public native int getRoamEvtCount();

	/**
	 * 获取漫游广播信息
	 * 
	 * @param outEvent 返回的漫游信息
	 * @param nEvtCount 返回的漫游信息个数
	 * @return 错误码
	 */
	public native int getRoamEvt(CldRoamEvent[] outEvent, JIntObject nEvtCount);

	/**
	 * 本地包更新
	 * 
	 * @param nTmcPathUpdateType 更新类型
	 * @return 错误码
	 */
	public native int localUpdate(int nTmcPathUpdateType);

	/**
	 * 获得事件描述文本
	 * 
	 * @param eventId 事件ID
	 * @return 事件描述文本
	 */
	public native String getEvtDescText(long eventId);

	/**
	 * 根据事件ID获取事件URL串
	 * 
	 * @param eventId 事件ID
	 * @param nDpi 分辨率
	 * @return URL
	 */
	public native String getEvtURLs(long eventId, int nDpi);

	/**
	 * 获取路段状态个数
	 * 
	 * @return 路段状态个数
	 */
	public native int getRoadStatusCount();

	/**
	 * 获取路段状态信息
	 * 
	 * @param outStatus 输出路段信息
	 * @param nEvtCount 路段状态个数
	 * @return
	 */
	public native int getAllRoadStatus(CldRoadStatus[] outStatus, JIntObject nEvtCount);

	/**
	 * 根据Event ID 获取UID
	 * 
	 * @param ntmcEvtID　事件ID
	 * @param kclanTmcUIDArray 返回UID信息结构
	 * @param nUIDCount 返回UID个数(实际得到的结构个数)
	 * @return
	 */
	public native int getEventUID(long ntmcEvtID, CldRoadUID[] kclanTmcUIDArray,
			JIntObject nUIDCount);

	/**
	 * 获取当前路况显示层数
	 * 
	 * @return 层数
	 */
	public native int getRoadStatusDepth();
}
