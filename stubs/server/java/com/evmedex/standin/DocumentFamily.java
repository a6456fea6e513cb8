package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: stock documents ("notes"); here purchase in/return and sales
 * out/return with their costs, the payments made against a purchase note (wareinh/listgd, over the
 * paycurr notes of MoneyFamily with gdnoteno/gdcurr) and the stock panel (WareGrid).
 *
 * A note is a header table + a lines table (+ a cost table). A Kind is one document type in a
 * header table, told apart by ntid:
 *   wareinh / wareinm / wareincost:   ntid 0 采购入库 CG (stock +), 1 采购退货 CT (stock -); party provid
 *   wareouth / wareoutm / wareoutcost: ntid 1 销售出库 XS (stock -), 2 销售退货 XT (stock +); party custid;
 *                                      lines also keyed by saleid (sale type)
 * Header: id, noteno (prefix + yyyyMMdd + serial), ntid, notedate, houseid, the party id, statetag
 * (0 draft, 1 submitted), operant (the creator's epname: only it edits, submits, withdraws and
 * deletes), checkman ("" = not audited), handno, remark, totalamt = sum of amount, totalcurr = sum of
 * curr, totalcost = sum of the cost rows. Lines: noteno, wareid, colorid, sizeid [, saleid], amount,
 * price0, discount, price, curr = round(amount x price, 2). Submitting (a draft with lines, a party
 * and a shop) applies the kind's effect, by default amount x sign into the stock of houseid
 * (Store.addStock) and numbers the note in the order of submitting (commitseq); withdrawing (commit
 * statetag 0, own, not audited) reverses it. A submitted note
 * is neither edited nor deleted. What a supplier or customer is owed is derived later from the
 * submitted notes (totalcurr + totalcost by party) and the money notes; nothing else is booked.
 *
 * Reuse points for later families:
 *  - new Note(head, lines, cost).kind(ntid, prefix, sign, party, partyMsg).lookup(...).register(api)
 *    gives head/list|get|add|update|commit|check|delete, lines/listwarecolor|getware|writeware|
 *    delete|addbarcode and cost/list|save: allotouth/m, allotinh/m, warecheckh/m, tempcheckh/m,
 *    firsthouseh/m (cost null: no cost routes).
 *  - Kind.effect replaces the stock effect (stocktake: set to the count; temp stocktake: sign 0),
 *    Kind.price the default price of a ware (transfer price, the retail price of a VIP);
 *    Note.check adds a refusal on submit (transfer: houseid != tohouseid), Note.withdrawCheck one on
 *    withdraw (received transfer), Note.eq / Note.search the list filters.
 *  - The retail note is SALES.kind(0, "LS", -1, null, null): wareouth ntid 0, saleid 0 on its lines;
 *    the wareoutm routes take any note of wareouth, so waresaleh/* only adds its own header routes,
 *    built on create, commit, editable, view, totals, addCell and price of Note.
 *  - number(store, prefix) numbers any note; WareGrid resolves barcodes and builds the grids.
 */
public class DocumentFamily {
    public static Note PURCHASE, SALES;

    /** Moves stock for a note's lines; dir 1 on submit, -1 on withdraw. */
    public interface Effect {
        void apply(Store s, Kind k, JSONObject head, List<JSONObject> lines, int dir) throws Exception;
    }

    /** The default {price0, discount} of a ware in a note. */
    public interface Price {
        double[] of(Store s, JSONObject head, JSONObject ware) throws Exception;
    }

    /** A refusal message, or null. */
    public interface Check {
        String check(Api.Ctx c, JSONObject head) throws Exception;
    }

    public static final Effect STOCK = (s, k, h, lines, dir) -> {
        for (JSONObject m : lines)
            s.addStock(h.optLong("houseid"), m.optLong("wareid"), m.optLong("colorid"), m.optLong("sizeid"),
                    dir * k.sign * m.optDouble("amount", 0));
    };

    public static class Kind {
        public final int ntid, sign;
        public final String prefix, party, partyMsg;
        public Effect effect = STOCK;
        public Price price;

        Kind(int ntid, String prefix, int sign, String party, String partyMsg) {
            this.ntid = ntid;
            this.prefix = prefix;
            this.sign = sign;
            this.party = party;
            this.partyMsg = partyMsg;
        }
    }

