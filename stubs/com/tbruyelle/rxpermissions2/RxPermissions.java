// Stands in for RxPermissions (com.tbruyelle.rxpermissions2), over the served RxJava 2. As the
// library does, a permission already granted is answered at once; the others are asked for through
// a headless fragment of the activity, and answered with the user's answer.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private final Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	/** Emits one Permission for each name, in the order given. */
	public Observable<Permission> requestEach(String... permissions) {
		List<Observable<Permission>> results = new ArrayList<Observable<Permission>>();
		List<String> asked = new ArrayList<String>();
		RequestFragment fragment = null;
		for (String name : permissions) {
			if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
				results.add(Observable.just(new Permission(name, true, false)));
				continue;
			}
			if (fragment == null) {
				fragment = fragment();
			}
			PublishSubject<Permission> subject = fragment.mSubjects.get(name);
			if (subject == null) {
				subject = PublishSubject.create();
				fragment.mSubjects.put(name, subject);
				asked.add(name);
			}
			results.add(subject);
		}
		if (!asked.isEmpty()) {
			fragment.requestPermissions(asked.toArray(new String[asked.size()]), 42);
		}
		return Observable.concat(results);
	}

	private RequestFragment fragment() {
		FragmentManager manager = mActivity.getFragmentManager();
		RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RequestFragment();
			manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
		return fragment;
	}

	/** The headless fragment that asks, and hands on the answers to those waiting for them. */
	public static class RequestFragment extends Fragment {
		final Map<String, PublishSubject<Permission>> mSubjects = new HashMap<String, PublishSubject<Permission>>();

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			for (int i = 0; i < permissions.length; i++) {
				PublishSubject<Permission> subject = mSubjects.remove(permissions[i]);
				if (subject != null) {
					subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
							shouldShowRequestPermissionRationale(permissions[i])));
					subject.onComplete();
				}
			}
		}
	}
}
