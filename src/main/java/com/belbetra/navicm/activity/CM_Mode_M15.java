/*
 * A single text field is used to name or rename favorites: new or existing address groups, saved
 * routes, single addresses, or a point being saved. The `fromMode` intent extra picks the task.
 * `onInit` sets up the widgets and calls `displayTitle`, which reads the intent, sets the title
 * and fills the field, cut to 14 characters. While the user types, `CMOnTextChangedListener`,
 * helped by `isLegal` and `charIsLegal`, enforces the length and character rules. It posts
 * messages that `HMIOnMessageListener` handles after the callback returns. `saveNameContent`
 * dispatches on `fromMode` to the address or route favorites calls, then returns to the previous
 * mode.
 */
package com.belbetra.navicm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.navi.api.favorites.CldAddrFavorites;
import com.belbetra.cm.navi.api.favorites.CldRouteFavorites;
import com.belbetra.log.CldLog;
import com.belbetra.navicm.appframe.HMIModeUtils;
import com.belbetra.navicm.base.BaseHFModeFragment;
import com.belbetra.navicm.entity.GroupIndexData;
import com.belbetra.navicm.entity.HPAddressBookItemBean;

import hmi.packages.HPAddressBookAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPItineraryAPI;

public class CM_Mode_M15 extends BaseHFModeFragment {

	/**
	 * Widget IDs passed to `initControl`/`initEdit` and matched again in the click listener's
	 * switch, so each value must be distinct.
	 */
	private static final int WIDGET_ID_BTN_BACK = 0x01;
	private static final int WIDGET_ID_BTN_SAVE = 0x02;
	private static final int WIDGET_ID_LBL_GROUPING = 0x03;
	private static final int WIDGET_ID_EDT_KEYWORDS = 0x04;
	private static final int WIDGET_ID_BTN_DELETE = 0x05;
	/**
	 * Message codes posted from the text listener; the widget reset and toasts they trigger run
	 * later in `HMIOnMessageListener`, outside the text-change callback.
	 */
	private final int MESSAGE_MAX_ID = 100;
	private final int MESSAGE_NOLEGAL_ID = 101;
	/**
	 * Read from the intent for M12 (group index) and M18 (route index); defaults to 0 when the
	 * extra is absent.
	 */
	private int groupIndex = 0;
	/**
	 * Only read when saving in M11: the address is added to the new group only while this is below
	 * 5.
	 */
	private int groupCount = 0;

	/**
	 * Set from the M11 intent and passed to `addToLastGroup` after the new group is created.
	 */
	private String addressName = "";

	private HFLabelWidget titleLbl;
	private HFEditWidget edtGrouping_Rename;
	/**
	 * Filled only in the M22/B1/B2/S6 branch, and only when a coordinate is positive; while it
	 * stays null, saving in those modes does nothing.
	 */
	private HPDefine.HPWPoint wPoint = null;
	/**
	 * Drives every branch in `displayTitle`, `saveNameContent` and the empty-input prompt.
	 */
	private String fromMode = "";
	/**
	 * Text reaching this length is cut back to 14 characters, so names are kept to at most 14.
	 */
	private final int maxCount = 15;

	/**
	 * Filled in the M14 branch with the chosen address's name and point; only the name is read
	 * back, into `poiName`/`oldName`.
	 */
	private HPAddressBookAPI.HPAddressBookItem addressbookItem = new HPAddressBookAPI.HPAddressBookItem();
	/**
	 * Pre-fill name; in M14 it also decides whether saving is a no-op and is the key passed to
	 * `renameAddress`.
	 */
	private String oldName = "";
	/**
	 * Set when a pre-filled name had to be truncated; the text listener clears it on any change
	 * below `maxCount`, and one at or over `maxCount` flips it instead of truncating.
	 */
	private boolean isFirstFlag = false;
	/**
	 * Last accepted text: the baseline `isLegal` diffs against, and the text restored when the
	 * limit is hit.
	 */
	String lastEditStr = "";

	@Override
	protected String getModeName() {
		return "M15.lay";
	}

	@Override
	protected boolean onInit() {
		// 初始化控件
		initControls();
		return true;
	}

