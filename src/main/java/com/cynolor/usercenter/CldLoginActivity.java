/*
 * Login screen that collects a user name, password and optional alias, checks them, and hands them
 * back to the calling activity through setResult instead of logging in itself. The alias toggle
 * enables the alias field and sets flagAlias, which the click listener reads to decide whether the
 * alias is copied and validated. The register and lost-password buttons route to other screens
 * depending on SIM presence and connectivity, and screens started with request code 100 can close
 * this one by returning exit_parent. btnInit must run after setContentView because every listener
 * works on the view fields it fills.
 */
package com.cynolor.usercenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import cld.navi.mainframe.CMActivity;
import cld.navi.mainframe.HWActivity;
import cld.navi.mainframe.MainActivity;
import cld.navi.mainframe.R;

public class CldLoginActivity extends CMActivity{
	private EditText edtAlias = null;
	private EditText edtUser = null;
	private EditText edtPassword = null;
	
	private ToggleButton tgbAlias = null;
	private Button btnLogin = null;
	private Button btnSkip = null;
	private Button btnRegister = null;
	private Button btnLostPassword = null;
	private Button btnExit = null;
	
	private ProgressDialog pd;
	
	private TelephonyManager telephonyManager = null;
	
	/**
	 * Holds a single space until a click happens while flagAlias is 1; only then is it overwritten
	 * from edtAlias, and it is the alias value placed in the login result bundle.
	 */
	private String alias = " ";
	/**
	 * 1 while the alias toggle is checked, 0 otherwise; read by the click listener and returned to
	 * the caller as "flagAlias".
	 */
	private int flagAlias = 0;
	
	//邮箱注册url
	private String indexURL = "http://www.usercenter.example/member.php?mod=register&mobile=2&navione=1";
	/**
	 * 提示语句
	 */
	private String progress_text = "页面加载中,请稍候...";
	/**
	 * webview标题
	 */
	private String web_title = "邮箱注册";
	
