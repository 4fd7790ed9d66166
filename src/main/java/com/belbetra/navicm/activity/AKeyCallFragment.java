/*
 * Lists the stored route news entries in a pull-to-refresh XListView, one row per entry with the
 * end point name, a K code computed from the end point coordinates, a fixed source label and the
 * save time. Loading happens in initData, which is gated by isInit and hasData: setUserVisibleHint
 * calls it when the fragment turns visible without data, and tapping the empty-state text forces a
 * reload. Results go through myHandler, which closes the progress dialog and then refreshes the
 * adapter or shows the empty-state text. Pull-to-refresh and load-more fetch nothing: they only
 * post delayed messages that stop the list's indicators. Tapping a row opens CM_Mode_B1 with that
 * entry's coordinates and name.
 */
package com.belbetra.navicm.activity;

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
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.appframe.NaviApplication;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.kyun.CldNewsApi;
import com.belbetra.navicm.mynews.XListView;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;

import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AKeyCallFragment extends BaseHFModeFragment implements XListView.IXListViewListener{
	private XListView xListView = null;
	/**
	 * Replaced as a whole by initData and read directly by the adapter; it starts empty, so
	 * getCount is 0 until the first load.
	 */
	private ArrayList<CldMyNewsgroup.RouteNewsinfo> aKeyList = new ArrayList<CldMyNewsgroup.RouteNewsinfo>();
	private AKeyMsgAdapter aKeyAdapter = new AKeyMsgAdapter();
	private HPSysEnv sysEnv = null;
	
	private TextView noAkeyTv,msgTv;
	
	private View viewFragment;
	/**
	 * hasData stops repeated visibility changes from reloading; initData sets it, and
	 * setUserVisibleHint clears it while the list is empty.
	 */
	boolean hasData = false;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	/**
	 * Allows exactly one initData run; initData clears it at once, and only an empty list or a tap
	 * on the empty-state text sets it again.
	 */
	private boolean isInit;
	private CldNewsApi cldNewsApi;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		sysEnv = ((NaviApplication) getActivity().getApplication()).getSysEnv();
		hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
		viewFragment = inflater.inflate(R.layout.first, null);
		cldNewsApi = CldNewsApi.getinstance();
		isInit = true;
		initViews();
		
		return viewFragment;
	}
	
	private void initViews() {
		
		noAkeyTv = (TextView) viewFragment.findViewById(R.id.noTv);
		// Returning true consumes the gesture, so ACTION_UP reaches this listener after
		// ACTION_DOWN has hidden the text; setting isInit before initData is what lets the reload
		// pass its guard.
		noAkeyTv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					noAkeyTv.setVisibility(View.GONE);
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
		xListView.setPullLoadEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(aKeyAdapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(new OnListItemClickListener());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// With an empty list both flags are reset, so each switch to visible retries loading until
		// entries exist.
		if (aKeyList != null && aKeyList.size() == 0) {
			hasData = false;
			isInit = true;
		}
		if (isVisibleToUser && !hasData) {
			initData();
		}
	}

	/**
	 * Messages 1 and 2 report a finished load with or without entries, 3 and 5 a finished refresh
	 * or load-more, 4 and 6 the same actions while offline.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(HFModesManager.isShowingProgress()){
					HFModesManager.closeProgress();
				}
				aKeyAdapter.notifyDataSetChanged();
				break;
			
			case 2:
				if(HFModesManager.isShowingProgress()){
					HFModesManager.closeProgress();
				}
				noAkeyTv.setVisibility(View.VISIBLE);
				noAkeyTv.setText("暂时没有收到一键通消息,点击可刷新");
				
			// Case 2 has no break, so after showing the empty-state text it also runs onLoad.
			case 4:
				onLoad();
				break;

			case 3:
				aKeyAdapter.notifyDataSetChanged();
				onLoad();
				break;

			case 5:
				aKeyAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 6:
				onLoad();
				CldDialog.showToast(getContext(), "无更多消息");
				break;

			default:
				break;
			}
		}

	};

	private void initData() {
		if (isInit) {
			isInit = false;
			hasData = true;
			// This first result only chooses between messages 1 and 2; aKeyList takes the result
			// of a second GetWholeNewsList call.
			ArrayList<CldMyNewsgroup.RouteNewsinfo> aKeyShareLsit = (ArrayList<CldMyNewsgroup.RouteNewsinfo>) CldMyRouteNews.GetWholeNewsList();
			if(aKeyShareLsit!=null&&aKeyShareLsit.size()>0){
				aKeyList = (ArrayList<CldMyNewsgroup.RouteNewsinfo>) CldMyRouteNews.GetWholeNewsList();
				myHandler.sendEmptyMessage(1);
			}else{
				myHandler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onRefresh() {
		
		if (NaviAppUtil.isNetConnected()) {
			// The thread only posts message 3, so the indicator stops about two seconds after it
			// runs and the list keeps its data.
			new Thread(new Runnable() {
				@Override
				public void run() {
					myHandler.sendEmptyMessageDelayed(3, 2000);
				}
			}).start();
		} else {
			myHandler.sendEmptyMessageDelayed(4, 2000);
		}
	}
	
	@Override
	public void onLoadMore() {
		if (NaviAppUtil.isNetConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					myHandler.sendEmptyMessageDelayed(5, 2000);
				}
			}).start();
		} else {
			myHandler.sendEmptyMessageDelayed(6, 2000);
		}
	}

	/**
	 * Stops both indicators whichever action started, so one helper serves messages 2 through 6.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	private class AKeyMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aKeyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());        		
			CldMyNewsgroup.RouteNewsinfo cacm = aKeyList.get(position);
			// A recycled row keeps its old texts, so every field below is set again for each
			// position.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.constract_item_1, null);
			}

			TextView nameTv = (TextView) convertView.findViewById(R.id.place_name);
			nameTv.setText(cacm.EndPoint_name);

			TextView kCodeTv = (TextView) convertView.findViewById(R.id.k_code);
			
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			point.setX(cacm.EndPoint_lx);
			point.setY(cacm.EndPoint_ly);
			String kCode = NaviAppCtx.getHPSysEnv().getCommonAPI()
					.worldToKCode(point);
			kCodeTv.setVisibility(View.VISIBLE);
			// The K code needs at least nine characters; for example "123456789" is shown as "123
			// 456 789".
			kCodeTv.setText("K码：" + kCode.substring(0, 3) + " "
					+ kCode.substring(3, 6) + " " + kCode.substring(6, 9));

			TextView comeFromTv = (TextView) convertView.findViewById(R.id.comefrom);
			comeFromTv.setVisibility(View.VISIBLE);
			comeFromTv.setText("来自一键通");//来自一键通
			
			TextView dateTv = (TextView) convertView.findViewById(R.id.date);
			long data1 = cacm.saveTime;
			// DateFormat.format takes the long saveTime as epoch milliseconds and renders it in
			// the device's time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timestr = sdf.format(data1);
			dateTv.setText(timestr);
			return convertView;
		}
	}
	
	class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			view.requestFocusFromTouch();// 获取焦点
				
			// getItemId returns 0 for every row, so this passes for any adapter row unless the
			// list is empty, where 0 equals the size.
			if(id != -1 && id!=aKeyList.size()){
				// The row index is position minus one, so position 1 opens the first entry of
				// aKeyList.
				int i = position-1;
				
				// ACTION_CURRENT_FROMMODE is set to 36 and hmiGvp.position to -1 before the new
				// mode is created.
				HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
				hmiGvp.position = -1;
				Intent intentToMap = new Intent(getActivity(), CM_Mode_B1.class);
				
				long x = aKeyList.get(i).EndPoint_lx;
				long y = aKeyList.get(i).EndPoint_ly;
				String name = aKeyList.get(i).EndPoint_name;
				
				intentToMap.putExtra("x", x);
				intentToMap.putExtra("y", y);
				intentToMap.putExtra("name", name);
				
				HFModesManager.createMode(intentToMap, 0);
				
				NaviAppUtil.onUmengEvent("CMOK_MSG_LOC");
				
			}
		}
	}

}
