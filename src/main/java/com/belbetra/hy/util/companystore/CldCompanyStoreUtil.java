/*
 * Serves the enterprise store screens through a single shared instance. That instance holds the
 * store selection callback, a flag asking the unsigned list to refresh, and a mode flag that tells
 * the pinyin comparator which element type it is sorting. sortEnterpriseList measures each store's
 * distance in meters from the current location and orders stores nearest first. sortAllEnterprise
 * and sortNoPosStores each set the mode flag before they sort, so the comparator casts to the
 * matching type. uploadStore submits a store behind a progress dialog and reports the result with
 * toasts.
 */
package com.belbetra.hy.util.companystore;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.module.delivery.bean.MtqStore;
import com.belbetra.ols.module.delivery.bean.MtqStorePos;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 企业网点工具类
 */
public class CldCompanyStoreUtil {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static CldCompanyStoreUtil companyStoreUtil;
	private EnterpriseStoreSelectedInterface enterpriseStoreSelectedInterface;
	/**
	 * This field and the two below it are working values for sortEnterpriseList. Because they are
	 * instance fields, their values carry over from one entry to the next and from one call to the
	 * next.
	 */
	private int distance = 0;
	private int poix = 0;
	private int poiy = 0;
	/** 当前搜索的关键字 */
	private String searchKey = "";

	public CldCompanyStoreUtil() {
	}

	/** 标示企业网点查询 */
	public static final String ENTERPRISE_STORE = "enterprise_store";

	/**
	 * 标示未签收列表需要刷新
	 */
	private boolean isRefreshUnSignList = false;

	public boolean isRefreshUnSignList() {
		return isRefreshUnSignList;
	}

	/**
	 * uploadStore sets this to true after a successful upload.
	 */
	public void setRefreshUnSignList(boolean isRefreshUnSignList) {
		this.isRefreshUnSignList = isRefreshUnSignList;
	}

	public static CldCompanyStoreUtil getInstance() {
		if (companyStoreUtil == null) {
			companyStoreUtil = new CldCompanyStoreUtil();
		}
		return companyStoreUtil;
	}

	public EnterpriseStoreSelectedInterface getEnterpriseStoreSelectedInterface() {
		return enterpriseStoreSelectedInterface;
	}

	public void setEnterpriseStoreSelectedInterface(
			EnterpriseStoreSelectedInterface enterpriseStoreSelectedInterface) {
		this.enterpriseStoreSelectedInterface = enterpriseStoreSelectedInterface;
	}

	/**
	 * True only when the user is logged in and at least one authorized company exists.
	 */
	public static boolean isShowEnterpriseStore() {
		List<CldSapKDeliveryParam.CldDeliGroup> authStoreCorpList = CldKDeliveryAPI.getInstance()
				.getAuthStoreCorpList();
		return (CldKAccountUtil.getInstance().isLogined())
				&& (authStoreCorpList != null && authStoreCorpList.size() > 0);
	}

	/**
	 * True when more than one authorized company exists; login state is not checked.
	 */
	public boolean isNewAddEnterprise() {
		List<CldSapKDeliveryParam.CldDeliGroup> authStoreCorpList = CldKDeliveryAPI.getInstance()
				.getAuthStoreCorpList();
		return (authStoreCorpList != null && authStoreCorpList.size() > 1);
	}

	/**
	 * Looks up the district of the current location and reads its short name through the first
	 * element of the lookup result. Returns an empty string when the short name is empty.
	 */
	public String getLocationCityName() {
		int districtId = CldLocator.getLocationDistrictID();
		Object[] objs = CldSearchUtils.getSingleDistrict(districtId,
				2);

		String mCityName = CldSearchUtils.getDistrictShortName((Integer) objs[0]);
		if (!TextUtils.isEmpty(mCityName)) {
			return mCityName;
		}

		return "";
	}

	public interface EnterpriseStoreSelectedInterface {
		CldDeliStoreEntity getSelectedEnterpriseList();
	}

