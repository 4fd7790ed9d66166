/*
 * Shows the user's favorite POIs that are not yet in the share map, lets the user tick some of
 * them, and submits the ticked ones through CldShareMapCreateUtil. initData loads favorites on a
 * background thread and drops any whose coordinates exactly match an entry in
 * CldShareMapUtil.mMapPoiList. The result fills mPoiInfolist, which backs an expandable list where
 * group 0 is a header and group n shows list entry n-1. mChooseTotalNum counts ticked entries; it
 * enables the complete button and decides whether leaving needs a confirmation prompt. The
 * location and search buttons instead add one POI taken from a picker, and HMIMessageListener
 * reacts to the messages that follow a submit.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择我的地图兴趣点
 */
public class CldModeK16 extends BaseHFModeFragment {

    /**
     * Enabled only while mChooseTotalNum is above zero; initControls and the group click listener
     * both re-evaluate it.
     */
    private HFButtonWidget           mBtnComplete;
    private HFLayerWidget            mLayerList;
    private HFExpandableListWidget   mListWidget;
    private HMIOnclickListener       mListener;
    private final int                WIDGET_ID_BTN_LEFT     = 1;
    private final int                WIDGET_ID_BTN_COMPLETE = 2;
    private final int                WIDGET_ID_BTN_LOCATION = 3;
    private final int                WIDGET_ID_BTN_SEARCH   = 4;
    /**
     * Favorites currently offered, each with its own tick flag; entry i is drawn as list group i+1
     * because group 0 is the header.
     */
    private List<CldFavoritePoiInfo> mPoiInfolist           = new ArrayList<CldFavoritePoiInfo>();
    private boolean                  mIsChoose              = false;
    /**
     * Number of entries in mPoiInfolist with isChoose set, kept in step by
     * HMIOnListItemClickListener and added to the share map size when checking the 20-POI cap.
     */
    private int                      mChooseTotalNum        = 0;
    /**
     * Set by a back key-down and cleared on every back key-up, so a key-up whose down was not seen
     * by this mode does nothing.
     */
    private boolean                  isClickBackDown        = false;

