/*
 * Holds the navigation app's saved user settings and last-session state as one Serializable
 * object, mostly as getter and setter pairs. SystemDataDeal builds a default instance in
 * SystemInitData, stores it in HMIModeUtils.initializationBeansKey, writes that shared object
 * whole with Java serialization and reads it back through a class-name filter. Any field that
 * SystemInitData does not set keeps its initializer here, such as the scale indexes and the three
 * rate values. The near-new-point display flag is not a field at all and lives in CldSetting. No
 * serialVersionUID is declared, so the stream ID is computed from the class's shape; adding,
 * removing or renaming members makes files written earlier fail to load, and getLocalObject then
 * returns null.
 */
package com.belbetra.navicm.entity;

import cnv.hf.widgets.HFModeFragment;

import com.belbetra.setting.CldSetting;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 系统其他参数初始化
 *
 */
public class InitializationBeansKey implements Serializable{
	
	/**
	 * Starts false, and SystemInitData leaves it alone, so a freshly written settings file also
	 * holds false.
	 */
	private boolean isNotDisplayNearNewPic = false;//是否显示临近更新图片
	
	private int currentViewMode;
	
	private long lastUserId;
	
	private int versionCode;//软件版本号

	/**
	 * Starts true and is not changed by SystemInitData; it is read and written through getRcmode
	 * and setRcmode rather than an is-prefixed pair.
	 */
	boolean isRcMode = true;
	
	boolean isCalculationPathValue;//路径计算

	int selectRoadWayValue = 1;//路径计算方式
	
	
	String useLanguageValue ="";//语言选择
	
	boolean isStraightValue;//巡航中语音直行提示
	
	boolean isCameraValue;//电子眼提示
	
	boolean isGpsStatusValue; //测试显示GPS状态条
	
	boolean isTmcValue = true;//交通预警自动设置

	boolean isDiscountSalesValue = true;//打折卖场预警自动设置
	
	/**
	 * Starts false, but SystemInitData sets it true, so an object made with new alone and one
	 * loaded from a freshly written file disagree here.
	 */
	boolean isRingOnTimeValue;//准时铃声开启
	
	boolean isHighWayValue = true;//车辆类型
	
	/**
	 * Start values for the three rate settings; SystemInitData does not touch them, so a new
	 * settings file carries 120, 90 and 60.
	 */
	private int HighWayRateValue = 120;
	
	private int ExpressWayRateValue = 90;
	
	private int NormalRateValue = 60;
	
	/**
	 * Start values for the last point until a setter or a loaded file replaces them;
	 * SystemInitData leaves both as they are.
	 */
	private long mLastPointX = 410816600;
	private long mLastPointY = 81361800;
	/**
	 * Both scale indexes start at 3 and are not reset by SystemInitData.
	 */
	private int scaleIndex = 3;
	private int scale3DIndex = 3;
	
	private int lastBuyServiceStatus;
	
	private int lastNaviStatus;
	
	/**
	 * Starts false here while SystemInitData sets it true, as it also does for the special-area
	 * flag below.
	 */
	boolean isDynamicRoadNameValue;//动态定制路名
	
	private boolean is3DViewValue = false;//3D视图
	
	private boolean isTGTimeValue = true;//途径时间
	
	/**
	 * Starts false, while SystemInitData writes true.
	 */
	private boolean isDetatilsValue = false;//详略
	
	boolean isDisplaySpecialValue;//突出显示特殊区域

	/**
	 * Starts false, while SystemInitData writes true.
	 */
	private boolean isKValue = false;//模拟方式

	/**
	 * Starts true and has only a getter in this class, so it changes only through this initializer
	 * or a deserialized file.
	 */
	private boolean isTGValue = true;//路况播报

	private boolean isAutomaticSynch;//自动同步

	private boolean isSingleWifiSynch;//仅WiFi同步

	private boolean isNotFirstClickKcloud;//已点过K云
	
	/**
	 * periodNotice starts null and periodNotices as an empty map. The getters return these same
	 * references, so a caller that edits an array or the map changes the state the next
	 * writerObject call saves. Their boolean[] values are why the read filter admits "[Z" and
	 * java.util.HashMap.
	 */
	private boolean[] periodNotice;
	private HashMap<String, boolean[]> periodNotices = new HashMap<String, boolean[]>();
	/**
	 * Created up front so getInterestsBean is non-null on a new object; setInterestsBean can still
	 * replace it with null.
	 */
	private InterestsBean interestsBean = new InterestsBean();

