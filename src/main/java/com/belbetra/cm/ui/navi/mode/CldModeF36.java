/*
 * Shows a preference screen whose categories and options come from CldNRPreUtil's type arrays,
 * with each option's checked state held in mList. Tapping an option flips the matching beans in
 * memory and redraws the list. Confirm saves every bean and leaves, while Cancel or the background
 * image leave without saving, so unconfirmed changes are dropped. Rows are matched to beans by
 * text suffix, not by index.
 */
package com.belbetra.cm.ui.navi.mode;

import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.util.CldModeUtils;

import java.util.List;

public class CldModeF36 extends BaseHFModeFragment {
    private final int WIDGET_ID_LAY_SET = 1;
    private final int WIDGET_ID_BTN_CANCEL = 2;
    private final int WIDGET_ID_BTN_CONFIRM = 3;
    private final int WIDGET_ID_IMG_NAVI = 4;
    private final int WIDGET_ID_IMG_ASH = 5;

    
    private HFExpandableListWidget mListWidget;
    private List<CldNRPreUtil.TypeDetailBean> mList;
    
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    
    @Override
    protected boolean onInit() {
        // initData must run before the adapter is set, because drawing child rows reads mList
        // through isChecked.
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }
    
    private void initData() {
        mList = CldNRPreUtil.getAllTypeList();
    }

    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel"); //取消
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm"); //确认
        // Landscape binds the navigation background image and portrait the ashes image; clicking
        // either closes the mode just as Cancel does.
        if (!CldModeUtils.isPortraitScreen()) {
            bindControl(WIDGET_ID_IMG_NAVI, "imgBGNavigation");
        } else {
            bindControl(WIDGET_ID_IMG_ASH, "imgAshes");
        }
        // 偏好设置列表
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "lstPreferences");
        mListWidget.setAdapter(new LstAdapter());
        mListWidget.expandGroup(-1);
        mListWidget.setOnChildClickListener(new OnListChildClickInterface());
        ExpandableListView list = (ExpandableListView) mListWidget.getObject();
        // Returning true consumes group clicks, so ExpandableListView does not expand or collapse
        // a group on tap.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });
        return false;
    }
    
    /**
     * Scans all of mList and returns true if any checked bean's type name is a suffix of text;
     * when several beans match, one checked bean is enough. An empty mList gives false.
     */
    private boolean isChecked(String text) {
        boolean checked = false;
        for (int i = 0; i < mList.size(); i++) {
            CldNRPreUtil.TypeDetailBean bean = mList.get(i);
            if (text.endsWith(bean.getTypeName()) && bean.isChecked()) {
                checked = true;
            }
        }
        return checked;
    }

    /**
     * Every bean whose name is a suffix of text gets the new state, so one tap can change several
     * beans.
     */
    private void changePreferenceChecked(String text, boolean check) {
        for (int i = 0; i < mList.size(); i++) {
            if (text.endsWith(mList.get(i).getTypeName())) {
                mList.get(i).setChecked(check);
            }
        }
    }
    
    /**
     * Saves every bean, checked or not; this is reached only from Confirm.
     */
    private void saveCurList() {
        for (int i = 0; i < mList.size(); i++) {
            CldNRPreUtil.savePreference(mList.get(i));
        }
    }

    @Override
    protected String getModeName() {
        return "F36.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    private class LstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        @Override
        public int getGroupCount() {
            return CldNRPreUtil.mType.length;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // mTypeDetail needs at least as many rows as mType has entries, since group indexes
            // come from mType.length.
            return CldNRPreUtil.mTypeDetail[groupPosition].length;
        }

        @Override
        public View getGroupData(int groupPosition, View widget) {
            HFLayerWidget layer = (HFLayerWidget) widget;
            if (layer != null) {
                HFLabelWidget setView = (HFLabelWidget) layer.findWidgetByName("lblCategory");
                if (setView != null) {
                    setView.setText(CldNRPreUtil.mType[groupPosition]);
                }
            }
            return widget;
        }
        
        @Override
        public View getChildData(int groupPosition, int childPosition, View widget) {
            HFLayerWidget child = (HFLayerWidget) widget;
            if (child != null) {
                String text = CldNRPreUtil.mTypeDetail[groupPosition][childPosition];
                HFLabelWidget childView = (HFLabelWidget) child.findWidgetByName("lblSetUp");           
                HFCheckBoxWidget childCheckView = (HFCheckBoxWidget) child.findWidgetByName("CheckBox1");                
                if (childView != null) {
                    childView.setText(text);
                }
                // The checkbox shows the in-memory state from mList, not a saved value, so unsaved
                // toggles stay visible until the mode closes.
                if (isChecked(text)) {
                    childCheckView.setChecked(true);
                } else {
                    childCheckView.setChecked(false);
                }
            }
            return null;
        }
    }
    
    class OnListChildClickInterface implements HFExpandableListWidget.HFOnListChildClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupPosition,
                int childPosition) {

            // The new state is the opposite of the row's current state; notifyDataChanged then
            // redraws the list, so getChildData picks up the change.
            String text = CldNRPreUtil.mTypeDetail[groupPosition][childPosition];
            boolean  bcheck= isChecked(text);
           
            changePreferenceChecked(text, !bcheck);
            mListWidget.notifyDataChanged();
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            int iid = widget.getId();
            if (iid == WIDGET_ID_BTN_CANCEL || iid == WIDGET_ID_IMG_ASH
                    || iid == WIDGET_ID_IMG_NAVI) {
                HFModesManager.returnMode();
            } else if (iid == WIDGET_ID_BTN_CONFIRM) {
                saveCurList();
                HFModesManager.returnMode();
            }
        }
    }
}
