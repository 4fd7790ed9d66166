/*
 * Lists map regions under a select-all row, lets the user tick rows, and downloads the ticked
 * regions again through a bound download service. onInit binds controls first, then binds the
 * service, then builds the adapter, so btnAgain exists before updateBtnAgainStatus runs. Selection
 * lives in cityCache, a Boolean list parallel to mCityList, and in mAgainType, the state of the
 * select-all row. Group clicks change both, then call updateCityListStatus, which redraws and
 * shrinks the list and sets the button. The button checks the network, asks for confirmation when
 * not on Wi-Fi, checks free space, then recreates one download task per ticked region and starts
 * them all.
 */
package com.belbetra.cm.ui.mapmgr.mode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapDownLoadService;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 描述：地图更新中，勾选更新与删除的全部城市。
 */
public class CldModeF61 extends BaseHFModeFragment {

	private final String TAG = "CldModeF61";
	private final int WIDGET_ID_BTN_LEFT = 1;// 左一
	private final int WIDGET_ID_BTN_AGAIN = 2;// 重新更新
	private final int WIDGET_ID_BTN_CANCEL = 3;// 取消

	/**
	 * States of the select-all row. ALL means every row was ticked through the top row, NONE means
	 * all were cleared, and SOME means rows were toggled one by one.
	 */
	private final int AGAIN_TYPE_ALL = 10;
	private final int AGAIN_TYPE_NONE = 11;
	private final int AGAIN_TYPE_SOME = 12;

	private HFLabelWidget lblDownload;
	private HFImageWidget imgBGSetUp;
	private HFImageWidget imgAshes;

	private HFExpandableListWidget lstCity;

	private HFImageWidget imgWire;

	private HFButtonWidget btnAgain;

	private ListAdapter mAdapter;

	/**
	 * Starts as NONE, so the redownload button is off until something is ticked.
	 */
	private int mAgainType = AGAIN_TYPE_NONE;
	/** 按钮监听类 */
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	private Resources resources;

	private int mLocationCityId;

	private CldMapDownLoadService downLoadService = null;
	/**
	 * cityCache.get(i) is the tick state of mCityList.get(i). The two lists must be the same size,
	 * because dowmLoadAllMap reads cityCache at every mCityList position.
	 */
	private List<CnvMapInfo> mCityList = new ArrayList<CnvMapInfo>();
	private List<Boolean> cityCache = new ArrayList<Boolean>();

	@Override
	protected boolean onInit() {
		initControls();
		initService();
		initDatas();
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "F61.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		lblDownload = getLabel("lblDownload");
		imgBGSetUp = getImage("imgBGSetUp");
		// 灰色遮罩
		imgAshes = getImage("imgAshes");
		// The grey mask is made visible, and the touch listener below returns true, so it takes
		// every touch on it and nothing underneath reacts.
		imgAshes.setVisible(true);
		((ImageView) imgAshes.getObject()).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstCity");

		bindControl(WIDGET_ID_BTN_AGAIN, "btnAgain", mClickListener);
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);

		btnAgain = this.getButton(WIDGET_ID_BTN_AGAIN);

		// updateBtnAgainStatus checks this again after every list change.
		btnAgain.setEnabled(false);

