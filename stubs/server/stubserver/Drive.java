package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stub server's cloud drive, part of {@link State} and changed only under its lock: one file
 * tree per user (by owner uk) with contents, the members of shared folders, share links, collected
 * items, upload sessions and server-side tasks.
 * <p>
 * <b>Contents</b> are kept as 4 MiB blocks addressed by their md5 (lowercase hex), the same
 * blocks the app's upload sends; a file is its ordered block md5 list. Copies share blocks, and an
 * upload whose blocks are all known completes at once (rapid upload).
 * <p>
 * <b>Changes</b> bump a sequence number on each node they touch; a removed path leaves a
 * tombstone with its own number. {@code file/diff} cursors are {@code <epoch>.<seq>}, the epoch
 * being new at each load, so a cursor from an earlier run starts over with a reset.
 * <p>
 * <b>Permissions</b> on another user's path come from the shared folders above it (or the path
 * itself) that list the viewer as a member: 1 view and download, 2 also upload and create, 3 also
 * edit (rename, move, delete). An owner has 3 on all of his tree; a viewer with no share has 0.
 * <p>
 * Times are epoch seconds. Paths start with "/" and have no trailing "/" (the root is "/").
 */
public class Drive {

    public static final long BLOCK_SIZE = 4L * 1024 * 1024;
    /** md5s of the fills past a block, by their block's md5 and size (see {@link #md5Repeated}). */
    private static final Map<String, String> REPEATED_MD5 = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /** A file or folder in one owner's tree. */
    public static class Node {
        public long fsId;
        public long ownerUk;
        public String path;
        public boolean dir;
        public long size;
        /** Content md5 (files). */
        public String md5;
        /** Block md5s in order (files). */
        public List<String> blocks = new ArrayList<String>();
        public long ctime;
        public long mtime;
        public long localCtime;
        public long localMtime;
        /** Who last created or changed it. */
        public long operUk;
        /** Videos: seconds. */
        public long duration;
        /** Videos: 0 streaming (m3u8), 1 original; -1 not sent. */
        public int playSource = -1;
        /** Last change number (file/diff). */
        public long seq;
        /** Images: the text picture search reads in the picture (null: none), which text search matches. */
        public String pictureText;

        public String name() {
            return nameOf(path);
        }

        public int category() {
            return dir ? 6 : categoryOf(path);
        }
    }

    /** A removed path, sent by file/diff as isdelete=1. */
    public static class Tombstone {
        public long fsId;
        public long ownerUk;
        public String path;
        public boolean dir;
        public long seq;
    }

    /** A member of a shared folder: a user (uk) or a group (gid). */
    public static class Member {
        public long uk;
        public String gid;
        /** 1 view, 2 upload, 3 edit. */
        public int oper;
        public long mtime;
    }

    public static class ShareLink {
        public String sid;
        public String surl;
        public String pwd;
        public long ownerUk;
        public List<Long> fids = new ArrayList<Long>();
        public long ctime;
        /** 0: never. */
        public long expire;
    }

    /** An upload between precreate and create. */
    public static class Upload {
        public String uploadId;
        public String sign;
        /** Who uploads (the BDUSS user) and whose tree the file goes to. */
        public long userUk;
        public long ownerUk;
        public String path;
        public List<String> blocks;
        public long size;
    }

    /**
     * A server-side task (file manager, unzip): taskquery answers its steps one per query, then
     * its reply.
     */
    public static class Task {
        public String id;
        public long uk;
        public JsonObject reply;
        /** Queries still answered "running" before the reply (a task takes a moment, as on the server). */
        public int runningQueries;
        public final LinkedList<JsonObject> steps = new LinkedList<JsonObject>();
    }

