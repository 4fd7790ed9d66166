/*
 * Builds a fixed two-level catalogue of point-of-interest categories and hands it to the POI
 * search API. It also maps a few category codes to coarser numbers. SetTypeCodeItemList takes the
 * search API from the system environment, fills a 145-slot array one row at a time through
 * InitTypeCodeItem, and passes the whole array in one call. The array holds a root row, twelve
 * level-1 groups and their level-2 children, with each group written directly before its children.
 * getType shares no state with the list builder and is a pure lookup on a category code.
 */
package com.belbetra.navicm.appframe;

import android.util.Log;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSTypeCodeItem;
import hmi.packages.HPSysEnv;

/**
 * Static helpers only, with no fields, so every call to SetTypeCodeItemList builds a fresh array
 * and nothing carries over between calls.
 */
public class HMITypeCode {
	 
	/**
	 * Copies its twelve arguments onto typeCodeItem through the matching setters and returns
	 * nothing. The item must already exist, since a null item fails on the first setter. Argument
	 * order matters because callers pass long runs of literals: id, levelFlag, numChildren,
	 * parentID, name, then the often-used flag and its index, hit, plug-in recall, result level,
	 * nearby level and the children-sorted flag.
	 */
	public static void InitTypeCodeItem(HPPSTypeCodeItem typeCodeItem,int id,int levelFlag,int numChildren,int parentID,String name,boolean offenUsed,int offenUsedIndex,boolean hit,boolean isPlugInRecall,int resultLevel,int nearbyLevel,boolean isChildrenSorted)
	{
		typeCodeItem.setID(id);
		typeCodeItem.setLevelFlag(levelFlag);
		typeCodeItem.setNumChildren(numChildren);
		typeCodeItem.setParentID(parentID);
		typeCodeItem.setName(name);
		typeCodeItem.setOffenUsed(offenUsed);
		typeCodeItem.setOffenUsedIndex(offenUsedIndex);
		typeCodeItem.setHit(hit);
		// Every row written by SetTypeCodeItemList passes false here.
		typeCodeItem.setPlugInRecall(isPlugInRecall);
		typeCodeItem.setResultLevel(resultLevel);
		typeCodeItem.setNearbyLevel(nearbyLevel);
		typeCodeItem.setChildrenSorted(isChildrenSorted);
	}
	
