/*
 * Manages a local message cache in three kinds (cloud share, one-key call, system) through a
 * native library, and converts server message records into those kinds. A single shared instance
 * first points the native cache at a directory under the app parameter path. Every cache call then
 * sets that path together with a kuid: 0 for device-wide system messages, the current user's kuid
 * for everything else. ConvertMessageFormat turns CldSapKMParm records into CldShareMsg,
 * CldAkeyCallMsg and CldSystemMsg objects, which the save methods then hand to the native addMsg
 * overloads one at a time.
 */
package com.belbetra.navicm.kyun;

import android.annotation.SuppressLint;

import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.utils.CldNumber;
import com.belbetra.navicm.util.ShareMethod;
import com.belbetra.ols.api.CldKServiceAPI;
import com.belbetra.ols.sap.bean.CldSapKMParm;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldNewsApi {
	/**
	 * These type codes go to the native getMsg, and getCldMsgCachebyMsgId and getMsgCount switch
	 * on them.
	 */
	public static final int NEWS_TYPE_YUNSHEAR = 1;
	public static final int NEWS_TYPE_AKEYCALL = 2;
	public static final int NEWS_TYPE_SYSTEM = 3;
	
	/**
	 * Lazily created by getinstance and kept for the life of the class.
	 */
	private static CldNewsApi mCldNewsApi = null;
	
	/**
	 * Static, but written only by the constructor, so it stays null until getinstance has run
	 * once.
	 */
	private static String mNewsFile = null;
	static {   
        System.loadLibrary("CldNewsApi");   
    } 
	
	/**
	 * Builds the cache directory path and registers it with kuid 0, so the native cache has a path
	 * before any other call.
	 */
	private CldNewsApi(){
		mNewsFile = NaviAppCtx.getAppParamFilePath() + "/cache/CldMsg/usr";
		setMsgFilePath(mNewsFile, 0);
	}
	public String getMsgNewsFilePath() {
		return mNewsFile;
	
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static CldNewsApi getinstance(){
		if(mCldNewsApi == null){
			mCldNewsApi = new CldNewsApi();
		}
		return mCldNewsApi;
	}
	
	
	/**
	 * 按照方向、消息id查询设备系统消息
	 * 
	 * @param MsgId 消息id
	 * @param up_or_down 方向 1是向上；2向下
	 * @param numOfRequest 数量
	 */
	public ArrayList<CldSystemMsg> getDeviceSystemMsg(long MsgId, int up_or_down, int numOfRequest) {
		// Device system messages are read under kuid 0, not under the user's kuid.
		setMsgFilePath(getMsgNewsFilePath(), 0);
		@SuppressWarnings("unchecked")
		ArrayList<CldSystemMsg> list= (ArrayList<CldSystemMsg>) CldNewsApi.getMsg(NEWS_TYPE_SYSTEM, up_or_down, MsgId, numOfRequest);
		// Puts the cache path back in the current user's kuid scope before returning the list.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		return list;
	}
	
	/**
	 * 把从服务端下载的设备消息保存到本地 
	 * 
	 * @param systemDevicelist
	 */
	public void saveDeviceSystemMsg(List<CldSystemMsg> systemDevicelist) {
		if(systemDevicelist != null){
			setMsgFilePath(getMsgNewsFilePath(), 0);
			// Walks from the last index to the first, so a list of 3 adds index 2, then 1, then 0,
			// always with direction 2.
			for(int i = systemDevicelist.size()-1; i>=0; i--){//消息是时间从新到旧排列
				addMsg(2, systemDevicelist.get(i));
			}
			setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		}
	}

	/**
	 * 更新本地设备消息状态
	 * 
	 * @param msgIdArr 消息Id列表
	 */
	public void updateNativeSystemMsgStatus(ArrayList<String> msgIdArr) {
		// Status updates are also applied in the kuid 0 scope, then the path goes back to the
		// user's kuid.
		setMsgFilePath(getMsgNewsFilePath(), 0);
		updateMsgStatus(msgIdArr);
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
	}
	
	/**
	 * 按类型删除某条消息
	 * 
	 * @param type 消息类型
	 * @param msgId 消息的Id
	 */
	public void deleteMsgInfoByMsgId(int type, long msgId){
		// Deletes run in the current user's scope, so device messages saved under kuid 0 are not
		// reached here.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		CldNewsApi.deleteMsg(type, msgId);
	}
	
	/**
	 * 清空消息
	 * @param in_type 消息类型
	 */
	public void clearMsg(int in_type){
		// Clearing also runs in the current user's scope only.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		CldNewsApi.clearCache(in_type);
	}
	
	
	/**
	 * 删除消息缓存目录
	 */
	public void reset(){
		// Removes the whole cache directory, shared by kuid 0 and user data; nothing happens if
		// the path does not exist or is a plain file.
		File file = new File(getMsgNewsFilePath());
		if(file.exists() && file.isDirectory()){
			ShareMethod.deleteFile(file);
		}
	}
	
	
	/**
	 * 设置消息缓存目录
	 * @param path 卡路径
	 * @param dkuid kuid
	 */
	public void setMsgFilePath(String path, long dkuid){
		// Every other method calls this first with its scope's kuid, and the native
		// getMsg/addMsg/deleteMsg/clearCache calls work against whatever path and kuid were set
		// last.
		CldNewsApi.setCachePath(path, dkuid);
	}
	
	
	/**
	 * 保存云分享消息缓存
	 * @param up_or_down 方向 1是向上；2向下
	 * @param cloudMsgList 云分享消息
	 */
	public void saveCloudMsgCache(int up_or_down, List<CldShareMsg> cloudMsgList){
		// Direction 1 adds in list order, direction 2 in reverse order; any other direction, or a
		// null list, adds nothing.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		if(cloudMsgList != null){
			if(up_or_down == 1){
				for(int i=0;i<cloudMsgList.size();i++){
					addMsg(1, cloudMsgList.get(i));
				}
			}else if(up_or_down == 2){
				// With direction 2 the last element is added first, for example indices 4,3,2,1,0
				// for a list of 5.
				for(int i= cloudMsgList.size()-1; i>=0; i--){
					addMsg(2, cloudMsgList.get(i));
				}
			}
		}
	}
	
	
	/**
	 * 保存一键电召消息缓存
	 * @param up_or_down 方向 1是向上；2向下
	 * @param aKeyCallMsgList 一键电召消息
	 */
	public void saveAKeyCallMsgCache(int up_or_down, List<CldAkeyCallMsg> aKeyCallMsgList){
		// Same order rules as saveCloudMsgCache: 1 forward, 2 reversed, anything else ignored.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		if(aKeyCallMsgList != null){
			if(up_or_down == 1){
				for(int i=0;i<aKeyCallMsgList.size();i++){
					addMsg(1, aKeyCallMsgList.get(i));
				}
			}else if(up_or_down == 2){
				for(int i=aKeyCallMsgList.size()-1;i>=0;i--){
					addMsg(2, aKeyCallMsgList.get(i));
				}
			}
		}
	}
	
	
	
	/**
	 * 保存用户系统消息缓存
	 * @param up_or_down 方向 1是向上；2向下
	 * @param SystemMsgList 系统消息
	 */
	public void saveUserSystemMsgCache(int up_or_down, List<CldSystemMsg> SystemMsgList){
		// Same order rules as saveCloudMsgCache, but stored in the user's scope, not the kuid 0
		// device scope that saveDeviceSystemMsg uses.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		if(SystemMsgList != null){
			if(up_or_down == 1){
				for(int i=0;i<SystemMsgList.size();i++){
					addMsg(1, SystemMsgList.get(i));
				}
			}else if(up_or_down == 2){
				for(int i=SystemMsgList.size()-1; i>=0; i--){
					addMsg(2, SystemMsgList.get(i));
				}
			}
		}
	}
	
	
	
	/**
	 * 按消息类型/ID查询消息缓存  1云分享，2一键电召 3 系统消息
	 * @param type  类型
	 * @param MsgId 某条消息的Id号
	 * @param numOfRequest 数量
	 */
	public ArrayList<?> getCldMsgCachebyMsgId(int type, long MsgId, int numOfRequest) {
		// Reads always use direction 1; the type decides which element class the native result is
		// cast to.
		setMsgFilePath(getMsgNewsFilePath(), CldKServiceAPI.getInstance().getKuid());
		ArrayList<?> msg = null; 
		switch (type) {
		case NEWS_TYPE_YUNSHEAR:
			msg = (ArrayList<CldShareMsg>) CldNewsApi.getMsg(NEWS_TYPE_YUNSHEAR, 1, MsgId, numOfRequest);
			break;
		case NEWS_TYPE_AKEYCALL:
			msg = (ArrayList<CldAkeyCallMsg>) CldNewsApi.getMsg(NEWS_TYPE_AKEYCALL, 1, MsgId, numOfRequest);
			break;
		case NEWS_TYPE_SYSTEM:
			msg = (ArrayList<CldSystemMsg>)CldNewsApi.getMsg(NEWS_TYPE_SYSTEM, 1, MsgId, numOfRequest);
			break;
		// An unknown type returns null, not an empty list.
		default:
			break;
		}
		return msg;
	}
	
	/** Number of cached messages of a type: 1 cloud share, 2 one-key call, 3 system. */
	public int getMsgCount(int type) {
		// Asks for up to Integer.MAX_VALUE messages starting from id 0 and counts them; a null
		// result, as from an unknown type, counts as 0.
		ArrayList<?> list = getCldMsgCachebyMsgId(type, 0, Integer.MAX_VALUE);
		return list == null ? 0 : list.size();
	}

	/** The newest ten cloud shares in the cache. */
	@SuppressWarnings("unchecked")
	public ArrayList<CldShareMsg> getmCldNewsCloudInfoLst_new() {
		// Uses message id 0 and a limit of 10; the result may be null.
		return (ArrayList<CldShareMsg>) getCldMsgCachebyMsgId(NEWS_TYPE_YUNSHEAR, 0, 10);
	}

	/** The newest ten one-key-call messages in the cache. */
	@SuppressWarnings("unchecked")
	public ArrayList<CldAkeyCallMsg> getmCldNewsakeyCallInfoLst_new() {
		return (ArrayList<CldAkeyCallMsg>) getCldMsgCachebyMsgId(NEWS_TYPE_AKEYCALL, 0, 10);
	}

	/** The newest ten system messages in the cache. */
	@SuppressWarnings("unchecked")
	public ArrayList<CldSystemMsg> getmCldNewsSystemInfoLst_new() {
		return (ArrayList<CldSystemMsg>) getCldMsgCachebyMsgId(NEWS_TYPE_SYSTEM, 0, 10);
	}

	/**
	 * 消息转换
	 * @param list   解析服务端返回的数据
	 * @param cloudMsgList      转换成云分享使用的数据格式
	 * @param aKeyCallMsgList   转换成一键电召使用的数据格式
	 * @param systemMsgList     转换成系统消息使用的数据格式
	 */
	@SuppressLint("SimpleDateFormat")
	public void ConvertMessageFormat(List<CldSapKMParm> list,
			List<CldShareMsg> cloudMsgList,
			List<CldAkeyCallMsg> aKeyCallMsgList, 
			List<CldSystemMsg> systemMsgList) {
		// Each record goes into at most one list, picked first by createType and then by msgType;
		// other createType or msgType values are skipped.
		for (int i = 0; i < list.size(); i++) {
			// createType 2 covers user-created messages: msgType 11 place share, 15 one-key call,
			// 12 route share.
			if (list.get(i).getCreateType() == 2) {
				CldSapKMParm temp = list.get(i);
				if (temp.getMsgType() == 11) {
					//地点分享
					if (cloudMsgList != null) {
						CldShareMsg cldShearMsg = new CldShareMsg();
						CldPosition.Position poi = new CldPosition.Position();
						
						// A string like "123,456" gives x=123 and y=456; with no comma the
						// position keeps its defaults, and a non-integer part throws
						// NumberFormatException out of this method.
						String poi_xy = temp.getPoiMsg().getPoi();
						if (poi_xy != null && poi_xy.length() > 0) {
							if (poi_xy.contains(",")) {
								String[] xy = poi_xy.split(",");
								poi.setX(new Integer(xy[0]));
								poi.setY(new Integer(xy[1]));
							}
						}
						poi.setName(temp.getPoiMsg().getName());
						Date date = null;
						// A new formatter per record; a time it cannot parse is printed and leaves
						// createtime at its default.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							date = formatter.parse(temp.getCreatetime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (date != null) {
							// Stored in seconds: getTime() of 1234567 ms becomes 1234.
							cldShearMsg.setCreatetime(date.getTime()/1000);
						} 
						
						cldShearMsg.setWherecomfrom(temp.getCreateuser());
						// Flag 1 marks a place share; route shares below use flag 2.
						cldShearMsg.setFlag(1);
						cldShearMsg.setTitle(temp.getTitle());
						cldShearMsg.setMessageId(temp.getMessageId());
						cldShearMsg.setDownloadTime(temp.getDownloadTime());
						cldShearMsg.setHyperlink(temp.getHyperlink());
						cldShearMsg.setApptype(CldNumber.parseInt(temp.getApptype()));
                        cldShearMsg.setCreateType(temp.getCreateType());
                        cldShearMsg.setModule(temp.getModule());
                        cldShearMsg.setMsgType(temp.getMsgType());
                        cldShearMsg.setEnd(poi);
                        cldShearMsg.setReceiveObject(temp.getReceiveObject());
                        cldShearMsg.setReadMark(temp.getStatus());
                        // Added before the last two setters, which still show up in the list
                        // because it holds this same object.
                        cloudMsgList.add(cldShearMsg);
                     	cldShearMsg.setPoptype(temp.getPoptype());
                     	cldShearMsg.setCreateuserid(temp.getCreateuserid());
					}
				} else if (temp.getMsgType() == 15) {
					//一键电召
					if (aKeyCallMsgList != null) {
						CldAkeyCallMsg cldAkeyCallMsg = new CldAkeyCallMsg();
						CldPosition.AKeyCallPositon EndPoint = new CldPosition.AKeyCallPositon();
						Date date = null;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							date = formatter.parse(temp.getCreatetime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (date != null) {
							cldAkeyCallMsg.setCreatetime(date.getTime()/1000);
						}
						cldAkeyCallMsg.setWherecomfrom(temp.getCreateuser());
						cldAkeyCallMsg.setTitle(temp.getTitle());
						cldAkeyCallMsg.setMessageId(temp.getMessageId());
						cldAkeyCallMsg.setSavetime(temp.getDownloadTime());// download time
						cldAkeyCallMsg.setHyperlink(temp.getHyperlink());
						cldAkeyCallMsg.setApptype(CldNumber.parseInt(temp.getApptype()));
                        cldAkeyCallMsg.setPoptype(temp.getPoptype());
                        cldAkeyCallMsg.setReceiveObject(temp.getReceiveObject());
                        cldAkeyCallMsg.setReadMark(temp.getStatus());
						cldAkeyCallMsg.setCreateuserid(temp.getCreateuserid());
						
						// A one-key call record is added only when this part is present, and only
						// then do createType, module and msgType get set.
						CldSapKMParm.ShareAKeyCallParm aKeycallMsgTemp = temp.getaKeyCallMsg();
						if (aKeycallMsgTemp != null) {
							
							CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint aKeyCallPoint = aKeycallMsgTemp.getEndPoint();
							// Latitude goes to Y and longitude to X; Double.parseDouble throws on
							// a null or non-numeric string.
							double dy = Double.parseDouble(aKeyCallPoint.getLatitude());//终点
							double dx = Double.parseDouble(aKeyCallPoint.getLongitude());
							EndPoint.setX(dx);
							EndPoint.setY(dy);
							EndPoint.setName(aKeyCallPoint.getName());
							cldAkeyCallMsg.setEndPoint(EndPoint);

							cldAkeyCallMsg.setCreateType(temp.getCreateType());
							cldAkeyCallMsg.setModule(temp.getModule());
							cldAkeyCallMsg.setMsgType(temp.getMsgType());
							aKeyCallMsgList.add(cldAkeyCallMsg);
						}
					}
				} else if (temp.getMsgType() == 12) {
					if (cloudMsgList != null) {
						//路线分享
						CldShareMsg cldShearMsg = new CldShareMsg();
						CldPosition.Position start = new CldPosition.Position();
						CldPosition.Position end = new CldPosition.Position();
						ArrayList<CldPosition.Position> passPoint = new ArrayList<CldPosition.Position>();
						ArrayList<CldPosition.AvoidPosition> avoidPoint = new ArrayList<CldPosition.AvoidPosition>();

						String start1 = temp.getRouteMsg().getStart();
						String pass = temp.getRouteMsg().getRoutePoint();
						String avoid = temp.getRouteMsg().getAvoidPoint();
						String end1 = temp.getRouteMsg().getEnd();

						if (start1 != null && start1.length() > 0) {
							if (start1.contains(",")) {
								String[] xy0 = start1.split(",");
								start.setX(new Integer(xy0[0]));
								start.setY(new Integer(xy0[1]));
							}
						}
						// Pass points are ";"-separated "x,y" pairs, so "1,2;3,4" gives two
						// positions; a single pair with no ";" gives one.
						if (pass != null && pass.length() > 0) {
							if (pass.contains(";")) {
								String[] passPart = pass.split(";");
								for(int index = 0;index < passPart.length;index++){
									String[] xy1 = passPart[index].split(",");
									CldPosition.Position tempPass = new CldPosition.Position();
									tempPass.setX(new Integer(xy1[0]));
									tempPass.setY(new Integer(xy1[1]));
									passPoint.add(tempPass);
								}
							} else {
								String[] xy1 = pass.split(",");
								CldPosition.Position tempPass = new CldPosition.Position();
								tempPass.setX(new Integer(xy1[0]));
								tempPass.setY(new Integer(xy1[1]));
								passPoint.add(tempPass);
							}

						}
						// Only a single "x,y" avoid point is read; the string is not split on ";".
						if (avoid != null && avoid.length() > 0) {
							if (avoid.contains(",")) {
								String[] xy2 = avoid.split(",");
								CldPosition.AvoidPosition tempAvoid = new CldPosition.AvoidPosition();
								tempAvoid.setX(new Integer(xy2[0]));
								tempAvoid.setY(new Integer(xy2[1]));
								avoidPoint.add(tempAvoid);
							}
						}
						
						if (end1 != null && end1.length() > 0) {
							if (end1.contains(",")) {
								String[] xy3 = end1.split(",");
								end.setX(new Integer(xy3[0]));
								end.setY(new Integer(xy3[1]));
							}
						}
						
						// Condition codes and the route name come straight from the route part of
						// the record.
						CldSapKMParm.ShareRouteParm RouteMsg = temp.getRouteMsg();
						cldShearMsg.setFlag(2);
						Date date = null;
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							date = formatter.parse(temp.getCreatetime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (date != null) {
							cldShearMsg.setCreatetime(date.getTime()/1000);
						}
						cldShearMsg.setTitle(temp.getTitle());
						
						cldShearMsg.setWherecomfrom(temp.getCreateuser());
						
						cldShearMsg.setMessageId(temp.getMessageId());
						cldShearMsg.setDownloadTime(temp.getDownloadTime());
						cldShearMsg.setHyperlink(temp.getHyperlink());
						
						cldShearMsg.setStart(start);
						cldShearMsg.setNumOfRoutePoint(2);
						cldShearMsg.setNumOfAvoidPoint(0);
						cldShearMsg.setRoutePoint(passPoint);
						cldShearMsg.setAvoidPoint(avoidPoint);
						cldShearMsg.setEnd(end);
						
						cldShearMsg.setConditionCode(RouteMsg.getConditionCode());
						cldShearMsg.setForbidCondition(RouteMsg.getForbidCondition());
						cldShearMsg.setAvoidCondition(RouteMsg.getAvoidCondition());
						cldShearMsg.setRouteName(RouteMsg.getName());
						
						cldShearMsg.setCreateType(temp.getCreateType());
						cldShearMsg.setModule(temp.getModule());
						cldShearMsg.setMsgType(temp.getMsgType());
				        cldShearMsg.setReceiveObject(temp.getReceiveObject());
				        cldShearMsg.setReadMark(temp.getStatus());
						
                        cloudMsgList.add(cldShearMsg);
					}
				}
			} else if (list.get(i).getCreateType() == 1) {
				
				// createType 1 records become system messages, whatever their msgType.
				if (systemMsgList != null) {
					CldSapKMParm temp = list.get(i);
					CldSapKMParm.ShareOperateParm sysMsg = new CldSapKMParm.ShareOperateParm();
					// The content comes from the record's operate part, which replaces the object
					// created just above.
					sysMsg = temp.getOperateMsg();
					CldSystemMsg cldSystemMsg = new CldSystemMsg();
					cldSystemMsg.setContent(sysMsg.getContent());
					cldSystemMsg.setImageurl(temp.getImageurl());
					cldSystemMsg.setRoadname(temp.getRoadname());
					
					
					cldSystemMsg.setMessageId(temp.getMessageId());
					cldSystemMsg.setHyperlink(temp.getHyperlink());
					cldSystemMsg.setPoptype(temp.getPoptype());
					cldSystemMsg.setReceiveObject(temp.getReceiveObject());
					cldSystemMsg.setReadMark(temp.getStatus());
					
					cldSystemMsg.setCreateuserid(temp.getCreateuserid());
					
					Date date = null;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						date = formatter.parse(temp.getCreatetime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (date != null) {
						cldSystemMsg.setCreatetime(date.getTime()/1000);
					}
					cldSystemMsg.setTitle(temp.getTitle());
					cldSystemMsg.setWherecomfrom(temp.getCreateuser());
					cldSystemMsg.setDownloadTime(temp.getDownloadTime());
					cldSystemMsg.setCreateType(temp.getCreateType());
					cldSystemMsg.setModule(temp.getModule());
					cldSystemMsg.setMsgType(temp.getMsgType());
                    // createtime here is also in seconds, from the same parse-and-divide steps as
                    // the share branches.
                    systemMsgList.add(cldSystemMsg);
				}
			}
		}
	}
	
	/**
	 * All natives are static and use the path and kuid set by the last setCachePath call.
	 */
	private native static int  setCachePath(String path, long dkuid);
	private native static Object getMsg(int type, int upOrDown, long msgId, int numOfRequest);
	
	// 消息类型由参数对象的类型决定，第一个参数为方向
	private native static int addMsg(int upOrDown, CldAkeyCallMsg psParam);
	private native static int addMsg(int upOrDown, CldShareMsg psParam);
	private native static int addMsg(int upOrDown, CldSystemMsg psParam);
	
    private native static int deleteMsg(int type, long MsgId);
    private native static int clearCache(int type);
	/**
	 * Public, and unlike the wrappers it sets no path itself, so it runs in whatever scope was set
	 * last.
	 */
	public native static int updateMsgStatus(ArrayList<String> msgIdArr);
}
