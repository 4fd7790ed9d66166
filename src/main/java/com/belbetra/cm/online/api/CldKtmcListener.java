/*
 * Receives KTMC callbacks. Update results and TMC data changes are logged and forwarded to the
 * CldKtmcUtil singleton, audit and detail results are only logged, and the other callbacks do
 * nothing.
 */
package com.belbetra.cm.online.api;

import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmcRoamEvent;
import com.belbetra.kclan.ktmc.ICldKtmcListener;
import com.belbetra.log.CldLog;

public class CldKtmcListener implements ICldKtmcListener {

	@Override
	public void OnUpdateStatusChanged(int Property, int UpdateStatus) {
	}

	@Override
	public void OnUpdateResult(int ResultCode, int SvrStatus, int Property) {
		CldLog.d("OnUpdateResult, ResultCode : " + ResultCode
				+ ", SvrStatus : " + SvrStatus + ", Property: " + Property);
		// Forwards all three values unchanged, in the order received.
		CldKtmcUtil.getInstance().updateResultDealWith(ResultCode, SvrStatus, Property);
	}

	@Override
	public void OnAuditResult(int ResultCode, int SvrStatus) {
		CldLog.d("OnAuditResult, ResultCode : " + ResultCode
				+ ", SvrStatus : " + SvrStatus);
	}

	@Override
	public void OnAuditEvent(int AuditMode, CldEventInfo event) {	
		// event must not be null here, because its ID is read for the log line.
		CldLog.d("OnAuditEvent, AuditMode : " + AuditMode + ", event id : " + event.ID);
	}

	@Override
	public void OnReportEventResult(int ResultCode, int SvrStatus) {	
	}

	@Override
	public void OnGetEventDetailResult(int ResultCode, int SvrStatus) {
		CldLog.d("OnGetEventDetailResult, ResultCode : " + ResultCode + ", SvrStatus : " + SvrStatus);
	}

	@Override
	public void OnUpdateRoamBroadcastResult(int ResultCode, int SvrStatus, int Property,
			int numofTmc, CldKtmcRoamEvent[] roamEvents) {
	}

	@Override
	public void OnTMCDataChanged() {
		CldLog.d("OnTMCDataChanged!!! ");
		CldKtmcUtil.getInstance().tmcDataChangedResultDealWith();
	}

	@Override
	public void OnEventGuidance(String guideText, CldEventInfo event) {
	}
}
