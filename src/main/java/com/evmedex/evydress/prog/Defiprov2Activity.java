/*
 * Filter screen for the supplier list. It fills name, linkman, mobile and a three-way
 * disabled-state choice from the filter fields of DefiprovActivity.instance. On the right button
 * it writes the edited values back and calls the list's myFind before closing. All state lives on
 * the list screen instance, which must exist when this screen opens.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Defiprov2Activity extends BaseActivity {
    private EditText editProvname;
    private EditText editLinkman;
    private EditText editMobile;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the list screen there are no filters to show or apply, so the screen closes at
        // once.
        if (DefiprovActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiprov2);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }

    private void init() {
        editProvname = findViewById(R.id.edit_provname);
        editLinkman = findViewById(R.id.edit_linkman);
        editMobile = findViewById(R.id.edit_mobile);

        editProvname.setText(DefiprovActivity.instance.provname);
        editLinkman.setText(DefiprovActivity.instance.linkman);
        editMobile.setText(DefiprovActivity.instance.mobile);

        rgNoused = findViewById(R.id.rg_noused);
        RadioButton radioNoused0 = findViewById(R.id.radio_noused0);
        RadioButton radioNoused1 = findViewById(R.id.radio_noused1);
        RadioButton radioNoused2 = findViewById(R.id.radio_noused2);

        // noused 1 and 2 check the second and third buttons; any other value, including 0, checks
        // the first.
        switch (DefiprovActivity.instance.noused) {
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
        }
    }

    //处理右按钮事件
    @Override
    protected void myRightButtonClick() {
        // Text filters are trimmed before being stored.
        DefiprovActivity.instance.provname = editProvname.getText().toString().trim();
        DefiprovActivity.instance.linkman = editLinkman.getText().toString().trim();
        DefiprovActivity.instance.mobile = editMobile.getText().toString().trim();

        // The checked button is mapped by its label text: 在用 gives 0, 禁用 gives 1, and any other
        // label gives 2.
        RadioButton radioNoused_selected = findViewById(rgNoused.getCheckedRadioButtonId());
        String noused = radioNoused_selected.getText().toString();
        if (noused.equals("在用"))
            DefiprovActivity.instance.noused = 0;
        else if (noused.equals("禁用"))
            DefiprovActivity.instance.noused = 1;
        else
            DefiprovActivity.instance.noused = 2;

        // All filters are stored before myFind runs, so the search uses the new values.
        DefiprovActivity.instance.myFind();
        myReturn();
    }

    //处理返回事件
    @Override
    protected void myReturn() { finish(); }
}
