/*
 * Lists points of interest found around a given point, using the POI search API and falling back
 * from online to offline search. initData reads the search point, keyword and category from the
 * intent, picks online mode by network state, and starts a search along with a ten-second timeout
 * message on the handler. Results arrive as message 1034 in HMIOnMessageListener. It either copies
 * a range of results into the shared list through HMISearchRunnable, retries offline, or shows the
 * no-result labels. HMIMenusAdapter draws rows from that list, plus a trailing "more" row while
 * totalCount exceeds the loaded count. Tapping a result opens CldModeB2 with the whole list.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.CldNearListBean;

import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CM_Mode_N13 extends BaseHFModeFragment {
    private static final int WIDGET_ID_BTN_BACK = 1;
    private HPSysEnv sysEnv = null;
    private HFExpandableListWidget mLstCircum = null;
    HPPOISearchAPI pPOISearchApi = null;
    /**
     * Search centre taken from the intent. It is copied into the global nearPoint on re-entry and
     * on every item tap.
     */
    private HPDefine.HPWPoint oldPoint = new HPDefine.HPWPoint();
    String poiContentSearch = null;
    String keyContent = null;
    /**
     * Total result count reported by the latest result message. While it is larger than
     * list.size(), the adapter adds one extra "more" row.
     */
    private int totalCount = 0;
    /**
     * Gate so the result message loads a batch only once per request. A tap on the "more" row sets
     * it again, and the offline fallback clears it.
     */
    private boolean isLoad = true;
    /**
     * Becomes false when the timeout fires. From then on, result messages take the offline-only
     * branch of HMIOnMessageListener instead of the normal one.
     */
    private boolean isNotTimeOut = true;
    private List<CldNearByentity> list = null;
    private HMIMenusAdapter adapter = null;
    private String lastModeName = "";
    /**
     * Stays -1 when the intent has no category. searchProcessContent then uses the plain nearby
     * search.
     */
    private long categoryId = -1;
    HFLabelWidget lblFindNoResults;
    HFLabelWidget lblFindNoResults1;

    private final int MSG_TIME_OUT = 0;
    private final int MSG_GET_DATA_SUCCED = 1;
    private final int MSG_GET_DATA_NULL = 2;
    private final int MSg_GET_DATA = 3;
    private final int DRAWABLE_GROUPON_ID = 47430;
    private final int DRAWABLE_COUPON_ID = 47440;
    private final int DRAWABLE_BOOK_ID = 47460;
    
    HFButtonWidget btnDefault_Sort;
    HFButtonWidget btnDistance_Sorting;

    /**
     * While true, the "more" row reads as loading. MSg_GET_DATA clears it after a batch has been
     * appended.
     */
    private boolean isLoading = false;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object. It carries the timeout and the list-refresh messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout path. An online search is cancelled and rerun offline on a new thread.
                // An offline search that times out ends with the no-result tips.
                case MSG_TIME_OUT:
                    System.out.println("MSG_TIME_OUTMSG_TIME_OUT--");
                    isNotTimeOut = false;
                    HPPOISearchAPI pPOISearchApi = sysEnv.getPOISearchAPI();
                    if (pPOISearchApi.getOnlineType() == 1) {
                        pPOISearchApi.cancel();
                        pPOISearchApi.switchOnline(0);
                        offlineSearchContent();
                    } else if (pPOISearchApi.getOnlineType() == 0) {
                        HFModesManager.closeProgress();
                        showNoresultTips();
                    }
                    break;
                case MSG_GET_DATA_NULL:
                    HFModesManager.closeProgress();
                    showNoresultTips();
                    break;
                // Sent at the end of HMISearchRunnable. The redraw lets the "more" row switch back
                // from the loading text.
                case MSg_GET_DATA:
                    isLoading = false;
                    mLstCircum.notifyDataChanged();
                    break;

            }
        }
    };

    @Override
    protected String getModeName() {
        return "N13.lay";
    }

    @Override
    protected boolean onInit() {
        // Must precede initControls. initControls hands the adapter created in initData to the
        // list and reads keyContent for the title label.
        this.initData();
        this.initControls();
        this.setOnMessageListener(new HMIOnMessageListener());
        return false;
    }

    private void initData() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        pPOISearchApi = sysEnv.getPOISearchAPI();
        adapter = new HMIMenusAdapter();
        list = new LinkedList<>();
        Intent intent = getIntent();
        if (intent != null) {
            keyContent = intent.getStringExtra("categorySearch");
            poiContentSearch = intent.getStringExtra("poiContentSearch");
            oldPoint.setX(intent.getLongExtra("poiX", 0));
            oldPoint.setY(intent.getLongExtra("poiY", 0));
            lastModeName = intent.getStringExtra("modeName");
            categoryId = intent.getLongExtra("categoryId", -1);
            // Online search is chosen only when the network is connected. A timeout or an empty
            // online result later drops to offline.
            if (NaviAppUtil.isNetConnected()) {
                pPOISearchApi.switchOnline(1);
            } else {
                pPOISearchApi.switchOnline(0);
            }
            // The search starts only when an intent is present. Without one, the list stays empty.
            getNearByentitys();
        }
    }

    private boolean initControls() {
        // 为常用控件设置点击事件监听器
        final HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HFLabelWidget lblCircumSearch = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblCircumSearch");
        mLstCircum = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "ListBox1");
        mLstCircum.setAdapter(adapter);
        mLstCircum.setOnGroupClickListener(new HMIListGroupClickListener());
        if (!TextUtils.isEmpty(keyContent)) {
            lblCircumSearch.setText(keyContent);
        }
        return true;
    }

    private void getNearByentitys() {
        // run() is called directly on the Runnable, so this body executes on the calling thread
        // before getNearByentitys returns. The old timeout is removed before the new one is
        // queued, so at most one is pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HFModesManager.showProgress("正在搜索...");
                isNotTimeOut = true;
                handler.removeMessages(MSG_TIME_OUT);
                handler.sendEmptyMessageDelayed(MSG_TIME_OUT, 10 * 1000);
                searchProcessContent();
            }
        }).run();
    }

    private void showNoresultTips() {
        lblFindNoResults = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindNoResults");
        lblFindNoResults1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblFindNoResults1");

        // The tips are set only when a centre name was passed in. Otherwise both labels keep their
        // layout state.
        if (!TextUtils.isEmpty(poiContentSearch)) {
            SpannableStringBuilder word1 = new SpannableStringBuilder();
            word1.append("在\"");
            // The prefix is two characters, so the coloured span covers indexes 2 through 2 +
            // poiContentSearch.length(). For example, a five-character name is coloured over
            // indexes 2 to 7, exclusive at the end.
            int lena1 = word1.toString().length();
            word1.append(poiContentSearch);
            word1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.near_on_color)), lena1, lena1 + poiContentSearch.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            word1.append("\"周边");

            SpannableStringBuilder word2 = new SpannableStringBuilder();
            word2.append("搜索\"");
            int lena2 = word2.toString().length();
            word2.append(keyContent);
            word2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.near_on_color)), lena2, lena2 + keyContent.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            word2.append("\"无结果");

            lblFindNoResults.setText(word1);
            lblFindNoResults.setVisible(true);

            lblFindNoResults1.setText(word2);
            lblFindNoResults1.setVisible(true);
        }
    }

    @Override
    protected boolean onReEnter() {
        // Restores the global nearPoint, which another mode may have changed. It then redraws so
        // the rows reflect the current list.
        HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        hmiGvp.nearPoint.setX(oldPoint.getX());
        hmiGvp.nearPoint.setY(oldPoint.getY());
        this.mLstCircum.notifyDataChanged();
        return super.onReEnter();
    }

    private void doClickItem(int position) {
        HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();
        hmiGvp.position = position + 1000;
        hmiGvp.currentPosition.setX(0);
        hmiGvp.currentPosition.setY(0);
        hmiGvp.nearPoint.setX(oldPoint.getX());
        hmiGvp.nearPoint.setY(oldPoint.getY());
        Intent intent = new Intent(getActivity(), CldModeB2.class);
        // The whole loaded list goes to CldModeB2, not only the tapped entry. The tapped index
        // travels separately through hmiGvp.position.
        CldNearListBean cldNearListBean = new CldNearListBean(list.size(), list);
        intent.putExtra("nearListBean", cldNearListBean);
        intent.putExtra("fromMode", "N13");
        if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE != 47) {
            HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 47;
        }
        HFModesManager.createMode(intent);
    }
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // Only the key-up of BACK is handled. If a search is in progress, it is cancelled
            // along with its timeout and the mode stays open. Otherwise the mode returns. Both
            // cases consume the event.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                    handler.removeMessages(MSG_TIME_OUT);
                    pPOISearchApi.cancel();
                } else {
                    HFModesManager.returnMode();
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onClose() {
        // Drops any pending timeout so its cancel or offline fallback does not run after the mode
        // has closed.
        handler.removeMessages(MSG_TIME_OUT);
        return super.onClose();
    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int position) {
            // When the adapter has one row more than the list, the last row is the "more" row.
            // Example: 20 loaded and totalCount 50 give 21 rows. Tapping position 20 then fetches
            // index 20 alone and sets isLoad again, so the next result message appends from
            // list.size().
            int adapterCount = adapter.getGroupCount();
            if (adapterCount > list.size()) {
                if (position == adapterCount - 1) {
                    isLoad = true;
                    isLoading = true;
                    new HMISearchRunnable(list.size(), list.size()).run();
                } else {
                    doClickItem(position);
                }
            } else {
                doClickItem(position);
            }
        }
    }

    /**
     * 组适配
     */
    private class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private int adapterCount = 0;

        @Override
        public int getGroupCount() {
            // Example: list 20, totalCount 50 gives 21 rows. With list 50 and totalCount 50 there
            // are 50 rows. The result is also cached in adapterCount, which getGroupData reads.
            if (totalCount > list.size()) {
                adapterCount = list.size() + 1;
            } else {
                adapterCount = list.size();
            }
            return adapterCount;
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            // Rows are filled only while a context exists and the current mode is named N13.
            // Otherwise the recycled view is returned untouched.
            String modeName = HFModesManager.getCurrentMode().getName();
            Context ctx = getContext();
            if (ctx == null || TextUtils.isEmpty(modeName)) {
                return listItem;
            } else if (!(TextUtils.isEmpty(modeName) || modeName.equals("N13"))) {
                return listItem;
            }
            if (layer != null) {
                HFLabelWidget lblPOIName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblPOIName");
                HFLabelWidget lblArea = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblArea");
                HFLabelWidget lblBearing = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblBearing");
                HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDistance");
                HFLabelWidget lblMoreText = (HFLabelWidget)  HMIModeUtils.findWidgetByName( layer, "lblMoreText");
                HFImageWidget imgGroup   = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgGroup");
                HFImageWidget imgCoupon  = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imGpreferential");
                HFImageWidget imgBook    = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgOrder");
                
                // All three icons are first shown with their default drawables. For data rows,
                // showCouponsIcon then reassigns or hides them, because recycled views may carry
                // another row's state.
                if (lblPOIName != null && lblArea != null && lblBearing != null && lblDistance != null && lblMoreText != null) {
                    imgGroup.setVisible(true);
                    HMIModeUtils.setWidgetDrawable(imgGroup, DRAWABLE_GROUPON_ID);
                    imgCoupon.setVisible(true);
                    HMIModeUtils.setWidgetDrawable(imgCoupon, DRAWABLE_COUPON_ID);
                    imgBook.setVisible(true);
                    HMIModeUtils.setWidgetDrawable(imgBook, DRAWABLE_BOOK_ID);
                    // adapterCount is the value stored by the latest getGroupCount call. The
                    // choice between a data row and the "more" row depends on that call having run
                    // for the current list size.
                    if (adapterCount > list.size()) {
                        if (groupIndex < adapterCount - 1) {
                            lblPOIName.setVisible(true);
                            lblArea.setVisible(true);
                            lblBearing.setVisible(true);
                            lblDistance.setVisible(true);
                            lblMoreText.setVisible(false);
                            CldNearByentity cldNearByentity = list.get(groupIndex);
                            lblPOIName.setText(cldNearByentity.getName());
                            lblArea.setText(cldNearByentity.getDistrictName());
                            lblDistance.setText(cldNearByentity.getDistance());
                            lblBearing.setText(cldNearByentity.getDirection());
                            // 优惠、团购、预约图标显示
                            showCouponsIcon(imgGroup, imgCoupon, imgBook, cldNearByentity);
                        } else {
                            imgGroup.setVisible(false);
                            imgCoupon.setVisible(false);
                            imgBook.setVisible(false);
                            lblPOIName.setVisible(false);
                            lblArea.setVisible(false);
                            lblBearing.setVisible(false);
                            lblDistance.setVisible(false);
                            lblMoreText.setVisible(true);
                            // The "more" row shows loading text between the tap and MSg_GET_DATA,
                            // and the default text otherwise.
                            if (isLoading) {
                                lblMoreText.setText("加载中...");
                            } else {
                                lblMoreText.setText("更多结果");
                            }
                        }
                    } else {
                        lblPOIName.setVisible(true);
                        lblArea.setVisible(true);
                        lblBearing.setVisible(true);
                        lblDistance.setVisible(true);
                        lblMoreText.setVisible(false);
                        CldNearByentity cldNearByentity = list.get(groupIndex);
                        lblPOIName.setText(cldNearByentity.getName());
                        lblArea.setText(cldNearByentity.getDistrictName());
                        lblDistance.setText(cldNearByentity.getDistance());
                        lblBearing.setText(cldNearByentity.getDirection());
                        // 优惠、团购、预约图标显示
                        showCouponsIcon(imgGroup, imgCoupon, imgBook, cldNearByentity);
                    }
                }
            }
            return listItem;
        }
        
        /**
         * 显示优惠，团购，预约图标
         */
        private void showCouponsIcon(HFImageWidget imgGroup, HFImageWidget imgCoupon, HFImageWidget imgBook, CldNearByentity cldNearByentity) {
            // Packs the entry's icons to the left. Example: groupons 0, coupons 3, book true. Then
            // showCount is 2 and showIndex is [1, 2]. imgGroup gets the coupon drawable, imgCoupon
            // gets the book drawable, and imgBook is hidden.
            HFImageWidget[] imageWidgets = {imgGroup, imgCoupon, imgBook};
            int showCount = 3;
            List<Integer> showIndex = new ArrayList<Integer>();
            if (cldNearByentity.getGroupons() == 0) {
                showCount--;
            } else {
                showIndex.add(0);
            }
            if (cldNearByentity.getCoupons() == 0) {
                showCount--;
            } else {
                showIndex.add(1);
            }
            if (!cldNearByentity.isBook()) {
                showCount--;
            } else {
                showIndex.add(2);
            }
            // showIndex has exactly showCount entries, one per nonzero or true flag in fixed
            // order: groupon, coupon, book.
            for (int i = 0; i< showCount; i++) {
                HMIModeUtils.setWidgetDrawable(imageWidgets[i], getImageDrawable(showIndex.get(i)));
            }
            // Hides the unused widgets from the right end. With showCount 0, all three are hidden.
            for (int i = (imageWidgets.length)-1; i>=showCount; i--) {
                imageWidgets[i].setVisible(false);
            }
        }
        
        /**
         * 获取优惠、团购和预约图标
         */
        private int getImageDrawable( int index) {
            // Index 0 maps to groupon and 1 to coupon. Any other value maps to book.
            int drawable;
            if (index == 0) {
                drawable = DRAWABLE_GROUPON_ID;
            } else if (index == 1) {
                drawable = DRAWABLE_COUPON_ID;
            } else {
                drawable = DRAWABLE_BOOK_ID;
            }
            return drawable;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            // Rows have no children, since getChildCount always returns 0.
            return null;
        }

    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, android.os.Message message) {
            switch (message.what) {
                // Search-result message. It is ignored when the context is gone or another named
                // mode is on top.
                case 1034:
                    String modeName = HFModesManager.getCurrentMode().getName();
                    Context ctx = getContext();
                    if (ctx == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(modeName) && !modeName.equals("N13")) {
                        break;
                    }
                    // params[0] is the total number of matches and params[1] is the number already
                    // available, as used in the range below.
                    long[] params = (long[]) message.obj;
                    long poiTotalNum = params[0];
                    long poiDownLoadNum = params[1];
                    System.out.println("isSuccessisSuccess--" + isNotTimeOut);
                    System.out.println("poiTotalNum--" + poiTotalNum);
                    System.out.println("poiDownLoadNum--" + poiDownLoadNum);
                    // Normal path, before the timeout. The pending timeout is dropped first so it
                    // cannot also act on this search.
                    if (isNotTimeOut) {
                        handler.removeMessages(MSG_TIME_OUT);
                        pPOISearchApi.getOnlineType();
                        // No online match leads to a synchronous offline retry. With no offline
                        // match either, the no-result tips are shown.
                        if (poiTotalNum == 0) {
                            pPOISearchApi.getOnlineType();
                            if (pPOISearchApi.getOnlineType() == 1) {
                                pPOISearchApi.switchOnline(0);
                                searchProcessContent();
                            } else {
                                HFModesManager.closeProgress();
                                handler.sendEmptyMessage(MSG_GET_DATA_NULL);
                            }
                        } else {
                            // Loads only if the gate is open, so repeated result messages for one
                            // request do not append the same items twice.
                            if (isLoad) {
                                isLoad = false;
                                int start = 0;
                                int end = 0;
                                totalCount = (int) poiTotalNum;
                                // The range starts at the current list length and ends at the last
                                // available index. Example: with the list empty and 20 available,
                                // items 0 to 19 are read. When nothing is available, 0..0 still
                                // reads index 0, and that read stops if the name is empty.
                                if (poiTotalNum > 0 && poiDownLoadNum > 0) {
                                    start = list.size();
                                    end = (int) poiDownLoadNum - 1;
                                }
                                new HMISearchRunnable(start, end).run();
                            }
                        }
                    } else if (pPOISearchApi.getOnlineType() == 0) {
                        HFModesManager.closeProgress();
                        if (poiTotalNum == 0) {
                            handler.sendEmptyMessage(MSG_GET_DATA_NULL);
                        } else {
                            int start = 0;
                            int end = 0;
                            totalCount = (int) poiTotalNum;
                            if (poiTotalNum > 0 && poiDownLoadNum > 0) {
                                start = list.size();
                                end = (int) poiDownLoadNum - 1;
                            }
                            new HMISearchRunnable(start, end).run();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Runs on whichever thread calls run(). Each call site calls run() directly. It reads the
     * inclusive index range start..end from the search API and appends one entity per item to the
     * shared list.
     */
    protected class HMISearchRunnable implements Runnable {
        private int start;
        private int end;

        public HMISearchRunnable(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            HFModesManager.showProgress("正在搜索...");
            for (int i = start; i <= end; i++) {
                HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
                HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
                pPOISearchApi.getNARItem(i, 1, poi, description);
                // An empty name ends the batch early, so the list grows by no more items than the
                // API returned.
                if (TextUtils.isEmpty(poi.getName())) {
                    break;
                }
                CldNearByentity cldNearByentity = new CldNearByentity();
                cldNearByentity.setName(poi.getName());
                cldNearByentity.setDistrictName(description.getDistrictName());
                cldNearByentity.setDistance(NaviAppUtil.meterDisToString(poi.getDistance(), true));
                cldNearByentity.setDirection(HMIModeUtils.getDirection(description.getDirection()));
                cldNearByentity.setPoiX(poi.getX());
                cldNearByentity.setPoiY(poi.getY());
                // The numeric id is stored as a string.
                cldNearByentity.setKuid(description.getlUID() + "");
                cldNearByentity.setTypeCode(poi.getTypeCode());
                cldNearByentity.setBook(description.isBook());
                cldNearByentity.setCoupons(description.getCoupons());
                cldNearByentity.setGroupons(description.getGroupons());
                list.add(cldNearByentity);
            }
            // Redraws immediately, then posts MSg_GET_DATA so isLoading is cleared and the "more"
            // row is redrawn through the handler.
            mLstCircum.notifyDataChanged();
            HFModesManager.closeProgress();
            handler.sendEmptyMessage(MSg_GET_DATA);
        }
    }

    private void searchProcessContent() {
        // Without a previous mode name or a valid category, a plain nearby search around oldPoint
        // runs. Otherwise the category search runs.
        if (TextUtils.isEmpty(lastModeName) || categoryId < 0) {
            HMISearchUtils.searchNearByPoi(sysEnv, null, oldPoint, true);
        } else {
            HMISearchUtils.searchNearMoreByPoi(sysEnv, null, categoryId, oldPoint);
        }

    }

    private void offlineSearchContent() {
        // Cleared before the search starts. The results are then handled by the post-timeout
        // branch, which needs no gate. Unlike getNearByentitys, this search runs on a separately
        // started thread.
        isLoad = false;
        new Thread(new Runnable() {
                @Override
                public void run() {
                    searchProcessContent();
                }

            }).start();
    }
}
