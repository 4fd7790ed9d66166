package olsserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the message service (svr_msg: K messages kmsg_*, and the push service's
 * kmessage_* system messages) and the message history service (svr_kgo: the user messages the
 * message centre lists). Messages are kept in memory per account; a person or the company sends
 * one with {@link #send} (a user message, or a system message for every device) or
 * {@link #sendTravel} (a team or share-map notice). A request with a session that was taken over
 * elsewhere is answered 501.
 */
public class MessageModule implements OlsModule {
    /** K message status once read; the message centre reads any other value as unread. */
    static final int READ = 3;

    /** One message. kuid 0: a system message for every device. */
    static class Message {
        long id;
        long kuid;
        /** K message type (100 travel); 0 for a user or system message. */
        int type;
        String title;
        String content;
        String createuser;
        long time;
        int status;
        /** Devices a system message went to. */
        final Set<String> deliveredTo = new HashSet<String>();
    }

    private final List<Message> mMessages = new ArrayList<Message>();
    private long mNextId = 1001;
    private final String mPushKey = UUID.randomUUID().toString().replace("-", "");

    /** A message to the user (kuid), or with kuid 0 a system message to every device. */
    public synchronized long send(long kuid, String title, String text) {
        return add(kuid, 0, title, text, "").id;
    }

    /**
     * A K message of type 100 (travel) to the user: content is "code|id|kuid|name|text" for a team
     * notice or "3001|mid|text" for a shared map, createuser the sender's name.
     */
    public synchronized long sendTravel(long kuid, String content, String createuser) {
        return add(kuid, 100, "", content, createuser).id;
    }

    /**
     * A K message of type 99 (a company's dispatch, TMS) to the driver: content is "code#..." as
     * the fleet service writes it, createuser the company.
     */
    public synchronized long sendDispatch(long kuid, String content, String createuser) {
        return add(kuid, 99, "", content, createuser).id;
    }

    private Message add(long kuid, int type, String title, String content, String createuser) {
        Message m = new Message();
        m.id = mNextId++;
        m.kuid = kuid;
        m.type = type;
        m.title = title;
        m.content = content;
        m.createuser = createuser;
        m.time = OlsServer.now() / 1000;
        mMessages.add(m);
        return m;
    }

    @Override
    public void serve(OlsExchange ex) throws IOException {
        String api = ex.api();
        if (api.equals("kmessage_get_code.php")) {
            ex.result(0, "", "code", mPushKey);
            return;
        }
        long kuid = ex.longParam("kuid");
        if (api.equals("kmessage_receive_sys_message.php")) {
            if (kuid > 0 && ex.user() == null) {
                return;
            }
            ex.result(0, "", "data", systemMessages(ex.param("duid")));
            return;
        }
        if (ex.user() == null) {
            return;
        }
        synchronized (this) {
            if (api.equals("kmsg_rec_msg.php")) {
                ex.result(0, "", "data", kMessages(kuid, ex.longParam("lastid"), (int) ex.longParam("messagetype"),
                        ex.param("filter")));
            } else if (api.equals("kmsg_get_history.php")) {
                ex.result(0, "", "data", history(kuid, (int) ex.longParam("messagetype"), (int) ex.longParam("count"),
                        ex.longParam("messageid")));
            } else if (api.equals("kmsg_get_unread.php")) {
                ex.result(0, "", "data", unread(kuid, ex.param("messagetype")));
            } else if (api.equals("kmsg_update_status.php")) {
                List<String> ids = split(ex.param("messageids"));
                for (Message m : mMessages) {
                    if (m.kuid == kuid && ids.contains(String.valueOf(m.id))) {
                        m.status = READ;
                    }
                }
                ex.result(0, "");
            } else if (api.equals("get_lastest_msg.php")) {
                ex.result(0, "", "data", userMessages(kuid, 0));
            } else if (api.equals("get_new_msg.php")) {
                ex.result(0, "", "data", userMessages(kuid, ex.longParam("messageid")));
            } else if (api.equals("delete_msg.php")) {
                Message m = userMessage(kuid, ex.longParam("messageid"));
                mMessages.remove(m);
                ex.result(m != null ? 0 : 1, m != null ? "" : "no such message");
            } else if (api.equals("upload_msg.php")) {
                // A pushed system message the device received goes into the user's history.
                Message sys = userMessage(0, ex.longParam("messageid"));
                if (sys != null && userMessage(kuid, sys.id) == null) {
                    Message copy = add(kuid, 0, sys.title, sys.content, "");
                    copy.id = sys.id;
                    copy.time = sys.time;
                }
                ex.result(0, "");
            }
        }
    }

    private synchronized List<Object> systemMessages(String duid) {
        List<Object> list = new ArrayList<Object>();
        for (Message m : mMessages) {
            if (m.kuid == 0 && m.deliveredTo.add(String.valueOf(duid))) {
                list.add(OlsJson.map("messageId", m.id, "msgType", 1, "title", m.title, "content", m.content,
                        "hyperlink", "", "imageurl", "", "downloadTime", m.time, "readMark", 0));
            }
        }
        return list;
    }

    private Message userMessage(long kuid, long id) {
        for (Message m : mMessages) {
            if (m.kuid == kuid && m.type == 0 && m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The user's messages newer than afterId, newest first, as the history service sends them. */
    private List<Object> userMessages(long kuid, long afterId) {
        List<Object> list = new ArrayList<Object>();
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            Message m = mMessages.get(i);
            if (m.kuid == kuid && m.type == 0 && m.id > afterId) {
                list.add(OlsJson.map("content", OlsJson.map("messageid", String.valueOf(m.id), "title", m.title,
                        "description", m.content, "downloadtime", m.time, "follow_act", 1, "follow_act_val", "",
                        "kuid", m.kuid)));
            }
        }
        return list;
    }

    private static Map<String, Object> kMessage(Message m) {
        return OlsJson.map("messageid", m.id, "messagetype", m.type, "title", m.title, "content", m.content,
                "createuser", m.createuser, "downloadtime", m.time, "status", m.status);
    }

    /**
     * K messages after lastId, of the type (0: any) and, with a filter, of the listed codes: the
     * first field of the content, "|"-separated in team notices, "#"-separated in dispatches.
     */
    private List<Object> kMessages(long kuid, long lastId, int type, String filter) {
        List<String> codes = split(filter);
        List<Object> list = new ArrayList<Object>();
        for (Message m : mMessages) {
            if (m.kuid == kuid && m.type > 0 && m.id > lastId && (type == 0 || m.type == type)
                    && (codes.isEmpty() || codes.contains(m.content.split("[|#]")[0]))) {
                list.add(kMessage(m));
            }
        }
        return list;
    }

    /** Up to count K messages of the type older than beforeId (0: the newest), newest first. */
    private List<Object> history(long kuid, int type, int count, long beforeId) {
        List<Object> list = new ArrayList<Object>();
        for (int i = mMessages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message m = mMessages.get(i);
            if (m.kuid == kuid && m.type == type && (beforeId == 0 || m.id < beforeId)) {
                list.add(kMessage(m));
            }
        }
        return list;
    }

    private List<Object> unread(long kuid, String types) {
        List<String> wanted = split(types);
        List<Object> list = new ArrayList<Object>();
        for (Message m : mMessages) {
            if (m.kuid == kuid && m.type > 0 && m.status != READ && wanted.contains(String.valueOf(m.type))) {
                list.add(kMessage(m));
            }
        }
        return list;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : Arrays.asList(list.split(","))) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
