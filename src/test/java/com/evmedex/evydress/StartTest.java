/*
 * Covers the screens before and around login using Robolectric: the welcome screen's bar, refusal
 * of a wrong password, the task menu starting a program, an expired access key sending the user
 * back to login, and the company-account screen's checks. Most tests call login() first and then
 * either build a second activity or act on the returned main screen. Outcomes are read from
 * toasts, dialogs and the next started intent.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmedex.evydress.prog.DefibrandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: welcome screen, login, the main screen's menu and the return to the login screen. */
public class StartTest extends AppTest {

    @Test
    public void welcomeShowsItsLayoutAndBar() {
        AppWelcomeActivity activity = Robolectric.buildActivity(AppWelcomeActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar().getCustomView());
        assertNotNull(activity.textTitle);
        // Clicking back only checks that the button's handler runs without throwing.
        activity.buttonBack.performClick();
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneOpensMainScreen() {
        // Logging in first leaves demo as the stored account name, which a freshly built login
        // screen then shows.
        login();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        assertEquals("demo", text(login, R.id.text_accname));
        ((EditText) login.findViewById(R.id.edit_password)).setText("wrong");
        click(login, R.id.button_login);
        waitForToast("用户编号或密码错误！");
        // No next started activity means the main screen was not opened after the refusal.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void menuListsProgramsAndStartsOne() {
        AppmainActivity main = login();
        click(main, R.id.tab_task);
        LinearLayout menu = (LinearLayout) main.findViewById(R.id.layout_apptask);
        waitFor(() -> menu.getChildCount() > 0);
        GridView grid = null;
        View cell = null;
        // Scans every GridView child of the menu layout and stops once a cell is found; a cell is
        // matched by the Defibrand| prefix of its name hint, since the shown title may vary.
        for (int i = 0; i < menu.getChildCount() && cell == null; i++) {
            if (!(menu.getChildAt(i) instanceof GridView))
                continue;
            grid = (GridView) menu.getChildAt(i);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View v = grid.getAdapter().getView(j, null, grid);
                if (((TextView) v.findViewById(R.id.text_progname)).getHint().toString().startsWith("Defibrand|"))
                    cell = v;
            }
        }
        assertNotNull(cell);
        // Position 0 is passed whatever the cell's place in the grid; the intent checks below show
        // that the started program still matches the clicked cell.
        grid.getOnItemClickListener().onItemClick(grid, cell, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DefibrandActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((TextView) cell.findViewById(R.id.text_progname)).getText().toString(), intent.getStringExtra("progtitle"));
        assertEquals("Defibrand", intent.getStringExtra("progno"));
        assertTrue(intent.getIntExtra("progid", 0) > 0);
    }

    @Test
    public void staleAccesskeyLeadsBackToLogin() {
        AppmainActivity main = login();
        // Replacing the access key makes the next server request, triggered from the task tab,
        // come back as expired.
        userInfo().setAccesskey("stale");
        click(main, R.id.tab_task);
        // The wait needs a dialog that is both showing and carrying the expiry message, because an
        // earlier dialog could still be the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && "登录已过期，请重新登录！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void emptyAccountNameIsRefused() {
        AppQyoptionActivity activity = Robolectric.buildActivity(AppQyoptionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editAccname)).setText("");
        // With an empty account name the toast is asserted without waiting, so the check happens
        // before any request.
        click(activity, R.id.buttonValidandsave);
        assertEquals("请输入企业账号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerEndsInNetworkMessage() {
        AppQyoptionActivity activity = Robolectric.buildActivity(AppQyoptionActivity.class).setup().get();
        // With the API URL pointing where no server answers, the request fails; afterwards the
        // save button must be enabled again so the user can retry.
        userInfo().setApiurl("http://erp.example:1/api/");
        ((EditText) activity.findViewById(R.id.editAccname)).setText("demo");
        click(activity, R.id.buttonValidandsave);
        waitForToast("网络连接异常，请检查！");
        assertTrue(activity.findViewById(R.id.buttonValidandsave).isEnabled());
    }
}
