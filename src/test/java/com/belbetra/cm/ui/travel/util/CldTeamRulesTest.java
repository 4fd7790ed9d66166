package com.belbetra.cm.ui.travel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.launch.NaviDevice;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.team.CldBllKTeam;
import com.belbetra.ols.module.team.CldKTeamAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeamParm;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import olsserver.OlsAccounts;
import olsserver.OlsExchange;
import olsserver.OlsModule;
import olsserver.OlsServer;
import olsserver.TeamModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The team state the program keeps from the team service: of the teams joined, the one set
 * active is the user's team, with its destination; a member list whose members' pictures can't
 * be had is not given as fresh; a session taken over on another phone logs the user out at the
 * next team request.
 */
@RunWith(RobolectricTestRunner.class)
public class CldTeamRulesTest {
    private NaviDevice mDevice;
    private Integer mCode;
    private List<Integer> mTids;
    private List<CldKTeamMember> mMembers;

    private void requestMyTeamList() {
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
        for (int i = 0; i < 50 && mCode == null; i++) {
            mDevice.idleFor(100);
        }
    }

    /** The code the team's member list (with the members' pictures) comes with. */
    private int members(int tid) {
        final int[] code = {Integer.MIN_VALUE};
        CldKTeamAPI.getInstance().requestTeamMembers(tid, CldBllKTeam.ETeamMemberDetailLevel.DETAIL_REGULAR,
                new CldBllKTeam.ICldKTeamMembersListener() {
                    @Override
                    public void onGetTeamMembers(int errCode, List<CldKTeamMember> list) {
                        code[0] = errCode;
                        mMembers = list;
                    }
                });
        for (int i = 0; i < 50 && code[0] == Integer.MIN_VALUE; i++) {
            mDevice.idleFor(100);
        }
        return code[0];
    }

    private int result(final boolean activate, int tid) {
        final int[] code = {Integer.MIN_VALUE};
        ICldResultListener listener = new ICldResultListener() {
            @Override
            public void onGetResult(int errCode) {
                code[0] = errCode;
            }
        };
        if (activate) {
            CldKTeamAPI.getInstance().setTeamActive(tid, true, listener);
        } else {
            CldKJoinTeamParm parm = new CldKJoinTeamParm();
            parm.tid = tid;
            parm.nickname = "小张";
            CldKTeamAPI.getInstance().joinTeam(parm, new CldBllKTeam.ICldKJoinTeamListener() {
                @Override
                public void onJoinTeam(int errCode, int existTid, String existName, int existType) {
                    code[0] = errCode;
                }
            });
        }
        for (int i = 0; i < 50 && code[0] == Integer.MIN_VALUE; i++) {
            mDevice.idleFor(100);
        }
        return code[0];
    }

    @Test
    public void theActiveTeamIsMineAndATakenOverSessionLogsOut() {
        mDevice = NaviDevice.startToMainMap();
        OlsServer server = OlsServer.get();
        OlsAccounts.Account me = server.accounts().add("13800138033", "abc123");
        OlsAccounts.Account friend = server.accounts().add("13900139044", "xyz789");
        TeamModule teams = server.module("kteam");
        int first = teams.create(friend, 7001, "老王", "车队").tid;
        int second = teams.create(friend, 7001, "老王", "结伴游").tid;
        CldKAccountAPI.getInstance().login(me.mobile, "abc123");
        mDevice.idleFor(3000);
        assertTrue(CldKAccountAPI.getInstance().isLogined());

        // No team yet: as if in none.
        requestMyTeamList();
        assertEquals(Integer.valueOf(24001), mCode);

        // Joined two, neither set active: both listed, none is mine.
        assertEquals(0, result(false, first));
        assertEquals(0, result(false, second));
        requestMyTeamList();
        assertEquals(Integer.valueOf(0), mCode);
        assertEquals(2, mTids.size());
        assertTrue(mTids.contains(first) && mTids.contains(second));
        assertNull(CldKTeamAPI.getInstance().getMyJoinedTeam());

        // The one set active is mine, and stays mine when the list is asked for again; another set
        // active takes its place.
        assertEquals(0, result(true, second));
        assertEquals(second, CldKTeamAPI.getInstance().getMyJoinedTeam().tid);
        assertEquals("结伴游", CldKTeamAPI.getInstance().getMyJoinedTeam().name);
        requestMyTeamList();
        assertEquals(second, CldKTeamAPI.getInstance().getMyJoinedTeam().tid);
        assertEquals(0, result(true, first));
        requestMyTeamList();
        assertEquals(first, CldKTeamAPI.getInstance().getMyJoinedTeam().tid);
        assertEquals(2, CldKTeamAPI.getInstance().getMyJoinedTeam().type);

        // A team the user is not in is refused as active: the user's team stays the one he has.
        int other = teams.create(friend, 7001, "老王", "周末自驾").tid;
        assertEquals(1020, result(true, other));
        assertEquals(first, CldKTeamAPI.getInstance().getMyJoinedTeam().tid);

        // A member joins, but the members' pictures can't be had: the list kept from before is not
        // given as the new one.
        assertEquals(0, members(first));
        OlsAccounts.Account third = server.accounts().add("13700137077", "pqr456");
        server.accounts().login(third, 7003);
        assertEquals(0, teams.join(third, 7003, first));
        server.module("kaccount/kaccount_get_user_infos.php", new OlsModule() {
            @Override
            public void serve(OlsExchange ex) throws IOException {
                ex.status(503, "busy");
            }
        });
        int code = members(first);
        assertTrue("code " + code, code != 0 && code != Integer.MIN_VALUE);
        server.module("kaccount/kaccount_get_user_infos.php", server.<OlsModule>module("kaccount"));
        assertEquals(0, members(first));
        assertEquals(3, mMembers.size());

        // Logged in on another phone: the team service finds this session taken over.
        server.accounts().login(me, 7002);
        requestMyTeamList();
        assertEquals(Integer.valueOf(501), mCode);
        mDevice.idleFor(1000);
        assertFalse(CldKAccountAPI.getInstance().isLogined());
    }
}
