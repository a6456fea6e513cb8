/*
 * Lets the user enter or edit, for one ware on a transfer note, the quantity for each colour and
 * size, send them to the server and copy the result into the open Dbck_noteActivity list. onCreate
 * reads the note number, ware id and browse flag, and initView wires the inputs. The ware is set
 * by typing its number (myGetWareByNo), picking it in WareHelpActivity (onActivityResult) or
 * passing its id, then myLoadware fetches it and myShowware builds the grid from datasetList,
 * where each colour row holds one value per size plus a colour total. Blurring a cell or the price
 * updates that state. The save button posts it, and myRefush copies the saved rows and totals
 * back. Every request runs on a background AccessNetwork thread and answers to a Handler created
 * on the UI thread.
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
import android.text.InputType;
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
import com.evmedex.evydress.model.Allotoutm;
import com.evmedex.evydress.model.AmountOfColorSize;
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

/**
 * Screen for the size-by-colour quantity grid of one ware on a note, reached in add, edit or
 * browse mode; most fields it uses (wareid, opfs, price, datasetList, the grid views) come from
 * BaseNoteSrActivity.
 */
public class Dbck_srActivity extends BaseNoteSrActivity
{
	
	
	/**
	 * Adapter that builds one row of editable quantity cells per colour from datasetList; created
	 * once in initView and refreshed after every grid change.
	 */
	private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window so the focused cell stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_firsthouse_sr);
        myInit(true);
        buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
        
        // The caller must supply extras; getLong and getInt give 0 for a missing key, which means
        // add mode and full rights.
        Bundle bunde = this.getIntent().getExtras();
        noteno = bunde.getString("noteno");
        wareid=bunde.getLong("wareid");
        onlybrowse=bunde.getInt("onlybrowse");  //0-正常权限数据可操作，1-只可浏览数据且按钮不可见
        String progtitle="增加商品";
        // A wareid of 0 selects add mode (opfs 0); any other value selects edit mode (opfs 1) for
        // that ware.
        if(wareid==0){opfs=0;}else{opfs=1;progtitle="修改商品";}
        // Browse mode overrides both titles and hides the save button, so myRightButtonClick can't
        // be reached.
        if (onlybrowse==1){progtitle="浏览商品"; buttonRight.setVisibility(View.INVISIBLE);} 

        textTitle.setText(progtitle);
        // initView must run after wareid, opfs and onlybrowse are set, because it branches on all
        // three.
        initView();  

    }
    
    /**
     * Builds the adapter and sets which inputs are live. Browse mode locks everything, edit mode
     * locks the ware number, and add mode wires typing, search and the picker. Any known ware is
     * then loaded.
     */
    private void initView()
    {
    	myAdapter = new MyAdapter(this);
    	lv.setAdapter(myAdapter);

    	// Read-only: the ware number and price can't change, and the picker arrow is hidden.
    	if(onlybrowse==1){
    		LSettingItem lsi = (LSettingItem) this.findViewById(R.id.item_wareno);
    		lsi.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
    		editWareno.setEnabled(false);
    		editPrice.setEnabled(false);
    	}else{  //非只可浏览时
    		// Leaving the price field recomputes the total money in onMyFocusChangeListener.
    		editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
    		// Only add mode lets the user choose the ware, by typing its number or through the
    		// help picker.
    		if(opfs==0){
            	TextWatcher tw=new TextWatcher()
            	{
            		@Override
            		public void onTextChanged(CharSequence s, int start, int before, int count)
            		{
            			// The listener is removed around setText because setText would call
            			// onTextChanged again and loop forever.
            			editWareno.removeTextChangedListener(this);
            			editWareno.setText(s.toString().toUpperCase());  // 小写转为大写
            			// Puts the cursor after the text that was typed so typing continues at the
            			// end.
            			editWareno.setSelection(s.toString().length());
            			editWareno.addTextChangedListener(this);
    	            	// Changing the number after a ware has loaded drops that ware and empties
    	            	// the grid; saving then fails its wareid check until a ware is loaded
    	            	// again.
    	            	if(wareid>0){
    	            		wareid=0l;
    	            		myClearScr();
    	            		myAdapter.notifyDataSetChanged();
    	            	}

            		}
            		@Override
            		public void beforeTextChanged(CharSequence s, int start, int count, int after)
            		{
            		}
            		@Override
            		public void afterTextChanged(Editable s)
            		{
            		}
            	};
        		editWareno.addTextChangedListener(tw);
            	editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener()
            	{
            		@Override
            		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            		{
            			// The keyboard's search key starts the lookup; returning false leaves the
            			// key to its default handling too.
            			if(actionId==EditorInfo.IME_ACTION_SEARCH){
            				myGetWareByNo(editWareno.getText().toString().toUpperCase()); //小写字母转为大写
            			}
            			return false;
            		}
            	});
            	
        		// Tapping the ware row opens the picker with request code 110, the code
        		// onActivityResult checks for.
        		itemWareno = (LSettingItem) this.findViewById(R.id.item_wareno);
    			itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick(){
    				@Override
    				public void click(boolean checkState){
    					if(!editWareno.isFocused()){ editWareno.requestFocus(); }
    		            Intent intent = new Intent();
            			intent.setClass(Dbck_srActivity.this, WareHelpActivity.class);
            			WareHelpActivity.sFindbox="";  //保证不带入上次查找商
            			Dbck_srActivity.this.startActivityForResult(intent, 110);
    				}
    			});
        	}else{
        		// Edit mode: the ware is fixed, so its number is locked and the picker arrow
        		// hidden.
        		editWareno.setEnabled(false);
        		LSettingItem lsi = (LSettingItem) this.findViewById(R.id.item_wareno);
        		lsi.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
        	}
    	}
    	// In edit mode the grid is filled at once; in add mode it stays empty until a ware is
    	// chosen.
    	if(wareid>0){ myLoadware(wareid); }
    	
    }
    
    
    @Override
    protected void myRightButtonClick()
    {
    	// Moving focus onto the name text makes the focused cell or price field lose focus first.
    	// onMyFocusChangeListener then stores its value in datasetList or price before the payload
    	// below is read.
    	textWarename.setFocusable(true);
    	textWarename.setFocusableInTouchMode(true);
    	textWarename.requestFocus();
    	// Nothing can be saved until a ware is loaded; typing a new number resets wareid to 0.
    	if(wareid<=0){
			ToastUtil.makeText(Dbck_srActivity.this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
			return;
		}          

      	// Payload: noteno, wareid and amountlist, one entry per non-zero colour/size cell with
      	// amount, price and curr.
      	JSONObject dat=new JSONObject();
    	try
		{
			dat.put("noteno", noteno);
			dat.put("wareid", wareid);
			JSONArray amountlist=new JSONArray();  //颜色尺码明细
			//开始处理明细金额
			for(int i=0;i<iColorCount;i++)  //处理所有行
			{
				// Only the first iSizeCount columns are sent; the extra last column is the colour
				// total and is not a real size.
				Long colorid=datasetList.get(i).getColorid();
				Float[] amounts=(Float[])datasetList.get(i).getAmounts();
				for(int j=0;j<iSizeCount;j++){
					if(amounts[j]!=0){
						// Columns are matched to size ids by position in SizeidofCol, which stores
						// them as strings.
						Long sizeid=Long.parseLong(SizeidofCol.get(j));  //因为用的隐藏列存储sizeid,所以要取sizeid得通过此方式取
			  		    JSONObject item = new JSONObject();  //创建 JSONObject 对象
			  		    // Line money is quantity times unit price, rounded to 2 decimals; for
			  		    // example 3 at 12.35 gives 37.05.
			  		    Double curr=ToolUtil.formatDouble(amounts[j]*price, 2);
			  		    item.put("colorid", colorid);  //往 JSONObject 中添加json数据
			  		    item.put("sizeid", sizeid); //往 JSONObject 中添加json数据
			  		    item.put("amount", amounts[j]); //往 JSONObject 中添加json数据
			  		    item.put("price", price); //往 JSONObject 中添加json数据
			  		    item.put("curr", curr); //往 JSONObject 中添加json数据
			  		    item.put("remark0", ""); //往 JSONObject 中添加json数据
				        amountlist.put(item); //往 JSONObject 中添加json数据
					}
				} 
				
			}
	        dat.put("amountlist", amountlist); //往 JSONObject 中添加json数据		
		}
		catch (JSONException e)
		{
			ToastUtil.makeText(Dbck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        	return;
		}
    	// Request body is {"sign":...,"data":...}. The sign uses the user's account id, user id,
    	// access key and DbckActivity.instance.progtitle, so that activity must already exist.
    	String data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DbckActivity.instance.progtitle) + ",\"data\":" + dat + "}";
		String sUrl =	userInfo.getApiurl()+"allotoutm/writeware.do";
		// Created on the UI thread, so handleMessage runs there even though AccessNetwork runs on
		// a worker thread.
		Handler handler =new Handler()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg)
			{
				// Only what 291 is handled; any other message is ignored.
				if (msg.what == 291)
				{
					String result = msg.obj.toString();
					String msgr;
					try
					{
						JSONObject jsonobject = new JSONObject(result);
						int code = jsonobject.getInt("code");
						// code 0 shows the server's message, a negative code sends the user to log
						// in again, and any positive code is success.
						if (code == 0)  //错误
						{
							ToastUtil.makeText(Dbck_srActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0)  //重新登录
						{
							msgr = jsonobject.getString("msg");
							setMsg(msgr);
							
							myRelogin(Dbck_srActivity.this);
						}
						else
						{
							CustomProgressDialog.dismissprogress();
							
							msgr = jsonobject.getString("data");
							// The success data holds the note's new totals, which myRefush applies
							// with the saved rows.
							myRefush(msgr);  //主线，刷新新增上去的数量
							// Edit mode closes the screen; add mode empties the form and focuses
							// the ware number for the next entry.
							if(opfs==1){
								myReturn();
							}else{
								//添加后清空屏幕，集中在输入条码
								wareid=0l;
								editWareno.setText("");
								editWareno.requestFocus();
								
								myClearScr();
								myAdapter.notifyDataSetChanged();
								ToastUtil.makeText(Dbck_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
								myGotoTop();
							}
						}
					} catch (JSONException e)
					{
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Dbck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		// The progress dialog can't be cancelled; the error and success branches above close it.
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sUrl, data, handler)).start();

    }
    

    /**
     * Copies saved rows into Dbck_noteActivity and replaces its totals with the server's. Only
     * rows whose getBj() returns 1 are copied. Each row is found by the key "^wareid^colorid^"
     * (ware 15, colour 3 gives "^15^3^"). A match has its amount, price and money updated, and a
     * miss adds a new Allotoutm.
     */
    private void myRefush(String jsonstr)
    {
    	for(int i=0;i<iColorCount;i++)
    	{ 
    		if(datasetList.get(i).getBj()==1){
    			Long colorid=datasetList.get(i).getColorid();
    			String strkey="^"+wareid.toString()+"^"+colorid.toString()+"^";
    			Integer iColor = Dbck_noteActivity.instance.keys.indexOf(strkey);
    			// Index iSizeCount is the row's extra last entry, which the grid shows as the
    			// colour total, so the note line gets the whole colour quantity.
    			Float addamt = (Float) datasetList.get(i).getAmounts()[iSizeCount];
    			if(iColor >= 0){
    				Dbck_noteActivity.instance.datasetList.get(iColor).setAmount(addamt);
    				// Money is the colour total times the current price, rounded to 2 decimals; 4
    				// at 12.50 gives 50.00.
    				Dbck_noteActivity.instance.datasetList.get(iColor).setCurr(ToolUtil.formatDouble(addamt*price,2));
    				Dbck_noteActivity.instance.datasetList.get(iColor).setPrice(price);
        			Dbck_noteActivity.instance.updateSingleRow(Dbck_noteActivity.instance.listView,iColor);
    			}else{
    				Allotoutm addnew=new Allotoutm();
    				addnew.setWareid(wareid);
    				addnew.setColorid(colorid);
    				addnew.setWareno(editWareno.getText().toString());
    				addnew.setWarename(textWarename.getText().toString());
    				addnew.setUnits(textUnits.getText().toString());
    				addnew.setColorname(datasetList.get(i).getColorname());
    				addnew.setAmount(addamt);
        			addnew.setImagename(sImagename);
        			addnew.setCurr(ToolUtil.formatDouble(addamt*price,2));
        			addnew.setPrice(price);
        			Dbck_noteActivity.instance.myAdd(addnew);
    			}
    		}
    	}
		JSONObject json;
		Float sumamt=0f;
		Double sumcurr=0d;
		try
		{
			// The server sends totalamt and totalcurr as strings; they replace the note's totals
			// instead of being added up here.
			json = new JSONObject(jsonstr);
			sumamt=Float.parseFloat(json.getString("totalamt"));
			sumcurr=Double.parseDouble(json.getString("totalcurr"));
	    	// Marks the note screen as changed by this screen.
	    	if(!Dbck_noteActivity.instance.haveRefushItem){Dbck_noteActivity.instance.haveRefushItem=true;} 
	    	
			Dbck_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(sumamt.toString()));
			Dbck_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(sumcurr, 2)); //保留2位小数
			Dbck_noteActivity.instance.totalcurr=sumcurr;
			Dbck_noteActivity.instance.totalamt=sumamt;
		} catch (JSONException e)
		{
			// A bad totals reply only shows a message; the row updates above are already applied.
			ToastUtil.makeText(Dbck_srActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}	
		
    }
    

	//处理商品选择返回的wareid,然后加载商品数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes go on. Activity.RESULT_CANCELED is 0 and RESULT_OK is -1, so
		// both return here, and the picker must reply with a positive code.
		if(resultCode<=0) {
		      return;
		}
		if(requestCode == 110)  //商品选择返回
		{
			// The picker's result must carry wareno, warename and wareid; a missing wareid becomes
			// 0.
			editWareno.setText(data.getStringExtra("wareno"));
			textWarename.setText(data.getStringExtra("warename"));
			wareid=data.getLongExtra("wareid", 0l);
			myLoadware(wareid);
		}

	}

    @Override
    protected void myReturn()
    {
    	// Closes the screen with no result set.
    	finish();
    }
    
    /**
     * Looks up a ware by its number and acts on the match count. With no match it clears the
     * field, with one it loads that ware, and with more it opens the picker pre-filled with the
     * search. Empty input returns at once.
     */
    private void myGetWareByNo(String findbox)
    {
    	if(findbox.equals("")){ 
    		return;
    	}
    	// Kept in sFindbox so the picker can be opened with the same search when several wares
    	// match.
    	sFindbox = findbox;
    	JSONObject dat = new JSONObject();
                
       try
        {
            // Only the ware id column is requested, and at most 2 rows, which is enough to tell
            // one match from several.
            dat.put("fieldlist", "a.wareid");
            dat.put("page", 1);
            dat.put("pagesize", 2);
			dat.put("wareno", sFindbox);
        } catch (JSONException e)
        {
        	ToastUtil.makeText(Dbck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        	return;
        }
    	String data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DbckActivity.instance.progtitle) + ",\"data\":" + dat + "}";

		String sUrl =	userInfo.getApiurl()+"warecode/list.do";
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 291)
				{
					String result = msg.obj.toString();
					String _data;
					try
					{
						JSONObject jsonobject = new JSONObject(result);
						int code = jsonobject.getInt("code");
						if (code == 0)  //错误
						{
							ToastUtil.makeText(Dbck_srActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0)  //重新登录
						{
							_data = jsonobject.getString("msg");
							setMsg(_data);
							
							myRelogin(Dbck_srActivity.this);
						}
						else
						{
							JSONObject json = new JSONObject(jsonobject.getString("data")); 
							Integer total =json.getInt("total");
							// total is the server's match count, not the list length, so "A12"
							// matching five wares still reaches the picker branch.
							if(total==0){
								ToastUtil.makeText(Dbck_srActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
								editWareno.setText("");
								editWareno.requestFocus();
								return;
							}else if(total==1){
								JSONArray shangpinlist=new JSONArray(json.getString("list"));
								JSONObject spitem=shangpinlist.getJSONObject(0);
								// With one match the id is taken from the single list row and the
								// grid is loaded.
								wareid=spitem.getLong("wareid");
		                		myLoadware(wareid);
		                		
							}else{  //need help
					            Intent intent = new Intent();
								intent.setClass(Dbck_srActivity.this, WareHelpActivity.class);
								// The picker opens already searching for what was typed.
								WareHelpActivity.sFindbox=sFindbox;
								Dbck_srActivity.this.startActivityForResult(intent, 110);
							}
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e)
					{
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Dbck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sUrl, data, handler)).start();
	
    }
    
    /**
     * Fetches one ware's sizes, colours, stock and amounts already on this note, then hands them
     * to myShowware. The grid is emptied first so old rows don't show while the request runs.
     */
    private void myLoadware(Long wareid)
    {
    	myClearScr();
    	myAdapter.notifyDataSetChanged();
    	
    	JSONObject dat = new JSONObject();
                
       try
        {
			dat.put("wareid", wareid);
			// noteno is sent with the ware so the reply includes this note's existing amounts.
			dat.put("noteno", noteno);
        } catch (JSONException e)
        {
        	ToastUtil.makeText(Dbck_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        	return;
        }
    	String data = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),DbckActivity.instance.progtitle) + ",\"data\":" + dat + "}";

		String sUrl =	userInfo.getApiurl()+"allotoutm/getware.do";
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 291)
				{
					String result = msg.obj.toString();
					String _data;
					try
					{
						JSONObject jsonobject = new JSONObject(result);
						int code = jsonobject.getInt("code");
						if (code == 0)  //错误
						{
							ToastUtil.makeText(Dbck_srActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0)  //重新登录
						{
							_data = jsonobject.getString("msg");
							setMsg(_data);
							
							myRelogin(Dbck_srActivity.this);
						}
						else
						{
							_data = jsonobject.getString("data");
							// The data string is passed as-is to myShowware, which parses it.
							myShowware(_data);
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e)
					{
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Dbck_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", sUrl, data, handler)).start();
    
    }
    
    //显示商品信息及颜色尺码明细
    private void myShowware(String jsonstr)
    {
		// Builds the grid state from the reply: list[0] has prices, image, names, sizelist,
		// colorlist, kclist and amountlist. Any failure, JSON, number or index, ends in one
		// message at the bottom.
		System.out.println(">>>>>>>myShowware 000  jsonstr="+jsonstr);
		try
		{
    	    JSONObject json;
			json = new JSONObject(jsonstr);
			//商品名称\颜色规格列表
			JSONArray sp = new JSONArray(json.getString("list"));
			JSONObject spitem=sp.getJSONObject(0);   //唯一一条
	        price0=Float.parseFloat(spitem.getString("price0"));
	        price=Float.parseFloat(spitem.getString("price"));
			sImagename=spitem.getString("imagename");
			// The ware number is filled only in edit mode; in add mode it is what the user typed.
			if(opfs==1){ editWareno.setText(spitem.getString("wareno")); }
			textWarename.setText(spitem.getString("warename"));
			textUnits.setText(spitem.getString("units"));
			//尺码栏目头名称
			JSONArray sizelist = new JSONArray(spitem.getString("sizelist"));
			iSizeCount=sizelist.length();
			// The header is built from sizelist; the lookups below by column read SizeidofCol,
			// which must by this point hold the size ids in column order.
			mHeadView= getHeaderView(sizelist);
			rl_title.addView(mHeadView);
			rl_title.setBackgroundResource(R.drawable.et_underline_selected);

			//sumAmounts比尺码个数多一个
			sumAmounts = new Float[iSizeCount+1];
		    for(int i=0;i<=iSizeCount;i++){
		    	sumAmounts[i] = 0f;
		    }
			textSizexj=new TextView[iSizeCount+1];  //end for 尺码列合计文本及输入框

		    //读颜色列表及初始化明细
			JSONArray colorlist = new JSONArray(spitem.getString("colorlist"));
			iColorCount=colorlist.length();
			// Filled in getView as each row is bound, with that row's disabled total cell.
			editColorxj=new EditText[iColorCount];
			for(int i=0;i<iColorCount;i++)
			{
				JSONObject colorlistitem = colorlist.getJSONObject(i);
				AmountOfColorSize rowcs=new AmountOfColorSize();
				rowcs.setColorid(colorlistitem.getLong("colorid"));
				rowcs.setColorname(colorlistitem.getString("colorname"));
				//并初始化所有amounts、amountkcs为0
				Float[] amounts;Float[] amountkcs;
				amounts = new Float[iSizeCount+1];  //明细
				// Stock per cell, shown as each cell's hint; the last slot is never filled from
				// kclist.
				amountkcs = new Float[iSizeCount+1]; //库存不作颜色小计在最后一列
			    for(int j=0;j<=iSizeCount;j++){
			    	amounts[j]=0f; amountkcs[j]=0f;
			    }
				// ColoridofRow maps a row position to its colour id string, so colour ids in later
				// lists are found with indexOf.
				ColoridofRow.add(rowcs.getColorid()+"");  //建索引列表
			    rowcs.setAmounts(amounts);
			    rowcs.setAmountkcs(amountkcs);
				datasetList.add(rowcs);
			}  //end for 颜色列表及列初始化
			
			//读kclist库存
			JSONArray kclist = new JSONArray(spitem.getString("kclist"));
			int kcsize=kclist.length();
			for(int i=0;i<kcsize;i++)
			{
				JSONObject kcitem = kclist.getJSONObject(i);
				Long colorid_k=kcitem.getLong("colorid");
				Long sizeid_k=kcitem.getLong("sizeid");
				Float kcamount=Float.parseFloat(kcitem.getString("amount"));
				
				// Rows and columns are matched by string form; colour id 7 is found as "7".
				int irow_k=ColoridofRow.indexOf(colorid_k+""); 
				int icol_k=SizeidofCol.indexOf(sizeid_k+""); 
			    Float[] _saleamounts=datasetList.get(irow_k).getAmountkcs();
			    _saleamounts[icol_k]=kcamount;
			    datasetList.get(irow_k).setAmountkcs(_saleamounts); 
			}
			
			//读amountlist明细
			JSONArray amountlist = new JSONArray(spitem.getString("amountlist"));
			int actsize=amountlist.length();
			for(int i=0;i<actsize;i++)
			{
				JSONObject acitem = amountlist.getJSONObject(i);
				Long colorid=acitem.getLong("colorid");
				Long sizeid=acitem.getLong("sizeid");
		    	Float actamt=Float.parseFloat(acitem.getString("amount")); //明细
				int irow=ColoridofRow.indexOf(colorid+""); //取所属行
				int icol=SizeidofCol.indexOf(sizeid+""); 
			    Float[] amounts=datasetList.get(irow).getAmounts();
			    amounts[icol]=actamt ;
			    datasetList.get(irow).setAmounts(amounts); 
			    // Sets price again from the same field read above, so the value doesn't change.
			    price=Float.parseFloat(spitem.getString("price"));
			}
			editPrice0.setText(ToolUtil.formatNumber(price0, 2));
			editPrice.setText(ToolUtil.formatNumber(price, 2));
			
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// The list is sized to hold every row: 3 colours at a row height of 40 give 3*40+10 =
			// 130 px.
			params.height = iColorCount*iRowHeight + 10 ;
			lv.setLayoutParams(params);
		      
			mFooterView= getFooterView();
			rl_footer.addView(mFooterView);
	      
			myAdapter.notifyDataSetChanged();
		      
			// A single scroller drives the header, footer and every row so all scroll sideways
			// together.
			scrollerCompat = ScrollerCompat.create(this);
			gridheader.setScroller(scrollerCompat);
			gridfooter.setScroller(scrollerCompat);
			myAdapter.setScroller(scrollerCompat);
			
			//横向滚动
			lv.setOnListener(new HSListView.HScrollListViewListener()
			{
				@Override
				public void onTouchDown(float x, float y)
				{
					// Takes the position from the running fling or else from the header, stops the
					// fling, and clamps it. A position within 3 dp of the end snaps to
					// hScrollMaxWidth.
					scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
					scrollerCompat.abortAnimation();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos >= (hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3f))) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				
				@Override
				public void onSliding(int distance)
				{
					// Adds the drag distance and keeps the result inside 0..hScrollMaxWidth.
					scrollXPos += distance;
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				
				@Override
				public void onFling(int startX, int startY, int velocityX,
						int velocityY, int minX, int maxX, int minY, int maxY,
						int overX, int overY)
				{
					
					// At the left edge while flinging left, or the right edge while flinging
					// right, the fling starts at that edge with no horizontal speed, so nothing
					// moves past it.
					if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
						scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					} else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
						scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					} else {
						scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					}
					// Invalidating lets each view draw the scroller's new position while the fling
					// runs.
					gridheader.postInvalidate();
					gridfooter.postInvalidate();
					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
						}
					}
					// The fling's end position is stored so rows bound later in getView start
					// there.
					scrollXPos = scrollerCompat.getFinalX();
					if (myAdapter != null) {
						myAdapter.setScrollXPos(scrollXPos);
					}
				}
				
				@Override
				public void onTouchUp(float x, float y)
				{
					// On release every view is aligned to the header's clamped position.
					scrollXPos = gridheader.getScrollX();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				
				// Moves the header, footer and each visible row's scroll layout to xpos, and gives
				// it to the adapter for rows bound later.
				private void setViewPosition(int xpos)
				{
					gridheader.scrollTo(xpos, 0);
					gridfooter.scrollTo(xpos, 0);
					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(xpos, 0);
						}
					}
					if (myAdapter != null) {
						myAdapter.setScrollXPos(xpos);
					}
				}
			});
			
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Column and colour totals are computed 500 ms later on the UI thread;
					// editColorxj is only filled as getView binds rows.
					mySumColumn();
				}
				
			}, 500);
			
		} catch (Exception e)
		{
			// Any parse or index error stops the build here and shows its message.
			ToastUtil.makeText(Dbck_srActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    
    }
 
	/**
	 * Each row is a colour name plus iSizeCount+1 cells: editable size cells and a disabled colour
	 * total. The cells are rebuilt every bind from datasetList.
	 */
	public class MyAdapter extends BaseAdapter
    {
		private Context mContext;
		private ScrollerCompat mScrollerCompat;
		private ViewHolder mHolder;
		/**
		 * Horizontal position applied to newly bound rows; set by the activity's scroll handlers.
		 */
		private int scrollXPos;
		
		public MyAdapter(Context context)
		{
			this.mContext = context;
		}
		
		public void setScroller(ScrollerCompat scrollerCompat)
		{
			mScrollerCompat = scrollerCompat;
		}

		@Override
		public int getCount()
		{

			return datasetList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datasetList.get(position);  
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are not used; every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A reused row keeps its holder but loses its old cells, because all cells are made
			// again below.
			if(convertView == null)
	        {
	            convertView= getLayoutInflater().inflate(R.layout.item_colorandsize, null);
	            mHolder = new ViewHolder();
	            mHolder.tv_title1 = (TextView)convertView.findViewById(R.id.tv_title1);
	            mHolder.tv_title1.setHeight(iRowHeight);
	            mHolder.hScrollLayout = (HScrollLayout)convertView.findViewById(R.id.hsl);
	            convertView.setTag(mHolder);
	        } else {
	            mHolder = (ViewHolder) convertView.getTag();
	            mHolder.hScrollLayout.removeAllViews();
	        }

			AmountOfColorSize rowac=datasetList.get(position);
			mHolder.tv_title1.setText(rowac.getColorname());
			
			EditText edit;
			for (int i = 0; i <= iSizeCount; i++)
			{
				// Each cell carries its row and column so onMyFocusChangeListener can write its
				// value into datasetList.
				Gridcell cellSelect = new Gridcell();
				cellSelect.setCol(i);
				cellSelect.setRow(position);
				
				edit = new EditText(Dbck_srActivity.this);
				edit.setTag(cellSelect);
				// The hint shows stock; text is set only for non-zero amounts, so empty cells show
				// the stock.
				edit.setHint(ToolUtil.formatNumstr(rowac.getAmountkcs()[i]+""));
				Float amount=rowac.getAmounts()[i];
				
				// At most 4 characters, so the largest amount that can be typed is 9999.
				edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				edit.setTextColor(getResources().getColor(R.color.textColor));
				edit.setHintTextColor(getResources().getColor(R.color.textColorHint));
			    if(amount!=0){ edit.setText(ToolUtil.formatNumstr(amount+""));}
				edit.setWidth(iColWidth);
				edit.setHeight(iRowHeight);
				edit.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
								(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				edit.setLayoutParams(params);
				edit.setTextSize(14);
				edit.setBackgroundDrawable(null);
				edit.setSingleLine(true);
				// Digits only, so the focus listener's parseFloat gets plain whole numbers.
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);  //只能输入数字
				edit.setImeOptions(EditorInfo.IME_ACTION_NEXT); 
				
				// The last column is the colour total: disabled and kept in editColorxj so totals
				// can be shown in it.
				if(i==iSizeCount){  //最后一列为颜色合计列
					edit.setEnabled(false);
					editColorxj[position]=edit;
				} else {
					// In browse mode size cells are locked; otherwise leaving a cell records its
					// value.
					if(onlybrowse==1){
						edit.setEnabled(false);
					}else{
						edit.setOnFocusChangeListener(onMyFocusChangeListener);
					}
				}
				mHolder.hScrollLayout.addView(edit);
			}  //end for 尺码

			// The row's scroll area takes the header's layout params with width iScrollWidth, so
			// its columns line up with the header.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
			linearParams.width = iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(linearParams);
			
			if (mHolder.hScrollLayout != null &&  mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}
			
			// With a stored position, or with no fling running, the row uses scrollXPos. With a
			// fling still running from 0 it uses the scroller's current X.
			if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			} else {
				if (mScrollerCompat != null) {
					mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
				}
			}

			return convertView;
		}
		
		class ViewHolder {
			TextView tv_title1;
			HScrollLayout hScrollLayout;
		}

		/**
		 * Called from setViewPosition and onFling to keep new rows in step.
		 */
		public void setScrollXPos(int xpos) {
			scrollXPos = xpos;
		}
    }  //end for class MyAdapter

	//在编辑框失去焦点后，就计算行合计、列合计、总件数、总金额
	View.OnFocusChangeListener onMyFocusChangeListener=new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// Does nothing until a ware is loaded, and only on losing focus.
			if(wareid<=0)return;
			if (!hasFocus)
			{
				if(v.getId()==R.id.edit_price){ //点改成了单价
					// The price field: empty or bad text becomes 0, otherwise it is rounded to 2
					// decimals. Total money is price times totalamt, so 12.50 with 4 units gives
					// 50.00.
					if(editPrice.getText().toString().equals("")){ price=0f;}else{
					    try {
					        price=ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()),2);
					    } catch (NumberFormatException e) {
					        price=0f;
					    }
					}
					totalcurr=ToolUtil.formatDouble(price*totalamt, 2);
					editPrice.setText(ToolUtil.formatNumber(price, 2));
					editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
				} else {
					// A grid cell: empty text counts as 0. The value replaces amounts[col] for its
					// row, and the totals are worked out again.
					EditText tt = (EditText) v;
					Gridcell tmpSelect = (Gridcell) tt.getTag();
					Integer colno=tmpSelect.getCol();
					Integer rowno=tmpSelect.getRow();
					Float inputamount=0f;
					if(!tt.getText().toString().equals("")){
						inputamount=Float.parseFloat(tt.getText().toString());
					}
					Float[] amounts = datasetList.get(rowno).getAmounts();
					amounts[colno] = inputamount;
					datasetList.get(rowno).setAmounts(amounts);
					mySumColumn(); //竖向合计
				}
			}
		}
	};
    
}
