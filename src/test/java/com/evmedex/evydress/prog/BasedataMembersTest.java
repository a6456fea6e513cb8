/*
 * Robolectric tests that drive the money and member base-data screens: payment ways, cost items,
 * sale types and promotion plans, VIP card types and members, the points and stored-value ledgers,
 * print stations and print jobs. Each test logs in, opens a screen through runProg and acts on
 * real views. Title-bar popup menus are clicked through menu(Activity, int). Picker screens have
 * their result handed back by hand with receiveResult. The tests then check list rows through row
 * and cell, toasts, and records in Store tables or Udp print jobs. Every name a test makes carries
 * the uniq suffix, so a search for that suffix narrows a list to this test's own rows.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.GuesttypeHelpActivity;
import com.evmedex.evydress.help.GuestvipHelp1Activity;
import com.evmedex.evydress.help.GuestvipHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.help.PrintstationHelpActivity;
import com.evmedex.evydress.help.SaleHelpActivity;
import com.evmedex.evydress.help.SaleplanHelpActivity;
import com.evmedex.standin.Store;
import com.evmedex.standin.Udp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base data for money and members: payment ways, cost items, sale types and promotion plans, VIP
 * card types, VIP members with their points and stored value, print stations and printing a note.
 */
public class BasedataMembersTest extends AppTest {
    private final String uniq = String.valueOf(System.nanoTime() % 100000);

    @Test
    public void paymentWaysAreAddedAndEdited() {
        login();
        DefipayActivity list = runProg("结算方式", "Defipay|9010");
        // Every test waits for a non-negative totalrecord before it reads the first page of a
        // list.
        waitFor(() -> list.totalrecord >= 0);
        assertTrue(row(list.listView, R.id.text_payname, "现金") >= 0);
        assertEquals(-1, row(list.listView, R.id.text_payname, "储值卡"));
        // Item 0 of the list's title menu starts the add screen. save leaves that screen open, so
        // one screen adds both names.
        Defipay1Activity add = menu(list, 0);
        String a = "支票" + uniq, b = "商场卡" + uniq;
        for (String name : new String[]{a, b})
            save(add, R.id.edit_payname, name);
        // Both new ways show up in the list without a search, so saving refreshes the list behind
        // the add screen.
        assertTrue(row(list.listView, R.id.text_payname, a) >= 0 && row(list.listView, R.id.text_payname, b) >= 0);

        // clickRow returns the edit screen that the row tap starts. The next wait lets the form
        // fill before the name field is read.
        Defipay1Activity edit = clickRow(list, list.listView, R.id.text_payname, a);
        waitFor(() -> text(edit, R.id.edit_payname).equals(a));
        ((EditText) edit.findViewById(R.id.edit_payname)).setText(a + "停");
        ((CheckBox) edit.findViewById(R.id.checkbox_noused)).setChecked(true);
        // Item 0 of the edit screen's menu saves it and closes the screen. menu then returns null,
        // because nothing new is started.
        menu(edit, 0);
        waitFor(edit::isFinishing);
        // Before a search, the renamed way still shows in the list even though it is now ticked as
        // not used.
        assertTrue(row(list.listView, R.id.text_payname, a + "停") >= 0);
        list.editFindbox.setText(uniq);                 // this test's rows: the list shows one page of all
        list.imageSearch.performClick();
        waitFor(() -> row(list.listView, R.id.text_payname, b) >= 0);
        // After the search on uniq, the way ticked as not used is gone under both its new and its
        // old name, while the other way b still shows.
        assertEquals(-1, row(list.listView, R.id.text_payname, a + "停"));
        assertEquals(-1, row(list.listView, R.id.text_payname, a));
    }

