package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend: the app shell. Company account lookup, login, the user's program
 * menu and the home figures, computed from the documents, stock and members the other families
 * keep (tables wareouth/wareoutm, wareinh, waresum, warecode, brand, warehouse, guestvip).
 */
public class ShellFamily {
    static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    public static void register(Api api) {
        Store.define("employe", "epid", 1);
        Store.define("userrole", "levelid", 101);
        Store.define("warehouse", "houseid", 1);
        Store.define("sysnotice", "ggid", 1);
        Store.define("warecode", "wareid", 1);
        Store.define("brand", "brandid", 1);
        Store.define("guestvip", "guestid", 1);
        api.open("main/findaccname", ShellFamily::findaccname);
        api.open("main/login", ShellFamily::login);
        api.on("sysprogsys/listmenu", ShellFamily::listmenu);
        api.on("homepage/totalfirstpage", ShellFamily::home);
    }

    static JSONObject findaccname(Api.Ctx c) throws Exception {
        JSONObject acc = account(c.data.optString("accname", ""));
        if (acc == null)
            return Api.fail("企业账号不存在！");
        return Api.ok(new JSONObject().put("accname", acc.getString("accname")).put("accid", acc.getLong("accid")));
    }

    static JSONObject account(String accname) {
        for (JSONObject a : Store.SYS.table("accreg").rows)
            if (a.optString("accname").equalsIgnoreCase(accname.trim()) && a.optInt("noused") == 0)
                return a;
        return null;
    }

    static JSONObject login(Api.Ctx c) throws Exception {
        JSONObject acc = Store.SYS.table("accreg").get(c.data.optLong("accid", -1));
        if (acc == null || acc.optInt("noused") != 0)
            return Api.fail("企业账号不存在！");
        Store s = Store.of(acc.getLong("accid"));
        JSONObject user = null;
        for (JSONObject e : s.table("employe").rows)
            if (e.optString("epno").equalsIgnoreCase(c.data.optString("userno", "").trim()))
                user = e;
        if (user == null || !user.optString("password").equalsIgnoreCase(c.data.optString("password", "")))
            return Api.fail("用户编号或密码错误！");
        if (user.optInt("noused") != 0 || user.optInt("passkey", 1) != 1)
            return Api.fail("该用户不允许登录！");
        JSONObject role = s.table("userrole").get(user.optLong("levelid"));
        JSONObject house = s.table("warehouse").get(user.optLong("houseid"));
        long epid = user.getLong("epid");
        return Api.ok(new JSONObject()
                .put("accesskey", Api.newSession(acc.getLong("accid"), epid))
                .put("accid", acc.getLong("accid")).put("accname", acc.getString("accname"))
                .put("userid", epid).put("userno", user.optString("epno")).put("username", user.optString("epname"))
                .put("houseid", user.optLong("houseid")).put("housename", house == null ? "" : house.optString("housename"))
                .put("levelid", user.optLong("levelid"))
                .put("levelname", role == null ? "" : role.optString("levelname"))
                .put("glevelid", role == null ? 1 : role.optLong("glevelid"))
                .put("rolepublic", role == null ? "0000000000" : role.optString("xxstr", "0000000000"))
                .put("qxpublic", acc.optString("uqxcs")).put("accpublic", acc.optString("accpublic", "0000000000"))
                .put("calcdate", acc.optString("calcdate")).put("lockdate", acc.optString("lockdate"))
                .put("verno", StandinServer.VERNO).put("vercode", StandinServer.VERCODE)
                .put("pagesize", user.optInt("pagesize", 10)).put("imagename", user.optString("imagename", ""))
                .put("pushserip", StandinServer.HOST).put("pushserport", String.valueOf(StandinServer.UDP_PORT))
                .put("megcount", unread(s, epid)));
    }

    /**
     * Unread notices of a user: sysnotice rows (ggid, epid: the addressee, 0 = everyone) without a
     * row (ggid, epid) in sysnoticeread.
     */
    public static int unread(Store s, long epid) {
        int n = 0;
        for (JSONObject g : s.table("sysnotice").rows) {
            long to = g.optLong("epid", 0);
            if ((to == 0 || to == epid) && s.table("sysnoticeread").where("ggid", g.optLong("ggid"), "epid", epid).isEmpty())
                n++;
        }
        return n;
    }

