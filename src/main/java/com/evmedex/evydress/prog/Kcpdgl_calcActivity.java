/*
 * Lets the user pick how book quantities are computed for the open check note, and sends that
 * choice to warecheckm/calc.do. The right title button maps the checked radio button's label to
 * calcfs 0, 1 or 2 and posts it with the note number. The Handler then copies the returned totals
 * into Kcpdgl_noteActivity.instance, updates the matching row in KcpdglActivity's list, reloads
 * the note details and closes. A code of 0 shows the server message, and a negative code starts a
 * new login.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Kcpdgl_calcActivity extends BaseActivity {
    private RadioGroup radiogroup;
    private RadioButton radioCalcfs0;
    private RadioButton radioCalcfs1;
    private RadioButton radioCalcfs2;

    /**
     * Starts at 0 on every creation, so the first option is always preselected when the screen
     * opens.
     */
    private int iCalcfs=0; //计算方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcpdgl_calc);
        myInit(true);
        textTitle.setText("计算账面数");
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
    }

    @Override
    protected void myReturn() {
        finish();
    }




    private void initView() {
        ScrollView scView = (ScrollView)findViewById(R.id.sc_view);
        scView.setVerticalScrollBarEnabled(false); //禁止垂直滚动显示
        scView.setHorizontalScrollBarEnabled(false);//禁止水平滚动显示

        radiogroup=findViewById(R.id.radiogrp_calcfs);
        radioCalcfs0=findViewById(R.id.radio_calcfs0); //实盘数不变
        radioCalcfs1=findViewById(R.id.radio_calcfs1); //实盘数=账面数
        radioCalcfs2=findViewById(R.id.radio_calcfs2);

        //当前计算方式赋值
        switch (iCalcfs){
            // Exactly one button is checked in each case, matching iCalcfs.
            case 0:
                radioCalcfs0.setChecked(true);
                radioCalcfs1.setChecked(false);
                radioCalcfs2.setChecked(false);
                break;
            case 1:
                radioCalcfs0.setChecked(false);
                radioCalcfs1.setChecked(true);
                radioCalcfs2.setChecked(false);
                break;
            case 2:
                radioCalcfs0.setChecked(false);
                radioCalcfs1.setChecked(false);
                radioCalcfs2.setChecked(true);
                break;
        }

    }

    //右上角按钮事件：按选中的计算方式计算账面数
    @Override
    protected void myRightButtonClick() {
        //以下写右上角按钮的处理逻辑
        RadioButton radioButton = (RadioButton) findViewById(radiogroup.getCheckedRadioButtonId());
        // The mode is chosen from the label text, so the labels must match these strings exactly.
        // Any other text, such as the third option's, gives 2.
        String strSelect=radioButton.getText().toString();

        if (strSelect.equals("实盘数不变")) {
            iCalcfs=0;
        } else if (strSelect.equals("实盘数=账面数")) {
            iCalcfs=1;
        } else {
            iCalcfs=2;
        }

        //发起计算事件
        String url = "";
        url = userInfo.getApiurl()+"warecheckm/calc.do";

        //拼接json
        JSONObject jsondata = new JSONObject();

        try {
            jsondata.put("noteno", Kcpdgl_noteActivity.instance.noteno);
            jsondata.put("calcfs",iCalcfs);

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), KcpdglActivity.instance.progtitle);
        String json = "{\"sign\":" + sign + ",\"data\":" + jsondata + "}";

        final Handler mhHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch(msg.what){

                    case 291:
                        // The dialog is closed as soon as any reply arrives, whatever its code.
                        CustomProgressDialog.dismissprogress();
                        String sReturnInfo = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(sReturnInfo);
                            int code =jsonObject.getInt("code");

                            // The server message is stored before branching so that the failure
                            // toast can read it back through getMsg.
                            setMsg(jsonObject.getString("msg"));

                            if (code==0) {
                                //计算操作失败
                                ToastUtil.makeText(Kcpdgl_calcActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            else if (code<0) {
                                myRelogin(Kcpdgl_calcActivity.this);
                            }
                            else {
                                //计算操作成功
                                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));

                                CustomProgressDialog.dismissprogress();

                                //对主表单头赋值
                                Kcpdgl_noteActivity.instance.totalamt= Float.parseFloat(jsonData.getString("totalamt"));
                                Kcpdgl_noteActivity.instance.totalcheckamt= Float.parseFloat(jsonData.getString("totalcheckamt"));
                                Kcpdgl_noteActivity.instance.totalbookamt=Float.parseFloat(jsonData.getString("totalbookamt"));
                                Kcpdgl_noteActivity.instance.totalcurr=Double.parseDouble(jsonData.getString("totalcurr"));

                                // viewIndex identifies the list row that opened this note; only
                                // that row's data and view are refreshed, not the whole list.
                                Integer position=KcpdglActivity.instance.viewIndex;
                                KcpdglActivity.instance.datasetList.get(position).setTotalcurr(Kcpdgl_noteActivity.instance.totalcurr);
                                KcpdglActivity.instance.datasetList.get(position).setTotalamt(Kcpdgl_noteActivity.instance.totalamt);
                                KcpdglActivity.instance.updateSingleRow(KcpdglActivity.instance.listView,position);

                                // The details are reloaded before closing, so the note screen
                                // shows the recalculated quantities when it becomes visible.
                                Kcpdgl_noteActivity.instance.myFind(); //重新载入盘点商品明细

                                myReturn(); //返回
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Kcpdgl_calcActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        Thread thSubmit = new Thread(new AccessNetwork("POST", url, json, mhHandler));

        String loaddingmsg = "";
        CustomProgressDialog.showprogress(this, loaddingmsg, false);
        thSubmit.start();
    }

}
