/*
 * Serves the retail-till and shift routes from in-memory tables: register defines the payment and
 * shift tables, builds the retail note kind with price as its pricing hook, and binds each route
 * to a handler that takes an Api.Ctx, checks it, changes Store rows and answers with Api.ok or
 * Api.fail. Checkout makes every check before N.commit and only then writes payment rows,
 * stored-value and point bookings and the settled figures, while withdraw checks and reverses the
 * same rows after committing state 0. Shift handlers share figures, which recomputes takings from
 * settled notes and money notes over a time window. shiftView applies it to open shifts on every
 * read, while openclass and closeclass freeze the result into the row.
 */
package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the retail till (零售开票, waresaleh/*) and the shift hand-over
 * (交班管理, daycheck/*).
 * <p>
 * A retail note is the sales note of DocumentFamily with ntid 0 (prefix LS, stock -1, no party):
 * its lines go through the wareoutm routes with saleid 0; its header has guestid (a VIP member,
 * 0 = none) whose card type gives the price type (below 6 店铺价: the shop's) and the discount of
 * new lines. Checkout (checkout.do) settles an own draft: due = totalcurr - freecurr (the
 * promotion or a manual allowance); the payments by way (waresalepay: noteno, payid, curr,
 * houseid, notedate, cashierid; change comes back out of cash, so they sum to the due) must cover
 * it; stored value (payid 9) is taken off the member's balance (MembersFamily.curr), stock goes
 * out (checkdate = when), and the member earns floor(|due| x the type's centrate) points with the consumption
 * (MembersFamily.cent) unless the promotion says jfbj 0. A promotion plan in force (saleprom.do):
 * ntid 0 takes freecurr off every full mincurr, ntid 1 takes the note at its discount.
 * Withdrawing (commit.do statetag 0) undoes all of it, unless the note lies in a closed shift.
 * <p>
 * A shift (daycheck: classid, houseid, cashierid, begindate, enddate, statetag 0 open / 1 handed
 * over, lastop = who opened it, remark, currqc..currjc) belongs to a shop, or to a cashier when
 * the account hands over by cashier (accreg.uqxcs position 15 = 1); one open shift at a time. Its
 * figures come from what was settled in [begindate, enddate] (enddate = now while open; retail
 * notes by their checkdate, money notes by notedate): retail
 * sales by ware (xslist), takings by way (paylist: retail curr0, wholesale receipts incomecurr
 * curr1), shop costs by item (fylist: housecost curr0, sales costs incomecost curr1); currxj = the
 * cash taken, currye = currqc + currxj - currfy; currqc is the opening amount the cashier typed.
 * Closing freezes them.
 */
public class RetailFamily {
    static final String PAYS = "waresalepay", SHIFTS = "daycheck";
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static DocumentFamily.Note N;

    static void register(Api api) throws Exception {
        Store.define(PAYS, "id", 1);
        Store.define(SHIFTS, "classid", 1);
        N = DocumentFamily.SALES.kind(0, "LS", -1, null, null);
        N.kinds.get(0).price = RetailFamily::price;

        api.on("waresaleh/add", RetailFamily::add);
        api.on("waresaleh/getls", c -> {
            JSONObject h = note(c);
            return h == null ? Api.fail("单据不存在！") : Api.ok(new JSONObject().put("list", new JSONArray().put(view(c.store, h))));
        });
        api.on("waresaleh/update", c -> {
            if (note(c) == null)
                return Api.fail("单据不存在！");
            if (c.data.optLong("guestid", 0) > 0 && c.store.table("guestvip").get(c.data.optLong("guestid")) == null)
                return Api.fail("会员不存在！");
            return N.update(c);
        });
        api.on("waresaleh/delete", c -> N.delete(c, note(c)));
        api.on("waresaleh/commit", RetailFamily::withdraw);
        api.on("waresaleh/checkout", RetailFamily::checkout);
        api.on("waresaleh/saleprom", RetailFamily::saleprom);
        api.on("waresaleh/listlsgd", RetailFamily::list);
        api.on("wareoutm/getware0", RetailFamily::getware0);
        api.on("wareoutm/addbarcodels", N::addbarcode);

        api.on("daycheck/existsclass", c -> {
            String msg = openShift(c, c.user.optLong("houseid"), c.userid());
            return msg != null ? Api.fail(msg) : Api.ok();
        });
        api.on("daycheck/openclass", RetailFamily::openclass);
        api.on("daycheck/list", RetailFamily::shifts);
        api.on("daycheck/totalclass", RetailFamily::totalclass);
        api.on("daycheck/closeclass", RetailFamily::closeclass);
        api.on("daycheck/delete", c -> {
            JSONObject r = c.store.table(SHIFTS).get(c.data.optLong("classid", -1));
            if (r == null)
                return Api.fail("班次不存在！");
            if (r.optInt("statetag") == 1)
                return Api.fail("该班次已交班，不允许撤班！");
            if (!r.optString("lastop").equals(c.username()))
                return Api.fail("只能由开班人撤班！");
            c.store.table(SHIFTS).rows.remove(r);
            return Api.ok().put("msg", "撤班成功！");
        });
    }

    // ---------------------------------------------------------------- retail notes

    /** The retail note named by data.noteno, or null. */
    static JSONObject note(Api.Ctx c) {
        JSONObject h = N.head(c.store, c.data.optString("noteno", "").trim());
        return h != null && h.optInt("ntid", -1) == 0 ? h : null;
    }

    static JSONObject member(Store s, long guestid) {
        return guestid > 0 ? s.table("guestvip").get(guestid) : null;
    }

    static JSONObject vipType(Store s, long guestid) {
        JSONObject g = member(s, guestid);
        return g == null ? null : s.table("guesttype").get(g.optLong("vtid"));
    }

    /** {price0, discount} of a ware: the member type's price type (or the shop's) and discount. */
    static double[] price(Store s, JSONObject h, JSONObject ware) {
        JSONObject t = vipType(s, h.optLong("guestid")), house = s.table("warehouse").get(h.optLong("houseid"));
        int pt = t != null && t.optInt("pricetype", 6) < 6 ? t.optInt("pricetype") : house == null ? 0 : house.optInt("pricetype", 0);
        return new double[]{WareGrid.tier(ware, pt), WareGrid.discount(t)};
    }

    static JSONObject view(Store s, JSONObject h) throws Exception {
        JSONObject v = N.view(s, h), g = member(s, h.optLong("guestid")), t = vipType(s, h.optLong("guestid"));
        return v.put("guestname", g == null ? "" : g.optString("guestname")).put("vipno", g == null ? "" : g.optString("vipno"))
                .put("vtname", t == null ? "" : t.optString("vtname")).put("vipdiscount", WareGrid.discount(t))
                .put("vipcentrate", t == null ? 0 : t.optDouble("centrate", 0));
    }

    static JSONObject add(Api.Ctx c) throws Exception {
        JSONObject d = c.data, house = c.store.table("warehouse").get(d.optLong("houseid", c.user.optLong("houseid")));
        if (house == null)
            return Api.fail("请选择店铺！");
        if (d.optLong("guestid", 0) > 0 && member(c.store, d.optLong("guestid")) == null)
            return Api.fail("会员不存在！");
        JSONObject h = N.create(c, 0, new JSONObject().put("houseid", house.getLong("houseid")).put("salemanid", d.optLong("salemanid", 0))
                .put("dptid", d.optLong("dptid", 0)).put("guestid", d.optLong("guestid", 0)).put("orderno", ""));
        settled(h, "", 1, 0, 0, 0, 0, 0, 0);
        return Api.ok(new JSONObject().put("noteno", h.getString("noteno")).put("notedate", h.getString("notedate"))
                .put("pricetype", house.optInt("pricetype", 0)));
    }

    /** The checkout figures of a header (all 0 for a draft) and what was booked to the member. */
    static void settled(JSONObject h, String cx, int jfbj, double free, double due, double paid, double change,
                        double cent, long cashierid) throws Exception {
        h.put("cxnoteno", cx).put("jfbj", jfbj).put("freecurr", free).put("checkcurr", due).put("zpaycurr", paid)
                .put("changecurr", change).put("cent", cent).put("cashierid", cashierid)
                .put("bookfs", due < 0 ? 1 : 0).put("bookcent", 0).put("bookxf", 0).put("checkdate", cashierid > 0 ? Store.now() : "");
    }

    /** A promotion plan in force on the note's day for its shop, or null. */
    static JSONObject plan(Store s, JSONObject h, String cx) {
        String day = h.optString("notedate").length() >= 10 ? h.optString("notedate").substring(0, 10) : Store.today();
        for (JSONObject r : s.table("salepromplan").where("noteno", cx))
            if (r.optInt("noused", 0) == 0 && day.compareTo(r.optString("begindate")) >= 0 && day.compareTo(r.optString("enddate")) <= 0
                    && (r.optLong("houseid", 0) == 0 || r.optLong("houseid") == h.optLong("houseid")))
                return r;
        return null;
    }

    static JSONObject saleprom(Api.Ctx c) throws Exception {
        JSONObject h = note(c);
        String msg = h == null ? "单据不存在！" : N.editable(c, h), cx = c.data.optString("cxnoteno", "").trim();
        if (msg != null)
            return Api.fail(msg);
        if (cx.isEmpty() || cx.equals("******")) {
            h.put("cxnoteno", "").put("freecurr", 0).put("jfbj", 1);
            return Api.ok();
        }
        JSONObject p = plan(c.store, h, cx);
        if (p == null)
            return Api.fail("促销方案不存在或不在有效期内！");
        double total = h.optDouble("totalcurr", 0), free;
        if (p.optInt("ntid") == 0) {
            double min = p.optDouble("mincurr", 0);
            if (min <= 0 || total < min)
                return Api.fail("本单金额未满" + MembersFamily.plain(min) + "元，不能参加该促销！");
            free = Math.floor(total / min) * p.optDouble("freecurr", 0);
        } else {
            double d = p.optDouble("discount", 1);
            free = total * (1 - (d > 0 && d <= 1 ? d : 1));
        }
        free = Store.round2(free);
        h.put("cxnoteno", cx).put("freecurr", free).put("jfbj", p.optInt("jfbj", 1));
        return Api.ok(new JSONObject().put("ntid", p.optInt("ntid")).put("freecurr", free).put("jfbj", p.optInt("jfbj", 1)));
    }

    static JSONObject checkout(Api.Ctx c) throws Exception {
        JSONObject d = c.data, h = note(c);
        String msg = h == null ? "单据不存在！" : N.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        Store s = c.store;
        String no = h.getString("noteno");
        if (N.lines(s, no).isEmpty())
            return Api.fail("当前单据没有商品明细，不允许结算！");
        double free = Store.round2(d.optDouble("freecurr", 0)), due = Store.round2(h.optDouble("totalcurr", 0) - free);
        if (free < 0)
            return Api.fail("优惠金额不允许为负数！");
        if (Math.abs(d.optDouble("checkcurr", due) - due) > 0.005)
            return Api.fail("应收金额与单据不符，请重新打开单据！");
        String cx = d.optString("cxnoteno", "").trim();
        JSONObject p = cx.isEmpty() || cx.equals("******") ? null : plan(s, h, cx);
        if (p == null && !cx.isEmpty() && !cx.equals("******"))
            return Api.fail("促销方案不存在或不在有效期内！");

        Map<Long, Double> net = new LinkedHashMap<>();
        double paid = 0;
        JSONArray list = DocumentFamily.array(d.opt("paylist"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            long payid;
            double curr;
            try {
                payid = Long.parseLong(Store.str(r.opt("payid")).trim());
                curr = Store.round2(Double.parseDouble(Store.str(r.opt("curr")).trim()));
            } catch (NumberFormatException e) {
                return Api.fail("付款金额不正确！");
            }
            JSONObject way = s.table("payway").get(payid);
            if (way == null || way.optInt("noused") != 0)
                return Api.fail("结算方式不存在！");
            net.merge(payid, curr, Double::sum);
            paid += curr;
        }
        paid = Store.round2(paid);
        double change = Store.round2(paid - due);
        if (change < 0)
            return Api.fail("应收款未结清，不允许结账！");
        if (change != 0)
            net.merge(MembersFamily.PAY_CASH, -change, Double::sum);

        long guestid = h.optLong("guestid", 0);
        JSONObject g = member(s, guestid), t = vipType(s, guestid);
        double card = Store.round2(net.getOrDefault(MembersFamily.PAY_CARD, 0.0));
        if (card != 0 && g == null)
            return Api.fail("非会员不能使用储值卡付款！");
        if (card > 0 && card > g.optDouble("balcurr", 0) + 1e-9)
            return Api.fail("储值余额不足，当前余额：" + MembersFamily.plain(g.optDouble("balcurr", 0)));
        double cent = t == null || p != null && p.optInt("jfbj", 1) == 0 ? 0 : Math.floor(Math.abs(due) * t.optDouble("centrate", 0) + 1e-9);
        if (g != null && due < 0 && cent > g.optDouble("balcent", 0) + 1e-9)
            return Api.fail("积分余额不足，当前积分：" + MembersFamily.plain(g.optDouble("balcent", 0)));

        msg = N.commit(c, h, 1, d.optString("notedate", ""));
        if (msg != null)
            return Api.fail(msg);
        String day = h.getString("notedate");
        long houseid = h.optLong("houseid");
        for (Map.Entry<Long, Double> e : net.entrySet()) {
            double v = Store.round2(e.getValue());
            if (v == 0)
                continue;
            s.table(PAYS).add(new JSONObject().put("noteno", no).put("payid", e.getKey()).put("curr", v).put("houseid", houseid)
                    .put("notedate", day).put("cashierid", c.userid()));
            if (e.getKey() == MembersFamily.PAY_CARD)
                MembersFamily.curr(s, guestid, houseid, MembersFamily.PAY_CARD, 0, Math.abs(v), v > 0 ? 1 : 0, "零售消费", no, day);
        }
        settled(h, p == null ? "" : cx, p == null ? 1 : p.optInt("jfbj", 1), free, due, paid, change, cent, c.userid());
        if (g != null && (cent > 0 || due != 0)) {
            MembersFamily.cent(s, guestid, houseid, cent, Math.abs(due), due < 0 ? 1 : 0, "零售消费", no, day);
            h.put("bookcent", cent).put("bookxf", Math.abs(due));
        }
        return Api.ok().put("msg", "结账成功！");
    }

    /** Withdraws a settled note: stock back, payments and stored value back, the member's points off. */
    static JSONObject withdraw(Api.Ctx c) throws Exception {
        JSONObject h = note(c);
        if (h == null)
            return Api.fail("单据不存在！");
        if (c.data.optInt("statetag", 0) == 1)
            return Api.fail("零售单请通过收银结算提交！");
        Store s = c.store;
        String no = h.getString("noteno");
        long guestid = h.optLong("guestid", 0);
        JSONObject g = member(s, guestid);
        boolean back = h.optInt("bookfs") == 0;
        if (h.optInt("statetag") == 1 && h.optString("operant").equals(c.username())) {
            if (inClosedShift(c, h))
                return Api.fail("该单据所在班次已交班，不允许撤单！");
            if (g != null && back && h.optDouble("bookcent", 0) > g.optDouble("balcent", 0) + 1e-9)
                return Api.fail("会员积分已使用，不允许撤单！");
            double refunded = 0;
            for (JSONObject p : s.table(PAYS).where("noteno", no, "payid", MembersFamily.PAY_CARD))
                refunded -= p.optDouble("curr", 0);
            if (g != null && refunded > g.optDouble("balcurr", 0) + 1e-9)
                return Api.fail("会员储值余额不足，不允许撤单！");
        }
        String msg = N.commit(c, h, 0, "");
        if (msg != null)
            return Api.fail(msg);
        String day = Store.now();
        for (JSONObject p : s.table(PAYS).where("noteno", no, "payid", MembersFamily.PAY_CARD))
            if (g != null)
                MembersFamily.curr(s, guestid, h.optLong("houseid"), MembersFamily.PAY_CARD, 0, Math.abs(p.optDouble("curr")),
                        p.optDouble("curr") > 0 ? 0 : 1, "零售撤单", no, day);
        if (g != null && (h.optDouble("bookcent", 0) > 0 || h.optDouble("bookxf", 0) > 0))
            MembersFamily.cent(s, guestid, h.optLong("houseid"), h.optDouble("bookcent", 0), h.optDouble("bookxf", 0),
                    back ? 1 : 0, "零售撤单", no, day);
        s.table(PAYS).deleteWhere("noteno", no);
        settled(h, "", 1, 0, 0, 0, 0, 0, 0);
        return Api.ok().put("msg", "撤单成功！");
    }

    /** The user's retail notes (listlsgd): the sales note list with ntid 0, plus the member and vipfindbox. */
    static JSONObject list(Api.Ctx c) throws Exception {
        Api.Ctx x = new Api.Ctx();
        x.accid = c.accid;
        x.store = c.store;
        x.user = c.user;
        x.progtitle = c.progtitle;
        x.data = Store.copy(c.data).put("ntid", "0");
        x.data.remove("page");
        JSONObject r = N.list(x);
        if (r.optInt("code") != 1)
            return r;
        JSONArray all = r.getJSONObject("data").getJSONArray("list");
        String find = c.data.optString("vipfindbox", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        double amt = 0, curr = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i), g = member(c.store, v.optLong("guestid"));
            v.put("guestname", g == null ? "" : g.optString("guestname")).put("vipno", g == null ? "" : g.optString("vipno"));
            if (!find.isEmpty() && (g == null || !(g.optString("guestname") + " " + g.optString("vipno") + " " + g.optString("mobile"))
                    .toLowerCase().contains(find)))
                continue;
            rows.add(v);
            amt += v.optDouble("totalamt", 0);
            curr += v.optDouble("totalcurr", 0);
        }
        return Api.ok(Store.page(rows, c.data).put("totalamt", Store.round2(amt)).put("totalcurr", Store.round2(curr)));
    }

    /** A ware for the hand screen: its price in the note and its sizes and colours; list is one object. */
    static JSONObject getware0(Api.Ctx c) throws Exception {
        JSONObject h = note(c);
        if (h == null)
            return Api.fail("单据不存在！");
        JSONObject w = c.store.table("warecode").get(c.data.optLong("wareid", -1));
        if (w == null)
            return Api.fail("商品不存在！");
        double[] p = N.price(c.store, h, w, 0);
        JSONArray[] grid = WareGrid.lists(c.store, w);
        return Api.ok(new JSONObject().put("list", new JSONObject().put("wareid", w.getLong("wareid")).put("wareno", w.optString("wareno"))
                .put("warename", w.optString("warename")).put("units", w.optString("units")).put("imagename", w.optString("imagename"))
                .put("prodno", w.optString("prodno")).put("retailsale", w.optDouble("retailsale", 0)).put("price0", p[0])
                .put("discount", p[1]).put("price", p[2]).put("sizelist", grid[0]).put("colorlist", grid[1])));
    }

    // ---------------------------------------------------------------- shifts

    static boolean byCashier(Api.Ctx c) {
        JSONObject acc = Store.SYS.table("accreg").get(c.accid);
        String q = acc == null ? "" : acc.optString("uqxcs", "");
        return q.length() >= 15 && q.charAt(14) == '1';
    }

    /** Why no shift may be opened for the shop (or the cashier), or null. */
    static String openShift(Api.Ctx c, long houseid, long cashierid) {
        boolean cashier = byCashier(c);
        for (JSONObject r : c.store.table(SHIFTS).where("statetag", 0))
            if (cashier ? r.optLong("cashierid") == cashierid : r.optLong("houseid") == houseid)
                return cashier ? "该收银员有未交班的班次，请先交班！" : "本店铺有未交班的班次，请先交班！";
        return null;
    }

    /** Whether a shift is the note's: same shop (and cashier when by cashier). */
    static boolean covers(boolean cashier, JSONObject shift, long houseid, long cashierid) {
        return shift.optLong("houseid") == houseid && (!cashier || shift.optLong("cashierid") == cashierid);
    }

    static boolean within(String date, String begin, String end) {
        return date.compareTo(begin) >= 0 && date.compareTo(end) <= 0;
    }

    static boolean inClosedShift(Api.Ctx c, JSONObject h) {
        boolean cashier = byCashier(c);
        for (JSONObject r : c.store.table(SHIFTS).where("statetag", 1))
            if (covers(cashier, r, h.optLong("houseid"), h.optLong("cashierid")) && within(h.optString("checkdate"), r.optString("begindate"), r.optString("enddate")))
                return true;
        return false;
    }

    static JSONObject openclass(Api.Ctx c) throws Exception {
        String begin = DocumentFamily.datetime(c.data.optString("begindate", ""));
        if (begin == null)
            return Api.fail("开班时间不正确！");
        long houseid = c.user.optLong("houseid");
        if (c.store.table("warehouse").get(houseid) == null)
            return Api.fail("当前用户没有所属店铺，不能开班！");
        JSONObject cashier = c.store.table("employe").get(c.data.optLong("cashierid", c.userid()));
        if (cashier == null)
            return Api.fail("请选择收银员！");
        String msg = openShift(c, houseid, cashier.getLong("epid"));
        if (msg != null)
            return Api.fail(msg);
        boolean byCashier = byCashier(c);
        JSONObject last = null;
        for (JSONObject r : c.store.table(SHIFTS).where("statetag", 1))
            if (covers(byCashier, r, houseid, cashier.getLong("epid")) && (last == null || r.optString("enddate").compareTo(last.optString("enddate")) > 0))
                last = r;
        String lastEnd = last == null ? "" : last.optString("enddate");
        if (begin.substring(0, 16).compareTo(lastEnd.substring(0, Math.min(16, lastEnd.length()))) < 0)
            return Api.fail("开班时间不能早于上一班次的交班时间（" + lastEnd.substring(0, 16) + "）！");
        if (begin.compareTo(lastEnd) <= 0)
            begin = LocalDateTime.parse(lastEnd, SECONDS).plusSeconds(1).format(SECONDS);
        JSONObject r = new JSONObject().put("houseid", houseid).put("cashierid", cashier.getLong("epid")).put("epid", cashier.getLong("epid"))
                .put("begindate", begin).put("enddate", "").put("statetag", 0).put("lastop", c.username()).put("remark", "")
                .put("currqc", c.data.optDouble("currqc", 0));
        freeze(r, figures(c, r, begin));
        c.store.table(SHIFTS).add(r);
        return Api.ok(new JSONObject().put("list", shiftView(c, r)));
    }

    /** What a shift took in [begindate, end]: the lists and the sums. */
    static JSONObject figures(Api.Ctx c, JSONObject shift, String end) throws Exception {
        Store s = c.store;
        boolean cashier = byCashier(c);
        long houseid = shift.optLong("houseid"), cashierid = shift.optLong("cashierid");
        String begin = shift.optString("begindate"), cashiername = WareGrid.name(s, "employe", cashierid, "epname");
        Map<Long, JSONObject> wares = new LinkedHashMap<>();
        Map<Long, double[]> pays = new LinkedHashMap<>(), costs = new LinkedHashMap<>();
        double amountxs = 0, currxs = 0;
        for (JSONObject h : s.table(N.head).rows) {
            if (h.optInt("ntid", -1) != 0 || h.optInt("statetag") != 1 || !covers(cashier, shift, h.optLong("houseid"), h.optLong("cashierid"))
                    || !within(h.optString("checkdate"), begin, end))
                continue;
            for (JSONObject m : N.lines(s, h.getString("noteno"))) {
                JSONObject w = wares.get(m.optLong("wareid"));
                if (w == null) {
                    JSONObject ware = s.table("warecode").get(m.optLong("wareid"));
                    w = new JSONObject().put("wareno", ware == null ? "" : ware.optString("wareno")).put("warename", ware == null ? "" : ware.optString("warename"))
                            .put("units", ware == null ? "" : ware.optString("units")).put("amount", 0.0).put("curr", 0.0);
                    wares.put(m.optLong("wareid"), w);
                }
                w.put("amount", Store.round2(w.getDouble("amount") + m.optDouble("amount", 0))).put("curr", Store.round2(w.getDouble("curr") + m.optDouble("curr", 0)));
                amountxs += m.optDouble("amount", 0);
                currxs += m.optDouble("curr", 0);
            }
            for (JSONObject p : s.table(PAYS).where("noteno", h.getString("noteno")))
                pays.computeIfAbsent(p.optLong("payid"), k -> new double[2])[0] += p.optDouble("curr", 0);
        }
        for (String[] t : new String[][]{{"incomecurr", "payid"}, {"housecost", "cgid"}, {"incomecost", "cgid"}})
            for (JSONObject n : s.table(t[0]).where("statetag", 1, "houseid", houseid)) {
                if (!within(n.optString("notedate"), begin, end) || cashier && !n.optString("operant").equals(cashiername) || n.optLong(t[1], -1) < 0)
                    continue;
                if (t[0].equals("incomecurr"))
                    pays.computeIfAbsent(n.optLong("payid"), k -> new double[2])[1] += n.optDouble("curr", 0);
                else
                    costs.computeIfAbsent(n.optLong("cgid"), k -> new double[2])[t[0].equals("housecost") ? 0 : 1]
                            += t[0].equals("housecost") && n.optInt("fs", 1) == 0 ? -n.optDouble("curr", 0) : n.optDouble("curr", 0);
            }
        JSONArray xslist = new JSONArray(), paylist = new JSONArray(), fylist = new JSONArray();
        for (JSONObject w : wares.values())
            xslist.put(w);
        double currxj = 0, currfy = 0;
        for (Map.Entry<Long, double[]> e : pays.entrySet()) {
            double[] v = e.getValue();
            paylist.put(new JSONObject().put("payid", e.getKey()).put("payname", WareGrid.name(s, "payway", e.getKey(), "payname"))
                    .put("curr0", Store.round2(v[0])).put("curr1", Store.round2(v[1])).put("curr2", Store.round2(v[0] + v[1])));
            if (e.getKey() == MembersFamily.PAY_CASH)
                currxj += v[0] + v[1];
        }
        for (Map.Entry<Long, double[]> e : costs.entrySet()) {
            double[] v = e.getValue();
            fylist.put(new JSONObject().put("cgid", e.getKey()).put("cgname", WareGrid.name(s, "chargescode", e.getKey(), "cgname"))
                    .put("curr0", Store.round2(v[0])).put("curr1", Store.round2(v[1])).put("curr", Store.round2(v[0] + v[1])));
            currfy += v[0] + v[1];
        }
        double currye = Store.round2(shift.optDouble("currqc", 0) + currxj - currfy);
        return new JSONObject().put("xslist", xslist).put("paylist", paylist).put("fylist", fylist)
                .put("amountxs", Store.round2(amountxs)).put("currxs", Store.round2(currxs)).put("currxj", Store.round2(currxj))
                .put("currfy", Store.round2(currfy)).put("currye", currye).put("currsjye", currye).put("curryh", 0).put("curryk", 0)
                .put("currjc", currye);
    }

    static final String[] SUMS = {"amountxs", "currxs", "currxj", "currfy", "currye", "currsjye", "curryh", "curryk", "currjc"};

    static void freeze(JSONObject shift, JSONObject figures) throws Exception {
        for (String k : SUMS)
            shift.put(k, figures.get(k));
    }

    /** The shift with its names; an open one with its figures up to now and enddate now. */
    static JSONObject shiftView(Api.Ctx c, JSONObject r) throws Exception {
        JSONObject v = Store.copy(r).put("housename", WareGrid.name(c.store, "warehouse", r.optLong("houseid"), "housename"))
                .put("cashiername", WareGrid.name(c.store, "employe", r.optLong("cashierid"), "epname"));
        if (r.optInt("statetag") == 0) {
            String now = Store.now();
            v.put("enddate", now.compareTo(r.optString("begindate")) < 0 ? r.optString("begindate") : now);
            freeze(v, figures(c, r, v.getString("enddate")));
        }
        return v;
    }

    static JSONObject shifts(Api.Ctx c) throws Exception {
        JSONObject q = c.data;
        String min = q.optString("mindate", "").trim(), max = q.optString("maxdate", "").trim(), lastop = q.optString("lastop", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : c.store.table(SHIFTS).rows) {
            String day = r.optString("begindate").substring(0, 10);
            if (!min.isEmpty() && day.compareTo(min.substring(0, Math.min(10, min.length()))) < 0
                    || !max.isEmpty() && day.compareTo(max.substring(0, Math.min(10, max.length()))) > 0
                    || !lastop.isEmpty() && !r.optString("lastop").equals(lastop)
                    || q.has("statetag") && q.optInt("statetag", 2) < 2 && r.optInt("statetag") != q.optInt("statetag")
                    || q.optLong("houseid", 0) > 0 && r.optLong("houseid") != q.optLong("houseid")
                    || q.optLong("cashierid", 0) > 0 && r.optLong("cashierid") != q.optLong("cashierid"))
                continue;
            rows.add(shiftView(c, r));
        }
        rows = Store.select(rows, new JSONObject().put("findbox", q.optString("findbox", "")).put("orderlist", q.optString("orderlist", "begindate desc")),
                new String[]{"housename", "cashiername"}, new String[0], new String[0]);
        double amount = 0, xs = 0, yk = 0, yh = 0;
        int numyh = 0, numyk = 0;
        for (JSONObject r : rows) {
            amount += r.optDouble("amountxs", 0);
            xs += r.optDouble("currxs", 0);
            yk += r.optDouble("curryk", 0);
            yh += r.optDouble("curryh", 0);
            numyh += r.optDouble("curryh", 0) != 0 ? 1 : 0;
            numyk += r.optDouble("curryk", 0) != 0 ? 1 : 0;
        }
        return Api.ok(Store.page(rows, q).put("totalamountxs", Store.round2(amount)).put("totalcurrxs", Store.round2(xs))
                .put("totalcurryk", Store.round2(yk)).put("totalcurryh", Store.round2(yh)).put("numyh", numyh).put("numyk", numyk));
    }

    /** The shift's detail: an open one up to the end asked for (or now), a closed one as frozen. */
    static JSONObject totalclass(Api.Ctx c) throws Exception {
        JSONObject r = c.store.table(SHIFTS).get(c.data.optLong("classid", -1));
        if (r == null)
            return Api.fail("班次不存在！");
        JSONObject v = shiftView(c, r);
        if (r.optInt("statetag") == 0 && c.data.has("enddate")) {
            String end = DocumentFamily.datetime(c.data.optString("enddate"));
            if (end == null)
                return Api.fail("交班时间不正确！");
            if (end.compareTo(r.optString("begindate")) < 0)
                return Api.fail("交班时间不能早于开班时间！");
            v.put("enddate", end);
        }
        JSONObject f = figures(c, r, v.getString("enddate"));
        if (r.optInt("statetag") == 0)
            freeze(v, f);
        return Api.ok(v.put("xslist", f.get("xslist")).put("paylist", f.get("paylist")).put("fylist", f.get("fylist")));
    }

    static JSONObject closeclass(Api.Ctx c) throws Exception {
        JSONObject r = c.store.table(SHIFTS).get(c.data.optLong("classid", -1));
        if (r == null)
            return Api.fail("班次不存在！");
        if (r.optInt("statetag") == 1)
            return Api.fail("该班次已交班！");
        if (!r.optString("lastop").equals(c.username()))
            return Api.fail("只能由开班人交班！");
        String end = Store.now();
        if (end.compareTo(r.optString("begindate")) < 0)
            return Api.fail("开班时间未到，不能交班！");
        freeze(r, figures(c, r, end));
        r.put("enddate", end).put("statetag", 1).put("remark", c.data.optString("remark", r.optString("remark")));
        return Api.ok().put("msg", "交班成功！");
    }
}
