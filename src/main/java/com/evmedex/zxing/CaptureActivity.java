/*
 * Runs a camera barcode-scanning screen and sends each decoded code either back to the caller or,
 * in continuous mode, to a server endpoint chosen by the "flag" extra. onResume builds a
 * CameraManager and waits for the preview surface, surfaceCreated opens the camera through
 * initCamera, and onPause tears everything down in reverse. The CaptureActivityHandler delivers
 * results to handleDecode. In continuous mode handleDecode starts a MyTask, whose background
 * thread posts the code through one of the myAddWarebyBar methods; these read quantities and note
 * numbers from static instances of other screens, update their running counts and play feedback
 * sounds. onPostExecute then schedules the next preview restart, so each scan runs to completion
 * before the next one is decoded.
 */
package com.evmedex.zxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evmedex.evydress.BaseActivity;
import com.evmedex.evydress.R;
import com.evmedex.evydress.prog.CgrkActivity;
import com.evmedex.evydress.prog.Cgrk_barActivity;
import com.evmedex.evydress.prog.Cgrk_noteActivity;
import com.evmedex.evydress.prog.CgthActivity;
import com.evmedex.evydress.prog.Cgth_barActivity;
import com.evmedex.evydress.prog.Cgth_noteActivity;
import com.evmedex.evydress.prog.DbckActivity;
import com.evmedex.evydress.prog.Dbck_barActivity;
import com.evmedex.evydress.prog.Dbck_noteActivity;
import com.evmedex.evydress.prog.FirsthouseActivity;
import com.evmedex.evydress.prog.Firsthouse_barActivity;
import com.evmedex.evydress.prog.Firsthouse_noteActivity;
import com.evmedex.evydress.prog.KcpdglActivity;
import com.evmedex.evydress.prog.Kcpdgl_barActivity;
import com.evmedex.evydress.prog.Kcpdgl_noteActivity;
import com.evmedex.evydress.prog.LskpActivity;
import com.evmedex.evydress.prog.Lskp_barActivity;
import com.evmedex.evydress.prog.TemppdglActivity;
import com.evmedex.evydress.prog.Temppdgl_barActivity;
import com.evmedex.evydress.prog.Temppdgl_noteActivity;
import com.evmedex.evydress.prog.XsckActivity;
import com.evmedex.evydress.prog.Xsck_barActivity;
import com.evmedex.evydress.prog.Xsck_noteActivity;
import com.evmedex.evydress.prog.XsthActivity;
import com.evmedex.evydress.prog.Xsth_barActivity;
import com.evmedex.evydress.prog.Xsth_noteActivity;
import com.evmedex.tools.HttpUtil;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.ToolUtil;
import com.evmedex.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the camera is opened only once a preview surface exists.
 * BaseActivity supplies members used here but declared elsewhere, such as textTitle, userInfo,
 * setMsg, myRelogin and myInit.
 */