	/**
	 * Sets each store's distance from the current location, then reorders the caller's list
	 * nearest first.
	 */
	public void sortEnterpriseList(List<CldDeliStoreEntity> mDatas) {
		
		HPDefine.HPWPoint hpw = CldModeUtils.getLocPosition().getPoint();
		HPMathAPI mathAPI = (HPMathAPI) CldNvBaseEnv.getHpSysEnv().getMathAPI();
		List<CldDeliStoreEntity> temp = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>(); 
		if(mDatas != null && mDatas.size() > 0){
			for (int i = 0; i < mDatas.size(); i++) {
				CldDeliStoreEntity mCldDeliStoreEntity = mDatas.get(i);
				if(mCldDeliStoreEntity.pos != null){
					poix = mCldDeliStoreEntity.pos.x;
					poiy = mCldDeliStoreEntity.pos.y;
				}		
				// Distances are only updated when the location has positive x and y and a math API
				// is available; otherwise the sort uses the distances the entries already hold.
				if (hpw!=null && hpw.x > 0 && hpw.y > 0 ){
					if(mathAPI != null){
						distance = (int) mathAPI.getLengthByMeter((int)hpw.x, (int)hpw.y, poix, poiy);			
						mCldDeliStoreEntity.distance = distance;
					}
				} 
				temp.add(mCldDeliStoreEntity);
			}
			
			// The list is rewritten from all entries; entries that received no new distance keep their previous one.
			Collections.sort(temp, new DeliStoreComparator());	
			// Clearing and refilling the list reorders the caller's own list object instead of
			// returning a new one.
			mDatas.clear();
			mDatas.addAll(temp);
		}
	}

	/**
	 * Orders stores by ascending distance; equal distances compare as 0.
	 */
	public class DeliStoreComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			int lDistance = ((CldDeliStoreEntity)lhs).distance;
			int rDistance = ((CldDeliStoreEntity)rhs).distance;

			// Comparing directly, rather than subtracting, means a large difference cannot
			// overflow an int.
			if (lDistance < rDistance) {
				return -1;
			} else if (lDistance > rDistance) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * distance is filled in by sortEnterpriseList; the other fields hold the store data.
	 */
	public static class CldDeliStoreEntity extends MtqStore {
		public String storeId;
		public String storeCode;
		public String corpId; // 企业ID
		public String storeName; // 网点名称
		public String remark; // 备注
		public MtqStorePos pos; // 网点经纬度
		public String storeAddr;
		public int distance;//查询范围的坐标距离
		public CldDeliStoreEntity() {
			super();
		}
	}


	/**
	 * 上传网点
	 */
	public static void uploadStore(CldSapKDeliveryParam.CldDeliUploadStoreParm param){
		// The progress dialog is shown before the request and is cancelled first in the callback,
		// whatever the result.
		CldProgress.showProgress("正在提交...");
		CldKDeliveryAPI.getInstance().uploadStore(param, new CldKDeliveryAPI.ICldUploadStoreListListener() {
			
			@Override
			public void onGetResult(int errorCode, String msg) {
				CldProgress.cancelProgress();
				// On success the unsigned list is flagged for refresh, a toast is shown and the
				// previous mode is restored.
				if (errorCode == 0) {
					getInstance().setRefreshUnSignList(true);
					ToastDialog.showToast(HFModesManager.getContext(),"提交成功");
					HFModesManager.returnMode();
				} else if(errorCode == 10003 || errorCode == 10002) {
					ToastDialog.showToast(HFModesManager.getContext(),"小凯开小差了，请稍后重试");
				} else {
					ToastDialog.showToast(HFModesManager.getContext(),"提交失败");
				}
				
			}
			
			// The request key is ignored.
			@Override
			public void onGetReqKey(String reqKey) {	
			}
		});
	}

	/** 是否无坐标点 */
	public boolean isNoPosStores= false;
	
	/**
	 * Clearing the flag makes PinyinComparator cast elements to CldDeliGroup and compare corpName.
	 */
	public void sortAllEnterprise(List<CldSapKDeliveryParam.CldDeliGroup>datas) {
		isNoPosStores = false;
		if(datas != null && datas.size() > 0){
			Collections.sort(datas, new PinyinComparator());
		}
	}
	/**
	 * Setting the flag makes PinyinComparator cast elements to CldDeliStoreEntity and compare
	 * storeName. The flag must match the element type of the list being sorted, or the casts fail.
	 */
	public void sortNoPosStores(List<CldDeliStoreEntity>datas) {
		isNoPosStores = true;
		if(datas != null && datas.size() > 0){
			Collections.sort(datas, new PinyinComparator());
		}
	}
	
	
	
