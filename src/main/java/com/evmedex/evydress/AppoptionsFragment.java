/*
 * Builds the settings page inside the main activity: it shows the user's head image, name and
 * level, links each settings row to another screen, and shows the unread-message badge. It also
 * runs the version-update flow. myBbgx starts CheckVersionTask on a worker thread, which stores
 * the server's update data in info and posts a code to handler. For an update, handler shows
 * showUpdataDialog; confirming starts downLoadApk, which downloads on another thread, checks the
 * package name and signatures, then starts installApk. All user data is read through
 * AppmainActivity.instance, so that activity must hold a loaded user before this fragment builds
 * its view.
 */
package com.evmedex.evydress;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evmedex.bottompopfragmentmenu.BottomMenuFragment;
import com.evmedex.bottompopfragmentmenu.MenuItem;
import com.evmedex.bottompopfragmentmenu.MenuItemOnClickListener;
import com.evmedex.tools.APKVersionUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.UpdataInfo;
import com.evmedex.tools.UserInfo;
import com.leon.lib.settingview.LSettingItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AppoptionsFragment extends Fragment {
    // 图片属性
    public CircleImageView userheadicon;
    private LSettingItem itemQyxx, itemCssz, itemXxzx, itemGgmm, itemBbgx;
    private TextView textUsername, textLevelname, textVer;
    public static AppoptionsFragment instance;
    /**
     * Read in onCreateView and used later in onActivityCreated to build the head-image URL, which
     * relies on the fragment lifecycle calling onCreateView first.
     */
    private Long userid;
    // 以下是自动更新版本的要用的属性和函数
    private UpdataInfo info;
    /**
     * Message codes posted by the worker threads and switched on in handler; VERSION_SAME is 0, so
     * each code is distinct.
     */
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int DOWN_ERROR = 3;
    private static final int VERSION_SAME = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoptions, container, false);
        // Needs AppmainActivity.instance and its user info to exist already, or this throws before
        // the view is returned.
        userid = AppmainActivity.instance.getUserInfo().getUserid();
        return view;
    }

    // 该方法在view创建完毕后begin
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static field points to this fragment only once its views are wired, so code that
        // reaches it through instance should not run before this point.
        instance = this;
        // Views are looked up through the activity, not the fragment's own view, so this works
        // only because the fragment layout is attached by the time onActivityCreated runs.
        userheadicon = (CircleImageView) getActivity().findViewById(R.id.user_head_icon);
        // 点击设置头像图片
        userheadicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myHeadicon();
            }
        });
        // 加载头像图片
        UserInfo userInfo = AppmainActivity.instance.getUserInfo();
        // 读取服务器上存放的图片
        String uriheadicon = UserInfo.ALOSS_FILE_HOST + "imghead/head_" + userid + ".jpg" ;
        SharedPreferences sharedPreferences = AppmainActivity.instance.getSharedPreferences("UserInfo", AppmainActivity.instance.MODE_PRIVATE);
        // 以头像名称作为缓存签名,以便刷新图片
        String imgName = AppmainActivity.instance.getUserInfo().getImagename();
        // The URL for a user never changes, for example head_42.jpg, so Glide would keep showing
        // the cached copy. Keying the cache on the image name makes a new name miss the cache and
        // fetch the file again.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.defahead)   //加载成功之前占位图
                .fallback(R.drawable.defahead)      //url为空的时候,显示的图片
                .error(R.drawable.defahead)         //加载失败显示的图片
                .signature(new ObjectKey(imgName)); //缓存签名
        Glide.with(this).load(uriheadicon).apply(options).into(userheadicon);
        textUsername = (TextView) getActivity().findViewById(R.id.user_name);
        textLevelname = (TextView) getActivity().findViewById(R.id.level_name);
        textUsername.setText(AppmainActivity.instance.getUserInfo().getUsername());
        textLevelname.setText(AppmainActivity.instance.getUserInfo().getLevelname());
        // 点击个人资料小项
        textUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGrxx();
            }
        });
        // 企业信息
        itemQyxx = (LSettingItem) getActivity().findViewById(R.id.options_qyxx);
        itemQyxx.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                myQyxx();
            }
        });
        // 快捷参数设置
        itemCssz = (LSettingItem) getActivity().findViewById(R.id.options_cssz);
        itemCssz.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                myCssz();
            }
        });
        // 消息中心
        itemXxzx = (LSettingItem) getActivity().findViewById(R.id.options_xxzx);
        itemXxzx.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                myXxzx();
            }
        });
        // The badge view is handed to the main activity so it can update the count later. The
        // badge is made visible only when the count is above 0; otherwise it keeps its layout
        // default.
        AppmainActivity.instance.textMegcount1 = (TextView) itemXxzx.findViewById(R.id.msg_count);
        if (AppmainActivity.instance.megcount > 0) {
            AppmainActivity.instance.textMegcount1.setText(AppmainActivity.instance.megcount.toString());
            AppmainActivity.instance.textMegcount1.setVisibility(View.VISIBLE);
        }
        // 更改密码
        itemGgmm = (LSettingItem) getActivity().findViewById(R.id.options_ggmm);
        itemGgmm.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                myGgmm();
            }
        });
        // 版本更新
        itemBbgx = (LSettingItem) getActivity().findViewById(R.id.options_bbgx);
        // The current version is shown on the right of the row; a verno of "1.2" displays as
        // "Ver1.2".
        itemBbgx.setRightText("Ver" + AppmainActivity.instance.getUserInfo().getVerno());
        itemBbgx.setmOnLSettingItemClick(new LSettingItem.OnLSettingItemClick() {
            @Override
            public void click(boolean checked) {
                myBbgx();
            }
        });
    }

    /**
     * 设置头像 图片被点击时, 显示底部拍照 和 图库选择图片菜单
     */
    private void myHeadicon() {
        // 申请所需权限
        AppmainActivity.instance.getPermission();
        BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
        final List<MenuItem> menuItems = new ArrayList<>();
        MenuItem menuItem = new MenuItem();
        menuItem.setText("拍照");
        menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
        // Both menu items only hand the click to the main activity, which does the camera or
        // gallery work; this fragment sees no result from them.
        menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                AppmainActivity.instance.myCamera(v);
            }
        });
        MenuItem menuItem2 = new MenuItem();
        menuItem2.setText("从相册中选择图片");
        menuItem2.setStyle(MenuItem.MenuItemStyle.COMMON);
        menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem2) {
            @Override
            public void onClickMenuItem(View v, MenuItem menuItem) {
                AppmainActivity.instance.myGallery(v);
            }
        });
        menuItems.add(menuItem);
        menuItems.add(menuItem2);
        bottomMenuFragment.setMenuItems(menuItems);
        // The tag names the menu fragment inside this fragment's manager.
        bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }

    // 个人资料菜单项
    private void myGrxx() {
        Intent intent = new Intent(AppmainActivity.instance, AppuserinfoActivity.class);
        startActivity(intent);
    }

    // 密码更改菜单项
    private void myGgmm() {
        Intent intent = new Intent(AppmainActivity.instance, AppChangepwdActivity.class);
        Bundle bundle = new Bundle();
        // An empty old password is passed; the password screen receives this key as an empty
        // value.
        bundle.putCharSequence("oldpassword", "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 企业信息菜单项
    private void myQyxx() {
        Intent intent = new Intent(AppmainActivity.instance, AppqyxxActivity.class);
        // Passes a title, a program code and an id as extras for the company-info screen.
        intent.putExtra("progtitle",getResources().getString(R.string.appnotice_title));
        intent.putExtra("progno","xsxx");
        intent.putExtra("progid",101);
        startActivity(intent);
    }

    // 快捷参数设置菜单项
    private void myCssz() {
        Intent intent = new Intent(AppmainActivity.instance, AppcsszActivity.class);
        startActivity(intent);
    }

    // 消息中心菜单项
    private void myXxzx() {
        // The message center opens through the main activity's program launcher rather than by a
        // direct Intent; the second argument combines a screen name and an id with "|".
        AppmainActivity.instance.myRunprog("消息中心",
                "Appnotice|101");
    }

    // 切换接收消息或取消接收消息菜单项
    private void myJsxx(boolean checked) {
        if (checked) {
            ToastUtil.makeText(AppmainActivity.instance, "你点了接收消息!", Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeText(AppmainActivity.instance, "你点了接收消息!", Toast.LENGTH_SHORT).show();
        }
    }

    // 版本更新菜单项
    private void myBbgx() {
        // 开启子线程请求服务器更新的版本号
        new Thread(new CheckVersionTask()).start();
    }

    // 提示是否要下载新版本的窗口
    protected void showUpdataDialog() {
        // Reached only from handler after CheckVersionTask has stored info, so
        // info.getDescription() has data here.
        AlertDialog.Builder builer = new AlertDialog.Builder(AppmainActivity.instance);
        builer.setTitle("版本升级");
        builer.setMessage(info.getDescription());
        // 当点确定按钮时从服务器上下载新的apk，然后安装
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downLoadApk();
            }
        });
        // 当点取消按钮时只关闭窗口
        builer.setNegativeButton("取消", null);
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 从服务器下载新版本apk并安装
     */
    protected void downLoadApk() {
        // The same dialog is passed to the download helper and dismissed once the install has been
        // started.
        final ProgressDialog pd;
        // 进度条对话框
        pd = new ProgressDialog(AppmainActivity.instance);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // A download error, a failed signature check, and a failed install all end in
                    // the catch below, which posts DOWN_ERROR so a toast shows on the handler's
                    // thread.
                    File file = APKVersionUtil.getFileFromServer(info.getUrl(), pd);
                    if (!isSignedAsThisApp(file)) {
                        // A file that fails the check is deleted before the error is raised, so it
                        // is never handed to the installer.
                        file.delete();
                        throw new IOException("apk package or signature does not match");
                    }
                    // Waits 3000 ms after the check before starting the installer.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); //结束掉进度条对话框
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 校验下载的apk与当前程序包名及签名一致
    private boolean isSignedAsThisApp(File file) {
        // Returns true only when the archive's package name equals this app's name and its
        // signature set equals the installed app's set. A missing archive, missing or empty
        // signatures, a different name, or a failed lookup of this app all give false.
        PackageManager pm = AppmainActivity.instance.getPackageManager();
        String packageName = AppmainActivity.instance.getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order and duplicates: installed {A} and archive {A} match,
            // but installed {A} and archive {A,B} do not.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 安装apk
    protected void installApk(File file) {
        // Opens the downloaded file with the system package-archive viewer in a new task, then
        // ends this app's process at once so the installer can replace it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // 退出当前程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Fetches update data from the server URL in string resources, parses it into info, and
     * compares its version with the installed version code. It posts exactly one code to handler:
     * VERSION_SAME, UPDATA_CLIENT, or GET_UNDATAINFO_ERROR for any exception during URL,
     * connection or parsing.
     */
    public class CheckVersionTask implements Runnable {
        @Override
        public void run() {
            try {
                // 从资源文件获取服务器 地址
                String path = getResources().getString(R.string.updateserverurl);
                // 封装 URL 地址
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect step is limited, to 5000 ms.
                conn.setConnectTimeout(5000);
                InputStream is = conn.getInputStream();
                info = APKVersionUtil.getUpdataInfo(is);
                // An update is offered only when the server version is strictly greater: server 12
                // against local 12 posts VERSION_SAME, server 13 posts UPDATA_CLIENT.
                if (info.getVersion() <= AppmainActivity.instance.getUserInfo().getVercode()) {
                    // 版本相同无需升级
                    Message msg = new Message();
                    msg.what = VERSION_SAME;
                    handler.sendMessage(msg);
                } else {
                    // 版本不相同提示用户升级
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs its messages on the looper of the
     * thread that builds the fragment. This lets worker threads reach dialogs and toasts through
     * it. Codes not listed in the switch are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    //对话框通知用户升级程序
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    //获取更新信息失败
                    ToastUtil.makeText(AppmainActivity.instance, "获取服务器更新信息失败!", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    //下载apk失败
                    ToastUtil.makeText(AppmainActivity.instance, "下载新版本失败!", Toast.LENGTH_SHORT).show();
                    break;
                case VERSION_SAME:
                    // 通知用户当前版本为新版本无需更新
                    ToastUtil.makeText(AppmainActivity.instance, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Valid only after onActivityCreated has looked up textUsername; before that the field is
     * null.
     */
    public void setTextUsername(String s) {
        this.textUsername.setText(s);
    }

}
