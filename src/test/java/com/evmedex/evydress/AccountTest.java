/*
 * Drives the account screens through their real UI against StandinServer: choosing or rejecting a
 * company account name, registering a company with an SMS code, opening the licence page, and
 * resetting the admin password by SMS. Tests that create data take names and mobile numbers from
 * the clock and create their own account with newAccount, so they leave the seed account demo (id
 * 1) as it was. loginAs and loginNew log in to such a fresh account, and waitForDialog with
 * confirmRelogin step through the success dialogs that lead back to the login screen.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evmedex.standin.Seed;
import com.evmedex.standin.Sms;
import com.evmedex.standin.StandinServer;
import com.evmedex.standin.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens before the login: company account, registration, the licence page, admin password reset. */
public class AccountTest extends AppTest {

    static String unique(String prefix) {
        // Appends the low 8 decimal digits of System.nanoTime(), zero-padded: a nanoTime of
        // 1234567890123 gives the prefix followed by 67890123, so unique("137") makes an 11-digit
        // mobile number.
        return String.format(prefix + "%08d", System.nanoTime() % 100000000);
    }

    /** A fresh company account (its admin ADMIN / 123456) on the stand-in, for tests that change it. */
    static long newAccount(String accname, String mobile) throws Exception {
        // Returns the new account's id, which loginAs needs next to its name.
        return Seed.account(StandinServer.api(), accname, "测试公司" + accname, mobile);
    }

    /** Logs in through the login screen to the given account and returns the main screen. */
    static AppmainActivity loginAs(String accname, long accid, String userno, String password) {
        // The login screen is given its account through these preferences, so writing the name and
        // id first selects the fresh account instead of the seed one.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("accname", accname).putLong("accid", accid).commit();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_userno)).setText(userno);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        click(login, R.id.button_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppmainActivity main = next(login);
        // A condition that always holds runs one pass of the main looper, handling what the main
        // screen posted while starting.
        waitFor(() -> true);
        return main;
    }

