package com.evmedex.standin;

import com.evmedex.standin.DocumentFamily.Kind;
import com.evmedex.standin.DocumentFamily.Note;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend: the reports, computed from the stored documents and notes.
 * <ul>
 * <li>Stock movements: every line of a submitted note of PURCHASE (CG +, CT -), SALES (XL retail -,
 * XS -, XT +), transfers (DC -, DR +), opening stock (QC +) and stocktakes (gain/loss: PY/PK) moves
 * amount x the kind's sign in its shop. Stock as of a day = waresum less the movements dated after
 * it. Cost = amount x the ware's entersale, tag value = amount x retailsale.</li>
 * <li>cxkczy/list (stock by ware), cxkczy/total + listfb (by shop; total keeps the query),
 * cxkcmx/total + list (movements per note with the running balance; total keeps the rows).</li>
 * <li>provcheck / custcheck: per supplier (customer) opening balance curr0 = the opening notes
 * (firstpaycurr / firstincomecurr) + everything before mindate; in the period currcg/currct
 * (currxs/currxt: wareouth ntid 1/2) the note totals, currfy = the notes' costs + paycost
 * (incomecost), curr1 = currcg - currct + currfy, curr2 = paycurr (incomecurr) incl. allowances
 * (payid -1, also in currzk), curr3 = curr0 + curr1 - curr2. total keeps the query for listhz.</li>
 * <li>booktotal: bookdetail entries of the books the user may use, by subject (listhz) or one by one.</li>
 * <li>xslrfx / xsyjtj: sale lines of submitted wareouth notes (ntid 0 retail, 1 sales, 2 return
 * negative): amount, retailcurr, curr = the line value, curr1 = the note's freecurr shared by line
 * value, curr2 = curr - curr1, fixedcurr = cost, mlcurr = curr2 - fixedcurr.</li>
 * </ul>
 * Only submitted (statetag 1) documents and notes count.
 */
public class ReportFamily {
    /** The last query of each user per report (accid/userid/report). */
    static final Map<String, JSONObject> LAST = new HashMap<>();

    static void register(Api api) {
        api.on("cxkczy/list", ReportFamily::stockList);
        api.on("cxkczy/total", ReportFamily::stockTotal);
        api.on("cxkczy/listfb", ReportFamily::stockListfb);
        api.on("cxkcmx/total", ReportFamily::moveTotal);
        api.on("cxkcmx/list", c -> Api.ok(Store.page(rows(last(c, "cxkcmx").optJSONArray("rows")), c.data)));
        for (Party p : new Party[]{PROV, CUST}) {
            api.on(p.route + "/total", c -> checkTotal(c, p));
            api.on(p.route + "/listhz", c -> Api.ok(Store.page(Store.select(rows(last(c, p.route).optJSONArray("rows")),
                    new JSONObject().put("findbox", c.data.optString("findbox", "")), new String[]{p.name}, new String[0], new String[0]), c.data)));
            api.on(p.route + "/listmx", c -> checkDetail(c, p));
        }
        api.on("booktotal/listhz", ReportFamily::bookSummary);
        api.on("booktotal/listmx", ReportFamily::bookDetail);
        api.on("xslrfx/list", ReportFamily::profit);
        api.on("xsyjtj/list", ReportFamily::performance);
    }

    static JSONObject last(Api.Ctx c, String report) {
        JSONObject q = LAST.get(c.accid + "/" + c.userid() + "/" + report);
        return q == null ? new JSONObject() : q;
    }

    static void keep(Api.Ctx c, String report, JSONObject q) {
        LAST.put(c.accid + "/" + c.userid() + "/" + report, q);
    }

    static List<JSONObject> rows(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            out.add(a.getJSONObject(i));
        return out;
    }

    static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    static boolean inRange(String date, JSONObject q) {
        String d = day(date), min = day(q.optString("mindate", "").trim()), max = day(q.optString("maxdate", "").trim());
        return (min.isEmpty() || d.compareTo(min) >= 0) && (max.isEmpty() || d.compareTo(max) <= 0);
    }

    static double r2(double v) {
        return Store.round2(v);
    }

    static JSONObject ware(Store s, long wareid) {
        JSONObject w = s.table("warecode").get(wareid);
        return w == null ? new JSONObject() : w;
    }

    /** Whether a ware passes the goods filters of a report (findbox, wareno, warename, prodyear, seasonname, provid, typeid, brandid). */
    static boolean wareMatch(Store s, JSONObject w, JSONObject q) {
        String find = q.optString("findbox", "").trim().toLowerCase();
        if (!find.isEmpty() && !w.optString("wareno").toLowerCase().contains(find) && !w.optString("warename").toLowerCase().contains(find)
                && !w.optString("shortname").toLowerCase().contains(find))
            return false;
        for (String k : new String[]{"wareno", "warename"})
            if (!q.optString(k, "").trim().isEmpty() && !w.optString(k).toLowerCase().contains(q.optString(k).trim().toLowerCase()))
                return false;
        for (String k : new String[]{"prodyear", "seasonname"})
            if (!q.optString(k, "").trim().isEmpty() && !w.optString(k).trim().equals(q.optString(k).trim()))
                return false;
        for (String k : new String[]{"provid", "brandid"})
            if (q.optLong(k, 0) > 0 && w.optLong(k, 0) != q.optLong(k))
                return false;
        return q.optLong("typeid", 0) <= 0 || GoodsFamily.under(s, w.optLong("typeid", 0), q.optLong("typeid"));
    }

