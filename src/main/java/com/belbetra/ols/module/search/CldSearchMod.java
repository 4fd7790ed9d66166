/*
 * Search module hook: init gives the CldDalKSearch singleton a new CldAPPSearchDispatcher and
 * returns 0, while initOnlineData does nothing.
 */
package com.belbetra.ols.module.search;

import com.belbetra.ols.tools.model.CldOlsInitMod;

public class CldSearchMod extends CldOlsInitMod {

	@Override
	public int init(Object obj) {
		CldDalKSearch.getInstance().setDispatcher(new CldAPPSearchDispatcher());
		return 0; 
	}
	@Override
	public void initOnlineData(Object obj) {
		
	}

}
