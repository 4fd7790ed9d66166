// Stands in for RxPermissions (com.tbruyelle.rxpermissions2), over the served RxJava 2. It asks
// nothing of the user: each permission is answered from Android's current permission state.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
	private final Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	/** Emits one Permission for each name, in the order given. */
	public Observable<Permission> requestEach(String... permissions) {
		Permission[] results = new Permission[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			String name = permissions[i];
			boolean granted = ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED;
			results[i] = new Permission(name, granted, !granted && mActivity.shouldShowRequestPermissionRationale(name));
		}
		return Observable.fromArray(results);
	}
}
