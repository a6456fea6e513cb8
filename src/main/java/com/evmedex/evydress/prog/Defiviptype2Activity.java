/*
 * Filter screen for the member-category list. It copies the current name and status filters from
 * DefiviptypeActivity.instance into the form. On the right button it writes them back, runs the
 * list screen's myFind, and closes. The two screens share state only through that instance's
 * vtname and noused fields.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

/**
 * 会员分类查询
 */
public class Defiviptype2Activity extends BaseActivity {
    private EditText editVtname;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter values live on the list screen, so this screen closes at once if that
        // instance is gone.
        if (DefiviptypeActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiviptype2);
        myInit(true);
        //标题
        textTitle.setText(getResources().getString(R.string.filter_title));
        //右边按钮
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }

    private void init() {
        //字段赋值
        editVtname = findViewById(R.id.edit_vtname);
        editVtname.setText(DefiviptypeActivity.instance.vtname);
        rgNoused = findViewById(R.id.rg_noused);
        RadioButton radioNoused0 = findViewById(R.id.radio_noused0);
        RadioButton radioNoused1 = findViewById(R.id.radio_noused1);
        RadioButton radioNoused2 = findViewById(R.id.radio_noused2);
        // A noused of 1 or 2 checks the second or third radio button. A noused of 0, or any other
        // value, checks the first.
        switch (DefiviptypeActivity.instance.noused) {
            case 1:
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(true);
                radioNoused2.setChecked(false);
                break;
            case 2:
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(true);
                break;
            default:
                radioNoused0.setChecked(true);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(false);
                break;
        }
    }

    @Override
    protected void myReturn() {
        this.finish();
    }

    @Override
    protected void myRightButtonClick() {
        DefiviptypeActivity.instance.vtname = editVtname.getText().toString().trim();
        // getCheckedRadioButtonId needs a selection. init always checks one button, and a
        // RadioGroup cannot be cleared by tapping.
        final RadioButton radio = findViewById(rgNoused.getCheckedRadioButtonId());
        String SelectText = radio.getText().toString();
        // The status is chosen by the button's label: 在用 gives 0, 禁用 gives 1, and any other label
        // gives 2.
        if (SelectText.equals("在用"))
            DefiviptypeActivity.instance.noused = 0;
        else if (SelectText.equals("禁用"))
            DefiviptypeActivity.instance.noused = 1;
        else
            DefiviptypeActivity.instance.noused = 2;
        // The filters are stored before myFind runs, so the new search sees them.
        DefiviptypeActivity.instance.myFind();
        myReturn();
    }
}
