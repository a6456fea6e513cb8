/*
 * Runs the checkout screen for the sale note held by LskpActivity.instance. It takes that note's
 * total and loads the store's payment methods into a list, each starting at zero. The amounts
 * typed per method are added up as paid, and change is paid minus due. Picking a promotion goes
 * through SaleplanHelpActivity (request 120) and saleprom.do, then reloads the note lines and
 * recalculates from the new discount. The save button confirms, then posts checkout.do. Every
 * request builds a signed JSON body, runs AccessNetwork on a new thread and handles the reply on
 * the main thread: code 0 shows the message, a negative code re-logs in, and a positive code means
 * success.
 */
package com.evmedex.evydress.prog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.help.SaleplanHelpActivity;
import com.evmedex.evydress.model.Wareoutpay;
import com.evmedex.pullview.PullListView;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.leon.lib.settingview.LSettingItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amounts live in the fields totalcurr, freecurr, checkcurr, paycurr and changecurr. The focus
 * listeners, the adapter and the network handlers all read and write these same fields.
 */
public class Lskp_skActivity extends BaseActivity implements PullListView.LoadListener {

	public PullListView listView;
	public MyAdapter myAdapter=new MyAdapter();
	/**
	 * Holds one Wareoutpay per payment method. An index in this list is the adapter position, and
	 * it is also the tag stored on each row's amount box.
	 */
	public ArrayList<Wareoutpay> datasetList=new ArrayList<Wareoutpay>();
	private Boolean modifyEnabled;
	private EditText editTotalcurr,editFreecurr,editCheckcurr,editChangecurr,editPaycurr;
	private boolean showcent=false;
	private EditText editCent;
	private TextView textActionname;
	private LSettingItem itemactionname,itemcent;

	/**
	 * checkcurr is always recomputed as totalcurr minus freecurr, and changecurr as paycurr minus
	 * checkcurr. curr0 keeps the value a box had when it gained focus, so that on focus loss
	 * either listener can tell whether the value changed.
	 */
	private Double totalcurr=0.0,checkcurr=0.0,freecurr=0.0,changecurr=0.0,paycurr=0.0,curr0;
	private Float cent=0.0f;
	public int viewIndex;
	private String pCxnoteno;
	/**
	 * pCxnoteno is the chosen promotion number sent at checkout. A pvJfbj of 0 means the promotion
	 * awards no points.
	 */
	private Integer pvNtid,pvJfbj;


