/*
 * Wraps one VehicleBean and turns its dimensions, weights, type and start date and time into level
 * codes and setting structures for restriction and route-planning calls. Level conversion,
 * comparison, type conversion and file access go through replaceable strategy objects. save
 * compares the held bean with the environment copy mHyEnv.vehicles. When they differ it installs
 * the bean there, applies it to the distance-limit filter, writes it to the parameter file and
 * uploads it, all under mTkPLock. read replaces both copies from the file. createHPSetting builds
 * a truck setting, and createHPDrive adds date, weekday and holiday flags to it.
 */
package com.belbetra.nv.hy.main;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.HyDefineD;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.prod.RuleCvtVehicle;
import com.belbetra.nv.hy.prod.RuleP2DLevel;
import com.belbetra.nv.hy.prod.VehComparator;
import com.belbetra.nv.hy.prod.VehFileAction;
import com.belbetra.nv.hy.utils.MxxUtil;
import com.belbetra.nv.hy.utils.holiday.HolidayManager;
import com.belbetra.ols.module.hy.CldHyAPI;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;

import hmi.packages.HPDefine;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;

import java.io.File;
import java.util.Calendar;

public class VehAssistor extends HyObject {
	
	/**
	 * The bean that every getter and builder reads; read() replaces it when the file yields a
	 * bean.
	 */
	private VehicleBean mVehice = null;
	
	/**
	 * Default strategies; the chained setters below swap them before use.
	 */
	private ItfSets.IRuleP2DLevel p2LListener = new RuleP2DLevel();
	
	private ItfSets.IHyxComparator hyComparator = new VehComparator();
	
	private ItfSets.IRuleCvtVehicle wCvtListener = new RuleCvtVehicle();
	
	private ItfSets.IVehFileAction pVehFileAct = new VehFileAction();
	
	public VehAssistor(VehicleBean vehicleBean){
		hyassert();
		this.mVehice = vehicleBean;
	}
	
	public VehAssistor setP2LListener(ItfSets.IRuleP2DLevel p2lListener){
		this.p2LListener = p2lListener;
		return this;
	}
	
	public VehAssistor setVehComparator(ItfSets.IHyxComparator comparator){
		this.hyComparator = comparator;
		return this;
	}
	
	/**
	 * This overload is chosen by argument type and replaces the type converter used by
	 * getDataVehType and getHPVehType, not the comparator.
	 */
	public VehAssistor setVehComparator(ItfSets.IRuleCvtVehicle comparator){
		this.wCvtListener = comparator;
		return this;
	}
	
	public VehAssistor setVehFileAction(ItfSets.IVehFileAction action){
		this.pVehFileAct = action;
		return this;
	}
	
	public int getWidthLevel() {
		return p2LListener.toLengthLevel(mVehice.width);
	}
	
	public int getHeightLevel() {
		return p2LListener.toLengthLevel(mVehice.height);
	}
	
	public int getWeightLevel() {
		return p2LListener.toWeightLevel(mVehice.weight);
	}
	
	public float getAxlesWeight() {
		float axles_weight = mVehice.weight;
		// With no axle count the whole weight is returned; otherwise, for example, weight 30 over
		// 3 axles gives 10.
		if(mVehice.axles > 0){
			axles_weight = mVehice.weight / mVehice.axles;
		}
		return axles_weight;
	}
	
	public int getAxlesWeightLevel() {
		return p2LListener.toWeightLevel(getAxlesWeight());
	}
	
	/** 获取车辆参数存放路径 */
	private String getParamFullPath(){
		// The path is built once from szParamPath, the separator and szTkParamFName, then cached
		// in the environment so later calls reuse it.
		if(TextUtils.isEmpty(mHyEnv.paths.szVehParamPath)){
			mHyEnv.paths.szVehParamPath = mHyEnv.paths.szParamPath + File.separator + mHyEnv.settings.szTkParamFName;
		}
		return mHyEnv.paths.szVehParamPath;
	}
	
	public boolean save(){
		// Returns false only when the contents compare equal but equals_uid fails; a changed bean
		// is written and reported true, and the previous environment bean is passed to the writer.
		if(!isSame()){
			VehicleBean oldBean = mHyEnv.vehicles;
			mHyEnv.vehicles = mVehice;
			saveBean(mVehice,oldBean);//不同时保存
			return true;
		}else{
			if(!mHyEnv.vehicles.equals_uid(mVehice)){
				return false;//相同不保存
			}else{
				return true;
			}
		}
		
	}
	
