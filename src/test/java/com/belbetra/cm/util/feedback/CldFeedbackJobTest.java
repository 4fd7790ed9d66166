/*
 * Walks the feedback screens from the main map by clicking views in the current mode's fragment
 * and tapping named widgets, checking each screen by its mode name. A submitted report is read
 * back from the fake server's kfeedback module. A new place is saved through the E16 form after a
 * login triggered by the first save, and so is a store claim, then each is read back from the
 * user's lists. Last, a wrong-place feedback for a POI is opened, another row entered and left,
 * and the first row's intent checked for the POI's name.
 */
package com.belbetra.cm.util.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.feedback.mode.CldModeE16;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;

import com.belbetra.ols.env.device.CldKDeviceAPI;

import java.util.List;

import olsserver.FeedbackModule;
import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback sent from the "More" page is accepted by the feedback server; a new place saved
 * from the feedback page (after logging in) is listed back among the user's new places, and a
 * store claimed without a place among the user's claims.
 */
@RunWith(RobolectricTestRunner.class)
public class CldFeedbackJobTest {

    @Test
    public void feedbackIsSentAndPlaceMarkIsListedBack() {
        // Each step relies on the idles in click and device to let screens open and server replies
        // arrive before widgets are read.
        NaviDevice device = NaviDevice.startToMainMap();
        click(device, R.id.img_userpic);
        // Modes are identified by their names: M is the More page, E9 the feedback page, E91 the
        // advice form.
        assertEquals("M", HFModesManager.getCurrentMode().getName());
        click(device, R.id.tv_feedback);
        click(device, R.id.layout_feedback);
        assertEquals("E9", HFModesManager.getCurrentMode().getName());
        device.tap(HFModesManager.getCurrentMode(), "btnAdvice");
        device.idleFor(1000);
        HFModeWidget e91 = HFModesManager.getCurrentMode();
        assertEquals("E91", e91.getName());

        // The description box (first row) takes text over several lines.
        HFLayerWidget first = (HFLayerWidget) ((HFExpandableListWidget) CldModeUtils.findWidgetByName(e91, "ListOffer")).getGroup(0);
        EditText description = (EditText) ((HFEditWidget) first.findWidgetByName("edtEditor_ML")).getObject();
        // The class bits are masked out so that added flags such as multi-line do not break the
        // comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT, description.getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue((description.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);

        // Submit is on once a kind of problem is chosen.
        HFBaseWidget submit = CldModeUtils.findWidgetByName(e91, "btnSubmit");
        // Tapping btnFunction selects it and enables submit; a second tap deselects it and submit
        // turns off again, so submit depends on at least one kind being chosen.
        device.tap(e91, "btnFunction");
        assertTrue(CldModeUtils.findWidgetByName(e91, "btnFunction").getObject().isSelected());
        assertTrue(submit.getObject().isEnabled());
        device.tap(e91, "btnFunction");
        assertFalse(submit.getObject().isEnabled());
        device.tap(e91, "btnUnstable");
        assertTrue(submit.getObject().isEnabled());

        // Sent to the feedback server, which keeps it; E91 and E9 close.
        device.tap(e91, "btnSubmit");
        // The long idle covers the round trip to the fake server before the toast and the report
        // are read.
        device.idleFor(3000);
        assertEquals(NaviDevice.app().getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // After the send, E91 and E9 are gone and M16 is current.
        assertEquals("M16", HFModesManager.getCurrentMode().getName());
        List<FeedbackModule.Report> reports = OlsServer.get().<FeedbackModule>module("kfeedback").reports();
        // Exactly one report, since this is the only submission in the run; the device id matches
        // the program's own duid.
        assertEquals(1, reports.size());
        assertEquals(CldKDeviceAPI.getDuid(), reports.get(0).duid);
        // sourcepage tells the server the report came from the app's feedback form.
        assertEquals("AppFeedback", reports.get(0).form.get("sourcepage").getAsString());
        // The chosen kind, by its word, before the description (none written).
        assertEquals("软件运行不稳定|empty", reports.get(0).form.get("description").getAsString());

        // A new place from E9's first row: its form (E16) is saved, after the user logs in.
        OlsAccounts.Account user = OlsServer.get().accounts().add("13800138000", "abc123");
        click(device, R.id.layout_feedback);
        HFExpandableListWidget rows = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListAdvice");
        // The group click listener is called directly with a null view; group 0 is the new-place
        // row that opens E16.
        rows.getOnGroupClickListener().OnClick(rows, null, 0);
        device.idleFor(1500);
        // E16 is an Activity, not a mode, so it is read from the device's top activity and its
        // views by id.
        Activity e16 = device.top();
        assertTrue("top " + e16, e16 instanceof CldModeE16);
        ((EditText) e16.findViewById(R.id.edit_point_name)).setText("星光咖啡");
        ((EditText) e16.findViewById(R.id.edit_adress_name)).setText("深圳市南山区科技路1号");
        // The first save, made while logged out, leads to the login screen L2 instead of saving.
        e16.findViewById(R.id.bottom_save).performClick();
        device.idleFor(1500);
        HFModeWidget login = HFModesManager.getCurrentMode();
        assertEquals("L2", login.getName());
        // After the login E16 is back on top with the typed name kept, and the second save goes
        // through to E17.
        device.logIn(login, user.mobile, "abc123");
        e16 = device.top();
        assertEquals("星光咖啡", ((EditText) e16.findViewById(R.id.edit_point_name)).getText().toString());
        e16.findViewById(R.id.bottom_save).performClick();
        device.idleFor(3000);
        HFModeWidget saved = HFModesManager.getCurrentMode();
        assertEquals("E17", saved.getName());

        // "See" lists the user's new places: the saved one, waiting to be sent.
        device.tap(saved, "btnExamine");
        device.idleFor(3000);
        HFModeWidget mine = HFModesManager.getCurrentMode();
        assertEquals("S51", mine.getName());
        HFExpandableListWidget marks = (HFExpandableListWidget) CldModeUtils.findWidgetByName(mine, "ListHistory");
        // One group only; its name is prefixed with the 1-based position, and its status is
        // pending, as nothing has been sent yet.
        assertEquals(1, marks.getAdapter().getGroupCount());
        HFLayerWidget row = (HFLayerWidget) marks.getGroup(0);
        assertEquals("1.星光咖啡", ((HFLabelWidget) row.findWidgetByName("lblName1")).getText().toString());
        assertEquals("深圳市南山区科技路1号", ((HFLabelWidget) row.findWidgetByName("lblArea2")).getText().toString());
        assertEquals("待提交", ((HFLabelWidget) row.findWidgetByName("lblResult")).getText().toString());

        // A store claimed without a place ("商家认领管理", a new store, no place chosen) is listed
        // among the user's claims.
        device.tap(mine, "btnLeft");
        click(device, R.id.img_userpic);
        click(device, R.id.tv_feedback);
        click(device, R.id.layout_shop);
        HFModeWidget claims = HFModesManager.getCurrentMode();
        assertEquals("商家认领管理", ((HFLabelWidget) CldModeUtils.findWidgetByName(claims, "lblTitle")).getText().toString());
        // btnNewly starts a new store, and submitting with no place chosen opens E16.
        device.tap(claims, "btnNewly");
        device.idleFor(1500);
        device.tap(HFModesManager.getCurrentMode(), "btnSubmit");
        device.idleFor(1500);
        e16 = device.top();
        assertTrue("top " + e16, e16 instanceof CldModeE16);
        ((EditText) e16.findViewById(R.id.edit_point_name)).setText("星光花店");
        ((EditText) e16.findViewById(R.id.edit_adress_name)).setText("深圳市南山区科技路2号");
        // Already logged in, so this save needs no login screen before btnExamine.
        e16.findViewById(R.id.bottom_save).performClick();
        device.idleFor(3000);
        device.tap(HFModesManager.getCurrentMode(), "btnExamine");
        device.idleFor(3000);
        claims = HFModesManager.getCurrentMode();
        assertEquals("商家认领管理", ((HFLabelWidget) CldModeUtils.findWidgetByName(claims, "lblTitle")).getText().toString());
        marks = (HFExpandableListWidget) CldModeUtils.findWidgetByName(claims, "ListHistory");
        // The claim list shows one entry, the store just saved, again with the 1-based prefix.
        assertEquals(1, marks.getAdapter().getGroupCount());
        row = (HFLayerWidget) marks.getGroup(0);
        assertEquals("1.星光花店", ((HFLabelWidget) row.findWidgetByName("lblName1")).getText().toString());

        // A wrong place (E7): its first row keeps the place's name after another row was opened
        // and left.
        CldSearchSpec.CldPoiInfo place = new CldSearchSpec.CldPoiInfo();
        // Only the name is set; it is the value expected back in the intent at the end.
        place.name = "星光书店";
        CldFeedbackUtils.createFeedback_MyLoc(place);
        device.idleFor(1500);
        HFExpandableListWidget kinds = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
                HFModesManager.getCurrentMode(), "ListLocation");
        // Row 1 is opened and left with btnLeft first, so the last check shows the first row still
        // carries the name after that round trip.
        kinds.getOnGroupClickListener().OnClick(kinds, null, 1);
        device.idleFor(1500);
        device.tap(HFModesManager.getCurrentMode(), "btnLeft");
        device.idleFor(1500);
        kinds.getOnGroupClickListener().OnClick(kinds, null, 0);
        device.idleFor(1500);
        // The top activity's intent carries the POI's name under the "name" extra.
        assertEquals("星光书店", device.top().getIntent().getStringExtra("name"));
    }

    /**
     * Idles before reading, so that the current mode's fragment view exists; the cast only holds
     * for modes shown as fragments.
     */
    private static void click(NaviDevice device, int id) {
        device.idleFor(3000);
        View view = ((HFModeFragment) HFModesManager.getCurrentMode()).getView();
        view.findViewById(id).performClick();
        device.idleFor(1500);
    }
}
