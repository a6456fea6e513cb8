/*
 * Edits the search filter of CgdzfxActivity: start and end dates, warehouse and supplier. initView
 * copies the current values from CgdzfxActivity.instance into the views and local ids, then the
 * date pickers and two help screens change them. The right button writes every value back, calls
 * CgdzfxActivity.instance.myFind and closes. CgdzfxActivity.instance must be set before this
 * screen opens and while it is open.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.tools.DateUtil;
import com.leon.lib.settingview.LSettingItem;

public class Cgdzfx_filterActivity extends BaseActivity {

    private TextView textMindate;
    private TextView textMaxdate;
    private TextView textProvname;
    private TextView textHousename;
    private int itemindex;

    private LSettingItem itemMindate;
    private LSettingItem itemMaxdate;
    private LSettingItem itemProvname;
    private LSettingItem itemHousename;

    private CustomDatePicker datePickerMindate;
    private CustomDatePicker datePickerMaxdate;

    /**
     * The views hold only names, so the warehouse and supplier ids are kept here until the right
     * button writes them back.
     */
    private Long houseid;
    private Long provid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cgdzfx_filter);

        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();

    }

    protected void myReturn(){
        this.finish();
    }

    private void initView() {
        textMindate = (TextView)findViewById(R.id.text_mindate);
        textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        textProvname = (TextView)findViewById(R.id.text_provname);
        textHousename = (TextView)findViewById(R.id.text_housename);

        itemMindate = (LSettingItem)findViewById(R.id.item_mindate); //选择起始日期
        // The picker opens on the date already shown in the text view.
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = (LSettingItem)findViewById(R.id.item_maxdate); //选择结束日期
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Runs before any item can be tapped, because the date item listeners use both pickers.
        initDatePicker();

        houseid = CgdzfxActivity.instance.lHouseid;
        textHousename.setText(CgdzfxActivity.instance.sHousename); //选择仓库
        provid = CgdzfxActivity.instance.lProvid;
        textProvname.setText(CgdzfxActivity.instance.sProvname); //选择供应商

        textMindate.setText(CgdzfxActivity.instance.sMindate);
        textMaxdate.setText(CgdzfxActivity.instance.sMaxdate);

        itemHousename = (LSettingItem)findViewById(R.id.item_housename); //选择仓库
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgdzfx_filterActivity.this , HouseHelpActivity.class);
                // Request code 102 marks the warehouse picker and 106 the supplier picker;
                // onActivityResult switches on these codes.
                startActivityForResult(intent,102);
            }
        });

        itemProvname = (LSettingItem)findViewById(R.id.item_provname); //选择供应商
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cgdzfx_filterActivity.this , ProvHelpActivity.class);
                startActivityForResult(intent,106);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted: RESULT_CANCELED (0) and RESULT_OK (-1) both
        // return here, so the help screens must finish with a positive code.
        if (resultCode <=0) return;

        switch (requestCode){
            case 106:
                textProvname.setText(data.getStringExtra("provname"));
                // The supplier id comes from the "custid" extra and is 0 when that extra is
                // absent.
                provid = data.getLongExtra("custid",0L);
                break;
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid",0L);
                break;
        }

    }

    @Override
    protected void myRightButtonClick() {
        // Dates are trimmed before they are written back; the warehouse and supplier names are
        // copied as shown.
        CgdzfxActivity.instance.sMindate = textMindate.getText().toString().trim(); //起始日期
        CgdzfxActivity.instance.sMaxdate = textMaxdate.getText().toString().trim(); //结束日期

        CgdzfxActivity.instance.lHouseid = houseid; //仓库
        CgdzfxActivity.instance.sHousename = textHousename.getText().toString();

        CgdzfxActivity.instance.lProvid = provid; //供应商
        CgdzfxActivity.instance.sProvname = textProvname.getText().toString();

        // myFind runs after every field has been written, so the new search uses the edited
        // filter; then this screen closes.
        CgdzfxActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share this range, from 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);

        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);

        // Each picker is set not to cancel, not to loop its wheels and not to animate; the
        // max-date picker below gets the same settings.
        datePickerMindate.setCancelable(false);
        datePickerMindate.setCanShowPreciseTime(false);
        datePickerMindate.setScrollLoop(false); // 不允许循环
        datePickerMindate.setCanShowAnim(false); // 不显示动画

        datePickerMaxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMaxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);

        datePickerMaxdate.setCancelable(false);
        datePickerMaxdate.setCanShowPreciseTime(false);
        datePickerMaxdate.setScrollLoop(false); // 不允许循环
        datePickerMaxdate.setCanShowAnim(false); // 不显示动画
    }

}