	private void saveBean(VehicleBean bean,VehicleBean oldBean){
		// Holding mTkPLock keeps the filter update, file write and upload from interleaving with
		// read().
		synchronized (mTkPLock) {
			CldDisLimit.getIns().setVehFilter(bean);
			pVehFileAct.write(getParamFullPath(),bean,oldBean);
			upload();
		}
	}
	
	void saveme(){
		// Writes unconditionally with no previous bean, skipping the comparison and leaving
		// mHyEnv.vehicles unchanged.
		saveBean(mVehice,null);
	}
	
	private void upload(){
		// The upload result is only logged, so a failed upload never changes what save() returns.
		CldHyAPI.getInstance().addTruckInfo(mVehice, new ICldOlsResultListener() {
			
			@Override
			public void onGetResult(CldErrCode err) {
				if(err!=null){
					CldLog.d("hy268_log","addTruckInfo:errCode=" + err.errCode + ",errMsg=" + err.errMsg);
				}else{
					CldLog.w("hy268_log", "addTruckInfo:cldErrCode is null!");
				}
			}
		});
	}
	
	/**
	 * 读取车辆参数信息到对象中
	 * @return	读取后的车辆参数
	 */
	public VehicleBean read(){
		VehicleBean readBean;
		synchronized (mTkPLock) {
			// When the read yields null, mVehice and the environment copy both keep their
			// previous values.
			readBean = (VehicleBean) pVehFileAct.read(getParamFullPath());
			if(readBean != null){
				mVehice = readBean;
				mHyEnv.vehicles = mVehice;
			}
		}
		return readBean;
	}
	
	public VehicleBean load(){
		return read();
	}
	
	/**
	 * 车辆参数否与备份保存的一致
	 * @return	“true”：一致；“false”：不一致
	 */
	public boolean isSame(){
		// A bean that passes equals_uid is treated as identical without running the comparator.
		if(!mHyEnv.vehicles.equals_uid(mVehice)){
			return compareTo(mHyEnv.vehicles);
		}
		return true;
	}
	
	/**
	 * 与传入的车辆参数进行比较
	 * @param rBean	要比较的车辆参数
	 * @return	“true”：一致；“false”：不一致
	 */
	public boolean compareTo(VehicleBean rBean){
		return hyComparator.compare(mVehice,rBean);
	}
	
	public String getVehTypeText(){
		String szvt = HyDefineD.ConstR.SZ_VehTypeName[0];
		// Only types 1 to 4 index the name table; any other value, for example 7, falls back to
		// entry 0.
		if(mVehice.vehtype >= 1 && mVehice.vehtype <= 4){
			szvt = HyDefineD.ConstR.SZ_VehTypeName[mVehice.vehtype];
		}
		return szvt;
	}
	
	/**
	 * 核定重量不等于0时，是否超限，true表示超限，false表示未超限
	 */
	public boolean isOverload(){
		// Overload is only judged when a rated weight exists and the weight passes the 0.1f check;
		// both checks go through MxxUtil.floatCmpV.
		if(mVehice.xweight > 0 && MxxUtil.floatCmpV(mVehice.weight, 0.1f)){
			if(MxxUtil.floatCmpV(mVehice.weight,mVehice.xweight)){
				return true;
			}
		}
		return false;
	}
	
	/** 是否所有参数都已经设置 */
	public boolean isAllSetted(){
		// This overload checks five fields; the overload below also checks vweight, aweight and
		// the plate.
		return MxxUtil.floatCmpV(mVehice.weight, 0.1f) &&
				MxxUtil.floatCmpV(mVehice.height, 0.1f) &&
				MxxUtil.floatCmpV(mVehice.length, 0.1f) &&
				MxxUtil.floatCmpV(mVehice.width, 0.1f) &&
				MxxUtil.floatCmpV(mVehice.axles, 0.1f);
	}
	
