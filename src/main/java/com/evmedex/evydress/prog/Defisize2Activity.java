/*
 * Filter screen for the size-group list. It fills the name box and the disabled-state radios from
 * DefisizeActivity.instance's sizegrpname and noused. The right button writes the trimmed name and
 * the chosen state back, calls myFind on that screen and closes. It closes at once when that
 * screen has no instance.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Defisize2Activity extends BaseActivity {
    private EditText editSizegrpname;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both init and the right button read and write DefisizeActivity.instance, so without it
        // the screen closes before any layout is set.
        if (DefisizeActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defisize2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    private void init(){
        editSizegrpname=(EditText)findViewById(R.id.edit_sizegrpname);
        editSizegrpname.setText(DefisizeActivity.instance.sizegrpname);
        rgNoused=(RadioGroup)findViewById(R.id.rg_noused);
        //根据当前筛选条件设置选中项
        RadioButton radioNoused0=(RadioButton)findViewById(R.id.radio_noused0);
        RadioButton radioNoused1=(RadioButton)findViewById(R.id.radio_noused1);
        RadioButton radioNoused2=(RadioButton)findViewById(R.id.radio_noused2);
        // noused 1 checks radio1, 2 checks radio2, and any other value checks radio0.
        switch (DefisizeActivity.instance.noused){
            case 1: //禁用
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(true);
                radioNoused2.setChecked(false);
                break;
            case 2:
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(true);
                break;
            default: //在用
                radioNoused0.setChecked(true);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(false);
                break;
        }

    }

    @Override
    protected void myRightButtonClick(){
        DefisizeActivity.instance.sizegrpname = editSizegrpname.getText().toString().trim();
        //获取当前选择的Radio
        RadioButton radioButtonRef=(RadioButton)findViewById(rgNoused.getCheckedRadioButtonId());
        String sysdicname=radioButtonRef.getText().toString();
        if (sysdicname.equals("在用"))
            DefisizeActivity.instance.noused = 0;
        else if (sysdicname.equals("禁用"))
            DefisizeActivity.instance.noused = 1;
        else
            DefisizeActivity.instance.noused = 2;
        // myFind is called on the parent only after both filter fields have been set.
        DefisizeActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn(){
        finish();
    }
}
