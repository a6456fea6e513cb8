/*
 * A filter screen for the category list. It reads the current name filter and unused filter from
 * WaretypeHelpActivity.instance and shows them. On the right button it writes the edited values
 * back, calls that activity's myFind and closes. The unused filter is an int: 0 is in use, 1 is
 * disabled, and 2 is the remaining choice.
 */
package com.evmedex.evydress.help;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

/* 功能：
 *       商品类别的过滤条件
 */

public class Waretype2HelpActivity extends BaseActivity {

    private EditText editTypename;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waretype2help);

        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }

    private void init() {
        editTypename=findViewById(R.id.edit_typename);
        editTypename.setText(WaretypeHelpActivity.instance.typename);

        rgNoused=findViewById(R.id.rg_noused);
        RadioButton rbNoused0=findViewById(R.id.radio_noused0);
        RadioButton rbNoused1=findViewById(R.id.radio_noused1);
        RadioButton rbNoused2=findViewById(R.id.radio_noused2);
        // Checks the radio that matches the stored value: 1 checks the second, 2 the third, and
        // any other value the first.
        switch(WaretypeHelpActivity.instance.noused){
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
            default:
                rbNoused0.setChecked(true);
                rbNoused1.setChecked(false);
                rbNoused2.setChecked(false);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        // The name filter is trimmed before it is stored.
        WaretypeHelpActivity.instance.typename=editTypename.getText().toString().trim();
        // The value comes from the checked button's label, not its id: "在用" gives 0, "禁用" gives 1,
        // and any other label gives 2.
        RadioButton rbChecked=findViewById(rgNoused.getCheckedRadioButtonId());
        String hname=rbChecked.getText().toString();
        if (hname.equals("在用")) {
            WaretypeHelpActivity.instance.noused=0;
        } else if (hname.equals("禁用")) {
            WaretypeHelpActivity.instance.noused=1;
        } else {
            WaretypeHelpActivity.instance.noused=2;
        }
        // myFind is called with the new values before this screen finishes.
        WaretypeHelpActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

}
