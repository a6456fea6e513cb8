/*
 * Lets the user add goods to an open purchase-return note by barcode, typed or scanned, and shows
 * a running count of scanned pieces. Each barcode, together with the quantity from the number
 * picker and the note number from Cgth_noteActivity.instance, is posted as JSON to the server's
 * wareinm/addbarcode.do on a worker thread. The reply comes back through a Handler on the UI
 * thread. That handler updates the ware text and the count, then reads the count aloud digit by
 * digit or plays a short tone. On leaving, the screen refreshes the note screen if anything was
 * added and saves the voice checkbox state per user.
 */
package com.evmedex.evydress.prog;

import android.content.Context;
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

public class Cgth_barActivity extends BaseActivity {
    /**
     * Static handle to the live screen, set in onCreate, so other screens can reach this one.
     */
    public static Cgth_barActivity instance = null;

    private ImageButton imageScanbarcode;

    public  TextView textBarnum;
    public  TextView textWareinfo;
    public EditText editBarcode;
    public CheckBox checkTalk;
    public CheckBox checkContinue;

    /**
     * Becomes true after the first successful add; myReturn then refreshes the note screen.
     */
    public Boolean haveChange=false;
    /**
     * Running total of pieces added in this session, shown in textBarnum and read aloud on each
     * success.
     */
    public Integer barnum=0;
    public Integer amount=1;

    public Numberpicker npCount;

