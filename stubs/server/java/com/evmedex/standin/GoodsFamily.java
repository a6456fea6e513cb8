package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the app's backend: base data for goods. Brands (brand; barfsname from barfs),
 * colours (colorcode, with the brand's name), size groups (sizegroup; their sizes in table
 * sizecode {sizeid, sizegrpid, sizename, sizeno, noused, ordid}), goods types (waretype, a tree by
 * ptypeid; fullname and lastnode derived), goods (warecode, with the names of its type, brand,
 * supplier from provide and size group; its colours in table warecolor {wareid, colorid}, in the
 * order picked, written from the colorids sent) and the colour picker of a ware. A ware, colour or
 * size found in a document line table or in stock (USES) is in use. sizes() and colors() give
 * other families a ware's size columns and colour rows.
 */
public class GoodsFamily {
    static final String[] BARFS = {"不自动产生", "货号+色码+尺码代号", "货号+色码+尺码名称", "厂家编码+色码+尺码代号", "厂家编码+色码+尺码名称", "10位自动序号"};
    static final String[] USES = {"wareinm", "wareoutm", "allotoutm", "warecheckm", "tempcheckm", "firsthousem", "waresum"};
    static final String[] PRICES = {"entersale", "retailsale", "sale1", "sale2", "sale3", "sale4", "sale5"};
    static final String[] NONE = {};

    static void register(Api api) throws Exception {
        Store.define("sizecode", "sizeid", 1);

        Crud.crud(api, "brand", "brandid").search("brandname").like("brandname").defaults("barfs", 0).rights("employebrand")
                .unique("brandname", "品牌名称已存在！")
                .derive((s, r) -> {
                    int b = r.optInt("barfs", 0);
                    r.put("barfsname", b >= 0 && b < BARFS.length ? BARFS[b] : "");
                })
                .check("add", (c, r) -> brand(r, true))
                .check("update", (c, r) -> brand(r, false))
                .check("delete", (c, r) -> refers(c.store, "brandid", r.optLong("brandid"), "warecode", "colorcode")
                        ? "该品牌已被使用，不允许删除！" : null);

        final Crud color = Crud.crud(api, "colorcode", "colorid").search("colorname", "colorno").eq("brandid")
                .like("colorname", "colorno").defaults("colorno", "", "brandid", 0)
                .lookup("brandid", "brand", "brandname")
                .check("add", (c, r) -> color(c.store, r, 0))
                .check("update", (c, r) -> color(c.store, merged(c.store.table("colorcode"), r), r.optLong("colorid")))
                .check("delete", (c, r) -> refers(c.store, "colorid", r.optLong("colorid"), "warecolor")
                        || inUse(c.store, "colorid", r.optLong("colorid")) ? "该颜色已被使用，不允许删除！" : null);

        final Crud group = Crud.crud(api, "sizegroup", "sizegrpid").search("sizegrpname").like("sizegrpname")
                .unique("sizegrpname", "尺码组名称已存在！")
                .derive((s, r) -> {
                    JSONArray list = sizes(s, r.optLong("sizegrpid"));
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < list.length(); i++)
                        names.append(i > 0 ? "," : "").append(list.getJSONObject(i).optString("sizename"));
                    r.put("sizelist", list).put("sizenames", names.toString());
                })
                .check("add", (c, r) -> sizegroup(c.store, r, 0))
                .check("update", (c, r) -> sizegroup(c.store, r, r.optLong("sizegrpid")))
                .check("delete", (c, r) -> refers(c.store, "sizegrpid", r.optLong("sizegrpid"), "warecode")
                        ? "该尺码组已被商品使用，不允许删除！" : null)
                .after("add", GoodsFamily::saveSizes).after("update", GoodsFamily::saveSizes)
                .after("delete", (s, r) -> s.table("sizecode").deleteWhere("sizegrpid", r.optLong("sizegrpid")));
        api.on("sizegroup/list1", c -> Api.ok(Store.page(group.select(c.store, c.data), c.data)));

