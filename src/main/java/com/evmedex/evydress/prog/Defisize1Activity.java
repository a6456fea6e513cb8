/*
 * Edits one size group: when given a nonzero sizegrpid it fetches the group's name, disabled flag
 * and size codes from the server, and otherwise starts an empty new group. Size codes are listed
 * through MyAdapter from datasetList, and tapping a row or the add image opens Defisize3Activity.
 * Save, delete and load each post a signed JSON body on a background AccessNetwork thread, and a
 * main-thread Handler reads the reply. Results are written back into DefisizeActivity.instance,
 * which must exist for this screen to open, and this screen exposes itself through the static
 * instance field and public methods such as myAdd.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Sizecode;
import com.evmedex.evydress.model.Sizegroup;
import com.evmedex.pullview.PullListView;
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

public class Defisize1Activity extends BaseActivity implements PullListView.LoadListener {
    /**
     * 0 means a new group and any positive value is the id being edited; it picks the title, the
     * right-button icon and whether mySave posts to add.do or update.do.
     */
    private Long sizegrpid=0L;
    private EditText editSizegrpname;
    private CheckBox checkboxNoused;
    private ImageView imageAdd;
    private TopRightMenu mTopRightMenu;
    /**
     * Size codes shown in the list; mySave sends them all as sizelist, and myAddNew refuses new
     * entries once there are 16.
     */
    public ArrayList<Sizecode> datasetList = new ArrayList<Sizecode>();
    public PullListView listView;
    public MyAdapter myAdapter = new MyAdapter();
    /**
     * Set in onCreate so other code can reach this screen and call its public methods.
     */
    public static Defisize1Activity instance = null;
    /**
     * Number of entries in the last array handed to myLoadView.
     */
    public Integer totalrecord;
    /**
     * List position of the last tapped row.
     */
    public int viewIndex1;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signing, saving and deleting all read DefisizeActivity.instance, so without it the
        // screen closes before any layout is set.
        if (DefisizeActivity.instance == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defisize1);

        instance = this;
        myInit(true);
        textTitle.setText("修改尺码组");
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when the extra is absent, which takes the new-group path.
        sizegrpid= bundle.getLong("sizegrpid");
        // A new group gets a save icon and saves directly, while an existing group gets a "more"
        // icon that opens the save/delete menu in myRightButtonClick.
        if (sizegrpid == 0) {
            textTitle.setText("增加尺码组");
            buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        } else {
            buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
        }
        imageAdd=(ImageView)findViewById(R.id.image_add);
        imageAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns early when isFastClick reports true, so a quick double tap does not open
                // the editor twice.
                if (isFastClick()) {
                    return;
                }
                myAddNew();
            }
        });
        listView = (PullListView)findViewById(R.id.listView);
        listView.setInteface(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));  //设置颜色
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (isFastClick()) {
                    return;
                }
                // The tapped code's fields are passed to Defisize3Activity with fs 1, while
                // myAddNew passes fs 0 and empty values.
                viewIndex1 = position;//获取点击项位置
                Intent intent = new Intent();
                intent.setClass(Defisize1Activity.this, Defisize3Activity.class);
                intent.putExtra("sizeid", datasetList.get(viewIndex1).getSizeid());
                intent.putExtra("sizename", datasetList.get(viewIndex1).getSizename());
                intent.putExtra("sizeno", datasetList.get(viewIndex1).getSizeno());
                intent.putExtra("noused", datasetList.get(viewIndex1).getNoused());
                intent.putExtra("isdel", datasetList.get(viewIndex1).getIsdel());
                intent.putExtra("fs", 1);
                startActivity(intent);
            }
        });
        // Runs after the adapter is attached, so rows added later by myLoadView appear on
        // notifyDataSetChanged.
        init();
    }

    private void myAddNew() {
        // Example: with 16 entries already listed, size() is 16, the toast shows and no editor
        // opens, so this button never takes the list past 16.
        if (datasetList.size()>=16){
            ToastUtil.makeText(this, "每个组最多允许定义16个尺码!", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, Defisize3Activity.class);
        intent.putExtra("sizeid",0L);
        intent.putExtra("sizename","");
        intent.putExtra("sizeno","");
        intent.putExtra("noused",0);
        intent.putExtra("fs",0);
        startActivity(intent);
    }

    /**
     * Appends one code and redraws the list; it has no limit or duplicate check of its own, unlike
     * myAddNew.
     */
    public void myAdd(Sizecode sizecode){
        datasetList.add(sizecode);
        myAdapter.notifyDataSetChanged();
    }

    @Override
    protected void myReturn(){
        finish();
    }

    private void init(){
        editSizegrpname=(EditText)findViewById(R.id.edit_sizegrpname);
        // Only an existing group shows the disabled checkbox and fetches data; checkboxNoused
        // stays null for a new group, and myLoad and the update branch of mySave use it only when
        // sizegrpid > 0.
        if (sizegrpid>0) {
            checkboxNoused=(CheckBox)findViewById(R.id.checkbox_noused);
            checkboxNoused.setVisibility(View.VISIBLE);
            //获取尺码明细
            String requestUrl=userInfo.getApiurl()+"sizegroup/get.do";
            JSONObject dataObject=new JSONObject();
            try {
                dataObject.put("sizegrpid",sizegrpid);
                dataObject.put("fieldlist", "a.sizegrpid,a.sizegrpname,a.noused");
            } catch (JSONException e) {
                ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The body is built as text: the sign value is inserted raw, followed by the data
            // object's JSON, and the sign uses the parent screen's progtitle.
            String requestBody="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefisizeActivity.instance.progtitle)+",\"data\":"+dataObject+"}";
            // Created on the main thread so the reply can touch views; only messages whose what is
            // 291 are handled, and the progress dialog is dismissed first.
            Handler handler=new Handler(){
                public void handleMessage(Message msg) {
                    //返回code大于0为正常，等于0表示错误，小于0需要重新登录!
                    if(msg.what==291) {
                        CustomProgressDialog.dismissprogress();
                        String str=msg.obj.toString();
                        try {
                            JSONObject jsonObj=new JSONObject(str);
                            // A reply without code or msg throws JSONException and ends in the
                            // network-error toast.
                            int code= jsonObj.getInt("code");
                            setMsg(jsonObj.getString("msg"));
                            if (code==0){
                                ToastUtil.makeText(Defisize1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                            }else if (code<0){
                                myRelogin(Defisize1Activity.this);
                            }else{
                                myLoad(jsonObj.getString("data"));
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(Defisize1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
            };
            // The progress dialog is shown before the thread starts and is closed only inside the
            // handler.
            CustomProgressDialog.showprogress(this, "",false);
            new Thread(new AccessNetwork("POST", requestUrl, requestBody, handler)).start();
        } else {
            editSizegrpname.setText("");
        }
    }

    //显示加载的数据
    private void myLoad(String data){
        try {
            System.out.println(">>>>myLoad  0000");
            // Expects data as an object whose "list" array holds the group as its first element,
            // with the codes in that element's "sizelist"; any missing key ends in the "数据异常2"
            // toast.
            JSONObject jsonObj1 = new JSONObject(data);
            JSONArray sParray=new JSONArray(jsonObj1.getString("list"));
            JSONObject sPobject= (JSONObject) sParray.getJSONObject(0);
            //获取尺码组名称
            editSizegrpname.setText(sPobject.getString("sizegrpname"));
            // noused 1 checks the box, and any other value leaves it unchecked.
            checkboxNoused.setChecked(sPobject.getInt("noused") == 1);
            //获取尺码列表
            JSONArray jsonArray=new JSONArray(sPobject.getString("sizelist"));
            myLoadView(jsonArray);
        } catch (JSONException e){
            ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void myRightButtonClick(){
        // For a new group the right button saves at once; otherwise a drop-down menu 40% of the
        // display width opens, for example 432 px on a 1080 px display.
        if (sizegrpid==0)
            mySave();
        else{
            //显示弹出窗口
            mTopRightMenu = new TopRightMenu(this);
            List<MenuItem> menuItems = new ArrayList<>();
            menuItems.add(new MenuItem(R.drawable.menu_save_24dp, "保存"));
            menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
            mTopRightMenu.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                    .showIcon(true)
                    .dimBackground(true)
                    .needAnimationStyle(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .addMenuList(menuItems)
                    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(int position) {
                            // Position 0 saves, and position 1 asks for confirmation before
                            // myDelete; the "否" button only closes the dialog.
                            switch (position) {
                                case 0://保存
                                    mySave();
                                    break;
                                case 1://删除
                                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(Defisize1Activity.this);
                                    alertDialog.setIcon(R.drawable.dialog_question);
                                    alertDialog.setTitle("提示信息");
                                    alertDialog.setMessage("您是否要删除当前记录?");
                                    alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            myDelete();
                                        }
                                    });
                                    alertDialog.setNegativeButton("否", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                            }
                        }
                    }).showAsDropDown(buttonRight);
        }
    }

    private void mySave(){
        final String sizegrpnamestr = editSizegrpname.getText().toString();
        // Only an exactly empty name is rejected; the text is not trimmed, so a name of spaces
        // passes.
        if(sizegrpnamestr.equals("")){
            ToastUtil.makeText(this, "请输入尺码组名称!", Toast.LENGTH_SHORT).show();
            editSizegrpname.requestFocus();
            return;
        }
        //组装JSONObject
        JSONArray sizelist=new JSONArray();
        int tt = datasetList.size();
        for (int i = 0; i < tt; i++) {
            JSONObject temp = new JSONObject();
            try {
                temp.put("sizeid", datasetList.get(i).getSizeid());
                temp.put("sizename", datasetList.get(i).getSizename());
                temp.put("sizeno", datasetList.get(i).getSizeno());
                temp.put("noused", datasetList.get(i).getNoused());
                temp.put("isdel", datasetList.get(i).getIsdel());
                sizelist.put(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject dataObject=new JSONObject();
        String requestUrl=userInfo.getApiurl();
        try {
            // Update sends the group id and the checkbox state as noused 1 or 0; add sends
            // neither, and both send the name and sizelist.
            if (sizegrpid>0){
                requestUrl+="sizegroup/update.do";
                dataObject.put("sizegrpid",sizegrpid);
                if (checkboxNoused.isChecked())
                    dataObject.put("noused",1);
                else
                    dataObject.put("noused",0);
            } else {
                requestUrl+="sizegroup/add.do";
            }
            dataObject.put("sizegrpname",sizegrpnamestr);
            dataObject.put("sizelist", sizelist);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        String requestBody="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefisizeActivity.instance.progtitle)+",\"data\":"+dataObject+"}";
        Log.d(">>>>", "mySave 2222 " + dataObject);
        Handler handler=new Handler(){
            public void handleMessage(Message msg) {
                //返回code大于0为正常，等于0表示错误，小于0需要重新登录!
                if(msg.what==291) {
                    CustomProgressDialog.dismissprogress();
                    String str=msg.obj.toString();
                    try {
                        JSONObject jsonObj=new JSONObject(str);
                        int code= jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (code==0){
                            ToastUtil.makeText(Defisize1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }else if (code<0){
                            myRelogin(Defisize1Activity.this);
                        }else{
                            // Joins the names of all entries in list order with commas for the
                            // parent's row, for example S, M, L giving "S,M,L"; entries marked
                            // isdel are included.
                            int totalrecord = datasetList.size();
                            String sizenames = "";
                            for (int i = 0; i < totalrecord; i++) {
                                if (i > 0)
                                    sizenames += ",";
                                sizenames += datasetList.get(i).getSizename();
                            }
                            // After an add, the new id comes from the reply's data, a Sizegroup
                            // with noused 0 is appended to the parent, and the list and name are
                            // cleared so the next group can be entered without leaving the screen.
                            if (sizegrpid==0){
                                JSONObject dataObj=new JSONObject(jsonObj.getString("data"));
                                Sizegroup sizegroup= new Sizegroup();
                                sizegroup.setSizegrpid(dataObj.getLong("sizegrpid"));
                                sizegroup.setSizegrpname(editSizegrpname.getText().toString());
                                sizegroup.setSizenames(sizenames);
                                sizegroup.setNoused(0);
                                DefisizeActivity.instance.myAdd(sizegroup);
                                datasetList.clear();
                                myAdapter.notifyDataSetChanged();
                                ToastUtil.makeText(Defisize1Activity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
                                editSizegrpname.setText("");
                            }else{
                                // After an update, the parent's row at its own viewIndex gets the
                                // new name, size names and disabled flag, only that row is
                                // redrawn, and this screen closes.
                                Integer viewIndex = DefisizeActivity.instance.viewIndex;
                                DefisizeActivity.instance.datasetList.get(viewIndex).setSizegrpname(editSizegrpname.getText().toString());
                                DefisizeActivity.instance.datasetList.get(viewIndex).setSizenames(sizenames);
                                if (checkboxNoused.isChecked())
                                    DefisizeActivity.instance.datasetList.get(viewIndex).setNoused(1);
                                else
                                    DefisizeActivity.instance.datasetList.get(viewIndex).setNoused(0);
                                DefisizeActivity.instance.updateSingleRow(DefisizeActivity.instance.listView, viewIndex);
                                myReturn();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defisize1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "",false);
        new Thread(new AccessNetwork("POST", requestUrl, requestBody, handler)).start();
    }

    /**
     * Posts only sizegrpid to delete.do; on success the parent removes the row at its viewIndex,
     * and this screen closes.
     */
    private void myDelete(){
        JSONObject dataObject=new JSONObject();
        String requestUrl=userInfo.getApiurl()+"sizegroup/delete.do";
        try {
            dataObject.put("sizegrpid", sizegrpid);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String requestBody="{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefisizeActivity.instance.progtitle)+",\"data\":"+dataObject+"}";
        Handler handler=new Handler(){
            public void handleMessage(Message msg) {
                //返回code大于0为正常，等于0表示错误，小于0需要重新登录!
                if(msg.what==291) {
                    CustomProgressDialog.dismissprogress();
                    String str=msg.obj.toString();
                    try {
                        JSONObject jsonObj=new JSONObject(str);
                        int code= jsonObj.getInt("code");
                        setMsg(jsonObj.getString("msg"));
                        if (code==0){
                            ToastUtil.makeText(Defisize1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
                        }else if (code<0){
                            // Calls myRelogin with no argument, unlike the load and save handlers,
                            // which pass this activity.
                            myRelogin();
                        }else{
                            DefisizeActivity.instance.myDelete(DefisizeActivity.instance.viewIndex, sizegrpid);
                            myReturn();
                        }
                    } catch (JSONException e) {
                        ToastUtil.makeText(Defisize1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "",false);
        new Thread(new AccessNetwork("POST", requestUrl, requestBody, handler)).start();
    }

    //显示加载的数据
    private void myLoadView(JSONArray jsonArray) {
        try {
            totalrecord = jsonArray.length();
            for (int i = 0; i < totalrecord; i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Long sizeid=jsonObj.getLong("sizeid");
                // keys holds the string form of ids already added, so a repeated id is skipped;
                // for example, ids 5, 7, 5 give two rows.
                if (keys.indexOf(sizeid.toString())<0)  {//如果没有找到相同的
                    Sizecode sizecode= new Sizecode();
                    sizecode.setSizeid(sizeid);
                    sizecode.setSizename(jsonObj.getString("sizename"));
                    sizecode.setSizeno(jsonObj.getString("sizeno"));
                    sizecode.setNoused(jsonObj.getInt("noused"));
                    datasetList.add(sizecode);
                    keys.add(sizeid.toString());
                }
            }
            // 通知listView刷新数据
            myAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            myAdapter.notifyDataSetChanged();
            ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoad() {
        listView.loadComplete();
    }

    //更新某个项
    public void updateSingleRow(ListView listView, int id) {
        // Only rows on screen have a child view, and the child index is the position minus the
        // first visible one; for example, first visible 3 and id 5 rebind child 2 in place through
        // getView.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (id >= start && id <= end) {
            View view = listView.getChildAt(id - start);
            myAdapter.getView(id, view, listView);
        }
    }

    /**
     * Returns the index of the first entry whose name equals sizename and whose index differs from
     * the second argument, or -1; for example, names S, M, L with ("M", 1) give -1 and with ("M",
     * 0) give 1.
     */
    public Integer myGetBySizename(String sizename,Integer sizeid) {
        int totalrecord = datasetList.size();
        for (int i = 0; i < totalrecord; i++) {
            if (datasetList.get(i).getSizename().equals(sizename)) {
                if (i!=sizeid)
                    return i;
            }
        }
        return -1;
    }

    //填充ListView的适配器类(ListView优化)
    public class MyAdapter extends BaseAdapter {
        /**
         * Reads datasetList directly, so every change to that list must be followed by
         * notifyDataSetChanged.
         */
        public int getCount() {
            return datasetList.size();
        }

        public Object getItem(int position) {
            return datasetList.get(position);
        }

        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView=convertView;
            // A recycled row view is reused, and a new row is inflated only when none is given.
            if (itemView==null){
                itemView=getLayoutInflater().inflate(R.layout.item_defisize1, null);
            }
            //获取listitem数据
            Sizecode sizecode = datasetList.get(position);

            TextView textSizeid=(TextView)itemView.findViewById(R.id.text_sizeid);
            TextView textSizename=(TextView)itemView.findViewById(R.id.text_sizename);
            TextView textSizeno=(TextView)itemView.findViewById(R.id.text_sizeno);

            textSizeid.setText(sizecode.getSizeid().toString());
            textSizename.setText(sizecode.getSizename());
            textSizeno.setText(sizecode.getSizeno());
            // Both branches set colors because recycled views keep the previous row's colors:
            // noused 1 uses textColor1, any other value textColor.
            if (sizecode.getNoused()==1){//禁用
                textSizename.setTextColor(getResources().getColor(R.color.textColor1));
                textSizeno.setTextColor(getResources().getColor(R.color.textColor1));
            } else {//在用
                textSizename.setTextColor(getResources().getColor(R.color.textColor));
                textSizeno.setTextColor(getResources().getColor(R.color.textColor));
            }
            // setFlags replaces all paint flags, so isdel 1 leaves only strike-through, and any
            // other value leaves only anti-aliasing, which clears strike-through left on a
            // recycled row.
            if (sizecode.getIsdel() == 1) {
                textSizename.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加横线的标识
                textSizeno.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加横线的标识
            } else {
                textSizename.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                textSizeno.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            }
            return itemView;
        }
    }

}
