/*
 * Implements a one-key call client that polls a TCP server for destination messages, saves them as
 * route news entries and notifies the navigation UI. Each poll goes through uploadHeartbeat, which
 * sends the user name, current position and last message ID inside a ">>>...|||{json}<<<" frame
 * over a new socket, using uploadJsonString and ReciveDataBySendJsonString. AkeyCallRoutePlan
 * receives the replies: it strips the frame, skips repeats by Proxy_ID through
 * CheckReciveDataIsDealed, classifies the Action and, for navigation, parses and converts the end
 * point before posting UI messages. Account data and the last message ID live in static fields
 * backed by PreferencesHelper, so all instances and both static timers share them.
 */
package com.belbetra.navicm.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.kclan.uc.CldOKCUserInfo;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.kclan.uc.CldUserDetail;
import com.belbetra.navicm.activity.CM_Mode_A1;
import com.belbetra.navicm.activity.CM_Mode_C2;
import com.belbetra.navicm.activity.CM_Mode_M23;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.kclan.uc.HMILoginContext;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPSysEnv;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CldAKeyCall {
	/**
	 * The path is built once at class load from the app log directory, and every CldLog call in
	 * this class appends to this file.
	 */
	public static String cldakeycalllogFile = NaviAppCtx.getAppLogFilePath() + "/CLD_Akey_Call_Exception.log"; 
	private static PreferencesHelper preferencesHelper = null;
	/**
	 * Set from outside through SetAKeyCallIsValid; when it is false, onAkeyCallClicked shows
	 * dialog 69 instead of starting the call flow.
	 */
	private static boolean AKeyCallIsValid = false;
	/**
	 * In-memory copy of the mobile number, password and user name. The getters fill null fields
	 * lazily from preferences, and InitCldOKCUserInfo and registerOKC replace the whole object.
	 */
	public static CldOKCUserInfo cldOKCUserInfo = new CldOKCUserInfo();
	public static int cld_akeycall_auto_replan_count = 0; 
	/**
	 * Must be true before onAkeyCallClicked goes past the "initialising" toast for a logged-in
	 * user.
	 */
	public static boolean cld_user_AKeyCallinfo_init = false; 
	private  String url;
	private  int port;
	private  Context context;
	private  Application application;
	private HMILoginContext loginContext;
	private HPSysEnv sysEnv;
	/**
	 * Cache of the stored "LastAKeyCallID". GetmLastAKeyCallID rereads preferences on every call,
	 * so the preferences remain the source of truth.
	 */
	private static String LastAKeyCallID = null;
	private static Timer LineScreenGetAKeyCallTimer = null; 
	private static Timer rstartGetMsg = null; // 后台收消息定时器
	/**
	 * Start time of the background timer; RestartGetMsgTask stops itself once two minutes have
	 * passed since this value.
	 */
	private static long rstartGetMsgBeginTime = 0;
	
	static{
		// Runs once at class load, so the application context must already exist when this class
		// is first touched.
		Context ctx = NaviAppCtx.getAppContext();
		if (preferencesHelper == null) {
		preferencesHelper = new PreferencesHelper(ctx);
		}
		LastAKeyCallID = null;
		LineScreenGetAKeyCallTimer = null; 
		rstartGetMsg = null;
		rstartGetMsgBeginTime = 0;
		LastrecivemsgID = new String();
		m_iRetryFetchMsgNum = 0 ;
	}
	/**
	 * Shows toasts on the instance's context. Only codes 10116 and 10118 produce a toast; any
	 * other code is ignored here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 使用Toast显示提示信息
			switch (msg.what) {
			case 10116:
				Toast.makeText(context,
						"网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 10118:
				Toast.makeText(context,
						"请确认是否有拨号权限!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	/**
	 * Each instance holds its own host and port, and SetAKeyCallurl can replace them before
	 * polling starts.
	 */
	public CldAKeyCall(Application application, Context context) {
		this.application = application;
		this.context = context;
        this.url = "203.0.113.40";
        this.port = 7000;
	}

	//检测一键通功能是否有效
	public static boolean CheckAKeyCallIsValid(){
		int Type = 16; // 服务开关类型：一键通业务状态
		int result = CldUserCenter.getInstance().getSvrSwitch(Type);
		// The switch counts as enabled for a result of 1 or -1; any other value disables the
		// feature.
		if(1 == result || -1 == result)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void  SetAKeyCallIsValid(boolean IsValid){
		AKeyCallIsValid = IsValid;
	}
	
	public static boolean GetAKeyCallIsValid(){
		return  AKeyCallIsValid;
	}
	
	public String GetBindCldphone(){
		CldUserDetail cldUserDetail =  new CldUserDetail(); 
		// Reads the phone number from the current login context, so a logged-in user detail must
		// be present.
		loginContext = KClanUCHelper.getInstance(application)
				.getLoginContext();
		return loginContext.userdetail.PhoneNumber;
	}
	
	public static  void SaveAKeyCalluserinfo(){
		// Writes the three account fields under the same keys the lazy getters read back.
		if(cldOKCUserInfo !=  null)
		{
			preferencesHelper.put("mMobile",cldOKCUserInfo.mMobile);
			preferencesHelper.put("mPassword",cldOKCUserInfo.mPassword);
			preferencesHelper.put("mUserName",cldOKCUserInfo.mUserName);
		}
	}
	
	public static  String GetmLastAKeyCallID()
	{
		// Returns "" rather than null when nothing is stored, so heartbeats carry an empty
		// Proxy_ID until a message ID is saved.
		LastAKeyCallID = preferencesHelper.getString("LastAKeyCallID",""); 
		return LastAKeyCallID;
	}
	
	public static  void SavemLastAKeyCallID(String sLastAKeyCallID)
	{
		// Null is ignored; an empty string is stored as given.
		if(sLastAKeyCallID !=  null)
		{
			preferencesHelper.put("LastAKeyCallID",sLastAKeyCallID);
		}
	}
	
	public static  String GetmPassword(){
		// Loads from preferences only while the cached field is null. Once it is filled, later
		// preference changes are not seen until cldOKCUserInfo is replaced.
		if(cldOKCUserInfo.mPassword == null)
		{
			cldOKCUserInfo.mPassword = preferencesHelper.getString("mPassword", ""); 
		}
		return cldOKCUserInfo.mPassword;
	}
	
	public static  String GetmUserName(){
		if(cldOKCUserInfo.mUserName == null)
		{
			cldOKCUserInfo.mUserName =preferencesHelper.getString("mUserName", "");
		}
		return cldOKCUserInfo.mUserName;
			
	}
	
	public static  String GetAKeyCallphonenumber(){
		if(cldOKCUserInfo.mMobile == null)
		{
			cldOKCUserInfo.mMobile = preferencesHelper.getString("mMobile", "");
		}
		return cldOKCUserInfo.mMobile;
			
	}
	
	public static  void ClearAKeyCallphonenumber(){
        // Clears only the stored values; fields already cached in cldOKCUserInfo keep their values
        // until that object is replaced.
        preferencesHelper.put("mMobile", "");
        preferencesHelper.put("mUserName", "");
		preferencesHelper.put("mPassword", "");
		preferencesHelper.put("LastAKeyCallID", "");
    }
	
	public static  String GetLastLoginUserName(){
		return preferencesHelper.getString("LastuserName", "");
    }
	
	public static  void ClearLastLoginUserName(){
		preferencesHelper.put("LastuserName", "");
    }
	
	public static  void SaveLastLoginUserName(String LastuserName){
		preferencesHelper.put("LastuserName", LastuserName);
    }
	
	public void SetAKeyCallurl(String url,int port){
		this.url = new String(); 
		this.url = url;
		this.port = port;
    }

	/**
	 * Writes the request, then returns the text of a single read of at most 1024 bytes, decoded
	 * with the default charset, so a longer reply is cut at that size. An immediate end of stream
	 * yields "", while an IOException or a null socket yields null.
	 */
	public  String ReciveDataBySendJsonString(String jsondata,Socket socket){
		  InputStream inputstream = null;
		  OutputStream outputstream = null;
		  OutputStreamWriter outputstreamwriter = null;
		  String SocketData = "";
		  BufferedWriter bufferedwriter = null;
		  if (socket != null)
		    {
		     try
		     {
		        inputstream = socket.getInputStream();
		        outputstream = socket.getOutputStream();
		        outputstreamwriter = new OutputStreamWriter(outputstream);
		        bufferedwriter = new BufferedWriter(outputstreamwriter);
		        bufferedwriter.write(jsondata);
		        bufferedwriter.flush();
		        byte[] buf = new byte[1024];
	            int count = inputstream.read(buf);
	            if (count != -1) {
	                String result = new String(buf, 0, count);
	                SocketData = result;
	            }
		        return SocketData;
		     } catch(UnknownHostException e){
		    	e.printStackTrace();
		    	 
		        }catch(IOException e_IOException){
		        	e_IOException.printStackTrace();
		        }finally
		     {
		    	 // The streams are closed only when all four were opened. Closing a socket's
		    	 // stream also closes the socket itself.
		    	 if(outputstream!= null&&outputstreamwriter!=null&&bufferedwriter!=null&&inputstream!=null) 
			        {   try {
			        	  outputstream.close();
			        	  outputstreamwriter.close();
					      bufferedwriter.close();
			        	  inputstream.close();
			          } catch (IOException e) {
					      e.printStackTrace();
			        }
			       }
		      }
		    }
		  return null;
	}
	
	
	public static void StopLineScreenGetAKeyCallTimer() { 
		// A cancelled Timer cannot be rescheduled, so the field is set to null and Start creates a
		// new Timer.
		if (LineScreenGetAKeyCallTimer != null) {
			LineScreenGetAKeyCallTimer.cancel();
			LineScreenGetAKeyCallTimer = null;
		}
	}
	
	public class LineScreenGetAKeyCallTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Each run makes a blocking network call on the timer thread. Only replies whose text
			// holds a Navigation action are passed on, with immediate (non-delayed) handling.
			String ReciveData = uploadHeartbeat();
			if(ReciveData!= null &&ReciveData.contains("\"Action\":\"Navigation\"")){
				HMIModeUtils.is_cld_akeycall = true;
				AkeyCallRoutePlan(ReciveData,0);
			}
		}
	}
	
	public void StartLineScreenGetAKeyCallTimer() {
		// Stopping first ensures only one polling timer exists. The first run comes after 10 s and
		// then every 10 s.
		StopLineScreenGetAKeyCallTimer();
		if (LineScreenGetAKeyCallTimer == null)
			LineScreenGetAKeyCallTimer = new Timer();
		LineScreenGetAKeyCallTimer.schedule(new LineScreenGetAKeyCallTask(), 10000,10000);
	}
				
				public class RestartGetMsgTask extends TimerTask {
					@Override
					public void run() {

						// With a 15 s period the task polls at 15, 30 … 105 s, and the run at 120
						// s stops the timer, so there are at most seven heartbeats.
						long CurrentTime = System.currentTimeMillis();
						if (CurrentTime
								- rstartGetMsgBeginTime >= 2 * 60 * 1000) {
							StopRestartGetMsgTimer();
							return;
						}
						String ReciveData = uploadHeartbeat();
						if(ReciveData!= null)
						{
							if (ReciveData.contains("\"Action\":\"Navigation\""))
							{
								StopRestartGetMsgTimer();
								HMIModeUtils.is_cld_akeycall = true;
								AkeyCallRoutePlan(ReciveData,1); // 最后一个参数1，表示延后处理
								return;
							}
						}else
						{
							// A null reply (offline, no host, or a network error) is reported with
							// code 10078. Non-null replies without a navigation action are
							// ignored.
							HFModesManager.sendMessage(
										null,
										10078,ReciveData,
										null);
						}
						
					}
				}
	public static void StopRestartGetMsgTimer() {
		if (rstartGetMsg != null) {
			rstartGetMsg.cancel();
			rstartGetMsg = null;
		}
	}
	public void StartRestartGetMsgTimer() {
		StopRestartGetMsgTimer();
		if(rstartGetMsg == null)
		{
			rstartGetMsg = new Timer();
		}
		rstartGetMsg.schedule(new RestartGetMsgTask(), 15000,15000);
		// The start time is recorded after scheduling. This is sound because the first run only
		// comes 15 s later.
		rstartGetMsgBeginTime = System.currentTimeMillis();
	}

	public  String uploadJsonString(String jsonstring) throws IOException {
        // Returns null without connecting when offline or when no host is set. Connect and read
        // each time out after 10 s, and a failed connect throws IOException to the caller.
        if (!NaviAppUtil.isNetConnected())
            return null;
        Socket socket = new Socket();
        if(url == null)
        	return null;
        SocketAddress socAddress = new InetSocketAddress(url, port);
        socket.connect(socAddress,10000);
        socket.setSoTimeout(10000);
        if(socket.getLocalAddress().getHostName() == null)
        {
        	Log.v("info","无法解析主机名");//取本地主机名
        } 
        String GetData = new String(); // 远程服务器返回的信息
		GetData = ReciveDataBySendJsonString(jsonstring,socket);
		if (GetData == null)
			return null;
		socket.close();
        return GetData;
    }
	
	
	public String getOtherMsgID(String ReciveData){
		// Handles Notice frames: the JSON between "|||" and "<<<" is parsed, and a non-empty
		// Proxy_ID is saved as the last message ID and returned. An empty ID is only logged; both
		// that case and a parse error return null.
		if(ReciveData.contains("\"Action\":\"Notice\"")&&ReciveData.contains("Proxy_ID"))
		{
			  int SpecialStrindex1 = ReciveData.indexOf("|||");
			  int SpecialStrindex2 = ReciveData.indexOf("<<<");
			  System.out.println(ReciveData);
			  String ReciveDataremoveUnuseChar = ReciveData.substring(SpecialStrindex1+3, SpecialStrindex2);
			  try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(ReciveDataremoveUnuseChar);
					String msgID = jsonObject.getString("Proxy_ID");//获取消息ID
					if(msgID != null && msgID.length() > 0){
					    LastrecivemsgID = msgID;
					    SavemLastAKeyCallID(LastrecivemsgID);
	                    return 	msgID;
					}else
					{
						CldLog.Logd(cldakeycalllogFile,null,"收到天气信息"+msgID,true);
					}
			       } catch (JSONException e) {
					e.printStackTrace();
		
			}
			  
		}
		return null;
	}
	
	public  String uploadHeartbeat() {
		String HeartbeatJsonString;
		// Counts every heartbeat attempt, including failed ones, until resetRetryFetchMsgNum sets
		// it back to zero.
		m_iRetryFetchMsgNum ++ ;
		 HPSysEnv sysEnv = ((NaviApplication) application).getSysEnv();
		 HPLocAPI pLocApi = sysEnv.getLocAPI();
		 HPLocAPI.HPLocCurrentPosition locCurrentPositionp = pLocApi.getCurrentPosition();
		 pLocApi.getCurrentPosition(locCurrentPositionp, null);
		 HPDefine.HPLongResult out_lon = new HPDefine.HPLongResult();
		 HPDefine.HPLongResult out_lat = new HPDefine.HPLongResult();
		 HPMapView pMapView = sysEnv.getMapView();
		 // The map view turns the navigation position into integer longitude and latitude. For
		 // example, 414000000 / 3600000.0 = 115.0, which is then formatted as "115.000000".
		 pMapView.naviToMap((int)locCurrentPositionp.getPosition().getX(),(int)locCurrentPositionp.getPosition().getY(),out_lon,out_lat);
		 double x = out_lon.getData()/3600000.0;
		 double y = out_lat.getData()/3600000.0;
		     // Direction, Speed and Cellular are fixed text; only the user name, the two
		     // coordinates and the last Proxy_ID change between heartbeats.
		     HeartbeatJsonString =
			        ">>>0174|||{\"User_ID\":\"%s\",\"GIS\":{\"Longitude\":\"%.6f\",\"Latitude\":\"%.6f\",\"Direction\":\"110\",\"Speed\":\"0\"},\"Cellular\":[\"2539\",\"F6DF\",\"\"],\"Proxy_ID\":\"%s\",\"Version\":\"APS-HH1.01\"}<<<";
			     String HeartbeatJsonStringFormat = String.format(HeartbeatJsonString,GetmUserName(),x,y,GetmLastAKeyCallID());
			  
			    try {
			    	String ReciveData = uploadJsonString(HeartbeatJsonStringFormat);
			    	if(ReciveData != null)
			    	{
			    		// Removing every space lets later checks such as
			    		// contains("\"Action\":\"Navigation\"") match whatever the server's
			    		// spacing. Spaces inside destination names are removed as well.
			    		return ReciveData.trim().replaceAll(" ", "");
			    	}
				} catch (IOException e) {
					e.printStackTrace();
			}
		 return null; 
	
	}
	
	/**
	 * Compares the reply's Proxy_ID with the stored one and returns 1 when they are equal.
	 * Otherwise it saves the new ID and returns 0, so a second call for the same message reports
	 * 1. Returns -1 on invalid JSON or a missing Proxy_ID, since getString throws.
	 */
	public int CheckReciveDataIsDealed(String ReciveDataJson)
	{
		JSONObject jsonObject;
		int ISDealed = -1; // -1 解析出错， 1： 信息已处理过 0： 信息未被处理
		try {
			jsonObject = new JSONObject(ReciveDataJson);
			String msgID = jsonObject.getString("Proxy_ID");//获取消息ID
			//读一次  把值赋值给LastrecivemsgID
			LastrecivemsgID = GetmLastAKeyCallID();
			if( msgID != null ){
			   if(msgID.equals(LastrecivemsgID)){
                    return 	1;
			   }else{
				   LastrecivemsgID = msgID;
				   SavemLastAKeyCallID(LastrecivemsgID);
				   return 0 ;
			   }
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		  }
			return ISDealed;
	}
	
	//返回码: 0 收到导航信息  -1：无新消息  -2：JSON解析异常  -3：未知操作类型
	public  int CheckReciveDataType(String ReciveDataJson)
	{
		JSONObject jsonObject;
		int dataType = -1;
		try {
			// A missing Action key also throws JSONException and gives -2.
			jsonObject = new JSONObject(ReciveDataJson);
			if(jsonObject.getString("Action").equals("Navigation"))
			{
				dataType = 0;
			}else if(jsonObject.getString("Action").equals("Null"))
			{
				dataType = -1;
			}else
			{
				dataType = -3;
				CldLog.Logd(cldakeycalllogFile,null,"Action_unkown"+ReciveDataJson,true);
			}
				
		} catch (JSONException e) {
			dataType = -2;
			e.printStackTrace();
		  }
		return  dataType;
	}
	
	
	static String LastrecivemsgID = new String(); //上次收到的消息ID（通过Proxy_ID来区分消息）
	private static int m_iRetryFetchMsgNum = 0 ;
	/**
	 * Holds the coordinate strings and name exactly as the server sent them, with no numeric
	 * validation.
	 */
	public class PointInfo{
		public String Latitude;
		public  String Longitude;
		public String Name;
	}
	public class AkeycallNavigationMsg{
		public  String Proxy_ID;
        public int NavigationMode;
        public PointInfo EndPoint = new PointInfo();
        public PointInfo RoutePoint = new PointInfo();
        public PointInfo AvoidPoint = new PointInfo();
        public PointInfo StartPoint = new PointInfo();
	}
	//返回null:表示没有找到Point字段或解析失败
	public AkeycallNavigationMsg AkeycallNavigationMsgProc(String ReciveDataJson){
		AkeycallNavigationMsg addressMsg = new AkeycallNavigationMsg();
		JSONObject jsonObject2;
		try {
			// A quick text check before parsing: all four keys must appear somewhere in the text,
			// even if nested.
			if(!ReciveDataJson.contains("NavigationMode")||!ReciveDataJson.contains("EndPoint")||!ReciveDataJson.contains("RoutePoint")||!ReciveDataJson.contains("StartPoint"))
			{
				CldLog.Logd(cldakeycalllogFile,null,"No_Point"+ReciveDataJson,true);
				return null;
			}
			jsonObject2 = new JSONObject(ReciveDataJson);
			addressMsg.Proxy_ID = jsonObject2.getString("Proxy_ID");
			// getInt accepts either a JSON number or a numeric string.
			addressMsg.NavigationMode = jsonObject2.getInt("NavigationMode");
			// getString returns the nested object's JSON text, which is key-checked and then
			// parsed again; any missing key returns null.
			final String EndPointStr = jsonObject2.getString("EndPoint");
			if(!EndPointStr.contains("Latitude")||!EndPointStr.contains("Longitude")||!EndPointStr.contains("Name"))
			{
				return null;
			}
			JSONObject EndPointJsonObject = new JSONObject(EndPointStr);
			addressMsg.EndPoint.Latitude = EndPointJsonObject.getString("Latitude");
			addressMsg.EndPoint.Longitude = EndPointJsonObject.getString("Longitude");
			addressMsg.EndPoint.Name = EndPointJsonObject.getString("Name");
			final String RoutePointStr = jsonObject2.getString("RoutePoint");
			if(!RoutePointStr.contains("Latitude")||!RoutePointStr.contains("Longitude")||!RoutePointStr.contains("Name"))
			{
				return null;
			}
			JSONObject RoutePointJsonObject = new JSONObject(RoutePointStr);
			addressMsg.RoutePoint.Latitude = RoutePointJsonObject.getString("Latitude");
			addressMsg.RoutePoint.Longitude = RoutePointJsonObject.getString("Longitude");
			addressMsg.RoutePoint.Name = RoutePointJsonObject.getString("Name");
			final String StartPointStr = jsonObject2.getString("StartPoint");
			if(!StartPointStr.contains("Latitude")||!StartPointStr.contains("Longitude")||!StartPointStr.contains("Name"))
			{
				return null;
			}
			JSONObject StartPointJsonObject = new JSONObject(StartPointStr);
			addressMsg.StartPoint.Latitude = StartPointJsonObject.getString("Latitude");
			addressMsg.StartPoint.Longitude = StartPointJsonObject.getString("Longitude");
			addressMsg.StartPoint.Name = StartPointJsonObject.getString("Name");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} 
		return addressMsg;
	}
	
	
	public static CldOKCUserInfo InitCldOKCUserInfo(){
		// Replaces the cached object with the user center's copy, discarding any values loaded
		// lazily from preferences.
		cldOKCUserInfo = CldUserCenter.getInstance().getOKCUserInfo();
		return cldOKCUserInfo;
	}
	public static int registerOKC(String Mobile , String AuthCode){
		cldOKCUserInfo = CldUserCenter.getInstance().registerOKC(Mobile, AuthCode);
		// Returns the server status from the user center, or 0 when registration returned no
		// object.
		return cldOKCUserInfo != null ? cldOKCUserInfo.mSvrStatus: 0;
	}
	
	public static int getRetryFetchMsgNum(){
		return m_iRetryFetchMsgNum;
	}
	
	public static  void resetRetryFetchMsgNum(){
		m_iRetryFetchMsgNum = 0 ;
	}
	
	
	
	public static void onAkeyCallClicked(Context context,HFModeFragment mode,HMIModeUtils.OnAlertSelectId dialogClickListener){
		 boolean isuserLogined = false;  // 用户是否已经登录成功
	     boolean isuserLoging = false;
	     // Both states are read once, and a logged-in user takes priority over a login in
	     // progress.
	     isuserLogined =	KClanUCHelper.getInstance(mode.getApplication()).isUserLogined(); 
	     isuserLoging =	KClanUCHelper.getInstance(mode.getApplication()).isLogining();
		if(isuserLogined)//	已经登录
		{
			if(cld_user_AKeyCallinfo_init == false){
				Toast.makeText(NaviAppCtx.getAppContext(), "一键通信息初始化中，请稍候...",
						Toast.LENGTH_SHORT).show();
			} else{
				if(GetAKeyCallIsValid() == false)
				{
					CldCustomDialogUtil.showDialog(context,69,dialogClickListener);
				}else
				{
					String phonenumber = GetAKeyCallphonenumber();
					// Exactly 11 characters counts as a bound number. Anything else, including "",
					// opens mode C2 so the user can bind a number.
					if(phonenumber !=null && phonenumber.length() == 11)
					{
						// 已有绑定手机号，弹出呼叫对话框
				    	CldCustomDialogUtil.showDialog(context,66,dialogClickListener);
					}else
					{
						CM_Mode_A1.closeSolidMenu();
						Intent intent = new Intent();	
						intent.setClass(context, CM_Mode_C2.class);
						HFModesManager.createMode(intent);
					}
				}
			}
			
		}else if(isuserLoging)
		{
			Toast.makeText(NaviAppCtx.getAppContext(),
					"正在登录中，请稍候...", Toast.LENGTH_SHORT).show();
		}
		else if (isuserLogined==false) {
			Toast.makeText(NaviAppCtx.getAppContext(), "您还未登录，请先登录!",
					Toast.LENGTH_SHORT).show();
			CM_Mode_A1.closeSolidMenu();
			Intent intent = new Intent(context, CM_Mode_M23.class);
			// Marks the login screen as opened from this button.
			intent.putExtra("cldAKeyCallButtonLogin", "cldAKeyCallButtonLogin");
		
			HFModesManager.createMode(intent,
					0);
		}
  }
	
	public	void  BeginAKeyCallThread(Context context,HFModeFragment mode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				  // Looper.prepare lets Handlers be created on this worker thread. Looper.loop at
				  // the end then blocks the thread to process queued messages.
				  Looper.prepare();
				  // A new instance does the polling, while error toasts go through this instance's
				  // mHandler and context.
				  CldAKeyCall cldAKeyCall = new  CldAKeyCall(mode.getApplication(),context);
				  cldAKeyCall.SetAKeyCallurl("203.0.113.40",7000);
				  String User_ID = GetmUserName();
		          // An empty stored user name ends the thread at once with only a log line.
		          if(User_ID.length() > 0)
		           {
					   HFModesManager.showProgress("正在接收消息,请稍候...");
					    try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
				       int getNetStatus = 0; 
					   // Waits for the network: each offline check from 0 to 3 sleeps 1 s, and if
					   // the fifth check still finds it offline, the progress is cancelled and
					   // code 10116 shows the network toast, about 4 s in total.
					   for ( getNetStatus = 0; getNetStatus < 5 && NaviAppUtil.isNetConnected()== false ; getNetStatus++)
					   {
						   if(4 == getNetStatus)
						   {
                               HFModesManager.cancelProgress();
                               mHandler.sendEmptyMessage(10116);
                               return;
						   }
						   try {
							Thread.sleep(1000);
							} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					  }
			        //调用网络接口查询是否收到目的地址， 失败重试3次
				      String ReciveData = null;
				      // Up to four heartbeats. A reply with Action Null waits 2 s and retries, and
				      // anything else, including null, stops the loop. The last non-null reply,
				      // even a Null one, goes to AkeyCallRoutePlan, which then sends 10076.
				      for(int i = 0 ;i<=3;i++)
				      {
				    	  ReciveData = cldAKeyCall.uploadHeartbeat();
				    	  if(ReciveData!= null&&(ReciveData.contains("\"Action\":\"Null\""))){
				    		  try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				    	  }else
				    	  {
				    		  break;
				    	  }
				      }
				      HFModesManager.closeProgress();
				      if(ReciveData != null)
			    	   {
				    	  AkeyCallRoutePlan(ReciveData,0); //路径规划 将处理该消息
				    	  
			    	   }else
			    	   {
			    		   HFModesManager.sendMessage(null,
									 10076,0,
									 null);
			    	   }
				      Looper.loop();
		           }else
		           {
					  Log.v("====yijianhu===", "---------用户账户名为空----");
				   }
			}
}).start();
}
	
	public void  CallToHDSC(HFModeFragment mode,Context context){
		//停止后台收消息的timer
		StopRestartGetMsgTimer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HFModesManager.showProgress("正在建立与服务中心的连接...");
			       String ReciveData = null;
			       // Up to three heartbeats, stopping at the first non-null reply.
			       for(int i = 0 ;i<3;i++)
				      {
				    	   ReciveData = uploadHeartbeat();
				    	  if(ReciveData == null)
				    	  {
				    		  continue;
				    	  }else
				    	  {
				    		  break;
				    	  }
				      }
				      HFModesManager.closeProgress();
				   if(ReciveData ==  null )
				   {
					    mHandler.sendEmptyMessage(10116);
					   
				   }else
				   {
					    if(ReciveData.contains(">>>") && ReciveData.contains("|||") && ReciveData.contains("<<<"))
					    {
							  int SpecialStrindex1 = ReciveData.indexOf("|||");
							  int SpecialStrindex2 = ReciveData.indexOf("<<<");
							  System.out.println(ReciveData);
							  String ReciveDataremoveUnuseChar = ReciveData.substring(SpecialStrindex1+3, SpecialStrindex2);
			                  ReciveDataremoveUnuseChar.trim();
			              if(ReciveData.contains("Proxy_ID"))
			            	 {
			            	    // Saves the message's Proxy_ID as handled before dialling, so a
			            	    // later AkeyCallRoutePlan for the same message skips it. The
			            	    // returned status itself is not used.
			            	    int	ISDealed = CheckReciveDataIsDealed(ReciveDataremoveUnuseChar);
			            	 }
			              try{
			            	// 拨打
			            	    Uri uri=Uri.parse("tel:075500000000");
			            	    Intent intent=new Intent(Intent.ACTION_CALL,uri);
			            	    // ACTION_CALL dials directly and needs call permission. Any
			            	    // failure shows the permission toast through code 10118 and ends
			            	    // the thread.
			            	    context.startActivity(intent);
			              }catch (Exception e) {
							  e.printStackTrace();
							  mHandler.sendEmptyMessage(10118);
							  return;
			               }
							try {
								Thread.sleep(2*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				             // After a 2 s pause both flags are set and code 10115 is posted to
				             // mHandler.
				             HMIModeUtils.is_cld_akeycall = true;
				             HMIModeUtils.is_cld_akeycall_returnA1 = true;
		    		         mHandler.sendEmptyMessage(10115);
					        
					    }
					    else
					    {
					    	CldLog.Logd(cldakeycalllogFile,null,"No_SpecialChar"+ReciveData,true);
					    }
				   }
			     }
			}).start();
	}
	

	//处理服务器下发的目的地消息，并通知界面进行路径规划
	public void  AkeyCallRoutePlan(String ReciveData,int isDelayDealWithMsg){
		  HPSysEnv mSysEnv = NaviAppCtx.getHPSysEnv();

		  Log.d("----------", "--------  "+ReciveData);
		  // The reply must still contain the full ">>>", "|||" and "<<<" frame; otherwise it is
		  // only logged.
		  if(ReciveData.contains(">>>") && ReciveData.contains("|||") && ReciveData.contains("<<<"))
		  {
			  int SpecialStrindex1 = ReciveData.indexOf("|||");
			  int SpecialStrindex2 = ReciveData.indexOf("<<<");
			  System.out.println(ReciveData);
			  String ReciveDataremoveUnuseChar = ReciveData.substring(SpecialStrindex1+3, SpecialStrindex2);
              ReciveDataremoveUnuseChar.trim();
		      // 不含Proxy_ID或消息未被处理过时才处理
		      if(!ReciveData.contains("Proxy_ID") || CheckReciveDataIsDealed(ReciveDataremoveUnuseChar)==0)
		       {
			         if(!ReciveData.contains("Action"))
			         {
							CldLog.Logd(cldakeycalllogFile,null,"No_Action"+ReciveData,true);
			         }else
			         {
							int Type = CheckReciveDataType(ReciveDataremoveUnuseChar);
							switch(Type){
							case 0:
								  AkeycallNavigationMsg akeycallNavigationMsg = AkeycallNavigationMsgProc(ReciveDataremoveUnuseChar);
								  if(akeycallNavigationMsg != null)
								  {
									  HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		  		                      // The server's latitude and longitude strings are parsed
		  		                      // here; a non-numeric value throws NumberFormatException out
		  		                      // of this method.
		  		                      double dy = Double.parseDouble(akeycallNavigationMsg.EndPoint.Latitude);
		  		                      double dx = Double.parseDouble(akeycallNavigationMsg.EndPoint.Longitude);
		  		                      JiamiJingWeiDu BD09 = new JiamiJingWeiDu(dx,dy);
		  		                      JiamiJingWeiDu GCJ02 = new  JiamiJingWeiDu();
		  		                      GCJ02 = CoordinateConverter.bd_decrypt(BD09);
		  		                      // An empty kcode means the conversion failed, and the
		  		                      // message is then dropped without notice.
		  		                      String destinationKcode = CldAppUtilJni.convert2kcode(GCJ02.gg_lon,GCJ02.gg_lat ,50,2);
		  		                      Log.d("----------", "--------  "+destinationKcode);
		  		                      if(!TextUtils.isEmpty(destinationKcode))
		  		                      {
		  		                    	  HPDefine.HPWPoint kPoint = mSysEnv.getCommonAPI()
		  		                    	    		.kCodeToWorld(destinationKcode);
		  		                    	 //存储至消息列表中
		  		                    	CldMyNewsgroup.RouteNewsinfo routeNewsinfo = new CldMyNewsgroup.RouteNewsinfo();
		  		                    	routeNewsinfo.EndPoint_lx = kPoint.getX();
		  		                    	routeNewsinfo.EndPoint_ly = kPoint.getY();
		  		                    	routeNewsinfo.NavigationMode = akeycallNavigationMsg.NavigationMode;
		  		                    	routeNewsinfo.EndPoint_name = akeycallNavigationMsg.EndPoint.Name;
		  		                    	routeNewsinfo.saveTime = System.currentTimeMillis();
		  		                    	routeNewsinfo.whereComefrom = "来自一键通";
		  		                    	// The newest entry goes first, and the loop removes index
		  		                    	// 100 until at most 100 entries remain; for example, 101
		  		                    	// entries leads to one removal. The list is then written
		  		                    	// to file.
		  		                    	CldMyRouteNews.GetWholeNewsList().add(0, routeNewsinfo);
		  		                    	 while(CldMyRouteNews.GetWholeNewsList().size()>100)
		  		                    	 {
		  		                    		 CldMyRouteNews.GetWholeNewsList().remove(100);
		  		                    	 }
		  		                    	CldMyRouteNews.WriteMyHoleNewsToFile();
		  		                    	
		  		                       String curModeName = HFModesManager.getCurrentMode().getName();
		  		                       // Outside modes A1 and B1 only the voice prompt plays and
		  		                       // the akeycall flag is cleared. The UI is notified only
		  		                       // when one of those two modes is current.
		  		                       if(!curModeName.equals("A1") && !curModeName.equals("B1"))
		  		                        {
		  		                    	HMIModeUtils.is_cld_akeycall = false;
		  		                    	HMIModeUtils.voicePlay(new String[] {
		    	    								"收到目的地," + routeNewsinfo.EndPoint_name },
		    	    								1,
		    	    								0);
		  		                        }else
			  		                    {
		  		                    	HMIModeUtils.voicePlay(new String[] {
		    	    								"收到目的地," + routeNewsinfo.EndPoint_name },
		    	    								1, 0);
			  		                    
		  		                    	//等待语音播报后再通知界面
		  		                    	try {
		  									// Waiting 1 s lets the voice prompt start before the
		  									// UI reacts.
		  									Thread.sleep(1000);
		  								} catch (InterruptedException e) {
		  									e.printStackTrace();
		  								}
		  		                    	// Code 10077 is used for delayed handling from the
		  		                    	// background timer, and 10079 for immediate handling.
		  		                    	if(isDelayDealWithMsg == 1)
		  		                    	{
		   	                              HFModesManager.sendMessage(
		  		                                  null,
		  		                                  10077,ReciveData,
		  		                                  null);
		  		                       }
		  		                       else
		  		                       {
		  		                    	   HFModesManager.sendMessage(
																  null,
																  10079,ReciveData,
																  null);
		  		                       }
		  		                        }
		  		                     }
								  }
								  break;
							case -1:
								   // No new message: only the immediate path reports 10076, while
								   // the background timer stays silent.
								   if(isDelayDealWithMsg == 0)
								   {
									    HFModesManager.sendMessage(
                                            null,
                                            10076,0,
                                            null);
								   }
							         break;
							case -2:
								  CldLog.Logd(cldakeycalllogFile,null,"CheckReciveDataType json exception",true);
								  System.out.println(ReciveDataremoveUnuseChar);
								break;
							}
			           }
		      }
	      }else
	      {
	    	   CldLog.Logd(cldakeycalllogFile,null,"No_SpecialChar"+ReciveData,true);
	      }
	}


	public static void sendAKeyCallCurData(Context context){
		// Uses the newest saved destination. Nothing is sent when the list is empty or the Wi-Fi
		// AP link is not connected.
		if(CldMyRouteNews.GetWholeNewsList().size() > 0)
		{
	    	 CldMyNewsgroup.RouteNewsinfo routeNewsinfo = CldMyRouteNews.GetWholeNewsList().get(0);
			 HPCommonAPI commonapi = NaviAppCtx.getHPSysEnv().getCommonAPI();
		     HPDefine.HPWPoint point = new HPDefine.HPWPoint();
		     point.setX(routeNewsinfo.EndPoint_lx);
		     point.setY(routeNewsinfo.EndPoint_ly);
		     String destiNationKCodeStr = commonapi.worldToKCode(point);
		      if(WifiApOp.isConnected()) 
		     {
			         ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
			         poi.name = routeNewsinfo.EndPoint_name;
			         poi.kcode = destiNationKCodeStr;
			         poi.addr = " ";
			         // selType is NavigationMode plus one; for example, mode 0 sends 1.
			         poi.selType = routeNewsinfo.NavigationMode+1;
			         Hotline_ap.getInstance().sendConnectedMessage(poi,context);
			  } 
		   }
	 }
	
	//经纬度坐标
	public static class JiamiJingWeiDu {
		public double gg_lon;
		public double gg_lat;
		JiamiJingWeiDu()
		{
			this.gg_lon = 0.0;
			this.gg_lat = 0.0;
		}
		
		JiamiJingWeiDu(double gg_lon, double gg_lat)
		{
			this.gg_lon = gg_lon;
			this.gg_lat = gg_lat;
		}
	}
	
	//经纬度坐标偏移转换
	public static class CoordinateConverter {
		/**
		 * Converts the point to polar form, adds small sine and cosine corrections to the radius
		 * and angle, then adds 0.0065 and 0.006. For example, (0, 0) gives z = 0, so the result is
		 * (0.0065, 0.006).
		 */
		public static  JiamiJingWeiDu bd_encrypt(JiamiJingWeiDu BD_09)
		{
			double x = BD_09.gg_lon, y = BD_09.gg_lat;
			  double pi = Math.PI;
			  double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
			  double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
			  JiamiJingWeiDu gcj02 = new JiamiJingWeiDu();
			  gcj02.gg_lon = z * Math.cos(theta) + 0.0065;
			  gcj02.gg_lat = z * Math.sin(theta) + 0.006;
			  return gcj02;
		}
		
		/**
		 * Subtracts the 0.0065 and 0.006 offsets first, then removes the corrections,
		 * approximately undoing bd_encrypt. For example, (0.0065, 0.006) becomes x = y = 0, so z =
		 * 0 and the result is (0, 0).
		 */
		public static JiamiJingWeiDu bd_decrypt(JiamiJingWeiDu gcj02)
		{
			double x = gcj02.gg_lon - 0.0065, y = gcj02.gg_lat - 0.006;
			  double pi = Math.PI;
			  double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
			  double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
			  JiamiJingWeiDu BD_09 = new JiamiJingWeiDu();
			  BD_09.gg_lon = z * Math.cos(theta);
			  BD_09.gg_lat = z * Math.sin(theta);
			  return BD_09;
		}
	}
	
}
