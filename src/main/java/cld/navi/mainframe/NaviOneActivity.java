/*
 * Acts as a launch trampoline: it saves any data URI from its intent into NaviOneApp.intentData,
 * starts ParentActivity and then finishes itself.
 */
package cld.navi.mainframe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class NaviOneActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.e("NaviOneActivity", "onResume");
		Intent i = getIntent();
		if (null != i) {
			Uri uri = i.getData();
			if (null != uri) {
				Log.e("NaviOneActivity", "uri : " + uri);
				NaviOneApp.intentData = uri.toString();
			}
		}
		super.onResume();
		Intent intent = new Intent(NaviOneActivity.this, ParentActivity.class);
		startActivity(intent);
		// Finishing takes this activity off the back stack.
		finish();
	}
}
