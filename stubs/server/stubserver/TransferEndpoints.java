package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stub server endpoints of transfers (notes/transfer.md §6; transfer/io/TransferApi,
 * transfer/transmitter/FileUploadTask, M3u8VideoTransmitter, base/imageloader): upload
 * (precreate, locateupload, superfile2 blocks; the last step is file/create in
 * {@link FileEndpoints}), download (locatedownload, the download URL with Range, writedownload),
 * the speed-up trial, video streaming (m3u8 and its segments), thumbnails and the connectivity
 * probe image.
 * <p>
 * <b>Upload.</b> precreate takes {@code block_list} (md5s of the file's 4 MiB blocks) and answers
 * which block indexes to send ({@code block_list}, {@code uploadid}, {@code upload_sign},
 * {@code return_type} 1). When every block is known already it stores the file at once and
 * answers {@code return_type} 2 with {@code info} {fs_id, md5, path, ctime, mtime, isdir,
 * owner_uk, size} (rapid upload). Blocks go to {@code <host>/rest/2.0/pcs/superfile2?method=upload
 * &type=tmpfile&path&uploadid&upload_sign&partoffset&partseq&owner_uk&app_id}, as the POST body
 * (raw, or multipart/form-data: the first part with a file name, else the part named "file"),
 * answered {@code {"md5": <block md5>, "partseq": "<n>", "uploadid", "request_id"}}.
 * <p>
 * <b>pcs.baidu.com / c.pcs.baidu.com endpoints</b> (superfile2, download, segment, thumbnail)
 * answer errors with an HTTP error status and {@code {"error_code", "error_msg", "request_id"}}
 * (the app's TransmitUtil.parseErrorCode reads error_code): 31041 not signed in (403), 31066 not
 * found or not visible (404), 31299 unknown upload id (404), 31208 block over 4 MiB (400), 31044
 * bad or expired link signature (403). Every reply from them carries {@code x-pcs-request-id} and
 * {@code x-bs-request-id} (the app takes a reply without either as a hijacked network), thumbnails
 * also {@code x-bs-client-ip}.
 * <p>
 * <b>Download URLs</b> (locatedownload {@code urls[].url}, file records' {@code dlink}):
 * {@code https://pcs.baidu.com/rest/2.0/pcs/file?method=download&fid&owner_uk&expires&sign
 * &filename}; the signature is good for 8 hours, so they work without the BDUSS cookie (a signed-in
 * user who may read the file needs none). {@code Range: bytes=a-b | a- | -n} answers 206 with
 * Content-Range; past the end 416.
 */
final class TransferEndpoints {

    static final int NOT_SIGNED_IN = 31041;
    static final int BAD_SIGN = 31044;
    static final int FILE_NOT_FOUND = 31066;
    static final int BLOCK_TOO_LARGE = 31208;
    static final int NO_SUCH_UPLOAD = 31299;
    static final int NOT_A_VIDEO = 31304;
    /** file/create: a block of block_list was never uploaded, or the sizes disagree. */
    static final int BLOCK_MISSING = 31363;

    private static final long LINK_HOURS = 8;
    private static final int SEGMENT_SECONDS = 10;
    private static final Pattern THUMB_SIZE = Pattern.compile("c(\\d+)_u(\\d+)");

    private TransferEndpoints() {
    }

    /** An endpoint of the pcs hosts: its ApiErrors become pcs-style error replies. */
    private abstract static class PcsEndpoint implements StubServer.Endpoint {
        public JsonElement handle(Call c) {
            requestIds(c);
            try {
                return pcs(c);
            } catch (ApiError e) {
                int code = e.errno == ApiError.EXPIRED ? NOT_SIGNED_IN
                        : e.errno == ApiError.NOT_FOUND ? FILE_NOT_FOUND : e.errno;
                int http = code == NOT_SIGNED_IN || code == BAD_SIGN ? 403
                        : code == FILE_NOT_FOUND || code == NO_SUCH_UPLOAD ? 404 : 400;
                return pcsError(c, http, code, e.getMessage());
            }
        }

        abstract JsonElement pcs(Call c);
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/file/precreate", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return precreate(c);
            }
        });
        r.put("enterprise/file/locateupload", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return locateUpload(c);
            }
        });
        r.put("rest/2.0/pcs/superfile2", new PcsEndpoint() {
            JsonElement pcs(Call c) {
                return uploadBlock(c);
            }
        });
        r.put("enterprise/file/locatedownload", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return locateDownload(c);
            }
        });
        r.put("rest/2.0/pcs/file?method=download", new PcsEndpoint() {
            JsonElement pcs(Call c) {
                return download(c);
            }
        });
        r.put("rest/2.0/pcs/file?method=segment", new PcsEndpoint() {
            JsonElement pcs(Call c) {
                return segment(c);
            }
        });
        r.put("enterprise/security/writedownload", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return writeDownload(c);
            }
        });
        r.put("enterprise/speedup/query", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return speedupQuery(c);
            }
        });
        r.put("enterprise/speedup/consume", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return speedupConsume(c);
            }
        });
        r.put("enterprise/file/streaming", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return streaming(c);
            }
        });
        r.put("rest/2.0/pcs/thumbnail", new PcsEndpoint() {
            JsonElement pcs(Call c) {
                return thumbnail(c);
            }
        });
        r.put("res/static/thirdparty/connect.jpg", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                c.replyBytes(200, "image/jpeg", Images.connectJpeg());
                return null;
            }
        });
    }

    // ---- helpers ----

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signed download URL of the file on {@code host}. */
    static String downloadUrl(State s, Drive.Node n, String host) {
        long expires = State.nowSeconds() + LINK_HOURS * 3600;
        return "https://" + host + "/rest/2.0/pcs/file?method=download&fid=" + n.fsId + "&owner_uk=" + n.ownerUk
                + "&expires=" + expires + "&sign=" + s.drive.sign(n.fsId, expires) + "&filename=" + encode(n.name());
    }

    /** A thumbnail URL; {@code size} (cW_uH) comes last but for quality, as ImagePreviewBean rewrites from it. */
    static String thumbnailUrl(Drive.Node n, String cid, String size) {
        return "https://pcs.baidu.com/rest/2.0/pcs/thumbnail?method=generate&fid=" + n.fsId + "&owner_uk=" + n.ownerUk
                + "&path=" + encode(n.path) + "&cid=" + cid + "&size=" + size + "&quality=100";
    }

    private static void requestIds(Call c) {
        String id = String.valueOf(c.state.nextRequestId());
        c.setHeader("x-pcs-request-id", id);
        c.setHeader("x-bs-request-id", id);
    }

    /** An error of the pcs hosts: HTTP status plus {error_code, error_msg, request_id}. */
    static JsonElement pcsError(Call c, int http, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", message);
        o.addProperty("request_id", c.state.nextRequestId());
        c.replyBytes(http, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /** An error of enterprise/file/streaming: HTTP status plus {errno, error_code, error_msg}. */
    private static JsonElement streamingError(Call c, int http, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", code);
        o.addProperty("error_code", code);
        o.addProperty("error_msg", message);
        o.addProperty("request_id", c.state.nextRequestId());
        c.replyBytes(http, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /**
     * The file a pcs URL names: {@code fid} with a good {@code sign}/{@code expires}, or one the
     * signed-in user may read ({@code fid}, or {@code path} + {@code owner_uk}).
     */
    private static Drive.Node linkedFile(Call c) {
        Drive d = c.state.drive;
        Drive.Node n;
        String fid = c.param("fid");
        if (fid != null) {
            n = d.byId(c.longParam("fid", 0));
            if (n == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such file " + fid);
            }
            String sign = c.param("sign");
            if (sign != null) {
                if (!d.checkSign(n.fsId, c.longParam("expires", 0), sign)) {
                    throw new ApiError(BAD_SIGN, "bad or expired signature");
                }
                return n;
            }
        } else {
            State.User me = c.requireUser();
            n = d.node(c.longParam("owner_uk", me.uk), Drive.normalize(c.requireParam("path")));
            if (n == null) {
                throw new ApiError(ApiError.NOT_FOUND, "no such file " + c.param("path"));
            }
        }
        State.User me = c.requireUser();
        if (d.permission(me, n.ownerUk, n.path) == 0) {
            throw new ApiError(ApiError.NOT_FOUND, "no such file " + n.path);
        }
        return n;
    }

    /**
     * Sends {@code length} bytes of the file from {@code offset}, honouring a Range header (206,
     * Content-Range; 416 when it starts past the end).
     */
    private static JsonElement serveBytes(Call c, Drive.Node n, long offset, long length, String type) {
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = c.header("Range");
        if (range != null && range.trim().startsWith("bytes=") && !range.contains(",")) {
            String spec = range.trim().substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, length - Long.parseLong(spec.substring(1).trim()));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    if (dash < spec.length() - 1) {
                        end = Math.min(length - 1, Long.parseLong(spec.substring(dash + 1).trim()));
                    }
                }
                if (start >= length || start > end) {
                    c.setHeader("Content-Range", "bytes */" + length);
                    c.replyBytes(416, type, new byte[0]);
                    return null;
                }
                status = 206;
                c.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
        }
        c.setHeader("Accept-Ranges", "bytes");
        c.setHeader("ETag", "\"" + n.md5 + "\"");
        byte[] bytes = c.state.drive.read(n, offset + start, end - start + 1);
        if ("HEAD".equals(c.method)) {
            c.setHeader("Content-Length", String.valueOf(bytes.length));
        }
        c.replyBytes(status, type, bytes);
        return null;
    }

    static String contentType(Drive.Node n) {
        String name = n.name().toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".txt") || name.endsWith(".md") || name.endsWith(".csv") || name.endsWith(".log")) {
            return "text/plain;charset=UTF-8";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    // ---- upload ----

    /**
     * {@code path}, {@code owner_uk}, {@code block_list}, {@code size}, {@code uploadid} (on a
     * resumed upload), local times, {@code rtype}... (content-md5, slice-md5, contentCrc32, msec,
     * upload_cnt are taken and not checked). Checks the name (-7), the permission on the folder
     * (2), the space (-10 / 2231). Reply: see the class comment. A path that already holds the same
     * content also answers return_type 2, with that file; one with other content makes the upload
     * go to "name(n).ext" (in {@code path}).
     */
    static JsonObject precreate(Call c) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        String path = FileEndpoints.pathParam(c, "path");
        if ("/".equals(path) || !Drive.validName(Drive.nameOf(path))) {
            throw new ApiError(ApiError.BAD_NAME, "bad name: " + path);
        }
        State.User owner = FileEndpoints.owner(c, me, c.longParam("owner_uk", 0));
        FileEndpoints.requirePermission(c, me, owner.uk, Drive.parentOf(path), 2);
        List<String> blocks = FileEndpoints.blockList(c);
        long size = c.longParam("size", -1);
        List<Integer> missing = new ArrayList<Integer>();
        for (int i = 0; i < blocks.size(); i++) {
            if (!d.hasBlock(blocks.get(i))) {
                missing.add(i);
            }
        }
        byte[] content = missing.isEmpty() ? d.join(blocks) : null;
        if (content != null && (size < 0 || content.length == size)) {
            String md5 = Drive.md5Hex(content);
            Drive.Node n = d.node(owner.uk, path);
            if (n == null || n.dir || !md5.equals(n.md5)) {
                String target = FileEndpoints.freePathFor(c, owner.uk, path, md5);
                d.checkSpace(owner.uk, content.length);
                n = d.addFile(owner.uk, target, blocks, content.length, md5, c.longParam("local_ctime", 0),
                        c.longParam("local_mtime", 0), me.uk, false);
            }
            JsonObject info = new JsonObject();
            info.addProperty("fs_id", n.fsId);
            info.addProperty("md5", n.md5);
            info.addProperty("path", n.path);
            info.addProperty("ctime", n.ctime);
            info.addProperty("mtime", n.mtime);
            info.addProperty("isdir", 0);
            info.addProperty("owner_uk", n.ownerUk);
            info.addProperty("size", n.size);
            JsonObject o = c.ok();
            o.addProperty("return_type", 2);
            o.addProperty("path", n.path);
            o.add("block_list", new JsonArray());
            o.add("info", info);
            return o;
        }
        d.checkSpace(owner.uk, size);
        Drive.Upload upload = d.uploads.get(c.param("uploadid", ""));
        if (upload == null || upload.ownerUk != owner.uk || upload.userUk != me.uk) {
            upload = new Drive.Upload();
            upload.uploadId = "N1-" + d.token(12);
            upload.sign = d.token(8);
            upload.userUk = me.uk;
            upload.ownerUk = owner.uk;
            d.uploads.put(upload.uploadId, upload);
        }
        upload.path = path;
        upload.blocks = blocks;
        upload.size = size;
        JsonArray toSend = new JsonArray();
        for (Integer i : missing) {
            toSend.add(i);
        }
        JsonObject o = c.ok();
        o.addProperty("return_type", 1);
        o.addProperty("path", path);
        o.addProperty("uploadid", upload.uploadId);
        o.addProperty("upload_sign", upload.sign);
        o.add("block_list", toSend);
        return o;
    }

    /**
     * Where blocks go: {@code info} {host, server (hosts, no scheme), server_time, client_ip,
     * expire (s)}. Both hosts are this server.
     */
    static JsonObject locateUpload(Call c) {
        FileEndpoints.me(c);
        JsonObject info = new JsonObject();
        info.addProperty("host", "c.pcs.baidu.com");
        JsonArray servers = new JsonArray();
        servers.add("c.pcs.baidu.com");
        servers.add("pcs.baidu.com");
        info.add("server", servers);
        info.addProperty("server_time", State.nowSeconds());
        info.addProperty("client_ip", clientIp(c));
        info.addProperty("expire", 60);
        JsonObject o = c.ok();
        o.add("info", info);
        return o;
    }

    /** One block of an upload (method=upload, uploadid from precreate); stored by its md5. */
    static JsonElement uploadBlock(Call c) {
        if (!"upload".equals(c.param("method"))) {
            throw new ApiError(ApiError.PARAM, "method must be upload");
        }
        State.User me = c.requireUser();
        Drive.Upload upload = c.state.drive.uploads.get(c.param("uploadid", ""));
        if (upload == null || upload.userUk != me.uk) {
            throw new ApiError(NO_SUCH_UPLOAD, "no such upload " + c.param("uploadid"));
        }
        byte[] bytes = blockBytes(c);
        if (bytes.length > Drive.BLOCK_SIZE) {
            throw new ApiError(BLOCK_TOO_LARGE, "a block is at most 4 MiB");
        }
        String md5 = c.state.drive.storeBlock(bytes);
        JsonObject o = new JsonObject();
        o.addProperty("md5", md5);
        o.addProperty("partseq", c.param("partseq", "0"));
        o.addProperty("uploadid", upload.uploadId);
        o.addProperty("request_id", c.state.nextRequestId());
        return o;
    }

    /** The block in the body: raw, or the file part of multipart/form-data. */
    static byte[] blockBytes(Call c) {
        byte[] body = c.body();
        String type = c.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            return body;
        }
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String boundary = type.substring(b + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] named = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length;
            if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1)
                    .toLowerCase();
            // The part's bytes end before the CRLF that precedes the next delimiter.
            int partEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] part = new byte[partEnd - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, part, 0, part.length);
            if (headers.contains("filename=")) {
                return part;
            }
            if (headers.contains("name=\"file\"")) {
                named = part;
            }
            at = next;
        }
        return named != null ? named : body;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- download ----

    /**
     * Download URLs of {@code path} of {@code owner_uk} (the other parameters the app sends, ver,
     * dtype, es, esl, check_blue, err_ver and the speed-up timestamp/token/ent_expire, are taken
     * as they come): {@code urls} [{url}] on pcs.baidu.com and c.pcs.baidu.com, {@code server_time},
     * {@code speedup} (1 while a speed-up token sent along is in force). Not found, a folder or not
     * visible: errno 31066.
     */
    static JsonObject locateDownload(Call c) {
        State.User me = FileEndpoints.me(c);
        Drive d = c.state.drive;
        String path = FileEndpoints.pathParam(c, "path");
        long ownerUk = c.longParam("owner_uk", 0);
        Drive.Node n = d.node(ownerUk > 0 ? ownerUk : me.uk, path);
        if (n == null || n.dir || d.permission(me, n.ownerUk, n.path) == 0) {
            throw new ApiError(FILE_NOT_FOUND, "no such file " + path);
        }
        JsonArray urls = new JsonArray();
        for (String host : new String[] {"pcs.baidu.com", "c.pcs.baidu.com"}) {
            JsonObject u = new JsonObject();
            u.addProperty("url", downloadUrl(c.state, n, host));
            urls.add(u);
        }
        Long until = d.speedupTokens.get(c.param("token", ""));
        JsonObject o = c.ok();
        o.add("urls", urls);
        o.addProperty("server_time", State.nowSeconds());
        o.addProperty("speedup", until != null && until >= State.nowSeconds() ? 1 : 0);
        return o;
    }

    /** The file's bytes (see the class comment), Content-Type from its name. */
    static JsonElement download(Call c) {
        Drive.Node n = linkedFile(c);
        if (n.dir) {
            throw new ApiError(ApiError.NOT_FOUND, "a folder: " + n.path);
        }
        c.setHeader("Content-Disposition", "attachment; filename=\"" + n.name().replace("\"", "") + "\"");
        return serveBytes(c, n, 0, n.size, contentType(n));
    }

    /** A streaming segment: the file's bytes {@code range=a-b} (from the playlist), video/MP2T. */
    static JsonElement segment(Call c) {
        Drive.Node n = linkedFile(c);
        String range = c.requireParam("range");
        int dash = range.indexOf('-');
        long a;
        long b;
        try {
            a = Long.parseLong(range.substring(0, dash));
            b = Long.parseLong(range.substring(dash + 1));
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.PARAM, "bad range " + range);
        }
        if (a < 0 || b < a || b >= n.size) {
            throw new ApiError(ApiError.PARAM, "range outside the file: " + range);
        }
        return serveBytes(c, n, a, b - a + 1, "video/MP2T");
    }

    /** Records downloads: {@code arr_fsid} a JSON array of fs_ids (else errno 2), kept in order; errno only. */
    static JsonObject writeDownload(Call c) {
        FileEndpoints.me(c);
        JsonElement fids = c.jsonParam("arr_fsid");
        if (fids == null || !fids.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "arr_fsid must be a JSON array");
        }
        for (JsonElement fid : fids.getAsJsonArray()) {
            c.state.drive.downloadsReported.add(fid.getAsLong());
        }
        return c.ok();
    }

    // ---- speed-up trial ----

    private static boolean speedupAllowed(Call c, State.User me) {
        State.Company company = c.state.companyOf(me);
        if (company.product != null && company.product.speedup == 1) {
            return false;
        }
        Long started = c.state.drive.speedupStarted.get(me.uk);
        return started == null || started + c.state.drive.speedup.cooldown_hours * 3600 <= State.nowSeconds();
    }

    private static JsonObject buttonTexts(String intro, String button, String notGood) {
        JsonObject o = new JsonObject();
        o.addProperty("intro_down", intro);
        o.addProperty("button_msg_down", button);
        o.addProperty("intro_down_not_good", notGood);
        return o;
    }

    /**
     * May the caller start a speed-up trial: {@code speedup} true when the company's plan has no
     * speed-up and the caller started none in the last cooldown_hours (data file "speedup");
     * {@code duration} the trial's seconds; {@code button_info} {before_incr, incring, after_incr}
     * each {intro_down, button_msg_down, intro_down_not_good}; in the running intro the app puts
     * the time left (mm:ss) in place of "X".
     */
    static JsonObject speedupQuery(Call c) {
        State.User me = FileEndpoints.me(c);
        long seconds = c.state.drive.speedup.trial_seconds;
        JsonObject buttons = new JsonObject();
        buttons.add("before_incr", buttonTexts("Try faster downloads for " + (seconds / 60) + " minutes.",
                "Speed up", "Downloads are slow right now."));
        buttons.add("incring", buttonTexts("Downloads are sped up: X left.", "Speeding up",
                "The network is slow; the speed-up helps less."));
        buttons.add("after_incr", buttonTexts("The speed-up trial has ended.", "Get a plan with speed-up",
                "The trial did not help much on this network."));
        JsonObject o = c.ok();
        o.addProperty("speedup", speedupAllowed(c, me));
        o.addProperty("duration", seconds);
        o.add("button_info", buttons);
        return o;
    }

    /**
     * Starts the caller's trial: {@code timestamp} (s), {@code token}, {@code ent_expire} (the
     * seconds it lasts); locatedownload then answers speedup 1 with that token until it ends. Not
     * allowed (see speedup/query): errno 2.
     */
    static JsonObject speedupConsume(Call c) {
        State.User me = FileEndpoints.me(c);
        if (!speedupAllowed(c, me)) {
            throw new ApiError(ApiError.PARAM, "no speed-up trial available");
        }
        Drive d = c.state.drive;
        long now = State.nowSeconds();
        String token = d.token(16);
        d.speedupStarted.put(me.uk, now);
        d.speedupTokens.put(token, now + d.speedup.trial_seconds);
        JsonObject o = c.ok();
        o.addProperty("timestamp", now);
        o.addProperty("token", token);
        o.addProperty("ent_expire", (int) d.speedup.trial_seconds);
        return o;
    }

    // ---- streaming ----

    /**
     * A video's playlist: {@code path}, {@code owner_uk} (or {@code owneSr_uk}, as
     * ServerUrls.getStreamingTemplateUrl writes it; absent: the caller), {@code type} (any
     * M3U8_* type; the segments are the file's own bytes). Reply {@code #EXTM3U},
     * {@code #EXT-X-TARGETDURATION:10}, {@code #EXT-X-CYBERTRANDURATION:<seconds>}, then per 10 s
     * {@code #EXTINF:<s>,} and a signed segment URL ending {@code &len=<bytes>&range=<a>-<b>},
     * then {@code #EXT-X-ENDLIST}. Errors: HTTP 403 errno -6 not signed in, 404 errno 31066 not
     * found, 400 errno 31304 not a video (JSON {errno, error_code, error_msg}).
     */
    static JsonElement streaming(Call c) {
        requestIds(c);
        State.User me = c.user();
        if (me == null) {
            return streamingError(c, 403, ApiError.EXPIRED, "not signed in");
        }
        Drive d = c.state.drive;
        String path = c.param("path");
        long ownerUk = c.longParam("owner_uk", c.longParam("owneSr_uk", me.uk));
        Drive.Node n = path == null ? null : d.node(ownerUk, Drive.normalize(path));
        if (n == null || d.permission(me, n.ownerUk, n.path) == 0) {
            return streamingError(c, 404, FILE_NOT_FOUND, "no such file " + path);
        }
        if (n.dir || n.category() != 1 || n.size == 0) {
            return streamingError(c, 400, NOT_A_VIDEO, "not a video: " + n.path);
        }
        long duration = Math.max(1, n.duration);
        int count = (int) Math.min(n.size, (duration + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
        long expires = State.nowSeconds() + LINK_HOURS * 3600;
        String base = "https://pcs.baidu.com/rest/2.0/pcs/file?method=segment&fid=" + n.fsId + "&owner_uk="
                + n.ownerUk + "&expires=" + expires + "&sign=" + d.sign(n.fsId, expires);
        StringBuilder m3u8 = new StringBuilder();
        m3u8.append("#EXTM3U\n");
        m3u8.append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        m3u8.append("#EXT-X-CYBERTRANDURATION:").append(duration).append('\n');
        for (int i = 0; i < count; i++) {
            long a = n.size * i / count;
            long b = n.size * (i + 1) / count - 1;
            long seconds = i < count - 1 ? SEGMENT_SECONDS : duration - (long) SEGMENT_SECONDS * (count - 1);
            m3u8.append("#EXTINF:").append(Math.max(1, seconds)).append(",\n");
            m3u8.append(base).append("&seg=").append(i).append("&len=").append(b - a + 1)
                    .append("&range=").append(a).append('-').append(b).append('\n');
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        c.replyBytes(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    // ---- thumbnails ----

    private static String clientIp(Call c) {
        return c.exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /**
     * A thumbnail (method=generate) of an image (scaled to fit, PNG) or a video (a plain frame,
     * PNG): the file by {@code fid}, or {@code path} (a path, or an fs_id as ThumbnailUrlBuilder
     * sends) with {@code owner_uk} or looked up in the caller's tree, then in the shared folders
     * the caller is a member of; {@code size} cW_uH (default c96_u96). Needs the BDUSS cookie.
     */
    static JsonElement thumbnail(Call c) {
        c.setHeader("x-bs-client-ip", clientIp(c));
        State.User me = c.requireUser();
        Drive d = c.state.drive;
        Drive.Node n = null;
        if (c.param("fid") != null) {
            n = d.byId(c.longParam("fid", 0));
        } else {
            String path = c.requireParam("path");
            if (path.matches("\\d+")) {
                n = d.byId(Long.parseLong(path));
            }
            if (n == null) {
                long ownerUk = c.longParam("owner_uk", me.uk);
                n = d.node(ownerUk, Drive.normalize(path));
                if (n == null) {
                    for (Drive.Node root : d.sharedWith(me)) {
                        Drive.Node x = d.node(root.ownerUk, Drive.normalize(path));
                        if (x != null && Drive.isWithin(x.path, root.path)) {
                            n = x;
                            break;
                        }
                    }
                }
            }
        }
        if (n == null || n.dir || d.permission(me, n.ownerUk, n.path) == 0
                || (n.category() != 1 && n.category() != 3)) {
            throw new ApiError(ApiError.NOT_FOUND, "no thumbnail");
        }
        int w = 96;
        int h = 96;
        String size = c.param("size", "");
        Matcher m = THUMB_SIZE.matcher(size);
        if (m.matches()) {
            w = Math.max(16, Math.min(1600, Integer.parseInt(m.group(1))));
            h = Math.max(16, Math.min(1600, Integer.parseInt(m.group(2))));
        }
        if (n.category() == 1) {
            c.replyBytes(200, "image/png", Images.videoFrame(w, h));
            return null;
        }
        byte[] image = d.content(n);
        byte[] thumb = Images.thumbnail(image, w, h);
        if (thumb == null) {
            c.replyBytes(200, contentType(n), image);
        } else {
            c.replyBytes(200, "image/png", thumb);
        }
        return null;
    }
}
