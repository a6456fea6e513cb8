/*
 * Scans barcodes for a transfer-out note (调拨出库) and posts each one, with a quantity, to the
 * server's allotoutm/addbarcode.do endpoint under the note number held by
 * Dbck_noteActivity.instance. A barcode arrives either from the keyboard's send, done or search
 * action, or from CaptureActivity through onActivityResult, and both routes end in myAddWarebyBar.
 * The reply comes back on a Handler. A rejection plays an error sound. A success adds the quantity
 * to a running count and then either reads its digits aloud through a SoundPool or plays a
 * confirmation sound. Leaving through myReturn asks the note screen to reload if anything was
 * added, and saves the voice checkbox for the current user.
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

/*******************
 * 调拨出库扫条码
 *******************/
public class Dbck_barActivity extends BaseActivity {

    /**
     * Set to the current activity in onCreate so other screens can reach it.
     */
    public static Dbck_barActivity instance = null;

    public EditText editBarcode;
    public TextView textBarnum,textWareinfo;
    public CheckBox checkTalk,checkContinue;
    public Numberpicker npCount;
    private ImageButton imageScanbarcode;
    public  SoundPool soundPool;
    /**
     * Maps each decimal digit 0–9 to the SoundPool sample id loaded from R.raw.a0 … a9, so a
     * character of the count can be looked up by its digit value.
     */
    public HashMap<Integer, Integer> songMap;
    private Set<Integer> songKeys;
    private Iterator<Integer> iterator;
    /**
     * Becomes true after the first successful scan; myReturn uses it to decide whether the note
     * screen must reload.
     */
    public Boolean haveChange = false;
    /**
     * Running total of the quantities added on this screen, shown in textBarnum and read out digit
     * by digit.
     */
    public Integer barnum = 0;
    /**
     * Quantity sent with each barcode; it is refreshed from npCount before every scan or submit
     * and forced to at least 1.
     */
    public Integer amount = 1;
    private MediaPlayer player;

