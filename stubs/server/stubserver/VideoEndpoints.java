package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stub server endpoints of the video player plugin (notes/preview.md §6; preview/video/plugin:
 * VideoPluginApi, VideoPluginInstaller), from the data file's {@code video_plugin}
 * ({@code sover}, {@code libraries}: file name to text content).
 * <p>
 * {@code GET api/videosdk/update?cputype&cpuinfo&sdkver=enterprise_<version>&sover} (signed in)
 * answers {@code {errno, request_id, url, md5, sover:"<n>"}}: where the plugin zip is, its MD5
 * (lowercase hex) and its version. {@code GET api/videosdk/package} is that zip: the libraries at
 * its root (the installer copies {@code libcyberplayer.so} and {@code libcyberplayer-core.so}
 * out of it). They are placeholders, not loaded: the engine is the stand-in in stubs/sdk. The zip
 * is the same bytes on every call, so its MD5 holds; it is sent at {@code bytes_per_second}, so
 * its download runs for a while, as a real plugin's does.
 */
final class VideoEndpoints {

    static final String PACKAGE_PATH = "api/videosdk/package";

    /** The plugin of one loaded State: its version and zip. */
    private static final class Plugin {
        int soVersion;
        byte[] zip;
        String md5;
        /** The pace the zip is sent at (0: at once). */
        long bytesPerSecond;
    }

    private static final Map<State, Plugin> PLUGINS = new WeakHashMap<State, Plugin>();

    private VideoEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("api/videosdk/update", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return update(c);
            }
        });
        r.put(PACKAGE_PATH, new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                Plugin p = plugin(c.state);
                c.replyBytes(200, "application/zip", p.zip);
                c.replyPace = p.bytesPerSecond;
                return null;
            }
        });
    }

    /** Where the plugin is, for a client of this SDK family. */
    static JsonObject update(Call c) {
        c.requireUser();
        String sdkVersion = c.requireParam("sdkver");
        if (!sdkVersion.startsWith("enterprise_") || sdkVersion.length() == "enterprise_".length()) {
            throw new ApiError(ApiError.PARAM, "unknown sdkver " + sdkVersion);
        }
        if (c.param("cputype") == null && c.param("cpuinfo") == null) {
            throw new ApiError(ApiError.PARAM, "cputype or cpuinfo needed");
        }
        Plugin p = plugin(c.state);
        JsonObject o = c.ok();
        o.addProperty("url", "https://" + c.host + "/" + PACKAGE_PATH + "?sover=" + p.soVersion);
        o.addProperty("md5", p.md5);
        o.addProperty("sover", String.valueOf(p.soVersion));
        return o;
    }

    private static synchronized Plugin plugin(State s) {
        Plugin p = PLUGINS.get(s);
        if (p == null) {
            p = load(s);
            PLUGINS.put(s, p);
        }
        return p;
    }

    /** Reads {@code video_plugin} and builds its zip with fixed entry times. */
    private static Plugin load(State s) {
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
        JsonObject seed = data.has("video_plugin") ? data.getAsJsonObject("video_plugin") : new JsonObject();
        Plugin p = new Plugin();
        p.soVersion = seed.has("sover") ? seed.get("sover").getAsInt() : 1;
        p.bytesPerSecond = seed.has("bytes_per_second") ? seed.get("bytes_per_second").getAsLong() : 0;
        Map<String, String> libraries = new TreeMap<String, String>();
        if (seed.has("libraries")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("libraries").entrySet()) {
                libraries.put(e.getKey(), e.getValue().getAsString());
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
            for (Map.Entry<String, String> e : libraries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            p.zip = out.toByteArray();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(p.zip)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            p.md5 = hex.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }
}
