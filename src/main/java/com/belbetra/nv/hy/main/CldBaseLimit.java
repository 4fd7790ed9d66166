/*
 * Base class for the restriction feature. It wraps the restrict API for display settings, filter
 * parameters and rule checks, and parses marked rule text into the sections for one limit type. It
 * also queries the planned route for distances, segments, links and road UIDs, and matches route
 * limits to route items by shared UIDs. Type, icon and text lookups go through three replaceable
 * listener objects. Road UID lookups share one static buffer, so those methods hold mUidBufferLock
 * and copy each entry out before returning.
 */
package com.belbetra.nv.hy.main;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.base.CheckPoint;
import com.belbetra.nv.hy.base.DisLimitObject;
import com.belbetra.nv.hy.base.HyObject;
import com.belbetra.nv.hy.base.NarrowRoad;
import com.belbetra.nv.hy.base.RLimit;
import com.belbetra.nv.hy.base.RouLimitObject;
import com.belbetra.nv.hy.base.RouteAttInfo;
import com.belbetra.nv.hy.base.TollPoint;
import com.belbetra.nv.hy.listener.ItfSets;
import com.belbetra.nv.hy.prod.RuleLimitIcon;
import com.belbetra.nv.hy.prod.RuleRouteDetour;
import com.belbetra.nv.hy.prod.TranLimitType;
import com.belbetra.nv.hy.utils.DebugUtil;
import com.belbetra.nv.hy.utils.ExtPrUtil;
import com.belbetra.nv.hy.utils.MxxUtil;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPAppEnv;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRestrictAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CldBaseLimit extends HyObject {
	protected final int					MAX_HIT_ITEM	= 1;										//最多只显示一个
	protected final int					MAX_NEAR_ITEM	= 6;
	protected final int					MAX_CAR_ITEM	= 6;
	protected final int					MAX_VAL_VETRICAL= 5        ;								//车限合并距离(单位:米)
	protected final static int			MAX_DISP_LIMIT_RADIUS = 5;
	protected static final int			MAX_MAP_DLIMIT	= 500;

	/* 规则连接符配置说明 */
	protected static final String		LMT_CHAR_CONNECT	= "&&";
	protected static final String		LMT_CHAR_SECTION	= "<<";
	protected static final String		LMT_CHAR_FIELD		= "<";
	protected static final String		LMT_TITLE_SECTION	= "@";
	/**
	 * In routeTypeText, each section is cut off at this marker. LMT_TITLE_DIST1 is removed before
	 * LMT_TITLE_DIST so that its trailing colon goes too.
	 */
	protected static final String		LMT_TITLE_DIST		= "@区域";
	protected static final String		LMT_TITLE_DIST1		= "@区域：";
	protected static final String		LMT_TYPE			= "$";
	/**
	 * The four type prefixes "$1" to "$4" select sections in parseOemText, which removes them with
	 * literal String.replace, so "$" is never treated as a regex there.
	 */
	protected static final String		LMT_TYPE_Time		= LMT_TYPE + "1";
	protected static final String		LMT_TYPE_Vehicle	= LMT_TYPE + "2";
	protected static final String		LMT_TYPE_TimeTurn	= LMT_TYPE + "3";
	protected static final String		LMT_TYPE_NoTimeTurn	= LMT_TYPE + "4";

	protected static HashMap<String, DisLimitObject> hisLmtMap;
	protected static HashMap<String, DisLimitObject> hisLmtMap_0;
	protected HPSysEnv					mSysEnv;
	protected HPRestrictAPI				mRestrictAPI;

	/**
	 * Default listeners. The setters below can replace the first two, and every icon, type and
	 * default-text lookup in this class goes through them.
	 */
	protected ItfSets.IGetIconListener pGetIconListener = new RuleLimitIcon();
	protected ItfSets.ITranLimitType pLimitTypeListener	= new TranLimitType();
	protected ItfSets.IRuleRouteDetour detourListener	= new RuleRouteDetour();

	/**算路信息*/
	protected static HPRoutePlanAPI.HPRoadUID[]				mRoadUIDsArray	= null;
	/**
	 * Sets the buffer length, but only for whichever instance creates the static buffer first.
	 * getItemUids(short, ...) also uses it as its step limit.
	 */
	protected short							mMaxUIDs		= 400;

	/**
	 * Later calls use mRestrictAPI without a null check, so both values must be available when an
	 * instance is built.
	 */
	protected CldBaseLimit() {
		mSysEnv = HPAppEnv.getSysEnv();
		mRestrictAPI = mSysEnv.getRestrictAPI();
	}

	/**
	 * Reads the current settings first, so that only eDisplayType changes. Returns the API's
	 * result code unchanged.
	 */
	protected int setUserSetting(short eDisplayType) {
		HPRestrictAPI.HPRestrictUserSetting set = new HPRestrictAPI.HPRestrictUserSetting();
		mRestrictAPI.getUserSetting(set);
		// 显示类型设置（限制信息显示布局，限制图标、路径、信息面板等）
		set.eDisplayType = eDisplayType;
		return mRestrictAPI.setUserSetting(set);
	}
	
	/**
	 * No null check. A null listener makes every later getImageId call throw.
	 */
	public void setIconListener(ItfSets.IGetIconListener listener) {
		this.pGetIconListener = listener;
	}
	
	public void setLimitTypeListener(ItfSets.ITranLimitType pLimitTypeListener) {
		this.pLimitTypeListener = pLimitTypeListener;
	}

	/**
	 * 设置过滤参数
	 * 
	 * @param param
	 * @param obj
	 * @return
	 */
	protected int setFilterParam(int param, Object obj) {
		return mRestrictAPI.setParams(param, obj);
	}

	/**
	 * 获取当前参数
	 * @param param
	 * @param obj
	 * @return
	 */
	public int getFilterParam(int param,Object obj) {
		// Fills obj according to param. In this class, param 1 fills an HPRestrictDriveCondition
		// and param 2 fills an HPTruckSetting.
		return mRestrictAPI.getParams(param, obj);
	}
	
	/**
	 * 过滤文本中的类型标记（如$1、<2）
	 * @param szSource
	 * @return
	 * @throws PatternSyntaxException
	 */
	protected String StringFilter(String szSource) throws PatternSyntaxException {
		// Matches one of '$', '<' or '>' followed by a single digit. For example, "$2Height<1
		// 3.5m" becomes "Height 3.5m". With "$12", only "$1" is removed, and a null source throws.
		String str = "[$<>][0-9]";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(szSource);
		szSource = m.replaceAll("").trim();
		return szSource;
	}
	
	/**
	 * 检查限制是否在当前时间内生效
	 * @param in_lDistrictOrder
	 * @param in_ulCellID
	 * @param in_ulRuleUID
	 * @param out_pObject
	 * @return
	 */
	protected boolean IsValidRule(int in_lDistrictOrder, int in_ulCellID,
			int in_ulRuleUID, HPDefine.HPLongResult out_pObject) {
		int ret = mRestrictAPI.isValidRule(in_lDistrictOrder, in_ulCellID,
				in_ulRuleUID, out_pObject);
		// A result above zero means the rule is in effect. Zero or a negative code gives false.
		// Every call is logged.
		boolean res=(ret>0);
		StringBuilder sb=new StringBuilder(128);
		sb.append("in_lDistrictOrder=").append(in_lDistrictOrder).append(",in_ulRuleUID=").append(in_ulRuleUID).append(",ret=").append(ret);
		CldLog.i("hy268_log", sb.toString());
		return res;
	}
	
	/**
	 * 检查车辆属性与限制点的冲突
	 * @param obj
	 * @param bFlag
	 * @return
	 */
	protected boolean IsValidLimitPoint(HPRestrictAPI.HPRestrictItem obj, HPDefine.HPLongResult bFlag){
		// Compares the configured truck against the point's limits. ObjInfo must be an
		// HPRestrictPoint or the cast throws.
		HPOSALDefine.HPTruckSetting sObj=new HPOSALDefine.HPTruckSetting();
		HPRestrictAPI.HPRestrictPoint pt = (HPRestrictAPI.HPRestrictPoint)obj.ObjInfo;
		getFilterParam(2, sObj);
		// Bit flags: 1 height, 2 width, 4 weight, 8 axle load. A truck that is taller and heavier
		// than the limits gives 1|4 = 5 and returns true. A value equal to the limit is not a
		// conflict.
		int conflict=0;
		if (sObj.iHeight > pt.HeightLimit)
		{
			 conflict=1;
		}
		if (sObj.iWidth > pt.WidthLimit)
		{
			conflict |=2;
		}
		if (sObj.iWeight > pt.WeightLimit)
		{
			conflict|=4;
		}
		if (sObj.iAxleLoad > pt.AxleLimit)
		{
			conflict|=8;
		}
		bFlag.setData(conflict);
		return (conflict>0);   
	}

	/**
	 * Builds route-detail text for one type. It splits the text into sections, keeps those that
	 * start with type, cuts each at the region marker, merges overlaps, and joins the results with
	 * newlines. For example, with type "$1", "$1A<<$2B<<$1AC" keeps "$1A" and "$1AC", merges them
	 * into "$1AC", and parseOemText then returns "AC". Null or empty input gives "", and text
	 * without a section marker goes straight to parseOemText.
	 */
	private String routeTypeText(String type, String srcText) {
		if (!TextUtils.isEmpty(srcText)) {
			if (srcText.contains(LMT_CHAR_CONNECT)) {
				srcText = srcText.replaceAll(LMT_CHAR_CONNECT, LMT_CHAR_SECTION);// 将连接符,替换为通用连接符
			}
			if (srcText.contains(LMT_CHAR_SECTION)) {
				String[] rStrs = srcText.split(LMT_CHAR_SECTION);
				List<String> resultList = new ArrayList<String>();
				for (int i = 0; i < rStrs.length; i++) {
					String str = rStrs[i].trim();
					// 先清除区域，合并
					if (str.contains(LMT_TITLE_DIST)) {
						str = str.substring(0, str.indexOf(LMT_TITLE_DIST));
					}
					// A section that now lacks the prefix, including one that was cut to empty, is
					// dropped. So every list entry starts with type, and the substring below
					// cannot fail.
					if (!str.startsWith(type))
						continue;
					// 对于规则的合并，必须限制在同一个Item规则中进行（一个type与其它type不能进行合并）
					mergeToList(resultList, str);
				}
				if (resultList.size() > 0) {
					int nLen = resultList.size();
					StringBuilder sb = new StringBuilder(128);
					for (int i = 0; i < nLen; i++) {
						String text = null;
						if (i == 0) {
							text = resultList.get(i);
						} else {
							// Only the first entry keeps its type prefix, and parseOemText strips
							// it at the end.
							text = resultList.get(i).substring(type.length());
						}
						// Field separators become spaces, and newlines and region titles are
						// removed, so each kept entry stays on its own line.
						if (!text.contains(LMT_CHAR_FIELD)
								&& !text.contains(LMT_TITLE_DIST)) {
							sb.append(text);
						} else {// 部分字符需替换掉
							text = text.replaceAll(LMT_CHAR_FIELD, " ")
									.replaceAll("\n", "")
									.replaceAll(LMT_TITLE_DIST1, "")
									.replaceAll(LMT_TITLE_DIST, "");
							sb.append(text);
						}
						if (i != nLen - 1) {
							sb.append("\n");
						}
					}
					srcText = sb.toString();
				}
				
			}
			return parseOemText(type, srcText);
		}
		return "";
	}
	
	
	/**
	 * 文本合并,只能针对同一个Type内容进行合并
	 * @param resultList
	 * @param str
	 */
	private void mergeToList(List<String> resultList,String str) {
		if (!TextUtils.isEmpty(str)) {
			boolean isSame = true;
			for (int i = 0; i < resultList.size(); i++) {
				if (TextUtils.equals(str, resultList.get(i))) {
					isSame = false;
					break;
				} else {
					// 判断包含关系
					if (str.startsWith(resultList.get(i))
							&& !str.contains(LMT_TITLE_DIST)) {
						resultList.set(i, str);
						isSame = false;
						break;
					} else if (resultList.get(i).startsWith(str)) {
						isSame = false;
						break;
					}
				}
			}
			if (isSame)
				resultList.add(str);
		}
	}

	/*	解析OEM文本
	 */
	private  String parseOemText(String type,String srcText) {
		if(srcText!=null)srcText=new String(srcText);
		int left=-1;
		if(srcText!=null)left=srcText.indexOf(type);
		String result="";
		String temp="";
		String resultTemp="";
		int right=-1;
		while(left>=0){
			srcText=srcText.substring(left);
			left=srcText.indexOf(type);
			right=srcText.indexOf(LMT_CHAR_SECTION);
			if(right>=0){
				temp=srcText.substring(left,right+1);
				resultTemp=result;
				if(!resultTemp.contains(temp))result+=temp;
				// Resumes after the first '<' of the marker. The second '<' is skipped by the next
				// indexOf(type).
				srcText=srcText.substring(right+1);
				left=srcText.indexOf(type);
			}else{
				result+=srcText.substring(left);
				left=-1;
			}
		}
		if(!TextUtils.isEmpty(result)){
			result=result.replace(type, "");
		}
		return result;
	}
	
	/**
	 * 按类别取相关信息文本
	 * @param nType
	 * @param text
	 * @param bTimeTurn 是否是带时间的转向
	 * @param isFromRouteDetail 是否来自算路详情
	 * @return
	 */
	protected String pickTypeText(int nType,String text,boolean bTimeTurn,boolean isFromRouteDetail){
		boolean weightObj = (nType & 0x8) > 0;
		boolean heightObj = (nType & 0x20) > 0;
		boolean widthObj  = (nType & 0x10) > 0;
		boolean turnObj   = (nType & 0x40) > 0;
		boolean timeObj   = (nType & 0x20000000) > 0;
		// 解析OEM文本信息
		if (!TextUtils.isEmpty(text) && text.contains(LMT_TYPE)) {
			// $1时间  $2车辆  $3转弯(时间)  $4转弯(非时间)
			// 算路详情有可能含有区域信息，此时需要指定处理
			String type = LMT_TYPE;
			if (weightObj) {
				type = LMT_TYPE_Vehicle;
			} else if (heightObj || widthObj) {
				type = LMT_TYPE_Vehicle;
			} else if (turnObj) {
				// 转向
				if(bTimeTurn)type = LMT_TYPE_TimeTurn;
				else type=LMT_TYPE_NoTimeTurn;
	        } else if(timeObj) {
	        	type = LMT_TYPE_NoTimeTurn;
			} else { // 其它
				// 兼容，不需要过滤$情况
				type = LMT_TYPE;
			}
			// parseOemText only knows "<<", so connectors are normalised here for both paths.
			if (text.contains(LMT_CHAR_CONNECT)) {
				text = text.replace(LMT_CHAR_CONNECT, LMT_CHAR_SECTION);
			}
			//路径规划结果本身的气泡不做全部时间限制的气泡简化，规划界面的其它车辆气泡则简化处理
			if(isFromRouteDetail)text = routeTypeText(type, text);
			else text=parseOemText(type,text);
		}
		return text;
	}
	
	/**
	 * 按类别取相关信息文本
	 * @param nType
	 * @param text
	 * @param bTimeTurn 是否是带时间的转向
	 * @return
	 */
	protected String pickTypeText(int nType,String text,boolean bTimeTurn){
		// Uses the non-merging parseOemText path.
		return pickTypeText(nType, text, bTimeTurn, false);
	}
	/**
	 * 获取"HY"类型
	 * @param lRuleType 规则类型
	 * @return "HY"类型
	 */
	protected int getHyType(int lRuleType){
		return pLimitTypeListener.getHyType(lRuleType, 0);
	}
	
	/**
	 * 根据当前主规则获取大类别(用于drawLimit)
	 * @param rule
	 * @return
	 */
	protected int getHyTypeMain(int rule)
	{
		int temp=0,i;
		for (i = 0; i < 32; i++) {
			temp=1<<i;
			if( (rule&temp)>0 ){
				break;
			}
		}
		return getHyType(temp);
	}
	
	/**
	 * 获取定制"HY"类型
	 * @param lRuleType2 规则类型
	 * @param lSubRuleType 子规则类型
	 * @return "HY"类型
	 */
	protected int getHyType(int lRuleType2,int lSubRuleType){
		return pLimitTypeListener.getHyType(lRuleType2, lSubRuleType);
	}
	
	protected int getHpType(int hyType)
	{
		return pLimitTypeListener.getHpType(hyType, 0);
	}
	
	protected int getHpType(int hyType,int subType){
		return pLimitTypeListener.getHpType(hyType, subType);
	}
	
	/**
	 * 根据"HY"类型获取缺省文本
	 * @param hyType
	 * @return
	 */
	public String getDefaultText(int hyType)
	{
		return pLimitTypeListener.getTypeText(hyType, 0);
	}

	/**
	 * 根据"HY"类型获取图标
	 * @param hyType
	 * @param icontype
	 * @return
	 */
	public int getImageId(int hyType, int icontype) {
		return pGetIconListener.getIcon(hyType, icontype, "", 0);
	}
	
	public int getImageId(RouLimitObject object,int icontype){
		return getImageId(object, icontype, false);
	}
	
	/**
	 * Returns the first counted rule's icon. As soon as a second rule counts, it returns the icon
	 * for hyType 22 instead. With checkTime, time rules whose valid is 0 are skipped and count
	 * toward neither. A null object or rule list gives 0.
	 */
	public int getImageId(RouLimitObject object,int icontype,boolean checkTime) {
		int imagId = 0;
		if (object != null && object.lstRules != null) {
			for (int i = 0; i < object.lstRules.size(); i++) {
				RLimit limit = object.lstRules.get(i);
				if(checkTime&&(limit.isTimeLimit()&&limit.valid==0)){
					continue;
				}
				// 多条规则时使用复合图标
				if (imagId != 0) {
					return getImageId(22, icontype);
				}
				imagId = getImageId(
						object.lstRules.get(i).type,
						icontype);
			}
		}
		return imagId;
	}
	
	protected int getOnlineFlag()
	{
		return getOnlineFlag(null);
	}

	/**
	 * @param pt
	 * @return
	 */
	protected int getOnlineFlag(HPDefine.HPWPoint pt)
	{
		return 2;
	}

	/**
	 * 取当前位置名称
	 * 
	 * @param in_Holder
	 * @param point
	 * @param useOnline
	 * @return
	 */
	public String getLimitRoadName(DisLimitObject in_Holder, HPDefine.HPWPoint point,boolean useOnline) {
		// With a local district file, the name is looked up synchronously within a radius argument
		// of 20, and a null result becomes "".
		if (ExtPrUtil.isDistrictFileExist()) {
			String roadName = MxxUtil.getRoadNameByPoint(point, 20);
			return roadName == null ? "" : roadName;
		} else {
			String name = "";
			if (useOnline) {
				if (ExtPrUtil.isNetConnected()&&searchApi != null) {
					if (point != null && point.x > 0 && point.y > 0) {
						// Returns "" at once. When online, connected, searchApi is set and both
						// coordinates are positive, an async lookup starts. Its callback writes
						// the name into in_Holder only if the user flag matches, and the flag is
						// the current time cast to int.
						final int userFlag = (int) System.currentTimeMillis();
						// 异步获取道路名称，结果回填到in_Holder
						int ret = searchApi.asyncGetNearestRoadName(point, 20,
								new HPPOISearchAPI.HPPSGetNearestInfoInterface() {
									@Override
									public void OnGetNearestInfo(int nCategory, int nUserFlag,
											String sROName, int nCookie) {
										if (nUserFlag == userFlag)
											in_Holder.setRoadName(sROName);
									}
								}, userFlag);
						DebugUtil.log("hy268_log", "asyncGetNearestRoadName:ret="+ret);
					}

				}
			}
			return name;
		}
	}

	/**
	 * 根据当前地图中心点与目标点的距离,做为操作限制
	 * 
	 * @param pt
	 * @return
	 */
	public int getLimitDistance(HPDefine.HPWPoint pt) {
		// Measures the distance in meters from the map-view centre to pt. Coordinates are
		// truncated to int, the result is cast to int, and pt must not be null.
		HPDefine.HPWPoint center = new HPDefine.HPWPoint();
		mSysEnv.getMapView().getCenter(0, center);
		return (int) mSysEnv.getMathAPI().getLengthByMeter((int)pt.x, (int)pt.y, (int)center.x, (int)center.y);
	}

	/**
	 * 检查是否有路径
	 * 
	 * @return
	 */
	protected static boolean hasRoute() {
		// Needs a planned route before any segment or link query is useful.
		return null != rpApi && rpApi.getNumOfRoutes() > 0;
	}

	/**
	 * 是否是算路上的路段
	 * @param cellId
	 * @param linkId
	 * @param district
	 * @return
	 */
	protected boolean hasRouteContained(int cellId,int linkId,int district) {
		HPDefine.HPLongResult segidx = new HPDefine.HPLongResult();
		HPDefine.HPLongResult linkidx = new HPDefine.HPLongResult();
		HPDefine.HPLongResult lnglastcellid =  new HPDefine.HPLongResult();
		HPDefine.HPLongResult lnglastlinkid = new  HPDefine.HPLongResult();
		rpApi.getCurSegIdxAndLinkIdx(segidx, linkidx, lnglastcellid,lnglastlinkid);
		
		HPDefine.HPLongResult numpoint = new HPDefine.HPLongResult();
		HPDefine.HPLongResult numseg = new HPDefine.HPLongResult();
		rpApi.getNumOfItems(numpoint,numseg);
		int segNum = numseg.getData();
		
		for (short j = 0; j < segNum; j++) {
			HPRoutePlanAPI.HPRPSegment pSegment = new HPRoutePlanAPI.HPRPSegment();
			int ret = rpApi.getSegmentByIndex(j, pSegment);
			if (ret == 0) {
				int linknum = pSegment.NumOfLinks;
				HPRoutePlanAPI.HPRPLink link = new HPRoutePlanAPI.HPRPLink();
				for (short k = 0; k < linknum; k++) {
					ret = rpApi.getLinkByIndex(j, k, link);
					if (ret == 0) {
						if((link.CellID==cellId)
								&&(link.LinkID==linkId)
								&&(link.DistrictOrder==district)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	/**
	 * 获取车标位置
	 * 
	 * @return
	 */
	protected HPDefine.HPWPoint getCarPos() {
		// Reads the same getCenter(0, ...) point that getLimitDistance uses as its reference.
		HPDefine.HPWPoint carPos = new HPDefine.HPWPoint();
		mSysEnv.getMapView().getCenter(0,
				carPos);
		return carPos;
	}

	/**
	 * 获取路径规划条件
	 * 
	 * @return
	 */
	protected int getRpCondition() {
		// The condition in mHyEnv.calpara takes priority. Without it, the global plan mode from
		// CldRoute is used.
		if(null != mHyEnv.calpara){
			return mHyEnv.calpara.condition;
		}else{
		return CldRoute.getRoutePlanMode();
		}
	}

	/**
	 * 获取总距离
	 * 
	 * @return
	 */
	protected int getTotalDis(HPDefine.HPLongResult ltime) {
		int condition = getRpCondition();
		HPDefine.HPLongResult ldistro = new HPDefine.HPLongResult();
		// ltime is an optional out value. Passing null uses a throwaway holder, so callers that
		// want only the distance can pass null.
		if (ltime == null)
			ltime = new HPDefine.HPLongResult();
		gdApi.getTotalDistanceAndTime(condition, ldistro, ltime);
		return ldistro.getData();
	}

	/**
	 * 获取剩余距离
	 * 
	 * @return
	 */
	protected int getRemainDis(HPDefine.HPLongResult ltime) {
		int condition = getRpCondition();
		HPDefine.HPLongResult ldistro = new HPDefine.HPLongResult();
		if (ltime == null)
			ltime = new HPDefine.HPLongResult();
		gdApi.getRemDistanceAndTime(-1, condition, ldistro, ltime);
		return ldistro.getData();
	}

	/**
	 * 计算已行驶距离
	 * 
	 * @return
	 */
	protected int getHasPassedDis() {
		// Computes total distance minus remaining distance, clamped at zero. For example, 12000
		// and 4500 give 7500, while 12000 and 12500 give 0. It returns 0 when gdApi is null,
		// because the two getters do not check it.
		int delDis = 0;
		if (gdApi != null) {
			int TotalDis = getTotalDis(null);
			int RemainDis = getRemainDis(null);
			delDis = TotalDis - RemainDis;
			if (delDis < 0) {
				delDis = 0;
			}
		}
		return delDis;
	}

	/**
	 * 将界面eType转换到"HP"lType
	 * @param lType
	 * @param wideParam
	 * @return
	 */
	protected int[] filterHpType(int lType, boolean wideParam) {
		List<Integer> typeList = new ArrayList<Integer>();
		boolean containOtherLimit = (lType & 1) > 0;
		boolean containWeightLimit = (lType & 2) > 0;
		boolean containHeightLimit = (lType & 4) > 0;
		if (containOtherLimit) {
			typeList.add(0x00000080);
			typeList.add(0x00000100);
			typeList.add(0x00000040);
			typeList.add(0x20000000);
		}
		if (containWeightLimit || containHeightLimit) {
			typeList.add(0x00000008);
			typeList.add(0x00000020);
			typeList.add(0x00000010);
			typeList.add(0x00000400);
			typeList.add(0x00000002);
			typeList.add(0x00000200);
		}
		int[] result = new int[typeList.size()];
		for (int i = 0; i < typeList.size(); i++) {
			result[i] = typeList.get(i);
		}
		return result;
	}

	/**
	 * 通过缓存方式获取对应规则的线元信息
	 * @param hyType
	 * @return
	 */
	protected List<HPRoutePlanAPI.HPRoadUID> getRouteDetaiUIDs(int hyType){
		// The lock guards the shared UID buffer. The result is never null, and it is empty when
		// gdApi is null, on an error code, or when the count is zero.
		synchronized (mUidBufferLock) {
			List<HPRoutePlanAPI.HPRoadUID> uidList = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
			if (null != gdApi) {
				HPRoutePlanAPI.HPRoadUID[] aRoadUID = checkUidsBuffer();
				HPDefine.HPLongResult lRDCount = new HPDefine.HPLongResult();
				// In/out value: it passes the buffer capacity in and receives the number of UIDs
				// written.
				lRDCount.setData(aRoadUID.length);
				gdApi.getRDUIDs(hyType, aRoadUID, lRDCount);
				int nRDCount = lRDCount.getData();
				if (lRDCount.getErrorCode() == 0 && nRDCount > 0) {
					for (int i = 0; i < nRDCount; i++) {
						// 缓存区会被复用，需复制一份
						HPRoutePlanAPI.HPRoadUID uid=new HPRoutePlanAPI.HPRoadUID();
						uid.UID=aRoadUID[i].UID;
						uid.DistrictOrder=aRoadUID[i].DistrictOrder;
						uid.CellID=aRoadUID[i].CellID;
						uidList.add(uid);
					}
				}
			}
			return uidList;
		}
	}
	
	/**
	 * 由算路附件信息提供的参数获取指定type对应的rp的线元信息
	 * @param cAttInfo
	 * @param hyType
	 * @param noDuplicate
	 * @return
	 */
	protected List<HPRoutePlanAPI.HPRoadUID> getRouteDetaiUIDs(RouteAttInfo cAttInfo,int hyType,boolean noDuplicate){
		// Caches the list per hyType in cAttInfo.rRpUids, storing even an empty list. With
		// noDuplicate set, a missing entry is not fetched and null is returned.
		List<HPRoutePlanAPI.HPRoadUID> uidList=cAttInfo.rRpUids.get(hyType);
		if(uidList==null){
			if(!noDuplicate){
				uidList=getRouteDetaiUIDs(hyType);
				cAttInfo.rRpUids.put(hyType, uidList);
			}
		}
		return uidList;
	}
	
	/**
	 * 获取指定线元的uid数组
	 * @param districtOrder
	 * @param cellId
	 * @param linkId
	 * @return
	 */
	protected List<HPRoutePlanAPI.HPRoadUID> getItemUids(int districtOrder,int cellId,int linkId) {
		synchronized (mUidBufferLock) {
			List<HPRoutePlanAPI.HPRoadUID> uidList=new ArrayList<HPRoutePlanAPI.HPRoadUID>();
			HPRoutePlanAPI.HPRoadUID[] uids=checkUidsBuffer();
			// District order and link ID are narrowed to short, so callers must pass values within
			// short range.
			short districtNo = (short) districtOrder;
			short linkNo = (short) linkId;
			int maxReturnRoads = uids.length;
			// At most the buffer length, mMaxUIDs by default, comes back per link. A non-positive
			// count gives an empty list.
			int roadCount=rpApi.getRoadUIDByLinkID(cellId, districtNo, linkNo,(short) maxReturnRoads, uids);
			for (int i = 0; i < roadCount; i++) {
				HPRoutePlanAPI.HPRoadUID uid=new HPRoutePlanAPI.HPRoadUID();
				uid.CellID=uids[i].CellID;
				uid.DistrictOrder=uids[i].DistrictOrder;
				uid.UID=uids[i].UID;
				uidList.add(uid);
			}
			return uidList;
		}
    }
	
	/**
	 * type here is a route item index, passed on as the hyType key. If the cache already holds a
	 * non-null list, the method compares against it and returns. Otherwise it fetches, and only a
	 * non-empty result is cached before a second pass does the comparison. An empty fetch, or null
	 * or empty uids, gives false. tries limits the loop to two passes.
	 */
	protected boolean isUidsMatchRp(RouteAttInfo attInfo,int type,List<HPRoutePlanAPI.HPRoadUID> uids){
		boolean matchRp=false;
		if(uids!=null&&uids.size()>0){
			int tries=0;
			boolean fetched;
			// 取到线元后下一轮从缓存中比对，最多尝试两次
			do{
				List<HPRoutePlanAPI.HPRoadUID> routeUids=null;
				if(attInfo.rRpUids.indexOfKey(type)>=0){
					routeUids=attInfo.rRpUids.get(type);
					if(routeUids!=null){
						matchRp=hasUidsIncluded(uids, routeUids);
						return matchRp;
					}
				}
				routeUids=getRouteDetaiUIDs(type);
				if(routeUids!=null&&routeUids.size()>0){
					attInfo.rRpUids.put(type, routeUids);
					fetched=true;
				}else fetched=false;
			}while(fetched&&++tries<2);
		}
		return matchRp;
	}
	
	/**
	 * 匹配算路rp，只有uid
	 * 
	 * @param AttInfo
	 */
	protected void matchLimitRpItem(RouteAttInfo AttInfo) {
		if (!AttInfo.valid())
			return;
		int numOfLimit = AttInfo.getLimitNums();
		AttAssistor assistor=AttInfo.assistor();
		for (int i = 0; i < numOfLimit; i++) {
			RouLimitObject limit = AttInfo.lstLimit.get(i);
			boolean matchRp = false;
			int disToStart=limit.disToStart;
			//取预估最近的规划线元index(如最近的一个线元距离相同，返回两个index)
			int[] nearestRpItemIndexs=assistor.recommendRpIndex(disToStart);
			if(nearestRpItemIndexs[0]!=-1){
				for(int j=0;j<nearestRpItemIndexs.length;j++){
					final int recommendIndex=nearestRpItemIndexs[j];
					if(recommendIndex!=-1){
						matchRp=isUidsMatchRp(AttInfo,recommendIndex,limit.uids);
						if(matchRp){
							limit.rdIndex=recommendIndex;
							break;
						}
					} 
				}
				if(!matchRp){
					limit.rdIndex=nearestRpItemIndexs[0];
				}
			}
		}
	}
	
	/**
	 * 设置高亮限制到地图
	 * @param item
	 * @param curSelected
	 * @return
	 */
	protected int setHighLightItem(HPRestrictAPI.HPRestrictItem item,int curSelected){
		return mRestrictAPI.setHighLightItem(item, curSelected);
	}
	
	/**
	 * 设置查询或解析分类
	 * @param filterType 位或组合
	 */
	protected void setResultTypeParam(int filterType) {
		// Parameter 3 takes the bit set wrapped in an HPLongResult.
		HPDefine.HPLongResult result = new HPDefine.HPLongResult();
		result.setData(filterType);
		rstApi.setParams(3, result);
	}
	
	/**
	 * uid列表比对
	 * @param first
	 * @param second
	 * @return
	 */
	protected boolean hasUidsIncluded(List<HPRoutePlanAPI.HPRoadUID> first,List<HPRoutePlanAPI.HPRoadUID> second){
		int len1=first!=null?first.size():0;
		int len2=second!=null?second.size():0;
		boolean included=false;
		if(len1>0&&len2>0){
			included=false;
			for(int i=0;i<len1&&!included;i++){
				int uid=first.get(i).UID;
				if(uid>0){
					for(int j=0;j<second.size();j++){
						if(uid==second.get(j).UID){
							included=true;
							break;
						}
					}
				}
			}
		}
		return included;
	}
	
	/**
	 * 判断时间规则的生效性
	 * @param ruleUID
	 * @param period 距离
	 * @param interval
	 * @return
	 */
	protected int checkTimeRestrict(int ruleUID,int period,int interval){
		// The relation is 2 when period is under half of maxDisScaned, and 1 otherwise. For
		// example, with maxDisScaned 2000, a period of 800 gives 2 and 1000 gives 1. Both branches
		// use settings.minsForImpact as the interval.
		int iRelation=0;
		int halfDis=mHyEnv.settings.maxDisScaned;
		if(period<halfDis/2){
			iRelation=2;
			interval=mHyEnv.settings.minsForImpact;
		}else{
			iRelation=1;
			interval=mHyEnv.settings.minsForImpact;
		}
		return rstApi.checkTimeRestrict(ruleUID,iRelation, interval);
	}

	/**
	 * 获取算路起点的距离
	 * @param pt
	 * @return
	 */
	protected int getDist2Start(HPDefine.HPWPoint pt)
	{
		// Searches within a radius argument of 5. A failed lookup returns 0, which looks the same
		// as a point at the start.
		int radius=5;
		int distance = 0;
		HPDefine.HPLongResult lDistance = new HPDefine.HPLongResult();
		HPDefine.HPLongResult lRPIndex = new HPDefine.HPLongResult();

		int ret = rpApi.getPointToStartDistance(pt, radius, lDistance, lRPIndex);
		if (ret == 0) {
			distance = lDistance.getData();
			return distance;
		}
		return distance;
	}

	/**
	 * Creates every entry up front so that API calls can fill them in place. This method does not
	 * lock, and both callers here hold mUidBufferLock around it.
	 */
	protected HPRoutePlanAPI.HPRoadUID[] checkUidsBuffer(){
		if (mRoadUIDsArray == null) {
			mRoadUIDsArray = new HPRoutePlanAPI.HPRoadUID[mMaxUIDs];
			for (int i = 0; i < mMaxUIDs; i++) {
				mRoadUIDsArray[i] = new HPRoutePlanAPI.HPRoadUID();
			}
		}
		return mRoadUIDsArray;
	}
	
	/**
	 * 取离起点距离
	 * @param attInfo
	 */
	protected void fetchRpItemDist(RouteAttInfo attInfo){
		// status[6] is 1 while this runs and 2 once it finishes, even when count is 0, in which
		// case arrRpDis is left unchanged.
		attInfo.status[6]=1;
		long time=System.currentTimeMillis();
		int count=gdApi.getRDCount();
		if (count > 0) {
			int[] distArr =attInfo.arrRpDis;
			// The existing array is reused when it is long enough. Items whose fetch fails keep
			// their old value, or 0 in a new array, and entries past count are left as they were.
			if (distArr==null||distArr.length<count) {
				distArr = new int[count];
			}
			HPGuidanceAPI.HPGDRDInfo gdrd = new HPGuidanceAPI.HPGDRDInfo();
			for (int i = 0; i < count; i++) {
				if (0 == gdApi.getRDItem(i, gdrd)) {
					int dist = gdrd.lLength;
					distArr[i] = dist;
				}
			}
			attInfo.arrRpDis=distArr;
		}
		time=System.currentTimeMillis()-time;
		DebugUtil.log("hy268_performance", "fetchRpItemDist:kill="+time);
		attInfo.status[6]=2;
	}
	
	/**
	 * Walks route links from (segIndex, linkIndex), gathering each link's UIDs and skipping any
	 * UID already collected. It adds each link's Length until the total reaches maxCount, crosses
	 * into the next segment at a segment's end, and stops at the route end or when a segment fetch
	 * fails. The position where it stopped is written to the out values. For example, with
	 * maxCount 300 and lengths 120, 150 and 80, it stops on the third link with a total of 350.
	 */
	protected List<HPRoutePlanAPI.HPRoadUID> getItemUids(short segIndex,short linkIndex,int maxCount,HPDefine.HPIntResult nextSegIndex,HPDefine.HPIntResult nextLinkIndex) {
		int errSteps = mMaxUIDs;
		List<HPRoutePlanAPI.HPRoadUID> uidList=new ArrayList<HPRoutePlanAPI.HPRoadUID>();
		HPRoutePlanAPI.HPRPLink pLink = new HPRoutePlanAPI.HPRPLink();
		HPDefine.HPLongResult numPointResult = new HPDefine.HPLongResult();
		HPDefine.HPLongResult numSegResult = new HPDefine.HPLongResult();
		rpApi.getNumOfItems(numPointResult, numSegResult);// 获取多少段
		int segNumber = (int) numSegResult.getData();// 规划路段总数
		
		HPRoutePlanAPI.HPRPSegment segment=new HPRoutePlanAPI.HPRPSegment();
		rpApi.getSegmentByIndex(segIndex, segment);
		int totalLength=0;
		while(rpApi.getLinkByIndex(segIndex, linkIndex, pLink)==0){
			// Each call takes mUidBufferLock, so the lock is taken once per link rather than for
			// the whole walk.
			List<HPRoutePlanAPI.HPRoadUID> list=getItemUids(pLink.DistrictOrder, pLink.CellID, pLink.LinkID);
			if (uidList.size() > 0 && list.size() > 0) {//过滤重复
				for (int j = 0; j < list.size(); j++) {
					for (int k = 0; k < uidList.size(); k++) {
						if (list.get(j).UID == uidList.get(k).UID) {
							list.remove(j);
							// Steps back after removing an item so the element that shifted into
							// slot j is checked too.
							j--;
							break;
						}
					}
				}
			}
			if (list.size() > 0) {
				uidList.addAll(list);
			}
			totalLength+=pLink.Length;
			if(totalLength>=maxCount)break;
			if(linkIndex==segment.NumOfLinks-1){
				if(segIndex+1>=segNumber)break;
				segIndex++;
				linkIndex=0;
				if(rpApi.getSegmentByIndex(segIndex, segment)!=0)break;
			}else {
				linkIndex++;
			}
			// errSteps starts at mMaxUIDs, so with 400 the walk covers at most 401 links.
			if (--errSteps < 0)
				break;
		}
		if(nextSegIndex!=null)nextSegIndex.setData(segIndex);
		if(nextLinkIndex!=null)nextLinkIndex.setData(linkIndex);
		return uidList;
	}
	
	/**
	 * 按需求获取链集合，用于变道提示范围，返回具体segIndex，linkIndex
	 * @param segIndex
	 * @param linkIndex
	 * @param maxCount
	 * @param nextSegIndex
	 * @param nextLinkIndex
	 */
	protected void getNextIndexByLength(short segIndex,short linkIndex,int maxCount,HPDefine.HPIntResult nextSegIndex,HPDefine.HPIntResult nextLinkIndex) {
		HPRoutePlanAPI.HPRPLink pLink = new HPRoutePlanAPI.HPRPLink();
		HPDefine.HPLongResult numPointResult = new HPDefine.HPLongResult();
		HPDefine.HPLongResult numSegResult = new HPDefine.HPLongResult();
		rpApi.getNumOfItems(numPointResult, numSegResult);// 获取多少段
		int segNumber = (int) numSegResult.getData();// 规划路段总数

		HPRoutePlanAPI.HPRPSegment segment = new HPRoutePlanAPI.HPRPSegment();
		rpApi.getSegmentByIndex(segIndex, segment);
		int totalLength = 0;
		while (rpApi.getLinkByIndex(segIndex, linkIndex, pLink) == 0) {
			totalLength += pLink.Length;
			if (totalLength >= maxCount)
				break;
			if (linkIndex == segment.NumOfLinks - 1) {
				if (segIndex + 1 >= segNumber)
					break;
				segIndex++;
				linkIndex = 0;
				if (rpApi.getSegmentByIndex(segIndex, segment) != 0)
					break;
			} else {
				linkIndex++;
			}
			if (segIndex >= segNumber)
				break;
		}
		if (nextSegIndex != null)
			nextSegIndex.setData(segIndex);
		if (nextLinkIndex != null)
			nextLinkIndex.setData(linkIndex);
	}

	/**
	 * 增加探测点+限制模块（其它模块可获取）
	 * @return
	 */
	public HPRestrictAPI.HPRestrictDriveCondition getDriveCondition(){
		// A new object is filled on each call, so the fromTime overload can change FromTime
		// without passing it back through setFilterParam.
		HPRestrictAPI.HPRestrictDriveCondition pDriveCondition=new HPRestrictAPI.HPRestrictDriveCondition();
		getFilterParam(1, pDriveCondition);
		return pDriveCondition;
	}

	public int checkLimitRuleByUID(int district, int cellId, int uid, int limitKind,
			HPRestrictAPI.HPRestrictDriveCondition condition, HPDefine.HPLongResult result) {
		// The route and district wrappers below pass limitKind 1 and 2.
		return rstApi.checkLimitRuleByUID(district, cellId, uid, limitKind, condition, result);
	}

	/**
	 * 按当前行驶条件检查规则，fromTime小于0时使用当前条件中的时间
	 */
	public int checkLimitRuleByUID(int district, int cellId, int uid, int limitKind,
			HPDefine.HPLongResult result, int fromTime) {
		HPRestrictAPI.HPRestrictDriveCondition condition = getDriveCondition();
		// A negative fromTime keeps the condition's own time. Any other value is cast to short, so
		// 480 becomes FromTime 480.
		if (fromTime >= 0) {
			condition.FromTime = (short) fromTime;
		}
		return checkLimitRuleByUID(district, cellId, uid, limitKind, condition, result);
	}

	public int checkRouteLimitRuleByUID(int district, int cellId, int uid, HPDefine.HPLongResult result, int fromTime) {
		return checkLimitRuleByUID(district, cellId, uid, 1, result, fromTime);
	}

	public int checkDisLimitRuleByUID(int district, int cellId, int uid, HPDefine.HPLongResult result, int fromTime) {
		return checkLimitRuleByUID(district, cellId, uid, 2, result, fromTime);
	}

	/**
	 * 获取限制对象对应的uid列表（未计算时计算并缓存）
	 * @param obj
	 * @return
	 */
	public List<HPRoutePlanAPI.HPRoadUID> getUidByObject(Object obj) {
		// Computes UIDs once per object and stores them on it. Route-walk types use their segment
		// index, link index and length, while TollPoint uses a single link lookup. The cached list
		// itself is returned, so changing it changes the cache. Null or any other type gives a new
		// empty list that is not stored.
		List<HPRoutePlanAPI.HPRoadUID> uidList = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
		if (obj != null) {
			if (obj instanceof RouLimitObject) {
				RouLimitObject limit = (RouLimitObject) obj;
				if (limit.uids == null) {
					limit.uids = getItemUids(limit.segIndex, limit.linkIndex, limit.length, null, null);
				}
				uidList = limit.uids;
			} else if (obj instanceof NarrowRoad) {
				NarrowRoad road = (NarrowRoad) obj;
				if (road.uids == null) {
					road.uids = getItemUids(road.SegIndex, road.LinkIndex, road.length, null, null);
				}
				uidList = road.uids;
			} else if (obj instanceof CheckPoint) {
				CheckPoint checkPoint = (CheckPoint) obj;
				if (checkPoint.uids == null) {
					checkPoint.uids = getItemUids(checkPoint.segIndex, checkPoint.linkIndex, checkPoint.length, null, null);
				}
				uidList = checkPoint.uids;
			} else if (obj instanceof TollPoint) {
				TollPoint tollPoint = (TollPoint) obj;
				if (tollPoint.uids == null) {
					tollPoint.uids = getItemUids(tollPoint.districtOrder, tollPoint.cellID, tollPoint.linkID);
				}
				uidList = tollPoint.uids;
			}
		}
		return uidList;
	}
	
}