	/** 返回未设置参数信息 */
	public boolean isAllSetted(HPDefine.HPString szInfo) {
		boolean rbVal = false;
		String unSetInfo = "";
		// Fields are tested in a fixed order, so only the first unset one is reported.
		if (!MxxUtil.floatCmpV(mVehice.weight, 0.1f)) {
			unSetInfo = "车重未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.vweight, 0.1f)) {
			unSetInfo = "空载重量未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.aweight, 0.1f)) {
			unSetInfo = "核载重量未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.height, 0.1f)) {
			unSetInfo = "车高未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.length, 0.1f)) {
			unSetInfo = "车长未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.width, 0.1f)) {
			unSetInfo = "车宽未设置";
		} else if (!MxxUtil.floatCmpV(mVehice.axles, 0.1f)) {
			unSetInfo = "车轴数未设置";
		} else if (TextUtils.isEmpty(mVehice.vehno)) {
			unSetInfo = "车牌未设置";
		} else {
			rbVal = true;
		}
		// szInfo may be null and is written only on failure.
		if (!rbVal && szInfo != null) {
			szInfo.setData(unSetInfo);
		}
		return rbVal;
	}
	
	/**
	 * 创建车辆限行信息
	 * @param isFix	是否固定车辆参数（默认：false）
	 *  	true：固定车辆（牌照类型固定为4，车重、轴重、车辆类型填充为0）
	 * @param hasWeight	是否考虑车辆载重（默认：true）
	 * @param forceBlueYello	是否强制指定使用蓝(黄)牌照（固定车辆时牌照类型均为4）
	 */
	public HPOSALDefine.HPTruckSetting createHPSetting(boolean isFix, boolean hasWeight, boolean forceBlueYello) {
		HPOSALDefine.HPTruckSetting hpSetting = new HPOSALDefine.HPTruckSetting();
		// License type is 4 whichever value forceBlueYello has; weight, axle load and vehicle type
		// are zeroed, and only height and width levels are kept.
		if(isFix){
			short lctype;
			if (forceBlueYello) {
				lctype = 4;
			} else {
				lctype = 4;
			}			
			hpSetting.uiLicenseNumberType = lctype;
			hpSetting.iHeight = (short)getHeightLevel();
			hpSetting.iWidth = (short)getWidthLevel();
			hpSetting.iWeight = 0;
			hpSetting.iAxleLoad = 0;
			hpSetting.ulVehicleType = 0;
		}else{
			hpSetting.uiLicenseNumberType = (short)mVehice.vehlctype;
			hpSetting.ulVehicleType = getHPVehType();
			hpSetting.iHeight = (short)getHeightLevel();
			hpSetting.iWidth = (short)getWidthLevel();
			if(hasWeight){
				hpSetting.iWeight = (short)getWeightLevel();
				hpSetting.iAxleLoad = (short)getAxlesWeightLevel();
			}else{//没有载重
				// Without weight this builder sends level 1 for both, while createDisHPSetting
				// sends 0.
				hpSetting.iAxleLoad = 1;
				hpSetting.iWeight = 1;
			}
		}
		hpSetting.LicenseNumber = mVehice.vehno;
		return hpSetting;		
	}
	
	/**
	 * 创建车辆限行信息（是否固定参数=false（默认），将车牌、车重、车高、载重、轴数等填充）
	 */
	public HPOSALDefine.HPTruckSetting createHPSetting() {
		return createHPSetting(false, true, false);
	}
	
	/**
	 * 创建车辆限行信息（车牌、车高、车宽必有）
	 * @param hasWeight	是否考虑车辆载重（默认：true）
	 */
	public HPOSALDefine.HPTruckSetting createDisHPSetting(boolean hasWeight) {
		HPOSALDefine.HPTruckSetting hpSetting = new HPOSALDefine.HPTruckSetting();
		hpSetting.uiLicenseNumberType = (short)mVehice.vehlctype;
		hpSetting.ulVehicleType = getHPVehType();
		hpSetting.iHeight = (short)getHeightLevel();
		hpSetting.iWidth = (short)getWidthLevel();
		if (hasWeight) {
			hpSetting.iWeight = (short)getWeightLevel();
			hpSetting.iAxleLoad = (short)getAxlesWeightLevel();
		}else{//没有载重
			hpSetting.iAxleLoad = 0;
			hpSetting.iWeight = 0;
		}
		hpSetting.LicenseNumber = mVehice.vehno;
		return hpSetting;		
	}
	
