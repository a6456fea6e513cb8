/*
 * Drives sales-out and sales-return notes through their screens and checks totals, costs, stock
 * moves and refusals against Store S. A test seeds a customer, wares and costs under the
 * Store.class lock, then logs in. It creates a note from its list's menu, picks the customer, and
 * adds lines by the size grid, by hand or by a decoded barcode. menu and clickMenu work the popup
 * and confirm any question dialog, and toast waits for feedback. Stock in S is read after
 * submitting or checking: sales take it out and returns put it back.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.BaseNoteHandActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.standin.Store;
import com.evmedex.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sales out and sales return through their screens: lines by grid and by hand, costs, check, commit. */
public class SalesNoteTest extends AppTest {
    /**
     * Every seed and every read goes to this store, inside synchronized(Store.class).
     */
    static final Store S = Store.of(1);

    @Test
    public void salesOutWithTwoGoodsCostsCheckAndCommitMovesStockOut() throws Exception {
        String tag = "" + System.nanoTime() % 100000;
        customer("客户J" + tag);
        long[] a = ware("XA" + tag, 1), b = ware("XB" + tag, 2);   // {wareid, sizeS, sizeM, colour...}
        cost("运费J" + tag);
        login();
        long house = userInfo().getHouseid();
        stock(house, a, 10);
        stock(house, b, 10);
        XsckActivity list = runProg("销售出库", "Xsck|4002");
        Xsck_noteActivity note = newNote(list);
        pickCustomer(note, "客户J" + tag);

        tap(note.buttonSr);                                      // grid: S 3, M 2 at the customer's price 80
        Xsck_srActivity sr = next(note);
        grid(sr, "XA" + tag, 3, 2);
        sr.finish();

        tap(note.buttonSel);                                     // by hand: 2 colours x 2 sizes x 1
        Xsck_handActivity hand = next(note);
        byHand(hand, "XB" + tag);
        hand.onBackPressed();
        waitFor(() -> note.datasetList.size() == 3);               // rows by ware and colour
        // At 80 a piece, A's 3 + 2 = 5 pieces make 400 and B's 2 colours x 2 sizes make 4 pieces,
        // 320, together 720.
        assertEquals("720.00", note.textSumcurr.getText().toString().replace("总金额:", ""));

        note.findViewById(R.id.item_totalcost).performClick();   // costs: 15
        Xsck_fyActivity fy = next(note);
        waitFor(() -> fy.datasetList.size() > 0);
        costRow(fy, "运费J" + tag, "15");
        fy.buttonRight.performClick();
        waitFor(fy::isFinishing);
        assertEquals("15.00", note.textTotalcost.getText().toString());

        menu(note, "提交");
        toast("提交成功！");
        menu(note, "审核");
        toast("审核成功！");
        assertEquals("『" + userInfo().getUsername() + "』", note.textCheckman.getText().toString());

        // From 10 of each, A's S falls to 7 and M to 8, and B's second colour in M falls to 9.
        assertEquals(7, S.stock(house, a[0], a[3], a[1]), 0);
        assertEquals(8, S.stock(house, a[0], a[3], a[2]), 0);
        assertEquals(9, S.stock(house, b[0], b[4], b[2]), 0);
        // the list row shows what this note adds to what the customer owes, goods + costs
        list.editFindbox.setText(note.noteno);                 // other tests' notes of the same minute can come first
        list.imageSearch.performClick();
        waitFor(() -> list.datasetList.size() > 0 && list.datasetList.get(0).getNoteno().equals(note.noteno));
        View row = list.myAdapter.getView(0, null, list.listView);
        // The row shows 720 of goods plus 15 of costs, 735, and statetag 1 once checked.
        assertEquals("金额:735.00", ((TextView) row.findViewById(R.id.text_totalcurr)).getText().toString());
        assertEquals(1, (int) list.datasetList.get(0).getStatetag());
    }

    @Test
    public void salesReturnPutsStockBack() throws Exception {
        String tag = "" + System.nanoTime() % 100000;
        customer("客户T" + tag);
        long[] a = ware("TA" + tag, 1);
        login();
        long house = userInfo().getHouseid();
        stock(house, a, 1);
        XsthActivity list = runProg("销售退货", "Xsth|4003");
        Xsth_noteActivity note = newNote(list);
        pickCustomer(note, "客户T" + tag);
        tap(note.buttonSel);
        Xsth_handActivity hand = next(note);
        byHand(hand, "TA" + tag);
        hand.onBackPressed();
        waitFor(() -> note.datasetList.size() == 1);
        // One colour in two sizes at 80 is 160. Submitting the return raises each size from 1 to
        // 2.
        assertEquals("160.00", note.textSumcurr.getText().toString().replace("总金额:", ""));
        menu(note, "提交");
        toast("提交成功！");
        assertEquals(2, S.stock(house, a[0], a[3], a[1]), 0);
        assertEquals(2, S.stock(house, a[0], a[3], a[2]), 0);
    }

