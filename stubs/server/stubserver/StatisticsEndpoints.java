package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Stub server endpoint of the usage statistics upload ({@code POST http://update.pan.baidu.com/
 * enterprise/statistics}; client in statistics/StatisticsUploader). The body is multipart/form-data
 * whose part {@code userfile} (its filename names the statistics file) holds gzip of the RC4-sealed
 * records: lines {@code op=...@#other0=...@#count=N@#cid=...@#username=...@#bduss=...} ending in
 * CRLF. Query parameters clienttype, devuid, channel, version and cid come along.
 * <p>
 * <b>Key.</b> The app seals with kernel/encode/Rc4Cipher, whose key comes from the native library
 * (stubs/native/BDPrecreate_V1_1.c) called with flag 12306 and the seed and salt Rc4Cipher passes:
 * the FNV-1a 64-bit hash, as 16 hex digits, of "flag|seed|salt|day", day = epoch ms / 86400000. The
 * app keeps the key it made first, so this tries today's key and those of the days before (up to
 * {@value #DAYS_BACK}) until the text reads as records (every line starts with "op=").
 * <p>
 * Each record is kept with its fields, the file name, the query parameters and the user its bduss
 * names; {@link #records()} gives them back, and each is logged to stderr as it arrives. Answers errno 0; a body with no readable
 * {@code userfile} part answers errno 2.
 */
final class StatisticsEndpoints {

    static final int KEY_FLAG = 12306;
    static final String KEY_SEED = "RC4_KEY_SEED_PLACEHOLDER";
    static final String KEY_SALT = "RC4_KEY_SALT_PLACEHOLDER";
    static final int DAYS_BACK = 30;

    private static final long DAY_MS = 86400000L;

    private static final Map<State, List<JsonObject>> RECORDS = new WeakHashMap<State, List<JsonObject>>();

    private StatisticsEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("update.pan.baidu.com/enterprise/statistics", new StubServer.Endpoint() {
            public JsonElement handle(Call c) throws IOException {
                return upload(c);
            }
        });
    }

    static JsonObject upload(Call c) throws IOException {
        String type = c.header("Content-Type");
        String boundary = type == null ? null : attribute(type, "boundary");
        if (boundary == null) {
            throw new ApiError(ApiError.PARAM, "multipart/form-data with a boundary is required");
        }
        Part part = part(c.body(), boundary, "userfile");
        if (part == null) {
            throw new ApiError(ApiError.PARAM, "no userfile part");
        }
        String text;
        try {
            text = open(gunzip(part.content), System.currentTimeMillis());
        } catch (IOException e) {
            throw new ApiError(ApiError.PARAM, "userfile is not gzip: " + e.getMessage());
        }
        if (text == null) {
            throw new ApiError(ApiError.PARAM, "userfile cannot be read with the statistics key");
        }
        List<JsonObject> kept = records(c.state);
        for (String line : text.split("\r\n")) {
            if (line.isEmpty()) {
                continue;
            }
            JsonObject record = new JsonObject();
            record.addProperty("file", part.filename);
            JsonObject fields = new JsonObject();
            for (String field : line.split("@#")) {
                int eq = field.indexOf('=');
                fields.addProperty(eq < 0 ? field : field.substring(0, eq), eq < 0 ? "" : field.substring(eq + 1));
            }
            record.add("fields", fields);
            State.User user = fields.has("bduss") ? c.state.userByBduss(fields.get("bduss").getAsString()) : null;
            record.addProperty("user", user == null ? null : user.name);
            for (String name : new String[] {"clienttype", "devuid", "channel", "version", "cid"}) {
                record.addProperty("query_" + name, c.param(name));
            }
            record.addProperty("time", State.nowMillis());
            kept.add(record);
            System.err.println("Stub server: statistics record from " + (user == null ? "?" : user.name) + ": op="
                    + (fields.has("op") ? fields.get("op").getAsString() : "") + " count="
                    + (fields.has("count") ? fields.get("count").getAsString() : ""));
        }
        return c.ok();
    }

    /** The records kept so far, oldest first, as JSON text (for tests and the start). */
    public static String records() {
        State s = StubServer.state();
        synchronized (s) {
            JsonArray list = new JsonArray();
            for (JsonObject o : records(s)) {
                list.add(o);
            }
            return list.toString();
        }
    }

    private static List<JsonObject> records(State s) {
        synchronized (RECORDS) {
            List<JsonObject> list = RECORDS.get(s);
            if (list == null) {
                list = new ArrayList<JsonObject>();
                RECORDS.put(s, list);
            }
            return list;
        }
    }

    // ---- key and decoding ----

    /** The RC4 key of the day {@code day} (epoch ms / 86400000), as the native library makes it. */
    static String key(long day) {
        String text = KEY_FLAG + "|" + KEY_SEED + "|" + KEY_SALT + "|" + day;
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= (b & 0xff);
            hash *= 0x100000001b3L;
        }
        return String.format("%016x", hash);
    }

    /** The records' text, unsealed with the key of today or one of the days before, or null. */
    static String open(byte[] sealed, long nowMillis) {
        long today = nowMillis / DAY_MS;
        for (long day = today; day >= today - DAYS_BACK; day--) {
            String text = new String(CoreEndpoints.rc4(sealed, key(day)), StandardCharsets.ISO_8859_1);
            if (readsAsRecords(text)) {
                return text;
            }
        }
        return null;
    }

    private static boolean readsAsRecords(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (String line : text.split("\r\n")) {
            if (!line.isEmpty() && !line.startsWith("op=")) {
                return false;
            }
        }
        return true;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return Call.readAll(in);
        } finally {
            in.close();
        }
    }

    // ---- multipart ----

    private static class Part {
        String filename;
        byte[] content;
    }

    /** The value of {@code name=} in a header value such as a Content-Type, unquoted, or null. */
    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = p.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    /** The form part called {@code name}, or null. */
    private static Part part(byte[] body, String boundary, String name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] close = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headerStart = at + delimiter.length;
            int headerEnd = indexOf(body, blank, headerStart);
            if (headerEnd < 0) {
                return null;
            }
            int contentStart = headerEnd + blank.length;
            int contentEnd = indexOf(body, close, contentStart);
            if (contentEnd < 0) {
                return null;
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String headerText = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String disposition = headers.get("content-disposition");
            if (disposition != null && name.equals(attribute(disposition, "name"))) {
                Part part = new Part();
                part.filename = attribute(disposition, "filename");
                part.content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, part.content, 0, part.content.length);
                return part;
            }
            at = contentEnd + 2;
        }
        return null;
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
}
