package com.belbetra.kclan.ktmc;

import android.util.Log;

import com.belbetra.kclan.jtype.JIntObject;

/**
 * <p>
 * Title: CldKtmc.java
 * </p>
 * <p>
 * Description: KTMC基础调用类(单例),负责KTMC基础功能相关调用
 * </p>
 */
public class CldKtmc {

	/**
	 * Created on the first getInstance call. Every method hands off to the CldKtmcJni singleton,
	 * which also holds the single KTMC listener.
	 */
	private static CldKtmc mInstance;

	/**
	 * 默认构造方法
	 */
	private CldKtmc() {

	}

	private static synchronized void syncInit() {
		if (mInstance == null) {
			mInstance = new CldKtmc();
		}
	}

	/**
	 * 获取单例CldKtmc对象
	 * 
	 * @return CldKtmc
	 */
	public static CldKtmc getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	/**
	 * 设置KTMC监听回调
	 * 
	 * @param listener 回调监听
	 */
	public void setKtmcListener(ICldKtmcListener listener) {
		// Replaces any listener set earlier. With null, every KTMC callback is silently dropped.
		CldKtmcJni.getInstance().setListener(listener);
	}

	/**
	 * 初始化KTMC数据
	 * 
	 * @param initParam 初始化参数
	 * @return 错误码
	 */
	public int init(CldKtmcInitParam initParam) {
		return CldKtmcJni.getInstance().init(initParam);
	}

	/**
	 * 反初始化KTMC数据
	 * 
	 * @return 错误码
	 */
	public int uninit() {
		return CldKtmcJni.getInstance().uninit();
	}

	/**
	 * 更新TMC数据
	 * 
	 * @param property TMC更新属性
	 * @param f_UseTileCache 是否使用更新缓存
	 * @param f_DownShape 是否下载形状
	 * @param ntag 预留
	 * @return 错误码
	 */
	public int update(int property, int f_UseTileCache, int f_DownShape, int ntag) {
		Log.d("kclan", "KTMC Update, Property:" + property + " f_UseTileCache:" + f_UseTileCache
				+ " f_DownShape:" + f_DownShape);
		// The arguments map by position onto the native parameters nNavClient, nConnectSvr,
		// nClientType and nLocation, so their order must match.
		return CldKtmcJni.getInstance().update(property, f_UseTileCache, f_DownShape, ntag);
	}

	/**
	 * 获取更新状态
	 * 
	 * @param ntag 预留
	 * @return 错误码
	 */
	public int getUpdateStatus(int ntag) {
		return CldKtmcJni.getInstance().getUpdateStatus(ntag);
	}

	/**
	 * 用户上报路况信息(交通事件)
	 * 
	 * @param reportInfo 上报路况
	 * @return 错误码
	 */
	public int reportEvent(CldReportEventInfo reportInfo) {
		return CldKtmcJni.getInstance().reportEvent(reportInfo);
	}

	/**
	 * 获取路况事件总数
	 * 
	 * @param ntag 预留
	 * @return 路况事件总数
	 */
	public int getEventCount(int ntag) {
		return CldKtmcJni.getInstance().getEventCount(ntag);
	}

	/**
	 * 获取路况事件信息,调用前先重置传入的事件对象
	 * 
	 * @param ntag 预留
	 * @param eventInfo 事件信息
	 * @param nEvtCount 已有事件个数
	 * @return 错误码
	 */
	public int getAllEventInfos(int ntag, CldEventInfo[] eventInfo, JIntObject nEvtCount) {
		// Each supplied entry is reset before the native fill, so entries beyond the count
		// returned hold no data from an earlier query. Null slots are skipped, not created, and a
		// null array throws NullPointerException here.
		for (CldEventInfo cldEventInfo : eventInfo) {
			if (cldEventInfo != null) {
				cldEventInfo.Reset();
			}
		}
		// ntag goes into the native parameter documented as the maximum event count.
		int ret = CldKtmcJni.getInstance().getAllEventInfos(ntag, eventInfo, nEvtCount);
		Log.d("kclan", "KTMC GetAllEvent, Count:" + nEvtCount);
		return ret;
	}

	/**
	 * 根据EventID 获取路况事件信息
	 * 
	 * @param nEvtID 事件ID
	 * @param outEvtInfo 导出Event
	 * @return 错误码
	 */
	public int getEventByID(long nEvtID, CldEventInfo outEvtInfo) {
		return CldKtmcJni.getInstance().getEventByID(nEvtID, outEvtInfo);
	}

	/**
	 * 根据事件ID 获取相应的UID
	 * 
	 * @param nEvtID 事件ID
	 * @param eUIDInfo 返回的UID
	 * @param nUIDCount 现存的UID个数
	 * @return 错误码
	 */
	public int getEventUID(long nEvtID, CldRoadUID[] eUIDInfo, JIntObject nUIDCount) {
		// The caller allocates the array. Per the native doc, nUIDCount receives the number of
		// structures actually filled.
		return CldKtmcJni.getInstance().getEventUID(nEvtID, eUIDInfo, nUIDCount);
	}