	/**
	 * Entity arrays pass the read whitelist through the "[Lcom.belbetra.navicm.entity." prefix.
	 */
	HobbyInterestBean[] hobbyInterestBeans;
	
	private HFModeFragment mCtx;
	
	public InitializationBeansKey(){
		
	}
	
	/**
	 * Only this constructor sets mCtx; SystemInitData uses the empty constructor, so the default
	 * object it writes has mCtx null.
	 */
	public InitializationBeansKey(HFModeFragment mCtx){
		this.mCtx = mCtx;
	}
	
	public int getCurrentViewMode() {
		return currentViewMode;
	}

	public void setCurrentViewMode(int currentViewMode) {
		this.currentViewMode = currentViewMode;
	}
	
	public boolean isNotDisplayNearNewPic() {
		return isNotDisplayNearNewPic;
	}

	public void setNotDisplayNearNewPic(boolean isNotDisplayNearNewPic) {
		this.isNotDisplayNearNewPic = isNotDisplayNearNewPic;
	}

	/**
	 * Not backed by a field: reads the key "displayNearNewPoint" from CldSetting, passing true as
	 * the default. It therefore survives apart from the serialized file and is untouched by
	 * SystemInitData.
	 */
	public boolean isDisplayNearNewPoint(){
		return CldSetting.getBoolean("displayNearNewPoint", true);
	}
	
	/**
	 * Writes straight to CldSetting under the same key; the object's serialized state is not
	 * changed.
	 */
	public void setDisplayNearNewPoint(boolean displayNearNewPoint){
		CldSetting.put("displayNearNewPoint", displayNearNewPoint);
	}

	public long getLastUserId() {
		return lastUserId;
	}

