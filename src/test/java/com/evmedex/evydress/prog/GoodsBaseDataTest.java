/*
 * Robolectric tests for the goods base-data screens: brands, colours, size groups, goods types and
 * goods, including colour and photo handling. Each test makes its names unique with a nanoTime
 * suffix, seeds records through serve with a signed request to StandinServer.api(), and drives the
 * screens. Top-right menu items are chosen by their text through menu(String), bottom menus
 * through bottomMenu, and pickers through pick, whose result is handed back with receiveResult.
 * Checks read list rows through row and rowView, totals, toasts and further server replies.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmedex.evydress.AppTest;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.NumericOnlyShadow;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.evydress.help.Waretype1HelpActivity;
import com.evmedex.evydress.help.Waretype2HelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.standin.Files;
import com.evmedex.standin.GoodsFamily;
import com.evmedex.standin.StandinServer;
import com.evmedex.standin.Store;
import com.evmedex.tools.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base data for goods: brands, colours, size groups, goods types and goods, through their screens. */
public class GoodsBaseDataTest extends AppTest {

    @Test
    public void brandsAddTwoEditOneFindByNameDeleteOne() {
        // Each name takes its own nanoTime call, so the suffixes of a and b can differ.
        String a = "品牌A" + System.nanoTime() % 100000, b = "品牌B" + System.nanoTime() % 100000;
        login();
        DefibrandActivity list = runProg("品牌", "Defibrand|9004");
        waitFor(() -> list.totalrecord >= 0);
        list.buttonRight.performClick();
        menu("增加");
        Defibrand1Activity add = next(list);
        type(add, R.id.edit_brandname, a);
        add.buttonRight.performClick();
        // The add screen stays open after each save while the list behind it gains the new row, so
        // one add screen serves both brands.
        waitFor(() -> row(list.listView, R.id.text_brandname, a) >= 0);
        type(add, R.id.edit_brandname, b);
        // The barcode format dialog is answered with item 2 and OK, and the label becomes
        // "货号+色码+尺码名称". The later row check shows that this choice was saved with brand b.
        add.findViewById(R.id.item_barfs).performClick();
        AlertDialog barfs = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(barfs).clickOnItem(2);
        barfs.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(add, R.id.text_barfs).equals("货号+色码+尺码名称"));
        add.buttonRight.performClick();
        waitFor(() -> row(list.listView, R.id.text_brandname, b) >= 0);
        add.finish();

