/*
 * Records a new payment against the purchase note open in Cgrk_noteActivity, or shows one existing
 * payment read-only. onCreate picks the mode from the "noteno" extra, and initView either wires
 * pickers whose results land in onActivityResult or disables the fields and calls myLoaddata. Both
 * network paths post a signed JSON body from a background thread through AccessNetwork and read
 * the reply in a Handler. A successful add passes a Paycurr to Cgrk_payActivity.instance and
 * closes. The code dereferences Cgrk_noteActivity.instance, CgrkActivity.instance and
 * Cgrk_payActivity.instance, so those screens must already exist.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.EmplHelpActivity;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.help.PayHelpActivity;
import com.evmedex.evydress.model.Paycurr;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.EditChangedListener;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cgrk_pay1Activity extends BaseActivity {
	/**
	 * Set only in onCreate; it decides which branch initView takes and whether the save button is
	 * shown.
	 */
	private Integer opfs=0; //操作方式，0：新增、1:浏览
	private TextView textNotedate;
	private TextView textPayname;
	private TextView textHousename;
	private TextView textHandmanname;
	private EditText editRemark;
	private EditText editCurr;
	private EditText editHandno;
	/**
	 * Upper limit for the amount checked in myRightButtonClick; it is set only in add mode and
	 * stays 0.0 in browse mode, where saving is hidden.
	 */
	private Double balcurr = 0.0;
	private String noteno;
	private Long houseid = 0L;
	private Long handmanid = 0L;
	/**
	 * The -1 sentinel means no payment method has been chosen, and save rejects any negative
	 * value; houseid and handmanid use 0 for "not chosen".
	 */
	private Long payid = -1L;
	private LSettingItem itemNotedate;
	private LSettingItem itemHousename;
	private LSettingItem itemPayname;
	private LSettingItem itemHandmanname;
	private CustomDatePicker datePickerNotedate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgrk_pay1);
		myInit(true);		
		//获取传递过来的数据
		Bundle bundle = this.getIntent().getExtras();
		// The caller must pass extras, and an empty or absent noteno selects add mode.
		noteno = bundle.getString("noteno","");
		if (noteno.equals("")) {
			textTitle.setText("付款");
			opfs = 0;
			buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
			// The unpaid balance passed in by the caller becomes both the default amount and the
			// maximum allowed.
			balcurr = bundle.getDouble("curr",0);
		} 
		else {
			textTitle.setText("浏览付款");			
			opfs = 1;
			buttonRight.setVisibility(View.GONE);
		}
		initView();
	}

	@Override
	protected void myReturn() {
		this.finish();
	}

	//初选始化菜单
	private void initView() {
		textNotedate = (TextView)findViewById(R.id.text_notedate);
		textPayname = (TextView)findViewById(R.id.text_payname);
		textHousename = (TextView)findViewById(R.id.text_housename);
		textHandmanname = (TextView)findViewById(R.id.text_handmanname);
		textHousename = (TextView)findViewById(R.id.text_housename);
		editHandno = (EditText)findViewById(R.id.edit_handno);
		editHandno.addTextChangedListener(new EditChangedListener(editHandno));
		editRemark= (EditText)findViewById(R.id.edit_remark);
		editCurr = (EditText)findViewById(R.id.edit_curr);
		// Prefills the full balance, formatted to two decimals, so the user pays it all unless
		// they edit it.
		editCurr.setText(ToolUtil.formatNumber(balcurr,2));
		editCurr.setOnFocusChangeListener(onMyFocusChangeListener);
		// The house defaults to the one on the open note screen; in add mode the picker with
		// request 102 can replace it.
		houseid = Cgrk_noteActivity.instance.houseid;
		textHousename.setText(Cgrk_noteActivity.instance.textHousename.getText().toString());
		// The handler defaults to the logged-in user until the employee picker returns.
		handmanid = userInfo.getUserid();
		textHandmanname.setText(userInfo.getUsername());

		itemNotedate = (LSettingItem)findViewById(R.id.item_notedate);
		itemHousename = (LSettingItem)findViewById(R.id.item_housename);
		itemPayname = (LSettingItem)findViewById(R.id.item_payname);
		itemHandmanname = (LSettingItem)findViewById(R.id.item_handmanname);
		// In add mode each item opens a picker screen; request codes 102, 114 and 108 are matched
		// in onActivityResult.
		if(opfs == 0) {
			itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean isChecked) {
					datePickerNotedate.show(textNotedate.getText().toString());
				}
			});
			// The date is kept to the minute as "yyyy-MM-dd HH:mm", and save appends ":00" for the
			// seconds.
			textNotedate.setText(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm"));
			initDatePicker();
			itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Cgrk_pay1Activity.this, HouseHelpActivity.class);
					startActivityForResult(intent,102);
				}
			});

			itemPayname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Cgrk_pay1Activity.this, PayHelpActivity.class);
					startActivityForResult(intent,114);
				}
			});

			itemHandmanname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean isChecked) {
					Intent intent = new Intent();
					intent.setClass(Cgrk_pay1Activity.this, EmplHelpActivity.class);
					startActivityForResult(intent,108);
				}
			});
		}else {
			// In browse mode the arrow icons are hidden, hints are cleared and inputs are disabled
			// before the stored record is fetched.
			itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemHandmanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemPayname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
			editRemark.setHint("");
			editHandno.setHint("");
			editCurr.setEnabled(false);
			editHandno.setEnabled(false);
			editRemark.setEnabled(false);
			
			//开始加载数据
			myLoaddata();
		}
	}

	private void myLoaddata() {
		// Requests one payment by noteno, and fieldlist names the columns the server should
		// return, including the joined names shown on screen.
		String url=userInfo.getApiurl()+"paycurr/get.do";
		JSONObject dataobj=new JSONObject();
		try {
			dataobj.put("noteno",noteno);
			dataobj.put("fieldlist", "a.noteno,a.notedate,a.curr,a.gdcurr,a.remark,a.provid,a.houseid,a.payid,a.handmanid,a.handno,a.operant,a.checkman,b.provname,c.housename,d.epname as handmanname,e.payname");
		}catch(JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		// The sign combines account, user, key and the program title; the add path signs with the
		// title plus "-付款".
		String sign=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), 
				CgrkActivity.instance.progtitle);
		// The sign is inserted without quotes, so getSign must already return a valid JSON value.
		String data="{\"sign\":"+sign+",\"data\":"+dataobj+"}";
		//回调函数
		Handler handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 291 are handled, and the progress dialog is dismissed
				// only here. A reply code of 0 shows the server message, a negative code forces
				// re-login, and a positive code carries the data.
				if (msg.what == 291) {
					CustomProgressDialog.dismissprogress();
					String result = msg.obj.toString();
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						int resultcode=jsonobj.getInt("code");
						setMsg(jsonobj.getString("msg"));
						if (resultcode == 0) ToastUtil.makeText(Cgrk_pay1Activity.this,getMsg(), Toast.LENGTH_SHORT).show();
						else if (resultcode < 0) myRelogin(Cgrk_pay1Activity.this);
						else myShowData(jsonobj.getString("data"));
					} catch (JSONException e) {
						ToastUtil.makeText(Cgrk_pay1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		// The request runs off the UI thread; the Handler built above delivers the reply on the
		// thread that created it, so it may update views.
		new Thread(new AccessNetwork("POST",url,data,handler)).start();
	}

	private void myShowData(String data) {
		JSONObject dataobj,onejsonobj;
		JSONArray jsonarray;
		try {
			Double curr;
			dataobj = new JSONObject(data);
			// "list" holds a JSON array as a string and only its first row is shown; an empty list
			// throws JSONException, which the catch below reports.
			jsonarray = new JSONArray(dataobj.getString("list"));
			onejsonobj = jsonarray.getJSONObject(0);
			// Keeps the first 16 characters, matching the "yyyy-MM-dd HH:mm" format used in add
			// mode, so notedate must be at least that long.
			textNotedate.setText(onejsonobj.getString("notedate").substring(0,16));
			textHousename.setText(onejsonobj.getString("housename"));
			textPayname.setText(onejsonobj.getString("payname"));
			curr = Double.parseDouble(onejsonobj.getString("curr"));
			editCurr.setText(ToolUtil.formatDecimal(curr, 2));
			textHandmanname.setText(onejsonobj.getString("handmanname"));
			editRemark.setText(onejsonobj.getString("remark"));
			editHandno.setText(onejsonobj.getString("handno"));
		}catch(JSONException e) {
			ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the field loses focus, its text is parsed and rounded to two places, then shown
	 * formatted, or cleared if it is zero or not a number. For example, "abc" becomes 0.0 and the
	 * field is emptied.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener(){
		public void onFocusChange(View v, boolean hasFocus){					
			if(!hasFocus) {
				Double curr = 0.0;
				if (!editCurr.getText().toString().equals("")) {
					try {
						curr = Double.parseDouble(editCurr.getText().toString());
						curr = ToolUtil.formatDouble(curr,2);
					} catch (NumberFormatException e) {
						curr = 0.0;
					}
				}
				if (curr == 0) editCurr.setText("");
				else editCurr.setText(ToolUtil.formatNumber(curr, 2));
			}
		}			
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive result codes set by
		// the help screens are applied here.
		if(resultCode <= 0) return;
		switch (requestCode) {
			case 102:
				textHousename.setText(data.getStringExtra("housename"));
				// A missing extra gives 0, which save treats as "not chosen".
				houseid = data.getLongExtra("houseid", 0);
				break;
			case 108:
				textHandmanname.setText(data.getStringExtra("epname"));
				handmanid = data.getLongExtra("epid", 0);
				break;
			case 114:
				textPayname.setText(data.getStringExtra("payname"));
				// A missing payid gives 0, which passes the payid < 0 check in save.
				payid = data.getLongExtra("payid",0);
				break;
			default:
				break;
		}
	}

	@Override
	protected void myRightButtonClick() {
		// Checks run in this order: payment method, amount, balance, house and handler. The first
		// one that fails shows a toast and stops the save.
		if (payid < 0) {
			ToastUtil.makeText(this,"请选择结算方式!",Toast.LENGTH_SHORT).show();
			return;
		}
		Double curr = 0.0;
		// Blank input leaves curr at 0.0, and unparseable input falls back to 0.0; either case is
		// then rejected as a missing amount.
		if(!ToolUtil.isNull(editCurr.getText().toString().trim())) {
			try {
				curr = Double.parseDouble(editCurr.getText().toString());
				curr = ToolUtil.formatDouble(curr, 2);
				curr = ToolUtil.formatDouble(curr, 2);
			} catch (NumberFormatException e) {
				curr = 0.0;
			}
		}
		if(curr == 0) {
			ToastUtil.makeText(this,"请输入付款金额!",Toast.LENGTH_SHORT).show();
			editCurr.requestFocus();
			return;
		}
		// For example, with a balcurr of 100.0, an entry of 120 is refused and focus returns to
		// the amount field.
		if(curr > balcurr) {
			ToastUtil.makeText(this,"付款金额不允许大于未付余额:"+balcurr+"!",Toast.LENGTH_SHORT).show();
			editCurr.requestFocus();
			return;
		}
		if (houseid == 0) {
			ToastUtil.makeText(this,"请选择店铺!",Toast.LENGTH_SHORT).show();
			return;
		}
		if (handmanid == 0) {
			ToastUtil.makeText(this,"请选择业务员!",Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject dataobj=new JSONObject();
		String url=userInfo.getApiurl()+"paycurr/add.do";
		try {
			// provid and gdnoteno tie the payment to the open purchase note; curr and gdcurr both
			// receive the same validated amount.
			dataobj.put("provid", Cgrk_noteActivity.instance.provid);
			dataobj.put("gdnoteno", Cgrk_noteActivity.instance.getNoteno());
			dataobj.put("notedate", textNotedate.getText().toString()+":00");
			dataobj.put("payid", payid);
			dataobj.put("statetag",1);
			dataobj.put("houseid", houseid);
			dataobj.put("handmanid", handmanid);
			dataobj.put("curr", curr);
			dataobj.put("gdcurr", curr);
			dataobj.put("handno", editHandno.getText().toString().toUpperCase());
			dataobj.put("remark", editRemark.getText().toString());
		}catch(JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		// This final copy lets the anonymous Handler record the amount that was actually sent.
		final Double curr0=curr;
		String sign=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),CgrkActivity.instance.progtitle+"-付款");
		String data="{\"sign\":"+sign+",\"data\":"+dataobj+"}";
		//回调函数
		Handler handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					CustomProgressDialog.dismissprogress();
					String result = msg.obj.toString();
					JSONObject jsonobj;
					try {
						jsonobj = new JSONObject(result);
						int resultcode=jsonobj.getInt("code");
						setMsg(jsonobj.getString("msg"));
						if (resultcode == 0) ToastUtil.makeText(Cgrk_pay1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
						else if (resultcode < 0) myRelogin(Cgrk_pay1Activity.this);
						else {
							// On success the server returns the new noteno. The Paycurr is built
							// from it, the on-screen names and curr0, appended to the payment
							// list, and the screen then closes.
							JSONObject dataobj = new JSONObject(jsonobj.getString("data"));
							Paycurr onepaycurr = new Paycurr();
							onepaycurr.setNoteno(dataobj.getString("noteno"));
							onepaycurr.setNotedate(textNotedate.getText().toString());
							onepaycurr.setHousename(textHousename.getText().toString());
							onepaycurr.setHandmanname(textHandmanname.getText().toString());
							onepaycurr.setPayname(textPayname.getText().toString());
							onepaycurr.setCurr(curr0);
							Cgrk_payActivity.instance.myAdd(onepaycurr);
							ToastUtil.makeText(Cgrk_pay1Activity.this,"增加成功，请继续增加下一个...",Toast.LENGTH_SHORT).show();
							myReturn();  //返回上一层
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Cgrk_pay1Activity.this,"网络连接异常，请检查！",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST",url,data,handler)).start();
	}

	private void initDatePicker() {
		// The picker writes its choice back into textNotedate, and the item click reopens it at
		// that same text, so the two stay in step.
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59");
		// The picker cannot be dismissed by tapping outside it; it shows hours and minutes, does
		// not scroll in a loop and shows no animation.
		datePickerNotedate.setCancelable(false);
		datePickerNotedate.setCanShowPreciseTime(true);
		datePickerNotedate.setScrollLoop(false);
		datePickerNotedate.setCanShowAnim(false);
	}
}
