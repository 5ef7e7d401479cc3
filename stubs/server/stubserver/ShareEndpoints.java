package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub server endpoints of shared folders (notes/files.md §6; sharefile/api/ShareFileApi and the
 * sharefile calls of cloudfile/api/CloudFileApi): the list of shared folders and their contents,
 * members and their permissions, collecting. Shares live in {@link Drive}; a folder is shared
 * while it has members, and its owner alone changes them (else errno 118).
 * <p>
 * Member roles / {@code oper}: 1 view and download, 2 also upload, 3 also edit. Members are users
 * of the owner's company (uk) or groups (gid, kept as sent and listed with the group's name; a
 * group grants its members and those of its subgroups its role, a user's own entry coming first).
 */
final class ShareEndpoints {

    private ShareEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/sharefile/getlist", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getList(c);
            }
        });
        r.put("enterprise/sharefile/getuser", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getUser(c);
            }
        });
        r.put("enterprise/sharefile/adduser", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return putUsers(c, true);
            }
        });
        r.put("enterprise/sharefile/modifyuser", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return putUsers(c, false);
            }
        });
        r.put("enterprise/sharefile/deluser", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return delUser(c);
            }
        });
        r.put("enterprise/sharefile/addcollect", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return collect(c, true);
            }
        });
        r.put("enterprise/sharefile/delcollect", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return collect(c, false);
            }
        });
    }

    /** A file record plus the caller's {@code permission} and {@code is_collect} (1/0). */
    static JsonObject shareFileJson(Call c, State.User me, Drive.Node n) {
        JsonObject o = FileEndpoints.fileJson(c, n, false);
        o.addProperty("permission", c.state.drive.permission(me, n.ownerUk, n.path));
        o.addProperty("is_collect", c.state.drive.isCollected(me.uk, n.fsId) ? 1 : 0);
        return o;
    }

    /**
     * {@code dir} "/" without {@code owner_uk}: the folders other users share with the caller
     * ({@code parent_permission} 1). Else the contents of {@code dir} of {@code owner_uk} (absent:
     * the owner of a folder shared with the caller that holds dir), which must lie in such a
     * folder (else -9); {@code parent_permission} is the caller's permission there. {@code order}
     * (ctime, time, name, size), {@code desc}, {@code start}, {@code limit}; {@code folder=1}
     * lists folders only, {@code oper} (JSON array) only those with one of these permissions.
     * Reply: {@code list} (records with {@code permission}, {@code is_collect}), {@code has_more}
     * (1/0), {@code parent_permission}.
     */
    static JsonObject getList(Call c) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        String dir = Drive.normalize(c.param("dir", "/"));
        long ownerUk = c.longParam("owner_uk", 0);
        List<Drive.Node> items;
        int parentPermission;
        if ("/".equals(dir) && ownerUk <= 0) {
            items = d.sharedWith(me);
            parentPermission = 1;
        } else {
            if (ownerUk <= 0) {
                for (Drive.Node root : d.sharedWith(me)) {
                    if (Drive.isWithin(dir, root.path) && d.isDir(root.ownerUk, dir)) {
                        ownerUk = root.ownerUk;
                        break;
                    }
                }
            }
            State.User owner = FileEndpoints.owner(c, me, ownerUk);
            parentPermission = d.permission(me, owner.uk, dir);
            Drive.Node folder = d.node(owner.uk, dir);
            if (parentPermission == 0 || folder == null || !folder.dir) {
                throw new ApiError(ApiError.NOT_FOUND, "no such shared folder " + dir);
            }
            items = d.children(owner.uk, dir);
        }
        boolean foldersOnly = "1".equals(c.param("folder"));
        Set<Integer> opers = null;
        JsonElement oper = c.jsonParam("oper");
        if (oper != null && oper.isJsonArray()) {
            opers = new HashSet<Integer>();
            for (JsonElement e : oper.getAsJsonArray()) {
                opers.add(e.getAsInt());
            }
        }
        List<Drive.Node> shown = new ArrayList<Drive.Node>();
        for (Drive.Node n : items) {
            if (foldersOnly && !n.dir) {
                continue;
            }
            if (opers != null && !opers.contains(d.permission(me, n.ownerUk, n.path))) {
                continue;
            }
            shown.add(n);
        }
        FileEndpoints.sort(shown, c.param("order", "ctime"), "1".equals(c.param("desc")));
        int start = Math.max(0, c.intParam("start", 0));
        List<Drive.Node> page = FileEndpoints.page(shown, start, c.intParam("limit", 0));
        JsonArray list = new JsonArray();
        for (Drive.Node n : page) {
            list.add(shareFileJson(c, me, n));
        }
        JsonObject o = c.ok();
        o.add("list", list);
        o.addProperty("has_more", start + page.size() < shown.size() ? 1 : 0);
        o.addProperty("parent_permission", parentPermission);
        return o;
    }

    /** The shared folder {@code fid}, which the caller must see (else -9). */
    private static Drive.Node folder(Call c, State.User me) {
        Drive.Node n = c.state.drive.byId(c.longParam("fid", 0));
        if (n == null || c.state.drive.permission(me, n.ownerUk, n.path) == 0) {
            throw new ApiError(ApiError.NOT_FOUND, "no such folder " + c.param("fid"));
        }
        return n;
    }

    /**
     * Members of folder {@code fid} ({@code type} taken as sent): {@code records} [{uk (string),
     * uname, oper, mtime}] for users, [{gid (string), name, oper, mtime, member_count_iter}] for
     * groups; the owner is not listed. An unshared folder has none.
     */
    static JsonObject getUser(Call c) {
        State.User me = FileEndpoints.me(c);
        Drive.Node n = folder(c, me);
        JsonArray records = new JsonArray();
        for (Drive.Member m : c.state.drive.members(n)) {
            JsonObject r = new JsonObject();
            if (m.gid != null) {
                TeamAdminEndpoints.Group g = m.gid.matches("\\d+")
                        ? TeamAdminEndpoints.group(c.state, Long.parseLong(m.gid)) : null;
                r.addProperty("gid", m.gid);
                r.addProperty("name", g == null ? "Group " + m.gid : g.name);
                r.addProperty("member_count_iter", g == null ? 0 : TeamAdminEndpoints.memberCount(c.state, g));
            } else {
                State.User u = c.state.userByUk(m.uk);
                r.addProperty("uk", String.valueOf(m.uk));
                r.addProperty("uname", u == null ? "" : u.displayName());
            }
            r.addProperty("oper", m.oper);
            r.addProperty("mtime", m.mtime);
            records.add(r);
        }
        JsonObject o = c.ok();
        o.add("records", records);
        return o;
    }

    /**
     * adduser ({@code fid}, {@code owner_uk}, {@code share}, {@code info} [{role, uk | gid}]) adds
     * members or changes their role; modifyuser ({@code fid}, {@code owner_uk}, {@code info}) the
     * same for a folder already shared. Errors: -9 no such folder, 118 the caller is not its owner,
     * 2 a role outside 1..3 or not a folder, 2103 a uk that is no other user of the company.
     */
    static JsonObject putUsers(Call c, boolean add) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        Drive.Node n = folder(c, me);
        if (n.ownerUk != me.uk) {
            throw new ApiError(ApiError.NO_PERMISSION, "only the owner shares a folder");
        }
        if (!n.dir) {
            throw new ApiError(ApiError.PARAM, "only folders are shared with members");
        }
        if (!add && d.members(n).isEmpty()) {
            throw new ApiError(ApiError.NOT_FOUND, "the folder is not shared");
        }
        JsonElement info = c.jsonParam("info");
        if (info == null || !info.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "info must be a JSON array");
        }
        long now = State.nowSeconds();
        // Check everything first, so a bad entry changes nothing.
        for (JsonElement e : info.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            int role = m.has("role") ? m.get("role").getAsInt() : 0;
            if (role < 1 || role > 3) {
                throw new ApiError(ApiError.PARAM, "role must be 1, 2 or 3");
            }
            if (!m.has("gid")) {
                State.User u = c.state.userByUk(FileEndpoints.uk(m.get("uk"), 0));
                if (u == null || u.uk == me.uk || me.cid == null || !me.cid.equals(u.cid)) {
                    throw new ApiError(ApiError.NO_USER, "no such user " + m.get("uk"));
                }
            }
        }
        for (JsonElement e : info.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            int role = m.get("role").getAsInt();
            if (m.has("gid")) {
                d.putMember(n, 0, m.get("gid").getAsString(), role, now);
            } else {
                d.putMember(n, FileEndpoints.uk(m.get("uk"), 0), null, role, now);
            }
        }
        return c.ok();
    }

    /**
     * Removes members of folder {@code fid}: {@code info} [{uk | gid}], or {@code []} to cancel the
     * share (all members). The owner may remove anyone, a member only himself (else 118).
     */
    static JsonObject delUser(Call c) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        Drive.Node n = folder(c, me);
        JsonElement info = c.jsonParam("info");
        if (info == null || !info.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "info must be a JSON array");
        }
        if (info.getAsJsonArray().size() == 0) {
            if (n.ownerUk != me.uk) {
                throw new ApiError(ApiError.NO_PERMISSION, "only the owner cancels a share");
            }
            d.unshare(n);
            return c.ok();
        }
        for (JsonElement e : info.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            long uk = FileEndpoints.uk(m.get("uk"), 0);
            if (n.ownerUk != me.uk && (m.has("gid") || uk != me.uk)) {
                throw new ApiError(ApiError.NO_PERMISSION, "only the owner removes other members");
            }
        }
        for (JsonElement e : info.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            d.removeMember(n, FileEndpoints.uk(m.get("uk"), 0), m.has("gid") ? m.get("gid").getAsString() : null);
        }
        return c.ok();
    }

    /**
     * Collects (or uncollects) items the caller sees. The app sends the fs_id under an empty name
     * ({@code =<fid>}, and {@code =[<fid>]} to uncollect); {@code fid}, {@code fs_id} and
     * {@code fid_list} are taken too, as a number or a JSON array. Collecting what the caller
     * cannot see: -9.
     */
    static JsonObject collect(Call c, boolean on) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        JsonElement parsed = null;
        for (String name : new String[] {"", "fid", "fs_id", "fid_list"}) {
            if (c.param(name) != null && !c.param(name).isEmpty()) {
                parsed = c.jsonParam(name);
                break;
            }
        }
        if (parsed == null) {
            throw new ApiError(ApiError.PARAM, "no fs_id given");
        }
        List<Long> fids = new ArrayList<Long>();
        if (parsed.isJsonArray()) {
            for (JsonElement e : parsed.getAsJsonArray()) {
                fids.add(FileEndpoints.uk(e, 0));
            }
        } else {
            fids.add(FileEndpoints.uk(parsed, 0));
        }
        for (Long fid : fids) {
            Drive.Node n = d.byId(fid);
            // Uncollecting needs no access (a share may have ended since).
            if (on && (n == null || d.permission(me, n.ownerUk, n.path) == 0)) {
                throw new ApiError(ApiError.NOT_FOUND, "no such file " + fid);
            }
        }
        for (Long fid : fids) {
            d.collect(me.uk, fid, on);
        }
        return c.ok();
    }
}
