/*
 * Builds a new OSS client for every upload from fixed endpoint, bucket and key constants and sends
 * one synchronous putObject. The objectKey doubles as the return value, with null meaning failure;
 * because putObject blocks, upload must be called off the main thread.
 */
package com.evmedex.tools;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * 上传文件到阿里云 OSS（同步）。
 * Stands in for the real OSS account: the endpoint is the project's stand-in file server, the
 * AK/SK pair is the stand-in's. An endpoint outside the OSS domains is treated by the SDK as a
 * CNAME, so an upload is PUT http://files.example:19090/&lt;objectKey&gt;. Where the host name
 * resolves through a hosts file (Robolectric) the SDK takes it for an IP address: the path then
 * starts with "//" and the Host header is the ipWithHeader value set below.
 */
public class AliossUtil {
    private static final String HOST = "files.example:19090";
    private static final String ENDPOINT = "http://" + HOST;
    private static final String BUCKET = "evydress";
    private static final String ACCESS_KEY_ID = "standin";
    private static final String ACCESS_KEY_SECRET = "standin";

    /** 上传成功返回 objectKey，失败返回 null */
    public String upload(String objectKey, String localPath) {
        try {
            ClientConfiguration conf = new ClientConfiguration();
            // Connection and socket timeouts are both 15 seconds, given in milliseconds.
            conf.setConnectionTimeout(15000);
            conf.setSocketTimeout(15000);
            conf.setIpWithHeader(HOST);
            // Takes its Context from UserInfo.context, so that field must be set before upload is
            // called.
            OSS oss = new OSSClient(UserInfo.context, ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
            oss.putObject(new PutObjectRequest(BUCKET, objectKey, localPath));
            return objectKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
