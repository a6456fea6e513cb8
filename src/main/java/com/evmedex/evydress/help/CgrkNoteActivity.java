/*
 * Shows one inbound note, chosen by the "noteno" intent extra, in read-only form. initView posts a
 * header request to wareinh/get.do on a background AccessNetwork thread, and a Handler on the UI
 * thread receives the reply. myLoadNoteHead then fills the header views, locks every editable
 * control through mySetStatus and calls myFind, which pages detail rows from
 * wareinm/listWarecolor.do. myLoadView adds each new ware/colour row to datasetList and its key to
 * keys at the same time, skipping keys already seen. MyAdapter draws those rows with Glide
 * thumbnails, and tapping a thumbnail opens a larger image dialog.
 */
package com.evmedex.evydress.help;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.evmedex.evydress.BaseNoteActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.model.Constant;
import com.evmedex.evydress.model.Wareinm;
import com.evmedex.pullview.PullXListView;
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
 * The paging counters (page, pagesize, totalrecord, showrecord), keys, listView and the header
 * views not declared here are inherited from BaseNoteActivity.
 */
public class CgrkNoteActivity extends BaseNoteActivity {
	public TextView textTotalcost;
	public TextView textProvname;
	public TextView textHousename;
	private EditText editHandno;
	private EditText editRemark;

	private LSettingItem itemTotalcost;
	private LSettingItem itemProvname;
	private LSettingItem itemHousename;

	/**
	 * Both start at 0 and are replaced with the ids read in myLoadNoteHead.
	 */
	public Long houseid=0L;
	public Long provid=0L;

	/**
	 * totalcurr is written by the header reply and again by each detail page in myLoadView, so the
	 * detail value is the one that stays.
	 */
	public Double totalcost=0.0;
	public Double totalcurr=0.0;
	public Float  totalamt=0f;
	public Boolean haveRefushItem=false;
	/**
	 * myAdd and myLoadView keep this list and keys aligned, with one "^wareid^colorid^" key per
	 * row at the same index.
	 */
	public ArrayList<Wareinm> datasetList = new ArrayList<Wareinm>();

