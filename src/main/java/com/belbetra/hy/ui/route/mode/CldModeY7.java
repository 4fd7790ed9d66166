/*
 * Shows a scrollable text screen inside the Y7 layout. onInit resolves the content layer, wires
 * the back button to leave the mode, then builds a scroll view holding a vertical layout with a
 * title text above a body text and adds it to that layer. initLayers must run before fillContent,
 * because fillContent adds its views to contentLayer.
 */
package com.belbetra.hy.ui.route.mode;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldModeY7 extends BaseHFModeFragment {

    /**
     * Id under which the layout's btnLeft control is bound; the click listener matches on it to
     * return from the mode.
     */
    private final int WIDGET_ID_BTN_BACK = 1; // 返回按钮

    private HMIOnCtrlClickListener mListener;
    private HFLayerWidget contentLayer;

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        fillContent();
        return super.onInit();
    }

    private void fillContent() {
        ScrollView scv = new ScrollView(getActivity());
        scv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        TextView titleTv = new TextView(getActivity());
        titleTv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleTv.setTextColor(Color.parseColor("#434343"));

        TextView contentTv = new TextView(getActivity());
        contentTv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        contentTv.setTextColor(Color.parseColor("#5d6b78"));
        // Adds no extra spacing and multiplies each line's height by 1.5.
        contentTv.setLineSpacing(0, 1.5f);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        // getScaleX and getScaleY scale the 15 separately for each axis; the two results are then
        // used for left/right and top/bottom.
        int paddingH = CldModeUtils.getScaleX(15);
        int paddingV = CldModeUtils.getScaleY(15);
        ll.setPadding(paddingH, paddingV, paddingH, paddingV);
        ll.addView(titleTv);
        ll.addView(contentTv);
        scv.addView(ll);
        contentLayer.addView(scv);
    }

    private String filterInfo(String info) {
        // The double marker has to be replaced first: "a<<b<c" becomes "a", four spaces, "b", a
        // newline, then "c"; reversing the order would turn "<<" into two newlines.
        return info.replaceAll("<<", "    ").replaceAll("<", "\n");
    }

    @Override
    protected boolean initControls() {
        setListener(mListener = new HMIOnCtrlClickListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        return false;
    }

    @Override
    protected boolean initLayers() {
        contentLayer = findLayerByName("laycontent1");
        return false;
    }

    class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            if (widget.getId() == WIDGET_ID_BTN_BACK) {
                HFModesManager.returnMode();
            }
        }
    }

    @Override
    protected String getModeName() {
        return "Y7.lay";
    }

}
