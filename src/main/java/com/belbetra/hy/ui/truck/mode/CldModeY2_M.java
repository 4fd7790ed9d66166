/*
 * One list screen for three truck route settings, picked by the "mode_type" extra: 1 is axle
 * count, 2 is truck model, 3 is weight-limit avoidance. initDatas loads the stored value into
 * mSelectIdx and sets the title. The adapter builds 5, 4 or 3 rows, marks the row matching
 * mSelectIdx, and gives each row a button that saves its value at once through CldTruckLibUtil or
 * CldRoutePreUtil and redraws the list. Leaving by the left button or the back key returns the
 * mode and posts message 2363, 2364 or 2366 with the final mSelectIdx.
 */
package com.belbetra.hy.ui.truck.mode;

import android.content.Context;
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
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;

import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventType;
import hmi.packages.HPWidgetEvent.HPWidgetKeyEvent;

public class CldModeY2_M extends BaseHFModeFragment {
    private final int WIDGET_ID_BTN_LEFT = 1; // 返回按钮
    private HFExpandableListWidget mListWidget;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private int mModeType = 0; // 1 代表轴数，2 代表车型，3代表回避限重
    /**
     * Holds a stored value, not a row index: axle rows write 2 to 6, model rows 1 to 4 and weight
     * rows 1 to 3; it stays 0 for an unknown mode_type.
     */
    private int mSelectIdx = 0; // 当前选中项的值
    /**
     * Armed by a back key down and cleared by each back key up, so only a full press leaves the
     * screen.
     */
    private boolean isClickBackDown = false;

    @Override
    protected boolean onInit() {
        // super.onInit runs first here, before initDatas looks up lblTitle. initDatas must also
        // come before initControls, because installing the adapter calls notifyDataChanged, and
        // the row count and markers depend on mModeType and mSelectIdx.
        super.onInit();
        initDatas();
        initControls();
        initLayers();
        return true;
    }

