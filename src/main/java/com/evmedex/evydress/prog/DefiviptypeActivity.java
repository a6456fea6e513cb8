/*
 * Shows a paged, pull-to-load list of member categories fetched from the server's
 * guesttype/list.do endpoint. myFind resets the paging state and calls myLoaddata, which posts a
 * signed JSON request on a background thread. The reply comes back through a Handler to
 * myLoadView, which appends unseen rows to datasetList, records their ids in keys and updates the
 * footer count. onLoad asks for the next page when the list reaches its end and fewer rows are
 * shown than the server total. Row clicks and the top-right menu open other screens, and myAdd and
 * myDelete keep the rows, keys and counts consistent after local changes.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseProgActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Guesttype;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 会员类别列表，支持分页加载
 */
public class DefiviptypeActivity extends BaseProgActivity implements PullListView.LoadListener {
	/**
	 * Set in onCreate to the running activity, giving other code a static handle to it.
	 */
	public static DefiviptypeActivity instance = null;
    public DefiviptypeActivity.MyAdapter myAdapter = new MyAdapter();
	/**
	 * Rows backing the adapter; each row's vtid is also held as a string in keys, which is how
	 * duplicates across pages are skipped.
	 */
	public ArrayList<Guesttype> datasetList = new ArrayList<Guesttype>();

    public TopRightMenu mTopRightMenu;  //右顶部菜单