        Crud.crud(api, "waretype", "typeid").getObject().search("typename").eq("ptypeid").like("typename")
                .defaults("ptypeid", 0)
                .derive((s, r) -> r.put("fullname", fullname(s, r))
                        .put("lastnode", s.table("waretype").where("ptypeid", r.optLong("typeid")).isEmpty() ? 1 : 0))
                .check("add", (c, r) -> waretype(c.store, r, 0))
                .check("update", (c, r) -> waretype(c.store, merged(c.store.table("waretype"), r), r.optLong("typeid")))
                .check("delete", (c, r) -> !c.store.table("waretype").where("ptypeid", r.optLong("typeid")).isEmpty()
                        ? "该类型存在下级类型，不允许删除！"
                        : refers(c.store, "typeid", r.optLong("typeid"), "warecode") ? "该类型已被商品使用，不允许删除！" : null);

        final Crud ware = Crud.crud(api, "warecode", "wareid").search("wareno", "warename")
                .eq("brandid", "provid", "prodyear", "seasonname").like("warename", "wareno")
                .defaults("wareno", "", "units", "", "model", "", "seasonname", "", "prodno", "", "prodyear", "",
                        "locale", "", "gbbar", "", "remark", "", "imagename", "", "brandid", 0, "provid", 0, "typeid", 0,
                        "sizegrpid", 0, "tjtag", 0, "entersale", 0, "retailsale", 0, "sale1", 0, "sale2", 0, "sale3", 0,
                        "sale4", 0, "sale5", 0)
                .lookup("brandid", "brand", "brandname")
                .lookup("sizegrpid", "sizegroup", "sizegrpname")
                .derive((s, r) -> {
                    JSONObject p = s.table("provide").find("provid", r.optLong("provid", 0));
                    JSONObject t = s.table("waretype").find("typeid", r.optLong("typeid", 0));
                    JSONArray cs = colors(s, r.optLong("wareid"));
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < cs.length(); i++)
                        names.append(i > 0 ? "," : "").append(cs.getJSONObject(i).optString("colorname"));
                    r.put("provname", p == null ? "" : p.optString("provname", ""))
                            .put("typename", t == null ? "" : fullname(s, t)).put("colornamelist", names.toString())
                            .put("isused", inUse(s, "wareid", r.optLong("wareid")) ? 1 : 0);
                })
                .check("add", (c, r) -> ware(c.store, r, 0))
                .check("update", (c, r) -> ware(c.store, r, r.optLong("wareid")))
                .check("delete", (c, r) -> inUse(c.store, "wareid", r.optLong("wareid")) ? "该商品已被使用，不允许删除！" : null)
                .after("add", GoodsFamily::saveColors).after("update", GoodsFamily::saveColors)
                .after("delete", (s, r) -> s.table("warecolor").deleteWhere("wareid", r.optLong("wareid")));
        api.on("warecode/list", c -> {
            long typeid = c.data.optLong("typeid", 0);
            List<JSONObject> rows = ware.select(c.store, c.data);
            if (typeid > 0)
                rows.removeIf(r -> !under(c.store, r.optLong("typeid"), typeid));
            for (JSONObject r : rows) {
                JSONObject t = c.store.table("waretype").find("typeid", r.optLong("typeid"));
                r.put("typename", t == null ? "" : t.optString("typename", ""));
            }
            return Api.ok(Store.page(rows, c.data));
        });
        api.on("warecode/updateimage", c -> {
            JSONObject r = c.store.table("warecode").get(c.data.optLong("wareid", -1));
            if (r == null)
                return Api.fail("商品不存在！");
            r.put("imagename", c.data.optString("imagename", ""));
            return Api.ok();
        });

        api.on("warecolor/listall", c -> {
            long wareid = c.data.optLong("wareid", 0);
            List<Long> picked = colorids(c.store, wareid);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : c.store.table("colorcode").rows) {
                long id = r.optLong("colorid");
                if (r.optInt("noused") != 0 && !picked.contains(id))
                    continue;
                rows.add(color.view(c.store, r).put("selbj", picked.contains(id) ? 1 : 0)
                        .put("isused", wareid > 0 && inUse(c.store, "wareid", wareid, "colorid", id) ? 1 : 0));
            }
            rows = Store.select(rows, c.data, new String[]{"colorname", "colorno"}, NONE, NONE);
            // the ware's own colours first: the picker sends back only the rows it has loaded
            rows.sort((a, b) -> b.optInt("selbj") - a.optInt("selbj"));
            return Api.ok(Store.page(rows, c.data));
        });
        // code 1: in use, the colour stays; 2: it may be taken off the ware
        api.on("warecolor/isused", c -> {
            long wareid = c.data.optLong("wareid", 0), colorid = c.data.optLong("colorid", 0);
            if (wareid > 0 && inUse(c.store, "wareid", wareid, "colorid", colorid))
                return Api.ok().put("msg", "该颜色已被使用，不能取消！");
            return Api.ok().put("code", 2);
        });
    }

    /** The sizes of a size group in order: [{sizeid, sizename, sizeno, noused}]. */
    public static JSONArray sizes(Store s, long sizegrpid) throws Exception {
        List<JSONObject> rows = Store.select(s.table("sizecode").where("sizegrpid", sizegrpid),
                new JSONObject().put("orderlist", "ordid,sizeid"), NONE, NONE, NONE);
        JSONArray out = new JSONArray();
        for (JSONObject r : rows)
            out.put(new JSONObject().put("sizeid", r.getLong("sizeid")).put("sizename", r.optString("sizename"))
                    .put("sizeno", r.optString("sizeno")).put("noused", r.optInt("noused")));
        return out;
    }

    /** The colours of a ware in the order picked: [{colorid, colorname, colorno}]. */
    public static JSONArray colors(Store s, long wareid) throws Exception {
        JSONArray out = new JSONArray();
        for (long id : colorids(s, wareid)) {
            JSONObject r = s.table("colorcode").find("colorid", id);
            if (r != null)
                out.put(new JSONObject().put("colorid", id).put("colorname", r.optString("colorname"))
                        .put("colorno", r.optString("colorno")));
        }
        return out;
    }

    static List<Long> colorids(Store s, long wareid) {
        List<Long> out = new ArrayList<>();
        for (JSONObject r : s.table("warecolor").where("wareid", wareid))
            out.add(r.optLong("colorid"));
        return out;
    }

    /** Whether a document line or stock row matches the pairs ("wareid", 5, "colorid", 2). */
    static boolean inUse(Store s, Object... pairs) {
        for (String t : USES)
            if (!s.table(t).where(pairs).isEmpty())
                return true;
        return false;
    }

    static boolean refers(Store s, String field, Object value, String... tables) {
        for (String t : tables)
            if (!s.table(t).where(field, value).isEmpty())
                return true;
        return false;
    }

    /** The stored row with the keys sent put over it (what an update would leave). */
    static JSONObject merged(Store.Table t, JSONObject data) throws Exception {
        JSONObject old = t.get(data.optLong(t.key, -1));
        JSONObject r = old == null ? new JSONObject() : Store.copy(old);
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            r.put(k, data.get(k));
        }
        return r;
    }

    static boolean blank(JSONObject r, String field) {
        return r.optString(field, "").trim().isEmpty();
    }

    static boolean same(JSONObject a, JSONObject b, String field) {
        return a.optString(field, "").trim().equalsIgnoreCase(b.optString(field, "").trim());
    }

    static String brand(JSONObject r, boolean add) {
        if ((add || r.has("brandname")) && blank(r, "brandname"))
            return "请输入品牌名称！";
        if (r.has("barfs") && (r.optInt("barfs", -1) < 0 || r.optInt("barfs", -1) >= BARFS.length))
            return "条码产生方式不正确！";
        return null;
    }

    /** A colour name is unique within its brand, a colour number (when given) in the account. */
    static String color(Store s, JSONObject r, long id) {
        if (blank(r, "colorname"))
            return "请输入颜色名称！";
        if (r.optLong("brandid", 0) > 0 && s.table("brand").get(r.optLong("brandid")) == null)
            return "品牌不存在！";
        for (JSONObject o : s.table("colorcode").rows) {
            if (o.optLong("colorid") == id)
                continue;
            if (same(o, r, "colorname") && o.optLong("brandid", 0) == r.optLong("brandid", 0))
                return "颜色名称已存在！";
            if (!blank(r, "colorno") && same(o, r, "colorno"))
                return "色号已存在！";
        }
        return null;
    }

    static JSONArray array(Object o) throws Exception {
        if (o instanceof JSONArray)
            return (JSONArray) o;
        String text = Store.str(o).trim();
        return text.isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    /** At most 16 sizes, named and unique in the group; a size in use is not deleted. */
    static String sizegroup(Store s, JSONObject r, long id) throws Exception {
        if ((id == 0 || r.has("sizegrpname")) && blank(r, "sizegrpname"))
            return "请输入尺码组名称！";
        if (!r.has("sizelist"))
            return null;
        JSONArray list = array(r.get("sizelist"));
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject z = list.getJSONObject(i);
            long sizeid = z.optLong("sizeid", 0);
            JSONObject old = sizeid > 0 ? s.table("sizecode").get(sizeid) : null;
            if (sizeid > 0 && (old == null || old.optLong("sizegrpid") != id))
                return "尺码不存在！";
            if (z.optInt("isdel", 0) == 1) {
                if (sizeid > 0 && inUse(s, "sizeid", sizeid))
                    return "尺码“" + old.optString("sizename") + "”已被使用，不允许删除！";
                continue;
            }
            if (blank(z, "sizename"))
                return "请输入尺码名称！";
            if (!names.add(z.optString("sizename").trim().toLowerCase()))
                return "尺码名称重复：" + z.optString("sizename").trim();
        }
        return names.size() > 16 ? "每个组最多允许定义16个尺码！" : null;
    }

    /** Writes the sizelist sent (new, changed, isdel 1 = deleted; ordid = the order sent) into sizecode. */
    static void saveSizes(Store s, JSONObject row) throws Exception {
        if (!row.has("sizelist"))
            return;
        JSONArray list = array(row.remove("sizelist"));
        Store.Table t = s.table("sizecode");
        for (int i = 0; i < list.length(); i++) {
            JSONObject z = list.getJSONObject(i);
            long sizeid = z.optLong("sizeid", 0);
            if (z.optInt("isdel", 0) == 1) {
                if (sizeid > 0)
                    t.delete(sizeid);
                continue;
            }
            JSONObject v = new JSONObject().put("sizegrpid", row.getLong("sizegrpid"))
                    .put("sizename", z.optString("sizename").trim()).put("sizeno", z.optString("sizeno", "").trim())
                    .put("noused", z.optInt("noused", 0)).put("ordid", i);
            if (sizeid > 0)
                t.update(sizeid, v);
            else
                t.add(v);
        }
    }

    static String fullname(Store s, JSONObject r) {
        String name = r.optString("typename", "");
        long p = r.optLong("ptypeid", 0);
        for (int depth = 0; p > 0 && depth < 50; depth++) {
            JSONObject parent = s.table("waretype").get(p);
            if (parent == null)
                break;
            name = parent.optString("typename", "") + "_" + name;
            p = parent.optLong("ptypeid", 0);
        }
        return name;
    }

    /** Whether the type is the ancestor or one of its descendants. */
    static boolean under(Store s, long typeid, long ancestor) {
        for (int depth = 0; typeid > 0 && depth < 50; depth++) {
            if (typeid == ancestor)
                return true;
            JSONObject t = s.table("waretype").get(typeid);
            typeid = t == null ? 0 : t.optLong("ptypeid", 0);
        }
        return false;
    }

    /** Named, unique among its siblings; a type that holds goods gets no child types. */
    static String waretype(Store s, JSONObject r, long id) {
        if (blank(r, "typename"))
            return "请输入类型名称！";
        long p = r.optLong("ptypeid", 0);
        if (p > 0) {
            if (s.table("waretype").get(p) == null || under(s, p, id))
                return "上级类型不存在！";
            if (id == 0 && refers(s, "typeid", p, "warecode"))
                return "该类型已有商品，不能增加下级类型！";
        }
        for (JSONObject o : s.table("waretype").where("ptypeid", p))
            if (o.optLong("typeid") != id && same(o, r, "typename"))
                return "同级类型名称已存在！";
        return null;
    }

    /**
     * Name, a leaf type, a size group (not changed once the ware is in use), colours on add (and
     * whenever colorids is sent; a colour in use stays), a unique number, numeric prices.
     */
    static String ware(Store s, JSONObject data, long id) throws Exception {
        JSONObject r = id == 0 ? data : merged(s.table("warecode"), data);
        if (blank(r, "warename"))
            return "请输入商品名称！";
        if (!blank(r, "wareno"))
            for (JSONObject o : s.table("warecode").rows)
                if (o.optLong("wareid") != id && same(o, r, "wareno"))
                    return "货号已存在！";
        JSONObject type = s.table("waretype").get(r.optLong("typeid", 0));
        if (type == null)
            return "请选择商品类型！";
        if (!s.table("waretype").where("ptypeid", type.optLong("typeid")).isEmpty())
            return "请选择末级商品类型！";
        if (s.table("sizegroup").get(r.optLong("sizegrpid", 0)) == null)
            return "请选择尺码组！";
        if (id > 0 && r.optLong("sizegrpid") != s.table("warecode").get(id).optLong("sizegrpid") && inUse(s, "wareid", id))
            return "商品已使用，不允许更改尺码组！";
        if (r.optLong("brandid", 0) > 0 && s.table("brand").get(r.optLong("brandid")) == null)
            return "品牌不存在！";
        if (r.optLong("provid", 0) > 0 && s.table("provide").find("provid", r.optLong("provid")) == null)
            return "供应商不存在！";
        for (String k : PRICES)
            if (data.has(k))
                try {
                    Double.parseDouble(Store.str(data.get(k)));
                } catch (NumberFormatException e) {
                    return "价格不正确！";
                }
        if (id == 0 || data.has("colorids")) {
            List<Long> ids;
            try {
                ids = parseIds(data.optString("colorids", ""));
            } catch (NumberFormatException e) {
                return "商品颜色不正确！";
            }
            if (ids.isEmpty())
                return "请选择商品颜色！";
            for (long cid : ids)
                if (s.table("colorcode").get(cid) == null)
                    return "商品颜色不存在！";
            for (long cid : colorids(s, id))
                if (!ids.contains(cid) && inUse(s, "wareid", id, "colorid", cid))
                    return "颜色“" + s.table("colorcode").get(cid).optString("colorname") + "”已被使用，不允许取消！";
        }
        return null;
    }

    static List<Long> parseIds(String text) {
        Set<Long> out = new LinkedHashSet<>();
        for (String p : text.split(","))
            if (!p.trim().isEmpty())
                out.add(Long.parseLong(p.trim()));
        return new ArrayList<>(out);
    }

    /** Writes the ware's colours from the colorids sent; the link table, not the row, keeps them. */
    static void saveColors(Store s, JSONObject row) throws Exception {
        Object ids = row.remove("colorids");
        row.remove("colornamelist");
        if (ids == null)
            return;
        long wareid = row.getLong("wareid");
        s.table("warecolor").deleteWhere("wareid", wareid);
        for (long cid : parseIds(Store.str(ids)))
            s.table("warecolor").add(new JSONObject().put("wareid", wareid).put("colorid", cid));
    }
}
