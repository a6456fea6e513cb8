/*
 * Adds or edits one size code in the list held by Defisize1Activity, with the mode taken from the
 * "fs" extra of the launching intent. onCreate fills the fields from the extras and, in add mode,
 * disables the two flag checkboxes. The OK button runs mySave, which rejects an empty or duplicate
 * name and then writes straight into Defisize1Activity.instance, so that activity must still exist
 * while this one is open. In edit mode the screen closes after saving; in add mode it stays open
 * and clears the inputs for the next entry.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Sizecode;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.ToastUtil;

public class Defisize3Activity extends AppCompatActivity {
    private TextView textTitle;
    private EditText editSizename;
    private EditText editSizeno;
    private CheckBox checkboxNoused;
    private CheckBox checkboxIsdel;
    private ImageButton buttonCLose;
    private Button buttonOk;

    /**
     * fs: 1 selects edit mode, and any other value takes the add branch in both onCreate and
     * mySave.
     */
    private Integer fs = 0; //0：增加; 1：修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defisize3);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        buttonOk = (Button) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySave();
            }
        });
        buttonCLose = (ImageButton) findViewById(R.id.button_close);
        buttonCLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textTitle = (TextView)findViewById(R.id.text_title);
        editSizename = (EditText)findViewById(R.id.edit_sizename);
        editSizename.addTextChangedListener(new EditChangedListener(editSizename));
        editSizeno = (EditText)findViewById(R.id.edit_sizeno);
        editSizeno.addTextChangedListener(new EditChangedListener(editSizeno));
        checkboxNoused = (CheckBox)findViewById(R.id.checkbox_noused);
        checkboxIsdel = (CheckBox)findViewById(R.id.checkbox_isdel);

        // The caller must supply extras: sizeno and sizename are shown in both modes, while noused
        // and isdel are read only in edit mode.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        editSizeno.setText(extras.getString("sizeno"));
        editSizename.setText(extras.getString("sizename"));
        // Bundle.getInt returns 0 when "fs" is absent, so a launch without it opens in add mode.
        fs = extras.getInt("fs");
        if (fs == 1) {
            // noused and isdel arrive as ints, and only the value 1 ticks the box; 0 or any other
            // value leaves it clear.
            if (extras.getInt("noused") == 1) {
                checkboxNoused.setChecked(true);
            } else {
                checkboxNoused.setChecked(false);
            }
            if (extras.getInt("isdel") == 1) {
                checkboxIsdel.setChecked(true);
            } else {
                checkboxIsdel.setChecked(false);
            }
            textTitle.setText("修改尺码");
        } else {
            textTitle.setText("增加尺码");
            // A new record is always saved with noused and isdel at 0 (see mySave), so the boxes
            // cannot be changed in add mode.
            checkboxNoused.setEnabled(false);
            checkboxIsdel.setEnabled(false);
        }
    }

    /**
     * The name is checked before anything is written, so a rejected save leaves the list
     * activity's data untouched and puts focus back on the name field.
     */
    private void mySave() {
        //检查名称是否为空
        if (editSizename.getText().toString().equals("")) {
            ToastUtil.makeText(Defisize3Activity.this,"请输入尺码名称!",Toast.LENGTH_SHORT).show();
            editSizename.requestFocus();
            return;
        }
        // Edit path: the row index comes from the list activity's viewIndex1 and is passed with
        // the new name to myGetBySizename, and a result of 0 or more is treated as a name already
        // in use.
        if (fs == 1) { //修改
            Integer index = Defisize1Activity.instance.viewIndex1;
            if (Defisize1Activity.instance.myGetBySizename(editSizename.getText().toString(),index) >= 0) {
                ToastUtil.makeText(Defisize3Activity.this, "尺码名称已存，请重新输入!", Toast.LENGTH_SHORT).show();
                editSizename.requestFocus();
                return;
            }

            // The object already in the list is changed in place, field by field, and the list
            // activity is then asked to refresh that one row before this screen closes.
            Defisize1Activity.instance.datasetList.get(index).setSizename(editSizename.getText().toString());
            Defisize1Activity.instance.datasetList.get(index).setSizeno(editSizeno.getText().toString());
            if (checkboxNoused.isChecked()) {
                Defisize1Activity.instance.datasetList.get(index).setNoused(1);
            } else {
                Defisize1Activity.instance.datasetList.get(index).setNoused(0);
            }
            if (checkboxIsdel.isChecked()) {
                Defisize1Activity.instance.datasetList.get(index).setIsdel(1);
            } else {
                Defisize1Activity.instance.datasetList.get(index).setIsdel(0);
            }
            Defisize1Activity.instance.updateSingleRow(Defisize1Activity.instance.listView, index);
            finish();
        } else { //增加
            // Add path: -1 is passed in place of a row index, and any result of 0 or more again
            // blocks the save.
            if (Defisize1Activity.instance.myGetBySizename(editSizename.getText().toString(), -1) >= 0) {
                ToastUtil.makeText(Defisize3Activity.this, "尺码名称已存，请重新输入!", Toast.LENGTH_SHORT).show();
                editSizename.requestFocus();
                return;
            }
            // The new record gets sizeid 0 and both flags cleared, matching the disabled
            // checkboxes.
            Sizecode dataset = new Sizecode();
            dataset.setSizeid(0L);
            dataset.setSizename(editSizename.getText().toString());
            dataset.setSizeno(editSizeno.getText().toString());
            dataset.setIsdel(0);
            dataset.setNoused(0);
            Defisize1Activity.instance.myAdd(dataset);
            // The screen stays open after an add, and clearing both inputs readies it for the next
            // size.
            ToastUtil.makeText(Defisize3Activity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
            // 清空数据记录
            editSizename.setText("");
            editSizeno.setText("");
        }
    }
}