    /** One entry of "files" in the data file. Parents are made as needed. */
    static class FileSeed {
        /** Owner's sign-in name. */
        String owner;
        String path;
        int isdir;
        /** Content as text (UTF-8), as Base64, as {@code fill} pseudo-random bytes, or a zip. */
        String text;
        String base64;
        long fill;
        List<ZipSeed> zip;
        /** Zips: entries encrypted with this password (stored, traditional zip encryption). */
        String password;
        /** Modification day relative to the load day (default -1). */
        Integer mtime_day;
        /** Videos: seconds (default from size). */
        long duration;
        /** Videos: play_source (default 0). */
        Integer play_source;
        /** Images: the text picture search reads in them. */
        @SerializedName("abstract")
        String pictureText;
    }

    static class ZipSeed {
        /** Path inside the archive; a name ending in "/" is a folder. */
        String name;
        String text;
        String base64;
        /** Pseudo-random bytes of this length, when neither text nor base64 is given. */
        long fill;
    }

    static class SharedFolderSeed {
        String owner;
        String path;
        List<MemberSeed> members = new ArrayList<MemberSeed>();
        /** Users (sign-in names) who collected this folder. */
        List<String> collected_by = new ArrayList<String>();
    }

    static class MemberSeed {
        String user;
        int oper;
    }

    static class SpeedupSeed {
        /** Length of one speed-up trial, seconds. */
        long trial_seconds = 300;
        /** Hours before a user may start another trial. */
        long cooldown_hours = 24;
    }

    private final State state;
    /** Owner uk to path to node; TreeMap so a folder's subtree is one range. */
    private final Map<Long, TreeMap<String, Node>> trees = new HashMap<Long, TreeMap<String, Node>>();
    private final Map<Long, Node> byId = new HashMap<Long, Node>();
    private final Map<String, byte[]> blockStore = new HashMap<String, byte[]>();
    private final Map<Long, List<Tombstone>> tombstones = new HashMap<Long, List<Tombstone>>();
    /** Shared folder fs_id to its members, keyed "u<uk>" / "g<gid>". */
    private final Map<Long, LinkedHashMap<String, Member>> shares = new HashMap<Long, LinkedHashMap<String, Member>>();
    private final Map<Long, Set<Long>> collects = new HashMap<Long, Set<Long>>();
    public final List<ShareLink> links = new ArrayList<ShareLink>();
    public final Map<String, Upload> uploads = new HashMap<String, Upload>();
    public final Map<String, Task> tasks = new HashMap<String, Task>();
    /** fs_ids reported by enterprise/security/writedownload, in order. */
    public final List<Long> downloadsReported = new ArrayList<Long>();
    /** Speed-up trials: uk to the consume time (seconds) and the token handed out. */
    public final Map<Long, Long> speedupStarted = new HashMap<Long, Long>();
    public final Map<String, Long> speedupTokens = new HashMap<String, Long>();
    public final SpeedupSeed speedup;
    /** file/diff cursor epoch: new at each load. */
    public final String epoch;
    private final String secret;
    private long seq;
    private long nextFsId = 500000000001L;
    private long nextTaskId = 70001;
    private long nextLinkId = 1;

    Drive(State state, List<FileSeed> files, List<SharedFolderSeed> sharedFolders, SpeedupSeed speedup) {
        this.state = state;
        this.epoch = state.randomHex(4);
        this.secret = state.randomHex(16);
        this.speedup = speedup != null ? speedup : new SpeedupSeed();
        if (files != null) {
            for (FileSeed seed : files) {
                seedFile(seed);
            }
        }
        if (sharedFolders != null) {
            for (SharedFolderSeed seed : sharedFolders) {
                seedShare(seed);
            }
        }
    }

