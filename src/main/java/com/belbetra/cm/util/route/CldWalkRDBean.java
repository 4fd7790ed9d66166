/*
 * Walking route-detail bean that stores a guidance HPGDRDInfo in the inherited hpRDinfo field.
 */
package com.belbetra.cm.util.route;

import hmi.packages.HPGuidanceAPI;

/*
	对基类数据结构进行扩展
*/
public class CldWalkRDBean extends CldBaseRDBean 
{
	
	
	public CldWalkRDBean (HPGuidanceAPI.HPGDRDInfo rdInfo)
	{
		this.hpRDinfo = rdInfo;

	}
	
	public CldWalkRDBean ()
	{
	}
	
}
