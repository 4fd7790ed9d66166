package com.belbetra.navicm.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldPoint;
import com.belbetra.navicm.appframe.HMIFavoritesUtils;
import com.belbetra.navicm.appframe.HMIMapSurround;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppBL;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldEventBean;
import com.belbetra.navicm.entity.CldEventDetailBean;
import com.belbetra.navicm.entity.CldNearByentity;
import com.belbetra.navicm.entity.CldNearListBean;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareTypeFactory;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.extended.Hotline_ap;
import com.belbetra.navicm.hotspot.HotSpot;
import com.belbetra.navicm.kclan.uc.KClanUCHelper;
import com.belbetra.navicm.share.CldUMengShare;
import com.belbetra.navicm.util.CldAKeyCall;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.util.CldMyNewsgroup;
import com.belbetra.navicm.util.CldMyRouteNews;
import com.belbetra.navicm.util.search.net.PoiEntity;
import com.belbetra.wifiap.ProtocalData;
import com.belbetra.wifiap.WifiApOp;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CM_Mode_B1 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId {

    private HMIModeUtils.HMIGlobalVars hmiGvp = null;

    private HFLabelWidget title_top_lbl;
    private HFLabelWidget title_bottom_lbl;
    private HFLabelWidget area_bottom_lbl;
    private ArrayList<HPRoutePlanAPI.HPRPPosition> navigationHistorys = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
    private ArrayList<PoiEntity> netPoiList;
    private ArrayList<CldMyNewsgroup.RouteNewsinfo> mywholeRoutenews = new ArrayList<CldMyNewsgroup.RouteNewsinfo>();
    public String currentKcode = "";
    private HPPOISearchAPI pPOISearchApi;
    HPRoutePlanAPI routePlanAPI;
    private int operateType = -1;
    //查询路况
    private int roadEventCount = 0;

    private GroupIndexData groupIndexData = null;//地址簿信息
    private List<CldNearByentity> nearList = null;
    protected String sharePoiName;
    protected String districtName;
    private HPSysEnv mSysEnv = null;
    private HFMapWidget mMapWidget = null;
    private HPMapView mMapView = null;

    public Timer timer = new Timer();
    TimerTask gpsGask = null;

    private List<HotSpot> listHotSpots;
    private CldEventDetailBean[] arrEvnetInfos = null;

    private boolean isHotClick = false;

    private HPDefine.HPWPoint mNearPoint = new HPDefine.HPWPoint();
    private HPDefine.HPWPoint mCurrentPonit = new HPDefine.HPWPoint();

    private int currentPosition = -2;

    CldAKeyCall cldAKeyCall = null;


    private UMSocialService mController;

    {
        // The instance initializer creates the social service for each fragment instance. The
        // share paths in dialog 72 pass it to CldUMengShare.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    }

    @Override
    public void onDialogItemClick(int dialogId, int indexId) {

        // dialogId picks which dialog answered, and indexId is the item chosen in it. Unknown
        // dialog ids fall through to default and do nothing.
        switch (dialogId) {
            case 70:
                if (0 == indexId) {
                    // Only the first entry of the whole news list is used. With an empty list no
                    // route is planned, but the choice below is still logged.
                    if (CldMyRouteNews.GetWholeNewsList().size() > 0) {
                        CldMyNewsgroup.RouteNewsinfo routeNewsinfo = (CldMyNewsgroup.RouteNewsinfo) CldMyRouteNews.GetWholeNewsList().get(0);
                        HPRoutePlanAPI.HPRPPosition mstarted = new HPRoutePlanAPI.HPRPPosition();
                        HPRoutePlanAPI.HPRPPosition mdestination = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        mstarted = HMIMapSurround.getCurrentNaviPosition();
                        // A destination is built only from a non-empty end-point name, so an
                        // unnamed entry plans nothing.
                        if (routeNewsinfo.EndPoint_name != null && routeNewsinfo.EndPoint_name.length() > 0) {
                            mdestination.setName(routeNewsinfo.EndPoint_name);
                            point.setX(routeNewsinfo.EndPoint_lx);
                            point.setY(routeNewsinfo.EndPoint_ly);
                            mdestination.setPoint(point);
                            int condition = HMIMapSurround.getRoutePlanContion(routeNewsinfo.NavigationMode);
                            HMIMapSurround.planRoute(this, mSysEnv, mstarted, null, mdestination, condition);
                        }

                    }
                }
                //统计用户选择
                HashMap<String, String> evtValuemap = new HashMap<>();
                // Every indexId other than 0 is logged as CANCEL, including dismissals.
                if (0 == indexId) {
                    evtValuemap.put("CMOK_NAVI_STATUS", "OK");
                } else {
                    evtValuemap.put("CMOK_NAVI_STATUS", "CANCEL");
                }

                NaviAppUtil.onUmengEvent("CMOK_MSG_NAVI", evtValuemap);

                break;

            case 66:
                if (indexId == 0) {
                    cldAKeyCall.CallToHDSC(this, getContext());
                }
                // The retry counter is reset whatever the user picked, not only on OK.
                CldAKeyCall.resetRetryFetchMsgNum();

                //统计用户给出的选择
                HashMap<String, String> evtVaonle = new HashMap<>();

                if (indexId == 0) {

                    evtVaonle.put("CMOK_DIA_STATUS", "OK");
                } else {
                    evtVaonle.put("CMOK_DIA_STATUS", "CANCEL");
                }
                NaviAppUtil.onUmengEvent("CMOK_DIA", evtVaonle);
                break;
            case 30:
                if (0 == indexId) {
                    HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
                    // This is the same mode-2 map center that onPause stores in mCurrentPonit.
                    mMapView.getCenter(2, wPoint);
                    HMIFavoritesUtils.renamePoiCollected(title_bottom_lbl.getText().toString(),
                            this, wPoint);
                }
                break;
            case 31:
                if (indexId == 0) {
                    // operateType is stored before the call. Dialog 0's handler later passes this
                    // field to planRoute.
                    operateType = 0;
                    getPoiNameAndPlanRoute();
                } else if (indexId == 1) {
                    reTurnToA();
                }
                break;
            case 0:
                // Item 4 does nothing. Every other index is mapped to a route condition by
                // getRoutePlanContion.
                if (indexId != 4) {
                    boolean hasName = currentPoiHaveName();
                    String titleName = title_bottom_lbl.getText().toString();
                    int mCondition = HMIMapSurround.getRoutePlanContion(indexId);
                    // A named POI is planned straight away with the title text. An unnamed one is
                    // looked up first with the same condition.
                    if (hasName) {
                        planRoute(operateType, titleName, mCondition);
                    } else {
                        getPoiInfor(null, 2, mCondition);
                    }
                }
                break;
            case 15:
            case 16:
                // operateType becomes 2 for both dialogs and for any choice, even when no route is
                // planned.
                operateType = 2;
                if (indexId == 0) {
                    getPoiNameAndPlanRoute();
                }
                break;
            case 53:
                // indexId must fall inside listHotSpots. For example, with 3 hot spots, indexes 0
                // to 2 are shown and 3 is ignored.
                if (null != listHotSpots
                        && listHotSpots.size() > 0
                        && listHotSpots.size() - 1 >= indexId) {
                    HotSpot hotSpot = listHotSpots.get(indexId);
                    showHotSpot(hotSpot, true);
                }
                break;

            case 72:
                // When the Wi-Fi AP is connected there is one extra leading item. Here index 0
                // opens dialog 79, and indexes 1 to 3 match indexes 0 to 2 of the branch below.
                if (WifiApOp.isConnected()) {
                    if (indexId == 0) {
                        CldCustomDialogUtil.showDialog(getActivity(), 79, this);
                    } else if (indexId == 1) {
                        if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
                            //已登录
                            Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        } else {
                            //未登录，进入登录注册页面
                            Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            // The login page receives the current mode's name, so it can come back
                            // here after registering.
                            intent.putExtra("shareModeM481", getCurrentMode().getName());
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        }

                    } else if (indexId == 2) {
                        // With no network the whole handler returns, and no share screen opens.
                        if (HMIModeUtils.isPromptNoNet()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
                        intent.putExtra("M46_POINAME", sharePoiName);
                        intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
                        HFModesManager.createMode(intent, 0);
                    } else if (indexId == 3) {
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                    }
                } else {
                    if (indexId == 0) {
                        if (KClanUCHelper.getInstance(getApplication()).isUserLogined()) {
                            //已登录
                            Intent intent = new Intent(getActivity(), CM_Mode_M481.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            // After a hot-spot click, sharePoiName wins even when the title label
                            // has text. Only this branch checks isHotClick.
                            if (!TextUtils.isEmpty(poiName) && !isHotClick) {
                                sharePos.setPosName(poiName);
                            } else {
                                sharePos.setPosName(sharePoiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        } else {
                            //未登录，进入登录注册页面
                            Intent intent = new Intent(getActivity(), CM_Mode_M23.class);
                            CldSharePosBean sharePos = (CldSharePosBean) CldShareTypeFactory.createObject(1);
                            Bundle bundle = new Bundle();
                            String poiName = title_top_lbl.getText().toString();
                            if (!TextUtils.isEmpty(poiName)) {
                                sharePos.setPosName(poiName);
                            }
                            sharePos.setkCode(HMIModeUtils.getCurrentKcode(this));
                            String areaName = area_bottom_lbl.getText().toString();
                            if (!TextUtils.isEmpty(areaName)) {
                                sharePos.setAreaName(areaName);
                            } else {
                                sharePos.setAreaName(this.districtName);
                            }
                            // This branch passes the literal "b1" as the return mode, not
                            // getCurrentMode().getName().
                            intent.putExtra("shareModeM481", "b1");
                            bundle.putSerializable("sharePos", sharePos);
                            intent.putExtras(bundle);
                            HFModesManager.createMode(intent, 0);
                        }

                    } else if (indexId == 1) {
                        if (HMIModeUtils.isPromptNoNet()) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), CM_Mode_M46.class);
                        intent.putExtra("M46_POINAME", sharePoiName);
                        intent.putExtra("M46_KCODE", HMIModeUtils.getCurrentKcode(this));
                        HFModesManager.createMode(intent, 0);
                    } else if (indexId == 2) {
                        new CldUMengShare(getActivity(), mController, sharePoiName, HMIModeUtils.getCurrentKcode(this), districtName, null);
                    }
                }
                break;
            case 79:
                // Item 4 goes back to dialog 72. Items 0 to 3 are sent as selType 1 to 4.
                if (indexId == 4) {
                    CldCustomDialogUtil.showDialog(getActivity(), 72, this);
                } else {
                    sendConnectedMessage(indexId + 1);
                }
                break;
            default:
                break;
        }
    }

    private void sendConnectedMessage(int selType) {
        ProtocalData.ApPoiInfo poi = new ProtocalData.ApPoiInfo();
        poi.name = this.sharePoiName;
        // All spaces are removed from the kcode before sending. For example, "AB 12 CD" is sent as
        // "AB12CD".
        poi.kcode = HMIModeUtils.getCurrentKcode(this).replaceAll(" ", "");
        poi.addr = this.districtName;
        poi.selType = selType;
        Hotline_ap.getInstance().sendConnectedMessage(poi,getActivity());
    }


    /**
     * Returns to mode A1 with the cursor point as the new start. The mode-2 center is read before
     * setCursorMode(0), and the map is recentred on it. The start is then set, the old route
     * cleared and the params saved, in that order, before leaving.
     */
    private void reTurnToA() {
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mMapView.setCursorMode(0);
        mMapView.setCenter(0, wPoint);
        mMapWidget.update(true);

        NaviAppBL.setStartPos();
        routePlanAPI.setStarted(wPoint,null);
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();
        HFModesManager.returnToMode("A1");
    }

    /**
     * Refreshes the GPS panel. It works only when "imgSatellite" is found. getGPSdate is read by
     * index: 0 is the satellites label, 1 is the time label, 2 is the speed label, and 3 must be
     * an Integer drawable id. Each call ends with startTask, so while the panel exists it redraws
     * about once a second.
     */
    public void displayGPS() {
        System.out.println("displayGPSdisplayGPS");
        HFImageWidget imgiconwx = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgSatellite");
        if (imgiconwx != null) {
            HFLabelWidget lblgpstime = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblGPS");
            HFLabelWidget lblsd = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSpeed");
            HFLabelWidget lblwxs = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblSatellitesNumber");
            HFLabelWidget lblcb = (HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblLogoLocation");
            currentKcode = HMIModeUtils.getCurrentKcode(this);
            HFImageWidget imgcb = (HFImageWidget) HMIModeUtils.findWidgetByName(this, "imgLogoLocation");
            if (imgcb != null) {
                HMIModeUtils.setWidgetDrawable(imgcb, 41120);
            }
            if (currentKcode != null && currentKcode.length() > 0 && lblcb != null) {
                lblcb.setText("光标位置：" + currentKcode);
            }
            Object[] gpsDates = HMIModeUtils.getGPSdate();
            lblsd.setText(gpsDates[2].toString());
            lblwxs.setText(gpsDates[0].toString());
            lblgpstime.setText(gpsDates[1].toString());
            String lblsdStr = lblsd.getText().toString();
            System.out.println("lblsdStrlblsdStr----" + lblsdStr);
            lblwxs.setVisible(true);
            HMIModeUtils.setWidgetDrawable(imgiconwx, (Integer) gpsDates[3]);
            startTask();

        }
    }

    /**
     * The Timer thread posts here, so displayGPS touches widgets on the looper of the thread that
     * created the fragment and never on the timer thread.
     */
    public Handler handlerGps = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                displayGPS();
                System.out.println("handlerhandler what");
            }
        }
    };


    /**
     * The thousands digit of position picks the source of the count. For example, 2005 / 1000 = 2
     * reads the address book. Java integer division makes -1 and 0 to 999 give 0, so they fall to
     * the default search count, as does anything from 9000 up.
     */
    private int getPoiTatal() {
        int result = 0;
        if (hmiGvp.position / 1000 == 1) {
            Intent netIntent = getIntent();
            if (netIntent != null) {
                CldNearListBean cldNearListBean = (CldNearListBean) netIntent.getSerializableExtra("nearListBean");
                nearList = cldNearListBean.getNearList();
                result = nearList.size();
            }
        } else if (hmiGvp.position / 1000 == 2) {
            Intent intent = getIntent();
            groupIndexData = (GroupIndexData) intent.getSerializableExtra("addressDate");
            result = groupIndexData.getAddressList().size();
        } else if (hmiGvp.position / 1000 == 3) {
            // History is reloaded with an empty filter before it is counted.
            searchnavigationHistorys("");
            result = navigationHistorys.size();
        } else if (hmiGvp.position / 1000 == 4) {
            result = pPOISearchApi.getResultNum(7);
        } else if (hmiGvp.position / 1000 == 5) {
            Intent pIntent = getIntent();
            if (pIntent != null) {
                netPoiList = pIntent.getParcelableArrayListExtra("netPoiList");
            }
            if (netPoiList != null && netPoiList.size() > 0) {
                result = netPoiList.size();
            }
        } else if (hmiGvp.position / 1000 == 6) {
            Intent it = getIntent();
            CldEventBean cldEventBean = (CldEventBean) it.getSerializableExtra("eventInfor");
            System.out.println("getPoiTatal--hmiGvp.position--" + hmiGvp.position);
            // The count comes from getRoadEventCount, not from the array length. Both must be
            // positive. Otherwise the result stays 0 and arrEvnetInfos keeps its old value.
            if (cldEventBean != null && cldEventBean.getCldEventDetails() != null
                    && cldEventBean.getCldEventDetails().length > 0 && cldEventBean.getRoadEventCount() > 0) {
                System.out.println("CM_Mode_B1 --cldEventBean.getCldEventDetails()---" + cldEventBean.getCldEventDetails().toString());
                result = cldEventBean.getRoadEventCount();
                roadEventCount = result;
                arrEvnetInfos = cldEventBean.getCldEventDetails();
            }
        } else if (hmiGvp.position / 1000 == 7) { //我的路线新鲜事
            mywholeRoutenews = (ArrayList<CldMyNewsgroup.RouteNewsinfo>) CldMyRouteNews.GetWholeNewsList();
            if (mywholeRoutenews != null && mywholeRoutenews.size() > 0) {
                result = mywholeRoutenews.size();
            }
        } else if (hmiGvp.position / 1000 == 8) {
            // Source 8 always reports exactly one item.
            result = 1;
        } else {
            result = pPOISearchApi.getResultNum(1);
        }
        return result;
    }


    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPauseonPause");
        // The stored near point is kept if either coordinate is positive. Otherwise the mode-0 map
        // center is saved instead.
        if (hmiGvp.nearPoint != null && (hmiGvp.nearPoint.getX() > 0 || hmiGvp.nearPoint.getY() > 0)) {
            mNearPoint.setX(hmiGvp.nearPoint.getX());
            mNearPoint.setY(hmiGvp.nearPoint.getY());
        } else {
            HPDefine.HPWPoint wPoint_ = new HPDefine.HPWPoint();
            mMapView.getCenter(0, wPoint_);
            mNearPoint.setX(wPoint_.getX());
            mNearPoint.setY(wPoint_.getY());
        }
        HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
        mMapView.getCenter(2, wPoint);
        mCurrentPonit.setX(wPoint.getX());
        mCurrentPonit.setY(wPoint.getY());
        // Pending 50012 messages are dropped only when position is -1.
        if (hmiGvp.position == -1) {
            handler.removeMessages(50012);
        }
        // Records the position at pause time. The initial -2 is distinct from the -1 tested above.
        currentPosition = hmiGvp.position;
        // Stops the GPS refresh loop while the fragment is paused.
        cancelTask();
    }


    /**
     * 动画重排widget布局
     */
    private void animationReLayout() {
        HFLayerWidget newLayout11 = new HFLayerWidget(getContext());//初始化布局对象
        HFLayerWidget newLayout111 = new HFLayerWidget(getContext());
        HFLayerWidget layjsz11 = findLayerByName("layjsz11");
        HFLayerWidget layjsz111 = findLayerByName("layjsz111");
        // The index is read before removal, so the wrapper goes back into the same slot.
        int index11 = this.getLayerWidgetIndexFromDisplay("layjsz11");
        if (layjsz11 != null && layjsz111 != null) {
            newLayout11.setBound(layjsz11.getBound());
            this.removeLayerWidgetFromDisplay(layjsz11);
            newLayout11.addView(layjsz11);
            // Only width and height are copied into this bound, so the wrapper, which holds the
            // old bound, now places the child.
            HFWidgetBound bound1 = new HFWidgetBound();
            bound1.setWidth(layjsz11.getBound().getWidth());
            bound1.setHeight(layjsz11.getBound().getHeight());
            layjsz11.setBound(bound1);
            this.addLayerWidget2Display(newLayout11, index11);
            // This is read after newLayout11 has taken layjsz11's slot, so layjsz111's index is
            // unchanged by the first swap.
            int index111 = this.getLayerWidgetIndexFromDisplay("layjsz111");
            newLayout111.setBound(layjsz111.getBound());
            this.removeLayerWidgetFromDisplay(layjsz111);
            newLayout111.addView(layjsz111);
            HFWidgetBound bound2 = new HFWidgetBound();
            bound2.setHeight(layjsz111.getBound().getHeight());
            bound2.setWidth(layjsz111.getBound().getWidth());
            layjsz111.setBound(bound2);
            this.addLayerWidget2Display(newLayout111, index111);
        }
    }

    public void cancelTask() {
        if (gpsGask != null) {
            gpsGask.cancel();
            gpsGask = null;
        }
    }

    public void startTask() {
        // Any pending task is cancelled first, so only one refresh is ever scheduled by this
        // fragment.
        cancelTask();
        gpsGask = new TimerTask() {
            @Override
            public void run() {
                System.out.println("startTaskstartTask");
                // Any queued 100 message is dropped before sending, so at most one refresh waits
                // in the handler.
                handlerGps.removeMessages(100);
                handlerGps.sendEmptyMessage(100);
            }
        };
        timer = new Timer();
        // This is a one-shot run after 1000 ms. The loop continues only because displayGPS calls
        // startTask again.
        timer.schedule(gpsGask, 1000);
    }

    @Override
    protected boolean onUpdate() {
        mMapWidget.update(true);
        mMapWidget.update(true);
        return true;
    }


    /**
     * Returns {event name, road name, start point}. Either string is "" when its description is
     * missing. The road name is resolved only when DistDesc is non-empty, and DistDesc is parsed
     * as an int id.
     */
    private Object[] getRoadTitle(CldEventInfo cldEventInfo) {
        Object[] roadTitles = new Object[3];
        String eventName = "";
        String roadName = "";
        CldPoint start = cldEventInfo.Start;
        CldEventDesc eventDesc = cldEventInfo.eventDesc;
        if (eventDesc != null) {
            eventName = eventDesc.EventDesc;
            if (eventDesc.DistDesc != null && eventDesc.DistDesc.length() > 0) {
                String eventRoadId = eventDesc.DistDesc;
                String eventRoadName = eventDesc.RoadDesc;
                roadName = HMIModeUtils.getRoadName(NaviAppUtil.parseInt(eventRoadId), eventRoadName, false);
            }
        }
        roadTitles[0] = eventName;
        roadTitles[1] = roadName;
        roadTitles[2] = start;
        return roadTitles;
    }

}