        Defibrand1Activity edit = openRow(list, list.listView, R.id.text_brandname, a);
        waitFor(() -> text(edit, R.id.edit_brandname).equals(a));
        type(edit, R.id.edit_brandname, a + "改");
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);

        // The filter screen narrows the list by brand name. One record matches, yet the adapter
        // holds two items, so there is one item beyond the record.
        list.buttonRight.performClick();
        menu("过滤");
        Defibrand2Activity filter = next(list);
        type(filter, R.id.edit_brandname, b);
        filter.buttonRight.performClick();
        waitFor(() -> list.totalrecord == 1 && list.listView.getAdapter().getCount() == 2);
        View row = rowView(list.listView, 0);
        assertEquals(b, text(row, R.id.text_brandname));
        assertEquals("货号+色码+尺码名称", text(row, R.id.text_barfsname));

        Defibrand1Activity del = openRow(list, list.listView, R.id.text_brandname, b);
        waitFor(() -> text(del, R.id.edit_brandname).equals(b));
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitFor(del::isFinishing);
        // myFind repeats the last filter on b, which now finds nothing. Setting brandname directly
        // and repeating finds the renamed brand a.
        list.myFind();
        waitFor(() -> list.totalrecord == 0);
        list.brandname = a + "改";
        list.myFind();
        waitFor(() -> list.totalrecord == 1);
    }

    @Test
    public void coloursAddTwoEditOneFindByNameDeleteOne() throws Exception {
        // One suffix n serves the brand, the colours and the colour code, so they can be told
        // apart from other runs' data.
        String n = "" + System.nanoTime() % 100000, brand = "色牌" + n, a = "红" + n, b = "蓝" + n;
        login();
        serve("brand/add", new JSONObject().put("brandname", brand));
        DeficolorActivity list = runProg("颜色", "Deficolor|9002");
        waitFor(() -> list.totalrecord >= 0);
        list.buttonRight.performClick();
        menu("增加");
        Deficolor1Activity add = next(list);
        type(add, R.id.edit_colorname, a);
        type(add, R.id.edit_colorno, "R" + n);
        // The brand is picked through its picker, which searches for the brand name and hands its
        // row back.
        pick(add, R.id.item_brandname, R.id.text_brandname, brand);
        assertEquals(brand, text(add, R.id.text_brandname));
        add.buttonRight.performClick();
        waitFor(() -> row(list.listView, R.id.text_colorname, a) >= 0);
        // Only the name changes for the second colour. Both rows then appear in the list.
        type(add, R.id.edit_colorname, b);
        add.buttonRight.performClick();
        waitFor(() -> row(list.listView, R.id.text_colorname, b) >= 0);
        add.finish();

        Deficolor1Activity edit = openRow(list, list.listView, R.id.text_colorname, a);
        waitFor(() -> text(edit, R.id.edit_colorname).equals(a));
        assertEquals(brand, text(edit, R.id.text_brandname));
        type(edit, R.id.edit_colorname, a + "改");
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);

        // The search shows the renamed colour kept its code and brand through the edit.
        search(list, a + "改");
        waitFor(() -> list.totalrecord == 1);
        assertEquals("R" + n, text(rowView(list.listView, 0), R.id.text_colorno));
        assertEquals(brand, text(rowView(list.listView, 0), R.id.text_brandname));

        search(list, b);
        waitFor(() -> list.totalrecord == 1);
        Deficolor1Activity del = openRow(list, list.listView, R.id.text_colorname, b);
        waitFor(() -> text(del, R.id.edit_colorname).equals(b));
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitFor(del::isFinishing);
        search(list, b);
        waitFor(() -> list.totalrecord == 0);
    }

    @Test
    public void sizeGroupsAddTwoEditOneFindByNameDeleteOne() {
        String n = "" + System.nanoTime() % 100000, a = "尺码组A" + n, b = "尺码组B" + n;
        login();
        DefisizeActivity list = runProg("尺码组", "Defisize|9003");
        waitFor(() -> list.totalrecord >= 0);
        list.buttonRight.performClick();
        menu("增加");
        Defisize1Activity add = next(list);
        type(add, R.id.edit_sizegrpname, a);
        // Group a gets sizes S and M and group b only F. The edit screen's dataset holds one entry
        // per size, so its waits expect 2 and 1.
        addSizes(add, "S", "M");
        add.buttonRight.performClick();
        waitFor(() -> row(list.listView, R.id.text_sizegrpname, a) >= 0);
        type(add, R.id.edit_sizegrpname, b);
        addSizes(add, "F");
        add.buttonRight.performClick();
        waitFor(() -> row(list.listView, R.id.text_sizegrpname, b) >= 0);
        add.finish();

        Defisize1Activity edit = openRow(list, list.listView, R.id.text_sizegrpname, a);
        waitFor(() -> edit.datasetList.size() == 2);
        type(edit, R.id.edit_sizegrpname, a + "改");
        ((CheckBox) edit.findViewById(R.id.checkbox_noused)).setChecked(true);
        // The group is saved renamed and ticked as not used. Reopening it shows the tick was kept.
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);
        Defisize1Activity again = openRow(list, list.listView, R.id.text_sizegrpname, a + "改");
        waitFor(() -> again.datasetList.size() == 2);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_noused)).isChecked());
        again.finish();

        // A search finds no group ticked as not used, while b is still found and shows its one
        // size.
        search(list, a + "改");
        waitFor(() -> list.totalrecord == 0);
        search(list, b);
        waitFor(() -> list.totalrecord == 1);
        assertEquals("F", text(rowView(list.listView, 0), R.id.text_sizenames));
        Defisize1Activity del = openRow(list, list.listView, R.id.text_sizegrpname, b);
        waitFor(() -> del.datasetList.size() == 1);
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitFor(del::isFinishing);
        search(list, b);
        waitFor(() -> list.totalrecord == 0);
    }

    @Test
    public void goodsTypesAddTwoEditOneFindByNameDeleteOne() {
        String n = "" + System.nanoTime() % 100000, a = "类型A" + n, b = "类型B" + n;
        // typesFromWareScreen logs in itself and returns the type picker opened from a new goods
        // form.
        WaretypeHelpActivity types = typesFromWareScreen();
        types.buttonRight.performClick();
        menu("增加");
        Waretype1HelpActivity add = next(types);
        type(add, R.id.edit_typename, a);
        add.buttonRight.performClick();
        waitFor(() -> row(types.listView, R.id.text_typename, a) >= 0);
        type(add, R.id.edit_typename, b);
        add.buttonRight.performClick();
        waitFor(() -> row(types.listView, R.id.text_typename, b) >= 0);
        add.finish();

        // Rows of the type picker are edited through a long press and the bottom menu's 修改, not
        // through a plain tap.
        longClickRow(types.listView, R.id.text_typename, a);
        bottomMenu(types, "修改");
        Waretype1HelpActivity edit = next(types);
        waitFor(() -> text(edit, R.id.edit_typename).equals(a));
        type(edit, R.id.edit_typename, a + "改");
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);

        // The filter screen sets the picker's typename, and that filter stays in force for the
        // searches below.
        types.buttonRight.performClick();
        menu("过滤");
        Waretype2HelpActivity filter = next(types);
        type(filter, R.id.edit_typename, a + "改");
        filter.buttonRight.performClick();
        waitFor(() -> types.totalrecord == 1);

        longClickRow(types.listView, R.id.text_typename, a + "改");
        bottomMenu(types, "修改");
        Waretype1HelpActivity del = next(types);
        waitFor(() -> text(del, R.id.edit_typename).equals(a + "改"));
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitFor(del::isFinishing);
        // The search box is emptied, but the filter on a+"改" still applies, so the deleted type
        // leaves nothing. Setting typename to b and searching again finds b alone.
        search(types, "");
        waitFor(() -> types.totalrecord == 0);
        types.typename = b;
        search(types, "");
        waitFor(() -> types.totalrecord == 1);
    }

    @Test
    public void goodsAddTwoEditOneFindByNameDeleteOne() throws Exception {
        String n = "" + System.nanoTime() % 100000, a = "衬衫" + n, b = "长裤" + n;
        login();
        // basics seeds the type "类型"+n, the group "组"+n and the two colours that the picks below
        // look for.
        basics(n);
        DefiwareActivity wares = runProg("商品档案", "Defiware|9001");
        waitFor(() -> wares.totalrecord >= 0);
        wares.buttonRight.performClick();
        menu("增加");
        Defiware1Activity add = next(wares);
        type(add, R.id.edit_warename, a);
        type(add, R.id.edit_wareno, "A" + n);
        type(add, R.id.edit_retailsale, "99");
        pick(add, R.id.item_typename, R.id.text_typename, "类型" + n);
        pick(add, R.id.item_sizegrpname, R.id.text_sizegrpname, "组" + n);
        // The colour picker is searched with "色"+n, which matches both seeded colours, and only
        // the white one is ticked.
        pickColors(add, "色" + n, "白色" + n);
        add.buttonRight.performClick();
        waitFor(() -> row(wares.listView, R.id.text_warename, a) >= 0);
        // Only the name and the code change. The second save therefore reuses the type, size group
        // and colour still on the form, and it has to, since a save without a colour is refused.
        type(add, R.id.edit_warename, b);
        type(add, R.id.edit_wareno, "B" + n);
        add.buttonRight.performClick();
        waitFor(() -> row(wares.listView, R.id.text_warename, b) >= 0);
        add.finish();

        Defiware1Activity edit = openRow(wares, wares.listView, R.id.text_warename, a);
        waitFor(() -> text(edit, R.id.edit_warename).equals(a));
        assertEquals("白色" + n, text(edit, R.id.text_colorname));
        assertEquals("类型" + n, text(edit, R.id.text_typename));
        type(edit, R.id.edit_warename, a + "改");
        type(edit, R.id.edit_retailsale, "120");
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);

        wares.buttonRight.performClick();
        menu("过滤");
        Defiware2Activity filter = next(wares);
        type(filter, R.id.edit_warename, a + "改");
        filter.buttonRight.performClick();
        waitFor(() -> wares.totalrecord == 1);
        // The list shows the retail price with a yuan sign and two decimals.
        assertEquals("￥120.00", text(rowView(wares.listView, 0), R.id.text_retailsale));
        // The size group is checked in the server's reply for the goods record, since the list
        // does not show it.
        assertEquals("组" + n, serve("warecode/get", new JSONObject().put("wareid", wares.datasetList.get(0).getWareid()))
                .getJSONArray("list").getJSONObject(0).getString("sizegrpname"));

        // Setting sWarename and calling myFind finds b without the filter screen.
        wares.sWarename = b;
        wares.myFind();
        waitFor(() -> wares.totalrecord == 1);
        Defiware1Activity del = openRow(wares, wares.listView, R.id.text_warename, b);
        waitFor(() -> text(del, R.id.edit_warename).equals(b));
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitFor(del::isFinishing);
        wares.myFind();
        waitFor(() -> wares.totalrecord == 0);
    }

    @Test
    @Config(shadows = NumericOnlyShadow.class)
    public void goodsItemWithTwoColoursAndAPhoto() throws Exception {
        String n = "" + System.nanoTime() % 100000, a = "风衣" + n;
        login();
        basics(n);
        // External storage is reported as mounted, so the picked picture can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DefiwareActivity wares = runProg("商品档案", "Defiware|9001");
        waitFor(() -> wares.totalrecord >= 0);
        wares.buttonRight.performClick();
        menu("增加");
        Defiware1Activity add = next(wares);
        type(add, R.id.edit_warename, a);
        type(add, R.id.edit_retailsale, "299");
        pick(add, R.id.item_typename, R.id.text_typename, "类型" + n);
        pick(add, R.id.item_sizegrpname, R.id.text_sizegrpname, "组" + n);
        pickColors(add, "色" + n, "白色" + n, "黑色" + n);
        // The colour label joins the picked names with a comma, and the server's colornamelist
        // holds the same text.
        assertEquals("白色" + n + ",黑色" + n, text(add, R.id.text_colorname));
        add.buttonRight.performClick();
        waitFor(() -> row(wares.listView, R.id.text_warename, a) >= 0);
        add.finish();
        long wareid = wares.datasetList.get(row(wares.listView, R.id.text_warename, a)).getWareid();
        assertEquals("白色" + n + ",黑色" + n, serve("warecode/get", new JSONObject().put("wareid", wareid))
                .getJSONArray("list").getJSONObject(0).getString("colornamelist"));

        // Tapping the row's picture opens a bottom menu. Its album item starts an ACTION_PICK
        // request.
        rowView(wares.listView, row(wares.listView, R.id.text_warename, a)).findViewById(R.id.image_ware).performClick();
        bottomMenu(wares, "从相册中选择图片");
        Intent gallery = shadowOf(wares).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked" + n + ".jpg");
        writePicture(new FileOutputStream(picked));
        // The picked picture is handed back as a file URI. The screen answers with a crop request
        // whose EXTRA_OUTPUT names the file it will read.
        shadowOf(wares).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(wares).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePicture(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(wares).receiveResult(crop, Activity.RESULT_OK, null);                    // the crop hands its picture back in the file only
        // The upload is done once the goods record gets an image name. The name starts with
        // "imgware/".
        waitFor(() -> !Store.of(1).table("warecode").get(wareid).optString("imagename").isEmpty());
        String image = Store.of(1).table("warecode").get(wareid).getString("imagename");
        assertTrue(image.startsWith("imgware/"));
        // The image is fetched over HTTP from ALIOSS_FILE_HOST plus the image name. The reply must
        // be 200 with the same non-zero length as the stored file.
        HttpURLConnection shown = (HttpURLConnection) new URL(Constant.ALIOSS_FILE_HOST + image).openConnection();
        assertEquals(200, shown.getResponseCode());
        assertEquals(Files.get(image).length, shown.getContentLength());
        assertTrue(shown.getContentLength() > 0);
    }

    @Test
    public void goodsWithoutColourIsRefusedByTheScreen() {
        login();
        DefiwareActivity wares = runProg("商品档案", "Defiware|9001");
        waitFor(() -> wares.totalrecord >= 0);
        wares.buttonRight.performClick();
        menu("增加");
        Defiware1Activity add = next(wares);
        type(add, R.id.edit_warename, "无色" + System.nanoTime() % 100000);
        type(add, R.id.edit_retailsale, "10");
        // The missing colour is refused by the screen itself, before any dialog is shown.
        add.buttonRight.performClick();
        assertEquals("请选择商品颜色！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goodsTypeTreeOffersLeavesWithFullNames() throws Exception {
        String n = "" + System.nanoTime() % 100000, p = "上衣" + n, c = "夹克" + n;
        login();
        // The parent type goes in at the top level, with ptypeid 0.
        serve("waretype/add", new JSONObject().put("typename", p).put("ptypeid", 0));
        WaretypeHelpActivity types = typesFromWareScreen();
        // The goods form opened inside typesFromWareScreen is reached through its static instance.
        // Its pending request is taken here, so the picker's result can be handed back at the end.
        Defiware1Activity ware = Defiware1Activity.instance;
        Intent sent = shadowOf(ware).getNextStartedActivity();
        search(types, n);
        waitFor(() -> row(types.listView, R.id.text_typename, p) >= 0);
        // The bottom menu's 增加下级 adds c under p. p then shows its button_lastnode, which marks a
        // type that has children.
        longClickRow(types.listView, R.id.text_typename, p);
        bottomMenu(types, "增加下级");
        Waretype1HelpActivity add = next(types);
        type(add, R.id.edit_typename, c);
        add.buttonRight.performClick();
        waitForToast("增加成功，请继续增加下一个...");
        add.finish();
        assertEquals(View.VISIBLE, rowView(types.listView, row(types.listView, R.id.text_typename, p))
                .findViewById(R.id.button_lastnode).getVisibility());

        // Tapping the parent opens its level, where c is the only row. Tapping the leaf c finishes
        // the picker.
        tapRow(types.listView, R.id.text_typename, p);
        waitFor(() -> types.totalrecord == 1 && row(types.listView, R.id.text_typename, c) == 0);
        tapRow(types.listView, R.id.text_typename, c);
        assertTrue(types.isFinishing());
        // The goods form gets the full name: parent and child joined by "_".
        shadowOf(ware).receiveResult(sent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals(p + "_" + c, text(ware, R.id.text_typename));
    }

    @Test
    public void brandNameTakenOrBrandInUseIsRefused() throws Exception {
        String n = "" + System.nanoTime() % 100000, brand = "用牌" + n;
        login();
        serve("brand/add", new JSONObject().put("brandname", brand));
        DefibrandActivity list = runProg("品牌", "Defibrand|9004");
        waitFor(() -> list.totalrecord >= 0);
        list.buttonRight.performClick();
        menu("增加");
        Defibrand1Activity add = next(list);
        // The name seeded through serve is refused as taken.
        type(add, R.id.edit_brandname, brand);
        add.buttonRight.performClick();
        waitForToast("品牌名称已存在！");
        add.finish();

        // The brand's id is read through brand/list, and a colour of that brand is made. The brand
        // is then in use, and its deletion is refused with the edit screen left open.
        serve("colorcode/add", new JSONObject().put("colorname", "牌色" + n).put("brandid",
                serve("brand/list", new JSONObject().put("brandname", brand)).getJSONArray("list").getJSONObject(0).getLong("brandid")));
        search(list, brand);
        waitFor(() -> list.totalrecord == 1);
        Defibrand1Activity del = openRow(list, list.listView, R.id.text_brandname, brand);
        waitFor(() -> text(del, R.id.edit_brandname).equals(brand));
        del.buttonRight.performClick();
        menu("删除");
        yes();
        waitForToast("该品牌已被使用，不允许删除！");
        assertFalse(del.isFinishing());
    }

    @Test
    public void colourUsedInADocumentStaysOnTheWare() throws Exception {
        String n = "" + System.nanoTime() % 100000, a = "裙子" + n;
        login();
        basics(n);
        DefiwareActivity wares = runProg("商品档案", "Defiware|9001");
        waitFor(() -> wares.totalrecord >= 0);
        wares.buttonRight.performClick();
        menu("增加");
        Defiware1Activity add = next(wares);
        type(add, R.id.edit_warename, a);
        type(add, R.id.edit_retailsale, "80");
        pick(add, R.id.item_typename, R.id.text_typename, "类型" + n);
        pick(add, R.id.item_sizegrpname, R.id.text_sizegrpname, "组" + n);
        pickColors(add, "色" + n, "白色" + n, "黑色" + n);
        add.buttonRight.performClick();
        waitFor(() -> row(wares.listView, R.id.text_warename, a) >= 0);
        add.finish();
        long wareid = wares.datasetList.get(row(wares.listView, R.id.text_warename, a)).getWareid();
        // The first colour that GoodsFamily lists for the new goods is given a stock movement of
        // amount 1 in wareinm.
        long white = GoodsFamily.colors(Store.of(1), wareid).getJSONObject(0).getLong("colorid");
        Store.of(1).table("wareinm").add(new JSONObject().put("wareid", wareid).put("colorid", white).put("amount", 1));

        Defiware1Activity edit = openRow(wares, wares.listView, R.id.text_warename, a);
        waitFor(() -> text(edit, R.id.edit_warename).equals(a));
        edit.findViewById(R.id.item_colorname).performClick();
        DefiwarecolorActivity colors = next(edit);
        search(colors, "色" + n);
        waitFor(() -> colors.totalrecord == 2);
        // Unticking the colour used in wareinm leaves its selbj at 1. Unticking black drops
        // black's selbj to 0.
        tapRow(colors.listView, R.id.text_colorname, "白色" + n);
        assertEquals(1, colors.datasetList.get(row(colors.listView, R.id.text_colorname, "白色" + n)).getSelbj().intValue());
        tapRow(colors.listView, R.id.text_colorname, "黑色" + n);
        waitFor(() -> colors.datasetList.get(row(colors.listView, R.id.text_colorname, "黑色" + n)).getSelbj() == 0);
        // No dialog is left showing after the two taps.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        colors.buttonRight.performClick();
        edit.buttonRight.performClick();
        menu("保存");
        waitFor(edit::isFinishing);
        // After the save, the goods keep only white, because black was unticked and white could
        // not be.
        assertEquals("白色" + n, serve("warecode/get", new JSONObject().put("wareid", wareid))
                .getJSONArray("list").getJSONObject(0).getString("colornamelist"));
    }

    /** A leaf goods type, a size group and the colours 白色 and 黑色 (named with n) made on the server. */
    static void basics(String n) throws Exception {
        // The type is a top-level leaf. The group has sizes S and M. The two colours get codes W
        // and K with the suffix.
        serve("waretype/add", new JSONObject().put("typename", "类型" + n).put("ptypeid", 0));
        serve("sizegroup/add", new JSONObject().put("sizegrpname", "组" + n)
                .put("sizelist", new JSONArray().put(new JSONObject().put("sizename", "S")).put(new JSONObject().put("sizename", "M"))));
        serve("colorcode/add", new JSONObject().put("colorname", "白色" + n).put("colorno", "W" + n));
        serve("colorcode/add", new JSONObject().put("colorname", "黑色" + n).put("colorno", "K" + n));
    }

    /** Calls the stand-in server as the logged-in user and returns the reply's data. */
    static JSONObject serve(String route, JSONObject data) {
        try {
            // The sign is spliced in unquoted, so getSign's output must itself be valid JSON. The
            // request is made as the user that login set in userInfo.
            JSONObject reply = StandinServer.api().call(route, "{\"sign\":" + HttpUtil.getSign(userInfo().getAccid(),
                    userInfo().getUserid(), userInfo().getAccesskey(), "test") + ",\"data\":" + data + "}");
            // Any code other than 1 fails the test, with the server's msg as the message.
            assertEquals(reply.optString("msg"), 1, reply.getInt("code"));
            // A reply without data gives an empty object, so callers can chain reads without a
            // null check.
            return reply.optJSONObject("data") == null ? new JSONObject() : reply.getJSONObject("data");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in and opens the goods type picker from the goods entry screen, as a manager of the types. */
    static WaretypeHelpActivity typesFromWareScreen() {
        login();
        DefiwareActivity wares = runProg("商品档案", "Defiware|9001");
        wares.buttonRight.performClick();
        menu("增加");
        Defiware1Activity ware = next(wares);
        ware.findViewById(R.id.item_typename).performClick();
        // The picker is built from the peeked request, so the request stays queued on the goods
        // form for a later getNextStartedActivity.
        WaretypeHelpActivity types = Robolectric.buildActivity(WaretypeHelpActivity.class,
                shadowOf(ware).peekNextStartedActivity()).setup().get();
        waitFor(() -> types.totalrecord >= 0);
        return types;
    }

    /** Taps the setting row, finds the name in the picker it opens, taps that row and hands the result back. */
    static void pick(Activity caller, int item, int rowText, String name) {
        caller.findViewById(item).performClick();
        // The request is peeked before next, so receiveResult can answer it.
        Intent sent = shadowOf(caller).peekNextStartedActivity();
        Activity picker = next(caller);
        search(picker, name);
        // The picker must keep its list under R.id.listView, and a tap on a row must finish it,
        // which the assertion below checks.
        ListView list = picker.findViewById(R.id.listView);
        waitFor(() -> row(list, rowText, name) >= 0);
        tapRow(list, rowText, name);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(sent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the colour picker, searches, ticks the named colours and confirms. */
    static void pickColors(Defiware1Activity ware, String find, String... names) {
        // Unlike pick, no result is handed back, yet the goods form shows the ticked names right
        // after, as the photo test checks.
        ware.findViewById(R.id.item_colorname).performClick();
        DefiwarecolorActivity colors = next(ware);
        search(colors, find);
        waitFor(() -> colors.totalrecord >= 0);
        // Each tap ticks one colour, because no colour starts ticked on a new form.
        for (String name : names)
            tapRow(colors.listView, R.id.text_colorname, name);
        colors.buttonRight.performClick();
        assertTrue(colors.isFinishing());
    }

    static void addSizes(Defisize1Activity group, String... names) {
        // sleepClick comes first, so the tap on image_add is not taken as a repeat of the last
        // tap.
        sleepClick();
        group.findViewById(R.id.image_add).performClick();
        Defisize3Activity size = next(group);
        // One size screen takes each name in turn through button_ok and is then closed.
        for (String name : names) {
            type(size, R.id.edit_sizename, name);
            size.findViewById(R.id.button_ok).performClick();
        }
        size.finish();
    }

    /**
     * The screen must have both edit_findbox and image_search.
     */
    static void search(Activity activity, String text) {
        type(activity, R.id.edit_findbox, text);
        activity.findViewById(R.id.image_search).performClick();
    }

    /** Clicks an item of the bottom menu the screen shows. */
    static void bottomMenu(AppCompatActivity activity, String text) {
        // The menu shows up as a fragment tagged "BottomMenuFragment" once the long press or tap
        // has been handled.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment") != null);
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomMenuFragment");
        LinearLayout items = menu.getDialog().findViewById(R.id.lib_bottom_menu_items);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(text)) {
                items.getChildAt(i).performClick();
                // The condition is already true, so this call adds only what waitFor does before
                // it first checks.
                waitFor(() -> true);
                return;
            }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * The picture is a 64 by 64 red bitmap written as a quality-90 JPEG. The stream is closed, so
     * the file is complete before the screen reads it.
     */
    static void writePicture(OutputStream out) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Clicks the item of the latest top-right menu that shows the given text. */
    static void menu(String text) {
        // The popup is the latest one seen by the application shadow, so the caller must press the
        // title button just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = popup.getContentView().findViewById(R.id.lib_trm_list);
        for (int i = 0; i < items.getChildCount(); i++)
            if (text(items.getChildAt(i), R.id.lib_trm_text).equals(text)) {
                items.getChildAt(i).performClick();
                return;
            }
        // An AssertionError naming the text is thrown when no item matches.
        throw new AssertionError("no menu item " + text);
    }

    /**
     * A fresh view is built each time, so it shows the adapter's current data.
     */
    static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first list row whose view id shows the text, or -1. */
    static int row(ListView list, int id, String text) {
        // Footer views are left out of the count, so a footer is never matched. Each counted row
        // must carry the id, or text fails on it.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            if (text(rowView(list, i), id).equals(text))
                return i;
        return -1;
    }

    /** Taps the row showing the text. */
    static void tapRow(ListView list, int id, String text) {
        // The tap passes the position as both position and id, after sleepClick.
        int i = row(list, id, text);
        assertTrue("no row " + text, i >= 0);
        sleepClick();
        list.performItemClick(rowView(list, i), i, i);
    }

    /**
     * The list's long-press listener is called directly, so one must be set.
     */
    static void longClickRow(ListView list, int id, String text) {
        int i = row(list, id, text);
        assertTrue("no row " + text, i >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, i), i, i);
    }

    /** Taps the row showing the text and returns the screen it starts. */
    static <T extends Activity> T openRow(Activity from, ListView list, int id, String text) {
        // Only a tap that starts a screen can be used here, since next expects one.
        tapRow(list, id, text);
        return next(from);
    }

    /**
     * The view must carry the id and show a TextView there.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Works on any TextView, including an EditText, and sets its text without focus or typing
     * events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
