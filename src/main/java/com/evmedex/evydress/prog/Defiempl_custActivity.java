/*
 * Shows the customers one employee can be granted and lets the user grant or revoke them one at a
 * time or all at once, loading the list page by page from a server. onCreate reads the employee
 * id, sets up the pull list and calls myFind, which clears the paging state and calls myLoaddata.
 * The reply reaches a Handler, then myLoadView, which fills datasetList for MyAdapter. Each
 * request is a POST of a signature plus a JSON data object, run on a new thread through
 * AccessNetwork; a progress dialog is shown first and dismissed in the reply handler. The paging
 * state (page, totalrecord, showrecord, keys) is shared with onLoad, which requests the next page.
 */
package com.evmedex.evydress.prog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseProg1Activity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Employecust;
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

public class Defiempl_custActivity extends BaseProg1Activity implements PullListView.LoadListener{
	private Long epid;//员工ID
	/**
	 * The adapter reads datasetList directly, so every change to the list is followed by
	 * notifyDataSetChanged.
	 */
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<Employecust> datasetList = new ArrayList<Employecust>(); 
	public TopRightMenu mTopRightMenu; 		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every request below signs with DefiemplActivity.instance.progtitle, so without that
		// instance the screen closes before any layout or request.
		if (DefiemplActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_comm_listview);
		myInit(true);
	    //获取员工ID,名称
	    Bundle extras = this.getIntent().getExtras();
	    // A missing epid falls back to 0L, and this value is sent as the employee id in every
	    // request.
	    epid = extras.getLong("epid",0L);
	    String epname = extras.getString("epname");
	    textTitle.setText("【"+epname+"】客户授权");
	    buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
	    
