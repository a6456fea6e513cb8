/*
 * Collects the criteria for loading current stock into an open stock-count note, sends them to the
 * server, then refreshes both the note and its row in the list screen. Lookup screens started from
 * initView fill the name labels and the id fields through onActivityResult. The season comes from
 * a single-choice dialog or from typing. The right title button builds and posts the request. The
 * reply is handled on the UI thread by a Handler. On success it stores the new totals in
 * Kcpdgl_noteActivity.instance, patches row viewIndex of KcpdglActivity.instance, reloads the
 * note's lines and closes this screen.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Kcpdgl_loadkcActivity extends BaseActivity {
    /**
     * Ids picked from lookups. 0 means nothing chosen, and myRightButtonClick leaves a criterion
     * out of the request while its id is 0.
     */
    private Long wareid = 0L,brandid = 0L,provid = 0L,typeid = 0L;
    private CheckBox checkboxFszrbj,checkboxClearbj;
    private TextView textWareno,textBrandname,textProvname,textTypename;
    private EditText editProdyear,editSeasonname;
	/**
	 * indexSeasonname is the last confirmed position in Constant.arraySeasonname and starts at 0.
	 * itemindex holds the pending position while the dialog is open, so cancelling leaves the
	 * confirmed one unchanged.
	 */
	private int itemindex,indexSeasonname;
    private LSettingItem itemSeasonname,itemBrandname,itemProvname,itemTypename,itemWareno;

	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcpdgl_loadkc);
  		    	/*
  		     * 初始化标题栏
  		     */
  		myInit(true);
    	textTitle.setText("载入库存");
        buttonRight.setBackgroundResource(R.drawable.go_find_32dp);
        initView();
	}

    private void initView(){

        checkboxFszrbj = (CheckBox) findViewById(R.id.checkbox_fszrbj);
        checkboxClearbj = (CheckBox) findViewById(R.id.checkbox_clearbj);

        textWareno = (TextView) findViewById(R.id.text_wareno);
        textBrandname = (TextView) findViewById(R.id.text_brandname);
        textProvname = (TextView) findViewById(R.id.text_provname);
        textTypename = (TextView) findViewById(R.id.text_typename);

        editProdyear = (EditText) findViewById(R.id.edit_prodyear);
        editSeasonname = (EditText) findViewById(R.id.edit_seasonname);
        editSeasonname = (EditText) findViewById(R.id.edit_seasonname);

        //列表选择条
        itemSeasonname =  (LSettingItem) findViewById(R.id.item_seasonname);
        itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                mySelectSeasonname();
            }
        });

        itemProvname =  (LSettingItem) findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_loadkcActivity.this, ProvHelpActivity.class);
                startActivityForResult(bi, 106);
            }
        });

        itemBrandname =  (LSettingItem) findViewById(R.id.item_brandname);
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_loadkcActivity.this, BrandHelpActivity.class);
                startActivityForResult(bi, 103);
            }
        });

        itemTypename =  (LSettingItem) findViewById(R.id.item_typename);
        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_loadkcActivity.this, WaretypeHelpActivity.class);
                bi.putExtra("opfs",0);
                startActivityForResult(bi, 116);
            }
        });
        itemWareno =  (LSettingItem) findViewById(R.id.item_wareno);
        itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean check) {
                Intent bi = new Intent();
                bi.setClass(Kcpdgl_loadkcActivity.this, WareHelpActivity.class);
                // Clears the shared static sFindbox so a value left by an earlier use does not
                // carry into this lookup.
                WareHelpActivity.sFindbox = "";
                startActivityForResult(bi, 110);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //空返回或异常返回，将导致闪退的问题
        if (resultCode <= 0) {
            return;
        }
        switch (requestCode) {
            case 103://品牌档案
                textBrandname.setText(data.getStringExtra("brandname"));
                // getLongExtra falls back to 0 when the extra is absent, which switches the brand
                // criterion off again in the request.
                brandid = data.getLongExtra("brandid", 0);
                break;
            case 106://供货商档案
                textProvname.setText(data.getStringExtra("provname"));
                provid = data.getLongExtra("provid", 0);
                break;
            case 110://商品档案
                // The label shows the ware name, while wareid carries the actual criterion.
                textWareno.setText(data.getStringExtra("warename"));
                wareid = data.getLongExtra("wareid", 0);
                break;
            case 116://选择商品分类类别
                textTypename.setText(data.getStringExtra("fullname"));
                typeid  = data.getLongExtra("typeid", 0);
                break;
        }
    }

	@Override
    protected void myReturn() {
		this.finish();
	}

	@Override
    protected void myRightButtonClick() {
        //准备参数
        JSONObject jsonParam = new JSONObject();
        try {
            //业务序号
            jsonParam.put("noteno",Kcpdgl_noteActivity.instance.noteno);
            //查询
            if (wareid > 0)     jsonParam.put("wareid", wareid);
            if (typeid > 0)     jsonParam.put("typeid", typeid);
            if (brandid > 0)    jsonParam.put("brandid", brandid);
            if (provid > 0)     jsonParam.put("provid", provid);
            jsonParam.put("prodyear", editProdyear.getText().toString());
            jsonParam.put("seasonname", editSeasonname.getText().toString());
            jsonParam.put("clearbj", ToolUtil.iif(checkboxClearbj.isChecked(),"1","0"));
            jsonParam.put("fszrbj", ToolUtil.iif(checkboxFszrbj.isChecked(),"1","0"));
        } catch (JSONException e) {
            ToastUtil.makeText(Kcpdgl_loadkcActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //合成服务器接口需要的json参数，数据包括：sign和data
        String data = "{\"sign\":"
                + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),KcpdglActivity.instance.progtitle)
                + ",\"data\":"
                + jsonParam + "}";
        //通过接口载入库存
        String url = userInfo.getApiurl() + "warecheckm/loadkc.do";
        // Created here on the UI thread with the no-argument constructor, so it is bound to that
        // thread's looper. handleMessage therefore runs where widgets and the other activities'
        // lists can be updated.
        @SuppressLint("HandlerLeak")
        Handler myHandler = new Handler() {
            // 重写消息处理函数
            @Override
            public void handleMessage(Message msg) {
                // Only message code 291 is acted on; any other code is ignored.
                switch (msg.what) {
                    case 291://业务获取成功
                        try {
                            String result = msg.obj.toString();
                            JSONObject jsonResult = new JSONObject(result);
                            //判断返回结果
                            int code = jsonResult.getInt("code");
                            // Code 0 is an error shown to the user while this screen stays open. A
                            // code below 0 forces a new login. Any positive code is success.
                            if (code == 0) {//提示错误信息，停留在本页
                                ToastUtil.makeText(Kcpdgl_loadkcActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {//提示错误信息，退出重新登录
                                setMsg(jsonResult.getString("msg"));
                                myRelogin(Kcpdgl_loadkcActivity.this);
                            } else { //提交成功
                                //提取data部分的数据
                                JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
                                CustomProgressDialog.dismissprogress();

                                // The note's totals are replaced by the values in the reply,
                                // parsed from strings: three as float and totalcurr as double.
                                Kcpdgl_noteActivity.instance.totalamt = Float.parseFloat(jsonData.getString("totalamt"));	//单据金额
                                Kcpdgl_noteActivity.instance.totalcheckamt = Float.parseFloat(jsonData.getString("totalcheckamt"));	//盘点数量
                                Kcpdgl_noteActivity.instance.totalbookamt = Float.parseFloat(jsonData.getString("totalbookamt"));	//账面数量
                                Kcpdgl_noteActivity.instance.totalcurr = Double.parseDouble(jsonData.getString("totalcurr"));	    //盘点金额
                                //更新父窗口的单据金额
                                Integer i = KcpdglActivity.instance.viewIndex;
                                KcpdglActivity.instance.datasetList.get(i).setTotalcurr(Kcpdgl_noteActivity.instance.totalcurr);
                                KcpdglActivity.instance.datasetList.get(i).setTotalamt(Kcpdgl_noteActivity.instance.totalamt);
                                KcpdglActivity.instance.updateSingleRow(KcpdglActivity.instance.listView, i);
                                //更新明细表的数据
                                Kcpdgl_noteActivity.instance.myFind();
                                myReturn();
                            }
                        } catch (JSONException e) {
                            // A malformed reply dismisses the progress dialog and shows a network
                            // error. This screen stays open so the request can be sent again.
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Kcpdgl_loadkcActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        //开启对话框
        CustomProgressDialog.showprogress(this,"",false);
        //新建线程完成HTTP请求
        new Thread(new AccessNetwork("POST", url, data, myHandler)).start();
	}

    /*
     * 单选按钮对话框
     */
    private void mySelectSeasonname() {
        //将当前行行号设置为缺省“选定行”
        itemindex = indexSeasonname;
        // which is the tapped row's index, so tapping the third season sets itemindex to 2.
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() { // 单选框按钮被点击触发的事件
            public void onClick(DialogInterface dialog, int which) {
                itemindex = which; // 保存用户所选择的单选框的索引
            }
        };

        // The list preselects itemindex, just reset to indexSeasonname, so it opens at the last
        // confirmed season, or at the first entry before any confirmation.
        AlertDialog aldlg = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择季节")
                // 创建带有单选按钮对话框
                .setSingleChoiceItems(Constant.arraySeasonname, itemindex, listener2)
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定",new DialogInterface.OnClickListener() { // 确定按钮被点击后，显示选定的季节
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This is the only place indexSeasonname changes. For example: confirm
                        // index 1, reopen, tap index 3, then cancel. indexSeasonname stays 1, and
                        // the next dialog preselects it again.
                        indexSeasonname = itemindex;
                        // Typing into editSeasonname does not move indexSeasonname, so the dialog
                        // can preselect an entry that differs from the text in the box.
                        editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
                    }
                }).create();
        aldlg.show();
    }
}
