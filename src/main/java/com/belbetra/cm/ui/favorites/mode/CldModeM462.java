/*
 * Shows the saved favourite routes as an editable list in which each row can be renamed or
 * deleted, and syncs route favourites when the user leaves. On init the mode builds its widgets
 * and then pulls routes from FavoriteRouteManager in pages of mPageCount, appending each page to
 * mList, which is the adapter's only data source. After every rename or delete, mList is emptied
 * and rebuilt from index 0, so a row position always matches the route's index in the manager.
 * When no routes are left, the mode finishes and opens CldModeM46 instead.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史路线-路线编辑
 */

public class CldModeM462 extends BaseHFModeFragment {

    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_EDITROUTE = 2;
    private final int WIDGET_ID_LAYLIST = 3;
    private final int WIDGET_ID_COMPTETE = 4;
   
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HMListEditAdapter listEditAdapter;
    private List<FavoriteRouteInfo> curlist;
    /**
     * Reused by deleteRoute as a one-element list of positions, because the manager deletes by a
     * list of indexes.
     */
    private List<Integer> selectList = new ArrayList<Integer>();
    private List<FavoriteRouteInfo> mList = new ArrayList<FavoriteRouteInfo>();
    private List<FavoriteRouteInfo> routeList = null;    
    /**
     * Start index of the next page to read; it is advanced by resfeshList and reset to 0 before a
     * reload.
     */
    private int Index = 0;
    private int mPageCount = 20;
    private HFExpandableListWidget editRoutelistCircum;

    @Override
    protected boolean onInit() {
        // The listener must be set before the widgets are built, and the list adapter must exist
        // before the first load calls refreshHistoryList.
        setOnMessageListener(new HMIOnMessageListener());
        initLayers();
        initControls();
        getRoutelist(Index);
        return super.onInit();
    }

    @Override
    protected String getModeName() {
        return "M462.lay";
    }

    @Override
    protected boolean initControls() {
        // 返回按钮
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        editRoutelistCircum = (HFExpandableListWidget) findWidgetByName("ListEditRoute");
        listEditAdapter = new HMListEditAdapter();
        editRoutelistCircum.setAdapter(listEditAdapter);
       
        return true;
    }

    private void refreshHistoryList() {
        // Every group is mapped to index 0, since Java fills a new int array with zeros.
        int[] groupIndexs = new int[mList.size()];

        for (int i = 0; i < mList.size() - 1; i++) {
            groupIndexs[i] = 0;

        }

        editRoutelistCircum.setGroupIndexsMapping(groupIndexs);
        // The bottom padding, scaled from 30, combined with clipToPadding off lets the last row
        // scroll clear of the bottom edge instead of being cut off.
        editRoutelistCircum.notifyDataChanged();
        ((ExpandableListView) editRoutelistCircum.getObject()).setPadding(0, 0, 0,CldModeUtils.getScaleY(30));
        ((ExpandableListView) editRoutelistCircum.getObject()).setClipToPadding(false);      
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils.initLayer(WIDGET_ID_LAYLIST, this, "layList");
        return false;
    }

    

    private void getRoutelist(int Index){
        // A null routeList means the previous load finished, so a new load fetches a fresh list
        // from the manager.
        if(routeList==null){
            routeList = FavoriteRouteManager.getInstance().getRouteList();
        }
        if(routeList == null){
            return;
        }
        int  mListSize = routeList.size();
        // An empty route list returns here at Index 0, so resfeshList is never reached and its
        // empty-list redirect does not fire from this path.
        if(Index>= mListSize ){
                return;
        }
        

        curlist = new ArrayList<FavoriteRouteInfo>();
        if(mListSize > 0){
            // Copies at most mPageCount routes from Index; for 45 routes and Index 40 it copies
            // routes 40 to 44.
            for (int i = Index; i < Index + mPageCount; i++) {

                if (i >= mListSize) {
                    break;

                }
                curlist.add(routeList.get(i));
            }
        }
        resfeshList(curlist,Index);
        
    }
    
    
    private void resfeshList(List<FavoriteRouteInfo> curlist,int Index){
        
        if(curlist != null){
            mList.addAll(curlist);
            refreshHistoryList();
            int curSize = curlist.size();
            // A full page means more routes may follow, so the next page loads by recursion; 45
            // routes load as 20, 20 and 5, and the short last page ends the chain in the else
            // branch.
            if(curSize == mPageCount ){
                this.Index = Index + mPageCount;
                getRoutelist(this.Index);
                
            }else{
                try{
                // mList already holds its own references to these routes, so clearing the page
                // list does not empty the rows on screen.
                this.curlist.clear();
                routeList.clear();
                routeList = null;
                this.curlist=null;
                }catch(Exception e){
                }
            }
            // Also covers an exact multiple of the page size: with 40 routes the call for Index 40
            // returns early, and the level that loaded routes 20 to 39 clears the list here. When
            // an inner level has already set routeList to null, the exception is caught.
            try{
                routeList.clear();
                routeList = null;
            }catch(Exception e){
            }

            // Runs at every level of the recursion and sends the user to CldModeM46 when the
            // manager holds no routes.
            if(FavoriteRouteManager.getInstance().getRouteCount() == 0){
                finish();
                Intent intent = new Intent();
                intent.putExtra("isAdress", false);
                intent.setClass(getContext(), CldModeM46.class);
                HFModesManager.createMode(intent, 0);
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            // No messages are handled in this mode
        }
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {

                // Syncs route favourites before leaving the mode, so edits made here are uploaded.
                case WIDGET_ID_BTN_LEFT:
                    CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                    HFModesManager.returnMode();
                  
                    break;

                case WIDGET_ID_COMPTETE:
                    CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
                    // Returns to the previous mode only while routes remain; otherwise the mode is
                    // replaced by CldModeM46, passing on the caller's isexistm4 flag.
                    if(FavoriteRouteManager.getInstance().getRouteCount() > 0){
                        HFModesManager.returnMode();
                    }else{
                        finish();
                        Intent intent = new Intent();
                        intent.putExtra("isAdress", false);
                        intent.putExtra("isexistm4", getIntent().getBooleanExtra("isexistm4", false));
                        intent.setClass(getContext(), CldModeM46.class);
                        HFModesManager.createMode(intent, 0);
                    }
                    break;

            }
        }

    }

   

   