	public HPRoutePlanAPI.HPRPVehicleSetting createHPRPVehicleSetting() {
		HPRoutePlanAPI.HPRPVehicleSetting cs = new HPRoutePlanAPI.HPRPVehicleSetting();
		// Load level comes from aweight and self level from vweight; IfTruck is 0 only when
		// carmode is 0.
		cs.LoadLevel = p2LListener.toWeightLevel(mVehice.aweight);
		cs.SelfLevel = p2LListener.toWeightLevel(mVehice.vweight);
		cs.IfTruck = (short) ((mVehice.carmode == 0) ? 0 : 1);
		cs.NumAxles = (short)mVehice.axles;
		// Length is scaled by ten and truncated, so 12.56 becomes 125.
		cs.Length = (int)(mVehice.length*10);
		return cs;
	}
	
	/**
	 * 获取车辆种类（限行使用）
	 */
	public int getDataVehType(){
		return wCvtListener.getDTType(mVehice.vehtype);
	}

	/**
	 * 获取导航使用的车辆种类
	 */
	public int getHPVehType(){
		return wCvtListener.getHPType(mVehice.vehtype);
	}
	
	private int getLocalStartMins(boolean bUseStart) {
		int statTime = 0;
		if (bUseStart) {
			// Minutes since midnight, for example 8:30 gives 510.
			statTime = mVehice.sthour * 60 + mVehice.stminute;
		} else {
			statTime = MxxUtil.getCurMinutes();
		}
		return statTime;
	}
	private Calendar getLocalCalendar(boolean bUseStart) {
		Calendar calendar = null;
		if (bUseStart) {
			calendar = Calendar.getInstance();
			// The stored month is 1-based while Calendar months are 0-based, and the time of day
			// is fixed at 08:00:00.
			calendar.set(mVehice.styear, mVehice.stmonth-1, mVehice.stday, 8, 0, 0);
		} else {
			calendar = MxxUtil.getCurCalendar();
		}
		return calendar;
	}
	
	public HPRestrictAPI.HPRestrictDriveCondition createHPDrive(HPOSALDefine.HPTruckSetting truckSet, boolean bUseCurDate, boolean bUseCurTime) {
		HPRestrictAPI.HPRestrictDriveCondition condition = new HPRestrictAPI.HPRestrictDriveCondition();
		// A null setting is replaced by the default build with weight included.
		if (truckSet == null) {
			truckSet = createHPSetting();
		}
		condition.LicenseNumber = truckSet.LicenseNumber;
		// License type 8 maps to plate code 2; every other type maps to 1.
		if (truckSet.uiLicenseNumberType == 8) {
			condition.BlueYellowPlate = 2;
		}else{
			condition.BlueYellowPlate = 1;
		}
		
		condition.VehicleType = (short) getDataVehType();
		condition.WeightGrade = truckSet.iWeight;
		
		// The flags are inverted: bUseCurDate true passes false, which selects the current
		// calendar instead of the stored start date.
		Calendar calendar = getLocalCalendar(!bUseCurDate);
		condition.Year = (short) calendar.get(Calendar.YEAR);
		condition.Month = (short) (calendar.get(Calendar.MONTH)+1);
		condition.Date = (short) calendar.get(Calendar.DATE);
		//0年进行校正
		if(condition.Year <= 2000){
			condition.Year = 2001;
		}
		condition.FromTime = (short)getLocalStartMins(!bUseCurTime);
		condition.TimeSpan = 0;
		condition.DateSpan = 0;
		
		// The calendar is reset to the possibly corrected date so the weekday matches the year
		// sent; DAY_OF_WEEK runs 1 to 7 and indexes WeekMapped.
		calendar.set(condition.Year, condition.Month-1, condition.Date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		condition.Week = HyDefineD.ConstR.WeekMapped[week];
		
		// Packs the date as a yyyymmdd integer for the holiday lookup.
		int nday = condition.Year*10000 + condition.Month*100 + condition.Date;
		int nHoday = HolidayManager.getInstance().checkDateHoliday(nday);
		// Lookup result 1 marks a holiday and 2 a working day; any other result clears both flags.
		condition.IsHoliday = (short) ((nHoday==1)?1:0);
		condition.IsWorkday = (short) ((nHoday==2)?1:0);
		return condition;
	}
}
