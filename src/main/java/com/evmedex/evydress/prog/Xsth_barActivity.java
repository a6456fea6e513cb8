/*
 * Adds goods to the note held by Xsth_noteActivity, one barcode at a time, and confirms each
 * result with a sound. A code typed and confirmed in the box, or returned by the scanner, goes to
 * myAddWarebyBar. That method posts the note number, the chosen amount and the code on a worker
 * thread. The Handler it builds then runs on the main thread, and either updates the running count
 * and goods text or shows the server message with an error clip. Xsth_noteActivity.instance and
 * XsthActivity.instance are read directly, so both must exist while this screen is open. On
 * leaving, myReturn asks the note screen to reload if anything was added, and saves the talk
 * choice for the current user.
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

public class Xsth_barActivity extends BaseActivity {
    public EditText editBarcode;
    private ImageButton imageScanbarcode;
    /**
     * Becomes true after the first accepted barcode; myReturn checks it to decide whether the note
     * screen must reload its items.
     */
    public Boolean haveChange = false;
    /**
     * Running total of the amounts accepted on this screen, e.g. adds of 2 and then 3 give 5. Its
     * decimal digits drive the spoken count.
     */
    public Integer barnum = 0;
    public TextView textWareinfo;
    public TextView textBarnum;
    public Numberpicker npCount;
    /**
     * Quantity sent with each barcode. It is read again from npCount before every lookup or scan
     * and forced to 1 when it is 0 or below.
     */
    public Integer amount = 1;
    public CheckBox checkTalk;
    public CheckBox checkContinue;
    /**
     * start 声音报数功能参数
     */
    public HashMap<Integer, Integer> songMap;
    /**
     * Holds one loaded clip per digit; songMap maps each digit 0 to 9 to the sound id returned by
     * load.
     */
    public SoundPool soundPool;
    private MediaPlayer player;
    private ArrayList<Integer> songList;
    private Set<Integer> keys;
    private Iterator<Integer> iterator;
    /**
     * end 声音报数功能参数
     */
    public static Xsth_barActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);
        // The static reference is set before initView, so other screens can reach this instance
        // once onCreate has run.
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
        // The note screen is flagged and re-queried only when at least one barcode was accepted;
        // otherwise leaving just closes this screen.
        if (haveChange) {
            if (!Xsth_noteActivity.instance.haveRefushItem) {
                Xsth_noteActivity.instance.haveRefushItem = true;
            }
            Xsth_noteActivity.instance.myFind();
        }
        // The talk choice is saved under the same per-user preferences file and key that initView
        // reads, so the next visit starts with it. commit writes before finish runs.
        SharedPreferences.Editor editor = getSharedPreferences("user_" + userInfo.getUserid(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("xsck_checkTalk", checkTalk.isChecked());//是否报数值
        editor.commit();

        finish();
    }

    private void initView() {
        editBarcode = (EditText) findViewById(R.id.edit_barcode);
        textWareinfo = (TextView) findViewById(R.id.text_wareinfo);//条码扫描后商品信息
        textBarnum = (TextView) findViewById(R.id.text_barnum);//本次销售明细累积
        checkTalk = (CheckBox) findViewById(R.id.check_talk);
        checkContinue = (CheckBox) findViewById(R.id.check_continue);
        npCount = (Numberpicker) findViewById(R.id.np_count);
        // The picker is limited to 1..99, and the amount starts at 1.
        npCount.setNumber(amount);
        npCount.setMin(1);
        npCount.setMax(99);

        imageScanbarcode = (ImageButton) findViewById(R.id.image_scanbarcode);

        TextWatcher barcodeEditWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editBarcode.addTextChangedListener(barcodeEditWatcher);
        // 回车输入后提交查询
        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Submits on the keyboard's send, done or search action, or on a hardware Enter
                // only at key-up, so one Enter press causes one lookup rather than two. Returning
                // false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_UP == event.getAction())) {
                    String barcode = editBarcode.getText().toString();
                    myAddWarebyBar(barcode);
                }
                return false;
            }
        });
        imageScanbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) {
                    return;
                }
                Intent openCameraIntent = new Intent(Xsth_barActivity.this, CaptureActivity.class);
                // The current amount, the continue flag and the flag "xsth" go to the scanner. Its
                // reply comes back to onActivityResult under request code 1.
                amount = Integer.parseInt(npCount.getNumber());
                if (amount <= 0) {
                    amount = 1;
                    npCount.setNumber(amount);
                }
               openCameraIntent.putExtra("flag", "xsth");
                openCameraIntent.putExtra("amount", amount);
                openCameraIntent.putExtra("isContinue", checkContinue.isChecked()); //Checkbox是否处于选择状态
                startActivityForResult(openCameraIntent, 1);
            }
        });

        SharedPreferences pref = getSharedPreferences("user_" + userInfo.getUserid(), Context.MODE_PRIVATE);
        // Talk defaults to off when nothing has been saved yet for this user.
        boolean ischecktalk = pref.getBoolean("xsck_checkTalk", false);
        checkTalk.setChecked(ischecktalk);

        //实例化音效资源
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        songMap = new HashMap<Integer, Integer>();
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
        keys = songMap.keySet();
        iterator = keys.iterator();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned code is shown in the box and looked up exactly as a typed one would be. The
        // request code is not checked. A result of 10001 instead closes this screen too and passes
        // 5 to its caller.
        if (resultCode == RESULT_OK) {//用户选择好后返回
            String barcode = data.getStringExtra("code");
            editBarcode.setText(barcode);
            myAddWarebyBar(barcode);
        } else if (resultCode == 10001) {
            setResult(5);
            finish();
        }
    }


    /**
     * 通过条码获取商品信息
     */
    public void myAddWarebyBar(final String barcode) {
        // Stops before any request or progress dialog when ToolUtil.isNull reports the code.
        if (ToolUtil.isNull(barcode))
            return;
        // The amount is taken from the picker at the moment of lookup, so a change made after
        // scanning applies to the next code.
        amount = Integer.parseInt(npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            npCount.setNumber(amount);
        }
        // 造body提交数据
        JSONObject json = new JSONObject();
        try {
            json.put("noteno", Xsth_noteActivity.instance.getNoteno());
            json.put("amount", amount);
            json.put("barcode", barcode);
        } catch (JSONException e1) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is built by hand as {"sign":…,"data":…}. The sign comes from the account, user
        // id, access key and XsthActivity's progtitle, and the JSONObject's text supplies data.
        String str = "{" + "\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                userInfo.getUserid(), userInfo.getAccesskey(),
                XsthActivity.instance.progtitle) + "," + "\"data\":" + json
                + "}";
        // 提交 url
        String submiturl = userInfo.getApiurl() + "wareoutm/addbarcode.do";

        // Created on the calling main thread, so handleMessage runs there and may touch the views.
        Handler myhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what is 291 are processed.
                if (msg.what == 291) {
                    String result = msg.obj.toString();
                    try {
                        JSONObject mydata = new JSONObject(result);
                        // flag=0,异常
                        int flag = mydata.getInt("code");
                        // A code of 0 is a rejection: the server msg replaces the goods line and
                        // the err clip plays, with the player releasing itself on completion. A
                        // negative code shows msg and starts re-login, and a positive one is
                        // success.
                        if (flag == 0) {
                            // 结束进度条
                            CustomProgressDialog.dismissprogress();
                            textWareinfo.setText(mydata.getString("msg"));
                            //显示自定义提示
                            MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.err);
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            player.start();

                        } else if (flag < 0) {
                            setMsg(mydata.getString("msg"));
                            myRelogin(Xsth_barActivity.this);
                        } else {
                            // data and its list field are JSON strings in their own right. The
                            // list's warename, wareno, colorname and sizename make up the goods
                            // line.
                            JSONObject mydatai = new JSONObject(mydata.getString("data"));
                            Double totalcurr = Double.parseDouble(mydatai.getString("totalcurr"));
                            Float totalamt = Float.parseFloat(mydatai.getString("totalamt"));

                            mydatai = new JSONObject(mydatai.getString("list"));
                            String sMemo = "商品:" + mydatai.getString("warename") +
                                    "(" + mydatai.getString("wareno")
                                    + ") 颜色:" + mydatai.getString("colorname")
                                    + " 尺码:" + mydatai.getString("sizename");

                            // The count grows by the amount that was sent, not by a server total.
                            // Clearing and refocusing the box readies it for the next typed or
                            // scanned code.
                            barnum = barnum + amount;
                            textBarnum.setText("" + barnum);
                            textWareinfo.setText(sMemo);
                            editBarcode.setText("");
                            editBarcode.requestFocus();
                            haveChange = true;
                            /** 声音报数 */
                            String message = textBarnum.getText().toString();
                            if (checkTalk.isChecked()) {
                                new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                    @Override
                                    public void run() {
                                for (int i = 0; i < message.length(); i++) {
                                    //循环播放音效
                                    int n = Integer.parseInt(String.valueOf(message.charAt(i)));
                                    try {
                                        soundPool.play(songMap.get(n), (float) 1, (float) 1, 0, 0, (float) 1);
                                        Thread.sleep(350);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                    }
                                }).start();
                            } else {
                                MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.ok);
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            }
                            // 结束进度条
                            CustomProgressDialog.dismissprogress();
                        }
                    } catch (JSONException e) {
                        // 结束进度条
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(Xsth_barActivity.this, "网络连接异常，请检查！",
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        // The dialog opens before the worker starts. The handler passed to AccessNetwork is where
        // the reply is processed.
        CustomProgressDialog.showprogress(this, "", false);
        Thread connectNet = new Thread(new AccessNetwork("POST", submiturl, str,
                myhandler));
        connectNet.start();
    }


}
