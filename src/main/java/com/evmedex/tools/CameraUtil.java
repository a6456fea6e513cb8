/*
 * hasSdcard checks that external storage is mounted; imageZoom shrinks a bitmap in one step toward
 * a JPEG size limit.
 */
package com.evmedex.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;

/**
 * 拍照相关工具：SD 卡检测、按大小压缩图片。
 */
public class CameraUtil {
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 按比例缩小图片，使其 JPEG 大小不超过 maxSize KB */
    public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double size = baos.size() / 1024.0;
        if (size <= maxSize) {
            return bitmap;
        }
        // Scales by the square root because both sides shrink: 400 KB against a 100 KB limit gives
        // scale 2, turning 1000x800 into 500x400; the result is not measured again.
        double scale = Math.sqrt(size / maxSize);
        int width = Math.max(1, (int) (bitmap.getWidth() / scale));
        int height = Math.max(1, (int) (bitmap.getHeight() / scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