    public SoundPool soundPool;
    /**
     * Maps each digit 0 to 9 to the sound ID that soundPool.load returned for that digit's clip.
     */
    public HashMap<Integer, Integer> songMap;
    private Set<Integer> s;
    private Iterator<Integer> iterator;
    private ArrayList<Integer> songList;
    private MediaPlayer player;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);
        instance=this;//类的实例对象
        // Must run before textTitle is used, since the title view comes from the base activity's
        // setup.
        myInit(false);
        textTitle.setText("扫描条码");//设置标题栏
        initView();//初始化布局

    }

    @Override
    public void onBackPressed() {
        myReturn();
    }

    @Override
    protected void myReturn(){
        // Refreshes the note list only when something was added, and first sets the note screen's
        // haveRefushItem flag. This relies on Cgth_noteActivity.instance still existing.
        if (haveChange){
            if (!Cgth_noteActivity.instance.haveRefushItem){
                Cgth_noteActivity.instance.haveRefushItem=true;
            }
            Cgth_noteActivity.instance.myFind();
        }
        //存储是否语音播报复选框选择状态
        SharedPreferences settings=getSharedPreferences("user_"+userInfo.getUserid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("cgth_checkTalk",checkTalk.isChecked());
        editor.commit();
        finish();
    }




    /**
     * 初始化布局
     */
    private void initView(){
        editBarcode=(EditText) findViewById(R.id.edit_barcode);
        textWareinfo=(TextView)findViewById(R.id.text_wareinfo);
        textBarnum=(TextView)findViewById(R.id.text_barnum);
        checkTalk = (CheckBox)findViewById(R.id.check_talk);
        checkContinue = (CheckBox)findViewById(R.id.check_continue);

        npCount = (Numberpicker)findViewById(R.id.np_count);
        npCount.setNumber(amount);
        npCount.setMin(1);
        npCount.setMax(99);

        imageScanbarcode=(ImageButton)findViewById(R.id.image_scanbarcode);

        //条码文本改变监听
        TextWatcher bookOnFocusListener= new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
            }
            @Override
            public void afterTextChanged(Editable s){
            }
        };
        editBarcode.addTextChangedListener(bookOnFocusListener);
        //条码回车事件
        editBarcode.setOnEditorActionListener(
                new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView textView,
                                                  int actionId,
                                                  KeyEvent keyEvent) {
                        // The && terms bind tighter than ||, so a raw key event counts only for an
                        // ENTER key on ACTION_UP, while any of the three IME actions counts on its
                        // own. Returning false lets the editor go on with its default handling.
                        if ((actionId == EditorInfo.IME_ACTION_SEND)
                                || (actionId == EditorInfo.IME_ACTION_DONE)
                                || (actionId == EditorInfo.IME_ACTION_SEARCH)
                                || (keyEvent != null) && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            myAddWarebyBar(editBarcode.getText().toString());//扫描pad键盘输入回车
                        }
                        return false;
                    }
                });

        //扫描条码按钮事件
        imageScanbarcode.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores repeated taps so the scanner is not opened twice.
                        if (BaseActivity.isFastClick()){
                            return;
                        }
                        Intent intent = new Intent(Cgth_barActivity.this, CaptureActivity.class);
                        // Reads the picker's text as the quantity sent to the scanner. A value of
                        // 0 or below is forced to 1 and written back, so a picker showing "0"
                        // sends 1.
                        amount=Integer.parseInt(npCount.getNumber());
                        if (amount<=0){
                            amount=1;
                            npCount.setNumber(amount);
                        }
                        intent.putExtra("flag", "cgth");
                        intent.putExtra("amount", amount);//传递数量
                        intent.putExtra("isContinue",checkContinue.isChecked());//传递是否连续扫描
                        // Request code 1. The result arrives in onActivityResult, which switches
                        // only on the result code.
                        Cgth_barActivity.this.startActivityForResult(intent, 1);
                    }
                }
        );

        //获取存储的是否语音播报复选框选择状态
        SharedPreferences settings=getSharedPreferences("user_"+userInfo.getUserid(), Context.MODE_PRIVATE);
        // Defaults to unchecked, so the voice is off until the user enables it once.
        boolean bCheckTalk=settings.getBoolean("cgth_checkTalk", false);
        checkTalk.setChecked(bCheckTalk);
        //数字语音播报
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);//setMaxStream最多支持的音乐数量
        //将声音文件加载到HashMap中,每个key对应一个加载进来的声音文件
        songMap = new HashMap<Integer, Integer>();
        // Loads one clip per digit so any count can be spoken by playing its digits in turn.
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

        s = songMap.keySet();
        iterator = s.iterator();
    }

    //扫码返回码 -1扫码成功
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; the scanned text is shown and submitted at once. For 10001
        // this screen passes result 5 to its caller and closes.
        switch (resultCode) {
            case -1:
                String code = intent.getStringExtra("code");
                editBarcode.setText(code);
                myAddWarebyBar(code);
                break;
            case 10001:
                setResult(5);
                finish();
                break;
        }
    }

    /***
     * 按条码添加商品
     * @param barcode
     */
    public void myAddWarebyBar(String barcode){
        // Blank input returns before any request, so an empty ENTER does nothing.
        if (ToolUtil.isNull(barcode)){
            return;//扫码信息为空，直接返回
        }
        System.out.println(">>>>>>  myAddWarebyBar  000");
        //数量keyboard(number)->String->int
        amount=Integer.parseInt(npCount.getNumber());
        if (amount<=0){
            amount=1;
            npCount.setNumber(amount);
        }
        JSONObject obj = new JSONObject();
        //第一步封装好json对象
        try {
            // Needs Cgth_noteActivity.instance to supply the note number the barcode is added to.
            obj.put( "noteno", Cgth_noteActivity.instance.getNoteno());
            obj.put("amount",amount);
            obj.put("barcode",barcode);
        } catch (JSONException e1) {
            ToastUtil.makeText(Cgth_barActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        //第二步json对象（object）转换为json格式字符串（String）
        String data = "{\"sign\":"+HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(),CgthActivity.instance.progtitle)+",\"data\":"+obj.toString()+"}";
        String strUrl=userInfo.getApiurl()+"wareinm/addbarcode.do";
        // Created on the thread that calls this method, which is the UI thread for both entry
        // points. handleMessage therefore runs there and may touch views.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled; any other value is ignored.
                switch (msg.what) {
                    case 291://请求返回
                        String info = msg.obj.toString();//第二步中返回的String类型数据
                        try {
                            JSONObject obj = new JSONObject(info);
                            int code = obj.getInt("code");
                            // Code 0 shows the server's message and plays the error sound. A
                            // negative code asks the user to log in again. A positive code is a
                            // successful add.
                            if(code==0){//错误信息返回服务端编码错误
                                CustomProgressDialog.dismissprogress();
                                String msgg = obj.getString("msg");
                                textWareinfo.setText(msgg);
                                MediaPlayer player;
                                player=MediaPlayer.create(getApplicationContext(), R.raw.err);
                                // Each sound gets its own MediaPlayer, released when playback
                                // completes.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            }else{
                                if(code<0){//未登录或账号已过期
                                    setMsg(obj.getString("msg"));
                                    myRelogin(Cgth_barActivity.this);
                                } else{
                                    JSONObject fromData = new JSONObject( obj.getString("data"));//订单表单数据
                                    Double.parseDouble(fromData.getString("totalcurr"));
                                    Float.parseFloat(fromData.getString("totalamt"));

                                    JSONObject item = new JSONObject( fromData.getString("list"));//商品资料
                                    String strWareinfo="商品:"+item.getString("warename")+"("+item.getString("wareno")+") 颜色:"
                                            +item.getString("colorname")+" 尺码:"+item.getString("sizename");
                                    // The total grows by the quantity sent, not by 1. For example,
                                    // barnum 9 plus amount 3 gives 12.
                                    barnum=barnum+amount;
                                    textBarnum.setText(""+barnum);
                                    textWareinfo.setText(strWareinfo);

                                    // Clears the field and keeps focus there, so the next hardware
                                    // scan or typed code goes straight in.
                                    editBarcode.setText("");
                                    editBarcode.requestFocus();
                                    haveChange=true;

                                    // Read back from the view, so it matches what the user sees. A
                                    // total of 12 is spoken as the clip for 1, then the clip for
                                    // 2.
                                    String strBarNum=textBarnum.getText().toString();

                                    if (checkTalk.isChecked()){
                                        //逐位播报扫码数量
                                        new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                            @Override
                                            public void run() {
                                        for (int i = 0; i < strBarNum.length(); i++) {
                                            // Each character is a decimal digit, because the text
                                            // comes from a non-negative Integer.
                                            int key = Integer.parseInt(String.valueOf(strBarNum.charAt(i)));
                                            try {
                                                soundPool.play(songMap.get(key),1,1, 0, 0, 1);//参数依次为声音id、左声道音量、右声道音量、优先级、循环次数(0不循环)、回放速度(1为正常速度)
                                                Thread.sleep(350);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                            }
                                        }).start();

                                    }else{//语音播报关闭状态，则加一条音效，提示已扫码
                                        MediaPlayer player;
                                        player=MediaPlayer.create(getApplicationContext(), R.raw.ok);
                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.release();
                                            }
                                        });
                                        player.start();
                                    }
                                    CustomProgressDialog.dismissprogress();
                                }
                            }
                        } catch (JSONException e) {
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Cgth_barActivity.this,"网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Shown before the request starts; the handler branches dismiss it when the reply arrives.
        CustomProgressDialog.showprogress(Cgth_barActivity.this,"", false);
        new Thread(new AccessNetwork("POST", strUrl, data, handler)).start();
    }


}
