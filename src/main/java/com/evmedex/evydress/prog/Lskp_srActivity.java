/*
 * Shows and edits one ware's quantities as a grid of colors (rows) and sizes (columns) for the
 * document in noteno, and posts the non-zero cells to the server. onCreate reads the extras and
 * calls initView. A ware chosen by code search (myGetWareByNo) or by the help screen goes through
 * myLoadware to myShowware, which builds the grid rows in datasetList, the header and the footer.
 * onMyFocusChangeListener commits discount, price and cell edits as each field loses focus.
 * myRightButtonClick saves the grid, and myRefush then copies the result into
 * LskpActivity.instance's rows and totals.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseNoteSrActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.SaleHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.evydress.model.Waresalem;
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

public class Lskp_srActivity extends BaseNoteSrActivity {
	/**
	 * Renders one row per entry in datasetList, so the list stays empty until myShowware fills it.
	 */
	private MyAdapter myAdapter;
	private TextView textSalename;
	/**
	 * Read from the extras in onCreate.
	 */
	private  String salename="";

	/**
	 * 焦点监听器，失去焦点时重新计算
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Shared by the discount and price fields and by every editable grid cell, which
			// getView creates.
			System.out.println(">>>>>>> onMyFocusChangeListener wareid="+wareid);
			// There is nothing to recompute until a ware is loaded; wareid is 0 in add mode before
			// a choice and again after each successful save.
			if(wareid<=0){ return;}
			// Values are committed only when a field loses focus, not on each keystroke.
			if (!hasFocus) {
				//失去焦点
				switch (v.getId()) {
				case R.id.edit_discount: //折扣
					// Empty or unparsable discount text counts as 0, which drives price and amount
					// to 0.
					if (editDiscount.getText().toString().equals("")) {
						discount=0f;    //折扣
					} else {
						try {
							discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
						} catch (NumberFormatException e) {
							discount=0f;
						}
					}
					// For example, price0 100 and discount 0.85 give price 85.00; with totalamt 3
					// the amount is 255.00, and totalamt is used as it stands, not recounted here.
					price=ToolUtil.formatFloat(price0*discount, 2);   //单价=原价*折扣
					totalcurr=ToolUtil.formatDouble(price*totalamt, 2);//金额
					// Writing the values back normalises all three fields to two decimals.
					editDiscount.setText(ToolUtil.formatNumber(discount,2));
					editPrice.setText(ToolUtil.formatNumber(price,2));
					editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
					break;
					case R.id.edit_price: //单价
						if (editPrice.getText().toString().equals("")) {
							price=0f;    //单价
						} else {
							try {
								price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
							} catch (NumberFormatException e) {
								price=0f;
							}
						}
						// Discount is derived from the price here, the reverse of the branch
						// above; a zero price0 would divide by zero, so discount is forced to 1.
						if(price0==0){
							discount=1f;
						}else {
							// For example, price 80 and price0 100 give discount 0.80.
							discount=ToolUtil.formatFloat(price/price0, 2);
						}
						totalcurr=ToolUtil.formatDouble(price*totalamt, 2);//金额
						editDiscount.setText(ToolUtil.formatNumber(discount,2));
						editPrice.setText(ToolUtil.formatNumber(price,2));
						editCurr.setText(ToolUtil.formatNumber(totalcurr,2));
						break;
					// Any other field is a grid cell built in getView, tagged with a Gridcell
					// holding its row (color index) and column (size index).
					default:
						EditText e= (EditText) v;
						Gridcell gridcell = (Gridcell) e.getTag();
						Integer col = gridcell.getCol();
						Integer row = gridcell.getRow();
						Float _value = 0f;
						// Empty text stores 0, which getView shows as a blank cell with the stock
						// hint.
						if (!e.getText().toString().equals("")) {
							_value =Float.parseFloat(e.getText().toString());
						}
						// The column is always a size column, never the total slot at iSizeCount,
						// because getView gives the total cell no listener.
						Float[] fs = datasetList.get(row).getAmounts();
						fs[col] = _value;
						datasetList.get(row).setAmounts(fs);
						mySumColumn();   //表尾重新求和
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  //输入法弹出时平移界面
		setContentView(R.layout.activity_cgrk_sr);  //加载布局
        myInit(true);     //初始化公共变量
		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);  //保存按钮
		// The caller must pass extras; without them bx is null and the reads below fail.
		Bundle bx = getIntent().getExtras();          //获取上一个界面通过Intent传递来的参数
		noteno = bx.getString("noteno");              //单据号码
		wareid=bx.getLong("wareid");                //商品id
		saleid=bx.getLong("saleid");
		salename =bx.getString("salename");
		onlybrowse=bx.getInt("onlybrowse");                //=1只读
		String title;
		// A wareid of 0 means adding a new ware line; any other value edits that ware's existing
		// lines.
		if(wareid==0l){
			title="增加商品";
             opfs=0;       //操作方式，=0新增，=1修改
		}else{
			opfs=1;       //操作方式，=0新增，=1修改
			title="修改商品";
		}
		// Browse mode overrides the title and hides the save button, but opfs keeps the value set
		// above.
		if(onlybrowse==1){
			title="浏览商品";
			buttonRight.setVisibility(Button.INVISIBLE);
		}
		textTitle.setText(title);      //修改标题

		// Runs after the extras are read, because initView branches on onlybrowse, opfs and
		// wareid.
		initView();                    //初始化试图和事件
	}

	/**
	 * 初始化试图和事件
	 */
	private void initView(){
		// itemSalename is assigned here, before both branches use it.
		itemSalename = (LSettingItem) findViewById(R.id.item_salename);
		textSalename = (TextView) findViewById(R.id.text_salename);
		// The adapter is attached while datasetList is still empty.
		myAdapter=new MyAdapter(this);
		lv.setAdapter(myAdapter);
		if(onlybrowse==1){    //只能浏览不可写入

			//商品、部门，禁止能选择
			View viewXiaji = findViewById(R.id.item_wareno);
			viewXiaji.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);    //隐藏右箭头
			itemSalename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);    //隐藏右箭头
			//商品，不可再输入
			editWareno.setEnabled(false);
			editDiscount.setEnabled(false);
			editPrice.setEnabled(false);

		}else {    //可编辑
			//设置焦点改变时事件监听器
			editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
			editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
			// Only add mode lets the user pick a ware and a sale; edit mode locks both.
			if(opfs==0) { //opfs=0表示新增
				TextWatcher mytextWatcher=new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// The watcher removes itself while it rewrites the text, so its own
						// setText does not call onTextChanged again; for example, typing "ab1"
						// leaves "AB1" with the cursor at the end.
						editWareno.removeTextChangedListener(this);
						editWareno.setText(s.toString().toUpperCase());
						editWareno.setSelection(s.toString().length());
						editWareno.addTextChangedListener(this);
						// Once a ware is loaded, any edit of its code drops it: the ids reset and
						// the grid clears, so a save cannot pair a new code with the old grid.
						if(wareid>0){
							wareid=0l;
							saleid=0l;
							textSalename.setText("");
							myClearScr();          //************切换商品时清空屏幕*******************
							myAdapter.notifyDataSetChanged();
						}
					}
					@Override
					public void afterTextChanged(Editable s) {

					}
				};
				editWareno.addTextChangedListener(mytextWatcher);
				//事件监听器，处理搜索键
				editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the IME search action starts a lookup; returning false leaves the
						// editor's default handling in place.
						if(actionId== EditorInfo.IME_ACTION_SEARCH) {
							myGetWareByNo(editWareno.getText().toString().toUpperCase());
						}
						return false;
					}
				});

				//选择商品
				itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
				itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
					@Override
					public void click(boolean _ischeck) {
						// Moving focus to the code field makes any focused price, discount or cell
						// field lose focus first, so its value is committed before the help screen
						// opens.
						if(!editWareno.isFocused()) {    //失去焦点额外处理一次
							editWareno.requestFocus();
						}
						Intent intent = new Intent();
						intent.setClass(Lskp_srActivity.this, WareHelpActivity.class);
						// 给WareHelpActivity参数
						WareHelpActivity.sFindbox = "";
						// Request code 110 is handled in onActivityResult, which loads the chosen
						// ware.
						startActivityForResult(intent, 110);    //调用WareHelpActivity
					}
				});
				itemSalename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
					@Override
					public void click(boolean _ischeck) {
						Intent intent = new Intent();
						intent.setClass(Lskp_srActivity.this, SaleHelpActivity.class);
						// 给WareHelpActivity参数
						WareHelpActivity.sFindbox = "";
						// Request code 119 is handled in onActivityResult, which sets salename and
						// saleid.
						startActivityForResult(intent, 119);    //调用SaleHelpActivity
					}
				});

            }else{
                //opfs=1表示修改，则商品、部门 状态为只读
                editWareno.setEnabled(false);             //指定为只读
                // In edit mode the ware and sale pickers lose their arrows, so neither can be
                // changed.
                View viewXiaji = findViewById(R.id.item_wareno);
                viewXiaji.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);    //隐藏右箭头
				View viewXiaji2 = findViewById(R.id.item_salename);
				viewXiaji2.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
            }
	   }//结束if
        //如果wareid>0，则自动加载商品数据
        if(wareid>0) myLoadware(wareid);
	}

	@Override
	protected void myRightButtonClick() {

         //提交服务**************************************
		textWarename.setFocusable(true);
		// Moving focus to the ware name makes the field being edited lose focus, so
		// onMyFocusChangeListener commits its value before the JSON below is built.
		textWarename.setFocusableInTouchMode(true);
		textWarename.requestFocus();

		// The save needs a loaded ware, which also means the grid arrays exist.
		if(wareid<=0){
            ToastUtil.makeText(Lskp_srActivity.this,"请先选择商品，输入数据后才能保存!",Toast.LENGTH_SHORT).show();
            return;
        }
		///生成保存数据
		JSONObject json = new JSONObject();
		try {
			json.put("noteno", noteno);
			json.put("wareid",wareid);
			json.put("saleid",0);
			JSONArray roliconds_json = new JSONArray();
			// Each color row is walked across its size columns only; the total slot at index
			// iSizeCount is never sent.
			for (int idxcolor=0;idxcolor<iColorCount;idxcolor++) {
				Long colorid=datasetList.get(idxcolor).getColorid();
				Float[] fs = datasetList.get(idxcolor).getAmounts();
				for (int col = 0; col<iSizeCount; col++) { //按行、按列处理数据，每行是一个颜色
					// Zero cells are left out, so a cleared cell adds nothing to amountlist.
					if (fs[col] != 0) {
						// SizeidofCol holds each column's size id as a string, in header order.
						Long sizeid = Long.parseLong(SizeidofCol.get(col));
						JSONObject jsonForArray = new JSONObject();
						// For example, 3 pieces at price 85.00 give curr 255.00; every entry
						// carries the same price0, price and discount.
						Double curr=ToolUtil.formatDouble(fs[col]*price,2);
						jsonForArray.put("colorid", colorid);
						jsonForArray.put("sizeid", sizeid);
						jsonForArray.put("amount",fs[col]);
						jsonForArray.put("price0",price0);
						jsonForArray.put("price", price);
						jsonForArray.put("discount", discount);
						jsonForArray.put("curr", curr);
						jsonForArray.put("remark0", "");
						roliconds_json.put(jsonForArray);
					}
				}
			}
			json.put("amountlist", roliconds_json);
		} catch (JSONException e) {
			ToastUtil.makeText(Lskp_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 获得签名SIGN
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		// The sign is spliced in as is, so getSign must return text that is valid JSON on its own.
		String params = "{\"sign\":" + sign +",\"data\":" + json + "}";

		String urlPath = userInfo.getApiurl()+"wareoutm/writeware.do";
		// The handler is built on the main thread, so handleMessage runs there and may touch
		// views; the thread started below reports through it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String strResult = msg.obj.toString();
					try {
						JSONObject jsonResult = new JSONObject(strResult);
						int iret = jsonResult.getInt("code");
						// The code field splits the result: 0 shows the server message, a negative
						// value forces a new login, and a positive value means success.
						if (iret == 0) {   // 错误，msg属性里返回的是错误信息
							ToastUtil.makeText(Lskp_srActivity.this, jsonResult.getString("msg"),Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (iret < 0) {  // 错误，且错误号<0，用户需要重新登录
							setMsg(jsonResult.getString("msg"));
							myRelogin(Lskp_srActivity.this);
						} else {
							// 正确返回，刷新列表
							CustomProgressDialog.dismissprogress();
							// The parent is updated first, because myRefush reads datasetList, the
							// code, the name and the price fields that the add branch below
							// clears.
							myRefush(jsonResult.getString("data")); //按返回来刷新
                             // Edit mode goes back to the document; add mode clears the screen so
                             // the next ware can be entered.
                             if(opfs==1){  //修改模式，则直接退回单据界面
								 myReturn();  //修改态则返回
							 }else{ //新增态，则提示成功，并准备输入下一个
								 wareid=0l;
								 editWareno.setText("");          //切换商品时清空屏幕
								 editWareno.requestFocus();          //切换商品时清空屏幕
								 myClearScr();          //切换商品时清空屏幕
								 myAdapter.notifyDataSetChanged();
								 ToastUtil.makeText(Lskp_srActivity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
								 myGotoTop();
							 }
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_srActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};

		CustomProgressDialog.showprogress(Lskp_srActivity.this, "", false);
		new Thread(new AccessNetwork("POST", urlPath, params, handler)).start();
	} //****************************************************************************


	/** 刷新主界面****/
	private void myRefush(String mjson){//***********服务端返回列表
		// Only color rows whose bj flag is 1 are copied to the parent; rows with flag 0 are
		// skipped.
		for (int idxcolor=0;idxcolor<iColorCount;idxcolor++) {
			Integer _opfs=datasetList.get(idxcolor).getBj(); //取得标识opfs，=1表示修改过，0无操作
			if(_opfs==1){                                    //如果有修改过，则处理之
				Long colorid0 = datasetList.get(idxcolor).getColorid();
				// Keys take the form "^wareid^colorid^"; for example, ware 12 with color 5 gives
				// "^12^5^".
				String keycolor = "^" + wareid.toString() + "^" + colorid0.toString() + "^";
				Integer idxnoteColor = LskpActivity.instance.keys.indexOf(keycolor); //取得主界面中对应行
				Float[] fs = datasetList.get(idxcolor).getAmounts();
				// The slot after the last size holds the row total.
				Float _amount=fs[iSizeCount];                  //取得列"合计"值
				// An existing parent row is updated in place and redrawn alone; otherwise a new
				// Waresalem is built and added.
				if(idxnoteColor>=0){ //更新
					LskpActivity.instance.datasetList.get(idxnoteColor).setAmount(_amount);
					// For example, a total of 4 at price 85 gives curr 340.00.
					LskpActivity.instance.datasetList.get(idxnoteColor).setCurr(ToolUtil.formatDouble(_amount*price,2));
					LskpActivity.instance.datasetList.get(idxnoteColor).setPrice(price);
					LskpActivity.instance.datasetList.get(idxnoteColor).setPrice0(price0);
					LskpActivity.instance.datasetList.get(idxnoteColor).setDiscount(discount);
					//刷新该行
					LskpActivity.instance.updateSingleRow(LskpActivity.instance.listView,idxnoteColor);
				}else{               //新增
					Waresalem waresalem=new Waresalem();
					waresalem.setWareid(wareid);
					waresalem.setColorid(colorid0);
					waresalem.setWareno(editWareno.getText().toString());
					waresalem.setWarename(textWarename.getText().toString());
					waresalem.setUnits(textUnits.getText().toString());
					waresalem.setColorname(datasetList.get(idxcolor).getColorname());
					waresalem.setAmount(_amount);
					waresalem.setImagename(sImagename);
					waresalem.setCurr(ToolUtil.formatDouble(_amount*price,2));
					waresalem.setPrice(price);
					waresalem.setPrice0(price0);
					waresalem.setDiscount(discount);
					LskpActivity.instance.myAdd(waresalem);
				}
			} //结束有修改的
	    }
        //刷新其他数据
		try {
			JSONObject jsonData = new JSONObject(mjson);
			// The server's totals for the whole document replace the parent's footer values
			// instead of being summed here.
			Float _totalamt= Float.parseFloat(jsonData.getString("totalamt"));
			Double _totalcurr= Double.parseDouble(jsonData.getString("totalcurr"));
			if(!LskpActivity.instance.haveRefushItem){
				LskpActivity.instance.haveRefushItem=true;
			}
            //***************刷新表尾
			LskpActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(_totalamt.toString()));
			LskpActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(_totalcurr,2));
			LskpActivity.instance.totalcurr=_totalcurr;
			LskpActivity.instance.totalamt=_totalamt;
		} catch (JSONException e) {
			ToastUtil.makeText(Lskp_srActivity.this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 处理帮助界面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive result codes from
		// the help screens get past this check.
		if (resultCode <= 0) {
			return;
		}
		if(requestCode==119){  //商家选择返回
			textSalename.setText(intent.getStringExtra("salename"));
			saleid = intent.getLongExtra("saleid", 0);
		}
		if(requestCode==110){  //商品选择返回
			// Setting the code fires the add-mode TextWatcher, which clears any loaded ware first;
			// wareid is set after that, so the new id is kept.
			editWareno.setText(intent.getStringExtra("wareno"));
			textWarename.setText(intent.getStringExtra("warename"));
			wareid = intent.getLongExtra("wareid", 0);
			myLoadware(wareid);
		}
	}
	///点返回，直接关闭
	@Override
	protected void myReturn() {
		finish();
	}
	/** 按编号查找商品********/
	private void myGetWareByNo(String findbox){
		// An empty code does nothing.
		if(findbox.equals("")) return;
		// The code is kept so it can be passed to the help screen when several wares match.
		sFindbox = findbox;
		// 生成params
		JSONObject json = new JSONObject();
		try {
			// Only the wareid field is requested, with a page size of 2, which is enough to tell
			// one match from several.
			json.put("fieldlist","a.wareid");
            json.put("page", 1);
            json.put("pagesize", 2);
			json.put("wareno", findbox);
		} catch (JSONException e) {
			ToastUtil.makeText(Lskp_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 获得签名SIGN
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		String params = "{\"sign\":" + sign +",\"data\":" + json + "}";

		String urlPath = userInfo.getApiurl()+"warecode/list.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 291) {
					String strResult = msg.obj.toString();
					try {
						JSONObject jsonResult = new JSONObject(strResult);
						int iret = jsonResult.getInt("code");
						if (iret == 0) {   // 错误，msg属性里返回的是错误信息
							ToastUtil.makeText(Lskp_srActivity.this,
									jsonResult.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (iret < 0) {  // 错误，且错误号<0，用户需要重新登录
							setMsg(jsonResult.getString("msg"));
							myRelogin(Lskp_srActivity.this);
						} else {
							// 正确返回
							JSONObject jsonResult2 = new JSONObject(jsonResult.getString("data"));
							// total decides the path: 0 reports not found, 1 loads the ware
							// directly, and 2 or more opens the help list.
							Integer iTotal = jsonResult2.getInt("total"); //0,1,>=2
							if (iTotal == 0) {
								ToastUtil.makeText(Lskp_srActivity.this, "未找到商品:"+editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
								editWareno.setText("");
								editWareno.requestFocus();
								return;
							}else if (iTotal == 1) {
								JSONArray recordList = new JSONArray(
										jsonResult2.getString("list"));
								JSONObject jsTemp = recordList.getJSONObject(0);
								// With exactly one match, the first record holds its id.
								wareid = jsTemp.getLong("wareid"); //找到，记下商品id
								myLoadware(wareid);
							} else {
								//调用帮助界面，让用户选择********************
								Intent intent = new Intent();
								intent.setClass(Lskp_srActivity.this, WareHelpActivity.class);
								// 给WareHelpActivity参数
								WareHelpActivity.sFindbox = sFindbox;
								startActivityForResult(intent, 110);    //调用WareHelpActivity
							}
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_srActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		//执行线程
		CustomProgressDialog.showprogress(Lskp_srActivity.this, "", false);
		new Thread(new AccessNetwork("POST", urlPath, params, handler)).start();
	}

	/**
	 * 按wareid读入商品，服务端返回 ware 结构
	 */
	private void myLoadware(Long findwareid){
		//直接读某商品==================================================
		System.out.println(">>>>>> myLoadware begin wareid="+findwareid+"  saleid="+saleid);
		// The grid is cleared before the request because myShowware appends to datasetList, the
		// row ids and the header and footer views.
		myClearScr();          //新商品，先清空屏幕
		myAdapter.notifyDataSetChanged();

        // 生成params
		JSONObject json = new JSONObject();
		try {
			json.put("wareid", findwareid);
			json.put("noteno",noteno);
			json.put("saleid", 0);
		} catch (JSONException e) {
			ToastUtil.makeText(Lskp_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 获得签名SIGN
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		String params = "{\"sign\":" + sign +",\"data\":" + json + "}";
		String urlPath = userInfo.getApiurl()+"wareoutm/getware.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String strResult = msg.obj.toString();
					try {
						JSONObject jsonResult = new JSONObject(strResult);
						int iret = jsonResult.getInt("code");
						if (iret == 0) {   // 错误，msg属性里返回的是错误信息
							ToastUtil.makeText(Lskp_srActivity.this,
									jsonResult.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (iret < 0) {  // 错误，且错误号<0，用户需要重新登录
							setMsg(jsonResult.getString("msg"));
							myRelogin(Lskp_srActivity.this);
						} else {
							//返回成功，加载单据明细
							myShowware(jsonResult.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_srActivity.this, "网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		//执行线程
		CustomProgressDialog.showprogress(Lskp_srActivity.this, "", false);    //开启进度条
		new Thread(new AccessNetwork("POST", urlPath, params, handler)).start();

	}
	/**
	 * 回调函数，显示商品单据的内容，【属性头】、【尺码头】、【尺码列表】、【表尾】
	 */
	private void myShowware(String mjson){
		//从数据项中解析并给列表项赋值
		System.out.println(">>>>>>>myShowware 000  jsonstr="+mjson);
		try {
            JSONObject wareItem = new JSONObject(mjson);
			//显示商品主单
			JSONArray lstware = new JSONArray(wareItem.getString("list"));
			// Only the first element of list is used as the ware.
			JSONObject wareitem = lstware.getJSONObject(0);
			price0=Float.parseFloat(wareitem.getString("price0"));
			discount=Float.parseFloat(wareitem.getString("discount"));
			price=Float.parseFloat(wareitem.getString("price"));
			sImagename=wareitem.getString("imagename");   //显示图片
			//大部分数据【不】能被用户修改【只读】
			if(opfs==1) { //修改状态，向屏幕显示商品
				editWareno.setText(wareitem.getString("wareno"));
			}
			textWarename.setText(wareitem.getString("warename"));
			textUnits.setText(wareitem.getString("units"));
			System.out.println(">>>>>>>myShowware 111 ");
			//显示尺码、库存等资料
			JSONArray lstsize=new JSONArray(wareitem.getString("sizelist"));
			// iSizeCount must be set before getHeaderView and the arrays below, which are all
			// sized from it.
			iSizeCount=lstsize.length();   //设置后续列，size数量
			mHeadView=getHeaderView(lstsize);       //生成尺码头部head，根据iSizeCount
			rl_title.addView(mHeadView);
			rl_title.setBackgroundResource(R.drawable.et_underline_selected);
			//根据iSizeCount 设置表尾集合sumAmounts
			sumAmounts=new Float[iSizeCount+1];
			for(int idx=0;idx<=iSizeCount;idx++){sumAmounts[idx]=0f;}
			//根据iSizeCount 设置表尾集合textSizexj
			textSizexj=new TextView[iSizeCount+1];

			//取得颜色数据及数量
			JSONArray lstcolor=new JSONArray(wareitem.getString("colorlist"));
			iColorCount=lstcolor.length();

			//根据 ware.colorlist 定义 iColorCount个颜色editColorxj
			editColorxj= new EditText[iColorCount];

			//为 list 列表加载数据并设置【数量】，默认全0
			//遍历所有颜色项（放入结果集存List<AmountOfColorSize> datasetList 、 ColoridofRow=new ArrayList<String>();）
			for(int idxcolor=0;idxcolor<iColorCount;idxcolor++) {
				JSONObject jsonForLine = lstcolor.getJSONObject(idxcolor);
				AmountOfColorSize item = new AmountOfColorSize();
				item.setColorid(jsonForLine.getLong("colorid"));
				item.setColorname(jsonForLine.getString("colorname"));
				Float[] fs = new Float[iSizeCount+1];    //新建存入数据的数组，当前尺码数量，再加一位放合计
				// kc holds per-cell stock, which getView shows as the hint; it stays 0 here.
				Float[] kc = new Float[iSizeCount+1];    //新建存入数据的数组，当前尺码数量，再加一位放合计
                for(int idxsize=0;idxsize<=iSizeCount;idxsize++){
					fs[idxsize]=0f;
					kc[idxsize]=0f;
				}
				ColoridofRow.add(""+item.getColorid());   //主数据索引
				item.setAmounts(fs);
				item.setAmountkcs(kc);
				datasetList.add(item);                   //************结果集
			}    //结束颜色
			//填充 amountlist值
			JSONArray lstamt = new JSONArray(wareitem.getString("amountlist"));
			int length=lstamt.length();
			for(int idx=0;idx<length;idx++){
                JSONObject jsonForLine = lstamt.getJSONObject(idx);
				Long _colorid=jsonForLine.getLong("colorid");
				Long _sizeid=jsonForLine.getLong("sizeid");
				Float imount=Float.parseFloat(jsonForLine.getString("amount"));
				int idxc=ColoridofRow.indexOf(""+_colorid);   //行
				int idxs=SizeidofCol.indexOf(""+_sizeid);    //列
				Float[] amounts= datasetList.get(idxc).getAmounts();
				amounts[idxs]=imount;        //赋值
				datasetList.get(idxc).setAmounts(amounts);
				//单价、折扣、金额
				price0=Float.parseFloat(wareitem.getString("price0"));
				discount=Float.parseFloat(wareitem.getString("discount"));
				price=Float.parseFloat(wareitem.getString("price"));
			} //结束填入金额
			editPrice0.setText(ToolUtil.formatNumber(price0,2));
			editDiscount.setText(ToolUtil.formatNumber(discount,2));
			editPrice.setText(ToolUtil.formatNumber(price,2));

			//再调整lv的高度***************************************************************************
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = iColorCount * iRowHeight + 10;
			lv.setLayoutParams(params);
			//**********表尾合计行*****追加在listview下面，所以需要在调整lv的高度完成后处理********************
			// 加载表尾foot
			mFooterView = getFooterView();
			rl_footer.addView(mFooterView);

			//刷新明细列表
			myAdapter.notifyDataSetChanged();
			//显示界面滚动控制  ************************************************************
			scrollerCompat = ScrollerCompat.create(this);          //创建滚轮
			gridheader.setScroller(scrollerCompat);
			gridfooter.setScroller(scrollerCompat);
			myAdapter.setScroller(scrollerCompat);
			lv.setOnListener(new HSListView.HScrollListViewListener() {
				@Override
				public void onTouchDown(float x,float y) {
					// If the scroller is idle the header's offset is taken, otherwise the fling's
					// current X; the fling is then stopped at that point.
					scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();        //当前滚轮位置
					scrollerCompat.abortAnimation();               //强制设置滚轮位置为当前位置
					if(scrollXPos<0) {        //正常不可能小于0
						scrollXPos = 0;
					}else if(scrollXPos>=(hScrollMaxWidth-ToolUtil.dp2px(getApplicationContext(),3))) {
						scrollXPos=hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				@Override
				public void onSliding(int dx) {
					// Drag offsets add up and are clamped to the range 0 to hScrollMaxWidth.
					scrollXPos += dx;
					if(scrollXPos<0) {        //正常不可能小于0
						scrollXPos = 0;
					}else if(scrollXPos>hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				@Override
				public void onFling(int x, int y, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
					// At either edge, a fling toward that edge starts with zero horizontal speed,
					// so it cannot run past the edge.
					if(gridheader.getScrollX() <= 0 && velocityX <= 0){
						scrollerCompat.fling(0, y, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY); //松手后缓慢向左移动
					}else if(gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0){
						scrollerCompat.fling(hScrollMaxWidth, y, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY); //松手后缓慢向右移动
					}else{
						scrollerCompat.fling(gridheader.getScrollX(), y, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					}
					gridheader.postInvalidate();				// 必须有,负责将数据回调给horizontalScrollView中的computeScroll()进行绘制
					gridfooter.postInvalidate();
					//表体逐行刷新
					for (int idx=0;idx<lv.getChildCount();idx++) {
						if (lv.getChildAt(idx).findViewById(R.id.hsl) != null) {
							lv.getChildAt(idx).findViewById(R.id.hsl).postInvalidate();
						}
					}
					// The end point is stored in the adapter so rows bound later start where the
					// fling stops.
					scrollXPos=scrollerCompat.getFinalX();
					if(null != myAdapter){
						myAdapter.setScrollXPos(scrollXPos);
					}
				}
				@Override
				public void onTouchUp(float x,float y) {
					scrollXPos =gridheader.getScrollX();
					if(scrollXPos<0) {        //正常不可能小于0
						scrollXPos = 0;
					}else if(scrollXPos>hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}
				//设置表头、表尾及表体各行的显示位置
				private void setViewPosition(int position){
					gridheader.scrollTo(position, 0);
					gridfooter.scrollTo(position, 0);
					for (int idx=0;idx<lv.getChildCount();idx++) {
						if (lv.getChildAt(idx).findViewById(R.id.hsl) != null) {
							lv.getChildAt(idx).findViewById(R.id.hsl).scrollTo(position, 0);
						}
					}
					if(null != myAdapter) {
						myAdapter.setScrollXPos(position);
					}
				}
			});
			//延迟500毫秒再求和======================
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mySumColumn();           //表尾重新求和
				}
			}, 500);
		} catch (Exception e) {
			ToastUtil.makeText(Lskp_srActivity.this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	private void myGetSale(){
	}

	public class MyAdapter extends BaseAdapter {
		private ScrollerCompat mScrollerCompat;
		private int scrollXPos;
		private ViewHolder mHolder;
		private Context mContext;
		public MyAdapter(Context context) {
			mContext = context;
		}
		public void setScroller(ScrollerCompat scroller) {
			this.mScrollerCompat = scroller;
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
			// Every item has id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The row layout is inflated once per recycled view, and its holder is kept in the
			// view's tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
				mHolder = new ViewHolder();
				//颜色 tv_title1
				mHolder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
				mHolder.tv_title1.setHeight(iRowHeight);
				//尺码数量（含合计）hsl
				mHolder.hScrollLayout = (HScrollLayout) view.findViewById(R.id.hsl);

				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			AmountOfColorSize AmountOfColorSize = datasetList.get(position);
			//赋值 "颜色" 例如：红色，固定列
			mHolder.tv_title1.setText(AmountOfColorSize.getColorname());        //颜色名称

			//文本框动态，需要向内部填入size个
			mHolder.hScrollLayout.removeAllViews();
			// The loop makes iSizeCount + 1 cells; the last one is the row total.
			for (int idx = 0; idx <=iSizeCount; idx++) {      //最后一个，是合计或小计
				Gridcell gridcell=new Gridcell();
				gridcell.setCol(idx);     //当前【列】序号，合计列是最后一列
				gridcell.setRow(position);         //当前行
				final EditText exj = new EditText(Lskp_srActivity.this);
				exj.setTag(gridcell);
				// At most 4 characters, so a cell holds up to 9999.
				exj.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				exj.setTextColor(getResources().getColor(R.color.textColor));
				exj.setHintTextColor(getResources().getColor(R.color.textColorHint));
				// The hint shows the stock value, which is visible only while the cell is empty.
				exj.setHint(ToolUtil.formatNumstr(""+AmountOfColorSize.getAmountkcs()[idx]));
				Float itemvalue=AmountOfColorSize.getAmounts()[idx];
				// Zero quantities are left blank so the hint can show.
				if(itemvalue!=0){
					exj.setText(ToolUtil.formatNumstr(""+itemvalue));
				}
				exj.setWidth(iColWidth);    		       //设置宽度
				exj.setHeight(iRowHeight);    	          //设置高度
				exj.setGravity(Gravity.CENTER);  //居中显示
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				exj.setLayoutParams(lp);
				exj.setTextSize(14f);               //小项字体尺寸统一为14号
				exj.setBackgroundDrawable(null);
				exj.setSingleLine(true);
				// Digits only, so the focus listener parses plain whole numbers.
				exj.setInputType(InputType.TYPE_CLASS_NUMBER);    //只能输入数字
				exj.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				// The total column is read-only and gets no focus listener; its cell is kept in
				// editColorxj for this row.
				if(idx==iSizeCount){     //最后一列，合计只读
					exj.setEnabled(false);
					editColorxj[position]=exj;    //放入最后一列数组
				}else if(onlybrowse==1){    //只能浏览不可写入
					//商品，不可再输入
					exj.setEnabled(false);
				}else{             //可进入编辑
					exj.setOnFocusChangeListener(onMyFocusChangeListener);    //设置焦点改变时事件监听器
				}
				mHolder.hScrollLayout.addView(exj);
			}
			LinearLayout.LayoutParams lp =
					(LinearLayout.LayoutParams) gridheader.getLayoutParams();
			// The row takes the header's layout parameters with width iScrollWidth, so its columns
			// line up with the header.
			lp.width = iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(lp);

			//设置滚轮位置
			if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);   //把滚轮信息赋予到其内部head和footerview
			}
			//独立设置该行滚轮位置，优先使用传递的scrollXPos
			if(scrollXPos!=0 || mScrollerCompat == null || mScrollerCompat.isFinished()){
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			}else if (mScrollerCompat != null) {
				mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
			}
			return view;
		}
		public void setScrollXPos(int scroll_x_pos) {
			scrollXPos=scroll_x_pos;
		}

		class ViewHolder {
			TextView tv_title1;  //颜色名称
			HScrollLayout hScrollLayout;  // 尺码明细
		}

	}   //结束adapter
}
