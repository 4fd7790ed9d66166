package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the team travel service (svr_kteam): teams in memory, each joined by its number
 * (the team's code); members with their nickname, role and the team active for them; the
 * team's destination; notices of who joined, left, was removed or set the destination; and the
 * members' positions, kept by the position service from each device's position upload and share
 * heartbeats and handed to the other members. Invitations, removals and dissolutions reach the
 * users as travel messages. A request with a session that was taken over elsewhere is answered 501.
 */
public class TeamModule implements OlsModule {
    /** Members a team takes when its creator sets no limit. */
    static final int LIMIT = 20;
    static final int NO_TEAM = 1012;
    static final int ALREADY_MEMBER = 1014;
    static final int NOT_ALLOWED = 1016;
    static final int NOT_MEMBER = 1020;
    static final int FULL = 1023;

    static class Member {
        long kuid;
        long duid;
        String nickname;
        /** 1 leader, 2 member. */
        int type;
        long jointime;
        /** 0: the user's active team. */
        int activetype = 1;
        /** 0 once the member stopped sharing the position. */
        int locshared = 1;
    }

    static class Notice {
        int subtype;
        long relkuid;
        String content;
        long sendtime;
    }

    /** One team; its number (tid) is the code that others join it by. */
    public static class Team {
        public int tid;
        String name;
        int teamtype;
        String destname = "";
        String destaddr = "";
        int destx;
        int desty;
        int limituser;
        String remark = "";
        String roomid = "";
        int createmode;
        int groupflag;
        final List<Member> members = new ArrayList<Member>();
        final List<Notice> notices = new ArrayList<Notice>();

        Member member(long kuid) {
            for (Member m : members) {
                if (m.kuid == kuid) {
                    return m;
                }
            }
            return null;
        }
    }

    private final Map<Integer, Team> mTeams = new LinkedHashMap<Integer, Team>();
    private final PositionModule mPositions;
    private int mNextTid = 600001;
    private final String mKey = UUID.randomUUID().toString().replace("-", "");

    TeamModule(PositionModule positions) {
        mPositions = positions;
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("get_code.php")) {
            ex.result(0, "", "code", mKey);
            return;
        }
        OlsAccounts.Account user = ex.user();
        if (user == null) {
            return;
        }
        synchronized (this) {
            answer(ex, user);
        }
    }

    private void answer(OlsExchange ex, OlsAccounts.Account user) throws IOException {
        String api = ex.api();
        if (api.equals("get_my_team.php")) {
            List<Object> list = new ArrayList<Object>();
            for (Team team : mTeams.values()) {
                if (team.member(user.kuid) != null) {
                    list.add(teamData(team, team.member(user.kuid)));
                }
            }
            ex.result(0, "", "data", list);
            return;
        }
        if (api.equals("create_team.php")) {
            Team team = create(user, ex.longParam("duid"), text(ex, "nickname", user.username), ex.param("name"));
            team.teamtype = ex.longParam("teamtype") > 0 ? (int) ex.longParam("teamtype") : 1;
            team.limituser = ex.longParam("limituser") > 0 ? (int) ex.longParam("limituser") : LIMIT;
            team.createmode = (int) ex.longParam("createmode");
            team.groupflag = Math.max(0, (int) ex.longParam("groupflag"));
            setDest(ex, team);
            team.remark = text(ex, "remark", "");
            team.roomid = text(ex, "roomid", "");
            ex.result(0, "", "tid", team.tid, "existsdata", new ArrayList<Object>());
            return;
        }
        if (api.equals("share_heart.php")) {
            // The heartbeat carries the device's position (destx, desty) and the sharing state
            // (joinnum: 2 and 4 end the sharing).
            long status = ex.longParam("joinnum");
            Team team = mTeams.get((int) ex.longParam("tid"));
            Member member = team != null ? team.member(user.kuid) : null;
            if (ex.longParam("destx") > 0 && ex.longParam("desty") > 0) {
                mPositions.report(user.kuid, ex.longParam("duid"), member != null ? member.nickname
                        : user.username, (int) ex.longParam("destx"), (int) ex.longParam("desty"), 0, 0);
            }
            if (member != null) {
                member.locshared = status == 2 || status == 4 ? 0 : 1;
            }
            ex.result(0, "");
            return;
        }
        Team team = mTeams.get((int) ex.longParam("tid"));
        if (team == null) {
            ex.result(api.equals("get_team_info.php") || api.equals("join_team.php") ? NO_TEAM : NOT_MEMBER,
                    "no such team");
            return;
        }
        if (api.equals("get_team_info.php")) {
            ex.result(0, "", "tid", team.tid, "name", team.name, "teamtype", team.teamtype, "usercount",
                    team.members.size(), "limituser", team.limituser, "destname", team.destname, "destaddr",
                    team.destaddr, "destx", team.destx, "desty", team.desty, "groupflag", team.groupflag,
                    "groupid", "");
            return;
        }
        if (api.equals("join_team.php")) {
            int err = join(team, user, ex.longParam("duid"), text(ex, "nickname", user.username));
            ex.result(err, err == 0 ? "" : "not joined", "status", 0, "existsdata", new ArrayList<Object>());
            return;
        }
        Member me = team.member(user.kuid);
        if (me == null) {
            ex.result(NOT_MEMBER, "not a member");
            return;
        }
        if (api.equals("get_team_members.php")) {
            ex.result(0, "", "data", members(team, ex.longParam("queryflag") != 1));
        } else if (api.equals("update_team.php")) {
            boolean hadDest = team.destx > 0;
            team.name = text(ex, "name", team.name);
            team.remark = text(ex, "remark", team.remark);
            team.roomid = text(ex, "roomid", team.roomid);
            if (ex.longParam("limituser") > 0) {
                team.limituser = (int) ex.longParam("limituser");
            }
            if (ex.param("destname") != null || ex.param("destx") != null) {
                setDest(ex, team);
                notice(team, hadDest ? 106 : 105, user.kuid, "[" + me.nickname + "]设置了目的地：" + team.destname);
            }
            ex.result(0, "", "roomid", team.roomid);
        } else if (api.equals("invite_team.php")) {
            OlsAccounts.Account invitee = ex.server().accounts().byKuid(ex.longParam("invitekuid"));
            if (invitee == null) {
                ex.result(NOT_ALLOWED, "no such user");
            } else if (team.member(invitee.kuid) != null) {
                ex.result(ALREADY_MEMBER, "already a member");
            } else {
                travel(ex, invitee.kuid, 1001, team, user.kuid, me.nickname + "邀请您加入车队【" + team.name + "】，车队口令："
                        + team.tid, me.nickname);
                ex.result(0, "");
            }
        } else if (api.equals("quit_team.php")) {
            remove(team, me);
            notice(team, 102, user.kuid, "[" + me.nickname + "]退出了车队");
            ex.result(0, "");
        } else if (api.equals("kick_team_member.php")) {
            Member out = team.member(ex.longParam("memberkuid"));
            if (me.type != 1 || out == null || out == me) {
                ex.result(me.type != 1 ? NOT_ALLOWED : NOT_MEMBER, "not allowed");
                return;
            }
            remove(team, out);
            notice(team, 103, out.kuid, "[" + out.nickname + "]被移出了车队");
            travel(ex, out.kuid, 1007, team, user.kuid, "", me.nickname);
            ex.result(0, "");
        } else if (api.equals("dissolve_team.php")) {
            if (me.type != 1 && ex.longParam("expire") == 0) {
                ex.result(NOT_ALLOWED, "only the leader dissolves");
                return;
            }
            mTeams.remove(team.tid);
            for (Member m : team.members) {
                if (m != me) {
                    travel(ex, m.kuid, 1006, team, user.kuid, "", me.nickname);
                }
            }
            ex.result(0, "");
        } else if (api.equals("set_nickname.php")) {
            me.nickname = text(ex, "nickname", me.nickname);
            notice(team, 104, user.kuid, "[" + me.nickname + "]");
            ex.result(0, "");
        } else if (api.equals("set_team_active.php")) {
            if (ex.longParam("activetype") == 0) {
                activate(me, user.kuid);
            } else {
                me.activetype = 1;
            }
            ex.result(0, "");
        } else if (api.equals("return_team.php")) {
            activate(me, user.kuid);
            ex.result(0, "");
        } else if (api.equals("update_pos.php")) {
            // The position is the one the device last gave the position service.
            me.locshared = mPositions.fix(user.kuid) != null ? 1 : me.locshared;
            ex.result(0, "");
        } else if (api.equals("share_trip.php")) {
            long to = ex.longParam("shareid");
            if (team.member(to) == null) {
                ex.result(NOT_MEMBER, "not a member");
                return;
            }
            travel(ex, to, 1011, team, user.kuid, "", me.nickname);
            ex.result(0, "");
        } else if (api.equals("rec_team_msg.php")) {
            long after = ex.longParam("msgid");
            long count = ex.longParam("count") > 0 ? ex.longParam("count") : Long.MAX_VALUE;
            List<Object> list = new ArrayList<Object>();
            for (Notice n : team.notices) {
                if (n.sendtime > after && list.size() < count) {
                    list.add(OlsJson.map("subtype", n.subtype, "relkuid", n.relkuid, "content", n.content,
                            "sendtime", n.sendtime));
                }
            }
            ex.result(0, "", "data", list);
        } else if (api.equals("get_traffic_event.php")) {
            Notice last = team.notices.isEmpty() ? null : team.notices.get(team.notices.size() - 1);
            ex.result(0, "", "eventmsg", last != null ? last.content : "");
        }
    }

    /**
     * A user on another device (duid) makes a team of that name (null: its number) and leads it;
     * the team's number is its code.
     */
    public synchronized Team create(OlsAccounts.Account user, long duid, String nickname, String name) {
        Team team = new Team();
        team.tid = mNextTid++;
        team.name = name != null && !name.isEmpty() ? name : String.valueOf(team.tid);
        team.teamtype = 1;
        team.limituser = LIMIT;
        activate(add(team, user, duid, nickname, 1), user.kuid);
        mTeams.put(team.tid, team);
        return team;
    }

    /** A user on another device (duid) joins the team by its code; 0 or the service's error. */
    public synchronized int join(OlsAccounts.Account user, long duid, int tid) {
        Team team = mTeams.get(tid);
        return team == null ? NO_TEAM : join(team, user, duid, user.username);
    }

    private int join(Team team, OlsAccounts.Account user, long duid, String nickname) {
        if (team.member(user.kuid) != null) {
            return ALREADY_MEMBER;
        } else if (team.members.size() >= team.limituser) {
            return FULL;
        }
        add(team, user, duid, nickname, 2);
        notice(team, 101, user.kuid, "[" + nickname + "]加入了车队");
        return 0;
    }

    /**
     * The members of the team as its member (a user on another device) sees them, with the
     * positions they share; null when the user is not one of them.
     */
    public synchronized List<Object> members(OlsAccounts.Account user, int tid) {
        Team team = mTeams.get(tid);
        return team != null && team.member(user.kuid) != null ? members(team, true) : null;
    }

    private List<Object> members(Team team, boolean withPos) {
        List<Object> list = new ArrayList<Object>();
        for (Member m : team.members) {
            Map<String, Object> data = OlsJson.map("kuid", m.kuid, "duid", m.duid, "username", m.nickname,
                    "type", m.type, "jointime", m.jointime, "label", "", "locshared", m.locshared,
                    "activetype", m.activetype);
            PositionModule.Fix fix = mPositions.fix(m.kuid);
            if (withPos && fix != null && m.locshared == 1) {
                data.putAll(OlsJson.map("x", fix.x, "y", fix.y, "kcode", "", "speed", fix.speed,
                        "locationtime", fix.time, "devicetype", 1));
            }
            list.add(data);
        }
        return list;
    }

    private static String text(OlsExchange ex, String name, String otherwise) throws IOException {
        String value = ex.param(name);
        return value != null && !value.isEmpty() ? value : otherwise;
    }

    private static void setDest(OlsExchange ex, Team team) throws IOException {
        team.destname = text(ex, "destname", "");
        team.destaddr = text(ex, "destaddr", "");
        team.destx = Math.max(0, (int) ex.longParam("destx"));
        team.desty = Math.max(0, (int) ex.longParam("desty"));
    }

    private static Member add(Team team, OlsAccounts.Account user, long duid, String nickname, int type) {
        Member m = new Member();
        m.kuid = user.kuid;
        m.duid = duid;
        m.nickname = nickname;
        m.type = type;
        m.jointime = OlsServer.now() / 1000;
        team.members.add(m);
        return m;
    }

    /** The member's team becomes the user's active one, the user's other teams inactive. */
    private void activate(Member member, long kuid) {
        for (Team t : mTeams.values()) {
            if (t.member(kuid) != null) {
                t.member(kuid).activetype = 1;
            }
        }
        member.activetype = 0;
    }

    private void remove(Team team, Member m) {
        team.members.remove(m);
        if (team.members.isEmpty()) {
            mTeams.remove(team.tid);
        } else if (m.type == 1) {
            team.members.get(0).type = 1;
        }
    }

    private static void notice(Team team, int subtype, long relkuid, String content) {
        Notice n = new Notice();
        n.subtype = subtype;
        n.relkuid = relkuid;
        n.content = content;
        n.sendtime = OlsServer.now() / 1000;
        team.notices.add(n);
    }

    /** A travel message "code|tid|kuid|name|text" to the user. */
    private static void travel(OlsExchange ex, long to, int code, Team team, long from, String text, String sender) {
        MessageModule messages = ex.server().module("msg");
        messages.sendTravel(to, code + "|" + team.tid + "|" + from + "|" + team.name + "|" + text, sender);
    }

    private static Map<String, Object> teamData(Team team, Member m) {
        return OlsJson.map("tid", team.tid, "name", team.name, "teamtype", team.teamtype, "type", m.type,
                "jointime", m.jointime, "activetime", 0, "activetype", m.activetype, "expirestatus", 0,
                "usercount", team.members.size(), "limituser", team.limituser, "roomid", team.roomid,
                "createmode", team.createmode, "groupflag", team.groupflag, "groupid", "");
    }
}
