/*
 * Shows one existing sales return note read-only, fetching its header and line items from the
 * server. onCreate reads the note number from the intent, sets the title and calls initView, which
 * posts a signed header request. Its Handler passes the reply to myLoadNoteHead, which fills the
 * header, locks the screen through mySetStatus and calls myFind. myFind resets paging and calls
 * myLoaddata, whose reply goes to myLoadView. myLoadView appends rows to datasetList, skipping
 * ware-color pairs already in keys, and MyAdapter binds those rows to the list.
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

/**
 * Paging fields (page, pagesize, totalrecord, showrecord), keys, listView and the footer and sum
 * views are inherited from BaseNoteActivity and shared by the load methods below.
 */
public class XsthNoteActivity extends BaseNoteActivity {
	private EditText editHandno,editRemark;
	public TextView textTotalcost,textCustname,textHousename,textDptname,textSalemanname;
	private LSettingItem itemTotalcost,itemCustname,itemHousename,itemDptname,itemSalemanname;

	/**
	 * Ids start at 0 and are overwritten from the header.
	 */
	public Long houseid=0L,custid=0L,dptid=0L,salemanid=0L;
	private String housename="",dptname="",salemanname="";
	/**
	 * totalcurr is written twice: first from the header, then from each detail reply, so the
	 * detail total is the one that remains.
	 */
	public Double totalcost,totalcurr;
	public Float totalamt;
	public Boolean haveRefushItem=false;
	/**
	 * datasetList is the adapter's only data source, so every change to it needs
	 * notifyDataSetChanged to keep the list consistent.
	 */
	public ArrayList<Wareoutm> datasetList = new ArrayList<Wareoutm>();
	public MyAdapter myAdapter = new MyAdapter();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsck_note);
		myInit(false);//基本属性初始化
		// The launching intent must carry a "noteno" extra; with no extras at all, getExtras()
		// returns null and this line throws.
		noteno=this.getIntent().getExtras().getString("noteno");
		// The title is set before initView because its text is one of the inputs to
		// HttpUtil.getSign for every request this screen sends.
		textTitle.setText("销售退货单"); //标题
		initView();
	}

	private void initView(){
		textTotalcost=findViewById(R.id.text_totalcost);
		textCustname=findViewById(R.id.text_custname);
		textHousename=findViewById(R.id.text_housename);
		editHandno=findViewById(R.id.edit_handno);
		editRemark=findViewById(R.id.edit_remark);
		itemTotalcost=findViewById(R.id.item_totalcost);
		itemCustname=findViewById(R.id.item_custname);
		itemHousename=findViewById(R.id.item_housename);
		textDptname=findViewById(R.id.text_dptname);
		textSalemanname=findViewById(R.id.text_salemanname);
		itemSalemanname=findViewById(R.id.item_salemanname);
		itemDptname=findViewById(R.id.item_dptname);
		findViewById(R.id.item_remark).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		findViewById(R.id.item_handno).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

		//初始化listview
		listView=findViewById(R.id.listViewMx);
		listView.setInteface(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
		listView.setDividerHeight(2);
		listView.setAdapter(myAdapter);

		//读取表头信息
		String url = userInfo.getApiurl()+"wareouth/get.do";
		JSONObject cond = new JSONObject();
		try {
			cond.put("noteno", noteno); //单据no
			cond.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.custid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,c.custname,a.totalamt,a.totalcurr,a.totalcost,a.dptid,a.salemanid,d.dptname,e.epname as salemanname"); //返回字段列表
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The body is built by string concatenation: the signature goes in as-is under "sign" and
		// the condition object under "data".
		String bodyStr =  "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString())+",\"data\":"+cond+"}";
		// The Handler is created on the UI thread, so the worker thread running AccessNetwork
		// delivers the reply back here; only messages whose what is 291 are handled.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 291){
					CustomProgressDialog.dismissprogress();
					String resultStr = msg.obj.toString();
					try {
						JSONObject jo = new JSONObject(resultStr);
						// A code of 0 only shows msg, a negative code forces a new login, and any
						// positive code carries the note in data.
						int code = jo.getInt("code");
						setMsg(jo.getString("msg"));
						if (code == 0) {
							ToastUtil.makeText(XsthNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						}else{
							if (code<0){
								myRelogin(XsthNoteActivity.this);
							}else{
								myLoadNoteHead(jo.getString("data"));
							}
						}
					} catch (JSONException e) {
						ToastUtil.makeText(XsthNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(XsthNoteActivity.this, "",false);
		AccessNetwork accessNetwork = new AccessNetwork("POST",url,bodyStr,handler);
		new Thread(accessNetwork).start();
	}
	
	@Override
	public void onBackPressed() {
		myReturn();
	}
	
	@Override
	protected void myReturn() {
		finish();
	}
	
	//显示单据表头
	private void myLoadNoteHead(String s){
		try {
			JSONObject jo= new JSONObject(s);
			JSONArray ja = new JSONArray(jo.getString("list"));
			// Only the first row of list is used; an empty list makes getJSONObject throw a
			// JSONException, which the catch below reports.
			JSONObject o = ja.getJSONObject(0);
			textNoteno.setText(noteno);
			// Keeps only the first 16 characters of notedate, so the value must be at least that
			// long.
			textNotedate.setText(o.getString("notedate").substring(0,16));
			custid=o.getLong("custid");
			// A custid of 0 means the note has no customer, so the name is left blank instead of
			// reading custname.
			if (custid==0)
				 textCustname.setText("");
			else textCustname.setText(o.getString("custname"));
			textHousename.setText(o.getString("housename")); houseid=o.getLong("houseid");
			textDptname.setText(o.getString("dptname")); dptid=o.getLong("dptid");
			textSalemanname.setText(o.getString("salemanname")); salemanid=o.getLong("salemanid");
			editRemark.setText(o.getString("remark"));
			editHandno.setText(o.getString("handno"));
			totalcurr=Double.parseDouble(o.getString("totalcurr"));
			totalcost=Double.parseDouble(o.getString("totalcost"));
			textTotalcost.setText(ToolUtil.formatNumber(totalcost,2));
			this.noteStatetag = o.getInt("statetag");
			// noteIsown is true only when the note's operant equals the logged-in user name.
			noteIsown = (o.getString("operant").equals(userInfo.getUsername()));
			mySetStatus();
		}catch (JSONException e){
			ToastUtil.makeText(this, "数据异常2:" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// myFind runs after the try block, so detail rows are requested even when parsing the
		// header failed.
		myFind();
	}

	//根据状态设置相关属性
	private void mySetStatus(){
		// Every edit affordance is switched off unconditionally, whatever noteStatetag or
		// noteIsown hold, so this screen only displays the note.
		itemCustname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemHousename.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemDptname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemSalemanname.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemTotalcost.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		editRemark.setEnabled(false);
		editHandno.setEnabled(false);
		itemCustname.setmOnLSettingItemClick(null);
		itemHousename.setmOnLSettingItemClick(null);
		itemNotedate.setmOnLSettingItemClick(null);

		buttonBar.setVisibility(View.INVISIBLE); //底部浮动条
		buttonSel.setVisibility(View.INVISIBLE); //选择和查询按钮
		buttonSr.setVisibility(View.INVISIBLE); //扫描
		listView.setSlideEnabled(false); //不允许侧滑删除
	}

	//根据关键值，查询明细记录
	public void myFind(){
		// Resets paging to the first page with an unknown total (-1) and empties the rows and the
		// duplicate-key list before the first fetch. Clearing keys is what lets pairs shown
		// earlier load again.
		this.page = 1;
		this.totalrecord = -1;
		this.showrecord = 0;
		this.datasetList.clear();
		this.keys.clear();
		this.myAdapter.notifyDataSetChanged();
		myLoaddata();
	}

	//下载明细
	@Override
	protected void myLoaddata(){
		JSONObject cond = new JSONObject();
		try {
			// The server pages the detail rows, and a fieldlist of "*" asks for every column.
			cond.put("page", this.page);
			cond.put("pagesize", this.pagesize);
			cond.put("fieldlist", "*");
			cond.put("noteno", this.noteno);
		} catch (JSONException e) {
			ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String bodyStr =  "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),textTitle.getText().toString())+",\"data\":"+cond+"}";
		String url = userInfo.getApiurl()+"wareoutm/listWarecolor.do";
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 291){
					String resultStr = msg.obj.toString();
					try {
						JSONObject jo = new JSONObject(resultStr);
						int code = jo.getInt("code");
						if (code == 0) {
							ToastUtil.makeText(XsthNoteActivity.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
							// On failure the page counter steps back, so a later load requests the
							// same page again; page 1 is never decremented.
							if (page > 1) {
								page--;
							}
							CustomProgressDialog.dismissprogress();
						}else{
							if (code<0){
								setMsg(jo.getString("msg"));
								myRelogin(XsthNoteActivity.this);
							}else{
								// Rows are appended only on a positive code, and the progress
								// dialog is dismissed after myLoadView has updated the list.
								myLoadView(jo.getString("data"));
								CustomProgressDialog.dismissprogress();
							}
						}
					} catch (JSONException e) {
						if (page > 1) {
							page--;
						}
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(XsthNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		};
		CustomProgressDialog.showprogress(XsthNoteActivity.this, "",false);
		AccessNetwork accessNetwork = new AccessNetwork("POST",url,bodyStr,mHandler);
		new Thread(accessNetwork).start();
	}

	//加载明细视图（append to datasetList）
	private void myLoadView(String s){
		String key;
		try{
			JSONObject jo = new JSONObject(s);
			// total and the sums come with every reply, so each page overwrites the footer totals
			// with the server's figures for the whole note.
			this.totalrecord = jo.getInt("total");
			this.totalamt=Float.parseFloat(jo.getString("totalamt"));
			this.totalcurr=Double.parseDouble(jo.getString("totalcurr"));
			textSumamt.setText("总数量:"+ToolUtil.formatNumstr(this.totalamt.toString()));
			textSumcurr.setText("总金额:"+ToolUtil.formatNumber(this.totalcurr,2));

			JSONArray ja = new JSONArray(jo.getString("list"));
			int len = ja.length();
			for (int i=0;i<len;i++){
				JSONObject o = ja.getJSONObject(i);
				Long wareid =o.getLong("wareid");
				Long colorid=o.getLong("colorid");
				//检查该记录是否已存在
				key="^"+wareid.toString()+"^"+colorid.toString()+"^";
				if (keys.indexOf(key)<0) {
					Wareoutm wareoutm = new Wareoutm();
					wareoutm.setWareid(wareid);
					wareoutm.setColorid(colorid);
					wareoutm.setWareno(o.getString("wareno"));
					wareoutm.setWarename(o.getString("warename"));
					wareoutm.setColorname(o.getString("colorname"));
					// Numeric fields arrive as strings and are parsed explicitly; a non-numeric
					// value throws NumberFormatException, which the generic catch below handles.
					wareoutm.setSaleid(Long.parseLong(o.getString("saleid")));
					wareoutm.setSalename(o.getString("salename"));
					wareoutm.setUnits(o.getString("units"));
					wareoutm.setImagename(o.getString("imagename"));
					wareoutm.setAmount(Float.parseFloat(o.getString("amount")));
					wareoutm.setCurr(Double.parseDouble(o.getString("curr")));
					wareoutm.setPrice(Float.parseFloat(o.getString("price")));
					wareoutm.setPrice0(Float.parseFloat(o.getString("price0")));
					wareoutm.setDiscount(Float.parseFloat(o.getString("discount")));
					datasetList.add(wareoutm);
					this.showrecord++;
					keys.add(key);
				}
			}
			myAdapter.notifyDataSetChanged();
			// showrecord is recomputed from keys, so it counts the distinct rows loaded so far
			// across all pages, not just this page.
			this.showrecord = this.keys.size();
			textFooter.setText("已显示" + this.showrecord + "条记录(共" + this.totalrecord + "条)");
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The list is sized to fit every row; for example, 5 rows with an iItemHeight of 120
			// give a height of 600 pixels.
			params.height = this.showrecord * iItemHeight;
			listView.setLayoutParams(params);
		}catch (Exception e){
			// On any failure, rows already appended stay visible and the footer reports how many
			// were kept.
			myAdapter.notifyDataSetChanged();
			this.showrecord = this.keys.size();
			textFooter.setText("已显示" + this.showrecord + "条记录(共" + this.totalrecord + "条)");
			ToastUtil.makeText(XsthNoteActivity.this, "数据异常:"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	//显示大图照片
	private void myShowWareImage(Wareoutm wareoutm){
		String file=wareoutm.getImagename();
		if (ToolUtil.isNull(file)) return;

		final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
		dialog.setContentView(R.layout.image_view);
		TextView  textWare = dialog.findViewById(R.id.text_ware);
		textWare.setText(wareoutm.getWareno()+" "+wareoutm.getWarename());
		ImageView imageView = dialog.findViewById(R.id.image);
		ImageButton button_close = dialog.findViewById(R.id.button_close);
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg2) {
				dialog.dismiss();
			}
		});
		// The full image is loaded without resize parameters; one default drawable covers loading,
		// a null URL and a failed load.
		String url = Constant.ALIOSS_FILE_HOST + file;
		RequestOptions options = new RequestOptions().placeholder(R.drawable.pict_defa_ware_big).fallback(R.drawable.pict_defa_ware_big).error(R.drawable.pict_defa_ware_big);
		Glide.with(this).load(url).apply(options).into(imageView);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);   //dialog显示在底部
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog takes 95% of the screen width; on a display 1080 pixels wide that is
		// (int)(1080*0.95) = 1026 pixels.
		lp.width = (int)(display.getWidth()*0.95); //宽度为屏幕的95%
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	/**
	 * Rebinds one row in place, and only if it is on screen; with first visible position 10 and
	 * pos 12, the child at index 2 is rebound.
	 */
	public void updateSingleRow(ListView listView, int pos) {
		int from = listView.getFirstVisiblePosition();
		int to = listView.getLastVisiblePosition();
		if (pos < from || pos > to)  return;
		View view = listView.getChildAt(pos - from);
		myAdapter.getView(pos, view, listView);
	}

	/**
	 * Reads and writes the activity's datasetList directly; addItem, deleteItem and updateItem
	 * leave keys unchanged.
	 */
	public class MyAdapter extends BaseAdapter {
		private final class ViewHolder {
			TextView textWareno,textWarename,textColorname,textUnits,textSalename,textAmount,textCurr,textPrice,textPrice0,textDiscount;
			ImageView imageWare;
			Button buttonDelete;
		}
		/**
		 * One holder field is reassigned on each getView call, so it is valid only inside the
		 * current call.
		 */
		private  ViewHolder mHolder;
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

		public int addItem(Wareoutm wareoutm) {
			// New rows are inserted at the top, and the method returns the new row count.
			datasetList.add(0,wareoutm);
			this.notifyDataSetChanged();
			return datasetList.size();
		}

		//删除列表项目
		public int deleteItem(int position) {
			datasetList.remove(position);
			this.notifyDataSetChanged();
			return datasetList.size();
		}
		
		public int updateItem(int position,Wareoutm wareoutm) {
			datasetList.set(position,wareoutm);
			this.notifyDataSetChanged();
			return datasetList.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; the holder stored in the
			// tag saves repeated findViewById lookups.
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
			final Wareoutm wareoutm = datasetList.get(position);
			mHolder.textWareno.setText(wareoutm.getWareno());
			mHolder.textWarename.setText(wareoutm.getWarename());
			mHolder.textUnits.setText(wareoutm.getUnits());
			mHolder.textColorname.setText(wareoutm.getColorname());
			mHolder.textSalename.setText(wareoutm.getSalename());
			mHolder.textAmount.setText(ToolUtil.formatNumstr(wareoutm.getAmount().toString()));
			mHolder.textCurr.setText(ToolUtil.formatDecimal(wareoutm.getCurr(),2));
			mHolder.textPrice.setText(ToolUtil.formatDecimal(wareoutm.getPrice(),2));
			mHolder.textPrice0.setText(ToolUtil.formatDecimal(wareoutm.getPrice0(),2));
			mHolder.textDiscount.setText(ToolUtil.formatDecimal(wareoutm.getDiscount(),2));

			//图片下载
			String file=wareoutm.getImagename();
			if (!ToolUtil.isNull(file)){
				// The query string asks the file host for a 100 by 100 filled thumbnail rather
				// than the full image.
				String url = Constant.ALIOSS_FILE_HOST + file+ "?x-oss-process=image/resize,m_fill,h_100,w_100"; //缩略图
				RequestOptions options = new RequestOptions().placeholder(R.drawable.pict_defa_ware).fallback(R.drawable.pict_defa_ware).error(R.drawable.pict_defa_ware);
				Glide.with(XsthNoteActivity.this).load(url).apply(options).into(mHolder.imageWare);
			}else{
				// Clearing the pending Glide request matters for recycled views, because otherwise
				// an earlier row's load could finish later and put its picture on this row.
				Glide.with(XsthNoteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}
			// The listener is attached again on every bind so it captures this position's item,
			// not the one the recycled view showed before.
			mHolder.imageWare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myShowWareImage(wareoutm);
				}
			});
			return convertView;
		}
	}
}
