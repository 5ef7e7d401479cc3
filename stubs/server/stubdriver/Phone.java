/*
 * Stand-in for the phone, for the start (the terminal driver in stubs/server/stubdriver): it plays
 * the part of the device's activity manager under Robolectric. It launches the manifest's launcher
 * activity, starts the activities the app asks for, keeps them in a stack (back goes to the one
 * before), delivers startActivityForResult results, and runs the services the app starts; a viewer
 * app of its own takes ACTION_VIEW of files (the started intent is printed). It does
 * none of the app's work.
 */
package stubdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The activity stack and started services of the app under Robolectric, moved along as the app
 * asks: {@link #settle()} runs the main looper and acts on started and finished activities until
 * nothing changes.
 */
final class Phone {

    private static final int CREATED = 1;
    private static final int RESUMED = 2;
    private static final int PAUSED = 3;
    private static final int STOPPED = 4;

    /** A result on its way back to the activity that asked for it. */
    private static final class Result {
        final Intent request;
        final int code;
        final Intent data;

        Result(Intent request, int code, Intent data) {
            this.request = request;
            this.code = code;
            this.data = data;
        }
    }

    /** One activity in the stack. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Intent intent;
        final Entry caller;
        final int requestCode;
        int state;
        final List<Result> results = new ArrayList<Result>();
        final List<Intent> newIntents = new ArrayList<Intent>();

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /** The phone's own file viewer (an app outside the one under test). */
    private static final ComponentName VIEWER = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");

    private final Application app;
    private final PrintStream out;
    private final Screen screen;
    private final List<Entry> stack = new ArrayList<Entry>();
    private final Map<String, ServiceController<? extends Service>> services =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    private int nextStartId = 1;

    Phone(Application app, PrintStream out, Screen screen) {
        this.app = app;
        this.out = out;
        this.screen = screen;
        installViewer();
    }

    /** A phone comes with a viewer app that takes ACTION_VIEW of any file. */
    private void installViewer() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(VIEWER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(VIEWER, filter);
    }

    /** The activity on top, or null when none is left. */
    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The activities from the bottom of the stack to the top. */
    List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : stack) {
            list.add(e.activity);
        }
        return list;
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER; false if there is none. */
    boolean launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found == null || found.isEmpty()) {
            out.println("The manifest names no MAIN/LAUNCHER activity: nothing to launch.");
            return false;
        }
        ActivityInfo info = found.get(0).activityInfo;
        main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        out.println("Launching " + info.name);
        start(main, null, -1);
        settle();
        return true;
    }

    /**
     * Idles the main looper and follows what the app asked for until nothing changes; the front
     * window has the window focus.
     */
    void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // One frame of the display (the start's choreographer draws as its clock goes on).
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            boolean changed = startRequested();
            changed |= finishFinished();
            changed |= bringTopToFront();
            changed |= runServices();
            changed |= screen.focusFront(this);
            if (!changed) {
                return;
            }
        }
        out.println("(the app keeps starting and finishing activities; stopped following it)");
    }

    /** Starts the activities the app asked for since the last look, oldest first. */
    private boolean startRequested() {
        ShadowApplication shadowApp = shadowOf(app);
        List<ShadowActivity.IntentForResult> asked = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowApp.getNextStartedActivityForResult()) != null) {
            asked.add(next);
        }
        if (asked.isEmpty()) {
            return false;
        }
        // Robolectric hands them out newest first; the other list of the same starts is dropped.
        shadowApp.clearNextStartedActivities();
        Collections.reverse(asked);
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (ShadowActivity.IntentForResult r : asked) {
            start(r.intent, caller, r.requestCode);
        }
        return true;
    }

    /** Starts one activity as the activity manager would, following the intent's flags and launch mode. */
    private void start(Intent intent, Entry caller, int requestCode) {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = pm.resolveActivity(intent, 0);
            if (resolved != null) {
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        if (VIEWER.equals(component)) {
            out.println("(the phone's viewer app opens: " + intent + ")");
            return;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            out.println("(the phone asks whether to allow " + java.util.Arrays.toString(intent.getStringArrayExtra(
                    "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + ": answer with permissions allow|deny)");
            return;
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("(an activity outside the app was asked for, and this phone has none: " + intent
                    + (requestCode >= 0 ? "; it answers RESULT_CANCELED" : "") + ")");
            cancel(intent, caller, requestCode);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName(), false, app.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            out.println("(cannot start " + component.getClassName() + ": the class is not in the build)");
            cancel(intent, caller, requestCode);
            return;
        }
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        boolean noHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
        try {
            ActivityInfo info = pm.getActivityInfo(component, 0);
            launchMode = info.launchMode;
            noHistory |= (info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            out.println("(note: " + component.getClassName() + " is not in the manifest; a phone would refuse it)");
        }
        if (noHistory) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) {
                e.activity.finish();
            }
        } else {
            Entry existing = null;
            for (int i = stack.size() - 1; i >= 0 && existing == null; i--) {
                if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing()) {
                    existing = stack.get(i);
                }
            }
            boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            if (existing != null && clearTop) {
                for (int i = stack.indexOf(existing) + 1; i < stack.size(); i++) {
                    stack.get(i).activity.finish();
                }
                if (singleTop || launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    existing.newIntents.add(intent);
                    if (existing.state == RESUMED) {
                        existing.controller.pause();
                        existing.state = PAUSED;
                    }
                    return;
                }
                existing.activity.finish();
            } else if (existing != null && singleTop && existing == stack.get(stack.size() - 1)) {
                existing.newIntents.add(intent);
                if (existing.state == RESUMED) {
                    existing.controller.pause();
                    existing.state = PAUSED;
                }
                return;
            }
        }

        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.state == RESUMED) {
            below.controller.pause();
            below.state = PAUSED;
        }
        Entry entry = new Entry(Robolectric.buildActivity(cls, intent), intent, caller, requestCode);
        stack.add(entry);
        entry.controller.create();
        entry.state = CREATED;
        if (!entry.activity.isFinishing()) {
            entry.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            entry.state = RESUMED;
            if (below != null && below.state == PAUSED) {
                below.controller.stop();
                below.state = STOPPED;
                if ((below.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                    below.activity.finish();
                }
            }
        }
    }

    /** Answers a request for a result that no activity here can take with RESULT_CANCELED. */
    private void cancel(Intent intent, Entry caller, int requestCode) {
        if (requestCode < 0 || caller == null || !stack.contains(caller)) {
            return;
        }
        caller.results.add(new Result(intent, Activity.RESULT_CANCELED, null));
        if (caller.state == RESUMED) {
            caller.controller.pause();
            caller.state = PAUSED;
        }
    }

    /** Takes finished activities off the stack; their results go to the activity that asked. */
    private boolean finishFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            if (e.state == RESUMED) {
                e.controller.pause();
                e.state = PAUSED;
            }
            stack.remove(i);
            if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
                ShadowActivity shadow = shadowOf(e.activity);
                e.caller.results.add(new Result(e.intent, shadow.getResultCode(), shadow.getResultIntent()));
            }
            if (wasTop) {
                bringTopToFront();
            }
            if (e.state == PAUSED) {
                e.controller.stop();
            }
            e.controller.destroy();
            i = Math.min(i, stack.size());
        }
        return changed;
    }

    /** Resumes the top activity when it is not resumed, first handing it its results and new intents. */
    private boolean bringTopToFront() {
        if (stack.isEmpty()) {
            return false;
        }
        Entry top = stack.get(stack.size() - 1);
        if (top.state == RESUMED || top.activity.isFinishing()) {
            return false;
        }
        if (top.state == STOPPED) {
            top.controller.restart();
        } else if (top.state == CREATED) {
            top.controller.start().postCreate(null);
        }
        for (Result r : top.results) {
            shadowOf(top.activity).receiveResult(r.request, r.code, r.data);
        }
        top.results.clear();
        for (Intent intent : top.newIntents) {
            top.controller.newIntent(intent);
        }
        top.newIntents.clear();
        if (top.state == CREATED) {
            top.controller.resume().visible().topActivityResumed(true);
        } else {
            top.controller.resume().topActivityResumed(true);
        }
        top.state = RESUMED;
        return true;
    }

    /** Creates the services the app started and hands them each start; stops the stopped ones. */
    private boolean runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = false;
        List<Intent> started = new ArrayList<Intent>(shadowApp.getAllStartedServices());
        shadowApp.clearStartedServices();
        for (Intent intent : started) {
            changed = true;
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
                if (resolved != null) {
                    component = new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
                }
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                out.println("(a service outside the app was asked for, and this phone has none: " + intent + ")");
                continue;
            }
            ServiceController<? extends Service> service = services.get(component.getClassName());
            if (service == null) {
                Class<? extends Service> cls;
                try {
                    cls = Class.forName(component.getClassName(), false, app.getClassLoader())
                            .asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    out.println("(cannot start service " + component.getClassName() + ": the class is not in the build)");
                    continue;
                }
                service = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), service);
                // A running service answers a bind with its binder, as on a phone; a bind made
                // before it ran (on a phone that bind creates it) is answered now.
                IBinder binder = service.get().onBind(intent);
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component),
                        component, binder);
                for (ServiceConnection connection : shadowApp.getBoundServiceConnections()) {
                    if (!shadowApp.getUnboundServiceConnections().contains(connection)) {
                        connection.onServiceConnected(component, binder);
                    }
                }
            }
            service.withIntent(intent).startCommand(0, nextStartId++);
        }
        Intent stopped;
        while ((stopped = shadowApp.getNextStoppedService()) != null) {
            if (stopped.getComponent() != null) {
                ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                    changed = true;
                }
            }
        }
        for (String name : new ArrayList<String>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }
}
