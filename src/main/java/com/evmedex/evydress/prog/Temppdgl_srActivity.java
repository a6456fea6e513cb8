/*
 * Shows and edits the per-color, per-size quantities of one ware on a stock-check note, then sends
 * them back to the server. onCreate reads the note number, ware id and read-only flag, and
 * initView wires the input listeners. A ware number typed in add mode goes to warecode/list.do.
 * One match is loaded through myLoadware (tempcheckm/getware.do) and drawn by myShowware; several
 * matches open WareHelpActivity, and its result comes back through onActivityResult. Saving posts
 * the non-zero cells to tempcheckm/writeware.do, and myRefush then pushes each marked color row
 * and the server totals into Temppdgl_noteActivity.instance. Requests run on a thread through
 * AccessNetwork, and the replies reach Handlers that share the grid state inherited from
 * BaseNoteSrActivity.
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
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.evydress.model.Tempcheckm;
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
 * opfs is 0 (add) when the incoming wareid is 0 and 1 (edit) otherwise. Most fields used here,
 * such as datasetList, iSizeCount and price, are inherited rather than declared in this class.
 */
public class Temppdgl_srActivity extends BaseNoteSrActivity {

	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window to keep the focused cell visible instead of resizing the
		// layout under the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_firsthouse_sr);
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply noteno, wareid (0 to add a new ware) and onlybrowse (1 for
		// read-only) as extras.
		noteno = bundle.getString("noteno");
		wareid = bundle.getLong("wareid");
		onlybrowse = bundle.getInt("onlybrowse");

		String sTitle = "";
		if (wareid == 0) {
			sTitle = "增加商品";
			opfs = 0;
		} else {
			opfs = 1;
			sTitle = "修改商品";
		}

		// Read-only overrides the add/edit title and hides the save button, so myRightButtonClick
		// cannot be reached from it.
		if (onlybrowse == 1) {// 只读
			sTitle = "浏览商品";
			buttonRight.setVisibility(View.INVISIBLE);
		}
		textTitle.setText(sTitle);
		initView();
	}

