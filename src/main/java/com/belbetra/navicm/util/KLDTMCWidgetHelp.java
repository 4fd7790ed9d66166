/*
 * Drives a route traffic display for one mode widget: a CustomCTMCWidget strip with a distance
 * ruler and event icons, a switch button whose image shows the traffic status, and a detail layer
 * for the first route event with an avoid button. updateWidget is the main refresh path: it loads
 * route events from CldKtmcUtil into a static array shared by every instance, then redraws the
 * ruler, switch, detail layer and icons in that order. initCTMCWidget must run before any method
 * that uses ctmcWidget without a null check. showCTMCWidget sets switchWidget and
 * wholeLayerWidget, and until it does, drawSwitchWgtStatus does nothing. switchCTMC turns traffic
 * mode on or off and notifies Observable observers with 0, and recycleWidget releases the strip
 * and handler on exit.
 */
package com.belbetra.navicm.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.CldEmu;
import com.belbetra.cm.navi.api.CldRoute;
import com.belbetra.cm.navi.ui.utils.CldRouteUtil;
import com.belbetra.cm.online.api.CldKUserUtil;
import com.belbetra.cm.online.api.CldKtmcUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.activity.CM_Mode_T1;
import com.belbetra.navicm.activity.CldModeB2;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMIRouteUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.entity.CldAvoidBean;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.view.CustomCTMCWidget;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPSysEnv;

import java.util.Observable;

/**
 * 
 * 类名称：KLDTMCWidgetHelp <br>
 * 类描述：路况相关工具类 <br>
 */
public class KLDTMCWidgetHelp extends Observable implements CustomCTMCWidget.onCTMCWidgetClicker {
	
	/**
	 * 路况开关按钮状态图片
	 **/
	public static final int STATUS_IMG_NOT = 44800;
	public static final int STATUS_IMG_ONO = 44800;
	/**
	 * Image ids handed to HMIModeUtils.setWidgetDrawable by drawSwitchWgtStatus, one per switch
	 * status.
	 */
	public static final int STATUS_IMG_OFF = 44770;
	public static final int STATUS_IMG_OON = 44780;
	public static final int STATUS_IMG_NON = 49140;
	public static final int STATUS_IMG_YEL = 49160;
	public static final int STATUS_IMG_RED = 49150;
	public static final int STATUS_IMG_GRY = 49170;
	public static final int STATUS_IMG_DGY = 49180;
	
	/** 路线中，距终点距离内的事件 **/
	private static CldEventInfo[] mRouteRcEventInfo = null;
	/**
	 * Text size in pixels, set once by initPaint from the mode widget's scale factors.
	 */
	private int m_iFontHeight;
	
	
	/**
	 * Route length used for the ruler; drawCTMCWidgetRules overwrites it with the remaining route
	 * distance and turns 0 into 1.
	 */
	private double totalDistance = 0;
	//当前显示CTMC图层
	private int currentShowingCTMC = -1;
	
	int YN = 0;

	/**
	 * 路况开关按钮状态枚举
	 **/
	public static enum KTMCWgtSwhStatus {
		/**
		 * Positive codes and 0 are the traffic depth values that getRouteSwitchStatus passes to
		 * valueof; the negative codes are states set only inside this class.
		 */
		STATUSUPD(-3), STATUSOFF(-2), STATUSNOT(-1), STATUSNON(4), STATUSYEL(1), STATUSRED(
				2), STATUSGRY(0), STATUSDGY(3), STATUSNO(-5);

		private int status;

		private KTMCWgtSwhStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Maps a depth code to its constant; -1, -5 and any code not listed fall back to
		 * STATUSOFF, so STATUSNOT and STATUSNO never come out of this method.
		 */
		public static KTMCWgtSwhStatus valueof(int status) {
			KTMCWgtSwhStatus statusEnum = STATUSOFF;
			switch (status) {
			case -3:
				statusEnum = STATUSUPD;
				break;
			case -2:
				statusEnum = STATUSOFF;
				break;
			case 4:
				statusEnum = STATUSNON;
				break;
			case 1:
				statusEnum = STATUSYEL;
				break;
			case 2:
				statusEnum = STATUSRED;
				break;
			case 0:
				statusEnum = STATUSGRY;
				break;
			case 3:
				statusEnum = STATUSDGY;
				break;

			}
			return statusEnum;
		}
	}

