/*
 * Drives the retail till and the shift hand-over through their screens under Robolectric, then
 * checks what they wrote into Store S. Each test seeds its own wares, stock and members with the
 * synchronized helpers at the bottom and logs in. It then walks from screen to screen: next()
 * gives the started activity, fields are filled and buttons or popup menu items are clicked, and
 * waitFor holds until list or text state settles. Picker screens are built from the intent the
 * caller started, and their result is fed back with receiveResult. List and pay rows are built
 * from adapters and driven through their listeners.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.GuestvipHelpActivity;
import com.evmedex.evydress.help.LskpNoteActivity;
import com.evmedex.evydress.help.SaleplanHelpActivity;
import com.evmedex.evydress.model.Payitem;
import com.evmedex.standin.MembersFamily;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The retail till (零售开票) and the shift hand-over (交班管理) through their screens. */
public class RetailTest extends AppTest {
    /**
     * Every seed and every read in these tests goes to this one store, always inside
     * synchronized(Store.class).
     */
    static final Store S = Store.of(1);
    /**
     * A suffix of up to five digits, from nanoTime modulo 100000, added to ware numbers and member
     * names. The pickers wait for exactly one match, so this run's rows must be told apart from
     * rows other tests left.
     */
    final String tag = "" + System.nanoTime() % 100000;

    @Test
    public void saleOfTwoGoodsToAMemberPaidTwoWaysTakesStockOutAndGivesPoints() throws Exception {
        long[] a = ware("LA" + tag, 100), b = ware("LB" + tag, 50);     // {wareid, S, M, colour}
        long guest = member("会员A" + tag, 100);                          // card type 0.9, 1 point per yuan; 100 stored
        login();
        long house = userInfo().getHouseid();
        stock(house, a, 5);
        stock(house, b, 5);
        LskpActivity till = newNote();
        pickMember(till, "会员A" + tag);
        byHand(till, "LA" + tag);                                         // S and M, 1 each at 90
        byBarcode(till, "LB" + tag + "012");                              // colour 01, size 2 (M) at 45
        waitFor(() -> till.datasetList.size() == 2);
        // A is sold in S and M at 100 x 0.9 = 90 each, 180. B's one piece costs 50 x 0.9 = 45, so
        // the total is 225.
        assertEquals(225, till.totalcurr, 0.001);

        Lskp_skActivity sk = checkoutScreen(till);
        // At the card type's centrate of 1 a yuan, the points to earn equal the 225 due.
        assertEquals("225", text(sk, R.id.edit_cent));
        pay(sk, "储值卡", "100");
        pay(sk, "现金", "130");
        // Card 100 plus cash 130 is 230 against 225 due, which leaves 5.00 change.
        assertEquals("5.00", text(sk, R.id.edit_changecurr));
        settle(sk);
        waitFor(sk::isFinishing);
        assertEquals(2, (int) till.zttag);

        // Each size sold leaves 5 - 1 = 4 in stock. a[1] and a[2] are A's S and M, and b[2] is B's
        // M.
        assertEquals(4, S.stock(house, a[0], a[3], a[1]), 0);
        assertEquals(4, S.stock(house, a[0], a[3], a[2]), 0);
        assertEquals(4, S.stock(house, b[0], b[3], b[2]), 0);
        JSONObject g = S.table("guestvip").get(guest);
        // Points rise by 225 and the 100 stored is used up. The cash row keeps 125, the 130 handed
        // over less the 5 change.
        assertEquals(225, g.getDouble("balcent"), 0);
        assertEquals(0, g.getDouble("balcurr"), 0);
        assertEquals(100, paid(till.getNoteno(), MembersFamily.PAY_CARD), 0);
        assertEquals(125, paid(till.getNoteno(), MembersFamily.PAY_CASH), 0);

        tapRow(till.listView, 0);                                          // a settled line opens read-only
        Lskp_srActivity sr = next(till);
        // The settled line opens the product screen with its single row and the browse title.
        waitFor(() -> sr.lv.getAdapter().getCount() == 1);
        assertEquals("浏览商品", sr.textTitle.getText().toString());
    }

