/*
 * Opens the camera while the activity is resumed and decodes every preview frame with ZXing inside
 * the preview callback. When a frame's result parses as an ISBN, further callbacks stop and the
 * screen shows an ISBNResultHandler's title, text and buttons. A frame with no barcode, or with
 * another kind of result, leaves scanning running. onPause releases the camera, so the next
 * onResume can open it again.
 */
package PeltaVik.Mobile.android;

import PeltaVik.Mobile.R;
import PeltaVik.Mobile.android.result.ISBNResultHandler;
import PeltaVik.Mobile.android.result.ResultHandler;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans the camera's preview frames for a barcode. An ISBN shows its handler's title, text and
 * buttons; any other result is passed over and scanning goes on.
 */
public final class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private Camera camera;
	/**
	 * One reader is reused for every frame, and reset in the finally block clears its state after
	 * each decode attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If open fails, camera stays null and onPause has nothing to release. A failure after
			// open leaves the field set, so onPause still releases the camera.
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopPreview and release, so no frame is delivered to
			// a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets onResume open a fresh camera and stops a later onPause from
			// releasing it twice.
			camera = null;
		}
		super.onPause();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole preview is decoded with no crop: the window starts at 0,0, spans width by
		// height, and the luminance plane is read from the start of data.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			ParsedResult result = ResultParser.parseResult(rawResult);
			if (result instanceof ISBNParsedResult) {
				// Stopping the callback keeps this result on screen. Without it, a later frame
				// would build another handler and replace the buttons.
				camera.setPreviewCallback(null);
				showResult(new ISBNResultHandler(this, result));
			}
		} catch (ReaderException re) {
			// no barcode in this frame
		} finally {
			// The reset runs after a hit and after a miss alike, so every frame starts with a
			// fresh reader.
			reader.reset();
		}
	}

	private void showResult(final ResultHandler handler) {
		findViewById(R.id.result_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.contents_text_view)).setText(
				getString(handler.getDisplayTitle()) + "\n" + handler.getResult().getDisplayResult());
		LinearLayout buttons = (LinearLayout) findViewById(R.id.result_button_view);
		// Buttons from an earlier result are removed before this handler's buttons are added.
		buttons.removeAllViews();
		for (int i = 0; i < handler.getButtonCount(); i++) {
			// The loop index is copied into a final local so that each listener keeps its own
			// button number.
			final int index = i;
			Button button = new Button(this);
			button.setText(handler.getButtonText(i));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Button i calls handleButtonPress(i), so a subclass must number its labels
					// and its actions the same way.
					handler.handleButtonPress(index);
				}
			});
			buttons.addView(button);
		}
	}
}
