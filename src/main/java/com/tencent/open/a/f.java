/*
 * A process-wide logger that hands each entry to e.a and, if d.a.a accepts the level against c.b,
 * to its own writer b_3. That writer is built from the static settings c_3, whose directory comes
 * from c(). Levels double from 1 to 16, and 32 marks the one-time version header. b() closes the
 * writer and drops the singleton, so the next call builds a fresh instance and writes the header
 * again.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f {
    public static f a_3 = null;
    private static boolean d_3 = false;
    protected static final b c_3;
    protected a b_3 = new a(c_3);

    static {
        int m = c.m;
        long n = c.n;
        c_3 = new b(f.c(), m, c.g, c.h, c.c, c.i, 10, c.e, n);
    }

    /**
     * Creating the instance sets d_3, so the next logged entry is preceded by the version header.
     */
    public static f a() {
        if (f.a_3 == null) {
            synchronized (f.class) {
                if (f.a_3 == null) {
                    f.a_3 = new f();
                    f.d_3 = true;
                }
            }
        }

        return f.a_3;
    }

    private f() {
        super();
    }

    protected void a(int level, String tag, String msg, Throwable throwable) {
        // the first entry is preceded by a single line carrying the SDK version
        if (f.d_3) {
            String header = com.tencent.open.utils.d.b();
            if (!TextUtils.isEmpty(header)) {
                String headerLine = header + " SDK_VERSION:3.1.0.lite";
                if (this.b_3 == null) {
                    return;
                }

                e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", headerLine, null);
                this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", headerLine, null);
                f.d_3 = false;
            }
        }

        e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
        // e.a receives every entry; only the writer b_3 is gated by the level check.
        if (!d.a.a(c.b, level)) {
            return;
        }

        if (this.b_3 == null) {
            return;
        }

        this.b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    }

    public static final void a(String tag, String msg) {
        f.a().a(1, tag, msg, null);
    }

    public static final void b(String tag, String msg) {
        f.a().a(2, tag, msg, null);
    }

    public static final void a(String tag, String msg, Throwable throwable) {
        f.a().a(2, tag, msg, throwable);
    }

    public static final void c(String tag, String msg) {
        f.a().a(4, tag, msg, null);
    }

    public static final void d(String tag, String msg) {
        f.a().a(8, tag, msg, null);
    }

    public static final void e(String tag, String msg) {
        f.a().a(16, tag, msg, null);
    }

    public static final void b(String tag, String msg, Throwable throwable) {
        f.a().a(16, tag, msg, throwable);
    }

    public static void b() {
        synchronized (f.class) {
            f.a().d();
            if (f.a_3 != null) {
                f.a_3 = null;
            }
        }
    }

    protected static File c() {
        String dirName = c.d;
        d.c storage = d.b.b();
        // External storage is chosen only when d.b.b() returns storage whose c() exceeds c.f;
        // otherwise the directory sits under com.tencent.open.utils.d.c().
        File logDir = storage != null && storage.c() > c.f ? new File(Environment.getExternalStorageDirectory(), dirName) : new File(com.tencent.open.utils.d.c(), dirName);
        return logDir;
    }

    /**
     * Calls a() then b() on the writer and nulls it, so later entries on this instance reach only
     * e.a.
     */
    protected void d() {
        if (this.b_3 != null) {
            this.b_3.a();
            this.b_3.b();
            this.b_3 = null;
        }
    }
}