public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Replaced with a new instance on every onResume and closed in onPause, so it is only valid
     * between those two callbacks.
     */
    private CameraManager cameraManager;
    /**
     * Null whenever no camera session is running; every method that posts to it checks for null
     * first and then does nothing.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera directly
     * when the surface outlived a pause, and it stops surfaceCreated from initialising twice.
     */
    private boolean hasSurface;
    /**
     * These decode settings are filled from the intent in onResume and handed to the
     * CaptureActivityHandler constructor, so they must be set before initCamera runs.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    /**
     * Set to NATIVE_APP_INTENT only when the intent carries the SCAN action; otherwise it is NONE.
     */
    private IntentSource source;


    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or before the camera has opened.
     */
    public Handler getHandler() {
        return handler;
    }

    CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Objects created here live for the whole activity, unlike the camera objects that onResume
     * recreates. The screen is then locked to whatever orientation the device has at this moment.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_capture);
        myInit(false);
        textTitle.setText("条码扫描");
        hasSurface = false;
        // The inactivity timer is paused and resumed with the activity and shut down only in
        // onDestroy.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        // With readAgain set to false, defaults from the preferences XML are written only for keys
        // that have never been set, so values the user has already chosen survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Locks the screen to its current orientation class (portrait or landscape) so that
        // turning the device does not change the layout during scanning.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Extras are read once here; onResume does not read isContinue, amount or flag again.
        initData();
    }

    /**
     * Looked up only when isContinue is true. They are written only from the myAddWarebyBar
     * methods, which are reached only through MyTask, and MyTask is started only when isContinue
     * is true.
     */
    private TextView tv_showinput,tv_showinput2;
    /**
     * Starts from the "amount" extra (default 1). Each myAddWarebyBar call overwrites it with the
     * value from the matching screen's count picker.
     */
    private Integer amount;
    /**
     * Null when the extra is absent. It chooses the handleDecode branch and, inside MyTask, the
     * endpoint method.
     */
    private String flag;
    private boolean isContinue;
    /**
     * Shared completion listener. Every feedback sound creates its own MediaPlayer, and this
     * releases each one as soon as it finishes playing.
     */
    private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    /**
     * isContinue selects continuous entry: scans are posted to the server one after another
     * instead of closing the screen with the first result.
     */
    private void initData() {
        Intent intent = getIntent();
        isContinue = intent.getBooleanExtra("isContinue", false); // 是否继续录入
        amount = intent.getIntExtra("amount", 1);
        flag = intent.getStringExtra("flag"); // 业务类型标识，如 cgrk、xsck 等

        if (isContinue) {
            tv_showinput = (TextView) findViewById(R.id.tv_showinput);
            tv_showinput2 = (TextView) findViewById(R.id.tv_showinput2);
        }
    }

    @Override
    protected void myReturn() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Rebuilds the camera session on every resume. Handler and result are cleared first, so
     * initCamera creates a fresh CaptureActivityHandler with the decode settings read below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is needed each time because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        statusView = (TextView) findViewById(R.id.status_view);

        handler = null;
        lastResult = null;

        resetStatusView();

        // Ambient light monitoring is bound to the newly created CameraManager and stopped again
        // in onPause.
        ambientLightManager.start(cameraManager);

        inactivityTimer.onResume();

        Intent intent = getIntent();
        source = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;

        if (intent != null) {

            String action = intent.getAction();
            String dataString = intent.getDataString();

            // Only this action reads formats, hints, frame size, camera id and prompt from extras.
            // Any other intent leaves decodeFormats null for the handler.
            if ("com.yzy.developer.zxing.SCAN".equals(action)) {

                // Scan the formats the intent requested.
                source = IntentSource.NATIVE_APP_INTENT;
                decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
                decodeHints = DecodeHintManager.parseDecodeHints(intent);

                // Both size extras must be present and both must be positive. For example, a width
                // of 0 leaves the default framing rectangle in place.
                if (intent.hasExtra("SCAN_WIDTH") && intent.hasExtra("SCAN_HEIGHT")) {
                    int width = intent.getIntExtra("SCAN_WIDTH", 0);
                    int height = intent.getIntExtra("SCAN_HEIGHT", 0);
                    if (width > 0 && height > 0) {
                        cameraManager.setManualFramingRect(width, height);
                    }
                }

                // A missing or negative camera id keeps the CameraManager's default camera choice.
                if (intent.hasExtra("SCAN_CAMERA_ID")) {
                    int cameraId = intent.getIntExtra("SCAN_CAMERA_ID", -1);
                    if (cameraId >= 0) {
                        cameraManager.setManualCameraId(cameraId);
                    }
                }

                String customPromptMessage = intent.getStringExtra("PROMPT_MESSAGE");
                if (customPromptMessage != null) {
                    statusView.setText(customPromptMessage);
                }

            }

            // The character set is read for any intent, not only for the SCAN action; it is null
            // when the extra is absent.
            characterSet = intent.getStringExtra("CHARACTER_SET");
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Maps display rotation to a fixed orientation constant. In landscape configuration,
     * ROTATION_0 and ROTATION_90 give LANDSCAPE and anything else, for example ROTATION_270, gives
     * REVERSE_LANDSCAPE. In portrait configuration, ROTATION_0 and ROTATION_270 give PORTRAIT,
     * while ROTATION_90 or ROTATION_180 give REVERSE_PORTRAIT.
     */
    private int getCurrentOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }
    }

    /**
     * Tears the session down in reverse order of setup. The handler is stopped and nulled before
     * the camera driver is closed, so later restart or reply requests are skipped while paused.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // Without a surface, the callback added in onResume is still waiting. Removing it keeps a
        // late surfaceCreated from opening the camera while paused. When a surface exists, the
        // callback stays registered so that surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    /**
     * The inactivity timer outlives pause and resume, so it is shut down only here.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Returning true for these keys consumes them, so the volume keys switch the torch without
     * changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            // Use volume up/down to turn on light
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result waiting for a handler to exist. decodeOrStoreSavedBitmap holds it while the handler
     * is null and sends it once initCamera has created one.
     */
    private Result savedResultToShow;


    private static final int HISTORY_REQUEST_CODE = 0x0000bacc;

    private static final Collection<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = EnumSet.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE, ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);

    /**
     * With no handler, the result is stored. With a handler, a non-null result replaces the stored
     * one, any stored result is sent as decode_succeeded, and the slot is cleared. initCamera
     * calls this with null, null, which flushes only a previously stored result.
     */
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message);
            }
            savedResultToShow = null;
        }
    }

    /**
     * Size or format changes need no action; the camera is configured once in initCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The null holder is only logged; initCamera then throws IllegalStateException for it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The guard makes repeated callbacks for an already tracked surface open the camera only
        // once.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * Cleared so that the next onResume registers the callback and waits for a new surface instead
     * of opening the camera directly.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Called with each decode result. A null bitmap returns right after recording the result, with
     * no beep and no result handed on. Otherwise the flag decides among: returning the code to the
     * caller, posting it in continuous mode, ignoring it ("-1"), or returning it for any other
     * flag.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {

        // Any decode counts as user activity and restarts the inactivity countdown.
        inactivityTimer.onActivity();
        lastResult = rawResult;

        boolean fromLiveScan = (barcode != null);
        if (!fromLiveScan) {
            return;
        }
        // Live scan, so beep/vibrate
        beepManager.playBeepSoundAndVibrate();

        Intent intent;
        String code = rawResult.getText();

        // With no flag, a non-empty code is returned as the "code" extra with RESULT_OK. An empty
        // code only shows a toast, and the activity finishes either way.
        if (TextUtils.isEmpty(flag)) {
            if (code.equals("")) {
                Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
            } else {
                intent = new Intent();
                intent.putExtra("code", code);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (flag.equals("cgrk") || flag.equals("cgth") || flag.equals("xsck") || flag.equals("lskp") ||
                flag.equals("xsth") || flag.equals("firsthouse") || flag.equals("dbck") || flag.equals("temppdgl") ||
                flag.equals("kcpdgl")) {
            // In this branch an empty code shows a toast but neither finishes nor restarts the
            // preview.
            if (code.equals("")) {
                Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
            } else {
                if (isContinue) {
                    if (flag.equals("cgrk") || flag.equals("cgth") || flag.equals("xsck") || flag.equals("lskp") ||
                            flag.equals("xsth") || flag.equals("firsthouse") || flag.equals("dbck") || flag.equals("temppdgl") ||
                            flag.equals("kcpdgl")) {
                        // The activity stays open. MyTask posts the code off the main thread and
                        // its onPostExecute asks the handler to restart the preview.
                        new MyTask().execute(new String[]{code});
                    }
                } else {
                    intent = new Intent();
                    intent.putExtra("code", code);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (flag.equals(("-1"))){
            if(TextUtils.isEmpty(code)) {
                return;
            }
        } else {
            // Any unlisted flag behaves like the empty-flag case: the code is returned if
            // non-empty, and the activity finishes.
            if (code.equals("")) {
                Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
            } else {
                intent = new Intent();
                intent.putExtra("code", code);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Draws result points onto the bitmap, multiplying each coordinate by scaleFactor; for
     * example, a point at (100, 40) with a factor of 0.5 lands at (50, 20). Two points give one
     * 4-pixel line. Four points from UPC_A or EAN_13 give two lines, pairing points 0-1 and 2-3.
     * Any other count draws each non-null point as a 10-pixel dot.
     */
    private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Special case -- draw two lines
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
                drawLine(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
                    }
                }
            }
        }
    }

    /**
     * Skips the line when either end point is null.
     */
    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
        if (a != null && b != null) {
            canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
        }
    }

    /**
     * Runs one server post per scan in continuous mode. doInBackground always returns null, so
     * onPostExecute only schedules the next scan.
     */
    private class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread only after doInBackground returns, which
            // includes the spoken digit sleeps. The next decode therefore starts at least
            // BULK_MODE_SCAN_DELAY_MS after all feedback has finished.
            super.onPostExecute(result);

            // 继续扫描
            restartPreviewAfterDelay(BULK_MODE_SCAN_DELAY_MS);
        }

        @Override
        protected String doInBackground(String... params) {
            String code = params[0];
            // Leading and trailing whitespace is trimmed and inner spaces removed; for example, "
            // 69 01 " becomes "6901".
            code = code.trim().replace(" ", "");

            // If the code is empty after stripping, or there is no flag, nothing is posted, but
            // onPostExecute still restarts the preview.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(flag)) {
                return null;
            }

            System.out.println(">>>>>  doInBackground 111  flag="+flag);

            // Each listed flag maps to exactly one endpoint method; an unlisted flag posts
            // nothing.
            if (flag.equals("cgrk")) {
                myAddWarebyBarCgrk(code);
            } else if (flag.equals("cgth")) {
                myAddWarebyBarCgth(code);
            } else if (flag.equals("xsck")) {
                myAddWarebyBarXsck(code);
            } else if (flag.equals("lskp")) {
                myAddWarebyBarLskp(code);
            } else if (flag.equals("xsth")) {
                myAddWarebyBarXsth(code);
            } else if (flag.equals("firsthouse")) {
                myAddWarebyBarFirsthouse(code);
            } else if (flag.equals("dbck")) {
                myAddWarebyBarDbck(code);
            } else if (flag.equals("temppdgl")) {
                myAddWarebyBarTemppdgl(code);
            } else if (flag.equals("kcpdgl")) {
                myAddWarebyBarKcpdgl(code);
            }

            return null;
        }

        private void showProgressBar() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }

    /**
     * A positive delay sends the message late, while zero or a negative delay sends it at once.
     * With no handler the message is dropped.
     */
    private void sendReplyMessage(int id, Object arg, long delayMS) {
        if (handler != null) {
            Message message = Message.obtain(handler, id, arg);
            if (delayMS > 0L) {
                handler.sendMessageDelayed(message, delayMS);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Opens the camera on the given surface and creates the handler only if none exists, then
     * flushes any stored result. An IOException or RuntimeException from opening leads to the
     * error dialog.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // The open check makes a second call, for example from a late surface callback, return
        // without reopening.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Delivers a result that arrived before the handler existed, if one is stored.
            decodeOrStoreSavedBitmap(null, null);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Shows the camera error dialog. The OK button and cancelling the dialog both go through
     * FinishListener, so both ways out behave alike.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Posts restart_preview to the handler after the delay; the status view is reset even when
     * there is no handler.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetStatusView();
    }

    /**
     * Needs statusView and viewfinderView, which onResume looks up before its first call here.
     */
    private void resetStatusView() {
        statusView.setText(R.string.msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private TextView statusView;
    /**
     * Cleared on resume and on every status reset, and set by each handleDecode call.
     */
    private Result lastResult;

    private static final long DEFAULT_INTENT_RESULT_DURATION_MS = 1500L;
    /**
     * Pause in milliseconds between finishing one continuous-mode scan and restarting the preview.
     */
    private static final long BULK_MODE_SCAN_DELAY_MS = 1000L;

    private static final String[] ZXING_URLS = {"http://zxing.appspot.com/scan", "zxing://scan/"};

    /*********************************** 录入条码 *****************************************************/
    public void myAddWarebyBarCgrk(final String barcode) {
        // Continuous-mode post for flag "cgrk". The quantity comes from Cgrk_barActivity's picker
        // and the note number from Cgrk_noteActivity, both read through static instance fields, so
        // those screens must be alive. The response code selects one of three outcomes: 0 shows
        // msg and plays the err sound; a negative code re-logs in; a positive code adds the
        // quantity to the running count and plays feedback. This runs on MyTask's worker thread,
        // so all view updates go through runOnUiThread.
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        // A zero or negative picker value is forced to 1 and written back. For example, 0 becomes
        // 1 both here and on the picker.
        amount = Integer.parseInt(Cgrk_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Cgrk_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Cgrk_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            System.out.println(">>>>>>  myAddWarebyBarCgrk  111");
            // The request body is assembled by hand as {"sign":…,"data":…}. The sign text is
            // inserted without quotes, so getSign must return text that is already a JSON value.
            // The data part comes from JSONObject.toString.
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), CgrkActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "wareinm/addbarcode.do";

            System.out.println(">>>>>>  myAddWarebyBarCgrk  111-1:" + url);

            // Blocking network call; it is made here on MyTask's background thread, never on the
            // UI thread.
            String responStr = HttpUtil.post(url, param);
            System.out.println(">>>>>>  myAddWarebyBarCgrk  222:" + responStr);
            JSONObject jsonObject = new JSONObject(responStr);

            // A missing or non-integer "code" throws JSONException, which the catch at the end
            // turns into a toast.
            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                // A code of 0 carries a server message instead of item data; the err sound marks
                // the scan as rejected.
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                // A negative code stores the server message and hands control to myRelogin.
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                System.out.println(">>>>>>  myAddWarebyBarCgrk  333");
                // "data" is read as text and parsed again, and its "list" member is parsed the
                // same way. A missing key throws JSONException.
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                // Both totals must be present and parse as numbers before the item text is built.
                Double syje = Double.valueOf(Double.parseDouble(datajs.getString("totalcurr")));
                Float sl = Float.valueOf(Float.parseFloat(datajs.getString("totalamt")));


                JSONObject list = new JSONObject(datajs.getString("list"));

                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");

                // The running count grows by this scan's quantity; for example, 12 plus an amount
                // of 3 gives 15.
                Cgrk_barActivity.instance.barnum = Cgrk_barActivity.instance.barnum + amount;

                Cgrk_barActivity.instance.haveChange = true;

                // The count text is captured now, so the voice loop below speaks this scan's total
                // even if the field changes later.
                final String barnumStr = Cgrk_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Cgrk_barActivity.instance.barnum.toString());

                        Cgrk_barActivity.instance.textBarnum.setText(Cgrk_barActivity.instance.barnum + "");
                    }
                });

                System.out.println(">>>>>>  myAddWarebyBarCgrk  555");
                // Speaks the total one digit at a time. For "15", it plays songMap.get(1) and then
                // songMap.get(5), 350 ms apart, so songMap needs an entry for every digit that can
                // occur. The sleeps block MyTask's worker thread, which delays the preview
                // restart.
                if (Cgrk_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Cgrk_barActivity.instance.soundPool.play(Cgrk_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Without voice, a single ok sound confirms the scan, and its player is
                    // released on completion.
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }


            }

        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the "cgrk" method, but for flag "cgth": it uses Cgth_barActivity for quantity,
     * count and sound settings, Cgth_noteActivity for the note number, and the same
     * wareinm/addbarcode.do endpoint.
     */
    public void myAddWarebyBarCgth(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        // The quantity is read fresh from this screen's picker on every scan; a zero or negative
        // value becomes 1.
        amount = Integer.parseInt(Cgth_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Cgth_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Cgth_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), CgthActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "wareinm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // Unlike the "cgrk" path, the success data is used only for the item description;
                // no totals are parsed.
                Cgth_barActivity.instance.barnum = Cgth_barActivity.instance.barnum + amount;
                Cgth_barActivity.instance.haveChange = true;


                final String barnumStr = Cgth_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Cgth_barActivity.instance.barnum.toString());

                        Cgth_barActivity.instance.textBarnum.setText(Cgth_barActivity.instance.barnum + "");
                    }
                });

                // The voice loop blocks the worker thread for 350 ms per digit; for example, a
                // count of 120 takes about 1050 ms before MyTask finishes.
                if (Cgth_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Cgth_barActivity.instance.soundPool.play(Cgth_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "firsthouse" variant: it uses the Firsthouse screens for quantity, note and feedback
     * settings, and posts to firsthousem/addbarcode.do.
     */
    public void myAddWarebyBarFirsthouse(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Firsthouse_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Firsthouse_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Firsthouse_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), FirsthouseActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "firsthousem/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            // A code of 0 leaves the running count unchanged and only shows the server message
            // with the err sound.
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // haveChange is set together with the count, so the Firsthouse bar screen can tell
                // that entries were added.
                Firsthouse_barActivity.instance.barnum = Firsthouse_barActivity.instance.barnum + amount;
                Firsthouse_barActivity.instance.haveChange = true;

                final String barnumStr = Firsthouse_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Firsthouse_barActivity.instance.barnum.toString());

                        Firsthouse_barActivity.instance.textBarnum.setText(Firsthouse_barActivity.instance.barnum + "");
                    }
                });

                System.out.println(">>>>>>  myAddWarebyBarCgrk  555");
                if (Firsthouse_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Firsthouse_barActivity.instance.soundPool.play(Firsthouse_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "temppdgl" variant: it uses the Temppdgl screens and posts to tempcheckm/addbarcode.do.
     */
    public void myAddWarebyBarTemppdgl(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Temppdgl_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Temppdgl_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Temppdgl_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), TemppdglActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "tempcheckm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                // The negative-code branch does not touch the running count or play a sound.
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // Worked example: a count of 7 and an amount of 1 give 8, which is shown in both
                // this activity's tv_showinput2 and the Temppdgl screen's textBarnum.
                Temppdgl_barActivity.instance.barnum = Temppdgl_barActivity.instance.barnum + amount;
                Temppdgl_barActivity.instance.haveChange = true;

                final String barnumStr = Temppdgl_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Temppdgl_barActivity.instance.barnum.toString());

                        Temppdgl_barActivity.instance.textBarnum.setText(Temppdgl_barActivity.instance.barnum + "");
                    }
                });

                if (Temppdgl_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Temppdgl_barActivity.instance.soundPool.play(Temppdgl_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "kcpdgl" variant, which posts to warecheckm/addbarcode.do. Its body differs from the
     * other variants: it also sends houseid from Kcpdgl_noteActivity, and it names the quantity
     * "checkamt" instead of "amount".
     */
    public void myAddWarebyBarKcpdgl(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Kcpdgl_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Kcpdgl_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Kcpdgl_noteActivity.instance.getNoteno());
            data.put("houseid", Kcpdgl_noteActivity.instance.houseid);
            // Even though the server field is named checkamt, the local running count below is
            // still increased by the same amount value.
            data.put("checkamt", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), KcpdglActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "warecheckm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                Kcpdgl_barActivity.instance.barnum = Kcpdgl_barActivity.instance.barnum + amount;
                Kcpdgl_barActivity.instance.haveChange = true;

                final String barnumStr = Kcpdgl_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Kcpdgl_barActivity.instance.barnum.toString());

                        Kcpdgl_barActivity.instance.textBarnum.setText(Kcpdgl_barActivity.instance.barnum + "");
                    }
                });

                // Voice feedback uses Kcpdgl_barActivity's own soundPool and songMap, so each
                // screen supplies its own digit sounds.
                if (Kcpdgl_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Kcpdgl_barActivity.instance.soundPool.play(Kcpdgl_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "dbck" variant: it uses the Dbck screens and posts to Allotoutm/addbarcode.do, keeping
     * the capitalisation in that path exactly as written.
     */
    public void myAddWarebyBarDbck(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Dbck_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Dbck_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Dbck_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), DbckActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "Allotoutm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // The count is updated on the worker thread, while the text views showing it are
                // updated on the UI thread just below.
                Dbck_barActivity.instance.barnum = Dbck_barActivity.instance.barnum + amount;
                Dbck_barActivity.instance.haveChange = true;

                final String barnumStr = Dbck_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Dbck_barActivity.instance.barnum.toString());

                        Dbck_barActivity.instance.textBarnum.setText(Dbck_barActivity.instance.barnum + "");
                    }
                });

                if (Dbck_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Dbck_barActivity.instance.soundPool.play(Dbck_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "xsck" variant: it uses the Xsck screens and posts to wareoutm/addbarcode.do, an
     * endpoint it shares with the "lskp" and "xsth" paths.
     */
    public void myAddWarebyBarXsck(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Xsck_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Xsck_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Xsck_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), XsckActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "wareoutm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // After the count is updated, haveChange flags the Xsck bar screen as modified.
                Xsck_barActivity.instance.barnum = Xsck_barActivity.instance.barnum + amount;
                Xsck_barActivity.instance.haveChange = true;

                final String barnumStr = Xsck_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Xsck_barActivity.instance.barnum.toString());

                        Xsck_barActivity.instance.textBarnum.setText(Xsck_barActivity.instance.barnum + "");
                    }
                });

                if (Xsck_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Xsck_barActivity.instance.soundPool.play(Xsck_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "lskp" variant, which posts to wareoutm/addbarcode.do. There is no separate note
     * screen: both the note number and the sign title come from LskpActivity itself, while
     * quantity and feedback come from Lskp_barActivity.
     */
    public void myAddWarebyBarLskp(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Lskp_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Lskp_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", LskpActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), LskpActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "wareoutm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // Worked example: a picker value of -2 is first forced to 1, so a count of 4
                // becomes 5.
                Lskp_barActivity.instance.barnum = Lskp_barActivity.instance.barnum + amount;
                Lskp_barActivity.instance.haveChange = true;

                final String barnumStr = Lskp_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Lskp_barActivity.instance.barnum.toString());

                        Lskp_barActivity.instance.textBarnum.setText(Lskp_barActivity.instance.barnum + "");
                    }
                });

                if (Lskp_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Lskp_barActivity.instance.soundPool.play(Lskp_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flag "xsth" variant: it uses the Xsth screens and posts to wareoutm/addbarcode.do; the note
     * number selects which document receives the line.
     */
    public void myAddWarebyBarXsth(final String barcode) {
        if (ToolUtil.isNull(barcode)) {
            return;
        }

        amount = Integer.parseInt(Xsth_barActivity.instance.npCount.getNumber());
        if (amount <= 0) {
            amount = 1;
            Xsth_barActivity.instance.npCount.setNumber(amount);
        }

        JSONObject data = new JSONObject();
        try {
            data.put("noteno", Xsth_noteActivity.instance.getNoteno());
            data.put("amount", amount);
            data.put("barcode", barcode);
            String param = "{\"sign\":" + HttpUtil.getSign(userInfo.getAccid(),
                    userInfo.getUserid(), userInfo.getAccesskey(), XsthActivity.instance.progtitle)
                    + ",\"data\":" + data + "}";
            String url = userInfo.getApiurl() + "wareoutm/addbarcode.do";
            String responStr = HttpUtil.post(url, param);
            JSONObject jsonObject = new JSONObject(responStr);

            int code = jsonObject.getInt("code");
            if (code == 0) {
                final String mess = jsonObject.getString("msg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(mess);
                    }
                });


                MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                        R.raw.err);
                mp.setOnCompletionListener(releasePlayer);
                mp.start();


            } else if (code < 0) { // 重新登录
                setMsg(jsonObject.getString("msg"));
                myRelogin(this);
            } else {
                final JSONObject datajs = new JSONObject(jsonObject.getString("data"));
                JSONObject list = new JSONObject(datajs.getString("list"));
                final String ss = "商品:" + list.getString("warename") + "("
                        + list.getString("wareno") + ") 颜色:"
                        + list.getString("colorname") + " 尺码:"
                        + list.getString("sizename");
                // Only a positive response code reaches this point, so rejected or re-login scans
                // never change the Xsth count.
                Xsth_barActivity.instance.barnum = Xsth_barActivity.instance.barnum + amount;
                Xsth_barActivity.instance.haveChange = true;

                final String barnumStr = Xsth_barActivity.instance.barnum.toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_showinput.setText(ss);
                        tv_showinput2.setText(Xsth_barActivity.instance.barnum.toString());

                        Xsth_barActivity.instance.textBarnum.setText(Xsth_barActivity.instance.barnum + "");
                    }
                });

                // With voice off, the single ok sound plays instead. Either way, MyTask then
                // schedules the next scan through onPostExecute.
                if (Xsth_barActivity.instance.checkTalk.isChecked()) {  // 语音播音
                    for (int i = 0; i < barnumStr.length(); i++) {
                        int a = Integer.parseInt(String.valueOf(barnumStr.charAt(i)));
                        //调用play方法播放指定声音
                        try {
                            Xsth_barActivity.instance.soundPool.play(Xsth_barActivity.instance.songMap.get(a),
                                    1, 1, 0, 0, 1);
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(),
                            R.raw.ok);
                    mp.setOnCompletionListener(releasePlayer);
                    mp.start();
                }
            }
        } catch (JSONException e) { // 系统错误
            ToastUtil.makeText(this, "系统错误，请重试!", Toast.LENGTH_SHORT).show();
        }
    }

    /*************************************** 输入条码 *****************************************/
    private void showInputBarcodeDialog() {
    }


}
