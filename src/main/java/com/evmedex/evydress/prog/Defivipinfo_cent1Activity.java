/*
 * Records one points adjustment for a guest, either an increase (fs 0) or a decrease (fs 1), by
 * validating the form and posting it to guestcent/add.do on a background thread. The screen works
 * only while DefivipinfoActivity.instance exists: it reads the store, user info and sign title
 * from that screen. On success it also writes the new record and the returned totals into that
 * screen and into Defivipinfo_centActivity.instance. The success path therefore needs the list
 * screen to still be alive. Each save is one request; the screen closes only when the server
 * answers with a positive code.
 */
package com.evmedex.evydress.prog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.datepicker.CustomDatePicker;
import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.HouseHelpActivity;
import com.evmedex.evydress.model.Guestcent;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.DateUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.toprightmenu.TopRightMenu;
import com.leon.lib.settingview.LSettingItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Defivipinfo_cent1Activity extends BaseActivity {
	private TextView textHousename, textNotedate;
	private EditText editCent, editXfcurr, editRemark, editXsnoteno;
	private LSettingItem itemHousename, itemNotedate;
	private CustomDatePicker datePickerNotedate;
	private int itemindex;
	private String notedatebak;
    private  TopRightMenu mTopRightMenu;
    private Button buttoncall;

	/**
	 * houseid of 0 or less means no store is chosen, and mySave refuses to send in that case.
	 */
	private Long guestid = 0L, houseid = 0L;

	private Integer fs=0;

	private int indexPricetype, indexPricetype1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent detail screen supplies the store, the user info and the sign title, so
		// without it the screen closes before any view is inflated.
		if (DefivipinfoActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_defivipinfo_cent1);
		myInit(true);
		Bundle extras = getIntent().getExtras();
		guestid = extras.getLong("guestid");
		// fs is sent unchanged to the server and stored on the new record; 0 selects the add
		// title, and any other value selects the subtract title.
		fs=extras.getInt("fs");
		if(fs==0) {
			textTitle.setText("增加积分");
		}
		else
		{
			textTitle.setText("减少积分");
		}
		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		initView();
        houseid = DefivipinfoActivity.instance.userInfo.getHouseid();
        textHousename.setText(DefivipinfoActivity.instance.userInfo.getHousename());
		// The text keeps only the first 16 characters of the server time (date plus hours and
		// minutes). mySave later appends ":00" to restore the seconds field.
		textNotedate.setText(DateUtil.getServerDatetime().substring(0, 16));

	}


	@Override
	protected void myReturn() {
		finish();
	}

	private void initView() {
		ScrollView sc_view = (ScrollView) findViewById(R.id.sc_view);
		sc_view.setVerticalScrollBarEnabled(false);
		sc_view.setHorizontalScrollBarEnabled(false);
		editCent = (EditText) findViewById(R.id.edit_cent);
		editXfcurr = (EditText) findViewById(R.id.edit_xfcurr);
		editRemark = (EditText) findViewById(R.id.edit_remark);
		editXsnoteno = (EditText) findViewById(R.id.edit_xsnoteno);

		textHousename = (TextView) findViewById(R.id.text_housename);
		itemHousename = (LSettingItem) findViewById(R.id.item_housename);
		itemHousename.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean isChecked) {
				Intent intent = new Intent();
				intent.setClass(Defivipinfo_cent1Activity.this, HouseHelpActivity.class);
				startActivityForResult(intent, 102);
			}
		});
		initDatePicker();
		itemNotedate = (LSettingItem) findViewById(R.id.item_notedate);
		textNotedate = (TextView) findViewById(R.id.text_notedate);
		itemNotedate.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
			public void click(boolean isChecked) {
				// The current text is passed to the picker as its starting value, so it must stay
				// in the same minute-precision format that long2Str(timestamp, true) writes back.
				notedatebak = textNotedate.getText().toString();
				datePickerNotedate.show(notedatebak);
			}
		});

	}

	private void initDatePicker() {
		datePickerNotedate = new CustomDatePicker(this, new CustomDatePicker.Callback() {
			@Override
			public void onTimeSelected(long timestamp) {
				textNotedate.setText(DateUtil.long2Str(timestamp, true));
			}
		}, "1900-01-01 18:00", "2099-12-31 23:59");
		// The confirm button is rewired to forward the click to the picker's own onClick handler,
		// which then calls onTimeSelected.
		datePickerNotedate.getmPickerDialog().findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				datePickerNotedate.onClick(v);
            }
        });
		datePickerNotedate.setCancelable(false);
		datePickerNotedate.setCanShowPreciseTime(true);
		datePickerNotedate.setScrollLoop(false);
		datePickerNotedate.setCanShowAnim(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes are accepted, so Activity.RESULT_OK (-1) and RESULT_CANCELED
		// (0) are both ignored. The store picker must return a positive code for its choice to
		// take effect.
		if (resultCode <= 0)
			return;

		if (requestCode == 102) { // 选择店铺
			textHousename.setText(data.getStringExtra("housename"));
			houseid = data.getLongExtra("houseid", 0);
		}

	}

	@Override
	protected void myRightButtonClick() {
		mySave();
	}

	private void mySave() {

		if (houseid <= 0 ) {
			ToastUtil.makeText(this, "请选择店铺!", Toast.LENGTH_SHORT).show();
			return;
		}

		// An empty points field counts as 0 rather than as an error; a non-numeric one stops the
		// save and moves focus back to the field.
		Float cent=0F;
		if (!editCent.getText().toString().equals("")) {
			if (!ToolUtil.isNumeric(editCent.getText().toString())) {
				ToastUtil.makeText(this, "积分无效，请重新输入!", Toast.LENGTH_SHORT).show();
				editCent.requestFocus();
				return;
			}
			cent = Float.parseFloat(editCent.getText().toString());
		}
		Double xfcurr = 0.00;
		if (!editXfcurr.getText().toString().equals("")) {
			if (!ToolUtil.isNumeric(editXfcurr.getText().toString())) {
				ToastUtil.makeText(this, "消费金额无效，请重新输入!", Toast.LENGTH_SHORT).show();
				editXfcurr.requestFocus();
				return;
			}
			// The spending amount is rounded to two decimals before it is checked and sent.
			xfcurr = ToolUtil.formatDouble(Double.parseDouble(editXfcurr.getText().toString()), 2);
		}
		// At least one of the two amounts must be non-zero. For example, an empty points field
		// with spending "0" is rejected, while points "5" with empty spending is accepted.
		if (cent == 0 && xfcurr == 0) {
			ToastUtil.makeText(this, "积分与消费金额不允许都为零!", Toast.LENGTH_SHORT).show();
			editCent.requestFocus();
			return;
		}
        // The fields are rewritten in formatted form because the success handler re-parses these
        // same texts with Float.parseFloat and Double.parseDouble. ToolUtil.formatNumber must
        // therefore produce plain numeric text.
        editCent.setText(ToolUtil.formatNumber(cent,0));
        editXfcurr.setText(ToolUtil.formatNumber(xfcurr,2));

		if (editRemark.getText().toString().equals("")){
			ToastUtil.makeText(this, "请输入备注!", Toast.LENGTH_SHORT).show();
			editRemark.requestFocus();
            return;
		}

		JSONObject reqdata = new JSONObject();
        String funcode = userInfo.getApiurl();
		try {
			funcode = funcode + "guestcent/add.do";
			reqdata.put("guestid", guestid);
			reqdata.put("houseid", houseid);
			reqdata.put("cent", cent);
			reqdata.put("xfcurr", xfcurr);
			reqdata.put("remark",editRemark.getText().toString());
			reqdata.put("xsnoteno", editXsnoteno.getText().toString());
			// The ":00" turns the minute-precision text back into a full time with seconds.
			reqdata.put("notedate", textNotedate.getText().toString() + ":00");
			reqdata.put("ly", 0);
			reqdata.put("fs", fs);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}

		// The body is hand-assembled as {"sign":...,"data":...}. The sign comes from the account,
		// user and access key together with the parent screen's title; reqdata is written in its
		// JSON string form.
		String param = "{\"sign\":" + HttpUtil.getSign(
                userInfo.getAccid(),
                userInfo.getUserid(),
                userInfo.getAccesskey(),
                DefivipinfoActivity.instance.progtitle)
                + ",\"data\":" + reqdata + "}";

        Handler progressHandler = new Handler() {
        	public void handleMessage(Message msg) {
        		// Only messages whose what is 291 are handled. The progress dialog is dismissed
        		// first so that every outcome below clears it.
        		if (msg.what == 291) {
					CustomProgressDialog.dismissprogress();
        			String json = msg.obj.toString();

        			try {
        				JSONObject jobj = new JSONObject(json);
        				int code = jobj.getInt("code");
        				setMsg(jobj.getString("msg"));

        				// Code 0 carries a server message and leaves the form open so it can be
        				// corrected and saved again.
        				if (code == 0) {
        					ToastUtil.makeText(Defivipinfo_cent1Activity.this, getMsg(), Toast.LENGTH_SHORT).show();
        				}
        				else if (code < 0){
                    		myRelogin(Defivipinfo_cent1Activity.this);
        				}
						else
						{
							// Only id and notedate come from the server. The other fields of the
							// new record are taken from the form, and the two balances come from
							// the server's running totals.
							JSONObject resp = new JSONObject(jobj.getString("data"));
                            Guestcent guestcent= new Guestcent();
                            guestcent.setId(resp.getLong("id"));
                            guestcent.setNotedate(resp.getString("notedate"));
                            guestcent.setHousename(textHousename.getText().toString());
                            guestcent.setCent(Float.parseFloat(editCent.getText().toString()));
                            guestcent.setXfcurr(Double.parseDouble(editXfcurr.getText().toString()));
                            guestcent.setRemark(editRemark.getText().toString());
                            guestcent.setFs(fs);
                            Float balcent = Float.parseFloat(resp.getString("totalcent"));
                            Double xfcurr = resp.getDouble("totalxfcurr");

                            // The record is prepended to the list screen's rows and keys, so a
                            // later page load that returns the same id skips it.
                            Defivipinfo_centActivity.instance.myAdd(guestcent);

                            // The row currently open in the parent list (viewIndex) gets the new
                            // totals, keeping it in step without a reload.
                            DefivipinfoActivity.instance.datasetList.get(DefivipinfoActivity.instance.viewIndex).setBalcent(balcent);
                            DefivipinfoActivity.instance.datasetList.get(DefivipinfoActivity.instance.viewIndex).setXfcurr(xfcurr);

                            Defivipinfo_centActivity.instance.textBalcent.setText(ToolUtil.formatNumstr(""+balcent));
                            Defivipinfo_centActivity.instance.textXfcurr.setText(ToolUtil.formatDecimal(xfcurr,2));
                            finish();
						}
        			} catch (JSONException e) {
        				// Any missing field or bad JSON in the reply ends up here, and the form
        				// stays open.
        				ToastUtil.makeText(Defivipinfo_cent1Activity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
        				e.printStackTrace();
        			}
        		}
        	}
        };
		CustomProgressDialog.showprogress(this,"",false);
        // AccessNetwork runs off the main thread and posts the reply to progressHandler. The
        // handler was created on this thread, so its UI updates run here.
        new Thread(new AccessNetwork("POST", funcode, param, progressHandler)).start();

	}

	private void myLoad(String json) {
	}

}
