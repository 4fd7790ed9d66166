/*
 * Holds in-memory team state for the logged-in user: the current team, the list of the user's
 * teams, and member lists keyed by team id as a string. A single shared instance serves all
 * callers, and the team key is also saved through CldSetting. teamLock guards changes to myTeam
 * and the team list, and teamMapLock guards the member map. Several accessors do nothing, or
 * return null, when no user is logged in. Per-team setters change myTeam only when the given tid
 * equals myTeam.tid.
 */
package com.belbetra.ols.module.team;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.env.decoup.CldKDecoupAPI;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.ols.module.team.bean.CldKJoinTeam;
import com.belbetra.ols.module.team.bean.CldKTeamMember;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam;
import com.belbetra.ols.module.team.parse.ProtGetMyTeam.ProtTeamData;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车队业务数据模块-组队数据类 
 */
public class CldDalKTeam {
    
    private static CldDalKTeam  instance;
    private String cldKTeamKey;
    private CldKJoinTeam myTeam;
    private List<ProtGetMyTeam.ProtTeamData> myTeamList;
    private Map<String, List<CldKTeamMember>> teamMap;
    private Object teamLock = new Object(); // 用来锁住myTeam和teamList
    private Object teamMapLock = new Object(); // 用来锁住teamMap

    public static CldDalKTeam getInstance() {
        if (instance == null) {
            synchronized (CldDalKTeam.class) {
                if (instance == null) {
                    instance = new CldDalKTeam();
                }
            }
        }
        return instance;
    }
    
    private CldDalKTeam() {
        init();
    }

    /**
     * Creates an empty member map and team list; neither this nor uninit touches cldKTeamKey.
     */
    public void init() {
        teamMap = new HashMap<String, List<CldKTeamMember>>();
        myTeamList = new ArrayList<ProtGetMyTeam.ProtTeamData>();
    }
    
    /**
     * Replaces the collections instead of clearing them, so a list returned earlier by getTeamList
     * keeps its contents.
     */
    public void uninit() {
        myTeam = null;
        teamMap = new HashMap<String, List<CldKTeamMember>>();
        myTeamList = new ArrayList<ProtGetMyTeam.ProtTeamData>();
    }

    /**
     * The in-memory value wins; otherwise it reads the "CldKTeamKey" setting each time without
     * caching the result.
     */
    public String getCldKTeamKey() {
        if (!TextUtils.isEmpty(cldKTeamKey)) {
            return cldKTeamKey;
        }
        return CldSetting.getString("CldKTeamKey");
    }

    public void setCldKTeamKey(String cldKTeamKey) {
        this.cldKTeamKey = cldKTeamKey;
        CldSetting.put("CldKTeamKey", cldKTeamKey);
    }

    /**
     * Returns the live list, not a copy, so callers see later edits; returns null when logged out.
     */
    public List<ProtTeamData> getTeamList() {
        if(!CldKDecoupAPI.getInstance().isLogined()){
            return null;
        }
        return myTeamList;
    }
    
    /**
     * Linear scan by tid; returns null when the list is empty, the user is logged out, or no team
     * matches.
     */
    public ProtTeamData getTeamById(int tid) {
        if(myTeamList == null|| myTeamList.size() == 0 || !CldKDecoupAPI.getInstance().isLogined()){
            return null;
        }
        for (ProtTeamData tData : myTeamList) {
            if (tData.tid == tid) {
                return tData;
            }
        }
        return null;
    }
    
    public void setTeamList(List<ProtTeamData> teamList) {
        if(!CldKDecoupAPI.getInstance().isLogined()){
            return;
        }
        synchronized (teamLock) {
            myTeamList = teamList;
        }
    }
    /**
     * Looks the team up through getTeamById, so nothing is removed while logged out.
     */
    void delTeamFromList(int tid) {
        ProtTeamData tData = getTeamById(tid);
        if (tData != null) {
            myTeamList.remove(tData);
        }
    }
    
