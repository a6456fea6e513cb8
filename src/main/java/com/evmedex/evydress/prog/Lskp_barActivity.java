/*
 * Barcode-scan screen that adds wares to the document held by LskpActivity.instance. A barcode
 * arrives either from the edit box, on a done, send or search action or an Enter key-up, or from
 * CaptureActivity through onActivityResult. myAddWarebyBar posts it with the amount from npCount,
 * the document number, the house id and a sign to wareoutm/addbarcodels.do on a background
 * AccessNetwork thread. The reply reaches a Handler, which shows an error and plays an error
 * sound, starts a relogin, or raises the running count and plays spoken digits or an ok sound.
 * haveChange lets myReturn ask LskpActivity to reload before this screen closes.
 */
package com.evmedex.evydress.prog;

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
import com.evmedex.view.Numberpicker;
import com.evmedex.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描条码
 */
public class Lskp_barActivity extends BaseActivity {
    /**
     * Set in onCreate so that other screens can reach this screen's views and counters.
     */
    public static Lskp_barActivity instance;
    private ImageButton imageScanbarcode;
    public TextView textWareinfo;
    public TextView textBarnum;
    public CheckBox checkTalk;
    public CheckBox checkContinue;
    public EditText editBarcode;
    public Numberpicker npCount;

    private MediaPlayer player;
    public SoundPool soundPool;
    public HashMap<Integer, Integer> songMap; // 存放载入音乐
    private ArrayList<Integer> songList;
    /**
     * Becomes true after the first successful add; myReturn checks it to decide whether the
     * document screen must search again.
     */
    public Boolean haveChange = false;
    /**
     * Running total of pieces added while this screen is open; it grows by amount per accepted
     * barcode, not by one.
     */
    public Integer barnum = 0;
    /**
     * Quantity sent with each barcode; it starts at 1 and is forced back to 1 whenever the picker
     * shows zero or less.
     */
    public Integer amount = 1;
    private Set<Integer> s;
    private Iterator<Integer> iterator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);
        // Set before initView, so the instance exists once any scan can be submitted.
        instance = this;
        myInit(false);
        textTitle.setText("扫描条码");
        initView();
    }


    @Override
    public void onBackPressed() { // 这里重写了返回按钮的方法
        // The back key goes through myReturn, so the reload and the preference save also happen on
        // back.
        myReturn();
    }

    @Override
    protected void myReturn() {
        if (haveChange) {
            // After this check the flag is true in every case, so the document screen treats the
            // reload as an item refresh.
            if (LskpActivity.instance.haveRefushItem == false) {
                LskpActivity.instance.haveRefushItem = true;
            }
            LskpActivity.instance.myFind();
        }

        // 存储选项信息 checkTalk
        SharedPreferences sp = getSharedPreferences("user_" + userInfo.getUserid(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same key that initView reads, so the talk choice carries over to the next visit for this
        // user.
        editor.putBoolean("cgrk_checkTalk", checkTalk.isChecked());
        // commit writes synchronously, so the value is stored before finish runs.
        editor.commit();
        finish();
    }

    private void initView() {
        editBarcode = (EditText) findViewById(R.id.edit_barcode);
        textWareinfo = (TextView) findViewById(R.id.text_wareinfo);
        textBarnum = (TextView) findViewById(R.id.text_barnum);
        checkTalk = (CheckBox) findViewById(R.id.check_talk);
        checkContinue = (CheckBox) findViewById(R.id.check_continue);
        npCount = (Numberpicker) findViewById(R.id.np_count);
        // The picker starts at amount (1) and allows 1 to 99.
        npCount.setNumber(amount);
        npCount.setMin(1);
        npCount.setMax(99);

        imageScanbarcode = (ImageButton) findViewById(R.id.image_scanbarcode);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        editBarcode.addTextChangedListener(watcher);
        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是完成/发送/搜索键或回车键
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && KeyEvent.ACTION_UP == event.getAction())) {
                    // Hardware scanners often finish with Enter; requiring ACTION_UP means a down
                    // and up pair submits only once.
                    myAddWarebyBar(editBarcode.getText().toString());
                }

                // Returning false lets the editor's default action still run.
                return false;
            }
        });

        // 扫描条码
        imageScanbarcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignores rapid repeat taps so the scanner is not launched twice.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(Lskp_barActivity.this, CaptureActivity.class);

                // The amount is read here too because the scanner receives it as an extra, as well
                // as when myAddWarebyBar sends it.
                if  (Integer.parseInt(npCount.getNumber())>0){
                    amount = Integer.parseInt(npCount.getNumber());
                }else{
                    amount = 1;
                    npCount.setNumber(amount);
                }
                // The scanner is told the calling screen ("lskp"), the quantity, and whether it
                // should keep scanning.
                intent.putExtra("flag","lskp");
                intent.putExtra("amount",amount); // 扫描了几件
                intent.putExtra("isContinue",checkContinue.isChecked());

                // onActivityResult does not check this request code; it acts on the result code
                // alone.
                startActivityForResult(intent, 1);

            }
        });

        // 读取本地存储的信息
        SharedPreferences sp = this.getSharedPreferences("user_" + userInfo.getUserid(), MODE_PRIVATE);
        // When nothing has been saved yet, talk starts unchecked.
        Boolean bool_checkTalk = sp.getBoolean("cgrk_checkTalk", false);
        checkTalk.setChecked(bool_checkTalk);

        // 初始化播放器
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        songMap = new HashMap<Integer, Integer>();
        // Keys are the digits 0 to 9 and values are the sound ids from load; the spoken count
        // looks up one clip per digit character.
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            // The scanned text goes in the box and is then submitted the same way as a typed
            // barcode.
            String scanResult = data.getStringExtra("code");
            editBarcode.setText(scanResult);
            myAddWarebyBar(scanResult);
        } else if (resultCode == 10001) {
            // This closes the screen directly with result 5, skipping myReturn, so neither the
            // reload nor the preference save happens here.
            setResult(5);
            finish();
        }
    }

    /**
     * 扫描条码
     *
     * @param barcode
     */
    public void myAddWarebyBar(String barcode) {
        System.out.println(">>>>>>  myAddWarebyBar  000");
        // Read again at submit time, so a typed barcode uses the picker's current value.
        if  (Integer.parseInt(npCount.getNumber())>0){
            amount = Integer.parseInt(npCount.getNumber());
        }else{
            amount = 1;
            npCount.setNumber(amount);
        }

        JSONObject json_data = new JSONObject();
        try {
            // The document number and house id come from the document screen, which must still be
            // alive.
            json_data.put("noteno", LskpActivity.instance.getNoteno());
            json_data.put("amount", amount);
            json_data.put("barcode", barcode);
            json_data.put("houseid", LskpActivity.instance.houseid);
        } catch (JSONException e) {
            // If the payload cannot be built, a toast is shown and no request is sent.
            ToastUtil.makeText(Lskp_barActivity.this,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The sign is built from the account, user, access key and the document screen's
        // progtitle.
        String sign    = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(),
                LskpActivity.instance.progtitle);
        // The body is joined by hand: sign goes in without quotes, so getSign's output must
        // already be valid JSON value text, and json_data contributes its toString.
        String postStr = "{\"sign\":"+sign+",\"data\":"+json_data+"}";
        String posturl = userInfo.getApiurl() + "wareoutm/addbarcodels.do";

        // Created on the calling thread, which is the UI thread for both entry points, so
        // handleMessage may update views.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 291 are handled by this handler.
                if (msg.what == 291) {
                    String val = msg.obj.toString();
                    JSONObject jResponce;
                    try {
                        jResponce = new JSONObject(val);
                        // A code of 0 is a logic error with a message, a negative code means
                        // relogin, and any positive code is success.
                        int code = jResponce.getInt("code");
                        if  (code == 0) { // 逻辑错误
                            CustomProgressDialog.dismissprogress();
                            textWareinfo.setText(jResponce.getString("msg"));
                            MediaPlayer player;
                            // Each error beep gets its own player, which is released when the clip
                            // finishes.
                            player = MediaPlayer.create(Lskp_barActivity.this.getApplicationContext(), R.raw.err); // 错误提示音
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();
                        }else if  (code < 0){ // 系统错误
                            setMsg(jResponce.getString("msg"));
                            myRelogin(Lskp_barActivity.this);
                        }else {
                            // The data field is itself JSON text, and its list field holds a
                            // single ware object.
                            JSONObject jPage = new JSONObject(jResponce.getString("data"));
                            Double totalcurr = Double.valueOf(Double.parseDouble(jPage.getString("totalcurr"))); // 应收
                            Float totalnum = Float.valueOf(Float.parseFloat(jPage.getString("totalamt"))); // 总数
                            JSONObject jWare = new JSONObject(jPage.getString("list"));
                            String wareinfo = "商品:" + jWare.getString("warename")
                                    + "(" + jWare.getString("wareno") + ")" + " 颜色:" + jWare.getString("colorname") +
                                    " 尺码:" + jWare.getString("sizename");
                            // For example, accepted scans with amounts 1 and then 3 show 4.
                            barnum += amount; // 条码计数
                            textBarnum.setText("" + barnum);
                            textWareinfo.setText(wareinfo);
                            // The box is cleared and focused so the next scan lands in it.
                            editBarcode.setText("");
                            editBarcode.requestFocus();
                            haveChange = true;

                            String numStr = textBarnum.getText().toString();
                            if (checkTalk.isChecked() == true) { // 语音
                                // Digits are spoken one per character with a 350 ms gap so clips
                                // don't overlap. For example, a count of 12 plays a1 then a2.
                                new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                    @Override
                                    public void run() {
                                for (int i = 0; i < numStr.length(); i++) {
                                    // barnum only grows by amounts of at least 1, so its text has
                                    // no minus sign and every character maps to a key from 0 to 9.
                                    int numInt = Integer.parseInt(String.valueOf(numStr.charAt(i)));
                                    try {
                                        // Plays at full left and right volume, priority 0, no
                                        // loop, normal rate.
                                        soundPool.play(songMap.get(numInt), 1, 1, 0, 0, 1);
                                        Thread.sleep(350);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                    }
                                }).start();
                            } else { // 非语音
                                MediaPlayer player;
                                // Without talk, a single ok sound confirms the add.
                                player = MediaPlayer.create(Lskp_barActivity.this.getApplicationContext(), R.raw.ok);
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            }
                            // The dialog is dismissed only after the sound has been started.
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed is reported to the user as a network
                        // problem.
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Lskp_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        System.out.println(">>>>>>  myAddWarebyBar  222");
        // Shown before the request starts; the handler dismisses it in the logic-error, success
        // and parse-error branches.
        CustomProgressDialog.showprogress(this, "", false);
        // AccessNetwork runs the POST off the UI thread and delivers the reply to the handler
        // above.
        AccessNetwork myThread = new AccessNetwork("POST", posturl, postStr, handler);
        new Thread(myThread).start();

    }

}
