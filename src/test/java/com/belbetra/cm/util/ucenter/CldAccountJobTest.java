/*
 * Drives the app under Robolectric through a full password-login session against the in-process
 * sign-in server. It registers two accounts and opens the More page, then the login mode. It
 * checks that a wrong password and the btnQQ button each raise the expected toast, then logs in
 * and inspects the user-centre and personal pages. It logs out through the confirm dialog and logs
 * the second account in. Every helper reads the current mode from HFModesManager, so each must run
 * after the idle that lets the previous tap switch modes.
 */
package com.belbetra.cm.util.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cld.navi.mainframe.R;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.more.mode.CldModeM;
import com.belbetra.cm.ui.more.mode.CldModeM13;
import com.belbetra.cm.ui.ucenter.mode.CldModeL1;
import com.belbetra.cm.ui.ucenter.mode.CldModeL2;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldKAccountAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import olsserver.OlsAccounts;
import olsserver.OlsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the More page a user logs in on the login screen with a phone number and password;
 * the user centre shows the account the sign-in service holds; a wrong password is refused with
 * the program's message (and QQ, not installed, is not offered); logging out and in with a second
 * account works.
 */
@RunWith(RobolectricTestRunner.class)
public class CldAccountJobTest {

    @Test
    public void passwordLoginShowsTheUserAndLogsOut() {
        NaviDevice device = NaviDevice.startToMainMap();
        OlsAccounts accounts = OlsServer.get().accounts();
        // Both accounts exist on the server before any login, so their kuid and username can later
        // be compared with what the app shows.
        OlsAccounts.Account first = accounts.add("13800138000", "abc123");
        OlsAccounts.Account second = accounts.add("13900139000", "xyz789");

        // The map's user picture opens the More page; its grid lists the config's functions.
        device.top().findViewById(R.id.img_userpic).performClick();
        // The tap only queues the mode switch; idling one second lets it finish before current()
        // is read.
        device.idleFor(1000);
        assertTrue(current() instanceof CldModeM);
        // Compared in order against the labels the grid adapter builds, so a reordered or missing
        // function fails here.
        assertEquals(Arrays.asList("一键通", "地图下载", "我的地址", "结伴出行", "电子狗", "更多"), gridNames());

        // Not logged in: the user row opens the login screen.
        view(R.id.layout_user).performClick();
        device.idleFor(1000);
        HFModeWidget login = current();
        assertTrue("current mode " + login, login instanceof CldModeL2);
        // These taps precede logIn, which fills the fields and taps btnLogin1.
        click(device, login, "btnAccount");
        click(device, login, "btnAgreement1");
        // The password differs from the registered one in its last character, so the server
        // refuses it and the screen stays on CldModeL2.
        logIn(device, login, "13800138000", "abc124");
        assertEquals(string(R.string.kaccount_login_userpwd_err), ShadowToast.getTextOfLatestToast());
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        assertTrue(current() instanceof CldModeL2);
        click(device, login, "btnQQ");
        assertEquals(string(R.string.kaccount_no_install_qq), ShadowToast.getTextOfLatestToast());

        logIn(device, login, "13800138000", "abc123");
        assertTrue(CldKAccountAPI.getInstance().isLogined());
        // The kuid the client holds must be the one the server assigned to this account.
        assertEquals(first.kuid, CldKAccountAPI.getInstance().getKuid());
        assertTrue("current mode " + current(), current() instanceof CldModeM13);
        // After login the user centre's first information row carries the account's username.
        assertEquals(first.username, label(list("ListInformation"), 0, "lblLogin"));

        // The personal page shows the user's name and bound mobile, and logs out.
        click(device, current(), "btnRight");
        assertTrue("current mode " + current(), current() instanceof CldModeL1);
        // The page shows its rows once the avatar, here the library's default picture, is there.
        assertTrue(list("ListPersonal").getVisible());
        assertNotNull(((ImageView) row(list("ListPersonal"), 0).findWidgetByName("imgHeadPortrait").getObject()).getDrawable());
        assertEquals(first.username, label(list("ListPersonal"), 2, "lblName"));
        // The bound mobile 13800138000 is shown masked: the first three and last four digits kept,
        // 138 + **** + 8000.
        assertEquals("138****8000", label(list("ListPersonal"), 8, "lblNumber"));
        logOut(device);
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        // Logging out also ends the session on the server side, not only in the client.
        assertEquals(null, first.session);

        // Back on the More page nobody is logged in; the second account logs in.
        device.top().findViewById(R.id.img_userpic).performClick();
        device.idleFor(1000);
        assertTrue("current mode " + current(), current() instanceof CldModeM);
        // With nobody logged in, the user name field shows the login prompt again.
        assertEquals("点击登录", ((TextView) view(R.id.tv_username)).getText().toString());
        view(R.id.layout_user).performClick();
        device.idleFor(1000);
        // Re-read because opening the login screen again yields a new mode instance; the old one
        // must not be reused.
        login = current();
        click(device, login, "btnAccount");
        click(device, login, "btnAgreement1");
        logIn(device, login, "13900139000", "xyz789");
        assertEquals(second.kuid, CldKAccountAPI.getInstance().getKuid());
        assertEquals(second.username, label(list("ListInformation"), 0, "lblLogin"));
    }

