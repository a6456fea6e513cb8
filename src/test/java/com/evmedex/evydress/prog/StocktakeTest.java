/*
 * Drives the opening-stock, temporary-count and stocktake screens end to end, then checks the
 * stock figures kept in the store. Each test creates its own ware and logs in. Where the book
 * figure matters, it seeds stock under the Store.class lock and then steps through the screens
 * with the helpers at the bottom. menu opens a screen's top-right popup, taps an item and answers
 * any question. scan feeds a barcode and a count into a bar screen. tempCount, newStocktake and
 * merge chain these steps into larger ones. Every read or write of the shared store happens inside
 * synchronized(Store.class).
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.standin.Store;
import com.evmedex.view.Numberpicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening stock, temporary counts and stocktakes through their screens. */
public class StocktakeTest extends AppTest {
    /**
     * Account 1's store, shared by every test in both classes, which is why each test works on its
     * own uniquely numbered ware.
     */
    static final Store S = Store.of(1);

    @Test
    public void openingStockCommittedPutsItsQuantitiesIntoStock() throws Exception {
        // The suffix keeps ware numbers apart between tests on the shared store; it is not
        // zero-padded, so a remainder of 42 gives "QC42".
        String wareno = "QC" + System.nanoTime() % 100000;
        // w holds {wareid, colorid, sizeid}, the key that stock() reads back.
        long[] w = ware(wareno);
        login();
        long house = userInfo().getHouseid();
        FirsthouseActivity list = runProg("期初库存", "Firsthouse|1100");
        menu(list, "增加");
        Firsthouse_noteActivity note = next(list);
        // Lines are added only once the new note has been given its number.
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());

        tap(note.buttonBar);
        Firsthouse_barActivity bar = next(note);
        scan(bar, bar.editBarcode, bar.npCount, bar.textBarnum, wareno + "RM", 6);
        bar.onBackPressed();
        // Going back to the note is what makes it show the scanned line; the test waits for
        // exactly one line.
        waitFor(() -> note.datasetList.size() == 1);
        assertEquals("总数量:6", text(note, R.id.text_sumamt));