    private void seedFile(FileSeed seed) {
        State.User owner = state.userByName(seed.owner);
        if (owner == null) {
            throw new IllegalArgumentException("files: no user " + seed.owner);
        }
        String path = normalize(seed.path);
        long time = state.dayStart(seed.mtime_day == null ? -1 : seed.mtime_day) + 9 * 3600;
        if (seed.isdir != 0) {
            Node dir = mkdirs(owner.uk, path, owner.uk);
            dir.ctime = dir.mtime = dir.localCtime = dir.localMtime = time;
            return;
        }
        byte[] content = seedContent(seed);
        List<String> blocks = storeBlocks(content);
        // A fill of more than a block repeats its one block (stored once) up to its size.
        for (long at = content.length; at < seed.fill; at += BLOCK_SIZE) {
            blocks.add(seed.fill - at >= BLOCK_SIZE ? blocks.get(0)
                    : storeBlock(Arrays.copyOf(content, (int) (seed.fill - at))));
        }
        long size = Math.max(content.length, seed.fill);
        String md5 = size == content.length ? md5Hex(content) : md5Repeated(blocks.get(0), content, size);
        Node n = addFile(owner.uk, path, blocks, size, md5, time, time, owner.uk, false);
        n.ctime = n.mtime = time;
        n.pictureText = seed.pictureText;
        // Folders made for it date from its oldest file.
        for (String p = parentOf(path); !"/".equals(p); p = parentOf(p)) {
            Node dir = node(owner.uk, p);
            if (dir.ctime > time) {
                dir.ctime = dir.mtime = dir.localCtime = dir.localMtime = time;
            }
        }
        if (n.category() == 1) {
            if (seed.duration > 0) {
                n.duration = seed.duration;
            }
            n.playSource = seed.play_source == null ? 0 : seed.play_source;
        }
    }

    private byte[] seedContent(FileSeed seed) {
        if (seed.text != null) {
            return seed.text.getBytes(StandardCharsets.UTF_8);
        }
        if (seed.base64 != null) {
            return Base64.getDecoder().decode(seed.base64);
        }
        if (seed.zip != null) {
            try {
                Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
                for (ZipSeed e : seed.zip) {
                    byte[] bytes;
                    if (e.name.endsWith("/")) {
                        bytes = new byte[0];
                    } else if (e.text != null) {
                        bytes = e.text.getBytes(StandardCharsets.UTF_8);
                    } else if (e.base64 != null) {
                        bytes = Base64.getDecoder().decode(e.base64);
                    } else {
                        bytes = new byte[(int) e.fill];
                        new Random(e.name.hashCode()).nextBytes(bytes);
                    }
                    entries.put(e.name, bytes);
                }
                if (seed.password != null) {
                    return ZipArchives.writeEncrypted(entries, seed.password);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue());
                    zip.closeEntry();
                }
                zip.close();
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Pseudo-random bytes that stay the same from run to run (one block of them, for a larger fill).
        byte[] b = new byte[(int) Math.min(seed.fill, BLOCK_SIZE)];
        new Random(seed.path.hashCode()).nextBytes(b);
        return b;
    }

    private void seedShare(SharedFolderSeed seed) {
        State.User owner = state.userByName(seed.owner);
        if (owner == null) {
            throw new IllegalArgumentException("shared_folders: no user " + seed.owner);
        }
        Node dir = mkdirs(owner.uk, normalize(seed.path), owner.uk);
        for (MemberSeed m : seed.members) {
            State.User u = state.userByName(m.user);
            if (u == null) {
                throw new IllegalArgumentException("shared_folders: no user " + m.user);
            }
            putMember(dir, u.uk, null, m.oper, dir.mtime);
        }
        for (String name : seed.collected_by) {
            State.User u = state.userByName(name);
            if (u != null) {
                collect(u.uk, dir.fsId, true);
            }
        }
    }

    // ---- paths ----

    /** "/a//b/" becomes "/a/b"; null stays null; "" is the root. */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.trim().replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    public static String nameOf(String path) {
        return "/".equals(path) ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    public static String join(String dir, String name) {
        return "/".equals(dir) ? "/" + name : dir + "/" + name;
    }

    /** A name the service takes: not empty, not "." or "..", none of \ / : * ? " < > |. */
    public static boolean validName(String name) {
        return name != null && !name.trim().isEmpty() && !".".equals(name) && !"..".equals(name)
                && !name.matches(".*[\\\\/:*?\"<>|].*")
                && name.getBytes(StandardCharsets.UTF_8).length <= 255;
    }

    /** True when {@code path} is {@code dir} or lies below it. */
    public static boolean isWithin(String path, String dir) {
        return path.equals(dir) || "/".equals(dir) || path.startsWith(dir + "/");
    }

    /** 1 video, 2 audio, 3 image, 4 document, 5 application, 6 other, 7 torrent. */
    public static int categoryOf(String path) {
        String name = nameOf(path).toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        if (Arrays.asList("mp4", "flv", "avi", "mkv", "mov", "rmvb", "rm", "wmv", "3gp", "m4v", "mpg",
                "mpeg", "ts", "swf", "webm").contains(ext)) {
            return 1;
        }
        if (Arrays.asList("mp3", "flac", "wma", "cda", "wav", "ape", "mid", "midi", "ra", "vqf", "ogg", "m4a",
                "aac", "mka", "amr").contains(ext)) {
            return 2;
        }
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "tga", "svg", "webp").contains(ext)) {
            return 3;
        }
        if (Arrays.asList("doc", "docx", "txt", "xls", "xlsx", "ppt", "pptx", "pdf", "rtf", "wps", "csv", "md",
                "htm", "html", "xml", "json", "log").contains(ext)) {
            return 4;
        }
        if ("apk".equals(ext)) {
            return 5;
        }
        if ("torrent".equals(ext)) {
            return 7;
        }
        return 6;
    }