    static AppmainActivity loginNew(String accname, String mobile) throws Exception {
        return loginAs(accname, newAccount(accname, mobile), "ADMIN", "123456");
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message dialog the screen shows; not the request's progress dialog (a ProgressDialog is an AlertDialog too). */
    static AlertDialog waitForDialog() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Excluding ProgressDialog skips the request's spinner, which may still be the latest
            // dialog while the reply is awaited.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** OK on the screen's message, then OK on the "log in again" message it leads to. */
    static void confirmRelogin(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The follow-up message counts as shown once the latest dialog is no longer the one just
        // confirmed; yes() then answers it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        yes();
        waitFor(() -> true);
    }

    @Test
    public void chooseCompanyAccountFromLoginScreen() {
        // An empty name with id -1 is the state with no company account chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("accname", "").putLong("accid", -1L).commit();
        ActivityController<AppLoginActivity> controller = Robolectric.buildActivity(AppLoginActivity.class).setup();
        AppLoginActivity login = controller.get();
        click(login, R.id.text_accname);
        AppQyoptionActivity option = next(login);
        type(option, R.id.editAccname, "demo");
        click(option, R.id.buttonValidandsave);
        waitFor(option::isFinishing);
        // The chosen account must be stored both in the application's UserInfo and in the
        // preferences the login screen reads.
        assertEquals(1L, userInfo().getAccid().longValue());
        assertEquals(1L, login.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getLong("accid", -1));
        // The name is checked only after a pause and resume, as when the login screen comes back
        // to the front once the option screen has finished.
        controller.pause().resume();
        assertEquals("demo", text(login, R.id.text_accname));
    }

    @Test
    public void unknownAccountNameClearsStoredAccount() {
        // Logging in first stores the seed account, so the test can see it cleared.
        login();
        AppQyoptionActivity option = Robolectric.buildActivity(AppQyoptionActivity.class).setup().get();
        // A clock-derived name that no account is expected to have.
        type(option, R.id.editAccname, "nosuch" + System.nanoTime() % 100000);
        click(option, R.id.buttonValidandsave);
        waitForToast("企业账号不存在！");
        assertFalse(option.isFinishing());
        // A failed lookup resets the stored account to the no-account state, id -1 and an empty
        // name, rather than keeping the previous one.
        assertEquals(-1L, userInfo().getAccid().longValue());
        assertEquals("", option.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("accname", null));
    }

    @Test
    public void registerCompanyWithSmsCodeThenLogInAsItsAdmin() {
        String accname = unique("R"), mobile = unique("137");
        AppQyoptionActivity option = Robolectric.buildActivity(AppQyoptionActivity.class).setup().get();
        click(option, R.id.textReg);
        AppNewregActivity reg = next(option);
        type(reg, R.id.editAccname, accname);
        type(reg, R.id.editCompany, "新注册服装店");
        type(reg, R.id.editMobile, mobile);
        click(reg, R.id.textSendsms);
        // The code field enabling is the sign that the send request was answered and a code exists
        // for this number.
        waitFor(() -> reg.findViewById(R.id.editSmscode).isEnabled());
        // Sms.last reads the code most recently sent to this number.
        type(reg, R.id.editSmscode, Sms.last(mobile));
        click(reg, R.id.buttonReg);
        AlertDialog dialog = waitForDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("企业账号:" + accname));
        confirmRelogin(dialog);
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), intent.getComponent().getClassName());

        // The login screen is built from the intent the registration flow started, to check what
        // that intent carries over.
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, intent).setup().get();
        assertEquals(accname, text(login, R.id.text_accname));
        assertEquals("ADMIN", text(login, R.id.edit_userno));
        click(login, R.id.button_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppmainActivity main = next(login);
        // The company name is checked in the accreg table of Store.SYS under the id the login
        // stored.
        assertEquals("新注册服装店", Store.SYS.table("accreg").get(userInfo().getAccid()).optString("company"));
        assertEquals(1, main.megcount.intValue());
    }

    @Test
    public void wrongSmsCodeIsRefusedByServer() {
        String mobile = unique("136");
        AppNewregActivity reg = Robolectric.buildActivity(AppNewregActivity.class).setup().get();
        type(reg, R.id.editAccname, unique("W"));
        type(reg, R.id.editCompany, "错码公司");
        type(reg, R.id.editMobile, mobile);
        click(reg, R.id.textSendsms);
        waitFor(() -> reg.findViewById(R.id.editSmscode).isEnabled());
        // Picks a code that is certain to differ from the one sent, whatever it was.
        String wrong = Sms.last(mobile).equals("000000") ? "111111" : "000000";
        type(reg, R.id.editSmscode, wrong);
        click(reg, R.id.buttonReg);
        waitForToast("校验码错误！");
        assertNull(shadowOf(reg).getNextStartedActivity());
        // No accreg row may exist for the mobile after a refused registration.
        assertNull(Store.SYS.table("accreg").find("mobile", mobile));
    }

    @Test
    public void readmeLoadsLicencePageInWebView() {
        AppNewregActivity reg = Robolectric.buildActivity(AppNewregActivity.class).setup().get();
        click(reg, R.id.textReadme);
        AppReadmeActivity readme = next(reg);
        // The licence screen is expected to set a WebView as its whole content view, so it is the
        // content frame's first child.
        View content = ((ViewGroup) readme.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof WebView);
        assertEquals("https://license-host.example/update/license.html", shadowOf((WebView) content).getLastLoadedUrl());
    }

    @Test
    public void resetAdminPasswordBySmsThenLogInWithIt() throws Exception {
        String accname = unique("P"), mobile = unique("135");
        long accid = newAccount(accname, mobile);
        AppQyoptionActivity option = Robolectric.buildActivity(AppQyoptionActivity.class).setup().get();
        click(option, R.id.textFindpwd);
        AppResetpwdActivity reset = next(option);
        type(reset, R.id.editMobile, mobile);
        click(reset, R.id.textSendsms);
        // The rest of the form becomes visible once the server has matched the mobile to an
        // account, and the account name field is then filled from that reply.
        waitFor(() -> reset.findViewById(R.id.myLayout).getVisibility() == View.VISIBLE);
        assertEquals(accname, text(reset, R.id.editAccname));
        type(reset, R.id.editSmscode, Sms.last(mobile));
        type(reset, R.id.editPassword, "246810");
        type(reset, R.id.editPassword1, "246810");
        click(reset, R.id.buttonOk);
        AlertDialog dialog = waitForDialog();
        assertEquals("重置密码成功，点确定重新登录！", shadowOf(dialog).getMessage().toString());
        confirmRelogin(dialog);
        assertEquals(AppLoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The stored account is still the reset one after the relogin dialogs.
        assertEquals(accid, userInfo().getAccid().longValue());

        // Logging in with the new password shows the reset reached the server.
        loginAs(accname, accid, "ADMIN", "246810");
        assertEquals(accid, userInfo().getAccid().longValue());
        assertEquals("ADMIN", userInfo().getUserno());
    }

    @Test
    public void resetForUnregisteredMobileShowsServerMessageAndKeepsFormHidden() {
        AppResetpwdActivity reset = Robolectric.buildActivity(AppResetpwdActivity.class).setup().get();
        type(reset, R.id.editMobile, unique("134"));
        click(reset, R.id.textSendsms);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号码未注册企业账号！", ShadowToast.getTextOfLatestToast());
        // The form stays hidden when no account owns the number.
        assertEquals(View.GONE, reset.findViewById(R.id.myLayout).getVisibility());
    }
}
