/*
 * Main screen that keeps the home, program-menu and options fragments added at once and switches
 * between them with tab buttons. It also shows an unread count carried by "udpRcvMsg" broadcasts
 * and opens program screens by reflection from a "progno|progid" string. It lets the user take or
 * pick a head picture, which is scaled, uploaded by key and then registered with the server.
 * userInfo, filled at login, supplies the push server, API base, ids and access key.
 */
package com.evmedex.evydress;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.AliossUtil;
import com.evmedex.tools.CameraUtil;
import com.evmedex.tools.FileUtil;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.tools.UserInfo;
import com.evmedex.udp.UDPClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面: holds the home, task (program menu) and options fragments and starts the programs.
 */
public class AppmainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
     * newer instance is not wiped by an older one's destruction.
     */
    public static AppmainActivity instance;
    public Integer megcount = 0;
    /**
     * textMegcount1 is not assigned in this class; myShowMegcount skips whichever view is null.
     */
    public TextView textMegcount, textMegcount1;

    private ApphomeFragment homeFragment;
    private ApptaskFragment taskFragment;
    private AppoptionsFragment optionsFragment;
    private TextView[] tabs;
    /**
     * Makes onStart load home data only on the first start, not on each return to the foreground.
     */
    private boolean homeLoaded = false;
    private UDPClient udpClient;
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private File cameraFile;

    private BroadcastReceiver udpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 推送的未读消息数: *megcount=n
            String str = intent.getStringExtra("udpRcvMsg");
            if (str != null && str.startsWith("*megcount=")) {
                // "*megcount=" is ten characters long, so substring(10) keeps the number:
                // "*megcount=7" sets the count to 7. Other messages are ignored.
                megcount = Integer.parseInt(str.substring(10).trim());
                myShowMegcount();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_appmain);
        myInit();
        buttonBack.setVisibility(View.INVISIBLE);
        megcount = getIntent().getIntExtra("megcount", 0);
        textMegcount = (TextView) findViewById(R.id.text_megcount);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_task),
                (TextView) findViewById(R.id.tab_options)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myShowtab(index);
                }
            });
        }
        homeFragment = new ApphomeFragment();
        taskFragment = new ApptaskFragment();
        optionsFragment = new AppoptionsFragment();
        // 三个页面都留在界面中(各页面通过 getActivity().findViewById 查找自己的控件), 只切换显示
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_content, homeFragment)
                .add(R.id.layout_content, taskFragment)
                .add(R.id.layout_content, optionsFragment)
                .hide(taskFragment).hide(optionsFragment)
                .commit();
        registerReceiver(udpReceiver, new IntentFilter("udpRcvMsg"));
        // The push server address and port come from the login reply. The client runs on its own
        // thread, and onDestroy calls setUdpLife(false) on it.
        udpClient = new UDPClient(userInfo.getPushserip(), Integer.parseInt(userInfo.getPushserport()));
        new Thread(udpClient).start();
        myShowMegcount();
        myShowtab(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!homeLoaded) {
            homeLoaded = true;
            homeFragment.myLoaddata();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(udpReceiver);
        udpClient.setUdpLife(false);
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    private void myShowtab(int index) {
        // The three arrays share one index, so 0, 1 and 2 select home, tasks and options along
        // with their titles.
        Fragment[] fragments = {homeFragment, taskFragment, optionsFragment};
        String[] titles = {"首页", "应用程序", "我的"};
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index)
                transaction.show(fragments[i]);
            else
                transaction.hide(fragments[i]);
        }
        transaction.commit();
        textTitle.setText(titles[index]);
        // The task fragment loads each time tab 1 is shown while getFirstbj is null or 0.
        if (index == 1 && (taskFragment.getFirstbj() == null || taskFragment.getFirstbj() == 0))
            taskFragment.myLoaddata();
    }

    private void myShowMegcount() {
        for (TextView view : new TextView[]{textMegcount, textMegcount1}) {
            if (view == null)
                continue;
            view.setText(megcount.toString());
            view.setVisibility(megcount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 运行程序: prog 为 "progno|progid", 打开 prog 包中的 &lt;Progno&gt;Activity
     */
    public void myRunprog(String progtitle, String prog) {
        // The pipe sits in a character class because split takes a regex. For "abc|7", progno is
        // "abc" and progid is 7, and the class name is built from ToolUtil.getUpperOne of progno;
        // a missing class only shows a toast.
        String[] parts = prog.split("[|]");
        try {
            Class<?> cls = Class.forName("com.evmedex.evydress.prog." + ToolUtil.getUpperOne(parts[0]) + "Activity");
            Intent intent = new Intent(this, cls);
            intent.putExtra("progtitle", progtitle);
            intent.putExtra("progno", parts[0]);
            intent.putExtra("progid", Integer.parseInt(parts[1]));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            ToastUtil.makeText(this, "程序" + progtitle + "不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendUDPmess(final String mess) {
        // A new thread per call keeps network I/O off the main thread, where Android forbids it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                udpClient.send(mess);
            }
        }).start();
    }

    public void getPermission() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            //未拥有全部权限时请求权限
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied; both are empty here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public void myCamera(View view) {
        if (!CameraUtil.hasSdcard()) {
            ToastUtil.makeText(this, "没有SDCard!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in a field so onActivityResult can decode the picture the camera writes there.
        cameraFile = new File(getExternalFilesDir(null), "temp_head_" + userInfo.getUserid() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.evmedex.evydress.fileprovider", cameraFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, 1);
    }

    public void myGallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        Bitmap bitmap = null;
        try {
            // Request code 1 is the camera from myCamera and 2 is the gallery from myGallery.
            // Decode errors are logged and leave bitmap null, so nothing is uploaded.
            if (requestCode == 1)
                bitmap = BitmapFactory.decodeFile(cameraFile.getPath());
            else if (requestCode == 2 && data != null && data.getData() != null)
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null)
            myUploadHead(bitmap);
    }

    /**
     * 缩放头像并上传到文件服务器, 再通知服务端新的头像名称
     */
    private void myUploadHead(final Bitmap bitmap) {
        // key is the same for every upload by this user, so each upload replaces the stored
        // object. imagename adds the current time, so it changes each time; it is also the Glide
        // signature that keeps a cached older picture from being reused.
        final String key = "imghead/head_" + userInfo.getUserid() + ".jpg";
        final String imagename = key + "?" + System.currentTimeMillis();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0x123)
                    return;
                try {
                    // After a failed upload the message object is null, so String.valueOf gives
                    // "null", parsing fails and the upload-failed toast appears.
                    JSONObject json = new JSONObject(String.valueOf(msg.obj));
                    if (json.getInt("code") <= 0) {
                        ToastUtil.makeText(AppmainActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    ToastUtil.makeText(AppmainActivity.this, "头像上传失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // userInfo takes the new imagename only after the server has accepted it.
                userInfo.setImagename(imagename);
                ImageView headicon = (ImageView) findViewById(R.id.user_head_icon);
                Glide.with(AppmainActivity.this).load(UserInfo.ALOSS_FILE_HOST + key)
                        .apply(new RequestOptions().error(R.drawable.defahead).signature(new ObjectKey(imagename)))
                        .into(headicon);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = UserInfo.runpathtemp + "head_" + userInfo.getUserid() + ".jpg";
                String rt = null;
                try {
                    // The bitmap is scaled by CameraUtil.imageZoom with 200.0, saved to the temp
                    // path, uploaded under key and the temp file deleted. A failed save or any
                    // exception leaves rt null.
                    File file = FileUtil.saveFile(path, CameraUtil.imageZoom(bitmap, 200.0));
                    if (file != null) {
                        rt = new AliossUtil().upload(key, path);
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rt == null) {
                    handler.obtainMessage(0x123, null).sendToTarget();
                    return;
                }
                JSONObject jdata = new JSONObject();
                try {
                    jdata.put("epid", userInfo.getUserid());
                    jdata.put("imagename", imagename);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String post = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(), userInfo.getUserid(),
                        userInfo.getAccesskey(), "用户信息") + ",\"data\":" + jdata + "}";
                // run is called directly, so the request goes out on this worker thread, and its
                // reply reaches handler just as the failure message does.
                new AccessNetwork("POST", userInfo.getApiurl() + "employe/update.do", post, handler).run();
            }
        }).start();
    }
}
