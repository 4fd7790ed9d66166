package com.belbetra.navicm.activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cld.navi.mainframe.R;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.navicm.appframe.HMIGroupsCoupons;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.hotspot.HotSpotHelper;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.util.KLDTMCWidgetHelp;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;
import hmi.packages.HPVoiceAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.TimerTask;

public class CM_Mode_A1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId, Observer {
	
	private HPSysEnv mSysEnv=null;
	private HPMapView mMapView=null;

	private InitializationBeansKey initializationBeansKey = null;

	private KLDTMCWidgetHelp kldtmcWidgetHelp = null;
	
	private List<String> oClockList = new ArrayList<String>();
	
	private boolean isZoomBegin ;
	private float lastScale ;
	
	class MHPOnNotifyInterface implements HPGuidanceAPI.HPOnNotifyInterface {
		@Override
		public boolean onNotify(int iNotifyType, Object ptParams) {
			// Type 0 acts only while KClanKTMCHelper.isDrawTMCIcon is set. An emulated arrival
			// keeps the notice but hides its symbol; any other arrival is marked deleted.
			if (iNotifyType == 0) {
				if (KClanKTMCHelper.isDrawTMCIcon) {
					HPGuidanceAPI.HPGDNTFParamsArrival params = (HPGuidanceAPI.HPGDNTFParamsArrival) ptParams;
					boolean bl = params.isBlEmu();
					if (bl) {
						params.setShowSymbol(false);
					} else {
						params.setDeleted(true);
					}
				}
			} else if (iNotifyType == 1) {
				// Type 1 recycles and cancels the TMC widget and stops observing it. The field is
				// then nulled, so a repeated type 1 skips this block.
				if (kldtmcWidgetHelp != null) {
					kldtmcWidgetHelp.recycleWidget();
					// 取消Widget的绘制
					kldtmcWidgetHelp.cancelCTMCWidget();
					kldtmcWidgetHelp.deleteObserver(CM_Mode_A1.this);
					kldtmcWidgetHelp = null;
				}

				// 有优惠信息时延时播报优惠语音
				if(initializationBeansKey != null &&
						initializationBeansKey.isDiscountSalesValue() &&
						NaviAppUtil.isNetConnected()) {
					// The coupon voice is queued with a 3500 ms delay. This happens only when the
					// discount setting is on, the network is up, coupons have been fetched and the
					// text is non-empty.
					if(HMIGroupsCoupons.isGetCoupons) {
						HMIGroupsCoupons groupsCoupons = HMIGroupsCoupons.getInstatnce();
						String voiceStr = groupsCoupons.getCouponsPlayVoiceStr();
						if(!TextUtils.isEmpty(voiceStr)) {
							HFModesManager.sendMessageDelayed(null, 10082, voiceStr, null, 3500L);
						}
					}
				}
			}

			// Every notification type returns false.
			return false;
		}
	}

	class OnGestureRecognizeListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
		@Override
		public boolean onPanEvent(HPVector2D current, HPVector2D delta) {
			// Each gesture first stores the map's current scale index in initializationBeansKey.
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			if(HMIMapSurround.isWholeView){
				sendEmptyMessage(10035);
			}
			return super.onPanEvent(current, delta);
		}

		@Override
		public boolean onFlingEvent(HPVector2D direction) {
			return super.onFlingEvent(direction);
		}

		@Override
		public boolean onSingleFingerDown(HPVector2D current) {
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerDown(current);
		}

		@Override
		public boolean onSingleFingerSingleTap(HPVector2D tocuhDownPos) {


			//热点服务
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			hotSpotHelper.clickHotspot((int)tocuhDownPos.getX(),(int)tocuhDownPos.getY());

			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());

