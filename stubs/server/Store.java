// Part of the backend replacement: the state in memory, seeded from seed.json, and helpers the areas share.
package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class Store {
    public int[] levels;
    public int qiandao_points;
    public List<Rows.User> users = new ArrayList<>();
    public List<Rows.Classify> classifies = new ArrayList<>();
    public List<Rows.Attribute> attributes = new ArrayList<>();
    public List<Rows.Distillery> distilleries = new ArrayList<>();
    public List<Rows.Wine> wines = new ArrayList<>();
    public List<Rows.Brand> brands = new ArrayList<>();
    public List<Rows.Ranking> recommended = new ArrayList<>();
    public List<Rows.Article> articles = new ArrayList<>();
    public List<Rows.Comment> comments = new ArrayList<>();
    public List<Rows.Mark> likes = new ArrayList<>();
    public List<Rows.Mark> collections = new ArrayList<>();
    public List<Rows.Want> wants = new ArrayList<>();
    public List<Rows.Event> events = new ArrayList<>();
    public List<Rows.Order> orders = new ArrayList<>();
    public List<Rows.Address> addresses = new ArrayList<>();
    public List<Rows.Remind> reminds = new ArrayList<>();
    public List<Rows.Notice> notices = new ArrayList<>();
    public Rows.Slide start_page;
    public List<Rows.Slide> slides = new ArrayList<>();
    public List<Rows.Tag> up_tags = new ArrayList<>();
    public List<Rows.Tag> down_tags = new ArrayList<>();
    public List<Rows.Slide> search_ads = new ArrayList<>();
    public Rows.Upgrade upgrade;

    public transient List<Rows.Feedback> feedbacks = new ArrayList<>();
    public transient List<Rows.Report> reports = new ArrayList<>();
    /** JPush registration id → customer id (0 when anonymous). */
    public transient Map<String, Integer> devices = new HashMap<>();
    /** The SMS outbox: mobile → last code sent. */
    public transient Map<String, String> smsCodes = new HashMap<>();
    /** Mobiles that passed validationCode and may register. */
    public transient Set<String> verified = new HashSet<>();
    /** Users who passed validationVipCode and may save their VIP address once. */
    public transient Set<Integer> vipChecked = new HashSet<>();
    /** "like"/"comment" + user id → when that user last read that list. */
    public transient Map<String, String> seen = new HashMap<>();
    public transient Set<String> uploadTokens = new HashSet<>();
    public transient Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** "http://127.0.0.1:PORT", set when the server is bound. */
    public transient String base;
    private transient int lastId = 1000;

    static Store load(String seedPath) throws IOException {
        File seed = new File(seedPath);
        Store s;
        try (Reader in = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, Store.class);
        }
        Path dir = new File(seed.getParentFile(), "files").toPath();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> all = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                    s.files.put(dir.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
                }
            }
        }
        return s;
    }

    public int newId() {
        return ++lastId;
    }

    public String url(String key) {
        return key == null || key.isEmpty() ? "" : base + "/files/" + key;
    }

    public List<String> urls(List<String> keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            out.add(url(k));
        }
        return out;
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The page/limit slice of rows (page 1-based, limit 10 when absent). */
    public static <T> List<T> page(List<T> rows, Req r) {
        int limit = Math.max(1, r.num("limit", 10));
        int from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    public String mintToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public Rows.User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Rows.User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public Rows.User byMobile(String mobile) {
        for (Rows.User u : users) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public Rows.User byOpenid(String type, String openid) {
        for (Rows.User u : users) {
            if (openid != null && openid.equals(u.openid.get(type))) {
                return u;
            }
        }
        return null;
    }

    public Rows.User user(int id) {
        for (Rows.User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public Rows.Wine wine(int id) {
        for (Rows.Wine w : wines) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    public Rows.Article article(int type, int id) {
        for (Rows.Article a : articles) {
            if (a.type == type && a.id == id) {
                return a;
            }
        }
        return null;
    }

    public int level(Rows.User u) {
        int level = 0;
        while (level < levels.length && u.integral >= levels[level]) {
            level++;
        }
        return Math.max(1, level);
    }

    public int unreadInforms(Rows.User u) {
        int n = 0;
        for (Rows.Notice x : notices) {
            if (x.customer_id == u.id && x.is_read == 0) {
                n++;
            }
        }
        return n;
    }

    /** The user as UserInfoModel reads it. */
    public Map<String, Object> userInfo(Rows.User u) {
        int level = level(u);
        int start = levels[level - 1];
        int end = level < levels.length ? levels[level] : start * 2 + 1;
        return map("id", u.id, "token", u.token, "nickname", u.nickname == null ? "" : u.nickname,
                "head_image", url(u.head_image), "level", level, "integral", u.integral,
                "jifen_start", start, "jifen_end", end, "count_informs", unreadInforms(u),
                "is_qiandao", today().equals(u.qiandao) ? 1 : 0, "is_vip", u.is_vip);
    }

    public static String mask(String mobile) {
        return mobile == null || mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** An article as list rows read it (home list, circle list). */
    public Map<String, Object> articleItem(Rows.Article a) {
        Rows.User author = user(a.customer_id);
        return map("id", a.id, "type", a.type, "image", url(a.image), "title", a.title, "paper", a.paper,
                "head_image", author == null ? "" : url(author.head_image),
                "nickname", author == null ? "" : author.nickname, "is_vip", author == null ? 0 : author.is_vip,
                "level", author == null || author.admin == 1 ? 0 : level(author), "time", a.time);
    }

    /** An address as AddressModel reads it. */
    public Map<String, Object> addressItem(Rows.Address a) {
        return map("id", String.valueOf(a.id), "name", a.name, "mobile", mask(a.mobile), "mobile_show", a.mobile,
                "region", a.region, "address", a.address, "is_default", a.is_default);
    }

    /** A wine as list rows read it. */
    public Map<String, Object> wineItem(Rows.Wine w) {
        return map("id", w.id, "image", urls(w.image), "title", w.title, "title_en", w.title_en,
                "country", w.country, "vol", w.vol);
    }

    public int likeCount(int type, int articleId) {
        int n = 0;
        for (Rows.Mark m : likes) {
            if (m.type == type && m.article_id == articleId) {
                n++;
            }
        }
        return n;
    }
}
