/*
 * Edits the quantities of one ware inside the document `noteno` as a grid with one row per colour
 * and one column per size, plus a final read-only subtotal column. The ware comes in through
 * `wareid`, or in add mode from a typed code looked up on the server or a pick in
 * `WareHelpActivity`. `myLoadware` fetches the ware's sizes, colours and stored amounts, and
 * `myShowware` builds the grid, header, footer and one horizontal scroller shared by all of them.
 * When a cell or the price field loses focus, the value is written back into `datasetList` and the
 * totals are recomputed. Saving posts every non-zero cell, then `myRefush` pushes row totals into
 * the list screen through the static `Firsthouse_noteActivity.instance`.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ScrollerCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseNoteSrActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Firsthousem;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.hslistview.HSListView;
import com.evmedex.hslistview.HScrollLayout;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Firsthouse_srActivity extends BaseNoteSrActivity {
	/**
	 * Adapter behind `lv`. It is created in `initView` and notified after every grid clear or
	 * reload, because its rows are read straight from `datasetList`.
	 */
	private MyAdapter myAdapter;

	/**
	 * One listener serves the price field and every editable size cell, and it does nothing until
	 * a ware is loaded (`wareid` > 0). It acts only on focus loss, so a value is committed when
	 * the user leaves a field, not on each keystroke.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {				//焦点变动事件
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	System.out.println(">>>>>>> onMyFocusChangeListener wareid="+wareid);
        	if (wareid<=0) return;
        	
            if (!hasFocus) {
            	// Any view other than the price field is treated as a grid cell. Its `Gridcell`
            	// tag, set in `getView`, gives the row and column whose amount it edits.
            	if (v.getId()!=R.id.edit_price){
	                EditText et1 = (EditText) v;
	                Gridcell gridcell  = (Gridcell) et1.getTag();
	                Integer col = gridcell.getCol();
	                Integer row = gridcell.getRow();
	                Float val =0.0f;
	                // Blank text counts as 0. Cells are created with a numeric input type and a
	                // 4-character limit, so the text is expected to parse as a number.
	                if (!et1.getText().toString().equals("")) val = Float.parseFloat(et1.getText().toString());

	                // The row's amounts array is changed in place at the cell's column, and then
	                // the column and row sums are recomputed from the whole grid.
	                Float[] a =datasetList.get(row).getAmounts();
	                a[col] = val;
	                datasetList.get(row).setAmounts(a);
	                mySumColumn();
            	}else{
	                // Blank or unparsable price text becomes 0. Any other price is rounded to two
	                // places.
	                if (editPrice.getText().toString().equals("")) {
	                	price = 0.0f;
	                }else{
	                	try {
	                		price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()),2);
	                	} catch (NumberFormatException e) {
	                		price = 0.0f;
	                	}
	                }
	                // Line value is price times the grid's current total quantity. For example,
	                // 12.5 × 4 gives 50.00. Both fields are rewritten so the price always shows
	                // the rounded value.
	                totalcurr = ToolUtil.formatDouble(price*totalamt ,2);
	                editPrice.setText(ToolUtil.formatNumber(price,2));
	                editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
            	}
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//输入法弹出时平移界面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);     
		setContentView(R.layout.activity_firsthouse_sr);
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

 	   	// The launching intent must carry `noteno`, `wareid` and `onlybrowse`. `wareid` 0 selects
 	   	// add mode (`opfs` 0) and any other value selects edit mode (`opfs` 1). `onlybrowse` 1
 	   	// then overrides the title to browse and hides the save button.
 	   	Bundle b = getIntent().getExtras();
 	   	noteno = b.getString("noteno");
 	   	wareid = b.getLong("wareid");
 	   	onlybrowse = b.getInt("onlybrowse");
	
 	   	String sTitle = "";
 	   	if (wareid==0){
 	   		sTitle = "增加商品";
 	   		opfs = 0;
 	   	}else{
 	   		opfs = 1;
 	   		sTitle = "修改商品";
 	   	}
 	   	if (onlybrowse==1){
 	   		sTitle = "浏览商品";
 	   		buttonRight.setVisibility(View.INVISIBLE);						//隐藏确认按钮
 	   	}
 	   	textTitle.setText(sTitle);
 	   	
		// `initView` depends on `wareid`, `opfs` and `onlybrowse`, which are set just above.
		initView();
	    
	    
	}
	/**
	 * Wires the inputs by mode. Browse mode disables the code and price fields and hides the
	 * picker arrow. Otherwise the price field gets the focus listener. Add mode also gets the code
	 * watcher, the search key and the picker. Edit mode only hides the picker arrow, so the ware
	 * cannot be swapped.
	 */
	private void initView() {
  	    myAdapter = new MyAdapter(this);
  	    lv.setAdapter(myAdapter);

  	    
    	if (onlybrowse==1){																			//浏览商品
	    	findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
	    	editWareno.setEnabled(false);
	    	editPrice.setEnabled(false);
	    }else{
	    	editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
		    if (opfs==0){
	     	   	TextWatcher watcher = new TextWatcher() {
	     	   		@Override  
	     	   		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
	     	   		@Override  
	     	   		public void onTextChanged(CharSequence s, int start, int before,int count) {  
	     	   			// The watcher detaches itself before `setText`, because `setText` fires
	     	   			// `onTextChanged` again and would otherwise recurse. The cursor is then
	     	   			// put back at the end of the uppercased text.
	     	   			editWareno.removeTextChangedListener(this); 
	     	   			editWareno.setText(s.toString().toUpperCase());
	     	   			editWareno.setSelection(s.toString().length());
	     	   			editWareno.addTextChangedListener(this); 
	     	   			// Any edit to the code after a ware was loaded drops that ware and empties
	     	   			// the grid. This keeps the grid, and what gets saved, matching the code
	     	   			// shown.
	     	   			if (wareid>0) {
	     	   				wareid = 0L;
	     	   				myClearScr();
	     	   				myAdapter.notifyDataSetChanged(); 
	     	   			}
	     	   		}  
	     	   		@Override  
	     	   		public void afterTextChanged(Editable s) {}  
	     	   	};  
	     	    editWareno.addTextChangedListener(watcher);
	     	   	
	     	    //输出键盘上的回车键相当于搜索键 		
	     	   	editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	     	   	   // Only the keyboard's search action starts a lookup. Both branches return
	     	   	   // false, so the event is not reported as consumed.
	     	   	   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	     	   	      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	     	   	         myGetWareByNo(editWareno.getText().toString().toUpperCase());
	     	   	         return false;
	     	   	      }else{
	     	   	    	  return false;
	     	   	      }
	     	   	   }
	     	   	});
	
		     	itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
				itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() { 
					@Override
					public void click(boolean checkState) {
						if (!editWareno.isFocused()) editWareno.requestFocus();
						
						Intent intent = new Intent();
						intent.setClass(Firsthouse_srActivity.this,WareHelpActivity.class);
						// Clearing the static search text makes the picker open unfiltered. The
						// several-matches path in `myGetWareByNo` instead fills it with the typed
						// code.
						WareHelpActivity.sFindbox = "";
						// Request code 110 is the one handled in `onActivityResult`.
						startActivityForResult(intent,110);
				            
					} 

				});
			}else{
				findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			}
	    }
    
	    // Edit and browse modes already know the ware, so its grid is fetched at once. Add mode
	    // waits for a lookup or a pick.
	    if (wareid>0) myLoadware(wareid);
	    
	}
	
	@Override
	protected void myRightButtonClick(){
		textWarename.setFocusable(true); 
		textWarename.setFocusableInTouchMode(true); 
		textWarename.requestFocus();
		
		if (wareid<=0){
 			ToastUtil.makeText(this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Body holds `noteno`, `wareid` and `amountlist`, with one entry per non-zero colour/size
		// cell. Each entry carries the amount, the current price and `curr` = amount × price
		// rounded to two places. For example, 3 × 12.5 gives 37.50.
		JSONObject jdata = new JSONObject();
		try {
			jdata.put("noteno", noteno);
			jdata.put("wareid", wareid);
			
			JSONArray amountlist = new JSONArray();
			JSONObject jamount;
			Long colorid,sizeid;
			Float[] a;
			// The loops cover size columns 0 to `iSizeCount` - 1 only, so the subtotal slot at
			// index `iSizeCount` is not sent. `SizeidofCol` turns a column index into its size id
			// string.
			for (int i=0;i<iColorCount;i++){
				colorid = datasetList.get(i).getColorid();
				a =datasetList.get(i).getAmounts();
				for (int j=0;j<iSizeCount;j++){
					if (a[j]!=0){								//0量不保存
						sizeid = Long.parseLong(SizeidofCol.get(j));
						jamount = new JSONObject();
						Double curr = ToolUtil.formatDouble(a[j]*price,2);
						jamount.put("colorid", colorid);
						jamount.put("sizeid", sizeid);
						jamount.put("amount", a[j]);
						jamount.put("price", price);
						jamount.put("curr", curr);
						jamount.put("remark0", "");

						amountlist.put(jamount);
					}
				} 
			}
			jdata.put("amountlist", amountlist);
		} catch (JSONException e) {
 			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		} 
        
		// The request is a hand-built envelope `{"sign":…,"data":…}`. The sign comes from
		// `HttpUtil.getSign` over the account, user, access key and the title read from the static
		// `FirsthouseActivity.instance`.
		String sSign = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),FirsthouseActivity.instance.progtitle) +",\"data\":" + jdata + "}";
        final String writewareURL =userInfo.getApiurl()+"firsthousem/writeware.do";

        // This Handler is created on the main thread, so replies from the worker thread are
        // handled there. Only messages whose `what` is 291 are processed; any other message is
        // ignored.
        Handler handler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {		//在主线程中显示
				if (msg.what == 291) {	//判断是否访问网络成功
					
					JSONObject result;					
					String sData = msg.obj.toString();
					try {
							result = new JSONObject(sData);
							int iCode = result.getInt("code");
							if (iCode == 0){	//0:错误；1：成功；-1：未登陆
								ToastUtil.makeText(Firsthouse_srActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
							} else if (iCode < 0){
								setMsg(result.getString("msg"));
								myRelogin(Firsthouse_srActivity.this);
                     		} else{
								CustomProgressDialog.dismissprogress();
								
								// `myRefush` must run before the add-mode reset below. It reads
								// `wareid`, the grid rows and the code and name fields, which that
								// branch then clears.
								myRefush(result.getString("data"));				//刷新前一屏数据

								// Edit mode closes the screen after saving. Add mode empties the
								// grid and refocuses the code field so the next ware can be
								// entered.
								if (opfs==1){
									myReturn();
								}else{
									wareid = 0L;
				                    editWareno.setText("");
				                    editWareno.requestFocus();
				                    myClearScr();
				                    myAdapter.notifyDataSetChanged(); 
 						 			ToastUtil.makeText(Firsthouse_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
 						 			myGotoTop();
								}
							 }
					}catch (JSONException e) {
							CustomProgressDialog.dismissprogress();
 			 				ToastUtil.makeText(Firsthouse_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
                 	} 
					
				} 
			} 

		};

		CustomProgressDialog.showprogress(this,"",false); 					//显示进度
		// `AccessNetwork` performs the POST off the main thread and delivers the reply to the
		// handler above.
		new Thread(new AccessNetwork("POST", writewareURL, sSign, handler)).start();		//访问网络
		
	}

	/**
	 * Each colour row whose `bj` flag is 1 is matched in the list screen's `keys` by
	 * `"^wareid^colorid^"`; for example, ware 15 and colour 3 give `"^15^3^"`. A match gets its
	 * amount, curr and price overwritten and only that list row is redrawn. No match adds a new
	 * `Firsthousem` built from the fields on this screen. Document totals from the save reply then
	 * replace the list screen's sums.
	 */
	private void myRefush(String sData) {
		Long colorid;
		int iCount;
		String findstr;
		
		for (int i=0;i<iColorCount;i++){
			if (datasetList.get(i).getBj()==1) {
				colorid = datasetList.get(i).getColorid();
				findstr = "^"+wareid.toString()+"^"+colorid.toString()+"^";
				iCount = Firsthouse_noteActivity.instance.keys.indexOf((findstr));
				// Index `iSizeCount` is the row's last slot, which `getView` shows as the
				// non-editable subtotal cell.
				Float amount = datasetList.get(i).getAmounts()[iSizeCount];
				if (iCount>=0) {				//商品颜色已存在
					Firsthouse_noteActivity.instance.datasetList.get(iCount).setAmount(amount);								//取合计值
					Firsthouse_noteActivity.instance.datasetList.get(iCount).setCurr(ToolUtil.formatDouble(amount*this.price,2));						//取合计值
					Firsthouse_noteActivity.instance.datasetList.get(iCount).setPrice(this.price);								//最后一次输入的单价
					Firsthouse_noteActivity.instance.updateSingleRow(Firsthouse_noteActivity.instance.listView,iCount);	
				}else{							//增加商品
					Firsthousem firsthousem = new Firsthousem();
					firsthousem.setWareid(wareid);
					firsthousem.setColorid(colorid);
					firsthousem.setWareno(editWareno.getText().toString());
					firsthousem.setWarename(textWarename.getText().toString());
					firsthousem.setUnits(textUnits.getText().toString());
					firsthousem.setColorname(datasetList.get(i).getColorname());
					firsthousem.setAmount(amount);
					firsthousem.setImagename(sImagename);
					firsthousem.setCurr(ToolUtil.formatDouble(amount*this.price,2));
					firsthousem.setPrice(this.price);
					Firsthouse_noteActivity.instance.myAdd(firsthousem);
				}
				
			}
		}
        // `sData` is the `data` string of the save reply, and its totals arrive as strings. A
        // parse failure only shows a toast, because the list rows above are already updated.
        try {
			JSONObject result = new JSONObject(sData);
			Float totalamt = Float.parseFloat(result.getString("totalamt"));
			Double totalcurr = Double.parseDouble(result.getString("totalcurr"));
			if (!Firsthouse_noteActivity.instance.haveRefushItem) Firsthouse_noteActivity.instance.haveRefushItem = true;
			Firsthouse_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
			Firsthouse_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(totalcurr,2));
			
			Firsthouse_noteActivity.instance.totalcurr = totalcurr;
			Firsthouse_noteActivity.instance.totalamt = totalamt;
			
			
		} catch (JSONException e) {
			ToastUtil.makeText(this, "数据异常2:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
 		super.onActivityResult(requestCode, resultCode, data);	  
		// `RESULT_CANCELED` is 0 and `RESULT_OK` is -1, so only positive result codes get past
		// this check.
		if (resultCode <=0) return;
		
		switch (requestCode) {
			case 110:
				// The code text is set before `wareid`. Setting the text fires the watcher, which
				// zeroes `wareid` and clears the grid if a ware was loaded. Assigning the new id
				// afterwards keeps it from being wiped before `myLoadware`.
				editWareno.setText(data.getStringExtra("wareno"));		//条码
				textWarename.setText(data.getStringExtra("warename"));	//品名
				wareid = data.getLongExtra("wareid", 0);	//wareid
				myLoadware(wareid);
				break;

			default:
				break;
		}
	   
	}

	@Override
    protected void myReturn() {
       	finish();
      	
    }

	
	/**
	 * Looks a code up on the server and loads it, asks the user to pick, or rejects it. An empty
	 * code returns without a request.
	 */
	private void myGetWareByNo(final String sFindbox) {
		if (sFindbox.equals("")) return;
		// Kept in the field so the reply handler can pass the same search text to the picker.
		this.sFindbox =sFindbox;

		JSONObject jdata = new JSONObject();
		try {
			jdata.put("fieldlist", "a.wareid");
			jdata.put("page",1);
			// A page size of 2 is enough to tell no match, one match and several matches apart.
			// The server's `total` decides the branch.
			jdata.put("pagesize",2);
			jdata.put("wareno", sFindbox);				//条码
		} catch (JSONException e) {
 			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		} 
        
		String sSign = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),FirsthouseActivity.instance.progtitle) +",\"data\":" + jdata + "}";
        final String listwareURL =userInfo.getApiurl()+"warecode/list.do";

        Handler handler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {		//在主线程中显示
				if (msg.what == 291) {	//判断是否访问网络成功
					
					JSONObject result,data;					
					String sData = msg.obj.toString();
					try {
							result = new JSONObject(sData);
							int iCode = result.getInt("code");
							if (iCode == 0){	//0:错误；1：成功；-1：未登陆
								ToastUtil.makeText(Firsthouse_srActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
							} else if (iCode < 0){
								setMsg(result.getString("msg"));
								myRelogin(Firsthouse_srActivity.this);
                     		} else
							{
								data = new JSONObject(result.getString("data"));
								Integer iCount = data.getInt("total");
								// No match clears the code and refocuses it so another code can be
								// typed.
								if (iCount==0) {
				 					ToastUtil.makeText(Firsthouse_srActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
									CustomProgressDialog.dismissprogress();
									editWareno.setText("");
									editWareno.requestFocus();
									return;
								}else if (iCount==1) {
									// With exactly one match, its id comes from the first list
									// entry and the grid is loaded directly.
									JSONObject j = new JSONArray(data.getString("list")).getJSONObject(0);

									wareid = j.getLong("wareid");
									myLoadware(wareid);

								} else {
									Intent intent = new Intent();
									intent.setClass(Firsthouse_srActivity.this,WareHelpActivity.class);
									WareHelpActivity.sFindbox = Firsthouse_srActivity.this.sFindbox;
									startActivityForResult(intent,110);
								}
								CustomProgressDialog.dismissprogress();
							}
					}catch (JSONException e) {
							CustomProgressDialog.dismissprogress();
 			 				ToastUtil.makeText(Firsthouse_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
                 	} 
					
				} 
			} 

		};

		CustomProgressDialog.showprogress(this,"",false); 					//显示进度
		new Thread(new AccessNetwork("POST", listwareURL, sSign, handler)).start();		//访问网络
	}
	
	/**
	 * The old grid is cleared and the list refreshed before the request, so a previous ware's
	 * amounts never stay on screen while the new one loads. Success hands the reply's `data`
	 * string to `myShowware`.
	 */
	private void myLoadware(Long wareid) {
		myClearScr();							//清除屏幕
		myAdapter.notifyDataSetChanged(); 

		JSONObject jdata = new JSONObject();
		try {
			jdata.put("wareid", wareid);
			jdata.put("noteno", noteno);
		} catch (JSONException e) {
 			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		} 
        
		
		String sSign = "{\"sign\":"+ HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),FirsthouseActivity.instance.progtitle) +",\"data\":" + jdata + "}";
        final String getwareURL =userInfo.getApiurl()+"firsthousem/getware.do";

        Handler handler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {		//在主线程中显示
				if (msg.what == 291) {	//判断是否访问网络成功
					
					JSONObject result;					
					String sData = msg.obj.toString();
					try {
							result = new JSONObject(sData);
							int iCode = result.getInt("code");
							if (iCode == 0){	//0:错误；1：成功；-1：未登陆
								ToastUtil.makeText(Firsthouse_srActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
							} else if (iCode < 0){
								setMsg(result.getString("msg"));
								myRelogin(Firsthouse_srActivity.this);
                     		} else{
								myShowware(result.getString("data"));
								CustomProgressDialog.dismissprogress();
							 }
					}catch (JSONException e) {
							CustomProgressDialog.dismissprogress();
 			 				ToastUtil.makeText(Firsthouse_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
                 	} 
					
				} 
			} 

		};

		CustomProgressDialog.showprogress(this,"",false); 					//显示进度
		new Thread(new AccessNetwork("POST", getwareURL, sSign, handler)).start();		//访问网络
		
	}

	/**
	 * Builds the whole grid from the first ware in the reply. It first sets prices, image, name
	 * and unit. Then `sizelist` becomes the header and `colorlist` becomes one row each. Each row
	 * has `iSizeCount` + 1 zeroed slots, the last being its subtotal. Finally `amountlist` fills
	 * the stored quantities into their cells.
	 */
	private void myShowware(String sData) {
	    try {
	    	JSONObject data = new JSONObject(sData);
	    	JSONArray ja = new JSONArray(data.getString("list"));				
	    	JSONObject j = ja.getJSONObject(0);										// 第一条
			
			price0 = Float.parseFloat(j.getString("price0"));					// 价格
			price = Float.parseFloat(j.getString("price"));						// 价格
			sImagename = j.getString("imagename");								// 图片

			// The code is written only in edit mode. In add mode the field already holds the typed
			// or picked code, and writing it would fire the watcher again.
			if (opfs==1) editWareno.setText(j.getString("wareno"));				// 条码
			textWarename.setText(j.getString("warename"));						// 品名
			textUnits.setText(j.getString("units"));							// 单位


			JSONArray ja0 = new JSONArray(j.getString("sizelist"));				// 尺码列表
			iSizeCount= ja0.length();											// 尺码总数
			//动态生成尺码栏
			mHeadView = getHeaderView(ja0);
			rl_title.addView(mHeadView);
			rl_title.setBackgroundResource(R.drawable.et_underline_selected);

			// One sum per size column plus a final slot for the grand total.
			sumAmounts = new Float[iSizeCount+1];
			for (int i=0;i<=iSizeCount;i++){
				sumAmounts[i] = 0.0f;
			}
			
			textSizexj = new TextView[iSizeCount+1];	
			
			JSONObject k ;
		
			JSONArray ja1 = new JSONArray(j.getString("colorlist"));			// 颜色列表
			iColorCount= ja1.length();											// 颜色总数
			editColorxj = new EditText[iColorCount];
			
			for (int i=0;i<iColorCount;i++){
				k = ja1.getJSONObject(i);
				AmountOfColorSize row = new AmountOfColorSize();				// 每行数据
				
				row.setColorid(k.getLong("colorid"));
				row.setColorname(k.getString("colorname"));
				Float[] f = new Float[iSizeCount+1];
				for (int a=0;a<=iSizeCount;a++){
					f[a] = 0.0f;
				}

				// Colour ids are kept as strings in row order, so `indexOf` below finds the row
				// for a stored colour id.
				ColoridofRow.add(""+row.getColorid());
				row.setAmounts(f);
				datasetList.add(row);
			}

			JSONArray ja2 = new JSONArray(j.getString("amountlist"));			// 已订数据列表
			int iCount= ja2.length();										// 已订数据总数

			for (int i=0;i<iCount;i++){
				k = ja2.getJSONObject(i);

				// 每条数据
				Long colorid = k.getLong("colorid");
				Long sizeid = k.getLong("sizeid");
				Float amount = Float.parseFloat(k.getString("amount"));
				// An id missing from the row or column lists gives -1. The array access then
				// throws, and the outer catch shows the data error toast.
				int x = ColoridofRow.indexOf(""+colorid);							//取对应的行
				int y = SizeidofCol.indexOf(""+sizeid);								//取对应的列
				Float[] f = datasetList.get(x).getAmounts();

				f[y] = amount;
				datasetList.get(x).setAmounts(f);
				price = Float.parseFloat(j.getString("price"));						//最后一次输入的单价
			}

	        editPrice0.setText(ToolUtil.formatNumber(price0,2));
	        editPrice.setText(ToolUtil.formatNumber(price,2));
	        
			ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
	        // The list height is sized to hold every colour row plus 10 px. For example, 5 rows at
	        // 40 px give 210 px. This means the child-view loops in the scroll listener reach each
	        // row.
	        layoutParams.height =  iColorCount*iRowHeight+10;
	        lv.setLayoutParams(layoutParams);

			mFooterView = getFooterView();
			rl_footer.addView(mFooterView);			
						
			myAdapter.notifyDataSetChanged(); 

			// One `ScrollerCompat` is shared by the header, the footer and every row's scroll
			// layout, so one fling moves all columns together.
			scrollerCompat = ScrollerCompat.create(this);
	        gridheader.setScroller(scrollerCompat);
	        gridfooter.setScroller(scrollerCompat);
	        myAdapter.setScroller(scrollerCompat);
	        
			/**
			 * 添加滑动监听事件,一个ListView下所有横向滑动的联动。
			 */
			lv.setOnListener(new HSListView.HScrollListViewListener() {

				@Override
				public void onTouchDown(float x, float y) {
					// On touch-down, the position is taken from a fling that is still running,
					// otherwise from the header offset. The fling is then stopped and the position
					// clamped to 0..`hScrollMaxWidth`. Within 3 dp of the right end it snaps fully
					// to the end.
					scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
					scrollerCompat.abortAnimation();
					if (scrollXPos < 0) {
						// 小于0，就回归到终点0
						scrollXPos = 0;
					} else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3.0f)){
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onSliding(int distanceX) {
					// A drag adds its distance and clamps to the range. For example, position 100
					// plus 30 with a maximum of 120 gives 120.
					scrollXPos += distanceX;
					if (scrollXPos < 0) {
						// 小于0，就回归到终点0
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth){
						// 如果长度超出最大长度，就滚动回终点
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int touchSlop, int pointerId) {
						// At the left edge flinging left, or the right edge flinging right,
						// horizontal velocity is forced to 0 so nothing moves. Otherwise the fling
						// starts from the header's offset and is bounded by `hScrollMaxWidth`.
						if (gridheader.getScrollX()<=0 && velocityX <=0) {
			            	scrollerCompat.fling(0,startY,0,velocityY, minX,hScrollMaxWidth,minY,maxY, touchSlop, pointerId);
  			            } else if (gridheader.getScrollX()>=hScrollMaxWidth && velocityX >=0) {
  			                scrollerCompat.fling(hScrollMaxWidth,startY,0,velocityY, minX,hScrollMaxWidth,minY,maxY, touchSlop, pointerId);
  			            } else {
  			            	scrollerCompat.fling(gridheader.getScrollX(),startY,velocityX,velocityY, minX,hScrollMaxWidth,minY,maxY, touchSlop, pointerId);
  			            }

		                // Invalidating lets each scroll layout redraw while the shared scroller
		                // runs. The fling's final x is stored so rows built later start at the end
		                // position.
		                gridheader.postInvalidate();
		                gridfooter.postInvalidate();

		                for (int i=0;i<lv.getChildCount();i++){
		                	if (lv.getChildAt(i).findViewById(R.id.hsl)!=null){
		                		lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
		                	}
		                }

		                scrollXPos = scrollerCompat.getFinalX();
		                
		                if (myAdapter != null) {
		                    myAdapter.setScrollXPos(scrollXPos);
		                }
				}

				@Override
				public void onTouchUp(float x, float y) {
					scrollXPos = gridheader.getScrollX();
					if (scrollXPos < 0) {
						// 小于0，就回归到终点0
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth){
						// 如果长度超出最大长度，就滚动回终点
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				// Applies one offset to the header, the footer, every row currently in the list
				// and the adapter. Rows created later by `getView` then line up with it.
				private void setViewPosition(int x) {
					gridheader.scrollTo(x, 0);
					gridfooter.scrollTo(x, 0);
					for (int i=0;i<lv.getChildCount();i++){
	                	if (lv.getChildAt(i).findViewById(R.id.hsl)!=null){
	                		lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(x, 0);
	                	}
	                }

					if (myAdapter != null) {
	                    myAdapter.setScrollXPos(x);
	                }
				}

			});

			
			// 延迟0.5S再执行
			
			Handler handler = new Handler();
			// Totals are computed half a second later on the main thread. By then the list has had
			// time to build the rows whose subtotal cells `getView` stores in `editColorxj`.
			handler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							mySumColumn();				//合计
						}
					}, 500);
				
			} catch (Exception e) {
				ToastUtil.makeText(this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
			}
    }

	/**
	 * Supplies one list row per colour in `datasetList`. All item ids are 0.
	 */
	public class MyAdapter extends BaseAdapter
	{
	    private Context mContext;//上下文对象  
	    private ScrollerCompat mScrollerCompat;
	    /**
	     * Horizontal offset that newly built rows scroll to, kept up to date by the swipe
	     * listener.
	     */
	    private int scrollXPos;
	 
	    public MyAdapter(Context context) {
	        this.mContext = context;
	    }

	    public void setScroller(ScrollerCompat mScrollerCompat) {
	    	this.mScrollerCompat = mScrollerCompat;
	    }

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
	        return 0;  
	    }  
	 
	    /**
	     * The holder is reused, but every cell is removed and recreated on each call, so cell text
	     * always comes from `datasetList`. There are `iSizeCount` + 1 cells, each tagged with its
	     * row and column for the focus listener. Zero amounts are left blank and show the hint
	     * "0".
	     */
	    @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	    	ViewHolder mHolder;
	        if (convertView == null) {  
	        	System.out.println(">>>>> getView 1111");
	            convertView = getLayoutInflater().inflate(R.layout.item_colorandsize,null); 
	            
	            mHolder = new ViewHolder();         
                mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
                mHolder.tv_title1.setHeight(iRowHeight);
                
	            mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
                convertView.setTag(mHolder);
	            
	        }else{  
	            mHolder = (ViewHolder) convertView.getTag(); 
	        }
	        AmountOfColorSize item = datasetList.get(position);
            mHolder.tv_title1.setText(item.getColorname());
            mHolder.hScrollLayout.removeAllViews();

     		for (int i=0;i<=iSizeCount;i++){
    		Gridcell gridcell = new Gridcell();
            gridcell.setCol(i);
            gridcell.setRow(position);
                
    		EditText edit = new EditText(Firsthouse_srActivity.this);
    		edit.setTag(gridcell);

       		Float amount=item.getAmounts()[i];
    		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
    		edit.setTextColor(getResources().getColor(R.color.textColor));
    		edit.setHintTextColor(getResources().getColor(R.color.textColorHint));
    		edit.setHint("0");
			if (amount!=0) {
				edit.setText(ToolUtil.formatNumstr(""+amount));
			}

    		edit.setWidth(iColWidth);
    		edit.setHeight(iRowHeight);
    		edit.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lps.gravity = Gravity.CENTER_VERTICAL;
            edit.setLayoutParams(lps);
    		edit.setTextSize(14.0f);
    		edit.setBackgroundDrawable(null);					//透明背景
            edit.setSingleLine(true);
            edit.setInputType(2);								//只支持数字键盘
            edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);		//键盘上显示下一步按钮
            
            // The last column is the row subtotal. It is disabled and recorded in `editColorxj` by
            // row. Size cells get the focus listener unless browsing.
            if (i==iSizeCount){									//每行合计栏
        		edit.setEnabled(false);							//小计栏不能编辑
        		editColorxj[position] = edit;
            }else{												//每行尺码栏
            	if (onlybrowse==1){							//浏览商品不能编辑
            		edit.setEnabled(false);						//不能编辑
            	}else{
            		edit.setOnFocusChangeListener(onMyFocusChangeListener);	//设置焦点变动事件
            	}
            }
    		
		    mHolder.hScrollLayout.addView(edit);
     	}
            
            // This LayoutParams object is the header's own. Setting its width to `iScrollWidth`
            // therefore also changes the header's params, and each row reuses that same object.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
            layoutParams.width = iScrollWidth;
            mHolder.hScrollLayout.setLayoutParams(layoutParams);

            if (mHolder.hScrollLayout!=null && mScrollerCompat != null){
                mHolder.hScrollLayout.setScroller(mScrollerCompat);
            }
            
            // The stored offset is used when it is non-zero, when there is no scroller, or when no
            // fling is running. Only during a fling with a stored offset of 0 does the row follow
            // the scroller's current x.
            if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
                mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
            } else if (mScrollerCompat!=null){
                mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
            }
	        
	        return convertView;  

	    }
	    
	    public void setScrollXPos(int scrollXPos) {
	        this.scrollXPos = scrollXPos;
	    }
	    
	    /**
	     * Caches the colour label and the horizontal cell container found in each row layout.
	     */
	    class ViewHolder {
	    	HScrollLayout hScrollLayout;
	           	TextView tv_title1;
	    }  
	}  	
}
