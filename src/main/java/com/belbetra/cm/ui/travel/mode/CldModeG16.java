/*
 * Shows a detail page for a person who is not yet a friend, built from intent extras and, for
 * account holders, from an asynchronous profile fetch whose result comes back as message 2322 to
 * refresh the title, rows and avatar. The row count from getListSize (1, 3, 5 or 6) drives both
 * the group mapping set in updateListMapping and the per-row filling in HMIPersonAdapter. The
 * share row's button opens CldModeF81 when the user already belongs to a team; otherwise it
 * creates a team, and success continues through message 2323 (trip share to an account holder) or
 * 2324 (SMS invitation after a prompt). Remark edits and deletions write to the recent-contacts
 * table, keyed by the profile's kuid or else by the negated phone number. A first-run bubble guide
 * anchored on the share row is queued through the guide manager and dismissed in onPause.
 */
package com.belbetra.cm.ui.travel.mode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.feedback.mode.CldModeF81;
import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.BubbleTipsUtils;
import com.belbetra.cm.util.guide.CldGuideMessageManager;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.more.CldBitmapUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.team.CldTeamUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.kfriend.CldKFriendAPI;
import com.belbetra.ols.module.kfriend.bean.CldKFriendOtherInfo;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKCreateTeamParm;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKShareTripMsgParm;
import com.belbetra.ols.module.team.bean.CldKTeamH5ShareParam;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPDefine;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 陌生人信息页 G16.lay
 * 
 */
public class CldModeG16 extends BaseHFModeFragment {

    private String TAG = this.getClass().getName();

    /**
     * WIDGET_ID_BTN_SHARE is not bound in initControls; the list row holding "btnBook" binds it
     * through CldModeUtils.initLayControl.
     */
    private static final int WIDGET_ID_BTN_BACK                = 1;   // 返回按钮
    private static final int WIDGET_ID_BTN_SHARE               = 2;   // 邀他一起行程
    private static final int WIDGET_ID_BTN_EDIT                = 3;   // 编辑备注
    private static final int WIDGET_ID_BTN_RIGHT               = 4;   // 删除

    /**
     * One listener instance serves both the controls bound in initControls and the share button
     * bound later from getGroupData, so all ids are dispatched in HMIOnCtrlClickListener.
     */
    private HMIOnCtrlClickListener       mClickListener = new HMIOnCtrlClickListener();
    private HFLabelWidget                lblName;                     // 显示用户姓名
    private HFExpandableListWidget       lstPersonal;               // 个人信息列表
    private HFImageWidget                imgRound;
    private HFButtonWidget               btnRight;                        // 删除按钮
    private HFImageWidget                imgKFriendVip;                  //会员等级
    private HFImageListWidget            imgEdit;
    private HFButtonWidget               btnEdit;
    private HFLayerWidget                layShare;
    private HFLayerWidget                layGuide;
    private HFLayerWidget                layList;
    /**
     * -1 means no account id was supplied; getListSize compares against -1 to tell account holders
     * from phone-only contacts.
     */
    private long                         curKuid       = -1; 
    private String                       curKuName     = "";
    /**
     * An empty value means no phone number; together with curKuid this selects the list layout in
     * getListSize.
     */
    private String                       curKuNum       = "";
    /**
     * Passed through unchanged to every CldContactDB.updateRecentlyContacts call in this class.
     */
    private int                          curIsPhone     =0;
    private Bitmap photo;
    /**
     * Stays null until the profile callback in initDatas succeeds; every reader checks for null
     * before calling get(0), and most also check size.
     */
    private List<CldKFriendOtherInfo.KFriendOtherInfo> friendOtherInfo;                //好友信息
    /**
     * Set from the "ku" extra; true triggers the profile fetch and, after team creation, routes to
     * the in-app trip share instead of the SMS prompt.
     */
    private boolean isReg=false;
    /**
     * Read only in getListSize, where it picks six rows instead of five when both an account id
     * and a phone number are present.
     */
    private boolean isNateve=false;
    /**
     * User-chosen display name; when non-empty it takes priority over alias and username in the
     * title label.
     */
    private String remark;
    
    /**
     * Holds the guide bubble while it is visible; the dismiss listener resets it to null so
     * onPause dismisses only a live window.
     */
    protected PopupWindow popWin;

    @Override
    protected String getModeName() {
        return "G16.lay";
    }
    
    @Override
    protected boolean initLayers() {

        layList = getLayer("layList");
        layGuide = getLayer("layGuide");
        layGuide.setVisible(false);
        HFLayerWidget layInfo = getLayer("layPersonal");
        layInfo.setVisible(true);
        getLayer("layTitlebar").setVisible(true);
        return true;
    }

    @Override
    protected boolean initControls() {
        HMIOnMessageListener mOnMessageListener = new HMIOnMessageListener();
        setOnMessageListener(mOnMessageListener);
        setListener(mClickListener);

        lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblLogin");
        lblName.setText("");

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");

        lstPersonal = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListPersonal");
        
        imgRound = (HFImageWidget) CldModeUtils.findWidgetByName(this, "imgRound");
        imgKFriendVip = (HFImageWidget) CldModeUtils.findWidgetByName(this , "imgKFriend");
        imgEdit = (HFImageListWidget)CldModeUtils.findWidgetByName(this, "imgEdit");
        btnEdit = (HFButtonWidget)CldModeUtils.findWidgetByName(this, "btnEdit");
        btnRight = (HFButtonWidget)CldModeUtils.findWidgetByName(this, "btnRight");
        bindControl(WIDGET_ID_BTN_EDIT, "btnEdit");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");

        if (lstPersonal != null) {
            lstPersonal.setAdapter(new HMIPersonAdapter());
        }
        return false;
    }