	/**
	 * Keeps the alias field's enabled and focusable state in step with the toggle, and moves focus
	 * to or away from it.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener () {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				edtAlias.setEnabled(isChecked);
				edtAlias.setFocusableInTouchMode(isChecked);
				edtAlias.setFocusable(isChecked);
				if(isChecked) {
					edtAlias.requestFocus();
					flagAlias = 1;
				}else {
					edtAlias.clearFocus();
					flagAlias = 0;
				}
				
		}
		
	};
	
	 /*
     * 监听key&touch事件
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
        	// Runs before the switch on every click, so the alias sent with a later login reflects
        	// the field's text at that click.
        	if(flagAlias == 1) {
        		alias = edtAlias.getText().toString();
        		if(alias == null) {
            		alias = " ";
            	}
        	}
        		
        	switch(v.getId()) {
        		case R.id.cld_login_btn_register:
        			if (!isNetworkAvailable() ) { 
        				Toast.makeText(CldLoginActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
        			}else {
        				// Without a SIM the email registration page is opened from a worker
        				// thread, and the progress dialog is dismissed via handler about one
        				// second later; with a SIM the phone registration screen is used.
        				if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
            				pd = ProgressDialog.show(CldLoginActivity.this, null, "未检测到手机卡，正在转入邮箱注册。");
            				new Thread(new Runnable() {
                				public void run() {
                					CldRegister.startMailBoxRegister(CldLoginActivity.this, indexURL, progress_text, web_title, 0);
                					try { 
                						Thread.sleep(1000); 
                						}
                    				catch (InterruptedException e) { 
                    					e.printStackTrace();
                    				} 
                					handler.sendEmptyMessage(0);
                				} 
            				}).start(); 
                		}else {
        					Intent i = new Intent(CldLoginActivity.this, CldRegister.class); 
        					// Request code 100 lets onActivityResult close this screen when the
        					// registration screen asks for it.
        					startActivityForResult(i, 100); 
        				}
        			}
	       			 break;
	       		 case R.id.cld_login_btn_lostpassword:
	       			 // SIM is checked before network here, the reverse of the register branch: no
	       			 // SIM goes to CldNoSim, no network goes to CldNoNetwork with a "from" extra
	       			 // naming this button, otherwise CldLostPassword.
	       			 if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
	       				 Intent i = new Intent(CldLoginActivity.this, CldNoSim.class); 
	       				 startActivity(i);
	       			 }else { 
	       				 if(!isNetworkAvailable()) {
	       					Intent intent = new Intent(CldLoginActivity.this,CldNoNetwork.class);
	       					intent.putExtra("from", "cld_login_btn_lostpassword");
		 					startActivity(intent);
	       				 }else {
	       					Intent i = new Intent(CldLoginActivity.this, CldLostPassword.class); 
	       					startActivityForResult(i, 100); 
	       				 }
	       			 }
	       			 break;
	       		case R.id.cld_login_btn_exit:
	       			// Finishes this screen, then sends message 33 from the app thread id to the
	       			// main thread id through MainActivity.mMainActivity.
	       			finish();
	       			MainActivity.mMainActivity.packAndSendMessage(33, MainActivity.mMainActivity.getAppThreadId(),
	       					MainActivity.mMainActivity.getMainThreadId(), null);
 					break;
	       		case R.id.cld_login_btn_login:
	       			String user = edtUser.getText().toString();
	       			final String password = edtPassword.getText().toString();
	       			final String name = edtAlias.getText().toString();
	       			// Checks run in order and only the first failure is shown. For example, user
	       			// "bob" with password "   " fails here, because isStringNull trims; the alias
	       			// checks apply only while flagAlias is 1.
	       			if((isStringNull(user) || isStringNull(password)))
	       			{
	       				AlertDialog.Builder builder = new AlertDialog.Builder(CldLoginActivity.this);
	       				builder.setMessage(getString(R.string.userinfo_message_tips));
	       				builder.setTitle("错误提示");
	       				builder.setNegativeButton("确定",null);
	       				builder.show();
	       			}
	       
                    else if((1 == flagAlias) && (isStringNull(name) ))
                    {
                    	AlertDialog.Builder builder = new AlertDialog.Builder(CldLoginActivity.this);
	       				builder.setMessage(getString(R.string.name_empty_tips));
	       				builder.setTitle("错误提示");
	       				builder.setNegativeButton("确定",null);
	       				builder.show();
                    }
                       else if(!cnv_hmi_IsNameLegalW(name) && (1 == flagAlias))
                       {
                    	   AlertDialog.Builder builder = new AlertDialog.Builder(CldLoginActivity.this);
	       				builder.setMessage(getString(R.string.warning_message_tips));
	       				builder.setTitle("错误提示");
	       				builder.setNegativeButton("确定",null);
	       				builder.show();
                       }
                       else
                      {
                    	   // Every check passed; the caller gets the values only if the user
                    	   // confirms in this dialog.
                    	   showIsContinueDialog(user, password);
                          
                      }
    	        	break;
	       		case R.id.cld_login_btn_skip:
            	// Skip returns RESULT_OK with just btn=btnSkip and no credentials.
            	Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("btn", "btnSkip");
            	intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            CldLoginActivity.this.finish();
	            break;
	       		default: 
	       			break;
        }
    }
	};
	
	/**
	 * "是" returns btn=btnLogin plus user, password, alias and flagAlias and closes the screen; "否"
	 * only closes the dialog, leaving the form open for editing.
	 */
	private void showIsContinueDialog(final String user, final String password) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(getString(R.string.net_message_tips));
		builder.setPositiveButton("是", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("btn", "btnLogin");
            	bundle.putString("user", user);
            	bundle.putString("password", password);
            	bundle.putString("alias", alias);
            	bundle.putInt("flagAlias", flagAlias);
            	intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            CldLoginActivity.this.finish();
			}
		});
		
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}
	
	/**
	 * False when there is no ConnectivityManager or no active network; otherwise the active
	 * network's isConnected value.
	 */
	public boolean isNetworkAvailable() { 
		boolean result = false; 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (cm == null) {
			result = false; 
		} else {
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			
			if (netinfo == null) { 
				result = false; 
				} else {
					result = netinfo.isConnected();
				} 
		} 
		return result; 
		} 

	
	/**
	 * Limits the alias to maxlength (15) by the measure HWActivity.getlentgh returns, warning with
	 * a toast when the limit is exceeded.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
    	private CharSequence temp;
        private int selectionStart = 0;
        private int selectionEnd = 0; 
        private int maxlength = 15;
        
        public void setMaxlength(int len) {
        	if (len > 0) {
        		maxlength = len;
        	}
        }
        
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// Kept so afterTextChanged can measure the text it was given before the edit.
			temp = s;
			
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			
			
		}

		@Override
		public void afterTextChanged(Editable s) { 
			if (edtAlias != null) {
			        selectionStart = edtAlias.getSelectionStart();
			        selectionEnd = edtAlias.getSelectionEnd();
			        int strlen = HWActivity.getlentgh(temp.toString());
			        if (strlen > maxlength) { 
		                    // Removes from one position before the cursor to the selection end;
		                    // typing at the end with the cursor at 16 gives delete(15, 16),
		                    // dropping just the typed character. The text is then set back and the
		                    // earlier cursor position reused.
		                    s.delete(selectionStart-1, selectionEnd);
		                    int tempSelection = selectionStart;
		                    edtAlias.setText(s);
		                    edtAlias.setSelection(tempSelection);
		                    Toast.makeText(CldLoginActivity.this, "化名输入字符数不能超过"+maxlength+"个.", Toast.LENGTH_SHORT).show(); 
		            } 
			}
        
		}
    	
    };
	/**
	 * Created on the UI thread, so the empty message posted by the registration worker thread is
	 * handled there, where the dialog may be dismissed.
	 */
	Handler handler = new Handler() {  
        
        @Override 
        public void handleMessage(Message msg) { 
        	if (pd != null) {
        		pd.dismiss();
        	}
        } 
	}; 
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.setContentView(R.layout.cld_login);
        
        // Fills the view fields and sets listeners for exit, login and skip; the register and
        // lost-password listeners are attached just below.
        btnInit();
        
        btnRegister.setOnClickListener(mClickListener); 
        btnLostPassword.setOnClickListener(mClickListener);
        
        tgbAlias.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
        // Pre-fills the stored user name; when it is not blank, focus goes to the password field
        // instead.
        String user = CldNativeUsers.getUserName();
        edtUser.setText(user);
        
        if(user!=null && !user.trim().equals("")) //假如获得用户名称，则焦点在密码框
        {
        	edtUser.clearFocus();
        	edtPassword.requestFocus();
        }
        	
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
    }
    
	private void btnInit()
	{
		edtAlias = (EditText)findViewById(R.id.cld_login_alias);
		// Disabled and unfocusable until the toggle's listener enables it.
		edtAlias.setEnabled(false);
		edtAlias.setFocusableInTouchMode(false);
		edtAlias.setFocusable(false);
		edtAlias.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_alias,0,0,0);
		
		edtUser = (EditText)findViewById(R.id.cld_login_user);
		edtUser.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_user,0,0,0);
		
		edtPassword = (EditText)findViewById(R.id.cld_login_key);
		edtPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_password,0,0,0);
		
		tgbAlias = (ToggleButton)findViewById(R.id.tgb_cld_login_alias);
		
		btnRegister = (Button)findViewById(R.id.cld_login_btn_register);
        btnLostPassword = (Button)findViewById(R.id.cld_login_btn_lostpassword);
        btnExit = (Button)findViewById(R.id.cld_login_btn_exit);
        btnExit.setOnClickListener(mClickListener);
        btnLogin = (Button)findViewById(R.id.cld_login_btn_login);
        btnLogin.setOnClickListener(mClickListener);
        btnSkip = (Button)findViewById(R.id.cld_login_btn_skip);
        btnSkip.setOnClickListener(mClickListener);
        
        // Used by the register and lost-password branches to read the SIM state.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        
        edtAlias.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * True for null, empty or whitespace-only text.
	 */
	private boolean isStringNull(String string)
	{
		if (string == null || string.trim().equals("")) {
			return true;
		}
		else
			return false;
	}
	/**
	 * Accepts underscores, ASCII letters and digits, and any character above 0x7f; any other ASCII
	 * character fails at once. A name of digits only, or an empty one, is rejected. Examples:
	 * "abc_1" passes, "a-b" fails, "123" fails, "用户1" passes.
	 */
	private boolean cnv_hmi_IsNameLegalW(String strName)
    {
        int i;
        int len = strName.length();
        int digitNum = 0;
        char c;
        if(len > 0)
        {
            for (i = 0; i < len; i++)
            {
                c = strName.charAt(i);
                if(c <= 0x7f && '_' != c
                    && !('0' <= c && c <= '9')
                    && !('a' <= c && c <= 'z')
                    && !('A' <= c && c <= 'Z'))
                {
                    return false;
                }
                if(c >= '0' && c <= '9'){
                	digitNum += 1;
                }
            }
            if(digitNum == len && digitNum > 0 ){
            	return false;
            }
            return true;
        }
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A screen started with code 100 that returns exit_parent=true closes this screen as well;
		// the super call still runs in every case.
		if(100 == requestCode){
			if(data != null){
				boolean exitFlag = data.getBooleanExtra("exit_parent", false);
				if(exitFlag){
					this.finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { 
		// Consumes both the press and release of back, so the screen can be left only through its
		// own buttons.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 屏蔽返回键
			 return true;
		} 
		return super.dispatchKeyEvent(event);
		} 
	
	@Override
	public void onAttachedToWindow() {
		 // 2004: keyguard window type
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			 this.getWindow().setType(2004);
		 }
		 super.onAttachedToWindow();
	  }
	   
}
