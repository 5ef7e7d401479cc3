package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stub server endpoints of the device service (notes/core.md §6; client in device/api): a device
 * registers ({@code rest/2.0/dss/device?method=register}), is bound to the signed-in account
 * ({@code method=bind}) and then reports its push channel ({@code rest/2.0/dss/channel?method=report}).
 * <p>
 * These answer {@code error_code} (0 = ok), {@code error_msg} and {@code request_id}, not
 * {@code errno}, as the app's DeviceResponse parsers read them. Codes: 2 a parameter is missing or
 * bad; 110 not signed in, or {@code bdstoken} is not the MD5 of the caller's BDUSS; 31301 no such
 * device, or the token does not match; 31302 the device is bound to another account.
 * <p>
 * <b>Register</b> ({@code type} 0..4): the fields the type sends name the device ({@code device_type}
 * and {@code device_addr} for 0 and 4, {@code register_code} for 1 and 2, {@code device_addr} and
 * {@code register_code} for 3). The same fields register the same device again and get its id and
 * token back; new fields make a new device with a random token and a six-digit register code.
 * <b>Bind</b> ({@code device_id}, {@code device_token}, optional {@code desc}, {@code appid},
 * {@code bdstoken}) binds the device to the caller, taking it from an earlier account.
 * <b>Report</b> ({@code device_id}, {@code device_token}, {@code channel_id}, {@code bind_uid},
 * {@code device_version}, {@code appid}, {@code bdstoken}) keeps the push channel of a device bound
 * to the caller. Devices live while the server runs ({@link StubServer#reset} forgets them).
 */
final class DeviceEndpoints {

    /** One registered device. */
    static class Device {
        String deviceId;
        String deviceToken;
        String registerCode;
        int type;
        String key;
        String deviceType;
        String deviceAddr;
        /** The account it is bound to, 0 when unbound. */
        long boundUk;
        String desc;
        String appId;
        String channelId;
        String bindUid;
        String deviceVersion;
        int reports;
    }

    private static final Map<State, List<Device>> DEVICES = new WeakHashMap<State, List<Device>>();

    private DeviceEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("rest/2.0/dss/device?method=register", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return registerDevice(c);
            }
        });
        r.put("rest/2.0/dss/device?method=bind", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return bind(c);
            }
        });
        r.put("rest/2.0/dss/channel?method=report", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return report(c);
            }
        });
    }

    static JsonObject registerDevice(Call c) {
        int type = c.intParam("type", -1);
        String deviceType = c.param("device_type");
        String deviceAddr = c.param("device_addr");
        String registerCode = c.param("register_code");
        String key;
        switch (type) {
            case 0:
            case 4:
                if (empty(deviceType) || empty(deviceAddr)) {
                    return error(c, 2, "device_type and device_addr are required");
                }
                key = type + "|" + deviceType + "|" + deviceAddr;
                break;
            case 1:
            case 2:
                if (empty(registerCode)) {
                    return error(c, 2, "register_code is required");
                }
                key = type + "|" + registerCode;
                break;
            case 3:
                if (empty(deviceAddr) || empty(registerCode)) {
                    return error(c, 2, "device_addr and register_code are required");
                }
                key = type + "|" + deviceAddr + "|" + registerCode;
                break;
            default:
                return error(c, 2, "type must be 0 to 4");
        }
        List<Device> devices = devices(c.state);
        Device device = null;
        for (Device d : devices) {
            if (d.key.equals(key)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device();
            device.deviceId = String.valueOf(7000000000L + devices.size() + 1);
            device.deviceToken = c.state.randomHex(16);
            device.registerCode = empty(registerCode)
                    ? String.format("%06d", Long.parseLong(c.state.randomHex(4), 16) % 1000000) : registerCode;
            device.type = type;
            device.key = key;
            device.deviceType = deviceType;
            device.deviceAddr = deviceAddr;
            devices.add(device);
        }
        JsonObject o = ok(c);
        o.addProperty("device_id", device.deviceId);
        o.addProperty("device_token", device.deviceToken);
        o.addProperty("register_code", device.registerCode);
        return o;
    }

    static JsonObject bind(Call c) {
        State.User user = c.user();
        if (user == null || !bdstokenMatches(c)) {
            return error(c, 110, "not signed in");
        }
        Device device = device(c);
        if (device == null) {
            return error(c, 31301, "no such device or wrong token");
        }
        device.boundUk = user.uk;
        device.desc = c.param("desc");
        device.appId = c.param("appid");
        return ok(c);
    }

    static JsonObject report(Call c) {
        State.User user = c.user();
        if (user == null || !bdstokenMatches(c)) {
            return error(c, 110, "not signed in");
        }
        Device device = device(c);
        if (device == null) {
            return error(c, 31301, "no such device or wrong token");
        }
        if (device.boundUk != user.uk) {
            return error(c, 31302, "the device is bound to another account");
        }
        if (empty(c.param("channel_id")) || empty(c.param("bind_uid"))) {
            return error(c, 2, "channel_id and bind_uid are required");
        }
        device.channelId = c.param("channel_id");
        device.bindUid = c.param("bind_uid");
        device.deviceVersion = c.param("device_version");
        device.appId = c.param("appid", device.appId);
        device.reports++;
        return ok(c);
    }

    /** The devices as JSON text (for tests; their class loader cannot share these classes). */
    public static String describe() {
        State s = StubServer.state();
        synchronized (s) {
            JsonArray list = new JsonArray();
            for (Device d : devices(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("device_id", d.deviceId);
                o.addProperty("device_token", d.deviceToken);
                o.addProperty("type", d.type);
                o.addProperty("device_type", d.deviceType);
                o.addProperty("device_addr", d.deviceAddr);
                State.User u = s.userByUk(d.boundUk);
                o.addProperty("bound_to", u == null ? null : u.name);
                o.addProperty("desc", d.desc);
                o.addProperty("appid", d.appId);
                o.addProperty("channel_id", d.channelId);
                o.addProperty("bind_uid", d.bindUid);
                o.addProperty("device_version", d.deviceVersion);
                o.addProperty("reports", d.reports);
                list.add(o);
            }
            return list.toString();
        }
    }

    // ---- helpers ----

    private static List<Device> devices(State s) {
        synchronized (DEVICES) {
            List<Device> list = DEVICES.get(s);
            if (list == null) {
                list = new ArrayList<Device>();
                DEVICES.put(s, list);
            }
            return list;
        }
    }

    /** The device the request names with a matching token, or null. */
    private static Device device(Call c) {
        String id = c.param("device_id");
        String token = c.param("device_token");
        for (Device d : devices(c.state)) {
            if (d.deviceId.equals(id) && d.deviceToken.equals(token)) {
                return d;
            }
        }
        return null;
    }

    /** An absent bdstoken passes; a present one must be the MD5 (hex) of the caller's BDUSS. */
    private static boolean bdstokenMatches(Call c) {
        String bdstoken = c.param("bdstoken");
        return empty(bdstoken) || bdstoken.equalsIgnoreCase(md5Hex(c.bduss()));
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject ok(Call c) {
        return error(c, 0, null);
    }

    private static JsonObject error(Call c, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("request_id", c.state.nextRequestId());
        o.addProperty("error_code", code);
        o.addProperty("error_msg", message);
        return o;
    }
}
