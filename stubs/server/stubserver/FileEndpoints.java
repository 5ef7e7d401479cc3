package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stub server endpoints of the cloud files (notes/files.md §6; request builders in
 * cloudfile/api/CloudFileApi, parsers in cloudfile/api/parser): list, diff, meta, create (folders,
 * and the last step of an upload), the file manager (delete, rename, move, copy, sync or as a task),
 * taskquery, text search and share links. All work on {@link Drive}; the signed-in user must
 * belong to a company (else errno 2102).
 * <p>
 * <b>File records</b> (CloudFile): {@code fs_id, path, server_filename, server_ctime,
 * server_mtime, local_ctime, local_mtime} (seconds), {@code isdir, category, size, md5} (files),
 * {@code filenum} (folders: direct children), {@code share} (bit 1 shared with members, bit 2 in a
 * link), {@code property, isdelete, unlist, delete_fs_id} (0), {@code owner_uk, owner_name,
 * oper_uk, oper_name, path_md5, file_key} (md5 of the first MiB), {@code thumbs} (images and
 * videos: {@code icon, url1, url2, url3}, thumbnail URLs on pcs.baidu.com whose {@code size} comes
 * last but for {@code quality}), videos also {@code duration} (s) and {@code play_source} (0),
 * {@code dlink} only when asked for (file/meta dlink=1).
 * <p>
 * <b>Owners.</b> A path belongs to {@code owner_uk} (absent or 0: the caller); another user's
 * path needs a share (see {@link Drive}): reading 1, creating 2, editing 3. No share reads as
 * not found (-9), too low a permission is 118.
 */
final class FileEndpoints {

    /** Items per file/diff page. */
    static final int DIFF_PAGE = 500;
    /** Items per file manager call (more: errno 3 with numLimit). */
    static final int NUM_LIMIT = 500;

