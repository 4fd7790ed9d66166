/*
 * Reply of the drive-behaviour query: a list of records with the same seven fields that
 * driveActUpload sends.
 */
package com.belbetra.ols.module.kfriend.bean;

import com.belbetra.olsbase.parse.ProtBase;

import java.util.List;

/** 驾驶行为查询 reply */
public class CldDriveActInfo extends ProtBase {
	public List<DriveAct> data;

	public static class DriveAct {
		public int type;
		public int time;
		public int drivetime;
		public int trarvelmileage;
		public int burloil;
		public int burloilper100km;
		public int averagespeed;
	}
}
