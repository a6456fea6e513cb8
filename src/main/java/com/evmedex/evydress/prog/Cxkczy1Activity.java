/*
 * Filter form for a stock query screen. It copies the current filter from the shared
 * CxkczyActivity.instance into its widgets and lets the user change it through lookup activities
 * started for a result, a date picker and two single-choice dialogs. When the right-hand button is
 * pressed, it writes every value back to that instance, calls its myFind and closes.
 * CxkczyActivity.instance is dereferenced in initView, so it must be set before this activity is
 * created. Lookup IDs are kept in fields and their display names in text views, and both are
 * written back together.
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

/*
 * 查询库存资源
 */
public class Cxkczy1Activity extends BaseActivity {
    /**
     * Scratch selection shared by the season and order dialogs. Each dialog seeds it from its own
     * index when it opens and updates it on every tap. It is copied to the real index only on
     * confirm, so cancelling leaves the stored choice unchanged.
     */
    private int itemindex;                              // 弹出列表索引

    private TextView textCxdate;                        // 查询日期
    private TextView textProvname;                      // 供应商
    private TextView textTypename;                      // 商品类别
    private TextView textBrandname;                     // 商品品牌
    private TextView textHousename;                     // 所在仓库
    private TextView textOrderid;                       // 查询排序
    private EditText editWareno;                        // 商品货号
    private EditText editWarename;                      // 商品名称
    private EditText editProdyear;                      // 商品年代
    private EditText editSeasonname;                    // 商品季节
    private RadioGroup radiogroup;                      // 升降序选择
    private RadioButton radioAsc,radioDesc;             // 升降序选择

    private LSettingItem itemCxdate;                    // 选择查询日期
    private LSettingItem itemProvname;                  // 选择供应商
    private LSettingItem itemTypename;                  // 选择商品类别
    private LSettingItem itemBrandname;                 // 选择商品品牌
    private LSettingItem itemHousename;                 // 所在仓库
    private LSettingItem itemOrderid;                   // 排序类型
    private LSettingItem itemSeasonname;                // 商品季节
    private LSettingItem itemWareno;                    // 货号查询

