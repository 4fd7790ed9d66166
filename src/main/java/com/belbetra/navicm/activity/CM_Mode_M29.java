/*
 * Runs the change-password screen for a logged-in account. onInit caches the user-center helper
 * and the stored login password, then wires the return and save buttons and sets up the old, new
 * and confirm password fields. Each field gets a MyTextWatcher that reports edits to
 * MyOnTextChangeListener, which restyles that field. Pressing save runs mRevisePwd, which checks
 * the input locally and, if the checks pass, shows a progress dialog and calls
 * CldUserCenterUtil.revisePwd. The result comes back later as a message to HMIOnMessageListener;
 * pwsNew carries the submitted password from the request to the success branch.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.sap.CldSapUtil;

public class CM_Mode_M29 extends BaseHFModeFragment {
    
    /**
     * These ids are given to initControl and compared with sender.getId() in
     * HMIOnCtrlClickListener, so each value must stay unique on this screen.
     */
    private static final int WIDGET_ID_BTN_M29_RETURN = 1;
    private static final int WIDGET_ID_BTN_M29_SAVE = 2;
    /**
     * Set on every save attempt and read only when success message 211 arrives. A second save
     * before the reply overwrites it.
     */
    private String pwsNew=null;
    private EditText editTextOld,editTextNew,editTextConfirm;
    private HFEditWidget editWidgetOld,editWidgetNew,editWidgetConfirm;
    private CldUserCenterUtil cldUserCenterUtil;
    /**
     * Read once in onInit and compared in mRevisePwd against the hashed old-password entry. A
     * later change to the account password is not seen until the screen is created again.
     */
    private String oldPassWord=null;
    @Override
    protected String getModeName() {
        return "M29.lay";
    }
    
    
    @Override
    protected boolean onInit() {
    	cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
    	oldPassWord = CldKAccountAPI.getInstance().getLoginPwd();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }
    
    private void initControls() {
        HMIOnCtrlClickListener ctrlClick = new HMIOnCtrlClickListener();
  
        HMIModeUtils.initControl(WIDGET_ID_BTN_M29_RETURN, this, "btnReturn", ctrlClick, true, true);
        
      //保存按钮 btnOn
        HMIModeUtils.initControl(WIDGET_ID_BTN_M29_SAVE, this, "btnOn", ctrlClick, true, true);
      
        editWidgetOld = (HFEditWidget)HMIModeUtils.findWidgetByName(this, "edtOld_Password");
        editWidgetNew = (HFEditWidget)HMIModeUtils.findWidgetByName(this, "edtNew_Password");
        editWidgetConfirm = (HFEditWidget)HMIModeUtils.findWidgetByName(this, "edtConfirm_Password");
        if(editWidgetOld == null && editWidgetNew == null && editWidgetConfirm == null){
        	return;
        }
        editTextOld = (EditText) editWidgetOld.getObject();
        editTextOld.setBackgroundColor(Color.TRANSPARENT);
        editTextOld.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        editTextOld.setHint("请输入旧密码");
        editTextOld.setTextSize(14);
        editTextOld.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each field's watcher gets its own delete button (btnDelete, btnDelete1, btnDelete2), the
        // value 14 and the length hint text. All three share the listener class, which tells the
        // fields apart by comparing the EditText it receives.
        editTextOld.addTextChangedListener(new MyTextWatcher(getContext(),editTextOld ,HMIModeUtils.findWidgetByName(this, "btnDelete").getObject(),14 ,"密码在6~14个字符内", new MyOnTextChangeListener()));
        
        editTextNew = (EditText) editWidgetNew.getObject();
        editTextNew.setBackgroundColor(Color.TRANSPARENT);
        editTextNew.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        editTextNew.setHint("请输入新密码");
        editTextNew.setTextSize(14);
        editTextNew.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editTextNew.addTextChangedListener(new MyTextWatcher(getContext(), editTextNew,HMIModeUtils.findWidgetByName(this, "btnDelete1").getObject(), 14,"密码在6~14个字符内", new MyOnTextChangeListener()));
       
        
        editTextConfirm = (EditText) editWidgetConfirm.getObject();
        editTextConfirm.setBackgroundColor(Color.TRANSPARENT);
        editTextConfirm.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
        editTextConfirm.setHint("请确认新密码");
        editTextConfirm.setTextSize(14);
        editTextConfirm.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editTextConfirm.addTextChangedListener(new MyTextWatcher(getContext(), editTextConfirm, HMIModeUtils.findWidgetByName(this, "btnDelete2").getObject(), 14,"密码在6~14个字符内", new MyOnTextChangeListener()));
        
        // Gives all three fields the same cursor drawable, set through the HF widget rather than
        // the EditText.
        editWidgetConfirm.setCursorResource(R.drawable.input_cursor);
        editWidgetNew.setCursorResource(R.drawable.input_cursor);
        editWidgetOld.setCursorResource(R.drawable.input_cursor);
        
    }
    
    @Override
    public void onPause() {
        // Hides the soft keyboard before the fragment pauses, so it does not stay open over the
        // next screen.
        InputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    };
   /**
    * Fields show 14-size text in the grey hint colour while empty and 18-size text in the content
    * colour once they hold text. The typed characters therefore stand out from the hint.
    */
   class MyOnTextChangeListener implements MyTextWatcher.OnTextChangeListener{

	    	public void onTextChange(EditText editText) {
	            // getResources needs an attached fragment, so a text callback that arrives after
	            // detachment is ignored.
	            if(isAdded()){
		    		if(editText.equals(editTextOld)){
		        		if(editTextOld.getText().toString().length() != 0){
		        			editTextOld.setTextSize(18);
		        			editTextOld.setTextColor(getResources().getColor(R.color.text_color_content));
		        		}else{
		        			editTextOld.setTextSize(14);
		        			editTextOld.setTextColor(getResources().getColor(R.color.c_d8d8d8));
		        		}
		        	}
		    		if(editText.equals(editTextNew)){
		        		if(editTextNew.getText().toString().length() != 0){
		        			editTextNew.setTextSize(18);
		        			editTextNew.setTextColor(getResources().getColor(R.color.text_color_content));
		        		}else{
		        			editTextNew.setTextSize(14);
		        			editTextNew.setTextColor(getResources().getColor(R.color.c_d8d8d8));
		        		}
		        	}
		    		if(editText.equals(editTextConfirm)){
		    			if(editTextConfirm.getText().toString().length() != 0){
		        			editTextConfirm.setTextSize(18);
		        			editTextConfirm.setTextColor(getResources().getColor(R.color.text_color_content));
		        		}else{
		        			editTextConfirm.setTextSize(14);
		        			editTextConfirm.setTextColor(getResources().getColor(R.color.c_d8d8d8));
		        		}
		        	}
	            }
	       }

		@Override
		public boolean isInputValid(EditText editText, String newInput) {
			// No character filtering happens here; every new input is accepted.
			return true;
		}	    	
    }
    
    /**
     * Checks run in order: network, old password, new and confirm present, minimum length, old
     * password match, new equals confirm. The first check that fails shows a toast and stops. For
     * example, new "abcdef" with confirm "abcdeg" shows the same-password toast and sends nothing.
     */
    private void mRevisePwd(){
    	String pwsOld_t = editWidgetOld.getText().toString();
    	// Only the value returned by CldSapUtil.MD5 is compared with oldPassWord. The plain typed
    	// text pwsOld_t is what revisePwd receives.
    	String pwsOld = CldSapUtil.MD5(pwsOld_t);
    	pwsNew = editWidgetNew.getText().toString();
    	String pwsConfirm = editWidgetConfirm.getText().toString();
    	boolean isConnectioned = HMIModeUtils.isNetworkConnected();
    	if(!isConnectioned){
    		Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
    	}else if(TextUtils.isEmpty(pwsOld)){
    		Toast.makeText(getContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
    	}else if(!TextUtils.isEmpty(pwsNew) && !TextUtils.isEmpty(pwsConfirm)){
    		// The old value is measured after hashing, while new and confirm are raw text. A
    		// 5-character new password reaches the "6~14" toast.
    		if(pwsOld.length() >= 6 && pwsNew.length() >= 6 && pwsConfirm.length() >= 6){
	    		if(!pwsOld.equals(oldPassWord)){   //旧密码判断不对
	    			Toast.makeText(getContext(), "旧密码不正确", Toast.LENGTH_SHORT).show();
	    		}else if(!pwsNew.equals(pwsConfirm)){  //新密码与确认密码不一致
	    			Toast.makeText(getContext(), "请输入相同的新密码!", 
	    					Toast.LENGTH_SHORT).show();
	    		}else{
	    			 InputMethodHelper.hideSoftInput(getActivity());
	    			 // Skips showing the dialog when one is already up, so repeated saves do not
	    			 // stack dialogs.
	    			 if(!HFModesManager.isShowingProgress()){
	                	 HFModesManager.showProgress("正在修改密码，请稍候...");
	    			 }
	    			 // Returns without a result; success or failure arrives as a message handled
	    			 // by HMIOnMessageListener.
	    			 cldUserCenterUtil.revisePwd(pwsOld_t,pwsNew);  //修改密码
	    		}
    		}else{
    			Toast.makeText(getContext(), "密码在6~14个字符内", 
    					Toast.LENGTH_SHORT).show();
    		}
    	}else{
			Toast.makeText(getContext(), "请输入新密码", 
					Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Each handled code first closes any open progress dialog, then shows a toast, so the dialog
     * never outlives the request. Codes that are not listed leave the dialog open.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        public void OnHandleMessage(Context context, Message msg) {  
        	switch (msg.what) {
        	case 103:    //参数错误
                if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
                }
                Toast.makeText(getContext(), "参数不符合，请稍候再试",
                		Toast.LENGTH_SHORT).show();
				break;
        	case 105:    //密码错误
                if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
                }
                Toast.makeText(getContext(), "密码错误!",
                		Toast.LENGTH_SHORT).show();
				break;
        	case 106:    //登录失效
                if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
                }
                Toast.makeText(getContext(), "登录失效，稍候再试!",
                		Toast.LENGTH_SHORT).show();
				break;
        	case 210:    //修改失败
        		if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
        		}
        		Toast.makeText(getContext(), "修改密码失败，请稍候再试", Toast.LENGTH_SHORT).show();
        		break;
        	case 211:    //修改成功 
        		if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
        		}
        		Toast.makeText(getContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
        		// Only on success is the submitted password handed to the account API, and then
        		// the screen returns to the previous mode.
        		CldKAccountAPI.getInstance().setNewPwd(pwsNew);
        		HFModesManager.returnMode();
        		break;
        		
        	case 875:  //接入服务器超时
                if(HFModesManager.isShowingProgress()){                      
                	HFModesManager.closeProgress();
                }
                Toast.makeText(getContext(), 
                		"修改超时，请稍后再试!", Toast.LENGTH_SHORT).show();
                // On timeout, the helper is also told to stop its timeout check task.
                cldUserCenterUtil.stopCheckTimeoutTask(false);
				break;
        	default:
        		break;
        	}
        	
        }
    }
    
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_M29_RETURN:
                HFModesManager.returnMode();
                break; 
            case WIDGET_ID_BTN_M29_SAVE:
            	mRevisePwd();
                break;
            default:
                break;
            }
        }
    }
    
}