    private void initDatas() {
        mModeType = getIntent().getIntExtra("mode_type", 0);
        // A mode_type other than 1, 2 or 3, including a missing extra read as 0, leaves mSelectIdx
        // at 0 and the title unchanged, and getGroupCount then yields no rows.
        if (mModeType == 1) {
            mSelectIdx = CldTruckLibUtil.getTruckCarAxles();
            getLabel("lblTitle").setText("轴数");
        } else if (mModeType == 2) {
            mSelectIdx = CldTruckLibUtil.getTruckCarModel();
            getLabel("lblTitle").setText("车型");
        } else if (mModeType == 3) {
            mSelectIdx = CldRoutePreUtil.getWeightPlanRoute();
            getLabel("lblTitle").setText("回避限重");
        }
    }

    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        mListWidget = (HFExpandableListWidget) findWidgetByName("ListDetails");
        if (mListWidget != null) {
            mListWidget.setAdapter(new HMIListAdapter());
            mListWidget.notifyDataChanged();
        }
        return true;
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        // 1 = 按键事件；子类型 1 = 按下，2 = 抬起；键值 4 = 返回键
        if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Down
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            isClickBackDown = true;
            return true;
        } else if (arg.eventType == HPWidgetEventType.eWidgetEventType_Key
                && arg.eventSubtype == HPWidgetKeyEvent.eWidgetKeyEvent_Up
                && arg.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key up returns only if the down was seen here. It then reports the current
            // value under the code for the setting type; for example, type 2 with mSelectIdx 3
            // posts 2364 with 3. Type 0 posts nothing.
            if (isClickBackDown) {
                // 实体功能键
                HFModesManager.returnMode();
                if (mModeType == 1) {
                    HFModesManager.sendMessage(null,
                            2363, mSelectIdx, null);
                } else if (mModeType == 2) {
                    HFModesManager.sendMessage(null, 2364,
                            mSelectIdx, null);
                } else if (mModeType == 3) {
                    HFModesManager.sendMessage(null,
                            2366, mSelectIdx, null);
                }
            }
            isClickBackDown = false;
            return true;
        }
        // Non-back events return false and are left unconsumed.
        return false;
    }

    @Override
    protected String getModeName() {
        return "Y2.lay";
    }

    @Override
    protected boolean initLayers() {
        return true;
    }

    private class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // Same exit as the physical back key: leave the mode, then report mSelectIdx with
                // 2363, 2364 or 2366 by type.
                HFModesManager.returnMode();
                if (mModeType == 1) {
                    HFModesManager.sendMessage(null,
                            2363, mSelectIdx, null);
                } else if (mModeType == 2) {
                    HFModesManager.sendMessage(null, 2364,
                            mSelectIdx, null);
                } else if (mModeType == 3) {
                    HFModesManager.sendMessage(null,
                            2366, mSelectIdx, null);
                }
                break;
            default:
                break;
            }
        }
    }

    private class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * Row counts: 5 axle options, 4 truck models, 3 weight choices; any other mode_type gives
         * an empty list.
         */
        @Override
        public int getGroupCount() {
            if (mModeType == 1) {
                return 5;
            } else if (mModeType == 2) {
                return 4;
            } else if (mModeType == 3) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getChildCount(int groupIdx) {
            // Rows have no children, so the list stays flat.
            return 0;
        }

        @Override
        public View getGroupData(final int groupIdx, View v) {
            // The row view arrives as a layer whose lblName label, btnLocation button and
            // imgLocation image, used as the selection marker, are looked up by name on every
            // bind.
            HFLayerWidget layer = (HFLayerWidget) v;
            HFLabelWidget lblName = (HFLabelWidget) layer
                    .findWidgetByName("lblName");
            HFButtonWidget btnLocation = (HFButtonWidget) layer
                    .findWidgetByName("btnLocation");
            HFImageWidget mImgSelect = (HFImageWidget) layer
                    .findWidgetByName("imgLocation");

            // Model rows map row i to value i + 1; mSelectIdx 3 shows the marker only on row 2 and
            // hides it on rows 0, 1 and 3.
            if (mModeType == 2) {
                switch (groupIdx) {
                case 0:
                    if (mSelectIdx == 1) {
                        mImgSelect.setVisibility(View.VISIBLE);
                    } else {
                        mImgSelect.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (mSelectIdx == 2) {
                        mImgSelect.setVisibility(View.VISIBLE);
                    } else {
                        mImgSelect.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (mSelectIdx == 3) {
                        mImgSelect.setVisibility(View.VISIBLE);
                    } else {
                        mImgSelect.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (mSelectIdx == 4) {
                        mImgSelect.setVisibility(View.VISIBLE);
                    } else {
                        mImgSelect.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            } else if (mModeType == 1) {
                // Axle rows are offset by 2 because the first option is two axles: a stored value
                // of 4 marks row 2.
                if (groupIdx + 2 == mSelectIdx) {
                    mImgSelect.setVisibility(View.VISIBLE);
                } else {
                    mImgSelect.setVisibility(View.GONE);
                }
            } else {
                // Reached for weight avoidance, where row i matches value i + 1; mode_type 0 also
                // lands here but has no rows.
                if (groupIdx + 1 == mSelectIdx) {
                    mImgSelect.setVisibility(View.VISIBLE);
                } else {
                    mImgSelect.setVisibility(View.GONE);
                }
            }

            // Tap handling goes on the button's underlying view and replaces any listener set by
            // an earlier bind. groupIdx is final so the handler keeps this row's index.
            btnLocation.getObject().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mModeType == 1) {
                        // Each choice is saved as soon as it is tapped; leaving the screen only
                        // reports the value already saved.
                        mSelectIdx = groupIdx + 2;
                        CldTruckLibUtil.saveTruckCarAxles(mSelectIdx);
                    } else if (mModeType == 2) {
                        // Same row i to value i + 1 mapping, spelled out per row; a row index past
                        // 3 saves nothing.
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
                        default:
                            break;
                        }
                    } else if (mModeType == 3) {
                        mSelectIdx = groupIdx + 1;
                        CldRoutePreUtil.setWeightPlanRoute(mSelectIdx);
                    }
                    // Redraws the rows so the marker moves to the tapped one through getGroupData.
                    mListWidget.notifyDataChanged();
                }
            });
            // Labels follow the value mapping above. Axle rows read 2 to 5 axles and then 6 or
            // more. Model rows run from micro to heavy truck. Weight rows go from neither avoiding
            // nor warning, to warning only, to avoiding.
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
                default:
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
                default:
                    break;
                }
            } else if (mModeType == 3) {
                switch (groupIdx) {
                case 0:
                    lblName.setText("不回避限重,也不提醒");
                    break;
                case 1:
                    lblName.setText("不回避限重,仅提醒");
                    break;
                case 2:
                    lblName.setText("回避限重");
                    break;
                default:
                    break;
                }
            }
            // Returns the same view it was given, now filled in.
            return v;
        }

        /**
         * getChildCount is 0 for every group, so no child view is provided.
         */
        @Override
        public View getChildData(int groupIdx, int childIdx, View v) {
            return null;
        }
    }
}
