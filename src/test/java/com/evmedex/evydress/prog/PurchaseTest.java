/*
 * Runs the purchase-in and purchase-return screens end to end under Robolectric, against a server
 * reached with signed JSON posts. Each test logs in, creates its own brand, colours, sizes, two
 * wares and a supplier in baseData, opens a new note from the list's menu and picks the supplier.
 * It then adds lines through the hand, grid, bar or camera screens and commits through the menu.
 * Finally it checks totals on screen and stock, costs and refusals through the API. The run suffix
 * n and the ids baseData fills are shared by all helpers, so baseData must follow login and
 * precede anything that reads those ids.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.BaseNoteHandActivity;
import com.evmedex.evydress.BaseNoteSrActivity;
import com.evmedex.evydress.R;
import com.evmedex.standin.Store;
import com.evmedex.tools.HttpUtil;
import com.evmedex.zxing.CaptureActivity;
import com.evmedex.zxing.Frames;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Purchase in and purchase return: lines by grid and by scan, costs, payment, check, commit and stock. */
public class PurchaseTest extends AppTest {
    /**
     * Last five digits of nanoTime, zero-padded, so names and goods numbers differ between runs; a
     * time ending in 12345 gives warenoA "8112345" and colour number "7112345".
     */
    final String n = String.format("%05d", System.nanoTime() % 100000);
    /**
     * Server ids set by baseData; they stay 0 until it runs, and ware() reads red and blue, so the
     * colours must be created first.
     */
    long red, blue, sizeS, sizeM, wareA, wareB;
    /**
     * provname is both typed into the help screen's search box and matched against its rows in
     * supplier().
     */
    String provname = "IP供应商" + n, warenoA = "81" + n, warenoB = "82" + n;

    @Test
    public void purchaseInByGridsAndScanRaisesStockOnCommit() throws Exception {
        login();
        baseData();
        Cgrk_noteActivity note = newNote(runProg("采购入库", "Cgrk|3001"));
        supplier(note);

        Cgrk_handActivity hand = open(note, note.buttonSel);
        loadWare(hand, hand.editWareno, warenoA);
        // Selecting all colours and all sizes marks 2 x 2 = 4 cells; one press of the add button
        // lifts the count per cell to 2, so the amount is 4 x 2 = 8.
        hand.checkColorall.performClick();
        hand.checkSizeall.performClick();
        hand.npCount.findViewById(R.id.btn_add).performClick();
        assertEquals("8", hand.editAmount.getText().toString());
        hand.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        hand.onBackPressed();

        Cgrk_srActivity sr = open(note, note.buttonSr);
        loadWare(sr, sr.editWareno, warenoB);
        // Row 0 / column 0 is red / S and row 1 / column 1 is blue / M, giving 3 + 2 = 5, which
        // the stock checks for ware B confirm.
        cells(sr, new int[][]{{0, 0, 3}, {1, 1, 2}});
        assertEquals("5", sr.editAmount.getText().toString());
        sr.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        sr.onBackPressed();

        Cgrk_barActivity bar = open(note, note.buttonBar);
        bar.checkContinue.setChecked(true);
        // Ware number + colour number + size number "2" decodes to ware A, red, M, one piece: red
        // M ends at 2 + 1 = 3 and the note at 8 + 5 + 1 = 14 pieces.
        scan(bar, warenoA + "71" + n + "2");
        bar.onBackPressed();
        // Lines are one per ware and colour (A red, A blue, B red, B blue), so four rows; 14
        // pieces at the entry price of 50 give 700.00.
        waitFor(() -> note.datasetList.size() == 4 && text(note, R.id.text_sumamt).equals("总数量:14"));
        assertEquals("总金额:700.00", text(note, R.id.text_sumcurr));

        commit(note);
        assertEquals(2, stock(wareA, red, sizeS), 0);
        assertEquals(3, stock(wareA, red, sizeM), 0);
        assertEquals(2, stock(wareA, blue, sizeM), 0);
        assertEquals(3, stock(wareB, red, sizeS), 0);
        assertEquals(2, stock(wareB, blue, sizeM), 0);
        assertEquals(0, stock(wareB, red, sizeM), 0);
    }

