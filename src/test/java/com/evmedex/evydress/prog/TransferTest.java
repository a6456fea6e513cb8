/*
 * Exercises transfers between shops: a transfer out (Dbck) from the logged-in user's shop 1 to a
 * second shop, and the matching transfer in (Dbrk) made by that shop's clerk. The tests check
 * per-colour/size stock in both shops. goods() seeds a fresh shop, a clerk, a brand, two colours,
 * two sizes and wares A (red, black) and B (red), all tagged with a five-digit suffix. sendOut
 * builds and commits a standard transfer out, loginAs switches user through the login screen, and
 * waiting opens the transfer-in picker. This menu helper neither resets dialogs nor answers
 * questions, so callers call yes() themselves, as commit does.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppLoginActivity;
import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.DbckNoteActivity;
import com.evmedex.evydress.help.DbrkNoteActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.standin.Seed;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers between shops: out of the user's shop (Dbck), into the receiving shop (Dbrk). */
public class TransferTest extends AppTest {
    /**
     * Each entry is label|prog|number; open splits only at the first bar, so runProg gets the
     * label and "Dbck|5001".
     */
    static final String OUT = "调拨出库|Dbck|5001", IN = "调拨入库|Dbrk|5002";

    /** A second shop with its clerk, and two goods (A: red and black, B: red) in sizes S and M. */
    static class Goods {
        /**
         * k is the shared suffix. shop2name, clerk, wareA and wareB are the texts the screens are
         * searched and checked by.
         */
        String k, shop2name, clerk, wareA, wareB;
        /**
         * Store ids: the second shop, wares a and b, colours red and black, sizes s and m.
         */
        long shop2, a, b, red, black, s, m;
    }

