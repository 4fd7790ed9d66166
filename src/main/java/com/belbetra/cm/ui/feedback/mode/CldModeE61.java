/*
 * Builds a feedback form for correcting a point's details, laid out as one expandable list whose
 * rows are bound by position: a map-pick row, an address edit row, a toggle that expands the lines
 * passing the point into selectable rows, a photo row, a description row and a contact row. onInit
 * reads the feedback key and type from the intent and the POI from CldFeedbackMgr, binds the title
 * and buttons, then builds the list. Text watchers, the map-selection callback and list clicks all
 * write shared fields (address name, picked point, line flags) and then call checkSubmitStatus to
 * decide whether submit is enabled. Submit validates the address and contact text and sends the
 * collected data only when the parent feedback type is 5.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * mList, the photo button arrays, bitmaps, imgPath, the photo widget ids and onCtrlClick are not
 * declared here, so they come from CldModeBaseE.
 */
public class CldModeE61 extends CldModeBaseE
{
    private final String    TAG                       = "CldModeE61";
    private final int       WIDGET_ID_BTN_RETURN      = 1;  // 返回
    private final int       WIDGET_ID_BTN_SUBMIT      = 2;  //  提交
    private final int       WIDGET_ID_BTN_THROUGH     = 3;  //  经过路线 拓展收缩
    private final int       WIDGET_ID_BTN_CHOOSEPOINTONMAP=4;//地图选点
    
    /**
     * With no lines expanded the list shows LISTNUM - 1 = 10 rows; expanding adds one row per bus
     * line.
     */
    private final int       LISTNUM=11;                   //收起状态时list长度
    private final int       HEADNUM=4;                    //list头部item个数
    private final int       TAILNUM=6;                    //list尾部item个数
    
    private HFLabelWidget                 lbtitle;
    private HFButtonWidget                mbtnSubmit      = null;   // 提交按钮
    
    private HFEditWidget                  mEditWidgetLink = null;
    private EditText                      mEditLink       = null; 
    private HFEditWidget                  mEditWidgetError= null;   
    
    private HFEditWidget                  mEditWidgetText = null; 
    private EditText                      mEdtText        = null; //模糊地址的搜索框
    
    private EditText                      mEditError      = null;
    /**
     * Maximum description length, shown as "typed/300" in mLblNum and checked in isInputValid.
     */
    private int                           mCount          = 300;
    private HFLabelWidget                 mLblNum         = null;
    private HFLabelWidget                 mLblCorrect;
    private CldPoiInfo                    mPoiSpec;

    /**
     * Stays "" or becomes null if the intent lacks the extra; submitted as the name when no new
     * address name exists.
     */
    private String                        mFeedbackKey    = "";
    private int                           mFeedbackType   = -1;
    
    private String                        mNumContent;
    private String                        mDesContent;
    /**
     * Point returned by map selection; submit stays disabled and the address row stays hidden
     * while it is null.
     */
    private CldPoiInfo                  mReturnRPPoint; 
    private String                        mNewAdressName;
    /**
     * Set when the typed address differs from the picked point's debugInfo, so later map picks
     * keep the typed name instead of overwriting it.
     */
    private boolean                       isLockAddr;
    private HMIOnCtrlClickListener        mListener       = new HMIOnCtrlClickListener();
    /**
     * buslines and linesFlag are parallel: linesFlag.get(i) says whether buslines.get(i) is
     * selected, so both must keep the same size.
     */
    private List<String>                  buslines        = new ArrayList<String>();
    private List<Boolean>                 linesFlag       = new ArrayList<Boolean>();
    /**
     * Whether the route rows are currently inserted into the list; read by the adapter and the
     * group click listener.
     */
    private boolean                       isExpandLine;
    private HMIListAdapter                mListAdapter    = null;

    @Override
    protected boolean onInit() {
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when an
        // editor gains focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Order matters: initListDatas needs mPoiSpec from getIntentData and mList from
        // initControls, otherwise upDateList returns without building anything.
        getIntentData();
        initControls();
        initListDatas();
        return super.onInit();
    } 
    
