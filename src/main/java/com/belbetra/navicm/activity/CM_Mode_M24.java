/*
 * Shows the signed-in user's profile as an expandable list of eleven group rows with no children,
 * filled from fields that onInit loads from the account API and CldSetting. Clicking a group
 * either edits a value in place (sex), opens another mode (rename, password, region), opens the
 * avatar dialog or logs out. Results come back through onActivityResult, or through onReEnter for
 * the region, and update the fields before the list is invalidated. The avatar is decoded on a
 * worker thread into oldBitmap, and updateUserHandler then redraws row 1. Leaving by the back key
 * or the return button runs shouldSaveUserSetting, whose server result arrives as a framework
 * message.
 */
package com.belbetra.navicm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFRadioButtonWidget;

import com.belbetra.cm.navi.ui.utils.CldSynchUtil;
import com.belbetra.cm.online.api.CldFavorites;
import com.belbetra.cm.online.api.CldUserCenterUtil;
import com.belbetra.cm.util.CldSysSetting;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.appframe.NaviAppCtx;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.util.CLDPhotoHelper;
import com.belbetra.navicm.util.CldBitmapsHelper;
import com.belbetra.navicm.util.CldCustomDialogUtil;
import com.belbetra.navicm.view.CircleImageView;
import com.belbetra.ols.api.CldKAccountAPI;
import com.belbetra.ols.sap.bean.CldSapKAParm;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.io.File;

/**
 * Mode fragment bound to the M24 layout; onInit prepares state and widgets, and the inner
 * listeners and adapter share the fields below.
 */
@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
public class CM_Mode_M24 extends BaseHFModeFragment {

	// 系统环境
	private HPSysEnv mSysEnv;
	// Id given to the return button in initControls and matched in HMIOnCtrlClickListener.onClick.
	private static final int WIDGET_ID_BTN_M24_RETURN = 1;
	protected static final String TAG = "M24";
	public static final int MSG_ID_LOGOUT = 1000; // 退出
	public static final int MSG_ID_SAVE_PIC_SUCCESS = 1001; // 保存图片成功
	public static final int MSG_ID_SAVE_PIC_FAILED = 1002; // 保存图片失败
	public static final int MSG_ID_LOAD_PIC_FAILED = 1003; // 加载头像失败
	// Within this class, only the two load codes are sent, both by loadUserPhoto; 1004 is handled
	// by updateUserHandler and also by HMIOnMessageListener.
	public static final int MSG_ID_LOAD_PIC_SUCCESS = 1004; // 加载头像成功

	// Request codes passed to the photo helpers and createMode, then matched against requestCode
	// in onActivityResult.
	public static final int REQUEST_PHOTO_TAKE = 2000;
	public static final int REQUEST_PHOTO_GALLERY = 2001;
	public static final int REQUEST_PHOTO_CUT = 2002;
	public static final int REQUEST_RENAME = 2003;
	public static final int REQUEST_CHANGE_CAR_MODEL = 2004;
	public static final int REQUEST_CHANGE_CAR_PERSONNALITY = 2005;
	public static final int REQUEST_PICK_REGION = 2006;
	public static final int REQUEST_MODIFY_PWD = 2007;
	// Read once when the class loads; the avatar dialog uses it to choose the camera output file.
	private static final String modelName = Build.MODEL;

	private String nickName = "";// 用户昵称
	// Holds "1" or "2"; row 6 checks the man radio only for "1", so any other value shows as
	// woman.
	private String sex = "1"; // 性别
	// Each holds the value from before the latest change; shouldSaveUserSetting compares them with
	// nickName and sex to decide whether to upload.
	private String tempAlias, tempSex = null;// 昵称
	private String districtName = ""; // 地区名称
	private String phoneNumber = "";// 绑定手机号
	private String email = "";// 邮箱
	private HFRadioButtonWidget rdwWidgetMan;// 性别男
	private HFRadioButtonWidget rdwWidgetWoman;// 性别女
	private ExpandableListView listView;
	private HFExpandableListWidget listWidget;
	private MyExpandableListAdapter listviewAdapter;
	private HMIModeUtils.HMIGlobalVars hmiGvp;
	private final static int PHOTOSIZE = 150;
	// Set just before opening the region mode and cleared in onReEnter, which then reads the
	// chosen district.
	public boolean isSelectRegion = false;
	// Avatar file from getUserPhotoPath(0); it is the camera output and crop source on most
	// devices and the file loadUserPhoto decodes.
	public String cutPath = null;
	public String alisaPath = null;
	private Drawable defaultUserPic;
	public CircleImageView imgvUser;// 用户头像
	// Fallback for row 1 when oldBitmap is null.
	private BitmapDrawable drawable;
	// Per-login cache folder under external storage; only the device-specific camera branch writes
	// photo.jpg here.
	private String NN_path = null;