	/**
	 * 根据事件ID获取详细信息
	 * 
	 * @param nEvtID 事件ID
	 * @param outDetail 输出的信息
	 * @return 错误码
	 */
	public int getEventDetail(long nEvtID, CldEventDetail outDetail) {
		return CldKtmcJni.getInstance().getEventDetail(nEvtID, outDetail);
	}

	/**
	 * 根据事件ID获取描述信息
	 * 
	 * @param nEvtID 事件ID
	 * @param outEventDesc 事件描述
	 * @return 错误码
	 */
	public int getEventDesc(long nEvtID, CldEventDesc outEventDesc) {
		return CldKtmcJni.getInstance().getEventDesc(nEvtID, outEventDesc);
	}

	/**
	 * 获取事件形状(多边形点)
	 * 
	 * @param nEvtID 事件ID
	 * @param eventShape 输出事件形状
	 * @return 错误码
	 */
	public int getEventShape(long nEvtID, CldEventShape eventShape) {
		return CldKtmcJni.getInstance().getEventShape(nEvtID, eventShape);
	}

	/**
	 * @return 事件显示层数
	 */
	public int getRoadEventDepth() {
		return CldKtmcJni.getInstance().getRoadEventDepth();
	}

	/**
	 * @return 当前路况显示层数
	 */
	public int getRoadStatusDepth() {
		return CldKtmcJni.getInstance().getRoadStatusDepth();
	}

	/**
	 * 获取当前路况数据(交通事件)
	 * 
	 * @param nType 预留
	 * @param evtInfo 获取路况数据
	 * @param nObjNum 路况数据个数
	 * @return 错误码(0 成功 )
	 */
	public int getRDEvents(int nType, CldEventInfo[] evtInfo, JIntObject nObjNum) {
		return CldKtmcJni.getInstance().getRDEvents(nType, evtInfo, nObjNum);
	}

	/**
	 * 获取当前路况数据(路段状态)
	 * 
	 * @param nType
	 * @param roadStatus
	 * @param nObjNum
	 * @return 错误码( 0 成功 )
	 */
	public int getRDStatus(int nType, CldRoadStatus[] roadStatus, JIntObject nObjNum) {
		return CldKtmcJni.getInstance().getRDStatus(nType, roadStatus, nObjNum);
	}

	/**
	 * 更新漫游信息
	 * 
	 * @param roamParam 漫游信息
	 * @param nType 预留
	 * @return 错误码
	 */
	public int updateRoamBroadcast(CldKtmcRoamUpdateParam roamParam, int nType) {
		return CldKtmcJni.getInstance().updateRoamBroadcast(roamParam, nType);
	}

	/**
	 * 获取漫游广播事件个数
	 * 
	 * @return 漫游广播事件个数
	 */
	public int getRoamEvtCount() {
		return CldKtmcJni.getInstance().getRoamEvtCount();
	}

	/**
	 * 根据已知个数获取漫游信息
	 * 
	 * @param roamEvtInfos 漫游信息
	 * @param nEvtCount 事件个数
	 * @return 错误码( 0 成功)
	 */
	public int getRoamEvt(CldRoamEvent[] roamEvtInfos, JIntObject nEvtCount) {
		// Size the array from getRoamEvtCount first; nEvtCount then receives the number of entries
		// returned.
		return CldKtmcJni.getInstance().getRoamEvt(roamEvtInfos, nEvtCount);
	}

	/**
	 * 本地包更新
	 * 
	 * @param nFlag 更新类型
	 * @return 错误码( 0 成功)
	 */
	public int localUpdate(int nFlag) {
		return CldKtmcJni.getInstance().localUpdate(nFlag);
	}

	/**
	 * 获取事件描述文本
	 * 
	 * @param eventID 事件ID
	 * @return 描述信息
	 */
	public String getEvtDescText(long eventID) {
		return CldKtmcJni.getInstance().getEvtDescText(eventID);
	}

	/**
	 * 获取事件中的URL
	 * 
	 * @param eventID 事件ID
	 * @param nNum 需要的数量
	 * @return URL
	 */
	public String getEvtURLs(long eventID, int nNum) {
		// nNum goes into the native parameter named nDpi.
		return CldKtmcJni.getInstance().getEvtURLs(eventID, nNum);
	}

	/**
	 * 获取路段状态个数
	 * 
	 * @return 路段状态个数
	 */
	public int getRoadStatusCount() {
		return CldKtmcJni.getInstance().getRoadStatusCount();
	}

	/**
	 * 获取路段状态信息
	 * 
	 * @param statusArray 路段状态信息
	 * @param nctn 路段状态个数
	 * @return 错误码( 0 成功)
	 */
	public int getAllRoadStatus(CldRoadStatus[] statusArray, JIntObject nctn) {
		// Size the array from getRoadStatusCount; nctn then receives the number of statuses
		// returned.
		return CldKtmcJni.getInstance().getAllRoadStatus(statusArray, nctn);
	}
}
