/*
 * Displays one stored stock-transfer note as read-only: a header with the source and target
 * warehouses, followed by a paged list of its lines grouped by ware and color. onCreate sets the
 * title and calls initView, which posts a header request on a background AccessNetwork thread. The
 * Handler receives the reply on the UI thread and passes it to myLoadNoteHead, which fills the
 * header, locks every editable control and calls myFind. myFind resets the paging state and calls
 * myLoaddata; its reply goes to myLoadView, which appends rows to datasetList, using keys to skip
 * repeats. datasetList, keys, page and showrecord are shared by the loaders and MyAdapter.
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
import android.view.Window;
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
import com.evmedex.evydress.model.Allotoutm;
import com.evmedex.evydress.model.Constant;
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

public class DbckNoteActivity extends BaseNoteActivity {

	public TextView textHousename,textTohousename;//单头
	/**
	 * Source and target warehouse ids, copied from the header reply by myLoadNoteHead; both stay 0
	 * until that reply is parsed.
	 */
	public Long houseid=0L;
	public Long tohouseid=0L;
	/**
	 * The header sets totalcurr first, and each line page then overwrites it with the total from
	 * that page's reply.
	 */
	public Double totalcurr=0.0;
	public Float totalamt=0f;
	public Boolean haveRefushItem=false;
    /**
     * Backing list for MyAdapter; only myFind clears it, and myLoadView appends to it.
     */
    public ArrayList<Allotoutm> datasetList = new ArrayList<Allotoutm>();
    public MyAdapter myAdapter=new MyAdapter();
	private EditText editHandno,editRemark;
	private LSettingItem itemHousename,itemTohousename;
	private Integer housebj=0 ;

    //初始化
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_dbck_note);
	 	myInit(false);
		noteno=(String)getIntent().getExtras().getString("noteno");
		// The title must be set before initView, because the request signature is computed from
		// the title text.
		textTitle.setText("调拨出库单");
		initView();
	}

	private void initView() {
		// 页面上其他项目
 		textTohousename=(TextView)findViewById(R.id.text_tohousename);
		textHousename=(TextView)findViewById(R.id.text_housename);
		editHandno=(EditText)findViewById(R.id.edit_handno);
		editRemark=(EditText)findViewById(R.id.edit_remark);
		itemHousename=(LSettingItem)findViewById(R.id.item_housename);
		itemTohousename=(LSettingItem)findViewById(R.id.item_tohousename);

		View itemRemark = findViewById(R.id.item_remark);
		View itemHandno = findViewById(R.id.item_handno);

		itemRemark.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		itemHandno.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);

 		listView=(PullXListView)findViewById(R.id.listViewMx);
 		listView.setInteface(this);
 		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.account_line2)));
 		listView.setDividerHeight(2);
 		listView.setAdapter(myAdapter);
 		// 查询主表baseinfo数据
		String URL=userInfo.getApiurl()+"allotouth/get.do";
		JSONObject myobject=new JSONObject();
		try
		{
	 		myobject.put("noteno", noteno);
	 		myobject.put("fieldlist", "a.noteno,a.notedate,a.houseid,a.tohouseid,a.handno,a.statetag,a.operant,a.checkman,a.remark,b.housename,a.totalamt,a.totalcurr,c.housename as tohousename");
		}catch(JSONException ex)		{
			//转换错误！
   			ToastUtil.makeText(DbckNoteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The body is built by hand as {"sign":...,"data":{...}}, where the signature comes from
		// the account, user, access key and title.
		String myparam="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),textTitle.getText().toString())
				+",\"data\":"+myobject+"}";
		Handler handler=new Handler()
		{
			public void handleMessage(Message msg) {
				// Replies arrive with what equal to 291; other messages are ignored and leave the
				// progress dialog showing.
				if(msg.what==291){
					String getStr = msg.obj.toString();
	   			CustomProgressDialog.dismissprogress();
					try {
						JSONObject jsonobj = new JSONObject(getStr);
						int myerror=jsonobj.getInt("code");
						setMsg(jsonobj.getString("msg"));
						// The code field selects the outcome: 0 shows the server message, a
						// negative value starts a re-login, and a positive value carries the
						// header data.
						if (myerror==0){
	   					   	ToastUtil.makeText(DbckNoteActivity.this, getMsg(), Toast.LENGTH_SHORT).show();
						}else if(myerror<0) {
	   							myRelogin(DbckNoteActivity.this);
						}else {
	   					    myLoadNoteHead(jsonobj.getString("data"));
						}
					} catch (JSONException e) {
						ToastUtil.makeText(DbckNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
		};
		Thread th=new Thread(new AccessNetwork("POST", URL, myparam, handler));
		// The dialog is shown before the thread starts, so the dismiss in the handler always comes
		// after this show.
		CustomProgressDialog.showprogress(DbckNoteActivity.this, "", false);
		th.start();
	}

	@Override
	public void onBackPressed()
	{
		 myReturn();
	}

	@Override
	protected void myReturn()
	{
		finish();
	}

    private void myLoadNoteHead(String result)
    {
        try
        {
            JSONObject obj = new JSONObject(result);
            JSONArray myobject = new JSONArray(obj.getString("list"));
            // Only the first element of list is read, so the reply must contain at least one row
            // or a JSONException is raised.
            JSONObject item=(JSONObject)myobject.getJSONObject(0);
			textNoteno.setText(noteno);
			// Keeps the first 16 characters of the date string, so the value must be at least that
			// long.
			textNotedate.setText(item.getString("notedate").substring(0,16));
			textHousename.setText(item.getString("housename"));
			houseid=item.getLong("houseid");
			textTohousename.setText(item.getString("tohousename"));
			tohouseid=item.getLong("tohouseid");

			editRemark.setText(item.getString("remark"));
			editHandno.setText(item.getString("handno"));
			totalcurr = Double.parseDouble(item.getString("totalcurr"));
			noteStatetag= item.getInt("statetag");
			// The note counts as the user's own when its operant equals the logged-in username.
			noteIsown=item.getString("operant").equals(userInfo.getUsername());
			mySetStatus();
  		}catch (JSONException ex) {
			ToastUtil.makeText(DbckNoteActivity.this, "数据异常2:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
        // This runs after the try block, so line loading starts even when parsing the header
        // fails.
        myFind();
	}

	/**
	 * Hides the right-hand arrows, disables both text fields, removes the click handlers and hides
	 * the action buttons, so the note can't be edited.
	 */
	private void mySetStatus() {
	   	findViewById(R.id.item_housename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
	   	findViewById(R.id.item_tohousename).findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
	   	itemNotedate.findViewById(R.id.iv_righticon).setVisibility(View.INVISIBLE);
		editRemark.setEnabled(false);
		editHandno.setEnabled(false);

		itemHousename.setmOnLSettingItemClick(null);
		itemNotedate.setmOnLSettingItemClick(null);

		buttonBar.setVisibility(View.INVISIBLE);
		buttonSel.setVisibility(View.INVISIBLE);
		buttonSr.setVisibility(View.INVISIBLE);
		listView.setSlideEnabled(false);
	}

	/**
	 * Resets paging to the first page and an unknown total (-1), and clears the rows and keys
	 * before loading, so a repeated search starts from an empty list.
	 */
	public void myFind() {
        page = 1;
        totalrecord = -1;
        showrecord = 0;
        datasetList.clear();
        myAdapter.notifyDataSetChanged();
        keys.clear();
        myLoaddata();
    }

    /**
     * Requests page page of size pagesize for this note. The reply is handled on the UI thread and
     * passed to myLoadView.
     */
    protected void myLoaddata()
    {
  		JSONObject myobject=new JSONObject();
		try  		{
	 		 myobject.put("page", page);
	 		 myobject.put("pagesize", pagesize);
	 		 myobject.put("fieldlist", "*");
	  		 myobject.put("noteno", noteno);
  		}catch(JSONException ex)		{
			//转换错误！
   			ToastUtil.makeText(DbckNoteActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String myparam="{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),textTitle.getText().toString())
				+",\"data\":"+myobject+"}";
		String URL= userInfo.getApiurl()+"allotoutm/listWarecolor.do";
	   	Handler handler=new Handler(){
			public void handleMessage(Message msg) 	{
		   		if(msg.what==291){
		   			String getStr = msg.obj.toString();
		   			try {
			   			JSONObject jsonobj= new JSONObject(getStr);
			   			int myerror=jsonobj.getInt("code");
			  			if (myerror==0){
		   						ToastUtil.makeText(DbckNoteActivity.this, jsonobj.getString("msg"),Toast.LENGTH_SHORT).show();
		   						// On a server error the page counter moves back so the next load
		   						// asks for the same page again. Page 1 never drops below 1.
		   						if (page > 1) {
		   							page--;
		   						}
	   							CustomProgressDialog.dismissprogress();
			   			}else if(myerror<0) {
		   						setMsg(jsonobj.getString("msg"));
			   					myRelogin(DbckNoteActivity.this);
			  			}else {
			  				myLoadView(jsonobj.getString("data"));
	   						CustomProgressDialog.dismissprogress();
			  			}
		   			} catch (JSONException e) {
   						// A reply that can't be parsed also moves the page back and closes the
   						// progress dialog.
   						if (page > 1) {
   							page--;
   						}
   						CustomProgressDialog.dismissprogress();//加载对话框关闭
   						ToastUtil.makeText(DbckNoteActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
   						e.printStackTrace();
   					}
		   		}
		   	}
	   	};
	   	Thread th=new Thread(new AccessNetwork("POST", URL, myparam, handler));
	   	CustomProgressDialog.showprogress(DbckNoteActivity.this, "", false); //加载对话框
	   	th.start();
	}

	private void myLoadView(String result)
	{
 		try
    	{
 			 JSONObject obj = new JSONObject(result);
    		 // The total, quantity and amount sums come from the whole note, not from this page,
    		 // so the footer and sum labels show note totals.
    		 totalrecord=obj.getInt("total");
			 totalamt=Float.parseFloat(obj.getString("totalamt"));
	 		 totalcurr= Double.parseDouble(obj.getString("totalcurr"));
			 textSumamt.setText("总数量:"+ToolUtil.formatNumstr(totalamt.toString()));
			textSumcurr.setText("总金额:"+ToolUtil.formatNumber(totalcurr, 2));
			JSONArray myobject = new JSONArray(obj.getString("list"));
			int length=myobject.length();
			for(int i=0;i<length;i++)
			 {
				JSONObject item=(JSONObject)myobject.getJSONObject(i);
				Long wareid=item.getLong("wareid");
				Long colorid=item.getLong("colorid");
				// Rows are identified by ware and color. For example, wareid 12 and colorid 3 give
				// the key "^12^3^", and a second row with that key on a later page is skipped.
				String akey="^"+wareid.toString()+"^"+colorid.toString()+"^";
				if(keys.indexOf(akey)<0){//尚未存在
			   		Allotoutm dal=new Allotoutm();
			   		dal.setWareid(wareid);
			   		dal.setColorid(colorid);
			   		dal.setWareno(item.getString("wareno"));
			   		dal.setWarename(item.getString("warename"));
			   		dal.setColorname(item.getString("colorname"));
			   		dal.setUnits(item.getString("units"));
			   		dal.setImagename(item.getString("imagename"));
			   		dal.setAmount(Float.parseFloat(item.getString("amount")));
			   		dal.setCurr(Double.parseDouble(item.getString("curr")));
					dal.setPrice(Float.parseFloat(item.getString("price")));
			  		datasetList.add(dal);
			  		showrecord+=1;
			  		keys.add(akey);
					}
			 }//处理一页中的每一条记录
			  myAdapter.notifyDataSetChanged();//刷新
			  // The footer count is taken from the number of distinct keys, which equals the
			  // number of rows added since the last myFind.
			  showrecord=keys.size();
			 textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			 // 修改listview自身高度
 			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
 			// The list is sized to fit every loaded row. For example, 5 rows give a height of five
 			// times iItemHeight, so the list itself does not scroll inside the page.
 			layoutParams.height =showrecord*iItemHeight;
 			listView.setLayoutParams(layoutParams);
   	    }catch (Exception ex){
			  myAdapter.notifyDataSetChanged();
			  showrecord=keys.size();
			  textFooter.setText("已显示"+showrecord+"条记录(共"+totalrecord+"条)");
			  ToastUtil.makeText(DbckNoteActivity.this, "数据异常:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter over datasetList. The add, delete and update helpers change the list in place,
	 * refresh the view and return the new row count.
	 */
	public class MyAdapter extends BaseAdapter {
 		private ViewHolder mHolder;
		@Override
		public int getCount() {
			return datasetList.size();
		}
		@Override
		public Object getItem(int i) {
 			return datasetList.get(i);
		}
		@Override
		public long getItemId(int i) {
 			return i;
		}
		public int addItem(Allotoutm dal ){
			// New items are inserted at position 0, so they appear at the top of the list.
			datasetList.add(0,dal);
			notifyDataSetChanged();
			return getCount();
		}
		public int deleteItem( int selection){
			datasetList.remove(selection);
			notifyDataSetChanged();
			return getCount();
		}
		public int updateItem(int selection , Allotoutm dal){
			datasetList.set(selection, dal);
			notifyDataSetChanged();
			return getCount();
		}
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the ViewHolder stored in the view's tag, so each row layout is
            // only searched once for its child views.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_firsthouse_note, null);
                mHolder = new ViewHolder();

 				mHolder.textWareno = (TextView) view .findViewById(R.id.text_wareno);
 				mHolder.textWarename = (TextView) view.findViewById(R.id.text_warename);
 				mHolder.textUnits = (TextView) view .findViewById(R.id.text_units);
 				mHolder.textColorname = (TextView) view.findViewById(R.id.text_colorname);
 				mHolder.textAmount = (TextView) view.findViewById(R.id.text_amount);
 				mHolder.textCurr= (TextView) view.findViewById(R.id.text_curr);
				mHolder.textPrice= (TextView) view.findViewById(R.id.text_price);
                mHolder.imageWare=(ImageView)view.findViewById(R.id.image_ware);
				mHolder.buttonDelete = (Button) view.findViewById(R.id.button_del);
                view.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            final Allotoutm dal = datasetList.get(i);
            mHolder.textWareno.setText(dal.getWareno());
            mHolder.textWarename.setText(dal.getWarename());
            mHolder.textUnits.setText( dal.getUnits());
            mHolder.textColorname.setText( dal.getColorname());
            mHolder.textAmount.setText(ToolUtil.formatNumstr(dal.getAmount().toString()));
		    mHolder.textCurr.setText(ToolUtil.formatDecimal(dal.getCurr(),2));
		    mHolder.textPrice.setText(ToolUtil.formatDecimal(dal.getPrice(),2));

			String imagename =dal.getImagename();
			// When an image name exists, a URL with resize parameters requests a 100 by 100 filled
			// thumbnail. When there is none, any pending load is cleared so a recycled row doesn't
			// show the previous item's picture.
			if (!ToolUtil.isNull(imagename)){
				String imageUrl= Constant.ALIOSS_FILE_HOST + imagename + "?x-oss-process=image/resize,m_fill,h_100,w_100";
				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.pict_defa_ware)//预览图
						.fallback(R.drawable.pict_defa_ware)//设置图片 load null 时显示的图片
						.error(R.drawable.pict_defa_ware);//load 失败的时候显示该图片
				Glide.with(DbckNoteActivity.this).load(imageUrl).apply(options).into(mHolder.imageWare);
			}else{
				Glide.with(DbckNoteActivity.this).clear(mHolder.imageWare);
				mHolder.imageWare.setImageResource(R.drawable.pict_defa_ware);
			}
			// The listener captures this row's item, so tapping the thumbnail opens the large
			// image for that ware.
			mHolder.imageWare.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					myShowWareImage(dal);
				}
			});
		   	return view;
		}

		class ViewHolder {
        	TextView textWareno, textWarename, textUnits ;
            TextView textColorname,textAmount,textCurr,textPrice;
        	Button buttonDelete;
            ImageView imageWare;
 		}
	}

 	/**
 	 * Returns without showing anything when the item has no image name. Otherwise it shows a
 	 * bottom dialog with the full-size image, which closes when the close button, the image or the
 	 * area outside it is tapped.
 	 */
 	private void myShowWareImage(Allotoutm dal) {
    	String imagename=dal.getImagename();
		if  (ToolUtil.isNull(imagename)){
			return;
		}
   		final Dialog dialog = new Dialog(DbckNoteActivity.this, R.style.edit_AlertDialog_style);
    	dialog.setContentView(R.layout.image_view);
    	String imageno=dal.getWareno()+ " "+dal.getWarename();
   		TextView mtext_ware = (TextView) dialog.findViewById(R.id.text_ware);
   		mtext_ware.setText(imageno);
   		ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
   		ImageButton button_close = (ImageButton) dialog.findViewById(R.id.button_close);
		button_close.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View arg0) {
  				dialog.dismiss();
			}
		});
		// The full image URL has no resize parameters, unlike the thumbnail URL in getView.
		String imageUrl= Constant.ALIOSS_FILE_HOST + imagename;
		RequestOptions options = new RequestOptions()
				.placeholder(R.drawable.pict_defa_ware_big)//预览图
				.fallback(R.drawable.pict_defa_ware_big)//设置图片 load null 时显示的图片
				.error(R.drawable.pict_defa_ware_big);//load 失败的时候显示该图片
		Glide.with(this).load(imageUrl).apply(options).into(imageView);
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
	    w.setGravity(Gravity.BOTTOM);   
		imageView.setOnClickListener(new View.OnClickListener()
		 {
			 public void onClick(View v)
			 {dialog.dismiss();}
		 });
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams alayoutParams = dialog.getWindow().getAttributes();
		// The dialog is 95 percent of the screen width; for example, 1080 pixels give int(1026.0),
		// which is 1026.
		alayoutParams.width = (int)(display.getWidth()*0.95); // 宽度为屏幕宽度的0.95
		dialog.getWindow().setAttributes((WindowManager.LayoutParams)alayoutParams);
		dialog.show();
    }

    /**
     * Re-binds a single row in place instead of refreshing the whole list. A position outside the
     * visible range is skipped, because no child view exists for it.
     */
    public void updateSingleRow(ListView listView, int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row. For example, if the first
            // visible position is 10, position 12 is child 2.
            View view = listView.getChildAt(position - firstVisiblePosition);
            myAdapter.getView(position, view, listView);
        }
    }



}
