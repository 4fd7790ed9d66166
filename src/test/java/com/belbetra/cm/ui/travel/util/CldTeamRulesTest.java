package com.belbetra.cm.ui.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetra.ols.module.account.CldDalKAccount;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the team state kept from literal replies of the team server. */
@RunWith(RobolectricTestRunner.class)
public class CldTeamRulesTest {
    private TeamServer mServer;
    private Integer mCode;
    private List<Integer> mTids;

    @Before
    public void loggedInWithTeamServer() throws Exception {
        mServer = TeamServer.start();
        // The account module, as the program's start registers it.
        CldKAccountAPI.getInstance();
        CldDalKAccount.getInstance().setKuid(1001);
        CldDalKAccount.getInstance().setSession("session-1");
        CldDalKAccount.getInstance().setLoginStatus(2);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Asks for my team list and waits for the answer. */
    private void requestMyTeamList() throws InterruptedException {
        mCode = null;
        mTids = null;
        CldKTeamAPI.getInstance().requestMyTeamList(new CldBllKTeam.ICldKTeamListListener() {
            @Override
            public void onGetMyTeamList(int errCode, List<ProtGetMyTeam.ProtTeamData> list) {
                mCode = errCode;
                if (list != null) {
                    mTids = new ArrayList<Integer>();
                    for (ProtGetMyTeam.ProtTeamData team : list) {
                        mTids.add(team.tid);
                    }
                }
            }
        });
        for (int i = 0; i < 200 && mCode == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void teamListKeepsCarTeamsAndMakesTheActiveOneMine() throws Exception {
        mServer.reply("get_my_team.php", "{\"errcode\":0,\"data\":["
                + "{\"tid\":11,\"name\":\"车队\",\"teamtype\":1,\"type\":1,\"activetype\":1,\"expirestatus\":0},"
                + "{\"tid\":12,\"name\":\"结伴游\",\"teamtype\":4,\"type\":2,\"activetype\":0,\"expirestatus\":0},"
                + "{\"tid\":13,\"name\":\"其他\",\"teamtype\":2,\"type\":2,\"activetype\":1,\"expirestatus\":0},"
                + "{\"tid\":14,\"name\":\"过期\",\"teamtype\":1,\"type\":1,\"activetype\":1,\"expirestatus\":1}]}");
        mServer.reply("get_team_info.php", "{\"errcode\":0,\"tid\":12,\"name\":\"结伴游\",\"teamtype\":4,"
                + "\"usercount\":3,\"limituser\":20,\"destname\":\"颐和园\",\"destx\":418800000,\"desty\":143900000}");
        mServer.reply("dissolve_team.php", "{\"errcode\":0}");
        requestMyTeamList();
        assertEquals(Integer.valueOf(0), mCode);
        assertEquals(2, mTids.size());
        assertTrue(mTids.contains(11) && mTids.contains(12));
        assertEquals(12, CldKTeamAPI.getInstance().getMyJoinedTeam().tid);
        assertEquals("颐和园", CldKTeamAPI.getInstance().getMyJoinedTeam().destname);
        assertEquals(2, CldKTeamAPI.getInstance().getMyJoinedTeam().type);
        assertTrue("the expired team is dissolved", mServer.asked("dissolve_team.php"));

        // No team active any more: none is mine, the list stays.
        mServer.reply("get_my_team.php", "{\"errcode\":0,\"data\":["
                + "{\"tid\":11,\"name\":\"车队\",\"teamtype\":1,\"type\":1,\"activetype\":1,\"expirestatus\":0}]}");
        requestMyTeamList();
        assertEquals(Integer.valueOf(0), mCode);
        assertNull(CldKTeamAPI.getInstance().getMyJoinedTeam());

        // Only teams of other kinds: as if in no team.
        mServer.reply("get_my_team.php", "{\"errcode\":0,\"data\":["
                + "{\"tid\":13,\"name\":\"其他\",\"teamtype\":2,\"type\":2,\"activetype\":0,\"expirestatus\":0}]}");
        requestMyTeamList();
        assertEquals(Integer.valueOf(24001), mCode);
    }

    @Test
    public void sessionTakenOverOnTheTeamServerLogsOut() throws Exception {
        mServer.reply("get_my_team.php", "{\"errcode\":501,\"errmsg\":\"session invalid\"}");
        requestMyTeamList();
        assertEquals(Integer.valueOf(501), mCode);
        assertFalse(CldKAccountAPI.getInstance().isLogined());
        assertEquals("", CldKAccountAPI.getInstance().getSession());
    }
}
