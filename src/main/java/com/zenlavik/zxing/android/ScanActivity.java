/*
 * Shows the camera preview full screen and tries to decode a QR code from every preview frame,
 * ending with the decoded text or cancelled on back. The camera is opened in onResume and released
 * in onPause. The preview surface arrives through the SurfaceHolder callbacks, and startPreview
 * runs from both sides, so display starts whichever of camera and surface comes last.
 */
package com.zenlavik.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code from the camera's preview frames and returns its text in the extra
 * "codedContent" with RESULT_OK; back leaves with RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Holds the camera only from a successful onResume until onPause, and is null otherwise, so
     * every use first checks it.
     */
    private Camera camera;
    /**
     * Holds the surface from surfaceCreated until surfaceDestroyed; startPreview needs it to
     * attach the display.
     */
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when no camera can be had; the screen then
            // closes at once without a result.
            camera = Camera.open();
        } catch (RuntimeException e) {
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopPreview and release, so no frame reaches
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing until both camera and surface are present; whichever of onResume or
     * surfaceCreated comes second starts the display.
     */
    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                finish();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on each frame; PlanarYUVLuminanceSource uses only the first
        // width*height bytes as luminance, cropped here to the whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // A frame shorter than width*height makes the source throw IllegalArgumentException,
            // which is treated like a frame with no code.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame: the scan goes on.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder gone, a later onResume opens the camera but shows nothing until a new
        // surface is created.
        this.holder = null;
    }
}