    /**
     * These boxed IDs start from the values held by CxkczyActivity.instance and are replaced only
     * by onActivityResult. A result without the expected extra stores 0.
     */
    private Long provid;                                // 供应商ID
    private Long typeid;                                // 目录ID
    private Long brandid;                               // 品牌ID
    private Long houseid;                               // 仓库
    /**
     * Never seeded from CxkczyActivity.instance, so it starts at 0 and the season dialog first
     * highlights entry 0 even when the restored season text is a different value.
     */
    private int indexSeasonname;                        // 季节
    private CustomDatePicker datePickerCxdate;          // 查询日期
    /**
     * Seeded from CxkczyActivity.instance.iOrderid in initView, so the order dialog opens on the
     * saved choice.
     */
    private int indexOrderid;                           // 排序类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cxkczy1);
        // textTitle and buttonRight are BaseActivity fields and are used only after myInit(true).
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    // 控件初始化
    private void initView() {
        // 初始化控件
        textCxdate = (TextView) findViewById(R.id.text_cxdate);
        textProvname = (TextView) findViewById(R.id.text_provname);
        textTypename = (TextView) findViewById(R.id.text_typename);
        textBrandname = (TextView) findViewById(R.id.text_brandname);
        textHousename = (TextView) findViewById(R.id.text_housename);
        editWareno = (EditText) findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));
        editWarename = (EditText) findViewById(R.id.edit_warename);
        editProdyear = (EditText) findViewById(R.id.edit_prodyear);
        editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
        // 升降RadioGroup
        radiogroup = findViewById(R.id.radiogrp_sortid);
        radioAsc   = findViewById(R.id.radio_asc);
        radioDesc  = findViewById(R.id.radio_desc);
        // Only "desc" changes the radio state; any other stored value keeps the layout's default.
        // myRightButtonClick stores "" for ascending, and that value round-trips through this
        // branch.
        if(CxkczyActivity.instance.sOrder.equals("desc")){
            radioDesc.setChecked(true);
            radioAsc.setChecked(false);
        }

        // 查询日期初始化
        itemCxdate = (LSettingItem) findViewById(R.id.item_cxdate);
        itemCxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // Passes the current text so the picker opens on the date already shown.
                // datePickerCxdate is created later in initView by initDatePicker, before any
                // click can arrive.
                datePickerCxdate.show(textCxdate.getText().toString());
            }
        });
        // 进行日期控件初始化
        initDatePicker();
        // 排序类型
        textOrderid = (TextView) findViewById(R.id.text_orderid);
        itemOrderid = (LSettingItem) findViewById(R.id.item_orderid);
        indexOrderid = CxkczyActivity.instance.iOrderid;
        // The saved index is used directly, so it must lie within Constant.arrayOrderby.
        textOrderid.setText(Constant.arrayOrderby[indexOrderid]);
        // 商品季节
        editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
        itemSeasonname = (LSettingItem) findViewById(R.id.item_seasonname);
        // 初始化控件内容
        houseid = CxkczyActivity.instance.lHouseid;
        textHousename.setText(CxkczyActivity.instance.sHousename);
        provid = CxkczyActivity.instance.lProvid;
        textProvname.setText(CxkczyActivity.instance.sProvname);
        brandid = CxkczyActivity.instance.lBrandid;
        textBrandname.setText(CxkczyActivity.instance.sBrandname);
        typeid = CxkczyActivity.instance.lTypeid;
        textTypename.setText(CxkczyActivity.instance.sTypename);
        textCxdate.setText(CxkczyActivity.instance.sCxdate);
        editWarename.setText(CxkczyActivity.instance.sWarename);
        editWareno.setText(CxkczyActivity.instance.sWareno);
        editProdyear.setText(CxkczyActivity.instance.sProdyear);
        editSeasonname.setText(CxkczyActivity.instance.sSeasonname);
        // 排序类型绑定
        itemOrderid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectOrderid();
            }
        });
        // 季节绑定
        itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectSeasonname();
            }
        });
        // 所在仓库
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkczy1Activity.this, HouseHelpActivity.class);
                // Each request code here (102 house, 106 supplier, 103 brand, 116 type, 110 ware
                // number) matches exactly one case in onActivityResult.
                startActivityForResult(intent,102);
            }
        });
        // 供应商
        itemProvname  = (LSettingItem) findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkczy1Activity.this, ProvHelpActivity.class);
                startActivityForResult(intent,106);
            }
        });
        // 品牌目录
        itemBrandname = (LSettingItem) findViewById(R.id.item_brandname);
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkczy1Activity.this, BrandHelpActivity.class);
                startActivityForResult(intent,103);
            }
        });
        // 商品目录
        itemTypename = (LSettingItem) findViewById(R.id.item_typename);
        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkczy1Activity.this, WaretypeHelpActivity.class);
                // The type lookup gets an "opfs" extra of 0; the other lookups get no extras.
                intent.putExtra("opfs",0);
                startActivityForResult(intent,116);
            }
        });
        // 货号
        itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Cxkczy1Activity.this, WareHelpActivity.class);
                // The static field is shared by every launch of WareHelpActivity, so it is set to
                // empty before each launch from here.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(intent,110);
            }
        });
    }

    // 接收弹出值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes pass. The platform's RESULT_CANCELED (0) and RESULT_OK (-1)
        // both return here, so a lookup must finish with a positive code for its value to be
        // taken.
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case	110:	// 货号选择
                // The ware lookup fills only the editable number field and keeps no ID.
                editWareno.setText(data.getStringExtra("wareno"));
                break;
            case	102:	// 仓库
                textHousename.setText(data.getStringExtra("housename"));
                // getLongExtra falls back to 0 when "houseid" is missing, and the value is
                // autoboxed into the Long field.
                houseid = data.getLongExtra("houseid",0);
                break;
            case	103:	// 品牌目录
                textBrandname.setText(data.getStringExtra("brandname"));
                brandid = data.getLongExtra("brandid",0);
                break;
            case	116:	// 商品目录
                // The type name is read from the "fullname" extra, not a "typename" key.
                textTypename.setText(data.getStringExtra("fullname"));
                typeid = data.getLongExtra("typeid",0);
                break;
            case	106:	// 供应商
                textProvname.setText(data.getStringExtra("provname"));
                provid = data.getLongExtra("provid",0);
                break;
        }
    }
    // 右侧按钮查询
    @Override
    protected void myRightButtonClick() {
        // Reads the label of the checked button rather than its id. "降序" maps to "desc"; any other
        // label maps to "", which initView treats as ascending.
        RadioButton sortidItem = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        if(sortidItem.getText().toString().equals("降序")){
            CxkczyActivity.instance.sOrder = "desc";
        } else {
            CxkczyActivity.instance.sOrder = "";
        }

        // The order index is rebuilt from the label shown in textOrderid, not taken from
        // indexOrderid, so whatever text is displayed decides the stored index.
        CxkczyActivity.instance.iOrderid = ToolUtil.valueOfArray(Constant.arrayOrderby,textOrderid.getText().toString());
        // Typed fields and the date are trimmed before storing, while lookup display names below
        // are stored as shown.
        CxkczyActivity.instance.sCxdate = textCxdate.getText().toString().trim();
        CxkczyActivity.instance.sWarename = editWarename.getText().toString().trim();
        CxkczyActivity.instance.sWareno = editWareno.getText().toString().trim();
        CxkczyActivity.instance.sProdyear = editProdyear.getText().toString().trim();
        CxkczyActivity.instance.sSeasonname = editSeasonname.getText().toString().trim();
        // Overwrites every lookup pair, including ones the user did not touch. Untouched ones keep
        // the values restored in initView.
        CxkczyActivity.instance.lHouseid = houseid;
        CxkczyActivity.instance.sHousename = textHousename.getText().toString();
        CxkczyActivity.instance.lBrandid = brandid;
        CxkczyActivity.instance.sBrandname = textBrandname.getText().toString();
        CxkczyActivity.instance.lTypeid = typeid;
        CxkczyActivity.instance.sTypename = textTypename.getText().toString();
        CxkczyActivity.instance.lProvid = provid;
        CxkczyActivity.instance.sProvname = textProvname.getText().toString();

        // 重新查询
        CxkczyActivity.instance.myFind();
        myReturn();
    }

    //创建日期选择器
    private void initDatePicker() {
        // Both bounds and the selection callback pass the same false flag to DateUtil, so the
        // picker range and the shown text are handled alike.
        long beginTimestamp = DateUtil.str2Long("1900-01-01",false);
        long endTimestamp = DateUtil.str2Long("2099-12-31",false);
        datePickerCxdate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A confirmed date replaces the text that the next show() call will start from.
                textCxdate.setText(DateUtil.long2Str(timestamp,false));
            }
        }, beginTimestamp,endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        datePickerCxdate.setCancelable(false);
        // 不显示时和分
        datePickerCxdate.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerCxdate.setScrollLoop(false);
        // 选择后不显示动画
        datePickerCxdate.setCanShowAnim(false);
    }

    // 季节
    private void mySelectSeasonname() {
        // For example, if the dialog opens on 2 and the user taps 3 then cancels, indexSeasonname
        // stays 2 and the next opening starts on 2 again.
        itemindex = indexSeasonname;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择季节")
                .setSingleChoiceItems(Constant.arraySeasonname,itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexSeasonname = itemindex;
                        // The chosen season is written into an EditText that the user can also
                        // type into. Typed text never updates indexSeasonname, and only the text
                        // is saved.
                        editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
                    }
                }).create();
        alertDialog.show();
    }

    // 排序类型
    private void mySelectOrderid() {
        // Same flow as the season dialog, seeded from indexOrderid, which initView loaded from the
        // saved order index.
        itemindex = indexOrderid;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择排序项目")
                .setSingleChoiceItems(Constant.arrayOrderby,itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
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
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexOrderid = itemindex;
                        // The label set here is what myRightButtonClick later turns back into an
                        // index.
                        textOrderid.setText(Constant.arrayOrderby[indexOrderid]);
                    }
                }).create();
        alertDialog.show();
    }


}
