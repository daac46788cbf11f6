// Part of the backend replacement: one POST to the api path, with its data fields and the caller.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Req {
    public final Store store;
    public final JsonObject data;
    private final String token;

    Req(Store store, JsonObject data, String token) {
        this.store = store;
        this.data = data;
        this.token = token;
    }

    /** The field as text, or null when absent or null. */
    public String str(String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The field as text, failing with msg when it is absent or blank. */
    public String need(String key, String msg) {
        String s = str(key);
        if (s == null || s.trim().isEmpty()) {
            throw new Api.Fail(msg);
        }
        return s.trim();
    }

    public int num(String key, int def) {
        String s = str(key);
        try {
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The signed-in caller, or null. */
    public Rows.User userOrNull() {
        return store.byToken(token);
    }

    /** The signed-in caller; fails with "请先登录" when there is none. */
    public Rows.User user() {
        Rows.User u = userOrNull();
        if (u == null) {
            throw new Api.Fail("请先登录");
        }
        return u;
    }
}
