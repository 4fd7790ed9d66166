/*
 * Screen that shows imgPage with a single OK button, which leaves through
 * HFModesManager.returnMode(4). While the transition animation is created, imgAshes is hidden. On
 * entry a 2072 message is queued 500 ms ahead; MyHandler passes it to dealMsg, which shows
 * imgAshes again.
 */
package com.belbetra.cm.ui.more.mode;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

import java.lang.ref.WeakReference;

public class CldModeF93 extends BaseHFModeFragment {
	
	private final int WIDGET_ID_BTN_OK = 1;

	@Override
	protected boolean onInit() {
		initControls(); 
		return super.onInit();
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_OK, "btnOK", new HMIOnCtrlClickListener());
		HFImageWidget imgPage = getImage("imgPage");
		imgPage.setVisible(true);
		return true;
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		HFImageWidget imgAshes = getImage("imgAshes");
		Integer zero = 0;
		imgAshes.setVisible(false);
		sendMessageDelayed(this, 2072, zero, zero, 500L);
		// The reveal through mF93Handler is queued only for the entering transition.
		if(enter && mF93Handler != null){
			mF93Handler.sendEmptyMessageDelayed(2072, 500L);
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case  WIDGET_ID_BTN_OK:
				HFModesManager.returnMode(4);
				break;
			default:
				break;
			}
		}
		
	}
	
	private MyHandler mF93Handler = new MyHandler(CldModeF93.this);
	
	/**
	 * Holds the fragment weakly, so a pending delayed message does not keep a destroyed screen
	 * reachable; once the reference is cleared, the message is dropped.
	 */
	static class MyHandler extends Handler {

        private WeakReference<CldModeF93> mWeakRe;
        public MyHandler(CldModeF93 obj) {
            super();
            mWeakRe = new WeakReference<CldModeF93>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            CldModeF93 obj = mWeakRe.get();
            if (obj != null) {
                obj.dealMsg(msg);

            }
        }
    }
	
	private void dealMsg(Message msg) {
		// Only message 2072 is handled; any other code is ignored.
		if(msg.what == 2072){
			HFImageWidget imgAshes = getImage("imgAshes");
			imgAshes.setVisible(true);
		}
	}

	@Override
	protected String getModeName() {
		return "F93.lay";
	}
}
