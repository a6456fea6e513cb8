/*
 * Edits one user role record for the role list screen held in DefiuserroleActivity.instance,
 * reading its progtitle, viewIndex and datasetList and updating its rows. The levelid extra picks
 * the mode: negative adds a blank role, below 100 browses, otherwise edits, and within the
 * read-only range the inputs are disabled. An existing role is fetched from userrole/get.do and
 * spread into the form by myLoad. Saving packs the form into a ten-character xxstr string and
 * posts to add or update, and deleting posts to delete. Each request runs on a new thread and
 * reports back through a Handler, after which the list screen's row is added, changed or removed.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Userrole;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Defiuserrole1Activity extends BaseActivity {
    private EditText editLevelname;
    private LSettingItem itemGlevelname;
    private TextView textGlevelname;
    /**
     * Zero-based index into Constant.arrayGlevelname; the server's glevelid is this plus one, and
     * -1 marks a role whose group is shown as "-".
     */
    private int indexGlevelid;
    private LSettingItem itemShowentersale;
    private AppCompatCheckBox checkShowentersale;
    private EditText editMaxday;
    private TopRightMenu mTopRightMenu;
    /**
     * Role id from the launching intent; negative means a new role, and it stays negative after a
     * successful add, so further saves keep adding.
     */
    private Long levelid = 0L;
    /**
     * Choice held while the group dialog is open, so cancelling leaves indexGlevelid untouched.
     */
    private int itemindex;
    /**
     * Ten-character string sent as xxstr; the save and load calls use characters 1 to 3 for the
     * max day count and character 4 for the checkShowentersale flag, and the rest is carried
     * through from the server unchanged.
     */
    private String xxstr = "0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below reaches the list screen through its static instance, so without it this
        // screen closes at once instead of failing later.
        if (DefiuserroleActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiuserrole1);
        myInit(true);

        Bundle bundle = getIntent().getExtras();
        // A missing levelid extra reads as 0 from Bundle.getLong, which falls in the browse range.
        levelid = bundle.getLong("levelid");

        // Title and right-button icon follow the mode: a new role gets a save icon, while an
        // existing role gets a menu icon that offers save and delete.
        if (levelid < 0) {
            textTitle.setText("增加");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            if (levelid < 100) {
                textTitle.setText("浏览");
            } else {
                textTitle.setText("修改");
            }
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }

        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    private void init() {
        editLevelname = (EditText) findViewById(R.id.edit_levelname);
        textGlevelname = (TextView) findViewById(R.id.text_glevelname);
        itemGlevelname = (LSettingItem) findViewById(R.id.item_glevelname);
        itemShowentersale = (LSettingItem) findViewById(R.id.item_showentersale);
        checkShowentersale = (AppCompatCheckBox) itemShowentersale.findViewById(R.id.rightcheck);
        editMaxday = (EditText) findViewById(R.id.edit_maxday);

        // Ids up to 100 other than -1 are read-only: the inputs are disabled and no click handler
        // is attached to the group item, so the picker cannot open, and its arrow icon is hidden
        // to show this.
        if ((levelid <= 100) && (levelid != -1)) {
            editLevelname.setEnabled(false);
            editMaxday.setEnabled(false);
            checkShowentersale.setEnabled(false);
            View iiv = itemGlevelname.findViewById(R.id.iv_righticon);
            iiv.setVisibility(View.INVISIBLE);
        } else {
            itemGlevelname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean z) {
                    mySelectGlevelname();
                }
            });
        }

        // A new role starts blank with the first group selected; any other id is loaded from the
        // server.
        if (levelid < 0) {
            editLevelname.setText("");
            indexGlevelid = 0;
            editMaxday.setText("");
            textGlevelname.setText(Constant.arrayGlevelname[indexGlevelid]);
        } else {
            String apiurl = userInfo.getApiurl() + "userrole/get.do";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("levelid", levelid);
                jsonObject.put("fieldlist", "*");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The envelope is built by string concatenation: the sign from HttpUtil is inserted as
            // raw JSON and the data object is appended through its toString, giving
            // {"sign":...,"data":{...}}.
            String postString = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiuserroleActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";

            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    // Only messages whose what is 291 are handled; any other message is ignored
                    // and leaves the progress dialog showing.
                    if (msg.what == 291) {
                        CustomProgressDialog.dismissprogress();
                        String strjson = msg.obj.toString();
                        try {
                            JSONObject jsonbj = new JSONObject(strjson);
                            int icode = jsonbj.getInt("code");
                            setMsg(jsonbj.getString("msg"));
                            // Reply codes: zero only shows the server message, a negative code
                            // forces a new login, and any positive code carries the record in
                            // data.
                            if (icode == 0) {
                                ToastUtil.makeText(Defiuserrole1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (icode < 0) {
                                myRelogin(Defiuserrole1Activity.this);
                            } else {
                                String list = jsonbj.getString("data");
                                myLoad(list);
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defiuserrole1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            CustomProgressDialog.showprogress(this, "", false);
            // The request runs on its own thread so the UI thread is not blocked; AccessNetwork is
            // given the handler through which the reply comes back.
            Thread thread = new Thread(new AccessNetwork("POST", apiurl, postString, handler));
            thread.start();
        }
    }

    /**
     * Expects data to hold a "list" array and reads only its first row; an empty list throws
     * JSONException and ends in the data error toast.
     */
    private void myLoad(String list) {
        try {
            JSONObject jsTemp = new JSONObject(list);
            String strlist = jsTemp.getString("list");
            JSONArray jsonArray = new JSONArray(strlist);
            JSONObject jsonObjectRow = jsonArray.getJSONObject(0);

            editLevelname.setText(jsonObjectRow.getString("levelname"));
            // Browse-range roles have no group, so the index becomes -1 and "-" is shown; other
            // roles map glevelid 1 to index 0 of the group array.
            if (levelid < 100) {
                indexGlevelid = -1;
                textGlevelname.setText("-");
            } else {
                indexGlevelid = jsonObjectRow.getInt("glevelid") - 1;
                textGlevelname.setText(Constant.arrayGlevelname[indexGlevelid]);
            }

            // Padding with ten zeros before cutting ten characters lets a short or empty stored
            // value still yield all ten positions; for example a stored "0301" becomes
            // "0301000000", giving 30 days and a checked box.
            xxstr = jsonObjectRow.getString("xxstr") + "0000000000";
            xxstr = ToolUtil.subString(xxstr, 1, 10);
            checkShowentersale.setChecked(ToolUtil.subString(xxstr, 4, 1).equals("1"));

            int tmpMaxday = 0;
            // A non-numeric day field falls back to 0, and 0 leaves the input empty rather than
            // showing "0", which matches mySave writing "  0" for an empty field.
            try {
                tmpMaxday = Integer.parseInt(ToolUtil.subString(xxstr, 1, 3).trim());
            } catch (Exception e) {
                tmpMaxday = 0;
            }
            if (tmpMaxday > 0) {
                editMaxday.setText(tmpMaxday + "");
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void mySelectGlevelname() {
        // Working copy of the selection; the dialog starts on the current group and only the OK
        // button commits it, so cancel or back leaves the form unchanged.
        itemindex = indexGlevelid;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择角色分组")
                .setSingleChoiceItems(Constant.arrayGlevelname, itemindex, new DialogInterface.OnClickListener() {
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
                        textGlevelname.setText(Constant.arrayGlevelname[indexGlevelid]);
                    }
                })
                .create();
        dialog.show();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = (int) (ToolUtil.getScreenHeight(this) * 0.8);                //高度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);                              //设置生效
    }

    @Override
    protected void myRightButtonClick() {
        // A new role (levelid -1) saves directly. Any other value opens the save/delete menu.
        if (levelid < 0) {
            mySave();
        } else {
            // The menu is rebuilt on each tap, 40% of the screen wide and dropped below the right
            // button; item 0 saves and item 1 asks for confirmation before deleting.
            mTopRightMenu = new TopRightMenu(this);

            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));

            int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu
                    .setWidth((int) (screenwidth * 0.4))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int i) {
                            switch (i) {
                                case 0:
                                    mySave();
                                    break;
                                case 1:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Defiuserrole1Activity.this);
                                    builder.setIcon(R.drawable.dialog_question);
                                    builder.setTitle("提示信息");
                                    builder.setMessage("您是否要删除当前记录?");
                                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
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
        // Only the role name is required; the day field may be left empty.
        if (editLevelname.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入角色名称!", Toast.LENGTH_SHORT).show();
            editLevelname.requestFocus();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        String apiurl = userInfo.getApiurl();
        // The day count is kept as a fixed three-character field: empty becomes "  0", otherwise
        // the text is zero-padded before strRight keeps three characters, so "7" becomes "0007"
        // and then "007".
        String tmpstr = (editMaxday.getText().toString().equals("")) ? "  0" : ToolUtil.strRight("000" + editMaxday.getText(), 3);
        // Only positions 1 to 3 and 4 are overwritten, so the other characters loaded from the
        // server are sent back as they came.
        xxstr = ToolUtil.strReplace(xxstr, tmpstr, 1);
        xxstr = ToolUtil.strReplace(xxstr, ToolUtil.iif(checkShowentersale.isChecked(), "1", "0"), 4);
        try {
            // Ids above zero update the existing row; a new role has no levelid in the payload and
            // gets one from the server reply.
            if (levelid > 0) {
                apiurl += "userrole/update.do";
                jsonObject.put("levelid", levelid);
            } else {
                apiurl += "userrole/add.do";
            }
            jsonObject.put("levelname", editLevelname.getText().toString());
            // Converts the zero-based picker index back to the server's one-based glevelid.
            jsonObject.put("glevelid", indexGlevelid + 1);
            jsonObject.put("xxstr", xxstr);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postString = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiuserroleActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";
        System.out.println(">>>>>>>  mySave:" + jsonObject);

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strjson = msg.obj.toString();
                    try {
                        JSONObject jsonbj = new JSONObject(strjson);
                        int icode = jsonbj.getInt("code");
                        setMsg(jsonbj.getString("msg"));
                        if (icode == 0) {
                            ToastUtil.makeText(Defiuserrole1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (icode < 0) {
                            myRelogin(Defiuserrole1Activity.this);
                        } else {
                            // After an add, the new id from data is used to append a row to the
                            // list screen, and this screen stays open with only the name cleared
                            // for the next entry; group, day count and checkbox keep their values.
                            if (levelid < 0) {
                                JSONObject jsTemp = new JSONObject(jsonbj.getString("data"));//获取json中data的内容
                                Userrole userrole = new Userrole();
                                userrole.setLevelid(jsTemp.getLong("levelid"));
                                userrole.setLevelname(editLevelname.getText().toString());
                                userrole.setGlevelname(textGlevelname.getText().toString());
                                DefiuserroleActivity.instance.myAdd(userrole);
                                ToastUtil.makeText(Defiuserrole1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editLevelname.setText("");
                            } else {
                                // After an update, the list row at viewIndex is patched with the
                                // new name and group text and redrawn on its own, then the screen
                                // closes; viewIndex must still point at the row this screen was
                                // opened for.
                                Integer viewIndex = DefiuserroleActivity.instance.viewIndex;
                                DefiuserroleActivity.instance.datasetList.get(viewIndex).setLevelname(editLevelname.getText().toString());
                                DefiuserroleActivity.instance.datasetList.get(viewIndex).setGlevelname(textGlevelname.getText().toString());
                                DefiuserroleActivity.instance.updateSingleRow(DefiuserroleActivity.instance.listView, viewIndex);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiuserrole1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread thread = new Thread(new AccessNetwork("POST", apiurl, postString, handler));
        thread.start();
    }

    /**
     * Deletes the role by id; on a positive code the list screen drops the row at viewIndex for
     * this levelid and this screen closes, while a zero code only shows the server message.
     */
    private void myDelete() {
        JSONObject jsonObject = new JSONObject();
        String apiurl = userInfo.getApiurl() + "userrole/delete.do";
        try {
            jsonObject.put("levelid", levelid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postString = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiuserroleActivity.instance.progtitle) + ",\"data\":" + jsonObject + "}";

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    CustomProgressDialog.dismissprogress();
                    String strjson = msg.obj.toString();
                    try {
                        JSONObject jsonbj = new JSONObject(strjson);
                        int icode = jsonbj.getInt("code");
                        setMsg(jsonbj.getString("msg"));
                        if (icode == 0) {
                            ToastUtil.makeText(Defiuserrole1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (icode < 0) {
                            myRelogin();
                        } else {
                            DefiuserroleActivity.instance.myDelete(DefiuserroleActivity.instance.viewIndex, levelid);
                            finish();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defiuserrole1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        Thread thread = new Thread(new AccessNetwork("POST", apiurl, postString, handler));
        thread.start();
    }
}
