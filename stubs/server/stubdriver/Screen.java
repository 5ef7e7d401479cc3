/*
 * Stand-in for the phone's screen, for the start (the terminal driver in stubs/server/stubdriver):
 * it prints what a person would see (the top activity's views as a tree, the dialog or popup over
 * it, toasts), finds views by id name or text for the commands, and saves screenshots.
 */
package stubdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What is on the phone's screen: printing it, finding views in it, and drawing it to a PNG. */
final class Screen {

    /** A window over the top activity: a dialog or a popup. */
    static final class Window {
        final View root;
        final Dialog dialog;

        Window(View root, Dialog dialog) {
            this.root = root;
            this.dialog = dialog;
        }
    }

    private final Application app;
    private final PrintStream out;
    private int toastsSeen;
    private final java.util.Set<String> noticesSeen = new java.util.HashSet<String>();
    /** The window focus last asked of each window (the change lands when the looper runs). */
    private final java.util.Map<View, Boolean> focusAsked = new java.util.WeakHashMap<View, Boolean>();

    Screen(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
    }

    /** The windows above the top activity's window, lowest first. */
    List<Window> windowsAbove(Phone phone) {
        List<Window> list = new ArrayList<Window>();
        Activity top = phone.top();
        if (top == null) {
            return list;
        }
        List<View> roots = new ArrayList<View>(
                ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        List<View> activityDecors = new ArrayList<View>();
        for (Activity a : phone.activities()) {
            activityDecors.add(a.getWindow().peekDecorView());
        }
        int from = roots.indexOf(top.getWindow().peekDecorView()) + 1;
        // A dialog the top activity showed while it was being created (before its own window)
        // stays above it on a phone, as its window belongs to the activity.
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (activityDecors.contains(root) || root.getVisibility() != View.VISIBLE
                    || !root.isAttachedToWindow()) {
                continue;
            }
            Dialog dialog = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                    dialog = d;
                }
            }
            if (i >= from || dialog != null && ownerOf(dialog) == top) {
                list.add(new Window(root, dialog));
            }
        }
        return list;
    }

    /** The activity whose context a dialog was made with, or null. */
    private static Activity ownerOf(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The topmost dialog showing over the top activity, or null. */
    Dialog topDialog(Phone phone) {
        List<Window> windows = windowsAbove(phone);
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).dialog != null) {
                return windows.get(i).dialog;
            }
        }
        return null;
    }

    /**
     * Gives the front window the window focus, as a phone's window manager does: the topmost
     * window over the top activity that takes focus (a dialog, not a popup made not focusable),
     * else the activity's own; the others lose it. True when it asked a window to change.
     */
    boolean focusFront(Phone phone) {
        View front = null;
        for (View root : searchRoots(phone)) {
            if (front == null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                front = root;
            }
        }
        boolean changed = false;
        for (View root : new ArrayList<View>(
                ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"))) {
            boolean focus = root == front;
            if (root.getViewRootImpl() != null && root.hasWindowFocus() != focus
                    && !Boolean.valueOf(focus).equals(focusAsked.put(root, focus))) {
                Shadow.<ShadowViewRootImpl>extract(root.getViewRootImpl()).callWindowFocusChanged(focus);
                changed = true;
            }
        }
        return changed;
    }

    /** The roots to search for a view, topmost window first, the activity's content last. */
    List<View> searchRoots(Phone phone) {
        List<View> roots = new ArrayList<View>();
        List<Window> windows = windowsAbove(phone);
        for (int i = windows.size() - 1; i >= 0; i--) {
            roots.add(windows.get(i).root);
        }
        if (phone.top() != null) {
            roots.add(phone.top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The top window's root view: the top dialog or popup, else the activity's decor. */
    View topRoot(Phone phone) {
        List<View> roots = searchRoots(phone);
        return roots.isEmpty() ? null : roots.get(0);
    }

    // ---------------------------------------------------------------- printing

    /** Prints the whole screen: activity, its views, the windows over it and new toasts. */
    void print(Phone phone) {
        Activity top = phone.top();
        out.println("==================================================================");
        if (top == null) {
            out.println("No activity: the app has no screen left.");
        } else {
            StringBuilder stack = new StringBuilder();
            for (Activity a : phone.activities()) {
                stack.append(stack.length() == 0 ? "" : " > ").append(a.getClass().getSimpleName());
            }
            out.println("Activity: " + top.getClass().getName()
                    + (top.getTitle() != null ? "  title=" + quote(top.getTitle()) : ""));
            out.println("Stack: " + stack);
            Menu menu = windowMenu(top);
            if (menu != null) {
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        items.append(items.length() == 0 ? "" : ", ").append(quote(item.getTitle()))
                                .append(item.getItemId() != View.NO_ID && idName(item.getItemId()) != null
                                        ? " (" + idName(item.getItemId()) + ")" : "")
                                .append(item.isEnabled() ? "" : " enabled=false");
                    }
                }
                if (items.length() > 0) {
                    out.println("Options menu: " + items);
                }
            }
            out.println("------------------------------------------------------------------");
            View content = top.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) content;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTree(group.getChildAt(i), 0, "", group);
                }
            }
            for (Window w : windowsAbove(phone)) {
                out.println("------------------------------------------------------------------");
                if (w.dialog != null) {
                    printDialogHead(w.dialog);
                    View dialogContent = w.root.findViewById(android.R.id.content);
                    if (dialogContent instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) dialogContent;
                        for (int i = 0; i < group.getChildCount(); i++) {
                            printTree(group.getChildAt(i), 1, "", group);
                        }
                    } else {
                        printTree(w.root, 1, "", null);
                    }
                } else {
                    out.println("Popup window:");
                    printTree(w.root, 1, "", null);
                }
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            Toast toast = toasts.get(i);
            String text = ReflectionHelpers.getField(shadowOf(toast), "text");
            out.println("Toast: " + (text != null ? quote(text) : ""));
            if (text == null && toast.getView() != null) {
                printTree(toast.getView(), 1, "", null);
            }
        }
        toastsSeen = toasts.size();
        for (android.app.Notification n : shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            String line = noticeText(n);
            if (noticesSeen.add(line)) {
                out.println("Notification: " + line);
            }
        }
        out.println("==================================================================");
        out.flush();
    }

    /** A notification's title and text as the status bar shows them. */
    static String noticeText(android.app.Notification n) {
        CharSequence title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        return quote(title != null ? title : "") + " " + quote(text != null ? text : "");
    }

    /** The options menu the activity's window built (for its action bar), or null when it built none. */
    static MenuBuilder windowMenu(Activity activity) {
        try {
            Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                    ClassParameter.from(int.class, android.view.Window.FEATURE_OPTIONS_PANEL),
                    ClassParameter.from(boolean.class, false));
            return panel == null ? null : ReflectionHelpers.<MenuBuilder>getField(panel, "menu");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void printDialogHead(Dialog dialog) {
        StringBuilder head = new StringBuilder("Dialog: " + className(dialog));
        CharSequence title = shadowOf(dialog).getTitle();
        if (title != null && title.length() > 0) {
            head.append("  title=").append(quote(title));
        }
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            CharSequence message = shadowOf(alert).getMessage();
            if (message != null && message.length() > 0) {
                head.append("  message=").append(quote(message));
            }
            String[] names = {"positive", "negative", "neutral"};
            int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            for (int i = 0; i < names.length; i++) {
                Button button = alert.getButton(which[i]);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    head.append("  ").append(names[i]).append('=').append(quote(button.getText()));
                }
            }
        }
        out.println(head);
    }

    private void printTree(View view, int depth, String prefix, ViewGroup parent) {
        if (!shown(view, parent)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(prefix).append(describe(view));
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view : null;
            for (int i = 0; i < group.getChildCount(); i++) {
                String rowPrefix = list != null ? "[" + (list.getFirstVisiblePosition() + i) + "] " : "";
                printTree(group.getChildAt(i), depth + 1, rowPrefix, group);
            }
        }
    }

    /** One line for a view: id name, class, text and state. */
    String describe(View view) {
        StringBuilder s = new StringBuilder();
        if (view.getId() != View.NO_ID) {
            String id = idName(view.getId());
            if (id != null) {
                s.append(id).append(' ');
            }
        }
        s.append(className(view));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText();
            if (value != null && value.length() > 0) {
                s.append(' ').append(isPassword(text) ? quote(mask(value.length())) : quote(value));
            } else if (view instanceof EditText && text.getHint() != null) {
                s.append(" hint=").append(quote(text.getHint()));
            }
            if (value instanceof Spanned) {
                for (ClickableSpan link : ((Spanned) value).getSpans(0, value.length(), ClickableSpan.class)) {
                    s.append(" link=").append(quote(value.subSequence(((Spanned) value).getSpanStart(link),
                            ((Spanned) value).getSpanEnd(link))));
                }
            }
        }
        if (view instanceof CompoundButton) {
            s.append(" checked=").append(((CompoundButton) view).isChecked());
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            ProgressBar bar = (ProgressBar) view;
            s.append(" progress=").append(bar.getProgress()).append('/').append(bar.getMax());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int count = list.getCount();
            if (count == 0) {
                s.append(" rows: none");
            } else if (list.getChildCount() > 0) {
                s.append(" rows ").append(list.getFirstVisiblePosition()).append('-')
                        .append(list.getFirstVisiblePosition() + list.getChildCount() - 1)
                        .append(" of ").append(count);
            } else {
                s.append(" rows: ").append(count).append(", none on screen");
            }
        }
        if (view instanceof ImageView
                && ((ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((ImageView) view)
                    .getDrawable()).getBitmap();
            if (bitmap != null) {
                s.append(" picture ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight());
            }
        }
        if (view instanceof ImageView || !(view instanceof TextView)) {
            CharSequence description = view.getContentDescription();
            if (description != null && description.length() > 0) {
                s.append(" desc=").append(quote(description));
            }
        }
        if (!view.isEnabled()) {
            s.append(" enabled=false");
        }
        if (view.isSelected()) {
            s.append(" selected");
        }
        return s.toString();
    }

    /** Whether a person could see the view: visible, not of zero size, not scrolled off its parent sideways. */
    private static boolean shown(View view, ViewGroup parent) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return false;
        }
        if (parent != null && parent.isLaidOut() && parent.getWidth() > 0 && view.isLaidOut()) {
            int left = view.getLeft() - parent.getScrollX();
            int right = view.getRight() - parent.getScrollX();
            if (right <= 0 || left >= parent.getWidth()) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- finding views

    /** The first shown view under the roots named by id name, else by text, hint or description. */
    View find(List<View> roots, String name) {
        String key = name.trim();
        for (View root : roots) {
            List<View> views = new ArrayList<View>();
            collect(root, null, views);
            for (View v : views) {
                if (v.getId() != View.NO_ID && idMatches(v.getId(), key)) {
                    return v;
                }
            }
            for (View v : views) {
                if (v instanceof TextView && ((TextView) v).getText() != null
                        && ((TextView) v).getText().toString().trim().equals(key)) {
                    return v;
                }
            }
            for (View v : views) {
                if (matchesIgnoringCase(v, key)) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first shown text under the roots with a link (a clickable span) over the words, or null. */
    TextView findLink(List<View> roots, String words) {
        String key = words.trim().toLowerCase(Locale.ROOT);
        for (View root : roots) {
            List<View> views = new ArrayList<View>();
            collect(root, null, views);
            for (View v : views) {
                if (!(v instanceof TextView) || !(((TextView) v).getText() instanceof Spanned)) {
                    continue;
                }
                Spanned text = (Spanned) ((TextView) v).getText();
                int at = text.toString().toLowerCase(Locale.ROOT).indexOf(key);
                for (ClickableSpan link : text.getSpans(Math.max(at, 0), at + key.length(), ClickableSpan.class)) {
                    if (at >= 0 && text.getSpanStart(link) <= at && text.getSpanEnd(link) >= at + key.length()) {
                        return (TextView) v;
                    }
                }
            }
        }
        return null;
    }

    /** The n-th (from 1) shown view under the roots with the id name, else with the text (rows' buttons). */
    View findNth(List<View> roots, String name, int n) {
        List<View> views = new ArrayList<View>();
        for (View root : roots) {
            collect(root, null, views);
        }
        List<View> byId = new ArrayList<View>();
        List<View> byText = new ArrayList<View>();
        for (View v : views) {
            if (v.getId() != View.NO_ID && idMatches(v.getId(), name.trim())) {
                byId.add(v);
            } else if (matchesIgnoringCase(v, name.trim())) {
                byText.add(v);
            }
        }
        List<View> found = byId.isEmpty() ? byText : byId;
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private static boolean matchesIgnoringCase(View v, String key) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText() != null && t.getText().toString().trim().equalsIgnoreCase(key)) {
                return true;
            }
            if (t.getText().length() == 0 && t.getHint() != null && t.getHint().toString().trim().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return v.getContentDescription() != null && v.getContentDescription().toString().trim().equalsIgnoreCase(key);
    }

    private static void collect(View view, ViewGroup parent, List<View> into) {
        if (!shown(view, parent)) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), group, into);
            }
        }
    }

    /** Whether a resource id has the given name ("name", "id/name", "@+id/name", "android:id/name"). */
    boolean idMatches(int id, String key) {
        String name = idName(id);
        if (name == null) {
            return false;
        }
        String k = key.startsWith("@+") ? key.substring(2) : key.startsWith("@") ? key.substring(1) : key;
        if (k.equals(name)) {
            return true;
        }
        String entry = name.substring(name.lastIndexOf('/') + 1);
        return k.equals(entry) || k.startsWith("android:") && name.equals("android:id/" + k.substring(8));
    }

    /** "id/name" for the app's ids, "android:id/name" for the framework's, null when unnamed. */
    String idName(int id) {
        try {
            Resources res = app.getResources();
            String pkg = res.getResourcePackageName(id);
            String entry = res.getResourceEntryName(id);
            return ("android".equals(pkg) ? "android:id/" : "id/") + entry;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- screenshot

    /** Draws a frame as a phone's display would, so that scrolls and animations driven by drawing go on. */
    void drawFrame(Phone phone) {
        Activity top = phone.top();
        View decor = top == null ? null : top.getWindow().getDecorView();
        // A window waiting for its layout is drawn after it, at a later frame, as a display would.
        if (decor != null && decor.getWidth() > 0 && !decor.isLayoutRequested()) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Draws the top activity's window and the windows over it into a PNG file. */
    void shot(Phone phone, String path) throws IOException {
        Activity top = phone.top();
        if (top == null) {
            throw new IllegalStateException("no activity on the screen");
        }
        View decor = top.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = top.getResources().getDisplayMetrics().widthPixels;
            height = top.getResources().getDisplayMetrics().heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Rect screen = new Rect(0, 0, width, height);
        for (Window w : windowsAbove(phone)) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR),
                    w.root.getWidth(), w.root.getHeight(), screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.root.draw(canvas);
            canvas.restore();
        }
        File file = new File(path);
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        OutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        out.println("Saved " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }

    // ---------------------------------------------------------------- text helpers

    private static boolean isPassword(TextView view) {
        int variation = view.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || view.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
    }

    private static String mask(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append('*');
        }
        return s.toString();
    }

    static String className(Object o) {
        Class<?> c = o.getClass();
        while (c.getSimpleName().isEmpty()) {
            c = c.getSuperclass();
        }
        return c == o.getClass() ? c.getSimpleName() : o.getClass().getName() + " (" + c.getSimpleName() + ")";
    }

    static String quote(CharSequence text) {
        return "\"" + text.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"") + "\"";
    }
}
