package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.DbrkNoteActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.XsckNoteActivity;
import com.evmedex.evydress.help.XsthNoteActivity;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.standin.Api;
import com.evmedex.standin.DocumentFamily;
import com.evmedex.standin.StocktakeFamily;
import com.evmedex.standin.Store;
import com.evmedex.standin.TransferFamily;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static com.evmedex.evydress.prog.TransferTest.Goods;
import static com.evmedex.evydress.prog.TransferTest.goods;
import static com.evmedex.evydress.prog.TransferTest.row;
import static com.evmedex.evydress.prog.TransferTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reports (stock, movements, statements, books, sales profit and performance) on documents
 * the test puts into the stand-in as its families store them (submitted, with their stock effect).
 */
public class ReportTest extends AppTest {
    /**
     * Ten o'clock the day before the run, so notes dated with it fall before today and count
     * toward opening balances rather than today's movements.
     */
    static final String YESTERDAY = LocalDate.now().minusDays(1) + " 10:00:00";

    /** The goods of TransferTest without its second shop and clerk (for reports of one shop). */
    static Goods wares() throws Exception {
        // goods() also creates the second shop and the clerk; dropping both here makes the
        // whole-account totals and statements below cover one shop only.
        Goods g = goods();
        synchronized (Store.class) {
            Store.of(1).table("warehouse").delete(g.shop2);
            // The clerk row is found through its epno, the value the goods hold for it, and is
            // taken out of the employe rows list directly.
            Store.of(1).table("employe").rows.remove(Store.of(1).table("employe").find("epno", g.clerk));
        }
        return g;
    }

    /**
     * The call context that note() hands to the document family: account 1, its store, and the
     * employe row that get(1) returns as the acting user.
     */
    static Api.Ctx ctx() {
        Api.Ctx c = new Api.Ctx();
        c.accid = 1;
        c.store = Store.of(1);
        c.user = c.store.table("employe").get(1);
        return c;
    }

    /** A submitted note (date "" = now) with lines {wareid, colorid, sizeid, amount, price}. */
    static String note(DocumentFamily.Note n, int ntid, JSONObject head, String date, double[]... lines) throws Exception {
        // Create, cell adds, totals and commit all run under one lock, so a note is never seen
        // half built by the screens' queries.
        synchronized (Store.class) {
            Api.Ctx c = ctx();
            JSONObject h = n.create(c, ntid, head);
            for (double[] l : lines)
                n.addCell(c.store, h, (long) l[0], (long) l[1], (long) l[2], n.saleid ? 1 : 0, l[3], l[4], 1, l[4]);
            n.totals(c.store, h);
            // commit must return null for the test to go on; any other value fails here, so a note
            // that cannot be submitted stops the test at its source.
            assertNull(n.commit(c, h, 1, date));
            return h.getString("noteno");
        }
    }

    /** A submitted money note of a table (paycurr, paycost, firstpaycurr, incomecurr ...). */
    static void money(String table, String date, Object... fields) throws Exception {
        synchronized (Store.class) {
            // The note number joins the table's first two letters, upper-cased, with nanoTime so
            // that repeated money notes stay distinct; an empty date becomes Store.now().
            JSONObject n = new JSONObject().put("noteno", table.substring(0, 2).toUpperCase() + System.nanoTime()).put("houseid", 1)
                    .put("notedate", date.isEmpty() ? Store.now() : date).put("handno", "").put("remark", "").put("statetag", 1)
                    .put("operant", "管理员").put("checkman", "").put("payid", 1).put("handmanid", 1).put("cgid", 0);
            // The fields come in name/value pairs that overwrite the defaults above, as in
            // "payid", -1; an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < fields.length; i += 2)
                n.put((String) fields[i], fields[i + 1]);
            Store.of(1).table(table).add(n);
        }
    }

