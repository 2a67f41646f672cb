/*
 * Opens the camera on resume, with this screen as the preview callback, and tries a QR decode on
 * each preview frame. On the first successful decode it returns the text as the "imei" extra and
 * finishes. onPause stops the preview and releases the camera.
 */
package com.dradalio.firstwatch.found;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.dradalio.firstwatch.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a watch's QR code from the camera preview and returns its text as "imei", result code 40.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened in onResume and released in onPause, so the camera is held only while this screen
		// is in front.
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before the preview stops, so no frame is delivered after the
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Decodes the whole frame without cropping: offsets 0,0 and the full preview width and
		// height. Only the luminance plane of the frame is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// A frame with no readable code throws ReaderException, and scanning goes on with the
			// next frame.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("imei", result.getText());
			setResult(40, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		}
	}
}