    @Test
    public void settledSaleFoundByItsNumberIsWithdrawn() throws Exception {
        long[] a = ware("LW" + tag, 100);
        long guest = member("会员W" + tag, 0);
        login();
        long house = userInfo().getHouseid();
        stock(house, a, 5);
        LskpActivity till = newNote();
        pickMember(till, "会员W" + tag);
        byHand(till, "LW" + tag);
        Lskp_skActivity sk = checkoutScreen(till);
        tap(payRow(sk, "现金").findViewById(R.id.text_payname));          // the whole due in cash
        settle(sk);
        waitFor(sk::isFinishing);
        String noteno = till.getNoteno();
        // 180 points come from the 2 x 90 paid.
        assertEquals(180, S.table("guestvip").get(guest).getDouble("balcent"), 0);

        // The note is found again through the query screen's filter by its number, and tapping it
        // loads it back into the till.
        menu(till, "查询");
        Lskp_cxActivity cx = next(till);
        cx.buttonRight.performClick();
        Lskp_filterActivity filter = next(cx);
        ((EditText) filter.findViewById(R.id.edit_noteno)).setText(noteno);
        filter.buttonRight.performClick();
        waitFor(() -> cx.datasetList.size() == 1 && cx.totalrecord == 1);
        cx.buttonRight.performClick();                                     // reopened, the filter still holds the number
        Lskp_filterActivity again = next(cx);
        assertEquals(noteno, ((EditText) again.findViewById(R.id.edit_noteno)).getText().toString());
        again.buttonRight.performClick();
        waitFor(() -> cx.datasetList.size() == 1 && cx.totalrecord == 1);
        tapRow(cx.listView, 0);
        // zttag 2 is the same state the first test reads after settling, and here it marks the
        // reloaded note.
        waitFor(() -> noteno.equals(till.textNoteno.getText().toString()) && till.zttag == 2);
        assertEquals("会员W" + tag, till.textGuestname.getText().toString());

        menu(till, "撤单");
        waitForToast("撤单成功！");
        // Withdrawing sets zttag back to 1. It also returns A's S stock to 5, takes the 180 points
        // away and leaves no cash recorded under the note.
        assertEquals(1, (int) till.zttag);
        assertEquals(5, S.stock(house, a[0], a[3], a[1]), 0);
        assertEquals(0, S.table("guestvip").get(guest).getDouble("balcent"), 0);
        assertEquals(0, paid(noteno, MembersFamily.PAY_CASH), 0);

        // The withdrawn note can still be opened by its number in LskpNoteActivity, which shows
        // its one line and its member.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LskpNoteActivity.class).putExtra("noteno", noteno);
        LskpNoteActivity view = Robolectric.buildActivity(LskpNoteActivity.class, intent).setup().get();
        waitFor(() -> view.datasetList.size() == 1);
        assertEquals("会员W" + tag, view.textGuestname.getText().toString());
    }

