// Part of the backend replacement: the funcs of the app's start and shell (start page, device, upgrade, user, sign-in).
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;

import java.util.Map;

public class Shell {

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_GETSTARTPAGE, r -> {
            Rows.Slide p = r.store.start_page;
            return p == null ? null : Store.map("type", p.type, "content", p.content, "image", r.store.url(p.image));
        });
        funcs.put(NetWorkRequest.METHOD_ADDDEVICETOKEN, r -> {
            Rows.User u = r.userOrNull();
            r.store.devices.put(r.need("token", "缺少设备号"), u == null ? 0 : u.id);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_GETANDROIDUPGRADE, r -> {
            Rows.Upgrade v = r.store.upgrade;
            return v == null ? null : Store.map("android_version", v.android_version, "android_renew", v.android_renew,
                    "android_title", v.android_title, "android_content", v.android_content, "android_url", r.store.url(v.android_url));
        });
        funcs.put(NetWorkRequest.METHOD_GETCUSTOMERINFO, r -> r.store.userInfo(r.user()));
        funcs.put(NetWorkRequest.METHOD_QIANDAO, r -> {
            Rows.User u = r.user();
            if (Store.today().equals(u.qiandao)) {
                throw new Api.Fail("今天已经签到过了");
            }
            u.qiandao = Store.today();
            u.integral += r.store.qiandao_points;
            return r.store.userInfo(u);
        });
    }
}
