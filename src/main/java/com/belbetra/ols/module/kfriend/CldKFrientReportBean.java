package com.belbetra.ols.module.kfriend;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** K友任务上报 reply: the points each reported task gave. */
public class CldKFrientReportBean extends ProtBase {
	public List<ReportResult> data;

	public static class ReportResult {
		public String taskcode;
		public int integral;
	}
}