    /**
     * With a positive activeTid, the matching team gets activetype 0 and the current server time,
     * and every other team gets 1. Example: teams 3 and 7 with activeTid 7 give 7 → 0 and 3 → 1.
     * An activeTid of 0 or less sets every team to 1.
     */
    void setActiveIdForList(int activeTid) {
        if (myTeamList == null || myTeamList.size() == 0 || !CldKDecoupAPI.getInstance().isLogined()) {
            return;
        }
        synchronized (teamLock) {
            for (ProtTeamData tData : myTeamList) {
                if (activeTid > 0) {
                    if (tData.tid == activeTid) {
                        tData.activetype = 0;
                        tData.activetime = (int) CldKDeviceAPI.getSvrTime();
                    } else {
                        tData.activetype = 1;
                    }
                } else {
                    tData.activetype = 1;
                }
            }
        }
    }
    /**
     * Returns null only when logged out and the team list is non-empty; when logged out with an
     * empty list it still returns myTeam.
     */
    public CldKJoinTeam getMyTeam() {
        if(!CldKDecoupAPI.getInstance().isLogined()){
            if(myTeamList!=null && myTeamList.size() >0){
                return null;
            }
        }
        return myTeam;
    }

    public void setMyTeam(CldKJoinTeam myTeam) {
        if(!CldKDecoupAPI.getInstance().isLogined()){
            return;
        }
        synchronized (teamLock) {
            this.myTeam = myTeam;
        }
    }

    /**
     * Accepts a positive tid or -1, and ignores an empty list; the new list is stored under
     * String.valueOf(tid).
     */
    public void replaceTeamMembers(int tid, List<CldKTeamMember> list) {
        synchronized (teamMapLock) {
            if (!(tid > 0 || tid == -1) || list.size() <= 0 || teamMap == null) {
                return;            
            }
            if (teamMap.containsKey(String.valueOf(tid))) {
                teamMap.remove(String.valueOf(tid));
            }
            teamMap.put(String.valueOf(tid), mergeTeamList(tid, list));
            CldLog.d("ols_team", "relpaceTeamMembers sucess!");
        }
    }

