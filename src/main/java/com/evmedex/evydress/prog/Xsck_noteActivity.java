/*
 * Edits or browses one sales outbound note: its header (customer, store, date, department,
 * salesman, hand number, remark) and its detail rows keyed by ware and color. onCreate uses the
 * passed noteno to choose a path: an empty one creates a note on the server (myNewNote), any other
 * fetches its header (myLoadNoteHead), which then calls myFind to page in detail rows through
 * myLoaddata and myLoadView. Server calls follow one pattern: build a JSON body, wrap it with a
 * signature, and POST it on a worker thread through AccessNetwork. The reply is handled in a
 * main-thread Handler, where code 0 shows the server message, a negative code re-logs in and a
 * positive code applies the result. mySetStatus switches the screen between editable and read-only
 * from noteStatetag and noteIsown, and header edits go through myUpdateNotehead. The list screen
 * is reached through XsckActivity.instance and its row at viewIndex is updated directly to keep it
 * in step with this note.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.CustHelpActivity;
import com.evmedex.evydress.help.DepartmentHelpActivity;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PrintActivity;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareouth;
import com.evmedex.evydress.model.Wareoutm;
import com.evmedex.pullview.PullXListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.MenuItem;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xsck_noteActivity extends BaseNoteActivity {
	/**
	 * Set to the current activity in onCreate; nothing in this class clears it, so it points at
	 * the most recently created instance.
	 */
	public static Xsck_noteActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsck_note);
		instance = this;
		myInit(true);
		buttonRight.setBackgroundResource(R.drawable.go_more_32dp);
		// 取得传过来的参数
		Bundle bundle = getIntent().getExtras();
		// An empty noteno means a new note (noteFs 0); any other value opens an existing one
		// (noteFs 1). Both must be set before initView, which branches on noteFs, and mySetStatus
		// later picks the screen title from it.
		noteno = bundle.getString("noteno");
		if (noteno.equals("")) {
			noteFs = 0;
		} else {
			noteFs = 1;
		}
		initView();
	}

	/**
	 * Wires the views and listeners first, and only at the end starts either note creation or the
	 * header download, so every widget exists before a reply handler writes into it.
	 */
	private void initView() {
		textCheckman = findViewById(R.id.text_checkman);
		textTotalcost = (TextView) findViewById(R.id.text_totalcost);
		textCustname = (TextView) findViewById(R.id.text_custname);
		textHousename = (TextView) findViewById(R.id.text_housename);
		editHandno = (EditText) findViewById(R.id.edit_handno);
		EditChangedListener watcher = new EditChangedListener(editHandno);
		editHandno.addTextChangedListener(watcher);

		editRemark = (EditText) findViewById(R.id.edit_remark);
		editHandno.setOnFocusChangeListener(onMyFocusChangeListener);
		editRemark.setOnFocusChangeListener(onMyFocusChangeListener);
		itemTotalcost = (LSettingItem) findViewById(R.id.item_totalcost);
		itemCustname = (LSettingItem) findViewById(R.id.item_custname);
		itemHousename = (LSettingItem) findViewById(R.id.item_housename);
		textDptname = (TextView) findViewById(R.id.text_dptname);
		textSalemanname = (TextView) findViewById(R.id.text_salemanname);
		itemSalemanname = (LSettingItem) findViewById(R.id.item_salemanname);
		itemDptname = (LSettingItem) findViewById(R.id.item_dptname);
		initDatePicker();

		// Remark and hand number are typed inline rather than picked, so the arrow icon on both
		// items is hidden; INVISIBLE keeps the icon's space in the layout.
		View view = findViewById(R.id.item_remark);
		View itemImageLeft = view.findViewById(R.id.iv_righticon);
		itemImageLeft.setVisibility(View.INVISIBLE);

		View itemHandno = findViewById(R.id.item_handno);
		itemImageLeft = itemHandno.findViewById(R.id.iv_righticon);
		itemImageLeft.setVisibility(View.INVISIBLE);

		// The adapter reads datasetList directly, so that list must only be changed on the main
		// thread and followed by notifyDataSetChanged.
		listView = (PullXListView) findViewById(R.id.listViewMx);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (BaseActivity.isFastClick()) {
					return;
				}
				// Records the tapped position in this screen's viewIndex before the row's ids are
				// read by that index.
				viewIndex = position;
				Intent intent = new Intent();
				intent.setClass(Xsck_noteActivity.this, Xsck_srActivity.class);
				intent.putExtra("noteno", textNoteno.getText().toString());
				intent.putExtra("wareid", datasetList.get(viewIndex).getWareid());
				intent.putExtra("saleid", datasetList.get(viewIndex).getSaleid());
				intent.putExtra("salename", datasetList.get(viewIndex).getSalename());
				if (noteStatetag != 1 && noteIsown) {
					intent.putExtra("onlybrowse", 0);
				} else {
					intent.putExtra("onlybrowse", 1);
				}
				startActivity(intent);
			}
		});

		// Opens the cost screen with no extras; mySetStatus never removes this listener, so it
		// stays active in the read-only style too.
		itemTotalcost.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

			@Override
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Xsck_noteActivity.this, Xsck_fyActivity.class);
				startActivity(intent);
			}
		});

		buttonBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastClick()) {
					return;
				}
				if (custid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (houseid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent();
				intent.setClass(Xsck_noteActivity.this, Xsck_barActivity.class);
				startActivity(intent);
			}
		});

		buttonSr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastClick()) {
					return;
				}
				if (custid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (houseid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
					return;
				}

				// wareid and saleid 0 with onlybrowse 0 open the entry screen empty and editable,
				// unlike a row tap, which passes that row's ids.
				Intent intent = new Intent();
				intent.setClass(Xsck_noteActivity.this, Xsck_srActivity.class);
				intent.putExtra("noteno", textNoteno.getText().toString());
				intent.putExtra("wareid", 0);
				intent.putExtra("saleid", 0);
				intent.putExtra("onlybrowse", 0);
				startActivity(intent);
			}
		});

		buttonSel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFastClick()) {
					return;
				}
				if (custid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (houseid <= 0) {
					ToastUtil.makeText(Xsck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent();
				intent.setClass(Xsck_noteActivity.this, Xsck_handActivity.class);
				startActivity(intent);
			}
		});

		// New note: no customer yet and the user's own store, then the server is asked to create
		// it. Existing note: the header columns listed below are fetched for this noteno.
		if (noteFs == 0) {
			custid = 0l;
			houseid = userInfo.getHouseid();
			textHousename.setText(userInfo.getHousename());
			myNewNote();
		} else {
			// 下载销售出库单笔记数据
			String sUrl = userInfo.getApiurl() + "wareouth/get.do";
			JSONObject result = new JSONObject();
			try {
				result.put("noteno", noteno);

				result.put("fieldlist",
						"a.noteno,a.notedate,a.houseid,a.custid,a.handno,a.statetag,a.operant,a.checkman," + "a.remark,b.housename,c.custname,a.totalamt,a.totalcurr,a.totalcost,a.dptid,a.salemanid,d.dptname,e.epname as salemanname");
			} catch (JSONException e) {
				// A body that cannot be built stops here with a toast; no request is sent and the
				// screen stays empty.
				ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			// The signature is built from the account id, user id, access key and the list
			// screen's progtitle, so XsckActivity.instance must exist. It is spliced into the body
			// unquoted, so getSign must return text that is already a valid JSON value.
			String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
			String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
			Handler myHandler = new Handler() {// 主线程
				public void handleMessage(Message msg) {
					// Only messages whose what is 291 are handled. This handler dismisses the
					// progress dialog before reading the reply: code 0 shows the message, a
					// negative code stores it and goes to myRelogin, a positive code carries the
					// header in data.
					if (msg.what == 291) {
						CustomProgressDialog.dismissprogress();
						String data = msg.obj.toString();
						try {
							JSONObject json = new JSONObject(data);
							int code = json.getInt("code");
							setMsg(json.getString("msg"));
							if (code == 0) {
								ToastUtil.makeText(Xsck_noteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
							} else if (code < 0) {
								myRelogin(Xsck_noteActivity.this);
							} else {
								myLoadNoteHead(json.getString("data"));
							}
						} catch (JSONException e) {
							ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			};
			// The progress dialog is shown before the worker thread starts, so it is already up
			// when any reply arrives.
			CustomProgressDialog.showprogress(this, "", false);
			Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
			th.start();
		}
	}

	/**
	 * Builds the top-right menu from the note's state each time it opens. A submitted note
	 * (statetag 1) gets Print; its owner also gets Unapprove when approved (checkbj), or Withdraw
	 * and Approve when not; other users get Approve only while unapproved. An unsubmitted note
	 * gives its owner Submit and Delete and anyone else an empty menu. Example: owner, statetag 1,
	 * checkbj false gives Print, Withdraw, Approve.
	 */
	protected void myRightButtonClick() {
		mTopRightMenu = new TopRightMenu(this);

		List<MenuItem> menuItems = new ArrayList<>();
		if (noteStatetag == 1) {
			menuItems.add(new MenuItem(R.drawable.menu_print_24dp, "打印"));
			if (noteIsown) {
				if (checkbj) {
					menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "返审"));
				} else {
					menuItems.add(new MenuItem(R.drawable.menu_cancel_24dp, "撤单"));
					menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
				}
			} else {
				if (!checkbj) {
					menuItems.add(new MenuItem(R.drawable.menu_check_24dp, "审核"));
				}
			}
		} else {
			if (noteIsown) {
				menuItems.add(new MenuItem(R.drawable.menu_commit_24dp, "提交"));
				menuItems.add(new MenuItem(R.drawable.menu_delete_24dp, "删除"));
			}
		}

		WindowManager wm = getWindowManager();
		// The menu is 40% of the display width, e.g. 432 px on a 1080 px wide screen.
		int width = wm.getDefaultDisplay().getWidth();

		mTopRightMenu
				.setWidth((int) (width * 0.4))
				.showIcon(true)
				.dimBackground(true)
				.needAnimationStyle(true)
				.setAnimationStyle(R.style.TRM_ANIM_STYLE)
				.addMenuList(menuItems)
				.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position) {
						// The action is chosen by comparing the tapped item's label, so each label
						// tested here must match the text used when the item was added above.
						String sText = mTopRightMenu.getMenuItemList().get(position).getText();
						if (sText.equals("删除")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
							builder.setIcon(R.drawable.dialog_question);
							builder.setTitle("提示信息");
							builder.setMessage("您是否要删除当前记录?");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								// Each state-changing action asks for confirmation first; only Yes
								// reaches the server, and No just closes the dialog.
								public void onClick(DialogInterface dialog, int which) {
									myDeleteNote();
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						} else if (sText.equals("提交")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
							builder.setIcon(R.drawable.dialog_question);
							builder.setTitle("提示信息");
							builder.setMessage("提交后不允许修改，您是否要确认要提交?");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Submit passes statetag 1, which myCommitNote validates
									// before sending; Withdraw below passes 0 with no checks.
									myCommitNote(1);
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						} else if (sText.equals("撤单")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
							builder.setIcon(R.drawable.dialog_question);
							builder.setTitle("提示信息");
							builder.setMessage("您是否要确认要撤单?");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									myCommitNote(0);
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						} else if (sText.equals("审核")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
							builder.setIcon(R.drawable.dialog_question);
							builder.setTitle("提示信息");
							builder.setMessage("您是否要确认要审核?");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Approve passes 1, which writes the current user as checkman;
									// Unapprove passes 0, which clears it.
									myCheckNote(1);
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						} else if (sText.equals("返审")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
							builder.setIcon(R.drawable.dialog_question);
							builder.setTitle("提示信息");
							builder.setMessage("您是否要确认要返审?");
							builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									myCheckNote(0);
								}
							});
							builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						} else if (sText.equals("打印")) {
							Intent intent = new Intent();
							intent.setClass(Xsck_noteActivity.this, PrintActivity.class);
							intent.putExtra("noteno", textNoteno.getText().toString());
							// Print opens the shared print screen with this note number and the
							// fixed program id 4002.
							intent.putExtra("progid", 4002);
							startActivity(intent);
						}
					}
				}).showAsDropDown(buttonRight);
	}

	// 刷新列表内容
	private void refushItem() {
		// Runs only after at least one header update succeeded (haveRefushItem). It copies
		// customer name, date and the totals into the list screen's row at its viewIndex and
		// redraws that row; totalamt and totalcurr are whatever was last stored in them.
		if (!haveRefushItem) {
			return;
		}
		Integer idx = XsckActivity.instance.viewIndex;

		XsckActivity.instance.datasetList.get(idx).setCustname(textCustname.getText().toString());
		XsckActivity.instance.datasetList.get(idx).setNotedate(textNotedate.getText().toString());
		XsckActivity.instance.datasetList.get(idx).setTotalamt(totalamt);
		XsckActivity.instance.datasetList.get(idx).setTotalcurr(totalcurr);
		XsckActivity.instance.updateSingleRow(XsckActivity.instance.listView, idx);
	}

	/**
	 * Back goes through myReturn so the list row is refreshed before the screen closes.
	 */
	public void onBackPressed() {
		myReturn();
	}

	protected void myReturn() {
		refushItem();
		finish();
	}

	private void initDatePicker() {
		// 控制日期选择
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59"); // 初始日期格式必须为：yyyy-MM-dd
													// HH:mm，否则不能正常运行
		// 为确认按钮添加事件,保存单据日期
		View ok = datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm);
		// Replaces the confirm button's handler. The picker's own onClick runs first, then a
		// Wareouth carrying only notedate makes myUpdateNotehead send just the date; the old text
		// was saved in notedatebak when the picker opened, so a refusal can restore it.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerNotedate.onClick(v);
				Wareouth data = new Wareouth();
				data.setNotedate(textNotedate.getText().toString());
				myUpdateNotehead(data);
			}
		});

		datePickerNotedate.setCancelable(false);// 不允许点击屏幕或物理返回键关闭
		datePickerNotedate.setCanShowPreciseTime(true);// 显示时分
		datePickerNotedate.setScrollLoop(false);// 不允许循环滚动
		datePickerNotedate.setCanShowAnim(false);// 不允许滚动动画
	}

	// 增加销售单笔记
	private void myNewNote() {
		// ntid 1, the user's store and the user as salesman are sent to create the note; the reply
		// supplies the new noteno and its date.
		JSONObject result = new JSONObject();
		try {
			result.put("ntid", 1);
			result.put("houseid", userInfo.getHouseid());
			result.put("salemanid", userInfo.getUserid());

		} catch (JSONException e) {
			ToastUtil.makeText(XsckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareouth/add.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						// Code 0 dismisses the dialog and shows the server's message; the note is
						// not created and noteno stays empty.
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							CustomProgressDialog.dismissprogress();
							// On success the new number becomes this screen's noteno, so every
							// later call targets it.
							JSONObject rs = new JSONObject(json.getString("data"));
							noteno = rs.getString("noteno");
							Wareouth data1 = new Wareouth();
							data1.setNoteno(noteno);
							// The server date is cut to its first 16 characters, so yyyy-MM-dd
							// HH:mm:ss becomes yyyy-MM-dd HH:mm, the form textNotedate and the
							// picker use; the value needs at least 16 characters.
							data1.setNotedate((rs.getString("notedate")).substring(0, 16));
							data1.setTotalamt((float) 0);
							data1.setTotalcurr(0.00);
							data1.setTotalcost(0.00);
							data1.setCustid(0l);
							data1.setCustname("");
							data1.setOperant(userInfo.getUsername());
							data1.setStatetag(0);

							// A header with zero totals, no customer, this user as operator and
							// statetag 0 is handed to the list screen's myAdd, and its viewIndex
							// is set to 0 so refushItem and later row updates target that entry.
							XsckActivity.instance.myAdd(data1);
							XsckActivity.instance.viewIndex = 0;

							textNoteno.setText(data1.getNoteno());
							textNotedate.setText(data1.getNotedate());
							// The creator owns the note and it is unsubmitted, so mySetStatus
							// chooses the editable style. No detail query follows, since a freshly
							// created note has no rows.
							noteIsown = true;
							noteStatetag = 0;
							mySetStatus(); // 设置显示风格
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	// 显示销售单笔记头信息
	private void myLoadNoteHead(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Only the first entry of the returned list is read; an empty list throws
			// JSONException, which shows the error toast.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
			jsonObject = jsonArray.getJSONObject(0);

			textNoteno.setText(noteno);
			textNotedate.setText((jsonObject.getString("notedate")).substring(0, 16));

			custid = jsonObject.getLong("custid");
			// Customer id 0 means none chosen yet and is shown as a blank name.
			if (custid == 0) {
				textCustname.setText("");
			} else {
				textCustname.setText(jsonObject.getString("custname"));
			}

			textHousename.setText(jsonObject.getString("housename"));
			houseid = jsonObject.getLong("houseid");

			// Department and salesman ids are kept in fields so later header updates and other
			// screens read the current choice.
			textDptname.setText(jsonObject.getString("dptname"));
			dptid = jsonObject.getLong("dptid");

			textSalemanname.setText(jsonObject.getString("salemanname"));
			salemanid = jsonObject.getLong("salemanid");

			editRemark.setText(jsonObject.getString("remark"));
			editHandno.setText(jsonObject.getString("handno"));

			// totalcurr and totalcost arrive as strings and are parsed; only totalcost is
			// displayed here, with two decimals.
			totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
			totalcost = Double.parseDouble(jsonObject.getString("totalcost"));
			textTotalcost.setText(ToolUtil.formatNumber(totalcost, 2));

			// A non-empty checkman is shown wrapped in 『』 and marks the note approved (checkbj);
			// an empty one leaves the label blank and checkbj false.
			String cman = jsonObject.getString("checkman");
			if (!cman.equals("")) {
				cman = "『" + cman + "』";
			}
			textCheckman.setText(cman);
			checkbj = !cman.equals("");

			noteStatetag = jsonObject.getInt("statetag");
			// Ownership is a plain comparison of the operator name with the logged-in user name;
			// together with statetag it drives mySetStatus and the menu.
			noteIsown = jsonObject.getString("operant").equals(userInfo.getUsername());
			mySetStatus(); // 设置显示风格
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// The detail query sits outside the try, so rows still load for the passed noteno even
		// when header parsing failed.
		myFind();
	}

	// 设置显示风格
	private void mySetStatus() {
		// Read-only when submitted (statetag 1) or owned by someone else. Setting the item click
		// listeners to null is what stops the pickers from opening; hiding the icons only changes
		// the look.
		if (noteStatetag == 1 || (!noteIsown)) { // 只读风格
			textTitle.setText("浏览销售出库单");
			itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

			// Disabled text fields cannot take focus, so the focus listener never sends remark or
			// hand number updates in this style.
			editRemark.setEnabled(false);
			editHandno.setEnabled(false);

			itemCustname.setmOnLSettingItemClick(null);
			itemHousename.setmOnLSettingItemClick(null);
			itemNotedate.setmOnLSettingItemClick(null);
			itemDptname.setmOnLSettingItemClick(null);
			itemSalemanname.setmOnLSettingItemClick(null);

			// Hiding the three add buttons and turning off row sliding on the list removes every
			// way to add or delete detail rows.
			buttonBar.setVisibility(View.INVISIBLE);
			buttonSel.setVisibility(View.INVISIBLE);
			buttonSr.setVisibility(View.INVISIBLE);

			listView.setSlideEnabled(false);
		} else {
			// Editable: the title tells a new note (noteFs 0) from an existing one. Each call
			// installs fresh listeners, so it can be called again after any state change to
			// reinstate them.
			if (noteFs == 1) {
				textTitle.setText("修改销售出库单");
			} else {
				textTitle.setText("增加销售出库单");
			}
			itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.VISIBLE);
			editRemark.setEnabled(true);
			editHandno.setEnabled(true);

			itemCustname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Xsck_noteActivity.this, CustHelpActivity.class);
					// Request codes 107, 102, 109 and 108 set here pair with the cases in
					// onActivityResult.
					startActivityForResult(intent, 107);
				}
			});

			itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Xsck_noteActivity.this, HouseHelpActivity.class);
					startActivityForResult(intent, 102);
				}
			});

			itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

				@Override
				public void click(boolean isChecked) {
					// The current date text is saved before the picker opens so a refused update
					// can put it back.
					notedatebak = textNotedate.getText().toString();
					datePickerNotedate.show(notedatebak);
				}
			});

			itemDptname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Xsck_noteActivity.this, DepartmentHelpActivity.class);
					startActivityForResult(intent, 109);
				}
			});

			itemSalemanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {

				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Xsck_noteActivity.this, EmplHelpActivity.class);
					startActivityForResult(intent, 108);
				}
			});

			buttonBar.setVisibility(View.VISIBLE);
			buttonSel.setVisibility(View.VISIBLE);
			buttonSr.setVisibility(View.VISIBLE);
			listView.setSlideEnabled(true);
		}
	}

	/**
	 * Any resultCode at or below zero is ignored. Activity.RESULT_OK is -1 and RESULT_CANCELED is
	 * 0, so a help screen must finish with a positive result code for its choice to be applied.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode <= 0) {
			return;
		}
		Wareouth data1;
		switch (requestCode) {
		// Each case copies the chosen id and name into this screen, then sends a Wareouth with
		// only that id set so myUpdateNotehead posts just that column. A missing id extra falls
		// back to 0.
		case 102:
			textHousename.setText(data.getStringExtra("housename"));
			houseid = data.getLongExtra("houseid", 0);
			data1 = new Wareouth();
			data1.setHouseid(houseid);
			myUpdateNotehead(data1);
			break;
		case 107:
			textCustname.setText(data.getStringExtra("custname"));
			custid = data.getLongExtra("custid", 0);
			data1 = new Wareouth();
			data1.setCustid(custid);
			myUpdateNotehead(data1);
			break;
		case 108:
			salemanid = data.getLongExtra("epid", 0);
			salemanname = data.getStringExtra("epname");
			textSalemanname.setText(salemanname);
			data1 = new Wareouth();
			data1.setSalemanid(salemanid);
			myUpdateNotehead(data1);
			break;
		case 109:
			dptid = data.getLongExtra("dptid", 0);
			dptname = data.getStringExtra("dptname");
			textDptname.setText(dptname);
			data1 = new Wareouth();
			data1.setDptid(dptid);
			myUpdateNotehead(data1);
			break;
		default:
			break;
		}
	}

	// 查询销售出库单明细
	public void myFind() {
		// Restarts paging: page 1, total unknown (-1), nothing shown, and both datasetList and
		// keys emptied so the duplicate check in myLoadView starts fresh.
		page = 1;
		totalrecord = -1;
		showrecord = 0;
		datasetList.clear();
		// The adapter is told about the empty list at once, so no stale rows stay on screen while
		// the request is running.
		myAdapter.notifyDataSetChanged();
		keys.clear();

		myLoaddata();
	}

	// 增加销售出库单明细
	public void myAdd(Wareoutm data) {
		// Puts the new row at the top and its key at the head of keys, so both lists keep the same
		// order. The key joins ware and color as ^wareid^colorid^.
		datasetList.add(0, data);
		myAdapter.notifyDataSetChanged();

		keys.add(0, "^" + data.getWareid().toString() + "^" + data.getColorid() + "^");
		// Example: 3 rows shown of 3; adding one gives showrecord 4, totalrecord 4 and a list
		// height of 5 times iItemHeight.
		showrecord = keys.size();
		totalrecord = totalrecord + 1;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = (showrecord + 1) * iItemHeight;
		listView.setLayoutParams(params);
	}

	// 查询销售出库单明细
	@Override
	protected void myLoaddata() {
		// Asks for one page of pagesize detail rows, all fields, for this noteno from the
		// ware-and-color listing.
		JSONObject result = new JSONObject();
		try {
			result.put("page", page);
			result.put("pagesize", pagesize);
			result.put("fieldlist", "*");
			result.put("noteno", noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(XsckActivity.instance, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareoutm/listWarecolor.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							// On a refusal page steps back by one, never below 1, so a later load
							// asks for the same page again; the parse-error branch below does the
							// same.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							// The rows are applied before the dialog is dismissed, so the list is
							// filled by the time the dialog closes.
							myLoadView(json.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	// 显示销售出库单笔记数据
	private void myLoadView(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// total is the note's full row count and totalamt and totalcurr the note-wide sums,
			// not sums of this page.
			totalrecord = jsonObject.getInt("total");
			totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
			totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
			textSumamt.setText("总数量:" + ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText("总金额:" + ToolUtil.formatNumber(totalcurr, 2));
			JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));

			int icount = jsonArray.length();
			for (int i = 0; i < icount; i++) {
				jsonObject = jsonArray.getJSONObject(i);

				Long wareid = jsonObject.getLong("wareid");
				Long colorid = jsonObject.getLong("colorid");
				// Rows are keyed as ^wareid^colorid^, e.g. ware 12 color 3 gives ^12^3^. A key
				// already in keys is skipped, so a row added earlier by myAdd is not listed twice
				// when a page repeats it.
				String sKey = "^" + wareid.toString() + "^" + colorid.toString() + "^";

				if (keys.indexOf(sKey) < 0) {
					Wareoutm data = new Wareoutm();
					data.setWareid(wareid);
					data.setColorid(colorid);
					data.setWareno(jsonObject.getString("wareno"));
					data.setWarename(jsonObject.getString("warename"));
					data.setColorname(jsonObject.getString("colorname"));
					// saleid, amount, curr, price, price0 and discount arrive as strings and are
					// parsed; a value that does not parse ends the loop through the catch below.
					data.setSaleid(Long.parseLong(jsonObject.getString("saleid")));
					data.setSalename(jsonObject.getString("salename"));
					data.setUnits(jsonObject.getString("units"));
					data.setImagename(jsonObject.getString("imagename"));
					data.setAmount(Float.parseFloat(jsonObject.getString("amount")));
					data.setCurr(Double.parseDouble(jsonObject.getString("curr")));
					data.setPrice(Float.parseFloat(jsonObject.getString("price")));
					data.setPrice0(Float.parseFloat(jsonObject.getString("price0")));
					data.setDiscount(Float.parseFloat(jsonObject.getString("discount")));
					datasetList.add(data);
					showrecord = showrecord + 1;
					keys.add(sKey);
				}
			}
			myAdapter.notifyDataSetChanged();

			// showrecord is reset from keys.size(), the count of distinct rows loaded so far,
			// overriding the loop's increments. The list is then sized to exactly that many rows,
			// e.g. 20 rows give 20 times iItemHeight.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = showrecord * iItemHeight;
			listView.setLayoutParams(params);

		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
			ToastUtil.makeText(Xsck_noteActivity.this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the full-size ware image in a dialog anchored at the bottom of the screen; a row with
	 * no image name opens nothing. The close button, a tap on the image or a tap outside dismisses
	 * it.
	 */
	private void myShowWareImage(Wareoutm data) {
		String imgname = data.getImagename();
		if (ToolUtil.isNull(imgname)) {
			return;
		}
		final Dialog dialog = new Dialog(Xsck_noteActivity.this, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);
		TextView textWare = (TextView) dialog.findViewById(R.id.text_ware);
		textWare.setText(data.getWareno() + " " + data.getWarename());
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		ImageButton buttonClose = (ImageButton) dialog.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Unlike the list thumbnail, this URL has no resize parameters, and the big default
		// picture covers loading, null and error.
		String url = Constant.ALIOSS_FILE_HOST + imgname;
		RequestOptions options = new RequestOptions().placeholder(R.drawable.pict_defa_ware_big).fallback(R.drawable.pict_defa_ware_big)
				.error(R.drawable.pict_defa_ware_big);
		Glide.with(this).load(url).apply(options).into(image);

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is 95% of the display width, e.g. 1026 px on a 1080 px wide screen.
		lp.width = (int) (display.getWidth() * 0.95); // 设置宽度
		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}

	// 审核销售单
	private void myCheckNote(final Integer iFlag) {
		// iFlag 1 approves with the current user as checkman; any other value sends an empty
		// checkman, which unapproves. cman is final so the reply handler can use it.
		String sCheckman = "";
		if (iFlag == 1) {
			sCheckman = userInfo.getUsername();
		}
		final String cman = sCheckman;
		JSONObject result = new JSONObject();
		try {
			result.put("noteno", noteno);
			result.put("checkman", sCheckman);

		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareouth/check.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							// Success shows the server's message as well as applying the change.
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();

							// The list screen's row gets the new checkman, checkbj and the 『』
							// label follow it, and mySetStatus runs again; the menu reads checkbj
							// the next time it opens.
							Integer idx = XsckActivity.instance.viewIndex;
							XsckActivity.instance.datasetList.get(idx).setCheckman(cman);
							checkbj = !cman.equals("");
							if (cman.equals("")) {
								textCheckman.setText("");
							} else {
								textCheckman.setText("『" + cman + "』");
							}
							mySetStatus();// 显示状态
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	// 提交或撤单
	private void myCommitNote(final Integer iStatetag) {
		// Submitting (1) needs a customer, a store and at least one detail row in datasetList;
		// withdrawing (0) has no checks.
		if (iStatetag == 1) {
			if (custid <= 0) {
				ToastUtil.makeText(Xsck_noteActivity.this, "请选择客户!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (houseid <= 0) {
				ToastUtil.makeText(Xsck_noteActivity.this, "请选择店铺!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (datasetList.size() <= 0) {
				ToastUtil.makeText(Xsck_noteActivity.this, "请输入商品明细记录!", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		JSONObject result = new JSONObject();
		try {
			result.put("noteno", noteno);
			result.put("statetag", iStatetag);
			// Only a submit sends notedate, taken from the screen in its yyyy-MM-dd HH:mm form.
			if (iStatetag == 1) {
				result.put("notedate", textNotedate.getText().toString());
			}
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareouth/commit.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();

							// noteStatetag changes only after the server accepts. The list row is
							// then updated and redrawn, and mySetStatus switches the screen
							// between read-only and editable.
							noteStatetag = iStatetag;
							Integer idx = XsckActivity.instance.viewIndex;
							XsckActivity.instance.datasetList.get(idx).setStatetag(noteStatetag);
							XsckActivity.instance.updateSingleRow(XsckActivity.instance.listView, idx);
							mySetStatus();// 显示状态
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	// 删除销售单
	private void myDeleteNote() {
		JSONObject result = new JSONObject();
		try {
			// Only the note number is sent; removing the note's rows is left to the server.
			result.put("noteno", noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareouth/delete.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							CustomProgressDialog.dismissprogress();
							// The note is removed from the list screen at its viewIndex and this
							// screen finishes directly, skipping myReturn, so refushItem never
							// writes into the removed row.
							XsckActivity.instance.myDelete(XsckActivity.instance.viewIndex, noteno);
							Xsck_noteActivity.this.finish();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	// 删除单个商品
	private void myDeleteWare(Wareoutm data, final Integer iPosition) {
		JSONObject result = new JSONObject();
		try {
			result.put("noteno", noteno);
			// The row is identified on the server by note, ware and color, the same pair that
			// forms its key in keys.
			result.put("wareid", data.getWareid());
			result.put("colorid", data.getColorid());
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareoutm/delete.do";
		// Copied into finals so the reply handler can pass them to myDeleteItem after the request
		// returns.
		final Long wareid = data.getWareid();
		final Long colorid = data.getColorid();
		final int position = iPosition;

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							CustomProgressDialog.dismissprogress();
							myDeleteItem(position, wareid, colorid, json.getString("data"));
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	/**
	 * Removes the row at position and its key, then showrecord becomes keys.size() and totalrecord
	 * drops by one, e.g. 5 of 5 becomes 4 of 4. json is the delete reply's data with the note's
	 * new totals.
	 */
	public void myDeleteItem(int position, Long wareid, Long colorid, String json) {
		datasetList.remove(position);
		myAdapter.notifyDataSetChanged();

		// The key is looked up rather than taken by position; if it is not found, keys is left as
		// it was.
		int iIdx = keys.indexOf("^" + wareid.toString() + "^" + colorid.toString() + "^");
		if (iIdx >= 0) {
			keys.remove(iIdx);
		}
		showrecord = keys.size();
		totalrecord = totalrecord - 1;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

		// 更新销售出库单总金额、总数量
		try {
			JSONObject jsonObject = new JSONObject(json);

			totalamt = Float.parseFloat(jsonObject.getString("totalamt"));
			totalcurr = Double.parseDouble(jsonObject.getString("totalcurr"));
			// The new totals are written to the list screen's row at viewIndex and that row is
			// redrawn, then the sum labels here are updated.
			Integer idx = XsckActivity.instance.viewIndex;
			XsckActivity.instance.datasetList.get(idx).setTotalcurr(totalcurr);
			XsckActivity.instance.datasetList.get(idx).setTotalamt(totalamt);
			XsckActivity.instance.updateSingleRow(XsckActivity.instance.listView, idx);

			textSumamt.setText(ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText(ToolUtil.formatNumber(totalcurr, 2));
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	// 修改销售单笔记头信息
	private void myUpdateNotehead(Wareouth data) {
		// Sends only the header fields the caller set on data. Each non-null field acts purely as
		// a flag: the value sent comes from this screen's fields or widgets, so callers must
		// update those first.
		final boolean notedateisnull = ToolUtil.isNull(data.getNotedate());
		JSONObject result = new JSONObject();
		try {
			result.put("noteno", noteno);

			// 只提交需要修改的内容
			if (data.getCustid() != null) {
				result.put("custid", custid);
			}

			if (data.getSalemanid() != null) {
				result.put("salemanid", salemanid);
			}

			if (data.getDptid() != null) {
				result.put("dptid", dptid);
			}

			if (data.getHouseid() != null) {
				result.put("houseid", houseid);
			}

			if (data.getRemark() != null) {
				result.put("remark", editRemark.getText().toString());
			}
			if (data.getHandno() != null) {
				result.put("handno", editHandno.getText().toString());
			}
			if (data.getNotedate() != null) {
				// Seconds are added, so yyyy-MM-dd HH:mm becomes yyyy-MM-dd HH:mm:00.
				result.put("notedate", textNotedate.getText().toString() + ":00");
			}
		} catch (JSONException e) {
			ToastUtil.makeText(Xsck_noteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle);
		String params = "{\"sign\":" + sign + ",\"data\":" + result + "}";
		String sUrl = userInfo.getApiurl() + "wareouth/update.do";

		Handler myHandler = new Handler() {// 主线程
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String data = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Xsck_noteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
							// On refusal, a date change is undone by restoring notedatebak, the
							// text saved when the picker opened.
							if (!notedateisnull) {
								textNotedate.setText(notedatebak);
							}
						} else if (code < 0) {
							setMsg(json.getString("msg"));
							myRelogin(Xsck_noteActivity.this);
						} else {
							// A success marks the header as changed so that myReturn pushes name,
							// date and totals to the list row.
							if (!haveRefushItem) {
								haveRefushItem = true;
							}
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Xsck_noteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		Thread th = new Thread(new AccessNetwork("POST", sUrl, params, myHandler));
		th.start();
	}

	public String getNoteno() {
		return noteno;
	}

	/**
	 * Returns the label itself, so a caller can change the displayed cost directly.
	 */
	public TextView getTextTotalcost() {
		return textTotalcost;
	}

	/**
	 * Adapter over the activity's datasetList. addItem, deleteItem and updateItem change only
	 * datasetList and return the new count; keys and the footer counts are kept by myAdd,
	 * myLoadView and myDeleteItem.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Holds only the holder of the row being bound in the current getView call; every call
		 * overwrites it.
		 */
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
			// Ids are positions, so they shift whenever a row is inserted at the top or removed.
			return position;
		}

		public int addItem(Wareoutm data) {
			datasetList.add(0, data);
			notifyDataSetChanged();
			return getCount();
		}

		public int deleteItem(int position) {
			datasetList.remove(position);
			notifyDataSetChanged();
			return getCount();
		}

		public int updateItem(int position, Wareoutm data) {
			datasetList.set(position, data);
			notifyDataSetChanged();
			return getCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view gets its child views looked up once and stored as its tag; a recycled
			// view reuses the stored holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_xsck_note, null);
				mHolder = new ViewHolder();
				mHolder.textWareno = (TextView) convertView.findViewById(R.id.text_wareno);
				mHolder.textWarename = (TextView) convertView.findViewById(R.id.text_warename);
				mHolder.textUnits = (TextView) convertView.findViewById(R.id.text_units);
				mHolder.textColorname = (TextView) convertView.findViewById(R.id.text_colorname);
				mHolder.textAmount = (TextView) convertView.findViewById(R.id.text_amount);
				mHolder.textCurr = (TextView) convertView.findViewById(R.id.text_curr);
				mHolder.textPrice = (TextView) convertView.findViewById(R.id.text_price);
				mHolder.textPrice0 = (TextView) convertView.findViewById(R.id.text_price0);
				mHolder.textDiscount = (TextView) convertView.findViewById(R.id.text_discount);
				mHolder.textSalename = (TextView) convertView.findViewById(R.id.text_salename);
				mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);
				mHolder.buttonDelete = (Button) convertView.findViewById(R.id.button_del);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The row is captured as final so the image and delete listeners act on the row bound
			// here.
			final Wareoutm data = datasetList.get(position);
			mHolder.textWareno.setText(data.getWareno());
			mHolder.textWarename.setText(data.getWarename());
			mHolder.textUnits.setText(data.getUnits());
			mHolder.textColorname.setText(data.getColorname());
			mHolder.textSalename.setText(data.getSalename());
			// Amount goes through formatNumstr, while money, price, list price and discount go
			// through formatDecimal with 2 places.
			mHolder.textAmount.setText(ToolUtil.formatNumstr(data.getAmount().toString()));
			mHolder.textCurr.setText(ToolUtil.formatDecimal(data.getCurr(), 2));
			mHolder.textPrice.setText(ToolUtil.formatDecimal(data.getPrice(), 2));
			mHolder.textPrice0.setText(ToolUtil.formatDecimal(data.getPrice0(), 2));
			mHolder.textDiscount.setText(ToolUtil.formatDecimal(data.getDiscount(), 2));

			String imgname = data.getImagename();
			// Thumbnails ask the image host for a 100 by 100 fill-resized copy, and the same
			// default picture covers loading, null and error.
			if (!ToolUtil.isNull(imgname)) {
				// 得到URL
				String url = Constant.ALIOSS_FILE_HOST + imgname + "?x-oss-process=image/resize,m_fill,h_100,w_100";

				RequestOptions options = new RequestOptions().placeholder(R.drawable.pict_defa_ware).fallback(R.drawable.pict_defa_ware)
						.error(R.drawable.pict_defa_ware);
				Glide.with(Xsck_noteActivity.this).load(url).apply(options).into(mHolder.imageWare);
			} else {
				// With no image name, any pending Glide load into this recycled view is cleared
				// first, so an earlier row's picture cannot arrive later and replace the default.
				Glide.with(Xsck_noteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}

			mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myShowWareImage(data);
				}
			});

			// The delete button asks for confirmation. Both answers slide the row back, and Yes
			// deletes the captured row on the server at this position.
			mHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Xsck_noteActivity.this);
					builder.setIcon(R.drawable.dialog_question);
					builder.setTitle("提示信息");
					builder.setMessage("您是否要删除当前商品记录?");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listView.slideBack();
							myDeleteWare(data, position);
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listView.slideBack();
						}
					});
					builder.show();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView textWareno;
			TextView textWarename;
			TextView textUnits;
			TextView textAmount;
			TextView textPrice;
			TextView textCurr;
			TextView textColorname;
			TextView textPrice0;
			TextView textDiscount;
			TextView textSalename;
			ImageView imageWare;
			Button buttonDelete;
		}
	}

	/**
	 * Rebinds one row in place without notifying the whole adapter, and only when it is on screen.
	 * The child index is relative to the first visible row, e.g. first visible 5 and position 7
	 * give child 2.
	 */
	public void updateSingleRow(ListView listView, int position) {
		int iStart = listView.getFirstVisiblePosition();
		int iEnd = listView.getLastVisiblePosition();
		if (position < iStart || position > iEnd) {
			return;
		}
		View convertView = listView.getChildAt(position - iStart);
		myAdapter.getView(position, convertView, listView);
	}

	/**
	 * True when the note has a checkman; set in myLoadNoteHead and myCheckNote and read by the
	 * menu.
	 */
	private Boolean checkbj = false;
	/**
	 * Ids of the chosen store, customer, department and salesman; 0 means not chosen, and the add
	 * buttons and submit require custid and houseid above zero.
	 */
	public Long houseid = 0l;
	public Long custid = 0l;
	public Long dptid = 0l;
	public Long salemanid = 0l;
	private String housename = "";
	private String dptname = "";
	private String salemanname = "";
	private EditText editRemark;
	private EditText editHandno;
	public TextView textCustname;
	public TextView textHousename;
	public TextView textCheckman;
	private LSettingItem itemCustname;
	private LSettingItem itemHousename;
	private LSettingItem itemTotalcost;
	public TextView textTotalcost;
	private LSettingItem itemDptname;
	private LSettingItem itemSalemanname;
	public TextView textDptname;
	public TextView textSalemanname;
	/**
	 * totalamt is null until myLoadView or myDeleteItem sets it. totalcurr is also set by
	 * myLoadNoteHead, and totalcost only there.
	 */
	public Float totalamt;
	public Double totalcurr;
	public Double totalcost;
	/**
	 * Set after any successful header update; refushItem does nothing while it is false.
	 */
	public Boolean haveRefushItem = false;

	// 定义销售出库单明细数据集合
	public ArrayList<Wareoutm> datasetList = new ArrayList<>();
	/**
	 * Created with the activity, so it already exists when initView attaches it to the list.
	 */
	public MyAdapter myAdapter = new MyAdapter();

	/**
	 * Enter on key-up sends the edited remark or hand number, and Enter is consumed on both down
	 * and up. For any other view no field is flagged, so only noteno is sent.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 回车键时保存修改
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					Wareouth data = new Wareouth();
					switch (v.getId()) {
					case R.id.edit_remark:
						data.setRemark(editRemark.getText().toString());
						break;
					case R.id.edit_handno:
						data.setHandno(editHandno.getText().toString());
						break;
					default:
						break;
					}
					myUpdateNotehead(data);
				}
				return true;
			}
			return false;
		}
	};

	// 焦点改变
	android.view.View.OnFocusChangeListener onMyFocusChangeListener = new android.view.View.OnFocusChangeListener() {
		// sText holds the field's text when it gains focus. On losing focus an update is sent only
		// if the text changed: remark ABC on focus and ABD on leave sends ABD, while leaving ABC
		// unchanged sends nothing.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.edit_remark:
					sText = editRemark.getText().toString();
					break;
				case R.id.edit_handno:
					sText = editHandno.getText().toString();
					break;
				default:
					break;
				}
			} else {
				Wareouth data = new Wareouth();
				switch (v.getId()) {
				case R.id.edit_remark:
					data.setRemark(editRemark.getText().toString());
					if (!data.getRemark().equals(sText)) {
						myUpdateNotehead(data);
					}
					break;
				case R.id.edit_handno:
					data.setHandno(editHandno.getText().toString());
					if (!data.getHandno().equals(sText)) {
						myUpdateNotehead(data);
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