	/**
	 * 当前模式控件
	 */
	private HFModeWidget modeWidget = null;
	private Context context = null;
	private HPSysEnv mSysEnv = null;
	private Resources resources = null;
	/**
	 * 路况背景控件
	 */
	private CustomCTMCWidget ctmcWidget = null;
	/**
	 * 路况开关按钮控件
	 */
	private HFBaseWidget switchWidget = null;
	/**
	 * 路名信息、避让信息、路况详情信息图层控件
	 */
	private HFLayerWidget layerWidget = null;
	private HFLayerWidget wholeLayerWidget = null;
	private Paint mPaint = null;

	/** 开启/关闭路况监听器 **/
	private OnTmcSwitchListener tmcSwitchListener = null;

	/**
	 * 开启/关闭路况监听器定义
	 */
	public static interface OnTmcSwitchListener {
		void onTmcSwich();
	}

	/**
	 * 当前路况开关按钮的状态
	 **/
	private KTMCWgtSwhStatus currentSwitchstatus = KTMCWgtSwhStatus.STATUSUPD;
  
	/**
	 * Any message redraws the detail layer on this handler's thread. initCTMCWidget and switchCTMC
	 * post message 0 so the draw runs on a later loop turn, and switchCTMC and recycleWidget
	 * remove message 0 so a queued redraw does not run after traffic is off or the helper is
	 * released.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			drawCurrentTMCinfo(true);
		};
	};

	//路况图层当前显示内容
	private int currentShowingSwitch = -1;

	/**
	 * Only caches the context, system environment and resources of the mode widget and sets up the
	 * paint; no views are created until initCTMCWidget.
	 */
	public KLDTMCWidgetHelp(HFModeWidget widget) {
		modeWidget = widget;
		context = modeWidget.getContext();
		mSysEnv = modeWidget.getSysEnv();
		resources = context.getResources();
		initPaint();
	}

	public int getCurrentShowingSwitch() {
		return currentShowingSwitch;
	}

	public void setCurrentShowingSwitch(int currentShowingSwitch) {
		this.currentShowingSwitch = currentShowingSwitch;
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Base size 28 is scaled by the smaller axis factor, so X 1.5 and Y 1.2 give 28 × 1.2 =
		// 33.6, cut to 33.
		m_iFontHeight = (int) (28 * Math.min(modeWidget.getXScaleFactor(),
				modeWidget.getYScaleFactor()));
		mPaint.setTextSize(m_iFontHeight);

	}

	/**
	 * Creates the strip, fills its parent and shows it only when traffic mode is on; only in the
	 * mode named "A1" does a tap on the strip call onClick. The STATUSUPD draw is a no-op if
	 * showCTMCWidget has not yet set switchWidget.
	 */
	public void initCTMCWidget(double totalDistance) {
		this.totalDistance = totalDistance;
		ctmcWidget = new CustomCTMCWidget(context, modeWidget);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ctmcWidget.setLayoutParams(params);
		ctmcWidget.setVisibility(HMIModeUtils.initializationBeansKey
				.getRcmode() ? View.VISIBLE : View.INVISIBLE);
		HFModeWidget currentMode = HFModesManager.getCurrentMode();
		if (null != currentMode) {
			String modeName = currentMode.getName();
			if (!TextUtils.isEmpty(modeName) && modeName.equals("A1")) {
				ctmcWidget.setCtmcWidgetClicker(this);
			}
		}
		drawSwitchWgtStatus(KTMCWgtSwhStatus.STATUSUPD);
		handler.sendEmptyMessage(0);
	}

	/**
	 * 初始化路况背景尺子
	 */
	public void drawCTMCWidgetRules() {
		// The remaining route distance replaces any length stored earlier by initCTMCWidget or
		// setCTMCTotalLength.
		double dbLen = HMIRouteUtils.getRouteLastDis(mSysEnv);
		setCTMCTotalLength(dbLen);
		// A zero length is raised to 1, so the ruler is never drawn for a length of 0.
		if (totalDistance == 0) {
			totalDistance = 1;
		}
		if (ctmcWidget != null) {
			ctmcWidget.drawRules(totalDistance);
		}
	}

	/**
	 * 更新路况前景Icon
	 */
	private void drawCTMCWidgetIcons() {
		// Passes every cached event to the strip, or clears the strip's road data when the cache
		// is null or empty.
		int len = 0;
		if (mRouteRcEventInfo != null) {
			len = mRouteRcEventInfo.length;
		}
		if (len > 0) {
			CldEventInfo[] evtRoute = mRouteRcEventInfo;
			if (evtRoute != null && ctmcWidget != null) {
				ctmcWidget.updateWidget(evtRoute, len);
			}
		} else if (ctmcWidget != null)
			ctmcWidget.clearRoadDatas();
	}

