/*
 * Edits the filter held by SubHelpActivity.instance. init fills the name box and checks one of
 * three noused buttons from that instance. The right button writes the edited values back, calls
 * myFind on that screen and closes this one.
 */
package com.evmedex.evydress.help;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Sub2HelpActivity extends BaseActivity {

    private EditText editSubname;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub2help);

        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);

        init();
    }

    private void init(){
        editSubname = (EditText) findViewById(R.id.edit_subname);
        editSubname.setText(SubHelpActivity.instance.subname);
        rgNoused = (RadioGroup) findViewById(R.id.rg_noused);
        RadioButton rbN0 = (RadioButton) findViewById(R.id.radio_noused0);
        RadioButton rbN1 = (RadioButton) findViewById(R.id.radio_noused1);
        RadioButton rbN2 = (RadioButton) findViewById(R.id.radio_noused2);

        // Any value other than 1 or 2, including 0, checks the first button.
        switch(SubHelpActivity.instance.noused){
            default:
                rbN0.setChecked(true);
                rbN1.setChecked(false);
                rbN2.setChecked(false);
                break;
            case 1:
                rbN0.setChecked(false);
                rbN1.setChecked(true);
                rbN2.setChecked(false);
                break;
            case 2:
                rbN0.setChecked(false);
                rbN1.setChecked(false);
                rbN2.setChecked(true);
                break;
        }
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
            //保存条件
            SubHelpActivity.instance.subname = editSubname.getText().toString().trim();
            // The choice is mapped by button label, not by id: 在用 gives 0, 禁用 gives 1, and any
            // other label gives 2. This relies on one button being checked, which init always
            // ensures.
            RadioButton radioButton = (RadioButton) findViewById(rgNoused.getCheckedRadioButtonId());
            String noused = radioButton.getText().toString();
            if(noused.equals("在用")) {
                SubHelpActivity.instance.noused = 0;
            } else if(noused.equals("禁用")){
                SubHelpActivity.instance.noused = 1;
            } else {
                SubHelpActivity.instance.noused = 2;
            }

        // Runs only after both filter fields have been stored, so myFind sees the new values.
        SubHelpActivity.instance.myFind();
        myReturn();
    }
}