    // ---------------------------------------------------------------- stock

    /** A line of a submitted note as it moved stock: amount signed, curr its value (unsigned), seq the note's commitseq. */
    static class Move {
        String notedate, noteno, type, party, remark;
        long houseid, wareid, colorid, sizeid, seq;
        double amount, curr;
    }

    static Note[] stockNotes() {
        return new Note[]{DocumentFamily.PURCHASE, DocumentFamily.SALES, TransferFamily.OUT, TransferFamily.IN,
                StocktakeFamily.FIRST, StocktakeFamily.CHECK};
    }

    static List<Move> moves(Store s) throws Exception {
        List<Move> out = new ArrayList<>();
        for (Note n : stockNotes()) {
            if (n == null)
                continue;
            for (JSONObject h : s.table(n.head).rows) {
                Kind k = n.kind(h);
                if (h.optInt("statetag") != 1 || k == null || k.effect == null)
                    continue;
                JSONObject v = n.view(s, h);
                String type = k.prefix.equals("LS") ? "XL" : k.prefix;
                String party = v.optString(v.has("provname") ? "provname" : v.has("custname") ? "custname"
                        : v.has("tohousename") ? "tohousename" : "fromhousename", "");
                double net = 0;
                List<Move> ms = new ArrayList<>();
                for (JSONObject m : n.lines(s, h.getString("noteno"))) {
                    Move mv = new Move();
                    mv.notedate = h.optString("notedate");
                    mv.noteno = h.getString("noteno");
                    mv.seq = h.optLong("commitseq");
                    mv.party = party;
                    mv.remark = h.optString("remark", "");
                    mv.houseid = h.optLong("houseid");
                    mv.wareid = m.optLong("wareid");
                    mv.colorid = m.optLong("colorid");
                    mv.sizeid = m.optLong("sizeid");
                    mv.amount = k.sign * m.optDouble("amount", 0);
                    mv.curr = Math.abs(m.optDouble("curr", 0));
                    net += mv.amount;
                    ms.add(mv);
                }
                for (Move mv : ms)
                    mv.type = type.equals("PD") ? (net < 0 ? "PK" : "PY") : type;
                out.addAll(ms);
            }
        }
        return out;
    }

    /** The shops a query names: houseid (> 0), else houseids ("1,3"), else null = all. */
    static Set<Long> houses(JSONObject q) {
        if (q.optLong("houseid", 0) > 0) {
            Set<Long> one = new HashSet<>();
            one.add(q.optLong("houseid"));
            return one;
        }
        String ids = q.optString("houseids", "").trim();
        if (ids.isEmpty())
            return null;
        Set<Long> set = new HashSet<>();
        for (String id : ids.split(","))
            if (!id.trim().isEmpty())
                set.add(Long.parseLong(id.trim()));
        return set;
    }

    /**
     * The stock cells (house^ware^colour^size, amount != 0) of the shops and of the wares passing
     * the filters (wareid only that one), as of the day (blank = now).
     */
    static Map<String, Double> cells(Store s, String asOf, Set<Long> houses, JSONObject q, long wareid) throws Exception {
        Map<String, Double> out = new TreeMap<>();
        Map<Long, Boolean> pass = new HashMap<>();
        for (JSONObject r : s.table("waresum").rows)
            add(s, out, pass, q, houses, wareid, r.optLong("houseid"), r.optLong("wareid"), r.optLong("colorid"), r.optLong("sizeid"), r.optDouble("amount", 0));
        String d = day(asOf.trim());
        if (!d.isEmpty())
            for (Move m : moves(s))
                if (day(m.notedate).compareTo(d) > 0)
                    add(s, out, pass, q, houses, wareid, m.houseid, m.wareid, m.colorid, m.sizeid, -m.amount);
        out.values().removeIf(v -> Math.abs(v) < 0.005);
        return out;
    }

    private static void add(Store s, Map<String, Double> out, Map<Long, Boolean> pass, JSONObject q, Set<Long> houses, long only,
                            long houseid, long wareid, long colorid, long sizeid, double amount) {
        if (houses != null && !houses.contains(houseid) || only > 0 && wareid != only)
            return;
        if (!pass.containsKey(wareid))
            pass.put(wareid, q == null || wareMatch(s, ware(s, wareid), q));
        if (!pass.get(wareid))
            return;
        String key = houseid + "^" + wareid + "^" + colorid + "^" + sizeid;
        out.put(key, r2((out.containsKey(key) ? out.get(key) : 0) + amount));
    }

    static long part(String key, int i) {
        return Long.parseLong(key.split("\\^")[i]);
    }

