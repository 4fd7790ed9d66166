/*
 * Runs one keyword POI search by starting network sources, or a local search when there is no
 * connection, and hands one merged, sorted result list to a caller's onSearchCallback. search or
 * reSearch resets the shared state and starts the sources; their results come back through
 * SearchedFinishedListener, which posts a finish message to MultiCallBackHandler. The handler
 * sorts and de-duplicates the results, reorders them with filterList and calls the callback. A
 * 15-second timeout message on the same handler either finishes with the results so far or falls
 * back to the local search. A separate cross-road lookup fills a list of CrossRoadBean through the
 * platform POI API.
 */
package com.belbetra.cm.navi.api.search;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.appframe.NaviAppUtil;
import com.belbetra.navicm.util.search.net.BasePoiSearch;
import com.belbetra.navicm.util.search.net.BdPoiSearch;
import com.belbetra.navicm.util.search.net.CldPoiSearch;
import com.belbetra.navicm.util.search.net.PoiComparator;
import com.belbetra.navicm.util.search.net.PoiEntity;
import com.belbetra.ols.api.CldKConfigAPI;

import hmi.packages.HPMathAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CldKeywordsSearch {
    /**
     * MESSAGE_ID_* are the what codes on backHandler. SEARCH_ONLINE and SEARCH_OFFLINE are the
     * patterns passed to switchCldPattern and reported to the callback. SEARCH_CLD_ONLINE,
     * SEARCH_BD_ONLINE and SEARCH_CLD_OFFLINE are the searchType values that
     * SearchedFinishedListener receives.
     */
    public static final int MESSAGE_ID_SEARCH_FINISH = 1;
    private static final int MESSAGE_ID_TIMEOUT = 0;
    public static final int SEARCH_ONLINE = 0;
    public static final int SEARCH_OFFLINE = 1;
    public static final int SEARCH_CLD_ONLINE = 2;
    public static final int SEARCH_BD_ONLINE = 3;
    public static final int SEARCH_CLD_OFFLINE = 4;
    public static final int MAX_SEARCH_COUNT_ONCE = 50;
    /**
     * All search state lives on this single instance, so a new search resets results that an
     * earlier caller may still be reading.
     */
    private static CldKeywordsSearch mCldKeywordsSearch=null;
    private BdPoiSearch bdPoiSearch;
    private CldPoiSearch cldPoiSearch;
    private MultiCallBackHandler backHandler;
    private onSearchCallback searchCallback=null;
    private String keyWords = "";
    private int districtId = 0;
    private String districtName = "";
    private SearchedFinishedListener schFinishListener;
    private int searchPattern = SEARCH_ONLINE;
    /**
     * allEntities collects raw results from the listener. cashEntities holds the sorted,
     * de-duplicated list and keeps entries that filterList leaves behind until startSearch clears
     * it.
     */
    private List<PoiEntity> allEntities = new ArrayList<PoiEntity>();
    private List<PoiEntity> cashEntities = new ArrayList<PoiEntity>();
    /**
     * Set on the handler thread when the timeout fires with no results, and read by the listener
     * so that late online results no longer trigger a finish.
     */
    private volatile boolean isNetSearchTimeout = false;
    /**
     * The online finish is posted only when both flags are true; startSearch sets the Baidu flag
     * up front whenever no Baidu search is started.
     */
    private boolean isBdSearchFinished = false;
    private boolean isCldSearchFinished = false;
    private boolean isPullRefresh = false;
    private int poiCountDownLoad = 0;

    /**
     * Created lazily on first call and then returned on every later call.
     */
    public static CldKeywordsSearch getInstance() {
        if (mCldKeywordsSearch == null) {
            mCldKeywordsSearch = new CldKeywordsSearch();
        }
        return mCldKeywordsSearch;
    }
    /**
     * @return Returns the poiCountDownLoad.
     */
    public int getPoiCountDownLoad() {
        return poiCountDownLoad;
    }
    /**
     * @param poiCountDownLoad The poiCountDownLoad to set.
     */
    public void setPoiCountDownLoad(int poiCountDownLoad) {
        this.poiCountDownLoad = poiCountDownLoad;
    }
    /**
     * @return Returns the poiNetTotalCount.
     */
    public int getPoiNetTotalCount() {
        return poiNetTotalCount;
    }
    /**
     * @param poiNetTotalCount The poiNetTotalCount to set.
     */
    public void setPoiNetTotalCount(int poiNetTotalCount) {
        this.poiNetTotalCount = poiNetTotalCount;
    }
    /**
     * Reset to 0 by startSearch; otherwise it changes only through the accessors above.
     */
    private int poiNetTotalCount = 0;
    /**
     * Reset by startSearch and changed only through its setter; filterList reads it to decide
     * whether the entries after the last type-1 entry are appended to the result.
     */
    private boolean isFinishCldSearchOnline = false;
    /**
     * @return Returns the isFinishCldSearchOnline.
     */
    public boolean isFinishCldSearchOnline() {
        return isFinishCldSearchOnline;
    }
    /**
     * @param isFinishCldSearchOnline The isFinishCldSearchOnline to set.
     */
    public void setFinishCldSearchOnline(boolean isFinishCldSearchOnline) {
        this.isFinishCldSearchOnline = isFinishCldSearchOnline;
    }
    /**
     * @return Returns the searchPattern.
     */
    public int getSearchPattern() {
        return searchPattern;
    }
    /**
     * @param searchPattern The searchPattern to set.
     */
    public void setSearchPattern(int searchPattern) {
        this.searchPattern = searchPattern;
    }

    /**
     * Created on the thread that first calls startSearch and bound to that thread's looper, so the
     * dialog and callback work runs there.
     */
    private final class MultiCallBackHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_ID_SEARCH_FINISH:
                CldLog.p("MultiCallBackHandler 搜索完成 ");
                dialog.cancel();
                // obj is the shared allEntities list itself, not a copy; sortPoi appends it into
                // cashEntities before filtering.
                List<PoiEntity> entities = (List<PoiEntity>)msg.obj;
                sortPoi(entities);
                List<PoiEntity> finalLst = filterList(cashEntities);
                CldLog.p("MultiCallBackHandler 搜索完成  finalLst.size() "+finalLst.size());
                searchCallback.onSearchedCallback(searchPattern, finalLst.size(), finalLst,isPullRefresh);
                // Clears any pending timeout and queued messages, so a finished search does not
                // later fall back to the local search.
                backHandler.removeCallbacksAndMessages(null);
                break;
            case MESSAGE_ID_TIMEOUT:
                //优先搜索网络数据
                if (searchPattern == SEARCH_ONLINE) {
                    if (allEntities!=null && allEntities.size() > 0) {
                        //超时时已有网络返回的数据，直接完成搜索
                        Message message = backHandler.obtainMessage();
                        message.what = MESSAGE_ID_SEARCH_FINISH;
                        message.obj = allEntities;
                        message.sendToTarget();
                        if (!isBdSearchFinished) {
                            isBdSearchFinished = true;
                        }
                    } else { //网络超时
                        // Set before the local search starts, so online results arriving later
                        // still add entries but post no finish message.
                        isNetSearchTimeout = true;
                        //fault tolerance: fall back to offline search.
                        if (cldPoiSearch !=null) {
                            // Both lists are cleared so that the local results replace the partial
                            // network state rather than merging with it.
                            allEntities.clear();
                            cashEntities.clear();
                            searchPattern = CldKeywordsSearch.SEARCH_OFFLINE;
                            cldPoiSearch.switchCldPattern(searchPattern);
                            cldPoiSearch.startSearch();
                        }
                    }
                }
                break;
            }
        }
    }

    private ProgressDialog dialog;

    /**
     * The only entry point that runs searchInit and stores the callback; reSearch, getNextPage,
     * definiteSearch and the cross-road methods rely on what it creates.
     */
    public void search(int districtID, String districtname,String keyWords,onSearchCallback searchCallback){
        searchInit();
        this.searchCallback=searchCallback;
        this.keyWords=keyWords;
        this.districtId=districtID;
        this.districtName=districtname;
        startSearch();
    }
    /**
     * Every run resets the paging, timeout and finish flags and all three result lists, then shows
     * the dialog before starting any source.
     */
    private void startSearch() {
        isFinishCldSearchOnline = false;
        isPullRefresh = false;
        //fault tolerance initialize
        isNetSearchTimeout = false;
        isBdSearchFinished = false;
        isCldSearchFinished = false;
        poiCountDownLoad = 0;
        poiNetTotalCount = 0;
        searchPattern = SEARCH_ONLINE;
        allEntities.clear();
        cashEntities.clear();
        mCrossRoadList.clear();
        crossRoadMax = 0;
        if (backHandler== null) {
            backHandler = new MultiCallBackHandler();
        }
        showDialog();
        System.out.println("NaviAppUtil.isNetConnected()--"+NaviAppUtil.isNetConnected());
        if (NaviAppUtil.isNetConnected()) {
            searchPattern = SEARCH_ONLINE;
            //在线搜索时同时发起百度网络搜索
            if (isBdSwitchOpen()){
                if(bdPoiSearch!=null && isBdSearchEanble(keyWords)){
                    bdPoiSearch.setCityName(districtName);
                    bdPoiSearch.setKeyword(keyWords);
                    bdPoiSearch.startSearch();
                }else {
                    isBdSearchFinished  = true;
                }
            }else {
                isBdSearchFinished  = true;
            }
            if (cldPoiSearch!=null ) {
                cldPoiSearch.switchCldPattern(SEARCH_ONLINE);
                cldPoiSearch.setDistrictId(districtId);
                cldPoiSearch.setKeyWords(keyWords);
                cldPoiSearch.startSearch();
            }
            //fault tolerance.
            backHandler.removeCallbacksAndMessages(null);
            // Any earlier timeout is removed first, so each run has one 15000 ms deadline.
            backHandler.sendEmptyMessageDelayed(MESSAGE_ID_TIMEOUT, 15000);
        }else {
            // With no network, only the local Cld search runs and no timeout is scheduled; its
            // result finishes the search directly.
            searchPattern = SEARCH_OFFLINE;
            if (cldPoiSearch!=null) {
                cldPoiSearch.switchCldPattern(SEARCH_OFFLINE);
                cldPoiSearch.setDistrictId(districtId);
                cldPoiSearch.setKeyWords(keyWords);
                cldPoiSearch.startSearch();
            }
        }
    }

    /**
     * The dialog is built once with the context of the mode current at that time and reused for
     * later searches; the finish message cancels it.
     */
    private void showDialog() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (dialog==null) {
            dialog = new ProgressDialog(mode.getContext());
            dialog.setMessage("正在搜索...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }
    /**
     * Creates each collaborator only if absent, so repeated searches keep the same engines and
     * listener. The Baidu engine is created only if the switch is open at this call.
     */
    private void searchInit() {
        HFModeWidget mode = HFModesManager.getCurrentMode();
        if (schFinishListener == null) {
            schFinishListener = new SearchedFinishedListener();
        }
        if(isBdSwitchOpen()&&bdPoiSearch == null){
            bdPoiSearch = new BdPoiSearch(mode.getContext());
            bdPoiSearch.setonSearchedFinishedListener(schFinishListener);
        }
        if (cldPoiSearch == null) {
            cldPoiSearch = new CldPoiSearch();
            cldPoiSearch.setonSearchedFinishedListener(schFinishListener);
        }
        if (sysEnv==null) {
            sysEnv = NaviAppCtx.getHPSysEnv();
        }
        if (mPOISearchApi==null) {
            mPOISearchApi = sysEnv.getPOISearchAPI();
        }
    }

    private class SearchedFinishedListener implements BasePoiSearch.onSearchedFinishedListener{
        @Override
        public void onSearchedFinished(int searchType, int resultNum, List<PoiEntity> poiEntities) {
            // Result callbacks from both engines lock on allEntities, so the clear, add and flag
            // updates of one callback do not interleave with another.
            synchronized(allEntities )
            {
                CldLog.p("onSearchedFinished resultNum"+resultNum+"  searchType  "+searchType);
                // During paging each delivery holds only the newly loaded page, while cashEntities
                // keeps the pages already sorted.
                if (isPullRefresh) {
                    //下拉刷新时清空上一次的结果
                    allEntities.clear();
                }
                allEntities.addAll(poiEntities );
                // Results are appended before the switch, so they are added to allEntities even
                // when the timeout branch returns.
                switch (searchType) {
                    case SEARCH_CLD_ONLINE:
                    case SEARCH_BD_ONLINE:
                        //网络搜索已超时，结果不再处理
                        if (isNetSearchTimeout) {
                            return;
                        }
                        if (SEARCH_CLD_ONLINE == searchType) {
                            isCldSearchFinished = true;
                        }else {
                            isBdSearchFinished = true;
                        }
                        // Delivery waits for both online sources. When the Baidu switch is off,
                        // startSearch marks Baidu finished up front. When the switch is on but the
                        // Baidu search is not started, startSearch marks it finished up front as
                        // well.
                        if (isBdSearchFinished && isCldSearchFinished) {
                            CldLog.p("SearchedFinishedListener 搜索完成 ");
                            Message message = backHandler.obtainMessage();
                            message.what = MESSAGE_ID_SEARCH_FINISH;
                            searchPattern = SEARCH_ONLINE;
                            message.obj = allEntities;
                            message.sendToTarget();
                        }
                        break;
                    // Local results post a finish at once, with no waiting for another source and
                    // no timeout check.
                    case SEARCH_CLD_OFFLINE:
                        //不容错了 直接刷新数据
                        Message message = backHandler.obtainMessage();
                        message.what = MESSAGE_ID_SEARCH_FINISH;
                        searchPattern = SEARCH_OFFLINE;
                        message.obj = allEntities;
                        message.sendToTarget();
                        break;
                    default:
                        break;
                }
            }
            
        }
    }
    public interface onSearchCallback{
        void onSearchedCallback(int searchPattern, int resultNum, List<PoiEntity> poiEntities, boolean isPullRefresh);
    }
    /**
     * 筛选出网络搜索的类型供返回
     * @return 
     */
    private List<PoiEntity> filterList(List<PoiEntity> allEntity ){
        List<PoiEntity> lst = new LinkedList<PoiEntity>();
        if (allEntity !=null && allEntity.size() > 0) {
            boolean isAddData = false;
            int i=allEntity.size()-1;
            for ( ; i >-1; i--) {
                PoiEntity entity = allEntity.get(i);
                if (!isAddData && entity.getPoitype() == 1) {
                    isAddData = true;
                }
                if (isAddData) {
                    lst.add(0, (allEntity.remove(i)));
                }
            }
          // When no entry has poitype 1, nothing was moved and a full copy is returned. Otherwise
          // the remaining tail is appended only after the Cld online search is marked finished in
          // the online pattern.
          if (!isAddData) {
              //如果全部为本地数据
              lst.addAll(allEntity);
          }else if (isFinishCldSearchOnline && searchPattern == SEARCH_ONLINE) {
              //把剩余的数据添加到后面
              lst.addAll(allEntity);
          }
        }
        return lst;
    }
    /**
     * 排序poi数据, 根据输入的关键字进行排序, 并去除距离相近的同名不同类型poi.
     */
    private void sortPoi(List<PoiEntity> lst) {
        cashEntities.addAll(lst);
        int length = cashEntities.size();
        if (length>0) {
            PoiEntity[] array = cashEntities.toArray(new PoiEntity[length]);
            try {
                // If the sort throws, the exception is printed, and the array contents are still
                // written back to cashEntities.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Arrays.sort(array, new PoiComparator(keyWords));
            }catch (Exception e) {
                e.printStackTrace();
            }
            cashEntities.clear();
            cashEntities.addAll(Arrays.asList(array));
        }
        PoiEntity poi1;
        PoiEntity poi2;
        HPMathAPI api = new HPMathAPI();
        // For each pair with the same name but a different poitype closer than 30 m, the later
        // entry in sorted order is removed. j and length step back, so the element that shifts
        // into slot j is still checked. Example: a pair 12 m apart at positions 2 and 5 drops
        // position 5.
        for (int i=0;i<length-1;i++) {
            poi1 = cashEntities.get(i);
            String name1 = poi1.getName();
            for (int j=i+1;j<length;j++) {
                poi2 = cashEntities.get(j);
                String name2 = poi2.getName();
                if (name1.equals(name2) && poi1.getPoitype() != poi2.getPoitype()) {
                    double dis = api.getLengthByMeter(poi1.getCldX(), poi1.getCldY(), poi2.getCldX(), poi2.getCldY());
                    if (dis < 30.0) {
                        cashEntities.remove(j);
                        j--;
                        length--;
                    }
                }
            }
        }
    }
    
    /**
     * 判断发起百度网络搜索的条件
     * @param keyName
     * @return
     */
    private boolean isBdSearchEanble(String keyName) {
    // An empty or null keyword and two fixed keywords disable the Baidu search; any other keyword
    // enables it.
    boolean bSearch = true;
         if (TextUtils.isEmpty(keyName)) {
             bSearch = false;
         } else if(keyName.equals("麻辣小龙虾") ||"小龙虾".equals(keyName)){
             bSearch = false;
         }
         return bSearch;
    }

    /**
     * 有新的关键字搜索
     */
    public void reSearch(int districtID, String districtname,String keyWords){
        this.districtName=districtname;
        this.districtId=districtID;
        this.keyWords=keyWords;
        startSearch();
    }
    /**
     * Delegates to the Cld engine, so search must have run first to create it.
     */
    public void definiteSearch(int start,int end){
        cldPoiSearch.continueStart(start, end);
    }
    /**
     * Marks the run as a pull refresh before asking for the page. The listener then clears
     * allEntities for the new page, and the callback reports true.
     */
    public void getNextPage(int page){
        isPullRefresh = true;
        cldPoiSearch.continueSearch(page);
    }

    /**
     * 百度搜索的开关，1为开.
     * @return
     */
    private boolean isBdSwitchOpen() {
        // The Baidu search is enabled only when this server switch returns exactly 1.
        return 1 == CldKConfigAPI.getInstance()
                .getSvrSwitch(8);
    } 
    /** 
     * 获取一次交叉路口查询的可选数目
     * 
     * @return  可供选择的数目
     */
    public int getCrossNum() {
        // Reads from the Cld engine created in searchInit.
        return cldPoiSearch.getCrossNum();
     }
    /**
     * 获取CLD交叉路口查询的结果
     * 
     * @return  交叉路口的poi列表
     */
    public List<PoiEntity> getCrossList() {
        return cldPoiSearch.getCrossEntities();
    }

    /**
     * "&amp;" is replaced after the other entities, so "&amp;lt;" becomes "&lt;" and not "<". The
     * patterns contain no regex metacharacters, so replaceAll matches them literally. Circled
     * numbers become parenthesised digits, for example ③ becomes (3). A null argument throws.
     */
    public static String decodeString(String strdata) {
        strdata = strdata.replaceAll("&lt;", "<"); 
        strdata = strdata.replaceAll("&gt;", ">");
        strdata = strdata.replaceAll("&apos;", "\'");
        strdata = strdata.replaceAll("&amp;", "&");
        strdata = strdata.replaceAll("&amp;", "\'\'");
        strdata = strdata.replaceAll("①", "(1)");
        strdata = strdata.replaceAll("②", "(2)");
        strdata = strdata.replaceAll("③", "(3)");
        strdata = strdata.replaceAll("④", "(4)");
        strdata = strdata.replaceAll("⑤", "(5)");
        strdata = strdata.replaceAll("⑥", "(6)");
        strdata = strdata.replaceAll("⑦", "(7)");
        strdata = strdata.replaceAll("⑧", "(8)");
        strdata = strdata.replaceAll("⑨", "(9)");
        strdata = strdata.replaceAll("⑩", "(10)"); 
        return strdata;
    }
    /**
     * A non-static inner class carrying one cross-road result: its coordinates, its district name
     * and its name.
     */
    public  class CrossRoadBean implements Serializable{
        private static final long serialVersionUID = 1L;
        int poiX = 0;
        int poiY = 0;
        String districtName = "";
        String crossRoadName = "";
        public int getPoiX() {
            return poiX;
        }
        public void setPoiX(int poiX) {
            this.poiX = poiX;
        }
        public int getPoiY() {
            return poiY;
        }
        public void setPoiY(int poiY) {
            this.poiY = poiY;
        }
        public String getDistrictName() {
            return districtName;
        }
        public void setDistrictName(String districtName) {
            this.districtName = districtName;
        }
        public String getCrossRoadName() {
            return crossRoadName;
        }
        public void setCrossRoadName(String crossRoadName) {
            this.crossRoadName = crossRoadName;
        }
        
    }
    /**
     * 按索引搜索交叉路口
     * @param crossRoadIndex
     * @return
     */
    public List<CrossRoadBean>  getCrossRoadList(int crossRoadIndex){
        mCrossRoadList.clear();
        HMISearchUtils.searchCrossRoads(sysEnv, keyWords, crossRoadIndex);
        crossRoadMax =mPOISearchApi.getResultNum(8);
        CldLog.p("交叉路口数据  crossRoadIndex"+ crossRoadIndex);
        CldLog.p("交叉路口数据  keyWords"+ keyWords);
        CldLog.p("交叉路口数据  crossRoadMax"+ crossRoadMax);
        for (int i = 0; i < crossRoadMax; i++) {
            CrossRoadBean mCrossRoadBean =new CrossRoadBean();
            HPPOISearchAPI.HPPOI poi = new HPPOISearchAPI.HPPOI();
            HPPOISearchAPI.HPPOIDescription description = new HPPOISearchAPI.HPPOIDescription();
            // Only items for which getItem returns 0 are added, so the list can be shorter than
            // crossRoadMax.
            if (mPOISearchApi.getItem(i, poi, description) == 0) {
                mCrossRoadBean.setPoiX(poi.getX());
                mCrossRoadBean.setPoiY(poi.getY());
                mCrossRoadBean.setCrossRoadName(poi.getName());
                mCrossRoadBean.setDistrictName(description.getDistrictName());
                mCrossRoadList.add(mCrossRoadBean);
                
                CldLog.p("交叉路口数据  poi.getName()"+poi.getName());
            }
        }
        return mCrossRoadList;
    }
    private int crossRoadMax = 0;
    private HPSysEnv sysEnv = null;
    private HPPOISearchAPI mPOISearchApi = null;
    private List<CrossRoadBean> mCrossRoadList = new ArrayList<CrossRoadBean>();
    /**
     * @return Returns the mCrossRoadList.
     */
    public List<CrossRoadBean> getmCrossRoadList() {
        return mCrossRoadList;
    }
    /**
     * @param mCrossRoadList The mCrossRoadList to set.
     */
    public void setmCrossRoadList(List<CrossRoadBean> mCrossRoadList) {
        this.mCrossRoadList = mCrossRoadList;
    }
}
