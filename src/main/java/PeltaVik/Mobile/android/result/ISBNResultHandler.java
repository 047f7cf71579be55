/*
 * Handles a scanned ISBN barcode result with a single button that opens a book request for the
 * scanned ISBN once the showNotOurResults dialog is accepted.
 */
package PeltaVik.Mobile.android.result;

import PeltaVik.Mobile.R;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class ISBNResultHandler extends ResultHandler {
	// Defines the order and presence of the buttons
	private static final int[] buttons = { R.string.button_request_book,};

	private final String customProductSearch;

	public ISBNResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
		// Null when no custom search URL is configured; getButtonText checks it.
		customProductSearch = parseCustomSearchURL();
	}

	@Override
	public int getButtonCount() {
		return buttons.length;
	}

	@Override
	public int getButtonText(int index) {
		// With one button, index 0 is also the last, so a configured custom search relabels that
		// button while handleButtonPress still opens the book request.
		return index == buttons.length - 1 && customProductSearch != null
				? R.string.button_custom_product_search
				: buttons[index];
	}

	@Override
	public void handleButtonPress(int index){
		showNotOurResults(index, new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				ISBNParsedResult isbnResult = (ISBNParsedResult) getResult();
				openBookRequest(isbnResult.getISBN());
			}
		});
	}

	@Override
	public int getDisplayTitle() {
		return R.string.result_isbn;
	}

}
