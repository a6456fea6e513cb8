/*
 * Adds, edits and deletes goods categories. A typeid of 0 puts the screen in add mode, where
 * entries go under ptypeid; a positive typeid loads that category and offers save or delete. Each
 * server call builds a JSON body from a sign and a data object, shows a progress dialog and posts
 * the body on a new thread through AccessNetwork. The reply comes back to a Handler made on the UI
 * thread. On success, the change is copied into WaretypeHelpActivity.instance's datasetList at its
 * viewIndex, so that list and index must point at the right row before this screen opens.
 */
package com.evmedex.evydress.help;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Waretype;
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

/* 功能：
 *       商品类别的增加、修改、删除
 */

public class Waretype1HelpActivity extends BaseActivity {

    private EditText editTypename;
    /**
     * Looked up only in edit mode (typeid > 0). myLoad and mySave touch it only on that path, so
     * in add mode it stays null.
     */
    private CheckBox checkboxNoused;
    private TopRightMenu mTopRightMenu;

    /**
     * 0 means add mode; a positive value is the id of the category being edited. Bundle.getLong
     * returns 0 when the typeid extra is absent, which also gives add mode.
     */
    private Long typeid=0L;
    /**
     * Parent category id, sent as ptypeid when adding and copied onto each new row.
     */
    private Long ptypeid;
    /**
     * Parent's display name, used as the prefix of a row's full name: parent "Shoes" with name
     * "Boots" gives "Shoes_Boots".
     */
    private String ptypename="";
    /**
     * Read from the addbj extra only in add mode. When it is 1, a successful add updates the
     * existing row at viewIndex instead of inserting a new one.
     */
    private Integer addbj=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waretype1help);

        myInit(true);
        // This default title is replaced in add mode by init. The title text also feeds the sign,
        // so the two modes sign with different text.
        textTitle.setText("修改类型");

        init();
    }

    @Override
    protected void myReturn() {finish();}

    private void init() {
        editTypename = findViewById(R.id.edit_typename);

        Intent it = this.getIntent();
        Bundle bd = it.getExtras();
        typeid=bd.getLong("typeid");

        // In add mode the right button saves straight away; in edit mode it opens the save/delete
        // menu.
        if (typeid==0) {
            textTitle.setText("增加类型");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
            if (bd.containsKey("addbj")) addbj=bd.getInt("addbj");
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }

        ptypeid=bd.getLong("ptypeid");
        ptypename=bd.getString("ptypename");

        // Edit mode shows the unused checkbox and fetches only the name and unused flag of this
        // id, as limited by fieldlist.
        if (typeid>0) {
            LinearLayout llNoused = findViewById(R.id.ll_noused);
            llNoused.setVisibility(View.VISIBLE);
            checkboxNoused = findViewById(R.id.checkbox_noused);
            String url=userInfo.getApiurl()+"waretype/get.do";

            JSONObject parm = new JSONObject();
            try {
                parm.put("typeid",typeid);
                parm.put("fieldlist","a.typeid,a.typename,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
                return;
            }

            // The sign comes from the account, user, access key and current title text, and is
            // spliced unquoted into the outer JSON in front of the data object.
            String json = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString())+",\"data\":"+parm+"}";
            @SuppressLint("HandlerLeak") Handler handler=new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose what is 291 are handled. Reply code 0 shows the server
                    // message, a negative code asks for a new login, and a positive code carries
                    // the record in data.
                    if (msg.what==291) {
                        CustomProgressDialog.dismissprogress();
                        String backdata=msg.obj.toString();
                        try {
                            JSONObject o = new JSONObject(backdata);
                            int returncode=o.getInt("code");
                            setMsg(o.getString("msg"));
                            if (returncode==0) {
                                ToastUtil.makeText(Waretype1HelpActivity.this,getMsg(),Toast.LENGTH_SHORT).show();
                            } else if (returncode<0) {
                                myRelogin(Waretype1HelpActivity.this);
                            } else {
                                myLoad(o.getString("data"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Waretype1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The dialog is shown before the thread starts and is dismissed by the handler when
            // the 291 message arrives.
            CustomProgressDialog.showprogress(Waretype1HelpActivity.this, "",false);
            new Thread(new AccessNetwork("POST", url, json, handler)).start();
        } else {
            editTypename.setText("");
        }
    }

    /**
     * Expects data to hold a list field that is itself JSON with typename and noused; noused 1
     * ticks the checkbox. If a field is missing, a toast shows the parse message and any field
     * already set keeps its value.
     */
    private void myLoad(String backdata) {
        try {
            JSONObject jo=new JSONObject(backdata);
            JSONObject list=new JSONObject(jo.getString("list"));
            editTypename.setText(list.getString("typename"));
            checkboxNoused.setChecked(list.getInt("noused")==1);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myRightButtonClick() {
        // Add mode has no record to delete, so the button saves without a menu.
        if (typeid==0) {
            mySave();
            return;
        }
        mTopRightMenu=new TopRightMenu(this);
        List<MenuItem> menuItems=new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_save_24dp,"保存"));
        menuItems.add(new MenuItem(R.drawable.menu_delete_24dp,"删除"));

        // The menu is 40% of the display width: 1080 px gives (int)(1080*0.40) = 432.
        Display mDisplay=this.getWindowManager().getDefaultDisplay();
        mTopRightMenu
                .setWidth((int) (mDisplay.getWidth()*0.40))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        switch (position) {
                            default:
                                break;
                            // Positions follow the order of menuItems: 0 saves, 1 deletes after a
                            // yes/no confirmation. "No" just closes the dialog.
                            case 0:
                                mySave();
                                break;
                            case 1:
                                AlertDialog.Builder dialog = new AlertDialog.Builder(Waretype1HelpActivity.this);
                                dialog.setIcon(R.drawable.dialog_question);
                                dialog.setTitle("提示信息");
                                dialog.setMessage("您是否要删除当前记录?");
                                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        myDelete();
                                    }
                                });
                                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                dialog.show();
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    private void mySave() {
        // An empty name is refused before any request. The text is not trimmed, so a name of only
        // spaces passes.
        if (editTypename.getText().toString().equals("")) {
            ToastUtil.makeText(this,"请输入类型名称!",Toast.LENGTH_SHORT).show();
            editTypename.requestFocus();
            return;
        }

        JSONObject parm = new JSONObject();
        String url=userInfo.getApiurl();
        try {
            // An update sends the id plus noused as 1 or 0 from the checkbox; an add sends the
            // parent id. Both send the name.
            if (typeid>0) {
                url = url + "waretype/update.do";
                parm.put("typeid", typeid);
                if (checkboxNoused.isChecked()) {
                    parm.put("noused", 1);
                } else {
                    parm.put("noused", 0);
                }
            } else {
                url = url + "waretype/add.do";
                parm.put("ptypeid", ptypeid);
            }
            parm.put("typename",editTypename.getText().toString());
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        String json = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString())+",\"data\":"+parm+"}";
        @SuppressLint("HandlerLeak") Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291) {
                    CustomProgressDialog.dismissprogress();
                    String backdata=msg.obj.toString();
                    try {
                        JSONObject o = new JSONObject(backdata);
                        int returncode=o.getInt("code");
                        setMsg(o.getString("msg"));
                        if (returncode==0) {
                            ToastUtil.makeText(Waretype1HelpActivity.this,getMsg(),Toast.LENGTH_SHORT).show();
                        } else if (returncode<0) {
                            myRelogin(Waretype1HelpActivity.this);
                        } else {
                            // After a successful add the screen stays open and the field is
                            // cleared for the next entry. After an edit the row is changed and the
                            // screen closes.
                            if (typeid==0) {
                                // With addbj 1, the row at viewIndex gets lastnode 0 and only that
                                // row is redrawn; no row is inserted and the reply's data is not
                                // read.
                                if (addbj==1) {
                                    Integer inx=WaretypeHelpActivity.instance.viewIndex;
                                    WaretypeHelpActivity.instance.datasetList.get(inx).setLastnode(0);
                                    WaretypeHelpActivity.instance.updateSingleRow(WaretypeHelpActivity.instance.listView,inx);
                                } else {
                                    // The new row takes its id from the reply and starts with
                                    // lastnode 1 and noused 0. Its full name is the parent name,
                                    // an underscore and its own name, or just its own name when
                                    // ptypename is empty.
                                    JSONObject jo = new JSONObject(o.getString("data"));
                                    Waretype w = new Waretype();
                                    w.setTypeid(jo.getLong("typeid"));
                                    w.setTypename(editTypename.getText().toString());
                                    String pname = "";
                                    if (!ptypename.equals("")) {
                                        pname = ptypename + "_";
                                    }
                                    w.setFullname(pname + editTypename.getText().toString());
                                    w.setLastnode(1);
                                    w.setPtypeid(ptypeid);
                                    w.setNoused(0);
                                    WaretypeHelpActivity.instance.myAdd(w);
                                }
                                ToastUtil.makeText(Waretype1HelpActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                // The field is cleared only after the row is built, because the
                                // row's name and full name are read from this field.
                                editTypename.setText("");
                            } else {
                                // Copies the sent name, full name and unused flag onto the
                                // in-memory row at viewIndex, then redraws only that row.
                                Integer inx=WaretypeHelpActivity.instance.viewIndex;
                                WaretypeHelpActivity.instance.datasetList.get(inx).setTypename(editTypename.getText().toString());
                                String pname="";
                                if (!ptypename.equals("")) {
                                    pname=ptypename+"_";
                                }
                                WaretypeHelpActivity.instance.datasetList.get(inx).setFullname(pname+editTypename.getText().toString());
                                if (checkboxNoused.isChecked()) {
                                    WaretypeHelpActivity.instance.datasetList.get(inx).setNoused(1);
                                } else {
                                    WaretypeHelpActivity.instance.datasetList.get(inx).setNoused(0);
                                }
                                WaretypeHelpActivity.instance.updateSingleRow(WaretypeHelpActivity.instance.listView,inx);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Waretype1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Waretype1HelpActivity.this, "",false);
        new Thread(new AccessNetwork("POST", url, json, handler)).start();
    }

    private void myDelete() {
        JSONObject parm = new JSONObject();
        String url=userInfo.getApiurl()+"waretype/delete.do";
        try {
            parm.put("typeid", typeid);
        } catch (JSONException e) {
            ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike load and save, delete signs with fixed text instead of the title text.
        String json = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),"商品类别帮助")+",\"data\":"+parm+"}";
        @SuppressLint("HandlerLeak") Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291) {
                    CustomProgressDialog.dismissprogress();
                    String backdata=msg.obj.toString();
                    try {
                        JSONObject o = new JSONObject(backdata);
                        int returncode=o.getInt("code");
                        setMsg(o.getString("msg"));
                        if (returncode==0) {
                            ToastUtil.makeText(Waretype1HelpActivity.this,getMsg(),Toast.LENGTH_SHORT).show();
                        } else if (returncode<0) {
                            // This handler calls myRelogin without the activity argument that the
                            // other two handlers pass.
                            myRelogin();
                        } else {
                            // On success the list removes the row at viewIndex, also given typeid,
                            // and this screen closes.
                            WaretypeHelpActivity.instance.myDelete(WaretypeHelpActivity.instance.viewIndex,typeid);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Waretype1HelpActivity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(Waretype1HelpActivity.this, "",false);
        new Thread(new AccessNetwork("POST", url, json, handler)).start();
    }

}
