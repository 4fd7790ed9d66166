/*
 * Shows a list of roads passed in through the launching intent, titles it with their count, and
 * opens CM_Mode_S4 for a tapped row. On init, initControls reads the shared keyword, the list and
 * count extras, registers the message listener and binds the return button, result label and list,
 * whose adapter reads crossRoadList and crossRoadCount. On re-entry a background thread reruns a
 * search and posts message 10006, and the listener then reloads the count from the search API and
 * redraws the list.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.HMISearchUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.search.net.PoiEntity;

import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

/**
 * 道路列表页.
 */
public class CM_Mode_S5 extends BaseHFModeFragment {
    private final static int WIDGET_ID_RETURN = 1;
    private HPSysEnv sysEnv = null;
    private HMIModeUtils.HMIGlobalVars hmiGvp = null;
    HFExpandableListWidget lvCrossRoads = null;

    private final static int WIDGET_ID_HAVE_RESULTS = 2;// 结果标题

    /** 交叉口列表控件 */
    private final static int WIDGET_ID_LV_CROSSROADS = 1000;
    private HPPOISearchAPI POISearchApi = null;
    private String keyWords = ""; //搜索关键字
    private int crossRoadsIdx = -1;
    private String crossRoadsName = "";
    
    private ArrayList<PoiEntity> crossRoadList;
    private int crossRoadCount = 0;
    /**
     * Only WIDGET_ID_RETURN has a case, so clicks on the result label, which shares this listener,
     * do nothing.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        // 根据控件ID区分不同的按钮事件
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_RETURN:
                HFModesManager.returnMode();
                break;
            }
        }
    }

    /* 初始化控件 */
    private void initControls() {
        sysEnv = NaviAppCtx.getHPSysEnv();
        POISearchApi = sysEnv.getPOISearchAPI();
        hmiGvp = (HMIModeUtils.HMIGlobalVars)sysEnv.getHmiGvp();
        // Captured once here and later sent to S4 as searchKeyWords, while row highlighting
        // rereads hmiGvp.inputString on every draw.
        keyWords = hmiGvp.inputString;
        Intent intent = this.getIntent();
        crossRoadList =intent.getParcelableArrayListExtra("crossRoadList");
        // Defaults to 0 when the extra is absent, which leaves the title unchanged and gives the
        // list no rows.
        crossRoadCount = intent.getIntExtra("crossroadnum", 0);
        /* 设置消息处理方法 */
        setOnMessageListener(new HMIOnMessageListener());

        HFBaseWidget.HFOnWidgetClickInterface listener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_RETURN, this, "btnReturn", listener);
        HMIModeUtils.initControl(WIDGET_ID_HAVE_RESULTS, this, "lblHave_Results",listener);
        //初始化List相关事件
        lvCrossRoads = HMIModeUtils.initListView(WIDGET_ID_LV_CROSSROADS, this, "lstHave_Results", new HMICrossRoadsAdapter(), null);
		
