/*
 * Filter form for the employee list held by DefiemplActivity.instance. Fields are prefilled from
 * that instance; the store and the level are picked on HouseHelpActivity and LevelHelpActivity
 * through startActivityForResult with request codes 102 and 101. The right button writes every
 * value back to the instance, calls its myFind to reload, and closes the form. Leaving through
 * myReturn finishes without writing anything, so the instance keeps its previous filters.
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
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.LevelHelpActivity;
import com.leon.lib.settingview.LSettingItem;

public class Defiempl2Activity extends BaseActivity {
    private EditText editEpname;//查询条件-用户姓名
    private EditText editEpno;//查询条件-工号
    private EditText editMobile;//查询条件-手机号码
    private TextView textLevelname;//查询条件-员工等级名称
    private TextView textHousename;//查询条件-门店名称
    private Long levelid;//员工等级id
    private Long houseid;//门店id
    private RadioGroup rgNoused;
    private LSettingItem itemLevelname;
    private LSettingItem itemHousename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field below is read from the instance, so the form closes at once when there is
        // none.
        if (DefiemplActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiempl2);
        myInit(true);
        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        editEpname = (EditText) findViewById(R.id.edit_epname);
        editEpno = (EditText) findViewById(R.id.edit_epno);
        editMobile = (EditText) findViewById(R.id.edit_mobile);
        editEpname.setText(DefiemplActivity.instance.epname);
        editEpno.setText(DefiemplActivity.instance.epno);
        editMobile.setText(DefiemplActivity.instance.mobile);


        textHousename=(TextView)findViewById(R.id.text_housename);
        textLevelname=(TextView)findViewById(R.id.text_levelname);

        itemLevelname=(LSettingItem)findViewById(R.id.item_levelname);
        itemHousename=(LSettingItem)findViewById(R.id.item_housename);

        itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defiempl2Activity.this, HouseHelpActivity.class);
                // The chosen store comes back in onActivityResult under request code 102.
                startActivityForResult(intent, 102);
            }
        });
        itemLevelname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defiempl2Activity.this, LevelHelpActivity.class);
                // hideadmin is passed to the level picker as 0.
                intent.putExtra("hideadmin", 0);
                startActivityForResult(intent, 101);
            }
        });

        // The picked ids are kept in local fields and copied to the instance only on confirm.
        houseid= DefiemplActivity.instance.houseid;
        textHousename.setText(DefiemplActivity.instance.housename);
        levelid= DefiemplActivity.instance.levelid;
        textLevelname.setText(DefiemplActivity.instance.levelname);


        rgNoused = (RadioGroup) findViewById(R.id.rg_noused);
        RadioButton radioNoused0= (RadioButton) findViewById(R.id.radio_noused0);
        RadioButton radioNoused1 = (RadioButton) findViewById(R.id.radio_noused1);
        RadioButton radioNoused2 = (RadioButton) findViewById(R.id.radio_noused2);
        // noused 1 checks the second button, 2 the third, and any other value the first.
        switch (DefiemplActivity.instance.noused){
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

    /**
     * 从辅助窗口返回后执行
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 根据上面发送过去的请求吗来区别

        if (resultCode <= 0) return;

        if (requestCode == 101) {
            //员工等级处理
            textLevelname.setText(data.getStringExtra("levelname"));
            // If the extra is missing, levelid becomes -1 and houseid (below) becomes 0.
            levelid = data.getLongExtra("levelid", -1);
        } else if (requestCode == 102) {
            //门店处理
            textHousename.setText(data.getStringExtra("housename"));
            houseid = data.getLongExtra("houseid", 0);
        }

    }

    @Override
    protected void myRightButtonClick() {
        //结果传送回主界面
        DefiemplActivity.instance.epname=editEpname.getText().toString().trim();
        DefiemplActivity.instance.epno = editEpno.getText().toString().trim();
        DefiemplActivity.instance.mobile = editMobile.getText().toString().trim();
        DefiemplActivity.instance.levelid = levelid;
        DefiemplActivity.instance.houseid = houseid;
        DefiemplActivity.instance.levelname = textLevelname.getText().toString();
        DefiemplActivity.instance.housename = textHousename.getText().toString();

        // noused is derived from the checked button's label: 在用 gives 0, 禁用 gives 1, and any other
        // label gives 2.
        RadioButton radioButton = (RadioButton) findViewById(rgNoused.getCheckedRadioButtonId());

        String radioText = radioButton.getText().toString();
        if(radioText.equals("在用")){
            DefiemplActivity.instance.noused = 0;
        }else if(radioText.equals("禁用")){
            DefiemplActivity.instance.noused = 1;
        }else{
            DefiemplActivity.instance.noused = 2;
        }
        // The list reloads with the new filters before this form finishes.
        DefiemplActivity.instance.myFind();
        myReturn();
    }

    //返回事件
    @Override
    protected void myReturn() {
        finish();
    }
}
