/*
 * Runs the client side of team features against a remote service: loading the user's team list and
 * active team, creating, joining, quitting and dissolving teams, member lists with positions, team
 * settings, team messages and trip sharing. Nearly every public method follows one path. It checks
 * that a user is logged in, and often that the network is up, before any request. It then builds
 * the request with CldSapKTeam, sends it through CldHttpClient, and parses the reply into a
 * CldKReturn. That result passes through CldOlsErrManager.handleErr and then errCodeFix, which may
 * clear the key, re-run initKey or trigger session handling. On success the cached state in
 * CldDalKTeam is updated, and one integer code is reported to the caller's listener.
 */
package com.belbetra.ols.module.team;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.decoup.bean.CldKuidUserInfoKV;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldBllKAccount;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldUpdateUserInfoParm;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKMobileMsg;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.bean.CldKTeamMemberPos;
import com.belbetra.ols.module.team.bean.CldKTeamMemberUserInfo;
import com.belbetra.ols.module.team.bean.CldKTeamMessage;
import com.belbetra.ols.module.team.bean.CldKTeamShareParam;
import com.belbetra.ols.module.team.bean.CldKUpdateTeamParm;
import com.belbetra.ols.module.team.parse.ProtCreateTeam;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.module.team.parse.ProtGetTeamInfo;
import com.belbetra.ols.module.team.parse.ProtGetTeamMembersInfo;
import com.belbetra.ols.module.team.parse.ProtJoinTeam;
import com.belbetra.ols.module.team.parse.ProtRecTeamMessage;
import com.belbetra.ols.module.team.parse.ProtTeamShareState;
import com.belbetra.ols.module.team.parse.ProtTrafficEventMsg;
import com.belbetra.ols.module.team.parse.ProtUpdateTeam;
import com.belbetra.ols.tools.CldErrUtil;
import com.belbetra.ols.tools.base.CldOlsThreadPool;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.olsbase.CldKReturn;
import com.belbetra.olsbase.CldOlsErrManager;
import com.belbetra.olsbase.CldSapParser;
import com.belbetra.olsbase.parse.ProtBase;
import com.belbetra.olsbase.parse.ProtKeyCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no team data of its own apart from the isRequestKey flag; the team list, the active team,
 * members, nicknames and the key are all read from and written to CldDalKTeam, so callbacks here
 * and other users of that cache see the same state.
 */
public class CldBllKTeam {

	/**
	 * Log tag used by almost every message here; a few error handlers log under their own tags
	 * instead.
	 */
	private final static String TAG = "ols_team";

	/**
	 * Lazily created by getInstance and shared by all callers.
	 */
	private static CldBllKTeam instance;
	
	private CldBllKTeam() {

	}

	/**
	 * Double-checked creation: the first null test skips locking once the instance exists, and the
	 * second, inside the class lock, stops two threads that both saw null from each building an
	 * instance.
	 */
	public static CldBllKTeam getInstance() {
		if (null == instance) {
			synchronized (CldBllKTeam.class) {
				if (null == instance) {
					instance = new CldBllKTeam();
				}
			}
		}
		return instance;
	}

