/*
 * Drives the POI correction and merchant claim audit flow: it opens the CldModeE16 edit screen,
 * checks that a form is complete, submits or revokes records through CldKFeedBackAPI, and builds
 * small views for the form. Each jumpToAudit variant resets CldAuditCacheUtil and
 * CldAuditImgCache, stores the return mode name, then starts the screen with a dataType extra that
 * says how the record is handed over. dealSubmit is the submit path: isCanSubmit validates through
 * isAllFill, a login check may stash the parameters in CldAuditCacheUtil and leave the screen, and
 * then one of four builders copies the CldMarkClaimParm fields into the matching request bean.
 * Image checks read the URL lists held in CldAuditImgCache, so cached URLs count as images already
 * supplied.
 */
package com.belbetra.cm.ui.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.cm.ui.claim.util.CldUiClaimUtil;
import com.belbetra.cm.ui.feedback.mode.CldModeE16;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.util.CldActivitySwiUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.gson.Gson;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.ols.module.feedback.bean.CldAddClaimParm;
import com.belbetra.ols.module.feedback.bean.CldAddPoiMarkParm;
import com.belbetra.ols.module.feedback.bean.CldBaseMarkClaimParm;
import com.belbetra.ols.module.feedback.bean.CldMarkClaimBeanDetail;
import com.belbetra.ols.module.feedback.bean.CldUpdateClaimParm;
import com.belbetra.ols.module.feedback.bean.CldUpdatePoiMarkParm;
import com.belbetra.ols.tools.model.CldErrCode;
import com.belbetra.ols.tools.model.ICldOlsResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CldAuditUtil {

	/**
	 * dealSubmit calls this when a submit request fails with error code 504 and a listener was
	 * passed in. Without a listener, the error text is shown instead.
	 */
	public interface CldLoginTopListener {
		void loninTop();
	}
	/**
	 * Audit state codes. getAuditState maps them to display text and isCanEdit decides from them
	 * whether a record may be edited. The two negative values are the states before a record is
	 * submitted.
	 */
	public static class AUDITSTATE {
		public static final int WAIT_SUBMIT = -1;// 待提交
		public static final int UN_SUBMIT = -2;// 未提交
		public static final int UN_REVIEW = 0;// 待审核
		public static final int REVIEW = 1;// 审核中
		public static final int PASSED = 2;// 通过
		public static final int UN_PASSED = 3;// 未通过
		public static final int CANCEL = 4;// 取消
	}

	public static class SUBMIT_TYPE {
		public static final int SAVE = 0;// 保存
		public static final int SUBMIT = 1;// 提交待审核
		public static final int CANCLE = 2;// 取消(编辑)

	}

	/**
	 * Image slot codes. getViewOfImage stores one as the tag of both the image view and its delete
	 * button, so a single shared click listener can tell which slot was tapped.
	 */
	public static class IMGAGE_TYPE {
		public static final int FIRST = 0;
		public static final int SECOND = 1;
		public static final int THREE = 2;
		public static final int ADD_IMG = 3;
		public static final int LICENCE = 4;
		public static final int ADD_LIC = 5;
	}

	/**
	 * 
	 * @Title: jumpToAudit
	 * @Description: 列表跳转审核
	 * @param mContext
	 * @param mDetailId
	 * @param mReturnMode
	 * @return void 返回类型
	 */
	public static void jumpToAudit(final Context mContext, final String mDetailId, final String mReturnMode) {


		// A blank id (null, empty or whitespace only) or a null context returns at once, before
		// any progress dialog is shown.
		if (isEmpty(mDetailId) || mContext == null) {
			return;
		}
		// The callback closes this progress dialog before it checks the result code.
		CldProgress.showProgress("正在加载...");
		CldKFeedBackAPI.getInstance().requestMerchantClaimDetail(mDetailId,
				new CldKFeedBackAPI.ICldGetMarkClaimDetailListener() {

					@Override
					public void onGetDetail(CldErrCode code,
							CldMarkClaimBeanDetail detail) {
						CldProgress.cancelProgress();
						// On success the fetched detail goes to the overload that caches it and
						// opens the screen. Code 504 shows CldUiClaimUtil's replaced prompt, and
						// every other code shows the server errMsg.
						if (code.errCode == 0) {
							jumpToAudit(mContext, detail, mReturnMode);
						} else if (code.errCode == 504) {
							CldUiClaimUtil.showBeReplacedPrompt();
						} else {
							dealErrorMessage(mContext, code);
						}
					}
				});

	}
	
	
	/**
	 * 
	 * @Title: jumpToAudit
	 * @Description: 列表跳转审核
	 * @param mContext
	 * @param info
	 * @param mReturnModeName 
	 * @return void 返回类型
	 */
	public static void jumpToAudit(final Context mContext,
			CldMarkClaimBeanDetail info, String mReturnModeName) {

		if (info == null || mContext == null) {
			return;
		}

		// Resets both caches, then stores the return mode name and the detail in
		// CldAuditCacheUtil. The intent itself carries no record fields; dataType BEANDETAIL is
		// all that marks this case.
		CldAuditCacheUtil.unInit();
		CldAuditImgCache.unInit();

		CldAuditCacheUtil.setmReturnModeName(mReturnModeName);
		CldAuditCacheUtil.setmDetail(info);

		Intent intent = new Intent();
		intent.setClass(mContext, CldModeE16.class);
		intent.putExtra("dataType", CldAuditCacheUtil.DETAILTYPE.BEANDETAIL);
		// FLAG_ACTIVITY_NEW_TASK lets the screen start from a Context that is not an Activity,
		// which Android otherwise rejects.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(new Intent(intent));
	}

	/**
	 * 
	 * @Title: jumpToAudit
	 * @Description: 无POI反馈跳转审核
	 * @param mContext
	 * @return void 返回类型
	 */
	public static void jumpToAudit(Context mContext, String mReturnModeName) {

		if (mContext == null) {
			return;
		}

		CldAuditCacheUtil.unInit();
		CldAuditImgCache.unInit();

		CldAuditCacheUtil.setmReturnModeName(mReturnModeName);

		Intent intent = new Intent();
		intent.setClass(mContext, CldModeE16.class);
		// dataType 0 is the no-POI case: no detail is cached and no record data goes into the
		// intent.
		intent.putExtra("dataType", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(new Intent(intent));
	}

	/**
	 * 
	 * @Title: jumpToAudit
	 * @Description: POI跳转
	 * @param mContext
	 * @param isMarker
	 *            是否是家店纠错
	 * @param mPoiId
	 * @param name
	 * @param address
	 * @param x
	 * @param y
	 * @return void 返回类型
	 */
	public static void jumpToAudit(Context mContext, boolean isMarker,
			String mPoiId, String name, String address, long x, long y,
			String mReturnModeName) {

		CldAuditCacheUtil.unInit();
		CldAuditImgCache.unInit();
		CldAuditCacheUtil.setmReturnModeName(mReturnModeName);

		Intent intent = new Intent();
		intent.setClass(mContext, CldModeE16.class);
		// dataType is 2 for a marker correction and 1 otherwise. The POI id, name, address and x/y
		// coordinates travel as extras; the address key is spelled "adress", so the receiving
		// screen must read that exact key.
		intent.putExtra("dataType", isMarker ? 2 : 1);
		intent.putExtra("mPoiId", mPoiId);
		intent.putExtra("name", name);
		intent.putExtra("adress", address);
		intent.putExtra("x", x);
		intent.putExtra("y", y);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(new Intent(intent));
	}

	/**
	 * 
	 * @Title: addPoiMark
	 * @Description: POI纠错提交
	 * @param parm
	 * @param listener
	 * @return void 返回类型
	 */
	public static void addPoiMark(CldMarkClaimParm parm,
			ICldOlsResultListener listener) {
		// Copies each form field into a new add request bean. Only field values are assigned, so
		// lists, maps and arrays are shared with parm rather than duplicated.
		CldAddPoiMarkParm addPoiMarkParm = new CldAddPoiMarkParm();
		addPoiMarkParm.address = parm.address;
		addPoiMarkParm.contact = parm.contact;

		addPoiMarkParm.description = parm.description;

		addPoiMarkParm.errorpoint = parm.errorpoint;
		addPoiMarkParm.eTime = parm.eTime;
		addPoiMarkParm.extendMap = parm.extendMap;

		addPoiMarkParm.fType = parm.fType;
		addPoiMarkParm.isMerchant = parm.isMerchant;

		addPoiMarkParm.linkinfo = parm.linkinfo;
		addPoiMarkParm.merchantImgData = parm.merchantImgData;

		addPoiMarkParm.name = parm.name;
		addPoiMarkParm.sTime = parm.sTime;

		addPoiMarkParm.sType = parm.sType;

		addPoiMarkParm.submitType = parm.submitType;
		addPoiMarkParm.tel = parm.tel;
		addPoiMarkParm.upLoadImgData = parm.upLoadImgData;
		CldKFeedBackAPI.getInstance().addPoiMark(addPoiMarkParm, listener);
	}

	/**
	 * 
	 * @Title: addMerCha
	 * @Description: 商家认领数据提交
	 * @param parm
	 * @param listener
	 * @return void 返回类型
	 */
	public static void addMerCha(CldMarkClaimParm parm,
			ICldOlsResultListener listener) {

		// Same copy as addPoiMark but into the claim bean: isMerchant is not assigned here, and
		// the POI id from mPoiId is sent as poiID.
		CldAddClaimParm mClaimParm = new CldAddClaimParm();
		mClaimParm.address = parm.address;
		mClaimParm.contact = parm.contact;

		mClaimParm.description = parm.description;

		mClaimParm.errorpoint = parm.errorpoint;
		mClaimParm.eTime = parm.eTime;

		mClaimParm.extendMap = parm.extendMap;
		mClaimParm.fType = parm.fType;

		mClaimParm.linkinfo = parm.linkinfo;
		mClaimParm.merchantImgData = parm.merchantImgData;

		mClaimParm.name = parm.name;
		mClaimParm.sTime = parm.sTime;

		mClaimParm.sType = parm.sType;
		mClaimParm.submitType = parm.submitType;

		mClaimParm.tel = parm.tel;
		mClaimParm.upLoadImgData = parm.upLoadImgData;
		mClaimParm.poiID = parm.mPoiId;

		CldKFeedBackAPI.getInstance().addMerchantClaim(mClaimParm, listener);
	}

	/**
	 * 
	 * @Title: updatePoiMark
	 * @Description: POI纠错更新提交
	 * @param lstOfDelImgUrl
	 * @param parm
	 * @param listener
	 * @return void 返回类型
	 */
	public static void updatePoiMark(List<String> lstOfDelImgUrl,
			CldMarkClaimParm parm, ICldOlsResultListener listener) {
		// Beyond the fields addPoiMark copies, an update carries the record id taken from
		// mDetailId and the list of image URLs to delete.
		CldUpdatePoiMarkParm mParm = new CldUpdatePoiMarkParm();
		mParm.address = parm.address;
		mParm.contact = parm.contact;

		mParm.description = parm.description;

		mParm.errorpoint = parm.errorpoint;
		mParm.eTime = parm.eTime;
		mParm.extendMap = parm.extendMap;

		mParm.fType = parm.fType;
		mParm.isMerchant = parm.isMerchant;

		mParm.linkinfo = parm.linkinfo;
		mParm.merchantImgData = parm.merchantImgData;

		mParm.name = parm.name;
		mParm.sTime = parm.sTime;

		mParm.sType = parm.sType;
		mParm.submitType = parm.submitType;

		mParm.tel = parm.tel;
		mParm.upLoadImgData = parm.upLoadImgData;
		mParm.lstOfDelImgUrl = lstOfDelImgUrl;
		mParm.id = parm.mDetailId;

		CldKFeedBackAPI.getInstance().updatePoiMark(mParm, listener);
	}

	/**
	 * 
	 * @Title: updateMercha
	 * @Description: 商家认领更新
	 * @param lstOfDelImgUrl
	 * @param parm
	 * @param listener
	 * @return void 返回类型
	 */
	public static void updateMercha(List<String> lstOfDelImgUrl,
			CldMarkClaimParm parm, ICldOlsResultListener listener) {

		// The record being updated is identified by mDetailId, and lstOfDelImgUrl lists the image
		// URLs to delete along with the new data.
		CldUpdateClaimParm mClaimParm = new CldUpdateClaimParm();
		mClaimParm.address = parm.address;
		mClaimParm.contact = parm.contact;

		mClaimParm.description = parm.description;

		mClaimParm.errorpoint = parm.errorpoint;
		mClaimParm.eTime = parm.eTime;

		mClaimParm.extendMap = parm.extendMap;
		mClaimParm.fType = parm.fType;

		mClaimParm.linkinfo = parm.linkinfo;
		mClaimParm.merchantImgData = parm.merchantImgData;

		mClaimParm.name = parm.name;
		mClaimParm.sTime = parm.sTime;

		mClaimParm.sType = parm.sType;
		mClaimParm.submitType = parm.submitType;

		mClaimParm.tel = parm.tel;
		mClaimParm.upLoadImgData = parm.upLoadImgData;
		mClaimParm.id = parm.mDetailId;
		mClaimParm.lstOfDelImgUrl = lstOfDelImgUrl;

		CldKFeedBackAPI.getInstance().updateMerchantClaim(mClaimParm, listener);
	}

	/**
	 * Revokes a record whose id is passed as detail: type 1 revokes a POI mark and type 3 a
	 * merchant claim. On success the image cache is reset, CldAuditCacheUtil.mIsOrderChanged is
	 * set, a toast is shown and the activity finishes. On failure the server errMsg is shown and
	 * the activity stays open.
	 */
	public static void cancelOrder(final Activity mContext, int type,
			String detail) {

		CldProgress.showProgress(mContext,
				"正在加载", null);
		if (type == 1) {
			CldKFeedBackAPI.getInstance().revokePoiMark(detail,
					new ICldOlsResultListener() {

						@Override
						public void onGetResult(CldErrCode code) {
							CldProgress.cancelProgress();
							if (code.errCode == 0) {
								CldAuditImgCache.unInit();
								CldAuditImgCache.unInit();
								CldAuditCacheUtil.mIsOrderChanged = true;
								Toast.makeText(mContext, "撤销成功", Toast.LENGTH_LONG)
										.show();
								mContext.finish();
							} else {
								dealErrorMessage(mContext, code);

							}
						}
					});
		} else if (type == 3) {
			CldKFeedBackAPI.getInstance().revokeMerchantClaim(detail,
					new ICldOlsResultListener() {

						@Override
						public void onGetResult(CldErrCode code) {
							CldProgress.cancelProgress();
							if (code.errCode == 0) {
								CldAuditImgCache.unInit();
								CldAuditImgCache.unInit();
								CldAuditCacheUtil.mIsOrderChanged = true;
								Toast.makeText(mContext, "撤销成功", Toast.LENGTH_LONG)
										.show();
								mContext.finish();
							} else {
								CldAuditUtil.dealErrorMessage(mContext, code);
							}
						}
					});
		}

	}

	/**
	 * Returns false if any required field is missing. fType 0 needs only a name and an address.
	 * Every other fType also needs errorpoint, linkinfo, the string fType and sType, and at least
	 * one photo; merchants additionally need tel and a licence image. Every check runs, with no
	 * early return. Example: a merchant form complete except that merchantImgData is null and the
	 * cached licence URL is blank returns false.
	 */
	public static boolean isAllFill(int fType, CldBaseMarkClaimParm parm,
			boolean isMercha) {
		boolean isValite = true;

		if (fType == 0) {// 非定位反馈
			if (isEmpty(parm.name) || isEmpty(parm.address)) {
				isValite = false;
			}
		} else {// 定位反馈
			if (isEmpty(parm.name) || isEmpty(parm.address)) {
				isValite = false;

			}
			if (parm.errorpoint == null) {
				isValite = false;

			}

			if (isMercha && isEmpty(parm.tel)) {
				isValite = false;
			}

			if (isEmpty(parm.fType) || isEmpty(parm.sType)) {
				isValite = false;

			} else {
				// The brand tag blocks submission only when the key is present with a blank value.
				// A missing key or a null extendMap passes.
				if ("品牌汽车服务店".equals(parm.sType)) {
					if (parm.extendMap != null) {
						Map<String, String> tag = parm.extendMap;
						if (tag.containsKey("商家品牌")) {
							if (isEmpty(tag.get("商家品牌"))) {
								isValite = false;
							}
						}
					}

				}

			}

			// A photo counts if upLoadImgData holds bytes or CldAuditImgCache already lists image
			// URLs.
			if ((parm.upLoadImgData == null || parm.upLoadImgData.length <= 0)
					&& (CldAuditImgCache.mListUrl == null || CldAuditImgCache.mListUrl
							.size() == 0)) {

				isValite = false;
			}

			if (isEmpty(parm.linkinfo)) {
				isValite = false;
			}
			// A licence counts if merchantImgData is non-null or the cached licence URL is
			// non-blank.
			if (isMercha && parm.merchantImgData == null
					&& isEmpty(CldAuditImgCache.mLiceUrl)) {
				isValite = false;
			}
		}

		return isValite;
	}

	/**
	 * Treats null, "" and whitespace-only text alike, so "  " counts as empty.
	 */
	private static boolean isEmpty(String res) {

		if (TextUtils.isEmpty(res)) {
			return true;
		} else {

			return res.trim().length() == 0;
		}
	}

	/**
	 * Only the server-supplied errMsg is shown, as a toast dialog; the numeric code is not
	 * displayed.
	 */
	public static void dealErrorMessage(Context mContext, CldErrCode code) {
		ToastDialog.showToast(mContext, code.errMsg);
	}

	/**
	 * Login is required when backMode is 0, or for any merchant submission. A non-merchant with a
	 * non-zero backMode needs no login. dealSubmit passes fType in as backMode.
	 */
	public static boolean isNeedLogin(int backMode, boolean isMercha) {
		if (backMode == 0) {
			return true;
		} else {
			if (isMercha) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns true only when isAllFill passes and, for fType 1, the phone checks also pass. Those
	 * checks test the merchant tel first and then linkinfo, and both failures use the same string
	 * resource. fType values other than 0 and 1 skip the phone checks. The toast shows only when
	 * isShowToast is set and a check failed.
	 */
	public static boolean isCanSubmit(Activity mContext, TextView tv_submit,
			int fType, CldBaseMarkClaimParm parm, boolean isMercha,
			boolean isShowToast) {
		boolean isCan = false;
		String toastContente = "";

		if (!isAllFill(fType, parm, isMercha)) {// 判断信息填写是否完整

			if (fType == 0) {
				toastContente = "请输入名称和地址";
			} else {
				toastContente = "请将*号内容填写完整";
			}

		} else {
			boolean canNext = true;

			if (fType == 1) {// 定位反馈
				if (isMercha && !CldFeedbackUtils.checkIsTelNum(parm.tel)) {
					// 商家电话格式不正确
					toastContente = mContext
							.getString(R.string.feedback_err_tel);
					canNext = false;
				} else if ((fType == 1 && !CldFeedbackUtils
						.checkIsTelNum(parm.linkinfo))) {
					// 联系电话格式不正确
					toastContente = mContext
							.getString(R.string.feedback_err_tel);
					canNext = false;
				}
			}

			if (canNext) {
				isCan = true;
			}
		}

		if (isShowToast && !isCan) {
			Toast.makeText(mContext, toastContente, Toast.LENGTH_LONG).show();
		}

		return isCan;
	}

	/**
	 * 
	 * @Title: dealSubmit
	 * @Description: 处理数据提交
	 * @param parm
	 * @param tv_submit
	 * @return void 返回类型
	 */

	public static void dealSubmit(final Activity mContext,
			final CldMarkClaimParm parm, String mDetailId,
			final List<String> delImgUrls, final int submitType,
			final int fType, TextView tv_submit,
			final CldLoginTopListener mLoginTopListener) {

		// isCanSubmit has already shown the reason as a toast, so this only stops.
		if (!isCanSubmit(mContext, tv_submit, fType, parm, parm.isMerchant,
				true)) {
			return;
		}

		// For a user who must log in but has not, parm is stashed in
		// CldAuditCacheUtil.mCldBaseMarkClaimParm, setNeedClose(false) is set, login opens and
		// this activity finishes. Both login callbacks save tag "L2" and recreate the screen
		// through createExitE16, whether or not login succeeded. Nothing is sent, so the user
		// submits again afterwards.
		if (isNeedLogin(fType, parm.isMerchant)) {
			if (!CldKAccountAPI.getInstance().isLogined()) {
				CldAuditCacheUtil.mCldBaseMarkClaimParm = parm;
				CldActivitySwiUtil.setNeedClose(false);
				CldKAccountUtil.getInstance().turnLoginMode(
						new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onReturnResult() {
								CldActivitySwiUtil.saveTag("L2");
								CldAuditCacheUtil.createExitE16(mContext);
							}

							@Override
							public void onLoginResult(int result) {
								CldActivitySwiUtil.saveTag("L2");
								CldAuditCacheUtil.createExitE16(mContext);
							}
						});
				mContext.finish();
				return;
			}
		}

		// With no connection, a toast is shown and no progress dialog opens.
		if (!CldNaviUtil.isNetConnected()) {
			Toast.makeText(mContext, R.string.common_network_abnormal,
					Toast.LENGTH_LONG).show();
			return;
		}

		CldProgress.showProgress(mContext, "正在加载...", null);

		// submitType 0 and 4 add a POI mark, 1 updates one, 2 adds a merchant claim and 3 updates
		// one; any other value sends no request. Each callback closes the progress dialog first.
		// On success it sets isDeleteData and setNeedClose(true), opens the claim success screen
		// and finishes. A 504 goes to mLoginTopListener when one was passed; any other failure
		// shows errMsg.
		switch (submitType) {
		case 0:
		case 4:
			addPoiMark(parm, new ICldOlsResultListener() {

				@Override
				public void onGetResult(CldErrCode code) {
					CldProgress.cancelProgress();

					if (code.errCode == 0) {
						parm.isDeleteData = true;

						CldActivitySwiUtil.setNeedClose(true);
						CldUiClaimUtil.jumpToClaimSuccess(
								CldAuditCacheUtil.getmReturnModeName(),
								parm.isMerchant ? 2 : 1, fType);
						mContext.finish();
					} else {
						if (code.errCode == 504
								&& mLoginTopListener != null) {
							mLoginTopListener.loninTop();
						} else {
							dealErrorMessage(mContext, code);
						}
					}
				}
			});

			break;
		case 1:
			updatePoiMark(delImgUrls, parm, new ICldOlsResultListener() {

				@Override
				public void onGetResult(CldErrCode code) {
					CldProgress.cancelProgress();

					if (code.errCode == 0) {

						parm.isDeleteData = true;
						CldActivitySwiUtil.setNeedClose(true);

						CldUiClaimUtil.jumpToClaimSuccess(
								CldAuditCacheUtil.getmReturnModeName(),
								parm.isMerchant ? 2 : 1, fType);

						mContext.finish();
					} else {
						if (code.errCode == 504
								&& mLoginTopListener != null) {
							mLoginTopListener.loninTop();
						} else {
							dealErrorMessage(mContext, code);
						}
					}
				}
			});

			break;
		case 2:
			// 商家认领
			addMerCha(parm, new ICldOlsResultListener() {

				@Override
				public void onGetResult(CldErrCode code) {
					CldProgress.cancelProgress();

					if (code.errCode == 0) {
						parm.isDeleteData = true;
						CldActivitySwiUtil.setNeedClose(true);
						CldUiClaimUtil.jumpToClaimSuccess(
								CldAuditCacheUtil.getmReturnModeName(),
								2, fType);

						mContext.finish();
					} else {
						if (code.errCode == 504
								&& mLoginTopListener != null) {
							mLoginTopListener.loninTop();
						} else {
							dealErrorMessage(mContext, code);
						}
					}
				}
			});

			break;
		case 3:
			// 商家认领更新
			updateMercha(delImgUrls, parm, new ICldOlsResultListener() {

				@Override
				public void onGetResult(CldErrCode code) {
					CldProgress.cancelProgress();

					if (code.errCode == 0) {

						parm.isDeleteData = true;
						CldActivitySwiUtil.setNeedClose(true);
						CldUiClaimUtil.jumpToClaimSuccess(
								CldAuditCacheUtil.getmReturnModeName(),
								2, fType);

						mContext.finish();
					} else {
						if (code.errCode == 504
								&& mLoginTopListener != null) {
							mLoginTopListener.loninTop();
						} else {
							dealErrorMessage(mContext, code);
						}
					}
				}
			});

			break;

		}

	}

	/**
	 * Builds the hint text shown under the image area. fType 0 gets the storefront hint at 13sp,
	 * and any other value gets the licence requirements at 10sp. Both are grey and left-aligned,
	 * with left padding scaled from 34 by CldModeUtils.getScaleX.
	 */
	public static View getProTextView(Context mContext, int fType) {

		TextView mTextView = new TextView(mContext);
		String str = null;
		if (fType == 0) {
			str = "拍张门店正面照片，小凯会优先处理哦～";
		} else {
			str = "请上传最新营业执照、组织机构代码证、税务登记证(三选一)请注意图片清晰可辨认，如果您上传的是证照的复印件，复印件上必须盖有清晰的红章，大小不超过2M，支持格式:JPG、JPEG、PNG、BMP。";
		}
		mTextView.setText(str);
		mTextView.setPadding(CldModeUtils.getScaleX(34), 0, 0, 0);
		mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTextView.setTextColor(Color.parseColor("#a0a0a0"));

		if (fType == 0) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}

		// A newly built TextView has no layout params yet, so the first branch is the one that
		// runs here and builds fill-parent params.
		ViewGroup.LayoutParams params = mTextView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams((new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)));
		} else {
			params.height = ViewGroup.LayoutParams.FILL_PARENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
		}

		mTextView.setLayoutParams(params);

		return mTextView;
	}

	/**
	 * Inflates one image cell. With isAddImage it shows the add drawable. Otherwise, when isNet is
	 * set, mDetailImage is fetched as a URL without blocking; when it is not, mDetailImage is a
	 * local path that ImageUtils.scaleImage decodes at once with bounds 480 and 600.
	 */
	public static  View getViewOfImage(final Activity mContext, String mDetailImage,
			final boolean isNet, final int mImgType, final boolean isHasImage,
			boolean isAddImage, View.OnClickListener editImgLsn) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.cld_point_edit_img, null);
		final ImageView imageview_edit = (ImageView) mView.findViewById(R.id.imageview_edit);
		ImageView delete_view = (ImageView) mView
				.findViewById(R.id.delete_view);

		if (isAddImage) {// 添加图片按钮
			imageview_edit.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.image_add));
		} else {// 显示图片

			if (isNet) {// 显示网络图片

				CldHttpClient.getImage(mDetailImage, new CldResponse.ICldResponse<Bitmap>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Both the error and the request-key callbacks show the loading drawable;
						// it stays in place if the response bitmap is null.
						imageview_edit.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.load_img));

					}

					@Override
					public void onGetReqKey(String reqKey) {
						imageview_edit.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.load_img));

					}

					@Override
					public void onResponse(Bitmap bitmap) {
						if (bitmap != null) {
							imageview_edit.setImageBitmap(bitmap);

						}

					}
				});

			} else {// 显示本地图片

				Bitmap bitmap = ImageUtils.scaleImage(mDetailImage, 480, 600);

				imageview_edit.setImageBitmap(bitmap);
			}
		}

		// The image and its delete button share editImgLsn and both carry mImgType as their tag;
		// the listener can tell them apart only by view id.
		imageview_edit.setOnClickListener(editImgLsn);
		imageview_edit.setTag(mImgType);
		delete_view.setOnClickListener(editImgLsn);
		delete_view.setTag(mImgType);
		// The delete button appears only on a real image cell when isHasImage is true.
		if (isAddImage || !isHasImage) {
			delete_view.setVisibility(View.GONE);
		} else {
			delete_view.setVisibility(View.VISIBLE);

		}

		return mView;

	}
	
	/**
	 * Formats seconds as mm:ss. For 125, min is 2 and d2 is 5, giving "02:05"; 45 gives "00:45".
	 * Minutes are not capped, so 6000 seconds gives "100:00".
	 */
	public static String formatTime(int seconds) {
		int min = seconds / 60;
		int d2 = seconds % 60;
		if (min > 0) {
			return String.format("%02d:%02d", min, d2);
		} else {
			return String.format("00:%02d", d2);
		}
	}

	/**
	 * Reads merchant_type.cld from assets in a single read of available() bytes, decodes it as
	 * GB2312 and parses it with Gson into BusinessTypeBean. An IOException leaves the text empty.
	 * The returned list is always newly created, so callers may change it.
	 */
	public static List<BusinessTypeBean.TypeBean> getExtraList(
			Activity activity) {

		List<BusinessTypeBean.TypeBean> mList = new ArrayList<BusinessTypeBean.TypeBean>();
		String decodefile = null;
		try {
			InputStream inputStream = activity.getAssets().open(
					"merchant_type.cld");
			int size = inputStream.available();

			byte[] by = new byte[size];
			inputStream.read(by);
			inputStream.close();

			decodefile = new String(by, "GB2312");

		} catch (IOException e) {
			e.printStackTrace();
			decodefile = "";
		}

		BusinessTypeBean cats = new Gson().fromJson(decodefile,
				BusinessTypeBean.class);
		// an unreadable asset yields no bean
		if (cats != null && cats.cat != null) {
			mList.addAll(cats.cat);
		}
		return mList;
	}
	
	/**
	 * UN_SUBMIT and any code not listed return "", so nothing is shown for them.
	 */
	public static String getAuditState(int tag){
		
		String state = "";
		switch (tag) {
		case AUDITSTATE.PASSED:
			state = "已通过";
			break;
		case AUDITSTATE.CANCEL:
			state = "已撤销";
			break;
		case AUDITSTATE.REVIEW:
			state = "审核中";
			break;
		case AUDITSTATE.UN_PASSED:
			state = "未通过";
			break;
		case AUDITSTATE.UN_REVIEW:
			state = "待审核";
			break;
		case AUDITSTATE.WAIT_SUBMIT:
			state = "待提交";
			break;
		case AUDITSTATE.UN_SUBMIT:
			break;
		}
		return state;
	}
	
	/**
	 * States 0, 1 and 2 pass through unchanged and every other value maps to 3; for example -1 and
	 * 4 both give 3. The initial 2 is always overwritten.
	 */
	public static int getTag(int state){
		int tag = 2;
		switch (state) {
		case 0:
			tag = 0;
			break;
		case 1:
			tag = 1;
			break;
		case 2:
			tag = 2;
			break;
		default:
			tag = 3;
			break;
		}
		
		return tag;
	}

	/**
	 * States with no case, such as UN_SUBMIT (-2), stay editable. UN_PASSED is editable only for
	 * merchants, so isCanEdit(3, false) returns false.
	 */
	public static boolean isCanEdit(int state, boolean isMercha) {
		boolean canEdit = true;
		switch (state) {
		case CldAuditUtil.AUDITSTATE.WAIT_SUBMIT:
			canEdit = true;
			break;
		case CldAuditUtil.AUDITSTATE.UN_REVIEW:
		case CldAuditUtil.AUDITSTATE.REVIEW:
		case CldAuditUtil.AUDITSTATE.PASSED:
		case CldAuditUtil.AUDITSTATE.CANCEL:
			canEdit = false;
			break;
		case CldAuditUtil.AUDITSTATE.UN_PASSED:
			canEdit = isMercha;
			break;
		}
		return canEdit;
	}
}
