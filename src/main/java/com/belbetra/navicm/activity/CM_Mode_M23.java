/*
 * Shows the account login screen. onInit reads the launching intent's routing extras and the saved
 * account credentials, then builds the input fields. The login button checks the input and asks
 * for confirmation in a dialog before it calls the user-center login. Results come back as
 * messages to HMIOnMessageListener, which resets the busy state and, on success, picks the next
 * mode from whichever routing extra is non-empty, in a fixed priority order. updateBtnStatus is
 * the single switch for the busy state, and every message case and the back key end by calling it
 * with false.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFAnimationWidget;
import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.CldSharePosBean;
import com.belbetra.navicm.entity.CldShareRouteBean;
import com.belbetra.navicm.util.InputMethodHelper;
import com.belbetra.navicm.util.MyTextWatcher;
import com.belbetra.ols.api.CldKAccountAPI;

import hmi.packages.HPSysEnv;

@SuppressLint("ShowToast")
public class CM_Mode_M23 extends BaseHFModeFragment implements HMIModeUtils.OnAlertSelectId{
    public static final String TAG = "M23";
    public static final int MSG_ID_LOGIN_NOT_CORRECT = 2000;
    public static final int MSG_ID_LOGIN_FAILED      = 2001;
    public static final int MSG_ID_LOGIN_SUCCESS     = 2002;
    public static final int MSG_ID_LOGIN_WAITING     = 2003;
    private HPSysEnv mSysEnv;
    private HMIModeUtils.HMIGlobalVars hmiGvp;
    private HFButtonWidget btnWidgetLogin;
    private HFEditWidget edtWidgetUserName;
    private HFEditWidget edtWidgetPassword;
    /**
     * Ids handed to widgets through HMIModeUtils.initControl and matched against sender.getId() in
     * HMIOnCtrlClickListener.
     */
    private static final int WIDGET_ID_BTN_LOGIN_RETURN          = 1;
    private static final int WIDGET_ID_EDT_LOGIN_USERNAME        = 2;
    private static final int WIDGET_ID_EDT_LOGIN_PASSWORD        = 3;
    private static final int WIDGET_ID_BTN_LOGIN_LOGIN           = 4;
    private static final int WIDGET_ID_BTN_LOGIN_REGISTER        = 5;
    private static final int WIDGET_ID_BTN_LOGIN_RETRIEVEPASSWORD        = 6;
    private static final int WIDGET_ID_BTN_DELETE = 7;

    /**
     * Built lazily on the first valid login and reused after that. Its button listeners read the
     * userName and password fields, not locals, so each confirmation logs in with the values
     * mLogin has just read.
     */
    private AlertDialog dlgLoginAlert;
    private String userName = "";
    private String password = "";
    /**
     * These routing fields come from intent extras in onInit. getStringExtra gives null for a
     * missing key, so they may hold null. The success handler uses TextUtils.isEmpty, which treats
     * null and "" alike.
     */
    public String fromMode = "";
    public  String fromA1 = "";
    public String shareMode = "";
    public String shareModeM51 = "";
    public String shareModeM49 = "";
    public String fromM48 = "";// A-key-call
    public String shareModeM481 = "";
    public  String fromQr = "";
	private HFAnimationWidget animation1;
	/**
	 * Stays -1 when the launching intent has no "whichMsg" extra; the success handler treats -1 as
	 * not set.
	 */
	private int whichMsg = 0;
	private String isEgg = "";
	private String isEggTitle = "";
	private HFButtonWidget btnWidgetDelete;
	private HFButtonWidget btnWidgetDelete_;
	private EditText eTextPWD;
	private EditText eTextUserName;
	public CldUserCenterUtil cldUserCenterUtil;
	/**
	 * Saved login name from the account API. It is copied into userName, the value shown in the
	 * field and later replaced by what mLogin reads.
	 */
	public String UserName = "";
	
	public String cldAKeyCallButtonLogin = "";

	/**
	 * Default beans. onInit replaces at most one of them, and only when the intent carries the
	 * matching serializable extra.
	 */
	CldSharePosBean sharePos = new CldSharePosBean();
	CldShareRouteBean shareRoute = new CldShareRouteBean();
	
    @Override
    protected String getModeName() {
        return "M23.lay";
    }

    @Override
    protected boolean onInit() {
        mSysEnv = NaviAppCtx.getHPSysEnv();
        hmiGvp = (HMIModeUtils.HMIGlobalVars)mSysEnv.getHmiGvp();
		cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
        Intent intent = getIntent();
        if (intent != null) {
			fromMode = intent.getStringExtra("mode");
			shareMode = intent.getStringExtra("shareMode");
			// The -1 default marks the extra as absent, and the success dispatch depends on that.
			whichMsg = intent.getIntExtra("whichMsg", -1);
			shareModeM51 = intent.getStringExtra("shareModeM51");
			shareModeM49 = intent.getStringExtra("shareModeM49");
			fromM48 = intent.getStringExtra("aKeyCall");
			shareModeM481 = intent.getStringExtra("shareModeM481");
			isEgg = intent.getStringExtra("isEgg");
			isEggTitle = intent.getStringExtra("isEggTitle");
            fromA1 = intent.getStringExtra("modeName");
			fromQr = intent.getStringExtra("guid");
        	// Pre-fills from the account API's stored login; an empty stored value leaves the ""
        	// default in place.
        	if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getLoginName())) {
        		UserName = CldKAccountAPI.getInstance().getLoginName();
			}
			if (!TextUtils.isEmpty(CldKAccountAPI.getInstance().getLoginPwd())) {
				password = CldKAccountAPI.getInstance().getLoginPwd();
			}
			/**检测到被顶号下线后*/
			if (intent.getBooleanExtra("isInvalidSession", false)) {
				// Any progress dialog still open from an earlier attempt is closed before the
				// toast explains the forced logout.
				if(HFModesManager.isShowingProgress()){
	                HFModesManager.closeProgress();
				}
                Toast.makeText(getContext(), "当前帐号已从其他手机登录!",Toast.LENGTH_LONG).show();
            }
			cldAKeyCallButtonLogin = intent.getStringExtra("cldAKeyCallButtonLogin");
        }
        
		// "sharePos" is checked first, so when both extras are present only sharePos is taken.
		if (intent.getSerializableExtra("sharePos") != null) {
			sharePos = (CldSharePosBean) intent.getSerializableExtra("sharePos");
		} else if (intent.getSerializableExtra("shareRoute") != null) {
			shareRoute = (CldShareRouteBean) intent.getSerializableExtra("shareRoute");
		}
        
        // Must run after the credentials above are read, because initControls copies UserName and
        // password into the fields.
        initControls();

        setOnMessageListener(new HMIOnMessageListener());
        // Records this mode's tag in the shared HMI globals as the previous mode name.
        hmiGvp.preModeName = TAG;
        return true;
    }
    

	/**
	 * Binds the four clickable buttons to one shared click listener, then finds and styles the
	 * fields, clear buttons and link labels by widget name.
	 */
	protected void initControls() {
        HFBaseWidget.HFOnWidgetClickInterface commOnCtrlClickListener = new HMIOnCtrlClickListener();
        HMIModeUtils.initControl(WIDGET_ID_BTN_LOGIN_RETURN, this, "btnReturn", 
                    commOnCtrlClickListener, true, true);

        HMIModeUtils.initControl(WIDGET_ID_BTN_LOGIN_LOGIN, this, "btnLogin", 
                    commOnCtrlClickListener, true, true);

        HMIModeUtils.initControl(WIDGET_ID_BTN_LOGIN_REGISTER, this, "btnRegistered", 
                    commOnCtrlClickListener, true, true);

        HMIModeUtils.initControl(WIDGET_ID_BTN_LOGIN_RETRIEVEPASSWORD, this, "btnRetrieve_Password", 
                    commOnCtrlClickListener, true, true);

		// The loading animation stays hidden until updateBtnStatus(true) shows it.
		animation1 = (HFAnimationWidget) HMIModeUtils.findWidgetByName(this, "Animation1");
		animation1.setVisible(false);

		btnWidgetDelete = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,"btnDelete");
		btnWidgetDelete_ = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,"btnDelete_");
        edtWidgetUserName = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtAccount");
		if ((UserName != null) && !UserName.equals("")) {
			userName = UserName;
		}
        // The account API login name set on the EditText a few lines below replaces this text,
        // since that call runs later.
        edtWidgetUserName.setText(userName);
		eTextUserName = ((EditText) edtWidgetUserName.getObject());
		eTextUserName.setBackgroundColor(0);
		eTextUserName.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
		eTextUserName.setText(CldKAccountAPI.getInstance().getLoginName());

        // Each field's watcher is paired with its clear button and with
        // MyOnEditTextHasTextListener, which resizes and recolours the text as the field fills or
        // empties.
        eTextUserName.addTextChangedListener(new MyTextWatcher(getContext(), eTextUserName,
				btnWidgetDelete.getObject(), 500, null, new MyOnEditTextHasTextListener()));

        edtWidgetPassword = (HFEditWidget) HMIModeUtils.findWidgetByName(this, "edtRetrieve_Password");
        if(edtWidgetPassword != null){
        	edtWidgetPassword.setText(password);
			eTextPWD = ((EditText) edtWidgetPassword.getObject());

            eTextPWD.setBackgroundColor(0);
			eTextPWD.setTextSize(14);
            eTextPWD.setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
            // The password variation combined with the text class makes the field mask typed
            // characters.
            eTextPWD.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

			eTextPWD.addTextChangedListener(new MyTextWatcher(getContext(),
					eTextPWD, btnWidgetDelete_.getObject(), 50, "密码在6-50位字符内", new MyOnEditTextHasTextListener()));

        }
        
        btnWidgetLogin = (HFButtonWidget) HMIModeUtils.findWidgetByName(this,"btnLogin");
        btnWidgetLogin.setText("登 录");

		HFButtonWidget labelWidget = ((HFButtonWidget) HMIModeUtils.findWidgetByName(this, "btnRegistered"));
		labelWidget.setText(Html.fromHtml("<u><font color=\"rgb(59,138,204)\">注册</font></u>"));

		HFButtonWidget labelWidget1 = ((HFButtonWidget) HMIModeUtils.findWidgetByName(this,
				"btnRetrieve_Password"));
		labelWidget1.setText(Html.fromHtml("<u><font color=\"rgb(59,138,204)\">找回密码</font></u>"));
		edtWidgetPassword.setCursorResource(R.drawable.input_cursor);
		edtWidgetUserName.setCursorResource(R.drawable.input_cursor);
    }

    /**
     * Hides the keyboard and reads both fields. If the name and password both pass validation, it
     * shows the confirmation dialog; "continue" there starts the login. Otherwise it only restores
     * the idle state. A toast appears only when the name fails the length check, so other
     * validation failures are silent.
     */
    private void mLogin(){
		InputMethodHelper.hideSoftInput(getActivity());
		animation1.setVisible(true);
    	userName = edtWidgetUserName.getText().toString();
    	password = edtWidgetPassword.getText().toString();
		if (cldUserCenterUtil.isUserNameValid(userName) && cldUserCenterUtil.isPasswordValid(password)) {
			if (null == dlgLoginAlert) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NaviAppCtx.getCurrentContext());
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.mode_m23_dialog_title);
				builder.setMessage(R.string.mode_m23_dialog_context);
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						HFModesManager.showProgress("正在登录中...");
						updateBtnStatus(true);
						Log.d(TAG, "prepare login!!");
						cldUserCenterUtil.login(userName, password);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int which) {						
						updateBtnStatus(false);
					}
				});
				dlgLoginAlert = builder.create();
			}
			// Set on each show so that a touch outside cannot dismiss the dialog without going
			// through either button.
			dlgLoginAlert.setCanceledOnTouchOutside(false);
			dlgLoginAlert.show();	
		}else {
			if (!cldUserCenterUtil.isUserNameLength(userName)) {
				Toast.makeText(NaviAppCtx.getAppContext(), "用户名长度超过64位!", 0).show();
			}
			updateBtnStatus(false);
		}
    }

	/**
	 * Handles the asynchronous results of cldUserCenterUtil.login and related requests. Each case
	 * closes the progress dialog and calls updateBtnStatus(false), so the login button is usable
	 * again whatever the outcome.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
        @Override
		public void OnHandleMessage(Context mContext, Message msg) {
            Intent intent;
        	switch (msg.what){
        	
        	case 873:       // 登录超时
        		// The timeout check is stopped only after the busy state is cleared.
        		HFModesManager.closeProgress();
				updateBtnStatus(false);
        		Toast.makeText(getActivity(), "登录超时，稍后再试!", Toast.LENGTH_SHORT).show();
			/**关闭登录超时检测机制*/
				cldUserCenterUtil.stopCheckTimeoutTask(false);
        		break;
			// On success, the first non-empty routing field decides the next mode. The branches
			// that open a new mode call finish() first, so this login mode does not stay beneath
			// it.
			case 204:               // 登录成功
				HFModesManager.closeProgress();
				updateBtnStatus(false);
				if (!TextUtils.isEmpty(isEgg)) {
					// The context is taken before finish(), so the web browser can still be opened
					// from it afterwards.
					Context con = getContext();
					finish();
					HMIModeUtils.enterWebBrowse(con, CldModeC3.eggUrl(isEgg), isEggTitle);
				} else if (!TextUtils.isEmpty(shareModeM51)) {// share_pos_login
																// 分享登录成功
					if (sharePos == null) {
						HFModesManager.returnMode();
					} else {
						intent = new Intent();
						intent.setClass(getContext(), CM_Mode_M51.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("sharePos", sharePos);
						intent.putExtras(bundle);
						finish();
						HFModesManager.createMode(intent, 0);
					}
				} else if (!TextUtils.isEmpty(shareModeM481)) {// 分享登录成功
					if (sharePos == null) {
						HFModesManager.returnMode();
					} else {
						intent = new Intent();
						intent.setClass(getContext(), CM_Mode_M481.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("sharePos", sharePos);
						intent.putExtras(bundle);
						finish();
						HFModesManager.createMode(intent, 0);
					}
				} else if (!TextUtils.isEmpty(shareModeM49)) {// share_route_login
																// 分享登录成功
					if (sharePos == null) {
						HFModesManager.returnMode();
					} else {
						intent = new Intent();
						intent.setClass(getContext(), CM_Mode_M49.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("sharePos", sharePos);
						intent.putExtras(bundle);
						finish();
						HFModesManager.createMode(intent, 0);
					}
				} else if (whichMsg != -1) {// login_whichMsg 登录成功
					intent = new Intent();
					intent.putExtra("whichMsg_", whichMsg);
					intent.setClass(getContext(), CldModeC3.class);
					finish();
					HFModesManager.createMode(intent);
				} else if (!TextUtils.isEmpty(shareMode)) {// share_js_login
															// 分享登录成功
					HFModesManager.returnToMode(shareMode);
				} else if (!TextUtils.isEmpty(fromMode)) {
					HFModesManager.returnToMode(fromMode);
					CldSynchUtil.getInstance().reSynch();
				} else if (!TextUtils.isEmpty(fromM48)) {
					intent = new Intent();
					intent.setClass(getContext(), CM_Mode_C1.class);
					finish();
					HFModesManager.createMode(intent);
				} else if (!TextUtils.isEmpty(fromA1)) {
					// The mode launched with a "modeName" extra is not re-created here; this mode
					// simply exits.
					Toast.makeText(getContext(), "登录成功!", 2000).show();
					HFModesManager.exitMode();
				} else if (!TextUtils.isEmpty(fromQr)) {
					intent = new Intent();
					intent.putExtra("guid", fromQr);
					intent.setClass(getContext(), CldModeM461.class);
					finish();
					HFModesManager.createMode(intent);
				}  else {
					HFModesManager.closeProgress();
					intent = new Intent();
					intent.putExtra("userName", userName);
					intent.putExtra("password", password);
					intent.putExtra("modeName", TAG);
					intent.setClass(getContext(), CM_Mode_M24.class);
					HFModesManager.createMode(intent);
				}
            	break;
				case 202:                 // 登录失败
					Toast.makeText(getContext(), R.string.mode_m23_login_fail, 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
					break;
				case 513:               // 网络异常
					Toast.makeText(getContext(), "网络异常，请稍后再试!", 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
					break;
				// These codes carry no shown meaning. Each one restores the idle state, and the
				// 101xx codes also show the matching string resource as a short toast (duration
				// 0).
				case 40009:
					updateBtnStatus(false);
				HFModesManager.closeProgress();
            	break;
				case 10106:
				Toast.makeText(getActivity(), R.string.mode_m25_vcode_send_succeed, 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
				break;
				case 10107:
				Toast.makeText(getActivity(), R.string.mode_m25_vcode_send_succeed, 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
				break;
				case 10108:
				Toast.makeText(getActivity(), R.string.mode_m36_vcode_send_succeed, 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
				break;
				case 10109:
				Toast.makeText(getActivity(), R.string.mode_m36_vcode_send_fail, 0).show();
					HFModesManager.closeProgress();
					updateBtnStatus(false);
				break;
        	}
        }
    }
    /**
     * Routes button presses by widget id. The register and retrieve-password pages open only when
     * the network check passes; otherwise a no-network toast is shown.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
        @Override
		public void onClick(HFBaseWidget sender) {
            Intent intent = new Intent();
            switch(sender.getId()){
       
            case WIDGET_ID_BTN_LOGIN_RETURN:
			// A static flag shared with the user-center utility. It is cleared before exiting, so
			// later return presses fall back to returnMode.
			if (CldUserCenterUtil.isPassByM24) {
            		CldUserCenterUtil.isPassByM24 = false;
            		HFModesManager.exitMode();
				} else {
            		HFModesManager.returnMode();
            	}
            	break;
            case WIDGET_ID_BTN_LOGIN_LOGIN:
            	mLogin();
            	break;
            case WIDGET_ID_BTN_LOGIN_REGISTER:
				if (!HMIModeUtils.isNetworkConnected()) {
					Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network, 0).show();
				} else {
					intent.setClass(NaviAppCtx.getAppContext(), CM_Mode_M25.class);// 注册页
					HFModesManager.createMode(intent);
				}
				break;
			case WIDGET_ID_BTN_LOGIN_RETRIEVEPASSWORD:
				if (!HMIModeUtils.isNetworkConnected()) {
					Toast.makeText(NaviAppCtx.getAppContext(), R.string.no_network, 0).show();
				} else {
					intent.setClass(NaviAppCtx.getAppContext(), CM_Mode_M36.class);// 找回密码
					HFModesManager.createMode(intent);
				}
				break;
			// Clears the account field, restores its empty-state text size and hides its clear
			// button.
			case WIDGET_ID_BTN_DELETE://x按钮监听
					eTextUserName.setText("");
					eTextUserName.setTextSize(14);
				btnWidgetDelete.setVisible(false);
				break;
            default:
            	break;
            }                 
        }   
    }
    /**
     * Toggles the busy state: it starts or stops the animation, swaps the login button's label and
     * enables or disables the login button and the password field together. The account field is
     * never disabled here.
     */
    private void updateBtnStatus( boolean isDoing ){
    	if (isDoing)
		{
    		//正在进行时，登录按钮显示正在登录
			animation1.start();
			animation1.setVisible(true);
			btnWidgetLogin.setText("正在登录");
			btnWidgetLogin.setEnabled(false);
			edtWidgetPassword.setEnabled(false);
		}else{
    		animation1.stop();
    		animation1.setVisible(false);
    		btnWidgetLogin.setText("登 录");
			btnWidgetLogin.setEnabled(true);
			edtWidgetPassword.setEnabled(true);
		}
    }


	/**
	 * Reacts only to the first back key event, not to auto-repeats. It clears the busy state and
	 * progress before leaving, then returns true to consume the key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			updateBtnStatus(false);
			HFModesManager.closeProgress();
			HFModesManager.returnMode();
			return true;
		}
		return false;
	}

	/**
	 * Hides the soft keyboard before the base pause handling, so it does not stay open over the
	 * next mode.
	 */
	@Override
	public void onPause() {
		InputMethodHelper.hideSoftInput(getActivity());
		super.onPause();
	}

	/**
	 * Callback from MyTextWatcher. Non-empty fields get size 18 and the content colour; empty ones
	 * return to size 14 and the hint grey.
	 */
	class MyOnEditTextHasTextListener implements MyTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText editText) {
			// Returns early once the mode is no longer added, because the colour lookups below
			// need an attached host.
			if (!isAdded()) {
				return;
			}
			if (editText.equals(eTextPWD)) {
				// 密码框 显示字体大小 18
				if (eTextPWD.getText().toString().length() != 0) {
					eTextPWD.setTextSize(18);
					eTextPWD.setTextColor(getResources().getColor(R.color.text_color_content));
				} else {
					eTextPWD.setTextSize(14);
					eTextPWD.setTextColor(getResources().getColor(R.color.c_d8d8d8));
				}
			} else if (editText.equals(eTextUserName)) {
				if (eTextUserName.getText().toString().length() != 0) {
					eTextUserName.setTextSize(18);
					eTextUserName.setTextColor(getResources().getColor(R.color.text_color_content));
				} else {
					eTextUserName.setTextSize(14);
					eTextUserName.setTextColor(getResources().getColor(R.color.c_d8d8d8));
				}
			}
		}

		/**
		 * Accepts every input, so MyTextWatcher never rejects text on this listener's account.
		 */
		@Override
		public boolean isInputValid(EditText editText, String newInput) {
			return true;
		}
	}

}
