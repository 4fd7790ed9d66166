/*
 * Runs the form for adding a map place or claiming a merchant: onCreate binds widgets and
 * listeners, loads values from the launch extras, a cached detail or a cached form snapshot, then
 * refreshData sets every field's visibility and editability from the audit state and edit flag.
 * Per-screen values live in mCacheUtil, images live in the static CldAuditImgCache lists, and
 * getParams turns both plus the widgets into a CldMarkClaimParm. Before leaving for map picking or
 * login, the form is snapshotted with getParams(-1) into CldAuditCacheUtil.mCldBaseMarkClaimParm
 * and the activity finishes; callbacks then patch that snapshot and call createExitE16. Save and
 * submit pass getParams(0) or getParams(1) to CldAuditUtil.dealSubmit.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.cm.ui.feedback.util.ChangeAddressDialog;
import com.belbetra.cm.ui.feedback.util.ChangeTimeDialog;
import com.belbetra.cm.ui.feedback.util.CldAuditCacheUtil;
import com.belbetra.cm.ui.feedback.util.CldAuditImgCache;
import com.belbetra.cm.ui.feedback.util.CldAuditUtil;
import com.belbetra.cm.ui.feedback.util.CldMarkClaimParm;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldImageUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBeanDetail;
import com.belbetra.olsbase.CldPubFuction;
import com.belbetra.olsbase.CldShapeCoords;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CldModeE16 extends BaseActivity {

	/**
	 * Holds this screen's working values: enter type, audit state, ids, category names, opening
	 * times in minutes (-1 when unset), the chosen point, the merchant flag and the edit flag;
	 * getParams copies them out and recoveryByParams copies them back.
	 */
	private CldAuditCacheUtil mCacheUtil = new CldAuditCacheUtil();
	private ScrollView scrollview_layout;

	private Activity mContext;
	private TextView describe_words_count, end_time_tv, start_time_tv,
			bottom_save, bottom_submit, car_type, business_type_tv;
	private EditText edit_point_name_ed, edit_adress_name_ed, edit_phone_num,
			edit_phonename, edit_phonenum, edit_content;
	private TextView edit_point_name_tv, edit_adress_name_tv, top_right;
	private CheckBox isMerchat_tv;
	private LinearLayout add_image_business;
	/**
	 * Set by seeImages just before clickAddImage, then read by getImge both on the UI thread and
	 * inside its background task to decide which list receives the new file.
	 */
	private int mAddImgType = 0;// 0 正常图片叠加 1 营业执照
	/**
	 * The order is significant: clickAddImage treats position 0 as the camera and position 1 as
	 * the gallery.
	 */
	private String[] phtoMenu = { "拍照上传", "从本地相册读取" };
	public String cutPath = null;
	/**
	 * Target file for the photo being added; it is chosen when a menu item is picked, used by
	 * onActivityResult for cropping, and set back to null by getImge once the file is stored.
	 */
	protected String photoPath;
	/**
	 * These four request codes select the branch in onActivityResult; REQUEST_PHOTO_CUT only comes
	 * back after the gallery branch starts a crop on special models.
	 */
	public final int REQUEST_PHOTO_TAKE = 100;
	public final int REQUEST_PHOTO_GALLERY = 101;
	public final int REQUEST_PHOTO_CUT = 102;
	public final int REQUEST_CAR_BRAND = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its widgets, and initViews must run
		// before initDatas because initDatas writes into those widgets.
		setContentView(R.layout.cld_point);
		mContext = this;
		// Keeps the soft keyboard hidden on entry and pans rather than resizes when it appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initViews();
		initDatas();
		// Runs last so visibility and enabled states reflect the values just loaded.
		refreshData();

	}

	/**
	 * Chooses the entry path from the "dataType" extra: 1 is a manual new place, 2 a merchant
	 * claim, and the DETAILTYPE values load a server detail or a cached form snapshot; with no
	 * extras nothing is loaded and defaults stay.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		Bundle mBundle = intent.getExtras();
		if (mBundle == null) {
			return;
		}
		int dataType = mBundle.getInt("dataType", 0);
		if (dataType == 1 || dataType == 2) {
			// 1手动
			if (dataType == 2) {
				// A merchant claim with an empty "mPoiId" becomes NEW_MERMARK_NOID, otherwise
				// NEW_MERMARK; either way the merchant flag is forced on.
				mCacheUtil.mPoiId = mBundle.getString("mPoiId", "");
				if (TextUtils.isEmpty(mCacheUtil.mPoiId)) {
					mCacheUtil.mEnterType = CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK_NOID;
				} else {
					mCacheUtil.mEnterType = CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK;
				}
				mCacheUtil.isMerchant = true;
			} else {
				mCacheUtil.mEnterType = CldAuditCacheUtil.ENTERTYPE.NEW_POI;
			}
			edit_point_name_ed.setText(mBundle.getString("name", ""));
			edit_point_name_tv.setText(mBundle.getString("name", ""));
			// Address and point are taken only when the address is non-empty and both coordinates
			// are non-zero; a missing key reads as 0 here, so the -1 defaults below are only ever
			// reached with a present key.
			if (!TextUtils.isEmpty(mBundle.getString("adress", ""))
					&& mBundle.getLong("x", 0) != 0
					&& mBundle.getLong("y", 0) != 0) {
				edit_adress_name_ed.setText(mBundle.getString("adress", ""));
				edit_adress_name_tv.setText(mBundle.getString("adress", ""));
				mCacheUtil.errorpoint = new CldShapeCoords(mBundle.getLong("x",
						-1), mBundle.getLong("y", -1));
			}
		} else if (dataType == CldAuditCacheUtil.DETAILTYPE.BEANDETAIL) {
			// 详情进入
			CldMarkClaimBeanDetail detail = CldAuditCacheUtil.getmDetail();
			analysisParam(detail);
		} else if (dataType == CldAuditCacheUtil.DETAILTYPE.DATA_RETURN) {
			// 选点进入
			CldMarkClaimParm param = CldAuditCacheUtil.mCldBaseMarkClaimParm;
			if (param != null) {
				recoveryByParams(param);
			}
		}
	}

	/**
	 * Copies a server detail into mCacheUtil and the widgets; markType 0 means a plain place
	 * update, any other value a merchant update with the merchant flag on.
	 */
	private void analysisParam(CldMarkClaimBeanDetail detail) {
		if (detail != null) {
			mCacheUtil.mDetailId = detail.id;
			mCacheUtil.mState = detail.status;
			if (detail.markType == 0) {
				mCacheUtil.mEnterType = CldAuditCacheUtil.ENTERTYPE.UPDATE_POI;
			} else {
				mCacheUtil.isMerchant = true;
				mCacheUtil.mEnterType = CldAuditCacheUtil.ENTERTYPE.UPDATE_MERMARK;
			}
			mCacheUtil.mPoiId = detail.poiId;
			// Without feedback text the whole feedback block is hidden instead of showing empty
			// rows.
			if (!TextUtils.isEmpty(detail.feedBackDesc)) {
				((TextView) findViewById(R.id.report_content))
						.setText(detail.feedBackDesc);
				// 秒转换为毫秒
				long starttime = ((long) detail.feedBackUtc) * 1000L;
				// Casting to long before multiplying keeps the product in range; for example
				// 2,000,000,000 seconds becomes 2,000,000,000,000 ms, which an int product would
				// overflow.
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = sd.format(new Date(starttime));
				((TextView) findViewById(R.id.report_time)).setText("" + time);
			} else {
				findViewById(R.id.feedBack_layout).setVisibility(View.GONE);
			}
			mCacheUtil.errorpoint = new CldShapeCoords(detail.x, detail.y);
			edit_point_name_ed.setText(detail.name);
			edit_point_name_tv.setText(detail.name);
			edit_adress_name_ed.setText(detail.address);
			edit_adress_name_tv.setText(detail.address);
			edit_phone_num.setText(detail.tel);
			mCacheUtil.mFirstName = detail.fType;
			mCacheUtil.mSubName = detail.sType;
			// Uses the detail's own status to decide edit mode for the category extras, since the
			// field values are filled here and refreshData later sets their visibility.
			refreshCarItem(detail.status, detail.extendMap);
			// 营业时间
			mCacheUtil.mStartTime = detail.sTime;
			mCacheUtil.mEndTime = detail.eTime;
			// Server image URLs and the licence URL go into the static image cache so
			// refreshImageItem can draw them.
			CldAuditImgCache.mListUrl = detail.lstOfUpImgUrl;
			edit_content.setText(detail.description);
			edit_phonename.setText(detail.contact);
			edit_phonenum.setText(detail.linkinfo);
			CldAuditImgCache.mLiceUrl = detail.merchantImgUrl;
		}
	}

	/**
	 * 根据缓存中的详情,恢复成界面需要展示的信息
	 * 
	 * @param mBaseParam
	 */
	private void recoveryByParams(final CldMarkClaimParm mBaseParam) {
		mCacheUtil.isMerchant = mBaseParam.isMerchant;
		// 未登录的话就没有商家认领
		if (!CldKAccountAPI.getInstance().isLogined()) {
			// Without a login a plain place entry cannot stay a merchant claim, so the flag is
			// cleared for NEW_POI and UPDATE_POI only.
			if (mBaseParam.mEnterType == CldAuditCacheUtil.ENTERTYPE.NEW_POI
					|| mBaseParam.mEnterType == CldAuditCacheUtil.ENTERTYPE.UPDATE_POI) {
				mCacheUtil.isMerchant = false;
			}
		}
		mCacheUtil.mState = mBaseParam.mState;
		mCacheUtil.mEnterType = mBaseParam.mEnterType;
		mCacheUtil.mDetailId = mBaseParam.mDetailId;
		mCacheUtil.mPoiId = mBaseParam.mPoiId;

		mCacheUtil.mStartTime = mBaseParam.sTime;
		mCacheUtil.mEndTime = mBaseParam.eTime;

		// Name, address and phone are only overwritten when the snapshot has text, keeping values
		// already set on the widgets.
		if (!TextUtils.isEmpty(mBaseParam.name)) {
			edit_point_name_ed.setText(mBaseParam.name);
			edit_point_name_tv.setText(mBaseParam.name);
		}
		if (!TextUtils.isEmpty(mBaseParam.address)) {
			edit_adress_name_ed.setText(mBaseParam.address);
			edit_adress_name_tv.setText(mBaseParam.address);
		}
		mCacheUtil.errorpoint = mBaseParam.errorpoint;
		if (!TextUtils.isEmpty(mBaseParam.tel)) {
			edit_phone_num.setText(mBaseParam.tel);
		}
		mCacheUtil.mFirstName = mBaseParam.fType;
		mCacheUtil.mSubName = mBaseParam.sType;
		refreshCarItem(mCacheUtil.mState, mBaseParam.extendMap);
		edit_content.setText(mBaseParam.description);
		edit_phonename.setText(mBaseParam.contact);
		edit_phonenum.setText(mBaseParam.linkinfo);

		// Moves focus onto the submit button so it does not land on a restored edit field.
		bottom_submit.setFocusable(true);
		bottom_submit.requestFocus();

		mCacheUtil.is_in_edit = mBaseParam.is_in_edit;

		// mCacheUtil.isMerchant already equals this value, so the checkbox listener's inequality
		// test skips it and no login redirect fires during restore.
		isMerchat_tv.setChecked(mCacheUtil.isMerchant);

		// Posted so the scroll runs after layout; mScrollHeight is the getScrollY value recorded
		// when the snapshot was taken.
		scrollview_layout.post(new Runnable() {
			@Override
			public void run() {
				scrollview_layout.smoothScrollTo(0, mBaseParam.mScrollHeight);
			}
		});

	}

	/**
	 * Looks up the widgets and wires every clickable area to the shared mClistener, which routes
	 * by view id.
	 */
	private void initViews() {
		scrollview_layout = (ScrollView) findViewById(R.id.scrollview_layout);
		bottom_save = (TextView) findViewById(R.id.bottom_save);
		bottom_submit = (TextView) findViewById(R.id.bottom_submit);
		top_right = (TextView) findViewById(R.id.top_right);

		isMerchat_tv = (CheckBox) findViewById(R.id.isMerchat_tv);
		car_type = (TextView) findViewById(R.id.car_type);
		add_image_business = (LinearLayout) findViewById(R.id.add_image_business);

		business_type_tv = (TextView) findViewById(R.id.business_type);
		describe_words_count = (TextView) findViewById(R.id.describe_words_count);
		start_time_tv = (TextView) findViewById(R.id.start_time_tv);
		end_time_tv = (TextView) findViewById(R.id.end_time_tv);

		edit_point_name_ed = (EditText) findViewById(R.id.edit_point_name);
		edit_point_name_tv = (TextView) findViewById(R.id.edit_point_name_tv);
		edit_adress_name_ed = (EditText) findViewById(R.id.edit_adress_name);
		edit_adress_name_tv = (TextView) findViewById(R.id.edit_adress_name_tv);
		edit_phone_num = (EditText) findViewById(R.id.edit_phone_num);
		edit_phonename = (EditText) findViewById(R.id.edit_phonename);
		edit_phonenum = (EditText) findViewById(R.id.edit_phonenum);
		edit_content = (EditText) findViewById(R.id.edit_content);

		bottom_save.setOnClickListener(mClistener);
		bottom_submit.setOnClickListener(mClistener);
		findViewById(R.id.top_left).setOnClickListener(mClistener);
		top_right.setOnClickListener(mClistener);
		findViewById(R.id.business_item_layout).setOnClickListener(mClistener);
		findViewById(R.id.select_map_tv).setOnClickListener(mClistener);
		findViewById(R.id.start_time_layout).setOnClickListener(mClistener);
		findViewById(R.id.end_time_layout).setOnClickListener(mClistener);
		findViewById(R.id.btn_map).setOnClickListener(mClistener);
		TextView sample_photo_tv = (TextView) findViewById(R.id.sample_photo_tv);
		sample_photo_tv.setOnClickListener(mClistener);
		findViewById(R.id.car_type_layout).setOnClickListener(mClistener);

		// Each watcher enforces its own maximum length: contact name 15, description 300, place
		// name 256, address 512, phone 30, contact number 15 and each category extra 50.
		edit_phonename.addTextChangedListener(new MyTextWatcher(
				edit_phonename, 15));
		edit_content.addTextChangedListener(new MyTextWatcher(edit_content,
				300));
		edit_point_name_ed.addTextChangedListener(new MyTextWatcher(
				edit_point_name_ed, 256));
		edit_adress_name_ed.addTextChangedListener(new MyTextWatcher(
				edit_adress_name_ed, 512));
		edit_phone_num.addTextChangedListener(new MyTextWatcher(edit_phone_num,
				30));
		edit_phonenum.addTextChangedListener(new MyTextWatcher(edit_phonenum,
				15));

		EditText extra_one = (EditText) findViewById(R.id.business_extra_one_edit);
		EditText extra_two = (EditText) findViewById(R.id.business_extra_two_edit);
		extra_one
				.addTextChangedListener(new MyTextWatcher(extra_one, 50));
		extra_two
				.addTextChangedListener(new MyTextWatcher(extra_two, 50));

		// Acts only when the checked value differs from the stored flag, which lets code set the
		// box without side effects.
		isMerchat_tv
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked != mCacheUtil.isMerchant) {
							mCacheUtil.isMerchant = isChecked;
							refreshData();
							// 没登录就跳转登录界面
							if (isChecked
									&& !CldKAccountAPI.getInstance()
											.isLogined()) {
								saveData();
								CldActivitySwiUtil.setNeedClose(false);
								CldKAccountUtil.getInstance().turnLoginMode(
										new CldKAccountUtil.ICldLoginModeListener() {

											@Override
											public void onReturnResult() {
												CldActivitySwiUtil
														.saveTag("L2");
												CldAuditCacheUtil
														.createExitE16(mContext);
											}

											@Override
											public void onLoginResult(
													int loginState) {
												CldActivitySwiUtil
														.saveTag("L2");
												CldAuditCacheUtil
														.createExitE16(mContext);
											}
										});
								mContext.finish();
							}
						}

					}
				});
	}

	/**
	 * 保存用户填写的数据到缓存
	 */
	private void saveData() {
		CldAuditCacheUtil.mCldBaseMarkClaimParm = getParams(-1);
	}

	/**
	 * 根据界面状态将界面控件信息刷新
	 */
	private void refreshData() {

		int mState = mCacheUtil.mState;
		boolean isEditMode = CldAuditUtil.isCanEdit(mState,
				mCacheUtil.is_in_edit);
		// Rechecks the submit button against the current form on every redraw.
		CldAuditUtil.isCanSubmit(mContext, bottom_submit, 1, getParams(1),
				mCacheUtil.isMerchant, false);
		// 是否是商家认领
		if (mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK
				|| mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.UPDATE_MERMARK
				|| mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK_NOID) {
			((TextView) findViewById(R.id.top_title)).setText("商家认领");
		} else {
			((TextView) findViewById(R.id.top_title)).setText("新增地点");
		}

		top_right.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		// Only states 0 and -1 show the top-right action, which mClistener maps to cancelOrder.
		if (mState == 0
				|| mState == -1) {
			top_right.setVisibility(View.VISIBLE);
		} else {
			top_right.setVisibility(View.GONE);
		}
		// The audit-state banner is hidden for states -2 and -1 and for state 3 while being
		// edited; otherwise it shows CldAuditUtil.getAuditState text.
		if (mState == -2
				|| mState == -1
				|| (mState == 3 && mCacheUtil.is_in_edit)) {
			findViewById(R.id.audit_state_layout).setVisibility(View.GONE);
		} else {

			findViewById(R.id.audit_state_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.audit_state_tv))
					.setText(CldAuditUtil.getAuditState(mState));
		}

		// 名称
		edit_point_name_ed.setEnabled(isEditMode);
		if (isEditMode) {
			edit_point_name_ed.setVisibility(View.VISIBLE);
			edit_point_name_tv.setVisibility(View.GONE);
		} else {
			edit_point_name_ed.setVisibility(View.GONE);
			edit_point_name_tv.setVisibility(View.VISIBLE);
		}
		// Required-field stars use INVISIBLE rather than GONE so the row keeps its layout in read
		// mode.
		findViewById(R.id.name_star)
				.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
		// 地址
		if (isEditMode) {
			edit_adress_name_tv.setVisibility(View.GONE);
			edit_adress_name_ed.setVisibility(View.VISIBLE);
		} else {
			edit_adress_name_tv.setVisibility(View.VISIBLE);
			edit_adress_name_ed.setVisibility(View.GONE);
		}
		edit_adress_name_ed.setEnabled(isEditMode);
		// 有坐标信息则表示已经选点
		if (mCacheUtil.errorpoint == null
				|| mCacheUtil.errorpoint.getX() == 0
				|| mCacheUtil.errorpoint.getY() == 0) {
			((TextView) findViewById(R.id.select_map_tv))
					.setVisibility(View.VISIBLE);
			edit_adress_name_ed.setHint("详细地址，含建筑名称、楼层");
		} else {

			((TextView) findViewById(R.id.select_map_tv))
					.setVisibility(View.GONE);
			edit_adress_name_ed.setHint("详细地址，含建筑名称、楼层");
		}
		// In read mode an empty address shows no hint, so the field looks blank instead of
		// prompting.
		if (!isEditMode
				&& TextUtils.isEmpty(edit_adress_name_ed.getText().toString())) {
			edit_adress_name_ed.setHint("");
		}
		findViewById(R.id.adress_star)
				.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
		if (!isEditMode) {
			findViewById(R.id.btn_map).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_map).setVisibility(View.VISIBLE);
		}
		// 电话号码
		edit_phone_num.setEnabled(isEditMode);
		if (!isEditMode
				&& TextUtils.isEmpty(edit_phone_num.getText().toString())) {
			edit_phone_num.setHint("");
		} else {
			edit_phone_num.setHint("请输入座机号 或 手机号");
		}

		// The phone number is marked required only for merchant claims in edit mode.
		if (mCacheUtil.isMerchant && isEditMode) {
			findViewById(R.id.phone_num_star).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.phone_num_star).setVisibility(View.INVISIBLE);
		}
		// 分类
		refreshCarItem(isEditMode);

		// 营业时间选择
		start_time_tv.setText("请选择开始营业时间");
		end_time_tv.setText("请选择结束营业时间");
		if (mCacheUtil.mStartTime != -1) {
			start_time_tv
					.setText(CldAuditUtil.formatTime(mCacheUtil.mStartTime));
			start_time_tv.setTextColor(Color.parseColor("#434343"));
		} else {
			start_time_tv.setTextColor(Color.parseColor("#757575"));
		}
		if (mCacheUtil.mEndTime != -1) {
			end_time_tv.setText(CldAuditUtil.formatTime(mCacheUtil.mEndTime));
			end_time_tv.setTextColor(Color.parseColor("#434343"));
		} else {
			end_time_tv.setTextColor(Color.parseColor("#757575"));
		}
		((TextView) findViewById(R.id.sample_photo_tv))
				.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.add_photo_star)
				.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
		edit_content.setEnabled(isEditMode);
		if (!isEditMode) {
			// Read mode uses a shorter minimum height (66 scaled) than edit mode (180 scaled).
			edit_content.setMinHeight(CldModeUtils.getScaleY(66));
		} else {
			edit_content.setMinHeight(CldModeUtils.getScaleY(180));
		}

		describe_words_count.setVisibility(isEditMode ? View.VISIBLE
				: View.GONE);
		// Any length of 0 or above 300 shows 0/300; for example 120 characters shows 120/300 and
		// 301 shows 0/300.
		if (describe_words_count.getVisibility() == View.VISIBLE) {
			int length = edit_content.getText().toString().length();
			if (length > 0 && length <= 300) {
				describe_words_count.setText(length + "/300");
			} else {
				describe_words_count.setText("0/300");
			}
		}
		edit_phonename.setEnabled(isEditMode);
		edit_phonenum.setEnabled(isEditMode);
		findViewById(R.id.link_star).setVisibility(
				isEditMode ? View.VISIBLE : View.INVISIBLE);
		if (!isEditMode && TextUtils.isEmpty(edit_phonename.getText())) {
			edit_phonename.setHint("");
		} else {
			edit_phonename.setHint("请输入您的名字");
		}

		findViewById(R.id.business_switch_line).setVisibility(
				isEditMode ? View.VISIBLE : View.GONE);
		// The merchant switch is hidden for merchant entry types and in read mode, so only plain
		// place entries being edited can toggle it.
		if (mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK
				|| mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.NEW_MERMARK_NOID
				|| mCacheUtil.mEnterType == CldAuditCacheUtil.ENTERTYPE.UPDATE_MERMARK
				|| !isEditMode) {
			findViewById(R.id.business_switch_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.business_switch_layout)
					.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.license_star).setVisibility(
				isEditMode ? View.VISIBLE : View.INVISIBLE);
		// The licence section follows the merchant flag alone, independent of edit mode.
		if (mCacheUtil.isMerchant) {
			findViewById(R.id.licence_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.add_image_business_layout).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.licence_layout).setVisibility(View.GONE);
			findViewById(R.id.add_image_business_layout).setVisibility(
					View.GONE);
		}

		if (isEditMode) {
			// 可编辑时底部显示
			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_bottom).setVisibility(View.GONE);
		}

		// State 3 always shows the bottom bar: while editing only submit is visible, otherwise the
		// save button is relabelled and its click sets is_in_edit, which leads back here.
		if (mCacheUtil.mState == 3) {
			findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
			if (mCacheUtil.is_in_edit) {
				bottom_save.setVisibility(View.GONE);
				bottom_submit.setVisibility(View.VISIBLE);
				bottom_save.setText("保存");
			} else {
				// 显示编辑按钮
				bottom_save.setVisibility(View.VISIBLE);
				bottom_submit.setVisibility(View.GONE);
				bottom_save.setText("编辑");
			}
		}
		refreshImageItem();
	}

	/**
	 * Rebuilds both image rows from scratch on every call, so views never pile up between
	 * refreshes.
	 */
	private void refreshImageItem() {

		LinearLayout add_image_layout = (LinearLayout) findViewById(R.id.add_image_layout);
		add_image_layout.removeAllViews();
		add_image_business.removeAllViews();
		boolean isEditMode = CldAuditUtil.isCanEdit(mCacheUtil.mState,
				mCacheUtil.is_in_edit);
		List<String> NList = CldAuditImgCache.mListUrl;
		int common = 0;
		// Server URLs come first, then local paths; common runs across both lists to give tags 0,
		// 1, 2 and only the first three items are added.
		for (int i = 0; i < NList.size(); i++) {
			String path = NList.get(i);
			View item = CldAuditUtil.getViewOfImage(mContext, path, true,
					CldAuditUtil.getTag(common), isEditMode, false, mClistener);
			if (common < 3) {
				add_image_layout.addView(item);
			}
			common++;
		}

		List<String> mListPath = CldAuditImgCache.mListPath;
		for (int i = 0; i < mListPath.size(); i++) {
			String path = mListPath.get(i);
			View item = CldAuditUtil.getViewOfImage(mContext, path, false,
					CldAuditUtil.getTag(common), isEditMode, false, mClistener);
			if (common < 3) {
				add_image_layout.addView(item);
			}
			common++;
		}

		// The add tile carries tag 3 and appears in edit mode while fewer than three local paths
		// exist; a hint view follows it when getNList is empty.
		if (CldAuditUtil.isCanEdit(mCacheUtil.mState, mCacheUtil.is_in_edit)
				&& mListPath.size() < 3) {
			View item = CldAuditUtil.getViewOfImage(mContext, "", false,
					3, isEditMode, true,
					mClistener);
			add_image_layout.addView(item);

			if (CldAuditImgCache.getNList().size() == 0) {
				View proTextView = CldAuditUtil.getProTextView(mContext,
						0);
				add_image_layout.addView(proTextView);
			}

		}

		TextView add_pro = (TextView) findViewById(R.id.add_image_pro);
		// The licence URL wins over a local licence path; either is drawn with tag 4, and when
		// neither exists an add tile with tag 5 appears in edit mode along with the requirements
		// text.
		if (!TextUtils.isEmpty(CldAuditImgCache.mLiceUrl)) {
			View item = CldAuditUtil.getViewOfImage(mContext,
					CldAuditImgCache.mLiceUrl, true,
					4, isEditMode, false,
					mClistener);
			add_image_business.addView(item);
			add_pro.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(CldAuditImgCache.mLicePath)) {
			View item = CldAuditUtil.getViewOfImage(mContext,
					CldAuditImgCache.mLicePath, false,
					4, isEditMode, false,
					mClistener);
			add_image_business.addView(item);
			add_pro.setVisibility(View.GONE);
		} else {
			if (CldAuditUtil
					.isCanEdit(mCacheUtil.mState, mCacheUtil.is_in_edit)) {

				View item = CldAuditUtil.getViewOfImage(mContext, "", false,
						5, isEditMode, true,
						mClistener);
				add_image_business.addView(item);
			}
			add_pro.setVisibility(View.VISIBLE);
			add_pro.setText("请上传最新营业执照、组织机构代码证、税务登记证(三选一)请注意图片清晰可辨认，如果您上传的是证照的复印件，复印件上必须盖有清晰的红章，大小不超过2M，支持格式:JPG、JPEG、PNG、BMP。");
		}

	}

	/**
	 * 弹出时间选择框
	 * 
	 * @param type
	 *            0 开始时间 1 结束时间
	 */
	private void showSetTime(final int type) {
		// type 0 edits the opening time and 1 the closing time; an existing value preloads the
		// dialog.
		ChangeTimeDialog mChangeBirthDialog = new ChangeTimeDialog(mContext,
				type);
		if (type == 0) {
			if (mCacheUtil.mStartTime != -1) {
				mChangeBirthDialog.setDate(mCacheUtil.mStartTime);
			}
		} else {
			if (mCacheUtil.mEndTime != -1) {
				mChangeBirthDialog.setDate(mCacheUtil.mEndTime);
			}
		}
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new ChangeTimeDialog.OnBirthListener() {
			@Override
			public void onClick(int startHOur, int startMin) {
				if (type == 0) {
					// Stores minutes after midnight, for example 18:45 becomes 18 * 60 + 45 =
					// 1125.
					mCacheUtil.mStartTime = startHOur * 60 + startMin;
				} else {
					mCacheUtil.mEndTime = startHOur * 60 + startMin;
				}
				refreshData();
			}
		});
	}

	/**
	 * 根据扩展信息恢复分类及扩展项的显示
	 * 
	 * @param state
	 * @param map
	 */
	private void refreshCarItem(int state, Map<String, String> map) {
		boolean isEditMode = CldAuditUtil.isCanEdit(state,
				mCacheUtil.is_in_edit);
		findViewById(R.id.business_type_star).setVisibility(
				isEditMode ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.business_type_right).setVisibility(
				isEditMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.car_type_right).setVisibility(
				isEditMode ? View.VISIBLE : View.GONE);

		String mFirstName = mCacheUtil.mFirstName;
		String mSubName = mCacheUtil.mSubName;
		// The label is written when either name is set, so a missing half appears as the text
		// "null" joined with a space.
		if (!TextUtils.isEmpty(mFirstName) || !TextUtils.isEmpty(mSubName)) {
			business_type_tv.setText(mCacheUtil.mFirstName + " "
					+ mCacheUtil.mSubName);
		}

		// Without an extension map only the category label is refreshed.
		if (map == null) {
			return;
		}
		RelativeLayout business_extra_one_layout = (RelativeLayout) findViewById(R.id.business_extra_one_layout);
		RelativeLayout details_two_layout = (RelativeLayout) findViewById(R.id.business_extra_two_layout);
		TextView details_one_tv = (TextView) findViewById(R.id.business_extra_one_tv);
		TextView details_two_tv = (TextView) findViewById(R.id.business_extra_two_tv);
		EditText details_one_edit = (EditText) findViewById(R.id.business_extra_one_edit);
		EditText details_two_edit = (EditText) findViewById(R.id.business_extra_two_edit);
		if ("品牌汽车服务店".equals(mSubName)) {
			// The sales-limit extra is read only when the brand key is present, and the brand
			// value is also cached in mCarType for later redraws.
			if (map.containsKey("商家品牌")) {
				String carType = map.get("商家品牌");
				View carView = findViewById(R.id.car_type_layout);
				carView.setVisibility(View.VISIBLE);
				TextView car_type = (TextView) findViewById(R.id.car_type);
				car_type.setText(TextUtils.isEmpty(carType) ? "" : carType);
				mCacheUtil.mCarType = carType;
				if (map.containsKey("销售限制")) {
					String CarLimit = map.get("销售限制");
					business_extra_one_layout.setVisibility(View.VISIBLE);
					details_one_tv.setText("销售限制");
					details_one_edit.setHint("如售全国、仅售本市等");
					details_one_edit.setText(CarLimit);
				}
			}
		} else if ("汽车维修店".equals(mSubName)) {
			if (map.containsKey("主营业务")) {
				String mainbiz = map.get("主营业务");
				business_extra_one_layout.setVisibility(View.VISIBLE);
				details_one_tv.setText("主营业务");
				details_one_edit.setHint("如维修厂、快修店、保养等");
				details_one_edit.setText(mainbiz);
			}
			if (map.containsKey("维修专长")) {
				String carLimit = map.get("维修专长");
				details_two_tv.setText("维修专长");
				details_two_edit.setHint("如擅长修理汽车、电动汽车等");
				details_two_edit.setText(carLimit);
				details_two_layout.setVisibility(View.VISIBLE);
			}
		} else if ("汽车美容店".equals(mSubName)) {
			if (map.containsKey("主营业务")) {
				String mainbiz = map.get("主营业务");
				details_one_tv.setText("主营业务");
				details_one_edit.setHint("如洗车、美容、保养等");
				details_one_edit.setText(mainbiz);
			}
		} else if ("加油站".equals(mSubName)) {
			if (map.containsKey("商家品牌")) {
				String modelLimit = map.get("商家品牌");
				details_one_tv.setText("商家品牌");
				details_one_edit.setHint("如中石油、中石化等");
				details_one_edit.setText(modelLimit);
			}
			if (map.containsKey("油品")) {
				String oiltype = map.get("油品");
				details_two_tv.setText("油品       ");
				details_two_edit.setHint("如92、95、柴油等");
				details_two_edit.setText(oiltype);
			}
		}
	}

	/**
	 * 根据编辑状态刷新分类及扩展项
	 * 
	 * @param isEditMode
	 *            :true 可编辑 false不可编辑
	 */
	private void refreshCarItem(boolean isEditMode) {
		String mFirstName = mCacheUtil.mFirstName;
		String mSubName = mCacheUtil.mSubName;
		String mCarType = mCacheUtil.mCarType;
		findViewById(R.id.business_type_star).setVisibility(
				isEditMode ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.car_type_star).setVisibility(
				isEditMode ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.business_type_right).setVisibility(
				isEditMode ? View.VISIBLE : View.GONE);
		findViewById(R.id.car_type_right).setVisibility(
				isEditMode ? View.VISIBLE : View.GONE);

		if (!TextUtils.isEmpty(mFirstName) || !TextUtils.isEmpty(mSubName)) {
			business_type_tv.setText(mCacheUtil.mFirstName + " "
					+ mCacheUtil.mSubName);
		}

		RelativeLayout business_extra_one_layout = (RelativeLayout) findViewById(R.id.business_extra_one_layout);
		RelativeLayout business_extra_two_layout = (RelativeLayout) findViewById(R.id.business_extra_two_layout);
		TextView details_one_tv = (TextView) findViewById(R.id.business_extra_one_tv);
		TextView details_two_tv = (TextView) findViewById(R.id.business_extra_two_tv);
		EditText details_one_edit = (EditText) findViewById(R.id.business_extra_one_edit);
		EditText details_two_edit = (EditText) findViewById(R.id.business_extra_two_edit);

		View car_type_layout = findViewById(R.id.car_type_layout);
		car_type_layout
				.setVisibility("品牌汽车服务店".equals(mCacheUtil.mSubName) ? View.VISIBLE
						: View.GONE);
		business_extra_one_layout
				.setVisibility(("品牌汽车服务店".equals(mSubName)
						|| "汽车维修店".equals(mSubName)
						|| "汽车美容店".equals(mSubName) || "加油站".equals(mSubName)) ? View.VISIBLE
						: View.GONE);
		business_extra_two_layout
				.setVisibility(("汽车维修店".equals(mSubName) || "加油站".equals(mSubName)) ? View.VISIBLE
						: View.GONE);

		details_one_edit.setEnabled(isEditMode);
		details_two_edit.setEnabled(isEditMode);

		if ("品牌汽车服务店".equals(mSubName)) {
			TextView car_type = (TextView) findViewById(R.id.car_type);
			car_type.setText(TextUtils.isEmpty(mCarType) ? "" : mCarType);
		}

		// getParams uses these label texts as extendMap keys, so a label change also changes the
		// key sent.
		if ("品牌汽车服务店".equals(mSubName)) {
			details_one_tv.setText("销售限制");
			details_one_edit.setHint(isEditMode ? "如售全国、仅售本市等" : "");
		} else if ("汽车维修店".equals(mSubName)) {
			details_one_tv.setText("主营业务");
			details_one_edit.setHint("如维修厂、快修店、保养等");
			details_two_tv.setText("维修专长");
			details_two_edit.setHint(isEditMode ? "如擅长修理汽车、电动汽车等" : "");
		} else if ("汽车美容店".equals(mSubName)) {
			details_one_tv.setText("主营业务");
			details_one_edit.setHint(isEditMode ? "如洗车、美容、保养等" : "");
		} else if ("加油站".equals(mSubName)) {
			details_one_tv.setText("商家品牌");
			details_one_edit.setHint(isEditMode ? "如中石油、中石化等" : "");
			details_two_tv.setText("油品       ");
			details_two_edit.setHint(isEditMode ? "如92、95、柴油等" : "");
		}
	}

	/**
	 * 弹出对话框选择一级二级分类
	 * 
	 * @param firstName
	 * @param subName
	 */
	private void showSelectType(String firstName, String subName) {
		// Passes the current names in so the dialog can open on the existing selection.
		ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
				mContext);
		mChangeAddressDialog.setAddress(firstName, subName);
		mChangeAddressDialog.show();
		mChangeAddressDialog
				.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
					@Override
					public void onClick(String province, String city) {
						// A placeholder choice at either level is ignored.
						if ("请选择一级分类".equals(province)
								|| "请选择二级分类".equals(city)) {
							return;
						}

						if (!TextUtils.isEmpty(province)
								&& !TextUtils.isEmpty(city)) {
							// Only a real change of either level replaces the names and clears the
							// extra fields; picking the same pair again keeps what was typed.
							if (!province
									.equals(mCacheUtil.mFirstName)
									|| !city.equals(mCacheUtil.mSubName)) {
								mCacheUtil.mFirstName = province;
								mCacheUtil.mSubName = city;
								clearExpandData();
								refreshData();
							}
						}
					}
				});
	}

	/**
	 * Handles every click on the form; the keyboard is hidden first, then a gate drops editing
	 * actions in read mode before the id chain below dispatches.
	 */
	View.OnClickListener mClistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isEditMode = CldAuditUtil.isCanEdit(mCacheUtil.mState,
					mCacheUtil.is_in_edit);
			int viewId = v.getId();
			CldInputMethodHelper.hideSoftInput(mContext);
			switch (viewId) {
			case R.id.bottom_submit:
			case R.id.business_item_layout:
			case R.id.start_time_layout:
			case R.id.end_time_layout:
			case R.id.btn_map:
			case R.id.delete_view:
			case R.id.car_type_layout:
			case R.id.select_map_tv:

				// 不可编辑时不响应点击事件
				if (!isEditMode) {
					return;
				}
				break;
			// In state 3 the save button acts as the edit toggle, so it passes the gate even when
			// editing is off, then falls through to the default.
			case R.id.bottom_save:
				if (!isEditMode
						&& mCacheUtil.mState != 3) {
					return;
				}
			default:
				break;
			}

			if (viewId == R.id.car_type_layout) {
				// 弹出品牌选择界面
				Intent carBrand = new Intent(mContext, CldModeSelectCBActivity.class);
				startActivityForResult(carBrand,REQUEST_CAR_BRAND);
			} else if (viewId == R.id.sample_photo_tv) {
				// 弹出图片示例
				startActivity(new Intent(mContext, CldModeF16.class));
			} else if (viewId == R.id.bottom_save) {
				// Save sends getParams(0) with type 0 and submit sends getParams(1) with type 1;
				// both pass the ids of deleted server images and the login-conflict listener.
				if (mCacheUtil.mState == 3) {
					mCacheUtil.is_in_edit = true;
					refreshData();
				} else {
					CldAuditUtil.dealSubmit(mContext, getParams(0),
							mCacheUtil.mDetailId, CldAuditImgCache.mDelListUrl,
							mCacheUtil.mEnterType, 0,
							bottom_submit, mLoginTopListener);
				}

			} else if (viewId == R.id.bottom_submit) {
				CldAuditUtil.dealSubmit(mContext, getParams(1),
						mCacheUtil.mDetailId, CldAuditImgCache.mDelListUrl,
						mCacheUtil.mEnterType, 1,
						bottom_submit, mLoginTopListener);
			} else if (viewId == R.id.top_left) {
				// Closing clears the static image cache so the next form starts without images.
				CldActivitySwiUtil.setNeedClose(true);
				CldAuditImgCache.unInit();
				CldAuditImgCache.unInit();
				finish();
			} else if (viewId == R.id.top_right) {
				CldAuditUtil.cancelOrder(mContext, mCacheUtil.mEnterType,
						mCacheUtil.mDetailId);
			} else if (viewId == R.id.business_item_layout) {
				showSelectType(mCacheUtil.mFirstName, mCacheUtil.mSubName);
			} else if (viewId == R.id.start_time_layout) {
				showSetTime(0);
			} else if (viewId == R.id.end_time_layout) {
				showSetTime(1);
			}
			// 地图选点
			else if (viewId == R.id.btn_map
					|| viewId == R.id.select_map_tv) {
				// The form must be snapshotted before finishing, because E16electedListner writes
				// the picked point into that snapshot.
				saveData();
				// 选点的默认传入坐标
				CldSearchSpec.CldPoiInfo defaultPoi = null;
				// The current point seeds the map picker, with x as longitude and y as latitude,
				// and the typed address as its address.
				if (mCacheUtil.errorpoint != null) {
					defaultPoi = new CldSearchSpec.CldPoiInfo();
					defaultPoi.address = edit_adress_name_ed.getText()
							.toString();
					defaultPoi.location.longitude = mCacheUtil.errorpoint
							.getX();
					defaultPoi.location.latitude = mCacheUtil.errorpoint.getY();
				}
				CldActivitySwiUtil.setNeedClose(false);
				CldFeedbackMgr.getInstance().selectPoiFromMap(defaultPoi,
						null, new E16electedListner());
				finish();
			} else if (viewId == R.id.imageview_edit) {
				seeImages(v);
			} else if (viewId == R.id.delete_view) {
				// 删除图片
				delete_img(v);
			}
		}

	};

	/**
	 * 查看加载的图片
	 * 
	 * @param view
	 */
	private void seeImages(View view) {
		// Tags 0 to 2 preview the regular images at that index, 3 adds a regular image, 4 previews
		// the licence and 5 adds a licence.
		Object tag = view.getTag();
		if (tag instanceof Integer) {
			int tagInt = (Integer) tag;
			switch (tagInt) {
			case 0:
			case 1:
			case 2:
				perviewImages(CldAuditImgCache.getNList(), tagInt);
				break;
			case 5:
				// 选择添加营业执照
				mAddImgType = 1;
				clickAddImage();
				break;
			case 3:
				// 选择添加叠加图片
				mAddImgType = 0;
				clickAddImage();
				break;
			case 4:
				// 营业执照查看
				perviewImages(CldAuditImgCache.getLList(), 0);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 查看图片
	 * 
	 * @param list
	 * @param index
	 */
	private void perviewImages(List<String> list, int index) {
		// A null or empty list opens nothing; an index outside the list falls back to 0, so index
		// 2 on a list of two shows the first image.
		if (list != null && list.size() > 0) {
			if (index >= 0 && list.size() > index) {
			} else {
				index = 0;
			}
			Intent mIntet = new Intent(mContext, CldModeF15Activity.class);
			mIntet.putExtra("imagePaths", list.toArray(new String[list.size()]));
			mIntet.putExtra("imagePostion", index);
			startActivity(mIntet);
		}
	}

	/**
	 * 删除图片
	 * 
	 * @param view
	 */
	private void delete_img(View view) {
		// Only tags 0 to 2 and 4 are deletable; the add tiles with tags 3 and 5 are ignored here.
		Object tag = view.getTag();
		if (tag instanceof Integer) {
			int tagInt = (Integer) tag;
			switch (tagInt) {
			case 0:
			case 1:
			case 2:
				CldAuditImgCache.clearImg(tagInt);
				refreshImageItem();
				break;
			case 4:
				CldAuditImgCache.clearLiceData();
				refreshImageItem();
				break;
			}
		}
	}

	/**
	 * 弹出添加图片提示框
	 */
	private void clickAddImage() {
		CldMenuDialog.createMenuDialog(mContext, "添加图片", null, phtoMenu,
				new CldMenuDialog.CldListItemClickListener() {
					@Override
					public void onDialogItemClick(int position) {
						switch (position) {
						case 0:
							// Both options reserve a new target file first and show a toast when
							// no path is available, leaving the form unchanged.
							photoPath = CldFeedbackImageUtils
									.getPicPath(mContext);
							if (TextUtils.isEmpty(photoPath)) {
								Toast.makeText(mContext,
										R.string.err_sdcard_not_use,
										Toast.LENGTH_SHORT).show();
							} else {
								CldPhotoHelper.takePhoto(mContext, new File(
										photoPath), REQUEST_PHOTO_TAKE);
							}

							break;
						case 1:
							photoPath = CldFeedbackImageUtils
									.getPicPath(mContext);
							if (TextUtils.isEmpty(photoPath)) {
								Toast.makeText(mContext,
										R.string.err_sdcard_not_use,
										Toast.LENGTH_SHORT).show();
							} else {
								// 判断是否为特定的手机
								if (CldPhotoHelper.isSpecModel()) {
									CldPhotoHelper.startPhotoPick(mContext,
											REQUEST_PHOTO_GALLERY);
								} else {
									CldPhotoHelper.pickAndCropPhoto(mContext,
											Uri.fromFile(new File(photoPath)), 1,
											1, 1024, 1024, REQUEST_PHOTO_GALLERY);
								}
							}
							break;
						default:
							break;
						}

					}

					@Override
					public void onBack() {
					}
				}, true, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the image cache like the top-left button, then still lets the superclass
		// handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CldActivitySwiUtil.setNeedClose(true);
			CldAuditImgCache.unInit();
			CldAuditImgCache.unInit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed results skip every branch; the superclass call still runs.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PHOTO_TAKE:
				getImge();
				break;
			case REQUEST_PHOTO_GALLERY:
				if (CldPhotoHelper.isSpecModel()) {
					// On special models the picked image is cropped into photoPath, and the crop
					// result returns as REQUEST_PHOTO_CUT.
					Uri uriForFile = intent.getData();
					Uri uriFromFile = Uri.fromFile(new File(photoPath));
					CldPhotoHelper.startCrop(mContext, uriForFile, uriFromFile,
							1024, 1024, REQUEST_PHOTO_CUT);
				} else {
					getImge();
				}
				break;
			case REQUEST_PHOTO_CUT:
				getImge();
				break;
			case REQUEST_CAR_BRAND:
				Bundle bundle = intent.getExtras();
				// The brand picker returns its choice under "mCarBrandName";
				// refreshCarItem(boolean) then writes it to the car-type row.
				mCacheUtil.mCarType = bundle.getString("mCarBrandName");
				refreshData();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Empties the car-brand text and both extra fields after a category change so values from the
	 * old category are not sent.
	 */
	private void clearExpandData() {

		car_type.setText("");
		EditText details_one_edit = (EditText) findViewById(R.id.business_extra_one_edit);
		EditText details_two_edit = (EditText) findViewById(R.id.business_extra_two_edit);
		details_one_edit.setText("");
		details_two_edit.setText("");
	}

	/**
	 * 获取图片
	 */
	private void getImge() {
		// Regular images stop at three across server and local lists together, and only one
		// licence is allowed; a fourth picture is silently dropped.
		if (mAddImgType == 0) {
			if ((CldAuditImgCache.mListPath.size() + CldAuditImgCache.mListUrl
					.size()) >= 3) {
				return;
			}
		} else {
			if (!TextUtils.isEmpty(CldAuditImgCache.mLicePath)
					|| !TextUtils.isEmpty(CldAuditImgCache.mLiceUrl)) {
				return;
			}
		}
		CldProgress.showProgress("正在加载...");
		// Copying and scaling run off the UI thread; the path is recorded there, and the UI
		// refresh is posted back once it is stored.
		CldTask.execute(new Runnable() {

			@Override
			public void run() {
				CldPhotoHelper.copyPublicToPrivateFile(mContext, photoPath);
				CldImageUtil.scaleImageFile(photoPath);
				if (mAddImgType == 0) {
					CldAuditImgCache.mListPath.add(photoPath);
				} else {
					CldAuditImgCache.mLicePath = photoPath;
				}
				photoPath = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CldProgress.cancelProgress();
						refreshData();
						refreshImageItem();
					}
				});

			}
		});
	}

	/**
	 * 从界面上获取数据到CldMarkClaimParm对象
	 * 
	 * @param type
	 * @return
	 */
	private CldMarkClaimParm getParams(int type) {
		String name = edit_point_name_ed.getText().toString();
		String address = edit_adress_name_ed.getText().toString();
		String tel = edit_phone_num.getText().toString().trim();
		String linkinfo = edit_phonenum.getText().toString().trim();
		String description = edit_content.getText().toString();
		String contact = edit_phonename.getText().toString();
		Map<String, String> extendMap = new HashMap<String, String>();

		String subType = mCacheUtil.mSubName;
		// Extension values are collected only for the four handled subcategories, keyed by their
		// on-screen labels, with the car brand under its own key when non-empty.
		if (!TextUtils.isEmpty(subType)
				&& ("品牌汽车服务店".equals(subType) || "汽车维修店".equals(subType)
						|| "汽车美容店".equals(subType) || "加油站".equals(subType))) {
			if (!TextUtils.isEmpty(car_type.getText().toString())) {
				extendMap.put("商家品牌", car_type.getText().toString());
			}
			String oneKey = ((TextView) findViewById(R.id.business_extra_one_tv))
					.getText().toString();
			String oneValue = ((EditText) findViewById(R.id.business_extra_one_edit))
					.getText().toString();
			if (!TextUtils.isEmpty(oneValue) && !TextUtils.isEmpty(oneKey)) {
				extendMap.put(oneKey, oneValue);
			}
			String twoKey = ((TextView) findViewById(R.id.business_extra_two_tv))
					.getText().toString();
			String twoValue = ((EditText) findViewById(R.id.business_extra_two_edit))
					.getText().toString();
			if (!TextUtils.isEmpty(twoKey) && !TextUtils.isEmpty(twoValue)) {
				extendMap.put(twoKey, twoValue);
			}
		}
		CldMarkClaimParm params = new CldMarkClaimParm();
		params.name = name;
		params.address = address;

		// params.errorpoint can be the very object held in mCacheUtil, so rewriting a (0,0) point
		// to (-1,-1) below also changes the cached point.
		if (mCacheUtil.errorpoint != null) {
			params.errorpoint = mCacheUtil.errorpoint;
		}
		// 坐标，如果没有则为-1
		if (params.errorpoint == null) {
			params.errorpoint = new CldShapeCoords();
		}
		if (params.errorpoint.getX() == 0 && params.errorpoint.getY() == 0) {
			params.errorpoint.setX(-1);
			params.errorpoint.setY(-1);
		}
		if (!TextUtils.isEmpty(tel)) {
			params.tel = tel;
		}
		// The category is sent only when both levels are set.
		if (!TextUtils.isEmpty(mCacheUtil.mFirstName)
				&& !TextUtils.isEmpty(subType)) {
			params.fType = mCacheUtil.mFirstName;
			params.sType = subType;
		}
		if (extendMap.size() > 0) {
			params.extendMap = extendMap;
		}
		params.sTime = mCacheUtil.mStartTime;
		params.eTime = mCacheUtil.mEndTime;
		// Local images are read into byte arrays on every call, including the calls made from the
		// text watchers.
		if (CldAuditImgCache.mListPath != null
				&& CldAuditImgCache.mListPath.size() > 0) {
			// 图片转为字节数据
			byte[][] image2ByteArray = CldImageUtil
					.image2ByteArrays(CldAuditImgCache.mListPath);
			params.upLoadImgData = image2ByteArray;
		}
		if (!TextUtils.isEmpty(description)) {
			params.description = description;
		}
		if (!TextUtils.isEmpty(contact)) {
			params.contact = contact;
		}
		if (!TextUtils.isEmpty(linkinfo)) {
			params.linkinfo = linkinfo;
		}

		if (!TextUtils.isEmpty(CldAuditImgCache.mLicePath)) {
			byte[] merchantImgDatas = CldPubFuction
					.fileToByte(CldAuditImgCache.mLicePath);
			params.merchantImgData = merchantImgDatas;
		}

		params.submitType = type;
		params.isMerchant = mCacheUtil.isMerchant;
		params.mState = mCacheUtil.mState;
		params.mEnterType = mCacheUtil.mEnterType;
		params.mDetailId = mCacheUtil.mDetailId;
		params.mPoiId = mCacheUtil.mPoiId;
		// Recorded so recoveryByParams can scroll back to the same place.
		params.mScrollHeight = scrollview_layout.getScrollY();

		params.is_in_edit = mCacheUtil.is_in_edit;

		return params;
	}

	/**
	 * 账号在其他设备登录时的提示
	 */
	CldAuditUtil.CldLoginTopListener mLoginTopListener = new CldAuditUtil.CldLoginTopListener() {

		@Override
		public void loninTop() {
			CldPromptDialog.createPromptDialog(mContext, "",
					"你的账号已在其他设备登录", "重新登录", "知道了",
					new CldPromptDialog.PromptDialogListener() {

						@Override
						public void onSure() {
							// The snapshot must be stored before finishing so createExitE16 can
							// rebuild the form afterwards.
							CldAuditCacheUtil.mCldBaseMarkClaimParm = getParams(-1);
							CldActivitySwiUtil.setNeedClose(false);
							CldKAccountUtil.getInstance().turnLoginMode(
									new CldKAccountUtil.ICldLoginModeListener() {

										@Override
										public void onReturnResult() {
											HFModesManager.returnMode();
											CldAuditCacheUtil
													.createExitE16(mContext);
										}

										@Override
										public void onLoginResult(int loginState) {
											// After login only loginState 0 restores the screen,
											// while backing out of login always restores it.
											if (loginState == 0) {
												HFModesManager.returnMode();
												CldAuditCacheUtil
														.createExitE16(mContext);
											}
										}
									});
							mContext.finish();
						}

						@Override
						public void onCancel() {
						}
					});
		}
	};

	/**
	 * Limits one field's length and strips emoji; one instance is attached per field with its own
	 * limit.
	 */
	class MyTextWatcher implements TextWatcher {
		private int editStart;
		private int editEnd;
		private CharSequence temp;
		// 限制的最大字数
		private int limitCount;
		// 需要限制字数的编辑框
		private EditText editText;
		private int beforeLength;
		private int insertLength;

		public MyTextWatcher(EditText editText, int limit) {
			super();
			this.editText = editText;
			this.limitCount = limit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
			// start is where the change begins and after is how much is inserted. When an emoji
			// is found, only the insertion is removed. Example: inserting at start 1 into "abc"
			// leaves "abc".
			beforeLength = start;
			insertLength = after;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// The check covers the whole text, and the setText below runs this watcher again on
			// the stripped text.
			if (CldFeedbackUtils.hasEmojiCharacter((editText.getText()
					.toString()))) {
				Editable cur = editText.getEditableText();
				int startPos = Math.min(beforeLength, cur.length());
				int endPos = Math.min(startPos + insertLength, cur.length());
				editText.setText(TextUtils.concat(cur.subSequence(0, startPos),
						cur.subSequence(endPos, cur.length())));
				// 设置新的光标所在位置
				editText.setSelection(Math.min(startPos, editText.getText().length()));
				ToastDialog.showToast("请输入有效字符");
			}

			// The description updates its counter; every other field rechecks whether submit can
			// be enabled.
			if (editText.getId() == R.id.edit_content) {
				int length = s.length();
				if (length > 0 && length <= 300) {
					describe_words_count.setText(length + "/300");
				} else {
					describe_words_count.setText("0/300");
				}
			} else {
				CldAuditUtil.isCanSubmit(mContext, bottom_submit, 1,
						getParams(1), mCacheUtil.isMerchant, false);
			}
			// Over the limit, the character just before the cursor up to the selection end is
			// removed and the cursor put back.
			if (temp.length() > limitCount) {
				ToastDialog.showToast(mContext, "最多输入" + limitCount + "个字哦");
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}

		}
	}

	/**
	 * Alternative watcher that keeps the previous text, reverts to it when emoji appear, and
	 * toasts at fixed limits per field id.
	 */
	class MTextWatcher implements TextWatcher {
		private EditText mEditText;

		public MTextWatcher(EditText editText) {
			mEditText = editText;
		}

		String tmp = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mEditText.getId() == R.id.edit_content) {
				int length = s.length();
				if (length > 0 && length <= 300) {
					describe_words_count.setText(length + "/300");
				} else {
					describe_words_count.setText("0/300");
				}
			} else {
				CldAuditUtil.isCanSubmit(mContext, bottom_submit, 1,
						getParams(1), mCacheUtil.isMerchant, false);
			}
			// Each toast needs the text to have changed and the previous text to be non-empty, so
			// setting text on an empty field shows none.
			if (mEditText.getId() == R.id.edit_content
					&& s.length() >= 300 && !tmp.equals(s)
					&& !TextUtils.isEmpty(tmp)) {
				ToastDialog.showToast(mContext, "最多输入300个字哦");
			}
			if (mEditText.getId() == R.id.edit_point_name
					&& s.length() >= 256 && !tmp.equals(s)
					&& !TextUtils.isEmpty(tmp)) {
				ToastDialog.showToast(mContext, "最多输入256个字哦");
			}
			if (mEditText.getId() == R.id.edit_adress_name
					&& s.length() >= 512 && !tmp.equals(s)
					&& !TextUtils.isEmpty(tmp)) {
				ToastDialog.showToast(mContext, "最多输入512个字哦");
			}
			if (mEditText.getId() == R.id.edit_phone_num
					&& s.length() >= 30 && !tmp.equals(s)
					&& !TextUtils.isEmpty(tmp)) {
				ToastDialog.showToast(mContext, "最多输入30个字哦");
			}

			if ((mEditText.getId() == R.id.business_extra_one_edit || mEditText
					.getId() == R.id.business_extra_two_edit)
					&& s.length() >= 50 && !tmp.equals(s)
					&& !TextUtils.isEmpty(tmp)) {
				ToastDialog.showToast(mContext, "最多输入50个字哦");
			}
			// Moves the cursor to the end after every change, wherever the edit was made.
			mEditText.setSelection(s.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			tmp = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {

			String str = s.toString();
			if (!str.equals(tmp) && !TextUtils.isEmpty(str)) {
				if (CldFeedbackUtils.hasEmojiCharacter(str)) {
					mEditText.setText(tmp);
				}
			}
		}

	}

	/**
	 * 选点后回调
	 */
	public class E16electedListner implements CldPoiSearchUtil.PoiSelectedListner {

		@Override
		public void onPoiselected(PoiSelectedBean bean) {
			CldActivitySwiUtil.saveTag("B5");
			// A null pick rebuilds the form unchanged from the snapshot.
			if (bean == null) {
				CldAuditCacheUtil.createExitE16(mContext);
				return;
			}
			CldShapeCoords errorpoint = new CldShapeCoords(bean.getPoiX(),
					bean.getPoiY());
			CldAuditCacheUtil.mCldBaseMarkClaimParm.errorpoint = errorpoint;

			String address = bean.getDistrictName();
			// An empty district name is replaced with a fixed label so the required address is
			// never blank.
			if (TextUtils.isEmpty(address)) {
				address = "地图上的点";
			}
			CldAuditCacheUtil.mCldBaseMarkClaimParm.address = address;
			CldAuditCacheUtil.createExitE16(mContext);
		}

	}
}