    private FileEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/file/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return list(c);
            }
        });
        r.put("enterprise/file/diff", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return diff(c);
            }
        });
        r.put("enterprise/file/meta", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return meta(c);
            }
        });
        r.put("enterprise/file/create", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return create(c);
            }
        });
        r.put("enterprise/file/filemanager", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return fileManager(c);
            }
        });
        r.put("enterprise/file/taskquery", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return taskQuery(c);
            }
        });
        r.put("enterprise/file/textsearch", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return textSearch(c);
            }
        });
        r.put("enterprise/share/create", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return createLink(c);
            }
        });
        r.put("enterprise/share/list", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return listLinks(c);
            }
        });
    }

    // ---- shared helpers ----

    /** The signed-in user, who must belong to a company. */
    static State.User me(Call c) {
        c.requireCompany();
        return c.requireUser();
    }

    /** The owner a request names: the caller for 0 / absent, else a user of the caller's company (-9). */
    static State.User owner(Call c, State.User me, long ownerUk) {
        if (ownerUk <= 0 || ownerUk == me.uk) {
            return me;
        }
        State.User o = c.state.userByUk(ownerUk);
        if (o == null || me.cid == null || !me.cid.equals(o.cid)) {
            throw new ApiError(ApiError.NOT_FOUND, "no such owner " + ownerUk);
        }
        return o;
    }

    /** Checks the caller's permission on an owner's path: none answers -9, too low 118. */
    static void requirePermission(Call c, State.User me, long owner, String path, int needed) {
        int p = c.state.drive.permission(me, owner, path);
        if (p == 0) {
            throw new ApiError(ApiError.NOT_FOUND, "no such file " + path);
        }
        if (p < needed) {
            throw new ApiError(ApiError.NO_PERMISSION, "permission " + p + " < " + needed + " on " + path);
        }
    }

    /** A path parameter, normalized; absent answers errno 2. */
    static String pathParam(Call c, String name) {
        return Drive.normalize(c.requireParam(name));
    }

    static long uk(JsonElement e, long fallback) {
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            long v = e.getAsLong();
            return v > 0 ? v : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The file record the app's CloudFile reads (see the class comment). */
    static JsonObject fileJson(Call c, Drive.Node n, boolean withDlink) {
        Drive d = c.state.drive;
        State.User owner = c.state.userByUk(n.ownerUk);
        State.User oper = c.state.userByUk(n.operUk);
        JsonObject o = new JsonObject();
        o.addProperty("fs_id", n.fsId);
        o.addProperty("path", n.path);
        o.addProperty("server_filename", n.name());
        o.addProperty("server_ctime", n.ctime);
        o.addProperty("server_mtime", n.mtime);
        o.addProperty("local_ctime", n.localCtime);
        o.addProperty("local_mtime", n.localMtime);
        o.addProperty("isdir", n.dir ? 1 : 0);
        o.addProperty("category", n.category());
        o.addProperty("size", n.size);
        if (n.dir) {
            o.addProperty("filenum", d.children(n.ownerUk, n.path).size());
        } else {
            o.addProperty("md5", n.md5);
            o.addProperty("file_key", Drive.md5Hex(d.read(n, 0, 1024 * 1024)));
        }
        o.addProperty("share", d.shareBits(n));
        o.addProperty("property", 0);
        o.addProperty("isdelete", 0);
        o.addProperty("unlist", 0);
        o.addProperty("delete_fs_id", 0);
        o.addProperty("owner_uk", n.ownerUk);
        o.addProperty("owner_name", owner == null ? "" : owner.displayName());
        o.addProperty("oper_uk", n.operUk);
        o.addProperty("oper_name", oper == null ? "" : oper.displayName());
        o.addProperty("path_md5", Drive.md5Hex(n.path.getBytes(StandardCharsets.UTF_8)));
        int category = n.category();
        if (category == 1 || category == 3) {
            String cid = owner == null || owner.cid == null ? "" : owner.cid;
            JsonObject thumbs = new JsonObject();
            thumbs.addProperty("icon", TransferEndpoints.thumbnailUrl(n, cid, "c60_u60"));
            thumbs.addProperty("url1", TransferEndpoints.thumbnailUrl(n, cid, "c140_u90"));
            thumbs.addProperty("url2", TransferEndpoints.thumbnailUrl(n, cid, "c360_u270"));
            thumbs.addProperty("url3", TransferEndpoints.thumbnailUrl(n, cid, "c850_u580"));
            o.add("thumbs", thumbs);
        }
        if (category == 1) {
            o.addProperty("duration", n.duration);
            o.addProperty("play_source", n.playSource);
        }
        if (withDlink && !n.dir) {
            o.addProperty("dlink", TransferEndpoints.downloadUrl(c.state, n, "pcs.baidu.com"));
        }
        return o;
    }

    /** A removed path as file/diff sends it (isdelete=1). */
    static JsonObject tombstoneJson(Drive.Tombstone t) {
        JsonObject o = new JsonObject();
        o.addProperty("fs_id", t.fsId);
        o.addProperty("path", t.path);
        o.addProperty("server_filename", Drive.nameOf(t.path));
        o.addProperty("isdir", t.dir ? 1 : 0);
        o.addProperty("isdelete", 1);
        o.addProperty("delete_fs_id", t.fsId);
        o.addProperty("owner_uk", t.ownerUk);
        return o;
    }

    /** Folders first; then by {@code order} ("name", "size", "ctime", else modification time). */
    static void sort(List<Drive.Node> items, String order, final boolean desc) {
        final String key = order == null ? "time" : order;
        Collections.sort(items, new Comparator<Drive.Node>() {
            public int compare(Drive.Node a, Drive.Node b) {
                if (a.dir != b.dir) {
                    return a.dir ? -1 : 1;
                }
                int r;
                if ("name".equals(key)) {
                    r = a.name().toLowerCase(Locale.ROOT).compareTo(b.name().toLowerCase(Locale.ROOT));
                } else if ("size".equals(key)) {
                    r = Long.compare(a.size, b.size);
                } else if ("ctime".equals(key)) {
                    r = Long.compare(a.ctime, b.ctime);
                } else {
                    r = Long.compare(a.mtime, b.mtime);
                }
                if (r == 0) {
                    r = a.name().compareTo(b.name());
                }
                return desc ? -r : r;
            }
        });
    }

    /** items[start, start+limit); limit <= 0 means up to 1000. */
    static <T> List<T> page(List<T> items, int start, int limit) {
        int from = Math.min(Math.max(0, start), items.size());
        int to = Math.min(items.size(), from + (limit > 0 ? limit : 1000));
        return new ArrayList<T>(items.subList(from, to));
    }

    // ---- endpoints ----

    /**
     * The caller's folder {@code dir} (own tree), params {@code order} (time/name/size),
     * {@code desc} (1/0), {@code start}, {@code limit}: {@code list} of file records. A missing
     * folder answers -9.
     */
    static JsonObject list(Call c) {
        State.User me = me(c);
        String dir = Drive.normalize(c.param("dir", "/"));
        if (!c.state.drive.isDir(me.uk, dir)) {
            throw new ApiError(ApiError.NOT_FOUND, "no such folder " + dir);
        }
        List<Drive.Node> items = c.state.drive.children(me.uk, dir);
        sort(items, c.param("order"), "1".equals(c.param("desc")));
        JsonArray list = new JsonArray();
        for (Drive.Node n : page(items, c.intParam("start", 0), c.intParam("limit", 0))) {
            list.add(fileJson(c, n, false));
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }

    /**
     * Changes of the caller's own tree since {@code cursor} ("null", or one this endpoint gave).
     * A new or unknown cursor answers {@code reset: true} with every file and folder; later pages
     * and calls send what changed, removed paths with {@code isdelete: 1}. {@code entries} is an
     * object keyed by fs_id (removals "del<n>"), {@code has_more} a boolean, {@code cursor} the next
     * cursor; pages hold up to {@link #DIFF_PAGE} entries.
     */
    static JsonObject diff(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        String cursor = c.param("cursor", "null");
        long since = -1;
        int dot = cursor.indexOf('.');
        if (dot > 0 && cursor.substring(0, dot).equals(d.epoch)) {
            try {
                since = Long.parseLong(cursor.substring(dot + 1));
            } catch (NumberFormatException e) {
                since = -1;
            }
        }
        boolean reset = since < 0;
        if (reset) {
            since = 0;
        }
        // Every change of this tree after `since`, in change order.
        List<Object[]> changes = new ArrayList<Object[]>();
        for (Drive.Node n : d.all(me.uk)) {
            if (n.seq > since) {
                changes.add(new Object[] {n.seq, n});
            }
        }
        if (!reset) {
            for (Drive.Tombstone t : d.tombstones(me.uk)) {
                if (t.seq > since) {
                    changes.add(new Object[] {t.seq, t});
                }
            }
        }
        Collections.sort(changes, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) a[0], (Long) b[0]);
            }
        });
        JsonObject entries = new JsonObject();
        int count = Math.min(DIFF_PAGE, changes.size());
        for (int i = 0; i < count; i++) {
            Object x = changes.get(i)[1];
            if (x instanceof Drive.Node) {
                Drive.Node n = (Drive.Node) x;
                entries.add(String.valueOf(n.fsId), fileJson(c, n, false));
            } else {
                Drive.Tombstone t = (Drive.Tombstone) x;
                entries.add("del" + t.seq, tombstoneJson(t));
            }
        }
        boolean hasMore = changes.size() > count;
        long next = hasMore ? (Long) changes.get(count - 1)[0] : d.seq();
        JsonObject o = c.ok();
        o.addProperty("cursor", d.epoch + "." + next);
        o.add("entries", entries);
        o.addProperty("has_more", hasMore);
        o.addProperty("reset", reset);
        return o;
    }

    /**
     * Records of the files named by {@code path_list} ([{path, owner_uk}]) and/or {@code fid_list}
     * ([fs_id]). {@code showdirsize=1} gives folders their total size, {@code showempty=1} adds
     * {@code dir_empty}, {@code dlink=1} adds download links. Files not found or not visible are
     * left out; none found answers -9 (the app's parser wants a non-empty list).
     */
    static JsonObject meta(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        List<Drive.Node> found = new ArrayList<Drive.Node>();
        JsonElement paths = c.jsonParam("path_list");
        if (paths != null && paths.isJsonArray()) {
            for (JsonElement e : paths.getAsJsonArray()) {
                String path;
                long ownerUk = me.uk;
                if (e.isJsonObject()) {
                    path = str(e.getAsJsonObject(), "path");
                    ownerUk = uk(e.getAsJsonObject().get("owner_uk"), me.uk);
                } else {
                    path = e.getAsString();
                }
                Drive.Node n = d.node(ownerUk, path);
                if (n != null && d.permission(me, ownerUk, n.path) > 0) {
                    found.add(n);
                }
            }
        }
        JsonElement fids = c.jsonParam("fid_list");
        if (fids != null && fids.isJsonArray()) {
            for (JsonElement e : fids.getAsJsonArray()) {
                Drive.Node n = d.byId(uk(e, 0));
                if (n != null && d.permission(me, n.ownerUk, n.path) > 0 && !found.contains(n)) {
                    found.add(n);
                }
            }
        }
        if (found.isEmpty()) {
            throw new ApiError(ApiError.NOT_FOUND, "no such files");
        }
        boolean dlink = "1".equals(c.param("dlink"));
        JsonArray list = new JsonArray();
        for (Drive.Node n : found) {
            JsonObject o = fileJson(c, n, dlink);
            if (n.dir) {
                long[] stats = d.dirStats(n);
                if ("1".equals(c.param("showdirsize"))) {
                    o.addProperty("size", stats[1]);
                }
                if ("1".equals(c.param("showempty"))) {
                    o.addProperty("dir_empty", stats[0] == 0 ? 1 : 0);
                }
            }
            list.add(o);
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }

    /**
     * Creates a folder ({@code isdir=1}: {@code path}, {@code owner_uk}; the app puts
     * {@code rtype=1} in the URL) or, as the last step of an upload ({@code isdir=0}), the file
     * {@code path} of {@code owner_uk} from the blocks of {@code block_list} (JSON array of block
     * md5s, all uploaded or already known) checked against {@code size}; {@code uploadid} ends its
     * upload session. Reply: {@code fs_id, path, ctime, mtime, server_filename, isdir, status} (0),
     * files also {@code md5, size, category}.
     * <p>
     * Errors: -7 bad name, -8 the folder exists (and for files: the same content is already at
     * the path, which the app counts as done), -10 / 2231 no space, 118 no permission, 31363 a
     * block is missing or the sizes disagree. A file whose path holds other content gets the first
     * free name "name(n).ext" (the reply's {@code path} says which).
     */
    static JsonObject create(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        String path = pathParam(c, "path");
        if ("/".equals(path) || !Drive.validName(Drive.nameOf(path))) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + path);
        }
        State.User owner = owner(c, me, c.longParam("owner_uk", 0));
        requirePermission(c, me, owner.uk, Drive.parentOf(path), 2);
        Drive.Node n;
        if (c.intParam("isdir", 0) == 1) {
            if (d.node(owner.uk, path) != null) {
                throw new ApiError(ApiError.EXISTS, "exists: " + path);
            }
            n = d.mkdirs(owner.uk, path, me.uk);
            long local = c.longParam("local_mtime", 0);
            if (local > 0) {
                n.localMtime = local;
                n.localCtime = c.longParam("local_ctime", local);
            }
        } else {
            List<String> blocks = blockList(c);
            long size = c.longParam("size", -1);
            byte[] content = d.join(blocks);
            if (content == null || (size >= 0 && content.length != size)) {
                throw new ApiError(TransferEndpoints.BLOCK_MISSING,
                        content == null ? "a block of block_list was not uploaded" : "size does not match the blocks");
            }
            String md5 = Drive.md5Hex(content);
            path = freePathFor(c, owner.uk, path, md5);
            d.checkSpace(owner.uk, content.length);
            n = d.addFile(owner.uk, path, blocks, content.length, md5, c.longParam("local_ctime", 0),
                    c.longParam("local_mtime", 0), me.uk, false);
            String uploadId = c.param("uploadid");
            if (uploadId != null) {
                d.uploads.remove(uploadId);
            }
        }
        return createdJson(c, n);
    }

    /** The reply of a create (and the info of a rapid upload). */
    static JsonObject createdJson(Call c, Drive.Node n) {
        JsonObject o = c.ok();
        o.addProperty("fs_id", n.fsId);
        o.addProperty("path", n.path);
        o.addProperty("ctime", n.ctime);
        o.addProperty("mtime", n.mtime);
        o.addProperty("server_filename", n.name());
        o.addProperty("isdir", n.dir ? 1 : 0);
        o.addProperty("status", 0);
        o.addProperty("category", n.category());
        if (!n.dir) {
            o.addProperty("md5", n.md5);
            o.addProperty("size", n.size);
        }
        return o;
    }

    /**
     * Where an upload of content {@code md5} to {@code path} goes: the path when free, -8 when the
     * same content is there, else the first free "name(n).ext"; a folder on the path is -8.
     */
    static String freePathFor(Call c, long owner, String path, String md5) {
        Drive.Node old = c.state.drive.node(owner, path);
        if (old == null) {
            return path;
        }
        if (old.dir || md5.equals(old.md5)) {
            throw new ApiError(ApiError.EXISTS, "exists: " + path);
        }
        return c.state.drive.freePath(owner, path);
    }

    /** block_list as sent: a JSON array of md5 strings (lower-cased); absent or empty answers errno 2. */
    static List<String> blockList(Call c) {
        JsonElement e = c.jsonParam("block_list");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw new ApiError(ApiError.PARAM, "block_list must be a non-empty JSON array");
        }
        List<String> list = new ArrayList<String>();
        for (JsonElement x : e.getAsJsonArray()) {
            list.add(x.getAsString().toLowerCase(Locale.ROOT));
        }
        return list;
    }

    // ---- file manager ----

    /** One item's outcome. */
    private static final class Outcome {
        int errno;
        boolean failed;
        String from;
        String to;
        long fromUk;
        long toUk;
        long fsId;
        JsonObject fromMeta;
        JsonObject toMeta;
    }

    private static JsonObject metaInfo(Drive.Node n) {
        JsonObject m = new JsonObject();
        m.addProperty("size", n.size);
        m.addProperty("mtime", n.mtime);
        m.addProperty("isdir", n.dir ? 1 : 0);
        return m;
    }

    /**
     * {@code method} = delete | rename | move | copy (in the URL), {@code file_list} a JSON array:
     * delete [{path, owner_uk}], rename [{path, newname, owner_uk}], move/copy [{path, newname,
     * dest, owner_uk, to_owner_uk, ondup?}]; {@code ondup} (fail, newcopy, overwrite, skip; per item
     * or for the call, default fail), {@code async}.
     * <p>
     * {@code async} 1 or 2: the work is done at once as a task; the reply is {@code taskid} (> 0),
     * {@code info: []}, {@code numLimit}, and taskquery tells the outcome (its first query finds
     * the task running). Otherwise (0 or absent) the reply itself tells it: {@code info: [{errno,
     * path}]} for every item, errno 0, or 12 when an item failed. More than {@link #NUM_LIMIT}
     * items: errno 3 with {@code numLimit}.
     * <p>
     * Item errnos: -9 not found (no failure for delete), -8 the target exists (ondup fail; the
     * task item then carries {@code from_meta}/{@code to_meta}), -7 bad name or a folder into
     * itself, 118 no permission, -10 / 2231 no space.
     */
    static JsonObject fileManager(Call c) {
        State.User me = me(c);
        String method = c.requireParam("method");
        if (!"delete".equals(method) && !"rename".equals(method) && !"move".equals(method)
                && !"copy".equals(method)) {
            throw new ApiError(ApiError.PARAM, "unknown method " + method);
        }
        JsonElement fileList = c.jsonParam("file_list");
        if (fileList == null || !fileList.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "file_list must be a JSON array");
        }
        if (fileList.getAsJsonArray().size() > NUM_LIMIT) {
            JsonObject o = c.ok();
            o.addProperty("errno", ApiError.TOO_MANY);
            o.addProperty("numLimit", NUM_LIMIT);
            o.addProperty("taskid", 0);
            return o;
        }
        String ondupAll = c.param("ondup");
        List<Outcome> outcomes = new ArrayList<Outcome>();
        for (JsonElement e : fileList.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Outcome out = new Outcome();
            out.from = str(item, "path");
            out.fromUk = uk(item.get("owner_uk"), me.uk);
            out.toUk = uk(item.get("to_owner_uk"), me.uk);
            try {
                String ondup = str(item, "ondup") != null ? str(item, "ondup") : ondupAll;
                if (out.from == null) {
                    throw new ApiError(ApiError.PARAM, "item without path");
                }
                out.from = Drive.normalize(out.from);
                if ("delete".equals(method)) {
                    delete(c, me, out);
                } else if ("rename".equals(method)) {
                    rename(c, me, out, str(item, "newname"));
                } else {
                    moveOrCopy(c, me, out, "move".equals(method), str(item, "dest"), str(item, "newname"), ondup);
                }
            } catch (ApiError error) {
                out.errno = error.errno;
            }
            outcomes.add(out);
        }
        // Deleting what is already gone is no failure (the app counts -9 items as deleted).
        int firstError = 0;
        for (Outcome out : outcomes) {
            out.failed = out.errno != 0 && !("delete".equals(method) && out.errno == ApiError.NOT_FOUND);
            if (out.failed && firstError == 0) {
                firstError = out.errno;
            }
        }
        String async = c.param("async", "0");
        if ("1".equals(async) || "2".equals(async)) {
            JsonArray list = new JsonArray();
            for (Outcome out : outcomes) {
                // A failed task lists its failed items only; the app takes every listed item as failed.
                if (firstError == 0 || out.failed) {
                    list.add(taskItem(out, method));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", firstError == 0 ? "success" : "failed");
            reply.addProperty("task_errno", firstError);
            reply.addProperty("progress", 100);
            reply.addProperty("total", outcomes.size());
            reply.add("list", list);
            Drive.Task task = c.state.drive.newTask(me.uk, reply);
            task.runningQueries = 1;
            JsonObject o = c.ok();
            o.addProperty("taskid", Long.parseLong(task.id));
            o.add("info", new JsonArray());
            o.addProperty("numLimit", NUM_LIMIT);
            return o;
        }
        JsonArray info = new JsonArray();
        for (Outcome out : outcomes) {
            JsonObject i = new JsonObject();
            i.addProperty("errno", out.errno);
            i.addProperty("path", out.from);
            info.add(i);
        }
        JsonObject o = c.ok();
        o.addProperty("errno", firstError == 0 ? 0 : ApiError.PARTIAL);
        o.addProperty("taskid", 0);
        o.add("info", info);
        o.addProperty("numLimit", NUM_LIMIT);
        return o;
    }

    private static JsonObject taskItem(Outcome out, String method) {
        JsonObject i = new JsonObject();
        i.addProperty("from", out.from);
        i.addProperty("to", out.to == null ? "" : out.to);
        i.addProperty("path", out.from);
        i.addProperty("error_code", out.errno);
        i.addProperty("from_uk", out.fromUk);
        i.addProperty("to_uk", "delete".equals(method) ? out.fromUk : out.toUk);
        i.addProperty("fs_id", out.fsId);
        if (out.fromMeta != null) {
            i.add("from_meta", out.fromMeta);
        }
        if (out.toMeta != null) {
            i.add("to_meta", out.toMeta);
        }
        return i;
    }

    private static Drive.Node source(Call c, State.User me, Outcome out, int needed) {
        State.User owner = owner(c, me, out.fromUk);
        out.fromUk = owner.uk;
        Drive.Node n = c.state.drive.node(owner.uk, out.from);
        if (n == null) {
            throw new ApiError(ApiError.NOT_FOUND, "no such file " + out.from);
        }
        requirePermission(c, me, owner.uk, n.path, needed);
        out.fsId = n.fsId;
        out.fromMeta = metaInfo(n);
        return n;
    }

    private static void delete(Call c, State.User me, Outcome out) {
        Drive.Node n = source(c, me, out, 3);
        c.state.drive.delete(n);
    }

    private static void rename(Call c, State.User me, Outcome out, String newName) {
        Drive.Node n = source(c, me, out, 3);
        out.toUk = n.ownerUk;
        if (!Drive.validName(newName)) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + newName);
        }
        String target = Drive.join(Drive.parentOf(n.path), newName);
        out.to = target;
        if (target.equals(n.path)) {
            return;
        }
        Drive.Node existing = c.state.drive.node(n.ownerUk, target);
        if (existing != null) {
            out.toMeta = metaInfo(existing);
            throw new ApiError(ApiError.EXISTS, "exists: " + target);
        }
        c.state.drive.move(n, n.ownerUk, target, me.uk);
    }

    private static void moveOrCopy(Call c, State.User me, Outcome out, boolean move, String dest, String newName,
            String ondup) {
        Drive d = c.state.drive;
        Drive.Node n = source(c, me, out, move ? 3 : 1);
        if (dest == null) {
            throw new ApiError(ApiError.PARAM, "item without dest");
        }
        String destDir = Drive.normalize(dest);
        State.User toOwner = owner(c, me, out.toUk);
        out.toUk = toOwner.uk;
        requirePermission(c, me, toOwner.uk, destDir, 2);
        String name = newName == null || newName.isEmpty() ? n.name() : newName;
        if (!Drive.validName(name)) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + name);
        }
        String target = Drive.join(destDir, name);
        out.to = target;
        boolean sameOwner = n.ownerUk == toOwner.uk;
        if (sameOwner && move && target.equals(n.path)) {
            return;
        }
        if (sameOwner && n.dir && !target.equals(n.path) && Drive.isWithin(target, n.path)) {
            throw new ApiError(ApiError.BAD_NAME, "a folder cannot go into itself: " + target);
        }
        Drive.Node existing = d.node(toOwner.uk, target);
        if (existing != null) {
            if ("skip".equals(ondup)) {
                return;
            } else if ("newcopy".equals(ondup) || ("overwrite".equals(ondup) && existing == n)) {
                target = d.freePath(toOwner.uk, target);
                out.to = target;
            } else if ("overwrite".equals(ondup)) {
                if (existing.dir != n.dir || Drive.isWithin(n.path, existing.path) && sameOwner) {
                    out.toMeta = metaInfo(existing);
                    throw new ApiError(ApiError.EXISTS, "cannot overwrite " + target);
                }
                d.delete(existing);
            } else {
                out.toMeta = metaInfo(existing);
                throw new ApiError(ApiError.EXISTS, "exists: " + target);
            }
        }
        if (!move || !sameOwner) {
            d.checkSpace(toOwner.uk, d.subtreeBytes(n));
        }
        Drive.Node result = move ? d.move(n, toOwner.uk, target, me.uk) : d.copy(n, toOwner.uk, target, me.uk);
        out.fsId = result.fsId;
    }

    /**
     * A task's state ({@code taskid} in the URL; the caller's tasks only, else errno 2): the file
     * manager's {@code status} (running at the first query, then success / failed),
     * {@code task_errno}, {@code progress},
     * {@code total}, {@code list} [{from, to, path, error_code, from_meta, to_meta, from_uk,
     * to_uk, fs_id}]; unzip tasks {@code status}, {@code progress}, {@code task_errno},
     * {@code queryInterval}, {@code extra} (see {@link ZipEndpoints}). A task that runs a while
     * answers its running steps first, one per query.
     */
    static JsonObject taskQuery(Call c) {
        State.User me = me(c);
        Drive.Task task = c.state.drive.tasks.get(c.requireParam("taskid"));
        if (task == null || task.uk != me.uk) {
            throw new ApiError(ApiError.PARAM, "no such task " + c.param("taskid"));
        }
        JsonObject o = c.ok();
        if (!task.steps.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : task.steps.poll().entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        }
        if (task.runningQueries > 0) {
            // The work is done already; the first query still finds the task under way.
            task.runningQueries--;
            o.addProperty("status", "running");
            o.addProperty("task_errno", 0);
            o.addProperty("progress", 50);
            o.add("total", task.reply.get("total"));
            o.add("list", new JsonArray());
            return o;
        }
        for (Map.Entry<String, JsonElement> e : task.reply.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /**
     * Search by name, in text documents by content and in images by the text picture search read in
     * them: {@code query} (empty: errno 2),
     * {@code type} 2 for the shared folders the caller is a member of, else the caller's own
     * files; {@code category} (> 0 filters), {@code start}, {@code limit} (50). Reply:
     * {@code list} of file records with {@code highlighting: {filename, abstract}} (abstract: the
     * text around a content match), shared ones also {@code permission} and {@code is_collect};
     * {@code has_more} 1/0; {@code search_type} as sent (default "0").
     */
    static JsonObject textSearch(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        String query = c.param("query", "").trim();
        if (query.isEmpty()) {
            throw new ApiError(ApiError.PARAM, "query is empty");
        }
        String q = query.toLowerCase(Locale.ROOT);
        int category = c.intParam("category", 0);
        boolean shared = c.intParam("type", 1) == 2;
        Map<Long, Drive.Node> pool = new LinkedHashMap<Long, Drive.Node>();
        if (shared) {
            for (Drive.Node root : d.sharedWith(me)) {
                for (Drive.Node n : d.subtree(root)) {
                    pool.put(n.fsId, n);
                }
            }
        } else {
            for (Drive.Node n : d.all(me.uk)) {
                pool.put(n.fsId, n);
            }
        }
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (Drive.Node n : pool.values()) {
            if (category > 0 && n.category() != category) {
                continue;
            }
            String abstractText = null;
            boolean byName = n.name().toLowerCase(Locale.ROOT).contains(q);
            boolean picture = n.category() == 3 && n.pictureText != null;
            if (!byName && !n.dir && (picture || n.category() == 4 && n.size <= 1024 * 1024)) {
                String text = picture ? n.pictureText : new String(d.content(n), StandardCharsets.UTF_8);
                int at = text.toLowerCase(Locale.ROOT).indexOf(q);
                if (at >= 0) {
                    abstractText = text.substring(Math.max(0, at - 30), Math.min(text.length(), at + q.length() + 60))
                            .replace('\n', ' ').trim();
                }
            }
            if (!byName && abstractText == null) {
                continue;
            }
            JsonObject o = fileJson(c, n, false);
            JsonObject h = new JsonObject();
            h.addProperty("filename", n.name());
            h.addProperty("abstract", abstractText == null ? "" : abstractText);
            o.add("highlighting", h);
            if (shared) {
                o.addProperty("permission", d.permission(me, n.ownerUk, n.path));
                o.addProperty("is_collect", d.isCollected(me.uk, n.fsId) ? 1 : 0);
            }
            hits.add(o);
        }
        int start = Math.max(0, c.intParam("start", 0));
        int limit = c.intParam("limit", 50);
        List<JsonObject> pageItems = page(hits, start, limit);
        JsonObject o = c.ok();
        o.addProperty("search_type", c.param("search_type", "0"));
        o.add("list", Call.array(pageItems));
        o.addProperty("has_more", start + pageItems.size() < hits.size() ? 1 : 0);
        return o;
    }

    /**
     * A share link for {@code fid_list} (JSON array of fs_ids the caller may read, else -9),
     * {@code pwd} (kept as sent; empty: public), {@code duration}: days the link lasts (values of
     * 86400 and more are taken as seconds; 0 or less: no end). Reply {@code sid} (string),
     * {@code surl}, {@code shareid} (number), {@code ctime}, {@code expire_time} (0: none). The
     * files' {@code share} gets bit 2.
     */
    static JsonObject createLink(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        JsonElement fids = c.jsonParam("fid_list");
        if (fids == null || !fids.isJsonArray() || fids.getAsJsonArray().size() == 0) {
            throw new ApiError(ApiError.PARAM, "fid_list must be a non-empty JSON array");
        }
        List<Drive.Node> nodes = new ArrayList<Drive.Node>();
        for (JsonElement e : fids.getAsJsonArray()) {
            Drive.Node n = d.byId(uk(e, 0));
            if (n == null || d.permission(me, n.ownerUk, n.path) == 0) {
                throw new ApiError(ApiError.NOT_FOUND, "no such file " + e);
            }
            nodes.add(n);
        }
        long duration = c.longParam("duration", 0);
        Drive.ShareLink link = d.newLink(me.uk);
        link.pwd = c.param("pwd", "");
        link.expire = duration <= 0 ? 0 : link.ctime + (duration >= 86400 ? duration : State.days(duration));
        for (Drive.Node n : nodes) {
            link.fids.add(n.fsId);
            d.changed(n);
        }
        JsonObject o = c.ok();
        o.addProperty("sid", link.sid);
        o.addProperty("shareid", Long.parseLong(link.sid));
        o.addProperty("surl", link.surl);
        o.addProperty("ctime", link.ctime);
        o.addProperty("expire_time", link.expire);
        return o;
    }

    /**
     * The caller's share links, newest first: {@code list} [{sid, shareid, surl, pwd, ctime,
     * expire_time, expired (1/0), fid_list, paths}] (files removed since are left out of
     * fid_list/paths).
     */
    static JsonObject listLinks(Call c) {
        State.User me = me(c);
        Drive d = c.state.drive;
        JsonArray list = new JsonArray();
        for (int i = d.links.size() - 1; i >= 0; i--) {
            Drive.ShareLink link = d.links.get(i);
            if (link.ownerUk != me.uk) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("sid", link.sid);
            o.addProperty("shareid", Long.parseLong(link.sid));
            o.addProperty("surl", link.surl);
            o.addProperty("pwd", link.pwd);
            o.addProperty("ctime", link.ctime);
            o.addProperty("expire_time", link.expire);
            o.addProperty("expired", link.expire != 0 && link.expire < State.nowSeconds() ? 1 : 0);
            JsonArray fidList = new JsonArray();
            JsonArray paths = new JsonArray();
            for (Long fid : link.fids) {
                Drive.Node n = d.byId(fid);
                if (n != null) {
                    fidList.add(fid);
                    paths.add(n.path);
                }
            }
            o.add("fid_list", fidList);
            o.add("paths", paths);
            list.add(o);
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }
}