    private ArrayList<Integer> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cgrk_bar);
        instance = this;
        this.myInit(false);
        textTitle.setText("扫描条码");
        initView();
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through myReturn so the refresh and the preference save also
        // happen.
        myReturn();
    }

    @Override
    protected void myReturn() {
        // When something was added, marks the note screen's items as stale and calls myFind on it.
        // The voice checkbox is then saved under dbck_checkTalk in the per-user file
        // "user_<userid>", which initView reads back.
        if (haveChange){
            if(!Dbck_noteActivity.instance.haveRefushItem) Dbck_noteActivity.instance.haveRefushItem=true;
            Dbck_noteActivity.instance.myFind();
        }
        SharedPreferences sPreferences = this.getSharedPreferences("user_" + super.userInfo.getUserid(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putBoolean("dbck_checkTalk", checkTalk.isChecked());
        // commit() writes synchronously, so the value is stored before finish() runs.
        editor.commit();
        finish();
    }

    private void initView() {
        editBarcode = (EditText)findViewById(R.id.edit_barcode);
        textWareinfo= (TextView)findViewById(R.id.text_wareinfo);
        textBarnum= (TextView)findViewById(R.id.text_barnum);
        checkTalk = (CheckBox)findViewById(R.id.check_talk);
        checkContinue = (CheckBox)findViewById(R.id.check_continue);
        npCount = (Numberpicker)findViewById(R.id.np_count);
        // The quantity picker is limited to 1–99 and starts from the current amount, which is 1 on
        // first open.
        npCount.setNumber(amount);
        npCount.setMin(1);
        npCount.setMax(99);
        imageScanbarcode = (ImageButton)findViewById(R.id.image_scanbarcode);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editBarcode.addTextChangedListener(watcher);
        editBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts send, done or search actions from the soft keyboard, or the release of
                // an Enter key; the key-down half is not matched, so one Enter press submits once.
                // Returning false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND ||actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEARCH|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())){
                    myAddWarebyBar(editBarcode.getText().toString());
                }
                return false;
            }
        });
        imageScanbarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores rapid repeat taps, so that only one scanner screen is started.
                if (isFastClick()) return;
                Intent intent = new Intent(Dbck_barActivity.this, CaptureActivity.class);
                // Reads the picker text as an integer; a value of 0 or less is reset to 1 and
                // written back to the picker.
                amount = Integer.parseInt((npCount.getNumber()));
                if (amount<=0){
                    amount=1;
                    npCount.setNumber(amount);
                }
                // CaptureActivity receives the mode flag "dbck", the quantity and whether to keep
                // scanning; its reply arrives in onActivityResult.
                intent.putExtra("flag","dbck");
                intent.putExtra("amount",amount);
                intent.putExtra("isContinue",checkContinue.isChecked());
                startActivityForResult(intent,1);
            }
        });

        // Restores the voice checkbox from the per-user preferences that myReturn writes; it
        // defaults to off.
        SharedPreferences sPreferences = this.getSharedPreferences("user_" + super.userInfo.getUserid(), MODE_PRIVATE);
        boolean bool_talk = sPreferences.getBoolean("dbck_checkTalk", false);
        checkTalk.setChecked(bool_talk);

        // Up to 10 samples can play at once on the music stream; each digit of the count plays one
        // sample.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);//实例化
        songMap=new HashMap<Integer,Integer>();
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
        songKeys=songMap.keySet();
        iterator=songKeys.iterator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code. -1 is Activity.RESULT_OK: the scanned
        // text in the extra "code" is shown and submitted the same way as a typed barcode. 10001
        // closes this screen as well and passes result 5 to the caller.
        switch (resultCode){
            case -1:
                String result = data.getStringExtra("code");
                editBarcode.setText(result);
                myAddWarebyBar(result);
                break;
            case 10001:
                this.setResult(5);
                finish();
                break;
        }
    }

    //调拨出库提交
    public void myAddWarebyBar(String barcode) {
        // A barcode that ToolUtil.isNull rejects is dropped without sending a request.
        if (ToolUtil.isNull(barcode)) return;
        // The quantity is read again here because typed barcodes reach this method without going
        // through the scan button's check.
        amount = Integer.parseInt((npCount.getNumber()));
        if (amount<=0){
            amount=1;
            npCount.setNumber(amount);
        }
        // The request body holds the note number from the open note screen, the quantity and the
        // barcode.
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put("noteno", Dbck_noteActivity.instance.getNoteno());
            jsonObj.put("amount", amount);
            jsonObj.put("barcode", barcode);
        }catch (JSONException Ex){
            ToastUtil.makeText(Dbck_barActivity.this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        String signStr = HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle);
        // signStr is inserted as a raw JSON value next to the data object, not as a quoted string.
        String jsonStr = "{\"sign\":" + signStr + ",\"data\":" + jsonObj + "}";
        String urlStr = userInfo.getApiurl() + "allotoutm/addbarcode.do";
        // Created on the UI thread, so handleMessage runs there and can update views while
        // AccessNetwork works on its own thread.
        @SuppressLint("HandlerLeak")Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only messages with what 291 are handled; msg.obj carries the raw JSON reply
                    // text.
                    case 291:
                        //联网获取到的json
                        String val = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(val);
                            int code = jsonObject.getInt("code");
                            // Code 0 means the server rejected the barcode: its msg is shown, the
                            // error sound plays and the count stays unchanged. A negative code
                            // shows the msg and calls myRelogin; any positive code is treated as
                            // success.
                            if (code == 0) {
                                CustomProgressDialog.dismissprogress();
                                textWareinfo.setText(jsonObject.getString("msg"));
                                // Each MediaPlayer releases itself when playback completes.
                                MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.err);
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            } else if (code < 0) {
                                setMsg(jsonObject.getString("msg"));
                                myRelogin(Dbck_barActivity.this);
                            } else {
                                //success
                                JSONObject jsonObjdata = new JSONObject(jsonObject.getString("data"));
                                Double totalcurr = Double.parseDouble(jsonObjdata.getString("totalcurr"));
                                Float totalamt = Float.parseFloat(jsonObjdata.getString("totalamt"));
                                JSONObject jsonObjlist = new JSONObject(jsonObjdata.getString("list"));
                                String warename = "商品:" + jsonObjlist.getString("warename")+"("+jsonObjlist.getString("wareno")+")";
                                warename += " 颜色:" + jsonObjlist.getString("colorname") + " 尺码:" + jsonObjlist.getString("sizename") ;
                                // Example: a barnum of 3 with an amount of 2 becomes 5, and
                                // textBarnum then shows "5".
                                barnum = barnum + amount;
                                textBarnum.setText(""+barnum);
                                textWareinfo.setText(warename);
                                // Clearing the field and focusing it again lets the next barcode
                                // be entered straight away.
                                editBarcode.setText("");
                                editBarcode.requestFocus();
                                haveChange=true;
                                String barnumStr = textBarnum.getText().toString();
                                if (checkTalk.isChecked()){
                                    // Digits are spoken in order, e.g. count 105 plays clips 1, 0,
                                    // 5. The sleep spaces them 350 ms apart on a thread of their
                                    // own, so the screen takes the next scan meanwhile.
                                    new Thread(new Runnable() {    // the 350 ms gaps hold this thread, not the screen
                                        @Override
                                        public void run() {
                                    for (int j=0;j<barnumStr.length();j++){
                                        char baridx = barnumStr.charAt(j);
                                        // barnum only grows from 0 by positive amounts, so each
                                        // character is a digit that has a sample in songMap.
                                        int yvs=Integer.parseInt(String.valueOf(baridx));
                                        try {
                                            soundPool.play(songMap.get(yvs),1, 1, 0, 0, 1);
                                            Thread.sleep(350);
                                        }catch (InterruptedException e){
                                            e.printStackTrace();
                                        }
                                    }
                                        }
                                    }).start();
                                }else{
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
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks an expected field,
                            // ends here: the dialog closes and a network-error toast is shown.
                            CustomProgressDialog.dismissprogress();
                            ToastUtil.makeText(Dbck_barActivity.this, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        // The progress dialog cannot be cancelled and is shown before the POST thread starts; the
        // handler's branches close it.
        CustomProgressDialog.showprogress(Dbck_barActivity.this, "", false);
        new Thread(new AccessNetwork("POST", urlStr, jsonStr, myHandler)).start();
    }
}
