/*
 * Shows a friend's shared trip or shared location in an embedded web page, with native labels for
 * the title, the destination or position, the remaining time, and buttons to go back, navigate or
 * join the friend's team. onInit finds the layers and widgets first, and only then does initDatas
 * build the page URL and the title from the launching intent. onStart creates the WebView once and
 * loads that URL; the page then posts messages through the JavaScript bridge to the handler, which
 * updates the labels and may disable joining. The join button runs clickJoin, then optional login,
 * then showDialog, then switchHeart, then joinTeam, while the navigation button plans a route
 * whose progress arrives in HMIOnMessageListener.
 */
package com.belbetra.cm.ui.travel.mode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.wifisync.CldPndAppUpgradeUtil;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.travel.util.CldModeG5Util;
import com.belbetra.cm.ui.travel.util.CldTravelUtil;
import com.belbetra.cm.ui.travel.util.CldUiTravel;
import com.belbetra.cm.ui.webbrowser.CldJavaScriptInterface;
import com.belbetra.cm.ui.webbrowser.ReWebChomeClient;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.talkie.CldEcHelper;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKSendShareHeartParm;
import com.belbetra.ols.module.team.bean.CldKTeamInfo;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友共享行程页面
 */
public class CldModeG19 extends BaseHFModeFragment implements ReWebChomeClient.OpenFileChooserCallBack {
    /**
     * Built from the runtime class, so a subclass would log under its own name.
     */
    private String   TAG   = this.getClass().getSimpleName();
    private HFLayerWidget layBlank;
    private HFLayerWidget layEstimate;
    private HFLabelWidget lblTitle;
    private HFLabelWidget lblPOI;
    private HFLabelWidget lblEstimate;
    private HFLabelWidget lblTime;
    private HFLabelWidget lblShare;
    private HFLabelWidget lblOvertime;
    private HFButtonWidget btnGoHere;
    private HFButtonWidget btnJoin;
    private HFLayerWidget layLoad;
    /**
     * tox and toy hold the point the navigation button routes to: content fields 3 and 4, the tox
     * and toy URL parameters, or friendX and friendY from a position-sharing message with code
     * 200.
     */
    private int tox;
    private int toy;
    private String address;
    /**
     * These ids are given to bindControl in initControls and matched again in the click listener's
     * switch.
     */
    private final int WIDGET_ID_BTN_LEFT  = 0x01;
    private final int WIDGET_ID_NAVI  = 0x02;
    private final int WIDGET_ID_JOIN  = 0x03;
    private HFLayerWidget layDestination;
    private WebView mWebView;
    private CldJavaScriptInterface javaScriptInterface;
    private String mName;
    private String mOriUri;
    private int teamId;
    /**
     * Starts as the share page head plus "?", and initDatas first uses it as the prefix that an
     * incoming uri must match. After that it is either extended with query parameters or replaced
     * by that uri, and onStart loads the result.
     */
    private String urlFormat = CldDalKConfig.getShareNaviH5Head() + "?";
    private CldKTeamInfo teamInfo;
    /**
     * Set by alreadyJoin; while it is true, the handler leaves the join button enabled when the
     * page reports that sharing has ended or failed.
     */
    private boolean isJoined = false;
    /**
     * Chooses which branch of the handler runs: true for a route share (content type "1", or a uri
     * carrying tox or toy), false for location sharing.
     */
    private boolean isShareRoute=false;
    private BaseHFModeFragment mMode;
    private long kuId;
    private String mContent;
    private String mUri;
    /**
     * Makes sure layBlank takes over the hidden destination area's height only once, even if
     * message 203 arrives several times.
     */
    private boolean hasChangeHeight=false;
    @Override
    protected boolean onInit() {
        CldLog.i(TAG, "onInit");  
        initLayers();
        initControls();
        initDatas();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        layBlank = getLayer("layBlank");
        layEstimate = getLayer("layEstimate");
        layDestination = getLayer("layDestination");
        layLoad = getLayer("layLoad");
        layLoad.setVisible(false);
        layEstimate.setVisible(true);
        return true;
    }