	/**
	 * 重绘CTMC路况Icon
	 */
	private void reDrawCTMCWidgetIcons() {
		// Unlike drawCTMCWidgetIcons, leaves the strip as it is when there are no cached events.
		int len = 0;
		CldEventInfo[] evtRoute;
		if (mRouteRcEventInfo != null) {
			len = mRouteRcEventInfo.length;
		}
		if (len > 0) {
			evtRoute = mRouteRcEventInfo;
			if (ctmcWidget != null) {
				ctmcWidget.reDrawWidget(evtRoute, Integer.valueOf(len));
			}
		}
	}

	/**
	 * 更新路况按钮和背景状态
	 */
	public void drawSwitchWgtStatus(KTMCWgtSwhStatus ktmcWgtSwhStatus) {
		// Nothing is drawn while switchWidget is null, that is, before showCTMCWidget has found
		// it.
		if (switchWidget != null) {
			// While the network flag is not normal, any request other than STATUSOFF is drawn as
			// no-network with the failed background. The check on currentSwitchstatus lets this
			// happen once: a second call with the network still down falls through to the switch
			// and draws the requested image instead.
			if (!CldKtmcUtil.isTMCNetNormal &&
					ktmcWgtSwhStatus != KTMCWgtSwhStatus.STATUSOFF // 不对关闭路况处理
					&& currentSwitchstatus != KTMCWgtSwhStatus.STATUSNOT) { // 防止第二次绘制路况按钮
				currentSwitchstatus = KTMCWgtSwhStatus.STATUSNOT;
				if (null != ctmcWidget)
					ctmcWidget.setBackgroundResource(R.drawable.ctmcwidget_background_failed);
				HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_NOT);
			} else {
				switch (ktmcWgtSwhStatus) {
				case STATUSUPD:// 初始化路况详情
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_OON);
					break;
				case STATUSOFF: // 路况关闭
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_OFF);
					break;
				case STATUSNOT:// 没有网络
					if (currentSwitchstatus != KTMCWgtSwhStatus.STATUSNOT) {
						ctmcWidget.setBackgroundResource(R.drawable.ctmcwidget_background_failed);
					}
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_NOT);
					break;
				case STATUSNON:// 路况正常
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_NON);
					break;
				case STATUSYEL: // 路况缓慢
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_YEL);
					break;
				case STATUSRED: // 路况堵塞
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_RED);
					break;
				case STATUSGRY: // 路况中断
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_GRY);
					break;
				case STATUSDGY: // 路况施工
					HMIModeUtils.setWidgetDrawable(switchWidget, STATUS_IMG_DGY);
					break;
				default:
					break;
				}
				// The normal background comes back only when neither the request nor the previous
				// state is STATUSNOT. After a no-network state, a YEL request draws the yellow
				// image but keeps the failed background, and only the next call restores the
				// normal one.
				if (ktmcWgtSwhStatus != KTMCWgtSwhStatus.STATUSNOT
						&& currentSwitchstatus != KTMCWgtSwhStatus.STATUSNOT) {
					ctmcWidget
							.setBackgroundResource(R.drawable.ctmcwidget_background_normal);
				}
				// Stores the request so the next call can tell whether the previous state was
				// no-network.
				currentSwitchstatus = ktmcWgtSwhStatus;
			}

		}
	}

	/**
	 * 点击路况事件，在地图上显示事件图标及事件名称
	 * 
	 * @param posIndex
	 */
	private void clickRoadEventLocationToMap(int posIndex) {
		// Builds a CldEventBean from CldKtmcUtil.getBeHeavyRouteRcEvent, not from the cached
		// array, and opens CldModeB2 with it under the "eventInfor" extra. The global position is
		// set to 6000 + posIndex (index 0 gives 6000) and the current point to 0,0 before the list
		// is checked, so these stay changed even when a null list makes the method return.
		HMIModeUtils.HMIGlobalVars hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv
				.getHmiGvp();
		Intent intent = new Intent(HFModesManager.getCurrentMode()
				.getContext(), CldModeB2.class);
		hmiGvp.position = 6000 + posIndex;
		// 重置当前点位置
		hmiGvp.currentPosition.setX(0);
		hmiGvp.currentPosition.setY(0);

		CldEventInfo[] evtRoute = CldKtmcUtil.getInstance()
				.getBeHeavyRouteRcEvent();
		CldEventBean cldEventBean = new CldEventBean();
		CldEventDetailBean[] cldEventDetails = null;
		if (evtRoute != null) {
			int len = evtRoute.length;
			cldEventDetails = new CldEventDetailBean[len];
			for (int i = 0; i < len; i++) {
				CldEventInfo eventInfo = evtRoute[i];
				cldEventDetails[i] = new CldEventDetailBean();
				cldEventDetails[i].setEventId(eventInfo.ID);
				cldEventDetails[i].setEventType(eventInfo.Type);
				cldEventDetails[i].setEventReason(eventInfo.Reason);
				cldEventDetails[i].setEventLevel(eventInfo.Level);
				cldEventDetails[i].setEventSource(eventInfo.Source);
				cldEventDetails[i].setEventDetailEventTime(eventInfo.StartTime);
				cldEventDetails[i].setStartPointX(eventInfo.Start.getX());
				cldEventDetails[i].setStartPointY(eventInfo.Start.getY());
				cldEventDetails[i].setEndPointX(eventInfo.End.getX());
				cldEventDetails[i].setEndPointY(eventInfo.End.getY());
				cldEventDetails[i].setProperty(eventInfo.Property);
				// Description fields are copied only when the event has a description; EventDesc
				// fills both the event description and the user description.
				if (eventInfo.eventDesc != null) {
					CldEventDesc cldEventDesc = eventInfo.eventDesc;
					cldEventDetails[i].setEventDes(cldEventDesc.EventDesc);
					cldEventDetails[i].setEventDescDistDesc(cldEventDesc.DistDesc);
					cldEventDetails[i].setEventDescRoadDesc(cldEventDesc.RoadDesc);
					cldEventDetails[i].setEventDescStartDesc(cldEventDesc.StartDesc);
					cldEventDetails[i].setEventDescEndDesc(cldEventDesc.EndDesc);
					cldEventDetails[i].setEventDescDistance(cldEventDesc.Distance);
					cldEventDetails[i].setEventDetailUserDesc(cldEventDesc.EventDesc);
				}
			}
			cldEventBean.setCldEventDetails(cldEventDetails);
			cldEventBean.setRoadEventCount(len);
		} else {
			return;
		}

		// 跳转到B2
		intent.putExtra("eventInfor", cldEventBean);
		HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 37;
		HFModesManager.createMode(intent);
	}

	/**
	 * 更新显示实时路况相关，显示路况名称、路况对应ICON、行车距离、距行车车距离、避让按钮
	 */
	public void drawCurrentTMCinfo(boolean isVisible) {
		HFLabelWidget tmcInfoLal = null;
		//图片
		HFImageWidget imgPicture = null;
		HFLabelWidget lblRoadOpenTOone = null;
		HFLabelWidget lblRoadOpenOne = null;
		HFLabelWidget lblAddress = null;
		// 是否显示避让路况按钮
		HFButtonWidget tmcBtnAvoid;
		int kTImes = 0;
		// Without a mode widget there is nothing to draw.
		if (modeWidget == null) {
			return;
		}
		// The previous detail layer is hidden first, so it stays hidden whenever any check below
		// fails.
		if (layerWidget != null) {
			layerWidget.setVisible(false);
		}
		// 是否显示路口放大图
		boolean isDisplayJv = mSysEnv.getMapView().isDisplayJV();
		// 是否显示路况
		boolean isRcmode = HMIModeUtils.initializationBeansKey.getRcmode();
		// Draws only when no junction view is on the map, the caller asks for visibility and
		// traffic mode is on.
		if (!isDisplayJv && isVisible && isRcmode) {
			// The current strip layer picks the detail layer. 41 or 43 clears layerWidget, so no
			// detail is drawn. 42 or 44 use layer 35 and the "btnAvoid" button. Any other id keeps
			// the layer from the last call, and only in that case can "btnAvoid1" be looked up.
			if (currentShowingCTMC == 41
					|| currentShowingCTMC == 43) {
				//在上边
		        kTImes = 0;
				layerWidget = null;
			}else if(currentShowingCTMC == 42
					|| currentShowingCTMC == 44){
				//在下边
		        kTImes = 1;
				layerWidget = HMIModeUtils.findLayerById(modeWidget,
						35);
			}
			if (layerWidget != null) {
				tmcInfoLal = (HFLabelWidget) layerWidget
						.findWidgetByName("lblTmcInfoLal");
				//图片
				imgPicture = (HFImageWidget) layerWidget
						.findWidgetByName("imgPicture");
				lblRoadOpenTOone = (HFLabelWidget) layerWidget
						.findWidgetByName("lblRoadOpenTOone");
				lblRoadOpenOne = (HFLabelWidget) layerWidget
						.findWidgetByName("lblRoadOpenOne");
				lblAddress = (HFLabelWidget) layerWidget
						.findWidgetByName("lblAddress");
				tmcBtnAvoid = (HFButtonWidget) layerWidget
						.findWidgetByName(kTImes == 0 ? "btnAvoid1"
								: "btnAvoid");
				
				// 判断路况图层是否可见
				HFLayerWidget hWgt = HMIModeUtils.findLayerById(modeWidget,
						currentShowingCTMC);
				
				// The detail layer is shown only when events are cached and the strip's own layer
				// is visible.
				boolean isVis = false;

				if (hWgt != null) {
					isVis = hWgt.getVisible();
				}
				if (mRouteRcEventInfo == null || mRouteRcEventInfo.length == 0 || !isVis) {
					layerWidget.setVisible(false);
				}else{
					layerWidget.setVisible(true);
					if (imgPicture != null && lblRoadOpenTOone != null
							&& lblRoadOpenOne != null && lblAddress != null) {
							
							if(mRouteRcEventInfo != null && mRouteRcEventInfo.length > 0){
								// Only the first cached event is shown; when it has no
								// description, startTo and disTo stay null and the labels keep
								// their old text.
								CldEventInfo eventInfo = mRouteRcEventInfo[0];
								CldEventDesc eventDesc = eventInfo.eventDesc;
								String startTo = eventDesc != null ? eventDesc.EventDesc : null;
								int distance = eventInfo.Distance;
								String disTo = eventDesc != null ? eventDesc.DistDesc
										+ eventDesc.RoadDesc : null;
								
								Drawable eventIcon = CldKtmcUtil
										.getIconDrawable(
												eventInfo,
												6);
								HMIModeUtils.setWidgetDrawable(imgPicture, eventIcon);
								
								//事件描述
								if (!TextUtils.isEmpty(startTo)) {
									lblRoadOpenTOone.setText(startTo);
								}
								// A distance of 0 or less, or an empty formatted string, clears
								// the label, so an event at distance 0 shows "".
								String disStr = HMIRouteUtils.getDistanceStr(distance);

								if (TextUtils.isEmpty(disStr) || distance <= 0) {
									disStr = "";
								}
								
								// 距前方行车距离
								lblRoadOpenOne.setText(disStr);
								
								if (!TextUtils.isEmpty(disTo)) {
									lblAddress.setText(disTo);
								}
							}else{
									HPMapAPI.HPMapTips tips = null;
									if (!NaviAppCtx.isSupportOnline()) {
										tips = mSysEnv.getMapView().getTips(false);
									}
									if (tips != null) {
										String disStr;
										disStr = String.format("%s(%s%s)",
												tips.getRoad(), tips.getCity(),
												tips.getDistrict());
										if (!TextUtils.isEmpty(disStr)) {
											lblRoadOpenTOone.setText(disStr);
										}
									}
									
							}
					}
					// 点击路况信息，进入B2
					if (null != tmcInfoLal) {
						tmcInfoLal.setVisible(true);
						if (null == tmcInfoLal.getOnDrawListener()) { // 防止重复设置
						tmcInfoLal
								.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
									@Override
									public void onClick(HFBaseWidget widget) {
										// Opens B2 with index 0, the same first event the labels
										// show.
										clickRoadEventLocationToMap(0);
									}
								});
						}
						tmcInfoLal.update();
					}

					if (null != tmcBtnAvoid) {
						// The listener is replaced on every draw and reads mRouteRcEventInfo[0] at
						// click time, so it uses whatever events are cached when the button is
						// pressed.
						tmcBtnAvoid.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mRouteRcEventInfo != null) {
									final CldEventInfo eventInfor = mRouteRcEventInfo[0];
									final CldAvoidBean mCldAvoidBean = CldRouteUtil.createAvoidBeanByTmc(eventInfor);
									CldRouteUtil.avoidRoadByTmc(mCldAvoidBean, new CldRoute.IAvoidRoadListner() {
										
										@Override
										public void onAvoidSucess() {
											// On success the emulator is reset, the avoid bean is
											// recorded and 10010 is posted to the current mode; on
											// failure -2 posts 10014 and any other code posts
											// 10011.
											CldEmu.getInstance().resetEmu();
											CldRouteUtil.getAvoidBeanLst().add(mCldAvoidBean);
											HFModesManager.getCurrentMode().sendEmptyMessage(10010);
										}
										
										@Override
										public void onAvoidFail(int errorCode) {
											if(errorCode == -2)
												HFModesManager.getCurrentMode().sendEmptyMessage(10014);
											else
												HFModesManager.getCurrentMode().sendEmptyMessage(10011);
										}
									});
								}
							}
						});
					}
					
				}
			}
		}
	}

	/**
	 * 根据开关状态设置路况详情是否可见
	 * 
	 * @param isVisible
	 *            路况详情是否可见
	 */
	public void setTMCWidgetVisible(boolean isVisible) {
		// 是否显示路况
		boolean isRcmode = HMIModeUtils.initializationBeansKey.getRcmode();
		// With traffic mode off, both the detail layer and the strip are hidden whatever the
		// caller asks; ctmcWidget must already exist.
		if (isRcmode) {
			drawCurrentTMCinfo(isVisible);
			ctmcWidget.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		} else {
			drawCurrentTMCinfo(false);
			ctmcWidget.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置路况图层是否可见
	 * 
	 * @param isVisible
	 *            路况图层是否可见
	 */
	public void setTMCSwitchVisible(boolean isVisible) {
		// wholeLayerWidget is only set by showCTMCWidget, so this does nothing before that call.
		if (wholeLayerWidget != null) {
			wholeLayerWidget.setVisible(isVisible);
		}
	}

	/**
	 * 清除路况数据
	 */
	public void clearRoadDatas() {
		// Resets the switch to STATUSUPD and clears the strip icons, but the cached events stay;
		// clearRoadTmc clears those.
		if (ctmcWidget != null) {
			drawSwitchWgtStatus(KTMCWgtSwhStatus.STATUSUPD);
			ctmcWidget.clearRoadDatas();
		}
	}

	/**
	 * 设置当前路线的总长度
	 * 
	 * @param totalDistance
	 */
	public void setCTMCTotalLength(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	/**
	 * 根据当前状态，返回路况开关按钮枚举
	 */
	public KTMCWgtSwhStatus getRouteSwitchStatus() {
		// Order of checks: without the feature, STATUSNO; with traffic off, STATUSOFF; when the
		// network flag or the road update flag is false, STATUSNOT; update status 3 gives STATUSNO
		// and 4 gives STATUSNOT. Otherwise the route depth is used, unless it is 4, in which case
		// the road depth decides. Route depth 4 with road depth 2 gives STATUSRED.
		KTMCWgtSwhStatus status = KTMCWgtSwhStatus.STATUSNO;
		if (NaviAppCtx.isSupportRcKuser()) {
			boolean isRcmode = HMIModeUtils.initializationBeansKey.getRcmode();
			if (!isRcmode) { // 开关状态为关闭
				status = KTMCWgtSwhStatus.STATUSOFF;
				return status;
			}
			int mTmcDepth = CldKtmcUtil.getInstance().getRouteStatus();
			
			if (CldKtmcUtil.isTMCNetNormal && CldKtmcUtil.isUpdateTMCRoadSuccess) {
				int updTmcStatus = CldKtmcUtil.getInstance().getRouteUpdateStatus();
				if (3 == updTmcStatus){
					return KTMCWgtSwhStatus.STATUSNO;
				}else if (4 == updTmcStatus) {
					return KTMCWgtSwhStatus.STATUSNOT;
				}
				int roadTmcStatus = CldKtmcUtil.getInstance()
						.getRoadStatusDepth();
				// When both depths are 4, the cached events and the strip's road data are cleared
				// as a side effect before STATUSNON is returned.
				if (mTmcDepth == 4) {
					if (roadTmcStatus == 4) {
						if(mRouteRcEventInfo != null && mRouteRcEventInfo.length > 0) {
							clearRoadTmc();
							ctmcWidget.clearRoadDatas();
						}
						status = KTMCWgtSwhStatus.STATUSNON;
					} else {
						status = KTMCWgtSwhStatus.valueof(roadTmcStatus);
					}
				} else {
					status = KTMCWgtSwhStatus.valueof(mTmcDepth);
				}
				return status;
			} else {
				return KTMCWgtSwhStatus.STATUSNOT;
			}
		}
		return status;
	}

	/**
	 * Events are fetched first because getRouteSwitchStatus may clear them. With both depths at 4,
	 * drawCurrentTMCinfo and drawCTMCWidgetIcons then see no events: the detail layer stays hidden
	 * and the strip is cleared.
	 */
	public void updateWidget() {
		mRouteRcEventInfo = CldKtmcUtil.getInstance().getRouteRcEvent();
		drawCTMCWidgetRules();
		drawSwitchWgtStatus(getRouteSwitchStatus());
		drawCurrentTMCinfo(true);
		drawCTMCWidgetIcons();
		updateKFellows();
	}

	/**
	 * 重绘路况
	 */
	public void reDrawWidegt() {
		// Redraws from the cached events only, without fetching new events or recomputing the
		// switch status.
		drawCurrentTMCinfo(true);
		drawCTMCWidgetRules();
		reDrawCTMCWidgetIcons();
	}

	/**
	 * 更新好友信息
	 */
	public void updateKFellows() {
		if (ctmcWidget != null) {
			// Passes CldKUserUtil.getRouteKFellow() to the strip; skipped once recycleWidget has
			// dropped the strip.
			ctmcWidget.setkFellowDataLst(CldKUserUtil.getRouteKFellow());
		}
	}

	/**
	 * 开启/关闭路况
	 */
	public void switchCTMC() {
		// Turning off shows a toast and sets the mode, but clears the display only when a route is
		// planned. Turning on draws the display only when the network is connected; otherwise it
		// draws no-network and shows a failure toast. Without the feature, only the observer
		// notification below happens.
		if (NaviAppCtx.isSupportRcKuser()) {
			boolean isRcmode = HMIModeUtils.initializationBeansKey
					.getRcmode();
			if (isRcmode) {
				Toast.makeText(context, resources.getString(R.string.ctmc_closed),
						Toast.LENGTH_SHORT).show();
				CldKtmcUtil.getInstance().setRcMode(false);
				if (HMIMapSurround.isPlanedRoute(mSysEnv)) {
					if (null != tmcSwitchListener) {
						tmcSwitchListener.onTmcSwich();
					}
					setTMCWidgetVisible(false);
					// Removing the queued message stops a pending redraw from bringing the detail
					// layer back after it was hidden.
					handler.removeMessages(0);

					drawSwitchWgtStatus(KTMCWgtSwhStatus.STATUSOFF);
					// 清除路况数据
					clearRoadTmc();
					ctmcWidget.clearRoadDatas();
				}
			} else {
				String content = resources.getString(R.string.ctmc_showed);
				Toast.makeText(context, content, Toast.LENGTH_SHORT)
						.show();
				CldKtmcUtil.getInstance().setRcMode(true);
				if (NaviAppUtil.isNetConnected()) {
					setTMCWidgetVisible(true);
					handler.sendEmptyMessage(0);
					// 更新TMC
					HMIModeUtils.tryToUpdateKtmc(true);
					drawSwitchWgtStatus(KTMCWgtSwhStatus.STATUSUPD);
					ctmcWidget.setVisibility(View.VISIBLE);
					drawCTMCWidgetRules();
					// The cache is refilled after the update request, and the icons are not
					// redrawn here; that waits for the next updateWidget.
					mRouteRcEventInfo = CldKtmcUtil.getInstance()
							.getRouteRcEvent();
				} else {
					drawSwitchWgtStatus(KTMCWgtSwhStatus.STATUSNOT);
					String contents = resources
							.getString(R.string.ctmc_init_ctmc_failed);
					Toast.makeText(context, contents,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// 设置开关路况，通知观察者
		setChanged();
		// setChanged just before is needed because Observable notifies only while its changed flag
		// is set; observers receive 0 on every call, including calls that change nothing.
		notifyObservers(Integer.valueOf(0));
	}

	/**
	 * 控制路况图层叠加控件显示
	 * 
	 * @param ids
	 *            路况图层ID及路况开关按钮ID
	 * @param isVisible
	 */
	public void showCTMCWidget(int[] ids, boolean isVisible) {

		// ids[0] is the layer that should hold the strip and ids[1] is the switch button. The
		// strip view is moved only when ids has exactly two entries, and layers are switched only
		// while a route is planned.
		HFLayerWidget layerWidget = null;
		if (HMIMapSurround.isPlanedRoute(mSysEnv)) {
			if (ids[0] > 0) {
				if (currentShowingCTMC > 0) {
					// Calling again with the id already shown does nothing. If either layer is not
					// found, the strip, the switch and currentShowingCTMC all stay unchanged.
					if (ids[0] != currentShowingCTMC) { // 多次回掉不做处理
						layerWidget = HMIModeUtils.findLayerById(modeWidget,
								currentShowingCTMC);
						wholeLayerWidget = HMIModeUtils.findLayerById(modeWidget,
								ids[0]);
						if (null != layerWidget && wholeLayerWidget != null) {
							layerWidget.setVisible(false);
							wholeLayerWidget.setVisible(true);
							if (ids.length == 2) {
								layerWidget.removeViewAt(0);
								wholeLayerWidget.addView(ctmcWidget, 0);
							}
							currentShowingCTMC = ids[0];
							switchWidget = HMIModeUtils.findWidgetById(
									modeWidget,ids[1]);
						}
					}
				} else {
					// On the first show the id is recorded before the lookup, so it is kept even
					// if the layer is missing.
					currentShowingCTMC = ids[0];
					wholeLayerWidget = HMIModeUtils.findLayerById(modeWidget,
							ids[0]);
					if (wholeLayerWidget != null) {
						if (ids.length == 2) {
							wholeLayerWidget.setVisible(true);
							wholeLayerWidget.addView(ctmcWidget, 0);
						}
						switchWidget = HMIModeUtils.findWidgetById(
								modeWidget,ids[1]);
					}
				}
			} else {
				// A non-positive ids[0] hides the current layer, removes its first child only when
				// it is a RelativeLayout and ids has two entries, and resets the current id to -1.
				wholeLayerWidget = HMIModeUtils.findLayerById(modeWidget,
						currentShowingCTMC);
				if (wholeLayerWidget != null) {
					wholeLayerWidget.setVisible(false);
					View currentWgt = wholeLayerWidget.getChildAt(0);
					if (currentWgt instanceof RelativeLayout) {
						if (ids.length == 2) {
							wholeLayerWidget.removeViewAt(0);
						}
					}
				}
				currentShowingCTMC = -1;
			}

		}

		// The strip is shown only when visibility is requested and traffic mode is on; when no
		// layer matches the current id, such as -1, its visibility is left as it was.
		layerWidget = HMIModeUtils.findLayerById(modeWidget,
				currentShowingCTMC);
		if (layerWidget != null) {
			if (!isVisible) {
				if (null != ctmcWidget) {
					ctmcWidget.setVisibility(View.INVISIBLE);
				}
			} else {
				boolean isRcmode = HMIModeUtils.initializationBeansKey
						.getRcmode();
				if (null != ctmcWidget) {
					ctmcWidget.setVisibility(isRcmode ? View.VISIBLE
							: View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 取消路况，在模式退出时，隐藏父图层
	 */
	public void cancelCTMCWidget() {

		// Hides the current layer and removes its first child when that child is a RelativeLayout.
		// Resetting to -1 makes the next showCTMCWidget take its first-show branch.
		HFLayerWidget layerWidget = HMIModeUtils.findLayerById(modeWidget,
				currentShowingCTMC);
		if (layerWidget != null) {
			layerWidget.setVisible(false);
			View currentWgt = layerWidget.getChildAt(0);
			if (currentWgt instanceof RelativeLayout) {
				layerWidget.removeViewAt(0);
			}
		}
		currentShowingCTMC = -1;
	}

	/**
	 * 关闭退出时，清除或回收控件
	 */
	public void recycleWidget() {
		// The queued redraw is removed before the handler is dropped. With ctmcWidget null
		// afterwards, the null-checked methods such as updateKFellows and clearRoadDatas skip the
		// strip.
		handler.removeMessages(0);
		if (layerWidget != null) {
			layerWidget.setVisible(false);
		}
		if (null != ctmcWidget) {
			ctmcWidget.recycleUnuseless();
			ctmcWidget = null;
		}
		handler = null;
		tmcSwitchListener = null;
	}

	/**
	 * 点击路况详情，进入T1
	 */
	@Override
	public void onClick() {
		// Reached only through the strip's click hook, which initCTMCWidget sets in mode "A1";
		// opens CM_Mode_T1 and reports the "CMRC_SCALEPLATE" event.
		HFModesManager.createMode(CM_Mode_T1.class);
		NaviAppUtil.onUmengEvent("CMRC_SCALEPLATE");
	}

	public void setTmcSwitchListener(OnTmcSwitchListener tmcSwitchListener) {
		this.tmcSwitchListener = tmcSwitchListener;
	}

	/**
	 * 清除上次路况数据
	 */
	public void clearRoadTmc() {
		// The cache is static, so this clears the events for every instance; the strip keeps its
		// icons until it is cleared separately.
		mRouteRcEventInfo = null;
	}

	/**
	 * Maps avoid results to the same mode messages as the avoid button: 0 posts 10010, -2 posts
	 * 10014 and any other value posts 10011; cancel results are ignored.
	 */
	OnAvoidListner mOnAvoidListner = new OnAvoidListner() {

		@Override
		public void onAvoid(int iResult) {
			if (iResult == 0) {
				HFModesManager.getCurrentMode().sendEmptyMessage(
						10010);
			} else if (iResult == -2) {
				HFModesManager.getCurrentMode().sendEmptyMessage(
						10014);
			} else {
				HFModesManager.getCurrentMode().sendEmptyMessage(
						10011);
			}
		}

		@Override
		public void onCancelAvoid(int iResult) {

		}

	};

	/**
	 * 路线避让监听
	 */
	public static interface OnAvoidListner {
		void onAvoid(int result);

		void onCancelAvoid(int result);
	}
}