    @Test
    public void barScreenTakesInputWhileItSpeaksTheCount() throws Exception {
        login();
        baseData();
        Cgrk_noteActivity note = newNote(runProg("采购入库", "Cgrk|3001"));
        supplier(note);
        Cgrk_barActivity bar = open(note, note.buttonBar);
        // With speaking on and the count at 12, one barcode submit should add 12 pieces.
        bar.checkTalk.setChecked(true);
        bar.npCount.setNumber(12);
        bar.editBarcode.setText(warenoA + "71" + n + "2");
        bar.editBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idles the main looper repeatedly for up to 60 s, timing each pass, so the test proves
        // the count arrives without any single pass holding the main thread long.
        long longest = 0, end = System.currentTimeMillis() + 60000;
        while (!text(bar, R.id.text_barnum).equals("12") && System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();                      // the reply's handler runs here
            longest = Math.max(longest, System.currentTimeMillis() - start);
            Thread.sleep(10);
        }
        assertEquals("12", text(bar, R.id.text_barnum));
        assertTrue("the screen was held " + longest + " ms", longest < 500);  // two digits, 350 ms apart
    }

    @Test
    public void costsPaymentAndCheckOfACommittedPurchase() throws Exception {
        login();
        baseData();
        JSONObject cost = api("chargescode/add", new JSONObject().put("cgname", "IC运费" + n).put("bj", 1));
        CgrkActivity list = runProg("采购入库", "Cgrk|3001");
        Cgrk_noteActivity note = newNote(list);
        supplier(note);
        // One piece of each of ware A's four cells: two colour rows worth 4 x 50 = 200.
        handAll(open(note, note.buttonSel), warenoA);
        waitFor(() -> note.datasetList.size() == 2);

        note.findViewById(R.id.item_totalcost).performClick();
        Cgrk_fyActivity fy = next(note);
        waitFor(() -> costRow(fy, "IC运费" + n) >= 0);
        int row = costRow(fy, "IC运费" + n);
        // The row view from getView is not on screen, so focus gain and loss are fired by hand
        // around the edit for the amount to reach the cost line.
        EditText curr = fy.myAdapter.getView(row, null, fy.listView).findViewById(R.id.edit_curr);
        curr.getOnFocusChangeListener().onFocusChange(curr, true);
        curr.setText("30");
        curr.getOnFocusChangeListener().onFocusChange(curr, false);
        fy.buttonRight.performClick();
        waitFor(fy::isFinishing);
        assertEquals("30.00", text(note, R.id.text_totalcost));
        commit(note);

        menu(note, "付款");
        Cgrk_payActivity pay = next(note);
        // Balance is goods 200 plus the 30 cost just entered.
        waitFor(() -> text(pay, R.id.text_balcurr).equals("230.00"));
        pay.buttonRight.performClick();
        Cgrk_pay1Activity pay1 = next(pay);
        // The payment form opens with the whole balance as its amount.
        assertEquals("230.00", text(pay1, R.id.edit_curr));
        pay1.findViewById(R.id.item_payname).performClick();
        // Takes the first payment type with a positive id, without searching.
        pick(pay1, R.id.text_payid, id -> Long.parseLong(id) > 0, null);
        ((EditText) pay1.findViewById(R.id.edit_curr)).setText("100");
        pay1.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        assertEquals("100.00", text(pay, R.id.text_gdcurr));
        // Paying 100 of 230 leaves 130.
        assertEquals("130.00", text(pay, R.id.text_balcurr));
        pay.onBackPressed();

        menu(note, "审核");
        yes();
        waitForToast("审核成功！");
        assertEquals("『" + userInfo().getUsername() + "』", text(note, R.id.text_checkman));
        JSONObject head = api("wareinh/get", new JSONObject().put("noteno", note.getNoteno())).getJSONArray("list").getJSONObject(0);
        // Server-side head keeps goods and costs apart; together they must equal the 230 shown.
        assertEquals(230, head.getDouble("totalcurr") + head.getDouble("totalcost"), 0);
        // The first stored cost line must be the charge code created at the top of this test.
        assertEquals(cost.getLong("cgid"), api("wareincost/list", new JSONObject().put("noteno", note.getNoteno()))
                .getJSONArray("list").getJSONObject(0).getLong("cgid"));
    }

