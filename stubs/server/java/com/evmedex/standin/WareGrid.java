package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app's backend: what the note screens need of a ware, from the goods tables of
 * GoodsFamily (warecode, warecolor + colorcode, sizecode by sizegrpid, brand.barfs) and the stock
 * table waresum: the size columns and colour rows of the entry grids, the stock cells of a shop,
 * a barcode resolved to (ware, colour, size) by the rule of the ware's brand, and the sale price of
 * a price type. Also waresum/getWareAmountAndTitle, the stock panel of the hand screens and of the
 * stock reports (one shop, houseids or all; as of daystr: ReportFamily.kclist).
 */
public class WareGrid {
    /** Price type (Constant.arrayPricetypeVip index) to the warecode price field; 0 零售价. */
    static final String[] TIERS = {"retailsale", "sale1", "sale2", "sale3", "sale4", "sale5"};

    static void register(Api api) {
        api.on("waresum/getwareamountandtitle", c -> {
            JSONObject ware = c.store.table("warecode").get(c.data.optLong("wareid", -1));
            if (ware == null)
                return Api.fail("商品不存在！");
            JSONArray kc = ReportFamily.kclist(c.store, c.data, ware.getLong("wareid"));
            JSONArray[] lists = lists(c.store, ware, kc);
            return Api.ok(new JSONObject().put("wareno", ware.optString("wareno")).put("warename", ware.optString("warename"))
                    .put("sizelist", lists[0]).put("colorlist", lists[1]).put("kclist", kc));
        });
    }

    /**
     * {sizelist [{sizeid, sizename}], colorlist [{colorid, colorname}]}: the sizes in use of the
     * ware's size group and the ware's colours, plus any size or colour the given cells name.
     */
    public static JSONArray[] lists(Store s, JSONObject ware, JSONArray... cells) throws Exception {
        JSONArray sizes = new JSONArray(), colors = new JSONArray();
        Set<Long> sizeids = new HashSet<>(), colorids = new HashSet<>();
        JSONArray all = GoodsFamily.sizes(s, ware.optLong("sizegrpid"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject z = all.getJSONObject(i);
            if (z.optInt("noused") == 0 && sizeids.add(z.getLong("sizeid")))
                sizes.put(new JSONObject().put("sizeid", z.getLong("sizeid")).put("sizename", z.optString("sizename")));
        }
        JSONArray wc = GoodsFamily.colors(s, ware.optLong("wareid"));
        for (int i = 0; i < wc.length(); i++)
            if (colorids.add(wc.getJSONObject(i).getLong("colorid")))
                colors.put(new JSONObject().put("colorid", wc.getJSONObject(i).getLong("colorid"))
                        .put("colorname", wc.getJSONObject(i).optString("colorname")));
        for (JSONArray list : cells)
            for (int i = 0; i < list.length(); i++) {
                JSONObject cell = list.getJSONObject(i);
                long sizeid = cell.optLong("sizeid"), colorid = cell.optLong("colorid");
                if (sizeids.add(sizeid))
                    sizes.put(new JSONObject().put("sizeid", sizeid).put("sizename", name(s, "sizecode", sizeid, "sizename")));
                if (colorids.add(colorid))
                    colors.put(new JSONObject().put("colorid", colorid).put("colorname", name(s, "colorcode", colorid, "colorname")));
            }
        return new JSONArray[]{sizes, colors};
    }

    /** The non-zero stock cells of a ware in a shop: [{colorid, sizeid, amount}]. */
    public static JSONArray stock(Store s, long houseid, long wareid) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table("waresum").where("houseid", houseid, "wareid", wareid))
            if (r.optDouble("amount", 0) != 0)
                out.put(new JSONObject().put("colorid", r.optLong("colorid")).put("sizeid", r.optLong("sizeid"))
                        .put("amount", Store.round2(r.optDouble("amount", 0))));
        return out;
    }

    public static String name(Store s, String table, long id, String field) {
        JSONObject r = s.table(table).get(id);
        return r == null ? "" : r.optString(field, "");
    }

    /**
     * The ware, colour and size a barcode stands for ({ware, colorid, sizeid, colorname, sizename}),
     * or null. The ware's brand gives the rule (brand.barfs, Constant.arrayBarfs): 1 货号+色码+尺码代号,
     * 2 货号+色码+尺码名称, 3 厂家编码+色码+尺码代号, 4 厂家编码+色码+尺码名称 (货号 wareno, 厂家编码
     * prodno, 色码 colorno, 尺码代号 sizeno); any case. 0 不自动产生 and 5 (a serial no table keeps) give none.
     */
    public static JSONObject resolve(Store s, String barcode) throws Exception {
        String code = barcode.trim();
        if (code.isEmpty())
            return null;
        for (JSONObject ware : s.table("warecode").rows) {
            JSONObject brand = s.table("brand").get(ware.optLong("brandid", 0));
            int barfs = brand == null ? 0 : brand.optInt("barfs", 0);
            if (barfs < 1 || barfs > 4)
                continue;
            String base = ware.optString(barfs <= 2 ? "wareno" : "prodno", "").trim();
            if (base.isEmpty() || !code.toUpperCase().startsWith(base.toUpperCase()))
                continue;
            JSONArray colors = GoodsFamily.colors(s, ware.getLong("wareid"));
            JSONArray sizes = GoodsFamily.sizes(s, ware.optLong("sizegrpid"));
            for (int i = 0; i < colors.length(); i++) {
                JSONObject color = colors.getJSONObject(i);
                for (int j = 0; j < sizes.length(); j++) {
                    JSONObject size = sizes.getJSONObject(j);
                    String tail = size.optString(barfs % 2 == 1 ? "sizeno" : "sizename", "").trim();
                    if (color.optString("colorno").trim().isEmpty() || tail.isEmpty())
                        continue;
                    if ((base + color.optString("colorno").trim() + tail).equalsIgnoreCase(code))
                        return new JSONObject().put("ware", ware).put("colorid", color.getLong("colorid"))
                                .put("colorname", color.optString("colorname")).put("sizeid", size.getLong("sizeid"))
                                .put("sizename", size.optString("sizename"));
                }
            }
        }
        return null;
    }

    /** The ware's price of a price type (0 零售价, 1..5 售价一..); the retail price when that one is not set. */
    public static double tier(JSONObject ware, int pricetype) {
        double retail = ware.optDouble("retailsale", 0);
        if (pricetype <= 0 || pricetype >= TIERS.length)
            return retail;
        double p = ware.optDouble(TIERS[pricetype], 0);
        return p > 0 ? p : retail;
    }

    /** A discount as the party keeps it: 0 (left blank) or out of range means none. */
    public static double discount(JSONObject party) {
        double d = party == null ? 1 : party.optDouble("discount", 1);
        return d > 0 && d <= 1 ? d : 1;
    }
}
