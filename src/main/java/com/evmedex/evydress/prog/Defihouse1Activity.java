/*
 * Lets the user add a new shop record, or edit, disable or delete an existing one, working against
 * the list screen held in DefihouseActivity.instance. A houseid of 0 from the launching intent
 * selects add mode. Any positive id selects edit mode, which first fetches the record from
 * warehouse/get.do and fills the form through myLoad. Loading, saving and deleting all build a
 * signed JSON body and post it on a background thread through AccessNetwork. A Handler on the main
 * thread reads the reply, and after a save or delete it patches the list screen's data so the
 * change shows without a reload. Each request shows a progress dialog, which its handler
 * dismisses.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warehouse;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Defihouse1Activity extends BaseActivity {
    private TopRightMenu mTopRightMenu;
    /**
     * Scratch selection shared by both price-type dialogs. It holds the highlighted choice until
     * 确定 commits it, so cancelling leaves the real index unchanged.
     */
    private int itemindex;

    private EditText editHousename;
    private EditText editRent;
    private EditText editAream2;
    private EditText editRemark;
    private EditText editTel;
    private EditText editAddress;
    private TextView textPricetype;
    /**
     * Position in Constant.arrayPricetype for the pricetype field. It is sent as a number and also
     * picks the label shown in textPricetype.
     */
    private  int indexPricetype;
    private LSettingItem itemPricetype;
    private TextView textPricetype1;
    private  int indexPricetype1;
    private LSettingItem itemPricetype1;
    private Button buttoncall;
    /**
     * Only looked up in edit mode and stays null in add mode, so every use of it sits behind a
     * houseid check.
     */
    private CheckBox  checkboxNoused;
    /**
     * 0 means add mode and a positive value is the id of the record being edited. It never changes
     * after onCreate, so after a successful add the screen stays in add mode.
     */
    private Long houseid=0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen reads and updates the list screen's static instance throughout, so without it
        // there is nothing to work against and the screen closes at once.
        if (DefihouseActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defihouse1);
        myInit(true);
        textTitle.setText("修改店铺");
        // getLong returns 0 when the key is absent, which falls into add mode. getExtras itself
        // must not be null, so callers have to pass extras.
        houseid=this.getIntent().getExtras().getLong("houseid");
        //分析类型
        if(houseid==0){ //增加
            textTitle.setText("增加店铺");
            // The icon matches myRightButtonClick: add mode saves directly, while edit mode opens
            // a menu.
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        }
        else  //修改
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        init();

    }
    @Override
    protected void myReturn() {
        Defihouse1Activity.this.finish();
    }

    private void init(){
        ScrollView sc_view=(ScrollView) findViewById(R.id.sc_view);
        sc_view.setVerticalScrollBarEnabled(false);
        sc_view.setHorizontalScrollBarEnabled(false);
        editHousename=(EditText)findViewById(R.id.edit_housename);
        editTel=(EditText)findViewById(R.id.edit_tel);
        editAddress=(EditText)findViewById(R.id.edit_address);
        editRemark=(EditText)findViewById(R.id.edit_remark);
        editRent=(EditText)findViewById(R.id.edit_rent);
        editAream2=(EditText)findViewById(R.id.edit_aream2);
        textPricetype=(TextView)findViewById(R.id.text_pricetype);
        itemPricetype = (LSettingItem) findViewById(R.id.item_pricetype);
        // Tapping the row opens the choice dialog; the checked state the item passes in is not
        // used.
        itemPricetype.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectPricetype();
            }
        });
        textPricetype1=(TextView)findViewById(R.id.text_pricetype1);
        itemPricetype1 = (LSettingItem) findViewById(R.id.item_pricetype1);
        itemPricetype1.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectPricetype1();
            }
        });

        buttoncall = (Button) findViewById(R.id.button_call);
        buttoncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = editTel.getText().toString();
                // An empty number does nothing. ACTION_DIAL only opens the dialer with the number
                // filled in and does not place the call.
                if (!tel.equals("")) { //拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            }
        });
        //修改
        if(houseid>0) { //修改
            // The disable option is shown only when editing an existing record.
            LinearLayout ll_noused=(LinearLayout) findViewById(R.id.ll_noused);
            ll_noused.setVisibility(View.VISIBLE);
            checkboxNoused=(CheckBox) findViewById(R.id.checkbox_noused);

            String apiurl = userInfo.getApiurl() + "warehouse/get.do";
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("houseid", houseid);
                jsonobj.put("fieldlist", "*");
            } catch (JSONException e) {
                ToastUtil.makeText(Defihouse1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The sign value is spliced in unquoted, so it must already be valid JSON text. data
            // is the serialized JSONObject.
            String postData = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefihouseActivity.instance.progtitle)
                    + ",\"data\":" + jsonobj + "}";
            // Created on the main thread, so the reply that AccessNetwork posts is handled on the
            // UI thread, where views can be touched.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what is 291 are handled. Any other message is ignored
                    // and leaves the progress dialog showing.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String httpRet = msg.obj.toString();
                        try {
                            JSONObject jsonobj = new JSONObject(httpRet);
                            int code = jsonobj.getInt("code");
                            setMsg(jsonobj.getString("msg"));
                            // Reply codes: 0 shows the server's msg as a toast and leaves the form
                            // empty, a negative code asks for re-login, and a positive code
                            // carries the record in data.
                            if (code == 0) {
                                ToastUtil.makeText(Defihouse1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                myRelogin(Defihouse1Activity.this);
                            } else {
                                String data=jsonobj.getString("data");
                                myLoad(data);
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defihouse1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Shown before the thread starts, so the dialog is already up when the handler
            // dismisses it.
            CustomProgressDialog.showprogress(this, "", false);
            new Thread(new AccessNetwork("POST", apiurl, postData, handler)).start();
        }
        else
            //初始化
        {
            editHousename.setText("");
            // Add mode starts both price types at the first entry of Constant.arrayPricetype.
            indexPricetype=0;
            indexPricetype1 =0;
            textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
            textPricetype1.setText(Constant.arrayPricetype[indexPricetype1]);
        }
    }

    /**
     * Expects data to hold a list entry with one record. getString also returns an object's text,
     * so list may be either a nested object or a JSON string. Every key is required: a missing one
     * throws, shows the error toast, and leaves the later fields unfilled.
     */
    private void myLoad(String data){
        try{
            JSONObject jsonobj = new JSONObject(data);
            JSONObject list=new JSONObject(jsonobj.getString("list"));

            editHousename.setText(list.getString("housename"));
            editAddress.setText(list.getString("address"));
            editTel.setText(list.getString("tel"));
            editRemark.setText(list.getString("remark"));
            editRent.setText(list.getString("rent"));
            editAream2.setText(list.getString("aream2"));
            // The stored price types are used directly as array indexes; for example, a pricetype
            // of 1 shows Constant.arrayPricetype[1].
            indexPricetype=list.getInt("pricetype");
            textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
            indexPricetype1 =list.getInt("pricetype1");
            textPricetype1.setText(Constant.arrayPricetype[indexPricetype1]);

            // noused 1 marks a disabled record; any other value leaves the box unchecked.
            checkboxNoused.setChecked(list.getInt("noused")==1);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a single-choice dialog preselected at the current index. Taps only move itemindex, and
     * the index and label change only on 确定. For example, with indexPricetype 2, tapping 0 and
     * then 取消 keeps 2.
     */
    private void mySelectPricetype(){
        itemindex=indexPricetype;
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.dialog_information);   // 图标
        ad.setTitle("请选择零售价方式");
        ad.setSingleChoiceItems(Constant.arrayPricetype, itemindex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               itemindex=which;
            }
        });
        // 确定取消按钮
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                indexPricetype=itemindex;
                textPricetype.setText(Constant.arrayPricetype[indexPricetype]);
            }
        });
        AlertDialog dlg = ad.create();
        dlg.show();
    }
    /**
     * Same flow as mySelectPricetype, but for indexPricetype1, and it reuses the shared itemindex
     * scratch value.
     */
    private void mySelectPricetype1(){
        itemindex= indexPricetype1;
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.dialog_information);   // 图标
        ad.setTitle("请选择调拨价方式");
        ad.setSingleChoiceItems(Constant.arrayPricetype, itemindex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemindex=which;
            }
        });
        // 确定取消按钮
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                indexPricetype1=itemindex;
                textPricetype1.setText(Constant.arrayPricetype[ indexPricetype1]);
            }
        });
        AlertDialog dlg = ad.create();
        dlg.show();
    }

    @Override
    protected void myRightButtonClick() {
        // Add mode saves straight away; edit mode opens a drop-down menu with save and delete.
        if(houseid==0){
            mySave();
        }
        else{
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            // The menu is 40% of the screen width; for example, 1080 px gives 432 px after the
            // cast truncates.
            int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu.setWidth((int)( (double)screenwidth *0.4))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Positions follow the order in which menuItems were added: 0 is save
                            // and 1 is delete.
                            switch (position) {
                                case 0: // 保存
                                    mySave();
                                    break;
                                case 1:  //删除
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Defihouse1Activity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要删除当前记录?");
                                    // Deleting happens only after the user confirms; 否 just closes
                                    // the dialog.
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                    break;
                            }
                        }
                    })
                    .showAsDropDown(buttonRight);
        }
    }
    private void mySave() {
        // Only the name is required, and the check is for an exact empty string, so a name made of
        // spaces passes. The other fields may be sent empty.
        if (editHousename.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入店铺名称!", Toast.LENGTH_SHORT).show();
            editHousename.requestFocus();
            return;
        }
        JSONObject jsonobj = new JSONObject();
        String apiurl = userInfo.getApiurl();
        // Here postData holds the endpoint URL and postData1 the request body, unlike init, where
        // postData is the body.
        String postData;
        try {
            // Edit mode sends houseid and the noused flag to update.do. Add mode sends neither,
            // and goes to add.do.
            if (houseid >0) {
                jsonobj.put("houseid", houseid);
                postData = apiurl + "warehouse/update.do";
                if(checkboxNoused.isChecked())
                    jsonobj.put("noused",1);
                else
                    jsonobj.put("noused",0);
            }
            else  //插入
                postData = apiurl + "warehouse/add.do";
            jsonobj.put("housename", editHousename.getText().toString());
            jsonobj.put("tel", editTel.getText().toString());
            jsonobj.put("address", editAddress.getText().toString());
            jsonobj.put("remark", editRemark.getText().toString());
            jsonobj.put("rent", editRent.getText().toString());
            jsonobj.put("aream2", editAream2.getText().toString());
            // Price types are sent as indexes into Constant.arrayPricetype, not as label text.
            // rent and aream2 are sent as the raw text the user typed.
            jsonobj.put("pricetype", indexPricetype);
            jsonobj.put("pricetype1", indexPricetype1);
        } catch (JSONException e) {
            ToastUtil.makeText(Defihouse1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postData1 = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefihouseActivity.instance.progtitle)
                + ",\"data\":" + jsonobj + "}";
        Log.d(">>>>","mySave 2222 "+jsonobj);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String httpRet = msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(httpRet);
                        int code = jsonobj.getInt("code");
                        setMsg(jsonobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Defihouse1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Defihouse1Activity.this);
                        } else {
                            // houseid is still 0 in add mode, so this branch runs for every
                            // successful add.
                            if (houseid == 0) {
                                // Only houseid is taken from the reply. Name, phone and address
                                // are read from the form as it stands when the reply arrives.
                                JSONObject data=new JSONObject(jsonobj.getString("data"));
                                //插入数据集合
                                Warehouse warehouse=new Warehouse();
                                warehouse.setHouseid(data.getLong("houseid"));
                                warehouse.setHousename(editHousename.getText().toString());
                                warehouse.setTel(editTel.getText().toString());
                                warehouse.setAddress(editAddress.getText().toString());
                                warehouse.setNoused(0);
                                // The new record goes into the list screen's data as in use. The
                                // activity then stays open and clears name, address and phone for
                                // the next entry, while rent, area, remark and the price types
                                // keep their values.
                                DefihouseActivity.instance.myAdd(warehouse);

                                //刷新提示
                                ToastUtil.makeText(Defihouse1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editHousename.setText("");
                                editAddress.setText("");
                                editTel.setText("");
                            } else {
                                // viewIndex is the list row that was opened for editing. Only
                                // name, phone, address and noused are copied into it locally.
                                // updateSingleRow then redraws that row, and the screen closes.
                                Integer index = DefihouseActivity.instance.viewIndex;
                                DefihouseActivity.instance.datasetList.get(index).setHousename(editHousename.getText().toString());
                                DefihouseActivity.instance.datasetList.get(index).setTel(editTel.getText().toString());
                                DefihouseActivity.instance.datasetList.get(index).setAddress(editAddress.getText().toString());
                                if (checkboxNoused.isChecked())
                                    DefihouseActivity.instance.datasetList.get(index).setNoused(1);
                                else
                                    DefihouseActivity.instance.datasetList.get(index).setNoused(0);
                                //刷新当前列表
                                DefihouseActivity.instance.updateSingleRow(DefihouseActivity.instance.listView, index);
                                Defihouse1Activity.this.finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defihouse1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", postData, postData1, handler)).start();
    }
    /**
     * Posts only houseid to delete.do. On a positive reply it removes the row at viewIndex from
     * the list screen, keyed also by houseid, and closes. A zero or negative code keeps the screen
     * open, as with saving.
     */
    private void myDelete() {
        JSONObject jsonobj = new JSONObject();
        String postData = userInfo.getApiurl() + "warehouse/delete.do";
        try {
            jsonobj.put("houseid", houseid);
        } catch (JSONException e) {
            ToastUtil.makeText(Defihouse1Activity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postData1 = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefihouseActivity.instance.progtitle)
                + ",\"data\":" + jsonobj + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String httpRet = msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(httpRet);
                        int code = jsonobj.getInt("code");
                        setMsg(jsonobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Defihouse1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin();
                        } else {
                            DefihouseActivity.instance.myDelete(DefihouseActivity.instance.viewIndex,houseid);
                            Defihouse1Activity.this.finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defihouse1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", postData, postData1, handler)).start();
    }
}
