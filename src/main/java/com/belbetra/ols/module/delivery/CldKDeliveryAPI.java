/*
 * Public entry for the enterprise delivery features: auth, groups, monitor authorisations, task
 * counts, electronic fences, enterprise limits, route planning and store upload. Calls that change
 * server data go through send, and several reads go through dealAfterAuth. dealAfterAuth checks
 * the login, then either reuses a successful auth or runs loginAuth before doing the work. init
 * clears the store, runs the auth and then sends the group and unread-count requests one after the
 * other without waiting between them. The fence, limit, route plan and store upload calls go
 * straight to CldBllKDelivery without the auth step.
 */
package com.belbetra.ols.module.delivery;

import android.text.TextUtils;

import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldAuthTimeOut;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimit;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitMapParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpLimitRouteParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpRoutePlanResult;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliCorpWarning;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliUploadStoreParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldElectfence;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldReUploadEFParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldUploadEFParm;
import com.belbetra.ols.module.delivery.bean.MtqDeliTask;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;
import java.util.Map;

/**
 * 企业（货运）服务：企业认证与车队、车辆监管授权、运单任务、电子围栏、企业限行与企业路线。
 * Requests that need the enterprise identity first run the login auth when it has not been done
 * since login; without a login they report 20001.
 */
public class CldKDeliveryAPI {

	private static CldKDeliveryAPI instance;

	public static synchronized CldKDeliveryAPI getInstance() {
		if (instance == null) {
			instance = new CldKDeliveryAPI();
		}
		return instance;
	}

	private CldKDeliveryAPI() {
	}

	/**
	 * Callbacks used by init; onLoginAuth fires only after a successful auth, before the group and
	 * task requests are sent.
	 */
	public interface ICldDeliInitListener {
		/** 未读任务数已更新 */
		void onUpdateUnreadTaskCount();

		/** 未完成任务数已更新 */
		void onUpdateUnfinishTaskCount();

		/** 企业入口：needEnter是否显示，success请求是否成功 */
		void onDisplayEnterResult(boolean needEnter, boolean success);

		/** 企业认证结果，0为企业司机 */
		void onLoginAuth(int authType);
	}

	public interface ICldDeliveryMonitorListener {
		void onGetReqKey(String key);

		void onGetResult(int errCode, List<CldMonitorAuth> monitorList);
	}

	public interface ICldDeliGetElectfenceListener {
		void onGetReqKey(String key);

		void onGetResult(int errCode, List<CldElectfence> lstOfEF);
	}

	public interface ICldDeliGetCorpLimitListener {
		void onGetReqKey(String key);

		void onGetCorpLimitResult(int errCode, List<CldDeliCorpLimit> lstOfLimit, int limitCount,
				List<CldDeliCorpWarning> lstOfWarning, int isRoute);
	}

	public interface ICldUploadStoreListListener {
		void onGetReqKey(String key);

		void onGetResult(int errCode, String msg);
	}

