/*
 * Bridges a WebView page to the navigation app. The page calls doWebMapAction with a URL-encoded
 * JSON string and an integer action code; the method decodes it, passes it through an optional
 * alternating gate, and dispatches on the code. Some actions act directly (route planning,
 * statistics, dialing, header storage), others go to the Handler given at construction as
 * Messages, and login, mobile binding and sharing go to listeners or share helpers. Share images
 * are looked up in a file cache, then fetched over HTTP, then downloaded with a progress dialog,
 * and the static phone helpers parse numbers from free text before dialing.
 */
package com.belbetra.cm.ui.webbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldIntentShare;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.net.CldFileDownloader;
import com.belbetra.net.ICldFileDownloadCallBack;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.utils.CldNumber;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Context used for dialogs, the cache directory and resources, and the Handler that
 * receives every Message sent here. The Handler must be non-null, since showToast, locateToMap and
 * actions 200–203 use it without checks.
 */
public class CldJavaScriptInterface {
	private static final String TAG = "CldJavaScriptInterface";
	private Context mContext;
	private Handler mHandler;
	/**
	 * Message.what used by showToast; the Handler's owner must handle this code for the text to be
	 * shown.
	 */
	public static final int MSG_SHOW_TOAST = 1000;
	
	/**
	 * Null until the first action 301; each such call replaces it with a new map, so it holds at
	 * most one key/value pair.
	 */
	public Map mHeaders;
	private OnLoginListener onloginListener;
	private OnBindMobileListener onBindMobileListener;

	/**
	 * Static, so shared by all instances; only isShareActivity sets it, and nothing here resets
	 * it.
	 */
	public static boolean isLoginAccount = false;

	public CldJavaScriptInterface(Context context, Handler handler) {
		this.mContext = context;
		mHeaders = null;
		this.mHandler = handler;
	}
	/**
	 * Receives the share image once getShareImg has it, whether from the cache file, the network
	 * or the fallback app icon.
	 */
	interface ImageLoadListener{
		void onLoadDrawable(Bitmap bmp);
	}

	public interface OnBindMobileListener {
		void doBindMobile(JSONObject obj);
	}

	public interface OnLoginListener {
		void doLogin(JSONObject obj);
	}

	public OnLoginListener getOnloginListener() {
		return onloginListener;
	}

	public void setOnloginListener(OnLoginListener onloginListener) {
		this.onloginListener = onloginListener;
	}
	public OnBindMobileListener getOnBindMobileListener() {
		return onBindMobileListener;
	}

	public void setOnBindMobileListener(OnBindMobileListener onBindMobileListener) {
		this.onBindMobileListener = onBindMobileListener;
	}

