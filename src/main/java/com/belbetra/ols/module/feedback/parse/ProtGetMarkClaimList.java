/*
 * Holds a parsed mark claim list response, with page totals and per-item records, and turns the
 * records into CldMarkClaimBean objects for callers.
 */
package com.belbetra.ols.module.feedback.parse;

import com.belbetra.ols.module.feedback.bean.CldMarkClaimBean;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

public class ProtGetMarkClaimList extends ProtBase {
	
	public class ProtMarkClaimData {
		/**标记id**/
		public String markid;
		
		/**标记点名称**/
		public String mark_name;
		
		/**标记点地址**/
		public String mark_adr;
		
		/**状态**/
		public int status;
		
		/**时间**/
		public String add_time;
	}
	
	/**标记点数量**/
	public int total;
	
	/**分页**/
	public int totalPage;
	
	
	public List<ProtMarkClaimData> data;
	
	public List<CldMarkClaimBean> protParse(){

		List<CldMarkClaimBean> list = new ArrayList<CldMarkClaimBean>();
        
		// An absent or empty data list returns an empty list rather than null, so callers can
		// iterate without a check.
		if(data == null || data.size() <= 0){
			return list;
		}
		
		for(int i=0;i<data.size();i++){
        	
			ProtMarkClaimData protData = data.get(i);			
			CldMarkClaimBean acBean = new CldMarkClaimBean();
			// Only these five fields reach each bean; total and totalPage are not carried into the
			// returned list.
			acBean.address = protData.mark_adr;
			acBean.id = protData.markid;
			acBean.name = protData.mark_name;
			acBean.status = protData.status;
			acBean.add_time = protData.add_time;
			list.add(acBean);
		}
		
        return list;
	}
}
