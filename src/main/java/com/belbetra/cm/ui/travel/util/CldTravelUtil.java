/*
 * Wraps the team API for the travel-team screens. Membership queries read the joined team from
 * CldKTeamAPI on every call, and create, join, quit, dissolve, kick and destination updates
 * forward to it through listener adapters. getDetail reverse-geocodes a point and reports the
 * first POI found. sendShareHeart starts a thread that reports the current position every 30
 * seconds for as long as the static scode still equals the parameter's scode, so changing or
 * clearing scode ends the loop, which then sends a final status-2 heartbeat. While isShare is
 * true, each successful heartbeat also stores the team id and time in the local database.
 */
package com.belbetra.cm.ui.travel.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldTask;

import hmi.packages.HPDefine;

public class CldTravelUtil {

	/**
	 * Created lazily on the first getInstance call; the instance holds no data of its own, since
	 * everything comes from the statics and CldKTeamAPI.
	 */
	private static CldTravelUtil mCldTravelUtil;
	
	/**
	 * Scode of the heartbeat loop that may keep running; a loop in shareHeart exits once this is
	 * empty or differs from its own parameter's scode.
	 */
	public static  String scode;
	
	/**
	 * When true, each successful heartbeat saves a SwitchShareOnlineBean for the team.
	 */
	public static  boolean isShare;

	public static CldTravelUtil getInstance() {
		if (mCldTravelUtil == null) {
			mCldTravelUtil = new CldTravelUtil();
		}
		return mCldTravelUtil;
	}

	/**
	 * Fallback order is remark, name, alias, then account, with an empty string when all are
	 * empty.
	 */
	public static String getContactName(CldSysContact item) {
		if (!TextUtils.isEmpty(item.getRemark())) {
			return item.getRemark();
		} else if (!TextUtils.isEmpty(item.getName())) {
			return item.getName();
		} else if (!TextUtils.isEmpty(item.getKuAlias())) {
			return item.getKuAlias();
		} else if (!TextUtils.isEmpty(item.getKuAccount())) {
			return item.getKuAccount();
		}
		return "";
	}

	public boolean isJoinTravel() {
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		if (joinTeam == null) {
			return false;
		}
		// A team id of 0 counts as not joined.
		return joinTeam.tid != 0;
	}

	public boolean isCreater() {
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		if (joinTeam == null) {
			return false;
		}
		// Only a joined team of type 1 makes the current user the creator.
		return joinTeam.type == 1;
	}

	public int getTeamId() {
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		// Gives -1 when there is no joined team, while isJoinTravel treats id 0 as no team.
		int mTeamId = joinTeam == null ? -1 : joinTeam.tid;
		CldLog.i("clp", "getTeamId mTeamId=" + mTeamId);
		return mTeamId;
	}

	public String getRoomId() {
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		String mRoomId = joinTeam == null ? "" : joinTeam.roomid;
		CldLog.i("clp", "getTeamId mRoomId=" + mRoomId);
		return mRoomId;
	}

	public boolean isHasDes() {
		if (!isJoinTravel()) {
			return false;
		}
		CldKJoinTeam joinTeam = CldKTeamAPI.getInstance().getMyJoinedTeam();
		if (joinTeam == null) {
			return false;
		}
		// Both coordinates must be positive, so a zero coordinate means the team has no
		// destination.
		return joinTeam.destx > 0 && joinTeam.desty > 0;
	}

	public void exitTravel(final ICldResultListener listener) {
		// The creator dissolves the team; any other member quits it and, on result 0, also leaves
		// the chat room of the team's group.
		if (isCreater()) {
			CldKTeamAPI.getInstance().dissolveTeam(getInstance().getTeamId(), listener);
		} else {
			final String groupId = CldKTeamAPI.getInstance().getMyJoinedTeam() != null ? CldKTeamAPI
					.getInstance().getMyJoinedTeam().groupid : "";
			CldKTeamAPI.getInstance().quitTeam(getInstance().getTeamId(), new ICldResultListener() {
				@Override
				public void onGetResult(int resultCode) {
					if (resultCode == 0) {
						if (!TextUtils.isEmpty(groupId)) {
							CldEcHelper.getInstance().leaveEcRoom(groupId);
						}
					}
					// Called for every result code, so listener must be non-null on the quit path.
					listener.onGetResult(resultCode);
				}
			});
		}
	}

