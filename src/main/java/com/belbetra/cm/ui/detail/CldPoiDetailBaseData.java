/*
 * Base fragment for a place-detail screen, built on BaseHFModeFragment. On init it reads the
 * launching intent's extras, asks the subclass for the detail record, binds the shared top buttons
 * and, when the subclass reports an image pager, wires a pager whose number labels follow the
 * current page. Helpers turn the detail record into distance-and-K-code text, a route-plan
 * position and a search POI. The fragment also receives nearby-search results, opening a
 * single-result mode or a list mode, and an inner listener reacts to route-planning messages 2021
 * to 2023.
 */
package com.belbetra.cm.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.listener.ICldMessageCallBack;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeB1;
import com.belbetra.cm.ui.search.mode.CldModeP1;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.location.CldCoordUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public abstract class CldPoiDetailBaseData extends BaseHFModeFragment
        implements CldPoiDetailInerfalce, CldOnPoiSearchResultListener, ICldMessageCallBack {
    /**
     * Widget ids passed to bindControl, each paired with a layout name; getButton and getLabel
     * look widgets up by these same ids.
     */
    protected final int    WIDGET_ID_BTN_LEFT            = 1;
    protected final int    WIDGET_ID_BTN_CLOSE           = 2;
    protected final int    WIDGET_ID_BTN_TOMAP           = 3;
    protected final int    WIDGET_ID_BTN_MAP             = 4;
    protected final int    WIDGET_ID_LBL_NUMBER          = 5;
    protected final int    WIDGET_ID_BTN_GOHERE          = 6;
    protected final int    WIDGET_ID_BTN_NAVI            = 7;
    protected final int    WIDGET_ID_BTN_CALL            = 8;
    protected final int    WIDGET_ID_BTN_CATOGORY        = 9;
    protected final int    WIDGET_ID_BTN_CATEGORY_MORE   = 10;
    protected final int    WIDGET_ID_BTN_SHARE           = 11;
    protected final int    WIDGET_ID_BTN_COLLECTION      = 12;
    protected final int    WIDGET_ID_BTN_CLAIM           = 13;
    protected final int    WIDGET_ID_BTN_ERROR           = 14;
    protected final int    WIDGET_ID_BTN_SHARE2          = 15;
    protected final int    WIDGET_ID_BTN_NEW             = 16;
    protected final int    WIDGET_ID_BTN_COLLECTION2     = 17;
    
    protected final int    WIDGET_ID_LAY_IMAGE           = 18;
    protected final int    WIDGET_ID_BTN_PICTURE         = 19;
    protected final int    WIDGET_ID_LBL_NUM             = 20;
    protected final int    WIDGET_ID_LBL_NUM1            = 21;
    protected final int    WIDGET_ID_IMG_FROSTING        = 22;
    protected final int    WIDGET_ID_BTN_AN1             = 23;

    /**
     * Read from the "PoiType" intent extra, defaulting to 0; the values 0 and 2 select the
     * claim/error button group in isShowClaim.
     */
    protected int          poiType                       = 0;
    protected boolean      isinit                        = false;
    /**
     * Read from the "isFrom" intent extra; it is false when the extra is absent.
     */
    protected boolean      isFromMap                     = false;
    protected final int    COMMON_LIST_TOP_NUM           = 3;
    protected final int    COMMON_LIST_BOTTOM_NUM        = 1;
    protected String       curpoiname                    = "";
    protected FavoritePoiInfo favoriteInfo;
    protected CldDetailBaseData mCldDetailBaseData;
    protected HFImageListWidget imgCollection;
    protected HFButtonWidget btnCollection;

    /**
     * Shared list behind the pager adapter: showImagePage clears and refills this same list, so
     * the adapter created in initControls, which holds this reference, sees the new URLs.
     */
    private List<String>   mImageList                    = new ArrayList<String>();
    private HFViewPagerWidget       mPagerWidget;

    
    @Override
    protected boolean onInit() {
        // Order matters: initData must run first so poiType and mCldDetailBaseData are set before
        // initControls calls isShowClaim. Registering the listener routes nearby-search results to
        // onGetPoiSearchResult.
        initData();
        initLayers();
        initControls();
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onInit();
    }
    
    private void initData() {
        Intent intent = getIntent();
        isFromMap = intent.getBooleanExtra("isFrom", false);
        poiType = intent.getIntExtra("PoiType", 0);
        // The subclass supplies the record. When it is null, getLongitude, getLatitude, getPoiName
        // and getAdress return 0 or an empty string.
        mCldDetailBaseData = initDateBefore();
    }

    /**
     * Called once from initData during onInit; its result becomes mCldDetailBaseData, which every
     * helper below reads.
     */
    protected abstract CldDetailBaseData initDateBefore();

    @Override
    public boolean isShowClaim() {
        // For example, poiType 2 gives true and poiType 1 gives false.
        return poiType == 0 || poiType == 2;
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnRight");
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
        bindControl(WIDGET_ID_BTN_CLAIM, "btnClaim");
        bindControl(WIDGET_ID_BTN_ERROR, "btnAnError");
        bindControl(WIDGET_ID_BTN_COLLECTION2, "btnCollection2");
        bindControl(WIDGET_ID_BTN_SHARE2, "btnShare2");
        bindControl(WIDGET_ID_BTN_NEW, "btnNew");

        // The two button groups are exclusive. When isShowClaim is true, share, collection, claim
        // and error are visible and new, share2 and collection2 are hidden; when it is false, the
        // visibility is reversed.
        getButton(WIDGET_ID_BTN_SHARE).setVisible(isShowClaim());
        getButton(WIDGET_ID_BTN_COLLECTION).setVisible(isShowClaim());
        getButton(WIDGET_ID_BTN_CLAIM).setVisible(isShowClaim());
        getButton(WIDGET_ID_BTN_ERROR).setVisible(isShowClaim());
        getButton(WIDGET_ID_BTN_NEW).setVisible(!isShowClaim());
        getButton(WIDGET_ID_BTN_SHARE2).setVisible(!isShowClaim());
        getButton(WIDGET_ID_BTN_COLLECTION2).setVisible(!isShowClaim());
		// btnCollection refers to the first group's collection button (id 12), not btnCollection2.
		imgCollection = this.getImageList("imgCollection");
		btnCollection = this.getButton(WIDGET_ID_BTN_COLLECTION);
        
		// Pager setup runs only when the subclass reports an image pager; otherwise mPagerWidget
		// stays null and showImagePage skips its pager calls.
		if (hasImagePageControl()) {
			bindControl(WIDGET_ID_LBL_NUM, "lblNum");
	        bindControl(WIDGET_ID_LBL_NUM1, "lblNum1");
	        bindControl(WIDGET_ID_IMG_FROSTING, "imgFrosting");
	        mPagerWidget = (HFViewPagerWidget) CldModeUtils.findWidgetByName(this, "PageControl");
	        if (mPagerWidget != null) {
	            // The adapter keeps the same mImageList reference, so items refilled later appear
	            // after notifyDataChanged.
	            mPagerWidget.setAdapter(new HMIImagePagerAdapter(mImageList));
	        }
	        final HFLabelWidget lblImageNum = getLabel(WIDGET_ID_LBL_NUM);
	        final HFLabelWidget lblImageCount = getLabel(WIDGET_ID_LBL_NUM1);
	        // The labels are captured once here. The listener shows a one-based page index, so
	        // with 5 images, position 2 gives "3" and "/5".
	        if (mPagerWidget != null) mPagerWidget.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	            }

	            @Override
	            public void onPageSelected(int position) {
	                if (mImageList == null) {
	                    return;
	                }
	                if (lblImageNum == null || lblImageCount == null) {
	                    return;
	                }
	                int currentImage = position + 1;
	                int imageCount = mImageList.size();
	                if (lblImageNum != null && lblImageCount != null) {
	                    lblImageNum.setText("" + currentImage);
	                    lblImageCount.setText("/" + imageCount);
	                }
	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }
	        });
		}
        return true;
    }

    /**
     * Formats the record's coordinates as a distance followed by a K code split into three groups
     * of 3 characters. cldToKCode must return at least 9 characters or subSequence throws, and
     * mCldDetailBaseData must be non-null because it is dereferenced below.
     */
    protected String getDisAndKcode() {
        int x = getLongitude();
        int y = getLatitude();
        HPDefine.HPWPoint curPos = new HPDefine.HPWPoint();
        curPos.x = x;
        curPos.y = y;
        String kcode = CldCoordUtil.cldToKCode(curPos);
        String sKcode = "K码：" + kcode.subSequence(0, 3) + " " + kcode.subSequence(3, 6) + " " + kcode.subSequence(6, 9);
        String sDistance = CldModeUtils.drawingIsCarLogo(curPos.x, curPos.y, false);
        // The stored distance is used only when it is nonzero and its text equals the freshly
        // computed text. Otherwise the computed text is kept, and "0米" is raised to "1米", so a
        // zero distance is never displayed.
        if (!TextUtils.isEmpty((mCldDetailBaseData.distance + "").trim())
                && mCldDetailBaseData.distance != 0 && sDistance
                        .equals(mCldDetailBaseData.distance + "")) {
            sDistance = mCldDetailBaseData.distance + "";
        } else {
            if (sDistance.equals("0米")) {
                sDistance = "1米";
            }  
        }
        // sKcode always starts with a fixed prefix and so is never empty; only an empty distance
        // makes the method return the code alone.
        if (TextUtils.isEmpty(sKcode) || TextUtils.isEmpty(sDistance)) {
            return sKcode;
        }
        return sDistance + "    " + sKcode;
    }

    /**
     * Returns 0 instead of failing when no record was provided.
     */
    protected int getLongitude() {
        if (mCldDetailBaseData == null) {
            return 0;
        }
        return mCldDetailBaseData.x;
    }

    protected int getLatitude() {
        if (mCldDetailBaseData == null) {
            return 0;
        }
        return mCldDetailBaseData.y;
    }

    /**
     * 功能描述 获取poi名称
     */
    protected String getPoiName() {
        if (mCldDetailBaseData == null) {
            return "";
        }
        return mCldDetailBaseData.name;
    }

    /**
     * 功能描述 位置描述
     */
    protected String getAdress() {
        if (mCldDetailBaseData == null) {
            return "";
        }
        return mCldDetailBaseData.address;
    }

    /**
     * Converts the record into a route-planning position. The record must be non-null here because
     * its x and y are read directly.
     */
    protected HPRoutePlanAPI.HPRPPosition getPosition() {
        HPRoutePlanAPI.HPRPPosition pos = new HPRoutePlanAPI.HPRPPosition();
        pos.uiName = getPoiName();
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        point.x = mCldDetailBaseData.x;
        point.y = mCldDetailBaseData.y;
        pos.setPoint(point);
        return pos;
    }

    /**
     * Copies the record into a search POI, mapping x to longitude and y to latitude to match
     * getLongitude and getLatitude; the record must be non-null.
     */
    protected CldSearchSpec.CldPoiInfo getPoiInfo() {
        CldSearchSpec.CldPoiInfo poi = new CldSearchSpec.CldPoiInfo();
        poi.address = mCldDetailBaseData.address;
        poi.typeCode = mCldDetailBaseData.typeCode;
        poi.name = mCldDetailBaseData.name;
        poi.location.longitude = mCldDetailBaseData.x;
        poi.location.latitude = mCldDetailBaseData.y;
        poi.uid = mCldDetailBaseData.uid;
        poi.telNum = mCldDetailBaseData.telNum;
        poi.distance = mCldDetailBaseData.distance;
        return poi;
    }

    // 详情页面的组成
    @Override
    protected boolean initLayers() {
        return false;
    }

    /******************** 根据点击搜索即可 ************************/
    @Override
    public void onGetPoiSearchResult(int errorCode, final CldSearchResult result) {
        // The progress is dismissed first so it closes on both the error and the success path. A
        // detached fragment, whose activity is null, drops the result.
        CldProgress.cancelProgress();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Any nonzero code shows the network-abnormal toast and opens nothing.
        if (errorCode != 0) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.common_network_abnormal),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            // result.pois is dereferenced here and inside run, so a successful result must carry a
            // non-null list.
            CldLog.p("arg0.getPoisList().size() =" + result.pois.size());
            final List<CldSearchSpec.CldPoiInfo> list = result.pois;
            // The mode switch runs on the UI thread. Exactly one POI opens CldModeP1 with that POI
            // as the "poiInfo" extra, more than one opens CldModeB1, and zero shows a no-results
            // toast.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (list.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("searchType", 1);
                        if (list.size() == 1) {
                            intent.setClass(getContext(), CldModeP1.class);
                            // The element must be Parcelable at runtime, or this cast throws.
                            intent.putExtra("poiInfo", (Parcelable) list.get(0));
                        } else if (list.size() > 1) {
                            intent.setClass(getContext(), CldModeB1.class);
                        }
                        // Both the single-result and the list case pass searchType 1 and the mode
                        // name "B1".
                        HFModesManager.createMode(intent, 0, "B1");
                    } else {
                        Toast.makeText(getContext(), "没有搜索到结果",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    /**
     * 
     * 功能描述：展示图片集合
     * 
     * @param imageList HTTP图片地址
     *
     */
    protected void showImagePage(List<String> imageList) {
        // A null list leaves all state untouched. An empty list still shows the layer, with the
        // labels reading "1" and "/0".
        if (imageList == null) {
            return;
        }
        // Requires a layer named "layImg". Without it nothing changes, including mImageList.
        HFLayerWidget layer = this.getLayer("layImg");
        if (layer == null) {
            return;
        }
        // 显示图片集合
        layer.setVisible(true);
        if (mPagerWidget != null) {
            mPagerWidget.setVisible(true);
        }
        
        if (mImageList == null) {
            mImageList = new ArrayList<String>();
        } else {
            mImageList.clear();
        }
        mImageList.addAll(imageList);
        
        // The labels reset to page 1 because the pager is moved to item 0 below; after that,
        // onPageSelected keeps them in sync.
        HFLabelWidget lblImageNum = this.getLabel(WIDGET_ID_LBL_NUM);
        HFLabelWidget lblImageCount = this.getLabel(WIDGET_ID_LBL_NUM1);
        // 默认为1
        if (lblImageNum != null && lblImageCount != null) {
            lblImageNum.setVisible(true);
            lblImageCount.setVisible(true);
            int imageCount = mImageList.size();
            lblImageNum.setText("" + 1);
            lblImageCount.setText("/" + imageCount);
        }
        // Moving to item 0 and then notifying makes the pager reread the refilled list and its new
        // size.
        if (mPagerWidget != null) {
            mPagerWidget.setCurrentItem(0);
            mPagerWidget.notifyDataChanged();
        }
    }
    
    /**
     * 
     * 功能描述：取消图片展示
     *
     */
    protected void cancelShowImage() {
        // Only hides the "layImg" layer. mImageList and the pager keep their contents until the
        // next showImagePage replaces them.
        HFLayerWidget layer = this.getLayer("layImg");
        if (layer == null) {
            return;
        }
        // 隐藏图片集合
        layer.setVisible(false);
    }
    
    /**
     * Pager adapter over image URLs. Each page reuses the container layer and loads the URL at its
     * position into the layer's "imgPage1" image widget.
     */
    protected class HMIImagePagerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {
        private List<String> mImageList;
        
        public HMIImagePagerAdapter(List<String> imageList) {
            mImageList = imageList;
        }

        @Override
        public int getCount() {
            if (mImageList == null) {
                return 0;
            }
            return mImageList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The container must be an HFLayerWidget, or this cast throws ClassCastException.
            HFLayerWidget layer = (HFLayerWidget) container;
            HFImageWidget imgPic  = (HFImageWidget) layer.findWidgetByName("imgPage1");
            if (imgPic != null) {
                // A position beyond the list skips loading but still makes the image widget
                // visible.
                if (mImageList != null && mImageList.size() > position) {
                    ImageView img = (ImageView) imgPic.getObject();
                    CldHttpClient.loadImageView(mImageList.get(position),
                            img, R.drawable.load_img, R.drawable.no_icon);
                }
                imgPic.setVisible(true);
            }
            return layer;
        }
    }

    /**
     * Route-planning message handler. onHanderPrimaryMsg gets the first chance, and when it
     * returns true the switch below is skipped.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context oSrcCtxt, Message msg) {
            if (onHanderPrimaryMsg(oSrcCtxt, msg)) {
                return;
            }
            switch (msg.what) {
                // 路径规划开始
                case 2021:
                    // Cancelling the progress shown by the start toast aborts the pending route
                    // calculation.
                    CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
                        @Override
                        public void onCancel() {
                            CldDriveRouteUtil.cancleRoutePlan();
                        }
                    });
                    break;
                // 路径规划成功
                case 2022:
                    // On success the progress closes and stored search results are cleared before
                    // navigation mode 1 is entered.
                    CldProgress.cancelProgress();
                    CldSearchResultUtil.clearSearchResultData();
                    CldModeUtils.enterNaviGationMode(1);
                    break;
                // 路径规划失败
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                default:
                    break;
            }
        }
    }

}
