/*
 * Gives callers one singleton entry point for multi-person driving teams. Nearly every method
 * forwards its arguments unchanged to CldBllKTeam, which runs the request and reports through the
 * listener passed in. Cached team data is read from CldDalKTeam. Two pieces are built locally with
 * no request: getNewScode derives a share code from the account id and the server time, and
 * getShareNaviH5 assembles a share URL from a parameter bean.
 */
package com.belbetra.ols.module.team;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKMobileMsg;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKShareTripMsgParm;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.ols.module.team.bean.CldKTeamShareParam;
import com.belbetra.ols.module.team.bean.CldKUpdateTeamParm;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.module.team.parse.ProtTeamShareState;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsNetUtils;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.utils.CldAlg;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 多人行车。
 */
public class CldKTeamAPI {
	/**
	 * Created on the first getInstance call and then reused, so every caller shares one facade.
	 */
	private static CldKTeamAPI instance;
	private CldKTeamAPI() { 
		
	}
	/**
	 * Creates the instance lazily on the first call and returns the same object on every call
	 * after that.
	 */
	public static CldKTeamAPI getInstance(){
		if(instance == null)
			instance = new CldKTeamAPI();
		return instance;
	}
	
	/**
	 * 初始化
	 * 
	 * @param initLitener
	 */
	public void init(CldBllKTeam.ICldKTeamListListener initLitener) {	
		// On success, the caller gets the list now cached in CldDalKTeam instead of the teamList
		// argument of this callback. On any nonzero errCode, the caller gets the error code with a
		// null list. A null initLitener makes the request still run with no result delivered.
		CldBllKTeam.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {
			
			@Override
			public void onGetMyTeamList(int errCode, List<ProtGetMyTeam.ProtTeamData> teamList) {
				if (errCode == 0) {
					if (initLitener != null)
						initLitener.onGetMyTeamList(errCode, CldDalKTeam.getInstance().getTeamList());
				} else {
					if (initLitener != null)
						initLitener.onGetMyTeamList(errCode, null);
				}
			}
		});
	}

	/**
	 * 初始化
	 * 
	 * @param initLitener
	 */
	public void init(CldBllKTeam.ICldKTeamInitlistener initLitener) {

		// Unlike the list overload, this one calls initLitener only when errCode is 0, passing 0
		// and the cached team from CldDalKTeam. On failure nothing is called back, so callers must
		// not wait on this listener for an error.
		requestMyTeam(new CldBllKTeam.ICldKTeamInitlistener() {

			@Override
			public void onGetMyTeamInfo(int errCode, CldKJoinTeam teamInfo) {
				if (errCode == 0) {
					if (initLitener != null)
						initLitener.onGetMyTeamInfo(0, CldDalKTeam.getInstance().getMyTeam());
				}
			}
		});
	}
	
	/**
	 * 逆初始化
	 */
	public void uninit(){
		CldDalKTeam.getInstance().uninit();
	}
	
	/**
	 * 获取我的组队信息
	 * 
	 * @param initlistener
	 */
	public void requestMyTeam(CldBllKTeam.ICldKTeamInitlistener initlistener) {
		CldBllKTeam.getInstance().requestMyTeam(initlistener);
	}

	/**
	 * 获取我加入的所有组队信息
	 * 
	 * @param listener
	 */
	public void requestMyTeamList(CldBllKTeam.ICldKTeamListListener listener) {
		CldBllKTeam.getInstance().requestMyTeamList(listener);
	}
	
	/**
	 * 获取成员信息
	 * @param tid 行程组队ID
	 * @param level 详细等级
	 * @param listener 结果监听
	 */
	public void requestTeamMembers(int tid, CldBllKTeam.ETeamMemberDetailLevel level, CldBllKTeam.ICldKTeamMembersListener listener) {
		CldBllKTeam.getInstance().requestTeamMembers(tid, level, listener);
	}
	
	/**
	 * 获取成员信息
	 * @param tid 行程组队ID
	 * @param level 详细等级
	 * @param listener 结果监听
	 */
	public void requestTeamMembersPos(int tid, CldBllKTeam.ETeamMemberDetailLevel level, CldBllKTeam.ICldKTeamMembersListener listener) {
		// Forwards to the position variant in CldBllKTeam, which is a separate request from
		// requestTeamMembers even though the arguments are the same.
		CldBllKTeam.getInstance().requestTeamMembersPos(tid, level, listener);
	}
	
	/**
	 * 创建组队
	 * @param parm 创建需要的参数
	 * @param listener 结果监听
	 */
	public void createTeam(CldKCreateTeamParm parm, CldBllKTeam.ICldKCreateTeamListener listener) {
		CldBllKTeam.getInstance().createTeam(parm, listener);
	}	

	/**
	 * 邀请加入组队
	 * 
	 * @param tid
	 * @param kuid
	 * @param name
	 * @param listener
	 */
	public void inviteTeam(int tid, long kuid,String name, ICldResultListener listener) {
		CldBllKTeam.getInstance().inviteTeam(tid, kuid, name, listener);
	}
	
	/**
	 * 获取行程组队的详细信息
	 * @param tid 组队ID
	 * @param listener 结果监听
	 */
	public void requestTeamInfo(int tid, CldBllKTeam.ICldKGetTeamInfoListener listener) {
		CldBllKTeam.getInstance().requestTeamInfo(tid, listener);
	}
	
	/**
	 * 加入组队
	 * @param parm 加入组队需要的参数
	 * @param listener 结果监听
	 */
	public void joinTeam(CldKJoinTeamParm parm, CldBllKTeam.ICldKJoinTeamListener listener) {
		CldBllKTeam.getInstance().joinTeam(parm, listener);
	}
	
	/**
	 * 踢队员
	 * @param tid 团队ID
	 * @param kuid 队员的kuid
	 * @param listener 结果监听
	 */
	public void kickOutTeamMember(int tid, long kuid,ICldResultListener listener) {
		CldBllKTeam.getInstance().kickOutTeamMember(tid, kuid, listener);
	}

	/**
	 * 解散组队
	 * @param tid 组队ID
	 * @param listener 结果监听
	 */
	public void dissolveTeam(int tid, ICldResultListener listener) {
		CldBllKTeam.getInstance().dissolveTeam(tid, listener);
	}
	
	/**
	 * 退出组队
	 * @param tid 组队id
	 * @param listener 结果监听
	 */
	public void quitTeam(int tid, ICldResultListener listener) {
		CldBllKTeam.getInstance().quitTeam(tid, listener);
	}
	
	/**
	 * 强制解散
	 * @param tid
	 * @param type
	 * @param listener
	 */
	public void dissolveTeam(int tid, boolean type, ICldResultListener listener) {
		// The boolean overload passes type through to a separate CldBllKTeam overload; the
		// two-argument dissolveTeam calls the other one.
		CldBllKTeam.getInstance().dissolveTeam(tid, type, listener);
	}

	/**
	 * 强制退出
	 * @param tid
	 * @param type
	 * @param listener
	 */
	public void quitTeam(int tid, boolean type, ICldResultListener listener) {
		// Same pattern as dissolveTeam: the boolean type reaches CldBllKTeam unchanged and selects
		// its own overload of quitTeam.
		CldBllKTeam.getInstance().quitTeam(tid, type, listener);
	}
		
	/**
	 * 更新组队信息
	 * @param parm 更新组队需要的参数
	 * @param listener 结果监听
	 */
	public void updateTeam(CldKUpdateTeamParm parm, ICldResultListener listener) {
		CldBllKTeam.getInstance().updateTeam(parm, listener);
	}
	
	/**
	 * 更新组队名称
	 * 
	 * @param tid
	 * @param name
	 * @param listener
	 */
	public void updateTeamName(int tid, String name, ICldResultListener listener) {
		CldBllKTeam.getInstance().updateTeamName(tid, name, listener);
	}
	
	/**
	 * 更新昵称
	 * 
	 * @param tid
	 * @param nickName
	 * @param listener
	 */
	public void setNickName(int tid, String nickName, ICldResultListener listener) {
		// The public name differs from the business-layer method; look for updateNickName in
		// CldBllKTeam when tracing this call.
		CldBllKTeam.getInstance().updateNickName(tid, nickName, listener);
	}

	
	/**
	 * 设置目得地
	 * 
	 * @param tid
	 * @param dname
	 * @param x
	 * @param y
	 * @param address
	 * @param listener
	 */
	public void updateTeamDest(int tid, String dname, int x, int y,
			String address, ICldResultListener listener) {
		CldBllKTeam.getInstance()
				.updateTeamDest(tid, dname, x, y, address, listener);
	}
	

	/**
	 * Callback for updateTeamRoomId, receiving the error code and the room id string.
	 */
	public interface IUpdateTeamRoomidListener {
		void updateTeamId(int nErr, String roomId);
	}
	/**
	 * 创建房间号
	 * 
	 * @param tid
	 * @param roomId
	 * @param listener
	 */
	public void updateTeamRoomId(int tid, String roomId,
			IUpdateTeamRoomidListener listener) {
		CldBllKTeam.getInstance().updateTeamRoomId(tid, roomId, listener);
	}
	
	/**
	 * 获取用户已加入的组队信息
	 * @return
	 */
	public CldKJoinTeam getMyJoinedTeam() {
		// Makes no request and returns whatever team CldDalKTeam currently holds, for example the
		// one stored by an earlier requestMyTeam.
		return CldDalKTeam.getInstance().getMyTeam();
	}
	
	/**
	 * 接收组队消息
	 * @param draw
	 * @param listener 结果监听
	 */
	public void recTeamMessage(long draw, int tid, CldBllKTeam.ICldRecTeamMessageListener listener) {
		CldBllKTeam.getInstance().recTeamMessage(draw, tid, listener);
	}

	/**
	 * 上下线
	 * 
	 * @param tid
	 * @param isOnline
	 * @param listener
	 */
	public void setTeamActive(int tid, boolean isOnline, ICldResultListener listener) {
		CldBllKTeam.getInstance().setTeamActive(tid, isOnline, listener);
	}
	
	/**
	 * 更新对应openid
	 * 
	 * @param tid
	 * @param openid
	 * @param opentype
	 * @param listener
	 */
	public void updateOpenId(int tid, int openid,int opentype, ICldResultListener listener) {
		CldBllKTeam.getInstance().updateOpenId(tid, openid,opentype, listener);
	}

	/**
	 * 返回组队
	 * 
	 * @param tid
	 * @param listener
	 * @param kuids
	 */
	public void returnTeam(int tid, ICldResultListener listener, int... kuids) {
		// kuids is a varargs array, so calling with no ids passes an empty array, not null.
		CldBllKTeam.getInstance().returnTeam(tid, listener, kuids);
	}
	
	/**
	 * 行程同步
	 * 
	 * @param parm
	 * @param listener
	 */
	public void tripShare(CldKTeamShareParam parm, ICldResultListener listener) {
		CldBllKTeam.getInstance().tripShare(parm, listener);
	}
	
	/**
	 * 发送朋友的状态心跳
	 */
	public void sendShareHeart(CldKSendShareHeartParm parm, ICldResultListener listener){
		// Unpacks the parameter bean field by field, so a null parm throws NullPointerException
		// before any request starts.
		CldBllKTeam.getInstance().sendShareHeart(parm.tid, parm.kuid, parm.status ,
				parm.reportx, parm.reporty, parm.reporttime, parm.scode, listener);
	}
	
	
	/**
	 * Callback for shareTrip, receiving the error code and the scode string.
	 */
	public interface ICldKShareTripListener {
		void onShareTrip(int errCode, String scode);
	}
    /***
     * 即时共享行程与目的地
     * @param parm
     * @param listener
     */
	public void shareTrip(CldKShareTripMsgParm parm, ICldKShareTripListener listener){
		// As with sendShareHeart, every field of parm is read here, so parm must be non-null.
		CldBllKTeam.getInstance().shareTrip(parm.tid, parm.to_kuid, parm.tp,
				parm.fromx, parm.fromy, parm.topx, parm.topy, parm.name,parm.position, parm.destination, parm.scode, listener);
	}
	
	public String getNewScode(){
		// Joins the decimal text of the kuid and the server time with no separator. For example,
		// kuid 123 and time 456 give "123456", whose MD5 digest of the default-charset bytes is
		// returned, so a new code is produced whenever the server time changes.
		String codetemp = "" + CldKAccountAPI.getInstance().getKuid() + CldKDeviceAPI.getSvrTime();
		return CldAlg.getMd5(codetemp.getBytes());
	}
	
	public void sendMobileMsg(CldKMobileMsg msg, ICldResultListener listener){
		CldBllKTeam.getInstance().sendMobileMsg(msg, listener);
	}
	
	/**
	 * Callback for getShareState, receiving the error code and the parsed share state.
	 */
	public interface ICldKTeamShareStateListener{
		void onGetResult(int errcode, ProtTeamShareState state);
	}
	
	public void getShareState(int kuid, int duid, ICldKTeamShareStateListener listener){
		CldBllKTeam.getInstance().getShareState(kuid, duid, listener);
	}
	
	/**
	 * Callback for getTrafficEventMsg, receiving the error code and the traffic event data as a
	 * string.
	 */
	public interface ICldTrafficEventMsg{
		void onGetResult(int errcode, String trafficjs);
	}
	public void getTrafficEventMsg(int tid, ICldTrafficEventMsg msg){
		CldBllKTeam.getInstance().getTrafficEventMsg(tid, msg);
	}
	
	public String getShareNaviH5(CldKTeamH5ShareParam parm){
		String head = CldDalKConfig.getShareNaviH5Head();
		// LinkedHashMap keeps insertion order, so the query parameters appear in the URL in the
		// order they are added below.
		LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
		CldSapParser.putIntToMap(linkedHashMap, "tp", parm.tp);
		CldSapParser.putIntToMap(linkedHashMap, "x", parm.x);
		CldSapParser.putIntToMap(linkedHashMap, "y", parm.y);
		CldSapParser.putStringToMap(linkedHashMap, "caruser", parm.caruser);
		CldSapParser.putStringToMap(linkedHashMap, "cardress", parm.cardress);
		CldSapParser.putStringToMap(linkedHashMap, "carname", parm.carname);
		CldSapParser.putStringToMap(linkedHashMap, "name", parm.name);
		CldSapParser.putIntToMap(linkedHashMap, "fromx", parm.fromx);
		CldSapParser.putIntToMap(linkedHashMap, "fromy", parm.fromy);
		CldSapParser.putIntToMap(linkedHashMap, "tox", parm.tox);
		CldSapParser.putIntToMap(linkedHashMap, "toy", parm.toy);
		CldSapParser.putIntToMap(linkedHashMap, "duid", parm.duid);
		CldSapParser.putIntToMap(linkedHashMap, "kuid", parm.kuid);
		CldSapParser.putStringToMap(linkedHashMap, "itemid", parm.itemid);
		CldSapParser.putStringToMap(linkedHashMap, "scode", parm.scode);
		
		// Only the url field of the returned CldKReturn is used, and no request is sent; the head
		// comes from CldDalKConfig.
		CldKReturn parms = CldOlsNetUtils.getGetParms(linkedHashMap, head, "");
		// Logs the full share URL, including kuid, duid and scode, under the shareH5 tag.
		CldLog.i("shareH5", parms.url);
		return parms.url;
	}
	
}
