/*
 * Shows the license page in a JavaScript-enabled WebView that is created in code rather than taken
 * from the layout.
 */
package com.evmedex.evydress;

import android.os.Bundle;
import android.webkit.WebView;

public class AppReadmeActivity extends BaseActivity {
    private WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appreadme);

        myInit();
        textTitle.setText(getResources().getString(R.string.readme_title));

        // 创建 WebView
        webview = new WebView(this);
        // 添加支持 JavaScript
        webview.getSettings().setJavaScriptEnabled(true);
        // 加载网页内容
        try {
            webview.loadUrl("https://license-host.example/update/license.html");
        }catch(Exception e){
            e.printStackTrace();
        }
        // This second setContentView replaces the activity_appreadme layout, including its title
        // view, with the WebView.
        setContentView(webview);



    }

    @Override
    protected void myReturn(){
        finish();
    }


}
