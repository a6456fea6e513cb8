/*
 * Filter screen that edits the payname and noused criteria held on the live DefipayActivity
 * instance and then reruns its search. It loads the current values into an EditText and a
 * three-button RadioGroup. On the right button it writes them back, calls myFind on that instance
 * and closes.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.leon.lib.settingview.LSettingItem;

public class Defipay2Activity extends BaseActivity {
    private LSettingItem itemNoused;
    private EditText editPayname;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leave at once when no list screen exists, since init and myRightButtonClick read and
        // write DefipayActivity.instance directly and would throw a NullPointerException.
        if (DefipayActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defipay2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    private void init() {
        editPayname = findViewById(R.id.edit_payname);
        editPayname.setText(DefipayActivity.instance.payname);

        rgNoused = findViewById(R.id.rg_noused);
        RadioButton radioButton0 = findViewById(R.id.radio_noused0);
        RadioButton radioButton1 = findViewById(R.id.radio_noused1);
        RadioButton radioButton2 = findViewById(R.id.radio_noused2);
        // Any noused value other than 1 or 2, such as the default 0, checks the first button, so
        // exactly one button starts checked.
        switch (DefipayActivity.instance.noused) {
            case 1:
                radioButton0.setChecked(false);
                radioButton1.setChecked(true);
                radioButton2.setChecked(false);
                break;
            case 2:
                radioButton0.setChecked(false);
                radioButton1.setChecked(false);
                radioButton2.setChecked(true);
                break;
            default:
                radioButton0.setChecked(true);
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                break;
        }
    }

    @Override
    protected void myRightButtonClick() {
        DefipayActivity.instance.payname = editPayname.getText().toString().trim();

        // The checked button is mapped back by its visible label rather than by its id. The first
        // label gives 0, the second gives 1, and any other text gives 2, so the layout's labels
        // must match these strings.
        RadioButton radioButton = findViewById(rgNoused.getCheckedRadioButtonId());
        String noused = radioButton.getText().toString();
        if (noused.equals("在用"))
            DefipayActivity.instance.noused = 0;
        else if (noused.equals("禁用"))
            DefipayActivity.instance.noused = 1;
        else
            DefipayActivity.instance.noused = 2;

        // Applies the new criteria by resetting and reloading the list before this screen closes.
        DefipayActivity.instance.myFind();

        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

}
