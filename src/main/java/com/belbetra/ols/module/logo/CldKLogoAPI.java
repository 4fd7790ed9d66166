package com.belbetra.ols.module.logo;

import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.List;

/** 启动图、提示图和运营活动 */
public class CldKLogoAPI {
	private static CldKLogoAPI instance;

	private CldKLogoAPI() {
	}

	public static synchronized CldKLogoAPI getInstance() {
		if (instance == null) {
			instance = new CldKLogoAPI();
		}
		return instance;
	}

	/** Deletes the kept pictures and activities. */
	public void uninit() {
		CldBllKLogo.getInstance().uninit();
	}

	/** 启动图和提示图 for a screen of length x width pixels. */
	public void getLogoUrl(int length, int width, ICldLogoPathListener listener) {
		CldBllKLogo.getInstance().getLogoUrl(length, width, listener);
	}

	/** 更新活动列表 */
	public void requestWebActivity(ICldResultListener listener) {
		CldBllKLogo.getInstance().requestWebActivity(listener);
	}

	/** The activities running now that show on page. */
	public List<CldBllKLogo.CldWebActivity> getWebActivities(CldActivityPage page) {
		return CldBllKLogo.getInstance().getValidActLst(CldActivityPage.value(page));
	}

	public boolean hasWebActivity(CldActivityPage page) {
		return !getWebActivities(page).isEmpty();
	}

	/** Pages an activity can show on. */
	public enum CldActivityPage {
		/** 主界面 */
		MAINPAGE,
		/** 更多界面 */
		MOREPAGE,
		/** 驾后界面 */
		DRIVEOVERPAGE,
		/** 主界面弹窗 */
		MAIN_POPUP,
		/** 主界面到更多 */
		MAIN_TO_MORE,
		/** 周边 */
		NEAR_PAGE;

		/** 服务器页面编号 */
		public static int value(CldActivityPage page) {
			switch (page) {
			case MOREPAGE:
				return 10002;
			case DRIVEOVERPAGE:
				return 10003;
			case MAIN_POPUP:
				return 10004;
			case MAIN_TO_MORE:
				return 10005;
			case NEAR_PAGE:
				return 10006;
			default:
				return 10001;
			}
		}
	}

	public interface ICldLogoPathListener {
		/**
		 * @param result 启动图, null when none is kept
		 * @param tipsPath 提示图路径
		 */
		void onGetResult(CldBllKLogo.CldLogoVerDB result, List<String> tipsPath);

		/** 新的提示图已下载 */
		void onDownLoadTipesSuccess();
	}
}
