package com.evmedex.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: base data for places and people. Shops (warehouse), suppliers
 * (provide), customers (customer) and their type tree (custtype), departments (department), staff
 * (employe) with their brand, customer, shop (per kind fs) and supplier rights (employebrand,
 * employecust, employehouse, employeprov: rows {epid, id[, fs]}; the brand, customer and supplier
 * rights limit those lists for the user, Crud.rights), roles (userrole) and their
 * program rights (roleprog {levelid, progid}, which sysprogsys/listmenu reads). A row that another
 * table uses cannot be deleted; the admin user ADMIN and the admin role 0 keep their seeded shape.
 */
public class PeopleFamily {
    /** Constant.arrayGlevelnameFind without "所有": the name of glevelid 0..9. */
    static final String[] GLEVELNAME = {"系统管理员", "店员", "店长", "财务", "经理", "老板", "业务", "收银员", "AD", "库管"};
    static final String[] RIGHTS = {"employebrand", "employecust", "employehouse", "employeprov"};

    public static void register(Api api) throws Exception {
        Crud.crud(api, "warehouse", "houseid").search("housename", "tel", "address").like("housename")
                .unique("housename", "店铺名称已存在！").getObject()
                .check("delete", (c, r) -> unused(c.store, "店铺", r.getLong("houseid"), "warehouse", "employehouse",
                        "houseid", "fromhouseid", "tohouseid"));
        Crud.crud(api, "provide", "provid").search("provname", "linkman", "mobile", "tel", "address")
                .like("provname", "linkman", "mobile").unique("provname", "供应商名称已存在！").getObject().rights("employeprov")
                .check("delete", (c, r) -> unused(c.store, "供应商", r.getLong("provid"), "provide", "employeprov", "provid"));
        Crud.crud(api, "customer", "custid").search("custname", "linkman", "mobile", "tel", "address")
                .eq("handmanid", "ctypeid").like("custname", "linkman", "mobile").unique("custname", "客户名称已存在！").getObject().rights("employecust")
                .lookup("handmanid", "employe", "epname", "handmanname").lookup("ctypeid", "custtype", "ctypename")
                .check("delete", (c, r) -> unused(c.store, "客户", r.getLong("custid"), "customer", "employecust", "custid"));
        Crud.crud(api, "department", "dptid").search("dptname").like("dptname").unique("dptname", "部门名称已存在！")
                .check("delete", (c, r) -> unused(c.store, "部门", r.getLong("dptid"), "department", null, "dptid"));
        custtype(api);
        employe(api);
        rights(api, "employebrand", "brand", "brandid", "brandname,brandid", "brandname");
        rights(api, "employecust", "customer", "custid", "custname,custid", "custname", "linkman", "mobile");
        rights(api, "employehouse", "warehouse", "houseid", "housename,houseid", "housename", "address", "tel");
        rights(api, "employeprov", "provide", "provid", "provname,provid", "provname", "linkman", "mobile");
        userrole(api);
    }

    /** null when no other table uses the id in one of the fields (the rights rows of link go with it), else the refusal. */
    static String unused(Store s, String what, long id, String self, String link, String... fields) {
        for (String f : fields)
            if (s.used(f, id, self, link == null ? self : link))
                return "该" + what + "已被使用，不允许删除！";
        if (link != null)
            s.table(link).deleteWhere(fields[0], id);
        return null;
    }