    // ---- look-ups ----

    private TreeMap<String, Node> tree(long owner) {
        TreeMap<String, Node> t = trees.get(owner);
        if (t == null) {
            t = new TreeMap<String, Node>();
            trees.put(owner, t);
        }
        return t;
    }

    /** The node at {@code path} in the owner's tree, or null (the root is no node). */
    public Node node(long owner, String path) {
        return path == null ? null : tree(owner).get(normalize(path));
    }

    public Node byId(long fsId) {
        return byId.get(fsId);
    }

    /** True for the root and for folders. */
    public boolean isDir(long owner, String path) {
        String p = normalize(path);
        if ("/".equals(p)) {
            return true;
        }
        Node n = node(owner, p);
        return n != null && n.dir;
    }

    /** The folder's direct children, in path order. */
    public List<Node> children(long owner, String dir) {
        List<Node> list = new ArrayList<Node>();
        for (Node n : below(owner, normalize(dir))) {
            if (parentOf(n.path).equals(normalize(dir))) {
                list.add(n);
            }
        }
        return list;
    }

    /** Everything below {@code dir} (not the folder itself), in path order. */
    public List<Node> below(long owner, String dir) {
        String prefix = "/".equals(dir) ? "/" : dir + "/";
        return new ArrayList<Node>(tree(owner).subMap(prefix, true, prefix + '\uffff', false).values());
    }

    /** The node and everything below it, in path order (parents first). */
    public List<Node> subtree(Node n) {
        List<Node> list = new ArrayList<Node>();
        list.add(n);
        if (n.dir) {
            list.addAll(below(n.ownerUk, n.path));
        }
        return list;
    }

    public Collection<Node> all(long owner) {
        return tree(owner).values();
    }

    public List<Tombstone> tombstones(long owner) {
        List<Tombstone> t = tombstones.get(owner);
        return t == null ? new ArrayList<Tombstone>() : t;
    }

    public long seq() {
        return seq;
    }

    /** Files below a folder and their sizes: {count of children, total bytes of the subtree}. */
    public long[] dirStats(Node dir) {
        long files = children(dir.ownerUk, dir.path).size();
        long bytes = 0;
        for (Node n : below(dir.ownerUk, dir.path)) {
            bytes += n.dir ? 0 : n.size;
        }
        return new long[] {files, bytes};
    }

    // ---- changes ----

