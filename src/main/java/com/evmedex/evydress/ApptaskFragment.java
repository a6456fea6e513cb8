/*
 * Builds a grouped menu of programs from a server list and launches the program the user taps.
 * myLoaddata posts a signed request on a background thread and gets the reply through a Handler. A
 * positive code passes the data to myCreateMenu, which rebuilds layoutApptask as a header and a
 * four-column grid per group, and then firstbj is set to 1. A tapped grid cell is debounced
 * through isFastClick, and its text and hint go to AppmainActivity.instance.myRunprog.
 * onActivityCreated must run before myLoaddata, because it sets the static instance and the
 * container the menu is drawn into.
 */
package com.evmedex.evydress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.gridview.MyGridView;
import com.evmedex.gridview.MyGridViewAdapter;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.CustomProgressDialog;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptaskFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Static handle set in onActivityCreated so other classes can reach this fragment; it holds
     * the latest instance that got that far.
     */
    public static ApptaskFragment instance;

    private ViewGroup layoutApptask;

    /**
     * Stays 0 until a reply with a positive code has been built into a menu, then becomes 1;
     * nothing here resets it.
     */
    private Integer firstbj = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_apptask,container,false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        // The container is found through the activity's view tree, so this fragment's inflated
        // view must already be attached, as it is by onActivityCreated.
        layoutApptask = getActivity().findViewById(R.id.layout_apptask);
    }

    /**
     * The progress dialog opened below is closed on a zero code, on a parse failure, or at the end
     * of myCreateMenu.
     */
    public void myLoaddata(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderlist","sortid");
            jsonObject.put("tag","0");
            jsonObject.put("epid",AppmainActivity.instance.getUserInfo().getUserid());
        } catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance,"系统错误，请重试!",Toast.LENGTH_SHORT).show();
            return;
        }

        // The body is assembled as text: the value from HttpUtil.getSign under sign, then the
        // serialized request object under data.
        String strMsg = "{\"sign\":" + HttpUtil.getSign(
                AppmainActivity.instance.getUserInfo().getAccid(),
                AppmainActivity.instance.getUserInfo().getUserid(),
                AppmainActivity.instance.getUserInfo().getAccesskey(),
                "应用程序")
                + ",\"data\":" + jsonObject
                + "}";
        String strUrl = AppmainActivity.instance.getUserInfo().getApiurl() + "sysprogsys/listmenu.do";
        // new Handler() binds to the calling thread's looper, so the reply runs on that thread; it
        // must be the main thread for the view updates in myCreateMenu.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only messages whose what equals 0x123 are handled; any other message is ignored.
                if (msg.what== 0x123){
                    //从子线程返回的数据
                    String strData = msg.obj.toString();
                    try {
                        JSONObject myJsonObject = new JSONObject(strData);
                        int int_code = myJsonObject.getInt("code");
                        // Code 0 shows the server's refusal message. A negative code hands the
                        // message to the activity and triggers re-login. Any positive code carries
                        // the menu data.
                        if (int_code == 0){
                            ToastUtil.makeText(AppmainActivity.instance,myJsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.dismissprogress();
                            return;
                        }
                        if (int_code < 0){
                            AppmainActivity.instance.setMsg(myJsonObject.getString("msg"));
                            AppmainActivity.instance.myRelogin();
                        }
                        else {
                            myCreateMenu(myJsonObject.getString("data"));
                            setFirstbj(1);
                        }
                    } catch (JSONException e) {
                        CustomProgressDialog.dismissprogress();
                        ToastUtil.makeText(AppmainActivity.instance, "网络连接异常，请检查！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }
        };
        CustomProgressDialog.showprogress(AppmainActivity.instance, "", false);
        new Thread((new AccessNetwork("POST",strUrl,strMsg,handler))).start();
    }

    private void myCreateMenu(String strData){
        FragmentActivity activity = getActivity();
        // Old headers and grids are removed first, so a reload replaces the menu instead of
        // appending to it.
        layoutApptask.removeAllViews();
        try {
            JSONObject myJsonObject = new JSONObject(strData);
            JSONArray myJsonArray = myJsonObject.getJSONArray("list");
            for (int i = 0,len = myJsonArray.length();i < len; i++){
                JSONObject myObject_list = myJsonArray.getJSONObject(i);
                JSONArray myProgArray = myObject_list.getJSONArray("proglist");
                int recordCount = myProgArray.length();
                // Groups with an empty proglist get no header and no grid. For example, groups
                // with 5, 0 and 2 programs give two header/grid pairs, and the first grid fills
                // two rows of four (4 + 1).
                if (recordCount == 0)
                    continue;
                TextView textview = new TextView(activity);
                textview.setText(myObject_list.getString("sysname"));
                textview.setTag("sticky");
                textview.setBackgroundDrawable(getResources().getDrawable(R.color.main_background));
                textview.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textview.setPadding(30,0,0,0);
                textview.setTextSize(12);
                textview.setHeight(50);
                layoutApptask.addView(textview);
                MyGridView gridView = new MyGridView(activity);
                gridView.setNumColumns(4);
                MyGridViewAdapter adt = new MyGridViewAdapter(activity);
                // The four arrays are index-aligned: position j in each one describes program j of
                // this group.
                int[] arrImages = new int[recordCount];
                int[] arrProgids = new int[recordCount];
                String[] arrPrognames = new String[recordCount];
                String[] arrPrognos = new String[recordCount];
                for (int j = 0; j < recordCount; j++) {
                    JSONObject myObject = myProgArray.getJSONObject(j);
                    arrPrognames[j] = myObject.getString("progname");
                    arrPrognos[j] = myObject.getString("progno");
                    arrProgids[j] = myObject.getInt("progid");
                }
                adt.setImages(arrImages);
                adt.setProgids(arrProgids);
                adt.setPrognames(arrPrognames);
                adt.setPrognos(arrPrognos);
                gridView.setAdapter(adt);
                gridView.setOnItemClickListener(this);
                layoutApptask.addView(gridView);
            }
        } catch (JSONException e) {
            ToastUtil.makeText(AppmainActivity.instance,"数据异常:" + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        // This runs after the catch as well, so the dialog closes even when parsing stops part
        // way, and the groups built so far stay on screen.
        CustomProgressDialog.dismissprogress();
    }

    public Integer getFirstbj() {
        return firstbj;
    }

    public void setFirstbj(Integer firstbj) {
        this.firstbj = firstbj;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        if (AppmainActivity.isFastClick())
            return;
        // The tapped cell's text_progname view identifies the program: its text and its hint are
        // the two arguments to myRunprog.
        TextView textView = view.findViewById(R.id.text_progname);
        AppmainActivity.instance.myRunprog(textView.getText().toString(),textView.getHint().toString());
    }
}
