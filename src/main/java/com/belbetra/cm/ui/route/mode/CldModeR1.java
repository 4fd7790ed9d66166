/*
 * Adds driving, bus and walking plan buttons to the inherited route screen and shows a text
 * summary of the driving preferences. Choosing bus or walking first saves the current start, via
 * points and destination through CldRouteCacheUtil. It then asks CldUiRouteUtil to change to plan
 * mode 1 or 2.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;

import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;

public class CldModeR1 extends CldModeLibR1 {
	
    private final int WIDGET_ID_BTN_DRIVE = 100;//驾车规划
    private final int WIDGET_ID_BTN_BUS = 101;//公交规划
    private final int WIDGET_ID_BTN_WALK = 102;//步行规划
    
    @Override
    protected boolean initControls() {
        super.initControls();
        bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive");
        bindControl(WIDGET_ID_BTN_BUS, "btnBus");
        bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
        return false;
    }
    @Override
    public boolean onClickPrimary(HFBaseWidget widget) {
        int id = widget.getId();
        switch (id) {
        // Drive does nothing here; like every other case, the click returns false.
        case WIDGET_ID_BTN_DRIVE:
        	break;
        case WIDGET_ID_BTN_BUS: 
    		// The route points are saved before the mode changes, so they are stored first.
    		CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
            CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
        	break;
        case WIDGET_ID_BTN_WALK:
    		CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
            CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
        	break;
        default:
            break;
        }
        return false;
    }
 
    @Override
	protected void refreshPreferences() {
    	// This button shows a summary of the preferences. It joins both labels with "/" when both are
    	// set, uses one label alone, or uses the default text.
    	HFButtonWidget btnPreferences = getButton(WIDGET_ID_BTN_SHOTTEST);
    	String roadMode = "";  
    	String preference = "";  
    	if (CldRoutePreUtil.getAvoidBusy()){
    		roadMode = "躲避拥堵";
    	}
    	// Any value other than 16 or 2, including the 1 that CldModeF3A stores when no choice is
    	// selected, adds no preference label. Example: avoid-congestion on with 16 gives
    	// "躲避拥堵/少走高速", and off with 2 gives "高速优先" alone.
    	int viewPreference = CldRoutePreUtil.getPreference();
    	if(viewPreference == 16){
    		preference = "少走高速";
    	}else if(viewPreference == 2){
    		preference = "高速优先";
    	}
    	if(roadMode.equals("") && preference.equals("")){
    		btnPreferences.setText("偏好设置");	
    	}else if(!roadMode.equals("") && !preference.equals("")){
    		btnPreferences.setText(roadMode +"/" + preference);	
    	}else {
    		btnPreferences.setText(roadMode + preference);	
    	}
	}
    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        // No message is handled here; every one returns false.
        return false;
    }
}
