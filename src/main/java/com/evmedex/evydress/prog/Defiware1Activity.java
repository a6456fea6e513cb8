/*
 * Shows a form for adding or editing one ware record and sends it to a server API. It works as a
 * child of DefiwareActivity, whose static instance supplies the signing title, the selected row
 * index and the list this screen updates. The wareid extra picks the mode: 0 gives an empty form
 * that saves from the top-right button, while a positive id loads the record through
 * warecode/get.do and offers save or delete from a drop-down menu. Brand, supplier, type and size
 * group come back from picker screens through onActivityResult, and season and units come from
 * single-choice dialogs. All three server calls build a signed JSON body, run AccessNetwork on a
 * new thread and handle the reply in a Handler on the main thread.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.BrandHelpActivity;
import com.evmedex.evydress.help.ProvHelpActivity;
import com.evmedex.evydress.help.SizegrpHelpActivity;
import com.evmedex.evydress.help.WaretypeHelpActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warecode;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for textTitle, buttonRight, userInfo, myInit, setMsg/getMsg and
 * myRelogin, and overrides its myReturn and myRightButtonClick hooks.
 */
public class Defiware1Activity extends BaseActivity {
    // 当前活动的实例
    public static Defiware1Activity instance;
    private EditText editWarename, editWareno, editUnits, editModel, editSeasonname;
    private EditText editProdno, editProdyear, editLocale, editRemark, editGbbar;
    private EditText editEntersale, editRetailsale, editSale1, editSale2, editSale3, editSale4, editSale5;
    private LSettingItem itemSeasonname, itemUnits, itemBrandname, itemProvname, itemTypename, itemSizegrpname, itemColorname;
    private CheckBox checkboxNoused, checkboxTjtag;