    private void touch(Node n) {
        n.seq = ++seq;
    }

    /** Marks a node changed (its record differs, e.g. its share bits), so file/diff sends it again. */
    public void changed(Node n) {
        touch(n);
    }

    private void index(Node n) {
        tree(n.ownerUk).put(n.path, n);
        byId.put(n.fsId, n);
        touch(n);
    }

    private void bury(Node n) {
        tree(n.ownerUk).remove(n.path);
        Tombstone t = new Tombstone();
        t.fsId = n.fsId;
        t.ownerUk = n.ownerUk;
        t.path = n.path;
        t.dir = n.dir;
        t.seq = ++seq;
        List<Tombstone> list = tombstones.get(n.ownerUk);
        if (list == null) {
            list = new ArrayList<Tombstone>();
            tombstones.put(n.ownerUk, list);
        }
        list.add(t);
    }

    private void addUsage(long owner, long delta) {
        State.User u = state.userByUk(owner);
        if (u != null) {
            u.used = Math.max(0, u.used + delta);
        }
    }

    /**
     * Checks that {@code bytes} more fit the owner's quota (errno -10) and the company's (2231).
     */
    public void checkSpace(long owner, long bytes) {
        State.User u = state.userByUk(owner);
        if (u == null || bytes <= 0) {
            return;
        }
        if (u.used + bytes > state.quotaOf(u)) {
            throw new ApiError(ApiError.NO_SPACE, "no space left in the user's quota");
        }
        State.Company c = state.companyOf(u);
        if (c != null && state.usedOf(c) + bytes > c.quota) {
            throw new ApiError(ApiError.COMPANY_NO_SPACE, "no space left in the company's quota");
        }
    }

