/*
 * Test screen for favorites and frequently-used sync. onCreate logs in, attaches one sync listener
 * to both sync services and starts a background thread. After 10 s that thread passes the account
 * session to the user center if the login has succeeded, then switches the favorites data
 * directory.
 */
package com.belbetra.test.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belbetra.kclan.uc.CldSession;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.CldOffenUsedSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.test.R;
import com.belbetra.ols.api.CldKAccountAPI;

public class SyncActivity extends Activity implements View.OnClickListener {

	Button address = null;
	Button route = null;
	Button destination = null;
	Button mycollecttest = null;
	Button all = null;
	Button offenused = null;

	/**
	 * One listener instance is shared by both sync services, and it does nothing with the reported
	 * result.
	 */
	OnSyncListener mOnSyncListener = new OnSyncListener() {

		@Override
		public void onSync(SyncError mSyncError) {
		}// end-onSync

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sycn);
		address = (Button) findViewById(R.id.address);
		route = (Button) findViewById(R.id.route);
		destination = (Button) findViewById(R.id.destination);
		mycollecttest = (Button) findViewById(R.id.mycollecttest);
		all = (Button) findViewById(R.id.all);
		offenused = (Button) findViewById(R.id.offenused);
		address.setOnClickListener(this);
		route.setOnClickListener(this);
		destination.setOnClickListener(this);
		mycollecttest.setOnClickListener(this);
		offenused.setOnClickListener(this);
		all.setOnClickListener(this);

		// The login is only started here; the background thread checks isLogined later instead of
		// waiting for it now.
		CldKAccountAPI.getInstance().login("test_user", "YOUR_PASSWORD");
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		CldOffenUsedSync.getInstance().setOnSyncListener(mOnSyncListener);
		// The 10 s sleep gives the login time to finish. If the login is still not done, no
		// session is set, but switchCollectDataDir runs anyway.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (CldKAccountAPI.getInstance().isLogined()) {
					CldLog.p("CldKAccountAPI.getInstance().isLogined()="
							+ CldKAccountAPI.getInstance().isLogined());
					startKUService(true);
				}
				CldFavoritesSync.getInstance().switchCollectDataDir();
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 更新kclan组件恢复用户信息
	 */
	protected void startKUService(boolean bLogin) {
		// With bLogin true, copies the account's user id and session into the session. Otherwise
		// it uses user id 0 and an empty session string. The device id is set in both cases, and
		// the session is then handed to the user center.
		CldSession session = new CldSession();
		if (bLogin) {
			session.UserID = CldKAccountAPI.getInstance().getKuid();
			session.StrSession = CldKAccountAPI.getInstance().getSession();
		} else {
			session.UserID = 0L;
			session.StrSession = "";
		}

		session.DeviceID = CldKAccountAPI.getInstance().getDuid();

		CldUserCenter.getInstance().setSession(session);
	}

}
