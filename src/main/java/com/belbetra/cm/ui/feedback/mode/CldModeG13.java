/*
 * Builds a feedback form shown as a nine-row expandable list. Rows 0, 2, 4, 6 and 8 hold an
 * address editor with a map-pick button, a type label, an image picker, a free-text issue box and
 * a contact field; the other rows get no setup in the adapter. onInit reads the feedback type and
 * preset POI, and the adapter then wires each row's editors into shared fields as rows are bound,
 * so those fields stay null until their rows are built. Text watchers keep curAddr, mStrError and
 * the character counter in sync, and a point picked on the map sets mRePoint, the only input that
 * decides whether submit is enabled.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.api.CldStringUtil;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

public class CldModeG13 extends CldModeBaseE {
    private final String 						TAG = "CldModeG13";
    /**
     * Widget IDs 1 to 3 are the values HMIOnCtrlClickListener.onClick switches on.
     */
    protected final int 						WIDGET_ID_BTN_RETURN = 1;
    protected final int 						WIDGET_ID_BTN_SUBMIT = 2;
    private final int 							WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    protected final int                         REQUEST_CHOOSE_MAP = 1;
    private final int                           MSG_ID_CHOOSEPOINTONMAP = 2;
	
    protected HMIOnCtrlClickListener 			mListener = new HMIOnCtrlClickListener();
    
	/**
	 * Returned by getGroupCount, so the list has nine groups with no children.
	 */
	protected final int 						LISTNUM = 9;
	protected EditText 					        editAddress = null;
	private HFEditWidget 						mEditWidgetAddress = null;
	/**
	 * Character limit shown as the counter's denominator, e.g. "12/300".
	 */
	protected int 								count = 300; 
	protected EditText 					        editError = null;
	protected HFEditWidget 						editWidgetError = null;
	protected HFLabelWidget 					lblNum = null;
	private HFLabelWidget						lblType;
	private String 								mTypeContent = "";
	protected HFEditWidget 						editWidgetLink = null;
	protected EditText 					        editLink = null;
	/**
	 * Stays -1 when the intent is missing or lacks the "tag_feedback_type" extra.
	 */
	private int									mFeedbackType = -1;
	protected Uri								uri = null;
	private HFWidgetBound 						mapBound;
	private int 								lblBaseTop = 0;

	private boolean 							reFlag = false;
	private CldSearchSpec.CldPoiInfo                   mPoiSpec;
	/**
	 * Point picked on the map; submit is enabled only when it is non-null with non-negative X and
	 * Y.
	 */
	private CldSearchSpec.CldPoiInfo                   mRePoint;
	/**
	 * Mirrors the address editor, or takes a picked POI's debugInfo, and is written back whenever
	 * row 0 is rebound.
	 */
	private String 								curAddr;
	private String 								category;
	private HFImageWidget 						imgLine5;
	private HFLayerWidget 						mLayerQuestion;
	private View 								mBlankView;
	/**
	 * Issue text kept outside the editor so setAnLayer can restore both text and counter when row
	 * 6 is rebound.
	 */
	private String 					            mStrError;
	private boolean 							isLock = false;

    
    @Override
    protected boolean onInit() {
    	// Panning keeps the focused editor visible above the keyboard, and the keyboard starts
    	// hidden.
    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getIntentData();
        initControls();
        // Runs after initControls because getButton needs the submit button bound; mRePoint is
        // still null here, so submit starts disabled.
        updateSubmitStatus(true);
        return super.onInit();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
        }
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
        // The result is dropped here; clickSub calls this again and branches on it.
        CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
    }
    
	@Override 
    protected boolean initControls() { 
    	setListener(mListener);
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft");
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit");
		mList = (HFExpandableListWidget) this.findWidgetByName("ListLine"); 
		mList.setEnableLayoutChildFocus(false);
		mList.setAdapter(new HMIListAdapter());
		mList.setOnGroupClickListener(new HMIListGroupClickListener());
        return true;
    }

	@Override 
	protected boolean onReEnter() {
		// Rebinding every row after returning from the map or type picker redraws the address and
		// type text from curAddr and mTypeContent.
		mList.notifyDataChanged();
		return super.onReEnter();
	}

	private void updateSubmitStatus(boolean force) {
        boolean status = false;
        // Example: X=120, Y=45 enables submit; X=-1 or a null point disables it.
        if (mRePoint != null && mRePoint.getX() >= 0 && mRePoint.getY() >= 0) {
            status = true;
        }
        getButton(WIDGET_ID_BTN_SUBMIT).setEnabled(status);
    }

	public void refreshView() {
		if (null != editAddress) {
			if (editAddress.length() == 0) {
				String hit = CldNaviUtil.getString(R.string.feedback_input_need_addr);
				editAddress.setHint(hit);
			}
		}
		
		if (null != editAddress) {
			reFlag = true;
			editAddress.setText(curAddr);
		}
	}

	public void clickSub() {
		// The keyboard is hidden first, even if validation then stops the submit.
		CldInputMethodHelper.hideSoftInput(getActivity());
		// These editors are created only when the adapter binds rows 0, 6 and 8.
		if (null == editLink || null == editAddress
				|| null == editError) {
			return;
		}
		
		String strMail = editLink.getText().toString();
		String strTell = editError.getText().toString();
		String Addr = editAddress.getText().toString();
		HPDefine.HPWPoint pt = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mRePoint);
		// Both checks run before the early return, so each editor is validated even when the other
		// one fails.
		boolean addrIsOk = CldFeedbackUtils.checkValid_Feedback_Addr(editAddress, true);
		boolean linkIsOk = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);

		if (!addrIsOk || !linkIsOk) {
			return;
		}

        int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        CldLog.p("parent_type---" + parentType);
        // Only parent type 1 sends a report; any other type returns without sending anything. The
        // type text is split on "/" before it is passed on.
        if (parentType == 1) {
        	CldFeedbackUtils.createCarmera_Report(parentType , Addr, pt, 
        			CldStringUtil.getInstance().spltContent(mTypeContent, "/"), imgPath, strTell, strMail);
        }
	}	
	
	public void setAdressLayer(HFLayerWidget layer) {
		CldFeedbackUtils.addEmptyView(layer, getContext());
		mEditWidgetAddress = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
		if (mEditWidgetAddress != null) {
			editAddress = (EditText) mEditWidgetAddress.getObject();
			// Removes any focus listener, so unlike the issue and contact editors, the address
			// editor's cursor is not toggled by focusChangeLis.
			editAddress.setOnFocusChangeListener(null);
			// Real-time checking uses code 1 here, 5 for the issue editor and 3 for the contact
			// editor, each with a fresh MyOnTextChangeListener.
			CldFeedbackUtils.checkValid_RealTime(1, 
					editAddress, new MyOnTextChangeListener());
			if (null != editAddress) {
				editAddress.setText(curAddr);
			}
		}

		HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblClickOn");
        CldModeUtils.setWidgetVisible(false, lblClickOn);
        // Clicks on btnMap reach mListener with ID 3, which opens map point selection.
        CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layer, "btnMap", mListener);
		HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
		CldFeedbackUtils.resetBtnMapBg(layer);
	}	
	
	public void setAnLayer(HFLayerWidget layer) {
		mLayerQuestion = layer;
	    // The background image is moved in onTextChange so it stays at the bottom as the layer
	    // grows.
	    imgLine5 = (HFImageWidget) mLayerQuestion.findWidgetByName("imgEditBg");
		mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
		
		editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError, "edtEditor_ML");
		editError.setTag("issue");
		editError.setOnFocusChangeListener(focusChangeLis);
		if (editError != null) {
			// Restores saved issue text when this row is rebound; an empty or null value becomes
			// "".
			editError.setText(TextUtils.isEmpty(mStrError) ? "" : mStrError);
			editError.setSingleLine(false);
			CldFeedbackUtils.checkValid_RealTime(5, 
					editError, new MyOnTextChangeListener());
		}
		
		lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
		if (null != lblNum) {
			// Counter shows "0/300" when nothing is saved and "42/300" for a 42-character issue.
			int length = TextUtils.isEmpty(mStrError) ? 0 : mStrError.length();
			lblNum.setText(length + "/" + count);
		}
	}

	@Override
	protected boolean refreshList() {
		// The image row is set up only once the base has a layerImgs layer; false reports that
		// nothing was refreshed.
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_other);
			setupImageItem(layerImgs, mListener, tips);
			return true;
		}
		return false;
	}

	@Override
	protected String getModeName() {
		return "G13.lay";
	}

	@Override
	protected boolean initLayers() {
		// No layers are set up here; controls are bound in initControls and rows in the adapter.
		return false;
	}
	
    /**
     * Picks the editor by its tag ("address", "issue" or "link") and shows the cursor only while
     * that editor has focus.
     */
    View.OnFocusChangeListener focusChangeLis  = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View paramView, boolean paramBoolean) {
			CldLog.i("==eddonFocusChange==" + paramView.getTag());
			EditText ed = null;
			if (paramView.getTag().equals("address")) {
			    ed = editAddress;
			} else if (paramView.getTag().equals("issue")) {
			    ed = editError;
			} else if (paramView.getTag().equals("link")) {
			    ed = editLink;
			}
			
			if (paramBoolean) {
				ed.setCursorVisible(true);
			} else {
				ed.setCursorVisible(false);
			}
		}
	};

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override 
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,int groupIndex) {
			int currPos = groupIndex;
			// Only group 2, the type row, reacts. It hides the keyboard and all cursors, opens the
			// type chooser with the current selection, and onComplete stores the new text and
			// rebinds the list so row 2 shows it.
			switch (currPos) {
			case 2:
				CldInputMethodHelper.hideSoftInput(getActivity());
				editAddress.setCursorVisible(false);
				editError.setCursorVisible(false);
				editLink.setCursorVisible(false);
		        CldFeedbackMgr.getInstance().jumpToCarmera(mTypeContent, new CldFeedbackMgr.FeedBackPOITypeListener() {
		            @Override
		            public void onComplete(String typeString) {
                        mTypeContent = typeString;
                        mList.notifyDataChanged();
		            }

		            @Override
		            public void onFailed() {
		                
		            }
		        });
			default:
				break;
			}
		}
	}

	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public View getChildData(int groupPostion, int childPosition, View view) {

			return null;
		}

		@Override
		public int getChildCount(int paramInt) {

			return 0;
		}
		
		@Override
		public View getGroupData(int groupPoistion, View view) {
			int position = groupPoistion;
			HFLayerWidget layer = (HFLayerWidget) view;
			// FOCUS_AFTER_DESCENDANTS lets editors inside the row take focus before the row layer
			// itself does.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (position) {
			case 0:
				setAdressLayer(layer); 
				break;
			case 2:
				lblType = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblType1");
				if (TextUtils.isEmpty(mTypeContent)) {
					lblType.setText("");
				} else {
				    lblType.setText(mTypeContent);
				}
				break;
			case 4:
				setupImageItem(layer, mListener, "拍张电子眼照片，小凯会优先处理哦~");
				break;
			case 6:
				setAnLayer(layer);
				break;
			case 8:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
				editLink.setTag("link");
				editLink.setOnFocusChangeListener(focusChangeLis);
				CldFeedbackUtils.checkValid_RealTime(3, 
						editLink, new MyOnTextChangeListener());
				break;
			default:
				break;
			}
			
			// Forcing layout and a redraw makes the rebound row show its updated content and size.
			if (layer != null) {
				layer.forceLayout();
				layer.postInvalidate();
			}
			return view;
		}

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}
	}
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public boolean isInputValid(EditText editText, String string) {
            // Emoji are rejected in the address and contact editors but allowed in the issue
            // editor.
            boolean isContainsEmojiChar = CldFeedbackUtils.hasEmojiCharacter(string);
            if ((editText != editError) && isContainsEmojiChar) {
                return false;
            }
            return true;
        }

		@Override
		public void onTextChange(EditText edit) {
			// Text events that arrive after the mode is no longer added are ignored.
			if (!isAdded()) {
				return;
			}
			if (edit.equals(editError)) {
				mStrError = editError.getText().toString();
				if (editError.length() <= count) {
					if (editError.length() == 0) {
						lblNum.setText("0/" + count);
					} else {
						lblNum.setText(editError.length() + "/" + count);
					}
				}
				if (editError.length() > count) {
					if (null != lblNum) {
						lblNum.setText(lblNum.getText().toString().length() + "/" + count);
					}
				}
				// The editor is measured, then the layer, so the layer's measured height reflects
				// the editor's new line count.
				HFModesManager.measureView(editError);
				if (null != mLayerQuestion){
					HFModesManager.measureView(mLayerQuestion);
					if (null != imgLine5) {
					    HFWidgetBound bound = imgLine5.getBound();
					    if (bound != null) {
					        // Pins the background image to the layer's bottom, e.g. a layer height
					        // of 240 and an image height of 2 give a top of 238.
					        bound.setTop(mLayerQuestion.getMeasuredHeight() - bound.getHeight());
					        imgLine5.setBound(bound);
                        }
	                }
					
					// If addEmptyView returned nothing, the blank view is looked up by the tag
					// "text".
					if (null == mBlankView) {
                        View view = mLayerQuestion.findViewWithTag("text");
                        if (view != null && view instanceof TextView) {
                            mBlankView = (TextView) view;
                        }
                    }
					
					if (null != mBlankView) {
					    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
					    if (params == null) {
					        params = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(), 
					                mLayerQuestion.getHeight(), 0,
					                0);
					    }
					    // Stretches the blank view to the layer's new measured height so it covers
					    // the whole grown row.
					    params.height = mLayerQuestion.getMeasuredHeight();
					    mBlankView.setLayoutParams(params);
					}
				}
				
			} else if (edit == editAddress){
				curAddr = editAddress.getText().toString();
			}
			// Rechecks submit after every text change, though only mRePoint decides the result.
			updateSubmitStatus(false);
		}
	}
    
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo poiInfo) {
            // A null result leaves the current point and address unchanged.
            if (poiInfo == null) {
                return;
            }
            mRePoint = poiInfo;
            // A non-empty debugInfo becomes the address text shown when row 0 is next rebound.
            if (!TextUtils.isEmpty(mRePoint.debugInfo)) {
                curAddr = mRePoint.debugInfo;
            }
            // Posting to the main looper runs the list refresh and button update on the UI thread,
            // whichever thread delivered the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                
                @Override
                public void run() {
                    if (mList != null) {
                        mList.notifyDataChanged();
                        updateSubmitStatus(true);
                    }
                }
            });
        }
        
    }

	 /**
     * Description: 控件点击Listener
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int iClickId = widget.getId();
            switch (iClickId) {
            case WIDGET_ID_BTN_RETURN:
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                clickSub();
                break;
            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // Passes the current pick and the preset POI; the chosen point comes back through
                // OnPoiSelectedListner.
                CldFeedbackMgr.getInstance().selectPoiFromMap(mRePoint, mPoiSpec, new OnPoiSelectedListner());
                break;
            default:
                break;
            }

            // The base click handling runs after every click, including IDs not matched above.
            onCtrlClick(widget);

        }

    }

    
}
