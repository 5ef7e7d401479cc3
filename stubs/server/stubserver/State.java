package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's state: what {@code stubs/server-data.json} holds (companies, users, configs,
 * files and shared folders) plus what the server keeps while it runs (sign-in sessions, session
 * keys, the {@link Drive} as it changes). Endpoints run while holding this object's lock (see
 * StubServer), so they read and change it freely.
 * <p>
 * Days in the data file are relative to the day the data was loaded ({@link #loadDay}), so a
 * company whose trial ends in 5 days really ends 5 days after the server started, and
 * {@code remind_day} counts down from there.
 */
public class State {

    /** One product (plan) as enterprise/company/getconf lists it. */
    public static class Product {
        public String product_id;
        public String product_name;
        public long quota;
        public int person_num;
        public int status;
        public long duration;
        public long price;
        public String description;
        public int is_buy;
        public int speedup;
        public int picsearch;
    }

    /** An extra product bought on top of the company's plan. */
    public static class ExtraProduct {
        public String product_name;
        public int start_day;
        public int end_day;
        public int is_buy;
    }

    public static class Company {
        /** Digits only: the app routes enterprise_info/# with it. */
        public String cid;
        public String name;
        public String personal_company_name;
        public String description;
        public String industry;
        public String domain_name;
        public String phone;
        public String mail_notice_switch;
        public String web_notice_switch;
        public String package_name;
        public int status;
        public int is_buy;
        public int istrial;
        public int created_day;
        public int start_day;
        public int end_day;
        /** Company quota, bytes. */
        public long quota;
        /** Default quota of each user, bytes. */
        public long user_quota;
        public int person_num;
        public int expect_person_num;
        public Product product;
        public ExtraProduct extra_product;
    }

    public static class User {
        /** Sign-in name. */
        public String name;
        public String password;
        /** Sign-in uid (string of digits); the client decrypts uinfo with it. */
        public String uid;
        /** Cloud user id. */
        public long uk;
        public String nickname;
        /** 0 member, 1 sub-admin, 2 admin. */
        public int role;
        /** Company id; empty or absent for a user with no company. */
        public String cid;
        public String phone;
        public String email;
        /** Personal quota, bytes; 0 means the company's user_quota. */
        public long quota;
        /** Space used, bytes. */
        public long used;

        public String displayName() {
            return nickname != null && !nickname.isEmpty() ? nickname : name;
        }
    }

    public static class Config {
        public String conf_key;
        public int version;
        /** An object (sent as its JSON text) or a string (sent as is). */
        public JsonElement value;
    }

    /** The data file's shape; fields not listed here (such as "_about") are ignored. */
    static class Data {
        List<Config> configs = new ArrayList<Config>();
        Product normal_product;
        List<Company> companies = new ArrayList<Company>();
        List<User> users = new ArrayList<User>();
        List<Drive.FileSeed> files = new ArrayList<Drive.FileSeed>();
        List<Drive.SharedFolderSeed> shared_folders = new ArrayList<Drive.SharedFolderSeed>();
        Drive.SpeedupSeed speedup;
    }

    private static final long DAY_SECONDS = 24L * 60 * 60;

    public final File dataFile;
    public final LocalDate loadDay;
    public final ZoneId zone = ZoneId.systemDefault();
    public final List<Config> configs;
    public final Product normalProduct;
    public final List<Company> companies;
    public final List<User> users;
    /** The cloud drive: file trees with contents, shares, links, uploads and tasks. */
    public final Drive drive;

    /** Issued BDUSS value to the user's uk. */
    public final Map<String, Long> sessions = new HashMap<String, Long>();
    /** Session key (plain) per uk, made at the first enterprise/report/user. */
    public final Map<Long, String> sessionKeys = new HashMap<Long, String>();

    private final SecureRandom random = new SecureRandom();
    private long requestId = System.currentTimeMillis() * 1000;

    private State(File dataFile, Data data) {
        this.dataFile = dataFile;
        this.loadDay = LocalDate.now(zone);
        this.configs = data.configs;
        this.normalProduct = data.normal_product;
        this.companies = data.companies;
        this.users = data.users;
        this.drive = new Drive(this, data.files, data.shared_folders, data.speedup);
    }

    public static State load(File dataFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            Data data = new Gson().fromJson(reader, Data.class);
            if (data == null) {
                throw new IOException("empty data file " + dataFile);
            }
            return new State(dataFile, data);
        } finally {
            reader.close();
        }
    }

    // ---- look-ups ----

    public User userByName(String name) {
        for (User u : users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    public User userByUk(long uk) {
        for (User u : users) {
            if (u.uk == uk) {
                return u;
            }
        }
        return null;
    }

    /** The user a BDUSS was issued to, or null. */
    public User userByBduss(String bduss) {
        if (bduss == null) {
            return null;
        }
        Long uk = sessions.get(bduss);
        return uk == null ? null : userByUk(uk);
    }

    public Company company(String cid) {
        if (cid == null || cid.isEmpty()) {
            return null;
        }
        for (Company c : companies) {
            if (c.cid.equals(cid)) {
                return c;
            }
        }
        return null;
    }

    public Company companyOf(User user) {
        return company(user.cid);
    }

    public List<User> usersOf(Company company) {
        List<User> list = new ArrayList<User>();
        for (User u : users) {
            if (company.cid.equals(u.cid)) {
                list.add(u);
            }
        }
        return list;
    }

    /** The company's creator: its admin (role 2) with the lowest uk, or null. */
    public User creatorOf(Company company) {
        User creator = null;
        for (User u : usersOf(company)) {
            if (u.role == 2 && (creator == null || u.uk < creator.uk)) {
                creator = u;
            }
        }
        return creator;
    }

    public long quotaOf(User user) {
        if (user.quota > 0) {
            return user.quota;
        }
        Company c = companyOf(user);
        return c == null ? 0 : c.user_quota;
    }

    public long usedOf(Company company) {
        long used = 0;
        for (User u : usersOf(company)) {
            used += u.used;
        }
        return used;
    }

    // ---- sessions ----

    /** Issues a new BDUSS for the user: 64 hex characters (unreserved URL characters only). */
    public String issueBduss(User user) {
        String bduss = randomHex(32);
        sessions.put(bduss, user.uk);
        return bduss;
    }

    /** The user's session key, made at random the first time it is asked for. */
    public String sessionKey(User user) {
        String key = sessionKeys.get(user.uk);
        if (key == null) {
            key = randomHex(16);
            sessionKeys.put(user.uk, key);
        }
        return key;
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(bytes * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    public synchronized long nextRequestId() {
        return ++requestId;
    }

    // ---- time (days relative to loadDay) ----

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /** First second of the day {@code day} days after loadDay, epoch seconds. */
    public long dayStart(int day) {
        return loadDay.plusDays(day).atStartOfDay(zone).toEpochSecond();
    }

    /** Last second of the day {@code day} days after loadDay, epoch seconds. */
    public long dayEnd(int day) {
        return dayStart(day + 1) - 1;
    }

    /** Whole days from today to the day {@code day} days after loadDay (negative once past). */
    public int daysLeft(int day) {
        return (int) ChronoUnit.DAYS.between(LocalDate.now(zone), loadDay.plusDays(day));
    }

    public boolean isExpired(Company company) {
        return nowSeconds() > dayEnd(company.end_day);
    }

    public static long days(long n) {
        return n * DAY_SECONDS;
    }

    /** A config value as the app receives it: a string, or the JSON text of an object. */
    public static String configText(Config config) {
        if (config.value == null || config.value.isJsonNull()) {
            return "";
        }
        if (config.value.isJsonPrimitive()) {
            return config.value.getAsString();
        }
        return config.value.toString();
    }

    /** For the log at start: one line per user. */
    public String describeUsers() {
        StringBuilder sb = new StringBuilder();
        for (User u : users) {
            Company c = companyOf(u);
            sb.append(String.format("  %-8s %-10s role %d uk %d uid %s company %s%n", u.name, u.password,
                    u.role, u.uk, u.uid, c == null ? "-" : c.cid + " " + c.name));
        }
        return sb.toString();
    }
}
