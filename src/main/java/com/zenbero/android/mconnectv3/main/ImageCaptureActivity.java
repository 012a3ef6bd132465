/*
 * Shows a live camera preview and lets the user either take a JPEG picture or pick an image from
 * the gallery through EasyImage, then hands the resulting file to ImageTagActivity and finishes.
 * The SurfaceHolder callbacks own the camera. surfaceCreated opens it, surfaceChanged configures
 * orientation, format, focus, white balance, flash and picture size and starts the preview, and
 * surfaceDestroyed stops and releases it together with the refocus timer. The two buttons change
 * roles with pictureFile: while it is null they take a picture and open the gallery, and once
 * onPictureTaken has written a file they retake or use it.
 */
package com.zenbero.android.mconnectv3.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.common.McConstants;
import com.zenbero.android.mconnectv3.common.util.DateTimeHelper;
import com.zenbero.android.mconnectv3.common.util.McUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ImageCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {
    private static final String TAG = ImageCaptureActivity.class.getSimpleName();

    private SurfaceView mSurface;
    private TextView retake;
    private TextView usePhoto;
    private SurfaceHolder mHolder;

    private Camera mCamera;
    private Timer timer;
    /**
     * Index of the camera whose info drives the display orientation; it stays 0 unless
     * openFrontFacingCamera ran, which leaves it at the opened front camera or at the camera count
     * when none opened.
     */
    private int camIdx = 0;
    /**
     * Filled by calculateSize after the first layout pass and passed on as the width and height
     * extras; they stay 0 if that has not run yet.
     */
    private int windowHeight;
    private int windowWidth;
    /**
     * Static, so it is shared by all instances; only setCameraDisplayOrientation writes it, and it
     * travels on as the orientation extra.
     */
    private static int result;

    /**
     * Lets surfaceChanged stop a running preview before it reconfigures the camera.
     */
    private boolean mPreviewRunning;
    private File pictureFile;
    private boolean taken = false;
    /**
     * True once this screen has written a camera picture, which lets ImageTagActivity delete the
     * file when the user does not use it.
     */
    private boolean isCapture = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_capture_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindowInfo();
        mSurface = findViewById(R.id.camera);
        mSurface.setOnClickListener(this);
        mHolder = mSurface.getHolder();
        mHolder.addCallback(this);
        // Push buffers are needed for a camera preview surface on old platform versions; later
        // versions set this type automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        retake = findViewById(R.id.retake);
        retake.setOnClickListener(this);
        retake.setText(getString(R.string.take));
        usePhoto = findViewById(R.id.use_photo);
        usePhoto.setOnClickListener(this);
        usePhoto.setVisibility(View.VISIBLE);
        usePhoto.setText(R.string.gallery);
        // Refocuses every 5000 ms starting at once, on the timer's own thread. Before
        // surfaceCreated mCamera is null, and after release autoFocus throws, so the catch absorbs
        // both cases.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                try {
                    mCamera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 0, 5000);

    }

    /**
     * Posting to the root view defers the measurement until after layout, when the visible frame
     * has its real size; without a root view the sizes stay 0.
     */
    protected void getWindowInfo() {
        View root = findViewById(R.id.root);
        if (root != null) {
            root.post(new Runnable() {
                public void run() {
                    calculateSize();
                }
            });
        }
    }

    protected void calculateSize() {
        Rect r = new Rect();
        // The visible display frame is the part of the window that is not covered by system
        // decorations such as the status bar.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        windowHeight = r.height();
        windowWidth = r.width();
    }

    /**
     * Opens the first front camera that opens, leaving camIdx at it. It returns null when none
     * exists or none opens, and failures are only logged.
     */
    protected Camera openFrontFacingCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException e) {
                    Log.d(TAG, "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        return cam;
    }

    /**
     * Also stores its value in the static result. Example for a front camera with sensor
     * orientation 270 at display rotation 90: (270+90)%360 = 0, then (360-0)%360 = 0. For a back
     * camera with orientation 90 at rotation 0 the value is (90-0+360)%360 = 90.
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {

        Camera.CameraInfo info =
                new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;

        // Any other rotation value leaves degrees at 0.
        switch (rotation) {

            case Surface.ROTATION_0: degrees = 0; break;

            case Surface.ROTATION_90: degrees = 90; break;

            case Surface.ROTATION_180: degrees = 180; break;

            case Surface.ROTATION_270: degrees = 270; break;
        }

        // The front preview is mirrored, so the summed angle is turned the other way.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;

        } else {

            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() opens the first back-facing camera; it returns null when there is none and
        // throws when that camera is in use or can't be reached. Only then is a front camera tried.
        // With no camera open the screen still offers the gallery.
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.d(TAG, "Camera failed to open: " + e.getLocalizedMessage());
        }
        if (mCamera == null) {
            mCamera = openFrontFacingCamera();
        }
        // The camera has not started a preview yet, so surfaceChanged must not call stopPreview.
        mPreviewRunning = false;


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        // With no camera open, nothing is configured and the screen keeps only the gallery path.
        if (mCamera == null) {
            return;
        }
        if (mPreviewRunning) {
            // if the camera preview is the running, stop it first
            mCamera.stopPreview();
        }
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        int cameraCount = 0;
        boolean hasFrontCam = false;
        cameraCount = Camera.getNumberOfCameras();
        // Only records whether any front camera exists. Together with the count, this detects a
        // device whose only camera faces front.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                hasFrontCam = true;
            }
        }
        // That device gets a fixed 270 degrees instead of the computed angle, and result is left
        // as it was.
        if (hasFrontCam && cameraCount == 1) {
            mCamera.setDisplayOrientation(270);
        } else {
            int rotation = setCameraDisplayOrientation(this, camIdx, mCamera);
            mCamera.setDisplayOrientation(rotation);
        }

        Camera.Parameters parameters = mCamera.getParameters();
        // Sets the rotation written into the saved JPEG, which is separate from the on-screen
        // preview rotation set above.
        setRotation(parameters);
		
		/* set up picture image format */
        List<Integer> formats = parameters.getSupportedPictureFormats();
        if (formats != null && formats.contains(ImageFormat.JPEG)) {
            parameters.setPictureFormat(ImageFormat.JPEG);
            Log.d(TAG, "JPEG picture format");
        }

        /* set up focus type */
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes
                .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            Log.d(TAG, "focus mode auto");
        } else if (focusModes != null && focusModes
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            Log.d(TAG, "focus mode auto");
        }

		/* set up white balance */
        List<String> balances = parameters.getSupportedWhiteBalance();
        if (balances != null && balances
                .contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            Log.d(TAG, "white balance auto");
        }

		/* set up picture flash */
        List<String> flashes = parameters.getSupportedFlashModes();
        if (flashes != null && flashes
                .contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            Log.d(TAG, "flash mode auto");
        }

		/* 只用至多1280x960像素 */
        List<Size> pictureSizes = parameters.getSupportedPictureSizes();
        // Sorting largest area first makes the first size that fits the largest one allowed.
        // Example: 1920x1080 (2,073,600 pixels) is too big, so 1280x720 (921,600) is taken before
        // 640x480. If no size fits, the camera keeps its default.
        if (pictureSizes != null) {
            Collections.sort(pictureSizes, new Comparator<Size>() {
                @Override
                public int compare(Size s1, Size s2) {
					/* 从大到小排列 */
                    return s2.width * s2.height - s1.width * s1.height;
                }

            });
            Size pictureSize = null;
            for (Size size : pictureSizes) {
				/* 不超过1280x960 */
                if (size.width * size.height <= 1280 * 960) {
                    pictureSize = size;
                    break;
                }
            }
            if (pictureSize != null) {
                Log.d(TAG, String.format("set picture size: width=%d, height=%d", pictureSize.width, pictureSize.height));
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }

        // Applies every parameter chosen above in a single call.
        mCamera.setParameters(parameters);

        // Failures are printed, and a crash report is saved only in debug mode.
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            if (McConstants.ENABLE_DEBUG_MODE) {
                McUtils.saveCrashReport(this, e);
            }
        }
        try {
            mCamera.startPreview();
            // Requests a first focus immediately instead of waiting for the timer.
            mCamera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
            if (McConstants.ENABLE_DEBUG_MODE) {
                McUtils.saveCrashReport(this, e);
            }
        }

        // Error codes are written to storage only in debug mode; otherwise they are ignored.
        mCamera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                if (McConstants.ENABLE_DEBUG_MODE) {
                    String errCode = "Camera Error Code: " + error;
                    McUtils.saveLogToSDCard(errCode);
                }
            }
        });
        mPreviewRunning = true;
    }
    /**
     * Uses camera 0's sensor orientation with the back-facing formula, whichever camera is open.
     * Example: orientation 90 at display rotation 90 gives (90-90+360)%360 = 0.
     */
    private void setRotation(Camera.Parameters parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result = (info.orientation - degrees + 360) % 360;
        parameters.setRotation(result);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                try {
                    mCamera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.retake:
                // The file is set later, by onPictureTaken, so the labels switch before the
                // picture has been saved; onPictureTaken switches them back if the write fails.
                if (pictureFile == null) {

                    try {
                        taken = true;
                        mCamera.takePicture(null, null, this);
                        mPreviewRunning = false;
                        retake.setText(R.string.retake);
                        usePhoto.setText(R.string.use_photo);
                        usePhoto.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (McConstants.ENABLE_DEBUG_MODE) {
                            McUtils.saveCrashReport(this, e);
                        }
                    }
                } else {
                    try {
                        // Drops the reference to the previous picture and resumes the preview so
                        // another shot can be taken.
                        taken = false;
                        pictureFile = null;
                        mCamera.startPreview();
                        mPreviewRunning = true;
                        retake.setText(R.string.take);
                        usePhoto.setText(R.string.gallery);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (McConstants.ENABLE_DEBUG_MODE) {
                            McUtils.saveCrashReport(this, e);
                        }
                    }
                }

                break;
            case R.id.use_photo:
                if (pictureFile == null) {
                    // EasyImage returns the result through onActivityResult; 0 is the type value
                    // echoed back to its callbacks.
                    EasyImage.openGallery(this, 0);
                } else {
                    Intent intent = new Intent(this, ImageTagActivity.class);
                    intent.putExtra("isCapture", isCapture);
                    intent.putExtra("image", pictureFile);
                    intent.putExtra("width", windowWidth);
                    intent.putExtra("height", windowHeight);
                    intent.putExtra("orientation", result);
                    // Because this activity finishes right away, the forwarded flag delivers
                    // ImageTagActivity's result to whoever started this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage checks whether the request is its own and reports the picked files through the
        // callback; only the first file is used.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                pictureFile = imagesFiles.get(0);
                if (pictureFile != null) {
                    Intent intent = new Intent(ImageCaptureActivity.this, ImageTagActivity.class);
                    // isCapture is sent as it stands, so a gallery image is marked captured only
                    // if a camera picture was written earlier in this screen.
                    intent.putExtra("isCapture", isCapture);
                    intent.putExtra("image", pictureFile);
                    intent.putExtra("width", windowWidth);
                    intent.putExtra("height", windowHeight);
                    intent.putExtra("orientation", result);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                    retake.setText(R.string.retake);
                    usePhoto.setText(R.string.use_photo);
                } else {
                    retake.setText(R.string.retake);
                    usePhoto.setText(R.string.use_photo);
                }
            }
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                super.onImagePickerError(e, source, type);
                e.printStackTrace();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                super.onCanceled(source, type);
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // When the directory cannot be made, the JPEG bytes are dropped and pictureFile stays
        // null.
        File picture = getOutputFile();
        if (picture == null) {
            return;
        }

		/* 将图片数据写入文件 */
        FileOutputStream fos = null;
        try {
            // The file reference is set only after the bytes are written and the stream is closed,
            // so a failed write leaves pictureFile null for the check below.
            fos = new FileOutputStream(picture);
            fos.write(data);
            fos.close();
            Log.d(TAG, "write to file=" + picture.getAbsolutePath());
            pictureFile = picture;
            // Marks the file as one this screen created, which tells ImageTagActivity it may
            // delete it.
            isCapture = true;
            mCamera.stopPreview();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (IOException ignored) {
                // already reported above
            }
        }
        if (pictureFile == null) {
            // not written: the buttons and the preview are back to taking a picture
            retake.setText(R.string.take);
            usePhoto.setText(R.string.gallery);
            mCamera.startPreview();
            mPreviewRunning = true;
        }
    }
    // derives the screen orientation from the display size
    public int getScreenOrientation(){
        Display display = getWindowManager().getDefaultDisplay();
        int screenOrientation;

        if (display.getWidth() == display.getHeight()){
            screenOrientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if ( display.getWidth() < display.getHeight()){
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return screenOrientation;
    }

    /**
     * Returns null when the camera directory is missing and cannot be created.
     */
    private static File getOutputFile() {
        File dir = new File(McApplication.DATA_DIRECTORY, "camera");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, String.format("no such dir=%s", dir.getAbsolutePath()));
            return null;
        }

        // Names the file by the time-zone-adjusted current time to the second, so two pictures
        // taken in the same second share a name and the later write replaces the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return new File(dir,
                String.format("%s.jpeg", sdf.format(DateTimeHelper.getDateByTimeZone(new Date())))
        );
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera must be released here so other apps can open it. The timer is cancelled for
        // good, because surfaceCreated does not start it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mPreviewRunning = false;
            mCamera.release();
        }
        if (timer != null) {
            timer.cancel();
        }
    }


}
