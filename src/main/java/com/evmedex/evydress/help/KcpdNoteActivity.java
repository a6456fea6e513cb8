/*
 * Shows one stock-count note as read-only: its header, then a paged list of item and colour lines
 * with their book, counted and difference quantities. onCreate reads the note number from the
 * intent extras, and initView posts the header request. When that reply arrives, myLoadNoteHead
 * fills the header, locks the controls through mySetStatus and calls myFind, which resets paging
 * and asks myLoaddata for the first page of lines. Each request runs on its own thread through
 * AccessNetwork and hands its reply to a Handler created on the UI thread, so parsing and view
 * updates happen there. Lines go into datasetList, deduplicated through the inherited keys list,
 * and MyAdapter renders them; tapping a thumbnail opens a larger image dialog.
 */
package com.evmedex.evydress.help;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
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
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warecheckm;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KcpdNoteActivity extends BaseNoteActivity {

    //当前变量，表头，不随翻页变化
    public Long houseid=0L;                    //仓库
    /**
     * Set first from the header, then overwritten by the totals in every page reply handled by
     * myLoadView.
     */
    public Double totalcurr=0.00;              //金额
    /**
     * This and the two totals below are replaced, not added to, by each page reply.
     */
    public Float  totalamt=0.00f;              //盈亏
    public Float  totalbookamt=0.00f;          //账面
    public Float  totalcheckamt=0.00f;         //实盘
    public Boolean haveRefushItem=false;       //返回后是否需要刷新

    public TextView textSumbookamt,textSumcheckamt,textHousename;
    public LSettingItem itemHousename;
    private EditText editRemark,editHandno;

    /**
     * Rows in the order they arrive, at most one per ware/colour pair; the inherited keys list
     * must stay in step with it.
     */
    public ArrayList<Warecheckm> datasetList = new ArrayList<Warecheckm>();

    public MyAdapter myAdapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcpdgl_note);
        myInit(false);

        // The noteno extra must be present, because both the header request and every line request
        // send it.
        Bundle bundle = this.getIntent().getExtras();
        noteno =  bundle.getString("noteno");

        // The title is set before initView because the request signature is computed from the
        // title text.
        textTitle.setText("库存盘点单");

        initView();
    }

    private void initView() {

        textSumbookamt=(TextView)findViewById(R.id.text_sumbookamt);
        textSumcheckamt=(TextView)findViewById(R.id.text_sumcheckamt);
        textHousename=(TextView)findViewById(R.id.text_housename);
        editHandno = (EditText) findViewById(R.id.edit_handno);
        editRemark = (EditText) findViewById(R.id.edit_remark);
        itemHousename=(LSettingItem)findViewById(R.id.item_housename) ;

        View view=findViewById(R.id.item_remark);
        // The remark and hand-number rows are plain text fields here, so their right-hand arrow
        // icons are hidden.
        view.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        view=findViewById(R.id.item_handno);
        view.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        listView = (PullXListView) findViewById(R.id.listViewMx);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        // Row taps do nothing; only the thumbnail inside a row reacts to clicks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        //公共读取数据数据
        String url = userInfo.getApiurl() + "warecheckh/get.do";

        // Asks for the header of this note only; fieldlist names the columns wanted, with
        // housename taken from a second table aliased b.
        JSONObject jo = new JSONObject();
        try {
            jo.put("noteno", noteno);
            jo.put("ntid", 0);
            jo.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr");
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!",  Toast.LENGTH_SHORT).show();
            return;
        }
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        // The signature is spliced into the JSON text as-is, without quotes, around the data
        // object.
        String jsonparam = "{\"sign\":" +sign+",\"data\":"+ jo + "}";

        Handler myhandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Only messages whose what equals 291 are handled; any other message is ignored.
                if(msg.what== 291) {

                    // The progress dialog is closed before parsing, so it also closes when the
                    // reply cannot be parsed.
                    CustomProgressDialog.dismissprogress();
                    String sReturn = msg.obj.toString();
                    try {
                        JSONObject joReturn = new JSONObject(sReturn);

                        // Code 0 only shows the server message, a negative code sends the user to
                        // log in again, and any positive code carries the header data.
                        int code = joReturn.getInt("code");
                        setMsg(joReturn.getString("msg"));
                        if (code == 0) {
                            ToastUtil.makeText(KcpdNoteActivity.this,getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (code < 0) {
                                myRelogin(KcpdNoteActivity.this);
                            } else {
                                //业务数据
                                myLoadNoteHead(joReturn.getString("data"));
                            }
                        }

                    } catch (JSONException e) {
                        ToastUtil.makeText(KcpdNoteActivity.this,  "网络连接异常，请检查！" , Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        Thread login = new Thread(new AccessNetwork("POST", url, jsonparam,myhandler));
        login.start();
    }

    @Override
    public void onBackPressed() {
        myReturn();
    }

    @Override
    protected void myReturn() {
        finish();
    }

    //读单据信息
    private void myLoadNoteHead(String jsondata) {
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            // The header comes as the first element of the list array; an empty array makes
            // getJSONObject throw JSONException, which is caught below.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
            JSONObject jsonHead = jsonArray.getJSONObject(0);

            textNoteno.setText(noteno);
            // Only the first 16 characters of the returned date text are shown.
            textNotedate.setText(jsonHead.getString("notedate").substring(0, 16));
            textHousename.setText(jsonHead.getString("housename"));
            houseid=jsonHead.getLong("houseid");
            editRemark.setText(jsonHead.getString("remark"));
            editHandno.setText(jsonHead.getString("handno"));
            totalcurr=Double.parseDouble(jsonHead.getString("totalcurr"));

            noteStatetag=jsonHead.getInt("statetag");
            // noteIsown is true only when the operant matches the logged-in user name exactly
            // (String.equals, case-sensitive).
            noteIsown=jsonHead.getString("operant").equals(userInfo.getUsername());
            mySetStatus();

        } catch (JSONException e) {
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Called outside the try, so the lines still load when the header could not be parsed.
        myFind();
    }

    //调整单元格以及控件状态
    private void mySetStatus() {
        //仓库/日期
        itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        // Nothing here reads noteStatetag or noteIsown, so every note gets the same locked state:
        // pickers, text fields, the button bar and row sliding are all disabled.
        itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

        editRemark.setEnabled(false);
        editHandno.setEnabled(false);

        // A null listener removes the click handling from the house and date rows.
        itemHousename.setmOnLSettingItemClick(null);
        itemNotedate.setmOnLSettingItemClick(null);

        buttonBar.setVisibility(View.INVISIBLE);
        buttonSel.setVisibility(View.INVISIBLE);
        buttonSr.setVisibility(View.INVISIBLE);
        listView.setSlideEnabled(false);
    }

    /**
     * Restarts paging at page 1, with totalrecord -1 until the first reply gives the real count.
     */
    public void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;

        datasetList.clear();
        myAdapter.notifyDataSetChanged();

        // keys is cleared together with datasetList; if it kept old keys, the dedup check in
        // myLoadView would skip every reloaded row.
        keys.clear();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        //公共读取数据数据
        JSONObject jo = new JSONObject();
        try {
            // page and pagesize are inherited paging state; page is the one-based page being
            // requested.
            jo.put("page", page);
            jo.put("pagesize", pagesize);
            jo.put("fieldlist", "*");
            jo.put("noteno", noteno);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                textTitle.getText().toString());
        String jsonparam = "{\"sign\":" +sign+",\"data\":"+ jo + "}";

        String url = userInfo.getApiurl() + "warecheckm/listWarecolor.do";

        //匿名类
        Handler myhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {

                    String jsonResult = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int code = jsonObject.getInt("code");
                        // Code 0 means no rows were returned; page is stepped back by one, never
                        // below 1, so a later request asks for the same page again.
                        if (code == 0) {
                            ToastUtil.makeText(KcpdNoteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else {
                            if (code < 0) {
                                // The message is stored with setMsg before myRelogin, as the
                                // header handler does.
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(KcpdNoteActivity.this);
                            } else {
                                // The view is filled before the progress dialog is dismissed.
                                myLoadView(jsonObject.getString("data"));

                                CustomProgressDialog.dismissprogress();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed also steps page back, so that page can be
                        // requested again.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(KcpdNoteActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };

        CustomProgressDialog.showprogress(this, "", false);
        Thread thread = new Thread(new AccessNetwork("POST", url, jsonparam, myhandler));
        thread.start();
    }

    private void myLoadView(String jsondata) {
        Warecheckm entity;

        try {
            JSONObject jsonObject = new JSONObject(jsondata);

            // total is the full record count shown in the footer, not the size of this page.
            totalrecord = jsonObject.getInt("total");
            //合计记录
            totalamt=Float.parseFloat(jsonObject.getString("totalamt"));
            totalcurr=Double.parseDouble(jsonObject.getString("totalcurr"));
            totalbookamt=Float.parseFloat(jsonObject.getString("totalbookamt"));
            totalcheckamt=Float.parseFloat(jsonObject.getString("totalcheckamt"));
            //合计
            textSumbookamt.setText("账面:"+ToolUtil.formatNumstr(totalbookamt.toString()));
            textSumcheckamt.setText("实盘:"+ToolUtil.formatNumstr(totalcheckamt.toString()));
            textSumamt.setText("盈亏:"+ToolUtil.formatNumstr(totalamt.toString()));
            // Money is shown with two decimals; quantities go through formatNumstr.
            textSumcurr.setText("金额:" + ToolUtil.formatNumber(totalcurr, 2));

            JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));

            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {

                JSONObject jo = jsonArray.getJSONObject(i);
                Long wareid=jo.getLong("wareid");
                Long colorid=jo.getLong("colorid");
                // The caret delimiters keep pairs apart: ware 12 with colour 5 gives "^12^5^",
                // while ware 1 with colour 25 gives "^1^25^".
                String ss="^"+wareid.toString()+"^"+colorid.toString()+"^";//key串结构
                // indexOf is a linear scan of keys, so a ware/colour pair already loaded on an
                // earlier page is skipped rather than shown twice.
                if (keys.indexOf(ss) < 0) {      //第一次小于0

                    entity=new Warecheckm();
                    entity.setWareid(wareid);
                    entity.setColorid(colorid);
                    entity.setWareno(jo.getString("wareno"));
                    entity.setWarename(jo.getString("warename"));
                    entity.setColorname(jo.getString("colorname"));
                    entity.setUnits(jo.getString("units"));
                    entity.setImagename(jo.getString("imagename"));
                    // Numbers arrive as strings; a value that does not parse throws
                    // NumberFormatException, which the catch (Exception) below handles.
                    entity.setAmount(Float.parseFloat(jo.getString("amount")));
                    entity.setBookamt(Float.parseFloat(jo.getString("bookamt")));
                    entity.setCheckamt(Float.parseFloat(jo.getString("checkamt")));
                    entity.setCurr(Double.parseDouble(jo.getString("curr")));
                    entity.setPrice(Float.parseFloat(jo.getString("price")));

                    datasetList.add(entity);

                    showrecord++;
                    keys.add(ss);
                }
            }

            myAdapter.notifyDataSetChanged();
            // showrecord is reset to keys.size(), the count of distinct rows loaded so far,
            // whatever the loop counted.
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

            //listview的高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Makes the list tall enough for every loaded row; for example, 25 rows with an
            // iItemHeight of 120 gives 3000 pixels.
            params.height = showrecord * iItemHeight;
            listView.setLayoutParams(params);
        } catch (Exception e) {
            // On failure, rows added before the error stay in the list, and the footer counts
            // them.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this,"数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void myShowWareImage(Warecheckm entity ) {

        String imagename =entity.getImagename();
        // Rows without an image name open no dialog.
        if (ToolUtil.isNull(imagename)) {
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);

        //标题
        TextView text_ware = (TextView)dialog.findViewById(R.id.text_ware);
        String s0=entity.getWareno()+" "+entity.getWarename();
        text_ware.setText(s0);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.image);

        ImageButton imf=(ImageButton) dialog.findViewById(R.id.button_close);
        imf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }) ;

        // Loads the full-size image, unlike the 100×100 thumbnail used in the list; the
        // placeholder covers loading, a null URL and errors.
        String imageUrl = Constant.ALIOSS_FILE_HOST + imagename;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(imageUrl).apply(options).into(imageView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //点击图片去掉Dialog
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //获取屏幕宽高
        Display d = (getWindowManager()).getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // The dialog is 95% of the display width; a 1080-pixel-wide display gives (int)1026.0 =
        // 1026.
        p.width = (int) (d.getWidth() * 0.95); //宽度设置为全屏的0.95
        dialog.getWindow().setAttributes(p); //设置生效

        dialog.show();
    }

    //定点刷新item
    public void updateSingleRow(ListView listView, int posit) {
        // Rebinds one row in place and does nothing when the row is scrolled out of view.
        int FirstVisiblePos, lastVisiblePos;         //显示出来的item位置

        //显示出来的item
        FirstVisiblePos = listView.getFirstVisiblePosition();
        lastVisiblePos = listView.getLastVisiblePosition();

        //只更新当前记录
        if (posit >= FirstVisiblePos && posit <= lastVisiblePos) {
            // Child views are indexed from the first visible row: with positions 10 to 15 on
            // screen, position 12 is child 2.
            View itemView = listView.getChildAt(posit - FirstVisiblePos);//得到要更新的item的view
            myAdapter.getView(posit, itemView, listView);              //重新更新当前数据
        }
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return datasetList.get(position);
        }

        /**
         * Inserts at the top of the list and returns the new count; keys is not updated, so the
         * dedup check does not know about this row.
         */
        public int addItem( Warecheckm entity) {
            datasetList.add(0, entity);
            notifyDataSetChanged();     //刷新listview
            return getCount();
        }

        /**
         * Removes by list position; a position outside 0..size-1 makes ArrayList throw
         * IndexOutOfBoundsException.
         */
        public int deleteItem(int pos) {
            datasetList.remove(pos);
            notifyDataSetChanged();
            return getCount();
        }

        public int updateItem(int pos, Warecheckm entity) {
            datasetList.set(pos, entity);
            notifyDataSetChanged();
            return getCount();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when rows are inserted or removed.
            return position;
        }

        /**
         * Shared across calls: every getView call points it at the holder of the row being bound.
         */
        private ViewHolder mHolder;

        class ViewHolder {
            TextView textWareno,textWarename, textUnits,  textColorname,textAmount,textBookamt,textCheckamt,textCurr,textPrice;
            ImageView imageWare;
            Button buttonDelete;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.item_kcpdgl_note, null);
                mHolder = new ViewHolder();

                mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
                mHolder.textWarename= (TextView) convertView.findViewById(R.id.text_warename);
                mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
                mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
                mHolder.textAmount=(TextView) convertView.findViewById(R.id.text_amount);
                mHolder.textBookamt=(TextView) convertView.findViewById(R.id.text_bookamt);
                mHolder.textCheckamt=(TextView) convertView.findViewById(R.id.text_checkamt);
                mHolder.textCurr=(TextView) convertView.findViewById(R.id.text_curr);
                mHolder.textPrice=(TextView) convertView.findViewById(R.id.text_price);

                //删除一条记录
                mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);

                //图片查看
                mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
                // The holder is kept in the view's tag, so a recycled row reuses its looked-up
                // child views without calling findViewById again.
                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder)convertView.getTag();
            }

            final Warecheckm entity=datasetList.get(position);
            mHolder.textWareno.setText(entity.getWareno());
            mHolder.textWarename.setText(entity.getWarename());
            mHolder.textUnits.setText(entity.getUnits());
            mHolder.textColorname.setText(entity.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(entity.getAmount().toString()));
            mHolder.textBookamt.setText(ToolUtil.formatNumstr(entity.getBookamt().toString()));
            mHolder.textCheckamt.setText(ToolUtil.formatNumstr(entity.getCheckamt().toString()));
            mHolder.textCurr.setText(ToolUtil.formatDecimal(entity.getCurr(),2));
            mHolder.textPrice.setText(ToolUtil.formatDecimal(entity.getPrice(),2));

            //图片
            String imagename =entity.getImagename();
            if(!ToolUtil.isNull(imagename)){
                // The query string asks the image host for a 100×100 fill-resized thumbnail of the
                // stored file.
                String imageUrl = Constant.ALIOSS_FILE_HOST + imagename+"?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(KcpdNoteActivity.this).load(imageUrl).apply(options).into(mHolder.imageWare);
            }else{
                // A recycled row may still have a load pending for an earlier entity; clearing it
                // keeps that image from replacing the default picture.
                Glide.with(KcpdNoteActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }

            // The listener is attached again on every bind, capturing this position's entity, so a
            // recycled view opens the right ware's image.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowWareImage(entity);
                }
            });

            return convertView;
        }
    }
}
