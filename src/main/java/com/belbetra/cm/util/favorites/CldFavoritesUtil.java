/*
 * Static helpers drive the favorites screens. They sync favorites and frequently used places
 * behind a progress spinner and result toasts, add or remove favorite routes and points, rename
 * them, and refresh the collect button text and icon. Several static fields are shared between
 * calls: sync stores msynchType and isauto for syncPromty to read, and manualSync opens mProgress
 * for syncFavoritesFinish to close. The four-argument refreshFavoritePointView stores
 * btnCollection and imgCollection, which changeBtnIcon and moveImageList later use. Point lookups
 * and writes run in an AsyncTask's background step, and the dialogs, toasts and listener callbacks
 * run in onPostExecute.
 */
package com.belbetra.cm.util.favorites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.kfriends.CldKfriendsReportApi;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldEditDialog.EditDialogListener;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldMenuDialog.CldListItemClickListener;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldFavorites.SynchType;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

/**
 * Every member is static, so all screens share the fields below. A later call overwrites what an
 * earlier one stored.
 */
public class CldFavoritesUtil {

    /**
     * True when the latest sync call was automatic. syncPromty also sets it to true once it has
     * shown the overflow tip or the failure toast, so repeated results of the same sync prompt
     * only once.
     */
    private static boolean isauto;

    /**
     * Login state at the latest sync call. syncPromty refreshes it before its overflow and failure
     * checks.
     */
    private static boolean islogin;

    /**
     * Sync type of the latest sync call. syncPromty compares it to choose which results produce a
     * toast. It stays null until sync has run.
     */
    private static SynchType msynchType;

    /**
     * Button found by the four-argument refreshFavoritePointView. Its onPostExecute reads this
     * field rather than a local, so it updates whichever widget the most recent call found.
     */
    private static HFButtonWidget btnCollection;

    /**
     * Image list moved by moveImageList and redrawn by the four-argument refreshFavoritePointView.
     * It may be null when the current mode has no widget with that name.
     */
    private static HFImageListWidget imgCollection;

    /**
     * Spinner opened by manualSync and closed by syncFavoritesFinish. Only the newest one is kept.
     */
    private static ProgressDialog mProgress;

    /**
     * Pixel offset last applied by changeBtnIcon. A nonzero value lets the next call undo the
     * shift by negating it.
     */
    private static int move;

    /**
     * Callbacks invoked on the UI thread from changeFavoritePoint and reNamePoiName once a
     * background add or delete has finished.
     */
    public interface IPoiFavoriteListener {
        void OnFavoriteSucess();

        void OnFavoriteFail();

        void OnCancelFavoriteSucesss();

        void OnCancel();

        void OnFavoriteRename(String newName);
    }

    /**
     * Any spinner still showing is dismissed first, so dialogs do not stack and mProgress refers
     * to the new one. The manual sync then starts, and the spinner stays up until
     * syncFavoritesFinish runs or the user cancels it.
     */
    public static void manualSync(SynchType synchType,final String progressInfo,Context context){
        
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
            mProgress = null;
        }
        
        mProgress = new ProgressDialog(context);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage("正在同步");
        mProgress.setCancelable(true);
        mProgress.show();
        
