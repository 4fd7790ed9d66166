package com.belbetra.navicm.activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMITypeCode;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldNearBean;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.InitializationBeansKey;
import com.belbetra.navicm.kclan.ktmc.KClanKTMCHelper;
import com.belbetra.navicm.sap.CldSapBD;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CM_Mode_B1 extends BaseHFModeFragment implements
		HMIModeUtils.OnAlertSelectId {

	protected String districtName;
	HPRoutePlanAPI routePlanAPI;
	private HFLabelWidget title_bottom_lbl;
	private HMIModeUtils.HMIGlobalVars hmiGvp = null;
	
    private CldEventInfo currentCldEventInfor = null;//路况对象
	private HFLayerWidget layOfflineMaps = null;// 离线地图浮层
	public String crossRoadsName = "";
	private int operateType = -1;
	private Resources resources = null;
	private HPSysEnv mSysEnv = null;
	private HFMapWidget mMapWidget = null;
	private HPMapView mMapView = null;
	private boolean isGetAear = false;
	private InitializationBeansKey initializationBeansKey = null;
	boolean istranslate = false;

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Position -1 means no result list is being browsed. Each click then restarts the 15 s
			// delay of message 50012, and removing it first keeps only one pending.
			if (hmiGvp.position == -1) {
				handler.removeMessages(50012);
				handler.sendEmptyMessageDelayed(50012, 15000);
			}
			// Id 38 stops here when there is no network, so neither the common handler nor the
			// one-key call below runs.
			switch (sender.getId()) {
			case 38:
				if (HMIModeUtils.isPromptNoNet()) {
					return;
				}
				break;

			default:
				break;
			}

			// Ids the common handler consumes never reach the switch below, so a case here is dead
			// for any id it handles.
			if (HMIModeUtils.onCommClickHandler(CM_Mode_B1.this, sender.getId(),
					mSysEnv, resources)) {
				// 公共模块，如果已处理，则跳过余下的处理过程
				return;
			}

			switch (sender.getId()) {
			case 1:
				hmiGvp.currentRPPosition = null;
				HFModesManager.returnMode();
				break;
			case 2:
				// Category, from-mode and position are reset before A1 is shown.
				CM_Mode_M2.CurrentCategory = "";
				hmiGvp.fromModeName = "";
				hmiGvp.position = -1;
				HFModesManager.returnToMode("A1");
				break;
				
				
			// 下一个
			case 5:
				Object[] objectValue = nextPosition();

				if (objectValue != null) {
					// Integer division selects the hot spot range: positions 6000 to 6999 give 6,
					// for example 6042 / 1000 = 6.
					if (hmiGvp.position / 1000 == 6 && objectValue != null
							&& objectValue[0] != null
							&& objectValue[0] instanceof CldEventInfo) {
						// 热点下一个
						// 获取是否为路况
						displayEvent((CldEventInfo) objectValue[0],
								((CldEventInfo) objectValue[0]).Source,
								null);
						enterHotSpotMode();
					} else {
						leaveHotSpotMode();
					
						// Element 1 must be the POI and element 2 the district name, or these
						// casts throw.
						HPPOISearchAPI.HPPOI poi = (HPPOISearchAPI.HPPOI) objectValue[1];
						String districtName = (String) objectValue[2];
						// A cross road name is shown as a prefix, for example "X-Y" for cross road
						// X and POI Y.
						if (crossRoadsName != null && crossRoadsName.length() > 0) {
							updateDistrictOrPoiName(
									1, null,
									crossRoadsName + "-" + poi.getName(),-1);
							
						} else {
							updateDistrictOrPoiName(
									1, null,
									poi.getName(),-1);
						}
						if (districtName != null && districtName.length() > 0) {
							updateDistrictOrPoiName(
									0,
									districtName, null,-1);
						} else {
							// An empty district still updates slot 0, with null, so a stale
							// district is cleared.
							updateDistrictOrPoiName(
									0,
									null, null,-1);
						}
					}
				}
				// The map is redrawn even when there was no next result.
				mMapWidget.update(true);
				// In RC mode message 50013 is queued 3 s after every step.
				if (KClanKTMCHelper.isRcMode()) {
					handler.sendEmptyMessageDelayed(
							50013,
							3000);
				}

				// 调整图标的位置
				setArrowHeight();
				break;

			// 上一个
			case 3:
				Object[] objectValue1 = priorPosition();

				if (objectValue1 != null) {
					if (hmiGvp.position / 1000 == 6) {
						// 热点上一个
						enterHotSpotMode();

					} else {
						leaveHotSpotMode();
					
						HPPOISearchAPI.HPPOI poi = (HPPOISearchAPI.HPPOI) objectValue1[1];
						String districtName = (String) objectValue1[2];
						if (crossRoadsName != null && crossRoadsName.length() > 0) {
							updateDistrictOrPoiName(
									1, null,
									crossRoadsName + "-" + poi.getName(),-1);
							
						} else {
							updateDistrictOrPoiName(
									1, null,
									poi.getName(),-1);
						}
						if (districtName != null && districtName.length() > 0) {
							updateDistrictOrPoiName(
									0,
									districtName, null,-1);
						} else {
							updateDistrictOrPoiName(
									0,
									null, null,-1);
						}
					}
				}
				mMapWidget.update(true);
				if (KClanKTMCHelper.isRcMode()) {
					handler.sendEmptyMessageDelayed(
							50013,
							3000);
				}

				// 调整图标的位置
				setArrowHeight();
				break;
			case 8:
				if (isGetAear) {
					Intent intent = new Intent(getActivity(),
							CM_Mode_N1.class);
					// The from-mode must be read before it is overwritten with 18 two lines below.
					if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 6) {
						intent.putExtra("lastAction", "searchAction");
					}
					intent.putExtra("poiName", title_bottom_lbl.getText().toString());
					HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 18;
					HPDefine.HPWPoint cPoint = new HPDefine.HPWPoint();
					// The centre is read in coordinate mode 2 and passed as pointX and pointY.
					mMapView.getCenter(2, cPoint);
					intent.putExtra("pointX", cPoint.getX());
					intent.putExtra("pointY", cPoint.getY());
					HFModesManager.createMode(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
				}
				break;
			// 查看详情
		case 9:
		case 28: {
				Intent intent = getIntent();
				if (intent != null) {
					CldNearByentity cldNearByentity = (CldNearByentity) intent
							.getSerializableExtra("CldNearByentity");
					boolean isHotelOrFood = false;
					if (cldNearByentity != null) {
						isHotelOrFood = true;
						// The entity is ignored when its name no longer matches the shown label,
						// and the S6 detail view is used instead.
						if (title_bottom_lbl != null
								&& !title_bottom_lbl.getText().toString()
										.equals(cldNearByentity.getName())) {
							// 热点下一个，动态上传后，热点解析不同步的适合情况。
							isHotelOrFood = false;
						}
					}
					if (cldNearByentity != null && isHotelOrFood) {
						final int type = HMITypeCode.getType(cldNearByentity
								.getTypeCode());

						switch (type) {
						// 饭店
						case 101: {
						    
							// Without network nothing happens for this type, and no fallback to S6
							// is made.
							if(!HMIModeUtils.isPromptNoNet())
							new Thread(new Runnable() {
								public void run() {
									// The detail lookup runs off the UI thread. The result is
									// handled on the UI thread only while the fragment still has
									// an activity.
									final  CldNearBean bean = CldSapBD
											.getInstance()
											.getNearPoiDetails(
													cldNearByentity.getKuid(),
													type, 1, "", "");
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														if (bean != null) {
															Intent intent = new Intent(
																	getContext(),
																	CM_Mode_H3.class);
															// The distance is taken from the list entity and put
															// on the fetched detail bean.
															bean.setDistance(cldNearByentity.getDistance());
															intent.putExtra("hotel",
																	bean);
															HFModesManager
																	.createMode(intent);
														} else {
															jumpToS6();
														}
													}
												});
									}

								}
							}).start();
						}
							
							break;
						// 饮食
						case 102: {
							if(!HMIModeUtils.isPromptNoNet())
							new Thread(new Runnable() {
								public void run() {
									final  CldNearBean bean = CldSapBD
											.getInstance()
											.getNearPoiDetails(
													cldNearByentity.getKuid(),
													type, 1, "", "");
									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														if (bean != null) {
															Intent intent = new Intent(
																	getContext(),
																	CM_Mode_H4.class);
															bean.setDistance(cldNearByentity.getDistance());
															intent.putExtra("hotel",
																	bean);
															HFModesManager
																	.createMode(intent);
														} else {
															jumpToS6();
														}
													}
												});
									}

								}
							}).start();
						}
							
							break;
						default:
							jumpToS6();
							break;

					}
					}else{
						jumpToS6();
					}
					
				
				}

			}
			break;
			// 选定当前点
			case 10:
				// From-mode 30 stores the map centre and label as the route position. 34 is
				// switched to 35 before returning to M2.
				if (isGetAear && !istranslate) {
					hmiGvp.currentPoiName = "";
					if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 30) {
						HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
						mMapView.getCenter(2, wPoint);
						String poiName = title_bottom_lbl.getText().toString();
						if (hmiGvp.currentRPPosition == null) {
							hmiGvp.currentRPPosition = new HPRoutePlanAPI.HPRPPosition();
						}
						hmiGvp.currentRPPosition.setPoint(wPoint);
						hmiGvp.currentRPPosition.setName(poiName);
						HFModesManager.returnToMode("M1");
					} else if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 34) {
						HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE = 35;
						hmiGvp.currentPoiName = title_bottom_lbl.getText().toString();
						HFModesManager.returnToMode("M2");
					} else if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 2) {
						CldCustomDialogUtil.showDialog(getActivity(), 16,
								CM_Mode_B1.this);
					}
				}
				// From-mode 40 plans a route from the current point as a start point, like id 12.
				if (HMIModeUtils.HMIMODEACTIONId.ACTION_CURRENT_FROMMODE == 40) {
					operateType = 1;
					getPoiNameAndPlanRoute();
				} else {
					Toast.makeText(getActivity(), getString(R.string.getdatestring), Toast.LENGTH_SHORT).show();
				}
				break;
			// 右上侧更多选项
			case 11:
			case 13:
			case 17:
				displayMore(sender.getId());
				break;
				
			// 此处出发
			case 12:
				operateType = 1;
				getPoiNameAndPlanRoute();// 获取名称添加逻辑
				break;
			// 去这里去
			case 14:
                
			case 18:
				// With a planned route the user confirms re-planning first. operateType 0 is set
				// before that dialog, and 1 is set for start-here.
				boolean isRoutede = HMIMapSurround.isPlanedRoute(sysEnv);
				if (isRoutede) {
					operateType = 0;
					CldCustomDialogUtil.showDialog(getActivity(),
							31, CM_Mode_B1.this);// 是否要重新规划路线
				} else {
                   	reTurnToA();
				}
				break;

			case 15:
			case 19:
				// 收藏
				saveCurrentPoi();
				break;
			// 选择途经点
			case 16:
				// Dialog 15 is used when via points already exist, and 16 when there are none.
				int via_point_count = routePlanAPI.getPassedCount();
				if (via_point_count > 0) {
					CldCustomDialogUtil.showDialog(getActivity(),
							15, CM_Mode_B1.this);
				} else if (via_point_count <= 0) {
					CldCustomDialogUtil.showDialog(getActivity(),
							16,
							CM_Mode_B1.this);
				}
				break;
			case 20:
			case 25:
				int condition = hmiGvp.position;
				HFImageWidget img_map = (HFImageWidget) HMIModeUtils
						.findWidgetById(CM_Mode_B1.this,
								25);
					// 2D-3D状态切换
					if (condition == -1) {
						CM_Mode_M2.CurrentCategory = "";
						hmiGvp.fromModeName = "";
						HFModesManager.returnToMode("A1");
						
					} else if ((condition >= 0)) {
						// Only view modes 0 and 1 are toggled. The new mode is stored in
						// initializationBeansKey and the icon is swapped to match.
						int mode = mMapView.getViewMode();
						if (mode == 0) {
							mMapView.setViewMode(1);
							initializationBeansKey.setCurrentViewMode(1);
							HMIModeUtils.setWidgetDrawable(img_map, 40850);
						} else if (mode == 1) {
							mMapView.setViewMode(0);
						    HMIModeUtils.setWidgetDrawable(img_map, 40840);
							initializationBeansKey.setCurrentViewMode(0);
						}
					mMapWidget.update(true);
					}
				break;
			// 点击事件进入路况详情
			case 33:
				getRoadEventOrReportDetail(currentCldEventInfor.Source);
				break;

			// 地图离线加载
			case 36:
				System.out.println("WIDGET_ID_LBL_OFFLINELOADWIDGET_ID_LBL_OFFLINELOAD");
				loadMap();
				break;
			// 取消离线加载界面
			case 37:
				layOfflineMaps.setVisible(false);
				// The A1 flag is cleared together with the layer.
				CM_Mode_A1.isDisplayOffline =  false;
				break;
				// 一键呼叫
			case 38:
				CldAKeyCall.onAkeyCallClicked(
						getContext(), CM_Mode_B1.this, CM_Mode_B1.this);
				break;
			default:
				break;
			}
		}
	}
    
	
}
