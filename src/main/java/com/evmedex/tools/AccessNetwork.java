/*
 * A Runnable meant for a background thread: run makes one HttpUtil.request call with the stored
 * op, url and params and always posts exactly one message to the handler, whether the request
 * succeeds or not.
 */
package com.evmedex.tools;

import android.os.Handler;

/**
 * 在子线程中执行一次 HTTP 请求，把应答文本以 what=0x123 交给 handler。
 * 网络失败时交出异常文本（非 JSON），由各 handler 的 JSONException 分支提示并关闭进度框。
 */
public class AccessNetwork implements Runnable {
    private final String op;
    private final String url;
    private final String params;
    private final Handler handler;

    public AccessNetwork(String op, String url, String params, Handler handler) {
        this.op = op;
        this.url = url;
        this.params = params;
        this.handler = handler;
    }

    @Override
    public void run() {
        String result;
        try {
            result = HttpUtil.request(op, url, params);
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf(e) gives the exception's class name and message.
            result = String.valueOf(e);
        }
        handler.sendMessage(handler.obtainMessage(0x123, result));
    }
}
