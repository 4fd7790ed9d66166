/*
 * Runs a map point-picking screen: the user pans the map under a fixed drop pin, and the chosen
 * point's name and address are shown, then handed back through CldPoiSearchUtil when the confirm
 * button is pressed. onInit builds the map view, layer, controls and the spinner animation, then
 * creates a CldPanningAnimation whose listener swaps the panel between a "looking up" state with a
 * spinning icon and a result state that fills mPoiSelected and the labels. The first lookup comes
 * either from a previously selected object (search type 7) or from getInfo. Mode messages re-run
 * lookups, redraw the map, or react to add results by re-enabling confirm and leaving the screen.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFTextItem;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldSelectPoiUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.ui.travel.util.CldTravelOverlayUtil;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.anim.CldPanningAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeB5 extends BaseHFModeFragment {
    
    /**
     * Drives the pan-and-lookup cycle; it must exist before getInfo or message 1000 can request a
     * lookup, since both skip the request when it is null.
     */
    private CldPanningAnimation  animation;
    /**
     * lblKCode is only fetched in landscape and the portrait-only imgLocation1 below only in
     * portrait, so the other one stays null and every use must branch on isPoritrait.
     */
    private HFLabelWidget lblKCode,lblName,lblDistance,lblIsAccessTo;
    private HFImageWidget imgLocation1,imgIsAccessTo;
    /**
     * Built in animationInit and shared by each startLocatAnim call, so animationInit must run
     * before the first lookup starts.
     */
    private RotateAnimation mArrowAnim;
    private HFButtonWidget confirmBtn;
    
    private final int WIDGET_ID_BTN_RETURN    =1;
    private final int WIDGET_ID_BTN_CONFIRM   =2;
    
    @Override
    protected boolean onInit() {
        // The map view, layer and controls are set up before the animation listener is created,
        // because its callbacks touch confirmBtn, the labels and mPoiSelected.
        initMapView();
        initLayers();
        // Registers the bound of layer 5000 with the shared map update listener; onClose clears it
        // again with clearBounds.
        CldMapUpdateListener.setmMapBoundportrait(CldModeUtils.findLayerById(this,
                5000).getBound());
        mMapWidget.update(true);
        initControls();
        animationInit();
        // The panning animation is attached to the imgDrops pin image, the same widget that
        // initControls and the handler place over the map centre.
        animation = new CldPanningAnimation(getImage("imgDrops").getObject(),
                new CldPanningAnimation.CldOnPanningListener() {

                    @Override
                    public void onSelectedPOI(final CldSearchSpec.CldPoiInfo poiInfo) {
                        CldLog.i("地图选点", "onSelectedPOI");
                        // A null result leaves the panel in its looking-up state with the spinner
                        // still running.
                        if(poiInfo == null) return;
                        // Widget updates are posted to the UI thread; if the fragment is no longer
                        // attached to an activity, the result is dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    confirmBtn.setEnabled(true);
                                    switchShowText(true);
                                    String title = poiInfo.name;
                                    String addr = poiInfo.address;
                                    mPoiSelected.setPoiX(poiInfo.getX());
                                    mPoiSelected.setPoiY(poiInfo.getY());
                                    // An address that starts with "在" and ends with "附近" gets its
                                    // first character removed to become the POI name, and the
                                    // title goes into district and display name; any other address
                                    // is stored as the district name with the title as the POI
                                    // name.
                                    if (!TextUtils.isEmpty(addr) && addr.startsWith("在")
                                            && addr.endsWith("附近")) {
                                        mPoiSelected.setPoiName(addr.substring(1));
                                        mPoiSelected.setDistrictName(title);
                                        mPoiSelected.setDisplayName(title);
                                    } else {
                                        mPoiSelected.setPoiName(title);
                                        mPoiSelected.setDisplayName(title);
                                        mPoiSelected.setDistrictName(addr);
                                    }
                                    ((ImageView) imgIsAccessTo.getObject()).clearAnimation();
                                    // The K code label only exists in landscape. The three
                                    // substrings need a code of at least nine characters,
                                    // otherwise substring throws.
                                    if (!isPoritrait) {
                                        HPDefine.HPWPoint hp= new HPDefine.HPWPoint();
                                        hp.x = poiInfo.getX();
                                        hp.y = poiInfo.getY();
                                        String kCode = CldCoordUtil.cldToKCode(hp);
                                        lblKCode.setText(getString(R.string.common_k_code_format,
                                                kCode.substring(0,3),kCode.substring(3,6),kCode.substring(6,9)));
                                    }
                                    lblName.setText(title);
                                    // Lets the name label wrap and moves the K code and distance
                                    // labels down or up by however much its height changed.
                                    setMultiLines(lblName, title, lblKCode,lblDistance); 
                                    lblDistance.setText(addr);
                                }
                            });
                        }
                    }

                    @Override
                    public void onPanningStart() {
                        CldLog.i("地图选点", "onPanningStart");
                        confirmBtn.setEnabled(false);
                        switchShowText(false);
                        // Confirm is disabled until onSelectedPOI delivers a new result, so a
                        // point cannot be confirmed while the map is moving.
                        startLocatAnim();
                    }

                    @Override
                    public void onPanningEnd() {
                        CldLog.i("地图选点", "onPanningEnd");
                    }
                });
        // Search type 7 with a stored object reopens the screen on a previous selection instead of
        // looking up a fresh point.
        if (CldPoiSearchUtil.getType() == 7
                && CldPoiSearchUtil.getSelectOldObject() != null) {
            final Object obj = CldPoiSearchUtil.getSelectOldObject();
            if (obj instanceof CldSearchSpec.CldPoiInfo){
                CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) obj;
                String title = poi.name;
                String addr = poi.address;
                if(!TextUtils.isEmpty(title)){
                    lblName.setText(title);
                    setMultiLines(lblName,title,lblKCode,lblDistance);
                }
                if(!TextUtils.isEmpty(addr)){
                    lblDistance.setText(addr);
                }
                confirmBtn.setEnabled(true);
                switchShowText(true);
                // Only positive coordinates are used to centre the map; with no name, a reverse
                // lookup at poi.location fills the panel, otherwise the stored fields are copied
                // straight into mPoiSelected.
                if (poi.getX() > 0 && poi.getY() > 0) {
                    setMapCenter(poi.getX(), poi.getY());
                    if (TextUtils.isEmpty(poi.name)) {
                        getInfo(poi.location);
                    } else {
                        mPoiSelected.setPoiX(poi.getX());
                        mPoiSelected.setPoiY(poi.getY());
                        mPoiSelected.setPoiName(poi.name);
                        if(!TextUtils.isEmpty(poi.address)){
                            mPoiSelected.setDistrictName(poi.address);
                            mPoiSelected.setDisplayName(poi.address);
                        }
                        mPoiSelected.setTypeCode(poi.typeCode);
                    }
                } else {
                    getInfo();
                }
            }
        } else {
            getInfo();
        }
        // Queued rather than run inline, so the pin is placed again by mHandler after onInit has
        // finished.
        mHandler.sendEmptyMessage(1);
        return super.onInit();
    }
    
    private void getInfo(){
        getInfo(null);
    }
    
    /**
     * Shows the spinner and hides the result labels, then asks the panning animation for the POI
     * at point; the answer arrives later through onSelectedPOI.
     */
    private void getInfo(LatLng point) {
        switchShowText(false);
        startLocatAnim();
        if (animation != null) {
            animation.getPoiInfo(point);
        }
    }
    
    /**
     * Map view 1 is the view whose centre the pin marks; the same index is read back in the
     * confirm handler and passed to world2ScreenByVsn.
     */
    private void setMapCenter(int x, int y) {
        HPDefine.HPWPoint mapCenter = new HPDefine.HPWPoint();
        mapCenter.x = x;
        mapCenter.y = y;
        mMapView.setCenter(1, mapCenter);
    }
    
    /** 元素动画 */
    private void animationInit() {
        LinearInterpolator lin = new LinearInterpolator();
        // Spins once from 0 to 359 degrees about the image centre every 650 ms with a linear rate;
        // the repeat count of Integer.MAX_VALUE keeps it running until clearAnimation is called.
        mArrowAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(lin);
        mArrowAnim.setDuration(650);
        mArrowAnim.setRepeatCount(Integer.MAX_VALUE); // repeat all the time
        // 设置成false动画结束时候会消失，设置为true,动画结束后界面和动画最后一帧一致
        mArrowAnim.setFillAfter(true);
    }

    @Override
    protected boolean onReEnter() {
        // Re-entering the mode registers the layer bound again and redraws, because another mode
        // may have replaced the shared bounds.
        CldMapUpdateListener.setmMapBoundportrait(CldModeUtils.findLayerById(this,
                5000).getBound());
        onUpdate();
        return super.onReEnter();
    }
    
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;
    private HPSysEnv mSysEnv = null;
    /**
     * Filled by each lookup result and passed to CldPoiSearchUtil.selectedPoi on confirm; it
     * starts as an empty bean.
     */
    private PoiSelectedBean mPoiSelected = new PoiSelectedBean();
    /**
     * Measured height of the name label after its last line-count change, used by setMultiLines to
     * work out how far to move the widgets below it.
     */
    private int oldHeight = 0;
    /**
     * Starts at 1, so a title that fits on one line causes no shift the first time it is shown.
     */
    private int lastLineCount = 1;

    /**
     * 初始化MapView对象
     */
    private void initMapView() {

        mMapWidget = getMapWidget();
        mSysEnv = CldNvBaseEnv.getHpSysEnv();
        if (mMapWidget != null) {
            mMapView = mMapWidget.getMapView();
            // Cursor mode 1 is set on the map view only when the widget exists; mMapView stays
            // null otherwise.
            mMapView.setCursorMode(1);
        }
        this.setOnMessageListener(new HMIOnMessageListener());

    }
    
    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener onClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnSetpoint",
                onClickListener, true, true);
        CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft", // 返回
                onClickListener, true, true);
        
        lblName = this.getLabel("lblName");
        // On portrait screens wider than 800 the name label is raised by 10 and made 10 taller,
        // which keeps its bottom edge still: top 100 and height 40 become top 90 and height 50,
        // bottom still 140.
        if(isPoritrait && HFModesManager.getScreenWidth()>800){
            HFWidgetBound bound= lblName.getBound();
            int top = bound.getTop()-10;
            int height = bound.getHeight()+10;
            bound.setTop(top);
            bound.setHeight(height);
            lblName.setBound(bound);
        }
        lblDistance = this.getLabel("lblDistance");
        lblIsAccessTo = this.getLabel("lblIsAccessTo");
        imgIsAccessTo = this.getImage("imgIsAccessTo");
        confirmBtn = this.getButton(WIDGET_ID_BTN_CONFIRM);
        CldModeUtils.initCommonControls(this, onClickListener);
        if (isPoritrait){
            imgLocation1 = this.getImage("imgLocation1");
        }else {
            lblKCode = this.getLabel("lblKwords");
        }
        // The panel starts in its looking-up state; it needs all the labels above, so it must
        // follow their lookups.
        switchShowText(false);
        HFImageWidget imgDrops = this.getImage("imgDrops");
        HFWidgetBound bound1 = new HFWidgetBound();
        HFWidgetBound bEdit = imgDrops.getBound();
        bound1.setBound(bEdit);
        int top = bEdit.getTop();
        int height = bEdit.getHeight();
        
        HFImageWidget imgDrops1 = this.getImage("imgDrops1");
        HFWidgetBound bEdit1 = new HFWidgetBound();
        bEdit1.setBound(imgDrops1.getBound());
        // Puts the pin's bottom edge on the screen point of the map centre: a centre at y 600 and
        // a pin height of 80 give top 520. If the point is null or not positive, the layout top is
        // kept.
        HPDefine.HPPoint pt = CldCoordUtil.world2ScreenByVsn(1,
                CldMapApi.getBMapCenter(), false);
        if (pt != null && pt.x > 0 && pt.y > 0) {
            top = pt.y - height;
            bound1.setTop(top);
            bEdit1.setTop(top);
        }
        imgDrops1.setBound(bEdit1);
        imgDrops.setBound(bound1);
        int type = CldPoiSearchUtil.getType();
        // Picks the pin image by search type; type 7 also turns on the display of report POIs on
        // the map, which onClose turns off again.
        switch (type) {
            case 7:
                CldMapSurround.setIsDisplayReportPoi(CldSelectPoiUtil
                        .getInstance().isShowTranImg());
                CldModeUtils.setWidgetDrawable(imgDrops, 14880);
                break;
            case 1:
                CldModeUtils.setWidgetDrawable(imgDrops, 10660);
                break;
            case 2:
                CldModeUtils.setWidgetDrawable(imgDrops, 10670);
                break;
            case 3:
                CldModeUtils.setWidgetDrawable(imgDrops, 10700);
                break;
            default:
                CldModeUtils.setWidgetDrawable(imgDrops, 14880);
                break;
        }
        Intent intent = getIntent();
        if (intent != null) {
            boolean unSelectRoute = intent
                    .getBooleanExtra("unSelectRoute", false);
            // An intent asking not to plan a route replaces the type-based pin with the default
            // one.
            if (unSelectRoute) { // 不规划路线
                CldModeUtils.setWidgetDrawable(imgDrops, 14880);
            }
        }
        
        return true;
    }
    
    @Override
    protected boolean onUpdate() {
        // The scale is drawn around a forced map redraw.
        CldMapSurround.drawScal();
        mMapWidget.update(true);
        CldMapSurround.drawScal();
        return super.onUpdate();
    }
    
    @Override
    public void onResume() {
        CldLog.i("clp","B5 onResume ");
        // Both the tag check for "B5" and the general close check must pass; the tag is removed
        // first, so the next resume does not leave the mode again.
        if(CldActivitySwiUtil.isNeedClose("B5") && CldActivitySwiUtil.isNeedClose()){
            CldLog.i("clp","B5 onResume isNeedClose");
            CldActivitySwiUtil.removeTag("B5");
            HFModesManager.returnMode();
        }
        super.onResume();
        CldTravelOverlayUtil.updateTravelOverlayVisible(getCurrentMode());
        onUpdate();
    }

    @Override
    protected boolean onClose() {
        // Clears the shared bounds, the report-POI display and the stored previous selection, so
        // the next opening of this screen does not start from old state.
        CldMapUpdateListener.clearBounds();
        CldMapSurround.setIsDisplayReportPoi(false);
        CldPoiSearchUtil.setSelectOldObject(null);
        return super.onClose();
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils.initLayer(5000, this, "laySetpoint");
        // Every touch on layer 5000 is consumed, so it does not pass through to the views beneath;
        // performClick is called for accessibility.
        this.getLayer(5000).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                return true;
            }
        });
        return false;
    }

    /**
     * Switches between the result state (name, distance and portrait location icon or landscape K
     * code shown, confirm enabled) and the looking-up state (spinner and its label shown, confirm
     * disabled).
     */
    private void switchShowText(boolean isShow) {
        if (isShow) {
            confirmBtn.setEnabled(true);
            lblName.setVisible(true);
            lblDistance.setVisible(true);
            lblIsAccessTo.setVisible(false);
            imgIsAccessTo.setVisible(false);
            if (isPoritrait) {
                imgLocation1.setVisible(true);
            } else {
                lblKCode.setVisible(true);
            }
        } else {
            confirmBtn.setEnabled(false);
            lblName.setVisible(false);
            lblDistance.setVisible(false);
            lblIsAccessTo.setVisible(true);
            imgIsAccessTo.setVisible(true);
            if (isPoritrait) {
                imgLocation1.setVisible(false);
            } else {
                lblKCode.setVisible(false);
            }
        }
    }
    
    /**
     * Sets the spinner drawable and starts the shared rotation; onSelectedPOI and
     * beforeResetLayout stop it with clearAnimation.
     */
    private void  startLocatAnim() {
        if (isPoritrait){
            imgLocation1.setVisible(false);
        }
        imgIsAccessTo.setVisible(true);
        imgIsAccessTo.setImageDrawable(HFModesManager.getDrawable(41760));
        ((ImageView) imgIsAccessTo.getObject()).startAnimation(mArrowAnim);
    }
    
    protected class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // Common buttons are handled by CldModeUtils first; this switch runs only when that
            // call returns false.
            if (!CldModeUtils.onCommClickHandler(CldModeB5.this, widget.getId(),
                    mSysEnv, getResources(), getApplication())) {
                switch (widget.getId()) {
                    case WIDGET_ID_BTN_RETURN:
                    	// With a selection listener registered, going back reports a null
                    	// selection through it instead of leaving the mode directly; the back key
                    	// in onMessageProc does the same.
                    	if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
                            CldPoiSearchUtil.selectedPoi(null);
                        } else {
                            HFModesManager.returnMode();
                        }
                        break;
                    case WIDGET_ID_BTN_CONFIRM:
                        if (mPoiSelected == null) {
                            HPDefine.HPWPoint hpPoint = new HPDefine.HPWPoint();
                            mMapView.getCenter(1, hpPoint);
                            mPoiSelected = new PoiSelectedBean();
                            mPoiSelected.setPoiName("地图上的点");
                            mPoiSelected.setDistrictName("地图上的点");
                            mPoiSelected.setPoiX((int) hpPoint.x);
                            mPoiSelected.setPoiY((int) hpPoint.y);
                            CldPoiSearchUtil.selectedPoi(mPoiSelected);
                        } else {
                            // Hands the last looked-up point to CldPoiSearchUtil; confirm is only
                            // enabled while a result is shown.
                            CldPoiSearchUtil.selectedPoi(mPoiSelected);
                        }
                        break;
                    case 10008:
                    case 10009:
                        // These two ids queue message 1000, which HMIOnMessageListener handles by
                        // looking up the POI at the current location.
                        HFModesManager.sendMessageDelayed(null,
                                1000, null,
                                null, 500);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {

        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 1000:
                    // Looks up the POI at the current location; LatLng takes the y coordinate as
                    // latitude and x as longitude, and a missing location passes null.
                    if (animation != null) {
                        switchShowText(false);
                        startLocatAnim();
                        HPDefine.HPWPoint locationPosition = CldLocator
                                .getLocationPosition();
                        LatLng pos = null;
                        if(locationPosition != null){
                            pos = new LatLng(locationPosition.y,
                                    locationPosition.x);
                        }
                        animation.getPoiInfo(pos);
                    }
                    break;
                case 2010:
                case 2011:
                    onUpdate();
                    break;
                case 2004:
                    // The position drawable is reset only on portrait screens.
                    if (CldModeUtils.isPortraitScreen()) {
                        CldLocationUtil.setPositionDrawable(CldModeB5.this, 0);
                    }
                    break;
                // 更新地图显示
                case 1027:
                case 2002:
                    mMapWidget.update(true);
                    break;
                // 2372 and 2375 end a successful add: confirm is re-enabled, the progress is
                // closed and the app returns to mode "K12". 2373 and 2376 re-enable confirm and
                // show a failure toast instead, and 2374 disables confirm.
                case 2372:
                    CldModeB5.this.getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
                    CldProgress.cancelProgress();
                    HFModesManager.returnToMode("K12");
                    break;
                case 2373:
                    CldModeB5.this.getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
                    ToastDialog.showToast("添加失败");
                    CldProgress.cancelProgress();
                    break;
                case 2374:
                    CldModeB5.this.getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
                    break;
                case 2375:
                    CldModeB5.this.getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
                    CldProgress.cancelProgress();
                    HFModesManager.returnToMode("K12");
                    break;
                case 2376:
                    CldModeB5.this.getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
                    ToastDialog.showToast("添加失败");
                    CldProgress.cancelProgress();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Message 1 places the pin by the same rule as initControls, now that the map centre can be
     * read after onInit.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                HFImageWidget imgDrops = getImage("imgDrops");
                HFWidgetBound dropsBound = new HFWidgetBound();
                HFWidgetBound bound = imgDrops.getBound();
                dropsBound.setBound(bound);
                int top = bound.getTop();
                int height = bound.getHeight();
                HFImageWidget imgDrops1 = getImage("imgDrops1");
                HFWidgetBound center1 = new HFWidgetBound();
                center1.setBound(imgDrops1.getBound());
                HPDefine.HPPoint pt = CldCoordUtil.world2ScreenByVsn(
                        1, CldMapApi.getBMapCenter(),
                        false);
                if (pt != null && pt.x > 0 && pt.y > 0) {
                    top = pt.y - height;
                    dropsBound.setTop(top);
                    center1.setTop(top);
                }
                imgDrops1.setBound(center1);
                imgDrops.setBound(dropsBound);
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        final HPWidgetEvent.HPWidgetEventArgument argument = arg;
        // Only the key-up of the back key is handled here; all other events go to the base class.
        if (argument.eventType == HPWidgetEventType.eWidgetEventType_Key
                && argument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
            if (argument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
                if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
                    CldPoiSearchUtil.selectedPoi(null);
                } else {
                    HFModesManager.returnMode();
                }
                return true;
            }
        }
        return super.onMessageProc(arg);
    }
    
    /**
     * Turns on wrapping for tv, measures it, and if its line count changed since the last call
     * shifts every widget in below by the height difference. With an old height of 40 and a new
     * measured height of 80, each widget below moves down 40.
     */
    private void setMultiLines(HFTextItem tv, String content,
            HFBaseWidget... below) {
        if (tv != null) {
            tv.setMultiLines(true);
            
            tv.setText(content);
            HFWidgetBound bound = tv.getBound(); 
            // The first call with a positive fixed height records it as oldHeight and switches the
            // height to WRAP_CONTENT; once the height is WRAP_CONTENT, later calls skip this and
            // keep the height measured at the last change.
            if(bound != null && bound.getHeight()>0){
                oldHeight = bound.getHeight();
                bound.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setBound(bound);
            }
            View view = tv.getObject();
            measureView(view);
            int newLineCount = ((TextView)tv.getObject()).getLineCount();
            // An unchanged line count leaves the layout alone, so oldHeight is not updated either.
            if(lastLineCount == newLineCount) return;
            lastLineCount = newLineCount;
            int newHeight = view.getMeasuredHeight();
            int difH = newHeight - oldHeight;
            oldHeight = newHeight;
            if(below != null){
                for(HFBaseWidget bt : below){
                    if(bt!= null){
                        HFWidgetBound b = bt.getBound();
                        if(b!= null){
                            b.setTop(b.getTop()+difH);
                            bt.setBound(b);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Measures a detached or not yet laid-out view: a positive layout height is measured exactly,
     * while WRAP_CONTENT or MATCH_PARENT is measured at the view's natural height with no limit.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width spec is derived from a zero parent spec, so it does not depend on an actual
        // parent width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Read when the fragment is created, before onInit, and decides which of lblKCode or
     * imgLocation1 is used for the life of this screen.
     */
    private boolean isPoritrait = CldModeUtils.isPortraitScreen();
    
    @Override
    protected void beforeResetLayout() {
        super.beforeResetLayout();
        // Stops the spinner before the layout is rebuilt; the null check covers a reset that
        // happens before initControls has run.
        if (imgIsAccessTo != null) {
            ((ImageView) imgIsAccessTo.getObject()).clearAnimation();
        }
    }
    
    @Override
    protected String getModeName() {
        // Layout resource loaded for this mode.
        return "B5.lay";
    }
}