    static long party(String table, String field, String name) throws Exception {
        synchronized (Store.class) {
            // The new row's id is read as provid when the table is provide and as custid for every
            // other table.
            return Store.of(1).table(table).add(new JSONObject().put(field, name).put("noused", 0).put("discount", 1)
                    .put("pricetype", 0)).getLong(table.equals("provide") ? "provid" : "custid");
        }
    }

    /** Chooses a shop in the shop picker the caller opened, searching it by name first. */
    static void shop(Activity caller, String housename) {
        // Takes the intent the caller launched last, so the caller must have just opened the shop
        // picker; a null intent would fail the build.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        HouseHelpActivity help = Robolectric.buildActivity(HouseHelpActivity.class, intent).setup().get();
        settle();
        help.editFindbox.setText(housename);
        help.editFindbox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow(help.listView, R.id.text_housename, housename);
        // Passes the picker's result code and intent back to the caller, as a real return from the
        // picker would.
        shadowOf(caller).receiveResult(intent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    static String cell(ListView list, int i, int id) {
        // Each call inflates a fresh row view (null convertView), so it reads the adapter's
        // current data and not a recycled view.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** The texts of the cells of a row's scrolling part (dividers left out). */
    static String cells(ListView list, int i) {
        // Row views hold a scrolling part with dividers between the cells; only TextView children
        // are joined with "|", so with three cells the result looks like "3|0|3".
        ViewGroup h = list.getAdapter().getView(i, null, list).findViewById(R.id.hsl);
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < h.getChildCount(); j++)
            if (h.getChildAt(j) instanceof TextView)
                s.append(s.length() > 0 ? "|" : "").append(((TextView) h.getChildAt(j)).getText());
        return s.toString();
    }

    /** Searches once the screen's first query has come back. */
    static void find(BaseActivity a, String text) {
        // Waits for the footer's count text from the screen's first query; a search typed sooner
        // could be overtaken by that first load when it comes back.
        waitFor(() -> text(a, R.id.text_footer).contains("共"));
        EditText e = a.findViewById(R.id.edit_findbox);
        e.setText(text);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static void waitRows(Activity a, int n) {
        try {
            // Both checks must pass: the adapter's count less its footer views, and the count
            // shown in the footer text, which the screen updates when a query comes back.
            waitFor(() -> list(a).getCount() - list(a).getFooterViewsCount() == n && text(a, R.id.text_footer).contains("共" + n + "条"));
        } catch (AssertionError e) {
            // On timeout the error carries the row count, the footer and the latest toast, so a
            // failed wait shows what the screen held.
            throw new AssertionError(list(a).getCount() + " rows, footer " + text(a, R.id.text_footer)
                    + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stockResourcesShowStockByWareAndByColourAndSize() throws Exception {
        login();
        Goods g = wares();
        long cust = party("customer", "custname", "客户" + g.k);
        // Purchase 5 + 3 at 60 and sell 2 of the first line: 3 + 3 = 6 stay in stock, at cost 6 ×
        // 60 = 360.
        note(DocumentFamily.PURCHASE, 0, new JSONObject().put("provid", party("provide", "provname", "厂" + g.k)).put("houseid", 1), "",
                new double[]{g.a, g.red, g.s, 5, 60}, new double[]{g.a, g.black, g.m, 3, 60});
        note(DocumentFamily.SALES, 1, new JSONObject().put("custid", cust).put("houseid", 1), "", new double[]{g.a, g.red, g.s, 2, 100});

        CxkczyActivity r = runProg("查询库存资源", "Cxkczy|5010");
        find(r, g.wareA);
        waitRows(r, 1);
        // 720.00 is the retail value of the same 6 units, 120 a unit.
        assertEquals("6", cell(list(r), 0, R.id.text_amount));
        assertEquals("720.00", cell(list(r), 0, R.id.text_retailcurr));
        assertEquals("360.00", cell(list(r), 0, R.id.text_curr));
        assertEquals("6", text(r, R.id.text_sumamount));
        assertEquals("360.00", text(r, R.id.text_sumcurr));

        sleepClick();
        // Tapping the ware row opens the colour-by-size grid; its two data rows are the two
        // colours still in stock, each ending with its total.
        list(r).performItemClick(list(r).getAdapter().getView(0, null, list(r)), 0, 0);
        Cxkczy2Activity grid = next(r);
        waitFor(() -> grid.datasetList.size() == 2);
        assertTrue(text(grid, R.id.text_warename).contains(g.wareA));
        ListView lv = grid.findViewById(R.id.lv);
        assertEquals("3|0|3", cells(lv, 0));
        assertEquals("0|3|3", cells(lv, 1));
    }

    @Test
    public void stockDistributionShowsEveryShopHoldingTheWare() throws Exception {
        login();
        Goods g = goods();
        // Buy 5 into the first shop, then move 2 to the second shop with a transfer out and a
        // matching transfer in that cites the out note.
        note(DocumentFamily.PURCHASE, 0, new JSONObject().put("provid", party("provide", "provname", "厂" + g.k)).put("houseid", 1), "", new double[]{g.a, g.red, g.s, 5, 60});
        String out = note(TransferFamily.OUT, 0, new JSONObject().put("houseid", 1).put("tohouseid", g.shop2), "", new double[]{g.a, g.red, g.s, 2, 60});
        note(TransferFamily.IN, 0, new JSONObject().put("houseid", g.shop2).put("fromhouseid", 1).put("noteno1", out), "",
                new double[]{g.a, g.red, g.s, 2, 60});

        HousewhereActivity r = runProg("库存分布", "Housewhere|5012");
        find(r, g.wareA);
        waitRows(r, 1);
        assertEquals("总店|" + g.shop2name + "|小计", titles(r));
        // The first shop keeps 5 − 2 = 3, the second holds 2, and the last column sums them to 5.
        assertEquals("3|2|5", cells(list(r), 0));

        sleepClick();
        ViewGroup h = list(r).getAdapter().getView(0, null, list(r)).findViewById(R.id.hsl);
        // Child 2 of the row's scrolling part, with a divider between cells, is the second shop's
        // cell; the grid title check below confirms that shop was opened.
        h.getChildAt(2).performClick();
        Cxkczy2Activity grid = next(r);
        waitFor(() -> grid.datasetList.size() == 2);
        assertTrue(text(grid, R.id.text_warename).startsWith("【" + g.shop2name + "】"));
        assertEquals("2|0|2", cells((ListView) grid.findViewById(R.id.lv), 0));
    }

    /** The column titles of the distribution's header. */
    static String titles(HousewhereActivity r) {
        // The header uses the same scrolling layout as the rows and is read the same way as
        // cells(), keeping only TextView children.
        HScrollLayout h = ((ViewGroup) r.findViewById(R.id.rl_title)).findViewById(R.id.hsl);
        StringBuilder s = new StringBuilder();
        for (int j = 0; j < h.getChildCount(); j++)
            if (h.getChildAt(j) instanceof TextView)
                s.append(s.length() > 0 ? "|" : "").append(((TextView) h.getChildAt(j)).getText());
        return s.toString();
    }

    @Test
    public void stockMovementsListTheNotesWithTheRunningBalance() throws Exception {
        login();
        Goods g = goods();
        long cust = party("customer", "custname", "客户" + g.k);
        // Yesterday's purchase of 10 is an opening stock, not a listed row; today sale 4, transfer
        // 3 out and 3 into the second shop give the three rows.
        note(DocumentFamily.PURCHASE, 0, new JSONObject().put("provid", party("provide", "provname", "厂" + g.k)).put("houseid", 1), YESTERDAY, new double[]{g.b, g.red, g.m, 10, 40});
        note(DocumentFamily.SALES, 1, new JSONObject().put("custid", cust).put("houseid", 1), "", new double[]{g.b, g.red, g.m, 4, 70});
        String out = note(TransferFamily.OUT, 0, new JSONObject().put("houseid", 1).put("tohouseid", g.shop2), "", new double[]{g.b, g.red, g.m, 3, 40});
        String in = note(TransferFamily.IN, 0, new JSONObject().put("houseid", g.shop2).put("fromhouseid", 1).put("noteno1", out), "",
                new double[]{g.b, g.red, g.m, 3, 40});

        CxkcmxActivity r = runProg("查询库存明细", "Cxkcmx|5011");
        find(r, g.wareB);
        waitRows(r, 3);
        // In 3, out 4 + 3 = 7 worth 4 × 70 + 3 × 40 = 400, and balance 10 − 7 + 3 = 6.
        assertEquals("3", text(r, R.id.text_sumamount0));
        assertEquals("7", text(r, R.id.text_sumamount1));
        assertEquals("400.00", text(r, R.id.text_sumcurr1));
        assertEquals("6", text(r, R.id.text_sumamount2));
        int i = row(list(r), R.id.text_wlremark, "客户" + g.k);
        assertEquals("4", cell(list(r), i, R.id.text_amount1));

        // The row whose remark is the first shop's name is the transfer-in, and it opens the
        // transfer-in viewer at the note returned by note().
        tapRow(list(r), R.id.text_wlremark, "总店");
        DbrkNoteActivity viewer = next(r);
        waitFor(() -> text(viewer, R.id.text_fromhousename).equals("总店"));
        assertEquals(in, text(viewer, R.id.text_noteno));
        XsckActivity.instance = null;           // the sales list not opened since the app started
        tapRow(list(r), R.id.text_wlremark, "客户" + g.k);
        XsckNoteActivity sale = next(r);
        waitFor(() -> text(sale, R.id.text_custname).equals("客户" + g.k));

        sleepClick();
        r.buttonRight.performClick();
        Cxkcmx_filterActivity filter = next(r);
        ((EditText) filter.findViewById(R.id.edit_wareno)).setText("无此货号" + g.k);
        filter.buttonRight.performClick();
        waitRows(r, 0);
        assertEquals("0", text(r, R.id.text_sumamount1));
    }

    /** An opening stock and a transfer out of the same minute: the balance runs in the order they were submitted. */
    @Test
    public void stockMovementsOfOneMinuteRunInTheOrderSubmitted() throws Exception {
        login();
        Goods g = goods();
        // Both notes share one minute, so only their order of submission can decide which row
        // comes first.
        String minute = LocalDate.now() + " 00:00";
        note(StocktakeFamily.FIRST, 0, new JSONObject().put("houseid", 1), minute, new double[]{g.b, g.red, g.m, 10, 40});
        note(TransferFamily.OUT, 0, new JSONObject().put("houseid", 1).put("tohouseid", g.shop2), minute, new double[]{g.b, g.red, g.m, 6, 40});
        CxkcmxActivity r = runProg("查询库存明细", "Cxkcmx|5011");
        find(r, g.wareB);
        waitRows(r, 2);
        // The first row's balance is the opening 10; the transfer of 6 then brings it to 4.
        assertEquals("10", cell(list(r), 0, R.id.text_amount2));
        assertEquals("4", cell(list(r), 1, R.id.text_amount2));
    }

    @Test
    public void supplierStatementRunsFromTheOpeningBalance() throws Exception {
        login();
        Goods g = wares();
        String name = "供应商" + g.k;
        long prov = party("provide", "provname", name);
        // Opening payable 100 plus yesterday's purchase 5 × 50 = 250 gives the opening balance of
        // 350 that the statement shows.
        money("firstpaycurr", YESTERDAY, "provid", prov, "curr", 100);
        note(DocumentFamily.PURCHASE, 0, new JSONObject().put("provid", prov).put("houseid", 1), YESTERDAY, new double[]{g.a, g.red, g.s, 5, 50});
        note(DocumentFamily.PURCHASE, 1, new JSONObject().put("provid", prov).put("houseid", 1), "", new double[]{g.a, g.red, g.s, 1, 50});
        money("paycost", "", "provid", prov, "curr", 10);
        money("paycurr", "", "provid", prov, "curr", 80);
        // A payment of 20 with payid -1 counts toward the 100 paid (80 + 20) and also shows on its
        // own under currzk.
        money("paycurr", "", "provid", prov, "curr", 20, "payid", -1);

        CgdzfxActivity r = runProg("供应商对账", "Cgdzfx|3013");
        find(r, name);
        waitRows(r, 1);
        assertEquals("350.00", cell(list(r), 0, R.id.text_curr0));
        assertEquals("50.00", cell(list(r), 0, R.id.text_currct));
        assertEquals("10.00", cell(list(r), 0, R.id.text_currfy));
        // Today's net is −40: the 50 of the ntid 1 purchase is taken off and the 10 paycost added,
        // so closing = 350 − 40 − 100 = 210.
        assertEquals("-40.00", cell(list(r), 0, R.id.text_curr1));
        assertEquals("100.00", cell(list(r), 0, R.id.text_curr2));
        assertEquals("20.00", cell(list(r), 0, R.id.text_currzk));
        assertEquals("210.00", cell(list(r), 0, R.id.text_curr3));
        assertEquals("210.00", text(r, R.id.text_sumcurr3));

        tapRow(list(r), R.id.text_provname, name);
        Cgdzfx_mxActivity mx = next(r);
        // The five detail rows are the opening balance, the purchase, the cost and the two
        // payments; the last row's balance equals the summary's closing 210.
        waitRows(mx, 5);
        assertEquals("期初余额", cell(list(mx), 0, R.id.text_remark0));
        assertEquals("350.00", cell(list(mx), 0, R.id.text_curr3));
        assertEquals("210.00", cell(list(mx), 4, R.id.text_curr3));
    }

    @Test
    public void customerStatementAddsSalesAndCostsLessReceipts() throws Exception {
        login();
        Goods g = wares();
        String name = "客户" + g.k;
        long cust = party("customer", "custname", name);
        // Sales of 2 × 90 = 180 and a return of 1 × 90; with the cost of 5, the net is 180 − 90 +
        // 5 = 95, and the receipt of 100 leaves −5.
        note(DocumentFamily.SALES, 1, new JSONObject().put("custid", cust).put("houseid", 1), "", new double[]{g.a, g.red, g.s, 2, 90});
        String back = note(DocumentFamily.SALES, 2, new JSONObject().put("custid", cust).put("houseid", 1), "", new double[]{g.a, g.red, g.s, 1, 90});
        money("incomecost", "", "custid", cust, "curr", 5);
        money("incomecurr", "", "custid", cust, "curr", 100);

        XsdzfxActivity r = runProg("客户对账", "Xsdzfx|4013");
        find(r, name);
        waitRows(r, 1);
        assertEquals("180.00", cell(list(r), 0, R.id.text_currxs));
        assertEquals("90.00", cell(list(r), 0, R.id.text_currxt));
        assertEquals("95.00", cell(list(r), 0, R.id.text_curr1));
        assertEquals("-5.00", cell(list(r), 0, R.id.text_curr3));

        tapRow(list(r), R.id.text_custname, name);
        Xsdzfx_mxActivity mx = next(r);
        // Four detail rows (sale, return, cost, receipt); the running balance ends at the same −5,
        // and the quantity totals are 2 sold and 1 back.
        waitRows(mx, 4);
        assertEquals("-5.00", cell(list(mx), 3, R.id.text_curr3));
        assertEquals("2", text(mx, R.id.text_totalamtxs));
        assertEquals("1", text(mx, R.id.text_totalamtxt));
        // Cleared before the tap, as the stock movements test does for XsckActivity, so the return
        // viewer is reached the same way.
        XsthActivity.instance = null;
        tapRow(list(mx), R.id.text_noteno, back);
        XsthNoteActivity viewer = next(mx);
        waitFor(() -> text(viewer, R.id.text_custname).equals(name));

        // The search goes back to the summary screen, still live under the detail; a name that
        // matches nothing must leave no rows.
        find(r, "无此客户" + g.k);
        waitRows(r, 0);
        // An empty sum and 0.00 both become empty here, so either display passes.
        assertEquals("", text(r, R.id.text_sumcurr3).replace("0.00", ""));
    }

    /** A book of its own with an income and an expense item and three entries; the books' prefs name it. */
    static String[] book(String k) throws Exception {
        synchronized (Store.class) {
            Store s = Store.of(1);
            // A new book with zero opening balance; its subjects are a top-level category (psubid
            // 0) and two children of it, lx 1 and lx 2.
            long book = s.table("accbook").add(new JSONObject().put("bookname", "账本" + k).put("createdate", "2020-01-01")
                    .put("firstcurr", 0).put("statetag", 1).put("remark", "")).getLong("bookid");
            long cat = s.table("booksubject").add(new JSONObject().put("psubid", 0).put("subname", "类" + k).put("fs", 0).put("lx", 0)
                    .put("ordid", 1).put("noused", 0)).getLong("subid");
            long in = s.table("booksubject").add(new JSONObject().put("psubid", cat).put("subname", "收" + k).put("fs", 1).put("lx", 1)
                    .put("ordid", 1).put("noused", 0)).getLong("subid");
            long out = s.table("booksubject").add(new JSONObject().put("psubid", cat).put("subname", "支" + k).put("fs", 1).put("lx", 2)
                    .put("ordid", 2).put("noused", 0)).getLong("subid");
            // Entries as {subject, in, out, remark}: 500 in, then 120 and 30 out, so in 500, out
            // 150, balance 350.
            Object[][] es = {{in, 500, 0, "货款" + k}, {out, 0, 120, "房租" + k}, {out, 0, 30, "水电" + k}};
            for (Object[] e : es)
                s.table("bookdetail").add(new JSONObject().put("bookid", book).put("notedate", Store.now()).put("subid", e[0])
                        .put("incurr", e[1]).put("outcurr", e[2]).put("remark", e[3]).put("ywnoteno", "").put("lastop", "管理员")
                        .put("checkman", "").put("noused", 0));
            // Both book screens read the book id and name from these prefs, so they open on this
            // book and not on the others in the store.
            for (String p : new String[]{"cxjzhz", "cxjzmx"})
                RuntimeEnvironment.getApplication().getSharedPreferences(p, Context.MODE_PRIVATE).edit()
                        .putString("bookids", String.valueOf(book)).putString("booknames", "账本" + k).commit();
            // Subject labels as the screens show them, the category name and the child name joined
            // with "_".
            return new String[]{"类" + k + "_收" + k, "类" + k + "_支" + k};
        }
    }

    @Test
    public void bookSummaryGroupsTheEntriesBySubject() throws Exception {
        login();
        // A five-digit suffix from nanoTime keeps this run's book, subjects and remarks apart from
        // earlier data in the shared store.
        String k = String.format("%05d", System.nanoTime() % 100000);
        String[] subjects = book(k);
        CxjzhzActivity r = runProg("记账汇总查询", "Cxjzhz|6004");
        waitRows(r, 2);
        assertEquals("500.00", text(r, R.id.text_sumincurr));
        assertEquals("150.00", text(r, R.id.text_sumoutcurr));
        assertEquals("350.00", text(r, R.id.text_sumbalcurr));
        // The expense subject holds both out entries, 120 + 30 = 150; its detail lists those two.
        int i = row(list(r), R.id.text_subname, subjects[1]);
        assertEquals("150.00", cell(list(r), i, R.id.text_outcurr));

        tapRow(list(r), R.id.text_subname, subjects[1]);
        Cxjzhz_mxActivity mx = next(r);
        waitRows(mx, 2);
        assertEquals("150.00", text(mx, R.id.text_sumoutcurr));
        assertTrue(row(list(mx), R.id.text_remark, "房租" + k) >= 0);
    }

    @Test
    public void bookDetailFindsEntriesByRemark() throws Exception {
        login();
        String k = String.format("%05d", System.nanoTime() % 100000);
        String[] subjects = book(k);
        CxjzmxActivity r = runProg("记账明细查询", "Cxjzmx|6005");
        waitRows(r, 3);
        // The search matches the one entry whose remark is the rent remark, so only its 120 out
        // and no income stay in the sums.
        find(r, "房租" + k);
        waitRows(r, 1);
        assertEquals(subjects[1], cell(list(r), 0, R.id.text_subname));
        assertEquals("120.00", text(r, R.id.text_sumoutcurr));
        assertEquals("0.00", text(r, R.id.text_sumincurr));
    }

    /** Sales in shop 2: A 2 x 100 and B 1 x 70 out, A 1 x 100 back. */
    static void sales(Goods g, long saleman) throws Exception {
        long cust = party("customer", "custname", "客户" + g.k);
        JSONObject head = new JSONObject().put("custid", cust).put("houseid", g.shop2).put("salemanid", saleman);
        note(DocumentFamily.SALES, 1, head, "", new double[]{g.a, g.red, g.s, 2, 100}, new double[]{g.b, g.red, g.m, 1, 70});
        // The return uses a copy of the same head, with the same customer, shop and salesman as
        // the sale.
        note(DocumentFamily.SALES, 2, Store.copy(head), "", new double[]{g.a, g.red, g.s, 1, 100});
    }

    @Test
    public void salesProfitByWareOfOneShop() throws Exception {
        login();
        Goods g = goods();
        sales(g, 0);
        XslrfxActivity r = runProg("销售利润分析", "Xslrfx|7001");
        // A non-empty footer means the first query has come back before the filter opens.
        waitFor(() -> !text(r, R.id.text_footer).isEmpty());
        sleepClick();
        r.buttonRight.performClick();
        Xslrfx_filterActivity filter = next(r);
        filter.findViewById(R.id.item_housename).performClick();
        // The filter's shop field opens the picker, and shop() answers it with the second shop.
        shop(filter, g.shop2name);
        filter.buttonRight.performClick();
        waitRows(r, 2);
        // Net quantity 2 + 1 − 1 = 2 and net sales 200 + 70 − 100 = 170; costs of 100 leave the 70
        // margin.
        assertEquals("2", text(r, R.id.text_sumamount));
        assertEquals("170.00", text(r, R.id.text_sumcurr2));
        assertEquals("100.00", text(r, R.id.text_sumfixedcurr));
        assertEquals("70.00", text(r, R.id.text_summlcurr));
        int a = row(list(r), R.id.text_xmname, g.wareA);
        // The first ware's net is one unit at 100 with a margin of 40, against a retail value of
        // 120.
        assertEquals("40.00", cell(list(r), a, R.id.text_mlcurr));
        assertEquals("120.00", cell(list(r), a, R.id.text_retailcurr));
    }

    @Test
    public void salesPerformanceBySalesmanCountsTicketsAndAllowances() throws Exception {
        login();
        Goods g = goods();
        long clerk;
        synchronized (Store.class) {
            Store s = Store.of(1);
            clerk = s.table("employe").find("epno", g.clerk).getLong("epid");
            String no = "LS" + System.nanoTime();
            // A ticket entered directly into the note tables for the clerk in the second shop: 1
            // unit at 100 with an allowance (freecurr) of 10.
            s.table("wareouth").add(new JSONObject().put("noteno", no).put("ntid", 0).put("statetag", 1).put("houseid", g.shop2)
                    .put("salemanid", clerk).put("guestid", 0).put("notedate", Store.now()).put("operant", "管理员").put("checkman", "")
                    .put("totalamt", 1).put("totalcurr", 100).put("freecurr", 10).put("totalcost", 0));
            s.table("wareoutm").add(new JSONObject().put("noteno", no).put("wareid", g.a).put("colorid", g.red).put("sizeid", g.s)
                    .put("saleid", 0).put("amount", 1).put("price0", 120).put("discount", 1).put("price", 100).put("curr", 100));
            // Rows added by hand skip commit, so the stock is lowered here to match the unit sold.
            s.addStock(g.shop2, g.a, g.red, g.s, -1);
        }
        sales(g, clerk);
        XsyjtjActivity r = runProg("销售业绩统计", "Xsyjtj|7002");
        waitFor(() -> !text(r, R.id.text_footer).isEmpty());
        sleepClick();
        r.buttonRight.performClick();
        Xsyjtj_filterActivity filter = next(r);
        filter.findViewById(R.id.item_housename).performClick();
        shop(filter, g.shop2name);
        filter.buttonRight.performClick();
        // The salesman id is set on the one ticket and on both notes from sales(), so the second
        // shop shows a single salesman row.
        waitRows(r, 1);
        assertEquals("店员" + g.k, cell(list(r), 0, R.id.text_salemanname));
        assertEquals("2", cell(list(r), 0, R.id.text_xsnum));
        // Quantity 1 + 3 − 1 = 3, sales 100 + 270 − 100 = 270, the allowance of 10, and 270 − 10 =
        // 260 net.
        assertEquals("3", text(r, R.id.text_sumamount));
        assertEquals("270.00", text(r, R.id.text_sumcurr));
        assertEquals("10.00", text(r, R.id.text_sumcurr1));
        assertEquals("260.00", text(r, R.id.text_sumcurr2));
    }

    @Test
    public void homeFiguresAgreeWithTheReports() throws Exception {
        AppmainActivity main = login();
        Goods g = goods();
        note(DocumentFamily.PURCHASE, 0, new JSONObject().put("provid", party("provide", "provname", "厂" + g.k)).put("houseid", 1), "", new double[]{g.b, g.red, g.m, 4, 40});
        sales(g, 0);
        // Waits for the home sales figure to load, then clears it so the next wait sees only the
        // refresh after the period button is tapped.
        waitFor(() -> text(main, R.id.text_totalxscurr).contains("."));
        ((TextView) main.findViewById(R.id.text_totalxscurr)).setText("");
        View month = main.findViewById(R.id.text_dateid_3);
        // The button with tag 3 is checked before it is tapped, so its home figures can be set
        // against the reports' default totals below.
        assertEquals("3", month.getTag().toString());
        month.performClick();
        waitFor(() -> !text(main, R.id.text_totalxscurr).isEmpty());
        // Thousands separators are removed before parsing; the number must match the performance
        // report's net sales within 0.001.
        double sold = Double.parseDouble(text(main, R.id.text_totalxscurr).replace(",", ""));
        String stock = text(main, R.id.text_totalkcamount);

        XsyjtjActivity perf = runProg("销售业绩统计", "Xsyjtj|7002");
        waitFor(() -> !text(perf, R.id.text_sumcurr2).isEmpty());
        assertEquals(sold, Double.parseDouble(text(perf, R.id.text_sumcurr2)), 0.001);
        CxkczyActivity res = runProg("查询库存资源", "Cxkczy|5010");
        waitFor(() -> !text(res, R.id.text_sumamount).isEmpty());
        // The home stock figure is compared as text with the stock report's total quantity.
        assertEquals(stock, text(res, R.id.text_sumamount));
    }
}
