/*
 * Adds goods to the current first-stock note by barcode, typed or scanned, and keeps a running
 * count of units added in this session. A barcode from the keyboard's action key or from the
 * scanner screen goes to myAddWarebyBar. That method posts the note number, quantity and barcode
 * to the server on a background thread, and a main-thread handler reads the reply. On success it
 * updates the count and the goods line, then plays either an "ok" sound or the count spoken digit
 * by digit. Leaving the screen tells the note screen to reload if anything was added, and saves
 * the voice checkbox for this user.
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

/**
 * Depends on Firsthouse_noteActivity.instance and FirsthouseActivity.instance being set, because
 * it reads the note number and program title from them and refreshes the note screen through them.
 */
public class Firsthouse_barActivity extends BaseActivity {
    public CheckBox checkTalk;
    public EditText editBarcode;
    public TextView textWareinfo;
    private ImageButton imageScanbarcode;
    public CheckBox checkContinue;
    public Numberpicker npCount;
    /**
     * Set to true after the first successful add, and never reset while the screen is open;
     * myReturn uses it to decide whether the note screen must reload.
     */
    public Boolean haveChange=false;
    /**
     * Total units added in this session, grown by the picker quantity on each successful reply;
     * its decimal text is what the voice cue reads out.
     */
    public Integer barnum = 0;
    /**
     * Quantity sent with each barcode, re-read from the picker before every scan and every send.
     */
    public Integer amount = 1;
    public TextView textBarnum;

    public SoundPool soundPool;
    /**
     * Maps each digit 0 to 9 to the sound ID that SoundPool.load returned for its clip, so a digit
     * character can be played directly.
     */
    public HashMap<Integer, Integer> songMap;
    private Iterator<Integer> iterator;
    private Set<Integer> keys;
    private ArrayList<Integer> songList;
    private MediaPlayer player;