    private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        @Override
        public int getGroupCount() {
            // Each route is one group with no children, so the list shows as a flat list.
            return mList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;

        }

        @Override
        public View getGroupData(final int position, View view) {
            HFLayerWidget group = (HFLayerWidget) view;
            HFLabelWidget lbl = (HFLabelWidget) group.findWidgetByName("lblEditGroup");
            HFButtonWidget btnEdit = (HFButtonWidget) group.findWidgetByName("btnEdit");
            HFButtonWidget btnDetele = (HFButtonWidget) group.findWidgetByName("btnDelete");
			HFImageWidget img = (HFImageWidget) group.findWidgetByName("imgIcon");
			HFWidgetBound imgbound = img.getBound();
			HFWidgetBound bound2 = lbl.getBound();
			// Places the label 6 units above the icon's top edge.
			bound2.setTop(imgbound.getTop() - 6);
			lbl.setBound(bound2);
			String StartEndName = mList.get(position).routeName;
			// String.replace changes every dash, so a name like A-B-C is shown as A→B→C.
			if (StartEndName.contains("-")) {
				StartEndName = StartEndName.replace("-", "→");
			}
			lbl.setText(StartEndName);
		
			HFBaseWidget[] wfbaseinfo = new HFBaseWidget[] {};
			CldModeUtils.measureView(group);
        	HFModesManager.setMultiLines(lbl, StartEndName, wfbaseinfo);
        	lbl.setTag(true);

			// Icon depends on project type and route type
			if (CldNvBaseEnv.getProjectType() == 2) {
				CldModeUtils.setWidgetDrawable(img, 74190);
			} else {

				if (mList.get(position).type == 1) {
					CldModeUtils.setWidgetDrawable(img, 45500);
				} else if (mList.get(position).type == 2) {
					CldModeUtils.setWidgetDrawable(img, 45480);
				} else {
					CldModeUtils.setWidgetDrawable(img, 45470);
				}

			}
            

            // Picks rounded corners by position: a single row is rounded all round, and with three
            // rows the first gets the top shape, the second the middle shape and the third the
            // bottom shape.
            if(mList.size() == 1){

                group.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
            }
            else if (position == 0) {

                group.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
            }
            else if (position == mList.size() - 1) {
                group.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));

            }
            else{
                group.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
            }

            // 编辑
            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog opens with the current name already filled in; ReRoutename then
                    // compares the entered text with that name.
                    CldEditDialog.createEditDialog(getContext(), getString(R.string.rename_route), getString(R.string.save),
                            getString(R.string.cancel), mList.get(position).routeName,
                            "请输入新命名", 14, new CldEditDialog.EditDialogListener() {
                                @Override
                                public void onSure(String msg, int requestCode) {
                                    ReRoutename(msg, position, mList.get(position).routeName);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                }
            });
            // 删除
            btnDetele.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CldPromptDialog.createPromptDialog(getContext(), "", getString(R.string.delete_selected_adress),
                            getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
                            new CldPromptDialog.PromptDialogListener() {

                                @Override
                                public void onSure() {
                                   
                                    // The position is captured when the row is bound, and both
                                    // listeners are reattached on every bind, so a recycled row
                                    // view acts on its current route.
                                    deleteRoute(position);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                }
            });
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return null;
        }

    }

    private void deleteRoute(int position) {
        selectList.clear();
        selectList.add(position);
        // This works because mList is loaded in order from index 0, so the row position equals the
        // manager's index.
        FavoriteRouteManager.getInstance().deleteRouteSeletedList(selectList);
        ToastDialog.showToast(getContext(), getResources().getString(R.string.delete_suecess));   
        
       // Reloads from the manager so that positions shift to match the shorter route list.
       updataRefeshView();
    }

    private void ReRoutename(String msg, int position, String name) {
        // Saving an unchanged name does nothing: there is no toast and no reload.
        if (!name.equals(msg)) {
            // A name already used by another route is refused with a toast, and no rename takes
            // place.
            if (FavoriteRouteManager.getInstance().isExist(msg)) {
                ToastDialog.showToast(getContext(), getString(R.string.already_route));
            } else {

                FavoriteRouteManager.getInstance().rename(position, msg);
                ToastDialog.showToast(getContext(), getString(R.string.save_sucess));

                updataRefeshView();

            }
        }
    }

    private void updataRefeshView(){
        // The null check skips the reload if the adapter has not been built yet.
        if(listEditAdapter != null){
            if(FavoriteRouteManager.getInstance().getRouteCount() > 0){
                // Clearing mList is required because resfeshList appends; without it every row
                // would appear twice.
                mList.clear();
                Index = 0;
                getRoutelist(Index);
            }else{
                // When the last route is deleted, the list is only emptied here. The CldModeM46
                // redirect in resfeshList is not reached, because getRoutelist is not called.
                mList.clear();
                editRoutelistCircum.notifyDataChanged();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Syncs route favourites again on destroy, so changes are uploaded even when the mode is
        // closed without the back button.
        CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ROUTE);
       
    }
 
}
