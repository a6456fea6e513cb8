/*
 * Edits the search filter of the CxkcmxActivity list screen. When the screen opens, initView loads
 * the filter from the static CxkcmxActivity.instance. Lookup screens for house, brand, provider,
 * ware type and ware number reply through onActivityResult, where each id is kept in step with the
 * name shown beside it. Two date pickers fill the date range, and a single-choice dialog fills the
 * season. When the filter is applied, every value is copied back to the instance and myFind is
 * called before this screen finishes.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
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
import com.leon.lib.settingview.LSettingItem;

public class Cxkcmx_filterActivity extends BaseActivity {

    private LSettingItem itemMindate, itemMaxdate, itemHousename,
            itemBrandname, itemTypename, itemSeasonname,
            itemProvname, itemWareno;
    private TextView textMindate, textMaxdate, textHousename,
            textBrandname, textTypename, textProvname;
    private CustomDatePicker datePickerMindate, datePickerMaxdate;
    private EditText editWarename, editProdyear, editWareno, editSeasonname;
    /**
     * Ids chosen in the lookup screens; the text views show only names, so each id is stored here
     * and copied back with its name when the filter is applied.
     */
    private Long houseid, typeid, brandid, provid;
    /**
     * indexSeasonname is the last confirmed position in Constant.arraySeasonname and starts at 0
     * for each new screen; itemindex is the pending position while the season dialog is open.
     */
    private int indexSeasonname, itemindex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxkcmx_filter);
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
        this.textMindate = (TextView) findViewById(R.id.text_mindate);
        this.textMaxdate = (TextView) findViewById(R.id.text_maxdate);
        this.textProvname = (TextView) findViewById(R.id.text_provname);
        this.textTypename = (TextView) findViewById(R.id.text_typename);
        this.textBrandname = (TextView) findViewById(R.id.text_brandname);
        this.textHousename = (TextView) findViewById(R.id.text_housename);
        this.editWareno = (EditText) findViewById(R.id.edit_wareno);
        this.editWareno.addTextChangedListener(new EditChangedListener(this.editWareno));
        this.editWarename = (EditText) findViewById(R.id.edit_warename);
        this.editProdyear = (EditText) findViewById(R.id.edit_prodyear);
        this.editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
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
        // The pickers are created after the listeners that use them; this works because those
        // listeners only run on a click, once initView has finished.
        initDatePicker();

        this.editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
        //季节
        itemSeasonname = (LSettingItem) findViewById(R.id.item_seasonname);
        // Loading from CxkcmxActivity.instance requires that screen to have set its static
        // instance first, or this throws a NullPointerException. indexSeasonname is not loaded, so
        // the season text is restored but the dialog still preselects position 0.
        this.houseid = CxkcmxActivity.instance.lHouseid;
        this.textHousename.setText(CxkcmxActivity.instance.sHousename);
        this.provid = CxkcmxActivity.instance.lProvid;
        this.textProvname.setText(CxkcmxActivity.instance.sProvname);
        this.brandid = CxkcmxActivity.instance.lBrandid;
        this.textBrandname.setText(CxkcmxActivity.instance.sBrandname);
        this.typeid = CxkcmxActivity.instance.lTypeid;
        this.textTypename.setText(CxkcmxActivity.instance.sTypename);
        this.textMindate.setText(CxkcmxActivity.instance.sMindate);
        this.textMaxdate.setText(CxkcmxActivity.instance.sMaxdate);
        this.editWarename.setText(CxkcmxActivity.instance.sWarename);
        this.editWareno.setText(CxkcmxActivity.instance.sWareno);
        this.editProdyear.setText(CxkcmxActivity.instance.sProdyear);
        this.editSeasonname.setText(CxkcmxActivity.instance.sSeasonname);
        //季节
        itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The season can also be typed directly into the edit field; the dialog only
                // overwrites that text.
                mySelectSeasonname();
            }
        });
        //库房
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkcmx_filterActivity.this, HouseHelpActivity.class);
                // Request code 102 routes the reply to the house branch of onActivityResult.
                startActivityForResult(intent, 102);
            }
        });
        itemProvname = (LSettingItem) findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkcmx_filterActivity.this, ProvHelpActivity.class);
                // Request code 106 routes the reply to the provider branch.
                startActivityForResult(intent, 106);
            }
        });
        itemBrandname = (LSettingItem) findViewById(R.id.item_brandname);
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkcmx_filterActivity.this, BrandHelpActivity.class);
                // Request code 103 routes the reply to the brand branch.
                startActivityForResult(intent, 103);
            }
        });
        itemTypename = (LSettingItem) findViewById(R.id.item_typename);
        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkcmx_filterActivity.this, WaretypeHelpActivity.class);
                intent.putExtra("opfs", 0);
                // Request code 116 routes the reply to the ware type branch.
                startActivityForResult(intent, 116);
            }
        });
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkcmx_filterActivity.this, WareHelpActivity.class);
                // Clears the static search text held by WareHelpActivity before each launch, so
                // text left from an earlier lookup is not carried in.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent, 110);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled; RESULT_CANCELED (0) and RESULT_OK (-1) both
        // return here, so a lookup screen must reply with a positive code. data is read only past
        // this check.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 102:
                this.textHousename.setText(data.getStringExtra("housename"));
                // getLongExtra gives 0 when the reply lacks the id, so the name and id are always
                // replaced together.
                this.houseid = data.getLongExtra("houseid", 0);
                break;
            case 103:
                this.textBrandname.setText(data.getStringExtra("brandname"));
                this.brandid = data.getLongExtra("brandid", 0);
                break;
            case 106:
                this.textProvname.setText(data.getStringExtra("provname"));
                this.provid = data.getLongExtra("provid", 0);
                break;
            case 110:
                // The ware lookup fills only the number field; no id is kept, and the ware name is
                // left as typed.
                this.editWareno.setText(data.getStringExtra("wareno"));
                break;
            case 116:
                // The type reply shows its "fullname" extra and stores its id from "typeid".
                this.textTypename.setText(data.getStringExtra("fullname"));
                this.typeid = data.getLongExtra("typeid", 0);
                break;

        }
    }

    @Override
    protected void myRightButtonClick() {
        // Typed fields are trimmed, while names are copied as displayed. Ids are copied as held,
        // so an id never picked here keeps whatever value was loaded from the instance.
        CxkcmxActivity.instance.sMindate = this.textMindate.getText().toString().trim();
        CxkcmxActivity.instance.sMaxdate = this.textMaxdate.getText().toString().trim();
        CxkcmxActivity.instance.sWarename = this.editWarename.getText().toString().trim();
        CxkcmxActivity.instance.sWareno = this.editWareno.getText().toString().trim();
        CxkcmxActivity.instance.sProdyear = this.editProdyear.getText().toString().trim();
        CxkcmxActivity.instance.sSeasonname = this.editSeasonname.getText().toString().trim();
        CxkcmxActivity.instance.lHouseid = this.houseid;
        CxkcmxActivity.instance.sHousename = this.textHousename.getText().toString();
        CxkcmxActivity.instance.lBrandid = this.brandid;
        CxkcmxActivity.instance.sBrandname = this.textBrandname.getText().toString();
        CxkcmxActivity.instance.lTypeid = this.typeid;
        CxkcmxActivity.instance.sTypename = this.textTypename.getText().toString();
        CxkcmxActivity.instance.lProvid = this.provid;
        CxkcmxActivity.instance.sProvname = this.textProvname.getText().toString();
        // The search runs on the list screen before this screen finishes.
        CxkcmxActivity.instance.myFind();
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

    //选择季节
    private void mySelectSeasonname() {
        // The pending choice starts from the last confirmed one, so cancelling drops any change.
        // For example, with 1 confirmed, tapping 3 and then cancel leaves indexSeasonname at 1,
        // and reopening preselects 1.
        itemindex = indexSeasonname;
        new AlertDialog.Builder(this).setIcon(R.drawable.dialog_information).setTitle("请选择季节")
                .setSingleChoiceItems(Constant.arraySeasonname, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps only move the pending index; nothing is shown or kept until the
                        // user confirms.
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming commits the pending index and writes that season name into
                        // the edit field; only this text, not the index, is passed to the list
                        // screen.
                        indexSeasonname = itemindex;
                        editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
                    }
                })
                .create().show();
    }

}