    /**
     * 初始化完成后调用函数
     */
    @Override
    protected boolean onInit() {
        CldLog.i(TAG,"onInit");
        // 初始化层
        initLayers();
        // 初始化控件
        initControls();
        // Must follow initControls because initDatas writes to lblName, imgEdit, btnEdit and
        // btnRight and calls updateListMapping, which uses lstPersonal and imgKFriendVip.
        initDatas();
        return super.onInit();
    }
    
    /**
     * Reads the intent extras into fields and, for a registered user ("ku" true), starts the
     * profile fetch. The list mapping is computed once here from the extras alone and again when
     * message 2322 arrives with the profile.
     */
    private void initDatas(){
    	Intent intent = getIntent();
    	isReg =intent.getBooleanExtra("ku", false);
    	if(isReg){
    		curKuid=intent.getLongExtra("id", -1);
    		
    		CldProgress.showProgress();
    		// The kuid is narrowed to int for this API. The progress spinner shown just before is
    		// cancelled in the callback whether or not retCode is 0.
    		CldKFriendAPI.getInstance().getOtherKFreindInfo((int)curKuid,"", new CldKFriendAPI.IGetOtherKFriendInfoListener() {
				
				@Override
				public void onGetInfo(int retCode, String errMsg, CldKFriendOtherInfo data) {
					if(CldProgress.isShowProgress())  CldProgress.cancelProgress();
					CldLog.i(TAG, "拿到了好友信息--返回码--"+retCode);
					if(0==retCode){
						friendOtherInfo=data.data;
						// The callback does not touch widgets itself; it posts message 2322 so
						// HMIOnMessageListener updates the title, list and avatar.
						HFModesManager.sendMessage(null, 2322, null, null);
						
					} 
				}
			});
    	 }
        // The title starts as the passed name; a non-empty remark replaces it at the end of this
        // method, and message 2322 may change it again.
        curKuName = intent.getStringExtra("name");
        lblName.setText(curKuName);
        curKuNum = intent.getStringExtra("phone");
        curIsPhone = intent.getIntExtra("isPhone", 0);
        isNateve=intent.getBooleanExtra("onNative",false);
        updateListMapping();
        CldNvStatistics.onEvent("eGood_Friend", "eFriend_Detail");
        // setKuVipGrade posts its runnable onto this handler, so the drawable change runs on the
        // Looper of the thread that made it.
        mHandler = new Handler();
        //非最近联系人入口时隐藏编辑和删除
        if(!intent.getBooleanExtra("recentContact", false)){
        	 imgEdit.setVisible(false);
             btnEdit.setVisible(false);
             btnRight.setVisible(false);
             btnEdit.setEnabled(false);
             btnRight.setEnabled(false);
        }
        remark = intent.getStringExtra("remark");
    	if(!TextUtils.isEmpty(remark)){
    		lblName.setText(remark);
    	}
    }
    