    // 编辑时使用的字段区域
    public TextView textBrandname, textProvname, textTypename, textSizegrpname, textColorname;
    /**
     * indexSeasonname and indexUnits hold the last confirmed choice of each dialog and start at 0.
     * itemindex is a scratch value shared by both dialogs; it holds the highlighted row until 确定
     * copies it back.
     */
    private int indexSeasonname, indexUnits, itemindex;
    /**
     * Nothing in this class assigns these two, so they stay null unless set from outside through
     * these public fields. mySave sends each one only when it is non-null, and in add mode it
     * requires colorids to be non-null and non-empty.
     */
    public String colorids = null, colornames = null;
    /**
     * Set by mySave to the parsed retail price, so the success handler writes to the list row the
     * same value that was sent.
     */
    private Float retailsale;
    /**
     * 0 means add mode and a positive id means edit mode. It is read from the intent in onCreate
     * and checked by init, myRightButtonClick, mySave and mySave's reply handler.
     */
    public Long wareid = 0L;
    /**
     * Ids of the picked brand, type, supplier and size group, each 0 until chosen or loaded.
     * mySave rejects a type or size group id of 0 or less, but sends brand and supplier ids even
     * when they are 0.
     */
    private Long brandid = 0L, typeid = 0L, provid = 0L, waveid = 0L, sizegrpid = 0L;
    private TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init and mySave dereference DefiwareActivity.instance for the signing title and the
        // list, so the screen closes at once, before inflating its layout, when the list screen is
        // gone.
        if (DefiwareActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defiware1);
        instance = this;
        this.myInit(true);
        textTitle.setText("修改商品");
        // 获得参数
        wareid = this.getIntent().getExtras().getLong("wareid");
        // getExtras() must not be null. A missing wareid key makes getLong return 0, which opens
        // add mode.
        if (wareid == 0) {
            textTitle.setText("增加商品");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        // init runs only after wareid is set, because it branches on it to choose between loading
        // the record and filling defaults.
        init();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    /**
     * 初始化
     */
    private void init() {
        // 设置自定义的控件
        ScrollView scrollView = findViewById(R.id.sc_view);
        //去掉滚动条
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        editWarename = findViewById(R.id.edit_warename);

        editWareno = findViewById(R.id.edit_wareno);
        editWareno.addTextChangedListener(new EditChangedListener(editWareno));

        editUnits = findViewById(R.id.edit_units);
        editModel = findViewById(R.id.edit_model);
        editSeasonname = findViewById(R.id.edit_seasonname);

        editProdno = findViewById(R.id.edit_prodno);//款号/货号
        editProdno.addTextChangedListener(new EditChangedListener(editProdno));

        editProdyear = findViewById(R.id.edit_prodyear);
        editLocale = findViewById(R.id.edit_locale);

        editLocale.addTextChangedListener(new EditChangedListener(editLocale));

        editRemark = findViewById(R.id.edit_remark);
        editGbbar = findViewById(R.id.edit_gbbar);
        editGbbar.addTextChangedListener(new EditChangedListener(editGbbar));
        editEntersale = findViewById(R.id.edit_entersale);
        editRetailsale = findViewById(R.id.edit_retailsale);
        editSale1 = findViewById(R.id.edit_sale1);
        editSale2 = findViewById(R.id.edit_sale2);
        editSale3 = findViewById(R.id.edit_sale3);
        editSale4 = findViewById(R.id.edit_sale4);
        editSale5 = findViewById(R.id.edit_sale5);

        //--------------季节，计量单位---------------------------------------------
        itemSeasonname = findViewById(R.id.item_seasonname);
        // Opens the season dialog; the isChecked argument is ignored here and in the other item
        // listeners.
        itemSeasonname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectSeasonname();
            }
        });
        itemUnits = findViewById(R.id.item_units);
        itemUnits.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                mySelectUnits();
            }
        });
        //-------------------------------------------------------------------------------------
        textBrandname = findViewById(R.id.text_brandname);
        itemBrandname = findViewById(R.id.item_brandname);
        // Request codes 103 (brand), 106 (supplier), 116 (type) and 111 (size group) each pair a
        // picker with one branch of onActivityResult. Changing a code on one side only would drop
        // the picked value.
        itemBrandname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {//打开品牌选择窗口
                Intent intent = new Intent();
                intent.setClass(Defiware1Activity.this, BrandHelpActivity.class);
                startActivityForResult(intent, 103);
            }
        });
        textProvname = findViewById(R.id.text_provname);
        itemProvname = findViewById(R.id.item_provname);
        itemProvname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defiware1Activity.this, ProvHelpActivity.class);
                startActivityForResult(intent, 106);
            }
        });
        textTypename = findViewById(R.id.text_typename);
        itemTypename = findViewById(R.id.item_typename);
        itemTypename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                intent.setClass(Defiware1Activity.this, WaretypeHelpActivity.class);
                // Passes opfs=1 to the type picker. Its reply must carry the extras fullname and
                // typeid.
                intent.putExtra("opfs", 1);
                startActivityForResult(intent, 116);
            }
        });
        textSizegrpname = findViewById(R.id.text_sizegrpname);
        itemSizegrpname = findViewById(R.id.item_sizegrpname);
        textColorname = findViewById(R.id.text_colorname);
        itemColorname = findViewById(R.id.item_colorname);
        itemColorname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean isChecked) {
                Intent intent = new Intent();
                // The colour screen is started without a result request, so no colour choice comes
                // back through onActivityResult.
                intent.setClass(Defiware1Activity.this, DefiwarecolorActivity.class);
                startActivity(intent);
            }
        });
        //是否推广标记
        checkboxTjtag = findViewById(R.id.checkbox_tjtag);
        // Edit mode only. The stop-use checkbox is looked up and shown just here, so
        // checkboxNoused stays null in add mode; every read of it is on a path where wareid is
        // positive.
        if (wareid > 0) {
            // 仅修改时显示停用选项
            checkboxNoused = findViewById(R.id.checkbox_noused);
            checkboxNoused.setVisibility(View.VISIBLE);
            // Hides the purchase price row when the user's showentersale setting is 0. The field
            // is still filled by myLoad and still sent by mySave.
            if (userInfo.getShowentersale() == 0) {
                findViewById(R.id.item_entersale).setVisibility(View.GONE);
            }
            String myurl = userInfo.getApiurl() + "warecode/get.do";
            JSONObject object = new JSONObject();
            try {
                object.put("wareid", wareid);
                // The column list must include every key myLoad reads, including the aliases
                // typename, brandname, provname and sizegrpname. Dropping one makes getString
                // throw JSONException there.
                object.put("fieldlist", "a.wareid,a.warename,a.wareno,a.units,a.model,a.prodyear,a.seasonname,a.typeid,a.brandid,a.waveid,a.provid,a.prodno,a.sizegrpid,a.noused,a.colornamelist,a.locale,a.ssdate,a.remark,a.gbbar,a.tjtag,a.isused,a.retailsale,a.entersale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,b.fullname as typename,c.brandname,d.provname,f.sizegrpname");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Signs with the account id, user id, access key and the list screen's progtitle,
            // which is one reason DefiwareActivity.instance must exist.
            String myapikey = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiwareActivity.instance.progtitle);
            // The body is built by string concatenation. The sign text is spliced in verbatim as
            // raw JSON and the data object goes in through its toString, giving an object with
            // sign and data members.
            String urlParams = "{\"sign\":" + myapikey + ",\"data\":" + object + "}";
            // The no-argument Handler binds to the looper of the thread that creates it, here the
            // main thread, so handleMessage may touch views while AccessNetwork runs on a worker
            // thread. Only message 291 is handled; any other what value is ignored.
            Handler myHandler = new Handler() {
                // 重写消息处理函数
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 291://网络请求返回
                            // Dismissed first so the progress dialog closes on every outcome,
                            // including a parse failure below.
                            CustomProgressDialog.dismissprogress();
                            String object = msg.obj.toString();
                            try {
                                JSONObject obj = new JSONObject(object);
                                // A reply that is not JSON, or that lacks the code or msg key,
                                // goes to the catch below. A positive code hands the data string
                                // to myLoad, which fills the form.
                                int code = obj.getInt("code");//0失败，小于0会话过期，大于0成功
                                // The server message is stored before branching so that the
                                // failure toast can read it back with getMsg.
                                setMsg(obj.getString("msg"));
                                if (code == 0) {
                                    ToastUtil.makeText(Defiware1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                                } else if (code < 0) {//会话过期，需重新登录
                                    myRelogin(Defiware1Activity.this);
                                } else {
                                    //加载商品数据
                                    myLoad(obj.getString("data"));
                                }
                            } catch (JSONException e) {
                                ToastUtil.makeText(Defiware1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
            // Shown before the thread starts; the handler dismisses it when message 291 arrives.
            CustomProgressDialog.showprogress(this, "", false);
            new Thread(new AccessNetwork("POST", myurl, urlParams, myHandler)).start();
        } else {
            // 设置默认值
            editProdyear.setText(DateUtil.dateToStr(new Date(), "yyyy"));
            //新增时可选择尺码组
            itemSizegrpname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                // In add mode the size group is selectable straight away and the production year
                // defaults to the current four-digit year. In edit mode this listener is attached
                // later by myLoad, depending on isused.
                @Override
                public void click(boolean isChecked) {
                    Intent intent = new Intent();
                    intent.setClass(Defiware1Activity.this, SizegrpHelpActivity.class);
                    startActivityForResult(intent, 111);
                }
            });
        }
    }

    /**
     * Copies the confirmed index into itemindex so the dialog opens on it. Tapping a row only
     * moves itemindex; only 确定 commits it to indexSeasonname and the text field, so 取消 leaves both
     * unchanged. Example: with confirmed index 2, tapping 0 and then 取消 keeps 2. myLoad sets the
     * text but not the index, so after loading the dialog still opens on the last confirmed index,
     * 0 by default.
     */
    private void mySelectSeasonname() {
        itemindex = indexSeasonname;
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择季节")
                .setSingleChoiceItems(Constant.arraySeasonname, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexSeasonname = itemindex;
                        editSeasonname.setText(Constant.arraySeasonname[indexSeasonname]);
                    }
                }).create().show();
    }

    /**
     * Uses the same commit-on-confirm pattern as the season dialog, over Constant.arrayUnits and
     * indexUnits. The dialog is then resized after it is shown.
     */
    private void mySelectUnits() {
        itemindex = indexUnits;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.dialog_information)
                .setTitle("请选择计量单位")
                .setSingleChoiceItems(Constant.arrayUnits, itemindex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        itemindex = which;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        indexUnits = itemindex;
                        editUnits.setText(Constant.arrayUnits[indexUnits]);
                    }
                }).create();
        dialog.show();

        // 获得当前窗体
        Display d = this.getWindowManager().getDefaultDisplay();
        // 当前窗口
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // 设置高度为屏幕的0.7
        p.height = (int) (d.getHeight() * 0.7);
        // 设置宽度为屏幕的0.9
        p.width = (int) (d.getWidth() * 0.9);
        // Height is 70% and width 90% of the default display, truncated to int. On a 1080 × 1920
        // display that is 972 wide and 1344 high.
        dialog.getWindow().setAttributes(p);
    }


    /**
     * 处理选择窗口返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled. Activity.RESULT_OK is -1 and RESULT_CANCELED is
        // 0, so both skip the switch; a picker must finish with a positive code for its choice to
        // be applied. A missing id extra reads as 0, which mySave then rejects for type and size
        // group.
        if (resultCode <= 0) return;
        // Request codes other than these four pass through with no effect. Each branch sets both
        // the shown name and the id that mySave sends.
        switch (requestCode) {
            case 103://品牌
                textBrandname.setText(data.getStringExtra("brandname"));
                brandid = data.getLongExtra("brandid", 0);
                break;
            case 106://供应商
                textProvname.setText(data.getStringExtra("provname"));
                provid = data.getLongExtra("provid", 0);
                break;
            case 111://尺码组
                textSizegrpname.setText(data.getStringExtra("sizegrpname"));
                sizegrpid = data.getLongExtra("sizegrpid", 0);
                break;
            case 116://商品类型
                textTypename.setText(data.getStringExtra("fullname"));
                typeid = data.getLongExtra("typeid", 0);
                break;
        }
    }

    /**
     * 将服务器返回数据加载
     */
    private void myLoad(String object) {
        // Expects data to be a JSON object whose list array holds the record at index 0. An empty
        // list or any missing key throws JSONException, which is caught below, and fields set
        // before the failing key stay filled.
        try {
            JSONObject obj = new JSONObject(object);
            JSONArray array = new JSONArray(obj.getString("list"));

            // Only the first element is read; any further rows are ignored.
            JSONObject drugObj = array.getJSONObject(0);
            editWarename.setText(drugObj.getString("warename"));
            editWareno.setText(drugObj.getString("wareno"));
            editModel.setText(drugObj.getString("model"));
            editUnits.setText(drugObj.getString("units"));
            editSeasonname.setText(drugObj.getString("seasonname"));
            editProdno.setText(drugObj.getString("prodno"));
            editProdyear.setText(drugObj.getString("prodyear"));
            editLocale.setText(drugObj.getString("locale"));
            editGbbar.setText(drugObj.getString("gbbar"));
            editRemark.setText(drugObj.getString("remark"));
            // Loaded ids replace the defaults of 0, so a save without repicking sends the stored
            // size group, brand, supplier and type.
            sizegrpid = drugObj.getLong("sizegrpid");
            textSizegrpname.setText(drugObj.getString("sizegrpname"));
            textColorname.setText(drugObj.getString("colornamelist"));
            brandid = drugObj.getLong("brandid");
            textBrandname.setText(drugObj.getString("brandname"));
            provid = drugObj.getLong("provid");
            textProvname.setText(drugObj.getString("provname"));
            typeid = drugObj.getLong("typeid");
            textTypename.setText(drugObj.getString("typename"));
            // Prices arrive as text, are parsed to float and shown with two decimals through
            // ToolUtil.formatNumber.
            editEntersale.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("entersale")), 2));
            editRetailsale.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("retailsale")), 2));
            editSale1.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("sale1")), 2));
            editSale2.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("sale2")), 2));
            editSale3.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("sale3")), 2));
            editSale4.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("sale4")), 2));
            editSale5.setText(ToolUtil.formatNumber(Float.parseFloat(drugObj.getString("sale5")), 2));
            // checkboxNoused is non-null here because myLoad runs only from the edit-mode request
            // in init.
            checkboxNoused.setChecked(drugObj.getInt("noused") == 1);//是否停用
            checkboxTjtag.setChecked(drugObj.getInt("tjtag") == 1);//是否推荐
            // isused decides whether the size group can be changed. A value of 0 attaches the
            // picker for request 111. Any other value hides the item's right arrow and attaches a
            // listener that only shows a refusal toast.
            if (drugObj.getInt("isused") == 0) {
                //商品未使用，可更改尺码组
                itemSizegrpname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean isChecked) {
                        Intent intent = new Intent();
                        intent.setClass(Defiware1Activity.this, SizegrpHelpActivity.class);
                        startActivityForResult(intent, 111);
                    }
                });
            } else {
                //商品已使用，禁止更改尺码组
                ((ImageView) itemSizegrpname.findViewById(R.id.iv_righticon)).setVisibility(View.INVISIBLE);
                itemSizegrpname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                    @Override
                    public void click(boolean isChecked) {
                        ToastUtil.makeText(Defiware1Activity.this, "商品已使用，不允许更改尺码组！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            // The exception message is appended to the toast text to show which key failed.
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * --------------------顶部右按钮触发事件------------------
     */
    @Override
    protected void myRightButtonClick() {
        // In add mode the button saves directly. In edit mode it opens a menu with save and
        // delete.
        if (wareid == 0) {
            mySave();
        } else {
            // A new menu is built on every tap. Its width is 40% of the screen width, for example
            // 432 px on a 1080 px wide display.
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            mTopRightMenu
                    .setWidth((int) (screenWidth * 0.4))
                    .showIcon(true)//显示菜单图标
                    .dimBackground(true)//背景变暗
                    .needAnimationStyle(true)//显示动画
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)//动画效果
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Positions follow the order in which items were added: 0 is save and
                            // 1 is delete.
                            switch (position) {
                                case 0://保存
                                    mySave();
                                    break;
                                case 1://删除
                                    // Delete is sent only after the user confirms with 是; 否 just
                                    // closes the dialog.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(Defiware1Activity.this);
                                    dialog.setIcon(R.drawable.dialog_question);
                                    dialog.setTitle("提示信息");
                                    dialog.setMessage("您是否要删除当前记录?");
                                    dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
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
    }

    /*
     *保存当前信息到数据库
     */
    private void mySave() {
        // 首先判断数据完整性和错误性
        if (editWarename.getText().toString().equals("")) {
            // Checks run in the order name, colours, type, size group, retail price. The first
            // failure shows a toast and returns before any request is built.
            ToastUtil.makeText(this, "请输入商品名称!", Toast.LENGTH_SHORT).show();
            editWarename.requestFocus();
            return;
        }
        // Example: in add mode with colorids null the save is refused. In edit mode null is
        // accepted, and colours are then left out of the request. An empty string is refused in
        // either mode.
        if ((colorids != null && colorids.length() <= 0) || (wareid == 0 && colorids == null)) {
            ToastUtil.makeText(this, "请选择商品颜色！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (typeid <= 0) {
            ToastUtil.makeText(this, "请选择商品类型!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sizegrpid <= 0) {
            ToastUtil.makeText(this, "请选择尺码组!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only emptiness is checked here. Text such as "." passes, fails in parseFloat below and
        // is sent as 0.0.
        if (editRetailsale.getText().toString().equals("")) {
            ToastUtil.makeText(this, "请输入零售价!", Toast.LENGTH_SHORT).show();
            editRetailsale.requestFocus();
            return;
        }
        String url;
        JSONObject object = new JSONObject();
        String baseUrl = userInfo.getApiurl();
        try {
            // Edit mode posts to update.do with the id and the stop-use flag. Add mode posts to
            // add.do, and its body carries neither.
            if (wareid > 0) {
                url = baseUrl + "warecode/update.do";
                object.put("wareid", wareid);
                if (checkboxNoused.isChecked()) {
                    object.put("noused", 1);//是否停用,0启用，1停用
                } else {
                    object.put("noused", 0);//是否停用,0启用，1停用
                }
            } else {
                url = baseUrl + "warecode/add.do";
            }
            object.put("warename", editWarename.getText().toString());
            // The ware number is upper-cased before sending, so ab12 becomes AB12. The list row
            // update uses the same upper-cased text.
            object.put("wareno", editWareno.getText().toString().toUpperCase());
            object.put("brandid", brandid);
            object.put("typeid", typeid);
            object.put("units", editUnits.getText().toString());//计量单位名称
            object.put("seasonname", editSeasonname.getText().toString());//季节名称
            object.put("model", editModel.getText().toString());//规格型号
            object.put("prodno", editProdno.getText().toString());//产品货号
            object.put("gbbar", editGbbar.getText().toString());//国标码
            object.put("locale", editLocale.getText().toString());//产地名称
            object.put("remark", editRemark.getText().toString());//备注
            object.put("prodyear", editProdyear.getText().toString());//年号
            object.put("sizegrpid", sizegrpid);//尺码组
            object.put("provid", provid);//供应商
            //商品颜色列表，为空时不提交
            if (colorids != null) {
                // A null colour field is left out of the body entirely, so an edit that never
                // touched colours sends no colour data.
                object.put("colorids", colorids);//商品颜色
            }
            if (colornames != null) {
                object.put("colornamelist", colornames);//商品颜色
            }
            if (checkboxTjtag.isChecked()) {
                object.put("tjtag", 1);//是否推荐
            } else {
                object.put("tjtag", 0);//是否推荐
            }
            // Each price is parsed and rounded to two decimals. Empty or non-numeric text throws
            // inside parseFloat and falls back to 0.0, so the body always carries all seven
            // prices.
            Float floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editEntersale.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("entersale", floatTemp);//进货价
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editRetailsale.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            retailsale = floatTemp;
            object.put("retailsale", floatTemp);//零售价
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editSale1.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("sale1", floatTemp);//售价1
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editSale2.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("sale2", floatTemp);//售价2
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editSale3.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("sale3", floatTemp);//售价3
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editSale4.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("sale4", floatTemp);//售价4
            floatTemp = 0.0f;
            try {
                floatTemp = ToolUtil.formatFloat(Float.parseFloat(editSale5.getText().toString()), 2);//保留2位小数
            } catch (Exception e) {
                floatTemp = 0.0f;
            }
            object.put("sale5", floatTemp);//售价5
        } catch (JSONException e) {
            // A JSONException from any put aborts the save with a toast before any request is
            // made.
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 开始调用webservice
        String myapikey = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiwareActivity.instance.progtitle);
        String urlParams = "{\"sign\":" + myapikey + ",\"data\":" + object + "}";
        // Handles the reply the same way as the load request. On a positive code, the branch
        // depends on wareid.
        Handler myHandler = new Handler() {
            // 重写消息处理函数
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291://网络请求返回
                        CustomProgressDialog.dismissprogress();
                        String object = msg.obj.toString();
                        try {
                            JSONObject obj = new JSONObject(object);
                            int code = obj.getInt("code");//0失败，小于0会话过期，大于0成功
                            setMsg(obj.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Defiware1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {//会话过期，需重新登录
                                myRelogin(Defiware1Activity.this);
                            } else {
                                //保存成功，更新列表
                                if (wareid == 0) {
                                    // Add mode: the server returns the new id inside data. The
                                    // rest of the list row is built from the current form, with
                                    // noused fixed at 0.
                                    obj = new JSONObject(obj.getString("data"));
                                    Warecode datasetItems = new Warecode();
                                    datasetItems.setWareid(obj.getLong("wareid"));
                                    datasetItems.setWarename(editWarename.getText().toString());
                                    datasetItems.setWareno(editWareno.getText().toString().toUpperCase());
                                    datasetItems.setProdyear(editProdyear.getText().toString());
                                    datasetItems.setSeasonname(editSeasonname.getText().toString());
                                    datasetItems.setTypename(textTypename.getText().toString());
                                    datasetItems.setUnits(editUnits.getText().toString());
                                    datasetItems.setRetailsale(retailsale);
                                    datasetItems.setBrandname(textBrandname.getText().toString());
                                    datasetItems.setNoused(0);
                                    // The row goes to the list screen through myAdd. This screen
                                    // stays open and clears only name and number, keeping the
                                    // other fields, prices and picks for the next ware.
                                    DefiwareActivity.instance.myAdd(datasetItems);
                                    ToastUtil.makeText(Defiware1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                    editWarename.setText("");
                                    editWareno.setText("");
                                    editWarename.requestFocus();
                                } else {
                                    // Edit mode: the row at the list screen's viewIndex is updated
                                    // in place from the form, redrawn through updateSingleRow, and
                                    // then this screen closes. viewIndex must still point at the
                                    // row that opened this form.
                                    Integer viewIndex = DefiwareActivity.instance.viewIndex;
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setWarename(editWarename.getText().toString());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setWareno(editWareno.getText().toString().toUpperCase());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setProdyear(editProdyear.getText().toString());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setSeasonname(editSeasonname.getText().toString());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setTypename(textTypename.getText().toString());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setSeasonname(editSeasonname.getText().toString());
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setRetailsale(retailsale);
                                    DefiwareActivity.instance.datasetList.get(viewIndex).setBrandname(textBrandname.getText().toString());
                                    if (checkboxNoused.isChecked()) {
                                        DefiwareActivity.instance.datasetList.get(viewIndex).setNoused(1);
                                    } else {
                                        DefiwareActivity.instance.datasetList.get(viewIndex).setNoused(0);
                                    }
                                    DefiwareActivity.instance.updateSingleRow(DefiwareActivity.instance.listView, viewIndex);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            // Reached by a reply that is not JSON or lacks an expected key,
                            // including, in add mode, a data object without wareid.
                            ToastUtil.makeText(Defiware1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, urlParams, myHandler)).start();
    }

    /*
     *删除当前记录
     */
    private void myDelete() {
        // Sends only the id to delete.do, signed and posted the same way as load and save.
        JSONObject object = new JSONObject();
        String url = userInfo.getApiurl() + "warecode/delete.do";
        try {
            object.put("wareid", wareid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String myapikey = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DefiwareActivity.instance.progtitle);
        String urlParams = "{\"sign\":" + myapikey + ",\"data\":" + object + "}";
        Handler myHandler = new Handler() {
            // 重写消息处理函数
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 291://网络请求返回
                        CustomProgressDialog.dismissprogress();
                        String object = msg.obj.toString();
                        try {
                            JSONObject obj = new JSONObject(object);
                            int code = obj.getInt("code");//0失败，小于0会话过期，大于0成功
                            setMsg(obj.getString("msg"));
                            if (code == 0) {
                                ToastUtil.makeText(Defiware1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {//会话过期，需重新登录
                                myRelogin();
                            } else {
                                //删除成功，更新列表
                                DefiwareActivity.instance.myDelete(DefiwareActivity.instance.viewIndex, wareid);
                                // On success the list screen is told to drop the entry at
                                // viewIndex for this wareid before this screen closes.
                                finish();
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defiware1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The progress dialog and worker thread start the same way as in the other two requests.
        // The progress dialog is dismissed only in the handler.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, urlParams, myHandler)).start();
    }
}
