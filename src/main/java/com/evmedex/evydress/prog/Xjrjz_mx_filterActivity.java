/*
 * Filter screen for the cash book detail list: two date pickers set the lower and upper dates, and
 * both fields are preloaded from Xjrjz_mxActivity.instance. The right button writes both dates
 * back into that instance, saves the span between them in days to the "xjrjz" preferences, reruns
 * the query with myFind and closes. It depends on Xjrjz_mxActivity.instance being set before this
 * screen opens.
 */
package com.evmedex.evydress.prog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.tools.DateUtil;
import com.leon.lib.settingview.LSettingItem;

public class Xjrjz_mx_filterActivity extends BaseActivity {

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;

    private TextView textMindate;
    private TextView textMaxdate;

    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjrjz_mx_filter);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    protected void myReturn(){
        finish();
    }

    private void initView(){

        ScrollView scView = findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false);
        scView.setHorizontalScrollBarEnabled(false);

        textMindate = findViewById(R.id.text_mindate);
        textMaxdate = findViewById(R.id.text_maxdate);

        itemMindate= (LSettingItem) findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The picker opens on the date currently shown in the field.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate= (LSettingItem) findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Pickers are created before the fields are filled; the item click listeners open them.
        initDatePicker();

        textMindate.setText( Xjrjz_mxActivity.instance.sMindate);
        textMaxdate.setText( Xjrjz_mxActivity.instance.sMaxdate);
    }

    @Override
    protected void myRightButtonClick(){

        // Dates are trimmed and copied into the detail screen's fields, which myLoaddata sends.
        Xjrjz_mxActivity.instance.sMaxdate =  textMaxdate.getText().toString().trim();
        Xjrjz_mxActivity.instance.sMindate =  textMindate.getText().toString().trim();

        // Remember the length of the chosen date range in days
        SharedPreferences sharedPreferences = getSharedPreferences("xjrjz",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the span is saved, so the next time the detail screen opens, its window ends today
        // and starts this many days earlier. A 7-day range ending last month therefore reopens as
        // the 7 days ending today.
        int days = DateUtil.getBetweenDays( Xjrjz_mxActivity.instance.sMindate,  Xjrjz_mxActivity.instance.sMaxdate);
        editor.putInt("days",days);
        // commit writes synchronously, so the span is stored before myFind runs.
        editor.commit();

        // The query reset runs before finish, so the list reloads as this screen closes.
        Xjrjz_mxActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers allow dates from 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMindate.setCancelable(false);
        // Precise time is turned off, matching the date-only strings written by long2Str with
        // false; both pickers get the same settings.
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false);
        datePickerMindate.setCanShowAnim(false);

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false);
        datePickerMaxdate.setCanShowAnim(false);
    }

}
