/*
 * Stand-in terminal for the phone, for the start: the README's start command (stubs/start.sh)
 * runs this class. It starts the stub server, runs the app under Robolectric as a test does,
 * launches the manifest's launcher activity and lets a person use the app from the terminal:
 * it reads one command a line from standard input (a script may be piped in, so a run can be
 * replayed) and prints the screen after each. It is the phone's part only; the app does its own
 * work.
 */
package stubdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.baidu.cloudenterprise.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start's terminal driver: a JUnit class whose one method is the interactive session
 * (named so that surefire does not pick it up). Commands, one a line ({@code #} starts a comment):
 * <pre>
 * tap &lt;id-name|text|words of a link&gt;   longpress &lt;id-name|text&gt;
 * type &lt;id-name&gt; &lt;text&gt;        row &lt;list-id-name&gt; &lt;position&gt;    longrow &lt;list-id-name&gt; &lt;position&gt;
 * back                          menu &lt;item title|id-name&gt;
 * dialog &lt;button text|positive|negative|neutral&gt;
 * wait [seconds]                shot &lt;file.png&gt;    screen    quit
 * notification [id [button text]]   network wifi|mobile|none   permissions allow|deny
 * </pre>
 * {@code notification} lists the notices in the status bar; with an id it taps the notice (or
 * the button of it with that text). {@code network} moves the phone to another network, and
 * {@code permissions} answers the system's permission request the app made.
 * Views are looked up in the dialog or popup on top first, then in the activity's window. A name
 * {@code name#n} is the n-th view so named (the button of the n-th row). A name
 * {@code outer>inner} is the view named inner within the one named outer (for views that share
 * an id, like the check boxes of settings rows). {@code tap} with words that name no view taps
 * the link (a clickable span, shown as {@code link="..."}) over those words in a text.
 */
@RunWith(Start.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    /** Robolectric's runner, starting the stub server before Robolectric creates the Application. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            startStubServer();
        }

        /**
         * The app's jobs and list loads of a test end before Robolectric tears its application
         * down: one still running then made a content provider anew with no application, and the
         * next test's queries failed on that provider.
         */
        @Override
        protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
            try {
                Class.forName(Start.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                        .getMethod("awaitBackgroundWork").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                super.afterTest(method, bootstrappedMethod);
            }
        }
    }

    /**
     * Waits, at most 20 seconds, until the app's job pool and the list loaders' pool have nothing
     * running or queued (twice in a row, as a job may hand on to the next).
     */
    public static void awaitBackgroundWork() throws Exception {
        Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(
                BaseApplication.getInstance().getSchedulerManager(), "mScheduler"), "concurrentQueue");
        Collection<?> waiting = ReflectionHelpers.getField(jobs, "jobs");
        ThreadPoolExecutor running = ReflectionHelpers.getField(jobs, "executor");
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        long end = System.currentTimeMillis() + 20000;
        for (int idle = 0; idle < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle = waiting.isEmpty() && running.getActiveCount() == 0 && running.getQueue().isEmpty()
                    && loads.getActiveCount() == 0 && loads.getQueue().isEmpty() ? idle + 1 : 0;
        }
    }

    /** A command the driver cannot carry out as given; one line is printed and the screen stays. */
    static class CommandError extends RuntimeException {
        CommandError(String message) {
            super(message);
        }
    }

    private static final String COMMANDS =
            "tap, longpress, swipe, type, row, longrow, back, menu, dialog, wait, shot, screen, quit,"
                    + " notification, network, permissions";

    private final PrintStream out = System.out;
    private Phone phone;
    private Screen screen;

    /** Runs the session as a JUnit run and exits with its outcome. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stub server when it is on the class path (by reflection, so this compiles without it). */
    static void startStubServer() {
        try {
            Class.forName("stubserver.StubServer").getMethod("start").invoke(null);
            // The JDK's TLS (the server's side) reads its curve tables once, on first use; it does so
            // here, before Robolectric puts Conscrypt first among the security providers, whose EC
            // parameters the JDK's tables cannot take.
            SSLContext.getDefault().createSSLEngine();
            System.out.println("Stub server started.");
        } catch (ClassNotFoundException e) {
            System.out.println("(no stub server on the class path: the app's requests will find no server)");
        } catch (InvocationTargetException e) {
            System.out.println("(the stub server did not start: " + e.getCause() + ")");
        } catch (ReflectiveOperationException e) {
            System.out.println("(the stub server could not be called: " + e + ")");
        } catch (java.security.GeneralSecurityException e) {
            System.out.println("(the JDK's TLS did not start: " + e + ")");
        }
    }

    /** The phone is on a Wi-Fi network (Robolectric's default network is a mobile one). */
    static void joinWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The interactive session: launch, then one command a line from standard input until quit or its end. */
    @Test
    public void session() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        out.println("Application: " + app.getClass().getName());
        DeviceStorage.fill(app, out);
        joinWifi(app);
        // The phone has the chat apps, so links sent to them reach the share SDK stand-ins.
        com.tencent.tauth.Tencent.setAppInstalled(true);
        com.tencent.mm.sdk.openapi.WXAPIFactory.setAppInstalled(true);
        // The display draws frames as its clock goes on (wait), not at once: otherwise an endless
        // animation (a progress dot running again and again) keeps the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        showStatusBar();
        screen = new Screen(app, out);
        phone = new Phone(app, out, screen);
        if (!phone.launch()) {
            return;
        }
        screen.print(phone);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        boolean interactive = System.console() != null;
        while (phone.top() != null) {
            if (interactive) {
                out.print("> ");
                out.flush();
            }
            String line = in.readLine();
            if (line == null) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (!interactive) {
                out.println("> " + line);
            }
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1).trim();
            if (command.equals("quit")) {
                break;
            }
            try {
                run(command, rest);
            } catch (CommandError e) {
                out.println("Error: " + e.getMessage());
                continue;
            } catch (Throwable t) {
                out.println("The app threw " + t + " (stack trace on stderr)");
                t.printStackTrace();
            }
            settle();
            screen.print(phone);
        }
        if (phone.top() == null) {
            out.println("The app has no activity left; the session ends.");
        }
    }

    /**
     * The phone shows a status bar at the top of its display, so a window drawn under it, as a
     * translucent status bar lets one, is told its height. Robolectric's default display has none,
     * and its SystemUi, which sets one, is not public.
     */
    private static void showStatusBar() {
        try {
            Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
            Class<?> behavior = Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior");
            Object ui = ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay");
            ReflectionHelpers.callInstanceMethod(ui, "setStatusBarBehavior",
                    ClassParameter.from(behavior, ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Robolectric has no system bars to show", e);
        }
    }

    /** Lets the phone settle, reporting what the app throws on the way and going on after it. */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                phone.settle();
                return;
            } catch (Throwable t) {
                out.println("The app threw " + t + " (stack trace on stderr)");
                t.printStackTrace();
            }
        }
    }

    private void run(String command, String rest) throws Exception {
        if (command.equals("tap")) {
            String name = need(rest, "tap <id-name|text|words of a link>");
            View view;
            try {
                view = findView(name);
            } catch (CommandError e) {
                if (tapLink(name)) {
                    return;
                }
                throw e;
            }
            tap(view);
        } else if (command.equals("longpress")) {
            longPress(findView(need(rest, "longpress <id-name|text>")));
        } else if (command.equals("swipe")) {
            swipe(need(rest, "swipe <id-name|text> left|right|up|down"));
        } else if (command.equals("type")) {
            type(need(rest, "type <id-name> <text>"));
        } else if (command.equals("row") || command.equals("longrow")) {
            row(need(rest, command + " <list-id-name> <position>"), command.equals("longrow"));
        } else if (command.equals("back")) {
            back();
        } else if (command.equals("menu")) {
            menu(need(rest, "menu <item title|id-name>"));
        } else if (command.equals("dialog")) {
            dialog(need(rest, "dialog <button text|positive|negative|neutral>"));
        } else if (command.equals("wait")) {
            waitFor(rest);
        } else if (command.equals("shot")) {
            screen.shot(phone, need(rest, "shot <file.png>"));
        } else if (command.equals("notification")) {
            Notifications.run(app(), rest, out);
        } else if (command.equals("network")) {
            Notifications.network(app(), need(rest, "network wifi|mobile|none"), out);
        } else if (command.equals("permissions")) {
            Notifications.answerPermissions(phone.top(), need(rest, "permissions allow|deny"), out);
        } else if (!command.equals("screen")) {
            throw new CommandError("unknown command '" + command + "' (commands: " + COMMANDS + ")");
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String need(String argument, String usage) {
        if (argument.isEmpty()) {
            throw new CommandError("usage: " + usage);
        }
        return argument;
    }

    private View findView(String name) {
        int inner = name.lastIndexOf('>');
        if (inner < 0 && name.matches(".+#\\d+")) {
            int hash = name.lastIndexOf('#');
            View nth = screen.findNth(screen.searchRoots(phone), name.substring(0, hash),
                    Integer.parseInt(name.substring(hash + 1)));
            if (nth != null) {
                return nth;
            }
        }
        View view = inner < 0 ? screen.find(screen.searchRoots(phone), name)
                : screen.find(Collections.singletonList(findView(name.substring(0, inner))),
                name.substring(inner + 1));
        if (view == null) {
            throw new CommandError("no view '" + name + "' on the screen");
        }
        return view;
    }

    /** Taps a view: the view itself when it takes clicks, else the row or clickable view around it. */
    private void tap(View view) {
        View target = view;
        while (!target.isClickable()) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                itemClick(list, target, list.getPositionForView(target), false);
                return;
            }
            if (!(parent instanceof View)) {
                target = view;
                break;
            }
            target = (View) parent;
        }
        if (!target.isEnabled()) {
            out.println(screen.describe(target) + " is disabled: the tap does nothing");
            return;
        }
        if (target.isFocusableInTouchMode()) {
            target.requestFocus();
        }
        target.performClick();
        out.println("Tapped " + screen.describe(target));
    }

    /**
     * Taps the words of a link in a text (a clickable span, like "Join" in "No account yet? Join")
     * where a finger on them would land, so the text's movement method hands the tap to the span;
     * false when no text on the screen has a link over the words.
     */
    private boolean tapLink(String words) {
        TextView text = screen.findLink(screen.searchRoots(phone), words);
        if (text == null) {
            return false;
        }
        Layout layout = text.getLayout();
        if (layout == null) {
            throw new CommandError(screen.describe(text) + " is not laid out yet: its link cannot be reached");
        }
        int middle = text.getText().toString().toLowerCase(Locale.ROOT).indexOf(words.trim().toLowerCase(Locale.ROOT))
                + words.trim().length() / 2;
        int line = layout.getLineForOffset(middle);
        float x = (layout.getPrimaryHorizontal(middle) + layout.getPrimaryHorizontal(Math.min(middle + 1,
                layout.getLineEnd(line)))) / 2 + text.getTotalPaddingLeft() - text.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop()
                - text.getScrollY();
        long down = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        out.println("Tapped the link " + Screen.quote(words.trim()) + " in " + screen.describe(text));
        return true;
    }

    /** Long-presses a view: the view itself when it takes long clicks, else the row or view around it. */
    private void longPress(View view) {
        View target = view;
        while (!target.isLongClickable()) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                itemClick(list, target, list.getPositionForView(target), true);
                return;
            }
            if (!(parent instanceof View)) {
                target = view;
                break;
            }
            target = (View) parent;
        }
        if (!target.isEnabled()) {
            out.println(screen.describe(target) + " is disabled: the long press does nothing");
            return;
        }
        boolean handled = target.performLongClick();
        out.println("Long-pressed " + screen.describe(target) + (handled ? "" : " (nothing took the long press)"));
    }

    /** Clicks or long-clicks a list row as a finger on it would. */
    private void itemClick(AdapterView<?> list, View row, int position, boolean longClick) {
        String what = (longClick ? "Long-pressed row " : "Tapped row ") + position + " of " + screen.describe(list);
        if (position == AdapterView.INVALID_POSITION) {
            throw new CommandError("that row is not in " + screen.describe(list));
        }
        Adapter adapter = list.getAdapter();
        if (!list.isEnabled() || adapter instanceof ListAdapter && !((ListAdapter) adapter).isEnabled(position)) {
            out.println(what + ": the row is disabled, nothing happens");
            return;
        }
        long id = list.getItemIdAtPosition(position);
        boolean handled;
        if (!longClick) {
            handled = list.performItemClick(row, position, id);
        } else if (list instanceof AbsListView) {
            handled = ReflectionHelpers.<Boolean>callInstanceMethod(AbsListView.class, list, "performLongPress",
                    ClassParameter.from(View.class, row), ClassParameter.from(int.class, position),
                    ClassParameter.from(long.class, id));
        } else {
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            handled = listener != null && listener.onItemLongClick(list, row, position, id);
        }
        out.println(what + (handled ? "" : " (nothing took it)"));
    }

    /** Sets the text of an EditText, as typing it in would. */
    private void type(String rest) {
        int space = rest.indexOf(' ');
        String name = space < 0 ? rest : rest.substring(0, space);
        String text = space < 0 ? "" : rest.substring(space + 1);
        View view = findView(name);
        if (!(view instanceof EditText)) {
            throw new CommandError(screen.describe(view) + " is not a text field");
        }
        EditText field = (EditText) view;
        if (!field.isEnabled()) {
            out.println(screen.describe(field) + " is disabled: typing does nothing");
            return;
        }
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        out.println("Typed into " + screen.describe(field));
    }

    /** Clicks or long-clicks the row at a position of a list, scrolled to or not. */
    private void row(String rest, boolean longClick) {
        int space = rest.lastIndexOf(' ');
        String name = space < 0 ? "" : rest.substring(0, space).trim();
        int position;
        try {
            position = Integer.parseInt(rest.substring(space + 1).trim());
        } catch (NumberFormatException e) {
            throw new CommandError("usage: " + (longClick ? "longrow" : "row") + " <list-id-name> <position>");
        }
        AdapterView<?> list;
        if (name.isEmpty()) {
            list = firstList();
        } else {
            View view = findView(name);
            if (!(view instanceof AdapterView)) {
                throw new CommandError(screen.describe(view) + " is not a list");
            }
            list = (AdapterView<?>) view;
        }
        if (position < 0 || position >= list.getCount()) {
            throw new CommandError(screen.describe(list) + " has no row " + position);
        }
        int index = position - list.getFirstVisiblePosition();
        View row = index >= 0 && index < list.getChildCount() ? list.getChildAt(index)
                : list.getAdapter().getView(position, null, list);
        itemClick(list, row, position, longClick);
    }

    private AdapterView<?> firstList() {
        for (View root : screen.searchRoots(phone)) {
            AdapterView<?> list = findList(root);
            if (list != null) {
                return list;
            }
        }
        throw new CommandError("no list on the screen");
    }

    private static AdapterView<?> findList(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Presses the back key on the top window (a dialog or popup, else the activity). */
    /** Drags a finger across a view (a pager's next page is a swipe left), in ten moves over 100 ms. */
    private void swipe(String rest) {
        int space = rest.lastIndexOf(' ');
        String direction = rest.substring(space + 1).trim();
        boolean across = direction.equals("left") || direction.equals("right");
        if (space < 0 || !(across || direction.equals("up") || direction.equals("down"))) {
            throw new CommandError("usage: swipe <id-name|text> left|right|up|down");
        }
        View view = findView(rest.substring(0, space).trim());
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new CommandError(screen.describe(view) + " has no size to swipe across");
        }
        // A finger moves over 80% of the view: "down" drags the content down (a pull from the
        // top), "up" drags it up (towards a list's end).
        float length = across ? view.getWidth() : view.getHeight();
        float from = length * (direction.equals("left") || direction.equals("up") ? 0.9f : 0.1f);
        float to = length - from;
        float other = (across ? view.getHeight() : view.getWidth()) / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float at = from + (to - from) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, across ? at : other,
                    across ? other : at, 0));
        }
        out.println("Swiped " + direction + " across " + screen.describe(view));
    }

    private void back() {
        View root = screen.topRoot(phone);
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        out.println("Pressed back");
    }

    /** Builds the top activity's options menu as the window does and selects an item of it. */
    private void menu(String name) {
        final Activity activity = phone.top();
        MenuBuilder menu = Screen.windowMenu(activity);
        if (menu == null) {
            menu = new MenuBuilder(activity);
            menu.setCallback(new MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(MenuBuilder builder, MenuItem item) {
                    return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                }

                @Override
                public void onMenuModeChange(MenuBuilder builder) {
                }
            });
            if (!activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) {
                throw new CommandError(activity.getClass().getSimpleName() + " shows no options menu");
            }
        }
        if (!activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            throw new CommandError(activity.getClass().getSimpleName() + " shows no options menu now");
        }
        MenuItem item = findItem(menu, name);
        if (item == null) {
            throw new CommandError("no menu item '" + name + "'");
        }
        if (!item.isEnabled()) {
            out.println("Menu item " + Screen.quote(item.getTitle()) + " is disabled: nothing happens");
            return;
        }
        boolean handled = menu.performItemAction(item, 0);
        out.println("Chose menu item " + Screen.quote(item.getTitle()) + (handled ? "" : " (nothing took it)"));
    }

    private MenuItem findItem(android.view.Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.getTitle() != null && item.getTitle().toString().trim().equalsIgnoreCase(name)
                    || item.getItemId() != View.NO_ID && screen.idMatches(item.getItemId(), name)) {
                return item;
            }
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                MenuItem found = findItem(sub, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a button (or any view, by text or id name) of the dialog on top. */
    private void dialog(String name) {
        Dialog dialog = screen.topDialog(phone);
        if (dialog == null) {
            throw new CommandError("no dialog showing");
        }
        String which = name.toLowerCase();
        if (dialog instanceof AlertDialog
                && (which.equals("positive") || which.equals("negative") || which.equals("neutral"))) {
            int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            View view = ((AlertDialog) dialog).getButton(button);
            if (view == null || view.getVisibility() != View.VISIBLE) {
                throw new CommandError("the dialog has no " + which + " button");
            }
            tap(view);
            return;
        }
        View view = screen.find(Collections.singletonList(dialog.getWindow().getDecorView()), name);
        if (view == null) {
            throw new CommandError("no '" + name + "' in the dialog");
        }
        tap(view);
    }

    /** Lets background threads work and runs the main looper, its clock going on, for some seconds. */
    private void waitFor(String rest) throws InterruptedException {
        double seconds;
        try {
            seconds = rest.isEmpty() ? 2 : Double.parseDouble(rest);
        } catch (NumberFormatException e) {
            throw new CommandError("usage: wait [seconds]");
        }
        long left = (long) (seconds * 1000);
        while (left > 0) {
            long step = Math.min(100, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            phone.settle();
            screen.drawFrame(phone);
            left -= step;
        }
        out.println("Waited " + (rest.isEmpty() ? "2" : rest) + " s");
    }
}
