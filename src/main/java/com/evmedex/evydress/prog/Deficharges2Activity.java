/*
 * Filter screen for the list in DefichargesActivity. It shows that activity's current cgname and
 * noused filter, and on the right button writes the edited values back into those fields, calls
 * its myFind and closes.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Deficharges2Activity extends BaseActivity {

    private EditText		editCgname;
    private RadioGroup		rgNoused;
    //============= override ==================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All reads and writes go through instance, so the screen closes before building any views
        // when it is null.
        if (DefichargesActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_deficharges2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        //----------------------------------
        init();
    }

    //============= private =====================
    private void init() {
        editCgname = (EditText)findViewById(R.id.edit_cgname);
        editCgname.setText(DefichargesActivity.instance.cgname);

        rgNoused = (RadioGroup) findViewById(R.id.rg_noused);
        RadioButton radioNoused0=(RadioButton)findViewById(R.id.radio_noused0);
        RadioButton radioNoused1=(RadioButton)findViewById(R.id.radio_noused1);
        RadioButton radioNoused2=(RadioButton)findViewById(R.id.radio_noused2);
        // A noused of 1 or 2 selects the second or third button. 0 or any other value selects the
        // first, so one button is always checked.
        switch (DefichargesActivity.instance.noused) {
            case 1: {
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(true);
                radioNoused2.setChecked(false);
                break;
            }
            case 2: {
                radioNoused0.setChecked(false);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(true);
                break;
            }
            default: {
                radioNoused0.setChecked(true);
                radioNoused1.setChecked(false);
                radioNoused2.setChecked(false);
            }
        }
    }

    //============= override ==================
    @Override
    protected void myReturn() {
        finish();
    }
    @Override
    protected void myRightButtonClick() {
        DefichargesActivity.instance.cgname = editCgname.getText().toString().trim();
        // init always checks a button, so a checked id exists here.
        RadioButton rb =(RadioButton)findViewById(rgNoused.getCheckedRadioButtonId()); //获取被选中的RadioButton
        String value = rb.getText().toString();
        // The value comes from the button's label, not its id. The first label gives 0, the second
        // gives 1, and any other label, such as the third button's, gives 2.
        if (value.equals("在用")) {
            DefichargesActivity.instance.noused = 0;
        }
        else if (value.equals("禁用")) {
            DefichargesActivity.instance.noused = 1;
        }
        else {
            DefichargesActivity.instance.noused = 2;
        }

        // Reruns the list search with the new filter, then closes through myReturn.
        DefichargesActivity.instance.myFind();
        myReturn();
    }

}