	public MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cgrk_note); 
		myInit(false);

		Intent intent = getIntent();
		Bundle extras= intent.getExtras();
		// getExtras() must be non-null here, and noteno must be set before initView because the
		// header request sends it.
		noteno    = extras.getString("noteno");
		noteFs    = 1;
		// The title text is also passed to HttpUtil.getSign in every request here, so this string
		// becomes part of each signature's input.
		textTitle.setText("采购入库单");

		initView();

	}



	private void initView() {

		textTotalcost=(TextView)findViewById(R.id.text_totalcost);
		textProvname=(TextView)findViewById(R.id.text_provname);
		textHousename=(TextView)findViewById(R.id.text_housename);
		editHandno=(EditText)findViewById(R.id.edit_handno);
		editRemark=(EditText)findViewById(R.id.edit_remark);

		itemTotalcost=(LSettingItem)findViewById(R.id.item_totalcost);
		itemProvname=(LSettingItem)findViewById(R.id.item_provname);
		itemHousename=(LSettingItem)findViewById(R.id.item_housename);

		// The remark and hand-number rows are plain text fields, so their right-arrow icons are
		// hidden.
		View itemEditRemark=findViewById(R.id.item_remark);
		View icon1=itemEditRemark.findViewById(R.id.iv_righticon);
		icon1.setVisibility(View.INVISIBLE);

		View itemEditHandno=findViewById(R.id.item_handno);
		View icon2=itemEditHandno.findViewById(R.id.iv_righticon);
		icon2.setVisibility(View.INVISIBLE);		

		listView = (PullXListView) findViewById(R.id.listViewMx);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		// The adapter is attached while datasetList is still empty and shows rows only after
		// myLoadView fills it.
		listView.setAdapter(myAdapter);


		String url = userInfo.getApiurl() + "wareinh/get.do";
		JSONObject json = new JSONObject();
		try {
			json.put("noteno",noteno);
			// The a/b/c prefixes are table aliases, and myLoadNoteHead reads these columns by
			// their bare names.
			json.put("fieldlist","a.noteno,a.notedate,a.houseid,a.provid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,c.provname,a.totalamt,a.totalcurr,a.totalcost");
		} catch (JSONException e) {
			ToastUtil.makeText(CgrkNoteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();  
			return ;
		}

		// The signature is inserted as a raw JSON value next to the request body.
		String sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),textTitle.getText().toString()) + ",\"data\":" + json + "}";
		@SuppressLint("HandlerLeak") 
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {		
				if (msg.what == 291) {
					CustomProgressDialog.dismissprogress();
					String str = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(str);
						int status = jsonObject.getInt("code");
						setMsg(jsonObject.getString("msg"));
						// A code of 0 means the server refused the request and its msg is shown. A
						// negative code forces a re-login, and any positive code carries the
						// header in "data".
						if (status == 0) {	
							ToastUtil.makeText(CgrkNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show(); 
						} else if (status < 0) {	
							myRelogin(CgrkNoteActivity.this);
						} else {
							String records= jsonObject.getString("data");
							myLoadNoteHead(records);
						}
					} catch (JSONException e) {
						ToastUtil.makeText(CgrkNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show(); 
						e.printStackTrace();
					}
				}}};

				// The progress dialog is shown before the thread starts and is dismissed in the
				// handler once the 291 reply arrives.
				CustomProgressDialog.showprogress(this, "",false);
				new Thread(new AccessNetwork("POST", url, sign,mHandler)).start();   


	}

	@Override
	public void onBackPressed() {
		myReturn();
	}

	@Override
	protected void myReturn() {
		finish();
	}
	
	@SuppressLint("NewApi")
	private void myLoadNoteHead(String datarecords){
		try {
			JSONObject jogj = new JSONObject(datarecords);
			// Only element 0 of "list" is read. An empty list makes getJSONObject(0) throw
			// JSONException, which is caught below.
			JSONArray jsonarray = new JSONArray(jogj.getString("list"));

			JSONObject joobj=jsonarray.getJSONObject(0);
			textNoteno.setText(noteno);					
			// This needs at least 16 characters. It keeps the date and hour:minute of a
			// "yyyy-MM-dd HH:mm:ss" value.
			textNotedate.setText(joobj.getString("notedate").substring(0, 16));					
			textProvname.setText(joobj.getString("provname"));
			provid=joobj.getLong("provid");

			textHousename.setText(joobj.getString("housename"));
			houseid  = joobj.getLong("houseid");

			editRemark.setText(joobj.getString("remark"));	
			editHandno.setText(joobj.getString("handno"));

			totalcurr=Double.parseDouble(joobj.getString("totalcurr"));
			totalcost=Double.parseDouble(joobj.getString("totalcost"));
			textTotalcost.setText(ToolUtil.formatNumber(totalcost, 2));

			noteStatetag = joobj.getInt("statetag");
			// The note counts as the user's own only if operant exactly equals the logged-in
			// username.
			noteIsown=joobj.getString("operant").equals(userInfo.getUsername());

			// mySetStatus runs whatever statetag or noteIsown hold, so this screen is always
			// read-only.
			mySetStatus();

		} catch (JSONException e) {
			ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// myFind sits outside the try, so the detail rows still load even when header parsing
		// fails.
		myFind();

	}


	@SuppressLint("NewApi")
	private void mySetStatus(){
		
		itemProvname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

		itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

		itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

		itemTotalcost.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

		editRemark.setEnabled(false);
		editHandno.setEnabled(false);

		itemProvname.setmOnLSettingItemClick(null);
		itemHousename.setmOnLSettingItemClick(null);
		itemNotedate.setmOnLSettingItemClick(null);
		buttonBar.setVisibility(View.INVISIBLE);
		buttonSel.setVisibility(View.INVISIBLE);
		
		buttonSr.setVisibility(View.INVISIBLE);
		
		listView.setSlideEnabled(false);
	}


	public void myFind() {
		// totalrecord -1 marks the total as unknown until the first page replies. Clearing both
		// datasetList and keys keeps them aligned before page 1 is requested.
		page = 1;
		totalrecord= -1;
		showrecord = 0;
		datasetList.clear();
		myAdapter.notifyDataSetChanged();
		keys.clear();
		myLoaddata();
	}


	/**
	 * Puts the row and its key at index 0 and counts one more record in the total. The height adds
	 * one spare row: with 3 rows and iItemHeight 100 it becomes 400, whereas myLoadView sizes for
	 * the rows alone.
	 */
	public void myAdd(Wareinm dal) {
		datasetList.add(0, dal);
		myAdapter.notifyDataSetChanged();
		// The carets keep ids apart: ware 12 with colour 5 gives "^12^5^", while ware 1 with
		// colour 25 gives "^1^25^".
		String key= "^"+dal.getWareid().toString()+"^"+dal.getColorid()+"^";
		keys.add(0,key);
		showrecord = keys.size();
		totalrecord=totalrecord+1;
		textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = iItemHeight * (showrecord+1);   
		listView.setLayoutParams(params);		
	}

	@Override
	protected void myLoaddata() {
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			json.put("pagesize", pagesize);
			json.put("fieldlist","*");
			json.put("noteno",noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();  
			return ;
		}
		String sign = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),textTitle.getText().toString()) + ",\"data\":" + json + "}";

		String resulrUrl=userInfo.getApiurl()+"wareinm/listWarecolor.do";
		@SuppressLint("HandlerLeak") 
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 291) {
					String str = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(str);
						int status = jsonObject.getInt("code");	
						if (status == 0) {
							ToastUtil.makeText(CgrkNoteActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show(); 
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						} else if (status < 0) {
							setMsg(jsonObject.getString("msg"));
							myRelogin(CgrkNoteActivity.this);
						} else {
							String records= jsonObject.getString("data");
							myLoadView(records);
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(CgrkNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show(); 
						e.printStackTrace();
					}
				}}};

				CustomProgressDialog.showprogress(this, "",false);
				new Thread(new AccessNetwork("POST", resulrUrl, sign, mHandler)).start(); 
	}	



	/**
	 * Reads the server's overall total and the sums from the page reply. Only rows whose key is
	 * not already in keys are added to the list.
	 */
	private void myLoadView(String datarecords){
		try {
			JSONObject jogj = new JSONObject(datarecords);
			totalrecord=jogj.getInt("total");
			totalamt=Float.parseFloat(jogj.getString("totalamt"));
			totalcurr=Double.parseDouble(jogj.getString("totalcurr"));
			textSumamt.setText("总数量:"+ToolUtil.formatNumstr(totalamt.toString()));	
			
			// The amount total is always shown, but the money total appears only when
			// getShowentersale() is 1 and is masked as *** otherwise.
			if(userInfo.getShowentersale()==1){
				textSumcurr.setText("总金额:"+ToolUtil.formatNumber(totalcurr, 2));
			}else {
				textSumcurr.setText("总金额:***");
			}


			JSONArray jsonarray = new JSONArray(jogj.getString("list"));
			int jsize = jsonarray.length();
			JSONObject joobj=null;
			for (int i = 0; i < jsize; i++) {
				joobj=jsonarray.getJSONObject(i);
				Long wareid  = joobj.getLong("wareid");
				Long colorid = joobj.getLong("colorid");

				String key= "^"+wareid.toString()+"^"+colorid.toString()+"^";
				// indexOf scans the whole keys list, so a row that is already present, for example
				// one added through myAdd, is skipped instead of repeated.
				if (keys.indexOf(key)<0){
					Wareinm dal = new Wareinm();
					dal.setWareid(wareid);
					dal.setColorid(colorid);
					dal.setWareno(joobj.getString("wareno"));	
					dal.setWarename(joobj.getString("warename"));
					dal.setColorname(joobj.getString("colorname"));
					dal.setUnits(joobj.getString("units"));
					dal.setImagename(joobj.getString("imagename"));
					dal.setAmount(Float.parseFloat(joobj.getString("amount")));
					dal.setCurr(Double.parseDouble(joobj.getString("curr")));
					dal.setPrice(Float.parseFloat(joobj.getString("price")));
					dal.setPrice0(Float.parseFloat(joobj.getString("price0")));
					dal.setDiscount(Float.parseFloat(joobj.getString("discount")));
					datasetList.add(dal);
					showrecord = showrecord + 1;		
					keys.add(key);
				}
			}

			myAdapter.notifyDataSetChanged();
			// The per-row increment above is overwritten here by keys.size(), which is the real
			// row count.
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The list is made tall enough for every row, so it does not scroll inside itself. For
			// example, 4 rows at 120 px each give 480 px.
			params.height = iItemHeight * (showrecord);   
			listView.setLayoutParams(params);	

		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			showrecord = keys.size();
			textFooter.setText("已显示" + showrecord + "条记录(共" + totalrecord + "条)");
			ToastUtil.makeText(this, "数据异常:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}	

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void myShowWareImage(Wareinm dal) {
		String imageName=dal.getImagename();
		if(ToolUtil.isNull(imageName)){return ;}

		final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);

		TextView textWare = (TextView)dialog.findViewById(R.id.text_ware);
		textWare.setText(dal.getWareno()+" "+dal.getWarename());

		ImageView image   = (ImageView) dialog.findViewById(R.id.image);
		ImageButton buttonClose = (ImageButton)dialog.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}});		

		String url=Constant.ALIOSS_FILE_HOST+imageName;
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.pict_defa_ware_big)
				.fallback(R.drawable.pict_defa_ware_big)
				.error(R.drawable.pict_defa_ware_big);
		Glide.with(this).load(url).apply(options).into(image);


		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Sets the dialog width to 95% of the display, so a 1080 px wide screen gives 1026 px.
		Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
		dialog.getWindow().setAttributes(p);     //设置生效
		dialog.show();}

	/**
	 * Reads datasetList directly, so callers must call notifyDataSetChanged after changing it.
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call and used only during that call.
		 */
		private ViewHolder   mHolder;


		public int getCount() {return datasetList.size();}

		public Object getItem(int position) {return datasetList.get(position);}

		public long getItemId(int position) {return position;}

		
		/**
		 * addItem, deleteItem and updateItem change datasetList only. They leave keys, showrecord
		 * and the list height as they were.
		 */
		public int addItem(Wareinm dal) {
			datasetList.add(0,dal);
			notifyDataSetChanged();
			return getCount();}

		public int deleteItem(int index) {
			datasetList.remove(index);
			notifyDataSetChanged();
			return getCount();}


		public int updateItem(int index,Wareinm dal) {
			datasetList.set(index,dal);
			notifyDataSetChanged();
			return getCount();}




		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when no recycled one is given. A recycled view
			// reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_cgrk_note, null);
				mHolder = new ViewHolder();

				mHolder.textWareno = (TextView)convertView.findViewById(R.id.text_wareno);
				mHolder.textWarename = (TextView)convertView.findViewById(R.id.text_warename);

				mHolder.textUnits   = (TextView)convertView.findViewById(R.id.text_units);
				mHolder.textColorname   = (TextView)convertView.findViewById(R.id.text_colorname);
				mHolder.textAmount   = (TextView)convertView.findViewById(R.id.text_amount);
				mHolder.textCurr = (TextView)convertView.findViewById(R.id.text_curr);
				mHolder.textPrice   = (TextView)convertView.findViewById(R.id.text_price);
				mHolder.textPrice0   = (TextView)convertView.findViewById(R.id.text_price0);
				mHolder.textDiscount = (TextView)convertView.findViewById(R.id.text_discount);

				mHolder.imageWare = (ImageView) convertView.findViewById(R.id.image_ware);

				mHolder.front = convertView.findViewById(R.id.ll_front);
				mHolder.buttonDelete =(Button)convertView.findViewById(R.id.button_del);

				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();}
			
			final Wareinm dal=datasetList.get(position);
			mHolder.textWareno.setText(dal.getWareno());
			mHolder.textWarename.setText(dal.getWarename());
			mHolder.textUnits.setText(dal.getUnits()); 
			mHolder.textColorname.setText(dal.getColorname());	
			mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
			
			// Uses the same getShowentersale() rule as the footer to mask the four money fields.
			if(userInfo.getShowentersale()==1){
				mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(), 2));
				mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(),2));
				mHolder.textPrice0.setText(ToolUtil.formatDecimal(dal.getPrice0(),2));
				mHolder.textDiscount.setText(ToolUtil.formatDecimal(dal.getDiscount(),2));	
			}else{
				mHolder.textCurr.setText("***");
				mHolder.textPrice.setText("***");
				mHolder.textPrice0.setText("***");
				mHolder.textDiscount.setText("***");
			}
			

			String imageName=dal.getImagename();
			if(!ToolUtil.isNull(imageName)){
				// The OSS suffix asks the image service for a 100x100 fill-cropped thumbnail
				// instead of the full image.
				String strUrl = Constant.ALIOSS_FILE_HOST + imageName+"?x-oss-process=image/resize,m_fill,h_100,w_100";
				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.pict_defa_ware)
						.fallback(R.drawable.pict_defa_ware)
						.error(R.drawable.pict_defa_ware);
				Glide.with(CgrkNoteActivity.this).load(strUrl).apply(options).into(mHolder.imageWare);

			}else {
				// Clearing first stops a pending load for the row's previous item from replacing
				// the default picture on this recycled view.
				Glide.with(CgrkNoteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}		
			
			// The listener is set again on each bind so that it captures the row currently shown
			// in this view.
			mHolder.imageWare.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {	
				myShowWareImage(dal);
			}});			
			return convertView;
		}

		class ViewHolder {
			TextView textWareno,textWarename,
			textUnits,textAmount,textColorname,
			textCurr,textPrice,textPrice0,textDiscount;
			ImageView imageWare;
			Button buttonDelete;
			View front;}
	}	




	/**
	 * Rebinds one row only if it is on screen. The child index is taken relative to the first
	 * visible row: with first at 3, position 5 maps to child 2.
	 */
	public void updateSingleRow(ListView listView, int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if (position > last || position < first) { return; } 
		int childIndex = position - first;
		View view = listView.getChildAt(childIndex);  
		myAdapter.getView(position, view, listView); 
	} 
	
	
}
