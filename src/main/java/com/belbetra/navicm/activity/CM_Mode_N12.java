/*
 * Shows a list of nearby coupons around a point, either as a fixed list handed in through the
 * intent's "couponslist" extra or fetched page by page from CldKBDevelopAPI in two sort orders.
 * initControls wires the widgets and reads the intent, then clickButtons starts a search:
 * getCityId resolves a city id from the coordinates once and posts MSG_ID_SORT, whose handler
 * calls searchBuys, which requests the next page. API callbacks never touch widgets; they post
 * numbered messages to the handler, which closes the progress dialog and updates the list, the
 * no-result layer or toasts. Scrolling to the end loads another page, and tapping a group fetches
 * coupon details and opens CM_Mode_N121. The fields listBuyings, sort, cityId, allCount and
 * expandFooter are shared by the handler, the adapter and the listeners.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMICoreRecall;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldDialog;
import com.belbetra.navicm.util.CldImageLoader;
import com.belbetra.navicm.util.device.CldPhoneCall;
import com.belbetra.ols.api.CldKBDevelopAPI;
import com.belbetra.ols.sap.bean.CldSapKBDParm;
import com.nostra13.universalimageloader.core.ImageLoader;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CM_Mode_N12 extends BaseHFModeFragment {

    /**
     * Handler code for the "no more coupons" toast; searchBuys sends it once 200 items are loaded
     * for the current sort.
     */
    private static final int NO_MORE_INFO = 112;

    private HPSysEnv mSysEnv;
    private Intent intent;
    private ImageLoader imageLoader;
    /**
     * Page count derived from allCount in searchBuys, rounded up: 23 items give 3 pages, 20 items
     * give 2.
     */
    private int maxpage;
    /**
     * "-1" marks a city id that has not been resolved. clickButtons calls getCityId while it
     * holds, and searchBuys parses it into the id sent to the server.
     */
    private String cityId = "-1";

    /**
     * Number shown in the call dialog; onDialogItemClick dials it when the user confirms.
     */
    public String currentPhoneNum;
    /**
     * Search centre taken from the intent. If both coordinates are 0, searchBuys replaces them
     * with the map centre before the first request.
     */
    private long pointX;
    private long pointY;

    private HFExpandableListWidget mListBuys;// 团购列表
    private BuysListAdapter buysListAdapter;
    /**
     * Backing list for the adapter. Search callbacks append to it, searchBuys clears it on a sort
     * change, and initControls may replace it with the list from the intent.
     */
    private ArrayList<CldSapKBDParm.CldNearCoupon> listBuyings = new ArrayList<CldSapKBDParm.CldNearCoupon>();
    protected boolean addMoreFailed;
    public HashMap<String, Bitmap> bitmapCache;

    private static final int PAGE_SIZE = 10;
    private static final int MSG_ID_SORT = 110;
    private static final int MSG_ID_IMAGE = 111;
    private int currentPageIndex = 0;
    /**
     * Compared by searchBuys with the requested sort to decide whether to clear the list or append
     * the next page.
     */
    private int sort = 0;// 排序0智能排序，1距离排序
    private String oldPoint;// 对应的收藏夹的点的名称
    /**
     * Total item count reported in the first item of the latest page; the adapter uses it to
     * decide whether the last group gets a footer child.
     */
    private int allCount;
    private Button btnDefaultSort;
    private Button btnDistanceSort;

    private MyScrollListener myScrollListener;
    private int lastItem;
    /**
     * While true, getChildCount returns 0 for every group, hiding the footer; the handler resets
     * it after each result.
     */
    private boolean expandFooter;

    private TextView tvNoResult;
    private HFLayerWidget layFindNoResults;
    private HFImageWidget imgRefresh1;
    private HMIModeUtils.HMIGlobalVars hmiGvp;
    /**
     * Holds the detail returned by getCouponDetails. The callback assigns it before posting 10118,
     * and the handler then serializes it into the CM_Mode_N121 intent.
     */
    CldSapKBDParm.CldNearCoupon coupon = new CldSapKBDParm.CldNearCoupon();

    /**
     * Widget ids passed to HMIModeUtils.initControl / initLayer and matched in
     * HMIOnCtrlClickListener.onClick.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_DEFAULT_SORT = 2;
    private static final int WIDGET_ID_LAY_NO_RESULT = 3;
    private static final int WIDGET_ID_BTN_DISTANCE_SORT = 4;
    /**
     * All UI updates run here. Network callbacks only post message codes, and each code's branch
     * below decides what the user sees.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Refresh widgets are hidden for every message; only the 10117 branch may show them
            // again.
            setRefreshVisiable(false);
            switch (msg.what) {
            // Posted by getCityId once the city lookup finishes; obj carries the sort (0 or 1) the
            // user picked.
            case MSG_ID_SORT:
                int btnSort = (Integer) msg.obj;
                searchBuys(btnSort);
                break;
            // Empty result, posted by searchBuys and by the 10135 branch when the list is empty.
            // The no-result text names the saved point from "oldname" when there is one.
            case 10116:
                layFindNoResults.setVisible(false);

                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                if (listBuyings.size() == 0) {
                    layFindNoResults.setVisible(true);
                    if (imgRefresh1 != null) {
                        imgRefresh1.setVisible(false);
                    }
                    if (!TextUtils.isEmpty(oldPoint)) {
                        tvNoResult.setText("在\"" + oldPoint + "\"周边\n搜索\"优惠\"无结果");
                        mListBuys.setVisible(false);
                    } else {
                        tvNoResult.setText("在\"地图上的点\"周边\n搜索\"优惠\"无结果");
                        mListBuys.setVisible(false);
                    }
                }
                // A footer load that came back empty rolls the page index back by one and records
                // the failure.
                if (expandFooter) {
                    mListBuys.notifyDataChanged();
                    currentPageIndex--;
                    expandFooter = false;
                    addMoreFailed = true;
                }
                break;
            // Posted either 30 seconds after a request as a timeout or at once on a non-zero error
            // code. With nothing loaded, the retry layer is shown with blank text and the refresh
            // widgets; otherwise only a toast appears, and the list already shown is kept.
            case 10117:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                if (listBuyings.size() == 0) {
                    layFindNoResults.setVisible(true);
                    tvNoResult.setText("");
                    setRefreshVisiable(true);
                } else {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, "加载失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Detail fetch succeeded. The coupon field already holds the detail, which is passed
            // to CM_Mode_N121 under the key "coupon".
            case 10118:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.cancelProgress();
                }
                if (getContext() != null) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(getContext(), CM_Mode_N121.class);
                    bundle.putSerializable("coupon", coupon);
                    intent.putExtras(bundle);
                    HFModesManager.createMode(intent);
                }
                break;
            // Detail fetch failed; a toast is shown and the list stays as it is.
            case 10119:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.cancelProgress();
                }
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, "未获取到优惠详情信息", Toast.LENGTH_LONG).show();
                }
                break;

            // A page was appended. obj carries the sort that was requested, and the list is
            // scrolled to the top only when it differs from the current sort.
            case 10135:
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                }
                if (listBuyings != null && listBuyings.size() != 0) {
                    mListBuys.notifyDataChanged();
                    int whichButton = (Integer) msg.obj;
                    if (whichButton != sort) {
                        ((ListView) mListBuys.getObject()).setSelection(0);
                    }
                } else {
                    // An empty list is handled the same way as a 10116 result.
                    handler.sendEmptyMessage(10116);
                }
                expandFooter = false;
                break;
            case NO_MORE_INFO:
                CldDialog.showToast(getContext(), "无更多优惠信息");
                break;

            }
        };
    };

    @Override
    protected String getModeName() {
        return "N12.lay";
    }

    @Override
    protected boolean onInit() {
        // Controls are set up before the base init runs.
        initControls();
        return super.onInit();
    }

    /**
     * Handles the back button and the two sort buttons at the top of the mode.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.closeProgress();
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_DEFAULT_SORT:
                // A sort tap only re-searches when it changes the order or the list is empty, so a
                // repeated tap on the active sort does nothing.
                if (sort != 0 || listBuyings.size() == 0) {
                    currentPageIndex = 0;
                    clickButtons(0);
                }
                break;
            case WIDGET_ID_BTN_DISTANCE_SORT:
                if (sort != 1 || listBuyings.size() == 0) {
                    currentPageIndex = 1;
                    clickButtons(1);
                }

                break;
            }
        };
    }

    /**
     * Wires the widgets, builds the no-result layer, reads the point and optional fixed list from
     * the intent, and ends by triggering the first search with the default sort.
     */
    private void initControls() {
        imageLoader = ImageLoader.getInstance();
        myScrollListener = new MyScrollListener();
        buysListAdapter = new BuysListAdapter();
        bitmapCache = new HashMap<String, Bitmap>();
        intent = getIntent();
        // Name of the saved point, used only in the no-result message.
        oldPoint = intent.getStringExtra("oldname");
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = ((HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp());
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DEFAULT_SORT, this, "btnDefault_Sort", listener, true, true);
        HMIModeUtils.initControl(WIDGET_ID_BTN_DISTANCE_SORT, this, "btnDistance_Sorting", listener, true, true);
        mListBuys = (HFExpandableListWidget) HMIModeUtils.findWidgetByName(this, "lstFavorableABulk");
        mListBuys.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {

            @Override
            public void OnClick(HFBaseWidget lpWidget, HFLayerWidget mGroupWidget, int groupPosition) {

                // Taps that come too quickly after the previous one are ignored, so one tap sends
                // only one detail request.
                if (!CldBitmapsHelper.isFastDoubleClick()) {
                    HFModesManager.showProgress("正在获取详情信息，请稍候...");
                    CldSapKBDParm.CldNearCoupon cnc = listBuyings.get(groupPosition);
                    // Results are posted to the front of the queue, so the detail outcome is
                    // handled before messages already waiting.
                    CldKBDevelopAPI.getInstance().getCouponDetails(cnc.getUid(), new CldKBDevelopAPI.IGetGCDetails() {

                        @Override
                        public void onGetResult(int errCode, CldSapKBDParm.CldNearCoupon couponDetail) {
                            CldLog.d("ols", String.valueOf(errCode));
                            Message msg = Message.obtain();
                            if (errCode == 0) {
                                coupon = couponDetail;
                                msg.what = 10118;
                                handler.sendMessageAtFrontOfQueue(msg);
                            } else {
                                msg.what = 10119;
                                handler.sendMessageAtFrontOfQueue(msg);
                            }
                        }
                    });
                }
            }
        });
        ((ExpandableListView) mListBuys.getObject()).setOnScrollListener(myScrollListener);
        mListBuys.setAdapter(buysListAdapter);
        // The no-result layer reuses the network-error view with its image and title hidden; only
        // the content text, held in tvNoResult, is used.
        HMIModeUtils.initLayer(WIDGET_ID_LAY_NO_RESULT, getCurrentMode(), "LayNone");
        layFindNoResults = HMIModeUtils.findLayerByName(this, "LayNone");

        imgRefresh1 = getImage("imgRefresh1");
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_ty_net_error, null);
        view.findViewById(R.id.webbrowse_img_err).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.webbrowse_err_title).setVisibility(View.INVISIBLE);
        tvNoResult = (TextView) view.findViewById(R.id.webbrowse_err_content);
        layFindNoResults.addView(view);
        layFindNoResults.setVisible(false);

        // Tapping the no-result layer hides it, shows the list again and retries with the current
        // sort.
        layFindNoResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                layFindNoResults.setVisible(false);
                mListBuys.setVisible(true);
                HFModesManager.showProgress("正在获取优惠信息，请稍候...");
                searchBuys(sort);
            }
        });

        // The raw Button objects are kept so setBtnUi can restyle them directly.
        HFButtonWidget btnDefault = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnDefault_Sort");
        btnDefaultSort = (Button) btnDefault.getObject();// 这里需要转化为原始对象Button
        btnDefaultSort.setBackgroundResource(R.drawable.btn_hotel_order);// 默认智能排序
        HFButtonWidget distanceSort = (HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnDistance_Sorting");
        btnDistanceSort = (Button) distanceSort.getObject();// 这里需要转化为原始对象Button
        btnDistanceSort.setBackgroundResource(R.drawable.btn_hotel_order);

        if (intent != null) {
            pointX = intent.getLongExtra("pointX", 0);
            pointY = intent.getLongExtra("pointY", 0);
            // Fixed-list mode. The passed coupons are shown as they are, message 10135 with sort 0
            // refreshes the list, and the two sort buttons become a white header showing the item
            // count, e.g. 5 coupons read "该商家共有5个优惠信息". clickButtons and the scroll listener do
            // not fetch in this mode.
            if (intent.getSerializableExtra("couponslist") != null) {
                listBuyings = (ArrayList<CldSapKBDParm.CldNearCoupon>) intent.getSerializableExtra("couponslist");
                handler.sendMessage(handler.obtainMessage(10135, 0));
                btnDefaultSort.setBackgroundColor(Color.WHITE);
                btnDefaultSort.setTextSize(16);
                btnDefaultSort.setTextColor(Color.parseColor("#FF6600"));
                btnDefaultSort.setText("该商家共有" + listBuyings.size() + "个优惠信息");
                btnDistanceSort.setBackgroundColor(Color.WHITE);
                btnDistanceSort.setText("");
            }
        }

        // In fixed-list mode this call passes the guards but starts no search.
        clickButtons(0);
    }

    /**
     * Returns early when the no-network prompt applies or on a fast repeat tap. Otherwise it
     * highlights the chosen button and either resolves the city first (city id still "-1") or
     * searches at once, in fetched mode only.
     */
    private void clickButtons(int btn) {
        if (HMIModeUtils.isPromptNoNet()) {
            return;
        }

        if (!CldBitmapsHelper.isFastDoubleClick()) {
            expandFooter = false;
            if (intent.getSerializableExtra("couponslist") == null) {
                if (btn == 0) {
                    setBtnUi(true);
                } else if (btn == 1) {
                    setBtnUi(false);
                }
                if (cityId.equals("-1")) {
                    getCityId(btn);
                } else {
                    searchBuys(btn);
                }
            }
        }
    }

    /**
     * true styles the default-sort button as selected, false the distance button. The selected one
     * gets the dynamic drawable and white text; the other gets a white background and the
     * route-plan text colour.
     */
    private void setBtnUi(boolean isVisable) {
        Drawable draw = new HFDynamicDrawable(null, 42900, false, null);
        if (isVisable) {
            btnDefaultSort.setBackgroundDrawable(draw);
            btnDistanceSort.setBackgroundColor(Color.WHITE);
            btnDefaultSort.setTextColor(getResources().getColor(R.color.white));
            btnDistanceSort.setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
        } else {
            btnDistanceSort.setBackgroundDrawable(draw);
            btnDefaultSort.setBackgroundColor(Color.WHITE);
            btnDistanceSort.setTextColor(getResources().getColor(R.color.white));
            btnDefaultSort.setTextColor(getResources().getColor(R.color.routeplan_btn_textcolor));
        }

    }

    /**
     * 通过点获取cityid
     * 
     * @param btn
     */
    private void getCityId(final int btn) {
        // Looks up the district of (pointX, pointY) with the tag -100. The callback only accepts a
        // positive id that carries the same tag back.
        HFModesManager.showProgress("正在获取优惠信息，请稍候...");
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.setX(pointX);
        point.setY(pointY);
        HPDefine.HPLongResult lpDistrictID = new HPDefine.HPLongResult();

        HMISearchUtils.getDistrictIDByCoord(point, lpDistrictID, -100, new HMICoreRecall.CLDGetCity() {
            @Override
            public void playCityRoadevent(int lDistrictID, String tag) {
                if (lDistrictID > 0 && tag.equals(String.valueOf(-100))) {
                    HPPOISearchAPI.HPPSDistrictInfo out_pDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
                    int result = NaviAppCtx.getHPSysEnv().getPOISearchAPI().getDistrictInfo(lDistrictID, out_pDistrictInfo, null);
                    if (result == 0) {
                        long tId = 0;
                        int levelFlag = out_pDistrictInfo.getLevelFlag();
                        // For level flags 3 and 2, the parent district id becomes cityId, provided
                        // it is positive. Any other flag, or a failed lookup, leaves cityId at
                        // "-1".
                        if (levelFlag == 3) {
                            tId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), lDistrictID);
                            if (tId > 0) {
                                cityId = String.valueOf(tId);
                            }
                        } else if (levelFlag == 2) {
                            tId = HMISearchUtils.getParentDistrictID(NaviAppCtx.getHPSysEnv(), lDistrictID);
                            if (tId > 0) {
                                cityId = String.valueOf(tId);
                            }
                        }
                    }
                }
                // Posted whether or not the city was found, so the search always proceeds; a
                // failed lookup searches with id -1 and retries the lookup on the next button tap.
                handler.sendMessage(handler.obtainMessage(MSG_ID_SORT, btn));
            }
        }, false);
    }

    @Override
    public void onDialogItemClick(int dialogType, int whichButton) {
        switch (dialogType) {
        // Dialog 65 is the phone dialog opened by the call button; button 0 dials currentPhoneNum
        // and logs an analytics event.
        case 65:
            if (whichButton == 0) {
                CldPhoneCall.makePhoneCalls(getContext(), currentPhoneNum);
                NaviAppUtil.onUmengEvent("CMHO_DIA");
            }
            break;
        default:
            break;
        }
    }

    /**
     * 地图定位 N12
     * 
     * @param x
     * @param y
     * @param name
     */
    public void locateToMap(long x, long y, String name, int groupIndex) {
        // Opens the map mode CldModeB2 with the whole coupon list under "N11". The group index is
        // stored in the global vars offset by 10000, so group 2 becomes 10002.
        HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 36;
        hmiGvp.position = (groupIndex + 10000);
        Intent intent = new Intent(getContext(), CldModeB2.class);
        intent.putParcelableArrayListExtra("N11", listBuyings);
        HFModesManager.createMode(intent);
    }

    /**
     * Each group is one coupon in listBuyings; the only child a group can have is the load-more
     * footer.
     */
    class BuysListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return listBuyings.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Only the last loaded group gets a footer child, and only when more items remain.
            // With allCount 23 and 10 loaded, group 9 gets one child; once 23 are loaded, group 22
            // equals allCount-1 and gets none.
            if (!expandFooter && groupPosition == listBuyings.size() - 1 && groupPosition != allCount - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getGroupData(int groupIndex, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            // The first shop supplies the name, coordinates, distance and phone, so every coupon
            // must have at least one shop.
            ArrayList<CldSapKBDParm.CldNearBean> shops = (ArrayList) listBuyings.get(groupIndex).getShops();
            // 图片
            HFImageWidget imgBGPhoto = (HFImageWidget) HMIModeUtils.findWidgetByName(layer, "imgBGPhoto");
            // Only the first WAP image is shown, loaded through the universal image loader with
            // the shared options.
            if (listBuyings.get(groupIndex).getWapimg_url() != null && listBuyings.get(groupIndex).getWapimg_url().length > 0) {
                String strurl = listBuyings.get(groupIndex).getWapimg_url()[0];
                imgBGPhoto.setTag(strurl);
                if (imgBGPhoto.getTag() != null && imgBGPhoto.getTag().equals(strurl)) {
                    imageLoader.displayImage(strurl, (ImageView) imgBGPhoto.getObject(), CldImageLoader.getOption());
                }
            }

            // POI name
            HFLabelWidget lblPOIName = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblPOIName");
            lblPOIName.setText(shops.get(0).getName());

            // POI site
            HFLabelWidget lblPOISite = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblPOISite");
            lblPOISite.setText(listBuyings.get(groupIndex).getTitle());

            long x = shops.get(0).getX();
            long y = shops.get(0).getY();
            HFLabelWidget lblDistance = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblDistance");
            // In fixed-list mode, a "Distance" extra wins. All digits, or digits and dots, is
            // taken as metres: "1234.5" becomes 1234 and is then formatted. Other text is shown as
            // it is, and an empty value leaves the label unchanged. Without the extra, the
            // distance is computed from the shop and search-point coordinates.
            if (intent.getSerializableExtra("couponslist") != null) {
                HPMathAPI math = new HPMathAPI();// 自行计算距离
                Intent intent = getIntent();
                if (intent != null && intent.hasExtra("Distance")) {
                    String Distance = intent.getStringExtra("Distance");
                    if (!TextUtils.isEmpty(Distance)) {
                        if (Distance.matches("[\\d]+") || Distance.matches("[\\d.]+")) {
                            // 转换处理，当为纯数字时代表单位为米
                            Distance = NaviAppUtil.meterDisToString((int) Double.parseDouble(Distance), true);
                        }
                        lblDistance.setText(Distance);
                    }
                } else {
                    double distance = math.getLengthByMeter((int) x, (int) y, (int) pointX, (int) pointY);// 经纬度转换到米
                    String distanceStr = NaviAppUtil.meterDisToString((int) distance, true);
                    lblDistance.setText(distanceStr);
                }
            } else {
                // 商家距离
                lblDistance.setText(NaviAppUtil.meterDisToString(Integer.parseInt(shops.get(0).getDistance()), true));
            }

            // 提供网址
            HFLabelWidget lblWeb = (HFLabelWidget) HMIModeUtils.findWidgetByName(layer, "lblWeb");
            lblWeb.setText(listBuyings.get(groupIndex).getSrc());

            // 地图
            HFButtonWidget btnMap = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnBGMap");
            // A new listener is bound on each bind, so a reused row always acts on the coupon it
            // currently shows.
            btnMap.setOnClickListener(new MyWidgetClickListener(MyWidgetClickListener.CLICK_TYPE_MAP, shops.get(0).getX(), shops.get(0).getY(), shops.get(0).getName(), groupIndex));

            // 电话
            HFButtonWidget btnCall = (HFButtonWidget) HMIModeUtils.findWidgetByName(layer, "btnBGCall");
            btnCall.setOnClickListener(new MyWidgetClickListener(MyWidgetClickListener.CLICK_TYPE_CALL, shops.get(0).getTel(), listBuyings.get(groupIndex).getSrc()));
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    /**
     * Loads the next page when scrolling stops with the last visible position equal to the group
     * count, in fetched mode only.
     */
    class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (lastItem == buysListAdapter.getGroupCount() && intent.getSerializableExtra("couponslist") == null) {
                    if (!CldBitmapsHelper.isFastDoubleClick()) {
                        // The sort is unchanged, so searchBuys appends the next page instead of
                        // clearing the list.
                        searchBuys(sort);
                    }

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
        }
    }

    /**
     * One listener type for both row buttons. The map constructor carries coordinates and an
     * index; the call constructor carries the phone text and the source site.
     */
    class MyWidgetClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public static final int CLICK_TYPE_MAP = 0;
        public static final int CLICK_TYPE_CALL = 1;

        private int clickType = CLICK_TYPE_MAP;
        private long x;
        private long y;
        private String name;
        private String phones;
        private int groupIndex;
        private String web;

        public MyWidgetClickListener(int clickType, long x, long y, String name, int groupIndex) {
            this.clickType = clickType;
            this.x = x;
            this.y = y;
            this.name = name;
            this.groupIndex = groupIndex;
        }

        public MyWidgetClickListener(int clickType, String phones, String web) {
            this.clickType = clickType;
            this.phones = phones;
            this.web = web;
        }

        @Override
        public void onClick(HFBaseWidget widget) {
            if (clickType == CLICK_TYPE_MAP) {
                locateToMap(x, y, name, groupIndex);
            } else if (clickType == CLICK_TYPE_CALL) {
                // "暂无号码" is the placeholder for a missing number and is shown as a toast. A real
                // number needs a ready SIM before dialog 65 is shown.
                if (!phones.equals("暂无号码")) {
                    if (CldPhoneManager.isSimReady()) {
                        currentPhoneNum = phones;
                        CldCustomDialogUtil.showDialog(getContext(), phones, 65, CM_Mode_N12.this);
                    } else {
                        Toast.makeText(getContext(), "无sim卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), phones, Toast.LENGTH_SHORT).show();
                }

                // The analytics event with the coupon's source is sent on every call tap,
                // whichever branch ran.
                HashMap<String, String> evtParam = new HashMap<String, String>();
                evtParam.put("SOURCE", web);
                NaviAppUtil.onUmengEvent("CMYUN_TUAN_DIA", evtParam);
            }

        }

    }

    /**
     * Requests the next page for btnSort, or the first page after a sort change. Results arrive
     * through the callback as handler messages: 10135 for items, 10116 for empty, 10117 for an
     * error.
     */
    private void searchBuys(final int btnSort) {
        // Loading stops at 200 items for the same sort; switching sort still works because it
        // clears the list.
        if (listBuyings.size() >= 200 && btnSort == sort) {// 限制加载
            handler.sendEmptyMessage(NO_MORE_INFO);
            return;
        }
        if (!HFModesManager.isShowingProgress()) {
            HFModesManager.showProgress("正在获取优惠信息，请稍候...");
        }

        if (btnSort != sort || listBuyings.size() == 0) {
            listBuyings.clear();// 点切换或排序切换前，先清空数据
            mListBuys.notifyDataChanged();
        }
        sort = btnSort;
        // With no point from the intent, the map centre becomes the search point and is kept for
        // later pages.
        if (pointX == 0 && pointY == 0) {
            HPDefine.HPWPoint wPoint = HMISearchUtils.getCenterWPoint(sysEnv);
            if (wPoint != null) {
                pointX = wPoint.getX();
                pointY = wPoint.getY();
            }
        }
        long id_city = 0;
        // A city id that does not parse leaves 0 in the request.
        try {
            id_city = Long.parseLong(cityId);
        } catch (NumberFormatException e1) {
        }
        // Timeout: unless the callback removes it first, 10117 fires after 30 seconds and shows
        // the failure state.
        handler.sendEmptyMessageDelayed(10117, 30000);
        // The start index is one past the loaded count, so 20 loaded items request items 21 to 30.
        CldKBDevelopAPI.getInstance().getCouponList(id_city, pointX, pointY, listBuyings.size() + 1, PAGE_SIZE, sort,
                new CldKBDevelopAPI.IPoiGC() {

                    @Override
                    public void onGetResult(int errCode, List<CldSapKBDParm.CldNearCoupon> list) {
                        CldLog.d("ols", String.valueOf(errCode));
                        CldLog.d("ols", String.valueOf(list.size()));
                        if (errCode == 0) {
                            if (list.size() > 0) {
                                allCount = list.get(0).getAllCount();
                                // Rounds up: allCount 41 gives 5 pages.
                                maxpage = allCount % 10 == 0 ? allCount / 10 : allCount / 10 + 1;
                                listBuyings.addAll(list);
                                handler.removeMessages(10117);
                                handler.sendMessage(handler.obtainMessage(10135, btnSort));

                            } else {
                                handler.removeMessages(10117);
                                handler.sendEmptyMessage(10116);
                            }
                        } else {
                            handler.removeMessages(10117);
                            handler.sendEmptyMessage(10117);
                        }

                    }
                });

        // The request is in flight, so any no-result layer is hidden and the list is shown until
        // the result arrives.
        if (layFindNoResults.getVisible()) {
            layFindNoResults.setVisible(false);
        }
        if (!mListBuys.getVisible()) {
            mListBuys.setVisible(true);
        }

    }

    /**
     * Toggles the refresh image and the two update labels inside the no-result layer.
     */
    protected void setRefreshVisiable(boolean visiable) {
        HMIModeUtils.findWidgetByName(layFindNoResults, "imgRefresh").setVisible(visiable);
        HMIModeUtils.findWidgetByName(layFindNoResults, "lblUpdateFailed").setVisible(visiable);
        HMIModeUtils.findWidgetByName(layFindNoResults, "lblToUpdate").setVisible(visiable);
    }

    /**
     * A back-key release while progress is showing closes it and leaves the mode in one step;
     * every other event goes to the base class.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument pEventArgs) {
        boolean isConsume = false;
        if (pEventArgs.getEventType() == HPWidgetEventType.eWidgetEventType_Key) {
            HPWidgetEvent.HPWidgetKeyArgument lpKeyArgs = pEventArgs.getKeyEventArgs();
            int Key = lpKeyArgs.getKeyCode();
            if (Key == KeyEvent.KEYCODE_BACK && pEventArgs.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
                // 返回键销毁进度条
                if (HFModesManager.isShowingProgress()) {
                    HFModesManager.closeProgress();
                    isConsume = true;
                    HFModesManager.returnMode();
                }
            }
        }
        if (isConsume == false) {
            isConsume = super.onMessageProc(pEventArgs);
        }
        return isConsume;
    }

    @Override
    public void onResume() {
        super.onResume();
    };

    @Override
    public void onPause() {
        super.onPause();
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onReEnter() {
        // Refreshes the rows when returning from another mode, such as the detail or map mode.
        mListBuys.notifyDataChanged();
        return super.onReEnter();
    }

}
