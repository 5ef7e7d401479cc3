package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stub server: a stand-in for the cloud API the app calls, for tests and for the start command.
 * It is not the real service; it does the work of the calls the app makes from the state in
 * {@code stubs/server-data.json} (see {@link State}).
 * <p>
 * <b>Reaching it.</b> It listens on 127.0.0.1:443 (https) and 127.0.0.1:80 (http) with the same
 * endpoints on both. The app's fixed hosts are pointed here with
 * {@code -Djdk.net.hosts.file=stubs/hosts}, and its certificate is trusted with
 * {@code -Djavax.net.ssl.trustStore=stubs/stubserver.jks} (the same file is this server's key
 * store, password {@code changeit}). Paths are relative to the working directory; the system
 * properties {@code stubserver.keystore} and {@code stubserver.data} name the files when they are
 * not found there. {@code stubserver.httpPort} / {@code stubserver.httpsPort} change the ports
 * (-1 leaves one out); {@code stubserver.log=true} logs every request to stderr;
 * {@code stubserver.bytesPerSecond} slows request bodies and replies to that line speed.
 * <p>
 * <b>Use.</b> {@link #start()} starts it once per JVM (later calls do nothing);
 * {@link #main(String[])} runs it alone (as root, for the low ports). {@link #reset()} reloads the
 * data file and forgets sessions.
 * <p>
 * <b>Sign-in</b> (the stand-in for the sign-in service, used by the {@code com.baidu.sapi2}
 * stand-in): {@code POST /stub/login} with {@code username}, {@code password} answers
 * {@code {"errno":0,"bduss":"<64 hex>","uid":"<digits>","displayname":"<user name>","uk":<n>}}.
 * Wrong password: errno 4; unknown user: errno 3; missing parameter: errno 2. Each sign-in issues
 * a new BDUSS (hex, so only unreserved URL characters). {@code POST /stub/logout} drops the
 * request's BDUSS.
 * <p>
 * <b>Requests.</b> Parameters come from the query string and a form-urlencoded body alike, GET or
 * POST. The {@code BDUSS} cookie names the user; an absent or unknown one answers errno -6, which
 * the app treats as an expired sign-in. Replies are JSON with {@code errno} (0 = ok) and
 * {@code request_id}, always with HTTP 200. An unknown path answers HTTP 404 with errno 404 and
 * is logged to stderr.
 * <p>
 * <b>Adding endpoints.</b> Each area has a class with a {@code register(Map)} that maps paths to
 * small methods (see {@link CoreEndpoints}, {@link AccountEndpoints}); add the class to
 * {@link #routes()}. A route key is the path without the leading slash; a key
 * {@code "path?method=NAME"} takes precedence for requests with that {@code method} parameter,
 * and {@code "host/path"} over both. Endpoints run holding the {@link State} lock and return the
 * JSON to send (or set raw bytes on the {@link Call}); errors are thrown as {@link ApiError}.
 */
public final class StubServer {

    /** One endpoint: returns the JSON reply, or null after {@link Call#replyBytes}. */
    public interface Endpoint {
        JsonElement handle(Call call) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static boolean started;
    private static State state;
    private static Map<String, Endpoint> routes;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private StubServer() {
    }

    /** All routes. Add each area's endpoint class here. */
    private static Map<String, Endpoint> routes() {
        Map<String, Endpoint> r = new HashMap<String, Endpoint>();
        CoreEndpoints.register(r);
        AccountEndpoints.register(r);
        MessageEndpoints.register(r);
        FileEndpoints.register(r);
        ShareEndpoints.register(r);
        TransferEndpoints.register(r);
        ZipEndpoints.register(r);
        TeamAdminEndpoints.register(r);
        DeviceEndpoints.register(r);
        UpdateEndpoints.register(r);
        StatisticsEndpoints.register(r);
        VideoEndpoints.register(r);
        PushEndpoints.register(r);
        return r;
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            state = State.load(findFile("stubs/server-data.json", "stubserver.data"));
            routes = routes();
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                private int n;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver-" + (++n));
                    t.setDaemon(true);
                    return t;
                }
            });
            InetAddress loopback = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            };
            int httpPort = Integer.getInteger("stubserver.httpPort", 80);
            int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
            if (httpPort >= 0) {
                try {
                    http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
                    http.createContext("/", handler);
                    http.setExecutor(executor);
                    http.start();
                } catch (BindException e) {
                    http = null;
                    System.err.println("[stubserver] cannot listen on 127.0.0.1:" + httpPort + " (" + e.getMessage()
                            + "); another stub server may be running, or this needs root");
                }
            }
            if (httpsPort >= 0) {
                try {
                    https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    https.createContext("/", handler);
                    https.setExecutor(executor);
                    https.start();
                } catch (BindException e) {
                    https = null;
                    System.err.println("[stubserver] cannot listen on 127.0.0.1:" + httpsPort + " (" + e.getMessage()
                            + "); another stub server may be running, or this needs root");
                }
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    /** Stops the server (for a JVM that wants its ports back); {@link #start()} may run again. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        started = false;
    }

    /** Reloads the data file and forgets sessions and session keys. */
    public static void reset() {
        State s = state();
        synchronized (s) {
            try {
                State fresh = State.load(s.dataFile);
                synchronized (StubServer.class) {
                    state = fresh;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The live state (for tests that look at or change it; hold its lock while doing so). */
    public static synchronized State state() {
        if (state == null) {
            throw new IllegalStateException("stub server not started");
        }
        return state;
    }

    /** Signs a user in without HTTP (for tests); returns the new BDUSS or null. */
    public static String signIn(String name, String password) {
        State s = state();
        synchronized (s) {
            State.User u = s.userByName(name);
            return u != null && u.password.equals(password) ? s.issueBduss(u) : null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        State s = state();
        System.out.println("[stubserver] http 127.0.0.1:" + (http == null ? "-" : http.getAddress().getPort())
                + ", https 127.0.0.1:" + (https == null ? "-" : https.getAddress().getPort())
                + ", data " + s.dataFile + ", day 0 = " + s.loadDay);
        System.out.print(s.describeUsers());
        if (http == null && https == null) {
            System.exit(1);
        }
        new CountDownLatch(1).await();
    }

    // ---- dispatch ----

    private static void dispatch(HttpExchange exchange) throws IOException {
        Call call = null;
        int status = 200;
        byte[] bytes;
        String type = "application/json;charset=UTF-8";
        try {
            State s = state();
            call = new Call(exchange, s);
            Endpoint endpoint = find(call);
            if (endpoint == null) {
                System.err.println("[stubserver] no endpoint for " + call + " " + call.params());
                status = 404;
                bytes = error(404, "no stub endpoint for " + call.path, s);
            } else {
                JsonElement reply;
                try {
                    synchronized (s) {
                        reply = endpoint.handle(call);
                    }
                } catch (ApiError e) {
                    reply = null;
                    call.replyBody = error(e.errno, e.getMessage(), s);
                    call.replyType = type;
                }
                if (reply != null) {
                    bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                } else {
                    status = call.replyStatus;
                    type = call.replyType;
                    bytes = call.replyBody == null ? new byte[0] : call.replyBody;
                }
            }
            if (Boolean.getBoolean("stubserver.log")) {
                System.err.println("[stubserver] " + call + " " + call.params() + " -> " + status + " "
                        + (type != null && type.startsWith("application/json")
                        ? new String(bytes, StandardCharsets.UTF_8) : bytes.length + " bytes"));
            }
        } catch (Exception e) {
            System.err.println("[stubserver] " + (call == null ? exchange.getRequestURI() : call) + " failed: " + e);
            e.printStackTrace();
            status = 500;
            bytes = ("{\"errno\":500,\"error\":" + GSON.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        lineDelay(call == null || call.body() == null ? 0 : call.body().length, 0);
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        long pace = call == null ? 0 : call.replyPace;
        int chunk = pace > 0 ? (int) Math.max(1, pace / 10) : LINE_CHUNK;
        try {
            for (int at = 0; !head && at < bytes.length; at += chunk) {
                out.write(bytes, at, Math.min(chunk, bytes.length - at));
                out.flush();
                lineDelay(Math.min(chunk, bytes.length - at), pace);
            }
        } finally {
            out.close();
            exchange.close();
        }
    }

    /** Bytes written between two waits of {@link #lineDelay}. */
    private static final int LINE_CHUNK = 64 * 1024;

    /**
     * Waits as long as a line of {@code stubserver.bytesPerSecond} takes for {@code count} bytes
     * (request bodies and replies), so a person can pause a transfer in the start; unset, no wait.
     * A reply with a pace of its own ({@link Call#replyPace}) goes at that pace.
     */
    private static void lineDelay(long count, long pace) {
        long rate = pace > 0 ? pace : Long.getLong("stubserver.bytesPerSecond", 0);
        if (rate > 0 && count > 0) {
            try {
                Thread.sleep(count * 1000 / rate);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Endpoint find(Call call) {
        Endpoint e = routes.get(call.host + "/" + call.path);
        if (e == null && call.param("method") != null) {
            e = routes.get(call.path + "?method=" + call.param("method"));
        }
        if (e == null) {
            e = routes.get(call.path);
        }
        return e;
    }

    private static byte[] error(int errno, String message, State s) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("request_id", s.nextRequestId());
        if (message != null) {
            o.addProperty("error_msg", message);
        }
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---- files ----

    /** The file at {@code relative} (from the working directory), else the one the property names. */
    static File findFile(String relative, String property) throws IOException {
        File f = new File(relative);
        if (f.isFile()) {
            return f;
        }
        String named = System.getProperty(property);
        if (named != null && new File(named).isFile()) {
            return new File(named);
        }
        throw new IOException(relative + " not found from " + new File(".").getAbsolutePath()
                + "; set -D" + property + "=<path>");
    }

    private static SSLContext sslContext() throws Exception {
        File file = findFile("stubs/stubserver.jks", "stubserver.keystore");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
