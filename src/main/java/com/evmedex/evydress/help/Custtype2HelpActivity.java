/*
 * Filter screen for the customer-type list. It copies the list's current name and usage filters
 * from CusttypeHelpActivity.instance into the form, and the right button writes them back, reloads
 * that list and closes. It can only work while that list activity exists, because it reaches it
 * through the static instance.
 */
package com.evmedex.evydress.help;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Custtype2HelpActivity extends BaseActivity
{
    private EditText editCtypename;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custtype2help);

        // Sets up the base screen's title and right button; on this screen the right button
        // applies the filter.
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }
    private void init()
    {
        editCtypename = (EditText) findViewById(R.id.edit_ctypename);
        editCtypename.setText(CusttypeHelpActivity.instance.ctypename);

        rgNoused = (RadioGroup) findViewById(R.id.rg_noused);
        RadioButton radioNoused0 = (RadioButton) findViewById(R.id.radio_noused0);
        RadioButton radioNoused1 = (RadioButton) findViewById(R.id.radio_noused1);
        RadioButton radioNoused2 = (RadioButton) findViewById(R.id.radio_noused2);
        // A noused value of 1 checks the second button and 2 checks the third; any other value, 0
        // included, checks the first.
        switch (CusttypeHelpActivity.instance.noused) {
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
    protected void myRightButtonClick()
    {
        CusttypeHelpActivity.instance.ctypename = editCtypename.getText().toString().trim();

        int radioButtonId = rgNoused.getCheckedRadioButtonId();
        //根据ID获取RadioButton的实例
        RadioButton rb = (RadioButton) Custtype2HelpActivity.this.findViewById(radioButtonId);
        String noused_s = rb.getText().toString();
        // The choice comes from the checked button's label text, not its id. The label 在用 gives 0,
        // 禁用 gives 1, and any other label gives 2, so the layout labels must match these strings
        // exactly.
        if (noused_s.equals("在用"))
        {
            CusttypeHelpActivity.instance.noused = 0;
        }
        else if (noused_s.equals("禁用"))
        {
            CusttypeHelpActivity.instance.noused = 1;
        }
        else
        {
            CusttypeHelpActivity.instance.noused = 2;
        }
        // myFind restarts the list at page 1 with the new filters before this screen closes.
        CusttypeHelpActivity.instance.myFind();
        myReturn();
    }
    @Override
    protected void myReturn()
    {
        this.finish();
    }

}