    @Override
    protected boolean initLayers() {
        return false;
    }
    
    @Override
    protected String getModeName() {
        return "E61.lay";
    }
    
    private void getIntentData(){
        Intent intent = getIntent();
        if(null != intent){
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
        }
        // mPoiSpec may be null; later code substitutes "" or skips the station point in that case.
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
    }
    
    @Override
    protected boolean initControls() {
        lbtitle = getLabel("lblTitle");//标题文字
        mListener = new HMIOnCtrlClickListener();
        mList = (HFExpandableListWidget) findWidgetByName("lstErro");
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);//暂时按钮灰色
        // Submit starts disabled and is only enabled later by checkSubmitStatus.
        mbtnSubmit.setEnabled(false);
        return true;
    }
    
    private void initListDatas(){
        String[] buslineNames = CldPoiSearchUtil.getPassBuslines(mPoiSpec);
        // A null line array is treated as zero lines, leaving both lists empty.
        int buslineCount = buslineNames == null ? 0 : buslineNames.length;
        CldLog.p("PassBuslines---" + buslineCount);
        buslines.clear();
        linesFlag.clear();
        for (int i = 0; i < buslineCount; i++) {
            buslines.add(buslineNames[i]);
            // Every line starts unselected, so type-5 feedback cannot be submitted until one is
            // ticked.
            linesFlag.add(i, false);
        }
        // The list is first built collapsed.
        upDateList(false);
    }
    
    private List<String> getBuslinename() {
        List<String> newLines = new ArrayList<String>();
        int count = buslines == null ? 0 : buslines.size();
        for (int i = 0; i < count; i++) {
            // Indexes linesFlag with the buslines count, relying on the two lists having equal
            // size.
            if (linesFlag.get(i)) {
                    newLines.add(buslines.get(i));
            }
        }
        return newLines;
    }
    
    /**
     * Rebuilds the position-to-layout mapping and refreshes the list; the layout set has LISTNUM
     * entries and layout 4 is the route row template.
     */
    private void upDateList(boolean isExpand){
        if (mList == null) {
            return;
        }
        isExpandLine = isExpand;
        // Collapsed, lineCount is 0 so no route rows exist regardless of how many lines the POI
        // has.
        int lineCount = isExpand ? ((buslines == null) ? 0 : buslines.size()) : 0;
        int count = LISTNUM + lineCount - 1;
        // Example collapsed: count = 10, positions 0-3 map to layouts 0-3 and 4-9 map to layouts
        // 5-10, skipping the route layout.
        int[] groupIndexs = new int[count];
        for (int i = 0; i < HEADNUM; i++) {
            groupIndexs[i] = i;
        }
        //展开时所有路线项都映射到同一个布局
        for(int i = HEADNUM; i < HEADNUM + lineCount; i++){
            groupIndexs[i] = HEADNUM;
        }
        for(int i = HEADNUM + lineCount; i < count; i++){
            // Example with 3 lines expanded: count = 13, positions 4-6 use layout 4 and positions
            // 7-12 map to 7-3+1 = 5 through 10.
            groupIndexs[i] = i - lineCount + 1;
        }
        mList.setGroupIndexsMapping(groupIndexs);
        // The adapter is created and attached only once; later calls just refresh the existing
        // list.
        if (mListAdapter == null) {
            mListAdapter = new HMIListAdapter();
            mList.setAdapter(mListAdapter);
        }
        mList.notifyDataChanged();
        // A fresh group click listener is set on every rebuild.
        mList.setOnGroupClickListener(new HMIListGroupClickListener());
        mList.setVisible(true);
        // Re-evaluated after every rebuild because toggling a line can change whether type-5
        // feedback is valid.
        checkSubmitStatus();
    }
    
    private void checkSubmitStatus() {
    	boolean isValid = true;
    	//途径路线是否 有选择
    	int type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
    	// Only for parent type 5 is at least one selected line required; other types skip this
    	// check.
    	if( type == 5) {
    		List<String> newbuslines = getBuslinename();
    		if(newbuslines == null ? false : newbuslines.size() > 0){
    			isValid = true;
    		} else {
    			isValid = false;
    		}
    	}
		// Until the address row has been bound mEdtText is null and the button keeps its current
		// state.
		if (mEdtText != null) {
			// All three must hold: address text typed, a point picked on the map, and the line
			// check passed.
			if ((mEdtText.length() > 0) && (mReturnRPPoint != null) && isValid) {
				mbtnSubmit.setEnabled(true);
			} else {
				mbtnSubmit.setEnabled(false);
			}
		}
		if (mLblCorrect != null) {
			CldLog.p("CldModeE61---mLblCorrect--"+mNewAdressName);
			mLblCorrect.setText(TextUtils.isEmpty(mNewAdressName) ? "请选择正确的位置" : "已选择新的位置");
		}
	}
    
    private void setLinkInfoLayer(HFLayerWidget childlayer) {
        if (childlayer == null) {
            return;
        }
        mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(childlayer, "edtNumber");
        if (mEditWidgetLink != null) {
            mEditLink = (EditText) mEditWidgetLink.getObject();
            // CldFeedbackUtils validates this field with rule 3 on every change, and
            // MyOnTextChangeListener stores the text in mNumContent.
            mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
            CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
        }
        // Restores the previously typed contact text when the row view is rebound during list
        // refreshes.
        mEditWidgetLink.setText(mNumContent);
    }
    
    //选点地图
    private void setCorrectLayer(HFLayerWidget childlayer) {
        if (childlayer == null) {
            return;
        }
        mLblCorrect =(HFLabelWidget) CldModeUtils.findWidgetByName(childlayer,"lblCorrect");
        if(mLblCorrect !=null){
        	CldLog.p("CldModeE61---mLblCorrect--"+mNewAdressName);
        	mLblCorrect.setText(TextUtils.isEmpty(mNewAdressName) ? "请选择正确的位置" : "已选择新的位置");
        }
        // The image in this row shares the map-pick widget id, so tapping it opens map selection
        // like tapping row 0.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, childlayer, "imgAn", mListener);//选点地图
    }
    //模糊地址
    private void setToLineLayer(HFLayerWidget childlayer) {
        if (childlayer == null) {
            return;
        }
        mEditWidgetText= (HFEditWidget) CldModeUtils.findWidgetByName(childlayer, "edtText");
        if (mEditWidgetText != null) {
            mEdtText = (EditText) mEditWidgetText.getObject();
            mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
            if (null != mEdtText) {
                CldLog.p("updateDataStatus-----curName--"+mNewAdressName );
                mEdtText.setSingleLine(false);
                // Puts back the current address name, whether typed or taken from a map pick, each
                // time the row is rebound.
                mEdtText.setText(mNewAdressName);
            }
            CldFeedbackUtils.checkValid_RealTime(1, mEdtText, new MyOnTextChangeListener());
        }
        // The address row is shown only after a point has been picked on the map.
        CldFeedbackUtils.setListLayerVisible(mReturnRPPoint!=null, childlayer);
    }

    private void setPassLayer(HFLayerWidget childlayer) {
        if (childlayer == null) {
            return;
        }
        // Both labels use the same widget id, so tapping either one toggles the route rows.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_THROUGH, childlayer, "lblInevitable", mListener);//必经路线
        CldModeUtils.initLayControl(WIDGET_ID_BTN_THROUGH, childlayer, "lblPass", mListener);//非必经路线
    }

    /**
     * index is the position in buslines; out-of-range indexes leave the row's widgets untouched.
     */
    private void setChooseLayer(HFLayerWidget childlayer, int index) {
        if (childlayer == null) {
            return;
        }
        //选择经过路线时，去除其他edit的焦点
        if (mEditError != null) {
            mEditError.clearFocus();
        }
        if (mEdtText != null) {
            mEdtText.clearFocus();
        }
        if (mEditLink != null) {
        	mEditLink.clearFocus();
        }
        if (lbtitle != null) {
            ((TextView) lbtitle.getObject()).requestFocus();
        }
        if (mList != null) {
            mList.notifyDataChanged();
        }
        HFLabelWidget lblPoint = (HFLabelWidget) CldModeUtils.findWidgetByName(childlayer, "lblChoose");
        HFImageWidget imageView = (HFImageWidget) CldModeUtils.findWidgetByName(childlayer, "imgChoose");
        HFImageWidget ImgLine = (HFImageWidget) CldModeUtils.findWidgetByName(childlayer, "imgMiddleLine");
        int count = buslines == null ? 0 : buslines.size();
        // Guards both the label text and the linesFlag lookup against indexes outside the line
        // list.
        if(-1 < index && index < count){
            if (lblPoint != null) {
            lblPoint.setText(buslines.get(index));//路线名称
            }
            //选中/未选中图标
            CldModeUtils.setWidgetDrawable(imageView, 
                    linesFlag.get(index) ? 42821 : 42820);
            if(index == count-1){//是最后一个就不显示最后一个虚线
            	CldModeUtils.setWidgetVisible(false, ImgLine);
            } else {//否则显示
            	CldModeUtils.setWidgetVisible(true, ImgLine);
            }
        }
    }
    //文字描述
    private void setErrorDescribleLayer(HFLayerWidget childlayer) {

        // Binds the description editor; mDesContent puts the typed text back when the row is
        // rebound.
        mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(childlayer, "edtEditor_ML");
        if (mEditWidgetError != null) {
            mEditError = (EditText) mEditWidgetError.getObject();
            mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
            if (null != mEditError) {
                mEditError.setSingleLine(false);
                CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
            }
        }
        mEditWidgetError.setText(mDesContent);
        // 显示已输入字数
        mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(childlayer, "lblPages");
        if (mLblNum != null) {
            if (mEditError != null) {
                // Shows the current length against the limit, for example "12/300".
                int cur = mEditError.getText().toString().length();
                mLblNum.setText(cur +"/" +mCount);
            }
        }
    }
    
    /**
     * Shared by the contact, address and description editors; it decides which field changed by
     * comparing the EditText reference.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener{
        public boolean isInputValid(EditText edtText, String newContent){
            // Emoji are rejected for the contact and address fields but not checked for the
            // description field.
            boolean invalid = CldFeedbackUtils.hasEmojiCharacter(newContent);
            if (edtText != mEditError) {
                if (invalid) {
                    return false;
                }
            }
            if(mEditError != null && edtText == mEditError){
                // For the description field, input is accepted while the field's length is at most
                // mCount (300).
                return mEditError.length() <= mCount;
            }
            return true;
        }
        
        public void onTextChange(EditText edt){
            // Ignores changes that arrive after the mode is no longer added.
            if (!CldModeE61.this.isAdded()) {
                return;
            }
            if (edt == mEditError) {
                mDesContent = edt.getText().toString();
                if (mLblNum != null) {
                    if (mEditError.length() <= mCount) {
                        mLblNum.setText(mEditError.length() +"/" +mCount);
                    } else {
                        mLblNum.setText(mEditError.length() +"/" +mCount);
                    }
                }
            }
            if (edt == mEditLink) {
                mNumContent = edt.getText().toString();
            }
            if (mEdtText != null && edt == mEdtText) {
                mNewAdressName = mEdtText.getText().toString();
                // Example: picked point debugInfo "A", user types "B" → lock set; typing back "A"
                // or clearing the text releases it.
                isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(mNewAdressName) && 
                        !mNewAdressName.equals(mReturnRPPoint.debugInfo);
            }
            // Every edit re-runs the submit check and refreshes the position label text.
            checkSubmitStatus();
        }
    };
    
    /**
     * Handles the header buttons and the widgets bound inside list rows; ids not matched below are
     * only passed on to onCtrlClick.
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            int nBaseId = widget.getId();
            switch (nBaseId) {
            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // Fields whose rows were never bound are submitted as empty strings.
                String number = mEditLink == null ? "" : mEditLink.getText().toString();
            	String desc = mEditError == null ? "" : mEditError.getText().toString();
            	
                String pidName = mPoiSpec == null ? "" : mPoiSpec.name;
                HPWPoint rpPoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                // Prefers the typed or picked address name and falls back to the intent's feedback
                // key.
                String submitPoiName = TextUtils.isEmpty(mNewAdressName) ? mFeedbackKey : mNewAdressName;
                String busstationUid = mPoiSpec != null ? mPoiSpec.uid : "";
                HPWPoint busstaionPoint = null;
                // The station point uses mPoiSpec's own coordinates; it stays null when there is
                // no POI.
                if(mPoiSpec != null){
                    busstaionPoint = new HPWPoint();
                    busstaionPoint.x = mPoiSpec.getX();
                    busstaionPoint.y = mPoiSpec.getY();
                }
                
                boolean isValid = false;
                boolean mAddrValid = false;
                boolean mNumberValid = false;

                // The address validator takes an EditText, so the chosen name is wrapped in a
                // temporary one.
                EditText tempEdit = new EditText(getContext());
                tempEdit.setText(submitPoiName);
                mAddrValid = CldFeedbackUtils.checkValid_Feedback_Addr(tempEdit, true);
                mNumberValid = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
                
                isValid = mAddrValid && mNumberValid;
                if (isValid) {
                    int type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" +type);
                    // Only parent type 5 is submitted from here; for other types a valid form does
                    // nothing on this path.
                    if(type == 5){
                        List<String> newLines = CldModeE61.this.getBuslinename();
                        CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType, desc, number, newLines, pidName, busstationUid, submitPoiName, 
                                rpPoint, busstaionPoint, imgPath);
                    }
                }
                break;
            case WIDGET_ID_BTN_THROUGH:
                // Flips between collapsed and expanded route rows.
                upDateList(!isExpandLine);
                break;
            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // Passes the current pick and the POI, with a listener that stores the result.
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                        new OnPoiSelectedListner());
                break;
            }
            // Runs after every click, including the ones handled above.
            onCtrlClick(widget);
        }
    }
    
    /**
     * Receives the map-picked point; a null result leaves the current pick unchanged.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

        @Override
        public void onPoiselectedResult(CldPoiInfo poi) {
            if (poi == null) {
                return;
            }
            mReturnRPPoint = poi;
            // The picked point's debugInfo becomes the address name unless it is empty or the user
            // has locked a typed name.
            if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
                mNewAdressName = mReturnRPPoint.debugInfo;
            }
            // Posting to the main looper runs the widget refresh and submit check on the UI thread
            // whatever thread delivered the result.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mList != null) {
                        mList.notifyDataChanged();
                        checkSubmitStatus();
                    }
                }
            });
        }
    };
    
    
    
    /**
     * Maps tapped positions to actions using the same layout rules as HMIListAdapter.
     */
    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget childdataLayer, int groupposition) {
            CldInputMethodHelper.hideSoftInput(getActivity());
            // This count matches getGroupCount(), so the range below covers only the route rows.
            // The linesFlag bound check keeps flagIndex inside the route list.
            int count = (isExpandLine? LISTNUM + ((buslines == null) ? 0 : buslines.size()) : LISTNUM) - 1;
            // Row 0 starts map selection, the same as the map-pick image.
            if (groupposition == 0) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                        new OnPoiSelectedListner());
            } else if (groupposition == HEADNUM-1) {//途经路线点击
                upDateList(!isExpandLine);
            } else if ((HEADNUM-1) < groupposition && groupposition < (count -TAILNUM)) {
                // Example with 3 lines expanded: count = 13, positions 4-6 give flagIndex 0-2;
                // collapsed, count = 10 and no position falls in the range.
                int flagIndex = groupposition-HEADNUM;
                CldLog.p("index---" + flagIndex); 
                if(-1 < flagIndex && flagIndex < linesFlag.size()){
                    boolean mFlag = linesFlag.get(flagIndex);
                    linesFlag.set(flagIndex, !mFlag);
                    // Rebuilds expanded so the ticked or unticked icon and the submit check
                    // update.
                    upDateList(true);
                }
            }
        } 
    }
    
    
    
    
    /**
     * Supplies the rows; each row is bound by position on every refresh, so editors restore their
     * text from the stored fields.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            // Collapsed this gives 10 rows; expanded with n lines it gives 10 + n.
            int count = isExpandLine? LISTNUM + ((buslines == null) ? 0 : buslines.size()) : LISTNUM;
            return count -1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View convertView) {
            HFLayerWidget childdataLayer = (HFLayerWidget) convertView;
            // Lets the editors inside the row take focus before the row itself.
            childdataLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            int count = getGroupCount();
            
            CldLog.p("getGroupData---" + count +"--index--" +groupPosition);
            // Collapsed positions: 0 map pick, 1 address, 3 route toggle, 5 photos, 7 description,
            // 9 contact; when expanded, every position after 3 shifts by the number of lines.
            if (groupPosition == 0) {//点击地图选点
                setCorrectLayer(childdataLayer);
            } else if (groupPosition == 1) {//模糊地址
                setToLineLayer(childdataLayer);
            }  else if (groupPosition == 3) {//途经路线是必经还是非必经
                setPassLayer(childdataLayer);
            } else if (HEADNUM-1 < groupPosition && groupPosition < (count -TAILNUM)) {//途经路线选择
                // Collapsed, no position reaches this branch; the hide call is kept for that case.
                if(isExpandLine){
                    setChooseLayer(childdataLayer, groupPosition-HEADNUM);
                    CldFeedbackUtils.setListLayerVisible(true, childdataLayer);
                }else {
                    CldFeedbackUtils.setListLayerUnVisible(childdataLayer);
                }
            } else if (groupPosition == count -3) {//文字描述
                setErrorDescribleLayer(childdataLayer);
            } else if (groupPosition == count -5) {//拍照
                // The button arrays are created once and refilled with this row's buttons on every
                // bind.
                if (mBtnAddPics == null || mDelPics == null) {
                    mBtnAddPics = new Button[3];
                    mDelPics = new Button[3];
                }
                mBtnAddPics[0] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_ADDPIC1, childdataLayer, "btnAdd", mListener).getObject();//添加图片1
                mBtnAddPics[1] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_ADDPIC2, childdataLayer, "btnAdd2", mListener).getObject();
                mBtnAddPics[2] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_ADDPIC3, childdataLayer, "btnAdd3", mListener).getObject();
                mDelPics[0] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_DELETEPIC1, childdataLayer, "btnDelete1", mListener).getObject();//删除图片1
                mDelPics[1] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_DELETEPIC2, childdataLayer, "btnDelete2", mListener).getObject();
                mDelPics[2] = (Button) CldModeUtils.initLayControl(WIDGET_ID_BTN_DELETEPIC3, childdataLayer, "btnDelete3", mListener).getObject();

                String addHintInfo = getString(R.string.feedback_image_tips_other);
                HFLabelWidget tipsLbl = (HFLabelWidget) CldModeUtils.findWidgetByName(childdataLayer, "lblAdd");
                // Lays out the add and delete buttons and the hint label for the current bitmaps.
                CldFeedbackImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, tipsLbl, addHintInfo);
            } else if (groupPosition == count -1) {
                setLinkInfoLayer(childdataLayer);
            } 
            // Positions not handled above (2, count-6, count-4 and count-2) are returned as they
            // are.
            return convertView;   
        
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }  
    }

    
    @Override
    public void onPause() {
        // Hides the keyboard so it does not stay open after this mode is left.
        CldInputMethodHelper.hideSoftInput(getActivity());
        super.onPause();
    }
    
    @Override
    protected boolean onReEnter() {
        // Moves focus to the title and refreshes the rows when the mode is shown again, which
        // rebinds every editor from the stored text.
        if (lbtitle != null) {
            ((TextView) lbtitle.getObject()).requestFocus();
        } 
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }
    
}