	// 工具
	private CldUserCenterUtil cldUserCenterUtil;
	// Created in onInit, so it binds to the looper of the thread that runs onInit.
	private updateUserHandler mhandler;
	private CldSapKAParm.CldUserInfo userinfo;

	@Override
	protected String getModeName() {
		return "M24.lay";
	}

	@Override
	protected boolean onInit() {
		mSysEnv = NaviAppCtx.getHPSysEnv();
		cldUserCenterUtil = CldUserCenterUtil.getInstance(getApplication());
		mhandler = new updateUserHandler();

		cutPath = cldUserCenterUtil.getUserPhotoPath(0);
		hmiGvp = (HMIModeUtils.HMIGlobalVars) mSysEnv.getHmiGvp();
		userinfo = CldKAccountAPI.getInstance().getUserInfoDetail();// 获取用户信息

		// A sex of 0 keeps the default "1"; for example, a stored 2 becomes "2".
		if (userinfo.getSex() != 0) {
			sex = String.valueOf(userinfo.getSex());
		}
		NN_path = Environment.getExternalStorageDirectory().toString()
				+ "/NaviOne.CM/" + "NaviParamsFile/" + "cache/"
				+ "user/" + CldKAccountAPI.getInstance().getLoginName();

		// The placeholder shown for an unset alias; shouldSaveUserSetting converts it back to null
		// before uploading.
		if (TextUtils.isEmpty(userinfo.getUserAlias())) {
			nickName = "未设置";
		} else {
			nickName = userinfo.getUserAlias();
		}

		// The district comes from the local CldSetting store, not from userinfo, and uses the same
		// placeholder.
		if (TextUtils.isEmpty(CldSetting.getString("districtName"))) {
			districtName = "未设置";
		} else {
			districtName = CldSetting.getString("districtName");
		}

		// Phone and email are display only; their placeholders never reach the server.
		phoneNumber = userinfo.getMobile();
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = "未绑定";
		}

