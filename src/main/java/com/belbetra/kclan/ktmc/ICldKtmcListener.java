/*
 * Receives the native traffic-event module's notifications: results of update, audit, detail,
 * report and roam-broadcast requests, plus event guidance and data-change signals.
 */
package com.belbetra.kclan.ktmc;

/**
 * <p>
 * Title: ICldKtmcListener.java
 * </p>
 * <p>
 * Description: KTMC回调接口(C层通知)
 * </p>
 */
public interface ICldKtmcListener {

	public void OnUpdateResult(int ResultCode, int SvrStatus, int Property);

	public void OnAuditResult(int ResultCode, int SvrStatus);

	public void OnAuditEvent(int AuditMode, CldEventInfo event);

	public void OnGetEventDetailResult(int ResultCode, int SvrStatus);

	public void OnEventGuidance(String guideText, CldEventInfo event);

	public void OnReportEventResult(int ResultCode, int SvrStatus);

	/**
	 * Reports an update-status change for the given Property, apart from the per-request result
	 * that OnUpdateResult delivers.
	 */
	public void OnUpdateStatusChanged(int Property, int UpdateStatus);

	public void OnTMCDataChanged();

	public void OnUpdateRoamBroadcastResult(int ResultCode, int SvrStatus, int Property,
			int numofTmc, CldKtmcRoamEvent[] roamEvents);
}
