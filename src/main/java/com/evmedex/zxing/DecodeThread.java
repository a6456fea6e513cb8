/*
 * A thread with its own looper on which DecodeHandler processes frames. The constructor merges the
 * caller's hints with the formats, character set and result-point callback. run creates the
 * handler, then loops until a quit message stops the looper. getHandler blocks until run has
 * created the handler, so callers can ask for it right after start.
 */
package com.evmedex.zxing;

import android.os.Handler;
import android.os.Looper;

import com.evmedex.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：带自己的 Looper，由 DecodeHandler 处理预览帧。
 */
final class DecodeThread extends Thread {

    /**
     * Bundle keys shared by DecodeHandler, which writes the thumbnail and scale, and
     * CaptureActivityHandler, which reads them.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final Handler resultHandler;
    private final CameraManager cameraManager;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Counted down once in run after the handler is assigned; waiting on it also makes the handler
     * field visible to the waiting thread.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler resultHandler, CameraManager cameraManager, Collection<BarcodeFormat> decodeFormats,
                 Map<DecodeHintType, ?> baseHints, String characterSet, ResultPointCallback resultPointCallback) {
        this.resultHandler = resultHandler;
        this.cameraManager = cameraManager;
        // A new EnumMap, so the caller's baseHints map is never changed.
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // 未指定格式时 MultiFormatReader 尝试全部格式
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Always set, replacing any callback in baseHints, just as the formats and character set
        // above replace theirs when given.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the method returns whatever handler holds, which may
            // still be null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // 继续返回
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before creating DecodeHandler, whose constructor binds to
        // Looper.myLooper().
        Looper.prepare();
        handler = new DecodeHandler(resultHandler, cameraManager, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
