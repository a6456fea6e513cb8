/*
 * Drives the main screen's options tab through Robolectric. Each test logs in, usually with a new
 * account, opens an option row, fills its fields, and checks both the screen and the records read
 * back through Store. openOption, choose and typePasswords are the shared steps: openOption
 * switches to the options tab before tapping a row and returns the activity that row started,
 * choose picks an item in the latest AlertDialog and confirms it, and typePasswords fills the
 * three password fields and taps OK. Several tests log in again with loginAs to show that a change
 * outlives the session.
 */
package com.evmedex.evydress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.evmedex.bottompopfragmentmenu.BottomMenuFragment;
import com.evmedex.evydress.prog.AppnoticeActivity;
import com.evmedex.standin.Files;
import com.evmedex.standin.Sms;
import com.evmedex.standin.StandinServer;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static com.evmedex.evydress.AccountTest.loginAs;
import static com.evmedex.evydress.AccountTest.loginNew;
import static com.evmedex.evydress.AccountTest.type;
import static com.evmedex.evydress.AccountTest.unique;
import static com.evmedex.evydress.AccountTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options page of the main screen: password, company info, quick settings, profile, avatar, notices, version. */
public class OptionsTest extends AppTest {

    /**
     * The options tab is selected first so that the option row tapped is the visible one. The
     * generic return type lets callers assign the started screen to its own class without a cast;
     * a wrong class fails with ClassCastException at the assignment.
     */
    static <T extends Activity> T openOption(AppmainActivity main, int row) {
        click(main, R.id.tab_options);
        waitFor(() -> true);
        click(main, row);
        return next(main);
    }

    /**
     * Works on whichever AlertDialog was shown last, so it must follow right after the tap that
     * opens the choice list. The index is zero-based, so choose(1) picks the second entry.
     */
    static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Fills the old, new and repeated password fields in that order before OK, so the check run by
     * OK sees all three.
     */
    static void typePasswords(Activity change, String old, String password, String password1) {
        type(change, R.id.editOldpassword, old);
        type(change, R.id.editPassword, password);
        type(change, R.id.editPassword1, password1);
        click(change, R.id.buttonOk);
    }

