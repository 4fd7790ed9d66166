/*
 * Shows system messages in a pull-to-refresh list. For a logged-in user with network, data comes
 * from a cloud helper on a worker thread; otherwise it comes from a local cache or from device
 * messages. State is kept in static fields shared through the singleton from getInstance. Most
 * list updates go through one static Handler, built by the first constructor call, whose integer
 * codes pick what to redraw. Loaders only change SysList or post a code, and the handler notifies
 * the adapter and ends the refresh or load-more animation. Tapping a row opens a floating window
 * with the message and an optional link into a web browse mode.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldSystemMsg;
import com.belbetra.navicm.message.CldMessageHelper;
import com.belbetra.navicm.mynews.XListView;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.browse.CM_Mode_WebBrowse;

import hmi.packages.HPSysEnv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SystemFragment extends BaseHFModeFragment implements XListView.IXListViewListener {

	private static XListView xListView = null;
	/**
	 * Shared by the UI thread, the worker threads and the handler, and read live by the adapter.
	 * It is replaced or extended in place depending on the path, and UnInit empties it.
	 */
	private static ArrayList<CldSystemMsg> SysList = new ArrayList<CldSystemMsg>();
	private static SysMsgAdapter sysAdapter = null; 	
	private static View viewFragment;
	private static TextView noSysTv;
	private static TextView msgTv;
	static boolean isInit = false;
	static boolean hasData = false;
    private static SystemFragment sysFragment = null;
	/**
	 * Created only when null, so every instance shares the handler made by the first constructor
	 * call. That handler's writes to cldParmList1 go to that first instance.
	 */
	private static Handler myHandler = null;
	private static Context myContext = null;
	
	private static WindowManager wm;
	private static WindowManager.LayoutParams params;	
	
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    private CldNewsApi cldNewsApi = CldNewsApi.getinstance();
    private ArrayList<CldSapKMParm> cldParmList1 = null;
    private HPSysEnv sysEnv = null;
    private String Tag = "";
	private LayoutInflater mInflater;
	private View mView;
	
	/**
	 * The list is created before initHanlder so that the handler and initData always find a
	 * non-null cldParmList1 on this instance.
	 */
	public SystemFragment(){
		super();	
		if(cldParmList1 == null){
			cldParmList1 = new ArrayList<CldSapKMParm>();
		}
		initHanlder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// myContext must be set before initViews, because the adapter inflates rows with it.
		// isInit is raised only after the views exist, so initData cannot run against missing
		// views.
		sysEnv =((NaviApplication)getActivity().getApplication()).getSysEnv();
		hmiGvp = ((HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp());
		myContext = getContext();
		viewFragment = inflater.inflate(R.layout.first, container, false);
		initViews();
		isInit=true;
		return viewFragment;
	} 
	
	public static SystemFragment getInstance() {
		if (sysFragment == null) {
			sysFragment = new SystemFragment();
		} 
		return sysFragment;
	}
	public static Handler getMyHandler(){
		return myHandler;		
	}
	
	/**
	 * Clears the data and drops the list and adapter while keeping viewFragment. After this the
	 * handler ignores every code except 1, which rebuilds the views through initViews.
	 */
	public static void UnInit(){
		SysList.clear();
		xListView = null;
		sysAdapter = null;
		isInit=false;
		hasData = false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The visibility hint comes from CM_Mode_MyNews.isClick and is applied before super, so a
		// clicked tab loads its data as soon as its view exists.
		setUserVisibleHint(CM_Mode_MyNews.isClick);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Both checks need an empty list. If data was expected, code 2 shows the empty label; if
		// not, a first load is started.
		if(isVisibleToUser  && SysList != null && SysList.size()==0 && hasData){
			myHandler.sendEmptyMessage(2);
		}
		if(isVisibleToUser  && !hasData && SysList.size()==0){
			initData();
		}
	}
	
	private void initData(){
	   // Runs either just after the views are built while Type is 2, or after a click. Both flags
	   // are cleared first, so each trigger loads once.
	   if ((isInit  && CM_Mode_MyNews.Type == 2) || (CM_Mode_MyNews.isClick)) {
			isInit = false;
			CM_Mode_MyNews.isClick = false;		
			if(cldParmList1 != null){
				cldParmList1.clear();
			}
			// A logged-in user with network asks the message helper for types "1,2,3" on a worker
			// thread. Offline, up to 10 cached type-3 messages from id 0 are used instead.
			if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
				HFModesManager.showProgress("正在加载...");
				if (NaviAppUtil.isNetConnected()) {
					Tag = "1,2,3";
					new Thread(new Runnable() {
						@Override
						public void run() {
							CldMessageHelper.getInstance(getApplication()).initData(Tag);
						}
					}).start();
				} else {
					ArrayList<CldSystemMsg> sysMsgList =  (ArrayList<CldSystemMsg>) cldNewsApi.getCldMsgCachebyMsgId(3, 0L, 10);
					if (sysMsgList != null && sysMsgList.size() > 0) {
						SysList = sysMsgList;
						// Any pending empty-state message is dropped before posting the result, so
						// an earlier code 2 cannot cover freshly loaded rows.
						myHandler.removeMessages(2);
						myHandler.sendEmptyMessage(8);
					}else{
					   myHandler.removeMessages(2);
					   myHandler.sendEmptyMessage(2);
					}
				}
			} else {
				// Users who are not logged in get up to 10 device messages from id 0 in mode 1. An
				// empty or null result shows the empty label.
				ArrayList<CldSystemMsg> sysMsgList = cldNewsApi.getDeviceSystemMsg(0L, 1, 10);
				if (sysMsgList != null && sysMsgList.size() > 0) {
					System.out.println("testuser sysMsgList ="+sysMsgList.size());
					SysList = sysMsgList;
					myHandler.sendEmptyMessage(8);
				} else {
					myHandler.removeMessages(2);
					myHandler.sendEmptyMessage(2);
				}
			} 
		}
	}
	
	private void initViews() {
		noSysTv = (TextView) viewFragment.findViewById(R.id.noTv);
		// Pressing hides the empty label. Releasing sets isInit so that initData's first condition
		// can pass again when Type is 2. Returning true consumes the gesture.
		noSysTv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					noSysTv.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					HFModesManager.showProgress("努力加载中...");
					isInit = true;
					initData();
                   	break;
                }
               return true;
            }
		});
		msgTv = (TextView) viewFragment.findViewById(R.id.msgTv);
		xListView = (XListView) viewFragment.findViewById(R.id.xListView);
		// Both gestures are enabled, and this fragment receives them through onRefresh and
		// onLoadMore.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		sysAdapter = new SysMsgAdapter();
		xListView.setAdapter(sysAdapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new OnListItemClickListener());
	}
	/**
	 * The list is disabled while the floating window is shown. Only the link and the confirm
	 * button remove the window and enable the list again.
	 */
	public void showSysMsg(CldSystemMsg cldSysMsg, Context context){
		if(xListView != null){
			xListView.setEnabled(false);
		}
		
		mInflater = LayoutInflater.from(context.getApplicationContext());
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
		mView = mInflater.inflate(R.layout.sys_web_xml, null);
		Button btn_floatView = (Button) mView.findViewById(R.id.cld_sms_posotive);
		TextView title = (TextView) mView.findViewById(R.id.cld_sms_title);
		TextView msgTxv = (TextView) mView.findViewById(R.id.cld_sms_detail);
		// A null title or content is passed through unchanged, leaving the text view empty.
		title.setText((cldSysMsg.getTitle()  == null ? null : cldSysMsg.getTitle()));
		msgTxv.setText((cldSysMsg.getContent() != null ? cldSysMsg.getContent():null));
		
		String strUrl = cldSysMsg.getHyperlink();
		TextView linker = (TextView) mView.findViewById(R.id.link);
		linker.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		if (!TextUtils.isEmpty(strUrl)) {
			// A long link is only shortened for display: a 55-character link shows its first 40
			// characters plus "...", 43 in total. A click still uses the full link.
			if (strUrl.length() > 40) {
				strUrl = strUrl.substring(0, 40) + "...";
			}
			linker.setText(strUrl);
		}
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
      //float窗口类型
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //设置格式
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the window reach the windows
        // behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The size comes from the screen: on 1280x720 the window is 896 by 432 pixels, because
        // integer division drops any remainder.
        params.width = width * 7 / 10;
        params.height = height * 3 / 5;
		
		linker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = cldSysMsg.getHyperlink();
				if (!TextUtils.isEmpty(url)) {
					wm.removeView(mView);
					if (!url.startsWith("http")) {
						url = "http://" + url;
					}
					enterWebBrowse(context, url, cldSysMsg.getTitle());
					if(xListView != null){
						xListView.requestFocus();
						xListView.setEnabled(true);
					}
				}
			}
		});
		
		btn_floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wm.removeView(mView);
				if(xListView != null){
					xListView.requestFocus();
					xListView.setEnabled(true);
				}
			}
		});
        wm.addView(mView, params);  
	}
	/**
	 * Does nothing when the context or url is missing, and shows a no-network toast when offline.
	 * Otherwise it opens the browse mode with the title, the url and result code 203.
	 */
	public void enterWebBrowse(Context context, String url, String title) {
		if (NaviAppUtil.isNetConnected()) {
			if (context != null && ! TextUtils.isEmpty(url)) {
				Intent intent = new Intent(context, CM_Mode_WebBrowse.class);
				intent.putExtra(CM_Mode_WebBrowse.PROGRESS_TEXT, "页面加载中，请稍候...");
				intent.putExtra(CM_Mode_WebBrowse.WEB_TITLE, title);
				intent.putExtra(CM_Mode_WebBrowse.WEB_RESULTCODE, 203); 
				intent.putExtra(CM_Mode_WebBrowse.OPEN_URL, url);
				HFModesManager.createMode(intent);
			}
			
		} else {
			CldDialog.showToast(context, R.string.no_network);
		}
	}
	
	/**
	 * Reads the static SysList directly, so code that replaces or extends that list must call
	 * notifyDataSetChanged. Items and ids are not exposed: getItem returns null and getItemId
	 * returns 0.
	 */
	class SysMsgAdapter extends BaseAdapter  {

		public SysMsgAdapter() {			
		}

		@Override
		public int getCount() {
            return SysList.size();		
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = null;
			if (myContext != null) {
				inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// Reuses the recycled row when the list passes one back, and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.constract_item_1, null);
			}
			CldSystemMsg sm = SysList.get(position);
			TextView nameTv = (TextView) convertView.findViewById(R.id.place_name);
			String strTitle;
			// Null fields are replaced with blanks, or with a fixed source label for a missing
			// origin, so each row keeps its full layout.
			if(sm.getTitle() == null){
				strTitle = " ";
			}else{
				strTitle = sm.getTitle();
			}
			nameTv.setText("标题："+ strTitle);
			TextView contentTv = (TextView) convertView.findViewById(R.id.k_code);
			contentTv.setVisibility(View.VISIBLE);
			String strContent;
			if(sm.getContent() == null){
				strContent = "  ";
			}else{
				strContent = sm.getContent();
			}
			contentTv.setText("内容："+ strContent);
			
			TextView comeFromTv = (TextView) convertView.findViewById(R.id.comefrom);	
			String s ;	
			if(sm.getWherecomfrom() == null){
				s = "示例云分享";
			}else{
				s = sm.getWherecomfrom();
			}
			comeFromTv.setText("来自："+ s);
			
			TextView dateTv = (TextView) convertView.findViewById(R.id.date);

			// The download time is taken as seconds and multiplied by 1000 for Date. A value of 1
			// becomes 1000 ms and is printed in the device's default time zone.
			long downloadTime = sm.getDownloadTime(); 
			Date date = new Date(); 
			date.setTime(downloadTime*1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String timestr = sdf.format(date); 
			dateTv.setText(timestr);

			return convertView;
		}
	}
	
	/**
	 * Ends both the refresh and the load-more animations. Every handler code that finishes a load
	 * calls it.
	 */
	private void onLoad() {
		
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// With network, the worker thread sends the head item's id and time to downData. An empty
		// list instead posts code 8 after 2 s, which only ends the animation.
		if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
			if (NaviAppUtil.isNetConnected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String msgType = "1,2,3";
						if          (SysList != null && SysList.size() > 0) {
							long lastVisId = SysList.get(0).getMessageId();
							long lastTime = SysList.get(0).getDownloadTime();							
							CldMessageHelper.getInstance(getApplication()).downData(msgType, 0, 10, lastVisId, lastTime);
						} else {
							// Clearing pending code 8 first means repeated pulls leave only one
							// delayed redraw.
							myHandler.removeMessages(8);
							myHandler.sendEmptyMessageDelayed(8, 2000);
						}
						
					}
				}).start();
			} else { 
				CldDialog.showToast(myContext, "网络异常，请检查网络连接");
				onLoad();
			} 
		} else {			
		 	// Users who are not logged in get device messages in mode 2 starting from the head
		 	// item's id. These are put before the existing items, and code 8 follows after 2 s in
		 	// both branches.
		 	ArrayList<CldSystemMsg> sysMsgList = null;
			if(SysList != null && SysList.size() > 0){
				sysMsgList = (ArrayList<CldSystemMsg>) cldNewsApi.getDeviceSystemMsg(SysList.get(0).getMessageId(), 2, 10);
			}
			if (sysMsgList != null && sysMsgList.size() > 0) { 
				ArrayList<CldSystemMsg> cldSysMsg = new ArrayList<CldSystemMsg>();
				cldSysMsg.addAll(sysMsgList);
				cldSysMsg.addAll(SysList);
				SysList = cldSysMsg;
				myHandler.removeMessages(8);
				myHandler.sendEmptyMessageDelayed(8, 2000);
			} else {
				myHandler.removeMessages(8);
				myHandler.sendEmptyMessageDelayed(8, 2000);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Load more works from the tail of SysList, where refresh works from the head.
		if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
			if (NaviAppUtil.isNetConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {	
				  	if (SysList != null && SysList.size() > 0) {
		                String msgType = "1,2,3";
						// This value is the message id of the last item, and the download time is
						// cast to int before being sent.
						int lastIndex = SysList.size() - 1;
						int lastid = (int) SysList.get(lastIndex).getMessageId();
						int lastTime = (int) SysList.get(lastIndex).getDownloadTime();
		                CldMessageHelper.getInstance(getApplication()).upData(msgType, 0, 10, lastid, lastTime);
					} else {
						// Code 8 is cleared, but code 6 is what gets posted, so the user sees a
						// "no more" toast.
						myHandler.removeMessages(8);
						myHandler.sendEmptyMessageDelayed(6, 2000);
					}
				   		
				}
			}).start();
			} else { 
				// 无网络时从本地缓存加载更多
				ArrayList<CldSystemMsg> listPass = SysList.isEmpty() ? null : (ArrayList<CldSystemMsg>) cldNewsApi.getCldMsgCachebyMsgId(3,
						SysList.get(SysList.size() - 1).getMessageId(), 10);
				// Cached messages after the tail id are added at the end of the list. An empty
				// cache result posts code 6 instead.
				if (listPass != null && listPass.size() > 0) {
					SysList.addAll(listPass);
					myHandler.removeMessages(8);
					myHandler.sendEmptyMessageDelayed(8, 2000);
				} else {
					myHandler.removeMessages(8);
					myHandler.sendEmptyMessageDelayed(6, 2000);
				}
			}
		} else {
			// Device messages in mode 1 after the tail id are added at the end. Code 8 is posted
			// whether or not any arrived.
			ArrayList<CldSystemMsg> sysMsgList = SysList.isEmpty() ? null : (ArrayList<CldSystemMsg>) cldNewsApi.getDeviceSystemMsg(
					SysList.get(SysList.size() - 1).getMessageId(),
					1, 10);
			if (sysMsgList != null && sysMsgList.size() > 0) { 
				SysList.addAll(sysMsgList);
				myHandler.removeMessages(8);
				myHandler.sendEmptyMessageDelayed(8, 2000);
			} else {
				myHandler.removeMessages(8);
				myHandler.sendEmptyMessageDelayed(8, 2000);
			}
		}
	}
	/**
	 * The row position is shifted down by one before indexing SysList, so position 1 opens
	 * SysList[0]. Rows whose id is -1 or equals the list size are ignored.
	 */
	class OnListItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			view.requestFocusFromTouch();
			if (id != -1 && id != SysList.size()) {
				NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
				CldSystemMsg sm = SysList.get(position-1);
				if(sm != null ) {
					showSysMsg(sm, myContext);
				} else {
					Toast.makeText(myContext, "无更多详情", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * The codes are local constants shared by the posting code and this switch: 1, 3 and 5 carry
	 * data in msg.obj; 2, 4, 6 and 8 end a load; 10 hides the count banner.
	 */
	@SuppressLint("HandlerLeak")
	private void initHanlder() {
		final int REFRESH_NOT_DATE = 2;
		final int SYSTEMMSG_NOTIFYDATA = 8;
		final int REFRESH_SH = 4;

		final int REFRESH_SYS_DATA = 1;
		final int LOAD_CLOUD_REFRESH_SYS_DATA = 3;
		final int CLOUD_REFRESH_SYS_DATA = 5;

		final int LOAD_CLOUD_MORE_SYS_DATA = 6;
		final int REMOVE_VIEW = 10;
		if (myHandler == null) {
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// After UnInit only a data reply rebuilds the views; other messages are ignored.
					if (xListView == null && msg.what != REFRESH_SYS_DATA) {
						return;
					}
					// Focus goes back to the list on every handled message, so it keeps input
					// after the progress dialog or the overlay closes.
					if(xListView != null){
						xListView.requestFocus();
						xListView.requestFocusFromTouch();
					}
					switch (msg.what) {
					case SYSTEMMSG_NOTIFYDATA: 
						if (HFModesManager.isShowingProgress()) {
							HFModesManager.closeProgress();
						}
						sysAdapter.notifyDataSetChanged();
						onLoad();
						break;
						
					// There is no break here, so after showing the empty label it falls through
					// into code 4 and stops the animations.
					case REFRESH_NOT_DATE:
						if (HFModesManager.isShowingProgress()) {
							HFModesManager.closeProgress();
						}
						if (noSysTv != null) {
							noSysTv.setVisibility(View.VISIBLE);
							noSysTv.setText("暂时没有收到系统消息,点击可刷新");
						} 
						// 继续执行 onLoad
					case REFRESH_SH:
						onLoad();
						break;
						
					// msg.obj must be an ArrayList of CldSapKMParm. The helper's maxLength is read
					// and reset to 0, so a later reply takes the first branch for any size.
					case REFRESH_SYS_DATA:
						if (HFModesManager.isShowingProgress()) {
							HFModesManager.closeProgress();
						}
						// 获取数据,存在本地
						ArrayList<CldSystemMsg> listSysNew = new ArrayList<CldSystemMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
						int maxLength = CldMessageHelper.maxLength;
						CldMessageHelper.maxLength = 0;
						cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listSysNew);

						// Rebuilds the list after UnInit, before the adapter is used.
						if (sysAdapter == null || xListView == null) {
							initViews();
						}
						// With maxLength 10 and 4 server messages, the cache is asked for 6 more
						// after the last server id. With at least 10, the type-3 cache is cleared
						// and then refilled with the new messages.
						if (cldParmList1.size() >= maxLength) {
							// 先删除本地数据
							cldNewsApi.clearMsg(3);
							// 保存进备份文件
							cldNewsApi.saveUserSystemMsgCache(2, listSysNew);
							
							SysList.addAll(listSysNew);
							sysAdapter.notifyDataSetChanged();
						} else {
							// 从本地取数据补齐到maxLength条
							if (cldParmList1 != null && cldParmList1.size() > 0) {
								// 本地合入
								cldNewsApi.saveUserSystemMsgCache(2, listSysNew);
								// 取maxLength减去服务器取到的结果条数
								long msgId = cldParmList1.get(cldParmList1.size() - 1).getMessageId();
								ArrayList<CldSystemMsg> listLocal = (ArrayList<CldSystemMsg>) cldNewsApi
										.getCldMsgCachebyMsgId(1, msgId, maxLength - cldParmList1.size());
								if (listLocal != null && listLocal.size() > 0) {
									listSysNew.addAll(listLocal);
								}
								SysList.addAll(listSysNew);
							}
							// Notified even when the server list was empty and nothing was
							// appended.
							sysAdapter.notifyDataSetChanged();
						}
						break;
					case LOAD_CLOUD_REFRESH_SYS_DATA:
						ArrayList<CldSystemMsg> listClouNew1 = new ArrayList<CldSystemMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
						// The banner count is capped at 50: 73 received messages show as 50. Code
						// 10 hides the banner after 2 s.
						if(cldParmList1.size() > 0){
							int i = cldParmList1.size() > 50 ? 50 :cldParmList1.size();
							msgTv.setVisibility(View.VISIBLE);
							msgTv.setText("收到" + i + "条消息");
							myHandler.removeMessages(REMOVE_VIEW);
							myHandler.sendEmptyMessageDelayed(REMOVE_VIEW, 2000);							
						}
						cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listClouNew1);
						if (listClouNew1.size() > 0) {
							// 保存进备份文件
							cldNewsApi.saveUserSystemMsgCache(2, listClouNew1);
						}
						// New messages are placed ahead of the old ones by building new-then-old
						// and copying it back into SysList.
						listClouNew1.addAll(SysList);
						SysList.clear();
						SysList.addAll(listClouNew1);
						sysAdapter.notifyDataSetChanged();
						onLoad();
						break;
						
					// Appends cloud results and caches them in mode 1, unlike code 3, which caches
					// in mode 2 and prepends.
					case CLOUD_REFRESH_SYS_DATA:

						// 获取数据,存在本地
						ArrayList<CldSystemMsg> listClouNew2 = new ArrayList<CldSystemMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>) msg.obj;
						cldNewsApi.ConvertMessageFormat(cldParmList1, null, null, listClouNew2);
						if (listClouNew2.size() > 0) {
							// 保存进备份文件
							cldNewsApi.saveUserSystemMsgCache(1, listClouNew2);
						}
						SysList.addAll(listClouNew2);
						sysAdapter.notifyDataSetChanged();
						onLoad();
						break;
										
					// Only ends the animations after the toast. The list contents are unchanged.
					case LOAD_CLOUD_MORE_SYS_DATA:
						if(myContext!=null){
							 Toast.makeText(myContext, "无更多消息", Toast.LENGTH_SHORT).show();
						}
						onLoad();
						break;
						
					// Hides the count banner posted by code 3 and makes sure no animation is left
					// running.
					case REMOVE_VIEW:
						msgTv.setVisibility(View.GONE);
						onLoad();
						break;
										
					default:
						break;
					}
				}
			};
		}
	}
}
