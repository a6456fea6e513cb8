/*
 * Adds goods to the current purchase receipt note one barcode at a time, from typed entry or from
 * the camera scanner in CaptureActivity. Each barcode, together with the quantity from the number
 * picker, is posted to wareinm/addbarcode.do; the note number comes from
 * Cgrk_noteActivity.instance and the sign title from CgrkActivity.instance. The reply handler
 * updates the running piece count and the goods text, then either reads the count aloud from ten
 * digit clips or plays a single tone. On return, the note screen is refreshed if anything was
 * added. The "speak" checkbox is kept per user in the preferences file "user_<userid>", read in
 * initView and written in myReturn.
 */
package com.evmedex.evydress.prog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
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

public class Cgrk_barActivity extends BaseActivity {
	/**
	 * Set in onCreate, so it always refers to the most recently created instance of this screen.
	 */
	public static Cgrk_barActivity instance;

	public TextView textWareinfo;
	public TextView textBarnum;
	public EditText editBarcode;
	public Numberpicker npCount;
	public CheckBox checkTalk;
	public CheckBox checkContinue;
	/**
	 * Becomes true after the first successful add; myReturn uses it to decide whether the note
	 * screen needs a refresh.
	 */
	public Boolean haveChange = false;

	/**
	 * Running total of pieces added while this screen is open: each success adds amount, for
	 * example 3 + 2 = 5, and the total is shown and spoken.
	 */
	public Integer barnum = 0;
	/**
	 * Quantity sent per barcode, re-read from npCount before each scan and each add, and forced
	 * back to 1 when the picker yields 0 or less.
	 */
	public Integer amount = 1;
     
	
	@SuppressLint("UseSparseArrays") 
	public HashMap<Integer,Integer> songMap; 
	public SoundPool soundPool;
	
	private ArrayList<Integer> songList;
	private Set<Integer> songKeys;
	private Iterator<Integer> iterator; 