    /** The programs the user's role may run (all for levelid 0; else roleprog rows: levelid, progid), by group. */
    static JSONObject listmenu(Api.Ctx c) throws Exception {
        long levelid = c.user.optLong("levelid");
        List<JSONObject> progs = Store.select(Store.SYS.table("sysprog").rows,
                new JSONObject().put("orderlist", "sortid"), new String[0], new String[0], new String[0]);
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject p : progs) {
            if (levelid != 0 && c.store.table("roleprog").where("levelid", levelid, "progid", p.getInt("progid")).isEmpty())
                continue;
            if (!groups.containsKey(p.getString("sysname")))
                groups.put(p.getString("sysname"), new JSONArray());
            groups.get(p.getString("sysname")).put(new JSONObject().put("progname", p.getString("progname"))
                    .put("progno", p.getString("progno")).put("progid", p.getInt("progid")));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet())
            list.put(new JSONObject().put("sysname", g.getKey()).put("proglist", g.getValue()));
        return Api.ok(new JSONObject().put("list", list));
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Home figures for dateid 0 今日, 1 昨日, 2 本周 (from Monday), 3 本月. Only submitted notes
     * (statetag 1) count. Sales are wareouth notes (ntid 0 retail, 1 sales out, 2 sales return,
     * counted negative) with their totalamt and totalcurr less the retail allowance freecurr (as the
     * sales reports of ReportFamily count them), lines in wareoutm (tag value = amount x the
     * ware's retailsale); purchases are wareinh (ntid 1 = return, negative); stock is waresum.
     */
    static JSONObject home(Api.Ctx c) throws Exception {
        Store s = c.store;
        LocalDate today = LocalDate.now(), from = today, to = today;
        switch (c.data.optInt("dateid", 0)) {
            case 1:
                from = to = today.minusDays(1);
                break;
            case 2:
                from = today.with(DayOfWeek.MONDAY);
                break;
            case 3:
                from = today.withDayOfMonth(1);
                break;
        }
        Map<String, List<JSONObject>> lines = new HashMap<>();
        for (JSONObject m : s.table("wareoutm").rows) {
            if (!lines.containsKey(m.optString("noteno")))
                lines.put(m.optString("noteno"), new ArrayList<JSONObject>());
            lines.get(m.optString("noteno")).add(m);
        }
        double xscurr = 0, xsretail = 0, xsamount = 0, vipcurr = 0, vipretail = 0;
        int xsnum = 0, vipnotes = 0;
        double[] dayAmount = new double[8], dayCurr = new double[8];
        Set<String> skc = new HashSet<>();
        Map<Long, Double> byHouse = new HashMap<>();
        for (JSONObject h : s.table("wareouth").rows) {
            LocalDate d = date(h.optString("notedate"));
            if (h.optInt("statetag") != 1 || d == null)
                continue;
            int ntid = h.optInt("ntid");
            double sign = ntid == 2 ? -1 : 1, amount = sign * h.optDouble("totalamt", 0), curr = sign * (h.optDouble("totalcurr", 0) - h.optDouble("freecurr", 0));
            long ago = ChronoUnit.DAYS.between(d, today);
            if (ago >= 0 && ago < 8) {
                dayAmount[7 - (int) ago] += amount;
                dayCurr[7 - (int) ago] += curr;
            }
            if (d.isBefore(from) || d.isAfter(to))
                continue;
            double retail = 0;
            List<JSONObject> ls = lines.containsKey(h.optString("noteno")) ? lines.get(h.optString("noteno")) : new ArrayList<JSONObject>();
            for (JSONObject m : ls) {
                JSONObject ware = s.table("warecode").get(m.optLong("wareid"));
                double price = ware != null && ware.has("retailsale") ? ware.optDouble("retailsale", 0) : m.optDouble("price0", 0);
                retail += sign * m.optDouble("amount", 0) * price;
                if (sign * m.optDouble("amount", 0) > 0)
                    skc.add(m.optLong("wareid") + "^" + m.optLong("colorid"));
            }
            xscurr += curr;
            xsamount += amount;
            xsretail += retail;
            if (ntid != 2)
                xsnum++;
            Double was = byHouse.get(h.optLong("houseid"));
            byHouse.put(h.optLong("houseid"), (was == null ? 0 : was) + curr);
            if (h.optLong("guestid", 0) > 0) {
                if (ntid != 2)
                    vipnotes++;
                vipcurr += curr;
                vipretail += retail;
            }
        }
        double rkamount = 0, rkcurr = 0;
        for (JSONObject h : s.table("wareinh").rows) {
            LocalDate d = date(h.optString("notedate"));
            if (h.optInt("statetag") != 1 || d == null || d.isBefore(from) || d.isAfter(to))
                continue;
            double sign = h.optInt("ntid") == 1 ? -1 : 1;
            rkamount += sign * h.optDouble("totalamt", 0);
            rkcurr += sign * h.optDouble("totalcurr", 0);
        }
        double kcamount = 0, kccurr = 0;
        Map<Long, Double> byBrand = new HashMap<>();
        Map<String, Double> byWarecolor = new HashMap<>();
        for (JSONObject k : s.table("waresum").rows) {
            double amount = k.optDouble("amount", 0);
            JSONObject ware = s.table("warecode").get(k.optLong("wareid"));
            long brandid = ware == null ? 0 : ware.optLong("brandid", 0);
            kcamount += amount;
            kccurr += amount * (ware == null ? 0 : ware.optDouble("entersale", 0));
            Double was = byBrand.get(brandid);
            byBrand.put(brandid, (was == null ? 0 : was) + amount);
            String wc = k.optLong("wareid") + "^" + k.optLong("colorid");
            byWarecolor.put(wc, (byWarecolor.containsKey(wc) ? byWarecolor.get(wc) : 0) + amount);
        }
        int kcskc = 0;
        for (double v : byWarecolor.values())
            if (v > 0)
                kcskc++;
        JSONArray day8 = new JSONArray();
        for (int i = 0; i < 8; i++) {
            LocalDate d = today.minusDays(7 - i);
            day8.put(new JSONObject().put("notedate", d.toString()).put("weekdayname", WEEKDAYS[d.getDayOfWeek().getValue() - 1])
                    .put("amount", Store.round2(dayAmount[i])).put("curr", Store.round2(dayCurr[i])));
        }
        int newvip = 0;
        for (JSONObject g : s.table("guestvip").rows) {
            LocalDate d = date(g.optString("createdate"));
            if (d != null && !d.isBefore(from) && !d.isAfter(to))
                newvip++;
        }
        return Api.ok(new JSONObject()
                .put("totalxscurr", Store.round2(xscurr)).put("totalxsretailcurr", Store.round2(xsretail))
                .put("totalxsamount", Store.round2(xsamount)).put("totalxsnum", xsnum).put("totalxsskc", skc.size())
                .put("totalrkamount", Store.round2(rkamount)).put("totalrkcurr", Store.round2(rkcurr))
                .put("totalkcamount", Store.round2(kcamount)).put("totalkccurr", Store.round2(kccurr)).put("totalkcskc", kcskc)
                .put("newvip", newvip).put("vipnum", s.table("guestvip").rows.size()).put("notenum", vipnotes)
                .put("vipxfcurr", Store.round2(vipcurr)).put("vipxfretailcurr", Store.round2(vipretail))
                .put("day8list", day8)
                .put("kclist", top(byBrand, s, "brand", "brandid", "brandname", "name", "amount"))
                .put("xslist", top(byHouse, s, "warehouse", "houseid", "housename", "housename", "curr")));
    }

    /** The ten largest positive values, named from the table ("" when the id has no row). */
    static JSONArray top(Map<Long, Double> values, Store s, String table, String key, String nameField, String as, String field) throws Exception {
        List<Map.Entry<Long, Double>> es = new ArrayList<>(values.entrySet());
        es.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JSONArray out = new JSONArray();
        for (Map.Entry<Long, Double> e : es) {
            if (e.getValue() <= 0 || out.length() == 10)
                break;
            JSONObject row = s.table(table).find(key, e.getKey());
            out.put(new JSONObject().put(as, row == null ? "" : row.optString(nameField, "")).put(field, Store.round2(e.getValue())));
        }
        return out;
    }
}
