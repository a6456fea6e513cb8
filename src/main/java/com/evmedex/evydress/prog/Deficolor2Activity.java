/*
 * Filter screen for the color list: it fills its fields from the current filter values held on
 * DeficolorActivity.instance and lets the user change them. The brand is picked through
 * BrandHelpActivity with request code 103. Pressing the right button writes name, number, brand
 * and status back to the list screen and runs its myFind before closing.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.tools.EditChangedListener;
import com.leon.lib.settingview.LSettingItem;

//过滤颜色条件
public class Deficolor2Activity extends BaseActivity {
    private EditText editColorname;
    private EditText editColorno;
    private RadioGroup rgNoused;
    private TextView textBrandname;
    private LSettingItem itemBrandname;
    /**
     * Starts from the list screen's current brandid and is replaced only by a returned pick.
     */
    private Long brandid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once when the list screen is gone, since every field here reads or writes its
        // instance.
        if (DeficolorActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_deficolor2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    private void init() {
        editColorname = findViewById(R.id.edit_colorname);
        editColorno = findViewById(R.id.edit_colorno);
        editColorname.setText(DeficolorActivity.instance.colorname);
        editColorno.setText(DeficolorActivity.instance.colorno);

        //文本框输入变化监听
        editColorno.addTextChangedListener(new EditChangedListener(editColorno));

        textBrandname = findViewById(R.id.text_brandname);
        itemBrandname = findViewById(R.id.item_brandname);
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Deficolor2Activity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 103);  //拾取品牌
            }
        });
        brandid = DeficolorActivity.instance.brandid;
        textBrandname.setText(DeficolorActivity.instance.brandname);

        rgNoused = findViewById(R.id.rg_noused);
        RadioButton radioNoused0 = findViewById(R.id.radio_noused0);
        RadioButton radioNoused1 = findViewById(R.id.radio_noused1);
        RadioButton radioNoused2 = findViewById(R.id.radio_noused2);
        // A noused of 1 checks the second button and 2 the third; 0 or any other value falls to
        // the first, so exactly one button is always checked.
        switch (DeficolorActivity.instance.noused) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) { // resultCode为回传的标记
        super.onActivityResult(requestCode, resultCode, mIntent);
        // Both RESULT_OK (-1) and RESULT_CANCELED (0) are ignored here, so only a positive result
        // code from the picker updates the brand.
        if (resultCode <=0) return;
        if (requestCode == 103) {
            textBrandname.setText(mIntent.getStringExtra("brandname"));
            brandid=mIntent.getLongExtra("brandid",0);
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Name and number are trimmed before being stored as filters, so input that is all spaces
        // becomes an empty filter.
        DeficolorActivity.instance.colorname=editColorname.getText().toString().trim();
        DeficolorActivity.instance.colorno=editColorno.getText().toString().trim();
        DeficolorActivity.instance.brandid=brandid;
        DeficolorActivity.instance.brandname=textBrandname.getText().toString();
        //获取选中的radioButton
        RadioButton rb=findViewById(rgNoused.getCheckedRadioButtonId());
        //按被选择的RadioButton的文本值设置
        if (rb.getText().toString().equals("在用"))
            DeficolorActivity.instance.noused = 0;
        else if (rb.getText().toString().equals("禁用"))
            DeficolorActivity.instance.noused = 1;
        else DeficolorActivity.instance.noused = 2;  //全部

        // Runs only after every filter field is set, so the search uses the new values.
        DeficolorActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn () {
        finish();
    }

}
