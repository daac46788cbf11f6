// Part of the backend replacement: the funcs of articles and the circle (details, likes, collections, comments, reports, blogs, publishing).
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Articles {
    /** Points a user gains for publishing a circle article. */
    private static final int PUBLISH_POINTS = 10;
    private static final Comparator<Rows.Article> LATEST = Comparator.comparing((Rows.Article a) -> a.time).reversed();

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_GETARTICLEDETAILS, r -> {
            Store s = r.store;
            Rows.Article a = article(r, r.num("type", 0), r.num("id", 0));
            List<Object> content = new ArrayList<>();
            for (Rows.Block b : a.content) {
                if (b.type == 2) {
                    content.add(Store.map("type", 2, a.type == 1 ? "image" : "content", s.url(b.image),
                            "image_width", b.image_width, "image_height", b.image_height));
                } else if (b.type == 3) {
                    Map<String, Object> wine = s.wineItem(s.wine(b.id));
                    wine.put("type", 3);
                    content.add(wine);
                } else {
                    content.add(Store.map("type", b.type, "content", b.content));
                }
            }
            List<Object> comments = new ArrayList<>();
            for (Rows.Comment c : s.comments) {
                if (c.type == a.type && c.article_id == a.id && c.pid == 0) {
                    comments.add(comment(s, c));
                }
            }
            Rows.User u = r.userOrNull();
            Map<String, Object> info = s.articleItem(a);
            info.put("customer_id", a.customer_id);
            info.put("like_num", s.likeCount(a.type, a.id));
            info.put("content", content);
            return Store.map("info", info, "comment", comments,
                    "is_like", find(s.likes, u, a) == null ? 0 : 1, "is_collection", find(s.collections, u, a) == null ? 0 : 1);
        });
        funcs.put(NetWorkRequest.METHOD_DIANZANARTICLE, r -> toggle(r, r.store.likes));
        funcs.put(NetWorkRequest.METHOD_COLLECTARTICLE, r -> toggle(r, r.store.collections));
        funcs.put(NetWorkRequest.METHOD_ADDARTICLECOMMENT, r -> {
            Rows.User u = r.user();
            Rows.Article a = article(r, r.num("type", 0), r.num("id", 0));
            Rows.Comment parent = null;
            if (r.num("pid", 0) != 0) {
                parent = comment(r.store, r.num("pid", 0));
                if (parent.type != a.type || parent.article_id != a.id) {
                    throw new Api.Fail("评论不存在");
                }
            }
            Rows.Comment c = new Rows.Comment();
            c.id = r.store.newId();
            c.type = a.type;
            c.article_id = a.id;
            c.customer_id = u.id;
            c.pid = parent == null ? 0 : parent.id;
            c.content = r.need("content", "您还没有输入评论内容");
            c.time = Store.now();
            r.store.comments.add(c);
            return comment(r.store, parent == null ? c : parent);
        });
        funcs.put(NetWorkRequest.METHOD_GETINFORMATIONANDCIRCLEANDACTIVITYSINGLECOMMENT,
                r -> comment(r.store, comment(r.store, r.num("id", 0))));
        funcs.put(NetWorkRequest.METHOD_ADDINFORMATIONANDCIRCLEANDACTIVITYREPORT, r -> {
            Rows.User u = r.userOrNull();
            Rows.Report p = new Rows.Report();
            p.type = r.num("type", 0);
            p.target_id = r.num("id", 0);
            article(r, p.type, p.target_id);
            p.mold = r.num("mold", 0);
            p.content = p.mold == 5 ? r.need("content", "请填写举报原因") : r.str("content");
            p.customer_id = u == null ? 0 : u.id;
            p.time = Store.now();
            r.store.reports.add(p);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_GETALLBLOG, r -> {
            Store s = r.store;
            Rows.User u = s.user(r.num("customer_id", 0));
            if (u == null) {
                throw new Api.Fail("用户不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Rows.Article a : Store.page(articlesOf(s, u, 0), r)) {
                list.add(Store.map("id", a.id, "type", a.type, "image", s.url(a.image), "title", a.title, "paper", a.paper,
                        "date", a.time.substring(0, 10), "time", a.time.substring(5, 10)));
            }
            return Store.map("top", Store.map("image", s.url(u.head_image), "name", u.nickname, "level", s.level(u), "is_vip", u.is_vip),
                    "list", list);
        });
        funcs.put(NetWorkRequest.METHOD_GETMYBLOG, r -> {
            Store s = r.store;
            List<Object> list = new ArrayList<>();
            for (Rows.Article a : Store.page(articlesOf(s, r.user(), 2), r)) {
                list.add(Store.map("id", a.id, "image", s.url(a.image), "title", a.title, "paper", a.paper, "time", a.time.substring(0, 10)));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_DELMYBLOG, r -> {
            Rows.User u = r.user();
            Rows.Article a = article(r, 2, r.num("id", 0));
            if (a.customer_id != u.id) {
                throw new Api.Fail("只能删除自己的文章");
            }
            r.store.articles.remove(a);
            r.store.comments.removeIf(c -> c.type == a.type && c.article_id == a.id);
            r.store.likes.removeIf(m -> m.type == a.type && m.article_id == a.id);
            r.store.collections.removeIf(m -> m.type == a.type && m.article_id == a.id);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_MYCOLLECTION, r -> {
            Store s = r.store;
            Rows.User u = r.user();
            List<Rows.Mark> marks = new ArrayList<>();
            for (Rows.Mark m : s.collections) {
                if (m.customer_id == u.id && s.article(m.type, m.article_id) != null) {
                    marks.add(m);
                }
            }
            marks.sort(Comparator.comparing((Rows.Mark m) -> m.time).reversed());
            List<Object> list = new ArrayList<>();
            for (Rows.Mark m : Store.page(marks, r)) {
                list.add(s.articleItem(s.article(m.type, m.article_id)));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_CIRCLESEARCH, r -> {
            String keyword = r.str("keyword") == null ? "" : r.str("keyword").trim().toLowerCase();
            List<Rows.Wine> found = new ArrayList<>();
            for (Rows.Wine w : r.store.wines) {
                if (w.title.toLowerCase().contains(keyword) || (w.title_en != null && w.title_en.toLowerCase().contains(keyword))) {
                    found.add(w);
                }
            }
            List<Object> wine = new ArrayList<>();
            for (Rows.Wine w : Store.page(found, r)) {
                wine.add(r.store.wineItem(w));
            }
            return Store.map("wine", wine);
        });
        funcs.put(NetWorkRequest.METHOD_PUBLISHARTICLE, r -> {
            Store s = r.store;
            Rows.User u = r.user();
            Rows.Article a = new Rows.Article();
            a.type = 2;
            a.customer_id = u.id;
            a.title = r.need("title", "请输入标题");
            a.paper = r.str("paper");
            a.image = r.need("image", "请至少添加一张图片");
            for (JsonElement e : JsonParser.parseString(r.need("contents", "请添加内容")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                Rows.Block b = new Rows.Block();
                b.type = o.get("type").getAsInt();
                String value = o.get("content").getAsString();
                if (b.type == 2) {
                    BufferedImage img = image(s.files.get(value));
                    if (img == null) {
                        throw new Api.Fail("图片未上传：" + value);
                    }
                    b.image = value;
                    b.image_width = img.getWidth();
                    b.image_height = img.getHeight();
                } else if (b.type == 3) {
                    b.id = Integer.parseInt(value);
                    if (s.wine(b.id) == null) {
                        throw new Api.Fail("酒款不存在");
                    }
                } else {
                    b.content = value;
                }
                a.content.add(b);
            }
            a.id = s.newId();
            a.time = Store.now();
            s.articles.add(a);
            u.integral += PUBLISH_POINTS;
            Map<String, Object> info = s.articleItem(a);
            info.put("integral", PUBLISH_POINTS);
            info.put("level", s.level(u));
            return Store.map("info", info, "user", s.userInfo(u));
        });
    }

    /** The article of that type and id; fails when there is none. */
    private static Rows.Article article(Req r, int type, int id) {
        Rows.Article a = r.store.article(type, id);
        if (a == null) {
            throw new Api.Fail("文章不存在");
        }
        return a;
    }

    /** The user's articles, latest first; type 0 takes every type. */
    private static List<Rows.Article> articlesOf(Store s, Rows.User u, int type) {
        List<Rows.Article> list = new ArrayList<>();
        for (Rows.Article a : s.articles) {
            if (a.customer_id == u.id && (type == 0 || a.type == type)) {
                list.add(a);
            }
        }
        list.sort(LATEST);
        return list;
    }

    private static Rows.Mark find(List<Rows.Mark> marks, Rows.User u, Rows.Article a) {
        for (Rows.Mark m : marks) {
            if (u != null && m.customer_id == u.id && m.type == a.type && m.article_id == a.id) {
                return m;
            }
        }
        return null;
    }

    /** Adds the caller's like or collection of the article, or takes it back when there is one. */
    private static Object toggle(Req r, List<Rows.Mark> marks) {
        Rows.User u = r.user();
        Rows.Article a = article(r, r.num("type", 0), r.num("id", 0));
        Rows.Mark m = find(marks, u, a);
        if (m != null) {
            marks.remove(m);
            return null;
        }
        m = new Rows.Mark();
        m.customer_id = u.id;
        m.type = a.type;
        m.article_id = a.id;
        m.time = Store.now();
        marks.add(m);
        return null;
    }

    /** An article comment (not a wine one) by id; fails when there is none. */
    private static Rows.Comment comment(Store s, int id) {
        for (Rows.Comment c : s.comments) {
            if (c.id == id && c.type != Wine.WINE_COMMENT) {
                return c;
            }
        }
        throw new Api.Fail("评论不存在");
    }

    /** A comment with its replies, as CommentModel reads it. */
    private static Map<String, Object> comment(Store s, Rows.Comment c) {
        List<Object> child = new ArrayList<>();
        for (Rows.Comment x : s.comments) {
            if (x.pid == c.id && x.type == c.type) {
                Rows.User replier = s.user(x.customer_id);
                child.add(Store.map("nickname", replier == null ? "" : replier.nickname, "content", x.content));
            }
        }
        Rows.User u = s.user(c.customer_id);
        return Store.map("id", c.id, "article_id", c.article_id, "head_image", u == null ? "" : s.url(u.head_image),
                "is_vip", u == null ? 0 : u.is_vip, "nickname", u == null ? "" : u.nickname, "level", u == null ? 0 : s.level(u),
                "time", c.time, "content", c.content, "child", child);
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }
}