    @Test
    public void promotionPlanTakesItsAmountOffAndItsRuleOnPoints() throws Exception {
        long[] a = ware("LP" + tag, 100);
        long guest = member("会员P" + tag, 0);
        login();
        LskpActivity till = newNote();
        pickMember(till, "会员P" + tag);
        byHand(till, "LP" + tag);                                         // 2 x 90 = 180
        Lskp_skActivity sk = checkoutScreen(till);
        // The plan field starts SaleplanHelpActivity. It is built from the captured intent so its
        // loaded rows can be searched for plan CX0002.
        sk.findViewById(R.id.item_actionname).performClick();
        Intent sent = shadowOf(sk).getNextStartedActivity();
        SaleplanHelpActivity plans = Robolectric.buildActivity(SaleplanHelpActivity.class, sent).setup().get();
        waitFor(() -> plans.datasetList.size() > 0);
        // row keeps the last index whose note number is CX0002.
        int row = -1;
        for (int i = 0; i < plans.datasetList.size(); i++)
            if (plans.datasetList.get(i).getNoteno().equals("CX0002"))   // 会员八折, no points
                row = i;
        tapRow(plans.listView, row);
        shadowOf(sk).receiveResult(sent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        // The plan takes 36 off the 180 due, leaving 144. With no points, balcent stays 0, while
        // xfcurr rises by the 144 paid.
        waitFor(() -> text(sk, R.id.edit_freecurr).equals("36.00"));
        assertEquals("144.00", text(sk, R.id.edit_checkcurr));
        assertEquals("0", text(sk, R.id.edit_cent));
        tap(payRow(sk, "现金").findViewById(R.id.text_payname));
        settle(sk);
        waitFor(sk::isFinishing);
        assertEquals(144, paid(till.getNoteno(), MembersFamily.PAY_CASH), 0);
        assertEquals(0, S.table("guestvip").get(guest).getDouble("balcent"), 0);
        assertEquals(144, S.table("guestvip").get(guest).getDouble("xfcurr"), 0);
    }

    @Test
    public void shiftOpenedThenClosedWithTheTakingsOfItsSales() throws Exception {
        long[] a = ware("LJ" + tag, 100);
        String way = "礼券" + tag;
        // A pay way that only this run has, so its takings in the shift note come only from this
        // test's sale.
        synchronized (Store.class) {
            S.table("payway").add(new JSONObject().put("payname", way).put("qtuse", 1).put("noused", 0));
        }
        login();
        stock(userInfo().getHouseid(), a, 5);
        JbglActivity shifts = runProg("交班管理", "Jbgl|6002");
        openShift(shifts);
        // The takings and id of row 0, the newly opened shift, are noted before the sale.
        double before = shifts.datasetList.get(0).getCurrxs();
        long classid = shifts.datasetList.get(0).getClassid();
        assertEquals(50, S.table("daycheck").get(classid).getDouble("currqc"), 0);   // the opening amount typed

        LskpActivity till = newNote();
        byHand(till, "LJ" + tag);                                         // no member: 2 x 100
        Lskp_skActivity sk = checkoutScreen(till);
        tap(payRow(sk, way).findViewById(R.id.text_payname));
        settle(sk);
        waitFor(sk::isFinishing);

        // The shift note lists takings per pay way in datasetListsz. The sale's 200 must appear
        // under the new way and also raise the total.
        tapRow(shifts.listView, 0);
        Jbgl_noteActivity note = next(shifts);
        waitFor(() -> note.datasetListsz.size() > 0);
        Payitem taken = null;
        for (Payitem p : note.datasetListsz)
            if (p.getPayname().equals(way))
                taken = p;
        assertEquals(200, taken.getCurr0(), 0);
        // The total text can carry thousands separators, which are removed before parsing.
        assertEquals(before + 200, Double.parseDouble(text(note, R.id.text_sumcurrxs).replace(",", "")), 0.001);
        // Closing sets statetag 1 and keeps the total. The end date is compared with the begin
        // date as strings and must not come before it.
        menu(note, "交班");
        waitFor(() -> shifts.datasetList.get(0).getStatetag() == 1);
        JSONObject shift = S.table("daycheck").get(classid);
        assertEquals(1, shift.getInt("statetag"));
        assertEquals(before + 200, shift.getDouble("currxs"), 0.001);
        assertTrue(shift.getString("enddate").compareTo(shift.getString("begindate")) >= 0);
    }

    @Test
    public void tillAndShiftRefuseMistakes() throws Exception {
        long[] a = ware("LM" + tag, 100);
        member("会员M" + tag, 10);
        login();
        LskpActivity till = newNote();
        pickMember(till, "会员M" + tag);
        byHand(till, "LM" + tag);                                         // 180 due
        Lskp_skActivity sk = checkoutScreen(till);
        // With 180 due, 100 in cash leaves money owing, so the checkout button only shows the
        // refusal toast.
        pay(sk, "现金", "100");
        sk.buttonRight.performClick();
        assertEquals("应收款未结清，不允许结账!", ShadowToast.getTextOfLatestToast());
        // pay replaces the cash amount, so cash is now 80 and the card 100, which together make
        // the 180 due. The card holds only 10, so settling is refused, the screen stays open and
        // the note's wareouth row stays at statetag 0.
        pay(sk, "现金", "80");
        pay(sk, "储值卡", "100");
        settle(sk);
        waitForToast("储值余额不足，当前余额：10");
        assertFalse(sk.isFinishing());
        assertEquals(0, S.table("wareouth").find("noteno", till.getNoteno()).getInt("statetag"));

        JbglActivity shifts = runProg("交班管理", "Jbgl|6002");
        // While a shift is open, a second 开班 gives a toast and starts no screen.
        openShift(shifts);
        int count = shifts.datasetList.size();
        menu(shifts, "开班");
        waitForToast("本店铺有未交班的班次，请先交班！");
        assertNull(shadowOf(shifts).getNextStartedActivity());
        // The open shift is withdrawn from its note once noteIsown is set and the house name is
        // shown. The list then has one row fewer.
        tapRow(shifts.listView, 0);
        Jbgl_noteActivity note = next(shifts);
        waitFor(() -> note.noteIsown && text(note, R.id.text_housename).length() > 0);
        menu(note, "撤班");
        waitFor(note::isFinishing);
        assertEquals(count - 1, shifts.datasetList.size());
    }

    // ---- the screens' own steps ----

    static LskpActivity newNote() {
        // Taps button_kp, then waits until zttag is 1 and a note number is shown before the note
        // is used.
        LskpActivity till = runProg("零售开票", "Lskp|4001");
        tap(till.findViewById(R.id.button_kp));
        waitFor(() -> till.zttag == 1 && till.textNoteno.getText().length() > 0);
        return till;
    }

    /**
     * Builds the member picker from the intent the till started, searches the name and waits for
     * exactly that one member. It taps the member and hands the picker's result back. It returns
     * only once the till shows the name and the note's wareouth row holds a guest id above 0.
     */
    static void pickMember(LskpActivity till, String name) {
        till.findViewById(R.id.item_guestname).performClick();
        Intent sent = shadowOf(till).getNextStartedActivity();
        GuestvipHelpActivity help = Robolectric.buildActivity(GuestvipHelpActivity.class, sent).setup().get();
        settle();
        help.editFindbox.setText(name);
        help.imageSearch.performClick();
        waitFor(() -> help.datasetList.size() == 1 && help.datasetList.get(0).getGuestname().equals(name));
        tapRow(help.listView, 0);
        shadowOf(till).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        waitFor(() -> name.equals(till.textGuestname.getText().toString()) && S.table("wareouth").find("noteno", till.getNoteno()).optLong("guestid") > 0);
    }

    /** 选择: the ware by its number, every colour and size, one each. */
    static void byHand(LskpActivity till, String wareno) {
        // Both select-all boxes are clicked after the colour list has loaded. The rows reach the
        // till only after the hand screen is left with back, so the wait compares with the row
        // count taken before leaving.
        tap(till.buttonSel);
        Lskp_handActivity hand = next(till);
        hand.editWareno.setText(wareno);
        hand.editWareno.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hand.colorAdapter != null && hand.colorAdapter.getCount() > 0);
        hand.findViewById(R.id.check_colorall).performClick();
        hand.findViewById(R.id.check_sizeall).performClick();
        hand.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        int rows = till.datasetList.size();
        hand.onBackPressed();
        waitFor(() -> till.datasetList.size() > rows);
    }

