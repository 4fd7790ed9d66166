/*
 * Drives the screen for creating or editing a shared map: a title, category, picture, description,
 * privacy flag and a list of points of interest. The draft lives in the static
 * CldShareMapCreateUtil.mMapDetail, which initData fills before the controls are bound. The
 * expandable list adapter and the click listener edit that draft directly. The complete button
 * saves it through CldShareMapCreateUtil.updateShareMap, and back or left returns after restoring
 * the unsaved title and description. Adding and opening points hands off to other modes, and
 * onReEnter rebuilds the rows when this screen regains focus, since the point count may have
 * changed.
 */
package com.belbetra.cm.ui.sharemap.mode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCollectionManager;
import com.belbetra.cm.ui.sharemap.util.CldShareMapCreateUtil;
import com.belbetra.cm.ui.sharemap.util.CldShareMapUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.api.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldHttpClient;
import com.belbetra.net.CldResponse;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.sharemap.bean.CldSMapPoiDetail;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeK12 extends BaseHFModeFragment {
	/**
	 * Ids bound to layout widgets; the click listener switches on them, so each must stay
	 * distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1, WIDGET_ID_BTN_COMPLETE = 2,
			WIDGET_ID_BTN_TRAVEL = 3, WIDGET_ID_BTN_FOOD = 4,
			WIDGET_ID_BTN_DELETE = 5, WIDGET_ID_BTN_PRIVATE = 6;
	
	private HFButtonWidget btnTravel, btnFood, mBtnPrivate;
	/**
	 * Category of the draft: the food button sets 1 and the travel button sets 2, and row 0 copies
	 * it into mMapDetail.category on every bind.
	 */
	private int mType = 1;
	private HMIOnclickListener mListener;
	/**
	 * mPrivate mirrors the draft's pub field, where pub 0 means private and 1 means public.
	 */
	private boolean mIsCreate,mPrivate=false;
	/**
	 * mIsAllEdit is recomputed only when row 0 is bound, so the complete button relies on the list
	 * having drawn that row.
	 */
	private boolean mIsAllEdit = false,mIsCreated=false;
	private EditText mEditor, mEditMapName;
	private HFImageWidget mImgPic;
	/**
	 * Mode name that a successful delete returns to, taken from the starting intent.
	 */
	private String mDeleteReturnName;
	/**
	 * Title and description as they were on entry, used to undo edits when leaving without saving.
	 */
	private String mOrigTitle, mOrigDesc;

	@Override
	protected boolean onInit() {
		// initData must run first, because initControls reads mIsCreate and sizes the list from
		// mMapDetail.spot.
		initData();
		initLayers();
		initControls();
		return super.onInit();
	}

	/**
	 * Reads the create flag and return target from the intent and resets the draft. When editing,
	 * the existing detail becomes the draft.
	 */
	private void initData() {
		Intent intent=getIntent();
		mIsCreate=intent.getBooleanExtra(CldShareMapCreateUtil.CREATETAG,false);
		mDeleteReturnName=intent.getStringExtra(CldShareMapCreateUtil.DELETERETURNNAME);
		CldShareMapCreateUtil.init();
		if (!mIsCreate) {
			// Plain reference assignment, so the draft and CldShareMapUtil.mShareMapDetail are one
			// object; editing the title changes both, which is why the originals are saved next.
			CldShareMapCreateUtil.mMapDetail=CldShareMapUtil.mShareMapDetail;
			mOrigTitle=CldShareMapCreateUtil.mMapDetail.title;
			mOrigDesc=CldShareMapCreateUtil.mMapDetail.desc;
			CldShareMapCreateUtil.mIsCreate=true;
			// Loads the map's existing points into the shared POI list that later modes work on.
			CldShareMapUtil.addMapPoi(CldShareMapUtil.mShareMapDetail.spot);
			if (CldShareMapCreateUtil.mMapDetail.pub == 0) {
				mPrivate=true;
			}else {
				mPrivate=false;
			}
			// Seeds the category from the stored map so row 0 selects the right button.
			mType=CldShareMapCreateUtil.mMapDetail.category;
		}
	}

	private HFLabelWidget lblTitle;

	@Override
	protected boolean initControls() {
		mListener = new HMIOnclickListener();
		setListener(mListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
		bindControl(WIDGET_ID_BTN_DELETE, "btnDelete");
		lblTitle = getLabel("lblTitle");
		// The complete button reference is kept after its id is bound to the listener.
		mBtnComplete = getButton(WIDGET_ID_BTN_COMPLETE);
		if (!mIsCreate) {
			lblTitle.setText("编辑共享地图");
			getButton(WIDGET_ID_BTN_DELETE).setVisible(true);
		} else {
			getButton(WIDGET_ID_BTN_DELETE).setVisible(false);
		}
		mListWidget = (HFExpandableListWidget) findWidgetByName("lstList");
		if (mListWidget != null) {
			// The index mapping has to be set before the adapter so that every group position
			// resolves to a row type.
			setListIndex();
			mListWidget.setAdapter(new HMIListAdapter());
			mListWidget.setOnGroupClickListener(new HMIListItemOnclickListener());
			mListWidget.notifyDataChanged();
		}
		return true;
	}
	/**
	 * Builds the row layout: five fixed rows (picture, description, privacy, add point, point
	 * hint) followed by one row per point. With 3 points there are 8 groups mapped as
	 * [0,1,2,3,4,5,5,5], and point i sits at position i+5.
	 */
	private void setListIndex() {
		mListItemNum = CldShareMapCreateUtil.mMapDetail.spot.size() + 5;
		mListItemIndex = new  int[mListItemNum];
		mListItemIndex[0] = 0;// 图片
		mListItemIndex[1] = 1;// 描述
		mListItemIndex[2] = 2;// 是否保密
		mListItemIndex[3] = 3;// 添加兴趣点
		mListItemIndex[4] = 4;// 兴趣点提示
		for (int i = 5; i < mListItemNum; i++) {
			mListItemIndex[i] = 5;// poi
		}
		mListWidget.setGroupIndexsMapping(mListItemIndex);
	}
	/**
	 * Set on back key down and checked on key up, so a key up without a matching down is ignored.
	 */
	private boolean isClickBackDown=false;
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg0) {
		if(arg0.eventType==HPWidgetEventType.eWidgetEventType_Key){
			//回退按钮
			if(arg0.eventSubtype==HPWidgetKeyEvent.eWidgetKeyEvent_Down&&arg0.getKeyEventArgs().keyCode==KeyEvent.KEYCODE_BACK){
				isClickBackDown=true;
				return true;
			}
			if(arg0.eventSubtype==HPWidgetKeyEvent.eWidgetKeyEvent_Up&&arg0.getKeyEventArgs().keyCode==KeyEvent.KEYCODE_BACK){
				if (isClickBackDown) {
					// The unsaved title and description are restored, and the detail is published
					// back before leaving.
					restoreUnsavedEdits();
					// The draft object is published as the shared detail so the previous mode sees
					// its current state.
					CldShareMapUtil.mShareMapDetail = CldShareMapCreateUtil.mMapDetail;
					HFModesManager.returnMode();
				}
				isClickBackDown=false;
				return true;
			}
		}
		return false;
	}
	/**
	 * Puts the saved title and description back. Only when editing, since a new map has no saved
	 * originals.
	 */
	private void restoreUnsavedEdits() {
		if (!mIsCreate) {
			CldShareMapCreateUtil.mMapDetail.title = mOrigTitle;
			CldShareMapCreateUtil.mMapDetail.desc = mOrigDesc;
		}
	}
	/**
	 * Rebuilds mPicList from each point's image, in point order.
	 */
	private void setPicList(){
		mPicList.clear();
		for (int j = 0; j < CldShareMapCreateUtil.mMapDetail.spot.size(); j++) {
			mPicList.add(j, CldShareMapCreateUtil.mMapDetail.spot.get(j).image);
		}
	}
	@Override
	protected boolean onReEnter() {
		// Points may have been added or removed in another mode, so the row count and mapping are
		// rebuilt before the list refreshes.
		setListIndex();
		if (mListWidget!=null) {
			mListWidget.notifyDataChanged();
		}
		return super.onReEnter();
	}

	private class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				// Leaving discards the shared POI list before the draft is published.
				CldShareMapUtil.clearMapPoiList();
				restoreUnsavedEdits();
				CldShareMapUtil.mShareMapDetail = CldShareMapCreateUtil.mMapDetail;
				// The left button drops the POI list and the unsaved title and description, then
				// publishes the detail before returning.
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_COMPLETE:
				// Saves only when row 0 last found a title and at least one point.
				if (mIsAllEdit) {
					mListWidget.notifyDataChanged();
					// The result arrives asynchronously; 0 means success, and any other code is
					// traced and shown as a server error toast.
					CldShareMapCreateUtil.updateShareMap(new ICldResultListener() {
								@Override
								public void onGetResult(int result) {
									if (result == 0) {
										CldShareMapUtil.clearMapPoiList();
										// Syncs the created-maps collection after a successful
										// save, before leaving this screen.
										CldShareMapCollectionManager.getInstance().syncCreateMap();
										if (mIsCreate) {
											// A new map goes on to the next mode. An edited map is
											// published and the screen returns.
											HFModesManager.createMode(CldModeK23.class);
										}else {
											CldShareMapUtil.mShareMapDetail = CldShareMapCreateUtil.mMapDetail;
											HFModesManager.returnMode();
										}
									} else {
										CldShareMapUtil.trace("更新地图错误码："
												+ result);
										ToastDialog
												.showToast(R.string.common_server_abnormal);
									}
								}
							});
				} else if (!TextUtils.isEmpty(CldShareMapCreateUtil.mMapDetail.title)&&!CldShareMapCreateUtil.mMapDetail.title
								.equals("名称（必填）")) {
					// The title is filled, so the missing piece must be a point; the title
					// placeholder text counts as empty.
					ToastDialog.showToast("请添加一个兴趣点");
				} else {
					ToastDialog.showToast("请将必填项补充完整");
				}
				break;

			case WIDGET_ID_BTN_TRAVEL:
				// Selecting a category updates the local type, both buttons' selection and the
				// draft.
				mType = 2;
				btnFood.setSelected(false);
				btnTravel.setSelected(true);
				mIsClickListBtn=true;
				CldShareMapCreateUtil.mMapDetail.category=2;
				break;
			case WIDGET_ID_BTN_FOOD:
				mType = 1;
				btnFood.setSelected(true);
				btnTravel.setSelected(false);
				CldShareMapCreateUtil.mMapDetail.category=1;
				mIsClickListBtn=true;
				break;
			case WIDGET_ID_BTN_DELETE:
				// Asks for confirmation; deletion runs in onSure and is synchronous, with 0
				// returned on success.
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
						"", "", "删除", "取消", new CldPromptDialog.PromptDialogListener() {
							@Override
							public void onSure() {
								CldPromptDialog.canclePromptDialog();
								if (CldShareMapCollectionManager.getInstance().deleteCreateMap(CldShareMapCreateUtil.mMapDetail.mid)==0) {
									ToastDialog.showToast("删除成功");
									CldShareMapUtil.clearPoiMarker();
									CldShareMapUtil.clearMapPoiList();
									// On success markers and the POI list are cleared, then
									// control jumps back to the mode named in the intent.
									HFModesManager.returnToMode(mDeleteReturnName);
								}else {
									ToastDialog.showToast("删除失败");
								}

							}
							@Override
							public void onCancel() {
							}
						}, false, true);
				break;
			case WIDGET_ID_BTN_PRIVATE:
				// Toggles privacy, keeping pub, the checkbox and mPrivate in step.
				if (!mPrivate) {
					CldShareMapCreateUtil.mMapDetail.pub=0;
					mBtnPrivate.setSelected(true);
					mPrivate=true;
				}else {
					CldShareMapCreateUtil.mMapDetail.pub=1;
					mBtnPrivate.setSelected(false);
					mPrivate=false;
				}
				break;
			}
		}
	}

	/**
	 * Caps an EditText at a given length by removing one character whenever the text grows past
	 * it.
	 */
	private class MyTextWatcher implements TextWatcher {
		private int count = 0;
		private String tipMsg;
		private EditText editText;

		public MyTextWatcher(int length, String strTip, EditText strFeedback) {
			// The field is read as this.count in onTextChanged, whose parameter of the same name
			// hides it.
			count = length;
			tipMsg = strTip;
			editText = strFeedback;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = null;

			Editable editable = editText.getText();
			int len = editable.length();
			// Over the limit, the character just before the cursor is removed. With a limit of 5,
			// "abcdef" and the cursor at 6, index 5 is dropped, leaving "abcde". With the cursor
			// at 0 the first character is removed instead.
			if (len > this.count) {

				ToastDialog.showToast(HFModesManager.getContext(), tipMsg);
				int selEndIndex = Selection.getSelectionEnd(editable);
				str = editable.toString();
				// 截取新字符串
				CldLog.i("str--" + str + "--selEndIndex--" + selEndIndex);
				String newStr;
				if (selEndIndex != 0) {
					newStr = str.substring(0, selEndIndex - 1)
							+ str.substring(selEndIndex, len);
				} else
					newStr = str.substring(1, len);
				// setText replaces the Editable, so it is fetched again afterwards.
				editText.setText(newStr);
				editable = editText.getText();
				int editLen = editable.length();

				int selEndIndex2 = --selEndIndex;
				if (selEndIndex2 > editLen) {
					editable.length();
				}
			}

		}

	}

	private HFExpandableListWidget mListWidget;

	private int[] mListItemIndex;

	private List<String> mPicList = new ArrayList<String>();
	private HFButtonWidget mBtnComplete;
	private boolean mIsClickListBtn=false;
	/**
	 * Placeholder count that setListIndex replaces before the adapter is set.
	 */
	private int mListItemNum=4;

	/**
	 * Supplies the flat list of group rows; no group has children.
	 */
	private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			// Equals the five fixed rows plus one per point, as computed by setListIndex.
			return mListItemNum;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
								 View convertView) {
			return null;
		}

		@Override
		public View getGroupData(final int index, View convertView) {

			// The mapping gives this row's type; point rows all map to 5.
			final int typeIndex = mListItemIndex[index];
			HFLayerWidget layWidget = (HFLayerWidget) convertView;
			// Lets the row's child widgets take focus before the row does.
			layWidget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (typeIndex) {
				case 0:// 首图
					// Binds the category buttons in this row to the shared click listener so their
					// ids reach the switch above.
					CldModeUtils.initLayControl(WIDGET_ID_BTN_FOOD, layWidget,
							"btnFood", mListener);
					CldModeUtils.initLayControl(WIDGET_ID_BTN_TRAVEL, layWidget,
							"btnTravel", mListener);
					mImgPic = (HFImageWidget) layWidget
							.findWidgetByName("imgImage");
					btnTravel = (HFButtonWidget) layWidget
							.findWidgetByName("btnTravel");
					btnFood = (HFButtonWidget) layWidget
							.findWidgetByName("btnFood");
					HFLabelWidget lblMapName = (HFLabelWidget) layWidget
							.findWidgetByName("lblMapName");
					lblMapName.setText("请输入标题（必填）");
					// Tapping the title opens an edit dialog. Its validator stores the trimmed
					// text unless it equals the placeholder, then redraws the list.
					lblMapName
							.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

								@Override
								public void onClick(HFBaseWidget paramHFBaseWidget) {
									CldEditDialog.createEditDialog(
											HFModesManager.getContext(),
											new CldEditDialog.ICldCheckVaild() {
												@Override
												public boolean isValid(String str) {
													lblMapName.setText(str);
													if (!str.equals("请输入标题（必填）")) {
														CldShareMapCreateUtil.mMapDetail.title = str
																.trim();
													}
													mListWidget
															.notifyDataChanged();
													return true;
												}

												@Override
												public String getInValidContent(
														String str) {
													return "";
												}

												@Override
												public boolean isToast() {
													return true;
												}
											}, "编辑标题",
											CldNaviUtil
													.getString(R.string.save),
											CldNaviUtil
													.getString(R.string.cancel),
											lblMapName
													.getText()
													.toString()
													.equals("请输入标题（必填）") ? ""
													: lblMapName.getText()
												.toString(),
											"请输入标题", 19,new CldEditDialog.EditDialogListener(){
												@Override
												public void onCancel() {

												}

												@Override
												public void onSure(String str,
																   int pos) {

												}

											}, true);
								}
							});
					// The same two buttons are looked up again here; the later selection calls use
					// these references.
					btnTravel = (HFButtonWidget) layWidget
							.findWidgetByName("btnTravel");
					btnFood = (HFButtonWidget) layWidget
							.findWidgetByName("btnFood");
					// A real title is drawn in black; otherwise the placeholder stays, drawn in
					// grey.
					if (!TextUtils.isEmpty(CldShareMapCreateUtil.mMapDetail.title)) {
						lblMapName.setText(CldShareMapCreateUtil.mMapDetail.title);
						((TextView) lblMapName.getObject()).setTextColor(Color
								.parseColor("#000000"));
					}else {
						((TextView) lblMapName.getObject()).setTextColor(Color
								.parseColor("#a0a0a0"));
					}
					// The author name is refreshed from the signed-in account each time this row
					// binds.
					CldShareMapCreateUtil.mMapDetail.name = CldKAccountUtil
							.getInstance().getUseralias();
					CldShareMapCreateUtil.mMapDetail.category = mType;
					// Decides whether saving is allowed: a non-empty title and at least one point.
					if (!TextUtils.isEmpty(CldShareMapCreateUtil.mMapDetail.title)&&CldShareMapCreateUtil.mMapDetail.spot!=null&&CldShareMapCreateUtil.mMapDetail.spot.size()>0) {
						mIsAllEdit = true;
					} else {
						mIsAllEdit = false;
					}
					if (mType == 1) {
						btnFood.setSelected(true);
						btnTravel.setSelected(false);
					} else {
						btnFood.setSelected(false);
						btnTravel.setSelected(true);
					}
					// 配图widget
					if (!TextUtils.isEmpty(CldShareMapCreateUtil.mMapDetail.image)) {

						((ImageView) mImgPic.getObject())
								.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (CldShareMapCreateUtil.mMapDetail.image
								.startsWith("http://")) {
							CldHttpClient.loadImageView(
									CldShareMapCreateUtil.mMapDetail.image,
									(ImageView) mImgPic.getObject(),
									R.drawable.load_img, R.drawable.no_icon);
						} else {
							Bitmap bitmap = ImageUtils.scaleImage(
									CldShareMapCreateUtil.mMapDetail.image,
									mImgPic.getBound().getWidth(),
									mImgPic.getBound().getHeight());

							((ImageView) mImgPic.getObject())
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if (bitmap != null) {
								((ImageView) mImgPic.getObject())
										.setImageBitmap(bitmap);
							}
						}
					} else {
						// Without an image the widget gets a default drawable.
						CldModeUtils.setWidgetDrawable(mImgPic,
								80820);
					}
				break;
			case 1:// 地图描述
				HFLabelWidget lblDetail = (HFLabelWidget) layWidget
						.findWidgetByName("lblEditor_ML");
				TextView tvTmp = (TextView)lblDetail.getObject();
				tvTmp.setSingleLine(false);
				tvTmp.setEllipsize(TextUtils.TruncateAt.END);
				tvTmp.setMaxLines(4);
				// The description dialog stores the text untrimmed and opens empty while the label
				// shows the placeholder.
				lblDetail.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {

					@Override
					public void onClick(HFBaseWidget paramHFBaseWidget) {
						CldEditDialog.createEditDialog(HFModesManager
												.getContext(), new CldEditDialog.ICldCheckVaild() {
											@Override
											public boolean isValid(String str) {
												lblDetail.setText(str);
												CldShareMapCreateUtil.mMapDetail.desc = str;
												mListWidget.notifyDataChanged();
												return true;
											}
											@Override
											public String getInValidContent(String str) {
												return "";
											}
											@Override
											public boolean isToast() {
												return true;
											}
										}, "编辑描述", CldNaviUtil
												.getString(R.string.save),
										CldNaviUtil
												.getString(R.string.cancel),
										lblDetail.getText().toString()
												.equals("请简要介绍你的地图") ? ""
												: lblDetail.getText().toString(),
										"请输入描述", 300, new CldEditDialog.EditDialogListener() {

											@Override
											public void onCancel() {

											}

											@Override
											public void onSure(String str,
															   int pos) {
											}

										}, true);
					}
				});
				// An empty description shows a grey placeholder; a real one is drawn in black.
				if (!TextUtils.isEmpty(CldShareMapCreateUtil.mMapDetail.desc)) {
					lblDetail.setText(CldShareMapCreateUtil.mMapDetail.desc);
					((TextView) lblDetail.getObject()).setTextColor(Color
							.parseColor("#000000"));
				}else {
					lblDetail.setText("请简要介绍你的地图");
					((TextView) lblDetail.getObject()).setTextColor(Color
							.parseColor("#a0a0a0"));
				}
				break;
				case 2://是否保密
					// Each bind re-applies pub from mPrivate, so the draft follows the last toggle
					// even after the rows are redrawn.
					CldModeUtils.initLayControl(WIDGET_ID_BTN_PRIVATE,layWidget,"btnCheckBox",mListener);
					mBtnPrivate=(HFButtonWidget) layWidget.findWidgetByName("btnCheckBox");
					if (mPrivate) {
						CldShareMapCreateUtil.mMapDetail.pub=0;
						mBtnPrivate.setSelected(true);
					}else {
						CldShareMapCreateUtil.mMapDetail.pub=1;
						mBtnPrivate.setSelected(false);
					}
					break;
			case 3:// 添加兴趣点
				// The add-point row keeps its height while there are fewer than 20 points and is
				// hidden at 20 or more.
				if (CldShareMapCreateUtil.mMapDetail.spot.size() < 20) {
					HFWidgetBound bound = layWidget.getBound();
					CldFeedbackUtils.setListLayerHeight(true, bound.getHeight(),
							layWidget);
				} else {
					CldFeedbackUtils.setListLayerUnVisible(layWidget);
				}
				break;
			case 4:// 兴趣点提示
				// The hint row follows the same 20-point rule as the add-point row.
				if (CldShareMapCreateUtil.mMapDetail.spot.size() < 20) {
					HFWidgetBound bound = layWidget.getBound();
					CldFeedbackUtils.setListLayerHeight(true, bound.getHeight(),
							layWidget);
				} else {
					CldFeedbackUtils.setListLayerUnVisible(layWidget);
				}
				break;
			case 5:
				// 显示poi列表
				HFImageWidget photoImg = (HFImageWidget) layWidget
						.findWidgetByName("imgPhoto");
				HFLabelWidget nameLabel = (HFLabelWidget) layWidget
						.findWidgetByName("lblName");
				HFLabelWidget describeLabel = (HFLabelWidget) layWidget
						.findWidgetByName("lblDescribe_ML");
				HFLabelWidget photoLabel = (HFLabelWidget) layWidget
						.findWidgetByName("lblPhoto");
				final CldSMapPoiDetail poiDetail;
				// Point rows start at position 5, so position 5 shows point 0.
				poiDetail = CldShareMapCreateUtil.mMapDetail.spot
						.get(index - 5);
				nameLabel.setText(poiDetail.title);
				TextView describeView = (TextView)describeLabel.getObject();
				describeView.setMaxLines(2);
				describeView.setEllipsize(TextUtils.TruncateAt.END);
				if (!TextUtils.isEmpty(poiDetail.desc)) {
					describeLabel.setText(poiDetail.desc);
				} else {
					describeLabel.setText("未填写兴趣点描述");
				}
				photoImg.setImageDrawable(new HFDynamicDrawable(null,
						1230, false, null));
				// The tag marks which image this row expects; it is cleared first so a recycled
				// row drops any earlier request.
				photoImg.setTag("");
				final ImageView img = (ImageView) photoImg.getObject();
				img.setScaleType(ImageView.ScaleType.FIT_START);
				if (!TextUtils.isEmpty(poiDetail.image)) {
					photoLabel.setVisible(false);
					// A network image loads through smallimage, and that same string object is
					// stored as the tag.
					if (poiDetail.image.startsWith("http://")) {
						photoImg.setTag(poiDetail.smallimage);
						CldHttpClient.getImage(poiDetail.smallimage,
								new CldResponse.ICldResponse<Bitmap>(){
									@Override
									public void onResponse(Bitmap bitmap) {
										// Reference comparison: a response is dropped once the row
										// has been rebound to another point and its tag replaced.
										if (photoImg.getTag() != poiDetail.smallimage) {
											return;
										}
										int width = bitmap.getWidth();
										int height = bitmap.getHeight();
												Bitmap roundCornerBitmap = Bitmap.createBitmap(width, height,
														Bitmap.Config.ARGB_8888);
												Canvas canvas = new Canvas(roundCornerBitmap);
												canvas.drawARGB(0, 0, 0, 0);
												Paint paint = new Paint();
												paint.setAntiAlias(true);// 设置画笔无锯齿
												int color = Color.BLACK;
												paint.setColor(color);
												RectF rectF = new RectF(0, 0, width, height);
												int roundPx = 10;
												// 绘制圆角矩形
												canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
												paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
												// 绘制图片
												Rect rect = new Rect(0, 0, width, height);
												canvas.drawBitmap(bitmap, rect, rect,
														paint);
												img.setImageBitmap(roundCornerBitmap);
									}
									@Override
									public void onGetReqKey(String arg0) {
										
									}
									@Override
									public void onErrorResponse(VolleyError arg0) {
										
									}
						});
					}else {
						// A local image is scaled to the widget bounds, then given the same
						// rounded corners and centre-crop scaling.
						Bitmap bitmap = ImageUtils.scaleImage(poiDetail.image,photoImg.getBound().getWidth(), photoImg.getBound().getHeight());
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (bitmap != null) {
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
									Bitmap roundCornerBitmap = Bitmap.createBitmap(width, height,
											Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(roundCornerBitmap);
									canvas.drawARGB(0, 0, 0, 0);
									Paint paint = new Paint();
									paint.setAntiAlias(true);// 设置画笔无锯齿
									int color = Color.BLACK;
									paint.setColor(color);
									RectF rectF = new RectF(0, 0, width, height);
									int roundPx = 10;
									// 绘制圆角矩形
									canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
									paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
									// 绘制图片
									Rect rect = new Rect(0, 0, width, height);
									canvas.drawBitmap(bitmap, rect, rect,
											paint);
									img.setImageBitmap(roundCornerBitmap);
						}
					}
				} else {
					// With no image the default picture is set and the photo label is shown.
					CldModeUtils.setWidgetDrawable(photoImg,
							1230);
					photoLabel.setVisible(true);
				}
			}
			return layWidget;
		}
	}
	private class HMIListItemOnclickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget hfLayer,
				int subIndex) {
			// Positions 0 to 2 and 4 do nothing; 3 opens the add-point mode.
			if (subIndex<3||subIndex==4) {
				
			}else if (subIndex==3) {
				HFModesManager.createMode(CldModeK16.class);
			}else {
				// A point row opens the point mode, passing the point's index in spot, which is
				// the position minus 5.
				Intent it = new Intent();
				it.putExtra("index", subIndex-5);
				it.setClass(getContext(), CldModeK15.class);
				HFModesManager.createMode(it);
			}
		}
	}

	@Override
	protected String getModeName() {
		// Name of the layout that holds this screen's widgets.
		return "K12.lay";
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