	/**
	 * 按名称拼音排序企业或网点
	 */
	public class PinyinComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			String lPinYing = "";
			String rPinYing = "";
			if(isNoPosStores){//未定位企业的
				lPinYing = ((CldDeliStoreEntity)lhs).storeName;
				rPinYing = ((CldDeliStoreEntity)rhs).storeName;						
			}else{//定位企业的
				lPinYing = ((CldSapKDeliveryParam.CldDeliGroup)lhs).corpName;
				rPinYing = ((CldSapKDeliveryParam.CldDeliGroup)rhs).corpName;
			}
			 // 根据拼音进行排序 
			return getPingYin(lPinYing).compareTo(getPingYin(rPinYing));
		}

		/**
		 * 汉字转换为汉语拼音
		 * 
		 * @param inputString
		 *            汉字
		 * @return 拼音
		 */
		public String getPingYin(String inputString) {
			// Readings come out in lowercase with no tone marks, and ü is written as v.
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);

			// inputString must be non-null, because trim runs before the emptiness check.
			char[] input = inputString.trim().toCharArray();
			String output = "";
			if (input == null || TextUtils.isEmpty(inputString)) {
				return output;
			}
			try {
				// Chinese characters in the basic CJK range become pinyin, uppercase Latin letters
				// become lowercase, and every other character is kept as it is; for example "B栋"
				// gives "bdong".
				for (int i = 0; i < input.length; i++) {
					if (java.lang.Character.toString(input[i]).matches(
							"[\\u4E00-\\u9FA5]+")) {
						String[] temp = PinyinHelper.toHanyuPinyinStringArray(
								input[i], format);
						// A character with no reading adds nothing to the key.
						if (temp == null) {
							continue;
						}
						// 多音字开头的名称，取指定首字母的读音，如重庆取CHONGQING
						if (inputString.startsWith("长") || inputString.startsWith("重")) {							
							for (int j = 0; j < temp.length; j++) {
								if(TextUtils.isEmpty(temp[j])){
									continue;
								}
								if(temp[j].startsWith("c") || temp[j].startsWith("C")){
									output += temp[j];
									break;
								}
							}									
						}else if(inputString.startsWith("广")){
							for (int j = 0; j < temp.length; j++) {
								if(TextUtils.isEmpty(temp[j])){
									continue;
								}
								if(temp[j].startsWith("g") || temp[j].startsWith("G")){
									output += temp[j];
									break;
								}
							}									
						}else if(inputString.startsWith("无")){
							for (int j = 0; j < temp.length; j++) {
								if(temp[j].startsWith("w") || temp[j].startsWith("W")){
									output += temp[j];
									break;
								}
							}									
						}else if(inputString.startsWith("佛")){
							for (int j = 0; j < temp.length; j++) {
								if(TextUtils.isEmpty(temp[j])){
									continue;
								}
								if(temp[j].startsWith("f") || temp[j].startsWith("F")){
									output += temp[j];
									break;
								}
							}									
						}else if(inputString.startsWith("沈")){
							for (int j = 0; j < temp.length; j++) {
								if(TextUtils.isEmpty(temp[j])){
									continue;
								}
								if(temp[j].startsWith("s") || temp[j].startsWith("S")){
									output += temp[j];
									break;
								}
							}									
						}else if(inputString.startsWith("哈")){
							for (int j = 0; j < temp.length; j++) {
								if(TextUtils.isEmpty(temp[j])){
									continue;
								}
								if(temp[j].startsWith("h") || temp[j].startsWith("H")){
									output += temp[j];
									break;
								}
							}									
						}
						else {
							// In all other cases the first reading returned is used.
							output += temp[0];
						}
					} else if (input[i] >= 'A' && input[i] <= 'Z') {
						output += java.lang.Character.toString(input[i]);
						// The whole key is lowercased, so "A" and "a" sort alike.
						output = output.toLowerCase();
					} else {
						output += java.lang.Character.toString(input[i]);
					}
				}
			} catch (Exception e) {
				// If any step throws, the error is logged and whatever key was built so far is
				// returned.
				CldLog.e("Exception", e.toString());
			}
			return output;
		}
	}

	/**
	 * true 表示全部为数字,false 表示不全为数字
	 */
	public boolean isDigit(String str){
		// True for one or more ASCII digits; an empty string gives false, and null input throws.
		return str.matches("[0-9]{1,}");
	}
	
	
	/**
	 * 企业网点搜索模式
	 *
	 */
	public class CldEntStoreSearchType {
		// 在企业网点搜索结果列表
		public static final int ENTERPRISE_STORE_SEARCH = 0;
		// 在企业选择模式中进入的搜索
		public static final int ALL_ENTERPRISE = 2;
		// 搜索建议选择
		public static final int KEYWORD_PULL = 3;
	}

}
