/*
 * Reads every saved company search record from the database, sorted on the saveTime column, into a
 * new list.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.utils.CldDbUtils;

import java.util.ArrayList;
import java.util.List;

public class CldCompanyUtil {
	private static List<CompanySearchBean> getComPanyHistoryList(){
		List<CompanySearchBean> list =  new ArrayList<CompanySearchBean>();
	    List<CompanySearchBean>  historyList = CldDbUtils.getAll(CompanySearchBean.class, "saveTime", true);
	    // A null result from the store gives an empty list, so callers never receive null.
	    if(historyList!=null) { 
	    	list.addAll(historyList);  
	    }   
		return list; 
	} 
	
}
