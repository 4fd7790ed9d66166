/*
 * Shows a single-choice list for either the truck's axle count or its truck class. The choice
 * depends on the integer extra "mode_type": 1 means axles and 2 means class. The current value is
 * read from CldTruckLibUtil into mSelectIdx. Tapping a row saves the new value right away and
 * redraws the list so the marker moves. The back key or btnLeft then returns the chosen value to
 * the caller through setResult and closes the screen.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.hy.util.truck.CldTruckLibUtil;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY2_S extends BaseHFModeActivity {

    private final int WIDGET_ID_BTN_LEFT = 1;

    private HFExpandableListWidget mListWidget;

    /**
     * One listener instance is shared by the activity-level setListener call and the btnLeft
     * binding, so all widget clicks go through its id check.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * Every per-mode branch in this class checks only 1 and 2. For any other value the title is
     * left unset, the list has no rows and the screen closes without setting a result.
     */
    private int mModeType = 0;   // 1: axle count, 2: car model
    /**
     * Holds the stored value, not a row index: axle mode keeps 2..6 and class mode keeps 1..4. It
     * starts at 0, which matches no row, until initDatas reads the saved value.
     */
    private int mSelectIdx = 0;
    /**
     * The result code itself tells the caller which value came back: 99 carries "key_axle" and 100
     * carries "key_car_model".
     */
    private final int RESULT_AXLE = 99;
    private final int RESULT_CAR_MODEL = 100;

    @Override
    protected boolean onInit() {
        // initDatas runs before initControls because notifyDataChanged in initControls renders
        // rows through the adapter, and the adapter reads mModeType and mSelectIdx.
        super.onInit();
        initDatas();
        initControls();
        initLayers();
        return true;
    }

    private void initDatas() {
        mModeType = getIntent().getIntExtra("mode_type", 0);
        if (mModeType == 1) {
            mSelectIdx = CldTruckLibUtil.getTruckCarAxles();
            // The title label is looked up by its name in the layout returned by getModeName.
            getLabel("lblTitle").setText("轴数");
        } else if (mModeType == 2) {
            mSelectIdx = CldTruckLibUtil.getTruckCarModel();
            getLabel("lblTitle").setText("车型");
        }
    }

    protected boolean initControls() {
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());

        // Ties widget "btnLeft" to id 1, which is how HMIOnCtrlClickListener recognises it.
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);

        mListWidget = (HFExpandableListWidget) findWidgetByName("ListDetails");
        // If the layout has no "ListDetails" widget, mListWidget stays null and later row taps
        // that call notifyDataChanged on it would fail.
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.notifyDataChanged();
        }
        return true;
    }

    @Override
    protected String getModeName() {
        // Name of the layout resource that supplies lblTitle, btnLeft and ListDetails.
        return "Y2.lay";
    }

    protected boolean initLayers() {
        return true;
    }

    /**
     * Set only by a back key-down seen by this screen, so a key-up whose press began elsewhere is
     * consumed without closing.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onMessageProc(final HPWidgetEvent.HPWidgetEventArgument arg) {
        // event type 1: key event; subtype 1: key down, 2: key up
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            // Returning true consumes the key-down, so the base class does not handle back on its
            // own.
            return true;
        }

        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            if (isClickBackDown) {
                if (mModeType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("key_axle", mSelectIdx);
                    setResult(RESULT_AXLE, intent);
                } else if (mModeType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_car_model", mSelectIdx);
                    setResult(RESULT_CAR_MODEL, intent);
                }
                finish();
            }

            // Cleared on every back key-up, whether or not the screen closed, so each close needs
            // a fresh press.
            isClickBackDown = false;
            return true;
        }
        return false;
    }


    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(final HFBaseWidget widget) {
            final int id = widget.getId();
            if (id == WIDGET_ID_BTN_LEFT) {
                if (mModeType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("key_axle", mSelectIdx);
                    setResult(RESULT_AXLE, intent);
                } else if (mModeType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_car_model", mSelectIdx);
                    setResult(RESULT_CAR_MODEL, intent);
                }
                // finish runs even when mModeType is neither 1 nor 2, in which case no result was
                // set.
                finish();
            }
        }

    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(final Context context, final Message msg) {
        }
    }

    /**
     * Builds a flat list: every row is a group and getChildCount returns 0, so no group expands.
     */
    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            if (mModeType == 1) {
                // Five axle rows cover stored values 2 to 6; the last row is labelled as six or
                // more.
                return 5;
            } else if (mModeType == 2) {
                return 4;
            }
            return 0;
        }

        @Override
        public int getChildCount(int groupIdx) {
            return 0;
        }

        /**
         * Called for each visible row, including after every notifyDataChanged. It sets the marker
         * visibility, a click handler and the label for the row it is given.
         */
        @Override
        public View getGroupData(final int groupIdx, final View group) {
            final HFLayerWidget itemGroup = (HFLayerWidget) group;
            final HFLabelWidget lblName = (HFLabelWidget) itemGroup.findWidgetByName("lblName");
            final HFButtonWidget btnLocation = (HFButtonWidget) itemGroup.findWidgetByName("btnLocation");
            final HFImageWidget imgLocation = (HFImageWidget) itemGroup.findWidgetByName("imgLocation");
            // In class mode, row i is marked when mSelectIdx equals i + 1. For example, a stored
            // class of 3 marks row 2.
            if (mModeType == 2) {
                switch (groupIdx) {
                    case 0:
                        if (mSelectIdx == 1) {
                            imgLocation.setVisibility(View.VISIBLE);
                        } else {
                            imgLocation.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (mSelectIdx == 2) {
                            imgLocation.setVisibility(View.VISIBLE);
                        } else {
                            imgLocation.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (mSelectIdx == 3) {
                            imgLocation.setVisibility(View.VISIBLE);
                        } else {
                            imgLocation.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (mSelectIdx == 4) {
                            imgLocation.setVisibility(View.VISIBLE);
                        } else {
                            imgLocation.setVisibility(View.GONE);
                        }
                        break;
                }
            } else if (mModeType == 1) {
                // In axle mode, row i stands for i + 2 axles. For example, a stored count of 4
                // gives 2 + 2 == 4, so only row 2 shows imgLocation.
                if (groupIdx + 2 == mSelectIdx) {
                    imgLocation.setVisibility(View.VISIBLE);
                } else {
                    imgLocation.setVisibility(View.GONE);
                }
            } else {
                if ((groupIdx + 1) == mSelectIdx) {
                    imgLocation.setVisibility(View.VISIBLE);
                } else {
                    imgLocation.setVisibility(View.GONE);
                }
            }
            // A new listener is attached each time the row is bound. It captures this row's
            // groupIdx, so a reused row view reacts to the row it now shows.
            btnLocation.getObject().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mModeType == 1) {
                        // Saves at once, so the choice is kept even if the caller ignores the
                        // returned result.
                        mSelectIdx = groupIdx + 2;
                        CldTruckLibUtil.saveTruckCarAxles(mSelectIdx);
                    } else if (mModeType == 2) {
                        switch (groupIdx) {
                            case 0:
                                mSelectIdx = 1;
                                CldTruckLibUtil.saveTruckCarModel(mSelectIdx);
                                break;
                            case 1:
                                mSelectIdx = 2;
                                CldTruckLibUtil.saveTruckCarModel(mSelectIdx);
                                break;
                            case 2:
                                mSelectIdx = 3;
                                CldTruckLibUtil.saveTruckCarModel(mSelectIdx);
                                break;
                            case 3:
                                mSelectIdx = 4;
                                CldTruckLibUtil.saveTruckCarModel(mSelectIdx);
                                break;
                        }
                    }
                    // Redraws all rows so the marker leaves the old row and appears on the new
                    // one.
                    mListWidget.notifyDataChanged();
                }
            });
            if (mModeType == 1) {
                switch (groupIdx) {
                    case 0:
                        lblName.setText("2轴");
                        break;
                    case 1:
                        lblName.setText("3轴");
                        break;
                    case 2:
                        lblName.setText("4轴");
                        break;
                    case 3:
                        lblName.setText("5轴");
                        break;
                    case 4:
                        lblName.setText("6轴及以上");
                        break;
                }
            } else if (mModeType == 2) {
                switch (groupIdx) {
                    case 0:
                        lblName.setText("微型货车");
                        break;
                    case 1:
                        lblName.setText("轻型货车");
                        break;
                    case 2:
                        lblName.setText("中型货车");
                        break;
                    case 3:
                        lblName.setText("重型货车");
                        break;
                }
            }
            return group;
        }

        @Override
        public View getChildData(final int groupIdx, final int childIdx, final View child) {
            // Never reached for real children, since getChildCount always returns 0.
            return null;
        }

    }
}