		email = userinfo.getEmail();
		if (TextUtils.isEmpty(email)) {
			email = "未绑定";
		}
		// 加载头像
		loadUserPhoto();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		String modeName = getIntent().getStringExtra("modeName");
		// Auto-sync runs only when arriving from M23 with cloud auto-sync enabled and a network
		// connection; its outcome is reported as messages 10060 and 10069.
		if (!TextUtils.isEmpty(modeName) && modeName.equals("M23")
				&& CldSysSetting.isAutoSyncKCloud()
				&& HMIModeUtils.isNetworkConnected()) {
			CldSynchUtil.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ALL);
		}
		CldUserCenterUtil.isPassByM24 = true;
		return true;
	}

	// Written by the loader thread, read by the adapter on redraw, and recycled in onDestroy.
	private Bitmap oldBitmap = null;

	// Clears both avatar images first, so row 1 has nothing to draw until the decode succeeds or
	// drawable is reassigned, as initControls does right after onInit's call.
	private void loadUserPhoto() {
		oldBitmap = null;
		drawable = null;
		new Thread() {
			// One Message per thread; each path below sends it exactly once.
			Message mes = new Message();

			public void run() {
				// An empty path or a missing file counts as a load failure.
				if (!TextUtils.isEmpty(cutPath)
						&& new File(cutPath).exists()) {
					try {
						// Decodes the file scaled to PHOTOSIZE by PHOTOSIZE, which is 150 by 150.
						Bitmap bitmap = CldBitmapsHelper
								.cutImg(cutPath, PHOTOSIZE, PHOTOSIZE);
						if (bitmap != null) {
							oldBitmap = bitmap;
							mes.what = MSG_ID_LOAD_PIC_SUCCESS;
							mhandler.sendMessage(mes);
							Log.d(TAG, "加载头像成功");
						} else {
							oldBitmap = null;
							mes.what = MSG_ID_LOAD_PIC_FAILED;
							mhandler.sendMessage(mes);
							Log.d(TAG, "加载头像失败");
						}
					} catch (Exception e) {
						// A decode exception reports failure without changing oldBitmap.
						e.printStackTrace();
						mes.what = MSG_ID_LOAD_PIC_FAILED;
						mhandler.sendMessage(mes);
					}
				} else {
					oldBitmap = null;
					mes.what = MSG_ID_LOAD_PIC_FAILED;
					mhandler.sendMessage(mes);
				}
			};
		}.start();
	}

	protected void initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		// 头部返回按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_M24_RETURN, this, "btnReturn",
				listener, true, true);

		// The layout's "ListBox" widget wraps an ExpandableListView; the raw view is kept for
		// invalidateViews calls.
		listWidget = ((HFExpandableListWidget) HMIModeUtils
				.findWidgetByName(this, "ListBox"));

		listView = (ExpandableListView) listWidget.getObject();
		listviewAdapter = new MyExpandableListAdapter();
		listWidget.setAdapter(listviewAdapter);
		listWidget.setOnGroupClickListener(new OnListGroupClickListener());
		// 默认头像
		defaultUserPic = HFModesManager.getDrawable(47150);
		drawable = (BitmapDrawable) defaultUserPic;
		listView.invalidateViews();
	}

	@Override
	protected boolean onReEnter() {
		// The region mode leaves its result in the static CM_Mode_S1.districtName; it is persisted
		// here, and isDirectReturn is set for the next visit.
		if (isSelectRegion) {
			CM_Mode_S7.isDirectReturn = true;
			isSelectRegion = false;
			districtName = CM_Mode_S1.districtName;
			CldSetting.put("districtName", districtName);
			listView.invalidateViews();
		}
		// Restores the fallback avatar if it was lost.
		if (defaultUserPic == null) {
			defaultUserPic = HFModesManager
					.getDrawable(47150);
			drawable = (BitmapDrawable) defaultUserPic;
			listView.invalidateViews();
		}
		return super.onReEnter();
	}

	/**
	 * 更换用户头像
	 */
	private void changeUserPic() {

		// Created on first use, then reused for every avatar dialog.
		if (alertDlgItemListener == null) {
			alertDlgItemListener = new OnAlertItemSelectedListener();
		}
		// Dialog type 38 is the case OnAlertItemSelectedListener handles.
		CldCustomDialogUtil.showDialog(getContext(),
				38,
				alertDlgItemListener);

	}

	/**
	 * 保存用户信息
	 */
	private void shouldSaveUserSetting() {
		try {
			// Uploads only on a real change. For example, renaming "Tom" to "Jerry" sets tempAlias
			// "Tom", which differs, so it saves. Each sex toggle compares only with the value
			// before the latest toggle: 1→2 gives tempSex "1" and sex "2", which saves.
			if ((!TextUtils.isEmpty(tempAlias) && !TextUtils.isEmpty(nickName) &&  !tempAlias
					.equals(nickName))
					|| (!TextUtils.isEmpty(tempSex) && !tempSex.equals(sex))) {

				// Only alias and sex are sent; the progress dialog stays until message 217 or 216
				// arrives, and both return to A1.
				CldKAccountAPI.getInstance().updateUserInfo(null, "未设置".equals(nickName) ? null : nickName, null, null, Integer.parseInt(sex), null, 0, 0, 0, null);
				HFModesManager
						.showProgress("正在保存用户信息...");
			} else {
				// Nothing changed, so it returns to A1 without a request.
				HFModesManager.returnToMode("A1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Cancelled or failed results return before the super call is made.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PHOTO_TAKE: {// 相机
			String phoneName = Build.MODEL;
			int level = Build.VERSION.SDK_INT;

			// On this device model the dialog's camera branch wrote to NN_path/photo.jpg, so that
			// file is cropped instead of cutPath.
			if (phoneName.equals("ZTE N5S")) {// ZTE N5S 拍照完直接裁
				File temp = new File(NN_path + "/photo.jpg");
				if (!TextUtils.isEmpty(NN_path)) {
					CLDPhotoHelper.cropImageUri(getActivity(), Uri.fromFile(temp),
							1, 1, 150, 150, REQUEST_PHOTO_CUT);
				}

			} else if (phoneName != null
					&& (phoneName.equals("MI 2") || (phoneName
							.equals("Moto X Pro"))) && level > 20) {
				loadUserPhoto();

			} else {// 其他机型走此
				// Crops cutPath to a 1:1 square at 150 by 150; the crop returns as
				// REQUEST_PHOTO_CUT, which reloads the avatar.
				CLDPhotoHelper.cropImageUri(getActivity(),
						Uri.fromFile(new File(cutPath)), 1, 1, 150, 150,
						REQUEST_PHOTO_CUT);
			}
		}
			break;

		case REQUEST_PHOTO_GALLERY: {
			Log.d(TAG, "相册选取返回");
			// pickAndCropPhoto already cropped into the avatar path, so only a reload and fallback
			// restore are needed.
			if (defaultUserPic == null) {
				defaultUserPic = HFModesManager
						.getDrawable(47150);
				drawable = (BitmapDrawable) defaultUserPic;
			}
			loadUserPhoto();
		}
			break;
		case REQUEST_PHOTO_CUT:
			Log.d(TAG, "裁剪返回 ");
			loadUserPhoto();
			break;
		case REQUEST_RENAME:
			if (data != null) {
				String Alias = data.getStringExtra("alias");
				// The old name goes into tempAlias before it is overwritten, so
				// shouldSaveUserSetting sees the change; an empty returned alias fails its
				// non-empty test and is not uploaded.
				tempAlias = nickName;
				userinfo.setUserAlias(Alias);
				nickName = Alias;
				listView.invalidateViews();
			}

			break;
		case REQUEST_PICK_REGION:
			if (data != null) {
				// An empty district is shown but not persisted; row 7 then falls back to the
				// stored CldSetting value.
				districtName = data.getStringExtra("districtName");
				String address = data.getStringExtra("districtName");
				if (!TextUtils.isEmpty(address)) {
					CldSetting.put("districtName", districtName);
				}

				listView.invalidateViews();
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Only a back-key release triggers the save check; the method returns false for every
		// event.
		switch (event.getEventType()) {
		case HPWidgetEventType.eWidgetEventType_Key:// 按键事件
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event
					.getKeyEventArgs();
			switch (keyEvent.getKeyCode()) {

			case KeyEvent.KEYCODE_BACK:// 返回键
				if (event.getEventSubtype() == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {

					shouldSaveUserSetting();
				}
				break;

			default:
				break;

			}
			break;

		}
		return false;
	}

	@Override
	public void onDestroy() {
		// After recycling, the adapter must not draw oldBitmap again.
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * 窗口部件点击事件回调函数
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_M24_RETURN:
				if (imgvUser != null) {
					imgvUser = null;
				}
				// Same save-or-return path as the back key.
				shouldSaveUserSetting();
				break;

			}
		}
	}

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			String toastStr;
			switch (msg.what) {
			case 208:// 退出
				// Records this mode as the origin before exiting after logout.
				hmiGvp.fromModeName = "M24";
				HFModesManager.closeProgress();
				HFModesManager.exitMode();
				break;

			case 10060:// 收藏夹跟云端同步完成
				// Progress is closed only if shown, because an auto-sync from onInit runs without
				// a progress dialog.
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),
						getString(R.string.synchSucced), Toast.LENGTH_SHORT)
						.show();

				break;
			case 10069:// 同步失败
				if (HFModesManager.isShowingProgress()) {
					HFModesManager.closeProgress();
				}
				Toast.makeText(getActivity(),
						getString(R.string.synchFail), Toast.LENGTH_SHORT).show();

				break;

			case 104:// 登陆过期
				HFModesManager.closeProgress();
				toastStr = "登录失效，请退出重试!";
				Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT)
						.show();
				break;
			case 217:// 保存用户信息成功
				HFModesManager.closeProgress();
				Toast.makeText(getContext(),
						"保存用户信息成功!", Toast.LENGTH_LONG).show();
				// After a save attempt, both success and failure return to A1.
				HFModesManager.returnToMode("A1");
				break;
			case 216:// 保存用户信息失败
				HFModesManager.closeProgress();
				toastStr = "用户信息保存失败，请检查网络!";
				Toast.makeText(getContext(), toastStr,
						Toast.LENGTH_SHORT).show();
				HFModesManager.returnToMode("A1");
				break;
			case 103:// 参数错误
				HFModesManager.closeProgress();
				toastStr = "参数不符合，请稍候重试";
				Toast.makeText(getContext(), toastStr,
						Toast.LENGTH_SHORT).show();
				break;

			// Same value as MSG_ID_LOAD_PIC_SUCCESS, delivered through the framework listener
			// rather than mhandler.
			case 1004:

				listView.invalidateViews();
				break;
			}
		}

	}

	class OnListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layerWidget,
				int groupIdx) {
			Intent intent = null;
			// Group indexes match the adapter's rows; groups with no case, such as 8 and 9, ignore
			// clicks.
			switch (groupIdx) {
			case 1:
				// 重新编辑头像
				changeUserPic();
				break;
			// 昵称编辑
			case 2:
				// M26 gets the current alias and returns the new one as "alias" under
				// REQUEST_RENAME.
				intent = new Intent(getContext(), CM_Mode_M26.class);
				intent.putExtra("alias", nickName);
				HFModesManager.createMode(intent, REQUEST_RENAME);
				break;
			// 账号
			case 3:
				listView.invalidateViews();
				break;
			// 重置登录密码
			case 4:
				// Without a network, the password mode is not opened.
				if (!HMIModeUtils.isNetworkConnected()) {
					Toast.makeText(NaviAppCtx.getAppContext(),
							R.string.no_network, Toast.LENGTH_SHORT).show();
					break;
				}
				intent = new Intent(getContext(), CM_Mode_M29.class);
				HFModesManager.createMode(intent, REQUEST_MODIFY_PWD);
				break;
			// 性别
			case 6:

				// Toggles between "1" and "2", keeping the previous value in tempSex for the save
				// check.
				if (sex.equals("1")) {
					tempSex = sex;
					sex = "2";
				} else {
					tempSex = sex;
					sex = "1";
				}
				userinfo.setSex(Integer.parseInt(sex));
				break;
			// 所在地区
			case 7:
				intent = new Intent(getContext(), CM_Mode_S7.class);
				// The region comes back through onReEnter, which reads isSelectRegion, rather than
				// through onActivityResult, since the request code is 0.
				isSelectRegion = true;
				intent.putExtra("fromMode", "M24");
				if (!CM_Mode_S7.isDirectReturn) {
					CM_Mode_S7.isDirectReturn = true;
				}
				HFModesManager.createMode(intent, 0);
				break;
			// 注销
			case 10:
				// Passes this mode so logout goes through its callbacks.
				HMIModeUtils.loginOut(getContext(), CM_Mode_M24.this);
				break;

			}
		}

	}

	class OnAlertItemSelectedListener implements HMIModeUtils.OnAlertSelectId {

		@Override
		public void onDialogItemClick(int dialogType, int whichButton) {
			switch (dialogType) {
			case 38:// 更换头像对话框
				// whichButton -1 does nothing, 0 opens the camera and 1 opens the gallery.
				switch (whichButton) {
				case -1:
					break;
				case 0:

					// The camera needs a target file, so it is refused when no avatar path was
					// obtained.
					if (!TextUtils.isEmpty(cutPath)) {
						if (modelName.equals("ZTE N5S")) {
							// 启动系统相机应用程序
							CLDPhotoHelper.takePhoto(
									getActivity(),
									Uri.fromFile(new File(NN_path, "photo.jpg")),
									REQUEST_PHOTO_TAKE);

						} else {
							// 启动系统相机应用程序
							CLDPhotoHelper.takePhoto(getActivity(),
									Uri.fromFile(new File(cutPath)),
									REQUEST_PHOTO_TAKE);
						}
					} else {
						Toast.makeText(getContext(), "未获取到保存图片的路径",
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 1:
					// 启动相册应用程序，并在选择后裁剪头像
					String photoPath = cldUserCenterUtil
							.getUserPhotoPath(0);
					CLDPhotoHelper.pickAndCropPhoto(getActivity(),
							Uri.fromFile(new File(photoPath)), 1, 1, 150, 150,
							REQUEST_PHOTO_GALLERY);
					break;
				default:
					break;
				}

				break;

			default:
				break;
			}

		}

	}

	private HMIModeUtils.OnAlertSelectId alertDlgItemListener;

	@Override
	public void onDialogItemClick(int dialogType, int whichButton) {
		switch (whichButton) {
		case -1:
			break;
		case 0:
			HFModesManager.showProgress("正在退出...");
			CldUserCenterUtil.getInstance(getApplication()).loginOut();
			break;

		default:
			break;
		}

		super.onDialogItemClick(dialogType, whichButton);
	}

	// Flat list: getGroupCount fixes 11 rows, each with no children; getGroupData fills rows 1, 2,
	// 3, 6, 7, 8 and 9 and returns the rest unchanged.
	class MyExpandableListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupPosition) {

			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View layerView) {

			return null;
		}

		@Override
		public int getGroupCount() {

			return 11;
		}

		@Override
		public View getGroupData(int groupPosition, View layerView) {
			HFLayerWidget layerWidget = (HFLayerWidget) layerView;
			switch (groupPosition) {
			case 1:

				HFImageWidget widget = (HFImageWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "imgHead_Portrait");
				HFImageWidget bgWidget = (HFImageWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "imgBGHead_Portrait");

				// The layer is returned untouched only when both image widgets are missing.
				if (widget == null && bgWidget == null) {
					break;
				}
				bgWidget.setVisible(false);
				// A decoded avatar wins over the fallback, and rounded corners are applied again
				// on every redraw.
				if (oldBitmap != null) {
					((ImageView) widget.getObject())
							.setImageBitmap(CldBitmapsHelper
									.GetRoundedCornerBitmap(oldBitmap));
				} else if (drawable != null) {
					((ImageView) widget.getObject())
							.setImageBitmap(CldBitmapsHelper
									.GetRoundedCornerBitmap(drawable.getBitmap()));
				}

				layerWidget.removeView((View) bgWidget.getObject());
				layerWidget.setVisible(true);
				break;
			case 2:
				HFLabelWidget labelWidgetNickName = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "lblSet");
				if (labelWidgetNickName != null) {
					if (TextUtils.isEmpty(nickName)) {
						labelWidgetNickName.setText("未设置");
					} else {
						labelWidgetNickName.setText(nickName);
					}
				}
				break;
			case 3:

				HFBaseWidget btnAccount = HMIModeUtils.findWidgetByName(
						layerWidget, "btnAccountRe");
				if (btnAccount != null) {
					btnAccount.setVisible(false);
				}
				HFLabelWidget labelWidgetAccount = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "lblAccount_New");
				if (labelWidgetAccount != null) {
					if (TextUtils.isEmpty(userinfo.getUserName())) {
						labelWidgetAccount.setText("未绑定");
					} else {
						labelWidgetAccount.setText(userinfo.getUserName());
					}
				}
				break;
			case 6:
				// Fresh listeners are attached on each redraw, and the radios mirror sex.
				rdwWidgetMan = (HFRadioButtonWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "rdGenderN");
				rdwWidgetWoman = (HFRadioButtonWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "rdGender_V");

				if (rdwWidgetMan != null && rdwWidgetWoman != null) {
					rdwWidgetMan.setOnClickListener(new SexOnClickListener());
					rdwWidgetWoman.setOnClickListener(new SexOnClickListener());
					if (sex.equals("1")) {
						rdwWidgetMan.setChecked(true);
						rdwWidgetWoman.setChecked(false);

					} else {
						rdwWidgetMan.setChecked(false);
						rdwWidgetWoman.setChecked(true);
					}
				}
				break;
			case 7:

				HFLabelWidget lblRegion = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "lblRegion_Set");

				if (lblRegion != null) {
					// If districtName is empty rather than the placeholder, the stored setting is
					// shown instead.
					lblRegion.setText(districtName);
					if (!"未设置".equals(districtName)) {
						if (TextUtils.isEmpty(districtName)) {
							lblRegion.setText(CldSetting
									.getString("districtName"));
						}
					}
				}
				break;
			case 8:
				HFLabelWidget lblPhone = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "lblBinding_t");

				if (lblPhone != null) {
					lblPhone.setText(phoneNumber);
				}
				break;
			case 9:
				HFLabelWidget lblEmail = (HFLabelWidget) HMIModeUtils
						.findWidgetByName(layerWidget, "lblEmail_");

				if (lblEmail != null) {
					lblEmail.setText(email);
				}
				break;

			}

			return layerView;
		}

		class SexOnClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

			@Override
			public void onClick(HFBaseWidget widget) {
				// Picking a gender records the previous value in tempSex only when it differs, so
				// picking the same one again keeps the recorded change.
				if (widget.getName().equals("rdGenderN")) {
					if (!sex.equals("1")) {
						tempSex = sex;
					}
					sex = "1";
					userinfo.setSex(Integer.parseInt(sex));
				} else {
					if (!sex.equals("2")) {
						tempSex = sex;
					}
					sex = "2";
					userinfo.setSex(Integer.parseInt(sex));
				}
				// Redraws so row 6 shows the new radio state.
				listView.invalidateViews();
			}

		}

	}

	// Runs on the thread whose looper it bound to, so the worker thread never touches the list
	// view.
	class updateUserHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_LOAD_PIC_SUCCESS:
				listView.invalidateViews();
				break;
			}
			super.handleMessage(msg);
		}

	}

}