    @Test
    public void purchaseReturnLowersStockOnCommit() throws Exception {
        login();
        baseData();
        long houseid = userInfo().getHouseid();
        // Seeds 5 pieces in each of ware A's four cells at the user's shop so the return has stock
        // to draw on.
        for (long c : new long[]{red, blue})
            for (long z : new long[]{sizeS, sizeM})
                Store.of(userInfo().getAccid()).addStock(houseid, wareA, c, z, 5);
        Cgth_noteActivity note = newNote(runProg("采购退货", "Cgth|3002"));
        supplier(note);
        Cgth_handActivity hand = open(note, note.buttonSel);
        loadWare(hand, hand.editWareno, warenoA);
        hand.checkColorall.performClick();
        hand.checkSizeall.performClick();
        // Without pressing add, each of the four cells carries 1 piece; after commit each cell
        // drops from 5 to 4.
        assertEquals("4", hand.editAmount.getText().toString());
        hand.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        hand.onBackPressed();
        waitFor(() -> note.datasetList.size() == 2 && text(note, R.id.text_sumamt).equals("总数量:4"));

        commit(note);
        for (long c : new long[]{red, blue})
            for (long z : new long[]{sizeS, sizeM})
                assertEquals(4, stock(wareA, c, z), 0);
        // A committed note reopens as read-only: browse title and goods button hidden.
        assertEquals("浏览采购退货单", note.textTitle.getText().toString());
        assertEquals(View.INVISIBLE, note.buttonSel.getVisibility());
    }