	/** 登录后：企业认证，再取车队与任务数 */
	public void init(final ICldDeliInitListener listener) {
		// Clearing first means a failed auth leaves empty groups and a false auth flag, not data
		// from an earlier session.
		CldDalKDelivery.getInstance().clear();
		CldBllKDelivery.getInstance().loginAuth(new CldBllKDelivery.IReply<CldBllKDelivery.ProtAuth>() {
			@Override
			public void onReply(int errCode, CldBllKDelivery.ProtAuth auth) {
				// On auth failure only onDisplayEnterResult(false, false) is sent; no group or
				// task request follows.
				if (errCode != 0) {
					listener.onDisplayEnterResult(false, false);
					return;
				}
				listener.onLoginAuth(auth.authtype);
				CldBllKDelivery.getInstance().requestMyGroups(new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						// The entry is shown when the stored group list is non-empty, e.g. one
						// stored group and code 0 give (true, true), and a failed request right
						// after clear gives (false, false).
						listener.onDisplayEnterResult(getMyGroups().size() > 0, errCode == 0);
					}
				});
				CldBllKDelivery.getInstance().requestTaskUnreadCount(new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						if (errCode == 0) {
							// Pending new tasks are dropped only after the server has accepted
							// them; on failure they stay for the next report.
							clearLocTaskStatus();
							listener.onUpdateUnreadTaskCount();
							listener.onUpdateUnfinishTaskCount();
						}
					}
				});
			}
		});
	}

	/** 退出登录时清除企业数据 */
	public void onLoginOut() {
		CldDalKDelivery.getInstance().clear();
	}

	/** Runs toDeal once the enterprise auth is done, or reports its failure to listener. */
	private void dealAfterAuth(final Runnable toDeal, final ICldResultListener listener) {
		// Without a login the auth flag is reset and listener gets 20001; toDeal does not run.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			CldDalKDelivery.getInstance().setLoginAuth(false);
			if (listener != null) {
				listener.onGetResult(20001);
			}
		} else if (CldDalKDelivery.getInstance().isLoginAuth()) {
			toDeal.run();
		} else {
			CldBllKDelivery.getInstance().loginAuth(new CldBllKDelivery.IReply<CldBllKDelivery.ProtAuth>() {
				@Override
				public void onReply(int errCode, CldBllKDelivery.ProtAuth auth) {
					// loginAuth has already stored the flag before this reply, so later calls skip
					// the auth; on failure toDeal does not run and only the code is reported.
					if (errCode == 0) {
						toDeal.run();
					} else if (listener != null) {
						listener.onGetResult(errCode);
					}
				}
			});
		}
	}

	/** Sends the change request once authorised; the listener gets its result code. */
	private void send(final Map<String, Object> map, final String api, final ICldResultListener listener) {
		dealAfterAuth(new Runnable() {
			@Override
			public void run() {
				// The request is built inside the runnable, after the auth, and the same listener
				// receives either the auth failure or the request's own code.
				CldBllKDelivery.getInstance().request(CldSapKDelivery.post(map, api), listener);
			}
		}, listener);
	}

	/**
	 * 添加车辆监管授权
	 *
	 * @param mobile 监管方手机号
	 * @param mark 备注
	 */
	public void addMonitorAuth(String mobile, String mark, CldAuthTimeOut timeOut, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("mobile", mobile);
		map.put("mark", mark);
		// timeout sends the enum constant's name, so renaming a CldAuthTimeOut constant changes
		// the value sent.
		map.put("timeout", timeOut.name());
		send(map, "add_monitor_auth.php", listener);
	}

	public void delMonitorAuth(String monitorId, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("id", monitorId);
		send(map, "del_monitor_auth.php", listener);
	}

	public void reviseMonitorAuthTimeOut(String monitorId, CldAuthTimeOut timeOut, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("id", monitorId);
		map.put("timeout", timeOut.name());
		send(map, "update_monitor_auth.php", listener);
	}

	/**
	 * Posts to the same endpoint as the timeout revision; the two differ only in whether mark or
	 * timeout is present.
	 */
	public void reviseMonitorAuthMark(String monitorId, String mark, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("id", monitorId);
		map.put("mark", mark);
		send(map, "update_monitor_auth.php", listener);
	}

	/** 从服务器取监管授权列表 */
	public void initMonitorAuthList(final ICldDeliveryMonitorListener listener) {
		// An auth failure reaches listener as its code with a null list, the same shape as a
		// failed list request.
		dealAfterAuth(new Runnable() {
			@Override
			public void run() {
				CldBllKDelivery.getInstance().requestMonitorAuthList(listener);
			}
		}, new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				listener.onGetResult(errCode, null);
			}
		});
	}

	/** 最近取到的监管授权列表 */
	public List<CldMonitorAuth> getMonitorAuthList() {
		// Returns whatever the last successful fetch stored, or an empty list after clear; it does
		// not fetch anything itself.
		return CldDalKDelivery.getInstance().getMonitorAuthLst();
	}

	/** 我所在的企业车队 */
	public List<CldDeliGroup> getMyGroups() {
		return CldDalKDelivery.getInstance().getGroups();
	}

	/** 可上传网点的企业 */
	public List<CldDeliGroup> getAuthStoreCorpList() {
		return CldDalKDelivery.getInstance().getAuthStoreCorps();
	}

	public void requestAuthStoreList(final ICldResultListener listener) {
		dealAfterAuth(new Runnable() {
			@Override
			public void run() {
				CldBllKDelivery.getInstance().requestAuthStoreList(listener);
			}
		}, listener);
	}

	/** 按邀请码加入企业车队，成功后更新车队列表 */
	public void joinGroup(String inviteCode, final ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("invitecode", inviteCode);
		// The inner listener is given to send, so both an auth failure and a failed join end in
		// the first branch.
		send(map, "join_group.php", new ICldResultListener() {
			@Override
			public void onGetResult(int errCode) {
				if (errCode != 0) {
					listener.onGetResult(errCode);
					return;
				}
				// After a successful join the groups are fetched again; listener gets 0 even if
				// that fetch fails, because the join itself succeeded.
				CldBllKDelivery.getInstance().requestMyGroups(new ICldResultListener() {
					@Override
					public void onGetResult(int result) {
						listener.onGetResult(0);
					}
				});
			}
		});
	}

	/** 拒绝邀请 */
	public void unJoinGroup(String inviteCode, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("invitecode", inviteCode);
		send(map, "refuse_group.php", listener);
	}

	/** 被企业移出后去掉该企业 */
	public void afterKickOutCorp(String corpId) {
		// Edits the stored list in place, walking backwards so removals do not skip entries; every
		// group with this corpId goes, e.g. two entries for one corp are both removed.
		List<CldDeliGroup> groups = getMyGroups();
		for (int i = groups.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(corpId, groups.get(i).corpId)) {
				groups.remove(i);
			}
		}
	}

	public String getCorpNameById(String corpId) {
		// Linear search over the stored groups; the first match wins, and an unknown id gives an
		// empty string, never null.
		for (CldDeliGroup group : getMyGroups()) {
			if (TextUtils.equals(corpId, group.corpId)) {
				return group.corpName;
			}
		}
		return "";
	}

	/**
	 * Same search keyed by name; when names repeat, the id of the first matching group is
	 * returned.
	 */
	public String getCorpIdByName(String corpName) {
		for (CldDeliGroup group : getMyGroups()) {
			if (TextUtils.equals(corpName, group.corpName)) {
				return group.corpId;
			}
		}
		return "";
	}

	/** 记下推送来的新任务，下次取未读任务数时上报 */
	public void saveNewTaskStatus(List<MtqDeliTask> tasks) {
		// A task with the same taskid replaces the earlier pending one, so each task is reported
		// once using its most recent copy.
		CldDalKDelivery.getInstance().addNewTasks(tasks);
	}

	/** 上报过的新任务不再保留 */
	public void clearLocTaskStatus() {
		CldDalKDelivery.getInstance().clearNewTasks();
	}

	public void requestTaskUnreadCount(final ICldResultListener listener) {
		dealAfterAuth(new Runnable() {
			@Override
			public void run() {
				CldBllKDelivery.getInstance().requestTaskUnreadCount(listener);
			}
		}, listener);
	}

	public void requestElectfence(String corpId, ICldDeliGetElectfenceListener listener) {
		// No auth step; the request goes out directly with the corpid in the query.
		CldBllKDelivery.getInstance().requestElectfence(corpId, listener);
	}

	/** 上报电子围栏报警 */
	public void uploadElectfence(CldUploadEFParm parm, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("corpid", parm.corpid);
		map.put("x", parm.x);
		map.put("y", parm.y);
		// data carries the list object itself; its encoding is left to CldSapKDelivery.post.
		map.put("data", parm.lstOfLauchEF);
		send(map, "upload_electfence.php", listener);
	}

	/** 重传上报失败的围栏报警 */
	public void reUploadElectfence(CldReUploadEFParm parm, ICldResultListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("data", parm.lstOfLauchEF);
		send(map, "reupload_electfence.php", listener);
	}

	/** 路线上的企业限行 */
	public void getRouteCorpLimitData(CldDeliCorpLimitRouteParm parm, ICldDeliGetCorpLimitListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		// Both limit queries use get_corp_limit.php and differ only in their keys: this one sends
		// the task corp and uid with tvt, tht, twh, twt and tad, while the map query sends a
		// bounding box.
		map.put("req", parm.req);
		map.put("corpid", parm.curTaskCorpId);
		map.put("uid", parm.uid);
		map.put("tvt", parm.tvt);
		map.put("tht", parm.tht);
		map.put("twh", parm.twh);
		map.put("twt", parm.twt);
		map.put("tad", parm.tad);
		CldBllKDelivery.getInstance().requestCorpLimit(CldSapKDelivery.get(map, "get_corp_limit.php"), listener);
	}

	/** 地图范围内的企业限行 */
	public void getMapCorpLimitData(CldDeliCorpLimitMapParm parm, ICldDeliGetCorpLimitListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("req", parm.req);
		// minx, miny, maxx and maxy bound the queried area and are copied from parm as given.
		map.put("minx", parm.minX);
		map.put("miny", parm.minY);
		map.put("maxx", parm.maxX);
		map.put("maxy", parm.maxY);
		CldBllKDelivery.getInstance().requestCorpLimit(CldSapKDelivery.get(map, "get_corp_limit.php"), listener);
	}

	/**
	 * 企业路线规划（阻塞，在规划线程中调用）
	 *
	 * @param type 规划类型
	 * @param routeId 导航中时为当前企业路线，否则为0
	 * @param naviId 导航中时为当前导航ID，否则为0
	 * @param flag 附加标志
	 * @param routeUrl 引擎生成的算路请求
	 */
	public CldDeliCorpRoutePlanResult requestCorpRoutePlan(int type, String corpId, String taskId, int routeId,
			int naviId, int flag, String routeUrl) {
		// Returns what the blocking call returns, including null when no plan could be parsed.
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("type", type);
		map.put("corpid", corpId);
		map.put("taskid", taskId);
		map.put("routeid", routeId);
		map.put("naviid", naviId);
		map.put("flag", flag);
		// rpurl carries the engine's request string unchanged as one parameter.
		map.put("rpurl", routeUrl);
		return CldBllKDelivery.getInstance().requestCorpRoutePlan(map);
	}

	/** 上传网点；msg为服务器的说明 */
	public void uploadStore(CldDeliUploadStoreParm parm, final ICldUploadStoreListListener listener) {
		Map<String, Object> map = CldSapKDelivery.getPubMap();
		map.put("corpid", parm.corpId);
		map.put("name", parm.storeName);
		map.put("address", parm.storeAddr);
		map.put("x", parm.x);
		map.put("y", parm.y);
		// Uses the generic request so that the reply object is kept and its errmsg reaches
		// listener; a transport failure gives an empty message instead of null.
		CldBllKDelivery.getInstance().request(CldSapKDelivery.post(map, "upload_store.php"), true, ProtBase.class,
				new CldBllKDelivery.IReply<ProtBase>() {
					@Override
					public void onReply(int errCode, ProtBase reply) {
						listener.onGetResult(errCode, reply == null ? "" : reply.errmsg);
					}
				});
	}
}
