/*
 * Filter screen for the shop list. It shows the name and status filter currently held on
 * DefihouseActivity.instance. The right button writes the edited values back and has that screen
 * search again before this one closes.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.leon.lib.settingview.LSettingItem;

public class Defihouse2Activity extends BaseActivity {
    private EditText editHousename;
    private RadioGroup rgNoused;
    private LSettingItem itemNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DefihouseActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defihouse2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();//初始化界面
    }

    private void init(){
        editHousename=(EditText) findViewById(R.id.edit_housename);
        editHousename.setText(DefihouseActivity.instance.housename);

        rgNoused = (RadioGroup) findViewById(R.id.rg_noused);
        RadioButton rbNoused0 =(RadioButton) findViewById(R.id.radio_noused0);
        RadioButton rbNoused1=(RadioButton) findViewById(R.id.radio_noused1);
        RadioButton rbNoused2=(RadioButton) findViewById(R.id.radio_noused2);
        // noused 1 and 2 check the second and third buttons. 0 and any other value fall to the
        // default and check the first, so exactly one button starts checked.
        switch(DefihouseActivity.instance.noused){
            default:
                rbNoused0.setChecked(true);
                rbNoused1.setChecked(false);
                rbNoused2.setChecked(false);
                break;
            case 1:
                rbNoused0.setChecked(false);
                rbNoused1.setChecked(true);
                rbNoused2.setChecked(false);
                break;
            case 2:
                rbNoused0.setChecked(false);
                rbNoused1.setChecked(false);
                rbNoused2.setChecked(true);
                break;
        }
    }
    @Override
    protected void myRightButtonClick() {
        // The name is trimmed, so a name made only of spaces is stored as an empty string.
        DefihouseActivity.instance.housename=editHousename.getText().toString().trim();
        RadioButton rb=(RadioButton) findViewById(rgNoused.getCheckedRadioButtonId());
        // The status comes from the checked button's label: 在用 maps to 0, 禁用 to 1, and any other
        // label to 2. The layout's labels must therefore match these strings exactly.
        String sts=rb.getText().toString();
        if (sts.equals("在用"))
            DefihouseActivity.instance.noused=0;
        else if(sts.equals("禁用"))
        DefihouseActivity.instance.noused=1;
        else
            DefihouseActivity.instance.noused=2;
        // The search runs with the new filter before this screen closes.
        DefihouseActivity.instance.myFind();
        this.myReturn();
    }

    @Override
    protected void myReturn() {
        Defihouse2Activity.this.finish();

    }
}