        CldFavoritesSync.getInstance().manualSync(synchType);
    }
    
    /**
     * The spinner is closed on every call. A non-null context must be an Activity because of the
     * cast below. SyncError values without a case here, such as SYNC_OVERFLOW, close the spinner
     * but show no toast.
     */
    public static void syncFavoritesFinish(final SyncError mSyncError, final Context mCtx) {
    	
    	if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
		
        
        // The dismissal above happens before this check, so the spinner closes even when no
        // context is given.
        if(mCtx ==null){
            return ;
        }
       
        ((Activity) mCtx).runOnUiThread(new Runnable() {
            public void run() {
                
                switch (mSyncError) {
                    case SYNC_NO_LOGIN:{
                        Toast.makeText(mCtx,"未登录",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SYNC_NET_EXCEPTION:{
                        Toast.makeText(mCtx,"网络异常",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SYNC_LOGINING:{
                        Toast.makeText(mCtx,"正在登录",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SYNC_SUCCESS:{
                        Toast.makeText(mCtx,"同步成功",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SYNC_OTHER_RESULT:{
                        Toast.makeText(mCtx,"同步失败",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:break;
                }
            }
        });

        


    }

    /**
     * 页面调用同步接口
     * 
     * @param isAutoSync 是否自动同步
     * @param synchType 同步类型
     * @param listener 登录回调
     */
    public static void sync(boolean isAutoSync, SynchType synchType,ICldLoginModeListener listener) {
        // Both values are stored before any early return, so syncPromty always sees the type and
        // mode of the latest request.
        msynchType = synchType;
        isauto = isAutoSync;
        // Without a current mode there is no context for a toast or a login screen, so the method
        // only drops the progress indicator.
        if (null == HFModesManager.getCurrentMode()) {
            CldProgress.cancelProgress();
            return;
        }
        // When offline, an automatic sync gives up silently, while a manual sync closes the
        // progress and shows the network error toast.
        if (!CldNaviUtil.isNetConnected()) {
            if (!isAutoSync) {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(HFModesManager.getCurrentMode().getContext().getString(R.string.common_network_abnormal));
            }
            return;
        }
        // When not logged in, no sync starts. A manual request also switches to login mode with
        // the given listener, while an automatic one returns silently.
        if (!CldKAccountUtil.getInstance().isLogined()) {
            islogin = false;
            if (!isAutoSync) {
                CldProgress.cancelProgress();
                CldKAccountUtil.getInstance().turnLoginMode(listener);
                return;
            }
            return;
        }
        islogin = true;
        // Frequently used places go to CldOffenUsedSync and every other type goes to
        // CldFavoritesSync. The isAutoSync flag chooses between the auto and manual entry points
        // of each.
        if (isAutoSync) {
            if (synchType == SynchType.SYNCH_OFFTENUSED) {
                CldOffenUsedSync.getInstance().autoSync();     
            } else {
                CldFavoritesSync.getInstance().autoSync(synchType);
            }
        }else {
            if(synchType == SynchType.SYNCH_OFFTENUSED){
              CldOffenUsedSync.getInstance().manualSync();
            }else{
                CldFavoritesSync.getInstance().manualSync(synchType);
            }
        }
        
    }

    /**
     * 同步结果返回
     * 
     * @param error
     */
    public static void syncPromty(SyncError error) {
        // With no context the method returns before cancelling the progress, so an open
        // CldProgress stays visible.
        if(HFModesManager.getContext() == null){
            return ;
        }
        // Otherwise the progress is cancelled for every result, including results that show no
        // toast.
        CldProgress.cancelProgress();
        
        Context mContext = HFModesManager.getContext();
        switch (error) {
            case SYNC_NO_LOGIN:
                ToastDialog.showToast(mContext,"未登录");
                break;
            case SYNC_NET_EXCEPTION:
                ToastDialog.showToast(mContext,"网络异常");
                break;
            case SYNC_LOGINING:
                ToastDialog.showToast(mContext,"正在登录");
                break;
            // The overflow tip appears only for a manual address-and-route sync by a logged-in
            // user. Setting isauto to true latches it. For example, sync(false,
            // SYNCH_ADDRESS_AND_ROUTE) followed by two overflow results shows one dialog.
            case SYNC_OVERFLOW:
                islogin = CldKAccountUtil.getInstance().isLogined();
                if(msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE&&islogin && isauto == false ){
                    isauto = true;
                    ShowTips();
                }
                break;
            case SYNC_SUCCESS:
                // Only these three sync types get a success toast, and other types succeed
                // silently.
                if(msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP){
                    ToastDialog.showToast(mContext,"同步成功");
                    
                }
                if(msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE){
                    ToastDialog.showToast(mContext,"同步成功");
                }
                if(msynchType == SynchType.SYNCH_OFFTENUSED){
                    ToastDialog.showToast(mContext,"同步成功");
                }
                
              // Message 2249 is sent to the mode manager after every success, whatever the sync
              // type.
              HFModesManager.sendMessage(null, 2249, null, null);


                break;
            // A failure toast is shown for a manual share-map sync by a logged-in user, once
            // because of the isauto latch. It is also shown for every frequently used sync,
            // whether automatic or manual.
            case SYNC_OTHER_RESULT:
                islogin = CldKAccountUtil.getInstance().isLogined();
                if(msynchType == SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP&&islogin && isauto == false){
                    isauto = true;
                    Toast.makeText(mContext,"同步失败",Toast.LENGTH_SHORT).show();
                }        
                if(msynchType == SynchType.SYNCH_OFFTENUSED){
                    Toast.makeText(mContext,"同步失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 收藏路线
     * 
     * 未收藏则收藏该路线，已收藏则取消收藏
     */
    public static void changeFavoriteRoute(final FavoriteRouteInfo route) {
        // The route is toggled. An addRoute result of 0 shows the success toast, -2 shows the
        // route-limit toast, and any other value shows nothing. Deletion shows the cancel toast
        // without checking any result.
        if (!FavoriteRouteManager.getInstance().isExsitRoute(route)) {
            int result = FavoriteRouteManager.getInstance().addRoute(route);
            if (result == 0) {
                ToastDialog.showToast(HFModesManager.getContext(),"收藏路线成功");
            } else {
                if (result == -2) {
                    ToastDialog.showToast(HFModesManager.getContext(),"已达最多路线数");
                }
            }     
           
        }else {

            FavoriteRouteManager.getInstance().delete(route);
            ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_cancel_success));
        }
    }

    /**
     * 重命名路线
     * 输入新名称后，名称不重复则以新名称收藏路线
     * @param route
     */
    
     public static void renameRoute(final FavoriteRouteInfo route){

         // The edit dialog is prefilled with the current route name.
         CldEditDialog.createEditDialog(HFModesManager.getContext(),"重命名","保存","取消", route.routeName,  null, 14, new EditDialogListener() {
                
                @Override
                public void onSure(String info, int position) {
                    // The typed name is checked against existing route names. The route object is
                    // renamed before addRoute is called, so the caller's object keeps the new name
                    // even if the add fails.
                    if (!FavoriteRouteManager.getInstance().isExist(info)) {
                        route.routeName = info;
                        int result = FavoriteRouteManager.getInstance().addRoute(route);
                        if(result == 0){
                            
                            ToastDialog.showToast(HFModesManager.getContext(),"收藏路线成功");
                            
                        } else if(result == -2){
                            
                            ToastDialog.showToast(HFModesManager.getContext(),"已达最多路线数");
                            
                        }
                
                    } else {
                        
                        // A name already in use adds nothing, and the user has to reopen the
                        // dialog to try again.
                        ToastDialog.showToast(HFModesManager.getContext(),"请重新命名");
                        
                    }
                }
                
                // Cancelling leaves the route and its name unchanged.
                @Override
                public void onCancel() {
                    
                }
        });
    
    }


    /**
     * Both widgets are looked up by name in the current mode. Both must be found, because the
     * overload below calls methods on them without null checks.
     */
    public static void refreshFavoriteRouteView(FavoriteRouteInfo route) {
        HFButtonWidget btnCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "btnCollection");
        HFImageListWidget imgCollect = (HFImageListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "imgCollection");
        refreshFavoriteRouteView(btnCollection, imgCollect, route);
    }

    /**
     * The existence check runs synchronously on the calling thread, unlike the point variants. All
     * four state drawables get the same image, so the icon stays the same when the image is
     * pressed or selected.
     */
    public static void refreshFavoriteRouteView(final HFButtonWidget btnCollection,
            HFImageListWidget imgCollection, FavoriteRouteInfo route) {
        HFDynamicDrawable drawable = new HFDynamicDrawable(imgCollection, 43070, false,
                null);
        HFDynamicDrawable drawable2 = new HFDynamicDrawable(imgCollection, 43060, false,
                null);
        if(FavoriteRouteManager.getInstance().isExsitRoute(route)){
            imgCollection.resetStateListDrawable(drawable,drawable,drawable,drawable);    
            btnCollection.setText(CldNaviUtil.getString(R.string.collection_already));
            btnCollection.setSelected(true);
        }else {
            imgCollection.resetStateListDrawable(drawable2,drawable2,drawable2,drawable2);    
            btnCollection.setText(CldNaviUtil.getString(R.string.coolection_text_show_no));
            btnCollection.setSelected(false);
        }   
    }

    /**
      * description: 根据收藏点是否已收藏刷新收藏按钮的文字和图标
      */
    public static void refreshFavoritePointView(final String displayName, final String poiName, int x, int y) {
        // These assignments replace the static fields at call time. If a second call starts before
        // the first task finishes, both tasks update the widgets found by the second call.
        btnCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnCollection");
        imgCollection = (HFImageListWidget) CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "imgCollection");
        final HPDefine.HPWPoint l_point = new HPDefine.HPWPoint();
        l_point.x = x;
        l_point.y = y;
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = displayName;
        info.name=poiName;
        // LatLng receives y first and then x. Every FavoritePoiInfo built in this class uses this
        // order, so lookups compare against entries stored the same way.
        info.location=new LatLng(y, x);
        // The favorites lookup runs in the background, and the widgets are changed only in
        // onPostExecute on the UI thread.
        new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                // A missing or empty argument array is treated as not collected.
                if(params == null ||params.length < 1){
                    return false;
                }
                return FavoriteManager.getInstance().isExist(params[0]);
            };

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A missing button stops all updates. The image widget is null-checked separately
                // below.
                if (btnCollection == null) {
                    return;
                }
                boolean success = result;
                Context con = HFModesManager.getContext();
                // The label is read before it is changed, so changeBtnIcon runs only when the
                // state actually flips, for example from "收藏" to "已收藏". Refreshing an unchanged
                // state does not shift the icon again.
                String text = btnCollection.getText().toString();
                HFDynamicDrawable notCollDrawable = new HFDynamicDrawable(imgCollection, 43070, false,
                        null);
                HFDynamicDrawable collDrawable = new HFDynamicDrawable(imgCollection, 43060, false,
                        null);
                if (success) {
                    if (text.equals("收藏")) {
                        changeBtnIcon(btnCollection, "收藏", "已收藏");
                    }
                    if (null != imgCollection) {
                        imgCollection.resetStateListDrawable(notCollDrawable,notCollDrawable,notCollDrawable,notCollDrawable);
                    }
                    if ( null != con && null != btnCollection) {
                        btnCollection.setText(HFModesManager.getContext().getString(R.string.collection_already), false);
                    }
                    // Selection is set to true even when no context was available to set the text.
                    btnCollection.setSelected(true);
                } else {
                    // On the not-collected path, selection is cleared only when the label was
                    // still showing the collected state.
                    if (text.equals("已收藏")) {
                        btnCollection.setSelected(false);
                        changeBtnIcon(btnCollection, "已收藏", "收藏");
                    }
                    if (null != imgCollection) {
                        imgCollection.resetStateListDrawable(collDrawable,collDrawable,collDrawable, collDrawable);
                    }
                    if ( null != con && null != btnCollection) {
                        btnCollection.setText(CldNaviUtil.getString(R.string.coolection_text_show_no), false);
                    }
                }
            };
        }.execute(info);
    }
     
    /**
      * description: 根据收藏点是否已收藏刷新收藏文字和图标
      */
     public static void refreshFavoritePointView(final String displayName, final String poiName, int x, int y,final LinearLayout viewGroup) {
         // Both ids must exist in viewGroup, because onPostExecute uses the views without null
         // checks. This variant leaves the static widget fields untouched.
         final TextView tv_collection = (TextView) viewGroup.findViewById(R.id.tv_collection);
         final ImageView img_collction = (ImageView) viewGroup.findViewById(R.id.img_collction);
         final HPDefine.HPWPoint l_point = new HPDefine.HPWPoint();
         l_point.x = x;
         l_point.y = y;
         FavoritePoiInfo info = new FavoritePoiInfo();
         info.displayName = displayName;
         info.name=poiName;
         info.location=new LatLng(y, x);
         new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
             protected Boolean doInBackground(FavoritePoiInfo... params) {
                 if(params == null ||params.length < 1){
                     return false;
                 }
                 return FavoriteManager.getInstance().isExist(params[0]);
             };

             protected void onPostExecute(Boolean result) {
                 super.onPostExecute(result);
                 if (viewGroup == null) {
                     return;
                 }
                 boolean success = result;
                 Context con = HFModesManager.getContext();
                 String text = tv_collection.getText().toString();
                 // Collected points get orange text and the homecollectionde_icon background.
                 // Others get dark text and the homecollection_icon background.
                 if (success) {
                     tv_collection.setText("已收藏");
                     tv_collection.setTextColor(Color.parseColor("#FF9100"));
                     img_collction.setBackgroundResource(R.drawable.homecollectionde_icon);
                 } else {
                     tv_collection.setText("收藏");
                     tv_collection.setTextColor(Color.parseColor("#212121"));
                     img_collction.setBackgroundResource(R.drawable.homecollection_icon);
                 }
             };
         }.execute(info);
     }
     
     /**
      * description: 变更收藏点信息，已收藏的取消收藏，没收藏的收藏它
      */
     public static void changeFavoritePoint(final HPDefine.HPWPoint mHPWPoint,final String displayName,final String poiName,final String adress,final IPoiFavoriteListener mIPoiFavoriteListener) {
         // A null point or an empty display name does nothing, and no listener callback fires.
         if(mHPWPoint!= null&& !TextUtils.isEmpty(displayName)){
             FavoritePoiInfo info = new FavoritePoiInfo();
             info.displayName = displayName;
             info.name=poiName;
             info.address = adress;
             info.location=new LatLng(mHPWPoint.y,mHPWPoint.x);
             new AsyncTask<FavoritePoiInfo, Integer, Integer>() {
                 @SuppressWarnings("static-access")
                protected Integer doInBackground(FavoritePoiInfo... params) {
                     // State codes: 0 means free, 1 means this exact point is stored, 2 means the
                     // display name belongs to another favorite, 3 means added, 4 means the add
                     // failed, 5 means deleted and 6 means the delete failed. The check and the
                     // write happen together in the background, and onPostExecute maps the final
                     // code to UI.
                     int state = 0;
                     if(params == null || params.length < 1){
                         return state;
                     }
                     // The exact match is tested first, so an already collected point is deleted
                     // rather than being reported as a name clash with itself.
                     if(FavoriteManager.getInstance().isExist(params[0])){
                         state = 1;
                     }else {
                         if(FavoriteManager.getInstance().isExist(params[0].displayName)){
                             state = 2;
                         }else {
                             state = 0;
                         } 
                     }
                     if(state == 1){
                         // The deletion is keyed by display name, not by the full point info.
                         if(FavoriteManager.getInstance().deleteFavPois(params[0].displayName)){
                             state = 5;//成功取消收藏
                         }else {
                             state = 6;//取消收藏失败
                         }
                         
                     }else if(state == 0){
                     // The report task is sent after every add attempt, whatever the outcome. Only
                     // an add result of 1 counts as success.
                     int result = FavoriteManager.getInstance().add(params[0]);
                     CldKfriendsReportApi.getInstance().reportTask(1011);
                     if(result == 1){
                         state = 3;//收藏成功
                     }else {
                         state = 4;//无法收藏
                     }
                 }
                     return state;
                 };

    
                 @Override
                 protected void onPostExecute(Integer result) {
                     super.onPostExecute(result);
                     // A final state of 0 can only come from an empty argument array, because a
                     // free point always becomes 3 or 4. That case matches no branch and shows
                     // nothing.
                     if(result == 3){
                         ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_success));
                        if(mIPoiFavoriteListener!= null){
                            mIPoiFavoriteListener.OnFavoriteSucess();
                        }
                         
                         CldLog.i("收藏-----success");
                     }else if(result ==4 ){
                         ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_nosave));
                         if(mIPoiFavoriteListener!= null){
                             mIPoiFavoriteListener.OnFavoriteFail();
                        }
                         CldLog.i("收藏-----fail");
                     }else if(result == 5){
                         ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_cancel_success));
                         CldLog.i("Cancel_Favorites------success");
                         if(mIPoiFavoriteListener != null){
                             
                             mIPoiFavoriteListener.OnCancelFavoriteSucesss();
                         }
                     }else if(result == 6){
                         // A failed deletion only shows a toast, and no listener callback fires.
                         ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_cancel_fail));
                     }else if(result == 2){
                         // 名称已被其他收藏点使用，提示重命名
                         CldMenuDialog.createMenuDialog(HFModesManager.getContext(), null, "该名称已存在,请重新命名", HFModesManager.getContext().getResources()
                                 .getStringArray(R.array.rename_collected), new CldListItemClickListener() {

                                    @Override
                                    public void onBack() {
                                    }
                                     
                                     @Override
                                     public void onDialogItemClick(int index) {
                                         // Only the first choice opens the rename dialog, and only
                                         // when a listener was supplied. Any other choice just
                                         // closes the menu.
                                         if (index == 0) {
                                             if(mIPoiFavoriteListener != null){
                                                 reNamePoiName(displayName, adress, mHPWPoint, mIPoiFavoriteListener);
                                             CldLog.i("rename-----");

                                         }
                                             
                                         }
                                         
                                     }
                                 }, true, true);
                     }
                 };
             }.execute(info);
         }
     }
     
     /**
      * The dialog is prefilled with the clashing display name. The typed input becomes the new
      * displayName, while name keeps the original poiname so the point itself is unchanged.
      */
     private static void reNamePoiName(final String poiname,final String address, final HPDefine.HPWPoint mHPWPoint,final IPoiFavoriteListener mIPoiFavoriteListener){
         CldEditDialog.createEditDialog(HFModesManager.getContext(),"重命名","保存","取消", poiname,  null, 14, new EditDialogListener() {

             @Override
             public void onSure(String input, int position) {
                 FavoritePoiInfo info = new FavoritePoiInfo();
                 info.displayName = input;
                 info.name=poiname;
                 info.address = address;
                 info.location=new LatLng(mHPWPoint.y,mHPWPoint.x);
                 new AsyncTask<FavoritePoiInfo, Integer, Integer>() {
                     // The background step returns 0 when the new name is taken, 1 when add
                     // returns 1, and 2 for any other add result.
                     protected Integer doInBackground(FavoritePoiInfo... params) {
                          if(params != null&&params.length >= 1){
                              if(FavoriteManager.getInstance().isExist(params[0].displayName)){
                                  return 0;
                              }else {
                                      if(FavoriteManager.getInstance().add(params[0]) == 1)
                                      {
                                          return 1;
                                      }
                                      else
                                      {
                                          return 2;
                                      }
                              } 
                          }
                      // An empty argument array also yields 0, which shows the same rename prompt
                      // as a taken name.
                      return 0;
                  };

                   protected void onPostExecute(Integer result) {
                      super.onPostExecute(result);
                      // On success the listener receives the typed name through OnFavoriteRename,
                      // not OnFavoriteSucess.
                      if(result == 1){
                          ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_success));
                          CldLog.i("重命名----收藏success");
                          if(mIPoiFavoriteListener != null){
                              mIPoiFavoriteListener.OnFavoriteRename(input);
                          }
                      }else if(result ==2 ){
                          ToastDialog.showToast(HFModesManager.getContext(),CldNaviUtil.getString(R.string.collection_nosave));
                          if(mIPoiFavoriteListener != null){
                              mIPoiFavoriteListener.OnFavoriteFail();
                          }
                          CldLog.i("收藏----fail");
                      }else {
                          // Result 0 only shows a toast. The user has to start the rename again,
                          // because no dialog is reopened here.
                          ToastDialog.showToast(HFModesManager.getContext(),"请重新命名");
                      }
                  };
              }.execute(info);
             }
             
             // Cancelling adds nothing and fires no callback.
             @Override
             public void onCancel() {
                          
             }
         });
     }



    /**
     * 判断收藏点是已经存在
     * 
     * @param point
     * @param displayName
     * @param poiName
     */
    public static boolean isExsit(HPDefine.HPWPoint point, String displayName, String poiName) {
        // The lookup runs synchronously on the calling thread. point must not be null, because its
        // coordinates are read directly.
        FavoritePoiInfo info = new FavoritePoiInfo();
        info.displayName = displayName;
        info.name=poiName;
        info.location=new LatLng(point.y,point.x);
        return FavoriteManager.getInstance().isExist(info);
    }

    
    /**
     * 检查地点名称,name已存在时返回提示文字,否则返回空字符串
     * 
     * @param name
     * @return
     */
    public static String isAdressValid(String name) {
        // A free name returns an empty string, so callers test for emptiness rather than for null.
        if (FavoriteManager.getInstance().isExist(name)) {
            return "该地点名称已存在";
        }
        return "";
    }
    
    public static void ShowTips(){

        // The cancel-button text is empty and only the OK label is set. Both handlers do nothing,
        // so the dialog only informs the user.
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), HFModesManager.getContext().getString(R.string.max_collection_tips_title),
                HFModesManager.getContext().getString(R.string.max_collection_tips_context),
                "", HFModesManager.getContext().getString(R.string.max_collection_tips_ok), new PromptDialogListener() {
                    
                     @Override
                     public void onSure() {
                         
                     }

                     @Override
                     public void onCancel() {
                         
                     }
                });
    }

    /**
     * 获取两个字符串渲染后所用空间的差值
     * 
     * @param s1  源字符串
     * @param s2  比较字符串
     * @param textSize
     * @return
     */
    private static int getDifWidth(CharSequence s1,CharSequence s2,int textSize){
        // Both strings are measured with a Paint at the given text size, and the method returns
        // half the width difference, rounded. For example, widths of 40 and 61 give (int)(10.5 +
        // 0.5) = 11.
        int dif =0;
        Paint cp = new Paint();
        cp.setStyle(Paint.Style.FILL);
        cp.setAntiAlias(true);
        cp.setColor(Color.WHITE);
        cp.setTextAlign(Paint.Align.CENTER);
        cp.setTextSize(textSize);
        float width1 = cp.measureText(s1.toString())  ;
        float width2 = cp.measureText(s2.toString()) ;
        // The difference is halved because the label is centered, so each edge moves by half of
        // it. If s2 is narrower the result is negative: widths 61 and 40 give (int)(-10.5 + 0.5) =
        // -10, since the cast truncates toward zero.
        dif = (int) (((width2-width1)/2) +0.5 );
        return dif;
    }

    /**
     * 移动图片列表
     * 
     * @param moveX
     * @param moveY
     */
    public static void moveImageList(int moveX,int moveY){
        // imgCollection is the static field set by the four-argument refreshFavoritePointView.
        // When that method has not run or found no image widget, nothing is moved.
        if(imgCollection == null || imgCollection.getImageListDrawable() == null){
            return ;
        }
                // Left and top are shifted by subtracting the move and clamped at zero. A left of
                // 5 with moveX 8 becomes 0. A negative moveX moves the image right: a left of 0
                // with moveX -11 becomes 11.
                HFWidgetBound bound =imgCollection.getBound();
                if(bound != null){
                    bound.setLeft(bound.getLeft()>moveX?bound.getLeft()-moveX:0);
                    bound.setTop(bound.getTop()>moveY?bound.getTop()-moveY:0);
                    imgCollection.setBound(bound);
                }
            }

    /**
     * 根据按钮文字调整Icon位置
     * @param btnCollection
     * @param state1
     * @param state2
     */
    public static void changeBtnIcon(HFButtonWidget btnCollection,String state1,String state2){
        
            // A nonzero stored offset reverses the previous shift, unless the new label is "已收藏".
            // Otherwise a fresh offset is measured from the two labels. For example, "收藏" to "已收藏"
            // with a width difference of 22 gives a move of 11, and the later switch back gives
            // -11, which restores both the icon and the padding.
            if(move!=0&& !state2.equals("已收藏")){
                move = -move;
            }else {
                move = getDifWidth(state1, state2, (int)((Button)btnCollection.getObject()).getTextSize());
            }
            // The icon moves by the same amount as the padding so it stays beside the label text.
            CldFavoritesUtil.moveImageList(move, 0);
            Button view = (Button )btnCollection.getObject();
            // Both horizontal paddings are reduced by the same move, which shifts the centered
            // label sideways without changing the total padding balance.
            view.setPadding(view.getPaddingLeft()-move, view.getPaddingTop(), view.getPaddingRight()-move, view.getPaddingBottom());
    }
}
