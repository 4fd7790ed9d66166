/*
 * Shows the startup logo while the navigation manager initializes, then opens the next screen once
 * initialization has succeeded and the display delay has run out. onBeforeInit starts the manager
 * with a progress listener whose success posts MSG_APP_INIT_SUCCESS. On a normal start,
 * showLogoImage shows the asset logo and then posts MSG_APP_SHOW_UPDATE_LOGO, which fetches a
 * downloadable logo and then posts MSG_APP_OUT_TIME. The handler records each of the two events in
 * a flag, and whichever arrives second calls enterNext. Initialization failure or cancel exits the
 * app instead.
 */
package com.belbetra.cm.ui.startup.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.misc.wifisync.CldPndDataDLUtil;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.launch.util.CldCustomVerUtil;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.logo.CldKLogoAPI;
import com.belbetra.setting.CldSetting;

import java.util.List;

public class CldLogoActivity extends BaseHFModeActivity {	
	/**
	 * Milliseconds a downloaded logo stays up before the timeout message fires; with the 1500 ms
	 * asset display and the fetch time, a normal start shows logos for at least about 4 seconds
	 * when a downloaded logo decodes.
	 */
	public final int LOGO_LEAST_SHOW_TIME = 2500;
	public final int LOGO_ASSET_SHOW_TIME = 1500;
	public final int MSG_APP_INIT_SUCCESS = 0x1;
	public final int MSG_APP_OUT_TIME = 0x2;
	public final int MSG_APP_SHOW_UPDATE_LOGO = 0x3;
	private ImageView logo_imgView;
	private boolean isInitFinish = false; // 初始化是否完成
	private boolean isRecerviTime = false; // 是否接收到OnTime
	/**
	 * Set to 1 in onBeforeInit when the launch carried intent data and the context start type is
	 * not 2, otherwise left at 0; onInit, showLogoImage and enterNext branch on it.
	 */
	private int appStartType = 0;