    /** The customer-type tree: fullname (the names from the root joined by "_") and lastnode (no children) are derived. */
    static void custtype(Api api) throws Exception {
        final Crud ct = Crud.crud(api, "custtype", "ctypeid").search("ctypename", "fullname").eq("pctypeid").like("ctypename")
                .defaults("pctypeid", 0).getObject()
                .derive((s, r) -> {
                    Store.Table t = s.table("custtype");
                    String full = r.optString("ctypename");
                    JSONObject p = t.get(r.optLong("pctypeid"));
                    for (int depth = 0; p != null && depth < 50; depth++) {
                        full = p.optString("ctypename") + "_" + full;
                        p = t.get(p.optLong("pctypeid"));
                    }
                    r.put("fullname", full).put("lastnode", t.where("pctypeid", r.getLong("ctypeid")).isEmpty() ? 1 : 0);
                })
                .check("add", (c, r) -> {
                    long parent = r.optLong("pctypeid", 0);
                    if (parent > 0 && c.store.table("custtype").get(parent) == null)
                        return "上级类型不存在！";
                    return sibling(c.store, parent, r.optString("ctypename"), -1);
                })
                .check("update", (c, r) -> {
                    long id = r.getLong("ctypeid");
                    return r.has("ctypename") ? sibling(c.store, c.store.table("custtype").get(id).optLong("pctypeid"), r.optString("ctypename"), id) : null;
                })
                .check("delete", (c, r) -> !c.store.table("custtype").where("pctypeid", r.getLong("ctypeid")).isEmpty()
                        ? "该类型还有下级类型，不允许删除！" : unused(c.store, "客户类型", r.getLong("ctypeid"), "custtype", null, "ctypeid"));
        // A name searched for is looked up in the whole tree, else one level is listed.
        api.on("custtype/list", c -> {
            JSONObject q = Store.copy(c.data);
            if (!q.optString("findbox", "").trim().isEmpty() || !q.optString("ctypename", "").trim().isEmpty())
                q.remove("pctypeid");
            else
                q.put("pctypeid", q.optLong("pctypeid", 0));
            return Api.ok(Store.page(ct.select(c.store, q), q));
        });
    }

    static String sibling(Store s, long parent, String name, long id) {
        for (JSONObject r : s.table("custtype").where("pctypeid", parent))
            if (r.optLong("ctypeid") != id && r.optString("ctypename").trim().equalsIgnoreCase(name.trim()))
                return "同级已有该类型名称！";
        return null;
    }

    static boolean isAdmin(JSONObject employe) {
        return employe != null && employe.optString("epno").equalsIgnoreCase("ADMIN");
    }

    /** Staff; the password never leaves the server. New staff get the password 123456. */
    static void employe(Api api) throws Exception {
        Crud.crud(api, "employe", "epid").search("epname", "epno", "mobile").eq("houseid", "levelid")
                .like("epname", "epno", "mobile").getObject()
                .lookup("houseid", "warehouse", "housename").lookup("levelid", "userrole", "levelname")
                .derive((s, r) -> r.remove("password"))
                .defaults("epno", "", "passkey", 1, "imagename", "", "workdate", Store.now(), "birthday", "",
                        "password", Seed.hash("123456"))
                .check("add", (c, r) -> {
                    if (!r.has("houseid"))
                        r.put("houseid", c.user.optLong("houseid"));
                    return employeRules(c, r, null);
                })
                .check("update", (c, r) -> employeRules(c, r, c.store.table("employe").get(r.getLong("epid"))))
                .check("delete", (c, r) -> {
                    if (isAdmin(r))
                        return "系统管理员不允许删除！";
                    if (r.getLong("epid") == c.userid())
                        return "不能删除当前登录的职员！";
                    for (String link : RIGHTS)
                        c.store.table(link).deleteWhere("epid", r.getLong("epid"));
                    return null;
                });
    }