	/**
	 * Entry point for page script, called on the WebView's bridge thread rather than the UI
	 * thread. Every exception in the dispatch, including JSONException for a missing key, is
	 * caught and only logged, so a bad payload does nothing.
	 */
	@JavascriptInterface
	public void doWebMapAction(String content, int action) {
		CldLog.d("CldModeG19", "doWebMapAction--json--" + content
				+ "--actionType--" + action);
		// Null or empty input is rejected with a toast before any decoding.
		if (TextUtils.isEmpty(content)) {
			showToast("参数错误");
			return;
		}
		//java中解析中文字符串需要进行UTF-8编码
		try {
			// URL decoding also turns each plus sign into a space, so a literal plus inside JSON
			// values reaches the parser as a space.
			content = URLDecoder.decode(content, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//去掉字符的开始位置BOM字符
		if(content.startsWith("\uFEFF")){
			// A leading byte order mark is dropped so the text begins with the JSON opening brace.
			content = content.substring(1);
		}
		// With useLock on, calls alternate: a call that finds canJS true sets it false and
		// proceeds, and the next finds it false, sets it back to true and returns without acting.
		// Three quick calls give proceed, drop, proceed; setCanJS(true) lets the next call
		// through.
		synchronized (mObjForLockJS) {
			Log.d("CldModeG19", "doWebMapAction: canJS : " + canJS);
			if (useLock) {
				if (!canJS) {
					canJS = true;
					return;
				} else {
					canJS = false;
				}
			}
		}
		CldLog.d("CldModeG19", "doWebMapAction: " + content + ", action :" + action);
		JSONObject obj;
		try {
			obj = new JSONObject(content);
			Message msg = Message.obtain();
			msg.obj = content;
			// Codes not listed below fall through with no effect, after the payload has already
			// used up its turn at the gate and been parsed.
			switch (action) {
				case 0: {
					String x = obj.getString("x");
					String y = obj.getString("y");
					String t = obj.getString("t");
					int end = -1;
					// Strips a bracketed title: for t "【Park】Gate" the closing mark is at index 5,
					// so name becomes "Park". A title without an opening bracket, or with one but
					// no closing mark, is used whole.
					if (t.startsWith("【")) {
						end = t.indexOf("】");
					} else if (t.startsWith("[")) {
						end = t.indexOf("]");
					}
					String name = t;
					if (end != -1) {
						name = t.substring(1, end);
					}
					long px = CldNumber.parseLong(x);
					long py = CldNumber.parseLong(y);
					locateToMap(px, py, name);
					break;
				}
				case 1: {
					String tel = obj.getString("tel");
					makePhoneCalls(mContext, tel);
					break;
				}
				case 2: {
					obj.getString("content");
					obj.getString("url");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
					break;
				}
				case 300: {
					String lat = obj.getString("lat");
					String lng = obj.getString("lng");
					String name = obj.getString("name");

					// Latitude and longitude are converted with CldCoordUtil.gcjToCLD into the
					// point type the route planner takes, then become the end position labelled
					// with name.
					LatLng latLng = new LatLng();
					latLng.latitude = CldNumber.parseDouble(lat);
					latLng.longitude = CldNumber.parseDouble(lng);
					HPDefine.HPWPoint coord = CldCoordUtil.gcjToCLD(latLng);

					HPRoutePlanAPI.HPRPPosition endPos = new HPRoutePlanAPI.HPRPPosition();
					endPos.setPoint(coord);
					endPos.uiName = name;
					CldUiRouteUtil.jumpHomePageToPlan(endPos);
					break;
				}
				case 101:{
					// With no listener set, login and bind-mobile requests are dropped without
					// notice.
					if(onloginListener!=null){
						onloginListener.doLogin(obj);
					}
					break;
				}
				case 102:{
					CldLog.d("CldModeG19", "share to friend");
					// Builds a share of type 0; action 103 differs only in using type 1. The share
					// is sent from the image callback, so nothing goes out until getShareImg
					// delivers a bitmap.
					final CldShareBean share = new CldShareBean(0);
					share.setUrl(obj.getString("url"));
					share.setTitle(obj.getString("title"));
					share.setText(obj.getString("desc"));
					String imgUrl = obj.getString("img_url");
					CldLog.i(TAG, "imgUrl = " + imgUrl);

					getShareImg(imgUrl, R.string.popularize_loading_share_img, new ImageLoadListener() {
						@Override
						public void onLoadDrawable(Bitmap bmp) {
							share.setBmp(bmp);
							CldShareUtil.sendWebMediaShare(share);
						}
					});
					break;
				}

				case 103:{
					final CldShareBean share = new CldShareBean(1);
					share.setUrl(obj.getString("url"));
					share.setTitle(obj.getString("title"));
					share.setText(obj.getString("desc"));
					String imgUrl = obj.getString("img_url");
					CldLog.i(TAG, "imgUrl = " + imgUrl);
					getShareImg(imgUrl, R.string.popularize_loading_share_img, new ImageLoadListener() {
						@Override
						public void onLoadDrawable(Bitmap bmp) {
							share.setBmp(bmp);
							CldShareUtil.sendWebMediaShare(share);
						}
					});
					break;
				}

				case 104:{
					String event = obj.getString("event");
					String label = obj.getString("value");
					// Numeric codes are mapped to statistics names, and an unknown code maps to
					// null so the raw page string is kept. For example event "103" and value
					// "5123" become eActivity_Share_Button and eAct_PageGetPrize, and that label
					// also sets isLoginAccount.
					String eventId = getEventId(CldNumber.parseInt(event));
					if (!TextUtils.isEmpty(eventId))
						event = eventId;
					String eventLabel = getEventLabel(CldNumber.parseInt(label));
					if (!TextUtils.isEmpty(eventLabel))
						label = eventLabel;
					isShareActivity(label);
					// If onEvent reports failure, the same pair is sent again through onEventEx.
					boolean ret = CldNvStatistics.onEvent(event, label);
					CldLog.d("Statistics", "eventId = " + event + ", eventLabel = " + label + ", ret: " + ret);
					if (!ret) {
						CldNvStatistics.onEventEx(event, label);
					}
					break;
				}

				case 105:{
					if(onBindMobileListener!=null){
						onBindMobileListener.doBindMobile(obj);
					}
					break;
				}
				// Actions 200 to 203 are forwarded unchanged, with msg.what equal to the action
				// code and the decoded JSON text as msg.obj.
				case 200:{
					msg.what = 200;
					mHandler.sendMessage(msg);
					break;
				}
				case 201:{
					msg.what = 201;
					mHandler.sendMessage(msg);
					break;
				}
				case 202:{
					msg.what = 202;
					mHandler.sendMessage(msg);
					break;
				}
				case 203:{
					msg.what = 203;
					mHandler.sendMessage(msg);
					break;
				}
				case 301:{
					mHeaders = new HashMap();
					String key = obj.getString("key");
					String value = obj.getString("value");
					mHeaders.put(key, value);
					break;
				}
			}
		} catch (Exception e) {
			CldLog.i("CldModeG19", "doWebMapAction---" + e.toString());
		}
	}

	/**
	 * Fetches and decodes synchronously on the calling thread; returns null when the connection or
	 * read throws IOException or when BitmapFactory cannot decode the bytes.
	 */
	private Bitmap getBitmapFromURl(String url){
		Bitmap bitmap = null;
		try {
			URL imgUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

 	private void getShareImg(String imgUrl, int msgId, final ImageLoadListener callback){
		String lastPath = imgUrl.substring(imgUrl.indexOf("://")+3).replaceAll("://|/","_");
		final String filePath = mContext.getExternalCacheDir().getAbsolutePath()+File.separator + lastPath;
		if(new File(filePath).exists()){
			if(callback != null){
				callback.onLoadDrawable(BitmapFactory.decodeFile(filePath));
			}
			return;
		}
		Bitmap bitmap = getBitmapFromURl(imgUrl);
		// Only cache when the direct fetch succeeded; otherwise fall back to the downloader
		if (bitmap != null) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(new File(filePath));
				// PNG is lossless, so the quality value 90 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				Log.i(TAG,"已经保存");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		// Re-checks the file so a saved fetch is delivered from the cache; if the fetch or the
		// save failed, control moves on to the downloader.
		if(new File(filePath).exists()){
			if(callback != null){
				callback.onLoadDrawable(BitmapFactory.decodeFile(filePath));
			}
			return;
		}

		final CldFileDownloader fdl = new CldFileDownloader();
		// Cancelling the dialog calls fdl.stop(); the downloader's onCancel path only closes the
		// progress and never calls callback.
		CldProgress.showProgress(mContext, msgId,new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
				  fdl.stop();
			}
		});
		
		fdl.downloadFile(imgUrl,filePath,false, new ICldFileDownloadCallBack() {
			@Override
			public void onSuccess(long value1, long value2) {
				CldLog.w(TAG, "load image succeed");
				CldProgress.cancelProgress();
				if(callback != null){
					Bitmap bmp = BitmapFactory.decodeFile(filePath);
					callback.onLoadDrawable(bmp);	
				}
			}

			@Override
			public void onFailure(String message) {
				CldLog.w(TAG, "load image failed ：" + message);
				CldProgress.cancelProgress();
				if(callback != null){
					// On download failure the app icon is delivered instead, so the share still
					// goes out with that image.
					Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
					callback.onLoadDrawable(bmp);
				}
			}

			@Override
			public void updateProgress(long value1, long value2, long value3) {
			}

			@Override
			public void onConnecting(boolean b, String s) { }

			@Override
			public void onCancel() {
				CldLog.w(TAG, "load image canceled");
				CldProgress.cancelProgress();
			}
		});
	}

	/**
	 * Only the label eAct_PageGetPrize sets the flag; any other label, including null or empty,
	 * leaves it as it is.
	 */
	public void isShareActivity(String label){
		if(!TextUtils.isEmpty(label) && "eAct_PageGetPrize".equals(label))
			isLoginAccount = true;
	}

	/**
	 * Reads the map center and reports errCode 0 only when both coordinates are non-negative,
	 * otherwise -1. Longitude and latitude come from CldLocator when it returns a position, else
	 * from the center divided by 3600000. accuracy is always the string "50".
	 */
	public String getLocation() {
		HPDefine.HPWPoint hpWPpoint = new HPDefine.HPWPoint();
		CldNvBaseEnv.getHpSysEnv().getMapView().getCenter(0, hpWPpoint);
		int errCode = -1;
		if (hpWPpoint.x >= 0 && hpWPpoint.y >= 0) {
			errCode = 0;
		}
		double[] locationPos = CldLocator.getLocationPos();
		double longitude = 0;
		double latitude = 0;
		if (locationPos != null) {
			longitude = locationPos[0];
			latitude = locationPos[1];
		} else {
			longitude = hpWPpoint.x / 3600000L;
			latitude = hpWPpoint.y / 3600000L;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", errCode);
			json.put("x", hpWPpoint.x);
			json.put("y", hpWPpoint.y);
			json.put("accuracy", "50");
			json.put("longitude", longitude);
			json.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Sends Message what 2 with x, y and name in its data Bundle; the Handler's owner must read
	 * those keys.
	 */
	public void locateToMap(long x, long y, String name) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.getData().putLong("x", x);
		msg.getData().putLong("y", y);
		msg.getData().putString("name", name);
		mHandler.sendMessage(msg);
	}

	public void showToast(String content) {
		// Passes the text as msg.obj with MSG_SHOW_TOAST, so the toast is shown by the Handler's
		// owner on its thread.
		Message msg = mHandler.obtainMessage(MSG_SHOW_TOAST, content);
		msg.sendToTarget();
	}

	public static void shareIntentCall(String content) {
		// Acts only for a positive share type. It stores content as app intent data, sets start
		// type 1 and passes the stored data to CldIntentShare.intentCall with the current mode,
		// which must be an HFModeFragment for the cast to succeed.
		int type = CldShareParse.getShareType( content );
		
		if ( type > 0 ) {
			CldNaviCtx.setAppIntentData( content );
			CldNaviCtx.setAppStartType(1);
			HPSysEnv hpSysEnv = CldNvBaseEnv.getHpSysEnv();
			HFModeFragment mode = (HFModeFragment) HFModesManager.getCurrentMode();
			CldIntentShare.intentCall(hpSysEnv, CldNaviCtx.getAppIntentData(), mode);
		}
	}

	public static void makeAPhoneCall(final Context context, final String phoneNumber) {
		// A blank number only shows a toast, and a null number throws inside the try and is only
		// printed. Otherwise CALL_PHONE is requested through RxPermissions bound to the map mode.
		// If it is denied and no rationale is due, nothing is shown.
		try {
			Log.d(TAG, "makeAPhoneCall: "+phoneNumber );

			if (phoneNumber.trim().length() == 0) {
				Toast.makeText(context, "电话号码是空的", Toast.LENGTH_SHORT).show();
			} else {
				RxPermissions  permissions = new RxPermissions(HFModesManager.getMapMode());
				permissions.requestEach(android.Manifest.permission.CALL_PHONE)
						.subscribe(new Consumer<Permission>() {
							@Override
							public void accept(Permission permission) throws Exception {
								if (permission.granted) {
									//用户已经同意该权限
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
									// Required because context may not be an Activity, and
									// starting an activity from a non-Activity context needs this
									// flag.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (context != null) {
										context.startActivity(intent);
									}
								} else if (permission.shouldShowRequestPermissionRationale){
									//用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
									Toast.makeText(context,R.string.perm_need_phone, Toast.LENGTH_SHORT).show();
								}
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void makePhoneCalls(final Context context, final String str) {
		// An empty or null string only shows a toast. One parsed number is dialed at once; several
		// are offered in a cancelable list dialog, and the chosen item is dialed.
		if (TextUtils.isEmpty(str)) {
			Toast.makeText(context, "没有电话", Toast.LENGTH_SHORT).show();
			return;
		}

		// When parsing finds nothing, the raw string becomes the only candidate, so the array
		// always has at least one entry.
		String[] tels = parsePhoneNumbers(str);
		if (tels == null)
			tels = new String[] { str };

		// Entries from parsePhoneNumbers never contain a dash, so for them region stays null and
		// they pass unchanged. Only the raw-string fallback can have its dashes removed here.
		String region = null;//区号
		for (int i = 0; i < tels.length; i++) {
			int size = tels[i].indexOf("-");
			if (size != -1) {
				region = tels[i].substring(0, size);
			}
			//删除字符串中的-
			if (tels[i].contains("-")) {
				tels[i] = tels[i].replaceAll("\\-", "");
			} else {
				if(region != null){
					tels[i] = region + tels[i];
				}
			}

		}

		if (tels.length == 1) {
			CldJavaScriptInterface.makeAPhoneCall(context, tels[0]);
		} else if (tels.length > 1) {
			final String[] items = tels;
			new AlertDialog.Builder(context).setCancelable(true).setTitle("请选择要拨打的电话").setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "which: "+which );
					CldJavaScriptInterface.makeAPhoneCall(context, items[which]);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Log.d(TAG, "dlg onCancel");
						}
					}).create().show();
		}
	}

	/**
	 * 解析内容中的电话号码
	 *
	 */
	public static String[] parsePhoneNumbers(String content) {
		// Parentheses are removed first, so "(0755)-123" is read as "0755-123" and the optional
		// parenthesis parts of both patterns find none.
		content = content.replaceAll("\\(|\\)", "");
		// The first run of one to five digits directly followed by dashes and digits becomes the
		// area code for later bare numbers; for "0755-1234567/7654321" it is "0755".
		Pattern regionPattern = Pattern.compile("(?<=^|\\D)\\(?(\\d{1,5})\\)?(?=\\-+\\d+)");
		Matcher regionMatch = regionPattern.matcher(content);
		String region = null;
		while (regionMatch.find()) {
			region = regionMatch.group(1);
			if (!TextUtils.isEmpty(region)) {
				System.out.println("find region : " + region);
				break;
			}
		}


		// Matches either a dashed number whose first group has at most five digits or a plain
		// digit run, each not touching another digit or dash. In the example above this gives
		// "0755-1234567", stored as "07551234567", and "7654321", which is not 11 digits and so
		// becomes "07557654321".
		Pattern p = Pattern.compile("(?<!\\d|\\-)\\(?\\d{1,5}\\)?(\\-+\\d+)+(?!\\d|\\-)|(?<!\\d|\\-)\\d+(?!\\d|\\-)");
		Matcher m = p.matcher(content);
		ArrayList<String> results = new ArrayList<String>();
		while (m.find()) {
			String tmp = m.group(0);
			if (tmp != null && tmp.trim().length() > 0) {
				//删除字符串中的-
				if (tmp.contains("-")) {
					tmp = tmp.replaceAll("\\-", "");
				} else {
					//region可能来自其他的content,如果非本number完整的电话号码，则region无效
					if(!TextUtils.isEmpty(region) && tmp.trim().length() != 11){
						tmp = region + tmp;
					}
				}
				results.add(tmp);
			}
		}
		// Returns null rather than an empty array when nothing matches, which makePhoneCalls tests
		// for.
		if (results.size() > 0) {
			return results.toArray(new String[results.size()]);
		}

		System.out.println("no phone number!");
		return null;
	}

	/**
	 * Returns the monitor that guards the gate in doWebMapAction; setUseLock and setCanJS do not
	 * take it themselves.
	 */
	public Object getJSLock() {
		return mObjForLockJS;
	}

	/**
	 * Both flags start true, so the gate is on and the first call after construction is acted on.
	 */
	private boolean useLock = true;
	private boolean canJS = true;
	private Object mObjForLockJS = new Object();

	public boolean isUseLock() {
		return useLock;
	}

	public void setUseLock(boolean useLock) {
		this.useLock = useLock;
	}

	public boolean isCanJS() {
		return canJS;
	}

	public void setCanJS(boolean canJS) {
		this.canJS = canJS;
	}
	/**
	 * Maps page event codes to statistics event names; any code not listed, such as those from 106
	 * to 125, returns null.
	 */
	private String getEventId(int eventId){
		String value = null;
		switch (eventId){
			case 100:
				value = "eActivity_Event";
				break;
			case 101:
				value = "eActivity_Lottery_Button";
				break;
			case 102:
				value = "eActivity_Get_Button";
				break;
			case 103:
				value = "eActivity_Share_Button";
				break;
			case 104:
				value = "eActivity_Lottery_Event";
				break;
			case 105:
				value = "eActivity_Prize_Event";
				break;
			case 126:
				value = "eActivity4_Button_Event";
				break;
			case 127:
				value = "eActivity4_HomePage_Event";
				break;
			case 128:
				value = "eActivity4_Page_Event";
				break;
		}
		return value;
	}

	/**
	 * Maps label codes in the 50xx, 51xx and 52xx ranges to statistics label names; an unlisted
	 * code returns null and the caller keeps the page's raw value.
	 */
	private String getEventLabel(int eventId){
		String value = null;
		switch (eventId){
			case 5001:
				value = "eAct_Banner";
				break;
			case 5002:
				value = "eAct_Navi_End";
				break;
			case 5003:
				value = "eAct_HistoryBtn";
				break;
			case 5004:
				value = "eAct_PushClick";
				break;
			case 5005:
				value = "eAct_MsgBoxClick";
				break;
			case 5006:
				value = "eAct_IndexPage";
				break;
			case 5007:
				value = "eAct_HistoryFloat";
				break;
			case 5008:
				value = "eAct_NearBanner";
				break;
			case 5009:
				value = "eAct_HomeTips";
				break;

			case 5101:
				value = "eAct_LotteryBanner";
				break;
			case 5102:
				value = "eAct_LotteryNaviEnd";
				break;
			case 5103:
				value = "eAct_LotteryPush";
				break;
			case 5104:
				value = "eAct_LotteryMsgBox";
				break;
			case 5105:
				value = "eAct_LotteryShare";
				break;
			case 5106:
				value = "eAct_LotteryNearBanner";
				break;
			case 5107:
				value = "eAct_LotteryTips";
				break;

			case 5111:
				value = "eAct_BtnHomeShare";
				break;
			case 5112:
				value = "eAct_BtnAllotShare";
				break;
			case 5113:
				value = "eAct_BtnWinShare";
				break;
			case 5114:
				value = "eAct_BtnPartIn";
				break;
			case 5115:
				value = "eAct_BtnGetPrize";
				break;
			case 5116:
				value = "eAct_BtnActivePrize";
				break;

			case 5121:
				value = "eAct_PageInputNO";
				break;
			case 5122:
				value = "eAct_PageAllotPrize";
				break;
			case 5123:
				value = "eAct_PageGetPrize";
				break;

			case 5201:
				value = "eAct_ShareIndex";
				break;
			case 5202:
				value = "eAct_SharePrize";
				break;
			case 5203:
				value = "eAct_ShareHistory";
				break;
			case 5204:
				value = "eAct_ShareClint";
				break;

		}
		return value;
	}

}
