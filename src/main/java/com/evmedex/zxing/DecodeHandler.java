/*
 * Lives on the decode thread's looper and decodes one preview frame per decode message. Each
 * frame's luminance is binarized with HybridBinarizer and read by a MultiFormatReader that was
 * configured once with the hints. A success posts the result, a thumbnail bitmap and its scale to
 * resultHandler; a failure posts decode_failed, so exactly one reply follows each frame. After
 * quit, the running flag makes it ignore any messages still queued.
 */
package com.evmedex.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evmedex.evydress.R;
import com.evmedex.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * 在解码线程上识别一帧预览（R.id.decode），结果以 R.id.decode_succeeded / R.id.decode_failed
 * 发回 CaptureActivityHandler；R.id.quit 结束线程。
 */
final class DecodeHandler extends Handler {

    private final Handler resultHandler;
    private final CameraManager cameraManager;
    private final MultiFormatReader multiFormatReader;
    /**
     * Read and written only on this handler's own thread, so no synchronization is used.
     */
    private boolean running = true;

    DecodeHandler(Handler resultHandler, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
        // Binds to the constructing thread's looper, so this handler must be created on a thread
        // that has already called Looper.prepare, as DecodeThread.run does.
        super(Looper.myLooper());
        this.resultHandler = resultHandler;
        this.cameraManager = cameraManager;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            // arg1 and arg2 carry the frame's width and height.
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            // Quitting the looper ends Looper.loop, which lets the thread's run method return.
            Looper.myLooper().quit();
        }
    }

    /**
     * data 为 NV21 预览帧（宽 width、高 height，摄像头方向），只用其亮度部分。
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // A null source is reported as a failed frame.
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decodeWithState reuses the hints set in the constructor rather than setting them
                // again for each frame.
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 本帧未识别
            } finally {
                // reset clears the reader's per-decode state whether or not this frame decoded.
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            Message message = Message.obtain(resultHandler, R.id.decode_succeeded, rawResult);
            // The thumbnail pixels are passed with a stride equal to the thumbnail width, because
            // the rows are packed back to back.
            int[] pixels = source.renderThumbnail();
            int thumbnailWidth = source.getThumbnailWidth();
            int thumbnailHeight = source.getThumbnailHeight();
            Bundle bundle = new Bundle();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP,
                    Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888));
            // The ratio of thumbnail width to source width; e.g. a 600-pixel source with a
            // 300-pixel thumbnail stores 0.5, which the receiver can use to map result points onto
            // the thumbnail.
            bundle.putFloat(DecodeThread.BARCODE_SCALED_FACTOR, (float) thumbnailWidth / source.getWidth());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
