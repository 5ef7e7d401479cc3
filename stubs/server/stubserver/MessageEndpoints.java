package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stub server endpoints of the message centre (notes/account.md §6; parsers in message/api): the
 * signed-in user's notices, marking them read, deleting them, feedback requests, and the callback
 * URL of an administrator hand-over request.
 * <p>
 * <b>Notices.</b> Each notice is addressed to one user in one company. Its {@code content} is a
 * JSON object with {@code notice_stype} and the fields the app's notice bean of that stype reads;
 * it is sent as a string. The notice {@code type} follows from the stype: 1, 2, 4 (files changed in
 * a shared folder) are 3 (file); 8, 16, 32, 64, 128, 512 (shares) are 2 (share); all others are 1
 * (system). {@code ctime} is epoch seconds. They are seeded from the data file's {@code notices}
 * key ({@code seed}: id, to = user name, minutes_ago, is_read, priority, content) and made by what
 * users do here: feedback requests (a 524288 tally to the company's admins) and accepting a
 * hand-over (an 8192 answer to the one who asked). Other areas can post theirs with
 * {@link #post}.
 * <p>
 * <b>Hand-over.</b> A 4096 notice with {@code result} 0 asks its reader to become the company's
 * administrator; the server gives it a {@code callback} URL ({@value #ACCEPT_PATH}?msg_id=...).
 * Asking that URL makes the reader an admin (role 2), makes the sender a member (role 0) when the
 * sender was an admin, and answers {@code errno} and {@code msg} (a text the app shows). A second
 * call, or one for a notice that is not the caller's, answers errno 2 with a msg.
 */
final class MessageEndpoints {

    /** Path of the hand-over callback URL. */
    static final String ACCEPT_PATH = "enterprise/notice/acceptadmin";

    private static final String BASE_URL = "https://eyun.baidu.com/";

    /** One notice as the server keeps it. */
    static class Notice {
        String id;
        long toUk;
        String cid;
        int type;
        int stype;
        long ctime;
        int isRead;
        int priority;
        JsonObject content;
        /** A hand-over request that was accepted. */
        boolean handled;
    }

    /** The notices of one loaded State (a reset loads the seed again). */
    static class Store {
        final List<Notice> notices = new ArrayList<Notice>();
        /** Feedback tallies: cid + ":" + type to (display name to count), newest asker first. */
        final Map<String, LinkedHashMap<String, Integer>> feedback =
                new LinkedHashMap<String, LinkedHashMap<String, Integer>>();
        private long sequence;

        String newId() {
            return "m" + State.nowMillis() + "-" + (++sequence);
        }
    }

    private static final Map<State, Store> STORES = new WeakHashMap<State, Store>();

    private MessageEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/notice/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return list(c);
            }
        });
        r.put("enterprise/notice/markread", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return markRead(c);
            }
        });
        r.put("enterprise/notice/delete", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return delete(c);
            }
        });
        r.put("enterprise/notice/feedbacksend", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return feedbackSend(c);
            }
        });
        r.put(ACCEPT_PATH, new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return acceptAdmin(c);
            }
        });
    }

    // ---- endpoints ----

    /**
     * The caller's notices in its current company, newest first: {@code type} 0 all, 1 system,
     * 2 share, 3 file; {@code start}, {@code limit} (default 30). {@code has_more} is 1 when more
     * follow.
     */
    static JsonObject list(Call c) {
        State.User user = c.requireUser();
        int type = c.intParam("type", 0);
        int start = c.intParam("start", 0);
        int limit = c.intParam("limit", 30);
        if (type < 0 || type > 3 || start < 0 || limit <= 0) {
            throw new ApiError(ApiError.PARAM, "bad type, start or limit");
        }
        List<Notice> mine = noticesOf(c.state, user, type);
        JsonArray list = new JsonArray();
        for (int i = start; i < mine.size() && i < start + limit; i++) {
            Notice n = mine.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("msg_id", n.id);
            o.addProperty("ctime", n.ctime);
            o.addProperty("content", n.content.toString());
            o.addProperty("is_read", n.isRead);
            o.addProperty("type", n.type);
            o.addProperty("priority", n.priority);
            list.add(o);
        }
        JsonObject o = c.ok();
        o.addProperty("has_more", start + limit < mine.size() ? 1 : 0);
        o.add("list", list);
        return o;
    }

    /**
     * Marks the caller's notices of {@code type} (0 all) read, up to and including
     * {@code msg_ctime} (all when absent); {@code msg_id} names the newest one the app saw.
     */
    static JsonObject markRead(Call c) {
        State.User user = c.requireUser();
        int type = c.intParam("type", 0);
        long upTo = c.longParam("msg_ctime", Long.MAX_VALUE);
        int count = 0;
        for (Notice n : noticesOf(c.state, user, type)) {
            if (n.ctime <= upTo && n.isRead == 0) {
                n.isRead = 1;
                count++;
            }
        }
        JsonObject o = c.ok();
        o.addProperty("count", count);
        return o;
    }

    /**
     * Deletes the caller's notices named in {@code msg_id_list} (a JSON array of ids);
     * {@code count} is how many went.
     */
    static JsonObject delete(Call c) {
        State.User user = c.requireUser();
        JsonElement ids = c.jsonParam("msg_id_list");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "msg_id_list must be a JSON array");
        }
        Set<String> wanted = new HashSet<String>();
        for (JsonElement e : ids.getAsJsonArray()) {
            if (e.isJsonPrimitive()) {
                wanted.add(e.getAsString());
            }
        }
        int count = 0;
        for (Iterator<Notice> it = store(c.state).notices.iterator(); it.hasNext(); ) {
            Notice n = it.next();
            if (n.toUk == user.uk && wanted.contains(n.id)) {
                it.remove();
                count++;
            }
        }
        JsonObject o = c.ok();
        o.addProperty("count", count);
        return o;
    }

    /**
     * A member asks for a feature: {@code type} 150 faster downloads, 151 picture search. The
     * company's admins get a 524288 notice with the tally so far (askers newest first, total
     * count), which replaces their earlier one of that type.
     */
    static JsonObject feedbackSend(Call c) {
        State.User user = c.requireUser();
        State.Company company = c.requireCompany();
        int type = c.intParam("type", 0);
        if (type != 150 && type != 151) {
            throw new ApiError(ApiError.PARAM, "type must be 150 or 151");
        }
        Store store = store(c.state);
        String key = company.cid + ":" + type;
        LinkedHashMap<String, Integer> tally = store.feedback.get(key);
        if (tally == null) {
            tally = new LinkedHashMap<String, Integer>();
            store.feedback.put(key, tally);
        }
        String name = user.displayName();
        Integer before = tally.remove(name);
        LinkedHashMap<String, Integer> ordered = new LinkedHashMap<String, Integer>();
        ordered.put(name, before == null ? 1 : before + 1);
        ordered.putAll(tally);
        tally.clear();
        tally.putAll(ordered);

        int total = 0;
        JsonArray names = new JsonArray();
        for (Map.Entry<String, Integer> e : tally.entrySet()) {
            total += e.getValue();
            names.add(e.getKey());
        }
        for (State.User admin : c.state.usersOf(company)) {
            if (admin.role != 2) {
                continue;
            }
            for (Iterator<Notice> it = store.notices.iterator(); it.hasNext(); ) {
                Notice n = it.next();
                if (n.toUk == admin.uk && company.cid.equals(n.cid) && n.stype == 524288
                        && n.content.has("feedback_type") && n.content.get("feedback_type").getAsInt() == type) {
                    it.remove();
                }
            }
            JsonObject content = new JsonObject();
            content.addProperty("notice_stype", 524288);
            content.addProperty("feedback_type", type);
            content.addProperty("cnt", total);
            content.add("name_list", names.deepCopy());
            post(c.state, admin, 0, content);
        }
        return c.ok();
    }

    /**
     * The callback of a hand-over request ({@code msg_id}): the caller becomes the admin. Answers
     * {@code errno} and {@code msg} in every case, as the app shows msg.
     */
    static JsonObject acceptAdmin(Call c) {
        State.User user = c.requireUser();
        String id = c.param("msg_id");
        Notice request = null;
        for (Notice n : store(c.state).notices) {
            if (n.id.equals(id) && n.toUk == user.uk && n.stype == 4096) {
                request = n;
            }
        }
        if (request == null) {
            return answer(c, ApiError.PARAM, "This request is no longer valid.");
        }
        if (request.handled) {
            return answer(c, ApiError.PARAM, "You have already accepted this request.");
        }
        State.Company company = c.state.company(request.cid);
        if (company == null || !company.cid.equals(user.cid)) {
            return answer(c, ApiError.NO_COMPANY, "You are no longer in this company.");
        }
        request.handled = true;
        request.isRead = 1;
        user.role = 2;
        State.User sender = c.state.userByUk(request.content.has("uk") ? request.content.get("uk").getAsLong() : 0);
        if (sender != null && sender != user && company.cid.equals(sender.cid)) {
            if (sender.role == 2) {
                sender.role = 0;
            }
            JsonObject content = new JsonObject();
            content.addProperty("notice_stype", 8192);
            content.addProperty("uk", sender.uk);
            content.addProperty("uname", sender.displayName());
            content.addProperty("new_uk", user.uk);
            content.addProperty("new_uname", user.displayName());
            content.addProperty("result", 1);
            content.addProperty("company_name", company.name);
            content.addProperty("new_mail", user.email);
            content.addProperty("new_mail_url", "");
            post(c.state, sender, 1, content);
        }
        return answer(c, 0, "You are now the administrator of " + company.name + ".");
    }

    private static JsonObject answer(Call c, int errno, String msg) {
        JsonObject o = c.ok();
        o.addProperty("errno", errno);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- the store ----

    /**
     * Adds a notice for {@code to} in its current company, dated now, unread. {@code content}
     * needs {@code notice_stype}; a 4096 request gets its callback URL here. Returns the new id.
     */
    static String post(State s, State.User to, int priority, JsonObject content) {
        Store store = store(s);
        Notice n = notice(s, store.newId(), to, State.nowSeconds(), 0, priority, content);
        store.notices.add(n);
        PushEndpoints.queue(s, to.uk, "{\"msg_type\":\"enterprise_notice\"}", 0);
        return n.id;
    }

    /** The store of this State, seeded from its data file the first time. */
    static Store store(State s) {
        synchronized (STORES) {
            Store store = STORES.get(s);
            if (store == null) {
                store = new Store();
                seed(s, store);
                STORES.put(s, store);
            }
            return store;
        }
    }

    /** The user's notices of a type (0 all) in the user's current company, newest first. */
    private static List<Notice> noticesOf(State s, State.User user, int type) {
        List<Notice> mine = new ArrayList<Notice>();
        String cid = user.cid == null ? "" : user.cid;
        for (Notice n : store(s).notices) {
            if (n.toUk == user.uk && cid.equals(n.cid) && (type == 0 || n.type == type)) {
                mine.add(n);
            }
        }
        Collections.sort(mine, new Comparator<Notice>() {
            public int compare(Notice a, Notice b) {
                if (a.ctime != b.ctime) {
                    return a.ctime > b.ctime ? -1 : 1;
                }
                return b.id.compareTo(a.id);
            }
        });
        return mine;
    }

    private static Notice notice(State s, String id, State.User to, long ctime, int isRead, int priority,
            JsonObject content) {
        Notice n = new Notice();
        n.id = id;
        n.toUk = to.uk;
        n.cid = to.cid == null ? "" : to.cid;
        n.stype = content.get("notice_stype").getAsInt();
        n.type = typeOf(n.stype);
        n.ctime = ctime;
        n.isRead = isRead;
        n.priority = priority;
        n.content = content;
        if (n.stype == 4096 && content.has("result") && content.get("result").getAsInt() == 0
                && !content.has("callback")) {
            content.addProperty("callback", BASE_URL + ACCEPT_PATH + "?msg_id=" + id);
        }
        return n;
    }

    /** 1, 2, 4 file (3); 8, 16, 32, 64, 128, 512 share (2); the rest system (1). */
    static int typeOf(int stype) {
        switch (stype) {
            case 1:
            case 2:
            case 4:
                return 3;
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 512:
                return 2;
            default:
                return 1;
        }
    }

    /** Reads the data file's {@code notices.seed}; entries naming an unknown user are skipped. */
    private static void seed(State s, Store store) {
        JsonObject data;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(s.dataFile), StandardCharsets.UTF_8);
            try {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (!data.has("notices") || !data.getAsJsonObject("notices").has("seed")) {
            return;
        }
        long now = State.nowSeconds();
        for (JsonElement e : data.getAsJsonObject("notices").getAsJsonArray("seed")) {
            JsonObject o = e.getAsJsonObject();
            State.User to = s.userByName(o.get("to").getAsString());
            if (to == null) {
                System.err.println("[stubserver] notice " + o.get("id") + " names no known user");
                continue;
            }
            long ctime = now - 60L * (o.has("minutes_ago") ? o.get("minutes_ago").getAsLong() : 0);
            int isRead = o.has("is_read") ? o.get("is_read").getAsInt() : 0;
            int priority = o.has("priority") ? o.get("priority").getAsInt() : 0;
            store.notices.add(notice(s, o.get("id").getAsString(), to, ctime, isRead, priority,
                    o.getAsJsonObject("content").deepCopy()));
        }
    }
}