    /**
     * data: the keys sent (add: the new row); old: the stored row on update. The login account is
     * unique when given; the admin keeps account ADMIN, role 0 and its right to log in; staff other
     * than the admin get no admin role (levelid 0, which the role picker's "clear" yields, means
     * none: -1); a password sent to update.do is the admin's reset to the default 123456.
     */
    static String employeRules(Api.Ctx c, JSONObject data, JSONObject old) throws Exception {
        long id = old == null ? -1 : old.getLong("epid");
        String epno = data.optString("epno", "").trim();
        if (!epno.isEmpty())
            for (JSONObject e : c.store.table("employe").rows)
                if (e.getLong("epid") != id && e.optString("epno").trim().equalsIgnoreCase(epno))
                    return "登录账号已存在！";
        if (isAdmin(old)) {
            if ((data.has("epno") && !epno.equalsIgnoreCase("ADMIN")) || (data.has("levelid") && data.optLong("levelid", -1) != 0)
                    || data.optInt("noused", 0) != 0 || data.optInt("passkey", 1) != 1)
                return "系统管理员的登录账号、角色和登录权限不允许修改！";
        } else if (old == null || data.has("levelid")) {
            if (data.optLong("levelid", -1) <= 0)
                data.put("levelid", -1);
            else if (c.store.table("userrole").get(data.getLong("levelid")) == null)
                return "角色不存在！";
        }
        if (data.has("houseid") && c.store.table("warehouse").get(data.optLong("houseid", -1)) == null)
            return "店铺不存在！";
        if (old != null && data.has("password")) {
            if (c.user.optLong("levelid", -1) != 0)
                return "只有系统管理员才能恢复默认密码！";
            data.put("password", Seed.hash("123456"));
        }
        return null;
    }

