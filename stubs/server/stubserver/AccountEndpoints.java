package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stub server endpoints of the account area (notes/account.md §6; parsers in account/api): the
 * signed-in user's company, sign-in state, user names and roles, quotas and products, and the user
 * agreement page.
 * <p>
 * Times: {@code start_time}/{@code end_time} and other record times are epoch seconds (the app
 * multiplies end_time by 1000). The {@code timestamp} of getinfo is epoch milliseconds, since the
 * app uses it as the server time in ms (DeadlineTip.checkDeadline); the other replies' timestamps,
 * which the app does not read, are seconds.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> r) {
        r.put("enterprise/company/getinfo", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getInfo(c);
            }
        });
        r.put("enterprise/user/logininfo", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return loginInfo(c);
            }
        });
        r.put("enterprise/user/info", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return userInfo(c);
            }
        });
        r.put("enterprise/company/getquota", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getQuota(c);
            }
        });
        r.put("enterprise/company/getconf", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return getConf(c);
            }
        });
        r.put("enterprise/userpage/duty", new StubServer.Endpoint() {
            public JsonElement handle(Call c) {
                return duty(c);
            }
        });
    }

    /** The user agreement page (AgreementActivity's web view): a short HTML page. */
    static JsonElement duty(Call c) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>User agreement</title>"
                + "</head><body><h1>User agreement</h1><p>This page stands in for the service's user"
                + " agreement (stub server).</p></body></html>";
        c.replyBytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    /**
     * The signed-in user's company (param {@code type}, ignored), also when it has expired (its
     * remind_day is then below 0; the company's other requests answer errno -6). A user with no
     * company: errno 2102, after which the app asks enterprise/user/logininfo.
     */
    static JsonObject getInfo(Call c) {
        State.User user = c.requireUser();
        State.Company company = c.requireCompanyEvenExpired();
        JsonObject o = c.ok();
        o.addProperty("uk", user.uk);
        o.addProperty("timestamp", State.nowMillis());
        o.add("records", companyRecord(c.state, company, user));
        return o;
    }

    static JsonObject companyRecord(State s, State.Company company, State.User user) {
        State.User creator = s.creatorOf(company);
        JsonObject r = new JsonObject();
        r.addProperty("cid", company.cid);
        r.addProperty("company_name", company.name);
        r.addProperty("personal_company_name", company.personal_company_name);
        r.addProperty("description", company.description);
        r.addProperty("industry", company.industry);
        r.addProperty("logo", "");
        r.addProperty("domain_name", company.domain_name);
        r.addProperty("phone", company.phone);
        r.addProperty("mail_notice_switch", company.mail_notice_switch);
        r.addProperty("web_notice_switch", company.web_notice_switch);
        r.addProperty("package_name", company.package_name);
        r.addProperty("query_username", user.name);
        r.addProperty("uname", creator == null ? "" : creator.displayName());
        r.addProperty("create_uk", creator == null ? 0L : creator.uk);
        r.addProperty("company_quota", company.quota);
        r.addProperty("company_user_quota", company.user_quota);
        r.addProperty("person_num", company.person_num);
        r.addProperty("expect_person_num", company.expect_person_num);
        r.addProperty("user_count", s.usersOf(company).size());
        r.addProperty("status", company.status);
        r.addProperty("is_buy", company.is_buy);
        r.addProperty("istrial", company.istrial);
        r.addProperty("start_time", s.dayStart(company.start_day));
        r.addProperty("end_time", s.dayEnd(company.end_day));
        r.addProperty("remind_day", s.daysLeft(company.end_day));
        long created = s.dayStart(company.created_day);
        r.addProperty("ctime", created);
        r.addProperty("mtime", created);
        r.addProperty("atime", created);
        r.addProperty("stime", State.nowSeconds());
        JsonObject thumbs = new JsonObject();
        thumbs.addProperty("url1", "");
        thumbs.addProperty("icon", "");
        r.add("thumbs", thumbs);
        if (company.extra_product != null) {
            State.ExtraProduct x = company.extra_product;
            JsonObject extra = new JsonObject();
            extra.addProperty("product_name", x.product_name);
            extra.addProperty("start_time", s.dayStart(x.start_day));
            extra.addProperty("end_time", s.dayEnd(x.end_day));
            extra.addProperty("remind_day", s.daysLeft(x.end_day));
            extra.addProperty("is_buy", x.is_buy);
            r.add("extra_product", extra);
        }
        return r;
    }

    /**
     * Sign-in state: {@code status} 1 when the user belongs to a company, 0 when not; the user's
     * {@code role}.
     */
    static JsonObject loginInfo(Call c) {
        State.User user = c.requireUser();
        boolean inCompany = c.state.companyOf(user) != null;
        JsonObject o = c.ok();
        o.addProperty("status", inCompany ? 1 : 0);
        o.addProperty("role", inCompany ? user.role : 0);
        o.addProperty("requestId", c.state.nextRequestId());
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /**
     * Users by uk ({@code users} = JSON array of uks): those in the caller's company, and the
     * caller. {@code records} = [{uk, uname, role, ...}]; uks not found are left out.
     */
    static JsonObject userInfo(Call c) {
        State.User me = c.requireUser();
        JsonElement users = c.jsonParam("users");
        if (users == null || !users.isJsonArray()) {
            throw new ApiError(ApiError.PARAM, "users must be a JSON array");
        }
        JsonArray records = new JsonArray();
        for (JsonElement e : users.getAsJsonArray()) {
            long uk;
            try {
                uk = e.getAsLong();
            } catch (RuntimeException ex) {
                continue;
            }
            State.User u = c.state.userByUk(uk);
            if (u == null || !(u == me || (me.cid != null && !me.cid.isEmpty() && me.cid.equals(u.cid)))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("uk", u.uk);
            r.addProperty("uname", u.displayName());
            r.addProperty("role", c.state.companyOf(u) == null ? 0 : u.role);
            r.addProperty("cid", u.cid == null ? "" : u.cid);
            r.addProperty("phone", u.phone);
            r.addProperty("email", u.email);
            r.addProperty("quota", c.state.quotaOf(u));
            records.add(r);
        }
        JsonObject o = c.ok();
        o.add("records", records);
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /**
     * Quota. With {@code uk} (> 0): that user's (same company), {@code is_company} 0; without:
     * the company's, {@code is_company} 1. {@code records} = {total, used, is_company} in bytes.
     * These JSON names are this server's choice for the missing account.model.QuotaBean (notes
     * account.md §2); keep the two the same.
     */
    static JsonObject getQuota(Call c) {
        State.Company company = c.requireCompany();
        long uk = c.longParam("uk", 0);
        JsonObject q = new JsonObject();
        if (uk > 0) {
            State.User u = c.state.userByUk(uk);
            if (u == null || !company.cid.equals(u.cid)) {
                throw new ApiError(ApiError.NO_USER, "no such user in the company");
            }
            q.addProperty("total", c.state.quotaOf(u));
            q.addProperty("used", u.used);
            q.addProperty("is_company", 0);
        } else {
            q.addProperty("total", company.quota);
            q.addProperty("used", c.state.usedOf(company));
            q.addProperty("is_company", 1);
        }
        JsonObject o = c.ok();
        o.add("records", q);
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    /**
     * Products: {@code records} = {self: the company's product, normal: the standard product}
     * (param {@code is_buy}, ignored). {@code start_remind_time} of self is 30 days before the
     * company's end (seconds).
     */
    static JsonObject getConf(Call c) {
        State.Company company = c.requireCompany();
        JsonObject records = new JsonObject();
        records.add("self", product(company.product, c.state.dayEnd(company.end_day) - State.days(30)));
        records.add("normal", product(c.state.normalProduct, 0));
        JsonObject o = c.ok();
        o.add("records", records);
        o.addProperty("timestamp", State.nowSeconds());
        return o;
    }

    static JsonObject product(State.Product p, long startRemindTime) {
        JsonObject r = new JsonObject();
        if (p == null) {
            return r;
        }
        r.addProperty("product_id", p.product_id);
        r.addProperty("quota", p.quota);
        r.addProperty("person_num", p.person_num);
        r.addProperty("product_name", p.product_name);
        r.addProperty("status", p.status);
        r.addProperty("duration", p.duration);
        r.addProperty("price", p.price);
        r.addProperty("description", p.description);
        r.addProperty("is_buy", p.is_buy);
        r.addProperty("speedup", p.speedup);
        r.addProperty("picsearch", p.picsearch);
        r.addProperty("start_remind_time", startRemindTime);
        return r;
    }
}
