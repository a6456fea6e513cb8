/*
 * Each handler reads its fields from c.data, runs its checks in a fixed order and returns Api.fail
 * with the message of the first one that fails, so no row is written unless every check passes. On
 * success it changes the stored JSON rows in place and returns Api.ok. The account row is found in
 * Store.SYS by the signer's accid, while employe and notice rows come from that account's own
 * store. The pre-login routes find the account by mobile, or by accid when one is sent; regsms and
 * regsms1 send a code that newaccreg, RetSetAdminPwd and changemobile later pass to Sms.check. In
 * update, a short uqxcs is padded with '0' to 30 characters before its pattern is checked.
 */
package com.evmedex.standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's backend: the company account screens. Registration with an SMS code
 * (super/regsms, accreg/newaccreg), admin password reset (super/regsms1, super/RetSetAdminPwd),
 * company info and quick settings (accreg/get, getx, update, changemobile), own password change
 * (employe/changepwd) and the message centre (sysnotice/listgg, write; readbj per user in
 * sysnoticeread). Every new account gets a welcome notice. The account row lives in Store.SYS
 * "accreg"; the login reads its uqxcs/accpublic/lockdate from there.
 */
public class AccountFamily {
    static final String MOBILE = "^1[3-9]\\d{9}$", ACCNAME = "^[A-Za-z0-9_]{6,12}$";
    static final String[] INFO = {"company", "address", "linkman", "tel", "lockdate"};
    static final String[] SETTINGS = {"uqxcs", "noused", "colorid", "colorname", "sizegrpid", "sizegrpname"};

    public static void register(final Api api) {
        api.open("super/regsms", c -> {
            String mobile = c.data.optString("mobile", "").trim();
            if (!mobile.matches(MOBILE))
                return Api.fail("不是一个有效的移动电话号码！");
            Sms.send(mobile);
            return Api.ok();
        });
        api.open("accreg/newaccreg", c -> newaccreg(api, c));
        api.open("super/regsms1", AccountFamily::regsms1);
        api.open("super/RetSetAdminPwd", AccountFamily::resetAdminPwd);
        api.on("accreg/get", c -> Api.ok(new JSONObject().put("list", Store.copy(account(c)))));
        api.on("accreg/getx", AccountFamily::getx);
        api.on("accreg/update", AccountFamily::update);
        api.on("accreg/changemobile", AccountFamily::changemobile);
        api.on("employe/changepwd", AccountFamily::changepwd);
        api.on("sysnotice/listgg", AccountFamily::listgg);
        api.on("sysnotice/write", AccountFamily::write);
        api.seed((s, acc) -> s.table("sysnotice").add(new JSONObject().put("epid", 0).put("notedate", Store.now())
                .put("topical", "欢迎使用").put("lytag", 1).put("operant", "系统")
                .put("content", "欢迎使用服装进销存！企业账号 " + acc.getString("accname")
                        + " 已开通，系统管理员 ADMIN 的初始密码是 123456，登录后请立即更改。")));
    }

    static JSONObject account(Api.Ctx c) {
        return Store.SYS.table("accreg").get(c.accid);
    }

    static JSONObject byMobile(String mobile) {
        return Store.SYS.table("accreg").find("mobile", mobile);
    }

    static JSONObject newaccreg(Api api, Api.Ctx c) throws Exception {
        String accname = c.data.optString("accname", "").trim(), company = c.data.optString("company", "").trim();
        String mobile = c.data.optString("mobile", "").trim();
        if (!accname.matches(ACCNAME))
            return Api.fail("企业账号须为6-12位字母、数字或下划线！");
        if (company.isEmpty())
            return Api.fail("请输入企业名称！");
        if (!mobile.matches(MOBILE))
            return Api.fail("不是一个有效的移动电话号码！");
        if (!Sms.check(mobile, c.data.optString("smspwd", "")))
            return Api.fail("校验码错误！");
        for (JSONObject a : Store.SYS.table("accreg").rows)
            if (a.optString("accname").equalsIgnoreCase(accname))
                return Api.fail("企业账号已存在，请重新输入！");
        if (byMobile(mobile) != null)
            return Api.fail("该手机号码已注册企业账号！");
        return Api.ok(new JSONObject().put("accid", Seed.account(api, accname, company, mobile)));
    }

    static JSONObject regsms1(Api.Ctx c) throws Exception {
        String mobile = c.data.optString("mobile", "").trim();
        JSONObject acc = byMobile(mobile);
        if (acc == null)
            return Api.fail("该手机号码未注册企业账号！");
        Sms.send(mobile);
        return Api.ok(new JSONObject().put("accid", acc.getLong("accid")).put("accname", acc.getString("accname")));
    }

    static JSONObject resetAdminPwd(Api.Ctx c) throws Exception {
        String mobile = c.data.optString("mobile", "").trim(), password = c.data.optString("password", "");
        if (!Sms.check(mobile, c.data.optString("smspwd", "")))
            return Api.fail("校验码错误！");
        JSONObject acc = c.data.has("accid") ? Store.SYS.table("accreg").get(c.data.optLong("accid", -1)) : byMobile(mobile);
        if (acc == null || !acc.optString("mobile").equals(mobile))
            return Api.fail("手机号码与企业账号不符！");
        if (password.isEmpty())
            return Api.fail("请输入新密码！");
        JSONObject admin = null;
        for (JSONObject e : Store.of(acc.getLong("accid")).table("employe").rows)
            if (e.optString("epno").equalsIgnoreCase("ADMIN"))
                admin = e;
        if (admin == null)
            return Api.fail("系统管理员不存在！");
        admin.put("password", password);
        return Api.ok();
    }

