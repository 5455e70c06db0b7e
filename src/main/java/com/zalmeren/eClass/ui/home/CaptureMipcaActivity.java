/*
 * Scans a QR code from the live camera preview or from a picture picked in the gallery, then
 * finishes with the decoded text as the "qrcode_data" extra and RESULT_OK. One ZXing
 * MultiFormatReader, limited to QR codes with UTF-8 text, serves both paths through decode. The
 * camera opens in onResume once the preview surface exists and is released in onPause. Preview
 * frames are decoded until one succeeds, and after that mDecoded makes later frames return at
 * once.
 */
package com.zalmeren.eClass.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalmeren.eClass.R;
import com.zalmeren.eClass.ui.base.BaseActivity;
import com.zalmeren.eClass.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scans a QR code, from the camera preview or from a picture picked from the gallery. The text
 * found goes back to the caller as the "qrcode_data" extra with RESULT_OK.
 */
public class CaptureMipcaActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Shadows BaseActivity's TAG with a fixed name for this class's log lines.
     */
    private static final String TAG = "CaptureMipcaActivity";
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    private SurfaceView mPreviewSv;
    private Camera mCamera;
    private MultiFormatReader mReader;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume opens the camera directly only
     * while this is true, and otherwise waits for surfaceCreated.
     */
    private boolean mHasSurface = false;
    /**
     * Set before finishing with a result, so that preview frames still arriving before the camera
     * is released are ignored.
     */
    private boolean mDecoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_mipca);
        mReader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        // Limiting the possible formats to QR codes keeps the reader from trying other barcode
        // types on every frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.capture_title);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_capture_album).setOnClickListener(this);
        mPreviewSv = (SurfaceView) findViewById(R.id.sv_capture_preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = mPreviewSv.getHolder();
        if (mHasSurface) {
            openCamera(holder);
        } else {
            // The callback may be added on more than one resume. The mHasSurface check in
            // surfaceCreated, and openCamera's own check for an open camera, keep the camera from
            // being opened twice.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause, including while the gallery picker is shown, and
        // is opened again on resume.
        closeCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_capture_album:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, is ignored and the preview scan carries on.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            String text = decodeImage(data.getData());
            if (text != null) {
                returnResult(text);
            } else {
                ToastUtil.showToast(mContext, R.string.capture_no_qrcode);
            }
        }
    }

    /**
     * Reads the QR code in a picture; null when the picture cannot be read or holds none.
     */
    private String decodeImage(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is then closed and opened
            // again, because that pass has consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit within the longer screen side. For
            // example, a 4000x3000 picture on a 1080x1920 screen (maxSide 1920) goes 1, 2, 4 and
            // decodes at 1000x750.
            while (options.outWidth / options.inSampleSize > maxSide
                    || options.outHeight / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The pixels are copied into an int array first, so the bitmap can be recycled before
            // decoding works from that array.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            return decode(new RGBLuminanceSource(width, height, pixels));
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "decode image failed", e);
            return null;
        }
    }

    private String decode(LuminanceSource source) {
        try {
            // Uses the hints set in onCreate. A frame or picture without a readable QR code
            // throws, and the method returns null.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            // Resetting after every attempt, whether it succeeds or fails, starts the next frame
            // from a clean reader.
            mReader.reset();
        }
    }

    private void returnResult(String text) {
        mDecoded = true;
        Intent intent = new Intent();
        intent.putExtra("qrcode_data", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openCamera(SurfaceHolder holder) {
        // A call while a camera is already open does nothing, so both onResume and surfaceCreated
        // can call this.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                ToastUtil.showToast(mContext, R.string.capture_camera_error);
                return;
            }
            // Rotates only the displayed preview; the frame data given to onPreviewFrame keeps the
            // sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // A partly set-up camera is released on failure, so the next onResume can try again.
            closeCamera();
            ToastUtil.showToast(mContext, R.string.capture_camera_error);
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before the preview stops, so no frame reaches onPreviewFrame
            // after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Each preview frame (NV21, its luminance plane first) is searched for a QR code until one is
     * found.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Skips a frame shorter than one full luminance plane of width*height bytes; for example,
        // 640x480 needs 307200 bytes.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // The whole frame is used as the crop area, and false means the frame is not mirrored
        // horizontally.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        if (text != null) {
            returnResult(text);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is closed in onPause; this only makes the next onResume wait for a new
        // surface.
        mHasSurface = false;
    }
}
