/*
 * Stand-in for the phone's status bar, network and permission prompt, for the start (the terminal
 * driver in stubs/server/stubdriver): it lists the notices the app posted and taps them or their
 * buttons as a finger in the status bar would, moves the phone between networks as the radio
 * would, and answers the system's permission request. It does none of the app's work.
 */
package stubdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.notification.StatusBarNotification;

import java.io.PrintStream;
import java.util.Arrays;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The status bar, the radio and the permission prompt of the phone. */
final class Notifications {

    private Notifications() {
    }

    /** Lists the notices (no argument), or taps the notice with the id, or the button of it named. */
    static void run(Application app, String rest, PrintStream out) throws PendingIntent.CanceledException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] active = nm.getActiveNotifications();
        if (rest.isEmpty()) {
            out.println(active.length == 0 ? "No notices in the status bar." : "Notices in the status bar:");
            for (StatusBarNotification sbn : active) {
                out.println("  " + describe(sbn));
            }
            return;
        }
        int space = rest.indexOf(' ');
        String idText = space < 0 ? rest : rest.substring(0, space);
        String button = space < 0 ? "" : rest.substring(space + 1).trim();
        StatusBarNotification found = null;
        for (StatusBarNotification sbn : active) {
            if (String.valueOf(sbn.getId()).equals(idText)) {
                found = sbn;
            }
        }
        if (found == null) {
            throw new Start.CommandError("no notice " + idText + " in the status bar (notification lists them)");
        }
        Notification n = found.getNotification();
        PendingIntent target = n.contentIntent;
        if (!button.isEmpty()) {
            target = null;
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (button.equalsIgnoreCase(String.valueOf(action.title))) {
                    target = action.actionIntent;
                }
            }
            if (target == null) {
                throw new Start.CommandError("notice " + idText + " has no button '" + button + "'");
            }
        } else if (target == null) {
            throw new Start.CommandError("notice " + idText + " does nothing when tapped");
        }
        // The status bar closes an auto-cancel notice, and any notice whose button was tapped
        // is left to the app.
        if (button.isEmpty() && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(found.getTag(), found.getId());
        }
        target.send();
        out.println("Tapped " + (button.isEmpty() ? "notice " : "'" + button + "' on notice ") + idText);
    }

    private static String describe(StatusBarNotification sbn) {
        Notification n = sbn.getNotification();
        StringBuilder sb = new StringBuilder();
        sb.append(sbn.getId()).append(": \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                .append("\" \"").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
        if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
            sb.append(" ongoing");
        }
        if (n.actions != null) {
            sb.append(" buttons:");
            for (Notification.Action action : n.actions) {
                sb.append(" [").append(action.title).append(']');
            }
        }
        return sb.toString();
    }

    /** Puts the phone on Wi-Fi, a mobile network or none, and tells the apps the network changed. */
    static void network(Application app, String which, PrintStream out) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        if (which.equals("wifi")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        } else if (which.equals("mobile")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        } else if (which.equals("none")) {
            info = null;
        } else {
            throw new Start.CommandError("usage: network wifi|mobile|none");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        out.println("The phone is on " + (info == null ? "no network" : which.equals("wifi") ? "Wi-Fi" : "a mobile network"));
    }

    /** Answers the last permission request of the top activity: all allowed or all denied. */
    static void answerPermissions(Activity top, String answer, PrintStream out) {
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            throw new Start.CommandError("the app has asked for no permission");
        }
        boolean allow = answer.equals("allow");
        if (!allow && !answer.equals("deny")) {
            throw new Start.CommandError("usage: permissions allow|deny");
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        out.println((allow ? "Allowed " : "Denied ") + Arrays.toString(request.requestedPermissions));
    }
}
