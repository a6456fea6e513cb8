/*
 * Lists user roles page by page from the server's userrole/list.do endpoint in a pull-to-load
 * list, with a search box, a top-right menu for adding and filtering, and per-row entry points to
 * the role editor and the permission editor. myFind resets the paging state and calls myLoaddata,
 * which posts a signed JSON request on a background thread. The reply comes back through a Handler
 * on the main thread, and myLoadView appends the rows whose levelid is not yet in keys. onLoad
 * moves page forward for the next request. The public myAdd and myDelete let code holding the
 * static instance patch the list without a reload, keeping datasetList, keys and the counts in
 * step.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Userrole;
import com.evmedex.pullview.PullXListView;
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

/**
 * 角色管理
 */
public class DefiuserroleActivity extends BaseProgActivity implements PullXListView.LoadListener {
	
	public MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows in display order; each entry's levelid is also held as a string in keys, which
	 * myLoadView uses to skip rows it already has.
	 */
	public ArrayList<Userrole> datasetList = new ArrayList<Userrole>();
	public PullXListView listView;
	/**
	 * Set in onCreate and read by Defiuserrole_qxActivity, which finishes at once if it is null
	 * and takes progtitle from it for request signing.
	 */
	public static DefiuserroleActivity instance;
	/**
	 * Optional role-name filter, sent in the list request only when it is not empty.
	 */
	public String levelname="";
	/**
	 * Sent as glevelid with every list request.
	 */
	public Integer glevelid=10;
	public TopRightMenu mTopRightMenu;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listviewx);
		// Published before the first load so that screens opened from this one can reach progtitle
		// through it.
		instance=this;
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
	    listView = (PullXListView) findViewById(R.id.listView);
	    // Makes this activity the list's LoadListener, so reaching the end of the list calls
	    // onLoad.
	    listView.setInteface(this);
		// 显示之间的分割线
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		editFindbox.setHint("请输入角色查询");
		listView.setAdapter(myAdapter);
		//OnItemLicked监听接口
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position,long id) {
				//防止用户频繁点击
				if(isFastClick()){
					return;
				}
				//保存选择项
				viewIndex=position;
				//取角色编号
				TextView textView=(TextView)view.findViewById(R.id.text_levelid);
				// The id is parsed back from the row's text_levelid, which getView fills with the
				// Long's toString, so parseLong sees digits; sending it as a Long matches the -1L
				// that the add menu sends.
				Long levelid=Long.parseLong(textView.getText().toString());
				Intent intent = new Intent();  
				intent.setClass(DefiuserroleActivity.this, Defiuserrole1Activity.class);
				intent.putExtra("levelid", levelid);
				startActivity(intent);
			}
		});
		//查找数据
		myFind();
	}
	/**
	 * Removes the row at adapter position xh and its key, sets showrecord from keys, and sets page
	 * to showrecord/pagesize. If pagesize were 20 and 40 rows were shown, deleting one leaves 39,
	 * so page becomes 1; the next onLoad raises it to 2 and fetches that page again, and keys
	 * filters out the rows already shown.
	 */
	public void myDelete(int xh,Long levelid){
		datasetList.remove(xh);
		myAdapter.notifyDataSetChanged();
		int xh2=keys.indexOf(levelid.toString());
		if(xh2>=0){
			keys.remove(xh2);
		}
		showrecord=keys.size();
		// The next load re-reads the page that now holds the row moved up by the removal.
		page=showrecord/pagesize;
		totalrecord=totalrecord-1;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
	}
	/**
	 * Puts a new role at the top without a refetch and leaves page unchanged; if a later page
	 * returns the same levelid, keys makes myLoadView skip it.
	 */
	public void myAdd(Userrole userrole){
		datasetList.add(0,userrole);
		myAdapter.notifyDataSetChanged();
		keys.add(userrole.getLevelid().toString());
		showrecord=keys.size();
		totalrecord=totalrecord+1;
		textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
	}
	/**
	 * Binds datasetList to item_defiuserrole rows using the view-holder pattern.
	 */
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
			// The position doubles as the id, so ids shift whenever myAdd or myDelete changes the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are inflated and looked up only for new views; recycled views bring
			// their holder back through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_defiuserrole, null);
				mHolder = new ViewHolder();
				mHolder.textLevelid = (TextView) convertView.findViewById(R.id.text_levelid);
				mHolder.textLevelname = (TextView) convertView.findViewById(R.id.text_levelname);
				mHolder.textGlevelname = (TextView) convertView.findViewById(R.id.text_glevelname);
				mHolder.buttonQx = (Button) convertView.findViewById(R.id.button_qx);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// userrole is final so that the click listener below, which is replaced on every bind,
			// acts on the role now shown even in a recycled row.
			final Userrole userrole = datasetList.get(position);
			mHolder.textLevelid.setText(userrole.getLevelid().toString());
			mHolder.textLevelname.setText(userrole.getLevelname());
			mHolder.textGlevelname.setText(userrole.getGlevelname());
			//设置级别颜色
			if(userrole.getLevelid()<100){
				// Ids below 100 are drawn in colorAccent1 and all others in colorAccent: 99 gets
				// the first colour, 100 the second.
				mHolder.textLevelname.setTextColor(getResources().getColor(R.color.colorAccent1));
			}
			else{
				mHolder.textLevelname.setTextColor(getResources().getColor(R.color.colorAccent));
			}
			//权限设置按钮处理
			mHolder.buttonQx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.slideBack();
					myProgqx(userrole.getLevelid(),userrole.getLevelname());
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textLevelid;
			TextView textLevelname;
			TextView textGlevelname;
			Button buttonQx;
		}
	}

	@Override
	protected void myReturn() {
		finish();
	}

	@Override
	protected void myRightButtonClick() {
		// The menu is rebuilt on every press of the right button.
		mTopRightMenu = new TopRightMenu(DefiuserroleActivity.this);  
		  
		List<MenuItem> menuItems = new ArrayList<>();  
		menuItems.add(new MenuItem(R.drawable.menu_add_24dp,"增加"));  
		menuItems.add(new MenuItem(R.drawable.menu_filter_24dp,"过滤"));  
		// The menu width is 40 percent of the display width; for example, 1080 px gives 432 px
		// after the int cast.
		double xwidth = getWindowManager().getDefaultDisplay().getWidth();
		mTopRightMenu  
		    .setWidth((int)(xwidth*0.4))
		    .showIcon(true)  
		    .dimBackground(true)  
		    .needAnimationStyle(true)  
		    .setAnimationStyle(R.style.TRM_ANIM_STYLE)  
		    .addMenuList(menuItems)  
		    .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {  
		        @Override  
		        public void onMenuItemClick(int position) {  
		            switch (position){  
		                // Menu positions follow the order of menuItems: 0 adds a role and 1 opens
		                // the filter screen.
		                case 0:  
	                        Intent intent = new Intent();  
	                        intent.setClass(DefiuserroleActivity.this, Defiuserrole1Activity.class);  
	                        // -1 stands for a new role, put as a Long like the row clicks' ids.
	                        intent.putExtra("levelid", -1L);  
	                        startActivity(intent);  
	                        break;  
	                    case 1:  
	                        Intent intent2 = new Intent();  
	                        intent2.setClass(DefiuserroleActivity.this, Defiuserrole2Activity.class);  
	                        startActivity(intent2);  
	                        break;  
                        default:
	                        break;  
		            }  
		        }  
		    })  
		    .showAsDropDown(buttonRight);
	}

	@Override
	protected void myFind() {
		// Resets paging before a new search: page 1, no rows, and totalrecord -1 as an unknown
		// total until the first reply sets it.
		page=1;
		totalrecord=-1;
		showrecord=0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		// keys must be emptied together with datasetList, or myLoadView would skip every row it
		// has already seen.
		keys.clear();
		myLoaddata();
	}
	
	@Override
	protected void myLoaddata() {
		// The request body holds the search text, page, pagesize, the field and order lists, the
		// glevelid filter and, only when it is set, levelname.
		JSONObject data = new JSONObject();
		try {
			data.put("findbox", editFindbox.getText());
			data.put("page", page);
			data.put("pagesize", pagesize);
			data.put("fieldlist", "a.levelid,a.levelname");
			data.put("orderlist","levelid");
			data.put("glevelid",glevelid);
			if(!levelname.equals("")){
				data.put("levelname",levelname);
			}
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// sign is spliced into the body without quotes, so the body parses as JSON only when
		// getSign's result is itself a JSON value.
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),progtitle);
		String strjson = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String requrl=userInfo.getApiurl() + "userrole/list.do";
		// The Handler is created on the main thread, so handleMessage runs there after
		// AccessNetwork finishes; only messages whose what is 291 are handled.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String strjson = msg.obj.toString();
					// 解析数据
					try {
						JSONObject jb = new JSONObject(strjson);
						int retcode=jb.getInt("code");
						// Code 0 is a refusal: its msg is shown and page is stepped back so the
						// next onLoad asks for the same page again. A negative code asks for a new
						// login, and a positive code carries the data.
						if(retcode==0){
							ToastUtil.makeText(DefiuserroleActivity.this, jb.getString("msg"),Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}
						else if(retcode<0){
							setMsg(jb.getString("msg"));
							//执行登陆之后回调程序
							myRelogin(DefiuserroleActivity.this);
						}
						else {
							myLoadView(jb.getString("data"));
							//隐藏正在加载条
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON also steps page back, so a failed page is
						// retried rather than skipped.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(DefiuserroleActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		// The dialog is shown before the request starts; the code-0, data and parse-failure
		// branches dismiss it.
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", requrl, strjson, handler)).start();
	}
	
	/**
	 * Reads total and the list array from the reply's data string and appends each role whose
	 * levelid is not yet in keys, then refreshes the list and the footer. Because keys filters by
	 * id, a page that overlaps rows already shown adds only the new ones.
	 */
	private void myLoadView(String strjson) {
		try {
			JSONObject jb = new JSONObject(strjson);
			totalrecord=jb.getInt("total");
			//取list数组
			JSONArray jsonarray = new JSONArray(jb.getString("list"));  
			int len=jsonarray.length();
	        for(int i=0;i<len;i++){
	        	JSONObject ele = jsonarray.getJSONObject(i); 
	        	Long levelid=ele.getLong("levelid");
	        	if(keys.indexOf(levelid.toString())<0){
					Userrole item=new Userrole();
		        	item.setLevelid(levelid);
		        	item.setLevelname(ele.getString("levelname"));
		        	item.setGlevelname(ele.getString("glevelname"));
		        	datasetList.add(item);
		        	showrecord++;
		        	keys.add(levelid.toString());
	        	}
	        }
			//更新界面
			myAdapter.notifyDataSetChanged();
			// Recomputed from keys so that the footer matches the rows actually held.
			showrecord=keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
		} catch (Exception e) {
			// On a malformed reply, the rows appended before the error stay, and the list and
			// footer are still refreshed to match them.
			myAdapter.notifyDataSetChanged();
			showrecord=keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 权限设置
	 * @param levelid
	 * @param levelname
	 */
	private void myProgqx(Long levelid,String levelname){
		// levelid goes as a Long extra, which Defiuserrole_qxActivity reads with getLong.
		Intent intent = new Intent();
		intent.setClass(this, Defiuserrole_qxActivity.class);
		intent.putExtra("levelname",levelname);
		intent.putExtra("levelid", levelid);
		startActivity(intent);
	}
	/** 监听位置持续增长，每次刷新显示更多的数据 */
	@Override
	public void onLoad() {
		//check if load all records
		if(showrecord>=totalrecord){
			// Reached once every record is shown, and also while totalrecord is still -1, since 0
			// >= -1.
			listView.loadComplete();
		}
		else{
			// Otherwise waits one second, moves to the next page and requests it; loadComplete
			// runs right after the request starts, before its reply arrives.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
		            page++;
					myLoaddata();
					listView.loadComplete();
				}
			}, 1000);
		}
	}

	/**
	 * 更新指定单元的内容
	 * 输入参数：
	 * xlistview对象
	 * position：引索值
	 */
	public void updateSingleRow(ListView listView, int position) {
		// Rebinds one row in place, but only when that row is on screen. Child indexes count from
		// the first visible row, so with rows 5 to 9 visible, position 7 maps to child 2.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		if(position >= start &&  position <= end){
			View view = listView.getChildAt(position - start);
			myAdapter.getView(position, view, listView);
		}
	}
}
