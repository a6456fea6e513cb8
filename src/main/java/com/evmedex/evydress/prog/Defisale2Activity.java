/*
 * Filter screen for the sale-type list: it pre-fills a name box and a three-way status radio group
 * from the fields of the open DefisaleActivity. On the right button it writes the choices back
 * into those same fields, asks that list to run a fresh search, and closes itself.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;

public class Defisale2Activity extends BaseActivity {

    private EditText editSalename;
    private RadioGroup rgNoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every read and write below goes through the list screen's static instance, so without it
        // there is nothing to filter and the screen closes at once.
        if (DefisaleActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defisale2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    private void init(){
        editSalename = findViewById(R.id.edit_salename);
        editSalename.setText(DefisaleActivity.instance.salename);

        rgNoused = findViewById(R.id.rg_noused);
        RadioButton rbUsed0 = findViewById(R.id.radio_noused0);
        RadioButton rbUsed1 = findViewById(R.id.radio_noused1);
        RadioButton rbUsed2 = findViewById(R.id.radio_noused2);
        // Values 1 and 2 select the second and third buttons; 0 or any other value falls back to
        // the first button.
        switch (DefisaleActivity.instance.noused){
            case 1:
                rbUsed0.setChecked(false);
                rbUsed1.setChecked(true);
                rbUsed2.setChecked(false);
                break;
            case 2:
                rbUsed0.setChecked(false);
                rbUsed1.setChecked(false);
                rbUsed2.setChecked(true);
                break;
            default:
                rbUsed0.setChecked(true);
                rbUsed1.setChecked(false);
                rbUsed2.setChecked(false);
                break;
        }


    }

    @Override
    protected void myRightButtonClick() {
        // The entered name is trimmed, so a box holding only spaces stores an empty name, which
        // the list treats as no name filter.
        DefisaleActivity.instance.salename = editSalename.getText().toString().trim();
        // The status is taken from the checked button's label text rather than its id, so it
        // depends on the layout's button labels.
        String noused = ((RadioButton)findViewById(rgNoused.getCheckedRadioButtonId())).getText().toString();
        // The first label gives 0, the second gives 1, and any other label gives 2.
        if (noused.equals("在用")){
            DefisaleActivity.instance.noused = 0;
        } else if (noused.equals("禁用")){
            DefisaleActivity.instance.noused = 1;
        } else {
            DefisaleActivity.instance.noused = 2;
        }
        // Runs the new search on the list before this screen closes, so the list is already
        // reloading when it shows again.
        DefisaleActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }


}
