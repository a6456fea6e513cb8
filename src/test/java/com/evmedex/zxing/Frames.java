/*
 * Opens the camera by calling the activity's surfaceCreated, sizes one frame to the camera's
 * preview, and delivers it through the Robolectric camera shadow to whatever preview callback the
 * activity set.
 */
package com.evmedex.zxing;

import android.hardware.Camera;
import android.view.SurfaceView;

import com.evmedex.evydress.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera of the scan screen is a device: this opens it on the screen's surface and hands it
 * one preview frame that shows a CODE_128 barcode (drawn rotated, as a portrait device sees it).
 */
public class Frames {

    public static void show(CaptureActivity activity, String code) throws Exception {
        SurfaceView sv = activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(sv.getHolder());
        Camera cam = activity.getCameraManager().getCamera();
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        MultiFormatWriter writer = new MultiFormatWriter();
        // Width 0 gives the narrowest rendering, margins included. The second encode doubles that
        // width, capped at 340 pixels.
        int natural = writer.encode(code, BarcodeFormat.CODE_128, 0, 150).getWidth();
        BitMatrix m = writer.encode(code, BarcodeFormat.CODE_128, Math.min(natural * 2, 340), 150);
        int mw = m.getWidth(), mh = m.getHeight();
        // This is the YUV 4:2:0 size: w*h luminance bytes, then w*h/2 chroma bytes. For example,
        // 640x480 gives 460800 bytes. Only the luminance plane is turned white.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 0xff);
        // Module pixel (x, y) lands at row h/2+mw/2-1-x and column w/2-mh/2+y. That turns the
        // barcode a quarter turn and centres it. It needs mw <= h and mh <= w to stay inside the
        // luminance plane.
        for (int x = 0; x < mw; x++)
            for (int y = 0; y < mh; y++)
                if (m.get(x, y))
                    frame[(h / 2 + mw / 2 - 1 - x) * w + (w / 2 - mh / 2 + y)] = 0;
        shadowOf(cam).invokePreviewCallback(frame);
    }
}
