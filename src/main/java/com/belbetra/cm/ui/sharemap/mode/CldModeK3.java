/*
 * Shows the shared maps of one category for one city, loaded from the share-map service into a
 * pull-to-refresh list. initData reads the category and city from the intent and sets the title.
 * It then requests the maps, and its callback stores them in mListShareMap and rebuilds the list.
 * The same method runs at start-up, on a tap of the retry button and on a pull-down refresh. The
 * adapter, the index mapping and the item-click handler all read mListShareMap. The pull-down
 * header widgets are looked up lazily and cached for resetting after each load.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.ui.sub.util.CldTmcSubUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.ols.module.sharemap.CldKShareMapAPI;
import com.belbetra.ols.module.sharemap.bean.CldSMapDetail;
import com.belbetra.ols.tools.model.CldErrCode;

import java.util.List;

public class CldModeK3 extends BaseHFModeFragment {

    /**
     * These ids are passed to bindControl and matched in HMIOnclickListener's switch; the retry id
     * is bound to the widget named btnLogin.
     */
    private final int WIDGET_ID_BTN_LEFT = 1; // 返回
    private final int WIDGET_ID_BTN_RETRY = 2; // 重试

    private HFExpandableListWidget mListWidget;
    private HFLayerWidget mReTryLayer; //重试

    private RotateAnimation mArrowAnim;    // 箭头动画
    private RotateAnimation mLoadingAnim;    // 加载动画
    private HFLabelWidget lblDown;          // 下拉文字
    private HFImageWidget imgDown;          // 下拉图标

    private HFLabelWidget mLblTitle;
    /**
     * Stays null until a successful response carries a non-null list; each such response replaces
     * it whole, and a failed load keeps the previous list.
     */
    private List<CldSMapDetail> mListShareMap;
    /**
     * Read from the "type" extra, default 1; sent as the category to getMapsByDistrict and used to
     * pick the title text.
     */
    private int mType = 1; //1：美食地图  其他：出游地图

    @Override
    protected boolean onInit() {
        initControls();
        initLayers();
        initData();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setListener(new HMIOnclickListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RETRY, "btnLogin");
        mLblTitle = getLabel("lblTitle");
        // The list widget may be absent from the layout, so every later use checks it for null.
        mListWidget = (HFExpandableListWidget) findWidgetByName("lstList");
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIAdapter());
            mListWidget.setOnGroupClickListener(new HMIListItemOnclickListener());
            mListWidget.notifyDataChanged();
            mListWidget.setOnHeaderPullDownListener(new HMIListDownListener());
        }
        return true;
    }

    /**
     * Each call sends a new request and recreates both rotate animations.
     */
    private void initData() {
        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 1);
        if (mType == 1) {
            mLblTitle.setText("美食地图");
        } else {
            mLblTitle.setText("出游地图");
        }
        // When offline, no request is made and the current list is kept; the header is reset, the
        // retry layer is shown and a network toast appears.
        if (CldPhoneNet.isNetConnected()) {
            // A missing "cityid" extra sends city 0.
            int cityid = intent.getIntExtra("cityid", 0);
            CldShareMapUtil.trace("分类地图列表type：" + mType + ",城市:" + cityid);
            CldProgress.showProgress();
            CldKShareMapAPI.getInstance().getMapsByDistrict(mType, cityid, new CldKShareMapAPI.ICldSMapGetMapsByDistrictListener() {

                @Override
                public void onGetMaps(CldErrCode code, List<CldSMapDetail> list) {
                    // The progress dialog is dismissed before the result is checked, so it closes
                    // on both success and error.
                    CldProgress.cancelProgress();
                    if (list == null) {
                        CldShareMapUtil.trace("分类地图列表为空");
                    }
                    // A success with a null list keeps the old mListShareMap but still hides the
                    // retry layer. On error the retry layer is shown and the error is passed to
                    // dealErrorMsg.
                    if (code.errCode == 0) {
                        if (list != null) {
                            mListShareMap = list;
                            CldShareMapUtil.trace("分类地图列表数据：" + mListShareMap.size());
                        }
                        mReTryLayer.setVisible(false);
                    } else {
                        mReTryLayer.setVisible(true);
                        CldTmcSubUtil.dealErrorMsg(code);
                        CldShareMapUtil.trace("请求分类地图列表错误码：" + code.errCode);
                    }
                    // Both outcomes end the pull-down state and rebuild the group mapping, so the
                    // list redraws from whatever mListShareMap now holds.
                    uninitHeaderView(); //下拉刷新完成
                    setListIndex();
                }
            });

        } else {
            uninitHeaderView();
            mReTryLayer.setVisible(true);
            ToastDialog.showToast(R.string.common_network_abnormal);
        }
        initAnimation();
    }

    /**
     * Gives the list one mapping entry per map, each 0; for example, 3 maps give {0, 0, 0}.
     * Nothing is changed while the list is still null.
     */
    private void setListIndex() {
        //分类列表
        if (mListShareMap != null) {
            int[] idx = new int[mListShareMap.size()];
            for (int i = 0; i < mListShareMap.size(); i++) {
                idx[i] = 0;
            }
            if (mListWidget != null) {
                mListWidget.setGroupIndexsMapping(idx);
                mListWidget.notifyDataChanged();
            }
        }
    }

    private void initAnimation() {
        // 箭头：逆时针旋转180度
        Interpolator interpolator = new LinearInterpolator();
        // The arrow turns from 0 to -180 degrees about its own centre over 650 ms, and fillAfter
        // keeps it flipped. onBegin starts it when the pull passes the release point.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);	   // 动画的执行时间
        mArrowAnim.setFillAfter(true);	// 如果为true，动画结束后控件停留在动画结束的位置
        // The loading image turns from 0 to 359 degrees about its centre over 650 ms; onRefresh
        // starts it when a reload begins.
        mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
    }


    /**
     * The pull header arrives only through the gesture callbacks, so its label and image are found
     * by name the first time and cached. The view passed in must be an HFLayerWidget.
     */
    private void initHeaderView(View view) {
        if (lblDown == null || imgDown == null) {
            HFLayerWidget pll = (HFLayerWidget) view;
            lblDown = (HFLabelWidget) pll.findWidgetByName("lblPull");
            imgDown = (HFImageWidget) pll.findWidgetByName("imgPull");
        }
    }
    /**
     * Runs when a load finishes or the device is offline. It tells the list the header refresh is
     * done and puts back the initial pull text and arrow drawable.
     */
    private void uninitHeaderView() {
        if (mListWidget != null)
            mListWidget.onHeaderRefreshComplete();
        if (lblDown != null || imgDown != null) {
            lblDown.setText("下拉刷新");
            Drawable img = HFModesManager.getDrawable(44250);
            if (img != null) {
                imgDown.setImageDrawable(img);
            }
        }
    }
    
    @Override
    protected boolean initLayers() {
        // Bound before initData runs, because the load result and the offline branch both set its
        // visibility.
        mReTryLayer = getLayer("layPrompt");
        mReTryLayer.setVisible(false);    // 无网络提示，默认不可见
	    // onInit ignores this return value.
	    return false;
    }
    
    @Override
    protected boolean onReEnter() {
        // Redraws the list from the current data when the mode becomes active again.
        if (mListWidget != null) {
            mListWidget.notifyDataChanged();
        }
        return super.onReEnter();
    }

    @Override
    protected String getModeName() {
        // The layout file this mode is built from.
        return "K3.lay";
    }
    
    private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
				case WIDGET_ID_BTN_LEFT:    // 返回
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_RETRY:
					// A retry reruns the whole load, including the title and the animations.
					CldModeK3.this.initData();
					break;
			}
		}
	}
	
	   private class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
	        
	        /**
	         * Zero groups until data arrives, so the list shows no rows.
	         */
	        public int getGroupCount() {
	            if(mListShareMap == null){
	                return 0;
	            }
	            return mListShareMap.size();
	        }

		public int getChildCount(int groupPosition) {
			// Each map is a single row with no children.
			return 0;
		}
		
		/**
		 * Fills one recycled row from the map at groupPosition: the name, a description limited to
		 * two lines with a trailing ellipsis, the place, the like count and a category label. The
		 * photo is fetched asynchronously.
		 */
		public View getGroupData(int groupPosition, View view) {
            HFLayerWidget playTitle = (HFLayerWidget) view;
            final HFImageWidget imgPhoto = (HFImageWidget) playTitle.findWidgetByName("imgPhoto");
            final HFLabelWidget lblName = (HFLabelWidget) playTitle.findWidgetByName("lblName");
            HFLabelWidget lblDescribe = (HFLabelWidget) playTitle.findWidgetByName("lblDescribe");
            HFImageWidget imgPlace = (HFImageWidget) playTitle.findWidgetByName("imgPlace");
            HFLabelWidget lblPlace = (HFLabelWidget) playTitle.findWidgetByName("lblPlace");
            HFImageWidget imgGiveALike = (HFImageWidget) playTitle.findWidgetByName("imgGiveALike");
            HFLabelWidget lblGiveALike = (HFLabelWidget) playTitle.findWidgetByName("lblGiveALike");
            HFButtonWidget btnType = (HFButtonWidget)playTitle.findWidgetByName("btnType");
            HFImageWidget imgPhoto1 = (HFImageWidget)playTitle.findWidgetByName("imgPhoto1");
            // The second photo widget is always hidden.
            imgPhoto1.setVisible(false);
            final CldSMapDetail data = mListShareMap.get(groupPosition);
            //异步加载图片
            final String imageUrl = data.image;
            ((ImageView)imgPhoto.getObject()).setTag(imageUrl);
            CldHttpClient.getImage(imageUrl, new CldResponse.ICldResponse<Bitmap>() {

                @Override
                public void onResponse(Bitmap bitmap) {
                    // If the row has since been bound to another map, its tag holds a different
                    // string object, and this late bitmap is dropped.
                    if (((ImageView)imgPhoto.getObject()).getTag() != imageUrl) {
                        return;
                    }
                    //获得图片的宽、高
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    //创建一张同等大小的圆角矩形位图
                    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    //以output位图创建画布
                    Canvas canvas = new Canvas(output);
                    //将原画布背景图设置为透明色
                    canvas.drawARGB(0, 0, 0, 0);
                    // Rounds the corners by drawing a black rounded rectangle with a 10-pixel
                    // radius, then drawing the photo with SRC_IN so only pixels inside that shape
                    // remain. For example, a 200x120 photo gives a 200x120 output with each corner
                    // cut on a 10-pixel arc.
                    final Paint paint = new Paint();
                    //去锯齿
                    paint.setAntiAlias(true);
                    paint.setColor(Color.BLACK);
                    //rectF:用于确定绘制矩形的具体参数
                    RectF rectF = new RectF(0, 0, width, height); 
                    //第二三个参数是绘制圆角弧度，即圆角幅度的设定，幅度越大，越接近于圆角矩形。
                    canvas.drawRoundRect(rectF, 10, 10, paint);
                    //将圆角矩形区域与图片的共同区域以原图模式填充到画布上
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    Rect rect = new Rect(0, 0, width, height);
                    canvas.drawBitmap(bitmap, rect, rect,paint);
                    ((ImageView)imgPhoto.getObject()).setScaleType(ImageView.ScaleType.FIT_START);
                    ((ImageView)imgPhoto.getObject()).setImageBitmap(output);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onGetReqKey(String url) {
                }
            });
            lblName.setText(data.title);
            TextView tv = (TextView) lblDescribe.getObject();
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            lblDescribe.setText(data.desc);
            // District 0 shows the nationwide label; any other value is looked up as a city name
            // by id.
            lblPlace.setText(data.district == 0 ? "全国" : CldModeUtils.getCityNameById(data.district));
            lblGiveALike.setText("" + data.like);
            // Category 1 gets one label and every other value gets the second, the same split as
            // mType.
            if(data.category == 1){
                btnType.setText("美食");
            }else{
                btnType.setText("出游");
            }
	        return playTitle;
		}
	
		public View getChildData(int groupPosition, int childPosition,
				View view) {
			return null;
		}	
    }
	
	private class HMIListDownListener implements HFExpandableListWidget.OnPullGestureListener {
		/**
		 * Called when the pull passes the release point. The arrow drawable is set, flipped with
		 * mArrowAnim, and the text asks the user to release.
		 */
		public void onBegin(View header) {
			initHeaderView(header);
			if (lblDown == null || imgDown == null)
				return;
			imgDown.setImageDrawable(HFModesManager.getDrawable(44250));
			ImageView img = (ImageView) imgDown.getObject();
			img.startAnimation(mArrowAnim);
			lblDown.setText(getResources().getString(R.string.release_to_refresh));
		}

		/**
		 * Called on release. The arrow is swapped for the loading image, which is set spinning,
		 * and initData reloads. uninitHeaderView later puts the header back when the load ends.
		 */
		public void onRefresh(View header) {
			initHeaderView(header);
			if (lblDown == null || imgDown == null)
				return;
			lblDown.setText(getResources().getString(R.string.loading));
			ImageView img = (ImageView) imgDown.getObject();
			// Clears the arrow's held rotation before the drawable is swapped, so the loading
			// image does not start out flipped.
			img.clearAnimation();
			Drawable drawImg = HFModesManager.getDrawable(0xA320);
			imgDown.setImageDrawable(drawImg);
			img = (ImageView) imgDown.getObject();
			img.startAnimation(mLoadingAnim);
			initData();
		}

		public void onFinish(View header) {
			initHeaderView(header);
		}

		public void onFlingStop(View parent) {
		}

		public void onTouchScroll(View parent, int y) {
		}
	}
	
	private class HMIListItemOnclickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget,HFLayerWidget parent, int iGroupPosition) {
		    // Ignores positions outside the current list; for example, with 3 maps only 0 to 2
		    // open a detail.
		    if(iGroupPosition < 0 || iGroupPosition > (mListShareMap.size()-1)){
		        return;
		    }
		    // Opens the detail page for the tapped map's id and passes "K3" as the mode it came
		    // from.
		    CldShareMapUtil.enterMapDateail(mListShareMap.get(iGroupPosition).mid,false,"K3");
		}
	}
}
