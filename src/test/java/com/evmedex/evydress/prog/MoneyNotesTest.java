/*
 * Drives the seven money-note screens end to end: each test puts a party, payway or cost item row
 * into the store, opens the list screen, adds notes in its editor and fills fields through help
 * screens. It then checks the list's total text and each note's stored statetag.
 * twoNotesOneWithdrawn holds the shared flow and relies on pick, save, sum, noteno and stored. The
 * seeding methods return Pick values whose names also serve as the list's closing search term.
 * Every store access goes through the static S while holding the Store.class lock.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seven money-note screens: two notes entered and submitted on each, one withdrawn again. */
public class MoneyNotesTest extends AppTest {
    /**
     * Static, so all tests and helpers read the same store; every access below holds the
     * Store.class lock.
     */
    static final Store S = Store.of(1);
    /**
     * Clock suffix modulo 100000, at most five digits. JUnit makes a new instance per test method,
     * so each test's seeded names share one suffix.
     */
    final String uniq = "" + System.nanoTime() % 100000;

    @Test
    public void supplierPayments() throws Exception {
        // The supplier comes first, so its name is the term the closing list search uses.
        twoNotesOneWithdrawn("采购付款", "Cgfkzr|3010", "paycurr", supplier(), payway());
    }

    @Test
    public void customerReceipts() throws Exception {
        twoNotesOneWithdrawn("销售收款", "Xsskzr|4010", "incomecurr", customer(), payway());
    }

    @Test
    public void purchaseCosts() throws Exception {
        twoNotesOneWithdrawn("采购费用", "Cgfygl|3011", "paycost", supplier(), costItem());
    }

    @Test
    public void salesCosts() throws Exception {
        twoNotesOneWithdrawn("销售费用", "Xsfygl|4011", "incomecost", customer(), costItem());
    }

    @Test
    public void shopCosts() throws Exception {
        // Here the cost item is first, so the final search is by cost item name.
        twoNotesOneWithdrawn("店铺收支", "Housefygl|6001", "housecost", costItem(), payway());
    }

    @Test
    public void openingPayables() throws Exception {
        // Opening notes need only the party.
        twoNotesOneWithdrawn("期初应付款", "Firstpaycurr|3012", "firstpaycurr", supplier());
    }

    @Test
    public void openingReceivables() throws Exception {
        twoNotesOneWithdrawn("期初应收款", "Firstincomecurr|4012", "firstincomecurr", customer());
    }