    @Test
    public void noteRefusesGoodsAndCommitWithoutSupplierAndEditsOfACommittedNote() throws Exception {
        login();
        baseData();
        CgrkActivity list = runProg("采购入库", "Cgrk|3001");
        Cgrk_noteActivity note = newNote(list);
        sleepClick();
        note.buttonSel.performClick();
        // Without a supplier, the goods button only shows a toast and starts no screen.
        assertEquals("请选择供应商!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(note).getNextStartedActivity());
        menu(note, "提交");
        yes();
        // Committing without a supplier is refused with the same message.
        assertEquals("请选择供应商!", ShadowToast.getTextOfLatestToast());

        supplier(note);
        handAll(open(note, note.buttonSel), warenoB);
        waitFor(() -> note.datasetList.size() == 2);
        commit(note);
        note.onBackPressed();

        // The newest note must be at position 0 of the list after returning.
        View row = list.myAdapter.getView(0, null, list.listView);
        assertEquals(note.getNoteno(), ((TextView) row.findViewById(R.id.text_noteno)).getText().toString());
        sleepClick();
        list.listView.getOnItemClickListener().onItemClick(list.listView, row, 0, 0);
        Cgrk_noteActivity again = next(list);
        waitFor(() -> again.datasetList.size() == 2);
        assertEquals("浏览采购入库单", again.textTitle.getText().toString());
        assertEquals(View.INVISIBLE, again.buttonSr.getVisibility());
        assertFalse(again.findViewById(R.id.edit_remark).isEnabled());
        sleepClick();
        // Tapping a line of a committed note opens the grid screen in browse mode.
        again.listView.getOnItemClickListener().onItemClick(again.listView, again.myAdapter.getView(0, null, again.listView), 0, 0);
        Cgrk_srActivity sr = next(again);
        assertEquals("浏览商品", sr.textTitle.getText().toString());
        // post rather than api, because the server answers with a failure code here and api would
        // assert on it.
        JSONObject refused = post("wareinh/update", new JSONObject().put("noteno", note.getNoteno()).put("remark", "x"));
        assertEquals("单据已提交，不允许修改！", refused.getString("msg"));
    }

    /** Goods of a brand coded 货号+色码+尺码代号: wares A and B in red/blue and S/M, and a supplier. */
    void baseData() throws Exception {
        // Colour numbers "71"+n / "72"+n and size numbers "1" / "2" are the parts scan codes in
        // these tests are built from.
        long brand = api("brand/add", new JSONObject().put("brandname", "IB品牌" + n).put("barfs", 1)).getLong("brandid");
        red = api("colorcode/add", new JSONObject().put("colorname", "I红" + n).put("colorno", "71" + n).put("brandid", brand)).getLong("colorid");
        blue = api("colorcode/add", new JSONObject().put("colorname", "I蓝" + n).put("colorno", "72" + n).put("brandid", brand)).getLong("colorid");
        long group = api("sizegroup/add", new JSONObject().put("sizegrpname", "IG" + n).put("sizelist", new JSONArray()
                .put(new JSONObject().put("sizename", "S").put("sizeno", "1"))
                .put(new JSONObject().put("sizename", "M").put("sizeno", "2")))).getLong("sizegrpid");
        // Re-reads the group to learn the size ids the server assigned, taking S and M by their
        // position in the returned list.
        JSONArray sizes = api("sizegroup/get", new JSONObject().put("sizegrpid", group)).getJSONArray("list").getJSONObject(0).getJSONArray("sizelist");
        sizeS = sizes.getJSONObject(0).getLong("sizeid");
        sizeM = sizes.getJSONObject(1).getLong("sizeid");
        long type = api("waretype/add", new JSONObject().put("typename", "IT" + n)).getLong("typeid");
        wareA = ware(warenoA, "I上衣" + n, brand, group, type);
        wareB = ware(warenoB, "I裤子" + n, brand, group, type);
        // Contact fields are sent empty; only the name is used later.
        api("provide/add", new JSONObject().put("provname", provname).put("linkman", "").put("mobile", "").put("tel", "").put("address", ""));
    }

    long ware(String wareno, String name, long brand, long group, long type) throws Exception {
        // Both colours are attached to every ware; entersale 50 is the unit cost behind the 700.00
        // and 200 figures above.
        return api("warecode/add", new JSONObject().put("wareno", wareno).put("warename", name).put("brandid", brand)
                .put("sizegrpid", group).put("typeid", type).put("colorids", red + "," + blue).put("units", "件")
                .put("entersale", 50).put("retailsale", 100)).getLong("wareid");
    }

    /** A request signed as the logged-in user, refused or not. */
    static JSONObject post(String route, JSONObject data) throws Exception {
        // Signs with the account, user and access key and the fixed label "采购入库", whatever the
        // route.
        String sign = HttpUtil.getSign(userInfo().getAccid(), userInfo().getUserid(), userInfo().getAccesskey(), "采购入库");
        // Posts to apiurl + route + ".do" with body {"sign": ..., "data": ...} and returns the
        // parsed reply unchanged.
        return new JSONObject(HttpUtil.post(userInfo().getApiurl() + route + ".do", "{\"sign\":" + sign + ",\"data\":" + data + "}"));
    }

    static JSONObject api(String route, JSONObject data) throws Exception {
        JSONObject r = post(route, data);
        // Code 1 is success; on any other code the server's msg becomes the assertion message.
        assertEquals(r.optString("msg"), 1, r.getInt("code"));
        return r.getJSONObject("data");
    }

    /** Stock of a cell in the user's shop, as waresum/getWareAmountAndTitle reports it. */
    static double stock(long wareid, long colorid, long sizeid) throws Exception {
        // Sums every kclist entry matching the colour and size, so several entries for one cell
        // add up and a missing cell reports 0.
        JSONArray kc = api("waresum/getWareAmountAndTitle", new JSONObject().put("wareid", wareid)
                .put("houseid", userInfo().getHouseid())).getJSONArray("kclist");
        double sum = 0;
        for (int i = 0; i < kc.length(); i++)
            if (kc.getJSONObject(i).getLong("colorid") == colorid && kc.getJSONObject(i).getLong("sizeid") == sizeid)
                sum += kc.getJSONObject(i).getDouble("amount");
        return sum;
    }

    /** 增加 from the list's menu: the new note, numbered by the server. */
    static <T extends BaseNoteActivity> T newNote(Activity list) {
        // The note number is filled asynchronously, so the note is returned only once its number
        // text is non-empty.
        menu((BaseActivity) list, "增加");
        T note = next(list);
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());
        return note;
    }

    void supplier(BaseNoteActivity note) throws Exception {
        note.findViewById(R.id.item_provname).performClick();
        // Searches for the supplier by name and taps the row whose name matches exactly.
        pick(note, R.id.text_provname, provname::equals, provname);
        waitFor(() -> text(note, R.id.text_provname).equals(provname));
    }

    /** The screen a guarded button of the note opens. */
    static <T extends Activity> T open(Activity note, View button) throws Exception {
        // sleepClick precedes the click because the button guards against rapid repeat taps.
        sleepClick();
        button.performClick();
        return next(note);
    }

    /** Types the goods number and searches, as the keyboard's search key does. */
    static void loadWare(Activity screen, EditText wareno, String no) {
        wareno.setText(no);
        wareno.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Hand screens also wait until both colours are listed, since select-all depends on them.
        waitFor(() -> !text(screen, R.id.text_warename).isEmpty()
                && (!(screen instanceof BaseNoteHandActivity) || ((BaseNoteHandActivity) screen).colorAdapter.getCount() == 2));
    }

