package com.evmedex.standin;

import com.evmedex.standin.DocumentFamily.Note;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend: opening stock (firsthouseh/m), temporary stocktakes
 * (tempcheckh/m) and stocktakes (warecheckh/m), on the note machinery of DocumentFamily.
 *  - Opening stock QC: submitting adds the amounts to the shop's stock, withdrawing takes them off.
 *  - Temporary stocktake LP: a counting sheet of plain amounts, no stock effect. A submitted sheet
 *    of the stocktake's shop is merged once (warecheckh/merge marks it with mergeno); a merged sheet
 *    is not withdrawn; deleting the stocktake frees its sheets.
 *  - Stocktake PD: a line (noteno, wareid, colorid, sizeid) keeps checkamt (实盘), bookamt (账面 = the
 *    shop's stock), amount = checkamt - bookamt (盈亏), price and curr = amount x price. calc takes the
 *    book quantities afresh, with calcfs 0 实盘数不变, 1 实盘数=账面数, 2 实盘数清零; loadkc adds the
 *    shop's stock cells (filtered by ware, type, brand, supplier, year, season; clearbj 1 first
 *    drops the lines, fszrbj 1 also loads negative stock). Submitting takes the book quantity of
 *    every line at that moment and moves the stock by the gain/loss, so the stock equals the count;
 *    withdrawing moves it back.
 */
public class StocktakeFamily {
    public static Note FIRST, TEMP, CHECK;

    static void register(Api api) throws Exception {
        Store.define("firsthouseh", "id", 1);
        Store.define("tempcheckh", "id", 1);
        Store.define("warecheckh", "id", 1);

        FIRST = new Note("firsthouseh", "firsthousem", null).kind(0, "QC", 1, null, null)
                .lookup("houseid", "warehouse", "housename", "housename").eq("houseid");
        FIRST.register(api);

        TEMP = new Note("tempcheckh", "tempcheckm", null).kind(0, "LP", 0, null, null)
                .lookup("houseid", "warehouse", "housename", "housename").eq("houseid");
        TEMP.kinds.get(0).effect = null;
        TEMP.withdrawCheck = (c, h) -> h.optString("mergeno", "").isEmpty() ? null
                : "该临时盘点单已合并到盘点单" + h.optString("mergeno") + "，不允许撤单！";
        TEMP.register(api);

        CHECK = new Note("warecheckh", "warecheckm", null).kind(0, "PD", 1, null, null)
                .lookup("houseid", "warehouse", "housename", "housename").eq("houseid");
        CHECK.kinds.get(0).effect = (s, k, h, lines, dir) -> {
            for (JSONObject m : lines) {
                if (dir == 1)
                    figure(m.put("bookamt", s.stock(h.optLong("houseid"), m.optLong("wareid"), m.optLong("colorid"), m.optLong("sizeid"))));
                s.addStock(h.optLong("houseid"), m.optLong("wareid"), m.optLong("colorid"), m.optLong("sizeid"), dir * m.optDouble("amount", 0));
            }
            totals(s, h);
        };
        CHECK.register(api);
        api.on("warecheckh/delete", c -> {
            JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
            if (CHECK.editable(c, h) == null)
                for (JSONObject t : c.store.table("tempcheckh").where("mergeno", h.getString("noteno")))
                    t.put("mergeno", "");
            return CHECK.delete(c, h);
        });
        api.on("warecheckh/merge", StocktakeFamily::merge);
        api.on("warecheckm/listwarecolor", StocktakeFamily::listWarecolor);
        api.on("warecheckm/getware", StocktakeFamily::getware);
        api.on("warecheckm/writeware", StocktakeFamily::writeware);
        api.on("warecheckm/addbarcode", StocktakeFamily::addbarcode);
        api.on("warecheckm/delete", c -> {
            JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
            String msg = CHECK.editable(c, h);
            if (msg != null)
                return Api.fail(msg);
            c.store.table("warecheckm").deleteWhere("noteno", h.getString("noteno"), "wareid", c.data.optLong("wareid"), "colorid", c.data.optLong("colorid"));
            return Api.ok(totals(c.store, h));
        });
        api.on("warecheckm/calc", StocktakeFamily::calc);
        api.on("warecheckm/loadkc", StocktakeFamily::loadkc);
    }

