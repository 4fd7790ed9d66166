/*
 * Shows a no-network screen. Its retry button checks connectivity and, if connected, opens the
 * registration or lost-password screen named by the "from" extra, then closes itself. The return
 * button just closes it.
 */
package com.cynolor.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cld.navi.mainframe.R;

public class CldNoNetwork extends Activity
{
	private Button btnRetry = null;
	private Button btnReturn = null;
	private Dialog dlgFindFaild = null;	//找回密码失败
	private Dialog dlgNotRegister = null;	//未注册弹框
	/**
	 * Holds the caller's "from" extra. Any value other than the two matched in the click listener
	 * makes retry, once online, only close this screen.
	 */
	private String buttonFlag = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cld_nonetwork);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cld_nonet_title);
		
		//弹框
		dlgFindFaild = createDlg("找回密码失败","密码找回失败,请稍后再试","再试","跳过");
		dlgNotRegister = createDlg("该手机号尚未注册","该手机号尚未注册,是否现在注册？","注册","跳过");
		
		btnInit();
		
		Intent intent = getIntent();
		// Without an intent, buttonFlag stays null, so retry only finishes the screen when online.
		if(intent != null)
		buttonFlag = intent.getStringExtra("from");
	}

	/**
	 * 初始化按键
	 */
	private void btnInit()
	{
		//重试
		btnRetry = (Button)findViewById(R.id.cld_nonetwork_btn_retry);
		btnRetry.setOnClickListener(mClickListener);
		//返回
		btnReturn = (Button)findViewById(R.id.cld_nonetwork_btn_return);
		btnReturn.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{ 
			// While offline, retry does nothing and the screen stays open for another try.
			case R.id.cld_nonetwork_btn_retry:
				//重试
				//判断是否访问网络
				if(isNetworkAvailable())
				{
					//重试
					if("cld_login_btn_register".equals(buttonFlag))
					{
						//注册
						Intent intent = new Intent(CldNoNetwork.this,CldRegister.class);
						startActivity(intent);
					}
					else if("cld_login_btn_lostpassword".equals(buttonFlag))
					{
						Intent intent = new Intent(CldNoNetwork.this,CldLostPassword.class);
						startActivity(intent);
					}
					// The screen finishes whether or not a target screen was started.
					CldNoNetwork.this.finish();
				}
				break;
			case R.id.cld_nonetwork_btn_return:
				//返回
				CldNoNetwork.this.finish();
				break;	
			} 
		}
	};
	
	DialogInterface.OnClickListener mDlgClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
			{
				if(dialog.getClass().equals(dlgFindFaild))
					{
						switch (which) 
							{
							case AlertDialog.BUTTON_POSITIVE:
								break;
							}
					}
				if(dialog.getClass().equals(dlgNotRegister))
					{
						switch (which) 
							{
							case AlertDialog.BUTTON_POSITIVE:
								break;
							}
					}
			}
	};
	
	/**
	 * 判断网络是否可行
	 * @return 若网络可用，则返回true;否则返回false
	 */
	public boolean isNetworkAvailable()
	{
		boolean netState = false;
		// A null service or no active network counts as offline; otherwise the active network's
		// isConnected result decides.
		ConnectivityManager cmng = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if(cmng == null)
			netState = false;
		else
			{
				NetworkInfo netinfo = cmng.getActiveNetworkInfo();
			
				if(netinfo == null)
					netState = false;
				else	
					netState = netinfo.isConnected();
			}
		return netState;//返回网络是否可用状态
	}
	
	/**
	 * Builds the alert without showing it; both buttons share mDlgClickListener.
	 */
	public Dialog createDlg(String title , String message , String yes , String no)
	{
		Dialog dlg = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(yes,mDlgClickListener);
		builder.setNegativeButton(no,mDlgClickListener);
		dlg = builder.create();
		return dlg;
	}
}
