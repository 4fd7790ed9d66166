/*
 * Shows the empty state of the favorites screen, with point, route and shared-map counts on the
 * tab buttons and a label for an empty collection. A tab whose list has entries leaves for the
 * matching list mode instead: M4 for points, M461 for routes, K13 for maps. onInit reads the
 * intent extras, binds the widgets and registers the sync and message listeners. The cloud button,
 * and message 2153, start a favorites sync behind a progress dialog, which the shared
 * OnSyncListener dismisses. Message 2249 refreshes the counts, or swaps to a list mode once
 * entries exist.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.sharemap.mode.CldModeK13;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeM46 extends BaseHFModeFragment {
	/**
	 * Widget ids pair each layout name in initControls with a case in the click switch, so an id
	 * and its case must change together.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2;
	private final int WIDGET_ID_BTN_LINE = 3;
	private final int WIDGET_ID_BTN_CLOUD = 4;
	private final int WIDGET_ID_IMAPAGE = 5;
	private final int WIDHET_ID_NOCOLLECTION = 6;
	private final int WIDGET_ID_BTN_MAP = 7;
	private final int WIDGET_ID_BTN_CLOSE_TIP = 8;

	
	public CldModeM46() {

	}

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private HFLabelWidget lblNoCollection;
	private HFButtonWidget btnline;
	private HFButtonWidget btnPoint;
	/**
	 * Tab index, 0 for points and 1 for routes, changed together with isAdress when a tab is
	 * pressed.
	 */
	private int curLay = 0;
	/**
	 * Chooses which empty message is shown and which collection the 2249 refresh checks; onInit
	 * overwrites it from the "isAdress" extra, which defaults to true.
	 */
	private boolean isAdress = true;// 初始为点
	/**
	 * Shared by the cloud button and its login callback, so the manual sync after a login uses the
	 * type set just before sync was called.
	 */
	private CldFavorites.SynchType mSynchType = CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE;
	private HFLayerWidget mlayPrompt;
	private String returnModeName;
	private HFButtonWidget btnMap;
	/**
	 * Comes from the "isexistm4" extra and is passed on to M461 and K13, so they also know whether
	 * M4 is already on the stack.
	 */
	private boolean mHasM4;// M4 页面是否已存在

	@Override
	protected boolean onInit() {
		Intent intent = getIntent();
		if (intent != null) {
			returnModeName = intent.getStringExtra("return_mode_name");
			mHasM4 = intent.getBooleanExtra("isexistm4", false);
		}
		// Read after the null-checked block, so the tab state is known before initControls picks
		// the highlighted tab and the label text.
		isAdress = getIntent().getBooleanExtra("isAdress", true);
		initControls();
		initLayers();
		// Registering here means any sync finishing while this mode lives cancels the progress
		// dialog and shows its result prompt.
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	@Override
	protected String getModeName() {
		return "M46.lay";
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener, true, true);
		bindControl(WIDGET_ID_BTN_CLOUD, "btnCloud", mClickListener, true, true);
		bindControl(WIDGET_ID_BTN_LINE, "btnLine", mClickListener, true, true);
		bindControl(WIDGET_ID_BTN_MAP, "btnMap", mClickListener, true, true);
		// The empty label is bound with no click listener; it is only given text.
		bindControl(WIDHET_ID_NOCOLLECTION, "lblNoCollection", null, true,
				true);
		bindControl(WIDGET_ID_BTN_CLOSE_TIP, "btnClose", mClickListener, true,
				true);

		lblNoCollection = getLabel(WIDHET_ID_NOCOLLECTION);
		btnPoint = getButton(WIDGET_ID_BTN_POINT);
		btnPoint.setSelected(true);
		btnMap = getButton(WIDGET_ID_BTN_MAP);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);
		btnline = getButton(WIDGET_ID_BTN_LINE);
		// Captions carry live counts, for example three saved points and no routes give the point
		// tab 3 and the route tab 0 in brackets.
		btnPoint.setText("地点("
				+ FavoriteManager.getInstance().getAllFavPoisCount() + ")");
		btnline.setText("路线("
				+ FavoriteRouteManager.getInstance().getRouteCount() + ")");
		btnMap.setText("地图("
				+ CldShareMapCollectionManager.getInstance()
						.getAllMapNum() + ")");
		if (isAdress) {// 进入M46时只有点的button高亮 所以让点的button高高亮
			lblNoCollection.setText("您还没有收藏的地点");
			btnPoint.setSelected(true);
			btnline.setSelected(false);
			btnPoint.setSelected(true);
			CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);
		} else {
			lblNoCollection.setText("您还没有收藏的路线");
			btnPoint.setSelected(false);
			btnline.setSelected(true);
			btnline.setSelected(true);
			CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LINE), true);
		}

		return true;
	}

	@Override
	protected boolean initLayers() {
		mlayPrompt = getLayer("layPrompt");
		// The collection tip is shown once: the first visit clears the flag and leaves the layer
		// visible, and later visits hide it at once.
		if (CldShareMapCollectionManager.getInstance().isShowCollectionTis()) {
			CldShareMapCollectionManager.getInstance().setShowCollectionTips(
					false);
		} else {
			mlayPrompt.setVisible(false);
		}
		return false;
	}

	/**
	 * Control click listener
	 */
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// Checks point and route counts: with both non-empty a plain returnMode is used,
			// otherwise it jumps to the caller mode, or to "M" when no caller name was passed.
			case WIDGET_ID_BTN_LEFT:
				if (FavoriteManager.getInstance().getAllFavPoisCount() > 0
						&& FavoriteRouteManager.getInstance().getRouteList()
								.size() > 0) {
					HFModesManager.returnMode();
					break;
				} else if (!TextUtils.isEmpty(returnModeName)) {
					HFModesManager.returnToMode(returnModeName);
				} else {
					HFModesManager.returnToMode("M");
				}
				break;
			case WIDGET_ID_BTN_CLOSE_TIP:
				mlayPrompt.setVisible(false);
				break;

			case WIDGET_ID_BTN_POINT:
				if (curLay == 1) {
					curLay = 0;
					isAdress = true;
				}
				// With no points the screen stays and shows the point message, otherwise M4 is
				// created unless it already exists or the caller said it does, in which case the
				// stack returns to it.
				if (FavoriteManager.getInstance().getAllFavPoisCount() <= 0) {
					lblNoCollection.setText("您还没有收藏的地点");
					btnPoint.setSelected(true);
					btnline.setSelected(false);
				} else {
					if (!HFModesManager.existMode("M4")
							&& !mHasM4) {
						Intent intent = new Intent();
						intent.setClass(HFModesManager.getContext(),
								CldModeM4.class);
						intent.putExtra("return_mode_name", returnModeName);
						HFModesManager.createMode(intent);
					} else {
						HFModesManager.returnToMode("M4");
					}
				}
				break;
			case WIDGET_ID_BTN_LINE:
				if (curLay == 0) {
					curLay = 1;
					isAdress = false;
				}
				// Routes are counted from the route list size, while the caption uses
				// getRouteCount.
				if (FavoriteRouteManager.getInstance().getRouteList().size() <= 0) {
					btnPoint.setSelected(false);
					btnline.setSelected(true);
					CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LINE), true);
					lblNoCollection.setText("您还没有收藏的路线");
				} else {
					Intent intent = new Intent();
					intent.setClass(getContext(), CldModeM461.class);
					intent.putExtra("return_mode_name", returnModeName);
					intent.putExtra("isexistm4", mHasM4);
					HFModesManager.createMode(intent);
				}
				break;
			case WIDGET_ID_BTN_CLOUD:
				// The progress dialog is raised before sync so it covers the login step too;
				// mOnSyncListener cancels it.
				showProgress("正在同步");
				mSynchType = CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP;
				CldFavoritesUtil.sync(false, mSynchType,
						new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onLoginResult(int result) {
								CldLog.d("bug", "sync return 2");
								if (result == 0) {
									HFModesManager.returnToMode("M46");
									showProgress("正在同步");
									CldFavoritesSync.getInstance().manualSync(mSynchType);

								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}

						});

				break;
			case WIDGET_ID_BTN_MAP:
				// Opens the shared-map collection K13 with the same return data passed to M461,
				// and logs a statistics event.
				Intent intent = new Intent();
				intent.setClass(getContext(), CldModeK13.class);
				intent.putExtra("return_mode_name", returnModeName);
				intent.putExtra("isexistm4", mHasM4);
				HFModesManager.createMode(intent);
				CldNvStatistics.onEvent("eShare_Map","eShare_Map_Collection");
				break;
			default:
				break;
			}

		}
	}

	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled, and it hides the tip layer.
			if (msg.what == 1) {
				mlayPrompt.setVisible(false);
			}
			super.handleMessage(msg);
		}
	};

	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message message) {
			switch (message.what) {
			// Sent after a login succeeds; it runs the same sync as the cloud button, but a later
			// login result syncs again through CldFavoritesUtil with no listener.
			case 2153: {// 登录成功后同步收藏
				showProgress("正在同步");
				CldFavoritesUtil.sync(false,
						CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,
						new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onLoginResult(int result) {
								if (result == 0) {
									HFModesManager.returnToMode("M46");
									showProgress("正在同步");
									CldFavoritesUtil.sync(false,
											CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE_AND_SHAREMAP,
											null);
								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}

						});
				break;
			}
			// Refresh after data changes: if the current tab's collection is still empty, the
			// captions and label are redrawn, otherwise this mode is finished and the list mode
			// for that tab is created.
			case 2249:// 刷新页面
				if (isAdress) {
					if (curLay == 1) {
						curLay = 0;
					}
					if (FavoriteManager.getInstance().getAllFavPoisCount() <= 0) {
						btnPoint.setText("地点("
								+ FavoriteManager.getInstance()
										.getAllFavPoisCount() + ")");
						btnline.setText("路线("
								+ FavoriteRouteManager.getInstance()
										.getRouteCount() + ")");
						btnMap.setText("地图("
								+ CldShareMapCollectionManager.getInstance()
										.getAllMapNum() + ")");
						lblNoCollection.setText("您还没有收藏的地点");
						btnPoint.setSelected(true);
						btnline.setSelected(false);
					} else {
						// finish runs before createMode so this empty screen does not remain under
						// the new list mode.
						finish();
						HFModesManager.createMode(CldModeM4.class);
					}
				} else {
					if (curLay == 1) {
						curLay = 1;
					}
					if (FavoriteRouteManager.getInstance().getRouteList()
							.size() <= 0) {
						btnPoint.setText("地点("
								+ FavoriteManager.getInstance()
										.getAllFavPoisCount() + ")");
						btnline.setText("路线("
								+ FavoriteRouteManager.getInstance()
										.getRouteCount() + ")");
						btnMap.setText("地图("
								+ CldShareMapCollectionManager.getInstance()
										.getAllMapNum() + ")");
						btnPoint.setSelected(false);
						btnline.setSelected(true);
						lblNoCollection.setText("您还没有收藏的路线");
					} else {
						finish();
						HFModesManager.createMode(CldModeM461.class);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onReEnter() {
		// Re-entry brings curLay back to 0 when the points tab is active.
		if (isAdress) {
			if (curLay == 1) {
				curLay = 0;
			}
		} else {
			if (curLay == 1) {
				curLay = 1;
			}
		}
		return super.onReEnter();
	}

	private OnSyncListener mOnSyncListener = new OnSyncListener() {

		@Override
		public void onSync(SyncError res) {
			// The dialog is cancelled before the prompt is shown, so the sync result is not hidden
			// behind it.
			CldProgress.cancelProgress();
			CldFavoritesUtil.syncPromty(res);
		}
	};

	private void showProgress(String title) {
		// The cancel callback does nothing, so the dialog stays until the sync listener cancels
		// it.
		CldProgress.showProgress(title, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgument) {

		// 返回键事件
		if ((eventArgument.eventType == HPWidgetEventType.eWidgetEventType_Key)
				&& (eventArgument.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK)
				&& eventArgument.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up) {
			// Acts on key up only and mirrors the left button: both collections non-empty means a
			// plain return, otherwise it goes to the caller mode or "M", and the event is always
			// consumed.
			if (FavoriteManager.getInstance().getAllFavPoisCount() > 0
					&& FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
				HFModesManager.returnMode();
				return true;
			}

			if (!TextUtils.isEmpty(returnModeName)) {
				HFModesManager.returnToMode(returnModeName);
			} else {
				HFModesManager.returnToMode("M");
			}
			return true;
		}
		return super.onMessageProc(eventArgument);
	}
}
