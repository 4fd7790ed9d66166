package com.cynolor.sim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belbetra.thirdpartlogin.CldWeixinSupport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a place (extras poiName, kcode, and bmpPath, its map snapshot) with a WeChat friend,
 * then closes.
 */
public class ShareLocationActivity extends Activity {
	private static final int THUMB_SIZE = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String poiName = extras.getString("poiName");
		String kcode = extras.getString("kcode");
		String bmpPath = extras.getString("bmpPath");

		IWXAPI api = WXAPIFactory.createWXAPI(this, CldWeixinSupport.WeiXinContants.APP_ID);
		api.registerApp(CldWeixinSupport.WeiXinContants.APP_ID);
		new WXMsgManager(this, api).sendToFrient(poiName, poiName, getThumb(bmpPath), false,
				bmpPath, kcode, poiName);
		finish();
	}

	/** @return the snapshot scaled down to a thumbnail, as JPEG bytes, or null if unreadable */
	private static byte[] getThumb(String bmpPath) {
		Bitmap bmp = BitmapFactory.decodeFile(bmpPath);
		if (bmp == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