    @Test
    public void aNoteWithoutItsCustomerOrAmountIsRefusedAndNotSaved() throws Exception {
        login();
        // Each row holds title, program code and store table; all three are customer screens,
        // saved with nothing picked.
        String[][] screens = {{"销售收款", "Xsskzr|4010", "incomecurr"}, {"销售费用", "Xsfygl|4011", "incomecost"},
                {"期初应收款", "Firstincomecurr|4012", "firstincomecurr"}};
        for (String[] s : screens) {
            BaseActivity note = newNote(s[0], s[1]);
            // An unchanged row count after the refused save shows nothing was written.
            int before = S.table(s[2]).rows.size();
            save(note, "80");
            assertEquals(s[0], "请选择客户!", ShadowToast.getTextOfLatestToast());
            assertEquals(before, S.table(s[2]).rows.size());
        }
        // With supplier and payway both picked, only the empty amount is left to refuse.
        BaseActivity pay = newNote("采购付款", "Cgfkzr|3010");
        Pick prov = supplier(), way = payway();
        pick(pay, prov);
        pick(pay, way);
        int before = S.table("paycurr").rows.size();
        save(pay, "");
        assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, S.table("paycurr").rows.size());
    }

    // ---- the flow the seven screens share ----

    /**
     * Opens the program, adds two submitted notes (120.50 and 30) on one note screen after picking
     * what it needs (picks[0] names the party or cost item the list is then searched by), then
     * withdraws the second from the list and checks the list's total and the stored states.
     */
    void twoNotesOneWithdrawn(String title, String prog, String table, Pick... picks) throws Exception {
        login();
        BaseProgActivity list = runProg(title, prog);
        // The total is read only after totalrecord leaves its negative value, that is, once the
        // first load has finished.
        waitFor(() -> list.totalrecord >= 0);
        // The table may already hold notes, so totals are checked as differences from this value.
        double before = sum(list);
        StocktakeTest.menu(list, "增加");
        BaseActivity note = next(list);
        assertEquals("增加" + title, note.textTitle.getText().toString());
        for (Pick p : picks)
            pick(note, p);
        // Both saves use the same editor; the success toast means it stays open for the next note.
        save(note, "120.5");
        waitForToast("增加成功，请继续增加下一个...");
        save(note, "30");
        waitForToast("增加成功，请继续增加下一个...");
        // 120.5 + 30 = 150.5 added to the list's total.
        assertEquals(before + 150.5, sum(list), 0.001);
        // Row 0 is the newer note (30), as the later check of row 0 expecting 30.00 confirms.
        String first = noteno(list, 1), second = noteno(list, 0);
        assertEquals(1, stored(table, first).optInt("statetag"));
        assertEquals(1, stored(table, second).optInt("statetag"));

        sleepClick();
        list.listView.performItemClick(list.listView.getAdapter().getView(0, null, list.listView), 0, 0);
        BaseActivity open = next(list);
        // Waiting for the note number ensures the opened note's data has loaded before its fields
        // are asserted.
        waitFor(() -> second.equals(text(open, R.id.text_noteno)));
        assertEquals("浏览" + title, open.textTitle.getText().toString());
        assertEquals("30.00", text(open, R.id.edit_curr));
        // Withdrawing sets only this note's statetag from 1 to 0 and turns the screen into the
        // edit title.
        StocktakeTest.menu(open, "撤单");
        waitFor(() -> ("修改" + title).equals(open.textTitle.getText().toString()));
        assertEquals(0, stored(table, second).optInt("statetag"));
        assertEquals(1, stored(table, first).optInt("statetag"));
        // For housecost the final search still counts both notes, the withdrawn one too: 120.5 +
        // 30 = 150.5.
        double kept = 150.5;
        if (!table.equals("housecost")) {                                  // 店铺收支 closes after a save
            ((EditText) open.findViewById(R.id.edit_curr)).setText("40");   // submitted, withdrawn and submitted again:
            StocktakeTest.menu(open, "提交");
            waitFor(() -> ("浏览" + title).equals(open.textTitle.getText().toString()));
            StocktakeTest.menu(open, "撤单");                               // the list swaps each old amount once
            waitFor(() -> ("修改" + title).equals(open.textTitle.getText().toString()));
            ((EditText) open.findViewById(R.id.edit_curr)).setText("50");
            StocktakeTest.menu(open, "提交");
            waitFor(() -> ("浏览" + title).equals(open.textTitle.getText().toString()));
            // 120.5 + 50 = 170.5: after resubmitting at 40 and then 50, only the latest amount
            // remains in the total.
            kept = 170.5;
            assertEquals(before + kept, sum(list), 0.001);
        }

        // A fresh list searched by picks[0].name must show exactly this test's two notes, since
        // that name carries this test's suffix.
        BaseProgActivity again = runProg(title, prog);
        waitFor(() -> again.totalrecord >= 0);
        again.editFindbox.setText(picks[0].name);
        again.imageSearch.performClick();
        waitFor(() -> "已显示2条记录(共2条)".equals(again.textFooter.getText().toString()));
        assertEquals(kept, sum(again), 0.001);
    }

    /**
     * Same opening as the shared flow, without reading totals.
     */
    static BaseActivity newNote(String title, String prog) {
        BaseProgActivity list = runProg(title, prog);
        waitFor(() -> list.totalrecord >= 0);
        StocktakeTest.menu(list, "增加");
        return next(list);
    }

    /**
     * Toasts are cleared before the click, so the toast read afterwards comes from this save.
     */
    static void save(BaseActivity note, String amount) {
        ((EditText) note.findViewById(R.id.edit_curr)).setText(amount);
        resetToasts();
        note.buttonRight.performClick();
    }

    /** A field of a note screen: its LSettingItem, the name to take in its help screen and the row view showing names. */
    static class Pick {
        /**
         * item is the view tapped on the note; rowText is the TextView id in help list rows
         * compared with name.
         */
        final int item, rowText;
        final String name;

        Pick(int item, String name, int rowText) {
            this.item = item;
            this.name = name;
            this.rowText = rowText;
        }
    }

    /** Taps the item, finds the name in the help screen it opens and takes that row. */
    static void pick(Activity note, Pick p) {
        note.findViewById(p.item).performClick();
        // Taken before switching screens, so the help screen's result can be handed back to the
        // note at the end.
        Intent sent = shadowOf(note).peekNextStartedActivity();
        BaseProg1Activity help = next(note);
        waitFor(() -> help.totalrecord >= 0);
        help.editFindbox.setText(p.name);
        help.imageSearch.performClick();
        // Waits until the searched row appears, then looks up its index again for the click.
        waitFor(() -> row(help.listView, p.rowText, p.name) >= 0);
        int i = row(help.listView, p.rowText, p.name);
        sleepClick();
        help.listView.performItemClick(help.listView.getAdapter().getView(i, null, help.listView), i, i);
        // Passes the help screen's result code and intent to the note as an activity result, so
        // the note takes the picked value.
        shadowOf(note).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
    }

    /**
     * Returns the first index whose freshly built row view has the TextView with exactly this
     * text. Returns -1 if there is none, including when the list is empty.
     */
    static int row(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && v.findViewById(id) != null && text.equals(((TextView) v.findViewById(id)).getText().toString()))
                return i;
        }
        return -1;
    }

    /**
     * Row i's note number, taken from a newly built row view.
     */
    static String noteno(BaseProgActivity list, int i) {
        return ((TextView) list.listView.getAdapter().getView(i, null, list.listView).findViewById(R.id.text_noteno)).getText().toString();
    }

    static double sum(Activity list) {
        // Thousands separators are removed before parsing, e.g. "1,234.50" gives 1234.5.
        return Double.parseDouble(text(list, R.id.text_sumcurr).replace(",", ""));
    }

    static JSONObject stored(String table, String noteno) {
        synchronized (Store.class) {
            return S.table(table).find("noteno", noteno);
        }
    }

    // ---- base data in the stand-in's store, returned as picks ----

    Pick supplier() throws Exception {
        String name = "供" + uniq;
        synchronized (Store.class) {
            // A supplier row with noused 0 and empty contact fields, so it can be found by name in
            // the help screen.
            S.table("provide").add(new JSONObject().put("provname", name).put("linkman", "").put("mobile", "").put("noused", 0));
        }
        return new Pick(R.id.item_provname, name, R.id.text_provname);
    }

    Pick customer() throws Exception {
        String name = "客" + uniq;
        synchronized (Store.class) {
            S.table("customer").add(new JSONObject().put("custname", name).put("linkman", "").put("mobile", "").put("noused", 0));
        }
        return new Pick(R.id.item_custname, name, R.id.text_custname);
    }

    Pick payway() throws Exception {
        String name = "付" + uniq;
        synchronized (Store.class) {
            // Besides noused 0, the payway row gets qtuse 1.
            S.table("payway").add(new JSONObject().put("payname", name).put("qtuse", 1).put("noused", 0));
        }
        return new Pick(R.id.item_payname, name, R.id.text_payname);
    }

    Pick costItem() throws Exception {
        String name = "费" + uniq;
        synchronized (Store.class) {
            // The cost item row gets bj 0 and noused 0.
            S.table("chargescode").add(new JSONObject().put("cgname", name).put("bj", 0).put("noused", 0));
        }
        return new Pick(R.id.item_cgname, name, R.id.text_cgname);
    }
}