        HFLabelWidget title=(HFLabelWidget)HMIModeUtils.findWidgetById(this, WIDGET_ID_HAVE_RESULTS);
		if(title!=null&&crossRoadCount>0){
        // For example, a count of 3 shows "3条道路".
        title.setText(crossRoadCount+"条道路");
		}
    }
    
    protected void setTitle(String keyWords){
        HFLabelWidget lblTitle=(HFLabelWidget) HMIModeUtils.findWidgetByName(this, "lblRoad");
        if(lblTitle!=null){
        	lblTitle.setMultiLines(1);
        	lblTitle.setText(keyWords);
        }
       
    }

    /**
     * Layout name the mode framework loads for this screen.
     */
    protected String getModeName() {
        return "S5.lay";
    }

    protected boolean onInit() {
    	
        initControls();
        return true;
    }

    /**
     * Only the count is reloaded from the search API; crossRoadList keeps the intent's entries, so
     * rows past its size are drawn but not filled.
     */
    protected void notifyDataChanged() {
        //获取数据
    	crossRoadCount = POISearchApi.getResultNum(8);
        //通知数据更新
        if(lvCrossRoads != null){
            lvCrossRoads.notifyDataChanged();
        }
    }

    /** {@inheritDoc} */
    protected boolean onReEnter() {
        /* 重入模式时更新列表 */
        searchPoi(8);
        // searchPoi(8) takes the cross-road branch of the search thread, because 8 is not 1.
        return super.onReEnter();
    }

    /** 交叉口列表数据适配器实现 */
    protected class HMICrossRoadsAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public HMICrossRoadsAdapter() {

        }

        public int getGroupCount() {
            // Row count comes from crossRoadCount, not from the list size, and getChildCount
            // returns 0, so each row is a childless group.
            return crossRoadCount;
        }

        public int getChildCount(int position) {
            return 0;
        }

        /** 获取项视图 */
        public View getGroupData(final int position, View convertView) {
            HFLayerWidget m_convertView = (HFLayerWidget)convertView;
            // Fills rows 0 to size-1 only; for higher positions the passed view is returned
            // without its label or click handler being set here.
            if(position<=crossRoadList.size()-1){
                 HFLabelWidget lblLocation = (HFLabelWidget) HMIModeUtils.findWidgetByName(m_convertView, "lblLocation");
                 String crossRoad = "";
                 final PoiEntity mPoiEntity = crossRoadList.get(position);
                 final String poiName = mPoiEntity.getName();
                //拼接名称
                 if (!TextUtils.isEmpty(poiName)) {
                     crossRoad += poiName;
                 }
                 
                 // Composes the label: name "A" with address "B" gives "A(B)", address alone gives
                 // "B", and neither leaves it empty, so the label text is not set.
                 final String address = mPoiEntity.getAdress();
                 if (!TextUtils.isEmpty(address)) {
                     if (!TextUtils.isEmpty(crossRoad)) {
                 	    crossRoad += "(" + address +")";
                     } 
                     else{
                    	 crossRoad= address;
                     }
                 }
              String keyWords = hmiGvp.inputString;
    		  if (!TextUtils.isEmpty(crossRoad)) {
    	           // The composed text is styled with the high_on_color resource and the current
    	           // keyword before being set on the label's underlying TextView.
    	           Spannable addString = HMIModeUtils.formateName(getResources().getColor(R.color.high_on_color), keyWords,crossRoad);
    	           ((TextView)lblLocation.getObject()).setText(addString);
    	         }
              final String crossRoadName_ = crossRoad;
              final int mposition = position;
              // Each row gets a new listener that binds that row's position and names, so a tap
              // opens S4 for that entry.
              convertView.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View arg0) {
                      Intent intent = new Intent(getActivity(), CM_Mode_S4.class);
                      intent.putExtra("searchKeyWords", CM_Mode_S5.this.keyWords);
                      intent.putExtra("crossRoadsIdx", mposition);
                      // The bare POI name goes here, and the composed name-plus-address goes to
                      // districtName only when it is non-empty.
                      intent.putExtra("crossRoadsName", poiName);
                      if (crossRoadName_ != null && crossRoadName_.length() > 0) {
                          intent.putExtra("districtName", crossRoadName_);
                      }
                      HFModesManager.createMode(intent, 1002);
                  }
              });

            }
         

            return m_convertView;
        }

        /** 获取子项视图. */
        public View getChildData(int position, int subPosition, View convertView) {
        	return null;
        }
    }
    /**
     * 消息处理.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        /** {@inheritDoc} */
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 10006:  //搜索反馈消息
                    notifyDataChanged();
                    break;
            }
        }
    }
    /**
     * Search runs off the calling thread, and its result comes back only through message 10006.
     */
    protected void searchPoi(int type){
   	 //执行搜索
    	new Thread(new HMISearchNoResultRunnable(hmiGvp.inputString,type)).start();
   }

    /** 搜索线程. */
    protected class HMISearchNoResultRunnable implements Runnable {
    	private String keyWords = "";
    	int eType = 0;

        public HMISearchNoResultRunnable(String keyWords,int eType) {
            super();
            this.keyWords = keyWords;
            this.eType= eType;
        }

        /**
         * eType 1 runs a keyword search; any other value runs a cross-road search with -1 as its
         * last argument.
         */
        public void run() {
            Integer oDat = 0;
            if(eType==1){
            	oDat = HMISearchUtils.searchKeyWords(sysEnv, keyWords);
            }else{
            	oDat = HMISearchUtils.searchCrossRoads(sysEnv, keyWords,-1);
            }
            Log.i("MSG_ID_SEARCH_RESULT", "MSG_ID_SEARCH_RESULT");
            // The handler ignores oDat and rereads the count from POISearchApi.
            sendMessage(10006, oDat);
        }
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
}
