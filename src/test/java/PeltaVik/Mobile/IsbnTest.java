/*
 * Drives the ISBN scan path from start to finish. RequestWeb's JavaScript bridge starts the
 * scanner, and a camera frame with a drawn barcode is pushed into CaptureActivity's preview
 * callback. The result's button leads through a first dialog to the wish-book form, whose OK sends
 * the request to the server. The tests check the form's values, the saved request row, a refusal,
 * the login prompt, and that codes which are not ISBNs leave the scanner running.
 */
package PeltaVik.Mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import PeltaVik.Mobile.android.CaptureActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class IsbnTest extends AppTest {
	private CaptureActivity capture;

	/** RequestWeb's request.clickOnAndroid(), then the scanner that it starts. */
	private void openScanner() {
		RequestWeb request = Robolectric.buildActivity(RequestWeb.class).setup().get();
		// Calls the bridge method the page's script would call, then builds CaptureActivity from
		// the intent that the call started.
		ShadowWebView page = shadowOf((android.webkit.WebView) request.findViewById(R.id.wbrequest));
		((RequestWeb.JavaScriptInterface) page.getJavascriptInterface("request")).clickOnAndroid();
		Intent scan = shadowOf(request).getNextStartedActivity();
		capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
	}

	/** Hands the camera a preview frame (YUV, luminance first) showing the barcode. */
	private void showCamera(BarcodeFormat format, String contents) throws Exception {
		// The camera field is private, so reflection fetches the Camera that onResume opened so
		// that frames can be pushed through its callback.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size is set before the frame is built, because onPreviewFrame reads it from
		// the camera to size the luminance source.
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		// A YUV 4:2:0 frame: 640 by 480 luminance bytes followed by half as many chroma bytes,
		// 460800 in all. Only the first 307200 bytes are read as luminance.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Setting every byte to 255 gives a white background.
		Arrays.fill(frame, (byte) 255);
		BitMatrix code = new MultiFormatWriter().encode(contents, format, 480, 160);
		// The 480 by 160 code is drawn black from column 80 and row 160, which centres it in the
		// 640 by 480 frame; code pixel (0,0) lands at index 160*640+80 = 102480.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(160 + y) * 640 + 80 + x] = 0;
		// The callback runs at once on the test thread, so the screen's state can be checked right
		// after this call.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private String result() {
		return ((TextView) capture.findViewById(R.id.contents_text_view)).getText().toString();
	}

	/** Presses the result's button and goes on past the notice. */
	private AlertDialog requestBook() {
		ViewGroup buttons = (ViewGroup) capture.findViewById(R.id.result_button_view);
		// The first result button must be the request-book one. Its press shows a first dialog,
		// and the dialog after that one's OK is returned.
		assertEquals(capture.getString(R.string.button_request_book),
				((TextView) buttons.getChildAt(0)).getText().toString());
		buttons.getChildAt(0).performClick();
		AlertDialog notice = dialogAfter(null);
		ok(notice);
		return dialogAfter(notice);
	}

	@Test
	public void scannedIsbnBecomesAWishBookRequest() throws Exception {
		logIn("testuser", "test1234");
		openScanner();
		showCamera(BarcodeFormat.EAN_13, "9788966260959");
		assertEquals(View.VISIBLE, capture.findViewById(R.id.result_view).getVisibility());
		// The title and the ISBN appear on separate lines, as showResult joins them.
		assertEquals("ISBN 도서\n9788966260959", result());
		AlertDialog form = requestBook();
		assertEquals("클린 코드", ((EditText) form.findViewById(R.id.req_title)).getText().toString());
		assertEquals("33000", ((EditText) form.findViewById(R.id.req_price)).getText().toString());
		// The first type entry is selected, and its code in parentheses becomes CType, stored as M
		// in the saved row below.
		assertEquals("단행본(M)", ((Spinner) form.findViewById(R.id.spinner1)).getSelectedItem());
		ok(form);
		assertEquals(capture.getString(R.string.req_alert), message(dialogAfter(form)).toString());
		// The saved row holds the form's fields in the order the request URL sends them, after a
		// leading value set by the server.
		String[] saved = server.data.get("requests").get(0);
		assertEquals("[1, testuser, M, 클린 코드, 로버트 C. 마틴, 인사이트, 33000, 9788966260959]", Arrays.toString(saved));
	}

	@Test
	public void anIsbnTheLibraryHoldsIsRefused() throws Exception {
		logIn("testuser", "test1234");
		openScanner();
		showCamera(BarcodeFormat.EAN_13, "9788900000016");
		AlertDialog form = requestBook();
		ok(form);
		// For this ISBN the server refuses instead of sending an empty reply, so its text is shown
		// rather than req_alert.
		assertEquals("복본이 존재합니다.", message(dialogAfter(form)).toString());
	}

	@Test
	public void withoutLoginTheRequestAsksToLogIn() throws Exception {
		openScanner();
		showCamera(BarcodeFormat.EAN_13, "9788966260959");
		// Here the second dialog is the login prompt, because openBookRequest checks the login
		// before any lookup.
		assertEquals(capture.getString(R.string.not_login), message(requestBook()).toString());
	}

	@Test
	public void otherBarcodesAreIgnoredAndScanningGoesOn() throws Exception {
		logIn("testuser", "test1234");
		openScanner();
		// The CODE_128 code and the EAN-13 without an ISBN prefix both decode but do not parse as
		// ISBNs. The result view stays hidden and the callback stays set for the third frame.
		showCamera(BarcodeFormat.CODE_128, "HELLO123");
		showCamera(BarcodeFormat.EAN_13, "8801234567893");
		assertEquals(View.GONE, capture.findViewById(R.id.result_view).getVisibility());
		showCamera(BarcodeFormat.EAN_13, "9788966260959");
		assertEquals(View.VISIBLE, capture.findViewById(R.id.result_view).getVisibility());
	}
}
