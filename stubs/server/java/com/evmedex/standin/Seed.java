package com.evmedex.standin;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for the app's backend: the only fixed data. The program catalogue (sysprog, shared by
 * all accounts) and one company account "demo" with its shop, the system-admin role and user
 * ADMIN / 123456. account() is also what a registration creates; it runs every family's seeder.
 */
public class Seed {
    /** sysname, progname, progno (the screen's class prefix), progid; sortid = the order here. */
    static final Object[][] PROGRAMS = {
            {"采购管理", "采购入库", "Cgrk", 3001},
            {"采购管理", "采购退货", "Cgth", 3002},
            {"采购管理", "采购付款", "Cgfkzr", 3010},
            {"采购管理", "采购费用", "Cgfygl", 3011},
            {"采购管理", "期初应付款", "Firstpaycurr", 3012},
            {"采购管理", "供应商对账", "Cgdzfx", 3013},
            {"销售管理", "零售开票", "Lskp", 4001},
            {"销售管理", "销售出库", "Xsck", 4002},
            {"销售管理", "销售退货", "Xsth", 4003},
            {"销售管理", "销售收款", "Xsskzr", 4010},
            {"销售管理", "销售费用", "Xsfygl", 4011},
            {"销售管理", "期初应收款", "Firstincomecurr", 4012},
            {"销售管理", "客户对账", "Xsdzfx", 4013},
            {"库存管理", "调拨出库", "Dbck", 5001},
            {"库存管理", "调拨入库", "Dbrk", 5002},
            {"库存管理", "库存盘点", "Kcpdgl", 5004},
            {"库存管理", "临时盘点", "Temppdgl", 5005},
            {"库存管理", "期初库存", "Firsthouse", 1100},
            {"库存管理", "查询库存资源", "Cxkczy", 5010},
            {"库存管理", "查询库存明细", "Cxkcmx", 5011},
            {"库存管理", "库存分布", "Housewhere", 5012},
            {"财务管理", "店铺收支", "Housefygl", 6001},
            {"财务管理", "交班管理", "Jbgl", 6002},
            {"财务管理", "现金日记账", "Xjrjz", 6003},
            {"财务管理", "记账汇总查询", "Cxjzhz", 6004},
            {"财务管理", "记账明细查询", "Cxjzmx", 6005},
            {"统计分析", "销售利润分析", "Xslrfx", 7001},
            {"统计分析", "销售业绩统计", "Xsyjtj", 7002},
            {"会员管理", "会员档案", "Defivipinfo", 8001},
            {"会员管理", "会员类别", "Defiviptype", 8002},
            {"基础资料", "商品档案", "Defiware", 9001},
            {"基础资料", "颜色", "Deficolor", 9002},
            {"基础资料", "尺码组", "Defisize", 9003},
            {"基础资料", "品牌", "Defibrand", 9004},
            {"基础资料", "店铺仓库", "Defihouse", 9005},
            {"基础资料", "供应商", "Defiprov", 9006},
            {"基础资料", "客户", "Deficust", 9007},
            {"基础资料", "部门", "Defidepa", 9008},
            {"基础资料", "职员", "Defiempl", 9009},
            {"基础资料", "结算方式", "Defipay", 9010},
            {"基础资料", "费用项目", "Deficharges", 9011},
            {"基础资料", "销售类型", "Defisale", 9012},
            {"系统管理", "角色管理", "Defiuserrole", 9101},
            {"系统管理", "消息中心", "Appnotice", 101},
    };

    static void load(Api api) throws Exception {
        Store.define("accreg", "accid", 1);
        Store.define("sysprog", "progid", 1);
        for (int i = 0; i < PROGRAMS.length; i++) {
            Object[] p = PROGRAMS[i];
            Store.SYS.table("sysprog").add(new JSONObject().put("sysname", p[0]).put("progname", p[1])
                    .put("progno", p[2]).put("progid", p[3]).put("sortid", i + 1));
        }
        account(api, "demo", "演示服装公司", "13800000000");
    }

    /** Creates a company account with its shop, admin role and user ADMIN / 123456; returns the accid. */
    public static long account(Api api, String accname, String company, String mobile) throws Exception {
        Calendar valid = Calendar.getInstance();
        valid.add(Calendar.YEAR, 1);
        JSONObject acc = Store.SYS.table("accreg").add(new JSONObject().put("accname", accname)
                .put("company", company).put("mobile", mobile).put("linkman", "").put("tel", "").put("address", "")
                .put("usernum", 10).put("regdate", Store.now()).put("begindate", Store.today())
                .put("validdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(valid.getTime()))
                .put("calcdate", Store.today()).put("lockdate", "2000-01-01")
                .put("uqxcs", "000000000002000000000000000000").put("accpublic", "0000000000").put("noused", 0)
                .put("colorid", 0).put("colorname", "").put("sizegrpid", 0).put("sizegrpname", ""));
        Store s = Store.of(acc.getLong("accid"));
        s.table("warehouse").add(new JSONObject().put("houseid", 1).put("housename", "总店").put("tel", "")
                .put("address", "").put("remark", "").put("rent", "").put("aream2", "").put("pricetype", 0)
                .put("pricetype1", 0).put("noused", 0));
        s.table("userrole").add(new JSONObject().put("levelid", 0).put("levelname", "系统管理员")
                .put("glevelid", 0).put("xxstr", "0301000000").put("noused", 0));
        s.table("employe").add(new JSONObject().put("epid", 1).put("epno", "ADMIN").put("epname", "管理员")
                .put("password", hash("123456")).put("passkey", 1).put("levelid", 0).put("houseid", 1)
                .put("mobile", mobile).put("tel", "").put("idno", "").put("sex", "").put("birthday", "")
                .put("address", "").put("postcode", "").put("duty", "").put("remark", "")
                .put("workdate", Store.now()).put("imagename", "").put("noused", 0));
        for (Api.Seeder seeder : api.seeders)
            seeder.seed(s, acc);
        return acc.getLong("accid");
    }

    /** The password hash as the app sends it: MD5("pwd" + password + "@2015"), upper-case hex. */
    public static String hash(String password) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(("pwd" + password + "@2015").getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }
}
