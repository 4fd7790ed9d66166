/*
 * Builds signed GET requests for four public-transport queries: bus route planning,
 * station-to-station planning, nearby stations and line details. It also turns the binary replies
 * into lists of route, station and scheme objects. Each reply is read as a 64-byte header, a
 * 16-byte data header and a 12-byte business header. The business block that follows may be
 * zlib-compressed, and its records are walked one block at a time using each record's own block
 * size. The getSw* methods read a separate file layout instead: a 108-byte common header followed
 * by fixed-size records, and they copy the header's count and date into a caller-supplied version
 * object.
 */
package com.belbetra.ols.sap;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.api.CldKBusSearchAPI;
import com.belbetra.ols.base.CldOlsEnv;
import com.belbetra.ols.dal.CldDalKAccount;
import com.belbetra.ols.sap.bean.CldSapKRpsParm;
import com.belbetra.ols.sap.parse.CldKBaseParse;
import com.belbetra.ols.sap.parse.CldKRpsParse;
import com.belbetra.ols.tools.CldSapParser;
import com.belbetra.ols.tools.CldSapReturn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CldSapKBusSearch 
{		
	/**
	 * Prefix for every endpoint below; each request URL is this value plus the endpoint name.
	 */
	private static final String urlHead ="http://tmctest.example/cgi/";
		
		/***
		 * 检索 -> 公交 -> 线路规划
		 *  d,int,地图数据包ID
			p,int,查询方式
			pf,int,查询偏好
			as,int,结果路线的方案数
			id,int,方案ID
			st,int,出发时刻
		 */
		public static CldSapReturn getBusRoutePlan(CldSapKRpsParm.CldShapeCoords c_s,CldSapKRpsParm.CldShapeCoords c_d,int d,CldKBusSearchAPI.CldBusPlanType busPlanType)
		{ 
			// Most keys go straight into the map, while userid, id and st go through the
			// CldSapParser helpers instead of put. Both ends are sent as CldShapeCoords.valueOf(),
			// not as station IDs.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ds", c_s.valueOf());
			map.put("de", c_d.valueOf());
			map.put("d", d);
			map.put("p", busPlanType.planTool);
			map.put("pf", busPlanType.planFavorite);
			map.put("duid", CldDalKAccount.getInstance().getDuid() );
			CldSapParser.putLongToMap(map, "userid", CldKAccountAPI.getInstance().getKuid());
			CldSapParser.putIntToMap(map, "id", busPlanType.planId);
			CldSapParser.putIntToMap(map, "st", busPlanType.startTime);
			map.put("as", busPlanType.planAll);
			// getGetParms builds the request descriptor from the map and the endpoint URL.
			// addParam must run afterwards, because it signs whatever url this call produced.
			CldSapReturn ret = CldKBaseParse.getGetParms(map, urlHead + "pts_plan.ums", null);
			addParam(ret);
			return ret;
		}		
		
		/**
		 * 站点到站点的线路规划
		 * @param s_id  起点公交站ID
		 * @param e_id  终点公交站ID
		 * @param d            地图数据包ID
		 * @param busPlanType  规划方式
		 */
		public static CldSapReturn getSubRoutePlan(int s_id,int e_id,int d,
				CldKBusSearchAPI.CldBusPlanType busPlanType)
		{
			// Uses the same pts_plan.ums endpoint as getBusRoutePlan, but ds and de carry station
			// IDs instead of serialized coordinates. It sends apptype and prover in place of
			// userid.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ds", s_id);
			map.put("de", e_id);
			map.put("d", d);
			map.put("p", busPlanType.planTool);
			map.put("pf", busPlanType.planFavorite);
			map.put("duid", CldDalKAccount.getInstance().getDuid() );
			map.put("apptype", CldOlsEnv.getInstance().getApptype());
			map.put("prover", CldOlsEnv.getInstance().getProver());
			CldSapParser.putIntToMap(map, "id", busPlanType.planId);
			CldSapParser.putIntToMap(map, "st", busPlanType.startTime);
			map.put("as", busPlanType.planAll);
			CldSapReturn ret = CldKBaseParse.getGetParms(map, urlHead + "pts_plan.ums", null);
			addParam(ret);
			return ret;		 
		}

		/**
		 * 附近车站
		 * @param d       地图数据包ID
		 * @param c       中心点平面坐标
		 * @param r       搜索范围
		 * @param s 最多个数
		 */
		public static CldSapReturn getNearStation(int d,CldSapKRpsParm.CldShapeCoords c,int r,int s)
		{
			// Center point c, radius r and maximum count s are passed to pts_station.ums together
			// with the device and app identifiers.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("d", d);
			map.put("c", c.valueOf());
			map.put("r", r);
			map.put("s", s);
			map.put("duid", CldDalKAccount.getInstance().getDuid() );
			map.put("apptype", CldOlsEnv.getInstance().getApptype());
			map.put("prover", CldOlsEnv.getInstance().getProver());
			CldSapReturn ret = CldKBaseParse.getGetParms(map, urlHead + "pts_station.ums", null);
			addParam(ret);
			return ret;
		}
		
		/**
		 * 线路信息
		 * @param d    地图数据包ID
		 * @param pid  线路ID
		 * @param sid  起点站ID
		 * @param eid  终点站ID
		 */
		public static CldSapReturn getPathInfo(int d,int pid,int sid,int eid)
		{
			// The pid, sid and eid values go through putIntToMap, while d and the identifiers are
			// put directly.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("d", d);
			CldSapParser.putIntToMap(map, "pid", pid);
			CldSapParser.putIntToMap(map, "sid", sid);
			CldSapParser.putIntToMap(map, "eid", eid);
			map.put("duid", CldDalKAccount.getInstance().getDuid() );
			map.put("apptype", CldOlsEnv.getInstance().getApptype());
			map.put("prover", CldOlsEnv.getInstance().getProver());
			CldSapReturn ret = CldKBaseParse.getGetParms(map, urlHead + "pts_path.ums", null);
			addParam(ret);
			return ret;
		}
		
		// 在请求地址后追加校验码 scode（参数串 + 服务器时间的MD5）
		private static void addParam(CldSapReturn ret)
		{	
			// The signed text runs from the '?' of the url (the '?' included) to its end, with the
			// server time appended. For example, url "…pts_station.ums?d=1&" with server time T
			// hashes "?d=1&T". The scode tag is appended with no separator added here. A url
			// without '?' makes indexOf return -1, and substring then throws.
			if (!TextUtils.isEmpty(ret.url)) {
				String url = ret.url.substring(
						ret.url.indexOf("?"), ret.url.length());
				url += CldKAccountAPI.getInstance().getSvrTime();
				ret.url += "scode=" + CldSapParser.MD5(url);
			}
		}
		
		// 校验数据区间是否在数组范围内
		private static void checkRange(byte[] data, int offset, int length)
		{
			// Written as length > data.length - offset rather than offset + length > data.length,
			// so a large length cannot overflow int. Negative lengths, which arise when a record's
			// later section offset is smaller than its earlier one, are rejected by length < 0.
			// Example: size 100, offset 90, length 20 gives 20 > 10, so it throws.
			if (length < 0 || offset < 0 || offset > data.length || length > data.length - offset)
			{
				throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + data.length);
			}
		}
		
		// 按数据长度限制记录条数
		private static int boundCount(byte[] data, long count, int recordSize)
		{
			// Caps the declared record count at how many fixed headers could fit in the buffer.
			// For example, 100 bytes with count 1000 and recordSize 40 gives 2. The result never
			// exceeds data.length / recordSize, so the int cast is lossless. A negative count
			// yields a negative result, and the callers' loops then do nothing.
			return (int) Math.min(count, data.length / recordSize);
		}
		
		/**
		 * 根据二进制返回数据解析线路信息
		 * @param byteData
		 * @param errRes
		 * @return
		 */
		public static List<CldSapKRpsParm.CldPathInfo> covertPathInfoList(byte[] byteData,CldSapReturn errRes)
		{
			// Parses a pts_path.ums reply: validate the headers, extract the business block, unzip
			// it if flagged, then hand it to covertPathInfo. Any exception, including one from
			// checkRange or from a null errRes, is caught and yields the list built so far, which
			// is empty.
			List<CldSapKRpsParm.CldPathInfo> listOfPathInfo = new ArrayList<CldSapKRpsParm.CldPathInfo>();
			if(null == byteData)
			{
				return listOfPathInfo;
			}
			int offset = 0;   //解析数据指针偏移量
			try{
				//Umsa头
				CldKRpsParse.ProtUmsaHeader umsaHeader = new CldKRpsParse.ProtUmsaHeader();
				umsaHeader.SetData(byteData,offset);
				offset += 64;
				// The server status is stored into errRes before anything else, so the caller can
				// tell an error reply from an empty one. Any non-zero status stops parsing.
				errRes.errCode = umsaHeader.getiRetStatus();
				if(0 != errRes.errCode)
				{
					return listOfPathInfo;
				}
				// If the total size reported in the header does not extend past the 64 header
				// bytes, there is no data section to read.
				if(offset>=umsaHeader.getUlSize())
				{
					return listOfPathInfo;
				}
				//Umsa数据头
				CldKRpsParse.ProtUmsaDataHeader umsaDataHeader = new CldKRpsParse.ProtUmsaDataHeader();
				umsaDataHeader.setData(byteData,offset);
				offset += 16;
				//业务数据头
				CldKRpsParse.ProtBussDataHeader bussDataHeader = new CldKRpsParse.ProtBussDataHeader();
				bussDataHeader.setData(byteData,offset);
				offset += 12;
				// The business header's size is cast from long to int; zero means no records.
				int dataBlockSize = (int) bussDataHeader.getUlSize();
				if(0 == dataBlockSize)
				{
					return listOfPathInfo;
				}
				//数据有没有zip
				int compressFlag = bussDataHeader.getUiCompress();
				//拿到业务数据
				checkRange(byteData, offset, dataBlockSize);
				byte[] data = new byte[dataBlockSize];
				System.arraycopy(byteData, offset, data, 0, dataBlockSize); 
				//解压缩
				if(1 == compressFlag)
				{
					byte[] cdata = CldSapParser.ZLibUtils.decompress(data);
					// The record count comes from the UMSA data header, not the business header.
					listOfPathInfo = covertPathInfo(cdata,umsaDataHeader.getUiCount());
				}
				else
				{
					listOfPathInfo = covertPathInfo(data,umsaDataHeader.getUiCount());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return listOfPathInfo;
		}
		
		/**
		 * PathInfo结构体变为java类
		 * @param byteData
		 * @param pathCount
		 * @return
		 */
		public static List<CldSapKRpsParm.CldPathInfo> covertPathInfo(byte[] byteData,int pathCount)
		{
			List<CldSapKRpsParm.CldPathInfo> listOfPathInfo = new ArrayList<CldSapKRpsParm.CldPathInfo>();
			try
			{
				int pathOffset = 0;
				// Each path record has a 40-byte fixed part, so at most byteData.length / 40
				// records are attempted whatever pathCount says.
				int total = boundCount(byteData, pathCount, 40);
				for(int i=0;i<total;++i)
				{
					// 当前线路块内的偏移
					int pathInfoOffset = pathOffset;
					CldKRpsParse.ProtPathInfo protPathInfo = new CldKRpsParse.ProtPathInfo();
					protPathInfo.setData(byteData, pathInfoOffset);
					pathInfoOffset+=40;
					//线路信息,不含站点
					CldSapKRpsParm.CldPathInfo pathInfo = new CldSapKRpsParm.CldPathInfo
							(protPathInfo.getPathID(),protPathInfo.getType(),protPathInfo.getInternalTime(),
							 protPathInfo.getPrice(),protPathInfo.getDistance(),protPathInfo.getsTime(),protPathInfo.geteTime(),
							 protPathInfo.getNumOfStation());
					//线路名称
					int lenName = (int) (protPathInfo.getStationsOffset()-protPathInfo.getPathNameOffset());
					checkRange(byteData, pathInfoOffset, lenName);
					byte[] pathNameArr = new byte[lenName];
					System.arraycopy(byteData, pathInfoOffset, pathNameArr, 0,lenName); 
					pathInfoOffset += protPathInfo.getLenOfName();
					String pathName = CldSapParser.CldDataUtils.bytes2UnicodeString(pathNameArr);
					pathInfo.setPathName(pathName);
					//线路的站点列表
					int station = protPathInfo.getNumOfStation();
					if(station>0)
					{
						// Station bytes span from stationsOffset to shapeCoordsOffset and are
						// parsed as a nested station list. This section is skipped, and the cursor
						// not moved, when the count is zero.
						lenName = (int) (protPathInfo.getShapeCoordsOffset()-protPathInfo.getStationsOffset());
						checkRange(byteData, pathInfoOffset, lenName);
						byte[] stationArr = new byte[lenName];
						System.arraycopy(byteData, pathInfoOffset, stationArr, 0, lenName); 
						pathInfoOffset += lenName;
						List<CldSapKRpsParm.CldStation> listOfStation = covertStation(stationArr,station);
						pathInfo.setListOfStations(listOfStation);
					}
					//线路的坐标列表
					int shapeCorrds = protPathInfo.getNumOfShapeCoords();
					if(shapeCorrds>0)
					{
						// Shape coordinates fill the rest of the block, from shapeCoordsOffset to
						// blockSize.
						lenName = (int) (protPathInfo.getBlockSize()-protPathInfo.getShapeCoordsOffset());
						checkRange(byteData, pathInfoOffset, lenName);
						byte[] shapeCoordsArr = new byte[lenName];
						System.arraycopy(byteData, pathInfoOffset, shapeCoordsArr, 0, lenName); 
						pathInfoOffset += lenName;
						List<CldSapKRpsParm.CldShapeCoords> listOfShapeCoords = covertShapeCoords(shapeCoordsArr,shapeCorrds);
						pathInfo.setListOfShapeCoords(listOfShapeCoords);
					}
					// The next path starts blockSize bytes after this one, whatever the cursor
					// reached inside the block. An exception anywhere in the loop ends it and
					// keeps the paths already added.
					pathOffset += protPathInfo.getBlockSize();
					listOfPathInfo.add(pathInfo);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return listOfPathInfo;
		}
		
		/**
		 * 从返回数据中取附近车站
		 * @param byteData
		 * @param errRes
		 * @return
		 */
		public static List<CldSapKRpsParm.CldStation> covertNearStation(byte[] byteData,CldSapReturn errRes)
		{
			// Same header handling as covertPathInfoList, for pts_station.ums replies. The
			// business block is decoded directly as a station list.
			List<CldSapKRpsParm.CldStation> listOfStation = new ArrayList<CldSapKRpsParm.CldStation>();
			if(null == byteData)
			{
				return listOfStation;
			}
			int offset = 0;   //解析数据指针偏移量
			try{
				//Umsa头
				CldKRpsParse.ProtUmsaHeader umsaHeader = new CldKRpsParse.ProtUmsaHeader();
				umsaHeader.SetData(byteData,offset);
				offset += 64;
				errRes.errCode = umsaHeader.getiRetStatus();
				if(0 != errRes.errCode)
				{
					return listOfStation;
				}
				if(offset>=umsaHeader.getUlSize())
				{
					return listOfStation;
				}
				//Umsa数据头
				CldKRpsParse.ProtUmsaDataHeader umsaDataHeader = new CldKRpsParse.ProtUmsaDataHeader();
				umsaDataHeader.setData(byteData,offset);
				offset += 16;
				//业务数据头
				CldKRpsParse.ProtBussDataHeader bussDataHeader = new CldKRpsParse.ProtBussDataHeader();
				bussDataHeader.setData(byteData,offset);
				offset += 12;
				int dataBlockSize = (int) bussDataHeader.getUlSize();
				if(0 == dataBlockSize)
				{
					return listOfStation;
				}
				//数据有没有zip
				int compressFlag = bussDataHeader.getUiCompress();
				//拿到业务数据
				checkRange(byteData, offset, dataBlockSize);
				byte[] data = new byte[dataBlockSize];
				System.arraycopy(byteData, offset, data, 0, dataBlockSize); 
				//解压缩
				if(1 == compressFlag)
				{
					byte[] cdata = CldSapParser.ZLibUtils.decompress(data);
					listOfStation = covertStation(cdata,umsaDataHeader.getUiCount());
				}
				else
				{
					listOfStation = covertStation(data,umsaDataHeader.getUiCount());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return listOfStation;
		}
	  
		/**
		 * 从返回数据中取组合方案
		 * @param byteData
		 * @param errRes
		 * @return
		 */
		public static List<CldSapKRpsParm.CldPtsChangeScheme> covertRoutPlan(byte[] byteData,CldSapReturn errRes)
		{
			// Same header handling again, for pts_plan.ums replies. If covertPtsCS throws, the
			// assignment below never happens and the empty list is returned.
			List<CldSapKRpsParm.CldPtsChangeScheme> listOfPts = new ArrayList<CldSapKRpsParm.CldPtsChangeScheme>();
			if(null == byteData)
			{
				return listOfPts;
			}
			int offset = 0;   //解析数据指针偏移量
			try{
				//Umsa头
				CldKRpsParse.ProtUmsaHeader umsaHeader = new CldKRpsParse.ProtUmsaHeader();
				umsaHeader.SetData(byteData,offset);
				offset += 64;
				errRes.errCode = umsaHeader.getiRetStatus();
				if(0 != errRes.errCode)
				{
					return listOfPts;
				}
				if(offset>=umsaHeader.getUlSize())
				{
					return listOfPts;
				}
				//Umsa数据头
				CldKRpsParse.ProtUmsaDataHeader umsaDataHeader = new CldKRpsParse.ProtUmsaDataHeader();
				umsaDataHeader.setData(byteData,offset);
				offset += 16;
				//业务数据头
				CldKRpsParse.ProtBussDataHeader bussDataHeader = new CldKRpsParse.ProtBussDataHeader();
				bussDataHeader.setData(byteData,offset);
				offset += 12;
				int dataBlockSize = (int) bussDataHeader.getUlSize();
				if(0 == dataBlockSize)
				{
					return listOfPts;
				}
				//数据有没有zip
				int compressFlag = bussDataHeader.getUiCompress();
				//拿到业务数据
				checkRange(byteData, offset, dataBlockSize);
				byte[] data = new byte[dataBlockSize];
				System.arraycopy(byteData, offset, data, 0, dataBlockSize); 
				//解压缩
				if(1 == compressFlag)
				{
					byte[] cdata = CldSapParser.ZLibUtils.decompress(data);
					listOfPts = covertPtsCS(cdata,umsaDataHeader.getUiCount());
				}
				else
				{
					listOfPts = covertPtsCS(data,umsaDataHeader.getUiCount());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return listOfPts;
		}
		  
		/**
		 * 循环取组合方案数据
		 * @param byteData
		 * @param count
		 * @return
		 */
		private static List<CldSapKRpsParm.CldPtsChangeScheme> covertPtsCS(byte[] byteData,int count)
		{
			List<CldSapKRpsParm.CldPtsChangeScheme> listOfPts = new ArrayList<CldSapKRpsParm.CldPtsChangeScheme>();
			int pathInfoOffset = 0;
			// Each scheme has a 32-byte fixed part. This method has no catch of its own, so an
			// error in any scheme, walk segment or coordinate list discards every scheme in the
			// reply.
			int total = boundCount(byteData, count, 32);
			for(int i=0;i<total;++i)
			{
				// 当前方案块内的偏移
				int schemeOffset = pathInfoOffset;
				CldKRpsParse.ProtPtsChangeScheme protPts = new CldKRpsParse.ProtPtsChangeScheme();
				protPts.setData(byteData, schemeOffset);
				schemeOffset+=32;
			
				//组合方案
				int walkScheme = protPts.getNumOfWalkScheme();
				int pathScheme = protPts.getNumOfScheme();
				CldSapKRpsParm.CldPtsChangeScheme oneScheme = new CldSapKRpsParm.CldPtsChangeScheme
						(new CldSapKRpsParm.CldShapeCoords(protPts.getStartX(), protPts.getStartY()),
								new CldSapKRpsParm.CldShapeCoords(protPts.getDestX(), protPts.getDestY()),
								walkScheme,pathScheme);
			
				if(walkScheme > 0)
				{
					// Walk segments occupy the bytes from walkSegmentOffset to
					// schemeSegmentOffset, read from just after the 32-byte header. When the walk
					// count is zero the cursor stays there, so the change segments are then read
					// from right after the header.
					int lenName = (int) (protPts.getSchemeSegmentOffset()-protPts.getWalkSegmentOffset());
					checkRange(byteData, schemeOffset, lenName);
					byte[] walkSchemeArr = new byte[lenName];
					System.arraycopy(byteData, schemeOffset, walkSchemeArr, 0, lenName);
					schemeOffset += lenName;
					List<CldSapKRpsParm.CldWalkSegment> listOfWScheme = covertWalkSegment(walkSchemeArr,walkScheme);
					oneScheme.setListOfWScheme(listOfWScheme);
				}
				if(pathScheme > 0)
				{
					// Change segments take the rest of the block, from schemeSegmentOffset to
					// blockSize.
					int lenName = (int) (protPts.getBlockSize()-protPts.getSchemeSegmentOffset());
					checkRange(byteData, schemeOffset, lenName);
					byte[] tPathSchemeArr = new byte[lenName];
					System.arraycopy(byteData, schemeOffset, tPathSchemeArr, 0, lenName);
					List<CldSapKRpsParm.CldChangeSegment> listOfCScheme = covertChangeSegment(tPathSchemeArr,pathScheme);
					oneScheme.setListOfCScheme(listOfCScheme);
				}		
				 
				// Called only after both the walk and change lists have been attached.
				oneScheme.parseDeal();
				pathInfoOffset +=protPts.getBlockSize();
				listOfPts.add(oneScheme);
			}
			return listOfPts;
		}
		
		
		private static List<CldSapKRpsParm.CldWalkSegment> covertWalkSegment(byte[] byteData,int count)
		{
			int offset = 0;
			List<CldSapKRpsParm.CldWalkSegment> listOfWScheme = new ArrayList<CldSapKRpsParm.CldWalkSegment>();
			// A 16-byte fixed part per walk segment. A segment with no coordinates still gets an
			// empty list rather than none. Exceptions are not caught here.
			int total = boundCount(byteData, count, 16);
			for(int i=0;i<total;++i)
			{
				// 当前步行段块内的偏移
				int segOffset = offset;
				CldKRpsParse.ProtPtsWalkSegment walkSegment = new CldKRpsParse.ProtPtsWalkSegment();
				walkSegment.setData(byteData,segOffset);
				segOffset+=16;
				//站点对象
				int shapeCoords = walkSegment.getNumOfShapeCoords();
				CldSapKRpsParm.CldWalkSegment segment = new CldSapKRpsParm.CldWalkSegment(walkSegment.getDistance(),shapeCoords,walkSegment.getTime());
				List<CldSapKRpsParm.CldShapeCoords> listOfShapeCoords = new ArrayList<CldSapKRpsParm.CldShapeCoords>();
				if(shapeCoords>0)
				{
					// Coordinates run from the end of the 16-byte header for blockSize −
					// shapeCoordsOffset bytes.
					int lenName = (int) (walkSegment.getBlockSize()-walkSegment.getShapeCoordsOffset());
					checkRange(byteData, segOffset, lenName);
					byte[] shapeCoordsArr = new byte[lenName];
					System.arraycopy(byteData, segOffset,shapeCoordsArr, 0, lenName);
					listOfShapeCoords = covertShapeCoords(shapeCoordsArr,shapeCoords);
				}
				segment.setListOfShapeCoords(listOfShapeCoords);
				listOfWScheme.add(segment);
				offset +=walkSegment.getBlockSize();
			}
			return listOfWScheme;
		}
		
		
		private static List<CldSapKRpsParm.CldChangeSegment> covertChangeSegment(byte[] byteData,int count)
		{
			List<CldSapKRpsParm.CldChangeSegment> listOfCScheme = new ArrayList <CldSapKRpsParm.CldChangeSegment>();
			int offset = 0;
			// A 32-byte fixed part per change segment. Unlike the walk parser, each segment is
			// wrapped in its own try, and a failure stops the loop while keeping earlier segments.
			int total = boundCount(byteData, count, 32);
			for(int i=0;i<total;++i)
			{
				try {
					// 当前换乘段块内的偏移
					int segOffset = offset;
					CldKRpsParse.ProtPtsSchemeSegment changeSegment = new CldKRpsParse.ProtPtsSchemeSegment();
					changeSegment.setData(byteData, segOffset);
					segOffset+=32;
					//站点对象
					CldSapKRpsParm.CldChangeSegment segment = new CldSapKRpsParm.CldChangeSegment(changeSegment.getDistance(),
							changeSegment.getNumOfPath(),changeSegment.getNumOfShapeCoords(),
							changeSegment.getNumOfPassStation(),changeSegment.getTime());
					//线路组合
					int path = (int) changeSegment.getNumOfPath();
					List<CldSapKRpsParm.CldSegPath> listOfSegPath = new ArrayList<CldSapKRpsParm.CldSegPath>();
					if(path>0)
					{
						// Path records span from pathListOffset to stationListOffset. The cursor
						// advances past them only when there are paths.
						int lenName = (int) (changeSegment.getStationListOffset()-changeSegment.getPathListOffset());
						checkRange(byteData, segOffset, lenName);
						byte[] segPathArr = new byte[lenName];
						System.arraycopy(byteData, segOffset, segPathArr, 0, lenName);
						listOfSegPath = covertSegPath(segPathArr,path);
						segOffset += lenName;
					}
								
					// The first path's ID, name and type are copied onto the segment itself, and
					// the list keeps only the remaining entries. For example, paths [A, B, C] give
					// the segment A's fields and a list of [B, C]. covertSegPath never returns
					// null, so only the size test matters.
					if(null!=listOfSegPath && listOfSegPath.size()>0)
					{
						segment.setPathID(listOfSegPath.get(0).getPathID());
						segment.setPathName(listOfSegPath.get(0).getPathName());
						segment.setType(listOfSegPath.get(0).getType());
						List<CldSapKRpsParm.CldSegPath> tempLst = new ArrayList<CldSapKRpsParm.CldSegPath>();
						for(int j=0;j<listOfSegPath.size();j++)
						{
							if(j!=0)
							{
								tempLst.add(listOfSegPath.get(j));
							}
						}	
						listOfSegPath.clear();
						listOfSegPath.addAll(tempLst);
					}
					segment.setListOfSegPath(listOfSegPath);
					
					
					//经过站点
					List<CldSapKRpsParm.CldStation> listOfStation = new ArrayList<CldSapKRpsParm.CldStation>();
					int station = changeSegment.getNumOfPassStation();
					if(station>0)
					{
						// Passed stations span from stationListOffset to shapeCoordsOffset and are
						// decoded with the same station parser used for nearby stations.
						int lenName = (int) (changeSegment.getShapeCoordsOffset()-changeSegment.getStationListOffset());
						checkRange(byteData, segOffset, lenName);
						byte[] segStationArr = new byte[lenName];
						System.arraycopy(byteData, segOffset, segStationArr, 0, lenName); 
						listOfStation = covertStation(segStationArr,station);
						segOffset += lenName;
					}
					segment.setListOfStation(listOfStation);
					List<CldSapKRpsParm.CldShapeCoords> listOfShapeCoords =new ArrayList<CldSapKRpsParm.CldShapeCoords>();
					//坐标点
					int shapeCoords = changeSegment.getNumOfShapeCoords();
					if(shapeCoords>0)
					{
						// Coordinates fill the rest of the segment, from shapeCoordsOffset to
						// blockSize.
						int lenName = (int) (changeSegment.getBlockSize()-changeSegment.getShapeCoordsOffset());
						checkRange(byteData, segOffset, lenName);
						byte[] tShapeCoordsArr = new byte[lenName];
						System.arraycopy(byteData, segOffset,tShapeCoordsArr, 0, lenName);
						listOfShapeCoords = covertShapeCoords(tShapeCoordsArr,shapeCoords);
					}
					segment.setListOfShapeCoords(listOfShapeCoords);
					// Advancing by blockSize lets the next segment start correctly even if its
					// sections were skipped.
					offset +=changeSegment.getBlockSize();
					listOfCScheme.add(segment);		
				}
				catch(Exception e)
				{
					e.printStackTrace();
					break;
				}
			}
			return listOfCScheme;
		}
		
		
		private static List<CldSapKRpsParm.CldShapeCoords> covertShapeCoords(byte[] byteData,int count)
		{
			int offset = 0;
			List<CldSapKRpsParm.CldShapeCoords> listOfShapeCoords = new ArrayList<CldSapKRpsParm.CldShapeCoords>();
			// Coordinates are fixed 8-byte records read back to back with no per-record size. For
			// example, 24 bytes with count 5 yield 3 points.
			int total = boundCount(byteData, count, 8);
			for(int i=0;i<total;i++)
			{
				CldKRpsParse.ProtShapeCoord shapeCoord = new CldKRpsParse.ProtShapeCoord();
				shapeCoord.setData(byteData,offset);
				CldSapKRpsParm.CldShapeCoords data = new CldSapKRpsParm.CldShapeCoords(shapeCoord.getLx(),shapeCoord.getLy());
				listOfShapeCoords.add(data);
				offset+=8;
			}
			return listOfShapeCoords;
		}
		
		
		private static List<CldSapKRpsParm.CldSegPath> covertSegPath(byte[] byteData,int count)
		{
			List<CldSapKRpsParm.CldSegPath> listOfSegPaths = new ArrayList<CldSapKRpsParm.CldSegPath>();
			int offset = 0;
			// A 20-byte fixed part per path entry, with the name read from directly after it for
			// lenOfName bytes.
			int total = boundCount(byteData, count, 20);
			for(int i=0;i<total;i++)
			{
				try
				{
					// 当前线路块内的偏移
					int segOffset = offset;
					CldKRpsParse.ProtPtsSegPath segPath = new CldKRpsParse.ProtPtsSegPath();
					segPath.setData(byteData, segOffset);
					segOffset +=20;
					CldSapKRpsParm.CldSegPath oneSegPath = new CldSapKRpsParm.CldSegPath(segPath.getPathID(),segPath.getType());
					int lenName = segPath.getLenOfName();
					checkRange(byteData, segOffset, lenName);
					byte[] pathNameArr = new byte[lenName];
					System.arraycopy(byteData, segOffset, pathNameArr, 0,lenName); 
					String pathName = CldSapParser.CldDataUtils.bytes2UnicodeString(pathNameArr);
					CldLog.d("ols","pathName:"+pathName);
					oneSegPath.setPathName(pathName);
					// The next entry starts blockSize bytes after this one's start, not at the end
					// of the name.
					offset += segPath.getBlockSize();
					listOfSegPaths.add(oneSegPath);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					break;
				}
			}
			return listOfSegPaths;
		}
		
		
		private static List<CldSapKRpsParm.CldPassPath> covertPassPath(byte[] byteData,long count)
		{
			int offset = 0;
			List<CldSapKRpsParm.CldPassPath> listOfPassPath = new ArrayList<CldSapKRpsParm.CldPassPath>();
			// A 24-byte fixed part per passing-line entry, laid out like covertSegPath but
			// carrying times, station count and distance.
			int total = boundCount(byteData, count, 24);
			for(int i=0;i<total;i++)
			{
				try
				{
					// 当前经过线路块内的偏移
					int passOffset = offset;
					CldKRpsParse.ProtPtsPassPath passPath = new CldKRpsParse.ProtPtsPassPath();
					passPath.setData(byteData, passOffset);
					passOffset +=24;
					CldSapKRpsParm.CldPassPath onePassPath = new CldSapKRpsParm.CldPassPath(passPath.getPathID(),
							passPath.getsTime(),passPath.geteTime(),passPath.getNumOfStation(),
							passPath.getDistance());
					int lenName = passPath.getLenOfName();
					checkRange(byteData, passOffset, lenName);
					byte[] pathNameArr = new byte[lenName];
					System.arraycopy(byteData, passOffset, pathNameArr, 0,lenName); 
					String pathName = CldSapParser.CldDataUtils.bytes2UnicodeString(pathNameArr);
					onePassPath.setPathName(pathName);
					offset += passPath.getBlockSize();
					listOfPassPath.add(onePassPath);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					break;
				}
			}
			return listOfPassPath;
		}
		
		
		private static List<CldSapKRpsParm.CldStation> covertStation(byte[] byteData,int count)
		{
			List<CldSapKRpsParm.CldStation> listOfStation = new ArrayList<CldSapKRpsParm.CldStation>();
			int offset = 0;
			// A record size of 1 means the cap is simply the byte count, since a station's fixed
			// size is not used here.
			int total = boundCount(byteData, count, 1);
			for(int i=0;i<total;i++)
			{
				try
				{
					// 当前站点块内的偏移
					int stationOffset = offset;
					CldKRpsParse.ProtPtsStation station = new CldKRpsParse.ProtPtsStation();
					station.setData(byteData, stationOffset);
					CldSapKRpsParm.CldStation oneStation = new CldSapKRpsParm.CldStation(station.getX(),
							station.getY(),station.getID(),station.getType(),
							station.getNumOfPassPath());
					//站点名称
					int lenName = station.getLenOfName();
					// The name is located by nameOffset relative to the station's start, rather
					// than by a fixed header length.
					stationOffset += (int) station.getNameOffset();
					checkRange(byteData, stationOffset, lenName);
					byte[] nameArr = new byte[lenName];
					System.arraycopy(byteData, stationOffset, nameArr, 0,lenName); 
					String name = CldSapParser.CldDataUtils.bytes2UnicodeString(nameArr);
					oneStation.setName(name);
					// The passing-line list is read from directly after the name, for blockSize −
					// passPathOffset bytes.
					stationOffset += station.getLenOfName();
					//经过该站点的线路
					int passPath = (int) station.getNumOfPassPath();
					List<CldSapKRpsParm.CldPassPath> listOfPassPath = new ArrayList<CldSapKRpsParm.CldPassPath>();
					if(passPath>0)
					{
						int lenPassPath = (int) (station.getBlockSize()-station.getPassPathOffset());
						checkRange(byteData, stationOffset, lenPassPath);
						byte[] passPathArr = new byte[lenPassPath];
						System.arraycopy(byteData, stationOffset, passPathArr, 0, lenPassPath);
						listOfPassPath = covertPassPath(passPathArr,passPath);
					}
					oneStation.setListOfPassPath(listOfPassPath);
					// A failure in one station, including an out-of-range section, ends the loop
					// but keeps the stations already parsed.
					offset += station.getBlockSize();
					listOfStation.add(oneStation);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					break;
				}
			}
			return listOfStation;
		}
		
		/**
		 * 将文件头中的数据条数和日期保存到版本信息
		 */
		private static void saveFileHead(CldKRpsParse.CldMetorFileVersion metorFileVersion,CldKRpsParse.ProtSwCommon common)
		{
			// Leaves the version object untouched if either argument is null; otherwise it records
			// the header's current count and date.
			if(null==metorFileVersion || null ==common)
			{
				return;
			}
			metorFileVersion.setDatecount(common.getShCurCount());
			metorFileVersion.setDatetime(common.getShDateTime());
		}
		
		public static List<CldKRpsParse.ProtSwCity> getSwcity(byte[] byteData,CldKRpsParse.CldMetorFileVersion metorFileVersion)
		{
			// Reads a 108-byte common header and then fixed 120-byte city records. Each record is
			// decoded with the header's key. There is no try here, so exceptions from setData
			// reach the caller.
			List<CldKRpsParse.ProtSwCity> lstCity = new ArrayList<CldKRpsParse.ProtSwCity>();
			if(null == byteData)
			{
				return lstCity;
			}
			int offset = 0;
			CldKRpsParse.ProtSwCommon common = new CldKRpsParse.ProtSwCommon();
			common.setData(byteData, offset);
			// The count and date are saved before any record is read, so they are recorded even
			// when the records turn out to be truncated.
			CldSapKBusSearch.saveFileHead(metorFileVersion, common);
			offset+=108;
			for(int index=0;index<common.getShCurCount();index++)
			{
				// 数据不足时停止解析
				if(offset >= byteData.length)
				{
					return lstCity;
				}
				CldKRpsParse.ProtSwCity cityOne = new CldKRpsParse.ProtSwCity();
				cityOne.setData(byteData, offset, common.getShKey());
				lstCity.add(cityOne);
				offset+=120;
			}
			return lstCity;
		}
		
		public static List<CldKRpsParse.ProtSwLine> getSwLine(byte[] byteData,CldKRpsParse.CldMetorFileVersion metorFileVersion)
		{
			// Same layout as getSwcity, but line records are 132 bytes each.
			List<CldKRpsParse.ProtSwLine> lstLine = new ArrayList<CldKRpsParse.ProtSwLine>();
			if(null == byteData)
			{
				return lstLine;
			}
			int offset = 0;
			CldKRpsParse.ProtSwCommon common = new CldKRpsParse.ProtSwCommon();
			common.setData(byteData, offset);
			CldSapKBusSearch.saveFileHead(metorFileVersion, common);
			offset+=108;
			for(int index=0;index<common.getShCurCount();index++)
			{
				// 数据不足时停止解析
				if(offset >= byteData.length)
				{
					return lstLine;
				}
				CldKRpsParse.ProtSwLine line = new CldKRpsParse.ProtSwLine();
				line.setData(byteData, offset, common.getShKey());
				lstLine.add(line);
				offset+=132;
			}
			return lstLine;
		}
		
		public static List<CldKRpsParse.ProtSwLineStop> getSwLineStop(byte[] byteData,CldKRpsParse.CldMetorFileVersion metorFileVersion)
		{
			// Same layout as getSwcity, but line-stop records are 92 bytes each.
			List<CldKRpsParse.ProtSwLineStop> lstLineStop = new ArrayList<CldKRpsParse.ProtSwLineStop>();
			if(null == byteData)
			{
				return lstLineStop;
			}
			int offset = 0;
			CldKRpsParse.ProtSwCommon common = new CldKRpsParse.ProtSwCommon();
			common.setData(byteData, offset);
			CldSapKBusSearch.saveFileHead(metorFileVersion, common);
			offset+=108;
			for(int index=0;index<common.getShCurCount();index++)
			{
				// 数据不足时停止解析
				if(offset >= byteData.length)
				{
					return lstLineStop;
				}
				CldKRpsParse.ProtSwLineStop lineStop = new CldKRpsParse.ProtSwLineStop();
				lineStop.setData(byteData, offset, common.getShKey());
				lstLineStop.add(lineStop);
				offset+=92;
			}
			return lstLineStop;
		}
		
		public static List<CldKRpsParse.ProtSwStop> getSwStop(byte[] byteData,CldKRpsParse.CldMetorFileVersion metorFileVersion)
		{
			// Same layout as getSwcity with 120-byte stop records, collected into a LinkedList
			// rather than an ArrayList.
			List<CldKRpsParse.ProtSwStop> lstStop = new LinkedList<CldKRpsParse.ProtSwStop>();
			if(null == byteData)
			{
				return lstStop;
			}
			int offset = 0;
			CldKRpsParse.ProtSwCommon common = new CldKRpsParse.ProtSwCommon();
			common.setData(byteData, offset);
			CldSapKBusSearch.saveFileHead(metorFileVersion, common);
			offset+=108;
			for(int index=0;index<common.getShCurCount();index++)
			{
				// 数据不足时停止解析
				if(offset >= byteData.length)
				{
					return lstStop;
				}
				CldKRpsParse.ProtSwStop stop = new CldKRpsParse.ProtSwStop();
				stop.setData(byteData, offset, common.getShKey());
				lstStop.add(stop);
				offset+=120;
			}
			return lstStop;
		}
}
