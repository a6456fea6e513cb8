/*
 * Provides a search-filter form whose starting values come from the shared
 * DefivipinfoActivity.instance and whose edited values are written back to it. On creation the
 * form fields are bound, two date pickers are built, and each field is filled from the instance.
 * Branch and VIP type are chosen on HouseHelpActivity and GuesttypeHelpActivity, and their picks
 * come back through onActivityResult. The right title button copies every field back into the
 * instance, turning numeric text into Integer values, then calls myFind on that instance and
 * closes this screen. That instance is the only state shared with the rest of the program, so it
 * must exist for this screen to work.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.GuesttypeHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

// 查询VIP档案
public class Defivipinfo2Activity extends BaseActivity {

    private EditText editGuestname; //姓名
    private EditText editMobile; //手机
    private EditText editVipno; //会员卡号
    private TextView textCreatedate1; //创建大日期
    /**
     * Built once in initDatePicker; it is shown with textCreatedate1's current text and writes the
     * picked date back into that same view.
     */
    private CustomDatePicker datePickerCreatedate1;
    private TextView textCreatedate2; //创建小日期
    private CustomDatePicker datePickerCreatedate2;
    private EditText editBirthdays; //生日天数
    private EditText editValiddays; //截止天数
    private EditText editBalcent1; //次数余额大值
    private EditText editBalcent2; //次数余额小值
    private EditText editBalcurr1; //现金余额大值
    private EditText editBalcurr2; //现金余额小值
    private EditText editXfcurr1; //消费积分大值
    private EditText editXfcurr2; //消费积分小值
    private TextView textHousename; //分店
    private LSettingItem itemHousename;
    /**
     * Id of the chosen branch, kept beside the name in textHousename; it is set from the instance
     * in init or from HouseHelpActivity's result, and written back together with the name on
     * search.
     */
    private Long houseid;
    private TextView textVtname; //VIP类别
    private LSettingItem itemVtname;
    /**
     * Id of the chosen VIP type, paired with textVtname the same way houseid is paired with
     * textHousename.
     */
    private Long vtid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step reads or writes DefivipinfoActivity.instance, so without it the screen
        // closes before any layout is set instead of failing on a null dereference.
        if (DefivipinfoActivity.instance == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_defivipinfo2);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }

    @Override
    protected void myReturn() {
        // Closing here copies nothing back to the instance; only myRightButtonClick saves the
        // edits, and it does so before calling this.
        finish();
    }

    private void init() {
        editGuestname = (EditText) findViewById(R.id.edit_guestname);
        editMobile = (EditText) findViewById(R.id.edit_mobile);
        editVipno = (EditText) findViewById(R.id.edit_vipno);
        editVipno.addTextChangedListener(new EditChangedListener(editVipno));
        editBirthdays = (EditText) findViewById(R.id.edit_birthdays);
        editValiddays = (EditText) findViewById(R.id.edit_validdays);
        editBalcent1 = (EditText) findViewById(R.id.edit_balcent1);
        editBalcent2 = (EditText) findViewById(R.id.edit_balcent2);
        editBalcurr1 = (EditText) findViewById(R.id.edit_balcurr1);
        editBalcurr2 = (EditText) findViewById(R.id.edit_balcurr2);
        editXfcurr1 = (EditText) findViewById(R.id.edit_xfcurr1);
        editXfcurr2 = (EditText) findViewById(R.id.edit_xfcurr2);
        textHousename = (TextView) findViewById(R.id.text_housename);
        textVtname = (TextView) findViewById(R.id.text_vtname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);
        itemVtname = (LSettingItem) findViewById(R.id.item_vtname);
        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defivipinfo2Activity.this, HouseHelpActivity.class);
                // Request code 102 is matched in onActivityResult to fill the branch name and
                // houseid.
                startActivityForResult(intent, 102);
            }
        });
        itemVtname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defivipinfo2Activity.this, GuesttypeHelpActivity.class);
                // Request code 104 is matched in onActivityResult to fill the VIP type name and
                // vtid.
                startActivityForResult(intent, 104);
            }
        });
        textCreatedate1 = (TextView) findViewById(R.id.text_createdate1);
        textCreatedate2 = (TextView) findViewById(R.id.text_createdate2);
        // 日期选择
        textCreatedate1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current text is passed as the starting value; the picker already exists when
                // a click arrives, because initDatePicker runs later in this same init call,
                // before onCreate returns.
                datePickerCreatedate1.show(textCreatedate1.getText().toString());
            }

        });
        textCreatedate2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerCreatedate2.show(textCreatedate2.getText().toString());
            }

        });
        // 初始化日期选择控件
        initDatePicker();
        //数据初始化
        textHousename.setText(DefivipinfoActivity.instance.housename);
        houseid = DefivipinfoActivity.instance.houseid;
        textVtname.setText(DefivipinfoActivity.instance.vtname);
        vtid = DefivipinfoActivity.instance.vtid;
        editGuestname.setText(DefivipinfoActivity.instance.guestname);
        editMobile.setText(DefivipinfoActivity.instance.mobile);
        editVipno.setText(DefivipinfoActivity.instance.vipno);
        textCreatedate1.setText(DefivipinfoActivity.instance.createdate1);
        textCreatedate2.setText(DefivipinfoActivity.instance.createdate2);
        // birthdays and validdays are read with intValue(), so they must be non-null; zero or less
        // leaves the box empty, e.g. 0 shows nothing while 7 shows "7".
        if (DefivipinfoActivity.instance.birthdays.intValue() > 0) {
            editBirthdays.setText(DefivipinfoActivity.instance.birthdays.toString());
        }
        if (DefivipinfoActivity.instance.validdays.intValue() > 0) {
            editValiddays.setText(DefivipinfoActivity.instance.validdays.toString());
        }
        // The six range bounds use null for no value, so only a stored number is shown, and a
        // stored 0 appears as "0".
        if (DefivipinfoActivity.instance.balcent1 != null) {
            editBalcent1.setText(DefivipinfoActivity.instance.balcent1.toString());
        }
        if (DefivipinfoActivity.instance.balcent2 != null) {
            editBalcent2.setText(DefivipinfoActivity.instance.balcent2.toString());
        }
        if (DefivipinfoActivity.instance.balcurr1 != null) {
            editBalcurr1.setText(DefivipinfoActivity.instance.balcurr1.toString());
        }
        if (DefivipinfoActivity.instance.balcurr2 != null) {
            editBalcurr2.setText(DefivipinfoActivity.instance.balcurr2.toString());
        }
        if (DefivipinfoActivity.instance.xfcurr1 != null) {
            editXfcurr1.setText(DefivipinfoActivity.instance.xfcurr1.toString());
        }
        if (DefivipinfoActivity.instance.xfcurr2 != null) {
            editXfcurr2.setText(DefivipinfoActivity.instance.xfcurr2.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes go on; a cancelled helper (0) and Android's RESULT_OK (-1)
        // both stop here with nothing changed.
        if (resultCode <= 0) return;
        if (requestCode == 104) {
            textVtname.setText(data.getStringExtra("vtname"));
            // A missing extra gives 0 as the id, while the name comes back null and the text view
            // is left empty.
            vtid = data.getLongExtra("vtid", 0);
        } else if (requestCode == 102) {
            textHousename.setText(data.getStringExtra("housename"));
            houseid = data.getLongExtra("houseid", 0);
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Text fields are trimmed before they are stored, but the two picked names below are
        // stored exactly as shown.
        DefivipinfoActivity.instance.guestname = editGuestname.getText().toString().trim();
        DefivipinfoActivity.instance.mobile = editMobile.getText().toString().trim();
        DefivipinfoActivity.instance.vipno = editVipno.getText().toString().trim();
        DefivipinfoActivity.instance.createdate1 = textCreatedate1.getText().toString().trim();
        DefivipinfoActivity.instance.createdate2 = textCreatedate2.getText().toString().trim();
        DefivipinfoActivity.instance.housename = textHousename.getText().toString();
        DefivipinfoActivity.instance.houseid = houseid;
        DefivipinfoActivity.instance.vtname = textVtname.getText().toString();
        DefivipinfoActivity.instance.vtid = vtid;
        // Empty or unparseable day counts become 0, which init treats as no value; e.g. " 15 "
        // trims to 15, while "1.5" or "99999999999" (beyond Integer range) throws and falls back
        // to 0.
        String ress = editBirthdays.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.birthdays = 0;
        } else {
            try {
                DefivipinfoActivity.instance.birthdays = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.birthdays = 0;
            }
        }
        ress = editValiddays.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.validdays = 0;
        } else {
            try {
                DefivipinfoActivity.instance.validdays = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.validdays = 0;
            }
        }
        // The range bounds fall back to null instead of 0, so a blank box clears the bound while
        // an entered 0 is kept as a real value.
        ress = editBalcent1.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.balcent1 = null;
        } else {
            try {
                DefivipinfoActivity.instance.balcent1 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.balcent1 = null;
            }
        }
        ress = editBalcent2.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.balcent2 = null;
        } else {
            try {
                DefivipinfoActivity.instance.balcent2 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.balcent2 = null;
            }
        }
        ress = editBalcurr1.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.balcurr1 = null;
        } else {
            try {
                DefivipinfoActivity.instance.balcurr1 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.balcurr1 = null;
            }
        }
        ress = editBalcurr2.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.balcurr2 = null;
        } else {
            try {
                DefivipinfoActivity.instance.balcurr2 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.balcurr2 = null;
            }
        }
        ress = editXfcurr1.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.xfcurr1 = null;
        } else {
            try {
                DefivipinfoActivity.instance.xfcurr1 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.xfcurr1 = null;
            }
        }
        ress = editXfcurr2.getText().toString().trim();
        if (ress.equals("")) {
            DefivipinfoActivity.instance.xfcurr2 = null;
        } else {
            try {
                DefivipinfoActivity.instance.xfcurr2 = Integer.parseInt(ress);
            } catch (Exception e) {
                DefivipinfoActivity.instance.xfcurr2 = null;
            }
        }
        // Every field is written before myFind is called so that it sees the new filter, and only
        // then does this screen close through myReturn.
        DefivipinfoActivity.instance.myFind();
        myReturn();
    }

    private void initDatePicker() {
        // Both pickers share this 1900-01-01 to 2099-12-31 range, parsed by DateUtil with the same
        // false flag that is used when picks are formatted back to text.
        long beginTimestamp = DateUtil.str2Long("1900-01-01", false);
        long endTimestamp = DateUtil.str2Long("2099-12-31", false);
        //创建大日期
        datePickerCreatedate1 = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A non-positive timestamp empties the text box, which myRightButtonClick then
                // stores as an empty createdate1; any other pick is formatted to text by DateUtil.
                if (timestamp <= 0) {
                    textCreatedate1.setText("");
                } else {
                    textCreatedate1.setText(DateUtil.long2Str(timestamp, false));
                }
            }
        }, beginTimestamp, endTimestamp);
        // Both pickers get identical settings, so a change made to one should be mirrored in the
        // other.
        datePickerCreatedate1.setCanShowClear(true);
        datePickerCreatedate1.setCancelable(false);
        // 不显示时和分
        datePickerCreatedate1.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerCreatedate1.setScrollLoop(false);
        // 不允许滚动动画
        datePickerCreatedate1.setCanShowAnim(false);

        //创建小日期
        datePickerCreatedate2 = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Same rule as the first picker: a non-positive timestamp leaves createdate2
                // empty, and any other value is stored as formatted date text.
                if (timestamp <= 0) {
                    textCreatedate2.setText("");
                } else {
                    textCreatedate2.setText(DateUtil.long2Str(timestamp, false));
                }
            }
        }, beginTimestamp, endTimestamp);
        datePickerCreatedate2.setCanShowClear(true);
        datePickerCreatedate2.setCancelable(false);
        // 不显示时和分
        datePickerCreatedate2.setCanShowPreciseTime(false);
        // 不允许循环滚动
        datePickerCreatedate2.setScrollLoop(false);
        // 不允许滚动动画
        datePickerCreatedate2.setCanShowAnim(false);
    }

}
