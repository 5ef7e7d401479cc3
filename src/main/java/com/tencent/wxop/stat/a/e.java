/*
 * Abstract base for statistics events. The constructor snapshots the context, time, id, app key,
 * install channel, version and custom user id. A StatSpecifyReportedInfo may override key, channel
 * and version whenever k.c accepts its value. b() writes these common fields into a JSON object
 * and then hands it to the subclass's a(JSONObject), and g() serializes the result. The mid kept
 * in static j is shared by every event and is reloaded by the constructor while
 * com.tencent.a.a.a.a.h.c rejects it.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.au;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {
    protected String b;
    protected boolean k_5;
    protected int f_3;
    protected Context l;
    protected static String j;
    protected String g;
    protected String h_2;
    private StatSpecifyReportedInfo a;
    protected int d;
    protected com.tencent.wxop.stat.common.a e;
    protected long c;
    protected String i;

    static {
        j = null;
    }

    public abstract boolean a(JSONObject json) throws JSONException;

    public abstract f a();

    e(Context ctx, int id, StatSpecifyReportedInfo info) {
        super();
        this.b = null;
        this.e = null;
        this.g = null;
        this.h_2 = null;
        this.i = null;
        this.k_5 = false;
        this.a = null;
        this.l = ctx;
        // Seconds since the epoch, not milliseconds; c() returns this value.
        this.c = System.currentTimeMillis() / 1000;
        this.d = id;
        this.h_2 = StatConfig.getInstallChannel(ctx);
        this.i = com.tencent.wxop.stat.common.k.j(ctx);
        this.b = StatConfig.getAppKey(ctx);
        if (info != null) {
            this.a = info;
            if (com.tencent.wxop.stat.common.k.c(info.getAppKey())) {
                this.b = info.getAppKey();
            }

            if (com.tencent.wxop.stat.common.k.c(info.getInstallChannel())) {
                this.h_2 = info.getInstallChannel();
            }

            if (com.tencent.wxop.stat.common.k.c(info.getVersion())) {
                this.i = info.getVersion();
            }

            this.k_5 = info.isImportant();
        }

        this.g = StatConfig.getCustomUserId(ctx);
        this.e = au.a(ctx).b(ctx);
        // a() here runs the subclass override before subclass field initializers, so it must not
        // depend on them. Network-detector events store the negated a() of that type as idx
        // instead of k.s(ctx).
        if (this.a() != f.NETWORK_DETECTOR) {
            this.f_3 = com.tencent.wxop.stat.common.k.s(ctx);
        }
        else {
            this.f_3 = -f.NETWORK_DETECTOR.a();
        }

        // Because j is static, a value accepted by h.c is kept for all later events and not read
        // again.
        if (com.tencent.a.a.a.a.h.c(j)) {
            return;
        }

        // fall back to the locally stored mid, or "0" when there is none
        if (com.tencent.wxop.stat.common.k.c(j = StatConfig.getLocalMidOnly(ctx))) {
            return;
        }

        j = "0";
    }

    /**
     * All steps share one try, so any throw, including from the subclass a(JSONObject), returns
     * false and leaves json partly filled.
     */
    public boolean b(JSONObject json) {
        boolean result = false;
        try {
            q.a(json, "", this.b);
            json.put("", this.a().a());
            if (this.e != null) {
                json.put("", this.e.b());
                q.a(json, "", this.e.c());
                int state = this.e.d();
                json.put("", state);
                // An extra flag of 1 is added only when the state is 0 and k.w reports 1.
                if (state == 0 && com.tencent.wxop.stat.common.k.w(this.l) == 1) {
                    json.put("", 1);
                }
            }

            q.a(json, "", this.g);
            // Session-environment events leave out version and channel.
            if (this.a() != f.SESSION_ENV) {
                q.a(json, "", this.i);
                q.a(json, "", this.h_2);
            }

            if (this.k_5) {
                json.put("impt", 1);
            }

            q.a(json, "mid", j);
            json.put("idx", this.f_3);
            json.put("", this.d);
            json.put("", this.c);
            json.put("", com.tencent.wxop.stat.common.k.a(this.l, false));
            result = this.a(json);
        }
        catch (Throwable ignored) {
        }

        return result;
    }

    public long c() {
        return this.c;
    }

    public StatSpecifyReportedInfo d() {
        return this.a;
    }

    public Context e() {
        return this.l;
    }

    public boolean f() {
        return this.k_5;
    }

    /**
     * The result of b() is ignored, so a false return still yields the JSON written so far; an
     * empty string comes back only if building or serializing throws.
     */
    public String g() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            this.b(json);
            result = json.toString();
        }
        catch (Throwable ignored) {
        }

        return result;
    }
}
