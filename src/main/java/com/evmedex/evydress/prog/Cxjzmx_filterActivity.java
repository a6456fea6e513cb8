/*
 * Edits the search filter of the CxjzmxActivity list screen. When the screen opens, initView
 * copies every filter value from the static CxjzmxActivity.instance into the form. Two date
 * pickers fill the date fields, and two lookup screens fill the subject and the book selection
 * through onActivityResult. When the filter is applied, each value is written back to that
 * instance and the book choice is saved to preferences. The list screen then reruns its search and
 * this screen closes.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.SelectbookActivity;
import com.evmedex.evydress.help.SubHelpActivity;
import com.evmedex.tools.DateUtil;
import com.leon.lib.settingview.LSettingItem;

public class Cxjzmx_filterActivity extends BaseActivity {

    private LSettingItem itemMindate, itemMaxdate, itemSubname, itemBookid;
    private CustomDatePicker datePickerMindate, datePickerMaxdate;
    private EditText editRemark, editYwnoteno, editLastop, editCheckman;
    private TextView textMindate, textMaxdate, textSubname, textBooknames;
    /**
     * Subject id chosen in SubHelpActivity; the text view shows only the name, so the id is kept
     * here and copied back when the filter is applied.
     */
    private Long subid;
    /**
     * Selected book ids as one string; it is passed to SelectbookActivity as the current selection
     * and replaced only by a positive reply.
     */
    private String bookids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxjzmx_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void initView() {
        //去除ScrollView 滚动条
        ScrollView sv_view = (ScrollView) findViewById(R.id.sc_view);
        sv_view.setVerticalScrollBarEnabled(false);
        sv_view.setHorizontalScrollBarEnabled(false);
        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textSubname = (TextView) findViewById(R.id.text_subname);
        textBooknames = (TextView) findViewById(R.id.text_booknames);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        editYwnoteno = (EditText) findViewById(R.id.edit_ywnoteno);
        editLastop = (EditText) findViewById(R.id.edit_lastop);
        editCheckman = (EditText) findViewById(R.id.edit_checkman);
        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                // The picker opens on the date currently shown in the text view.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        // The pickers are built after their click listeners are attached; this works because the
        // listeners only use them on a click, after initView has returned.
        initDatePicker();

        itemSubname = (LSettingItem) findViewById(R.id.item_subname);
        itemSubname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxjzmx_filterActivity.this, SubHelpActivity.class);
                intent.putExtra("opfs", 0);
                // Request code 122 routes the reply to the subject branch of onActivityResult.
                startActivityForResult(intent, 122);
            }
        });
        itemBookid = (LSettingItem) findViewById(R.id.item_booknames);
        itemBookid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxjzmx_filterActivity.this, SelectbookActivity.class);
                intent.putExtra("bookids", bookids);
                // Request code 124 routes the reply to the book branch of onActivityResult.
                startActivityForResult(intent, 124);
            }
        });
        // Reads the current filter from CxjzmxActivity.instance, so that screen must have set its
        // static instance before this one opens, or this line throws a NullPointerException.
        textMindate.setText(CxjzmxActivity.instance.sMindate);
        textMaxdate.setText(CxjzmxActivity.instance.sMaxdate);
        editRemark.setText(CxjzmxActivity.instance.sRemark);
        textSubname.setText(CxjzmxActivity.instance.sSubname);
        subid =  CxjzmxActivity.instance.lSubid;
        textBooknames.setText(CxjzmxActivity.instance.sBooknames);
        bookids = CxjzmxActivity.instance.bookids;
        editYwnoteno.setText(CxjzmxActivity.instance.sYwnoteno);
        editLastop.setText(CxjzmxActivity.instance.sLastop);
        editCheckman.setText(CxjzmxActivity.instance.sCheckman);

    }

    @Override
    protected void myRightButtonClick() {
        // Writes the form back to the list screen; dates and typed text are trimmed, while the
        // book names are copied as shown, untrimmed.
        CxjzmxActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        CxjzmxActivity.instance.sMindate = textMindate.getText().toString().trim();
        CxjzmxActivity.instance.sRemark = editRemark.getText().toString().trim();
        CxjzmxActivity.instance.sYwnoteno = editYwnoteno.getText().toString().trim();
        CxjzmxActivity.instance.sLastop = editLastop.getText().toString().trim();
        CxjzmxActivity.instance.sCheckman = editCheckman.getText().toString().trim();
        CxjzmxActivity.instance.sSubname = textSubname.getText().toString().trim();
        CxjzmxActivity.instance.lSubid = subid;
        CxjzmxActivity.instance.bookids = bookids;
        CxjzmxActivity.instance.sBooknames = textBooknames.getText().toString();
        //保存选择的账套id, 账套名称
        SharedPreferences sp = getSharedPreferences("cxjzmx", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the book ids and names are persisted, under the "cxjzmx" preferences; the other
        // fields live only in the instance. commit() writes synchronously, before the search below
        // runs.
        editor.putString("bookids", CxjzmxActivity.instance.bookids);
        editor.putString("booknames", CxjzmxActivity.instance.sBooknames);
        editor.commit();

        // The search runs with the new values while this screen is still open; the screen closes
        // afterwards.
        CxjzmxActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers use the same bounds, 1900-01-01 through 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The chosen timestamp is formatted back into date text, which is read again only
                // when the filter is applied.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);
        // 不显示时和分
        datePickerMindate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerMindate.setScrollLoop(false);
        // 不允许滚动动画
        datePickerMindate.setCanShowAnim(false);
        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMaxdate.setCancelable(false);
        // 不显示时和分
        datePickerMaxdate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerMaxdate.setScrollLoop(false);
        // 不允许滚动动画
        datePickerMaxdate.setCanShowAnim(false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; RESULT_CANCELED (0) and RESULT_OK (-1) both
        // return here, so a lookup screen must reply with a positive code for its choice to count.
        // data is read only past this check.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 122:
                textSubname.setText(data.getStringExtra("fullname"));
                // getLongExtra gives 0 when the reply has no "subid".
                subid = data.getLongExtra("subid", 0);
                break;
            case 124:
                //刷新账套名称显示
                textBooknames.setText(data.getStringExtra("booknames"));
                // The returned ids replace the old selection as a whole; a reply without "bookids"
                // sets the field to null.
                bookids = data.getStringExtra("bookids");
                break;
        }
    }
}
