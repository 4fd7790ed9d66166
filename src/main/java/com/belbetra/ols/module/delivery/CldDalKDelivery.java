/*
 * Holds the current user's enterprise state in memory. That state is whether the enterprise auth
 * succeeded, the user's groups, the corps that accept stores, the monitor authorisations, and
 * pushed new tasks still waiting to be reported. CldBllKDelivery writes it after requests and
 * CldKDeliveryAPI reads it; clear resets everything on init and on logout. The initial values,
 * clear and the null-tolerant setters all assign non-null lists, so the list getters never return
 * null.
 */
package com.belbetra.ols.module.delivery;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliGroup;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldMonitorAuth;
import com.belbetra.ols.module.delivery.bean.MtqDeliTask;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client keeps of the enterprise services for the logged-in user.
 */
public class CldDalKDelivery {
	private static CldDalKDelivery instance;

	/**
	 * Set from each login auth result and read by dealAfterAuth to decide whether the auth has to
	 * run again.
	 */
	private boolean isLoginAuth;
	private List<CldDeliGroup> lstOfGroups = new ArrayList<CldDeliGroup>();
	private List<CldDeliGroup> lstOfAuthStoreCorp = new ArrayList<CldDeliGroup>();
	private List<CldMonitorAuth> lstOfMonitorAuth = new ArrayList<CldMonitorAuth>();
	/** 收到推送的新任务，随下次取未读数上报后清除 */
	private List<MtqDeliTask> lstOfNewTask = new ArrayList<MtqDeliTask>();

	public static synchronized CldDalKDelivery getInstance() {
		if (instance == null) {
			instance = new CldDalKDelivery();
		}
		return instance;
	}

	private CldDalKDelivery() {
	}

	/**
	 * Assigns fresh lists instead of emptying the old ones, so lists already handed out by getters
	 * keep their contents.
	 */
	public synchronized void clear() {
		isLoginAuth = false;
		lstOfGroups = new ArrayList<CldDeliGroup>();
		lstOfAuthStoreCorp = new ArrayList<CldDeliGroup>();
		lstOfMonitorAuth = new ArrayList<CldMonitorAuth>();
		lstOfNewTask = new ArrayList<MtqDeliTask>();
	}

	public boolean isLoginAuth() {
		return isLoginAuth;
	}

	public void setLoginAuth(boolean isLoginAuth) {
		this.isLoginAuth = isLoginAuth;
	}

	public List<CldDeliGroup> getGroups() {
		return lstOfGroups;
	}

	public void setGroups(List<CldDeliGroup> groups) {
		lstOfGroups = groups != null ? groups : new ArrayList<CldDeliGroup>();
	}

	public List<CldDeliGroup> getAuthStoreCorps() {
		return lstOfAuthStoreCorp;
	}

	public void setAuthStoreCorps(List<CldDeliGroup> corps) {
		lstOfAuthStoreCorp = corps != null ? corps : new ArrayList<CldDeliGroup>();
	}

	public List<CldMonitorAuth> getMonitorAuthLst() {
		return lstOfMonitorAuth;
	}

	public void setMonitorAuthLst(List<CldMonitorAuth> list) {
		lstOfMonitorAuth = list != null ? list : new ArrayList<CldMonitorAuth>();
	}

	/**
	 * Returns the live list, not a copy; the unread-count request puts this same list into its
	 * parameters.
	 */
	public synchronized List<MtqDeliTask> getNewTasks() {
		return lstOfNewTask;
	}

	/**
	 * Each incoming task removes any stored task with the same non-null taskid and is then
	 * appended at the end, e.g. stored [A1, B1] plus [A2] gives [B1, A2]. A task with a null
	 * taskid matches nothing and is always appended; the incoming tasks must be non-null.
	 */
	public synchronized void addNewTasks(List<MtqDeliTask> tasks) {
		for (MtqDeliTask task : tasks) {
			// Walks backwards so that removing at i does not shift the entries still to be
			// checked.
			for (int i = lstOfNewTask.size() - 1; i >= 0; i--) {
				if (task.taskid != null && task.taskid.equals(lstOfNewTask.get(i).taskid)) {
					lstOfNewTask.remove(i);
				}
			}
			lstOfNewTask.add(task);
		}
	}

	public synchronized void clearNewTasks() {
		lstOfNewTask = new ArrayList<MtqDeliTask>();
	}
}