	public void setLastUserId(long lastUserId) {
		this.lastUserId = lastUserId;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public long getmLastPointX() {
		return mLastPointX;
	}

	public void setmLastPointX(long mLastPointX) {
		this.mLastPointX = mLastPointX;
	}

	public long getmLastPointY() {
		return mLastPointY;
	}

	public void setmLastPointY(long mLastPointY) {
		this.mLastPointY = mLastPointY;
	}
	
	public InterestsBean getInterestsBean() {
		return interestsBean;
	}

	public void setInterestsBean(InterestsBean interestsBean) {
		this.interestsBean = interestsBean;
	}

	public boolean isIs3DViewValue() {
		return is3DViewValue;
	}

	public void setIs3DViewValue(boolean is3DViewValue) {
		this.is3DViewValue = is3DViewValue;
	}

	public boolean isTGTimeValue() {
		return isTGTimeValue;
	}

	public void setTGTimeValue(boolean isTGTimeValue) {
		this.isTGTimeValue = isTGTimeValue;
	}

	public boolean isDetatilsValue() {
		return isDetatilsValue;
	}

	public void setDetatilsValue(boolean isDetatilsValue) {
		this.isDetatilsValue = isDetatilsValue;
	}
	
	public boolean isKValue() {
		return isKValue;
	}

	public void setKValue(boolean isKValue) {
		this.isKValue = isKValue;
	}

	public boolean isDynamicRoadNameValue() {
		return isDynamicRoadNameValue;
	}

	public void setDynamicRoadNameValue(boolean isDynamicRoadNameValue) {
		this.isDynamicRoadNameValue = isDynamicRoadNameValue;
	}

	public boolean isDisplaySpecialValue() {
		return isDisplaySpecialValue;
	}

	public void setDisplaySpecialValue(boolean isDisplaySpecialValue) {
		this.isDisplaySpecialValue = isDisplaySpecialValue;
	}
	
	/**
	 * No initializer, so this is null on a new object; the getter and setter pass the array
	 * reference itself.
	 */
	public HobbyInterestBean[] getHobbyInterestBeans() {
		return hobbyInterestBeans;
	}

	public void setHobbyInterestBeans(HobbyInterestBean[] hobbyInterestBeans) {
		this.hobbyInterestBeans = hobbyInterestBeans;
	}

	public HFModeFragment getmCtx() {
		return mCtx;
	}

	public void setmCtx(HFModeFragment mCtx) {
		this.mCtx = mCtx;
	}

	public boolean isCalculationPathValue() {
		return isCalculationPathValue;
	}

	public void setCalculationPathValue(boolean isCalculationPathValue) {
		this.isCalculationPathValue = isCalculationPathValue;
	}

	public int getSelectRoadWayValue() {
		return selectRoadWayValue;
	}

	public void setSelectRoadWayValue(int selectRoadWayValue) {
		this.selectRoadWayValue = selectRoadWayValue;
	}

	public String getUseLanguageValue() {
		return useLanguageValue;
	}

	public void setUseLanguageValue(String useLanguageValue) {
		this.useLanguageValue = useLanguageValue;
	}

	public boolean isStraightValue() {
		return isStraightValue;
	}

	public void setStraightValue(boolean isStraightValue) {
		this.isStraightValue = isStraightValue;
	}

	public boolean isCameraValue() {
		return isCameraValue;
	}

	public void setCameraValue(boolean isCameraValue) {
		this.isCameraValue = isCameraValue;
	}
	
	public boolean isGpsStatusValue() {
		return isGpsStatusValue;
	}

	public void setGpsStatusValue(boolean isGpsStatusValue) {
		this.isGpsStatusValue = isGpsStatusValue;
	}

	public boolean isTmcValue() {
		return isTmcValue;
	}

	public void setTmcValue(boolean isTmcValue) {
		this.isTmcValue = isTmcValue;
	}

	public boolean isRingOnTimeValue() {
		return isRingOnTimeValue;
	}

	public void setRingOnTimeValue(boolean isRingOnTimeValue) {
		this.isRingOnTimeValue = isRingOnTimeValue;
	}

	public boolean isHighWayValue() {
		return isHighWayValue;
	}

	public void setHighWayValue(boolean isHighWayValue) {
		this.isHighWayValue = isHighWayValue;
	}

	public int getHighWayRateValue() {
		return HighWayRateValue;
	}

	public void setHighWayRateValue(int highWayRateValue) {
		HighWayRateValue = highWayRateValue;
	}

	public int getExpressWayRateValue() {
		return ExpressWayRateValue;
	}

	public void setExpressWayRateValue(int expressWayRateValue) {
		ExpressWayRateValue = expressWayRateValue;
	}

	public int getNormalRateValue() {
		return NormalRateValue;
	}

	public void setNormalRateValue(int normalRateValue) {
		NormalRateValue = normalRateValue;
	}

	public int getLastBuyServiceStatus() {
		return lastBuyServiceStatus;
	}

	public void setLastBuyServiceStatus(int lastBuyServiceStatus) {
		this.lastBuyServiceStatus = lastBuyServiceStatus;
	}

	public int getLastNaviStatus() {
		return lastNaviStatus;
	}

	public void setLastNaviStatus(int lastNaviStatus) {
		this.lastNaviStatus = lastNaviStatus;
	}

	public boolean[] getPeriodNotice() {
		return periodNotice;
	}

	public void setPeriodNotice(boolean[] periodNotice) {
		this.periodNotice = periodNotice;
	}

	public HashMap<String, boolean[]> getPeriodNotices() {
		return periodNotices;
	}

	public void setPeriodNotices(HashMap<String, boolean[]> periodNotices) {
		this.periodNotices = periodNotices;
	}

	public int getScaleIndex() {
		return scaleIndex;
	}

	public void setScaleIndex(int scaleIndex) {
		this.scaleIndex = scaleIndex;
	}

	public int getScale3DIndex() {
		return scale3DIndex;
	}

	public void setScale3DIndex(int scale3dIndex) {
		scale3DIndex = scale3dIndex;
	}

	public boolean isDiscountSalesValue() {
		return isDiscountSalesValue;
	}

	public void setDiscountSalesValue(boolean isDiscountSalesValue) {
		this.isDiscountSalesValue = isDiscountSalesValue;
	}

    public boolean getRcmode() {
        return isRcMode;
    }

    public void setRcmode(boolean isRcmode) {
        this.isRcMode = isRcmode;
    }

	public boolean isTGValue() {
		return isTGValue;
	}

	public boolean isAutomaticSynch() {
		return isAutomaticSynch;
	}

	public void setAutomaticSynch(boolean isAutomaticSynch) {
		this.isAutomaticSynch = isAutomaticSynch;
	}

	public boolean isSingleWifiSynch() {
		return isSingleWifiSynch;
	}

	public void setSingleWifiSynch(boolean isSingleWifiSynch) {
		this.isSingleWifiSynch = isSingleWifiSynch;
	}

	public boolean isNotFirstClickKcloud() {
		return isNotFirstClickKcloud;
	}

	public void setNotFirstClickKcloud(boolean isNotFirstClickKcloud) {
		this.isNotFirstClickKcloud = isNotFirstClickKcloud;
	}
}
