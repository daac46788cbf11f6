// Part of the backend replacement: the funcs of the home tabs' lists (wine home, news, events, circle).
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Home {
    /** Wines shown per ranking block on the wine home; "more" lists them all. */
    private static final int RANKING_PREVIEW = 3;

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_GETHOMELIST, r -> {
            Store s = r.store;
            List<Object> classify = new ArrayList<>();
            for (Rows.Classify c : s.classifies) {
                classify.add(Store.map("id", c.id, "name", c.name, "image", s.url(c.image)));
            }
            List<Object> recommended = new ArrayList<>();
            for (Rows.Ranking k : s.recommended) {
                List<Object> child = new ArrayList<>();
                for (int id : k.wines.subList(0, Math.min(RANKING_PREVIEW, k.wines.size()))) {
                    child.add(s.wineItem(s.wine(id)));
                }
                recommended.add(Store.map("id", k.id, "title", k.title, "child", child));
            }
            return Store.map("classify", classify, "recommended", recommended);
        });
        funcs.put(NetWorkRequest.METHOD_GETHOMEPAGELIST, r -> {
            Store s = r.store;
            List<Object> slide = new ArrayList<>();
            for (Rows.Slide x : s.slides) {
                slide.add(Store.map("type", x.type, "content", x.content, "image", s.url(x.image)));
            }
            List<Rows.Article> home = new ArrayList<>();
            for (Rows.Article a : s.articles) {
                if (a.type == 1 || a.on_home == 1) {
                    home.add(a);
                }
            }
            home.sort(Comparator.comparing((Rows.Article a) -> a.time).reversed());
            List<Object> list = new ArrayList<>();
            for (Rows.Article a : Store.page(home, r)) {
                list.add(s.articleItem(a));
            }
            return Store.map("slide", slide, "home_list", list);
        });
        funcs.put(NetWorkRequest.METHOD_GETHOMEPAGEACTIVITYLIST, r -> {
            List<Rows.Event> events = new ArrayList<>(r.store.events);
            events.sort(Comparator.comparing((Rows.Event e) -> e.time_start).reversed());
            List<Object> list = new ArrayList<>();
            for (Rows.Event e : Store.page(events, r)) {
                list.add(Store.map("id", e.id, "image", r.store.url(e.image), "title", e.title,
                        "time_start", e.time_start, "time_end", e.time_end, "price", e.price));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_JIUYOUQUAN, r -> {
            Store s = r.store;
            List<Rows.Article> posts = new ArrayList<>();
            for (Rows.Article a : s.articles) {
                if (a.type == 2) {
                    posts.add(a);
                }
            }
            Comparator<Rows.Article> latest = Comparator.comparing((Rows.Article a) -> a.time).reversed();
            // type 1 is the "hot" tab (most liked first), type 2 the "latest" tab
            posts.sort("1".equals(r.str("type"))
                    ? Comparator.comparing((Rows.Article a) -> -s.likeCount(a.type, a.id)).thenComparing(latest) : latest);
            List<Object> list = new ArrayList<>();
            for (Rows.Article a : Store.page(posts, r)) {
                list.add(s.articleItem(a));
            }
            return list;
        });
    }
}
