// Part of the backend replacement: the event funcs (detail, participants, orders, vouchers, delivery) and the payment notice path.
package server;

import com.briravia.ispritis.MyConfig.Constant;
import com.briravia.ispritis.MyConfig.NetWorkRequest;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

public class Events {
    private static final Random RANDOM = new Random();

    static void register(Map<String, Api> funcs, HttpServer http, Store store) {
        funcs.put(NetWorkRequest.METHOD_GETACTIVITYINFO, r -> {
            Store s = r.store;
            Rows.Event e = event(r);
            Rows.User u = r.userOrNull();
            List<Object> content = new ArrayList<>();
            for (Rows.Block b : e.content) {
                Rows.Wine w = b.type == 3 ? s.wine(b.id) : null;
                content.add(w != null ? Store.map("type", 3, "id", w.id, "title", w.title, "country", w.country, "vol", w.vol, "image", s.urls(w.image))
                        : Store.map("type", b.type, "content", b.type == 2 ? s.url(b.image) : b.content, "image_width", b.image_width, "image_height", b.image_height));
            }
            Rows.Address a = null;
            for (Rows.Address x : s.addresses) {
                if (u != null && x.customer_id == u.id && x.type == 0 && x.is_default == 1) {
                    a = x;
                }
            }
            return Store.map("id", e.id, "title", e.title, "top_image", s.urls(e.top_image), "share_url", s.base + "/activity/" + e.id,
                    "label", e.label, "time_start", e.time_start, "time_end", e.time_end, "time", e.time, "deadline", e.deadline,
                    "address", e.address, "longitude", e.longitude, "latitude", e.latitude, "price", e.price,
                    "inventory", left(s, e), "number", String.valueOf(e.number), "participate", Store.map("list", joiners(s, e)),
                    "organizers", Store.map("name", e.organizers.name, "image", s.url(e.organizers.image), "contact", e.organizers.contact),
                    "activity_image", s.urls(e.activity_image), "content", content, "is_address", e.is_address,
                    "is_pay", u != null && paid(s, u, e) != null ? 1 : 0, "is_not_time", notOpen(e) ? 1 : 0,
                    "address_info", a == null ? null : s.addressItem(a));
        });
        funcs.put(NetWorkRequest.METHOD_GETPARTICIPATELIST, r -> Store.map("list", joiners(r.store, event(r))));
        funcs.put(NetWorkRequest.METHOD_BUYACTIVITYORDER, r -> {
            Store s = r.store;
            Rows.User u = r.user();
            Rows.Event e = event(r);
            int n = r.num("number", 0);
            if (notOpen(e)) {
                throw new Api.Fail("活动尚未开始报名");
            } else if (paid(s, u, e) != null) {
                throw new Api.Fail("您已参加该活动");
            } else if (n < 1) {
                throw new Api.Fail("请选择购买数量");
            } else if (n > left(s, e)) {
                throw new Api.Fail("名额不足");
            }
            Rows.Address a = null;
            for (Rows.Address x : s.addresses) {
                if (x.customer_id == u.id && String.valueOf(x.id).equals(r.str("address_id"))) {
                    a = x;
                }
            }
            if (e.is_address == 1 && a == null) {
                throw new Api.Fail("请选择收货地址");
            }
            Rows.Order o = null;
            for (Rows.Order x : s.orders) {
                if (x.customer_id == u.id && x.activity_id == e.id && x.is_pay == 0) {
                    o = x;
                }
            }
            if (o == null) {
                o = new Rows.Order();
                o.order_number = "A" + Store.today().replace("-", "") + s.newId();
                o.customer_id = u.id;
                o.activity_id = e.id;
                s.orders.add(o);
            }
            o.pay_number = n;
            o.price = e.price;
            o.total_price = new BigDecimal(e.price).multiply(BigDecimal.valueOf(n)).stripTrailingZeros().toPlainString();
            o.created_time = Store.now();
            o.name = a == null ? null : a.name;
            o.mobile = a == null ? null : a.mobile;
            o.address = a == null ? null : a.region + " " + a.address;
            // no payment provider stands behind this server: the prepay id handed to WeChat Pay is the order number,
            // signed for the WeChat app as WeChat Pay asks, with this server's key
            String nonce = Long.toString(Math.abs(RANDOM.nextLong()), 36);
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String sign = BackendServer.md5(("appid=" + Constant.WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + Constant.WX_PARTNERID + "&prepayid=" + o.order_number + "&timestamp=" + time + "&key=" + NetWorkRequest.encryptKey)
                    .getBytes(StandardCharsets.UTF_8)).toUpperCase();
            return Store.map("order_number", o.order_number, "total_price", o.total_price, "prepayid", o.order_number,
                    "noncestr", nonce, "timestamp", time, "sign", sign);
        });
        funcs.put(NetWorkRequest.METHOD_GETPAYVOUCHER, r -> {
            Rows.User u = r.user();
            for (Rows.Order o : r.store.orders) {
                if (o.customer_id == u.id && o.order_number.equals(r.str("order_number"))) {
                    if (o.is_pay == 0) {
                        throw new Api.Fail("订单未支付");
                    }
                    return Store.map("code", code(o));
                }
            }
            throw new Api.Fail("订单不存在");
        });
        funcs.put(NetWorkRequest.METHOD_GETMYACTIVITY, r -> {
            Store s = r.store;
            Rows.User u = r.user();
            List<Rows.Order> mine = new ArrayList<>();
            for (Rows.Order o : s.orders) {
                Rows.Event e = event(s, o.activity_id);
                // tab 1 "进行中": tickets with uses left, deliveries not yet received; tab 0 "已结束": the rest
                boolean over = e.is_address == 1 ? o.customer_status == 3 : o.number == 0;
                if (o.customer_id == u.id && o.is_pay == 1 && over != "1".equals(r.str("type"))) {
                    mine.add(o);
                }
            }
            mine.sort(Comparator.comparing((Rows.Order o) -> o.created_time).reversed());
            List<Object> list = new ArrayList<>();
            for (Rows.Order o : Store.page(mine, r)) {
                list.add(row(s, o));
            }
            return list;
        });
        funcs.put(NetWorkRequest.METHOD_GETMYACTIVITYINFO, r -> {
            Store s = r.store;
            Rows.User u = r.user();
            Rows.Event e = event(r);
            List<Object> list = new ArrayList<>();
            for (Rows.Order o : s.orders) {
                if (o.customer_id == u.id && o.activity_id == e.id && o.is_pay == 1) {
                    list.add(row(s, o));
                }
            }
            if (list.isEmpty()) {
                throw new Api.Fail("订单不存在");
            }
            return e.is_address == 1 ? list : list.get(0);
        });
        funcs.put(NetWorkRequest.METHOD_GETMYACTIVITYINFONUMBER, r -> Store.map("number", mine(r, r.need("code", "缺少券码"), true).number));
        funcs.put(NetWorkRequest.METHOD_CONFIRMORDER, r -> {
            // the app sends the row's logistics number as "order_number" (MyActiveDetailWithAddressActivity)
            Rows.Order o = mine(r, r.need("order_number", "缺少订单号"), false);
            if (o.customer_status != 2) {
                throw new Api.Fail(o.customer_status == 3 ? "已确认收货" : "商品尚未发货");
            }
            o.customer_status = 3;
            return null;
        });
        // the payment providers' notice that an order (form field out_trade_no) has been paid
        http.createContext("/notify", ex -> {
            String form = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String number = URLDecoder.decode(form.replaceFirst(".*out_trade_no=([^&]*).*", "$1"), "UTF-8");
            int status = 404;
            synchronized (store) {
                for (Rows.Order o : store.orders) {
                    if (o.order_number.equals(number)) {
                        status = 200;
                        if (o.is_pay == 0) {
                            o.is_pay = 1;
                            o.code = Long.toString(Math.abs(RANDOM.nextLong()), 36).toUpperCase();
                            o.number = o.pay_number;
                            o.customer_status = event(store, o.activity_id).is_address == 1 ? 1 : 0;
                            o.created_time = Store.now();
                        }
                    }
                }
            }
            byte[] body = (status == 200 ? "success" : "fail").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Rows.Event event(Req r) {
        Rows.Event e = event(r.store, r.num("id", 0));
        if (e == null) {
            throw new Api.Fail("活动不存在");
        }
        return e;
    }

    private static Rows.Event event(Store s, int id) {
        for (Rows.Event e : s.events) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private static boolean notOpen(Rows.Event e) {
        return e.sale_start != null && Store.now().compareTo(e.sale_start) < 0;
    }

    private static Rows.Order paid(Store s, Rows.User u, Rows.Event e) {
        for (Rows.Order o : s.orders) {
            if (o.customer_id == u.id && o.activity_id == e.id && o.is_pay == 1) {
                return o;
            }
        }
        return null;
    }

    private static int left(Store s, Rows.Event e) {
        int left = e.number;
        for (Rows.Order o : s.orders) {
            if (o.activity_id == e.id && o.is_pay == 1) {
                left -= o.pay_number;
            }
        }
        return left;
    }

    private static List<Object> joiners(Store s, Rows.Event e) {
        List<Object> list = new ArrayList<>();
        for (Rows.Order o : s.orders) {
            Rows.User u = s.user(o.customer_id);
            if (o.activity_id == e.id && o.is_pay == 1 && u != null) {
                list.add(Store.map("head_image", s.url(u.head_image), "nickname", u.nickname, "level", s.level(u), "is_vip", u.is_vip));
            }
        }
        return list;
    }

    /** The caller's paid order by voucher token or (when byCode is false) by logistics number. */
    private static Rows.Order mine(Req r, String key, boolean byCode) {
        Rows.User u = r.user();
        for (Rows.Order o : r.store.orders) {
            if (o.customer_id == u.id && o.is_pay == 1 && key.equals(byCode ? o.code : o.logistics_number)) {
                return o;
            }
        }
        throw new Api.Fail("订单不存在");
    }

    private static String code(Rows.Order o) {
        return new Gson().toJson(Store.map("token", o.code));
    }

    private static Map<String, Object> row(Store s, Rows.Order o) {
        Rows.Event e = event(s, o.activity_id);
        return Store.map("id", String.valueOf(e.id), "is_address", e.is_address, "organizers_image", s.url(e.organizers.image),
                "organizers_name", e.organizers.name, "activity_image", s.url(e.image), "title", e.title,
                "time_start", e.time_start, "time_end", e.time_end, "price", o.price, "number", String.valueOf(o.number),
                "pay_number", String.valueOf(o.pay_number), "total_price", o.total_price, "name", o.name, "mobile", o.mobile,
                "address", o.address, "logistics_number", o.logistics_number, "logistics_url", o.logistics_url,
                "created_time", o.created_time, "customer_status", o.customer_status, "code", code(o));
    }
}