	/**
	 * True while a key-fetching loop from initKey is running; it is cleared only when a key has
	 * been found, so calls made in the meantime, including the one errCodeFix makes, return at
	 * once instead of starting a second loop.
	 */
	private boolean isRequestKey = false;
	/**
	 * 获取队组键值
	 */
	public void initKey(final CldOlsEnv.ICldOlsModuleInitListener listener) {
		// A loop is already fetching the key, so this call neither starts work nor calls its
		// listener.
		if (isRequestKey) {
			return;
		}
		isRequestKey = true;
		// The loop sleeps between attempts and makes a blocking HTTP call, so it runs on the
		// shared thread pool and not on the caller's thread.
		CldOlsThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// Starts from the key already stored in CldDalKTeam; when one exists, the first
				// pass publishes it without any network request.
				String key = CldDalKTeam.getInstance().getCldKTeamKey();
				// Seconds to wait after a failed fetch. Each pass adds 5 up to a cap of 30, so
				// failures wait 5, 10, 15, 20, 25, 30, 30 … seconds.
				int beginTime = 5;
				while (true) {
					if (!TextUtils.isEmpty(key)) {
						CldSapKTeam.setKeyCode(key);
						isRequestKey = false;
						if (null != listener) {
							listener.onInitReslut();
						}
						return;
					}
					// While offline it polls every 3 seconds and does not touch beginTime, so the
					// backoff only grows on real request failures.
					if (!CldPhoneNet.isNetConnected()) {
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
							
						}
						continue;
					}
					
					// Builds the key request and fetches it synchronously on this pool thread,
					// then parses the JSON into ProtKeyCode and fills ckr with the error code and
					// message.
					CldKReturn ckr = CldSapKTeam.initKeyCode();
					String json = CldHttpClient.get(ckr.url);
					ProtKeyCode keyData = CldSapParser.parseJson(json, ProtKeyCode.class, ckr);
					CldLog.d(TAG, ckr.errCode + "_initKteamKey");
					CldLog.d(TAG, ckr.errMsg + "_initKteamKey");
					// Lets the shared error manager see the key request's result before it is
					// judged here.
					CldOlsErrManager.handleErr(ckr, null);
					// A usable key needs a parsed reply, code 0 and a non-empty code. It is saved
					// to CldDalKTeam, and the next pass of the loop finds it non-empty, sets it on
					// CldSapKTeam, clears the flag and notifies the listener.
					if (null != keyData && ckr.errCode == 0 && !TextUtils.isEmpty(keyData.code)) {
						key = keyData.code;
						CldDalKTeam.getInstance().setCldKTeamKey(key);
					} else {
						// Waits beginTime seconds in one-second steps. An interrupt ends the wait
						// early and the loop tries again with the larger beginTime.
						for (int i = 0; i < beginTime; i++) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
					}
					// Worked example: beginTime 25 waits 25 seconds, then becomes 30. At 30 it
					// stays 30, so every later failure waits 30 seconds.
					if (beginTime >= 30) {
						beginTime = 30;
					} else {
						beginTime += 5;
					}
				}
			}
		});

	}

	/**
	 * 获取我的队组列表
	 */
	public void requestMyTeamList(final ICldKTeamListListener listener) {
		// Filled by the parser or by the exception handler and read inside the callbacks, so it is
		// created before the request and captured by the handler.
		final CldKReturn errRes = new CldKReturn();
		// Login is checked before the network: a logged-out user gets 20001 even when offline, and
		// a logged-in user who is offline gets 10001. In both cases no request is sent.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetMyTeamList(20001, null);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetMyTeamList(10001, null);
			}
			return;
		}
		
   		// Same request as requestJoinTeamFromSvr. This method keeps the raw list entries for the
   		// caller, while that one builds a CldKJoinTeam for the active team.
   		final CldKReturn request = CldSapKTeam.requestMyTeam();
		  
		String url = request.url;
		CldResponse.ICldResponse<ProtGetMyTeam> handler = new CldResponse.ICldResponse<ProtGetMyTeam>() {

			@Override
			public void onResponse(ProtGetMyTeam resData) {
				// Copies the reply's error code and message into errRes, then runs handleErr and
				// errCodeFix on it. This happens before the data is read, so a key or session
				// problem is acted on even when the listener gets data.
				CldSapParser.parseObject(resData, ProtGetMyTeam.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_requestMyTeam");
				CldLog.d(TAG, errRes.errMsg + "_requestMyTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);

				if (null != resData) {
					// Success is judged from resData.errcode, but the failure branch below reports
					// errRes.errCode, the value the parser copied.
					if (resData.errcode == 0) {
						//解析数据
						if (null != resData.data) {
							final List<ProtGetMyTeam.ProtTeamData> list = new ArrayList<ProtGetMyTeam.ProtTeamData>();
							int activeTid = 0;
							// Only entries with teamtype 1 or 4 are kept. Unexpired ones go into
							// the list, and an entry with activetype 0 sets activeTid. If several
							// entries qualify, the last one wins: entries tid 7 then tid 9, both
							// activetype 0, give activeTid 9.
							for (int i = 0; i < resData.data.size(); i++) {
								final ProtGetMyTeam.ProtTeamData temp = resData.data.get(i);
								if (null != temp && (temp.teamtype == 1 
										|| temp.teamtype == 4)) {
									if (temp.expirestatus == 0) {
										list.add(temp);
										if (temp.activetype == 0) {
											activeTid = temp.tid;
										}
									} else {
										// Each expired team gets a fire-and-forget dissolve
										// request whose result is only logged; the listener below
										// does not wait for it.
										dissolveTeamByExp(temp.tid, new ICldResultListener() {
											
											@Override
											public void onGetResult(int errCode) {
												if (errCode == 0) {
													CldLog.d(TAG, "dissolveTeamByExp tid=" + temp.tid);
												}
											}
										});
									}
								} 
							}
							//设置数据
							CldDalKTeam.getInstance().setTeamList(list);
							// The filtered list is stored before requestTeamInfo runs, so
							// getTeamById inside that callback can find the active team's type and
							// jointime.
							if (list.size() > 0) {
								// No entry had activetype 0, so no team is active: the cached
								// active team is cleared and the list is reported with code 0.
								if (activeTid == 0) {
									CldDalKTeam.getInstance().setMyTeam(null);
									if (null != listener) {
										listener.onGetMyTeamList(0, list);
									}
									return;
								} else {
									// Fetches full details for the active team. The list is
									// reported with 0 even when this lookup fails, and in that
									// case the cached active team is left unchanged.
									requestTeamInfo(activeTid, new ICldKGetTeamInfoListener() {
										
										@Override
										public void onGetTeamInfo(int teamErr, CldKTeamInfo datas) {
											if (teamErr == 0) {
												// Builds the cached active team from the fresh team
												// info. Its tid, name, teamtype and groupflag come
												// from that info, and type and jointime come from
												// the stored list entry when one exists.
												CldKJoinTeam team = new CldKJoinTeam(datas);
												team.tid = datas.tid;
												team.name = datas.name;
												team.teamtype = datas.teamtype;
												team.groupflag = datas.groupflag;
												ProtGetMyTeam.ProtTeamData data = CldDalKTeam.getInstance().getTeamById(datas.tid);
												if (null != data) {
													team.type = data.type;
													team.jointime = data.jointime;
												}
												CldDalKTeam.getInstance().setMyTeam(team);
											}
											if (null != listener) {
												listener.onGetMyTeamList(0, list);
											}
										}
									});
								}
							} else {
								// Every entry was filtered out or expired. This is reported with
								// 24001, the same code as an empty data field, and both caches are
								// cleared.
								CldDalKTeam.getInstance().setTeamList(null);
								CldDalKTeam.getInstance().setMyTeam(null);
								if (null != listener) {
									listener.onGetMyTeamList(24001, null);
								}
							}
						} else {
							CldDalKTeam.getInstance().setTeamList(null);
							CldDalKTeam.getInstance().setMyTeam(null);
							if (null != listener) {
								//加入队组列表为空,表示没有加入队组
								listener.onGetMyTeamList(24001, null);
							}
						}
					} else {
						// The server rejected the request. No cache is touched and the listener
						// gets the parsed error code.
						if (null != listener) {
							listener.onGetMyTeamList(errRes.errCode, null);
						}
					}
				} else {
					// The reply object is null, which is reported as 10004 without touching either
					// cache.
					if (null != listener) {
						listener.onGetMyTeamList(10004, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures are turned into an error code in errRes by the error
				// manager, and that code is passed on with no list.
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetMyTeamList(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
			
		};
		CldHttpClient.get(url, ProtGetMyTeam.class, handler);
	}

	/**
	 * 获取我加入的主队组信息
	 */
	public void requestMyTeam(final ICldKTeamInitlistener listener) {
		// Loads the team list through requestJoinTeamFromSvr. When that yields an active team with
		// a positive tid, it fetches full team info and caches a CldKJoinTeam that combines both.
		// The listener always gets the team as read back from the cache.
		ICldKTeamInitlistener localListener = new ICldKTeamInitlistener() {
			@Override
			public void onGetMyTeamInfo(int myteamErr, final CldKJoinTeam qmyteaminfo) {
				if (myteamErr == 0) {
					// A code of 0 with no team or with tid 0 or below is reported as 10005, and no
					// info request is made.
					if (null != qmyteaminfo && qmyteaminfo.tid > 0) {
						requestTeamInfo(qmyteaminfo.tid, new ICldKGetTeamInfoListener() {
							@Override
							public void onGetTeamInfo(int teamerr, CldKTeamInfo datas) {
								// Unlike requestMyTeamList, this keeps tid, name, teamtype, type
								// and jointime from the list entry and takes only the other
								// details from the info reply.
								if (teamerr == 0 && null != datas) {
									CldKJoinTeam team = new CldKJoinTeam(datas);
									team.tid = qmyteaminfo.tid;
									team.name = qmyteaminfo.name;
									team.teamtype = qmyteaminfo.teamtype;
									team.type = qmyteaminfo.type;
									team.jointime = qmyteaminfo.jointime;
									CldDalKTeam.getInstance().setMyTeam(team);
									if (null != listener) {
										listener.onGetMyTeamInfo(0, CldDalKTeam.getInstance().getMyTeam());
									}
								} else {
									CldLog.d(TAG, "get My TeamInfo failed!");
									// Every failure path in requestTeamInfo passes null data, so
									// any failed info lookup reaches the listener here as 10005
									// and not with its own code.
									if (null == datas) {
										if (null != listener) {
											listener.onGetMyTeamInfo(10005, null);
										}
									} else {
										//队组信息获取失败
										if (null != listener) {
											listener.onGetMyTeamInfo(teamerr, null);
										}
									}
								}
							}
						});
					} else {
						if (null != listener) {
							listener.onGetMyTeamInfo(10005, null);
						}
					}
				} else {
					//获取队组失败
					if (myteamErr == 24001) {
						// 24001 and 24002 differ only in the log line; the code itself is passed
						// to the listener unchanged.
						CldLog.d(TAG, "has not join Team!");
					} else if (myteamErr == 24002) {
						CldLog.d(TAG, "Team has expired!");
					} else {
						CldLog.d(TAG, "get My Team failed!");
					}
					if (null != listener) {
						listener.onGetMyTeamInfo(myteamErr, null);
					}
				}
			}
		};
		// Everything above runs inside the list callback, so this single call starts the whole
		// chain.
		requestJoinTeamFromSvr(localListener);
	}

	/**
	 * 从服务器获取队组列表
	 * @param listener
	 */
	private void requestJoinTeamFromSvr(final ICldKTeamInitlistener listener) {
		// Reports through ICldKTeamInitlistener and caches the active team straight from its list
		// entry, without a team-info request. Login is checked before the network, and each check
		// returns its own code without sending anything.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetMyTeamInfo(20001, null);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetMyTeamInfo(10001, null);
			}
			return;
		}
		final CldKReturn request = CldSapKTeam.requestMyTeam();
		String url = request.url;
		
		CldResponse.ICldResponse<ProtGetMyTeam> handler = new CldResponse.ICldResponse<ProtGetMyTeam>() {

			@Override
			public void onResponse(ProtGetMyTeam resData) {
				CldSapParser.parseObject(resData, ProtGetMyTeam.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_requestMyTeam");
				CldLog.d(TAG, errRes.errMsg + "_requestMyTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);

				if (null != resData) {
					if (resData.errcode == 0) {
						//解析数据
						if (null != resData.data) {
							List<ProtGetMyTeam.ProtTeamData> list = new ArrayList<ProtGetMyTeam.ProtTeamData>();
							boolean hasActive = false;
							for (int i = 0; i < resData.data.size(); i++) {
								final ProtGetMyTeam.ProtTeamData temp = resData.data.get(i);
								if (null != temp && (temp.teamtype == 1 
										|| temp.teamtype == 4)) {
									// Expired entries are left out and sent a background dissolve
									// request, as in requestMyTeamList. Unexpired entries are
									// copied into a CldKJoinTeam with their count, limit, activity
									// time and room id.
									if (temp.expirestatus == 0) {
										CldKJoinTeam team = new CldKJoinTeam();
										team.tid = temp.tid;
										team.name = temp.name;
										team.teamtype = temp.teamtype;
										team.type = temp.type;
										team.jointime = temp.jointime;
										team.limituser = temp.limituser;
										team.usercount = temp.usercount;
										team.activetime = temp.activetime;
										team.roomid = temp.roomid;
										if (temp.activetype == 0) {
											hasActive = true;
											// The active team is written to the cache inside the
											// loop, so if several entries have activetype 0, the
											// last one remains cached.
											CldDalKTeam.getInstance().setMyTeam(team);
										}
										list.add(temp);
									} else {
										dissolveTeamByExp(temp.tid, new ICldResultListener() {
											
											@Override
											public void onGetResult(int errCode) {
												if (errCode == 0) {
													CldLog.d(TAG, "dissolveTeamByExp tid=" + temp.tid);
												}
											}
										});
									}
								} 
							}
							//更新组列表
							CldDalKTeam.getInstance().setTeamList(list);
							// The listener gets the team read back from the cache, which is the
							// last active entry stored in the loop.
							if (hasActive) {
								if (null != listener) {
									listener.onGetMyTeamInfo(0, CldDalKTeam.getInstance().getMyTeam());
								}
							} else {
								CldDalKTeam.getInstance().setMyTeam(null);
								// With no usable entries the stored list is reset to null instead
								// of being left as an empty list.
								if (list.size() == 0) {
									CldDalKTeam.getInstance().setTeamList(null);
								}
								if (null != listener) {
					    			// Codes differ by whether any teams remain: 3 usable teams
					    			// with none active give 26001, while 0 usable teams give
					    			// 24001.
					    			listener.onGetMyTeamInfo(list.size() > 0 ? 26001 : 
					    				24001, null);
								}
							}
						} else {
							//加入队组为空
							CldDalKTeam.getInstance().setTeamList(null);
							CldDalKTeam.getInstance().setMyTeam(null);
							if (null != listener) {
				    			listener.onGetMyTeamInfo(24001, null);
							}
						}
					} else {
						if (null != listener) {
			    			listener.onGetMyTeamInfo(errRes.errCode, null);
						}
					}
				} else {
					if (null != listener) {
		    			listener.onGetMyTeamInfo(10004, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				//获取队组列表失败
				if (null != listener) {
	    			listener.onGetMyTeamInfo(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtGetMyTeam.class, handler);			
    }

	/**
	 * 查询队组信息
	 * @param tid 队组id
	 */
	public void requestTeamInfo(final int tid, final ICldKGetTeamInfoListener listener) {
		// Looks up one team by tid. Login and network are checked first, and the reply is accepted
		// only when its tid matches the one asked for.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetTeamInfo(20001, null);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetTeamInfo(10001, null);
			}
			return;
		}
		final CldKReturn request = CldSapKTeam.requestTeamInfo(tid);
		String url = request.url;
		CldResponse.ICldResponse<ProtGetTeamInfo> handler = new CldResponse.ICldResponse<ProtGetTeamInfo>() {

			@Override
			public void onResponse(ProtGetTeamInfo resData) {
				CldSapParser.parseObject(resData, ProtGetTeamInfo.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_requestTeamInfo");
				CldLog.d(TAG, errRes.errMsg + "_requestTeamInfo");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						//队组id相等，则解析数据为有效数据
						if (resData.tid == tid) {
							// A reply for a different tid is treated as a bad parameter and
							// reported as ERR_PARAM with null data, even though the server
							// returned code 0.
							CldKTeamInfo qteaminfo = new CldKTeamInfo();
							// protParse copies the reply into a fresh CldKTeamInfo, which is then
							// handed to the listener. Nothing is cached here; callers such as
							// requestMyTeam and setTeamActive do that.
							resData.protParse(qteaminfo);
							if (null != listener) {
								listener.onGetTeamInfo(0, qteaminfo);
							}
						} else {
							//队组id不相等，队组id错误
							if (null != listener) {
								listener.onGetTeamInfo(CldErrUtil.ERR_PARAM, null);
							}
						}
					} else {
						if (null != listener) {
							listener.onGetTeamInfo(errRes.errCode, null);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetTeamInfo(10004, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				//网络错误
				if (null != listener) {
					listener.onGetTeamInfo(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtGetTeamInfo.class, handler);
	}

	/**
	 * 创建队组
	 * @param parm
	 * @param listener
	 */
	public void createTeam(final CldKCreateTeamParm parm, final ICldKCreateTeamListener listener) {
		// Checks login and a non-null parm, then sends every field of parm through
		// createTeamToSvr. On success it also caches the new team as active, refreshes the team
		// list and uploads the user's photo and vehicle details. The listener is called right
		// after those calls are started and does not wait for them.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//本地未登录时，
			if (null != listener) {
				listener.onCreateTeam(20001, -1, -1, "", -1);
			}
			return;
		} else if (null == parm) {
			CldLog.e(TAG, "createTeam parm is null!");
			if (null != listener) {
				listener.onCreateTeam(CldErrUtil.ERR_PARAM, -1, -1, null, -1);
			}
			return;
		}
		
    	createTeamToSvr(parm.destname, parm.destaddr, parm.destx, parm.desty, 
    				parm.name, parm.nickname, parm.getType(), parm.getExptime(), 
    				parm.getLimituser(), parm.getJoinflag(), parm.getInviteflag(), parm.remark,
					parm.roomid, parm.openid, parm.createmode, parm.groupflag, new ICldKCreateTeamListener() {
    		
			@Override
			public void onCreateTeam(int errCode, final int tid, int existTid, String existName, int existType) {
				if (errCode == 0) {
					CldKJoinTeam team = new CldKJoinTeam();
					team.tid = tid;
					// An empty team name is cached as the tid written in decimal; for example, tid
					// 1234 is cached with the name "1234".
					if (TextUtils.isEmpty(parm.name)) {
						team.name = "" + tid;
					} else {
						team.name = parm.name;
					}
    				// The cached team gets teamtype 1 and type 1 and the server time as its join
    				// time. This local copy stays until the list refresh below replaces it with
    				// server data.
    				team.teamtype = 1;
    				team.type = 1;
    				team.jointime = CldKDeviceAPI.getSvrTime();
    				team.nickName = parm.nickname;
    				team.destname = parm.destname;
    				team.destx = parm.destx;
    				team.desty = parm.desty;
    				team.destname = parm.destname;
    				CldDalKTeam.getInstance().setMyTeam(team);
    				// The refresh itself sets the cached list and active team from the server. Its
    				// callback then stores the creator's nickname for the new tid and each listed
    				// team's groupflag, and only when the refresh succeeded.
    				requestMyTeamList(new ICldKTeamListListener() {
						@Override
						public void onGetMyTeamList(int errCode, List<ProtGetMyTeam.ProtTeamData> list) {
							if (errCode == 0) {
								//设置昵称
			    				CldDalKTeam.getInstance().setNickName(tid, parm.nickname);
								for (ProtGetMyTeam.ProtTeamData data : list) {
									CldDalKTeam.getInstance().setMyTeamFlag(data.tid, data.groupflag);
								}
							}
						}
					});
    				// The photo and vehicle details from parm are sent as a user-info update whose
    				// result is not listened for.
    				CldUpdateUserInfoParm mParm = new CldUpdateUserInfoParm();
    				mParm.photoData = parm.userPhoto;
    				mParm.customVehicleNum = parm.customVehicleNum;
    				mParm.customVehicleType = parm.customVehicleType;
					CldKAccountAPI.getInstance().updateUserInfo(mParm, null);
				}
				// Called for success and failure alike, with the server's tid and any
				// existing-team details passed through unchanged.
				if (null != listener) {
					listener.onCreateTeam(errCode, tid, existTid, existName, existType);
				}
			}
		});
	}

	/**
	 * 传入队组昵称，创建队组
	 * @param destname
	 * @param destaddr
	 * @param destx
	 * @param desty
	 * @param name 队组名称
	 * @param nickname 队员昵称
	 * @param type 队组类型
	 * @param expTime 队组失效时间
	 * @param limitUser 人数限制
	 * @param joinFlag 加入模式
	 * @param inviteFlag 邀请模式
	 * @param remark 备注
	 * @param listener
	 */
	private void createTeamToSvr(String destname, String destaddr, int destx, int desty, 
			String name, String nickname, int type, int expTime, int limitUser, 
			int joinFlag, int inviteFlag, String remark, ICldKCreateTeamListener listener) {
		// Shorter overload: it sends no room id and no open id, and sends -1 for both the create
		// mode and the group flag.
		createTeamToSvr(destname, destaddr, destx, desty, name, nickname, type, expTime, limitUser, joinFlag, 
				inviteFlag, remark, null, null, -1, -1, listener);
	}
	
	private void createTeamToSvr(String destname, String destaddr, int destx, int desty, 
			String name, String nickname, int type, int expTime, int limitUser, 
			int joinFlag, int inviteFlag, String remark, String roomId, String openId, 
			int createMode, int groupFlag, final ICldKCreateTeamListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//本地未登录时，
			if (null != listener) {
				listener.onCreateTeam(20001, -1, -1, null, -1);
			}
			return;
		} 
		
		// If either coordinate is 0 or below, both are sent as -1. For example, destx 0 and desty
		// 5 become -1 and -1, so a half-set destination is never sent.
		if (destx <= 0 || desty <= 0) {
			destx = -1;
			desty = -1;
		}
		
		final CldKReturn request = CldSapKTeam.createTeam(destname, destaddr, destx, desty, name, nickname, type,
				expTime, limitUser, joinFlag, inviteFlag, remark, roomId, openId, createMode, groupFlag);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtCreateTeam> handler = new CldResponse.ICldResponse<ProtCreateTeam>() {

			@Override
			public void onResponse(ProtCreateTeam resData) {
				CldSapParser.parseObject(resData, ProtCreateTeam.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_createTeam");
				CldLog.d(TAG, errRes.errMsg + "_createTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						// A reply with code 0 but no positive tid is reported as 10005, so callers
						// can rely on a positive tid whenever they get code 0.
						if (resData.tid > 0) {
							if (null != listener) {
								listener.onCreateTeam(errRes.errCode, resData.tid, -1, null, -1);
							}
						} else {
							//解析tid无效
							if (null != listener) {
								listener.onCreateTeam(10005, -1, -1, null, -1);
							}
						}
					} else if (errRes.errCode == 1011) {
						//已经存在/加入其他队组
						if (resData.existsdata != null && resData.existsdata.size() > 0 && resData.existsdata.get(0) != null) {
							// Only the first existsdata entry is reported; when the list is
							// missing, empty or has a null first entry, 10005 is reported instead.
							if (null != listener) {
								listener.onCreateTeam(1011, -1, 
										resData.existsdata.get(0).tid, resData.existsdata.get(0).name, resData.existsdata.get(0).type);
							}
						} else {
							if (null != listener) {
								listener.onCreateTeam(10005, -1, -1, null, -1);
							}
						}
					} else {
						if (null != listener) {
							listener.onCreateTeam(errRes.errCode, -1, -1, null, -1);
						}
					}
				} else {
					if (null != listener) {
		    			listener.onCreateTeam(10004, -1, -1, null, -1);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
	    			listener.onCreateTeam(errRes.errCode ,-1, -1, null, -1);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtCreateTeam.class, false, handler);
	}

	/**
	 * 邀请加入队组
	 * @param tid
	 * @param invitekuid  被邀请用户kuid
	 * @param invitename 被邀请用户昵称
	 * @param listener
	 */
	public void inviteTeam(int tid, long invitekuid, String invitename, final ICldResultListener listener) {
		// Rejects a missing login, or a tid or invitee kuid of 0 or below, before sending. The
		// listener gets the server's own errcode, not errRes, and no cache is changed.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//本地未登录
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0 || invitekuid <= 0) {
			//tid存在问题
			CldLog.e(TAG, "inviteTeam parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		}
		final CldKReturn request = CldSapKTeam.inviteTeam(tid, invitekuid, invitename);
		String url = request.url;
		String json = request.jsonPost;
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_inviteTeam");
				CldLog.d(TAG, errRes.errMsg + "_inviteTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
	    			if (null != listener) {
	    				// Whatever code the server returned, including 0, is passed through
	    				// unchanged.
	    				listener.onGetResult(resData.errcode);
	    			}
				} else {
					if (null != listener) {
						//解析错误
		    			listener.onGetResult(10004);
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}

	/**
	 * 加入队组
	 * @param parm
	 * @param listener
	 */
	public void joinTeam(final CldKJoinTeamParm parm, final ICldKJoinTeamListener listener) {
		// Checks login and parm. Once the server accepts the join, it refreshes the team list and
		// calls the listener only after that refresh ends. The user-info upload is fired in
		// parallel and its result is ignored.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//本地未登录时
			if (null != listener) {
				listener.onJoinTeam(20001, -1, "", -1);
			}
			return;
		} else if (null == parm) {
			CldLog.e(TAG, "joinTeam parm is null!");
			if (null != listener) {
				listener.onJoinTeam(CldErrUtil.ERR_PARAM, -1, null, -1);
			}
			return;
		}
		
		joinTeamToSvr(parm.tid, parm.nickname, parm.openid, new ICldKJoinTeamListener() {
			
			@Override
			public void onJoinTeam(int errCode, final int existTid, final String existTeamName, final int existTeamRule) {
				if (errCode == 0) {
					// The listener's code is the refresh's code, so a join the server accepted is
					// still reported as failed if the list reload fails. Nickname and groupflags
					// are cached only when the reload succeeded.
					requestMyTeamList(new ICldKTeamListListener() {
						
						@Override
						public void onGetMyTeamList(int errCode, List<ProtGetMyTeam.ProtTeamData> list) {
							if (errCode == 0) {
								CldDalKTeam.getInstance().setNickName(parm.tid, parm.nickname);
								for (ProtGetMyTeam.ProtTeamData data : list) {
									CldDalKTeam.getInstance().setMyTeamFlag(data.tid, data.groupflag);
								}
								if (null != listener) {
									listener.onJoinTeam(errCode, existTid, existTeamName, existTeamRule);
								}
							} else {
								if (null != listener) {
									listener.onJoinTeam(errCode, existTid, existTeamName, existTeamRule);
								}
							}
						}
					});
					CldUpdateUserInfoParm mParm = new CldUpdateUserInfoParm();
					mParm.photoData = parm.userPhoto;
					mParm.customVehicleNum = parm.customVehicleNum;
					mParm.customVehicleType = parm.customVehicleType;
					CldKAccountAPI.getInstance().updateUserInfo(mParm, null);
				} else {
					if (null != listener) {
						listener.onJoinTeam(errCode, existTid, existTeamName, existTeamRule);
					}
				}
			}
		});
		
	}

	/**
	 * 传入队员昵称，加入队组
	 * @param tid
	 * @param nickname
	 * @param openid
	 * @param listener
	 */
	private void joinTeamToSvr(int tid, String nickname, String openid, final ICldKJoinTeamListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//本地未登录时，
			if (null != listener) {
				listener.onJoinTeam(20001, -1, null, -1);
			}
			return;
		} else if (tid <= 0) {
			//tid存在问题
			CldLog.e(TAG, "joinTeam parm is invalid!");
			if (null != listener) {
				listener.onJoinTeam(CldErrUtil.ERR_PARAM, -1, null, -1);
			}
			return;
		}
		
		// The third argument of the request builder is always null from here.
		final CldKReturn request = CldSapKTeam.joinTeam(tid, nickname, null,openid);
		String url = request.url;
		String json = request.jsonPost;
		CldResponse.ICldResponse<ProtJoinTeam> handler = new CldResponse.ICldResponse<ProtJoinTeam>() {
			
			@Override
			public void onResponse(ProtJoinTeam resData) {
				CldSapParser.parseObject(resData, ProtJoinTeam.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_joinTeam");
				CldLog.d(TAG, errRes.errMsg + "_joinTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						// A reply with code 0 counts as a join only when status is also 0. Any
						// other status is reported as -1 with no existing-team details.
						if (resData.status == 0) {
							if (null != listener) {
								listener.onJoinTeam(resData.errcode, -1, null, -1);
							}
						} else {
							if (null != listener) {
		            			listener.onJoinTeam(-1, -1, null, -1);
							}
						}
					} else {
						// 1011 carries the team the user already belongs to. Its tid, name and
						// type come from the first existsdata entry, or 10005 is reported when
						// that entry is missing.
						if (resData.errcode == 1011) {
			    			if (resData.existsdata != null && resData.existsdata.size() > 0 && null != resData.existsdata.get(0)) {
				    			if (null != listener) {
									listener.onJoinTeam(1011, resData.existsdata.get(0).tid, resData.existsdata.get(0).name
											, resData.existsdata.get(0).type);
				    			}
			    			} else {
			    				if (null != listener) {
									listener.onJoinTeam(10005, -1, null, -1);
			    				}
			    			}
						} else {
							if (null != listener) {
		            			listener.onJoinTeam(errRes.errCode, -1, null, -1);
							}
						}
					}
				} else {
					if (null != listener) {
		    			listener.onJoinTeam(10004, -1, null, -1);
					}
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
	    			listener.onJoinTeam(errRes.errCode, -1, null, -1);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtJoinTeam.class, false, handler);
	}

	/**
	 * 退出队组，我的队组退出以后我的数据缓存也清空
	 * @param tid
	 * @param listener
	 */
	public void quitTeam(final int tid, final ICldResultListener listener) {
		// Quits and also clears the cached active team, which is what the two-argument overload
		// does with isActive true.
		quitTeam(tid, true, listener);
	}
	
	/**
	 * isActive says whether tid is the cached active team. Only then is the active-team cache
	 * cleared on success; the list entry is removed either way.
	 */
	public void quitTeam(final int tid, final boolean isActive, final ICldResultListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			//退出队组时，本地未登录
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
			//tid不存在
			CldLog.e(TAG, "quitTeam parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		}
		final CldKReturn request = CldSapKTeam.quitTeam(tid);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_quitTeam");
				CldLog.d(TAG, errRes.errMsg + "_quitTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					// Four server codes count as a successful quit: 0, 1013, 1020 and 1027. Each
					// is rewritten to 0, so the listener sees 0 and the cache is updated the same
					// way for all of them.
					if (resData.errcode == 0 || resData.errcode == 1013 ||
							resData.errcode == 1020 || resData.errcode == 1027) {
						resData.errcode = 0;
						if (isActive) {
							CldDalKTeam.getInstance().setMyTeam(null);
						} 
						CldDalKTeam.getInstance().delTeamFromList(tid);
					}
	    			if (null != listener) {
		    			listener.onGetResult(resData.errcode);
	    			}
				} else {
					if (null != listener) {
		    			listener.onGetResult(10004);
	    			}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
    
	/**
	 * 主队员踢队员出队组
	 * @param tid
	 * @param memberkuid
	 * @param listener
	 */
	public void kickOutTeamMember(final int tid, final long memberkuid, final ICldResultListener listener) {
		// Rejects a missing login, or a tid or member kuid of 0 or below, before sending. On
		// success it removes that member from the cached members of tid.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0 || memberkuid <= 0) {
			CldLog.e(TAG, "kickOutTeamMember parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		}
		final CldKReturn request = CldSapKTeam.kickOutTeamMember(tid, memberkuid);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_kickOutTeamMember");
				CldLog.d(TAG, errRes.errMsg + "_kickOutTeamMember");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					// Both 0 and 1013 count as success; each is reported as 0 and the member is
					// removed from the cache.
					if (resData.errcode == 0 || resData.errcode == 1013) {
						resData.errcode = 0;
						//踢队员
						CldDalKTeam.getInstance().kickOutMember(tid, memberkuid);
					}
	    			if (null != listener) {
		    			listener.onGetResult(resData.errcode);
	    			}
				} else {
					if (null != listener) {
		    			listener.onGetResult(10004);
	    			}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
   	/**
   	 * 正常情况 主队员解散队组。如果函数调用错误，则解散失败
   	 * @param tid
   	 * @param listener
   	 */
   	public void dissolveTeam(int tid, final ICldResultListener listener) {
   		// Dissolves and also clears the cached active team, as the three-argument form does with
   		// isActive true.
   		dissolveTeam(tid, true, listener);
   	}
   	
   	/**
   	 * Unlike quitTeam, only code 0 counts as success here. isActive controls whether the cached
   	 * active team is cleared, and the list entry is removed either way.
   	 */
   	public void dissolveTeam(final int tid, final boolean isActive, final ICldResultListener listener) {
		final CldKReturn errRes = new CldKReturn();
    	if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		}
    	if (tid <= 0) {
    		CldLog.e(TAG, "dissolveTeam parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	}
		final CldKReturn request = CldSapKTeam.dissolveTeam(tid);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_dissolveTeam");
				CldLog.d(TAG, errRes.errMsg + "_dissolveTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						if (isActive) {
							CldDalKTeam.getInstance().setMyTeam(null);
						} 
						CldDalKTeam.getInstance().delTeamFromList(tid);
					}
	    			if (null != listener) {
		    			listener.onGetResult(resData.errcode);
	    			}
				} else {
					if (null != listener) {
		    			listener.onGetResult(10004);
	    			}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
   	
   	/**
   	 * 级别
   	 *
   	 */
   	public enum ETeamMemberDetailLevel {
   		/**
   		 * 简单队员信息
   		 */
   		DETAIL_BRIEF,
   		/**
   		 * 正常队员信息
   		 */
   		DETAIL_REGULAR
   	}
   	
   	/**
   	 * 查询队员列表, 如果队员存在pos，则获取队员列表时，定位信息一起更新
   	 * @param tid 
   	 * @param level 获取队员信息详细级别
   	 * @param listener
   	 */
   	public void requestTeamMembers(final int tid, final ETeamMemberDetailLevel level, final ICldKTeamMembersListener listener) {

   		// Query flag 1 asks for the member list with names. The reply is merged with cached
   		// positions, and DETAIL_REGULAR adds photo and vehicle data before the cache is replaced.
   		// The listener gets the list as read back from the cache, not the raw reply.
   		requestTeamMembersFromSvr(tid, 1, new ICldKTeamMembersListener() {
			
			@Override
			public void onGetTeamMembers(int errCode, List<CldKTeamMember> list) {
				if (errCode == 0) {
					// Code 0 with no members is reported as 10005, and the cache is left as it
					// was.
					if (list.size() > 0) {
						for (CldKTeamMember member : list) {
							// The user's own nickname for this team is cached from the entry whose
							// kuid matches the logged-in account.
							if (null != member && member.kuid == CldKAccountAPI.getInstance().getKuid()) {
								CldDalKTeam.getInstance().setNickName(tid, member.nickName);
								break;
							}
						}
						
						List<CldKTeamMember> currentList = new ArrayList<CldKTeamMember>();
						List<CldKTeamMember> cacheList = CldDalKTeam.getInstance().getTeamMembers(tid);
						if (null != cacheList && cacheList.size() > 0) {
							// With cached members, compareMembers returns the fresh server list
							// with each member's cached position copied in. Without a cache, the
							// server list is used as is.
							currentList = compareMembers(cacheList, list, false);
						} else {
							currentList.addAll(list);
						}
						if (null != currentList && currentList.size() > 0) {
							if (level == ETeamMemberDetailLevel.DETAIL_REGULAR) {
								// The cache is replaced inside requestTeamMembersUserInfo. The
								// listener then reads whatever the cache holds, and gets the
								// lookup's error code when the user-info lookup failed.
								requestTeamMembersUserInfo(tid, currentList, new ICldResultListener() {
									
									@Override
									public void onGetResult(int errCode) {
										if (null != listener) {
											listener.onGetTeamMembers(errCode, CldDalKTeam.getInstance().getTeamMembers(tid));
										}
									}
								});
							} else {
								// DETAIL_BRIEF skips the user-info lookup and replaces the cache
								// right away.
								CldDalKTeam.getInstance().replaceTeamMembers(tid, currentList);
								if (null != listener) {
									listener.onGetTeamMembers(0, CldDalKTeam.getInstance().getTeamMembers(tid));
								}
							}
						} else {
							if (null != listener) {
								listener.onGetTeamMembers(10005, null);
							}
						}
					} else {
						if (null != listener) {
							listener.onGetTeamMembers(10005, null);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetTeamMembers(errCode, null);
					}
				}
			}
		});
	}
   	
   	/**
   	 * Fetches account details for every member in one call by kuid, attaches photo URL and vehicle
   	 * number and type as a CldKTeamMemberUserInfo, then replaces the cached members of tid with
   	 * this list.
   	 */
   	private void requestTeamMembersUserInfo(final int tid, final List<CldKTeamMember> lstOfMemebers, final ICldResultListener listener) {
   		if (null != lstOfMemebers && lstOfMemebers.size() > 0) {
   	   		// The kuid array has one slot per list entry, so a null member leaves 0 in its slot.
   	   		// For example, a list of [A, null, C] sends {A.kuid, 0, C.kuid}.
   	   		final long[] kuidLst = new long[lstOfMemebers.size()];
   	   		for (int i = 0; i < lstOfMemebers.size(); i++) {
   	   			if (null != lstOfMemebers.get(i)) {
   	   				kuidLst[i] = lstOfMemebers.get(i).kuid;
   	   			}
   	   		}
   			CldKAccountAPI.getInstance().getUserInfoByKuidLst(kuidLst, new CldKDecoupAPI.ICldKGetUIsListener() {
   	   			@Override
   	   			public void onGetResult(int errCode, List<CldKuidUserInfoKV> list) {
   	   				// The cache is replaced only when the lookup returned code 0 and at least one
   	   				// record.
   	   				if (errCode == 0 && null != list && list.size() > 0) {
   	   					for (int i = 0; i < lstOfMemebers.size(); i++) {
   	   						CldKTeamMember member = lstOfMemebers.get(i);
   	   						if (null != member) {
   	   	   						for (int j = 0; j < list.size(); j++) {
   	   	   							CldKuidUserInfoKV data = list.get(j);
   	   	   							// Matching is by kuid, and the first match wins. A member with
   	   	   							// no matching record keeps whatever userInfo it already had.
   	   	   							if (null != data && data.kuid == member.kuid) {
   	   	   								CldKTeamMemberUserInfo userInfo = new CldKTeamMemberUserInfo();
   	   	   								userInfo.photoUrl = data.photoUrl;
   	   	   								userInfo.customVehicleNum = data.customVehicleNum;
   	   	   								userInfo.customVehicleType = data.customVehicleType;
   	   	   								member.userInfo = userInfo;
   	   	   								break;
   	   	   							}
   	   	   						}
   	   						}
   	   					}
   	   					// The cache is replaced only after a successful lookup. A failed lookup
   	   					// reports its error code and an empty one 0; both leave the cache as it was.
   	   					CldDalKTeam.getInstance().replaceTeamMembers(tid, lstOfMemebers);
   	   	   				if (null != listener) {
   	   	       				listener.onGetResult(0);
   	   	   				}
   	   				} else {
   	   					if (null != listener) {
   		       				listener.onGetResult(errCode);
   	   					}
   	   				}
   	   			}
   	   		});
   		} else {
   			// A null or empty member list is reported as 10005 without any lookup.
   			if (null != listener) {
   				listener.onGetResult(10005);
   			}
   		}
   	}

	/**
	 * 查询队员包含位置
	 * @param tid
	 * @param level
	 * @param listener
	 */
   	public void requestTeamMembersPos(final int tid, final ETeamMemberDetailLevel level, final ICldKTeamMembersListener listener) {
   		// Positions are merged into cached members, so with no cached members this first loads the
   		// full list with DETAIL_REGULAR instead. On that path the outcome is only logged and the
   		// listener passed here gets no callback.
   		if (!CldDalKTeam.getInstance().hasTeamMebers(tid)) {
   			
   			CldLog.d(TAG, "Pos to get memberLst!");
   			requestTeamMembers(tid, ETeamMemberDetailLevel.DETAIL_REGULAR, new ICldKTeamMembersListener() {
				@Override
				public void onGetTeamMembers(int errCode, List<CldKTeamMember> list) {
					CldLog.d(TAG, "Pos got memberLst!" + "errCode=" + errCode);
				}
			});
   		} else {
   			// Query flag 2 asks for positions. requestTeamMembersFromSvr keeps only members with
   			// positive coordinates in this mode, so every entry here carries a position.
   			requestTeamMembersFromSvr(tid, 2, new ICldKTeamMembersListener() {
				@Override
				public void onGetTeamMembers(int errCode, List<CldKTeamMember> list) {
					if (errCode == 0) {
						if (null != list && list.size() >= 0) {
							// Runs before the empty check, so the user's own position can be
							// uploaded even when no member has a position yet.
							checkPos(tid, list);
							// No member has a position: the listener gets 0 with a null list and
							// the cache is not touched.
							if (list.size() == 0) {
								CldLog.d(TAG, "has not got Pos lst!");
								if (null != listener) {
									listener.onGetTeamMembers(0, null);
								}
								return;
							}
							List<CldKTeamMember> cacheList = CldDalKTeam.getInstance().getTeamMembers(tid);
							if (null != cacheList && cacheList.size() > 0) {
								// The cached list is the base. Fresh positions are copied onto
								// matching members, and positions older than 30 minutes are
								// dropped, as compareMembers does in its position mode.
								List<CldKTeamMember> currentList = compareMembers(cacheList, list, true);
								if (level == ETeamMemberDetailLevel.DETAIL_REGULAR) {
									requestTeamMembersUserInfo(tid, currentList, new ICldResultListener() {
										
										@Override
										public void onGetResult(int errCode) {
											// Reports 0 whatever code the user-info lookup
											// returned, with the list read back from the cache.
											if (null != listener) {
												listener.onGetTeamMembers(0, CldDalKTeam.getInstance().getTeamMembers(tid));
											}
										}
									});
								} else {
									CldDalKTeam.getInstance().replaceTeamMembers(tid, currentList);
									if (null != listener) {
										listener.onGetTeamMembers(0, CldDalKTeam.getInstance().getTeamMembers(tid));
									}
								}
							} else {
								// The member cache held entries when checked above but is empty
								// now, so only a log line is written and the listener gets no
								// callback.
								CldLog.d(TAG, "has no member Lst!");
							}
						} else {
							if (null != listener) {
								listener.onGetTeamMembers(10005, null);
							}
						}
					} else {
						if (null != listener) {
							listener.onGetTeamMembers(errCode, null);
						}
					}
				}
			});
   		}
   	}
   	
   	/**
   	 * Merges two member lists in one of two directions. With isPos true, the cached members are
   	 * kept and get fresh positions. With isPos false, the server's members are kept and get
   	 * positions from the cache. A null input gives an empty list.
   	 */
   	private List<CldKTeamMember> compareMembers(List<CldKTeamMember> cacheList, List<CldKTeamMember> list, boolean isPos) {
   		List<CldKTeamMember> currentList = new ArrayList<CldKTeamMember>();
   		if (null == cacheList || null == list) {
   			return currentList;
   		}
   		//只包含Pos对比提取
   		if (isPos) {
   			// Server time is compared with each position's locationtime in seconds; the 60 * 30
   			// limit below is the 30 minutes named in its comment.
   			long nowTime = CldKDeviceAPI.getSvrTime();
   			if (null != cacheList) {
   				for (int i = 0; i < cacheList.size(); i++) {
   		   			CldKTeamMember temp = cacheList.get(i);
   		   			if (null != temp) {
   		   				for (int j = 0; j < list.size(); j++) {
   		   					CldKTeamMember data = list.get(j);
   		   					// Matching is by kuid, and only a server entry with a non-null
   		   					// position counts. Its fields are copied into a new CldKTeamMemberPos
   		   					// set on the cached member.
   		   					if (null != data && temp.kuid == data.kuid && null != data.pos) {
   		   						CldKTeamMemberPos mpos = new CldKTeamMemberPos();
   		   						mpos.devicetype = data.pos.devicetype;
   		   						mpos.kcode = data.pos.kcode;
   		   						mpos.locationtime = data.pos.locationtime;
   		   						mpos.speed = data.pos.speed;
   		   						mpos.x = data.pos.x;
   		   						mpos.y = data.pos.y;
   		   						temp.pos = mpos;
   		   						break;
   		   					}
   		   				}
   		   				//数据更新时间超过30分钟
   		   				if (null != temp.pos && (nowTime - temp.pos.locationtime) > 60 * 30) {
   		   					temp.pos = null;
   		   					CldLog.d(TAG, "delete pos by outData!" + temp.kuid);
   		   				}
   		   			}
   		   		}
			}
   			// The returned list holds the cached member objects themselves, which were changed in
   			// place above.
   			currentList.addAll(cacheList);
   		} else {
   			//获取信息队组列表时，需要缓存Pos
   			if (null != list) {
   		   		// Server members take a copy of the cached position for the same kuid. No age
   		   		// check is made in this direction, so an old position is carried over until a
   		   		// position query drops it.
   		   		for (int i = 0; i < list.size(); i++) {
   		   			CldKTeamMember temp = list.get(i);
   		   			if (null != temp) {
   		   				for (int j = 0; j < cacheList.size(); j++) {
   		   					CldKTeamMember data = cacheList.get(j);
   		   					if (null != data && temp.kuid == data.kuid && null != data.pos) {
   		   						CldKTeamMemberPos mpos = new CldKTeamMemberPos();
   		   						mpos.devicetype = data.pos.devicetype;
   		   						mpos.kcode = data.pos.kcode;
   		   						mpos.locationtime = data.pos.locationtime;
   		   						mpos.speed = data.pos.speed;
   		   						mpos.x = data.pos.x;
   		   						mpos.y = data.pos.y;
   		   						temp.pos = mpos;
   		   						break;
   		   					}
   		   				}
   		   			}
   		   		}
   	   		}
   			currentList.addAll(list);
   		}
   		return currentList;
   	}
   	
   	/**
   	 * Fetches members for tid. With queryflag 1 each member takes the server's name as sent. With
   	 * any other flag, names are taken only when non-empty and only members with a usable position
   	 * are kept. Login and network are checked first.
   	 */
   	private void requestTeamMembersFromSvr(final int tid, final int queryflag, final ICldKTeamMembersListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetTeamMembers(20001, null);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetTeamMembers(10001, null);
			}
			return;
		}
   		
		final CldKReturn request = CldSapKTeam.requestTeamMembers(tid, queryflag);
		String url = request.url;

		CldResponse.ICldResponse<ProtGetTeamMembersInfo> handler = new CldResponse.ICldResponse<ProtGetTeamMembersInfo>() {
			
			@Override
			public void onResponse(ProtGetTeamMembersInfo resData) {
				CldSapParser.parseObject(resData, ProtGetTeamMembersInfo.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_requestTeamMembers");
				CldLog.d(TAG, errRes.errMsg + "_requestTeamMembers");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						// A null data field is reported as 10005. An empty one gives code 0 with
						// an empty list.
						if (null != resData.data && resData.data.size() >= 0) {
			    			List<CldKTeamMember> lstOfMembers = new ArrayList<CldKTeamMember>();
			    			for (int i = 0; i < resData.data.size(); i++) {
			    				ProtGetTeamMembersInfo.ProtTeamMember mData = resData.data.get(i);
			    				if (null != mData) {
			    					CldKTeamMember member = new CldKTeamMember();
			    					member.duid = mData.duid;
									member.kuid = mData.kuid;
									member.jointime = mData.jointime;
									member.label = mData.label;
									member.locshared = mData.locshared;
									member.type = mData.type;
									member.openid = mData.openid;
									member.activity = mData.activetype;
									// Query flag 1 always copies username, even when it is empty
									// or null.
									if (queryflag == 1) {
										member.nickName = mData.username;
									}
									else {
										if (!TextUtils.isEmpty(mData.username)) {
											member.nickName = mData.username;
										}
										//位置查询时，跳过没有有效位置的队员
										if (mData.x <= 0 || mData.y <= 0) {
											continue;
										}
										// The member's position is built from the flat x, y,
										// speed, kcode, time and device type fields of the reply.
										CldKTeamMemberPos pos = new CldKTeamMemberPos();
										pos.kcode = mData.kcode;
										pos.x = mData.x;
										pos.y = mData.y;
										pos.speed = mData.speed;
										pos.locationtime = mData.locationtime;
										pos.devicetype = mData.devicetype;
										member.pos = pos;
									}
			    					lstOfMembers.add(member);
			    				}
			    			}
			    			if (null != listener) {
			    				listener.onGetTeamMembers(0, lstOfMembers);
			    			}
						} else {
		    				//解析队组成员为空
		    				if (null != listener) {
		    					listener.onGetTeamMembers(10005, null);
		    				}
		    			}
					} else {
						//请求不成功
						if (null != listener) {
							listener.onGetTeamMembers(errRes.errCode, null);
		    			}
					}
				} else {
					//解析错误
					if (null != listener) {
						listener.onGetTeamMembers(10004, null);
	    			}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
	            	listener.onGetTeamMembers(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.get(url, ProtGetTeamMembersInfo.class, handler);
	}

   	/**
   	 * 修改队组属性 
   	 * @param parm
   	 * @param listener
   	 */
   	public void updateTeam(final CldKUpdateTeamParm parm, final ICldResultListener listener) {
		// Checks login and parm, then sends the full set of editable team fields. Only after the
		// server reports code 0 does the cache take the new destination and name for parm.tid.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (null == parm) {
			CldLog.e(TAG, "updateTeam parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		}

		// Expiry time, user limit and the join and invite flags come from parm's getters; the
		// destination and text fields are read directly.
		updateTeamToSvr(parm.tid, parm.destname, parm.destaddr, parm.destx, parm.desty,
				parm.name, parm.getExptime(), parm.getLimituser(), parm.getJoinflag(), parm.getInviteflag(), parm.remark,
				new ICldResultListener() {
			
			@Override
			public void onGetResult(int errCode) {
				if (errCode == 0) {
					CldDalKTeam.getInstance().setTeamPos(parm.tid, parm.destx, parm.desty, parm.destname, parm.destaddr);
					CldDalKTeam.getInstance().setTeamName(parm.tid, parm.name);
				}
				if (null != listener) {
					listener.onGetResult(errCode);
				}
			}
		});
	}

	/**
	 * 设置队组名称
	 * @param tid
	 * @param teamName 队组名称
	 * @param listener
	 */
	public void updateTeamName(final int tid, final String teamName, final ICldResultListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0 || TextUtils.isEmpty(teamName)) {
			CldLog.e(TAG, "setTeamName parm is invalid!");
			if (null != listener) {
	    		listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	}
    	
    	// A name equal to the cached one is reported as 0 without any request.
    	if (teamName.equals(CldDalKTeam.getInstance().getTeamName(tid))) {
    		CldLog.d(TAG, "update a same TeamName return soon!");
			if (null != listener) {
	    		listener.onGetResult(0);
			}
    		return;
    	}
    	// The cache takes the new name only after the server accepts it.
		final CldKReturn request = CldSapKTeam.updateTeamName(tid, teamName);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_updateTeamName");
				CldLog.d(TAG, errRes.errMsg + "_updateTeamName");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					// The cache update depends on resData.errcode being 0, while the listener gets
					// the code parsed into errRes.
					if (resData.errcode == 0) {
						CldDalKTeam.getInstance().setTeamName(tid, teamName);
					}
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}

	/**
	 * 设置队员昵称
	 * @param tid
	 * @param nickname
	 * @param listener
	 */
	public void updateNickName(final int tid, final String nickname, final ICldResultListener listener) {
		// Same shape as updateTeamName, for the user's own nickname in team tid. An empty nickname
		// or a tid of 0 or below is rejected as ERR_PARAM.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0 || TextUtils.isEmpty(nickname)) {
			CldLog.e(TAG, "setNickName parm is invalid!");
			if (null != listener) {
	    		listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	}
    	// A nickname equal to the cached one is reported as 0 without any request.
    	if (nickname.equals(CldDalKTeam.getInstance().getNickName(tid))) {
    		CldLog.d(TAG, "update a same nickName return soon!");
			if (null != listener) {
	    		listener.onGetResult(0);
			}
    		return;
    	}
    	// The cache takes the new nickname only after the server accepts it.
		final CldKReturn request = CldSapKTeam.setNickName(tid, nickname);
		String url = request.url;
		String json = request.jsonPost;
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_setNickName");
				CldLog.d(TAG, errRes.errMsg + "_setNickName");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						CldDalKTeam.getInstance().setNickName(tid, nickname);
					}
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
    
	/**
	 * Sends the team update and reports the parsed code only. Caching is left to updateTeam, which
	 * knows the values that were sent.
	 */
	private void updateTeamToSvr(int tid, String destname, String destaddr, int destx, int desty, 
			String name, int expTime, int limitUser, int joinFlag, int inviteFlag, String remark, final ICldResultListener listener) {
		final CldKReturn errRec = new CldKReturn();
    	if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		}
    	
    	// Unlike createTeamToSvr, this also refuses to send when offline and reports 10001.
    	if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}
    	
    	final CldKReturn request = CldSapKTeam.updateTeam(tid, destname, destaddr, destx, 
    			desty, name, expTime, limitUser, joinFlag, inviteFlag, remark);
    	String url = request.url;
    	String json = request.jsonPost;
    	
    	CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRec);
				CldLog.d(TAG, errRec.errCode + "_updateTeam");
				CldLog.d(TAG, errRec.errMsg + "_updateTeam");
				CldOlsErrManager.handleErr(request, errRec);
				errCodeFix(errRec);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRec.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRec);
				if (null != listener) {
					listener.onGetResult(errRec.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
    	};
    	CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
    
    /**
     * Uploads the user's own position for tid when the server's list has no position for this
     * account, or has one whose devicetype is higher than the local devicetype. Example: local
     * type 2 with a server entry of type 3 triggers an upload, while a server entry of type 1 or 2
     * does not.
     */
    private void checkPos(int tid, List<CldKTeamMember> list) {
    	if (tid <= 0 || null == list) {
    		return;
    	}

    	int devicetype = CldOlsEnv.getInstance().getPosDeviceType();
    	long kuid = CldKAccountAPI.getInstance().getKuid();
    	boolean isHasSelf = false;
    	for (int i = 0; i < list.size(); i++) {
    		if (null != list.get(i)) {
    			CldKTeamMemberPos pos = list.get(i).pos;
    			// Only the entry for the logged-in kuid that carries a position is examined. Once
    			// it is found, the scan stops whether or not an upload was made.
    			if (list.get(i).kuid == kuid && null != pos) {
    				isHasSelf = true;
    				CldLog.d("locutc", pos.locationtime + "");
    				if (pos.devicetype <= devicetype) {
    					continue;
    				}
    				// An upload is made only if either location source reports a valid GPS fix.
    				// Without one, only a warning is logged and nothing is retried.
    				if (CldLocationManager.getInstance().isGpsValid() || CldOlsEnv.getInstance().isGpsValid()) {
    					updatePosToSvr(tid, null);
    				} else {
    					CldLog.w(TAG, "gps invalid uppos failed!");
    				}
    				break;
    			}
    		}
    	}
    	//队员位置不存在
    	if (!isHasSelf) {
    		// The account has no entry with a position, so an upload is tried under the same GPS
    		// condition.
    		if (CldLocationManager.getInstance().isGpsValid() || CldOlsEnv.getInstance().isGpsValid()) {
    			updatePosToSvr(tid, null);
    		} else {
    			CldLog.w(TAG, "gps invalid uppos failed!");
    		}
    	}
    }

	/**
   	 * 更新队员位置
   	 * @param tid
   	 * @param listener
   	 */
  	private void updatePosToSvr(final int tid, final ICldResultListener listener) {
  		// Reports position uploads to the listener. checkPos passes null, so its uploads are never
  		// reported to a listener.
  		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
    		CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}
		  
		// The request carries only tid and the account's duid from here.
		final CldKReturn request = CldSapKTeam.updatePos(tid, CldKAccountAPI.getInstance().getDuid());
		String url = request.url;
		String json = request.jsonPost;
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {

			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_updatePos");
				CldLog.d(TAG, errRes.errMsg + "_updatePos");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * 修改目的地信息
	 * @param tid
	 * @param destname		目的地名称
	 * @param destx 		目的地经度
	 * @param desty 		目的地纬度
	 * @param destaddr		目的地地址，可能存在空的情况
	 * @param listener
	 */
	public void updateTeamDest(final int tid, final String destname, final int destx,final int desty,final String destaddr, final ICldResultListener listener) {
		final CldKReturn errRes = new CldKReturn();
		// Checks login, then tid, name and both coordinates, then the network. An empty destaddr
		// is allowed and is cached as given.
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0 || TextUtils.isEmpty(destname) 
				|| destx <= 0 || desty <= 0) {
			CldLog.e(TAG, "updateTeamDest parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}
		
		final CldKReturn request = CldSapKTeam.updateTeamDest(tid, destname, destx, desty, 
				destaddr);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_updateTeamDest");
				CldLog.d(TAG, errRes.errMsg + "_updateTeamDest");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						// Only a code of 0 changes the cached destination of tid, and the listener
						// gets the parsed code either way.
						CldDalKTeam.getInstance().setTeamPos(tid, destx, desty, destname, destaddr);
					}
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					//网络错误
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}

	/**
	 * 接收队组消息
	 * @param msgId
	 * @param count
	 * @param listener
	 */
	public void recTeamMessage(long msgId, int count, final ICldRecTeamMessageListener listener) {
		// Fetches up to count messages for the cached active team, starting from msgId. When no
		// team is active, or its tid is 0 or below, ERR_PARAM is reported without a request.
		final CldKReturn errRes = new CldKReturn();
		// Unlike the other methods, the network is checked before login, so an offline, logged-out
		// user gets 10001.
		if (!CldPhoneNet.isNetConnected()) {
			//判断网络状态
			if (null != listener) {
				listener.onRecTeamMessage(10001, null);
			}
			return;
		}
		
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
    			listener.onRecTeamMessage(20001, null);
			}
			return;
		}
		
			
		final CldKJoinTeam myTeam = CldDalKTeam.getInstance().getMyTeam();
		if (null != myTeam && myTeam.tid > 0) {
			final CldKReturn request = CldSapKTeam.recTeamMessage(myTeam.tid, msgId, count);
			String url = request.url;
			CldResponse.ICldResponse<ProtRecTeamMessage> handler = new CldResponse.ICldResponse<ProtRecTeamMessage>() {
				
				@Override
				public void onResponse(ProtRecTeamMessage resData) {
					CldSapParser.parseObject(resData, ProtRecTeamMessage.class, errRes);
					CldLog.d(TAG, errRes.errCode + "_recTeamMessage");
					CldLog.d(TAG, errRes.errMsg + "_recTeamMessage");
					CldOlsErrManager.handleErr(request, errRes);
					errCodeFix(errRes);
					if (null != resData) {
						ArrayList<CldKTeamMessage> lstOfMessage=new ArrayList<CldKTeamMessage>();
						// Messages are parsed only when the server reports 0, yet the listener
						// always gets 0. A rejected request therefore arrives as code 0 with an
						// empty list.
						if (resData.errcode == 0) {
							resData.protParse(lstOfMessage);
						}
						if (null != listener) {
							listener.onRecTeamMessage(0, lstOfMessage);
						}
					} else {
						if (null != listener) {
							listener.onRecTeamMessage(10004, null);
						}
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					CldOlsErrManager.handlerException(error, errRes);
					if (null != listener) {
						//网络错误
						listener.onRecTeamMessage(errRes.errCode, null);
					}
				}

				@Override
				public void onGetReqKey(String reqKey) {
					
				}
			};
			CldHttpClient.get(url, ProtRecTeamMessage.class, handler);
		} else {
			if (null != listener) {
				listener.onRecTeamMessage(CldErrUtil.ERR_PARAM, null);
			}
		}
	}
	
   	//队组到期
    private void dissolveTeamByExp(int tid, final ICldResultListener listener) {
    	// Called by both list loaders for each expired team. Its result only goes to a listener
    	// and no cache is changed here, because the loaders have already dropped the team from the
    	// list they store.
    	final CldKReturn errRes = new CldKReturn();
    	if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
    		CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}
    	final CldKReturn request = CldSapKTeam.dissolveTeamByExp(tid);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>() {

			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_dissolveTeamByExp");
				CldLog.d(TAG, errRes.errMsg + "_dissolveTeamByExp");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
   	
	/**
	 * 队主设置组领航码 
	 * @param tid
	 * @param roomId
	 * @param listener
	 */
	public void updateTeamRoomId(final int tid, final String roomId, 
			final CldKTeamAPI.IUpdateTeamRoomidListener listener) {
		// Sets a team's room id. A value equal to the cached one is reported as 0 with an empty
		// string, and no request is sent.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.updateTeamId(20001, "");
			}
			return;
		} else if (tid <= 0 || TextUtils.isEmpty(roomId)) {
			CldLog.e(TAG, "setTeamRoomId parm is invalid!");
			if (null != listener) {
	    		listener.updateTeamId(CldErrUtil.ERR_PARAM, "");
			}
			return;
    	}
    	
    	if (roomId.equals(CldDalKTeam.getInstance().getRoomId(tid))) {
    		CldLog.d(TAG, "update a same roomId return soon!");
			if (null != listener) {
	    		listener.updateTeamId(0, "");
			}
    		return;
    	}
    	
    	// The cache takes the roomid the server returns, only after the server accepts it.
			final CldKReturn request = CldSapKTeam.updateTeamRoomId(tid, roomId);
			String url = request.url;
			String json = request.jsonPost;
		CldResponse.ICldResponse<ProtUpdateTeam> handler = new CldResponse.ICldResponse<ProtUpdateTeam>(){

			@Override
			public void onResponse(ProtUpdateTeam resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_updateTeamRoomId");
				CldLog.d(TAG, errRes.errMsg + "_updateTeamRoomId");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);

				if (null != resData) {
					if (resData.errcode == 0) {
						// The cache takes the room id from the reply, not the one passed in, and
						// only when resData.errcode is 0.
						CldDalKTeam.getInstance().setTeamRoomId(tid, resData.roomid);
					}
		    		if (null != listener) {
			    		// The reply's room id is passed on for failures as well as success.
			    		listener.updateTeamId(errRes.errCode, resData.roomid);
		    		}
				} else {
					if (null != listener) {
						listener.updateTeamId(10004, "");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.updateTeamId(errRes.errCode, "");
				}

			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
			
		};
		CldHttpClient.post(url, json, ProtUpdateTeam.class, false, handler);
	}
	
	/**
	 * 队主设置活跃状态
	 * @param tid 队id
	 * @param isActive 是否活跃状态
	 * @param listener
	 */
	public void setTeamActive(final int tid, final boolean isActive, final ICldResultListener listener) {
		// Marks team tid active or inactive on the server. Activating also loads the team's info
		// and its members into the cache, and the listener waits for that whole chain.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
    		CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
    	} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}

		// isActive true is sent as 0 and false as 1, matching the activetype value 0 that the list
		// loaders treat as the active team.
		final CldKReturn request = CldSapKTeam.setTeamActive(tid, isActive ? 0 : 1);
		String url = request.url;
		String json = request.jsonPost;
		 
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){

			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_setTeamActive");
				CldLog.d(TAG, errRes.errMsg + "_setTeamActive");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);

				if (null != resData) {
					// A rejected request changes no cache.
					if (resData.errcode != 0) {
						if (null != listener) {
							listener.onGetResult(errRes.errCode);
						}
					} else if (isActive) {
						//活跃状态
						requestTeamInfo(tid, new ICldKGetTeamInfoListener() {
							
							@Override
							public void onGetTeamInfo(int errCode, CldKTeamInfo data) {
								if (errCode == 0) {
									CldKJoinTeam team = new CldKJoinTeam(data);
									team.tid = data.tid;
									team.name = data.name;
									team.teamtype = data.teamtype;
									// Type and jointime come from the stored list entry for tid,
									// when that entry exists.
									ProtGetMyTeam.ProtTeamData memberData = CldDalKTeam.getInstance().getTeamById(tid);
									if (null != memberData) {
										team.type = memberData.type;
										team.jointime = memberData.jointime;
									}
									CldDalKTeam.getInstance().setMyTeam(team);
									// The cached list is marked with this team as active before
									// its members are loaded.
									CldDalKTeam.getInstance().setActiveIdForList(team.tid);
									// The listener gets the member fetch's code, so activation
									// reports failure if the member list cannot be loaded even
									// though the server accepted it.
									requestTeamMembers(tid, ETeamMemberDetailLevel.DETAIL_REGULAR, new ICldKTeamMembersListener(){

										@Override
										public void onGetTeamMembers(int errCode, List<CldKTeamMember> list) {
											if (errCode == 0) {
												if (null != listener) {
													listener.onGetResult(errCode);
												}
											} else {
												if (null != listener) {
													listener.onGetResult(errCode);
												}
											}
										}
									});
								} else {
									if (null != listener) {
										listener.onGetResult(errCode);
									}
								}
							}
						});
					} else {
						// Deactivation clears the cached active team and sets the list's active id
						// to -1.
						CldDalKTeam.getInstance().setMyTeam(null);
			    		CldDalKTeam.getInstance().setActiveIdForList(-1);
						//非活跃状态
						if (null != listener) {
							listener.onGetResult(errRes.errCode);
						}
					}				
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}

			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}
			
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * 队主更新openid
	 * @param tid 队id
	 * @param intflag
	 * @param memflag
	 * @param listener
	 */
	public void updateOpenId(final int tid, int intflag, int memflag, final ICldResultListener listener) {
		// Passes both flags to the server for tid and reports the parsed code; no cache is
		// changed.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
			CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}

		final CldKReturn request = CldSapKTeam.updateOpenId(tid, intflag, memflag);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_updateOpenId");
				CldLog.d(TAG, errRes.errMsg + "_updateOpenId");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}

			}
			
			@Override
			public void onGetReqKey(String reqKey) {
				
			}
			
		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/** 
	 * 退队
	 * @param tid
	 * @param listener
	 * @param flag
	 */
	public void returnTeam(final int tid, final ICldResultListener listener, int... flag) {
		// flag is forwarded as an array to the request builder; calling without flags passes an
		// empty array. Only the parsed code is reported.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (tid <= 0) {
			CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}

		final CldKReturn request = CldSapKTeam.returnTeam(tid, flag);
		String url = request.url;
		String json = request.jsonPost;

		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){

			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_returnTeam");
				CldLog.d(TAG, errRes.errMsg + "_returnTeam");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}

			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * 行程分享
	 * @param param
	 * @param listener
	 */
	public void tripShare(CldKTeamShareParam param, final ICldResultListener listener) {
		// A null param, or one with tid 0 or below, is rejected as ERR_PARAM before any request.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (null == param || param.tid <= 0) {
			CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onGetResult(CldErrUtil.ERR_PARAM);
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onGetResult(10001);
			}
			return;
		}

		final CldKReturn request = CldSapKTeam.tripShare(param);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_tripShare");
				CldLog.d(TAG, errRes.errMsg + "_tripShare");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (null != listener) {
						listener.onGetResult(errRes.errCode);
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}

			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * Checks login only, with no network or tid check, and reports the server's own errcode.
	 */
	public void sendShareHeart(int tid, int upnum, int joinnum, int destx, int desty, long uptm, String token, 
			final ICldResultListener listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		}
		
		// Coordinates are normalised as in createTeamToSvr: if either is 0 or below, both are sent
		// as -1.
		if (destx <= 0 || desty <= 0) {
			destx = -1;
			desty = -1;
		}
		
		// A negative upload time is sent as 0; for example, uptm -5 is sent as 0.
		if (uptm <= 0) {
			uptm = 0;
		}

		final CldKReturn request = CldSapKTeam.sendShareHeart(tid, upnum, joinnum, destx, desty, uptm, token);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_sendShareHeart");
				CldLog.d(TAG, errRes.errMsg + "_sendShareHeart");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					// Both branches report resData.errcode.
					if (resData.errcode == 0) {
						if (null != listener) {
							listener.onGetResult(resData.errcode);
						}
					} else {
						if (null != listener) {
							listener.onGetResult(resData.errcode);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				CldLog.d("shareH5", "errCode:"+errRes.errCode+",msg:"+error.getMessage());
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}

			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * 给行程的分享对象推送手机消息
	 * @param msg
	 * @param listener
	 */
	public void sendMobileMsg(CldKMobileMsg msg, final ICldResultListener listener) {
		// The phone number is checked with CldKConfigAPI before any request. A number that fails
		// the check is reported as -1.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001);
			}
			return;
		} else if (!CldKConfigAPI.getInstance().isPhoneNum(msg.mobile)) {
			if (null != listener) {
				listener.onGetResult(-1);
			}
			return;
		}
		
		final CldKReturn request = CldSapKTeam.sendMobileMsg(msg);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_sendMobileMsg");
				CldLog.d(TAG, errRes.errMsg + "_sendMobileMsg");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						if (null != listener) {
							listener.onGetResult(resData.errcode);
						}
					} else {
						if (null != listener) {
							listener.onGetResult(resData.errcode);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				CldLog.d("sendMobileMsg", "errCode:"+errRes.errCode+",msg:"+error.getMessage());
				if (null != listener) {
					listener.onGetResult(errRes.errCode);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * 获取分享状态
	 * @param tid 队id
	 * @param shareid 分享id
	 * @param listener
	 */
	public void getShareState(int tid, final int shareid, final CldKTeamAPI.ICldKTeamShareStateListener listener) {
		// Checks login only. On success the listener gets the whole parsed reply object; on any
		// failure it gets null.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001, null);
			}
			return;
		} 
		
		final CldKReturn request = CldSapKTeam.getShareState(tid, shareid);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtTeamShareState> handler = new CldResponse.ICldResponse<ProtTeamShareState>(){
			
			@Override
			public void onResponse(ProtTeamShareState resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_getShareState");
				CldLog.d(TAG, errRes.errMsg + "_getShareState");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						if (null != listener) {
							listener.onGetResult(resData.errcode, resData);
						}
					} else {
						if (null != listener) {
							listener.onGetResult(resData.errcode, null);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				CldLog.d("sendMobileMsg", "errCode:"+errRes.errCode+",msg:"+error.getMessage());
				if (null != listener) {
					listener.onGetResult(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtTeamShareState.class, false, handler);
	}
	
	/**
	 * 分享行程
	 */
	public void shareTrip(int tid, int shareid, int shareId, int vehicleId, int isTrafficShare, int inviteFlag,
			int ipcAliveSec, String rotinglandmaker, String userPhotoUrl, String camInfo, String configparam, 
			final CldKTeamAPI.ICldKShareTripListener listener) {
		// Reports a code together with a text. Server results carry the server's errmsg, and
		// network failures carry the exception message.
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onShareTrip(20001, "未登录");
			}
			return;
		} else if (tid <= 0) {
			CldLog.e(TAG, "updatePos parm is invalid!");
			if (null != listener) {
				listener.onShareTrip(CldErrUtil.ERR_PARAM, "参数有误");
			}
			return;
		} else if (!CldPhoneNet.isNetConnected()) {
			if (null != listener) {
				listener.onShareTrip(10001, "网络不给力,请检查网络");
			}
			return;
		}

		final CldKReturn request = CldSapKTeam.shareTrip(tid, shareid, shareId, vehicleId, isTrafficShare, 
				inviteFlag, ipcAliveSec, rotinglandmaker, userPhotoUrl, camInfo, configparam);
		String url = request.url;
		String json = request.jsonPost;
		
		CldResponse.ICldResponse<ProtBase> handler = new CldResponse.ICldResponse<ProtBase>(){
			
			@Override
			public void onResponse(ProtBase resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_shareTrip");
				CldLog.d(TAG, errRes.errMsg + "_shareTrip");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						if (null != listener) {
							listener.onShareTrip(resData.errcode, resData.errmsg);
						}
					} else {
						if (null != listener) {
							listener.onShareTrip(resData.errcode, resData.errmsg);
						}
					}
				} else {
					if (null != listener) {
						listener.onShareTrip(10004, "解析失败");
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				CldLog.d("shareH5", "errCode:"+errRes.errCode+",msg:"+error.getMessage());
				if (null != listener) {
					listener.onShareTrip(errRes.errCode, error.getMessage());
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.post(url, json, ProtBase.class, false, handler);
	}
	
	/**
	 * Checks login only and sends a GET request. On code 0 the listener gets the reply's eventmsg;
	 * otherwise it gets null.
	 */
	public void getTrafficEventMsg(int tid, final CldKTeamAPI.ICldTrafficEventMsg listener) {
		final CldKReturn errRes = new CldKReturn();
		if (!CldKDecoupAPI.getInstance().isLogined()) {
			if (null != listener) {
				listener.onGetResult(20001, null);
			}
			return;
		}
		
		final CldKReturn request = CldSapKTeam.getTrafficEventMsg(tid);
		String url = request.url;
		
		CldResponse.ICldResponse<ProtTrafficEventMsg> handler = new CldResponse.ICldResponse<ProtTrafficEventMsg>(){
			
			@Override
			public void onResponse(ProtTrafficEventMsg resData) {
				CldSapParser.parseObject(resData, ProtBase.class, errRes);
				CldLog.d(TAG, errRes.errCode + "_getTrafficEventMsg");
				CldLog.d(TAG, errRes.errMsg + "_getTrafficEventMsg");
				CldOlsErrManager.handleErr(request, errRes);
				errCodeFix(errRes);
				if (null != resData) {
					if (resData.errcode == 0) {
						if (null != listener) {
							listener.onGetResult(resData.errcode, resData.eventmsg);
						}
					} else {
						if (null != listener) {
							listener.onGetResult(resData.errcode, null);
						}
					}
				} else {
					if (null != listener) {
						listener.onGetResult(10004, null);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				CldOlsErrManager.handlerException(error, errRes);
				CldLog.d("sendMobileMsg", "errCode:"+errRes.errCode+",msg:"+error.getMessage());
				if (null != listener) {
					listener.onGetResult(errRes.errCode, null);
				}
			}

			@Override
			public void onGetReqKey(String reqKey) {
				
			}

		};
		CldHttpClient.get(url, ProtTrafficEventMsg.class, false, handler);
	}
   	
	/**
	 * Called by every response handler here, after handleErr and before the result is read. It
	 * acts on three codes and ignores all others.
	 */
	public void errCodeFix(CldKReturn errRes) {
		switch (errRes.errCode) {
		// 1001 empties the stored key and restarts the key loop. Because the loop is skipped while
		// isRequestKey is true, a loop that is already running keeps going on its own.
		case 1001:
			//dalteam清空KEY
			CldDalKTeam.getInstance().setCldKTeamKey("");
			//重新获取队组键值
			initKey(null);
			break;
		// 501 acts only when the session parsed from the reply is non-empty and equal to the local
		// session. A reply for any other session is ignored.
		case 501:
			String session = CldBllKAccount.getInstance().parseSession(errRes);
			if (!session.equals(CldKAccountAPI.getInstance().getSession()) || TextUtils.isEmpty(session)) {
				//与本地session不一致时不处理
				return;
			}
			CldKAccountAPI.getInstance().sessionInvalid(501, 0);
			break;
		// 500 asks the account layer to log in again.
		case 500:
			CldBllKAccount.getInstance().sessionRelogin();
			break;
		default:
			break;
		}
	}

	/************************ 队组加入反馈监听 **************************/
	/**
	 * 队主主队员初始化
	 */
	public interface ICldKTeamInitlistener {
		/**
		 * 队组初始化
		 * @param teamInitErr 
		 * @param qjointeamLocal
		 */
		public void onGetMyTeamInfo(int teamInitErr, CldKJoinTeam qjointeamLocal);
	}
	
	/**
	 * 创建队组反馈监听
	 */
	public interface ICldKCreateTeamListener {
		/**
		 * tid is positive only with code 0. existTid, existName and existType are set from the
		 * server only for code 1011. Other results carry -1 and null, or an empty name when the
		 * user is not logged in.
		 */
		public void onCreateTeam(int errCode, int tid, int existTid, String existName, int existType);
	}
	
	/**
	 * 加入队组反馈监听
	 */
	public interface ICldKJoinTeamListener {
		/**
		 * 加入队组结果
		 * @param errCode
		 * @param existTid
		 * @param existTeamName
		 * @param existTeamRule
		 */
		public void onJoinTeam(int errCode, int existTid, String existTeamName, int existTeamRule);
	}
	
	/*********************** 获取队员列表反馈 ****************************/
	/**
	 * 获取队组信息列表
	 */
	public interface ICldKGetTeamInfoListener {
		/**
		 * 队组综合信息
		 * @param teamerr
		 * @param datas
		 */
		public void onGetTeamInfo(int teamerr, CldKTeamInfo datas);
	}
	
	/**
	 * 查询队员列表监听
	 */
	public interface ICldKTeamMembersListener {
		/**
		 * 获取队员列表
		 * @param teamerr
		 * @param datas
		 */
		public void onGetTeamMembers(int teamerr, List<CldKTeamMember> datas);
	}
	
    /**
     * 查询我的队组列表
     */
    public interface ICldKTeamListListener {
    	/**
    	 * The list holds only unexpired teams of type 1 or 4, and it is null whenever the code is
    	 * not 0.
    	 */
    	public void onGetMyTeamList(int errCode, List<ProtGetMyTeam.ProtTeamData> list);
    }

    /**
     * 队组消息监听回调
     */
    public interface ICldRecTeamMessageListener {
		/**
		 * 队组消息
		 * @param errCode
		 * @param list
		 */
        void onRecTeamMessage(int errCode, List<CldKTeamMessage> list);
    }
}
