/*
 * Shows a logged-in user's cloud-shared points and routes in a pull-to-refresh list, loaded in
 * pages of ten. Loads run through CldMessageHelper on background threads, or come from the
 * CldNewsApi cache when offline. Results come back as numbered messages to a single static
 * Handler, which merges them into the static cloudShareList and redraws through CloudShareAdapter.
 * Because views, list and flags are static, every instance shares them; UnInit resets them so the
 * next view creation reloads. Tapping a point opens a map mode, while tapping a route plans a
 * route.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.kyun.CldAkeyCallMsg;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.kyun.CldShareMsg;
import com.belbetra.navicm.message.CldMessageHelper;
import com.belbetra.navicm.mynews.XListView;
import com.belbetra.ols.sap.bean.CldSapKMParm;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPApplication;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloudShareFragment extends BaseHFModeFragment implements XListView.IXListViewListener {
	
	/**
	 * Static views are rebound by initViews on each onCreateView, and the shared Handler reads
	 * them, so they must be non-null before most handler cases run.
	 */
	private static View viewFragment = null;
	private static TextView msgTv = null;
	private static XListView xListView = null;
	private static CloudShareAdapter cloudShareAdapter = null;
	// 云分享数据
	private static ArrayList<CldShareMsg> cloudShareList = new ArrayList<CldShareMsg>();
	// 每一页的大小
	private final static int pageSize = 10;
	private static TextView noCloudTv = null;
	private static CloudShareFragment cloudShareFragment = null;
	private static Handler myHandler = null;
	/**
	 * A one-shot gate for initData: it is set by onCreateView and by a tap on the empty-page text,
	 * and cleared as soon as initData passes its check.
	 */
	private static boolean isInit = false;
	/**
	 * Becomes true once a logged-in load has started; with an empty list it makes
	 * setUserVisibleHint show the empty page instead of loading again.
	 */
	private static boolean hasData = false; // 是否有数据
	private static Context myContext = null;
	
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	private HPSysEnv  sysEnv = null;
	/**
	 * Holds the raw server items from the latest handler message, replaced by msg.obj in cases 1,
	 * 3 and 5.
	 */
	private ArrayList<CldSapKMParm> cldParmList1 = null;
	private CldNewsApi cldNewsApi = CldNewsApi.getinstance();
	private String Tag = "";
	
	
	/**
	 * Only the first construction creates the Handler, so its handleMessage uses that instance's
	 * fields (cldParmList1, cldNewsApi). Handler() binds to the constructing thread's Looper, so
	 * construct on the main thread.
	 */
	public CloudShareFragment() {
		if(cldParmList1 == null){
			cldParmList1 = new ArrayList<CldSapKMParm>();
		}
		initHanlder();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arms the initData gate so the first visible-hint check after inflation can load.
		isInit = true;
		viewFragment = inflater.inflate(R.layout.first, container, false);
		// Kept statically so the adapter and toasts can still reach a Context from the shared
		// Handler.
		myContext = this.getContext();
		sysEnv = ((NaviApplication)getActivity().getApplication()).getSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();  
		initViews();
		return viewFragment;
	}
	
	/**
	 * Lazy creation with no locking; call it from the main thread only.
	 */
	public static CloudShareFragment getInstance() {
		if(cloudShareFragment == null){
			cloudShareFragment = new CloudShareFragment();
		}
		return cloudShareFragment;
	}
	
	public static Handler getMyHandler(){
	    return myHandler;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Forces the visibility check once the view exists, so a first load can start without
		// waiting for a tab switch.
		setUserVisibleHint(true);
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//当切换到tab后，如果没有任何提示 缓冲回来上次的消息
		if(cloudShareList != null && cloudShareList.size() == 0 && hasData && myHandler != null){
			myHandler.sendEmptyMessage(2);
		}
		// Example: on the first visit hasData is false and the list is empty, so initData runs,
		// provided its own gate also passes.
		if(isVisibleToUser && !hasData && cloudShareList.size() == 0){
			initData();
		}
	}

	/**
	 * Clears shared data and views so later handler messages are dropped and the next onCreateView
	 * reloads; the Handler itself is kept.
	 */
	public static void UnInit(){
		cloudShareList.clear();
		hasData = false;
		isInit = false;
		xListView = null;
		cloudShareAdapter = null;
	}
	
	private void initViews() {
		noCloudTv = (TextView) viewFragment.findViewById(R.id.noTv);
		// The empty-page text acts as a retry button: it hides on press, then on release shows
		// progress and re-arms isInit so initData passes its gate. Returning true consumes the
		// touch.
		noCloudTv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					noCloudTv.setVisibility(View.GONE);
					break;
					
				case MotionEvent.ACTION_UP:
					HFModesManager.showProgress("努力加载中...");
					isInit = true;
					initData();
					break;
				default:
					break;

				}
				return true;
			}
		});
		msgTv = (TextView) viewFragment.findViewById(R.id.msgTv);
		xListView = (XListView) viewFragment.findViewById(R.id.xListView);
		cloudShareAdapter = new CloudShareAdapter();
		// When not logged in the list is hidden and pull gestures stay at their defaults; the
		// adapter and listeners are still attached below.
		if (!KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
			xListView.setVisibility(View.GONE);
			
		}else {
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(true);
			
		}
		xListView.setAdapter(cloudShareAdapter);
		xListView.setXListViewListener(this);
		// 设置监听器
		xListView.setOnItemClickListener(new OnListItemClickListener());
	}
	
	
	/**
	 * Reads rows straight from the static cloudShareList, so replacing that list (as offline
	 * initData does) is seen on the next redraw. getItem returns null and getItemId returns 0 for
	 * every row.
	 */
	class CloudShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cloudShareList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = null;
			// Without a stored Context no inflater exists and only a recycled convertView can be
			// used.
			if (myContext != null)
				inflater = (LayoutInflater) myContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null && inflater != null) {
				convertView = inflater.inflate(R.layout.constract_item_1, null);
			}

			ImageView msgImage = (ImageView) convertView
					.findViewById(R.id.msgImage);
			TextView nameTv = (TextView) convertView
					.findViewById(R.id.place_name);
			TextView kCodeTv = (TextView) convertView.findViewById(R.id.k_code);
			TextView passTv = (TextView) convertView
					.findViewById(R.id.pass_name);
			TextView totalKmTv = (TextView) convertView
					.findViewById(R.id.total_km);
			TextView comeFromTv = (TextView) convertView
					.findViewById(R.id.comefrom);
			TextView dateTv = (TextView) convertView.findViewById(R.id.date);
			// 赋值
			CldShareMsg csm = cloudShareList.get(position);
			
			// Every field below is set on each bind, because convertView may be a recycled row
			// that still holds another message's text and visibility.
			comeFromTv.setText(csm.getWherecomfrom());   //计算来源 云分享
			comeFromTv.setVisibility(View.VISIBLE);
			
			//赋值点终端点时间
			long data1 = csm.getDownloadTime();
			Date date = new Date();
			// The download time is in seconds; for example, 60 becomes 60000 ms. The pattern gives
			// text such as 1970年01月01日 HH:mm:ss, with hours in the device time zone.
			date.setTime(data1 * 1000);// 以毫秒为单位，所以乘以1000
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String timestr = sdf.format(date);
			dateTv.setText(timestr);

			// Flag 1 is a single point. Names longer than 16 characters keep their first 16 and
			// gain "..." (a 20-character name shows 16 plus "..."). Flags other than 1 and 2 leave
			// the row's previous contents.
			if (csm.getFlag() == 1) {// 点
				String poiNmae = csm.getEnd().getName();
				if(poiNmae.length() > 16){
					poiNmae = poiNmae.substring(0, 16) + "...";
				}
				nameTv.setText(poiNmae);
				msgImage.setImageResource(R.drawable.cloudsharepoi);
				passTv.setVisibility(View.GONE);
				totalKmTv.setVisibility(View.GONE);
				kCodeTv.setVisibility(View.VISIBLE);
				HPDefine.HPWPoint point = new HPDefine.HPWPoint();
				point.setX(csm.getEnd().getX());
				point.setY(csm.getEnd().getY());
				String kCode = NaviAppCtx.getHPSysEnv().getCommonAPI().worldToKCode(point);
				kCodeTv.setVisibility(View.VISIBLE);
				// The code must be at least nine characters; for example, "abcdefghi" is shown as
				// "K码: abc def ghi".
				kCodeTv.setText("K码: " + kCode.substring(0, 3)+ " " + kCode.substring(3, 6) + " " + kCode.substring(6, 9));
			} else if (csm.getFlag() == 2) {// 线
				nameTv.setText(csm.getStart().getName() + "---"
						+ csm.getEnd().getName());
				msgImage.setImageResource(R.drawable.cloudshareroute);
				kCodeTv.setVisibility(View.GONE);
				passTv.setVisibility(View.VISIBLE);
				String passStr = "";
				passTv.setText("");
				if(csm.getRoutePoint() != null && csm.getRoutePoint().size() > 0){
					for (int i = 0; i < csm.getRoutePoint().size(); i++) {
						// Via point names are joined, each followed by two spaces; for example, A
						// and B give "A  B  ".
						passStr += csm.getRoutePoint().get(i).getName()+"  ";
					}
					passTv.setText("途径："+passStr);
				}
				totalKmTv.setVisibility(View.VISIBLE);
				totalKmTv.setText("全程："
						+ csm.getLengthOfDescription() + "km");
			}
			return convertView;
		}
		
	}

	/**
	 * 规划路线并导航
	 * @param type 0 是云分享  1 是一键呼叫
	 */
	private void planRtAndNavigation(int type, Object object){
		// Type 0 takes a CldShareMsg and type 1 a CldAkeyCallMsg; any other type plans nothing.
		// When WifiApOp reports a connection, dialog 83 is shown first, and planning still
		// continues.
		HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition pass = new HPRoutePlanAPI.HPRPPosition();
		HPRoutePlanAPI.HPRPPosition dest = new HPRoutePlanAPI.HPRPPosition();
		HPDefine.HPWPoint ps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pps = new HPDefine.HPWPoint();
		HPDefine.HPWPoint pd = new HPDefine.HPWPoint();
		if (type == 0) {
			CldShareMsg csMsg = (CldShareMsg) object;
			if(WifiApOp.isConnected()){
			    CldCustomDialogUtil.showDialog(getActivity(),
						83, this);
			}
			// A share with no start point starts from the current map centre.
			if(csMsg.getStart() == null){
				ps = HMISearchUtils.getCenterWPoint(sysEnv);
			}else{
				ps.setX(csMsg.getStart().getX());
				ps.setY(csMsg.getStart().getY());
			}
			start.setPoint(ps);
			// Only the first via point is used, and pass is null when there are none.
			if(csMsg.getRoutePoint() != null && csMsg.getRoutePoint().size() > 0){
				pps.setX(csMsg.getRoutePoint().get(0).getX());
				pps.setY(csMsg.getRoutePoint().get(0).getY());
				pass.setPoint(pps);
			}else{
				pass = null;
			}
			pd.setX(csMsg.getEnd().getX());
			pd.setY(csMsg.getEnd().getY());
			dest.setPoint(pd);
			//将cc值转换为本地的
			int condition = HMIMapSurround.getClickRoutePlanContion(csMsg.getConditionCode());
			if (csMsg.getFlag() == 1)
				HMIMapSurround.planRoute(this, sysEnv, start,null, dest, condition);
			if (csMsg.getFlag() == 2)
				HMIMapSurround.planRoute(this, sysEnv, start, pass, dest, condition);

		}else if(type == 1){
			CldAkeyCallMsg caMsg = (CldAkeyCallMsg) object;
			if(WifiApOp.isConnected()){
			    CldCustomDialogUtil.showDialog(getActivity(),
						83, this);
			}
			// A one-key-call always starts from the map centre and uses the message's own
			// navigation mode.
			ps = HMISearchUtils.getCenterWPoint(sysEnv);
			start.setPoint(ps);
			pd.setX((long)caMsg.getEndPoint().getX());
			pd.setY((long)caMsg.getEndPoint().getY());
			dest.setPoint(pd);
			HMIMapSurround.planRoute(this, sysEnv, start,null, dest, caMsg.getNavigationMode());
		}
	}
	
	@Override
	public void onRefresh() {
		// Online, the request runs on a new thread. Offline, a pending message 8 is dropped, a
		// toast is shown and the pull indicator is stopped at once.
		if (NaviAppUtil.isNetConnected()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					String msgType = "11,12";
					// Row 0 holds the newest message, so its id and time act as the anchor for
					// fetching newer items. An empty list falls back to a full initial load, run
					// from this worker thread.
					if (cloudShareList != null && cloudShareList.size() > 0) {
						long lastVisId = cloudShareList.get(0).getMessageId();
						long lastTime = cloudShareList.get(0)
								.getDownloadTime();
						CldMessageHelper.getInstance(getApplication()).downData(
								msgType, 0, pageSize, lastVisId, lastTime);
					} else {
						initData();
					}
				}
			}).start();
		} else {
			myHandler.removeMessages(8);
			CldDialog.showToast(getContext(),
					"网络异常，请检查网络连接");
			onLoad();
		}

	}

	private void initData(){
		// Runs only when isInit is set while CM_Mode_MyNews.Type is 0, or when isClickCloud is
		// set; both flags are consumed, so repeated calls do nothing until one is set again.
		if((isInit && CM_Mode_MyNews.Type == 0)||CM_Mode_MyNews.isClickCloud){
			CM_Mode_MyNews.isClickCloud = false;
			isInit = false;
			if(cldParmList1 != null){
				cldParmList1.clear();
			}
			// A user who is not logged in gets no load and no message, only the cleared parameter
			// list.
			if(KClanUCHelper.getInstance(getApplication()).isUserLogined()){
				HFModesManager.showProgress("正在加载...");
				hasData = true;
				if(NaviAppUtil.isNetConnected()){//有网初始化
					// Tag holds the message types for the helper's initial load, which runs off
					// the main thread.
					Tag = "11,12";
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							CldMessageHelper.getInstance(getApplication())
									.initData(Tag);
						}
					}).start();
	            }else{//无网获取缓存中的数据 
	            	// Offline, the first cached page (ids after 0, up to pageSize) replaces the
	            	// list reference; the cache is queried twice. Message 8 redraws it, and
	            	// message 2 shows the empty page when nothing is cached.
	            	if(cldNewsApi.getCldMsgCachebyMsgId(1,0,pageSize) != null){
	            		cloudShareList = (ArrayList<CldShareMsg>) cldNewsApi.getCldMsgCachebyMsgId(1,0,pageSize);
	            	    if(cloudShareList != null && cloudShareList.size() != 0){
	            	    	myHandler.sendEmptyMessage(8);
	            	    }else{
	            	    	myHandler.sendEmptyMessage(2);
	            	    }
	            	}else{
	            		myHandler.sendEmptyMessage(2);
	            	}
				}
			}
			
		}
	}
	
	//listview点击事件
	class OnListItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			view.requestFocusFromTouch();
			// Taps whose id is -1, or equals the list size, are ignored.
			if (id == -1 || id == cloudShareList.size()) {
				return;
			}
			// List positions are one ahead of data indices, so position 1 reads cloudShareList
			// index 0.
			int i = position - 1;
			NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
			int type = cloudShareList.get(i).getFlag();
			if (type == 1) {
				// For a point, the from-mode action and hmiGvp.position are set before CM_Mode_B1
				// is created with the end point's x, y and name.
				HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
				 
				hmiGvp = (HMIModeUtils.HMIGlobalVars) ((HPApplication)CM_Mode_MyNews.context).getSysEnv()
	                    .getHmiGvp();
				hmiGvp.position = -1;
				myContext = (myContext == null ? CM_Mode_MyNews.context
						: myContext);
				Intent intentToMap = new Intent(myContext,
						CM_Mode_B1.class);
				long x = cloudShareList.get(i).getEnd().getX();
				long y = cloudShareList.get(i).getEnd().getY();
				String name = cloudShareList.get(i).getEnd().getName();
				intentToMap.putExtra("x", x);
				intentToMap.putExtra("y", y);
				intentToMap.putExtra("name", name);
				
				HFModesManager.createMode(intentToMap, 0);
			}
			if (type == 2) {
				planRtAndNavigation(0, cloudShareList.get(i));
			}
		}

	}
	
	private void initHanlder(){
		if (myHandler == null) {
			myHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Every message touches xListView, so messages are ignored once it has been
					// cleared.
					if (xListView == null) {
						return;
					}
					xListView.requestFocus();
					xListView.requestFocusFromTouch();
					switch(msg.what){
					// Case 1 is an initial-load result. maxLength is read and reset to 0 so a
					// later batch cannot reuse it. A batch at least maxLength long replaces cache
					// 1 and is appended.
					case 1:
						if(HFModesManager.isShowingProgress()){
							HFModesManager.closeProgress();
						}
						ArrayList<CldShareMsg> listClouNew = new ArrayList<CldShareMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>)msg.obj;
						int maxLength = CldMessageHelper.maxLength;
						CldMessageHelper.maxLength = 0;
						cldNewsApi.ConvertMessageFormat(cldParmList1, listClouNew,null,null);
						if(cldParmList1.size() >= maxLength){
							cldNewsApi.clearMsg(1);
							cldNewsApi.saveCloudMsgCache(2, listClouNew);
							cloudShareList.addAll(listClouNew);
							if(cloudShareAdapter == null || xListView == null){
								initViews();
							}
						}else if(cldParmList1 != null && cldParmList1.size() > 0){
			            	cldNewsApi.saveCloudMsgCache(2, listClouNew);
			            	long msgId = cldParmList1.get(cldParmList1.size()-1).getMessageId();
			        		ArrayList<CldShareMsg> listLocal = (ArrayList<CldShareMsg>) cldNewsApi.getCldMsgCachebyMsgId(1,msgId, (maxLength - cldParmList1.size()));
			        		if(listLocal != null && listLocal.size() > 0){
			        			listClouNew.addAll(listLocal);
			        		}
			        		cloudShareList.addAll(listClouNew);
			            }
						cloudShareAdapter.notifyDataSetChanged();
						break;
					// Case 2 shows the empty-page prompt and then falls through into case 4, so
					// the pull indicators stop as well.
					case 2:	
						if(HFModesManager.isShowingProgress()){
							HFModesManager.closeProgress();
						}
						if(noCloudTv != null){
							noCloudTv.setVisibility(View.VISIBLE);//展示空页面
							noCloudTv.setText("暂时没有收到系统消息,点击可刷新");
						}
					case 4:
						onLoad();
						break;
					// Case 3 holds refresh results. New items go in front of the current rows, and
					// the banner count is capped at 50 (70 new items show 50). Message 10 hides
					// the banner after 2 s.
					case 3:
						ArrayList<CldShareMsg> listClouNew1 = new ArrayList<CldShareMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>)msg.obj;
						cldNewsApi.ConvertMessageFormat(cldParmList1, listClouNew1,null,null);
						if(listClouNew1.size() > 0){
							int i = listClouNew1.size() <=50 ? listClouNew1.size() : 50;
							cldNewsApi.saveCloudMsgCache(2, listClouNew1);
							msgTv.setVisibility(View.VISIBLE);
							msgTv.setText("收到"+i+"条新消息");
							myHandler.sendEmptyMessageDelayed(10, 2000);
						}
						listClouNew1.addAll(cloudShareList);
						cloudShareList.clear();
						cloudShareList.addAll(listClouNew1);
						cloudShareAdapter.notifyDataSetChanged();
						onLoad();
						break;
					// Case 5 holds load-more results, appended after the current rows and saved to
					// cache 1.
					case 5:
						//下拉加载list
						ArrayList<CldShareMsg> listClouNew2 = new ArrayList<CldShareMsg>();
						cldParmList1 = (ArrayList<CldSapKMParm>)msg.obj;
						cldNewsApi.ConvertMessageFormat(cldParmList1, listClouNew2,null,null);
						if(listClouNew2.size() > 0){
							cldNewsApi.saveCloudMsgCache(1, listClouNew2);
						}
						cloudShareList.addAll(listClouNew2);
						cloudShareAdapter.notifyDataSetChanged();
						onLoad();	
						break;
					case 6:
						if(myContext != null)
						   Toast.makeText(myContext, "无更多消息", Toast.LENGTH_SHORT).show();
						onLoad();
						break;
					// Case 8 only redraws after other code has already changed cloudShareList,
					// then stops the indicators.
					case 8: 
						if(HFModesManager.isShowingProgress()){
							HFModesManager.closeProgress();
						}
						cloudShareAdapter.notifyDataSetChanged();
						onLoad();
						break;
					case 10:
						msgTv.setVisibility(View.GONE);
						onLoad();
						break;
						
						
					}
				}
			};
		}
	}

	/**
	 * Stops both the pull-refresh and the load-more indicators; xListView must be non-null.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	/**
	 * 
	 * @descript 下拉加载时
	 */
	@Override
	public void onLoadMore() {
		// Online, the fetch runs on a new thread; an empty list posts "no more" (case 6) after 2
		// s.
		if (NaviAppUtil.isNetConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (cloudShareList != null && cloudShareList.size() > 0) {
						// 从最后一条开始
						String msgType = "11,12";
						// The value passed as the id is the message id of the last row.
						int lastIndex = cloudShareList.size() - 1;
						// The id and time are narrowed to int by the casts before being passed to
						// upData.
						int lastid = (int) cloudShareList.get(lastIndex).getMessageId();
						int lastTime = (int) cloudShareList.get(lastIndex).getDownloadTime();
						CldMessageHelper.getInstance(getApplication())
						.upData(msgType, 0, pageSize, lastid, lastTime);
					} else {
						myHandler.removeMessages(8);
						myHandler.sendEmptyMessageDelayed(6, 2000);
					}
				}
			}).start();
		}else{
			// Offline, it reads up to pageSize cached entries after the last row's id. It appends
			// them and posts a redraw after 2 s, or posts "no more" when none are found.
			ArrayList<CldShareMsg>  listPass = null;
			if (cloudShareList != null && cloudShareList.size() > 0) {
				listPass = (ArrayList<CldShareMsg>) cldNewsApi.getCldMsgCachebyMsgId(1,cloudShareList.get(cloudShareList.size()-1).getMessageId(), pageSize);
			}
			if(listPass != null && listPass.size() > 0){
				cloudShareList.addAll(listPass);
				cloudShareAdapter.notifyDataSetChanged();
				myHandler.sendEmptyMessageDelayed(8, 2000);
			}else{
				myHandler.removeMessages(8);
				myHandler.sendEmptyMessageDelayed(6, 2000);
			}
		}
			
	}

	
	
}
