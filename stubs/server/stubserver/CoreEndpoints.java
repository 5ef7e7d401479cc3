package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Stub server endpoints for sign-in and the app's core calls: the sign-in stand-in
 * ({@code stub/login}, {@code stub/logout}), the activation report that hands out the session key
 * ({@code enterprise/report/user}) and the server config ({@code api/getconfig}).
 */
final class CoreEndpoints {

    private CoreEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("stub/login", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return login(c);
            }
        });
        r.put("stub/logout", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return logout(c);
            }
        });
        r.put("enterprise/report/user", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return reportUser(c);
            }
        });
        r.put("api/getconfig", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getConfig(c);
            }
        });
    }

    /** Sign-in check: username + password give a new BDUSS, the uid and the display name. */
    static JsonObject login(Call c) {
        String name = c.param("username");
        String password = c.param("password");
        if (name == null || name.isEmpty() || password == null) {
            throw new ApiError(2, "username and password are required");
        }
        State.User user = c.state.userByName(name.trim());
        if (user == null) {
            throw new ApiError(3, "no such user");
        }
        if (!user.password.equals(password)) {
            throw new ApiError(4, "wrong password");
        }
        JsonObject o = c.ok();
        o.addProperty("bduss", c.state.issueBduss(user));
        o.addProperty("uid", user.uid);
        o.addProperty("displayname", user.name);
        o.addProperty("uk", user.uk);
        return o;
    }

    /** Drops the request's BDUSS; later calls with it answer -6. */
    static JsonObject logout(Call c) {
        String bduss = c.bduss();
        if (bduss != null) {
            c.state.sessions.remove(bduss);
        }
        return c.ok();
    }

    /**
     * Activation report (params {@code timestamp}, {@code action}). Answers {@code uinfo}: the
     * user's session key, RC4-encrypted with the user's sign-in uid as the key and Base64-encoded
     * (no padding), which is what kernel/net/UrlBuilder decodes (Base642.decode, then
     * Rc4Cipher.rc4Process(bytes, uid)). The session key is random, made once per user.
     */
    static JsonObject reportUser(Call c) {
        State.User user = c.requireUser();
        c.requireParam("action");
        String key = c.state.sessionKey(user);
        byte[] sealed = rc4(key.getBytes(StandardCharsets.UTF_8), user.uid);
        JsonObject o = c.ok();
        o.addProperty("uinfo", Base64.getEncoder().withoutPadding().encodeToString(sealed));
        return o;
    }

    /**
     * Config fetch: {@code type=fetch}, {@code keys} = {"name": versionHeld, ...}. Lists each
     * named config whose version is above the one held, as {conf_key, value (a string), version}.
     */
    static JsonObject getConfig(Call c) {
        if (!"fetch".equals(c.param("type"))) {
            throw new ApiError(ApiError.PARAM, "type must be fetch");
        }
        JsonElement keys = c.jsonParam("keys");
        if (keys == null || !keys.isJsonObject()) {
            throw new ApiError(ApiError.PARAM, "keys must be a JSON object");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : keys.getAsJsonObject().entrySet()) {
            int held = 0;
            try {
                held = e.getValue().getAsInt();
            } catch (RuntimeException ignored) {
                // not a number: send the config
            }
            for (State.Config config : c.state.configs) {
                if (config.conf_key.equalsIgnoreCase(e.getKey()) && config.version > held) {
                    JsonObject item = new JsonObject();
                    item.addProperty("conf_key", config.conf_key);
                    item.addProperty("value", State.configText(config));
                    item.addProperty("version", config.version);
                    list.add(item);
                }
            }
        }
        JsonObject o = c.ok();
        o.add("list", list);
        return o;
    }

    /** RC4 with the key's characters as key bytes, as kernel/encode/Rc4Cipher.rc4Process does. */
    static byte[] rc4(byte[] data, String key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (((byte) key.charAt(i % key.length())) & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