	@Override
	protected boolean onBeforeInit() {
		CldLog.d("onBeforeInit()");
		if(2 !=  CldNaviCtx.getAppStartType()
		        && !TextUtils.isEmpty(CldNaviCtx.getAppIntentData())){ //携带了启动数据时不显示Logo
		    appStartType = 1;
	        isRecerviTime = true; //不需要展示开机延时
		}
		CldLog.d("appStartType: " + appStartType);
        String tempHomePath = CldNaviCtx.getAppPath();
        // Returning here happens before the manager is initialized, so no listener callback runs
        // and no success message is ever posted.
        if (TextUtils.isEmpty(tempHomePath)) {
            CldLog.e("app path error!");
            return false;
        }
        CldNaviManager.getInstance().init(new CldProgressListener());
        CldStatisticUtils.startGPS();
        CldStatisticUtils.startGPSInit();
        CldPndDataDLUtil.stopLastRunningTask();
        CldModeFrame.getInstance().initScreen(this);
		return super.onBeforeInit();
	}
	/**
	 * Created on the activity's thread, so both flags are read and written on that thread even
	 * when the listener reports from elsewhere.
	 */
	private Handler handler = new Handler() {  
		     public void handleMessage(Message msg) {   
		          switch (msg.what) {   
			          // The two cases form a rendezvous: e.g. init succeeds at 1 s and the timeout
			          // fires at 4 s, so the first case only sets isInitFinish and the second
			          // calls enterNext at 4 s.
			          case MSG_APP_INIT_SUCCESS: 
			        	  CldLog.i("MSG_APP_INIT_SUCCESS:isInitFinish: "+isInitFinish + " isRecerviTime:"+ isRecerviTime);
			        	  isInitFinish = true;
				          if(isRecerviTime)
					          enterNext();
			             break;	
			          case MSG_APP_OUT_TIME: 	
			        	  CldLog.i("MSG_APP_OUT_TIME:isInitFinish: "+isInitFinish +" isRecerviTime:"+isRecerviTime);
			        	  isRecerviTime = true;
			        	  if(isInitFinish)
			        		  enterNext();
			             break;				      
			          case MSG_APP_SHOW_UPDATE_LOGO:
			        	  // The callback stores any tips paths for the tips pages, decodes the
			        	  // logo file at full size, and shows it; since this message is only
			        	  // posted when appStartType is 0, the delay is 2500 ms, and an empty path
			        	  // or failed decode posts the timeout at once.
			        	  CldKLogoAPI.getInstance().getLogoUrl(1280, 720, new CldKLogoAPI.ICldLogoPathListener() {
							
							@Override
							public void onGetResult(String logoInfo, List<String> tipsInfo) {
								if(tipsInfo != null && tipsInfo.size() >0){
									CldStartUpUtil.tipsPath = tipsInfo;
								}
								Bitmap bmp = null;
								
								if(!TextUtils.isEmpty(logoInfo)){
									BitmapFactory.Options opt = new BitmapFactory.Options();
									opt.inJustDecodeBounds = false;
									opt.inSampleSize = 1;
							    	bmp = BitmapFactory.decodeFile(logoInfo, opt);
							    	
								}
								if(bmp != null){
									logo_imgView.setImageBitmap(bmp);
									handler.sendEmptyMessageDelayed(MSG_APP_OUT_TIME, (appStartType ==0 ? LOGO_LEAST_SHOW_TIME:0));
									setContentView(logo_imgView);
								}else{
									handler.sendEmptyMessageDelayed(MSG_APP_OUT_TIME, 0);
								}
								
							}
							
							@Override
							public void onDownLoadTipesSuccess() {
								// This flag makes enterNext, or the W page's enter button, open
								// the Tip screen once and then clear it.
								CldSetting.put("has_update_tips", true);
								
							}
						});
			        	break;
		         default:
		             break;				      
		          }   
			     super.handleMessage(msg);
			 }
	};
	@Override
	protected boolean onInit() {		
	    CldLog.d("onInit()");	
		CldStartUpUtil.createShortCut(getApplicationContext());
		// Types 1 and 2 build no logo view, so nothing is shown and no timeout message is
		// scheduled here.
		switch (appStartType) {
        case 1:
        case 2:
            break;
        default:
            initControls();
            break;
        }
	    return super.onInit();
	}
	private void initControls(){
		logo_imgView = new ImageView(this);
		logo_imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		logo_imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		showLogoImage();
	}
	
