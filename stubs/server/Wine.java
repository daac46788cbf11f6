// Part of the backend replacement: the wine funcs (classifications and filtered lists, rankings, brand lists, details, wants, wine comments) and search.
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Wine {
    /** Comment type of wine comments; their article_id is the wine id. */
    static final int WINE_COMMENT = 5;

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_GETCLASSIFY, r -> {
            Rows.Classify c = null;
            for (Rows.Classify x : r.store.classifies) {
                if (x.id == r.num("id", 0)) {
                    c = x;
                }
            }
            if (c == null) {
                throw new Api.Fail("分类不存在");
            }
            // the "more" screens list plain options, so letters are used in the top-bar popups only
            List<Object> more = new ArrayList<>();
            for (int aid : c.more) {
                more.add(group(r.store, aid, false));
            }
            return Store.map("top1", group(r.store, c.top1, true), "top2", group(r.store, c.top2, true), "more", more);
        });
        funcs.put(NetWorkRequest.METHOD_GETWINELIST, r -> {
            Map<String, String> filter = new LinkedHashMap<>();
            for (String key : new String[]{"top1_json", "top2_json", "more_json"}) {
                JsonElement e = r.data.get(key);
                if (e != null && e.isJsonArray()) {
                    for (JsonElement f : e.getAsJsonArray()) {
                        String acid = f.getAsJsonObject().get("acid").getAsString();
                        if (!acid.isEmpty() && !"0".equals(acid)) {
                            filter.put(f.getAsJsonObject().get("aid").getAsString(), acid);
                        }
                    }
                }
            }
            List<Rows.Wine> found = new ArrayList<>();
            for (Rows.Wine w : r.store.wines) {
                boolean match = w.classify_id == r.num("id", 0);
                for (Map.Entry<String, String> f : filter.entrySet()) {
                    match &= f.getValue().equals(String.valueOf(w.attrs.get(f.getKey())));
                }
                if (match) {
                    found.add(w);
                }
            }
            return wineItems(r, found);
        });
        funcs.put(NetWorkRequest.METHOD_GETRECOMMENDEDLIST, r -> {
            for (Rows.Ranking k : r.store.recommended) {
                if (k.id == r.num("id", 0)) {
                    return wineItems(r, wines(r.store, k.wines));
                }
            }
            throw new Api.Fail("榜单不存在");
        });
        funcs.put(NetWorkRequest.METHOD_GETBRANDWINELIST, r -> {
            for (Rows.Brand b : r.store.brands) {
                if (b.id == r.num("id", 0) && b.type == r.num("type", 0)) {
                    return Store.map("info", Store.map("title", b.title, "title_en", b.title_en, "content", b.content),
                            "list", wineItems(r, wines(r.store, b.wines)));
                }
            }
            throw new Api.Fail("品牌不存在");
        });
        funcs.put(NetWorkRequest.METHOD_GETWINEINFO, r -> {
            Store s = r.store;
            Rows.Wine w = wine(r, r.str("id"));
            Rows.User u = r.userOrNull();
            List<Object> attribute = new ArrayList<>();
            for (Rows.Attribute a : s.attributes) {
                Rows.Option o = option(a, w.attrs.get(String.valueOf(a.aid)));
                if (o != null) {
                    List<Object> child = new ArrayList<>();
                    child.add(Store.map("acid", o.acid, "name", o.name, "paper", o.paper == null ? "" : o.paper,
                            "is_search", o.is_search, "distillery_id", o.distillery_id));
                    attribute.add(Store.map("aid", a.aid, "name", a.name, "child", child));
                }
            }
            List<Object> comment = new ArrayList<>();
            int drinks = 0;
            boolean drunk = false;
            for (Rows.Comment c : s.comments) {
                if (c.type == WINE_COMMENT && c.article_id == w.id && c.pid == 0) {
                    comment.add(0, comment(s, c));
                    drinks++;
                    drunk |= u != null && c.customer_id == u.id;
                }
            }
            int wants = 0;
            boolean wanted = false;
            for (Rows.Want x : s.wants) {
                if (x.wine_id == w.id) {
                    wants++;
                    wanted |= u != null && x.customer_id == u.id;
                }
            }
            List<Object> brandList = new ArrayList<>();
            for (Rows.Wine x : s.wines) {
                if (w.brand_id != 0 && x.brand_id == w.brand_id && x != w) {
                    brandList.add(s.wineItem(x));
                }
            }
            Map<String, Object> info = s.wineItem(w);
            info.putAll(Store.map("country_image", s.url(w.country_image), "wine_type", w.wine_type, "cl", w.cl,
                    "price", w.price, "price_range", w.price_range, "score", w.score, "want_num", wants, "drink_num", drinks));
            Object distillery = null;
            for (Rows.Distillery d : s.distilleries) {
                if (d.id == w.distillery_id) {
                    distillery = Store.map("image", s.url(d.image), "name", d.name, "region", d.region,
                            "production", d.production, "distillery_status", d.distillery_status);
                }
            }
            return Store.map("info", info, "paper", w.paper, "attribute", attribute, "comment", comment,
                    "brand_list", brandList, "distillery", distillery, "is_dejiang", w.is_dejiang,
                    "is_drink", drunk ? 1 : 0, "is_want", wanted ? 1 : 0);
        });
        funcs.put(NetWorkRequest.METHOD_ADDWINECOLLECTION, r -> {
            Rows.User u = r.user();
            Rows.Wine w = wine(r, r.str("id"));
            for (Rows.Want x : r.store.wants) {
                if (x.wine_id == w.id && x.customer_id == u.id) {
                    throw new Api.Fail("已经收藏过了");
                }
            }
            Rows.Want x = new Rows.Want();
            x.customer_id = u.id;
            x.wine_id = w.id;
            x.time = Store.now();
            r.store.wants.add(x);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_ADDWINECOMMENT, r -> {
            Rows.User u = r.user();
            Rows.Comment c = new Rows.Comment();
            c.content = r.need("content", "您还没有输入评论内容");
            c.pid = r.num("pid", 0);
            Rows.Comment parent = c.pid == 0 ? null : wineComment(r.store, c.pid);
            c.article_id = parent == null ? wine(r, r.str("id")).id : parent.article_id;
            c.id = r.store.newId();
            c.type = WINE_COMMENT;
            c.customer_id = u.id;
            c.star = c.pid == 0 && r.str("star") != null ? Float.parseFloat(r.str("star")) : 0;
            c.time = Store.now();
            if (r.data.has("image") && r.data.get("image").isJsonArray()) {
                for (JsonElement e : r.data.getAsJsonArray("image")) {
                    c.image.add(e.getAsString());
                }
            }
            r.store.comments.add(c);
            return Store.map("comment", comment(r.store, parent == null ? c : parent));
        });
        funcs.put(NetWorkRequest.METHOD_GETWINESINGLECOMMENT, r -> comment(r.store, wineComment(r.store, r.num("id", 0))));
        funcs.put(NetWorkRequest.METHOD_GETSEARCHHOME, r -> {
            List<Object> ads = new ArrayList<>();
            for (Rows.Slide x : r.store.search_ads) {
                ads.add(Store.map("type", x.type, "content", x.content, "image", r.store.url(x.image), "title", x.title));
            }
            return Store.map("up_tag", tags(r.store.up_tags), "down_tag", tags(r.store.down_tags), "ad_list", ads);
        });
        funcs.put(NetWorkRequest.METHOD_SEARCHUPTAG, r -> {
            Rows.Tag t = tag(r.store.up_tags, r.num("id", 0));
            return "2".equals(r.str("type")) ? articleItems(r, articles(r.store, t.articles)) : wineItems(r, wines(r.store, t.wines));
        });
        funcs.put(NetWorkRequest.METHOD_SEARCHDOWNTAG, r -> wineItems(r, wines(r.store, tag(r.store.down_tags, r.num("id", 0)).wines)));
        funcs.put(NetWorkRequest.METHOD_SEARCHALL, r -> {
            String word = r.need("keyword", "请输入关键词").toLowerCase();
            if ("2".equals(r.str("type"))) {
                List<Rows.Article> found = new ArrayList<>();
                for (Rows.Article a : r.store.articles) {
                    if (a.title.toLowerCase().contains(word)) {
                        found.add(a);
                    }
                }
                return articleItems(r, found);
            }
            List<Rows.Wine> found = new ArrayList<>();
            for (Rows.Wine w : r.store.wines) {
                if (w.title.toLowerCase().contains(word) || w.title_en.toLowerCase().contains(word)) {
                    found.add(w);
                }
            }
            return wineItems(r, found);
        });
    }

    /** An attribute group as WineClassifyModel reads it: plain options, or options grouped by initial letter. */
    private static Map<String, Object> group(Store s, int aid, boolean letters) {
        Rows.Attribute a = null;
        for (Rows.Attribute x : s.attributes) {
            if (x.aid == aid) {
                a = x;
            }
        }
        Map<String, List<Object>> byLetter = new LinkedHashMap<>();
        List<Object> child = new ArrayList<>();
        for (Rows.Option o : a.child) {
            Map<String, Object> item = Store.map("acid", o.acid, "name", o.name, "name_en", o.name_en);
            if (letters && a.grouped == 1) {
                item.put("zimu", o.zimu);
                byLetter.computeIfAbsent(o.zimu, k -> new ArrayList<>()).add(item);
            } else {
                child.add(item);
            }
        }
        for (Map.Entry<String, List<Object>> e : byLetter.entrySet()) {
            child.add(Store.map("zimu", e.getKey(), "child", e.getValue()));
        }
        return Store.map("aid", a.aid, "name", a.name, "name_en", a.name_en, "child", child);
    }

    private static Rows.Option option(Rows.Attribute a, Integer acid) {
        for (Rows.Option o : a.child) {
            if (acid != null && o.acid == acid) {
                return o;
            }
        }
        return null;
    }

    private static Rows.Wine wine(Req r, String id) {
        Rows.Wine w = id == null || !id.matches("\\d+") ? null : r.store.wine(Integer.parseInt(id));
        if (w == null) {
            throw new Api.Fail("酒款不存在");
        }
        return w;
    }

    private static List<Rows.Wine> wines(Store s, List<Integer> ids) {
        List<Rows.Wine> out = new ArrayList<>();
        for (int id : ids) {
            out.add(s.wine(id));
        }
        return out;
    }

    private static List<Rows.Article> articles(Store s, List<Integer> ids) {
        List<Rows.Article> out = new ArrayList<>();
        for (Rows.Article a : s.articles) {
            if (ids.contains(a.id)) {
                out.add(a);
            }
        }
        return out;
    }

    private static List<Object> wineItems(Req r, List<Rows.Wine> wines) {
        List<Object> out = new ArrayList<>();
        for (Rows.Wine w : Store.page(wines, r)) {
            out.add(r.store.wineItem(w));
        }
        return out;
    }

    private static List<Object> articleItems(Req r, List<Rows.Article> articles) {
        List<Object> out = new ArrayList<>();
        for (Rows.Article a : Store.page(articles, r)) {
            out.add(r.store.articleItem(a));
        }
        return out;
    }

    private static List<Object> tags(List<Rows.Tag> tags) {
        List<Object> out = new ArrayList<>();
        for (Rows.Tag t : tags) {
            out.add(Store.map("id", String.valueOf(t.id), "title", t.title));
        }
        return out;
    }

    private static Rows.Tag tag(List<Rows.Tag> tags, int id) {
        for (Rows.Tag t : tags) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Api.Fail("标签不存在");
    }

    private static Rows.Comment wineComment(Store s, int id) {
        for (Rows.Comment c : s.comments) {
            if (c.id == id && c.type == WINE_COMMENT) {
                return c;
            }
        }
        throw new Api.Fail("评论不存在");
    }

    /** A wine comment as CommentModel reads it, with its replies. */
    private static Map<String, Object> comment(Store s, Rows.Comment c) {
        List<Object> child = new ArrayList<>();
        for (Rows.Comment x : s.comments) {
            if (x.type == WINE_COMMENT && x.pid == c.id) {
                child.add(Store.map("nickname", nickname(s, x.customer_id), "content", x.content));
            }
        }
        Rows.User author = s.user(c.customer_id);
        return Store.map("id", c.id, "article_id", c.article_id, "head_image", author == null ? "" : s.url(author.head_image),
                "is_vip", author == null ? 0 : author.is_vip, "nickname", nickname(s, c.customer_id),
                "level", author == null ? 0 : s.level(author), "time", c.time, "content", c.content, "star", c.star, "child", child);
    }

    private static String nickname(Store s, int id) {
        Rows.User u = s.user(id);
        return u == null || u.nickname == null ? "" : u.nickname;
    }
}
