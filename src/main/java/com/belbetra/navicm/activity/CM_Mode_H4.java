/*
 * Shows a detail screen for one nearby food place, passed in the launching intent as a serialized
 * bean under the key "hotel". The screen is a three-group expandable list whose adapter binds a
 * header with action buttons, then a contact, price, rating and photo block, then a block for
 * featured dishes, coupons and booking. Photo taps load one of two URL sets into a full-screen
 * gallery overlay, and lastShowImageMode records which set is loaded so a repeat tap skips
 * rebuilding it. Dialog choices come back through onDialogItemClick and framework messages through
 * HMIOnMessageListener. The back key first closes the overlay, then any progress, then the mode.
 */
package com.belbetra.navicm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldFavoritesUtil;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldImageLoader;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.navicm.view.HotelGallery;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 美食详情
 */
public class CM_Mode_H4 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    /**
     * Widget id given to the return button in initControls and matched in HMIOnCtrlClickListener.
     */
    private final static int WIDGET_ID_RETURN = 1;
    /**
     * Marker stored in lastShowImageMode when the gallery holds the place's main detail images
     * from the photo in group 1.
     */
    private final static int MODE_FEATURE_BUILDING = 2;
    /**
     * Marker stored in lastShowImageMode when the gallery holds the featured-dish images from
     * group 2.
     */
    private final static int MODE_FEATURE_FOOD = 3;

    private HPMapView mapView;
    private HMIModeUtils.HMIGlobalVars hmiGvp;

    /**
     * Read from the intent extra "locPointX" (0 when absent) and passed on unchanged as "pointX"
     * to the groupon and coupon list modes.
     */
    private long locPointX;

    /**
     * Read from the intent extra "locPointY" (0 when absent) and passed on unchanged as "pointY"
     * to the groupon and coupon list modes.
     */
    private long locPointY;

    /**
     * Distance text from the intent, passed on as the "Distance" extra to the groupon and coupon
     * modes; the distance label itself is built from the bean instead.
     */
    private String Distance = null;
    /**
     * -1 until the first gallery is loaded; afterwards holds MODE_FEATURE_BUILDING or
     * MODE_FEATURE_FOOD, so the adapter is rebuilt only when the other image set is requested.
     */
    private int lastShowImageMode = -1;

    /**
     * Gallery inside the inflated llImages view; its adapter is replaced each time the shown image
     * set changes.
     */
    private HotelGallery images_ga; //角焦显示的图片列表
    /**
     * Overlay layer that hosts llImages; tapping it or pressing back hides it together with the
     * two image counter labels.
     */
    private HFLayerWidget layFrosting; //覆盖层
    private View llImages;

    private HFLabelWidget lblDetails_Page_Name; //名称
    private HFLabelWidget lblDetails_Page_Type; //类型
    private HFLabelWidget lblDetails_Page_Call; //联系电话
    private HFLabelWidget lblDetails_Page_Distence; //距离
    private HFLabelWidget lblDetails_Page_Bearing; //位置
    private HFLabelWidget lblDetails_Page_Area; //方向
    private HFLabelWidget lblDetails_Page_K; //存储K码
    private HFLabelWidget lblDetails_Page_ImageCount; //角焦显示图片数
    private HFLabelWidget lblDetails_Page_ImageCount_1; // /图片总数
    private HFLabelWidget lblDetails_Since; //人均
    private HFLabelWidget lblDetails_Page_Yuan; //￥

    private HFImageWidget lblDetails_Page_Icon; //图标
    public HFLayerWidget collectionLayer;

    private View viewFoodDetails;

    /**
     * Rebuilt on every bind of group 1, with one widget per entry of starIds, so its length is
     * always five.
     */
    private HFImageWidget[] imgStars;
    private String starIds[] = new String[]{"imgStar1", "imgStar2", "imgStar3", "imgStar4", "imgStar5"};

    /**
     * Becomes true after the first call to setGalleryWidth, so the gallery container is sized only
     * once per fragment.
     */
    private boolean setGalleryWidth;

    /**
     * Seeded in initControls with the default image under the key "background_non_load"; message
     * 10136 reads it with a URL as key.
     */
    public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

    /**
     * Address book API from the system environment; group 0 runs a search and sort on it before
     * checking whether the place is already collected.
     */
    private HPAddressBookAPI addressBookApi = null;

    /**
     * Global bean copied in onInit; the navigation button checks its path-calculation flag to
     * choose between planning a route at once and showing route dialog type 0.
     */
    private InitializationBeansKey initializationBeansKey = null;

    /**
     * The place shown on this screen; group binding dereferences it with no null check, so the
     * intent must carry the "hotel" extra.
     */
    private CldSapKBDParm.CldNearBean food;

    private final static long ONE_DAY = 86400000L;
    private final static long TODAY = System.currentTimeMillis();
    private final static long TOMORROR = System.currentTimeMillis() + ONE_DAY;

    public boolean updateForCalendar;

    private int liveDays = 1;

    private ImageLoader imageLoader = null;

    private AlertDialog mSelectTelDlg;

    /**
     * Built when the fragment is constructed, so it delivers on the looper of that thread; the
     * coupon callbacks send what=1 here when a result list is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    CldDialog.showToast(getContext(), "无优惠券信息");
                    break;
            }
        }


    };

    /**
     * Handles clicks from widgets set up through HMIModeUtils.initControl; only the return id is
     * matched, and it leaves this mode.
     */
    private class HMIOnCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_RETURN:
                    HFModesManager.returnMode();
                    break;
            }
        }
    }

    /**
     * Returns the name of the layout this mode is built from.
     */
    @Override
    protected String getModeName() {
        return "H4.lay";
    }

    /**
     * Takes the shared bean and the image loader singleton before initControls, because the
     * adapter created there reads both; returning true lets initialization continue.
     */
    @Override
    protected boolean onInit() {
        // Copied once here, so later changes to the static field are not seen by this screen.
        initializationBeansKey = HMIModeUtils.initializationBeansKey;

        imageLoader = ImageLoader.getInstance();
        initControls();

        return true;
    }

    /**
     * Reads the environment objects and intent extras first, then finds the widgets and attaches
     * the adapter last, so that food, mapView and addressBookApi are set before any group is
     * bound.
     */
    private void initControls() {
        mapView = sysEnv.getMapView();
        hmiGvp = (HMIModeUtils.HMIGlobalVars) sysEnv.getHmiGvp();

        addressBookApi = sysEnv.getAddrBookAPI();

        Intent intent = getIntent();
        // With no intent, food stays null and the coordinates stay 0.
        if (intent != null) {
            food = (CldSapKBDParm.CldNearBean) intent.getSerializableExtra("hotel");
            locPointX = intent.getLongExtra("locPointX", 0);
            locPointY = intent.getLongExtra("locPointY", 0);
            Distance = intent.getStringExtra("Distance");
        }

        HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();

        // Inflated with no parent; it is attached to the overlay below, so it is owned by
        // layFrosting.
        llImages = LayoutInflater.from(getContext()).inflate(R.layout.view_hotel_detail_images, null);
        images_ga = (HotelGallery) llImages.findViewById(R.id.gallery_images);

        HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);

        layFrosting = HMIModeUtils.findLayerByName(this, "layFrosting");
        // Hidden at start; only a photo tap in group 1 or a feature tap in group 2 shows it.
        layFrosting.setVisible(false);

        lblDetails_Page_ImageCount = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNum");
        lblDetails_Page_ImageCount_1 = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblNum1");
        lblDetails_Page_ImageCount.setVisible(false);
        lblDetails_Page_ImageCount_1.setVisible(false);

        layFrosting.addView(llImages);

        layFrosting.setClickable(true);
        // A tap anywhere on the overlay closes the gallery and both counter labels, just as the
        // back key does.
        layFrosting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layFrosting.setVisible(false);
                lblDetails_Page_ImageCount.setVisible(false);
                lblDetails_Page_ImageCount_1.setVisible(false);
            }
        });

        // Decodes the bundled default image once and stores it in the cache under a fixed key.
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                R.drawable.default_image_icon);
        imagesCache.put("background_non_load", image);
        mLstDetails = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this,
                "lstDetail");

        HMIFoodsAdapter mHotelsAdapter = new HMIFoodsAdapter();

        mLstDetails.setAdapter(mHotelsAdapter);

        // Routes framework messages for this mode to HMIOnMessageListener.
        setOnMessageListener(new HMIOnMessageListener());
    }

    /**
     * Sets the gallery container to the full screen size reported by HFModesManager, for example
     * 720 by 1280; the flag skips this on later photo or feature taps.
     */
    private void setGalleryWidth() {
        if (!setGalleryWidth) {
            final int screenWidth = HFModesManager.getScreenWidth();
            final int screenHeigh = HFModesManager.getScreenHeight();
            LinearLayout layout = (LinearLayout) llImages.findViewById(R.id.ll_hotel_images);

            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = screenWidth;
            lp.height = screenHeigh;
            layout.setLayoutParams(lp);

            setGalleryWidth = true;
        }
    }

    /**
     * Binds three fixed groups with no children: group 0 is the header and actions, group 1 is
     * contact, price, stars and photo, and group 2 is features, deals and booking. Each bind sets
     * up the group's views again.
     */
    private class HMIFoodsAdapter implements
            HFExpandableListWidget.HFExpandableAdapterWidget {

        public int getGroupCount() {
            return 3;
        }

        /**
         * No group has children, so getChildData is never asked for a row.
         */
        public int getChildCount(int groupIndex) {

            return 0;
        }

        /**
         * Takes the recycled row as an HFLayerWidget, fills it according to groupIndex and returns
         * the same view. Fields assigned here, such as the name, address and K code labels, are
         * read later by the share and dialog paths, so group 0 must have been bound before those
         * run.
         */
        public View getGroupData(int groupIndex, View listItem) {

            final HFLayerWidget layer = (HFLayerWidget) listItem;

            //设置点击事件
            layer.setClickable(true);

            if (groupIndex == 0) {
                // Kept in a public field so other code can reach the header layer.
                collectionLayer = layer;


                lblDetails_Page_Name = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblDetails_Page_Name");
                // Each lookup is null-checked, so a layout without that widget simply skips the
                // field.
                if (lblDetails_Page_Name != null) {
                    ((TextView) lblDetails_Page_Name.getObject()).setMaxLines(2);
                    ((TextView) lblDetails_Page_Name.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    // Name wraps to at most two lines and is cut with an ellipsis after that.
                    lblDetails_Page_Name.setText(food.getName());
                }


                lblDetails_Page_Bearing = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblDetails_Page_Bearing");
                if (lblDetails_Page_Bearing != null) {
                    lblDetails_Page_Bearing.setText(food.getAddr());
                }

                lblDetails_Page_K = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblDetails_Page_K");
                if (lblDetails_Page_K != null) {
                    // Builds a world point from the place's coordinates for the K code lookup.
                    HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
                    pt.setX(food.getX());
                    pt.setY(food.getY());
                    String txtKCode = HMIModeUtils.getFavoritesKCode(pt);
                    // Keeps the text between the first ':' and the first ')', then splits its
                    // first nine characters into three groups: for example "x:123456789)" becomes
                    // "123 456 789". The text must hold at least nine characters there, or
                    // substring throws.
                    txtKCode = txtKCode.substring(txtKCode.indexOf(":") + 1,
                            txtKCode.indexOf(")"));
                    String kcodestr = new StringBuilder(txtKCode.substring(0,
                            3)).append(" ").append(txtKCode.substring(3, 6))
                            .append(" ").append(txtKCode.substring(6, 9)).toString();
                    lblDetails_Page_K.setText(kcodestr);
                }

                lblDetails_Page_Distence = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblDetails_Page_Distence");
                if (lblDetails_Page_Distence != null) {
                    // Integer.parseInt throws NumberFormatException for null and for non-numeric
                    // text, so both show the fixed no-distance text; for example "1500" is passed
                    // as 1500 metres to the rounding formatter.
                    try {
                        lblDetails_Page_Distence.setText(
                                NaviAppUtil.meterDisToRoundString(Integer.parseInt(food.getDistance())));
                    } catch (NumberFormatException e) {
                        lblDetails_Page_Distence.setText("暂无距离");
                    }
                }

                lblDetails_Page_Area = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblDetails_Page_Area");
                if (lblDetails_Page_Area != null) {

                    // wPoint is the place and wPoint_ the map centre read with mode argument 2;
                    // the math API returns the direction between them, with -1 passed as the last
                    // argument.
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
                    mapView.getCenter(2, wPoint_);
                    wPoint.setX(food.getX());
                    wPoint.setY(food.getY());

                    HPMathAPI mathAPI = sysEnv.getMathAPI();
                    int direction = mathAPI.getDirection(wPoint, wPoint_,
                            (short) -1);

                    String directionStr = HMIModeUtils.getDirection(direction);
                    // A null or empty direction text leaves the label as the layout set it.
                    if (directionStr != null && directionStr.length() > 0) {
                        lblDetails_Page_Area.setText(directionStr);
                    }
                }

                HFButtonWidget btnNavigation = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnNavigation");
                if (btnNavigation != null) {
                    btnNavigation.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // When the shared bean is null the tap does nothing; otherwise the
                            // flag chooses between planning at once with the current route choice
                            // and asking through dialog type 0, whose answer arrives in
                            // onDialogItemClick.
                            if (initializationBeansKey != null) {
                                if (initializationBeansKey.isCalculationPathValue()) {
                                    int condition = HMIMapSurround.getCurrentSelectRouteWays();
                                    planRoute(condition);
                                } else {
                                    CldCustomDialogUtil.showDialog(getContext(), 0, CM_Mode_H4.this);
                                }
                            }

                        }
                    });
                }

                HFButtonWidget btnMap = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnMap");
                if (btnMap != null) {
                    btnMap.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // Opens the map mode at the place's coordinates through locateToMap.
                            locateToMap(food.getX(), food.getY(), food.getName());

                        }
                    });
                }
                HFButtonWidget btnSurrounding = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnSurrounding");
                if (btnSurrounding != null) {
                    btnSurrounding.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // Sets the global from-mode marker to 27 before opening the
                            // surroundings mode with the place name and point.
                            HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 27;
                            Intent intent = new Intent(getActivity(), CM_Mode_N1.class);
                            intent.putExtra("poiName", NaviAppUtil.getPoiName(food.getName()));
                            intent.putExtra("pointX", food.getX());
                            intent.putExtra("pointY", food.getY());

                            HFModesManager.createMode(intent);
                        }
                    });
                }

                //收藏
                final HFButtonWidget btnCollection = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnCollection");
                // Shared by the collect button and the collected-state check below, so both use
                // the same coordinates.
                final HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                point.setX(food.getX());
                point.setY(food.getY());

                if (btnCollection != null) {
                    btnCollection.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // Passes type 2 with the point and name to the shared collect flow;
                            // its result messages 10052 and 10053 are shown as toasts by
                            // HMIOnMessageListener.
                            CldFavoritesUtil.collectProcess(CM_Mode_H4.this, point, food.getName(), 2);
                        }
                    });
                }
                HFImageWidget imgCollection = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgCollection");
                // Runs the address book search, sort and same-name calls before poiIsCollected, on
                // each bind of group 0.
                addressBookApi.search(-1, "", 0, null);
                addressBookApi.sort(0, true);
                addressBookApi.isSameName(food.getName(), -1);
                //判断有没有收藏
                Object[] values = CldFavoritesUtil.poiIsCollected(point, food.getName());
                // The returned array holds two Boolean values, same name first and same point
                // second; both must be true for the collected icon, otherwise the uncollected one
                // is set.
                boolean isSanmeName = (Boolean) values[0];
                boolean isSamePoint = (Boolean) values[1];
                if (isSanmeName && isSamePoint) {
                    HMIModeUtils.setWidgetDrawable(imgCollection, 46351);
                } else {
                    HMIModeUtils.setWidgetDrawable(imgCollection, 46350);
                }


                //分享
                HFButtonWidget btnShare = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnShare");
                if (btnShare != null) {
                    btnShare.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            // Opens share dialog type 87; the chosen item comes back to
                            // onDialogItemClick.
                            CldCustomDialogUtil.showDialog(getContext(), 87, CM_Mode_H4.this);
                        }
                    });
                }
            } else if (groupIndex == 1) {
                HFButtonWidget buttonWidget = (HFButtonWidget) HMIModeUtils.findWidgetByName(
                        layer, "btnHotel");

                // The hotel button in this row is made not clickable.
                if (buttonWidget != null)
                    ((Button) buttonWidget.getObject()).setClickable(false);
                lblDetails_Page_Type = (HFLabelWidget) HMIModeUtils.findWidgetByName(
                        layer, "lblAddress");
                if (lblDetails_Page_Type != null)
                    lblDetails_Page_Type.setText(food.getSubcategory());

                lblDetails_Page_Call = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblCall");
                if (lblDetails_Page_Call != null) {
                    ((TextView) lblDetails_Page_Call.getObject()).setMaxLines(1);
                    ((TextView) lblDetails_Page_Call.getObject()).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    // Reads the label text at tap time: the no-number placeholder is shown back as
                    // a toast, a number with a SIM ready opens call dialog type 65, and without a
                    // SIM a toast is shown.
                    lblDetails_Page_Call.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

                        @Override
                        public void onClick(HFBaseWidget arg0) {
                            String phone = lblDetails_Page_Call.getText().toString();
                            if (!phone.equals("暂无号码")){
                                if (CldPhoneManager.isSimReady()) {
                                    CldCustomDialogUtil.showDialog(getContext(), phone, 65,
                                            CM_Mode_H4.this);
                                } else {
                                    Toast.makeText(getContext(), "无sim卡", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(getContext(), phone, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // The tel field may hold several numbers split by '|'; formatPhoneNum turns it
                    // into the shown text.
                    lblDetails_Page_Call.setText(formatPhoneNum(food.getTel()));
                }

                lblDetails_Since = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblSince");
                if (lblDetails_Since != null) {
                    lblDetails_Since.setText("人均");
                }

                // Runs only on the first bind of group 1, so the width doubling below happens once
                // and is not applied again when the row is bound later.
                if (lblDetails_Page_Yuan == null) {
                    lblDetails_Page_Yuan = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblYuan");
                    // A null price or "0" counts as no price: the price label is made twice as
                    // wide, for example 80 to 160 pixels, and the per-person label is removed from
                    // layout.
                    if (food.getPrice() == null || food.getPrice().equals("0")) {
                        TextView textPrice = (TextView) lblDetails_Page_Yuan.getObject();
                        ViewGroup.LayoutParams layoutParams = textPrice.getLayoutParams();
                        layoutParams.width *= 2;
                        textPrice.setLayoutParams(layoutParams);
                        ((View) lblDetails_Since.getObject()).setVisibility(View.GONE);
                    }
                }
                if (lblDetails_Page_Yuan != null) {
                    String strPrice;
                    // Uses the same null or "0" test as above, so the label shows either the
                    // currency sign plus the price or the no-price text.
                    if (food.getPrice() != null && !food.getPrice().equals("0")) {
                        strPrice = "￥" + food.getPrice();
                    } else {
                        strPrice = "暂无价格";
                    }
                    lblDetails_Page_Yuan.setText(strPrice);
                }

                if (imgStars != null) {
                    imgStars = null;
                }
                // Finds the five star widgets on each bind and resets all of them to the
                // empty-star drawable first.
                imgStars = new HFImageWidget[starIds.length];
                for (int i = 0; i < starIds.length; i++) {
                    imgStars[i] = (HFImageWidget) HMIModeUtils
                            .findWidgetByName(layer, starIds[i]);
                    HMIModeUtils.setWidgetDrawable(imgStars[i],
                            52450);
                }

                // For a rating of 3, indices 0 to 2 get the filled drawable and 3 to 4 stay empty;
                // a rating of 0 or less leaves all five empty.
                if (food.getStar() > 0) {
                    for (int i = 0; i < imgStars.length; i++) {
                        if (i < food.getStar()) {
                            HMIModeUtils.setWidgetDrawable(imgStars[i],
                                    52440);
                        } else {
                            HMIModeUtils.setWidgetDrawable(imgStars[i],
                                    52450);
                        }

                    }
                }

                //图片
                lblDetails_Page_Icon = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgGroupPhoto");
                ((ImageView) (lblDetails_Page_Icon.getObject())).setScaleType(ImageView.ScaleType.FIT_XY);
                // Shows the bundled no-icon image first, so the widget has a picture while the
                // first detail image loads or when there is none.
                lblDetails_Page_Icon.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.no_icon)));
                if (food.getDetailsImages() != null && food.getDetailsImages().length > 0) {
                    imageLoader.displayImage(food.getDetailsImages()[0],
                            (ImageView) lblDetails_Page_Icon.getObject(), CldImageLoader.getOption());
                }

                // With no detail images a toast is shown; otherwise the gallery is rebuilt only if
                // it holds another set, and the overlay is shown when its visibility reads
                // INVISIBLE.
                lblDetails_Page_Icon.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                    @Override
                    public void onClick(HFBaseWidget hfBaseWidget) {
                        if (food.getDetailsImages() == null || food.getDetailsImages().length == 0) {
                            Toast.makeText(getContext(), "无可查看图片", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (lastShowImageMode != MODE_FEATURE_BUILDING) {
                            setGalleryWidth();
                            ImageAdapter imageAdapter = new CM_Mode_H4.ImageAdapter(food.getDetailsImages(), getContext());
                            images_ga.setSpacing(10);
                            images_ga.setAdapter(imageAdapter);

                            //设置选中事件
                            images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // The gallery position starts at 0, so position 2 of 5 images
                                    // shows as "3" and "/5".
                                    int currentIndex = position + 1;
                                    int allImages = food.getDetailsImages().length;

                                    lblDetails_Page_ImageCount.setText(currentIndex + "");
                                    lblDetails_Page_ImageCount_1.setText("/" + allImages);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            lastShowImageMode = MODE_FEATURE_BUILDING;
                        }

                        if (layFrosting.getVisibility() == View.INVISIBLE) {
                            layFrosting.setVisible(true);
                            lblDetails_Page_ImageCount.setVisible(true);
                            lblDetails_Page_ImageCount_1.setVisible(true);
                        }

                    }
                });
            } else if (groupIndex == 2) {
                // Each call for group 2 removes the previous details view, inflates a fresh one and
                // adds it to the layer at the end.
                if (viewFoodDetails != null && viewFoodDetails.getParent() instanceof ViewGroup) {
                    ((ViewGroup) viewFoodDetails.getParent()).removeView(viewFoodDetails);
                }
                // Content width is the screen width minus the margin on each side, for example 720
                // - 2 * 16 = 688.
                viewFoodDetails = LayoutInflater.from(getContext()).inflate(R.layout.view_food_details, null);
                LinearLayout linearLayout = (LinearLayout) viewFoodDetails.findViewById(R.id.ll_food);
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.width = HFModesManager.getScreenWidth() - (int) getResources().getDimension(R.dimen.food_details_margin) * 2;
                linearLayout.setLayoutParams(layoutParams);
                // The featured block shows only for non-empty feature text; its image view is
                // removed when there are no feature images.
                if (food.getFeature() != null && !food.getFeature().equals("")) {//特色推荐

                    viewFoodDetails.findViewById(R.id.ll_food_recommend).setVisibility(View.VISIBLE);
                    if (food.getfImages() == null || food.getfImages().length == 0) {
                        viewFoodDetails.findViewById(R.id.iv_food_feature).setVisibility(View.GONE);
                    }
                    TextView tvFeature = (TextView) viewFoodDetails.findViewById(R.id.tv_food_feature);
                    tvFeature.setText(food.getFeature());


                    // Same flow as the photo tap in group 1, but with the feature image set and
                    // MODE_FEATURE_FOOD as the marker.
                    viewFoodDetails.findViewById(R.id.ll_food_feature).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (food.getfImages() == null || food.getfImages().length == 0 ){
                                Toast.makeText(getContext(), "无可查看图片", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (lastShowImageMode != MODE_FEATURE_FOOD) {
                                setGalleryWidth();
                                CM_Mode_H4.ImageAdapter imageAdapter = new CM_Mode_H4.ImageAdapter(food.getfImages(), getContext());
                                images_ga.setSpacing(10);
                                images_ga.setAdapter(imageAdapter);

                                //设置选中事件
                                images_ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                                        @Override
                                                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                            // Same counter rule as for the detail images:
                                                                            // position 0 of 4 shows "1" and "/4".
                                                                            int currentIndex = position + 1;
                                                                            int allImages = food.getfImages().length;

                                                                            lblDetails_Page_ImageCount.setText(currentIndex + "");
                                                                            lblDetails_Page_ImageCount_1.setText("/" + allImages);
                                                                        }

                                                                        @Override
                                                                        public void onNothingSelected(AdapterView<?> parent) {

                                                                        }
                                                                    }
                                );
                                lastShowImageMode = MODE_FEATURE_FOOD;
                            }

                            if (layFrosting.getVisibility() == View.INVISIBLE) {
                                layFrosting.setVisible(true);
                                lblDetails_Page_ImageCount.setVisible(true);
                                lblDetails_Page_ImageCount_1.setVisible(true);
                            }
                        }
                    });


                }
                //团购&优惠
                if (food.getGroupons() > 0 || food.getCoupons() > 0) { //有优惠
                    viewFoodDetails.findViewById(R.id.ll_food_coupon).setVisibility(View.VISIBLE);
                    // The divider line shows only when both groupons and coupons are present.
                    if (food.getGroupons() > 0 && food.getCoupons() > 0) {
                        viewFoodDetails.findViewById(R.id.view_food_line).setVisibility(View.VISIBLE);
                    }
                    if (food.getGroupons() > 0) { //团购
                        LinearLayout llGroupon = (LinearLayout) viewFoodDetails.findViewById(R.id.ll_groupon);
                        llGroupon.setVisibility(View.VISIBLE);
                        llGroupon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The API answers through a callback; the result is moved onto the
                                // UI thread before a mode is opened.
                                CldKBDevelopAPI.getInstance().getPoiGroups(food.getUid(), new CldKBDevelopAPI.IPoiGC() {
                                    @Override
                                    public void onGetResult(int errCode, final List<CldSapKBDParm.CldNearCoupon> groupons) {
                                        CldLog.d("ols", errCode + "");
                                        CldLog.d("ols", (groupons != null ? String.valueOf(groupons.size()) : "null"));
                                        if (groupons != null) {
                                            try {
                                                // Copies the result into an ArrayList so it can go
                                                // into the intent extra; a NullPointerException in
                                                // this block, such as from getActivity() returning
                                                // null, is caught and printed.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(getContext(), CM_Mode_N11.class);
                                                        intent.putExtra("grouponslist", new ArrayList<CldSapKBDParm.CldNearCoupon>(groupons));
                                                        intent.putExtra("poiuid", food.getUid());
                                                        intent.putExtra("poitype", 1101);
                                                        intent.putExtra("Distance", Distance);
                                                        intent.putExtra("pointX", locPointX);
                                                        intent.putExtra("pointY", locPointY);
                                                        HFModesManager.createMode(intent);
                                                    }
                                                });
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A null list leads to the no-coupon toast through the
                                            // handler.
                                            handler.sendEmptyMessage(1);
                                        }

                                    }
                                });

                            }
                        });
                        // The discount and count texts are set only when a discount text exists;
                        // otherwise the layout defaults stay.
                        if (food.getGrouponDiscount() != null) {
                            TextView tvGroupon = (TextView) llGroupon.findViewById(R.id.tv_groupon);
                            tvGroupon.setText(food.getGrouponDiscount());
                            TextView tvGrouponCount = (TextView) llGroupon.findViewById(R.id.tv_groupon_count);
                            tvGrouponCount.setText(food.getGroupons() + "");
                        }
                    }
                    if (food.getCoupons() > 0) {
                        LinearLayout llCoupons = (LinearLayout) viewFoodDetails.findViewById(R.id.ll_coupon);
                        llCoupons.setVisibility(View.VISIBLE);
                        llCoupons.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same flow as the groupon tap, but it fetches coupons and opens
                                // the coupon list mode with the distance and location extras.
                                CldKBDevelopAPI.getInstance().getPoiCoupons(food.getUid(), new CldKBDevelopAPI.IPoiGC() {
                                    @Override
                                    public void onGetResult(int errCode, final List<CldSapKBDParm.CldNearCoupon> coupons) {
                                        CldLog.d("ols", errCode + "");
                                        CldLog.d("ols", (coupons != null ? String.valueOf(coupons.size()) : "null"));
                                        if (coupons != null) {
                                            try {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(getContext(), CM_Mode_N12.class);
                                                        intent.putExtra("couponslist", new ArrayList<CldSapKBDParm.CldNearCoupon>(coupons));
                                                        intent.putExtra("Distance", Distance);
                                                        intent.putExtra("pointX", locPointX);
                                                        intent.putExtra("pointY", locPointY);
                                                        HFModesManager.createMode(intent);
                                                    }
                                                });
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // A null coupon list leads to the same no-coupon toast
                                            // through the handler.
                                            handler.sendEmptyMessage(1);

                                        }

                                    }
                                });
                            }
                        });
                        // The coupon discount and count are filled only when a discount text
                        // exists.
                        if (food.getCouponDiscount() != null) {
                            TextView tvCoupon = (TextView) llCoupons.findViewById(R.id.tv_coupon);
                            tvCoupon.setText(food.getCouponDiscount());
                            TextView tvCouponCount = (TextView) llCoupons.findViewById(R.id.tv_coupon_count);
                            tvCouponCount.setText(food.getCoupons() + "");
                        }
                    }
                }
                //预定
                if (food.getBook() == 1 && food.getBookUrl() != null && food.getBookUrl().length > 0) {
                    viewFoodDetails.findViewById(R.id.ll_food_book).setVisibility(View.VISIBLE);
                    LinearLayout llBook = (LinearLayout) viewFoodDetails.findViewById(R.id.ll_book);
                    llBook.setVisibility(View.VISIBLE);
                    llBook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String bookUrl = food.getBookUrl()[0];
                            if (bookUrl != null && !bookUrl.equals("")) {
                                String url = bookUrl.trim();
                                HMIModeUtils.enterWebBrowse(getContext(), url, food.getName());
                            }
                        }
                    });

                }
                // The newly inflated details view is attached to this row, after any earlier
                // instance was detached above.
                layer.addView(viewFoodDetails);
            }


            return listItem;
        }

        /**
         * No group has children, so no child view is produced.
         */
        public View getChildData(int groupIndex, int childIndex,
                                 View childItem) {
            return null;
        }

    }

    private HFExpandableListWidget mLstDetails;

    /**
     * Handles the mode's framework messages by what code; msg.obj must hold an Integer for 10017
     * and a String URL for 10136.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // Closes any progress shown, then opens CldModeA3.
                case 10015:
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CldModeA3.class);
                    HFModesManager.createMode(intent);
                    break;
                case 10017:// 驾车路线规划失败
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.closeProgress();
                    }
                    // The plan result code is passed to the shared route failure handler.
                    int result = (Integer) msg.obj;
                    HMIRouteUtils.onRoutePlanFailed(CM_Mode_H4.this, result);
                    break;
                case 10052:
                    Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                    break;
                case 10053:
                    Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT).show();
                    break;

                case 10136:
                    String url = (String) msg.obj;
                    // Looks up the bitmap cached under the URL and sets it on the group 1 photo
                    // once that widget exists.
                    Bitmap bitmap = imagesCache.get(url);
                    if (lblDetails_Page_Icon != null) {
                        lblDetails_Page_Icon.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                    break;

                case 10137:
                    // Cancels any progress, then asks the list to refresh, which binds the groups
                    // again and rebuilds the group 2 details view.
                    if (HFModesManager.isShowingProgress()) {
                        HFModesManager.cancelProgress();
                    }

                    mLstDetails.notifyDataChanged();
                    break;
            }
        }
    }

    /**
     * Only a back key release is handled, and it is always consumed; other events return false so
     * the base class can treat them.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // Order matters: an open gallery closes first, then a showing progress is
                // cancelled, and only then does the mode return.
                if (layFrosting.getVisibility() == View.VISIBLE) {
                    layFrosting.setVisible(false);
                    lblDetails_Page_ImageCount.setVisible(false);
                    lblDetails_Page_ImageCount_1.setVisible(false);
                    return true;
                } else if (HFModesManager.isShowingProgress()) {
                    HFModesManager.cancelProgress();
                    return true;
                } else {
                    HFModesManager.returnMode();
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Copies characters and writes ';' for each '|', stopping at the second one; if two were found
     * the trailing ';' is dropped and "..." is appended. For example "111|222|333" becomes
     * "111;222..." and "111|222" becomes "111;222". Null or empty input gives an empty string.
     */
    public String formatPhoneNum(String phonenum) {
        if (!TextUtils.isEmpty(phonenum)) {
            //添加分号
            char[] c = phonenum.toCharArray();
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (int i = 0; i < c.length; i++) {
                if (count == 2) {
                    break;
                }
                if (c[i] != '|') {
                    builder.append(c[i]);
                } else {
                    builder.append(";");
                    count++;
                }
            }

            if (count == 2) {
                builder.deleteCharAt(builder.length() - 1);
                builder.append("...");
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * 在地图上显示该美食的位置
     */
    public void locateToMap(long x, long y, String name) {
        // Sets the from-mode marker to 36 and resets the global position to -1 before opening the
        // map mode.
        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
        hmiGvp.position = -1;

        Intent intent = new Intent(getContext(), CldModeB1.class);
        // Packs distance, groupon count, uid, name and type code 1101 into an entity for the map
        // mode, next to the coordinates and name passed in.
        CldNearByentity byentity = new CldNearByentity();
        byentity.setDistance(food.getDistance());
        byentity.setGroupons(food.getGroupons());
        byentity.setKuid(food.getUid());
        byentity.setName(food.getName());
        byentity.setTypeCode(1101);
        intent.putExtra("CldNearByentity", byentity);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("name", name);
        HFModesManager.createMode(intent);
    }

    /**
     * Passes the result on to the social SDK's SSO handler for this request code, if one is set
     * up, so a login started from sharing can finish.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Plans from the map centre read with mode argument 0 to the place's point, naming the start
     * with the my-location string and the end with the place name; condition picks the route
     * preference.
     */
    private void planRoute(int condition) {
        HPRoutePlanAPI.HPRPPosition m_startPt = new HPRoutePlanAPI.HPRPPosition();
        HPRoutePlanAPI.HPRPPosition m_endPt = new HPRoutePlanAPI.HPRPPosition();

        HPDefine.HPWPoint sPoint = new HPDefine.HPWPoint();
        HPDefine.HPWPoint dPoint = new HPDefine.HPWPoint();
        mapView.getCenter(0, sPoint);

        dPoint.setX(food.getX());
        dPoint.setY(food.getY());

        m_startPt.setPoint(sPoint);
        m_endPt.setPoint(dPoint);

        m_startPt.setName(NaviAppUtil.getString(R.string.mode_m1_label_lbl_mylocation));
        m_endPt.setName(NaviAppUtil.getPoiName(food.getName()));

        // The remaining arguments are passed as shown: null between start and end, and 3 last.
        CldRouteUtil.calcRoute(this, m_startPt, null, m_endPt, condition,
                3);
    }

    /**
     * Handles the dialogs this screen opened, matched by type: 65 dials, 30 renames a collected
     * place, 0 plans a route, 78 sends to a connected device or opens sharing, and 87 shares.
     */
    @Override
    public void onDialogItemClick(int type, int itemIndex) {
        switch (type) {
            case 65: //拨打电话提示框
                if (itemIndex == 0) {
                    // Item 0 dials the text now in the call label, which may be a formatted list,
                    // then logs an analytics event.
                    CldPhoneCall.makePhoneCalls(getContext(), lblDetails_Page_Call.getText().toString());
                    NaviAppUtil.onUmengEvent("CMHO_DIA");
                }

                break;
            case 30: //弹出对话框
                if (itemIndex == 0) {
                    HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
                    // Item 0 renames the collected entry by the place name, using the map centre
                    // read with mode argument 2.
                    mapView.getCenter(2, wPoint_);
                    CldFavoritesUtil.renamePoiCollected(food.getName(), this, wPoint_);

                }
                break;
            case 0:
                // Items 0 to 3 map to a route condition and plan at once; other items do nothing.
                if (itemIndex < 4) {
                    int condition = HMIMapSurround.getClickRoutePlanContion(itemIndex);
                    planRoute(condition);
                }
                break;
            case 78:
                // Item 4 opens share dialog 87; any other item i is sent as type i + 1, so item 0
                // becomes 1.
                if (itemIndex == 4) {
                    CldCustomDialogUtil.showDialog(getContext(), 87, this);
                } else {
                    sendConnectedMessage(itemIndex + 1);
                }
                break;
            case 87:
                //分享
                String poiName = lblDetails_Page_Name.getText().toString();
                String districtName = lblDetails_Page_Bearing.getText().toString();
                // When connected, items 0 to 4 map straight to share types 0 to 4; when not, items
                // 0 to 3 map to types 1 to 4, for example item 2 to type 3.
                if (WifiApOp.isConnected() ){
                    switch (itemIndex){
                        case 0:
                            HMIModeUtils.sharePos(poiName, districtName, 0);
                            break;
                        case 1:
                            HMIModeUtils.sharePos(poiName, districtName, 1);
                            break;
                        case 2:
                            HMIModeUtils.sharePos(poiName, districtName, 2);
                            break;
                        case 3:
                            HMIModeUtils.sharePos(poiName, districtName, 3);
                            break;
                        case 4:
                            HMIModeUtils.sharePos(poiName, districtName, 4);
                            break;
                    }
                } else {
                    switch (itemIndex){
                        case 0:
                            HMIModeUtils.sharePos(poiName, districtName, 1);
                            break;
                        case 1:
                            HMIModeUtils.sharePos(poiName, districtName, 2);
                            break;
                        case 2:
                            HMIModeUtils.sharePos(poiName, districtName, 3);
                            break;
                        case 3:
                            HMIModeUtils.sharePos(poiName, districtName, 4);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Social service used by onActivityResult to find the SSO handler for a request code.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);

    /**
     * Builds the payload from the shown labels; the K code has its spaces removed, so "123 456
     * 789" is sent as "123456789", and type is the selection code from dialog 78.
     */
    private void sendConnectedMessage(int type) {
        ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
        poi.name = lblDetails_Page_Name.getText().toString();
        poi.kcode = lblDetails_Page_K.getText().toString().replaceAll(" ", "");
        poi.addr = lblDetails_Page_Bearing.getText().toString();
        poi.selType = type;
        Hotline_ap.getInstance().sendConnectedMessage(poi, getActivity());
    }

    /**
     * Gallery adapter over a URL array; a null array gives zero items.
     */
    public class ImageAdapter extends BaseAdapter {
        private String[] imageUrls;
        private Context context;

        public ImageAdapter(String[] imageUrls, Context context) {
            this.imageUrls = imageUrls;
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return imageUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and sets up a view only when none is recycled: the image gets the screen width
         * and half the screen height, for example 720 by 640, and loads its URL when it is not
         * empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap image = null;
            boolean showProgress = false;

            if (convertView == null) {
                convertView = LayoutInflater.from(
                        context).inflate(R.layout.hotel_image_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_image);

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeigh = dm.heightPixels;
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeigh / 2);

                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (!TextUtils.isEmpty(imageUrls[position])) {
                    imageLoader.displayImage(imageUrls[position], imageView, CldImageLoader.getOptionForHotel(), new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        }
                    });
                }
                // The tag stores the local image, which is null on this path, and a recycled view
                // reads it back.
                convertView.setTag(image);
            } else {
                image = (Bitmap) convertView.getTag();
            }
            final ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.pb_hotel_image_item);
            // showProgress stays false in this method, so the progress bar is removed on every
            // call.
            if (!showProgress) {
                bar.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


}
