/*
 * Gives the transfer tests static helpers: one reports a connected Wi-Fi network through
 * Robolectric's ConnectivityManager shadow, two build seeded random content and write it to a
 * local file, and the rest reach the stub server by reflection through the system class loader.
 * Each server read or write holds the monitor of the object that StubServer.state() returns, then
 * works on that object's public drive field.
 */
package com.baidu.cloudenterprise.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;

/**
 * Helpers of the transfer tests: the phone on Wi-Fi (transfers wait on a mobile network), local
 * files of random bytes, and files of the stub server's drive, which runs outside Robolectric's
 * class loader.
 */
final class TransferTestSupport {

    private TransferTestSupport() {
    }

    static void useWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is TYPE_WIFI with subtype 0, marked available, and both its detailed state
        // and state are CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A fixed seed makes java.util.Random yield the same bytes on every run, so bytes(100, 1)
     * gives the same 100 bytes each time.
     */
    static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    static File write(File dir, String name, byte[] content) throws Exception {
        // The result of mkdirs is ignored, so an existing directory is fine, and an existing file
        // of the same name is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(content);
        } finally {
            out.close();
        }
        return f;
    }

    static void resetServer() throws Exception {
        // reset is a public static method with no parameters, so it is invoked with a null
        // receiver.
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
    }

    /** Stores content at path in the drive of owner. */
    static void putServerFile(long owner, String path, byte[] content) throws Exception {
        Object state = state();
        synchronized (state) {
            Object drive = drive(state);
            // The drive splits the content into blocks first, and addFile then takes that block
            // list along with the content's length and MD5 hex.
            List<?> blocks = (List<?>) call(drive, "storeBlocks", new Class<?>[]{byte[].class}, content);
            // A null target makes call look up md5Hex as a static method of stubserver.Drive.
            String md5 = (String) call(null, "md5Hex", new Class<?>[]{byte[].class}, content);
            call(drive, "addFile", new Class<?>[]{long.class, String.class, List.class, long.class, String.class,
                    long.class, long.class, long.class, boolean.class}, owner, path, blocks, (long) content.length, md5,
                    0L, 0L, owner, true);
        }
    }

    /** The content of path in the drive of owner, or null. */
    static byte[] serverFile(long owner, String path) throws Exception {
        Object state = state();
        synchronized (state) {
            Object drive = drive(state);
            Object node = call(drive, "node", new Class<?>[]{long.class, String.class}, owner, path);
            // The node's runtime class serves as the parameter type because getDeclaredMethod
            // matches parameter types exactly.
            return node == null ? null : (byte[]) call(drive, "content", new Class<?>[]{node.getClass()}, node);
        }
    }

    /** The fs_id of path in the drive of owner. */
    static long serverFsId(long owner, String path) throws Exception {
        Object state = state();
        synchronized (state) {
            Object node = call(drive(state), "node", new Class<?>[]{long.class, String.class}, owner, path);
            // The path must exist on the server, because a null node throws NullPointerException
            // here.
            return node.getClass().getField("fsId").getLong(node);
        }
    }

    /** The fs_ids the app reported as downloaded (enterprise/security/writedownload). */
    static List<?> downloadsReported() throws Exception {
        Object state = state();
        synchronized (state) {
            Object drive = drive(state);
            // The list is copied inside the lock, so the caller gets a snapshot that later reports
            // do not change.
            return new java.util.ArrayList<Object>((List<?>) drive.getClass().getField("downloadsReported").get(drive));
        }
    }

    private static Object state() throws Exception {
        return ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("state").invoke(null);
    }

    private static Object drive(Object state) throws Exception {
        return state.getClass().getField("drive").get(state);
    }

    /**
     * getDeclaredMethod finds only methods declared on that exact class, including private ones,
     * which setAccessible opens up.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = target != null ? target.getClass()
                : ClassLoader.getSystemClassLoader().loadClass("stubserver.Drive");
        Method m = type.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