    static void register(Api api) throws Exception {
        Store.define("wareinh", "id", 1);
        Store.define("wareouth", "id", 1);
        WareGrid.register(api);

        Price prov = (s, h, w) -> {
            JSONObject p = s.table("provide").get(h.optLong("provid"));
            double p0 = p != null && p.optInt("pricetype", 0) == 1 ? w.optDouble("retailsale", 0) : w.optDouble("entersale", 0);
            return new double[]{p0, WareGrid.discount(p)};
        };
        PURCHASE = new Note("wareinh", "wareinm", "wareincost")
                .kind(0, "CG", 1, "provid", "请先选择供应商！").kind(1, "CT", -1, "provid", "请先选择供应商！")
                .lookup("houseid", "warehouse", "housename", "housename").lookup("provid", "provide", "provname", "provname")
                .eq("houseid", "provid");
        PURCHASE.kinds.get(0).price = PURCHASE.kinds.get(1).price = prov;
        PURCHASE.withdrawCheck = (c, h) -> paid(c.store, h.optString("noteno")) != 0 ? "该单据已有付款，不允许撤单！" : null;
        PURCHASE.register(api);

        Price cust = (s, h, w) -> {
            JSONObject p = s.table("customer").get(h.optLong("custid"));
            return new double[]{WareGrid.tier(w, p == null ? 0 : p.optInt("pricetype", 0)), WareGrid.discount(p)};
        };
        SALES = new Note("wareouth", "wareoutm", "wareoutcost").saleid()
                .kind(1, "XS", -1, "custid", "请先选择客户！").kind(2, "XT", 1, "custid", "请先选择客户！")
                .lookup("houseid", "warehouse", "housename", "housename").lookup("custid", "customer", "custname", "custname")
                .lookup("dptid", "department", "dptname", "dptname").lookup("salemanid", "employe", "epname", "salemanname")
                .eq("houseid", "custid", "salemanid", "dptid");
        SALES.kinds.get(1).price = SALES.kinds.get(2).price = cust;
        SALES.register(api);
        api.on("wareoutm/getsale", c -> {
            JSONObject h = SALES.head(c.store, c.data.optString("noteno"));
            if (h == null)
                return Api.fail("单据不存在！");
            long saleid = SALES.defaultSale(c.store, h, c.data.optLong("wareid"));
            return Api.ok(new JSONObject().put("list", new JSONArray().put(new JSONObject().put("saleid", saleid)
                    .put("salename", WareGrid.name(c.store, "salecode", saleid, "salename")))));
        });

        api.on("wareinh/listgd", DocumentFamily::listgd);
    }

    /** The next note number of a prefix: prefix + yyyyMMdd + a 4-digit serial of that day. */
    public static String number(Store s, String prefix) throws Exception {
        String day = Store.today().replace("-", "");
        List<JSONObject> hit = s.table("noteseq").where("prefix", prefix, "day", day);
        JSONObject r = hit.isEmpty() ? s.table("noteseq").add(new JSONObject().put("prefix", prefix).put("day", day).put("seq", 0)) : hit.get(0);
        r.put("seq", r.getInt("seq") + 1);
        return prefix + day + String.format("%04d", r.getInt("seq"));
    }

