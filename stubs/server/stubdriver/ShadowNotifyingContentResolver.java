package stubdriver;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Part of the stand-in phone: a change notified at a URI reaches the observers registered at that
 * URI, above it when they asked for descendants, and below it, as a device's content service does,
 * comparing path segments (Robolectric's own shadow compares the decoded path as text, so that a
 * folder "/a" hears the changes of a sibling "/a/b" held in one encoded segment, and it tells no
 * observer below). A provider that notifies its table's URI thereby reloads the lists that observe
 * one directory of it. It keeps no record of the URIs notified: the app's threads notify at once,
 * and Robolectric's record is a plain list.
 */
@Implements(ContentResolver.class)
public class ShadowNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        List<Object> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri entryUri = ReflectionHelpers.getField(entry, "uri");
            ContentObserver entryObserver = ReflectionHelpers.getField(entry, "observer");
            boolean descendants = ReflectionHelpers.<Boolean>getField(entry, "notifyForDescendants");
            if (entryObserver != observer && (isBelow(entryUri, uri, true) || descendants && isBelow(uri, entryUri, false))) {
                entryObserver.dispatchChange(false, uri);
            }
        }
        if (observer != null && observer.deliverSelfNotifications()) {
            observer.dispatchChange(true, uri);
        }
    }

    /**
     * Whether the path of uri lies below (or, with orSame, at) the path of parent, under the same
     * authority, segment by segment.
     */
    private static boolean isBelow(Uri uri, Uri parent, boolean orSame) {
        if (!TextUtils.equals(uri.getScheme(), parent.getScheme())
                || !TextUtils.equals(uri.getAuthority(), parent.getAuthority())) {
            return false;
        }
        List<String> path = uri.getPathSegments();
        List<String> parentPath = parent.getPathSegments();
        return (path.size() > parentPath.size() || orSame && path.size() == parentPath.size())
                && path.subList(0, parentPath.size()).equals(parentPath);
    }
}
