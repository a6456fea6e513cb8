/*
 * Filter screen for the list held by the static Kcpdgl_mergeActivity.instance. initView copies
 * that instance's current filter values into this screen's texts, edit boxes and houseid. The user
 * then changes them directly, through two date pickers, or through the house and ware help
 * screens, whose picks come back through onActivityResult. The right title-bar button writes every
 * value back to the same instance, calls its myFind and closes. The instance is read without a
 * null check, so it has to exist before this screen opens.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

public class Kcpdgl_merge_filterActivity  extends BaseActivity {

    private TextView textMindate;
    private TextView textMaxdate;
    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;

    private TextView textHousename;
    private LSettingItem itemHousename;
    private EditText editWareno;
    private LSettingItem itemWareno;

    private EditText editNoteno;
    private EditText editHandno;
    private EditText editRemark;

    /**
     * Carries the chosen house id from the help-screen result to the search button; it starts as
     * the caller's lHouseid and goes back unchanged if no house is picked.
     */
    private Long houseid;
    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    private RadioGroup radiogroup;
    private RadioButton radioStatetag0, radioStatetag1, radioStatetag2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with another filter screen, which is why its state-tag row is
        // hidden below.
        setContentView(R.layout.activity_firsthouse_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        // The right button becomes the search action that myRightButtonClick handles.
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    // update UI
    private void initView() {
        ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false); // 隐藏滚动条显示
        sc_view.setHorizontalScrollBarEnabled(false); // 隐藏滚动条显示
        View ll_statetag = findViewById(R.id.ll_statetag);
        // Hidden because no state value is read here or written back to the list screen.
        ll_statetag.setVisibility(View.GONE);

        textMindate = (TextView) findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);

        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editNoteno = (EditText) findViewById(R.id.edit_noteno);
        editNoteno.addTextChangedListener(new EditChangedListener(editNoteno));
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));
        editRemark = (EditText) findViewById(R.id.edit_remark);

        itemMindate = (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The text currently shown is passed as the picker's starting value.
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
        // The click listeners above only dereference the pickers when tapped, so creating them
        // here is in time.
        initDatePicker();

        // Seeds the screen from the list screen's last filter, so reopening the filter shows what
        // was searched before.
        houseid = Kcpdgl_mergeActivity.instance.lHouseid;
        textHousename.setText(Kcpdgl_mergeActivity.instance.sHousename);
        textMindate.setText(Kcpdgl_mergeActivity.instance.sMindate);
        textMaxdate.setText(Kcpdgl_mergeActivity.instance.sMaxdate);
        editWareno.setText(Kcpdgl_mergeActivity.instance.sWareno);
        editNoteno.setText(Kcpdgl_mergeActivity.instance.sNoteno);
        editHandno.setText(Kcpdgl_mergeActivity.instance.sHandno);
        editRemark.setText(Kcpdgl_mergeActivity.instance.sRemark);

        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Kcpdgl_merge_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 is matched in onActivityResult to fill in the house name and
                // houseid.
                startActivityForResult(intent, 102);
            }
        });
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Kcpdgl_merge_filterActivity.this, WareHelpActivity.class);
                // The help screen's static search field is cleared before each launch; request
                // code 110 is matched in onActivityResult to fill the ware number.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a positive result code is used, so RESULT_OK (-1) and RESULT_CANCELED (0) both
        // return here; the help screens must answer with a positive code, and data is then read
        // without a null check.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 102: // 所属店铺
                textHousename.setText(data.getStringExtra("housename"));
                // If the extra is missing, houseid becomes 0.
                houseid = data.getLongExtra("houseid", 0L);
                break;
            case 110: // 商品
                editWareno.setText(data.getStringExtra("wareno"));
                break;

            default:
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Text fields are trimmed before they are stored, but the house name below is copied as
        // shown.
        Kcpdgl_mergeActivity.instance.sMindate = textMindate.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.sHandno = editHandno.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.sWareno = editWareno.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.sNoteno = editNoteno.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.sRemark = editRemark.getText().toString().trim();
        Kcpdgl_mergeActivity.instance.lHouseid = houseid;
        Kcpdgl_mergeActivity.instance.sHousename = textHousename.getText().toString();
        // The list is searched again with the new values before this screen closes.
        Kcpdgl_mergeActivity.instance.myFind();
        // 返回
        myReturn();
    }

    /**
     * 初始化DatePicker
     */
    private void initDatePicker() {

        // Both pickers share these bounds of 1900-01-01 to 2099-12-31.
        long time1 = DateUtil.str2Long("1900-01-01",false) ;
        long time2 = DateUtil.str2Long("2099-12-31",false) ;

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The same format flag as str2Long is used, so this text is what
                // myRightButtonClick later stores as sMindate.
                textMindate.setText(DateUtil.long2Str(timestamp,false));

            }
        },time1,time2) ;

        datePickerMindate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
        // Only a date is offered, with no time part.
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp,false));
            }
        },time1,time2) ;

        datePickerMaxdate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        datePickerMaxdate.setCanShowAnim(false);


    }
}
