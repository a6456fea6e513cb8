/*
 * Shows a guest's points summary (name, member number, point balance, total spending) taken from
 * intent extras, and below it a paged list of that guest's points records loaded from
 * guestcent/list.do. Paging state such as page, totalrecord, showrecord, keys, listView and
 * textFooter comes from BaseNoteActivity. keys holds each shown record id as a string, so
 * duplicates are skipped and its size is the displayed count. The top-right menu opens
 * Defivipinfo_cent1Activity with fs 0 or 1. That screen reports back through the static instance,
 * calling myAdd and setting textBalcent and textXfcurr directly, which is why these members are
 * public. The list view's height is set explicitly from the row count, so the list grows to show
 * every loaded row.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Guestcent;
import com.evmedex.pullview.PullXListView;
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

public class Defivipinfo_centActivity extends BaseNoteActivity {
    /**
     * Set in onCreate once the parent screen is confirmed. Defivipinfo_cent1Activity reaches this
     * screen through it after a successful save.
     */
    public static Defivipinfo_centActivity instance=null;
    public TextView textGuestname, textVipno, textBalcent, textXfcurr;
    public Long guestid = 0L;
    public ArrayList<Guestcent> datasetList = new ArrayList<Guestcent>();
    public MyAdapter myAdapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests are signed with DefivipinfoActivity.instance.progtitle, so the screen cannot
        // run without that parent.
        if (DefivipinfoActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defivipinfo_cent);
        instance = this;
        // The fixed row height is used to size the list. For example, at a density where 80dp is
        // 240px, three rows give 3*240+20 = 740px.
        iItemHeight = ToolUtil.dip2px(80f);
        myInit(true);
        LSettingItem v1 = (LSettingItem) findViewById(R.id.item_vipno);
        // The member number, balance and spending rows are display-only, so their right-arrow
        // icons are hidden.
        v1.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        v1 = (LSettingItem) findViewById(R.id.item_balcent);
        v1.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        v1 = (LSettingItem) findViewById(R.id.item_xfcurr);
        v1.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_sum);
        layout.setVisibility(View.GONE);
        buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        initView();
        textTitle.setText("积分管理");
        myLoaddata();
    }

    private void initView() {
        textGuestname = (TextView) findViewById(R.id.text_guestname);
        textVipno = (TextView) findViewById(R.id.text_vipno);
        textBalcent = (TextView) findViewById(R.id.text_balcent);
        textXfcurr = (TextView) findViewById(R.id.text_xfcurr);

        Bundle extras = getIntent().getExtras();
        guestid = extras.getLong("guestid");
        textGuestname.setText(extras.getString("guestname"));
        textVipno.setText(extras.getString("vipno"));
        Float balcent=extras.getFloat("balcent",0);
        // A missing balcent extra falls back to 0, and a missing xfcurr extra falls back to 0.0.
        textBalcent.setText(ToolUtil.formatNumstr(balcent.toString()));
        Double xfcurr=extras.getDouble("xfcurr",0);
        textXfcurr.setText(ToolUtil.formatDecimal(xfcurr, 2));

        listView = (PullXListView) findViewById(R.id.listViewMx);
        listView.setSlideEnabled(false);
        listView.setInteface(this);
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.account_line2));
        listView.setDivider(drawable);
        listView.setDividerHeight(2);
        // The adapter reads datasetList directly, so every change to that list must be followed by
        // notifyDataSetChanged.
        listView.setAdapter(myAdapter);
    }

    @Override
    protected void myRightButtonClick() {
        mTopRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加积分"));

        menuItems.add(new MenuItem(R.drawable.menu_dec_24dp, "减少积分"));
        // The drop-down menu is 40% of the screen width. For example, a 1080px wide screen gives a
        // 432px menu.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mTopRightMenu
                .setWidth(((int) (width *  0.4)))
                .showIcon(true)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position) {
                        // Items are dispatched by their visible title, so the titles added above
                        // and the strings compared here must stay identical.
                        String menu_title = mTopRightMenu.getMenuItemList().get(position).getText();
                        if (menu_title.equals("增加积分")) {
                            Intent i_addmoney = new Intent();
                            i_addmoney.setClass(Defivipinfo_centActivity.this, Defivipinfo_cent1Activity.class);
                            i_addmoney.putExtra("fs", 0);
                            i_addmoney.putExtra("guestid", guestid);
                            // The screen is started without a result code. The new record arrives
                            // later through instance.myAdd rather than onActivityResult.
                            startActivity(i_addmoney);
                        }else if(menu_title.equals("减少积分")){
                            Intent i_decmoney = new Intent();
                            i_decmoney.setClass(Defivipinfo_centActivity.this, Defivipinfo_cent1Activity.class);
                            i_decmoney.putExtra("fs", 1);
                            i_decmoney.putExtra("guestid", guestid);
                            startActivity(i_decmoney);
                        }
                    }
                })
                .showAsDropDown(buttonRight);
    }

    @Override
    public void onBackPressed() {
        myReturn();
    }

    protected void myReturn() {
        finish();
    }

    /**
     * Resets paging to the first page and clears the rows and keys before reloading. Without
     * clearing keys, every previously seen id would be skipped and the list would stay empty.
     * totalrecord stays at -1 until myLoadView reads the server's total.
     */
    public void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    /**
     * Keeps keys in the same order as datasetList by inserting at index 0 on both. Both counters
     * move by one; for example, "10 shown of 25" becomes "11 shown of 26".
     */
    public void myAdd(Guestcent guestcent){
        myAdapter.addItem(guestcent);
        keys.add(0,guestcent.getId().toString());
        showrecord = keys.size(); // 记录实际显示的数据条数
        totalrecord++;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
        ViewGroup.LayoutParams linearParams = listView.getLayoutParams(); // 取控件listView当前的布局参数
        linearParams.height = showrecord * iItemHeight + 20;
        listView.setLayoutParams(linearParams);
    }


    protected void myLoaddata() {

        JSONObject reqdata = new JSONObject();
        try {
            reqdata.put("page", page);
            reqdata.put("pagesize", pagesize);
            reqdata.put("fieldlist", "a.id,a.notedate,a.cent,a.fs,a.remark,b.housename,a.xfcurr");
            reqdata.put("guestid",guestid);

            // Records come newest first, and id breaks ties between records with the same time,
            // which matches myAdd putting a new record at the top.
            reqdata.put("orderlist", "notedate desc,id desc");

        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                DefivipinfoActivity.instance.progtitle) + ",\"data\":" + reqdata + "}";
        String funcode = userInfo.getApiurl();
        funcode = funcode + "guestcent/list.do";
        Handler progressHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    String json = msg.obj.toString();
                    try {
                        JSONObject jobj = new JSONObject(json);
                        int code = jobj.getInt("code");

                        if (code == 0) {
                            String msgs = jobj.getString("msg");
                            ToastUtil.makeText(Defivipinfo_centActivity.this, msgs, Toast.LENGTH_SHORT).show();
                            // When a page request returns code 0 or fails, the page counter is
                            // stepped back. The next load-more then asks for the same page again
                            // instead of skipping it.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                        } else if (code < 0) {
                            String msgs = jobj.getString("msg");
                            setMsg(msgs);
                            // The progress dialog is not dismissed on this branch; myRelogin
                            // handles the screen from here.
                            myRelogin(Defivipinfo_centActivity.this);
                        } else {
                            String data = jobj.getString("data");
                            myLoadView(data);
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        if (page > 1) {
                            page--;
                        }
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Defivipinfo_centActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST", funcode, param, progressHandler)).start();
    }


    private void myLoadView(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // totalrecord is replaced by the server's total on every page, while showrecord counts
            // only the rows actually kept.
            totalrecord = jobj.getInt("total");
            JSONArray jlist = new JSONArray(jobj.getString("list"));
            int n = jlist.length();
            for (int i = 0; i < n; i++) {
                JSONObject jm = jlist.getJSONObject(i);
                Long id = jm.getLong("id");
                String key = id.toString();
                // Rows whose id is already in keys are dropped. An overlap between pages, or a
                // record already added through myAdd, is therefore shown only once.
                if (keys.indexOf(key) < 0) {
                    Guestcent guestcent = new Guestcent();
                    guestcent.setId(id);
                    guestcent.setCent(Float.parseFloat(jm.getString("cent")));
                    guestcent.setXfcurr(Double.parseDouble(jm.getString("xfcurr")));
                    guestcent.setRemark(jm.getString("remark"));
                    guestcent.setNotedate(jm.getString("notedate"));
                    guestcent.setHousename(jm.getString("housename"));
                    guestcent.setFs(jm.getInt("fs"));
                    datasetList.add(guestcent);
                    keys.add(key);
                }
            }
            myAdapter.notifyDataSetChanged();
            showrecord = keys.size(); // 记录实际显示的数据条数
            textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
            ViewGroup.LayoutParams linearParams = listView.getLayoutParams(); // 取控件listView当前的布局参数
            linearParams.height = showrecord * iItemHeight + 20;
            listView.setLayoutParams(linearParams);

        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }


    public class MyAdapter extends BaseAdapter {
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
            // The id is the row position, not the record id, so it changes whenever myAdd inserts
            // at the top.
            return position;
        }

        /**
         * Inserts at the front and refreshes the view; it returns the new row count.
         */
        public int addItem(final Guestcent _p) {
            datasetList.add(0, _p);
            notifyDataSetChanged();
            return getCount();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view brings its holder through the tag, so the views are looked up
            // only once per inflated row.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_defivipinfo_cent, null);
                mHolder = new ViewHolder();
                mHolder.textNotedate = (TextView) convertView.findViewById(R.id.text_notedate);
                mHolder.textRemark = (TextView) convertView.findViewById(R.id.text_remark);
                mHolder.textCent = (TextView) convertView.findViewById(R.id.text_cent);
                mHolder.textXfcurr = (TextView) convertView.findViewById(R.id.text_xfcurr);
                mHolder.textHousename = (TextView) convertView.findViewById(R.id.text_housename);
                mHolder.textFs = (TextView) convertView.findViewById(R.id.text_fs);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            Guestcent mu = datasetList.get(position);
            mHolder.textNotedate.setText(mu.getNotedate());
            mHolder.textRemark.setText(mu.getRemark());
            mHolder.textHousename.setText(mu.getHousename());
            mHolder.textCent.setText(ToolUtil.formatNumstr(mu.getCent().toString()));
            mHolder.textXfcurr.setText(ToolUtil.formatDecimal(mu.getXfcurr(),2));
            // Only fs 0 shows the add label; every other value shows the subtract label.
            if(mu.getFs()==0)
                mHolder.textFs.setText("增加积分");
            else
                mHolder.textFs.setText("减少积分");
            return convertView;
        }

        class ViewHolder {
            TextView textNotedate, textRemark,textHousename,textCent,textXfcurr,textFs;
        }
    }


    public String getNoteno() {
        return noteno;
    }

    /**
     * Rebinds a single row in place without refreshing the whole list. For example, with the first
     * visible position at 5, position 7 is child 2, and a position outside the visible range is
     * skipped.
     */
    public void updateSingleRow(ListView listView, int position) {

        // 得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        // 只有当要更新的位置在可见的位置的时候才更新，不可见时，跳过不更新

        if (position >= visiblePosition
                && position <= listView.getLastVisiblePosition()) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position - visiblePosition);

            // 调用adapter更新界面
            myAdapter.getView(position, view, listView);
        }
    }


}
