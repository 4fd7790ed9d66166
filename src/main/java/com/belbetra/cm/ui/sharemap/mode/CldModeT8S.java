/*
 * Lets the user pick the city for share maps from two list groups: the currently selected city and
 * the cities the service supports. The current city comes from the intent extras, and the other
 * cities start from the cached CldShareMapUtil.mCityList. A network request then replaces the
 * cached list. A tap on a child row writes the chosen city to CldShareMapUtil.mShareMapCity and
 * returns to the previous mode. refreshData decides whether the list or the no-network layer is
 * shown and reinstalls the adapter so the group and child counts are read again.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDistrictInfo;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

public class CldModeT8S extends BaseHFModeFragment {

    /**
     * The back button id, and the two layer ids that refreshData switches between.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_LAY_NO_NETWORK = 2;
    private final int WIDGET_ID_LAY_LIST = 3;
    
    private HFExpandableListWidget mListWidget;
    private CityListAdapter mListAdapter;
    private List<CldSMapDistrictInfo> mList;
    
    /**
     * The city shown in group 0. It is set from the extras only when the name is non-empty, and it
     * is replaced when a row in group 1 is tapped.
     */
    private CldSMapDistrictInfo mCurDistBean;

    private HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
    
    @Override
    protected boolean onInit() {
        // initBefore must set mCurDistBean before initLayers calls refreshData, and initLayers
        // must bind the list widget before the request callback refreshes it.
        initBefore();
        initLayers();
        initControls();
        requestSupCityList();
        return super.onInit();
    }
    
    /**
     * Without extras, or with an empty "cityName", mCurDistBean stays null and group 0 shows the
     * nationwide label; a missing "cityId" reads as 0.
     */
    private void initBefore() {
        Bundle bl = getIntent().getExtras();
        if (bl != null) {
            int cityId = bl.getInt("cityId", 0);
            String cityName = bl.getString("cityName", "");
            if (!TextUtils.isEmpty(cityName)) {
                mCurDistBean = new CldSMapDistrictInfo();
                mCurDistBean.district = cityId;
                mCurDistBean.region_name = cityName;
            }
        }
    }
    
	protected boolean initLayers() {
	    bindLayer(WIDGET_ID_LAY_NO_NETWORK, "layNoNetwork", false);// 无网络
		bindLayer(WIDGET_ID_LAY_LIST, "layList", false);// 列表
		
		// Starts from the cached city list so rows can show before the request returns; that cache
		// may be null.
		mList = CldShareMapUtil.mCityList;
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListCity");
		mListWidget.setOnChildClickListener(new OnChildClickListener());
		mListWidget.expandGroup(-1);
		refreshData();
		((ExpandableListView) mListWidget.getObject()).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            // Returning true consumes group clicks, so the user cannot collapse the two groups.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                return true;
            }
        }); // 禁用父列表点击事件
		// onInit ignores this return value.
		return false;
	}
    
	protected boolean initControls() {
		setListener(listener);
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
	    return true;
	}
	
	/**
	 * A tap in group 1 makes the tapped entry the current city. A tap in group 0 keeps the current
	 * one. Either way, a non-null current city is published and the mode returns, so a group 0 tap
	 * with no current city does nothing.
	 */
	public class OnChildClickListener implements HFExpandableListWidget.HFOnListChildClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget parent, int iGroupPosition, int iChildPosition) {
            if (iGroupPosition == 1) {
                // Group 1 has one child per mList entry, so the child position is used directly as
                // the list index.
                CldSMapDistrictInfo data = mList.get(iChildPosition);
                if (data != null) {
                    mCurDistBean = data; // 选中其他城市某个城市
                }
            }
            if (mCurDistBean != null) {
                CldShareMapUtil.mShareMapCity = mCurDistBean;
                HFModesManager.returnMode();
            }
        }
    }

	// 监听listener
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
    			case WIDGET_ID_BTN_BACK:
    				HFModesManager.returnMode();
    				break;
				default:
					break;
			}
		}
	}
	
    // 请求支持的城市列表
    private void requestSupCityList() {
        // When offline, a toast is shown and the layers are refreshed from the cached list. When
        // online, the callback refreshes on success, while on error it only reports the code and
        // leaves the list and layers as they are.
        if (CldPhoneNet.isNetConnected()) {
            CldKShareMapAPI.ICldSMapGetDistrictsListener iCldSMapGetDistrictsListener = new CldKShareMapAPI.ICldSMapGetDistrictsListener() {
                
                @Override
                public void onGetDistricts(CldErrCode code, List<CldSMapDistrictInfo> list) {
                    if (list == null) {
                        CldShareMapUtil.trace("地图城市列表为空");
                    }
                    if (code.errCode == 0) {
                        // A success with a null list clears mList, so refreshData then shows only
                        // the current city, or the no-network layer if there is none.
                        mList = list;
                        CldShareMapUtil.trace("地图城市列表个数：" + (mList == null ? 0 : mList.size()));
                        refreshData();
                    } else {
                        CldTmcSubUtil.dealErrorMsg(code);
                    }
                }
            };
            CldKShareMapAPI.getInstance().getDistricts(iCldSMapGetDistrictsListener);
        } else {
            ToastDialog.showToast(R.string.common_network_abnormal);
            refreshData();
        }
    }
    
    /**
     * The no-network layer is shown only when there is neither a city list nor a current city.
     * Otherwise a new adapter is installed and the groups expanded, so the counts are re-read from
     * the current mList.
     */
    private void refreshData() {
        HFLayerWidget data_empty_layer = getLayer(WIDGET_ID_LAY_NO_NETWORK);
        HFLayerWidget data_show_layer = getLayer(WIDGET_ID_LAY_LIST);
        if (mList == null && mCurDistBean == null) {
            data_empty_layer.setVisible(true);
            data_show_layer.setVisible(false);
        } else {
            data_empty_layer.setVisible(false);
            data_show_layer.setVisible(true);
            mListAdapter = new CityListAdapter();
            mListWidget.setAdapter(mListAdapter);
            mListWidget.expandGroup(-1);
        }
    }
	
    @Override
    protected String getModeName() {
        return "T8.lay";
    }

    public class CityListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        public CityListAdapter() {
        }

        @Override
        public int getChildCount(int groupPosition) {
            CldLog.i("clp", "getChildCount=" + groupPosition);
            // Group 0 always has one row for the current city; group 1 has one row per mList
            // entry.
            if (groupPosition == 0) {
                return 1;
            } else if (groupPosition == 1) {
                return mList.size();
            }
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            CldLog.i("clp", "getChildData=" + groupPosition);
            HFLayerWidget data_show_layer = (HFLayerWidget) view;
            if (data_show_layer != null) {
                HFLabelWidget lblCity = (HFLabelWidget) CldModeUtils.findWidgetByName(data_show_layer, "lblCity");
                if (groupPosition == 0) {
                    // 当前所选城市
                    if (mCurDistBean != null) {
                        lblCity.setText(mCurDistBean.region_name);
                    } else {
                        lblCity.setText("全国");
                    }
                } else if (groupPosition == 1) {
                    // 其他城市
                    CldSMapDistrictInfo data = mList.get(childPosition);
                    if (data != null) {
                        if (TextUtils.isEmpty(data.region_name)) {
                            if (data.district == 0) {
                                lblCity.setText("全国");
                            } else {
                                lblCity.setText(CldModeUtils.getCityNameById(data.district));
                            }
                        } else {
                            lblCity.setText(data.region_name);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            // Two groups only when mList has entries. This way getChildCount reads mList.size()
            // only when the list is non-null.
            if (mList == null || mList.size() == 0) {
                return 1;
            }
            return 2;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            CldLog.i("clp", "getGroupData=" + groupPosition);
            HFLayerWidget data_show_layer = (HFLayerWidget) view;
            if (data_show_layer != null) {
                HFLabelWidget lbllocation = (HFLabelWidget) CldModeUtils.findWidgetByName(data_show_layer, "lbllocation");
                if (groupPosition == 0) {
                    lbllocation.setText("当前所选城市");
                } else if (groupPosition == 1) {
                    lbllocation.setText("其他城市");
                }
            }
            return view;
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int what = msg.what;
        }
    }
}