			HPMapView pMapView = sysEnv.getMapView();
			boolean isDispJv = pMapView.isDisplayJV();
			// While the junction view is displayed, layer 100219 is hidden before message 10036
			// goes to the current mode.
			if (isDispJv) {
				// 显示路口放大图时隐藏其图层
				HMIModeUtils.setLayerVisible(getCurrentMode(), 100219, false);
			}
			HFModesManager.getCurrentMode().sendEmptyMessage(10036);
			return super.onSingleFingerSingleTap(tocuhDownPos);
		}

		@Override
		public boolean onPinchEvent(float degrees, float scale, float velocity,
				HPVector2D center) {

			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			
			//热点服务
			HotSpotHelper hotSpotHelper = HotSpotHelper.getInstance(getApplication());
			if(isZoomBegin){
				hotSpotHelper.zoom(scale);
				lastScale = scale;
			}else{
				// When isZoomBegin is set, the raw pinch scale is passed on and kept in lastScale.
				// The other branch passes the scale relative to that stored value, e.g. 1.5 after
				// a stored 1.2 gives 1.25.
				hotSpotHelper.zoom(scale/lastScale);
			}

			return super.onPinchEvent(degrees, scale, velocity, center);

		}

		@Override
		public boolean onPinchEventBegin(HPVector2D point1, HPVector2D point2) {
			isZoomBegin = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onPinchEventBegin(point1, point2);
		}

		@Override
		public boolean onPinchEventEnd() {
			// Pinch end, double tap and multi-finger tap also set HMIModeUtils.isTouchMap.
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onPinchEventEnd();
		}

		@Override
		public boolean onSingleFingerDoubleTap(HPVector2D prevous,HPVector2D current ) {
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onSingleFingerDoubleTap(prevous,current);
		}

		@Override
		public boolean onMultiFingersSingleTap(HPVector2D point1, HPVector2D point2) {
			HMIModeUtils.isTouchMap = true;
			initializationBeansKey.setScaleIndex(mMapView.getScaleIndex());
			return super.onMultiFingersSingleTap(point1, point2);
		}
	}

	/**
	 * 车道线绘制
	 */
	public class MirrorReflect implements HFBaseWidget.HFOnWidgetDrawInterface {
	    @Override
	    public boolean onDraw(HFBaseWidget sender, Canvas canvas) {
	    	
	    	HFImageWidget img = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "imgBGLane_Information");
	        HFImageWidget img_ = (HFImageWidget) HMIModeUtils.findWidgetByName(CM_Mode_A1.this, "imgBGLane_Information_");
	        
            HPGuidanceAPI pGdApi = sysEnv.getGuidanceAPI();
            HPGuidanceAPI.HPGDInfo gdInfo = pGdApi.getInfo(false);
            
            int laneNums = gdInfo.getJv().getNumOfLanes();
            if(laneNums > 0) {
                // No more than 6 lanes are drawn, whatever the guidance reports.
                if(laneNums > 6) {
                    laneNums = 6;
                }
	        	// Both lane background images show only while at least one lane is reported, and
	        	// are hidden again at zero lanes.
	        	img.setVisible(true);
	            img_.setVisible(true);
	            
            	int space = HFModesManager.getDrawable(50240).getBounds().width(); 
                // Centres the lane row in the widget. Each lane takes the width of drawable 50240,
                // so a 400-wide widget with 6 lanes of 50 starts at (400 - 300) / 2 = 50.
                int left = (sender.getBound().getWidth()-(space * laneNums))/2;
                for (int i = 0; i < laneNums; i++) {

                    byte type = gdInfo.getJv().getByteLaneStates(i);
                    int laneImage = HMIMapSurround.getLaneImage(type);
                    Drawable drawable = HFModesManager.getDrawable(laneImage);
                    if(drawable != null) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        canvas.drawBitmap(bitmap, left, 0, new Paint());
                        // The x position moves on only when a lane image was found, so a missing
                        // image leaves no gap and later lanes shift left.
                        left  = left + space;  
                    }
                }
                
	        } else {
	        	img.setVisible(false);
	            img_.setVisible(false);
	        }
	        return false;
	    }
	}


	private class MyURLSpan extends ClickableSpan {

        MyURLSpan(String param) {
        }

		@Override
		public void onClick(View widget) {
		}
        
        @Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(getResources().getColor(R.color.c_3b8acc));
			ds.setUnderlineText(false);
		}
		
    }
	
		  // 整点、半点时检查是否需要播报
		  class OclockTimerTask extends TimerTask {
		      @Override
		      public void run() {
		            
	                if (initializationBeansKey.isRingOnTimeValue() &&
	                		HMIMapSurround.isPlanedRoute(sysEnv)
	                        &&NaviAppUtil.isGpsValid()
	                ) {
	                	int[] times = new int[2];
	                	try {
	                		times = HMIModeUtils.getCurrentTime();
						} catch (Exception e) {
							startOclockPlayTask();
							e.printStackTrace();
						}
	                	System.out.println("times【0】--" + times[0]);
	                    System.out.println("times【1】--" + times[1]);
	                    
	                    // A check runs only when times[1] is 0 or 30. It repeats the setting and
	                    // route test before touching voice.
	                    if(times[1] == 0 || times[1] == 30){
	                    	
	                        if(initializationBeansKey.isRingOnTimeValue() && HMIMapSurround.isPlanedRoute(sysEnv)) {
	                        	HPVoiceAPI voiceAPI_ = mSysEnv.getVoiceAPI();
	                        	boolean isplay = voiceAPI_.isPlaying();
	                        	System.out.println("isplayisplay--" + isplay);
	                        	if(oClockList.contains(String.valueOf(times[0]))) {
	                        		System.out.println("isPlayedOclockisPlayedOclock--" + "oClockList.size()" +
	                        				oClockList.size() + "true");
	                        	}else {
	                            	System.out.println("isPlayedOclockisPlayedOclock--" + "未进行整点播报");
	                        	}
	                        	// The announcement plays only when times[0] is not yet in
	                        	// oClockList and no voice is playing. The list is cleared first.
	                        	if(!oClockList.contains(String.valueOf(times[0]))) {
	                        		oClockList.clear();
		                            if(!voiceAPI_.isPlaying()) { 
		                            	oclockPlayContentDeal(times[0], times[1]);
		                            }
	                        	}
	                        }
	                    }
	                }
		      }
		  }

}
