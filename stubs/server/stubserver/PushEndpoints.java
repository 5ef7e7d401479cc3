package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stub server side of the push service (the {@code com.baidu.android.pushservice} stand-in): the
 * server queues a message for a user when something happens that the real service pushes (an
 * unzip task finished: {@code {"custom_content":{"msg_type":"cloud_unzip","taskid":..,
 * "task_errno":..}}}; a notice posted: {@code {"msg_type":"enterprise_notice"}}), and the
 * stand-in, bound for the user, fetches them with {@code GET /stub/push} (BDUSS cookie), which
 * answers {@code {"errno":0,"messages":[{"message":"<json text>"}]}} and forgets them. An unzip
 * task's message is held back {@value #UNZIP_DELAY_MS} ms, the time such a task takes on the
 * server, so the app has put the task in the background by then. An unknown BDUSS answers errno -6. Messages live while the server runs ({@link StubServer#reset} drops them).
 */
public final class PushEndpoints {

    static final long UNZIP_DELAY_MS = 5000;

    /** A queued message and the time (ms) it is handed out from. */
    private static final class Pending {
        final long due;
        final String text;

        Pending(long due, String text) {
            this.due = due;
            this.text = text;
        }
    }

    private static final Map<State, Map<Long, List<Pending>>> QUEUES = new WeakHashMap<State, Map<Long, List<Pending>>>();

    private PushEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("stub/push", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return fetch(c);
            }
        });
    }

    /** Queues a message (JSON text) for the user with this uk, handed out after delayMs. */
    static void queue(State s, long uk, String message, long delayMs) {
        synchronized (QUEUES) {
            Map<Long, List<Pending>> queues = QUEUES.get(s);
            if (queues == null) {
                queues = new HashMap<Long, List<Pending>>();
                QUEUES.put(s, queues);
            }
            List<Pending> queue = queues.get(uk);
            if (queue == null) {
                queue = new ArrayList<Pending>();
                queues.put(uk, queue);
            }
            queue.add(new Pending(System.currentTimeMillis() + delayMs, message));
        }
    }

    /** Queues a message (JSON text) for the user with this sign-in name, handed out at once (tests). */
    public static void queue(String userName, String message) {
        State s = StubServer.state();
        queue(s, s.userByName(userName).uk, message, 0);
    }

    /** Queues the push of a finished unzip task. */
    static void unzipDone(State s, long uk, String taskId, int taskErrno) {
        JsonObject custom = new JsonObject();
        custom.addProperty("msg_type", "cloud_unzip");
        custom.addProperty("taskid", taskId);
        custom.addProperty("task_errno", taskErrno);
        JsonObject message = new JsonObject();
        message.add("custom_content", custom);
        queue(s, uk, message.toString(), UNZIP_DELAY_MS);
    }

    static JsonObject fetch(Call c) {
        State.User me = c.requireUser();
        JsonArray messages = new JsonArray();
        synchronized (QUEUES) {
            Map<Long, List<Pending>> queues = QUEUES.get(c.state);
            List<Pending> queue = queues == null ? null : queues.get(me.uk);
            long now = System.currentTimeMillis();
            for (int i = 0; queue != null && i < queue.size(); i++) {
                if (queue.get(i).due <= now) {
                    JsonObject m = new JsonObject();
                    m.addProperty("message", queue.remove(i--).text);
                    messages.add(m);
                }
            }
        }
        JsonObject o = c.ok();
        o.add("messages", messages);
        return o;
    }
}
