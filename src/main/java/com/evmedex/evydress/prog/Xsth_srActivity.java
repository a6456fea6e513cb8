/*
 * Shows and edits one ware's quantities as a color-by-size grid for the note `noteno`, with `opfs`
 * 0 for adding, 1 for changing an existing line, and `onlybrowse` 1 for read-only. A ware is found
 * either by typing its number (`myGetWareByNo`) or by picking it from `WareHelpActivity`. After
 * that, `myGetSale` fetches the sale type and `myLoadware`/`myShowware` fetch prices and the grid.
 * Cell, discount and price edits are committed when a field loses focus, through
 * `onMyFocusChangeListener`, into the shared base-class fields (`datasetList`, `price`,
 * `discount`). Saving posts every nonzero cell, then `myRefush` pushes the row totals and the
 * server's note totals into `Xsth_noteActivity.instance`.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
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
import com.evmedex.evydress.help.SaleHelpActivity;
import com.evmedex.evydress.help.WareHelpActivity;
import com.evmedex.evydress.model.AmountOfColorSize;
import com.evmedex.evydress.model.Gridcell;
import com.evmedex.evydress.model.Wareoutm;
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

public class Xsth_srActivity extends BaseNoteSrActivity {
	/**
	 * Sale type name received through the intent extras; it is shown only when an existing ware is
	 * opened.
	 */
	private String salename = "";
	private TextView textSalename;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pan mode shifts the window so a focused grid cell stays visible above the keyboard
		// instead of the layout being resized.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.activity_cgrk_sr);

		myInit(true);

		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);

		// The extras must be present; a null bundle throws here. A `wareid` of 0 means a new line
		// is being added.
		Bundle bd = getIntent().getExtras();
		noteno = bd.getString("noteno");
		wareid = bd.getLong("wareid");
		saleid = bd.getLong("saleid");
		salename = bd.getString("salename");
		onlybrowse = bd.getInt("onlybrowse");

		String progtitle = "";
		// A `wareid` of 0 selects add mode (`opfs` 0); any other value edits the existing line
		// (`opfs` 1).
		if (wareid == 0) {
			progtitle = "增加商品";
			opfs = 0;
		} else {
			opfs = 1;
			progtitle = "修改商品";
		}
		// Browse mode overrides the title set above and hides the save button.
		if (onlybrowse == 1) {
			progtitle = "浏览商品";
			buttonRight.setVisibility(View.INVISIBLE);
		}
		textTitle.setText(progtitle);

		initView();
	}

	/**
	 * Wires the inputs for the current mode and, when an existing ware was passed in, starts
	 * loading its grid.
	 */
	private void initView() {
		itemSalename = (LSettingItem) findViewById(R.id.item_salename);
		textSalename = (TextView) findViewById(R.id.text_salename);
		itemSalename.setVisibility(View.VISIBLE);

		myAdapter = new MyAdapter(Xsth_srActivity.this);
		lv.setAdapter(myAdapter);

		// Read-only mode hides the picker arrows and disables the ware number, discount and price
		// inputs.
		if (onlybrowse == 1) {
			findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemSalename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editWareno.setEnabled(false);

			editDiscount.setEnabled(false);
			editPrice.setEnabled(false);

		} else {
			editDiscount.setOnFocusChangeListener(onMyFocusChangeListener);
			editPrice.setOnFocusChangeListener(onMyFocusChangeListener);

			// Only add mode lets the user choose a ware and a sale type; modify mode locks both.
			if (opfs == 0) {
				TextWatcher textWatcher = new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The watcher is detached around `setText` so that upper-casing the text
						// does not re-enter `onTextChanged` endlessly.
						editWareno.removeTextChangedListener(this);
						editWareno.setText(s.toString().toUpperCase());
						// Puts the caret back at the end, because `setText` resets it.
						editWareno.setSelection(s.toString().length());
						editWareno.addTextChangedListener(this);
						// Changing the number after a ware has loaded discards that ware, its sale
						// type and its grid, so saving is refused until a new ware is loaded.
						if (wareid > 0) {
							wareid = 0L;
							saleid = 0L;
							textSalename.setText("");
							myClearScr();
							myAdapter.notifyDataSetChanged();
						}
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				};
				editWareno.addTextChangedListener(textWatcher);

				editWareno.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// The keyboard's search action looks the typed number up, upper-cased to
						// match the displayed text; returning false leaves the keyboard's default
						// handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							myGetWareByNo(editWareno.getText().toString().toUpperCase());
							return false;
						}
						return false;
					}
				});

				itemWareno = (LSettingItem) findViewById(R.id.item_wareno);
				itemWareno.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
					@Override
					public void click(boolean ischeck) {
						if (!editWareno.isFocused()) {
							editWareno.requestFocus();
						}
						Intent intent = new Intent();
						intent.setClass(Xsth_srActivity.this, WareHelpActivity.class);
						// Clears the shared static search text so the picker opens without a
						// filter; request code 110 is handled in `onActivityResult`.
						WareHelpActivity.sFindbox ="";
						startActivityForResult(intent, 110);
					}
				});

				itemSalename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
					@Override
					public void click(boolean ischeck) {
						Intent intent = new Intent();
						intent.setClass(Xsth_srActivity.this, SaleHelpActivity.class);
						WareHelpActivity.sFindbox ="";
						// Request code 119 returns the chosen sale type to `onActivityResult`.
						startActivityForResult(intent, 119);
					}
				});
			} else {
				// In modify mode the ware and sale type come from the intent and cannot be changed
				// here.
				editWareno.setEnabled(false);
				findViewById(R.id.item_wareno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
				findViewById(R.id.item_salename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			}
		}

		// For an existing ware, shows the passed sale name and fetches the grid right away.
		if (wareid > 0L) {
			textSalename.setText(salename);
			myLoadware(wareid);
		}

	}

	@Override
	protected void myRightButtonClick() {
		// Moving focus to the name field makes any focused cell, discount or price field lose
		// focus, so `onMyFocusChangeListener` commits its value before the payload is built.
		textWarename.setFocusable(true);
		textWarename.setFocusableInTouchMode(true);
		textWarename.requestFocus();

		// A ware and a sale type are both required; a positive id means each was loaded or picked.
		if (wareid <= 0L) {
			ToastUtil.makeText(Xsth_srActivity.this, "请先选择商品，输入数据后才能保存!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (saleid<=0L) {
			ToastUtil.makeText(Xsth_srActivity.this, "请选择销售类型!", Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject jo = new JSONObject();
		try {
			jo.put("noteno", noteno);
			jo.put("wareid", wareid);
			jo.put("saleid", saleid);

			JSONArray jsonArray = new JSONArray();

			// Sends one entry per nonzero size cell; `j` stops before `iSizeCount`, so the row
			// subtotal column is never sent. Example: amount 3 at price 12.5 gives curr 37.50.
			for (int i = 0; i < iColorCount; i++) {
				Long colorid = datasetList.get(i).getColorid();
				Float[] amounts = datasetList.get(i).getAmounts();
				for (int j = 0; j < iSizeCount; j++) {
					if (amounts[j] != 0) {
						// `SizeidofCol` holds the size ids as strings in grid column order.
						Long sizeid = Long.parseLong(SizeidofCol.get(j));
						JSONObject jo_amount = new JSONObject();
						Double curr = ToolUtil.formatDouble(amounts[j] * price, 2);
						jo_amount.put("colorid", colorid);
						jo_amount.put("sizeid", sizeid);
						jo_amount.put("amount", amounts[j]);
						jo_amount.put("price0", price0);
						jo_amount.put("price", price);
						jo_amount.put("discount", discount);
						jo_amount.put("curr", curr);
						jo_amount.put("remark0", "");
						jsonArray.put(jo_amount);
					}
				}
			}
			jo.put("amountlist", jsonArray);

		} catch (JSONException e) {
			ToastUtil.makeText(Xsth_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Every request is signed with the user's credentials and the title of
		// `XsthActivity.instance`, which must therefore still exist.
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
		// The sign is spliced in unquoted, so `getSign` must return text that is already a JSON
		// value.
		String sTemp = "{\"sign\":" + sign + ",\"data\":" + jo + "}";
		String url = userInfo.getApiurl() + "wareoutm/writeware.do";

		// The no-argument `Handler` binds to the calling main thread, so the response is handled
		// on the UI thread where views may be touched.
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A code of 0 shows the server message, a negative code forces a re-login, and a
				// positive code means the save succeeded.
				if (msg.what == 291) {
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(Xsth_srActivity.this);
						} else {
							CustomProgressDialog.dismissprogress();
							// Mirrors the saved quantities into the note list, using the totals in
							// the response `data`.
							myRefush(jsonObject.getString("data"));
							if (opfs == 1) {   //opfs==0时，不退出，为了连续录入
								myReturn();
							} else {
								// Resets for the next ware in add mode; `saleid` is kept, so the
								// chosen sale type carries over.
								wareid = 0L;
								editWareno.setText("");
								editWareno.requestFocus();
								myClearScr();
								myAdapter.notifyDataSetChanged();
								ToastUtil.makeText(Xsth_srActivity.this, "增加成功，请继续增加下一个...", Toast.LENGTH_SHORT).show();
								myGotoTop();
							}
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};

		// The dialog opened here is dismissed by the response handler on its success, message and
		// parse-error paths.
		CustomProgressDialog.showprogress(this, "", false);
		// The POST runs on a new thread, and its result is handled by `handler` above.
		new Thread(new AccessNetwork("POST", url, sTemp, handler)).start();
	}

	/**
	 * Updates the note screen after a save. Each color row whose `bj` is 1 either updates the
	 * existing note line, found by key `^wareid^colorid^` (for example `^15^3^`), or is appended
	 * as a new `Wareoutm`. The note totals are then taken from the server response.
	 */
	private void myRefush(String msg) {
		String key;
		Long colorid;
		for (int i = 0; i < iColorCount; i++) {
			if (datasetList.get(i).getBj() == 1) {
				colorid = datasetList.get(i).getColorid();
				key = "^" + wareid.toString() + "^" + colorid.toString() + "^";
				Integer iIndex = Xsth_noteActivity.instance.keys.indexOf(key);
				// Index `iSizeCount` is the row subtotal slot in the amounts array.
				Float amount = datasetList.get(i).getAmounts()[iSizeCount];
				if (iIndex >= 0) {
					Xsth_noteActivity.instance.datasetList.get(iIndex).setAmount(amount);
					// Line value equals quantity times price, rounded to 2 places; for example 4 ×
					// 12.5 gives 50.00.
					Xsth_noteActivity.instance.datasetList.get(iIndex).setCurr(ToolUtil.formatDouble(amount * price, 2));
					Xsth_noteActivity.instance.datasetList.get(iIndex).setPrice(price);
					Xsth_noteActivity.instance.datasetList.get(iIndex).setPrice0(price0);
					Xsth_noteActivity.instance.datasetList.get(iIndex).setDiscount(discount);
					// Redraws only the changed row instead of the whole note list.
					Xsth_noteActivity.instance.updateSingleRow(Xsth_noteActivity.instance.listView, iIndex);
				} else {
					Wareoutm wareoutm = new Wareoutm();
					wareoutm.setWareid(wareid);
					wareoutm.setColorid(colorid);
					wareoutm.setWareno(editWareno.getText().toString());
					wareoutm.setWarename(textWarename.getText().toString());
					wareoutm.setUnits(textUnits.getText().toString());
					wareoutm.setColorname(datasetList.get(i).getColorname());
					wareoutm.setSalename(textSalename.getText().toString());
					wareoutm.setAmount(amount);
					wareoutm.setImagename(sImagename);
					wareoutm.setCurr(ToolUtil.formatDouble(amount * price, 2));
					wareoutm.setPrice(price);
					wareoutm.setPrice0(price0);
					wareoutm.setDiscount(discount);
					Xsth_noteActivity.instance.myAdd(wareoutm);
				}
			}
		}

		try {
			JSONObject jsonObject = new JSONObject(msg);
			// The note totals are taken from the server rather than summed locally, so they
			// include lines not shown here.
			Float sumamt = Float.parseFloat(jsonObject.getString("totalamt"));
			Double sumcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
			if (!Xsth_noteActivity.instance.haveRefushItem){
				Xsth_noteActivity.instance.haveRefushItem=true;
			}
			Xsth_noteActivity.instance.textSumamt.setText(ToolUtil.formatNumstr(sumamt.toString()));
			Xsth_noteActivity.instance.textSumcurr.setText(ToolUtil.formatNumber(sumcurr, 2));
			Xsth_noteActivity.instance.totalcurr = sumcurr;
			Xsth_noteActivity.instance.totalamt = sumamt;
		} catch (JSONException e) {
			ToastUtil.makeText(Xsth_srActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes from the pickers are handled; a cancelled picker changes
		// nothing.
		if (resultCode > 0) {
			switch (requestCode) {
				case 110:
					// The ware picker returns number, name and id; `myGetSale` then fetches the
					// sale type and, through it, the grid.
					editWareno.setText(data.getStringExtra("wareno"));
					textWarename.setText(data.getStringExtra("warename"));
					wareid = data.getLongExtra("wareid", 0L);
					myGetSale();
				case 119:
					textSalename.setText(data.getStringExtra("salename"));
					saleid = data.getLongExtra("saleid", 0L);
				default:
			}

		}
	}

	@Override
	protected void myReturn() {
		this.finish();
	}

	/**
	 * Looks a ware up by its number. `pagesize` 2 is enough to tell whether there are none, one or
	 * many matches: none clears the input, exactly one loads that ware, and more than one opens
	 * the picker pre-filtered with the typed text.
	 */
	private void myGetWareByNo(String findbox) {
		// An empty number sends no request.
		if (findbox.equals("")) return;
		sFindbox = findbox;
		JSONObject jo = new JSONObject();
		try {
			jo.put("fieldlist", "a.wareid");
			jo.put("page", 1);
			jo.put("pagesize", 2);
			jo.put("wareno", findbox);
		} catch (JSONException e) {
			ToastUtil.makeText(Xsth_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
		String sTemp = "{\"sign\":" + sign + ",\"data\":" + jo + "}";
		String url = userInfo.getApiurl() + "warecode/list.do";
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(Xsth_srActivity.this);
						} else {
							JSONObject jo = new JSONObject(jsonObject.getString("data"));
							Integer total = jo.getInt("total");
							// Uses the server's `total` count, not the list length, to choose the
							// case.
							if (total == 0) {
								ToastUtil.makeText(Xsth_srActivity.this, "未找到商品:" + editWareno.getText().toString(), Toast.LENGTH_SHORT).show();
								CustomProgressDialog.dismissprogress();
								editWareno.setText("");
								editWareno.requestFocus();
								return;
							} else if (total == 1) {
								JSONArray jsonArray = new JSONArray(jo.getString("list"));
								JSONObject jo_line = jsonArray.getJSONObject(0);
								wareid = jo_line.getLong("wareid");
								myGetSale();
							} else {
								Intent intent = new Intent();
								intent.setClass(Xsth_srActivity.this, WareHelpActivity.class);
								// Passes the typed number to the picker through its static field
								// so the list starts filtered.
								WareHelpActivity.sFindbox = sFindbox;
								startActivityForResult(intent, 110);
							}
							// The dialog is closed here for the one-match and many-match cases;
							// the none case already closed it before returning.
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};

		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, sTemp, handler)).start();
	}

	/**
	 * Fetches the sale type of `wareid` within this note and then loads the grid. An empty list
	 * makes `getJSONObject(0)` throw, which ends in the network error toast.
	 */
	private void myGetSale() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("wareid", wareid);
			jo.put("noteno",noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(Xsth_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
		String sTemp = "{\"sign\":" + sign + ",\"data\":" + jo + "}";
		String url = userInfo.getApiurl() + "wareoutm/getsale.do";
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(Xsth_srActivity.this);
						} else {
							JSONObject jo = new JSONObject(jsonObject.getString("data"));
							JSONArray jsonArray = new JSONArray(jo.getString("list"));
							JSONObject jo_line = jsonArray.getJSONObject(0);
							saleid = jo_line.getLong("saleid");
							textSalename.setText(jo_line.getString("salename"));
							// The grid request needs `saleid`, so it is sent only after the sale
							// type is known.
							myLoadware(wareid);
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};

		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, sTemp, handler)).start();
	}

	/**
	 * Clears the current grid before asking for the new one, so stale rows never show next to the
	 * new ware's header.
	 */
	private void myLoadware(Long iwareid) {
		myClearScr();
		myAdapter.notifyDataSetChanged();

		JSONObject jo = new JSONObject();
		try {
			jo.put("wareid", iwareid);
			jo.put("noteno", noteno);
			jo.put("saleid", saleid);
		} catch (JSONException e) {
			ToastUtil.makeText(Xsth_srActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle);
		String sTemp = "{\"sign\":" + sign + ",\"data\":" + jo + "}";
		String url = userInfo.getApiurl() + "wareoutm/getware.do";
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String sResult = msg.obj.toString();
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(sResult);
						int code = jsonObject.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsth_srActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(Xsth_srActivity.this);
						} else {
							myShowware(jsonObject.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsth_srActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", url, sTemp, handler)).start();
	}

	/**
	 * Builds the grid from the first list entry. It reads prices and names, creates the header
	 * from `sizelist`, makes one zeroed row per color, and drops each stored amount into its color
	 * row and size column. It then sets up shared horizontal scrolling. Any failure, including an
	 * unknown color or size id, ends in the catch block toast.
	 */
	private void myShowware(String msg) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msg);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			JSONObject jo_line = jsonArray.getJSONObject(0);

			price0 = Float.parseFloat(jo_line.getString("price0"));
			discount = Float.parseFloat(jo_line.getString("discount"));
			price = Float.parseFloat(jo_line.getString("price"));

			sImagename = jo_line.getString("imagename");

			// In add mode the number the user typed is kept; only modify mode fills it from the
			// server.
			if (opfs == 1) {
				editWareno.setText(jo_line.getString("wareno"));
			}
			textWarename.setText(jo_line.getString("warename"));
			textUnits.setText(jo_line.getString("units"));

			JSONArray sizelist = new JSONArray(jo_line.getString("sizelist"));
			iSizeCount = sizelist.length();

			// 创建表头
			mHeadView = getHeaderView(sizelist);

			rl_title.addView(mHeadView);

			rl_title.setBackgroundResource(R.drawable.et_underline_selected);

			// 小计
			sumAmounts = new Float[iSizeCount + 1];
			for (int i = 0; i <= iSizeCount; i++) {
				sumAmounts[i] = 0F;
			}
			textSizexj = new TextView[iSizeCount + 1];

			JSONArray colorlist = new JSONArray(jo_line.getString("colorlist"));
			iColorCount = colorlist.length();

			editColorxj = new EditText[iColorCount];

			for (int i = 0; i < iColorCount; i++) {
				JSONObject colorlist_jo_line = colorlist.getJSONObject(i);

				AmountOfColorSize amountOfColorSize = new AmountOfColorSize();
				amountOfColorSize.setColorid(colorlist_jo_line.getLong("colorid"));
				amountOfColorSize.setColorname(colorlist_jo_line.getString("colorname"));
				Float[] amounts = new Float[iSizeCount + 1];
				Float[] amountkcs = new Float[iSizeCount + 1];
				for (int j = 0; j <= iSizeCount; j++) {
					amounts[j] = 0F;
					amountkcs[j] = 0F;
				}
				// `ColoridofRow` stores color ids as strings in row order, matching `datasetList`,
				// and is used below to map ids back to rows.
				ColoridofRow.add("" + amountOfColorSize.getColorid());
				amountOfColorSize.setAmounts(amounts);
				amountOfColorSize.setAmountkcs(amountkcs);
				datasetList.add(amountOfColorSize);
			}

			JSONArray amountlist = new JSONArray(jo_line.getString("amountlist"));
			int count = amountlist.length();
			for (int i = 0; i < count; i++) {
				JSONObject amountlist_jo_line = amountlist.getJSONObject(i);

				Long colorid = amountlist_jo_line.getLong("colorid");
				Long sizeid = amountlist_jo_line.getLong("sizeid");
				Float amount = Float.parseFloat(amountlist_jo_line.getString("amount"));

				// An id missing from these lists gives -1, and the array access throws; that is
				// reported by the outer catch.
				int iRow = ColoridofRow.indexOf("" + colorid);
				int iCol = SizeidofCol.indexOf("" + sizeid);
				Float[] amounts = datasetList.get(iRow).getAmounts();
				amounts[iCol] = amount;
				datasetList.get(iRow).setAmounts(amounts);

				price0 = Float.parseFloat(jo_line.getString("price0"));
				discount = Float.parseFloat(jo_line.getString("discount"));
				price = Float.parseFloat(jo_line.getString("price"));
			}

			editPrice0.setText(ToolUtil.formatNumber(price0, 2));
			editDiscount.setText(ToolUtil.formatNumber(discount, 2));
			editPrice.setText(ToolUtil.formatNumber(price, 2));

			ViewGroup.LayoutParams params = lv.getLayoutParams();
			// Sizes the list to fit every color row plus 10 px; for example 3 colors at 40 px each
			// gives 130.
			params.height = iColorCount * (iRowHeight) + 10;
			lv.setLayoutParams(params);

			// 底部
			mFooterView = getFooterView();
			rl_footer.addView(mFooterView);
			myAdapter.notifyDataSetChanged();
			// A single scroller is shared by the header, the footer and each row so that they all
			// scroll sideways together.
			scrollerCompat = ScrollerCompat.create(this);
			gridheader.setScroller(scrollerCompat);
			gridfooter.setScroller(scrollerCompat);
			myAdapter.setScroller(scrollerCompat);
			lv.setOnListener(new HSListView.HScrollListViewListener() {

				@Override
				public void onTouchDown(float xMove, float yMove) {
					// Starts from the header's offset when no fling is running, otherwise from the
					// fling's current X. The position snaps to the end when within 3 dp of it.
					scrollXPos = scrollerCompat.isFinished() ? gridheader.getScrollX() : scrollerCompat.getCurrX();
					scrollerCompat.abortAnimation();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos >= hScrollMaxWidth - ToolUtil.dp2px(getApplicationContext(), 3.0F)) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onSliding(int scrollDelta) {
					scrollXPos = scrollXPos + scrollDelta;
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				@Override
				public void onFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
					// At either edge, a fling pushing further outward gets zero horizontal speed,
					// so only its vertical part moves.
					if (gridheader.getScrollX() <= 0 && velocityX <= 0) {
						scrollerCompat.fling(0, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					} else if (gridheader.getScrollX() >= hScrollMaxWidth && velocityX >= 0) {
						scrollerCompat.fling(hScrollMaxWidth, startY, 0, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					} else {
						scrollerCompat.fling(gridheader.getScrollX(), startY, velocityX, velocityY, minX, hScrollMaxWidth, minY, maxY, overX, overY);
					}
					gridheader.postInvalidate();
					gridfooter.postInvalidate();

					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).postInvalidate();
						}
					}

					// Records where the fling will stop so that rows bound later start at that
					// offset.
					scrollXPos = scrollerCompat.getFinalX();
					if (myAdapter != null) {
						myAdapter.setScrollXPos(scrollXPos);
					}

				}

				@Override
				public void onTouchUp(float xMove, float yMove) {
					scrollXPos = gridheader.getScrollX();
					if (scrollXPos < 0) {
						scrollXPos = 0;
					} else if (scrollXPos > hScrollMaxWidth) {
						scrollXPos = hScrollMaxWidth;
					}
					setViewPosition(scrollXPos);
				}

				// Moves the header, the footer and every visible row to the same offset and tells
				// the adapter for future rows.
				private void setViewPosition(int pos) {
					gridheader.scrollTo(pos, 0);
					gridfooter.scrollTo(pos, 0);
					for (int i = 0; i < lv.getChildCount(); i++) {
						if (lv.getChildAt(i).findViewById(R.id.hsl) != null) {
							lv.getChildAt(i).findViewById(R.id.hsl).scrollTo(pos, 0);
						}
					}
					if (myAdapter != null) {
						myAdapter.setScrollXPos(pos);
					}
				}
			});

			// Runs the column sums 500 ms later, after the list has had time to bind rows;
			// `getView` is what fills `editColorxj`.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mySumColumn();
				}
			}, 500);

		} catch (Exception e) {
			ToastUtil.makeText(Xsth_srActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Commits an edit when its field loses focus, and only once a ware is loaded. Discount and
	 * price derive each other from `price0`, and the line total is `price` × `totalamt`. Any other
	 * field is a grid cell whose value goes into `datasetList` before the sums are refreshed.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			System.out.println(">>>>>>> onMyFocusChangeListener wareid=" + wareid);
			if (wareid <= 0L) return;
			if (!hasFocus) {
				switch (v.getId()) {
					case R.id.edit_discount: {
						if (editDiscount.getText().toString().equals("")) {
							discount = 0F;
						} else {
							try {
								discount = ToolUtil.formatFloat(Float.parseFloat(editDiscount.getText().toString()), 2);
							} catch (NumberFormatException e) {
								discount = 0F;
							}
						}
						// Price follows from discount; for example `price0` 100 and discount 0.85
						// give price 85.00.
						price = ToolUtil.formatFloat(price0 * discount, 2);
						totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
						editDiscount.setText(ToolUtil.formatNumber(discount, 2));
						editPrice.setText(ToolUtil.formatNumber(price, 2));
						editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
					}
					break;
					case R.id.edit_price: {
						if (editPrice.getText().toString().equals("")) {
							price = 0F;
						} else {
							try {
								price = ToolUtil.formatFloat(Float.parseFloat(editPrice.getText().toString()), 2);
							} catch (NumberFormatException e) {
								price = 0F;
							}
						}
						// With no list price, discount is set to 1 instead of dividing by zero;
						// otherwise, for example, 85 / 100 gives 0.85.
						if (price0 == 0) {
							discount = 1F;
						} else {
							discount = ToolUtil.formatFloat(price / price0, 2);
						}
						totalcurr = ToolUtil.formatDouble(price * totalamt, 2);
						editDiscount.setText(ToolUtil.formatNumber(discount, 2));
						editPrice.setText(ToolUtil.formatNumber(price, 2));
						editCurr.setText(ToolUtil.formatNumber(totalcurr, 2));
					}
					break;
					default: {
						EditText txt = (EditText) v;
						// Each cell carries its row and column in a `Gridcell` tag set by the
						// adapter.
						Gridcell gw_cur = (Gridcell) txt.getTag();
						Integer iCol = gw_cur.getCol(); // 以编辑的格子的列
						Integer iRow = gw_cur.getRow(); // 以编辑的格子的行

						Float f_value = 0F;
						// A blank cell counts as 0.
						if (!txt.getText().toString().equals("")) {
							f_value = Float.parseFloat(txt.getText().toString());
						}

						Float[] b = datasetList.get(iRow).getAmounts(); // 每种颜色的数量（每个尺码）
						b[iCol] = f_value;
						datasetList.get(iRow).setAmounts(b);

						mySumColumn();
					}
				}
			}
		}
	};

	/**
	 * Binds one row per color. Each bind rebuilds the row's cells: one editable cell per size plus
	 * a disabled subtotal cell, placed at the shared horizontal scroll offset.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private ScrollerCompat mScrollerCompat;
		/**
		 * Horizontal offset applied to rows as they are bound, kept in step by the activity's
		 * scroll listener.
		 */
		private int scrollXPos;
		private ViewHolder mHolder;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public void setScroller(ScrollerCompat scrollerCompat) {
			mScrollerCompat = scrollerCompat;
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

		@Override
		public View getView(int rowid, View convertView, ViewGroup parent) {
			// Inflates the row layout only once per recycled view and caches its parts in the
			// holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_colorandsize, null);
				mHolder = new ViewHolder();
				mHolder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
				mHolder.tv_title1.setHeight(iRowHeight);
				mHolder.hScrollLayout = (HScrollLayout) convertView.findViewById(R.id.hsl);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}


			AmountOfColorSize amountOfColorSize = datasetList.get(rowid);
			mHolder.tv_title1.setText(amountOfColorSize.getColorname());
			// Cells are rebuilt on every bind, so old ones are removed first to stop them piling
			// up.
			mHolder.hScrollLayout.removeAllViews();
			for (int i = 0; i <= iSizeCount; i++) {
				Float fHintRow = amountOfColorSize.getAmountkcs()[i];
				Float fTxtRow = amountOfColorSize.getAmounts()[i];

				Gridcell gw = new Gridcell();
				gw.setCol(i);
				gw.setRow(rowid);
				final EditText txt = new EditText(Xsth_srActivity.this);
				txt.setTag(gw);
				// Four characters cap a cell at 9999, and the number input type accepts digits
				// only.
				txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				txt.setTextColor(getResources().getColor(R.color.textColor));
				txt.setHintTextColor(getResources().getColor(R.color.textColorHint));
				// The hint shows the row's `amountkcs` value, and text is set only for nonzero
				// amounts, so zero cells appear empty with the hint.
				txt.setHint(ToolUtil.formatNumstr("" + fHintRow));
				if (fTxtRow != 0) {
					txt.setText(ToolUtil.formatNumstr("" + fTxtRow));
				}
				txt.setWidth(iColWidth);
				txt.setHeight(iRowHeight);
				txt.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL; // 设置EditText的对齐
				txt.setLayoutParams(lp);
				txt.setTextSize(14);
				txt.setBackgroundDrawable(null);
				txt.setSingleLine(true);
				txt.setInputType(InputType.TYPE_CLASS_NUMBER);
				txt.setImeOptions(EditorInfo.IME_ACTION_NEXT);

				// The last cell is the row subtotal: it is never editable and is kept in
				// `editColorxj` by row.
				if (i == iSizeCount) {
					txt.setEnabled(false);
					editColorxj[rowid] = txt;
				} else {
					if (onlybrowse == 1) {
						txt.setEnabled(false);
					} else {
						txt.setOnFocusChangeListener(onMyFocusChangeListener);
					}
				}
				mHolder.hScrollLayout.addView(txt);

			}

			// Gives the row's scroll area width `iScrollWidth`, using the header's layout params.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridheader.getLayoutParams();
			layoutParams.width = iScrollWidth;
			mHolder.hScrollLayout.setLayoutParams(layoutParams);

			if (mHolder.hScrollLayout != null && mScrollerCompat != null) {
				mHolder.hScrollLayout.setScroller(mScrollerCompat);
			}

			// Rows use the recorded offset unless a fling is still running from 0, in which case
			// they follow the scroller's current X.
			if (scrollXPos != 0 || mScrollerCompat == null || mScrollerCompat.isFinished()) {
				mHolder.hScrollLayout.scrollTo(scrollXPos, 0);
			} else {
				if (mScrollerCompat != null) {
					mHolder.hScrollLayout.scrollTo(mScrollerCompat.getCurrX(), 0);
				}
			}
			return convertView;
		}

		public void setScrollXPos(int pos) {
			scrollXPos = pos;
		}

		class ViewHolder {
			TextView tv_title1;
			HScrollLayout hScrollLayout;
		}
	}

}
