/*
 * Shows and edits the program permissions of one role, whose levelname and levelid arrive as
 * extras. On the first onStart, myLoaddata posts a signed request to sysprogsys/listprog.do. From
 * the reply, myCreateMenu adds a title and a two-column grid for each group that has programs, and
 * seeds listProgidSelected with the ids marked as selected. Grid taps toggle a checkbox and add or
 * remove its id in that list. The right button's mySave posts the comma-joined ids to
 * sysprogsys/write.do and closes the screen on success. Editing is enabled only for levelid above
 * 100.
 */
package com.evmedex.evydress.prog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.AppmainActivity;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.gridview.MyGridView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限定义主页面
 *
 */
public class Defiuserrole_qxActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	//成员变量
	private Long levelid;
	/**
	 * Selected program ids as strings: seeded by myCreateMenu from entries with selbj 1, changed
	 * by onItemClick without creating duplicates, and joined by mySave.
	 */
	private List<String>  listProgidSelected=new ArrayList<String>(); 
	//这里的ViewGroup充当父类，类似LinearLayout和RelativeLayout都是继承自ViewGroup
	//android中的View和ViewGroup是实现灵活多变的UI的关键点。
	private ViewGroup myViewGroup; 
	//菜单是否已生成
	private boolean menuLoaded=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests sign with DefiuserroleActivity.instance.progtitle, so without that
		// instance the screen closes before loading anything.
		if (DefiuserroleActivity.instance == null) {
			finish();
			return;
		}
        setContentView(R.layout.activity_appeditmenu);
        
        //得到角色名和角色编号
        Bundle bundle = this.getIntent().getExtras();
        // levelid is read with getLong, so a missing extra gives 0, which makes the screen
        // read-only.
        String levelname=bundle.getString("levelname");
        levelid=bundle.getLong("levelid");
        // The same levelid > 100 test also gates checkbox enabling and the grid click listener: a
        // levelid of 100 is read-only and 101 is editable.
        myInit(levelid>100);
        textTitle.setText("【"+levelname+"】权限");
    }
	
	@Override
    public void onStart() {
        super.onStart();
        //加载数据
        if(!menuLoaded){
            // Loads only until myCreateMenu has run. Because that method appends views and seeds
            // the selection list, a second run on returning to this screen would repeat every
            // group and id.
            myLoaddata();
        }
    }
	
	@Override
	protected void myRightButtonClick() {
		//保存
		mySave();
	}

	@Override
	protected void myReturn() {
		finish();
	}
	
	//加载数据
	private void myLoaddata(){
		//生成Json
		JSONObject data = new JSONObject();
		try {
			
			data.put("levelid", levelid);
			data.put("tag",0);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefiuserroleActivity.instance.progtitle);
		String strjson = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String requrl=userInfo.getApiurl() + "sysprogsys/listprog.do";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String strjson = msg.obj.toString();
					// 解析数据
					try {
						JSONObject jb = new JSONObject(strjson);
						int retcode=jb.getInt("code");
						// Any code up to 0 only shows msg and stops; a positive code carries the
						// menu data.
						if(retcode<=0){
							ToastUtil.makeText(Defiuserrole_qxActivity.this, jb.getString("msg"),Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						}
						else {
							//挂载所有的子菜单
							myCreateMenu(jb.getString("data"));
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Defiuserrole_qxActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", requrl, strjson, handler)).start();
	}
	
	/**
	 * Builds the permission UI from data.list, whose entries hold sysname and a proglist of
	 * progname, progno, progid and selbj. Groups with an empty proglist are skipped; each other
	 * group gets a title TextView and a two-column MyGridView whose adapter receives parallel
	 * arrays in proglist order.
	 */
	@SuppressWarnings("ResourceType")
	private void myCreateMenu(String strjson) {
		//取父容器
		myViewGroup=(ViewGroup) this.findViewById(R.id.layout_appeditmenu);
		// Set before parsing, so even a malformed reply is not fetched again by onStart.
		menuLoaded=true;
		try {
			JSONObject jb = new JSONObject(strjson);
			//取list数组
			JSONArray jsonarray = jb.getJSONArray("list");  
			//挂载所有的子菜单
			for(int i=0;i<jsonarray.length();i++){
				//获得某一行的json对象
			     JSONObject ele = jsonarray.getJSONObject(i);     
			     //获得所属账套的所有菜单数组
			     JSONArray proglist = ele.getJSONArray("proglist");
			     int len=proglist.length();
			     if(len==0){
			    	 continue;
			     }
		    	 //生成菜单组的标题
			     TextView title = new TextView(this);
				 title.setText(ele.getString("sysname"));
				 title.setTag("sticky");
				 //背景
				 title.setBackgroundDrawable(getResources().getDrawable(R.color.main_background));
				 title.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				 title.setPadding(30, 0, 0, 0);
				 title.setTextSize(12);
		         //高度
		         title.setHeight(50);
		         myViewGroup.addView(title);
		         //生成菜单项的gridview
		         MyGridView gridView=new MyGridView(this);
		         gridView.setNumColumns(2);
		         MyAdapter myAdapter=new MyAdapter();
		         // Parallel arrays: index j of each one describes entry j of proglist.
		         int[] progids=new int[len];
		         int[] selbjs=new int[len];
		         String[] prognames=new String[len];
		         String[] prognos=new String[len];
		         //取菜单结构的子元素
		         for(int j=0;j<len;j++){
		        	 JSONObject ele2 = proglist.getJSONObject(j);
		        	 //取strings
		        	 String s1 = ele2.getString("progname");
					 String s2 = ele2.getString("progno");
		        	 //填充到数组
		        	 prognames[j] = s1;
		        	 prognos[j] = s2;
		        	 progids[j] = ele2.getInt("progid");
		        	 selbjs[j] = ele2.getInt("selbj");
		        	 //已选中菜单项，加入到List
		        	     if(selbjs[j]==1){
		        		     // Stored as text so that it compares equal to the ids onItemClick
		        		     // reads from the hint.
		        		     listProgidSelected.add(""+progids[j]);
		        	     }
		         }
		         //display
		         myAdapter.setProgids(progids);
		         myAdapter.setPrognames(prognames);
		         myAdapter.setPrognos(prognos);
		         myAdapter.setSelbjs(selbjs);
		         gridView.setAdapter(myAdapter);
		         // Taps are wired up only for editable roles; read-only roles get no listener.
		         if(levelid>100){
		          gridView.setOnItemClickListener(this);
		         }
		         myViewGroup.addView(gridView);
			}
		} catch (JSONException e) {
			// Groups added before a parse error stay on screen, and the dialog is dismissed either
			// way.
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		//隐藏正在加载条
		CustomProgressDialog.dismissprogress();
	}
	
	/**
	 * 泛型数组合并
	 * @param arrays
	 * @return
	 */
	static String[] convert(List<String[]> arrays) {  
	    // Joins the arrays in list order into one array; for example, [a,b] and [c] give [a,b,c].
	    List<String> l = new ArrayList<String>();  
	    for (String[] ar : arrays) {  
	        Collections.addAll(l, ar);  
	    }  
	    return l.toArray(new String[l.size()]);  
	}
	
	/**
	 * 保存
	 */
	private void mySave(){
		//判断是否为空
		if(listProgidSelected.size()<=0){
			// An empty selection is refused before any request is made.
			ToastUtil.makeText(this, "功能项不能全为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		//生成逗号分割串
		String progids="";
		// split is empty before the first id and a comma after it, and null or "null" entries are
		// skipped, so [3, 7] gives "3,7".
		String split="";
        for (String progid:listProgidSelected) {  
        	if(progid!=null && !progid.equals("null")){
                progids+=split+progid;
                split=",";
        	}
        }  
        System.out.println(">>>>>>  "+progids); 
		//生成Json
		JSONObject data = new JSONObject();
		try {
			data.put("progids", progids);
			data.put("levelid", levelid);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DefiuserroleActivity.instance.progtitle);
		String strjson = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String requrl=userInfo.getApiurl() + "sysprogsys/write.do";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// The dialog is dismissed before parsing, so it closes whatever the reply
					// holds.
					String strjson = msg.obj.toString();
					//隐藏正在加载条
					CustomProgressDialog.dismissprogress();
					// 解析数据
					try {
						JSONObject jb = new JSONObject(strjson);
						int retcode=jb.getInt("code");
						System.out.println(">>>>> retcode="+retcode);
						// Code 0 shows the server's msg and keeps the screen open; a negative code
						// asks for a new login through AppmainActivity.instance; a positive code
						// means the save succeeded and closes the screen.
						if(retcode==0){
							ToastUtil.makeText(Defiuserrole_qxActivity.this, jb.getString("msg"),Toast.LENGTH_SHORT).show();
						}
						else if(retcode<0){
							setMsg(jb.getString("msg"));
							//执行登陆之后回调程序
							AppmainActivity.instance.myRelogin();
						}
						else {
							finish();
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Defiuserrole_qxActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", requrl, strjson, handler)).start();
	}
	
	/**
	 * gridview点击
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		// Toggles a program's checkbox and mirrors the change in listProgidSelected; a disabled
		// checkbox marks a read-only role, so the tap is ignored.
		TextView myTextView=(TextView)view.findViewById(R.id.text_progname);
		CheckBox  checkBox=(CheckBox)view.findViewById(R.id.check_selbj);
		if(!checkBox.isEnabled()){
			return;
		}
		//反向做选
		checkBox.setChecked(!checkBox.isChecked());
		//修改当前主题的选中状态
		String progid=myTextView.getHint().toString().split("[|]")[1];
		int xh=listProgidSelected.indexOf(progid);
		if(!checkBox.isChecked()){
			if(xh>=0){
				listProgidSelected.remove(xh);
			}
		}
		else{
			if(xh<0){
				listProgidSelected.add(progid);
			}
		}
	}
	         
	/**
	 * 菜单项显示器
	 */
	public class MyAdapter extends BaseAdapter {
		 private String[] prognames;
		 private int[] progids;
		 private String[] prognos;
		 private int[] selbjs;
		 @SuppressWarnings("unused")
		private int bj=1;
		@Override
		public int getCount() {
			return prognames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//显示单元格
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder;
		    if(convertView==null){
		    holder = new ViewHolder();
		    convertView = getLayoutInflater().inflate(R.layout.item_defiuserrole_qx, null);
		    holder.checkSelbj=(CheckBox)convertView.findViewById(R.id.check_selbj);
		    // Enabled only for editable roles; onItemClick ignores taps on a disabled box.
		    holder.checkSelbj.setEnabled(levelid>100);
		        
		    holder.textProgname=(TextView)convertView.findViewById(R.id.text_progname);
		    //存储结构
		    convertView.setTag(holder); 
		    } else {
		    holder = (ViewHolder) convertView.getTag();
		    }
		    //progid放在hint
		    holder.textProgname.setText(prognames[position]);
		    // The hint carries progno and progid so that onItemClick can read them back.
		    holder.textProgname.setHint(prognos[position]+"|"+progids[position]);
		    // The checked state is reset from selbjs on each bind.
		    holder.checkSelbj.setChecked(selbjs[position]==1);     
		    
		return convertView;
		}
		
		class ViewHolder {
		    CheckBox checkSelbj;
	        TextView textProgname;
		}
		
		public String[] getPrognames() {
			return prognames;
		}
		public void setPrognames(String[] prognames) {
			this.prognames = prognames;
		}
		public int[] getProgids() {
			return progids;
		}
		public void setProgids(int[] progids) {
			this.progids = progids;
		}
		public String[] getPrognos() {
			return prognos;
		}
		public void setPrognos(String[] prognos) {
			this.prognos = prognos;
		}
		public int[] getSelbjs() {
			return selbjs;
		}
		public void setSelbjs(int[] selbjs) {
			this.selbjs = selbjs;
		}
	}
}
