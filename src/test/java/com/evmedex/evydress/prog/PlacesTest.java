/*
 * Runs add, edit, filter and delete through the list screens for shops, suppliers, customer types,
 * customers and departments, plus the refusals for a shop in use and a duplicate shop name. Each
 * list activity stays open for the whole test, and next(...) or picker(...) returns the screen it
 * starts. A filter or delete is checked through the list's totalrecord, and the names made by uniq
 * let that count reach an exact value. Customer types are reached only through the picker of the
 * customer add screen, where they form a tree that the long-press menu grows and edits.
 */
package com.evmedex.evydress.prog;

import com.evmedex.evydress.R;
import com.evmedex.evydress.help.Custtype1HelpActivity;
import com.evmedex.evydress.help.Custtype2HelpActivity;
import com.evmedex.evydress.help.CusttypeHelpActivity;
import com.evmedex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Shops, suppliers, customers and their types, departments: two rows each, edit, filter, delete. */
public class PlacesTest extends BaseDataTest {

    @Test
    public void shopsAreAddedEditedFilteredAndDeleted() {
        login();
        DefihouseActivity list = runProg("店铺仓库", "Defihouse|9005");
        String a = uniq("南店"), b = uniq("北店");
        menu(list, "增加");
        Defihouse1Activity add = next(list);
        // One add screen takes both names in turn, because it stays open after each save and the
        // list refreshes behind it.
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_housename, name);
            type(add, R.id.edit_tel, "0571-1");
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_housename).contains(name));
        }

        tapRow(list.listView, R.id.text_housename, a);
        Defihouse1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_housename).equals(a));
        type(edit, R.id.edit_address, "西湖路1号");
        // The address and the new name are saved in one step; the filter by the new name then also
        // proves the address was kept, as the check on text_address shows.
        type(edit, R.id.edit_housename, a + "改");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Defihouse2Activity filter = next(list);
        type(filter, R.id.edit_housename, a + "改");
        filter.buttonRight.performClick();
        waitFor(() -> list.totalrecord == 1);
        assertEquals(Arrays.asList(a + "改"), rows(list.listView, R.id.text_housename));
        assertEquals("西湖路1号", rows(list.listView, R.id.text_address).get(0));

        tapRow(list.listView, R.id.text_housename, a + "改");
        Defihouse1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_housename).equals(a + "改"));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        // myFind reruns the search with the filter still set, so the edited row no longer counts,
        // and it must also be gone from the rows.
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
        assertFalse(rows(list.listView, R.id.text_housename).contains(a + "改"));
    }

    @Test
    public void suppliersAreAddedEditedFilteredAndDeleted() {
        login();
        DefiprovActivity list = runProg("供应商", "Defiprov|9006");
        String a = uniq("杭州布行"), b = uniq("广州布行");
        menu(list, "增加");
        Defiprov1Activity add = next(list);
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_provname, name);
            type(add, R.id.edit_linkman, "王" + name.length());
            // The discount typed as 0.8 loads back as "0.80" on edit, showing the stored value is
            // formatted to two decimals.
            type(add, R.id.edit_discount, "0.8");
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_provname).contains(name));
        }

        // This test edits the second row, b; the other tests edit the first.
        tapRow(list.listView, R.id.text_provname, b);
        Defiprov1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_provname).equals(b));
        assertEquals("0.80", text(edit, R.id.edit_discount));
        type(edit, R.id.edit_linkman, "李四");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Defiprov2Activity filter = next(list);
        // Both filter fields must match, so only b with the new link man is left.
        type(filter, R.id.edit_linkman, "李四");
        type(filter, R.id.edit_provname, b);
        filter.buttonRight.performClick();
        waitFor(() -> list.totalrecord == 1);
        assertEquals(Arrays.asList(b), rows(list.listView, R.id.text_provname));

        tapRow(list.listView, R.id.text_provname, b);
        Defiprov1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_provname).equals(b));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
    }

    /** Customer types are kept from the customer screen's type picker: a tree of types. */
    @Test
    public void customerTypesFormATreeEditedFilteredAndDeleted() {
        login();
        DeficustActivity list = runProg("客户", "Deficust|9007");
        menu(list, "增加");
        Deficust1Activity cust = next(list);
        cust.findViewById(R.id.item_ctypename).performClick();
        // Customer types have no list program here; they are added and edited from this picker.
        CusttypeHelpActivity types = picker(cust);
        String a = uniq("批发"), b = uniq("零售"), child = uniq("大客户");
        menu(types, "增加");
        Custtype1HelpActivity add = next(types);
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_ctypename, name);
            add.buttonRight.performClick();
            waitFor(() -> rows(types.listView, R.id.text_ctypename).contains(name));
        }
        // The long-press menu item 增加下级 adds a child under a rather than a new top-level type.
        longPressMenu(types, types.listView, R.id.text_ctypename, a, "增加下级");
        Custtype1HelpActivity addChild = next(types);
        type(addChild, R.id.edit_ctypename, child);
        // The child does not appear in the top-level rows, so only the toast signals the save, and
        // clearing older toasts first stops the ones from saving a and b from passing this wait.
        resetToasts();
        addChild.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");

        // Tapping a opens its children, so the visible rows become just the child.
        tapRow(types.listView, R.id.text_ctypename, a);
        waitFor(() -> rows(types.listView, R.id.text_ctypename).equals(Arrays.asList(child)));
        longPressMenu(types, types.listView, R.id.text_ctypename, child, "修改");
        Custtype1HelpActivity edit = next(types);
        waitFor(() -> text(edit, R.id.edit_ctypename).equals(child));
        type(edit, R.id.edit_ctypename, child + "甲");
        menu(edit, "保存");
        waitFor(edit::isFinishing);
        // Going back returns to the top level, where b is listed again.
        types.onBackPressed();
        waitFor(() -> rows(types.listView, R.id.text_ctypename).contains(b));

        menu(types, "过滤");
        Custtype2HelpActivity filter = next(types);
        type(filter, R.id.edit_ctypename, child + "甲");
        filter.buttonRight.performClick();
        waitFor(() -> types.totalrecord == 1);
        // The full name joins the parent and child names with "_": for a and the renamed child it
        // is a, "_", then the child name ending in 甲.
        assertEquals(a + "_" + child + "甲", types.datasetList.get(0).getFullname());

        longPressMenu(types, types.listView, R.id.text_ctypename, child + "甲", "修改");
        Custtype1HelpActivity del = next(types);
        waitFor(() -> text(del, R.id.edit_ctypename).equals(child + "甲"));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        // The filter is still set, so after the delete no rows are left.
        assertEquals(0, rows(types.listView, R.id.text_ctypename).size());
    }

    @Test
    public void customersAreAddedEditedFilteredAndDeleted() throws Exception {
        // A customer saved with no type, so the filter by type below, which expects exactly 2
        // rows, shows untyped customers are left out.
        Store.of(1).table("customer").add(new JSONObject().put("custname", uniq("无类客户")).put("linkman", "").put("mobile", "")
                .put("noused", 0));
        login();
        DeficustActivity list = runProg("客户", "Deficust|9007");
        menu(list, "增加");
        Deficust1Activity add = next(list);
        // Saving with no name is refused with a toast and the screen stays on the add screen.
        add.buttonRight.performClick();
        waitForToast("请输入客户名称!");
        add.findViewById(R.id.item_ctypename).performClick();
        CusttypeHelpActivity types = picker(add);
        assertEquals("客户类型帮助", types.textTitle.getText().toString());
        String type = uniq("团购");
        menu(types, "增加");
        Custtype1HelpActivity newType = next(types);
        type(newType, R.id.edit_ctypename, type);
        newType.buttonRight.performClick();
        waitFor(() -> rows(types.listView, R.id.text_ctypename).contains(type));
        tapRow(types.listView, R.id.text_ctypename, type);
        // The chosen type stays on the add screen for both customers typed below; the type filter
        // finding 2 rows proves b got it too.
        done(add, types);

        String a = uniq("城东客户"), b = uniq("城西客户");
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_custname, name);
            type(add, R.id.edit_mobile, "139" + name.length());
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_custname).contains(name));
        }

        tapRow(list.listView, R.id.text_custname, a);
        Deficust1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_custname).equals(a));
        assertEquals(type, text(edit, R.id.text_ctypename));
        // The handled-by field is filled in as 管理员 without being picked.
        assertEquals("管理员", text(edit, R.id.text_handmanname));
        type(edit, R.id.edit_linkman, "赵六");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Deficust2Activity byType = next(list);
        byType.findViewById(R.id.item_ctypename).performClick();
        CusttypeHelpActivity picked = picker(byType);
        // The search waits until the picker reports a record count.
        waitFor(() -> picked.totalrecord >= 0);
        find(picked.editFindbox, picked.imageSearch, type);
        waitFor(() -> rows(picked.listView, R.id.text_ctypename).equals(Arrays.asList(type)));
        tapRow(picked.listView, R.id.text_ctypename, type);
        done(byType, picked);
        byType.buttonRight.performClick();
        // Only a and b carry the new type, so the count is 2.
        waitFor(() -> list.totalrecord == 2);

        menu(list, "过滤");
        Deficust2Activity filter = next(list);
        type(filter, R.id.edit_custname, a);
        filter.buttonRight.performClick();
        waitFor(() -> list.totalrecord == 1);
        // The edit's link man shows in the list row.
        assertEquals(Arrays.asList("赵六"), rows(list.listView, R.id.text_linkman));

        tapRow(list.listView, R.id.text_custname, a);
        Deficust1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_custname).equals(a));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
    }

    @Test
    public void departmentsAreAddedEditedFilteredAndDeleted() {
        login();
        DefidepaActivity list = runProg("部门", "Defidepa|9008");
        String a = uniq("财务部"), b = uniq("采购部");
        menu(list, "增加");
        Defidepa1Activity add = next(list);
        for (String name : new String[]{a, b}) {
            type(add, R.id.edit_dptname, name);
            add.buttonRight.performClick();
            waitFor(() -> rows(list.listView, R.id.text_dptname).contains(name));
        }

        tapRow(list.listView, R.id.text_dptname, a);
        Defidepa1Activity edit = next(list);
        waitFor(() -> text(edit, R.id.edit_dptname).equals(a));
        type(edit, R.id.edit_dptname, a + "二");
        menu(edit, "保存");
        waitFor(edit::isFinishing);

        menu(list, "过滤");
        Defidepa2Activity filter = next(list);
        type(filter, R.id.edit_dptname, a + "二");
        filter.buttonRight.performClick();
        waitFor(() -> list.totalrecord == 1);
        assertEquals(Arrays.asList(a + "二"), rows(list.listView, R.id.text_dptname));

        tapRow(list.listView, R.id.text_dptname, a + "二");
        Defidepa1Activity del = next(list);
        waitFor(() -> text(del, R.id.edit_dptname).equals(a + "二"));
        menu(del, "删除");
        yes();
        waitFor(del::isFinishing);
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
    }

    /** The shop staff work in is not deleted, and a second shop of the same name is refused. */
    @Test
    public void shopInUseStaysAndNamesAreUnique() {
        login();
        DefihouseActivity list = runProg("店铺仓库", "Defihouse|9005");
        // 总店 is the shop other tests give their staff, so it counts as in use.
        find(list.editFindbox, list.imageSearch, "总店");
        waitFor(() -> rows(list.listView, R.id.text_housename).contains("总店"));
        tapRow(list.listView, R.id.text_housename, "总店");
        Defihouse1Activity shop = next(list);
        waitFor(() -> text(shop, R.id.edit_housename).equals("总店"));
        menu(shop, "删除");
        yes();
        waitForToast("该店铺已被使用，不允许删除！");
        // The refused delete leaves the shop screen open.
        assertFalse(shop.isFinishing());

        menu(list, "增加");
        Defihouse1Activity add = next(list);
        type(add, R.id.edit_housename, "总店");
        add.buttonRight.performClick();
        waitForToast("店铺名称已存在！");
        // The refused name stays in the field on the still-open add screen.
        assertEquals("总店", text(add, R.id.edit_housename));
    }
}
