/*
 * Filter screen for the role list: it opens with the list screen's current name filter and group
 * choice and lets the user change them. The right button writes both back to
 * DefiuserroleActivity.instance, runs its myFind and closes. Leaving through return discards the
 * edits.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

public class Defiuserrole2Activity extends BaseActivity {
    private EditText editLevelname;
    private TextView textGlevelname;
    /**
     * Index into Constant.arrayGlevelnameFind, copied to and from the list screen's glevelid as
     * is, with no plus-one offset, unlike the edit screen.
     */
    private int indexGlevelid;
    private LSettingItem itemGlevelname;
    private int itemindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter values live on the list screen's static instance, so the screen closes if it
        // is gone.
        if (DefiuserroleActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiuserrole2);
        myInit(true);

        textTitle.setText(getResources().getString(R.string.filter_title));
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        init();
    }

    private void init() {
        editLevelname = (EditText) findViewById(R.id.edit_levelname);
        editLevelname.setText(DefiuserroleActivity.instance.levelname);
        textGlevelname = (TextView) findViewById(R.id.text_glevelname);
        indexGlevelid = DefiuserroleActivity.instance.glevelid;
        textGlevelname.setText(Constant.arrayGlevelnameFind[indexGlevelid]);
        itemGlevelname = (LSettingItem) findViewById(R.id.item_glevelname);
        itemGlevelname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean z) {
                mySelectGlevelname();
            }
        });
    }

    @Override
    protected void myRightButtonClick() {
        // The name is trimmed before it is stored, so a name of only spaces becomes an empty
        // string.
        DefiuserroleActivity.instance.levelname = editLevelname.getText().toString().trim();
        DefiuserroleActivity.instance.glevelid = indexGlevelid;
        // myFind runs before this screen finishes, so the list screen searches with the values
        // just written.
        DefiuserroleActivity.instance.myFind();
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void mySelectGlevelname() {
        // The dialog starts on the current choice and only OK copies itemindex back, so cancelling
        // keeps the previous group.
        itemindex = indexGlevelid;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择角色分组")
                .setSingleChoiceItems(Constant.arrayGlevelnameFind, itemindex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        itemindex = i;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        indexGlevelid = itemindex;
                        textGlevelname.setText(Constant.arrayGlevelnameFind[indexGlevelid]);
                    }
                })
                .create();
        dialog.show();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (ToolUtil.getScreenHeight(this) * 0.8);                //高度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);                              //设置生效
    }
}