    /**
     * 显示引导
     */
    private void showGuide() {
    	// The bubble is queued only while the stored flag for G16_GUIDE is false; case 2234 in
    	// OnHandleMessage reports receipt to the same "G16" manager, sets the flag and shows the
    	// bubble.
    	boolean hasGuide = GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.G16_GUIDE);
        if (!hasGuide) {
        	CldGuideMessageManager.getInstance("G16").addMessage(
        			2234, 25, 
        			1000, null);
        }
	}

    /**
     * 列表数据及映射刷新
     */
    private void refreshListData() {
        // Only remaps the groups; the rows are rebuilt because updateListMapping calls
        // notifyDataChanged.
        updateListMapping();
    }
    
    /**
     * 刷新列表映射关系
     */
    private void updateListMapping() {
        // 显示的分组数
        int listSize = getListSize();
        // Index i of groupMap names the layout group shown at visible row i. In the 5 and 3 cases
        // some groups are skipped; group 2 is the one that HMIPersonAdapter fills with the phone
        // number in the six-row case. For a size of 1 the default branch leaves the array as {0},
        // so only the name group shows.
        int[] groupMap = new int[listSize];
        switch (listSize) {
            case 6:
                groupMap[0] = 0;
                groupMap[1] = 1;
                groupMap[2] = 2;
                groupMap[3] = 3;
                groupMap[4] = 4;
                groupMap[5] = 5;
                break;
                
            // An account holder without the phone row: group 2 is skipped, so visible rows 0 to 4
            // map to groups 0, 1, 3, 4 and 5.
            case 5:
            	groupMap[0] = 0;
                groupMap[1] = 1;
                groupMap[2] = 3;
                groupMap[3] = 4;
                groupMap[4] = 5;
                break;
            // A phone-only contact: name, phone and share groups. For example, visible row 1 shows
            // group 2 and row 2 shows group 5.
            case 3:
                groupMap[0] = 0;
                groupMap[1] = 2;
                groupMap[2] = 5;
                break;
            default:
                break;
        }
        if (lstPersonal != null) {
            lstPersonal.setGroupIndexsMapping(groupMap);
            lstPersonal.notifyDataChanged();
        }
    }
    
    /**
     * 获取当前列表显示数目
     * @return int
     */
    private int getListSize() {
        // 陌生人，有Kf号(非本地联系人)
        if(curKuid!=-1&&TextUtils.isEmpty(curKuNum)){
        	// getListSize also updates the VIP badge. The badge is shown for any case with an
        	// account id and hidden for the phone-only case. When a profile is loaded, it posts a
        	// grade update each time it is called, including every adapter getGroupCount call.
        	imgKFriendVip.setVisible(true);
        	if ((friendOtherInfo != null)&&(friendOtherInfo.size()>0)) {
        		setKuVipGrade();
            }
        	  return 5;
        }
        // 陌生人，无Kf号(本地联系人)
        else if (curKuid==-1&&!TextUtils.isEmpty(curKuNum) ) {
        	imgKFriendVip.setVisible(false);
        	 return 3;
        }// 陌生人，有Kf号(有手机 )
        else if(curKuid!=-1&&!TextUtils.isEmpty(curKuNum) ){
        	imgKFriendVip.setVisible(true);
        	if ((friendOtherInfo != null)&&(friendOtherInfo.size()>0)) {
        		setKuVipGrade();
            }
        	// Both ids known: six rows when isNateve is true, otherwise the same five rows as the
        	// no-phone case.
        	return isNateve?6:5;
        }
        // Neither an account id nor a phone number: one row, which getGroupData fills with the
        // name only.
        return 1;
    }
    
    /**
     * 设置Ku身份标识
     */
    private void setKuVipGrade() {
        // Reads vipgrade from the first profile entry inside the posted runnable. Grades 2 to 5
        // each select a different drawable id, and any other value keeps the one set first.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                int imgCode = 48270;
                switch (friendOtherInfo.get(0).vipgrade) {
                    case 2:
                        imgCode = 48280;
                        break;
                        
                    case 3:
                        imgCode = 48290;
                        break;
                        
                    case 4:
                        imgCode = 48300;
                        break;
                        
                    case 5:
                        imgCode = 48310;
                        break;
                        
                    default:
                        break;
                }
                CldLog.i(TAG, "imgCode--" + imgCode);
                CldModeUtils.setWidgetDrawable(imgKFriendVip, HFModesManager.getDrawable(imgCode));
            }
        });
    }
        
    /**
     * 创建车队
     */
   public void clickCreateTeam() {
       // Without a network, any visible spinner is cancelled and nothing is sent. Otherwise the
       // spinner is shown once and a team is created asynchronously; on errCode 0
       // createTeamSuccess drives the next step through a mode message.
       boolean b = CldModeUtils.checkNet();
       if (!b) {
           CldProgress.cancelProgress();
       } else {
           CldLog.i(TAG, "clickCreateTeam--checkNet");
           if (!CldProgress.isShowProgress())
               CldProgress.showProgress(CldNaviUtil.getString(R.string.common_loading));
   
           final CldKCreateTeamParm parm = new CldKCreateTeamParm();
           Random random=new Random();
           // nextInt(69) returns 0 to 68, which covers exactly the 69 entries of teamName, so the
           // index is always in range.
           int index=random.nextInt(69);
           parm.name = teamName[index];
           parm.createmode = 1;
           parm.groupflag = 1;
           // Uses the account alias when one is set and falls back to the account user name.
           parm.nickname = TextUtils.isEmpty(CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias()) ? 
        		   CldKAccountUtil.getInstance().getUserName() : CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias();
           //创建之前退出ec房间
           if(null!=CldKTeamAPI.getInstance().getMyJoinedTeam() && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)){
        	   // If the user is still in a team with a non-empty group id, its talk room is left
        	   // before the new team is created.
        	   CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
           }
           CldTravelUtil.getInstance().createTraTeam(parm, new CldBllKTeam.ICldKCreateTeamListener() {
   
               @Override
               public void onCreateTeam(int errCode, int teamId, int existTeamId,
                       String existTeamName, int existTeamRule) {
                   if (errCode == 0) {
                       CldLog.i(TAG, "onCreateTeam--errCode--" + errCode + "--teamId--" + teamId + "--existTeamId--"
                               + existTeamId + "--existTeamName--" + existTeamName + "--existTeamRule--"
                               + existTeamRule);
                       createTeamSuccess();
                       // Activates the new team by id; the result callback is empty, so this
                       // outcome does not affect the page.
                       CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {
						
						@Override
						public void onGetResult(int cmd) {
							
						}
					   });
                       CldKfriendsReportApi.getInstance().reportTask(1008);
                   } else {
                       // On failure the spinner is cancelled and the error code is passed to
                       // CldUiTravel for user messaging.
                       CldProgress.cancelProgress();
                       CldUiTravel.getInstance().dealErrorMsg(errCode);
                       CldPndAppUpgradeUtil.trace("login.log", "login"); 
                   }
               }
           });
       }
   }
   
   /**
    * Pool of 69 names for new teams, indexed by the random value in clickCreateTeam; changing its
    * length requires changing the nextInt bound too.
    */
   private String[] teamName={"彼岸流年","圆梦旅途","一沙一石","说走就走","自游人","北京遇上西雅图","咫尺天涯","烟花三月","时光旅程","热带雨林","春风拂面","寻一方村落","斗转星移","鹏程万里","金色海洋","十里桃花"
	   ,"旅行向右","北纬光晕","自由不羁","一路向北","咫尺邂逅","紫阳花开","山城印象","踏浪而行","寻味旧时光","逐月之旅","从全世界路过","仗剑走天涯","海角七号","心向暖阳","诗和远方","面朝大海"
	   ,"下一站花开","等风来","95号茅台加满","世界那么大","背包客","走天下","足迹","万里自由行","在路上","远梦","窗外的风景","走过远方","超能陆战队","辉煌战车","快乐风暴","狂野飓风"
	   ,"潇洒先锋","绝版苍狼","传奇风暴","烈火幻影","无双方程式","飞鹰","战狼","周游列国","无双","大黄疯","狼群","大圣归来","煎饼摊","自由吃瓜基地","皮皮虾我们走","废墟探险团","小黄人"
	   ,"三年二班","六扇门","星际穿越","盗梦空间"};  
  
   /**
    * Marks the user as joined, cancels the spinner and broadcasts the local
    * "cld.team.create.sucess" action tagged with "G16" before choosing the follow-up.
    */
   public void createTeamSuccess() {
       CldTeamUtil.onJoinTeam();
       CldProgress.cancelProgress();
       Intent intent = new Intent();
       intent.setAction("cld.team.create.sucess");
       intent.putExtra("mContent", "G16");
       LocalBroadcastManager.getInstance(HFModesManager.getContext()).sendBroadcast(intent);
       // Registered users get an in-app trip share (2323 leads to sendInviteMessage); others get
       // the SMS prompt (2324 leads to showDialog).
       if (isReg) {
    	   
    	   HFModesManager.sendMessage(null, 2323, null, null);
       } else {
    	   HFModesManager.sendMessage(null, 2324, null, null);

       }
   }
   
   /**
    * 发送行程
    */
   private void sendInviteMessage() {
       // Does nothing when the user is not in a team. Otherwise it fills a share-trip request
       // addressed to curKuid. It may also send a location heartbeat first, and on success posts
       // 2338 and shows a toast.
       final CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
       if (team != null) {
           final CldKShareTripMsgParm parm = new CldKShareTripMsgParm();
           parm.tp = 3;
           parm.duid = (int) CldKDeviceAPI.getDuid();
           // When no located position is available, the map centre is used, so the heartbeat
           // always has coordinates.
           HPDefine.HPWPoint point = CldLocator.getLocationPosition();
           if (point == null) {
               point = new HPDefine.HPWPoint();
               point.x = CldMapApi.getNMapCenter().x;
               point.y = CldMapApi.getNMapCenter().y;
           }
           // Narrowed to int; curKuid is -1 if the page had no account id.
           parm.to_kuid = (int) curKuid;
           parm.tid = team.tid;
           parm.name = CldKTeamAPI.getInstance().getMyJoinedTeam().nickName;
           parm.destination = team.destname;
           // The share code is created once and kept in the static CldShareUtil.scode, so later
           // shares from any page reuse it.
           if (TextUtils.isEmpty(CldShareUtil.scode)) {
               CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
           }
           parm.scode = CldShareUtil.scode;
           // A heartbeat is sent only when the share code is non-empty and differs from
           // CldTravelUtil.scode.
           if(!TextUtils.isEmpty(CldShareUtil.scode)&& !CldShareUtil.scode.equals(CldTravelUtil.scode)){
        	   CldKSendShareHeartParm heart = new CldKSendShareHeartParm();
        	   heart.tid = team.tid;
        	   heart.kuid = (int) CldKAccountAPI.getInstance().getKuid();
        	   heart.status = 1;
        	   heart.reportx = (int) point.x;
        	   heart.reporty = (int) point.y;
        	   // Seconds since the epoch; for example, 1,700,000,000,500 ms becomes 1,700,000,000.
        	   heart.reporttime = System.currentTimeMillis() / 1000;
        	   heart.scode = CldShareUtil.scode;
        	   heart.prefer = CldRoutePreUtil.getPreference();
        	   CldTravelUtil.getInstance().sendShareHeart( heart );
           }
           // Only retCode 0 is handled; other codes are only logged, so the user sees no message
           // on failure.
           CldKTeamAPI.getInstance().shareTrip(parm,  new CldKTeamAPI.ICldKShareTripListener() {

               @Override
               public void onShareTrip(int retCode, String errMsg) {
                   CldLog.i(TAG, "发送共享返回码--" + retCode);
                   if (retCode == 0) {
                       // 共享发送成功，更新最近联系人
                       HFModesManager.sendMessage(null, 2338, null, null);
                       ToastDialog.showToast(getContext(), "已创建车队并发送共享请求");
                   }
               }
           });
       }
   }
   
   /**
    * Supplies the rows of lstPersonal: getListSize gives the group count, there are no children,
    * and getGroupData fills each row's labels by its visible index and the current layout size.
    */
   private class HMIPersonAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

       @Override
       public int getGroupCount() {
           // Re-evaluated on every call, so the count follows curKuid, curKuNum, isNateve and the
           // loaded profile.
           return getListSize();
       }

       @Override
       public int getChildCount(int groupPosition) {
           // Rows never expand; getChildData returns null to match.
           return 0;
       }

       @Override
       public View getGroupData(int index, View view) {

           HFLayerWidget layWidget = (HFLayerWidget) view;
           // Row 0 is the nickname in every layout. It uses the alias unless it is empty or "未设置",
           // then the username, then curKuName; with no profile it shows curKuName.
           if(index==0){
           HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblNickname1");
           if(null!= friendOtherInfo&&friendOtherInfo.size()>0){
        	   if (!TextUtils.isEmpty(friendOtherInfo.get(0).useralias) &&!friendOtherInfo.get(0).useralias.equals("未设置")) {
            	   lblTitle.setText(friendOtherInfo.get(0).useralias);
               }else if(!TextUtils.isEmpty(friendOtherInfo.get(0).username)){
            	   lblTitle.setText(friendOtherInfo.get(0).username); 
               }else{
            	   lblTitle.setText(curKuName);
               }
           }else{
        	   lblTitle.setText(curKuName);
           }
           }
           // Each layout size has its own index-to-row assignment. For example, index 2 is the
           // phone in the six-row layout and the car model in the five-row layout.
           switch (getListSize()) {
               case 6:
                   switch (index) {
                       case 1:
                           HFLabelWidget lblChangePwd1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblChangePwd1");
                           if (null!= friendOtherInfo)
                           {
                               // Sex codes are compared as strings: "1" is shown as 男, "2" as 女,
                               // and anything else, including null, as 未填写.
                               if("1".equals(friendOtherInfo.get(0).sex)){
                                   lblChangePwd1.setText("男");
                               }else if("2".equals(friendOtherInfo.get(0).sex)){
                                   lblChangePwd1.setText("女");
                               }else{
                                   lblChangePwd1.setText("未填写");
                               }
                           }
                           break;
                       case 2:
                           HFLabelWidget lblTelephone1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblTelephone1");                          
                           if(!TextUtils.isEmpty(curKuNum)){
                        	   lblTelephone1.setText(curKuNum);
                           }else{
                        	   lblTelephone1.setText("未填写");
                           }
                           break;
                        case 3:
                        	HFLabelWidget lblModels1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblModels1");
                            if(null!= friendOtherInfo){
                            	if(!TextUtils.isEmpty(friendOtherInfo.get(0).car_model)){
                            		lblModels1.setText(friendOtherInfo.get(0).car_model); 
                            	}else{
                            		lblModels1.setText("未填写"); ;
                            	}
                            }
                            break;
                        case 4:
                        	HFLabelWidget lblLicensePlate1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblLicensePlate1");
                            if(null!= friendOtherInfo){
                            	
                            	// Only the first two characters of the plate are shown, followed
                            	// by five asterisks; for example "AB1234" becomes "AB*****".
                            	// Plates shorter than two characters show 未填写.
                            	if(!TextUtils.isEmpty(friendOtherInfo.get(0).plate_num)&&friendOtherInfo.get(0).plate_num.length()>1){
                            		lblLicensePlate1.setText(friendOtherInfo.get(0).plate_num.substring(0, 2)+"*****");
                            	}else{
                            		lblLicensePlate1.setText("未填写"); ;
                            	}
                            }
                            break;
                       case 5:
                           // The last row of each layout carries the share button. Binding it here
                           // also records the row as layShare, the bubble anchor, before showGuide
                           // queues message 2234.
                           CldModeUtils.initLayControl(WIDGET_ID_BTN_SHARE, layWidget, "btnBook", mClickListener);
                           layShare = layWidget;
                           showGuide();
                           break;
                       default:
                           break;
                   }
                   break;
               
              // Five rows: name, sex, car model, plate, share, matching the groups 0, 1, 3, 4 and
              // 5 chosen in updateListMapping.
              case 5:
		           switch (index) {
		               case 1:
		                   HFLabelWidget lblChangePwd1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblChangePwd1");
		                   if (null!= friendOtherInfo)
		                   {
		                       if("1".equals(friendOtherInfo.get(0).sex)){
		                           lblChangePwd1.setText("男");
		                       }else if("2".equals(friendOtherInfo.get(0).sex)){
		                           lblChangePwd1.setText("女");
		                       }else{
		                           lblChangePwd1.setText("未填写");
		                       }
		                   }
		                   break;
		               case 2:
		            	   HFLabelWidget lblModels1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblModels1");
                           if(null!= friendOtherInfo){
                        	   if(!TextUtils.isEmpty(friendOtherInfo.get(0).car_model)){
                        		   lblModels1.setText(friendOtherInfo.get(0).car_model); 
                        	   }else{
                        		   lblModels1.setText("未填写"); ;
                        	   }
                           }
                           break;
                       case 3:
                       	HFLabelWidget lblLicensePlate = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblLicensePlate1");
                           if(null!= friendOtherInfo){
                           	if(!TextUtils.isEmpty(friendOtherInfo.get(0).plate_num)&&friendOtherInfo.get(0).plate_num.length()>1){
                           		lblLicensePlate.setText(friendOtherInfo.get(0).plate_num.substring(0, 2)+"*****"); 
                           	}else{
                           		lblLicensePlate.setText("未填写"); ;
                           	}
                           }
                           break;
                      case 4:
                          CldModeUtils.initLayControl(WIDGET_ID_BTN_SHARE, layWidget, "btnBook", mClickListener);
                          layShare = layWidget;
                          showGuide();
                          break;
		               default:
		                   break;
		           	}
              break;
              // Three rows for a phone-only contact: name, phone and share.
              case 3:
            	  switch (index) {
		               
		               case 1:
		                   HFLabelWidget lblTelephone1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layWidget, "lblTelephone1");                          
                           if(!TextUtils.isEmpty(curKuNum)){
                        	   lblTelephone1.setText(curKuNum);
                           }else{
                        	   lblTelephone1.setText("未填写");
                           }
		                   break;
		               case 2:
		            	   CldModeUtils.initLayControl(WIDGET_ID_BTN_SHARE, layWidget, "btnBook", mClickListener);
		            	  
                           layShare = layWidget;
                           showGuide();
                   default:
                	   break;
		               }
                  break;
              default:
            	  break;
           }
           
           
           return view;
       }

       @Override
       public View getChildData(int groupPosition, int childPosition, View view) {
           return null;
       }

   }

   /**
    * Handles the mode messages posted by this page: guide display, profile arrival, post-creation
    * steps and updates after a successful share.
    */
   protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
       @Override
       public void OnHandleMessage(Context mContext, Message msg) {
           switch (msg.what) {
           
           	// Receipt is reported first; in landscape or without an activity the message is closed
           	// at once and the bubble is not shown.
           	case 2234: // 显示引导气泡
           		CldGuideMessageManager.getInstance("G16").received(msg.what);
        		FragmentActivity activity = getActivity();
        		if(!CldModeUtils.isPortraitScreen() || activity == null){
        			CldGuideMessageManager.getInstance("G16").finishedMsg(2234);
        			return;
        		}
				// The guide is marked as seen before the bubble appears, so it is not queued again
				// even if the page closes before dismissal.
				GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.G16_GUIDE, true);
				popWin = BubbleTipsUtils.showBubble(activity, layShare, "若当前没有行程，仅共享位置哦!", 
						4, 2.0f, 0f, 0f, new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								popWin = null;
								// 气泡消失后，完成
								CldGuideMessageManager.getInstance("G16").finishedMsg(2234);
							}
						});
           		break; 
           		
           	// After a successful share to a registered user on a connected network, the
           	// phone-keyed recent contact is deleted and the entry is written again. It uses the
           	// profile's kuid and names when a profile is loaded, otherwise the negated phone key.
           	case 2338: // 共享请求发送成功
           		CldLog.i("G16", "MSG_ID_F81_SEND_INVITE_SUCCESS");
           		if(isReg){
           			if(CldPhoneNet.isNetConnected()){
	           			// A contact without an account is keyed by the negated phone number; for
	           			// example the number "12345" gives the key -12345.
	           			long kuid =-CldNumber.parseLong(curKuNum);
	        	    	String photoUrl = null;
	        	    	String useralias=null;
	        	    	String username=null;
	        	    	if ((friendOtherInfo != null)&&(friendOtherInfo.size()>0)) {
		        	    	photoUrl = friendOtherInfo.get(0).photo;
		        	    	kuid = friendOtherInfo.get(0).kuid;
		        	    	username = friendOtherInfo.get(0).username;
		        	    	useralias = friendOtherInfo.get(0).useralias;
		        	    	
	        	    	}
	        	    	CldContactDB.deletRecentlyContacts(-CldNumber.parseLong(curKuNum));
	        	    	CldContactDB.updateRecentlyContacts(curKuNum, curKuName, kuid, photoUrl, !TextUtils.isEmpty(remark) ? remark : null, username, useralias,curIsPhone);
           			}
	        	    
           		}
           		break;
           	// Reached from createTeamSuccess when isReg is true.
           	case 2323: // 车队创建成功，发送共享行程
           		sendInviteMessage();
           		break;
           	// Reached from createTeamSuccess when isReg is false; asks before sending an SMS
           	// invitation.
           	case 2324:
           		showDialog();
           		break;
           	// Posted by the profile callback in initDatas; it updates the title, recomputes the
           	// list and loads the avatar.
           	case 2322:
           		//拿到好友信息刷新列表之类的信息
           		if ((getListSize()==3)||(getListSize()==6)) {
					if(!TextUtils.isEmpty(remark)){
						lblName.setText(remark);
					}
				}
           		else{
           			if(null==friendOtherInfo)return;
	        		 // Checks that the alias or the username is non-empty. If so, the title
	        		 // follows remark, then an alias other than "未设置", then username. If both are
	        		 // empty, a remark is still used, and without one the label is hidden.
	        		 if (!TextUtils.isEmpty(!TextUtils.isEmpty(friendOtherInfo.get(0).useralias) ? friendOtherInfo.get(0).useralias : 
	        		 		(!TextUtils.isEmpty(friendOtherInfo.get(0).username) ? friendOtherInfo.get(0).username : ""))) {
	        			 //显示的优先级为备注 > 用户别名 > 用户名
	        			 if(!TextUtils.isEmpty(remark)){
	        					lblName.setText(remark);
	        				}else if(!TextUtils.isEmpty(friendOtherInfo.get(0).useralias) &&!friendOtherInfo.get(0).useralias.equals("未设置")){
	        					lblName.setText(friendOtherInfo.get(0).useralias);
				        	}else {
								lblName.setText(friendOtherInfo.get(0).username);
							}
					} else if(!TextUtils.isEmpty(remark)){
						lblName.setText(remark);
					}else{
						lblName.setVisible(false);
					}
	        		
           		}     		
        		 // Must come after the profile is stored so getListSize and the adapter see it.
        		 refreshListData();
        		 // The avatar is downloaded from the first profile's photo URL and cropped to a
        		 // circle; a null bitmap or an error leaves imgRound unchanged.
        		 CldHttpClient.getImage(friendOtherInfo.get(0).photo, new CldResponse.ICldResponse<Bitmap>() {

   					@Override
   					public void onResponse(Bitmap bitmap) {
   						CldLog.i(TAG, "bitmap is --" + bitmap);
   						if (bitmap != null) {
   							photo = bitmap;
   							((ImageView) imgRound.getObject())
   									.setImageBitmap(CldBitmapUtil.getCircleBitmap(photo));
   						}

   					}

   					@Override
   					public void onErrorResponse(VolleyError error) {
   						
   					}

					@Override
					public void onGetReqKey(String reqKey) {
						
					}
   				});
           		
           		break;
           		
           	default:
           		break;
           }

       }

   }
    
   /**
    * Dispatches by widget id: back returns from the mode, share starts a team flow or opens
    * CldModeF81, edit opens the remark dialog, right deletes the contact.
    */
   private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
       @Override
       public void onClick(HFBaseWidget mBaseWidget) {
           switch (mBaseWidget.getId()) {
               case WIDGET_ID_BTN_BACK:
                   HFModesManager.returnMode();
                   break;
                   
               case WIDGET_ID_BTN_SHARE: 
            	   CldLog.i(TAG, "onClick--WIDGET_ID_BTN_SHARE");
            	   // With no joined team a team is created first; with one, CldModeF81 is opened
            	   // and given the current ids and names.
            	   if(null==CldKTeamAPI.getInstance().getMyJoinedTeam()){
            		   clickCreateTeam();
            	   }else{
                		Intent intent = new Intent(HFModesManager.getContext(), CldModeF81.class);
            			intent.putExtra("Frommode", "G16");
            			intent.putExtra("isreg", isReg);
            			intent.putExtra("kuid", curKuid);
            			intent.putExtra("kuname", curKuName);
            			intent.putExtra("kunum", curKuNum);
            			HFModesManager.addMode(intent, CldModeF81.class); 
                   }
            	   CldNvStatistics.onEvent("eGood_Friend", "eFriend_Click_Share_Trip");
            	   break;
            	  
               // The dialog limit is passed as 14 and the initial text is empty; validation
               // happens in onSure.
               case WIDGET_ID_BTN_EDIT:  //备注名称编辑
            	   CldLog.i(TAG, "onClick--WIDGET_ID_BTN_EDIT");
            	  CldEditDialog.createEditDialog(HFModesManager.getContext(), "备注昵称", "保存","取消", "", 
            			  "请输入备注名", 14, new CldEditDialog.EditDialogListener() {
    						
    						@Override
    						public void onSure(String text,int check) {
    							CldLog.i(TAG, "备注昵称--保存结果--result--" + check);
    							CldInputMethodHelper.hideSoftInput(getActivity());
    							// 只允许字母、数字、下划线和汉字
    							String reg="^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
    							// The pattern allows only letters, digits, underscore and CJK
    							// unified ideographs, with at least one character. For example
    							// "小王_1" passes, while "a b" fails because of the space and only
    							// shows a toast.
    							if(!Pattern.compile(reg).matcher(text).matches()){
    								Toast.makeText(getContext(), R.string.kaccount_useralis_specchar, Toast.LENGTH_SHORT).show();
    								return;
    							}
    							// Stored before writing to the database so a later 2322 message
    							// still gives the remark priority in the title.
    							remark = text;
    							if(null!=lblName){
    								lblName.setVisible(true);
    								lblName.setText(text);
    								Toast.makeText(getContext(), R.string.kaccount_save_success, Toast.LENGTH_SHORT).show();
    							}
    							// Writes only the remark, keyed by the profile's kuid when loaded,
    							// otherwise by the negated phone number.
    							long kuid = -CldNumber.parseLong(curKuNum);
    							CldContactDB.updateRecentlyContacts(null, null, friendOtherInfo!=null&&friendOtherInfo.size()>0?friendOtherInfo.get(0).kuid:kuid, null, text, null , null,curIsPhone);
    						}
    						
    						@Override
    						public void onCancel() {
    							if(CldInputMethodHelper.isSoftInputShow(getActivity())){
    								CldInputMethodHelper.hideSoftInput(getActivity());
    							}
    							
    						}
    					});
            	   break;
            	   
               // Deletion requires confirmation and a connected network; without one, only the
               // network toast is shown and the page stays open.
               case WIDGET_ID_BTN_RIGHT:
            	   CldLog.i(TAG, "onClick--WIDGET_ID_BTN_RIGHT");
            	   CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,"确定要删除吗?", "删除","取消", new CldPromptDialog.PromptDialogListener(){
					
					@Override
					public void onSure() {
						CldProgress.showProgress();
						if(CldPhoneNet.isNetConnected()){
							long kuid = -CldNumber.parseLong(curKuNum);
							// Uses the same key rule as the remark edit: profile kuid first, then
							// the negated phone number.
							CldContactDB.deletRecentlyContacts((friendOtherInfo!=null&&friendOtherInfo.size()>0)?friendOtherInfo.get(0).kuid:kuid);
							ToastDialog.showToast("删除成功");
							CldProgress.cancelProgress();
							HFModesManager.returnMode();
						} else {
							CldProgress.cancelProgress();
							ToastDialog.showToast(R.string.common_network_abnormal);
						}
						
					}

					@Override
					public void onCancel() {
						
					}
				}, false);
            	   break;
               default:
                   break;
           }
       }
   }
   
   /**
    * Field-time handler with cases 2309 (send an SMS with the name and phone from the Bundle) and
    * 2207 (write a recent contact keyed by the negated, normalized phone number); initDatas later
    * assigns a plain Handler to this field.
    */
   private Handler mHandler = new Handler() {
       public void handleMessage(Message msg) {
           switch (msg.what) {
               case 2309:
                   Bundle data = msg.getData();
                   String name = "", phone = "";
                   if (data != null) {
                       name = data.getString("name");
                       phone = data.getString("phone");
                   }
                   // An empty or missing phone number skips sending; the name may still be empty.
                   if (!TextUtils.isEmpty(phone)) {
                       doSendSMS(name, phone);
                   }
                   break;
                   
               case 2207:
            	   String checkPhoneNum = CldShareKUtil.getNormalPhoneNum(curKuNum);
           		// The stored phone is the normalized form, and the key is its negation, for
           		// example "12345" gives -12345.
           		if(CldShareKUtil.checkPhoneNum(checkPhoneNum)){
					long delIndx = CldNumber.parseLong(checkPhoneNum);
					CldContactDB.updateRecentlyContacts(checkPhoneNum, curKuName, -delIndx, null, null, null, null,curIsPhone);
           		}
           		break;
               default:
                   break;
           }
       };
   };
   /**
    * Requests SEND_SMS at run time. When granted it sends at once; when denied with a rationale it
    * shows a toast; a permanent denial does nothing.
    */
   private void sendSMS2UnRegister(final String name, final String phone) {
       new RxPermissions(HFModesManager.getMapMode()).requestEach(Manifest.permission.SEND_SMS).subscribe(new Consumer<Permission>() {

           @Override
           public void accept(Permission permission) throws Exception {
               if (permission.granted) {
                   doSendSMS(name, phone);
               } else if (permission.shouldShowRequestPermissionRationale) {
                   CldModeUtils.showToast(R.string.perm_need_sms);
               }
           }
       });
		
	}
   
   /**
    * Shared between doSendSMS and its URL callback: sms is rebuilt at the start of each send, and
    * the link is appended once url is known.
    */
   String sms = "";
	String url = "";
	
	/**
	 * Builds the SMS body and, when in a team, an H5 share link with a location heartbeat. Offline
	 * it appends the long link; online it asks for a short link and falls back to the long one
	 * when the result is empty.
	 */
	private void doSendSMS(final String name, final String phone) {
		sms = CldShareContentMgr
				.getKTeamSMSContent(new CldShareBean.CldKTeamShareBean(), true);
		final CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
		if (team != null) {
			CldKTeamH5ShareParam parm = new CldKTeamH5ShareParam();
			parm.tp = 3;
			parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
			parm.duid = (int) CldKDeviceAPI.getDuid();
			// The team id is sent as a decimal string.
			parm.itemid = team.tid + "";
			parm.name = team.name;
			HPDefine.HPWPoint point = CldLocator.getLocationPosition();
			if (point == null) {
				point = new HPDefine.HPWPoint();
				point.x = CldMapApi.getNMapCenter().x;
				point.y = CldMapApi.getNMapCenter().y;
			}
			if (TextUtils.isEmpty(CldShareUtil.scode)) {
				CldShareUtil.scode = CldKTeamAPI.getInstance().getNewScode();
			}
			parm.scode = CldShareUtil.scode;
			// url is assigned only in this team branch; with no team it keeps its previous value.
			url = CldKTeamAPI.getInstance().getShareNaviH5(parm);
			// Same heartbeat rule as in sendInviteMessage: sent only when the share code is
			// non-empty and not equal to CldTravelUtil.scode.
			if(!TextUtils.isEmpty(CldShareUtil.scode)&& !CldShareUtil.scode.equals(CldTravelUtil.scode)){
        	   CldKSendShareHeartParm heart = new CldKSendShareHeartParm();
        	   heart.tid = team.tid;
        	   heart.kuid = (int) CldKAccountAPI.getInstance().getKuid();
        	   heart.status = 1;
        	   heart.reportx = (int) point.x;
        	   heart.reporty = (int) point.y;
        	   heart.reporttime = System.currentTimeMillis() / 1000;
        	   heart.scode = CldShareUtil.scode;
        	   heart.prefer = CldRoutePreUtil.getPreference();
        	   CldTravelUtil.getInstance().sendShareHeart( heart );
           }
		}  	
		if (!CldPhoneNet.isNetConnected()) {
			sms = sms + url;
			CldShareKUtil.sendSMS2UnRegister(name, phone, sms,1);
		} else {
			CldKUrlTransAPI.getInstance().long2shortUrl(url,
					new CldKUrlTransAPI.ICldUrlTransListener() {

						@Override
						public void onGetResult(int retCode, String shortUrl) {
							// The retCode is ignored; any non-empty shortUrl replaces the long
							// link, and the message is sent in either case.
							if (!TextUtils.isEmpty(shortUrl)) {
								url = shortUrl;
							}
							sms = sms + url;
							CldShareKUtil.sendSMS2UnRegister(name, phone, sms,1);
						}
					});
		}

	}
   
	/**
	 * Shown after team creation for a user without an account; confirming sends the SMS invitation
	 * to curKuName at curKuNum.
	 */
	private void showDialog(){
		CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "共享行程", "该好友未注册星途账户将通过短信进行共享，是否继续共享", "共享", "取消",
				new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						sendSMS2UnRegister(curKuName,curKuNum);
					}

					@Override
					public void onCancel() {
						
					}
				});
	}

    @Override
    public void onPause() {
        // Closes the guide bubble if it is still showing; its dismiss listener then clears popWin
        // and finishes message 2234.
        if (popWin != null) {
            BubbleTipsUtils.dismiss(popWin);
        }
        super.onPause();
    }
}
