/*
 * Writes a Bitmap as a JPEG at quality 90 to the given path, creating missing parent directories
 * first, and returns the written File, or null when encoding or writing fails.
 */
package com.evmedex.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：把图片保存为本地 JPEG 文件。
 */
public class FileUtil {
    /** 保存失败返回 null */
    public static File saveFile(String path, Bitmap bitmap) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked; if the directory is still missing, the
            // FileOutputStream below throws and the method returns null.
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result means the bitmap could not be encoded; try-with-resources still
            // closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