	/**
	 * 初始化控件
	 */
	private boolean initControls() {
		
		// One listener serves the back, delete and save buttons and the label; `onClick` tells
		// them apart by widget ID.
		HMIOnCtrlClickListener onCtrlClickListener = new HMIOnCtrlClickListener();
		// 初始化“返回”按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnReturn", onCtrlClickListener, true, true);
		// 初始化“删除按钮”按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_DELETE, this, "btnDelete", onCtrlClickListener, false, true);
		// 初始化“确定”按钮
		HMIModeUtils.initControl(WIDGET_ID_BTN_SAVE, this, "btnSave", onCtrlClickListener, true, true);
		// 初始化“分组”或“标签”标签
		HMIModeUtils.initControl(WIDGET_ID_LBL_GROUPING, this, "lblGrouping", onCtrlClickListener, true, true);
		// 初始化“分组名称”编辑控件
		HMIModeUtils.initEdit(WIDGET_ID_EDT_KEYWORDS, this, "edtGrouping_Rename", new CMOnTextChangedListener());
		// 初始化“分组”或“标签”标签
		titleLbl = (HFLabelWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_LBL_GROUPING);
		// 初始化“分组名称”编辑控件
		edtGrouping_Rename = (HFEditWidget) HMIModeUtils.findWidgetById(this, CM_Mode_M15.WIDGET_ID_EDT_KEYWORDS);
		// Focuses the field and asks for the soft keyboard, so typing can start as soon as the
		// screen opens.
		if (edtGrouping_Rename != null) {
			edtGrouping_Rename.getObject().setEnabled(true);
			edtGrouping_Rename.getObject().setFocusable(true);
			edtGrouping_Rename.getObject().requestFocus();
			((EditText) edtGrouping_Rename.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edtGrouping_Rename.getObject(), InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		edtGrouping_Rename.setCursorResource(R.drawable.input_cursor);
		// 显示标题
		displayTitle();
		// Registers the handler that receives `MESSAGE_MAX_ID` and `MESSAGE_NOLEGAL_ID`.
		setOnMessageListener(new HMIOnMessageListener());

		return true;
	}

	/**
	 * 显示标题
	 */
	private void displayTitle() {

		Intent intent = this.getIntent();
		if (intent != null) {
			fromMode = intent.getStringExtra("fromMode");
			// Every branch pre-fills the same way: a name under 15 characters is shown whole, a
			// longer one is cut to its first 14 with `isFirstFlag` set, and the cursor goes to the
			// end; e.g. a 20-character group name shows 14 characters with the cursor at 14.
			if (fromMode != null && fromMode.length() > 0) {
				if (fromMode.equals("M11")) {
					groupCount = intent.getIntExtra("groupCount", 0);
					addressName = intent.getStringExtra("addressName");
					if (titleLbl != null) {
						titleLbl.setText("新建分组");
					}
					if (edtGrouping_Rename != null) {
						((EditText) edtGrouping_Rename.getObject()).setHint("请输入分组名称");
					}
				} else if (fromMode.equals("M14")) {
					// The address at `childIndex` (default 0) in the serialized group's list
					// supplies the name and point.
					int childIndex_ = intent.getIntExtra("childIndex", 0);
					GroupIndexData groupIndexData = (GroupIndexData) intent.getSerializableExtra("groupIndexData");
					HPAddressBookItemBean addressBookItemBean = groupIndexData.getAddressList().get(childIndex_);
					addressbookItem.setName(addressBookItemBean.getAddressName());
					// This local hides the field `wPoint`, so the field stays null in M14;
					// renaming there goes through `renameAddress` and needs no point.
					HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
					wPoint.setX(addressBookItemBean.getAddressPointX());
					wPoint.setY(addressBookItemBean.getAddressPointY());
					addressbookItem.setPoint(wPoint);
					String poiName = addressbookItem.getName();
					oldName = poiName;

					if (titleLbl != null) {
						titleLbl.setText("地点重命名");
					}
					if (poiName != null && poiName.length() > 0) {
						if (edtGrouping_Rename != null) {
							if (poiName.length() < 15) {
								edtGrouping_Rename.setText(poiName);
								System.out.println("poiName:" + poiName + ", len:" + poiName.length());
								String str = edtGrouping_Rename.getText().toString();
								edtGrouping_Rename.setCursorPosition(str.length());
							} else {
								isFirstFlag = true;
								edtGrouping_Rename.setText(poiName.subSequence(0, 14));
								String str = edtGrouping_Rename.getText().toString();
								edtGrouping_Rename.setCursorPosition(str.length());
							}
							((EditText) edtGrouping_Rename.getObject()).setHint("请输入地点名称");
						}
					}
				} else if (fromMode.equals("M12")) {
					if (intent != null) {
						groupIndex = intent.getIntExtra("groupIndex", 0);
					}
					if (titleLbl != null) {
						titleLbl.setText("分组重命名");
					}
					if (edtGrouping_Rename != null) {
						String groupName = intent.getStringExtra("groupName");
						if (groupName != null && groupName.length() > 0) {
							if (groupName.length() < 15) {
								edtGrouping_Rename.setText(groupName);
								int length = edtGrouping_Rename.getText().toString().length();
								edtGrouping_Rename.setCursorPosition(length);
							} else {
								isFirstFlag = true;
								edtGrouping_Rename.setText(groupName.subSequence(0, 14));
								int length = edtGrouping_Rename.getText().toString().length();
								edtGrouping_Rename.setCursorPosition(length);
							}
						}

						((EditText) edtGrouping_Rename.getObject()).setHint("请输入分组名称");
					}
				} else if (fromMode.equals("M18")) {
					if (intent != null) {
						groupIndex = intent.getIntExtra("groupIndex", 0);
						if (titleLbl != null) {
							titleLbl.setText("路线重命名");
						}
						// The route favorite at `groupIndex` supplies the pre-filled name; its
						// index is reused by `renameRoute` on save.
						HPItineraryAPI.HPItineraryItem out_pRoute = CldRouteFavorites.getRouteItem(groupIndex);
						String routeName = out_pRoute.getUiName();
						if (edtGrouping_Rename != null) {
							if (routeName != null && routeName.length() > 0) {
								if (routeName.length() < 15) {
									edtGrouping_Rename.setText(routeName);
									int length = edtGrouping_Rename.getText().toString().length();
									edtGrouping_Rename.setCursorPosition(length);
								} else {
									isFirstFlag = true;
									edtGrouping_Rename.setText(routeName.subSequence(0, 14));
									int length = edtGrouping_Rename.getText().toString().length();
									edtGrouping_Rename.setCursorPosition(length);
								}
								((EditText) edtGrouping_Rename.getObject()).setHint("请输入路线名称");
							}
						}
					}
				} else if (fromMode.equals("A3")) {
					if (intent != null) {
						// The passed route name only pre-fills the field; saving adds a new route
						// under whatever name is typed.
						oldName = intent.getStringExtra("routeName");
						if (titleLbl != null) {
							titleLbl.setText("路线重命名");
						}

						if (oldName.length() < 15) {
							edtGrouping_Rename.setText(oldName);
							int length = edtGrouping_Rename.getText().toString().length();
							edtGrouping_Rename.setCursorPosition(length);
						} else {
							isFirstFlag = true;
							edtGrouping_Rename.setText(oldName.subSequence(0, 14));
							int length = edtGrouping_Rename.getText().toString().length();
							edtGrouping_Rename.setCursorPosition(length);
						}

						((EditText) edtGrouping_Rename.getObject()).setHint("请输入路线名称");
					}
				} else if (fromMode.equals("M22") || fromMode.equals("B1") || fromMode.equals("B2") || fromMode.equals("S6")) {
					// Name and coordinates of the point to save; a missing coordinate defaults to
					// 0.
					oldName = intent.getStringExtra("poiName");
					System.out.println("CM_Mode_M15 oldName--" + oldName);
					long pointX = intent.getLongExtra("pointX", 0);
					long pointY = intent.getLongExtra("pointY", 0);
					// A point whose coordinates are both 0 or negative leaves `wPoint` null.
					if (pointX > 0 || pointY > 0) {
						wPoint = new HPDefine.HPWPoint();
						wPoint.setX(pointX);
						wPoint.setY(pointY);
					}

					if (titleLbl != null) {
						titleLbl.setText("地点重命名");
					}
					if (oldName != null && oldName.length() > 0) {
						if (oldName.length() < 15) {
							edtGrouping_Rename.setText(oldName);
							String str = edtGrouping_Rename.getText().toString();
							edtGrouping_Rename.setCursorPosition(str.length());
						} else {
							isFirstFlag = true;
							edtGrouping_Rename.setText(oldName.subSequence(0, 14));
							String str = edtGrouping_Rename.getText().toString();
							edtGrouping_Rename.setCursorPosition(str.length());
						}
					}
					((EditText) edtGrouping_Rename.getObject()).setHint("请输入地点名称");
				}
			}

			// The delete button shows only when there is pre-filled text, and `lastEditStr` is
			// seeded with it so the first keystroke is diffed against the pre-fill rather than an
			// empty string.
			HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_BTN_DELETE);
			if (edtGrouping_Rename != null && edtGrouping_Rename.getText().length() > 0) {
				if (deleteBtn != null) {
					deleteBtn.setVisible(true);
				}
				lastEditStr = edtGrouping_Rename.getText().toString();
			} else {
				if (deleteBtn != null) {
					deleteBtn.setVisible(false);
				}
			}

		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void missEdit() {
		// Looks the widget up again into a local of the same name, then drops focus and hides the
		// keyboard through the field's window token.
		HFEditWidget edtGrouping_Rename = (HFEditWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS);
		if (edtGrouping_Rename != null) {
			((EditText) edtGrouping_Rename.getObject()).clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) edtGrouping_Rename.getObject()).getWindowToken(), 0);
		}
	}

