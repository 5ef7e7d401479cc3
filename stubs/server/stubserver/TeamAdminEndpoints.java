package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Stub server endpoints of team administration (notes/admin.md §6; parsers and models in
 * teamadmin/api): the company's members (list in pages, search, modify with a text-message code
 * for one's own new phone), the groups a member is in, the group tree the share picker walks, the
 * invite link (info, create, modify, delete, its QR image) and the join requests (list, approve,
 * refuse, blacklist, delete, and the red point that tells an admin of new ones).
 * <p>
 * <b>Data.</b> The data file's {@code teamadmin} key holds {@code groups} (gid, cid, name,
 * parent_id, members = user names), {@code invites} (join requests: id, cid, passport_uname =
 * the sign-in name of the one asking, enterprise_uname, email, phone, reason, status, minutes_ago)
 * and {@code links} (cid, short, quota in GB, expire_day relative to today). Users and companies
 * are the State's.
 * <p>
 * <b>Roles.</b> The data and the account endpoints say 2 admin, 1 sub-admin
 * (AccountManager.isAdmin). The member list's {@code role} uses the codes the app's member list
 * reads (MemberAdminListActivity orders and MemberListAdapter labels 1 as admin, 2 as
 * sub-admin), so user/list and user/search send 1 for an admin and 2 for a sub-admin. Admins and
 * sub-admins manage members and invites; a sub-admin may not change another admin's or
 * sub-admin's entry (errno 2105).
 * <p>
 * <b>Quotas.</b> A member's quota is the user's own one, or the company's default per-user quota
 * ({@code company_user_quota}). The invite link's quota per member is that default: creating or
 * modifying a link sets it, after pinning every member who had the old default to it, so their
 * quotas stay as they were. Approving a request checks the company's seats (errno 431 when
 * person_num are taken) and its unallocated space (errno -10 when less than the default quota is
 * left); both answer with {@code upgrade} 1 when the company is on a trial (buying a plan would
 * lift the limit), else 0.
 * <p>
 * <b>Codes.</b> company/sendtoken makes a 6-digit code for the caller and the phone, logs it to
 * stderr as the text message ({@code [stubserver] text message to <phone>: ...}) and keeps it ten
 * minutes ({@link #lastCode} gives it to tests). user/modify asks for it when a member changes
 * their own phone: none sent or expired gives errno 2246, a wrong one 2245. More than five codes
 * to one phone within an hour give errno 108.
 * <p>
 * <b>QR image.</b> invite/qrcode answers a PNG made from the link: a square of dark and light
 * modules drawn from the link's SHA-256 digests, with the three corner squares of a QR code. It is
 * not a scannable QR code; the app only shows it.
 */
public final class TeamAdminEndpoints {

    private static final long GB = 1024L * 1024 * 1024;
    private static final long CODE_SECONDS = 10 * 60;

    /** Errors the app's team admin screens know. */
    static final int QUOTA_FULL = -10;
    static final int INVALID_USER = -11;
    static final int QUOTA_BELOW_USED = 50;
    static final int TOO_MANY_CODES = 108;
    static final int TOO_MANY_MEMBERS = 431;
    static final int WRONG_CODE = 2245;
    static final int NO_CODE = 2246;

    /** A group of a company; {@code parent_id} 0 for a top group. */
    static class Group {
        long gid;
        String cid;
        String name;
        long parent_id;
        int status = 1;
        List<String> members = new ArrayList<String>();
    }

    /** A join request; status 0 pending, 1 refused, 2 passed, 3 blacklisted, 4 deleted. */
    static class Invite {
        String id;
        String cid;
        String passport_uname;
        String enterprise_uname;
        String email;
        String phone;
        String reason;
        int status;
        long minutes_ago;
        long ctime;
        long mtime;
    }

    /** A company's invite link; {@code expire} epoch seconds. */
    static class Link {
        String cid;
        @SerializedName("short")
        String shortCode;
        int quota;
        int expire_day;
        long expire;
    }

    /** A text-message code sent to one phone for one user. */
    static class SentCode {
        String code;
        long time;
    }

    /** The data file's {@code teamadmin} key. */
    static class Data {
        List<Group> groups = new ArrayList<Group>();
        List<Invite> invites = new ArrayList<Invite>();
        List<Link> links = new ArrayList<Link>();
    }

    /** What this area keeps for one loaded State (a reset loads the data again). */
    static class Store {
        List<Group> groups = new ArrayList<Group>();
        List<Invite> invites = new ArrayList<Invite>();
        /** Invite links by company id. */
        final Map<String, Link> links = new HashMap<String, Link>();
        /** When each admin (uk) last listed the join requests, epoch seconds. */
        final Map<Long, Long> invitesSeen = new HashMap<Long, Long>();
        /** Codes by uk + ":" + phone. */
        final Map<String, SentCode> codes = new HashMap<String, SentCode>();
        /** Send times (seconds) of the codes of each phone. */
        final Map<String, List<Long>> codeTimes = new HashMap<String, List<Long>>();
        /** The last code sent to each phone (for tests). */
        final Map<String, String> lastCodes = new HashMap<String, String>();
    }

    private static final Map<State, Store> STORES = new WeakHashMap<State, Store>();

    private TeamAdminEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/user/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return userList(c);
            }
        });
        r.put("enterprise/user/search", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return userSearch(c);
            }
        });
        r.put("enterprise/user/modify", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return userModify(c);
            }
        });
        r.put("enterprise/company/sendtoken", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return sendToken(c);
            }
        });
        r.put("enterprise/group/grouplist", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return groupsOfUser(c);
            }
        });
        r.put("enterprise/group/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return groupList(c);
            }
        });
        r.put("enterprise/group/userlist", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return groupUserList(c);
            }
        });
        r.put("enterprise/invite/getinfo", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return inviteInfo(c);
            }
        });
        r.put("enterprise/invite/genlink", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return genLink(c);
            }
        });
        r.put("enterprise/invite/modify", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return modifyLink(c);
            }
        });
        r.put("enterprise/invite/delete", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return deleteLink(c);
            }
        });
        r.put("enterprise/invite/qrcode", new StubServer.Endpoint() {
            public JsonElement handle(Call c) throws IOException {
                return qrCode(c);
            }
        });
        r.put("enterprise/invite/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return inviteList(c);
            }
        });
        r.put("enterprise/invite/oper", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return inviteOperation(c);
            }
        });
        r.put("enterprise/invite/getred", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return redPoint(c);
            }
        });
    }

    /** The last code sent to a phone since the last reset, or null (for tests). */
    public static String lastCode(String phone) {
        State s = StubServer.state();
        synchronized (s) {
            return store(s).lastCodes.get(phone);
        }
    }

    // ---- members ----

    /**
     * The company's members by uk: {@code start}, {@code limit} (default 100); {@code has_more} 1
     * when more follow.
     */
    static JsonObject userList(Call c) {
        State.Company company = c.requireCompany();
        return memberPage(c, sortedUsers(c.state, company));
    }

    /**
     * Members whose name, sign-in name, mail or phone hold {@code query} (any case), in pages as
     * user/list.
     */
    static JsonObject userSearch(Call c) {
        State.Company company = c.requireCompany();
        String query = c.requireParam("query").toLowerCase();
        List<State.User> found = new ArrayList<State.User>();
        for (State.User u : sortedUsers(c.state, company)) {
            if (contains(u.displayName(), query) || contains(u.name, query) || contains(u.email, query)
                    || contains(u.phone, query)) {
                found.add(u);
            }
        }
        return memberPage(c, found);
    }

    private static JsonObject memberPage(Call c, List<State.User> users) {
        int start = c.intParam("start", 0);
        int limit = c.intParam("limit", 100);
        if (start < 0 || limit <= 0) {
            throw new ApiError(ApiError.PARAM, "bad start or limit");
        }
        JsonArray records = new JsonArray();
        for (int i = start; i < users.size() && i < start + limit; i++) {
            records.add(memberRecord(c.state, users.get(i)));
        }
        JsonObject o = c.ok();
        o.addProperty("has_more", start + limit < users.size() ? 1 : 0);
        o.add("records", records);
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    static JsonObject memberRecord(State s, State.User u) {
        JsonObject r = new JsonObject();
        r.addProperty("uk", u.uk);
        r.addProperty("uname", u.displayName());
        r.addProperty("userkey", u.name);
        r.addProperty("phone", u.phone == null ? "" : u.phone);
        r.addProperty("email", u.email == null ? "" : u.email);
        // 4: activated.
        r.addProperty("user_status", 4);
        r.addProperty("role", listRole(u.role));
        r.addProperty("cid", u.cid);
        r.addProperty("quota", s.quotaOf(u));
        return r;
    }

    /** The member list's role code: 1 admin, 2 sub-admin, 0 member (the data's 2 and 1 swapped). */
    static int listRole(int role) {
        return role == 2 ? 1 : role == 1 ? 2 : 0;
    }

    static boolean isManager(State.User u) {
        return u.role == 1 || u.role == 2;
    }

    /** The caller, who must be an admin or sub-admin of a company, else errno 2105. */
    private static State.User requireManager(Call c) {
        State.User user = c.requireUser();
        c.requireCompany();
        if (!isManager(user)) {
            throw new ApiError(ApiError.NOT_ADMIN, "not an admin");
        }
        return user;
    }

    /**
     * Changes a member: {@code info} = {uk, uname?, phone?, email?, quota? (bytes), vcode?}. All
     * checks come before any change.
     */
    static JsonObject userModify(Call c) {
        State.User me = requireManager(c);
        State.Company company = c.requireCompany();
        JsonElement infoElement = c.jsonParam("info");
        if (infoElement == null || !infoElement.isJsonObject() || !infoElement.getAsJsonObject().has("uk")) {
            throw new ApiError(ApiError.PARAM, "info must be a JSON object with uk");
        }
        JsonObject info = infoElement.getAsJsonObject();
        State.User target = c.state.userByUk(info.get("uk").getAsLong());
        if (target == null || !company.cid.equals(target.cid)) {
            throw new ApiError(INVALID_USER, "no such member");
        }
        if (me.role == 1 && isManager(target) && target != me) {
            throw new ApiError(ApiError.NOT_ADMIN, "a sub-admin may not change another admin");
        }
        String uname = text(info, "uname");
        String phone = text(info, "phone");
        String email = text(info, "email");
        long quota = info.has("quota") ? info.get("quota").getAsLong() : 0;
        if (uname != null && uname.trim().isEmpty()) {
            throw new ApiError(ApiError.PARAM, "empty name");
        }
        if (quota > 0) {
            if (quota < target.used) {
                throw new ApiError(QUOTA_BELOW_USED, "quota below the space the member uses");
            }
            long free = company.quota - allocatedExcept(c.state, company, target);
            if (quota > c.state.quotaOf(target) && quota > free) {
                throw new ApiError(QUOTA_FULL, "not enough unallocated space in the company");
            }
        }
        Store store = store(c.state);
        String codeKey = null;
        if (phone != null && target == me && !phone.equals(me.phone)) {
            codeKey = me.uk + ":" + phone;
            SentCode sent = store.codes.get(codeKey);
            if (sent == null || State.nowSeconds() - sent.time > CODE_SECONDS) {
                throw new ApiError(NO_CODE, "no valid code sent to this phone");
            }
            if (!sent.code.equals(text(info, "vcode"))) {
                throw new ApiError(WRONG_CODE, "wrong code");
            }
        }
        if (uname != null) {
            target.nickname = uname.trim();
        }
        if (phone != null) {
            target.phone = phone;
        }
        if (email != null) {
            target.email = email;
        }
        if (quota > 0) {
            target.quota = quota;
        }
        if (codeKey != null) {
            store.codes.remove(codeKey);
        }
        JsonObject o = c.ok();
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /** Sends a code to {@code phone} for the caller; see the class comment. */
    static JsonObject sendToken(Call c) {
        State.User me = c.requireUser();
        c.requireCompany();
        String phone = c.requireParam("phone");
        Store store = store(c.state);
        long now = State.nowSeconds();
        List<Long> times = store.codeTimes.get(phone);
        if (times == null) {
            times = new ArrayList<Long>();
            store.codeTimes.put(phone, times);
        }
        for (int i = times.size() - 1; i >= 0; i--) {
            if (now - times.get(i) > 3600) {
                times.remove(i);
            }
        }
        if (times.size() >= 5) {
            throw new ApiError(TOO_MANY_CODES, "too many codes to this phone");
        }
        times.add(now);
        SentCode sent = new SentCode();
        sent.code = String.format("%06d", Long.parseLong(c.state.randomHex(4), 16) % 1000000);
        sent.time = now;
        store.codes.put(me.uk + ":" + phone, sent);
        store.lastCodes.put(phone, sent.code);
        System.err.println("[stubserver] text message to " + phone + ": your code is " + sent.code);
        JsonObject o = c.ok();
        o.addProperty("timestamp", now);
        return o;
    }

    // ---- groups ----

    /** The groups a member ({@code uk}) belongs to: {@code list} = [{gid, name}]. */
    static JsonObject groupsOfUser(Call c) {
        State.Company company = c.requireCompany();
        State.User user = c.state.userByUk(c.longParam("uk", 0));
        if (user == null || !company.cid.equals(user.cid)) {
            throw new ApiError(ApiError.NO_USER, "no such member");
        }
        JsonArray list = new JsonArray();
        for (Group g : groupsOf(c.state, company)) {
            if (g.members.contains(user.name)) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", String.valueOf(g.gid));
                o.addProperty("name", g.name);
                list.add(o);
            }
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }

    /**
     * The groups under {@code parent_path} ("/" the top, "/A/B" the group B in A; any case), in
     * pages ({@code start}, {@code limit}).
     */
    static JsonObject groupList(Call c) {
        State.Company company = c.requireCompany();
        String parentPath = normalPath(c.param("parent_path", "/"));
        int start = c.intParam("start", 0);
        int limit = c.intParam("limit", 100);
        if (start < 0 || limit <= 0) {
            throw new ApiError(ApiError.PARAM, "bad start or limit");
        }
        List<Group> all = groupsOf(c.state, company);
        List<Group> children = new ArrayList<Group>();
        for (Group g : all) {
            if (parentPath.equalsIgnoreCase(parentPathOf(all, g))) {
                children.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < children.size() && i < start + limit; i++) {
            Group g = children.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("gid", g.gid);
            o.addProperty("name", g.name);
            o.addProperty("parent_id", g.parent_id);
            o.addProperty("parent_path", parentPathOf(all, g));
            o.addProperty("cid", Long.parseLong(company.cid));
            o.addProperty("status", g.status);
            o.addProperty("member_count_iter", membersOf(all, g, true).size());
            int subgroups = 0;
            for (Group x : all) {
                if (x.parent_id == g.gid) {
                    subgroups++;
                }
            }
            o.addProperty("subgroup_count", subgroups);
            o.addProperty("member_count", membersOf(all, g, false).size());
            list.add(o);
        }
        JsonObject o = c.ok();
        o.addProperty("has_more", start + limit < children.size() ? 1 : 0);
        o.add("list", list);
        return o;
    }

    /**
     * The members of group {@code gid}: with {@code iter} 1 those of its subgroups too. gid 0 is
     * the company: with iter 0 the members in no group, with iter 1 all. {@code uk_only} 1 sends
     * only the uks. {@code list} = [{cid, uname, status, uk}].
     */
    static JsonObject groupUserList(Call c) {
        State.Company company = c.requireCompany();
        long gid = c.longParam("gid", 0);
        boolean iter = c.intParam("iter", 0) == 1;
        boolean ukOnly = c.intParam("uk_only", 0) == 1;
        List<Group> all = groupsOf(c.state, company);
        Set<String> names = new HashSet<String>();
        if (gid == 0) {
            Set<String> grouped = new HashSet<String>();
            for (Group g : all) {
                grouped.addAll(g.members);
            }
            for (State.User u : c.state.usersOf(company)) {
                if (iter || !grouped.contains(u.name)) {
                    names.add(u.name);
                }
            }
        } else {
            Group group = null;
            for (Group g : all) {
                if (g.gid == gid) {
                    group = g;
                }
            }
            if (group == null) {
                throw new ApiError(ApiError.PARAM, "no such group");
            }
            names.addAll(membersOf(all, group, iter));
        }
        JsonArray list = new JsonArray();
        for (State.User u : sortedUsers(c.state, company)) {
            if (!names.contains(u.name)) {
                continue;
            }
            JsonObject o = new JsonObject();
            if (!ukOnly) {
                o.addProperty("cid", Long.parseLong(company.cid));
                o.addProperty("uname", u.displayName());
                o.addProperty("status", 4);
            }
            o.addProperty("uk", u.uk);
            list.add(o);
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }

    private static List<Group> groupsOf(State s, State.Company company) {
        List<Group> list = new ArrayList<Group>();
        for (Group g : store(s).groups) {
            if (company.cid.equals(g.cid)) {
                list.add(g);
            }
        }
        return list;
    }

    /** "/" for a top group, else the parent's path ("/A", "/A/B"). */
    private static String parentPathOf(List<Group> all, Group g) {
        StringBuilder path = new StringBuilder();
        Set<Long> seen = new HashSet<Long>();
        long parent = g.parent_id;
        while (parent != 0 && seen.add(parent)) {
            Group p = null;
            for (Group x : all) {
                if (x.gid == parent) {
                    p = x;
                }
            }
            if (p == null) {
                break;
            }
            path.insert(0, "/" + p.name);
            parent = p.parent_id;
        }
        return path.length() == 0 ? "/" : path.toString();
    }

    /** The user names of a group, with those of all its subgroups when {@code iter}. */
    /** The group of the id, or null; for the members of a shared folder. */
    static Group group(State s, long gid) {
        for (Group g : store(s).groups) {
            if (g.gid == gid) {
                return g;
            }
        }
        return null;
    }

    /** Whether the user (sign-in name) is in the group (gid as sent) or one of its subgroups. */
    static boolean inGroup(State s, String gid, String userName) {
        Group g = gid.matches("\\d+") ? group(s, Long.parseLong(gid)) : null;
        return g != null && membersOf(store(s).groups, g, true).contains(userName);
    }

    /** How many members the group and its subgroups have. */
    static int memberCount(State s, Group group) {
        return membersOf(store(s).groups, group, true).size();
    }

    private static Set<String> membersOf(List<Group> all, Group group, boolean iter) {
        Set<String> names = new LinkedHashSet<String>();
        names.addAll(group.members);
        if (iter) {
            List<Group> todo = new ArrayList<Group>();
            todo.add(group);
            Set<Long> done = new HashSet<Long>();
            while (!todo.isEmpty()) {
                Group g = todo.remove(0);
                if (!done.add(g.gid)) {
                    continue;
                }
                names.addAll(g.members);
                for (Group x : all) {
                    if (x.parent_id == g.gid) {
                        todo.add(x);
                    }
                }
            }
        }
        return names;
    }

    private static String normalPath(String path) {
        String p = path.trim();
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    // ---- invite link ----

    /**
     * The company's link: {@code records} = {status 1 with a link else 0, short, expire (s),
     * is_expire, quota (GB)}; {@code timestamp} is the server's time in seconds.
     */
    static JsonObject inviteInfo(Call c) {
        requireManager(c);
        State.Company company = c.requireCompany();
        Link link = store(c.state).links.get(company.cid);
        long now = State.nowSeconds();
        JsonObject records = new JsonObject();
        records.addProperty("status", link == null ? 0 : 1);
        records.addProperty("short", link == null ? "" : link.shortCode);
        records.addProperty("expire", link == null ? 0 : link.expire);
        records.addProperty("is_expire", link != null && now > link.expire ? 1 : 0);
        records.addProperty("quota", link == null ? (int) (company.user_quota / GB) : link.quota);
        JsonObject o = c.ok();
        o.add("records", records);
        o.addProperty("timestamp", now);
        return o;
    }

    /**
     * Makes a new link (replacing the old one): {@code quota} GB per member, {@code expire}
     * (epoch s; a week from now when absent). {@code uri} = ".../enterprise/invite?short=CODE".
     */
    static JsonObject genLink(Call c) {
        requireManager(c);
        State.Company company = c.requireCompany();
        int quota = linkQuota(c, company);
        long now = State.nowSeconds();
        long expire = c.longParam("expire", now + State.days(7));
        if (expire <= now) {
            throw new ApiError(ApiError.PARAM, "expire must be in the future");
        }
        Link link = new Link();
        link.cid = company.cid;
        link.shortCode = newShortCode(c.state);
        link.quota = quota;
        link.expire = expire;
        store(c.state).links.put(company.cid, link);
        setDefaultQuota(c.state, company, quota);
        JsonObject o = c.ok();
        o.addProperty("uri", linkUrl(c, link));
        o.addProperty("timestamp", now);
        return o;
    }

    /** Changes the link named by {@code short}: {@code quota} GB per member, {@code expire} (s). */
    static JsonObject modifyLink(Call c) {
        requireManager(c);
        State.Company company = c.requireCompany();
        Link link = store(c.state).links.get(company.cid);
        if (link == null || !link.shortCode.equals(c.param("short"))) {
            throw new ApiError(ApiError.PARAM, "no such invite link");
        }
        int quota = linkQuota(c, company);
        long expire = c.longParam("expire", link.expire);
        if (expire <= State.nowSeconds()) {
            throw new ApiError(ApiError.PARAM, "expire must be in the future");
        }
        link.quota = quota;
        link.expire = expire;
        setDefaultQuota(c.state, company, quota);
        JsonObject o = c.ok();
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /** Deletes the company's link; join requests made through it stay. */
    static JsonObject deleteLink(Call c) {
        requireManager(c);
        State.Company company = c.requireCompany();
        store(c.state).links.remove(company.cid);
        JsonObject o = c.ok();
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /**
     * The link's QR image: {@code cid}, {@code url} (sent as is, so it keeps its own "?short="),
     * {@code w}, {@code h} (pixels, default 300). Asked by the image loader, so without the
     * sign-in cookie.
     */
    static JsonElement qrCode(Call c) throws IOException {
        if (c.state.company(c.param("cid")) == null) {
            throw new ApiError(ApiError.NO_COMPANY, "no such company");
        }
        String url = c.requireParam("url");
        int w = Math.max(29, Math.min(1000, c.intParam("w", 300)));
        int h = Math.max(29, Math.min(1000, c.intParam("h", 300)));
        c.replyBytes(200, "image/png", patternPng(url, w, h));
        return null;
    }

    private static int linkQuota(Call c, State.Company company) {
        int quota = c.intParam("quota", 0);
        if (quota <= 0 || quota * GB > company.quota) {
            throw new ApiError(ApiError.PARAM, "quota must be between 1 GB and the company's quota");
        }
        return quota;
    }

    /** Sets the company's default quota, pinning members who had the old one to it. */
    private static void setDefaultQuota(State s, State.Company company, int quotaGb) {
        long quota = quotaGb * GB;
        if (quota == company.user_quota) {
            return;
        }
        for (State.User u : s.usersOf(company)) {
            if (u.quota <= 0) {
                u.quota = company.user_quota;
            }
        }
        company.user_quota = quota;
    }

    private static String linkUrl(Call c, Link link) {
        String host = c.host == null || c.host.isEmpty() ? "eyun.baidu.com" : c.host;
        return "https://" + host + "/enterprise/invite?short=" + link.shortCode;
    }

    private static String newShortCode(State s) {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        String hex = s.randomHex(8);
        for (int i = 0; i < 8; i++) {
            int b = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            sb.append(letters.charAt(b % letters.length()));
        }
        return sb.toString();
    }

    /** A 29-module square pattern (3 finder squares, modules from SHA-256 of the text), as PNG. */
    static byte[] patternPng(String text, int w, int h) throws IOException {
        final int n = 29;
        boolean[][] dark = new boolean[n][n];
        byte[] bits;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            for (int i = 0; stream.size() * 8 < n * n; i++) {
                md.reset();
                md.update(text.getBytes(StandardCharsets.UTF_8));
                md.update((byte) i);
                stream.write(md.digest());
            }
            bits = stream.toByteArray();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int i = y * n + x;
                dark[y][x] = ((bits[i / 8] >> (i % 8)) & 1) == 1;
            }
        }
        int[][] corners = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] corner : corners) {
            for (int dy = -1; dy <= 7; dy++) {
                for (int dx = -1; dx <= 7; dx++) {
                    int x = corner[0] + dx;
                    int y = corner[1] + dy;
                    if (x < 0 || y < 0 || x >= n || y >= n) {
                        continue;
                    }
                    boolean ring = dx == 0 || dy == 0 || dx == 6 || dy == 6;
                    boolean core = dx >= 2 && dx <= 4 && dy >= 2 && dy <= 4;
                    boolean inside = dx >= 0 && dy >= 0 && dx <= 6 && dy <= 6;
                    dark[y][x] = inside && (ring || core);
                }
            }
        }
        // A quiet zone of 4 modules on each side.
        int size = n + 8;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                int mx = px * size / w - 4;
                int my = py * size / h - 4;
                boolean on = mx >= 0 && my >= 0 && mx < n && my < n && dark[my][mx];
                image.setRGB(px, py, on ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- join requests ----

    /**
     * The company's join requests whose status is in {@code arrStatus} (a JSON array), newest
     * first, in pages ({@code start}, {@code limit}). Listing clears the caller's red point.
     */
    static JsonObject inviteList(Call c) {
        State.User me = requireManager(c);
        State.Company company = c.requireCompany();
        int start = c.intParam("start", 0);
        int limit = c.intParam("limit", 100);
        if (start < 0 || limit <= 0) {
            throw new ApiError(ApiError.PARAM, "bad start or limit");
        }
        Set<Integer> statuses = new HashSet<Integer>();
        JsonElement arr = c.jsonParam("arrStatus");
        if (arr != null) {
            if (!arr.isJsonArray()) {
                throw new ApiError(ApiError.PARAM, "arrStatus must be a JSON array");
            }
            for (JsonElement e : arr.getAsJsonArray()) {
                statuses.add(e.getAsInt());
            }
        }
        Store store = store(c.state);
        List<Invite> found = new ArrayList<Invite>();
        for (Invite i : store.invites) {
            if (company.cid.equals(i.cid) && (arr == null || statuses.contains(i.status))) {
                found.add(i);
            }
        }
        Collections.sort(found, new Comparator<Invite>() {
            public int compare(Invite a, Invite b) {
                if (a.ctime != b.ctime) {
                    return a.ctime > b.ctime ? -1 : 1;
                }
                return b.id.compareTo(a.id);
            }
        });
        JsonArray records = new JsonArray();
        for (int k = start; k < found.size() && k < start + limit; k++) {
            Invite i = found.get(k);
            JsonObject r = new JsonObject();
            r.addProperty("id", i.id);
            r.addProperty("cid", i.cid);
            r.addProperty("email", i.email);
            r.addProperty("passport_uname", i.passport_uname);
            r.addProperty("enterprise_uname", i.enterprise_uname);
            r.addProperty("reason", i.reason);
            r.addProperty("phone", i.phone);
            r.addProperty("status", i.status);
            r.addProperty("ctime", i.ctime);
            r.addProperty("mtime", i.mtime);
            records.add(r);
        }
        store.invitesSeen.put(me.uk, State.nowSeconds());
        JsonObject o = c.ok();
        o.addProperty("has_more", start + limit < found.size() ? 1 : 0);
        o.add("records", records);
        return o;
    }

    /**
     * Handles join requests: {@code type} 0 pass, 1 refuse, 2 blacklist, 3 delete; {@code ids} = a
     * JSON array of request ids. Passing makes the one asking a member (a new user, password =
     * name + "123", or an existing user without a company). A full company answers errno 431 or
     * -10 with {@code upgrade} (see the class comment); requests before it in ids stay handled.
     */
    static JsonObject inviteOperation(Call c) {
        requireManager(c);
        State.Company company = c.requireCompany();
        int type = c.intParam("type", -1);
        if (type < 0 || type > 3) {
            throw new ApiError(ApiError.PARAM, "type must be 0 to 3");
        }
        JsonElement ids = c.jsonParam("ids");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "ids must be a JSON array");
        }
        Store store = store(c.state);
        List<Invite> invites = new ArrayList<Invite>();
        for (JsonElement e : ids.getAsJsonArray()) {
            Invite invite = null;
            for (Invite i : store.invites) {
                if (i.id.equals(e.getAsString()) && company.cid.equals(i.cid)) {
                    invite = i;
                }
            }
            if (invite == null) {
                throw new ApiError(ApiError.PARAM, "no such request " + e);
            }
            invites.add(invite);
        }
        long now = State.nowSeconds();
        for (Invite invite : invites) {
            switch (type) {
                case 0:
                    if (invite.status != 0 && invite.status != 1) {
                        throw new ApiError(ApiError.PARAM, "request " + invite.id + " is not open");
                    }
                    int full = admit(c.state, company, invite);
                    if (full != 0) {
                        JsonObject o = c.ok();
                        o.addProperty("errno", full);
                        o.addProperty("upgrade", company.istrial == 1 ? 1 : 0);
                        o.addProperty("timestamp", now);
                        return o;
                    }
                    invite.status = 2;
                    break;
                case 1:
                case 2:
                    if (invite.status != 0 && invite.status != 1) {
                        throw new ApiError(ApiError.PARAM, "request " + invite.id + " is not open");
                    }
                    invite.status = type == 1 ? 1 : 3;
                    break;
                default:
                    invite.status = 4;
                    break;
            }
            invite.mtime = now;
        }
        JsonObject o = c.ok();
        o.addProperty("upgrade", 0);
        o.addProperty("timestamp", now);
        return o;
    }

    /** Makes the one asking a member; returns 0, or 431 / -10 when the company has no room. */
    private static int admit(State s, State.Company company, Invite invite) {
        if (s.usersOf(company).size() >= company.person_num) {
            return TOO_MANY_MEMBERS;
        }
        if (company.quota - allocatedExcept(s, company, null) < company.user_quota) {
            return QUOTA_FULL;
        }
        State.User user = s.userByName(invite.passport_uname);
        if (user != null && user.cid != null && !user.cid.isEmpty() && !user.cid.equals(company.cid)) {
            throw new ApiError(ApiError.PARAM, invite.passport_uname + " is in another company");
        }
        if (user == null) {
            user = new State.User();
            user.name = invite.passport_uname;
            user.password = invite.passport_uname + "123";
            long uk = 0;
            long uid = 0;
            for (State.User u : s.users) {
                uk = Math.max(uk, u.uk);
                uid = Math.max(uid, Long.parseLong(u.uid));
            }
            user.uk = uk + 1;
            user.uid = String.valueOf(uid + 1);
            user.nickname = invite.enterprise_uname;
            user.phone = invite.phone;
            user.email = invite.email;
            s.users.add(user);
        }
        if (!company.cid.equals(user.cid)) {
            user.cid = company.cid;
            user.role = 0;
            user.quota = 0;
        }
        return 0;
    }

    /** Whether the caller has join requests waiting that are newer than the last list. */
    static JsonObject redPoint(Call c) {
        State.User me = requireManager(c);
        State.Company company = c.requireCompany();
        Store store = store(c.state);
        Long seen = store.invitesSeen.get(me.uk);
        boolean red = false;
        for (Invite i : store.invites) {
            if (company.cid.equals(i.cid) && i.status == 0 && (seen == null || i.ctime > seen)) {
                red = true;
            }
        }
        JsonObject o = c.ok();
        o.addProperty("red", red);
        return o;
    }

    // ---- helpers ----

    private static List<State.User> sortedUsers(State s, State.Company company) {
        List<State.User> users = s.usersOf(company);
        Collections.sort(users, new Comparator<State.User>() {
            public int compare(State.User a, State.User b) {
                return Long.compare(a.uk, b.uk);
            }
        });
        return users;
    }

    /** Space given to the company's members other than {@code except}, bytes. */
    private static long allocatedExcept(State s, State.Company company, State.User except) {
        long total = 0;
        for (State.User u : s.usersOf(company)) {
            if (u != except) {
                total += s.quotaOf(u);
            }
        }
        return total;
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase().contains(lowerQuery);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // ---- the store ----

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

    /** Reads the data file's {@code teamadmin} key. */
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
        if (!data.has("teamadmin")) {
            return;
        }
        Data d = new Gson().fromJson(data.get("teamadmin"), Data.class);
        long now = State.nowSeconds();
        if (d.groups != null) {
            store.groups = d.groups;
        }
        if (d.invites != null) {
            for (Invite i : d.invites) {
                i.ctime = now - 60L * i.minutes_ago;
                i.mtime = i.ctime;
            }
            store.invites = d.invites;
        }
        if (d.links != null) {
            for (Link link : d.links) {
                link.expire = s.dayEnd(link.expire_day);
                store.links.put(link.cid, link);
            }
        }
    }
}