    /**
     * Writes both fields through the edit widgets and taps btnLogin1. It then idles 3000 ms on top
     * of click's 600 ms, so the server round trip, the toast and any mode switch are done before
     * the caller asserts.
     */
    private static void logIn(NaviDevice device, HFModeWidget login, String phone, String password) {
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtImport")).setText(phone);
        ((HFEditWidget) CldModeUtils.findWidgetByName(login, "edtPassword")).setText(password);
        click(device, login, "btnLogin1");
        device.idleFor(3000);
    }

    private static void logOut(NaviDevice device) {
        HFExpandableListWidget list = list("ListPersonal");
        // The exit button sits in the last group, so the index is the group count minus one. row
        // scrolls to it first because a group not yet laid out has no widget.
        row(list, list.getAdapter().getGroupCount() - 1).findWidgetByName("btnExit").getObject().performClick();
        device.idleFor(500);
        // Logout asks for confirmation; the dialog's btn_sure must be pressed before anything is
        // sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        device.idleFor(2000);
        // The toast is read after the 2000 ms idle, so it is the logout message and not an older
        // one.
        assertEquals(string(R.string.kaccount_login_out), ShadowToast.getTextOfLatestToast());
    }

    private static List<String> gridNames() {
        GridView grid = (GridView) view(R.id.gridview);
        List<String> names = new ArrayList<String>();
        // Each item view comes from the adapter with no convert view, not from on-screen children,
        // so items the GridView has not laid out are still counted.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.f29_item_tv)).getText().toString());
        }
        return names;
    }

    private static String label(HFExpandableListWidget list, int row, String name) {
        return ((HFLabelWidget) row(list, row).findWidgetByName(name)).getText().toString();
    }

    /** The list row, scrolled to as the user does. */
    public static HFLayerWidget row(HFExpandableListWidget list, int group) {
        // A null group means no row view exists for it yet. Selecting its flat position and idling
        // the main looper makes the list lay it out, so the second getGroup finds it.
        if (list.getGroup(group) == null) {
            ExpandableListView lv = (ExpandableListView) list.getObject();
            lv.setSelection(lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (HFLayerWidget) list.getGroup(group);
    }

    private static HFExpandableListWidget list(String name) {
        return (HFExpandableListWidget) CldModeUtils.findWidgetByName(current(), name);
    }

    private static HFModeWidget current() {
        return HFModesManager.getCurrentMode();
    }

    private static View view(int id) {
        // The current mode must be a support Fragment with its view created; otherwise the cast or
        // getView fails.
        return ((Fragment) current()).getView().findViewById(id);
    }

    private static void click(NaviDevice device, HFModeWidget mode, String name) {
        CldModeUtils.findWidgetByName(mode, name).getObject().performClick();
        // Every tap waits 600 ms so the click's handler and any mode change run before the next
        // step.
        device.idleFor(600);
    }

    private static String string(int id) {
        // Expected texts come from the app's own resources, so the asserts follow whatever the
        // strings are set to.
        return NaviDevice.app().getString(id);
    }
}
