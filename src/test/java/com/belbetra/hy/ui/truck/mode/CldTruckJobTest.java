package com.belbetra.hy.ui.truck.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldHYNaviApplication;
import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.route.mode.CldModeF3H;
import com.belbetra.hy.util.truck.CldTruckLibUtil;
import com.belbetra.nv.hy.base.VehicleBean;
import com.belbetra.nv.hy.main.HyModule;
import com.belbetra.nv.hy.utils.holiday.HolidayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The truck product starts on the truck parameter screen while no parameters are kept; the
 * user's parameters are kept (read back from the file) and the main map follows; the holidays
 * that the truck rules use come from the online service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CldHYNaviApplication.class)
public class CldTruckJobTest {

    @Test
    public void truckParametersAreKeptAndMapFollows() {
        NaviDevice device = NaviDevice.startToMainMap();
        assertTrue(CldModeUtils.isTruckCarMode());
        assertFalse(CldTruckLibUtil.checkHasTruckParam());
        assertTrue("ends on " + device.top(), device.top() instanceof CldModeY1_S);
        CldModeY1_S y1 = (CldModeY1_S) device.top();
        View done = y1.findViewById(R.id.btn_done);

        EditText length = (EditText) y1.findViewById(R.id.et_length);
        EditText height = (EditText) y1.findViewById(R.id.et_height);
        EditText weight = (EditText) y1.findViewById(R.id.et_weight);
        // Input limits: a truck is at most 19.99 m long, at most one digit before the point for
        // the height, two decimals.
        length.setText("25");
        assertEquals("19.99", length.getText().toString());
        height.setText("12.345");
        assertEquals("2.34", height.getText().toString());

        length.setText("12.5");
        ((EditText) y1.findViewById(R.id.et_width)).setText("2.5");
        height.setText("4.2");
        weight.setText("0");
        pick(device, y1, R.id.layout_axle, 1);       // 3 axles
        pick(device, y1, R.id.layout_car_model, 3);  // heavy truck
        assertEquals("3轴", ((TextView) y1.findViewById(R.id.tv_axle)).getText().toString());
        assertEquals("重型货车", ((TextView) y1.findViewById(R.id.tv_model)).getText().toString());
        assertFalse("a weight of 0", done.isEnabled());
        weight.setText("30");
        assertTrue(done.isEnabled());

        done.performClick();
        device.idleFor(3000);

        // Kept: read back from the parameter file.
        VehicleBean kept = HyModule.getIns().getVehicle().assistor().read();
        assertEquals(12.5f, kept.length, 0.001f);
        assertEquals(2.5f, kept.width, 0.001f);
        assertEquals(4.2f, kept.height, 0.001f);
        assertEquals(30f, kept.weight, 0.001f);
        assertEquals(3, kept.axles);
        assertEquals(4, kept.vehtype);
        assertEquals("京", kept.vehno); // the default plate province
        assertTrue(CldTruckLibUtil.checkHasTruckParam());

        assertTrue("ends on " + device.top(), device.top() instanceof CldModeMap);
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeA);

        // The route preference dialog's height button opens the parameters; a height kept there
        // shows on the dialog on return.
        HFModesManager.createMode(CldModeF3H.class);
        device.idleFor(1000);
        CldModeF3H f3 = (CldModeF3H) HFModesManager.getCurrentMode();
        device.tap(f3, "btnHeight");
        device.idleFor(1000);
        assertTrue("opens " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeY1_M);
        ((EditText) device.top().findViewById(R.id.et_height)).setText("3.5");
        device.top().findViewById(R.id.imgbtn_back).performClick();
        device.idleFor(1000);
        assertEquals(3.5f, HyModule.getIns().getVehicle().height, 0.001f);
        assertEquals(CldTruckLibUtil.getTruckHeight(),
                ((TextView) CldModeUtils.findWidgetByName(f3, "lblHeight1").getObject()).getText().toString());
        // Least toll picked there shows picked when the route overview opens the dialog again.
        device.tap(f3, "btnChoose1");
        HFModesManager.returnMode();
        device.idleFor(1000);
        HFModesManager.addMode(new Intent().putExtra("type", "2"), CldModeF3H.class);
        device.idleFor(1000);
        assertTrue(CldModeUtils.findWidgetByName(HFModesManager.getCurrentMode(), "btnChoose1").getObject().isSelected());
        HFModesManager.returnMode();
        device.idleFor(1000);

        // The truck rules know the holidays and working days in lieu from the online service. On a
        // first start the program asks before it has the config, and asks again a minute later
        // (a busy machine may take longer).
        long until = System.currentTimeMillis() + 180000;
        while (HolidayManager.getInstance().checkDateHoliday(20261001) == -2 && System.currentTimeMillis() < until) {
            device.idleFor(1000);
        }
        assertEquals(1, HolidayManager.getInstance().checkDateHoliday(20261001));
        assertEquals(2, HolidayManager.getInstance().checkDateHoliday(20261010));
        assertEquals(0, HolidayManager.getInstance().checkDateHoliday(20261012));
    }

    /** Opens the picker (Y2_S) from the row, taps its list row and returns with its result. */
    private static void pick(NaviDevice device, CldModeY1_S y1, int rowId, int group) {
        y1.findViewById(rowId).performClick();
        device.idleFor(1000);
        Activity y2 = device.top();
        assertTrue("picker " + y2, y2 instanceof CldModeY2_S);
        HFExpandableListWidget list = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListDetails");
        ExpandableListView lv = (ExpandableListView) list.getObject();
        lv.setSelection(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        device.idleFor(200);
        ((HFLayerWidget) list.getGroup(group)).findWidgetByName("btnLocation").getObject().performClick();
        device.tap(HFModesManager.getCurrentMode(), "btnLeft");
        // Android hands the picker's result to the screen that asked for it.
        shadowOf(y1).receiveResult(new Intent(y1, CldModeY2_S.class), shadowOf(y2).getResultCode(),
                shadowOf(y2).getResultIntent());
        device.idleFor(500);
    }
}
