/*
 * Shows ware records from the server in a pull-to-load list, and lets the user open a record, add
 * one, filter the list, or set, replace and clear a ware's picture. onCreate sets up the list and
 * calls myFind, which resets the paging state and calls myLoaddata. myLoaddata posts a signed JSON
 * query on a background thread, and its Handler passes the reply to myLoadView, which appends rows
 * not yet listed in keys. A picture change runs camera or gallery, then a square crop written to
 * mUriPath, then a scaled upload on a worker thread, then myUpdateWareImagename to store the new
 * name. The static instance, the filter fields, myAdd and myDelete are public, so code outside
 * this class can change the list and its criteria.
 */
package com.evmedex.evydress.prog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.bottompopfragmentmenu.BottomMenuFragment;
import com.evmedex.bottompopfragmentmenu.MenuItemOnClickListener;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warecode;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.AliossUtil;
import com.evmedex.tools.CameraUtil;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.FileUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.tools.UserInfo;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the PullListView load listener through onLoad and as the EasyPermissions callback
 * target. page, pagesize, totalrecord, showrecord, keys, listView, editFindbox, textFooter,
 * viewIndex and progtitle are inherited, because this class does not declare them.
 */
public class DefiwareActivity extends BaseProgActivity implements PullListView.LoadListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Set to the newest instance in onCreate; myDelete reaches keys through it.
     */
    public static DefiwareActivity instance;

    /**
     * The adapter reads datasetList directly, so every change to that list must be followed by
     * notifyDataSetChanged before the ListView draws again.
     */
    public MyAdapter myAdapter = new MyAdapter();

    /**
     * Rows in display order. keys holds the same wares' ids as strings and is what myLoadView
     * checks to skip rows already shown.
     */
    public ArrayList<Warecode> datasetList = new ArrayList<Warecode>();

    /**
     * Id of the ware whose picture is being edited; set in myShowWareImage and sent by
     * myUpdateWareImagename when the reply or the clear arrives.
     */
    public Long wareidForimage;

    /**
     * String filter criteria. myLoaddata leaves an empty string out of the query.
     */
    public String sWareno = "";
    public String sWarename = "";
    public String sProdno = "";
    public String sBarcode = "";
    public String sProdyear = "";
    public String sSeasonname = "";
    public String sBrandname = "";
    public String sProvname = "";
    public String sTypename = "";
    /**
     * Id filters; myLoaddata sends one only when it is above zero.
     */
    public Long lTypeid = 0L;
    public Long lBrandid = 0L;
    public Long lProvid = 0L;
    /**
     * myLoaddata sends values below 2 as the noused filter; a value of 2 or more sends no noused
     * filter at all.
     */
    public Integer noused = 0;

    /**
     * onCreate replaces this with a per-user name. The camera writes this file under external
     * storage, and onActivityResult request 1 reads it from there.
     */
    private String IMAGE_FILE_NAME = "temp_ware.jpg";
    /**
     * cropRawPhoto appends this to the current millisecond count, so each crop gets a file of its
     * own.
     */
    private final static String CROP_IMAGE_FILE_NAME = "temp_ware_crop.jpg";
    /**
     * Crop output width and height in pixels; together with the 1:1 aspect the result is 580 by
     * 580.
     */
    private static int output_X = 580;
    private static int output_Y = 580;

    private File tempFile;
    private String mExtStorDir;
    private Bitmap bitmap;
    /**
     * Uri of the crop output file. cropRawPhoto sets it and onActivityResult request 3 decodes it.
     */
    private Uri mUriPath;
    private File cameraSavePath;
    /**
     * Big picture view inside the dialog, or null when the picture menu opened without a dialog;
     * the upload callback checks for null before loading into it.
     */
    private ImageView imageBigView;
    /**
     * Position of the edited ware in datasetList, used after an upload or clear to change that
     * row's image name.
     */
    private Integer viewIndex0;
    private Dialog dialog;
    /**
     * True only on the clear path, so that a successful update reply closes the dialog;
     * myPopSelectPictureMenu resets it to false.
     */
    private Boolean isClearimage;
    /**
     * Whether the picture menu offers a clear entry. It is set true only by a tap on the dialog's
     * big picture, so the dialog exists whenever it is true.
     */
    private Boolean hasClearimage;

    //topClick菜单
    public TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // myInit(true) runs before buttonRight and editFindbox are touched below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_listview);
        instance = this;
        //标题标准头部
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the listener whose onLoad is called on pull-up.
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        editFindbox.setHint("请输入货号、商品名称、拼音码查询");
        //设置数据适配器
        listView.setAdapter(myAdapter);
        //每项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override   //每项点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a second tap that arrives too quickly, so two detail screens are not
                // opened.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // Records the tapped position in the inherited viewIndex.
                viewIndex = position;
                TextView textWareid = (TextView) view.findViewById(R.id.text_wareid);
                Intent intent = new Intent();
                intent.setClass(DefiwareActivity.this, Defiware1Activity.class);
                // The id comes from the hidden text_wareid view that getView fills with
                // ware.getWareid(); parseLong throws if that text is not a number.
                intent.putExtra("wareid", Long.parseLong(textWareid.getText().toString()));
                startActivity(intent);
            }
        });
        // For example, user id 7 gives "temp_ware_7_" followed by the result of
        // ToolUtil.getRandomNumC(5) and ".jpg".
        IMAGE_FILE_NAME = "temp_ware_" + userInfo.getUserid() + "_" + ToolUtil.getRandomNumC(5) + ".jpg";
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + IMAGE_FILE_NAME);
        mExtStorDir = Environment.getExternalStorageDirectory().toString();
        // The permission request is started before the first load, and the load does not wait for
        // the user's answer.
        getPermission();
        myFind();
    }

    //删除当前数据集的一项
    public void myDelete(int index, Long wareid) {
        // index must be a valid position in datasetList; the row is removed by position, and its
        // key is then removed by the wareid string.
        datasetList.remove(index);
        myAdapter.notifyDataSetChanged();
        int i = keys.indexOf(wareid.toString());
        if (i >= 0) {
            instance.keys.remove(i);
        }
        //显示总共及已显示记录数
        showrecord = keys.size();
        // Integer division: 39 rows shown with pagesize 20 gives page 1, so the next onLoad asks
        // for page 2.
        page = showrecord / pagesize;
        totalrecord--;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    //刷新新增的一项
    public void myAdd(Warecode ware) {
        // The new ware goes to the top, but its key is appended at the end of keys; page is left
        // unchanged.
        datasetList.add(0, ware);
        myAdapter.notifyDataSetChanged();
        keys.add(ware.getWareid().toString());
        //显示总共及已显示记录数
        showrecord = keys.size();
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    protected void myRightButtonClick() {
        // The menu is rebuilt on each tap of the right button.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));
        Display display = getWindowManager().getDefaultDisplay();
        // Width is 40% of the display, e.g. a 1080-pixel display gives 432.
        mTopRightMenu.setWidth((int) (display.getWidth() * 0.4))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        Intent intent = new Intent();
                        switch (position) {
                            case 0:    //新增
                                intent.setClass(DefiwareActivity.this, Defiware1Activity.class);
                                // An id of 0 is passed as the extra here, where a tapped row
                                // passes its real wareid.
                                intent.putExtra("wareid", 0);
                                startActivity(intent);
                                break;
                            case 1:    //过滤
                                intent.setClass(DefiwareActivity.this, Defiware2Activity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    @Override      //List查找重载
    protected void myFind() {
        // totalrecord -1 means that until a reply arrives, onLoad sees showrecord 0 >= -1 and only
        // completes the pull. Clearing keys lets the same wares load again.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    @Override      //List查询数据重载
    protected void myLoaddata() {
        //访问后台查询数据
        String url = userInfo.getApiurl() + "warecode/list.do";
        // Builds the data part of the request; a JSONException aborts the load with a toast and no
        // progress dialog.
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("findbox", editFindbox.getText());
            jsondata.put("page", page);
            jsondata.put("pagesize", pagesize);
            // myLoadView reads wareid, warename, wareno, brandname, typename, units, prodyear,
            // seasonname, retailsale, imagename and noused from each row. Dropping one of these
            // columns makes getString throw, and the whole page then ends in the "数据异常" toast.
            String fieldlist = "a.wareid,a.wareno,a.warename,a.units,a.model,a.prodyear,a.units,a.retailsale,"
                    + "b.typename,c.brandname,a.noused,a.prodno,a.ssdate,a.imagename,a.seasonname";
            jsondata.put("fieldlist", fieldlist);
            jsondata.put("orderlist", "wareno,wareid");
            //设置过滤条件
            if (noused < 2) {
                jsondata.put("noused", noused);
            }
            if (!sWarename.equals(""))
                jsondata.put("warename", sWarename);
            if (!sWareno.equals(""))
                jsondata.put("wareno", sWareno);
            if (!sProdyear.equals(""))
                jsondata.put("prodyear", sProdyear);
            if (!sSeasonname.equals(""))
                jsondata.put("seasonname", sSeasonname);
            if (lBrandid > 0)
                jsondata.put("brandid", lBrandid);
            if (lProvid > 0)
                jsondata.put("provid", lProvid);
            if (lTypeid > 0)
                jsondata.put("typeid", lTypeid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign value is inserted into the text as it is, so HttpUtil.getSign must return valid
        // JSON for the body to parse.
        String postdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), progtitle) + ",\"data\":" + jsondata + "}";

        // Created on the UI thread, so handleMessage runs there. Only messages whose what is 0x123
        // are handled.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        String result = msg.obj.toString();
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            int code = jsonData.getInt("code");
                            // A code of 0 is an error message from the server. Rolling page back
                            // lets the next onLoad request the same page again.
                            if (code == 0) {
                                ToastUtil.makeText(DefiwareActivity.this, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {
                                setMsg(jsonData.getString("msg"));
                                myRelogin(DefiwareActivity.this);
                            } else {
                                myLoadView(jsonData.getString("data"));
                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is reported as a network fault, and page is
                            // rolled back as in the code 0 branch.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DefiwareActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The progress dialog is shown before the thread starts, so it is up before any reply can
        // dismiss it.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * result is the data string, which holds total and a list array. totalrecord is taken before
     * the rows, so it is set even when a row then fails to parse.
     */
    private void myLoadView(String result) {
        try {
            JSONObject jsonData = new JSONObject(result);
            totalrecord = jsonData.getInt("total");

            JSONArray jsonArray = new JSONArray(jsonData.getString("list"));
            int jsonSize = jsonArray.length();
            for (int i = 0; i < jsonSize; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                Long id = jo.getLong("wareid");
                // indexOf is a linear scan of keys; a wareid already listed, for example after an
                // earlier page shifted on the server, is skipped.
                int p = keys.indexOf(id.toString());
                // 不重复装载
                if (p < 0) {
                    //将信息绑定到list view上
                    Warecode ware = new Warecode();
                    ware.setWareid(id);
                    ware.setWarename(jo.getString("warename"));
                    ware.setWareno(jo.getString("wareno"));
                    ware.setBrandname(jo.getString("brandname"));
                    ware.setTypename(jo.getString("typename"));
                    ware.setUnits(jo.getString("units"));
                    ware.setProdyear(jo.getString("prodyear"));
                    ware.setSeasonname(jo.getString("seasonname"));
                    // retailsale is read as a string and then parsed; a non-numeric value throws
                    // and lands in the generic catch below.
                    ware.setRetailsale(Float.parseFloat(jo.getString("retailsale")));
                    ware.setImagename(jo.getString("imagename"));
                    ware.setNoused(jo.getInt("noused"));
                    datasetList.add(ware);
                    //显示总共及已显示记录数
                    showrecord++;
                    keys.add(id.toString());
                }
            }
            myAdapter.notifyDataSetChanged();
            //显示总共及已显示记录数
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // Rows added before the failure stay in the list, and the adapter is told about them.
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(DefiwareActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //上拉刷新重载
    @Override
    public void onLoad() {
        // For example, 40 shown out of 40 total stops the pull without a request.
        if (showrecord >= totalrecord) {
            //服务端已全部加载信息
            listView.loadComplete();
            return;
        }
        // 延时加载下一页
        new Handler().postDelayed(new Runnable() {
            public void run() {
                page++;
                //调用后台继续请求数据
                myLoaddata();
                listView.loadComplete();
            }
        }, 1000);
    }

    //刷新ListView一项数据
    public void updateSingleRow(ListView list, int position) {
        int firstVisiblePosition = list.getFirstVisiblePosition();
        int lastVisiblePosition = list.getLastVisiblePosition();
        // Only visible rows have a child view. For example, first visible 5 and position 8 rebinds
        // child 3; an off-screen row gets its data when it scrolls into view.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            //获取指定位置view对象
            View view = list.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, list);
        }
    }

    private void myShowWareImage(final Warecode ware) {
        String imagename = ware.getImagename();
        // wareidForimage and viewIndex0 are taken here, so they identify the ware whose picture
        // the later upload or clear changes.
        wareidForimage = ware.getWareid();
        viewIndex0 = datasetList.indexOf(ware);
        if (ToolUtil.isNull(imagename)) {
            // With no picture there is no dialog: imageBigView stays null and the menu has no
            // clear entry.
            imageBigView = null;
            hasClearimage = false;
            //未设置图片，则选择图片
            myPopSelectPictureMenu();
        } else {
            tempFile = null;
            //实例化dialog
            dialog = new Dialog(DefiwareActivity.this, R.style.edit_AlertDialog_style);
            //加载布局文件
            dialog.setContentView(R.layout.image_view);
            //添加布局内的各种事件处理

            TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
            textWare.setText(ware.getWareno() + " " + ware.getWarename());

            ImageButton btn = (ImageButton) dialog.findViewById(R.id.button_close);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            imageBigView = (ImageView) dialog.findViewById(R.id.image);
            LinearLayout ll_bigpic = (LinearLayout) dialog.findViewById(R.id.ll_image);
            // Full-size picture URL with no resize parameter, unlike the 100x100 thumbnail in the
            // list.
            String imageurl = Constant.ALIOSS_FILE_HOST + imagename;
            //使用占位图片
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.pict_defa_ware_big)
                    .fallback(R.drawable.pict_defa_ware_big)
                    .error(R.drawable.pict_defa_ware_big);
            Glide.with(this).load(imageurl).apply(options).into(imageBigView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            //设置显示位置
            window.setGravity(Gravity.BOTTOM);
            // Tapping the big picture opens the same menu, with the clear entry added.
            imageBigView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasClearimage = true;
                    //更新商品图片
                    myPopSelectPictureMenu();
                }
            });
            Display displayZ = getWindowManager().getDefaultDisplay();
            window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is 95% of the display width, e.g. 1026 pixels on a 1080-pixel display.
            lp.width = (int) (displayZ.getWidth() * 0.95);
            window.setAttributes(lp);
            //将自定义Dialog显示
            dialog.show();
        }
    }

    //弹框选择选取图片
    private void myPopSelectPictureMenu() {
        // Reset so that the reply to an upload started from this menu does not close the dialog;
        // only myClearWareImage sets it back to true.
        isClearimage = false;
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        List<com.evmedex.bottompopfragmentmenu.MenuItem> menuItems = new ArrayList<>();
        com.evmedex.bottompopfragmentmenu.MenuItem menuItem1 = new com.evmedex.bottompopfragmentmenu.MenuItem();
        menuItem1.setText("拍照");
        menuItem1.setStyle(com.evmedex.bottompopfragmentmenu.MenuItem.MenuItemStyle.COMMON);
        menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
            @Override
            public void onClickMenuItem(View v, com.evmedex.bottompopfragmentmenu.MenuItem menuItem) {
                myCamera(v);
            }
        });
        com.evmedex.bottompopfragmentmenu.MenuItem menuItem2 = new com.evmedex.bottompopfragmentmenu.MenuItem();
        menuItem2.setText("从相册中选择图片");
        menuItem2.setStyle(com.evmedex.bottompopfragmentmenu.MenuItem.MenuItemStyle.COMMON);
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, com.evmedex.bottompopfragmentmenu.MenuItem menuItem) {
                myGallery(v);
            }
        });
        menuItems.add(menuItem1);
        menuItems.add(menuItem2);

        // The clear entry appears only when the menu was opened from an existing picture.
        if (hasClearimage) {
            com.evmedex.bottompopfragmentmenu.MenuItem menuItem3 = new com.evmedex.bottompopfragmentmenu.MenuItem();
            menuItem3.setText("清除图片");
            menuItem3.setStyle(com.evmedex.bottompopfragmentmenu.MenuItem.MenuItemStyle.COMMON);
            menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem3) {
                @Override
                public void onClickMenuItem(View v, com.evmedex.bottompopfragmentmenu.MenuItem menuItem) {
                    //询问是否清除
                    AlertDialog.Builder builder = new AlertDialog.Builder(DefiwareActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要清除图片?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //调用接口清除图片
                            myClearWareImage();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //什么都不用做
                        }
                    });
                    builder.show();
                }
            });
            menuItems.add(menuItem3);
        }
        bottomMenuFragment.setMenuItems(menuItems);
        bottomMenuFragment.show(getSupportFragmentManager(), "BottomMenuFragment");
    }

    private void myClearWareImage() {
        // Set before the request, so the positive reply closes the picture dialog.
        isClearimage = true;
        //提交图片更新
        myUpdateWareImagename("");
        // The row is updated at once and does not wait for the server reply.
        datasetList.get(viewIndex0).setImagename("");
        myAdapter.notifyDataSetChanged();
    }

    private void myCamera(View view) {
        // User id 100 gets the "演示用户没有此项功能" toast and no camera.
        if (userInfo.getUserid() == 100) {
            ToastUtil.makeText(this, "演示用户没有此项功能!", Toast.LENGTH_SHORT).show();
            return;
        }
        System.out.println(">>>>>>  myCamera   0000 ");
        // Without an SD card the method returns and nothing else happens.
        if (CameraUtil.hasSdcard()) {
            File pictureFile = new File(mExtStorDir, IMAGE_FILE_NAME);
            //使用隐式意图，调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            System.out.println(">>>>> camera pictureFile= " + pictureFile.toString());
            // 照相后的缩略图会保存在返回的intent中，这样会导致返回的图片是压缩过的，所以指定了目标uri，照相后的图片会保存在uri所指向的文件中
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.evmedex.evydress.fileprovider", pictureFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            }
            // Request code 1 is matched in onActivityResult to start the crop.
            startActivityForResult(intent, 1);//采用ForResult打开
        }
    }

    public void myGallery(View view) {
        // The same demo-user check as the camera.
        if (userInfo.getUserid() == 100) {
            ToastUtil.makeText(this, "演示用户没有此项功能!", Toast.LENGTH_SHORT).show();
            return;
        }
		/*调用系统图库选择图片*/
        Intent getImage = new Intent(Intent.ACTION_PICK);
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is matched in onActivityResult, which crops the picked image.
        startActivityForResult(getImage, 2);
    }

    /*回调方法，从第二个页面回来的时候会执行这个方法*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is Activity.RESULT_CANCELED. A cancelled result returns before the super call, so it
        // is not passed on.
        if (resultCode == 0) { //为了将父类的类型的空数据去掉,父类类型为空0
            return;
        }
        switch (requestCode) {
            case 1: //相机
                //判断sd卡是否存在
                if (CameraUtil.hasSdcard()) {
                    // Reads the same name under the same external storage directory that myCamera
                    // used through mExtStorDir.
                    File imageFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                    // The crop is handed a MediaStore content Uri for the photo rather than a file
                    // path.
                    Uri mImageCaptureUri = getImageContentUri(imageFile);
                    cropRawPhoto(mImageCaptureUri);
                } else {
                    Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
                }
                break;
            case 2: //相册
                //Get the Uri of the selected image
                Uri selectedImageUri = data.getData();
                cropRawPhoto(selectedImageUri);
                break;
            case 3: //裁图
                try {
                    //获得图片
                    Bitmap cropBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(mUriPath));
                    setImageToWareView(data, cropBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

        }
        //需要添加下面这句，才能把回调传递到fragment中
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 转换 content:// uri
     */
    public Uri getImageContentUri(File imageFile) {
        // Looks up the MediaStore row whose data column equals this absolute path.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // An existing file that is not yet indexed is inserted into MediaStore, and the new
            // row's Uri is returned. If the file does not exist the result is null, and that null
            // is what cropRawPhoto receives.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * 缩放图片并上传，更新商品图片显示
     */
    private void setImageToWareView(Intent data, final Bitmap bitmap) {
        // The crop writes its picture to mUriPath, so data is null after a crop; the bitmap read
        // from that file is what counts. The upload runs on a thread of its own.
        if (bitmap != null) {
            // Scaling, saving and uploading block, so they run off the UI thread; the view and
            // list updates go back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                //获取Bitmap内容
                Bitmap bmpScale = CameraUtil.imageZoom(bitmap, 200.0);
                //保存图片至本地，上传用
                final String fileName = UUID.randomUUID() + ".jpg";
                String path = UserInfo.runpathtemp + fileName;
                final File filePic = FileUtil.saveFile(path, bmpScale);
                if (filePic != null) {
                    //上传到阿里云
                    AliossUtil oss = new AliossUtil();
                    String rt = oss.upload("imgware/" + fileName, path);
                    // A null result stops the thread quietly: the row, the server and the local
                    // file are all left unchanged.
                    if (rt == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    //刷新显示
                    String imageurl = Constant.ALIOSS_FILE_HOST + "imgware/" + fileName;
                    // imageBigView is null when the picture was added without the dialog.
                    if (imageBigView != null) {
                        Glide.with(DefiwareActivity.this).load(imageurl).into(imageBigView);
                    }
                    // The order matters: the row shows the new picture first, then the temporary
                    // file is removed, then the server is told the new name.
                    datasetList.get(viewIndex0).setImagename("imgware/" + fileName);
                    myAdapter.notifyDataSetChanged();
                    //删除本地文件
                    filePic.delete();
                    //通知服务端新的图片路径名
                    myUpdateWareImagename("imgware/" + fileName);
                        }
                    });
                }
            } catch (Exception edc) {
                edc.printStackTrace();
            }
                }
            }).start();
        }
    }

    /**
     * @param uri origin image` path
     */
    public void cropRawPhoto(Uri uri) {
        // Asks the system crop activity for a square crop, with the size taken from output_X and
        // output_Y.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");//设置数据源
        // 设置裁剪
        intent.putExtra("crop", "true");
        //设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        // 裁剪后是否返回图片（这里即返回裁剪后的图片，避免返回null，假如不需要图片，则false）
        intent.putExtra("return-data", true);
        // 裁剪后的图片保存路径
        String fileName = System.currentTimeMillis() + CROP_IMAGE_FILE_NAME;
        mUriPath = Uri.parse("file://" + (new File(mExtStorDir, fileName)).getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriPath);
        // 输出图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 默认都是false，当用uri保存结果的时候，data的值为null
        intent.putExtra("return-data", false);
        // Request code 3 leads to the decode and upload in onActivityResult.
        startActivityForResult(intent, 3);
    }

    //更新商品图片
    private void myUpdateWareImagename(String imagename) {
        // An empty imagename clears the picture and any other value sets it; the ware is taken
        // from wareidForimage.
        String url = userInfo.getApiurl() + "warecode/updateImage.do";
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("wareid", wareidForimage);
            jsondata.put("imagename", imagename);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String postdata = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                userInfo.getAccesskey(), progtitle) + ",\"data\":" + jsondata + "}";

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x123:
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the reply is not JSON.
                        CustomProgressDialog.dismissprogress();
                        String result = msg.obj.toString();
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            int code = jsonData.getInt("code");
                            setMsg(jsonData.getString("msg"));
                            // A code of 0 shows the server's message, and a negative code forces a
                            // new login.
                            if (code == 0) {
                                ToastUtil.makeText(DefiwareActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            } else if (code < 0) {
                                myRelogin();
                            } else {
                                // A positive reply closes the picture dialog only after a clear;
                                // after an upload the dialog stays open with the new picture.
                                if (isClearimage) {
                                    dialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(DefiwareActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, postdata, handler)).start();
    }

    /**
     * 定义对象获取及缓冲集合
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder mHolder;

        @Override
        public int getCount() {
            // The row count follows datasetList directly.
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, not the wareid, so the click handler reads the wareid from
            // the row's text view instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Inflated with a null parent, and only when no recycled view is given; later
                // calls reuse the holder from the view's tag.
                convertView = getLayoutInflater().inflate(R.layout.item_defiware, null);
                mHolder = new ViewHolder();
                mHolder.textWareid = (TextView) convertView.findViewById(R.id.text_wareid);
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textTypename = (TextView) convertView.findViewById(R.id.text_typename);
                mHolder.textBrandname = (TextView) convertView.findViewById(R.id.text_brandname);
                mHolder.textProdyear = (TextView) convertView.findViewById(R.id.text_prodyear);
                mHolder.textSeasonname = (TextView) convertView.findViewById(R.id.text_seasonname);
                mHolder.textRetailsale = (TextView) convertView.findViewById(R.id.text_retailsale);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Warecode ware = datasetList.get(position);
            mHolder.textWareid.setText(ware.getWareid().toString());
            mHolder.textWarename.setText(ware.getWarename());
            mHolder.textWareno.setText(ware.getWareno());
            mHolder.textTypename.setText(ware.getTypename());
            mHolder.textBrandname.setText(ware.getBrandname());
            mHolder.textProdyear.setText(ware.getProdyear());
            mHolder.textUnits.setText(ware.getUnits());
            mHolder.textSeasonname.setText(ware.getSeasonname());
            mHolder.textRetailsale.setText("￥" + ToolUtil.formatNumber(ware.getRetailsale(), 2));
            // A noused value of 1 draws the name in textColor1 and any other value in colorAccent.
            if (ware.getNoused() == 1) {
                mHolder.textWarename.setTextColor(getResources().getColor(R.color.textColor1));
            } else {
                mHolder.textWarename.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            String imageurl;
            String imagename = ware.getImagename();
            if (!ToolUtil.isNull(imagename)) {
                // Appends an OSS image-processing parameter, so the server returns a 100 by 100
                // filled thumbnail rather than the full picture.
                imageurl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                //使用占位图片
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(DefiwareActivity.this).load(imageurl).apply(options).into(mHolder.imageWare);
            } else {
                // The pending Glide load is cleared before setting the default, so a late image
                // from this recycled view's earlier row cannot replace it.
                Glide.with(DefiwareActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            //商品图片点击事件放大
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(ware);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's views so that getView does not call findViewById again for recycled rows.
         */
        class ViewHolder {
            TextView textWareid;
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textProdyear;
            TextView textSeasonname;
            TextView textRetailsale;
            TextView textTypename;
            TextView textBrandname;
            ImageView imageWare;
        }
    }

    //android 6.0 +的动态权限获取管理

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

    /**
     * Camera and storage write access, needed for the photo, the crop file and the local upload
     * copy.
     */
    private String[] permissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void getPermission(){
        // Asks only when one or more of the two permissions is missing; 1 is the request code
        // passed back in the callbacks.
        if(!EasyPermissions.hasPermissions(this,permissions)){
            //未拥有全部权限时请求权限
            EasyPermissions.requestPermissions(this,"需要获取您的相册、照相使用权限",1,permissions);
        }
    }

    /**
     * Called through EasyPermissions after the user grants the request; the camera and gallery
     * actions do not wait for it.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            //当所需权限被用户允许后，会回调此方法，在这个方法里可以执行需要权限的操作

    }

    /**
     * Called through EasyPermissions after the user refuses one or more of the permissions.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
