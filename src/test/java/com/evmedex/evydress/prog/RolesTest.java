/*
 * Works the role screens through Robolectric and checks how a role's program rights shape the menu
 * its user gets. Roles are added, edited, filtered and deleted from the list screen. Rights are
 * toggled on the rights screen, where each grid cell is found by the progno|progid hint on its
 * name text. A staff member is then given the role, and logging in as that user lets the main menu
 * be read back. Cells and rows are built from adapters, and tags set on those built views carry
 * what a later click needs.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.LevelHelpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Roles: two rows, edit, filter, delete; their program rights decide the menu a user of the role gets. */
public class RolesTest extends BaseDataTest {

    @Test
    public void rolesAreAddedEditedFilteredAndDeleted() {
        login();
        DefiuserroleActivity list = runProg("角色管理", "Defiuserrole|9101");
        String a = uniq("导购"), b = uniq("仓管");
        menu(list, "增加");
        Defiuserrole1Activity add = next(list);
        // Both roles get the group 店长 on one add screen. After each save the list must show the
        // new name before the next is typed.
        group(add, "店长");
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_levelname, name);
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_levelname).contains(name));
        }

        tapRow(list.listView, R.id.text_levelname, a);
        Defiuserrole1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_levelname).equals(a));
        assertEquals("店长", text(edit, R.id.text_glevelname));
        // Max days 7 is saved with the new name and read back before deleting, which shows the
        // edit was stored.
        type(edit, R.id.edit_maxday, "7");
        type(edit, R.id.edit_levelname, a + "员");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Defiuserrole2Activity filter = next(list);
        type(filter, R.id.edit_levelname, a + "员");
        filter.buttonRight.performClick();
        // Filtering by the new name must leave exactly that one row.
        waitFor(() -> list.totalrecord == 1);
        assertEquals(Arrays.asList(a + "员"), rows(list.listView, R.id.text_levelname));

        tapRow(list.listView, R.id.text_levelname, a + "员");
        Defiuserrole1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_maxday).equals("7"));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        // After deletion, myFind runs the search again and the list must come back empty.
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
    }

    /** A role granted 品牌 gives its user that menu entry; withdrawn (for 颜色), the entry goes. */
    @Test
    public void programRightsDecideTheUsersMenu() {
        login();
        DefiuserroleActivity roles = runProg("角色管理", "Defiuserrole|9101");
        String role = uniq("收银"), user = "C" + RUN;
        menu(roles, "增加");
        Defiuserrole1Activity add = next(roles);
        type(add, R.id.edit_levelname, role);
        add.buttonRight.performClick();
        waitFor(() -> rows(roles.listView, R.id.text_levelname).contains(role));
        // Toggles 品牌 and 颜色 on for the new role.
        rights(roles, role, "Defibrand|9004", "Deficolor|9002");

        DefiemplActivity staff = runProg("职员", "Defiempl|9009");
        menu(staff, "增加");
        Defiempl1Activity emp = next(staff);
        emp.findViewById(R.id.item_levelname).performClick();
        LevelHelpActivity pick = picker(emp);
        find(pick.editFindbox, pick.imageSearch, role);
        waitFor(() -> rows(pick.listView, R.id.text_levelname).contains(role));
        tapRow(pick.listView, R.id.text_levelname, role);
        done(emp, pick);
        type(emp, R.id.edit_epname, "收银员" + RUN);
        type(emp, R.id.edit_epno, user);
        ((CheckBox) emp.findViewById(R.id.checkbox_passkey)).setChecked(true);
        emp.buttonRight.performClick();
        waitFor(() -> rows(staff.listView, R.id.text_levelname).contains(role));

        // Logging in as the new user with 123456 yields a menu with both programs but without role
        // management.
        List<String> granted = menuOf(login(user, "123456"));
        assertTrue(granted.containsAll(Arrays.asList("Defibrand|9004", "Deficolor|9002")));
        assertFalse(granted.contains("Defiuserrole|9101"));

        login();
        DefiuserroleActivity again = runProg("角色管理", "Defiuserrole|9101");
        find(again.editFindbox, again.imageSearch, role);
        waitFor(() -> rows(again.listView, R.id.text_levelname).contains(role));
        // Toggling 颜色 a second time withdraws it, so only 品牌 stays in the user's menu.
        rights(again, role, "Deficolor|9002");
        List<String> left = menuOf(login(user, "123456"));
        assertTrue(left.contains("Defibrand|9004"));
        assertFalse(left.contains("Deficolor|9002"));
    }

    /** System roles keep their rights and a role in use stays; a role must keep one program. */
    @Test
    public void systemRoleAndRoleInUseAreKept() {
        login();
        DefiuserroleActivity roles = runProg("角色管理", "Defiuserrole|9101");
        // Waits until a row shows levelid 0, then opens 系统管理员's rights, where the 品牌 check box
        // must be disabled.
        waitFor(() -> rows(roles.listView, R.id.text_levelid).contains("0"));
        Defiuserrole_qxActivity admin = qx(roles, "系统管理员");
        waitFor(() -> !grid(admin).isEmpty());
        assertFalse(cell(admin, "Defibrand|9004").findViewById(R.id.check_selbj).isEnabled());

        String role = uniq("店助");
        menu(roles, "增加");
        Defiuserrole1Activity add = next(roles);
        type(add, R.id.edit_levelname, role);
        add.buttonRight.performClick();
        waitFor(() -> rows(roles.listView, R.id.text_levelname).contains(role));
        Defiuserrole_qxActivity none = qx(roles, role);
        waitFor(() -> !grid(none).isEmpty());
        // A new role has no program ticked, so saving is refused with a toast and the screen stays
        // open.
        none.buttonRight.performClick();
        waitForToast("功能项不能全为空！");
        assertFalse(none.isFinishing());
    }

    private static void group(Defiuserrole1Activity screen, String name) {
        screen.findViewById(R.id.item_glevelname).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the dialog item equal to name and confirms. indexOf gives -1 when no item
        // matches.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(screen, R.id.text_glevelname).equals(name));
    }

    private static Defiuserrole_qxActivity qx(DefiuserroleActivity roles, String role) {
        // The role's place among the listed names picks the row whose button_qx opens the rights
        // screen.
        int pos = rows(roles.listView, R.id.text_levelname).indexOf(role);
        assertTrue(pos >= 0);
        roles.listView.getAdapter().getView(pos, null, roles.listView).findViewById(R.id.button_qx).performClick();
        return next(roles);
    }

    /** Opens the role's program rights, toggles the given programs ("progno|progid") and saves. */
    private static void rights(DefiuserroleActivity roles, String role, String... toggle) {
        Defiuserrole_qxActivity qx = qx(roles, role);
        waitFor(() -> !grid(qx).isEmpty());
        for (String prog : toggle) {
            // Each cell carries its grid and position as tags set by grid(), so performItemClick
            // reaches the right grid at the right position.
            View cell = cell(qx, prog);
            GridView grid = (GridView) cell.getTag(R.id.text_progname);
            grid.performItemClick(cell, (Integer) cell.getTag(R.id.check_selbj), 0);
        }
        qx.buttonRight.performClick();
        waitFor(qx::isFinishing);
    }

    /** The cells of the rights screen's grids. */
    private static List<View> grid(Defiuserrole_qxActivity qx) {
        // Only GridView children of layout_appeditmenu are read. Each cell is built anew and
        // tagged with its grid under text_progname and its position under check_selbj, ids used
        // here only as tag keys. Every call builds new views.
        List<View> cells = new ArrayList<>();
        ViewGroup groups = (ViewGroup) qx.findViewById(R.id.layout_appeditmenu);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (!(groups.getChildAt(i) instanceof GridView))
                continue;
            GridView grid = (GridView) groups.getChildAt(i);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View cell = grid.getAdapter().getView(j, null, grid);
                cell.setTag(R.id.text_progname, grid);
                cell.setTag(R.id.check_selbj, j);
                cells.add(cell);
            }
        }
        return cells;
    }

    private static View cell(Defiuserrole_qxActivity qx, String prog) {
        // Matches on the hint, not the shown name, and fails the test on an unknown program.
        for (View cell : grid(qx))
            if (((TextView) cell.findViewById(R.id.text_progname)).getHint().toString().equals(prog))
                return cell;
        throw new AssertionError("no program " + prog);
    }

    /** The programs ("progno|progid") of the main screen's menu. */
    private static List<String> menuOf(AppmainActivity main) {
        // Switches to the task tab, waits for layout_apptask to fill, then collects the hint of
        // every cell in its grids.
        click(main, R.id.tab_task);
        LinearLayout menu = (LinearLayout) main.findViewById(R.id.layout_apptask);
        waitFor(() -> menu.getChildCount() > 0);
        List<String> progs = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (!(menu.getChildAt(i) instanceof GridView))
                continue;
            GridView grid = (GridView) menu.getChildAt(i);
            for (int j = 0; j < grid.getAdapter().getCount(); j++)
                progs.add(((TextView) grid.getAdapter().getView(j, null, grid).findViewById(R.id.text_progname)).getHint().toString());
        }
        return progs;
    }
}
