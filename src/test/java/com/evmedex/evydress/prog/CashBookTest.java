/*
 * Drives the 现金日记账 screens under Robolectric to check cash books from end to end. Books are
 * created and enabled from the Xjrjz grid, then opened into Xjrjz_mx. Entries are made on Xjrjz_jz
 * and transfers on Xjrjz_zz, books are granted to users on Xjrjz2, and the Cxjzmx query filter is
 * checked for which books it offers. Each next screen is reached by clicking and then taking the
 * started activity with next, and every help screen's result must be handed back to its caller
 * with back. Names carry a numeric suffix so rows left in Store 1 by earlier runs do not match.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.AccbookHelpActivity;
import com.evmedex.evydress.help.SelectbookActivity;
import com.evmedex.evydress.help.Sub1HelpActivity;
import com.evmedex.evydress.help.Sub2HelpActivity;
import com.evmedex.evydress.help.SubHelpActivity;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cash books: books, their users, subjects, entries and transfers through the 现金日记账 screens. */
public class CashBookTest extends AppTest {
    /**
     * Store 1 is read and written directly here, always while holding a lock on Store.class.
     */
    static final Store S = Store.of(1);
    /**
     * The suffix runs from 0 to 99999. For example, a nanoTime of 123456789 gives "56789", so a
     * book is named 现金56789.
     */
    final String uniq = "" + System.nanoTime() % 100000;

    @Test
    public void aBookWithTwoEntriesAndATransferKeepsBothBalancesRight() {
        login();
        XjrjzActivity books = runProg("现金日记账", "Xjrjz|6003");
        // The helpers treat totalrecord >= 0 as the sign that a screen's first load has finished.
        waitFor(() -> books.totalrecord >= 0);
        String cash = "现金" + uniq, bank = "银行" + uniq, cat = "日常" + uniq, item = "杂项" + uniq;
        // The cash book opens at 100 and the bank book gets an empty opening amount. The later
        // bank balance of 30 after a 30 transfer shows that the empty amount counts as zero.
        newBook(books, cash, "100");
        newBook(books, bank, "");

        Xjrjz_mxActivity mx = open(books, cash);
        assertEquals("余:100.00", text(mx, R.id.text_firstcurr));
        StocktakeTest.menu(mx, "记账");
        Xjrjz_jzActivity jz = next(mx);
        // Tapping the new category opens its items. That list stays empty (totalrecord 0) until
        // the item is added under it, and tapping the item row then returns it to jz.
        SubHelpActivity help = subjects(jz, R.id.item_subname);
        addSubject(help, "增加类别", cat);
        row(help, cat);
        waitFor(() -> help.totalrecord == 0);
        addSubject(help, "增加项目", item);
        row(help, item);
        back(jz, help);
        // radio_fs0 adds and radio_fs1 subtracts, so 100 + 50 - 20 gives the 130 checked below.
        entry(jz, R.id.radio_fs0, "50", "收货款");
        waitForToast("增加成功，请继续增加下一个...");
        entry(jz, R.id.radio_fs1, "20", "买文具");
        waitForToast("增加成功，请继续增加下一个...");
        // mx is still the screen underneath jz, so its balance reflects the entries saved on jz.
        assertEquals("余:130.00", text(mx, R.id.text_balcurr));

        StocktakeTest.menu(mx, "转账");
        Xjrjz_zzActivity zz = next(mx);
        // The subject is chosen first, then the target book.
        pickSubject(zz, cat, item);
        zz.findViewById(R.id.item_bookname1).performClick();
        AccbookHelpActivity target = next(zz);
        waitFor(() -> MoneyNotesTest.row(target.listView, R.id.text_bookname, bank) >= 0);
        // The source book itself is not offered as a transfer target.
        assertEquals(-1, MoneyNotesTest.row(target.listView, R.id.text_bookname, cash));
        tapRow(target, R.id.text_bookname, bank);
        back(zz, target);
        ((EditText) zz.findViewById(R.id.edit_curr)).setText("30");
        ((EditText) zz.findViewById(R.id.edit_remark)).setText("存银行");
        zz.buttonRight.performClick();
        waitForToast("增加成功!");
        // The transfer of 30 takes the cash book from 130 to 100.
        assertEquals("余:100.00", text(mx, R.id.text_balcurr));

        // Reopening reloads the totals. 支 is 20 from the entry plus 30 from the transfer, so 100 +
        // 50 - 50 = 100.
        Xjrjz_mxActivity again = open(books, cash);
        assertEquals("收:50.00", text(again, R.id.text_incurr));
        assertEquals("支:50.00", text(again, R.id.text_outcurr));
        assertEquals("余:100.00", text(again, R.id.text_balcurr));
        // The first detail row shows its subject as category_item.
        assertEquals(cat + "_" + item, again.datasetList.get(0).getSubname());
        Xjrjz_mxActivity other = open(books, bank);
        assertEquals("收:30.00", text(other, R.id.text_incurr));
        assertEquals("余:30.00", text(other, R.id.text_balcurr));
        // The bank book records the transfer as income, with a remark naming both books as
        // source->target.
        assertTrue(other.datasetList.get(0).getRemark().contains(cash + "->" + bank));
    }

