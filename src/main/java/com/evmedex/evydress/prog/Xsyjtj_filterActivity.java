/*
 * Edits the filter used by XsyjtjActivity: a date range, house, brand, type, salesperson, summary
 * mode, sort item and direction, and query mode. initView copies the current values from the
 * static XsyjtjActivity.instance into the views and the id fields. The user changes them through
 * date pickers, two single-choice dialogs, and help activities started for a result, whose replies
 * onActivityResult stores. Nothing goes back to instance until the right-hand button is pressed:
 * myRightButtonClick rejects two sort and summary combinations, writes every value back, calls
 * myFind and finishes. Leaving through myReturn finishes without writing, so any edits are
 * dropped.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

public class Xsyjtj_filterActivity extends BaseActivity {
    private TextView textMindate, textMaxdate, textTypename, textBrandname, textHousename, textSalemanname, textHzfs,
            textOrderid;
    private LSettingItem itemMindate, itemMaxdate, itemTypename, itemBrandname, itemHousename, itemSalemanname,
            itemHzfs, itemOrderid;
    private RadioGroup radiogrpSortid, radiogrpCxfs;
    private RadioButton radioAsc, radioDesc;

    /**
     * itemindex is the row a dialog currently highlights, and both dialogs share it; indexHzfs and
     * indexOrderid are the confirmed choices, used as indexes into XsyjtjActivity.arrayHzfs and
     * arrayOrderby.
     */
    private int itemindex, indexHzfs, indexOrderid;
    private CustomDatePicker datePickerMindate, datePickerMaxdate;

    // 查询条件
    private Long houseid;
    /**
     * The ids come from instance when the screen opens and from help-activity results after that,
     * and they reach instance only when the query runs. getLongExtra stores 0 when a reply lacks
     * the id extra.
     */
    private Long brandid;
    private Long typeid;
    private Long salemanid;

    /**
     * The content view has to be set before initView, because every findViewById there depends on
     * it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsyjtj_filter);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        initView();
    }

    // 返回上级
    @Override
    protected void myReturn() {
        // Finishes without copying anything to XsyjtjActivity.instance, so whatever the filter
        // held before this screen opened stays in force.
        finish();
    }

    // 初始化View
    private void initView() {
        textMindate = findViewById(R.id.text_mindate);
        textMaxdate = findViewById(R.id.text_maxdate);
        textHousename = findViewById(R.id.text_provname);
        textTypename = findViewById(R.id.text_typename);
        textBrandname = findViewById(R.id.text_brandname);
        textHousename = findViewById(R.id.text_housename);
        textSalemanname = findViewById(R.id.text_salemanname);
        textHzfs = findViewById(R.id.text_hzfs);
        textOrderid = findViewById(R.id.text_orderid);

        itemOrderid = findViewById(R.id.item_orderid);
        radiogrpSortid = findViewById(R.id.radiogrp_sortid);

        itemMindate = findViewById(R.id.item_mindate);
        itemMindate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                // The field's current text goes to show(), so the picker opens on the date already
                // chosen.
                datePickerMindate.show(textMindate.getText().toString());
            }
        });
        itemMaxdate = findViewById(R.id.item_maxdate);
        itemMaxdate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                datePickerMaxdate.show(textMaxdate.getText().toString());
            }
        });
        // Creates both pickers before the user can tap either date row, whose listeners read the
        // picker fields when clicked.
        initDatePicker();

        // 汇总方式
        indexHzfs = XsyjtjActivity.instance.hzfs;
        // The stored summary index is used directly as an array index, so it must fall within
        // arrayHzfs.
        textHzfs.setText(XsyjtjActivity.arrayHzfs[indexHzfs]);

        // 排序方式
        indexOrderid = XsyjtjActivity.instance.iOrderid;
        textOrderid.setText(XsyjtjActivity.arrayOrderby[indexOrderid]);
        radioAsc = findViewById(R.id.radio_asc);
        radioDesc = findViewById(R.id.radio_desc);
        // Only "desc" switches the buttons; any other value leaves the checked state the layout
        // starts with.
        if (XsyjtjActivity.instance.sOrder.equals("desc")) {
            radioDesc.setChecked(true);
            radioAsc.setChecked(false);
        }

        // The dates, names and ids below copy the filter last applied through instance, so the
        // screen opens showing it.
        textMindate.setText(XsyjtjActivity.instance.sMindate);
        textMaxdate.setText(XsyjtjActivity.instance.sMaxdate);

        houseid = XsyjtjActivity.instance.lHouseid;
        textHousename.setText(XsyjtjActivity.instance.sHousename);
        brandid = XsyjtjActivity.instance.lBrandid;
        textBrandname.setText(XsyjtjActivity.instance.sBrandname);
        typeid = XsyjtjActivity.instance.lTypeid;
        textTypename.setText(XsyjtjActivity.instance.sTypename);
        salemanid = XsyjtjActivity.instance.lSalemanid;
        textSalemanname.setText(XsyjtjActivity.instance.sSalemanname);

        itemOrderid.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectOrderid();//选择排序方式
            }
        });

        itemHzfs = findViewById(R.id.item_hzfs);//选择汇总方式
        itemHzfs.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectHzfs();
            }
        });

        itemHousename = findViewById(R.id.item_housename);//选择店铺
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsyjtj_filterActivity.this, HouseHelpActivity.class);
                // Each help screen gets its own request code (102 house, 108 salesperson, 103
                // brand, 116 type), and onActivityResult routes the reply by that code.
                startActivityForResult(intent, 102);
            }
        });

        itemSalemanname = findViewById(R.id.item_salemanname);//选择销售人员
        itemSalemanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsyjtj_filterActivity.this, EmplHelpActivity.class);
                startActivityForResult(intent, 108);
            }
        });

        itemBrandname = findViewById(R.id.item_brandname);//选择品牌
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsyjtj_filterActivity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 103);
            }
        });

        itemTypename = findViewById(R.id.item_typename);//选择类型
        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Xsyjtj_filterActivity.this, WaretypeHelpActivity.class);
                // Sends opfs as 0 to the type help screen. The other help screens get no extras.
                intent.putExtra("opfs", 0);
                startActivityForResult(intent, 116);
            }
        });

        // 查询方式：零售、批发等
        radiogrpCxfs = findViewById(R.id.rg_cxfs);
        RadioButton radioCxfs0 = findViewById(R.id.radio_cxfs0);
        RadioButton radioCxfs1 = findViewById(R.id.radio_cxfs1);
        RadioButton radioCxfs2 = findViewById(R.id.radio_cxfs2);
        // default comes first but is still chosen only when no case matches, so 0 and any value
        // other than 1 or 2 check the first button.
        switch (XsyjtjActivity.instance.cxfs) {
            default:
                radioCxfs0.setChecked(true);
                radioCxfs1.setChecked(false);
                radioCxfs2.setChecked(false);
                break;
            case 1:
                radioCxfs0.setChecked(false);
                radioCxfs1.setChecked(true);
                radioCxfs2.setChecked(false);
                break;
            case 2:
                radioCxfs0.setChecked(false);
                radioCxfs1.setChecked(false);
                radioCxfs2.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled. RESULT_OK (-1) and RESULT_CANCELED (0) both
        // return here, so a help screen must finish with a positive code for its choice to
        // register.
        if (resultCode <= 0) return;
        // Each case puts the returned name in its text view and the returned id in its field. The
        // type reply reads the "fullname" extra rather than a plain name.
        switch (requestCode) {
            case 102: // House
                textHousename.setText(data.getStringExtra("housename"));
                houseid = data.getLongExtra("houseid", 0);
                break;
            case 103: // Brand
                textBrandname.setText(data.getStringExtra("brandname"));
                brandid = data.getLongExtra("brandid", 0);
                break;
            case 116: // 类别
                textTypename.setText(data.getStringExtra("fullname"));
                typeid = data.getLongExtra("typeid", 0);
                break;
            case 108: // Emp
                textSalemanname.setText(data.getStringExtra("epname"));
                salemanid = data.getLongExtra("epid", 0);
                break;
        }
    }

    // "查询"按钮
    @Override
    protected void myRightButtonClick() {
        // The sort index is looked up from the label currently shown, by searching arrayOrderby,
        // instead of being read from indexOrderid.
        int iOrderid = ToolUtil.valueOfArray(XsyjtjActivity.arrayOrderby, textOrderid.getText().toString());

        // Two pairs are refused with a toast and nothing is saved: summary mode 0 with sort item
        // 1, and summary mode 1 with sort item 0.
        if (indexHzfs == 0 && iOrderid == 1) {
            ToastUtil.makeText(this, "按销售人汇总时排序不允许选择店铺！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (indexHzfs == 1 && iOrderid == 0) {
            ToastUtil.makeText(this, "按店铺汇总时排序不允许选择销售人！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Dates are trimmed before saving. The names are saved untrimmed, exactly as displayed.
        XsyjtjActivity.instance.sMindate = textMindate.getText().toString().trim();
        XsyjtjActivity.instance.sMaxdate = textMaxdate.getText().toString().trim();
        XsyjtjActivity.instance.lHouseid = houseid;
        XsyjtjActivity.instance.sHousename = textHousename.getText().toString();
        XsyjtjActivity.instance.lBrandid = brandid;
        XsyjtjActivity.instance.sBrandname = textBrandname.getText().toString();
        XsyjtjActivity.instance.lTypeid = typeid;
        XsyjtjActivity.instance.sTypename = textTypename.getText().toString();
        XsyjtjActivity.instance.lSalemanid = salemanid;
        XsyjtjActivity.instance.sSalemanname = textSalemanname.getText().toString();

        // 查询方式：零售、批发等
        String sbValue = ((RadioButton) findViewById(radiogrpCxfs.getCheckedRadioButtonId())).getText().toString();
        if (sbValue.equals("零售")) XsyjtjActivity.instance.cxfs = 0;
        else if (sbValue.equals("批发")) XsyjtjActivity.instance.cxfs = 1;
        else XsyjtjActivity.instance.cxfs = 2;

        // 汇总方式
        XsyjtjActivity.instance.hzfs = indexHzfs;

        // 排序方式
        sbValue = ((RadioButton) findViewById(radiogrpSortid.getCheckedRadioButtonId())).getText().toString();
        // "降序" saves "desc". Any other checked label saves an empty string.
        if (sbValue.equals("降序")) XsyjtjActivity.instance.sOrder = "desc";
        else XsyjtjActivity.instance.sOrder = "";
        XsyjtjActivity.instance.iOrderid = iOrderid;

        // Every field is written to instance before myFind runs, so the query sees the new filter.
        // myReturn then closes this screen.
        XsyjtjActivity.instance.myFind();
        myReturn();
    }

    // 日期选择控件
    private void initDatePicker() {
        // Both pickers share the range 1900-01-01 to 2099-12-31. With timeVisible false, DateUtil
        // turns these date-only strings into timestamps.
        String beginTime = "1900-01-01";
        String endTime = "2099-12-31";
        boolean timeVisible = false; // 是否显示时间

        long beginTimestamp = DateUtil.str2Long(beginTime, timeVisible);
        long endTimestamp = DateUtil.str2Long(endTime, timeVisible);

        // 通过时间戳初始化日期，毫秒级别
        datePickerMindate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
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

        // Built the same way as datePickerMindate, with the same bounds, but it writes to
        // textMaxdate.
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

    // 显示提示对话框：排序方式
    private void mySelectOrderid() {
        // Seeds the shared scratch index with the confirmed sort item. Choosing rows only moves
        // itemindex, so cancelling leaves indexOrderid and its label unchanged.
        itemindex = indexOrderid;//默认的值
        AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.dialog_information)
                .setTitle("请选择排序项目")
                .setSingleChoiceItems(XsyjtjActivity.arrayOrderby, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexOrderid = itemindex;
                        textOrderid.setText(XsyjtjActivity.arrayOrderby[indexOrderid]);
                    }
                }).create();
        dialog.show();

        // The size is applied after show() because the dialog's window attributes are changed once
        // it is shown. On a 1080×1920 display this makes the dialog 972 wide and 1344 high, which
        // is 90% and 70%.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = (int) (display.getHeight() * 0.7);
        layoutParams.width = (int) (display.getWidth() * 0.9);
        dialog.getWindow().setAttributes(layoutParams);
    }

    // 显示提示对话框：汇总方式
    private void mySelectHzfs() {
        // Works like mySelectOrderid, including the shared itemindex, but commits to indexHzfs and
        // skips the resizing, so this dialog keeps its default size.
        itemindex = indexHzfs;//默认的值
        AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.dialog_information)
                .setTitle("请选择查询方式")
                .setSingleChoiceItems(XsyjtjActivity.arrayHzfs, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexHzfs = itemindex;
                        textHzfs.setText(XsyjtjActivity.arrayHzfs[indexHzfs]);
                    }
                }).create();
        dialog.show();
    }
}