	public static void SetTypeCodeItemList(HPSysEnv pSysEnv)
	{
		// Write cursor into typeCodeItems. Each InitTypeCodeItem call below post-increments it, so
		// rows land in exactly the order they are written and it ends at 145.
		int nIndex = 0;
		// Fetched once and used only by the final call. A null environment fails here, before any
		// item is built.
		HPPOISearchAPI pHPIPOISearchAPI = pSysEnv.getPOISearchAPI();
		
		// The size must equal the number of rows written below: 1 root + 12 groups + 132 children
		// = 145. Adding a row without raising it throws ArrayIndexOutOfBoundsException. Removing
		// one leaves an unset default item at the end, which is still sent because
		// typeCodeItems.length is passed.
		HPPSTypeCodeItem[] typeCodeItems = new HPPSTypeCodeItem[145];
		
		// Every slot gets its own item before filling, so no element is null when the array is
		// sent.
		for(int i = 0;i < typeCodeItems.length; i++){
			typeCodeItems[i] = new HPPSTypeCodeItem();
		}
		
		// Root row: id 0, parent 0 and no children, carrying the same level flag 1 as the twelve
		// groups.
		InitTypeCodeItem(typeCodeItems[nIndex++],0,1,0,0,"全部",false,0,false,false,0,0,false);
		
		// Each group row has level 1, parent 0, and numChildren equal to the count of level-2 rows
		// that follow it before the next group; here that is 12 rows, 1101 to 1202. Those children
		// carry parentID 1, so the group id, not the numeric range of the child codes, ties them
		// together. Keep numChildren in step when adding or moving a child.
		InitTypeCodeItem(typeCodeItems[nIndex++],1,1,12,0,"餐饮住宿",false,0,false,false,0,0,false);
		// Rows with offenUsed true also carry an offenUsedIndex. Across the nine such rows in this
		// list, the indices 0 through 8 each appear once, and this row holds slot 2.
		InitTypeCodeItem(typeCodeItems[nIndex++],1101,2,0,1,"餐馆",true,2,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1102,2,0,1,"韩式餐馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1103,2,0,1,"日式餐馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1104,2,0,1,"西餐厅",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1105,2,0,1,"快餐店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1106,2,0,1,"咖啡屋",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1107,2,0,1,"茶艺馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1108,2,0,1,"酒吧",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1109,2,0,1,"蛋糕房、面包屋",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1110,2,0,1,"冰淇淋、冷饮",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1201,2,0,1,"酒店、宾馆",true,4,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1202,2,0,1,"招待所",false,0,true,false,0,0,false);
		
		InitTypeCodeItem(typeCodeItems[nIndex++],2,1,10,0,"休闲娱乐",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1301,2,0,2,"高尔夫球场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1302,2,0,2,"歌舞厅、夜总会",false,4,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1303,2,0,2,"桑拿、洗浴",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1304,2,0,2,"体育场馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1305,2,0,2,"保龄球馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1306,2,0,2,"健身房",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1307,2,0,2,"滑雪场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1308,2,0,2,"钓鱼场所",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1309,2,0,2,"高尔夫练习场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1310,2,0,2,"其它休闲设施",false,0,true,false,0,0,false);
		
		InitTypeCodeItem(typeCodeItems[nIndex++],3,1,19,0,"商业机构",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1401,2,0,3,"百货商场、大型超市",false,5,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1402,2,0,3,"批发市场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1403,2,0,3,"连锁超市、便利店",true,5,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1404,2,0,3,"电子、电器店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1405,2,0,3,"大型家具、家装、建材市场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1406,2,0,3,"服装专卖店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1407,2,0,3,"鞋店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1408,2,0,3,"烟酒专卖店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1409,2,0,3,"花店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1410,2,0,3,"珠宝首饰店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1411,2,0,3,"宠物店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1412,2,0,3,"洗衣店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1413,2,0,3,"钟表店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1414,2,0,3,"眼镜店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1415,2,0,3,"五金店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1416,2,0,3,"文具店",false,0,true,false,0,0,false);
		// Code 2402 sits in group 3 between 1416 and 1417. A child's group is set by its parentID
		// and its place in the array, not by its code's prefix.
		InitTypeCodeItem(typeCodeItems[nIndex++],2402,2,0,3,"摄影、照相馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1417,2,0,3,"体育用品店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1418,2,0,3,"其它购物设施",false,0,true,false,0,0,false);
		
		InitTypeCodeItem(typeCodeItems[nIndex++],4,1,15,0,"文教科研",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1501,2,0,4,"新闻媒体",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1502,2,0,4,"文化、艺术中心",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1503,2,0,4,"青少年宫",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1504,2,0,4,"影剧院",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1505,2,0,4,"美术馆、艺术馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1506,2,0,4,"博物馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1507,2,0,4,"展览馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1508,2,0,4,"会堂",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1509,2,0,4,"图书馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1510,2,0,4,"大专院校",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1511,2,0,4,"中学",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1512,2,0,4,"小学",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1513,2,0,4,"幼儿园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1514,2,0,4,"书店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1515,2,0,4,"其它文化教育设施",false,0,true,false,0,0,false);
		
		InitTypeCodeItem(typeCodeItems[nIndex++],5,1,11,0,"旅游景点",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1601,2,0,5,"观光景点",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1602,2,0,5,"公园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1603,2,0,5,"主题公园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1604,2,0,5,"海滩",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1605,2,0,5,"寺庙、道观、祠堂、教堂",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1606,2,0,5,"纪念堂馆、烈士陵园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1607,2,0,5,"温泉",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1608,2,0,5,"植物园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1609,2,0,5,"动物园",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1610,2,0,5,"水族馆",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1611,2,0,5,"度假村",false,0,true,false,0,0,false);
		
		InitTypeCodeItem(typeCodeItems[nIndex++],6,1,23,0,"交通设施",false,0,false,false,0,0,false);
		// Only this row and the car-park row 1921 set resultLevel and nearbyLevel to nonzero
		// values. Only this row sets isChildrenSorted true; all other rows pass 0, 0, false.
		InitTypeCodeItem(typeCodeItems[nIndex++],1925,2,0,6,"品牌汽车服务店",false,0,true,false,3,2,true);
		InitTypeCodeItem(typeCodeItems[nIndex++],1901,2,0,6,"机场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1902,2,0,6,"火车站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1903,2,0,6,"长途客运站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1904,2,0,6,"港口、码头",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1905,2,0,6,"地铁站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1906,2,0,6,"道路",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1908,2,0,6,"立交桥",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1909,2,0,6,"桥梁",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1910,2,0,6,"隧道",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1911,2,0,6,"收费站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1912,2,0,6,"高速公路服务区",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1915,2,0,6,"违规拖吊保管场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1916,2,0,6,"车辆管理机构",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1917,2,0,6,"养路费征收机构",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1918,2,0,6,"车辆检测场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1919,2,0,6,"公交站点",false,0,true,false,0,0,false);
		// Often-used slot 0. Its hit is false, as on every other often-used row except 1403.
		InitTypeCodeItem(typeCodeItems[nIndex++],1920,2,0,6,"加油站",true,0,false,false,0,0,false);
		// 1930 is written between 1920 and 1921, so rows are not sorted by code within a group.
		InitTypeCodeItem(typeCodeItems[nIndex++],1930,2,0,6,"充电站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1921,2,0,6,"停车场",true,1,false,false,2,2,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1922,2,0,6,"汽车专卖店",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1923,2,0,6,"汽车维修店",true,7,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1924,2,0,6,"其它交通、汽车设施",false,0,true,false,0,0,false);

		// Groups 7, 8 and 9 each declare 7 children; check each count against the rows beneath
		// when editing.
		InitTypeCodeItem(typeCodeItems[nIndex++],7,1,7,0,"医疗卫生",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1701,2,0,7,"医院",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1702,2,0,7,"诊所",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1703,2,0,7,"药店",true,8,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1704,2,0,7,"康复中心",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1705,2,0,7,"宠物医院",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1706,2,0,7,"疾病预防控制中心、卫生防疫站",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1707,2,0,7,"其它医疗机构",false,0,true,false,0,0,false);

		InitTypeCodeItem(typeCodeItems[nIndex++],8,1,7,0,"政府机关",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1801,2,0,8,"公安机关",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1802,2,0,8,"检察院",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1803,2,0,8,"法院",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1804,2,0,8,"工商管理局",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1805,2,0,8,"税务局",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1806,2,0,8,"邮政局",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1807,2,0,8,"其它政府机关",false,0,true,false,0,0,false);

		InitTypeCodeItem(typeCodeItems[nIndex++],9,1,7,0,"公共场所",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2001,2,0,9,"大厦",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2002,2,0,9,"广场",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2003,2,0,9,"雕塑",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2004,2,0,9,"其它标志性建筑",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2403,2,0,9,"福利中心",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2404,2,0,9,"公墓",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2401,2,0,9,"驻华使馆",false,0,true,false,0,0,false);

		InitTypeCodeItem(typeCodeItems[nIndex++],10,1,4,0,"金融保险",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2101,2,0,10,"银行",true,6,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2102,2,0,10,"证券",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2103,2,0,10,"保险公司",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2104,2,0,10,"其它金融机构",false,0,true,false,0,0,false);
		
		// Child 1612 shares the 16xx prefix of group 5 but belongs here through parentID 11.
		InitTypeCodeItem(typeCodeItems[nIndex++],11,1,10,0,"企业电信",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],1612,2,0,11,"旅行社",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2301,2,0,11,"会计师事务所",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2302,2,0,11,"税务事务所",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2303,2,0,11,"律师事务所、法律援助中心",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2304,2,0,11,"公证机构",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2305,2,0,11,"婚庆、庆典、礼仪公司",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2306,2,0,11,"中介、代理服务机构",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2307,2,0,11,"汽车生产厂家",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2308,2,0,11,"电信",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2309,2,0,11,"其它企事业单位",false,0,true,false,0,0,false);
		
		// Child 2405 has the same name as this group but is a separate level-2 code under parent
		// 12.
		InitTypeCodeItem(typeCodeItems[nIndex++],12,1,7,0,"其它",false,0,false,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2240,2,0,12,"区、县",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2250,2,0,12,"乡镇",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2260,2,0,12,"村",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2204,2,0,12,"住宅小区",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2205,2,0,12,"工业园区",false,0,true,false,0,0,false);
		InitTypeCodeItem(typeCodeItems[nIndex++],2405,2,0,12,"其它",false,0,true,false,0,0,false);
		// Last row, filling slot 144, the final index of the 145-slot array; nIndex is 145 after
		// this call.
		InitTypeCodeItem(typeCodeItems[nIndex++],2407,2,0,12,"公厕",true,3,false,false,0,0,false);

		// Hands the finished array and its length to the search API, together with the constant 1.
		// The int it returns is only logged, not checked, so this method returns normally whatever
		// the result.
		int result=pHPIPOISearchAPI.setTypeCodeItemList(typeCodeItems, typeCodeItems.length, 1);
		Log.i("CLDLOGTAG", "setTypeCodeItemList result:"+result);
	}
	
	/**
	 * Maps a category code to a coarser number: 101 for 1201 and 1202, 102 for 1101 through 1110,
	 * and 0 for any other code, including the group ids. For example, getType(1106) returns 102,
	 * getType(1202) returns 101 and getType(1921) returns 0. Although 1201 and 1202 are listed
	 * under the same group 1 as the 11xx codes, they get a different value here.
	 */
	public static int getType(int typeCode){
		int type = 0;
		switch(typeCode){
		// Empty case falls through, so both 12xx codes share one result.
		case 1201:
		case 1202:
			type = 101;
			break;
		case 1101:
		case 1102:
		case 1103:
		case 1104:
		case 1105:
		case 1106:
		case 1107:
		case 1108:
		case 1109:
		case 1110:
			// Last case in the switch, so the missing break has no effect; control goes on to
			// return with 102.
			type = 102;
		}
		return type;
	}
	
}
