/*
 * Adds truck details to the library route screen CldModeLibR1. refreshPreferences writes a
 * preference summary onto button 7 and a size line onto lblHigh, which initControls finds after
 * the base controls. The message and click hooks handle nothing and return false.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.cm.ui.route.mode.CldModeLibR1;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.hy.util.truck.CldTruckLibUtil;

public class CldModeR1H extends CldModeLibR1 {

    private HFLabelWidget lblHigh;

    @Override
    protected boolean initControls() {
        super.initControls();
        lblHigh = getLabel("lblHigh");
        return false;
    }

    @Override
    public boolean onHanderPrimaryMsg(Context context, Message msg) {
        return false;
    }

    @Override
    public boolean onClickPrimary(HFBaseWidget view) {
        switch (view.getId()) {

        default:
            break;
        }
        return false;
    }

    @Override
    protected void refreshPreferences() {
        HFButtonWidget btnPreference = getButton(7);
        String preference1 = "";
        String preference2 = "";
        if (CldRoutePreUtil.getAvoidBusy()) {
            preference1 = "躲避拥堵";
        }

        int preference = CldRoutePreUtil.getPreference();
        if (preference == 16) {
            preference2 = "少走高速";
        } else if (preference == 2) {
            preference2 = "高速优先";
        }

        // Examples: avoid-busy on with preference 16 joins both texts with "/"; neither set shows
        // the default text; only one set shows it alone.
        if (preference1.equals("") && preference2.equals("")) {
            btnPreference.setText("设置");
        } else if (!preference1.equals("") && !preference2.equals("")) {
            btnPreference.setText(preference1 + "/" + preference2);
        } else {
            btnPreference.setText(preference1 + preference2);
        }

        // 车身参数
        String length = CldTruckLibUtil.getTruckLength();
        String trukhigh = CldTruckLibUtil.getTruckHeight();
        String trukwidth = CldTruckLibUtil.getTruckWidth();
        String truckweight = CldTruckLibUtil.getTruckWeight();
        // All four sizes must be non-empty and the label must exist; otherwise lblHigh keeps its
        // previous text.
        if (!TextUtils.isEmpty(length) && !TextUtils.isEmpty(trukhigh) && !TextUtils.isEmpty(trukwidth)
                && !TextUtils.isEmpty(truckweight) && lblHigh != null) {
            lblHigh.setText("长：" + length + "米  宽：" + trukwidth + "米   高：" + trukhigh + "米   重：" + truckweight
                    + " 吨");
        }

    }

    @Override
    protected String getModeName() {
        return "R1_h";
    }

}