    @Test
    public void continuousScanInTheReturnBarScreenGoesIntoTheReturnNote() throws Exception {
        String tag = "" + System.nanoTime() % 100000;
        customer("客户S" + tag);
        long[] a = ware("SA" + tag, 1);
        synchronized (Store.class) {                               // barcodes: 货号+色码+尺码代号
            // The ware gets a brand with barfs 1, so SA+tag+"02" reads as colour number 0, the
            // first colour ware() makes, and size number 2, which is M.
            long brand = S.table("brand").add(new JSONObject().put("brandname", "牌" + tag).put("barfs", 1).put("noused", 0)).getLong("brandid");
            S.table("warecode").get(a[0]).put("brandid", brand);
        }
        login();
        XsthActivity list = runProg("销售退货", "Xsth|4003");
        Xsth_noteActivity note = newNote(list);
        pickCustomer(note, "客户S" + tag);
        tap(note.buttonBar);
        Xsth_barActivity bar = next(note);
        // With continuous scanning on, the decoded result goes to the scan screen. The bar
        // screen's count must reach 1 before both screens close.
        bar.checkContinue.setChecked(true);
        tap(bar.findViewById(R.id.image_scanbarcode));
        CaptureActivity scan = next(bar);
        scan.handleDecode(new Result("SA" + tag + "02", null, null, BarcodeFormat.CODE_128),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 1f);
        waitFor(() -> "1".equals(bar.textBarnum.getText().toString()));
        scan.finish();
        bar.onBackPressed();
        waitFor(() -> note.datasetList.size() == 1);
        // One M piece at 80.
        assertEquals("80.00", note.textSumcurr.getText().toString().replace("总金额:", ""));
    }

    @Test
    public void goodsBeforeACustomerAndASubmittedNoteAreRefused() throws Exception {
        String tag = "" + System.nanoTime() % 100000;
        customer("客户R" + tag);
        long[] a = ware("RA" + tag, 1);
        login();
        XsckActivity list = runProg("销售出库", "Xsck|4002");
        Xsck_noteActivity note = newNote(list);
        // Without a customer, both adding lines and submitting give 请选择客户! and start nothing.
        tap(note.buttonSel);                                      // no customer yet
        assertEquals("请选择客户!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(note).getNextStartedActivity());
        menu(note, "提交");
        assertEquals("请选择客户!", ShadowToast.getTextOfLatestToast());

        pickCustomer(note, "客户R" + tag);
        tap(note.buttonSr);
        Xsck_srActivity sr = next(note);
        // One S piece by the grid, with M left empty.
        grid(sr, "RA" + tag, 1, 0);
        sr.finish();
        menu(note, "提交");
        toast("提交成功！");
        assertEquals(View.INVISIBLE, note.buttonSr.getVisibility());   // read-only now: no adding,
        note.buttonRight.performClick();                                // no submitting or deleting again
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNull(find(popup.getContentView(), "提交"));
        assertNull(find(popup.getContentView(), "删除"));
        popup.dismiss();
    }

    // ---- the screens' own steps ----

    static <T extends BaseNoteActivity> T newNote(BaseActivity list) {
        // The list's 增加 item opens the note, which is ready once its number shows. T is whatever
        // next() returns.
        waitFor(() -> true);
        list.buttonRight.performClick();
        clickMenu("增加");
        T note = next(list);
        waitFor(() -> note.textNoteno.getText().length() > 0);
        return note;
    }

    static void pickCustomer(BaseNoteActivity note, String name) {
        // Builds the customer picker from the intent the note started and searches the name. After
        // exactly that one customer is listed, it clicks row 0 through the listener and hands the
        // picker's result back.
        note.findViewById(R.id.item_custname).performClick();
        Intent sent = shadowOf(note).getNextStartedActivity();
        CustHelpActivity help = org.robolectric.Robolectric.buildActivity(CustHelpActivity.class, sent).setup().get();
        settle();
        help.editFindbox.setText(name);
        help.findViewById(R.id.image_search).performClick();
        waitFor(() -> help.datasetList.size() == 1 && help.datasetList.get(0).getCustname().equals(name));
        sleepClick();
        ListView lv = (ListView) help.findViewById(R.id.listView);
        View row = help.myAdapter.getView(0, null, lv);
        lv.getOnItemClickListener().onItemClick(lv, row, 0, 0);
        shadowOf(note).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        waitFor(() -> name.equals(((TextView) note.findViewById(R.id.text_custname)).getText().toString()));
    }

    /** Types the ware number, searches, and enters amounts into the first colour's first two sizes. */
    static void grid(Xsck_srActivity sr, String wareno, int s, int m) {
        // The first row's HScrollLayout holds one EditText per size, so children 0 and 1 are S and
        // M.
        search((EditText) sr.findViewById(R.id.edit_wareno), wareno);
        waitFor(() -> sr.lv.getAdapter().getCount() > 0 && sr.lv.getChildCount() > 0);
        HScrollLayout cells = (HScrollLayout) sr.lv.getChildAt(0).findViewById(R.id.hsl);
        type((EditText) cells.getChildAt(0), s);
        type((EditText) cells.getChildAt(1), m);
        sr.buttonRight.performClick();
        toast("增加成功，请继续增加下一个...");
    }

    static void byHand(BaseNoteHandActivity hand, String wareno) {
        // Passes only when the add toast shows.
        byHandAttempt(hand, wareno);
        toast("增加成功，请继续增加下一个...");
    }

    static void byHandAttempt(BaseNoteHandActivity hand, String wareno) {
        // Leaves the outcome to the caller, which waits for whichever toast it expects.
        search(hand.editWareno, wareno);
        waitFor(() -> hand.colorAdapter != null && hand.colorAdapter.getCount() > 0);
        hand.findViewById(R.id.check_colorall).performClick();
        hand.findViewById(R.id.check_sizeall).performClick();
        hand.buttonRight.performClick();
    }

    static void search(EditText edit, String text) {
        edit.setText(text);
        // Sets the text, then fires the search action as the keyboard would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static void type(EditText cell, int amount) {
        // Focus comes first, then the text. An amount of 0 clears the cell instead of writing 0.
        cell.requestFocus();
        cell.setText(amount == 0 ? "" : "" + amount);
    }

    static void costRow(Xsck_fyActivity fy, String name, String curr) {
        ListView lv = (ListView) fy.findViewById(R.id.listView);
        // Every row with that name gets the amount, between focus in and focus out. If no row
        // matches, nothing changes.
        for (int i = 0; i < fy.datasetList.size(); i++)
            if (fy.datasetList.get(i).getCgname().equals(name)) {
                View row = fy.myAdapter.getView(i, null, lv);
                EditText edit = (EditText) row.findViewById(R.id.edit_curr);
                edit.getOnFocusChangeListener().onFocusChange(edit, true);
                edit.setText(curr);
                edit.getOnFocusChangeListener().onFocusChange(edit, false);
            }
    }

    /** Opens the note's top-right menu and taps an item; a question dialog is answered 是. */
    static void menu(BaseNoteActivity note, String item) {
        note.buttonRight.performClick();
        clickMenu(item);
        // Unlike clickMenu alone, this also confirms a question dialog when one is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
    }

    static void clickMenu(String item) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // find gives the item's text view, and its parent row takes the click.
        View row = find(popup.getContentView(), item);
        assertTrue("no menu item " + item, row != null);
        ((View) row.getParent()).performClick();
    }

