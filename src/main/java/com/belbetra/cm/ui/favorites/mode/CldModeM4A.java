/*
 * Shows the user's favorite places and favorite routes in one expandable list, with two tab
 * buttons that switch between them and slide a page-indicator image under the chosen tab. The
 * isRoute flag is shared state: it decides which list the adapter reads, which label text is
 * drawn, and which branch a row click takes. Places load in one background task; routes load in
 * chained pages of mPageCount, and a load id discards pages from an older load. Tapping a row
 * starts route planning, either to one place or along a saved route with its start, destination
 * and pass points. Route-planning messages then show toasts or close the progress and enter
 * navigation.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeM4A extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    private HFButtonWidget btnPoint;
    private HFButtonWidget btnline;
    private HMListPointAdapter listPointAdapter;
    private HFLabelWidget lblNoneHistory;
    private HFExpandableListWidget listpointCircum;

    private HMIONCtrlClickListener mClickListener;
    //页面动画
    private TranslateAnimation switchAnim;
    private TranslateAnimation switchBackAnim;

    /**
     * Widget ids passed to bindControl and initControl; the click listener's switch matches on
     * these same values.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_POINT = 2;
    private final int WODGET_ID_LAYLIST = 3;
    private final int WODGET_ID_LIST_POINT = 4;
    private final int WIDGET_ID_BTNLINE = 5;
    private final int WIDGET_ID_IMAPAGE = 6;
    /**
     * When true the routes tab is active, so mRouteList backs the list; when false, poiInfos does.
     */
    private boolean isRoute = false;
    private List<FavoritePoiInfo> poiInfos = new ArrayList<FavoritePoiInfo>();
    private List<FavoriteRouteInfo> mRouteList = new ArrayList<FavoriteRouteInfo>();
    private List<FavoriteRouteInfo> routeList = null;
    /**
     * Page size for the route load: each MyAsyncTask copies at most this many routes, and only a
     * full page starts the next task.
     */
    private int mPageCount = 20;
    /**
     * Counts route loads started from the routes tab; a page from an older load is ignored.
     */
    private int mRouteLoadId = 0;
    /**
     * 0 while the places tab is shown, 1 for routes; each tab handler acts only when the other tab
     * is active, so pressing the current tab again does nothing.
     */
    private int curLay = 0;

    /**
     * initLayers must run before initControls, because it creates mClickListener, and initControls
     * hands that field to every control it binds; otherwise the controls would get null.
     */
    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);// 初始化通用的顶部

        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        bindControl(WIDGET_ID_IMAPAGE, "imgPage", null, true, true);
        listPointAdapter = new HMListPointAdapter();
        // The adapter reads isRoute on every call, so one list widget serves both tabs.
        listpointCircum = (HFExpandableListWidget)CldModeUtils.initListView(WODGET_ID_LIST_POINT, this, "ListHistory", listPointAdapter, null);
        listpointCircum.setAdapter(listPointAdapter);
        btnPoint = (HFButtonWidget)CldModeUtils.initControl(WIDGET_ID_BTN_POINT, this, "btnPoint", mClickListener);
        // The screen opens on the places tab, which matches the defaults curLay 0 and isRoute
        // false.
        btnPoint.setSelected(true);
        btnline = (HFButtonWidget)CldModeUtils.initControl(WIDGET_ID_BTNLINE, this, "btnLine", mClickListener);
        lblNoneHistory = getLabel("lblNoneHistory");
        initdata();

        // The indicator image slides right by one point-button width over 200 ms, and setFillAfter
        // keeps it at the end position; switchBackAnim reverses the move.
        float offsetX = getButton(WIDGET_ID_BTN_POINT).getBound().getWidth();
        switchAnim = new TranslateAnimation(0, offsetX, 0, 0);
        switchAnim.setDuration(200);
        switchAnim.setFillAfter(true);
        switchBackAnim = new TranslateAnimation(offsetX, 0, 0, 0);
        switchBackAnim.setDuration(200);
        switchBackAnim.setFillAfter(true);

        listpointCircum.setOnGroupClickListener(new onclickGroupListener());
        return false;
    }

    private void initdata() {
        getAdressList();
    }

    /**
     * The background result only decides whether to refresh: onPostExecute fetches the list again
     * on the UI thread and assigns that copy to poiInfos before redrawing.
     */
    private void getAdressList() {
        new AsyncTask<Void, Integer, List<FavoritePoiInfo>>() {
            @Override
            protected List<FavoritePoiInfo> doInBackground(Void... arg0) {
                return FavoriteManager.getInstance().getAllFavPois();
            }

            protected void onPostExecute(List<FavoritePoiInfo> result) {
                super.onPostExecute(result);
                if (null != result) {
                    poiInfos = FavoriteManager.getInstance().getAllFavPois();
                    listpointCircum.notifyDataChanged();
                }
            };

        }.execute();
    }

    protected boolean initLayers() {
        mClickListener = new HMIONCtrlClickListener();
        return false;
    }

    @Override
    protected boolean onReEnter() {
        return super.onReEnter();
    }

    @Override
    public void onDestroy() {
        // Requests an automatic address sync before the base class tears the fragment down.
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
        super.onDestroy();
    }

    private class onclickGroupListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        /**
         * index is the clicked group position, so isRoute must still match the list the adapter
         * drew; it indexes mRouteList on the routes tab and poiInfos otherwise.
         */
        public void OnClick(HFBaseWidget widget, HFLayerWidget param2, int index) {
            if (isRoute) {
                ArrayList<HPRoutePlanAPI.HPRPPosition> listPos = new ArrayList<HPRoutePlanAPI.HPRPPosition>();// 中间点
                HPRoutePlanAPI.HPRPPosition start = new HPRoutePlanAPI.HPRPPosition();
                HPRoutePlanAPI.HPRPPosition destination = new HPRoutePlanAPI.HPRPPosition();
                CoordinatePoint point;
                point = mRouteList.get(index).start;
                if (null != point) {
                    start.uiName = point.name;
                    HPDefine.HPWPoint mstart = new HPDefine.HPWPoint();
                    // The double coordinates are cast to long, which drops any fraction toward
                    // zero, so 113.9 becomes 113.
                    mstart.x = (long)point.location.longitude;
                    mstart.y = (long)point.location.latitude;
                    start.setPoint(mstart);
                }
                // If the saved route has no start or destination, that position keeps its newly
                // built state with no name or point.
                point = mRouteList.get(index).destination;
                if (null != point) {
                    HPDefine.HPWPoint mstart = new HPDefine.HPWPoint();
                    mstart.x = (long)point.location.longitude;
                    mstart.y = (long)point.location.latitude;
                    destination.uiName = point.name;
                    destination.setPoint(mstart);
                }
                // Pass points become intermediate waypoints in their saved order, each with its
                // own point and display name.
                if (null != mRouteList.get(index).passPoints) {
                    for (int i = 0; i < mRouteList.get(index).passPoints.size(); i++) {
                        HPRoutePlanAPI.HPRPPosition pass = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint mstart = new HPDefine.HPWPoint();
                        mstart.x = (long)mRouteList.get(index).passPoints.get(i).location.longitude;
                        mstart.y = (long)mRouteList.get(index).passPoints.get(i).location.latitude;
                        pass.setPoint(mstart);
                        pass.uiName = mRouteList.get(index).passPoints.get(i).name;
                        listPos.add(pass);
                    }
                }
                CldDriveRouteUtil.calRoute(start, destination, listPos);
                // Records, for statistics, how the start and end of this route were chosen; both
                // branches write the same four values.
                CldNvStatistics.mRoute.StartPOIType = 0;
                CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
                CldNvStatistics.mRoute.EndPOIType = 0;
                CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
            }else {
                FavoritePoiInfo item = poiInfos.get(index);
                HPRoutePlanAPI.HPRPPosition position = new HPRoutePlanAPI.HPRPPosition();
                HPDefine.HPWPoint mwPoint = new HPDefine.HPWPoint();
                // With no location, the point keeps its newly built coordinates, but the name is
                // still set and planning still starts.
                if (item.location != null)
                {
                    mwPoint.x = (long)item.location.longitude;
                    mwPoint.y = (long)item.location.latitude;
                }
                position.uiName = item.name;
                position.setPoint(mwPoint);
                // Only the destination is given here, unlike the route branch, which passes start,
                // destination and waypoints.
                CldDriveRouteUtil.calRoute(position);
                CldNvStatistics.mRoute.StartPOIType = 0;
                CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
                CldNvStatistics.mRoute.EndPOIType = 0;
                CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
            }
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            // 通用处理
            if (CldModeUtils.onCommClickLandHandler(CldModeM4A.this, widget.getId(),
                    CldNvBaseEnv.getHpSysEnv(), getResources(), getApplication()))
                return;

            switch (widget.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_POINT: {
                    if (curLay == 1) {
                        ImageView imageView = (ImageView)getImage(WIDGET_ID_IMAPAGE).getObject();
                        imageView.startAnimation(switchBackAnim);
                        curLay = 0;
                        btnPoint.setSelected(true);
                        btnline.setSelected(false);
                        isRoute = false;
                        // The old list is cleared first so rows from the other tab are not drawn
                        // from stale data while the reload runs.
                        if (poiInfos != null)
                            poiInfos.clear();
                        if (FavoriteManager.getInstance().getAllFavPoisCount() > 0)
                        {
                            // The load is asynchronous, so the notify below redraws the empty
                            // list; the task's onPostExecute redraws again once places arrive.
                            getAdressList();
                            listpointCircum.setVisible(true);
                            lblNoneHistory.setVisible(false);
                            listpointCircum.notifyDataChanged();
                        } else
                        {
                            lblNoneHistory.setVisible(true);
                            lblNoneHistory.setText(getString(R.string.no_adress));
                            listpointCircum.setVisible(false);
                        }
                    }
                    break;
                }
                case WIDGET_ID_BTNLINE: {
                    if (curLay == 0) {
                        ImageView imageView = (ImageView)getImage(WIDGET_ID_IMAPAGE).getObject();
                        imageView.startAnimation(switchAnim);
                        curLay = 1;
                        btnPoint.setSelected(false);
                        btnline.setSelected(true);
                        isRoute = true;
                        if (mRouteList != null)
                            mRouteList.clear();
                        if (FavoriteRouteManager.getInstance().getRouteList().size() > 0)
                        {
                            // The id must be incremented before the task is built, because
                            // MyAsyncTask copies mRouteLoadId when it is created. For example,
                            // switching routes, places, routes gives loads 1 and 2; a late page
                            // from load 1 sees 1 != 2, adds nothing and ends its chain.
                            mRouteLoadId++;
                            // The first page runs on AsyncTask's default executor, while later
                            // pages use THREAD_POOL_EXECUTOR.
                            new MyAsyncTask(0).execute();
                            lblNoneHistory.setVisible(false);
                            listpointCircum.setVisible(true);
                            listpointCircum.notifyDataChanged();
                        } else
                        {
                            lblNoneHistory.setVisible(true);
                            lblNoneHistory.setText(getString(R.string.no_route));
                            listpointCircum.setVisible(false);
                        }
                    }
                    break;
                }
            }
        }

    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // Message codes from route planning and list refresh; any other code is ignored.
            switch (msg.what) {
                // 算路开始
                case 2021:
                    CldUiRouteUtil.showCalStartToast(CldModeM4A.this);
                    break;
                // 关闭进度并进入导航
                case 2022:
                	// The progress dialog is closed before navigation mode is entered.
                	CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                // 算路失败
                case 2023:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                // 列表数据刷新
                case 2249:
                    listpointCircum.notifyDataChanged();
                    break;
            }
        }

    }

    @Override
    public void onCancel() {
        // Called when the user cancels the progress dialog; it stops the route plan in progress.
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Rows are flat groups with no children; each row layout is filled on demand from the active
     * list.
     */
    private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public int getGroupCount() {
            if (isRoute)
                return mRouteList.size();
            else
                return poiInfos.size();
        }

        public int getChildCount(int gIndex) {
            return 0;
        }

        public View getGroupData(int index, View srcView) {
            int id = index;
            HFLayerWidget content = (HFLayerWidget)srcView;
            // srcView must be a layer holding labels with these names, since the widgets are
            // looked up by name and used without null checks.
            HFLabelWidget lblHistory = (HFLabelWidget)content.findWidgetByName("lblHistory");
            HFLabelWidget lblCollect = (HFLabelWidget)content.findWidgetByName("lblCollect1");
            HFLabelWidget lblLocation = (HFLabelWidget)content.findWidgetByName("lblArea");
            if (isRoute)
            {
                lblLocation.setVisible(false);
                lblCollect.setVisible(false);
                lblHistory.setVisible(true);
                // The empty-list label is updated on each row draw, from the manager's route count
                // or the size of poiInfos.
                if (FavoriteRouteManager.getInstance().getRouteList().size() > 0)
                {
                    lblNoneHistory.setVisible(false);
                } else
                {
                    lblNoneHistory.setVisible(true);
                    lblNoneHistory.setText(getString(R.string.no_route));
                }
                if (null != mRouteList)
                {
                    lblHistory.setText(mRouteList.get(id).routeName);
                }
            } else {
                if (poiInfos.size() > 0)
                    lblNoneHistory.setVisible(false);
                else {
                    lblNoneHistory.setVisible(true);
                    lblNoneHistory.setText(getString(R.string.no_adress));
                }
                btnPoint.setSelected(true);
                FavoritePoiInfo item = poiInfos.get(id);
                if (item != null) {
                    String fullAddress = item.address;
                    // TextUtils.isEmpty is true for null or "", so an address-less place shows
                    // only its display name; otherwise the name and the address fill two separate
                    // labels.
                    if (TextUtils.isEmpty(fullAddress)) {
                        lblHistory.setVisible(true);
                        lblHistory.setText(item.displayName);
                        lblCollect.setVisible(false);
                        lblLocation.setVisible(false);
                    } else {
                        lblHistory.setVisible(false);
                        lblCollect.setVisible(true);
                        lblLocation.setVisible(true);
                        lblLocation.setText(fullAddress);
                        lblCollect.setText(item.displayName);
                    }
                }
            }
            return srcView;
        }

        public View getChildData(int gIndex, int cIndex, View dataView) {
            return dataView;
        }

    }

    /**
     * Loads favorite routes one page at a time and appends each page to mRouteList, starting the
     * task for the next page from onPostExecute on the UI thread.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, List<FavoriteRouteInfo>> {
        private int mIndex = 0;
        /**
         * Captured when the task is built, which is how a page from an older load is recognised
         * later.
         */
        private final int mLoadId = mRouteLoadId;
        private List<FavoriteRouteInfo> routeList = null;

        public MyAsyncTask(int index) {
            this.mIndex = index;
        }

        @Override
        protected List<FavoriteRouteInfo> doInBackground(Void... arg0) {
            // routeList caches the manager's list across the chained pages of one load. It is set
            // back to null when the chain ends, so the next tab switch fetches it again.
            if (routeList == null)
                routeList = FavoriteRouteManager.getInstance().getRouteList();
            if (routeList == null)
                return null;
            int size = routeList.size();
            // An index at or past the end yields null, which onPostExecute treats as the end of
            // the chain.
            if (mIndex >= size)
                return null;
            List<FavoriteRouteInfo> routes = new ArrayList<FavoriteRouteInfo>();
            if (size > 0) {
                // Copies positions mIndex up to mIndex + mPageCount - 1, cut off at size; with 45
                // routes the pages cover 0–19, 20–39 and 40–44.
                for (int i = mIndex; i < mIndex + mPageCount && i < size; i++) {
                    routes.add(routeList.get(i));
                }
            }

            return routes;
        }

        @Override
        protected void onPostExecute(List<FavoriteRouteInfo> result) {
            super.onPostExecute(result);
            // A page from an older load is dropped without touching the list, and no further page
            // is started for it.
            if (mLoadId != mRouteLoadId)
                return;
            if (null != result) {
                mRouteList.addAll(result);
                listpointCircum.notifyDataChanged();
                // 满一页则继续加载下一页
                if (result.size() == mPageCount) {
                    MyAsyncTask next = new MyAsyncTask(mIndex + mPageCount);
                    // The next task receives the same list, so it does not fetch from the manager
                    // again.
                    next.routeList = routeList;
                    next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A short page is the last one; the cached list is cleared and dropped, so the
                    // next load fetches it again.
                    routeList.clear();
                    routeList = null;
                }
            } else {
                listpointCircum.notifyDataChanged();
                routeList.clear();
                routeList = null;
            }
        };
    }

    @Override
    protected String getModeName() {
        // The layout this mode loads its widgets from; names such as "btnPoint" and "ListHistory"
        // are looked up in it.
        return "M4.lay";
    }

}