    @Test
    public void costItemsAreAddedAndDeleted() {
        login();
        DefichargesActivity list = runProg("费用项目", "Deficharges|9011");
        waitFor(() -> list.totalrecord >= 0);
        Deficharges1Activity add = menu(list, 0);
        String a = "运费" + uniq, b = "包装费" + uniq;
        ((CheckBox) add.findViewById(R.id.checkbox_bj)).setChecked(true);
        // The bj box is not cleared by save, so it is set before each save: ticked for a and
        // unticked for b. The list then shows "单据费用" for a and an empty cell for b.
        save(add, R.id.edit_cgname, a);
        ((CheckBox) add.findViewById(R.id.checkbox_bj)).setChecked(false);
        save(add, R.id.edit_cgname, b);
        list.editFindbox.setText(uniq);
        list.imageSearch.performClick();
        waitFor(() -> row(list.listView, R.id.text_cgname, a) >= 0 && row(list.listView, R.id.text_cgname, b) >= 0);
        assertEquals("单据费用", cell(list.listView, R.id.text_cgname, a, R.id.text_bj));
        assertEquals("", cell(list.listView, R.id.text_cgname, b, R.id.text_bj));

        Deficharges1Activity edit = clickRow(list, list.listView, R.id.text_cgname, b);
        waitFor(() -> text(edit, R.id.edit_cgname).equals(b));
        // Item 1 of the edit screen's menu deletes the record, and yes() answers the confirm
        // dialog. The row leaves the list at once, and the fresh search below shows the server no
        // longer returns it.
        menu(edit, 1);
        yes();
        waitFor(edit::isFinishing);
        assertEquals(-1, row(list.listView, R.id.text_cgname, b));
        list.imageSearch.performClick();
        waitFor(() -> row(list.listView, R.id.text_cgname, a) >= 0);
        assertEquals(-1, row(list.listView, R.id.text_cgname, b));
    }

