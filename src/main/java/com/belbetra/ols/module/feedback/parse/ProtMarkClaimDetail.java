/*
 * Holds a parsed mark claim detail response and converts it into a CldMarkClaimBeanDetail in
 * protParse. Most fields copy across directly. The first check memo supplies the feedback text and
 * time, mark_type and isBusiness are recoded, and the extend string of key:value pairs joined by |
 * is split into a map.
 */
package com.belbetra.ols.module.feedback.parse;

import android.text.TextUtils;

import com.belbetra.ols.module.feedback.bean.CldMarkClaimBeanDetail;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtMarkClaimDetail extends ProtBase{

	public class ProtMarkCheckMemo {
		
		/**提交时间**/
		public long date;
		
		/**管理员操作处理**/
		public String status;
		
		/**反馈**/
		public String memo;
	}
	
	public String markid;
	
	/**标记点名称**/
	public String mark_name;
	
	/**标记点地址**/
	public String mark_adr;
	
	/**状态**/
	public int status;
	
	/**状态中文表述**/
	public String status_txt;
	
	/**审核反馈**/
	public List<ProtMarkCheckMemo> check_memo;
	
	public String sel_cat;
	
	public String sel_subcat;
	
	/**营业开始**/
	public int business_hours_start;
	
	/**营业结束**/
	public int business_hours_end;
	
	public int rpx;
	
	public int rpy;
	
	/**联系人**/
	public String contact_man;
	
	/**电话**/
	public String mark_phone;
	
	/**图片地址**/
	public List<String> photos;
	
	/**标记说明**/
	public String description;
	
	/**标记发起方式,1，默认地址 2，图钉**/
	public int mark_type;
	
	/**类型说明**/
	public String mark_type_txt;
	
	/**是否为商家**/
	public int isBusiness;
	
	/**营业执照图片**/
	public String licence;
	
	/**其他联系人方式**/
	public String contact;
	
	public String poiuid;
	
	/**附加字段**/
	public String extend;
	
	
	public CldMarkClaimBeanDetail protParse(){
		
		CldMarkClaimBeanDetail detail = new CldMarkClaimBeanDetail();
		detail.id = markid;
		detail.status = status;
		
		// Only the first memo entry is read; if that entry is null, feedbackDesc and feedBackUtc
		// keep the bean's defaults.
		if(check_memo != null && check_memo.size() > 0){
			if(check_memo.get(0) != null){
				detail.feedBackDesc = check_memo.get(0).memo;
				detail.feedBackUtc = check_memo.get(0).date;
			}
		}
		//名称
		detail.name = mark_name;
		//地址
		detail.address = mark_adr;
		//x
		detail.x = rpx;
		//y
		detail.y = rpy;
		//手机号
		detail.tel = mark_phone;
		//大类型
		detail.fType = sel_cat;
		//细分类型
		detail.sType = sel_subcat;
		//营业开始时间
		detail.sTime = business_hours_start;
		//营业结束时间
		detail.eTime = business_hours_end;
		//图片地址集合
		detail.lstOfUpImgUrl = photos;
		//描述
		detail.description = description;
		//商家联系人
		detail.contact = contact_man;
		//联系方式
		detail.linkinfo = contact;
		//1，默认地址 2，图钉
		detail.markType = mark_type == 1 ? 0 : 1;
		//是否为商家
		detail.isMerchant = isBusiness == 1;
		//营业执照图片地址
		detail.merchantImgUrl = licence;
		//poiid
		detail.poiId = poiuid;
		//扩展字段
		if(!TextUtils.isEmpty(extend)){
			// The multi-pair branch assigns the map whenever the split yields any elements, even
			// if none of them parse; the single-pair branch assigns it only when its one pair
			// parses.
			Map<String, String> map = new HashMap<String,String>();
			// Example: "open:1|park:0" takes this branch and becomes {open=1, park=0}, while
			// "open:1" goes to the else branch.
			if(extend.contains("|")){
				//多
				String[] strExts = extend.split("\\|");
				if(strExts != null && strExts.length > 0){
					for (int i = 0; i < strExts.length; i++) {
						String strSub = strExts[i];
						if(TextUtils.isEmpty(strSub)){
							continue;
						}
						// Splitting on every colon keeps only the first two parts, so "a:b:c"
						// stores a=b. A segment without a colon is skipped, and a repeated key
						// keeps its last value.
						String[] strkv = strSub.split(":");
						if(strkv != null && strkv.length >= 2){
							map.put(strkv[0], strkv[1]);
						}
					}
					detail.extendMap = map;
				}
			}else{
				//单
				String[] strs = extend.split(":");
				if(strs != null && strs.length >= 2){
					map.put(strs[0], strs[1]);
					detail.extendMap = map;
				}
			}
		}
		return detail;
	}
}
