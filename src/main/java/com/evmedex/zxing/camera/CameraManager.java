/*
 * Owns one android.hardware.Camera from open through preview to release and turns its preview
 * frames into cropped luminance sources for ZXing. openDriver opens the camera and, once per open,
 * configures preview size, focus, torch and display orientation, recording the screen size and
 * orientation that both framing rects derive from; closeDriver undoes all of it. The caller then
 * starts the preview and asks for frames one at a time with requestPreviewFrame; each frame
 * arrives on the given Handler and buildLuminanceSource crops it to the framing rect mapped into
 * preview coordinates. Most public methods synchronize on this object, since the UI and decode
 * threads both call in.
 */
package com.evmedex.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理：打开摄像头、配置预览、取景框，并把预览帧交给解码线程。
 * 竖屏时摄像头仍按横向出帧，解码前把亮度数据顺时针转 90 度。
 */
public final class CameraManager {

    /** 闪光灯设置（ON / AUTO / OFF），默认 OFF；AUTO 由 AmbientLightManager 按光线开关。 */
    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_WIDTH = 1200;
    private static final int MAX_FRAME_HEIGHT = 675;
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private final OneShotPreviewCallback previewCallback = new OneShotPreviewCallback();
    private Camera camera;
    private Point screenResolution;
    private Point cameraResolution;
    private boolean portrait;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;
    private int requestedCameraId = -1;
    private int requestedFramingRectWidth;
    private int requestedFramingRectHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An open camera is reused, so calling openDriver again only rebinds the preview surface;
        // with no manual id the default Camera.open() is used, and a null result becomes an
        // IOException.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = requestedCameraId >= 0 ? Camera.open(requestedCameraId) : Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() returned no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // Configuration runs once per open because closeDriver clears initialized. A framing size
        // requested earlier is applied only now, after configure has set screenResolution, which
        // setManualFramingRect needs for clamping and centring.
        if (!initialized) {
            initialized = true;
            configure(theCamera);
            if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
                setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
                requestedFramingRectWidth = 0;
                requestedFramingRectHeight = 0;
            }
        }
    }

    private void configure(Camera theCamera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        manager.getDefaultDisplay().getSize(screen);
        screenResolution = screen;
        // Screen size and this flag are fixed here, so a later rotation is not reflected until the
        // driver is closed and reopened.
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = findBestPreviewSize(parameters, screen);
        cameraResolution = new Point(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Only the stored value ON turns the torch on here; AUTO and OFF both start with it off.
        String lightMode = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FRONT_LIGHT_MODE, "OFF");
        setTorchMode(parameters, "ON".equals(lightMode));
        theCamera.setParameters(parameters);
        // In portrait the preview is shown turned 90 degrees, while the frame buffers keep the
        // camera's landscape layout.
        theCamera.setDisplayOrientation(portrait ? 90 : 0);
    }

    /** 预览尺寸：不超过 1920x1080、宽高比最接近屏幕的最大尺寸。 */
    private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            // With no list of sizes the camera's current preview size is kept.
            return parameters.getPreviewSize();
        }
        // Ratios are long side over short side, so portrait and landscape screens match the same
        // sizes. For a 1080 x 2340 screen (ratio 2.167), 2340 x 1080 is skipped for exceeding the
        // pixel cap, 1920 x 1080 and 1280 x 720 both differ by 0.389, and the tie rule keeps the
        // larger 1920 x 1080.
        float screenRatio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            // Differences within 0.01 count as equal, and among them the size with more pixels
            // wins; a match better by more than 0.01 always replaces the current best.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && pixels > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // If every size exceeds the pixel cap the current preview size is used.
        return best != null ? best : parameters.getPreviewSize();
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        // Release also clears the flags and cached rects, so the next openDriver reconfigures and
        // the rects are recomputed from the new screen size.
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            initialized = false;
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    /** 当前打开的摄像头（未打开时为 null）；测试经它的预览回调送入帧。 */
    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Clearing the handler drops any requested frame still delivered after the stop
            // instead of posting it to the old handler.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean newSetting) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Parameters are written back only when the requested flash mode is supported;
            // otherwise the call changes nothing.
            if (setTorchMode(parameters, newSetting)) {
                camera.setParameters(parameters);
            }
        }
    }

    private static boolean setTorchMode(Camera.Parameters parameters, boolean on) {
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // An unsupported mode, or a camera with no flash modes at all, leaves the parameters
        // unchanged and reports false.
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        return true;
    }

    /**
     * 请求一帧预览：下一帧到达时以 message 发给 handler，arg1/arg2 为预览宽高，obj 为 NV21 数据。
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // The callback is one-shot, so each decode round must call this again for the next
            // frame; calls while the camera is closed or not previewing are ignored.
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 取景框（屏幕坐标），居中。 */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // Width is 5/8 of the screen width, kept between 240 and 1200, and the frame is square
            // in portrait. On a 1080 x 2340 portrait screen 5 x 1080 / 8 = 675, so the frame is
            // 675 x 675 at left (1080 - 675) / 2 = 202, top (2340 - 675) / 2 = 832.
            int width = findDesiredDimensionInRange(screenResolution.x, MIN_FRAME_SIZE, MAX_FRAME_WIDTH);
            int height = portrait ? width
                    : findDesiredDimensionInRange(screenResolution.y, MIN_FRAME_SIZE, MAX_FRAME_HEIGHT);
            int left = (screenResolution.x - width) / 2;
            int top = (screenResolution.y - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        // Below the minimum, the minimum is used unless the screen itself is smaller: resolution
        // 300 gives 187, raised to 240; resolution 200 gives 125, and 200 is returned. A landscape
        // height of 1080 gives 675, exactly the cap.
        int dim = 5 * resolution / 8;
        if (dim < hardMin) {
            return Math.min(hardMin, resolution);
        }
        return Math.min(dim, hardMax);
    }

    /** 取景框在预览帧中的位置（竖屏时为旋转后的帧）。 */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null || cameraResolution == null) {
                return null;
            }
            // In portrait the buffer given to the decoder is rotated, so the camera's width and
            // height swap. Each edge is scaled per axis with integer division: camera 1920 x 1080
            // in portrait gives a 1080 x 1920 frame, and the screen rect (202, 832, 877, 1507) on
            // 1080 x 2340 maps to (202, 682, 877, 1236).
            int previewWidth = portrait ? cameraResolution.y : cameraResolution.x;
            int previewHeight = portrait ? cameraResolution.x : cameraResolution.y;
            framingRectInPreview = new Rect(frame.left * previewWidth / screenResolution.x,
                    frame.top * previewHeight / screenResolution.y,
                    frame.right * previewWidth / screenResolution.x,
                    frame.bottom * previewHeight / screenResolution.y);
        }
        return framingRectInPreview;
    }

    public synchronized void setManualCameraId(int cameraId) {
        requestedCameraId = cameraId;
    }

    public synchronized void setManualFramingRect(int width, int height) {
        if (initialized) {
            // Once configured, the size is clamped to the screen and centred, and the preview rect
            // is cleared so it is recomputed from the new frame on next use.
            width = Math.min(width, screenResolution.x);
            height = Math.min(height, screenResolution.y);
            int left = (screenResolution.x - width) / 2;
            int top = (screenResolution.y - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
            framingRectInPreview = null;
        } else {
            // Before configuration the size is only remembered; openDriver applies it after
            // configure.
            requestedFramingRectWidth = width;
            requestedFramingRectHeight = height;
        }
    }

    /**
     * 由预览帧（NV21，宽 width、高 height，摄像头方向）取出取景框部分的亮度数据。
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        boolean rotate;
        // Only the flag is read under the lock; the copy below runs without holding it.
        synchronized (this) {
            rotate = portrait;
        }
        if (rotate) {
            // Only the width x height luminance plane is copied, turned 90 degrees clockwise into
            // a buffer height wide: pixel (x, y) goes to row x, column height - 1 - y. With width
            // 4 and height 2, pixel (0, 0) lands at index 1, the top right of the 2-wide result;
            // the chroma bytes after the plane are not carried over.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        // The crop must lie inside the possibly rotated frame, which PlanarYUVLuminanceSource
        // enforces by throwing IllegalArgumentException; false asks for no horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /**
     * Holds the handler for at most one pending frame request: requestPreviewFrame and stopPreview
     * set it, and onPreviewFrame consumes it when a frame arrives.
     */
    private final class OneShotPreviewCallback implements Camera.PreviewCallback {
        private Handler previewHandler;
        private int previewMessage;

        synchronized void setHandler(Handler handler, int message) {
            previewHandler = handler;
            previewMessage = message;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera theCamera) {
            Handler handler;
            int message;
            synchronized (this) {
                handler = previewHandler;
                message = previewMessage;
                // The handler is taken and cleared under the lock, so each request yields at most
                // one message. arg1 and arg2 carry the unrotated camera resolution, which
                // buildLuminanceSource takes as width and height before rotating.
                previewHandler = null;
            }
            Point resolution = cameraResolution;
            if (handler != null && resolution != null) {
                handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
            }
        }
    }
}
