/*
 * Lets the user pick a printer and send a print job for a document by choosing a print template.
 * The printer id and name are loaded from SharedPreferences named after progid, changed through
 * PrintstationHelpActivity with request code 118, and saved again in myReturn. myFind clears the
 * list and fetches the templates for progid on a background thread. Tapping a template sends a
 * *prtgo= JSON command over UDP through AppmainActivity.instance. The list has no paging, so
 * onLoad only ends the pull.
 */
package com.evmedex.evydress.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evmedex.evydress.model.Printmodel;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintActivity extends BaseActivity implements PullListView.LoadListener {
	public PullListView listView;
	/**
	 * Position of the last tapped template; it selects the pathfile that is sent.
	 */
	public int viewIndex;
	public MyAdapter myAdapter = new MyAdapter();
	public ArrayList<Printmodel> datasetList = new ArrayList<Printmodel>();
	
	private TextView textPrtname;
	private LSettingItem itemPrtname;

	/**
	 * Stays 0 when no printer has been saved for this progid or when the picker returns no prtid.
	 */
	private Long prtid = 0L;  //打印机编码
	private Integer progid = 0; //程序编码 
	private String noteno = ""; 
	private String prtname = "";  //打印机名称 
	private Boolean modifyEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_print);
		myInit(false);
		
		textTitle.setText("打印管理");
		
		textPrtname = (TextView) findViewById(R.id.text_prtname);
		itemPrtname = (LSettingItem) findViewById(R.id.item_prtname);
		// Opens the printer picker; the result is read in onActivityResult under request code 118.
		itemPrtname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			@Override
			public void click(boolean checkState) {
				Intent intent = new Intent();
				intent.setClass(PrintActivity.this, PrintstationHelpActivity.class);
			    startActivityForResult(intent,118);
			}
		});
		
		listView = (PullListView) findViewById(R.id.listView);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));  
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	viewIndex = position;
            	String prtcom = "";  //手机向打印服务端发送的消息
            	// Example: with accid 5, prtid 3 and progid 12 the command reads
            	// *prtgo={"accid":5,"prtid":3,"progid":12,"pmfilename":"<pathfile>","noteno":"<noteno>"}.
            	// The template's pathfile and noteno are placed between the quotes as they are.
            	prtcom = "*prtgo={\"accid\":" + userInfo.getAccid() + ",\"prtid\":" + String.valueOf(prtid) + ",\"progid\":" + String.valueOf(progid) + ",\"pmfilename\":\"" + datasetList.get(viewIndex).getPathfile() + "\",\"noteno\":\"" + noteno + "\"}";  
            	AppmainActivity.instance.sendUDPmess(prtcom);                
            }
        }); 
        
        Bundle bundle2 = getIntent().getExtras();
        // The caller must pass extras carrying progid and noteno; progid also names the
        // preferences file below.
        progid = bundle2.getInt("progid", 0);
        noteno = bundle2.getString("noteno");        
        
        //加载保存的打印机
        SharedPreferences userSettings = getSharedPreferences("progid_" + progid, 0);
        prtid = userSettings.getLong("prtid", 0L);
        textPrtname.setText(userSettings.getString("prtname", ""));
        
		myFind();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>>>>>  onActivityResult  resultCode=" + resultCode);
        // Only positive result codes are handled. RESULT_CANCELED (0) and RESULT_OK (-1) both
        // return here, so the picker must answer with a positive code.
        if (resultCode <= 0) {
        	return;
        }
        if (requestCode == 118) {
        	// With a positive code, data must carry prtname and prtid; the text and id are updated
        	// together.
        	textPrtname.setText(data.getStringExtra("prtname"));  
        	prtid = data.getLongExtra("prtid", 0L);  
        }        
    }
	
	private void myFind() { 
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        myLoaddata();    
    }
	
	private void myLoaddata() {
		JSONObject params = new JSONObject();
		try {
			// Only progid is sent, so the whole template list arrives in one reply.
			params.put("progid", progid);
		} catch (JSONException e) {
			ToastUtil.makeText(PrintActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		
    	// Signed with the fixed label 打印模板 rather than the screen title.
    	String msg = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), "打印模板") + ",\"data\":" + String.valueOf(params) + "}";
    	String url = userInfo.getApiurl() + "printmodel/list.do"; 
    	Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==291){ 
                	String jstring = msg.obj.toString();
                	JSONObject jsonObject;
        			try {
        				jsonObject = new JSONObject(jstring);
        				int code = jsonObject.getInt("code");
        				// Code 0 is a refusal with a message; negative codes trigger a relogin;
        				// any other code carries data.
        				if (code == 0) {
	    					ToastUtil.makeText(PrintActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
	    					CustomProgressDialog.dismissprogress(); 
        				} else if (code < 0){
        					setMsg(jsonObject.getString("msg")); 
        					myRelogin(PrintActivity.this);        					
	    				}else{
	    					myLoadView(jsonObject.getString("data"));
	    					CustomProgressDialog.dismissprogress(); 
	    				}
        			} catch (JSONException e) {
        				CustomProgressDialog.dismissprogress(); 
        				ToastUtil.makeText(PrintActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
        				e.printStackTrace();
        			}	
        		}
            }
        };
        // The progress dialog is dismissed in the Handler on each path except the relogin path.
        CustomProgressDialog.showprogress(this,"",false);
        Thread m_Thread = new Thread(new AccessNetwork("POST", url, msg, myHandler));
        m_Thread.start();
    }
	
	private void myLoadView(String ms) {
        try { 
        	JSONObject DataJson = new JSONObject(ms);
        	JSONArray personsArray = new JSONArray(DataJson.getString("list"));
        	Double totalqty = 0.0D;
        	int length = personsArray.length();
            for(int i=0;i<length;i++){              
            	JSONObject jb = personsArray.getJSONObject(i);
            	Printmodel printmodel = new Printmodel();
            	// Each template needs pmid, pmname and pathfile; a missing field throws, and rows
            	// added before it are kept.
            	printmodel.setPmid(jb.getLong("pmid"));
            	printmodel.setPmname(jb.getString("pmname"));
            	printmodel.setPathfile(jb.getString("pathfile"));
            	datasetList.add(printmodel);
            }
            myAdapter.notifyDataSetChanged();            
        }catch(Exception e){ 
        	// On a parse error the rows added so far are still shown, together with a toast.
        	myAdapter.notifyDataSetChanged();
        	ToastUtil.makeText(PrintActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show(); 
        }
    }
	
	@Override
	protected void myRightButtonClick() {
		//点击标题最右侧按钮时执行
	}
	
	@Override
    public void onBackPressed() {
		// Back goes through myReturn so the printer choice is saved before closing.
		myReturn();
	}
	
	@Override
    protected void myReturn() {
		// Saves the current prtid and displayed printer name under this progid; commit writes them
		// synchronously before finish.
		SharedPreferences userSettings = getSharedPreferences("progid_" + progid, 0);
		SharedPreferences.Editor editor = userSettings.edit();
		editor.putLong("prtid", prtid);
		editor.putString("prtname", textPrtname.getText().toString());
		editor.commit();
        finish();
	}
	
	
	
	/**
	 * Binds datasetList to item_print rows, showing each template's pmid and name.
	 */
	public class MyAdapter extends BaseAdapter{ 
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
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			// Reuses the recycled row and its ViewHolder tag, so the views are looked up only on
			// first inflation.
			if(convertView == null){	
				convertView = getLayoutInflater().inflate(R.layout.item_print, null);
				
				mHolder = new ViewHolder();
				/*得到各个控件的对象*/
				mHolder.textPmid = (TextView) convertView.findViewById(R.id.text_pmid);
				mHolder.textPmname = (TextView) convertView.findViewById(R.id.text_pmname);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
		    }
			
			Printmodel printmodel = datasetList.get(position);
			mHolder.textPmid.setText(printmodel.getPmid().toString());
			mHolder.textPmname.setText(printmodel.getPmname());
			
            return convertView;
		}
		
		class ViewHolder{
			TextView textPmid;
			TextView textPmname;
			CheckBox checkDefabj;
		}
	}
	
	@Override
    public void onLoad() {
		// There is no next page, so a pull only ends the loading indicator.
		listView.loadComplete();
	}
}
