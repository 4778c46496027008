/*
 * Scans a barcode from the camera preview and returns its text to the caller. onResume opens the
 * camera and registers the activity for frames, onPreviewFrame tries every frame until one
 * decodes, and onPause releases the camera. The camera field is non-null only between onResume and
 * onPause.
 */
package com.rd.kailong.qr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码：相机预览，逐帧解码，解出后以 result 返回
 */
@SuppressWarnings("deprecation")
public class CaptureTheActivity extends Activity implements Camera.PreviewCallback {

    private SurfaceHolder holder;
    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        holder = surfaceView.getHolder();
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here rather than in onCreate, so it is held only while the activity
        // is in front; onPause must release it.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before stopping, so no late frame reaches onPreviewFrame after
        // release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame. The first width*height bytes are taken as
        // luminance, and the crop covers the whole frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stops further frames, so a second decode cannot set the result again while the
            // activity finishes.
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // 本帧无码，等下一帧
        } finally {
            // Clears the reader's internal state after every frame, decoded or not.
            // MultiFormatReader.decode throws only NotFoundException, so the catch above covers
            // every frame without a code.
            reader.reset();
        }
    }
}