    static Goods goods() throws Exception {
        Goods g = new Goods();
        // Zero-padded to five digits: a remainder of 42 gives "00042", so the clerk is "K00042"
        // and ware A "KA00042".
        g.k = String.format("%05d", System.nanoTime() % 100000);
        synchronized (Store.class) {
            Store s = Store.of(1);
            g.shop2name = "二店" + g.k;
            g.shop2 = s.table("warehouse").add(new JSONObject().put("housename", g.shop2name).put("tel", "").put("address", "")
                    .put("remark", "").put("pricetype", 0).put("pricetype1", 0).put("noused", 0)).getLong("houseid");
            g.clerk = "K" + g.k;
            // The password is stored hashed with Seed.hash; loginAs types the plain "123456".
            s.table("employe").add(new JSONObject().put("epno", g.clerk).put("epname", "店员" + g.k).put("password", Seed.hash("123456"))
                    .put("passkey", 1).put("levelid", 0).put("houseid", g.shop2).put("noused", 0));
            // barfs 1 makes ware number + colour number + size number a barcode, so "B2" on ware A
            // scans as black, M.
            long brand = s.table("brand").add(new JSONObject().put("brandname", "品牌" + g.k).put("barfs", 1).put("noused", 0)).getLong("brandid");
            g.red = s.table("colorcode").add(new JSONObject().put("colorname", "红" + g.k).put("colorno", "R").put("brandid", 0).put("noused", 0)).getLong("colorid");
            g.black = s.table("colorcode").add(new JSONObject().put("colorname", "黑" + g.k).put("colorno", "B").put("brandid", 0).put("noused", 0)).getLong("colorid");
            long grp = s.table("sizegroup").add(new JSONObject().put("sizegrpname", "组" + g.k).put("noused", 0)).getLong("sizegrpid");
            // Size S has ordid 0 and M has ordid 1; the grids use column 0 for S and column 1 for
            // M.
            g.s = s.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "S").put("sizeno", "1").put("ordid", 0).put("noused", 0)).getLong("sizeid");
            g.m = s.table("sizecode").add(new JSONObject().put("sizegrpid", grp).put("sizename", "M").put("sizeno", "2").put("ordid", 1).put("noused", 0)).getLong("sizeid");
            g.wareA = "KA" + g.k;
            g.wareB = "KB" + g.k;
            // Ware A costs 60 to buy and sells at 120; its colour rows follow the order given, red
            // before black.
            g.a = ware(s, g.wareA, "外套" + g.k, brand, grp, 60, g.red, g.black);
            g.b = ware(s, g.wareB, "长裤" + g.k, brand, grp, 40, g.red);
        }
        return g;
    }

    static long ware(Store s, String wareno, String name, long brand, long grp, double price, long... colors) throws Exception {
        long id = s.table("warecode").add(new JSONObject().put("wareno", wareno).put("warename", name).put("units", "件")
                .put("brandid", brand).put("sizegrpid", grp).put("typeid", 0).put("provid", 0).put("prodno", "").put("imagename", "")
                .put("entersale", price).put("retailsale", price * 2).put("noused", 0)).getLong("wareid");
        // One warecolor row per colour passed; B gets only red.
        for (long c : colors)
            s.table("warecolor").add(new JSONObject().put("wareid", id).put("colorid", c));
        return id;
    }

    static double stock(long house, long ware, long color, long size) {
        synchronized (Store.class) {
            return Store.of(1).stock(house, ware, color, size);
        }
    }

    static <T extends Activity> T open(String prog) {
        // The limit of 2 keeps any later bars in the second part.
        String[] p = prog.split("\\|", 2);
        return runProg(p[0], p[1]);
    }

    /** Picks an item of the screen's top-right menu. */
    static void menu(BaseActivity a, String item) {
        a.buttonRight.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's items are the children of lib_trm_list; each label sits in lib_trm_text and
        // must match item exactly.
        LinearLayout list = popup.getContentView().findViewById(R.id.lib_trm_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.lib_trm_text)).getText().toString().equals(item)) {
                list.getChildAt(i).performClick();
                return;
            }
        // Reached only when no label matched, so a misspelt item fails the test here.
        throw new AssertionError("no menu item " + item);
    }

    /** Taps the list row whose text_<id> reads text. */
    static void tapRow(ListView list, int id, String text) {
        // Waits until a matching row exists, then looks it up again to get its index.
        waitFor(() -> row(list, id, text) >= 0);
        int i = row(list, id, text);
        sleepClick();
        // The click goes through performItemClick with a freshly built row view, as a user tap
        // would reach the list.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static int row(ListView list, int id, String text) {
        // Each row is built anew with getView(i, null, list). Matching is by containment, so
        // "总店->二店..." matches a search for the second shop's name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null && t.getText().toString().contains(text))
                return i;
        }
        return -1;
    }

    /** Chooses a shop in the shop picker the caller opened for a result. */
    static void pickShop(Activity caller, String housename) {
        // The picker the caller started is taken from the caller's started-activity queue and
        // built with that intent.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        HouseHelpActivity help = Robolectric.buildActivity(HouseHelpActivity.class, intent).setup().get();
        settle();
        // The search narrows the list so that the wanted shop is among the rows.
        help.editFindbox.setText(housename);                // other tests' shops can fill the first page
        help.imageSearch.performClick();
        tapRow(help.listView, R.id.text_housename, housename);
        // The picker's result code and intent are handed back to the caller as its activity
        // result.
        shadowOf(caller).receiveResult(intent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
    }

    /** Types a ware number into an entry screen and asks for the ware. */
    static void findWare(Activity screen, String wareno) {
        EditText e = screen.findViewById(R.id.edit_wareno);
        e.setText(wareno);
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Types amounts into the colour x size grid of an sr screen: {row, column, amount}... */
    static void grid(Dbck_srActivity sr, int[]... cells) {
        // The grid is ready only when the colour count is known and positive and the list has
        // rows.
        waitFor(() -> sr.iColorCount != null && sr.iColorCount > 0 && sr.lv.getAdapter().getCount() > 0);
        for (int[] c : cells) {
            View row = sr.lv.getAdapter().getView(c[0], null, sr.lv);
            // c[1] picks the child of the row's HScrollLayout, that is the size column; c[0] is
            // the colour row.
            EditText cell = (EditText) ((HScrollLayout) row.findViewById(R.id.hsl)).getChildAt(c[1]);
            cell.setText(String.valueOf(c[2]));
            // The focus-loss listener is called directly so that the typed amount is taken up.
            cell.getOnFocusChangeListener().onFocusChange(cell, false);
        }
    }

    /** A new transfer out of the user's shop to the given shop, as the note screen shows it. */
    static Dbck_noteActivity newTransferOut(DbckActivity list, String toShop) {
        menu(list, "增加");
        Dbck_noteActivity note = next(list);
        // The shop is picked only after the new note has its number; the helper then waits for
        // haveRefushItem.
        waitFor(() -> !note.textNoteno.getText().toString().isEmpty());
        note.findViewById(R.id.item_tohousename).performClick();
        pickShop(note, toShop);
        waitFor(() -> note.haveRefushItem);
        return note;
    }

    /** Sends 3 of A (red, S) and 2 of B (red, M) from the user's shop to shop 2; the transfer out's number. */
    static String sendOut(Goods g) {
        DbckActivity list = open(OUT);
        Dbck_noteActivity note = newTransferOut(list, g.shop2name);
        sleepClick();
        note.buttonSr.performClick();
        Dbck_srActivity sr = next(note);
        // Row 0 column 0 of A is red, S: 3 pieces.
        findWare(sr, g.wareA);
        grid(sr, new int[]{0, 0, 3});
        sr.buttonRight.performClick();
        // Each add is awaited by line count, so B is looked up on the same grid screen after A's
        // line lands.
        waitFor(() -> note.datasetList.size() == 1);
        findWare(sr, g.wareB);
        // B has only red, so row 0; column 1 is M: 2 pieces.
        grid(sr, new int[]{0, 1, 2});
        sr.buttonRight.performClick();
        waitFor(() -> note.datasetList.size() == 2);
        commit(note);
        return note.noteno;
    }

    static void commit(BaseActivity note) {
        // Toasts are cleared so that an earlier commit's success text cannot satisfy this wait.
        resetToasts();
        menu(note, "提交");
        // The commit asks a question, which yes() answers.
        yes();
        waitForToast("提交成功！");
    }

    /** Logs in through the login screen as another user of the seed account. */
    static AppmainActivity loginAs(String userno) {
        // The UserInfo preferences get the account name and id before the login screen is built,
        // so only the user number and password are typed.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("accname", "demo").putLong("accid", 1L).commit();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_userno)).setText(userno);
        ((TextView) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.button_login).performClick();
        // Login is done when the login screen has started the next screen, which is returned.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Opens the transfer-in picker of waiting transfers out (as the user of the receiving shop). */
    static Dbrk_listdbckActivity waiting(DbrkActivity list) {
        menu(list, "增加");
        Dbrk_listdbckActivity pick = next(list);
        // The picker is treated as loaded once totalrecord is non-negative.
        waitFor(() -> pick.totalrecord >= 0);
        return pick;
    }

    @Test
    public void transferOutTakesTheGoodsOutOfTheSendingShop() throws Exception {
        login();
        Goods g = goods();
        DbckActivity list = open(OUT);
        Dbck_noteActivity note = newTransferOut(list, g.shop2name);
        assertEquals(g.shop2name, text(note, R.id.text_tohousename));

        sleepClick();
        note.buttonSr.performClick();
        Dbck_srActivity sr = next(note);
        findWare(sr, g.wareA);
        // A: red S gets 3 and black M gets 1 on the grid.
        grid(sr, new int[]{0, 0, 3}, new int[]{1, 1, 1});
        resetToasts();
        sr.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");

        sleepClick();
        note.buttonSel.performClick();
        Dbck_handActivity hand = next(note);
        findWare(hand, g.wareB);
        waitFor(() -> hand.colorAdapter != null && hand.colorAdapter.getCount() == 1);
        ((CheckBox) hand.colorAdapter.getView(0, null, hand.gvColor).findViewById(R.id.cb_waremadd_itme)).performClick();
        ((CheckBox) hand.sizeAdapter.getView(1, null, hand.gvSize).findViewById(R.id.cb_waremadd_itme)).performClick();
        hand.npCount.setNumber(2);
        resetToasts();
        tap(hand.buttonRight);
        waitForToast("增加成功，请继续增加下一个...");
        hand.onBackPressed();
        // Three lines totalling 3 + 1 + 2 = 6.
        waitFor(() -> note.datasetList.size() == 3 && note.totalrecord == 3);
        assertEquals("总数量:6", note.textSumamt.getText().toString());

        commit(note);
        // Shop 1 had no stock seeded, so its figures go negative by the amounts sent.
        assertEquals(-3, stock(1, g.a, g.red, g.s), 0);
        assertEquals(-1, stock(1, g.a, g.black, g.m), 0);
        assertEquals(-2, stock(1, g.b, g.red, g.m), 0);
        // The receiving shop is unchanged until the transfer in is committed.
        assertEquals(0, stock(g.shop2, g.a, g.red, g.s), 0);

        // The committed note opens in DbckNoteActivity by noteno and shows the same shop and three
        // lines.
        DbckNoteActivity view = Robolectric.buildActivity(DbckNoteActivity.class,
                new Intent().putExtra("noteno", note.noteno)).setup().get();
        waitFor(() -> text(view, R.id.text_tohousename).equals(g.shop2name) && view.datasetList.size() == 3);
    }

    @Test
    public void transferInPutsTheGoodsIntoTheReceivingShop() throws Exception {
        login();
        Goods g = goods();
        // The transfer out is made as the first user; the clerk then receives it.
        String out = sendOut(g);
        assertEquals(-3, stock(1, g.a, g.red, g.s), 0);
        assertEquals(0, stock(g.shop2, g.a, g.red, g.s), 0);

        loginAs(g.clerk);
        DbrkActivity list = open(IN);
        Dbrk_listdbckActivity pick = waiting(list);
        tapRow(pick.listView, R.id.text_noteno, out);
        // The note screen is taken from the list screen, which is where it is started after the
        // pick.
        Dbrk_noteActivity note = next(list);
        waitFor(() -> note.datasetList.size() == 2);
        assertEquals(g.shop2name, text(note, R.id.text_housename));
        // "总店" is the sending shop's name as the screens show it.
        assertEquals("总店", text(note, R.id.text_fromhousename));

        sleepClick();
        // Row 1 is ware B.
        note.listView.performItemClick(note.myAdapter.getView(1, null, note.listView), 1, 1);
        Dbrk_srActivity sr = next(note);
        waitFor(() -> sr.iColorCount != null && sr.iColorCount == 1);
        assertEquals("长裤" + g.k, sr.textWarename.getText().toString());
        // Column 1 is size M, holding the 2 pieces sent.
        assertEquals(2f, sr.datasetList.get(0).getAmounts()[1], 0);

        commit(note);
        // The receiving shop now holds what was sent, and the sending shop keeps its -3.
        assertEquals(3, stock(g.shop2, g.a, g.red, g.s), 0);
        assertEquals(2, stock(g.shop2, g.b, g.red, g.m), 0);
        assertEquals(-3, stock(1, g.a, g.red, g.s), 0);
        // A received transfer out no longer appears among the waiting ones.
        assertEquals(-1, waiting(list).keys.indexOf(out));

        DbrkNoteActivity view = Robolectric.buildActivity(DbrkNoteActivity.class,
                new Intent().putExtra("noteno", note.noteno)).setup().get();
        waitFor(() -> text(view, R.id.text_fromhousename).equals("总店") && view.datasetList.size() == 2);
    }

    @Test
    public void aLineDeletedFromATransferInIsNotReceived() throws Exception {
        login();
        Goods g = goods();
        String out = sendOut(g);
        loginAs(g.clerk);
        DbrkActivity list = open(IN);
        Dbrk_listdbckActivity pick = waiting(list);
        tapRow(pick.listView, R.id.text_noteno, out);
        Dbrk_noteActivity note = next(list);
        waitFor(() -> note.datasetList.size() == 2);
        sleepClick();
        // Deletes B's line (row 1); yes() confirms the question.
        note.myAdapter.getView(1, null, note.listView).findViewById(R.id.button_del).performClick();
        yes();
        waitFor(() -> note.datasetList.size() == 1);
        commit(note);
        assertEquals(3, stock(g.shop2, g.a, g.red, g.s), 0);
        // Only A's 3 pieces arrive; B stays at 0 in the receiving shop.
        assertEquals(0, stock(g.shop2, g.b, g.red, g.m), 0);
    }

    @Test
    public void scannedBarcodesGoIntoTheTransferOutAndAnUnknownOneIsRefused() throws Exception {
        login();
        Goods g = goods();
        Dbck_noteActivity note = newTransferOut(open(OUT), g.shop2name);
        // Every sound source gets empty media info so that the bar screen's beeps can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        sleepClick();
        note.buttonBar.performClick();
        Dbck_barActivity bar = next(note);
        // "B2" is colour number B (black) and size number 2 (M).
        bar.editBarcode.setText(g.wareA + "B2");
        bar.editBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "1".equals(bar.textBarnum.getText().toString()));
        assertTrue(bar.textWareinfo.getText().toString().contains("颜色:黑" + g.k + " 尺码:M"));

        // "X9" matches no colour and size of A, so the scan is refused and named on screen.
        bar.editBarcode.setText(g.wareA + "X9");
        bar.editBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> bar.textWareinfo.getText().toString().equals("条码不存在：" + g.wareA + "X9"));
        bar.onBackPressed();
        waitFor(() -> note.datasetList.size() == 1);
        // Only the black line is added; the refused barcode adds nothing.
        assertEquals("黑" + g.k, note.datasetList.get(0).getColorname());
    }

    @Test
    public void theSendingShopCannotAlsoReceiveAndAnEmptyNoteIsNotSubmitted() throws Exception {
        login();
        Goods g = goods();
        // Choosing "总店", the sending shop, as the target makes the commit refuse.
        Dbck_noteActivity note = newTransferOut(open(OUT), "总店");
        menu(note, "提交");
        yes();
        waitForToast("调入店铺不能与调出店铺相同!");

        note.findViewById(R.id.item_tohousename).performClick();
        // With a valid target the commit still refuses, because the note has no lines.
        pickShop(note, g.shop2name);
        menu(note, "提交");
        yes();
        waitForToast("请输入商品明细记录!");
        synchronized (Store.class) {
            // Neither refused commit changed the note, whose statetag stays 0.
            assertEquals(0, Store.of(1).table("allotouth").find("noteno", note.noteno).getInt("statetag"));
        }
    }

    @Test
    public void aTransferOutIsReceivedOnlyOnce() throws Exception {
        login();
        Goods g = goods();
        String out = sendOut(g);
        loginAs(g.clerk);
        DbrkActivity list = open(IN);
        Dbrk_listdbckActivity pick = waiting(list);
        tapRow(pick.listView, R.id.text_noteno, out);
        Dbrk_noteActivity first = next(list);
        waitFor(() -> first.datasetList.size() == 2);

        // The same transfer out is picked again while the first transfer in is open.
        tapRow(pick.listView, R.id.text_noteno, out);
        Dbrk_noteActivity second = next(list);
        waitForToast("该调拨出库单已调入，不能重复调入！");
        // The second note gets no number, and the receiving shop's stock is still 0 because the
        // first note was never committed.
        assertTrue(second.noteno.isEmpty());
        assertEquals(0, stock(g.shop2, g.a, g.red, g.s), 0);
    }

    @Test
    public void filtersFindATransferByItsNumber() throws Exception {
        login();
        Goods g = goods();
        String out = sendOut(g);
        DbckActivity outs = open(OUT);
        menu(outs, "过滤");
        Dbck_filterActivity f1 = next(outs);
        ((EditText) f1.findViewById(R.id.edit_noteno)).setText(out);
        f1.buttonRight.performClick();
        waitFor(() -> outs.datasetList.size() == 1 && outs.datasetList.get(0).getNoteno().equals(out));
        // The list row shows the sending and receiving shops as "from->to".
        assertEquals("总店->" + g.shop2name, ((TextView) outs.myAdapter.getView(0, null, outs.listView)
                .findViewById(R.id.text_housename)).getText().toString());

        loginAs(g.clerk);
        DbrkActivity ins = open(IN);
        Dbrk_listdbckActivity pick = waiting(ins);
        // The picker's own right button opens its filter directly, without a menu.
        pick.buttonRight.performClick();
        Dbrk_listdbck1Activity f2 = next(pick);
        ((EditText) f2.findViewById(R.id.edit_noteno)).setText(out);
        f2.buttonRight.performClick();
        waitFor(() -> pick.datasetList.size() == 1 && pick.totalrecord == 1);
        tapRow(pick.listView, R.id.text_noteno, out);
        Dbrk_noteActivity note = next(ins);
        waitFor(() -> note.datasetList.size() == 2);

        menu(ins, "过滤");
        Dbrk_filterActivity f3 = next(ins);
        ((EditText) f3.findViewById(R.id.edit_noteno)).setText(note.noteno);
        f3.buttonRight.performClick();
        // The transfer in has not been committed, so the filter finds it with statetag 0.
        waitFor(() -> ins.datasetList.size() == 1 && ins.datasetList.get(0).getStatetag() == 0);
        assertFalse(ins.datasetList.get(0).getNoteno().isEmpty());
    }
}