    /** amount = checkamt - bookamt, curr = amount x price. */
    static JSONObject figure(JSONObject m) throws Exception {
        double amount = Store.round2(m.optDouble("checkamt", 0) - m.optDouble("bookamt", 0));
        return m.put("amount", amount).put("curr", Store.round2(amount * m.optDouble("price", 0)));
    }

    /** The four totals of a stocktake (also kept on its header). */
    static JSONObject totals(Store s, JSONObject h) throws Exception {
        JSONObject t = CHECK.totals(s, h);
        double book = 0, check = 0;
        for (JSONObject m : CHECK.lines(s, h.getString("noteno"))) {
            book += m.optDouble("bookamt", 0);
            check += m.optDouble("checkamt", 0);
        }
        h.put("totalbookamt", Store.round2(book)).put("totalcheckamt", Store.round2(check));
        return t.put("totalbookamt", h.get("totalbookamt")).put("totalcheckamt", h.get("totalcheckamt"));
    }

    /** The line of a cell; a new one counts 0 against the shop's stock, at the ware's price in the note. */
    static JSONObject cell(Store s, JSONObject h, JSONObject ware, long colorid, long sizeid) throws Exception {
        long wareid = ware.getLong("wareid");
        List<JSONObject> hit = s.table("warecheckm").where("noteno", h.getString("noteno"), "wareid", wareid, "colorid", colorid, "sizeid", sizeid);
        if (!hit.isEmpty())
            return hit.get(0);
        double price = CHECK.price(s, h, ware, 0)[2];
        return s.table("warecheckm").add(figure(new JSONObject().put("noteno", h.getString("noteno")).put("wareid", wareid)
                .put("colorid", colorid).put("sizeid", sizeid).put("checkamt", 0)
                .put("bookamt", s.stock(h.optLong("houseid"), wareid, colorid, sizeid))
                .put("price0", price).put("discount", 1).put("price", price).put("remark0", "")));
    }

