/*
 * Filter screen for the list in HousewhereActivity. It reads that activity's static instance
 * fields into its views: query date, house, prov, brand, type, ware number and name, production
 * year, season, and sort column and direction. The user edits them through a date picker, two
 * single-choice dialogs over Constant.arrayOrderby and Constant.arraySeasonname, and help screens.
 * The right-hand button writes everything back, calls myFind() and closes. Help-screen picks are
 * staged in local id fields and labels, so back discards them.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

public class Housewhere_filterActivity extends BaseActivity {

    private TextView textCxdate;
    private TextView textProvname;
    private TextView textTypename;
    private TextView textBrandname;
    private TextView textHousename;

    private EditText editWareno;
    private EditText editWarename;
    private EditText editProdyear;
    private EditText editSeasonname;

    private RadioGroup radiogroup;
    private RadioButton radioAsc;
    private RadioButton radioDesc;

    private LSettingItem itemCxdate;
    private TextView textOrderid;
    private LSettingItem itemOrderid;
    private LSettingItem itemSeasonname;
    private LSettingItem itemHousename;
    private LSettingItem itemProvname;
    private LSettingItem itemBrandname;
    private LSettingItem itemTypename;
    private LSettingItem itemWareno;

    private CustomDatePicker datePickerCxdate;
    /**
     * Position in Constant.arrayOrderby of the sort column shown. It is seeded from
     * HousewhereActivity in initView and changes only when the sort dialog is confirmed.
     */
    private int indexOrderid;
    /**
     * Never seeded from HousewhereActivity, so it starts at 0. The season dialog therefore
     * preselects the first entry of Constant.arraySeasonname until a season is confirmed here,
     * even when editSeasonname was prefilled with another season.
     */
    private int indexSeasonname;
    /**
     * Scratch selection for whichever dialog is open. Each dialog resets it to its own committed
     * index when it opens, so neither dialog sees the other's leftover value.
     */
    private int itemindex;
    private Long houseid;
    private Long provid;
    private Long brandid;
    private Long typeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housewhere_filter);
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
        textCxdate= (TextView) findViewById(R.id.text_cxdate);
        textProvname =(TextView) findViewById(R.id.text_provname);
        textTypename =(TextView) findViewById(R.id.text_typename);
        textBrandname=(TextView) findViewById(R.id.text_brandname);
        textHousename=(TextView) findViewById(R.id.text_housename);

        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));

        editWarename=(EditText) findViewById(R.id.edit_warename);
        editProdyear=(EditText) findViewById(R.id.edit_prodyear);
        editSeasonname=(EditText) findViewById(R.id.edit_seasonname);

        radiogroup=(RadioGroup)findViewById(R.id.radiogrp_sortid);
        radioAsc=(RadioButton)findViewById(R.id.radio_asc);
        radioDesc=(RadioButton)findViewById(R.id.radio_desc);

        // Only the descending case is restored; any other sOrder leaves the layout's default
        // check. This must match myRightButtonClick, where the label "降序" stores "desc" and
        // anything else stores "".
        if (HousewhereActivity.instance.sOrder.equals("desc")) {
            radioDesc.setChecked(true);
            radioAsc.setChecked(false);
        }

        itemCxdate = (LSettingItem) findViewById(R.id.item_cxdate);
        itemCxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                datePickerCxdate.show(textCxdate.getText().toString());
            }
        });
        initDatePicker();

        textOrderid = (TextView)findViewById(R.id.text_orderid);
        itemOrderid = (LSettingItem)findViewById(R.id.item_orderid);
        indexOrderid = HousewhereActivity.instance.iOrderid;
        // iOrderid is used directly as an array index, so it must lie within
        // Constant.arrayOrderby. Out of range, this line throws ArrayIndexOutOfBoundsException.
        textOrderid.setText(Constant.arrayOrderby[indexOrderid]);
        itemOrderid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                mySelectOrderid();
            }
        });

        editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
        itemSeasonname = (LSettingItem) findViewById(R.id.item_seasonname);

        // The applied ids are copied into the staging fields and written back on confirmation even
        // when left unchanged.
        houseid =HousewhereActivity.instance.lHouseid;
        textHousename .setText(HousewhereActivity.instance.sHousename);

        provid =HousewhereActivity.instance.lProvid;
        textProvname .setText(HousewhereActivity.instance.sProvname);

        brandid =HousewhereActivity.instance.lBrandid;
        textBrandname.setText(HousewhereActivity.instance.sBrandname);

        typeid =HousewhereActivity.instance.lTypeid;
        textTypename.setText(HousewhereActivity.instance.sTypename);

        textCxdate.setText(HousewhereActivity.instance.sCxdate);
        editWarename.setText(HousewhereActivity.instance.sWarename);
        editWareno.setText(HousewhereActivity.instance.sWareno);
        editProdyear.setText(HousewhereActivity.instance.sProdyear);
        editSeasonname.setText(HousewhereActivity.instance.sSeasonname);

        itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                mySelectSeasonname();
            }
        });

        itemHousename=(LSettingItem)findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housewhere_filterActivity.this, HouseHelpActivity.class);
                // Request codes 102, 106, 103, 116 and 110 are the keys onActivityResult uses to
                // route each help screen's result to its label.
                startActivityForResult(intent,102);
            }
        });

        itemProvname=(LSettingItem) findViewById(R.id.item_provname);

        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housewhere_filterActivity.this, ProvHelpActivity.class);
                startActivityForResult(intent,106);
            }
        });

        itemBrandname=(LSettingItem) findViewById(R.id.item_brandname);

        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housewhere_filterActivity.this, BrandHelpActivity.class);
                startActivityForResult(intent,103);
            }
        });

        itemTypename=(LSettingItem) findViewById(R.id.item_typename);

        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housewhere_filterActivity.this, WaretypeHelpActivity.class);
                // WaretypeHelpActivity receives "opfs" 0, and its result carries the display text
                // under "fullname" rather than a typename key.
                intent.putExtra("opfs", 0);
                startActivityForResult(intent,116);
            }
        });

        itemWareno=(LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Housewhere_filterActivity.this, WareHelpActivity.class);
                // The static search text of WareHelpActivity is cleared before the screen starts,
                // so the lookup opens without the previous search term.
                WareHelpActivity.sFindbox="";
                startActivityForResult(intent,110);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; 0 (cancel) and Activity.RESULT_OK (-1) both
        // return here without changes.
        if (resultCode <= 0) return;
        switch (requestCode) {
            case 102:
                textHousename.setText(data.getStringExtra("housename"));
                houseid =data.getLongExtra("houseid",0);
                break;
            case 103:
                textBrandname.setText(data.getStringExtra("brandname"));
                brandid =data.getLongExtra("brandid",0);
                break;
            case 106:
                textProvname .setText(data.getStringExtra("provname"));
                provid =data.getLongExtra("provid",0);
                break;
            case 116:
                textTypename.setText(data.getStringExtra("fullname"));
                typeid =data.getLongExtra("typeid",0);
                break;
            case 110:
                // The ware lookup only fills the ware number box and keeps no id. What is saved is
                // whatever text the box holds on confirmation.
                editWareno.setText(data.getStringExtra("wareno"));
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        RadioButton rb = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        String sTmp=rb.getText().toString();
        if(sTmp.equals("降序")) {
            HousewhereActivity.instance.sOrder="desc";
        }else {
            HousewhereActivity.instance.sOrder="";
        }

        // The sort column is saved as an index, found by looking up the shown label in
        // Constant.arrayOrderby through ToolUtil.valueOfArray. The label text and the array
        // entries must therefore match.
        HousewhereActivity.instance.iOrderid = ToolUtil.valueOfArray(Constant.arrayOrderby,textOrderid.getText().toString());
        // Dates and typed fields are trimmed before saving; the looked-up names below are saved as
        // shown.
        HousewhereActivity.instance.sCxdate = textCxdate.getText().toString().trim();
        HousewhereActivity.instance.sWarename=editWarename.getText().toString().trim();
        HousewhereActivity.instance.sWareno=editWareno.getText().toString().trim();
        HousewhereActivity.instance.sProdyear=editProdyear.getText().toString().trim();
        HousewhereActivity.instance.sSeasonname=editSeasonname.getText().toString().trim();

        HousewhereActivity.instance.lHouseid = houseid;
        HousewhereActivity.instance.sHousename =textHousename.getText().toString();
        HousewhereActivity.instance.lBrandid = brandid;
        HousewhereActivity.instance.sBrandname =textBrandname.getText().toString();
        HousewhereActivity.instance.lTypeid = typeid;
        HousewhereActivity.instance.sTypename =""+textTypename.getText().toString();
        HousewhereActivity.instance.lProvid = provid;
        HousewhereActivity.instance.sProvname =textProvname.getText().toString();

        // All fields are written before myFind() so the new search uses them, and the screen
        // closes afterwards.
        HousewhereActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // The query date is limited to 1900-01-01 to 2099-12-31. The callback writes the formatted
        // pick into textCxdate, which is the value saved on confirmation.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31",false);
        datePickerCxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textCxdate.setText(DateUtil.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        datePickerCxdate.setCancelable(false);
        datePickerCxdate.setCanShowPreciseTime(false);
        datePickerCxdate.setScrollLoop(false);
        datePickerCxdate.setCanShowAnim(false);
    }

    private void mySelectSeasonname() {
        // Trace: with indexSeasonname 0, tapping entry 2 sets itemindex to 2. Cancel then leaves
        // indexSeasonname at 0 and the box unchanged. OK instead commits 2 and writes
        // arraySeasonname[2] into the box, which remains editable by hand.
        itemindex = indexSeasonname;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.dialog_information)
                .setTitle("请选择季节")
                .setSingleChoiceItems(Constant.arraySeasonname, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                indexSeasonname = itemindex;
                editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
            }
        }).create().show();
    }

    private void mySelectOrderid() {
        // The sort dialog follows the same pattern: the tap only moves itemindex, and OK commits
        // it to indexOrderid and shows the matching label. For example, with indexOrderid 1,
        // tapping 3 and cancelling keeps 1, so the next opening preselects 1 again.
        itemindex = indexOrderid;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.dialog_information)
                .setTitle("请选择排序项目")
                .setSingleChoiceItems(Constant.arrayOrderby, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                indexOrderid = itemindex;
                textOrderid.setText(Constant.arrayOrderby[indexOrderid]);
            }
        }).create().show();
    }


}
