/*
 * Decodes '#'-separated push text into typed command objects: the first field is a numeric message
 * type, which picks one of the command classes and the fixed positions its other fields are read
 * from. parseTmsMessage wraps the command in CldTmsMsgEnity with the type repeated beside the
 * data. It returns null for empty or '#'-free text, an unknown or non-numeric type, or too few
 * fields for that type. Missing optional text fields become empty strings, and unparsable numbers
 * become -1 or 0.
 */
package com.belbetra.cm.util.hy;

import android.text.TextUtils;

public class CldDeliTmsMessageUtil {
    /**
     * Result holder; parseTmsMessage sets type to the same code as data.type and data to the
     * CldTmsComd subclass matching that code.
     */
    public static class CldTmsMsgEnity<T> {
        public int  type;
        public T data;
    }
    
    /**
     * Common base; parseTmsMessage fills type in every subclass but never assigns desc.
     */
    public static class CldTmsComd {
        public int type;
        public String desc;
    }
    
    public static class CldTmsNewTaskComd extends CldTmsComd{
        public String taskId;
        public String vehicle;
        public String title;
        public String corpId;
        public String corpName;
        public int storeCount;
    }
    
    public static class CldTmsDispatchComd extends CldTmsComd{
        public String keyCode;
        public String content;
        public String corpName;
        public String poiName;
        public String poiAddress;
    }
    
    /**
     * Codes matched against the first field of a message; parseTmsMessage decodes all eight listed
     * here.
     */
    public static class CldTmsMsgType {
        public static final int DELI_TASK_NEW =  1001;
        public static final int DELI_ELECTFENCE_UPDATE = 1002;
        public static final int DELI_COMMON_MSG =1004;
        public static final int DELI_DISPATCH = 1006;
        public static final int DELI_JOIN_GROUP = 1008;
        public static final int DELI_UNJOIN_GROUP = 1010;
        public static final int DELI_TASK_UPDATE_STATUS = 1011;
        public static final int DELI_TASK_CANCEL =1012;
        
        /**
         * Builds a new array on each call, so callers may change it freely; it lists seven codes
         * and leaves out DELI_ELECTFENCE_UPDATE, although parseTmsMessage still decodes that type.
         */
        public static int[] getMsgFilter() {
            return new int[]{DELI_TASK_NEW, DELI_COMMON_MSG, DELI_DISPATCH, DELI_JOIN_GROUP, DELI_UNJOIN_GROUP,
                    DELI_TASK_UPDATE_STATUS, DELI_TASK_CANCEL};
        }
    }
    
    public static class CldTmsCommonComd extends CldTmsComd{
        public String corpName;
        public String content;
    }
    
    public static class CldTmsTaskCancelComd extends CldTmsComd{
        public String taskId;
        public long cancelUtc;
        public String corpName;
        public String title;
        public String corpId;
    }
    
    public static class CldTmsElectFenceUpdateComd extends CldTmsComd{
        public String corpName;
        public String title;
        public String corpId;
    }
    
    public static class CldTmsTaskStatusComd extends CldTmsComd{
        public String taskId;
        public long changeUtc;
        public String corpId;
        public String corpName;
        public String title;
    }
    
    public static class CldTmsJoinGroupComd extends CldTmsComd{
        public String inviteCode;
        public long validUtc;
        public String groupId;
        public String groupName;
        public String corpId;
        public String corpName;
        /**
         * 0 when the message gives no lock id, gives "0", or gives a value that is not an integer.
         */
        public int lockId;
    }
    
    public static class CldTmsKickOutComd extends CldTmsComd {
        public long   kickOutUtc;
        public String groupId;
        public String groupName;
        public String corpId;
        public String corpName;
    }
    