    /**
     * For each new member without userInfo, it copies userInfo from the member with the same kuid
     * in the list currently stored for tid. It returns the same list object it was given.
     */
    private List<CldKTeamMember> mergeTeamList(int tid, List<CldKTeamMember> list) {
        List<CldKTeamMember> oldList = teamMap.get(String.valueOf(tid));
        for (int i = 0; i < list.size(); i++) {
            CldKTeamMember newKTeamMember = list.get(i);
            if (newKTeamMember.userInfo != null) {
                // Leaves the whole scan, so members after the first one that already has userInfo
                // are not filled.
                break;
            }
            if (oldList != null && oldList.size() > 0) {
                for (CldKTeamMember oldKTeamMember : oldList) {
                    if (oldKTeamMember.kuid == newKTeamMember.kuid) {
                        newKTeamMember.userInfo = oldKTeamMember.userInfo;
                        break;
                    }
                }
            }
        }
        return list;
    }
    /**
     * Returns a fresh copy so callers can iterate outside the lock, though the member objects stay
     * shared. Entries stored under -1 cannot be read here because tid must be positive.
     */
    public List<CldKTeamMember> getTeamMembers(int tid) {
        synchronized (teamMapLock) {
            if(tid> 0&& teamMap!=null){
                if(teamMap.containsKey(String.valueOf(tid))&& teamMap.get(String.valueOf(tid))!=null){
                    List<CldKTeamMember> list = new ArrayList<CldKTeamMember>();
                    list.addAll(teamMap.get(String.valueOf(tid)));
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end and removes only the first entry found with that kuid, then stores the
     * same list back under its key.
     */
    public void kickOutMember(int tid, long kuid) {
        synchronized (teamMapLock) {
            if (tid <= 0 || teamMap == null || kuid <= 0) {
                return;
            }
            if (teamMap.containsKey(String.valueOf(tid))) {
                List<CldKTeamMember> list = teamMap.get(String.valueOf(tid));
                if (list != null && list.size() > 0) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i) != null && list.get(i).kuid == kuid) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                if (teamMap.containsKey(String.valueOf(tid))) {
                    teamMap.remove(String.valueOf(tid));
                }
                teamMap.put(String.valueOf(tid), list);
            }
        }
    }

    public void setMyTeamFlag(int tid, int groupflag) {
        synchronized (teamLock) {
            if (tid <= 0 || myTeam == null) {
                return;
            }
            if (tid == myTeam.tid) {
                myTeam.groupflag = groupflag;
            }
        }
    }

    /**
     * Renames myTeam first and then the current user's own member entry, found by getKuid, taking
     * the two locks one after the other rather than nested.
     */
    public void setNickName(int tid, String nickName) {
        synchronized (teamLock) {
            if (tid <= 0 || TextUtils.isEmpty(nickName) || myTeam == null) {
                return;
            }
            if (tid != myTeam.tid) {
                return;
            }
            myTeam.nickName = nickName;
        }
        synchronized (teamMapLock) {
            if (teamMap != null) {
                List<CldKTeamMember> list = teamMap.get(String.valueOf(tid));
                if (list == null) {
                    return;
                }
                long myKuid = CldKDecoupAPI.getInstance().getKuid();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && myKuid == list.get(i).kuid) {
                        list.get(i).nickName = nickName;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Like getRoomId and getTeamName, it returns an empty string unless tid is positive and equals
     * myTeam.tid.
     */
    public String getNickName(int tid) {
        if (tid > 0 && myTeam != null) {
            if (tid == myTeam.tid) {
                return myTeam.nickName;
            }
        }
        return "";
    }

    public String getRoomId(int tid) {
        if (tid > 0 && myTeam != null) {
            if (tid == myTeam.tid) {
                return myTeam.roomid;
            }
        }
        return "";
    }

    public void setTeamRoomId(int tid, String roomId) {
        synchronized (teamLock) {
            if (tid <= 0 || TextUtils.isEmpty(roomId) || myTeam == null) {
                return;
            }
            if (tid == myTeam.tid) {
                myTeam.roomid = roomId;
            }
        }
    }

    public String getTeamName(int tid) {
        if (tid > 0 && myTeam != null) {
            if (tid == myTeam.tid) {
                return myTeam.name;
            }
        }
        return "";
    }

    /**
     * Also renames the matching entry in the team list; getTeamById returns null when logged out,
     * so only myTeam changes then.
     */
    public void setTeamName(int tid, String name) {
        synchronized (teamLock) {
            if (tid <= 0 || TextUtils.isEmpty(name) || myTeam == null) {
                return;
            }
            if (tid == myTeam.tid) {
                myTeam.name = name;
                ProtTeamData tData = getTeamById(tid);
                if (tData != null) {
                    tData.name = name;
                }
            }
        }
    }

    /**
     * Stores the destination coordinates, name and address as given, with no check on x, y or null
     * strings.
     */
    public void setTeamPos(int tid, int x, int y, String pname, String address) {
        synchronized (teamLock) {
            if (tid <= 0 || myTeam == null) {
                return;
            }
            if (tid == myTeam.tid) {
                myTeam.destx = x;
                myTeam.desty = y;
                myTeam.destaddr = address;
                myTeam.destname = pname;
            }
        }
    }
    /**
     * True only when a non-null, non-empty list is stored for tid; unlike getTeamMembers it
     * accepts any tid, including -1.
     */
    public boolean hasTeamMebers(int tid) {
        if (teamMap != null && teamMap.containsKey(String.valueOf(tid))) {
            if (teamMap.get(String.valueOf(tid))!=null && teamMap.get(String.valueOf(tid)).size() > 0) {
                return true;
            }
        }
        return false;
    }
}
