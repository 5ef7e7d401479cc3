package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Stub server endpoints of the app update (notes/core.md §6; client in versionupdate/io): the
 * latest version ({@code api/version/getlatestversion}: errno, version, version_code, title,
 * detail, force_update, url) and its package ({@value #APK_PATH}{@code ?apk_version=...}), from the
 * data file's {@code app_update} key (version, version_code, title, detail, force_update,
 * apk_size). The package is {@code apk_size} pseudo-random bytes, the same for one version each
 * run; it is no installable package. An {@code apk_version} other than the latest answers HTTP 404.
 * Without an {@code app_update} key the check answers errno 2.
 */
final class UpdateEndpoints {

    static final String APK_HOST = "update.pan.baidu.com";
    static final String APK_PATH = "enterprise/download/apk";

    /** The data file's app_update entry. */
    static class Latest {
        String version;
        int version_code;
        String title;
        String detail;
        int force_update;
        int apk_size;
    }

    private static final Map<State, Latest> LATEST = new WeakHashMap<State, Latest>();

    private UpdateEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("api/version/getlatestversion", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return latestVersion(c);
            }
        });
        r.put(APK_HOST + "/" + APK_PATH, new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return apk(c);
            }
        });
    }

    static JsonObject latestVersion(Call c) {
        Latest latest = latest(c.state);
        if (latest == null) {
            throw new ApiError(ApiError.PARAM, "no app_update in the data file");
        }
        JsonObject o = c.ok();
        o.addProperty("version", latest.version);
        o.addProperty("version_code", latest.version_code);
        o.addProperty("title", latest.title);
        o.addProperty("detail", latest.detail);
        o.addProperty("force_update", latest.force_update);
        o.addProperty("url", "https://" + APK_HOST + "/" + APK_PATH + "?apk_version=" + latest.version);
        return o;
    }

    static JsonObject apk(Call c) {
        Latest latest = latest(c.state);
        if (latest == null || !latest.version.equals(c.param("apk_version"))) {
            c.replyBytes(404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        c.replyBytes(200, "application/vnd.android.package-archive", apkBytes(latest));
        return null;
    }

    /** The package bytes of the latest version. */
    static byte[] apkBytes(Latest latest) {
        byte[] b = new byte[latest.apk_size];
        new Random(latest.version.hashCode()).nextBytes(b);
        return b;
    }

    /** The package bytes the server sends now, or null (for tests). */
    public static byte[] currentApk() {
        State s = StubServer.state();
        synchronized (s) {
            Latest latest = latest(s);
            return latest == null ? null : apkBytes(latest);
        }
    }

    private static Latest latest(State s) {
        synchronized (LATEST) {
            if (!LATEST.containsKey(s)) {
                LATEST.put(s, load(s));
            }
            return LATEST.get(s);
        }
    }

    private static Latest load(State s) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(s.dataFile), StandardCharsets.UTF_8);
            try {
                JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
                if (!data.has("app_update")) {
                    return null;
                }
                return new Gson().fromJson(data.get("app_update"), Latest.class);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