    @Test
    public void aUserIsGrantedABookFromItsMenu() throws Exception {
        long epid;
        // The employee row is inserted straight into the store, and its new epid is kept for the
        // check at the end.
        synchronized (Store.class) {
            epid = S.table("employe").add(new JSONObject().put("epno", "Y" + uniq).put("epname", "出纳" + uniq)
                    .put("levelid", 99).put("houseid", 1).put("noused", 0)).getLong("epid");
        }
        login();
        XjrjzActivity books = runProg("现金日记账", "Xjrjz|6003");
        waitFor(() -> books.totalrecord >= 0);
        String name = "备用金" + uniq;
        newBook(books, name, "");
        bottomMenu(books, book(books, name), "授权");
        Xjrjz2Activity users = next(books);
        waitFor(() -> users.totalrecord >= 0);
        // Searching by name narrows the user list so the new employee's row can be found.
        users.editFindbox.setText("出纳" + uniq);
        users.imageSearch.performClick();
        waitFor(() -> MoneyNotesTest.row(users.listView, R.id.text_epname, "出纳" + uniq) >= 0);
        int i = MoneyNotesTest.row(users.listView, R.id.text_epname, "出纳" + uniq);
        // The row view built here is the one that gets clicked, so the checkbox waited on below
        // belongs to this same view.
        View row = users.listView.getAdapter().getView(i, null, users.listView);
        users.listView.performItemClick(row, i, i);
        waitFor(() -> ((CheckBox) row.findViewById(R.id.checkbox_selbj)).isChecked());
        long bookid = books.datasetList.get(book(books, name)).getBookid();
        synchronized (Store.class) {
            // A grant is stored in bookemploye as selbj 1 for the book and employee pair.
            assertEquals(1, S.table("bookemploye").where("bookid", bookid, "epid", epid).get(0).optInt("selbj"));
        }
    }

    @Test
    public void anEntryNeedsASubjectAndARemarkAndTheSubjectFilterFindsItsItems() {
        login();
        XjrjzActivity books = runProg("现金日记账", "Xjrjz|6003");
        waitFor(() -> books.totalrecord >= 0);
        String name = "零钱" + uniq, cat = "杂" + uniq;
        newBook(books, name, "");
        Xjrjz_mxActivity mx = open(books, name);
        StocktakeTest.menu(mx, "记账");
        Xjrjz_jzActivity jz = next(mx);
        // With no subject chosen, the entry is refused with a toast and nothing is saved.
        entry(jz, R.id.radio_fs0, "10", "无项目");
        assertEquals("请选择记账项目!", ShadowToast.getTextOfLatestToast());

        SubHelpActivity help = subjects(jz, R.id.item_subname);
        addSubject(help, "增加类别", cat);
        row(help, cat);
        waitFor(() -> help.totalrecord == 0);
        addSubject(help, "增加项目", "车费" + uniq);
        addSubject(help, "增加项目", "餐费" + uniq);
        // 过滤 opens Sub2HelpActivity, and its name filter leaves only the matching one of the two
        // items.
        StocktakeTest.menu(help, "过滤");
        Sub2HelpActivity filter = next(help);
        ((EditText) filter.findViewById(R.id.edit_subname)).setText("餐费" + uniq);
        filter.buttonRight.performClick();
        waitFor(() -> help.totalrecord == 1);
        row(help, "餐费" + uniq);
        back(jz, help);
        // With a subject but an empty remark, the entry is also refused. The balance stays 0.00
        // because neither attempt saved.
        entry(jz, R.id.radio_fs1, "10", "");
        assertEquals("请输入备注!", ShadowToast.getTextOfLatestToast());
        assertEquals("余:0.00", text(mx, R.id.text_balcurr));
    }

    @Test
    public void theJournalQueryOffersOnlyBooksInUse() {
        login();
        XjrjzActivity books = runProg("现金日记账", "Xjrjz|6003");
        waitFor(() -> books.totalrecord >= 0);
        String open = "甲账" + uniq, closed = "乙账" + uniq;
        newBook(books, open, "");
        newBook(books, closed, "");
        // 停用 sets the book's statetag back to 0.
        bottomMenu(books, book(books, closed), "停用");
        waitFor(() -> books.datasetList.get(book(books, closed)).getStatetag() == 0);

        CxjzmxActivity query = runProg("记账明细查询", "Cxjzmx|6005");
        query.buttonRight.performClick();
        Cxjzmx_filterActivity filter = next(query);
        filter.findViewById(R.id.item_booknames).performClick();
        SelectbookActivity choose = next(filter);
        waitFor(() -> MoneyNotesTest.row(choose.listView, R.id.text_bookname, open) >= 0);
        // The query's book picker leaves out the book whose statetag is 0.
        assertEquals(-1, MoneyNotesTest.row(choose.listView, R.id.text_bookname, closed));
        tapRow(choose, R.id.text_bookname, open);
        StocktakeTest.menu(choose, "确定");
        back(filter, choose);
        // After the picker's result is delivered, the filter screen shows the chosen book's name.
        assertEquals(open, text(filter, R.id.text_booknames));
    }