    static JSONObject getx(Api.Ctx c) throws Exception {
        JSONObject acc = account(c);
        JSONObject color = acc.optLong("colorid") > 0 ? c.store.table("colorcode").find("colorid", acc.optLong("colorid")) : null;
        JSONObject grp = acc.optLong("sizegrpid") > 0 ? c.store.table("sizegroup").find("sizegrpid", acc.optLong("sizegrpid")) : null;
        return Api.ok(new JSONObject().put("list", new JSONObject().put("accid", c.accid)
                .put("noused", acc.optInt("noused")).put("uqxcs", acc.optString("uqxcs"))
                .put("colorid", acc.optLong("colorid")).put("sizegrpid", acc.optLong("sizegrpid"))
                .put("colorname", color == null ? acc.optString("colorname") : color.optString("colorname"))
                .put("sizegrpname", grp == null ? acc.optString("sizegrpname") : grp.optString("sizegrpname"))));
    }

    /** Company info or quick settings: only the keys sent, only by a system administrator. */
    static JSONObject update(Api.Ctx c) throws Exception {
        if (c.user.optLong("levelid") != 0)
            return Api.fail("只有系统管理员才能修改企业参数！");
        JSONObject d = c.data, acc = account(c);
        if (d.has("company") && d.optString("company").trim().isEmpty())
            return Api.fail("请输入企业名称！");
        if (d.has("lockdate") && ShellFamily.date(d.optString("lockdate")) == null)
            return Api.fail("锁定日期格式不正确！");
        if (d.has("uqxcs")) {
            String q = (d.optString("uqxcs") + "000000000000000000000000000000").substring(0, 30);
            if (!q.matches("[0-9]{10}[0-2]{2}.{2}[01].*"))
                return Api.fail("参数设置不正确！");
            d.put("uqxcs", q);
        }
        for (String k : INFO)
            if (d.has(k))
                acc.put(k, d.optString(k).trim());
        for (String k : SETTINGS)
            if (d.has(k))
                acc.put(k, k.endsWith("id") || k.equals("noused") ? (Object) d.optLong(k) : d.optString(k));
        return Api.ok();
    }

    static JSONObject changemobile(Api.Ctx c) throws Exception {
        String mobile = c.data.optString("mobile", "").trim();
        if (c.user.optLong("levelid") != 0)
            return Api.fail("只有系统管理员才能更换手机号码！");
        if (!mobile.matches(MOBILE))
            return Api.fail("不是一个有效的移动电话号码！");
        if (!Sms.check(mobile, c.data.optString("smspwd", "")))
            return Api.fail("校验码错误！");
        JSONObject other = byMobile(mobile);
        if (other != null && other.getLong("accid") != c.accid)
            return Api.fail("该手机号码已注册其他企业账号！");
        account(c).put("mobile", mobile);
        return Api.ok().put("msg", "手机号码更换成功！");
    }

    static JSONObject changepwd(Api.Ctx c) throws Exception {
        if (c.data.optLong("epid", c.userid()) != c.userid())
            return Api.fail("只能更改本人的密码！");
        String password = c.data.optString("password", "");
        if (!c.user.optString("password").equalsIgnoreCase(c.data.optString("oldpassword", "")))
            return Api.fail("原密码错误！");
        if (password.isEmpty())
            return Api.fail("请输入新密码！");
        if (password.equalsIgnoreCase(Seed.hash("123456")))
            return Api.fail("密码不允许为123456！");
        c.user.put("password", password.toUpperCase());
        return Api.ok();
    }

    /** The notices addressed to the user (epid 0 = everyone), newest first, with readbj per user. */
    static JSONObject listgg(Api.Ctx c) throws Exception {
        String topical = c.data.optString("topical", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : c.store.table("sysnotice").rows) {
            long to = g.optLong("epid", 0);
            if (to != 0 && to != c.userid() || !g.optString("topical").toLowerCase().contains(topical))
                continue;
            rows.add(Store.copy(g).put("readbj", read(c, g.getLong("ggid")) ? 1 : 0));
        }
        Collections.reverse(rows);
        return Api.ok(Store.page(rows, c.data));
    }

    static boolean read(Api.Ctx c, long ggid) {
        return !c.store.table("sysnoticeread").where("ggid", ggid, "epid", c.userid()).isEmpty();
    }

    static JSONObject write(Api.Ctx c) throws Exception {
        JSONObject g = c.store.table("sysnotice").get(c.data.optLong("ggid", -1));
        if (g == null || g.optLong("epid", 0) != 0 && g.optLong("epid") != c.userid())
            return Api.fail("公告不存在！");
        c.store.table("sysnoticeread").deleteWhere("ggid", g.getLong("ggid"), "epid", c.userid());
        if (c.data.optInt("value", 1) == 1)
            c.store.table("sysnoticeread").add(new JSONObject().put("ggid", g.getLong("ggid")).put("epid", c.userid())
                    .put("readdate", Store.now()));
        return Api.ok();
    }
}
