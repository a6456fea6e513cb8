/*
 * getUpdataInfo reads the version description from a stream into an UpdataInfo, and
 * getFileFromServer downloads the package into a local file while moving a ProgressDialog forward.
 * getFileFromServer does network I/O, so it must not run on the main thread, and both methods pass
 * every failure up to the caller.
 */
package com.evmedex.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：解析服务器的版本描述 XML，下载新版本 apk。
 * 描述格式：&lt;info&gt;&lt;version&gt;2&lt;/version&gt;&lt;url&gt;...apk&lt;/url&gt;&lt;description&gt;...&lt;/description&gt;&lt;/info&gt;
 */
public class APKVersionUtil {

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Tags are matched by name at any depth; an absent tag leaves its setter uncalled,
                // and a non-numeric version throws NumberFormatException.
                if ("version".equals(name)) {
                    info.setVersion(Integer.parseInt(parser.nextText().trim()));
                } else if ("url".equals(name)) {
                    info.setUrl(parser.nextText().trim());
                } else if ("description".equals(name)) {
                    // Unlike version and url, the description text keeps its surrounding
                    // whitespace.
                    info.setDescription(parser.nextText());
                }
            }
            type = parser.next();
        }
        return info;
    }

    /** 下载 apk 到应用的外部文件目录（没有时用缓存目录），同时更新进度框 */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        try {
            int length = conn.getContentLength();
            // A missing or unknown length (-1) leaves the dialog's max unchanged, but progress is
            // still set.
            if (length > 0) {
                pd.setMax(length);
            }
            Context context = pd.getContext();
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getCacheDir();
            }
            // The file name is fixed, so each download overwrites the previous one.
            File file = new File(dir, "update.apk");
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int total = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            }
            return file;
        } finally {
            // Runs on success and on failure alike, after the streams above are closed.
            conn.disconnect();
        }
    }
}