    /** "yyyy-MM-dd HH:mm[:ss]" as "yyyy-MM-dd HH:mm:ss", or null when it is not a date-time. */
    public static String datetime(String v) {
        v = v.trim();
        if (v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"))
            v += ":00";
        return v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") && ShellFamily.date(v) != null ? v : null;
    }

    /** Whether the account's lock date (accreg.lockdate) covers the day of a date-time. */
    public static boolean locked(Api.Ctx c, String datetime) {
        JSONObject acc = Store.SYS.table("accreg").get(c.accid);
        String lock = acc == null ? "" : acc.optString("lockdate", "");
        return lock.length() >= 10 && datetime.length() >= 10 && datetime.substring(0, 10).compareTo(lock.substring(0, 10)) <= 0;
    }

    static JSONArray array(Object o) throws Exception {
        if (o instanceof JSONArray)
            return (JSONArray) o;
        String t = Store.str(o).trim();
        return t.isEmpty() ? new JSONArray() : new JSONArray(t);
    }

    /** The machinery of one header table with its lines (and cost) table. */
    public static class Note {
        public final String head, lines, cost;
        public final Map<Integer, Kind> kinds = new LinkedHashMap<>();
        /** {idField, table, nameField, as}: names derived on every read of a header. */
        final List<String[]> lookups = new ArrayList<>();
        public String[] eq = {}, search = {"noteno", "handno", "remark"};
        public boolean saleid;
        public Check check, withdrawCheck;
        static long commits;

        public Note(String head, String lines, String cost) {
            this.head = head;
            this.lines = lines;
            this.cost = cost;
        }

        public Note kind(int ntid, String prefix, int sign, String party, String partyMsg) {
            kinds.put(ntid, new Kind(ntid, prefix, sign, party, partyMsg));
            return this;
        }

        public Note lookup(String idField, String table, String nameField, String as) {
            lookups.add(new String[]{idField, table, nameField, as});
            String[] s = java.util.Arrays.copyOf(search, search.length + 1);
            s[search.length] = as;
            search = s;
            return this;
        }

        public Note eq(String... keys) {
            eq = keys;
            return this;
        }

        Note saleid() {
            saleid = true;
            return this;
        }

        public void register(Api api) {
            api.on(head + "/list", this::list);
            api.on(head + "/get", c -> {
                JSONObject h = head(c.store, c.data.optString("noteno"));
                return h == null ? Api.fail("单据不存在！") : Api.ok(new JSONObject().put("list", new JSONArray().put(view(c.store, h))));
            });
            api.on(head + "/add", c -> {
                JSONObject h = create(c, c.data.optInt("ntid", kinds.keySet().iterator().next()), c.data);
                return h == null ? Api.fail("单据类型不正确！") : Api.ok(new JSONObject().put("noteno", h.getString("noteno")).put("notedate", h.getString("notedate")));
            });
            api.on(head + "/update", this::update);
            api.on(head + "/commit", c -> {
                JSONObject h = head(c.store, c.data.optString("noteno"));
                String msg = h == null ? "单据不存在！" : commit(c, h, c.data.optInt("statetag", 1), c.data.optString("notedate", ""));
                return msg != null ? Api.fail(msg) : Api.ok().put("msg", h.optInt("statetag") == 1 ? "提交成功！" : "撤单成功！");
            });
            api.on(head + "/check", this::audit);
            api.on(head + "/delete", c -> delete(c, head(c.store, c.data.optString("noteno"))));
            api.on(lines + "/listwarecolor", this::listWarecolor);
            api.on(lines + "/getware", this::getware);
            api.on(lines + "/writeware", this::writeware);
            api.on(lines + "/addbarcode", this::addbarcode);
            api.on(lines + "/delete", c -> {
                JSONObject h = head(c.store, c.data.optString("noteno"));
                String msg = editable(c, h);
                if (msg != null)
                    return Api.fail(msg);
                c.store.table(lines).deleteWhere("noteno", h.getString("noteno"), "wareid", c.data.optLong("wareid"), "colorid", c.data.optLong("colorid"));
                return Api.ok(totals(c.store, h));
            });
            if (cost != null) {
                api.on(cost + "/list", this::costList);
                api.on(cost + "/save", this::costSave);
            }
        }

        public JSONObject head(Store s, String noteno) {
            return noteno.isEmpty() ? null : s.table(head).find("noteno", noteno);
        }

        public List<JSONObject> lines(Store s, String noteno) {
            return s.table(lines).where("noteno", noteno);
        }

        public Kind kind(JSONObject h) {
            return kinds.get(h.optInt("ntid"));
        }

        /** A copy of the header with the names of its ids. */
        public JSONObject view(Store s, JSONObject h) throws Exception {
            JSONObject v = Store.copy(h);
            for (String[] l : lookups)
                v.put(l[3], v.optLong(l[0], 0) == 0 ? "" : WareGrid.name(s, l[1], v.optLong(l[0]), l[2]));
            return v;
        }

        /** null when the caller may change the note (a draft of its own), else why not. */
        /** Deletes the draft h (null: no such note) with its lines and costs, if the user may edit it. */
        public JSONObject delete(Api.Ctx c, JSONObject h) throws Exception {
            String msg = editable(c, h);
            if (msg != null)
                return Api.fail(msg);
            c.store.table(lines).deleteWhere("noteno", h.getString("noteno"));
            if (cost != null)
                c.store.table(cost).deleteWhere("noteno", h.getString("noteno"));
            c.store.table(head).rows.remove(h);
            return Api.ok().put("msg", "删除成功！");
        }

        public String editable(Api.Ctx c, JSONObject h) {
            if (h == null)
                return "单据不存在！";
            if (h.optInt("statetag") == 1)
                return "单据已提交，不允许修改！";
            if (!h.optString("operant").equals(c.username()))
                return "只能修改本人的单据！";
            return null;
        }

        /** A new draft of the kind, with the keys of data that are not the server's; null for an unknown kind. */
        public JSONObject create(Api.Ctx c, int ntid, JSONObject data) throws Exception {
            Kind k = kinds.get(ntid);
            if (k == null)
                return null;
            JSONObject h = new JSONObject().put("houseid", c.user.optLong("houseid")).put("handno", "").put("remark", "");
            for (String[] l : lookups)
                h.put(l[0], 0);
            if (k.party != null)
                h.put(k.party, 0);
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!Store.isMeta(key))
                    h.put(key, data.get(key));
            }
            h.put("noteno", number(c.store, k.prefix)).put("ntid", ntid).put("notedate", Store.now()).put("statetag", 0)
                    .put("operant", c.username()).put("checkman", "").put("totalamt", 0).put("totalcurr", 0).put("totalcost", 0);
            h.remove("id");
            return c.store.table(head).add(h);
        }

