/*
 * Shows a paged, searchable list of goods from the server and hands the chosen item back to the
 * calling screen. onCreate wires the pull list to MyAdapter and calls myFind, which resets paging
 * state and calls myLoaddata; that sends a signed JSON request on a separate thread, and the
 * handler passes the reply to myLoadView, which appends unseen rows to datasetList and refreshes
 * the adapter. Pulling up calls onLoad, which advances page and repeats the request until the
 * shown count reaches the total. Tapping a row, or the right button to clear, sets result 110 and
 * finishes.
 */
package com.evmedex.evydress.help;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Warecode;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品选择
 */

public class WareHelpActivity extends BaseProg1Activity implements PullListView.LoadListener {
    /**
     * Fills the search box on each create; being static, one value is shared by every instance of
     * this screen.
     */
    public static String sFindbox = "";
    private Dialog dialog;//用来显示图片
    private File tempFile;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Rows currently shown, in load order; MyAdapter reads this list directly, so each change is
     * followed by notifyDataSetChanged.
     */
    public ArrayList<Warecode> datasetList = new ArrayList<>();//数据源
    public TopRightMenu mTopRightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comm_listview);
        this.myInit(true);
        // The right button becomes an erase icon; its click reaches myRightButtonClick, which
        // returns an empty selection.
        buttonRight.setBackgroundResource(R.drawable.go_erase_32dp);//清空

        textTitle.setText("商品帮助");
        listView = (PullListView) findViewById(R.id.listView);
        // Registers this activity as the pull-up listener, so reaching the list bottom calls
        // onLoad.
        listView.setInteface(this);
        Drawable drawable = new ColorDrawable(this.getResources().getColor(R.color.account_line2));//分割线的颜色
        listView.setDivider(drawable);
        listView.setDividerHeight(2);//分割线的高度为2像素

        editFindbox.setHint("请输入货号、商品名称、拼音码查询");//设置提示
        editFindbox.setText(sFindbox);

        //设置适配器
        listView.setAdapter(myAdapter);
        //点击某一行把数据返回上页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that BaseActivity.isFastClick reports as too quick are dropped, so the
                // result is not set twice.
                if (BaseActivity.isFastClick()) return;
                // Values are read back from the row's own text views filled in getView, not from
                // datasetList; wareid is shown as text, so it is parsed back to a Long here.
                TextView textWareid = (TextView) view.findViewById(R.id.text_wareid);
                TextView textWarename = (TextView) view.findViewById(R.id.text_warename);
                TextView textWareno = (TextView) view.findViewById(R.id.text_wareno);

                Long wareid = Long.parseLong(textWareid.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("warename", textWarename.getText().toString());
                intent.putExtra("wareno", textWareno.getText().toString());
                intent.putExtra("wareid", wareid);
                // The caller receives result code 110 with warename, wareno and a Long wareid.
                setResult(110, intent);
                myReturn();
            }
        });
        //加载数据
        myFind();
    }

    @Override
    protected void myRightButtonClick() {
        //清空
        Intent intent = new Intent();
        // Clearing returns an empty name and id 0 under the same result code, with no wareno
        // extra.
        intent.putExtra("warename", "");
        intent.putExtra("wareid", 0);
        setResult(110, intent);
        myReturn();
    }

    @Override
    protected void myReturn() {
        //返回原页面
        finish();
    }

    @Override
    protected void myFind() {
        // A fresh query starts at page 1 with totalrecord -1 and showrecord 0, so onLoad's check 0
        // >= -1 holds and a pull-up before the first reply fetches nothing.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        //清空数据源并用新条件重新加载
        datasetList.clear();
        keys.clear();
        myAdapter.notifyDataSetChanged();
        myLoaddata();
    }

    @Override
    protected void myLoaddata() {
        JSONObject object = new JSONObject();
        try {
            // The request carries the search text, page and pagesize, the column list, ordering by
            // wareno then wareid, and noused 0.
            object.put("findbox", editFindbox.getText());
            object.put("page", page);
            object.put("pagesize", pagesize);
            object.put("fieldlist", "a.wareid,a.wareno,a.warename,a.units,a.model,a.prodyear,a.units,a.retailsale,b.typename,c.brandname,a.noused,a.prodno,a.ssdate,a.imagename,a.seasonname");//字段列表
            object.put("orderlist", "wareno,wareid");//排序字段列表
            object.put("noused", 0);
        } catch (JSONException je) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature is built from the account id, user id, access key and the title text, so
        // changing the title text changes the sign; it is spliced unquoted into the body beside
        // the data object.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), textTitle.getText().toString());
        String bodyParams = "{\"sign\":" + sign + ",\"data\":" + object + "}";
        String url = userInfo.getApiurl() + "warecode/list.do";
        // Created on the UI thread, so handleMessage runs there while AccessNetwork, given this
        // handler, does the request on a new thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are processed; code 0 shows the server message, a
                // negative code triggers re-login, and any other code means data is present.
                if (msg.what == 291) {
                    String jsonString = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        int code = object.getInt("code");
                        if (code == 0) {
                            ToastUtil.makeText(WareHelpActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            // A failed page request undoes onLoad's page++, so the next pull-up
                            // asks for the same page again; e.g. failing page 3 sets page back to
                            // 2.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            setMsg(object.getString("msg"));
                            myRelogin(WareHelpActivity.this);
                        } else {
                            myLoadView(object.getString("data"));
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks code is reported as a network
                        // error, with the same page rollback.
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(WareHelpActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // Shows a non-cancelable progress dialog before the request thread starts.
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", url, bodyParams, handler)).start();
    }

    //加载页面
    private void myLoadView(String datasets) {
        try {
            // datasets must be a JSON object with total and a list array; total replaces
            // totalrecord on every page.
            JSONObject _jsonObject = new JSONObject(datasets);
            totalrecord = _jsonObject.getInt("total");
            JSONArray arrays = new JSONArray(_jsonObject.getString("list"));
            int size = arrays.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = arrays.getJSONObject(i);
                Long wareid = jsonObject.getLong("wareid");
                // Rows whose wareid is already in keys are skipped, so overlapping pages add no
                // duplicates; e.g. if a page of 20 repeats 2 shown ids, 18 rows are added.
                if (keys.indexOf(wareid.toString()) >= 0) continue;
                Warecode warecode = new Warecode();
                warecode.setWareid(wareid);
                warecode.setWarename(jsonObject.getString("warename"));//商品
                warecode.setWareno(jsonObject.getString("wareno"));//货号
                warecode.setBrandname(jsonObject.getString("brandname"));//品牌
                warecode.setTypename(jsonObject.getString("typename"));//品类
                warecode.setUnits(jsonObject.getString("units"));
                warecode.setProdyear(jsonObject.getString("prodyear"));
                warecode.setSeasonname(jsonObject.getString("seasonname"));//季节
                // retailsale is read as a string and parsed to float; a missing or non-numeric
                // value throws into the catch below.
                warecode.setRetailsale(Float.parseFloat(jsonObject.getString("retailsale")));
                warecode.setImagename(jsonObject.getString("imagename"));//图片
                warecode.setNoused(jsonObject.getInt("noused"));//禁用

                //加入数据源
                datasetList.add(warecode);
                showrecord++;
                // keys grows alongside datasetList, one string id per added row, so keys.size()
                // equals the rows shown.
                keys.add(wareid.toString());
            }
            myAdapter.notifyDataSetChanged();
            //重置已显示记录数
            showrecord = keys.size();
            // The footer reports distinct rows shown against the server total, e.g. 40 of 95.
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        } catch (Exception e) {
            // Any bad field, such as a non-numeric retailsale, lands here; rows added before it
            // stay in datasetList, so the adapter is notified and the footer updated for them.
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size();
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 继承上拉刷新接口 加载下页
     */
    @Override
    public void onLoad() {
        // Stops once all known records are shown; with total 95 and 95 rows, or while totalrecord
        // is still -1, the pull-up just ends.
        if (showrecord >= totalrecord) {
            listView.loadComplete();
            return;
        }

        // The next page is requested after a one-second delay; loadComplete runs right after the
        // request starts, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                myLoaddata();//进入“加载下页”状态
                listView.loadComplete();
            }
        }, 1000);
    }

    //适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Caches a row's child views in its tag, so findViewById runs only when a row view is
         * first inflated.
         */
        class ViewHolder {
            TextView textWareid;
            TextView textWareno;
            TextView textWarename;
            TextView textUnits;
            TextView textTypename;
            TextView textBrandname;
            TextView textProdyear;
            TextView textSeasonname;
            TextView textRetailsale;
            ImageView imageWare;
        }

        /**
         * Holder of the row being bound, reassigned on every getView call.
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
            // Row position doubles as the id; the ware's own id is taken from the row text
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows keep their holder in the tag; only new rows are inflated and looked up.
            if (convertView == null) {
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
            final Warecode warecode = datasetList.get(position);
            // Every field is set on each bind because a recycled view still holds the previous
            // row's values.
            mHolder.textWareid.setText(warecode.getWareid().toString());
            mHolder.textWarename.setText(warecode.getWarename());
            mHolder.textWareno.setText(warecode.getWareno());
            mHolder.textTypename.setText(warecode.getTypename());
            mHolder.textBrandname.setText(warecode.getBrandname());
            mHolder.textProdyear.setText(warecode.getProdyear());
            mHolder.textUnits.setText(warecode.getUnits());
            mHolder.textSeasonname.setText(warecode.getSeasonname());
            mHolder.textRetailsale.setText("￥" + ToolUtil.formatNumber(warecode.getRetailsale(), 2));
            // Both branches set a color so a recycled row does not keep the disabled color of an
            // earlier item.
            if (warecode.getNoused() == 1) {
                mHolder.textWarename.setTextColor(getResources().getColor(R.color.textColor1));//禁用数据另色显示
            } else {
                mHolder.textWarename.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            String ImageName = warecode.getImagename();
            if (!ToolUtil.isNull(ImageName)) {
                // The thumbnail URL adds a query asking the image host for a 100 by 100 filled
                // resize; placeholder, fallback and error all use the default picture.
                String url = Constant.ALIOSS_FILE_HOST + ImageName
                        + "?x-oss-process=image/resize,m_fill,h_100,w_100";
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.pict_defa_ware)
                        .fallback(R.drawable.pict_defa_ware)
                        .error(R.drawable.pict_defa_ware);
                Glide.with(WareHelpActivity.this).load(url).apply(options).into(mHolder.imageWare);
            } else {
                // Clearing cancels any load still bound to this recycled ImageView, so an earlier
                // row's image cannot land after the default picture is set.
                Glide.with(WareHelpActivity.this).clear(mHolder.imageWare);
                mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
            }
            // The listener is replaced on each bind so it captures this position's warecode, not
            // the one the view showed before.
            mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //查看图片大图
                    myShowWareImage(warecode);
                }
            });
            return convertView;
        }
    }

    /**
     * Rebinds one row in place by handing its existing child view to getView as convertView;
     * positions outside the visible range are ignored. The child index is position minus the first
     * visible position, e.g. position 12 with 10 first visible uses child 2.
     */
    public void updateSingleRow(ListView listView, int position) {
        //得到第一个可见item的位置
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有在可见区域才更新
        if (position >= visiblePosition && position <= listView.getLastVisiblePosition()) {
            //调用adapter更新界面
            View view = listView.getChildAt(position - visiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }

    /**
     * 查看图片大图
     */
    private void myShowWareImage(Warecode warecode) {
        String ImageName = warecode.getImagename();
        // Items without an image name open no dialog.
        if (ToolUtil.isNull(ImageName)) return;  //路径为空返回
        tempFile = null;
        // A new dialog is built on each call and kept in the dialog field, which the close button
        // and image tap dismiss.
        dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_view);
        //设置标题
        TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
        textWare.setText(warecode.getWarename() + " " + warecode.getWareno());
        //关闭按扭
        ImageButton buttonClose = (ImageButton) dialog.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
        // The large image uses the same host without the resize query, so the stored image is
        // loaded at full size.
        String url = Constant.ALIOSS_FILE_HOST + ImageName;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.pict_defa_ware_big)
                .fallback(R.drawable.pict_defa_ware_big)
                .error(R.drawable.pict_defa_ware_big);
        Glide.with(this).load(url).apply(options).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 点击窗口外能够关闭窗口
        dialog.setCanceledOnTouchOutside(true);
        // 设置窗口位置
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        Display dislay = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 95% of the display width, e.g. 1026 px on a 1080 px screen; the dialog sits at
        // the bottom and closes on outside taps.
        lp.width = (int) (dislay.getWidth() * 0.95); // 设置宽度为屏幕的95%
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
