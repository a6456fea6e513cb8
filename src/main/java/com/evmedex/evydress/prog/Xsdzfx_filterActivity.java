/*
 * Filter screen for XsdzfxActivity: it copies that activity's current date range, warehouse and
 * customer into its own fields and labels, and lets the user change them. Dates come from two
 * CustomDatePicker dialogs; warehouse and customer come back from help screens through
 * onActivityResult. The right button writes every value back onto XsdzfxActivity.instance, calls
 * its myFind to rerun the query, and closes.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.tools.DateUtil;
import com.leon.lib.settingview.LSettingItem;

public class Xsdzfx_filterActivity extends BaseActivity {
    private TextView textMindate,textMaxdate,textCustname,textHousename;
    private LSettingItem itemMindate ,itemMaxdate,itemCustname,itemHousename;
    private CustomDatePicker datePickerMindate ,datePickerMaxdate;
    private  int itemindex;

    /**
     * Selected warehouse and customer ids, first taken from XsdzfxActivity and replaced by
     * help-screen results.
     */
    private  Long  houseid,custid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xsdzfx_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource( R.drawable.go_find_32dp);

        initView( );
    }

    //返回前置处理
    @Override
    protected void  myReturn(){
        finish();
    }

    private void initView(){
        textMindate=(TextView) findViewById(R.id.text_mindate);
        textMaxdate=(TextView) findViewById(R.id.text_maxdate);
        textCustname=(TextView) findViewById(R.id.text_custname);
        textHousename=(TextView) findViewById(R.id.text_housename);

        itemMindate = (LSettingItem)findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick(){
            @Override
            public void click(boolean isChecked) {
                // The picker opens on the date currently shown in the label.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });

        itemMaxdate = (LSettingItem)findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick(){
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });

        // Pickers are built before any click can reach them, and the saved filter values are
        // copied in after the date click handlers exist.
        initDatePicker();
        houseid=XsdzfxActivity.instance.lHouseid;
        textHousename.setText(XsdzfxActivity.instance.sHousename);
        custid=XsdzfxActivity.instance.lCustid;
        textCustname.setText(XsdzfxActivity.instance.sCustname);
        textMindate.setText(XsdzfxActivity.instance.sMindate);
        textMaxdate.setText(XsdzfxActivity.instance.sMaxdate);

        itemHousename = (LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick(){
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass( Xsdzfx_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 marks a warehouse pick and 107 a customer pick;
                // onActivityResult switches on them.
                startActivityForResult(intent,102 );
            }
        });

        itemCustname = (LSettingItem)findViewById(R.id.item_custname);
        itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick(){
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass( Xsdzfx_filterActivity.this, CustHelpActivity.class);
                startActivityForResult(intent,107 );
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are accepted, so both RESULT_CANCELED (0) and RESULT_OK (-1)
        // leave the filter unchanged; the help screens must return a positive code.
        if (resultCode <= 0)
            return;

        switch ( requestCode) {
            case 102:
                textHousename.setText(data.getStringExtra( "housename"));
                // A missing id extra becomes 0.
                houseid=data.getLongExtra("houseid",0);
                break;
            case 107 :
                textCustname.setText(data.getStringExtra( "custname"));
                custid=data.getLongExtra("custid",0);
                break;
            default:
                break;
        }
    }

    //查询
    @Override
    protected void  myRightButtonClick(){
        // Dates are trimmed before being stored; names are stored as shown.
        XsdzfxActivity.instance.sMindate=textMindate.getText().toString().trim();
        XsdzfxActivity.instance.sMaxdate=textMaxdate.getText().toString().trim();

        XsdzfxActivity.instance.lHouseid=houseid;
        XsdzfxActivity.instance.sHousename=textHousename.getText().toString();

        XsdzfxActivity.instance.lCustid=custid;
        XsdzfxActivity.instance.sCustname=textCustname.getText().toString();

        // myFind runs after all fields are assigned, so the query sees the new filter.
        XsdzfxActivity.instance.myFind();

        myReturn();
    }


    private void initDatePicker(){
        // Both pickers allow dates from 1900-01-01 to 2099-12-31.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textMindate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);

        // Both pickers show dates only, without time; they don't loop the scroll wheels, don't
        // animate, and can't be cancelled.
        datePickerMindate.setCancelable(false);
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
