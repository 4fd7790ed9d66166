/*
 * Builds a feedback screen for truck height, width and weight limits. It is an expandable list of
 * 13 rows: a map-location picker, an address field, a description with a character counter,
 * images, three numeric fields, a truck-restriction checkbox and a contact field. onInit reads the
 * intent and the feedback manager first, then binds the list, whose adapter looks up row widgets
 * each time the list is refreshed. Map picks come back through OnPoiSelectedListner, which
 * refreshes the list on the main looper. Text listeners and the submit check share the address,
 * point and lock state, and submit sends the collected values to a CldFeedbackUtils call chosen by
 * parent type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CldModeY31
 * @Description:货车限高，限宽，限重页面
 */
public class CldModeY31 extends CldModeBaseE {
    private final String TAG = "CldModeE42";

    /**
     * Ids passed to bindControl and matched against item.getId() in HMIOnCtrlClickListener, so
     * they must stay distinct.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    
    /**
     * Row count returned by getGroupCount; getGroupData sets up only rows 0, 1, 3, 5, 7, 8, 9, 10
     * and 12 and returns the others unchanged.
     */
    private final int LISTNUM = 13;
    private TextView mTextAddress;//位置
    /**
     * Upper bound shown in the description counter, e.g. "12/300"; the counter is only rewritten
     * while the length stays within it.
     */
    private int mCount = 300;
    private HFLabelWidget mLabAddress, mLblNum, mLblMode;
    protected String mFeedbackKey;
    /**
     * Stays -1 when the intent is missing or has no type extra.
     */
    private int mFeedbackType=-1;
    private String mFeedbackId;
    /**
     * Chooses the branches throughout: "E23" and "E24" work on selected road segments, and every
     * other name works on a single map point.
     */
    private String modeName = "";
    /**
     * Address text put into the row 1 field on each list refresh; a picked point's debugInfo
     * overwrites it unless isLockAddr is set.
     */
    private String curAddr;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private EditText edit1;
    /**
     * Point returned by the map picker; outside E23/E24 the submit button needs it, and it raises
     * row 1 from height 1 to 100.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    private HFDynamicDrawable noCheckIcon;
    private HFDynamicDrawable checkIcon;
    private EditText edtText1;
    private EditText edtText3;
    private HMIListAdapter mAdapter;
    private HFImageListWidget hfimgWidget;
    private HFButtonWidget btnChoose1;
    /**
     * True once the user has typed an address that is non-empty and differs from the picked
     * point's debugInfo, so later picks keep the typed text.
     */
    private boolean isLockAddr;
    /**
     * Set by a row click in clickAndGetFocus so that the next focus gain shows the keyboard;
     * cleared once it has been shown.
     */
    private boolean getFocusFromOut;
    /**
     * Static, so shared by every instance: the last text the limit watcher saw, reused by the
     * focus-loss normalisation.
     */
    public static String textInput = "";
    /**
     * The numeric field that currently has focus; the shared mLimitWatcher always edits this
     * field.
     */
    EditText editText = null;
    private TextWatcher mLimitWatcher = null;
    /**
     * Maximum digits kept after the decimal point.
     */
    public static int PONTINT_LENGTH = 2;
    /**
     * Static maximum number of integer digits for the focused field: 1 for height and width, 2 for
     * weight.
     */
    public static int MAX_Cont = 2;
    private HFButtonWidget mbtnSubmit = null;
    private HFEditWidget mEditWidgetLink = null, mEditWidgetError = null, mEditWidgetText = null;
    private EditText mEditLink, mEditError, mEdtText;
    private String photoPath = null;

    /**
     * refreshList rebuilds the image row from this layer only when it is set.
     */
    private HFLayerWidget layerImgs;
    /**
     * Toggled by the checkbox in row 10; when true, submit puts "有货车限行|" in front of the
     * description.
     */
    private boolean isLimitTruck = false;