    /** One of every colour and size of a ware, saved from the hand screen. */
    static void handAll(BaseNoteHandActivity hand, String wareno) {
        loadWare(hand, hand.editWareno, wareno);
        hand.checkColorall.performClick();
        hand.checkSizeall.performClick();
        hand.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        hand.onBackPressed();
    }

    /** Types {row, col, amount} into the cells of the colour x size grid. */
    static void cells(BaseNoteSrActivity sr, int[][] input) {
        // Row views come straight from the adapter; column c[1] is the c[1]-th child of the row's
        // hsl container.
        View[] rows = new View[sr.lv.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = sr.lv.getAdapter().getView(i, null, sr.lv);
        for (int[] c : input) {
            EditText cell = (EditText) ((ViewGroup) rows[c[0]].findViewById(R.id.hsl)).getChildAt(c[1]);
            cell.setText(String.valueOf(c[2]));
            // Firing focus loss is what stores the typed amount into the grid and updates the
            // screen's total.
            cell.getOnFocusChangeListener().onFocusChange(cell, false);
        }
    }

    /** Scans a code with the bar screen's camera (continuous mode) and leaves the camera screen. */
    static void scan(Cgrk_barActivity bar, String code) throws Exception {
        registerBeeps();
        CaptureActivity capture = open(bar, bar.findViewById(R.id.image_scanbarcode));
        // Frames.show feeds the code to the camera screen; continuous mode keeps it open, so it is
        // closed by hand afterwards.
        Frames.show(capture, code);
        // Waits for the bar screen's piece counter to read 1, i.e. the scan was accepted.
        waitFor(() -> bar.textBarnum.getText().toString().equals("1"));
        capture.onBackPressed();
    }

    static void commit(BaseNoteActivity note) {
        menu(note, "提交");
        yes();
        waitForToast("提交成功！");
        // noteStatetag turns 1 once the note is committed; callers check stock only after that.
        waitFor(() -> note.noteStatetag == 1);
    }

    /** Picks an item of the right-top menu by its label. */
    static void menu(BaseActivity screen, String label) {
        screen.buttonRight.performClick();
        // The menu is a popup; its rows are found through the latest popup Robolectric recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = popup.getContentView().findViewById(R.id.lib_trm_list);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i).findViewById(R.id.lib_trm_text)).getText().toString().equals(label)) {
                items.getChildAt(i).performClick();
                return;
            }
        // Reached only when no row carries the label, so a renamed menu item fails loudly.
        fail("no menu item " + label);
    }

    /**
     * Opens the help screen the caller started (searching findbox when given), taps the first row
     * whose view textId matches and hands the result back to the caller.
     */
    @SuppressWarnings("unchecked")
    static void pick(Activity caller, int textId, Predicate<String> match, String findbox) throws Exception {
        // The help screen is built from the very intent the caller started, so it receives the
        // same extras.
        Intent sent = shadowOf(caller).getNextStartedActivity();
        Activity help = Robolectric.buildActivity((Class<Activity>) Class.forName(sent.getComponent().getClassName()), sent).setup().get();
        settle();
        if (findbox != null) {
            EditText box = help.findViewById(R.id.edit_findbox);
            box.setText(findbox);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        ListView lv = help.findViewById(R.id.listView);
        // Rows load asynchronously, so the first matching row is awaited before tapping it.
        waitFor(() -> row(lv, textId, match) != null);
        sleepClick();
        lv.getOnItemClickListener().onItemClick(lv, row(lv, textId, match), 0, 0);
        // Hands the help screen's result code and intent back to the caller as onActivityResult
        // would receive them.
        shadowOf(caller).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        waitFor(() -> true);
    }

    static View row(ListView lv, int textId, Predicate<String> match) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // A null view or one without the text view is skipped rather than failing.
            TextView t = v == null ? null : v.findViewById(textId);
            if (t != null && match.test(t.getText().toString()))
                return v;
        }
        // null tells pick's waitFor that no matching row has appeared yet.
        return null;
    }

    static int costRow(Cgrk_fyActivity fy, String cgname) {
        // The datasetList index is used directly as the adapter position in the costs test; -1
        // means the charge has not loaded yet.
        for (int i = 0; i < fy.datasetList.size(); i++)
            if (fy.datasetList.get(i).getCgname().equals(cgname))
                return i;
        return -1;
    }
}
