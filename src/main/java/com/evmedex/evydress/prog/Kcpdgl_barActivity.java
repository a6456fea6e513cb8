/*
 * Lets the user add goods to the stock-check note open in Kcpdgl_noteActivity by barcode, either
 * typed into the edit box or returned from the camera scanner. Both paths end in myAddWarebyBar,
 * which posts the note number, house id, picker quantity and barcode to warecheckm/addbarcode.do
 * on a background AccessNetwork thread, then handles the reply in a Handler. A success adds the
 * quantity to a running count, shows the item, and either speaks the count digit by digit or plays
 * a chime. A failure shows the server message and plays an error sound. myReturn reloads the note
 * screen only if something was added, and saves the speak-count checkbox for the current user.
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
import com.evmedex.tools.ToolUtil;
import com.evmedex.view.Numberpicker;
import com.evmedex.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Kcpdgl_barActivity extends BaseActivity {
    public CheckBox checkTalk;
    public CheckBox checkContinue;
    public EditText editBarcode;
    public TextView textWareinfo;
    public TextView textBarnum;

    public Numberpicker npCount; //数量选取
    private Set<Integer> s;
    private Iterator<Integer> it;
    public SoundPool soundPool;
    public HashMap<Integer, Integer> songMap;
    private MediaPlayer mp;
    private ArrayList<Integer> list;
    private ImageButton imageScanbarcode;
    /**
     * Set to true after the first successful add; myReturn reads it to decide whether the note
     * screen must reload its items.
     */
    public Boolean haveChange=false;
    /**
     * Sum of the quantities added in this screen, not the number of scans: two scans with the
     * picker at 3 give 6.
     */
    public Integer barnum=0;

    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static Kcpdgl_barActivity instance;

    /**
     * Read again from npCount before every scan and every submit, so this default only seeds the
     * picker.
     */
    public Integer amount=1; //条码扫描数量：默认一件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgrk_bar);
        instance=this;
        myInit(false);
        textTitle.setText("扫描条码");
        initView();
    }



    //监听返回按钮
    @Override
    public void onBackPressed() {
        // Back goes through myReturn so the note refresh and the saved checkbox state also happen
        // on the hardware key.
        myReturn();
    }

    @Override
    protected void myReturn() {
        if (haveChange) {
            // Assumes the note screen is still alive under this one, since its static instance is
            // used without a check.
            if (!Kcpdgl_noteActivity.instance.haveRefushItem) {
                Kcpdgl_noteActivity.instance.haveRefushItem = true;
            }
            Kcpdgl_noteActivity.instance.myFind();

        }

        //记录参数
        SharedPreferences sharedPreferences=getSharedPreferences("user_"+userInfo.getUserid(), MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean("kcpdgl_checkTalk", checkTalk.isChecked());
        // commit writes synchronously, so the value is stored before finish closes the screen.
        editor.commit();

        finish();
    }

    private void initView() {
        //---扫描条码相关
        editBarcode=findViewById(R.id.edit_barcode);
        textWareinfo=findViewById(R.id.text_wareinfo);
        textBarnum=findViewById(R.id.text_barnum);
        checkTalk=findViewById(R.id.check_talk);
        checkContinue=findViewById(R.id.check_continue);
        npCount=findViewById(R.id.np_count);

        // The picker is limited to 1..99 and starts at the current amount.
        npCount.setNumber(amount); //默认数量=1
        npCount.setMin(1);
        npCount.setMax(99);

        imageScanbarcode=findViewById(R.id.image_scanbarcode);

        //处理editBarcode的大小写转换
        TextWatcher barcodeWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Detaching before setText stops the upper-casing from calling onTextChanged again
                // in an endless loop; setText also resets the cursor, hence the setSelection to
                // the end.
                editBarcode.removeTextChangedListener(this);
                editBarcode.setText(s.toString().toUpperCase()); //设置成大写
                editBarcode.setSelection(s.toString().length());
                editBarcode.addTextChangedListener(this);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editBarcode.addTextChangedListener(barcodeWatcher);

        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, Search, or the release of a hardware Enter key all submit; checking
                // ACTION_UP keeps one key press from submitting on both down and up. Returning
                // false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        ((null != event) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                                && (KeyEvent.ACTION_UP == event.getAction()))) {
                    myAddWarebyBar(editBarcode.getText().toString()); //搜索条码商品
                }
                return false;
            }
        });

        //处理扫描条码
        imageScanbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps, as judged by isFastClick, do not open a second scanner.
                if (isFastClick()) {
                    return;
                }
                Intent mainIntent = new Intent(Kcpdgl_barActivity.this, CaptureActivity.class);

                //取numberpicker的数量
                amount=Integer.parseInt(npCount.getNumber());
                // A picker value of 0 or less is reset to 1 and written back, so the scanner never
                // receives a zero quantity.
                if (amount<=0) {
                    amount=1;
                    npCount.setNumber(amount);
                }

                // The scanner gets the screen flag, the quantity and the continuous-scan choice;
                // onActivityResult does not check the request code 1.
                mainIntent.putExtra("flag","kcpdgl");
                mainIntent.putExtra("amount",amount);
                mainIntent.putExtra("isContinue",checkContinue.isChecked());
                startActivityForResult(mainIntent, 1);
            }
        });


        //恢复设置参数
        SharedPreferences sharedPreferences=getSharedPreferences("user_"+userInfo.getUserid(), MODE_PRIVATE);
        // Defaults to unchecked when this user has never saved the setting.
        Boolean aBoolean = sharedPreferences.getBoolean("kcpdgl_checkTalk", false);
        checkTalk.setChecked(aBoolean);



        //检查库存的播放数字音初始化
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);// 创建SoundPool对象

        // 把音频文件放入hashmap
        songMap = new HashMap<Integer, Integer>();
        // Keys 0-9 map each digit to the sound id returned by load; the speak-count thread looks
        // up one key per digit character.
        songMap.put(0,soundPool.load(this,R.raw.a0,1));
        songMap.put(1,soundPool.load(this,R.raw.a1,1));
        songMap.put(2,soundPool.load(this,R.raw.a2,1));
        songMap.put(3,soundPool.load(this,R.raw.a3,1));
        songMap.put(4,soundPool.load(this,R.raw.a4,1));
        songMap.put(5,soundPool.load(this,R.raw.a5,1));
        songMap.put(6,soundPool.load(this,R.raw.a6,1));
        songMap.put(7,soundPool.load(this,R.raw.a7,1));
        songMap.put(8,soundPool.load(this,R.raw.a8,1));
        songMap.put(9,soundPool.load(this,R.raw.a9,1));

        s =songMap.keySet();
        it=s.iterator();


    }




    //返回扫一扫结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (resultCode == RESULT_OK) {
            String  barcode= data.getStringExtra("code"); //接收扫描条码
            editBarcode.setText(barcode);
            //调用条码添加
            myAddWarebyBar(barcode);

        }
        // Result 10001 from the scanner is passed to this screen's caller as result 5, and this
        // screen closes too.
        if (resultCode==10001) {
            setResult(5);
            finish();
        }
    }



    //---通过条码添加商品到盘点单
    public void myAddWarebyBar(String barcode) {
        // A barcode rejected by ToolUtil.isNull returns without sending a request or reading the
        // picker.
        if (ToolUtil.isNull(barcode)){
            return;
        }

        //取numberpicker的数量
        amount=Integer.parseInt(npCount.getNumber());
        if (amount<=0) {
            amount=1;
            npCount.setNumber(amount);
        }


        String url = "";
        url = userInfo.getApiurl()+"warecheckm/addbarcode.do";

        //拼接json
        JSONObject jsondata = new JSONObject();

        try {
            // The note number and house id come from the open note screen, so each request belongs
            // to that note.
            jsondata.put("noteno", Kcpdgl_noteActivity.instance.getNoteno());
            jsondata.put("houseid",Kcpdgl_noteActivity.instance.houseid);
            jsondata.put("checkamt",amount);
            jsondata.put("barcode",barcode);
        } catch (JSONException e) {
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The sign is built from account id, user id, access key and KcpdglActivity's program
        // title. It is inserted into the JSON text without quotes, so its text becomes the sign
        // value as is.
        String sign = HttpUtil.getSign(userInfo.getAccid(),userInfo.getUserid(),userInfo.getAccesskey(), KcpdglActivity.instance.progtitle);
        String json = "{\"sign\":" + sign + ",\"data\":" + jsondata + "}";
        final Handler mhHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Only what == 291 is handled, and the reply body arrives as msg.obj.
                    case 291:
                        String sReturnInfo = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(sReturnInfo);
                            int code = jsonObject.getInt("code");
                            // code 0 means the item could not be added, a negative code means the
                            // session must log in again, and any positive code is a success.
                            if (code == 0) {
                                CustomProgressDialog.dismissprogress();

                                //扫描商品失败
                                textWareinfo.setText(jsonObject.getString("msg"));

                                // Each error sound uses its own player, which is released when
                                // playback ends.
                                MediaPlayer mp1 = MediaPlayer.create(getApplicationContext(), R.raw.err);
                                mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                mp1.start();
                            }
                            else if (code<0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(Kcpdgl_barActivity.this);
                            }
                            else {
                                // getString followed by new JSONObject accepts data and list
                                // either as nested objects or as JSON text. A missing field throws
                                // JSONException, and the catch below handles it.
                                JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                                Double totalcurr = Double.valueOf(Double.parseDouble(jsonData.getString("totalcurr")));
                                Float totalamt = Float.valueOf(Float.parseFloat(jsonData.getString("totalamt")));
                                JSONObject jsonList = new JSONObject(jsonData.getString("list"));

                                String wareinfo=  "商品:"+jsonList.getString("warename") + "("+ jsonList.getString("wareno") + ")" +
                                        " 颜色:"+jsonList.getString("colorname") +" 尺码:"+jsonList.getString("sizename");

                                // Example: with barnum 5 and the picker at 3, the label shows 8.
                                barnum+=amount;
                                textBarnum.setText(barnum+"");
                                textWareinfo.setText(wareinfo);

                                // Clearing and refocusing lets the next barcode be typed or wedged
                                // in straight away.
                                editBarcode.setText("");
                                editBarcode.requestFocus();

                                //标记单据有改变
                                haveChange=true;

                                //是否数目唱数
                                //把整数转换为字符串
                                String strNum = textBarnum.getText().toString();
                                if (checkTalk.isChecked()){
                                    //把字符串中的字符挨个取出来，逐个播放
                                    new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                        @Override
                                        public void run() {
                                    for(int i = 0; i < strNum.length(); i++){
                                        // barnum only grows from positive amounts, so every
                                        // character is a digit key in songMap.
                                        int index = Integer.parseInt(String.valueOf(strNum.charAt(i)));
                                        try {
                                            //设置播放音乐
                                            soundPool.play(songMap.get(index), 1, 1, 0, 0, 1);

                                            //睡眠等待
                                            Thread.sleep(350);

                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                        }
                                    }).start();
                                } else {
                                    // When the count is not spoken, a single chime confirms the
                                    // add; the player releases itself when it finishes.
                                    MediaPlayer mp2 = MediaPlayer.create(getApplicationContext(), R.raw.ok);
                                    mp2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    mp2.start();
                                }

                                CustomProgressDialog.dismissprogress();
                            }
                        } catch (JSONException e) {
                            // Any malformed reply is reported to the user as a network problem,
                            // after the progress dialog is closed.
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Kcpdgl_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The request runs off the main thread, and the reply comes back through mhHandler.
        Thread thSubmit = new Thread(new AccessNetwork("POST", url, json, mhHandler));
        String loaddingmsg = "";
        CustomProgressDialog.showprogress(this, loaddingmsg, false);
        thSubmit.start();
    }


}
