package com.belbetra.cm.ui.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.cm.ui.travel.mode.CldModeG1;
import com.belbetra.cm.ui.travel.mode.CldModeG9;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J20: the team screen, then joining a team by its code (an empty one stopped at its message); the team server is a local stand-in with literal replies. */
@RunWith(RobolectricTestRunner.class)
public class CldTeamJobTest {

    @Test
    public void joiningByCodeMakesTheTeamWithItsDestinationCurrent() throws Exception {
        NaviDevice device = NaviDevice.startToMainMap();
        TeamServer server = TeamServer.start();
        try {
            server.reply("get_team_info.php", "{\"errcode\":0,\"tid\":880011,\"name\":\"周末自驾\",\"teamtype\":1,"
                    + "\"usercount\":2,\"limituser\":10,\"destname\":\"八达岭长城\",\"destx\":418226400,\"desty\":145134000}");
            server.reply("join_team.php", "{\"errcode\":0,\"status\":0}");
            // No team yet; after the join the user's teams hold it.
            server.reply("get_my_team.php", "{\"errcode\":0,\"data\":[]}");
            server.reply("set_team_active.php", "{\"errcode\":0}");
            server.reply("get_team_members.php", "{\"errcode\":0,\"data\":[{\"kuid\":1001,\"username\":\"我\","
                    + "\"type\":2},{\"kuid\":1002,\"username\":\"队长\",\"type\":1}]}");
            // Logged in: what a login keeps.
            CldDalKAccount.getInstance().setKuid(1001);
            CldDalKAccount.getInstance().setSession("session-1");
            CldDalKAccount.getInstance().setLoginStatus(2);

            // The team screen, as the "More" page's team item opens it; its join button opens G9.
            CldUiTravel.getInstance().clickTravelBtn();
            device.idleFor(1000);
            HFModeWidget teams = HFModesManager.getCurrentMode();
            assertTrue("current mode " + teams, teams instanceof CldModeG1);
            assertTrue(ShadowToast.getTextOfLatestToast(),
                    !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("resource error"));
            device.tap(teams, "btnPassword");
            device.idleFor(500);
            HFModeWidget join = HFModesManager.getCurrentMode();
            assertTrue("current mode " + join, join instanceof CldModeG9);
            assertTrue(ShadowToast.getTextOfLatestToast(),
                    !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("resource error"));
            // An empty number stops at its message.
            device.tap(join, "btnConfirm");
            device.idleFor(500);
            assertEquals("请输入群号", ShadowToast.getTextOfLatestToast());
            assertTrue(HFModesManager.getCurrentMode() instanceof CldModeG9);
            server.reply("get_my_team.php", "{\"errcode\":0,\"data\":[{\"tid\":880011,\"name\":\"周末自驾\","
                    + "\"teamtype\":1,\"type\":2,\"jointime\":1700000000,\"activetype\":0,\"expirestatus\":0}]}");
            ((HFEditWidget) CldModeUtils.findWidgetByName(join, "edtNumber")).setText("880011");
            device.tap(join, "btnConfirm");
            device.idleFor(5000);

            assertTrue(server.asked("join_team.php"));
            CldKJoinTeam team = CldKTeamAPI.getInstance().getMyJoinedTeam();
            assertEquals(880011, team.tid);
            assertEquals("周末自驾", team.name);
            assertEquals("八达岭长城", team.destname);
            assertEquals(418226400, team.destx);
            assertEquals(2, CldKTeamAPI.getInstance().getMyJoinedTeam().type);
            assertTrue("G9 closed", !(HFModesManager.getCurrentMode() instanceof CldModeG9));
        } finally {
            server.stop();
        }
    }
}
