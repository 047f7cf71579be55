/*
 * Shows the user's name with the id as text, and draws the same id as a CODE_128 barcode by
 * copying ZXing's BitMatrix into an ARGB bitmap one pixel at a time.
 */
package PeltaVik.Mobile;

import PeltaVik.Mobile.util.CommonUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * 모바일도서증: the logged-in user and the user's id as a CODE_128 barcode.
 */
public class MobileIDActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileid);

		// One id value feeds both the caption and the barcode, so the two always agree.
		String Idno = CommonUtil.GetId(this);
		TextView contentbar = (TextView) findViewById(R.id.contentbar);
		contentbar.setText(CommonUtil.GetName(this) + " (" + Idno + ")");

		try {
			// The width of the returned matrix is read back below rather than assumed to be 600.
			BitMatrix matrix = new MultiFormatWriter().encode(Idno, BarcodeFormat.CODE_128, 600, 160);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row: pixel (x, y) goes to index y * width + x, so x
					// 5 on row 2 of a 600-wide matrix is index 1205.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			((ImageView) findViewById(R.id.barcode)).setImageBitmap(bitmap);
		} catch (Exception ex) {
			// Any failure leaves the barcode view without an image, while the caption has already
			// been set.
			System.out.println(ex.getMessage());
		}
	}
}
