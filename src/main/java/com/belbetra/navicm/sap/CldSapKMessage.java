/*
 * Builds signed requests for a terminal-message service and turns its JSON replies into
 * CldSapKMParm objects. Each call joins its parameters as key=value pairs in alphabetical key
 * order and adds a key suffix. CldSapUtil.MD5 hashes that string into a sign. The request goes out
 * as a GET query or a JSON POST through CldSapUtil, and the reply's "errcode" becomes the int
 * result. The shared singleton holds keyCode and maxlength. Every signed call except the
 * recShareMsg overload that takes its own key reads keyCode, so initKeyCode() or setKeyCode must
 * run first. Download calls pass the reply's "data" array to parseMsg, which appends to the
 * caller's list.
 */
package com.belbetra.navicm.sap;

import android.util.Log;

import com.belbetra.navicm.sap.bean.CldSapKMParm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息类管理类,请使用单例对象
 * 
 */
public class CldSapKMessage {
	/**
	 * The one shared instance, created on the first getInstance call; keyCode and maxlength live
	 * on it, so every caller sees the same key and the same last maxlength.
	 */
	private static CldSapKMessage cldSapKMessage;
	/**
	 * The four constants below go into every request and every signature string; changing one
	 * changes both the query and the hash.
	 */
	private final int APIVER=1;
	private final int RSCHARSET=1;
	private final int RSFORMAT=1;
	private final int UMSAVER=2;
	/**
	 * Empty until initKeyCode() receives a "code" or setKeyCode is called; every signature built
	 * from the field runs it through CldSapUtil.decodeKey before hashing.
	 */
	private String keyCode="";
	/**
	 * Written only by recLastestMsgHitory (when its reply has "maxlength") and by setMaxlength, so
	 * it keeps its old value when a reply lacks the key.
	 */
	private int maxlength=0;
	/**
	 * Private so instances come only from getInstance.
	 */
	private CldSapKMessage()
	{
		
	}
	/**
	 * 获取消息管理单例对象
	 * @return 返回消息管理类单例对象
	 */
	public static CldSapKMessage getInstance(){
		// Created on first use and reused afterwards, which is what lets a key fetched once serve
		// all later calls.
		if(cldSapKMessage==null)
		{
			cldSapKMessage=new CldSapKMessage();
		}
		return cldSapKMessage;
	}
	/**
	 * 初始化获取消息秘钥
	 * @return 是否获取成功 0：获取成功  其它：失败
	 */
	public int initKeyCode() {

		// 签名串末尾为固定的签名密钥
		String md5Source ="apiver=" + APIVER + "&"
				+ "rscharset=" + RSCHARSET + "&"
				+ "rsformat=" + RSFORMAT + "&"
				+ "umsaver=" + UMSAVER
				+ "YOUR_KMESSAGE_SIGN_KEY";
		// The fixed suffix is part of the hashed text only; the URL below carries the sign but
		// never the suffix itself.
		String sign = CldSapUtil.MD5(md5Source);

		StringBuilder sbrUrl = new StringBuilder();
		// Query keys follow the same alphabetical order as the hash source, with sign placed
		// between rsformat and umsaver, e.g. "...rsformat=1&sign=<hash>&umsaver=2"; the position
		// of sign in the URL does not affect the hash.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_get_code.php?")
		.append("apiver=").append(APIVER).append("&")
		.append("rscharset=").append(RSCHARSET).append("&")
		.append("rsformat=").append(RSFORMAT).append("&")
		.append("sign=").append(sign).append("&")
		.append("umsaver=").append(UMSAVER);
		// Built once so the same string is logged and requested.
		String strUrl = sbrUrl.toString();
		Log.i("strUrl", strUrl);
		// Stays -1 when the request returns null or the reply has no "errcode", so a reply with a
		// code but no errcode still reports failure.
		int errCode = -1;
		// A GET request; a null result skips parsing and keeps the -1 result.
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) 
				{
					if(jsonObject.has("code"))
					{
						// Stored before errcode is read, so a reply carrying both "code" and a
						// nonzero errcode still replaces keyCode.
						keyCode=jsonObject.getString("code");
					}
					if(jsonObject.has("errcode"))
					{
						// Read as a string and parsed, so both numeric and quoted-numeric errcode
						// values work; anything else throws and lands in the catch below.
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_initKMKey");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_initKMKey"); 
					}
				}
			} catch (Exception e) {
				// Any parse failure ends as -1; keyCode may already have been replaced if "code"
				// was read before the failure.
				e.printStackTrace();
				errCode=-1;
			}
		}
		
		// 0 means the server reported success; the fetched key is then in keyCode for every later
		// signed call.
		return errCode;
	}
	/**
	 * 初始化获取消息秘钥
	 * @param naviSvrMsg 消息服务地址
	 * @return 获取结果 非空：密钥  空：失败
	 */
	public String initKeyCode(String naviSvrMsg){
		// 签名串末尾为固定的签名密钥
		String md5Source ="apiver=" + APIVER + "&"
				+ "rscharset=" + RSCHARSET + "&"
				+ "rsformat=" + RSFORMAT + "&"
				+ "umsaver=" + UMSAVER
				+ "YOUR_KMESSAGE_SIGN_KEY";
		// Same signature source and suffix as initKeyCode(), so both overloads send an identical
		// request apart from the base address.
		String sign = CldSapUtil.MD5(md5Source);

		StringBuilder sbrUrl = new StringBuilder();
		// The base address comes from the caller instead of CldSapUtil.getNaviSvrMsg(), and the
		// result is only returned, never written to the keyCode field; pass it to setKeyCode or to
		// the recShareMsg overload that takes a key.
		sbrUrl.append(naviSvrMsg).append("kmessage_get_code.php?")
		.append("apiver=").append(APIVER).append("&")
		.append("rscharset=").append(RSCHARSET).append("&")
		.append("rsformat=").append(RSFORMAT).append("&")
		.append("sign=").append(sign).append("&")
		.append("umsaver=").append(UMSAVER);
		String strUrl = sbrUrl.toString();
		Log.i("strUrl", strUrl);
		// Local result; this overload leaves the singleton's state untouched.
		String key="";
		// Starts at -1 so a missing reply or a reply without "errcode" counts as failure.
		int errCode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) 
				{
					if(jsonObject.has("code"))
					{
						// Taken before errcode is checked; the check below discards it unless
						// errcode is 0.
						key=jsonObject.getString("code");
					}
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_initKMKey");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_initKMKey");
					}
				}
			} catch (Exception e) {
				// Malformed JSON or a non-numeric errcode forces -1, which the check below turns
				// into an empty key.
				e.printStackTrace();
				errCode=-1;
			}
		}
		// Any errcode other than 0, including the -1 default, blanks the key, so an empty return
		// always means failure even if "code" was present.
		if(0!=errCode)
		{
			key="";
		}
		return key;
	}
	/**
	 * SAP同步创建发送终端消息，传入对应的参数
	 * @param uniqueids 发送端唯一标识
	 * @param parm 返回创建参数信息类 CldSapKMParm
	 * @return 是否成功创建并发送消息  0：成功  其它：失败
	 */
	public int sendShareMsg(long kuid,long duid,int messagetype,int module,CldSapKMParm parm,String title,String endtime,int bussinessid,String session,int appid,String apptype,String uniqueids)
	{
		// Step one: createCldMsg posts the message and, on success, writes the server's messageid
		// into parm.
		int errCode=createCldMsg(kuid, duid, messagetype, module, parm, title, endtime, bussinessid, session, appid,apptype);
		// Only a created message is sent; if creation fails, its code (e.g. -1 or -101) is
		// returned and no send request is made.
		if(errCode==0)
		{
			// Reads the messageid that createCldMsg just stored, e.g. a reply with messageid "42"
			// makes this send message 42; if the reply lacked messageid, whatever parm held before
			// is sent.
			errCode=sendCldMsg(parm.getMessageId(), duid, uniqueids, messagetype, kuid,bussinessid,session,appid);
		}
		return errCode;
	}
	/**
	 * 创建终端消息，传入对应的参数
	 * @param kuid K友ID号
	 * @param duid 设备ID号
	 * @param messagetype 消息类型
	 * @param module 模块号
	 * @param parm 终端消息的具体内容参数
	 * @param title 对终端消息内容信息的简短描述
	 * @param endtime 消息的有效期
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用标识
	 * @param apptype 消息来源渠道
	 * @return 是否成功创建 0：成功 其它：失败
	 */
	private int createCldMsg(long kuid,long duid,int messagetype,int module,CldSapKMParm parm,String title,String endtime,int bussinessid,String session,int appid,String apptype)
	{
		// Also the result for any messagetype other than 11 or 12, which falls through the switch
		// without sending anything.
		int errCode=-1;
		// Type 11 reads parm.getPoiMsg() and type 12 reads parm.getRouteMsg(), so parm must carry
		// the matching part for the type given.
		switch(messagetype){
		case 11:
			// Keys are in alphabetical order; endtime and title are joined through
			// CldSapUtil.isStrParmRequest, and name and poi enter the hash unencoded while the
			// body below sends them URL-encoded.
			String md5Source =
				"apiver=" + APIVER + "&"
				+ "appid=" + appid + "&"
				+ "apptype=" + apptype + "&"
				+ "bussinessid=" + bussinessid + "&"
				+ "duid=" + duid
				+ CldSapUtil.isStrParmRequest("&endtime=",endtime)
				+ "&kuid=" + kuid + "&"
				+ "messagetype=" + messagetype + "&"
				+ "module=" + module + "&"
				+ "name=" + parm.getPoiMsg().getName() + "&"
				+ "poi=" + parm.getPoiMsg().getPoi() + "&"
				+ "rscharset=" + RSCHARSET + "&"
				+ "rsformat=" + RSFORMAT + "&"
				+ "session=" + session
				+ CldSapUtil.isStrParmRequest("&title=",title)
				+ "&umsaver=" + UMSAVER
				+ CldSapUtil.decodeKey(keyCode);

			// The sign covers the raw values plus the decoded keyCode, so initKeyCode must have
			// filled keyCode for the server to accept it.
			String sign = CldSapUtil.MD5(md5Source);

			StringBuilder sbrUrl = new StringBuilder();
			// No query string here; every parameter travels in the POST body built below.
			sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_create_terminal_message.php");

			String strUrl = sbrUrl.toString();
			Log.i("strUrl", strUrl);
			
			// The body holds the same values as the hash source; the order of keys in the JSON
			// object does not matter because the sign was computed from md5Source.
			JSONObject objAll = new JSONObject();
			try {
				objAll.put("apiver", APIVER);
				objAll.put("appid", appid);
				objAll.put("apptype", apptype);
				objAll.put("bussinessid", bussinessid);
				// duid and kuid go as strings while the other numbers go as JSON numbers.
				objAll.put("duid", duid+"");
				// endtime is left out of the body when null, matching the optional endtime piece
				// in the hash source.
				if(null!=endtime)
				{
					objAll.put("endtime", endtime+"");
				}
				objAll.put("kuid", kuid+"");
				objAll.put("messagetype", messagetype);
				objAll.put("module", module);
				// Name and poi are URL-encoded in the body but hashed raw above.
				objAll.put("name",CldSapUtil.getUrlEncodeString(parm.getPoiMsg().getName()));
				objAll.put("poi", CldSapUtil.getUrlEncodeString(parm.getPoiMsg().getPoi()));
				objAll.put("rscharset", RSCHARSET);
				objAll.put("rsformat", RSFORMAT);
				objAll.put("session", session);
				objAll.put("sign", sign);
				if(null!=title)
				{
					objAll.put("title",CldSapUtil.getUrlEncodeString(title));
				}
				objAll.put("umsaver",UMSAVER);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String strPost=objAll.toString();
			Log.i("strUrl", strPost);
			
			// A null reply skips parsing and returns -1.
			String retSrc = CldSapUtil.postObjByUrl(strUrl, strPost);
			if (retSrc != null) {
				try {
					JSONObject result = new JSONObject(retSrc);
					if (null != result) {
						if (result.has("errcode"))
						{
							// errcode is parsed before messageid, so a 0 here can still become
							// -101 if messageid then fails to parse.
							errCode=Integer.parseInt(result.getString("errcode"));
							Log.i("errCode", errCode+"_cremsg");
						}
						if (result.has("errmsg")) 
						{
							Log.i("errmsg",result.getString("errmsg")+"_cremsg");
						}
						if(result.has("messageid"))
						{
							// This stored id is what sendShareMsg passes on to sendCldMsg.
							parm.setMessageId(Long.parseLong(result.getString("messageid")));
							Log.i("CreMsgId",Long.parseLong(result.getString("messageid"))+"");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					errCode=-101;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 12:
			// Same alphabetical layout as type 11 with the route fields added; "aviodcondition" is
			// the key spelling used in both the hash and the body, so the two must stay identical.
			md5Source =
				"apiver=" + APIVER + "&"
				+ "appid=" + appid + "&"
				+ "apptype=" + apptype + "&"
				+ "aviodcondition=" + parm.getRouteMsg().getAviodCondition() + "&"
				+ "avoidpoint=" + parm.getRouteMsg().getAvoidPoint() + "&"
				+ "bussinessid=" + bussinessid + "&"
				+ "conditioncode=" + parm.getRouteMsg().getConditionCode() + "&"
				+ "duid=" + duid + "&"
				+ "end=" + parm.getRouteMsg().getEnd()
				+ CldSapUtil.isStrParmRequest("&endtime=",endtime)
				+ "&forbidcondition=" + parm.getRouteMsg().getForbidCondition() + "&"
				+ "kuid=" + kuid + "&"
				+ "mapver=" + parm.getRouteMsg().getMapVer() + "&"
				+ "messagetype=" + messagetype + "&"
				+ "module=" + module + "&"
				+ "name=" + parm.getRouteMsg().getName() + "&"
				+ "routepoint=" + parm.getRouteMsg().getRoutePoint() + "&"
				+ "rscharset=" + RSCHARSET + "&"
				+ "rsformat=" + RSFORMAT + "&"
				+ "session=" + session + "&"
				+ "start=" + parm.getRouteMsg().getStart()
				+ CldSapUtil.isStrParmRequest("&title=",title)
				+ "&umsaver=" + UMSAVER
				+ CldSapUtil.decodeKey(keyCode);

			// Reuses the variables declared in case 11, which stay in scope across the switch.
			sign = CldSapUtil.MD5(md5Source);

			sbrUrl = new StringBuilder();
			// Same endpoint as type 11; the server tells the two apart by messagetype.
			sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_create_terminal_message.php");

			strUrl = sbrUrl.toString();
			
			// Keys are added in a different order from case 11, which is harmless since the sign
			// comes from md5Source.
			objAll = new JSONObject();
			try {
				objAll.put("apiver", APIVER);
				objAll.put("appid", appid);
				objAll.put("apptype", apptype);
				objAll.put("bussinessid", bussinessid);
				objAll.put("rscharset", RSCHARSET);
				objAll.put("rsformat", RSFORMAT);
				objAll.put("umsaver",UMSAVER);
				objAll.put("sign", sign);
				objAll.put("kuid", kuid+"");
				objAll.put("duid", duid+"");
				// title is only sent when non-null, matching the optional title piece in the hash.
				if(null!=title)
				{
					objAll.put("title",CldSapUtil.getUrlEncodeString(title));
				}
				objAll.put("messagetype", messagetype);
				objAll.put("module", module);
				if(null!=endtime)
				{
					objAll.put("endtime", endtime+"");
				}
				// Text fields are URL-encoded in the body but hashed raw; the three condition
				// codes go as strings and mapver as is.
				objAll.put("name", CldSapUtil.getUrlEncodeString(parm.getRouteMsg().getName()));
				objAll.put("start", CldSapUtil.getUrlEncodeString(parm.getRouteMsg().getStart()));
				objAll.put("end", CldSapUtil.getUrlEncodeString(parm.getRouteMsg().getEnd()));
				objAll.put("routepoint", CldSapUtil.getUrlEncodeString(parm.getRouteMsg().getRoutePoint()));
				objAll.put("avoidpoint", CldSapUtil.getUrlEncodeString(parm.getRouteMsg().getAvoidPoint()));
				objAll.put("conditioncode", String.valueOf(parm.getRouteMsg().getConditionCode()));
				objAll.put("aviodcondition", String.valueOf(parm.getRouteMsg().getAviodCondition()));
				objAll.put("forbidcondition", String.valueOf(parm.getRouteMsg().getForbidCondition()));
				objAll.put("mapver", parm.getRouteMsg().getMapVer());
				objAll.put("session", session);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			strPost=objAll.toString();
			
		    // Unlike case 11, neither the URL nor the body is logged for routes.
		    retSrc = CldSapUtil.postObjByUrl(strUrl, strPost);
			if (retSrc != null) {
				try {
					JSONObject result = new JSONObject(retSrc);
					if (result.has("errcode")) 
					{
						errCode=Integer.parseInt(result.getString("errcode"));
						Log.i("errCode", errCode+"_cremsg");
					}
					if (result.has("errmsg")) 
					{
						Log.i("errmsg",result.getString("errmsg")+"_cremsg");
					}
					// The stored messageid feeds sendShareMsg the same way as in case 11.
					if(result.has("messageid"))
					{
						if(null!=result.getString("messageid"))
						{
							parm.setMessageId(Long.parseLong(result.getString("messageid")));
							Log.i("CreMsgId",Long.parseLong(result.getString("messageid"))+"");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					errCode=-101;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		}
		// 0 only when the server replied with errcode 0.
		return errCode;
	}
	
	/**
	 * 发送已创建的终端消息，传入对应的参数
	 * @param messageid 消息编号
	 * @param duid 设备号
	 * @param uniqueids 发送端唯一标识
	 * @param messagetype 消息类型
	 * @param kuid K友ID号
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用标识
	 * @return 是否成功发送消息收  0：成功 其它：失败
	 */
	private int sendCldMsg(long messageid,long duid,String uniqueids,int messagetype,long kuid,int bussinessid,String session,int appid){		
		// Alphabetical order puts umsaver before uniqueids in the hash, while the URL below lists
		// uniqueids first; only the hash order has to match the server's.
		String md5Source = 
			"apiver=" + APIVER + "&"
			+ "appid=" + appid + "&"
			+ "bussinessid=" + bussinessid + "&"
			+ "duid=" + duid + "&"
			+ "kuid=" + kuid + "&"
			+ "messageid=" + messageid + "&"
			+ "messagetype=" + messagetype + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT + "&"
			+ "session=" + session + "&"
			+ "umsaver=" + UMSAVER + "&"
			+ "uniqueids=" + uniqueids
			+ CldSapUtil.decodeKey(keyCode);

		// Signed with the decoded keyCode, like every other call that uses the field.
		String sign = CldSapUtil.MD5(md5Source);

		StringBuilder sbrUrl = new StringBuilder();
		// The same values as the hash source are sent as a GET query, with sign appended last.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_send_terminal_message.php?")
		.append("apiver=").append(APIVER).append("&")
		.append("appid=").append(appid).append("&")
		.append("bussinessid=").append(bussinessid).append("&")
		.append("duid=").append(duid).append("&")
		.append("kuid=").append(kuid).append("&")
		.append("messageid=").append(messageid).append("&")
		.append("messagetype=").append(messagetype).append("&")
		.append("rscharset=").append(RSCHARSET).append("&")
		.append("rsformat=").append(RSFORMAT).append("&")
		.append("session=").append(session).append("&")
		.append("uniqueids=").append(uniqueids).append("&")
		.append("umsaver=").append(UMSAVER).append("&")
		.append("sign=").append(sign);

		String strUrl = sbrUrl.toString();
		Log.i("strUrl",strUrl);	
		// Remains -1 when the request returns null or the reply lacks "errcode".
		int errCode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						// Logged under the tag "strUrl" rather than "errCode".
						Log.i("strUrl", errCode+"_sendmsg");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_sendmsg");
					}
					
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errCode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode; 
	}
	/**
	 * 获取创建的全局消息，传入对应的参数
	 * @param duid 设备ID号
	 * @param apptype 渠道标识
	 * @param prover 版权商标识
	 * @param list 返回消息列表类 List<CldSapKMParm>
	 * @param kuid K友ID号
	 * @param regionCode regionCode
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用ID号
	 * @return 是否获取成功  0：获取成功  其它：失败
	 */
	public int recShareMsg(long duid,String apptype,String prover,List<CldSapKMParm> list,long kuid,String regionCode,String x,String y,int bussinessid,String session,int appid){
		// The optional appid, bussinessid, kuid, regioncode, session, x and y pieces come from the
		// CldSapUtil.is*ParmRequest helpers, used identically here and in the URL so the hash and
		// the query always carry the same pieces.
		String md5Source =
			"apiver=" + APIVER
			+ CldSapUtil.isIntParmRequest("&appid=",appid)
			+ "&apptype=" + apptype
			+ CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid)
			+ "&duid=" + duid
			+ CldSapUtil.isLongParmRequest("&kuid=",kuid)
			+ "&prover=" + prover
			+ CldSapUtil.isStrParmRequest("&regioncode=",regionCode)
			+ "&rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT
			+ CldSapUtil.isStrParmRequest("&session=",session)
			+ "&umsaver=" + UMSAVER
			+ CldSapUtil.isStrParmRequest("&x=",x)
			+ CldSapUtil.isStrParmRequest("&y=",y)
			+ CldSapUtil.decodeKey(keyCode);
		// Signed with the keyCode field; use the other overload when the key was fetched with
		// initKeyCode(String).
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// Download endpoint; sign is the last query parameter.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_download_message.php?")
				.append("apiver=").append(APIVER)
				.append(CldSapUtil.isIntParmRequest("&appid=",appid))
				.append("&apptype=").append(apptype)
				.append(CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid))
				.append("&duid=").append(duid)
				.append(CldSapUtil.isLongParmRequest("&kuid=",kuid))
				.append("&prover=").append(prover)
				.append(CldSapUtil.isStrParmRequest("&regioncode=",regionCode))
				.append("&rscharset=").append(RSCHARSET)
				.append("&rsformat=").append(RSFORMAT)
				.append(CldSapUtil.isStrParmRequest("&session=",session))
				.append("&umsaver=").append(UMSAVER)
				.append(CldSapUtil.isStrParmRequest("&x=",x))
				.append(CldSapUtil.isStrParmRequest("&y=",y))
				.append("&sign=").append(sign);
		String strUrl=sbrUrl.toString();
		int errCode = -1;
		// A null reply leaves the list untouched and returns -1.
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					// errcode is read first but does not gate parsing: any "data" present is
					// parsed whatever the errcode.
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_recmsg");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_recmsg");
					}
					if(jsonObject.has("data"))
					{
						Log.i("data", jsonObject.getString("data"));
						String strData=jsonObject.getString("data");
						if(null!=strData)
						{
							// Appends to the caller's list without clearing it; parseMsg catches
							// its own exceptions, so a bad element never changes errCode here.
							parseMsg(strData,list,kuid,apptype);
						}
					}
				}
			} catch (NumberFormatException e) {
				// -101 when errcode is not a number.
				e.printStackTrace();
				errCode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode;
	}
	
	/**
	 * 获取全局推送消息，传入对应的参数
	 * @param duid 设备ID号
	 * @param apptype 渠道标识
	 * @param prover 版权商标识
	 * @param list 消息列表类
	 * @param kuid K友ID号
	 * @param regionCode 城市编码
	 * @param x 经度
	 * @param y 纬度
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 分配的应用ID号
	 * @param naviSvrMsg 消息服务地址
	 * @param keyCode 消息秘钥
	 * @return 是否获取成功  0：获取成功  其它：失败
	 */
	public int recShareMsg(long duid,String apptype,String prover,List<CldSapKMParm> list,long kuid,String regionCode,String x,String y,int bussinessid,String session,int appid,String naviSvrMsg,String keyCode){
		// The keyCode parameter shadows the field, so this overload needs no prior initKeyCode()
		// and leaves the singleton's key unused; it pairs with initKeyCode(String).
		String md5Source =
			"apiver=" + APIVER
			+ CldSapUtil.isIntParmRequest("&appid=",appid)
			+ "&apptype=" + apptype
			+ CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid)
			+ "&duid=" + duid
			+ CldSapUtil.isLongParmRequest("&kuid=",kuid)
			+ "&prover=" + prover
			+ CldSapUtil.isStrParmRequest("&regioncode=",regionCode)
			+ "&rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT
			+ CldSapUtil.isStrParmRequest("&session=",session)
			+ "&umsaver=" + UMSAVER
			+ CldSapUtil.isStrParmRequest("&x=",x)
			+ CldSapUtil.isStrParmRequest("&y=",y)
			+ CldSapUtil.decodeKey(keyCode);
		String sign = CldSapUtil.MD5(md5Source);

		StringBuilder sbrUrl=new StringBuilder();
		// The base address is the caller's naviSvrMsg instead of CldSapUtil.getNaviSvrMsg().
		sbrUrl.append(naviSvrMsg).append("kmessage_download_message.php?")
				.append("apiver=").append(APIVER)
				.append(CldSapUtil.isIntParmRequest("&appid=",appid))
				.append("&apptype=").append(apptype)
				.append(CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid))
				.append("&duid=").append(duid)
				.append(CldSapUtil.isLongParmRequest("&kuid=",kuid))
				.append("&prover=").append(prover)
				.append(CldSapUtil.isStrParmRequest("&regioncode=",regionCode))
				.append("&rscharset=").append(RSCHARSET)
				.append("&rsformat=").append(RSFORMAT)
				.append(CldSapUtil.isStrParmRequest("&session=",session))
				.append("&umsaver=").append(UMSAVER)
				.append(CldSapUtil.isStrParmRequest("&x=",x))
				.append(CldSapUtil.isStrParmRequest("&y=",y))
				.append("&sign=").append(sign);

		String strUrl=sbrUrl.toString();
		Log.i("strUrl", strUrl);
		int errCode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_recmsg");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_recmsg");
					}
					if(jsonObject.has("data"))
					{
						Log.i("data", jsonObject.getString("data"));
						String strData=jsonObject.getString("data");
						if(null!=strData)
						{
							parseMsg(strData,list,kuid,apptype);
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errCode=-1;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode;
	}
	
	/**
	 * 获取历史的消息列表，传入对应的参数
	 * @param duid 设备号
	 * @param messagetype 消息类型
	 * @param kuid K友ID号
	 * @param list 消息列表类 List<CldSapKMParm>
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用ID号
	 * @param apptype 渠道标识
	 * @return 是否获取成功 0：获取成功 其它：失败
	 */
	public int recLastestMsgHitory(long duid, String messagetype,long kuid,List<CldSapKMParm> list,int bussinessid,String session,int appid,String apptype){
		// messagetype is a String and always included; appid, bussinessid, kuid and session go
		// through the same optional helpers in hash and URL.
		String md5Source =
			"apiver=" + APIVER + 
			CldSapUtil.isIntParmRequest("&appid=",appid)
			+CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid)
			+ "&duid=" + duid
			+ CldSapUtil.isLongParmRequest("&kuid=",kuid)
			+ "&messagetype=" + messagetype + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT + 
			CldSapUtil.isStrParmRequest("&session=",session)
			+ "&umsaver=" + UMSAVER
			+ CldSapUtil.decodeKey(keyCode);
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// Endpoint for the latest history page; no lastid or length is sent.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_receive_latest_termial_history.php?")
					.append("apiver=").append(APIVER)
					.append(CldSapUtil.isIntParmRequest("&appid=",appid))
					.append(CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid))
					.append("&duid=").append(duid)
					.append(CldSapUtil.isLongParmRequest("&kuid=",kuid))
					.append("&messagetype=").append(messagetype).append("&")
					.append("rscharset=").append(RSCHARSET).append("&")
					.append("rsformat=").append(RSFORMAT)
					.append(CldSapUtil.isStrParmRequest("&session=",session))
					.append("&umsaver=").append(UMSAVER)
					.append("&sign=").append(sign);
		
		String strUrl=sbrUrl.toString();
		Log.i("strUrl", strUrl+"");
		int errCode = -1;
		// A null reply returns -1 and leaves both the list and maxlength unchanged.
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_reclast");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg", jsonObject.getString("errmsg")+"_reclast");
					}
					if(jsonObject.has("data"))
					{
						Log.i("data", jsonObject.getString("data"));
						String strData=jsonObject.getString("data");
						if(null!=strData)
						{
							// Entries are appended to the list in the order the server's array
							// gives them.
							parseMsg(strData,list,kuid,apptype);
						}
					}
					// The only place the maxlength field is written from a reply; callers read it
					// with getMaxlength after this returns.
					if(jsonObject.has("maxlength"))
					{
						// Parsed after the list was filled, so a non-numeric maxlength leaves the
						// entries in the list but returns -101.
						maxlength=Integer.parseInt(jsonObject.getString("maxlength"));
						Log.i("maxlength:", maxlength+"");
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errCode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode;
	}
	/**
	 * 获取新发布的消息列表，传入对应的参数
	 * @param duid 设备号
	 * @param messagetype 消息类型
	 * @param length 获取的消息条数
	 * @param lastid 上次获取的列表中一条记录的消息编号
	 * @param lasttime 上次获取列表中一条记录的消息创建的时间
	 * @param kuid K友ID号
	 * @param list 消息列表类 List<CldSapKMParm>
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用ID号
	 * @param apptype 渠道标识
	 * @return 是否获取成功  0：获取成功  其它：失败
	 */
	public int recNewMsgHitory(long duid, String messagetype,int length, long lastid, long lasttime,long kuid,List<CldSapKMParm> list,int bussinessid,String session,int appid,String apptype){
		// Paging values lastid, lasttime and length are always included, even when zero, e.g.
		// lastid=0&lasttime=0&length=20.
		String md5Source =
			"apiver=" + APIVER +
			CldSapUtil.isIntParmRequest("&appid=",appid)
			+CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid)
			+ "&duid=" + duid
			+ CldSapUtil.isLongParmRequest("&kuid=",kuid)
			+ "&lastid=" + lastid + "&"
			+ "lasttime=" + lasttime + "&"
			+ "length=" + length + "&"
			+ "messagetype=" + messagetype + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT + 
			CldSapUtil.isStrParmRequest("&session=",session)
			+ "&umsaver=" + UMSAVER
			+ CldSapUtil.decodeKey(keyCode);
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// Same query layout as the hash source, ending with sign.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_receive_new_termial_history.php?")
					.append("apiver=").append(APIVER)
					.append(CldSapUtil.isIntParmRequest("&appid=",appid))
					.append(CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid))
					.append("&duid=").append(duid)
					.append(CldSapUtil.isLongParmRequest("&kuid=",kuid))
					.append("&lastid=").append(lastid).append("&")
					.append("lasttime=").append(lasttime).append("&")
					.append("length=").append(length).append("&")
					.append("messagetype=").append(messagetype).append("&")
					.append("rscharset=").append(RSCHARSET).append("&")
					.append("rsformat=").append(RSFORMAT)
					.append(CldSapUtil.isStrParmRequest("&session=",session))
					.append("&umsaver=").append(UMSAVER)
					.append("&sign=").append(sign);
		String strUrl=sbrUrl.toString();
		Log.i("strUrl", strUrl+"");
		int errCode = -1;
		// A null reply returns -1 with no entries added.
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_recnew");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg", jsonObject.getString("errmsg")+"_recnew");
					}
					if(jsonObject.has("data"))
					{
						Log.i("data", jsonObject.getString("data"));
						String strData=jsonObject.getString("data");
						if(null!=strData)
						{
							// Appends to the caller's list; existing entries are kept.
							parseMsg(strData,list,kuid,apptype);
						}
					}
				}
			} catch (NumberFormatException e) {
				// -101 for a non-numeric errcode, -1 for malformed JSON.
				e.printStackTrace();
				errCode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode;
	}
	/**
	 * 获取早期的历史列表，传入对应的参数
	 * @param duid 设备号
	 * @param messagetype 消息类型
	 * @param length 获取的消息条数
	 * @param lastid 上次获取列表中一条记录的消息编号
	 * @param lasttime 上次获取列表中一条记录的消息创建的时间
	 * @param kuid K友ID号
	 * @param list 消息列表类 List<CldSapKMParm>
	 * @param bussinessid 业务号
	 * @param session K友标识串
	 * @param appid 应用ID号
	 * @param apptype 渠道标识
	 * @return 是否获取成功  0：获取成功  其它：失败
	 */
	public int recOldMsgHitory(long duid, String messagetype,int length,long lastid, long lasttime,long kuid,List<CldSapKMParm> list,int bussinessid,String session,int appid,String apptype){
		// Same signature layout as recNewMsgHitory; only the endpoint below differs.
		String md5Source =
			"apiver=" + APIVER + 
			CldSapUtil.isIntParmRequest("&appid=",appid)
			+CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid)
			+ "&duid=" + duid
			+CldSapUtil.isLongParmRequest("&kuid=",kuid)
			+ "&lastid=" + lastid + "&"
			+ "lasttime=" + lasttime + "&"
			+ "length=" + length + "&"
			+ "messagetype=" + messagetype + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT +
			CldSapUtil.isStrParmRequest("&session=",session)
			+ "&umsaver=" + UMSAVER
			+ CldSapUtil.decodeKey(keyCode);
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// Endpoint for older entries before the given lastid and lasttime.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_receive_old_termial_history.php?")
					.append("apiver=").append(APIVER)
					.append(CldSapUtil.isIntParmRequest("&appid=",appid))
					.append(CldSapUtil.isIntParmRequest("&bussinessid=",bussinessid))
					.append("&duid=").append(duid)
					.append(CldSapUtil.isLongParmRequest("&kuid=",kuid))
					.append("&lastid=").append(lastid).append("&")
					.append("lasttime=").append(lasttime).append("&")
					.append("length=").append(length).append("&")
					.append("messagetype=").append(messagetype).append("&")
					.append("rscharset=").append(RSCHARSET).append("&")
					.append("rsformat=").append(RSFORMAT)
					.append(CldSapUtil.isStrParmRequest("&session=",session))
					.append("&umsaver=").append(UMSAVER)
					.append("&sign=").append(sign);
		// Unlike the other history calls, the URL is not logged.
		String strUrl=sbrUrl.toString();
		int errCode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errCode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode",errCode+"_recold");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_recold");
					}
					if(jsonObject.has("data"))
					{
						Log.i("data", jsonObject.getString("data"));
						String strData=jsonObject.getString("data");
						if(null!=strData)
						{
							// Appends without clearing, so the caller can keep adding older pages
							// to one list.
							parseMsg(strData,list,kuid,apptype);
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errCode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errCode=-1;
			}
		}
		return errCode;
	}
	
	/**
	 * 请求一键通，传入对应的参数
	 * @param apptype 渠道标识
	 * @param prover 版权商代号
	 * @param kuid K友ID号
	 * @param session K友标识串
	 * @param appid 应用ID号号
	 * @param bussinessid 业务号
	 * @param duid 设备ID号
	 * @param userid K友ID标识串
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param proxyid 一键通号码
	 * @return 0：成功 其它：失败
	 */
	public int requestAKeyCall(String apptype,String prover,long kuid,String session,int appid,int bussinessid,long duid,String userid,double longitude,double latitude,String proxyid){
		// longitude and latitude are turned into text by Java's double formatting, e.g. 116.4
		// becomes "116.4"; the URL uses the same conversion, so hash and query agree.
		String md5Source = 
			"apiver=" + APIVER + "&"
			+ "appid=" + appid + "&"
			+ "apptype=" + apptype + "&"
			+ "bussinessid=" + bussinessid + "&"
			+ "duid=" + duid + "&"
			+ "kuid=" + kuid + "&"
			+ "latitude=" + latitude + "&"
			+ "longitude=" + longitude + "&"
			+ "prover=" + prover + "&"
			+ "proxyid=" + proxyid + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT + "&"
			+ "session=" + session + "&"
			+ "umsaver=" + UMSAVER + "&"
			+ "userid=" + userid
			+ CldSapUtil.decodeKey(keyCode);
		
		// Signed with the keyCode field.
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// GET request with every parameter always present and sign last.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_get_ppt_message.php?")
					.append("apiver=").append(APIVER).append("&")
					.append("appid=").append(appid).append("&")
					.append("apptype=").append(apptype).append("&")
					.append("bussinessid=").append(bussinessid).append("&")
					.append("duid=").append(duid).append("&")
					.append("kuid=").append(kuid).append("&")
					.append("latitude=").append(latitude).append("&")
					.append("longitude=").append(longitude).append("&")
					.append("prover=").append(prover).append("&")
					.append("proxyid=").append(proxyid).append("&")
					.append("rscharset=").append(RSCHARSET).append("&")
					.append("rsformat=").append(RSFORMAT).append("&")
					.append("session=").append(session).append("&")
					.append("umsaver=").append(UMSAVER).append("&")
					.append("userid=").append(userid).append("&")
					.append("sign=").append(sign);
		
		String strUrl=sbrUrl.toString();
		Log.i("sign:", sign);
		Log.i("strUrl", strUrl+"");
		// Stays -1 for a null reply or one without "errcode".
		int errcode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errcode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errCode", errcode+"_crcakeycall");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg",jsonObject.getString("errmsg")+"_crcakeycall");
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errcode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errcode=-1;
			}
		}
		return errcode;
	}
	
	/**
	 * 更新某条消息的阅读状态，传入对应的参数
	 * @param duid 设备ID号
	 * @param kuid K友ID号
	 * @param session K友标识串
	 * @param bussinessid 业务号
	 * @param appid 应用ID号
	 * @param createtype 更新标识
	 * @param messageids 需要更新的消息串
	 * @return 0：更新成功 其它：失败
	 */
	public int upMsgReadStatus(long duid,long kuid,String session,int bussinessid,int appid,int createtype,String messageids)
	{
		// messageids enters the hash and the URL verbatim, so whatever separator the caller uses
		// must be the same in both.
		String md5Source = 
			"apiver=" + APIVER + "&"
			+ "appid=" + appid + "&"
			+ "bussinessid=" + bussinessid + "&"
			+ "createtype=" + createtype + "&"
			+ "duid=" + duid + "&"
			+ "kuid=" + kuid + "&"
			+ "messageids=" + messageids + "&"
			+ "rscharset=" + RSCHARSET + "&"
			+ "rsformat=" + RSFORMAT + "&"
			+ "session=" + session + "&"
			+ "umsaver=" + UMSAVER
			+ CldSapUtil.decodeKey(keyCode);
		
		String sign = CldSapUtil.MD5(md5Source);
		StringBuilder sbrUrl=new StringBuilder();
		// Read-status endpoint; query order follows the hash source, with sign appended last.
		sbrUrl.append(CldSapUtil.getNaviSvrMsg()).append("kmessage_up_read_status.php?")
					.append("apiver=").append(APIVER).append("&")
					.append("appid=").append(appid).append("&")
					.append("bussinessid=").append(bussinessid).append("&")
					.append("createtype=").append(createtype).append("&")
					.append("duid=").append(duid).append("&")
					.append("kuid=").append(kuid).append("&")
					.append("messageids=").append(messageids).append("&")
					.append("rscharset=").append(RSCHARSET).append("&")
					.append("rsformat=").append(RSFORMAT).append("&")
					.append("session=").append(session).append("&")
					.append("umsaver=").append(UMSAVER).append("&")
					.append("sign=").append(sign);
		
		String strUrl=sbrUrl.toString();
		Log.i("sign:", sign);
		Log.i("strUrl", strUrl+"");
		// Stays -1 for a null reply or a reply without "errcode".
		int errcode = -1;
		String content = CldSapUtil.getStringContentByUrl(strUrl);
		if (content != null) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (null != jsonObject) {
					if(jsonObject.has("errcode"))
					{
						errcode=Integer.parseInt(jsonObject.getString("errcode"));
						Log.i("errcode", errcode+"_updateMsgRead");
					}
					if(jsonObject.has("errmsg"))
					{
						Log.i("errmsg", jsonObject.getString("errmsg")+"_updateMsgRead");
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				errcode=-101;
			} catch (JSONException e) {
				e.printStackTrace();
				errcode=-1;
			}
		}
		return errcode;
	}
	
	
	/**
	 * 解析收到的消息
	 * @param data 消息内容字符串
	 * @param list 消息列表
	 * @param kuid K友ID号
	 * @param apptype 渠道类别
	 */
	private void parseMsg(String data,List<CldSapKMParm> list,long kuid,String apptype)
	{
		
		// One try covers the whole loop: an exception at one element stops parsing there, keeping
		// earlier elements, e.g. three entries with a bad "status" in the second add only the
		// first.
		try {
			Log.i("data", data+"recmsg");
			// data must be the text of a JSON array; anything else throws and nothing is added.
			JSONArray msgArray=new JSONArray(data);
			for(int i=0;i<msgArray.length();i++)
			{
				JSONObject jsonObj=msgArray.getJSONObject(i);
				// A fresh object per element; keys missing from the element leave its fields at
				// their defaults.
				CldSapKMParm msg = new CldSapKMParm();
				if(jsonObj.has("messageid"))
				{
					// Numbers are read through getString and parsed, so both JSON numbers and
					// numeric strings are accepted; other text throws.
					msg.setMessageId(Long.parseLong(jsonObj.getString("messageid")));
				}
				if(jsonObj.has("title"))
				{
					msg.setTitle(jsonObj.getString("title"));
				}
				if(jsonObj.has("createuserid"))
				{
			    	// Compared with kuid further down to decide whether this account created the
			    	// message.
			    	msg.setCreateuserid(Long.parseLong(jsonObj.getString("createuserid")));
				}
				
				if(jsonObj.has("createtime"))
				{
					msg.setCreatetime(jsonObj.getString("createtime"));
				}
				if(jsonObj.has("hyperlink"))
				{
					msg.setHyperlink(jsonObj.getString("hyperlink"));
				}
				if(jsonObj.has("poptype"))
				{
					msg.setPoptype(Integer.parseInt(jsonObj.getString("poptype")));
				}
				if(jsonObj.has("imageurl"))
				{
					msg.setImageurl(jsonObj.getString("imageurl"));
				}
				if(jsonObj.has("roadname"))
				{
					msg.setRoadname(jsonObj.getString("roadname"));
				}
				if(jsonObj.has("downloadtime"))
				{
					Log.i("down", jsonObj.getString("downloadtime"));
					// downloadtime must be a long in text form.
					msg.setDownloadTime(Long.parseLong(jsonObj.getString("downloadtime")));
				}
				if(jsonObj.has("status"))
				{
					Log.d("status", jsonObj.getString("status"));
					msg.setStatus(Integer.parseInt(jsonObj.getString("status")));
				}
				if(jsonObj.has("createtype"))
				{
					msg.setCreateType(Integer.parseInt(jsonObj.getString("createtype")));
				}
				if(jsonObj.has("receiveobject"))
				{
					msg.setReceiveObject(Integer.parseInt(jsonObj.getString("receiveobject")));
				}
				if(jsonObj.has("createuser"))
				{
					msg.setCreateuser(jsonObj.getString("createuser"));
				}
				if(jsonObj.has("apptype"))
				{
					// The message's apptype is compared with the caller's apptype further down.
					msg.setApptype(Integer.parseInt(jsonObj.getString("apptype")));
				}
				
				// messagetype picks how "content" is read; without it, only the common fields
				// above are filled.
				if(jsonObj.has("messagetype"))
				{
					int messagetype=Integer.parseInt(jsonObj.getString("messagetype"));
					msg.setMsgType(messagetype);
					switch (messagetype) {
					// Types 1, 2 and 3 pass the raw content text to the ShareOperateParm
					// constructor.
					case 1:
						
						if(jsonObj.has("content"))
						{
							CldSapKMParm.ShareOperateParm OperateMsg = new CldSapKMParm.ShareOperateParm(jsonObj.getString("content"));
							msg.setOperateMsg(OperateMsg);
						}
						break;
					case 2:
						
						if(jsonObj.has("content"))
						{
							CldSapKMParm.ShareOperateParm OperateMsg = new CldSapKMParm.ShareOperateParm(jsonObj.getString("content"));
							msg.setOperateMsg(OperateMsg);
						}
						break;
					case 3:
						
						if(jsonObj.has("content"))
						{
							CldSapKMParm.ShareOperateParm OperateMsg = new CldSapKMParm.ShareOperateParm(jsonObj.getString("content"));
							msg.setOperateMsg(OperateMsg);
						}
						break;
						
					// Type 11 content is itself JSON text holding x, y and name.
					case 11:
						
						CldSapKMParm.SharePoiParm PoiMsg = new CldSapKMParm.SharePoiParm();
						
						if(jsonObj.has("content"))
						{
							JSONObject objContent = new JSONObject(jsonObj.getString("content"));
							// poi is set only when both coordinates are present, joined as "x,y",
							// e.g. x "116.3" and y "39.9" give "116.3,39.9".
							if(objContent.has("x")&&objContent.has("y"))
							{
								PoiMsg.setPoi(objContent.getString("x")+","+objContent.getString("y"));
							}
							if(objContent.has("name"))
							{
								PoiMsg.setName(objContent.getString("name"));
							}
							// PoiMsg is attached only when content existed; otherwise the message
							// carries no POI part.
							msg.setPoiMsg(PoiMsg);
						}
						break;
					case 12:
						
						// Type 12 content is JSON text with the same route keys that createCldMsg
						// sends, including "aviodcondition".
						CldSapKMParm.ShareRouteParm RouteMsg = new CldSapKMParm.ShareRouteParm();
						
						if(jsonObj.has("content"))
						{
							JSONObject objContent = new JSONObject(jsonObj.getString("content"));
							if(objContent.has("start"))
							{
								RouteMsg.setStart(objContent.getString("start"));
							}
							if(objContent.has("end"))
							{
								RouteMsg.setEnd(objContent.getString("end"));
							}
							if(objContent.has("routepoint"))
							{
								RouteMsg.setRoutePoint(objContent.getString("routepoint"));
							}
							if(objContent.has("avoidpoint"))
							{
								RouteMsg.setAvoidPoint(objContent.getString("avoidpoint"));
							}
							if(objContent.has("conditioncode"))
							{
								// The three condition codes must be integer text; anything else
								// aborts the parse from this element on.
								RouteMsg.setConditionCode(Integer.parseInt(objContent.getString("conditioncode")));
							}
							if(objContent.has("aviodcondition"))
							{
								RouteMsg.setAviodCondition(Integer.parseInt(objContent.getString("aviodcondition")));
							}
							if(objContent.has("forbidcondition"))
							{
								RouteMsg.setForbidCondition(Integer.parseInt(objContent.getString("forbidcondition")));
							}
							if(objContent.has("name"))
							{
								RouteMsg.setName(objContent.getString("name"));
							}
							if(objContent.has("mapver"))
							{
								RouteMsg.setMapVer(objContent.getString("mapver"));
							}
							// Attached only when content existed, as with type 11.
							msg.setRouteMsg(RouteMsg);
						}
						break;
					// Type 15 keys are capitalised ("Action", "StartPoint", "Proxy_ID"), unlike
					// the other types.
					case 15:
						CldSapKMParm.ShareAKeyCallParm aKeyCallMsg = new CldSapKMParm.ShareAKeyCallParm();
						if(jsonObj.has("content"))
						{
							JSONObject objContent = new JSONObject(jsonObj.getString("content"));
							if(objContent.has("Action"))
							{
								aKeyCallMsg.setAction(objContent.getString("Action"));
							}
							if(objContent.has("StartPoint"))
							{
								// Each point is parsed from getString of its key, which yields
								// JSON text whether the value was a nested object or a string
								// holding JSON.
								JSONObject objPoint=new JSONObject(objContent.getString("StartPoint"));
								CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint point =new CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint();
								if(objPoint.has("Name"))
								{
									point.setName(objPoint.getString("Name"));
								}
								if(objPoint.has("Longitude"))
								{
									point.setLongitude(objPoint.getString("Longitude"));
								}
								if(objPoint.has("Latitude"))
								{
									point.setLatitude(objPoint.getString("Latitude"));
								}
								aKeyCallMsg.setStartPoint(point);
							}
							if(objContent.has("EndPoint"))
							{
								JSONObject objPoint=new JSONObject(objContent.getString("EndPoint"));
								CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint point =new CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint();
								if(objPoint.has("Name"))
								{
									point.setName(objPoint.getString("Name"));
								}
								if(objPoint.has("Longitude"))
								{
									point.setLongitude(objPoint.getString("Longitude"));
								}
								if(objPoint.has("Latitude"))
								{
									point.setLatitude(objPoint.getString("Latitude"));
								}
								aKeyCallMsg.setEndPoint(point);
							}
							if(objContent.has("RoutePoint"))
							{
								JSONObject objPoint=new JSONObject(objContent.getString("RoutePoint"));
								CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint point =new CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint();
								if(objPoint.has("Name"))
								{
									point.setName(objPoint.getString("Name"));
								}
								if(objPoint.has("Longitude"))
								{
									point.setLongitude(objPoint.getString("Longitude"));
								}
								if(objPoint.has("Latitude"))
								{
									point.setLatitude(objPoint.getString("Latitude"));
								}
								aKeyCallMsg.setRoutePoint(point);
							}
							if(objContent.has("AvoidPoint"))
							{
								JSONObject objPoint=new JSONObject(objContent.getString("AvoidPoint"));
								CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint point =new CldSapKMParm.ShareAKeyCallParm.AKeyCallPoint();
								if(objPoint.has("Name"))
								{
									point.setName(objPoint.getString("Name"));
								}
								if(objPoint.has("Longitude"))
								{
									point.setLongitude(objPoint.getString("Longitude"));
								}
								if(objPoint.has("Latitude"))
								{
									point.setLatitude(objPoint.getString("Latitude"));
								}
								aKeyCallMsg.setAvoidPoint(point);
							}
							if(objContent.has("NavigationMode"))
							{
								aKeyCallMsg.setNavigationMode(objContent.getString("NavigationMode"));
							}
							if(objContent.has("Proxy_ID"))
							{
								aKeyCallMsg.setProxy_Id(objContent.getString("Proxy_ID"));
							}
						}
						// Unlike types 11 and 12, the object is attached even when content is
						// missing, so it may hold no fields.
						msg.setaKeyCallMsg(aKeyCallMsg);
						break;
					// Other types keep only the common fields and msgType.
					default:
						break;
					}
				}
				// Labels the sender. If createuserid equals kuid, this account created the message
				// and the label depends on the device type; otherwise it depends on the message
				// type.
				if(msg.getCreateuserid()==kuid)
				{
					// The caller's apptype must be integer text; otherwise parseInt throws and
					// parsing stops at this element. Example: kuid 100, createuserid 100, caller
					// apptype "1", message apptype 2 falls to the switch and gets the iPhone
					// label.
					if(Integer.parseInt(apptype)==msg.getApptype())
					{
						// Same device type as the caller: marked as sent to other devices.
						msg.setCreateuser("发送到其它设备");
					}else
					{
						// Another device of the same account, labelled by its apptype: 1, 2 and 5
						// have their own labels, any other value the generic one.
						switch (msg.getApptype()) {
						case 1:
							msg.setCreateuser("来自我的Android手机");
							break;
						case 2:
							msg.setCreateuser("来自我的iPhone手机");
							break;
						case 5:
							msg.setCreateuser("来自我的汽车");
							break;
						default:
							msg.setCreateuser("来自我的其它设备");
							break;
						}
					}
				}else
				{
					// Messages from other accounts are labelled by type. 1–3 are system, 11–14 get
					// a prefix on the "createuser" read from the reply, and 15 is the one-key
					// call; other types keep createuser as received.
					switch (msg.getMsgType()) {
					case 1:
					case 2:
					case 3:
						msg.setCreateuser("来自系统消息");
						break;
					case 11:
					case 12:
					case 13:
					case 14:
						msg.setCreateuser("来自K友"+msg.getCreateuser());
						break;
					case 15:
						msg.setCreateuser("来自一键通");
						break;
					default:
						break;
					}
				}
				// Added only after the labels are set, so list entries never need relabelling.
				list.add(msg);
			}
			// Logs the list's total size, which includes entries the caller had before this call.
			Log.i("strUrl", "recMsg"+list.size());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Last maxlength from recLastestMsgHitory, or the value set through setMaxlength.
	 */
	public int getMaxlength() {
		return maxlength;
	}
	/**
	 * Lets the caller reset the stored value between history requests.
	 */
	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}
	/**
	 * The raw key as received; the signing code decodes it with CldSapUtil.decodeKey before use.
	 */
	public String getKeyCode() {
		return keyCode;
	}
	/**
	 * Installs a key fetched elsewhere, e.g. by initKeyCode(String), for every signed call that
	 * reads the field.
	 */
	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}
}
