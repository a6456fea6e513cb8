/*
 * Adds goods to the current outbound note by barcode and sends each code with the chosen quantity
 * to the server's wareoutm/addbarcode.do endpoint. A code can be typed and confirmed with an
 * editor action, or come back from CaptureActivity. myAddWarebyBar builds the request from
 * Xsck_noteActivity.instance's note number and a sign made from the user's account and
 * XsckActivity.instance's title. It posts the request on a new thread through AccessNetwork and
 * handles the reply in a Handler. A successful add raises a running count and shows the goods
 * details, then either reads the count aloud digit by digit or plays a short tone. myReturn
 * reloads the note screen if anything was added and saves the read-aloud checkbox for this user.
 */
package com.evmedex.evydress.prog;

import android.app.Activity;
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

//零售出库扫描条码
public class Xsck_barActivity extends BaseActivity {
    /**
     * Set in onCreate so other screens can reach this one; nothing here clears it.
     */
    public static Xsck_barActivity instance = null;
    public EditText editBarcode;
    public TextView textBarnum;
    public TextView textWareinfo;
    public CheckBox checkTalk;
    public CheckBox checkContinue;
    public Numberpicker npCount;
    /**
     * Becomes true after the first successful add; myReturn reads it to decide whether the note
     * screen must reload.
     */
    public Boolean haveChange = false;//是否有变化
    private ImageButton imageScanbarcode;//扫描条码
    /**
     * Sum of quantities added while this screen is open, not the number of codes; two scans at
     * quantity 3 make it 6.
     */
    public Integer barnum = 0;// 条码个数
    /**
     * Quantity per scan, read again from npCount before each send or scanner launch and forced to
     * 1 if not positive.
     */
    public Integer amount = 1;//当前扫描个数