    public static CldTmsMsgEnity parseTmsMessage(String msg) {
        // Text without any '#' is rejected even if it is a bare type code, since every type needs
        // at least two fields after the code.
        if (!TextUtils.isEmpty(msg) && msg.contains("#")) {
            // String.split drops trailing empty strings, so the sentinel keeps empty last fields
            // countable; e.g. "1004#corp#" becomes "1004#corp##end", splits to
            // ["1004","corp","","end"], and after the copy below mMsg is ["1004","corp",""],
            // length 3, which passes the common-message check, whereas a plain split would give
            // length 2 and return null.
            msg = msg + "#end";
            String[] msgS = msg.split("#");
            if (msgS != null && msgS.length > 1) {
                // Copies every element but the trailing "end" sentinel, so mMsg holds exactly the
                // fields of the original text.
                String[] mMsg = new String[msgS.length - 1];
                for (int i = 0; i < msgS.length - 1; i++) {
                    mMsg[i] = msgS[i];
                }
                String tmsType = mMsg[0];
                // A non-numeric first field leaves -1, which falls to the default branch and
                // returns null.
                int type = -1;
                try {
                    type = Integer.parseInt(tmsType);
                } catch (Exception e) {
                }
                CldTmsMsgEnity resultEntity = null;
                // Each known type builds its command only when the field count meets its minimum;
                // otherwise resultEntity stays null and null is returned. Fields past the ones
                // read are ignored.
                switch (type) {
                    case CldTmsMsgType.DELI_TASK_NEW:
                        // Layout: type#taskId#storeCount#corpName#title#vehicle, then an optional
                        // seventh corpId field.
                        if (mMsg.length >= 6) {
                            CldTmsNewTaskComd newTaskComd = new CldTmsNewTaskComd();
                            newTaskComd.type = type;

                            // Split never yields null elements, so this only turns an empty field
                            // into an empty string; the same pattern repeats for every string
                            // field below.
                            newTaskComd.taskId = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            try {
                                newTaskComd.storeCount = Integer.parseInt(mMsg[2]);
                            } catch (Exception e) {
                                // Marks a storeCount that is empty or not an integer, for example
                                // "3a".
                                newTaskComd.storeCount = -1;
                            }
                            newTaskComd.corpName = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            newTaskComd.title = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                            newTaskComd.vehicle = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            // Six-field messages still parse; corpId is then set to empty rather
                            // than left null.
                            if (mMsg.length >= 7) {
                                newTaskComd.corpId = !TextUtils.isEmpty(mMsg[6]) ? mMsg[6] : "";
                            } else {
                                newTaskComd.corpId = "";
                            }
                            // The wrapper's type copies the command's type, so callers can switch
                            // on either.
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = newTaskComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_COMMON_MSG:
                        // Layout: type#corpName#content.
                        if(mMsg.length >= 3) {
                            CldTmsCommonComd commonComd = new CldTmsCommonComd();
                            commonComd.type = type;
                            
                            commonComd.corpName = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            commonComd.content = !TextUtils.isEmpty(mMsg[2]) ? mMsg[2] : "";
                            
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = commonComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_DISPATCH:
                        // Layout: type#keyCode#corpName#content, optionally followed by
                        // poiName#poiAddress.
                        if (mMsg.length >= 4) {
                            CldTmsDispatchComd dispatchComd = new CldTmsDispatchComd();
                            dispatchComd.type = type;
                            
                            dispatchComd.keyCode = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            dispatchComd.corpName = !TextUtils.isEmpty(mMsg[2]) ? mMsg[2] : "";
                            dispatchComd.content = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            // The POI pair is taken only when both are present; a five-field
                            // message sets poiName to empty as well, and its fifth field goes
                            // unread.
                            if(mMsg.length >= 6) {
                                dispatchComd.poiName = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                                dispatchComd.poiAddress = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            } else {
                                dispatchComd.poiName = "";
                                dispatchComd.poiAddress = "";
                            }
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = dispatchComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_ELECTFENCE_UPDATE:
                        // Layout: type#corpName#title#corpId, all required.
                        if(mMsg.length >= 4) {
                            CldTmsElectFenceUpdateComd fenceUpdateComd = new CldTmsElectFenceUpdateComd();
                            fenceUpdateComd.type = type;
                            
                            fenceUpdateComd.corpName = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            fenceUpdateComd.title = !TextUtils.isEmpty(mMsg[2]) ? mMsg[2] : "";
                            fenceUpdateComd.corpId = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = fenceUpdateComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_TASK_UPDATE_STATUS:
                        // Layout: type#taskId#changeUtc#corpName#title, then an optional corpId.
                        if(mMsg.length >= 5) {
                            CldTmsTaskStatusComd taskStatusComd = new CldTmsTaskStatusComd();
                            taskStatusComd.type = type;
                            
                            taskStatusComd.taskId = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            try {
                                taskStatusComd.changeUtc = Long.parseLong(mMsg[2]);
                            } catch (Exception e) {
                                // -1 marks a missing or non-numeric timestamp, so 0 remains a
                                // value that was actually parsed.
                                taskStatusComd.changeUtc = -1;
                            }
                            taskStatusComd.corpName = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            taskStatusComd.title = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                            
                            if (mMsg.length >= 6) {
                                taskStatusComd.corpId = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            } else {
                                taskStatusComd.corpId = "";
                            }
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = taskStatusComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_TASK_CANCEL:
                        // Same layout as the status update, with cancelUtc in the timestamp
                        // position.
                        if(mMsg.length >= 5) {
                            CldTmsTaskCancelComd taskCancelComd = new CldTmsTaskCancelComd();
                            taskCancelComd.type = type;
                            
                            taskCancelComd.taskId = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            try {
                                taskCancelComd.cancelUtc = Long.parseLong(mMsg[2]);
                            } catch (Exception e) {
                                taskCancelComd.cancelUtc = -1;
                            }
                            taskCancelComd.corpName = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            taskCancelComd.title = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                            
                            if (mMsg.length >= 6) {
                                taskCancelComd.corpId = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            } else {
                                taskCancelComd.corpId = "";
                            }
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = taskCancelComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_JOIN_GROUP:
                        // Layout: type#inviteCode#validUtc#corpId#groupId#corpName#groupName, then
                        // an optional lockId.
                        if(mMsg.length >= 7) {
                            CldTmsJoinGroupComd joinGroupComd = new CldTmsJoinGroupComd();
                            joinGroupComd.type = type;
                            
                            joinGroupComd.inviteCode = !TextUtils.isEmpty(mMsg[1]) ? mMsg[1] : "";
                            try {
                                // validUtc, like the other timestamps, is read as a long, and -1
                                // flags a value that is not a number.
                                joinGroupComd.validUtc = Long.parseLong(mMsg[2]);
                            } catch (Exception e) {
                                joinGroupComd.validUtc = -1;
                            }
                            joinGroupComd.corpId = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            joinGroupComd.groupId = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                            joinGroupComd.corpName = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            joinGroupComd.groupName = !TextUtils.isEmpty(mMsg[6]) ? mMsg[6] : "";
                            if (mMsg.length >= 8) {
                                // An absent, empty, "0" or non-integer lockId all end as 0, so
                                // callers cannot tell these cases apart.
                                if (TextUtils.isEmpty(mMsg[7]) || mMsg[7].equals("0")) {
                                    joinGroupComd.lockId = 0;
                                } else {
                                    try {
                                        joinGroupComd.lockId = Integer.parseInt(mMsg[7]);
                                    } catch (Exception e) {
                                        joinGroupComd.lockId = 0;
                                    }
                                }
                            } else {
                                joinGroupComd.lockId = 0;
                            }
                            
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = joinGroupComd;
                        }
                        break;
                    case CldTmsMsgType.DELI_UNJOIN_GROUP:
                        // Layout: type#kickOutUtc#corpId#groupId#corpName#groupName; here the
                        // timestamp comes first, with no id field before it.
                        if(mMsg.length >= 6) {
                            CldTmsKickOutComd kickOutComd = new CldTmsKickOutComd();
                            kickOutComd.type = type;
                            
                            try {
                                kickOutComd.kickOutUtc = Long.parseLong(mMsg[1]);
                            } catch (Exception e) {
                                kickOutComd.kickOutUtc = -1;
                            }
                            kickOutComd.corpId = !TextUtils.isEmpty(mMsg[2]) ? mMsg[2] : "";
                            kickOutComd.groupId = !TextUtils.isEmpty(mMsg[3]) ? mMsg[3] : "";
                            kickOutComd.corpName = !TextUtils.isEmpty(mMsg[4]) ? mMsg[4] : "";
                            kickOutComd.groupName = !TextUtils.isEmpty(mMsg[5]) ? mMsg[5] : "";
                            
                            
                            resultEntity = new CldTmsMsgEnity();
                            resultEntity.type = type;
                            resultEntity.data = kickOutComd;
                        }
                        break;
                    default:
                        // Unknown codes return null at once, including 1003 and other values
                        // between the defined constants.
                        return null;
                }
                return resultEntity;
            }
        }
        // Reached for null, empty or '#'-free input.
        return null;
    }
}