    /** The stock panel of a ware (waresum/getWareAmountAndTitle): {colorid, sizeid, amount} by colour and size. */
    public static JSONArray kclist(Store s, JSONObject q, long wareid) throws Exception {
        Map<String, Double> sum = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : cells(s, q.optString("daystr", ""), houses(q), null, wareid).entrySet()) {
            String key = part(e.getKey(), 2) + "^" + part(e.getKey(), 3);
            sum.put(key, r2((sum.containsKey(key) ? sum.get(key) : 0) + e.getValue()));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Double> e : sum.entrySet())
            if (e.getValue() != 0)
                out.put(new JSONObject().put("colorid", part(e.getKey(), 0)).put("sizeid", part(e.getKey(), 1)).put("amount", e.getValue()));
        return out;
    }

    /** Stock by ware, houseid key (or all shops) as of cxdate. */
    static Map<Long, Map<Long, Double>> byWare(Store s, JSONObject q, Set<Long> houses) throws Exception {
        Map<Long, Map<Long, Double>> out = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : cells(s, q.optString("cxdate", ""), houses, q, 0).entrySet()) {
            long house = part(e.getKey(), 0), wareid = part(e.getKey(), 1);
            Map<Long, Double> m = out.get(wareid);
            if (m == null)
                out.put(wareid, m = new TreeMap<>());
            m.put(house, r2((m.containsKey(house) ? m.get(house) : 0) + e.getValue()));
        }
        return out;
    }

    static JSONObject wareRow(Store s, long wareid, double amount) throws Exception {
        JSONObject w = ware(s, wareid);
        JSONObject t = s.table("waretype").get(w.optLong("typeid", 0));
        double retail = w.optDouble("retailsale", 0), price = w.optDouble("entersale", 0);
        return new JSONObject().put("wareid", wareid).put("wareno", w.optString("wareno")).put("warename", w.optString("warename"))
                .put("units", w.optString("units")).put("imagename", w.optString("imagename")).put("prodyear", w.optString("prodyear"))
                .put("typename", t == null ? "" : GoodsFamily.fullname(s, t))
                .put("brandname", WareGrid.name(s, "brand", w.optLong("brandid", 0), "brandname"))
                .put("amount", r2(amount)).put("retailsale", retail).put("retailcurr", r2(amount * retail))
                .put("price", price).put("curr", r2(amount * price));
    }

    static JSONObject stockList(Api.Ctx c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        double amount = 0, curr = 0, retail = 0;
        for (Map.Entry<Long, Map<Long, Double>> e : byWare(c.store, c.data, houses(c.data)).entrySet()) {
            double sum = 0;
            for (double v : e.getValue().values())
                sum += v;
            if (Math.abs(sum) < 0.005)
                continue;
            JSONObject r = wareRow(c.store, e.getKey(), sum);
            rows.add(r);
            amount += r.getDouble("amount");
            curr += r.getDouble("curr");
            retail += r.getDouble("retailcurr");
        }
        String order = c.data.optString("orderlist", "").trim();
        rows = Store.select(rows, new JSONObject().put("orderlist", order.isEmpty() ? "wareno" : order), new String[0], new String[0], new String[0]);
        return Api.ok(Store.page(rows, c.data).put("totalamount", r2(amount)).put("totalcurr", r2(curr)).put("totalretailcurr", r2(retail)));
    }

    /** The shops holding stock of the query (cols), kept with the query for listfb. */
    static JSONObject stockTotal(Api.Ctx c) throws Exception {
        Map<Long, Double> byHouse = new TreeMap<>();
        for (Map<Long, Double> m : byWare(c.store, c.data, houses(c.data)).values())
            for (Map.Entry<Long, Double> e : m.entrySet())
                byHouse.put(e.getKey(), r2((byHouse.containsKey(e.getKey()) ? byHouse.get(e.getKey()) : 0) + e.getValue()));
        JSONArray cols = new JSONArray();
        StringBuilder ids = new StringBuilder();
        for (Map.Entry<Long, Double> e : byHouse.entrySet()) {
            if (e.getValue() == 0)
                continue;
            cols.put(new JSONObject().put("colid", e.getKey()).put("coltitle", WareGrid.name(c.store, "warehouse", e.getKey(), "housename"))
                    .put("amount", e.getValue()));
            ids.append(ids.length() > 0 ? "," : "").append(e.getKey());
        }
        keep(c, "cxkczy", Store.copy(c.data).put("houseids", ids.toString()));
        return Api.ok(new JSONObject().put("houseids", ids.toString()).put("cols", cols));
    }

    static JSONObject stockListfb(Api.Ctx c) throws Exception {
        JSONObject q = Store.copy(last(c, "cxkczy")).put("findbox", c.data.optString("findbox", ""));
        String ids = c.data.optString("houseids", q.optString("houseids", ""));
        q.remove("houseid");
        q.put("houseids", ids);
        List<JSONObject> rows = new ArrayList<>();
        if (!ids.trim().isEmpty())
            for (Map.Entry<Long, Map<Long, Double>> e : byWare(c.store, q, houses(q)).entrySet()) {
                JSONObject w = ware(c.store, e.getKey());
                JSONObject r = new JSONObject().put("wareid", e.getKey()).put("wareno", w.optString("wareno"))
                        .put("warename", w.optString("warename")).put("units", w.optString("units"))
                        .put("imagename", w.optString("imagename")).put("retailsale", w.optDouble("retailsale", 0));
                double sum = 0;
                for (String id : ids.split(",")) {
                    Double v = e.getValue().get(Long.parseLong(id.trim()));
                    r.put("amount_" + id.trim(), v == null ? 0 : v);
                    sum += v == null ? 0 : v;
                }
                if (Math.abs(sum) >= 0.005)
                    rows.add(r.put("amount", r2(sum)));
            }
        rows.sort(Store.comparator("wareno"));
        return Api.ok(Store.page(rows, c.data));
    }

    /** Movements per note in mindate..maxdate (by date, then in the order submitted) with the running balance from the stock before mindate. */
    static JSONObject moveTotal(Api.Ctx c) throws Exception {
        Store s = c.store;
        JSONObject q = c.data;
        Set<Long> houses = houses(q);
        Map<Long, Boolean> pass = new HashMap<>();
        String min = day(q.optString("mindate", "").trim());
        double bal = 0, balcurr = 0;
        for (JSONObject r : s.table("waresum").rows)
            if ((houses == null || houses.contains(r.optLong("houseid"))) && match(s, pass, q, r.optLong("wareid"))) {
                bal += r.optDouble("amount", 0);
                balcurr += r.optDouble("amount", 0) * ware(s, r.optLong("wareid")).optDouble("entersale", 0);
            }
        Map<String, List<Move>> notes = new LinkedHashMap<>();
        List<Move> all = moves(s);
        all.sort((a, b) -> a.notedate.equals(b.notedate) ? Long.compare(a.seq, b.seq) : a.notedate.compareTo(b.notedate));
        for (Move m : all) {
            if (houses != null && !houses.contains(m.houseid) || !match(s, pass, q, m.wareid))
                continue;
            if (min.isEmpty() || day(m.notedate).compareTo(min) >= 0) {
                bal -= m.amount;
                balcurr -= m.amount * ware(s, m.wareid).optDouble("entersale", 0);
            }
            if (inRange(m.notedate, q)) {
                String key = m.noteno + "^" + m.houseid;
                if (!notes.containsKey(key))
                    notes.put(key, new ArrayList<Move>());
                notes.get(key).add(m);
            }
        }
        JSONArray rows = new JSONArray();
        double in = 0, out = 0, incurr = 0, outcurr = 0;
        for (List<Move> ms : notes.values()) {
            double a0 = 0, a1 = 0, c0 = 0, c1 = 0, cost = 0;
            for (Move m : ms) {
                double price = ware(s, m.wareid).optDouble("entersale", 0);
                if (m.amount > 0) {
                    a0 += m.amount;
                    c0 += m.amount * price;
                } else {
                    a1 -= m.amount;
                    c1 += m.curr;
                }
                cost += m.amount * price;
            }
            bal += a0 - a1;
            balcurr += cost;
            in += a0;
            out += a1;
            incurr += c0;
            outcurr += c1;
            Move m = ms.get(0);
            rows.put(new JSONObject().put("id", rows.length() + 1).put("notedate", m.notedate).put("noteno", m.noteno)
                    .put("notetype", m.type).put("remark", m.remark).put("wlremark", m.party)
                    .put("price0", a1 != 0 ? r2(c1 / a1) : a0 != 0 ? r2(c0 / a0) : 0)
                    .put("amount0", r2(a0)).put("curr0", r2(c0)).put("amount1", r2(a1)).put("curr1", r2(c1))
                    .put("amount2", r2(bal)).put("curr2", r2(balcurr)));
        }
        keep(c, "cxkcmx", new JSONObject().put("rows", rows));
        return Api.ok(new JSONObject().put("totalamount0", r2(in)).put("totalamount1", r2(out)).put("balamount", r2(bal))
                .put("totalcurr0", r2(incurr)).put("totalcurr1", r2(outcurr)).put("balcurr", r2(balcurr)));
    }

    static boolean match(Store s, Map<Long, Boolean> pass, JSONObject q, long wareid) {
        if (!pass.containsKey(wareid))
            pass.put(wareid, wareMatch(s, ware(s, wareid), q));
        return pass.get(wareid);
    }

    // ---------------------------------------------------------------- statements

    /** One side of the statements: suppliers or customers. */
    static class Party {
        final String route, table, key, name, a, b, cost, pay, first, typeA, typeB, capA, capB, capCost, typePay, capPay;
        final int ntA, ntB;
        final boolean purchase;

        Party(boolean purchase) {
            this.purchase = purchase;
            route = purchase ? "provcheck" : "custcheck";
            table = purchase ? "provide" : "customer";
            key = purchase ? "provid" : "custid";
            name = purchase ? "provname" : "custname";
            a = purchase ? "cg" : "xs";
            b = purchase ? "ct" : "xt";
            ntA = purchase ? 0 : 1;
            ntB = purchase ? 1 : 2;
            cost = purchase ? "paycost" : "incomecost";
            pay = purchase ? "paycurr" : "incomecurr";
            first = purchase ? "firstpaycurr" : "firstincomecurr";
            typeA = purchase ? "CG" : "XS";
            typeB = purchase ? "CT" : "XT";
            capA = purchase ? "采购入库" : "销售出库";
            capB = purchase ? "采购退货" : "销售退货";
            capCost = purchase ? "采购费用" : "销售费用";
            typePay = purchase ? "FK" : "SK";
            capPay = purchase ? "付款" : "收款";
        }

        String head() {
            return purchase ? "wareinh" : "wareouth";
        }
    }

    static final Party PROV = new Party(true), CUST = new Party(false);

    /** Every submitted document of the party side as {party, houseid, notedate, noteno, notetype, remark0, remark, amta, curra, amtb, currb, fy, pay, zk, first}. */
    static List<JSONObject> entries(Store s, Party p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : s.table(p.head()).rows) {
            int nt = h.optInt("ntid");
            if (h.optInt("statetag") != 1 || nt != p.ntA && nt != p.ntB)
                continue;
            boolean in = nt == p.ntA;
            out.add(entry(h, p, in ? p.typeA : p.typeB, in ? p.capA : p.capB)
                    .put(in ? "amta" : "amtb", h.optDouble("totalamt", 0)).put(in ? "curra" : "currb", h.optDouble("totalcurr", 0))
                    .put("fy", h.optDouble("totalcost", 0)));
        }
        for (JSONObject n : s.table(p.cost).rows)
            if (n.optInt("statetag") == 1)
                out.add(entry(n, p, "FY", WareGrid.name(s, "chargescode", n.optLong("cgid"), "cgname").isEmpty() ? p.capCost
                        : WareGrid.name(s, "chargescode", n.optLong("cgid"), "cgname")).put("fy", n.optDouble("curr", 0)));
        for (JSONObject n : s.table(p.pay).rows)
            if (n.optInt("statetag") == 1) {
                boolean zk = n.optLong("payid") == -1;
                out.add(entry(n, p, zk ? "ZR" : p.typePay, zk ? "折让" : p.capPay).put("pay", n.optDouble("curr", 0))
                        .put("zk", zk ? n.optDouble("curr", 0) : 0));
            }
        for (JSONObject n : s.table(p.first).rows)
            if (n.optInt("statetag") == 1)
                out.add(entry(n, p, "QC", "期初").put("first", n.optDouble("curr", 0)));
        out.sort((x, y) -> x.optString("notedate").equals(y.optString("notedate")) ? x.optString("noteno").compareTo(y.optString("noteno"))
                : x.optString("notedate").compareTo(y.optString("notedate")));
        return out;
    }

    static JSONObject entry(JSONObject n, Party p, String type, String caption) throws Exception {
        JSONObject e = new JSONObject().put("party", n.optLong(p.key)).put("houseid", n.optLong("houseid"))
                .put("notedate", n.optString("notedate")).put("noteno", n.optString("noteno")).put("notetype", type)
                .put("remark0", caption).put("remark", n.optString("remark", ""));
        for (String f : new String[]{"amta", "curra", "amtb", "currb", "fy", "pay", "zk", "first"})
            e.put(f, 0);
        return e;
    }

    /** What an entry adds to the balance. */
    static double change(JSONObject e) {
        return e.optDouble("curra") - e.optDouble("currb") + e.optDouble("fy") - e.optDouble("pay");
    }

    /** The statement of one party over a query's entries: the row of listhz. */
    static JSONObject sum(Party p, long id, String name, List<JSONObject> es, JSONObject q) throws Exception {
        double[] t = new double[8];
        boolean any = false;
        for (JSONObject e : es) {
            if (e.optDouble("first") != 0 || !q.optString("mindate", "").trim().isEmpty() && day(e.optString("notedate")).compareTo(day(q.optString("mindate").trim())) < 0) {
                t[0] += e.optDouble("first") + change(e);
                continue;
            }
            if (!inRange(e.optString("notedate"), q))
                continue;
            any = true;
            t[1] += e.optDouble("amta");
            t[2] += e.optDouble("curra");
            t[3] += e.optDouble("amtb");
            t[4] += e.optDouble("currb");
            t[5] += e.optDouble("fy");
            t[6] += e.optDouble("pay");
            t[7] += e.optDouble("zk");
        }
        if (!any && r2(t[0]) == 0)
            return null;
        double curr1 = t[2] - t[4] + t[5];
        return new JSONObject().put(p.key, id).put(p.name, name)
                .put("amount" + p.a, r2(t[1])).put("curr" + p.a, r2(t[2])).put("amount" + p.b, r2(t[3])).put("curr" + p.b, r2(t[4]))
                .put("currfy", r2(t[5])).put("currzk", r2(t[7])).put("curr0", r2(t[0])).put("curr1", r2(curr1))
                .put("curr2", r2(t[6])).put("curr3", r2(t[0] + curr1 - t[6]));
    }

    static JSONObject checkTotal(Api.Ctx c, Party p) throws Exception {
        JSONObject q = c.data;
        Map<Long, List<JSONObject>> byParty = new TreeMap<>();
        for (JSONObject e : entries(c.store, p)) {
            if (q.optLong("houseid", 0) > 0 && e.optLong("houseid") != q.optLong("houseid")
                    || q.optLong(p.key, 0) > 0 && e.optLong("party") != q.optLong(p.key))
                continue;
            if (!byParty.containsKey(e.optLong("party")))
                byParty.put(e.optLong("party"), new ArrayList<JSONObject>());
            byParty.get(e.optLong("party")).add(e);
        }
        String find = q.optString("findbox", "").trim().toLowerCase();
        JSONArray rows = new JSONArray();
        String[] keys = {"amount" + p.a, "amount" + p.b, "curr" + p.a, "curr" + p.b, "currfy", "currzk", "curr0", "curr1", "curr2", "curr3"};
        double[] tot = new double[keys.length];
        for (Map.Entry<Long, List<JSONObject>> e : byParty.entrySet()) {
            JSONObject party = c.store.table(p.table).get(e.getKey());
            String name = party == null ? "" : party.optString(p.name, "");
            if (!find.isEmpty() && !name.toLowerCase().contains(find) && !(party != null && party.optString("shortname", "").toLowerCase().contains(find)))
                continue;
            JSONObject r = sum(p, e.getKey(), name, e.getValue(), q);
            if (r == null)
                continue;
            rows.put(r);
            for (int i = 0; i < keys.length; i++)
                tot[i] += r.getDouble(keys[i]);
        }
        keep(c, p.route, new JSONObject().put("rows", rows));
        JSONObject out = new JSONObject();
        for (int i = 0; i < keys.length; i++)
            out.put("total" + keys[i], r2(tot[i]));
        return Api.ok(out);
    }

    /** The documents of one party in the period, after its opening balance, with the running balance. */
    static JSONObject checkDetail(Api.Ctx c, Party p) throws Exception {
        JSONObject q = c.data;
        long id = q.optLong(p.key, -1);
        String min = day(q.optString("mindate", "").trim());
        List<JSONObject> rows = new ArrayList<>();
        double bal = 0;
        for (JSONObject e : entries(c.store, p)) {
            if (e.optLong("party") != id)
                continue;
            if (e.optDouble("first") != 0 || !min.isEmpty() && day(e.optString("notedate")).compareTo(min) < 0) {
                bal += e.optDouble("first") + change(e);
                continue;
            }
            if (!inRange(e.optString("notedate"), q))
                continue;
            if (rows.isEmpty() && r2(bal) != 0)
                rows.add(detail(p, rows.size() + 1, new JSONObject().put("notedate", (min.isEmpty() ? day(e.optString("notedate")) : min) + " 00:00:00")
                        .put("noteno", "").put("notetype", "QC").put("remark0", "期初余额").put("remark", ""), bal));
            bal += change(e);
            rows.add(detail(p, rows.size() + 1, e, bal));
        }
        return Api.ok(Store.page(rows, q));
    }

    static JSONObject detail(Party p, int id, JSONObject e, double bal) throws Exception {
        return new JSONObject().put("id", id).put("notedate", e.optString("notedate")).put("noteno", e.optString("noteno"))
                .put("notetype", e.optString("notetype")).put("remark0", e.optString("remark0")).put("remark", e.optString("remark"))
                .put("amount" + p.a, r2(e.optDouble("amta", 0))).put("amount" + p.b, r2(e.optDouble("amtb", 0)))
                .put("curr" + p.a, r2(e.optDouble("curra", 0))).put("curr" + p.b, r2(e.optDouble("currb", 0)))
                .put("currfy", r2(e.optDouble("fy", 0)))
                .put("curr1", r2(e.optDouble("curra", 0) - e.optDouble("currb", 0) + e.optDouble("fy", 0)))
                .put("curr2", r2(e.optDouble("pay", 0))).put("curr3", r2(bal));
    }

    // ---------------------------------------------------------------- books

    /** The entries of the books the user may use that pass the filters (dates, bookids, subid and its children, remark ...). */
    static List<JSONObject> bookEntries(Api.Ctx c) throws Exception {
        JSONObject q = c.data;
        Set<Long> books = null;
        if (!q.optString("bookids", "").trim().isEmpty()) {
            books = new HashSet<>();
            for (String id : q.optString("bookids").split(","))
                if (!id.trim().isEmpty())
                    books.add(Long.parseLong(id.trim()));
        }
        String find = q.optString("findbox", "").trim().toLowerCase();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : c.store.table("bookdetail").rows) {
            long bookid = e.optLong("bookid"), subid = e.optLong("subid");
            if (books != null && !books.contains(bookid) || !MoneyFamily.allowed(c, bookid) || !inRange(e.optString("notedate"), q)
                    || q.optLong("subid", 0) > 0 && !underSubject(c.store, subid, q.optLong("subid")))
                continue;
            JSONObject sub = c.store.table("booksubject").get(subid);
            String subname = sub == null ? "" : MoneyFamily.fullname(c.store, sub);
            if (!contains(e, "remark", q.optString("remark", "")) || !contains(e, "ywnoteno", q.optString("ywnoteno", ""))
                    || !contains(e, "checkman", q.optString("chekcman", "")) || !contains(e, "lastop", q.optString("lastop", "")))
                continue;
            if (!find.isEmpty() && !subname.toLowerCase().contains(find) && !e.optString("remark").toLowerCase().contains(find)
                    && !e.optString("ywnoteno").toLowerCase().contains(find))
                continue;
            out.add(Store.copy(e).put("subname", subname).put("bookname", WareGrid.name(c.store, "accbook", bookid, "bookname"))
                    .put("incurr", e.optDouble("incurr", 0)).put("outcurr", e.optDouble("outcurr", 0)));
        }
        out.sort(Store.comparator("notedate,id"));
        return out;
    }

    static boolean contains(JSONObject e, String field, String v) {
        return v.trim().isEmpty() || e.optString(field, "").toLowerCase().contains(v.trim().toLowerCase());
    }

    static boolean underSubject(Store s, long subid, long ancestor) {
        for (int depth = 0; subid > 0 && depth < 50; depth++) {
            if (subid == ancestor)
                return true;
            JSONObject t = s.table("booksubject").get(subid);
            subid = t == null ? 0 : t.optLong("psubid", 0);
        }
        return false;
    }

    static JSONObject bookSummary(Api.Ctx c) throws Exception {
        Map<Long, JSONObject> bySub = new LinkedHashMap<>();
        double in = 0, out = 0;
        for (JSONObject e : bookEntries(c)) {
            JSONObject r = bySub.get(e.optLong("subid"));
            if (r == null)
                bySub.put(e.optLong("subid"), r = new JSONObject().put("subid", e.optLong("subid")).put("subname", e.optString("subname"))
                        .put("incurr", 0.0).put("outcurr", 0.0));
            r.put("incurr", r2(r.getDouble("incurr") + e.getDouble("incurr"))).put("outcurr", r2(r.getDouble("outcurr") + e.getDouble("outcurr")));
            in += e.getDouble("incurr");
            out += e.getDouble("outcurr");
        }
        List<JSONObject> rows = new ArrayList<>(bySub.values());
        for (JSONObject r : rows)
            r.put("balcurr", r2(r.getDouble("incurr") - r.getDouble("outcurr")));
        rows.sort(Store.comparator("subname"));
        return Api.ok(Store.page(rows, c.data).put("totalincurr", r2(in)).put("totaloutcurr", r2(out)).put("totalbalcurr", r2(in - out)));
    }

    static JSONObject bookDetail(Api.Ctx c) throws Exception {
        List<JSONObject> rows = bookEntries(c);
        double in = 0, out = 0;
        for (JSONObject e : rows) {
            in += e.getDouble("incurr");
            out += e.getDouble("outcurr");
        }
        return Api.ok(Store.page(rows, c.data).put("totalincurr", r2(in)).put("totaloutcurr", r2(out)));
    }

    // ---------------------------------------------------------------- sales

    /**
     * The sale lines of submitted wareouth notes in mindate..maxdate: fs 0 retail (ntid 0), 1
     * wholesale (ntid 1, 2 negative), 2 both; filters houseid, salemanid (note) and brandid, typeid (ware).
     */
    static List<JSONObject> saleLines(Store s, JSONObject q, int fs) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : s.table("wareouth").rows) {
            int nt = h.optInt("ntid");
            if (h.optInt("statetag") != 1 || fs == 0 && nt != 0 || fs == 1 && nt == 0 || !inRange(h.optString("notedate"), q)
                    || q.optLong("houseid", 0) > 0 && h.optLong("houseid") != q.optLong("houseid")
                    || q.optLong("salemanid", 0) > 0 && h.optLong("salemanid", 0) != q.optLong("salemanid"))
                continue;
            double sign = nt == 2 ? -1 : 1, total = h.optDouble("totalcurr", 0), free = h.optDouble("freecurr", 0);
            for (JSONObject m : s.table("wareoutm").where("noteno", h.getString("noteno"))) {
                JSONObject w = ware(s, m.optLong("wareid"));
                if (q.optLong("brandid", 0) > 0 && w.optLong("brandid", 0) != q.optLong("brandid")
                        || q.optLong("typeid", 0) > 0 && !GoodsFamily.under(s, w.optLong("typeid", 0), q.optLong("typeid")))
                    continue;
                double amount = sign * m.optDouble("amount", 0), curr = sign * m.optDouble("curr", 0);
                double curr1 = total == 0 ? 0 : sign * free * m.optDouble("curr", 0) / total;
                out.add(new JSONObject().put("noteno", h.getString("noteno")).put("ntid", nt).put("houseid", h.optLong("houseid"))
                        .put("salemanid", h.optLong("salemanid", 0)).put("custid", h.optLong("custid", 0))
                        .put("wareid", m.optLong("wareid")).put("colorid", m.optLong("colorid"))
                        .put("typeid", w.optLong("typeid", 0)).put("brandid", w.optLong("brandid", 0))
                        .put("amount", amount).put("retailcurr", amount * w.optDouble("retailsale", 0)).put("curr", curr)
                        .put("curr1", curr1).put("fixedcurr", amount * w.optDouble("entersale", 0)));
            }
        }
        return out;
    }

    static final String[] SUMS = {"amount", "retailcurr", "curr", "curr1", "fixedcurr"};

    /** Sums the lines by key: the SUMS, curr2, skc (ware and colour sold), xsnum (notes other than returns). */
    static Map<String, JSONObject> group(List<JSONObject> lines, String... keys) throws Exception {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        Map<String, Set<String>> skc = new HashMap<>(), notes = new HashMap<>();
        for (JSONObject l : lines) {
            StringBuilder k = new StringBuilder();
            for (String f : keys)
                k.append(k.length() > 0 ? "^" : "").append(l.optLong(f));
            String key = k.toString();
            JSONObject g = out.get(key);
            if (g == null) {
                out.put(key, g = new JSONObject());
                for (String f : keys)
                    g.put(f, l.optLong(f));
                for (String f : SUMS)
                    g.put(f, 0.0);
                skc.put(key, new HashSet<String>());
                notes.put(key, new HashSet<String>());
            }
            for (String f : SUMS)
                g.put(f, g.getDouble(f) + l.getDouble(f));
            if (l.getDouble("amount") > 0)
                skc.get(key).add(l.optLong("wareid") + "^" + l.optLong("colorid"));
            if (l.optInt("ntid") != 2)
                notes.get(key).add(l.getString("noteno"));
        }
        for (Map.Entry<String, JSONObject> e : out.entrySet()) {
            JSONObject g = e.getValue();
            for (String f : SUMS)
                g.put(f, r2(g.getDouble(f)));
            g.put("curr2", r2(g.getDouble("curr") - g.getDouble("curr1"))).put("skc", skc.get(e.getKey()).size())
                    .put("xsnum", notes.get(e.getKey()).size());
        }
        return out;
    }

    static final String[][] XM = {{"wareid", "warecode", "warename"}, {"typeid", "waretype", "typename"},
            {"brandid", "brand", "brandname"}, {"custid", "customer", "custname"}, {"houseid", "warehouse", "housename"}};

    static JSONObject profit(Api.Ctx c) throws Exception {
        int cxfs = Math.max(0, Math.min(4, c.data.optInt("cxfs", 0)));
        String[] xm = XM[cxfs];
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : group(saleLines(c.store, c.data, c.data.optInt("xsfs", 2)), xm[0]).values()) {
            long id = g.getLong(xm[0]);
            JSONObject named = c.store.table(xm[1]).get(id);
            g.put("xmid", id).put("xmname", named == null ? "" : cxfs == 1 ? GoodsFamily.fullname(c.store, named) : named.optString(xm[2], ""))
                    .put("wareno", cxfs == 0 && named != null ? named.optString("wareno", "") : "");
            rows.add(margin(g));
        }
        JSONObject tot = new JSONObject();
        for (String f : new String[]{"amount", "retailcurr", "curr", "curr1", "curr2", "fixedcurr"}) {
            double v = 0;
            for (JSONObject r : rows)
                v += r.getDouble(f);
            tot.put(f, r2(v));
        }
        margin(tot);
        String order = c.data.optString("orderlist", "").trim();
        rows = Store.select(rows, new JSONObject().put("orderlist", order.isEmpty() ? "xmname" : order), new String[0], new String[0], new String[0]);
        JSONObject out = Store.page(rows, c.data);
        for (String f : new String[]{"amount", "curr", "curr1", "curr2", "retailcurr", "fixedcurr", "mlcurr"})
            out.put("total" + f, tot.get(f));
        return Api.ok(out.put("rate", tot.get("rate")));
    }

    static JSONObject margin(JSONObject g) throws Exception {
        double ml = r2(g.getDouble("curr2") - g.getDouble("fixedcurr"));
        return g.put("mlcurr", ml).put("rate", g.getDouble("curr2") == 0 ? 0 : Math.round(ml / g.getDouble("curr2") * 10000) / 10000.0);
    }

    static JSONObject performance(Api.Ctx c) throws Exception {
        int hzfs = c.data.optInt("hzfs", 0);
        String[] keys = hzfs == 0 ? new String[]{"salemanid"} : hzfs == 1 ? new String[]{"houseid"} : new String[]{"houseid", "salemanid"};
        List<JSONObject> rows = new ArrayList<>(group(saleLines(c.store, c.data, c.data.optInt("cxfs", 2)), keys).values());
        double amount = 0, curr = 0, curr1 = 0, curr2 = 0;
        for (JSONObject r : rows) {
            amount += r.getDouble("amount");
            curr += r.getDouble("curr");
            curr1 += r.getDouble("curr1");
            curr2 += r.getDouble("curr2");
        }
        for (JSONObject r : rows) {
            if (r.has("salemanid"))
                r.put("salemanname", WareGrid.name(c.store, "employe", r.getLong("salemanid"), "epname"));
            if (r.has("houseid"))
                r.put("housename", WareGrid.name(c.store, "warehouse", r.getLong("houseid"), "housename"));
            int n = r.getInt("xsnum");
            r.put("rateld", n == 0 ? 0 : r2(r.getDouble("amount") / n))
                    .put("ratecurr", curr2 == 0 ? 0 : Math.round(r.getDouble("curr2") / curr2 * 10000) / 10000.0)
                    .put("rateamt", amount == 0 ? 0 : Math.round(r.getDouble("amount") / amount * 10000) / 10000.0);
        }
        String order = c.data.optString("orderlist", "").trim();
        rows = Store.select(rows, new JSONObject().put("orderlist", order.isEmpty() ? "amount" : order), new String[0], new String[0], new String[0]);
        return Api.ok(Store.page(rows, c.data).put("totalamount", r2(amount)).put("totalcurr", r2(curr))
                .put("totalcurr1", r2(curr1)).put("totalcurr2", r2(curr2)));
    }
}