    /**
     * The folder at {@code path}, made with its missing parents. A file on the way answers errno
     * -8 (a name that exists), a bad name -7.
     */
    public Node mkdirs(long owner, String path, long operUk) {
        String p = normalize(path);
        if ("/".equals(p)) {
            return null;
        }
        Node n = node(owner, p);
        if (n != null) {
            if (!n.dir) {
                throw new ApiError(ApiError.EXISTS, "a file has this name: " + p);
            }
            return n;
        }
        if (!validName(nameOf(p))) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + nameOf(p));
        }
        mkdirs(owner, parentOf(p), operUk);
        long now = State.nowSeconds();
        n = new Node();
        n.fsId = nextFsId++;
        n.ownerUk = owner;
        n.path = p;
        n.dir = true;
        n.ctime = n.mtime = n.localCtime = n.localMtime = now;
        n.operUk = operUk;
        index(n);
        return n;
    }

    /**
     * Adds a file (its blocks must be stored), making missing parents. With {@code replace} an
     * existing file at the path is replaced; otherwise the caller has made sure the path is free.
     */
    public Node addFile(long owner, String path, List<String> blocks, long size, String md5, long localCtime,
            long localMtime, long operUk, boolean replace) {
        String p = normalize(path);
        if (!validName(nameOf(p))) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + nameOf(p));
        }
        mkdirs(owner, parentOf(p), operUk);
        Node old = node(owner, p);
        if (old != null) {
            if (!replace || old.dir) {
                throw new ApiError(ApiError.EXISTS, "exists: " + p);
            }
            delete(old);
        }
        long now = State.nowSeconds();
        Node n = new Node();
        n.fsId = nextFsId++;
        n.ownerUk = owner;
        n.path = p;
        n.size = size;
        n.md5 = md5;
        n.blocks = new ArrayList<String>(blocks);
        n.ctime = n.mtime = now;
        n.localCtime = localCtime > 0 ? localCtime : now;
        n.localMtime = localMtime > 0 ? localMtime : now;
        n.operUk = operUk;
        if (n.category() == 1) {
            // No media probe here: a made-up length from the size (1 s per 32 KiB).
            n.duration = Math.max(1, size / 32768);
            n.playSource = 0;
        }
        index(n);
        addUsage(owner, size);
        return n;
    }

    /** "a.txt" taken: "a(1).txt", "a(2).txt", ... the first free one in the same folder. */
    public String freePath(long owner, String path) {
        String p = normalize(path);
        if (node(owner, p) == null) {
            return p;
        }
        String dir = parentOf(p);
        String name = nameOf(p);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = join(dir, base + "(" + i + ")" + ext);
            if (node(owner, candidate) == null) {
                return candidate;
            }
        }
    }

    /** Removes the node and everything below it; shares, collects and link entries go with them. */
    public void delete(Node n) {
        List<Node> nodes = subtree(n);
        long bytes = 0;
        // Children first, so a folder's tombstone comes after its contents'.
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node x = nodes.get(i);
            bytes += x.dir ? 0 : x.size;
            bury(x);
            byId.remove(x.fsId);
            shares.remove(x.fsId);
            for (Set<Long> set : collects.values()) {
                set.remove(x.fsId);
            }
            for (ShareLink link : links) {
                link.fids.remove(x.fsId);
            }
        }
        addUsage(n.ownerUk, -bytes);
    }

    /** Moves (or renames) the node and its subtree to {@code toPath} of {@code toOwner}; fs_ids stay. */
    public Node move(Node n, long toOwner, String toPath, long operUk) {
        String target = normalize(toPath);
        mkdirs(toOwner, parentOf(target), operUk);
        List<Node> nodes = subtree(n);
        String from = n.path;
        long fromOwner = n.ownerUk;
        long bytes = 0;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            bury(nodes.get(i));
        }
        long now = State.nowSeconds();
        for (Node x : nodes) {
            x.path = target + x.path.substring(from.length());
            x.ownerUk = toOwner;
            x.operUk = operUk;
            bytes += x.dir ? 0 : x.size;
            index(x);
        }
        n.mtime = now;
        if (fromOwner != toOwner) {
            addUsage(fromOwner, -bytes);
            addUsage(toOwner, bytes);
        }
        return n;
    }

    /** Copies the node and its subtree to {@code toPath} of {@code toOwner}, with new fs_ids. */
    public Node copy(Node n, long toOwner, String toPath, long operUk) {
        String target = normalize(toPath);
        mkdirs(toOwner, parentOf(target), operUk);
        long now = State.nowSeconds();
        long bytes = 0;
        Node top = null;
        for (Node x : subtree(n)) {
            Node c = new Node();
            c.fsId = nextFsId++;
            c.ownerUk = toOwner;
            c.path = target + x.path.substring(n.path.length());
            c.dir = x.dir;
            c.size = x.size;
            c.md5 = x.md5;
            c.blocks = new ArrayList<String>(x.blocks);
            c.ctime = c.mtime = now;
            c.localCtime = x.localCtime;
            c.localMtime = x.localMtime;
            c.operUk = operUk;
            c.duration = x.duration;
            c.playSource = x.playSource;
            c.pictureText = x.pictureText;
            bytes += c.dir ? 0 : c.size;
            index(c);
            if (top == null) {
                top = c;
            }
        }
        addUsage(toOwner, bytes);
        return top;
    }

    /** Bytes of the subtree (what a copy adds to the target's usage). */
    public long subtreeBytes(Node n) {
        long bytes = 0;
        for (Node x : subtree(n)) {
            bytes += x.dir ? 0 : x.size;
        }
        return bytes;
    }

    // ---- contents ----

    public static String md5Hex(byte[] bytes) {
        return md5Hex(bytes, 0, bytes.length);
    }

    public static String md5Hex(byte[] bytes, int offset, int length) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes, offset, length);
            return hex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A digest in lowercase hex. */
    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The md5 of {@code size} bytes that repeat {@code block} (md5 {@code blockMd5}; the last time
     * cut short), worked out once a JVM: a reload makes the same bytes.
     */
    private static String md5Repeated(String blockMd5, byte[] block, long size) {
        String key = blockMd5 + ":" + size;
        if (!REPEATED_MD5.containsKey(key)) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                for (long at = 0; at < size; at += block.length) {
                    md.update(block, 0, (int) Math.min(block.length, size - at));
                }
                REPEATED_MD5.put(key, hex(md.digest()));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return REPEATED_MD5.get(key);
    }

    /** Stores one block; returns its md5. */
    public String storeBlock(byte[] bytes) {
        String md5 = md5Hex(bytes);
        if (!blockStore.containsKey(md5)) {
            blockStore.put(md5, bytes);
        }
        return md5;
    }

    /** Splits content into 4 MiB blocks and stores them; returns their md5s (one, for empty content). */
    public List<String> storeBlocks(byte[] content) {
        List<String> md5s = new ArrayList<String>();
        for (int off = 0; off < content.length || md5s.isEmpty(); off += BLOCK_SIZE) {
            int len = (int) Math.min(BLOCK_SIZE, content.length - off);
            md5s.add(storeBlock(Arrays.copyOfRange(content, off, off + len)));
        }
        return md5s;
    }

    public boolean hasBlock(String md5) {
        return md5 != null && blockStore.containsKey(md5.toLowerCase(Locale.ROOT));
    }

    /** The blocks joined, or null when one is missing. */
    public byte[] join(List<String> md5s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String md5 : md5s) {
            byte[] b = md5 == null ? null : blockStore.get(md5.toLowerCase(Locale.ROOT));
            if (b == null) {
                return null;
            }
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** {@code length} bytes of the file from {@code offset} (fewer at the end). */
    public byte[] read(Node n, long offset, long length) {
        long end = Math.min(n.size, offset + length);
        if (offset >= end) {
            return new byte[0];
        }
        byte[] out = new byte[(int) (end - offset)];
        long blockStart = 0;
        int written = 0;
        for (String md5 : n.blocks) {
            byte[] b = blockStore.get(md5);
            long blockEnd = blockStart + b.length;
            if (blockEnd > offset && blockStart < end) {
                long from = Math.max(offset, blockStart);
                long to = Math.min(end, blockEnd);
                System.arraycopy(b, (int) (from - blockStart), out, written, (int) (to - from));
                written += (int) (to - from);
            }
            blockStart = blockEnd;
        }
        return out;
    }

    public byte[] content(Node n) {
        return read(n, 0, n.size);
    }

    // ---- permissions and shares ----

    /**
     * The viewer's permission on a path of the owner's tree: 3 for the owner, else the highest oper
     * of the shared folders at or above the path that list the viewer, else 0.
     */
    public int permission(State.User viewer, long owner, String path) {
        if (viewer.uk == owner) {
            return 3;
        }
        int best = 0;
        String p = normalize(path);
        while (!"/".equals(p)) {
            Node n = node(owner, p);
            if (n != null) {
                Member m = memberOf(n.fsId, viewer);
                if (m != null && m.oper > best) {
                    best = m.oper;
                }
            }
            p = parentOf(p);
        }
        return best;
    }

    /** The viewer's own entry, else the entry of a group the viewer belongs to with the most rights. */
    private Member memberOf(long dirFsId, State.User viewer) {
        LinkedHashMap<String, Member> members = shares.get(dirFsId);
        if (members == null || members.containsKey("u" + viewer.uk)) {
            return members == null ? null : members.get("u" + viewer.uk);
        }
        Member best = null;
        for (Member m : members.values()) {
            if (m.gid != null && (best == null || m.oper > best.oper)
                    && TeamAdminEndpoints.inGroup(state, m.gid, viewer.name)) {
                best = m;
            }
        }
        return best;
    }

    /** The folder's members (empty when it is not shared). */
    public List<Member> members(Node dir) {
        LinkedHashMap<String, Member> m = shares.get(dir.fsId);
        return m == null ? new ArrayList<Member>() : new ArrayList<Member>(m.values());
    }

    /** Adds or changes a member (uk, or gid when not null). */
    public void putMember(Node dir, long uk, String gid, int oper, long now) {
        LinkedHashMap<String, Member> m = shares.get(dir.fsId);
        if (m == null) {
            m = new LinkedHashMap<String, Member>();
            shares.put(dir.fsId, m);
        }
        String key = gid != null ? "g" + gid : "u" + uk;
        Member member = m.get(key);
        if (member == null) {
            member = new Member();
            member.uk = gid != null ? 0 : uk;
            member.gid = gid;
            m.put(key, member);
        }
        member.oper = oper;
        member.mtime = now;
        touch(dir);
    }

    /** Removes a member; true when there was one. */
    public boolean removeMember(Node dir, long uk, String gid) {
        LinkedHashMap<String, Member> m = shares.get(dir.fsId);
        boolean removed = m != null && m.remove(gid != null ? "g" + gid : "u" + uk) != null;
        if (m != null && m.isEmpty()) {
            shares.remove(dir.fsId);
        }
        if (removed) {
            touch(dir);
        }
        return removed;
    }

    /** Removes every member (the share is cancelled). */
    public void unshare(Node dir) {
        if (shares.remove(dir.fsId) != null) {
            touch(dir);
        }
    }

    /** The shared folders that list the viewer as a member, newest share first. */
    public List<Node> sharedWith(State.User viewer) {
        List<Node> list = new ArrayList<Node>();
        for (Map.Entry<Long, LinkedHashMap<String, Member>> e : shares.entrySet()) {
            Node n = byId.get(e.getKey());
            if (n != null && n.ownerUk != viewer.uk && memberOf(n.fsId, viewer) != null) {
                list.add(n);
            }
        }
        return list;
    }

    /** The "share" field: bit 1 a folder shared with members, bit 2 in a share link. */
    public int shareBits(Node n) {
        int bits = shares.containsKey(n.fsId) ? 1 : 0;
        for (ShareLink link : links) {
            if (link.fids.contains(n.fsId) && (link.expire == 0 || link.expire > State.nowSeconds())) {
                bits |= 2;
                break;
            }
        }
        return bits;
    }

    public boolean isCollected(long uk, long fsId) {
        Set<Long> set = collects.get(uk);
        return set != null && set.contains(fsId);
    }

    public void collect(long uk, long fsId, boolean on) {
        Set<Long> set = collects.get(uk);
        if (set == null) {
            set = new HashSet<Long>();
            collects.put(uk, set);
        }
        if (on) {
            set.add(fsId);
        } else {
            set.remove(fsId);
        }
    }

    // ---- links, tasks, signatures ----

    public ShareLink newLink(long ownerUk) {
        ShareLink link = new ShareLink();
        link.sid = String.valueOf(880000000L + nextLinkId++);
        link.surl = "https://eyun.baidu.com/s/" + state.randomHex(5);
        link.ownerUk = ownerUk;
        link.ctime = State.nowSeconds();
        links.add(link);
        return link;
    }

    /** Stores a finished task; taskquery answers {@code reply} (errno and request_id added then). */
    public Task newTask(long uk, JsonObject reply) {
        Task t = new Task();
        t.id = String.valueOf(nextTaskId++);
        t.uk = uk;
        t.reply = reply;
        tasks.put(t.id, t);
        return t;
    }

    /** Signature of a download or segment URL of a file until {@code expires} (seconds). */
    public String sign(long fsId, long expires) {
        return md5Hex((secret + ":" + fsId + ":" + expires).getBytes(StandardCharsets.UTF_8));
    }

    public boolean checkSign(long fsId, long expires, String sign) {
        return sign != null && expires >= State.nowSeconds() && sign.equals(sign(fsId, expires));
    }

    /** A random hex token (upload ids, signs, speed-up tokens). */
    public String token(int bytes) {
        return state.randomHex(bytes);
    }
}
