package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: list/get/add/update/delete of a plain base-data entity.
 * Crud.crud(api, "brand", "brandid") registers the five routes; the options (chained) say what the
 * list searches and filters, which name is unique, which fields are derived on every read, and
 * what a new row starts with (noused 0 always).
 * list: {total, list[]} with the request's filters and paging (and the signed-in user's rights, see
 * rights()); get: {list:[row]} (or the row
 * itself with getObject()); add: {key: id}; update: only the keys sent; delete: by key.
 */
public class Crud {
    public interface Derive {
        void apply(Store s, JSONObject row) throws Exception;
    }

    /** Returns a refusal message, or null to go on. */
    public interface Check {
        String check(Api.Ctx c, JSONObject row) throws Exception;
    }

    public final String entity, key;
    private String[] search = {}, eq = {}, like = {};
    private String unique, uniqueMsg, rights;
    private boolean getObject;
    private final JSONObject defaults = new JSONObject();
    private final List<Derive> derives = new ArrayList<>();
    private final Map<String, Check> checks = new HashMap<>();
    private final Map<String, Derive> afters = new HashMap<>();

    private Crud(String entity, String key) throws Exception {
        this.entity = entity;
        this.key = key;
        defaults.put("noused", 0);
    }

    public static Crud crud(Api api, String entity, String key) throws Exception {
        return crud(api, entity, key, 1);
    }

    /** start: the first id of the table (e.g. 100 for payway, where lower ids are the system's). */
    public static Crud crud(Api api, final String entity, String key, long start) throws Exception {
        Store.define(entity, key, start);
        final Crud c = new Crud(entity, key);
        api.on(entity + "/list", x -> Api.ok(Store.page(c.granted(x, c.select(x.store, x.data)), x.data)));
        api.on(entity + "/get", c::get);
        api.on(entity + "/add", c::add);
        api.on(entity + "/update", c::update);
        api.on(entity + "/delete", c::delete);
        return c;
    }

    public Crud search(String... fields) {
        search = fields;
        return this;
    }

    public Crud eq(String... keys) {
        eq = keys;
        return this;
    }

    public Crud like(String... keys) {
        like = keys;
        return this;
    }

    public Crud unique(String field, String msg) {
        unique = field;
        uniqueMsg = msg;
        return this;
    }

    /**
     * The list shows the signed-in user only the rows the rights table link ({epid, key}) grants
     * him; the system administrator (role 0) sees all.
     */
    public Crud rights(String link) {
        rights = link;
        return this;
    }

    List<JSONObject> granted(Api.Ctx c, List<JSONObject> rows) {
        if (rights != null && c.user.optLong("levelid", -1) != 0)
            rows.removeIf(r -> c.store.table(rights).where("epid", c.userid(), key, r.opt(key)).isEmpty());
        return rows;
    }

    public Crud getObject() {
        getObject = true;
        return this;
    }

    public Crud defaults(Object... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2)
            defaults.put((String) pairs[i], pairs[i + 1]);
        return this;
    }

    public Crud derive(Derive d) {
        derives.add(d);
        return this;
    }

    /** row[as] = the nameField of the row of table whose key is row[idField], "" when none. */
    public Crud lookup(final String idField, final String table, final String nameField, final String as) {
        return derive((s, row) -> {
            JSONObject hit = s.table(table).get(row.optLong(idField, 0));
            row.put(as, hit == null ? "" : hit.optString(nameField, ""));
        });
    }

    public Crud lookup(String idField, String table, String nameField) {
        return lookup(idField, table, nameField, nameField);
    }

    /** action: "add", "update" or "delete"; the row is the data sent (add, update) or the stored row. */
    public Crud check(String action, Check c) {
        checks.put(action, c);
        return this;
    }

    /** action: "add", "update" or "delete"; runs on the stored row once done (e.g. link rows from a key sent). */
    public Crud after(String action, Derive d) {
        afters.put(action, d);
        return this;
    }

    private void done(String action, Store s, JSONObject row) throws Exception {
        if (afters.containsKey(action))
            afters.get(action).apply(s, row);
    }

    public Store.Table table(Store s) {
        return s.table(entity);
    }

    /** A copy of the row with its derived fields. */
    public JSONObject view(Store s, JSONObject row) throws Exception {
        JSONObject v = Store.copy(row);
        for (Derive d : derives)
            d.apply(s, v);
        return v;
    }

    public List<JSONObject> select(Store s, JSONObject q) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject r : table(s).rows)
            all.add(view(s, r));
        return Store.select(all, q, search, eq, like);
    }

    private JSONObject get(Api.Ctx c) throws Exception {
        JSONObject row = table(c.store).get(c.data.optLong(key, -1));
        if (row == null)
            return Api.fail("记录不存在！");
        JSONObject v = view(c.store, row);
        return Api.ok(new JSONObject().put("list", getObject ? v : new JSONArray().put(v)));
    }

    private JSONObject add(Api.Ctx c) throws Exception {
        JSONObject row = Store.copy(defaults);
        for (Iterator<String> it = c.data.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals(key) && !Store.isMeta(k))
                row.put(k, c.data.get(k));
        }
        String msg = refuse("add", c, row, -1);
        if (msg != null)
            return Api.fail(msg);
        table(c.store).add(row);
        done("add", c.store, row);
        return Api.ok(new JSONObject().put(key, row.getLong(key)));
    }

    private JSONObject update(Api.Ctx c) throws Exception {
        long id = c.data.optLong(key, -1);
        if (table(c.store).get(id) == null)
            return Api.fail("记录不存在！");
        String msg = refuse("update", c, c.data, id);
        if (msg != null)
            return Api.fail(msg);
        done("update", c.store, table(c.store).update(id, c.data));
        return Api.ok();
    }

    private JSONObject delete(Api.Ctx c) throws Exception {
        JSONObject row = table(c.store).get(c.data.optLong(key, -1));
        if (row == null)
            return Api.fail("记录不存在！");
        String msg = checks.containsKey("delete") ? checks.get("delete").check(c, row) : null;
        if (msg != null)
            return Api.fail(msg);
        table(c.store).rows.remove(row);
        done("delete", c.store, row);
        return Api.ok();
    }

    private String refuse(String action, Api.Ctx c, JSONObject row, long id) throws Exception {
        if (unique != null && row.has(unique)) {
            String name = row.optString(unique, "").trim();
            for (JSONObject r : table(c.store).rows)
                if (r.optLong(key) != id && r.optString(unique, "").trim().equalsIgnoreCase(name))
                    return uniqueMsg;
        }
        return checks.containsKey(action) ? checks.get(action).check(c, row) : null;
    }
}
