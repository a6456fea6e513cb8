package com.evmedex.standin;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend: base data for money and members. Payment ways (payway; ids below
 * 100 are the system's and read-only: 0 现金 ... 9 储值卡, the member-card way of the till and of
 * card consumption; showpayv 0 hides it, qtuse 1 keeps the ways usable at the till), cost items
 * (chargescode), sale types (salecode; system 0 零售 is hidden by hidels 1), VIP card types
 * (guesttype), members (guestvip, with their type's discount and centrate) and their points
 * (guestcent) and stored-value (guestcurr) ledgers, which keep balcent, xfcurr and balcurr; other
 * families book through cent() and curr(). Seeded settings no screen creates: promotion plans
 * (salepromplan: noteno, actionname, actionname0, remark, ntid 0 = every full mincurr takes
 * freecurr off / 1 = the note at discount, jfbj 1 = the sale earns points, begindate..enddate,
 * houseid 0 = every shop), print stations (printstation) and templates (printmodel per progid).
 */
public class MembersFamily {
    public static final long PAY_CASH = 0, PAY_CARD = 9;
    static final String[] NONE = {};

    static void register(Api api) throws Exception {
        Store.define("guestcent", "id", 1);
        Store.define("guestcurr", "id", 1);
        Store.define("salepromplan", "id", 1);
        Store.define("printstation", "prtid", 1);
        Store.define("printmodel", "pmid", 1);

        final Crud pay = Crud.crud(api, "payway", "payid", 100).search("payname").like("payname").defaults("qtuse", 1)
                .unique("payname", "结算方式名称已存在！")
                .check("add", (c, r) -> blank(r, "payname", "请输入结算方式名称！", true))
                .check("update", (c, r) -> r.optLong("payid") < 100 ? "系统约定方式，不允许修改！" : blank(r, "payname", "请输入结算方式名称！", false))
                .check("delete", (c, r) -> r.optLong("payid") < 100 ? "系统约定方式，不允许删除！"
                        : c.store.used("payid", r.optLong("payid"), "payway") ? "该结算方式已被使用，不允许删除！" : null);
        api.on("payway/list", c -> Api.ok(Store.page(payways(pay, c), c.data)));
        api.on("payway/listall", c -> Api.ok(Store.page(payways(pay, c), new JSONObject())));

        Crud.crud(api, "chargescode", "cgid").search("cgname").like("cgname").defaults("bj", 0)
                .unique("cgname", "费用项目名称已存在！")
                .check("add", (c, r) -> blank(r, "cgname", "请输入项目名称！", true))
                .check("update", (c, r) -> blank(r, "cgname", "请输入项目名称！", false))
                .check("delete", (c, r) -> c.store.used("cgid", r.optLong("cgid"), "chargescode") ? "该费用项目已被使用，不允许删除！" : null);

        final Crud sale = Crud.crud(api, "salecode", "saleid", 100).search("salename").like("salename")
                .unique("salename", "销售类型名称已存在！")
                .check("add", (c, r) -> blank(r, "salename", "请输入销售类型名称！", true))
                .check("update", (c, r) -> r.optLong("saleid") < 100 ? "系统约定类型，不允许修改！" : blank(r, "salename", "请输入销售类型名称！", false))
                .check("delete", (c, r) -> r.optLong("saleid") < 100 ? "系统约定类型，不允许删除！"
                        : c.store.used("saleid", r.optLong("saleid"), "salecode") ? "该销售类型已被使用，不允许删除！" : null);
        api.on("salecode/list", c -> {
            List<JSONObject> rows = sale.select(c.store, c.data);
            if (c.data.optInt("hidels", 0) == 1)
                rows.removeIf(r -> r.optLong("saleid") == 0);
            return Api.ok(Store.page(rows, c.data));
        });

        Crud.crud(api, "guesttype", "vtid").search("vtname").like("vtname").defaults("pricetype", 6, "discount", 1, "centrate", 0)
                .unique("vtname", "会员类别名称已存在！")
                .check("add", (c, r) -> viptype(r, true))
                .check("update", (c, r) -> viptype(r, false))
                .check("delete", (c, r) -> c.store.used("vtid", r.optLong("vtid"), "guesttype") ? "该会员类别已有会员使用，不允许删除！" : null);

        final Crud vip = Crud.crud(api, "guestvip", "guestid").search("guestname", "vipno", "mobile")
                .eq("houseid", "vtid").like("guestname", "mobile", "vipno")
                .defaults("vipno", "", "mobile", "", "idcard", "", "fitsize", "", "likesome", "", "remark", "", "stature", "",
                        "birthday", "", "validdate", "", "sex", "", "houseid", 0, "vtid", 0)
                .lookup("houseid", "warehouse", "housename")
                .lookup("vtid", "guesttype", "vtname")
                .derive((s, r) -> {
                    JSONObject t = s.table("guesttype").get(r.optLong("vtid"));
                    r.put("discount", t == null ? 1 : t.optDouble("discount", 1)).put("centrate", t == null ? 0 : t.optDouble("centrate", 0));
                })
                .check("add", (c, r) -> member(c, r, -1))
                .check("update", (c, r) -> member(c, r, r.optLong("guestid")))
                .check("delete", (c, r) -> c.store.used("guestid", r.optLong("guestid"), "guestvip") ? "该会员已有积分、储值或消费记录，不允许删除！" : null);
        api.on("guestvip/list", c -> Api.ok(Store.page(members(vip, c), c.data)));

        api.on("guestcent/list", c -> ledger(c, "guestcent"));
        api.on("guestcurr/list", c -> ledger(c, "guestcurr"));
        api.on("guestcent/add", MembersFamily::centAdd);
        api.on("guestcurr/add", MembersFamily::currAdd);

        api.on("salepromplan/listok", MembersFamily::plans);
        api.on("printstation/list", c -> Api.ok(Store.page(Store.select(c.store.table("printstation").rows, c.data,
                new String[]{"prtname"}, NONE, NONE), c.data)));
        api.on("printmodel/list", c -> Api.ok(Store.page(Store.select(c.store.table("printmodel").rows, c.data,
                new String[]{"pmname"}, new String[]{"progid"}, NONE), new JSONObject())));

        api.seed(MembersFamily::seed);
    }

    /** msg when the field is blank (on update only when sent). */
    static String blank(JSONObject r, String field, String msg, boolean required) {
        return (required || r.has(field)) && r.optString(field, "").trim().isEmpty() ? msg : null;
    }

    static List<JSONObject> payways(Crud pay, Api.Ctx c) throws Exception {
        List<JSONObject> rows = pay.select(c.store, c.data);
        if (c.data.has("showpayv") && c.data.optInt("showpayv", 1) == 0)
            rows.removeIf(r -> r.optLong("payid") == PAY_CARD);
        if (c.data.optInt("qtuse", 0) == 1)
            rows.removeIf(r -> r.optInt("qtuse", 1) != 1);
        return rows;
    }

    static String viptype(JSONObject r, boolean add) {
        String msg = blank(r, "vtname", "请输入会员类别名称！", add);
        if (msg != null)
            return msg;
        if (r.has("pricetype") && (r.optInt("pricetype", -1) < 0 || r.optInt("pricetype", -1) > 6))
            return "价格方式无效！";
        if (r.has("discount") && !(r.optDouble("discount", -1) >= 0 && r.optDouble("discount", -1) <= 1))
            return "折扣必须在0到1之间！";
        if (r.has("centrate") && !(r.optDouble("centrate", -1) >= 0))
            return "积分比例不允许为负数！";
        return null;
    }

    /** Checks a member sent for add (id -1) or update; balances are kept by the ledgers only. */
    static String member(Api.Ctx c, JSONObject r, long id) throws Exception {
        String msg = blank(r, "guestname", "请输入会员姓名！", id < 0);
        if (msg != null)
            return msg;
        if ((id < 0 || r.has("vtid")) && c.store.table("guesttype").get(r.optLong("vtid", 0)) == null)
            return "请选择会员类型！";
        if ((id < 0 || r.has("houseid")) && c.store.table("warehouse").get(r.optLong("houseid", 0)) == null)
            return "请选择发卡店铺！";
        String vipno = r.optString("vipno", "").trim().toUpperCase();
        if (!vipno.isEmpty())
            for (JSONObject g : c.store.table("guestvip").rows)
                if (g.optLong("guestid") != id && g.optString("vipno", "").trim().equalsIgnoreCase(vipno))
                    return "会员卡号已存在！";
        if (r.has("vipno"))
            r.put("vipno", vipno);
        for (String k : new String[]{"balcent", "balcurr", "xfcurr", "createdate"})
            r.remove(k);
        if (id < 0)
            r.put("balcent", 0).put("balcurr", 0).put("xfcurr", 0).put("createdate", Store.now());
        return null;
    }

    /** guestvip/list with the filter screen's ranges (either order; one bound alone: *1 lower, *2 upper). */
    static List<JSONObject> members(Crud vip, Api.Ctx c) throws Exception {
        JSONObject q = c.data;
        LocalDate today = LocalDate.now();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : vip.select(c.store, q)) {
            String created = r.optString("createdate", "");
            if (!inRange(created.length() >= 10 ? created.substring(0, 10) : created, text(q, "mindate"), text(q, "maxdate")))
                continue;
            if (!inRange(r.optDouble("balcent", 0), num(q, "balcent1"), num(q, "balcent2"))
                    || !inRange(r.optDouble("balcurr", 0), num(q, "balcurr1"), num(q, "balcurr2"))
                    || !inRange(r.optDouble("xfcurr", 0), num(q, "xfcurr1"), num(q, "xfcurr2")))
                continue;
            if (q.optInt("srdays", 0) > 0) {
                LocalDate b = ShellFamily.date(r.optString("birthday", ""));
                if (b == null)
                    continue;
                LocalDate next = b.withYear(today.getYear());
                if (next.isBefore(today))
                    next = b.withYear(today.getYear() + 1);
                if (ChronoUnit.DAYS.between(today, next) > q.optInt("srdays"))
                    continue;
            }
            if (q.optInt("validdays", 0) > 0) {
                LocalDate v = ShellFamily.date(r.optString("validdate", ""));
                if (v == null || v.isBefore(today) || v.isAfter(today.plusDays(q.optInt("validdays"))))
                    continue;
            }
            out.add(r);
        }
        return out;
    }

    static String text(JSONObject q, String key) {
        String v = q.optString(key, "").trim();
        return v.isEmpty() ? null : v.length() > 10 ? v.substring(0, 10) : v;
    }

    static Double num(JSONObject q, String key) {
        return q.has(key) && !Store.str(q.opt(key)).trim().isEmpty() ? q.optDouble(key, 0) : null;
    }

    static <T extends Comparable<T>> boolean inRange(T v, T lo, T hi) {
        if (lo != null && hi != null && lo.compareTo(hi) > 0) {
            T t = lo;
            lo = hi;
            hi = t;
        }
        return (lo == null || v.compareTo(lo) >= 0) && (hi == null || v.compareTo(hi) <= 0);
    }

    static String plain(double v) {
        return java.math.BigDecimal.valueOf(Store.round2(v)).stripTrailingZeros().toPlainString();
    }

    static String name(Store s, String table, long id, String field) {
        JSONObject r = s.table(table).get(id);
        return r == null ? "" : r.optString(field, "");
    }

    /** A member's ledger rows (guestid), newest first as the app orders them, paged. */
    static JSONObject ledger(Api.Ctx c, String table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : c.store.table(table).where("guestid", c.data.optLong("guestid", -1))) {
            JSONObject v = Store.copy(r).put("housename", name(c.store, "warehouse", r.optLong("houseid"), "housename"));
            if (table.equals("guestcurr"))
                v.put("payname", name(c.store, "payway", r.optLong("payid"), "payname"));
            rows.add(v);
        }
        return Api.ok(Store.page(Store.select(rows, c.data, NONE, NONE, NONE), c.data));
    }

    static JSONObject centAdd(Api.Ctx c) throws Exception {
        JSONObject d = c.data;
        if (c.store.table("warehouse").get(d.optLong("houseid", 0)) == null)
            return Api.fail("请选择店铺！");
        if (d.optString("remark", "").trim().isEmpty())
            return Api.fail("请输入备注！");
        try {
            JSONObject row = cent(c.store, d.optLong("guestid", -1), d.optLong("houseid"), d.optDouble("cent", 0), d.optDouble("xfcurr", 0),
                    d.optInt("fs", 0), d.optString("remark"), d.optString("xsnoteno", ""), d.optString("notedate", ""));
            JSONObject g = c.store.table("guestvip").get(row.getLong("guestid"));
            return Api.ok(new JSONObject().put("id", row.getLong("id")).put("notedate", row.getString("notedate"))
                    .put("totalcent", g.optDouble("balcent", 0)).put("totalxfcurr", g.optDouble("xfcurr", 0)));
        } catch (IllegalArgumentException e) {
            return Api.fail(e.getMessage());
        }
    }

    static JSONObject currAdd(Api.Ctx c) throws Exception {
        JSONObject d = c.data;
        if (c.store.table("warehouse").get(d.optLong("houseid", 0)) == null)
            return Api.fail("请选择店铺！");
        if (d.optString("remark", "").trim().isEmpty())
            return Api.fail("请输入备注！");
        try {
            JSONObject row = curr(c.store, d.optLong("guestid", -1), d.optLong("houseid"), d.optLong("payid", PAY_CASH), d.optDouble("paycurr", 0),
                    d.optDouble("curr", 0), d.optInt("fs", 0), d.optString("remark"), d.optString("xsnoteno", ""), d.optString("notedate", ""));
            JSONObject g = c.store.table("guestvip").get(row.getLong("guestid"));
            return Api.ok(new JSONObject().put("id", row.getLong("id")).put("notedate", row.getString("notedate"))
                    .put("totalcurr", g.optDouble("balcurr", 0)));
        } catch (IllegalArgumentException e) {
            return Api.fail(e.getMessage());
        }
    }

    /**
     * Books points: fs 0 adds cent and xfcurr to the member's balcent and xfcurr, fs 1 takes them
     * off (not more points than the member has). Returns the ledger row; a refusal throws
     * IllegalArgumentException with the message.
     */
    public static JSONObject cent(Store s, long guestid, long houseid, double cent, double xfcurr, int fs, String remark,
                                  String xsnoteno, String notedate) throws Exception {
        JSONObject g = s.table("guestvip").get(guestid);
        if (g == null)
            throw new IllegalArgumentException("会员不存在！");
        if (cent < 0 || xfcurr < 0)
            throw new IllegalArgumentException("积分与消费金额不允许为负数！");
        if (cent == 0 && xfcurr == 0)
            throw new IllegalArgumentException("积分与消费金额不允许都为零！");
        int sign = fs == 1 ? -1 : 1;
        if (fs == 1 && cent > g.optDouble("balcent", 0) + 1e-9)
            throw new IllegalArgumentException("积分余额不足，当前积分：" + plain(g.optDouble("balcent", 0)));
        g.put("balcent", Store.round2(g.optDouble("balcent", 0) + sign * cent));
        g.put("xfcurr", Store.round2(g.optDouble("xfcurr", 0) + sign * xfcurr));
        return s.table("guestcent").add(new JSONObject().put("guestid", guestid).put("houseid", houseid)
                .put("cent", Store.round2(cent)).put("xfcurr", Store.round2(xfcurr)).put("remark", remark).put("xsnoteno", xsnoteno)
                .put("notedate", notedate.trim().isEmpty() ? Store.now() : notedate.trim()).put("ly", 0).put("fs", sign < 0 ? 1 : 0));
    }

    /**
     * Books stored value: fs 0 tops up curr (paid paycurr by payid), fs 1 consumes curr (payid 9,
     * not more than the balance). Returns the ledger row; a refusal throws IllegalArgumentException.
     */
    public static JSONObject curr(Store s, long guestid, long houseid, long payid, double paycurr, double curr, int fs, String remark,
                                  String xsnoteno, String notedate) throws Exception {
        JSONObject g = s.table("guestvip").get(guestid);
        if (g == null)
            throw new IllegalArgumentException("会员不存在！");
        if (curr <= 0)
            throw new IllegalArgumentException("储值金额必须大于零！");
        if (paycurr < 0)
            throw new IllegalArgumentException("付款金额不允许为负数！");
        if (s.table("payway").get(payid) == null)
            throw new IllegalArgumentException("结算方式不存在！");
        int sign = fs == 1 ? -1 : 1;
        if (fs == 1 && curr > g.optDouble("balcurr", 0) + 1e-9)
            throw new IllegalArgumentException("储值余额不足，当前余额：" + plain(g.optDouble("balcurr", 0)));
        g.put("balcurr", Store.round2(g.optDouble("balcurr", 0) + sign * curr));
        return s.table("guestcurr").add(new JSONObject().put("guestid", guestid).put("houseid", houseid).put("payid", payid)
                .put("paycurr", sign < 0 ? 0 : Store.round2(paycurr)).put("curr", Store.round2(curr)).put("remark", remark)
                .put("xsnoteno", xsnoteno).put("notedate", notedate.trim().isEmpty() ? Store.now() : notedate.trim())
                .put("ly", 0).put("fs", sign < 0 ? 1 : 0));
    }

    /** The plans in force on the bill's date (today if none) for its shop, all at once. */
    static JSONObject plans(Api.Ctx c) throws Exception {
        String find = c.data.optString("actionname", "").trim().toLowerCase();
        String date = c.data.optString("notedate", "").trim();
        date = date.length() >= 10 ? date.substring(0, 10) : Store.today();
        long houseid = c.data.optLong("houseid", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : Store.select(c.store.table("salepromplan").rows, new JSONObject().put("orderlist", "noteno"), NONE, NONE, NONE)) {
            if (r.optInt("noused", 0) != 0 || date.compareTo(r.optString("begindate")) < 0 || date.compareTo(r.optString("enddate")) > 0)
                continue;
            if (r.optLong("houseid", 0) != 0 && houseid > 0 && r.optLong("houseid") != houseid)
                continue;
            if (!find.isEmpty() && !(r.optString("noteno") + " " + r.optString("actionname") + " " + r.optString("actionname0")).toLowerCase().contains(find))
                continue;
            list.add(r);
        }
        return Api.ok(Store.page(list, c.data.put("page", c.data.optInt("page", 1))));    // a page at a time, as the list loads them
    }

    static void seed(Store s, JSONObject accreg) throws Exception {
        Object[][] ways = {{0, "现金"}, {1, "微信"}, {2, "支付宝"}, {3, "银行卡"}, {9, "储值卡"}};
        for (Object[] w : ways)
            s.table("payway").add(new JSONObject().put("payid", w[0]).put("payname", w[1]).put("qtuse", 1).put("noused", 0));
        Object[][] sales = {{0, "零售"}, {1, "正常销售"}, {2, "赠品"}};
        for (Object[] w : sales)
            s.table("salecode").add(new JSONObject().put("saleid", w[0]).put("salename", w[1]).put("noused", 0));
        Object[][] plans = {
                {"CX0001", "满200减30", "全场", "每满200元减30元，可积分", 0, 200, 30, 1, 1, "2000-01-01", "2099-12-31"},
                {"CX0002", "会员八折", "不积分", "整单八折，本单不积分", 1, 0, 0, 0.8, 0, "2000-01-01", "2099-12-31"},
                {"CX0003", "春季清仓", "已结束", "整单七折", 1, 0, 0, 0.7, 1, "2020-03-01", "2020-05-31"},
        };
        for (Object[] p : plans)
            s.table("salepromplan").add(new JSONObject().put("noteno", p[0]).put("actionname", p[1]).put("actionname0", p[2])
                    .put("remark", p[3]).put("ntid", p[4]).put("mincurr", p[5]).put("freecurr", p[6]).put("discount", p[7])
                    .put("jfbj", p[8]).put("begindate", p[9]).put("enddate", p[10]).put("houseid", 0).put("noused", 0));
        Object[][] stations = {{"前台收银打印机", 0}, {"仓库打印机", 0}, {"办公室打印机", 1}};
        for (Object[] p : stations)
            s.table("printstation").add(new JSONObject().put("prtname", p[0]).put("noused", p[1]));
        Object[][] models = {
                {3001, "采购入库单", "cgrk.fr3"}, {3002, "采购退货单", "cgth.fr3"},
                {4001, "零售小票(58mm)", "lskp58.fr3"}, {4001, "零售小票(80mm)", "lskp80.fr3"},
                {4002, "销售出库单", "xsck.fr3"}, {4003, "销售退货单", "xsth.fr3"},
                {5001, "调拨出库单", "dbck.fr3"}, {5002, "调拨入库单", "dbrk.fr3"},
                {5004, "盘点单", "kcpd.fr3"}, {5005, "临时盘点单", "temppd.fr3"}, {1100, "期初库存单", "firsthouse.fr3"},
        };
        for (Object[] m : models)
            s.table("printmodel").add(new JSONObject().put("progid", m[0]).put("pmname", m[1]).put("pathfile", m[2]));
    }
}