	@Override
	protected boolean onClose() {
		// Same keyboard hiding as `missEdit`, so the keyboard does not stay up when the mode
		// closes by another path.
		HFEditWidget edtGrouping_Rename = (HFEditWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS);
		if (edtGrouping_Rename != null) {
			((EditText) edtGrouping_Rename.getObject()).clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText) edtGrouping_Rename.getObject()).getWindowToken(), 0);
		}

		return super.onClose();
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {

			switch (sender.getId()) {
			case WIDGET_ID_BTN_DELETE:
				if (edtGrouping_Rename != null) {
					// Clearing fires the text listener; `lastEditStr` is also reset so later
					// typing is diffed from empty.
					edtGrouping_Rename.setText("");
				}
				HFButtonWidget deleteBtn = (HFButtonWidget) CM_Mode_M15.this.findWidgetById(CM_Mode_M15.WIDGET_ID_BTN_DELETE);
				if (deleteBtn != null) {
					deleteBtn.setVisible(false);
				}
				lastEditStr = "";
				break;
			case WIDGET_ID_BTN_BACK:
				// Hides the keyboard before leaving, since `returnMode` does not go through this
				// screen's save path.
				missEdit();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SAVE:
				saveNameContent();
				break;
			}

		}

	}

	/**
	 * 保存名称
	 */
	private void saveNameContent() {
		// Non-empty text is saved according to `fromMode`; empty text only shows a prompt asking
		// for the kind of name this mode needs.
		HFEditWidget edtSearchKeyWords = (HFEditWidget) HMIModeUtils.findWidgetById(this, WIDGET_ID_EDT_KEYWORDS);
		if (edtSearchKeyWords != null) {
			if (edtSearchKeyWords.getText().toString() != null && !edtSearchKeyWords.getText().toString().equals("")) {
				// A duplicate group name shows a toast and keeps the screen open; otherwise the
				// group is created and, when `groupCount` is below 5, `addressName` goes into it.
				// E.g. `groupCount` 4 adds it, 5 creates the group only.
				if (fromMode.equals("M11")) {
					boolean isExsit = CldAddrFavorites.isExsitGroup(edtSearchKeyWords.getText().toString());
					CldLog.p("分组  isExsit = " + isExsit);
					if (isExsit) {
						Toast.makeText(getActivity(), "该分组名称已存在", Toast.LENGTH_SHORT).show();
					} else {
						CldAddrFavorites.createGroup(edtSearchKeyWords.getText().toString());
						if (groupCount < 5) {
							CldAddrFavorites.addToLastGroup(addressName);
						}
						missEdit();
						HFModesManager.returnMode();
					}
				} else if (fromMode.equals("M12")) {
					// Same duplicate check as M11, but renames the group at `groupIndex` instead
					// of creating one.
					boolean isExsit = CldAddrFavorites.isExsitGroup(edtSearchKeyWords.getText().toString());
					CldLog.p("分组  isExsit = " + isExsit);
					if (isExsit) {
						Toast.makeText(getActivity(), "该分组名称已存在", Toast.LENGTH_SHORT).show();
					} else {
						CldAddrFavorites.renameGroup(groupIndex, edtSearchKeyWords.getText().toString());
						missEdit();
						HFModesManager.returnMode();
					}
				} else if (fromMode.equals("M18")) {
					// Route names are checked against route favorites, not address groups.
					boolean isExsit = CldRouteFavorites.isRouteNameExist(edtSearchKeyWords.getText().toString());
					if (isExsit) {
						Toast.makeText(getActivity(), "该路线名称已存在", Toast.LENGTH_SHORT).show();
					} else {
						CldRouteFavorites.renameRoute(groupIndex, edtSearchKeyWords.getText().toString());
						missEdit();
						HFModesManager.returnMode();
					}
				} else if (fromMode.equals("A3")) {
					boolean isExsit = CldRouteFavorites.isRouteNameExist(edtSearchKeyWords.getText().toString());
					if (isExsit) {
						Toast.makeText(getActivity(), "该路线名称已存在", Toast.LENGTH_SHORT).show();
					} else {
						// A result of 0 shows "saved" and leaves, and -2 reports the favorite
						// limit and stays; any other value stays with no message.
						int result = CldRouteFavorites.addRoute(edtSearchKeyWords.getText().toString());
						if (result == 0) {
							Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
							missEdit();
							HFModesManager.returnMode();
						} else if (result == -2) {
							Toast.makeText(getActivity(), "已达最多收藏个数", Toast.LENGTH_SHORT).show();
						}
					}
				} else if ((fromMode.equals("M14") || fromMode.equals("M22") || fromMode.equals("B1") || fromMode.equals("B2") || fromMode.equals("S6"))
						&& edtSearchKeyWords.getText().toString() != null && edtSearchKeyWords.getText().toString().length() > 0) {
					String content = edtSearchKeyWords.getText().toString();
					// A rename (M14) to the unchanged name returns without saving or checking for
					// duplicates; the other modes add the point, under the name as given.
					if (fromMode.equals("M14") && oldName != null && oldName.equals(content)) {
						HFModesManager.returnMode();
					} else {
						// Both the rename and the add reject a name already used by another
						// address.
						boolean isExsit = CldAddrFavorites.isExsitAddressName(content);
						if (isExsit) {
							Toast.makeText(getActivity(), "该地点名称已存在", Toast.LENGTH_SHORT).show();
						} else {
							if (fromMode.equals("M14")) {
								CldAddrFavorites.renameAddress(oldName, content);
								missEdit();
								HFModesManager.returnMode();
							} else {
								// On success or failure the screen returns first, then sends 10052
								// (success) or 10053 (failure) to the mode that is now current.
								if (wPoint != null) {
									boolean isSuccedAdd = CldAddrFavorites.addPoiToDefaultGroup(wPoint, edtSearchKeyWords.getText().toString());
									if (isSuccedAdd) {
										Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
										HFModesManager.returnMode();
										HFModesManager.getCurrentMode().sendMessage(10052, Integer.valueOf(0));
									} else {
										HFModesManager.returnMode();
										HFModesManager.getCurrentMode().sendMessage(10053, Integer.valueOf(0));
									}
								}
							}

						}
					}
				}
			} else {
				String inforStr = "";
				if (fromMode != null && fromMode.length() > 0) {
					if (fromMode.equals("M11")) {
						inforStr = "请输入分组名称";
					} else if (fromMode.equals("M14") || fromMode.equals("M22") || fromMode.equals("B1") || fromMode.equals("B2") || fromMode.equals("S6")) {
						inforStr = "请输入地点名称";
					} else if (fromMode.equals("M12")) {
						inforStr = "请输入分组名称";
					} else if (fromMode.equals("M18") || fromMode.equals("A3")) {
						inforStr = "请输入路线名称";
					}
				}
				// Shown even when `fromMode` matches none of the listed modes.
				Toast.makeText(getActivity(), inforStr, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 输入非法字符管控
	 */
	protected class CMOnTextChangedListener implements HFEditWidget.HFOnTextChangedInterface {

		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {

			// Runs on every change, including the ones this class makes itself through `setText`;
			// each rewrite fires a nested call before the outer one finishes.
			String contentstr = sender.getText().toString();
			HFButtonWidget deleteBtn = (HFButtonWidget) HMIModeUtils.findWidgetById(CM_Mode_M15.this, WIDGET_ID_BTN_DELETE);
			if (contentstr != null) {
				int iLen = contentstr.length();
				if (iLen > 0) {
					// At maxCount (15) characters or more, lastEditStr becomes the trimmed text
					// cut to at most 14 characters. The widget is reset to it in the MESSAGE_MAX_ID
					// handler, which runs after this callback returns. The early return keeps
					// lastEditStr from being overwritten below.
					if (iLen >= maxCount) {
						String inforStr = "已达最大字数";
						// At 15 or more characters, `lastEditStr` becomes the trimmed text cut to
						// 14, and the `MESSAGE_MAX_ID` handler later resets the field to it; the
						// early return keeps `lastEditStr` from being overwritten below. When
						// `isFirstFlag` is set, the flag is flipped once instead of truncating.
						if (!isFirstFlag) {
							lastEditStr = contentstr.trim().substring(0, Math.min(14, contentstr.trim().length()));
							sendMessage(MESSAGE_MAX_ID, inforStr);
							return;
						} else {
							isFirstFlag = !isFirstFlag;
						}
					} else {
						String inforStr = "输入字符非法";
						isFirstFlag = false;
						// `isLegal` may itself rewrite the field to strip bad input; a toast
						// follows only when it returns false for text that differs from the last
						// accepted text.
						if (iLen > 0 && !contentstr.equals(lastEditStr) && !isLegal(contentstr, lastEditStr)) {
							sendMessage(MESSAGE_NOLEGAL_ID, inforStr);
						}

					}
				}
				// The delete button follows the trimmed text, and `lastEditStr` takes whatever the
				// field holds after any rewrite `isLegal` made.
				if (edtGrouping_Rename.getText().toString().trim() == null || edtGrouping_Rename.getText().toString().trim().length() <= 0) {
					deleteBtn.setVisible(false);
				} else {
					deleteBtn.setVisible(true);
				}
				lastEditStr = edtGrouping_Rename.getText().toString();
			}
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {

			switch (msg.what) {
			case MESSAGE_MAX_ID:
				// `setText` fires the text listener again, now with at most 14 characters, so it
				// takes the below-limit branch.
				edtGrouping_Rename.setText(lastEditStr);
				edtGrouping_Rename.setCursorPosition(lastEditStr.length());
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NOLEGAL_ID:
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	/**
	 * Compares the new text with the last accepted one, assuming the old text is a prefix when it
	 * grew. A trailing space is reverted and returns false. Growth by more than one character
	 * keeps only the legal characters of the appended part and returns true if any remain; e.g.
	 * last "ab", current "ab12" keeps "12" without a rewrite and returns true. Shrinking returns
	 * true, equal length returns false, and growth by one checks only the last character.
	 */
	public boolean isLegal(String currentStr, String lastStr) {
		boolean isLevel = false;
		char mChar = currentStr.charAt(currentStr.length() - 1);
		if (String.valueOf(mChar).equals(" ")) {
			if (edtGrouping_Rename != null) {
				edtGrouping_Rename.setText(lastStr);
				edtGrouping_Rename.setCursorPosition(lastStr.length());
			}
		} else {
			if (currentStr.length() - lastStr.length() > 1) {
				String newStr = currentStr.substring(lastStr.length());
				String newStr_ = "";
				char[] newChars = newStr.toCharArray();
				for (int i = 0; i < newChars.length; i++) {
					if (charIsLegal(newChars[i])) {
						newStr_ += newChars[i];
					}
				}
				// Rewrites only when some appended character was dropped, to avoid a needless
				// `setText` and the nested callback it fires.
				if (!newStr.equals(newStr_)) {
					if (edtGrouping_Rename != null) {
						edtGrouping_Rename.setText(lastStr + newStr_);
						edtGrouping_Rename.setCursorPosition((lastStr + newStr_).length());
					}
				}
				if (newStr_ != null && newStr_.length() > 0) {
					isLevel = true;
				}
				return isLevel;
			} else {
				if (currentStr.length() < lastStr.length()) {
					return true;
				} else if (currentStr.length() - lastStr.length() == 1) {
					// Only the final character is tested, so a character inserted mid-text is
					// judged by whatever ends the string.
					if (!charIsLegal(mChar)) {
						edtGrouping_Rename.setText(lastStr);
						edtGrouping_Rename.setCursorPosition(lastStr.length());
					} else {
						isLevel = true;
					}
				}
			}
		}
		return isLevel;
	}

	private boolean charIsLegal(char mChar) {
		// ASCII and full-width punctuation accepted in names, in addition to the letters and
		// digits below.
		String sign = "`~!@#$%^&*()-_=+[]{}\\|;':\",.<>/?。，；-“”+：（）、？！‘’·℃";
		boolean isChinese = HMIModeUtils.isChinese(String.valueOf(mChar));

		// Accepts ASCII digits and letters, characters `HMIModeUtils.isChinese` accepts, and
		// anything in `sign`; everything else fails, including the space, which `isLegal` also
		// reverts on its own.
		if (mChar >= '0' && mChar <= '9') {
			return true;
		} else if ((mChar >= 'a' && mChar <= 'z')) {
			return true;
		} else if (mChar >= 'A' && mChar <= 'Z') {
			return true;
		} else if (isChinese) {
			return true;
		} else if (sign.contains(String.valueOf(mChar))) {
			return true;
		}
		return false;
	}

}
