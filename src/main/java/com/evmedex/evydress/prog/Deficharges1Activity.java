/*
 * Lets the user add a new charge item, or edit, disable or delete an existing one, and keeps the
 * list screen held in DefichargesActivity.instance in step. The cgid extra picks the mode: zero
 * means add, where the right button saves at once, and a positive id means edit, where the record
 * is fetched first and the right button opens a save/delete menu. Every server call builds a JSON
 * body and wraps it with a signature in a sign/data envelope. It posts that body on a new thread
 * through AccessNetwork and handles the reply in a Handler on the UI thread. On success the list
 * screen's data and rows are changed directly; edit and delete then close this screen, while add
 * stays open for the next entry.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Chargescode;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deficharges1Activity extends BaseActivity {

    /**
     * Zero means add mode. A positive value is the id of the item being edited and is sent as cgid
     * to get, update and delete.
     */
    private Long			cgid=0L;
    private EditText		editCgname;
    private CheckBox	 	checkboxBj;
    /**
     * Looked up and made visible only when cgid is positive, so it stays null in add mode and is
     * read only on edit paths.
     */
    private CheckBox	 	checkboxNoused;
    /**
     * Built anew on each right-button click in edit mode, with the same two entries every time.
     */
    private TopRightMenu 	mTopRightMenu; 	//顶部弹出菜单
    //============= override ==================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deficharges1);
        myInit(true);
        // The edit title is set first and is overwritten just below when cgid is 0.
        textTitle.setText("修改项目");
        //----------------------------------
        cgid = getIntent().getExtras().getLong("cgid");
        // The mode decides the right button. Add mode shows a save icon that saves at once, and
        // edit mode shows a more icon that opens the save/delete menu.
        if (cgid==0) {
            textTitle.setText("增加项目");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    //============= private =====================
    private void init() {
        editCgname = (EditText)findViewById(R.id.edit_cgname);
        checkboxBj = (CheckBox)findViewById(R.id.checkbox_bj);
        // Only edit mode loads the stored record; add mode starts with an empty name and bj
        // unchecked.
        if (cgid>0) {
            checkboxNoused = (CheckBox)findViewById(R.id.checkbox_noused);
            checkboxNoused.setVisibility(View.VISIBLE);
            //--------------- 显示数据 -------------
            String URL = userInfo.getApiurl()+"chargescode/get.do";
            JSONObject obj;
            String sign,jsonStr,sendText;
            try {
                obj = new JSONObject();
                obj.put("cgid", cgid);
                // fieldlist names the columns wanted back; myLoad later reads cgname, bj and
                // noused from the reply.
                obj.put("fieldlist", "a.cgid,a.cgname,a.bj,a.noused");
            }catch(JSONException e){
                ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"");
            jsonStr = obj.toString();
            // sign is concatenated without quotes, so the body is valid JSON only if getSign
            // returns JSON text.
            sendText = "{\"sign\":"+sign+",\"data\":"+jsonStr+"}";

            // Created on the UI thread from onCreate, so handleMessage runs there and may update
            // views. Messages whose what is not 291 are ignored and leave the progress dialog
            // showing.
            Handler myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if( msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String resultData = msg.obj.toString();
                        try {
                            JSONObject jsonObj = new JSONObject(resultData);
                            int retCode = jsonObj.getInt("code");
                            setMsg(jsonObj.getString("msg"));
                            // Code 0 only shows the server's msg, a negative code sends the user
                            // to log in again, and any positive code is taken as success with the
                            // record in data.
                            if( retCode== 0) {
                                ToastUtil.makeText(Deficharges1Activity.this,getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            else if( retCode < 0) {
                                myRelogin(Deficharges1Activity.this);
                            }
                            else {
                                myLoad(jsonObj.getString("data"));
                            }
                        }
                        catch(JSONException e){
                            ToastUtil.makeText(Deficharges1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }//end of handleMessage
            };//end of myHandler

            // Not cancelable, so it stays up until a handler dismisses it.
            CustomProgressDialog.showprogress(this,"", false);
            // The request runs off the UI thread, and AccessNetwork is given myHandler to deliver
            // the reply.
            Thread addNetwork = new Thread(new AccessNetwork("POST", URL, sendText, myHandler));
            addNetwork.start();
        }
        else {
            editCgname.setText("");
        }
    }
    /**
     * Expects data to be an object whose list field holds an array, and uses only its first
     * element. An empty list throws; the exception is caught and shown as a toast, and the form
     * keeps its blank fields.
     */
    private void myLoad(String data) {
        Log.d(">>>>","myLoad begin");
        try {
            JSONObject jObj = new JSONObject(data);
            JSONArray jArray = new JSONArray(jObj.getString("list"));
            Log.d(">>>>","myLoad 111");
            JSONObject jDetail = (JSONObject)jArray.getJSONObject(0);
            Log.d(">>>>","myLoad 222 cgname="+jDetail.getString("cgname"));

            editCgname.setText(jDetail.getString("cgname"));
            Log.d(">>>>","myLoad 333");
            // Checked only when the value is exactly 1, so 0 or any other number leaves the box
            // clear; noused below follows the same rule.
            checkboxBj.setChecked( jDetail.getInt("bj")==1);
            checkboxNoused.setChecked( jDetail.getInt("noused")==1);
            Log.d(">>>>","myLoad end");
        } catch(JSONException e) {
            ToastUtil.makeText(this,"数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void myRightButtonClick() {
        // Add mode has nothing to delete, so the button saves directly without a menu.
        if (cgid==0) {
            mySave();
        }
        else {
            //---------------------------------------------------
            mTopRightMenu = new TopRightMenu(this);    //实例化对象
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // The menu is 40% of the display width, truncated, so a 1080 px wide display gives 432
            // px. It drops down under the right button.
            mTopRightMenu
                    .setWidth((int)(getWindowManager().getDefaultDisplay().getWidth()*0.4))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // The position follows the order of menuItems: 0 saves, and 1 deletes
                            // only after a yes/no confirmation.
                            switch (position) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(Deficharges1Activity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要删除当前记录?");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    // No does nothing, and the dialog simply closes.
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                    break;
                            }
                        }
                    }).showAsDropDown(buttonRight);
        }
    }
    private void mySave() {
        // Only an exactly empty name is rejected. A name made of spaces passes and is sent as
        // typed.
        if (editCgname.getText().toString().equals("")) {
            ToastUtil.makeText(this,"请输入项目名称!", Toast.LENGTH_SHORT).show();
            editCgname.requestFocus();
            return;
        }
        //---------------- 正常保存 --------------------
        String URL,sign,jsonStr,sendText;
        JSONObject obj = new JSONObject();
        URL = userInfo.getApiurl();
        try {
            // Edit mode posts to update.do with cgid and noused. Add mode posts to add.do without
            // them, and the reply carries the new cgid.
            if (cgid>0) {
                URL+="chargescode/update.do";
                obj.put("cgid", cgid);
                if (checkboxNoused.isChecked()) {
                    obj.put("noused",1);
                }
                else {
                    obj.put("noused",0);
                }
            }
            else {
                URL+="chargescode/add.do";
            }
            obj.put("cgname", editCgname.getText().toString());
            // Both flags go out as 1 or 0 taken from their checkboxes.
            if (checkboxBj.isChecked()) {
                obj.put("bj",1);
            }
            else {
                obj.put("bj",0);
            }

        }catch(JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires DefichargesActivity.instance to be set, because its progtitle goes into the
        // signature.
        sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefichargesActivity.instance.progtitle);
        jsonStr = obj.toString();
        sendText = "{\"sign\":"+sign+",\"data\":"+jsonStr+"}";

        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String resultData = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(resultData);
                        int retCode = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if( retCode== 0) {
                            ToastUtil.makeText(Deficharges1Activity.this,getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        else if( retCode < 0) {
                            myRelogin(Deficharges1Activity.this);
                        }
                        else {
                            // cgid is never taken from the reply, so it stays 0 after an add and
                            // every later save on this screen adds another item.
                            if (cgid==0) {
                                JSONObject jObj = new JSONObject(jsonObj.getString("data"));

                                // Builds the list entry locally from the form plus the server's
                                // new cgid. noused is fixed at 0 because add mode has no noused
                                // box.
                                Chargescode chargescodeDTO = new Chargescode();
                                chargescodeDTO.setCgid(jObj.getLong("cgid"));
                                chargescodeDTO.setCgname(editCgname.getText().toString());
                                if (checkboxBj.isChecked()) {
                                    chargescodeDTO.setBj(1);
                                }
                                else {
                                    chargescodeDTO.setBj(0);
                                }
                                chargescodeDTO.setNoused(0);

                                DefichargesActivity.instance.myAdd(chargescodeDTO);

                                ToastUtil.makeText(Deficharges1Activity.this,"增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                // Only the name is cleared; bj keeps its state so the next entry
                                // can reuse it.
                                editCgname.setText("");
                            }
                            else {
                                // viewIndex must point to the list row this screen was opened for.
                                // That entry is changed in place, and only its row is redrawn.
                                Integer vIndex = DefichargesActivity.instance.viewIndex;
                                DefichargesActivity.instance.datasetList.get(vIndex).setCgname(editCgname.getText().toString());
                                if (checkboxNoused.isChecked()) {
                                    DefichargesActivity.instance.datasetList.get(vIndex).setNoused(1);
                                }
                                else {
                                    DefichargesActivity.instance.datasetList.get(vIndex).setNoused(0);
                                }
                                if (checkboxBj.isChecked()) {
                                    DefichargesActivity.instance.datasetList.get(vIndex).setBj(1);
                                }
                                else {
                                    DefichargesActivity.instance.datasetList.get(vIndex).setBj(0);
                                }
                                DefichargesActivity.instance.updateSingleRow(DefichargesActivity.instance.listView,vIndex);
                                finish();
                            }
                        }
                    }
                    catch(JSONException e){
                        ToastUtil.makeText(Deficharges1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }//end of handleMessage
        };//end of myHandler

        CustomProgressDialog.showprogress(this,"", false);
        Thread addNetwork = new Thread(new AccessNetwork("POST", URL, sendText, myHandler));
        addNetwork.start();
    }

    /**
     * Runs only from the Yes button of the delete confirmation, with the cgid this screen was
     * opened with.
     */
    private void myDelete()  {
        //--------------- 开始删除 -------------
        String URL = userInfo.getApiurl()+"chargescode/delete.do";
        JSONObject obj;
        String sign,jsonStr,sendText;
        try {
            obj = new JSONObject();
            obj.put("cgid", cgid);
        }catch(JSONException e){
            ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefichargesActivity.instance.progtitle);
        jsonStr = obj.toString();
        sendText = "{\"sign\":"+sign+",\"data\":"+jsonStr+"}";

        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String resultData = msg.obj.toString();
                    try {
                        JSONObject jsonObj = new JSONObject(resultData);
                        int retCode = jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if( retCode== 0) {
                            ToastUtil.makeText(Deficharges1Activity.this,getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        else if( retCode < 0) {
                            myRelogin();
                        }
                        else {
                            // Removes the row at viewIndex from the list screen, passing cgid
                            // along, then closes this screen.
                            DefichargesActivity.instance.myDelete(DefichargesActivity.instance.viewIndex,cgid);
                            finish();
                        }
                    }
                    catch(JSONException e){
                        ToastUtil.makeText(Deficharges1Activity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }//end of handleMessage
        };//end of myHandler

        CustomProgressDialog.showprogress(this,"", false);
        Thread addNetwork = new Thread(new AccessNetwork("POST", URL, sendText, myHandler));
        addNetwork.start();
    }

}
