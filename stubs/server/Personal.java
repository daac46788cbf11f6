// Part of the backend replacement: the personal funcs (addresses, VIP address check, reminders, notices, wine cabinet, tasting log).
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Personal {
    private static final Random RANDOM = new Random();

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_GETMYADDRESS, r -> {
            Rows.User u = r.user();
            List<Object> ordinary = new ArrayList<>();
            Map<String, Object> data = Store.map("ordinary", ordinary, "mobile", u.mobile == null ? "" : Store.mask(u.mobile));
            for (Rows.Address a : r.store.addresses) {
                if (a.customer_id == u.id && a.type == 1) {
                    data.put("vip", r.store.addressItem(a));
                } else if (a.customer_id == u.id) {
                    ordinary.add(r.store.addressItem(a));
                }
            }
            return data;
        });
        funcs.put(NetWorkRequest.METHOD_MANAGEADDRESS, r -> {
            Rows.User u = r.user();
            int type = r.num("type", 0);
            String name = r.need("name", "请填写收件人");
            String mobile = r.need("mobile", "请填写联系电话");
            String region = r.need("region", "请选择所在地区");
            String detail = r.need("address", "请填写详细地址");
            Rows.Address a = r.num("mode", 1) == 2 ? address(r, u) : null;
            if (type == 1 && !r.store.vipChecked.remove(u.id)) {
                throw new Api.Fail("请先验证手机号");
            }
            if (a == null) {
                for (Rows.Address x : r.store.addresses) {
                    if (type == 1 && x.customer_id == u.id && x.type == 1) {
                        throw new Api.Fail("会员地址已存在");
                    }
                }
                a = new Rows.Address();
                a.id = r.store.newId();
                a.customer_id = u.id;
                a.type = type;
                r.store.addresses.add(a);
            }
            a.name = name;
            a.mobile = mobile;
            a.region = region;
            a.address = detail;
            if (r.num("is_default", 0) == 1) {
                makeDefault(r.store, a);
            } else {
                a.is_default = 0;
            }
            return r.store.addressItem(a);
        });
        funcs.put(NetWorkRequest.METHOD_DELADDRESS, r -> {
            r.store.addresses.remove(address(r, r.user()));
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_SETDEFAULTADDRESS, r -> {
            makeDefault(r.store, address(r, r.user()));
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_SENDADDRESSCODE, r -> {
            Rows.User u = r.user();
            if (u.mobile == null || u.mobile.isEmpty()) {
                throw new Api.Fail("请先绑定手机号");
            }
            r.store.smsCodes.put(u.mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_VALIDATIONVIPCODE, r -> {
            Rows.User u = r.user();
            if (u.mobile == null || !r.need("code", "请输入验证码").equals(r.store.smsCodes.get(u.mobile))) {
                throw new Api.Fail("验证码错误");
            }
            r.store.smsCodes.remove(u.mobile);
            r.store.vipChecked.add(u.id);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_GETREMIND, r -> {
            Rows.User u = r.user();
            List<Rows.Remind> mine = new ArrayList<>();
            for (Rows.Remind x : r.store.reminds) {
                if (x.customer_id == u.id) {
                    mine.add(0, x);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Rows.Remind x : Store.page(mine, r)) {
                list.add(Store.map("id", x.id, "address", x.address, "number", x.number, "title", x.title,
                        "day", x.day, "time", x.time, "note", x.note, "image", r.store.urls(x.image)));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_ADDREMIND, r -> {
            Rows.Remind x = new Rows.Remind();
            x.customer_id = r.user().id;
            x.address = r.need("address", "请填写酒吧名称");
            x.title = r.need("title", "请填写酒名");
            if (r.num("day", 0) < 1) {
                throw new Api.Fail("请设置提醒天数");
            }
            x.day = String.valueOf(r.num("day", 0));
            x.number = r.str("number");
            x.note = r.str("note");
            JsonElement images = r.data.get("image");
            if (images != null && images.isJsonArray()) {
                for (JsonElement k : images.getAsJsonArray()) {
                    x.image.add(k.getAsString());
                }
            }
            x.id = r.store.newId();
            x.time = Store.today();
            r.store.reminds.add(x);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_DELREMIND, r -> {
            Rows.User u = r.user();
            int id = r.num("id", 0);
            if (!r.store.reminds.removeIf(x -> x.id == id && x.customer_id == u.id)) {
                throw new Api.Fail("提醒不存在");
            }
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_MYSYSTEMINFORMS, r -> {
            Rows.User u = r.user();
            List<Rows.Notice> mine = new ArrayList<>();
            for (Rows.Notice x : r.store.notices) {
                if (x.customer_id == u.id) {
                    mine.add(x);
                }
            }
            mine.sort(Comparator.comparing((Rows.Notice x) -> x.time).reversed());
            List<Object> list = new ArrayList<>();
            for (Rows.Notice x : Store.page(mine, r)) {
                x.is_read = 1;
                list.add(Store.map("id", x.id, "type", x.type, "article_id", x.article_id, "title", x.title,
                        "content", x.content, "time", x.time));
            }
            int commentCount = 0;
            for (Rows.Comment c : comments(r.store, u)) {
                commentCount += c.time.compareTo(r.store.seen.getOrDefault("comment" + u.id, "")) > 0 ? 1 : 0;
            }
            int likeCount = 0;
            for (Rows.Mark m : likes(r.store, u)) {
                likeCount += m.time.compareTo(r.store.seen.getOrDefault("like" + u.id, "")) > 0 ? 1 : 0;
            }
            return Store.map("comment_count", commentCount, "like_count", likeCount, "list", list);
        });
        funcs.put(NetWorkRequest.METHOD_DELMYINFORMS, r -> {
            Rows.User u = r.user();
            int id = r.num("msg_id", 0);
            if (!r.store.notices.removeIf(x -> x.id == id && x.customer_id == u.id)) {
                throw new Api.Fail("通知不存在");
            }
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_MYLIKEINFORMS, r -> {
            Rows.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Rows.Mark m : Store.page(see(r.store, u, "like", likes(r.store, u)), r)) {
                Rows.User from = r.store.user(m.customer_id);
                list.add(Store.map("initiate_id", String.valueOf(from.id), "initiate_head_image", r.store.url(from.head_image),
                        "initiate_nickname", from.nickname, "initiate_level", String.valueOf(r.store.level(from)),
                        "time", m.time, "article_id", String.valueOf(m.article_id), "article_info", articleInfo(r.store, m.type, m.article_id)));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_MYCOMMENTINFORMS, r -> {
            Rows.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Rows.Comment c : Store.page(see(r.store, u, "comment", comments(r.store, u)), r)) {
                Rows.Comment parent = comment(r.store, c.pid);
                Map<String, Object> shown = parent == null ? commenter(r.store, c) : commenter(r.store, parent);
                shown.put("child", parent == null ? Store.map("is_null", 1) : commenter(r.store, c));
                list.add(Store.map("initiate_id", String.valueOf(c.customer_id), "time", c.time,
                        "article_id", String.valueOf(c.article_id), "article_info", articleInfo(r.store, c.type, c.article_id), "comment", shown));
            }
            return list;
        });
        Api wineArk = r -> {
            Rows.User u = r.user();
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("1".equals(r.str("type"))) {
                for (Rows.Comment c : r.store.comments) {
                    if (c.type == Wine.WINE_COMMENT && c.pid == 0 && c.customer_id == u.id && r.store.wine(c.article_id) != null) {
                        Map<String, Object> w = r.store.wineItem(r.store.wine(c.article_id));
                        w.put("time", c.time);
                        w.put("content", c.content);
                        w.put("star", c.star);
                        rows.add(w);
                    }
                }
            } else {
                for (Rows.Want x : r.store.wants) {
                    if (x.customer_id == u.id && r.store.wine(x.wine_id) != null) {
                        Map<String, Object> w = r.store.wineItem(r.store.wine(x.wine_id));
                        w.put("time", x.time);
                        rows.add(w);
                    }
                }
            }
            rows.sort(Comparator.comparing((Map<String, Object> w) -> (String) w.get("time")).reversed());
            return Store.page(rows, r);
        };
        funcs.put(NetWorkRequest.METHOD_MYWINEARK, wineArk);
        funcs.put(NetWorkRequest.METHOD_DRINKMARK, wineArk);
    }

    /** The caller's address named by "id". */
    private static Rows.Address address(Req r, Rows.User u) {
        int id = r.num("id", 0);
        for (Rows.Address a : r.store.addresses) {
            if (a.id == id && a.customer_id == u.id) {
                return a;
            }
        }
        throw new Api.Fail("地址不存在");
    }

    private static void makeDefault(Store s, Rows.Address a) {
        for (Rows.Address x : s.addresses) {
            if (x.customer_id == a.customer_id && x.type == a.type) {
                x.is_default = x == a ? 1 : 0;
            }
        }
    }

    private static Rows.Comment comment(Store s, int id) {
        for (Rows.Comment c : s.comments) {
            if (id != 0 && c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> articleInfo(Store s, int type, int id) {
        Rows.Article a = s.article(type, id);
        return Store.map("type", type, "image", s.url(a.image), "title", a.title);
    }

    private static Map<String, Object> commenter(Store s, Rows.Comment c) {
        Rows.User from = s.user(c.customer_id);
        return Store.map("is_null", 0, "head_image", s.url(from.head_image), "nickname", from.nickname,
                "level", String.valueOf(s.level(from)), "content", c.content);
    }

    /** Others' likes on the user's articles, newest first. */
    private static List<Rows.Mark> likes(Store s, Rows.User u) {
        List<Rows.Mark> out = new ArrayList<>();
        for (Rows.Mark m : s.likes) {
            Rows.Article a = s.article(m.type, m.article_id);
            if (a != null && a.customer_id == u.id && m.customer_id != u.id) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparing((Rows.Mark m) -> m.time).reversed());
        return out;
    }

    /** Others' comments on the user's articles and replies to the user's comments there, newest first. */
    private static List<Rows.Comment> comments(Store s, Rows.User u) {
        List<Rows.Comment> out = new ArrayList<>();
        for (Rows.Comment c : s.comments) {
            Rows.Article a = s.article(c.type, c.article_id);
            Rows.Comment parent = comment(s, c.pid);
            if (a != null && c.customer_id != u.id && (a.customer_id == u.id || parent != null && parent.customer_id == u.id)) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing((Rows.Comment c) -> c.time).reversed());
        return out;
    }

    /** Marks the rows as read now and hands them back. */
    private static <T> List<T> see(Store s, Rows.User u, String kind, List<T> rows) {
        s.seen.put(kind + u.id, Store.now());
        return rows;
    }
}
