/*
 * Every reply has the shape {code, msg, data}: code 1 comes from ok, 0 from fail, and -1 from
 * relogin. A signed call's sign may arrive as a JSON object or as JSON text. Its accesskey must
 * match the one kept in the static SESSIONS map under "accid/userid", so only a user's most recent
 * newSession key passes. An open route uses the body's data object when the body carries a sign,
 * and otherwise the whole body. Routes are stored lowercased by on().
 */
package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend: the registry of endpoints. A family registers handlers by
 * "entity/action" (on = signed call, open = pre-login call posting the bare data object) and
 * seeders that fill every new company account. call() checks the sign, runs the handler under
 * the store lock and turns exceptions into code 0.
 */
public class Api {
    public interface Handler {
        JSONObject handle(Ctx c) throws Exception;
    }

    public interface Seeder {
        void seed(Store s, JSONObject accreg) throws Exception;
    }

    /** What a handler gets: the signer's account, store and employe row, the data, the sign's title. */
    public static class Ctx {
        public String route;
        public long accid;
        public Store store;
        public JSONObject user;
        public JSONObject data;
        public String progtitle = "";

        public long userid() {
            return user.optLong("epid");
        }

        /** The display name (epname) the app compares with operant. */
        public String username() {
            return user.optString("epname", "");
        }
    }

    private static final Map<String, String> SESSIONS = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    final List<Seeder> seeders = new ArrayList<>();

    public void on(String route, Handler h) {
        routes.put(route.toLowerCase(), h);
    }

    public void open(String route, Handler h) {
        on(route, h);
        open.add(route.toLowerCase());
    }

    public void seed(Seeder s) {
        seeders.add(s);
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", "").put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject ok() throws JSONException {
        return ok(null);
    }

    public static JSONObject fail(String msg) {
        return reply(0, msg);
    }

    public static JSONObject relogin(String msg) {
        return reply(-1, msg);
    }

    private static JSONObject reply(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg == null ? "" : msg).put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a session of the user; an older accesskey of the same user goes stale. */
    public static synchronized String newSession(long accid, long userid) {
        String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        SESSIONS.put(accid + "/" + userid, key);
        return key;
    }

    private static synchronized boolean valid(long accid, long userid, String key) {
        return key.equals(SESSIONS.get(accid + "/" + userid));
    }

    public JSONObject call(String route, String body) {
        Handler h = routes.get(route);
        if (h == null)
            return fail("未知接口: " + route);
        synchronized (Store.class) {
            try {
                JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                Ctx c = new Ctx();
                c.route = route;
                if (open.contains(route)) {
                    c.data = in.has("sign") && in.optJSONObject("data") != null ? in.getJSONObject("data") : in;
                } else {
                    Object sign = in.opt("sign");
                    JSONObject s = sign instanceof JSONObject ? (JSONObject) sign
                            : sign instanceof String && ((String) sign).startsWith("{") ? new JSONObject((String) sign) : new JSONObject();
                    c.accid = s.optLong("accid", -1);
                    if (!valid(c.accid, s.optLong("userid", -1), s.optString("accesskey", "")))
                        return relogin("登录已过期，请重新登录！");
                    c.store = Store.of(c.accid);
                    c.user = c.store.table("employe").get(s.optLong("userid", -1));
                    if (c.user == null)
                        return relogin("用户不存在，请重新登录！");
                    c.progtitle = s.optString("progtitle", "");
                    c.data = in.optJSONObject("data") == null ? new JSONObject() : in.getJSONObject("data");
                }
                JSONObject r = h.handle(c);
                clean(r);
                return r;
            } catch (Exception e) {
                e.printStackTrace();
                return fail(e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    /** No JSON null ever leaves the server: null becomes "". */
    static void clean(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = j.keys(); it.hasNext(); )
                keys.add(it.next());
            for (String k : keys) {
                if (j.isNull(k))
                    j.put(k, "");
                else
                    clean(j.get(k));
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                if (a.isNull(i))
                    a.put(i, "");
                else
                    clean(a.get(i));
            }
        }
    }
}
