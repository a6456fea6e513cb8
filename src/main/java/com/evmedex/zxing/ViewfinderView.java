/*
 * Draws the scanning overlay over the camera preview and repaints it every 80 ms while a framing
 * rect exists. Each onDraw asks CameraManager for the framing rect on screen and its counterpart
 * in the preview frame. It dims everything outside the frame, outlines it, pulses a red line
 * across its middle, and plots the points the decoder reported, scaled from preview to screen. The
 * decode thread feeds points through addPossibleResultPoint while the UI thread draws them; the
 * two meet only under this view's lock, where lists are handed over rather than shared.
 */
package com.evmedex.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evmedex.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖在预览上的取景框：框外半透明遮罩、边框、中线激光，以及解码中找到的可能结果点。
 */
public final class ViewfinderView extends View {

    /**
     * Alpha steps of the laser line, one per draw: at one redraw every 80 ms the line rises and
     * falls once in 8 x 80 = 640 ms.
     */
    private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    private static final long ANIMATION_DELAY = 80L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xffffffff;
    private static final int LASER_COLOR = 0xffcc0000;
    private static final int POINT_COLOR = 0xc0ffbd21;
    private static final int MAX_RESULT_POINTS = 20;
    private static final int POINT_SIZE = 6;

    private CameraManager cameraManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scannerAlpha;
    private List<ResultPoint> possibleResultPoints = new ArrayList<>(5);
    private List<ResultPoint> lastPossibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn, and no further redraw is scheduled, until a camera manager is set and
        // it can produce both rects.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side bands run to frame.bottom + 1 and the bottom band starts there, so the four
        // bands tile the area around the frame without overlapping one another.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LASER_COLOR);
        paint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
        scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        // Result points are in the coordinates of the cropped preview frame, so they are scaled by
        // frame size over crop size: a 675 px wide frame over a 450 px wide crop gives 1.5, and a
        // point at x = 100 is drawn at frame.left + 150.
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();
        List<ResultPoint> currentPossible;
        List<ResultPoint> currentLast;
        // The list filled since the last draw is taken and replaced with a fresh one, so the
        // decode thread never adds to a list being iterated. It becomes the faint last set for one
        // more draw; when no new point arrived the last set is dropped, so each point shows bright
        // once, dim once, then disappears.
        synchronized (this) {
            currentPossible = possibleResultPoints;
            currentLast = lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                possibleResultPoints = new ArrayList<>(5);
                lastPossibleResultPoints = currentPossible;
            }
        }
        paint.setColor(POINT_COLOR);
        paint.setAlpha(160);
        for (ResultPoint point : currentPossible) {
            canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, POINT_SIZE, paint);
        }
        if (currentLast != null) {
            paint.setAlpha(80);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, POINT_SIZE / 2f, paint);
            }
        }

        // Only the frame plus a POINT_SIZE margin is invalidated, enough to cover circles centred
        // on the frame edge; this self-scheduled redraw drives the laser animation.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
                frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
    }

    public void drawViewfinder() {
        invalidate();
    }

    /** 解码线程调用：记录一个可能的结果点（取景框内的帧坐标）。 */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
        // Over 20 points the oldest are dropped down to the newest 10: at 21 points the first 11
        // are cleared.
        if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
            possibleResultPoints.subList(0, possibleResultPoints.size() - MAX_RESULT_POINTS / 2).clear();
        }
    }
}