        static final String[] FIXED = {"id", "noteno", "ntid", "statetag", "operant", "checkman", "totalamt", "totalcurr", "totalcost"};

        JSONObject update(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            String msg = editable(c, h);
            if (msg != null)
                return Api.fail(msg);
            JSONObject d = Store.copy(c.data);
            for (String f : FIXED)
                d.remove(f);
            if (d.has("notedate")) {
                String date = datetime(d.optString("notedate"));
                if (date == null)
                    return Api.fail("日期格式不正确！");
                if (locked(c, date))
                    return Api.fail("单据日期已锁定，不允许修改！");
                d.put("notedate", date);
            }
            if (d.has("houseid") && c.store.table("warehouse").get(d.optLong("houseid")) == null)
                return Api.fail("店铺不存在！");
            for (String[] l : lookups)
                if (d.optLong(l[0], 0) > 0 && c.store.table(l[1]).get(d.optLong(l[0])) == null)
                    return Api.fail("所选资料不存在！");
            for (Iterator<String> it = d.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!Store.isMeta(key))
                    h.put(key, d.get(key));
            }
            return Api.ok();
        }

        /** Submits (statetag 1, at notedate when given) or withdraws (0) the note; null when done, else why not. */
        public String commit(Api.Ctx c, JSONObject h, int statetag, String notedate) throws Exception {
            Kind k = kind(h);
            if (!h.optString("operant").equals(c.username()))
                return statetag == 1 ? "只能提交本人的单据！" : "只能撤销本人的单据！";
            List<JSONObject> ls = lines(c.store, h.getString("noteno"));
            if (statetag == 1) {
                if (h.optInt("statetag") == 1)
                    return "单据已提交！";
                String date = notedate.trim().isEmpty() ? h.optString("notedate") : datetime(notedate);
                if (date == null)
                    return "日期格式不正确！";
                if (locked(c, date))
                    return "单据日期已锁定，不允许提交！";
                if (k != null && k.party != null && h.optLong(k.party, 0) <= 0)
                    return k.partyMsg;
                if (h.optLong("houseid", 0) <= 0)
                    return "请先选择店铺！";
                if (ls.isEmpty())
                    return "单据没有商品明细，不允许提交！";
                String msg = check == null ? null : check.check(c, h);
                if (msg != null)
                    return msg;
                h.put("notedate", date);
            } else {
                if (h.optInt("statetag") != 1)
                    return "单据未提交！";
                if (!h.optString("checkman").isEmpty())
                    return "单据已审核，不允许撤单！";
                if (locked(c, h.optString("notedate")))
                    return "单据日期已锁定，不允许撤单！";
                String msg = withdrawCheck == null ? null : withdrawCheck.check(c, h);
                if (msg != null)
                    return msg;
            }
            if (k != null && k.effect != null)
                k.effect.apply(c.store, k, h, ls, statetag == 1 ? 1 : -1);
            h.put("statetag", statetag == 1 ? 1 : 0).put("commitseq", statetag == 1 ? ++commits : 0);
            return null;
        }

        JSONObject audit(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            if (h == null)
                return Api.fail("单据不存在！");
            boolean checked = !h.optString("checkman").isEmpty();
            if (!c.data.optString("checkman", "").trim().isEmpty()) {
                if (h.optInt("statetag") != 1)
                    return Api.fail("单据未提交，不能审核！");
                if (checked)
                    return Api.fail("单据已审核！");
                h.put("checkman", c.username());
                return Api.ok().put("msg", "审核成功！");
            }
            if (!checked)
                return Api.fail("单据未审核！");
            if (!h.optString("operant").equals(c.username()) && !h.optString("checkman").equals(c.username()))
                return Api.fail("只能由制单人或审核人返审！");
            h.put("checkman", "");
            return Api.ok().put("msg", "返审成功！");
        }

        JSONObject list(Api.Ctx c) throws Exception {
            JSONObject q = c.data;
            String min = q.optString("mindate", "").trim(), max = q.optString("maxdate", "").trim();
            String wareno = q.optString("wareno", "").trim().toLowerCase();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : c.store.table(head).rows) {
                String day = h.optString("notedate").length() >= 10 ? h.optString("notedate").substring(0, 10) : "";
                if (q.has("ntid") && !Store.same(h.opt("ntid"), q.opt("ntid"))
                        || !min.isEmpty() && day.compareTo(min.substring(0, Math.min(10, min.length()))) < 0
                        || !max.isEmpty() && day.compareTo(max.substring(0, Math.min(10, max.length()))) > 0
                        || q.has("statetag") && q.optInt("statetag", 2) < 2 && h.optInt("statetag") != q.optInt("statetag"))
                    continue;
                boolean skip = false;
                for (String k : eq)
                    skip |= q.optLong(k, 0) > 0 && h.optLong(k, 0) != q.optLong(k);
                skip |= !q.optString("operant", "").isEmpty() && !h.optString("operant").equals(q.optString("operant"));
                for (String k : new String[]{"noteno", "handno", "remark"})
                    skip |= !q.optString(k, "").trim().isEmpty() && !h.optString(k, "").toLowerCase().contains(q.optString(k).trim().toLowerCase());
                if (skip || !wareno.isEmpty() && !hasWare(c.store, h.getString("noteno"), wareno))
                    continue;
                rows.add(view(c.store, h));
            }
            rows.sort((a, b) -> b.optString("noteno").compareTo(a.optString("noteno")));
            JSONObject sel = new JSONObject().put("findbox", q.optString("findbox", "")).put("orderlist", q.optString("orderlist", "notedate desc"));
            rows = Store.select(rows, sel, search, new String[0], new String[0]);
            double amt = 0, curr = 0, cost = 0;
            for (JSONObject r : rows) {
                amt += r.optDouble("totalamt", 0);
                curr += r.optDouble("totalcurr", 0);
                cost += r.optDouble("totalcost", 0);
            }
            return Api.ok(Store.page(rows, q).put("totalamt", Store.round2(amt)).put("totalcurr", Store.round2(curr))
                    .put("totalcost", Store.round2(cost)));
        }

        boolean hasWare(Store s, String noteno, String wareno) {
            for (JSONObject m : lines(s, noteno)) {
                JSONObject w = s.table("warecode").get(m.optLong("wareid"));
                if (w != null && w.optString("wareno").toLowerCase().contains(wareno))
                    return true;
            }
            return false;
        }

        /** Recomputes and stores the header totals from the lines: {totalamt, totalcurr}. */
        public JSONObject totals(Store s, JSONObject h) throws Exception {
            double amt = 0, curr = 0;
            for (JSONObject m : lines(s, h.getString("noteno"))) {
                amt += m.optDouble("amount", 0);
                curr += m.optDouble("curr", 0);
            }
            h.put("totalamt", Store.round2(amt)).put("totalcurr", Store.round2(curr));
            return new JSONObject().put("totalamt", h.get("totalamt")).put("totalcurr", h.get("totalcurr"));
        }

        /** One row per (ware, colour), summed over sizes and sale types, with the ware's names. */
        JSONObject listWarecolor(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            if (h == null)
                return Api.fail("单据不存在！");
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject m : lines(c.store, h.getString("noteno"))) {
                String key = m.optLong("wareid") + "^" + m.optLong("colorid");
                JSONObject r = rows.get(key);
                if (r == null) {
                    JSONObject w = c.store.table("warecode").get(m.optLong("wareid"));
                    long sale = m.optLong("saleid", 0);
                    r = new JSONObject().put("wareid", m.optLong("wareid")).put("colorid", m.optLong("colorid"))
                            .put("wareno", w == null ? "" : w.optString("wareno")).put("warename", w == null ? "" : w.optString("warename"))
                            .put("units", w == null ? "" : w.optString("units")).put("imagename", w == null ? "" : w.optString("imagename"))
                            .put("prodno", w == null ? "" : w.optString("prodno"))
                            .put("colorname", WareGrid.name(c.store, "colorcode", m.optLong("colorid"), "colorname"))
                            .put("saleid", sale).put("salename", sale == 0 ? "" : WareGrid.name(c.store, "salecode", sale, "salename"))
                            .put("price0", m.optDouble("price0", 0)).put("discount", m.optDouble("discount", 1))
                            .put("price", m.optDouble("price", 0)).put("amount", 0.0).put("curr", 0.0);
                    rows.put(key, r);
                }
                r.put("amount", Store.round2(r.getDouble("amount") + m.optDouble("amount", 0)))
                        .put("curr", Store.round2(r.getDouble("curr") + m.optDouble("curr", 0)));
            }
            return Api.ok(Store.page(new ArrayList<>(rows.values()), c.data).put("totalamt", h.optDouble("totalamt", 0))
                    .put("totalcurr", h.optDouble("totalcurr", 0)));
        }

        /** {price0, discount, price} of a ware: its line's in the note when there is one, else the kind's default. */
        public double[] price(Store s, JSONObject h, JSONObject ware, long sale) throws Exception {
            for (JSONObject m : lines(s, h.getString("noteno")))
                if (m.optLong("wareid") == ware.getLong("wareid") && (!saleid || m.optLong("saleid", 0) == sale))
                    return new double[]{m.optDouble("price0", 0), m.optDouble("discount", 1), m.optDouble("price", 0)};
            Kind k = kind(h);
            double[] p = k == null || k.price == null ? new double[]{ware.optDouble("retailsale", 0), 1} : k.price.of(s, h, ware);
            return new double[]{Store.round2(p[0]), p[1], Store.round2(p[0] * p[1])};
        }

        /** The sale type of a ware in a note: the one its lines use, else 正常销售 (or the first one in use). */
        public long defaultSale(Store s, JSONObject h, long wareid) throws Exception {
            for (JSONObject m : lines(s, h.getString("noteno")))
                if (m.optLong("wareid") == wareid && m.optLong("saleid", 0) > 0)
                    return m.optLong("saleid");
            JSONObject normal = s.table("salecode").get(1);
            if (normal != null && normal.optInt("noused") == 0)
                return 1;
            for (JSONObject r : s.table("salecode").rows)
                if (r.optLong("saleid") > 0 && r.optInt("noused") == 0)
                    return r.optLong("saleid");
            return 1;
        }

        JSONObject getware(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            if (h == null)
                return Api.fail("单据不存在！");
            JSONObject w = c.store.table("warecode").get(c.data.optLong("wareid", -1));
            if (w == null)
                return Api.fail("商品不存在！");
            long sale = c.data.optLong("saleid", 0);
            JSONArray amounts = new JSONArray();
            for (JSONObject m : lines(c.store, h.getString("noteno")))
                if (m.optLong("wareid") == w.getLong("wareid") && (!saleid || m.optLong("saleid", 0) == sale))
                    amounts.put(new JSONObject().put("colorid", m.optLong("colorid")).put("sizeid", m.optLong("sizeid"))
                            .put("amount", m.optDouble("amount", 0)));
            long houseid = c.data.optLong("houseid", 0) > 0 ? c.data.optLong("houseid") : h.optLong("houseid");
            JSONArray kc = WareGrid.stock(c.store, houseid, w.getLong("wareid"));
            JSONArray[] grid = WareGrid.lists(c.store, w, amounts, kc);
            double[] p = price(c.store, h, w, sale);
            JSONObject r = new JSONObject().put("wareid", w.getLong("wareid")).put("wareno", w.optString("wareno"))
                    .put("warename", w.optString("warename")).put("units", w.optString("units"))
                    .put("imagename", w.optString("imagename")).put("prodno", w.optString("prodno"))
                    .put("retailsale", w.optDouble("retailsale", 0)).put("price0", p[0]).put("discount", p[1]).put("price", p[2])
                    .put("sizelist", grid[0]).put("colorlist", grid[1]).put("amountlist", amounts).put("kclist", kc);
            return Api.ok(new JSONObject().put("list", new JSONArray().put(r)));
        }

        /** null when the note takes goods now (own draft with its party), else why not. */
        String takes(Api.Ctx c, JSONObject h) {
            String msg = editable(c, h);
            Kind k = msg == null ? kind(h) : null;
            return msg != null ? msg : k != null && k.party != null && h.optLong(k.party, 0) <= 0 ? k.partyMsg : null;
        }

        /** Adds amount to a cell (creating it), at the prices given; a cell that comes to 0 goes. */
        public void addCell(Store s, JSONObject h, long wareid, long colorid, long sizeid, long sale, double amount,
                            double price0, double discount, double price) throws Exception {
            JSONObject cell = null;
            for (JSONObject m : lines(s, h.getString("noteno")))
                if (m.optLong("wareid") == wareid && m.optLong("colorid") == colorid && m.optLong("sizeid") == sizeid
                        && (!saleid || m.optLong("saleid", 0) == sale))
                    cell = m;
            if (cell == null) {
                cell = new JSONObject().put("noteno", h.getString("noteno")).put("wareid", wareid).put("colorid", colorid)
                        .put("sizeid", sizeid).put("amount", 0).put("remark0", "");
                if (saleid)
                    cell.put("saleid", sale);
                s.table(lines).add(cell);
            }
            double amt = Store.round2(cell.optDouble("amount", 0) + amount);
            if (amt == 0) {
                s.table(lines).rows.remove(cell);
                return;
            }
            cell.put("amount", amt).put("price0", price0).put("discount", discount).put("price", price)
                    .put("curr", Store.round2(amt * price));
        }

        /**
         * Rows with remark0 (the grid screens) or none at all: the full state of the ware (its
         * cells of that sale type are replaced); rows without (the hand screens): amounts to add.
         */
        JSONObject writeware(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            String msg = takes(c, h);
            if (msg != null)
                return Api.fail(msg);
            JSONObject w = c.store.table("warecode").get(c.data.optLong("wareid", -1));
            if (w == null)
                return Api.fail("商品不存在！");
            long sale = c.data.optLong("saleid", 0);
            if (saleid && (sale > 0 ? c.store.table("salecode").get(sale) == null : kind(h) != null && kind(h).party != null))
                return Api.fail("请选择销售类型！");
            JSONArray list = array(c.data.opt("amountlist"));
            boolean replace = list.length() == 0 || list.getJSONObject(0).has("remark0");
            double[] p = price(c.store, h, w, sale);
            if (replace)
                c.store.table(lines).rows.removeAll(saleid ? c.store.table(lines).where("noteno", h.getString("noteno"), "wareid", w.getLong("wareid"), "saleid", sale)
                        : c.store.table(lines).where("noteno", h.getString("noteno"), "wareid", w.getLong("wareid")));
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                double amount = r.optDouble("amount", 0);
                if (amount == 0 || Double.isNaN(amount))
                    continue;
                double p0 = r.has("price0") ? r.optDouble("price0", p[0]) : p[0], d = r.has("discount") ? r.optDouble("discount", p[1]) : p[1];
                double price = r.has("price") ? r.optDouble("price", 0) : Store.round2(p0 * d);
                addCell(c.store, h, w.getLong("wareid"), r.optLong("colorid"), r.optLong("sizeid"), sale, amount, p0, d, price);
            }
            return Api.ok(totals(c.store, h));
        }

        JSONObject addbarcode(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            String msg = takes(c, h);
            if (msg != null)
                return Api.fail(msg);
            JSONObject hit = WareGrid.resolve(c.store, c.data.optString("barcode", ""));
            if (hit == null)
                return Api.fail("条码不存在：" + c.data.optString("barcode", ""));
            int amount = Math.max(1, c.data.optInt("amount", 1));
            JSONObject w = hit.getJSONObject("ware");
            long sale = saleid && kind(h) != null && kind(h).party != null ? defaultSale(c.store, h, w.getLong("wareid")) : 0;
            double[] p = price(c.store, h, w, sale);
            addCell(c.store, h, w.getLong("wareid"), hit.getLong("colorid"), hit.getLong("sizeid"), sale, amount, p[0], p[1], p[2]);
            return Api.ok(totals(c.store, h).put("list", new JSONObject().put("warename", w.optString("warename"))
                    .put("wareno", w.optString("wareno")).put("colorname", hit.getString("colorname"))
                    .put("sizename", hit.getString("sizename"))));
        }

        /** all=1 (the note is editable): every document cost item (chargescode bj 1) with its amount or 0. */
        JSONObject costList(Api.Ctx c) throws Exception {
            String noteno = c.data.optString("noteno");
            if (head(c.store, noteno) == null)
                return Api.fail("单据不存在！");
            JSONArray list = new JSONArray();
            List<Long> done = new ArrayList<>();
            for (JSONObject r : c.store.table(cost).where("noteno", noteno)) {
                done.add(r.optLong("cgid"));
                list.put(new JSONObject().put("cgid", r.optLong("cgid")).put("curr", r.optDouble("curr", 0))
                        .put("cgname", WareGrid.name(c.store, "chargescode", r.optLong("cgid"), "cgname")));
            }
            if (c.data.optInt("all", 0) == 1)
                for (JSONObject g : c.store.table("chargescode").rows)
                    if (g.optInt("bj") == 1 && g.optInt("noused") == 0 && !done.contains(g.optLong("cgid")))
                        list.put(new JSONObject().put("cgid", g.optLong("cgid")).put("cgname", g.optString("cgname")).put("curr", 0));
            return Api.ok(new JSONObject().put("list", list));
        }

        JSONObject costSave(Api.Ctx c) throws Exception {
            JSONObject h = head(c.store, c.data.optString("noteno"));
            String msg = editable(c, h);
            if (msg != null)
                return Api.fail(msg);
            JSONArray list = array(c.data.opt("list"));
            List<JSONObject> rows = new ArrayList<>();
            double sum = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject r = list.getJSONObject(i);
                double curr;
                try {
                    curr = Store.round2(Double.parseDouble(Store.str(r.opt("curr"))));
                } catch (NumberFormatException e) {
                    return Api.fail("费用金额不正确！");
                }
                if (c.store.table("chargescode").get(r.optLong("cgid", -1)) == null)
                    return Api.fail("费用项目不存在！");
                if (curr != 0) {
                    rows.add(new JSONObject().put("noteno", h.getString("noteno")).put("cgid", r.optLong("cgid")).put("curr", curr));
                    sum += curr;
                }
            }
            c.store.table(cost).deleteWhere("noteno", h.getString("noteno"));
            for (JSONObject r : rows)
                c.store.table(cost).add(r);
            h.put("totalcost", Store.round2(sum));
            return Api.ok().put("msg", "保存成功！");
        }
    }

    /** What the submitted payments (paycurr, gdnoteno) settled of a purchase note. */
    static double paid(Store s, String noteno) {
        double sum = 0;
        for (JSONObject p : s.table("paycurr").where("gdnoteno", noteno, "statetag", 1))
            sum += p.has("gdcurr") ? p.optDouble("gdcurr", 0) : p.optDouble("curr", 0);
        return Store.round2(sum);
    }

    static JSONObject payView(Store s, JSONObject r) throws Exception {
        long payid = r.optLong("payid", 0);
        return Store.copy(r).put("provname", WareGrid.name(s, "provide", r.optLong("provid"), "provname"))
                .put("housename", WareGrid.name(s, "warehouse", r.optLong("houseid"), "housename"))
                .put("handmanname", WareGrid.name(s, "employe", r.optLong("handmanid"), "epname"))
                .put("payname", payid == -1 ? "<折让>" : WareGrid.name(s, "payway", payid, "payname"));
    }

    static JSONObject listgd(Api.Ctx c) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : c.store.table("paycurr").where("gdnoteno", c.data.optString("noteno"), "statetag", 1))
            rows.add(payView(c.store, p));
        rows = Store.select(rows, new JSONObject().put("orderlist", c.data.optString("orderlist", "notedate desc")),
                new String[0], new String[0], new String[0]);
        return Api.ok(Store.page(rows, c.data).put("totalgdcurr", paid(c.store, c.data.optString("noteno"))));
    }
}
