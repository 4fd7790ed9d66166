/*
 * Wraps the message service for the business layer: sharing a POI or route, receiving shared
 * messages, pulling newer or older message history, sending a one-key call and marking messages
 * read. Each public operation first calls initData() to refresh duid, kuid and session from
 * CldKAccount and to load the key code, then checks the network through CldSapUtil and delegates
 * to the CldSapKMessage singleton, passing app identifiers from CldBllUtil. After any request that
 * returns 402, the key stored in preferences is cleared, so the next initKey requests a fresh one.
 * initData(Application) must run once before anything else, because it creates the
 * PreferencesHelper that initKey and the 402 handling use.
 */
package com.belbetra.navicm.bll;

import android.app.Application;

import com.belbetra.navicm.sap.CldSapKMessage;
import com.belbetra.navicm.sap.CldSapUtil;
import com.belbetra.navicm.sap.bean.CldSapKMParm;
import com.belbetra.navicm.util.PreferencesHelper;

import java.util.List;

public class CldKMessage{
    /**
     * Stays 0 until recLastestMsgHistory succeeds; it then holds CldSapKMessage's getMaxlength
     * value.
     */
    private int maxlength = 0;
    /**
     * kuid, duid and session are overwritten by initData() at the start of every request. kuid 0
     * and an empty session mean not logged in.
     */
    private long kuid = 0;
    private long duid = 0;
    private String session = "";
    
    private PreferencesHelper preferencesHelper;
    /**
     * Created on the first getInstance() call.
     */
    private static CldKMessage cldKMessage;

    private CldKMessage(){

    }

    public static CldKMessage getInstance() {
        if (cldKMessage == null){
            cldKMessage = new CldKMessage();
        }
        return cldKMessage;
    }
    
    /**
     * Required before any other method; preferencesHelper is only assigned here, and initKey
     * dereferences it.
     */
    public void initData(Application app){
    	preferencesHelper = new PreferencesHelper(app);
    }
    
    /**
     * 拉消息需要的Key
     */
    public void initKey(){
    	// The key is cached under "CldKMKey". It is empty when none has been obtained yet or after
    	// a 402 cleared it.
    	String key = preferencesHelper.getString("CldKMKey");
    	if(key.length() == 0){
    		// A new key is requested only when the cached one is empty, and it is persisted only
    		// when the result is 0.
    		int result = CldSapKMessage.getInstance().initKeyCode();
    		if(result == 0){
    			key = CldSapKMessage.getInstance().getKeyCode();
    			preferencesHelper.put("CldKMKey", key);
    		}
    	}
    	// The held key is always handed to CldSapKMessage, including an empty one when the request
    	// above failed.
    	CldSapKMessage.getInstance().setKeyCode(key);
    }
    
    /**
     * 初始化数据，使得数据均为最新
     */
    public void initData(){
    	// kuid and session are taken from the login while logged in; otherwise they are reset
    	// to their initial empty values.
    	duid = CldKAccount.getInstance().initDuid();
    	if(CldKAccount.getInstance().isLogined()){ //已登录
        	kuid = CldKAccount.getInstance().getKuid_login();
        	session = CldKAccount.getInstance().getSession_login();
		}else{
			kuid = 0;
			session = "";
		}
    	
    	// initKey runs after the identity refresh, so every request goes out with the currently
    	// stored key.
    	initKey();
    }
    