    /**
     * Set in onCreate so other screens can reach this activity without a reference.
     */
    public static Firsthouse_barActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);

        instance=this;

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
        // The note screen's haveRefushItem flag is raised before its myFind is called, so the
        // reload it starts knows the items changed.
        if(haveChange==true){
            if(! Firsthouse_noteActivity.instance.haveRefushItem)
                Firsthouse_noteActivity.instance.haveRefushItem=true;
            Firsthouse_noteActivity.instance.myFind();
        }

        //记住语音勾选值
        SharedPreferences mSharedPreferences = getSharedPreferences("user_" + userInfo.getUserid(), MODE_PRIVATE);
        SharedPreferences.Editor editer = mSharedPreferences.edit();
        editer.putBoolean("firsthouse_checkTalk", checkTalk.isChecked());
        // commit writes synchronously, so the value is stored before finish tears the screen down.
        editer.commit();

         finish();
    }

    private void initView() {
        editBarcode = (EditText)findViewById(R.id.edit_barcode);
        textWareinfo = (TextView) findViewById(R.id.text_wareinfo);
        textBarnum = (TextView) findViewById(R.id.text_barnum);
        checkTalk = (CheckBox) findViewById(R.id.check_talk);
        checkContinue = (CheckBox) findViewById(R.id.check_continue);
        npCount = (Numberpicker) findViewById(R.id.np_count);
        // The picker starts at the last used amount and is limited to 1 to 99, so a scan session
        // cannot send zero or a three-digit quantity from the picker.
        npCount.setNumber(amount);

        npCount.setMin(1);
        npCount.setMax(99);

        imageScanbarcode = (ImageButton) findViewById(R.id.image_scanbarcode);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself before rewriting the text, because setText would
                // otherwise call onTextChanged again and loop forever; it reattaches afterwards.
                // For example, typing "ab12" becomes "AB12".
                editBarcode.removeTextChangedListener(this);
                editBarcode.setText(s.toString().toUpperCase());
                // setText moves the cursor to the start, so it is put back after the last
                // character to let typing continue.
                editBarcode.setSelection(s.toString().length());  //定位到内容最后
                editBarcode.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
         };
        editBarcode.addTextChangedListener(watcher);

        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done and Search IME actions, and the hardware Enter key on key-up, all
                // submit the barcode; handling only ACTION_UP stops one Enter press from sending
                // twice.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                        ) {
                    myAddWarebyBar(editBarcode.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the send.
                return false;
            }
        });

        imageScanbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rapid second tap is ignored so the scanner screen is not opened twice.
                if (isFastClick()) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(Firsthouse_barActivity.this, CaptureActivity.class);
                // A picker value of 0 or below is replaced with 1 and written back, so the scanner
                // always receives at least one unit.
                amount=Integer.parseInt(npCount.getNumber());
                if(amount<=0) {
                    amount = 1;
                    npCount.setNumber(amount);
                }

                // The flag tells the scanner which caller it is serving; isContinue lets it keep
                // scanning with the same amount.
                intent.putExtra("flag", "firsthouse");
                intent.putExtra("amount", amount);
                intent.putExtra("isContinue", checkContinue.isChecked());
                startActivityForResult(intent, 1);
            }
        });

        //读取参数
        SharedPreferences mSharedPreferences = getSharedPreferences("user_" + userInfo.getUserid(), MODE_PRIVATE);
        boolean bCheckTalk = mSharedPreferences.getBoolean("firsthouse_checkTalk",false);
        checkTalk.setChecked(bCheckTalk);

        //语音
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        this.songMap = new HashMap<Integer, Integer>();
        // Each load returns a sound ID, which is what play needs later; the keys are the digits
        // the clips belong to.
        songMap.put(0, this.soundPool.load(this, R.raw.a0, 1));
        songMap.put(1, this.soundPool.load(this, R.raw.a1, 1));
        songMap.put(2, this.soundPool.load(this, R.raw.a2, 1));
        songMap.put(3, this.soundPool.load(this, R.raw.a3, 1));
        songMap.put(4, this.soundPool.load(this, R.raw.a4, 1));
        songMap.put(5, this.soundPool.load(this, R.raw.a5, 1));
        songMap.put(6, this.soundPool.load(this, R.raw.a6, 1));
        songMap.put(7, this.soundPool.load(this, R.raw.a7, 1));
        songMap.put(8, this.soundPool.load(this, R.raw.a8, 1));
        songMap.put(9, this.soundPool.load(this, R.raw.a9, 1));
        keys = songMap.keySet();
        iterator = keys.iterator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any child screen returning -1 (Activity.RESULT_OK)
        // with a "code" extra feeds that barcode in.
        switch(resultCode)
        {
            case -1: {
                String barcode = data.getStringExtra("code");
                editBarcode.setText(barcode);
                myAddWarebyBar(barcode);
            }
            break;
            // A result of 10001 from the scanner closes this screen too, and passes result 5 to
            // whatever opened it.
            case 10001:
                setResult(5);
                finish();
                break;
            default:
                break;
        }
    }

    public void myAddWarebyBar(String barcode) {
        // Empty input returns before any request or progress dialog.
        if (ToolUtil.isNull(barcode)) return; //为空不用查询了

        System.out.println(">>>>>>  myAddWarebyBar  000");

        // The quantity is re-read here as well, because this path runs from the keyboard without
        // going through the scan button.
        amount=Integer.parseInt(npCount.getNumber());
        if(amount<=0) {
            amount = 1;
            npCount.setNumber(amount);
        }

        JSONObject dataString = new JSONObject();
        try {
            dataString.put("noteno", Firsthouse_noteActivity.instance.getNoteno());
            dataString.put("amount", amount);
            dataString.put("barcode", barcode);
        }
        catch (org.json.JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        System.out.println(">>>>>>  myAddWarebyBar  111");

        String signString= "";
        // The body is built as text: the sign value from HttpUtil.getSign is inserted as-is, and
        // the data object is serialized through JSONObject's toString. The program title from
        // FirsthouseActivity.instance goes into the signature.
        signString= "{\"sign\":" + HttpUtil.getSign(this.userInfo.getAccid(), this.userInfo.getUserid(), this.userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle) + ",\"data\":" + dataString + "}";
        String urlString = this.userInfo.getApiurl() + "firsthousem/addbarcode.do";
        @SuppressLint("HandlerLeak")
        Handler httpHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String resultString = "";
                // Only messages whose what is 291 are parsed; any other message is ignored and
                // leaves the progress dialog open.
                if(msg.what==291) {
                    resultString=msg.obj.toString();
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(resultString);
                        // The reply's code chooses the branch: 0 shows the server message with an
                        // error sound, a negative code asks the user to log in again, and any
                        // positive code is a successful add.
                        int r=jb.getInt("code");
                        if(r==0){ //有错
                            CustomProgressDialog.dismissprogress();

                            textWareinfo.setText(jb.getString("msg"));
                            // Each cue gets its own MediaPlayer, which frees itself when playback
                            // ends.
                            MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.err);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                        }else if(r<0) {         //重新登录
                            setMsg(jb.getString("msg"));
                            myRelogin(Firsthouse_barActivity.this);
                        } else {    //正确
                            JSONObject j1 = new JSONObject(jb.getString("data"));
                            // The totals are parsed here but not shown; a missing or non-numeric
                            // value throws and falls into the JSON error branch.
                            Double totalcurr = Double.valueOf(Double.parseDouble(j1.getString("totalcurr")));
                            Float totalamt = Float.valueOf(Float.parseFloat(j1.getString("totalamt")));

                            JSONObject j2 = new JSONObject(j1.getString("list"));
                            String msgString="";
                            msgString = "商品:" + j2.getString("warename") + "(" + j2.getString("wareno") + ") " + "颜色:" + j2.getString("colorname") + " " + "尺码:" + j2.getString("sizename");

                            // For example, with barnum 12 and amount 3 the count becomes 15, and
                            // with voice on the digits "1" then "5" are played.
                            barnum=barnum + amount;
                            textBarnum.setText(""+barnum);
                            textWareinfo.setText(msgString);
                            // The field is cleared and focused so the next barcode can be scanned
                            // or typed straight away.
                            editBarcode.setText("");
                            editBarcode.requestFocus();
                            haveChange=true;

                            String strNum = textBarnum.getText().toString();


                            if(checkTalk.isChecked()) {
                                //语音播报数字
                                new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                    @Override
                                    public void run() {
                                for (int i = 0; i < strNum.length(); i++) {

                                    String char1=String.valueOf(strNum.charAt(i));

                                    int streamID = 0;
                                    // barnum only grows from 0 by positive amounts, so every
                                    // character here is a digit and a key in songMap.
                                    int su=Integer.parseInt(char1);
                                    try {
                                        streamID = soundPool.play(songMap.get(su), 1.0f, 1.0f, 0, 0, 1.0f);
                                        Thread.sleep(350);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                    }
                                }).start();
                            } else {
                                //语音：ok
                                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ok);
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                mediaPlayer.start();
                            }
                            CustomProgressDialog.dismissprogress();
                        }

                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Firsthouse_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(this, "", false);
        new Thread(new AccessNetwork("POST",urlString, signString,httpHandler)).start();
    }
}
