// Part of the backend replacement: the account funcs (login, SMS codes, registration, passwords, profile, bindings).
package server;

import com.briravia.ispritis.MyConfig.NetWorkRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

public class Accounts {
    private static final Random RANDOM = new Random();

    static void register(Map<String, Api> funcs) {
        funcs.put(NetWorkRequest.METHOD_LOGIN, r -> {
            Rows.User u = r.store.byMobile(r.need("mobile", "请输入手机号"));
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) {
                throw new Api.Fail("手机号或密码错误");
            }
            return signIn(r.store, u);
        });
        funcs.put(NetWorkRequest.METHOD_SENDSECURITYCODE, r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) {
                throw new Api.Fail("手机号格式不正确");
            }
            Rows.User owner = r.store.byMobile(mobile);
            String type = r.str("type");
            if ("1".equals(type) && owner != null) {
                throw new Api.Fail("该手机号已注册");
            } else if ("2".equals(type) && owner == null) {
                throw new Api.Fail("该手机号未注册");
            } else if ("4".equals(type) && owner != null && owner != r.userOrNull()) {
                throw new Api.Fail("该手机号已被绑定");
            } else if (!"1".equals(type) && !"2".equals(type) && !"4".equals(type)) {
                throw new Api.Fail("短信类型错误");
            }
            r.store.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_CHECKVALIDATIONCODE, r -> {
            String mobile = r.need("mobile", "请输入手机号");
            checkCode(r, mobile);
            if (r.store.byMobile(mobile) != null) {
                throw new Api.Fail("该手机号已注册");
            }
            r.store.verified.add(mobile);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_REGISTER, r -> {
            String type = r.need("type", "注册类型错误");
            Rows.User u = new Rows.User();
            if ("4".equals(type)) {
                u.mobile = r.need("mobile", "请输入手机号");
                if (!r.store.verified.contains(u.mobile) || r.store.byMobile(u.mobile) != null) {
                    throw new Api.Fail("请先验证手机号");
                }
                u.password = r.need("password", "请输入密码");
                u.nickname = r.need("nickname", "请输入昵称");
                u.born = r.str("born");
                u.way = r.str("way");
                r.store.verified.remove(u.mobile);
                r.store.smsCodes.remove(u.mobile);
            } else {
                String openid = r.need("openid", "缺少第三方账号");
                if (r.store.byOpenid(type, openid) != null) {
                    throw new Api.Fail("该账号已注册");
                }
                u.openid.put(type, openid);
                u.nickname = r.str("nickname") == null ? "" : r.str("nickname");
            }
            u.id = r.store.newId();
            u.head_image = r.str("head_image");
            r.store.users.add(u);
            return signIn(r.store, u);
        });
        funcs.put(NetWorkRequest.METHOD_LOGIN_OTHERPLATFORM, r -> {
            Rows.User u = r.store.byOpenid(r.need("type", "登录类型错误"), r.need("openid", "缺少第三方账号"));
            return u == null ? Store.map("is_reg", 0) : Store.map("is_reg", 1, "info", signIn(r.store, u));
        });
        funcs.put(NetWorkRequest.METHOD_FORGOTPASSWORD, r -> {
            String mobile = r.need("mobile", "请输入手机号");
            Rows.User u = r.store.byMobile(mobile);
            if (u == null) {
                throw new Api.Fail("该手机号未注册");
            }
            checkCode(r, mobile);
            u.password = r.need("password", "请输入新密码");
            r.store.smsCodes.remove(mobile);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_ISMOBILE, r -> {
            Rows.User u = r.user();
            boolean has = u.mobile != null && !u.mobile.isEmpty();
            return Store.map("is_mobile", has ? 1 : 0, "mobile", has ? Store.mask(u.mobile) : "");
        });
        funcs.put(NetWorkRequest.METHOD_BINDINGMOBLIE, r -> {
            Rows.User u = r.user();
            String mobile = r.need("mobile", "请输入手机号");
            checkCode(r, mobile);
            Rows.User owner = r.store.byMobile(mobile);
            if (owner != null && owner != u) {
                throw new Api.Fail("该手机号已被绑定");
            }
            u.mobile = mobile;
            u.password = r.need("password", "请输入密码");
            r.store.smsCodes.remove(mobile);
            return null;
        });
        funcs.put(NetWorkRequest.METHOD_GETBINDINGQUICK, r -> bindings(r.user()));
        funcs.put(NetWorkRequest.METHOD_BINDINGQUICK, r -> {
            Rows.User u = r.user();
            String type = r.need("type", "绑定类型错误");
            if (!type.matches("[123]")) {
                throw new Api.Fail("绑定类型错误");
            }
            String openid = r.need("openid", "缺少第三方账号");
            Rows.User owner = r.store.byOpenid(type, openid);
            if (owner != null && owner != u) {
                throw new Api.Fail("该账号已绑定其他用户");
            }
            u.openid.put(type, openid);
            return bindings(u);
        });
        funcs.put(NetWorkRequest.METHOD_CHANGEPASSWORD, r -> {
            Rows.User u = r.user();
            String password = r.need("password", "请输入新密码");
            if (u.password == null || !u.password.equals(r.str("old_password"))) {
                throw new Api.Fail("原密码错误");
            }
            u.password = password;
            return r.store.userInfo(u);
        });
        funcs.put(NetWorkRequest.METHOD_CHANGENICKNAME, r -> {
            Rows.User u = r.user();
            u.nickname = r.need("nickname", "请输入昵称");
            return r.store.userInfo(u);
        });
        funcs.put(NetWorkRequest.METHOD_CHANGEHEADIMAGE, r -> {
            Rows.User u = r.user();
            u.head_image = r.need("head_image", "请选择头像");
            return r.store.userInfo(u);
        });
        funcs.put(NetWorkRequest.METHOD_GETPUBLICUPLOADTOKEN, r -> {
            String policy = "{\"scope\":\"ispirits\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "local:" + r.store.mintToken() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            r.store.uploadTokens.add(token);
            return token;
        });
        funcs.put(NetWorkRequest.METHOD_FEEDBACK, r -> {
            Rows.Feedback f = new Rows.Feedback();
            f.content = r.need("content", "请输入反馈内容");
            Rows.User u = r.userOrNull();
            f.customer_id = u == null ? 0 : u.id;
            f.time = Store.now();
            r.store.feedbacks.add(f);
            return null;
        });
    }

    private static Map<String, Object> signIn(Store s, Rows.User u) {
        if (u.token == null) {
            u.token = s.mintToken();
        }
        return s.userInfo(u);
    }

    private static void checkCode(Req r, String mobile) {
        String code = r.need("code", "请输入验证码");
        if (!code.equals(r.store.smsCodes.get(mobile))) {
            throw new Api.Fail("验证码错误");
        }
    }

    private static Map<String, Object> bindings(Rows.User u) {
        return Store.map("weibo", Store.map("is_binding", u.openid.containsKey("1") ? 1 : 0),
                "qq", Store.map("is_binding", u.openid.containsKey("2") ? 1 : 0),
                "weixin", Store.map("is_binding", u.openid.containsKey("3") ? 1 : 0));
    }
}