	public static interface ICldGetDetailListener {
		public void onGetDetail(int resultCode, CldSearchSpec.CldPoiInfo info);
	}

	/**
	 * Results arrive through mListener: 0 with the first POI, or -1 with null when there are no
	 * POIs or the search argument is rejected.
	 */
	public void getDetail(float lon, float lat, final ICldGetDetailListener mListener) {
		CldReverseGeoCodeOption reverseGeoCodeOption = new CldReverseGeoCodeOption();
		reverseGeoCodeOption.location.longitude = lon;
		reverseGeoCodeOption.location.latitude = lat;
		reverseGeoCodeOption.isFilter = false;
		// Requests the full address, although only the first POI of the result is passed on.
		reverseGeoCodeOption.isFullAddress = true;
		try {
			// 获取地理编码搜索实例
			CldGeoCoder geoCoder = CldGeoCoder.newInstance();
			// 设置地理编码搜索监听
			geoCoder.setOnGetGeoCodeResultListener(new CldOnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(CldReverseGeoCodeResult result) {
					if (result != null && result.getPoiInfos().size() > 0) {
						CldSearchSpec.CldPoiInfo info = (CldSearchSpec.CldPoiInfo) result.getPoiInfos().get(0);
						if (mListener != null) {
							mListener.onGetDetail(0, info);
						}
					} else {
						if (mListener != null) {
							mListener.onGetDetail(-1, null);
						}
					}
				}

				@Override
				public void onGetGeoCodeResult(CldGeoCodeResult arg0) {
				}
			});
			// 发起反地理编码搜索任务并等待回调结果
			geoCoder.reverseGeoCode(reverseGeoCodeOption);
		} catch (IllegalSearchArgumentException e) {
			e.printStackTrace();
			if (mListener != null) {
				mListener.onGetDetail(-1, null);
			}
		}
	}

	/**
	 * Same as exitTravel(listener), except the team id and creator role come from the caller; the
	 * group id is still read from the joined team.
	 */
	public void exitTravel(final int teamId, boolean isCreater, final ICldResultListener listener) {
		if (isCreater) {
			CldKTeamAPI.getInstance().dissolveTeam(teamId, listener);
		} else {
			final String groupId = CldKTeamAPI.getInstance().getMyJoinedTeam() != null ? CldKTeamAPI.getInstance()
					.getMyJoinedTeam().groupid : "";
			CldKTeamAPI.getInstance().quitTeam(teamId, new ICldResultListener() {
				@Override
				public void onGetResult(int resultCode) {
					if (resultCode == 0) {
						if (!TextUtils.isEmpty(groupId)) {
							CldEcHelper.getInstance().leaveEcRoom(groupId);
						}
					}
					listener.onGetResult(resultCode);
				}
			});
		}
	}

	public void removeMember(int teamId, long accountId, ICldResultListener listener) {
		// Only the creator may remove a member; otherwise the call returns without invoking the
		// listener.
		if (!isCreater()) {
			return;
		}
		CldKTeamAPI.getInstance().kickOutTeamMember(teamId, accountId, listener);
	}

	public static interface ITraTeamListener {
		public void onCreateTeam(int resultCode, int tid, int nValue, String errMsg, int type);
	}

	public static interface ITraJoinTeamListener {
		public void onJoinTeam(int resultCode, int tid, String name, int nValue);
	}

	public void createTraTeam(CldKCreateTeamParm param, final CldBllKTeam.ICldKCreateTeamListener listener) {
		CldKTeamAPI.getInstance().createTeam(param, new CldBllKTeam.ICldKCreateTeamListener() {
			@Override
			public void onCreateTeam(int resultCode, int tId, int type, String errMsg, int nValue) {
				listener.onCreateTeam(resultCode, tId, type, errMsg, nValue);
			}
		});
	}

	public void joinTraTeam(CldKJoinTeamParm param, final ITraJoinTeamListener listener) {
		CldKTeamAPI.getInstance().joinTeam(param, new CldBllKTeam.ICldKJoinTeamListener() {
			@Override
			public void onJoinTeam(int resultCode, int tid, String errMsg, int type) {
				// errMsg is passed on as the name argument and type as nValue.
				listener.onJoinTeam(resultCode, tid, errMsg, type);
			}
		});
	}

	public void updateTeamDes(String addr, int destX, int destY, String destName, ICldResultListener listener) {
		int teamId = CldTravelUtil.getInstance().getTeamId();
		HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
		pt.x = destX;
		pt.y = destY;
		CldKTeamAPI.getInstance().updateTeamDest(teamId, addr, destX, destY, destName, listener);
	}

	/**
	 * Runs on a new thread because shareHeart blocks for 30 seconds per loop pass.
	 */
	public void sendShareHeart(final CldKSendShareHeartParm heartParm) {
		new Thread() {
			public void run() {
				shareHeart(heartParm);
			};
		}.start();
	}

	// 心跳的发送
	// 30秒发送一次
	private void shareHeart(final CldKSendShareHeartParm heartParm) {
		// Status 4 sends one heartbeat and returns without starting the loop or touching scode.
		if (heartParm.status == 4) {// 到达目的地
			CldKTeamAPI.getInstance().sendShareHeart(heartParm, new ICldResultListener() {
				@Override
				public void onGetResult(int arg0) {
					if (arg0 == 0) {
						CldLog.i("clp", "正常到达结束心跳");
					}
				}
			});
			return;
		}
		// Claims the loop: a later call with a different scode overwrites this, and this loop
		// stops at its next check, up to 30 seconds later.
		scode = heartParm.scode;
		while (!TextUtils.isEmpty(scode) && scode.equals(heartParm.scode)) {
			// Status 2 leaves the loop at once, so only the final status-2 heartbeat is sent.
			if (heartParm.status == 2) {// 中途退出
				break;
			}
			HPDefine.HPWPoint pointInfo = CldLocator.getLocationPosition();
			// Falls back to the map centre when no location fix is available.
			if (pointInfo == null) {
				pointInfo = new HPDefine.HPWPoint();
				pointInfo.x = CldMapApi.getNMapCenter().x;
				pointInfo.y = CldMapApi.getNMapCenter().y;
			}
			heartParm.reportx = (int) pointInfo.x;
			heartParm.reporty = (int) pointInfo.y;
			// Report time is in whole seconds since the epoch.
			heartParm.reporttime = System.currentTimeMillis() / 1000;
			heartParm.prefer = CldRoutePreUtil.getPreference();// 偏好
			// The send is handed to CldTask.execute, so this thread goes on to sleep without
			// waiting for the reply.
			CldTask.execute(new Runnable() {
				public void run() {
					CldKTeamAPI.getInstance().sendShareHeart(heartParm, new ICldResultListener() {
						@Override
						public void onGetResult(int arg0) {
							CldLog.i("clp", "共享心跳返回码--" + arg0);
							if (arg0 == 0) {
								CldLog.i("clp", "共享心跳成功");
								if(isShare){
									SwitchShareOnlineBean shareOnlineBean=null;
									try {
										// Looks up the stored row for this team; if there is none
										// or the lookup throws, a new bean is made, and either way
										// the team id and current time are saved.
										shareOnlineBean = CldDbUtils.getDbInstance().findFirst(
												Selector.from(SwitchShareOnlineBean.class)
														.where("teamid", "=", heartParm.tid).orderBy("time", true));
									} catch (DbException e1) {
										e1.printStackTrace();
									}
									if(shareOnlineBean==null){
										CldLog.i("登录", "数据库没查到已有记录，新new一个");
										shareOnlineBean=new SwitchShareOnlineBean();
									}
									shareOnlineBean.setTeamid(heartParm.tid);
									shareOnlineBean.setTime(System.currentTimeMillis());
									CldDbUtils.save(shareOnlineBean);
								}
							}
						}
					});
				}
			});
			// Sets the 30-second heartbeat interval; the scode check runs only after each sleep.
			SystemClock.sleep(30 * 1000);
		}

		// The loop has ended because scode changed or was cleared, or status was 2, so the same
		// parameter object is sent once more marked as status 2.
		heartParm.status = 2;// 中途退出
		CldKTeamAPI.getInstance().sendShareHeart(heartParm, new ICldResultListener() {
			@Override
			public void onGetResult(int arg0) {
				if (arg0 == 0) {
					CldLog.i("clp", "中途退出结束心跳");
				}
			}
		});
	}
}
