/*
 * Filter screen that edits the search criteria stored on DefibrandActivity.instance and then runs
 * its search. It seeds the name box and one of three radio buttons from brandname and noused. The
 * right button writes the values back, calls myFind and closes.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

/**
 * 功能描述：品牌查询
 */

public class Defibrand2Activity extends BaseActivity {
    private EditText editBrandname;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the list screen there is nothing to read or update, so the screen closes at
        // once.
        if (DefibrandActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defibrand2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }
    private void init() {
        editBrandname = (EditText)findViewById(R.id.edit_brandname);
        editBrandname.setText(DefibrandActivity.instance.brandname);
        rgNoused = (RadioGroup)findViewById(R.id.rg_noused);
        RadioButton rbox0 = (RadioButton)findViewById(R.id.radio_noused0);
        RadioButton rbox1 = (RadioButton)findViewById(R.id.radio_noused1);
        RadioButton rbox2 = (RadioButton)findViewById(R.id.radio_noused2);
        // noused 1 and 2 select their matching buttons; any other value, including 0, selects the
        // first button.
        switch (DefibrandActivity.instance.noused){
            default:
                rbox0.setChecked(true);
                rbox1.setChecked(false);
                rbox2.setChecked(false);
                break;
            case 1:
                rbox0.setChecked(false);
                rbox1.setChecked(true);
                rbox2.setChecked(false);
                break;
            case 2:
                rbox0.setChecked(false);
                rbox1.setChecked(false);
                rbox2.setChecked(true);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The name is trimmed before storing, e.g. " abc " becomes "abc".
        DefibrandActivity.instance.brandname=editBrandname.getText().toString().trim();
        // The choice is mapped back by button label, not by id: 在用 gives 0, 禁用 gives 1, and any
        // other label gives 2.
        String btn = ((RadioButton)findViewById(rgNoused.getCheckedRadioButtonId())).getText().toString();
        if (btn.equals("在用"))
            DefibrandActivity.instance.noused=0;
        else if(btn.equals("禁用"))
            DefibrandActivity.instance.noused=1;
        else
            DefibrandActivity.instance.noused=2;
        DefibrandActivity.instance.myFind();
        myReturn();
    }
}