    static JSONObject listWarecolor(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        if (h == null)
            return Api.fail("单据不存在！");
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject m : CHECK.lines(c.store, h.getString("noteno"))) {
            String key = m.optLong("wareid") + "^" + m.optLong("colorid");
            JSONObject r = rows.get(key);
            if (r == null) {
                JSONObject w = c.store.table("warecode").get(m.optLong("wareid"));
                r = new JSONObject().put("wareid", m.optLong("wareid")).put("colorid", m.optLong("colorid"))
                        .put("wareno", w == null ? "" : w.optString("wareno")).put("warename", w == null ? "" : w.optString("warename"))
                        .put("units", w == null ? "" : w.optString("units")).put("imagename", w == null ? "" : w.optString("imagename"))
                        .put("colorname", WareGrid.name(c.store, "colorcode", m.optLong("colorid"), "colorname"))
                        .put("price", m.optDouble("price", 0)).put("bookamt", 0.0).put("checkamt", 0.0).put("amount", 0.0).put("curr", 0.0);
                rows.put(key, r);
            }
            for (String f : new String[]{"bookamt", "checkamt", "amount", "curr"})
                r.put(f, Store.round2(r.getDouble(f) + m.optDouble(f, 0)));
        }
        return Api.ok(Store.page(new ArrayList<>(rows.values()), c.data).put("totalamt", h.optDouble("totalamt", 0))
                .put("totalcurr", h.optDouble("totalcurr", 0)).put("totalbookamt", h.optDouble("totalbookamt", 0))
                .put("totalcheckamt", h.optDouble("totalcheckamt", 0)));
    }

    /** The ware's grid; amountlist holds the counted quantities. */
    static JSONObject getware(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        if (h == null)
            return Api.fail("单据不存在！");
        JSONObject w = c.store.table("warecode").get(c.data.optLong("wareid", -1));
        if (w == null)
            return Api.fail("商品不存在！");
        JSONArray amounts = new JSONArray();
        for (JSONObject m : c.store.table("warecheckm").where("noteno", h.getString("noteno"), "wareid", w.getLong("wareid")))
            if (m.optDouble("checkamt", 0) != 0)
                amounts.put(new JSONObject().put("colorid", m.optLong("colorid")).put("sizeid", m.optLong("sizeid"))
                        .put("amount", m.optDouble("checkamt", 0)));
        JSONArray kc = WareGrid.stock(c.store, h.optLong("houseid"), w.getLong("wareid"));
        JSONArray[] grid = WareGrid.lists(c.store, w, amounts, kc);
        double[] p = CHECK.price(c.store, h, w, 0);
        JSONObject r = new JSONObject().put("wareid", w.getLong("wareid")).put("wareno", w.optString("wareno"))
                .put("warename", w.optString("warename")).put("units", w.optString("units"))
                .put("imagename", w.optString("imagename")).put("prodno", w.optString("prodno"))
                .put("retailsale", w.optDouble("retailsale", 0)).put("price0", p[0]).put("discount", 1).put("price", p[2])
                .put("sizelist", grid[0]).put("colorlist", grid[1]).put("amountlist", amounts).put("kclist", kc);
        return Api.ok(new JSONObject().put("list", new JSONArray().put(r)));
    }

    /**
     * Rows with remark0 (the sr grid): the ware's counts (a cell left out counts 0; one with neither
     * count nor stock goes); rows without (the hand screen): counts to add.
     */
    static JSONObject writeware(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        String msg = CHECK.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        JSONObject w = c.store.table("warecode").get(c.data.optLong("wareid", -1));
        if (w == null)
            return Api.fail("商品不存在！");
        JSONArray list = DocumentFamily.array(c.data.opt("amountlist"));
        boolean replace = list.length() == 0 || list.getJSONObject(0).has("remark0");
        List<JSONObject> own = c.store.table("warecheckm").where("noteno", h.getString("noteno"), "wareid", w.getLong("wareid"));
        if (replace)
            for (JSONObject m : own)
                m.put("checkamt", 0);
        for (int i = 0; i < list.length(); i++) {
            JSONObject r = list.getJSONObject(i);
            double amt = r.optDouble("checkamt", 0);
            if (amt == 0 || Double.isNaN(amt))
                continue;
            JSONObject m = cell(c.store, h, w, r.optLong("colorid"), r.optLong("sizeid"));
            if (r.has("price"))
                m.put("price0", r.optDouble("price", 0)).put("price", r.optDouble("price", 0));
            m.put("checkamt", Store.round2(replace ? amt : m.optDouble("checkamt", 0) + amt));
        }
        for (JSONObject m : c.store.table("warecheckm").where("noteno", h.getString("noteno"), "wareid", w.getLong("wareid")))
            if (figure(m).optDouble("checkamt", 0) == 0 && m.optDouble("bookamt", 0) == 0)
                c.store.table("warecheckm").rows.remove(m);
        return Api.ok(totals(c.store, h));
    }

    static JSONObject addbarcode(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        String msg = CHECK.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        JSONObject hit = WareGrid.resolve(c.store, c.data.optString("barcode", ""));
        if (hit == null)
            return Api.fail("条码不存在：" + c.data.optString("barcode", ""));
        JSONObject w = hit.getJSONObject("ware");
        JSONObject m = cell(c.store, h, w, hit.getLong("colorid"), hit.getLong("sizeid"));
        figure(m.put("checkamt", Store.round2(m.optDouble("checkamt", 0) + Math.max(1, c.data.optInt("checkamt", 1)))));
        return Api.ok(totals(c.store, h).put("list", new JSONObject().put("warename", w.optString("warename"))
                .put("wareno", w.optString("wareno")).put("colorname", hit.getString("colorname"))
                .put("sizename", hit.getString("sizename"))));
    }

    /** calcfs 0 实盘数不变, 1 实盘数=账面数, 2 实盘数清零; the book quantities are taken afresh. */
    static JSONObject calc(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        String msg = CHECK.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        int fs = c.data.optInt("calcfs", 0);
        if (fs < 0 || fs > 2)
            return Api.fail("计算方式不正确！");
        for (JSONObject m : CHECK.lines(c.store, h.getString("noteno"))) {
            double book = c.store.stock(h.optLong("houseid"), m.optLong("wareid"), m.optLong("colorid"), m.optLong("sizeid"));
            m.put("bookamt", book);
            if (fs > 0)
                m.put("checkamt", fs == 1 ? book : 0);
            figure(m);
        }
        return Api.ok(totals(c.store, h));
    }

    static JSONObject loadkc(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        String msg = CHECK.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        JSONObject q = c.data;
        if ("1".equals(q.optString("clearbj")))
            c.store.table("warecheckm").deleteWhere("noteno", h.getString("noteno"));
        boolean negative = "1".equals(q.optString("fszrbj"));
        String year = q.optString("prodyear", "").trim(), season = q.optString("seasonname", "").trim();
        for (JSONObject r : c.store.table("waresum").where("houseid", h.optLong("houseid"))) {
            double amt = r.optDouble("amount", 0);
            JSONObject w = c.store.table("warecode").get(r.optLong("wareid"));
            if (amt == 0 || amt < 0 && !negative || w == null
                    || q.optLong("wareid", 0) > 0 && w.optLong("wareid") != q.optLong("wareid")
                    || q.optLong("typeid", 0) > 0 && !GoodsFamily.under(c.store, w.optLong("typeid"), q.optLong("typeid"))
                    || q.optLong("brandid", 0) > 0 && w.optLong("brandid") != q.optLong("brandid")
                    || q.optLong("provid", 0) > 0 && w.optLong("provid") != q.optLong("provid")
                    || !year.isEmpty() && !year.equals(w.optString("prodyear").trim())
                    || !season.isEmpty() && !season.equals(w.optString("seasonname").trim()))
                continue;
            figure(cell(c.store, h, w, r.optLong("colorid"), r.optLong("sizeid")).put("bookamt", amt));
        }
        return Api.ok(totals(c.store, h));
    }

    /** notenos: the submitted temporary stocktakes as a quoted list, 'LP..','LP..'; their amounts are added to the counts. */
    static JSONObject merge(Api.Ctx c) throws Exception {
        JSONObject h = CHECK.head(c.store, c.data.optString("noteno"));
        String msg = CHECK.editable(c, h);
        if (msg != null)
            return Api.fail(msg);
        Set<String> nos = new LinkedHashSet<>();
        for (String part : c.data.optString("notenos", "").split(","))
            if (!part.replace("'", "").trim().isEmpty())
                nos.add(part.replace("'", "").trim());
        if (nos.isEmpty())
            return Api.fail("请选择要合并的临时盘点单！");
        List<JSONObject> temps = new ArrayList<>();
        for (String no : nos) {
            JSONObject t = TEMP.head(c.store, no);
            if (t == null)
                return Api.fail("临时盘点单不存在：" + no);
            if (t.optInt("statetag") != 1)
                return Api.fail("临时盘点单" + no + "未提交，不能合并！");
            if (!t.optString("mergeno", "").isEmpty())
                return Api.fail("临时盘点单" + no + "已合并到盘点单" + t.optString("mergeno") + "！");
            if (t.optLong("houseid") != h.optLong("houseid"))
                return Api.fail("临时盘点单" + no + "的店铺与盘点单不一致！");
            temps.add(t);
        }
        for (JSONObject t : temps) {
            for (JSONObject m : TEMP.lines(c.store, t.getString("noteno"))) {
                JSONObject w = c.store.table("warecode").get(m.optLong("wareid"));
                if (w == null)
                    continue;
                JSONObject cell = cell(c.store, h, w, m.optLong("colorid"), m.optLong("sizeid"));
                figure(cell.put("checkamt", Store.round2(cell.optDouble("checkamt", 0) + m.optDouble("amount", 0))));
            }
            t.put("mergeno", h.getString("noteno"));
        }
        totals(c.store, h);
        return Api.ok().put("msg", "合并成功！");
    }
}