	/**
	 * Row height in pixels, used in myLoadView to size the list so every payment row is visible.
	 */
	public Integer iItemHeight=ToolUtil.dip2px(40);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lskp_sk);

		modifyEnabled=true;
		myInit(modifyEnabled);
		
		textTitle.setText("收银结算");
		buttonRight.setBackgroundResource(R.drawable.go_save_32dp);
		
		editTotalcurr=(EditText)findViewById(R.id.edit_totalcurr);
		editFreecurr=(EditText)findViewById(R.id.edit_freecurr);
		editCheckcurr=(EditText)findViewById(R.id.edit_checkcurr);
		editChangecurr=(EditText)findViewById(R.id.edit_changecurr);
		editPaycurr=(EditText)findViewById(R.id.edit_paycurr);
		// The points rows appear only for a guest (guestid above 0) whose point rate is positive.
		// showcent then guards every later use of editCent, which stays null otherwise.
		if(LskpActivity.instance.guestid>0&&LskpActivity.instance.vipcentrate>0){
			editCent=(EditText)findViewById(R.id.edit_cent);

			itemcent=(LSettingItem)findViewById(R.id.item_cent);
			itemcent.setVisibility(View.VISIBLE);

			textActionname=(TextView)findViewById(R.id.text_actionname);
			itemactionname=(LSettingItem)findViewById(R.id.item_actionname);
			itemactionname.setVisibility(View.VISIBLE);
			itemactionname.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
				@Override
				public void click(boolean checkState) {
					Intent intent=new Intent();
					intent.setClass(Lskp_skActivity.this,SaleplanHelpActivity.class);
					intent.putExtra("noteno", LskpActivity.instance.getNoteno());
					// The date text is given ":00" seconds before it is sent. myCheckout formats
					// the date the same way.
					intent.putExtra("notedate",LskpActivity.instance.textNotedate.getText().toString()+":00" );
					intent.putExtra("houseid", LskpActivity.instance.houseid);
					// Request code 120 is the one onActivityResult matches for the promotion
					// picker.
					startActivityForResult(intent, 120);
				}
			});
			showcent=true;
		}


		//得到焦点时记录原值，失去焦点时按优惠金额重新计算结算金额
		editFreecurr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(editFreecurr.getText().toString().equals("")) {
						curr0=0.0;
					}else{
						curr0=myParseCurr(editFreecurr.getText().toString());
					}
				}else{
					// A blank box counts as zero. Any other text is parsed and rounded to two
					// places with ToolUtil.formatDouble.
					freecurr=0.0;
					if(!editFreecurr.getText().toString().equals("")) {
						freecurr = ToolUtil.formatDouble(myParseCurr(editFreecurr.getText().toString()), 2);
					}
					// Zero is shown as a blank box instead of 0.00.
					if(freecurr==0){
						editFreecurr.setText("");
					}else {
						editFreecurr.setText(ToolUtil.formatNumber(freecurr, 2));
					}
					// Due and change are recalculated only when the value differs from the one
					// recorded at focus gain. Example: total 100 and discount 10 give due 90; with
					// paid 0, change is -90.
					if(freecurr!=curr0){
						checkcurr=totalcurr-freecurr;
						editCheckcurr.setText(ToolUtil.formatNumber(checkcurr,2));
						changecurr=paycurr-checkcurr;
						editChangecurr.setText(ToolUtil.formatNumber(changecurr,2));
					}
				}
				// Points are refreshed on every focus change of the discount box, both gain and
				// loss.
				if(showcent){
					// Points are the floor of the amount due times the rate, or 0 when the
					// promotion gives no points. Example: due 90.5 at rate 1 gives 90 points.
					cent=(pvJfbj!=null&&pvJfbj==0)?0.0f:(float)Math.floor(checkcurr*LskpActivity.instance.vipcentrate);
					editCent.setText(ToolUtil.formatNumber(cent,0));
				}
			}
		});

		listView = (PullListView) findViewById(R.id.listView);
        listView.setInteface(this);
		
		//设置item之间分割条的参数
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
        listView.setDividerHeight(2);
        listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				viewIndex=position;
			}
		});
		// Starting state: due equals total, nothing is paid, and change is minus the due amount.
		// Example: a total of 58 gives change -58.
		totalcurr=LskpActivity.instance.totalcurr;
		
		checkcurr=totalcurr;
		freecurr=0.0;
		paycurr=0.0;
		changecurr=paycurr-checkcurr;
		
		editTotalcurr.setText(ToolUtil.formatNumber(totalcurr,2));
		editCheckcurr.setText(ToolUtil.formatNumber(checkcurr,2));
		editPaycurr.setText(ToolUtil.formatNumber(paycurr,2));
		editChangecurr.setText(ToolUtil.formatNumber(changecurr,2));

		if(showcent){
			// No promotion can be chosen yet at this point, so pvJfbj is not checked here.
			cent=(float)Math.floor(checkcurr* LskpActivity.instance.vipcentrate);
			editCent.setText(ToolUtil.formatNumber(cent,0));
		}

		myFind();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only positive result codes go on. RESULT_OK (-1) and RESULT_CANCELED (0) both return
		// here, so the picker has to report success with a positive code.
		if (resultCode <= 0)
			return;
		switch (requestCode) {
			case 120:
				// The picker returns the promotion's display name in actionname and its number in
				// actionno.
				textActionname.setText(data.getStringExtra("actionname"));
				mySetsaleprom(data.getStringExtra("actionno"));
				break;
		}
	}


	/**
	 * Posts the note number and promotion number to saleprom.do. On success it stores the
	 * promotion's discount and point flag, resets LskpActivity's list paging, and reloads the note
	 * lines through myLoaddata1.
	 */
	private void mySetsaleprom(String cxno0){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("noteno", LskpActivity.instance.getNoteno());
			jsonData.put("cxnoteno",cxno0);
		} catch (JSONException e) {
			ToastUtil.makeText(CgrkActivity.instance,  "系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		// The sign text is spliced in as it is, so getSign must already return a valid JSON value.
		String data = "{\"sign\":" + sign + "," + "\"data\":" + jsonData
				+ "}";
		String httpUrl = userInfo.getApiurl() +  "waresaleh/saleprom.do";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only messages whose what is 291 are processed.
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject rootObj = new JSONObject(result);
						int code = rootObj.getInt("code");
						System.out.println(">>>>> "+rootObj.toString());
						if (code == 0) {
							ToastUtil.makeText(Lskp_skActivity.this, rootObj.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(rootObj.getString("msg"));
							myRelogin(Lskp_skActivity.this);
						} else {
							// The number "******" cancels the promotion: the number is cleared,
							// the discount goes back to 0 and points are allowed again.
							if (cxno0.equals("******")){
								pCxnoteno="";
								freecurr=0.0;
								pvJfbj=1;
							}else{
								// The data member is itself a JSON string. It supplies ntid, the
								// discount amount freecurr and the point flag jfbj.
								JSONObject dataObj=new JSONObject(rootObj.getString("data"));
								pvNtid=dataObj.getInt("ntid");
								freecurr=dataObj.getDouble("freecurr");
								pvJfbj=dataObj.getInt("jfbj");
								pCxnoteno=cxno0;
							}

							// Paging on LskpActivity is reset to page 1 with an unknown record
							// count (-1), and its rows and keys are cleared. This lets the reload
							// start from the beginning without keeping old lines.
							LskpActivity.instance.page=1;
							LskpActivity.instance.totalrecord=-1;
							LskpActivity.instance.showrecord=0;
							LskpActivity.instance.datasetList.clear();
							LskpActivity.instance.myAdapter.notifyDataSetChanged();

							LskpActivity.instance.keys.clear();
							myLoaddata1();
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_skActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

			}
		};
		CustomProgressDialog.showprogress(Lskp_skActivity.this, "", false);
		new Thread(new AccessNetwork("POST", httpUrl, data, handler)).start();
	}

	/**
	 * Fetches the note's lines for LskpActivity's current page and passes them to
	 * LskpActivity.myLoadView, which updates its totalcurr. The amounts here are then recalculated
	 * from that new total and the freecurr set by mySetsaleprom.
	 */
	protected void myLoaddata1() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("page",LskpActivity.instance.page);
			jsonData.put("pagesize",LskpActivity.instance.pagesize);
			jsonData.put("fieldlist","*" );
			jsonData.put("noteno", LskpActivity.instance.getNoteno());
		} catch (JSONException e) {
			ToastUtil.makeText(LskpActivity.instance,  "系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		String data = "{\"sign\":" + sign + "," + "\"data\":" + jsonData
				+ "}";
		String httpUrl = userInfo.getApiurl() +  "wareoutm/listWarecolor.do";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject rootObj = new JSONObject(result);
						int code = rootObj.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Lskp_skActivity.this, rootObj.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(rootObj.getString("msg"));
							myRelogin(Lskp_skActivity.this);
						} else {
							LskpActivity.instance.myLoadView(rootObj.getString("data"));
							LskpActivity.instance.myAdapter.notifyDataSetChanged();
							//重新计算应收、实付及找零金额
							totalcurr=LskpActivity.instance.totalcurr;
							checkcurr=totalcurr-freecurr;
							paycurr=0.0;
							changecurr=paycurr-checkcurr;

							editFreecurr.setText(ToolUtil.formatNumber(freecurr,2));
							editTotalcurr.setText(ToolUtil.formatNumber(totalcurr,2));
							editCheckcurr.setText(ToolUtil.formatNumber(checkcurr,2));
							editPaycurr.setText(ToolUtil.formatNumber(paycurr,2));
							editChangecurr.setText(ToolUtil.formatNumber(changecurr,2));

							// A pvJfbj of 0 gives 0 points. Otherwise points are the floor of due
							// times the guest rate, so due 180.6 at rate 0.5 gives 90.
							if (pvJfbj==0){
								cent=0.0f;
							}else{
								cent=(float)Math.floor(checkcurr* LskpActivity.instance.vipcentrate);
							}
							editCent.setText(ToolUtil.formatNumber(cent,0));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_skActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

			}
		};
		CustomProgressDialog.showprogress(Lskp_skActivity.this, "", false);
		new Thread(new AccessNetwork("POST", httpUrl, data, handler)).start();
	}

	/**
	 * The list is cleared before loading so the payment methods are not added twice.
	 */
	private void myFind() {
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();
	}

	/**
	 * Requests the payment methods from payway/listall.do with qtuse 1 and noused 0. showpayv "0"
	 * is added only when there is no guest (guestid is 0).
	 */
	private void myLoaddata() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("qtuse", 1);
			jsonData.put("noused", 0);
			if (LskpActivity.instance.guestid==0){
				jsonData.put("showpayv", "0");
			}
		} catch (JSONException e) {
			ToastUtil.makeText(CgrkActivity.instance,  "系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(), userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		String data = "{\"sign\":" + sign + "," + "\"data\":" + jsonData
				+ "}";
		String httpUrl = userInfo.getApiurl() +  "payway/listall.do";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String result = msg.obj.toString();
					try {
						JSONObject rootObj = new JSONObject(result);
						int code = rootObj.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(Lskp_skActivity.this, rootObj.getString("msg"), Toast.LENGTH_SHORT).show();
							CustomProgressDialog.dismissprogress();
						} else if (code < 0) {
							setMsg(rootObj.getString("msg"));
							myRelogin(Lskp_skActivity.this);
						} else {
							myLoadView(rootObj.getString("data"));
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Lskp_skActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

			}
		};
		CustomProgressDialog.showprogress(Lskp_skActivity.this, "", false);
		new Thread(new AccessNetwork("POST", httpUrl, data, handler)).start();
	}

	/**
	 * Reads the list array from the data string. An empty array shows a message and leaves the
	 * list empty. Each entry becomes a row with its id and name and an amount of 0.
	 */
	private void myLoadView(String result) {
		try {
			JSONObject rootObj=new JSONObject(result);
			JSONArray jsonArray=new JSONArray(rootObj.getString("list"));
			if(jsonArray.length()<=0){
				ToastUtil.makeText(this, "本单据没有任何收款记录！", Toast.LENGTH_SHORT).show();
				return;
			}
			Wareoutpay wareoutpay = null;
			// pvCurr is never changed, so the paid box shows 0.00 after loading.
			Double pvCurr=0.0;
			int cnt=jsonArray.length();
			for(int i=0;i< cnt;i++){
				JSONObject rsObj=jsonArray.getJSONObject(i);
				wareoutpay=new Wareoutpay();
				wareoutpay.setPayid(rsObj.getLong("payid"));
				wareoutpay.setPayname(rsObj.getString("payname"));
				wareoutpay.setCurr(0.0);
				datasetList.add(wareoutpay);
			}
			editPaycurr.setText(ToolUtil.formatNumber(pvCurr,2));
			myAdapter.notifyDataSetChanged();
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// The height is set for one more row than there are methods. Example: 3 methods give 4
			// * iItemHeight pixels.
			layoutParams.height = (datasetList.size()+1)* iItemHeight;
			listView.setLayoutParams(layoutParams);
		}catch(Exception ex){
			myAdapter.notifyDataSetChanged();
			ToastUtil.makeText(this, "数据异常:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
		
	@Override
	protected void myReturn() {
		finish();
	}

	/**
	 * Moving focus to the title first makes any focused amount box lose focus. Its listener then
	 * commits the typed value into paycurr before the paid check below runs.
	 */
	@Override
	protected void myRightButtonClick() {
		textTitle.setFocusable(true);
		textTitle.setFocusableInTouchMode(true);
		textTitle.requestFocus();

		// Checkout is refused while paid is below due. Example: due 90 and paid 80 give -10, so it
		// is blocked; paid above due is allowed, and the extra is the change.
		if (paycurr-checkcurr<0){
			ToastUtil.makeText(this, "应收款未结清，不允许结账!", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dialog_question);
		builder.setTitle("提示信息");
		builder.setMessage("您是否要确认要结账?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				myCheckout();
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Only payment rows with a nonzero amount are sent, with id and amount as strings. The body
	 * also carries the note, date, promotion, the four amounts and the points. usecent and jfcurr
	 * are always 0.
	 */
	private void myCheckout(){
		JSONArray jsonPayArray = new JSONArray();
		int cntpay = datasetList.size();
		for (int i = 0; i < cntpay; i++) {
			if (datasetList.get(i).getCurr()!=0) {
				JSONObject jsonpay = new JSONObject();
				try {
					jsonpay.put("payid", datasetList.get(i).getPayid().toString());
					jsonpay.put("curr", datasetList.get(i).getCurr().toString());
					jsonPayArray.put(jsonpay);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		JSONObject jsonData = new JSONObject();
		String httpUrl = userInfo.getApiurl() +  "waresaleh/checkout.do";
		try {
			jsonData.put("noteno", LskpActivity.instance.getNoteno());
			jsonData.put("notedate",LskpActivity.instance.textNotedate.getText().toString()+":00");
			jsonData.put("cxnoteno", pCxnoteno);
			jsonData.put("checkcurr",checkcurr);
			jsonData.put("freecurr",freecurr);
			jsonData.put("zpaycurr", paycurr);
			jsonData.put("changecurr", changecurr);
			jsonData.put("usecent", 0);
			jsonData.put("jfcurr", 0);
			jsonData.put("cent",cent);
			jsonData.put("paylist",jsonPayArray);
		} catch (JSONException e) {
			ToastUtil.makeText(this,"系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sign = HttpUtil.getSign(userInfo.getAccid(),
				userInfo.getUserid(), userInfo.getAccesskey(),LskpActivity.instance.progtitle);
		String data = "{\"sign\":" + sign + "," + "\"data\":" + jsonData + "}";
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					// The progress dialog is closed for every reply, before the code is checked.
					CustomProgressDialog.dismissprogress();
					String result = msg.obj.toString();
					try {
						JSONObject rootObj = new JSONObject(result);
						int code = rootObj.getInt("code");
						setMsg( rootObj.getString("msg"));
						if (code == 0) {
							ToastUtil.makeText(Lskp_skActivity.this,
									getMsg(), Toast.LENGTH_SHORT).show();
						} else if (code < 0) {
							myRelogin(Lskp_skActivity.this);
						} else {
							// On success the note's status fields on LskpActivity are set to 1 and
							// 2, and mySetStatus refreshes that screen before this one closes.
							LskpActivity.instance.noteStatetag=1;
							LskpActivity.instance.zttag=2;
							LskpActivity.instance.mySetStatus();

							finish();
						}
					} catch (JSONException e) {
						ToastUtil.makeText(Lskp_skActivity.this,
								"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this, "", false);
		new Thread(new AccessNetwork("POST", httpUrl, data, handler)).start();
	}

	/**
	 * The pull list only ends its loading state here, because the payment methods are loaded in
	 * one request.
	 */
	@Override
	public void onLoad() {
        listView.loadComplete();
	}

	/**
	 * One listener is shared by every row's amount box. The listener is attached to the EditText
	 * itself, so findViewById on v finds that same box.
	 */
	View.OnFocusChangeListener onMyFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				EditText editCurr = (EditText) v.findViewById(R.id.edit_curr);
				if(editCurr.getText().toString().equals("")) {
					curr0=0.0;
				}else{
					curr0=myParseCurr(editCurr.getText().toString());
				}
			} else {
				EditText editCurr = (EditText) v.findViewById(R.id.edit_curr);
				Double curr1=0.0;
				if(!editCurr.getText().toString().equals(""))
					curr1=ToolUtil.formatDouble(myParseCurr(editCurr.getText().toString()),2);
				if(curr1==0){
					editCurr.setText("");
				}else{
					editCurr.setText(ToolUtil.formatNumber(curr1,2));
				}
				if(curr1!=curr0){
					// The tag is the row position set in getView. This local viewIndex hides the
					// field of the same name.
					Integer viewIndex=(Integer) editCurr.getTag();
					datasetList.get(viewIndex).setCurr(curr1);
					mySumPaycurr();
				}
			}
		}
	};

    /**
     * Shows one row per payment method, with its name and an editable amount. mHolder is
     * reassigned on every getView call, either to a new holder or to the one stored on the
     * recycled view.
     */
    public class MyAdapter extends BaseAdapter {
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

        class ViewHolder {
            TextView textPayname;
			EditText editCurr;
        }

        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_lskp_sk, null);
				mHolder=new Lskp_skActivity.MyAdapter.ViewHolder();
				mHolder.textPayname = (TextView)convertView.findViewById(R.id.text_payname);
				mHolder.editCurr = (EditText)convertView.findViewById(R.id.edit_curr);
				convertView.setTag(mHolder);
			}else{
				mHolder=(Lskp_skActivity.MyAdapter.ViewHolder) convertView.getTag();
			}

			Wareoutpay wareoutpay = datasetList.get(position);

			mHolder.textPayname.setText(wareoutpay.getPayname());
			// A zero amount is shown as a blank box.
			if(wareoutpay.getCurr()!=0){
				mHolder.editCurr.setText(ToolUtil.formatNumber(wareoutpay.getCurr(),2));
			}else{
				mHolder.editCurr.setText("");
			}
			// The tag and listener are set on every bind because recycled views move between
			// positions.
			mHolder.editCurr.setTag(position);
			mHolder.editCurr.setOnFocusChangeListener(onMyFocusChangeListener);

			//点击付款方式时，全部应收款记入该付款方式
			mHolder.textPayname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is ignored when isFastClick reports a rapid repeat.
					if (Lskp_skActivity.isFastClick()){
						return;
					}

					int cntpay = datasetList.size();
					for (int i = 0; i < cntpay; i++) {
						if (i==position){
							datasetList.get(i).setCurr(checkcurr);
						}else{
							datasetList.get(i).setCurr(0.0);
						}
					}
					paycurr=checkcurr;
					editPaycurr.setText(ToolUtil.formatNumber(paycurr,2));
					changecurr=paycurr-checkcurr;
					editChangecurr.setText(ToolUtil.formatNumber(changecurr,2));
					myAdapter.notifyDataSetChanged();
				}
			});

        	return convertView;
		}
    }

	/**
	 * Paid is recalculated as the sum of every row's amount. Example: 50 cash plus 40 card gives
	 * paid 90; against due 90, change is 0.
	 */
	private void mySumPaycurr(){
		paycurr=0.0;
		int cntp=datasetList.size();
		for(int i=0;i<cntp;i++){
			paycurr=paycurr+datasetList.get(i).getCurr();
		}
		editPaycurr.setText(ToolUtil.formatNumber(paycurr,2));
		changecurr=paycurr-checkcurr;
		editChangecurr.setText(ToolUtil.formatNumber(changecurr,2));
	}

	/**
	 * Text that does not parse as a number, such as "abc" or an empty string, counts as 0.0
	 * instead of throwing.
	 */
	private double myParseCurr(String s){
		try{
			return Double.parseDouble(s);
		}catch(NumberFormatException e){
			return 0.0;
		}
	}

}
