package stubdriver;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/**
 * Part of the stand-in phone: a change notified at a URI also reaches the observers registered
 * at URIs below it, as a device's content service does (Robolectric's own shadow tells only the
 * observers at that URI and, when they asked for descendants, above it). A provider that notifies
 * its table's URI thereby reloads the lists that observe one directory of it.
 */
@Implements(ContentResolver.class)
public class ShadowNotifyingContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<Object> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri entryUri = ReflectionHelpers.getField(entry, "uri");
            ContentObserver entryObserver = ReflectionHelpers.getField(entry, "observer");
            boolean told = ReflectionHelpers.<Boolean>callInstanceMethod(entry, "matches",
                    ClassParameter.from(Uri.class, uri));
            if (entryObserver != observer && !told && isBelow(entryUri, uri)) {
                entryObserver.dispatchChange(false, uri);
            }
        }
    }

    /** Whether the path of uri lies below the path of parent, under the same authority. */
    private static boolean isBelow(Uri uri, Uri parent) {
        if (!TextUtils.equals(uri.getScheme(), parent.getScheme())
                || !TextUtils.equals(uri.getAuthority(), parent.getAuthority())) {
            return false;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        String parentPath = parent.getPath() == null ? "" : parent.getPath();
        if (parentPath.endsWith("/")) {
            parentPath = parentPath.substring(0, parentPath.length() - 1);
        }
        return path.startsWith(parentPath + "/");
    }
}
