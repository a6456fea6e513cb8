package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend: money notes and cash books.
 * <p>
 * Money notes, one shape for seven tables (key id, number noteno): paycurr 采购付款 (provid, payid,
 * handmanid; gdnoteno/gdcurr when paid from a purchase note), incomecurr 销售收款 (custid, payid,
 * handmanid), paycost 采购费用 (provid, cgid), incomecost 销售费用 (custid, cgid), housecost 店铺收支
 * (cgid, payid, fs 0 收入 / 1 支出), firstpaycurr 期初应付 (provid), firstincomecurr 期初应收 (custid).
 * Every note has notedate, houseid, handno, remark, curr (as entered, never 0), statetag
 * (0 draft, 1 submitted), operant (the creator's name), checkman. Only submitted notes count:
 * paycurr.curr is paid to the supplier and incomecurr.curr received from the customer (payid -1
 * "<折让>" = allowance), paycost/incomecost.curr is a cost added to what the supplier is owed /
 * the customer owes, firstpaycurr/firstincomecurr.curr is the opening balance owed.
 * Actions: list, get, add, update (own drafts), commit (statetag sent: 0 withdraw, 1 submit; own
 * notes), delete (own drafts); nothing on or before the account's lock date.
 * <p>
 * Cash books: accbook (bookid, bookname, createdate, firstcurr, statetag 0 停用 / 1 启用; balcurr
 * = firstcurr + all entries), bookemploye {bookid, epid, selbj} (books a non-manager may use),
 * booksubject tree (subid, psubid, subname, fs 0 category / 1 item, lx 0 both / 1 income / 2
 * expense, ordid, noused; fullname and lastnode derived), bookdetail entries (id, bookid,
 * notedate, subid, incurr, outcurr, remark, ywnoteno, lastop, checkman) with the running balance.
 */
public class MoneyFamily {
    static final String[] NONE = {};
    static final String ALLOWANCE = "<折让>";

    /** One kind of money note. */
    static class Kind {
        final String table, prefix, party, partyTable, partyName, partyMsg;
        final boolean pay, handman, cost, house;

        Kind(String table, String prefix, String party, boolean pay, boolean handman, boolean cost) {
            this.table = table;
            this.prefix = prefix;
            this.party = party;
            this.pay = pay;
            this.handman = handman;
            this.cost = cost;
            house = party == null;
            partyTable = "provid".equals(party) ? "provide" : "customer";
            partyName = "provid".equals(party) ? "provname" : "custname";
            partyMsg = "provid".equals(party) ? "请选择供应商!" : "请选择客户!";
        }

        List<String> fields() {
            List<String> f = new ArrayList<>();
            for (String k : new String[]{"notedate", "houseid", "handno", "remark", "curr", "statetag"})
                f.add(k);
            if (party != null)
                f.add(party);
            if (pay)
                f.add("payid");
            if (handman)
                f.add("handmanid");
            if (cost)
                f.add("cgid");
            if (house)
                f.add("fs");
            if (table.equals("paycurr")) {
                f.add("gdnoteno");
                f.add("gdcurr");
            }
            return f;
        }
    }

    static final Kind[] KINDS = {
            new Kind("paycurr", "FK", "provid", true, true, false),
            new Kind("incomecurr", "SK", "custid", true, true, false),
            new Kind("paycost", "CF", "provid", false, false, true),
            new Kind("incomecost", "XF", "custid", false, false, true),
            new Kind("housecost", "DF", null, true, false, true),
            new Kind("firstpaycurr", "QF", "provid", false, false, false),
            new Kind("firstincomecurr", "QS", "custid", false, false, false),
    };

    static void register(Api api) throws Exception {
        for (final Kind k : KINDS) {
            Store.define(k.table, "id", 1);
            api.on(k.table + "/list", c -> list(c, k));
            api.on(k.table + "/get", c -> {
                JSONObject n = note(c, k);
                return n == null ? Api.fail("单据不存在！") : Api.ok(new JSONObject().put("list", new JSONArray().put(view(c.store, k, n))));
            });
            api.on(k.table + "/add", c -> add(c, k));
            api.on(k.table + "/update", c -> update(c, k));
            api.on(k.table + "/commit", c -> commit(c, k));
            api.on(k.table + "/delete", c -> delete(c, k));
        }
        books(api);
        subjects(api);
        entries(api);
    }

    // ---------------------------------------------------------------- money notes

    static JSONObject note(Api.Ctx c, Kind k) {
        return c.store.table(k.table).find("noteno", c.data.optString("noteno", "").trim());
    }

    static String name(Store s, String table, long id, String field) {
        JSONObject r = s.table(table).get(id);
        return r == null ? "" : r.optString(field, "");
    }

    static JSONObject view(Store s, Kind k, JSONObject n) throws Exception {
        JSONObject v = Store.copy(n);
        v.put("housename", name(s, "warehouse", n.optLong("houseid"), "housename"));
        if (k.party != null)
            v.put(k.partyName, name(s, k.partyTable, n.optLong(k.party), k.partyName));
        if (k.pay)
            v.put("payname", n.optLong("payid") == -1 ? ALLOWANCE : name(s, "payway", n.optLong("payid"), "payname"));
        if (k.handman)
            v.put("handmanname", name(s, "employe", n.optLong("handmanid"), "epname"));
        if (k.cost)
            v.put("cgname", name(s, "chargescode", n.optLong("cgid"), "cgname"));
        if (k.house)
            v.put("fsname", n.optInt("fs") == 0 ? "收入" : "支出");
        return v;
    }

    static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    /** Whether the row's date field lies in the request's mindate..maxdate (either may be blank). */
    static boolean inRange(JSONObject r, String field, JSONObject q) {
        String d = day(r.optString(field, "")), min = q.optString("mindate", "").trim(), max = q.optString("maxdate", "").trim();
        return (min.isEmpty() || d.compareTo(day(min)) >= 0) && (max.isEmpty() || d.compareTo(day(max)) <= 0);
    }

    /** msg when the date is on or before the account's lock date. */
    static String locked(Api.Ctx c, String date) {
        JSONObject acc = Store.SYS.table("accreg").get(c.accid);
        String lock = acc == null ? "" : day(acc.optString("lockdate", ""));
        return !lock.isEmpty() && day(date).compareTo(lock) <= 0 ? "日期在锁定日期" + lock + "之前（含当天），不允许操作！" : null;
    }

    static JSONObject list(Api.Ctx c, Kind k) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject n : c.store.table(k.table).rows)
            if (inRange(n, "notedate", c.data))
                all.add(view(c.store, k, n));
        JSONObject q = Store.copy(c.data);
        q.remove("orderlist");
        List<JSONObject> rows = Store.select(all, q,
                new String[]{"noteno", "housename", k.partyName, "payname", "cgname", "handmanname"},
                new String[]{"statetag", "houseid", "payid", "handmanid", "cgid", "fs", "provid", "custid"},
                new String[]{"remark", "noteno", "handno"});
        rows.sort((a, b) -> {
            int d = b.optString("notedate").compareTo(a.optString("notedate"));
            return d != 0 ? d : Long.compare(b.optLong("id"), a.optLong("id"));
        });
        double total = 0;
        for (JSONObject r : rows)
            total += k.house && r.optInt("fs") == 0 ? -r.optDouble("curr", 0) : r.optDouble("curr", 0);
        return Api.ok(Store.page(rows, c.data).put("totalcurr", Store.round2(total)));
    }

    /** Checks a whole note (the stored one with the keys sent) and normalises its amounts. */
    static String check(Api.Ctx c, Kind k, JSONObject n) throws Exception {
        Store s = c.store;
        if (n.optString("notedate", "").trim().length() < 16)
            n.put("notedate", Store.now());
        String msg = locked(c, n.optString("notedate"));
        if (msg != null)
            return msg;
        if (s.table("warehouse").get(n.optLong("houseid", 0)) == null)
            return "请选择店铺!";
        if (k.party != null && (n.optLong(k.party, 0) <= 0 || s.table(k.partyTable).get(n.optLong(k.party)) == null))
            return k.partyMsg;
        if (k.handman && s.table("employe").get(n.optLong("handmanid", 0)) == null)
            return "请选择业务员!";
        if (k.cost && s.table("chargescode").get(n.optLong("cgid", 0)) == null)
            return "请选择费用项目!";
        if (k.pay) {
            long payid = n.optLong("payid", -2);
            if (!(payid == -1 && !k.house) && s.table("payway").get(payid) == null)
                return k.house ? "请选择收支方式!" : "请选择结算方式!";
        }
        if (k.house && n.optInt("fs", -1) != 0 && n.optInt("fs", -1) != 1)
            return "请选择收支类型!";
        double curr = Store.round2(n.optDouble("curr", 0));
        if (curr == 0)
            return "请输入金额!";
        n.put("curr", curr);
        if (n.optInt("statetag", 1) != 0 && n.optInt("statetag", 1) != 1)
            return "单据状态无效！";
        n.put("statetag", n.optInt("statetag", 1));
        if (k.table.equals("paycurr")) {
            String gd = n.optString("gdnoteno", "").trim();
            JSONObject h = gd.isEmpty() ? null : s.table("wareinh").find("noteno", gd);
            if (!gd.isEmpty()) {
                if (h == null || h.optInt("statetag") != 1)
                    return "采购单据不存在或未提交！";
                if (h.optLong("provid") != n.optLong("provid"))
                    return "供应商与采购单据不一致！";
                double due = h.optDouble("totalcurr", 0) + h.optDouble("totalcost", 0);
                for (JSONObject p : s.table("paycurr").where("gdnoteno", gd, "statetag", 1))
                    if (p.optLong("id") != n.optLong("id", -1))
                        due -= p.optDouble("gdcurr", 0);
                if (curr > Store.round2(due))
                    return "付款金额不能大于未付金额" + String.format("%.2f", due) + "！";
            }
            n.put("gdnoteno", gd).put("gdcurr", gd.isEmpty() ? 0 : curr);
        }
        return null;
    }

    static String noteno(Store s, Kind k, String date) {
        String head = k.prefix + day(date).replace("-", "");
        int max = 0;
        for (JSONObject r : s.table(k.table).rows) {
            String no = r.optString("noteno");
            if (no.startsWith(head))
                try {
                    max = Math.max(max, Integer.parseInt(no.substring(head.length())));
                } catch (NumberFormatException ignored) {
                }
        }
        return head + String.format("%04d", max + 1);
    }

    static JSONObject add(Api.Ctx c, Kind k) throws Exception {
        JSONObject n = new JSONObject().put("handno", "").put("remark", "");
        for (String f : k.fields())
            if (c.data.has(f))
                n.put(f, c.data.get(f));
        String msg = check(c, k, n);
        if (msg != null)
            return Api.fail(msg);
        n.put("noteno", noteno(c.store, k, n.getString("notedate"))).put("operant", c.username()).put("checkman", "")
                .put("createdate", Store.now());
        c.store.table(k.table).add(n);
        return Api.ok(new JSONObject().put("noteno", n.getString("noteno")));
    }

    /** The stored note the caller may change, or a refusal (a String). */
    static Object own(Api.Ctx c, Kind k) {
        JSONObject n = note(c, k);
        if (n == null)
            return "单据不存在！";
        if (!n.optString("operant").equals(c.username()))
            return "不是本人录入的单据，不允许操作！";
        String msg = locked(c, n.optString("notedate"));
        return msg != null ? msg : n;
    }

    static JSONObject update(Api.Ctx c, Kind k) throws Exception {
        Object o = own(c, k);
        if (o instanceof String)
            return Api.fail((String) o);
        JSONObject n = (JSONObject) o;
        if (n.optInt("statetag") == 1)
            return Api.fail("单据已提交，不允许修改！");
        JSONObject v = Store.copy(n);
        for (String f : k.fields())
            if (c.data.has(f))
                v.put(f, c.data.get(f));
        String msg = check(c, k, v);
        if (msg != null)
            return Api.fail(msg);
        c.store.table(k.table).update(n.getLong("id"), v);
        return Api.ok();
    }

    static JSONObject commit(Api.Ctx c, Kind k) throws Exception {
        Object o = own(c, k);
        if (o instanceof String)
            return Api.fail((String) o);
        JSONObject n = (JSONObject) o;
        int tag = c.data.optInt("statetag", 1);
        if (tag != 0 && tag != 1)
            return Api.fail("单据状态无效！");
        if (n.optInt("statetag") == tag)
            return Api.fail(tag == 0 ? "单据未提交，不需要撤单！" : "单据已提交！");
        if (tag == 1) {
            JSONObject v = Store.copy(n).put("statetag", 1);
            String msg = check(c, k, v);
            if (msg != null)
                return Api.fail(msg);
        }
        n.put("statetag", tag);
        return Api.ok();
    }

    static JSONObject delete(Api.Ctx c, Kind k) throws Exception {
        Object o = own(c, k);
        if (o instanceof String)
            return Api.fail((String) o);
        JSONObject n = (JSONObject) o;
        if (n.optInt("statetag") == 1)
            return Api.fail("单据已提交，不允许删除！");
        c.store.table(k.table).rows.remove(n);
        return Api.ok();
    }

    // ---------------------------------------------------------------- cash books

    /** Roles 系统管理员, 财务 and 老板 (glevelid 0, 3, 5) manage books and use every book. */
    static boolean manager(Api.Ctx c) {
        JSONObject role = c.store.table("userrole").get(c.user.optLong("levelid"));
        int g = role == null ? 1 : role.optInt("glevelid", 1);
        return g == 0 || g == 3 || g == 5;
    }

    static boolean allowed(Api.Ctx c, long bookid) {
        return manager(c) || !c.store.table("bookemploye").where("bookid", bookid, "epid", c.userid(), "selbj", 1).isEmpty();
    }

    static double balance(Store s, JSONObject book) {
        double bal = book.optDouble("firstcurr", 0);
        for (JSONObject e : s.table("bookdetail").where("bookid", book.optLong("bookid")))
            bal += e.optDouble("incurr", 0) - e.optDouble("outcurr", 0);
        return Store.round2(bal);
    }

    static void books(Api api) throws Exception {
        final Crud book = Crud.crud(api, "accbook", "bookid").search("bookname").eq("statetag").like("bookname").getObject()
                .defaults("statetag", 0, "firstcurr", 0, "remark", "")
                .unique("bookname", "账本名称已存在！")
                .derive((s, r) -> r.put("balcurr", balance(s, r))
                        .put("isused", s.table("bookdetail").find("bookid", r.optLong("bookid")) == null ? 0 : 1))
                .check("add", (c, r) -> {
                    if (!manager(c))
                        return "没有账本管理权限！";
                    if (r.optString("createdate", "").trim().isEmpty())
                        r.put("createdate", Store.today());
                    return bookRules(c, r, -1);
                })
                .check("update", (c, r) -> bookRules(c, r, r.optLong("bookid")))
                .check("delete", (c, r) -> c.store.table("bookdetail").find("bookid", r.optLong("bookid")) != null
                        ? "该账本已有记账记录，不允许删除！" : null)
                .after("delete", (s, r) -> s.table("bookemploye").deleteWhere("bookid", r.optLong("bookid")));
        api.on("accbook/list", c -> {
            List<JSONObject> rows = book.select(c.store, c.data);
            rows.removeIf(r -> (c.data.has("nobookid") && r.optLong("bookid") == c.data.optLong("nobookid"))
                    || !allowed(c, r.optLong("bookid")));
            return Api.ok(Store.page(rows, c.data));
        });
        api.on("accbook/setstate", c -> {
            JSONObject b = c.store.table("accbook").get(c.data.optLong("bookid", -1));
            if (b == null)
                return Api.fail("账本不存在！");
            if (!manager(c))
                return Api.fail("没有账本管理权限！");
            int tag = c.data.optInt("statetag", -1);
            if (tag != 0 && tag != 1)
                return Api.fail("账本状态无效！");
            b.put("statetag", tag);
            return Api.ok();
        });

        api.on("bookemploye/list", c -> {
            long bookid = c.data.optLong("bookid", -1);
            if (c.store.table("accbook").get(bookid) == null)
                return Api.fail("账本不存在！");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject e : c.store.table("employe").rows) {
                List<JSONObject> hit = c.store.table("bookemploye").where("bookid", bookid, "epid", e.optLong("epid"));
                all.add(new JSONObject().put("epid", e.optLong("epid")).put("epno", e.optString("epno"))
                        .put("epname", e.optString("epname"))
                        .put("levelname", name(c.store, "userrole", e.optLong("levelid"), "levelname"))
                        .put("housename", name(c.store, "warehouse", e.optLong("houseid"), "housename"))
                        .put("selbj", hit.isEmpty() ? 0 : hit.get(0).optInt("selbj")));
            }
            return Api.ok(Store.page(Store.select(all, c.data, new String[]{"epname", "epno"}, NONE, NONE), c.data));
        });
        api.on("bookemploye/write", c -> grant(c, c.data.optLong("epid", -1)));
        api.on("bookemploye/writeall", c -> grant(c, 0));
    }

    static String bookRules(Api.Ctx c, JSONObject r, long id) throws Exception {
        if ((id < 0 || r.has("bookname")) && r.optString("bookname", "").trim().isEmpty())
            return "请输入账本名称!";
        if (r.has("firstcurr"))
            r.put("firstcurr", Store.round2(r.optDouble("firstcurr", 0)));
        if (r.has("statetag") && r.optInt("statetag", -1) != 0 && r.optInt("statetag", -1) != 1)
            return "账本状态无效！";
        if (id > 0 && r.has("createdate"))
            for (JSONObject e : c.store.table("bookdetail").where("bookid", id))
                if (day(e.optString("notedate")).compareTo(day(r.optString("createdate"))) < 0)
                    return "已有早于建账日期的记账记录，不允许修改建账日期！";
        return null;
    }

    /** epid 0: every employee. */
    static JSONObject grant(Api.Ctx c, long epid) throws Exception {
        long bookid = c.data.optLong("bookid", -1);
        if (c.store.table("accbook").get(bookid) == null)
            return Api.fail("账本不存在！");
        if (!manager(c))
            return Api.fail("没有账本管理权限！");
        int value = c.data.optInt("value", -1);
        if (value != 0 && value != 1)
            return Api.fail("授权值无效！");
        List<JSONObject> staff = new ArrayList<>();
        if (epid == 0)
            staff.addAll(c.store.table("employe").rows);
        else if (c.store.table("employe").get(epid) != null)
            staff.add(c.store.table("employe").get(epid));
        else
            return Api.fail("职员不存在！");
        Store.Table t = c.store.table("bookemploye");
        for (JSONObject e : staff) {
            t.deleteWhere("bookid", bookid, "epid", e.optLong("epid"));
            t.add(new JSONObject().put("bookid", bookid).put("epid", e.optLong("epid")).put("selbj", value));
        }
        return Api.ok();
    }

    // ---------------------------------------------------------------- subjects

    static void subjects(Api api) throws Exception {
        final Crud sub = Crud.crud(api, "booksubject", "subid").search("subname", "fullname").eq("psubid").like("subname")
                .getObject().defaults("psubid", 0, "fs", 0, "lx", 0, "ordid", 999)
                .derive((s, r) -> r.put("fullname", fullname(s, r))
                        .put("lastnode", s.table("booksubject").where("psubid", r.getLong("subid")).isEmpty() ? 1 : 0))
                .check("update", (c, r) -> {
                    JSONObject old = c.store.table("booksubject").get(r.getLong("subid"));
                    if (r.has("subname") && r.optString("subname", "").trim().isEmpty())
                        return "请输入项目名称!";
                    if (r.has("lx") && (r.optInt("lx", -1) < 0 || r.optInt("lx", -1) > 2))
                        return "请选择记账方向!";
                    return r.has("subname") ? sibling(c.store, old.optLong("psubid"), r.optString("subname"), old.getLong("subid")) : null;
                })
                .check("delete", (c, r) -> {
                    if (!c.store.table("booksubject").where("psubid", r.getLong("subid")).isEmpty())
                        return "该类别下有下级项目，不允许删除！";
                    return c.store.table("bookdetail").find("subid", r.getLong("subid")) != null ? "该记账项目已有记账记录，不允许删除！" : null;
                });
        api.on("booksubject/lista", c -> Api.ok(Store.page(sub.select(c.store, c.data), c.data)));
        api.on("booksubject/add", c -> addSubject(c, 0));
        api.on("booksubject/add1", c -> addSubject(c, 1));
    }

    static String sibling(Store s, long psubid, String name, long id) {
        for (JSONObject r : s.table("booksubject").where("psubid", psubid))
            if (r.optLong("subid") != id && r.optString("subname").trim().equalsIgnoreCase(name.trim()))
                return "同一类别下名称已存在！";
        return null;
    }

    static JSONObject addSubject(Api.Ctx c, int fs) throws Exception {
        String name = c.data.optString("subname", "").trim();
        long parent = c.data.optLong("psubid", 0);
        int lx = fs == 1 ? c.data.optInt("lx", -1) : 0;
        if (name.isEmpty())
            return Api.fail("请输入项目名称!");
        if (lx < 0 || lx > 2)
            return Api.fail("请选择记账方向!");
        JSONObject p = c.store.table("booksubject").get(parent);
        if (parent != 0 && p == null)
            return Api.fail("上级类别不存在！");
        if (p != null && p.optInt("fs") == 1)
            return Api.fail("记账项目下不能再增加下级！");
        String msg = sibling(c.store, parent, name, -1);
        if (msg != null)
            return Api.fail(msg);
        JSONObject r = c.store.table("booksubject").add(new JSONObject().put("psubid", parent).put("subname", name)
                .put("fs", fs).put("lx", lx).put("ordid", c.data.optInt("ordid", 999)).put("noused", 0));
        return Api.ok(new JSONObject().put("subid", r.getLong("subid")));
    }

    // ---------------------------------------------------------------- journal

    static void entries(Api api) throws Exception {
        Crud.crud(api, "bookdetail", "id").getObject().defaults("ywnoteno", "", "remark", "", "incurr", 0, "outcurr", 0)
                .derive((s, r) -> {
                    JSONObject sub = s.table("booksubject").get(r.optLong("subid"));
                    r.put("subname", sub == null ? "" : fullname(s, sub))
                            .put("lx", sub == null ? 0 : sub.optInt("lx"))
                            .put("bookname", name(s, "accbook", r.optLong("bookid"), "bookname"));
                })
                .check("add", (c, r) -> {
                    r.remove("tableyear");
                    r.put("lastop", c.username()).put("checkman", "");
                    return entry(c, r, null);
                })
                .check("update", (c, r) -> {
                    JSONObject old = c.store.table("bookdetail").get(r.getLong("id"));
                    JSONObject v = Store.copy(old);
                    for (String f : new String[]{"bookid", "ywnoteno", "remark", "notedate", "subid", "incurr", "outcurr"})
                        if (r.has(f))
                            v.put(f, r.get(f));
                    String msg = mine(c, old);
                    msg = msg != null ? msg : entry(c, v, old);
                    if (msg == null)
                        for (String f : new String[]{"notedate", "incurr", "outcurr"})
                            r.put(f, v.get(f));
                    r.remove("tableyear");
                    return msg;
                })
                .check("delete", (c, r) -> mine(c, r));
        api.on("bookdetail/list", MoneyFamily::journal);
        api.on("bookdetail/addzz", MoneyFamily::transfer);
    }

    /** The caller may change only his own entries of a book he may use, after the lock date. */
    static String mine(Api.Ctx c, JSONObject e) throws Exception {
        if (!e.optString("lastop").equals(c.username()))
            return "不是本人录入的记录，不允许操作！";
        JSONObject b = c.store.table("accbook").get(e.optLong("bookid"));
        if (b != null && b.optInt("statetag") != 1)
            return "账本已停用，不允许操作！";
        return locked(c, e.optString("notedate"));
    }

    /** Checks an entry (old: the stored one when updating) and normalises date and amounts. */
    static String entry(Api.Ctx c, JSONObject e, JSONObject old) throws Exception {
        JSONObject b = c.store.table("accbook").get(e.optLong("bookid", -1));
        if (b == null)
            return "账本不存在！";
        if (b.optInt("statetag") != 1)
            return "账本已停用，不允许记账！";
        if (!allowed(c, b.optLong("bookid")))
            return "没有该账本的使用权限！";
        if (e.optString("notedate", "").trim().length() < 16)
            e.put("notedate", Store.now());
        String msg = locked(c, e.optString("notedate"));
        if (msg != null)
            return msg;
        if (day(e.optString("notedate")).compareTo(day(b.optString("createdate"))) < 0)
            return "记账日期不能早于建账日期" + day(b.optString("createdate")) + "！";
        JSONObject sub = c.store.table("booksubject").get(e.optLong("subid", -1));
        if (sub == null || sub.optInt("fs") != 1)
            return "请选择记账项目!";
        if (sub.optInt("noused") == 1 && (old == null || old.optLong("subid") != sub.optLong("subid")))
            return "该记账项目已停用！";
        if (e.optString("remark", "").trim().isEmpty())
            return "请输入备注!";
        double in = Store.round2(e.optDouble("incurr", 0)), out = Store.round2(e.optDouble("outcurr", 0));
        if (in == 0 && out == 0)
            return "请输入金额!";
        if (in != 0 && out != 0)
            return "收入和支出只能录入一项！";
        if (sub.optInt("lx") == 1 && out != 0)
            return "该记账项目只能记收入！";
        if (sub.optInt("lx") == 2 && in != 0)
            return "该记账项目只能记支出！";
        e.put("incurr", in).put("outcurr", out);
        return null;
    }

    static JSONObject journal(Api.Ctx c) throws Exception {
        JSONObject b = c.store.table("accbook").get(c.data.optLong("bookid", -1));
        if (b == null)
            return Api.fail("账本不存在！");
        if (!allowed(c, b.optLong("bookid")))
            return Api.fail("没有该账本的使用权限！");
        String min = c.data.optString("mindate", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        double first = b.optDouble("firstcurr", 0), in = 0, out = 0;
        List<JSONObject> all = new ArrayList<>(c.store.table("bookdetail").where("bookid", b.optLong("bookid")));
        all.sort(Store.comparator("notedate,id"));
        for (JSONObject e : all) {
            if (!min.isEmpty() && day(e.optString("notedate")).compareTo(day(min)) < 0)
                first += e.optDouble("incurr", 0) - e.optDouble("outcurr", 0);
            else if (inRange(e, "notedate", c.data)) {
                in += e.optDouble("incurr", 0);
                out += e.optDouble("outcurr", 0);
                JSONObject v = Store.copy(e);
                JSONObject sub = c.store.table("booksubject").get(e.optLong("subid"));
                rows.add(v.put("balcurr", Store.round2(first + in - out))
                        .put("subname", sub == null ? "" : fullname(c.store, sub)));
            }
        }
        return Api.ok(Store.page(rows, c.data).put("firstcurr", Store.round2(first)).put("totalincurr", Store.round2(in))
                .put("totaloutcurr", Store.round2(out)).put("balcurr", Store.round2(first + in - out)));
    }

    static String fullname(Store s, JSONObject sub) {
        Store.Table t = s.table("booksubject");
        String full = sub.optString("subname");
        JSONObject p = t.get(sub.optLong("psubid"));
        for (int depth = 0; p != null && depth < 50; depth++) {
            full = p.optString("subname") + "_" + full;
            p = t.get(p.optLong("psubid"));
        }
        return full;
    }

    /** Two entries: the source book as sent, the target book (bookid1, subid1, remark1) with in and out swapped. */
    static JSONObject transfer(Api.Ctx c) throws Exception {
        JSONObject d = c.data;
        if (d.optLong("bookid1", -1) == d.optLong("bookid", -1))
            return Api.fail("转入账本不能与转出账本相同！");
        JSONObject src = new JSONObject();
        for (String f : new String[]{"bookid", "ywnoteno", "remark", "notedate", "subid", "incurr", "outcurr"})
            src.put(f, d.opt(f) == null ? "" : d.get(f));
        src.put("lastop", c.username()).put("checkman", "");
        String msg = entry(c, src, null);
        if (msg != null)
            return Api.fail(msg);
        if (c.store.table("accbook").get(d.optLong("bookid1", -1)) == null)
            return Api.fail("请选择转入账本!");
        JSONObject dst = Store.copy(src).put("bookid", d.optLong("bookid1")).put("subid", d.optLong("subid1", -1))
                .put("remark", d.optString("remark1", src.optString("remark")))
                .put("incurr", src.getDouble("outcurr")).put("outcurr", src.getDouble("incurr"));
        msg = entry(c, dst, null);
        if (msg != null)
            return Api.fail("转入账本：" + msg);
        Store.Table t = c.store.table("bookdetail");
        t.add(src.put("noused", 0));
        t.add(dst.put("noused", 0).put("zzid", src.getLong("id")));
        src.put("zzid", dst.getLong("id"));
        return Api.ok(new JSONObject().put("id", src.getLong("id")));
    }
}
