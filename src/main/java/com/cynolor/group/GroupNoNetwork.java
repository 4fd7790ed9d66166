/*
 * Offers a retry and a return button when there is no network; both end the screen with RESULT_OK,
 * and the caller tells them apart by extras. Retry closes only once isNetworkAvailable reports a
 * connection, returning the conn and retry extras; otherwise the press does nothing and the screen
 * stays.
 */
package com.cynolor.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cld.navi.mainframe.R;

public class GroupNoNetwork extends Activity{
	private Button btnRetry = null;
	private Button btnReturn = null;
	private String retry = "retry";
	private String conn = "conn";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cld_nonetwork);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cld_nonet_title);
		btnInit();
	}
	private void btnInit(){
		btnRetry = (Button)findViewById(R.id.cld_nonetwork_btn_retry);
		btnRetry.setOnClickListener(mClickListener);
		
		btnReturn = (Button)findViewById(R.id.cld_nonetwork_btn_return);
		btnReturn.setOnClickListener(mClickListener);
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.cld_nonetwork_btn_retry:
					// Declared in the retry case and reused by the return case, since both share
					// the switch scope.
					Intent intent;
					if(isNetworkAvailable()== true)
					{
						intent = new Intent();
						intent.putExtra(conn,conn);
						intent.putExtra(retry, retry);
						GroupNoNetwork.this.setResult(RESULT_OK,intent);
						finish();
					}
					break;
				case R.id.cld_nonetwork_btn_return:
					// Return sends an empty intent, so neither extra is present.
					intent = new Intent();
					GroupNoNetwork.this.setResult(RESULT_OK,intent);
					finish();
					break;
			}
		}
	};
		/**
		 * False when there is no connectivity service or no active network; otherwise the active
		 * network's isConnected value.
		 */
		public boolean isNetworkAvailable() {
		      // 得到连接管理器对象
		      ConnectivityManager connectivityManager = (ConnectivityManager) this
		            .getSystemService(Context.CONNECTIVITY_SERVICE);  
		      
		      boolean flag = false;
		      if (null == connectivityManager) {
		    	  flag = false;
		      }else{
		      
		      NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
		      if (null == netinfo) {
		         flag = false;
		      }else{
		      flag = netinfo.isConnected();
		      	}
		      }
		      return flag;
		}
}
