package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend: transfers between shops, on the note machinery of
 * DocumentFamily.
 *   allotouth / allotoutm 调拨出库 DC (ntid 0): houseid sends, tohouseid receives. Submitting takes
 *     the amounts out of houseid's stock; it needs a receiving shop other than the sending one.
 *   allotinh / allotinm 调拨入库 DR (ntid 0): made only from a submitted transfer out bound for the
 *     user's shop (allotinh/loaddbck: houseid, fromhouseid = its houseid, noteno1 = its noteno, its
 *     lines and prices copied). Submitting puts the amounts into houseid's stock.
 * A transfer out waits (allotouth/list1) while it is submitted and no transfer in was made from it;
 * it is received once, and withdrawn only while it waits. Deleting the transfer in releases it.
 * The transfer price of a ware is its purchase price (entersale), or its retail price when that is 0.
 */
public class TransferFamily {
    public static DocumentFamily.Note OUT, IN;

    static void register(Api api) throws Exception {
        Store.define("allotouth", "id", 1);
        Store.define("allotinh", "id", 1);
        DocumentFamily.Price price = (s, h, w) -> new double[]{
                w.optDouble("entersale", 0) > 0 ? w.optDouble("entersale", 0) : w.optDouble("retailsale", 0), 1};

        OUT = new DocumentFamily.Note("allotouth", "allotoutm", null).kind(0, "DC", -1, null, null)
                .lookup("houseid", "warehouse", "housename", "housename")
                .lookup("tohouseid", "warehouse", "housename", "tohousename")
                .eq("houseid", "tohouseid");
        OUT.kinds.get(0).price = price;
        OUT.check = (c, h) -> h.optLong("tohouseid", 0) <= 0 ? "请先选择调入店铺！"
                : h.optLong("tohouseid") == h.optLong("houseid") ? "调入店铺不能与调出店铺相同！" : null;
        OUT.withdrawCheck = (c, h) -> received(c.store, h.getString("noteno")) != null ? "该调拨单已调入，不允许撤单！" : null;
        OUT.register(api);
        api.on("allotouth/list1", TransferFamily::list1);

        IN = new DocumentFamily.Note("allotinh", "allotinm", null).kind(0, "DR", 1, null, null)
                .lookup("houseid", "warehouse", "housename", "housename")
                .lookup("fromhouseid", "warehouse", "housename", "fromhousename")
                .eq("houseid", "fromhouseid");
        IN.kinds.get(0).price = price;
        IN.check = (c, h) -> h.optLong("fromhouseid") == h.optLong("houseid") ? "调入店铺不能与调出店铺相同！" : null;
        IN.register(api);
        api.on("allotinh/loaddbck", TransferFamily::loaddbck);
        api.on("allotinh/add", c -> Api.fail("调拨入库单只能由调拨出库单生成！"));
        api.on("allotinm/writeware", c -> Api.fail("调拨入库单不能增加商品！"));
        api.on("allotinm/addbarcode", c -> Api.fail("调拨入库单不能增加商品！"));
    }

    /** The transfer in made from a transfer out, or null while it waits. */
    static JSONObject received(Store s, String noteno) {
        return s.table("allotinh").find("noteno1", noteno);
    }

    /** Submitted transfers out not yet received, with the filters of allotouth/list. */
    static JSONObject list1(Api.Ctx c) throws Exception {
        JSONObject q = c.data;
        c.data = Store.copy(q).put("statetag", 1);
        c.data.remove("page");
        JSONArray all = OUT.list(c).getJSONObject("data").getJSONArray("list");
        c.data = q;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++)
            if (received(c.store, all.getJSONObject(i).getString("noteno")) == null)
                rows.add(all.getJSONObject(i));
        return Api.ok(Store.page(rows, q));
    }

    /** A draft transfer in of the user's shop from a waiting transfer out bound for it. */
    static JSONObject loaddbck(Api.Ctx c) throws Exception {
        String from = c.data.optString("noteno1", "");
        JSONObject src = OUT.head(c.store, from);
        long houseid = c.data.optLong("houseid", 0) > 0 ? c.data.optLong("houseid") : c.user.optLong("houseid");
        if (src == null)
            return Api.fail("调拨出库单不存在！");
        if (src.optInt("statetag") != 1)
            return Api.fail("调拨出库单未提交，不能调入！");
        if (received(c.store, from) != null)
            return Api.fail("该调拨出库单已调入，不能重复调入！");
        if (src.optLong("tohouseid") != houseid)
            return Api.fail("该调拨出库单不是调往本店铺的！");
        JSONObject h = IN.create(c, 0, new JSONObject().put("houseid", houseid)
                .put("fromhouseid", src.optLong("houseid")).put("noteno1", from));
        for (JSONObject m : OUT.lines(c.store, from))
            IN.addCell(c.store, h, m.optLong("wareid"), m.optLong("colorid"), m.optLong("sizeid"), 0,
                    m.optDouble("amount", 0), m.optDouble("price0", 0), m.optDouble("discount", 1), m.optDouble("price", 0));
        IN.totals(c.store, h);
        JSONObject v = IN.view(c.store, h);
        return Api.ok(new JSONObject().put("noteno", v.getString("noteno")).put("notedate", v.getString("notedate"))
                .put("housename", v.getString("housename")).put("fromhousename", v.getString("fromhousename"))
                .put("totalamt", v.get("totalamt")).put("totalcurr", v.get("totalcurr")));
    }
}