    @Override
    protected boolean onInit() {
        // mLayerList is set by initLayers, and initData's onPostExecute calls setVisible on it, so
        // initLayers has to run before the loaded data is applied.
        initControls();
        initLayers();
        initData();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {

        mListener = new HMIOnclickListener();
        setListener(mListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_LOCATION, "btnLocation");
        bindControl(WIDGET_ID_BTN_COMPLETE, "btnAdd");
        bindControl(WIDGET_ID_BTN_SEARCH, "btnInput");
        mBtnComplete = getButton(WIDGET_ID_BTN_COMPLETE);
        // If the layout has no "lstList" widget the adapter is not attached, and every later list
        // update is skipped by the null checks.
        mListWidget = (HFExpandableListWidget) findWidgetByName("lstList");
        if (mListWidget != null) {
            HMListPointAdapter mAdapter = new HMListPointAdapter();
            mListWidget.setAdapter(mAdapter);
            mListWidget.setOnGroupClickListener(new HMIOnListItemClickListener());
            // mPoiInfolist is still empty here, so only the header group is shown until initData
            // delivers its result.
            mListWidget.notifyDataChanged();
        }
        // On a fresh mode mChooseTotalNum is 0, so the complete button starts disabled.
        if (mChooseTotalNum > 0) {
            mBtnComplete.setEnabled(true);
        } else {
            mBtnComplete.setEnabled(false);
        }
        // Messages posted through HFModesManager.sendMessage reach HMIMessageListener.
        setOnMessageListener(new HMIMessageListener());
        return true;

    }

    private void initData() {
        // Favorites are read and filtered off the UI thread; only onPostExecute, on the UI thread,
        // touches mPoiInfolist and the widgets.
        new AsyncTask<Void, Void, List<CldFavoritePoiInfo>>() {

            @Override
            protected List<CldFavoritePoiInfo> doInBackground(Void... params) {
                List<FavoritePoiInfo> temPoiInfolist = FavoriteManager.getInstance().getAllFavPois();
                List<CldFavoritePoiInfo> poiInfolist = new ArrayList<CldFavoritePoiInfo>();
                // Skip favorites already present in the share map
                for (FavoritePoiInfo temInfo : temPoiInfolist) {
                    boolean isExist = false;
                    // Coordinates are compared with exact double equality, so two favorites at the
                    // same point with different names count as the same POI, while a point that
                    // differs in any digit counts as new.
                    for (FavoritePoiInfo poiInfo : CldShareMapUtil.mMapPoiList) {
                        if (temInfo.location.longitude == poiInfo.location.longitude
                                && temInfo.location.latitude == poiInfo.location.latitude) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        CldFavoritePoiInfo info = new CldFavoritePoiInfo();
                        info.info = temInfo;
                        info.isChoose = false;
                        poiInfolist.add(info);
                    }
                }
                return poiInfolist;
            }

            @Override
            protected void onPostExecute(List<CldFavoritePoiInfo> result) {
                super.onPostExecute(result);
                // The task can finish after the screen's activity is gone or finishing; in that
                // case the result is discarded and no widgets are touched.
                if (getActivity() == null || getActivity().isFinishing() || result == null) {
                    return;
                }

                mPoiInfolist.clear();
                mPoiInfolist.addAll(result);
                // With nothing left to add, the list layer is hidden entirely.
                if (mPoiInfolist.size() > 0) {
                    mLayerList.setVisible(true);
                } else {
                    mLayerList.setVisible(false);
                }
                if (mListWidget != null) {
                    // Group 0 is the header row, the rest are POI rows
                    int[] groupIndexMapping = new int[mPoiInfolist.size() + 1];
                    groupIndexMapping[0] = 0;
                    for (int i = 1; i <= mPoiInfolist.size(); i++) {
                        groupIndexMapping[i] = 1;
                    }
                    mListWidget.setGroupIndexsMapping(groupIndexMapping);
                    mListWidget.notifyDataChanged();
                }
            }

        }.execute();

    }

    @Override
    protected boolean initLayers() {
        mLayerList = getLayer("layList");

        return false;
    }

    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            final int id = widget.getId();
            switch (id) {
                case WIDGET_ID_BTN_LEFT:
                    // With nothing ticked, back leaves at once; otherwise the user must confirm,
                    // because ticked items would be lost.
                    if (mChooseTotalNum <= 0) {
                        HFModesManager.returnMode();
                    } else {
                        // The confirm button only closes the dialog and keeps the user here, while
                        // the cancel button leaves the mode.
                        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "您有未处理的选择项确定要返回", "去处理", "返回", new CldPromptDialog.PromptDialogListener() {

                            @Override
                            public void onSure() {
                                CldPromptDialog.canclePromptDialog();
                            }

                            @Override
                            public void onCancel() {
                                HFModesManager.returnMode();
                            }
                        });
                    }

                    break;
                case WIDGET_ID_BTN_COMPLETE:
                    // 添加
                    for (int i = 0; i < mPoiInfolist.size(); i++) {
                        CldFavoritePoiInfo info = mPoiInfolist.get(i);
                        if (info.isChoose) {
                            // 调用添加兴趣点接口
                            CldShareMapCreateUtil.addPoi(info.info);
                        }
                    }
                    // The progress dialog stays up until HMIMessageListener cancels it or the user
                    // cancels it.
                    CldProgress.showProgress("添加中，请稍候", new CldProgress.CldProgressListener() {

                        @Override
                        public void onCancel() {
                            CldProgress.cancelProgress();
                        }
                    });
                    // mIsCreate selects between creating the map with the queued POIs and adding
                    // them to an already created map.
                    if (!CldShareMapCreateUtil.mIsCreate) {
                        CldShareMapCreateUtil.createMap();
                    } else {
                        CldShareMapCreateUtil.addPoiList();
                    }
                    break;
                case WIDGET_ID_BTN_LOCATION:
                    // The map picker is given a fresh HPRPPosition, and its result is handled by
                    // SelectedListner.
                    HPRoutePlanAPI.HPRPPosition ptGuide = new HPRoutePlanAPI.HPRPPosition();
                    CldFeedbackMgr.getInstance().selectPoiFromMap(ptGuide, null, new SelectedListner());
                    break;
                case WIDGET_ID_BTN_SEARCH:
                    // The argument 8 is passed through unchanged, and the picked POI is handled by
                    // OnPoiSelectedListner.
                    CldSelectPoiUtil.getInstance().geShareMapPoiSelected(8, new OnPoiSelectedListner());
                    break;
                default:
                    break;
            }

        }
    }

    class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        @Override
        public void onPoiselected(PoiSelectedBean poiSelectBean) {
            // A null bean ends the search without a choice, and the user is brought back to this
            // mode.
            if (poiSelectBean == null) {
                HFModesManager.returnToMode("K16");
                return;
            }
            HPRoutePlanAPI.HPRPPosition rptStart = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint ptIn = new HPDefine.HPWPoint();
            ptIn.x = poiSelectBean.getPoiX();
            ptIn.y = poiSelectBean.getPoiY();
            CldSMapPoiDetail cldSMapPoiDetail = new CldSMapPoiDetail();
            cldSMapPoiDetail.addr = poiSelectBean.getDistrictName();
            cldSMapPoiDetail.title = poiSelectBean.getPoiName();
            cldSMapPoiDetail.x = poiSelectBean.getPoiX();
            cldSMapPoiDetail.y = poiSelectBean.getPoiY();
            // The account kuid is narrowed to int by the cast, so a value outside the int range
            // would wrap.
            cldSMapPoiDetail.kuid = (int) CldKAccountAPI.getInstance().getKuid();
            cldSMapPoiDetail.navi_x = poiSelectBean.naviX;
            cldSMapPoiDetail.navi_y = poiSelectBean.naviY;
            // A POI whose x and y exactly equal those of one already in mMapDetail.spot only
            // triggers a toast, and the method returns without adding it or switching modes.
            for (int i = 0; i < CldShareMapCreateUtil.mMapDetail.spot.size(); i++) {
                CldSMapPoiDetail info = CldShareMapCreateUtil.mMapDetail.spot.get(i);
                if (info.x == cldSMapPoiDetail.x && info.y == cldSMapPoiDetail.y) {
                    ToastDialog.showToast("兴趣点重复");
                    return;
                }
            }
            // The POI is queued and this mode is shown again before the create or add request goes
            // out; unlike the other submit paths, this one shows no progress dialog.
            CldShareMapCreateUtil.addPoi(cldSMapPoiDetail);
            HFModesManager.returnToMode("K16");
            if (!CldShareMapCreateUtil.mIsCreate) {
                CldShareMapCreateUtil.createMap();
            } else {
                CldShareMapCreateUtil.addPoiList();
            }
        }

    }

    public class SelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

        @Override
        public void onPoiselected(PoiSelectedBean poiSelectBean) {
            // The progress dialog opens before any check, so the duplicate branch has to cancel it
            // itself; on the request path it stays open for HMIMessageListener.
            CldProgress.showProgress();
            if (poiSelectBean != null) {
                CldSMapPoiDetail cldSMapPoiDetail = new CldSMapPoiDetail();
                cldSMapPoiDetail.addr = poiSelectBean.getDisplayName();
                // Titles are cut to their first 19 characters, so a 25-character name keeps
                // characters 0 to 18.
                if (poiSelectBean.getPoiName().length() > 19) {
                    cldSMapPoiDetail.title = poiSelectBean.getPoiName().substring(0, 19);
                } else {
                    cldSMapPoiDetail.title = poiSelectBean.getPoiName();
                }
                cldSMapPoiDetail.kuid = (int) CldKAccountAPI.getInstance().getKuid();
                cldSMapPoiDetail.x = poiSelectBean.getPoiX();
                cldSMapPoiDetail.y = poiSelectBean.getPoiY();
                for (int i = 0; i < CldShareMapCreateUtil.mMapDetail.spot.size(); i++) {
                    CldSMapPoiDetail info = CldShareMapCreateUtil.mMapDetail.spot.get(i);
                    if (info.x == cldSMapPoiDetail.x && info.y == cldSMapPoiDetail.y) {
                        CldProgress.cancelProgress();
                        ToastDialog.showToast("兴趣点重复");
                        return;
                    }
                }
                // Message 2374 is broadcast before the POI is queued; HMIMessageListener has no
                // case for it.
                HFModesManager.sendMessage(null, 2374, null, null);
                CldShareMapCreateUtil.addPoi(cldSMapPoiDetail);
                if (!CldShareMapCreateUtil.mIsCreate) {
                    CldShareMapCreateUtil.createMap();
                } else {
                    CldShareMapCreateUtil.addPoiList();
                }
            } else {
                HFModesManager.returnMode();
            }
        }
    }

    private class HMIOnListItemClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget subLayer, int nIndex) {
            // Group 0 is the header row and cannot be ticked.
            if (nIndex == 0) {
                return;
            } else {
                // Group n maps to list entry n-1, the reverse of the offset in getGroupData.
                CldFavoritePoiInfo info = mPoiInfolist.get(nIndex - 1);
                if (info.isChoose) {
                    info.isChoose = false;
                    mChooseTotalNum--;
                } else {
                    // The share map POIs plus the ticked ones are capped below 20. For example,
                    // with 18 POIs on the map, one tick is allowed (18 + 0 < 20), a second is
                    // allowed (18 + 1 < 20), and a third is refused (18 + 2 >= 20). Unticking is
                    // never blocked.
                    if (CldShareMapUtil.mMapPoiList.size() + mChooseTotalNum >= 20) {
                        ToastDialog.showToast("已达最大数量");
                        return;
                    }
                    info.isChoose = true;
                    mChooseTotalNum++;
                }
                if (mChooseTotalNum > 0) {
                    mBtnComplete.setEnabled(true);
                } else {
                    mBtnComplete.setEnabled(false);
                }
                // This redraw makes getGroupData show the new tick image.
                mListWidget.notifyDataChanged();
            }
        }
    }

    private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // One group per favorite plus the header at index 0.
            return mPoiInfolist.size() + 1;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // Groups never expand; every row is a flat group.
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View groupDataSource) {
            HFLayerWidget groudLayer = (HFLayerWidget) groupDataSource;
            // The header layer is returned as laid out, with no data bound.
            if (groupIndex <= 0) {
                return groudLayer;
            }
            HFLabelWidget name = (HFLabelWidget) groudLayer.findWidgetByName("lblName");
            HFLabelWidget address = (HFLabelWidget) groudLayer.findWidgetByName("lblSite");
            HFLabelWidget name1 = (HFLabelWidget) groudLayer.findWidgetByName("lblName1");
            HFImageWidget img = (HFImageWidget) groudLayer.findWidgetByName("imgChoose");
            img.setVisible(true);
            FavoritePoiInfo data = mPoiInfolist.get(groupIndex - 1).info;
            // A null or empty address uses the single label lblName1 for the name; otherwise the
            // name and the address go to two separate labels.
            if ("".equals(data.address) || TextUtils.isEmpty(data.address)) {
                name1.setVisible(true);
                name.setVisible(false);
                address.setVisible(false);
                name1.setText(data.displayName);
            } else {
                name1.setVisible(false);
                name.setVisible(true);
                address.setVisible(true);
                name.setText(data.displayName);
                address.setText(data.address);
            }

            CldFavoritePoiInfo info = mPoiInfolist.get(groupIndex - 1);
            if (info.isChoose) {
                // The image resource depends only on the entry's isChoose flag.
                CldModeUtils.setWidgetDrawable(img, 42830);
            } else {
                CldModeUtils.setWidgetDrawable(img, 42820);
            }
            return groudLayer;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View childDataSource) {

            return childDataSource;
        }

    }

    private class HMIMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
            switch (arg1.what) {
                // Cases 2372 and 2375 are handled the same way: ticked favorites are appended to
                // CldShareMapUtil.mMapPoiList, which initData filters against, then progress is
                // closed and the mode is left.
                case 2372:
                    for (int i = 0; i < mPoiInfolist.size(); i++) {
                        CldFavoritePoiInfo info = mPoiInfolist.get(i);
                        if (info.isChoose) {
                            CldShareMapUtil.mMapPoiList.add(info.info);
                        }
                    }
                    CldProgress.cancelProgress();
                    HFModesManager.returnMode();
                    break;
                case 2373:
                    // Cases 2373 and 2376 only show a failure toast and close progress; the ticks
                    // are kept, so the user can press complete again.
                    ToastDialog.showToast("添加失败");
                    CldProgress.cancelProgress();
                    break;
                case 2375:
                    for (int i = 0; i < mPoiInfolist.size(); i++) {
                        CldFavoritePoiInfo info = mPoiInfolist.get(i);
                        if (info.isChoose) {
                            CldShareMapUtil.mMapPoiList.add(info.info);
                        }
                    }
                    CldProgress.cancelProgress();
                    HFModesManager.returnMode();
                    break;

                case 2376:
                    ToastDialog.showToast("添加失败");
                    CldProgress.cancelProgress();
                    break;
            }
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument HPWidgetEventArg) {
        // eventType 1 = key event, eventSubtype 1 = down, 2 = up
        if (HPWidgetEventArg.eventType == HPWidgetEventType.eWidgetEventType_Key && HPWidgetEventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && HPWidgetEventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key-down is consumed here, and the action waits for the matching key-up.
            isClickBackDown = true;
            return true;
        }
        if (HPWidgetEventArg.eventType == HPWidgetEventType.eWidgetEventType_Key && HPWidgetEventArg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && HPWidgetEventArg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // Back acts only when this mode also saw the key-down; the confirmation logic mirrors
            // the left button.
            if (isClickBackDown) {
                if (mChooseTotalNum <= 0) {
                    HFModesManager.returnMode();
                } else {
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "您有未处理的选择项确定要返回", "去处理", "返回", new CldPromptDialog.PromptDialogListener() {

                        @Override
                        public void onSure() {
                            CldPromptDialog.canclePromptDialog();
                        }

                        @Override
                        public void onCancel() {
                            HFModesManager.returnMode();
                        }
                    });
                }
            }
            isClickBackDown = false;
            return true;
        }
        // Events other than the back key are not consumed here.
        return false;
    }

    @Override
    protected String getModeName() {
        return "K16.lay";
    }

    /**
     * Pairs a favorite with a tick flag that exists only on this screen.
     */
    public static class CldFavoritePoiInfo {

        public FavoritePoiInfo info;

        public boolean         isChoose = false;
    }

}
