/*
 * Loads the note named by the "noteno" intent extra and shows its header and item lines read-only.
 * onCreate calls initView, which posts to wareouth/get.do; the reply's data goes to
 * myLoadNoteHead, which fills the header, locks editing through mySetStatus and then calls myFind.
 * myFind resets paging and the duplicate keys and calls myLoaddata, which posts to
 * wareoutm/listWarecolor.do; myLoadView appends rows to datasetList, which MyAdapter draws. Both
 * requests run on a new thread and report through a Handler whose callback reads "code": 0 shows
 * the message, a negative code triggers re-login, and a positive code carries the data.
 */
package com.evmedex.evydress.help;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.evmedex.evydress.model.Wareoutm;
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

public class XsckNoteActivity extends BaseNoteActivity {
	public TextView textCustname,textHousename,textDptname,textSalemanname,textTotalcost;
	private LSettingItem itemCustname,itemHousename,itemDptname,itemSalemanname,itemTotalcost;
	/**
	 * The ids start at 0 and are replaced from the header reply; a custid of 0 means the note has
	 * no customer, and the customer name is then left blank.
	 */
	public Long houseid=0L,custid=0L,dptid=0L,salemanid=0L;
	public Double totalcurr,totalcost;
	public Float totalamt;
	private EditText editRemark,editHandno;
	public Boolean haveRefushItem=false; //是否存在退货信息
	/**
	 * Rows appended by myLoadView and read by MyAdapter; cleared together with keys in myFind so
	 * the two stay in step.
	 */
	public ArrayList< Wareoutm> datasetList=new ArrayList< Wareoutm>();
	public MyAdapter myAdapter=new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsck_note);
		myInit(false);
		// The starting intent must carry extras with "noteno"; both the header and the line
		// requests are keyed by this number.
		noteno = getIntent().getExtras().getString("noteno");
		textTitle.setText("销售出库单");
		// Runs after setContentView and myInit because it looks up views from the inflated layout
		// and then uses them.
		initView();
	}

	private void initView() {
		textTotalcost=(TextView)findViewById(R.id.text_totalcost);
		textCustname=(TextView)findViewById(R.id.text_custname);
		textHousename=(TextView)findViewById(R.id.text_housename);
		editHandno=(EditText)findViewById(R.id.edit_handno);
		editRemark=(EditText)findViewById(R.id.edit_remark);
		itemTotalcost=(LSettingItem)findViewById(R.id.item_totalcost);
		itemCustname=(LSettingItem)findViewById(R.id.item_custname);
		itemHousename=(LSettingItem)findViewById(R.id.item_housename);
		textDptname=(TextView)findViewById(R.id.text_dptname);
		textSalemanname=(TextView)findViewById(R.id.text_salemanname);
		itemSalemanname=(LSettingItem)findViewById(R.id.item_salemanname);
		itemDptname=(LSettingItem)findViewById(R.id.item_dptname);
		// Hides the right-hand icon inside the remark and hand-number rows.
		findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		listView=(PullXListView)findViewById(R.id.listViewMx);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);
		//加载note数据
		String url=userInfo.getApiurl()+"wareouth/get.do";
		JSONObject dataObj=new JSONObject();
		try{
			dataObj.put("noteno",noteno);
			// The reply keys read in myLoadNoteHead follow these names, e.g. "salemanname" comes
			// from the alias on e.epname, so a renamed column here must be renamed there too.
			dataObj.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.custid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,c.custname,a.totalamt,a.totalcurr,a.totalcost,a.dptid,a.salemanid,d.dptname,e.epname as salemanname");
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature takes the title text as input, so the title must already be set (done in
		// onCreate) before this call.
		String mysign=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString());
		String jsonbody="{\"sign\":"+mysign+",\"data\":"+dataObj+"}";
		// Created on the UI thread, so handleMessage runs there and may update views directly.
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				// Only messages with what equal to 291 are handled; any other message is ignored
				// and the progress dialog stays up.
				if(msg.what==291){
					// Dismissed before parsing so the dialog closes on every outcome, including a
					// malformed reply.
					CustomProgressDialog.dismissprogress(); //关闭加载进度条

					String jsonstr=msg.obj.toString();
					try {
						JSONObject dataObj = new JSONObject(jsonstr);
						int errorCode=dataObj.getInt("code");
						setMsg(dataObj.getString("msg"));
						if(errorCode==0){
							ToastUtil.makeText(XsckNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						}else if(errorCode<0){
							myRelogin(XsckNoteActivity.this);
						}else{
							myLoadNoteHead(dataObj.getString("data"));
						}
					} catch (JSONException e) {
						ToastUtil.makeText(XsckNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		// Shown before the thread starts so it is visible until the handler dismisses it.
		CustomProgressDialog.showprogress(this,"",false);
		new Thread(new AccessNetwork("POST",url,jsonbody,handler)).start();
	}

	//onBackPressed
	@Override
	public void onBackPressed() {
		myReturn();
	}

	@Override
	protected void myReturn() {
		finish();
	}

	/**
	 * Reads only the first element of data.list; an empty list makes getJSONObject(0) throw, which
	 * is caught and reported, and the lines are still loaded afterwards.
	 */
	private void myLoadNoteHead(String jsonstr) {
		try {
			JSONObject dataObj = new JSONObject(jsonstr);
			JSONArray dataArray = new JSONArray(dataObj.getString("list"));
			JSONObject rsobject = dataArray.getJSONObject(0);
			textNoteno.setText(noteno);
			// Keeps the first 16 characters of the returned date text.
			textNotedate.setText(rsobject.getString("notedate").substring(0,16));
			custid=rsobject.getLong("custid");
			// With custid 0 the "custname" key is never read, so a reply may omit it in that case.
			if(custid==0) textCustname.setText("");
			else textCustname.setText(rsobject.getString("custname").toString());
			textHousename.setText(rsobject.getString("housename").toString());
			houseid=rsobject.getLong("houseid");
			textDptname.setText(rsobject.getString("dptname").toString());
			dptid=rsobject.getLong("dptid");
			textSalemanname.setText(rsobject.getString("salemanname").toString());
			salemanid=rsobject.getLong("salemanid");
			editRemark.setText(rsobject.getString("remark"));
			editHandno.setText(rsobject.getString("handno"));
			// Totals arrive as strings and are parsed here; a non-numeric value throws
			// NumberFormatException, which the JSONException handler does not catch.
			totalcurr=Double.parseDouble(rsobject.getString("totalcurr"));
			totalcost=Double.parseDouble(rsobject.getString("totalcost"));
			textTotalcost.setText(ToolUtil.formatNumber(totalcost,2));
			noteStatetag=rsobject.getInt("statetag");
			// True only when the note's operant equals the logged-in user name.
			noteIsown=rsobject.getString("operant").equals(userInfo.getUsername());
			mySetStatus();
		} catch (JSONException e) {
			ToastUtil.makeText(this,"数据异常2:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		// Outside the try block, so item lines are requested even when header parsing failed.
		myFind(); //加载mx
	}

	/**
	 * Locks the screen for every note: hides row icons and the button bar and buttons, disables
	 * both text fields and turns off list sliding, without consulting noteStatetag or noteIsown.
	 */
	private void mySetStatus() {
		itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemTotalcost.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		editRemark.setEnabled(false);
		editHandno.setEnabled(false);
		buttonBar.setVisibility(View.INVISIBLE);
		buttonSel.setVisibility(View.INVISIBLE);
		buttonSr.setVisibility(View.INVISIBLE);
		listView.setSlideEnabled(false);
	}

	/**
	 * Starts a fresh load from page 1; totalrecord is -1 until a reply sets it, and the adapter is
	 * notified after clearing so it never draws stale rows.
	 */
	public void myFind(){
		page=1;
		totalrecord=-1;
		showrecord=0;
		datasetList.clear();
		keys.clear();
		myAdapter.notifyDataSetChanged();
		myLoaddata();
	}

	/**
	 * Requests one page of lines for the current page and pagesize; the reply is handled on the UI
	 * thread and passed to myLoadView on success.
	 */
	protected void myLoaddata(){
		JSONObject dataObj=new JSONObject();
		try{
			dataObj.put("page", page);
			dataObj.put("pagesize", pagesize);
			dataObj.put("fieldlist", "*");
			dataObj.put("noteno", noteno);
		}catch(JSONException e){
			ToastUtil.makeText(this, "系统错误，请重试!",Toast.LENGTH_SHORT).show();
			return;
		}
		String mysign=HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString());
		String jsonbody="{\"sign\":"+mysign+",\"data\":"+dataObj+"}";
		String url=userInfo.getApiurl()+"wareoutm/listWarecolor.do";
		Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==291){
					String jsonstr=msg.obj.toString();
					try {
						JSONObject dataObj = new JSONObject(jsonstr);
						int errorCode=dataObj.getInt("code");
						if(errorCode==0){
							ToastUtil.makeText(XsckNoteActivity.this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
							// After a failed page beyond the first, page steps back so it names
							// the last page that loaded.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress(); //关闭加载进度条
						}else if(errorCode<0){
							// The message is stored before re-login is triggered.
							setMsg(dataObj.getString("msg"));
							myRelogin(XsckNoteActivity.this);
						}else{
							// Rows are added before the dialog closes, so the list is already
							// filled when it disappears.
							myLoadView(dataObj.getString("data"));
							CustomProgressDialog.dismissprogress(); //关闭加载进度条
						}
					} catch (JSONException e) {
						// Same step-back as the code-0 branch, for a reply that cannot be parsed.
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress(); //关闭加载进度条
						ToastUtil.makeText(XsckNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(this,"",false);
		new Thread(new AccessNetwork("POST",url,jsonbody,handler)).start();
	}

	//根据json装载listview
	private void myLoadView(String jsonstr){
		try {
			JSONObject dataObj = new JSONObject(jsonstr);
			// The reply totals replace totalcurr from the header and feed the summary texts.
			totalrecord=dataObj.getInt("total");
			totalamt=Float.parseFloat(dataObj.getString("totalamt"));
			totalcurr=Double.parseDouble(dataObj.getString("totalcurr"));
			textSumamt.setText("总数量:"+ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText("总金额:"+ToolUtil.formatNumber(totalcurr,2));
			JSONArray dataArray = new JSONArray(dataObj.getString("list"));
			int ll=dataArray.length();
			for(int i=0;i<ll;i++){
				JSONObject rsobject = dataArray.getJSONObject(i);
				Long wareid=rsobject.getLong("wareid");
				Long colorid=rsobject.getLong("colorid");
				// Builds a duplicate key from ware and colour, e.g. wareid 12 and colorid 3 give
				// "^12^3^"; a line already in keys is skipped, so overlapping pages add no
				// repeats.
				String key="^"+wareid.toString()+"^"+colorid.toString()+"^";
				if(keys.indexOf(key)<0){
					Wareoutm  myobject = new Wareoutm();
					myobject.setWareid(wareid);
					myobject.setColorid(colorid);
					myobject.setWareno(rsobject.getString("wareno"));
					myobject.setWarename(rsobject.getString("warename"));
					myobject.setColorname(rsobject.getString("colorname"));
					// saleid arrives as a string and is parsed to long; non-numeric text throws
					// and ends this page's loop.
					myobject.setSaleid(Long.parseLong(rsobject.getString("saleid")));
					myobject.setSalename(rsobject.getString("salename"));
					myobject.setUnits(rsobject.getString("units"));
					myobject.setImagename(rsobject.getString("imagename"));
					myobject.setAmount(Float.parseFloat(rsobject.getString("amount")));
					myobject.setCurr(Double.parseDouble(rsobject.getString("curr")));
					myobject.setPrice(Float.parseFloat(rsobject.getString("price")));
					myobject.setPrice0(Float.parseFloat(rsobject.getString("price0")));
					myobject.setDiscount(Float.parseFloat(rsobject.getString("discount")));
					datasetList.add(myobject);
					showrecord++;
					keys.add(key);
				}
			}
			//刷新listview和TextView的显示
			myAdapter.notifyDataSetChanged();
			// Recomputed from keys so the count matches the unique rows actually held, whatever
			// the loop counted.
			showrecord=keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Sizes the list to all loaded rows, e.g. 5 rows with an iItemHeight of 120 give a
			// height of 600 pixels.
			params.height = showrecord * iItemHeight;
			listView.setLayoutParams(params);
		} catch (Exception e) {
			// Rows added before the failure stay in the list; the footer is refreshed to match
			// them.
			myAdapter.notifyDataSetChanged();
			showrecord=keys.size();
			textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			ToastUtil.makeText(this,"数据异常:"+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds datasetList to the line list; the item id is the position, so ids shift when rows are
	 * added or removed.
	 */
	public class MyAdapter extends BaseAdapter{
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
		//Add a new item
		public int addItem(Wareoutm myobject) {
			// Inserts at the top rather than the end, then returns the new row count.
			datasetList.add(0,myobject);
			notifyDataSetChanged();
			return getCount();
		}
		//Remove a existing item
		public int deleteItem(int position) {
			// Removes the row at position and returns the new count; an out-of-range position
			// throws.
			datasetList.remove(position);
			notifyDataSetChanged();
			return getCount();
		}
		//Update a existing item
		public int updateItem(int position,Wareoutm myobject){
			datasetList.set(position,myobject);
			notifyDataSetChanged();
			return getCount();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder; 
			// A new view is inflated only when none is recycled; its child views are cached in a
			// ViewHolder tag so later binds skip the lookups.
			if(convertView == null){ 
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
			}else{ 
				mHolder = (ViewHolder) convertView.getTag(); 
			}  
			//输出内容  
			final Wareoutm myobject=datasetList.get(position);
			mHolder.textWareno.setText(myobject.getWareno());
			mHolder.textWarename.setText(myobject.getWarename());
			mHolder.textUnits.setText(myobject.getUnits());
			mHolder.textColorname.setText(myobject.getColorname());
			mHolder.textSalename.setText(myobject.getSalename());
			mHolder.textAmount.setText(ToolUtil.formatNumstr(myobject.getAmount().toString()));
			mHolder.textCurr.setText(ToolUtil.formatDecimal(myobject.getCurr(), 2));
			mHolder.textPrice.setText(ToolUtil.formatDecimal(myobject.getPrice(), 2));
			mHolder.textPrice0.setText(ToolUtil.formatDecimal(myobject.getPrice0(), 2));
			mHolder.textDiscount.setText(ToolUtil.formatDecimal(myobject.getDiscount(), 2));
			//Wareimage
			String imagename=myobject.getImagename();
			if(!ToolUtil.isNull(imagename)) {
				// Adds a resize query asking the image host for a 100 by 100 filled thumbnail.
				String victurl=Constant.ALIOSS_FILE_HOST+imagename+"?x-oss-process=image/resize,m_fill,h_100,w_100";
				RequestOptions requestOptions = new RequestOptions()
						.placeholder(R.drawable.pict_defa_ware)
						.fallback(R.drawable.pict_defa_ware)
						.error(R.drawable.pict_defa_ware);
				Glide.with(XsckNoteActivity.this).load(victurl).apply(requestOptions).into(mHolder.imageWare);
			}else{
				// Clearing cancels any pending load for the row this recycled view showed before,
				// so an old image cannot land here after the default is set.
				Glide.with(XsckNoteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}
			// Reattached on every bind so a recycled view opens the image of its current row.
			mHolder.imageWare.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					myShowWareImage(myobject);
				}
			});
			return convertView;  
		}
		class ViewHolder {  
			TextView textWareno;  
			TextView textWarename;
			TextView textUnits;
			TextView textColorname;
			TextView textAmount;
			TextView textCurr;
			TextView textPrice;
			TextView textPrice0;
			TextView textDiscount;
			TextView textSalename;
			ImageView imageWare;
			Button buttonDelete;
		}
	}

	//显示商品图片
	private void myShowWareImage(Wareoutm myobject){
		String imagename=myobject.getImagename();
		if(ToolUtil.isNull(imagename)) return;
		final Dialog dialog = new Dialog(this,R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);
		TextView ware =(TextView)dialog.findViewById(R.id.text_ware);
		ware.setText(myobject.getWareno()+" "+myobject.getWarename());
		ImageView image=(ImageView)dialog.findViewById(R.id.image);
		ImageButton buttonClose=(ImageButton) dialog.findViewById(R.id.button_close);
		buttonClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Loads the image without the resize query, unlike the list thumbnail.
		String victurl=Constant.ALIOSS_FILE_HOST+imagename;
		RequestOptions requestOptions = new RequestOptions()
				.placeholder(R.drawable.pict_defa_ware_big)
				.fallback(R.drawable.pict_defa_ware_big)
				.error(R.drawable.pict_defa_ware_big);
		Glide.with(this).load(victurl).apply(requestOptions).into(image);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Display d=getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog takes 95% of the display width, e.g. 1080 pixels give 1026.
		lp.width=(int)(d.getWidth()*0.95);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	} 

	/**
	 * Rebinds one row in place when it is on screen; the child index is relative to the first
	 * visible row, e.g. first visible 4 and position 6 give child 2. Rows off screen are left
	 * alone and rebind when scrolled into view.
	 */
	public void updateSingleRow(ListView listView, int position){
		int firstVisiblePosition=listView.getFirstVisiblePosition();
		int lastVisiblePosition=listView.getLastVisiblePosition();
		if (position>=firstVisiblePosition&&position<=lastVisiblePosition){
			View view=listView.getChildAt(position-firstVisiblePosition);  
			myAdapter.getView(position, view, listView);  
		}
	}

}
