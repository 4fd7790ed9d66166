package com.belbetra.cm.ui.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import android.Manifest;
import android.widget.ExpandableListView;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.travel.mode.CldModeG1;
import com.belbetra.cm.ui.travel.mode.CldModeG5;
import com.belbetra.cm.ui.travel.mode.CldModeG9;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;

import hmi.packages.HPDefine.HPWPoint;

import java.util.List;
import java.util.Map;

import olsserver.OlsAccounts;
import olsserver.OlsServer;
import olsserver.PositionModule;
import olsserver.TeamModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A friend on his phone makes a team and gives its code; the user, logged in, joins it by the
 * code on the team screen and sees the friend where his phone is, on the team map; the friend sees
 * the user where the user's car is. Another friend who joins later shows where he is too; leaving
 * the team on the team map brings back the team screen with the user's team listed.
 */
@RunWith(RobolectricTestRunner.class)
public class CldTeamJobTest {
    private static final int FRIEND_X = 418226400;
    private static final int FRIEND_Y = 145134000;
    private static final int OTHER_X = 418300000;
    private static final int OTHER_Y = 145100000;

    @Test
    public void joiningByCodeShowsTheOtherMemberWhereHeIs() {
        shadowOf(NaviDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        NaviDevice device = NaviDevice.startToMainMap();
        // The user's car takes a GPS fix on the main map (the locator takes none in the first 10 s
        // of the device clock).
        device.idleFor(10000);
        device.gpsFix(116.39, 39.90, 0, 0);
        HPWPoint car = CldMapApi.getNMapCenter();
        assertEquals(116.39 * 3600000, car.x, 0.01 * 3600000);
        OlsServer server = OlsServer.get();
        OlsAccounts.Account me = server.accounts().add("13800138011", "abc123");
        OlsAccounts.Account friend = server.accounts().add("13900139022", "xyz789");
        server.accounts().login(friend, 7001);
        TeamModule teams = server.module("kteam");
        int code = teams.create(friend, 7001, "老王", "周末自驾").tid;
        PositionModule positions = server.module("pos");
        positions.report(friend.kuid, 7001, "老王", FRIEND_X, FRIEND_Y, 60, 0);

        CldKAccountAPI.getInstance().login(me.mobile, "abc123");
        device.idleFor(3000);
        assertTrue(CldKAccountAPI.getInstance().isLogined());

        // The team screen, as the "More" page's team item opens it; its join button opens G9.
        CldUiTravel.getInstance().clickTravelBtn();
        device.idleFor(1000);
        HFModeWidget g1 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + g1, g1 instanceof CldModeG1);
        device.tap(g1, "btnPassword");
        device.idleFor(500);
        HFModeWidget join = HFModesManager.getCurrentMode();
        assertTrue("current mode " + join, join instanceof CldModeG9);
        // An empty code stops at its message; a code no team has is refused with the program's message.
        device.tap(join, "btnConfirm");
        device.idleFor(500);
        assertEquals("请输入群号", ShadowToast.getTextOfLatestToast());
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeG9);
        ((HFEditWidget) CldModeUtils.findWidgetByName(join, "edtNumber")).setText(String.valueOf(code + 1));
        device.tap(join, "btnConfirm");
        device.idleFor(2000);
        assertEquals("请输入有效口令", ShadowToast.getTextOfLatestToast());
        assertTrue(HFModesManager.getCurrentMode() instanceof CldModeG9);

        ((HFEditWidget) CldModeUtils.findWidgetByName(join, "edtNumber")).setText(String.valueOf(code));
        device.tap(join, "btnConfirm");
        device.idleFor(5000);
        CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
        assertEquals(code, team.tid);
        assertEquals("周末自驾", team.name);
        assertEquals(2, team.type);
        assertTrue("current mode " + HFModesManager.getCurrentMode(), HFModesManager.getCurrentMode() instanceof CldModeG5);

        // The team map marks the friend where his phone last reported.
        device.idleFor(2000);
        List<Overlay> members = CldHotSpotManager.getInstatnce().getHotSpot("travel_group");
        assertNotNull(members);
        assertEquals(1, members.size());
        assertEquals(FRIEND_X, members.get(0).getPosition().x);
        assertEquals(FRIEND_Y, members.get(0).getPosition().y);

        // The engine's position upload takes the user's car to the team, where the friend's phone
        // finds the user (the GPS goes on reporting the car, as it does each second).
        Map<?, ?> seen = null;
        for (int i = 0; i < 20 && (seen == null || !seen.containsKey("x")); i++) {
            device.gpsFix(116.39, 39.90, 0, 0);
            for (Object m : teams.members(friend, code)) {
                if (((Map<?, ?>) m).get("kuid").equals(me.kuid)) {
                    seen = (Map<?, ?>) m;
                }
            }
        }
        assertNotNull(seen);
        assertEquals((int) car.x, seen.get("x"));
        assertEquals((int) car.y, seen.get("y"));

        // A second friend joins the team on his phone and reports where he is: the team map marks
        // him there once the program has the team's news (it asks every 30 s).
        OlsAccounts.Account other = server.accounts().add("13700137055", "pqr456");
        server.accounts().login(other, 7003);
        assertEquals(0, teams.join(other, 7003, code));
        positions.report(other.kuid, 7003, "小李", OTHER_X, OTHER_Y, 40, 0);
        HFModeWidget g5 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + g5, g5 instanceof CldModeG5);
        boolean marked = false;
        for (int i = 0; i < 400 && !marked; i++) {
            device.idleFor(1000);
            for (Overlay o : CldHotSpotManager.getInstatnce().getHotSpot("travel_group")) {
                marked |= o.getPosition().x == OTHER_X && o.getPosition().y == OTHER_Y;
            }
        }
        assertTrue(marked);
        assertEquals(2, CldHotSpotManager.getInstatnce().getHotSpot("travel_group").size());

        // Leaving the team on the team map ends its sharing: the team screen lists the user's team
        // again, as one no longer shared.
        device.tap(g5, "btnSecede");
        device.idleFor(3000);
        g1 = HFModesManager.getCurrentMode();
        assertTrue("current mode " + g1, g1 instanceof CldModeG1);
        ExpandableListView rows = (ExpandableListView) CldModeUtils.findWidgetByName(g1, "lstFriends").getObject();
        assertEquals(2, rows.getChildCount());
        HFLayerWidget row = (HFLayerWidget) rows.getChildAt(1);
        assertEquals("周末自驾", ((HFLabelWidget) CldModeUtils.findWidgetByName(row, "lblShare1")).getText());
        assertEquals("车队口令：" + code, ((HFLabelWidget) CldModeUtils.findWidgetByName(row, "lblPassword1")).getText());
    }
}