    @Override
    protected boolean onInit() {
        // The intent is read before the controls, so modeName and mFeedbackType are set before the
        // adapter builds any row.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * 获取传递参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
            modeName = intent.getStringExtra("tag_feedback_modename");
        }
        // The POI comes from the shared feedback manager, not the intent; submit reads it again.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        // For parent types 8 and 11 the current map is saved to a picture file and attached as the
        // first image; a failed shot adds nothing.
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parent_type == 8
                || parent_type == 11) {
            // 导航中，截地图
            String filePath = CldFeedbackImageUtils.getPicPath(getContext());
            boolean flag = CldFeedbackImageUtils.shotMapBitmap(filePath, getMapWidget());
            if (flag) {
                imgPath.add(filePath);
            }
        }
    }
    @Override
    protected boolean initControls() {
        // The list widget is found by its layout name; its bottom padding is scaled from 30, and
        // clipToPadding(false) lets the last rows scroll into the padded area.
        mList = (HFExpandableListWidget) findWidgetByName("ListError");
        mAdapter = new HMIListAdapter();
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
            mList.notifyDataChanged();
            ((ExpandableListView)mList.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
            ((ExpandableListView)mList.getObject()).setClipToPadding(false);
        }
        // The return button is bound to "btnLeft" and submit to "btnRefer"; both clicks go to
        // mListener.
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true, false);
        // Fetched after binding so checkSubmitStatus and onReEnter can enable or disable it; the
        // list rows have no hold on it.
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        
        return true;
    }
    /**
     * @Title: checkSubmitStatus 
     * @Description: 按钮状体
     * @param     
     */
    private void checkSubmitStatus() {
        // For E23/E24 submit is enabled when the manager holds at least one road. Otherwise it
        // needs address text, a picked point and description text. mEdtText and mEditError are
        // read directly, so rows 1 and 3 must already be bound when this runs.
        boolean mBtnState;
          
        if (modeName.equals("E23") || modeName.equals("E24")) {
        	List<CldHmiRDBean> list1 = CldFeedbackMgr.getInstance().getFeedBack_Road();
        	if (list1 != null && list1.size() > 0) {
        		mBtnState = true;
        	} else {
        		mBtnState = false;
        	}
        	
        } else { // 地图选点
        	if (mEdtText.length() > 0 && mReturnRPPoint != null && mEditError.length() > 0) {
        		mBtnState = true;
        	} else {
        		mBtnState = false;
        	}	
        }
    	 
        // The button and the prompt label change only when both are bound; E32 gets its own "not
        // passable" prompt text.
        if (mLabAddress != null && mbtnSubmit != null) {   
        	mbtnSubmit.setEnabled(mBtnState); 
            if (modeName.equals("E23") ||  modeName.equals("E24")) {
            	   mLabAddress.setText(mBtnState ? "已选择有错误的路段" : "请选择有错误的路段");
            } else {
            	if (modeName.equals("E32")) {
            		mLabAddress.setText(mBtnState ? "已选择新的位置" : "请选择不可通行的正确位置");
            	} else {
                	mLabAddress.setText(mBtnState ? "已选择新的位置" : "请选择正确的位置");	
                }
            }    
        }
    }

    /**
     * @Title: onReEnter
     * @Description: 地图返回
     * @param @return
     */
    @Override
    protected boolean onReEnter() {
        // Runs when the screen comes back from the map or road picker. For E23 or E24 the manager
        // is asked for the roads selected under type 256 or 257, and submit is enabled when that
        // list is non-empty.
        CldLog.p("onReEnter---");
        if (modeName.equals("E23") || modeName.equals("E24")) {
            int type = -1;
            if (modeName.equals("E23")) {
                type = 256;
            } else if (modeName.equals("E24")) {
                type = 257;
            }
            List<Integer> seleList = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(
                    type);
            boolean select = false;
            if (seleList != null && seleList.size() > 0) {
                select = true;
            }
            if (mLabAddress != null && mbtnSubmit != null) {
                mbtnSubmit.setEnabled(select);
                mLabAddress.setText(select ? "已选择有错误的路段" : "请选择有错误的路段");
            }
        }
        // Rebuilds every row, so row 1 picks up a new curAddr and height after a pick.
        mList.notifyDataChanged();
        return super.onReEnter();
    }


    /**
     * Clicking anywhere on the row focuses the field inside it and marks the focus as coming from
     * outside, so MyFocusChangeListener opens the keyboard.
     */
    public void clickAndGetFocus(HFLayerWidget group ,final EditText et){
        group.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View arg0) {
            	getFocusFromOut = true;
            	et.requestFocus();
            	et.setFocusable(true); 
            	et.requestFocusFromTouch(); 
            }
        });
    }

    /**
     * One instance per numeric field. Each focus change picks editText and MAX_Cont from the
     * field's tag and moves the shared watcher onto it. On focus loss it also reformats the value
     * to two decimals.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View view,final boolean hasFocus) {
			// The keyboard is shown only when focus came from a row click; the flag is cleared at
			// once, so the next plain focus gain does not show it.
			if (hasFocus && getFocusFromOut) {
				// 获取焦点时，弹出键盘
				CldFeedbackUtils.adjustSoftInputMode(getActivity());
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
				getFocusFromOut = false;
			}
            CldLog.v("==MyFocusChangeListener==" + view.getTag());

            // Tags are set in getGroupData rows 7, 8 and 9; height and width allow one integer
            // digit, weight allows two.
            if(view.getTag().equals("height")){
                editText = edtText1;
                MAX_Cont = 1;
            }else if(view.getTag().equals("width")){
                editText = edit1;
                MAX_Cont = 1;
            }else if(view.getTag().equals("weight")){
                editText = edtText3;
                MAX_Cont = 2;
            }

            // IME_NULL is the action sent for the Enter key; the keyboard is hidden and the event
            // consumed, and other actions pass through.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL) {
                        // 执行隐藏键盘
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        return true;
                    }
                    return false;
                }
            });

            // A single watcher is created lazily and shared by all three fields; it always acts on
            // whichever field is held in editText.
            if (mLimitWatcher == null) {
            mLimitWatcher = new TextWatcher() {
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    CldLog.v("==onTextChanged:" + arg0.toString() + "start=" + arg1
                            + "----before=" + arg2 + "*****count=" + arg3);

                }

                public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
                    CldLog.v("==beforeTextChanged:" + arg0.toString() + "start=" + start
                            + "----count=" + count);

                }

                // Trims input to the digit limits. Example for weight: "12.345" has the point at
                // index 2 and 3 decimals, so it becomes subSequence(0, 5) = "12.34". Each setText
                // runs this watcher again on the new text, which then passes unchanged.
                public void afterTextChanged(Editable arg0) {

                    CldLog.v("==onTextChanged:arg0=" + arg0.toString());

                    editText.setTextColor(Color.BLACK); // 修改字体颜色

					// MAX_Cont is static and shared, so it is set again here for the weight field.
					if (editText.getTag().equals("weight")) {
                        MAX_Cont = 2;
                    }

                    textInput = arg0.toString();
                    int pontintIndex = textInput.indexOf(".");

                    if (textInput.contains(".")) {
                        int subLength = textInput.length() - 1 - pontintIndex; // 小数点后输入个数

                        if (subLength > PONTINT_LENGTH) {
                            textInput = (String) textInput.subSequence(0, pontintIndex + 3); // 设置为2位数
                            editText.setText(textInput);
                        }
                        // Too many integer digits before the point drops leading characters; for
                        // height, "12.5" (point at index 2) becomes "2.5".
                        if (pontintIndex > MAX_Cont) { // 整数部分输入个数
                            textInput = (String) textInput.subSequence(pontintIndex - 2,
                                    textInput.length()); // 替换最后一位数
                            textInput = (String) textInput.subSequence(1, textInput.length()); 
                            editText.setText(textInput);
                        }
                    } else {
                        // Without a point the text is cut to MAX_Cont characters: "123" becomes
                        // "12" for weight and "1" for height.
                        if (textInput.length() > MAX_Cont) {
                            textInput = (String) textInput.subSequence(0, MAX_Cont);
                            editText.setText(textInput);
                        }
                    }
                    // The cursor is moved to the end after any rewrite, so typing continues after
                    // the last digit.
                    editText.setSelection(textInput.length());
                }
            };
            }
            // Removing before adding stops the same watcher from being added twice to one field
            // after repeated focus changes.
            editText.removeTextChangedListener(mLimitWatcher);
            editText.addTextChangedListener(mLimitWatcher);

            // On focus loss, one leading zero is dropped and the value is padded to two decimals.
            // Examples: "05" becomes "5" and then "5.00"; "0" gives "0.00"; "012.5" gives "12.50";
            // "3." gives "3.00"; ".5" gives "0.50". The work is done on textInput, the last text
            // the watcher saw.
            if (!hasFocus) {

                CldInputMethodHelper.hideSoftInput(getActivity()); // 隐藏键盘

                String start = "";
                if (textInput.length() > 0) {
                    start = textInput.substring(0, 1);
                }
                if (textInput.contains(".")) {
                    // A zero is dropped before a point only when the point is past index 1, so
                    // "0.5" keeps its zero.
                    if (textInput.indexOf(".") > 1 && start.equals("0")) {
                        textInput = textInput.substring(1);
                        editText.setText(textInput);
                    }
                } else {
                    if (start.equals("0")) {
                        if (textInput.equals("0")) {
                             editText.setText(textInput);
                        } else {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }
                }

                if (textInput.contains(".")) {
                    int textLength = textInput.length();
                    int index = textInput.indexOf(".");

                    if (textInput.startsWith(".")) {
                        textInput = "0" + textInput;
                    }

                    // textLength and index are taken before a "0" may be put in front, so for ".5"
                    // the count is 2 - 0 = 2 and one "0" is added.
                    int pointIndex = textLength - index;
                    if (pointIndex == 1) {
                        editText.setText(textInput + "00");
                    } else if (pointIndex == 2) {
                        editText.setText(textInput + "0");
                    }
                } else {
                    if (!textInput.equals("")) {
                        editText.setText(textInput + ".00");
                    }
                }
            }
        }
    }

    /**
     * 列表row点击事件
     * 
     */
    private class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget hfWidget, HFLayerWidget hfLayer,
                int groupPosition) {
            // Only the first row, the location label, opens the picker; other rows ignore group
            // clicks.
            if (groupPosition == 0) {
                choosePointMap();
            }
        }
    }

    /**
     * @Title: choosePointMap
     * @Description: 选择地图选点
     * @param
     */
    private void choosePointMap() {
        // The keyboard is hidden first. E23/E24 open CldModeE15 with road type 256 or 257, and the
        // result is read in onReEnter. Other modes open the map picker, whose result arrives in
        // OnPoiSelectedListner.
        CldInputMethodHelper.hideSoftInput(getActivity());
        if (modeName.equals("E23")
                || modeName.equals("E24")) {
            Intent intent = new Intent();
            int type = -1;
            if (modeName.equals("E23")) {
                type = 256;
            } else if (modeName.equals("E24")) {
                type = 257;
            }
            intent.putExtra("select_road_type", type);
            HFModesManager.addMode(intent, CldModeE15.class);
        } else {
            CldLog.i("CldModeE42---mFeedbackType" + mFeedbackType);
            if (modeName.equals("E21")
                    || modeName.equals("E101")) {
                CldSearchSpec.CldPoiInfo rrpPoint = null;

                List<CldHmiRDBean> list = CldFeedbackMgr.getInstance().getFeedBack_Road();
                int size = 0;
                if (list == null) {
                    size = 0;
                } else {
                    size = list.size();
                }
                // For E21 and E101 the most recent road in the manager, at index size - 1, is
                // turned into a POI and passed to the picker; an empty or null list passes null.
                if (size > 0) {
                    CldHmiRDBean bean = list.get(size - 1);
                    CldLog.i("CldModeE42---地图选点位置对象-" + bean.getItemContent());
                    rrpPoint = CldFeedbackMgr.getInstance().HPWPoint2PoiSpec(bean);
                }
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, rrpPoint, false,
                        new OnPoiSelectedListner());
            } else {
                // Other modes pass the POI read from the manager in getIntentData or on the last
                // submit.
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                        new OnPoiSelectedListner());
            }
        }
    }
    
    /**
     * Each click flips isLimitTruck and puts the matching icon in all four state drawables, so the
     * image shows the state whatever its pressed or focused state.
     */
    private class HFImgWidOnWidgetClickInterface implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget item) {
        	if (isLimitTruck) {
        		isLimitTruck = false;
        		hfimgWidget.resetStateListDrawable(noCheckIcon, noCheckIcon,
        				noCheckIcon, noCheckIcon);
        	} else {
        		isLimitTruck = true;
        		hfimgWidget.resetStateListDrawable(checkIcon, checkIcon,
        				checkIcon, checkIcon);
        	}
        }
    }

    /**
     * @ClassName: HMIListAdapter
     * @Description: List适配器
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        public int getGroupCount() {
            return LISTNUM;
        }

        public int getChildCount(int groupPosition) {
            return 0;
        }

        /**
         * Runs for every row on each notifyDataChanged, so widget fields are looked up again and
         * point to the current views. FOCUS_AFTER_DESCENDANTS lets edit fields inside a row take
         * focus before the row itself.
         */
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget hfGroupLayer = (HFLayerWidget) convertView;
            hfGroupLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
            case 0:
            	mLabAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(hfGroupLayer,
                        "lblChoose");
            	if (mLabAddress != null) { 
            		mTextAddress = (TextView) mLabAddress.getObject();
            	}
                // Sets the prompt for modes that choose a segment or an unpassable place; other
                // modes keep the layout's text until checkSubmitStatus runs.
                if (modeName.equals("E23") || modeName.equals("E24")) {
                	mLabAddress.setText("请选择有错误的路段");
                }
                
                if (modeName.equals("E32")) {
                	mLabAddress.setText("请选择不可通行的具体位置");
                }
                
                if (modeName.equals("E25")) {
                	mLabAddress.setText("请选择不可通行的具体位置");
                }

                break;
            case 1:
            	//空间每一项隔开的view
                CldFeedbackUtils.addEmptyView(hfGroupLayer, getContext());
                // Row 1 holds the multi-line address field, refilled from curAddr on each rebuild;
                // its changes reach MyOnTextChangeListener through checkValid_RealTime.
                mEditWidgetText = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtText_ML");
                if (mEditWidgetText != null) {
                    mEdtText = (EditText) mEditWidgetText.getObject();
                    mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (mEdtText != null) {
                        mEdtText.setSingleLine(false);
                        mEdtText.setText(curAddr);
                        String text = mEdtText.getText().toString();
                        CldLog.p("curAddr---" + curAddr + "/ntext--" + text);
                    }
                    CldFeedbackUtils.checkValid_RealTime(1, mEdtText,
                            new MyOnTextChangeListener());
                }
                // The row height stays at 1 until a map point has been picked, then becomes 100.
                int h = 1;
                if (mReturnRPPoint != null) {
                    h = 100;
                }
                // 设置listView高度
                
                CldFeedbackUtils.setListLayerHeight(h, hfGroupLayer);
                break;
            case 3:
                // Row 3 holds the description. Hints are set only for parent type 9, and only for
                // E24, E23 or E21.
                mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtEditor_ML");
                if (mEditWidgetError != null) {
                    mEditError = (EditText) mEditWidgetError.getObject();
                    mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
                    if (mEditError != null) {
                        mEditError.setSingleLine(false);
                        CldFeedbackUtils.checkValid_RealTime(5,
                                mEditError, new MyOnTextChangeListener());
                        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        if (parent_type == 9) {
                            if (modeName.equals("E24")) {
                                mEditError.setHint("导航路径中语音播报存在错误");
                            } else if (modeName.equals("E23")) {
                                mEditError.setHint("导航路径中电子眼提醒存在错误");
                            } else if (modeName.equals("E21")) {
                                String hint = CldNaviUtil
                                        .getString(R.string.feedback_error_hint);
                                mEditError.setHint(hint);
                            }
                        }

                    }
                }
                // The counter label is bound once, then kept up to date by MyOnTextChangeListener;
                // a 12-character description starts it at "12/300".
                if (mLblNum == null) {
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(hfGroupLayer,
                            "lblPages");
                    if (mLblNum != null && mEditError != null) {
                        int num = mEditError.getText().toString().length();
                        mLblNum.setText(num + "/" + mCount);
                    }
                }
                break;
            case 5:
                // Row 5 shows the image picker with the shared multi-image tip.
                String strMultiTip = getString(R.string.feedback_image_tips_other);
                setupImageItem(hfGroupLayer, mListener, strMultiTip);
                break;
            case 7:
            	CldFeedbackUtils.addEmptyView(hfGroupLayer, getContext());
            	// Rows 7, 8 and 9 are decimal numeric fields whose tags choose their digit limits
            	// in MyFocusChangeListener.
            	HFEditWidget edtWidget1 = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtText1");
            	if (edtWidget1 != null) {
                    edtText1 = (EditText) edtWidget1.getObject();
                    edtText1.setTag("height");
                    edtText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edtText1.setOnFocusChangeListener(new MyFocusChangeListener());   
                }
            	clickAndGetFocus(hfGroupLayer,edtText1);
            	break;
            case 8:    
                HFEditWidget edtText = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtText2");
                if (edtText != null) {
                    edit1 = (EditText) edtText.getObject();
                    edit1.setTag("width");
                    edit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edit1.setOnFocusChangeListener(new MyFocusChangeListener()); 
                }
                clickAndGetFocus(hfGroupLayer,edit1);
                break;
            case 9:
            	HFEditWidget edtText2 = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtText3");
            	if (edtText2 != null) {
                    edtText3 = (EditText) edtText2.getObject();
                    edtText3.setTag("weight");
                    edtText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edtText3.setOnFocusChangeListener(new MyFocusChangeListener()); 
                }
                clickAndGetFocus(hfGroupLayer,edtText3);
            	break;
        	case 10:
                // Row 10 is the truck-restriction checkbox: the button takes the clicks and the
                // image list shows the state.
                btnChoose1 = (HFButtonWidget) CldModeUtils.findWidgetByName(hfGroupLayer,
                        "btnChoose1");
                hfimgWidget = (HFImageListWidget) CldModeUtils.findWidgetByName(hfGroupLayer,
                        "imgChoose1");
                // Two drawables are built for the same image widget;
                // HFImgWidOnWidgetClickInterface swaps between them.
                noCheckIcon= new HFDynamicDrawable(hfimgWidget, 42820, false, null);
                checkIcon = new HFDynamicDrawable(hfimgWidget, 42821, false, null);
                btnChoose1.setOnClickListener(new HFImgWidOnWidgetClickInterface());
            	break;
            case 12:
            	CldFeedbackUtils.addEmptyView(hfGroupLayer, getContext());
                // Row 12 holds the contact field, checked again at submit by
                // checkValid_Feedback_LinkInfo.
                mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(hfGroupLayer, "edtNumber");
                if (mEditWidgetLink != null) {
                    mEditLink = (EditText) mEditWidgetLink.getObject();
                    mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);

                    CldFeedbackUtils.checkValid_RealTime(3,mEditLink, new MyOnTextChangeListener());
                }
                break;
            }
            return convertView;
        }

        public View getChildData(int groupPosition, int childPosition,
                View convertView) {
            // Rows have no children, since getChildCount always returns 0.
            return null;
        }
    }
    
    /**
     * 添加选择新位置
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        /**
         * A null result leaves all state unchanged. Otherwise the point is stored, and its
         * non-empty debugInfo becomes the address unless the user locked a typed one.
         */
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiSpec) {
            if (poiSpec == null) {
                return;
            }
            mReturnRPPoint = poiSpec;
            if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
            	if (!isLockAddr) { 
            		curAddr = mReturnRPPoint.debugInfo;
            	}
            }

            CldLog.p("curAddr---" + curAddr);
            // The list refresh and submit check are posted to the main looper, so the widget
            // updates run on the UI thread whatever thread called back.
            Handler m = new Handler(Looper.getMainLooper());
            m.post(new Runnable() {
                @Override
                public void run() {
                    if (mList != null) {
                        mList.notifyDataChanged();
                        checkSubmitStatus();
                    }
                }
            });
        }
    }
    
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText edit) {
            // Ignores changes once the mode is no longer added, so widgets of a closed screen are
            // not touched.
            if (!isAdded()) {
                return;
            }
            // The description updates the counter while its length is at most mCount, e.g. 45
            // characters shows "45/300".
            if (edit == mEditError) {
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText(0 + "/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount) {
                    if (mLblNum != null) {
                        String strNum = mLblNum.getText().toString();
                        int curNum = strNum.length();
                        mLblNum.setText(curNum + "/" + mCount);

                    }
                }
            } else if (mEdtText != null && edit == mEdtText) {
                curAddr = mEdtText.getText().toString();
                isLockAddr = (mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) 
                		&& !curAddr.equals(mReturnRPPoint.debugInfo));
            }
            // Every accepted change re-checks whether submit can be enabled.
            checkSubmitStatus();
        }

        @Override
        public boolean isInputValid(EditText edit, String input) {
            // Emoji are refused in every watched field except the description.
            boolean isEmoji = CldFeedbackUtils.hasEmojiCharacter(input);
            return (edit == mEditError) ? true : !isEmoji;
        }
    }
    
    /**
     * @ClassName: HMIOnCtrlClickListener
     * @Description: 控件点击事件监听类；
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget item) {
            switch (item.getId()) {
            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;

            case WIDGET_ID_BTN_SUBMIT:
                // The keyboard is hidden, then the three limit fields are parsed; a field that was
                // never bound is parsed from an empty string.
                CldInputMethodHelper.hideSoftInput(getActivity());
                //货车限高
                float limitHeight =  CldNumber.parseFloat(edtText1 == null ? "" : edtText1.getText().toString());
                // 货车限宽
                float limitWidth = CldNumber.parseFloat(edit1 == null ? "" : edit1.getText().toString());
                // 货车限重
                float limitWeight = CldNumber.parseFloat(edtText3 == null ? "" : edtText3.getText().toString());

                String editLink = mEditLink == null ? "" : mEditLink.getText().toString();
                String editError = mEditError == null ? "" : mEditError.getText().toString();
                

                // The checkbox state travels inside the description text as a "|"-separated
                // prefix.
                if (isLimitTruck) {
                	editError = "有货车限行" +"|" + editError;
                }
                
        		// 反馈Id
        		String feedbackKey = mFeedbackKey;

        		// 经纬度
        		HPDefine.HPWPoint RoadPoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
        		
        		String editRoadAdress = mEdtText == null ? "" : mEdtText.getText().toString(); // 位置信息
        		// poi uid
                mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
                String poiuid = mPoiSpec == null ? "" : mPoiSpec.uid;
        		
        		HPDefine.HPWPoint pointDest = null;
                
                if (mPoiSpec != null) {
                	pointDest = new HPDefine.HPWPoint();
                	pointDest.x = mPoiSpec.getX();
                	pointDest.y = mPoiSpec.getY();
                }
                
        		boolean isNotNullAdress = !TextUtils.isEmpty(editRoadAdress);
        		
                // Outside E23/E24 an empty address shows a toast and blocks submit through
                // isNotNullAdress; road modes skip this check.
                if (!modeName.equals("E23") && !modeName.equals("E24")) {
                	if (TextUtils.isEmpty(editRoadAdress)) {
                		CldModeUtils.showToast("位置名称不能为空");
                	}
        		}  else {
        			isNotNullAdress = true; // 路段不用判断
        		}   
                
        		// 联系方式判断
        		boolean isValidEdit = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
        		
        		// Submit goes ahead only when the address check and the contact check both pass.
        		if (isNotNullAdress && isValidEdit) {
        			// 获取上报类型 --父类型
        			int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        			CldLog.p("parent_type---" + parent_type);
        			if (parent_type == 8) { 
        				CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, editError, editLink, feedbackKey, RoadPoint, imgPath, limitHeight, limitWidth, limitWeight);
        			} else if (parent_type == 4) { 
        				String poiName = mPoiSpec != null ? mPoiSpec.name : "";
        				CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, editError, null, editLink, poiName, poiuid, editRoadAdress,  "", RoadPoint, pointDest, imgPath, limitHeight, limitWidth, limitWeight);
        			} else if (parent_type == 9) { 
                        // Type 9 sends every road id by default; E23/E24 send only the ids
                        // selected under type 256 or 257.
                        List<String> Roadids = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
                        if (modeName.equals("E23")
                                || modeName.equals("E24")) {
                            int type = -1;
                            if (modeName.equals("E23")) {
                                type = 256;
                            } else if (modeName.equals("E24")) {
                                type = 257;
                            }
                            Roadids = CldFeedbackMgr.getInstance().getFeedBack_SelectRoadid(type);
                        }
                        List<String> fbkeys = new ArrayList<String>();
                        fbkeys.add(mFeedbackKey);
        				CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, editError, editLink, feedbackKey, Roadids, RoadPoint, imgPath, limitHeight, limitWidth, limitWeight);
        			} else if (parent_type == 11) {
        				CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, editError, editLink, feedbackKey, RoadPoint, imgPath);
        			}    else if (parent_type == 7) { 
        				CldSearchSpec.CldPoiInfo poiinfonow = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        				String updateid = "";
        				if (poiinfonow != null) {
        					updateid = poiinfonow.uid;
        				}
        				CldFeedbackUtils.submitFeedback_RoadDetails(mFeedbackType, editError, editLink, feedbackKey, updateid, pointDest, imgPath, limitHeight, limitWidth, limitWeight);
        			}
        		}
                break;

            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                choosePointMap();
                break;
            }
            // Runs after the switch for every click, including ids the switch does not handle.
            onCtrlClick(item);
        }
    }
    

    @Override
    protected boolean refreshList() { // 列表刷新
        if (layerImgs != null) {
            String strMultiTip = getString(R.string.feedback_image_tips_other);
            setupImageItem(layerImgs, mListener, strMultiTip);
            return true;
        }
        return false;
    }

    @Override
    protected String getModeName() {
        // Name of the layout this mode loads.
        return "Y31.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

}