    /** 扫码: one piece by its barcode. */
    static void byBarcode(LskpActivity till, String barcode) {
        // registerBeeps runs before the bar screen opens. The screen is left once its ware info
        // text begins with 商品:.
        registerBeeps();
        tap(till.buttonBar);
        Lskp_barActivity bar = next(till);
        bar.editBarcode.setText(barcode);
        bar.editBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> bar.textWareinfo.getText().toString().startsWith("商品:"));
        bar.onBackPressed();
    }

    static Lskp_skActivity checkoutScreen(LskpActivity till) {
        // Opens checkout from button_sk and waits until its pay ways have loaded.
        tap(till.findViewById(R.id.button_sk));
        Lskp_skActivity sk = next(till);
        waitFor(() -> sk.datasetList.size() > 0);
        return sk;
    }

    static View payRow(Lskp_skActivity sk, String payname) {
        // The row view is built fresh from the adapter with nothing to reuse, so whatever
        // listeners the adapter sets are live on it. A pay name that is not listed fails the test.
        for (int i = 0; i < sk.datasetList.size(); i++)
            if (sk.datasetList.get(i).getPayname().equals(payname))
                return sk.myAdapter.getView(i, null, sk.listView);
        throw new AssertionError("no pay way " + payname);
    }

    /** Types an amount into a pay way's row the way focus in and out of the field does. */
    static void pay(Lskp_skActivity sk, String payname, String curr) {
        EditText edit = (EditText) payRow(sk, payname).findViewById(R.id.edit_curr);
        // Focus comes in before the text and leaves after it, so the focus listener sees the new
        // amount when focus is lost.
        edit.getOnFocusChangeListener().onFocusChange(edit, true);
        edit.setText(curr);
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
    }

    static void settle(Lskp_skActivity sk) {
        // Clicks buttonRight and confirms the question dialog if one is showing.
        sk.buttonRight.performClick();
        answerYes();
    }

    static void openShift(JbglActivity shifts) {
        // Rows are counted only once totalrecord is no longer negative. Opening must then add
        // exactly one row, with 50 typed as the opening amount.
        waitFor(() -> shifts.totalrecord >= 0);
        int count = shifts.datasetList.size();
        menu(shifts, "开班");
        waitFor(() -> shadowOf(shifts).peekNextStartedActivity() != null);
        Jbgl_beginActivity begin = next(shifts);
        ((EditText) begin.findViewById(R.id.edit_currqc)).setText("50");
        begin.findViewById(R.id.button_ok).performClick();
        answerYes();
        waitFor(() -> begin.isFinishing() && shifts.datasetList.size() == count + 1);
    }

    /** Opens the screen's top-right menu and taps an item; a question dialog is answered 是. */
    static void menu(BaseActivity screen, String item) {
        // The popup is the latest one the application has shown. find gives the item's text view,
        // and its parent row takes the click.
        screen.buttonRight.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = find(popup.getContentView(), item);
        assertTrue("no menu item " + item, row != null);
        ((View) row.getParent()).performClick();
        answerYes();
    }

    static void answerYes() {
        // The latest dialog can be an old one, so it is pressed only while showing. With no dialog
        // this does nothing, which lets menu also serve items that ask nothing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
    }

    static void tapRow(ListView list, int position) {
        // The row is built from the adapter and handed straight to the item click listener, with
        // the position also passed as the id.
        sleepClick();
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemClickListener().onItemClick(list, row, position, position);
    }


    // ---- base data in the stand-in's store ----

    /** A ware of a brand whose barcodes are 货号+色码+尺码代号, sizes S (1) and M (2), colour 01: {wareid, S, M, colour}. */
    static long[] ware(String wareno, double retail) throws Exception {
        // For example, ware LB+tag with barcode LB+tag+"012" reads as colour number 01 and size
        // number 2, which is M. The colour row's own brandid is 0 while the ware carries the new
        // brand, and entersale is half the retail price.
        synchronized (Store.class) {
            long brand = S.table("brand").add(new JSONObject().put("brandname", "牌" + wareno).put("barfs", 1).put("noused", 0)).getLong("brandid");
            long grp = S.table("sizegroup").add(new JSONObject().put("sizegrpname", "组" + wareno).put("noused", 0)).getLong("sizegrpid");
            long[] r = new long[4];
            r[1] = S.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "S").put("sizeno", "1").put("ordid", 1).put("noused", 0)).getLong("sizeid");
            r[2] = S.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "M").put("sizeno", "2").put("ordid", 2).put("noused", 0)).getLong("sizeid");
            r[0] = S.table("warecode").add(new JSONObject().put("wareno", wareno).put("warename", "衣" + wareno).put("units", "件")
                    .put("sizegrpid", grp).put("retailsale", retail).put("entersale", retail / 2).put("brandid", brand)
                    .put("provid", 0).put("typeid", 0).put("prodno", "").put("imagename", "").put("noused", 0)).getLong("wareid");
            r[3] = S.table("colorcode").add(new JSONObject().put("colorname", "红" + wareno).put("colorno", "01").put("brandid", 0).put("noused", 0)).getLong("colorid");
            S.table("warecolor").add(new JSONObject().put("wareid", r[0]).put("colorid", r[3]));
            return r;
        }
    }

    static void stock(long house, long[] w, double amount) throws Exception {
        synchronized (Store.class) {
            // Adds the amount to both S and M of the ware's single colour.
            S.addStock(house, w[0], w[3], w[1], amount);
            S.addStock(house, w[0], w[3], w[2], amount);
        }
    }

    /** A member of a card type at 0.9 earning 1 point a yuan, with stored value topped up. */
    static long member(String name, double stored) throws Exception {
        synchronized (Store.class) {
            // The top-up through MembersFamily.curr runs only when stored is above 0. A member
            // seeded with 0 keeps balcurr 0.
            long vt = S.table("guesttype").add(new JSONObject().put("vtname", "卡" + name).put("pricetype", 6).put("discount", 0.9)
                    .put("centrate", 1).put("noused", 0)).getLong("vtid");
            long id = S.table("guestvip").add(new JSONObject().put("guestname", name).put("vipno", "V" + name).put("mobile", "")
                    .put("houseid", 1).put("vtid", vt).put("balcent", 0).put("balcurr", 0).put("xfcurr", 0)
                    .put("createdate", Store.now()).put("noused", 0)).getLong("guestid");
            if (stored > 0)
                MembersFamily.curr(S, id, 1, MembersFamily.PAY_CASH, stored, stored, 0, "充值", "", "");
            return id;
        }
    }

    /** What the settled note took by a pay way. */
    static double paid(String noteno, long payid) {
        synchronized (Store.class) {
            // Sums curr over the waresalepay rows matching both the note number and the pay id.
            // With no rows the sum is 0.
            double sum = 0;
            List<JSONObject> rows = S.table("waresalepay").where("noteno", noteno, "payid", payid);
            for (JSONObject r : rows)
                sum += r.optDouble("curr");
            return sum;
        }
    }
}