    private void showLogoImage()
    {
        Bitmap bmp = null;

        // bmp is always null at this point, so the asset logo is always read; a custom logo, when
        // present, replaces it.
        if (bmp == null)
        {
             bmp = CldStartUpUtil.fromReadLogoAssets(this);
        }

        // Custom parameters are saved only on customized builds and only when an asset logo was
        // read.
        if(bmp != null && CldNaviCtx.isCustomized()){
            CldCustomVerUtil.getInstance().saveCustomParam(this);
        }
        Bitmap custombp = CldCustomVerUtil.getInstance().getCustomLogo();
        if (custombp != null){
            bmp = custombp;// 有自定义logo时使用自定义logo
            CldLog.d("logo", "use custom logo!");
        }
        if (bmp != null) {
            logo_imgView.setImageBitmap(bmp);
        }else{
            // With neither an asset nor a custom logo, a drawable from HFModesManager is used as
            // the background instead of an image.
            Drawable bg = HFModesManager.getDrawable(40000);
            if(bg != null)
                logo_imgView.setBackgroundDrawable(bg);
        }
        setContentView(logo_imgView);
        CldLog.d("appStartType:appStartType: " + appStartType);
        // This method is reached only from the default branch of onInit, so the asset logo shows
        // for 1500 ms before the downloadable logo is requested.
        if (appStartType == 0) {
            handler.sendEmptyMessageDelayed(MSG_APP_SHOW_UPDATE_LOGO,LOGO_ASSET_SHOW_TIME);
        }else{
            handler.sendEmptyMessageDelayed(MSG_APP_OUT_TIME,0);
        }
       
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
      	  // Back on the logo exits the whole app rather than just this screen; the event is still
      	  // passed to the superclass.
      	  if (keyCode == KeyEvent.KEYCODE_BACK) {
                CldStartUpUtil.exitApp(this);
    	  }
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Only onSuccess posts a message. On failure the message, if any, shows for 3 s; then, as on
	 * cancel, the app exits as on Back.
	 */
	private class CldProgressListener implements ICldProgressListener{
		@Override
		public void onStart() {
			CldLog.i("CldNaviManager init start!");
		}

		@Override
		public void updateProgress(int currProgress, int maxProgress) {
			CldLog.i("CldNaviManager init update: "+currProgress+"/"+maxProgress);
		}

		@Override
		public void onSuccess() {
			CldLog.i("CldNaviManager init success!");
			handler.sendEmptyMessage(MSG_APP_INIT_SUCCESS);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			CldLog.i("CldNaviManager init fail! errCode: "+errCode+", errMsg: "+errMsg);
			// An empty error text is replaced by a string resource, so a toast is always shown on
			// failure.
			leave(TextUtils.isEmpty(errMsg) ? getString(R.string.err_check_resinit) : errMsg);
		}
		@Override
		public void onCancel() {
			CldLog.i("CldNaviManager init cancel!");
			leave(null);
		}		
		private void leave(final String msg) {
			// The toast and the delayed exit are both done on the UI thread through the activity.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (msg != null) {
						Toast.makeText(CldLogoActivity.this, msg, Toast.LENGTH_LONG).show();
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							CldStartUpUtil.exitApp(CldLogoActivity.this);
						}
					}, msg == null ? 0 : 3000);
				}
			});
		}
	} 
	
	/**
	 * Picks exactly one next screen in priority order: the W page when shown and start type is not
	 * 2, then the Tip screen once if tips were downloaded, then either the truck parameter Tip
	 * screen or the main A screen with an offline warning. Test-version and missing-district
	 * warnings follow, and the logo activity finishes last.
	 */
	private void enterNext(){
	    CldLog.i("cldlog cp---", "enterNext");
		// The map mode class is registered before any mode is created.
		HFModesManager.setMapModeClass(CldModeMap.class);
		if(2 != appStartType 
				&& CldStartUpUtil.isShowW()){
		    CldLog.d("logo", "1");
			/** 创建W页 */
			HFModesManager.createMode(CldModeW.class,true,0);
		}else if(2 != appStartType 
				&& CldSetting.getBoolean("has_update_tips",false)){
		    CldLog.d("logo", "2");
			Class<?> class_tip= CldNaviCtx.getClass("Tip"); 
			HFModesManager.createMode(class_tip, 5);
		    // Cleared after use so downloaded tips are shown only once.
		    CldSetting.put("has_update_tips", false);
		}else{
			/** 直接进入AppMode */
		    CldLog.d("logo", "3");
		    
		    if(CldModeUtils.isTruckCarMode()){
	            Class<?> class_tip= CldNaviCtx.getClass("Tip"); 
	            Intent intent = new Intent(this,class_tip);
	            // is_set_param set to 1 sends truck mode to the Tip screen for parameter setup
	            // instead of the main screen.
	            intent.putExtra("is_set_param", 1);
	            HFModesManager.createMode(intent);
	        }else{
	          //进入应用界面
	            HFModesManager.createMode(CldNaviCtx.getClass("A"),true,0);
	        }
			
			if(!CldNaviUtil.isNetConnected()){
				Toast.makeText(this, R.string.common_network_abnormal, Toast.LENGTH_LONG).show();
			}
		}
		
		if(CldNaviUtil.isTestVerson()){
		    CldLog.d("logo", "4");
			Toast.makeText(this, R.string.common_test_version, Toast.LENGTH_LONG).show();
		}
		/**使用部分地图数据时，检查区域数据文件是否存在**/
		if(CldMapMgrUtil.isUsePartMapData() && !CldMapMgrUtil.isDistrictFileExist()){
		    CldLog.d("logo", "5");
			Toast.makeText(this, R.string.err_check_basedata, Toast.LENGTH_LONG).show();
		}
		/** 关闭Logo页 */
	    CldLog.d("logo", "6");
		finish();
	}

}
