/*
 * Edits a set of query filters (date range, remark, subject, selected books) that live as public
 * fields on CxjzhzActivity.instance. initView copies those fields into local views, two date
 * pickers and two child screens (request codes 122 and 124) change the local copies, and the
 * right-button handler writes everything back. It then saves the book selection to the "cxjzhz"
 * preferences, calls myFind on that instance and finishes. CxjzhzActivity.instance must be set
 * before this screen opens, because it is read without a null check.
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

public class Cxjzhz_filterActivity extends BaseActivity {

    private TextView textMindate, textMaxdate, textSubname, textBooknames;
    private EditText editRemark;
    private LSettingItem itemMindate, itemMaxdate, itemSubname, itemBookid;
    private CustomDatePicker datePickerMindate, datePickerMaxdate;
    /**
     * Subject id kept alongside the displayed name; seeded from lSubid and replaced by a 122
     * result, which gives 0 when the "subid" extra is absent.
     */
    private Long subid;
    /**
     * Current book selection, handed to SelectbookActivity so it can start from it and replaced by
     * a 124 result.
     */
    private String bookids;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxjzhz_filter);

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
        ScrollView scView = (ScrollView) findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false); //去掉纵向滚动条
        scView.setHorizontalScrollBarEnabled(false);//去掉横向滚动条

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textSubname = (TextView) findViewById(R.id.text_subname);
        textBooknames = (TextView) findViewById(R.id.text_booknames);
        editRemark = (EditText) findViewById(R.id.edit_remark);

        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Passes the currently shown text so the picker opens on the date already chosen.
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
        // The pickers are built after the listeners are attached, which works because the
        // listeners only touch the picker fields when clicked.
        initDatePicker(); // 初始化日期选择控件


        itemSubname = (LSettingItem) findViewById(R.id.item_subname);
        itemSubname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxjzhz_filterActivity.this, SubHelpActivity.class);
                intent.putExtra("opfs", 0);
                startActivityForResult(intent, 122);
            }
        });

        itemBookid = (LSettingItem) findViewById(R.id.item_booknames);
        itemBookid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxjzhz_filterActivity.this, SelectbookActivity.class);
                intent.putExtra("bookids", bookids);
                startActivityForResult(intent, 124); // 124 返回帐套名称，帐套ID
            }
        });

        // Seeds every view and local field from the shared instance, so reopening the filter shows
        // the last applied values.
        textMindate.setText(CxjzhzActivity.instance.sMindate);
        textMaxdate.setText(CxjzhzActivity.instance.sMaxdate);
        editRemark.setText(CxjzhzActivity.instance.sRemark);
        textSubname.setText(CxjzhzActivity.instance.sSubname);
        subid = CxjzhzActivity.instance.lSubid;
        textBooknames.setText(CxjzhzActivity.instance.sBooknames);
        bookids = CxjzhzActivity.instance.bookids;

    }

    @Override
    protected void myRightButtonClick() {
        // Text values are trimmed before being stored back; the book names on the last assignment
        // are stored untrimmed.
        CxjzhzActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        CxjzhzActivity.instance.sMindate = textMindate.getText().toString().trim();
        CxjzhzActivity.instance.sRemark = editRemark.getText().toString().trim();
        CxjzhzActivity.instance.sSubname = textSubname.getText().toString().trim();
        CxjzhzActivity.instance.lSubid = subid;
        CxjzhzActivity.instance.bookids = bookids;
        CxjzhzActivity.instance.sBooknames = textBooknames.getText().toString();
        // Only the book ids and names are persisted; dates, remark and subject stay solely on the
        // shared instance.
        SharedPreferences.Editor cxjzhzActivityditor = getSharedPreferences("cxjzhz", MODE_PRIVATE).edit();
        cxjzhzActivityditor.putString("bookids", CxjzhzActivity.instance.bookids); // 账套ID
        cxjzhzActivityditor.putString("booknames", CxjzhzActivity.instance.sBooknames); // 账套名称
        // commit writes synchronously, so the stored values are in place before myFind runs.
        cxjzhzActivityditor.commit();
        // Reruns the owning screen's query with the new filters before this screen finishes.
        CxjzhzActivity.instance.myFind();
        myReturn();
    }

    // 初始化日期选择控件
    private void initDatePicker() {
        // Both pickers share this range, so no date before 1900-01-01 or after 2099-12-31 can be
        // selected.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The formatted date becomes the label text, which is what the next show call and
                // the confirm handler read.
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMindate.setCancelable(false);

        // Date only, no time part, matching the date-only strings parsed above.
        datePickerMindate.setCanShowPreciseTime(false);

        datePickerMindate.setScrollLoop(false); // 不允许循环滚动
        datePickerMindate.setCanShowAnim(false); // 不允许滚动动画

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerMaxdate.setCancelable(false);

        datePickerMaxdate.setCanShowPreciseTime(false);

        datePickerMaxdate.setScrollLoop(false); // 不允许循环滚动
        datePickerMaxdate.setCanShowAnim(false); // 不允许滚动动画

    }


    // 接收科目、账套选择页面的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive result code is applied; zero (RESULT_CANCELED) and negative codes,
        // including RESULT_OK (-1), leave the current selection unchanged.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 122:
                // 科目
                textSubname.setText(data.getStringExtra("fullname"));
                // Name and id are updated together so the label and the id sent back on confirm
                // refer to the same subject.
                subid = data.getLongExtra("subid", 0);
                break;
            case 124:
                // 账套
                textBooknames.setText(data.getStringExtra("booknames"));
                // Ids and names arrive from the same result, keeping bookids consistent with the
                // label saved on confirm.
                bookids = data.getStringExtra("bookids"); // 账套ID
                break;
        }
    }

}