    /**
     * 发分享poi消息
     * @param poi
     * @param targetType 目标类型  0:个人用户 1:群组
     * @return
     */
    public int sendSharePoiMsg(CldSapKMParm.SharePoiParm poi,int targetType){
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		// For a targetType other than 0 or 1, both branches are skipped and the method returns
    		// -1.
    		if(targetType == 0){//用户分享
    			CldSapKMParm msgParm = new CldSapKMParm();
    			// This mutates the caller's object by appending the name after a comma. For
    			// example, poi "A" with name "B" becomes "A,B", and calling this twice with the
    			// same object appends the name again.
    			poi.setPoi(poi.getPoi() + "," + poi.getName());
    			msgParm.setPoiMsg(poi);
        		// A personal share uses the sender's own kuid followed by ",0"; for example, kuid
        		// 123 gives "123,0".
        		String uniqueids = kuid + "," + 0;
            	// POI shares pass 11 here, while route shares pass 12.
            	result = CldSapKMessage.getInstance().sendShareMsg(kuid, duid, 11, 
            			CldBllUtil.getInstance().getModule(), msgParm, null, null,
            			CldBllUtil.getInstance().getBussinessid(), session, 
            			CldBllUtil.getInstance().getAppid(), CldBllUtil.getInstance().getApptype(), uniqueids);
            	if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
            		preferencesHelper.put("CldKMKey", "");
            	}
    		}
        	if(targetType == 1){//群组分享
        		CldSapKMParm msgParm = new CldSapKMParm();
        		poi.setPoi(poi.getPoi() + "," + poi.getName());
        		msgParm.setPoiMsg(poi);
        		
        		// A group share takes the first id from the POI's target instead of the sender's
        		// kuid.
        		String uniqueids = poi.getTarget() + "," + 0;
        		result = CldSapKMessage.getInstance().sendShareMsg(kuid, duid, 11, 
            			CldBllUtil.getInstance().getModule(), msgParm, null, null,
            			CldBllUtil.getInstance().getBussinessid(), session, 
            			CldBllUtil.getInstance().getAppid(), CldBllUtil.getInstance().getApptype(), uniqueids);
        		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
            		preferencesHelper.put("CldKMKey", "");
            	}
        	}
    	}
    	else{
    		// -2 distinguishes "no network" from -1, which means no request matched targetType.
    		result = -2;
    	}
    	return result;
    }
    
    /**
     * 发分享route消息
     * @param route
     * @param targetType 目标类型  0:个人用户 1:群组
     * @return
     */
    public int sendShareRouteMsg(CldSapKMParm.ShareRouteParm route,int targetType){
    	// Follows the same flow as sendSharePoiMsg, but the route parameter is passed on
    	// unchanged.
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		if(targetType == 0){//用户分享
    			CldSapKMParm msgParm = new CldSapKMParm();
    			msgParm.setRouteMsg(route);
        		String uniqueids = kuid + "," + 0;
            	result = CldSapKMessage.getInstance().sendShareMsg(kuid, duid, 12, 
            			CldBllUtil.getInstance().getModule(), msgParm, null, null,
            			CldBllUtil.getInstance().getBussinessid(), session, 
            			CldBllUtil.getInstance().getAppid(), CldBllUtil.getInstance().getApptype(), uniqueids);
            	if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
            		preferencesHelper.put("CldKMKey", "");
            	}
    		}
        	if(targetType == 1){//群组分享
        		CldSapKMParm msgParm = new CldSapKMParm();
        		msgParm.setRouteMsg(route);
        		String uniqueids = route.getTarget() + "," + 0;
        		result = CldSapKMessage.getInstance().sendShareMsg(kuid, duid, 12, 
            			CldBllUtil.getInstance().getModule(), msgParm, null, null,
            			CldBllUtil.getInstance().getBussinessid(), session, 
            			CldBllUtil.getInstance().getAppid(), CldBllUtil.getInstance().getApptype(), uniqueids);
        		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
            		preferencesHelper.put("CldKMKey", "");
            	}
        		
        	}
    	}
    	else{
    		result = -2;
    	}
    	return result;
    }
    
    /**
     * 收分享消息
     * @param prover
     * @param msgs  保存获得分享消息的容器
     * @param timeStamp
     * @param city
     * @param x
     * @param y
     * @return
     */
    public int recShareMsg(String prover,List<CldSapKMParm> msgs,long timeStamp,String city,String x,String y){
    	// Fills the caller's msgs list through CldSapKMessage. Unlike the send methods, this
    	// returns -1, not -2, when there is no network.
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		result= CldSapKMessage.getInstance().recShareMsg(duid, 
    				CldBllUtil.getInstance().getApptype(),
    				prover, msgs, timeStamp, city, x, y, 
    				CldBllUtil.getInstance().getBussinessid(), 
    				session, 
    				CldBllUtil.getInstance().getAppid());
    		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
        		preferencesHelper.put("CldKMKey", "");
        	}
    	}else{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * 登陆后拉最新消息历史
     * @param messagetype
     * @param msgs
     * @return
     */
    public int recLastestMsgHistory(String messagetype,List<CldSapKMParm> msgs){
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		result =  CldSapKMessage.getInstance().recLastestMsgHitory(duid, messagetype, 
    																kuid, msgs, 
    																CldBllUtil.getInstance().getBussinessid(), 
    																session, 
    																CldBllUtil.getInstance().getAppid(), 
    																CldBllUtil.getInstance().getApptype());
    		// maxlength changes only on success; on any other result the previous value stays.
    		if(result == 0){
    			maxlength = CldSapKMessage.getInstance().getMaxlength();
    		}
    		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
        		preferencesHelper.put("CldKMKey", "");
        	}
    	}else{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * 拉目标类型的新消息历史
     * @param messagetype
     * @param uidtype
     * @param toparameter
     * @param last_mid
     * @param timestamp
     * @param msgs
     * @return
     */
    public int recNewMsgHistory(String messagetype,int uidtype,int toparameter,long last_mid,long timestamp,List<CldSapKMParm> msgs){
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		result =  CldSapKMessage.getInstance().recNewMsgHitory(duid, messagetype, toparameter, last_mid, timestamp, kuid, msgs, 
    				CldBllUtil.getInstance().getBussinessid(), 
    				session, 
    				CldBllUtil.getInstance().getAppid(), 
    				CldBllUtil.getInstance().getApptype());
    		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
        		preferencesHelper.put("CldKMKey", "");
        	}
    	}else{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * 拉目标类型旧的消息历史
     * @param messagetype
     * @param uidtype
     * @param toparameter
     * @param messageid  此参数标识的是从业务层获取的最旧的一条消息的mid
     * @param timestamp  此参数标识的是从业务层获取的最旧的一条消息的timestamp
     * @param msgs
     * @return
     */
    public int recOldMsgHistory(String messagetype,int uidtype,int toparameter,int messageid,long timestamp,List<CldSapKMParm> msgs){
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		// messageid and timestamp describe the oldest message the caller already holds, so the
    		// service returns messages older than that.
    		result =  CldSapKMessage.getInstance().recOldMsgHitory(duid, messagetype, toparameter, messageid, timestamp, kuid, msgs, 
    				CldBllUtil.getInstance().getBussinessid(), 
    				session, 
    				CldBllUtil.getInstance().getAppid(), 
    				CldBllUtil.getInstance().getApptype());
    		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
        		preferencesHelper.put("CldKMKey", "");
        	}
    	}else{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * 发送一键call消息
     * @param userid
     * @param prover
     */
    public int requestAKeyCallMsg(String userid,double longtitude,double latitude,String calluid,String prover){
    	initData();
    	int result = -1;
    	if(CldSapUtil.isNetConnected()){
    		// Returns -1 when offline; otherwise returns the service result, with 402 also
    		// clearing the cached key.
    		result= CldSapKMessage.getInstance().requestAKeyCall(CldBllUtil.getInstance().getApptype(), prover,kuid,session, 
														CldBllUtil.getInstance().getAppid(), 
														CldBllUtil.getInstance().getBussinessid(), duid, userid,longtitude, latitude,calluid);
    		if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
        		preferencesHelper.put("CldKMKey", "");
        	}
    	}
    	else{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * 更新消息阅读状态
     * @param messageids
     */
    public int upMsgReadStatus(List<String> messageids){
    	initData();
    	int result =  -1;
    	if(CldSapUtil.isNetConnected()){
    		// An empty list returns -2 without a request. Being offline leaves the result at -1.
    		if(messageids.size() > 0){
    			StringBuilder id = new StringBuilder();
    			for (int i = 0; i < messageids.size(); i++)
    			{
    				// Each id is followed by ";", so ["a","b"] becomes "a;b;".
    				id.append(messageids.get(i));
    				id.append(";");
    			}
    			String ids = id.toString();
    			result = CldSapKMessage.getInstance().upMsgReadStatus(duid, kuid,session,CldBllUtil.getInstance().getBussinessid(),CldBllUtil.getInstance().getAppid(), 2, ids);
    			if(result == 402){//keycode失效,清空后，重新获取以保证下次数据正常
            		preferencesHelper.put("CldKMKey", "");
            	}
    		}else{
    			result = -2;
    		}
    		
    	}
    	return result;
    }

	/**
	 * Gives the value saved by the last successful recLastestMsgHistory, or 0 before one has
	 * succeeded.
	 */
	public int getMaxlength() {
		return maxlength;
	}
}
