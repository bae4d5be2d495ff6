/*
 * Activity that scans a barcode from the camera preview with ZBar and broadcasts the first decoded
 * value. onCreate opens the camera and hands it, with two callbacks, to CameraPreview, which
 * starts the preview and the first autofocus once its surface is ready. Each preview frame goes to
 * previewCallback, while autoFocusCallback and autoFocusRunnable focus again every second as long
 * as scanning stays true. A successful scan clears that flag, stops the preview, posts the
 * broadcast and finishes; onDestroy or the back key release the camera.
 */
package hk.com.lanberel.ui.view;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import hk.lanberel.ketradepro.util.AppContext;
import hk.com.lanberel.boa.trade.R;

import java.util.Iterator;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class BarcodeScanner extends AppCompatActivity {

	static {
		// The ZBar native code used below needs iconv loaded first, so it is loaded when the class
		// loads.
		System.loadLibrary("iconv");
	}

	private Camera			camera;
	private CameraPreview	previewView;

	private boolean			scanned;

	/**
	 * Returns null when Camera.open throws, for example when the camera is in use; onCreate passes
	 * that result on to CameraPreview unchanged.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c;
	}

	private ImageScanner	scanner;
	private Handler			handler;
	private boolean			scanning	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barcode_scanner);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Instance barcode scanner
		handler = new Handler();
		camera = getCameraInstance();
		scanner = new ImageScanner();
		// A density of 3 on both axes makes ZBar scan every third line, trading some detection for
		// speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		previewView = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(previewView);
	}

	private Runnable autoFocusRunnable = new Runnable() {
		public void run() {
			if (scanning)
				camera.autoFocus(autoFocusCallback);
		}
	};

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// The frame is wrapped as a Y800 (8-bit greyscale) image of the preview size; ZBar
			// reads the first width*height bytes, which in the default NV21 preview format are the
			// luminance plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);
			// A non-zero result means at least one symbol was found; the preview callback is
			// detached and the preview stopped first, so no further frames reach this method.
			if (result != 0) {
				scanning = false;
				BarcodeScanner.this.camera.setPreviewCallback(null);
				BarcodeScanner.this.camera.stopPreview();

				Iterator<Symbol> it = scanner.getResults().iterator();
				// The loop breaks after the first symbol, so only one code is broadcast even when
				// several are decoded.
				while (it.hasNext()) {
					Symbol sym = it.next();

					new StringBuilder("<<<<Bar Code>>> ").append(sym.getData()).toString();

					String result2 = sym.getData().trim();
					final String code = result2;
					// The trimmed text is sent 200 ms later on the main thread through AppContext
					// as the qrScanningSuccess intent, after finish() has been requested.
					AppContext.postOnMainThreadDelayed(new Runnable() {
						@Override
						public void run() {
							AppContext.getGlobalContext().sendBroadcast(
									AppContext.createIntent("qrScanningSuccess", "qrScanningSuccess", code));
						}
					}, 200);
					finish();
					scanned = true;
					break;
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// Called after each focus attempt, whether it succeeded or not; posting autoFocusRunnable
		// one second later forms the focus loop that scanning=false ends.
		public void onAutoFocus(boolean success, Camera camera) {
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the camera here so the preview callback stops before the activity closes;
		// onDestroy then finds camera null and skips its own release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (camera != null) {
				scanning = false;
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the camera when the screen closes without back, e.g. after a successful scan.
		scanning = false;
		// Removing the pending runnable keeps autoFocus from being called on a released camera
		// after the activity is destroyed.
		handler.removeCallbacks(autoFocusRunnable);
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

}