    /**
     * songMap, filled in initView, maps each digit 0 to 9 to the sound id that soundPool.load
     * returned for its clip, so digit k plays songMap.get(k).
     */
    public SoundPool soundPool;
    public HashMap<Integer, Integer> songMap;
    private Iterator<Integer> iterator;
    private Set<Integer> songKeys;
    private ArrayList<Integer> songList;
    private MediaPlayer player;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);
        instance = this;
        myInit(false);
        textTitle.setText("扫描条码");
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back goes through myReturn so the change flag and the saved preference are handled the
        // same way as the title-bar return.
        myReturn();
    }

    @Override
    protected void myReturn() {
        //把变化结果返回给出库单
        if (haveChange){
            // Marks the note screen's item list for refresh and reloads it with myFind; this needs
            // Xsck_noteActivity.instance to be non-null.
            if (Xsck_noteActivity.instance.haveRefushItem==false){
                Xsck_noteActivity.instance.haveRefushItem = true;
            }
            Xsck_noteActivity.instance.myFind();
        }
        // The preferences file is named per user id, so each user keeps their own read-aloud
        // choice; initView reads the same key back.
        SharedPreferences sharedPref = getSharedPreferences("user_"+userInfo.getUserid(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("xsck_checkTalk", checkTalk.isChecked());
        // commit writes synchronously, so the value is stored before finish closes the screen.
        editor.commit();
        finish();
    }

    //初始化控件
    private void initView() {
        editBarcode = (EditText) findViewById(R.id.edit_barcode);
        textWareinfo = (TextView) findViewById(R.id.text_wareinfo);
        textBarnum = (TextView) findViewById(R.id.text_barnum);
        checkTalk = (CheckBox) findViewById(R.id.check_talk);
        checkContinue = (CheckBox) findViewById(R.id.check_continue);
        npCount = (Numberpicker) findViewById(R.id.np_count);
        // The picker starts at the current amount (1) and is bounded to 1..99.
        npCount.setNumber(amount);//初始化数量
        npCount.setMin(1);
        npCount.setMax(99);
        imageScanbarcode = (ImageButton) findViewById(R.id.image_scanbarcode);
        this.editBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Send, done and search IME actions, or a hardware Enter key on release, all
                // submit the typed code; checking ACTION_UP means one Enter press submits once,
                // not on both down and up. Returning false leaves the default editor handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    myAddWarebyBar(editBarcode.getText().toString());
                }
                return false;
            }
        });

        imageScanbarcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns early when isFastClick is true, so a quick repeated tap does not open a
                // second scanner.
                if (isFastClick()) return;
                //跳到扫描界面
                Intent openCameraIntent = new Intent(Xsck_barActivity.this, CaptureActivity.class);
                amount = Integer.parseInt(npCount.getNumber());
                if (amount <= 0) {
                    amount = 1;
                    npCount.setNumber(amount);
                }
                // The scanner gets the flag "xsck", the quantity and the continuous-scan choice;
                // its result comes back to onActivityResult, which does not check the request code
                // 1.
                openCameraIntent.putExtra("flag", "xsck");//传递标志，把扫描结果判断放到目标处理
                openCameraIntent.putExtra("amount", amount);
                openCameraIntent.putExtra("isContinue", checkContinue.isChecked());
                startActivityForResult(openCameraIntent, 1);
            }
        });

        //从上次保存的设置中查询
        SharedPreferences sharedPref = getSharedPreferences("user_"+userInfo.getUserid(), MODE_PRIVATE);
        //注意这里读取上次保存的值
        boolean checkTalkSaved = sharedPref.getBoolean("xsck_checkTalk", false);
        checkTalk.setChecked(checkTalkSaved);

        // Up to 10 streams at once on the music stream, which is enough for the digit clips to
        // overlap when the count is read.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        songMap = new HashMap<>();
        songMap.put(0, soundPool.load(this, R.raw.a0, 1));//加载数字声音
        songMap.put(1, soundPool.load(this, R.raw.a1, 1));
        songMap.put(2, soundPool.load(this, R.raw.a2, 1));
        songMap.put(3, soundPool.load(this, R.raw.a3, 1));
        songMap.put(4, soundPool.load(this, R.raw.a4, 1));
        songMap.put(5, soundPool.load(this, R.raw.a5, 1));
        songMap.put(6, soundPool.load(this, R.raw.a6, 1));
        songMap.put(7, soundPool.load(this, R.raw.a7, 1));
        songMap.put(8, soundPool.load(this, R.raw.a8, 1));
        songMap.put(9, soundPool.load(this, R.raw.a9, 1));

        songKeys = songMap.keySet();//取出全部的key；
        iterator = songKeys.iterator();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. RESULT_OK carries the scanned text under "code", which
        // is shown in the box and sent at once. 10001 passes result 5 up and closes this screen as
        // well.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String codeResult = data.getStringExtra("code");
                editBarcode.setText(codeResult);//直接扫到调到UI界面
                myAddWarebyBar(codeResult);
                break;
            case 10001://返回到上一级
                setResult(5);
                finish();
                break;
            default:
                break;
        }
    }

    // 扫描条码后向后台发送数据
    public void myAddWarebyBar(String barcode) {
        // 1. 参数判断
        if (ToolUtil.isNull(barcode)) return;
        // Integer.parseInt throws if the picker's text is not a whole number.
        this.amount = Integer.parseInt(npCount.getNumber());
        if (this.amount <= 0) {
            this.amount = 1;
            npCount.setNumber((this.amount));
        }
        // 2. 组织数据格式
        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Xsck_noteActivity.instance.getNoteno());
            data.put("amount", this.amount);
            data.put("barcode", barcode);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // 3. 传输数据
        String loginJSON = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle) + ",\"data\":" + data + "}";
        String loginUrl = userInfo.getApiurl() + "wareoutm/addbarcode.do";

        //实现handler
        Handler hand = new Handler() {
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are handled; any other value does nothing.
                if (msg.what == 291) {//网络请求成功
                    String strResult = msg.obj.toString();
                    try {
                        JSONObject datarestult = new JSONObject(strResult);
                        // A code of 0 shows the server message and plays the error tone, a
                        // negative code shows the message and starts re-login, and a positive code
                        // is a successful add.
                        int code = datarestult.getInt("code");
                        //判断返回结果是否大于0，大于0为数据成功，否则失败
                        if (code == 0) {//失败
                            CustomProgressDialog.dismissprogress();
                            textWareinfo.setText(datarestult.getString("msg"));
                            //让系统发出嘟的一声
                            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.err);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                            return;
                        } else {
                            if (code < 0) {
                                setMsg(datarestult.getString("msg"));
                                myRelogin(Xsck_barActivity.this);
                                return;
                            } else {//成功

                                try {
                                    JSONObject resultData = new JSONObject(datarestult.getString("data"));
                                    // The reply must contain totalcurr, totalamt and list; if one
                                    // is missing, JSONException goes to the inner catch and the
                                    // scan is not counted.
                                    Double totalcurr = Double.parseDouble(resultData.getString("totalcurr"));
                                    Float totalamt = Float.parseFloat(resultData.getString("totalamt"));
                                    // 3.2 显示新增的商品信息
                                    JSONObject list = new JSONObject(resultData.getString("list"));
                                    //显示添加的商品信息
                                    String wareinfo = "商品:" + list.getString("warename") + "(" + list.getString("wareno") + ") 颜色:" + list.getString("colorname") + " 尺码:" + list.getString("sizename");
                                    //累计条码数量
                                    barnum = barnum + amount;
                                    textBarnum.setText("" + barnum);
                                    textWareinfo.setText(wareinfo);
                                    // Clearing the box and taking focus back readies it for the
                                    // next typed or wedge-scanned code.
                                    editBarcode.setText("");
                                    editBarcode.requestFocus();//让焦点回到条码框
                                    haveChange =true;//有更改商品信息
                                    //语音朗读个数
                                    String barcount = textBarnum.getText().toString();
                                    if (checkTalk.isChecked()) {
                                        new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                            @Override
                                            public void run() {
                                        for (int i = 0; i < barcount.length(); i++) {
                                            int k = Integer.parseInt(String.valueOf(barcount.charAt(i)));
                                            try {
                                                soundPool.play(songMap.get(k), 1, 1, 0, 0, 1);
                                                Thread.sleep(350);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                            }
                                        }).start();
                                    }else{
                                        //让系统发出嘟的一声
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
                                } catch (JSONException e) {
                                    CustomProgressDialog.dismissprogress();
                                    ToastUtil.makeText(Xsck_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsck_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // A non-cancelable progress dialog is shown before the request thread starts; the failure,
        // success and parse-error branches dismiss it.
        CustomProgressDialog.showprogress(Xsck_barActivity.this, "", false);
        // AccessNetwork posts loginJSON to loginUrl off the UI thread and reports the reply
        // through hand.
        Thread postMassage = new Thread(new AccessNetwork("POST", loginUrl, loginJSON, hand));
        postMassage.start();
    }

}