        menu(note, "提交");
        waitForToast("提交成功！");
        // The ware is new, so its stock starts at 0 and the committed 6 is the whole figure.
        assertEquals(6, stock(house, w), 0);
        // The test expects the committed note in row 0, with statetag 1.
        assertEquals(1, (int) list.datasetList.get(0).getStatetag());
    }

    @Test
    public void temporaryCountMergedCalculatedAndCommittedSetsStockToTheCount() throws Exception {
        String wareno = "PD" + System.nanoTime() % 100000;
        long[] w = ware(wareno);
        login();
        long house = userInfo().getHouseid();
        // Book stock of 7 is seeded before the stocktake exists, so that calculating the book
        // figure finds it.
        synchronized (Store.class) {
            S.addStock(house, w[0], w[1], w[2], 7);
        }
        // The temporary count (4 pieces of colour R, size M) is submitted before the stocktake is
        // opened, so that the merge picker can list it.
        String temp = tempCount(wareno + "RM", 4);

        KcpdglActivity list = runProg("库存盘点", "Kcpdgl|5004");
        Kcpdgl_noteActivity note = newStocktake(list);
        merge(note, temp);
        // The merge copies the temporary count into the stocktake as a line with checkamt 4.
        waitFor(() -> note.datasetList.size() == 1 && note.datasetList.get(0).getCheckamt() == 4);

        menu(note, "计算账面数");
        Kcpdgl_calcActivity calc = next(note);
        // Mode 0 is the default here; the check is that the count is kept and only the book figure
        // is filled in.
        assertTrue(((android.widget.RadioButton) calc.findViewById(R.id.radio_calcfs0)).isChecked());
        calc.buttonRight.performClick();
        // the calculation's reply closes calc and reloads the lines (myFind empties the list until then)
        waitFor(() -> calc.isFinishing() && note.datasetList.size() == 1);
        // Book 7 and count 4 give a difference of 4 - 7 = -3.
        assertEquals("账面:7", text(note, R.id.text_sumbookamt));
        assertEquals("实盘:4", text(note, R.id.text_sumcheckamt));
        assertEquals("盈亏:-3", text(note, R.id.text_sumamt));

        menu(note, "提交");
        waitForToast("提交成功！");
        // Committing sets stock to the counted 4 rather than adding to the 7.
        assertEquals(4, stock(house, w), 0);
    }

    @Test
    public void countsEnteredByGridAndByHandAddUpAgainstTheBook() throws Exception {
        String wareno = "GR" + System.nanoTime() % 100000;
        long[] w = ware(wareno);
        login();
        synchronized (Store.class) {
            // A book figure of 2 for the grid and hand entries to be measured against.
            S.addStock(userInfo().getHouseid(), w[0], w[1], w[2], 2);
        }
        KcpdglActivity list = runProg("库存盘点", "Kcpdgl|5004");
        Kcpdgl_noteActivity note = newStocktake(list);

        tap(note.buttonSr);
        Kcpdgl_srActivity sr = next(note);
        sr.editWareno.setText(wareno);
        sr.editWareno.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> sr.lv.getAdapter() != null && sr.lv.getAdapter().getCount() > 0);
        // The ware has one colour and one size, so the grid has a single cell: child 0 of row 0's
        // HScrollLayout.
        EditText cell = (EditText) ((ViewGroup) sr.lv.getAdapter().getView(0, null, sr.lv).findViewById(R.id.hsl)).getChildAt(0);
        cell.setText("3");
        // The focus-loss listener is called directly so that the typed 3 is taken up; no real
        // focus change happens in the test.
        cell.getOnFocusChangeListener().onFocusChange(cell, false);
        sr.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        // The grid screen is closed by hand before the hand-entry screen is opened from the same
        // note.
        sr.finish();

        tap(note.buttonSel);
        Kcpdgl_handActivity hand = next(note);
        hand.editWareno.setText(wareno);
        hand.editWareno.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> hand.colorAdapter != null && hand.colorAdapter.getCount() == 1);
        // Ticking all colours and all sizes selects the one colour/size cell.
        hand.checkColorall.performClick();
        hand.checkSizeall.performClick();
        // Toasts are cleared so that the same success text already shown by the grid entry cannot
        // satisfy the next wait.
        resetToasts();
        hand.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        hand.onBackPressed();

        // Grid 3 plus hand entry 1 gives a count of 4, and 4 - 2 gives a difference of 2.
        waitFor(() -> "实盘:4".equals(text(note, R.id.text_sumcheckamt)));
        assertEquals("账面:2", text(note, R.id.text_sumbookamt));
        assertEquals("盈亏:2", text(note, R.id.text_sumamt));
    }

    @Test
    public void aTemporaryCountIsMergedOnlyOnce() throws Exception {
        String wareno = "LP" + System.nanoTime() % 100000;
        ware(wareno);
        login();
        String temp = tempCount(wareno + "RM", 2);
        KcpdglActivity list = runProg("库存盘点", "Kcpdgl|5004");
        Kcpdgl_noteActivity first = newStocktake(list);
        merge(first, temp);
        waitFor(() -> first.datasetList.size() == 1);

        // The second stocktake is opened from the same list while the first still holds the merged
        // count.
        Kcpdgl_noteActivity second = newStocktake(list);
        Kcpdgl_mergeActivity picker = merge(second, temp);
        // The refusal toast names the first stocktake's number, showing which note already took
        // the count.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("已合并到盘点单" + first.noteno));
        // The picker stays open and the second note gets no lines.
        assertTrue(!picker.isFinishing());
        assertEquals(0, second.datasetList.size());
    }

    @Test
    public void stockLoadedIntoAStocktakeAndCountedAsBookedLeavesStockAsItWas() throws Exception {
        String wareno = "KC" + System.nanoTime() % 100000;
        long[] w = ware(wareno);
        login();
        long house = userInfo().getHouseid();
        synchronized (Store.class) {
            // A season name unique to this ware makes the load filter select only this ware's
            // stock.
            S.table("warecode").get(w[0]).put("seasonname", "季" + wareno);
            S.addStock(house, w[0], w[1], w[2], 5);
        }
        KcpdglActivity list = runProg("库存盘点", "Kcpdgl|5004");
        Kcpdgl_noteActivity note = newStocktake(list);

        menu(note, "载入库存");
        Kcpdgl_loadkcActivity load = next(note);
        ((EditText) load.findViewById(R.id.edit_seasonname)).setText("季" + wareno);
        load.buttonRight.performClick();
        waitFor(() -> note.datasetList.size() == 1);
        // Loading stock brings in the book figure 5 with a count of 0.
        assertEquals("账面:5", text(note, R.id.text_sumbookamt));
        assertEquals("实盘:0", text(note, R.id.text_sumcheckamt));

        menu(note, "计算账面数");
        Kcpdgl_calcActivity calc = next(note);
        ((android.widget.RadioButton) calc.findViewById(R.id.radio_calcfs1)).setChecked(true);
        calc.buttonRight.performClick();
        waitFor(() -> calc.isFinishing() && note.datasetList.size() == 1);
        assertEquals("实盘:5", text(note, R.id.text_sumcheckamt));
        assertEquals("盈亏:0", text(note, R.id.text_sumamt));

        menu(note, "提交");
        waitForToast("提交成功！");
        // Count equals book, so committing leaves stock at 5.
        assertEquals(5, stock(house, w), 0);
    }

    @Test
    public void aLineDeletedFromATemporaryCountLeavesThatNote() throws Exception {
        String wareno = "TD" + System.nanoTime() % 100000;
        ware(wareno);
        login();
        TemppdglActivity list = runProg("临时盘点", "Temppdgl|5005");
        menu(list, "增加");
        Temppdgl_noteActivity note = next(list);
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());
        tap(note.buttonBar);
        Temppdgl_barActivity bar = next(note);
        scan(bar, bar.editBarcode, bar.npCount, bar.textBarnum, wareno + "RM", 3);
        bar.onBackPressed();
        waitFor(() -> note.datasetList.size() == 1);
        // Typing a remark and then moving focus to edit_handno is followed by a wait on
        // haveRefushItem before the line is touched.
        EditText remark = note.findViewById(R.id.edit_remark);
        remark.requestFocus();
        remark.setText("盘" + wareno);
        note.findViewById(R.id.edit_handno).requestFocus();
        waitFor(() -> note.haveRefushItem);

        View row = note.myAdapter.getView(0, null, note.listView);
        // The row view is built from the adapter and its delete button clicked; yes() confirms the
        // question.
        row.findViewById(R.id.button_del).performClick();
        yes();
        waitFor(() -> note.datasetList.isEmpty());
        assertEquals("总数量:0", text(note, R.id.text_sumamt));
        synchronized (Store.class) {
            // Once the last line is deleted, tempcheckm holds no rows for this note.
            assertTrue(S.table("tempcheckm").where("noteno", note.noteno).isEmpty());
        }
        note.onBackPressed();
        // Back on the list, the note's row shows a total of 0.
        assertEquals(0f, list.datasetList.get(0).getTotalamt(), 0);
    }

    // ---- steps through the screens ----

    /** A submitted temporary count of n pieces of a barcode; returns its noteno. */
    static String tempCount(String barcode, int n) {
        // Runs the same add/scan/submit path as a full test, so callers get a note that is already
        // submitted.
        TemppdglActivity list = runProg("临时盘点", "Temppdgl|5005");
        menu(list, "增加");
        Temppdgl_noteActivity note = next(list);
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());
        tap(note.buttonBar);
        Temppdgl_barActivity bar = next(note);
        scan(bar, bar.editBarcode, bar.npCount, bar.textBarnum, barcode, n);
        bar.onBackPressed();
        waitFor(() -> note.datasetList.size() == 1);
        menu(note, "提交");
        waitForToast("提交成功！");
        // The noteno is what the merge picker lists, in its keys.
        return note.noteno;
    }

    static Kcpdgl_noteActivity newStocktake(KcpdglActivity list) {
        menu(list, "增加");
        Kcpdgl_noteActivity note = next(list);
        // The note is ready for menus once its number shows.
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());
        return note;
    }

    /** 合并临盘单: ticks the temporary count in the picker and confirms. */
    static Kcpdgl_mergeActivity merge(Kcpdgl_noteActivity note, String temp) {
        menu(note, "合并临盘单");
        Kcpdgl_mergeActivity picker = next(note);
        // Waits until the picker lists the temporary count, then finds its row by the index of its
        // noteno in keys.
        waitFor(() -> picker.keys.contains(temp));
        int pos = picker.keys.indexOf(temp);
        View row = picker.myAdapter.getView(pos, null, picker.listView);
        sleepClick();
        // The item-click listener is called with the adapter-built row, and pos is used as the id,
        // to tick the entry before confirming.
        picker.listView.getOnItemClickListener().onItemClick(picker.listView, row, pos, pos);
        menu(picker, "确认合并");
        return picker;
    }

    /** Types a barcode with a count into a bar screen (its ok/err sounds registered with the media shadow). */
    static void scan(Activity bar, EditText edit, Numberpicker count, TextView barnum, String code, int n) {
        registerBeeps();
        // The count is set before the barcode is entered, so the scan takes n pieces at once.
        count.setNumber("" + n);
        edit.setText(code);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait ends when the screen's barcode count shows n.
        waitFor(() -> ("" + n).equals(barnum.getText().toString()));
    }

    /** Opens the screen's top-right menu, taps an item and answers 是 to a question it asks. */
    static void menu(BaseActivity screen, String item) {
        // Dialog and toast shadows are cleared first, so the latest dialog and any toast checked
        // afterwards come from this item.
        ShadowAlertDialog.reset();
        resetToasts();
        sleepClick();
        screen.buttonRight.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The item is found by its label text; the click goes to the label's parent view, the
        // popup row.
        View label = find(popup.getContentView(), item);
        assertNotNull("no menu item " + item, label);
        ((View) label.getParent()).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // If tapping the item shows a question, its positive button is pressed; otherwise nothing
        // more is done.
        if (dialog != null && dialog.isShowing())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }


    // ---- base data in the stand-in's store ----

    /** A ware with one colour (colour code R) and one size (code M) under a brand whose barcodes are 货号+色码+尺码代号: {wareid, colorid, sizeid}. */
    static long[] ware(String wareno) throws Exception {
        synchronized (Store.class) {
            // barfs 1 is the brand setting under which wareno + "RM" is scanned as colour R, size
            // M.
            long brand = S.table("brand").add(new JSONObject().put("brandname", "牌" + wareno).put("barfs", 1).put("noused", 0)).getLong("brandid");
            long grp = S.table("sizegroup").add(new JSONObject().put("sizegrpname", "组" + wareno).put("noused", 0)).getLong("sizegrpid");
            long size = S.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "中").put("sizeno", "M")
                    .put("ordid", 1).put("noused", 0)).getLong("sizeid");
            // brandid 0 on the colour, as in TransferTest's colours.
            long color = S.table("colorcode").add(new JSONObject().put("colorname", "红" + wareno).put("colorno", "R")
                    .put("brandid", 0).put("noused", 0)).getLong("colorid");
            long ware = S.table("warecode").add(new JSONObject().put("wareno", wareno).put("warename", "衣" + wareno).put("units", "件")
                    .put("sizegrpid", grp).put("brandid", brand).put("retailsale", 100).put("entersale", 50).put("provid", 0)
                    .put("typeid", 0).put("prodno", "").put("prodyear", "").put("seasonname", "").put("imagename", "").put("noused", 0)).getLong("wareid");
            // Links the colour to the ware; the returned array order {ware, color, size} is what
            // stock() expects.
            S.table("warecolor").add(new JSONObject().put("wareid", ware).put("colorid", color));
            return new long[]{ware, color, size};
        }
    }

    /**
     * Reads the stock for house, ware, colour and size under the store lock.
     */
    static double stock(long house, long[] w) {
        synchronized (Store.class) {
            return S.stock(house, w[0], w[1], w[2]);
        }
    }
}