    /**
     * Sent as the "vtname" request parameter only when it is not empty.
     */
    public String vtname = "";              //  类别名称过滤条件
    /**
     * Sent on every request as the "noused" parameter.
     */
    public Integer noused = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_listview);
		
		instance = this;
		myInit(true);

		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);

		listView = (PullListView) findViewById(R.id.listView);
		// Registers this activity as the load listener, so onLoad is called when the list is
		// scrolled to its end.
		listView.setInteface(this);

		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));  
		listView.setDividerHeight(2);
		editFindbox.setHint("请输入类别名称查询");

        listView.setAdapter(myAdapter);

        Log.d(">>>>", "onCreate  222");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				//对于快速连续点击的判断
				if (isFastClick()) {
					return;
				}
				// Remembers the tapped position in the inherited viewIndex before opening the
				// editor.
				viewIndex = position;
				// The id is read back from the row's text_vtid view, which getView fills with the
				// vtid, so it parses as a long.
				TextView textVtid = (TextView)view.findViewById(R.id.text_vtid);
				Intent intent = new Intent();
				intent.setClass(DefiviptypeActivity.this, Defiviptype1Activity.class);
				intent.putExtra("vtid", Long.parseLong(textVtid.getText().toString()));  //0-add, 非0-edit
				startActivity(intent);
			}
		});

        myFind();
	}
	

	/**
	 * Removes row i and its key, then rederives the counts: showrecord from keys, page by integer
	 * division, e.g. 24 keys left with pagesize 10 gives page 2, and the server total drops by
	 * one. i must be a valid index into datasetList.
	 */
	public void myDelete(int i, Long keyid) {
		datasetList.remove(i);
        myAdapter.notifyDataSetChanged();  //全局刷新
  	    
  	   	int n = keys.indexOf(keyid.toString());  
  	   	if (n>=0) {
  	   		keys.remove(n);                
  	   	}
  		
	    showrecord = keys.size();
  	    page = showrecord / pagesize;
  	    totalrecord = totalrecord - 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
	}
	
	/**
	 * Inserts the row at the top while its key goes to the end of keys; page is left unchanged,
	 * and if a later page returns the same vtid, myLoadView skips it because the key is already
	 * present.
	 */
	public void myAdd(Guesttype it) {
		datasetList.add(0, it);
        myAdapter.notifyDataSetChanged();

        keys.add(it.getVtid().toString());

		showrecord = keys.size();
		totalrecord = totalrecord + 1;
        textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
	}

	
	@Override
	protected void myReturn() {
		this.finish();
	}
	
	@Override
	protected void myRightButtonClick() {
		// A new menu object is built on each press of the right button.
		mTopRightMenu = new TopRightMenu(this);

		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.drawable.menu_add_24dp, "增加"));
        menuItems.add(new MenuItem(R.drawable.menu_filter_24dp, "过滤"));

		// 设置宽度为屏幕宽度的40%
		mTopRightMenu.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.4))
                // 显示图标
				.showIcon(true)
				.dimBackground(true)           // 背景变暗
				.needAnimationStyle(true)   // 显示动画
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)  // 动画效果
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position) {
						// Position 0 opens the editor with vtid 0 for a new category; position 1
						// opens the filter screen.
						switch (position) {
							case 0:	{
								Intent intent = new Intent();
								intent.setClass(DefiviptypeActivity.this, Defiviptype1Activity.class);
								intent.putExtra("vtid", 0);  //0-add, 非0-edit
								startActivity(intent);
							}
							break;

                            case 1: {
                                Intent intent = new Intent();
                                intent.setClass(DefiviptypeActivity.this, Defiviptype2Activity.class);
                                startActivity(intent);
                            }
                            break;
						}
					}
				}).showAsDropDown(buttonRight);
	}

	@Override
	protected void myFind() {
        // Resets paging before asking for page 1; totalrecord -1 makes onLoad stop at once (0 >=
        // -1) until a reply sets the real total.
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
		myLoaddata();
	}

    @Override
    protected void myLoaddata() {
        //组织参数并且发送http请求
        JSONObject json = new JSONObject();        //请求的data参数
        try {
            // The search box text goes as "findbox"; fieldlist and orderlist fix which columns
            // come back and in what order.
            json.put("findbox", editFindbox.getText());
            json.put("page", page);
            json.put("pagesize", pagesize);
            json.put("fieldlist", "a.vtid,a.vtname,a.discount,a.noused");  //所获取的内容
            json.put("orderlist", "vtname,vtid");        //排序名称，逗号分隔

            json.put("noused", noused);
            if (!vtname.equals("")) {
                json.put("vtname", vtname);    //可选参数，条件模式查询
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The signature is built from the account, user, access key and program title, then
        // wrapped with the data object into the request body.
        String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), progtitle);
        String json_sign = "{\"sign\":"+sign+",\"data\":"+json+"}";
        String url = userInfo.getApiurl() + "guesttype/list.do";

        // 处理POST请求的回应
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 291 is the only message handled; any other what value is ignored.
                    case 291: {     //收到回应消息
                        String jsonstring = msg.obj.toString();    //内容
                        try {
                            JSONObject json_ret = new JSONObject(jsonstring);
                            int code = json_ret.getInt("code");
                            // Code 0 carries a server message: it is shown as a toast and the page
                            // counter is stepped back, so the next scroll asks for the same page
                            // again.
                            if (code == 0) {  //提示
                                String data = json_ret.getString("msg");   //提示信息
                                ToastUtil.makeText(DefiviptypeActivity.this, data, android.widget.Toast.LENGTH_SHORT).show();
                                if (page > 1) {
                                    page--;
                                }
                                CustomProgressDialog.dismissprogress();
                            } else if (code < 0) {
                                // A negative code stores the message and hands over to myRelogin;
                                // the progress dialog is not dismissed on this path.
                                setMsg(json_ret.getString("msg"));
                                myRelogin(DefiviptypeActivity.this);
                            } else {
                                // Any positive code means success, and the "data" string holds the
                                // total and the list.
                                myLoadView(json_ret.getString("data"));

                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // An unparsable reply is treated as a network failure and the page is
                            // rolled back so it can be requested again.
                            if (page > 1) {
                                page--;
                            }
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(DefiviptypeActivity.this, "网络连接异常，请检查！", android.widget.Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };
        // The progress dialog is shown before the thread starts; each handled branch except the
        // relogin one dismisses it.
        CustomProgressDialog.showprogress(this, "", false);
        AccessNetwork accessNetwork;
        accessNetwork = new AccessNetwork("POST",url, json_sign, myHandler);
        //启动线程
        new Thread(accessNetwork).start();
    }
    
    private void myLoadView(String jsonstring) {
    	try {
    		JSONObject json_ret = new JSONObject(jsonstring);
		    // The total replaces totalrecord on every page, so onLoad compares against the latest
		    // server count.
		    totalrecord = json_ret.getInt("total");

			JSONArray jsonarray = new JSONArray(json_ret.getString("list"));
			int length = jsonarray.length();
			for (int j = 0; j < length; j++) {
				//1、获取该循环体内的对象
				JSONObject value = jsonarray.getJSONObject(j);

                Long vtid = value.getLong("vtid");
                // Rows whose vtid is already in keys are skipped, e.g. one added by myAdd and then
                // returned again by a later page.
                int n = keys.indexOf(vtid.toString());
                if (n < 0) {
                    Guesttype it = new Guesttype();
                    it.setVtid(vtid);
                    it.setVtname(value.getString("vtname"));
                    // discount is read as a string and parsed, so a non-numeric value throws and
                    // lands in the catch below.
                    it.setDiscount(Float.parseFloat(value.getString("discount")));
                    it.setNoused(value.getInt("noused"));

                    datasetList.add(it);
                    showrecord = showrecord + 1;
                    keys.add(vtid.toString());
                }
			}
	        
		    myAdapter.notifyDataSetChanged();

            // Recomputed from keys, overriding the per-row increments above, so the footer matches
            // the ids held.
            showrecord = keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
    		    
		} catch (Exception e) {
			// On any parse error, rows already added stay in the list and the adapter is
			// refreshed; totalrecord may already be updated.
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
		}
    }
    
	//原理：滚动时到了最下方自动加载
	@Override
	public void onLoad() {
		// Example: 20 rows shown of 35 loads page + 1 after one second; 35 of 35, or any count
		// before the first reply sets the total, just ends the load.
		if (showrecord >= totalrecord) {
			listView.loadComplete();
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					page = page + 1;
					// loadComplete runs right after the request thread starts, not after its reply
					// arrives.
					myLoaddata();				
					// 加载完后调用这个方法
					listView.loadComplete();
				}
			}, 1000);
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

        @Override
        public long getItemId(int i) {
            // The item id is the position, not the vtid; the vtid is taken from the row view
            // instead.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DefiviptypeActivity.MyAdapter.ViewHolder holder = null;
            // Reuses the recycled row and its cached ViewHolder, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_defiviptype, null);
                holder = new DefiviptypeActivity.MyAdapter.ViewHolder();

                holder.textVtid = view.findViewById(R.id.text_vtid);
                holder.textVtname = view.findViewById(R.id.text_vtname);
                holder.textDiscount = view.findViewById(R.id.text_discount);

                view.setTag(holder);
            } else {
                holder = (DefiviptypeActivity.MyAdapter.ViewHolder)view.getTag();
            }

            Guesttype dataset = datasetList.get(i);
            holder.textVtid.setText(dataset.getVtid().toString());
            holder.textVtname.setText(dataset.getVtname());
            holder.textDiscount.setText(ToolUtil.formatNumber(dataset.getDiscount(), 2));

            return view;
        }

        //元素
        class ViewHolder {
            TextView textVtid;
            TextView textVtname;
            TextView textDiscount;
        }
    }

    /**
     * Rebinds one row in place without notifyDataSetChanged; getChildAt counts only visible
     * children, so the index is offset by the first visible position, e.g. position 12 with first
     * visible 10 is child 2, and off-screen positions are skipped.
     */
    public void updateSingleRow(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }

}
