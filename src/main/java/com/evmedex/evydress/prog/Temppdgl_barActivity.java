/*
 * Scanning screen that adds scanned barcodes to the temporary stocktake note currently open in
 * Temppdgl_noteActivity. A barcode arrives either typed into editBarcode and confirmed from the
 * keyboard, or returned by CaptureActivity, and both paths end in myAddWarebyBar. That method
 * posts a signed JSON request on a background thread through AccessNetwork and handles the reply
 * in a Handler on the main thread. A successful reply adds the picked amount to the running scan
 * count, shows the item, and then either speaks the count digit by digit or plays a short
 * confirmation sound. Temppdgl_noteActivity.instance and TemppdglActivity.instance must already
 * exist, because the request reads the note number and program title from them and leaving this
 * screen refreshes the note.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.view.Numberpicker;
import com.evmedex.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 临时盘点－扫描录入
* */
public class Temppdgl_barActivity extends BaseActivity {
	/**
	 * Set only after the server accepts a barcode; myReturn reads it to decide whether the note
	 * screen must reload its items.
	 */
	public Boolean haveChange = false;
	/**
	 * Assigned in onCreate so other screens can reach this activity statically.
	 */
	public static Temppdgl_barActivity instance = null;
	public EditText editBarcode;
	public TextView textWareinfo;
	public TextView textBarnum;
	public CheckBox checkTalk;
	public CheckBox checkContinue;
	public Numberpicker npCount;
	private ImageButton imageScanbarcode;
	//语音相关变量
	public SoundPool soundPool;
	public HashMap<Integer, Integer> songMap;
	private MediaPlayer player;
	private ArrayList<Integer> songList;
	private Iterator<Integer> iterator;
	private Set<Integer> keys;
	//以下是warecode关键变量
	public Integer barnum=0;  //批次单扫码数量
	/**
	 * Re-read from npCount before every request and raised to 1 if it is zero or below.
	 */
	public Integer amount=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_bar);
		instance = this;
		myInit(false);
		textTitle.setText("扫描条码");
		initView();
	}
	@Override
	public void onBackPressed() {
		myReturn();
	}
	@Override
	protected void myReturn() {
		// Only after a successful add is the note screen flagged for an item refresh and
		// re-queried, so leaving without changes costs no reload.
		if(haveChange){
			if (!Temppdgl_noteActivity.instance.haveRefushItem){
				Temppdgl_noteActivity.instance.haveRefushItem = true;
			}
			Temppdgl_noteActivity.instance.myFind();
		}
		// The voice checkbox is stored under a per-user preferences file "user_<userid>" so that
		// initView can restore it next time.
		SharedPreferences appPreferences = this.getSharedPreferences("user_"+userInfo.getUserid(),Context.MODE_PRIVATE);
		SharedPreferences.Editor appEditor = appPreferences.edit();
		appEditor.putBoolean("temppdgl_checkTalk",checkTalk.isChecked());
		appEditor.commit();
		finish();
	}
	private void initView() {
		editBarcode = findViewById(R.id.edit_barcode);
		textWareinfo = findViewById(R.id.text_wareinfo);
		textBarnum = findViewById(R.id.text_barnum);
		checkTalk = findViewById(R.id.check_talk);
		checkContinue= findViewById(R.id.check_continue);
		npCount = findViewById(R.id.np_count);
		// The picker starts at the current amount and is limited to the range 1 to 99.
		npCount.setNumber(this.amount);
		npCount.setMin(1);
		npCount.setMax(99);
		imageScanbarcode = findViewById(R.id.image_scanbarcode);
		TextWatcher watcher = new TextWatcher() {
			@Override
			public  void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editBarcode.addTextChangedListener(watcher);
		//条码输入完毕事件
		editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft-keyboard actions Done, Send and Search, or a hardware Enter on key-up,
				// all submit the box's text. Returning false lets the default editor handling
				// continue.
				if (actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
					myAddWarebyBar(editBarcode.getText().toString());
				}else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_UP) {
					myAddWarebyBar(editBarcode.getText().toString());
				}
				return false;
			}
		});
		//点击扫描按钮事件
		imageScanbarcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Ignores a rapid repeat tap so that only one scanner is started.
				if (isFastClick()){
					return;
				}
				Intent intent = new Intent(Temppdgl_barActivity.this, CaptureActivity.class);
				amount = Integer.parseInt(npCount.getNumber());
				if (amount<=0 ){
					amount=1;
					npCount.setNumber(amount);
				}
				// Passes the flag, the amount and the continuous-scan choice to the scanner, whose
				// result returns to onActivityResult with request code 1.
				intent.putExtra("flag","temppdgl");
				intent.putExtra("amount",amount);
				intent.putExtra("isContinue",checkContinue.isChecked());
				Temppdgl_barActivity.this.startActivityForResult(intent, 1);
			}
		});
		SharedPreferences appPreferences = this.getSharedPreferences("user_"+userInfo.getUserid(),Context.MODE_PRIVATE);
		// The voice option defaults to off when no preference has been saved yet.
		boolean bTalk = appPreferences.getBoolean("temppdgl_checkTalk",false);
		checkTalk.setChecked(bTalk);
		//语音相关初始化
		soundPool = new SoundPool(10, 3, 0); // 第一个参数是声音池中可以容纳的最大数目
		songMap = new HashMap<Integer, Integer>();
		// Clips a0 to a9 are keyed by the digits 0 to 9, so the voice loop can map each character
		// of the count straight to its sound.
		songMap.put(0, soundPool.load(this, R.raw.a0, 1));// 加载音频文件
		songMap.put(1, soundPool.load(this, R.raw.a1, 1));// 加载音频文件
		songMap.put(2, soundPool.load(this, R.raw.a2, 1));// 加载音频文件
		songMap.put(3, soundPool.load(this, R.raw.a3, 1));// 加载音频文件
		songMap.put(4, soundPool.load(this, R.raw.a4, 1));// 加载音频文件
		songMap.put(5, soundPool.load(this, R.raw.a5, 1));// 加载音频文件
		songMap.put(6, soundPool.load(this, R.raw.a6, 1));// 加载音频文件
		songMap.put(7, soundPool.load(this, R.raw.a7, 1));// 加载音频文件
		songMap.put(8, soundPool.load(this, R.raw.a8, 1));// 加载音频文件
		songMap.put(9, soundPool.load(this, R.raw.a9, 1));// 加载音频文件
		keys = songMap.keySet();
		iterator = keys.iterator();
	}
	/*
	 *  扫描结果返回
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A successful scan puts the "code" extra in the box and submits it as if typed. A result
		// of 10001 closes this screen too and hands 5 back to its caller.
		if (resultCode==RESULT_OK) {
			String barcode = intent.getStringExtra("code");
			editBarcode.setText(barcode);
			myAddWarebyBar(barcode);
		}else if (resultCode == 10001){
			setResult(5);
			finish();
		}
	}
	/*
	 * 调用接口查询并新增盘点明细
	 * param barcode: 条码
	 * */
	public void myAddWarebyBar(String barcode){
		// An empty barcode sends no request.
		if (ToolUtil.isNull(barcode)){
			return;
		}
		amount = Integer.parseInt(npCount.getNumber());
		if (amount<=0 ){
			amount=1;
			npCount.setNumber(amount);
		}
		JSONObject object = new JSONObject();
		try {
			// The body carries the note number, the amount and the barcode, and is then wrapped as
			// {"sign":…,"data":…} with the sign text inserted as-is.
			object.put("noteno", Temppdgl_noteActivity.instance.getNoteno());
			object.put("amount", amount);
			object.put("barcode", barcode);
		} catch (JSONException e) {
			ToastUtil.makeText(Temppdgl_barActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
			return;
		}
		String data=object.toString();
		// The signature is built from the account id, user id, access key and the list screen's
		// program title.
		String sign =HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),TemppdglActivity.instance.progtitle);
		  data = "{\"sign\":"+sign+",\"data\":"+data+"}";
		String url = userInfo.getApiurl()+"tempcheckm/addbarcode.do";
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// Only message 291 is processed; any other message is ignored.
				if (msg.what == 291) {
					String resultmsg = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(resultmsg);
						int code = object.getInt("code");
						// Code 0 shows the server message and plays the error sound, leaving the
						// barcode in the box. The player releases itself when it finishes.
						if (code==0){//说明查不到该条码的货号信息
							CustomProgressDialog.dismissprogress();
							textWareinfo.setText(object.getString("msg"));
							MediaPlayer player = MediaPlayer.create(Temppdgl_barActivity.this.getApplicationContext(), R.raw.err);
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							player.start();
						}else if (code<0){
							setMsg(object.getString("msg"));
							myRelogin(Temppdgl_barActivity.this);
						}else{
							JSONObject obj = new JSONObject(object.getString("data"));
							Double doubleTotalcurr = Double.parseDouble(obj.getString("totalcurr"));
							Float totalamt  = Float.parseFloat(obj.getString("totalamt"));
							//取出list中的商品信息
							obj = new JSONObject(obj.getString("list"));
							String sWareinfo = "商品:"+obj.getString("warename")+"("+obj.getString("wareno")+") 颜色:"+obj.getString("colorname")+" 尺码:"+obj.getString("sizename");
							// For example, with barnum 4 and amount 3 the label shows 7. The box
							// is then cleared and refocused for the next scan.
							barnum = barnum+amount;
							textBarnum.setText(""+barnum);
							textWareinfo.setText(sWareinfo);
							editBarcode.setText("");
							editBarcode.requestFocus();
							haveChange = true;
							//====================================语音播报============
							String strNum = textBarnum.getText().toString();
							if (checkTalk.isChecked()) {
								new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
									@Override
									public void run() {
								for (int i = 0; i < strNum.length(); i++) {
									int j = Integer.parseInt(String.valueOf(strNum.charAt(i)));
									try{
										soundPool.play(songMap.get(j), 1, 1, 0, 0, 1);
										Thread.sleep(350);//语音播放间隔
									}catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
									}
								}).start();
							}else{
								// With voice off, a single confirmation sound plays and then
								// releases itself.
								MediaPlayer player = MediaPlayer.create(Temppdgl_barActivity.this.getApplicationContext(), R.raw.ok);
								player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
								player.start();
							}
							//通讯成功
							CustomProgressDialog.dismissprogress();
						}
					} catch (JSONException e) {
						//通讯失败
						CustomProgressDialog.dismissprogress();
						ToastUtil.makeText(Temppdgl_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			};
		};
		// The progress dialog is shown before the request thread starts and is dismissed in the
		// reply branches.
		CustomProgressDialog.showprogress(this, "",false);
		new Thread(new AccessNetwork("POST", url,data, handler)).start();
	}
}