    @Override
    protected boolean initControls() {
    	// 消息接收处理
        setOnMessageListener(new HMIOnMessageListener());
        // 点击事件处理
        setListener(new HMIOnCtrlClickListener());
        //监听事件
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft"); 
        bindControl(WIDGET_ID_NAVI, "btnGoHere"); 
        bindControl(WIDGET_ID_JOIN, "btnJoin"); 
        
        lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTitle");
        lblPOI = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblPOI"); 
        lblEstimate = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblEstimate");
        lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblTime");
        lblShare = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblShare");
        lblOvertime= (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblOvertime");
        lblOvertime.setVisible(false);
        btnGoHere = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnGoHere");
        btnJoin = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnJoin");
        ((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
        lblEstimate.setText("预计到达");
        lblTime.setText("");
        lblPOI.setText("");
		return false;
    }
    /**
     * Picks the page URL and the trip data from the intent. A uri extra wins if it starts with the
     * share page head. Otherwise the "content" extra is split on "::": field 0 is the type, 1 to 4
     * are the from and to coordinates, 5 is duid, 6 is the name and 9 is scode. For example,
     * "1::100::200::300::400::d1::Tom" gives tox 300, toy 400, mName "Tom" and an empty scode,
     * because it has only 7 fields.
     */
    private void initDatas() {
    	CldLog.i(TAG, "initDatas");  
    	// The spinner stays up until onStart's finally block, onProgressChanged reaching 100, or
    	// the join callback cancels it.
    	CldProgress.showProgress();
    	mMode=this;
    	Intent intent = getIntent();
    	String[] arr = null;
    	String scode = "";
        mUri = intent.getStringExtra("uri");
        mOriUri = intent.getStringExtra("oriuri");
        // A uri pointing anywhere else is discarded, so the fallback below reads the tid, kuid and
        // content extras instead.
        if (!TextUtils.isEmpty(mUri) && !mUri.startsWith(urlFormat)) {
        	CldLog.i(TAG, "uri不是共享行程页面--" + mUri);
        	mUri = null;
        }
        if(TextUtils.isEmpty(mUri)){
        	// tid and kuid default to -1 when the extras are missing.
        	teamId = intent.getIntExtra("tid", -1);
        	kuId = intent.getLongExtra("kuid", -1);
        	mContent = intent.getStringExtra("content");
        	CldLog.i(TAG, "teamId--"+teamId+"--kuid--"+kuId+"--content--"+mContent);
        	if (mContent != null) {
        		arr = mContent.split("::");
			}
        	if (arr != null) {
				CldLog.i(TAG, "arr长度--"+arr.length);
				// Fewer than 7 fields leaves the name empty, and fewer than 10 leaves scode empty.
				mName = arr.length > 6 ? arr[6] : "";
				if (arr.length >= 10) {
					scode = arr[9];
				}
				
				// Type "1" is a route share and puts both endpoints into the URL. Type "3" sends
				// only duid, so isShareRoute stays false and the handler uses its location branch.
				if ("1".equals(arr[0])){
					tox = CldNumber.parseInt(arr[3]);
	        		toy = CldNumber.parseInt(arr[4]);
	        		isShareRoute = true;
					urlFormat = urlFormat+ "tp=2&fromx=" + arr[1] + "&fromy="
                            + arr[2] + "&tox=" + arr[3] + "&toy=" + arr[4]
                            + "&duid=" + arr[5] + "&kuid=" + kuId
                            + "&itemid=" + teamId + "&name=" + mName 
                            + "&scode=" + scode;
					// The address is taken from the third-last field only when the second-last
					// field is non-empty; otherwise address keeps whatever value it had.
					if(!TextUtils.isEmpty(arr[arr.length-2])){
						address = arr[arr.length-3];
	        			}
                    lblPOI.setText("目的地: "+address);
				}else if("3".equals(arr[0])){
					 urlFormat = urlFormat
		                        + "tp=2&duid=" + arr[5]
		                        + "&kuid=" + kuId + "&itemid=" + teamId + "&name=" + mName
		                        + "&scode=" + scode;
				}
				
			}
        }else {
			// The whole uri is loaded as is, and its parameters are only read back. Each "&" piece
			// is tested with contains, so a piece whose key or value merely includes "name",
			// "tox", "toy" or "itemid" also matches, and so does the first piece, which still
			// holds the part before "?". For example,
			// "...?tp=2&tox=300&toy=400&itemid=12&name=Tom" gives tox 300, toy 400, teamId 12 and
			// mName "Tom".
			urlFormat = mUri;
			String[] strings = mUri.split("&");
			for (int i = 0; i < strings.length; i++) {
				if (strings[i].contains("name")) {
					String[] nameArr = strings[i].split("=");
					if (nameArr.length > 1) {
						try {
							// Undoes percent-encoding; if decoding fails, mName keeps its previous
							// value.
							mName = URLDecoder.decode(nameArr[1], "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

				}
				if(strings[i].contains("tox")){
					String[] toxArr = strings[i].split("=");
					if(toxArr.length>1){
						isShareRoute = true;
                        tox = CldNumber.parseInt(toxArr[1]);
                    }
				}
				if(strings[i].contains("toy")){
					// Here isShareRoute is set as soon as a toy piece is seen, even without a
					// value, while tox sets it only when a value follows "=".
					isShareRoute = true;
					String[] toyArr = strings[i].split("=");
					if(toyArr.length>1){
						toy = CldNumber.parseInt(toyArr[1]);
                    }
				}

				if (strings[i].contains("itemid")) {
					String[] itemArr = strings[i].split("=");
					if (itemArr.length > 1) {
						teamId = CldNumber.parseInt(itemArr[1]);
					}
				}
			}
		}
        
        CldLog.i(TAG, "加载的网址--"+urlFormat);
        
		// Titles over 20 characters are cut to 20 plus "...". For example, a 17-character name
		// plus the 5-character suffix is 22 characters, so it is cut.
		String mTitle = mName + "的共享行程";
		if (mTitle.length() > 20) {
			mTitle = mTitle.substring(0, 20) + "...";
		}
        lblTitle.setText(mTitle);//设置title
        
        // Asynchronous call; teamInfo is stored only when rc is 0.
        CldKTeamAPI.getInstance().requestTeamInfo(teamId, new CldBllKTeam.ICldKGetTeamInfoListener() {
            
            @Override
            public void onGetTeamInfo(int rc, CldKTeamInfo teamInfo) {
                if(rc==0){
                    CldLog.i(TAG, "请求车队信息成功");
                    CldModeG19.this.teamInfo = teamInfo;
                    if (isShareRoute) {
						CldLog.i(TAG,"获取车队信息成功，设置车队目的地--"+ CldModeG19.this.teamInfo.destname);
					}
                }else {
                    CldLog.i(TAG, "请求车队信息失败");
                }
            }
        });
        // 校验是否已加入
        if (CldModeG5Util.getInstance().getTeamId() == teamId) {
        	alreadyJoin();
		}else {
            CldKTeamAPI.getInstance().requestMyTeamList(
                    new CldBllKTeam.ICldKTeamListListener() {
                        @Override
                        public void onGetMyTeamList(int rc,
                                List<ProtGetMyTeam.ProtTeamData> lstTeams) {
                            // On a non-zero rc the list is not read at all; on rc 0 it is read
                            // without a null check.
                            if (rc != 0)
                                return;
                            for (int i = 0; i < lstTeams.size(); i++) {
                                if (teamId == lstTeams.get(i).tid) {
                                    alreadyJoin();
                                }
                            }
                        }
                    });
		}
		
	}
	@Override
	protected boolean onReEnter() {
    	CldLog.i(TAG, "onReEnter");  
		return super.onReEnter();
	}
	private void alreadyJoin() {
		isJoined=true;
		// This text signals that pressing the button will open the team rather than join it.
		getButton("btnJoin").setText("已加入该车队,点击进入");
	}
	private void webviewInit() {
        mWebView = new WebView(getContext());
        // The WebView fills layBlank, so it grows when message 203 enlarges layBlank.
        layBlank.addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        // The bridge gets this fragment's handler; the page calls it under the name
        // "cmwebbrowsetojs", and its messages end up in handleMessage below.
        javaScriptInterface = new CldJavaScriptInterface(getApplication(), handler);
        mWebView.addJavascriptInterface(javaScriptInterface, "cmwebbrowsetojs");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Together with the wide viewport and overview mode set below, this lets the page scale
        // itself to fit the view width.
        mWebView.setInitialScale(1);
        mWebView.setWebViewClient(new Webviewclient());
        mWebView.setWebChromeClient(new ReWebChomeClient(this));
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings s = mWebView.getSettings();
                
        s.setDatabaseEnabled(true);
        // One app-private directory serves both the web database and the geolocation database.
        String dir = getApplication().getDir("database", 0).getPath();
        s.setDatabasePath(dir);
                
        s.setBlockNetworkImage(false);   
        s.setGeolocationEnabled(true);
        s.setGeolocationDatabasePath(dir);
       
        s.setAppCacheEnabled(false);
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
       
        s.setDomStorageEnabled(true);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setDefaultTextEncodingName("UTF-8");

		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);

		s.setTextSize(WebSettings.TextSize.NORMAL);
		
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
                // Returning true consumes long presses, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
        
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The bridge may act only on a finger-up event; every other action turns it off.
                // Returning false still lets the WebView handle the touch normally.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    javaScriptInterface.setCanJS(true);
                }else {
                    javaScriptInterface.setCanJS(false);
                }
                return false;
            }
        });
    }

    // 秒数转为时长文本
    private String secToTime(String timeStr) {
    	int time = CldNumber.parseInt(timeStr);
        if (time <= 0) {
            return "00:00";
        }
        else {
            int minute = time / 60;
            
            if (minute < 60) {
                return minute + "分钟";
            }
            
            int hour = minute / 60;
            minute = minute % 60;
            
            return hour + " 小时 " + minute + " 分钟 ";
        }
    }
    //公里或米
    private String meterToMile(String timeStr) {
    	int time = CldNumber.parseInt(timeStr);
    	String mile = "0";
    	// Only values over 1000 switch to kilometres, without rounding: 2500 gives "2.5公里", 1234
    	// gives "1.234公里" and exactly 1000 stays "1000米".
    	if(time > 1000){
    		mile = (time / 1000.0)+ "公里";
    	}else {
    		mile = time + "米";
    	}
    	
    	return mile;
    }
   
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app opens the URL, and only while the fragment is
            // attached to an activity.
            if (getActivity() != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    class Webviewclient extends WebViewClient {

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            CldLog.d(TAG,"oldScale : " + oldScale + ", newScale : " + newScale);
            
        }
        
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links on the share page's own host load in place; any other link, including one with
            // no host, goes to an external app, and a missing handler is only logged. Returning
            // true means the WebView never navigates on its own.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(Uri.parse(CldDalKConfig.getShareNaviH5Head()).getHost())) {
                view.loadUrl(url);
            } else if (getActivity() != null) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    CldLog.i(TAG, e.toString());
                }
            }
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished : " + url);
            
            super.onPageFinished(view, url);
            // Turns network images on again after each load.
            view.getSettings().setBlockNetworkImage(false);
            view.invalidate();
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CldLog.d(TAG,"onPageStarted : " + url);
        }
    }
    
    private void clickJoin(){
    	// Joining follows this order: network check, then login if needed, then a confirmation if
    	// the user is already in a different team, then switchHeart, then joinTeam.
    	if(!CldModeUtils.checkNet()){
			ToastDialog.showToast(getContext(), "网络不给力，请检查网络连接");  
            return;
        }
		if (!CldKAccountAPI.getInstance().isLogined()) {
			CldKAccountUtil.getInstance().turnLoginMode(
					new CldKAccountUtil.ICldLoginModeListener() {
						@Override
						public void onReturnResult() {
							HFModesManager.returnMode();
						}

						@Override
						public void onLoginResult(int rc) {
							HFModesManager.returnMode();
							// After a successful login it makes the same team decision as the
							// logged-in branch below; the login screen has already been closed.
							if (rc == 0) {
								if (CldKTeamAPI.getInstance()
										.getMyJoinedTeam() != null
                                        && teamId != CldKTeamAPI
                                            .getInstance().getMyJoinedTeam().tid) {
                                    showDialog();
								} else {
									switchHeart();
								}
							} else {
								ToastDialog.showToast(getContext(), "登录失败");
							}
						}
					});
		}else {
			// The prompt appears only when the user already belongs to a team other than this one;
			// with no team, or the same team, it goes straight to switchHeart.
			if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null
                    && teamId != CldKTeamAPI
                        .getInstance().getMyJoinedTeam().tid) {
                showDialog();
            } else {
				switchHeart();
			}
		}
	}
    
	private void joinTeam() {
		CldKJoinTeamParm parm = new CldKJoinTeamParm();
		parm.tid = teamId;
		// Uses the account alias as the team nickname when it is non-empty, and otherwise the user
		// name.
		parm.nickname = (CldKAccountAPI.getInstance().getUserInfoDetail()
				.getUserAlias() != null && !TextUtils.isEmpty(CldKAccountAPI
				.getInstance().getUserInfoDetail().getUserAlias())) ? CldKAccountAPI
				.getInstance().getUserInfoDetail().getUserAlias()
				: CldKAccountUtil.getInstance().getUserName();
		CldTravelUtil.getInstance().joinTraTeam(parm,
				new CldTravelUtil.ITraJoinTeamListener() {

					@Override
					public void onJoinTeam(int rc, int type, String msg, int itemId) {
						CldProgress.cancelProgress();
						// Codes 0 and 1014 are both treated as a successful join, 1020 opens G11
						// with type 1, and any other code goes to dealErrorMsg.
						if (rc == 1014
								|| rc == 0) {
							if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null && !TextUtils.isEmpty(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid)) {
								// Before the new team is activated, the user leaves the chat room
								// of the team currently held as joined.
								CldEcHelper.getInstance().leaveEcRoom(CldKTeamAPI.getInstance().getMyJoinedTeam().groupid);
							}
							
							CldKTeamAPI.getInstance().setTeamActive(teamId, true, new ICldResultListener() {
								
								@Override
								public void onGetResult(int rc) {
									if(rc==0){
										// Leaves this mode, and leaves again if the mode now on
										// top is G5, so that jumpToG5 does not open G5 on top of
										// an existing G5.
										HFModesManager.returnMode();
										if("G5".equals(HFModesManager.getCurrentMode().getName()))
											HFModesManager.returnMode();
										
										CldUiTravel.getInstance().jumpToG5(false);
									}
								}
							});
						}else if (rc == 1020) {
							HFModesManager.returnMode();
							Intent intent = new Intent(getContext(), CldModeG11.class);
							intent.putExtra("type", 1);
							HFModesManager.createMode(intent);
						}else {
							CldUiTravel.getInstance().dealErrorMsg(rc);
							CldPndAppUpgradeUtil.trace("login.log", "login");
						}
					}
				});
	}
	
	private void switchHeart() {
		// If a share code is pending, a heartbeat with status 2 is sent first, and joinTeam runs
		// only if it returns rc 0; with no pending code it joins directly.
		CldTravelUtil.scode = null;
		if (!TextUtils.isEmpty(CldShareUtil.scode)) {
			CldKSendShareHeartParm parm = new CldKSendShareHeartParm();
			if (CldKTeamAPI.getInstance().getMyJoinedTeam() != null) {
				parm.tid = CldKTeamAPI.getInstance().getMyJoinedTeam().tid;
			}
			parm.kuid = (int) CldKAccountAPI.getInstance().getKuid();
			parm.status = 2;
			// When there is no location fix, the map centre is reported instead.
			HPDefine.HPWPoint hpWPoint = CldLocator.getLocationPosition();
			if (hpWPoint == null) {
				hpWPoint = new HPDefine.HPWPoint();
				hpWPoint.x = CldMapApi.getNMapCenter().x;
				hpWPoint.y = CldMapApi.getNMapCenter().y;
			}
			parm.reportx = (int) hpWPoint.x;
			parm.reporty = (int) hpWPoint.y;
			// The report time is in whole seconds.
			parm.reporttime = System.currentTimeMillis() / 1000;
			parm.scode = CldShareUtil.scode;
			parm.prefer = CldRoutePreUtil.getPreference();

            // The pending code is cleared before sending, so a later call does not send it again.
            CldShareUtil.scode = null;

			CldKTeamAPI.getInstance().sendShareHeart(parm,
					new ICldResultListener() {
						@Override
						public void onGetResult(int rc) {
							CldLog.i("clp", "F81--共享心跳返回码--"+rc);
							if (rc == 0) {
								joinTeam();
							}
						}
					});
		}else{
			joinTeam();
		}
	}
	
	private void showDialog() {
		// Once the stored switch is true the prompt is skipped. Confirming stores the state of the
		// check box, and cancelling does nothing.
		if (!CldSetting.getBoolean("Switch_OnlineTeam", false)) {
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
					null,
					"当前已有车队正在共享，当前车队会停止当前共享，是否继续？",
					"继续", "取消",
					new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
							if (CldPromptDialog.hasCheck()) {
								CldSetting.put("Switch_OnlineTeam", true);
							}else {
								CldSetting.put("Switch_OnlineTeam", false);
							}
							switchHeart();
						}

						@Override
						public void onCancel() {
							
						}
					}, true);
		}else {
			switchHeart();
		}
	}
	
    /**
     * Formats epoch seconds as HH:mm in the device's default time zone. The cast to long happens
     * before the multiplication, so a value such as 1,600,000,000 seconds does not overflow int
     * when turned into milliseconds.
     */
    public String paserTime(int ct) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(
                (long)ct * 1000));
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            CldLog.i("doWebMapAction", "G19--handler--回调--类型--"+msg.what);
            JSONObject json;
            try {
                json = new JSONObject((String) msg.obj);
                if (isShareRoute) {
                	switch (msg.what) {
					case 200:
						lblEstimate.setVisible(true);
						lblTime.setVisible(true);
						lblShare.setVisible(false);
						// Time is in seconds and distance in metres. For example, time "3725" and
						// distance "2500" show 1 hour 2 minutes followed by "2.5公里".
						String tTime = json.getString("time");
		                String tDistance = json.getString("distance");
		              
		                
                        String timesStr = secToTime(tTime);
                        String disStr = meterToMile(tDistance);
		                lblTime.setText("剩余 " + timesStr + " " + disStr);
						break;
					case 201:
						lblEstimate.setVisible(false);
						lblTime.setVisible(false);
						lblShare.setVisible(true);
						String startTime = json.getString("time");
                        String startTimeStr = paserTime(CldNumber.parseInt(startTime));
                        lblShare.setText("好友已在" + startTimeStr+"平安到达"); 
                         // Unless the user already joined, joining is disabled. The colour is
                         // reset only while the fragment is attached, because getResources needs
                         // an attached fragment.
                         if(!isJoined){
                        	 btnJoin.setEnabled(false);
                        	 if(isAdded()) {
                        		 ((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
                        	 }
                         }
						break;
					case 202:
						lblEstimate.setVisible(false);
						lblTime.setVisible(false);
						lblShare.setVisible(true);
						String mTime = json.getString("time");
                        String mTimeStr = paserTime(CldNumber.parseInt(mTime));
						lblShare.setText("好友在" + mTimeStr+"已结束行程");
						 if(!isJoined){
							 btnJoin.setEnabled(false);
							 if(isAdded()) {
								 ((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
							 }
						 }
						break;
					case 203:
						layDestination.setVisible(false);
						btnGoHere.setEnabled(false);
						// Hides the destination bar and adds its height to layBlank once, so the
						// page fills the space. For example, a blank height of 400 plus a bar
						// height of 80 becomes 480, and a second 203 leaves it at 480.
						int h = (int) layDestination.getBound().getHeight();
						if (!hasChangeHeight) {
							hasChangeHeight = true;
							HFWidgetBound bound = layBlank.getBound();
							bound.setHeight(bound.getHeight() + h);
							layBlank.setBound(bound);
						}
						
						lblEstimate.setVisible(false);
						lblTime.setVisible(false);
						lblShare.setVisible(true);
						lblShare.setText(json.getString("errmsg"));
						if(!isJoined){
							btnJoin.setEnabled(false);
							// In this branch the colour is also reset only while G19 is the
							// current mode.
							if(CldModeUtils.getCurrentModeName().equals("G19")){
								if(isAdded()) {
									((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
								}
							}
						}
						break;
					default:
						break;
					}
				}else {
					lblShare.setVisible(true);
                	// "addr" is read before the switch for every code, so a message without it
                	// throws and is ignored as a whole. Code 201 has no case here.
                	address = json.getString("addr");
                    switch (msg.what) {
                                                    
                        case 200:
                            // Stores the friend's current position, so the navigation button
                            // routes to the friend.
                            tox = json.getInt("friendX");
                            toy = json.getInt("friendY");
                            lblEstimate.setVisible(false);
                            lblTime.setVisible(false);
                            lblShare.setText("正在共享");
                            lblPOI.setText("好友位置: "+address);
                            break;
                            
                        case 202:
                             
                            lblEstimate.setVisible(false);
                            lblTime.setVisible(false);
                            lblShare.setVisible(true);
                            String mTime = json.getString("time");
                            String mTimeStr = paserTime(CldNumber.parseInt(mTime));
                            lblShare.setText("好友在" + mTimeStr+"已结束共享");
                            if(!isJoined){
                                btnJoin.setEnabled(false);
                                if(isAdded()) {
                                    ((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
                                }
                            }
                            lblPOI.setText("退出位置: "+address);
                            break;
                        
                        case 203:
                        	layDestination.setVisible(false);
    						btnGoHere.setEnabled(false);
    						int ht = (int) layDestination.getBound().getHeight();
                        	if (!hasChangeHeight) {
    							hasChangeHeight = true;
    							HFWidgetBound bound = layBlank.getBound();
    							bound.setHeight(bound.getHeight() + ht);
    							layBlank.setBound(bound);
    						}
    						
                            lblEstimate.setVisible(false);
                             lblTime.setVisible(false);
                             lblShare.setVisible(true);
                            lblShare.setText(json.getString("errmsg"));
                            
                            if(!isJoined){
                               	 btnJoin.setEnabled(false);
                            	 if(isAdded()) {
                            		 ((Button)btnJoin.getObject()).setTextColor(getResources().getColor(android.R.color.white));
                            	 }
                            }
                            break;
                        }
                }
            } catch (JSONException e1) {
                CldLog.i(TAG, e1.toString());
                e1.printStackTrace();
            }
                        
        };
    };
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		Log.d(TAG, "newProgress=" + newProgress);
		// The spinner stays up until the page reports 100 percent, and each progress step gives
		// the WebView focus.
		if(newProgress == 100)
			CldProgress.cancelProgress();
		else {
			CldProgress.showProgress();
		}
		mWebView.requestFocus();
	}

    @Override
    public void onStart() {
        // The WebView is built and loaded only on the first onStart; later starts keep the current
        // page. The finally block dismisses the spinner from initDatas even if creation fails.
        if (mWebView == null) {
            try {
                webviewInit();
                mWebView.loadUrl(urlFormat);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CldProgress.cancelProgress();
            }
        }
        super.onStart();
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Codes 2021, 2022 and 2023 follow the calRoute call from the navigation button. 2021
            // shows a progress toast whose cancel stops planning, 2022 clears search results and
            // enters navigation, and 2023 shows the failure.
            if (msg.what == 2021) {
                CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan();
                    }
                });
            }
            else if (msg.what == 2022){ // 算路成功
                CldProgress.cancelProgress();
                CldSearchResultUtil.clearSearchResultData();
                //进入导航
                CldModeUtils.enterNaviGationMode(1);
            }
            else if (msg.what == 2023) {
                CldUiRouteUtil.showCalFailToast(getContext(), msg);
            }
            
        }
    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget ctrl) {
        	int id =ctrl.getId();
        	switch (id) {
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_JOIN:
				clickJoin();
				break;
			case WIDGET_ID_NAVI:
				// Routes to tox and toy, which stay 0 if no source ever set them.
				HPRoutePlanAPI.HPRPPosition endPoint = new HPRoutePlanAPI.HPRPPosition();
                HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                point.x = tox;
                point.y = toy;
                endPoint.setPoint(point);
                
                CldDriveRouteUtil.calRoute(endPoint);
				break;
			}
        }
    }

    @Override
    protected String getModeName() {
        // Names the layout file whose layers and widgets initLayers and initControls look up.
        return "G19.lay";
    }

    @Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		
	}
}
