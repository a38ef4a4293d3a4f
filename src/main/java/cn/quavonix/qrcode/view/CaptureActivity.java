/*
 * Shows the camera preview on the surface and decodes preview frames one at a time until a QR code
 * is read. The camera opens only once both a surface exists and camera permission is granted, from
 * whichever of surfaceCreated, onResume or the permission result comes last; onPause releases it.
 * Each frame comes through a one-shot callback: a failed decode asks for the next frame, and a
 * successful one sets the result and finishes.
 */
package cn.quavonix.qrcode.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.quavonix.aq.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner. Shows the camera preview and decodes preview frames one at a time until a QR code
 * is read; then finishes with RESULT_OK and the text in the extra "QRCODERESULT". Back finishes
 * with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUESTCODE_CAMERA = 1;

    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume and the permission result open
     * the camera only when there is a surface to preview on.
     */
    private boolean hasSurface = false;
    /**
     * Null while closed; openCamera relies on this to avoid opening twice.
     */
    private Camera camera;
    /**
     * One reader serves every frame and is reset after each decode attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        // Without permission the surface callback still comes, but openCamera returns early; the
        // camera then opens from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, from an interrupted request, counts as a denial and finishes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (hasSurface) {
                openCamera(surfaceView.getHolder());
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // surfaceCreated and onResume can both arrive while the camera is open; the second call
        // returns here.
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Turns only the shown preview to match the portrait lock; frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            // Only the next frame is delivered, so decodes never overlap; onPreviewFrame asks
            // again after each failure.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened but failed afterwards, so the non-null guard does not
            // block a later open.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads the field, not the parameter: after closeCamera it is null and no callback is set
        // on a released camera.
        if (!handleFrame(data, size.width, size.height) && this.camera != null) {
            this.camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes one preview frame (NV21; its first width*height bytes are the luminance). When it
     * holds a QR code, the text goes back to the caller and the screen finishes.
     */
    public boolean handleFrame(byte[] data, int width, int height) {
        // The crop spans the whole frame, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            String text = reader.decode(bitmap).getText();
            Intent intent = new Intent();
            intent.putExtra("QRCODERESULT", text);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } catch (ReaderException e) {
            return false;
        } finally {
            // Runs on success and on failure, so no state from one frame carries into the next.
            reader.reset();
        }
    }
}