	private ImageButton imageScanbarcode;
	private MediaPlayer player;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_cgrk_bar);

    instance = this;
    
    // 调用父类的初始化函数
    this.myInit(false);
    textTitle.setText("扫描条码");

    initView();  
  }

  // 如果点击返回按钮，重新为父界面赋值，并退出本界面
  @Override
  public void onBackPressed() {
	myReturn();
  }
  
  // 返回父界面
  @Override
  protected void myReturn(){
    // Only when at least one barcode was added is the note screen flagged and re-queried, so
    // returning without changes triggers no reload.
    if(haveChange){
    	if(!Cgrk_noteActivity.instance.haveRefushItem)Cgrk_noteActivity.instance.haveRefushItem = true;
    	Cgrk_noteActivity.instance.myFind();
    }
	// Uses the same per-user preferences file and key that initView reads, so the checkbox state
	// is restored the next time the screen opens.
	SharedPreferences uitagSetting = getSharedPreferences("user_"+userInfo.getUserid(), MODE_PRIVATE);
	SharedPreferences.Editor editor = uitagSetting.edit();
	editor.putBoolean("cgrk_checkTalk", checkTalk.isChecked());
	editor.commit();

  	finish();  
  }

  // 布局初始化函数
  private void initView(){
    // 控件初始化
	editBarcode = (EditText)this.findViewById(R.id.edit_barcode);
    textWareinfo = (TextView)this.findViewById(R.id.text_wareinfo);
    textBarnum = (TextView)this.findViewById(R.id.text_barnum);

    checkTalk = (CheckBox)this.findViewById(R.id.check_talk);
    checkContinue =(CheckBox)this.findViewById(R.id.check_continue);
    npCount = (Numberpicker)this.findViewById(R.id.np_count);
    // The picker starts at amount, which is 1 on first open, and is limited to 1..99.
    npCount.setNumber(amount);
    npCount.setMin(1);
    npCount.setMax(99);
    
    imageScanbarcode = (ImageButton)findViewById(R.id.image_scanbarcode);
    
    // 条码录入框处理，输入内容转为大写
    TextWatcher barcodeWatcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            editBarcode.removeTextChangedListener(this);
            editBarcode.setText(s.toString().toUpperCase());
            editBarcode.setSelection(s.toString().length());
            editBarcode.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    editBarcode.addTextChangedListener(barcodeWatcher);
    
    editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView arg0, int action, KeyEvent event) {
	    	// Submits on the send, done or search keyboard actions, or on Enter key-up. Checking
	    	// key-up alone keeps a hardware Enter from submitting twice (once on down, once on
	    	// up). Returns false, so default handling still runs.
	    	if(action == EditorInfo.IME_ACTION_SEND
	    			|| action == EditorInfo.IME_ACTION_DONE
				|| action == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
	    		){
                  myAddWarebyBar(editBarcode.getText().toString());
	    	}
			return false;
		}
	});  
    
    // 扫描条码 
  	imageScanbarcode.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View v) {
			// Ignores rapid repeat taps so that only one scanner screen is launched.
			if(isFastClick()) return;
  			Intent openCameraIntent = new Intent(Cgrk_barActivity.this,CaptureActivity.class);
  			
  			amount = Integer.parseInt(npCount.getNumber());
  			if(amount<=0){
  				amount=1;
  				npCount.setNumber(amount);
  			}

  			// The scanner receives the mode flag, the quantity and the continuous setting; its
  			// result comes back to onActivityResult.
  			openCameraIntent.putExtra("flag", "cgrk");
  			openCameraIntent.putExtra("amount", amount);
  			openCameraIntent.putExtra("isContinue", checkContinue.isChecked());
  			startActivityForResult(openCameraIntent, 0x01);
  		}
  	});

    // 说话功能，播放声音文件，进行初始化
  	SharedPreferences uitagSetting = getSharedPreferences("user_"+userInfo.getUserid(), MODE_PRIVATE);
	// Defaults to off for a user with no saved choice.
	boolean checked = uitagSetting.getBoolean("cgrk_checkTalk", false);
	checkTalk.setChecked(checked);
	
	// Allows up to 10 streams at once on the music stream; each load returns its sample id at
	// once.
	soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC, 0);
	songMap = new HashMap<Integer,Integer>(); 
	songMap.put(0, soundPool.load(this, R.raw.a0, 1));  
	songMap.put(1, soundPool.load(this, R.raw.a1, 1));
	songMap.put(2, soundPool.load(this, R.raw.a2, 1));
	songMap.put(3, soundPool.load(this, R.raw.a3, 1));
	songMap.put(4, soundPool.load(this, R.raw.a4, 1));
	songMap.put(5, soundPool.load(this, R.raw.a5, 1));
	songMap.put(6, soundPool.load(this, R.raw.a6, 1));
	songMap.put(7, soundPool.load(this, R.raw.a7, 1));
	songMap.put(8, soundPool.load(this, R.raw.a8, 1));
	songMap.put(9, soundPool.load(this, R.raw.a9, 1));

	// 将HashMap的键值对的key全部提取出来，用一个迭代器读取  
	songKeys=songMap.keySet(); 
	iterator=songKeys.iterator(); 
     
  }

  // activity返回值处理
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	super.onActivityResult(requestCode, resultCode, data);
  	// Results other than OK are ignored, except 10001, which sets result 5 on this screen and
  	// closes it so the caller sees it too.
  	if(resultCode!=RESULT_OK){ // 没有选择数据等错误的
  		if(resultCode == 10001){ // 过期退出
  			this.setResult(5);
  			finish();
  		}
  		return;
  	} 
  	
  	// requestCode is not checked; the scanned code is shown in the box and sent through the same
  	// path as typed entry.
  	String barcode = data.getStringExtra("code");
  	editBarcode.setText(barcode);
  	myAddWarebyBar(barcode);
  }

  // 根据条码返回商品信息，并将该条码添加入数据库
  public void myAddWarebyBar(String barcode){
      if(ToolUtil.isNull(barcode)) return;
      System.out.println(">>>>>>  myAddWarebyBar  000");

      amount = Integer.parseInt(npCount.getNumber());
      if(amount<=0){
          amount=1;
          npCount.setNumber(amount);
      }
      // Payload fields: the note number from the note screen, the quantity and the barcode.
      JSONObject data = new JSONObject();  
  	  try {  
        data.put("noteno", Cgrk_noteActivity.instance.getNoteno());  
  		data.put("amount", amount);
  		data.put("barcode", barcode);  
  	  } catch (JSONException e) {  
  		ToastUtil.makeText(Cgrk_barActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
  		return;
  	  }  
      System.out.println(">>>>>>  myAddWarebyBar  111");

  	  // Body is built by string joining as {"sign":<sign>,"data":<data>}, where data is the
  	  // JSONObject's string form and the sign is made from the account, user, access key and the
  	  // CgrkActivity title.
  	  String json = "{\"sign\":" +HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle)+",\"data\":" + data + "}";
  	  String url = userInfo.getApiurl()+"wareinm/addbarcode.do";

  	  // Created here on the UI thread, so handleMessage runs on the main thread and may touch
  	  // views; only messages with what 291 are handled.
  	  Handler handler = new Handler(){  
  		  public void handleMessage(Message msg){  
  			  if(msg.what == 291){ 
  				  String rtnjson = msg.obj.toString();

  				  JSONObject json;
  				  try {  
  	      		  	json = new JSONObject(rtnjson);  
  	      		  	int iCode = json.getInt("code");
  	          		if(iCode == 0){  // 0：添加失败，显示返回信息 <0：需重新登录 其他：成功
  	          		  	CustomProgressDialog.dismissprogress();  

                        textWareinfo.setText(json.getString("msg"));
                        // Each tone gets its own MediaPlayer, which is released in its completion
                        // listener once it has played.
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.err);  
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();  

      				  } else if(iCode<0){
          		  	    setMsg(json.getString("msg"));
      				    myRelogin(Cgrk_barActivity.this);
                    } else{  
                        // The "data" field is itself JSON text whose "list" object supplies the
                        // ware name, number, colour and size shown in info.
                        JSONObject sjson = new JSONObject(json.getString("data"));
                        Double sTotalcurr = Double.valueOf(Double.parseDouble(sjson.getString("totalcurr")));
                        Float sTotalamt = Float.valueOf(Float.parseFloat(sjson.getString("totalamt")));

                        json = new JSONObject(sjson.getString("list"));
                        String info="商品:"+json.getString("warename")+"("+json.getString("wareno")+") 颜色:"+json.getString("colorname")+" 尺码:"+json.getString("sizename") ;

                        barnum = barnum + amount;
                  	    textBarnum.setText(""+barnum);
                        textWareinfo.setText(info);
                        // Clears and refocuses the box so the next scan or typed code goes
                        // straight in.
                        editBarcode.setText("");
                        editBarcode.requestFocus();
                                    
                  	    haveChange = true;

                        //更新说话
                        String amount = textBarnum.getText().toString();
                  	    if(checkTalk.isChecked()){
                            new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                @Override
                                public void run() {
                            for (int i = 0; i < amount.length(); i++) {  
                                //将字符串转换为数字  
                                int num = Integer.parseInt(String.valueOf(amount.charAt(i)));  
                                
                                try {  
                                    //参数依次为：一为声音ID，二、三为左右声道音量，四为优先级，五为循环次数，六为速率  
                                	soundPool.play(songMap.get(num), 1, 1, 0, 0, 1);  
                                    //延迟0.35秒  
                                    Thread.sleep(350);  
                                } catch (InterruptedException e) {  
                                    e.printStackTrace();  
                                }  
                                
                            }   
                                }
                            }).start();
                       	  } else{
                              MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.ok);  
                              mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                  @Override
                                  public void onCompletion(MediaPlayer player) {
                                      player.release();
                                  }
                              });
                              mp.start();  
                  	    }
                        CustomProgressDialog.dismissprogress();  
       			    }
              	  }catch (JSONException e) {  
                	  CustomProgressDialog.dismissprogress();
                	  ToastUtil.makeText(Cgrk_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();  
                	  e.printStackTrace();  
              	  }
                     
              }
  		  }
  	  } ;
  	  
  	  // The dialog is shown before the network thread starts; the handler closes it in the
  	  // failure, success and JSON-error branches.
  	  CustomProgressDialog.showprogress(this, "", false);  
        new Thread(new AccessNetwork("POST", url, json, handler)).start(); 
  }
  
  
}