	/**
	 * 初始化所有组件
	 */
	private void initView() {
		System.out.println(">>>>>  initView ");
		// The adapter is attached before any load, because myLoadware and myShowware call
		// notifyDataSetChanged on it.
		myAdapter = new MyAdapter(this);
		lv.setAdapter(myAdapter);

		if (onlybrowse == 1) {
			findViewById(R.id.item_wareno)
					.findViewById(R.id.iv_righticon)
					.setVisibility(View.INVISIBLE);
			editWareno.setEnabled(false);
			editPrice.setEnabled(false);
		} else {
			// The price field commits its value through the shared focus listener when it loses
			// focus.
			editPrice.setOnFocusChangeListener(onMyFocusChangeListener);
			// Only add mode lets the ware number be typed or searched. In edit mode the ware is
			// fixed and the search icon is hidden.
			if (opfs == 0) {
				TextWatcher textWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						// The watcher detaches before uppercasing, since setText would otherwise
						// call onTextChanged again and recurse. The cursor is then moved to the
						// end of the new text.
						editWareno.removeTextChangedListener(this);
						editWareno.setText(s.toString().toUpperCase());
						editWareno.setSelection(s.toString().length());
						editWareno.addTextChangedListener(this);
						// Any edit to the number after a ware is loaded drops that ware and clears
						// the grid. Saving then stays blocked until a ware is loaded again.
						if (wareid > 0) {
							wareid = (long) 0;
							myClearScr();
							myAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}

				};
				editWareno.addTextChangedListener(textWatcher);
				editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard's search key runs the
						// lookup. Returning false leaves the default action handling in place.
						if (actionId == 3) {
							myGetWareByNo(editWareno.getText().toString().toUpperCase());
							return false;
						}
						return false;
					}
				});
				itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
				itemWareno
						.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

							@Override
							public void click(boolean isChecked) {
								// 点击,触发搜索
								if (!editWareno.isFocused()) {
									editWareno.requestFocus();
								}
								Intent it = new Intent();
								it.setClass(Temppdgl_srActivity.this,
										WareHelpActivity.class);
								// An empty sFindbox makes the picker open without a search filter.
								// Its result comes back with request code 110.
								WareHelpActivity.sFindbox = "";// 传过去的值取消掉
								startActivityForResult(it, 110);
							}
						});

			} else {
				findViewById(R.id.item_wareno)
						.findViewById(R.id.iv_righticon)
						.setVisibility(View.INVISIBLE);
			}
		}

		// In edit mode the ware passed in by the caller is loaded straight away.
		if (wareid > 0) {// 修改
			myLoadware(wareid);
		}

	}

	// 保存商品
	@Override
	protected void myRightButtonClick() {
		// Moving focus to the name view makes any focused quantity or price cell lose focus first.
		// Its listener then writes the pending value into datasetList or price before the request
		// is built.
		textWarename.setFocusable(true);
		textWarename.setFocusableInTouchMode(true);
		textWarename.requestFocus();
		if (wareid <= 0) {
			ToastUtil.makeText(Temppdgl_srActivity.this,
					"请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject jsReqdata = new JSONObject();
		try {
			jsReqdata.put("noteno", noteno);
			jsReqdata.put("wareid", wareid);
			JSONArray jsonArray = new JSONArray();
			// Only columns 0..iSizeCount-1 are sent; index iSizeCount holds the row total. Cells
			// equal to 0 are left out, so an all-zero grid sends an empty amountlist.
			for (int i = 0; i < iColorCount; i++) {// 循环颜色
				Long colorid = datasetList.get(i).getColorid();
				Float[] cols = datasetList.get(i).getAmounts();
				for (int j = 0; j < iSizeCount; j++) {// 循环尺码
					if (cols[j] != 0) {// 不为0才发送
						// SizeidofCol holds size ids as strings in column order, so column j maps
						// back to its size id here.
						Long sizeid = Long.parseLong(SizeidofCol.get(j));
						JSONObject jsonObject = new JSONObject();
						// curr is the amount times the price, rounded to 2 places; for example 3 ×
						// 12.5 gives 37.5.
						Double curr = ToolUtil.formatDouble(
								cols[j] * price, 2);
						jsonObject.put("colorid", colorid);
						jsonObject.put("sizeid", sizeid);
						jsonObject.put("amount", cols[j]);
						jsonObject.put("price", price);
						jsonObject.put("curr", curr);
						jsonObject.put("remark0", "");
						jsonArray.put(jsonObject);
					}
				}
			}
			jsReqdata.put("amountlist", jsonArray);
		} catch (JSONException e) {
			ToastUtil.makeText(Temppdgl_srActivity.this,
					"系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The value from getSign is spliced in without quotes next to the request object, so it
		// must already be valid JSON text.
		String postdata = "{\"sign\":"
				+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(),
				TemppdglActivity.instance.progtitle) + ",\"data\":"
				+ jsReqdata + "}";
		String posturl = userInfo.getApiurl() + "tempcheckm/writeware.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 291 is handled. A code of 0 is a server-reported failure whose msg
				// is shown, a code below 0 triggers a new login, and a code above 0 is success
				// with the result in data.
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject jsResult = new JSONObject(result);
						int status = jsResult.getInt("code");
						if (status == 0) {
							ToastUtil.makeText(Temppdgl_srActivity.this,
									jsResult.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
							return;
						} else if (status < 0) {
							setMsg(jsResult.getString("msg"));
							myRelogin(Temppdgl_srActivity.this);
						} else {
							CustomProgressDialog.dismissprogress();
							String jsStr = jsResult.getString("data");
							myRefush(jsStr);
							// Edit mode closes the screen after saving. Add mode resets the form
							// so the next ware can be entered.
							if (opfs == 1) { //修改时，返回
								myReturn();
							} else {
								// wareid is zeroed before the text is cleared, so the watcher
								// skips its own clearing and myClearScr runs once, explicitly.
								wareid = (long) 0;
								editWareno.setText("");//点保存后清空输入框
								editWareno.requestFocus();
								myClearScr();
								myAdapter.notifyDataSetChanged();
								ToastUtil.makeText(Temppdgl_srActivity.this,
										"增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();

								myGotoTop();
							}
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Temppdgl_srActivity.this,
								"网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}
			}
		};

		// The progress dialog is shown before the thread starts, and the handler branches above
		// dismiss it.
		CustomProgressDialog.showprogress(Temppdgl_srActivity.this, "", false);
		Thread readyThread = new Thread(new AccessNetwork("POST", posturl,
				postdata, handler));
		readyThread.start();
	}

	/**
	 * Rows are matched to note lines by the key "^wareid^colorid^"; for example ware 15, color 7
	 * gives "^15^7^". A matching line has its amount, curr and price updated and is redrawn;
	 * otherwise a new Tempcheckm line is added.
	 */
	private void myRefush(String jsonStr) {//返回数据至明细窗口
		String key = "";
		// 已存在的行修改数量,不存在的直接增加
		for (int i = 0; i < iColorCount; i++) {// 循环颜色
			// Only color rows whose bj flag is 1 are copied. Rows with any other flag leave the
			// note untouched.
			if (datasetList.get(i).getBj() == 1) {// 只处理标记的颜色行
				Long colorid = datasetList.get(i).getColorid();
				key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
				Integer posion = Temppdgl_noteActivity.instance.keys.indexOf(key);
				// The element at index iSizeCount is the row total across all sizes. That total,
				// not the individual sizes, becomes the note line's amount.
				Float cols = datasetList.get(i).getAmounts()[iSizeCount];
				if (posion >= 0) {// 存在，修改数量
					Temppdgl_noteActivity.instance.datasetList.get(posion)
							.setAmount(cols);
					Temppdgl_noteActivity.instance.datasetList.get(posion).setCurr(
							ToolUtil.formatDouble(cols * price, 2));
					Temppdgl_noteActivity.instance.datasetList.get(posion).setPrice(
							price);
					Temppdgl_noteActivity.instance.updateSingleRow(
							Temppdgl_noteActivity.instance.listView, posion);

				} else {// 不存在，直接增加
					Tempcheckm item = new Tempcheckm();
					item.setWareid(wareid);
					item.setColorid(colorid);
					item.setWareno(editWareno.getText().toString());
					item.setWarename(textWarename.getText().toString());
					item.setUnits(textUnits.getText().toString());
					item.setColorname(datasetList.get(i).getColorname());
					item.setAmount(cols);
					item.setImagename(sImagename);
					item.setCurr(ToolUtil.formatDouble(cols
							* price, 2));
					item.setPrice(price);
					Temppdgl_noteActivity.instance.myAdd(item);
				}

			}
		}

		// 刷新明细框里面的总计金额
		try {
			// The note's totals come from the server reply rather than being summed here. If the
			// reply cannot be parsed, the row updates above still stand.
			JSONObject jsonObject = new JSONObject(jsonStr);
			Float totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
			Double totalcurr = Double.parseDouble(jsonObject
					.getString("totalcurr"));
			if (!Temppdgl_noteActivity.instance.haveRefushItem) {
				Temppdgl_noteActivity.instance.haveRefushItem = true;
			}
			Temppdgl_noteActivity.instance.textSumamt.setText(ToolUtil
					.formatNumstr(totalamt.toString()));
			Temppdgl_noteActivity.instance.textSumcurr.setText(ToolUtil
					.formatNumber(totalcurr, 2));
			Temppdgl_noteActivity.instance.totalcurr = totalcurr;
			Temppdgl_noteActivity.instance.totalamt = totalamt;

		} catch (JSONException e) {
			ToastUtil.makeText(Temppdgl_srActivity.this, "数据异常2:"+e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	private void myGetWareByNo(String findbox) {
		// An empty search string sends no request.
		if (findbox.equals("")) {
			return;// 为空时不查询
		}
		sFindbox = findbox;
		JSONObject jsReqdata = new JSONObject();
		try {

			jsReqdata.put("fieldlist", "a.wareid");
			jsReqdata.put("page", 1);
			// Only the first row is read, and only when total is 1. Larger results go to the
			// picker, so a page of 2 rows is enough.
			jsReqdata.put("pagesize", 2);
			jsReqdata.put("wareno", findbox);

		} catch (JSONException e) {
			ToastUtil.makeText(Temppdgl_srActivity.this,
					"系统错误，请重试!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String postdata = "{\"sign\":"
				+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(),
				TemppdglActivity.instance.progtitle) + ",\"data\":"
				+ jsReqdata + "}";
		String posturl = userInfo.getApiurl() + "warecode/list.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject jsResult = new JSONObject(result);
						int status = jsResult.getInt("code");
						if (status == 0) {
							ToastUtil.makeText(Temppdgl_srActivity.this,
									jsResult.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
							return;
						} else if (status < 0) {
							setMsg(jsResult.getString("msg"));
							myRelogin(Temppdgl_srActivity.this);
						} else {
							String jsStr = jsResult.getString("data");
							JSONObject jsData = new JSONObject(jsStr);// {list:[]}
							Integer total = jsData.getInt("total");
							// Nothing matched: the input is cleared and refocused. Because wareid
							// may be positive, clearing it also resets the grid through the
							// watcher.
							if (total == 0) {
								ToastUtil
										.makeText(
												Temppdgl_srActivity.this,
												"未找到商品:" + editWareno.getText().toString(),
												Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
								editWareno.setText("");
								editWareno.requestFocus();
								return;
							} else if (total == 1) {
								JSONArray jsonArray = new JSONArray(
										jsData.getString("list"));
								JSONObject jbl = jsonArray.getJSONObject(0);
								wareid = jbl.getLong("wareid");
								myLoadware(wareid);
							} else {// 跳到商品选择浏览Activity
								Intent it = new Intent();
								it.setClass(Temppdgl_srActivity.this,
										WareHelpActivity.class);
								WareHelpActivity.sFindbox = sFindbox;
								startActivityForResult(it, 110);
							}

							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Temppdgl_srActivity.this,
								"网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}
			}

		};

		CustomProgressDialog
				.showprogress(Temppdgl_srActivity.this, "", false);
		Thread readyThread = new Thread(new AccessNetwork("POST", posturl, postdata, handler));
		readyThread.start();

	}

	/**
	 * The parameter shadows the field of the same name. Every caller assigns the field before
	 * calling, so the two agree.
	 */
	private void myLoadware(Long wareid) {
		// The grid is cleared before the request, so no rows of a previous ware remain while the
		// reply is pending.
		myClearScr();
		myAdapter.notifyDataSetChanged();
		JSONObject jsReqdata = new JSONObject();
		try {
			jsReqdata.put("wareid", wareid);
			// noteno is sent with wareid, and the amountlist in the reply fills the grid for this
			// note.
			jsReqdata.put("noteno", noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(Temppdgl_srActivity.this,
					"系统错误，请重试!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String postdata = "{\"sign\":"
				+ HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
				userInfo.getAccesskey(),
				TemppdglActivity.instance.progtitle) + ",\"data\":"
				+ jsReqdata + "}";
		String posturl = userInfo.getApiurl() + "tempcheckm/getware.do";
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject jsResult = new JSONObject(result);
						int status = jsResult.getInt("code");
						if (status == 0) {
							ToastUtil.makeText(Temppdgl_srActivity.this,
									jsResult.getString("msg"),
									Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
							return;
						} else if (status < 0) {
							setMsg(jsResult.getString("msg"));
							myRelogin(Temppdgl_srActivity.this);
						} else {

							String jsStr = jsResult.getString("data");
							myShowware(jsStr);
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Temppdgl_srActivity.this,
								"网络连接异常，请检查！",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}
			}

		};

		CustomProgressDialog
				.showprogress(Temppdgl_srActivity.this, "", false);
		Thread readyThread = new Thread(new AccessNetwork("POST", posturl,
				postdata, handler));
		readyThread.start();
	}

	private void myShowware(String jsStr) {
		System.out.println(">>>>>>>myShowware 000  jsonstr=" + jsStr);
		try {
			JSONObject jsonData = new JSONObject(jsStr);// {list:[{...,sizelist,colorlist,amountlist}]}
			JSONArray jsonArrayList = new JSONArray(jsonData.getString("list"));// [{}]
			// Only the first element of list is used; an empty list throws and is reported by the
			// catch at the end.
			JSONObject jsonHead0 = jsonArrayList.getJSONObject(0);// 只取一行

			// 初始化头部
			price0 = Float.parseFloat(jsonHead0.getString("retailsale"));
			price = Float.parseFloat(jsonHead0.getString("retailsale"));

			sImagename = jsonHead0.getString("imagename");
			// In add mode, writing the number here would fire the watcher with wareid > 0 and wipe
			// the ware just loaded.
			if (opfs == 1) {// 只有修改时才能修改款号
				editWareno.setText(jsonHead0.getString("wareno"));
			}
			textWarename.setText(jsonHead0.getString("warename"));
			textUnits.setText(jsonHead0.getString("units"));//件
			// 初始化头部

			// 初始化尺码
			JSONArray jsonArraySizelist = new JSONArray(
					jsonHead0.getString("sizelist"));// [{},{}....]
			iSizeCount = jsonArraySizelist.length();
			mHeadView = getHeaderView(jsonArraySizelist);
			rl_title.addView(mHeadView);
			rl_title.setBackgroundResource(R.drawable.et_underline_selected);

			// Both sumAmounts and textSizexj have one slot per size plus a last slot for the grand
			// total; for example 5 sizes give 6 slots, all starting at 0.
			sumAmounts = new Float[iSizeCount + 1];// 数量，最后一个为合计数
			for (int i = 0; i <= iSizeCount; i++) {
				sumAmounts[i] = (float) 0;
			}
			textSizexj = new TextView[iSizeCount + 1];// 尺码合计
			// 初始化尺码

			// 初始化列表
			JSONArray jsonArrayColor = new JSONArray(
					jsonHead0.getString("colorlist"));// [{},{}....]
			// editColorxj gets one slot per color, filled by the adapter with each row's read-only
			// total cell.
			iColorCount = jsonArrayColor.length();
			editColorxj = new EditText[iColorCount];
			for (int i = 0; i < iColorCount; i++) {
				JSONObject jb = jsonArrayColor.getJSONObject(i);
				AmountOfColorSize item = new AmountOfColorSize();
				item.setColorid(jb.getLong("colorid"));
				item.setColorname(jb.getString("colorname"));
				// Each color row gets iSizeCount + 1 zeros; the last one is the row total, as in
				// sumAmounts.
				Float[] cols = new Float[iSizeCount + 1];
				for (int j = 0; j <= iSizeCount; j++) {
					cols[j] = (float) 0;
				}
				// ColoridofRow keeps the color ids as strings in row order, so an amount entry
				// finds its row by indexOf.
				ColoridofRow.add("" + item.getColorid());
				item.setAmounts(cols);
				datasetList.add(item);
			}
			// 初始化列表

			// 初始化数量;
			JSONArray jsonArrayAmountlist = new JSONArray(
					jsonHead0.getString("amountlist"));// [{},{}....]

			Integer iAmountCount = jsonArrayAmountlist.length();
			for (int i = 0; i < iAmountCount; i++) {// 按照amount明细汇总
				JSONObject jb = jsonArrayAmountlist.getJSONObject(i);
				Long colorid = jb.getLong("colorid");
				Long sizeid = jb.getLong("sizeid");
				Float amount = Float.parseFloat(jb.getString("amount"));
				// If a colorid or sizeid is missing from the row or column lists, indexOf returns
				// -1 and the array access throws. The catch below then reports the error.
				Integer currRow = ColoridofRow.indexOf("" + colorid);
				Integer currCol = SizeidofCol.indexOf("" + sizeid);
				Float[] cols = datasetList.get(currRow).getAmounts();
				cols[currCol] = amount;
				datasetList.get(currRow).setAmounts(cols);

				// The same head price is read on every pass, so any non-empty amountlist leaves
				// price equal to the saved price.
				price = Float.parseFloat(jsonHead0.getString("price"));
			}
			// 初始化数量

			editPrice0.setText(ToolUtil.formatNumber(price0, 2));
			editPrice.setText(ToolUtil.formatNumber(price, 2));

			android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
			// The list is sized to hold every color row; for example 4 colors at 40 px per row
			// give 170 px.
			params.height = iColorCount * iRowHeight + 10;
			lv.setLayoutParams(params);

			mFooterView = getFooterView();
			rl_footer.addView(mFooterView);

			myAdapter.notifyDataSetChanged();

			/**
			 * 监听同步滑动start
			 * */
            /* 初始化Scroller */
			scrollerCompat = ScrollerCompat.create(this);
			gridheader.setScroller(scrollerCompat);
			gridfooter.setScroller(scrollerCompat);
			// set Adapter
			myAdapter.setScroller(scrollerCompat);

			lv.setOnListener(new HSListView.HScrollListViewListener() {
				@Override
				public void onTouchDown(float velocityX, float velocityY) {
					// A running fling is stopped where it is, or the header's offset is used if
					// none is running. The position is clamped, and within 3 dp of the right end
					// it snaps to the maximum.
					scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
					scrollerCompat.abortAnimation();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos >= hScrollMaxWidth
							- ToolUtil.dp2px(getApplicationContext(), 3.0F)) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onSliding(int sx) {
					// Drag deltas add up and are clamped to 0..hScrollMaxWidth; for example at 290
					// with max 300, a drag of 20 gives 300.
					scrollXPos += sx;
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onFling(int sx, int sy, int vx, int vy, int isx0,
									int isx1, int isy0, int isy1, int iox0, int iox1) {
					// At the left edge moving left, or the right edge moving right, the fling
					// starts at that edge with zero horizontal speed. Otherwise it starts from the
					// header's current offset.
					if (gridheader.getScrollX() <= 0 && vx <= 0) {
						scrollerCompat.fling(0, sy, 0, vy,
								isx0, hScrollMaxWidth, isy0, isy1, iox0, iox1);
					} else if (gridheader.getScrollX() >= hScrollMaxWidth
							&& vx >= 0) {
						scrollerCompat.fling(hScrollMaxWidth, sy, 0, vy,
								isx0, hScrollMaxWidth, isy0, isy1, iox0, iox1);
					} else {
						scrollerCompat.fling(gridheader.getScrollX(), sy, vx, vy,
								isx0, hScrollMaxWidth, isy0, isy1, iox0, iox1);
					}
					// The header, the footer and each visible row's HScrollLayout are asked to
					// redraw while the scroller runs.
					gridheader.postInvalidate();
					gridfooter.postInvalidate();
					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
						}
					}
                    /*  获取最终值 */
					scrollXPos = scrollerCompat.getFinalX();
					if (myAdapter != null) {
						myAdapter.setScrollXPos(scrollXPos);
					}
				}

				@Override
				public void onTouchUp(float velocityX, float velocityY) {
					// When the finger lifts, the header's offset is used as the shared position,
					// clamped and applied to every part.
					scrollXPos = gridheader.getScrollX();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				// Visible rows are moved directly, and the adapter stores x for rows it creates
				// later while scrolling.
				private void setViewPosition(int x) {
					gridheader.scrollTo(x, 0);
					gridfooter.scrollTo(x, 0);
					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(x, 0);
						}
					}
					if (myAdapter != null) {
						myAdapter.setScrollXPos(x);
					}
				}
			});
			/**
			 * 监听同步滑动end
			 * */

			( new Handler() ).postDelayed(new Runnable() {
				public void run() {
					mySumColumn();//同步滚动以后再计算合计行数据
				}
			}, 500);
		} catch (Exception e) {
			ToastUtil.makeText(Temppdgl_srActivity.this, "数据异常:"+e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One listener serves both the price field and every editable quantity cell. It acts only when
	 * a field loses focus and a ware is loaded.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (wareid <= 0) {
				return;
			}
			if (!hasFocus) {
				// Quantity cells carry a Gridcell tag with their row and column. An empty cell
				// counts as 0, and the column totals are recomputed after each change.
				if (v.getId() != R.id.edit_price) {// 数量输入框
					EditText editText = (EditText) v;
					Gridcell gridcell = (Gridcell) editText.getTag();
					Integer c = gridcell.getCol();
					Integer r = gridcell.getRow();
					Float xCurr = Float
							.parseFloat("0");
					if (!editText.getText().toString().equals("")) {
						xCurr = Float.parseFloat(editText
								.getText().toString());
					}
					Float[] cols;
					cols = datasetList.get(r).getAmounts();
					cols[c] = xCurr;
					datasetList.get(r).setAmounts(cols);
					mySumColumn();

				} else {// 价格输入框
					// Empty or unparsable price text becomes 0. The price is rounded to 2 places
					// and written back in normalized form.
					if (editPrice.getText().toString().equals("")) {
						price = (float) 0;
					} else {
						try {
							price = ToolUtil.formatFloat(
									Float.parseFloat(editPrice
											.getText().toString()), 2);
						} catch (NumberFormatException e) {
							price = (float) 0;
						}
					}
					// The amount total is re-priced at the new price; for example a price of 12.5
					// with a total of 4 gives 50.00.
					totalcurr = ToolUtil.formatDouble(price
							* totalamt, 2);

					editPrice.setText(ToolUtil.formatNumber(price, 2));
					editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
				}
			}

		}
	};

	@Override
	protected void myReturn() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		// Only positive result codes are accepted. Activity.RESULT_OK is -1, so a picker result
		// must use a positive code to be used here.
		if (resultCode <= 0) {// 放弃选择
			return;
		}
		if (requestCode == 110) {// 返回选中的值
			// The text is set before wareid is assigned, so the watcher clears any previous ware
			// before the new one loads.
			editWareno.setText(it.getStringExtra("wareno"));
			textWarename.setText(it.getStringExtra("warename"));
			wareid = it.getLongExtra("wareid", 0);
			myLoadware(wareid);
		}
	}

	/**
	 * Each list row is one color. It has a name cell plus a horizontally scrolling row of
	 * iSizeCount + 1 EditTexts, the last of which shows the row total.
	 */
	public class MyAdapter extends BaseAdapter {

		private ScrollerCompat mScrollerCompat;
		private int scrollXPos;
		private Context mContext;

		public void setScroller(ScrollerCompat scroller) {
			mScrollerCompat = scroller;
		}

		public MyAdapter(Context context) {
			mContext = context;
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

		private ViewHolder mHolder;

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// A recycled view reuses its ViewHolder, but the cells inside are still rebuilt below
			// on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_colorandsize, null);
				mHolder = new ViewHolder();
				mHolder.tv_title1 = (TextView) convertView
						.findViewById(R.id.tv_title1);
				mHolder.tv_title1.setHeight(iRowHeight);
				mHolder.hScrollLayout = (HScrollLayout) convertView
						.findViewById(R.id.hsl);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			AmountOfColorSize row = datasetList.get(position);
			mHolder.tv_title1.setText(row.getColorname());
			// All cells are rebuilt from datasetList on each call, so the screen always reflects
			// the current amounts.
			mHolder.hScrollLayout.removeAllViews();

			for (int i = 0; i <= iSizeCount; i++) {
				Gridcell gridcell = new Gridcell();
				gridcell.setCol(i);
				gridcell.setRow(position);

				EditText et = new EditText(Temppdgl_srActivity.this);
				et.setTag(gridcell);// 在EditText中打标记
				Float xCurr = row.getAmounts()[i];
				// At most 4 characters fit in a cell, and the number input type allows digits
				// only, so 9999 is the largest value.
				et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				et.setTextColor(getResources().getColor(R.color.textColor));
				et.setHintTextColor(getResources().getColor(R.color.textColorHint));
				et.setHint("0");
				// A zero amount leaves the text empty and shows the hint "0" instead.
				if (xCurr != (float) 0) {
					et.setText(ToolUtil.formatNumstr("" + xCurr));
				}
				et.setWidth(iColWidth);
				et.setHeight(iRowHeight);
				et.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				et.setLayoutParams(params);
				et.setTextSize(14);// 字体大小
				et.setBackgroundDrawable(null);
				et.setSingleLine(true);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				// The total cell is disabled and stored in editColorxj under this row's position.
				// Editable cells in read-only mode are also disabled.
				if (i == iSizeCount) {
					et.setEnabled(false);
					editColorxj[position] = et;
				} else {
					if (onlybrowse == 1) {// 单据只读
						et.setEnabled(false);
					} else {
						et.setOnFocusChangeListener(onMyFocusChangeListener);
					}
				}
				mHolder.hScrollLayout.addView(et);

			}
			// 设置滚动的最大尺寸
			LinearLayout.LayoutParams layoutParams_header = (LinearLayout.LayoutParams) gridheader
					.getLayoutParams();
			// The header's LayoutParams object itself is reused with width iScrollWidth, so each
			// row is exactly as wide as the header.
			layoutParams_header.width = iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(layoutParams_header);
			// 设置Scroller
			if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}
			// Mid-fling with no stored position, a new row takes the scroller's current X.
			// Otherwise it takes the stored scrollXPos.
			if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			} else {
				if (mScrollerCompat != null) {
					mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
				}
			}
			return convertView;
		}

		public void setScrollXPos(int x) {
			scrollXPos = x;
		}

		/**
		 * The holder caches the color-name view and the scrolling cell container of one row.
		 */
		class ViewHolder {
			HScrollLayout hScrollLayout;
			TextView tv_title1;// col:0
		}

	}
}