    // ---- steps through the screens ----

    /** Adds a book on Xjrjz1 and turns it on from the book's long-press menu. */
    static void newBook(XjrjzActivity books, String name, String firstcurr) {
        books.buttonRight.performClick();
        Xjrjz1Activity add = next(books);
        ((EditText) add.findViewById(R.id.edit_bookname)).setText(name);
        ((EditText) add.findViewById(R.id.edit_firstcurr)).setText(firstcurr);
        // Clearing toasts first makes waitForToast match only the toast from this save.
        resetToasts();
        add.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        // The add screen stays open for further entries, so it is finished by hand.
        add.finish();
        int i = book(books, name);
        // A new book starts at statetag 0, and 启用 turns it to 1.
        assertEquals(0, (int) books.datasetList.get(i).getStatetag());
        bottomMenu(books, i, "启用");
        waitFor(() -> books.datasetList.get(i).getStatetag() == 1);
    }

    /**
     * Returns the index of the first book in datasetList with exactly this name, and fails the
     * test with an AssertionError if there is none.
     */
    static int book(XjrjzActivity books, String name) {
        for (int i = 0; i < books.datasetList.size(); i++)
            if (name.equals(books.datasetList.get(i).getBookname()))
                return i;
        throw new AssertionError("no book " + name);
    }

    /** Long-presses the book and taps an item of the bottom menu it shows. */
    static void bottomMenu(XjrjzActivity books, int i, String item) {
        // A fresh cell view is built from the adapter, and the grid's long-click listener is
        // called with it directly.
        View cell = books.myAdapter.getView(i, null, books.myGridView);
        books.myGridView.getOnItemLongClickListener().onItemLongClick(books.myGridView, cell, i, i);
        // Pending fragment transactions are run so the menu fragment can be found by its tag. They
        // are run again after the click so the menu's dismissal completes.
        books.getSupportFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) books.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        View label = StocktakeTest.find(menu.getDialog().getWindow().getDecorView(), item);
        assertNotNull("no menu item " + item, label);
        label.performClick();
        books.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Taps the book's cell, then waits until the detail screen has loaded and shows a non-empty
     * balance text.
     */
    static Xjrjz_mxActivity open(XjrjzActivity books, String name) {
        int i = book(books, name);
        books.myGridView.performItemClick(books.myAdapter.getView(i, null, books.myGridView), i, i);
        Xjrjz_mxActivity mx = next(books);
        waitFor(() -> mx.totalrecord >= 0 && !text(mx, R.id.text_balcurr).isEmpty());
        return mx;
    }

    /**
     * Clicks the given item on the screen, takes the SubHelpActivity it starts and waits for that
     * screen's first load.
     */
    static SubHelpActivity subjects(Activity screen, int item) {
        screen.findViewById(item).performClick();
        SubHelpActivity help = next(screen);
        waitFor(() -> help.totalrecord >= 0);
        return help;
    }

    /** 增加类别 / 增加项目 (both directions) on the subject help. */
    static void addSubject(SubHelpActivity help, String menu, String name) {
        StocktakeTest.menu(help, menu);
        Sub1HelpActivity add = next(help);
        // Only items click radio_lx0; a category keeps the screen's default choice.
        if (menu.equals("增加项目"))
            add.findViewById(R.id.radio_lx0).performClick();
        ((EditText) add.findViewById(R.id.edit_subname)).setText(name);
        resetToasts();
        add.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        add.finish();
    }

    /** Taps the subject row: a category opens its items, an item is returned. */
    static void row(SubHelpActivity help, String name) {
        // The row is waited for here because tapRow does not check that the name was found.
        waitFor(() -> MoneyNotesTest.row(help.listView, R.id.text_subname, name) >= 0);
        tapRow(help, R.id.text_subname, name);
    }

    static void tapRow(BaseProg1Activity help, int id, String name) {
        int i = MoneyNotesTest.row(help.listView, id, name);
        sleepClick();
        help.listView.performItemClick(help.listView.getAdapter().getView(i, null, help.listView), i, i);
    }

    /** Opens the subject help from 转出项目, goes into the category and takes the item. */
    static void pickSubject(Activity screen, String cat, String item) {
        SubHelpActivity help = subjects(screen, R.id.item_subname);
        row(help, cat);
        row(help, item);
        back(screen, help);
    }

    /** Hands the help screen's result back to the screen that opened it. */
    static void back(Activity caller, Activity help) {
        // Robolectric matches help's own intent to the request the caller started. It then
        // delivers help's result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(help.getIntent(), shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
    }

    /**
     * Only fills in the fields and saves. Callers check the toast, because the outcome can be
     * either success or a refusal.
     */
    static void entry(Xjrjz_jzActivity jz, int direction, String amount, String remark) {
        jz.findViewById(direction).performClick();
        ((EditText) jz.findViewById(R.id.edit_curr)).setText(amount);
        ((EditText) jz.findViewById(R.id.edit_remark)).setText(remark);
        // Toasts are cleared so that the latest toast belongs to this save.
        resetToasts();
        jz.buttonRight.performClick();
    }
}