    @Test
    public void saleTypesAreAddedAndOfferedAndPlansInForceListed() throws Exception {
        login();
        DefisaleActivity list = runProg("销售类型", "Defisale|9012");
        waitFor(() -> list.totalrecord >= 0);
        assertEquals(-1, row(list.listView, R.id.text_salename, "零售"));
        Defisale1Activity add = menu(list, 0);
        // Saving with an empty name is refused with a toast, and the add screen stays open for the
        // saves below.
        add.buttonRight.performClick();
        waitForToast("请输入销售类型名称!");
        String a = "团购" + uniq, b = "批发" + uniq;
        save(add, R.id.edit_salename, a);
        save(add, R.id.edit_salename, b);

        // The sale type picker is built on its own, without a caller, so its result is read
        // straight from its shadow.
        SaleHelpActivity help = Robolectric.buildActivity(SaleHelpActivity.class).setup().get();
        settle();
        help.editFindbox.setText(uniq);
        help.imageSearch.performClick();
        // The filter on uniq leaves exactly the two types added above. Picking b finishes the
        // picker with result code 103 and the name in the "salename" extra.
        waitFor(() -> help.totalrecord == 2);
        clickRow(help, help.listView, R.id.text_salename, b);
        assertEquals(103, shadowOf(help).getResultCode());
        assertEquals(b, shadowOf(help).getResultIntent().getStringExtra("salename"));

        // The plan picker is asked for plans in force at 10:00 today for house 1, with an empty
        // note number. It lists exactly two: CX0002 is among them and CX0003 is not. A pick
        // returns result code 120 with the plan number in "actionno".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleplanHelpActivity.class)
                .putExtra("noteno", "").putExtra("notedate", Store.today() + " 10:00:00").putExtra("houseid", 1L);
        SaleplanHelpActivity plans = Robolectric.buildActivity(SaleplanHelpActivity.class, intent).setup().get();
        waitFor(() -> plans.totalrecord >= 0);
        assertEquals(2, (int) plans.totalrecord);
        assertEquals(-1, row(plans.listView, R.id.text_actionno, "CX0003"));
        clickRow(plans, plans.listView, R.id.text_actionno, "CX0002");
        assertEquals(120, shadowOf(plans).getResultCode());
        assertEquals("CX0002", shadowOf(plans).getResultIntent().getStringExtra("actionno"));

        // The house id is 100000 plus uniq, so a suffix of 90123 gives house 190123. The loop
        // below gives it one page's worth of plans, each in force from 2000 to 2099.
        long shop = 100000 + Long.parseLong(uniq);                          // a shop with more plans than a page holds
        for (int i = 0; i < userInfo().getPageSize(); i++)
            Store.of(1).table("salepromplan").add(new JSONObject().put("noteno", "CY" + uniq + i).put("actionname", "店庆" + i)
                    .put("actionname0", "").put("remark", "").put("begindate", "2000-01-01").put("enddate", "2099-12-31")
                    .put("houseid", shop).put("noused", 0));
        // putExtra replaces houseid on the same intent, so this picker asks for the new house at
        // the same date and time.
        SaleplanHelpActivity paged = Robolectric.buildActivity(SaleplanHelpActivity.class, intent.putExtra("houseid", shop)).setup().get();
        waitFor(() -> paged.totalrecord >= 0);
        // The total counts the page size of added plans plus two more, so with a page size of 20
        // it is 22. The first load therefore cannot show all of them.
        assertEquals(userInfo().getPageSize() + 2, (int) paged.totalrecord);
        // onLoad asks for the next page. Advancing the main looper by a second lets delayed work
        // run, until showrecord reaches totalrecord.
        paged.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> paged.showrecord.equals(paged.totalrecord));
    }

    @Test
    public void vipCardTypesAreAddedAndEdited() {
        login();
        DefiviptypeActivity list = runProg("会员类别", "Defiviptype|8002");
        waitFor(() -> list.totalrecord >= 0);
        String a = "金卡" + uniq, b = "银卡" + uniq;
        addType(list, a, "0.8", "2");
        addType(list, b, "0.95", "1");
        // The discounts typed as "0.8" and "0.95" come back from the list with two decimals.
        assertEquals("0.80", cell(list.listView, R.id.text_vtname, a, R.id.text_discount));
        assertEquals("0.95", cell(list.listView, R.id.text_vtname, b, R.id.text_discount));

        Defiviptype1Activity edit = clickRow(list, list.listView, R.id.text_vtname, b);
        waitFor(() -> text(edit, R.id.edit_vtname).equals(b));
        // A trailing dot and zeros are stripped before comparing, so "1.00" or "1.0" both become
        // "1". The field is then checked against the "1" that addType typed.
        assertEquals("1", text(edit, R.id.edit_centrate).replaceAll("\\.0+$", ""));
        ((EditText) edit.findViewById(R.id.edit_discount)).setText("0.9");
        menu(edit, 0);
        waitFor(edit::isFinishing);
        list.editFindbox.setText(uniq);
        list.imageSearch.performClick();
        waitFor(() -> row(list.listView, R.id.text_vtname, b) >= 0);    // the search clears the list until its reply
        // The edited discount "0.9" shows in the list as "0.90".
        assertEquals("0.90", cell(list.listView, R.id.text_vtname, b, R.id.text_discount));
    }

    @Test
    public void vipMembersAreAddedWithTheirType() {
        login();
        DefiviptypeActivity types = runProg("会员类别", "Defiviptype|8002");
        waitFor(() -> types.totalrecord >= 0);
        String type = "钻石卡" + uniq;
        addType(types, type, "0.7", "3");

        DefivipinfoActivity list = runProg("会员档案", "Defivipinfo|8001");
        waitFor(() -> list.totalrecord >= 0);
        String a = "张三" + uniq, b = "李四" + uniq;
        addMember(list, a, "A" + uniq, type);
        addMember(list, b, "B" + uniq, type);
        list.editFindbox.setText(uniq);
        list.imageSearch.performClick();
        // The search on uniq yields exactly the two members added here. Each row shows the card
        // type picked through pickType and the card number typed in addMember.
        waitFor(() -> list.totalrecord == 2);
        assertEquals(type, cell(list.listView, R.id.text_guestname, a, R.id.text_vtname));
        assertEquals("B" + uniq, cell(list.listView, R.id.text_guestname, b, R.id.text_vipno));

        Defivipinfo1Activity edit = clickRow(list, list.listView, R.id.text_guestname, a);
        waitFor(() -> text(edit, R.id.edit_guestname).equals(a));
        assertEquals(type, text(edit, R.id.text_vtname));
        // A member added through the screen gets the house 总店 and a points balance of 0, although
        // the form never set either.
        assertEquals("总店", text(edit, R.id.text_housename));
        assertEquals("0", text(edit, R.id.text_balcent));

        GuestvipHelpActivity help = Robolectric.buildActivity(GuestvipHelpActivity.class).setup().get();
        settle();
        // Item 0 of the member picker's menu starts an add screen inside the picker.
        GuestvipHelp1Activity add = menu(help, 0);                        // a member added where one is picked
        ((EditText) add.findViewById(R.id.edit_guestname)).setText("孙八" + uniq);
        add.buttonRight.performClick();
        // Saving without a type is refused with a toast, and the typed name stays on screen for
        // the retry below.
        waitForToast("请选择会员类型!");
        assertFalse(add.isFinishing());                                   // the typed member stays on screen
        pickType(add, type);
        add.buttonRight.performClick();
        waitFor(add::isFinishing);
        // After the save, the new member heads the picker's dataset and carries its card type's
        // discount of 0.7.
        assertEquals("孙八" + uniq, help.datasetList.get(0).getGuestname());
        assertEquals(0.7, help.datasetList.get(0).getDiscount(), 0.001);     // the card's discount goes with a pick
    }

    @Test
    public void pointsMoveTheMembersTotals() {
        login();
        DefivipinfoActivity list = runProg("会员档案", "Defivipinfo|8001");
        // member makes the record straight in Store, so the list only sees it after the search
        // below.
        long guestid = member("王五" + uniq);
        list.editFindbox.setText("王五" + uniq);
        list.imageSearch.performClick();
        waitFor(() -> list.totalrecord == 1);
        Defivipinfo_centActivity cent = rowButton(list, R.id.button_cent);
        // The footer reads "共0条" once the ledger of the new member has loaded empty.
        waitFor(() -> cent.textFooter.getText().toString().contains("共0条"));

        Defivipinfo_cent1Activity add = menu(cent, 0);
        assertTrue(text(add, R.id.text_notedate).startsWith(Store.today()));
        // Adding 100 points with a spend of 500 sets the balance to 100. Taking off 30 with no
        // spend leaves 100 - 30 = 70 and keeps the spend total at 500.00.
        points(add, "100", "500", "消费送积分");
        assertEquals("100", text(cent, R.id.text_balcent));
        Defivipinfo_cent1Activity dec = menu(cent, 1);
        points(dec, "30", "", "积分兑换");
        assertEquals("70", text(cent, R.id.text_balcent));
        assertEquals("500.00", text(cent, R.id.text_xfcurr));
        assertEquals(2, cent.datasetList.size());
        // The ledger now has two rows, and the taking-off row is labelled 减少积分 in its fs column.
        assertEquals("减少积分", cell(cent.listView, R.id.text_remark, "积分兑换", R.id.text_fs));

        // The totals are checked in three places: the stored member record, and the member list's
        // own row, which shows 70 without a new search.
        JSONObject g = Store.of(1).table("guestvip").get(guestid);
        assertEquals(70, g.optDouble("balcent"), 0.001);
        assertEquals(500, g.optDouble("xfcurr"), 0.001);
        assertEquals(70f, list.datasetList.get(0).getBalcent(), 0.001);
    }

    @Test
    public void storedValueMovesTheMembersBalance() {
        login();
        DefipayActivity pays = runProg("结算方式", "Defipay|9010");
        waitFor(() -> pays.totalrecord >= 0);
        String way = "转账" + uniq;
        // The new payment way is made first, so it can be offered to the top-up below.
        save(menu(pays, 0), R.id.edit_payname, way);

        DefivipinfoActivity list = runProg("会员档案", "Defivipinfo|8001");
        long guestid = member("赵六" + uniq);
        list.editFindbox.setText("赵六" + uniq);
        list.imageSearch.performClick();
        waitFor(() -> list.totalrecord == 1);
        Defivipinfo_currActivity curr = rowButton(list, R.id.button_curr);
        waitFor(() -> curr.textFooter.getText().toString().contains("共0条"));

        Defivipinfo_curr1Activity topup = menu(curr, 0);
        // The top-up form starts with 现金 as its payment way.
        assertEquals("现金", text(topup, R.id.text_payname));
        topup.findViewById(R.id.item_payname).performClick();
        // The request is peeked before next, so receiveResult can answer that same request with
        // the picker's result.
        Intent sent = shadowOf(topup).peekNextStartedActivity();
        PayHelpActivity help = next(topup);
        waitFor(() -> row(help.listView, R.id.text_payname, way) >= 0);
        clickRow(help, help.listView, R.id.text_payname, way);
        shadowOf(topup).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        assertEquals(way, text(topup, R.id.text_payname));
        // A top-up paying 200 and crediting 220 gives a balance of 220.00. A spend of 50, with the
        // paid field left alone, then gives 220 - 50 = 170.00.
        money(topup, "200", "220", "充200送20");
        assertEquals("220.00", text(curr, R.id.text_balcurr));

        Defivipinfo_curr1Activity spend = menu(curr, 1);
        money(spend, null, "50", "储值消费");
        assertEquals("170.00", text(curr, R.id.text_balcurr));
        // The top-up row of the ledger keeps the payment way picked for it.
        assertEquals(way, cell(curr.listView, R.id.text_remark, "充200送20", R.id.text_payname));
        assertEquals(170, Store.of(1).table("guestvip").get(guestid).optDouble("balcurr"), 0.001);
        assertEquals(170.0, list.datasetList.get(0).getBalcurr(), 0.001);
    }

    @Test
    public void printStationIsChosenFromTheList() {
        login();
        // The print screen for program 4002 lists 仓库打印机 and 前台收银打印机 but not 办公室打印机.
        PrintActivity print = printScreen("XSCK" + uniq, 4002);
        print.findViewById(R.id.item_prtname).performClick();
        Intent sent = shadowOf(print).peekNextStartedActivity();
        PrintstationHelpActivity help = next(print);
        waitFor(() -> row(help.listView, R.id.text_prtname, "仓库打印机") >= 0);
        assertTrue(row(help.listView, R.id.text_prtname, "前台收银打印机") >= 0);
        assertEquals(-1, row(help.listView, R.id.text_prtname, "办公室打印机"));
        clickRow(help, help.listView, R.id.text_prtname, "仓库打印机");
        shadowOf(print).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        assertEquals("仓库打印机", text(print, R.id.text_prtname));
        // Leaving through buttonBack stores the chosen station. A fresh print screen for the same
        // program then finds it in the shared preferences file "progid_4002" under "prtname".
        print.buttonBack.performClick();
        assertEquals("仓库打印机", printScreen("XSCK" + uniq, 4002).getSharedPreferences("progid_4002", 0).getString("prtname", ""));
    }

    @Test
    public void printingANoteSendsTheJobToTheStation() throws Exception {
        login();
        String noteno = "LS" + uniq;
        PrintActivity print = printScreen(noteno, 4001);
        // The print screen for program 4001 lists two formats. Row 1 is the 80 mm receipt.
        waitFor(() -> print.datasetList.size() == 2);
        View row = print.listView.getAdapter().getView(1, null, print.listView);
        assertEquals("零售小票(80mm)", ((TextView) row.findViewById(R.id.text_pmname)).getText().toString());
        print.listView.performItemClick(row, 1, 1);
        // Tapping a format queues a job that job() finds by note number. The job names the report
        // file, the program and account 1.
        waitFor(() -> job(noteno) != null);
        JSONObject job = job(noteno);
        assertEquals("lskp80.fr3", job.getString("pmfilename"));
        assertEquals(4001, job.getInt("progid"));
        assertEquals(1, job.getLong("accid"));
    }

    @Test
    public void systemAndDuplicatePaymentWaysAreRefused() {
        login();
        DefipayActivity pays = runProg("结算方式", "Defipay|9010");
        waitFor(() -> pays.totalrecord >= 0);
        // The system way 现金 cannot be opened for editing: a toast explains this and no screen is
        // started.
        clickRow(pays, pays.listView, R.id.text_payname, "现金");
        assertEquals("系统约定方式，不允许修改!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pays).getNextStartedActivity());
        Defipay1Activity add = menu(pays, 0);
        ((EditText) add.findViewById(R.id.edit_payname)).setText("微信");
        // 微信 already exists among the ways, so a new way of that name is refused with a toast.
        add.buttonRight.performClick();
        waitForToast("结算方式名称已存在！");
    }

    @Test
    public void vipMistakesAreRefused() {
        login();
        DefiviptypeActivity types = runProg("会员类别", "Defiviptype|8002");
        Defiviptype1Activity type = menu(types, 0);
        ((EditText) type.findViewById(R.id.edit_vtname)).setText("错卡" + uniq);
        ((EditText) type.findViewById(R.id.edit_discount)).setText("1.2");
        // A discount above 1, here 1.2, is refused.
        type.buttonRight.performClick();
        assertEquals("折扣不允许大于1!", ShadowToast.getTextOfLatestToast());

        DefivipinfoActivity list = runProg("会员档案", "Defivipinfo|8001");
        Defivipinfo1Activity vip = menu(list, 0);
        ((EditText) vip.findViewById(R.id.edit_guestname)).setText("无类别" + uniq);
        // A member with no card type picked is refused.
        vip.buttonRight.performClick();
        assertEquals("请选择会员类型!", ShadowToast.getTextOfLatestToast());

        member("钱七" + uniq);
        list.editFindbox.setText("钱七" + uniq);
        list.imageSearch.performClick();
        // The wait also needs the member at row 0, because rowButton presses the button of the
        // first row.
        waitFor(() -> list.totalrecord == 1 && row(list.listView, R.id.text_guestname, "钱七" + uniq) == 0);
        Defivipinfo_centActivity cent = rowButton(list, R.id.button_cent);
        Defivipinfo_cent1Activity dec = menu(cent, 1);
        ((EditText) dec.findViewById(R.id.edit_cent)).setText("10");
        ((EditText) dec.findViewById(R.id.edit_remark)).setText("兑换");
        // Taking off 10 points from a balance of 0 is refused with a toast naming the current
        // balance, and the form stays open.
        dec.buttonRight.performClick();
        waitForToast("积分余额不足，当前积分：0");
        assertTrue(!dec.isFinishing());
    }

    // ---- steps shared by the tests ----

    /** Opens the title bar menu of the screen, picks an item and returns the screen it starts (if any). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T menu(Activity screen, int position) {
        ((com.evmedex.evydress.BaseActivity) screen).buttonRight.performClick();
        // The popup is the latest one the application shadow saw, so the title button must open it
        // just before. Items are picked by position in lib_trm_list. The next screen is returned
        // only if one was started, with an unchecked cast to whatever type the caller assigns it
        // to; a wrong type fails at the call site.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.lib_trm_list)).getChildAt(position).performClick();
        return shadowOf(screen).peekNextStartedActivity() == null ? null : (T) next(screen);
    }

    /** Types a name into an add screen, saves it and waits until the screen clears it for the next one. */
    private static void save(Activity add, int field, String name) {
        // The add screen empties the name field after a successful save, and this wait ends on
        // that. A refused save leaves the name in place, so the wait does not end on its own
        // condition.
        EditText edit = (EditText) add.findViewById(field);
        edit.setText(name);
        ((com.evmedex.evydress.BaseActivity) add).buttonRight.performClick();
        waitFor(() -> edit.getText().length() == 0);
    }

    /**
     * The discount and point rate are typed before save, because save presses the save button.
     * finish then closes the add screen that save leaves open.
     */
    private void addType(DefiviptypeActivity list, String name, String discount, String centrate) {
        Defiviptype1Activity add = menu(list, 0);
        ((EditText) add.findViewById(R.id.edit_discount)).setText(discount);
        ((EditText) add.findViewById(R.id.edit_centrate)).setText(centrate);
        save(add, R.id.edit_vtname, name);
        add.finish();
    }

    /**
     * The mobile number is "139" plus the card number, so it differs per member. The type is
     * picked before save for the same reason as in addType.
     */
    private void addMember(DefivipinfoActivity list, String name, String vipno, String type) {
        Defivipinfo1Activity add = menu(list, 0);
        ((EditText) add.findViewById(R.id.edit_vipno)).setText(vipno);
        ((EditText) add.findViewById(R.id.edit_mobile)).setText("139" + vipno);
        pickType(add, type);
        save(add, R.id.edit_guestname, name);
        add.finish();
    }

    /**
     * The picker is searched by the type name, its row is tapped, and its result is handed back to
     * the add screen with receiveResult. The add screen then has to show the picked type.
     */
    private static void pickType(Activity add, String type) {
        add.findViewById(R.id.item_vtname).performClick();
        Intent sent = shadowOf(add).peekNextStartedActivity();
        GuesttypeHelpActivity help = next(add);
        help.editFindbox.setText(type);
        help.imageSearch.performClick();
        waitFor(() -> row(help.listView, R.id.text_vtname, type) >= 0);
        clickRow(help, help.listView, R.id.text_vtname, type);
        shadowOf(add).receiveResult(sent, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
        assertEquals(type, text(add, R.id.text_vtname));
    }

    /** A member of the shop 总店 with no type rules, made on the server for the ledger tests. */
    private static long member(String name) {
        // The card type is made for this member alone, named "普通卡" plus the member name, with
        // discount 1 and point rate 0. The member record is linked to it through the vtid read
        // back from the added type. Balances start at 0. JSON errors are rethrown unchecked, so
        // callers need no throws clause.
        try {
            JSONObject type = Store.of(1).table("guesttype").add(new JSONObject().put("vtname", "普通卡" + name)
                    .put("pricetype", 6).put("discount", 1).put("centrate", 0).put("noused", 0));
            return Store.of(1).table("guestvip").add(new JSONObject().put("guestname", name).put("vipno", "").put("mobile", "")
                    .put("houseid", 1).put("vtid", type.getLong("vtid")).put("balcent", 0).put("balcurr", 0).put("xfcurr", 0)
                    .put("createdate", Store.now()).put("noused", 0)).getLong("guestid");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An empty spend is typed as "" and left to the screen. The wait ends only once the screen
     * finishes after a successful save.
     */
    private static void points(Defivipinfo_cent1Activity add, String cent, String xfcurr, String remark) {
        ((EditText) add.findViewById(R.id.edit_cent)).setText(cent);
        ((EditText) add.findViewById(R.id.edit_xfcurr)).setText(xfcurr);
        ((EditText) add.findViewById(R.id.edit_remark)).setText(remark);
        add.buttonRight.performClick();
        waitFor(add::isFinishing);
    }

    /**
     * A null paycurr leaves the paid field as the screen set it. The other fields are always
     * typed.
     */
    private static void money(Defivipinfo_curr1Activity add, String paycurr, String curr, String remark) {
        if (paycurr != null)
            ((EditText) add.findViewById(R.id.edit_paycurr)).setText(paycurr);
        ((EditText) add.findViewById(R.id.edit_curr)).setText(curr);
        ((EditText) add.findViewById(R.id.edit_remark)).setText(remark);
        add.buttonRight.performClick();
        waitFor(add::isFinishing);
    }

    /** Opens the print screen the way a note screen's 打印 menu does. */
    private static PrintActivity printScreen(String noteno, int progid) {
        // A new print screen is built each call, so a second call reads what the first one saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra("noteno", noteno).putExtra("progid", progid);
        return Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
    }

    /**
     * The print jobs sent through Udp are scanned, and the first whose noteno matches is returned,
     * or null while none has arrived. Errors from reading the jobs are rethrown unchecked.
     */
    private static JSONObject job(String noteno) {
        try {
            for (JSONObject j : Udp.printJobs())
                if (noteno.equals(j.optString("noteno")))
                    return j;
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the button of the first member row and returns the screen it opens. */
    private static <T extends Activity> T rowButton(DefivipinfoActivity list, int button) {
        // A fresh view of row 0 is built from the adapter, so its button carries the click handler
        // the adapter gives every row.
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        row.findViewById(button).performClick();
        return next(list);
    }

    /** The position of the row whose view id shows text, or -1. */
    private static int row(ListView list, int id, String text) {
        // Each row is built anew from the adapter, and views without the given id are skipped.
        // Footers or other kinds of row do not match, and the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && v.findViewById(id) != null && text.equals(((TextView) v.findViewById(id)).getText().toString()))
                return i;
        }
        return -1;
    }

    /** The text of view other in the row whose view id shows text. */
    private static String cell(ListView list, int id, String text, int other) {
        // The test fails with "no row" and the text when no row shows it. Otherwise the other view
        // is read from a freshly built copy of that row.
        int i = row(list, id, text);
        assertTrue("no row " + text, i >= 0);
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(other)).getText().toString();
    }

    /** Taps the row (after the app's 500 ms double-tap guard) and returns the screen it opens, if any. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T clickRow(Activity screen, ListView list, int id, String text) {
        // The tap passes the row's position as both position and id. null is returned when the tap
        // only finishes a picker or shows a toast.
        int i = row(list, id, text);
        assertTrue("no row " + text, i >= 0);
        sleepClick();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(screen).peekNextStartedActivity() == null ? null : (T) next(screen);
    }
}
