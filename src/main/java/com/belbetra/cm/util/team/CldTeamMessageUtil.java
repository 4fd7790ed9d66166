/*
 * Parses pipe-separated team text messages into a CldTeamMsgEnity that wraps a CldTeamComd. The
 * first field must be a numeric type code from CldTeamMsgType. The remaining fields carry team id,
 * kuid, team name and content, depending on how many there are, and any other input yields null.
 * parseTeamMessage accepts every code in the filter, while parseShareMapMessage accepts only 3001
 * and reads just team id and content.
 */
package com.belbetra.cm.util.team;

import android.text.TextUtils;

import com.belbetra.log.CldLog;

public class CldTeamMessageUtil {
    /**
     * Parse result: type repeats the message code, and data holds the CldTeamComd built from the
     * fields.
     */
    public static class CldTeamMsgEnity{
        public int type;
        public Object data;
    }
    public static class CldTeamComd{
        public int type;
        public int teamId;
        public long kuid;
        public String teamName;
        public String createUser;
        public String content;
        
        @Override
        public String toString() {
            return "CldTeamComd{" +
                "type=" + type +
                ", teamId=" + teamId +
                ", kuid=" + kuid +
                ", teamName='" + teamName + '\'' +
                ", createUser='" + createUser + '\'' +
                ", content='" + content + '\'' +
                '}';
        }
    }
    public static class CldTeamMsgType{
        public static final int TEAM_INVITE_JOIN = 1001; //用户邀请多人加入
        public static final int TEAM_DISSOLVE = 1006;
        public static final int TEAM_KICK_OUT = 1007;
        public static final int TEAM_OUT_DATA = 1008;
        public static final int TEAM_RETURN_TEAM = 1010;//回车队
        public static final int TEAM_SHARE_TRIP = 1011;//轨迹分享
        public static final int TEAM_FELLOW_TRAVELERS = 1012;//同行人
        public static final int TEAM_FELLOW_TRAVELERS_OUT_DATA = 1013;//同行人过期

        public static final int TEAM_SHARE_MAP = 3001;//共享地图
        
        /**
         * Lists the same nine codes the parseTeamMessage switch accepts, as a new array on each
         * call; keep the two in step when adding a type.
         */
        public static int[] getMsgFilter(){
            return new int[]{
                    1001, 1006, 1007, 1008, 1010, 1011, 1012, 1013, 3001
            };
        }
    }
    public static CldTeamMsgEnity parseTeamMessage(String message, String createUser){
        if(!TextUtils.isEmpty(message) && message.contains("|")){
            CldLog.d("msg",message);
            // String.split drops trailing empty fields, so a sentinel is appended and later
            // discarded. "3001|7|" plus "|end" splits into "3001", "7", "", "end", which keeps the
            // empty content field that a plain split would lose.
            String msg = message + "|end";
            String[] msgArray = msg.split("\\|");
            if(msgArray == null || msgArray.length <= 1){
                return null;
            }
            String[] newMsgArray = new String[msgArray.length - 1];
            for(int i = 0; i < msgArray.length - 1; i++){
                newMsgArray[i] = msgArray[i];
            }
            String str = newMsgArray[0];
            int type = -1;
            try {
                // A non-numeric type leaves -1, which the switch rejects.
                type = Integer.parseInt(str);
            }catch (Exception e){}
            switch (type){
                case CldTeamMsgType.TEAM_DISSOLVE:
                case CldTeamMsgType.TEAM_INVITE_JOIN: //邀请加入消息
                case CldTeamMsgType.TEAM_KICK_OUT:
                case CldTeamMsgType.TEAM_OUT_DATA:

                case CldTeamMsgType.TEAM_RETURN_TEAM:
                case CldTeamMsgType.TEAM_FELLOW_TRAVELERS:
                case CldTeamMsgType.TEAM_FELLOW_TRAVELERS_OUT_DATA:
                case CldTeamMsgType.TEAM_SHARE_TRIP:
                case CldTeamMsgType.TEAM_SHARE_MAP:
                    break;
                default: return null;//该类型消息不属于车队消息
            }
            // Messages with fewer than three fields skip this block and return null, even for a
            // known type.
            if(newMsgArray.length >= 3){
                CldTeamComd comd = new CldTeamComd();
                comd.type = type;
                // Five or more fields map in order to teamId, kuid, teamName and content, and
                // fields past the fifth are ignored. For "1006|12|345|Crew|bye" this gives teamId
                // 12, kuid 345, teamName "Crew" and content "bye".
                if(newMsgArray.length >= 5){
                    try{
                        comd.teamId = Integer.parseInt(newMsgArray[1]);
                    }catch (Exception e){
                        comd.teamId = 0;
                    }
                    try{
                        comd.kuid = Long.parseLong(newMsgArray[2]);
                    }catch (Exception e){
                        comd.kuid = 0;
                    }
                    // Empty fields become "", so this branch always sets teamName and content to a
                    // non-null value.
                    comd.teamName = TextUtils.isEmpty(newMsgArray[3])?"":newMsgArray[3];
                    comd.content = TextUtils.isEmpty(newMsgArray[4])?"":newMsgArray[4];
                }else{
                    // With three or four fields, fields 1 and 2 fill teamId and content, kuid stays 0,
                    // and teamName is fixed.
                    try{
                        // For "3001|7|hi", teamId is 7 and content is "hi"; a fourth field is
                        // ignored.
                        comd.teamId = Integer.parseInt(newMsgArray[1]);
                    }catch (Exception e){
                        comd.teamId = 0;
                    }
                    comd.kuid = 0;
                    comd.teamName = "共享地图";
                    comd.content = TextUtils.isEmpty(newMsgArray[2])?"":newMsgArray[2];
                }

                // createUser comes from the caller, not from the message text.
                comd.createUser = createUser;
                CldTeamMsgEnity teamMsgEnity = new CldTeamMsgEnity();
                teamMsgEnity.type = type;
                teamMsgEnity.data = comd;
                return teamMsgEnity;
            }
        }
        return null;
    }

    public static CldTeamMsgEnity parseShareMapMessage(String message, String createUser){
        if(!TextUtils.isEmpty(message) && message.contains("|")){
            CldLog.d("msg",message);
            String msg = message + "|end";
            String[] msgArray = msg.split("\\|");
            if(msgArray == null || msgArray.length <= 1){
                return null;
            }
            String[] newMsgArray = new String[msgArray.length - 1];
            for(int i = 0; i < msgArray.length - 1; i++){
                newMsgArray[i] = msgArray[i];
            }
            String str = newMsgArray[0];
            int type = -1;
            try {
                type = Integer.parseInt(str);
            }catch (Exception e){}
            switch (type){
                case CldTeamMsgType.TEAM_SHARE_MAP:
                    break;
                default: return null;//该类型消息不属于车队消息
            }
            // Only the first three fields are read. kuid keeps its default 0 and teamName stays
            // null, unlike the fixed name parseTeamMessage sets for short messages.
            if(newMsgArray.length >= 3){
                CldTeamComd comd = new CldTeamComd();
                comd.type = type;

                //teamid|content
                try{
                    comd.teamId = Integer.parseInt(newMsgArray[1]);
                }catch (Exception e){
                    comd.teamId = 0;
                }
                comd.content = TextUtils.isEmpty(newMsgArray[2])?"":newMsgArray[2];

                comd.createUser = createUser;
                CldTeamMsgEnity teamMsgEnity = new CldTeamMsgEnity();
                teamMsgEnity.type = type;
                teamMsgEnity.data = comd;
                return teamMsgEnity;
            }
        }
        return null;
    }
}
