/*
 * Runs on the main looper and drives the scan loop. The constructor starts the decode thread and
 * the camera preview, then requests the first frame. DecodeHandler replies with decode_succeeded
 * or decode_failed. A failure asks for the next frame right away. A success hands the result to
 * the activity and stops frame requests until restart_preview arrives. quitSynchronously stops the
 * preview and ends the decode thread when the screen is left.
 */
package com.evmedex.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evmedex.evydress.R;
import com.evmedex.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Map;

/**
 * 扫描界面的消息处理：启动预览与解码线程，解码成功交给 CaptureActivity.handleDecode，
 * 解码失败再取下一帧，R.id.restart_preview 重新开始扫描。
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    /**
     * PREVIEW means a frame request is pending, SUCCESS means decoding is paused after a result,
     * and DONE is set once quitting has begun.
     */
    private State state;

    CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                           Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        // The main looper makes handleMessage and the activity callbacks run on the UI thread,
        // even though the decode thread posts the results.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        final ViewfinderView viewfinderView = activity.getViewfinderView();
        // Candidate points found during decoding arrive on the decode thread and are passed
        // straight to the viewfinder view.
        ResultPointCallback pointCallback = new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinderView.addPossibleResultPoint(point);
            }
        };
        decodeThread = new DecodeThread(this, cameraManager, decodeFormats, baseHints, characterSet, pointCallback);
        decodeThread.start();
        // SUCCESS is set first so that restartPreviewAndDecode passes its state check and requests
        // the first frame.
        state = State.SUCCESS;
        // The preview must be running before a frame is requested.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                barcode = bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                // Without a bundle, the activity receives a null bitmap and a scale of 1.0.
                scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1.0f);
            }
            activity.handleDecode((Result) message.obj, barcode, scaleFactor);
        } else if (message.what == R.id.decode_failed) {
            state = State.PREVIEW;
            // Each failed frame requests exactly one more, so at most one frame is being decoded
            // at a time.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // The quit message stops the decode thread's looper; getHandler may block until that
        // thread has created its handler.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms; if the thread is still busy with a frame, shutdown goes on
            // anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 不再等待
        }
        // Drops results that are already queued, so no late result reaches the activity after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Restarts only from SUCCESS, so a restart_preview arriving while a frame is pending, or
        // after DONE, requests no second frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }
}