    /** list: every row of table with selbj 1 when the employee (and the kind fs) has the right; write/writeall set it. */
    static void rights(Api api, final String link, final String table, final String key, final String order, final String... search) {
        api.on(link + "/list", c -> {
            JSONObject q = Store.copy(c.data).put("orderlist", order);
            q.remove("noused");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : c.store.table(table).rows)
                rows.add(Store.copy(r).put("selbj", granted(c, link, key, r.opt(key)) ? 1 : 0));
            return Api.ok(Store.page(Store.select(rows, q, search, new String[0], new String[0]), q));
        });
        api.on(link + "/write", c -> {
            if (c.store.table("employe").get(c.data.optLong("epid", -1)) == null)
                return Api.fail("职员不存在！");
            JSONObject r = c.store.table(table).get(c.data.optLong(key, -1));
            if (r == null)
                return Api.fail("记录不存在！");
            grant(c, link, key, r.get(key), c.data.optInt("value", 0) == 1);
            return Api.ok();
        });
        api.on(link + "/writeall", c -> {
            if (c.store.table("employe").get(c.data.optLong("epid", -1)) == null)
                return Api.fail("职员不存在！");
            for (JSONObject r : c.store.table(table).rows)
                grant(c, link, key, r.get(key), c.data.optInt("value", 0) == 1);
            return Api.ok();
        });
    }

    static Object[] linkOf(Api.Ctx c, String link, String key, Object id) {
        return link.equals("employehouse") ? new Object[]{"epid", c.data.optLong("epid"), key, id, "fs", c.data.optInt("fs", 0)}
                : new Object[]{"epid", c.data.optLong("epid"), key, id};
    }

    static boolean granted(Api.Ctx c, String link, String key, Object id) {
        return !c.store.table(link).where(linkOf(c, link, key, id)).isEmpty();
    }

    static void grant(Api.Ctx c, String link, String key, Object id, boolean on) throws Exception {
        Object[] pairs = linkOf(c, link, key, id);
        if (!on)
            c.store.table(link).deleteWhere(pairs);
        else if (!granted(c, link, key, id)) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2)
                row.put((String) pairs[i], pairs[i + 1]);
            c.store.table(link).add(row);
        }
    }

    /** Roles: ids up to 100 are the system's (0 = admin, all programs), the company's own from 101 with glevelid 1..9. */
    static void userrole(Api api) throws Exception {
        final Crud role = Crud.crud(api, "userrole", "levelid", 101).search("levelname").eq("glevelid").like("levelname")
                .unique("levelname", "角色名称已存在！").defaults("glevelid", 1, "xxstr", "0000000000")
                .derive((s, r) -> {
                    int g = r.optInt("glevelid", 0);
                    r.put("glevelname", g >= 0 && g < GLEVELNAME.length ? GLEVELNAME[g] : "");
                })
                .check("add", (c, r) -> group(r))
                .check("update", (c, r) -> r.getLong("levelid") <= 100 ? "系统角色不允许修改！" : group(r))
                .check("delete", (c, r) -> {
                    long id = r.getLong("levelid");
                    if (id <= 100)
                        return "系统角色不允许删除！";
                    if (c.store.used("levelid", id, "userrole", "roleprog"))
                        return "该角色已有职员使用，不允许删除！";
                    c.store.table("roleprog").deleteWhere("levelid", id);
                    return null;
                });
        // glevelid 10 (or none) = every group; hideadmin 1 leaves out the admin role.
        api.on("userrole/list", c -> {
            JSONObject q = Store.copy(c.data);
            if (q.optInt("glevelid", 10) < 0 || q.optInt("glevelid", 10) >= GLEVELNAME.length)
                q.remove("glevelid");
            List<JSONObject> rows = role.select(c.store, q);
            if (q.optInt("hideadmin", 0) == 1)
                rows.removeIf(r -> r.optLong("levelid") == 0);
            return Api.ok(Store.page(rows, q));
        });
        api.on("sysprogsys/listprog", PeopleFamily::listprog);
        api.on("sysprogsys/write", PeopleFamily::writeprog);
    }

    static String group(JSONObject r) {
        return r.has("glevelid") && (r.optInt("glevelid", 0) < 1 || r.optInt("glevelid", 0) >= GLEVELNAME.length) ? "请选择角色分组！" : null;
    }

    /** Every program by group (in menu order), selbj 1 when the role has it: the admin role has all. */
    static JSONObject listprog(Api.Ctx c) throws Exception {
        long levelid = c.data.optLong("levelid", -1);
        if (c.store.table("userrole").get(levelid) == null)
            return Api.fail("角色不存在！");
        List<JSONObject> progs = Store.select(Store.SYS.table("sysprog").rows, new JSONObject().put("orderlist", "sortid"),
                new String[0], new String[0], new String[0]);
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject p : progs) {
            if (!groups.containsKey(p.getString("sysname")))
                groups.put(p.getString("sysname"), new JSONArray());
            boolean on = levelid == 0 || !c.store.table("roleprog").where("levelid", levelid, "progid", p.getInt("progid")).isEmpty();
            groups.get(p.getString("sysname")).put(new JSONObject().put("progid", p.getInt("progid"))
                    .put("progname", p.getString("progname")).put("progno", p.getString("progno")).put("selbj", on ? 1 : 0));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet())
            list.put(new JSONObject().put("sysname", g.getKey()).put("proglist", g.getValue()));
        return Api.ok(new JSONObject().put("list", list));
    }

    /** Replaces the role's programs (roleprog rows) with the progids sent. */
    static JSONObject writeprog(Api.Ctx c) throws Exception {
        long levelid = c.data.optLong("levelid", -1);
        if (c.store.table("userrole").get(levelid) == null)
            return Api.fail("角色不存在！");
        if (levelid <= 100)
            return Api.fail("系统角色的权限不允许修改！");
        List<Integer> ids = new ArrayList<>();
        for (String p : c.data.optString("progids", "").split(",")) {
            JSONObject prog = p.trim().isEmpty() ? null : Store.SYS.table("sysprog").find("progid", p.trim());
            if (prog != null && !ids.contains(prog.getInt("progid")))
                ids.add(prog.getInt("progid"));
        }
        if (ids.isEmpty())
            return Api.fail("功能项不能全为空！");
        Store.Table t = c.store.table("roleprog");
        t.deleteWhere("levelid", levelid);
        for (int id : ids)
            t.add(new JSONObject().put("levelid", levelid).put("progid", id));
        return Api.ok();
    }
}