		return true;
	}

	/**
	 * 按钮监听类
	 * 
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
				case WIDGET_ID_BTN_LEFT:// 左一
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_AGAIN:// 重新更新
					downMapAgain();
					break;
				case WIDGET_ID_BTN_CANCEL:// 取消
					HFModesManager.returnMode();
					break;
			}
		}
	}

	private void initDatas() {
		resources = getResources();

		// getSingleDistrict is called with the located district id and 2. Element 0 of the result,
		// when there is one, is an Integer city id used to mark the current city's row.
		Object[] districtIdName = CldSearchUtils.getSingleDistrict(CldLocator.getLocationDistrictID(), 2);

		Integer cityId = null;
		if (districtIdName != null && districtIdName[0] != null) {
			cityId = (Integer) districtIdName[0];
			this.mLocationCityId = (Integer) districtIdName[0];
		} else if (districtIdName != null && districtIdName[0] != null) {
			cityId = null;
		} else {
			// With no lookup result, the stored city id is only logged. mLocationCityId becomes 0,
			// and getGroupData compares DistNo against the text "0".
			cityId = GuideSharePreUtils.getLocatedCityId();
			this.mLocationCityId = 0;
		}
		CldLog.p("CldModeF61--mLocationCityId" + mLocationCityId + "--cityId" + cityId);

		// Resets every tick to false so there is one entry per city. With an empty city list,
		// cityCache keeps its old contents.
		if (null != mCityList && mCityList.size() > 0) {
			cityCache.clear();
			int size = mCityList.size();
			for (int i = 0; i < size; i++) {
				cityCache.add(i, false);
			}
		}

		if (null != lstCity) {
			mAdapter = new ListAdapter();
			lstCity.setAdapter(mAdapter);
			// Once the adapter is set, the list is sized and the button state is worked out a
			// first time.
			updateCityListStatus();
			lstCity.notifyDataChanged();
			lstCity.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	}

	private void initService() {
		// The Runnable is called directly, so the connection is created and bindService is called
		// on the calling thread during onInit.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				conndl = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName arg0) {
						CldLog.d(TAG, "---onServiceDisconnected---");
					}

					@Override
					public void onServiceConnected(ComponentName arg0, IBinder arg1) {
						CldLog.d(TAG, "----onServiceConnected----");
						// Stores the bound service for the task calls in dowmLoadAllMap and
						// dowmLoadMapInfo.
						downLoadService = ((CldMapDownLoadService.LocalBinder) arg1).getSetvice();
					}
				};

				Intent intentdl = new Intent();
				intentdl.setAction(CldMapmgrUtil.DLSERVICEACTION);
				getApplication().bindService(intentdl, conndl, Context.BIND_AUTO_CREATE);
			}
		};
		r.run();
	}

	private void updateBtnAgainStatus() {
		// The button is always on in ALL and always off in NONE. In SOME it is on only if some
		// cityCache entry is true, so ticking and then unticking one row leaves SOME with the
		// button off.
		btnAgain.setEnabled(false);
		if (mAgainType == AGAIN_TYPE_ALL) {
			btnAgain.setEnabled(true);
		} else if (mAgainType == AGAIN_TYPE_NONE) {
			btnAgain.setEnabled(false);
		} else if (mAgainType == AGAIN_TYPE_SOME) {
			for (Boolean guided : cityCache) {
				if (guided) {
					btnAgain.setEnabled(true);
					break;
				}
			}
		}
		CldLog.p("updateBtnAgain---" + mAgainType);
	}

	private void updateCityListStatus() {
		if (null != lstCity) {
			lstCity.notifyDataChanged();
			// The count includes the select-all row, so 3 cities give 4 rows.
			int cityCount = mAdapter == null ? 0 : mAdapter.getGroupCount();
			int itemHeight = 100;
			// Needed height is 100 scaled units per row. For example, 4 rows with getScaleY(100) =
			// 120 give 480.
			int agianLayoutHeight = CldModeUtils.getScaleY(itemHeight) * cityCount;
			HFWidgetBound boundList = lstCity.getBound();
			int defaultHeight = boundList.getHeight();
			// The list only ever shrinks. When the layout height is larger, the list, background
			// and download label move down by the difference. The list height then becomes the
			// needed height and the background 30 scaled units more. For example, 800 against 480
			// moves each widget down by 320, so the list's bottom edge stays put.
			if (defaultHeight > agianLayoutHeight) {
				resetWidgetTop(defaultHeight - agianLayoutHeight, lstCity, imgBGSetUp,
				        lblDownload);

				boundList.setHeight(agianLayoutHeight);
				lstCity.setBound(boundList);
				HFWidgetBound boundBg = imgBGSetUp.getBound();
				boundBg.setHeight(agianLayoutHeight + CldModeUtils.getScaleY(30));
				imgBGSetUp.setBound(boundBg);
			}
		}
		updateBtnAgainStatus();
	}

	/**
	 * Moves each given widget down by topOffset, skipping nulls and anything that is not an
	 * HFBaseWidget.
	 */
	private void resetWidgetTop(int topOffset, Object... objs) {
		for (Object obj : objs) {
			if (obj != null && obj instanceof HFBaseWidget) {
				HFBaseWidget widget = (HFBaseWidget) obj;
				HFWidgetBound boundWiget = widget.getBound();
				boundWiget.setTop(boundWiget.getTop() + topOffset);
				widget.setBound(boundWiget);
			}
		}
	}

	private void downMapAgain() {
		// With no network, a toast is shown and nothing else happens.
		if (!CldPhoneNet.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		// The ticked count is only logged; dowmLoadAllMap walks cityCache again on its own.
		int cityCount = 0;
		for (Boolean guided : cityCache) {
			if (guided) {
				cityCount++;
			}
		}
		CldLog.p("downMapAgain---" + cityCount);

		// On Wi-Fi the download starts at once. Otherwise a mobile-data prompt appears: confirming
		// starts the download, and cancelling leaves this screen.
		if (CldPhoneNet.isWifiConnected()) {
			dowmLoadAllMap();
		} else {
			CldPromptDialog.createPromptDialog(getContext(), null,
			        resources.getString(R.string.map_consumption_traffic_tips),
			        resources.getString(R.string.continue_item),
			        resources.getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
				        @Override
				        public void onSure() {
					        dowmLoadAllMap();
				        }

				        @Override
				        public void onCancel() {
					        HFModesManager.returnMode();
				        }
			        });
		}
	}

	private void dowmLoadAllMap() {
		int count = mCityList.size();
		long mapSize = 0;
		long nPakSize = 0;
		// Adds up the sizes of the ticked regions. The DistNo "-1" entry is stored in KB and is
		// multiplied by 1024. Other regions are added to mapSize as they are, while only the
		// largest NPakSize among them is kept, not their sum.
		for (int i = 0; i < count; i++) {
			if (cityCache.get(i)) {
				CnvMapInfo mapInfo = mCityList.get(i);
				if (!TextUtils.isEmpty(mapInfo.DistNo) && mapInfo.DistNo.equals("-1")) {
					mapSize += mapInfo.DistSize * 1024L;// 全国数据大小 KB--B
				} else {
					mapSize += mapInfo.DistSize;
					if (nPakSize < mapInfo.NPakSize) {
						nPakSize = mapInfo.NPakSize;
					}
				}
			}
		}
		String appFilePath = CldNvBaseEnv.getAppDownloadFilePath();
		long sdFreeSize = 0;
		// If the free-size query throws, sdFreeSize stays 0.
		try {
			sdFreeSize = CldPhoneStorage.getInstance().getFreeSize(appFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shows the no-space toast when the free size is below mapSize plus nPakSize minus the
		// fixed constant. A free size of 0 skips this check and goes straight to downloading.
		if (0 != sdFreeSize && (sdFreeSize < mapSize + nPakSize - (209715200))) {
			CldModeUtils.showToast(R.string.download_nofree_msg);
		} else {
			int size = mCityList.size();
			for (int i = 0; i < size; i++) {
				if (cityCache.get(i)) {
					dowmLoadMapInfo(mCityList.get(i));
				}
			}
			// After every ticked region is queued, all tasks start and the screen switches to
			// CldModeD1.
			downLoadService.startAllMapDLTask(false);
			HFModesManager.createMode(CldModeD1.class);
		}
	}

	private void dowmLoadMapInfo(CnvMapInfo mapInfo) {
		// Two cases get their child data deleted once per type code passed below: the "-1" entry
		// while dlTaskInfos is non-empty, and any DistNo that checkIsChildByNo accepts. Other
		// regions have their whole task deleted. Either way a new task is then created for the
		// DistNo.
		if ((mapInfo.DistNo.equals("-1") && CldMapDownLoadService.dlTaskInfos.size() != 0)
		        || CldMapmgrUtil.checkIsChildByNo(mapInfo.DistNo)) {
			// 按数据类型逐项删除子地图
			downLoadService.deleteChildMap(mapInfo.DistNo, 16, false);
			downLoadService.deleteChildMap(mapInfo.DistNo, 128, false);
			downLoadService.deleteChildMap(mapInfo.DistNo, 8, false);
			downLoadService.deleteChildMap(mapInfo.DistNo, 2, false);
			downLoadService.deleteChildMap(mapInfo.DistNo, 4, false);
		} else {
			downLoadService.deleteMapDLTask(mapInfo.DistNo, false);
		}
		downLoadService.createMapDLTask(mapInfo.DistNo);
	}

	private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget menu, HFLayerWidget layer, int groupPosition) {
			// Row 0 is the select-all row, so row n maps to cityCache index n-1. Row 0 also gets
			// index 0, but only the city-row branch uses it.
			int index = groupPosition == 0 ? 0 : groupPosition - 1;
			if (0 == groupPosition) {
				// A tap on the top row changes ALL to NONE and SOME to ALL. NONE becomes ALL
				// unless some entry is already ticked, in which case it becomes SOME and the ticks
				// stay as they are.
				if (mAgainType == AGAIN_TYPE_ALL) {
					mAgainType = AGAIN_TYPE_NONE;
				} else if (mAgainType == AGAIN_TYPE_NONE) {
					mAgainType = AGAIN_TYPE_ALL;
					for (Boolean guided : cityCache) {
						if (guided) {
							mAgainType = AGAIN_TYPE_SOME;
							break;
						}
					}
				} else if (mAgainType == AGAIN_TYPE_SOME) {
					mAgainType = AGAIN_TYPE_ALL;
				}

				// ALL sets every tick, NONE clears every tick, and SOME leaves them unchanged.
				int count = cityCache.size();
				for (int i = 0; i < count; i++) {
					if (mAgainType == AGAIN_TYPE_ALL) {
						cityCache.set(i, true);
					} else if (mAgainType == AGAIN_TYPE_NONE) {
						cityCache.set(i, false);
					} else if (mAgainType == AGAIN_TYPE_SOME) {
					}
				}
			} else if (-1 < index && index < cityCache.size()) {
				// A city-row tap flips that row's tick and always sets SOME, even when every row
				// ends up ticked.
				mAgainType = AGAIN_TYPE_SOME;
				boolean isSelect = cityCache.get(index);
				cityCache.set(index, !isSelect);
			}
			updateCityListStatus();
		}
	}

	@Override
	public void onDestroy() {
		// Unbinds only the connection created in initService, and only when it exists.
		if (null != conndl)
			getApplication().unbindService(conndl);
		super.onDestroy();
	}

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		public ListAdapter() {
		}

		@Override
		public int getGroupCount() {
			// No rows without cities; otherwise one extra row for select-all.
			if (null == mCityList || mCityList.size() == 0) {
				return 0;
			}
			return mCityList.size() + 1;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupPosition, View convertView) {
			CldLog.i("getGroupData=" + groupPosition);
			HFLayerWidget itemLayer = (HFLayerWidget) convertView;
			if (itemLayer != null) {
				itemLayer.setVisible(true);
				HFImageWidget imgChoose = (HFImageWidget) itemLayer
				        .findWidgetByName("imgChoose");
				HFImageWidget imgWire = (HFImageWidget) itemLayer.findWidgetByName("imgWire");

				HFLabelWidget lblCity = (HFLabelWidget) itemLayer.findWidgetByName("lblCity");

				// Same row-to-index mapping as in the group click listener.
				int index = groupPosition == 0 ? 0 : groupPosition - 1;

				if (null != lblCity) {

					if (groupPosition == 0) {
						lblCity.setText("\u9009\u62e9\u5168\u90e8");
					} else {
						if (-1 < index && index < mCityList.size()) {
							CnvMapInfo mapInfo = mCityList.get(index);
							String sizeStr = "";
							// For the entry named "全国", DistSize is read as KB; for every other
							// region it is read as bytes and formatted in parentheses.
							if ("全国".equals(mapInfo.DistName)) {
								sizeStr = CldMapmgrUtil.kbEXChangeMBOrGB(mapInfo.DistSize);
							} else {

								sizeStr = CldMapmgrUtil
										.byteToMBOrGBWithParentheses(mapInfo.DistSize);
							}
							TextPaint tp = ((TextView) lblCity.getObject()).getPaint();
							// A row is bold and gets the prefix when its DistNo equals the located
							// city id as text, or when containChildByNo finds that id under it.
							// Otherwise bold is cleared explicitly, because row layers are reused.
							if (mapInfo.DistNo.equals("" + mLocationCityId)) {
								tp.setFakeBoldText(true);
								lblCity.setText("\u5f53\u524d\uff1a"
								        + mapInfo.DistName + sizeStr);
							} else if (CldMapmgrUtil.containChildByNo(mapInfo.DistNo, ""
							        + mLocationCityId)) {
								tp.setFakeBoldText(true);
								lblCity.setText("\u5f53\u524d\uff1a"
								        + mapInfo.DistName + sizeStr);
							} else {
								tp.setFakeBoldText(false);
								lblCity.setText(mapInfo.DistName + sizeStr);
							}
						}
					}
				}
				// 42820：未选中图标，42821：选中图标
				if (groupPosition == 0) {
					CldLog.p("mAgainType---" + mAgainType);
					// The top-row icon shows ticked only in ALL. In SOME it stays unticked even if
					// every city is ticked.
					CldModeUtils.setWidgetDrawable(imgChoose,
					        (mAgainType != AGAIN_TYPE_ALL) ? 42820 : 42821);
				} else if (-1 < index && index < cityCache.size()) {
					boolean isSelect = cityCache.get(index);
					CldLog.p("getGroupData---index--" + index + "isSelect--" + isSelect);
					CldModeUtils.setWidgetDrawable(imgChoose,
					        (!isSelect) ? 42820 : 42821);
				}

				// The divider appears only under the top row: 10 scaled units below the label, 10
				// high and 700 wide.
				CldModeUtils.setWidgetVisible((groupPosition == 0), imgWire);
				if (groupPosition == 0 && lblCity != null && imgWire != null) {
					HFWidgetBound boundWire = imgWire.getBound();
					HFWidgetBound boundLabel = lblCity.getBound();
					boundWire.setTop(boundLabel.getTop() + boundLabel.getHeight()
					        + CldModeUtils.getScaleY(10));
					boundWire.setHeight(CldModeUtils.getScaleY(10));
					boundWire.setWidth(CldModeUtils.getScaleX(700));
					imgWire.setBound(boundWire);
				}
			}

			return convertView;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}
	}

	ServiceConnection conndl = null;

	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			CldLog.d(TAG, "---onServiceDisconnected---");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			CldLog.d(TAG, "----onServiceConnected----");
			downLoadService = ((CldMapDownLoadService.LocalBinder) binder).getSetvice();
		}
	};

	/**
	 * Sorts regions by the uppercase first letter of DistName. A Latin initial is used as it is,
	 * otherwise the pinyin initial; anything else, and a null entry, counts as 'Z'. The result is
	 * the difference of the two char codes, so 'B' against 'S' gives -17.
	 */
	public class MapInfoComparator implements Comparator {

		@Override
		public int compare(Object e1, Object e2) {
			CnvMapInfo mapinfoA = (CnvMapInfo) e1;
			CnvMapInfo mapinfoB = (CnvMapInfo) e2;
			char keyA = getSortKey(mapinfoA);
			char keyB = getSortKey(mapinfoB);
			int flag = keyA - keyB;
			CldLog.p("flag---" + flag);
			return flag;
		}

		private char getSortKey(CnvMapInfo mapInfo) {
			if (null == mapInfo) {
				return 'Z';
			}
			// DistName must be non-empty, because only its first character is taken.
			String city = mapInfo.DistName.substring(0, 1).toUpperCase();
			// 判断是否为大写字母
			if (city.matches("[A-Z]")) {
				char[] cityStr = city.toCharArray();
				return cityStr[0];
			} else {
				city = getPinYinHeadChar(city);
				CldLog.p("sortKey---" + city);
				if (!TextUtils.isEmpty(city) && city.matches("[a-z]")) {
					char[] cityStr = city.toUpperCase().toCharArray();
					return cityStr[0];
				}
			}
			return 'Z';
		}

		/**
		 * Builds one character for each input character: the first letter of pinyin4j's first
		 * reading, or the character itself when pinyin4j returns no reading. getSortKey passes one
		 * character, so the result has one character.
		 */
		private String getPinYinHeadChar(String chinese) {
			String pinyinName = "";
			for (int i = 0; i < chinese.length(); i++) {
				char nameChar = chinese.charAt(i);
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
				String[] pinyinArray = null;
				try {
					pinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar, defaultFormat);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				if (pinyinArray != null) {
					// For a character with several readings, only the first is used.
					pinyinName += pinyinArray[0].charAt(0);
				} else {
					pinyinName += nameChar;
				}
			}
			return pinyinName;
		}

	}
}