    @Test
    public void changePasswordThenLogInWithNewOne() throws Exception {
        String accname = unique("C");
        AppmainActivity main = loginNew(accname, unique("133"));
        long accid = userInfo().getAccid();
        AppChangepwdActivity change = openOption(main, R.id.options_ggmm);
        assertTrue(change.findViewById(R.id.editOldpassword).isEnabled());
        // 123456 is the password a new account's ADMIN logs in with; the later loginAs calls in
        // this class use it as well.
        typePasswords(change, "123456", "135790", "135790");
        waitForToast("密码更改成功！");
        assertTrue(change.isFinishing());
        // Logging in again with the new password and getting the same accid back shows that the
        // server stored the change, not just the screen.
        loginAs(accname, accid, "ADMIN", "135790");
        assertEquals(accid, userInfo().getAccid().longValue());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        AppmainActivity main = loginNew(unique("O"), unique("133"));
        AppChangepwdActivity change = openOption(main, R.id.options_ggmm);
        typePasswords(change, "999999", "135790", "135790");
        // Waits for any toast, because the refusal comes back from the server; the exact text is
        // asserted only after the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void differingNewPasswordsAreRefusedBeforeSending() {
        AppmainActivity main = login();
        AppChangepwdActivity change = openOption(main, R.id.options_ggmm);
        // There is no wait here: the mismatch toast is expected right after the click, which shows
        // that the check runs before any request is sent.
        typePasswords(change, "123456", "135790", "135791");
        assertEquals("两次输入的密码不符，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void companyInfoIsShownAndSaved() throws Exception {
        String accname = unique("Q"), mobile = unique("131");
        AppmainActivity main = loginNew(accname, mobile);
        long accid = userInfo().getAccid();
        AppqyxxActivity info = openOption(main, R.id.options_qyxx);
        waitFor(() -> text(info, R.id.text_accname).equals(accname));
        assertEquals(mobile, text(info, R.id.text_mobile));
        // A new account's company name starts as 测试公司 followed by the account name, and its
        // valid-date text ends with the 10-user count.
        assertEquals("测试公司" + accname, text(info, R.id.edit_company));
        assertTrue(text(info, R.id.text_validdate).endsWith("(10用户)"));
        type(info, R.id.edit_company, "改名服装公司");
        type(info, R.id.edit_address, "中山路1号");
        info.buttonRight.performClick();
        waitFor(info::isFinishing);
        // Reads the account record from the system store by accid to confirm that both edits
        // reached the server.
        JSONObject acc = Store.SYS.table("accreg").get(accid);
        assertEquals("改名服装公司", acc.optString("company"));
        assertEquals("中山路1号", acc.optString("address"));

        // Reopening the page checks that the saved company name is loaded back from the server.
        AppqyxxActivity again = openOption(main, R.id.options_qyxx);
        waitFor(() -> text(again, R.id.edit_company).equals("改名服装公司"));
    }

    @Test
    public void boundMobileIsChangedWithSmsCode() throws Exception {
        AppmainActivity main = loginNew(unique("M"), unique("130"));
        long accid = userInfo().getAccid();
        String mobile = unique("132");
        AppqyxxActivity info = openOption(main, R.id.options_qyxx);
        // The mobile row is tapped only after the page has loaded the current number.
        waitFor(() -> !text(info, R.id.text_mobile).isEmpty());
        info.findViewById(R.id.item_mobile).performClick();
        AppRegmobActivity regmob = next(info);
        type(regmob, R.id.editMobile, mobile);
        click(regmob, R.id.textSendsms);
        // The countdown text on the send button shows that the code request went out; only then is
        // Sms.last read for the code sent to that number.
        waitFor(() -> text(regmob, R.id.textSendsms).contains("秒后可重新发送"));
        type(regmob, R.id.editSmscode, Sms.last(mobile));
        click(regmob, R.id.buttonOk);
        waitForToast("手机号码更换成功！");
        assertTrue(regmob.isFinishing());
        // The info screen shows the new number without being reopened, and the account record
        // holds it too.
        assertEquals(mobile, text(info, R.id.text_mobile));
        assertEquals(mobile, Store.SYS.table("accreg").get(accid).optString("mobile"));
    }

    @Test
    public void quickSettingsAreReadByUserInfoAfterNextLogin() throws Exception {
        String accname = unique("S");
        AppmainActivity main = loginNew(accname, unique("150"));
        long accid = userInfo().getAccid();
        // A new account starts with sale precision 2 and the qxbj switch off.
        assertEquals(2, userInfo().getSaleprec());
        AppcsszActivity cssz = openOption(main, R.id.options_cssz);
        waitFor(() -> text(cssz, R.id.text_priceprec).equals("2"));
        assertFalse(((android.widget.CompoundButton) cssz.findViewById(R.id.item_qxbj).findViewById(R.id.rightcheck)).isChecked());
        cssz.findViewById(R.id.item_priceprec).performClick();
        // choose(1) sets the price precision to 1, asserted straight after; the same index on the
        // page-size list gives a page size of 15 after the next login.
        choose(1);
        assertEquals("1", text(cssz, R.id.text_priceprec));
        cssz.findViewById(R.id.item_pagesize).performClick();
        choose(1);
        // Tapping the row turns the qxbj switch on, which comes back as a leading 1 in
        // getQxpublic.
        cssz.findViewById(R.id.item_qxbj).performClick();
        cssz.buttonRight.performClick();
        waitFor(cssz::isFinishing);

        // The checks come after a fresh login, so they read what the server returns rather than
        // what the settings screen set locally.
        loginAs(accname, accid, "ADMIN", "123456");
        assertEquals(1, userInfo().getSaleprec());
        assertEquals("1", userInfo().getQxpublic().substring(0, 1));
        assertEquals(15, userInfo().getPageSize().intValue());
    }

    @Test
    public void ownProfileIsEditedAndShownOnOptionsPage() throws Exception {
        AppmainActivity main = loginNew(unique("U"), unique("151"));
        long accid = userInfo().getAccid();
        String lockdate = userInfo().getLockdate();
        click(main, R.id.tab_options);
        waitFor(() -> true);
        click(main, R.id.user_name);
        AppuserinfoActivity profile = next(main);
        waitFor(() -> text(profile, R.id.edit_epno).equals("ADMIN"));
        // The employee number shows ADMIN but its field is disabled, so the user cannot change
        // their own number.
        assertFalse(profile.findViewById(R.id.edit_epno).isEnabled());
        type(profile, R.id.edit_epname, "王小明");
        type(profile, R.id.edit_tel, "0571-12345678");
        profile.findViewById(R.id.item_sex).performClick();
        // choose(1) on the sex list stores 女, as the employe record check below shows.
        choose(1);
        profile.buttonRight.performClick();
        waitFor(profile::isFinishing);
        assertEquals("王小明", text(main, R.id.user_name));
        assertEquals("王小明", userInfo().getUsername());
        // The lockdate read before editing must be unchanged after the save, so the profile save
        // does not overwrite other userInfo fields.
        assertEquals(lockdate, userInfo().getLockdate());
        // Row 1 of the account's employe table is the ADMIN user that was edited here.
        JSONObject me = Store.of(accid).table("employe").get(1);
        assertEquals("王小明", me.optString("epname"));
        assertEquals("女", me.optString("sex"));
        assertEquals("0571-12345678", me.optString("tel"));
    }

    /**
     * Runs with NumericOnlyShadow so that host-name parsing behaves as on a device for both the
     * upload and the later image load.
     */
    @Test
    @Config(shadows = NumericOnlyShadow.class)
    public void avatarFromGalleryIsUploadedAndNamed() throws Exception {
        AppmainActivity main = loginNew(unique("A"), unique("152"));
        long accid = userInfo().getAccid();
        // The object key is built from the user id, so each user has one head picture file, and a
        // new upload overwrites it.
        String key = "imghead/head_" + userInfo().getUserid() + ".jpg";
        click(main, R.id.tab_options);
        waitFor(() -> true);
        click(main, R.id.user_head_icon);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        BottomMenuFragment menu = (BottomMenuFragment) main.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        ((ViewGroup) menu.getDialog().findViewById(R.id.lib_bottom_menu_items)).getChildAt(1).performClick();
        // The second bottom-menu entry starts a pick intent; the test answers it itself below
        // instead of opening a gallery.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 300 by 300 solid red PNG makes the final pixel check simple: pixel 0,0 of the loaded
        // picture must read strongly red.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = image.createGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The content URI is made unique per account with accid and registered with the shadow
        // content resolver, so the app can open the PNG bytes through it.
        Uri uri = Uri.parse("content://media/external/images/media/" + accid);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        byte[] before = Files.get(key);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The stored image name carries a query suffix after the key, so the wait matches on the
        // key plus a question mark; String.valueOf keeps a null name from throwing while waiting.
        waitFor(() -> String.valueOf(userInfo().getImagename()).startsWith(key + "?"));
        byte[] stored = Files.get(key);
        assertTrue(stored != null && stored != before);
        assertEquals(userInfo().getImagename(), Store.of(accid).table("employe").get(1).optString("imagename"));
        // Fetching the key over HTTP from the server port checks that the bytes served are the
        // same as the bytes stored.
        try (InputStream in = new URL("http://files.example:" + StandinServer.PORT + "/" + key).openStream()) {
            assertTrue(Arrays.equals(stored, in.readAllBytes()));
        }
        // the options page's head picture, loaded from https://files.example/, is the red upload, not the placeholder
        waitFor(() -> {
            Drawable head = ((android.widget.ImageView) main.findViewById(R.id.user_head_icon)).getDrawable();
            // Anything other than a BitmapDrawable counts as pixel 0, which fails the red test, so
            // the wait continues until the downloaded bitmap is shown.
            int pixel = head instanceof BitmapDrawable ? ((BitmapDrawable) head).getBitmap().getPixel(0, 0) : 0;
            return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
        });
    }

    @Test
    public void readingNoticeMarksItReadAndMainCountFollows() throws Exception {
        String accname = unique("N");
        AppmainActivity main = loginNew(accname, unique("153"));
        long accid = userInfo().getAccid();
        // A new account starts with one unread notice, shown as a visible count badge on the main
        // screen.
        assertEquals(1, main.megcount.intValue());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_megcount).getVisibility());
        AppnoticeActivity notice = openOption(main, R.id.options_xxzx);
        waitFor(() -> notice.noticelist.size() == 1);
        View row = notice.listView.getAdapter().getView(0, null, notice.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_readbj).getVisibility());
        // sleepClick comes before the row click, because the screens ignore a second tap within
        // 500 ms.
        sleepClick();
        notice.listView.performItemClick(row, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("欢迎使用", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice dialog marks it read, which drops the main screen's count to 0 and
        // hides the badge.
        waitFor(() -> main.megcount == 0);
        assertEquals(View.GONE, main.findViewById(R.id.text_megcount).getVisibility());
        assertEquals(1, notice.noticelist.get(0).getReadbj().intValue());

        loginAs(accname, accid, "ADMIN", "123456");
        // After a fresh login the count is still 0, so the read flag was stored on the server and
        // not only in memory.
        assertEquals(0, AppmainActivity.instance.megcount.intValue());
    }

    @Test
    public void versionCheckSaysLatestOrOffersUpdate() {
        AppmainActivity main = login();
        click(main, R.id.tab_options);
        waitFor(() -> true);
        click(main, R.id.options_bbgx);
        waitForToast("当前已是最新版本!");
        // Raising the offered version one above VERCODE makes the app see an update. The finally
        // block restores it, so later tests again get the up-to-date toast.
        StandinServer.updateVersion = StandinServer.VERCODE + 1;
        try {
            click(main, R.id.options_bbgx);
            AlertDialog dialog = waitForDialog();
            assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
            assertEquals("新版本 " + (StandinServer.VERCODE + 1), shadowOf(dialog).getMessage().toString());
        } finally {
            StandinServer.updateVersion = StandinServer.VERCODE;
        }
    }
}
