package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the in-memory store. One Store per company account (tables of
 * rows kept as JSONObject), plus SYS for what all accounts share (accreg, sysprog). A table's id
 * key and first id come from define(); a table without a key holds rows with no own id (lines).
 * All access runs under the lock of Store.class (Api.call takes it).
 */
public class Store {
    private static final Map<String, Object[]> SCHEMA = new HashMap<>();
    private static final Map<Long, Store> ACCOUNTS = new HashMap<>();
    public static final Store SYS = new Store();
    /** Keys of a list request that are never row fields. */
    public static final String[] META = {"findbox", "page", "pagesize", "fieldlist", "orderlist"};

    private final Map<String, Table> tables = new HashMap<>();

    /** Declares the id key of a table and its first id (e.g. payway ids from 100). */
    public static synchronized void define(String table, String key, long start) {
        SCHEMA.put(table, new Object[]{key, start});
    }

    public static synchronized Store of(long accid) {
        Store s = ACCOUNTS.get(accid);
        if (s == null) {
            s = new Store();
            ACCOUNTS.put(accid, s);
        }
        return s;
    }

    public synchronized Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            Object[] def = SCHEMA.get(name);
            t = new Table(name, def == null ? null : (String) def[0], def == null ? 1 : (Long) def[1]);
            tables.put(name, t);
        }
        return t;
    }

    /** Whether a table other than the named ones has a row whose field equals value (the id is in use). */
    public synchronized boolean used(String field, Object value, String... except) {
        for (Table t : tables.values())
            if (!java.util.Arrays.asList(except).contains(t.name))
                for (JSONObject r : t.rows)
                    if (r.has(field) && same(r.opt(field), value))
                        return true;
        return false;
    }

    public static class Table {
        public final String name, key;
        public final List<JSONObject> rows = new ArrayList<>();
        private long next;

        Table(String name, String key, long start) {
            this.name = name;
            this.key = key;
            this.next = start;
        }

        public long nextId() {
            return next++;
        }

        /** Adds the row; a keyed table gives it the next id unless the row carries its own. */
        public JSONObject add(JSONObject row) throws JSONException {
            if (key != null) {
                if (row.has(key))
                    next = Math.max(next, row.getLong(key) + 1);
                else
                    row.put(key, nextId());
            }
            rows.add(row);
            return row;
        }

        public JSONObject get(long id) {
            return find(key, id);
        }

        /** Reads lock the store as the requests do, so a test may read while the app's requests are answered. */
        public JSONObject find(String field, Object value) {
            synchronized (Store.class) {
                for (JSONObject r : rows)
                    if (same(r.opt(field), value))
                        return r;
                return null;
            }
        }

        /** Rows whose fields equal the given values: where("noteno", n, "wareid", 5). */
        public List<JSONObject> where(Object... pairs) {
            List<JSONObject> out = new ArrayList<>();
            synchronized (Store.class) {
                for (JSONObject r : rows)
                    if (matches(r, pairs))
                        out.add(r);
            }
            return out;
        }

        /** Puts only the keys present in data (never the id key); null if no such row. */
        public JSONObject update(long id, JSONObject data) throws JSONException {
            JSONObject r = get(id);
            if (r != null)
                merge(r, data);
            return r;
        }

        public boolean delete(long id) {
            return rows.remove(get(id));
        }

        public int deleteWhere(Object... pairs) {
            List<JSONObject> gone = where(pairs);
            rows.removeAll(gone);
            return gone.size();
        }

        private void merge(JSONObject r, JSONObject data) throws JSONException {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals(key) && !isMeta(k))
                    r.put(k, data.get(k));
            }
        }
    }

    static boolean matches(JSONObject r, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            if (!same(r.opt((String) pairs[i]), pairs[i + 1]))
                return false;
        return true;
    }

    public static boolean isMeta(String k) {
        for (String m : META)
            if (m.equals(k))
                return true;
        return false;
    }

    public static String str(Object o) {
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    /** Equality that ignores how a number travels: 5, 5.0 and "5" are the same. */
    public static boolean same(Object a, Object b) {
        String x = str(a), y = str(b);
        if (x.equals(y))
            return true;
        try {
            return Double.parseDouble(x) == Double.parseDouble(y);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static JSONObject copy(JSONObject r) throws JSONException {
        return new JSONObject(r.toString());
    }

    /**
     * Filters and sorts a list request (no paging): findbox over the search fields (contains,
     * any case), eq keys by equality and like keys by contains when sent and not blank, noused
     * when sent as 0 or 1, orderlist ("a.brandname desc,brandid") when sent.
     */
    public static List<JSONObject> select(List<JSONObject> rows, JSONObject q, String[] search, String[] eq, String[] like) {
        String find = q.optString("findbox", "").trim().toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            if (!find.isEmpty()) {
                boolean hit = false;
                for (String f : search)
                    hit |= r.optString(f, "").toLowerCase().contains(find);
                if (!hit)
                    continue;
            }
            if (!filter(r, q, eq, true) || !filter(r, q, like, false))
                continue;
            if (q.has("noused") && q.optInt("noused", 2) < 2 && r.optInt("noused", 0) != q.optInt("noused", 2))
                continue;
            out.add(r);
        }
        String order = q.optString("orderlist", "").trim();
        if (!order.isEmpty())
            Collections.sort(out, comparator(order));
        return out;
    }

    private static boolean filter(JSONObject r, JSONObject q, String[] keys, boolean equal) {
        for (String k : keys) {
            String v = str(q.opt(k)).trim();
            if (v.isEmpty())
                continue;
            if (equal ? !same(r.opt(k), v) : !r.optString(k, "").toLowerCase().contains(v.toLowerCase()))
                return false;
        }
        return true;
    }

    static Comparator<JSONObject> comparator(String orderlist) {
        Comparator<JSONObject> c = null;
        for (String part : orderlist.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty())
                continue;
            final String f = w[0].substring(w[0].indexOf('.') + 1);
            Comparator<JSONObject> one = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String x = a.optString(f, ""), y = b.optString(f, "");
                    try {
                        return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                    } catch (NumberFormatException e) {
                        return x.compareTo(y);
                    }
                }
            };
            if (w.length > 1 && w[1].equalsIgnoreCase("desc"))
                one = Collections.reverseOrder(one);
            c = c == null ? one : c.thenComparing(one);
        }
        return c == null ? (a, b) -> 0 : c;
    }

    /** The list reply {"total": all matching, "list": [the page]}; page is 1-based, absent = all. */
    public static JSONObject page(List<JSONObject> rows, JSONObject q) throws JSONException {
        int from = 0, to = rows.size();
        if (q.has("page")) {
            int size = Math.max(1, q.optInt("pagesize", 10));
            from = Math.min(rows.size(), (Math.max(1, q.optInt("page", 1)) - 1) * size);
            to = Math.min(rows.size(), from + size);
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : rows.subList(from, to))
            list.put(r);
        return new JSONObject().put("total", rows.size()).put("list", list);
    }

    /** Adds delta to the stock of one cell (table waresum: houseid, wareid, colorid, sizeid, amount); a cell at 0 goes. */
    public void addStock(long houseid, long wareid, long colorid, long sizeid, double delta) throws JSONException {
        Table t = table("waresum");
        List<JSONObject> hit = t.where("houseid", houseid, "wareid", wareid, "colorid", colorid, "sizeid", sizeid);
        JSONObject r = hit.isEmpty() ? null : hit.get(0);
        double amount = round2((r == null ? 0 : r.optDouble("amount", 0)) + delta);
        if (r == null && amount != 0)
            t.add(new JSONObject().put("houseid", houseid).put("wareid", wareid).put("colorid", colorid)
                    .put("sizeid", sizeid).put("amount", amount));
        else if (r != null && amount == 0)
            t.rows.remove(r);
        else if (r != null)
            r.put("amount", amount);
    }

    public double stock(long houseid, long wareid, long colorid, long sizeid) {
        double sum = 0;
        for (JSONObject r : table("waresum").where("houseid", houseid, "wareid", wareid, "colorid", colorid, "sizeid", sizeid))
            sum += r.optDouble("amount", 0);
        return sum;
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }
}