		listView = (PullListView)findViewById(R.id.listView);      //数据列表
		listView.setInteface(this);//加在更多接口
	    listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));// 设置分隔线
	    listView.setDividerHeight(2);// 设置分隔线的高度
		editFindbox.setHint("请输入供应商名称、拼音码查询");//定义查询栏描述
		//适配器
 	    listView.setAdapter(myAdapter);
		//设置监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// viewIndex is read again when the write reply arrives, to find the row to update.
				viewIndex = position;//下标
				myWriteValue(view);
			} 
		});
	    myFind();
	}
	
	/**
	 * 全选/清除
	 * @param selvalue
	 */
	private void myWriteAll(int selvalue) {
		//参数
		JSONObject param = new JSONObject();
		try {
			param.put("epid", epid);//业务员ID
			param.put("value", selvalue);//全选/清除
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature is built from the logged-in account and the parent screen's progtitle, the
		// same way in each request.
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefiemplActivity.instance.progtitle);
		String http = "{\"sign\":"+sign+",\"data\":"+param+"}";
		String url = userInfo.getApiurl()+"employecust/writeall.do";
		Handler handler = new Handler() { 
		    @Override
		    public void handleMessage(Message msg) {   
		     // Only messages whose what is 291 are handled, and they carry the reply text in obj.
		     if(msg.what == 291){
				String strreturn = msg.obj.toString();
				try {
					JSONObject job = new JSONObject(strreturn);
					// Code 0 is an error shown as a toast, a negative code leads to relogin, and
					// any positive code is success. After a bulk write succeeds, myFind reloads
					// the whole list from page 1 so every checkbox matches the server, and that
					// reload's own handler dismisses the dialog.
					int code = job.getInt("code");
					if (code == 0) { //出错代码
						ToastUtil.makeText(Defiempl_custActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
						//关闭等待框
						CustomProgressDialog.dismissprogress();//关闭等待框
					} else if (code < 0) { //重时登录
						// The server message is handed to setMsg before myRelogin runs.
						setMsg(job.getString("msg"));
						myRelogin(Defiempl_custActivity.this);
					}else{ 
						//刷新
						myFind();
					}	
				} catch (JSONException e) {
					CustomProgressDialog.dismissprogress();//关闭等待框
					ToastUtil.makeText(Defiempl_custActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		    }
		};
		//显示等待框
		CustomProgressDialog.showprogress(this,"",false);
		//开始访问
		new Thread(new AccessNetwork("POST",url,http,handler)).start();  			
	}		
	
	/** 
	 * 切换单个客户的授权状态
	 */
	private void myWriteValue(View view){
		// This is final so the reply handler can flip this same row's checkbox.
		final CheckBox checkSelbj = (CheckBox) view.findViewById(R.id.checkbox_selbj);
		int selvalue;
		// The value sent is the opposite of the current state: a checked row sends 0 to revoke,
		// and an unchecked row sends 1 to grant.
		if (checkSelbj.isChecked()) {
			selvalue = 0;
		} else {
			selvalue = 1;
		}
		//参数
		JSONObject param = new JSONObject();
		try {
			param.put("epid", epid);//业务员ID
			param.put("value", selvalue);//授权/取消授权
			param.put("custid", datasetList.get(viewIndex).getCustid());	//客户ID			
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefiemplActivity.instance.progtitle);
		String http = "{\"sign\":"+sign+",\"data\":"+param+"}";
		String url = userInfo.getApiurl()+"employecust/write.do";	
		Handler handler = new Handler() { 
		    @Override
		    public void handleMessage(Message msg) {   
		     if(msg.what == 291){
				String strreturn = msg.obj.toString();
				try {
					JSONObject job = new JSONObject(strreturn);
					int code = job.getInt("code");
					if (code == 0) { //出错代码
						ToastUtil.makeText(Defiempl_custActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
						//关闭等待框
						CustomProgressDialog.dismissprogress();//关闭等待框
					} else if (code < 0) { //重时登录
						setMsg(job.getString("msg"));
						myRelogin(Defiempl_custActivity.this);
					}else{ 
						// The checkbox and the row's selbj change only after the server accepts,
						// so a failed write leaves the screen as it was. selbj is updated along
						// with the checkbox so that a recycled row shows the new state on its next
						// getView.
						checkSelbj.setChecked(!checkSelbj.isChecked());
						if(checkSelbj.isChecked()){
							datasetList.get(viewIndex).setSelbj(1);//选择
						}else{
							datasetList.get(viewIndex).setSelbj(0);//不选择
						}
						myAdapter.notifyDataSetChanged();
						CustomProgressDialog.dismissprogress();//关闭等待框
					}	
				} catch (JSONException e) {
					CustomProgressDialog.dismissprogress();//关闭等待框
					ToastUtil.makeText(Defiempl_custActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		    }
		};
		//显示等待框
		CustomProgressDialog.showprogress(this,"",false);
		//开始访问
		new Thread(new AccessNetwork("POST",url,http,handler)).start();  			
	}	
	
	
	@Override
	protected void myReturn() {
		//返回前一个前面
		finish();		
	}

	@Override
	protected void myRightButtonClick() {
		mTopRightMenu = new TopRightMenu(this);
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_selectall_24dp, "全选"));
		menuItems.add(new MenuItem(R.drawable.menu_clearall_24dp, "清除"));		
		// The drop-down is 40% of the display width, for example 432 px on a 1080 px screen. Item
		// 0 grants all customers and item 1 clears all.
		mTopRightMenu
			.setWidth((int)(getWindowManager().getDefaultDisplay().getWidth()*0.4))
			.showIcon(true)
			.dimBackground(true)
			.needAnimationStyle(true)
			.setAnimationStyle(R.style.TRM_ANIM_STYLE)
			.addMenuList(menuItems)
			.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position) {
					switch (position) {
					case 0:
						myWriteAll(1);
						break;
					case 1:
						myWriteAll(0);
						break;						
					}
				}
			})
			.showAsDropDown(buttonRight);
	}

	@Override
	protected void myFind() {
		// Setting totalrecord to -1 makes onLoad stop (showrecord 0 >= -1) until the first page's
		// total arrives. Clearing keys lets the reloaded rows pass the duplicate check.
		page = 1;//页码
		totalrecord = -1;
		showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();//排重
		//重新读数据
		myLoaddata();
	}

	@Override
	protected void myLoaddata() {
		//参数
		JSONObject param = new JSONObject();
		try {
			// The search text, page and pagesize select one page of this employee's customers.
			param.put("findbox", editFindbox.getText());
			param.put("page", page);
			param.put("pagesize", pagesize);
			param.put("epid", epid);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),DefiemplActivity.instance.progtitle);
		String http = "{\"sign\":"+sign+",\"data\":"+param+"}";
		String url = userInfo.getApiurl()+"employecust/list.do";
		Handler handler = new Handler() { 
		    @Override
		    public void handleMessage(Message msg) {   
		     if(msg.what == 291){
				String strreturn = msg.obj.toString();
				try {
					JSONObject job = new JSONObject(strreturn);
					int code = job.getInt("code");
					if (code == 0) { //出错代码
						ToastUtil.makeText(Defiempl_custActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
						// On an error the page counter steps back, so the next onLoad asks for the
						// same page again. Page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						//关闭等待框
						CustomProgressDialog.dismissprogress();//关闭等待框
					} else if (code < 0) { //重时登录
						setMsg(job.getString("msg"));
						myRelogin(Defiempl_custActivity.this);
					}else{ 
						//加载数据
						myLoadView(job.getString("data"));
						//关闭等待框
						CustomProgressDialog.dismissprogress();//关闭等待框
					}	
				} catch (JSONException e) {
					// An unreadable reply gets the same step back, so that page can be requested
					// again.
					if (page > 1) {
						page--;
					}
					CustomProgressDialog.dismissprogress();//关闭等待框
					ToastUtil.makeText(Defiempl_custActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		    }
		};
		//显示等待框
		CustomProgressDialog.showprogress(this,"",false);
		//开始访问
		new Thread(new AccessNetwork("POST",url,http,handler)).start();  			
	}

	/**
	 * 加载数据
	 * @param strdata
	 */
	private void myLoadView(String strdata) {
		try {
			JSONObject job = new JSONObject(strdata);
			// total is the server's full count. It feeds the footer and the stop test in onLoad.
			totalrecord = job.getInt("total");
			JSONArray array = new JSONArray(job.getString("list"));	
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject jo = array.getJSONObject(i);
				Long custid = jo.getLong("custid");//客户ID
				// Rows are deduplicated by custid. If page 2 repeats a customer already shown from
				// page 1, it is skipped, so the list never holds the same customer twice.
				if(keys.indexOf(custid.toString()) < 0){
					Employecust employecust = new Employecust();
					employecust.setCustid(custid);
					employecust.setCustname(jo.getString("custname"));//客户名称
					employecust.setMobile(jo.getString("mobile"));//手机
					employecust.setLinkman(jo.getString("linkman"));//联系人
					employecust.setSelbj(jo.getInt("selbj"));//选择
					datasetList.add(employecust);//加入
					showrecord++;//记录条数+1
					keys.add(custid.toString());//排重				
				}
			}
			//通知适配器
			myAdapter.notifyDataSetChanged();
			//设置显示信息
			showrecord = keys.size();//显示记录数
			// showrecord was just set to keys.size(), the number of distinct customers shown. With
			// a total of 35, after two pages of 10 the footer reads 已显示20条记录(共35条).
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");		
		} catch (Exception e) {
			// Any missing field or bad JSON ends the parse. Rows added before the error stay in
			// datasetList and the adapter is notified of them.
			myAdapter.notifyDataSetChanged();
			// The count and footer are still refreshed so they match the rows kept before the
			// parse failed.
			showrecord = keys.size();//显示记录数
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();		
		}
	}

	@Override
	public void onLoad() {
		 //加载更多
         if (showrecord >= totalrecord) {//已查询完
			// When everything is already loaded, for example showrecord 35 of totalrecord 35, the
			// footer spinner closes without a request.
			listView.loadComplete();      	
			return;
		 }
		 // Otherwise the next page is requested after a one-second delay on the main thread.
		 // loadComplete runs right after the request starts, not when its reply arrives.
		 new Handler().postDelayed(new Runnable() {				
			@Override
			public void run() {
				page++;//下一页
				myLoaddata();
		        listView.loadComplete();
			}
		 }, 1000);			
	}
	
	// 刷新可见区域的某一行
	public void updateSingleRow(ListView listView, int row) {    
		int id = row;//这里的position就是你需要更新的行  
	    int visiblePosition = listView.getFirstVisiblePosition();   
	    int lastVisiblePosition = listView.getLastVisiblePosition();    
	    // Only a row that is on screen is rebound. Its child index counts from the first visible
	    // row, so row 7 with first visible row 5 is child 2.
	    if (id >= visiblePosition && id <= lastVisiblePosition) {   
	            // 得到要更新的view 就是要更新的行     
	            View v = listView.getChildAt(id - visiblePosition);    
	            myAdapter.getView(id,v,listView);  
	    }
	}	

    /**
     * 列表类
     *
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows datasetList, which myFind clears and myLoadView extends.
            return datasetList.size();
        }

        @Override
        public Object getItem(int position) {
            return  datasetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the list position, not the customer id.
            return position;
        }        

        private ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated only when none is recycled. The ViewHolder stored in the tag
            // saves the lookups when a view is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_deficust, null);
                mHolder = new ViewHolder();
    			mHolder.textCustid = (TextView) convertView.findViewById(R.id.text_custid);
    			mHolder.textCustname = (TextView) convertView.findViewById(R.id.text_custname);
    			mHolder.textLinkman = (TextView) convertView.findViewById(R.id.text_linkman);
    			mHolder.textMobile  = (TextView) convertView.findViewById(R.id.text_mobile);
    			mHolder.checkSelbj = (CheckBox) convertView.findViewById(R.id.checkbox_selbj);
    			mHolder.checkSelbj.setVisibility(View.VISIBLE);//显示选择框
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
			Employecust employecust = datasetList.get(position);		
			//ID
			mHolder.textCustid.setText(employecust.getCustid().toString());
			mHolder.textCustname.setText(employecust.getCustname());//名称
			//是否选择
			if(employecust.getSelbj() == 1){
				mHolder.checkSelbj.setChecked(true);
			}else{
				mHolder.checkSelbj.setChecked(false);
			}
            return convertView;
        }

		/**
		 * Holds the views of one row so getView can reach them through the row's tag.
		 */
		class ViewHolder{
			TextView textCustid;						//客户ID
			TextView textCustname;					//客户名称
			TextView textLinkman;						//联系人
			TextView textMobile;					//手机
			CheckBox checkSelbj; 					// 是否选择
		}
    }	
}