    /** Waits for a toast; on time-out tells which toast showed instead. */
    static void toast(String text) {
        // If the wait times out, the comparison with the latest toast fails and shows the toast
        // that did appear. If that toast matches after all, the step passes.
        try {
            waitForToast(text);
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }


    // ---- base data in the stand-in's store ----

    static long customer(String name) throws Exception {
        synchronized (Store.class) {
            // Returns the new custid of a customer with pricetype 1 and discount 0.
            return S.table("customer").add(new JSONObject().put("custname", name).put("pricetype", 1).put("discount", 0)
                    .put("linkman", "").put("mobile", "").put("tel", "").put("address", "").put("noused", 0)).getLong("custid");
        }
    }

    /** A ware at retail 100 / 售价一 80 with sizes S, M and the given number of colours: {wareid, S, M, colours...}. */
    static long[] ware(String wareno, int colours) throws Exception {
        // Colour numbers are "0", "1", and so on by index, so the first colour's code is 0. r[3]
        // onward hold the colour ids.
        synchronized (Store.class) {
            long grp = S.table("sizegroup").add(new JSONObject().put("sizegrpname", "组" + wareno).put("noused", 0)).getLong("sizegrpid");
            long[] r = new long[3 + colours];
            r[1] = S.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "S").put("sizeno", "1").put("ordid", 1).put("noused", 0)).getLong("sizeid");
            r[2] = S.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "M").put("sizeno", "2").put("ordid", 2).put("noused", 0)).getLong("sizeid");
            r[0] = S.table("warecode").add(new JSONObject().put("wareno", wareno).put("warename", "衣" + wareno).put("units", "件")
                    .put("sizegrpid", grp).put("retailsale", 100).put("sale1", 80).put("entersale", 50).put("brandid", 0)
                    .put("provid", 0).put("typeid", 0).put("prodno", "").put("imagename", "").put("noused", 0)).getLong("wareid");
            for (int i = 0; i < colours; i++) {
                r[3 + i] = S.table("colorcode").add(new JSONObject().put("colorname", "色" + i + wareno).put("colorno", "" + i).put("brandid", 0).put("noused", 0)).getLong("colorid");
                S.table("warecolor").add(new JSONObject().put("wareid", r[0]).put("colorid", r[3 + i]));
            }
            return r;
        }
    }

    static void stock(long house, long[] w, double amount) throws Exception {
        synchronized (Store.class) {
            // Adds the amount to S (index 1) and M (index 2) of every colour from index 3 on.
            for (int c = 3; c < w.length; c++)
                for (int z = 1; z <= 2; z++)
                    S.addStock(house, w[0], w[c], w[z], amount);
        }
    }

    static long cost(String name) throws Exception {
        synchronized (Store.class) {
            // A charge with bj 1 under the test's name, which costRow finds on the cost screen.
            return S.table("chargescode").add(new JSONObject().put("cgname", name).put("bj", 1).put("noused", 0)).getLong("cgid");
        }
    }
}
