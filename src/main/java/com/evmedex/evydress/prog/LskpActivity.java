/*
 * Runs a retail sales-note screen that can create, load, edit, hang, revert and delete a sale note
 * on the server, and shows the note's ware-and-colour lines in a swipeable list. Each server call
 * builds a signed JSON envelope, shows a progress dialog, runs AccessNetwork on a new thread, and
 * handles the reply in a Handler: code 0 shows the server message and stops, a negative code
 * forces a relogin, and a positive code applies the result. The state flags zttag and noteStatetag
 * drive mySetStatus, which must run after each state change to lock or unlock inputs. Line rows
 * live in datasetList, with a parallel keys list of "^wareid^colorid^" strings.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.DepartmentHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.GuestvipHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Waresaleh;
import com.evmedex.evydress.model.Waresalem;
import com.evmedex.pullview.PullXListView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LskpActivity extends BaseNoteActivity {
    /**
     * Static reference to the most recently created instance, set in onCreate. Several request
     * builders read progtitle through it instead of through this, so it must point at the live
     * screen before any request runs.
     */
    public static LskpActivity instance = null;

    private Button buttonKp;
    private Button buttonSk;
    private Button buttonCancel;
    private EditText editHandno;
    private EditText editRemark;

    //  键盘监听事件(零售开单界面)
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Consumes every Enter key event by returning true, but acts only on key-up. It sends
            // a header update that always carries the note number. The remark is added only when
            // the view is the remark field; Enter in any other view sends the note number alone.
            if(i == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // The Waresaleh here works only as a flag set. myUpdateNotehead checks which
                    // getters are non-null to choose the keys it sends, but it reads the values
                    // from the activity's own views and fields.
                    Waresaleh waresaleh = new Waresaleh();
                    if (view.getId() == R.id.edit_remark) {
                        waresaleh.setRemark(editRemark.getText().toString());
                    }
                    myUpdateNotehead(waresaleh);
                }
                return true;
            }
            return false;
        }
    };

    //  焦点监听事件
    View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the current text is stored in sText. On focus loss an update is sent
            // only if the text differs, so tabbing through a field without editing it causes no
            // request.
            if (hasFocus) {
                if (v.getId() == R.id.edit_remark) {
                    sText = editRemark.getText().toString();
                } else if (v.getId() == R.id.edit_handno) {
                    sText = editHandno.getText().toString();
                }
            } else {
                // A fresh Waresaleh per focus loss means only the field that lost focus is
                // flagged. A blur on the remark field never resends the hand number, and the
                // reverse also holds.
                Waresaleh waresaleh = new Waresaleh();
                // The remark and hand number fields are each compared with the text captured on focus gain.
                if (v.getId() == R.id.edit_remark) {
                    waresaleh.setRemark(editRemark.getText().toString());
                    // String.equals against the captured text. Typing a change and then typing it
                    // back to the original value before leaving the field sends nothing.
                    if (!waresaleh.getRemark().equals(sText)) {
                        myUpdateNotehead(waresaleh);
                    }
                } else if (v.getId() == R.id.edit_handno) {
                    waresaleh.setHandno(editHandno.getText().toString());
                    if (!waresaleh.getHandno().equals(sText)) {
                        myUpdateNotehead(waresaleh);
                    }
                }
            }
        }
    };

    /**
     * Header rows that open picker screens. mySetStatus attaches or removes their click handlers
     * and shows or hides their right-hand arrow icons.
     */
    private LSettingItem itemDptname;
    private LSettingItem itemSalemanname;
    private LSettingItem itemGuestname;
    private LSettingItem itemHousename;
    /**
     * Labels for the header values. These are public, and myClsNote blanks them. The matching name
     * fields keep their values, so the open-note button can restore them.
     */
    public TextView textDptname;
    public TextView textSalemanname;
    public TextView textGuestname;
    public TextView textHousename;

    // Adapter类型
    public class MyAdapter extends BaseAdapter {
        /**
         * Holder for the row being bound. It is reassigned on every getView call from the row's
         * tag, so it holds no state between calls.
         */
        private ViewHolder mHolder;

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inserts at index 0 so new lines appear at the top, matching the order used by myAdd. It
         * returns the new row count.
         */
        public int addItem(Waresalem waresalem) {
            datasetList.add(0, waresalem);
            notifyDataSetChanged();
            return getCount();
        }
        /**
         * Removes by adapter position and refreshes. The caller must pass a position that is still
         * valid; myDeleteItem passes the position captured when the row's delete button was bound.
         */
        public int deleteItem(int position) {
            datasetList.remove(position);
            notifyDataSetChanged();
            return getCount();
        }
        public int updateItem(int position, Waresalem waresalem) {
            datasetList.set(position, waresalem);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row is inflated and its child views are looked up once,
            // then stored in the view's tag. A recycled convertView skips the lookups and reads
            // its holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);
                mHolder = new ViewHolder();
                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
                mHolder.textPrice0 = (TextView) convertView.findViewById(R.id.text_price0);
                mHolder.textDiscount = (TextView) convertView.findViewById(R.id.text_discount);
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                mHolder.front = convertView.findViewById(R.id.ll_front);
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);
                mHolder.textProdno = (TextView) convertView.findViewById(R.id.text_prodno);
                // The product-number label is made visible on every inflated row. This shared item
                // layout is set up for this screen, which always shows that label.
                mHolder.textProdno.setVisibility(View.VISIBLE);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // The row's item is captured as final so the image-click and delete-click listeners
            // created below act on this row's data. Otherwise they could act on whatever the
            // recycled view later shows.
            final Waresalem dal = (Waresalem) datasetList.get(position);

            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText(dal.getUnits());
            mHolder.textProdno.setText(dal.getProdno());
            mHolder.textColorname.setText(dal.getColorname());
            // Quantity is shown through formatNumstr on its string form. Amount, price, list price
            // and discount are shown with two decimals through formatDecimal.
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(),2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(),2));
            mHolder.textPrice0.setText(ToolUtil.formatDecimal(dal.getPrice0(),2));
            mHolder.textDiscount.setText(ToolUtil.formatDecimal(dal.getDiscount(),2));

            String imagename = dal.getImagename();
            // Rows with an image name load a thumbnail through Glide. The placeholder, fallback
            // and error options all use the same default ware picture, so a failed or slow load
            // still shows something.
            if (!ToolUtil.isNull(imagename)){
                //  缩略图
                String imageurl = Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(LskpActivity.this).load(imageurl).apply(options).into(mHolder.imageWare);
            }
            else{
                // Clearing the Glide target first cancels any load still pending for this recycled
                // view. Otherwise an earlier row's thumbnail could arrive after the default
                // picture is set.
                Glide.with(LskpActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            //  点击看大图
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myShowWareImage(dal);
                }
            });

            //  删除按钮
            mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete button sits behind the swiped front layer. Confirming sends the
                    // server delete for this row's ware and colour, and the list row is removed
                    // only after the server replies with success.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LskpActivity.this);
                    builder.setIcon(R.drawable.dialog_question);
                    builder.setTitle("提示信息");
                    builder.setMessage("您是否要删除当前商品记录?");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The swiped row is slid back before the request starts, with both
                            // "yes" and "no", so no row stays open after the dialog closes.
                            listView.slideBack();   //  还原滑动项
                            myDeleteWare(dal, position);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            listView.slideBack();   //  还原滑动项
                        }
                    });
                    builder.show();
                }
            }) ;

            return convertView;
        }

        /**
         * Caches the child views of one list row so getView does not look them up again on reuse.
         */
        class ViewHolder {
            View front;
            Button buttonDelete;
            TextView textWareno, textWarename, textUnits, textColorname;   //  品号,品名,单位
            TextView textAmount, textCurr;
            TextView textPrice0, textPrice, textDiscount;
            TextView textProdno;
            ImageView imageWare;

        }
    }

    //  =========== 以下为页面变量  ===================
    public Long houseid = 0l;          //  店铺ID
    /**
     * An id of zero means "not chosen". The scan and select buttons refuse to open while houseid
     * is zero or below, and myCommitNote checks guestid and houseid the same way before
     * submitting.
     */
    public Long guestid = 0l;          //  客户ID
    public Long dptid = 0l;            //  部门ID
    public Long salemanid = 0l;        //  导购员ID

    /**
     * Cached display names. myClsNote clears the labels but not these fields, and the open-note
     * click copies them back into the labels before requesting a new note.
     */
    private String housename = "";
    private String dptname = "";
    private String salemanname = "";

    /**
     * VIP discount factor and points rate of the chosen customer. They default to 1 and 0, meaning
     * no discount and no points. myNewNote and myClsNote reset them, and the customer picker
     * result or a loaded note header overwrites them.
     */
    public Float vipdiscount = Float.valueOf(1);    public Float vipcentrate = Float.valueOf(0);
    /**
     * Price type returned by the server when a note is created, or by the shop picker. It is
     * stored for other screens and is not used by the code shown here.
     */
    public Integer pricetype = 0;

    /**
     * Note totals as reported by the server, either in the line-list reply or in the delete reply.
     * They are not summed locally.
     */
    public Float totalamt;              //  单据总数量
    public Double totalcurr;            //  单据销售金额
    /**
     * Set to true after a successful header update or a date confirmation, and not reset in this
     * class. It marks that the note changed during this session.
     */
    public Boolean haveRefushItem = false;
    /**
     * Rows bound by MyAdapter. Every change here must also change the parallel keys list, or
     * duplicate checks and deletes will look up the wrong rows.
     */
    public ArrayList<Waresalem> datasetList = new ArrayList<>();

    /**
     * Built at field initialization, so it exists before onCreate attaches it to the list view.
     */
    public MyAdapter myAdapter = new MyAdapter();
    public Integer progid = 0;          //  模块ID
    public String progno = "";          //  模块代码
    public String progtitle = "";       //  模块标题
    /**
     * zttag moves to 1 when a note is created or reverted, to 0 on hang or delete, and to 1 or 2
     * when a note is loaded, depending on its server state. mySetStatus reads only whether it
     * equals 1.
     */
    public Integer zttag = 0;           //  单据状态 0- 已经挂单; 1- 正在开单; 2- 已提交


    //  生命周期onCreate()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before myInit and initView look up views by id. instance is
        // set early so that request builders using it work during setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lskp);
        instance = this;

        myInit(true);

        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

        //  取传入参数值
        Intent prog = getIntent();

        // The caller must supply progtitle and progno. Calling toString on a missing extra throws,
        // so the screen cannot open without them. progtitle is also passed to HttpUtil.getSign for
        // every request.
        progtitle = prog.getStringExtra("progtitle").toString();        //  必须初始化
        progno  = prog.getStringExtra("progno").toString();             //  必须初始化
        progid = prog.getIntExtra("progid", 0);

        //  设置标题
        textTitle.setText(progtitle);

        //  视图初始化
        initView();

        //   隐藏buttonSr
        buttonSr.clearAnimation();
        // The animation is cleared before hiding the view, so no running animation keeps drawing
        // the hidden button.
        buttonSr.setVisibility(View.GONE);
     }

    //  视图初始化
    private void initView(){

        // Finds the controls and wires their listeners, then puts the screen into its idle state.
        // That idle state needs userInfo defaults, then mySetStatus, then myClsNote, in that
        // order.
        buttonKp = (Button) findViewById(R.id.button_kp);
        buttonSk = (Button) findViewById(R.id.button_sk);
        buttonCancel = (Button) findViewById(R.id.button_cancel);

        textGuestname = (TextView) findViewById(R.id.text_guestname);       //  零售客户
        textHousename = (TextView) findViewById(R.id.text_housename);       //  店铺
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editHandno.addTextChangedListener(new EditChangedListener(editHandno));

        editRemark = (EditText) findViewById(R.id.edit_remark);

        textDptname = (TextView) findViewById(R.id.text_dptname);           //  导购部门
        textSalemanname = (TextView) findViewById(R.id.text_salemanname);   //  导购员

        // The same focus listener serves both text fields. It tells them apart by view id, which
        // is how sText can be shared.
        editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
        editRemark.setOnFocusChangeListener(onMyFocusChangeListener);

        itemSalemanname = (LSettingItem) findViewById(R.id.item_salemanname);
        itemDptname = (LSettingItem) findViewById(R.id.item_dptname);
        itemGuestname = (LSettingItem) findViewById(R.id.item_guestname);
        itemHousename = (LSettingItem) findViewById(R.id.item_housename);

        //  日期初始化
        initDatePicker();

        //  去掉item箭头
        findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        // The list is a pull-to-load view. myAdd and myLoadView set its height from the row count
        // times iItemHeight, so it can sit inside a scrolling page.
        listView = (PullXListView) findViewById(R.id.listViewMx);
        listView.setInteface(this);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);

        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A tapped row opens the quantity editor for that ware. viewIndex is stored first
                // so the screen reached from here can find the row through the activity.
                if (isFastClick()) return;

                viewIndex = position;

                // 选择后,修改该行的单据数量
                Intent intent = new Intent();
                intent.setClass(LskpActivity.this, Lskp_srActivity.class);
                intent.putExtra("noteno", textNoteno.getText().toString());
                intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());

                //   已提交或非本人的单据只能浏览
                if (noteStatetag != 1  && noteIsown) {
                    // onlybrowse is 0 only when the note's state is not 1 and the note belongs to
                    // the current operator. Every other case sends 1.
                    intent.putExtra("onlybrowse", 0);
                }
                else{
                    intent.putExtra("onlybrowse", 1);
                }

                startActivity(intent);
            }
        });

        buttonBar.setBackgroundResource(R.drawable.btn_click_pressed_color_gray);
        buttonSr.setBackgroundResource(R.drawable.btn_click_pressed_color_gray);
        buttonSel.setBackgroundResource(R.drawable.btn_click_pressed_color_gray);

        // Hidden again here as well as in onCreate, because initView runs between the two calls.
        buttonSr.setVisibility(View.GONE);

        //  扫码
        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops repeated taps that arrive close together, so one tap cannot
                // open the scan screen twice.
                if (isFastClick()) return;

                if (houseid <= 0l) {
                    ToastUtil.makeText(LskpActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 选择后,添加或修改单据数量
                Intent intent = new Intent();
                intent.setClass(LskpActivity.this, Lskp_barActivity.class);
                startActivity(intent);
            }
        });

        //  选择
        buttonSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;

                // Both ways of adding lines need a shop, because the line screens work against the
                // note's shop. The toast stops the flow until a shop is picked.
                if (houseid <= 0l) {
                    ToastUtil.makeText(LskpActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                    return;
                }
    
                // 选择后,添加或修改单据数量
                Intent intent = new Intent();
                intent.setClass(LskpActivity.this, Lskp_handActivity.class);
                startActivity(intent);
            }
        });

        //  开单
        buttonKp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) return;

                //   初始化textView
                textHousename.setText(housename);
                textSalemanname.setText(salemanname);
                textDptname.setText(dptname);

                //  新增单据(请求服务)
                myNewNote();
           }
        });

        //  收款
        buttonSk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastClick()) return;

                // Payment needs at least one line. The check uses the local row list, not the
                // server totals.
                if (datasetList.size() <= 0) {
                    ToastUtil.makeText(LskpActivity.this, "当前单据没有商品明细，不允许结算!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 进入收款界面
                Intent intent = new Intent();
                intent.setClass(LskpActivity.this, Lskp_skActivity.class);
                startActivity(intent);
           }
        });

        //  删除单据
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog leads to myDeleteNote. The "no" button has an empty handler,
                // so the dialog simply closes.
                if (isFastClick()) return;

                /* 定义一个弹出框对象  */
                AlertDialog.Builder builder = new AlertDialog.Builder(LskpActivity.this);
                builder.setIcon(R.drawable.dialog_question);     // 设置图标
                builder.setTitle("提示信息");     // 设置标题
                builder.setMessage("您是否要删除当前单据?");         // 设置要显示的信息
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {// 设置确定按键及处理事件
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //  删除单据(请求服务)
                        myDeleteNote();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  // 设置取消按键
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.show();
            }
        });

        //  重新初始化
        guestid =0l;
        // Defaults for a new note come from the logged-in user's shop and user id, and the
        // customer is cleared. The department id keeps its field default of 0.
        houseid = userInfo.getHouseid();
        housename = userInfo.getHousename();

        salemanname = userInfo.getUsername();
        salemanid = userInfo.getUserid();

        // These labels are set and then cleared by myClsNote just below. The values survive only
        // in housename and salemanname until the open-note button copies them back.
        textHousename.setText(housename);
        textSalemanname.setText(salemanname);

        //   设置按钮状态及各项初始值
        mySetStatus();

        //  清空已打开的单据
        myClsNote();
    }



    //   显示右上角菜单
    @Override
    protected void myRightButtonClick(){

        // The menu is rebuilt each time it opens, so its items always match the current zttag and
        // note state.
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();

        // While a note is being written, only the hang and discount items appear. Otherwise query
        // and print appear, plus the revert item when the operator owns a note whose state is 1.
        if (zttag == 1) {   //  开单状态 (只有:挂单, 打折)
            menuItems.add(new MenuItem(R.drawable.menu_hang_24dp, "挂单"));
            menuItems.add(new MenuItem(R.drawable.menu_discount_24dp, "打折"));
        }
        else {      //  显示(只有:查询, 撤单, 打印)
            menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "查询"));
            if (noteIsown && noteStatetag==1) menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
            menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
        }

        Display display = getWindowManager().getDefaultDisplay();
        // The menu width is 40 percent of the display width. For example, 0.4 times a 1080-pixel
        // display gives a 432-pixel menu.
        double n = 0.4;

        mTopRightMenu
                .setWidth((int) (n * display.getWidth()))
                .showIcon(true)     //显示菜单图标
                .dimBackground(true)        //背景变暗
                .needAnimationStyle(true)   //显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {

                        // Items are dispatched by their caption text, not by position, because the
                        // item list changes with state. The captions here must stay identical to
                        // those used when the list is built.
                        String cap = ((MenuItem) mTopRightMenu.getMenuItemList().get(position)).getText();
                        if (cap.equals("挂单")){
                            if (datasetList.size() <= 0) {
                                ToastUtil.makeText(LskpActivity.this, "零售单没有商品记录，不允许挂单！", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            /* 定义一个弹出框对象  */
                            AlertDialog.Builder builder = new AlertDialog.Builder(LskpActivity.this);
                            builder.setIcon(R.drawable.dialog_question);     // 设置图标
                            builder.setTitle("提示信息");           // 设置标题
                            builder.setMessage("您是否要确认挂单?");         // 设置要显示的信息
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {// 设置确定按键及处理事件
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //  挂单
                                    myHangNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  // 设置取消按键
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder.show();
                        }
                        else if(cap.equals("打折")){
                            // With no rows this shows a toast. With rows, this branch has no
                            // further step.
                            if (datasetList.size() <= 0) {
                                ToastUtil.makeText(LskpActivity.this, "零售单没有商品记录，不允许打折！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else if(cap.equals("打印")){
                            Intent intent = new Intent();
                            intent.setClass(LskpActivity.this, PrintActivity.class);

                            intent.putExtra("noteno",textNoteno.getText().toString());
                            intent.putExtra("progid", 4001);

                            startActivity(intent);
                        }
                        else if(cap.equals("查询")){
                            Intent intent = new Intent();
                            intent.setClass(LskpActivity.this, Lskp_cxActivity.class);

                            startActivity(intent);
                        }
                        else if(cap.equals("撤单")){
                            /* 定义一个弹出框对象  */
                            AlertDialog.Builder builder = new AlertDialog.Builder(LskpActivity.this);
                            builder.setIcon(R.drawable.dialog_question);     // 设置图标
                            builder.setTitle("提示信息");           // 设置标题
                            builder.setMessage("您是否要确认要撤单?");         // 设置要显示的信息
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {// 设置确定按键及处理事件
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //  撤单(请求服务)
                                    myCancelNote();
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  // 设置取消按键
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder.show();
                        }

                    }
                })
                .showAsDropDown(buttonRight);
    }

    //  ================  挂单  ================
    private void myHangNote(){

        //   退出开单状态
        zttag = 0;

        //  清空已打开的单据
        myClsNote();

        //   设置按钮状态及各项初始值
        mySetStatus();
    }


    //  ================  撤单  ================
    private void myCancelNote(){
        //   请求服务参数
        final JSONObject params = new JSONObject();
        // Reverting sends the note number with statetag 0 to the same commit endpoint that
        // myCommitNote uses with a caller-chosen state.
        try {
            params.put("noteno", noteno);
            params.put("statetag", 0);
        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each request body is the string {"sign":...,"data":...}. The signature comes from
        // HttpUtil.getSign using the account id, user id, access key and module title, and the
        // JSONObject is written in as its toString form.
        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "waresaleh/commit.do";

        // A Handler created without a Looper argument binds to the current thread's looper, which
        // here is the UI thread. That lets the network thread post its result, and the UI is
        // updated only from this callback.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                // Only messages whose what field is 291 are handled. Anything else AccessNetwork
                // posts is ignored, and the progress dialog then stays up.
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonres = new JSONObject(jsonmsg);
                        int errcode = jsonres.getInt("code");
                        String errmsg = jsonres.getString("msg");

                        // Code 0 and negative codes return early. A positive code shows the server
                        // message, then falls through to reopen the note by setting noteStatetag
                        // to 0 and zttag to 1.
                        if (errcode == 0) {
                            ToastUtil.makeText(LskpActivity.this, jsonres.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (errcode < 0 ) {     //  登录超时
                            setMsg(errmsg);
                            myRelogin(LskpActivity.this);
                            return;
                        } else {
                            ToastUtil.makeText(LskpActivity.this, jsonres.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                        // The progress dialog is dismissed before mySetStatus so the rebuilt
                        // controls are not hidden behind it.
                        CustomProgressDialog.dismissprogress();

                        //  更新状态
                        noteStatetag = 0;       //--  撤单,改为开单状态
                        zttag = 1;
                        mySetStatus();
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();

    }

    //  ================  返回   ================
    @Override
    public void onBackPressed() {
        // Back goes through myReturn, which only finishes this screen. No request is made, so an
        // open note remains on the server as it stands.
        myReturn();
    }

    //  =================  返回  退出  ===================
    @Override
    protected void myReturn(){
        finish();
    }

    //  日期初始化
    private void initDatePicker(){

        // The picker accepts dates from 1900 to 2099. Its callback writes the chosen time into
        // textNotedate through DateUtil.long2Str, with the second argument true.
        datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                textNotedate.setText(DateUtil.long2Str(timestamp, true));
            }
        }, "1900-01-01 18:00", "2099-12-31 23:59"); // 日期范围

        //  自定义“确定按钮”监听
        View button_comfirm = datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm);
        // Replaces the picker's confirm listener. The picker's own onClick still runs first, then
        // a header update sends whatever textNotedate holds. If the server refuses, the update
        // handler restores notedatebak, which was saved when the picker opened.
        button_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerNotedate.onClick(view);

                // Marks the note as changed as soon as a date is confirmed, before the server has
                // answered.
                if (!haveRefushItem) {
                    haveRefushItem = true;
                }

                //  修改主单日期(请求服务)
                Waresaleh waresaleh = new Waresaleh();
                waresaleh.setNotedate(textNotedate.getText().toString());
                myUpdateNotehead(waresaleh);

            }
        });

        datePickerNotedate.setCancelable(false);        // 为真时，日期对话框可以通过回退按钮取消。否则，dialog 不能被取消。如果 dialog 可以取消，就会触发 onCancelListener.
        datePickerNotedate.setCanShowPreciseTime(true); //显示时分
        datePickerNotedate.setScrollLoop(false);        //不允许循环滚动
        datePickerNotedate.setCanShowAnim(false);       //不显示动画
    }

    //  ================  返回数据(加載整個單據)  ================
    public void myLoadNote(String noteno_value) {
        // noteno is set before the request so the line query started by myLoadNoteHead uses this
        // note.
        noteno = noteno_value;

        //   请求服务参数
        final String strurl = userInfo.getApiurl() + "waresaleh/getls.do";

        final JSONObject params = new JSONObject();

        try {
            params.put("noteno", noteno_value);
            // The field list aliases the VIP discount, points rate and salesperson name to the
            // keys that myLoadNoteHead reads. Renaming any alias here breaks that parser.
            params.put("fieldlist", "a.id,a.noteno,a.notedate,a.houseid,a.guestid,a.handno,a.orderno,a.operant,a.checkman,a.remark,b.housename,c.guestname,a.totalamt,a.totalcurr,"
                    + "d.vtname,d.discount as vipdiscount,d.centrate as vipcentrate,"
                    + "a.dptid,f.dptname,a.salemanid,e.epname as salemanname,a.statetag");

        }
        catch (JSONException e) {
            ToastUtil.makeText(LskpActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + params + "}";
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                if (httpmsg.what == 291) {
                    // Unlike the other handlers, this one dismisses the progress dialog first.
                    // myLoadNoteHead then starts the line query, which shows its own dialog.
                    CustomProgressDialog.dismissprogress();

                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonres = new JSONObject(jsonmsg);
                        int errcode = jsonres.getInt("code");
                        setMsg(jsonres.getString("msg"));
                        // The server message is kept with setMsg before branching, so the code 0
                        // toast and the relogin path both use the same text.
                        if (errcode == 0) {
                            ToastUtil.makeText(LskpActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        } else if (errcode < 0 ) {     //  登录超时
                            myRelogin(LskpActivity.this);
                        } else {
                            //  显示在主界面上
                            myLoadNoteHead(jsonres.getString("data") );
                        }
                    }
                    catch (JSONException e) {
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", strurl, jsonstr, handler)).start();
    }

    //  ================  新增单据(零售单)  ================
    private void myNewNote(){

        //  请空原有记录值
        datasetList.clear();
        // The local rows and keys are cleared before the request. Even if creation fails, the list
        // is empty and the customer and VIP values are back to their defaults.
        keys.clear();

        myAdapter.notifyDataSetChanged();

        guestid = 0l;

        textGuestname.setText("");

        vipdiscount = Float.valueOf(1);
        vipcentrate = Float.valueOf(0);

        final JSONObject params = new JSONObject();
        try {
            // The new note is created with the cached shop, salesperson and department, and
            // guestid is 0 because it was just reset.
            params.put("houseid", houseid);
            params.put("salemanid", salemanid);
            params.put("dptid", dptid);
            params.put("guestid", guestid);
        }
        catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), instance.progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "waresaleh/add.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                // On success the reply's data holds the new note number, price type and date.
                // noteno must be set here because every later header and line request sends it.
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonobj = new JSONObject(jsonmsg);
                        int errcode = jsonobj.getInt("code");

                        // 如果操作失败
                        if (errcode == 0 ) {
                            ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        else if (errcode < 0 ) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(LskpActivity.this);
                            return;
                        }

                        //  关闭打开模拟进度条
                        CustomProgressDialog.dismissprogress();

                        // 解析服务返回的json字符串
                        JSONObject dataobj = new JSONObject(jsonobj.getString("data"));

                        noteno = dataobj.getString("noteno");
                        pricetype = dataobj.getInt("pricetype");

                        Waresaleh waresaleh = new Waresaleh();
                        waresaleh.setNoteno(noteno);
                        // Keeps the first 16 characters, which is date, hour and minute.
                        // myUpdateNotehead appends ":00" when it sends the date back, so the two
                        // formats match.
                        waresaleh.setNotedate(dataobj.getString("notedate").substring(0, 16));
                        waresaleh.setTotalamt(0.0f);
                        waresaleh.setTotalcurr(0.0d);

                        waresaleh.setOperant(userInfo.getUsername());
                        waresaleh.setStatetag(0);

                        //  转入控件中
                        textNoteno.setText(waresaleh.getNoteno());
                        textNotedate.setText(waresaleh.getNotedate());

                        //  单据所属人
                        noteIsown = true;

                        //  设置为开单状态
                        noteStatetag = 0;
                        // The new note counts as owned by the operator with state 0. zttag 1 then
                        // unlocks editing through mySetStatus.
                        zttag = 1;
                        mySetStatus();
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();
    }

    //  ================  单据头显示窗口数据   ================
    private void myLoadNoteHead(String strjson){

        // Parses the header reply and fills the labels and the cached ids and names, so later
        // edits and new notes reuse them.
        try {
            //  解析返回的json数据
            JSONObject jsondata = new JSONObject(strjson);

            JSONArray jsonlist = new JSONArray(jsondata.getString("list"));

            // Uses the first row of the returned list. An empty list throws JSONException, which
            // shows the error toast and leaves the earlier header values in place.
            JSONObject jsonobj = jsonlist.getJSONObject(0);

            //   显示整条记录
            textNoteno.setText(noteno);
            textNotedate.setText(jsonobj.getString("notedate").substring(0, 16));
            textGuestname.setText(jsonobj.getString("guestname"));
            // Ids are read after their labels, and both the id and the cached name are updated. A
            // later open-note click then reuses this note's shop, salesperson and department.
            guestid = jsonobj.getLong("guestid");
            housename = jsonobj.getString("housename");
            textHousename.setText(housename);
            houseid = jsonobj.getLong("houseid");

            salemanname = jsonobj.getString("salemanname");
            textSalemanname.setText(salemanname);
            salemanid = jsonobj.getLong("salemanid");

            dptname = jsonobj.getString("dptname");
            textDptname.setText(dptname);
            dptid = jsonobj.getLong("dptid");

            editRemark.setText(jsonobj.getString("remark"));
            editHandno.setText(jsonobj.getString("handno"));

            // Numeric fields arrive as strings and are parsed. A non-numeric value throws
            // NumberFormatException, which the JSONException handler below does not catch.
            totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));
            vipdiscount   = Float.parseFloat(jsonobj.getString("vipdiscount"));
            vipcentrate   = Float.parseFloat(jsonobj.getString("vipcentrate"));

            noteStatetag = jsonobj.getInt("statetag");
            // Ownership means the note's operator name equals the logged-in user's name. This
            // controls the revert menu item and the browse flag sent when a row is opened.
            noteIsown = jsonobj.getString("operant").equals(userInfo.getUsername());

            //  状态
            zttag = (noteStatetag == 0) ? 1 : 2;        //  1= 开单, 2= 已提交

            //  设置按钮状态
            mySetStatus();
        }
        catch (JSONException e) {
            // This toast appears, but the line refresh below sits outside the try, so it still
            // runs after a parse failure.
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        //  刷新明细
        myFind();
    }


    //  ================  清除当前界面数据  ================
    private void myClsNote(){

        // Resets paging so the next load starts again: page 1, total -1 (no reply yet) and no rows
        // shown.
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        keys.clear();

        myAdapter.notifyDataSetChanged();

        //  清除界面数值
        textNotedate.setText("");
        textNoteno.setText("");

        textHousename.setText("");
        textGuestname.setText("");
        textSalemanname.setText("");
        textDptname.setText("");
        editHandno.setText("");
        editRemark.setText("");

        textSumamt.setText("");       //  数量合计
        textSumcurr.setText("");      //  金额合计
        textFooter.setText("");       //  显示记录数

        // Clears the customer and VIP values, but leaves the shop, salesperson and department ids
        // as they are.
        vipdiscount = Float.valueOf(1);
        vipcentrate = Float.valueOf(0);

        guestid = 0l;

    }

    //  ================  设置界面按钮状态  ================
    public void mySetStatus(){

        //  正在开单时各控件可用
        if(zttag == 1 ) {       //  操作员当前单据
            //  显示item中右侧箭头

            itemGuestname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            // Editing branch: arrows appear on all five picker rows, and each row gets a click
            // handler that opens its helper screen with a request code that onActivityResult
            // handles.
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);

            //  设置各个按钮是否可用
            buttonBar.setEnabled(true);
            buttonSr.setEnabled(true);
            buttonSel.setEnabled(true);
            editRemark.setEnabled(true);
            editHandno.setEnabled(true);
            // The open-note button is disabled while a note is being written. The two branches are
            // exact opposites for the open-note, payment and delete buttons.
            buttonKp.setEnabled(false);
            buttonSk.setEnabled(true);
            buttonCancel.setEnabled(true);

            // Handlers are created on each call to this method. Each call replaces the previous
            // handler, so repeated calls do not add more.
            itemGuestname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //  选择零售客户
                    Intent intent = new Intent();
                    intent.setClass(LskpActivity.this, GuestvipHelpActivity.class);

                    // Request codes match the cases in onActivityResult: 105 customer, 102 shop,
                    // 109 department, 108 salesperson.
                    startActivityForResult(intent, 105);        //  返回客户信息
                }
            });

            itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //  选择店铺
                    Intent intent = new Intent();
                    intent.setClass(LskpActivity.this, HouseHelpActivity.class);
                    startActivityForResult(intent, 102);
                }
            });

            itemDptname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //  选择部门
                    Intent intent = new Intent();
                    intent.setClass(LskpActivity.this, DepartmentHelpActivity.class);
                    startActivityForResult(intent, 109);
                }
            });

            itemSalemanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //  选择导购员
                    Intent intent = new Intent();
                    intent.setClass(LskpActivity.this, EmplHelpActivity.class);

                    //  传入当前店铺名称
                    String findbox = textHousename.getText().toString();
                    // The current shop label is passed as the initial search text, so the
                    // salesperson list opens filtered by that shop.
                    intent.putExtra("findbox", findbox);

                    startActivityForResult(intent, 108);
                }
            });

            // Before the picker opens, the current date text is saved in notedatebak. It is the
            // value restored if the server rejects the new date.
            itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
                @Override
                public void click(boolean isChecked) {
                    //  选择单据日期

                    notedatebak = textNotedate.getText().toString();
                    // 通过自定义控件DatePicker设置初始时间
                    datePickerNotedate.show(notedatebak);
                }
            });

            buttonBar.setVisibility(View.VISIBLE);
            buttonSel.setVisibility(View.VISIBLE);
            // Swipe-to-delete is enabled only while editing. The other branch disables it, so the
            // delete button behind the row cannot be reached.
            listView.setSlideEnabled(true);
        }
        else {  //  非开单状态(只能查看)
            //  去掉item中右侧箭头图标
            itemGuestname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            // Read-only branch: arrows are hidden and every picker handler is set to null, so
            // tapping a header row does nothing.
            itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

            //  去掉点击事件
            itemGuestname.setmOnLSettingItemClick(null);
            itemHousename.setmOnLSettingItemClick(null);
            itemNotedate.setmOnLSettingItemClick(null);
            itemSalemanname.setmOnLSettingItemClick(null);
            itemDptname.setmOnLSettingItemClick(null);

            //  设置各个按钮是否可用
            editRemark.setEnabled(false);
            editHandno.setEnabled(false);
            listView.setSlideEnabled(false);

            //   通用按钮状态
            buttonBar.setEnabled(false);
            buttonSel.setEnabled(false);
            // Outside the editing state, only opening a new note is allowed among these three
            // buttons.
            buttonKp.setEnabled(true);
            buttonSk.setEnabled(false);
            buttonCancel.setEnabled(false);
        }

    }


    //  ================ 续接页面返回信息 ================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so both stop here. Only a positive
        // custom result code from a helper screen reaches the switch, and data must then be
        // non-null.
        if (resultCode <= 0) return;

        // Each case stores the returned id and name, updates the label, and sends a one-field
        // header update flagged through a fresh Waresaleh.
        switch (requestCode) {
            case 102:
                //  取返回的店铺信息
                houseid = data.getLongExtra("houseid", 0);
                housename = data.getStringExtra("housename");
                // The shop picker also returns the shop's price type, with 0 if the extra is
                // absent.
                pricetype = data.getIntExtra("pricetype", 0);

                //  显示控件中
                textHousename.setText(housename);

                //  修改主单店铺
                Waresaleh waresaleh = new Waresaleh();
                waresaleh.setHouseid(houseid);

                // The label and cached id change at once. If the server refuses the update, the
                // screen still shows the new shop, because only a date change is rolled back.
                myUpdateNotehead(waresaleh);
                break;

            case 109:
                dptid = data.getLongExtra("dptid", 0);
                dptname = data.getStringExtra("dptname");

                textDptname.setText(dptname);

                //  修改主单部门(请求服务)
                waresaleh = new Waresaleh();
                waresaleh.setDptid(dptid);

                myUpdateNotehead(waresaleh);
                break;

            case 108:
                // The salesperson picker returns its choice as epid and epname, not under saleman
                // names.
                salemanid = data.getLongExtra("epid", 0);
                salemanname = data.getStringExtra("epname");

                textSalemanname.setText(salemanname);

                //  修改主单导购员(请求服务)
                waresaleh = new Waresaleh();
                waresaleh.setSalemanid(salemanid);

                myUpdateNotehead(waresaleh);
                break;

            case 105:   //  输入零售客户信息
                textGuestname.setText(data.getStringExtra("guestname"));
                guestid = data.getLongExtra("guestid", 0);

                // If the extras are missing, the defaults are no discount (1) and no points (0).
                vipdiscount = data.getFloatExtra("discount", 1);
                vipcentrate = data.getFloatExtra("centrate", 0);

                System.out.println(">>>>>  vipdiscount="+vipdiscount );

                //  修改主单客户
                waresaleh = new Waresaleh();
                waresaleh.setGuestid(guestid);
                // Only the customer id goes to the server. The VIP discount and points rate stay
                // local.
                myUpdateNotehead(waresaleh);

                break;

            default:
                break;
        }
    }

    //  重新查询明细
    public void myFind() {

        // Same paging reset as myClsNote, but the header labels are kept. Only the line list is
        // reloaded from page 1.
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        keys.clear();

        // The list is emptied before the request, so rows from earlier pages cannot remain next to
        // the new results.
        myLoaddata();
    }

    //  新增一条明细到列表顶部
    public void myAdd(Waresalem waresalem){
        //   插入到显示控件的数据集中
        datasetList.add(0, waresalem);

        //   刷新单据商品列表
        myAdapter.notifyDataSetChanged();

        //   插入到临时KEY数据集
        keys.add(0, "^" + waresalem.getWareid().toString() + "^" + waresalem.getColorid() + "^");

        //   重刷按钮总数
        showrecord = keys.size();
        // The row and its "^wareid^colorid^" key are both placed at index 0 so the two lists stay
        // aligned. For example, ware 12 in colour 3 gives "^12^3^". The total is raised by one
        // locally, without a server count.
        totalrecord += 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        //   调整列表高度(多留一行)
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One extra row of height is kept beyond the shown rows. For example, with iItemHeight 120
        // and 4 rows the list is 600 pixels tall.
        params.height = iItemHeight * (showrecord+1);

        listView.setLayoutParams(params);
    }


    //  ================  返回信息列表   ================
    @Override
    protected void myLoaddata(){
        // Lines are requested one page at a time for the current note with every field. The reply
        // feeds myLoadView, which appends to the list without clearing it.
        String strurl = userInfo.getApiurl() + "wareoutm/listWarecolor.do";

        //   请求服务参数
        final JSONObject params = new JSONObject();
        try {
            // page and pagesize come from the activity state, so the next-page request simply
            // sends the current page number.
            params.put("page", page);
            params.put("pagesize", pagesize);

            params.put("fieldlist", "*");
            params.put("noteno", noteno);
        }
        catch (JSONException e) {
            ToastUtil.makeText(instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle) + ",\"data\":" + params + "}";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                // Unlike the other handlers, the negative-code branch here opens the relogin flow
                // without dismissing the progress dialog.
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonres = new JSONObject(jsonmsg);
                        int errcode = jsonres.getInt("code");

                        if (errcode == 0) {
                            ToastUtil.makeText(LskpActivity.this, jsonres.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A failed page load lowers page by one so the next request asks for
                            // the same page again. Page 1 is never lowered below 1.
                            if (page > 1) {
                                page--;
                            }

                            CustomProgressDialog.dismissprogress();
                            return;
                        } else if (errcode < 0 ) {
                            //  登录超时
                            setMsg(jsonres.getString("msg"));
                            myRelogin(LskpActivity.this);
                        } else {
                            //   显示在ListView中
                            myLoadView(jsonres.getString("data"));

                            //  关闭进度条
                            CustomProgressDialog.dismissprogress();
                        }
                    }
                    catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();

                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(this, "", false);
        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", strurl, jsonstr, handler)).start();
    }

    //  显示对应数据集的数据
    public void myLoadView(String jsonmsg) {
        try {
            JSONObject jsonobj = new JSONObject(jsonmsg);

            // The total record count, the quantity and the amount all come from the server reply.
            // The footer and totals therefore reflect the whole note, not just the rows loaded so
            // far.
            totalrecord = jsonobj.getInt("total");

            totalamt    = Float.parseFloat(jsonobj.getString("totalamt"));
            totalcurr   = Double.parseDouble(jsonobj.getString("totalcurr"));

            textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));

            JSONArray jsonlist = new JSONArray(jsonobj.getString("list"));
            int n = jsonlist.length();

            for (int i = 0; i < n; i++) {
                JSONObject jsonrow = jsonlist.getJSONObject(i);

                Long wareid = jsonrow.getLong("wareid");
                Long colorid =  jsonrow.getLong("colorid");
                // The key format must match myAdd and myDeleteItem exactly. Any mismatch lets
                // duplicates through or leaves stale keys behind after a delete.
                String i_key = "^" + wareid.toString() + "^" + colorid.toString() + "^";

               //   列表中还没有该商品颜色时才加入
                if (keys.indexOf(i_key) < 0) {
                    // A row is added only when its ware and colour pair is not yet in keys. A pair
                    // already added by myAdd or an earlier page is skipped.
                    Waresalem waresalem = new Waresalem();

                    waresalem.setWareid(wareid);
                    waresalem.setColorid(colorid);
                    waresalem.setWareno(jsonrow.getString("wareno"));
                    waresalem.setWarename(jsonrow.getString("warename"));
                    waresalem.setColorname(jsonrow.getString("colorname"));

                    waresalem.setUnits(jsonrow.getString("units"));
                    waresalem.setProdno(jsonrow.getString("prodno"));
                    waresalem.setImagename(jsonrow.getString("imagename"));

                    waresalem.setAmount(Float.parseFloat(jsonrow.getString("amount")));
                    waresalem.setCurr(Double.parseDouble(jsonrow.getString("curr")));

                    waresalem.setPrice(Float.parseFloat(jsonrow.getString("price")));
                    waresalem.setPrice0(Float.parseFloat(jsonrow.getString("price0")));
                    waresalem.setDiscount(Float.parseFloat(jsonrow.getString("discount")));

                    // New rows are appended at the end, while myAdd inserts at the top. keys.add
                    // keeps the same order.
                    datasetList.add(waresalem);

                    showrecord += 1;
                    keys.add(i_key);
                }
            }
            System.out.println(">>>>>> myLoadView  0000 ");
            //   重新渲染listView
            myAdapter.notifyDataSetChanged();

            //   重刷按钮总数
            showrecord = keys.size();
            // showrecord is recomputed from keys, replacing the counter raised in the loop. The
            // footer shows the loaded rows against the server total.
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            //   调整列表高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Unlike myAdd, no extra row is added. For example, 5 rows at an iItemHeight of 120
            // give 600 pixels.
            params.height = iItemHeight * showrecord;

            listView.setLayoutParams(params);
        }
        catch (Exception e) {
            // This catches any exception, including number parsing. Rows added before the failure
            // are kept and counted, and the footer is refreshed from keys.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText( this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    //  ================ 显示商品大图 ================
    private void myShowWareImage(Waresalem waresalem) {
        //  没有图片的不予处理
        String imagename = waresalem.getImagename();
        // Items with no image name open nothing, so tapping their default thumbnail has no effect.
        if (ToolUtil.isNull(imagename)) {
            return;
        }

        //  弹出图片显示框
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style); // 设置自定义Dialog的style
        dialog.setContentView(R.layout.image_view);         //    加载自定义View
        final TextView textView = (TextView)dialog.findViewById(R.id.text_ware);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.image);

        final ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.button_close);

        textView.setText(waresalem.getWareno() + " " + waresalem.getWarename());

        // The large view loads the image without resize parameters, and uses the big default
        // picture as placeholder, fallback and error image.
        String imageurl = Constant.ALIOSS_FILE_HOST + imagename;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);

        Glide.with(this).load(imageurl).apply(options).into(imageView);

        // 设置点击外部区域Dialog可取消
        dialog.setCanceledOnTouchOutside(true);
        // The dialog sits at the bottom of the screen and closes on a touch outside it, on the
        // close button or on the image itself.
        dialog.getWindow().setGravity(Gravity.BOTTOM);  //  显示位置

        //  关闭按钮监听
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();       // dialog消失
            }
        });

        //  图像点击后取消显示
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();       // dialog消失
            }
        });

        //  动态改变宽度
        Display wm = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 95 percent of the display. For example, a 1080-pixel display gives
        // (int)(0.95 × 1080), which is 1026 pixels.
        params.width = (int)(0.95 * wm.getWidth());
        dialog.getWindow().setAttributes(params);

        dialog.show();          // 显示
    }

    //  ================  单据提交和关闭(或撤单)  ================
    private void myCommitNote(final Integer iStatetag){
        //  提交时先检查
        if (iStatetag == 1){
            // Only a submit (state 1) is checked. The checks run in order, customer then shop then
            // lines, and the first one that fails shows its toast and stops. Other states skip all
            // three checks.
            if (guestid<=0){
                ToastUtil.makeText(this, "请选择供应商!", Toast.LENGTH_SHORT).show();
                return;
            }
            else if (houseid<=0){
                ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
                return;
            }

            if (datasetList.size() <= 0) {
                ToastUtil.makeText(this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //   请求服务参数
        final JSONObject params = new JSONObject();

        try {
            params.put("noteno", noteno);
            params.put("statetag", iStatetag);

            // The note date is sent only when submitting, taken from the label in its 16-character
            // minute form.
            if (iStatetag == 1)
                params.put("notedate", textNotedate.getText().toString());
        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), instance.progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "waresaleh/commit.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonobj = new JSONObject(jsonmsg);
                        int errcode = jsonobj.getInt("code");

                        // 如果操作失败
                        if (errcode == 0 ) {
                            ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        else if (errcode < 0 ) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(LskpActivity.this);
                            return;
                        }

                        // On success noteStatetag becomes the requested state, while zttag keeps
                        // its value. mySetStatus therefore keeps the controls in their current
                        // mode.
                        ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                        //  关闭打开模拟进度条
                        CustomProgressDialog.dismissprogress();

                        //  更新状态
                        noteStatetag = iStatetag;

                        Integer viewIndex = instance.viewIndex;

                        mySetStatus();
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();
    }

    //  ================  单据删除  ================
    private void myDeleteNote(){
        //   请求服务参数
        final JSONObject params = new JSONObject();

        try {
            // Deleting the whole note needs only its number. The server reply carries no data that
            // the client reads.
            params.put("noteno", noteno);
        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), instance.progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "waresaleh/delete.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonobj = new JSONObject(jsonmsg);
                        // On a positive code the screen leaves the editing state and clears
                        // itself. The shop and salesperson caches remain, so a new note can be
                        // opened at once.
                        int errcode = jsonobj.getInt("code");

                        // 如果操作失败
                        if (errcode == 0 ) {
                            ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        else if (errcode < 0 ) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(LskpActivity.this);
                            return;
                        }

                        //  关闭打开模拟进度条
                        CustomProgressDialog.dismissprogress();

                        //  退出开单状态
                        zttag = 0;

                        //  清空界面
                        myClsNote();

                        //   设置按钮状态及各项初始值
                        mySetStatus();
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();
    }


    //  ================  删除单据(明细中的一个)  ================
    private void myDeleteWare(Waresalem waresalem, final Integer index){
        //   请求服务参数
        final JSONObject params = new JSONObject();

        try {
            params.put("noteno", noteno);

            // Lines are identified by note, ware and colour, which is the same pair used for the
            // keys entry.
            params.put("wareid", waresalem.getWareid());
            params.put("colorid", waresalem.getColorid());
        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), instance.progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "wareoutm/delete.do";

        // The ids are copied into finals so the handler can rebuild the key after the reply,
        // independent of later changes to the list.
        final Long wareid = waresalem.getWareid();
        final Long colorid = waresalem.getColorid();

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonobj = new JSONObject(jsonmsg);
                        // On success the reply's data is expected to hold the note's new totals,
                        // which myDeleteItem shows.
                        int errcode = jsonobj.getInt("code");

                        // 如果操作失败
                        if (errcode == 0 ) {
                            ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        else if (errcode < 0 ) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(LskpActivity.this);
                            return;
                        }

                        //  关闭打开模拟进度条
                        CustomProgressDialog.dismissprogress();

                        //  明细中删除指定行
                        myDeleteItem(index, wareid, colorid, jsonobj.getString("data"));
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();
    }

    //  明细中删除指定行
    public void myDeleteItem(int index, Long wareid, Long colorid, String jsonstr){
        //   删除结果显示表
        myAdapter.deleteItem(index);

        // The adapter row is removed by position, and the key is found by value. If the key is
        // missing, only the row goes, and showrecord drops by one through the row removal alone.
        int v_index = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
        if (v_index >= 0) keys.remove(v_index);

        showrecord = keys.size();
        // The server total is lowered locally by one. For example, "shown 5 of 8" becomes "shown 4
        // of 7".
        totalrecord -= 1;

        //   重刷按钮总数
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

        try {
            //  取返回的合计数量和金额
            JSONObject jsonobj = new JSONObject(jsonstr);
            // Totals come back as strings and are parsed. These labels show the bare numbers,
            // without the text prefix that myLoadView adds.
            totalamt = Float.parseFloat(jsonobj.getString("totalamt"));
            totalcurr = Double.parseDouble(jsonobj.getString("totalcurr"));

            textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
            textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //  ================  更新单据头信息(店铺、客户、部门、导购员、备注、手工单号或日期)  ================
    private void myUpdateNotehead(Waresaleh waresaleh){
        //   请求服务参数
        boolean notedateisnull = ToolUtil.isNull(waresaleh.getNotedate());

        // Always sends noteno. Each other key is sent only when its getter on the passed Waresaleh
        // is non-null, and the value comes from the matching activity field or view.
        final JSONObject params = new JSONObject();

        try {
            // With no optional field flagged, as when Enter is pressed outside the remark field,
            // the request carries the note number alone.
            params.put("noteno", noteno);   //  必填项

            //  非必填项
            if (waresaleh.getGuestid() != null)
                params.put("guestid", guestid);

            // The ids sent are the activity fields, which onActivityResult has already updated,
            // not the values stored in the Waresaleh.
            if (waresaleh.getHouseid() != null)
                params.put("houseid", houseid);

            if (waresaleh.getDptid() != null)
                params.put("dptid", dptid);

            if (waresaleh.getSalemanid() != null)
                params.put("salemanid", salemanid);

            if (waresaleh.getRemark() != null)
                params.put("remark", editRemark.getText().toString());

            if (waresaleh.getHandno() != null)
                params.put("handno", editHandno.getText().toString());

            // The label holds minutes only, so ":00" is appended to give a seconds-precision
            // timestamp.
            if (waresaleh.getNotedate() != null)
                params.put("notedate", textNotedate.getText().toString() + ":00");

        }
        catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        final String jsonstr = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), instance.progtitle) + ",\"data\":" + params + "}";

        final String actionurl = userInfo.getApiurl() + "waresaleh/update.do";

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message httpmsg) {
                if (httpmsg.what == 291) {
                    String jsonmsg = httpmsg.obj.toString();

                    try {
                        JSONObject jsonobj = new JSONObject(jsonmsg);
                        int errcode = jsonobj.getInt("code");

                        if (errcode == 0 ) {
                            ToastUtil.makeText(LskpActivity.this, jsonobj.getString("msg"), Toast.LENGTH_SHORT).show();

                            CustomProgressDialog.dismissprogress();

                            //  如果日期改变不成功,应该还原
                            if (!notedateisnull){
                                // Only a request that carried a date rolls back its label, to the
                                // value saved before the picker opened. Rejected shop, customer,
                                // department or salesperson changes stay on screen.
                                textNotedate.setText(notedatebak);
                            }

                            return;
                        }
                        else if (errcode < 0 ) {
                            setMsg(jsonobj.getString("msg"));
                            myRelogin(LskpActivity.this);
                            return;
                        }

                        //  标记需要刷新
                        if (!haveRefushItem) {
                            // Marks the note as changed only after the server accepts the update.
                            haveRefushItem = true;
                        }

                        //  关闭打开模拟进度条
                        CustomProgressDialog.dismissprogress();
                    }
                    catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(LskpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        //  打开模拟进度条
        CustomProgressDialog.showprogress(LskpActivity.this, "", false);

        //   启动线程请求网络
        new Thread(new AccessNetwork("POST", actionurl, jsonstr, handler)).start();
    }


    public String getNoteno(){
        return noteno;
    }

    //  更新指定行的显示
    public void updateSingleRow(ListView mListView, int pos) {
        // Rebinds one row in place instead of refreshing the whole list. Rows outside the visible
        // range return early, because the adapter binds them again when they scroll into view.
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePosition = mListView.getLastVisiblePosition();

        if(pos < firstVisiblePosition || pos > lastVisiblePosition){
            return;// 如果该item不可见,就不需要更新.因为getView()会在它再次出现时调用.
        }
        // Child views are indexed from the first visible row. For example, with row 10 first on
        // screen, position 13 is child 3.
        int wantPosition = pos - firstVisiblePosition; // 需要更新的行
        View view = mListView.getChildAt(wantPosition);// 取到需要更新的那行view
        // Passing the existing child as convertView makes getView reuse its holder and overwrite
        // its views in place, so no new view is attached.
        myAdapter.getView(pos, view, mListView);// 更新即可
    }

}
