/*
 * Drives the staff screens end to end: each test logs in, opens the staff list through runProg and
 * works it only by clicks, menu labels and typed fields, then waits until the list or a store
 * table shows the result. The list activity stays open for the whole test, and next(list) or
 * picker(...) returns each screen it starts. rights, grant and checked work on row views built
 * fresh from a list's adapter, so they read the adapter's data rather than the laid-out views. The
 * rights tests seed rows straight into Store.of(1) tables and read the employe* rights tables back
 * from the same store.
 */
package com.evmedex.evydress.prog;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.LevelHelpActivity;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Staff: two rows, edit, filter, delete; their brand, customer, shop and supplier rights; the admin's own rules. */
public class PeopleTest extends BaseDataTest {

    @Test
    public void staffAreAddedEditedFilteredAndDeleted() {
        login();
        // The returned list is reused for every later step, and its listView refreshes after each
        // save, delete or filter.
        DefiemplActivity list = runProg("职员", "Defiempl|9009");
        String a = uniq("张三"), b = uniq("李四");
        menu(list, "增加");
        Defiempl1Activity add = next(list);
        add.findViewById(R.id.item_housename).performClick();
        HouseHelpActivity shops = picker(add);
        shops.editFindbox.setText("总店");                   // other tests' shops can fill the first page
        shops.imageSearch.performClick();
        waitFor(() -> rows(shops.listView, R.id.text_housename).contains("总店"));
        tapRow(shops.listView, R.id.text_housename, "总店");
        // Hands the picked shop back to the add screen, so both staff saved below carry it.
        done(add, shops);
        // The add screen stays open after each save, so both names are typed into it in turn; the
        // staff number comes from the name's hash, so the two rows get different numbers.
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_epname, name);
            type(add, R.id.edit_epno, "u" + name.hashCode());
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_epname).contains(name));
        }

        tapRow(list.listView, R.id.text_epname, a);
        Defiempl1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_epname).equals(a));
        // The shop chosen once on the add screen was saved with the row and loads again on edit.
        assertEquals("总店", text(edit, R.id.text_housename));
        type(edit, R.id.edit_mobile, "13911112222");
        // The rename is saved together with the mobile, so the mobile filter below must find the
        // row under its new name.
        type(edit, R.id.edit_epname, a + "丰");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Defiempl2Activity filter = next(list);
        type(filter, R.id.edit_mobile, "13911112222");
        filter.buttonRight.performClick();
        // Exactly one row must carry the typed mobile, and it is the renamed one.
        waitFor(() -> list.totalrecord == 1);
        assertEquals(Arrays.asList(a + "丰"), rows(list.listView, R.id.text_epname));

        tapRow(list.listView, R.id.text_epname, a + "丰");
        Defiempl1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_epname).equals(a + "丰"));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        // myFind reruns the list's search with the mobile filter still set, so a count of 0 shows
        // the row is gone.
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
    }

    @Test
    public void staffRightsAreGrantedPerRowKindAndAll() throws Exception {
        Store s = Store.of(1);
        String brand = uniq("品牌"), prov = uniq("供应商"), cust = uniq("客户"), name = uniq("王五");
        s.table("brand").add(new JSONObject().put("brandname", brand).put("noused", 0));
        s.table("provide").add(new JSONObject().put("provname", prov).put("linkman", "").put("mobile", "").put("noused", 0));
        s.table("customer").add(new JSONObject().put("custname", cust).put("linkman", "").put("mobile", "").put("noused", 0));
        // The epid returned by the insert keys every rights-table query below.
        long epid = s.table("employe").add(new JSONObject().put("epname", name).put("epno", "").put("houseid", 1)
                .put("levelid", -1).put("imagename", "").put("noused", 0)).getLong("epid");
        login();
        DefiemplActivity list = runProg("职员", "Defiempl|9009");
        // Searching by the unique name keeps the row on the page, however many staff other tests
        // have added.
        find(list.editFindbox, list.imageSearch, name);
        waitFor(() -> rows(list.listView, R.id.text_epname).contains(name));

        Defiempl_houseActivity shops = rights(list, name, R.id.button_house);
        grant(shops, shops.listView, R.id.text_housename, "总店");
        // After text_fs_1 is clicked, 总店 shows unticked, and the one rights row saved before the
        // click has fs 0 and none has fs 1.
        shops.findViewById(R.id.text_fs_1).performClick();
        waitFor(() -> rows(shops.listView, R.id.text_housename).contains("总店"));
        assertFalse(checked(shops.listView, R.id.text_housename, "总店"));
        assertEquals(1, s.table("employehouse").where("epid", epid, "fs", 0).size());
        assertEquals(0, s.table("employehouse").where("epid", epid, "fs", 1).size());

        Defiempl_provActivity provs = rights(list, name, R.id.button_prov);
        grant(provs, provs.listView, R.id.text_provname, prov);
        Defiempl_custActivity custs = rights(list, name, R.id.button_cust);
        grant(custs, custs.listView, R.id.text_custname, cust);
        Defiempl_brandActivity brands = rights(list, name, R.id.button_brand);
        grant(brands, brands.listView, R.id.text_brandname, brand);
        // 全选 writes one employebrand row for every brand row in the store, so the wait compares
        // the two counts.
        menu(brands, "全选");
        waitFor(() -> s.table("employebrand").where("epid", epid).size() == s.table("brand").rows.size());
        menu(brands, "清除");
        waitFor(() -> s.table("employebrand").where("epid", epid).isEmpty());
        // 清除 removed only brand rights: the supplier and customer grants stay at one row each.
        assertEquals(1, s.table("employeprov").where("epid", epid).size());
        assertEquals(1, s.table("employecust").where("epid", epid).size());
    }

    /** A clerk granted one of two brands, customers and suppliers sees only that one in their lists and the brand picker. */
    @Test
    public void staffSeeOnlyTheRowsGrantedToThem() throws Exception {
        // The user number is derived from the tag's hash and is typed as the new clerk's staff
        // number, then used as the login name.
        String tag = uniq("权"), user = "R" + tag.hashCode();
        // The six inserts run while holding the lock on Store.class, so other code that takes the
        // same lock cannot run between them.
        synchronized (Store.class) {
            for (String n : new String[]{"甲", "乙"}) {
                // Each kind gets two rows, tag甲 and tag乙; only tag甲 is granted below, so a list
                // that shows tag乙 would fail the check.
                Store.of(1).table("brand").add(new JSONObject().put("brandname", tag + n).put("barfs", 0).put("noused", 0));
                Store.of(1).table("provide").add(new JSONObject().put("provname", tag + n).put("linkman", "").put("mobile", "").put("noused", 0));
                Store.of(1).table("customer").add(new JSONObject().put("custname", tag + n).put("linkman", "").put("mobile", "").put("noused", 0));
            }
        }
        login();
        DefiemplActivity list = runProg("职员", "Defiempl|9009");
        menu(list, "增加");
        Defiempl1Activity add = next(list);
        type(add, R.id.edit_epname, tag);
        type(add, R.id.edit_epno, user);
        ((CheckBox) add.findViewById(R.id.checkbox_passkey)).setChecked(true);
        add.buttonRight.performClick();
        waitFor(() -> rows(list.listView, R.id.text_epname).contains(tag));
        Defiempl_brandActivity b = rights(list, tag, R.id.button_brand);
        grant(b, b.listView, R.id.text_brandname, tag + "甲");
        Defiempl_custActivity c = rights(list, tag, R.id.button_cust);
        grant(c, c.listView, R.id.text_custname, tag + "甲");
        Defiempl_provActivity p = rights(list, tag, R.id.button_prov);
        grant(p, p.listView, R.id.text_provname, tag + "甲");

        // From here on every screen runs as the new clerk, and the lists apply that clerk's
        // rights.
        login(user, "123456");
        DefibrandActivity brands = runProg("品牌", "Defibrand|9004");
        shows(brands.editFindbox, brands.imageSearch, brands.listView, R.id.text_brandname, tag);
        DeficustActivity custs = runProg("客户", "Deficust|9007");
        shows(custs.editFindbox, custs.imageSearch, custs.listView, R.id.text_custname, tag);
        DefiprovActivity provs = runProg("供应商", "Defiprov|9006");
        shows(provs.editFindbox, provs.imageSearch, provs.listView, R.id.text_provname, tag);
        // The brand picker reached from the colour filter must apply the same brand rights as the
        // brand list.
        DeficolorActivity colors = runProg("颜色", "Deficolor|9002");
        menu(colors, "过滤");
        Deficolor2Activity filter = next(colors);
        filter.findViewById(R.id.item_brandname).performClick();
        BrandHelpActivity pick = next(filter);
        shows(pick.editFindbox, pick.imageSearch, pick.listView, R.id.text_brandname, tag);
    }

    /** Searches a list for the tag and waits until it shows the granted row (tag 甲) alone. */
    private static void shows(EditText findbox, ImageView search, ListView list, int id, String tag) {
        find(findbox, search, tag);
        // The search by tag matches both seeded rows, so a list equal to just tag甲 shows that tag乙
        // is hidden.
        waitFor(() -> rows(list, id).equals(Arrays.asList(tag + "甲")));
    }

    /** The admin keeps his role: clearing it in the role picker is refused on save. */
    @Test
    public void adminRoleCannotBeCleared() {
        login();
        DefiemplActivity list = runProg("职员", "Defiempl|9009");
        find(list.editFindbox, list.imageSearch, "ADMIN");
        // The admin is found by staff number, since the list shows his number in text_epno.
        waitFor(() -> rows(list.listView, R.id.text_epno).contains("ADMIN"));
        tapRow(list.listView, R.id.text_epno, "ADMIN");
        Defiempl1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_epno).equals("ADMIN"));
        edit.findViewById(R.id.item_levelname).performClick();
        LevelHelpActivity roles = picker(edit);
        // Confirming the role picker with no row tapped hands back an empty role, as the next
        // check shows.
        roles.buttonRight.performClick();
        done(edit, roles);
        assertEquals("", text(edit, R.id.text_levelname));
        menu(edit, "保存");
        waitForToast("系统管理员的登录账号、角色和登录权限不允许修改！");
        // The refusal leaves the edit screen open, unlike a saved edit, which finishes it.
        assertTrue(!edit.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T rights(DefiemplActivity list, String epname, int button) {
        // The position in the row texts doubles as the adapter position; the assert fails if the
        // name is not listed.
        int pos = rows(list.listView, R.id.text_epname).indexOf(epname);
        assertTrue(pos >= 0);
        // A row view is built from the adapter and the given button inside it is clicked, which
        // starts that staff row's rights screen.
        list.listView.getAdapter().getView(pos, null, list.listView).findViewById(button).performClick();
        T screen = next(list);
        // The cast to T is unchecked, and the type of the caller's variable picks the screen
        // class.
        return screen;
    }

    /** Searches the rights list for the name, taps its row (granting it) and waits until its box is ticked. */
    private static void grant(BaseProg1Activity screen, ListView rights, int id, String name) {
        find(screen.editFindbox, screen.imageSearch, name);
        waitFor(() -> rows(rights, id).contains(name));
        tapRow(rights, id, name);
        waitFor(() -> checked(rights, id, name));
    }

    /**
     * indexOf gives the row's adapter position, and checkbox_selbj of a newly built row view
     * reflects whether the adapter holds that row as granted.
     */
    private static boolean checked(ListView rights, int id, String name) {
        int pos = rows(rights, id).indexOf(name);
        return ((CheckBox) rights.getAdapter().getView(pos, null, rights).findViewById(R.id.checkbox_selbj)).isChecked();
    }
}
