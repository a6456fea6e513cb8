/*
 * Form for adding or editing one customer type, which writes the outcome straight into the list
 * held by CusttypeHelpActivity.instance, so that list screen must exist while this one runs. The
 * ctypeid extra picks the mode: 0 means add, where the right button saves at once; a positive id
 * loads the record from custtype/get.do, shows the noused checkbox, and makes the right button
 * open a Save/Delete menu. Each server call builds a signed body, posts it on a worker thread
 * through AccessNetwork, and handles the reply in a main-thread Handler by code: 0 shows the
 * server message, negative starts relogin, positive applies the change. After an add the form
 * clears for the next entry, and after an update or delete the screen closes.
 */
package com.evmedex.evydress.help;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Custtype;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：客户类型helpaddedit
 */
public class Custtype1HelpActivity extends BaseActivity {
    private EditText editCtypename;
    /**
     * Looked up only in edit mode (ctypeid > 0), and read only on the paths that run in that mode.
     */
    private CheckBox checkboxNoused;
    private TopRightMenu mTopRightMenu;
    /**
     * 0 means add mode; a positive value is the id of the type being edited.
     */
    private Long ctypeid = 0L;
    /**
     * Parent type id, sent with an add request and stored on the new Custtype.
     */
    private Long pctypeid;
    /**
     * Parent name used as the prefix of fullname with "_" between; an empty string means no
     * prefix.
     */
    private String pctypename = "";
    /**
     * When 1, a successful add only marks the row at viewIndex in the list screen as not a last
     * node instead of inserting a new row. It is read only in add mode and only if the extra is
     * present.
     */
    private Integer addbj =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custtype1help);
        myInit(true);
        textTitle.setText("修改类别");

        // Bundle.getLong returns 0 for a missing key, so an intent without ctypeid opens the form
        // in add mode.
        Bundle extras = getIntent().getExtras();
        ctypeid = extras.getLong("ctypeid");
        if (ctypeid == 0) {
            textTitle.setText("增加类别");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            if (extras.containsKey("addbj")) {
                addbj = extras.getInt("addbj");
            }
        }else{
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }

        pctypeid = extras.getLong("pctypeid");
        pctypename = extras.getString("pctypename");

        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void init() {
        editCtypename = (EditText) findViewById(R.id.edit_ctypename);
        if (ctypeid > 0) {
            LinearLayout ll_noused = (LinearLayout) findViewById(R.id.ll_noused);
            ll_noused.setVisibility(View.VISIBLE);
            checkboxNoused = (CheckBox) findViewById(R.id.checkbox_noused);
            // Loads the current name and noused flag of the edited type to fill the form.
            String iurl = userInfo.getApiurl() + "custtype/get.do";
            JSONObject params = new JSONObject();
            try {
                params.put("ctypeid", ctypeid);
                params.put("fieldlist", "a.ctypeid,a.ctypename,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),"");
            String parm = "{\"sign\":" + sign + ",\"data\":" + params + "}";

            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The progress dialog is closed before parsing, so every reply with this what
                    // value closes it whatever the outcome.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String resultStr = msg.obj.toString();
                        try {
                            JSONObject jsonobj = new JSONObject(resultStr);
                            int code = jsonobj.getInt("code");
                            // msg is read before code is checked; a reply without msg throws
                            // JSONException and shows the network error toast even when the code
                            // is positive.
                            setMsg(jsonobj.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Custtype1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                myRelogin(Custtype1HelpActivity.this);
                            } else {
                                myLoad(jsonobj.getString("data"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Custtype1HelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(this, "", false);
            Thread accessthread = new Thread(new AccessNetwork("POST", iurl, parm, handler));
            accessthread.start();
        } else {
            editCtypename.setText("");
        }
    }

    /**
     * In the get reply, data.list holds one object rather than an array; noused 1 checks the box
     * and any other value clears it.
     */
    private void myLoad(String json) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            JSONObject mobj = new JSONObject(jsonobj.getString("list"));
            editCtypename.setText(mobj.getString("ctypename"));
            checkboxNoused.setChecked(mobj.getInt("noused") == 1);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Add mode has nothing to delete, so the button saves directly without a menu.
        if (ctypeid == 0) {
            mySave();
        } else {
            mTopRightMenu = new TopRightMenu(Custtype1HelpActivity.this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            // Menu width is 40% of the display width, for example 432 pixels on a 1080-pixel
            // display.
            int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.40);

            mTopRightMenu.setWidth(width)
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Position 0 saves; position 1 asks for confirmation, and only the Yes
                            // button calls myDelete, while No just closes the dialog.
                            switch (position) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Custtype1HelpActivity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要删除当前记录?");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            myDelete();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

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
        // An empty name stops the save before any request; a name made only of spaces passes.
        if (editCtypename.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入类别名称!", Toast.LENGTH_SHORT).show();
            editCtypename.requestFocus();
            return;
        }
        String iurl = userInfo.getApiurl();
        JSONObject params = new JSONObject();
        try {
            // An update sends ctypeid with noused taken from the checkbox, an add sends pctypeid
            // instead, and both send the typed ctypename.
            if (ctypeid > 0) {
                iurl += "custtype/update.do";
                params.put("ctypeid", ctypeid);
                if (checkboxNoused.isChecked()) {
                    params.put("noused", 1);
                } else {
                    params.put("noused", 0);
                }

            } else {
                iurl += "custtype/add.do";
                params.put("pctypeid", pctypeid);
            }
            params.put("ctypename", editCtypename.getText().toString());

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "客户类型");

        String parm = "{\"sign\":" + sign + ",\"data\":" + params + "}";

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String resultStr = msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(resultStr);
                        int code = jsonobj.getInt("code");
                        setMsg(jsonobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Custtype1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin(Custtype1HelpActivity.this);
                        } else {
                            // Success in add mode: the list screen is updated in one of two ways,
                            // chosen by addbj.
                            if (ctypeid == 0) {
                                // Marks the row at viewIndex with lastnode 0 and redraws that row;
                                // the new child is not inserted into the list.
                                if (addbj == 1){
                                    Integer index = CusttypeHelpActivity.instance.viewIndex;
                                    CusttypeHelpActivity.instance.datasetList.get(index).setLastnode(0);
                                    CusttypeHelpActivity.instance.updateSingleRow(CusttypeHelpActivity.instance.listView, index);
                                }else {
                                    // Builds the new row from the id returned by the server and
                                    // the typed name. fullname joins parent and name, so parent
                                    // "A" and name "B" give "A_B", and no parent gives "B". The
                                    // new type starts as a last node (1) with noused 0.
                                    JSONObject obj = new JSONObject(jsonobj.getString("data"));
                                    Custtype mytype = new Custtype();
                                    mytype.setCtypeid(obj.getLong("ctypeid"));
                                    mytype.setCtypename(editCtypename.getText().toString());
                                    //父级名称_
                                    String fname = "";
                                    if (!pctypename.equals("")) {
                                        fname = pctypename + "_";
                                    }
                                    mytype.setFullname(fname + editCtypename.getText().toString());
                                    mytype.setLastnode(1);
                                    mytype.setPctypeid(pctypeid);
                                    mytype.setNoused(0);
                                    CusttypeHelpActivity.instance.myAdd(mytype);
                                }
                                // The form stays open and clears the name, so several types can be
                                // added in turn under the same parent.
                                ToastUtil.makeText(Custtype1HelpActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editCtypename.setText("");
                            } else {
                                // Success in update mode: the row at viewIndex is edited in place
                                // with the same fullname rule and the checkbox state, then
                                // redrawn, and the form closes. This assumes viewIndex still
                                // points at the row that opened this form.
                                Integer index = CusttypeHelpActivity.instance.viewIndex;
                                CusttypeHelpActivity.instance.datasetList.get(index).setCtypename(editCtypename.getText().toString());
                                String fname = "";
                                if (!pctypename.equals("")) {
                                    fname = pctypename + "_";
                                }
                                CusttypeHelpActivity.instance.datasetList.get(index).setFullname(fname + editCtypename.getText().toString());
                                if (checkboxNoused.isChecked()) {
                                    CusttypeHelpActivity.instance.datasetList.get(index).setNoused(1);
                                } else {
                                    CusttypeHelpActivity.instance.datasetList.get(index).setNoused(0);
                                }
                                CusttypeHelpActivity.instance.updateSingleRow(CusttypeHelpActivity.instance.listView, index);
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Custtype1HelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread accessthread = new Thread(new AccessNetwork("POST", iurl, parm, handler));
        accessthread.start();
    }

    /**
     * Only the id is sent; the server decides whether the type can be removed, and a refusal
     * arrives as code 0 with its message.
     */
    private void myDelete() {
        JSONObject params = new JSONObject();
        String iurl = userInfo.getApiurl() + "custtype/delete.do";
        try {
            params.put("ctypeid", ctypeid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "客户类型");

        String parm = "{\"sign\":" + sign + ",\"data\":" + params + "}";
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String resultStr = msg.obj.toString();
                    try {
                        JSONObject jsonobj = new JSONObject(resultStr);
                        int code = jsonobj.getInt("code");
                        setMsg(jsonobj.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(Custtype1HelpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (code < 0) {
                            myRelogin();
                        } else {
                            //删除成功
                            CusttypeHelpActivity.instance.myDelete(CusttypeHelpActivity.instance.viewIndex, ctypeid);
                            // Closes only after the list screen has removed the row, so the user
                            // returns to a list without it.
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Custtype1HelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread accessthread = new Thread(new AccessNetwork("POST", iurl, parm, handler));
        accessthread.start();
    }

}
